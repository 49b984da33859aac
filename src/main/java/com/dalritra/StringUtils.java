package com.dalritra;

/**
 * The forum's string helpers (isEmpty) plus the check the custom-name screens need.
 */
public class StringUtils extends com.duowan.bbs.common.StringUtils {

    /**
     * True when every character is a CJK unified ideograph; an empty string passes.
     */
    public static boolean isChinese(String input) {
        for (int i = 0; i < input.length(); i++) {
            if (Character.UnicodeBlock.of(input.charAt(i)) != Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS) {
                return false;
            }
        }
        return true;
    }
}
