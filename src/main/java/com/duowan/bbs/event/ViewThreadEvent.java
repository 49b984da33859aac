/*
 * Holds a view-thread request's outcome, the response or an exception, and publishes the message
 * code for a missing thread.
 */
package com.duowan.bbs.event;

import com.duowan.bbs.comm.Rsp;
import com.duowan.bbs.comm.ViewThreadReq;
import com.duowan.bbs.comm.ViewThreadVar;

public class ViewThreadEvent {
	/** 帖子不存在 */
	public static final String NOT_EXIST = "thread_nonexistence";
	
	public final ViewThreadReq req;
	public final Rsp<ViewThreadVar> rsp;
	public final Exception e;
	public ViewThreadEvent(ViewThreadReq req, Rsp<ViewThreadVar> rsp) {
		this.req = req;
		this.rsp = rsp;
		this.e = null;
	}
	public ViewThreadEvent(ViewThreadReq req, Exception e) {
		this.req = req;
		this.rsp = null;
		this.e = e;
	}
	/**
	 * Any server Message makes this false even if Variables came back, so telling failure causes
	 * apart needs rsp.Message itself.
	 */
	public boolean isSuccess() {
		return rsp != null && rsp.Variables != null && rsp.Message == null;
	}
}
