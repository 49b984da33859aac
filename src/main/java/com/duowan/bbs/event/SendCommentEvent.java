/*
 * Reports a comment submission with its request; the outcome depends only on the message code the
 * server returns.
 */
package com.duowan.bbs.event;

import com.duowan.bbs.comm.Rsp;
import com.duowan.bbs.comm.SendCommentReq;

public class SendCommentEvent {
	/**
	 * Only this messageval marks success; any other code, or none at all, fails.
	 */
	private static final String SUCCEED = "comment_add_succeed";
	
	public final SendCommentReq req;
	public final Rsp<Rsp.Variables> rsp;
	public final Exception e;
	public SendCommentEvent(SendCommentReq req, Rsp<Rsp.Variables> rsp) {
		this.req = req; this.rsp = rsp; this.e = null;
	}
	public SendCommentEvent(SendCommentReq req, Exception e) {
		this.req = req; this.rsp = null; this.e = e;
	}
	
	public boolean isSuccess() {
		return rsp != null && rsp.Message != null && SUCCEED.equals(rsp.Message.messageval);
	}
}
