/*
 * Response payload for a user search, listing each match with its uid, subscribe flag and two text
 * fields.
 */
package com.duowan.bbs.comm;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class SearchUserListVar extends Rsp.Variables {

    public ArrayList<SearchUserItem> searchresult;

    public static class SearchUserItem {
        public static final int SUBSCRIBED = 1;
        public static final int UN_UBSCRIBED = 0;
        public int uid;
        public int is_subscribe;
        /**
         * The JSON key "username" fills nickname and the JSON key "nickname" fills signature, so
         * the field names do not match their keys.
         */
        @SerializedName("username")
        public String nickname;

        @SerializedName("nickname")
        public String signature;
    }
}
