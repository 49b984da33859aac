/*
 * Result of fetching the user's replies, holding the request and either the GetUserRepliesVar
 * response or the exception.
 */
package com.duowan.bbs.event;

import com.duowan.bbs.comm.GetUserRepliesReq;
import com.duowan.bbs.comm.GetUserRepliesVar;
import com.duowan.bbs.comm.Rsp;

public class GetMyRepliesEvent {
	public final GetUserRepliesReq req;
	public final Rsp<GetUserRepliesVar> rsp;
	public final Exception e;

	public GetMyRepliesEvent(GetUserRepliesReq req, Rsp<GetUserRepliesVar> rsp) {
		this.req = req;
		this.rsp = rsp;
		this.e = null;
	}

	public GetMyRepliesEvent(GetUserRepliesReq req, Exception e) {
		this.req = req;
		this.rsp = null;
		this.e = e;
	}

	/**
	 * Checks the data field rather than a list, so a response whose data is null fails.
	 */
	public boolean isSuccess() {
		return rsp != null && rsp.Variables != null && rsp.Variables.data != null;
	}

}
