/*
 * Response payload holding a list of notices; each SystemMessage carries its sender, note text,
 * reason, ids and timestamps as Gson maps them from the JSON.
 */
package com.duowan.bbs.comm;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class GetMessageListVar extends Rsp.Variables {
    public ArrayList<SystemMessage> noticelist;

    public static class SystemMessage {
        public static final String TYPE_SYSTEM = "system";

        public int uid;
        public String type;
        public int from_num;
        public int authorid;
        public String author;
        public String note;
        /**
         * Gson fills isRead from the JSON key "new", because new is a Java keyword and cannot be a
         * field name.
         */
        @SerializedName("new")
        public int isRead;
        public int id;
        public String reason;
        public int from_id;
        public long dateline;
        public String friendly_time;
    }
}
