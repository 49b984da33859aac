/*
 * Carries one page query for a forum's thread list: the fid, a typeid, three boolean switches
 * (digest, recommend, orderBySubject) and the pageIndex, all fixed at construction.
 */
package com.duowan.bbs.comm;

public class ForumDisplayReq {
    public final int fid;
    public final int typeid;
    public final boolean digest;
    public final boolean recommend;
    public final boolean orderBySubject;
    public final int pageIndex;

    public ForumDisplayReq(int fid, int typeid, boolean digest, boolean recommend, boolean orderBySubject, int pageIndex) {
        this.fid = fid;
        this.typeid = typeid;
        this.digest = digest;
        this.recommend = recommend;
        this.orderBySubject = orderBySubject;
        this.pageIndex = pageIndex;
    }
}
