/*
 * Carries an edited post: tid and pid choose the post, and subject, message, typeid and attachlist
 * give its new content. All fields are final, but attachlist is a mutable list shared with the
 * caller.
 */
package com.duowan.bbs.comm;

import java.util.ArrayList;

public class EditPostReq {
    public final int tid;
    public final int pid;
    public final String subject;
    public final String message;
    public final int typeid;
    public final ArrayList<String> attachlist;

    public EditPostReq(int tid, int pid, String subject, String message, int typeid, ArrayList<String> attachlist) {
        this.tid = tid;
        this.pid = pid;
        this.subject = subject;
        this.message = message;
        this.typeid = typeid;
        this.attachlist = attachlist;
    }
}
