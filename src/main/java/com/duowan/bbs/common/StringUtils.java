/*
 * Static helpers for a blank-string test, avatar URL building from a uid, and login cookie
 * strings. getUserCookie and getUdbCookie both produce ';'-terminated name=value strings.
 * getSetCookie expands such a string into one cookie line per domain, and getSetCookieExpires
 * returns lines that clear the auth and saltkey cookies.
 */
package com.duowan.bbs.common;

import android.text.TextUtils;

import com.duowan.bbs.bean.URLs;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class StringUtils {

    /**
     * Null and "" are empty, and so is any string made only of blanks.
     */
    public static boolean isEmpty(String input) {
        if (input == null || "".equals(input)) {
            return true;
        }

        for (int i = 0; i < input.length(); i++) {
            char c = input.charAt(i);
            // Only space, tab, CR and LF count as blank, so "\t\n" is empty but a string holding a
            // form feed or a non-breaking space is not.
            if (c != ' ' && c != '\t' && c != '\r' && c != '\n') {
                return false;
            }
        }
        return true;
    }

    /**
     * 后缀：small、middle 或 big，其他值按 small 处理
     */
    public static String getAvatarUrl(int uid, String size) {
        if (isEmpty(size) || (!size.equalsIgnoreCase("small") && !size.equalsIgnoreCase("middle") && !size.equalsIgnoreCase("big"))) {
            size = "small";
        }
        // Zero-pads the uid to nine digits and splits them 3/2/2/2. For example, uid 12345 becomes
        // "000012345", which gives 000/01/23/45_avatar_small.jpg after the host prefix.
        String uid9 = String.format("%09d", uid);
        String s1 = uid9.substring(0, 3);
        String s2 = uid9.substring(3, 5);
        String s3 = uid9.substring(5, 7);
        String s4 = uid9.substring(7, 9);
        String s5 = s4 + "_avatar_" + size + ".jpg";
        StringBuilder sb = new StringBuilder(URLs.USER_AVATAR_HOST);
        sb.append(s1).append("/")
                .append(s2).append("/")
                .append(s3).append("/")
                .append(s5);
        return sb.toString();
    }

    public static String getUserCookie(String auth, String saltkey) {
        // Values are inserted as given, without encoding. Each name carries the URL_COOKIE_PRE
        // prefix, and each pair ends with ';'.
        return URLs.URL_COOKIE_PRE + "auth=" + auth + ";" + URLs.URL_COOKIE_PRE + "saltkey=" + saltkey + ";";
    }

    public static String getUdbCookie(String ucjson) {
        try {
            JSONObject json = new JSONObject(ucjson);
            JSONObject dataObj = json.getJSONObject("cookie");
            Iterator<String> iterator = dataObj.keys();
            StringBuilder sb = new StringBuilder();
            while (iterator.hasNext()) {
                String name = iterator.next();
                // Builds "name=value;" for every key inside the "cookie" object, in the order the
                // JSONObject iterator yields them.
                sb.append(name).append("=").append(dataObj.getString(name)).append(";");
            }
            return sb.toString();
        } catch (JSONException e) {
            return "";
        }
    }

    public static List<String> getSetCookie(String cookieStr, List<String> cookieDomains) {
        // split drops trailing empty pieces, so "a=1;b=2;" gives two cookies, and two domains turn
        // them into four lines. A piece keeps any leading space.
        String[] cookies = cookieStr.split(";");
        ArrayList<String> cookieList = new ArrayList<>();
        for (String cookie : cookies) {
            // Empty pieces from ";;" are skipped; pieces made only of whitespace are not.
            if (!TextUtils.isEmpty(cookie)) {
                for (String host : cookieDomains) {
                    cookieList.add(cookie + "; path=/; domain=" + host);
                }
            }
        }
        return cookieList;
    }

    public static List<String> getSetCookieExpires() {
        ArrayList<String> cookieList = new ArrayList<>();
        // An empty value with an expiry in the past makes a cookie store delete the cookie. Here
        // the domain is fixed, not taken from a list as in getSetCookie.
        cookieList.add(URLs.URL_COOKIE_PRE + "auth=; expires=Thu, 01-Jan-1970 00:00:00 GMT; path=/; domain=.bbs.example");
        cookieList.add(URLs.URL_COOKIE_PRE + "saltkey=; expires=Thu, 01-Jan-1970 00:00:00 GMT; path=/; domain=.bbs.example");
        return cookieList;
    }

}
