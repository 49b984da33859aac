/*
 * Reply variables for a forum page: the forum itself, its sub-forums grouped by category, its
 * thread types, the user's prestige there, one page of threads and a hot-thread list. It extends
 * Rsp.Variables, so the shared session fields such as formhash arrive with every page.
 */
package com.duowan.bbs.comm;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

public class ForumDisplayVar extends Rsp.Variables {
    public Forum forum;
    /**
     * Each group has a category label and a list of the same Forum records used for the page's own
     * forum.
     */
    public ArrayList<SubListItem> sublist;
    public ThreadTypes threadtypes;
    public Prestige prestige;
    public ArrayList<ForumThread> forum_threadlist;
    public ForumTopHotThread forumtophotthread;

    /**
     * One record type serves both the page's forum and every sub-forum listed in sublist.
     */
    public static class Forum {
        public int fid;
        public int fup;
        public String name;
        public String gamename;
        public boolean subforumonly;
        public int mainboard;
        public int news;
        public int videos;
        public String appbanner;
        public String forumicon;
        public int attentioncount;
        public String posts;
    }

    public static class SubListItem {
        public String category;
        public ArrayList<Forum> data;
    }

    public static class ThreadTypes {
        /**
         * Type id to name, in the server's order.
         */
        public LinkedHashMap<String, String> types;
        public boolean required;
    }

    /**
     * Also used by AttentionVar, so any change to its fields reaches that reply as well.
     */
    public static class Prestige {
        public boolean sign_status;
        public boolean attention_status;
        public boolean open_pname;
        public boolean open_sign;
        public int pvalue;
        public String pname;
        public int plevel;
        /**
         * Level to the pvalue that ends it.
         */
        public HashMap<Integer, Integer> plevel_setting;
    }

    /**
     * One row of forum_threadlist.
     */
    public static class ForumThread {
        public int tid;
        /**
         * Bits: 1 pinned, 2 hot, 4 award, 8 digest.
         */
        public int threadicon;
        /**
         * Bits: 2 images, 8 video.
         */
        public int attachment;
        public ArrayList<String> imagelist;
        public int imagecount;
        public String subject;
        public int authorid;
        public String author;
        public int groupid;
        public int vcat_id;
        public int recommend_add;
        public int replies;
        /**
         * Seconds.
         */
        public long dbdateline;
        public String summary;
    }

    /**
     * The hot list sits one level down, under data, matching how the reply nests it.
     */
    public static class ForumTopHotThread {
        public ArrayList<ForumTopHotThreadItem> data;
    }

    public static class ForumTopHotThreadItem {
        public int tid;
        public String subject;
    }
}
