/*
 * Wraps one chat message item so it can be passed along as a request.
 */
package com.duowan.bbs.comm;

public class ChatUserReq {
    public final GetChatVar.ChatItem chatItem;

    public ChatUserReq(GetChatVar.ChatItem chatItem) {
        this.chatItem = chatItem;
    }
}
