/*
 * Drives SearchableActivity through Robolectric the way the platform search framework would. A
 * typed query arrives as an ACTION_SEARCH intent and is checked against the listed results or the
 * not-found message. A picked suggestion arrives as an ACTION_VIEW intent whose data URI names a
 * CountryContentProvider row, and is followed on to the detail screen. The last test queries that
 * provider directly through the content resolver, so suggestion text and row ids are checked
 * without the search UI.
 */
package com.brirator.englishidioms;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.SearchManager;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.brirator.englishidioms.model.Voc;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.*;

/** A submitted query (ACTION_SEARCH), and suggestions from CountryContentProvider. */
public class SearchTest extends ScreenTest {
    /**
     * This is the exact text expected in the searching view when nothing matches, and it is
     * compared character for character.
     */
    private static final String NOT_FOUND = "Can not found the idiom you requested. :(";

    /**
     * Builds the intent the search dialog would deliver, with the query in SearchManager.QUERY.
     * setup() runs create, start and resume, so the views are populated before any assertion reads
     * them.
     */
    private SearchableActivity search(String query) {
        Intent intent = new Intent(Intent.ACTION_SEARCH).setClass(context, SearchableActivity.class)
                .putExtra(SearchManager.QUERY, query);
        return Robolectric.buildActivity(SearchableActivity.class, intent).setup().get();
    }

    @Test
    public void queryListsMatchingIdiomsSortedAndRowOpensDetail() {
        SearchableActivity screen = search("break");
        RecyclerView list = screen.findViewById(R.id.mRecyclerView);
        // The query "break" must give exactly three titles, in alphabetical order. With results
        // present, the searching view is GONE.
        assertEquals(asList("Break a leg", "Break the bank", "Break the ice"), titles(list));
        assertEquals(View.GONE, screen.findViewById(R.id.searching).getVisibility());

        // Child 1 is the second row, "Break the bank". The started DetailActivity must carry that
        // Voc, whose word is stored in lower case.
        list.getChildAt(1).performClick();
        Intent detail = shadowOf(screen).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("break the bank", ((Voc) detail.getSerializableExtra("voc")).getWord());
        // assertEquals(Object, Object) boxes 1 to an Integer, so the "pos" extra must be put as an
        // int, not a long or a String.
        assertEquals(1, detail.getSerializableExtra("pos"));
    }

    @Test
    public void queryWithoutMatchShowsNotFound() {
        SearchableActivity screen = search("unicorn");
        assertEquals(View.VISIBLE, screen.findViewById(R.id.searching).getVisibility());
        assertEquals(NOT_FOUND, text(screen, R.id.searching));
    }

    @Test
    public void pickedSuggestionIsForwardedAndLoadedThroughProvider() throws Exception {
        // Row id 13 is the id the suggestion query reports for "break the ice", so the detail
        // screen must end up showing that word.
        Uri data = Uri.parse(CountryContentProvider.CONTENT_URI + "/13");
        Intent pick = new Intent(Intent.ACTION_VIEW, data).setClass(context, SearchableActivity.class);
        SearchableActivity search = Robolectric.buildActivity(SearchableActivity.class, pick).setup().get();
        // A picked suggestion is only forwarded. The activity finishes itself and starts
        // VocabularyDetailActivity with the unchanged data URI.
        assertTrue(search.isFinishing());
        Intent forward = shadowOf(search).getNextStartedActivity();
        assertEquals(VocabularyDetailActivity.class.getName(), forward.getComponent().getClassName());
        assertEquals(data, forward.getData());

        VocabularyDetailActivity detail =
                Robolectric.buildActivity(VocabularyDetailActivity.class, forward).setup().get();
        // The condition is polled rather than read once, because the word is not expected to be in
        // place straight after setup.
        waitUntil(() -> text(detail, R.id.tv_word).equals("break the ice"));
        assertEquals("break the ice", text(detail, R.id.tv_word));
    }

    @Test
    public void suggestionQueryGivesMatchingWordsWithTheirIds() {
        // search_suggest_query is the path SearchManager appends to a provider's authority when it
        // asks for suggestions.
        Uri suggest = Uri.parse("content://" + CountryContentProvider.AUTHORITY + "/search_suggest_query");
        // As SearchManager asks (searchSuggestSelection " ?").
        Uri asked = suggest.buildUpon().appendQueryParameter("limit", "50").build();
        // Each row is text=id. A capitalised "Break" still finds the lower-case words, and the ids
        // 6, 18 and 13 come back in word order, not id order.
        assertEquals(asList("break a leg=6", "break the bank=18", "break the ice=13"),
                suggestions(asked, new String[]{"Break"}));
        // No match must still return a cursor with no rows. A null cursor would make suggestions()
        // throw at moveToNext.
        assertEquals(asList(), suggestions(asked, new String[]{"unicorn"}));
    }

    /**
     * Queries with the same " ?" selection SearchManager uses and flattens each row to
     * "text=intentDataId", so a whole result compares with one assertEquals. Try-with-resources
     * closes the cursor.
     */
    private List<String> suggestions(Uri uri, String[] args) {
        List<String> rows = new ArrayList<>();
        try (Cursor c = context.getContentResolver().query(uri, null, " ?", args, null)) {
            while (c.moveToNext()) {
                rows.add(c.getString(c.getColumnIndexOrThrow(SearchManager.SUGGEST_COLUMN_TEXT_1)) + "="
                        + c.getString(c.getColumnIndexOrThrow(SearchManager.SUGGEST_COLUMN_INTENT_DATA_ID)));
            }
        }
        return rows;
    }
}
