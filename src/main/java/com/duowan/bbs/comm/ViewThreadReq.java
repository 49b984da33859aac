/*
 * Carries a thread page query: the tid, a quoteReplyNoticePid, an author filter value, reading
 * order, the pageIndex and loadAfterEdit, all fixed at construction.
 */
package com.duowan.bbs.comm;

public class ViewThreadReq {
    public final int tid;
    public final int quoteReplyNoticePid;
    public final int author;
    public final boolean reverseRead;
    public final int pageIndex;
    public final boolean loadAfterEdit;

    public ViewThreadReq(int tid, int quoteReplyNoticePid, int author, boolean reverseRead, int pageIndex, boolean loadAfterEdit) {
        this.tid = tid;
        this.quoteReplyNoticePid = quoteReplyNoticePid;
        this.author = author;
        this.reverseRead = reverseRead;
        this.pageIndex = pageIndex;
        this.loadAfterEdit = loadAfterEdit;
    }
}
