package com.brirator.englishidioms.db;

import android.app.SearchManager;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;
import android.util.Log;

import com.brirator.englishidioms.model.Voc;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Data access for categories, idioms and example sentences. Every Model owns its own
 * SQLiteOpenHelper, so closing one Model never affects the others. The database is created from
 * the assets file idioms.sql the first time it is opened.
 */
public class Model {

    private static final String TAG = "Model";
    public static final String DB_NAME = "idioms.db";
    private static final int DB_VERSION = 1;
    private static final String SEED_ASSET = "idioms.sql";

    /**
     * Column order of every idiom cursor. VocabularyDetailActivity reads word, mean and example by
     * position 1, 2 and 3. "like" is an SQL keyword, so it is quoted.
     */
    private static final String IDIOM_COLUMNS =
            "id, word, mean, example, note, \"like\", updated, cat_id, is_pro, tested";
    private static final String SELECT_IDIOMS = "SELECT " + IDIOM_COLUMNS + " FROM idioms";

    /**
     * Suggestions shown by the search box are capped at this many rows.
     */
    private static final int SUGGESTION_LIMIT = 50;

    /**
     * Serialises opening across Model instances, so a second helper never starts creating a
     * database that another one is still seeding.
     */
    private static final Object OPEN_LOCK = new Object();

    private final DbHelper dbHelper;

    public Model(Context context) {
        Context app = context.getApplicationContext();
        dbHelper = new DbHelper(app != null ? app : context);
    }

    private SQLiteDatabase db() {
        synchronized (OPEN_LOCK) {
            return dbHelper.getWritableDatabase();
        }
    }

    public void close() {
        synchronized (OPEN_LOCK) {
            dbHelper.close();
        }
    }

    // ---------------------------------------------------------------- categories

    public ArrayList<Cat> getAllCats() {
        ArrayList<Cat> cats = new ArrayList<Cat>();
        Cursor c = db().rawQuery("SELECT id, title FROM cats ORDER BY id", null);
        try {
            while (c.moveToNext()) {
                cats.add(new Cat(c.getInt(0), c.getString(1)));
            }
        } finally {
            c.close();
        }
        return cats;
    }

    /**
     * Returns null when there is no category with that id.
     */
    public Cat getCatById(int id) {
        Cursor c = db().rawQuery("SELECT id, title FROM cats WHERE id = ?",
                new String[]{String.valueOf(id)});
        try {
            if (c.moveToFirst()) {
                return new Cat(c.getInt(0), c.getString(1));
            }
            return null;
        } finally {
            c.close();
        }
    }

    /**
     * Inserts the category or renames an existing one.
     */
    public void updateCat(int id, String title) {
        ContentValues values = new ContentValues();
        values.put("title", title);
        upsert("cats", id, values);
    }

    // ---------------------------------------------------------------- idioms

    /**
     * Builds a Voc from the current row of an idiom cursor. Columns are looked up by name, and a
     * missing column reads as null or 0.
     */
    public Voc cursorToVoc(Cursor cursor) {
        return new Voc(
                getInt(cursor, "id"),
                getString(cursor, "word"),
                getString(cursor, "mean"),
                getString(cursor, "example"),
                getString(cursor, "note"),
                getInt(cursor, "like"),
                getString(cursor, "updated"),
                getInt(cursor, "cat_id"),
                getInt(cursor, "is_pro"),
                getInt(cursor, "tested"));
    }

    public ArrayList<Object> getIdiomsByCat(int catId) {
        return readVocs(SELECT_IDIOMS + " WHERE cat_id = ? ORDER BY id",
                new String[]{String.valueOf(catId)});
    }

    public ArrayList<Object> getLikeVocs() {
        return readVocs(SELECT_IDIOMS + " WHERE \"like\" = 1 ORDER BY id", null);
    }

    /**
     * Idioms whose word contains args[0] (case-insensitive for ASCII), ordered by word. A null or
     * empty args matches every idiom.
     */
    public Cursor getWords(String[] args) {
        String query = (args != null && args.length > 0) ? args[0] : null;
        return db().rawQuery(SELECT_IDIOMS
                        + " WHERE word LIKE '%' || ? || '%' ESCAPE '\\' ORDER BY word COLLATE NOCASE",
                new String[]{escapeLike(query)});
    }

    /**
     * The idiom with the given id, e.g. "12". The cursor is empty when there is none.
     */
    public Cursor getCWord(String id) {
        return db().rawQuery(SELECT_IDIOMS + " WHERE id = ?",
                new String[]{id == null ? "" : id.trim()});
    }

    /**
     * The idiom whose word equals the given one, ignoring case.
     */
    public Cursor getCWordByWord(String word) {
        return db().rawQuery(SELECT_IDIOMS + " WHERE word = ? COLLATE NOCASE ORDER BY id",
                new String[]{word == null ? "" : word.trim()});
    }

    /**
     * Search suggestions for idioms whose word contains the query: columns _id,
     * suggest_text_1 (the word) and suggest_intent_data_id (the id as text).
     */
    public Cursor getSuggestions(String query) {
        return db().rawQuery("SELECT id AS " + BaseColumns._ID
                        + ", word AS " + SearchManager.SUGGEST_COLUMN_TEXT_1
                        + ", CAST(id AS TEXT) AS " + SearchManager.SUGGEST_COLUMN_INTENT_DATA_ID
                        + " FROM idioms WHERE word LIKE '%' || ? || '%' ESCAPE '\\'"
                        + " ORDER BY word COLLATE NOCASE LIMIT " + SUGGESTION_LIMIT,
                new String[]{escapeLike(query)});
    }

    /**
     * Inserts the idiom or updates an existing one. Note, like and tested of an existing row are
     * kept.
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
        ContentValues values = new ContentValues();
        values.put("note", note);
        db().update("idioms", values, "id = ?", new String[]{String.valueOf(id)});
    }

    public void updateVote(int id, int like) {
        db().execSQL("UPDATE idioms SET \"like\" = ? WHERE id = ?", new Object[]{like, id});
    }

    /**
     * Sets tested for one idiom, or for every idiom when id is null or 0.
     */
    public void updateTested(Long id, int value) {
        ContentValues values = new ContentValues();
        values.put("tested", value);
        if (id == null || id == 0L) {
            db().update("idioms", values, null, null);
        } else {
            db().update("idioms", values, "id = ?", new String[]{String.valueOf(id)});
        }
    }

    /**
     * One quiz question of a category: the first entry is a random untested idiom (the answer),
     * followed by up to three other idioms of the same category as wrong choices. Empty when
     * every idiom of the category is tested.
     */
    public ArrayList<Voc> getTestVocsByCat(int catId) {
        ArrayList<Voc> vocs = new ArrayList<Voc>();
        String cat = String.valueOf(catId);
        Cursor c = db().rawQuery(SELECT_IDIOMS
                + " WHERE cat_id = ? AND tested = 0 ORDER BY RANDOM() LIMIT 1", new String[]{cat});
        try {
            if (!c.moveToFirst()) {
                return vocs;
            }
            vocs.add(cursorToVoc(c));
        } finally {
            c.close();
        }
        c = db().rawQuery(SELECT_IDIOMS + " WHERE cat_id = ? AND id <> ? ORDER BY RANDOM() LIMIT 3",
                new String[]{cat, String.valueOf(vocs.get(0).getId())});
        try {
            while (c.moveToNext()) {
                vocs.add(cursorToVoc(c));
            }
        } finally {
            c.close();
        }
        return vocs;
    }

    /**
     * Newest updated value of all idioms, null when there are none.
     */
    public String getMaxDate() {
        return readString("SELECT MAX(updated) FROM idioms", null);
    }

    /**
     * The newest updated value that is strictly older than the newest one, null when there is
     * none. Idioms updated after it are shown as new.
     */
    public String getNewDate() {
        return readString("SELECT MAX(updated) FROM idioms"
                + " WHERE updated < (SELECT MAX(updated) FROM idioms)", null);
    }

    // ---------------------------------------------------------------- examples

    /**
     * Example sentences for an id list like "(3,7,12)", in the order given. Column 0 is the id,
     * column 1 the sentence HTML. Blank or non-numeric entries are skipped, and an empty list
     * gives an empty cursor.
     */
    public Cursor getExps(String idList) {
        List<String> ids = parseIds(idList);
        MatrixCursor result = new MatrixCursor(new String[]{"id", "example"});
        if (ids.isEmpty()) {
            return result;
        }
        StringBuilder placeholders = new StringBuilder();
        for (int i = 0; i < ids.size(); i++) {
            placeholders.append(i == 0 ? "?" : ",?");
        }
        Map<String, String> found = new HashMap<String, String>();
        Cursor c = db().rawQuery("SELECT id, example FROM examples WHERE id IN ("
                + placeholders + ")", ids.toArray(new String[0]));
        try {
            while (c.moveToNext()) {
                found.put(String.valueOf(c.getLong(0)), c.getString(1));
            }
        } finally {
            c.close();
        }
        for (String id : ids) {
            if (found.containsKey(id)) {
                result.addRow(new Object[]{Long.parseLong(id), found.get(id)});
            }
        }
        return result;
    }

    public void updateExample(int id, String example) {
        ContentValues values = new ContentValues();
        values.put("example", example);
        upsert("examples", id, values);
    }

    // ---------------------------------------------------------------- helpers

    /**
     * Updates the row with that id, or inserts it when there is none. Columns not in values are
     * left as they are (or get their defaults on insert).
     */
    private void upsert(String table, int id, ContentValues values) {
        SQLiteDatabase db = db();
        db.beginTransaction();
        try {
            int rows = db.update(table, values, "id = ?", new String[]{String.valueOf(id)});
            if (rows == 0) {
                ContentValues insert = new ContentValues(values);
                insert.put("id", id);
                db.insertOrThrow(table, null, insert);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    private ArrayList<Object> readVocs(String sql, String[] args) {
        ArrayList<Object> vocs = new ArrayList<Object>();
        Cursor c = db().rawQuery(sql, args);
        try {
            while (c.moveToNext()) {
                vocs.add(cursorToVoc(c));
            }
        } finally {
            c.close();
        }
        return vocs;
    }

    private String readString(String sql, String[] args) {
        Cursor c = db().rawQuery(sql, args);
        try {
            if (c.moveToFirst() && !c.isNull(0)) {
                return c.getString(0);
            }
            return null;
        } finally {
            c.close();
        }
    }

    private static String getString(Cursor c, String column) {
        int i = c.getColumnIndex(column);
        return (i < 0 || c.isNull(i)) ? null : c.getString(i);
    }

    private static int getInt(Cursor c, String column) {
        int i = c.getColumnIndex(column);
        return (i < 0 || c.isNull(i)) ? 0 : c.getInt(i);
    }

    /**
     * Trims the query and escapes LIKE wildcards so "%" and "_" match literally (with ESCAPE '\').
     */
    private static String escapeLike(String query) {
        if (query == null) {
            return "";
        }
        return query.trim().replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_");
    }

    /**
     * "(3, 7,12)" gives ["3", "7", "12"]. Brackets and blanks are ignored, as are entries that are
     * not integers.
     */
    private static List<String> parseIds(String idList) {
        List<String> ids = new ArrayList<String>();
        if (idList == null) {
            return ids;
        }
        String inner = idList.replace("(", "").replace(")", "").replace("[", "").replace("]", "");
        for (String part : inner.split(",")) {
            String s = part.trim();
            if (s.isEmpty()) {
                continue;
            }
            try {
                ids.add(String.valueOf(Long.parseLong(s)));
            } catch (NumberFormatException e) {
                Log.w(TAG, "Skipping example id " + s);
            }
        }
        return ids;
    }

    /**
     * Creates the database from the assets file idioms.sql. The file holds one statement per
     * line (a statement may span several lines; it ends at a line ending with ";"). Blank lines
     * and lines starting with "--" are skipped.
     */
    private static class DbHelper extends SQLiteOpenHelper {

        private final Context context;

        DbHelper(Context context) {
            super(context, DB_NAME, null, DB_VERSION);
            this.context = context;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // SQLiteOpenHelper already runs onCreate inside a transaction, so a failing statement
            // leaves no half-seeded database behind.
            for (String statement : readStatements()) {
                db.execSQL(statement);
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            db.execSQL("DROP TABLE IF EXISTS examples");
            db.execSQL("DROP TABLE IF EXISTS idioms");
            db.execSQL("DROP TABLE IF EXISTS cats");
            onCreate(db);
        }

        private List<String> readStatements() {
            List<String> statements = new ArrayList<String>();
            InputStream in = null;
            try {
                in = context.getAssets().open(SEED_ASSET);
                BufferedReader reader = new BufferedReader(
                        new InputStreamReader(in, StandardCharsets.UTF_8));
                StringBuilder current = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null) {
                    String trimmed = line.replace("\uFEFF", "").trim();
                    if (current.length() == 0
                            && (trimmed.isEmpty() || trimmed.startsWith("--"))) {
                        continue;
                    }
                    if (current.length() > 0) {
                        current.append('\n');
                    }
                    current.append(trimmed);
                    if (trimmed.endsWith(";")) {
                        current.setLength(current.length() - 1);
                        statements.add(current.toString());
                        current.setLength(0);
                    }
                }
                if (current.toString().trim().length() > 0) {
                    statements.add(current.toString());
                }
            } catch (IOException e) {
                throw new IllegalStateException("Cannot read assets/" + SEED_ASSET, e);
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException ignored) {
                    }
                }
            }
            return statements;
        }
    }
}
