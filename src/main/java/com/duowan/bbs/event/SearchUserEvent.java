/*
 * Same shape as the thread search event but typed for user results, holding the request and its
 * response or exception.
 */
package com.duowan.bbs.event;

import com.duowan.bbs.comm.Rsp;
import com.duowan.bbs.comm.SearchReq;
import com.duowan.bbs.comm.SearchUserListVar;

public class SearchUserEvent {
	public final SearchReq req;
	public final Rsp<SearchUserListVar> rsp;
	public final Exception e;
	public SearchUserEvent(SearchReq req, Rsp<SearchUserListVar> rsp) {
		this.req = req;
		this.rsp = rsp;
		this.e = null;
	}
	public SearchUserEvent(SearchReq req, Exception e) {
		this.req = req;
		this.rsp = null;
		this.e = e;
	}
	/**
	 * Success means a searchresult exists; its contents are not checked.
	 */
	public boolean isSuccess() {
		return rsp != null && rsp.Variables != null && rsp.Variables.searchresult != null;
	}
}
