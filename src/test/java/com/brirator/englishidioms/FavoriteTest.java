/*
 * Checks that both home-screen entry points open FavoriteActivity and that its list mirrors the
 * like flags stored through Model. Each FavoriteActivity is built fresh after votes change,
 * because the list is read when the screen is set up. The second test instead stops the screen,
 * unlikes the idiom on its detail screen, and restarts it to show that returning reloads the list.
 */
package com.brirator.englishidioms;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.brirator.englishidioms.db.Model;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

/** Favourites, opened from the home screen. */
public class FavoriteTest extends ScreenTest {
    @Test
    public void homeOpensFavouritesThatShowMessageUntilIdiomsAreLiked() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // getNextStartedActivity removes the intent it returns, so the next call sees only the
        // fab's launch.
        main.findViewById(R.id.favorite).performClick();
        assertEquals(FavoriteActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.fab).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(FavoriteActivity.class.getName(), open.getComponent().getClassName());

        // The fab's own intent is reused so the screen starts as the app would start it.
        FavoriteActivity empty = Robolectric.buildActivity(FavoriteActivity.class, open).setup().get();
        assertEquals(View.VISIBLE, empty.findViewById(R.id.searching).getVisibility());
        assertEquals("No idiom is added to your favorite. :(", text(empty, R.id.searching));
        // With nothing liked, the empty message shows and the adapter holds no rows.
        assertEquals(0, ((RecyclerView) empty.findViewById(R.id.mRecyclerView)).getAdapter().getItemCount());

        Model model = new Model(context);
        // Idiom 13 is liked first, then idiom 2.
        model.updateVote(13, 1);
        model.updateVote(2, 1);
        FavoriteActivity liked = Robolectric.buildActivity(FavoriteActivity.class, open).setup().get();
        RecyclerView list = liked.findViewById(R.id.mRecyclerView);
        assertEquals(2, list.getAdapter().getItemCount());
        // Idiom 2 comes first, so row order does not follow the order of liking.
        assertEquals(Arrays.asList("The elephant in the room", "Break the ice"), titles(list));
        assertEquals(View.GONE, liked.findViewById(R.id.searching).getVisibility());
    }

    @Test
    public void idiomUnlikedOnItsDetailScreenLeavesTheListOnReturn() {
        new Model(context).updateVote(2, 1);
        ActivityController<FavoriteActivity> favourites = Robolectric.buildActivity(FavoriteActivity.class).setup();
        RecyclerView list = favourites.get().findViewById(R.id.mRecyclerView);
        assertEquals(Arrays.asList("The elephant in the room"), titles(list));
        // Tapping the row only records the detail intent; the detail screen is built by hand
        // below.
        list.getChildAt(0).performClick();
        Intent row = shadowOf(favourites.get()).getNextStartedActivity();
        // Stopping first makes the return go through restart and resume, as when the detail screen
        // covered the list.
        favourites.pause().stop();
        Robolectric.buildActivity(DetailActivity.class, row).setup().get().findViewById(R.id.ic_like).performClick();

        favourites.restart().resume();
        // The same RecyclerView now has no rows, so the return reloaded the list from the
        // database.
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals("No idiom is added to your favorite. :(", text(favourites.get(), R.id.searching));
    }
}
