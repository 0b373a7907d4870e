/*
 * Robolectric tests that drive MainActivity against the stub HTTP server. launch waits for the
 * first load, then measures and lays out the grid so its rows exist as child views. shown reads
 * one text view from each laid-out child, and pull feeds a synthetic drag gesture to the
 * SwipeRefreshLayout. The tests check the two-column grid, the toasts for an empty list and for
 * failures, that a pull reloads the list, and that a tap builds the player intent. The StubServer
 * rule gives each test a fresh copy of the served files, so writes in one test don't leak into
 * another.
 */
package com.norrono.player;

import static com.norrono.player.StubServer.idleUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The swipe's spinner ends its animation, and so starts the refresh, only when really drawn. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    
    @Rule
    public final StubServer server = new StubServer();
    
    /**
     * Runs before each test, because the activity is built inside the test and pull depends on
     * these settings.
     */
    @Before
    public void drawForReal() {
        ShadowView.setUseRealViewAnimations(true);
        ShadowView.setUseRealDrawTraversals(true);
    }
    
    static MainActivity launch() throws InterruptedException {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Loading is asynchronous, so the looper runs until MainActivity hides its progress bar,
        // which the test takes as the end of the first load.
        idleUntil(() -> activity.findViewById(R.id.progress_bar).getVisibility() == View.GONE);
        RecyclerView grid = activity.findViewById(R.id.channels_recycler_view);
        // An explicit, exact 1000×2000 measure and layout makes the RecyclerView create child
        // views for its rows. shown and the tap tests rely on these, reading them by child index.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1000, 2000);
        return activity;
    }
    
    private static List<String> shown(MainActivity activity, int textId) {
        RecyclerView grid = activity.findViewById(R.id.channels_recycler_view);
        List<String> texts = new ArrayList<>();
        // Only attached children are read, so the result lists what is laid out, in child order,
        // not the whole adapter.
        for (int i = 0; i < grid.getChildCount(); i++) {
            texts.add(((TextView) grid.getChildAt(i).findViewById(textId)).getText().toString());
        }
        return texts;
    }
    
    /** A pull on the list, as a finger drags it down. */
    private static void pull(MainActivity activity) {
        SwipeRefreshLayout swipe = activity.findViewById(R.id.swipe_refresh);
        long t = SystemClock.uptimeMillis();
        // The gesture goes down at y=10, moves in 20 px steps to y=1000 over 1000 ms, then lifts.
        // This long drag makes the release pass the refresh threshold.
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int y = 20; y <= 1000; y += 20) {
            swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 100, 1000, 0));
        // One second of looper time lets the spinner's release animation finish, which is what
        // starts the refresh.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }
    
    @Test
    public void launchShowsEveryChannelInTwoColumns() throws Exception {
        MainActivity activity = launch();
        RecyclerView grid = activity.findViewById(R.id.channels_recycler_view);
        assertEquals(2, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        // The default stub list is expected to hold these three channels in this order.
        assertEquals(List.of("News 24", "Sports One", "Music Hits"), shown(activity, R.id.channel_name));
        assertEquals(List.of("News", "Sports", "Music"), shown(activity, R.id.channel_category));
    }
    
    @Test
    public void emptyListAndFailingServerShowToasts() throws Exception {
        // "[]" parses to an empty list, which the activity reports with its own toast rather than
        // an error toast.
        server.write("channels.json", "[]");
        MainActivity activity = launch();
        assertEquals("No channels available", ShadowToast.getTextOfLatestToast());
        
        // null deletes the file, so the server answers 404 and the fetch fails with "HTTP 404".
        server.write("channels.json", null);
        pull(activity);
        idleUntil(() -> ShadowToast.getTextOfLatestToast().startsWith("Error loading channels: HTTP 404"));
        
        // Malformed JSON reaches onError as a JSONException. The parser's message text varies, so
        // only the prefix is checked, after waiting for the third toast.
        server.write("channels.json", "{not json");
        pull(activity);
        idleUntil(() -> ShadowToast.shownToastCount() == 3);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Error loading channels: "));
        
        // Stopping the server makes the next fetch fail to connect, which gives the fourth toast.
        server.after();
        pull(activity);
        idleUntil(() -> ShadowToast.shownToastCount() == 4);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Error loading channels: "));
        // After a failure the refresh spinner must be off again.
        assertFalse(((SwipeRefreshLayout) activity.findViewById(R.id.swipe_refresh)).isRefreshing());
    }
    
    @Test
    public void pullToRefreshReloadsTheList() throws Exception {
        MainActivity activity = launch();
        server.write("channels.json", "[{\"name\": \"Kids\", \"category\": \"Family\","
                + " \"stream_url\": \"http://localhost:8080/streams/news.m3u8\"}]");
        pull(activity);
        SwipeRefreshLayout swipe = activity.findViewById(R.id.swipe_refresh);
        idleUntil(() -> !swipe.isRefreshing());
        RecyclerView grid = activity.findViewById(R.id.channels_recycler_view);
        // A new layout pass makes the grid's children reflect the one-item list. The new item has
        // no logo_url, so its logo URL is an empty string.
        grid.layout(0, 0, 1000, 2000);
        assertEquals(List.of("Kids"), shown(activity, R.id.channel_name));
    }
    
    @Test
    public void tapOpensThePlayerOnThatChannel() throws Exception {
        MainActivity activity = launch();
        RecyclerView grid = activity.findViewById(R.id.channels_recycler_view);
        // Child 1 is the second channel, so every single-channel extra should be Sports One's,
        // while the arrays carry all three channels.
        grid.getChildAt(1).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("http://localhost:8080/streams/sports.m3u8", intent.getStringExtra("stream_url"));
        assertEquals("Sports One", intent.getStringExtra("channel_name"));
        assertEquals("http://localhost:8080/logos/sports.png", intent.getStringExtra("channel_logo"));
        assertEquals(1, intent.getIntExtra("selected_channel_index", -1));
        assertArrayEquals(new String[] {"News 24", "Sports One", "Music Hits"}, intent.getStringArrayExtra("channel_names"));
        assertEquals(3, intent.getStringArrayExtra("channel_urls").length);
        assertEquals("http://localhost:8080/logos/music.png", intent.getStringArrayExtra("channel_logos")[2]);
    }
}
