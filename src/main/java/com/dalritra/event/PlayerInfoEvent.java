/*
 * Holds either a PlayerInfoVar or an Exception, never both; isSuccess needs a non-null rsp whose
 * msg equals the success string.
 */
package com.dalritra.event;

import com.dalritra.comm.PlayerInfoVar;

public class PlayerInfoEvent {
    public final PlayerInfoVar rsp;
    public final Exception e;

    public PlayerInfoEvent(PlayerInfoVar rsp) {
        this.rsp = rsp;
        this.e = null;
    }

    public PlayerInfoEvent(Exception e) {
        this.rsp = null;
        this.e = e;
    }

    public boolean isSuccess() {
        return rsp != null && rsp.isSuccess();
    }
}
