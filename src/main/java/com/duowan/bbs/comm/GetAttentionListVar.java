/*
 * Reply variables listing followed forums, with a level table of the same shape as
 * ForumDisplayVar.Prestige.plevel_setting.
 */
package com.duowan.bbs.comm;

import java.util.ArrayList;
import java.util.HashMap;

public class GetAttentionListVar extends Rsp.Variables {
    public ArrayList<AttentionForum> forumlist;
    public HashMap<Integer, Integer> plevel_setting;

    public static class AttentionForum {
        public int fid;
        public String forum_name;
        public String icon;
        public int pvalue;
        public int plevel;
        /**
         * An int here, while Prestige.sign_status is a boolean, so the two cannot be compared
         * directly.
         */
        public int sign_status;
    }
}
