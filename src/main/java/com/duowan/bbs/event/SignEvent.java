/*
 * Reports a sign request's result with the request, treating it as successful only when the server
 * replies with the sign success code.
 */
package com.duowan.bbs.event;

import com.duowan.bbs.comm.Rsp;
import com.duowan.bbs.comm.SignReq;
import com.duowan.bbs.comm.SignVar;

public class SignEvent {
	private static final String SUCCEED = "sign_succeed";
	
	public final SignReq req;
	public final Rsp<SignVar> rsp;
	public final Exception e;
	public SignEvent(SignReq req, Rsp<SignVar> rsp) {
		this.req = req;this.rsp = rsp; this.e = null;
	}
	public SignEvent(SignReq req, Exception e) {
		this.req = req;this.rsp = null; this.e = e;
	}
	/**
	 * Each guard returns false early: missing response, missing message, or a different code; only
	 * an exact match reaches true.
	 */
	public boolean isSuccess() {
		if (rsp == null) return false;
		if (rsp.Message == null) return false;
		if (!SUCCEED.equals(rsp.Message.messageval)) return false;
		return true;
	}
}
