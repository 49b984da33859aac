/*
 * Base response shape that the Var classes extend: a numeric code, a msg string, an optional
 * Message pair and a typed Variables block, with success decided by msg alone.
 */
package com.dalritra.comm;

public class Rsp<T extends Rsp.Variables> {
    public static final String SUCCESS = "success";

    public int code;
    public Message Message;
    public String msg;
    public T Variables;

    /**
     * Compares msg with SUCCESS exactly and case-sensitively and ignores code; msg must be
     * non-null, or the call throws NullPointerException.
     */
    public boolean isSuccess() {
        return msg.equals(SUCCESS);
    }

    public static class Variables {
        public String formhash;
        public int member_uid;
        public String member_username;
        public String auth;
        public String saltkey;
        public int newpm;
        public int newnotice;
    }

    public static class Message {
        public String messageval;
        public String messagestr;
    }
}
