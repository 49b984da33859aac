/*
 * Response whose data is a single int rather than a nested record.
 */
package com.dalritra.comm;

public class UserSettingVar extends Rsp {
    public int data;
}
