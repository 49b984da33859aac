/*
 * Carries the yyuid, bbsuid and msgid that pick the chat to load.
 */
package com.duowan.bbs.comm;

public class GetChatReq {
    public final int yyuid;
    public final int bbsuid;
    public final int msgid;

    public GetChatReq(int yyuid, int bbsuid, int msgid) {
        this.yyuid = yyuid;
        this.bbsuid = bbsuid;
        this.msgid = msgid;
    }
}
