/*
 * Outcome of a report request: it holds either the server reply or the exception that stopped it,
 * together with the original request.
 */
package com.duowan.bbs.comm;

public class ReportThreadEvent {
    private static final String SUCCEED = "report_succeed";

    public final ReportThreadReq req;
    public final Rsp<Rsp.Variables> rsp;
    public final Exception e;

    public ReportThreadEvent(ReportThreadReq req, Rsp<Rsp.Variables> rsp) {
        this.req = req;
        this.rsp = rsp;
        this.e = null;
    }

    public ReportThreadEvent(ReportThreadReq req, Exception e) {
        this.req = req;
        // An event built from an exception always has a null rsp, so isSuccess returns false for
        // it.
        this.rsp = null;
        this.e = e;
    }

    public boolean isSuccess() {
        // True only when a reply arrived with a Message whose messageval is exactly
        // "report_succeed"; a null Message or any other value counts as failure.
        return rsp != null && rsp.Message != null && SUCCEED.equals(rsp.Message.messageval);
    }
}
