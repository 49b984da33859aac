/*
 * Mutable tab entry made of a title, a url and a channelId; ChannelScrollListView displays the
 * title and tags each tab view with its entry.
 */
package com.dalritra.view;

public class Channel {

    public String title;
    public String url;
    public int channelId;

    public Channel(String title, String url, int channelId) {
        this.title = title;
        this.url = url;
        this.channelId = channelId;
    }
}
