/*
 * Holds either a MyInfoVar or an Exception, never both; isSuccess needs a non-null rsp whose msg
 * equals the success string.
 */
package com.dalritra.event;

import com.dalritra.comm.MyInfoVar;

public class MyInfoEvent {
    public final MyInfoVar rsp;
    public final Exception e;

    public MyInfoEvent(MyInfoVar rsp) {
        this.rsp = rsp;
        this.e = null;
    }

    public MyInfoEvent(Exception e) {
        this.rsp = null;
        this.e = e;
    }

    public boolean isSuccess() {
        return rsp != null && rsp.isSuccess();
    }
}
