/*
 * Plays one HLS stream full screen and lets the user step through a channel list passed in the
 * launching intent. onCreate reads the intent extras, binds views and listeners, builds the
 * channel list, then creates one ExoPlayer. Channel switches reuse that player by replacing its
 * media source. A channel-info panel appears on taps, pauses, errors and switches, and a single
 * delayed runnable on the main-thread handler hides it; each restart cancels that runnable and
 * posts it again. dispatchKeyEvent intercepts remote and keyboard keys and maps them to channel
 * steps, play/pause, back and showing the panel.
 */
package com.norrono.player;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSource;

import java.util.ArrayList;
import java.util.List;

public class PlayerActivity extends AppCompatActivity {
    
    /**
     * Null until initializePlayer builds it, and null again after onBackPressed or onDestroy
     * release it; the null checks in the lifecycle, key and switch methods cover the time before
     * creation and after release.
     */
    private ExoPlayer player;
    private StyledPlayerView playerView;
    private ImageButton backButton;
    private ImageButton nextChannelButton;
    private ImageButton previousChannelButton;
    private ProgressBar progressBar;
    private TextView channelNameText;
    private ImageView channelLogo;
    private LinearLayout channelInfo;
    
    /**
     * The current channel's stream, name and logo, read from the intent first and overwritten by
     * switchToChannel; any of them is null when its extra is absent.
     */
    private String streamUrl;
    private String channelName;
    private String logoUrl;
    
    private Handler uiHandler;
    /**
     * Holds the last posted hide task so startChannelInfoAutoHide and stopChannelInfoAutoHide can
     * remove it from uiHandler.
     */
    private Runnable hideChannelInfoRunnable;
    /**
     * In milliseconds, counted from the latest restart of the auto-hide timer.
     */
    private static final int CHANNEL_INFO_HIDE_DELAY = 5000; // 5 seconds
    
    // Channel navigation - we'll get channel list from intent
    private List<ChannelInfo> channelList;
    /**
     * Index into channelList of the channel now playing; nextChannel and previousChannel wrap it
     * modulo the list size.
     */
    private int currentChannelIndex = 0;
    
    // Channel info class for navigation
    private static class ChannelInfo {
        String name;
        String url;
        /**
         * Holds an empty string when the intent supplied fewer logos than names; switchToChannel
         * then shows the default icon.
         */
        String logo;
        
        ChannelInfo(String name, String url, String logo) {
            this.name = name;
            this.url = url;
            this.logo = logo;
        }
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player);
        
        // Set landscape orientation for TV
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        
        // Hide system UI for fullscreen experience
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        
        uiHandler = new Handler(Looper.getMainLooper());
        
        // The order matters. initViews reads channelName and logoUrl set here, and
        // setupClickListeners uses the views that initViews found. The fallback in
        // initializeChannelList builds its single entry from these intent fields.
        getIntentData();
        initViews();
        setupClickListeners();
        initializeChannelList();
        // Runs last because it may finish the activity when no stream URL was given.
        initializePlayer();
    }
    
    private void getIntentData() {
        Intent intent = getIntent();
        streamUrl = intent.getStringExtra("stream_url");
        channelName = intent.getStringExtra("channel_name");
        logoUrl = intent.getStringExtra("channel_logo");
    }
    
    private void initViews() {
        playerView = findViewById(R.id.player_view);
        progressBar = findViewById(R.id.progress_bar);
        channelNameText = findViewById(R.id.channel_name);
        channelLogo = findViewById(R.id.channel_logo);
        channelInfo = findViewById(R.id.channel_info);
        
        // Set channel information
        if (channelName != null) {
            channelNameText.setText(channelName);
        }
        
        // Glide loads asynchronously: the placeholder shows while loading and the same icon
        // replaces it on failure, while the catch covers an exception thrown when the request is
        // made.
        if (logoUrl != null && !logoUrl.isEmpty()) {
            try {
                Glide.with(this)
                    .load(logoUrl)
                    .placeholder(android.R.drawable.ic_media_play)
                    .error(android.R.drawable.ic_media_play)
                    .circleCrop()
                    .into(channelLogo);
            } catch (Exception e) {
                channelLogo.setImageResource(android.R.drawable.ic_media_play);
            }
        } else {
            channelLogo.setImageResource(android.R.drawable.ic_media_play);
        }
        
        // Configure player view
        playerView.setUseController(true);
        playerView.setControllerAutoShow(true);
        // The click listener below hides the controller on a tap; were the view to hide it
        // itself first, the listener would show it again.
        playerView.setControllerHideOnTouch(false);
        playerView.setControllerShowTimeoutMs(3000); // Hide controller after 3 seconds
        
        // Make player view focusable for TV remote
        playerView.setFocusable(true);
        playerView.setFocusableInTouchMode(true);
        playerView.requestFocus();
        
        // Add click listener to toggle channel info
        playerView.setOnClickListener(v -> {
            // A tap toggles the controller and the panel together; showing them also restarts the
            // 5-second hide timer for the panel.
            if (playerView.isControllerFullyVisible()) {
                playerView.hideController();
                hideChannelInfo();
            } else {
                playerView.showController();
                showChannelInfo();
                startChannelInfoAutoHide();
            }
        });
    }
    
    private void setupClickListeners() {
        // Custom back button from controls
        android.view.View backBtn = playerView.findViewById(R.id.back_button);
        // The lookups search inside the player view, where the control layout supplies these
        // buttons; when a button is absent, findViewById returns null, the instanceof test fails
        // and that listener is skipped.
        if (backBtn instanceof ImageButton) {
            backButton = (ImageButton) backBtn;
            backButton.setOnClickListener(v -> onBackPressed());
        }
        
        // Add channel navigation buttons (if they exist in layout)
        android.view.View nextBtn = playerView.findViewById(R.id.next_channel);
        if (nextBtn instanceof ImageButton) {
            nextChannelButton = (ImageButton) nextBtn;
            nextChannelButton.setOnClickListener(v -> nextChannel());
        }
        
        android.view.View prevBtn = playerView.findViewById(R.id.previous_channel);
        if (prevBtn instanceof ImageButton) {
            previousChannelButton = (ImageButton) prevBtn;
            previousChannelButton.setOnClickListener(v -> previousChannel());
        }
        
        // Channel info panel auto-hide
        channelInfo.setOnClickListener(v -> {
            // Reset auto-hide timer when user interacts
            startChannelInfoAutoHide();
        });
    }
    
    private void showChannelInfo() {
        if (channelInfo != null) {
            // VISIBLE is set before the fade because hideChannelInfo leaves the panel GONE at
            // alpha 0; the fade stops at 0.9, not full opacity.
            channelInfo.setVisibility(android.view.View.VISIBLE);
            channelInfo.animate()
                .alpha(0.9f)
                .setDuration(200)
                .start();
        }
    }
    
    private void hideChannelInfo() {
        if (channelInfo != null) {
            // Visibility becomes GONE only when the 200 ms fade ends normally. A later animate()
            // call, such as showChannelInfo, cancels this fade, and a cancelled
            // ViewPropertyAnimator does not run its end action, so the panel is not hidden after
            // being shown again.
            channelInfo.animate()
                .alpha(0f)
                .setDuration(200)
                .withEndAction(() -> channelInfo.setVisibility(android.view.View.GONE))
                .start();
        }
    }
    
    private void startChannelInfoAutoHide() {
        // Removing the old task first keeps at most one hide pending, so each call restarts the
        // full wait. For example, calls at 0 s and at 3 s hide the panel at 8 s, not at 5 s.
        if (hideChannelInfoRunnable != null) {
            uiHandler.removeCallbacks(hideChannelInfoRunnable);
        }
        
        hideChannelInfoRunnable = this::hideChannelInfo;
        uiHandler.postDelayed(hideChannelInfoRunnable, CHANNEL_INFO_HIDE_DELAY);
    }
    
    /**
     * Only cancels the timer and leaves the panel as it is; callers pair it with showChannelInfo
     * to keep the panel up.
     */
    private void stopChannelInfoAutoHide() {
        if (hideChannelInfoRunnable != null) {
            uiHandler.removeCallbacks(hideChannelInfoRunnable);
        }
    }
    
    private void initializePlayer() {
        // With no URL, no player is created and the activity closes; player stays null, so the
        // null checks elsewhere skip it.
        if (streamUrl == null || streamUrl.isEmpty()) {
            Toast.makeText(this, "Invalid stream URL", Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        
        // Create ExoPlayer instance
        player = new ExoPlayer.Builder(this)
                .setSeekBackIncrementMs(10000)
                .setSeekForwardIncrementMs(10000)
                .build();
        
        // Set player to player view
        playerView.setPlayer(player);
        
        // Show loading indicator
        progressBar.setVisibility(android.view.View.VISIBLE);
        
        // Create data source factory
        DataSource.Factory dataSourceFactory = new DefaultDataSource.Factory(this);
        
        // Create HLS media source
        MediaSource mediaSource = new HlsMediaSource.Factory(dataSourceFactory)
                .createMediaSource(MediaItem.fromUri(Uri.parse(streamUrl)));
        
        // Add listener for player events
        player.addListener(new Player.Listener() {
            @Override
            public void onPlaybackStateChanged(int playbackState) {
                switch (playbackState) {
                    case Player.STATE_BUFFERING:
                        progressBar.setVisibility(android.view.View.VISIBLE);
                        break;
                    // READY with playWhenReady false means loaded but paused, so the timer starts
                    // only when the player is actually playing.
                    case Player.STATE_READY:
                        progressBar.setVisibility(android.view.View.GONE);
                        if (player.isPlaying()) {
                            startChannelInfoAutoHide();
                        }
                        break;
                    // At the end of the stream the panel is shown and its timer cancelled, so the
                    // panel stays up.
                    case Player.STATE_ENDED:
                        progressBar.setVisibility(android.view.View.GONE);
                        showChannelInfo();
                        stopChannelInfoAutoHide();
                        break;
                }
            }
            
            @Override
            public void onIsPlayingChanged(boolean isPlaying) {
                // isPlaying is false while paused, buffering, ended or failed. In each of these
                // cases the panel stays shown with no timer, and resuming playback starts the hide
                // timer again.
                if (isPlaying) {
                    startChannelInfoAutoHide();
                } else {
                    showChannelInfo();
                    stopChannelInfoAutoHide();
                }
            }
            
            @Override
            public void onPlayerError(PlaybackException error) {
                // Nothing here prepares the player again. onStart and onResume only set
                // playWhenReady, so switchToChannel is the only code that loads a stream again
                // after an error.
                progressBar.setVisibility(android.view.View.GONE);
                showChannelInfo();
                stopChannelInfoAutoHide();
                Toast.makeText(PlayerActivity.this, 
                    "Playback error: " + error.getMessage(), 
                    Toast.LENGTH_LONG).show();
            }
        });
        
        // Prepare player and start playback
        player.setMediaSource(mediaSource);
        // prepare starts loading. Because playWhenReady is true, playback begins once enough is
        // buffered, and the listener sees BUFFERING and then READY.
        player.prepare();
        player.setPlayWhenReady(true);
    }
    
    private void nextChannel() {
        if (channelList != null && !channelList.isEmpty()) {
            // Wraps past the end: with 3 channels, index 2 becomes (2+1)%3 = 0.
            currentChannelIndex = (currentChannelIndex + 1) % channelList.size();
            ChannelInfo nextChannel = channelList.get(currentChannelIndex);
            
            // Show channel info briefly
            Toast.makeText(this, "\ud83d\udcfa " + nextChannel.name, Toast.LENGTH_SHORT).show();
            
            // Switch to next channel
            switchToChannel(nextChannel.url, nextChannel.name, nextChannel.logo);
        } else {
            Toast.makeText(this, "No channels available", Toast.LENGTH_SHORT).show();
        }
    }
    
    private void previousChannel() {
        if (channelList != null && !channelList.isEmpty()) {
            // Adding the size before the modulo keeps the result non-negative. With 3 channels,
            // index 0 becomes (0-1+3)%3 = 2, whereas (0-1)%3 is -1 in Java.
            currentChannelIndex = (currentChannelIndex - 1 + channelList.size()) % channelList.size();
            ChannelInfo prevChannel = channelList.get(currentChannelIndex);
            
            // Show channel info briefly
            Toast.makeText(this, "\ud83d\udcfa " + prevChannel.name, Toast.LENGTH_SHORT).show();
            
            // Switch to previous channel
            switchToChannel(prevChannel.url, prevChannel.name, prevChannel.logo);
        } else {
            Toast.makeText(this, "No channels available", Toast.LENGTH_SHORT).show();
        }
    }
    
    /**
     * Updates the fields and the panel first, then loads the new stream into the existing player
     * instead of building a new one.
     */
    private void switchToChannel(String newStreamUrl, String newChannelName, String newLogoUrl) {
        // Update current channel info
        this.streamUrl = newStreamUrl;
        this.channelName = newChannelName;
        this.logoUrl = newLogoUrl;
        
        // Update UI
        channelNameText.setText(newChannelName);
        // Same loading and fallback as in initViews, so an empty or null logo shows the default
        // icon.
        if (newLogoUrl != null && !newLogoUrl.isEmpty()) {
            try {
                Glide.with(this)
                    .load(newLogoUrl)
                    .placeholder(android.R.drawable.ic_media_play)
                    .error(android.R.drawable.ic_media_play)
                    .circleCrop()
                    .into(channelLogo);
            } catch (Exception e) {
                channelLogo.setImageResource(android.R.drawable.ic_media_play);
            }
        } else {
            channelLogo.setImageResource(android.R.drawable.ic_media_play);
        }
        
        // Show channel info
        showChannelInfo();
        // Each switch shows the panel and gives it a fresh 5-second timer.
        startChannelInfoAutoHide();
        
        // Switch stream
        if (player != null) {
            // When the player has been released, for example after back, only the fields and the
            // UI change.
            DataSource.Factory dataSourceFactory = new DefaultDataSource.Factory(this);
            MediaSource mediaSource = new HlsMediaSource.Factory(dataSourceFactory)
                    .createMediaSource(MediaItem.fromUri(Uri.parse(newStreamUrl)));
            
            // setMediaSource replaces the current item and resets the position; prepare must
            // follow before the new stream loads.
            player.setMediaSource(mediaSource);
            player.prepare();
            player.setPlayWhenReady(true);
        }
    }
    
    @Override
    protected void onStart() {
        // onStart and onResume both resume playback. onStop pauses and cancels the hide timer but
        // keeps the player, so coming back continues the same stream.
        super.onStart();
        if (player != null) {
            player.setPlayWhenReady(true);
        }
    }
    
    @Override
    protected void onStop() {
        super.onStop();
        if (player != null) {
            player.setPlayWhenReady(false);
        }
        stopChannelInfoAutoHide();
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // removeCallbacksAndMessages(null) below also drops every other callback and message still
        // pending on this handler.
        stopChannelInfoAutoHide();
        if (player != null) {
            player.release();
            player = null;
        }
        if (uiHandler != null) {
            uiHandler.removeCallbacksAndMessages(null);
        }
    }
    
    @Override
    public void onBackPressed() {
        // Releases the player here and clears the field, so onStop and onDestroy skip it.
        super.onBackPressed();
        if (player != null) {
            player.release();
            player = null;
        }
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        if (player != null) {
            player.setPlayWhenReady(true);
        }
    }
    
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Runs each time the window regains focus, so the hide flags are set again whenever the
        // system has shown the bars. With the sticky flag, a swipe shows the bars only briefly.
        if (hasFocus) {
            // Ensure fullscreen mode
            getWindow().getDecorView().setSystemUiVisibility(
                android.view.View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | android.view.View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | android.view.View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | android.view.View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | android.view.View.SYSTEM_UI_FLAG_FULLSCREEN
                | android.view.View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }
    
    // The focused player view takes media next/previous (as seeks) and play/pause itself, and
    // its focused button the D-pad centre, so the keys handled below come here first.
    @Override
    public boolean dispatchKeyEvent(android.view.KeyEvent event) {
        // Only ACTION_DOWN events reach onKeyDown here; key-up events and keys it does not claim
        // go through normal dispatch. Holding a key sends repeated ACTION_DOWN events, so holding
        // right keeps stepping through channels.
        if (event.getAction() == android.view.KeyEvent.ACTION_DOWN && onKeyDown(event.getKeyCode(), event)) {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }
    
    // Handle TV remote control keys
    @Override
    public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
        // Each listed key returns true even when its action does nothing, for example play/pause
        // before a player exists, so the focused view never receives these keys.
        switch (keyCode) {
            case android.view.KeyEvent.KEYCODE_DPAD_LEFT:
            case android.view.KeyEvent.KEYCODE_MEDIA_PREVIOUS:
            case android.view.KeyEvent.KEYCODE_CHANNEL_DOWN:
                previousChannel();
                return true;
                
            case android.view.KeyEvent.KEYCODE_DPAD_RIGHT:
            case android.view.KeyEvent.KEYCODE_MEDIA_NEXT:
            case android.view.KeyEvent.KEYCODE_CHANNEL_UP:
                nextChannel();
                return true;
                
            case android.view.KeyEvent.KEYCODE_BACK:
            case android.view.KeyEvent.KEYCODE_ESCAPE:
                onBackPressed();
                return true;
                
            case android.view.KeyEvent.KEYCODE_SPACE:
            case android.view.KeyEvent.KEYCODE_ENTER:
            case android.view.KeyEvent.KEYCODE_DPAD_CENTER:
            case android.view.KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                // Handle play/pause
                if (player != null) {
                    // Toggles on isPlaying, which is false while buffering, so pressing during
                    // buffering calls play rather than pause.
                    if (player.isPlaying()) {
                        player.pause();
                    } else {
                        player.play();
                    }
                    // After either action, the panel is shown for a fresh 5 seconds.
                    showChannelInfo();
                    startChannelInfoAutoHide();
                }
                return true;
                
            case android.view.KeyEvent.KEYCODE_MENU:
                // Show channel info
                showChannelInfo();
                startChannelInfoAutoHide();
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    
    private void initializeChannelList() {
        // Initialize channel list from intent or create a simple list
        channelList = new ArrayList<>();
        
        // Get channels from intent if available
        String[] channelNames = getIntent().getStringArrayExtra("channel_names");
        String[] channelUrls = getIntent().getStringArrayExtra("channel_urls");
        String[] channelLogos = getIntent().getStringArrayExtra("channel_logos");
        // Defaults to 0 when the extra is absent.
        int selectedIndex = getIntent().getIntExtra("selected_channel_index", 0);
        
        // The intent lists are used only when names and URLs are both present and have equal
        // length; otherwise the list holds only the current channel.
        if (channelNames != null && channelUrls != null && channelNames.length == channelUrls.length) {
            // Create channel list from intent data
            for (int i = 0; i < channelNames.length; i++) {
                // Logos are optional per index: a missing array, or one shorter than the names,
                // gives an empty string.
                String logo = (channelLogos != null && i < channelLogos.length) ? channelLogos[i] : "";
                channelList.add(new ChannelInfo(channelNames[i], channelUrls[i], logo));
            }
            currentChannelIndex = selectedIndex;
        } else {
            // Fallback: create a simple list with just the current channel
            channelList.add(new ChannelInfo(channelName, streamUrl, logoUrl));
            // The single entry mirrors the intent fields, so next and previous both land on index
            // 0 and reload the same stream.
            currentChannelIndex = 0;
        }
    }
}
