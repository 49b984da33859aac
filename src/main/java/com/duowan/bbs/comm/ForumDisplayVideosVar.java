/*
 * Reply variables holding a forum's videos. Every field of an item, including duration and the
 * play count, is a String, so numbers must be parsed before any arithmetic.
 */
package com.duowan.bbs.comm;

import java.util.ArrayList;

public class ForumDisplayVideosVar extends Rsp.Variables {
    public ArrayList<VideosItem> list;

    public static class VideosItem {
        public String video_cover;
        public String duration;
        public String video_title;
        public String video_play_sum;
        public String uptime;
        public String url;
    }
}
