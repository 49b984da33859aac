/*
 * Carries a reply submission's request together with the server response or the exception raised
 * while sending.
 */
package com.duowan.bbs.event;

import com.duowan.bbs.comm.Rsp;
import com.duowan.bbs.comm.SendReplyReq;

public class SendReplyEvent {
	/**
	 * Reply success is recognised solely by this message code; Variables are never checked.
	 */
	private static final String SUCCEED = "post_reply_succeed";
	
	public final SendReplyReq req;
	public final Rsp<Rsp.Variables> rsp;
	public final Exception e;
	public SendReplyEvent(SendReplyReq req, Rsp<Rsp.Variables> rsp) {
		this.req = req; this.rsp = rsp; this.e = null;
	}
	public SendReplyEvent(SendReplyReq req, Exception e) {
		this.req = req; this.rsp = null; this.e = e;
	}
	
	public boolean isSuccess() {
		return rsp != null && rsp.Message != null && SUCCEED.equals(rsp.Message.messageval);
	}
}
