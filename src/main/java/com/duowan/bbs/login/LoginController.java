/*
 * Keeps the signed-in user and a list of past accounts in private shared preferences. It mirrors
 * the user's cookies into both the WebView cookie store and a java.net CookieManager installed as
 * the process-wide default. init() builds the single instance, which loads the saved user, syncs
 * cookies and publishes the user through LoginStatus; getInstance() returns null until init() has
 * run. login() and logout() switch the current user, handle the push binding and clear user
 * caches. shortcutLogin() refreshes the second cookie only when the last refresh is more than 24
 * hours old.
 */
package com.duowan.bbs.login;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.webkit.CookieSyncManager;

import com.dalritra.api.WotApi;
import com.duowan.bbs.AppContext;
import com.duowan.bbs.AppPreferencesHelper;
import com.duowan.bbs.api.ApiClient2;
import com.duowan.bbs.bean.URLs;
import com.duowan.bbs.common.StringUtils;
import com.duowan.bbs.login.internal.LoginClient;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/**
 * Responsible for storing and managing user login information
 */
public class LoginController {

    /**
     * Preference file and keys. ACCOUNT_LIST holds the account list as JSON; the other keys hold
     * the current user and the time of the last shortcut login.
     */
    private static final String LOGIN_PREFS = "login";
    private static final String USER_ID = "userId";
    private static final String USER_NAME = "userName";
    private static final String USER_COOKIE = "userCookie";  //论坛cookie
    private static final String YY_UID = "yyuid";
    private static final String UDB_COOKIE = "udbCookie";
    private static final String ACCOUNT_LIST = "accountList";
    private static final String SHORTCUT_LOGIN_TIME = "shortcut_login_time";

    private static LoginController sInstance;

    private static CookieManager sCookieManager = new CookieManager();

    static {
        // Installed at class load, so connections that use the default java.net cookie handler
        // send the cookies syncSessionCookie puts here.
        CookieHandler.setDefault(sCookieManager);
    }

    private Context mContext;
    private static final Gson GSON = new Gson();
    private SharedPreferences mPrefs;

    /**
     * Creates the instance only once; later calls just re-run LoginClient.init with the given
     * context.
     */
    public static synchronized void init(Context context) {
        if (sInstance == null) {
            sInstance = new LoginController(context);
        }
        LoginClient.init(context);
    }

    public static LoginController getInstance() {
        return sInstance;
    }


    private LoginController(Context context) {
        mContext = context;
        // mPrefs must be set before loadLoginInfo runs. Cookies are synced before the user is
        // published, so they are in place when the change event goes out.
        mPrefs = mContext.getSharedPreferences(LOGIN_PREFS, Context.MODE_PRIVATE);
        LoginUser user = loadLoginInfo();
        syncSessionCookie(user);
        LoginStatus.setLoginUser(user);
    }

    public static Intent getLoginIntent(Context context) {
        return LoginActivity.getLoginIntent(context);
    }

    public static Intent getAccountManagerIntent(Context context){
        return AccountManagerActivity.getAccountManagerIntent(context);
    }

    /**
     * 判断用户在网页上的操作是否完成
     */
    public static boolean isWebOperationFinished(String url) {
        // Exact string match, so the same page with a query or without the trailing slash does not
        // count.
        return "https://aq.yy.com/".equals(url);
    }

    /**
     * 登录成功后会调用此方法
     */
    void login(LoginUser user) {
        // The previous user, if any, is unbound from push before the switch; the new user is bound
        // at the end.
        if (LoginStatus.getLoginUser().isLogin()) {
            ApiClient2.bindPush("unbind", AppPreferencesHelper.loadStringPreferenceByKey("push_channel_id")
                    , AppPreferencesHelper.loadStringPreferenceByKey("push_user_id")
                    , AppContext.getAppVersionCode());
        }
        //用户变更后要清空一些缓存
        ApiClient2.clearUserCaches();
        //保存登录后的信息
        saveLoginInfo(user);
        // The account list entry is replaced or appended, then the cookie stores are reset to this
        // user before LoginStatus posts the change.
        insertIntoAccountList(user);
        syncSessionCookie(user);
        LoginStatus.setLoginUser(user);

        ApiClient2.bindPush("bind", AppPreferencesHelper.loadStringPreferenceByKey("push_channel_id")
                , AppPreferencesHelper.loadStringPreferenceByKey("push_user_id")
                , AppContext.getAppVersionCode());
    }

    /**
     * 退出登录
     */
    public void logout() {
        //先解绑，后清空信息
        ApiClient2.bindPush("unbind", AppPreferencesHelper.loadStringPreferenceByKey("push_channel_id")
                , AppPreferencesHelper.loadStringPreferenceByKey("push_user_id")
                , AppContext.getAppVersionCode());

        // Push is unbound even when no one is logged in. The rest runs only for a logged-in user,
        // whose saved data and account list entry are removed.
        LoginUser currentUser = LoginStatus.getLoginUser();
        if (currentUser.isLogin()) {
            //清空一些缓存
            ApiClient2.clearUserCaches();
            //清除保存的登录后的信息
            clearLoginInfo();
            deleteFromAccountList(new HashSet<Integer>(){{
                add(currentUser.getUserId());
            }});
            // An empty user has id 0, so syncing it only wipes both cookie stores.
            LoginUser user = new LoginUser();
            syncSessionCookie(user);
            LoginStatus.setLoginUser(user);
        }
    }

    public void shortcutLogin() {
        long lastShortcutLoginTime = mPrefs.getLong(SHORTCUT_LOGIN_TIME, 0l);
        // 24 * 60 * 60 * 1000 is 86,400,000 ms. With no saved time, the default of 0 makes the
        // first call always expired.
        boolean expired = (System.currentTimeMillis() - lastShortcutLoginTime) > 24 * 60 * 60 * 1000l;

        final long yyuid = LoginStatus.getLoginUser().getYyuid();
        if (expired && LoginStatus.getLoginUser().isLogin() && yyuid > 0) {
            LoginClient.shortcutLogin(yyuid, new LoginClient.ShortcutLoginListener() {
                @Override public void onResult(String udbCookie) {
                    // The user may have changed while the request ran. The saved cookie, the
                    // refresh time and the in-memory user are updated only if the same yyuid is
                    // still current, but the account list entry is updated either way.
                    if (yyuid == LoginStatus.getLoginUser().getYyuid()) {
                        mPrefs.edit().putString(UDB_COOKIE, udbCookie).putLong(SHORTCUT_LOGIN_TIME, System.currentTimeMillis()).apply();
                        LoginStatus.getLoginUser().setUdbCookie(udbCookie);
                    }
                    updateAccountCookie(yyuid, udbCookie);
                }

                @Override public void onFail(String msg) {
                }
            });
        }
    }

    /**
     * 保存所获取的登录信息
     */
    private void saveLoginInfo(LoginUser user) {
        int userId = user.getUserId();
        String userName = user.getUserName();
        String userCookie = user.getUserCookie();
        long yyuid = user.getYyuid();
        String udbCookie = user.getUdbCookie();
        // apply() writes asynchronously, and the shortcut login time is left untouched here.
        mPrefs.edit().putInt(USER_ID, userId)
                .putString(USER_NAME, userName)
                .putString(USER_COOKIE, userCookie)
                .putLong(YY_UID, yyuid)
                .putString(UDB_COOKIE, udbCookie)
                .apply();
    }

    /**
     * 加载保存的登录信息
     */
    private LoginUser loadLoginInfo() {
        // Missing keys give id 0 and empty strings, so with nothing saved this loads a logged-out
        // user.
        int userId = mPrefs.getInt(USER_ID, 0);
        String userName = mPrefs.getString(USER_NAME, "");
        String userCookie = mPrefs.getString(USER_COOKIE, "");
        long yyuid = mPrefs.getLong(YY_UID, 0L);
        String udbCookie = mPrefs.getString(UDB_COOKIE, "");
        return new LoginUser(userId, userName, userCookie, yyuid, udbCookie);
    }

    /**
     * 清除保存的登录信息
     */
    private void clearLoginInfo() {
        // The shortcut time is removed as well, so the next user's first shortcutLogin call is due
        // at once.
        mPrefs.edit()
                .remove(USER_ID)
                .remove(USER_NAME)
                .remove(USER_COOKIE)
                .remove(YY_UID)
                .remove(UDB_COOKIE)
                .remove(SHORTCUT_LOGIN_TIME)
                .apply();
    }

    /**
     * 把账号插入到持久化列表
     */
    private void insertIntoAccountList(LoginUser user) {
        ArrayList<LoginUser> list = loadAccountList();
        if (list == null) {
            list = new ArrayList<LoginUser>();
        }
        // Accounts are matched by userId. An existing entry is replaced in place, keeping the list
        // order, and a new one goes to the end. Example: [1, 2] with user 2 gives [1, 2'], and
        // with user 3 gives [1, 2, 3].
        for (int i = 0; i < list.size(); i++) {
            LoginUser item = list.get(i);
            //账号已存在时，用新的信息替换
            if (item.getUserId() == user.getUserId()) {
                list.set(i, user);
                saveAccountList(list);
                return;
            }
        }
        list.add(user);
        saveAccountList(list);
    }

    /**
     * 从列表中删除指定的账号
     */
    void deleteFromAccountList(HashSet<Integer> ids) {
        if (ids != null &&
                ids.size() != 0) {
            ArrayList<LoginUser> accountList = loadAccountList();
            if (accountList != null && accountList.size() != 0) {
                boolean modified = false;
                // Walking backwards keeps the unvisited indices valid after a removal. Example:
                // [A, B, C] with ids {A, C}: i=2 removes C, i=1 keeps B and i=0 removes A, leaving
                // [B].
                for (int i = accountList.size() - 1; i >= 0; i--) {
                    LoginUser account = accountList.get(i);
                    if (ids.contains(account.getUserId())) {
                        accountList.remove(i);
                        modified = true;
                    }
                }
                if (modified) {
                    saveAccountList(accountList);
                }
            }
        }
    }

    /**
     * 加载持久化的账号列表
     */
    ArrayList<LoginUser> loadAccountList() {
        // Returns null rather than an empty list when the key is missing or empty or the JSON
        // cannot be parsed, so callers must check for null.
        String json = mPrefs.getString(ACCOUNT_LIST, null);
        ArrayList<LoginUser> ret = null;
        if (!TextUtils.isEmpty(json)) {
            try {
                ret = GSON.fromJson(json, new TypeToken<ArrayList<LoginUser>>() {
                }.getType());
            } catch (JsonSyntaxException e) {
                //do nothing
            }
        }
        return ret;
    }

    private void updateAccountCookie(long yyuid, String udbCookie) {
        ArrayList<LoginUser> accountList = loadAccountList();
        if (accountList != null && accountList.size() != 0) {
            for (int i = 0; i < accountList.size(); i++) {
                // Only the first account with this yyuid gets the new cookie. With no match the
                // unchanged list is saved again; with no list nothing is written.
                if (accountList.get(i).getYyuid() == yyuid) {
                    accountList.get(i).setUdbCookie(udbCookie);
                    break;
                }
            }
        } else {
            return;
        }
        saveAccountList(accountList);
    }

    /**
     * 保存持久化的账号列表
     */
    private void saveAccountList(ArrayList<LoginUser> accountList) {
        // A null or empty list removes the key, so an emptied list reads back as null from
        // loadAccountList.
        if (accountList != null && accountList.size() > 0) {
            mPrefs.edit().putString(ACCOUNT_LIST, GSON.toJson(accountList)).apply();
        } else {
            mPrefs.edit().remove(ACCOUNT_LIST).apply();
        }
    }

    /**
     * 使用webView后，webView和HttpClient可以共享会话cookie
     */
    private void syncSessionCookie(LoginUser user) {
        // Both stores are wiped on every call, so switching users leaves none of the old user's
        // cookies. createInstance must come before the CookieSyncManager.getInstance call below.
        CookieSyncManager.createInstance(mContext);
        android.webkit.CookieManager cookieManager = android.webkit.CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        cookieManager.removeAllCookie();
        sCookieManager.getCookieStore().removeAll();

        if (user.isLogin()) {
            // Each cookie is set on the forum's and the game box's domains in WebView, then handed
            // to the java.net store as a Set-Cookie header for the API hosts.
            ArrayList<String> domains = new ArrayList<String>(Arrays.asList(URLs.COOKIE_DOMAIN, "." + URI.create(WotApi.URL).getHost()));
            List<String> cookies = StringUtils.getSetCookie(user.getCookie(), domains);
            for (String item : cookies) {
                cookieManager.setCookie(URLs.COOKIE_HOST, item);
                cookieManager.setCookie(WotApi.URL, item);
            }
            // The same Set-Cookie list is stored for the API host and for WotApi.URL; an
            // IOException from put is ignored.
            try {
                HashMap<String, List<String>> map = new HashMap<String, List<String>>();
                map.put("Set-Cookie", cookies);
                sCookieManager.put(URI.create(URLs.URL_API_HOST), map);
                sCookieManager.put(URI.create(WotApi.URL), map);
            } catch (IOException e) {
            }
        }
        // Flushes the WebView cookie changes to storage.
        CookieSyncManager.getInstance().sync();
    }

}
