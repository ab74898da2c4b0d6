/*
 * Launches MainActivity as fresh processes would and checks the category grid, the sync of new
 * idioms and the rate dialog. launch() idles the main looper after setup so work posted with a
 * short delay runs before the assertions. The sync test waits on the main looper for a toast,
 * binds every category 0 row itself to check the badge, and launches again to show that a second
 * sync adds nothing. State kept between launches within one test is what lets the third launch
 * bring up the rate dialog.
 */
package com.brirator.englishidioms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brirator.englishidioms.adapter.IdiomsGroupAdapter;
import com.brirator.englishidioms.model.Voc;
import com.brirator.helper.TrungstormsixHelper;

import hotchemi.android.rate.AppRate;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;

public class HomeTest extends ScreenTest {
    @Before
    public void freshProcess() {
        // AppRate keeps the context of the first launch in a static: start as a new process would.
        ReflectionHelpers.setStaticField(AppRate.class, "singleton", null);
    }

    private MainActivity launch() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // 300 ms of simulated time passes, so callbacks posted with up to that delay run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        return activity;
    }

    @Test
    public void gridShowsEveryCategoryTitleAndRemembersTheTappedOne() {
        MainActivity activity = launch();
        GridView grid = activity.findViewById(R.id.listCats);
        String[] titles = {"Animals", "Body", "Weather", "Money"};
        // The grid holds exactly the four categories, in this order.
        assertEquals(titles.length, grid.getAdapter().getCount());
        for (int i = 0; i < titles.length; i++) {
            TextView title = grid.getAdapter().getView(i, null, grid).findViewById(R.id.catTitle);
            assertEquals(titles[i], title.getText().toString());
        }
        // Position 2 is tapped with a null view, and the activity stores that position in
        // preferences.
        grid.performItemClick(null, 2, 2);
        assertEquals(2, new TrungstormsixHelper(activity).getIntPref("scrollCatPos"));
    }

    @Test
    public void syncStoresNewIdiomsOnceAndBadgesThem() throws Exception {
        MainActivity activity = launch();
        // The sync reports through a toast once its asynchronous work ends.
        waitUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals("2 new idioms are added!", ShadowToast.getTextOfLatestToast());
        ArrayList<Object> animals = MainActivity.model.getIdiomsByCat(0);
        // Category 0 now holds 7 idioms, the synced ones among them.
        assertEquals(7, animals.size());

        IdiomsGroupAdapter adapter = new IdiomsGroupAdapter(activity, animals, 0);
        FrameLayout parent = new FrameLayout(activity);
        for (int i = 0; i < animals.size(); i++) {
            // Each row is created and bound by hand with the view type of its position, so every
            // row is checked, not just the visible ones.
            RecyclerView.ViewHolder row = adapter.onCreateViewHolder(parent, adapter.getItemViewType(i));
            adapter.onBindViewHolder(row, i);
            // Only idioms with ids above 1000 show the new badge.
            int badge = ((Voc) animals.get(i)).getId() > 1000 ? View.VISIBLE : View.GONE;
            assertEquals(badge, row.itemView.findViewById(R.id.newIdiom).getVisibility());
        }

        // Clearing the toast lets the second launch show whether it reports anything.
        ShadowToast.reset();
        MainActivity again = launch();
        // No toast comes, so this runs the full 200 rounds, about 10 s, to give a late one its
        // chance.
        waitUntil(() -> ShadowToast.getLatestToast() != null);
        assertNull(ShadowToast.getLatestToast());
        // The count stays at 7, so nothing was stored twice.
        assertEquals(7, again.model.getIdiomsByCat(0).size());
    }

    @Test
    public void rateDialogAppearsOnTheThirdLaunch() {
        launch();
        launch();
        // Two launches are not enough for the dialog.
        assertNull(ShadowDialog.getLatestDialog());
        launch();
        assertNotNull(ShadowDialog.getLatestDialog());
    }
}
