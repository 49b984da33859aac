package com.dalritra.stubs;

import com.google.gson.Gson;

import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stands in for the sign-in service that com.duowan.bbs.login.internal.LoginClient talks to, over
 * https at udb.forum.example/login4mobile.do. It knows the accounts in forum.json. Each call
 * is a url-encoded POST whose action field says what it asks:
 * <ul>
 * <li>login (account, password): {errorType 0, yyuid, cookie (the udb cookie), token}, the token
 * being what the forum's verifycode/activeuser calls take as appToken; a wrong account or password
 * gives {errorType 1, msg}.</li>
 * <li>shortcut (yyuid, token): a fresh udb cookie for a session signed in before.</li>
 * <li>anything else (picture, token and SMS steps): errorType 1, since this service never asks
 * for a second step.</li>
 * </ul>
 */
public final class SignInServer {

    static final String HOST = "udb.forum.example";
    private static final Gson GSON = new Gson();
    private static final Map<Long, String> TOKENS = new HashMap<>();
    private static List<Account> accounts;

    static final class Account {
        String account, password;
        long yyuid;
    }

    private SignInServer() {
    }

    static synchronized void reset(List<Account> seed) {
        accounts = seed;
        TOKENS.clear();
    }

    static synchronized boolean holds(long yyuid, String token) {
        return token != null && token.equals(TOKENS.get(yyuid));
    }

    static void handle(StandIns.Request r) throws IOException {
        Map<String, String> f = r.form();
        Map<String, Object> reply = new LinkedHashMap<>();
        synchronized (SignInServer.class) {
            Account account = null;
            for (Account a : accounts) {
                boolean login = "login".equals(f.get("action")) && a.account.equals(f.get("account")) && a.password.equals(f.get("password"));
                boolean shortcut = "shortcut".equals(f.get("action")) && String.valueOf(a.yyuid).equals(f.get("yyuid")) && holds(a.yyuid, f.get("token"));
                if (login || shortcut) account = a;
            }
            if (account == null) {
                reply.put("errorType", 1);
                reply.put("msg", "login".equals(f.get("action")) ? "账号或密码错误" : "登录已失效，请重新登录");
            } else {
                if ("login".equals(f.get("action"))) TOKENS.put(account.yyuid, UUID.randomUUID().toString());
                reply.put("errorType", 0);
                reply.put("yyuid", account.yyuid);
                reply.put("cookie", "udb_uid=" + account.yyuid + ";udb_oar=" + UUID.randomUUID().toString().replace("-", "") + ";");
                reply.put("token", TOKENS.get(account.yyuid));
            }
        }
        r.sendJson(GSON.toJson(reply));
    }
}
