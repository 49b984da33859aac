/*
 * Result of fetching the user's collections, pairing the GetUserCollectionsReq with either its
 * response or the exception.
 */
package com.duowan.bbs.event;

import com.duowan.bbs.comm.GetUserCollectionsReq;
import com.duowan.bbs.comm.GetUserCollectionsVar;
import com.duowan.bbs.comm.Rsp;

public class GetMyCollectionsEvent {
	public final GetUserCollectionsReq req;
	public final Rsp<GetUserCollectionsVar> rsp;
	public final Exception e;

	public GetMyCollectionsEvent(GetUserCollectionsReq req, Rsp<GetUserCollectionsVar> rsp) {
		this.req = req;
		this.rsp = rsp;
		this.e = null;
	}

	public GetMyCollectionsEvent(GetUserCollectionsReq req, Exception e) {
		this.req = req;
		this.rsp = null;
		this.e = e;
	}

	/**
	 * Success requires Variables and its list to be present; an empty list still passes.
	 */
	public boolean isSuccess() {
		return rsp != null && rsp.Variables != null && rsp.Variables.list != null;
	}

}
