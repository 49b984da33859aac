/*
 * Sends every forum API call through one shared Volley queue and hands each result back as an
 * event. Each public method turns its arguments into a parameter map. Reads become GET URLs
 * through buildUrlParams and run as ApiRequest, while writes become multipart POSTs through
 * MultipartRequest, which adds the stored formhash. On every network response, ApiRequest posts
 * unread counts, saves a changed formhash that later MultipartRequest posts reuse, and logs out
 * when the server reports member uid 0. Results go out on EventBus, or to a Listener for uploads,
 * attachment deletes, thread publishing and post edits. First-page or unfiltered reads use fixed
 * cache keys that invalidate can target.
 */
package com.duowan.bbs.api;

import android.content.pm.PackageInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.util.Pair;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.Volley;
import com.duowan.bbs.AppContext;
import com.duowan.bbs.AppPreferencesHelper;
import com.duowan.bbs.bean.URLs;
import com.duowan.bbs.comm.AddFriendReq;
import com.duowan.bbs.comm.AttentionReq;
import com.duowan.bbs.comm.AttentionVar;
import com.duowan.bbs.comm.CancelAttentionReq;
import com.duowan.bbs.comm.ChatUserReq;
import com.duowan.bbs.comm.DeleteAttachReq;
import com.duowan.bbs.comm.EditPostReq;
import com.duowan.bbs.comm.EditProfileReq;
import com.duowan.bbs.comm.FavorThreadReq;
import com.duowan.bbs.comm.ForumDisplayNewsReq;
import com.duowan.bbs.comm.ForumDisplayNewsVar;
import com.duowan.bbs.comm.ForumDisplayReq;
import com.duowan.bbs.comm.ForumDisplayVar;
import com.duowan.bbs.comm.ForumDisplayVideosReq;
import com.duowan.bbs.comm.ForumDisplayVideosVar;
import com.duowan.bbs.comm.ForumIndexVar;
import com.duowan.bbs.comm.GetAttentionListReq;
import com.duowan.bbs.comm.GetAttentionListVar;
import com.duowan.bbs.comm.GetChatListReq;
import com.duowan.bbs.comm.GetChatListVar;
import com.duowan.bbs.comm.GetChatReq;
import com.duowan.bbs.comm.GetChatVar;
import com.duowan.bbs.comm.GetCommentReq;
import com.duowan.bbs.comm.GetCommentVar;
import com.duowan.bbs.comm.GetFriendReq;
import com.duowan.bbs.comm.GetFriendVar;
import com.duowan.bbs.comm.GetMessageListVar;
import com.duowan.bbs.comm.GetPostReq;
import com.duowan.bbs.comm.GetPostVar;
import com.duowan.bbs.comm.GetRecommendForumListVar;
import com.duowan.bbs.comm.GetUserCollectionsReq;
import com.duowan.bbs.comm.GetUserCollectionsVar;
import com.duowan.bbs.comm.GetUserProfileReq;
import com.duowan.bbs.comm.GetUserProfileVar;
import com.duowan.bbs.comm.GetUserRepliesReq;
import com.duowan.bbs.comm.GetUserRepliesVar;
import com.duowan.bbs.comm.GetUserSubscribeListReq;
import com.duowan.bbs.comm.GetUserSubscribeListVar;
import com.duowan.bbs.comm.GetUserThreadsReq;
import com.duowan.bbs.comm.GetUserThreadsVar;
import com.duowan.bbs.comm.ImageItem;
import com.duowan.bbs.comm.PublishThreadReq;
import com.duowan.bbs.comm.PublishThreadVar;
import com.duowan.bbs.comm.ReportThreadEvent;
import com.duowan.bbs.comm.ReportThreadReq;
import com.duowan.bbs.comm.Rsp;
import com.duowan.bbs.comm.SearchReq;
import com.duowan.bbs.comm.SearchThreadListVar;
import com.duowan.bbs.comm.SearchUserListVar;
import com.duowan.bbs.comm.SendCommentReq;
import com.duowan.bbs.comm.SendReplyReq;
import com.duowan.bbs.comm.SignReq;
import com.duowan.bbs.comm.SignVar;
import com.duowan.bbs.comm.SubscribeUserEvent;
import com.duowan.bbs.comm.SubscribeUserReq;
import com.duowan.bbs.comm.UploadAttachVar;
import com.duowan.bbs.comm.ViewThreadReq;
import com.duowan.bbs.comm.ViewThreadVar;
import com.duowan.bbs.comm.ZanReq;
import com.duowan.bbs.event.AddFriendEvent;
import com.duowan.bbs.event.AttentionEvent;
import com.duowan.bbs.event.CancelAttentionEvent;
import com.duowan.bbs.event.ChatUserEvent;
import com.duowan.bbs.event.DeleteAttachEvent;
import com.duowan.bbs.event.EditPostEvent;
import com.duowan.bbs.event.EditProfileEvent;
import com.duowan.bbs.event.FavorThreadEvent;
import com.duowan.bbs.event.ForumDisplayEvent;
import com.duowan.bbs.event.ForumDisplayNewsEvent;
import com.duowan.bbs.event.ForumDisplayVideosEvent;
import com.duowan.bbs.event.ForumIndexEvent;
import com.duowan.bbs.event.GetAttentionListEvent;
import com.duowan.bbs.event.GetChatEvent;
import com.duowan.bbs.event.GetChatListEvent;
import com.duowan.bbs.event.GetCommentEvent;
import com.duowan.bbs.event.GetFriendEvent;
import com.duowan.bbs.event.GetMessageEvent;
import com.duowan.bbs.event.GetMyCollectionsEvent;
import com.duowan.bbs.event.GetMyRepliesEvent;
import com.duowan.bbs.event.GetMySubscribeListEvent;
import com.duowan.bbs.event.GetMyThreadsEvent;
import com.duowan.bbs.event.GetPostEvent;
import com.duowan.bbs.event.GetRecommendForumListEvent;
import com.duowan.bbs.event.GetUserProfileEvent;
import com.duowan.bbs.event.LoginEvent;
import com.duowan.bbs.event.MessageCountEvent;
import com.duowan.bbs.event.PublishThreadEvent;
import com.duowan.bbs.event.SearchThreadEvent;
import com.duowan.bbs.event.SearchUserEvent;
import com.duowan.bbs.event.SendCommentEvent;
import com.duowan.bbs.event.SendReplyEvent;
import com.duowan.bbs.event.SignEvent;
import com.duowan.bbs.event.UploadAttachEvent;
import com.duowan.bbs.event.ViewThreadEvent;
import com.duowan.bbs.event.ZanEvent;
import com.duowan.bbs.login.LoginController;
import com.duowan.bbs.login.LoginStatus;
import com.duowan.bbs.util.FileUtils;
import com.google.gson.reflect.TypeToken;

import de.greenrobot.event.EventBus;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.FileBody;

public class ApiClient2 {
    /**
     * Single Volley queue that every call below uses. Its cache holds the responses stored under
     * the cacheKey arguments, and it is the cache that clearCaches, clearUserCaches and invalidate
     * act on.
     */
    private static RequestQueue sRequestQueue;
    /**
     * Built lazily by getUserAgent on first use and then reused for the life of the process; it
     * stays null until the first request asks for headers.
     */
    private static String sUserAgent;

    static {
        // Created once when the class loads, from the application context, so the queue does not
        // depend on any screen's lifetime. Volley.newRequestQueue also starts the queue's
        // dispatcher threads, so requests added later run with no further setup.
        sRequestQueue = Volley.newRequestQueue(AppContext.getInstance());
    }

    /**
     * A null hash is ignored, so a response without formhash cannot erase the stored one. The
     * value persists in preferences across restarts, and MultipartRequest reads it back for each
     * POST it builds.
     */
    static void setFormHash(String formHash) {
        if (formHash != null) AppPreferencesHelper.saveStringPreferenceByKey("form_hash", formHash);
    }

    /**
     * Returns the hash last saved under form_hash. It is null until some response has supplied
     * one, and in that case MultipartRequest sends no formhash field.
     */
    static String getFormHash() {
        return AppPreferencesHelper.loadStringPreferenceByKey("form_hash");
    }

    /**
     * Joins app and device details into one User-Agent, shaped as
     * DuowanBbs_Android/<versionName>_<versionCode>/<OS release>/<model>/<appId>. Each segment
     * after the first starts with a slash. The string is cached in sUserAgent, so package info and
     * Build fields are read only on the first call.
     */
    static String getUserAgent() {
        if (sUserAgent == null) {
            PackageInfo packageInfo = AppContext.getInstance().getPackageInfo();
            String bbs = "DuowanBbs";
            String apkVersion = "/" + packageInfo.versionName + "_" + packageInfo.versionCode;
            String phoneVersion = "/" + Build.VERSION.RELEASE;
            String phoneModel = "/" + Build.MODEL;
            String appId = "/" + AppContext.getInstance().getAppId();
            sUserAgent = "" + bbs + "_" + "Android" + apkVersion + phoneVersion + phoneModel + appId;
        }
        return sUserAgent;
    }

    /**
     * Turns params into a query suffix in which every pair, the first one included, starts with
     * '&', because the result is appended straight onto a URL constant. For {fid=12, page=2} it
     * yields &fid=12&page=2, in HashMap order, so pairs may come out in any order. Values pass
     * through String.valueOf, so a null value is sent as the text null. A null map and an empty
     * map both give an empty string.
     */
    public static String buildUrlParams(HashMap<String, Object> params) {
        if (params == null) return "";
        StringBuilder sb = new StringBuilder();
        for (HashMap.Entry<String, Object> param : params.entrySet()) {
            try {
                // Key and '=' are appended as they are, and only the value is URL-encoded as
                // UTF-8, so keys must already be URL-safe.
                sb.append('&').append(param.getKey()).append('=');
                sb.append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
            } catch (UnsupportedEncodingException ignore) {
            }
        }
        return sb.toString();
    }

    /**
     * GsonRequest subclass used for ordinary API calls. It unwraps the (response, fromNetwork)
     * pair that GsonRequest delivers and applies session bookkeeping to network responses only. It
     * then passes just the parsed response to the caller's listener, which keeps the caller's
     * listener types simple.
     */
    public static class ApiRequest<T extends Rsp> extends GsonRequest<T> {
        public ApiRequest(int method, String url, Type type, String cacheKey, long softTtl, long ttl, boolean readCache, final Response.Listener<T> listener, final Response.ErrorListener errorListener) {
            super(method, url, type, cacheKey, softTtl, ttl, readCache, new Response.Listener<Pair<T, Boolean>>() {
                @Override
                public void onResponse(Pair<T, Boolean> response) {
                    T rsp = response.first;
                    // The second element of the pair tells whether the response came from the
                    // network. Cached copies replayed for readCache calls skip the block below, so
                    // stale counts, hashes or member ids from the cache never change session
                    // state.
                    boolean fromNetwork = response.second;
                    // Variables carries the session fields, and a response without it skips all
                    // bookkeeping but still reaches the listener. Each network response that has
                    // Variables posts a MessageCountEvent with newnotice and newpm, so unread
                    // badges update as a side effect of any call.
                    if (fromNetwork && rsp.Variables != null) {
                        EventBus.getDefault().post(new MessageCountEvent(rsp.Variables.newnotice, rsp.Variables.newpm));
                        // Saves formhash only when it differs from the stored one, which avoids a
                        // preference write on every response. The saved value is the one
                        // MultipartRequest attaches to later POSTs.
                        if (rsp.Variables.formhash != null && !rsp.Variables.formhash.equals(getFormHash())) {
                            setFormHash(rsp.Variables.formhash);
                        }
                        // Logs out only when the server reports member_uid 0 while the local user
                        // id is non-zero. For example, local id 123 with server 0 triggers logout,
                        // while local id 0 with server 0 does not, since the ids are equal. A
                        // non-zero server uid that differs from the local one is left alone.
                        if (rsp.Variables.member_uid != LoginStatus.getLoginUser().getUserId() && rsp.Variables.member_uid == 0) {
                            // session过期
                            LoginController.getInstance().logout();
                        }
                    }
                    // The listener may be null; the bookkeeping above has already run either way.
                    if (listener != null) {
                        listener.onResponse(rsp);
                    }
                }
            }, errorListener);
        }

        /**
         * Sends the same header set on each ApiRequest: Host forced to URLs.HOST, keep-alive,
         * gzip, and the cached User-Agent. This map replaces the superclass headers, since
         * super.getHeaders is not consulted.
         */
        @Override
        public Map<String, String> getHeaders() throws AuthFailureError {
            HashMap<String, String> headers = new HashMap<>();
            headers.put("Host", URLs.HOST);
            headers.put("Connection", "keep-alive");
            headers.put("Accept-Encoding", "gzip");
            headers.put("User-Agent", getUserAgent());
            return headers;
        }
    }

    /**
     * POST variant of ApiRequest that sends form fields and optional files as multipart/form-data.
     * It uses a null cache key, zero TTLs and readCache false, so nothing is read from the cache.
     * It carries the stored formhash unless the caller already set one.
     */
    public static class MultipartRequest<T extends Rsp> extends ApiRequest<T> {
        /**
         * Parts are added to this builder once, in the constructor. getBody builds a fresh entity
         * from it each time it is called, for example on a retry.
         */
        private MultipartEntityBuilder entityBuilder = MultipartEntityBuilder.create();
        /**
         * Entity from the latest getBody call. getBodyContentType reads its Content-Type, whose
         * multipart boundary has to match the boundary written into the body, so both must come
         * from the same build.
         */
        private HttpEntity httpEntity;
        /**
         * May be null when the call uploads no files; buildMultipartEntity checks for that.
         */
        private final Map<String, File> files;
        /**
         * Never null after the constructor, which replaces a null map with an empty one.
         */
        private final Map<String, Object> params;

        public MultipartRequest(String url, Type type, HashMap<String, Object> params, HashMap<String, File> files, final Response.Listener<T> listener, final Response.ErrorListener errorListener) {
            super(Method.POST, url, type, null, 0, 0, false, listener, errorListener);
            this.files = files;
            // A null map is replaced by an empty one. Otherwise the caller's own map is used
            // directly, so the formhash put below lands in that map.
            if (params == null) params = new HashMap<>();
            // formhash is added only when the caller left it unset and a hash has been stored, so
            // a value supplied by the caller wins.
            if (params.get("formhash") == null && getFormHash() != null) {
                params.put("formhash", getFormHash());
            }
            this.params = params;
            // Runs last, after files and params are assigned, because it reads both fields.
            buildMultipartEntity();
        }

        /**
         * Relies on getBody having run first, since httpEntity is set only there. Volley's
         * HurlStack asks for the body before the content type, which keeps the boundary in the
         * header matched to the body. If called before getBody, httpEntity is still null.
         */
        @Override
        public String getBodyContentType() {
            return httpEntity.getContentType().getValue();
        }

        /**
         * Rebuilds the entity and writes it fully into memory, file contents included, so a large
         * upload is held as one byte array. An IOException from reading a file is rethrown as
         * AuthFailureError, the only checked exception getBody may throw. Volley then fails the
         * request and the error listener runs.
         */
        @Override
        public byte[] getBody() throws AuthFailureError {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            try {
                httpEntity = entityBuilder.build();
                httpEntity.writeTo(bos);
            } catch (IOException e) {
                VolleyLog.e("IOException writing to ByteArrayOutputStream");
                throw new AuthFailureError("IOException writing to ByteArrayOutputStream", e);
            }
            return bos.toByteArray();
        }

        /**
         * Adds each file first as a FileBody under its map key, such as Filedata. It then adds
         * every param as a text part, with values passed through String.valueOf, so numbers become
         * decimal text and null becomes the text null.
         */
        private void buildMultipartEntity() {
            if (files != null) {
                for (Map.Entry<String, File> stringFileEntry : files.entrySet()) {
                    entityBuilder.addPart(stringFileEntry.getKey(), new FileBody(stringFileEntry.getValue()));
                }
            }
            // An explicit UTF-8 text type keeps non-ASCII subjects, messages and names intact in
            // each text part.
            ContentType textType = ContentType.create("text/plain", "UTF-8");
            for (Map.Entry<String, Object> stringObjectEntry : params.entrySet()) {
                entityBuilder.addTextBody(stringObjectEntry.getKey(), String.valueOf(stringObjectEntry.getValue()), textType);
            }
        }
    }

    /**
     * Clears every cached response in the shared queue, including the forum index and all
     * first-page lists keyed below.
     */
    public static void clearCaches() {
        sRequestQueue.getCache().clear();
    }

    /**
     * Performs the same full cache clear as clearCaches; no entries are picked out by user.
     */
    public static void clearUserCaches() {
        sRequestQueue.getCache().clear();
    }

    /**
     * Marks one cache entry stale. cacheKey must match the string the read call used, for example
     * forumindex, or getPostList2-12 for forum 12. With fullExpire false, only the soft expiry
     * passes, so Volley may still serve the cached copy while it refreshes. With true, the entry
     * counts as fully expired.
     */
    public static void invalidate(String cacheKey, boolean fullExpire) {
        sRequestQueue.getCache().invalidate(cacheKey, fullExpire);
    }

    /**
     * Posts the account id, token and device id as form fields through a plain GsonRequest instead
     * of ApiRequest. The response therefore does not touch formhash, message counts or logout
     * state, and no formhash is added. Only the parsed response reaches the listener; the network
     * flag is dropped.
     */
    public static void verifyToken(long yyuid, String token, String deviceId, final Response.Listener<Rsp<Rsp.Variables>> listener, Response.ErrorListener errorListener) {
        // All values are strings because getParams must return Map<String, String>; the yyuid is
        // sent as its decimal text.
        final HashMap<String, String> params = new HashMap<>();
        params.put("yyuid", String.valueOf(yyuid));
        params.put("appToken", token);
        params.put("deviceId", deviceId);
        // Null cache key, zero TTLs and readCache false keep this call out of the cache in both
        // directions.
        Request request = new GsonRequest<Rsp<Rsp.Variables>>(Request.Method.POST, URLs.VERIFY_TOKEN, new TypeToken<Rsp<Rsp.Variables>>() {
        }.getType(), null, 0, 0, false, new Response.Listener<Pair<Rsp<Rsp.Variables>, Boolean>>() {
            @Override
            public void onResponse(Pair<Rsp<Rsp.Variables>, Boolean> response) {
                if (listener != null) listener.onResponse(response.first);
            }
        }
                , errorListener) {

            // Repeats the ApiRequest headers, because this anonymous request extends GsonRequest
            // directly and does not inherit them.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Host", URLs.HOST);
                headers.put("Connection", "keep-alive");
                headers.put("Accept-Encoding", "gzip");
                headers.put("User-Agent", getUserAgent());
                return headers;
            }

            // Hands the captured map to Volley as the POST's form parameters.
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return params;
            }
        }.setRetryPolicy(new DefaultRetryPolicy(30000, 0, 1));
        // The retry policy above sets a 30-second timeout, zero retries and backoff multiplier 1,
        // so a timeout goes straight to the error listener. Most calls below use the same policy.
        sRequestQueue.add(request);
    }

    /**
     * Same request shape as verifyToken, plus the chosen username as usernamenew and the gender as
     * decimal text under gendernew. The response again bypasses ApiRequest bookkeeping and sends
     * no formhash.
     */
    public static void activateUser(String username, int gender, long yyuid, String token, String deviceId, final Response.Listener<Rsp<Rsp.Variables>> listener, Response.ErrorListener errorListener) {
        final HashMap<String, String> params = new HashMap<>();
        params.put("usernamenew", username);
        params.put("gendernew", String.valueOf(gender));
        params.put("yyuid", String.valueOf(yyuid));
        params.put("appToken", token);
        params.put("deviceId", deviceId);
        Request request = new GsonRequest<Rsp<Rsp.Variables>>(Request.Method.POST, URLs.ACTIVE_USER, new TypeToken<Rsp<Rsp.Variables>>() {
        }.getType(), null, 0, 0, false, new Response.Listener<Pair<Rsp<Rsp.Variables>, Boolean>>() {
            @Override
            public void onResponse(Pair<Rsp<Rsp.Variables>, Boolean> response) {
                if (listener != null) listener.onResponse(response.first);
            }
        }
                , errorListener) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Host", URLs.HOST);
                headers.put("Connection", "keep-alive");
                headers.put("Accept-Encoding", "gzip");
                headers.put("User-Agent", getUserAgent());
                return headers;
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return params;
            }
        }.setRetryPolicy(new DefaultRetryPolicy(30000, 0, 1));
        sRequestQueue.add(request);
    }

    /**
     * Checks the session with an uncached GET through ApiRequest. A member_uid of 0 in the reply
     * can log the user out before the LoginEvent is posted, because ApiRequest's bookkeeping runs
     * before the listener. Success and failure both arrive as a LoginEvent, built from either the
     * response or the VolleyError.
     */
    public static void validateLogin() {
        Request request = new ApiRequest<Rsp<Rsp.Variables>>(com.android.volley.Request.Method.GET, URLs.LOGIN_VALIDATE_HTTP, new TypeToken<Rsp<Rsp.Variables>>() {
        }.getType(), null, 0, 0, false, new Response.Listener<Rsp<Rsp.Variables>>() {
            @Override
            public void onResponse(Rsp<Rsp.Variables> response) {

                EventBus.getDefault().post(new LoginEvent(response));
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                EventBus.getDefault().post(new LoginEvent(error));
            }
        }).setRetryPolicy(new DefaultRetryPolicy(30000, 0, 1));
        sRequestQueue.add(request);
    }

    /**
     * Asks GET_ATTENTION_FORUMS for type=randforums with readCache false, so each call goes to the
     * network. The result or the error is posted as GetRecommendForumListEvent.
     */
    public static void getRecommendForumList() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("type", "randforums");
        String apiUrl = URLs.GET_ATTENTION_FORUMS + buildUrlParams(params);
        Request request = new ApiRequest<Rsp<GetRecommendForumListVar>>(com.android.volley.Request.Method.GET,
                apiUrl, new TypeToken<Rsp<GetRecommendForumListVar>>() {
        }.getType(), null, 0, 86400L, false, new Response.Listener<Rsp<GetRecommendForumListVar>>() {
            @Override
            public void onResponse(Rsp<GetRecommendForumListVar> response) {

                EventBus.getDefault().post(new GetRecommendForumListEvent(response));
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                EventBus.getDefault().post(new GetRecommendForumListEvent(error));
            }
        }).setRetryPolicy(new DefaultRetryPolicy(30000, 0, 1));
        sRequestQueue.add(request);
    }

    /**
     * Loads the forum index under the fixed key forumindex, with soft TTL 300 and hard TTL 86400.
     * readCache lets the caller get the cached copy, which skips ApiRequest bookkeeping.
     * invalidate with the key forumindex targets this entry.
     */
    public static void getForumIndex2(boolean readCache) {
        Request request = new ApiRequest<Rsp<ForumIndexVar>>(com.android.volley.Request.Method.GET,
                URLs.BBS_INDEX, new TypeToken<Rsp<ForumIndexVar>>() {
        }.getType(), "forumindex", 300L, 86400L, readCache, new Response.Listener<Rsp<ForumIndexVar>>() {
            @Override
            public void onResponse(Rsp<ForumIndexVar> response) {

                EventBus.getDefault().post(new ForumIndexEvent(response));
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                EventBus.getDefault().post(new ForumIndexEvent(error));
            }
        }).setRetryPolicy(new DefaultRetryPolicy(30000, 0, 1));
        sRequestQueue.add(request);
    }

    /**
     * Builds a forum thread-list query. Each active flag sets filter, and later flags overwrite it
     * while their own fields stay. For example, typeId 5 with digest true sends filter=digest,
     * typeid=5 and digest=1. Flags apply in the order typeid, editorrecommend, digest, then author
     * with orderby=dateline.
     */
    public static void getPostList2(int fid, int typeId, boolean digest, boolean recommend, boolean orderBySubject, int pageIndex, boolean readCache) {
        // Final copies let the anonymous listeners rebuild a ForumDisplayReq that matches the
        // query, which is posted together with the response or error.
        final int f_fid = fid;
        final int f_typeId = typeId;
        final boolean f_digest = digest;
        final boolean f_recommend = recommend;
        final boolean f_order_by_subject = orderBySubject;
        final int page = pageIndex;
        HashMap<String, Object> params = new HashMap<>();
        params.put("fid", f_fid);
        params.put("page", page);
        if (typeId != 0) {
            params.put("filter", "typeid");
            params.put("typeid", typeId);
        }
        if (recommend) {
            params.put("filter", "editorrecommend");
            params.put("editorrecommend", 1);
        }
        if (digest) {
            params.put("filter", "digest");
            params.put("digest", 1);
        }
        if (orderBySubject) {
            params.put("filter", "author");
            params.put("orderby", "dateline");
        }

        String apiUrl = URLs.POST_LIST + buildUrlParams(params);
        String cacheKey = null;
        // Only the plain first page gets a cache key, one per forum: fid 12 gives getPostList2-12.
        // Filtered views and later pages get a null key, so they never use that entry.
        if ((typeId == 0) && !digest && !recommend && !orderBySubject && page == 1) {
            cacheKey = String.format("getPostList2-%d", fid);
        }
        // The keyed entry has soft TTL 0 and hard TTL 86400, and readCache is passed through from
        // the caller.
        Request request = new ApiRequest<Rsp<ForumDisplayVar>>(com.android.volley.Request.Method.GET,
                apiUrl, new TypeToken<Rsp<ForumDisplayVar>>() {
        }.getType(), cacheKey, 0, 86400L, readCache, new Response.Listener<Rsp<ForumDisplayVar>>() {
            @Override
            public void onResponse(Rsp<ForumDisplayVar> response) {

                EventBus.getDefault().post(new ForumDisplayEvent(new ForumDisplayReq(f_fid, f_typeId, f_digest, f_recommend, f_order_by_subject, page), response));
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                EventBus.getDefault().post(new ForumDisplayEvent(new ForumDisplayReq(f_fid, f_typeId, f_digest, f_recommend, f_order_by_subject, page), error));
            }
        }).setRetryPolicy(new DefaultRetryPolicy(30000, 0, 1));
        sRequestQueue.add(request);
    }

    /**
     * Every call for a forum uses the same key, for example getForumNewsList-12, because the query
     * has no page or filter. The call uses soft TTL 300 and hard TTL 86400 and posts
     * ForumDisplayNewsEvent.
     */
    public static void getForumNewsList(int fid, boolean readCache) {
        final int f_fid = fid;
        HashMap<String, Object> params = new HashMap<>();
        params.put("fid", f_fid);
        String apiUrl = URLs.FORUM_NEWS_LIST + buildUrlParams(params);
        String cacheKey = String.format("getForumNewsList-%d", f_fid);
        Request request = new ApiRequest<Rsp<ForumDisplayNewsVar>>(com.android.volley.Request.Method.GET,
                apiUrl, new TypeToken<Rsp<ForumDisplayNewsVar>>() {
        }.getType(), cacheKey, 300L, 86400L, readCache, new Response.Listener<Rsp<ForumDisplayNewsVar>>() {
            @Override
            public void onResponse(Rsp<ForumDisplayNewsVar> response) {

                EventBus.getDefault().post(new ForumDisplayNewsEvent(new ForumDisplayNewsReq(f_fid), response));
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                EventBus.getDefault().post(new ForumDisplayNewsEvent(new ForumDisplayNewsReq(f_fid), error));
            }
        }).setRetryPolicy(new DefaultRetryPolicy(30000, 0, 1));
        sRequestQueue.add(request);
    }

    /**
     * Mirrors getForumNewsList against the videos URL. It is keyed getForumVideosList-<fid> with
     * the same TTLs and posts ForumDisplayVideosEvent.
     */
    public static void getForumVideosList(int fid, boolean readCache) {
        final int f_fid = fid;
        HashMap<String, Object> params = new HashMap<>();
        params.put("fid", f_fid);
        String apiUrl = URLs.FORUM_VIDEOS_LIST + buildUrlParams(params);
        String cacheKey = String.format("getForumVideosList-%d", f_fid);
        Request request = new ApiRequest<Rsp<ForumDisplayVideosVar>>(com.android.volley.Request.Method.GET,
                apiUrl, new TypeToken<Rsp<ForumDisplayVideosVar>>() {
        }.getType(), cacheKey, 300L, 86400L, readCache, new Response.Listener<Rsp<ForumDisplayVideosVar>>() {
            @Override
            public void onResponse(Rsp<ForumDisplayVideosVar> response) {

                EventBus.getDefault().post(new ForumDisplayVideosEvent(new ForumDisplayVideosReq(f_fid), response));
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                EventBus.getDefault().post(new ForumDisplayVideosEvent(new ForumDisplayVideosReq(f_fid), error));
            }
        }).setRetryPolicy(new DefaultRetryPolicy(30000, 0, 1));
        sRequestQueue.add(request);
    }

    /**
     * Fetches a thread's posts. A non-zero quoteReplyNoticePid replaces paging: only tid,
     * parsesmile and that pid are sent, and page, authorid and ordertype are dropped. Otherwise
     * authorid is sent only when author > 0, and ordertype=1 only when reverseRead is set.
     */
    public static void getReplyList2(final int tid, int quoteReplyNoticePid, final int author, boolean reverseRead, int pageIndex, boolean readCache, final boolean loadAfterEdit) {
        final int f_tid = tid;
        final int f_author = author;
        final boolean f_reverseRead = reverseRead;
        final int page = pageIndex;
        final int f_quoteReplyNoticePid = quoteReplyNoticePid;

        HashMap<String, Object> params = new HashMap<>();
        params.put("tid", f_tid);
        params.put("parsesmile", "yes");
        if (f_quoteReplyNoticePid != 0) {
            params.put("quoteReplyNoticePid", f_quoteReplyNoticePid);
        } else {
            params.put("page", page);
            if (f_author > 0) {
                params.put("authorid", f_author);
            }
            if (f_reverseRead) {
                params.put("ordertype", 1);
            }
        }
        String apiUrl = URLs.POST_DETAIL + buildUrlParams(params);
        String cacheKey = null;
        // Only the default view gets a key: no quote pid, all authors, normal order, first page.
        // For tid 7 the key is getReplyList2-7.
        if (f_quoteReplyNoticePid == 0 && (f_author == 0) && !f_reverseRead && page == 1) {
            cacheKey = String.format("getReplyList2-%d", tid);
        }
        Request request = new ApiRequest<Rsp<ViewThreadVar>>(com.android.volley.Request.Method.GET,
                apiUrl, new TypeToken<Rsp<ViewThreadVar>>() {
        }.getType(), cacheKey, 0, 86400L, readCache, new Response.Listener<Rsp<ViewThreadVar>>() {
            @Override
            public void onResponse(Rsp<ViewThreadVar> response) {

                // loadAfterEdit is not sent to the server. It only travels inside the
                // ViewThreadReq that is posted with the response or the error.
                EventBus.getDefault().post(new ViewThreadEvent(new ViewThreadReq(f_tid, f_quoteReplyNoticePid, f_author, f_reverseRead, page, loadAfterEdit), response));
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                EventBus.getDefault().post(new ViewThreadEvent(new ViewThreadReq(f_tid, f_quoteReplyNoticePid, f_author, f_reverseRead, page, loadAfterEdit), error));
            }
        }).setRetryPolicy(new DefaultRetryPolicy(30000, 0, 1));
        sRequestQueue.add(request);
    }

    /**
     * Loads the comments on one post, always sending tid, pid and page. Only page 1 is keyed: tid
     * 7 and pid 30 give getPostComment2-7-30.
     */
    public static void getPostComment2(final int tid, final int pid, int pageIndex, boolean readCache) {
        final int f_tid = tid;
        final int f_pid = pid;
        final int page = pageIndex;

        HashMap<String, Object> params = new HashMap<>();
        params.put("tid", f_tid);
        params.put("pid", f_pid);
        params.put("page", page);
        String apiUrl = URLs.GET_POST_COMMENT + buildUrlParams(params);
        String cacheKey = null;
        if (page == 1) {
            cacheKey = String.format("getPostComment2-%d-%d", tid, pid);
        }
        Request request = new ApiRequest<Rsp<GetCommentVar>>(com.android.volley.Request.Method.GET,
                apiUrl, new TypeToken<Rsp<GetCommentVar>>() {
        }.getType(), cacheKey, 0, 86400L, readCache, new Response.Listener<Rsp<GetCommentVar>>() {
            @Override
            public void onResponse(Rsp<GetCommentVar> response) {

                EventBus.getDefault().post(new GetCommentEvent(new GetCommentReq(f_tid, f_pid, page), response));
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                EventBus.getDefault().post(new GetCommentEvent(new GetCommentReq(f_tid, f_pid, page), error));
            }
        }).setRetryPolicy(new DefaultRetryPolicy(30000, 0, 1));
        sRequestQueue.add(request);
    }

    /**
     * Uploads images one after another and reports through listener rather than EventBus. A
     * background AsyncTask first prepares each file, then uploadAttachImpl sends them in list
     * order from index 0. imageList must be non-empty, since index 0 is read unconditionally.
     */
    public static void uploadAttach(final ArrayList<ImageItem> imageList, final Listener<UploadAttachEvent> listener) {
        new AsyncTask<Void, Void, ArrayList<String>>() {
            @Override
            protected ArrayList<String> doInBackground(Void... params) {
                // attachlist keeps the order and length of imageList. uploadAttachImpl later
                // overwrites each path with its attachment id.
                ArrayList<String> attachlist = new ArrayList<>();
                for (ImageItem imageItem : imageList) {
                    // Non-original images are scaled by FileUtils.ratioImage to fit 1280x1280 and
                    // written to the thumb directory. Originals are sent unchanged.
                    if (!imageItem.isOriginal) {
                        try {
                            String dstPath = FileUtils.ratioImage(imageItem.path,
                                    AppContext.getInstance().getThumbPath(),
                                    1280, 1280);
                            attachlist.add(dstPath);
                        } catch (Exception e) {
                            // If scaling throws, the original path is used instead, so the entry
                            // is kept and the indexes of both lists stay aligned.
                            attachlist.add(imageItem.path);
                        }
                    } else {
                        attachlist.add(imageItem.path);
                    }
                }
                return attachlist;
            }

            @Override
            protected void onPostExecute(ArrayList<String> attachlist) {
                // onPostExecute runs on the main thread once all files are prepared, and starts
                // the first upload.
                uploadAttachImpl(imageList, attachlist, 0, listener);
            }
        }.execute();
    }

    /**
     * Uploads attachlist[index] as the Filedata part with type=image. It recurses only from the
     * success path, so no more than one file of a batch is in flight at a time.
     */
    private static void uploadAttachImpl(final ArrayList<ImageItem> imageList, final ArrayList<String> attachlist,
                                         final int index, final Listener<UploadAttachEvent> listener) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("type", "image");

        HashMap<String, File> files = new HashMap<>();
        files.put("Filedata", new File(attachlist.get(index)));

        Request request = new MultipartRequest<Rsp<UploadAttachVar>>(URLs.UPLOAD_ATTACH,
                new TypeToken<Rsp<UploadAttachVar>>() {
                }.getType(),
                params, files, new Response.Listener<Rsp<UploadAttachVar>>() {
            @Override
            public void onResponse(Rsp<UploadAttachVar> rspUploadAttachVarRsp) {
                // uploadstatus holds the attachment id on success; zero or a negative value means
                // the server refused this file.
                int aid = rspUploadAttachVarRsp.Variables.uploadstatus;
                if (aid > 0) {
                    //上传成功，把返回的附件 id 写回列表
                    attachlist.set(index, String.valueOf(aid));
                    // When more files remain, the next index is uploaded. After the last one, a
                    // single success event reports index = last position. With three images the
                    // chain runs indexes 0, 1 and 2 and then reports once.
                    if (index < attachlist.size() - 1) {
                        uploadAttachImpl(imageList, attachlist, index + 1, listener);
                    } else {
                        listener.onResult(new UploadAttachEvent(imageList, attachlist, index, true, rspUploadAttachVarRsp));
                    }
                } else {
                    // A refusal ends the chain. Entries before index now hold ids, and the rest
                    // still hold paths. For three images with index 1 refused, the event carries
                    // [id0, path1, path2], index 1 and success false.
                    listener.onResult(new UploadAttachEvent(imageList, attachlist, index, false, rspUploadAttachVarRsp));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network error also ends the chain at index, leaving the same mix of ids and
                // paths in the list.
                listener.onResult(new UploadAttachEvent(imageList, attachlist, index, error));
            }
        }).setRetryPolicy(new DefaultRetryPolicy(60000, 0, 1));
        sRequestQueue.add(request);
    }

    /**
     * Removes attachments from a post. aids are joined with commas, so {5, 9} becomes 5,9 and an
     * empty array sends an empty string. The result goes to listener rather than EventBus.
     */
    public static void deleteAttach(final DeleteAttachReq req, final Listener<DeleteAttachEvent> listener) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("tid", req.tid);
        params.put("pid", req.pid);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < req.aids.length; i++) {
            sb.append(req.aids[i]);
            if (i < req.aids.length - 1) sb.append(",");
        }
        params.put("aids", sb.toString());
        Request request = new MultipartRequest<Rsp<Rsp.Variables>>(URLs.DELETE_ATTACH,
                new TypeToken<Rsp<Rsp.Variables>>() {
                }.getType(),
                params, null, new Response.Listener<Rsp<Rsp.Variables>>() {
            @Override
            public void onResponse(Rsp<Rsp.Variables> rspVariablesRsp) {
                listener.onResult(new DeleteAttachEvent(req, rspVariablesRsp));
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onResult(new DeleteAttachEvent(req, error));
            }
        }).setRetryPolicy(new DefaultRetryPolicy(30000, 0, 1));
        sRequestQueue.add(request);
    }

    /**
     * Creates a thread with a multipart POST and topicsubmit=yes. attachlist entries are sent as
     * they are, joined by commas, for example 101,102. The field is left out when the list is null
     * or empty. The outcome goes to listener.
     */
    public static void publishThread(final PublishThreadReq req, final Listener<PublishThreadEvent> listener) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("subject", req.subject);
        params.put("message", req.message);
        params.put("fid", req.fid);
        params.put("typeid", req.typeid);
        params.put("topicsubmit", "yes");
        ArrayList<String> attachIds = req.attachlist;
        if (attachIds != null && attachIds.size() > 0) {
            StringBuilder stringBuilder = new StringBuilder();
            for (int i = 0; i < attachIds.size(); i++) {
                stringBuilder.append(attachIds.get(i));
                if (i < attachIds.size() - 1) stringBuilder.append(",");
            }
            params.put("attachlist", stringBuilder.toString());
        }
        Request request = new MultipartRequest<Rsp<PublishThreadVar>>(URLs.PUB_THREAD,
                new TypeToken<Rsp<PublishThreadVar>>() {
                }.getType(),
                params, null, new Response.Listener<Rsp<PublishThreadVar>>() {
            @Override
            public void onResponse(Rsp<PublishThreadVar> response) {
                listener.onResult(new PublishThreadEvent(req, response));
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onResult(new PublishThreadEvent(req, error));
            }
        }).setRetryPolicy(new DefaultRetryPolicy(30000, 0, 1));
        sRequestQueue.add(request);
    }

    /**
     * Posts a reply with replysubmit=yes and joins attachlist as publishThread does. It announces
     * the result on EventBus as SendReplyEvent instead of using a listener.
     */
    public static void publishReply(final SendReplyReq req) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("message", req.message);
        params.put("fid", req.fid);
        params.put("tid", req.tid);
        params.put("replysubmit", "yes");
        ArrayList<String> attachIds = req.attachlist;
        if (attachIds != null && attachIds.size() > 0) {
            StringBuilder stringBuilder = new StringBuilder();
            for (int i = 0; i < attachIds.size(); i++) {
                stringBuilder.append(attachIds.get(i));
                if (i < attachIds.size() - 1) stringBuilder.append(",");
            }
            params.put("attachlist", stringBuilder.toString());
        }
        Request request = new MultipartRequest<Rsp<Rsp.Variables>>(URLs.REPLY_PUB,
                new TypeToken<Rsp<Rsp.Variables>>() {
                }.getType(),
                params, null, new Response.Listener<Rsp<Rsp.Variables>>() {
            @Override
            public void onResponse(Rsp<Rsp.Variables> response) {

                EventBus.getDefault().post(new SendReplyEvent(req, response));
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                EventBus.getDefault().post(new SendReplyEvent(req, error));
            }
        }).setRetryPolicy(new DefaultRetryPolicy(30000, 0, 1));
        sRequestQueue.add(request);
    }

    /**
     * Sends a comment on one post with commentsubmit=yes and comment=yes. reply_commentid is
     * included only when positive. The result is posted as SendCommentEvent.
     */
    public static void pubComment2(final SendCommentReq req) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("message", req.message);
        params.put("tid", req.tid);
        params.put("pid", req.pid);
        if (req.reply_commentid > 0) {
            params.put("reply_commentid", req.reply_commentid);
        }
        params.put("commentsubmit", "yes");
        params.put("comment", "yes");
        Request request = new MultipartRequest<Rsp<Rsp.Variables>>(URLs.PUB_COMMENT,
                new TypeToken<Rsp<Rsp.Variables>>() {
                }.getType(),
                params, null, new Response.Listener<Rsp<Rsp.Variables>>() {
            @Override
            public void onResponse(Rsp<Rsp.Variables> response) {

                EventBus.getDefault().post(new SendCommentEvent(req, response));
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                EventBus.getDefault().post(new SendCommentEvent(req, error));
            }
        }).setRetryPolicy(new DefaultRetryPolicy(30000, 0, 1));
        sRequestQueue.add(request);
    }

    /**
     * Fetches one post by tid and pid with no cache key and readCache false, so every call goes to
     * the network. The same request object returns in GetPostEvent.
     */
    public static void getPost(GetPostReq req) {
        final GetPostReq f_req = req;

        HashMap<String, Object> params = new HashMap<>();
        params.put("tid", req.tid);
        params.put("pid", req.pid);
        String apiUrl = URLs.GET_POST + buildUrlParams(params);
        Request request = new ApiRequest<Rsp<GetPostVar>>(com.android.volley.Request.Method.GET,
                apiUrl, new TypeToken<Rsp<GetPostVar>>() {
        }.getType(), null, 0, 86400L, false, new Response.Listener<Rsp<GetPostVar>>() {
            @Override
            public void onResponse(Rsp<GetPostVar> response) {

                EventBus.getDefault().post(new GetPostEvent(f_req, response));
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                EventBus.getDefault().post(new GetPostEvent(f_req, error));
            }
        }).setRetryPolicy(new DefaultRetryPolicy(30000, 0, 1));
        sRequestQueue.add(request);
    }

    /**
     * Submits an edit with editsubmit=yes. Subject, typeid and the comma-joined attachlist are
     * sent as in publishThread. The result goes to listener, and the request object is wrapped
     * into the event.
     */
    public static void editPost(EditPostReq req, final Listener<EditPostEvent> listener) {
        final EditPostReq f_req = req;
        HashMap<String, Object> params = new HashMap<>();
        params.put("tid", f_req.tid);
        params.put("pid", f_req.pid);
        params.put("subject", f_req.subject);
        params.put("message", f_req.message);
        params.put("typeid", f_req.typeid);
        params.put("editsubmit", "yes");
        ArrayList<String> attachIds = f_req.attachlist;
        if (attachIds != null && attachIds.size() > 0) {
            StringBuilder stringBuilder = new StringBuilder();
            for (int i = 0; i < attachIds.size(); i++) {
                stringBuilder.append(attachIds.get(i));
                if (i < attachIds.size() - 1) stringBuilder.append(",");
            }
            params.put("attachlist", stringBuilder.toString());
        }
        Request request = new MultipartRequest<Rsp<Rsp.Variables>>(URLs.EDIT_POST,
                new TypeToken<Rsp<Rsp.Variables>>() {
                }.getType(),
                params, null, new Response.Listener<Rsp<Rsp.Variables>>() {
            @Override
            public void onResponse(Rsp<Rsp.Variables> response) {

                listener.onResult(new EditPostEvent(f_req, response));
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                listener.onResult(new EditPostEvent(f_req, error));
            }
        }).setRetryPolicy(new DefaultRetryPolicy(30000, 0, 1));
        sRequestQueue.add(request);
    }

    /**
     * Likes a post when pid > 0, with action recommend_post and the pid. Otherwise it likes the
     * thread, with action recommend and no pid. ZanReq carries the pid as given, so 0 marks the
     * thread case in the event.
     */
    public static void zan(final int tid, int pid) {
        final int f_tid = tid;
        final int f_pid = pid;
        HashMap<String, Object> params = new HashMap<>();
        params.put("tid", f_tid);
        if (f_pid > 0) {
            params.put("pid", f_pid);
            params.put("action", "recommend_post");
        } else {
            params.put("action", "recommend");
        }
        Request request = new MultipartRequest<Rsp<Rsp.Variables>>(URLs.ZAN,
                new TypeToken<Rsp<Rsp.Variables>>() {
                }.getType(),
                params, null, new Response.Listener<Rsp<Rsp.Variables>>() {
            @Override
            public void onResponse(Rsp<Rsp.Variables> response) {
                EventBus.getDefault().post(new ZanEvent(new ZanReq(f_tid, f_pid), response));
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                EventBus.getDefault().post(new ZanEvent(new ZanReq(f_tid, f_pid), error));
            }
        }).setRetryPolicy(new DefaultRetryPolicy(30000, 0, 1));
        sRequestQueue.add(request);
    }

    /**
     * Both directions POST to FAVOR_THREAD with different fields. Adding sends only id=tid.
     * Removing sends tid, type=thread, delfavorite=true and op=delete.
     */
    public static void favorThread(int tid, boolean favor) {
        final FavorThreadReq req = new FavorThreadReq(tid, favor);
        HashMap<String, Object> params = new HashMap<>();
        if (favor) {
            params.put("id", tid);
        } else {
            params.put("tid", tid);
            params.put("type", "thread");
            params.put("delfavorite", "true");
            params.put("op", "delete");
        }
        Request request = new MultipartRequest<Rsp<Rsp.Variables>>(URLs.FAVOR_THREAD,
                new TypeToken<Rsp<Rsp.Variables>>() {
                }.getType(),
                params, null, new Response.Listener<Rsp<Rsp.Variables>>() {
            @Override
            public void onResponse(Rsp<Rsp.Variables> response) {
                EventBus.getDefault().post(new FavorThreadEvent(req, response));
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                EventBus.getDefault().post(new FavorThreadEvent(req, error));
            }
        }).setRetryPolicy(new DefaultRetryPolicy(30000, 0, 1));
        sRequestQueue.add(request);
    }

    /**
     * Posts fid to PRESTIGE_SIGN, then posts SignEvent with a SignReq rebuilt from fid.
     */
    public static void signForum(final int fid) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("fid", fid);
        Request request = new MultipartRequest<Rsp<SignVar>>(URLs.PRESTIGE_SIGN,
                new TypeToken<Rsp<SignVar>>() {
                }.getType(),
                params, null, new Response.Listener<Rsp<SignVar>>() {
            @Override
            public void onResponse(Rsp<SignVar> response) {
                EventBus.getDefault().post(new SignEvent(new SignReq(fid), response));
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                EventBus.getDefault().post(new SignEvent(new SignReq(fid), error));
            }
        }).setRetryPolicy(new DefaultRetryPolicy(30000, 0, 1));
        sRequestQueue.add(request);
    }

    /**
     * Follows several forums in one request, with fids joined by commas, so {3, 8, 21} becomes
     * 3,8,21. A null or empty array sends nothing and posts no event.
     */
    public static void attentionForums(final int[] fids) {
        if (fids != null && fids.length != 0) {
            StringBuilder sb = new StringBuilder();
            sb.append(fids[0]);
            for (int i = 1; i < fids.length; i++) {
                sb.append(",").append(fids[i]);
            }
            HashMap<String, Object> params = new HashMap<>();
            params.put("fids", sb.toString());
            params.put("type", "attention");
            Request request = new MultipartRequest<Rsp<AttentionVar>>(URLs.PRESTIGE_ATTENTION,
                    new TypeToken<Rsp<AttentionVar>>() {
                    }.getType(),
                    params, null, new Response.Listener<Rsp<AttentionVar>>() {
                @Override
                public void onResponse(Rsp<AttentionVar> response) {
                    EventBus.getDefault().post(new AttentionEvent(new AttentionReq(fids), response));
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    EventBus.getDefault().post(new AttentionEvent(new AttentionReq(fids), error));
                }
            }).setRetryPolicy(new DefaultRetryPolicy(30000, 0, 1));
            sRequestQueue.add(request);
        }
    }

    /**
     * Same shape as attentionForums, with type=cancel against CANCEL_ATTENTION_FORUMS. Null or
     * empty input likewise sends nothing and posts no event.
     */
    public static void cancelAttentionForums(final int[] fids) {
        if (fids != null && fids.length != 0) {
            StringBuilder sb = new StringBuilder();
            sb.append(fids[0]);
            for (int i = 1; i < fids.length; i++) {
                sb.append(",").append(fids[i]);
            }
            HashMap<String, Object> params = new HashMap<>();
            params.put("fids", sb.toString());
            params.put("type", "cancel");
            Request request = new MultipartRequest<Rsp<Rsp.Variables>>(URLs.CANCEL_ATTENTION_FORUMS,
                    new TypeToken<Rsp<Rsp.Variables>>() {
                    }.getType(),
                    params, null, new Response.Listener<Rsp<Rsp.Variables>>() {
                @Override
                public void onResponse(Rsp<Rsp.Variables> response) {
                    EventBus.getDefault().post(new CancelAttentionEvent(new CancelAttentionReq(fids), response));
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    EventBus.getDefault().post(new CancelAttentionEvent(new CancelAttentionReq(fids), error));
                }
            }).setRetryPolicy(new DefaultRetryPolicy(30000, 0, 1));
            sRequestQueue.add(request);
        }
    }

    /**
     * Lists followed forums with type=forumlist. uid is sent only when positive and is otherwise
     * left out. readCache is fixed to true and the cache key is null.
     */
    public static void getAttentionList(final int uid) {
        HashMap<String, Object> params = new HashMap<>();
        if (uid > 0) {
            params.put("uid", uid);
        }
        params.put("type", "forumlist");
        String apiUrl = URLs.GET_ATTENTION_FORUMS + buildUrlParams(params);
        Request request = new ApiRequest<Rsp<GetAttentionListVar>>(com.android.volley.Request.Method.GET,
                apiUrl, new TypeToken<Rsp<GetAttentionListVar>>() {
        }.getType(), null, 0, 86400L, true, new Response.Listener<Rsp<GetAttentionListVar>>() {
            @Override
            public void onResponse(Rsp<GetAttentionListVar> response) {
                EventBus.getDefault().post(new GetAttentionListEvent(new GetAttentionListReq(uid), response));
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                EventBus.getDefault().post(new GetAttentionListEvent(new GetAttentionListReq(uid), error));
            }
        }).setRetryPolicy(new DefaultRetryPolicy(30000, 0, 1));
        sRequestQueue.add(request);
    }

    /**
     * Loads one page of subscriptions of the given type. Page 1 is keyed
     * getSubscriberList_<uid>_<type>. uid appears in the key even when it is 0 and therefore left
     * out of the URL.
     */
    public static void getMySubscriberList(final int uid, final String type, final int page, boolean readCache) {
        HashMap<String, Object> params = new HashMap<>();
        if (uid > 0) params.put("uid", uid);
        params.put("type", type);
        params.put("page", page);
        String apiUrl = URLs.MY_SUBSCRIBE + buildUrlParams(params);
        String cacheKey = null;
        if (page == 1) {
            cacheKey = String.format("getSubscriberList_%s_%s", uid, type);
        }
        Request request = new ApiRequest<Rsp<GetUserSubscribeListVar>>(com.android.volley.Request.Method.GET,
                apiUrl, new TypeToken<Rsp<GetUserSubscribeListVar>>() {
        }.getType(), cacheKey, 0, 86400L, readCache, new Response.Listener<Rsp<GetUserSubscribeListVar>>() {
            @Override
            public void onResponse(Rsp<GetUserSubscribeListVar> response) {
                EventBus.getDefault().post(new GetMySubscribeListEvent(new GetUserSubscribeListReq(uid, type, page), response));
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                EventBus.getDefault().post(new GetMySubscribeListEvent(new GetUserSubscribeListReq(uid, type, page), error));
            }
        }).setRetryPolicy(new DefaultRetryPolicy(30000, 0, 1));
        sRequestQueue.add(request);
    }

    /**
     * Changes a subscription by POSTing to the same MY_SUBSCRIBE URL the list reads. touid is sent
     * only for a positive uid, and isSubscribe is passed through as text.
     */
    public static void subscriberUser(final int uid, final String isSubscribe) {
        HashMap<String, Object> params = new HashMap<>();
        if (uid > 0) params.put("touid", uid);
        params.put("is_subscribe", isSubscribe);
        Request request = new MultipartRequest<Rsp<Rsp.Variables>>(URLs.MY_SUBSCRIBE,
                new TypeToken<Rsp<Rsp.Variables>>() {
                }.getType(),
                params, null, new Response.Listener<Rsp<Rsp.Variables>>() {
            @Override
            public void onResponse(Rsp<Rsp.Variables> response) {
                EventBus.getDefault().post(new SubscribeUserEvent(new SubscribeUserReq(uid, isSubscribe), response));
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                EventBus.getDefault().post(new SubscribeUserEvent(new SubscribeUserReq(uid, isSubscribe), error));
            }
        }).setRetryPolicy(new DefaultRetryPolicy(30000, 0, 1));
        sRequestQueue.add(request);
    }

    /**
     * Sends a friend request. A non-empty note goes with addsubmit=true. A null or empty note
     * switches to add2submit=true and sends no note field. uid is sent as decimal text.
     */
    public static void addFriend(final int uid, final String note) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("uid", String.valueOf(uid));
        if (!TextUtils.isEmpty(note)) {
            params.put("note", note);
            params.put("addsubmit", "true");

        } else {
            params.put("add2submit", "true");
        }
        Request request = new MultipartRequest<Rsp<Rsp.Variables>>(URLs.ADD_FRIEND,
                new TypeToken<Rsp<Rsp.Variables>>() {
                }.getType(),
                params, null, new Response.Listener<Rsp<Rsp.Variables>>() {
            @Override
            public void onResponse(Rsp<Rsp.Variables> response) {
                EventBus.getDefault().post(new AddFriendEvent(new AddFriendReq(uid, note), response));
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                EventBus.getDefault().post(new AddFriendEvent(new AddFriendReq(uid, note), error));
            }
        }).setRetryPolicy(new DefaultRetryPolicy(30000, 0, 1));
        sRequestQueue.add(request);
    }

    /**
     * Loads a profile, leaving uid out when it is not positive. There is no cache key, and
     * readCache comes from the caller.
     */
    public static void getUserProfile(final int uid, boolean readCache) {
        HashMap<String, Object> params = new HashMap<>();
        if (uid > 0) {
            params.put("uid", uid);
        }
        String apiUrl = URLs.MY_INFORMATION + buildUrlParams(params);
        Request request = new ApiRequest<Rsp<GetUserProfileVar>>(com.android.volley.Request.Method.GET,
                apiUrl, new TypeToken<Rsp<GetUserProfileVar>>() {
        }.getType(), null, 0, 86400L, readCache, new Response.Listener<Rsp<GetUserProfileVar>>() {
            @Override
            public void onResponse(Rsp<GetUserProfileVar> response) {
                EventBus.getDefault().post(new GetUserProfileEvent(new GetUserProfileReq(uid), response));
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                EventBus.getDefault().post(new GetUserProfileEvent(new GetUserProfileReq(uid), error));
            }
        }).setRetryPolicy(new DefaultRetryPolicy(30000, 0, 1));
        sRequestQueue.add(request);
    }

    /**
     * Updates the profile in one multipart POST. The signature argument is sent in the nickname
     * field and the avatar as a Filedata part, each only when non-empty. With both empty, only
     * formhash, if stored, is sent. The 60-second timeout matches the attachment upload.
     */
    public static void editUserProfile(final String signature, final String avatarPath) {
        final EditProfileReq req = new EditProfileReq(avatarPath, signature);
        HashMap<String, Object> params = new HashMap<>();
        if (!TextUtils.isEmpty(signature)) {
            params.put("nickname", signature);
        }
        HashMap<String, File> files = new HashMap<>();
        if (!TextUtils.isEmpty(avatarPath)) {
            files.put("Filedata", new File(avatarPath));
        }
        Request request = new MultipartRequest<Rsp<Rsp.Variables>>(URLs.EDIT_PROFILE,
                new TypeToken<Rsp<Rsp.Variables>>() {
                }.getType(),
                params, files, new Response.Listener<Rsp<Rsp.Variables>>() {
            @Override
            public void onResponse(Rsp<Rsp.Variables> response) {
                EventBus.getDefault().post(new EditProfileEvent(req, response));
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                EventBus.getDefault().post(new EditProfileEvent(req, error));
            }
        }).setRetryPolicy(new DefaultRetryPolicy(60000, 0, 1));
        sRequestQueue.add(request);
    }

    /**
     * Empty params make buildUrlParams return an empty string, so the notice-list URL is used
     * unchanged. The call uses hard TTL 3600 and readCache from the caller.
     */
    public static void getSystemMessageList(boolean readCache) {
        HashMap<String, Object> params = new HashMap<>();
        String apiUrl = URLs.GET_NOTICELIST + buildUrlParams(params);
        Request request = new ApiRequest<Rsp<GetMessageListVar>>(com.android.volley.Request.Method.GET,
                apiUrl, new TypeToken<Rsp<GetMessageListVar>>() {
        }.getType(), null, 0, 3600L, readCache, new Response.Listener<Rsp<GetMessageListVar>>() {
            @Override
            public void onResponse(Rsp<GetMessageListVar> response) {
                EventBus.getDefault().post(new GetMessageEvent(response));
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                EventBus.getDefault().post(new GetMessageEvent(error));
            }
        }).setRetryPolicy(new DefaultRetryPolicy(30000, 0, 1));
        sRequestQueue.add(request);
    }

    /**
     * Pages private-message threads by offset. start is the caller's cursor, and pnum asks for 20
     * items per page.
     */
    public static void getChatList(final int nextCursor, boolean readCache) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("start", nextCursor);
        params.put("pnum", 20);
        String apiUrl = URLs.GET_PMLIST + buildUrlParams(params);
        Request request = new ApiRequest<Rsp<GetChatListVar>>(com.android.volley.Request.Method.GET,
                apiUrl, new TypeToken<Rsp<GetChatListVar>>() {
        }.getType(), null, 0, 3600L, readCache, new Response.Listener<Rsp<GetChatListVar>>() {
            @Override
            public void onResponse(Rsp<GetChatListVar> response) {
                EventBus.getDefault().post(new GetChatListEvent(new GetChatListReq(nextCursor), response));
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                EventBus.getDefault().post(new GetChatListEvent(new GetChatListReq(nextCursor), error));
            }
        }).setRetryPolicy(new DefaultRetryPolicy(30000, 0, 1));
        sRequestQueue.add(request);
    }

    /**
     * Loads 20 messages of one conversation up to maxmsgid. Only bbsuid and mid go to the server;
     * yyuid only travels in the GetChatReq of the posted event.
     */
    public static void getChat(final int yyuid, final int bbsuid, final int mid, boolean readCache) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("talker_bbsuid", bbsuid);
        params.put("maxmsgid", mid);
        params.put("pernum", 20);
        String apiUrl = URLs.GET_PMDIALOG + buildUrlParams(params);
        Request request = new ApiRequest<Rsp<GetChatVar>>(com.android.volley.Request.Method.GET,
                apiUrl, new TypeToken<Rsp<GetChatVar>>() {
        }.getType(), null, 0, 3600L, readCache, new Response.Listener<Rsp<GetChatVar>>() {
            @Override
            public void onResponse(Rsp<GetChatVar> response) {
                EventBus.getDefault().post(new GetChatEvent(new GetChatReq(yyuid, bbsuid, mid), response));
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                EventBus.getDefault().post(new GetChatEvent(new GetChatReq(yyuid, bbsuid, mid), error));
            }
        }).setRetryPolicy(new DefaultRetryPolicy(30000, 0, 1));
        sRequestQueue.add(request);
    }

    /**
     * Sends a private message, with the item's content as message and the talker's forum username
     * as msgto. The same ChatItem is wrapped into ChatUserEvent for both success and error.
     */
    public static void chatUser(final GetChatVar.ChatItem chatItem) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("message", chatItem.content);
        params.put("msgto", chatItem.talker_bbsusername);
        Request request = new MultipartRequest<Rsp<Rsp.Variables>>(URLs.REPLY_PM_SUBMIT,
                new TypeToken<Rsp<Rsp.Variables>>() {
                }.getType(),
                params, null, new Response.Listener<Rsp<Rsp.Variables>>() {
            @Override
            public void onResponse(Rsp<Rsp.Variables> response) {
                EventBus.getDefault().post(new ChatUserEvent(new ChatUserReq(chatItem), response));
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                EventBus.getDefault().post(new ChatUserEvent(new ChatUserReq(chatItem), error));
            }
        }).setRetryPolicy(new DefaultRetryPolicy(30000, 0, 1));
        sRequestQueue.add(request);
    }

    /**
     * Searches threads by keyword with searchsubmit=yes. The SearchReq records yes as its third
     * argument, where searchUser passes null.
     */
    public static void searchThread(final String keyword, final int pageIndex, boolean readCache) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("srchtxt", keyword);
        params.put("searchsubmit", "yes");
        params.put("page", pageIndex);
        String apiUrl = URLs.SEARCH_LIST + buildUrlParams(params);
        Request request = new ApiRequest<Rsp<SearchThreadListVar>>(com.android.volley.Request.Method.GET,
                apiUrl, new TypeToken<Rsp<SearchThreadListVar>>() {
        }.getType(), null, 0, 3600L, readCache, new Response.Listener<Rsp<SearchThreadListVar>>() {
            @Override
            public void onResponse(Rsp<SearchThreadListVar> response) {

                EventBus.getDefault().post(new SearchThreadEvent(new SearchReq(keyword, pageIndex, "yes"), response));
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                EventBus.getDefault().post(new SearchThreadEvent(new SearchReq(keyword, pageIndex, "yes"), error));
            }
        }).setRetryPolicy(new DefaultRetryPolicy(30000, 0, 1));
        sRequestQueue.add(request);
    }

    /**
     * Searches users by username and page. The keyword is percent-encoded by buildUrlParams, so
     * spaces and non-ASCII text survive in the query.
     */
    public static void searchUser(final String keyword, final int pageIndex, boolean readCache) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("username", keyword);
        params.put("page", pageIndex);
        String apiUrl = URLs.SEARCH_USER_LIST + buildUrlParams(params);
        Request request = new ApiRequest<Rsp<SearchUserListVar>>(com.android.volley.Request.Method.GET,
                apiUrl, new TypeToken<Rsp<SearchUserListVar>>() {
        }.getType(), null, 0, 3600L, readCache, new Response.Listener<Rsp<SearchUserListVar>>() {
            @Override
            public void onResponse(Rsp<SearchUserListVar> response) {

                EventBus.getDefault().post(new SearchUserEvent(new SearchReq(keyword, pageIndex, null), response));
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                EventBus.getDefault().post(new SearchUserEvent(new SearchReq(keyword, pageIndex, null), error));
            }
        }).setRetryPolicy(new DefaultRetryPolicy(30000, 0, 1));
        sRequestQueue.add(request);
    }

    /**
     * Loads one page of friends. uid is always sent, even when 0, where most other user lists here
     * leave it out. Page 1 is keyed getFriendList_<uid>.
     */
    public static void getFriendList(final int uid, final int pageIndex, boolean readCache) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("uid", uid);
        params.put("page", pageIndex);
        String apiUrl = URLs.MY_FRIEND_LIST + buildUrlParams(params);
        String cacheKey = null;
        if (pageIndex == 1) {
            cacheKey = String.format("getFriendList_%s", uid);
        }
        Request request = new ApiRequest<Rsp<GetFriendVar>>(com.android.volley.Request.Method.GET,
                apiUrl, new TypeToken<Rsp<GetFriendVar>>() {
        }.getType(), cacheKey, 0, 3600L, readCache, new Response.Listener<Rsp<GetFriendVar>>() {
            @Override
            public void onResponse(Rsp<GetFriendVar> response) {

                EventBus.getDefault().post(new GetFriendEvent(new GetFriendReq(uid, pageIndex), response));
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                EventBus.getDefault().post(new GetFriendEvent(new GetFriendReq(uid, pageIndex), error));
            }
        }).setRetryPolicy(new DefaultRetryPolicy(30000, 0, 1));
        sRequestQueue.add(request);
    }

    /**
     * Loads favorites. uid is sent only when positive, page 1 is keyed getCollectionList_<uid>,
     * and the hard TTL is 3600.
     */
    public static void getUserCollectionList(final int uid, final int pageIndex, boolean readCache) {
        HashMap<String, Object> params = new HashMap<>();
        if (uid > 0) params.put("uid", uid);
        params.put("page", pageIndex);
        String apiUrl = URLs.MY_FAVOURTHREAD_LIST + buildUrlParams(params);
        String cacheKey = null;
        if (pageIndex == 1) {
            cacheKey = String.format("getCollectionList_%s", uid);
        }
        Request request = new ApiRequest<Rsp<GetUserCollectionsVar>>(com.android.volley.Request.Method.GET,
                apiUrl, new TypeToken<Rsp<GetUserCollectionsVar>>() {
        }.getType(), cacheKey, 0, 3600L, readCache, new Response.Listener<Rsp<GetUserCollectionsVar>>() {
            @Override
            public void onResponse(Rsp<GetUserCollectionsVar> response) {
                EventBus.getDefault().post(new GetMyCollectionsEvent(new GetUserCollectionsReq(uid, pageIndex), response));
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                EventBus.getDefault().post(new GetMyCollectionsEvent(new GetUserCollectionsReq(uid, pageIndex), error));
            }
        }).setRetryPolicy(new DefaultRetryPolicy(30000, 0, 1));
        sRequestQueue.add(request);
    }

    /**
     * Loads a user's threads. uid is sent only when positive, and page 1 is keyed
     * getThreadList_<uid>.
     */
    public static void getUserThreadList(final int uid, final int page, boolean readCache) {
        HashMap<String, Object> params = new HashMap<>();
        if (uid > 0) params.put("uid", uid);
        params.put("page", page);
        String apiUrl = URLs.MY_THREAD_LIST + buildUrlParams(params);
        String cacheKey = null;
        if (page == 1) {
            cacheKey = String.format("getThreadList_%s", uid);
        }
        Request request = new ApiRequest<Rsp<GetUserThreadsVar>>(com.android.volley.Request.Method.GET,
                apiUrl, new TypeToken<Rsp<GetUserThreadsVar>>() {
        }.getType(), cacheKey, 0, 3600L, readCache, new Response.Listener<Rsp<GetUserThreadsVar>>() {
            @Override
            public void onResponse(Rsp<GetUserThreadsVar> response) {
                EventBus.getDefault().post(new GetMyThreadsEvent(new GetUserThreadsReq(uid, page), response));
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                EventBus.getDefault().post(new GetMyThreadsEvent(new GetUserThreadsReq(uid, page), error));
            }
        }).setRetryPolicy(new DefaultRetryPolicy(30000, 0, 1));
        sRequestQueue.add(request);
    }

    /**
     * Loads a user's replies, with page 1 keyed getReplyList_<uid>. That key differs from
     * getReplyList2-<tid> used by getReplyList2, so the two entries never collide.
     */
    public static void getUserReplyList(final int uid, final int page, boolean readCache) {
        HashMap<String, Object> params = new HashMap<>();
        if (uid > 0) params.put("uid", uid);
        params.put("page", page);
        String apiUrl = URLs.MY_REPLIES_LIST + buildUrlParams(params);
        String cacheKey = null;
        if (page == 1) {
            cacheKey = String.format("getReplyList_%s", uid);
        }
        Request request = new ApiRequest<Rsp<GetUserRepliesVar>>(com.android.volley.Request.Method.GET,
                apiUrl, new TypeToken<Rsp<GetUserRepliesVar>>() {
        }.getType(), cacheKey, 0, 3600L, readCache, new Response.Listener<Rsp<GetUserRepliesVar>>() {
            @Override
            public void onResponse(Rsp<GetUserRepliesVar> response) {

                EventBus.getDefault().post(new GetMyRepliesEvent(new GetUserRepliesReq(uid, page), response));
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                EventBus.getDefault().post(new GetMyRepliesEvent(new GetUserRepliesReq(uid, page), error));
            }
        }).setRetryPolicy(new DefaultRetryPolicy(30000, 0, 1));
        sRequestQueue.add(request);
    }

    /**
     * Registers push channel details with a GET. Both listeners are empty, so the caller gets no
     * result. ApiRequest bookkeeping such as formhash, message counts and the logout check still
     * runs on the network response.
     */
    public static void bindPush(String type, String channel_id, String user_id, int release_version) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("type", type);
        params.put("channel_id", channel_id);
        params.put("user_id", user_id);
        params.put("platform", 0);
        params.put("release_version", release_version);
        String apiUrl = URLs.PUSH_BIND + buildUrlParams(params);
        Request request = new ApiRequest<Rsp<Rsp.Variables>>(com.android.volley.Request.Method.GET,
                apiUrl, new TypeToken<Rsp<Rsp.Variables>>() {
        }.getType(), null, 0, 3600L, false, new Response.Listener<Rsp<Rsp.Variables>>() {
            @Override
            public void onResponse(Rsp<Rsp.Variables> response) {
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }).setRetryPolicy(new DefaultRetryPolicy(30000, 0, 1));
        sRequestQueue.add(request);
    }

    /**
     * Files a report with reportsubmit=yes. Only tid is kept for the ReportThreadEvent; fid, rid,
     * rtype and message are not passed back.
     */
    public static void reportThread(int fid, int rid, int tid, String rtype, String message) {
        final int f_tid = tid;
        HashMap<String, Object> params = new HashMap<>();
        params.put("fid", fid);
        params.put("rid", rid);
        params.put("tid", tid);
        params.put("rtype", rtype);
        params.put("message", message);
        params.put("reportsubmit", "yes");
        Request request = new MultipartRequest<Rsp<Rsp.Variables>>(URLs.REPORT_THREAD,
                new TypeToken<Rsp<Rsp.Variables>>() {
                }.getType(),
                params, null, new Response.Listener<Rsp<Rsp.Variables>>() {
            @Override
            public void onResponse(Rsp<Rsp.Variables> rspVariablesRsp) {
                EventBus.getDefault().post(new ReportThreadEvent(new ReportThreadReq(f_tid), rspVariablesRsp));
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                EventBus.getDefault().post(new ReportThreadEvent(new ReportThreadReq(f_tid), error));
            }
        }).setRetryPolicy(new DefaultRetryPolicy(30000, 0, 1));
        sRequestQueue.add(request);
    }

    /**
     * Callback used by uploadAttach, deleteAttach, publishThread and editPost in place of
     * EventBus, so only the code that started the call receives the result. onResult gets the
     * event for both success and failure.
     */
    public interface Listener<T> {
        void onResult(T object);
    }
}
