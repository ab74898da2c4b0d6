/*
 * Drives DetailActivity through Robolectric with the first idiom of category 0 passed in its
 * intent, then checks what the screen shows and what it writes back. Like and note changes are
 * read back with stored(), so each assertion sees the database rather than the views. The
 * dictionary tests reach a dialog through a tapped word or the translate menu, and run the main
 * looper until its asynchronous lookup answers. The last test idles the looper so the native ad's
 * failure callback can hide its card.
 */
package com.brirator.englishidioms;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.*;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.*;

import com.brirator.englishidioms.db.Model;
import com.brirator.englishidioms.model.Voc;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** DetailActivity, its dictionary and its native ad card. */
public class DetailTest extends ScreenTest {
    /** Idiom 1, "kill two birds with one stone", as a favourites/search row passes it. */
    private DetailActivity open() {
        // The cast is needed because getIdiomsByCat returns Object elements and putExtra has no
        // Object overload; "pos" 0 is the row position the screen receives.
        Intent intent = new Intent(context, DetailActivity.class)
                .putExtra("voc", (Voc) new Model(context).getIdiomsByCat(0).get(0)).putExtra("pos", 0);
        // setup() runs create, start, resume and the first layout, so views can be read straight
        // away.
        return Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
    }

    @Test
    public void showsIdiomAndSavesLikeAndNote() {
        DetailActivity screen = open();
        assertEquals("Kill two birds with one stone", text(screen, R.id.voc_en));
        assertEquals("To achieve two things with a single action.", text(screen, R.id.mean));
        assertTrue(text(screen, R.id.examples)
                .matches("(?s)By cycling to work I kill two birds.*raising the elephant in the room\\.\\s*"));

        ImageView like = screen.findViewById(R.id.ic_like);
        like.performClick();
        // Each tap writes to the database at once, so a fresh Model already reads like as 1.
        assertEquals(1, stored(1).getLike());
        ((EditText) screen.findViewById(R.id.edNote)).setText("two results, one effort");
        // The note is saved as the text changes, with no separate save action.
        assertEquals("two results, one effort", stored(1).getNote());
        // A second tap turns the like back to 0.
        like.performClick();
        assertEquals(0, stored(1).getLike());
    }

    @Test
    public void tapOnWordInMeaningShowsItsSensesFromDictionary() throws Exception {
        TextView mean = open().findViewById(R.id.mean);
        // Only spans covering the first character are fetched, so exactly one span means the first
        // word is its own link.
        ClickableSpan[] spans = ((Spanned) mean.getText()).getSpans(0, 1, ClickableSpan.class);
        assertEquals(1, spans.length);
        spans[0].onClick(mean); // the word "To"

        Dialog dialog = ShadowDialog.getLatestDialog();
        LinearLayout meanings = dialog.findViewById(R.id.dicMeanings);
        // The senses arrive asynchronously, so the looper is run until rows appear.
        waitUntil(() -> meanings.getChildCount() > 0);
        assertEquals("To", ((TextView) dialog.findViewById(R.id.dicWord)).getText().toString());
        assertEquals(2, meanings.getChildCount());
        assertEquals("(preposition) in the direction of",
                ((TextView) meanings.getChildAt(0).findViewById(R.id.mainMeaning)).getText().toString());
        // The second sense row keeps its main-meaning block hidden.
        assertEquals(View.GONE, meanings.getChildAt(1).findViewById(R.id.mainMeaningwrapper).getVisibility());
    }

    @Test
    public void translateMenuOpensEmptyDictionaryThatExplainsFailedLookups() throws Exception {
        DetailActivity screen = open();
        screen.onOptionsItemSelected(menu(screen).findItem(R.id.action_translate));
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText word = dialog.findViewById(R.id.dicWord);
        // When opened from the menu, the dictionary has no word filled in.
        assertEquals("", word.getText().toString());

        TextView message = dialog.findViewById(R.id.dicMessage);
        word.setText("qwzx");
        dialog.findViewById(R.id.dicSearch).performClick();
        // The message becomes visible only after the lookup has come back.
        waitUntil(() -> message.getVisibility() == View.VISIBLE);
        assertTrue(message.getText().toString(), message.getText().toString().startsWith("No meaning found"));

        // With no active network the check fails before any lookup, so the toast is there without
        // waiting.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        word.setText("good");
        dialog.findViewById(R.id.dicSearch).performClick();
        assertEquals("Please connect to internet to use dictionary!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void failedNativeAdHidesItsCard() {
        DetailActivity screen = open();
        // Idling lets the queued ad failure callback run before the card is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, screen.findViewById(R.id.card_view_native).getVisibility());
    }
}
