/*
 * Reply variables for a sign-in. They give the pvalue added, an upgrade flag, and the new level
 * and its name.
 */
package com.duowan.bbs.comm;

public class SignVar extends Rsp.Variables {
    public SignData signdata;

    public static class SignData {
        public int gameid;
        public int add_all_pvalue;
        public int upgrade;
        public String newpname;
        public int newplevel;
    }
}
