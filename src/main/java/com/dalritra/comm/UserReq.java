/*
 * Mutable holder for one user's display fields; the full constructor sets all seven at once, while
 * the empty one leaves the defaults (0, null, false) to be filled field by field.
 */
package com.dalritra.comm;

public class UserReq {

    public int id;
    public String name;
    public String icon;
    public String serverName;
    public int fighting;
    public int signinLv;
    public boolean isSignin;

    public UserReq(int id, String name, String icon, String serverName, int fighting, int signinLv, boolean isSignin) {
        this.id = id;
        this.name = name;
        this.icon = icon;
        this.serverName = serverName;
        this.fighting = fighting;
        this.signinLv = signinLv;
        this.isSignin = isSignin;
    }

    public UserReq() {
    }
}
