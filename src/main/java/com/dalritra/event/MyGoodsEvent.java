/*
 * Holds either a MyGoodsVar or an Exception, never both; isSuccess needs a non-null rsp whose msg
 * equals the success string.
 */
package com.dalritra.event;

import com.dalritra.comm.MyGoodsVar;

public class MyGoodsEvent {
    public final MyGoodsVar rsp;
    public final Exception e;

    public MyGoodsEvent(MyGoodsVar rsp) {
        this.rsp = rsp;
        this.e = null;
    }

    public MyGoodsEvent(Exception e) {
        this.rsp = null;
        this.e = e;
    }

    public boolean isSuccess() {
        return rsp != null && rsp.isSuccess();
    }
}
