/*
 * Delivers two counts together, one for system messages and one for chats, fixed at construction.
 */
package com.duowan.bbs.event;

public class MessageCountEvent {
    public final int systemMessageCount;
	public final int chatCount;
	public MessageCountEvent(int systemMessageCount, int chatCount) {
		this.systemMessageCount = systemMessageCount;
		this.chatCount = chatCount;
	}
}
