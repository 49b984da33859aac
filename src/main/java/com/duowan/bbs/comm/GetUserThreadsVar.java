/*
 * Reply variables for a page of a user's threads, with the page size in perpage.
 */
package com.duowan.bbs.comm;

import java.util.ArrayList;

public class GetUserThreadsVar extends Rsp.Variables {
    public ArrayList<ThreadItem> data;
    public int perpage;

    /**
     * Mostly the same fields as ForumDisplayVar.ForumThread, but dateline is a preformatted String
     * rather than seconds, and forumname is added.
     */
    public static class ThreadItem {
        public int tid;
        public int authorid;
        public String author;
        public String dateline;
        public int groupid;
        public int vcat_id;
        public int recommend_add;
        public int replies;
        public String summary;
        public String forumname;
        public int attachment;
        public ArrayList<String> imagelist;
        public int imagecount;
        public int threadicon;
        public String subject;
    }
}
