/*
 * Carries a search keyword, the pageIndex and a searchsubmit string.
 */
package com.duowan.bbs.comm;

public class SearchReq {
    public final String keyword;
    public final int pageIndex;
    public final String searchsubmit;

    public SearchReq(String keyword, int pageIndex, String searchsubmit) {
        this.keyword = keyword;
        this.pageIndex = pageIndex;
        this.searchsubmit = searchsubmit;
    }
}
