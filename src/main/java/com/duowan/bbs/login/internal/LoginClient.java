package com.duowan.bbs.login.internal;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;
import android.util.Pair;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.duowan.bbs.AppContext;
import com.duowan.bbs.R;
import com.duowan.bbs.api.ApiClient2;
import com.duowan.bbs.api.GsonRequest;
import com.duowan.bbs.bean.URLs;
import com.duowan.bbs.comm.Rsp;
import com.duowan.bbs.common.StringUtils;
import com.duowan.bbs.login.LoginUser;

import java.util.HashMap;
import java.util.Map;

/**
 * Signs in at the sign-in service, then trades the token it hands out for a forum session
 * (ApiClient2.verifyToken). The service takes url-encoded POSTs at the https login URL; the
 * action field names the call and every reply reads as {@link Reply}. Error types:
 * 0 none, 1 a plain error, 2 picture code, 3 mobile token, 4 hardware token, 5 SMS code.
 */
public class LoginClient {

    private static final String LOGIN_URL = URLs.LOGIN_VALIDATE_HTTPS;
    /** The forum's answer to a token whose account has no forum user yet. */
    private static final String ACTIVATION_REQUIRED = "login_activeuser";

    private static Context sContext;
    private static RequestQueue sRequestQueue;
    /** The token the service last gave each yyuid; the forum and the shortcut login take it. */
    private static SharedPreferences sTokens;
    /** The session of the verification step the service asked for last; the code steps send it back. */
    private static String sSession;

    public interface LoginListener {
        void onError(int errorType, String errorMsg, String picId, byte[] picData);

        void onActivationRequired(long yyuid, String udbCookie);

        void onComplete(LoginUser user);
    }

    public interface ShortcutLoginListener {
        void onResult(String udbCookie);

        void onFail(String msg);
    }

    static class Reply {
        int errorType;
        String msg;
        String picId;
        String pic;
        String session;
        long yyuid;
        String cookie;
        String token;
    }

    public static void init(Context context) {
        if (sRequestQueue == null) {
            sContext = context.getApplicationContext();
            sRequestQueue = Volley.newRequestQueue(sContext);
            sTokens = sContext.getSharedPreferences("login_client", Context.MODE_PRIVATE);
        }
    }

    public static void loginUdb(String account, String password, LoginListener listener) {
        login(listener, "action", "login", "account", account, "password", password);
    }

    public static void loginUdb(String account, String password, String picId, String code, LoginListener listener) {
        login(listener, "action", "login", "account", account, "password", password, "picId", picId, "code", code);
    }

    public static void loginUdbWithMobileToken(String code, LoginListener listener) {
        login(listener, "action", "mobiletoken", "session", sSession, "code", code);
    }

    public static void loginUdbWithHWToken(String code, LoginListener listener) {
        login(listener, "action", "hwtoken", "session", sSession, "code", code);
    }

    public static void loginUdbWithSmsCode(String code, LoginListener listener) {
        login(listener, "action", "smscode", "session", sSession, "code", code);
    }

    public static void refreshIdentifyCode(LoginListener listener) {
        login(listener, "action", "refreshpic", "session", sSession);
    }

    /** A sent SMS replies with no token, so only an error reaches the listener. */
    public static void getSmsCode(String account, String password, LoginListener listener) {
        login(listener, "action", "sendsms", "account", account, "password", password);
    }

    public static void shortcutLogin(long yyuid, final ShortcutLoginListener listener) {
        post(new Response.Listener<Reply>() {
            @Override public void onResponse(Reply reply) {
                if (reply.errorType == 0) {
                    listener.onResult(reply.cookie);
                } else {
                    listener.onFail(reply.msg);
                }
            }
        }, new Response.ErrorListener() {
            @Override public void onErrorResponse(VolleyError error) {
                listener.onFail(sContext.getString(R.string.network_not_connected));
            }
        }, "action", "shortcut", "yyuid", String.valueOf(yyuid), "token", sTokens.getString(String.valueOf(yyuid), null));
    }

    /**
     * Makes the forum user for a signed-in account that has none yet (gender 0 unset, 1 male, 2
     * female); the listener hears as after a login.
     */
    public static void activateUser(String username, int gender, long yyuid, String udbCookie, LoginListener listener) {
        ApiClient2.activateUser(username, gender, yyuid, sTokens.getString(String.valueOf(yyuid), null), AppContext.getInstance().getAppId(),
                forumListener(yyuid, udbCookie, listener), errorListener(listener));
    }

    private static void login(final LoginListener listener, String... fields) {
        post(new Response.Listener<Reply>() {
            @Override public void onResponse(Reply reply) {
                sSession = reply.session;
                if (reply.errorType != 0) {
                    listener.onError(reply.errorType, reply.msg, reply.picId, reply.pic == null ? null : Base64.decode(reply.pic, Base64.DEFAULT));
                } else if (reply.token != null) {
                    sTokens.edit().putString(String.valueOf(reply.yyuid), reply.token).apply();
                    ApiClient2.verifyToken(reply.yyuid, reply.token, AppContext.getInstance().getAppId(),
                            forumListener(reply.yyuid, reply.cookie, listener), errorListener(listener));
                }
            }
        }, errorListener(listener), fields);
    }

    /** The forum's answer to a token: its auth and saltkey make the forum cookie. */
    private static Response.Listener<Rsp<Rsp.Variables>> forumListener(final long yyuid, final String udbCookie, final LoginListener listener) {
        return new Response.Listener<Rsp<Rsp.Variables>>() {
            @Override public void onResponse(Rsp<Rsp.Variables> rsp) {
                if (rsp.Message == null && rsp.Variables != null && rsp.Variables.member_uid > 0) {
                    listener.onComplete(new LoginUser(rsp.Variables.member_uid, rsp.Variables.member_username,
                            StringUtils.getUserCookie(rsp.Variables.auth, rsp.Variables.saltkey), yyuid, udbCookie));
                } else if (rsp.Message != null && ACTIVATION_REQUIRED.equals(rsp.Message.messageval)) {
                    listener.onActivationRequired(yyuid, udbCookie);
                } else {
                    listener.onError(1, rsp.Message == null ? null : rsp.Message.messagestr, null, null);
                }
            }
        };
    }

    private static Response.ErrorListener errorListener(final LoginListener listener) {
        return new Response.ErrorListener() {
            @Override public void onErrorResponse(VolleyError error) {
                listener.onError(1, sContext.getString(R.string.network_not_connected), null, null);
            }
        };
    }

    /** Fields come as name, value pairs; a null value is left out. */
    private static void post(final Response.Listener<Reply> listener, Response.ErrorListener errorListener, String... fields) {
        final HashMap<String, String> params = new HashMap<>();
        for (int i = 0; i < fields.length; i += 2) {
            if (fields[i + 1] != null) params.put(fields[i], fields[i + 1]);
        }
        Request request = new GsonRequest<Reply>(Request.Method.POST, LOGIN_URL, Reply.class, null, 0, 0, false,
                new Response.Listener<Pair<Reply, Boolean>>() {
                    @Override public void onResponse(Pair<Reply, Boolean> response) {
                        listener.onResponse(response.first);
                    }
                }, errorListener) {
            @Override protected Map<String, String> getParams() {
                return params;
            }
        }.setRetryPolicy(new DefaultRetryPolicy(30000, 0, 1));
        sRequestQueue.add(request);
    }
}
