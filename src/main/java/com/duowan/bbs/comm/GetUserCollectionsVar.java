/*
 * Reply variables for a page of collected threads, with the page size in perpage.
 */
package com.duowan.bbs.comm;

import java.util.ArrayList;

public class GetUserCollectionsVar extends Rsp.Variables {
    public ArrayList<CollectionItem> list;
    public int perpage;

    public static class CollectionItem {
        public int tid;
        public String title;
        public String forumname;
        public String author;
    }
}
