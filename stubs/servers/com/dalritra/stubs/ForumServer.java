/*
 * Each API request runs under the class lock. api reads the query and, for a POST, the body's
 * fields and file parts, then finds the caller from the auth cookie in SESSIONS. It checks the
 * form hash and dispatches on the module parameter. It then builds one JSON answer from the
 * module's vars and message, plus Variables giving the caller's form hash, identity and unread
 * counts. A module refuses by throwing Fail, which api turns into the Message. reset must run
 * before any request, since data, salt and the handler registrations come from it.
 */
package com.dalritra.stubs;

import com.duowan.bbs.bean.URLs;
import com.duowan.bbs.common.StringUtils;
import com.google.gson.Gson;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.ToIntFunction;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

/**
 * Stands in for the forum API at URLs.HOST (the modules that com.duowan.bbs.api.ApiClient2
 * calls) and for the hosts its avatars and attachments come from. It keeps the forum in memory,
 * seeded from forum.json beside it, knows the session from the auth cookie that
 * LoginController stores, and checks the form hash on every post.
 */
public final class ForumServer {

    private static final Gson GSON = new Gson();
    private static final String ATT_URL = URLs.HTTP + URLs.ATT_HOST + "/forum/";
    private static final int PAGE = 20, POSTS_PER_PAGE = 10, COMMENTS_PER_PAGE = 10;
    private static final Map<String, Integer> SESSIONS = new HashMap<>();
    private static Data data;
    private static String salt;

    private ForumServer() {
    }

    /** Starts the proxy if needed, puts the forum back to forum.json's state and serves it. */
    public static synchronized void reset() throws IOException {
        StandIns.start();
        data = load(Data.class);
        SESSIONS.clear();
        salt = UUID.randomUUID().toString();
        SignInServer.reset(data.accounts);
        StandIns.register(URLs.HOST, ForumServer::api);
        StandIns.register(URLs.AVATAR_HOST, ForumServer::avatar);
        StandIns.register(URLs.ATT_HOST, ForumServer::att);
        StandIns.register(SignInServer.HOST, SignInServer::handle);
    }

    static <T> T load(Class<T> type) throws IOException {
        try (InputStreamReader in = new InputStreamReader(ForumServer.class.getResourceAsStream("forum.json"), StandardCharsets.UTF_8)) {
            return GSON.fromJson(in, type);
        }
    }

    // ---- state, as forum.json holds it ----

    static final class Data {
        int signPoints;
        List<Level> levels;
        List<SignInServer.Account> accounts;
        List<User> users;
        List<Forum> forums;
        List<Topic> threads;
        List<Post> posts;
        List<Comment> comments;
        Map<Integer, Integer> attachments; // aid -> uploader
        Map<Integer, byte[]> uploads = new HashMap<>(); // aid -> the bytes uploaded
        List<Notice> notices;
        List<Pm> pms;
        List<Report> reports = new ArrayList<>();
    }

    static final class Level {
        int max;
        String name;
    }

    static final class User {
        int uid, gender, groupid, age, extcredits1, extcredits2, extcredits4, extcredits8;
        long yyuid;
        String username, signature = "";
        byte[] avatar; // the last one uploaded
        Map<Integer, Integer> forums = new LinkedHashMap<>(); // followed fid -> prestige
        Map<Integer, String> signed = new HashMap<>();         // fid -> day of the last sign-in
        List<Integer> following = new ArrayList<>(), friends = new ArrayList<>(), requests = new ArrayList<>(), favourites = new ArrayList<>();
    }

    static final class Forum {
        int fid, fup, mainboard, news, videos;
        boolean subforumonly;
        String type, name, appbanner = "";
        Map<String, String> types = new LinkedHashMap<>();
        boolean typeRequired;
    }

    static final class Topic {
        int tid, fid, typeid, authorid, views, threadicon;
        boolean recommended;
        long dateline;
        String subject;
        List<Integer> likes = new ArrayList<>();
    }

    static final class Post {
        int pid, tid, authorid;
        boolean first;
        long dateline;
        String message;
        List<Integer> likes = new ArrayList<>(), aids = new ArrayList<>();
    }

    static final class Comment {
        int id, pid, authorid, replied;
        String comment;
    }

    static final class Notice {
        int id, uid, authorid;
        String type, note;
        long dateline;
        boolean unread;
    }

    static final class Pm {
        int msgid, from, to;
        String content;
        long dateline;
        boolean unread;
    }

    static final class Report {
        int tid, rid, uid;
        String rtype, reason, text;
    }

    // ---- one call ----

    /** A refusal: the answer carries it as Message. */
    static final class Fail extends RuntimeException {
        final String val;

        Fail(String val, String str) {
            super(str);
            this.val = val;
        }
    }

    static final class Call {
        final Map<String, String> p = new HashMap<>();
        final Map<String, byte[]> files = new HashMap<>();
        final Map<String, Object> vars = new LinkedHashMap<>();
        Map<String, String> message;
        User me;
        boolean post;

        String s(String key) {
            return p.getOrDefault(key, "");
        }

        int i(String key) {
            try {
                return Integer.parseInt(s(key).trim());
            } catch (NumberFormatException e) {
                return 0;
            }
        }

        User me() {
            if (me == null) throw new Fail("to_login", "请先登录");
            return me;
        }

        /** The user the uid parameter names, or the caller when it names none. */
        User who() {
            return i("uid") > 0 ? need(user(i("uid")), "space_does_not_exist", "用户不存在") : me();
        }

        void ok(String val, String str) {
            message = msg(val, str);
        }
    }

    static Map<String, String> msg(String val, String str) {
        Map<String, String> m = new LinkedHashMap<>();
        m.put("messageval", val);
        m.put("messagestr", str);
        return m;
    }

    static <T> T need(T value, String val, String str) {
        if (value == null) throw new Fail(val, str);
        return value;
    }

    static void api(StandIns.Request r) throws IOException {
        Call c = new Call();
        c.p.putAll(r.query);
        c.post = "POST".equals(r.method);
        if (c.post) c.p.putAll(fields(r, c.files));
        Map<String, Object> rsp = new LinkedHashMap<>();
        synchronized (ForumServer.class) {
            c.me = user(SESSIONS.getOrDefault(r.cookie(URLs.URL_COOKIE_PRE + "auth"), 0));
            String module = c.s("module");
            try {
                // login is exempt because its caller has no session yet; a guest's POST must still
                // carry the guest form hash, which formhash(null) gives.
                if (c.post && !module.equals("login") && !c.s("formhash").equals(formhash(c.me))) {
                    throw new Fail("submit_invalid", "您的请求来路不明或表单验证串不符，请返回刷新后重试");
                }
                switch (module) {
                    case "login": login(c); break;
                    case "forumindex": forumindex(c); break;
                    case "forumdisplay": forumdisplay(c); break;
                    case "viewthread": viewthread(c); break;
                    case "getcomment": getcomment(c); break;
                    case "sendcomment": sendcomment(c); break;
                    case "uploadattach": uploadattach(c); break;
                    case "deleteattach": deleteattach(c); break;
                    case "newthread": newthread(c); break;
                    case "sendreply": sendreply(c); break;
                    case "editpost": editpost(c); break;
                    case "zan": zan(c); break;
                    case "favthread": favthread(c); break;
                    case "sign": sign(c); break;
                    case "report": report(c); break;
                    case "attention": attention(c); break;
                    case "subscribe": subscribe(c); break;
                    case "addfriend": addfriend(c); break;
                    case "profile": profile(c); break;
                    case "editprofile": editprofile(c); break;
                    case "friend": friend(c); break;
                    case "myfavforum": myfavforum(c); break;
                    case "mythread": mythread(c); break;
                    case "notice": notice(c); break;
                    case "xpm": xpm(c); break;
                    case "message": message(c); break;
                    case "searchpost": searchpost(c); break;
                    case "searchuser": searchuser(c); break;
                    // Accepted, but nothing changes.
                    case "bindappuser": break;
                    default: throw new Fail("undefined_action", "未定义操作");
                }
            } catch (Fail f) {
                c.message = msg(f.val, f.getMessage());
            }
            Map<String, Object> vars = new LinkedHashMap<>();
            vars.put("formhash", formhash(c.me));
            vars.put("member_uid", c.me == null ? 0 : c.me.uid);
            vars.put("member_username", c.me == null ? "" : c.me.username);
            vars.put("newpm", c.me == null ? 0 : data.pms.stream().filter(m -> m.to == c.me.uid && m.unread).count());
            vars.put("newnotice", c.me == null ? 0 : data.notices.stream().filter(n -> n.uid == c.me.uid && n.unread).count());
            vars.putAll(c.vars);
            rsp.put("Variables", vars);
            if (c.message != null) rsp.put("Message", c.message);
        }
        r.sendJson(GSON.toJson(rsp));
    }

    /** The fields of a multipart or url-encoded body; file parts go to files. */
    static Map<String, String> fields(StandIns.Request r, Map<String, byte[]> files) throws IOException {
        String type = String.valueOf(r.header("Content-Type"));
        if (!type.startsWith("multipart/")) return r.form();
        Map<String, String> fields = new HashMap<>();
        // Keeps only the boundary value, with or without quotes, and adds the leading dashes that
        // mark each part in the body.
        String boundary = "--" + type.replaceAll(".*boundary=\"?([^\";]+).*", "$1");
        for (String part : new String(r.body(), StandardCharsets.ISO_8859_1).split(Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(part);
            if (split < 0 || !name.find() || name.start() > split) continue;
            // Drops the CRLF that comes before the next boundary. ISO-8859-1 maps each byte to one
            // char and back, so binary file parts keep their bytes.
            byte[] value = part.substring(split + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
            if (part.substring(0, split).contains("filename=")) {
                files.put(name.group(1), value);
            } else {
                fields.put(name.group(1), new String(value, StandardCharsets.UTF_8));
            }
        }
        return fields;
    }

    static String formhash(User user) {
        // Hashes the salt, which is new on each reset, together with the uid (0 for a guest). As a
        // result, a form hash handed out before a reset fails the check after it.
        return Integer.toHexString((salt + (user == null ? 0 : user.uid)).hashCode());
    }

    // ---- look-ups ----

    static User user(int uid) {
        return data.users.stream().filter(u -> u.uid == uid).findFirst().orElse(null);
    }

    static String name(int uid) {
        User u = user(uid);
        return u == null ? "" : u.username;
    }

    static Forum forum(int fid) {
        return data.forums.stream().filter(f -> f.fid == fid).findFirst().orElse(null);
    }

    static Topic topic(int tid) {
        return need(data.threads.stream().filter(t -> t.tid == tid).findFirst().orElse(null), "thread_nonexistence", "抱歉，指定的主题不存在或已被删除");
    }

    static Post post(int pid) {
        return need(data.posts.stream().filter(p -> p.pid == pid).findFirst().orElse(null), "post_nonexistence", "抱歉，指定的帖子不存在或已被删除");
    }

    static List<Post> posts(int tid) {
        return data.posts.stream().filter(p -> p.tid == tid).sorted(Comparator.comparingInt(p -> p.pid)).collect(Collectors.toList());
    }

    static Post firstPost(Topic t) {
        return posts(t.tid).get(0);
    }

    static long lastPost(Topic t) {
        return posts(t.tid).stream().mapToLong(p -> p.dateline).max().orElse(t.dateline);
    }

    static <T> List<T> page(List<T> all, int page, int size) {
        // Pages start at 1, and anything lower counts as 1. With 45 items and size 20, page 3
        // gives items 40 to 44 and page 4 gives an empty list. The long arithmetic keeps a size of
        // Integer.MAX_VALUE from overflowing.
        int from = (int) Math.min(all.size(), (Math.max(page, 1) - 1L) * size);
        return all.subList(from, (int) Math.min(all.size(), (long) from + size));
    }

    static <T> int next(List<T> list, ToIntFunction<T> id) {
        return list.stream().mapToInt(id).max().orElse(0) + 1;
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    static String date(long seconds, String pattern) {
        return new SimpleDateFormat(pattern).format(new Date(seconds * 1000));
    }

    static String summary(String bbcode) {
        String text = bbcode.replaceAll("\\[attach\\]\\d+\\[/attach\\]|\\[[^\\[\\]]+\\]", "").trim();
        return text.length() > 100 ? text.substring(0, 100) : text;
    }

    static Map<String, Object> map(Object... pairs) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < pairs.length; i += 2) m.put((String) pairs[i], pairs[i + 1]);
        return m;
    }

    static Map<String, Object> attachment(int aid) {
        // Every attachment is described as a 40 by 30 PNG under ATT_URL, whatever bytes were
        // uploaded; this matches the size image draws.
        return map("aid", String.valueOf(aid), "url", ATT_URL, "attachment", aid + ".png", "width", 40, "height", 30);
    }

    static int level(int pvalue) {
        // Levels count from 1, and the first level whose max exceeds the value wins. With maxes
        // 10, 30 and 60, a value of 9 gives level 1 and 30 gives level 3. A value of 60 or more
        // gives the last level.
        for (int i = 0; i < data.levels.size(); i++) {
            if (pvalue < data.levels.get(i).max) return i + 1;
        }
        return data.levels.size();
    }

    static Map<Integer, Integer> levelSetting() {
        Map<Integer, Integer> m = new LinkedHashMap<>();
        for (int i = 0; i < data.levels.size(); i++) m.put(i + 1, data.levels.get(i).max);
        return m;
    }

    static String today() {
        return LocalDate.now().toString();
    }

    static String icon(int fid) {
        return ATT_URL + "icon/" + fid + ".png";
    }

    static void notify(int uid, int authorid, String type, String note) {
        if (uid == authorid) return;
        Notice n = new Notice();
        n.id = next(data.notices, o -> o.id);
        n.uid = uid;
        n.authorid = authorid;
        n.type = type;
        n.note = note;
        n.dateline = now();
        n.unread = true;
        data.notices.add(n);
    }

    static String threadLink(Topic t) {
        return "<a href=\"forum.php?mod=viewthread&tid=" + t.tid + "\">" + t.subject + "</a>";
    }

    static String userLink(User u) {
        return "<a href=\"home.php?mod=space&uid=" + u.uid + "\">" + u.username + "</a>";
    }

    // ---- modules ----

    static void login(Call c) {
        if (c.s("action").isEmpty()) return;
        if (!SignInServer.holds(Long.parseLong(c.s("yyuid")), c.s("appToken"))) {
            throw new Fail("login_invalid_token", "登录已失效，请重新登录");
        }
        User user = data.users.stream().filter(u -> u.yyuid == Long.parseLong(c.s("yyuid"))).findFirst().orElse(null);
        if (c.s("action").equals("activeuser")) {
            if (user != null) throw new Fail("login_activeuser_repeat", "该账号已激活");
            String username = c.s("usernamenew").trim();
            if (username.isEmpty() || data.users.stream().anyMatch(u -> u.username.equals(username))) {
                throw new Fail("profile_username_duplicate", "用户名为空或已被使用");
            }
            user = new User();
            user.uid = next(data.users, o -> o.uid);
            user.yyuid = Long.parseLong(c.s("yyuid"));
            user.username = username;
            user.gender = c.i("gendernew");
            user.groupid = 10;
            data.users.add(user);
        } else if (user == null) {
            throw new Fail("login_activeuser", "账号尚未激活");
        }
        String auth = UUID.randomUUID().toString().replace("-", "");
        SESSIONS.put(auth, user.uid);
        c.me = user;
        c.vars.put("auth", auth);
        c.vars.put("saltkey", Integer.toHexString(auth.hashCode()));
    }

    static void forumindex(Call c) {
        c.vars.put("forums", data.forums.stream().map(f -> map("type", f.type, "fid", f.fid, "fup", f.fup, "name", f.name, "icon", icon(f.fid))).collect(Collectors.toList()));
    }

    static Map<String, Object> forumInfo(Forum f) {
        long posts = data.threads.stream().filter(t -> t.fid == f.fid).mapToLong(t -> posts(t.tid).size()).sum();
        return map("fid", f.fid, "fup", f.fup, "name", f.name, "gamename", f.name, "subforumonly", f.subforumonly, "mainboard", f.mainboard,
                "news", f.news, "videos", f.videos, "appbanner", f.appbanner, "forumicon", icon(f.fid),
                "attentioncount", data.users.stream().filter(u -> u.forums.containsKey(f.fid)).count(), "posts", String.valueOf(posts));
    }

    static Map<String, Object> prestige(User me, int fid) {
        int pvalue = me == null ? 0 : me.forums.getOrDefault(fid, 0);
        return map("sign_status", me != null && today().equals(me.signed.get(fid)), "attention_status", me != null && me.forums.containsKey(fid),
                "open_pname", true, "open_sign", true, "pvalue", pvalue, "pname", data.levels.get(level(pvalue) - 1).name,
                "plevel", level(pvalue), "plevel_setting", levelSetting());
    }

    static Map<String, Object> threadItem(Topic t) {
        List<String> images = firstPost(t).aids.stream().map(aid -> ATT_URL + aid + ".png").collect(Collectors.toList());
        return map("tid", t.tid, "threadicon", t.threadicon, "attachment", images.isEmpty() ? 0 : 2, "imagelist", images, "imagecount", images.size(),
                "subject", t.subject, "authorid", t.authorid, "author", name(t.authorid), "groupid", user(t.authorid).groupid, "vcat_id", 0,
                "recommend_add", t.likes.size(), "replies", posts(t.tid).size() - 1, "dbdateline", t.dateline, "summary", summary(firstPost(t).message));
    }

    static void forumdisplay(Call c) {
        Forum f = need(forum(c.i("fid")), "forum_nonexistence", "抱歉，指定的版块不存在");
        if (!c.s("type").isEmpty()) {
            c.vars.put("list", Collections.emptyList()); // this forum has no news or videos
            return;
        }
        List<Topic> threads = data.threads.stream().filter(t -> t.fid == f.fid)
                .filter(t -> c.i("typeid") == 0 || t.typeid == c.i("typeid"))
                .filter(t -> c.i("digest") == 0 || (t.threadicon & 8) != 0)
                .filter(t -> c.i("editorrecommend") == 0 || t.recommended)
                .sorted(c.s("orderby").equals("dateline") ? Comparator.comparingLong((Topic t) -> -t.dateline) : Comparator.comparingLong((Topic t) -> -lastPost(t)))
                .collect(Collectors.toList());
        c.vars.put("forum", forumInfo(f));
        List<Forum> subs = data.forums.stream().filter(s -> s.fup == f.fid).collect(Collectors.toList());
        c.vars.put("sublist", subs.isEmpty() ? subs : Collections.singletonList(map("category", f.name, "data", subs.stream().map(ForumServer::forumInfo).collect(Collectors.toList()))));
        c.vars.put("threadtypes", map("types", f.types, "required", f.typeRequired));
        c.vars.put("prestige", prestige(c.me, f.fid));
        c.vars.put("forum_threadlist", page(threads, c.i("page"), PAGE).stream().map(ForumServer::threadItem).collect(Collectors.toList()));
        c.vars.put("forumtophotthread", map("data", threads.stream().sorted(Comparator.comparingInt(t -> -posts(t.tid).size())).limit(5)
                .map(t -> map("tid", t.tid, "subject", t.subject)).collect(Collectors.toList())));
    }

    static Map<String, Object> comment(Comment m) {
        return map("id", m.id, "authorid", m.authorid, "author", name(m.authorid), "replied_uid", m.replied, "replied_username", name(m.replied), "comment", m.comment);
    }

    static List<Comment> comments(int pid) {
        return data.comments.stream().filter(m -> m.pid == pid).sorted(Comparator.comparingInt(m -> -m.id)).collect(Collectors.toList());
    }

    static void viewthread(Call c) {
        Topic t = topic(c.i("tid"));
        t.views++;
        List<Post> all = posts(t.tid);
        // The first post stays on top; ordertype 1 reverses only the replies that follow it.
        List<Post> list = new ArrayList<>(all.subList(1, all.size()));
        if (c.i("ordertype") == 1) Collections.reverse(list);
        list.add(0, all.get(0));
        if (c.i("authorid") > 0) list.removeIf(p -> p.authorid != c.i("authorid"));
        int page = c.i("page");
        if (c.i("quoteReplyNoticePid") > 0) {
            // A post at index 23 of the filtered list lands on page 23 / 10 + 1 = 3. A post
            // filtered out by authorid gives index -1, which lands on page 1.
            page = list.indexOf(post(c.i("quoteReplyNoticePid"))) / POSTS_PER_PAGE + 1;
            c.vars.put("jump_quote_reply_current_page", page);
        }
        User me = c.me;
        c.vars.put("fid", t.fid);
        c.vars.put("totalpage", Math.max(1, (list.size() + POSTS_PER_PAGE - 1) / POSTS_PER_PAGE));
        c.vars.put("thread", map("tid", t.tid, "authorid", t.authorid, "author", name(t.authorid), "subject", t.subject, "views", t.views,
                "replies", all.size() - 1, "threadicon", t.threadicon, "is_recommend", me != null && t.likes.contains(me.uid) ? 1 : 0,
                "recommend_add", t.likes.size(), "forum_fid", t.fid, "favour_status", me != null && me.favourites.contains(t.tid) ? 1 : 0));
        c.vars.put("postlist", page(list, page, POSTS_PER_PAGE).stream().map(p -> {
            List<Comment> comments = comments(p.pid);
            return map("pid", p.pid, "tid", p.tid, "first", p.first ? 1 : 0, "authorid", p.authorid, "author", name(p.authorid),
                    "groupid", user(p.authorid).groupid, "vcat_id", 0, "dbdateline", p.dateline, "number", String.valueOf(all.indexOf(p) + 1),
                    "message", p.message, "imagelist", p.aids.stream().filter(aid -> !p.message.contains("[attach]" + aid + "[/attach]")).collect(Collectors.toList()),
                    "attachments", p.aids.stream().map(ForumServer::attachment).collect(Collectors.toList()),
                    "is_recommend", me != null && p.likes.contains(me.uid) ? 1 : 0, "support", p.likes.size(),
                    "comments", map("count", comments.size(), "list", comments.stream().limit(3).map(ForumServer::comment).collect(Collectors.toList())));
        }).collect(Collectors.toList()));
    }

    static void getcomment(Call c) {
        post(c.i("pid"));
        c.vars.put("list", page(comments(c.i("pid")), c.i("page"), COMMENTS_PER_PAGE).stream().map(ForumServer::comment).collect(Collectors.toList()));
        c.vars.put("perpage", COMMENTS_PER_PAGE);
    }

    static String text(Call c, String key) {
        String text = c.s(key).trim();
        if (text.isEmpty()) throw new Fail("post_sm_isnull", "抱歉，您尚未输入内容");
        return text;
    }

    static void sendcomment(Call c) {
        User me = c.me();
        Post p = post(c.i("pid"));
        Comment m = new Comment();
        m.comment = text(c, "message");
        m.id = next(data.comments, o -> o.id);
        m.pid = p.pid;
        m.authorid = me.uid;
        m.replied = data.comments.stream().filter(o -> o.id == c.i("reply_commentid")).mapToInt(o -> o.authorid).findFirst().orElse(0);
        data.comments.add(m);
        notify(p.authorid, me.uid, "post", userLink(me) + " 点评了您在 " + threadLink(topic(p.tid)) + " 的帖子");
        c.ok("comment_add_succeed", "点评成功");
    }

    static void uploadattach(Call c) {
        User me = c.me();
        byte[] file = need(c.files.get("Filedata"), "upload_error", "上传失败");
        // The new aid is one above the highest aid still in attachments, so after a delete an aid
        // can be given out again.
        int aid = data.attachments.keySet().stream().mapToInt(Integer::intValue).max().orElse(0) + 1;
        data.attachments.put(aid, me.uid);
        data.uploads.put(aid, file);
        c.vars.put("uploadstatus", aid);
    }

    /** Hands the caller's unused uploads named in attachlist to the post. */
    static void attach(Call c, Post p) {
        for (String aid : c.s("attachlist").split(",")) {
            if (aid.matches("\\d+") && Integer.valueOf(p.authorid).equals(data.attachments.get(Integer.valueOf(aid)))
                    && data.posts.stream().noneMatch(o -> o.aids.contains(Integer.valueOf(aid)))) {
                p.aids.add(Integer.valueOf(aid));
            }
        }
    }

    static void deleteattach(Call c) {
        User me = c.me();
        Post p = post(c.i("pid"));
        for (String aid : c.s("aids").split(",")) {
            if (aid.matches("\\d+") && Integer.valueOf(me.uid).equals(data.attachments.get(Integer.valueOf(aid)))) {
                data.attachments.remove(Integer.valueOf(aid));
                p.aids.remove(Integer.valueOf(aid));
            }
        }
        c.ok("deleteattach_succeed", "附件删除成功");
    }

    static Post newPost(Call c, User me, int tid) {
        Post p = new Post();
        p.message = text(c, "message");
        p.pid = next(data.posts, o -> o.pid);
        p.tid = tid;
        p.authorid = me.uid;
        p.dateline = now();
        attach(c, p);
        data.posts.add(p);
        return p;
    }

    static void newthread(Call c) {
        User me = c.me();
        Forum f = forum(c.i("fid"));
        if (f == null || "group".equals(f.type)) throw new Fail("forum_nonexistence", "抱歉，指定的版块不存在");
        if (f.typeRequired && !f.types.containsKey(c.s("typeid"))) throw new Fail("post_type_isnull", "抱歉，请选择主题对应的分类");
        Topic t = new Topic();
        t.subject = text(c, "subject");
        t.tid = next(data.threads, o -> o.tid);
        t.fid = f.fid;
        t.typeid = c.i("typeid");
        t.authorid = me.uid;
        t.dateline = now();
        newPost(c, me, t.tid).first = true;
        data.threads.add(t);
        c.vars.put("tid", t.tid);
        c.ok("post_newthread_succeed", "主题发布成功");
    }

    static void sendreply(Call c) {
        User me = c.me();
        Topic t = topic(c.i("tid"));
        newPost(c, me, t.tid);
        notify(t.authorid, me.uid, "post", userLink(me) + " 回复了您的帖子 " + threadLink(t));
        c.ok("post_reply_succeed", "回复发布成功");
    }

    static void editpost(Call c) {
        User me = c.me();
        Post p = post(c.i("pid"));
        Topic t = topic(p.tid);
        if (p.authorid != me.uid) throw new Fail("post_edit_nopermission", "抱歉，您没有权限编辑这个帖子");
        Forum f = forum(t.fid);
        if (!c.post) {
            c.vars.put("first", p.first ? 1 : 0);
            c.vars.put("imagelist", p.aids.stream().map(ForumServer::attachment).collect(Collectors.toList()));
            c.vars.put("subject", p.first ? t.subject : "");
            c.vars.put("message", p.message);
            c.vars.put("typeid", t.typeid);
            c.vars.put("threadtypes", map("types", f.types, "required", f.typeRequired));
            return;
        }
        p.message = text(c, "message");
        if (p.first) {
            t.subject = text(c, "subject");
            t.typeid = c.i("typeid");
        }
        attach(c, p);
        c.ok("post_edit_succeed", "帖子编辑成功");
    }

    static void zan(Call c) {
        User me = c.me();
        boolean onPost = c.s("action").equals("recommend_post");
        List<Integer> likes = onPost ? post(c.i("pid")).likes : topic(c.i("tid")).likes;
        if (likes.contains(me.uid)) {
            throw new Fail(onPost ? "recommend_post_duplicate" : "recommend_duplicate", "您已经评价过了");
        }
        likes.add(me.uid);
        c.ok("recommend_succed", "评价成功");
    }

    static void favthread(Call c) {
        User me = c.me();
        if (c.s("op").equals("delete")) {
            me.favourites.remove(Integer.valueOf(c.i("tid")));
            c.ok("favorite_delete_succeed", "已取消收藏");
            return;
        }
        Topic t = topic(c.i("id"));
        if (me.favourites.contains(t.tid)) throw new Fail("favorite_repeat", "抱歉，您已收藏，请勿重复收藏");
        me.favourites.add(t.tid);
        c.ok("favorite_do_success", "收藏成功");
    }

    static void sign(Call c) {
        User me = c.me();
        int fid = c.i("fid");
        if (!me.forums.containsKey(fid)) throw new Fail("sign_not_attention", "请先关注该版块");
        if (today().equals(me.signed.get(fid))) throw new Fail("sign_repeat", "今天已经签到过了");
        int before = level(me.forums.get(fid));
        // signPoints are added to the prestige in that forum, and the level is compared before and
        // after to report an upgrade.
        me.forums.put(fid, me.forums.get(fid) + data.signPoints);
        me.signed.put(fid, today());
        int after = level(me.forums.get(fid));
        c.vars.put("signdata", map("gameid", fid, "add_all_pvalue", data.signPoints, "upgrade", after > before ? 1 : 0,
                "newpname", data.levels.get(after - 1).name, "newplevel", after));
        c.ok("sign_succeed", "签到成功");
    }

    static void report(Call c) {
        Report r = new Report();
        r.uid = c.me().uid;
        r.tid = topic(c.i("tid")).tid;
        r.rid = c.i("rid");
        r.rtype = c.s("rtype");
        String[] message = text(c, "message").split(",", 2);
        r.reason = message[0];
        r.text = message.length > 1 ? message[1] : "";
        data.reports.add(r);
        c.ok("report_succeed", "举报成功，感谢您的反馈");
    }

    static void attention(Call c) {
        String type = c.s("type");
        if (type.equals("randforums")) {
            c.vars.put("list", data.forums.stream().filter(f -> !"group".equals(f.type) && (c.me == null || !c.me.forums.containsKey(f.fid)))
                    .map(f -> map("fid", f.fid, "name", f.name, "icon", icon(f.fid))).collect(Collectors.toList()));
        } else if (type.equals("forumlist")) {
            User who = c.who();
            c.vars.put("forumlist", who.forums.entrySet().stream().map(e -> map("fid", e.getKey(), "forum_name", forum(e.getKey()).name,
                    "icon", icon(e.getKey()), "pvalue", e.getValue(), "plevel", level(e.getValue()),
                    "sign_status", today().equals(who.signed.get(e.getKey())) ? 1 : 0)).collect(Collectors.toList()));
            c.vars.put("plevel_setting", levelSetting());
        } else {
            User me = c.me();
            Map<Integer, Boolean> done = new LinkedHashMap<>();
            for (String fid : c.s("fids").split(",")) {
                Forum f = fid.matches("\\d+") ? forum(Integer.parseInt(fid)) : null;
                if (f == null || "group".equals(f.type)) continue;
                if (type.equals("attention")) {
                    me.forums.putIfAbsent(f.fid, 0);
                } else {
                    me.forums.remove(f.fid);
                }
                done.put(f.fid, true);
            }
            if (done.isEmpty()) throw new Fail("forum_nonexistence", "抱歉，指定的版块不存在");
            c.vars.put("list", done);
            c.vars.put("prestige", prestige(me, done.keySet().iterator().next()));
            if (type.equals("attention")) {
                c.ok("attention_succeed", "关注成功");
            } else {
                c.ok("cancel_attention_succeed", "已取消关注");
            }
        }
    }

    static Map<String, Object> userItem(User u, User me) {
        return map("uid", u.uid, "username", u.username, "nickname", u.signature, "is_subscribe", me != null && me.following.contains(u.uid) ? 1 : 0);
    }

    static void subscribe(Call c) {
        if (!c.post) {
            User who = c.who();
            List<User> users = c.s("type").equals("follower")
                    ? data.users.stream().filter(u -> u.following.contains(who.uid)).collect(Collectors.toList())
                    : who.following.stream().map(ForumServer::user).collect(Collectors.toList());
            c.vars.put("list", page(users, c.i("page"), Integer.MAX_VALUE).stream().map(u -> userItem(u, c.me)).collect(Collectors.toList()));
            return;
        }
        User me = c.me();
        User u = need(user(c.i("touid")), "space_does_not_exist", "用户不存在");
        me.following.remove(Integer.valueOf(u.uid));
        if (c.s("is_subscribe").equals("on")) {
            if (u == me) throw new Fail("follow_not_follow_self", "不能关注自己");
            me.following.add(u.uid);
            notify(u.uid, me.uid, "follow", userLink(me) + " 关注了您");
        }
        c.ok("subscribe_succeed", "操作成功");
    }

    static void addfriend(Call c) {
        User me = c.me();
        User u = need(user(c.i("uid")), "space_does_not_exist", "用户不存在");
        if (u == me || me.friends.contains(u.uid)) throw new Fail("friends_add_repeat", "你们已经是好友了");
        if (!c.s("add2submit").isEmpty()) {
            if (!me.requests.remove(Integer.valueOf(u.uid))) throw new Fail("friends_request_nonexistence", "对方没有向您发出好友请求");
            me.friends.add(u.uid);
            u.friends.add(me.uid);
            notify(u.uid, me.uid, "friend", userLink(me) + " 和您成为了好友");
            c.ok("friends_add", "你们已成为好友");
            return;
        }
        if (!u.requests.contains(me.uid)) u.requests.add(me.uid);
        notify(u.uid, me.uid, "friend", userLink(me) + " 请求加您为好友 " + c.s("note")
                + " <a href=\"home.php?mod=spacecp&ac=friend&op=add&uid=" + me.uid + "&from=notice\">批准申请</a>");
        c.ok("friends_request_sent", "好友请求已发送，请等待对方验证");
    }

    static void profile(Call c) {
        User u = c.who();
        List<Topic> threads = data.threads.stream().filter(t -> t.authorid == u.uid).sorted(Comparator.comparingLong(t -> -t.dateline)).collect(Collectors.toList());
        Map<String, Object> space = map("uid", u.uid, "username", u.username, "nickname", u.signature,
                "is_subscribe", c.me != null && c.me.following.contains(u.uid) ? 1 : 0, "groupid", u.groupid, "vcat_id", 0,
                "age", u.age, "gender", u.gender, "extcredits1", u.extcredits1, "extcredits2", u.extcredits2, "extcredits4", u.extcredits4,
                "extcredits8", u.extcredits8, "follower", data.users.stream().filter(o -> o.following.contains(u.uid)).count(),
                "following", u.following.size(), "favour_thread_num", u.favourites.size(), "attention_forums_num", u.forums.size(),
                "attention_forums", u.forums.keySet().stream().map(fid -> forum(fid).name).collect(Collectors.toList()), "threads", threads.size(),
                "threads_list", threads.stream().limit(3).map(t -> map("subject", t.subject, "summary", summary(firstPost(t).message))).collect(Collectors.toList()));
        c.vars.put("space", space);
    }

    static void editprofile(Call c) {
        User me = c.me();
        if (c.p.containsKey("nickname")) me.signature = c.s("nickname");
        if (c.files.containsKey("Filedata")) {
            me.avatar = c.files.get("Filedata");
            c.ok("api_uploadavatar_success", "头像上传成功");
        } else {
            c.ok("profile_edit_succeed", "资料更新成功");
        }
    }

    static void friend(Call c) {
        User who = c.who();
        List<User> friends = page(who.friends, c.i("page"), Integer.MAX_VALUE).stream().map(ForumServer::user).collect(Collectors.toList());
        c.vars.put("list", friends.stream().map(u -> map("uid", u.uid, "username", u.username)).collect(Collectors.toList()));
        c.vars.put("count", who.friends.size());
    }

    static void myfavforum(Call c) {
        User who = c.who();
        List<Integer> tids = new ArrayList<>(who.favourites);
        Collections.reverse(tids);
        c.vars.put("list", page(tids, c.i("page"), PAGE).stream().map(ForumServer::topic)
                .map(t -> map("tid", t.tid, "title", t.subject, "forumname", forum(t.fid).name, "author", name(t.authorid))).collect(Collectors.toList()));
        c.vars.put("perpage", PAGE);
    }

    static void mythread(Call c) {
        User who = c.who();
        c.vars.put("perpage", PAGE);
        if (c.s("type").equals("reply")) {
            List<Post> replies = data.posts.stream().filter(p -> p.authorid == who.uid && !p.first).collect(Collectors.toList());
            List<Integer> tids = replies.stream().sorted(Comparator.comparingLong(p -> -p.dateline)).map(p -> p.tid).distinct().collect(Collectors.toList());
            c.vars.put("data", page(tids, c.i("page"), PAGE).stream().map(ForumServer::topic).map(t -> map("tid", t.tid, "authorid", who.uid,
                    "author", who.username, "subject", t.subject, "forumname", forum(t.fid).name,
                    "messagelist", replies.stream().filter(p -> p.tid == t.tid).map(p -> map("message", summary(p.message), "time", date(p.dateline, "yyyy-MM-dd HH:mm")))
                            .collect(Collectors.toList()))).collect(Collectors.toList()));
            return;
        }
        List<Topic> threads = data.threads.stream().filter(t -> t.authorid == who.uid).sorted(Comparator.comparingLong(t -> -t.dateline)).collect(Collectors.toList());
        c.vars.put("data", page(threads, c.i("page"), PAGE).stream().map(t -> {
            Map<String, Object> item = threadItem(t);
            item.put("dateline", date(t.dateline, "yyyy-MM-dd HH:mm"));
            item.put("forumname", forum(t.fid).name);
            return item;
        }).collect(Collectors.toList()));
    }

    static void notice(Call c) {
        User me = c.me();
        List<Notice> mine = data.notices.stream().filter(n -> n.uid == me.uid).sorted(Comparator.comparingLong(n -> -n.dateline)).collect(Collectors.toList());
        c.vars.put("noticelist", mine.stream().map(n -> map("uid", n.uid, "type", n.type, "from_num", 1, "authorid", n.authorid, "author", name(n.authorid),
                "note", n.note, "new", n.unread ? 1 : 0, "id", n.id, "reason", "", "from_id", 0, "dateline", n.dateline,
                "friendly_time", date(n.dateline, "yyyy-MM-dd HH:mm"))).collect(Collectors.toList()));
        mine.forEach(n -> n.unread = false);
    }

    static void xpm(Call c) {
        User me = c.me();
        Comparator<Pm> newest = Comparator.comparingInt(m -> -m.msgid);
        if (c.s("action").equals("getPmList")) {
            Map<Integer, Pm> last = new LinkedHashMap<>();
            // Messages are sorted newest first, so putIfAbsent keeps each talker's latest message
            // and the talkers come out in order of recency.
            data.pms.stream().filter(m -> m.from == me.uid || m.to == me.uid).sorted(newest).forEach(m -> last.putIfAbsent(m.from == me.uid ? m.to : m.from, m));
            List<Map<String, Object>> rs = last.entrySet().stream().map(e -> {
                Pm m = e.getValue();
                User talker = user(e.getKey());
                return map("msgid", m.msgid, "talker_yyuid", talker.yyuid, "talker_bbsuid", talker.uid, "talker_bbsusername", talker.username,
                        "content", m.content, "send_time", m.dateline, "s_time", date(m.dateline, "HH:mm"), "s_date", date(m.dateline, "yyyy-MM-dd"),
                        "msg_status", status(m, me));
            }).collect(Collectors.toList());
            int start = Math.min(rs.size(), Math.max(0, c.i("start")));
            // start and pnum page through the conversations. A negative start counts as 0, and
            // pnum below 1 counts as 1.
            c.vars.put("rs", rs.subList(start, Math.min(rs.size(), start + Math.max(1, c.i("pnum")))));
            return;
        }
        User talker = need(user(c.i("talker_bbsuid")), "space_does_not_exist", "用户不存在");
        List<Pm> dialog = data.pms.stream().filter(m -> m.from == me.uid && m.to == talker.uid || m.from == talker.uid && m.to == me.uid)
                .sorted(newest).collect(Collectors.toList());
        // maxmsgid pages backwards: only messages older than it are given, at most pernum of them,
        // and at least one.
        List<Map<String, Object>> list = dialog.stream().filter(m -> c.i("maxmsgid") <= 0 || m.msgid < c.i("maxmsgid")).limit(Math.max(1, c.i("pernum")))
                .map(m -> map("msgid", m.msgid, "content", m.content.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"),
                        "send_time", m.dateline, "msg_status", status(m, me), "spk_bbsuid", m.from,
                        "spk_avatar", StringUtils.getAvatarUrl(m.from, "middle"), "talker_bbsuid", talker.uid, "talker_bbsusername", talker.username))
                .collect(Collectors.toList());
        // Reading a dialog marks the messages sent to the caller as read, even those beyond the
        // page that was returned.
        dialog.stream().filter(m -> m.to == me.uid).forEach(m -> m.unread = false);
        c.vars.put("rs", map("dailogMsgList", list, "dailogMsgNum", dialog.size()));
    }

    /** 9: sent by me; 16: new to me; 24: read by me. */
    static int status(Pm m, User me) {
        return m.from == me.uid ? 9 : m.unread ? 16 : 24;
    }

    static void message(Call c) {
        User me = c.me();
        User to = need(data.users.stream().filter(u -> u.username.equals(c.s("msgto"))).findFirst().orElse(null), "message_can_not_send_2", "收件人不存在");
        if (to == me) throw new Fail("message_can_not_send_to_self", "不能给自己发送消息");
        Pm m = new Pm();
        m.content = text(c, "message");
        m.msgid = next(data.pms, o -> o.msgid);
        m.from = me.uid;
        m.to = to.uid;
        m.dateline = now();
        m.unread = true;
        data.pms.add(m);
        c.ok("pm_send_succeed", "消息发送成功");
    }

    static void searchpost(Call c) {
        String key = c.s("srchtxt").trim();
        if (key.isEmpty()) throw new Fail("search_invalid", "请输入搜索内容");
        List<Topic> found = data.threads.stream().filter(t -> t.subject.contains(key) || firstPost(t).message.contains(key))
                .sorted(Comparator.comparingLong(t -> -t.dateline)).collect(Collectors.toList());
        c.vars.put("searchresult", page(found, c.i("page"), PAGE).stream().map(t -> map("tid", t.tid, "subject", t.subject,
                "message", summary(firstPost(t).message), "forumname", forum(t.fid).name, "dateline", date(t.dateline, "yyyy-MM-dd HH:mm")))
                .collect(Collectors.toList()));
    }

    static void searchuser(Call c) {
        String key = c.s("username").trim();
        if (key.isEmpty()) throw new Fail("search_invalid", "请输入搜索内容");
        List<User> found = data.users.stream().filter(u -> u.username.contains(key)).collect(Collectors.toList());
        c.vars.put("searchresult", page(found, c.i("page"), PAGE).stream().map(u -> userItem(u, c.me)).collect(Collectors.toList()));
    }

    // ---- images ----

    /** The avatar its user uploaded (the path ends in the uid's digits, then _avatar_SIZE.jpg), else a made-up one. */
    static void avatar(StandIns.Request r) throws IOException {
        User u;
        synchronized (ForumServer.class) {
            // Everything from _avatar on is removed, and then every non-digit, so only the uid's
            // digits remain.
            u = user(Integer.parseInt(r.path.replaceAll("_avatar.*|\\D", "")));
        }
        if (u != null && u.avatar != null) {
            r.send(200, "application/octet-stream", u.avatar);
        } else {
            image(r);
        }
    }

    /** An attachment's upload (also as its .thumb.jpg); a seeded one or another image is made up, an aid that doesn't exist gets 404. */
    static void att(StandIns.Request r) throws IOException {
        Matcher m = Pattern.compile("/forum/(\\d+)\\.png(\\.thumb\\.jpg)?").matcher(r.path);
        Integer aid = m.matches() ? Integer.valueOf(m.group(1)) : null;
        boolean known;
        byte[] upload;
        synchronized (ForumServer.class) {
            // A path that names no attachment leaves aid null, counts as known and gets a made-up
            // image.
            known = aid == null || data.attachments.containsKey(aid);
            upload = data.uploads.get(aid);
        }
        if (!known) {
            r.send(404, "text/plain", new byte[0]);
        } else if (upload != null) {
            r.send(200, "application/octet-stream", upload);
        } else {
            image(r);
        }
    }

    /** The reports kept, as JSON. */
    public static synchronized String reports() {
        return GSON.toJson(data.reports);
    }

    /** A made-up image: a small PNG in a colour taken from its path. */
    static void image(StandIns.Request r) throws IOException {
        BufferedImage image = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics g = image.getGraphics();
        // The 0x404040 bits keep each channel at 0x40 or above. Dropping .thumb.jpg gives a
        // thumbnail the same colour as its full image.
        g.setColor(new Color(0x404040 | r.path.replace(".thumb.jpg", "").hashCode() & 0xFFFFFF));
        g.fillRect(0, 0, 40, 30);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        r.send(200, "image/png", out.toByteArray());
    }
}
