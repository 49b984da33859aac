/*
 * Carries the uid and pageIndex of a page of collected threads.
 */
package com.duowan.bbs.comm;

public class GetUserCollectionsReq {
    public final int uid;
    public final int pageIndex;

    public GetUserCollectionsReq(int uid, int pageIndex) {
        this.uid = uid;
        this.pageIndex = pageIndex;
    }
}
