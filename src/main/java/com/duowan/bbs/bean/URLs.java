/*
 * Collects the hosts, cookie settings and endpoint URLs the app calls, built by joining a scheme,
 * a host and a path with query parameters. TEST_MODE selects between two host values and two
 * cookie prefixes when the class is initialized. Most endpoints go to one mobile API path whose
 * module parameter picks the operation. A few point at web pages, plugins or a separate login
 * host.
 */
package com.duowan.bbs.bean;

/**
 * 全局Api地址
 */
public class URLs {
    /**
     * Separator placed after each host to form the base URLs.
     */
    private final static String URL_SPLITTER = "/";
    private final static String URL_UNDERLINE = "_";

    /**
     * Testing Settings
     */
    public static boolean TEST_MODE = false;
    public static final String HTTP = "http://";
    public static final String HTTPS = "https://";
    /**
     * These TEST_MODE-dependent values are computed once during class initialization, so assigning
     * TEST_MODE later leaves them unchanged; with it false, HOST is bbs.forum.example.
     */
    public static final String HOST = TEST_MODE ? "bbs.dev.forum.example" : "bbs.forum.example";
    /**
     * In test mode this host includes a directory path, so USER_AVATAR_HOST becomes a host plus
     * path rather than a bare host.
     */
    public static final String AVATAR_HOST = TEST_MODE ? "bbs.dev.forum.example/uc_server/data/avatar" : "avatar.bbs.forum.example";
    public static final String ATT_HOST = "att.bbs.forum.example";
    public static final String COOKIE_HOST = "forum.example";
    /**
     * The leading dot lets cookies set for this domain also match subdomains such as HOST.
     */
    public static final String COOKIE_DOMAIN = ".forum.example";
    /**
     * Cookie name prefix, switched by TEST_MODE along with the hosts.
     */
    public static final String URL_COOKIE_PRE = TEST_MODE ? "5Pnm_4477_" : "bbs_4477_";
    /**
     * Registration and the HTTPS login are written out in full on a separate host, so TEST_MODE
     * does not affect them.
     */
    public static final String FORUM_REGISTER = "http://udb.forum.example/mobile_register.do?appid=1&url=1";
    public static final String LOGIN_VALIDATE_HTTPS = "https://udb.forum.example/login4mobile.do";

    public final static String URL_API_HOST = HTTP + HOST + URL_SPLITTER;
    public final static String USER_AVATAR_HOST = HTTP + AVATAR_HOST + URL_SPLITTER;
    /**
     * The only URL_API_HOST endpoint without a query string; every other one already contains a
     * question mark, so extra parameters must be appended with an ampersand.
     */
    public final static String FORUM_MAIN = URL_API_HOST + "forum_mobile.php";
    /**
     * This and the next two URLs are not final and can be reassigned at run time, unlike the
     * constants around them.
     */
    public static String FORUM_THREADLIST = URL_API_HOST + "forum_mobile.php?mod=forumdisplay";
    public static String FORUM_VIEWTHREAD = URL_API_HOST + "forum_mobile.php?mod=viewthread&hidejump";


    /**
     * Most mobile API endpoints carry version=2; those without it, such as FAVOR_FORUM,
     * USER_LOGOUT and USER_NOTICE, are requested with no version parameter.
     */
    public static String BBS_INDEX = URL_API_HOST + "api/mobile/?module=forumindex&version=2";
    public static final String FAVOR_FORUM = URL_API_HOST + "api/mobile/?module=favforum";
    public static final String FAVOR_THREAD = URL_API_HOST + "api/mobile/?module=favthread&version=2";
    public static final String FORUM_MESSAGE = URL_API_HOST + "home_mobile.php?mod=space&do=pm";
    public static final String USER_LOGOUT = URL_API_HOST + "api/mobile/?module=logout";
    /**
     * Plain-HTTP login on the forum host, beside LOGIN_VALIDATE_HTTPS on the separate login host.
     */
    public static final String LOGIN_VALIDATE_HTTP = URL_API_HOST + "api/mobile/?module=login&version=2"; //登录接口 (http)
    /**
     * The forumdisplay module serves posts, news and videos, chosen by the type parameter.
     */
    public static final String POST_LIST = URL_API_HOST + "api/mobile/?module=forumdisplay&version=2";
    public static final String FORUM_NEWS_LIST = URL_API_HOST + "api/mobile/?module=forumdisplay&type=news&version=2";
    public static final String FORUM_VIDEOS_LIST = URL_API_HOST + "api/mobile/?module=forumdisplay&type=videos&version=2";
    public static final String SEARCH_LIST = URL_API_HOST + "api/mobile/?module=searchpost&version=2";
    public static final String SEARCH_USER_LIST = URL_API_HOST + "/api/mobile/?module=searchuser&version=2";
    public static final String POLL_SUBMIT = URL_API_HOST + "api/mobile/?module=misc&action=votepoll&&pollsubmit=yes";
    /**
     * The same mythread module lists the user's threads, and type=reply switches to their replies.
     */
    public static final String MY_THREAD_LIST = URL_API_HOST + "api/mobile/?module=mythread&version=2";
    public static final String MY_REPLIES_LIST = URL_API_HOST + "api/mobile/?module=mythread&type=reply&version=2";
    public static final String MY_FRIEND_LIST = URL_API_HOST + "api/mobile/?module=friend&version=2";
    public static final String MY_FAVOURTHREAD_LIST = URL_API_HOST + "api/mobile/?module=myfavforum&type=thread&version=2";
    public static final String VERIFY_TOKEN = URL_API_HOST + "api/mobile/?module=login&action=verifycode&version=2";
    public static final String ACTIVE_USER = URL_API_HOST + "api/mobile/?module=login&action=activeuser&version=2";
    /**
     * Plugin endpoint that requests JSON explicitly through output=json.
     */
    public static final String DZH = URL_API_HOST + "plugin.php?id=aggre:index&output=json&from_mobi=1";
    public static final String REPORT_POST = URL_API_HOST + "api/mobile/?module=report";
    public static final String ADD_FRIEND = URL_API_HOST + "api/mobile/?module=addfriend&version=2";

    public static final String UPLOAD_AVATAR = URL_API_HOST + "api/mobile/?module=uploadavatar&version=2";
    public static final String EDIT_PROFILE = URL_API_HOST + "api/mobile/?module=editprofile&version=2";
    public static final String MY_FAVOR_LIST = URL_API_HOST + "api/mobile/?module=myfavforum&type=forum";
    public static final String MY_INFORMATION = URL_API_HOST + "api/mobile/?module=profile&version=2";

    public static final String POST_DETAIL = URL_API_HOST + "api/mobile/?module=viewthread&version=2";
    public static final String UPLOAD_ATTACH = URL_API_HOST + "api/mobile/?module=uploadattach&version=2";
    public static final String DELETE_ATTACH = URL_API_HOST + "api/mobile/?module=deleteattach&version=2";
    public static final String REPLY_PUB = URL_API_HOST + "api/mobile/?module=sendreply&version=2";
    public static final String PUB_THREAD = URL_API_HOST + "api/mobile/?module=newthread&version=2";
    public static final String GET_POST_COMMENT = URL_API_HOST + "api/mobile/?module=getcomment&version=2";
    public static final String PUB_COMMENT = URL_API_HOST + "api/mobile/?module=sendcomment&version=2";
    public static final String GET_POST = URL_API_HOST + "api/mobile/?module=editpost&version=2";
    public static final String EDIT_POST = URL_API_HOST + "api/mobile/?module=editpost&version=2";
    public static final String USER_NOTICE = URL_API_HOST + "api/mobile/?module=getusernotice";
    public static final String NOTICE_CLEAR = URL_API_HOST + "api/mobile/?module=clearusernotice";
    public static final String ZAN = URL_API_HOST + "api/mobile/?module=zan&version=2";
    public static final String PRESTIGE_ATTENTION = URL_API_HOST + "api/mobile/?module=attention&version=2";
    public static final String PRESTIGE_SIGN = URL_API_HOST + "api/mobile/?module=sign&version=2";
    /**
     * These two are the same string as PRESTIGE_ATTENTION, so any difference between them comes
     * from the parameters sent with the request.
     */
    public static final String GET_ATTENTION_FORUMS = URL_API_HOST + "api/mobile/?module=attention&version=2";
    public static final String CANCEL_ATTENTION_FORUMS = URL_API_HOST + "api/mobile/?module=attention&version=2";
    /**
     * The action parameter of the xpm module selects the message list or the dialog view.
     */
    public static final String GET_PMLIST = URL_API_HOST + "api/mobile/?module=xpm&action=getPmList&version=2";
    public static final String GET_PMDIALOG = URL_API_HOST + "api/mobile/?module=xpm&action=getDialogs&version=2";
    public static final String GET_NOTICELIST = URL_API_HOST + "api/mobile/?module=notice&version=2";
    public static final String REPLY_PM_SUBMIT = URL_API_HOST + "api/mobile/?module=message&action=send&op=reply&pmsubmit=yes&version=2";
    public static final String UPDATE_VERSION = URL_API_HOST + "api/mobile/?module=mobileappversion";
    public static final String BIND_APP_USER = URL_API_HOST + "api/mobile/?module=bindappuser";
    public static final String MY_SUBSCRIBE = URL_API_HOST + "api/mobile/?module=subscribe&version=2";
    public static final String PUSH_BIND = URL_API_HOST + "api/mobile/?module=bindappuser&version=2";
    public static final String THREAD_URL = URL_API_HOST + "forum.php?mod=viewthread&tid=%s";
    public static final String REPORT_THREAD = URL_API_HOST + "api/mobile/?module=report&version=2";
    /**
     * Sign-in calendar page served by a plugin rather than the mobile API.
     */
    public static final String SIGN_CALENDAR = URL_API_HOST + "plugin.php?id=signdaily:app";
}
