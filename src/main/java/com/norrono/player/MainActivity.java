/*
 * Fetches channels through ApiService and shows them in a two-column grid, with a center progress
 * bar for the first load and pull-to-refresh for reloads. onCreate first binds the views and
 * creates the service and adapter, then configures the list and the refresh control, and finally
 * starts the first load. Both getChannels callbacks switch to the UI thread and hide both loading
 * indicators. A success hands the list to the adapter, and an error shows a toast.
 */
package com.norrono.player;

import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.norrono.player.adapters.ChannelAdapter;
import com.norrono.player.models.Channel;
import com.norrono.player.services.ApiService;

import java.util.List;

public class MainActivity extends AppCompatActivity {
    
    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    private SwipeRefreshLayout swipeRefreshLayout;
    private ApiService apiService;
    private ChannelAdapter channelAdapter;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        
        // Order matters: setupRecyclerView and setupSwipeRefresh use fields that initViews
        // assigns, so calling them first would throw a NullPointerException.
        initViews();
        setupRecyclerView();
        setupSwipeRefresh();
        loadChannels();
    }
    
    private void initViews() {
        recyclerView = findViewById(R.id.channels_recycler_view);
        progressBar = findViewById(R.id.progress_bar);
        swipeRefreshLayout = findViewById(R.id.swipe_refresh);
        
        apiService = new ApiService(this);
        channelAdapter = new ChannelAdapter(this);
    }
    
    private void setupRecyclerView() {
        GridLayoutManager layoutManager = new GridLayoutManager(this, 2); // 2 columns
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(channelAdapter);
    }
    
    private void setupSwipeRefresh() {
        swipeRefreshLayout.setColorSchemeResources(R.color.purple_500, R.color.purple_700, R.color.teal_200);
        // A pull gesture reuses loadChannels, and the swipe layout shows its own spinner in that
        // case.
        swipeRefreshLayout.setOnRefreshListener(this::loadChannels);
    }
    
    private void loadChannels() {
        // The center progress bar appears only when no pull-to-refresh is running, so two spinners
        // never show at once.
        if (!swipeRefreshLayout.isRefreshing()) {
            progressBar.setVisibility(View.VISIBLE);
        }
        
        apiService.getChannels(new ApiService.ChannelListCallback() {
            @Override
            public void onSuccess(List<Channel> channels) {
                // The callback may arrive off the main thread, and views must be updated on it.
                runOnUiThread(() -> {
                    progressBar.setVisibility(View.GONE);
                    swipeRefreshLayout.setRefreshing(false);
                    channelAdapter.setChannels(channels);
                    
                    // An empty but successful result is not treated as an error: it still goes to
                    // the adapter and gets only a short notice.
                    if (channels.isEmpty()) {
                        Toast.makeText(MainActivity.this, "No channels available", Toast.LENGTH_SHORT).show();
                    }
                });
            }
            
            @Override
            public void onError(String error) {
                runOnUiThread(() -> {
                    // Both indicators are reset on failure too, so a failed pull-to-refresh does
                    // not leave its spinner running.
                    progressBar.setVisibility(View.GONE);
                    swipeRefreshLayout.setRefreshing(false);
                    Toast.makeText(MainActivity.this, "Error loading channels: " + error, Toast.LENGTH_LONG).show();
                });
            }
        });
    }
}
