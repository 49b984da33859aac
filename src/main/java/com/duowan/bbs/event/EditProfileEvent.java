/*
 * Result of a profile edit request: the request plus either the response or the exception, one of
 * the two left null by the constructor used.
 */
package com.duowan.bbs.event;

import com.duowan.bbs.comm.EditProfileReq;
import com.duowan.bbs.comm.Rsp;

public class EditProfileEvent {
    private static final String SUCCEED = "profile_edit_succeed";
    private static final String AVATAR_SUCCESS = "api_uploadavatar_success";
    public final EditProfileReq req;
    public final Rsp<Rsp.Variables> rsp;
    public final Exception e;

    public EditProfileEvent(EditProfileReq req, Rsp<Rsp.Variables> rsp) {
        this.req = req;
        this.rsp = rsp;
        this.e = null;
    }

    public EditProfileEvent(EditProfileReq req, Exception e) {
        this.req = req;
        this.rsp = null;
        this.e = e;
    }

    /**
     * Either key counts as success, so both a profile edit and an avatar upload report success
     * through this one event.
     */
    public boolean isSuccess() {
        return rsp != null && rsp.Message != null && (SUCCEED.equals(rsp.Message.messageval) || AVATAR_SUCCESS.equals(rsp.Message.messageval));
    }
}
