/*
 * Mutable static app keys, scope and redirect URL that ShareActivity copies into share parameters
 * before each platform share.
 */
package duowan.com.sharesdk;

public class ShareConfig {
    public static String WX_APP_KEY1 = "YOUR_WX_APP_ID";
    public static String WB_APP_KEY = "YOUR_WB_APP_KEY";
    public static String SCOPE = "";
    public static String REDIRECT_URL = "https://api.weibo.com/oauth2/default.html";
    public static String QQ_APP_ID = "YOUR_QQ_APP_ID";
}
