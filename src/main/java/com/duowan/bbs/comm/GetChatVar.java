/*
 * Reply variables for one chat dialog. It holds the list of messages, newest first, and a separate
 * message count. ChatItem is also what ChatUserReq wraps.
 */
package com.duowan.bbs.comm;

import java.util.ArrayList;

public class GetChatVar extends Rsp.Variables {
    public ChatDialog rs;

    public static class ChatDialog {
        /**
         * Newest first.
         */
        public ArrayList<ChatItem> dailogMsgList;
        /**
         * A separate field from the list, so it need not equal dailogMsgList.size().
         */
        public int dailogMsgNum;
    }

    public static class ChatItem {
        public int msgid;
        public String content;
        /**
         * Seconds.
         */
        public long send_time;
        public int msg_status;
        public int spk_bbsuid;
        public String spk_avatar;
        public int talker_bbsuid;
        public String talker_bbsusername;
    }
}
