/*
 * Immutable request for posting a thread, with forum id, subject, message, type id and attachment
 * list all fixed at construction.
 */
package com.duowan.bbs.comm;

import java.util.ArrayList;

public class PublishThreadReq {
    public final int fid;
    public final String subject;
    public final String message;
    public final int typeid;
    public final ArrayList<String> attachlist;

    public PublishThreadReq(String subject, String message, int fid, int typeid, ArrayList<String> attachlist) {
        this.fid = fid;
        this.subject = subject;
        this.message = message;
        this.typeid = typeid;
        // A shallow copy, so later changes to the caller's list don't alter this request; a null
        // list stays null.
        this.attachlist = attachlist == null ? null : (ArrayList<String>) attachlist.clone();
    }
}
