/*
 * Reply variables holding the flat forum index, in which section rows and forum rows share one
 * list and are told apart by type.
 */
package com.duowan.bbs.comm;

import java.util.ArrayList;

public class ForumIndexVar extends Rsp.Variables {
    public ArrayList<Forum> forums;

    public static class Forum {
        /**
         * "group" marks a section row.
         */
        public String type;
        public int fid;
        public int fup;
        public String name;
        public String icon;
    }
}
