/*
 * Wraps one SQLiteOpenHelper over idioms.db and serves the screens with raw SQL against three
 * tables: cats, idioms and examples. All idiom queries share SELECT_IDIOMS, so cursorToVoc can
 * read columns by position. List methods copy rows into Voc objects and close their cursors, while
 * methods that return a Cursor leave closing to the caller. Writes either update one column in
 * place or go through upsert, which inserts when no row has the id. The database is seeded from
 * the assets SQL script on first open.
 */
package com.brirator.englishidioms.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.brirator.englishidioms.model.Voc;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

/**
 * Data access for categories, idioms and example sentences. The database is created from the
 * assets file idioms.sql (schema and seed) the first time it is opened.
 */
public class Model {

    public static final String DB_NAME = "idioms.db";
    /**
     * Column order of every idiom cursor: VocabularyDetailActivity reads word, mean and example
     * at 1, 2 and 3. "like" is an SQL keyword, so it is quoted.
     */
    private static final String SELECT_IDIOMS =
            "SELECT id, word, mean, example, note, \"like\", updated, cat_id, is_pro, tested FROM idioms";

    /**
     * The helper opens the database lazily, so no database work happens until the first db() call.
     */
    private final DbHelper dbHelper;

    public Model(Context context) {
        dbHelper = new DbHelper(context);
    }

    /**
     * Every call asks the helper for the database; once it is open, the helper returns the same
     * instance, and after close it opens it again.
     */
    private SQLiteDatabase db() {
        return dbHelper.getWritableDatabase();
    }

    public void close() {
        dbHelper.close();
    }

    public ArrayList<Cat> getAllCats() {
        ArrayList<Cat> cats = new ArrayList<Cat>();
        // Results come in id order, which callers that treat a grid position as a category id
        // depend on.
        Cursor c = db().rawQuery("SELECT title FROM cats ORDER BY id", null);
        while (c.moveToNext()) {
            cats.add(new Cat(c.getString(0)));
        }
        c.close();
        return cats;
    }

    public Cat getCatById(int id) {
        Cursor c = db().rawQuery("SELECT title FROM cats WHERE id = ?", new String[]{String.valueOf(id)});
        // Returns null when no category has that id.
        Cat cat = c.moveToFirst() ? new Cat(c.getString(0)) : null;
        c.close();
        return cat;
    }

    public void updateCat(int id, String title) {
        ContentValues values = new ContentValues();
        values.put("title", title);
        upsert("cats", id, values);
    }

    /**
     * Reads only columns 0 to 6 of SELECT_IDIOMS; cat_id, is_pro and tested at positions 7 to 9
     * are not copied into Voc. Moving a column in SELECT_IDIOMS shifts these indexes.
     */
    public Voc cursorToVoc(Cursor c) {
        return new Voc(c.getInt(0), c.getString(1), c.getString(2), c.getString(3), c.getString(4),
                c.getInt(5), c.getString(6));
    }

    public ArrayList<Object> getIdiomsByCat(int catId) {
        return new ArrayList<Object>(readVocs(SELECT_IDIOMS + " WHERE cat_id = ? ORDER BY id", String.valueOf(catId)));
    }

    public ArrayList<Object> getLikeVocs() {
        return new ArrayList<Object>(readVocs(SELECT_IDIOMS + " WHERE \"like\" = 1 ORDER BY id"));
    }

    /**
     * Idioms whose word contains args[0], ordered by word ignoring case.
     */
    public Cursor getWords(String[] args) {
        // The pattern is built in SQL as '%' || ? || '%', so the user's text is bound rather than
        // spliced into the statement, although a typed % or _ still acts as a wildcard. For "leg"
        // the pattern is %leg%, which matches "break a leg".
        return db().rawQuery(SELECT_IDIOMS + " WHERE word LIKE '%' || ? || '%' ORDER BY word COLLATE NOCASE", args);
    }

    public Cursor getCWord(String id) {
        return db().rawQuery(SELECT_IDIOMS + " WHERE id = ?", new String[]{id});
    }

    public Cursor getCWordByWord(String word) {
        // COLLATE NOCASE makes "Break a Leg" match the stored "break a leg".
        return db().rawQuery(SELECT_IDIOMS + " WHERE word = ? COLLATE NOCASE", new String[]{word});
    }

    /**
     * Search-box suggestions: the words containing the query, with the idiom id as intent data.
     */
    public Cursor getSuggestions(String query) {
        // The aliases are the column names the search framework reads: _id for the row,
        // suggest_text_1 for the shown text, and suggest_intent_data_id, which is appended to the
        // intent data.
        return db().rawQuery("SELECT id AS _id, word AS suggest_text_1, id AS suggest_intent_data_id"
                + " FROM idioms WHERE word LIKE '%' || ? || '%' ORDER BY word", new String[]{query});
    }

    /**
     * Inserts the idiom or updates it; note, like and tested of an existing row are kept.
     */
    public void updateIdiom(int id, String word, String mean, String example, String updated,
                            int cat_id, int is_pro) {
        ContentValues values = new ContentValues();
        values.put("word", word);
        values.put("mean", mean);
        values.put("example", example);
        values.put("updated", updated);
        values.put("cat_id", cat_id);
        values.put("is_pro", is_pro);
        upsert("idioms", id, values);
    }

    public void updateNote(int id, String note) {
        // Nothing happens when no row has the id; unlike updateIdiom, this never inserts.
        db().execSQL("UPDATE idioms SET note = ? WHERE id = ?", new Object[]{note, id});
    }

    public void updateVote(int id, int like) {
        // Like updateNote, this changes only an existing row.
        db().execSQL("UPDATE idioms SET \"like\" = ? WHERE id = ?", new Object[]{like, id});
    }

    /**
     * Sets tested for one idiom, or for every idiom when id is 0.
     */
    public void updateTested(Long id, int value) {
        // id is a boxed Long that is unboxed for this comparison, so a null id throws
        // NullPointerException. The value 0 switches to all rows.
        if (id == 0L) {
            db().execSQL("UPDATE idioms SET tested = ?", new Object[]{value});
        } else {
            db().execSQL("UPDATE idioms SET tested = ? WHERE id = ?", new Object[]{value, id});
        }
    }

    /**
     * One quiz question: an untested idiom of the category (the answer) first, then up to three
     * other idioms of the category as the other choices. Empty when every one is tested.
     */
    public ArrayList<Voc> getTestVocsByCat(int catId) {
        String cat = String.valueOf(catId);
        // ORDER BY RANDOM() with LIMIT 1 picks one untested idiom at random; the list stays empty
        // when none remain.
        ArrayList<Voc> vocs = readVocs(SELECT_IDIOMS + " WHERE cat_id = ? AND tested = 0 ORDER BY RANDOM() LIMIT 1", cat);
        if (!vocs.isEmpty()) {
            // The other choices exclude the answer's id but may include tested idioms. A category
            // of n idioms yields min(3, n-1) of them; for example, 2 idioms give the answer plus
            // one other choice.
            vocs.addAll(readVocs(SELECT_IDIOMS + " WHERE cat_id = ? AND id <> ? ORDER BY RANDOM() LIMIT 3",
                    cat, String.valueOf(vocs.get(0).getId())));
        }
        return vocs;
    }

    public String getMaxDate() {
        // MAX over text works because the "yyyy-MM-dd HH:mm:ss" form sorts in time order. The
        // result is null on an empty table.
        return readString("SELECT MAX(updated) FROM idioms");
    }

    /**
     * The newest "updated" older than the newest one, or null: idioms after it show as new.
     */
    public String getNewDate() {
        // With rows updated on the 1st and the 5th, this returns the 1st. If every row shares one
        // date, the inner filter leaves no rows and the result is null.
        return readString("SELECT MAX(updated) FROM idioms WHERE updated < (SELECT MAX(updated) FROM idioms)");
    }

    /**
     * The examples of an id list such as "(3,7,12)": column 0 the id, column 1 the sentence.
     */
    public Cursor getExps(String idList) {
        // Strips parentheses and whitespace, so "(3, 7,12)" becomes the ids "3", "7" and "12".
        String[] ids = idList.replaceAll("[()\\s]", "").split(",");
        // Adds one placeholder per id, with each id bound as an argument; three ids give "?,?,?".
        StringBuilder placeholders = new StringBuilder("?");
        for (int i = 1; i < ids.length; i++) {
            placeholders.append(",?");
        }
        return db().rawQuery("SELECT id, example FROM examples WHERE id IN (" + placeholders + ") ORDER BY id", ids);
    }

    public void updateExample(int id, String example) {
        ContentValues values = new ContentValues();
        values.put("example", example);
        upsert("examples", id, values);
    }

    /**
     * Updates the row with that id, or inserts it when there is none.
     */
    private void upsert(String table, int id, ContentValues values) {
        // update returns the number of changed rows; only 0 triggers the insert, which adds the id
        // to the same values.
        if (db().update(table, values, "id = ?", new String[]{String.valueOf(id)}) == 0) {
            values.put("id", id);
            db().insert(table, null, values);
        }
    }

    private ArrayList<Voc> readVocs(String sql, String... args) {
        ArrayList<Voc> vocs = new ArrayList<Voc>();
        // An empty varargs array binds nothing, so this helper also serves queries without
        // placeholders.
        Cursor c = db().rawQuery(sql, args);
        while (c.moveToNext()) {
            vocs.add(cursorToVoc(c));
        }
        c.close();
        return vocs;
    }

    private String readString(String sql) {
        Cursor c = db().rawQuery(sql, null);
        // Returns null both when there is no row and when the value is NULL, as with MAX over an
        // empty table.
        String value = c.moveToFirst() ? c.getString(0) : null;
        c.close();
        return value;
    }

    /**
     * Creates the database from assets/idioms.sql: one statement a line, blank lines and "--"
     * comments skipped.
     */
    private static class DbHelper extends SQLiteOpenHelper {
        private final Context context;

        DbHelper(Context context) {
            // The version is 1, so onUpgrade runs only if this number is raised, and it does
            // nothing.
            super(context, DB_NAME, null, 1);
            this.context = context;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // The framework runs onCreate inside its creation transaction, so the exception thrown
            // on a read error leaves the database uncreated and the next open tries again.
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open("idioms.sql"), "UTF-8"))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    // Each statement must fit on one line. The "--" check applies only at column
                    // 0, while the blank check ignores surrounding spaces.
                    if (!line.trim().isEmpty() && !line.startsWith("--")) {
                        db.execSQL(line);
                    }
                }
            } catch (IOException e) {
                throw new IllegalStateException("Cannot read assets/idioms.sql", e);
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
