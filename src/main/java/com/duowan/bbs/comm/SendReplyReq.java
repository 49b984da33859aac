/*
 * Carries a reply's message, the fid and tid it goes to, and the attachment entries in attachlist,
 * which is a list shared with the caller.
 */
package com.duowan.bbs.comm;

import java.util.ArrayList;

public class SendReplyReq {
    public final String message;
    public final int fid;
    public final int tid;
    public final ArrayList<String> attachlist;

    public SendReplyReq(String message, int fid, int tid, ArrayList<String> attachlist) {
        this.message = message;
        this.fid = fid;
        this.tid = tid;
        this.attachlist = attachlist;
    }
}
