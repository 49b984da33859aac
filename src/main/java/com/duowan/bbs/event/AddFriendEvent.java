/*
 * Carries the result of an add-friend request: the request plus either the parsed response or the
 * exception. Whichever constructor runs leaves the other field null.
 */
package com.duowan.bbs.event;

import com.duowan.bbs.comm.AddFriendReq;
import com.duowan.bbs.comm.Rsp;

public class AddFriendEvent {
    public static final String ADD_SUCCEED = "friends_add";
    public final AddFriendReq req;
    public final Rsp<Rsp.Variables> rsp;
    public final Exception e;

    public AddFriendEvent(AddFriendReq req, Rsp<Rsp.Variables> rsp) {
        this.req = req;
        this.rsp = rsp;
        this.e = null;
    }

    public AddFriendEvent(AddFriendReq req, Exception e) {
        this.req = req;
        this.rsp = null;
        this.e = e;
    }

    /**
     * True only when the server's message key equals ADD_SUCCEED. A failed call or a missing
     * Message gives false.
     */
    public boolean isSuccess() {
        return rsp != null && rsp.Message != null && ADD_SUCCEED.equals(rsp.Message.messageval);
    }
}
