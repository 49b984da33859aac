/*
 * Plain data for one account: user id, name and cookie, plus a yyuid and a udbCookie. Gson reads
 * and writes it under the fixed field names, so renaming a field keeps saved JSON readable.
 */
package com.duowan.bbs.login;

import com.google.gson.annotations.SerializedName;

public class LoginUser {

    @SerializedName("userId")
    private int userId;
    @SerializedName("userName")
    private String userName;
    @SerializedName("userCookie")
    private String userCookie;
    @SerializedName("yyuid")
    private long yyuid;
    @SerializedName("udbCookie")
    private String udbCookie;

    public LoginUser() {
    }

    public LoginUser(int userId, String userName, String userCookie, long yyuid, String udbCookie) {
        this.userId = userId;
        this.userName = userName;
        this.userCookie = userCookie;
        this.yyuid = yyuid;
        this.udbCookie = udbCookie;
    }

    /**
     * A user counts as logged in only with a positive id; the no-argument constructor leaves it at
     * 0, which means logged out.
     */
    public boolean isLogin() {
        return userId > 0;
    }

    public int getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserCookie() {
        return userCookie;
    }

    public long getYyuid() {
        return yyuid;
    }

    public String getUdbCookie() {
        return udbCookie == null ? "" : udbCookie;
    }

    public void setUdbCookie(String udbCookie) {
        this.udbCookie = udbCookie;
    }

    /**
     * Joins the two cookie strings with no separator; a null udbCookie adds nothing.
     */
    public String getCookie() {
        return userCookie + (udbCookie == null ? "" : udbCookie);
    }

}
