/*
 * Base of the screen tests: it runs them under Robolectric with the application context. Before
 * each test it clears MainActivity's static model and newDate and sets every media source to 1000
 * ms with no preparation delay. Helpers read texts and the toolbar menu, lay a RecyclerView out at
 * 1080 by 1920 to read its row titles, poll the main looper for asynchronous results, and read an
 * idiom back through a fresh Model.
 */
package com.brirator.englishidioms;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.os.Looper;
import android.view.*;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.brirator.englishidioms.db.Model;
import com.brirator.englishidioms.model.Voc;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Shared steps of the screen tests. */
@RunWith(RobolectricTestRunner.class)
public abstract class ScreenTest {
    final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void resetSharedModel() {
        MainActivity.model = null; // static: screens must use this test's database
        MainActivity.newDate = null;
        // Every source reports a 1000 ms duration and no preparation delay, which IdiomsTest's
        // 1100 ms idle relies on.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    /** Runs the main looper (Ion callbacks, loader results) until the condition holds (~10 s at most). */
    static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        // This makes at most 200 rounds of 50 ms; on timeout it returns quietly and the caller's
        // assertion reports the failure.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            // Sleeping lets background threads make progress between idles.
            Thread.sleep(50);
        }
    }

    /** The titles of the rows the list shows on a phone-sized screen. */
    static List<String> titles(RecyclerView list) {
        // RecyclerView creates child views only after layout, and only for rows that fit the
        // screen.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Every row must have a titleTextView.
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.titleTextView)).getText().toString());
        }
        return titles;
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static Menu menu(Activity activity) {
        // The menu is the one held by the tool_bar Toolbar.
        return ((Toolbar) activity.findViewById(R.id.tool_bar)).getMenu();
    }

    /** The idiom as now stored, read by a fresh Model. */
    Voc stored(int id) {
        // A new Model is used so the read reflects the database as it is now stored.
        Model model = new Model(context);
        Cursor c = model.getCWord(String.valueOf(id));
        c.moveToFirst();
        return model.cursorToVoc(c);
    }
}
