/*
 * Response whose data is one record of int settings, such as wzk_auto_use, wzk_switch and
 * diycombat_rename_num, keyed by user_id.
 */
package com.dalritra.comm;

public class UserCfgVar extends Rsp {
    public Info data;

    public class Info {
        public int user_id;
        public int wzk_auto_use;
        public int wzk_switch;
        public int girl_auth;
        public int diycombat_rename_num;
    }
}
