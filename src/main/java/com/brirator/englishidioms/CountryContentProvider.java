package com.brirator.englishidioms;

import android.app.SearchManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;

import com.brirator.englishidioms.db.Model;

import java.util.List;

/**
 * Read-only provider over the idioms, used by the search box suggestions, the search screen loader
 * and the detail screen loader. All SQL lives in Model.
 */
public class CountryContentProvider extends ContentProvider {

    public static final String AUTHORITY = "com.brirator.englishidioms.CountryContentProvider";
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/idioms");

    private static final int IDIOMS = 1;
    private static final int IDIOM_ID = 2;
    private static final int SUGGESTIONS = 3;

    private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        uriMatcher.addURI(AUTHORITY, "idioms", IDIOMS);
        uriMatcher.addURI(AUTHORITY, "idioms/#", IDIOM_ID);
        uriMatcher.addURI(AUTHORITY, SearchManager.SUGGEST_URI_PATH_QUERY, SUGGESTIONS);
        uriMatcher.addURI(AUTHORITY, SearchManager.SUGGEST_URI_PATH_QUERY + "/*", SUGGESTIONS);
    }

    private Model model;

    @Override
    public boolean onCreate() {
        model = new Model(getContext());
        return true;
    }

    /**
     * content://AUTHORITY/idioms/12 gives idiom 12. content://AUTHORITY/idioms with selectionArgs
     * {query} gives the idioms whose word contains the query. The suggestion URIs give _id,
     * suggest_text_1 and suggest_intent_data_id rows; the query is selectionArgs[0] when given,
     * else the last path segment.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        Cursor cursor;
        switch (uriMatcher.match(uri)) {
            case IDIOM_ID:
                cursor = model.getCWord(uri.getLastPathSegment());
                break;
            case IDIOMS:
                cursor = model.getWords(selectionArgs);
                break;
            case SUGGESTIONS:
                cursor = model.getSuggestions(suggestionQuery(uri, selectionArgs));
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        if (getContext() != null) {
            cursor.setNotificationUri(getContext().getContentResolver(), uri);
        }
        return cursor;
    }

    private static String suggestionQuery(Uri uri, String[] selectionArgs) {
        if (selectionArgs != null && selectionArgs.length > 0 && selectionArgs[0] != null) {
            return selectionArgs[0];
        }
        // search_suggest_query/<query>; with nothing typed there is no second segment.
        List<String> segments = uri.getPathSegments();
        if (segments.size() > 1) {
            return segments.get(segments.size() - 1);
        }
        return "";
    }

    @Override
    public String getType(Uri uri) {
        switch (uriMatcher.match(uri)) {
            case IDIOM_ID:
                return "vnd.android.cursor.item/vnd." + AUTHORITY + ".idioms";
            case IDIOMS:
                return "vnd.android.cursor.dir/vnd." + AUTHORITY + ".idioms";
            case SUGGESTIONS:
                return SearchManager.SUGGEST_MIME_TYPE;
            default:
                return null;
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }
}
