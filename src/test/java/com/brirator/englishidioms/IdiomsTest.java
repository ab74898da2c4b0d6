/*
 * Exercises IdiomsActivity, its pager of IdiomDetailFragment pages and ListIdiomsActivity against
 * the test database. page() moves the pager to a position, idles the looper and fetches that
 * fragment, whose rootView and public fields the tests read and set directly. The audio tests go
 * through the play button or downloadMp3, wait on the main looper, and then check the MediaPlayer
 * shadow state and the mp3 file in the app's files directory. ShadowMediaPlayer reports every
 * source as 1000 ms long, which sets how far the clock is idled for playback to finish.
 */
package com.brirator.englishidioms;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.*;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.*;

import androidx.viewpager.widget.ViewPager;

import com.brirator.englishidioms.db.Model;
import com.brirator.englishidioms.model.Voc;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.time.Duration;

/** Opening a category from the grid, and an idiom page of the pager. */
public class IdiomsTest extends ScreenTest {
    /**
     * This field is built at construction; ScreenTest's context is already set because superclass
     * fields initialise first.
     */
    private final Model db = new Model(context);

    @Test
    public void gridTapOpensPagerOfThatCategory() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        GridView grid = main.findViewById(R.id.listCats);
        // A real row view and item id are passed, as a user tap would supply them.
        grid.performItemClick(grid.getAdapter().getView(2, null, grid), 2, grid.getAdapter().getItemId(2));

        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(IdiomsActivity.class.getName(), intent.getComponent().getClassName());
        // The grid position is passed on unchanged as "catid".
        assertEquals(2, intent.getIntExtra("catid", -1));
        IdiomsActivity idioms = Robolectric.buildActivity(IdiomsActivity.class, intent).setup().get();
        assertEquals("Weather", idioms.getTitle().toString());
        ViewPager pager = idioms.findViewById(R.id.pager);
        // Weather has five idioms, one page each; the first and last are checked below.
        assertEquals(5, pager.getAdapter().getCount());
        assertEquals("Raining cats and dogs", word(page(idioms, 0)));
        assertEquals("Every cloud has a silver lining", word(page(idioms, 4)));
    }

    @Test
    public void likeToggleAndNoteAreSaved() {
        IdiomDetailFragment page = page(open(1).get(), 0);
        page.rootView.findViewById(R.id.ic_like).performClick();
        assertEquals("Word is added to your favorites.", ShadowToast.getTextOfLatestToast());
        // The first idiom of category 1 has id 6, and it is the only liked one.
        assertEquals(6, ((Voc) db.getLikeVocs().get(0)).getId());
        page.rootView.findViewById(R.id.ic_like).performClick();
        assertEquals("Word is removed from your favorites.", ShadowToast.getTextOfLatestToast());
        assertTrue(db.getLikeVocs().isEmpty());

        EditText note = page.rootView.findViewById(R.id.edNote);
        note.setText("tip");
        assertEquals("tip", stored(6).getNote());
        // Each edit is saved, so an appended letter reaches the database too.
        note.append("s");
        assertEquals("tips", stored(6).getNote());
        // a fresh screen shows what was saved
        assertEquals("tips", ((EditText) page(open(1).get(), 0).rootView.findViewById(R.id.edNote)).getText().toString());
    }

    @Test
    public void playDownloadsOnceThenPlaysTheCachedFile() throws Exception {
        IdiomDetailFragment page = page(open(3).get(), 0);
        File mp3 = new File(context.getFilesDir(), "16.mp3");
        page.rootView.findViewById(R.id.play).performClick();
        // The first tap downloads before playing, so the looper is run until the player starts.
        waitUntil(() -> started(page.mediaPlayer));
        MediaPlayer player = page.mediaPlayer;
        assertEquals(State.STARTED, shadowOf(page.mediaPlayer).getState());
        assertEquals(DataSource.toDataSource(mp3.getPath()), shadowOf(page.mediaPlayer).getDataSource());
        // More than 1000 bytes shows that a real audio body was written.
        assertTrue(mp3.length() > 1000);

        // The reported length is 1000 ms, so 1100 ms of idle time carries playback past its end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertEquals(State.PLAYBACK_COMPLETED, shadowOf(page.mediaPlayer).getState());
        // The file time is kept so the lines below can prove the second tap does not rewrite it.
        long written = mp3.lastModified();
        page.rootView.findViewById(R.id.play).performClick();
        // One idle is enough, since the cached file needs no download.
        shadowOf(Looper.getMainLooper()).idle();
        // no network round trip: the cached file plays at once and is not rewritten
        assertEquals(State.STARTED, shadowOf(page.mediaPlayer).getState());
        assertEquals(DataSource.toDataSource(mp3.getPath()), shadowOf(page.mediaPlayer).getDataSource());
        assertEquals(written, mp3.lastModified());
        assertSame("the page keeps one player", player, page.mediaPlayer);
    }

    @Test
    public void cutOffDownloadIsNeitherPlayedNorKept() throws Exception {
        IdiomDetailFragment page = page(open(3).get(), 0);
        File mp3 = new File(context.getFilesDir(), "16.mp3");
        // Port 0 lets the system pick a free local port for the server.
        try (ServerSocket server = new ServerSocket(0)) {
            // The server answers one connection on its own thread; closing the socket ends the
            // body early.
            new Thread(() -> {
                try (Socket client = server.accept()) { // promises 50000 bytes, sends 2000
                    client.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 50000\r\n\r\n".getBytes());
                    client.getOutputStream().write(new byte[2000]);
                } catch (IOException ignored) {
                }
            }).start();
            // as a tap on play leaves the page, with the audio server's connection cut short
            page.mediaPlayer = new MediaPlayer();
            page.isPlay = true;
            page.isPlaying = true;
            page.downloadMp3("http://audio.example:" + server.getLocalPort() + "/get_audios.php?q=when+pigs+fly", true);
            // The loop stops once playback either gives up or starts; the server socket closes
            // when the try block ends.
            waitUntil(() -> !page.isPlaying || started(page.mediaPlayer));
        }
        // A short body is neither played nor left on disk.
        assertFalse(started(page.mediaPlayer));
        assertFalse(mp3.exists());

        page.rootView.findViewById(R.id.play).performClick(); // tries again
        waitUntil(() -> started(page.mediaPlayer));
        // The retry, through the normal play path, ends with a full file.
        assertTrue(mp3.length() > 1000);
    }

    @Test
    public void olderCategoryListBuildsEveryRowAndRebadgesRecycledOnes() throws Exception {
        // Rows whose idiom was updated after this date get the new badge.
        MainActivity.newDate = new SimpleDateFormat("yyyy-MM-dd").parse("2020-03-01");
        ListIdiomsActivity screen = Robolectric.buildActivity(ListIdiomsActivity.class,
                new Intent(context, ListIdiomsActivity.class).putExtra("catid", 0)).setup().get();
        ListView list = screen.findViewById(R.id.listIdioms);
        Adapter rows = list.getAdapter();
        // The list builds one row for each of the five idioms of category 0.
        assertEquals(5, rows.getCount());
        View row = rows.getView(3, null, list); // "the lion's share", updated after newDate
        assertEquals(View.VISIBLE, row.findViewById(R.id.newIdiom).getVisibility());
        // Passing the badged row back as the recycled view for position 0 clears the badge, so
        // reuse resets it.
        assertEquals(View.GONE, rows.getView(0, row, list).findViewById(R.id.newIdiom).getVisibility());

        list.performItemClick(row, 3, 3);
        // Position 3 opens the content URI with id 4 appended.
        assertEquals(Uri.withAppendedPath(CountryContentProvider.CONTENT_URI, "4"),
                shadowOf(screen).getNextStartedActivity().getData());
    }

    @Test
    public void playOfflineAsksForInternet() {
        // With no active network, the play tap stops before any player or file is made.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        IdiomDetailFragment page = page(open(3).get(), 0);
        page.rootView.findViewById(R.id.play).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Please connect to internet to listen!", ShadowToast.getTextOfLatestToast());
        assertNull(page.mediaPlayer);
        assertFalse(new File(context.getFilesDir(), "16.mp3").exists());
    }

    /** IdiomsActivity started with the intent MainActivity sends for that grid position. */
    private ActivityController<IdiomsActivity> open(int catid) {
        return Robolectric.buildActivity(IdiomsActivity.class,
                new Intent(context, IdiomsActivity.class).putExtra("catid", catid)).setup();
    }

    private static IdiomDetailFragment page(IdiomsActivity activity, int position) {
        ViewPager pager = activity.findViewById(R.id.pager);
        // false jumps without smooth scrolling, and the idle lets the pager attach the page.
        pager.setCurrentItem(position, false);
        shadowOf(Looper.getMainLooper()).idle();
        // The cast relies on every page being an IdiomDetailFragment.
        return (IdiomDetailFragment) pager.getAdapter().instantiateItem(pager, position);
    }

    private static String word(IdiomDetailFragment page) {
        return ((TextView) page.rootView.findViewById(R.id.voc_en)).getText().toString();
    }

    private static boolean started(MediaPlayer mp) {
        // A null player counts as not started.
        return mp != null && shadowOf(mp).getState() == State.STARTED;
    }
}
