/*
 * Reply variables for a thread page. They hold the thread header, a page of posts and the page
 * count. Each post carries its attachments and comments. ForumAttachment and ForumComment are
 * reused by GetPostVar and GetCommentVar.
 */
package com.duowan.bbs.comm;

import java.util.ArrayList;

public class ViewThreadVar extends Rsp.Variables {
    public int fid;
    public int totalpage;
    public int jump_quote_reply_current_page;
    public ForumThread thread;
    public ArrayList<ForumPost> postlist;

    public static class ForumThread {
        public int tid;
        public int authorid;
        public String author;
        public String subject;
        public int views;
        public int replies;
        public int threadicon;
        public int is_recommend;
        public int recommend_add;
        public int forum_fid;
        public int favour_status;
    }

    public static class ForumPost {
        public int pid;
        public int tid;
        /**
         * Non-zero for the thread's main post.
         */
        public int first;
        public int authorid;
        public String author;
        public int groupid;
        public int vcat_id;
        /**
         * Seconds.
         */
        public long dbdateline;
        /**
         * Floor label.
         */
        public String number;
        /**
         * BBCode.
         */
        public String message;
        /**
         * Attachment ids shown after the message.
         */
        public ArrayList<Integer> imagelist;
        public ArrayList<ForumAttachment> attachments;
        public int is_recommend;
        public int support;
        public ForumComments comments;
    }

    public static class ForumAttachment {
        public String aid;
        /**
         * url + attachment is the image's address, relative to the API host unless absolute.
         */
        public String url;
        public String attachment;
        public int width;
        public int height;
    }

    public static class ForumComments {
        /**
         * A separate field from list, so it need not equal list.size().
         */
        public int count;
        public ArrayList<ForumComment> list;
    }

    public static class ForumComment {
        public int id;
        public int authorid;
        public String author;
        public int replied_uid;
        public String replied_username;
        public String comment;
    }
}
