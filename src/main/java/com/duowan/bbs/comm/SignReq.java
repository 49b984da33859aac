/*
 * Carries the fid to sign in to.
 */
package com.duowan.bbs.comm;

public class SignReq {
    public final int fid;

    public SignReq(int fid) {
        this.fid = fid;
    }
}
