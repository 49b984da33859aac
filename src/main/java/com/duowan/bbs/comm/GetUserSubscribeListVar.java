/*
 * Reply variables listing subscribed users by uid, username and nickname.
 */
package com.duowan.bbs.comm;

import java.util.ArrayList;

public class GetUserSubscribeListVar extends Rsp.Variables {
    public ArrayList<SubscribeUser> list;

    public static class SubscribeUser {
        public int uid;
        public String username;
        /**
         * Shown as the user's signature.
         */
        public String nickname;
    }
}
