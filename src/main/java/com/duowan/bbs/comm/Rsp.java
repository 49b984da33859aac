package com.duowan.bbs.comm;

/**
 * Envelope of every forum API reply; T types the Variables block.
 */
public class Rsp<T extends Rsp.Variables> {
    /**
     * messageval the server answers with when the request needs a logged-in user.
     */
    public static final String TO_LOGIN = "to_login";

    public T Variables;
    public Message Message;

    public boolean needLogin() {
        return Message != null && TO_LOGIN.equals(Message.messageval);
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
