/*
 * Exposes the idiom database read-only to other components through a content URI. A static
 * UriMatcher maps three path forms to codes, and query dispatches on that code to a Model opened
 * in onCreate. Single-idiom and list queries return idiom cursors in Model's fixed column order,
 * while the suggestion path returns rows shaped for the search box. Every write operation throws,
 * and unknown URIs are rejected with IllegalArgumentException. onCreate must run before query,
 * because the model field is only set there.
 */
package com.brirator.englishidioms;

import android.app.SearchManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;

import com.brirator.englishidioms.db.Model;

/**
 * Read-only provider over the idioms: CONTENT_URI/ID gives one idiom, CONTENT_URI with
 * selectionArgs {query} the matching idioms, and the search-suggestion URI the matching words.
 */
public class CountryContentProvider extends ContentProvider {

    public static final String AUTHORITY = "com.brirator.englishidioms.CountryContentProvider";
    /**
     * Clients append "/<id>" to reach the IDIOM_ID case; for example, CONTENT_URI plus "/42" looks
     * up the idiom with id "42".
     */
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/idioms");

    private static final int IDIOMS = 1;
    private static final int IDIOM_ID = 2;
    private static final int SUGGESTIONS = 3;
    /**
     * NO_MATCH is the code returned for any URI not added below, and query turns it into the
     * default branch.
     */
    private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        uriMatcher.addURI(AUTHORITY, "idioms", IDIOMS);
        // "#" matches only a numeric segment, so "idioms/abc" falls to NO_MATCH rather than
        // IDIOM_ID.
        uriMatcher.addURI(AUTHORITY, "idioms/#", IDIOM_ID);
        uriMatcher.addURI(AUTHORITY, SearchManager.SUGGEST_URI_PATH_QUERY, SUGGESTIONS);
    }

    private Model model;

    @Override
    public boolean onCreate() {
        model = new Model(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        switch (uriMatcher.match(uri)) {
            case IDIOM_ID:
                // The last path segment is the numeric id as a string, and Model binds it as a
                // query argument.
                return model.getCWord(uri.getLastPathSegment());
            case IDIOMS:
                // selectionArgs is passed through unchanged; Model's LIKE query has one
                // placeholder, so it needs exactly one element, the search text.
                return model.getWords(selectionArgs);
            case SUGGESTIONS:
                // searchable.xml's searchSuggestSelection " ?" hands the typed text as selectionArgs[0].
                return model.getSuggestions(selectionArgs[0]);
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    @Override
    public String getType(Uri uri) {
        // No MIME type is reported for any URI.
        return null;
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
