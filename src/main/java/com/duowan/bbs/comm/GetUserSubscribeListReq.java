/*
 * Carries the uid, a type string and the pageIndex of a subscribe list page.
 */
package com.duowan.bbs.comm;

public class GetUserSubscribeListReq {
    public final int uid;
    public final String type;
    public final int pageIndex;

    public GetUserSubscribeListReq(int uid, String type, int pageIndex) {
        this.uid = uid;
        this.type = type;
        this.pageIndex = pageIndex;
    }
}
