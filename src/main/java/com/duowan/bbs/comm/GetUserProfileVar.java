/*
 * Reply variables for a user's profile. It holds counters, the followed forums and a short thread
 * list in one nested record. Each list sits beside its own count field, so a count and the size of
 * its list are read independently.
 */
package com.duowan.bbs.comm;

import java.util.ArrayList;

public class GetUserProfileVar extends Rsp.Variables {
    public UserProfile space;

    public static class UserProfile {
        public int uid;
        public String username;
        /**
         * The signature.
         */
        public String nickname;
        public int is_subscribe;
        public int groupid;
        public int vcat_id;
        public int age;
        public int gender;
        public int extcredits1;
        public int extcredits2;
        public int extcredits4;
        public int extcredits8;
        public int follower;
        public int following;
        public int favour_thread_num;
        public int attention_forums_num;
        /**
         * attention_forums_num is a separate field, so it can differ from this list's size.
         */
        public ArrayList<String> attention_forums;
        public int threads;
        /**
         * Only subject and summary per thread; threads above is its own count.
         */
        public ArrayList<UserThreadItem> threads_list;
    }

    public static class UserThreadItem {
        public String subject;
        public String summary;
    }
}
