/*
 * Reply variables of a publish that carry the new thread's tid.
 */
package com.duowan.bbs.comm;

public class PublishThreadVar extends Rsp.Variables {
    public int tid;
}
