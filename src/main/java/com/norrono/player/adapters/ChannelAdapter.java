/*
 * Shows channels as grid items, each with a logo, a name and a category, and opens the player
 * activity when one is tapped. setChannels copies the given list into the adapter's own list, and
 * both onBindViewHolder and openPlayer read that list by position. A tap looks up the holder's
 * adapter position when the click happens. It then packs every channel's name, stream URL and logo
 * URL into parallel arrays, so the player receives the full list along with the chosen index.
 */
package com.norrono.player.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.norrono.player.PlayerActivity;
import com.norrono.player.R;
import com.norrono.player.models.Channel;

import java.util.ArrayList;
import java.util.List;

public class ChannelAdapter extends RecyclerView.Adapter<ChannelAdapter.ChannelViewHolder> {
    
    private final Context context;
    /**
     * The adapter owns this list: setChannels copies the elements into it, so later changes to the
     * caller's list don't reach the grid until setChannels is called again.
     */
    private final List<Channel> channels = new ArrayList<>();
    
    public ChannelAdapter(Context context) {
        this.context = context;
    }
    
    /** Replaces the whole grid; an empty list clears it. */
    public void setChannels(List<Channel> newChannels) {
        channels.clear();
        channels.addAll(newChannels);
        // Notifies a whole-list change, since any number of rows may be added, removed or replaced
        // at once.
        notifyDataSetChanged();
    }
    
    @NonNull
    @Override
    public ChannelViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the item view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_channel, parent, false);
        return new ChannelViewHolder(view);
    }
    
    @Override
    public void onBindViewHolder(@NonNull ChannelViewHolder holder, int position) {
        Channel channel = channels.get(position);
        holder.name.setText(channel.getName());
        holder.category.setText(channel.getCategory());
        // Glide loads the logo asynchronously, and the same built-in play icon appears while
        // loading and if the load fails.
        Glide.with(context)
            .load(channel.getLogoUrl())
            .placeholder(android.R.drawable.ic_media_play)
            .error(android.R.drawable.ic_media_play)
            .into(holder.logo);
        // The position is read at click time, not captured at bind time, so a row that moved after
        // binding still opens the right channel. NO_POSITION arrives while the item is being
        // removed or before a layout pass.
        holder.itemView.setOnClickListener(v -> openPlayer(holder.getBindingAdapterPosition()));
    }
    
    @Override
    public int getItemCount() {
        return channels.size();
    }
    
    /** Starts the player on the tapped channel, handing it the whole list for channel switching. */
    private void openPlayer(int index) {
        if (index == RecyclerView.NO_POSITION) {
            return;
        }
        // The three arrays share indexes, one per channel. For example, tapping index 1 of three
        // channels sends stream_url = urls[1] together with arrays of length 3.
        String[] names = new String[channels.size()];
        String[] urls = new String[channels.size()];
        String[] logos = new String[channels.size()];
        for (int i = 0; i < channels.size(); i++) {
            names[i] = channels.get(i).getName();
            urls[i] = channels.get(i).getStreamUrl();
            logos[i] = channels.get(i).getLogoUrl();
        }
        Intent intent = new Intent(context, PlayerActivity.class);
        intent.putExtra("stream_url", urls[index]);
        intent.putExtra("channel_name", names[index]);
        intent.putExtra("channel_logo", logos[index]);
        intent.putExtra("channel_names", names);
        intent.putExtra("channel_urls", urls);
        intent.putExtra("channel_logos", logos);
        intent.putExtra("selected_channel_index", index);
        context.startActivity(intent);
    }
    
    /**
     * Finds the three child views once per inflated item, so binding never searches the view tree
     * again.
     */
    static class ChannelViewHolder extends RecyclerView.ViewHolder {
        final ImageView logo;
        final TextView name;
        final TextView category;
        
        ChannelViewHolder(View itemView) {
            super(itemView);
            logo = itemView.findViewById(R.id.channel_logo);
            name = itemView.findViewById(R.id.channel_name);
            category = itemView.findViewById(R.id.channel_category);
        }
    }
}
