/*
 * Immutable pair of counts, systemMessageCount and chatCount, both fixed by the constructor.
 */
package com.dalritra.event;

public class MessageCountEvent {
    public final int systemMessageCount;
    public final int chatCount;

    public MessageCountEvent(int systemMessageCount, int chatCount) {
        this.systemMessageCount = systemMessageCount;
        this.chatCount = chatCount;
    }
}
