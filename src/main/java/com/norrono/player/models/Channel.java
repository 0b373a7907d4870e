/*
 * Immutable value holding one channel's display name, stream URL, logo URL and category, set once
 * in the constructor and read through getters.
 */
package com.norrono.player.models;

public class Channel {
    
    private final String name;
    private final String streamUrl;
    private final String logoUrl;
    private final String category;
    
    /**
     * No validation is done here; ApiService passes empty strings for a missing logo or category.
     */
    public Channel(String name, String streamUrl, String logoUrl, String category) {
        this.name = name;
        this.streamUrl = streamUrl;
        this.logoUrl = logoUrl;
        this.category = category;
    }
    
    public String getName() {
        return name;
    }
    
    public String getStreamUrl() {
        return streamUrl;
    }
    
    public String getLogoUrl() {
        return logoUrl;
    }
    
    public String getCategory() {
        return category;
    }
}
