/*
 * Holds either a Rsp or an Exception, never both; isSuccess needs a non-null rsp whose msg equals
 * the success string.
 */
package com.dalritra.event;

import com.dalritra.comm.Rsp;

public class RenameDiyCombatEvent {
    public final Rsp rsp;
    public final Exception e;

    public RenameDiyCombatEvent(Rsp rsp) {
        this.rsp = rsp;
        this.e = null;
    }

    public RenameDiyCombatEvent(Exception e) {
        this.rsp = null;
        this.e = e;
    }

    public boolean isSuccess() {
        return rsp != null && rsp.isSuccess();
    }
}
