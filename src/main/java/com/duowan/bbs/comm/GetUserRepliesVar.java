/*
 * Reply variables for a page of a user's replies, grouped by thread.
 */
package com.duowan.bbs.comm;

import java.util.ArrayList;

public class GetUserRepliesVar extends Rsp.Variables {
    public ArrayList<UserReplyItem> data;
    public int perpage;

    public static class UserReplyItem {
        public int tid;
        public int authorid;
        public String author;
        public String subject;
        public String forumname;
        /**
         * Each entry pairs a message with a time string; the thread fields above are shared by
         * every entry.
         */
        public ArrayList<ReplyItem> messagelist;
    }

    public static class ReplyItem {
        public String message;
        public String time;
    }
}
