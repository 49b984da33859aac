/*
 * Pairs a thread search request with its response or the failure exception, so listeners can match
 * results to the query that produced them.
 */
package com.duowan.bbs.event;

import com.duowan.bbs.comm.Rsp;
import com.duowan.bbs.comm.SearchReq;
import com.duowan.bbs.comm.SearchThreadListVar;

public class SearchThreadEvent {
	public final SearchReq req;
	public final Rsp<SearchThreadListVar> rsp;
	public final Exception e;
	public SearchThreadEvent(SearchReq req, Rsp<SearchThreadListVar> rsp) {
		this.req = req;
		this.rsp = rsp;
		this.e = null;
	}
	public SearchThreadEvent(SearchReq req, Exception e) {
		this.req = req;
		this.rsp = null;
		this.e = e;
	}
	/**
	 * Needs a searchresult object inside Variables; error events fail since rsp is null.
	 */
	public boolean isSuccess() {
		return rsp != null && rsp.Variables != null && rsp.Variables.searchresult != null;
	}
}
