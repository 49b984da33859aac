/*
 * Reply variables holding a forum's news list, each item a title and a link.
 */
package com.duowan.bbs.comm;

import java.util.ArrayList;

public class ForumDisplayNewsVar extends Rsp.Variables {
    public ArrayList<NewsItem> list;

    public static class NewsItem {
        public String title;
        public String link;
    }
}
