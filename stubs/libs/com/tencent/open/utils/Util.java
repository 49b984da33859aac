/*
 * Stand-in for the QQ SDK's utilities: the phone has a QQ app that can share.
 */
package com.tencent.open.utils;

import android.content.Context;

public class Util {
    public static boolean isMobileQQSupportShare(Context context) {
        return true;
    }
}
