package com.dalritra.stubs;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stands in for the game-box API at com.dalritra.api.WotApi's host: GET index.php?r=api/NAME,
 * answered in the shape of the com.dalritra.comm replies (code 200 and msg "success" with data, or
 * another code and the message to show). It keeps the players and the box's users in memory,
 * seeded from wot.json beside it. A user is named by the udb_uid cookie (the account's yyuid that
 * the sign-in service puts in the udb cookie); a user with a pn is bound to that player.
 */
public final class WotServer {

    static final String HOST = "wotapp.example";
    private static final Gson GSON = new Gson();
    private static Data data;
    private static Map<Long, User> users;

    static final class Data {
        String wzkName;
        int signMost, jobMost;
        int[] levels;
        List<Player> players;
        List<User> users;
    }

    static final class Player {
        String pn, player_face;
        int zone, combat1000;
    }

    static final class User {
        long yyuid;
        String pn, diy_combat, device;
        int zone, girl_auth, wzk, renames, wzk_auto_use, wzk_switch, total_jifen, sign_days, news, video;
        Integer signedDaysAgo;
        transient LocalDate signed;
    }

    private static final class Fail extends RuntimeException {
        final int code;

        Fail(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    private WotServer() {
    }

    /** Starts the proxy if needed, puts the box back to wot.json's state and serves it. */
    public static synchronized void reset() throws IOException {
        StandIns.start();
        try (InputStreamReader in = new InputStreamReader(WotServer.class.getResourceAsStream("wot.json"), StandardCharsets.UTF_8)) {
            data = GSON.fromJson(in, Data.class);
        }
        users = new HashMap<>();
        for (User u : data.users) {
            u.signed = u.signedDaysAgo == null ? null : LocalDate.now().minusDays(u.signedDaysAgo);
            users.put(u.yyuid, u);
        }
        StandIns.register(HOST, WotServer::handle);
    }

    /** The push registration id that user yyuid's app last bound to him (bindDevice), or null. */
    public static synchronized String device(long yyuid) {
        return users.get(yyuid).device;
    }

    static void handle(StandIns.Request r) throws IOException {
        String call = r.query.getOrDefault("r", "");
        if (!r.path.equals("/index.php") || !call.startsWith("api/")) {
            r.send(404, "text/plain", new byte[0]);
            return;
        }
        Map<String, Object> rsp = new LinkedHashMap<>();
        synchronized (WotServer.class) {
            try {
                Object reply = answer(call.substring(4), r.query, r.cookie("udb_uid"));
                rsp.put("code", 200);
                rsp.put("msg", "success");
                rsp.put("data", reply);
            } catch (Fail f) {
                rsp.put("code", f.code);
                rsp.put("msg", f.getMessage());
            }
        }
        r.sendJson(GSON.toJson(rsp));
    }

    private static Object answer(String call, Map<String, String> q, String uid) {
        switch (call) {
            case "searchPlayer": {
                List<Map<String, Object>> found = new ArrayList<>();
                for (Player p : data.players) {
                    if (p.pn.contains(q.getOrDefault("pn", ""))) found.add(map("pn", p.pn, "zone", p.zone));
                }
                return found.isEmpty() ? null : found;
            }
            case "getPlayerInfo": {
                Player p = player(q.get("pn"), Integer.parseInt(q.getOrDefault("zone", "-1")));
                if (p == null) throw new Fail(404, "没有找到该玩家");
                User owner = null;
                for (User u : users.values()) {
                    if (p.pn.equals(u.pn) && p.zone == u.zone) owner = u;
                }
                return info(p, owner);
            }
        }
        if (uid == null) throw new Fail(401, "请先登录");
        User u = users.computeIfAbsent(Long.parseLong(uid), id -> {
            User n = new User();
            n.yyuid = id;
            return n;
        });
        LocalDate today = LocalDate.now();
        switch (call) {
            case "getMyInfo":
                return info(player(u.pn, u.zone), u);
            case "getUserCfg":
                return map("user_id", u.yyuid, "wzk_auto_use", u.wzk_auto_use, "wzk_switch", u.wzk_switch,
                        "girl_auth", u.girl_auth, "diycombat_rename_num", u.renames);
            case "userSetting":
                u.wzk_auto_use = Integer.parseInt(q.get("wzkAutoUse"));
                u.wzk_switch = Integer.parseInt(q.get("wzkSwitch"));
                return u.wzk_switch;
            case "bindDevice":
                u.device = q.get("wotapp_device");
                return null;
            case "sign":
                if (today.equals(u.signed)) throw new Fail(403, "今天已经签到过了");
                u.sign_days = today.minusDays(1).equals(u.signed) ? u.sign_days + 1 : 1;
                u.signed = today;
                u.total_jifen += Math.min(u.sign_days, data.signMost);
                return null;
            case "jobsJifen":
                return map("watch_video", map("jifen", u.video, "most", data.jobMost),
                        "reading_news", map("jifen", u.news, "most", data.jobMost));
            case "getMyGoods":
                List<Object> goods = new ArrayList<>();
                goods.add(map("name", u.diy_combat == null ? data.wzkName : u.diy_combat, "num", u.wzk));
                return goods;
            case "diyCombat":
                bound(u);
                if (u.wzk <= 0) throw new Fail(403, data.wzkName + "数量不足");
                u.wzk--;
                u.diy_combat = q.get("diy_words");
                return null;
            case "renameDiyCombat":
                bound(u);
                if (u.diy_combat == null) throw new Fail(403, "请先使用" + data.wzkName);
                if (u.renames <= 0) throw new Fail(403, "修改次数已用完");
                u.renames--;
                u.diy_combat = q.get("diy_words");
                return null;
            default:
                throw new Fail(404, "没有这个接口");
        }
    }

    private static void bound(User u) {
        if (u.pn == null) throw new Fail(403, "请先绑定游戏角色");
    }

    private static Player player(String pn, int zone) {
        for (Player p : data.players) {
            if (p.pn.equals(pn) && p.zone == zone) return p;
        }
        return null;
    }

    /** MyInfoVar.Info of player p (none for a user with no player), with the box's part from its user u (none for a player no user is bound to). */
    private static Map<String, Object> info(Player p, User u) {
        Map<String, Object> m = p == null ? map() : map("pn", p.pn, "zone", p.zone, "player_face", p.player_face, "combat1000", p.combat1000);
        if (u != null) {
            LocalDate today = LocalDate.now();
            int lv = 0;
            while (lv < data.levels.length && data.levels[lv] <= u.total_jifen) lv++;
            boolean signed = today.equals(u.signed);
            m.putAll(map("diy_combat", u.diy_combat, "wot_wzk", u.wzk, "girl_auth", u.girl_auth,
                    "total_jifen", u.total_jifen, "jifen", signed ? Math.min(u.sign_days, data.signMost) : 0,
                    "lv", lv, "next_lv_jifen", data.levels[Math.min(lv, data.levels.length - 1)], "is_signed", signed ? 1 : 0,
                    "sign_days", signed || today.minusDays(1).equals(u.signed) ? u.sign_days : 0));
        }
        return m;
    }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }
}
