/*
 * Carries the start offset of a chat list page.
 */
package com.duowan.bbs.comm;

public class GetChatListReq {
    public final int start;

    public GetChatListReq(int start) {
        this.start = start;
    }
}
