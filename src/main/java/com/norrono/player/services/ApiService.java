/*
 * Downloads the channel list over HTTP on a background thread and turns the JSON array into
 * Channel objects. getChannels queues a job on a single-thread executor, so overlapping calls run
 * one after another in call order. Each job opens the connection, rejects any status other than
 * 200, reads the body as UTF-8 text and parses it. Callbacks run on the worker thread, so a UI
 * caller must move the result to the main thread itself.
 */
package com.norrono.player.services;

import android.content.Context;

import com.norrono.player.R;
import com.norrono.player.models.Channel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Fetches the channel list, a JSON array, from the URL in the channels_url string resource. */
public class ApiService {
    
    public interface ChannelListCallback {
        void onSuccess(List<Channel> channels);
        
        void onError(String error);
    }
    
    /**
     * Applies to both connecting and reading; a timeout surfaces as an IOException and so reaches
     * onError.
     */
    private static final int TIMEOUT_MS = 10000;
    
    private final String channelsUrl;
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    
    public ApiService(Context context) {
        channelsUrl = context.getString(R.string.channels_url);
    }
    
    /** Calls back on a background thread: onSuccess with the list, or onError with a message. */
    public void getChannels(ChannelListCallback callback) {
        executor.execute(() -> {
            HttpURLConnection connection = null;
            try {
                connection = (HttpURLConnection) new URL(channelsUrl).openConnection();
                connection.setConnectTimeout(TIMEOUT_MS);
                connection.setReadTimeout(TIMEOUT_MS);
                int code = connection.getResponseCode();
                // Any code other than 200, including other 2xx codes, is reported as text such as
                // "HTTP 404", without reading the body.
                if (code != HttpURLConnection.HTTP_OK) {
                    callback.onError("HTTP " + code);
                    return;
                }
                callback.onSuccess(parseChannels(readAll(connection.getInputStream())));
            } catch (IOException | JSONException e) {
                callback.onError(e.getMessage());
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
        });
    }
    
    /**
     * name and stream_url are required, since getString throws when they are missing. logo_url and
     * category fall back to empty strings through optString. An empty array yields an empty list,
     * not an error.
     */
    private static List<Channel> parseChannels(String json) throws JSONException {
        JSONArray array = new JSONArray(json);
        List<Channel> channels = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.getJSONObject(i);
            channels.add(new Channel(
                    item.getString("name"),
                    item.getString("stream_url"),
                    item.optString("logo_url"),
                    item.optString("category")));
        }
        return channels;
    }
    
    private static String readAll(InputStream in) throws IOException {
        // try-with-resources closes the response stream even if reading fails.
        try (InputStream stream = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = stream.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            // The bytes are collected first and decoded once, so a multi-byte UTF-8 character
            // split across two 8 KB reads stays intact.
            return out.toString(StandardCharsets.UTF_8.name());
        }
    }
}
