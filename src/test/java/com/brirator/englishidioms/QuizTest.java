/*
 * Covers Test_Activity, opened from IdiomsActivity's quiz menu, and Result_Activity. Before
 * starting, tests mark idioms tested or rewrite them through Model. They read the question through
 * the activity's right and rdg fields, pick choices by comparing their text with the right word,
 * and check the tested column that right answers set. finishQuiz answers all five questions of
 * category 1 and follows the intent to the result screen. The last test checks that screen's
 * colour bands for totals passed straight in the intent.
 */
package com.brirator.englishidioms;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.*;
import android.database.Cursor;
import android.os.Looper;
import android.view.*;
import android.widget.*;

import com.brirator.englishidioms.db.Model;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.*;

import java.time.Duration;

/** The quiz and its result screen. */
public class QuizTest extends ScreenTest {
    private final Model db = new Model(context);

    @Test
    public void menuStartsQuizAndRightPickIsMarkedTested() {
        Test_Activity quiz = startQuiz(1);
        int id = quiz.right.getId();
        // Category 1 holds ids 6 to 10.
        assertTrue("id " + id, id >= 6 && id <= 10); // category 1
        assertEquals(4, quiz.rdg.getChildCount());
        choice(quiz, true).performClick();
        assertEquals("Perfect ^^", text(quiz, R.id.cresult));
        for (int i = 0; i < quiz.rdg.getChildCount(); i++) {
            // After an answer, no choice can be picked again.
            assertFalse(quiz.rdg.getChildAt(i).isEnabled());
        }
        // A right answer sets tested to 1.
        assertEquals(1, tested(id));
        assertNotNull("request of the interstitial tried between questions", quiz.adRequest);
    }

    @Test
    public void idiomWithBracketsIsBlankedOutOfItsMeaning() {
        db.updateIdiom(6, "(as) cool as a cucumber", "calm; someone stays (as) cool as a cucumber under pressure.",
                "[]", "2020-01-01 00:00:00", 1, 0);
        // Marking 7 to 10 tested leaves idiom 6 as the only question.
        for (long id = 7; id <= 10; id++) db.updateTested(id, 1);
        Test_Activity quiz = startQuiz(1);
        assertEquals(6, quiz.right.getId());
        // The whole phrase, bracket part included, becomes ____ in the meaning, and the first
        // letter is capitalised, so "calm; someone stays (as) cool as a cucumber under pressure."
        // becomes "Calm; someone stays ____ under pressure."
        assertEquals("Calm; someone stays ____ under pressure.", text(quiz, R.id.qmean));
    }

    @Test
    public void wrongPickCountsAndNextNeedsTheRightAnswer() {
        Test_Activity quiz = startQuiz(1);
        int first = quiz.right.getId();
        RadioButton wrong = choice(quiz, false);
        wrong.performClick();
        assertEquals("Wrong Answer!!!", text(quiz, R.id.cresult));
        // The score reads right/asked: a wrong pick adds to the second number, a right pick to the
        // first, and moving on adds to the second again, giving 0/2, then 1/2, then 1/3.
        assertEquals("Your result is: 0/2", text(quiz, R.id.result));
        assertFalse(wrong.isClickable());
        // A wrong pick leaves the idiom untested.
        assertEquals(0, tested(first));

        // Next is refused until the right answer is picked, and the question stays the same.
        quiz.nextQuestion(quiz.findViewById(R.id.next));
        assertEquals("Please choose your answer first!", ShadowToast.getTextOfLatestToast());
        assertEquals(first, quiz.right.getId());

        choice(quiz, true).performClick();
        assertEquals("Your result is: 1/2", text(quiz, R.id.result));
        quiz.nextQuestion(quiz.findViewById(R.id.next));
        assertNotEquals(first, quiz.right.getId());
        assertEquals("Your result is: 1/3", text(quiz, R.id.result));
    }

    @Test
    public void resetClearsTestedAndRestartsCounts() {
        Test_Activity quiz = startQuiz(1);
        int first = quiz.right.getId();
        choice(quiz, true).performClick();
        View reset = quiz.findViewById(R.id.resetAll);
        quiz.resetAll(reset);
        assertEquals(0, tested(first));
        // The counts restart at 0/1.
        assertEquals("Your result is: 0/1", text(quiz, R.id.result));
        assertEquals(View.GONE, reset.getVisibility());
    }

    @Test
    public void fullyTestedCategoryOffersResetOfAllInsteadOfResult() {
        // Ids 1 to 10 cover categories 0 and 1, so category 1 has no question left.
        for (long id = 1; id <= 10; id++) db.updateTested(id, 1);
        Test_Activity quiz = startQuiz(1);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Test Completed!", shadowOf(dialog).getTitle().toString());
        // No result screen opens; the dialog takes its place.
        assertNull(shadowOf(quiz).getNextStartedActivity());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Id 1 is in category 0, so the reset covers every category.
        assertEquals(0, tested(1)); // other categories too
        // After the reset, a new question with four choices is loaded.
        assertEquals(4, quiz.rdg.getChildCount());
    }

    @Test
    public void lastRightAnswerOpensResultWithFullScore() {
        Result_Activity result = finishQuiz();
        assertEquals("5", text(result, R.id.total));
        assertEquals("5", text(result, R.id.correct));
        assertEquals("0", text(result, R.id.mistake));
        assertEquals("Body", text(result, R.id.test_title));
        assertEquals(context.getColor(R.color.green_color), colour(result));
        // The percentage appears only after 2000 ms of idle time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertEquals("100%", text(result, R.id.result));
    }

    @Test
    public void colourBandsStartAt50And65And85Percent() {
        // Each case is total, correct and expected colour: 1/4 is 25%, 1/2 is 50%, 13/20 is 65%
        // and 17/20 is 85%, one case in each band.
        int[][] cases = {{4, 1, R.color.reset_color}, {2, 1, R.color.voc_color}, {20, 13, R.color.reading_color}, {20, 17, R.color.green_color}};
        for (int[] c : cases) {
            Intent intent = new Intent(context, Result_Activity.class)
                    .putExtra("total", c[0]).putExtra("correct", c[1]).putExtra("title", "Body");
            Activity result = Robolectric.buildActivity(Result_Activity.class, intent).setup().get();
            // The message names the failing case.
            assertEquals(c[1] + "/" + c[0], context.getColor(c[2]), colour(result));
        }
    }

    /** IdiomsActivity as MainActivity opens it, then its quiz menu item. */
    private Test_Activity startQuiz(int cat) {
        IdiomsActivity idioms = Robolectric.buildActivity(IdiomsActivity.class,
                new Intent(context, IdiomsActivity.class).putExtra("catid", cat)).setup().get();
        idioms.onOptionsItemSelected(menu(idioms).findItem(R.id.action_test));
        Intent intent = shadowOf(idioms).getNextStartedActivity();
        assertEquals(Test_Activity.class.getName(), intent.getComponent().getClassName());
        // Test_Activity reads "catId", spelled unlike the "catid" that IdiomsActivity receives.
        assertEquals(cat, intent.getIntExtra("catId", -1));
        return Robolectric.buildActivity(Test_Activity.class, intent).setup().get();
    }

    /** Answers all five questions of category 1 right. */
    private Result_Activity finishQuiz() {
        Test_Activity quiz = startQuiz(1);
        for (int q = 0; q < 5; q++) {
            // No result screen opens before the fifth question is done.
            assertNull(shadowOf(quiz).getNextStartedActivity());
            choice(quiz, true).performClick();
            quiz.nextQuestion(quiz.findViewById(R.id.next));
        }
        Intent intent = shadowOf(quiz).getNextStartedActivity();
        assertEquals(Result_Activity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(Result_Activity.class, intent).setup().get();
    }

    private static RadioButton choice(Test_Activity quiz, boolean right) {
        for (int i = 0; i < quiz.rdg.getChildCount(); i++) {
            RadioButton b = (RadioButton) quiz.rdg.getChildAt(i);
            // A choice counts as right when its text matches the word ignoring case; for a wrong
            // one, the first that differs is returned.
            if (b.getText().toString().equalsIgnoreCase(quiz.right.getWord()) == right) return b;
        }
        // The test fails when no choice fits the request.
        throw new AssertionError("no such choice");
    }

    private static int colour(Activity a) {
        return ((TextView) a.findViewById(R.id.result)).getCurrentTextColor();
    }

    private int tested(int id) {
        // try-with-resources closes the cursor after the read.
        try (Cursor c = db.getCWord(String.valueOf(id))) {
            c.moveToFirst();
            return c.getInt(c.getColumnIndex("tested"));
        }
    }
}
