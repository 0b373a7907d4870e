/*
 * Robolectric tests of PlayerActivity, each started with the intent that a real tap on the grid
 * produces. tap launches MainActivity against the stub server, clicks a row and takes the intent
 * it started. start builds the activity through its lifecycle and waits until the player reports
 * it is playing. press sends key down and key up, then drains the main looper. The tests check
 * which stream plays, error toasts, channel switching by buttons and keys with wrap-around, remote
 * keys for play, pause, panel and exit, the panel that hides itself, and pause, resume and release
 * across lifecycle changes.
 */
package com.norrono.player;

import static com.norrono.player.StubServer.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.StyledPlayerView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PlayerActivityTest {
    
    @Rule
    public final StubServer server = new StubServer();
    
    /**
     * Kept so tests can drive later lifecycle steps, such as pause, stop and destroy, on the
     * activity that start created.
     */
    private ActivityController<PlayerActivity> controller;
    private PlayerActivity activity;
    
    /** The intent that a tap on channel {@code index} of the grid starts. */
    private static Intent tap(int index) throws InterruptedException {
        MainActivity main = MainActivityTest.launch();
        ((RecyclerView) main.findViewById(R.id.channels_recycler_view)).getChildAt(index).performClick();
        return shadowOf(main).getNextStartedActivity();
    }
    
    private Player start(Intent intent) throws InterruptedException {
        controller = Robolectric.buildActivity(PlayerActivity.class, intent).setup();
        activity = controller.get();
        Player player = playerView().getPlayer();
        idleUntil(player::isPlaying);
        return player;
    }
    
    private StyledPlayerView playerView() {
        return activity.findViewById(R.id.player_view);
    }
    
    private int panel() {
        return activity.findViewById(R.id.channel_info).getVisibility();
    }
    
    private void press(int keyCode) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        // Idling after the key pair lets posted work, such as a panel update, run before the
        // assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }
    
    private static String uri(Player player) {
        // Channel switching is checked through the current media item's URI, not through the
        // intent.
        return player.getCurrentMediaItem().localConfiguration.uri.toString();
    }
    
    @Test
    public void playsTheTappedChannel() throws Exception {
        Intent intent = tap(1);
        // Only create runs at first, so the progress bar can be checked before playback begins;
        // the remaining lifecycle steps follow by hand.
        controller = Robolectric.buildActivity(PlayerActivity.class, intent).create();
        activity = controller.get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.progress_bar).getVisibility());
        controller.start().postCreate(null).resume().visible();
        Player player = playerView().getPlayer();
        idleUntil(player::isPlaying);
        assertEquals("http://localhost:8080/streams/sports.m3u8", uri(player));
        assertEquals(View.GONE, activity.findViewById(R.id.progress_bar).getVisibility());
        assertEquals(View.VISIBLE, panel());
        assertEquals("Sports One", ((TextView) activity.findViewById(R.id.channel_name)).getText().toString());
    }
    
    @Test
    public void invalidOrFailingStreamIsReported() throws Exception {
        // An empty stream_url is expected to make the activity show a toast and finish during
        // setup.
        Intent intent = tap(0).putExtra("stream_url", "");
        activity = Robolectric.buildActivity(PlayerActivity.class, intent).setup().get();
        assertEquals("Invalid stream URL", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
        
        // The same intent is reused with only the URL changed. The file doesn't exist on the stub
        // server, so the player is expected to report an error while the panel stays visible and
        // the spinner hides.
        intent.putExtra("stream_url", "http://localhost:8080/streams/missing.m3u8");
        activity = Robolectric.buildActivity(PlayerActivity.class, intent).setup().get();
        idleUntil(() -> ShadowToast.getTextOfLatestToast().startsWith("Playback error: "));
        assertEquals(View.VISIBLE, panel());
        assertEquals(View.GONE, activity.findViewById(R.id.progress_bar).getVisibility());
    }
    
    @Test
    public void buttonsAndKeysSwitchChannelsWrappingAtBothEnds() throws Exception {
        Player player = start(tap(0));
        Runnable previousButton = () -> playerView().findViewById(R.id.previous_channel).performClick();
        Runnable nextButton = () -> playerView().findViewById(R.id.next_channel).performClick();
        // The array holds pairs of an action and the expected channel index. Starting at 0,
        // previous wraps to 2 and next wraps from 2 back to 0. DPAD_RIGHT, MEDIA_NEXT and
        // CHANNEL_UP each move forward one channel, and DPAD_LEFT, MEDIA_PREVIOUS and CHANNEL_DOWN
        // each move back one; for example, DPAD_LEFT from 0 gives 2.
        Object[] steps = {previousButton, 2, nextButton, 0, KeyEvent.KEYCODE_DPAD_RIGHT, 1,
            KeyEvent.KEYCODE_MEDIA_NEXT, 2, KeyEvent.KEYCODE_CHANNEL_UP, 0, KeyEvent.KEYCODE_DPAD_LEFT, 2,
            KeyEvent.KEYCODE_MEDIA_PREVIOUS, 1, KeyEvent.KEYCODE_CHANNEL_DOWN, 0};
        String[] names = {"News 24", "Sports One", "Music Hits"};
        String[] streams = {"news", "sports", "music"};
        for (int i = 0; i < steps.length; i += 2) {
            if (steps[i] instanceof Runnable) {
                ((Runnable) steps[i]).run();
            } else {
                press((Integer) steps[i]);
            }
            int expected = (Integer) steps[i + 1];
            assertEquals("step " + i / 2, names[expected],
                    ((TextView) activity.findViewById(R.id.channel_name)).getText().toString());
            assertEquals("http://localhost:8080/streams/" + streams[expected] + ".m3u8", uri(player));
        }
        // After the last switch, the new stream must still reach the playing state.
        idleUntil(player::isPlaying);
    }
    
    @Test
    public void remoteKeysTogglePlaybackShowThePanelAndLeave() throws Exception {
        Player player = start(tap(0));
        // Playback starts playing and each key toggles it: SPACE pauses, ENTER resumes,
        // DPAD_CENTER pauses and MEDIA_PLAY_PAUSE resumes, which the assertion checks as i % 2 ==
        // 1.
        int[] toggles = {KeyEvent.KEYCODE_SPACE, KeyEvent.KEYCODE_ENTER, KeyEvent.KEYCODE_DPAD_CENTER,
            KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE};
        for (int i = 0; i < toggles.length; i++) {
            press(toggles[i]);
            assertEquals("key " + toggles[i], i % 2 == 1, player.getPlayWhenReady());
        }
        // After six seconds with no input, the test expects the panel to have hidden itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(View.GONE, panel());
        press(KeyEvent.KEYCODE_MENU);
        assertEquals(View.VISIBLE, panel());
        
        press(KeyEvent.KEYCODE_BACK);
        assertTrue(activity.isFinishing());
        controller.pause().stop().destroy();
        // Counts ExoPlayerImpl log lines starting with "Release " to show that destroying the
        // activity releases the player exactly once.
        assertEquals("released once", 1, ShadowLog.getLogsForTag("ExoPlayerImpl").stream()
            .filter(item -> item.msg.startsWith("Release ")).count());
        // A fresh activity checks that ESCAPE also leaves the player.
        start(tap(0));
        press(KeyEvent.KEYCODE_ESCAPE);
        assertTrue(activity.isFinishing());
    }
    
    @Test
    public void tapTogglesControllerAndPanelWhichHidesItselfWhilePlaying() throws Exception {
        start(tap(0));
        // The controller shows itself once playback starts, and the panel is expected to show
        // along with it.
        idleUntil(playerView()::isControllerFullyVisible);
        assertEquals(View.VISIBLE, panel());
        
        playerView().performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(playerView().isControllerFullyVisible());
        assertEquals(View.GONE, panel());
        
        playerView().performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(playerView().isControllerFullyVisible());
        assertEquals(View.VISIBLE, panel());
        
        // The panel is still visible 4 s after the second tap and gone by 5.5 s, so the hide delay
        // falls between those two times.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(View.VISIBLE, panel());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals(View.GONE, panel());
    }
    
    @Test
    public void lifecyclePausesResumesAndReleases() throws Exception {
        Player player = start(tap(0));
        controller.pause().stop();
        assertFalse(player.getPlayWhenReady());
        controller.start();
        assertTrue(player.getPlayWhenReady());
        controller.pause();
        // The player is paused directly while the activity is paused; resume is still expected to
        // set playWhenReady again.
        player.pause();
        controller.resume();
        assertTrue(player.getPlayWhenReady());
        controller.pause().stop().destroy();
        // After destroy, the released player is in STATE_IDLE.
        assertEquals(Player.STATE_IDLE, player.getPlaybackState());
    }
}
