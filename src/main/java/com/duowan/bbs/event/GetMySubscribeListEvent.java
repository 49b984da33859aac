/*
 * Result of fetching the user's subscription list, holding the GetUserSubscribeListReq and either
 * its response or the exception.
 */
package com.duowan.bbs.event;

import com.duowan.bbs.comm.GetUserSubscribeListReq;
import com.duowan.bbs.comm.GetUserSubscribeListVar;
import com.duowan.bbs.comm.Rsp;

public class GetMySubscribeListEvent {
	public final GetUserSubscribeListReq req;
	public final Rsp<GetUserSubscribeListVar> rsp;
	public final Exception e;

	public GetMySubscribeListEvent(GetUserSubscribeListReq req, Rsp<GetUserSubscribeListVar> rsp) {
		this.req = req;
		this.rsp = rsp;
		this.e = null;
	}

	public GetMySubscribeListEvent(GetUserSubscribeListReq req, Exception e) {
		this.req = req;
		this.rsp = null;
		this.e = e;
	}

	/**
	 * Success requires a non-null list inside Variables; message keys are not consulted.
	 */
	public boolean isSuccess() {
		return rsp != null && rsp.Variables != null && rsp.Variables.list != null;
	}
}
