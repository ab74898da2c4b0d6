package com.brirator.englishidioms;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.MenuItem;
import android.widget.*;

import androidx.loader.app.LoaderManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowTextToSpeech;

/** VocabularyDetailActivity opened by an ocoder-link://detail link. */
public class LinkedIdiomTest extends ScreenTest {
    /**
     * This holds the last controller built, which the like test uses to stop and destroy the
     * screen.
     */
    private ActivityController<VocabularyDetailActivity> controller;

    /** Opens the link as Android does, and lets a started loader deliver its result. */
    private VocabularyDetailActivity open(Intent link) throws Exception {
        // The link must resolve to this activity through its manifest intent filter.
        assertEquals(VocabularyDetailActivity.class.getName(),
                context.getPackageManager().resolveActivity(link, 0).activityInfo.name);
        // setClass makes the intent explicit for Robolectric while keeping its action and data.
        controller = Robolectric.buildActivity(VocabularyDetailActivity.class,
                new Intent(link).setClass(context, VocabularyDetailActivity.class)).setup();
        VocabularyDetailActivity screen = controller.get();
        // The loader result arrives on the main looper, so the looper is run until no loader is
        // running.
        waitUntil(() -> !LoaderManager.getInstance(screen).hasRunningLoaders());
        return screen;
    }

    private VocabularyDetailActivity open(String link) throws Exception {
        return open(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
    }

    @Test
    public void linkInExampleSentenceOpensThatIdiom() throws Exception {
        Intent row = new Intent(context, DetailActivity.class).putExtra("voc", stored(1)).putExtra("pos", 0);
        DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, row).setup().get();
        TextView examples = detail.findViewById(R.id.examples);
        // The example text holds a single link.
        URLSpan[] links = ((Spanned) examples.getText()).getSpans(0, examples.length(), URLSpan.class);
        assertEquals(1, links.length);
        // Clicking the span starts a view intent for its URL, which the shadow records.
        links[0].onClick(examples);
        Intent link = shadowOf(detail).getNextStartedActivity();
        // Idiom 1's example links to idiom 2 by id.
        assertEquals(Uri.parse("ocoder-link://detail?id=2"), link.getData());

        VocabularyDetailActivity screen = open(link);
        assertEquals("the elephant in the room", text(screen, R.id.tv_word));
        assertTrue(text(screen, R.id.tv_mean).startsWith("an obvious problem that everyone knows"));
        assertTrue(text(screen, R.id.tv_example).contains("Nobody mentioned the missing money"));
    }

    @Test
    public void wordLinkFindsIdiomIgnoringCaseAndUnknownIdIsNotFound() throws Exception {
        // %20 decodes to spaces, and the match ignores case against the stored lowercase word.
        VocabularyDetailActivity byWord = open("ocoder-link://detail?word=Break%20A%20Leg");
        assertEquals("break a leg", text(byWord, R.id.tv_word));
        assertTrue(text(byWord, R.id.tv_mean).startsWith("used to wish someone good luck"));

        VocabularyDetailActivity unknown = open("ocoder-link://detail?id=999");
        // An unknown id shows the not-found text in the word field.
        assertEquals("Word not found!", text(unknown, R.id.tv_word));
        // Even with no idiom loaded, the like item is handled and returns true.
        assertTrue(unknown.onOptionsItemSelected(menu(unknown).findItem(R.id.action_like)));
        // performClick returns true, so the play control has a click listener even here.
        assertTrue(unknown.findViewById(R.id.playAudio).performClick());
    }

    @Test
    public void likeMenuTogglesAndSavesAndNoteIsSaved() throws Exception {
        VocabularyDetailActivity screen = open("ocoder-link://detail?id=9");
        MenuItem like = menu(screen).findItem(R.id.action_like);
        screen.onOptionsItemSelected(like);
        assertEquals(1, stored(9).getLike());
        ((EditText) screen.findViewById(R.id.edNote)).setText("only joking");
        // The note reaches the database as it is typed.
        assertEquals("only joking", stored(9).getNote());
        screen.onOptionsItemSelected(like);
        assertEquals(0, stored(9).getLike());

        // Destroying the screen shuts its text-to-speech engine down.
        controller.pause().stop().destroy();
        assertTrue(shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).isShutdown());
    }
}
