/*
 * Reply variables holding one page of chat conversations.
 */
package com.duowan.bbs.comm;

import java.util.ArrayList;

public class GetChatListVar extends Rsp.Variables {
    public ArrayList<ChatListItem> rs;

    public static class ChatListItem {
        public int msgid;
        public int talker_yyuid;
        public int talker_bbsuid;
        public String talker_bbsusername;
        public String content;
        /**
         * Seconds.
         */
        public long send_time;
        public String s_time;
        public String s_date;
        public int msg_status;
    }
}
