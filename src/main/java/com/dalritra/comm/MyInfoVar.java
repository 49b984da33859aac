/*
 * Response whose data is one flat record of string and int fields, among them pn and zone, jifen
 * and total_jifen, lv, next_lv_jifen and sign_days; its status comes from the inherited Rsp
 * fields.
 */
package com.dalritra.comm;

public class MyInfoVar extends Rsp {
    public Info data;

    public class Info {
        public String pn;
        public int zone;
        public String player_face;
        public String diy_combat;
        public int wot_wzk;
        public int total_jifen;
        public int jifen;
        public int lv;
        public int is_signed;
        public int sign_days;
        public int girl_auth;
        public int combat1000;
        public int next_lv_jifen;
    }
}
