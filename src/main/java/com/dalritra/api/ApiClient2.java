/*
 * Sends HTTP requests through one Volley RequestQueue that is created when the class loads, which
 * needs AppContext's instance to exist. verifyToken posts credentials and hands back only the
 * parsed body. ApiRequest adds default headers and, for responses fresh from the network,
 * broadcasts unread counts, keeps the stored formhash in sync and logs the user out when the
 * server reports no member. MultipartRequest builds on ApiRequest for POST uploads and injects the
 * stored formhash. The remaining helpers build query strings, compute a cached User-Agent, and
 * clear or invalidate the queue's cache.
 */
package com.dalritra.api;

import android.content.pm.PackageInfo;
import android.os.Build;
import android.util.Pair;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.Volley;
import com.google.gson.reflect.TypeToken;
import com.dalritra.AppContext;
import com.dalritra.AppPreferencesHelper;
import com.dalritra.URLs;
import com.dalritra.comm.Rsp;
import com.dalritra.event.MessageCountEvent;
import com.dalritra.login.LoginController;
import com.dalritra.login.LoginStatus;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.http.entity.mime.MultipartEntityBuilder;

public class ApiClient2 {

  /**
   * Built once by getUserAgent and reused for the life of the process.
   */
  private static String sUserAgent;
  private static RequestQueue sRequestQueue = Volley.newRequestQueue(AppContext.getInstance());

  /**
   * Null hashes are ignored, so this method replaces a stored formhash but never clears it.
   */
  static void setFormHash(String formHash) {
    if (formHash != null) {
      AppPreferencesHelper.saveStringPreferenceByKey(AppPreferencesHelper.FORM_HASH, formHash);
    }
  }

  static String getFormHash() {
    return AppPreferencesHelper.loadStringPreferenceByKey(AppPreferencesHelper.FORM_HASH);
  }

  /**
   * Joins a fixed prefix, versionName_versionCode, the Android release, the device model and the
   * app id with '/'. Example: version 1.2, code 12, release 9 gives prefix/1.2_12/9/<model>/<app
   * id>.
   */
  static String getUserAgent() {
    if (sUserAgent == null) {
      StringBuilder agent = new StringBuilder();
      PackageInfo packageInfo = AppContext.getInstance().getPackageInfo();
      agent.append("ExampleBbs_Android/").append(packageInfo.versionName).append('_').append(packageInfo.versionCode);
      agent.append('/').append(Build.VERSION.RELEASE);
      agent.append('/').append(Build.MODEL);
      agent.append('/').append(AppContext.getInstance().getAppId());
      sUserAgent = agent.toString();
    }
    return sUserAgent;
  }

  /**
   * 构建Url参数
   *
   * @param params 参数名和参数产
   */
  public static String buildUrlParams(HashMap<String, Object> params) {
    // A null map gives an empty string, and so does an empty map.
    if (params == null) {
      return "";
    }
    StringBuilder sb = new StringBuilder();
    Iterator<Map.Entry<String, Object>> it = params.entrySet().iterator();
    while (it.hasNext()) {
      Map.Entry<String, Object> entry = it.next();
      try {
        // Every pair, including the first, starts with '&'. Keys are not encoded, while each value
        // goes through String.valueOf (null becomes "null") and UTF-8 URL encoding. Example:
        // {page=2, q=a b} gives "&page=2&q=a+b", in HashMap order, which is unspecified.
        sb.append('&').append(entry.getKey()).append('=').append(URLEncoder.encode(String.valueOf(entry.getValue()),
                "UTF-8"));
      } catch (UnsupportedEncodingException ignored) {
      }
    }
    return sb.toString();
  }

  public static void clearCaches() {
    sRequestQueue.getCache().clear();
  }

  /**
   * Has the same effect as clearCaches: the entire queue cache is emptied, not only user-specific
   * entries.
   */
  public static void clearUserCaches() {
    sRequestQueue.getCache().clear();
  }

  /**
   * With fullExpire true the entry is fully expired. With false it is only soft-expired, so the
   * cached copy can still be delivered while a network refresh follows.
   */
  public static void invalidate(String key, boolean fullExpire) {
    sRequestQueue.getCache().invalidate(key, fullExpire);
  }


  public static void verifyToken(long yyuid, String appToken, String deviceId,
                                 final Response.Listener<Rsp<Rsp.Variables>> listener, Response.ErrorListener errorListener) {
    final HashMap<String, String> params = new HashMap<>();
    params.put("yyuid", String.valueOf(yyuid));
    params.put("appToken", appToken);
    params.put("deviceId", deviceId);
    TypeToken<Rsp<Rsp.Variables>> typeToken = new TypeToken<Rsp<Rsp.Variables>>() {
    };
    // Built as a plain GsonRequest rather than an ApiRequest, so no formhash sync, message-count
    // event or automatic logout happens. The null cache key, zero TTLs and readCache false keep it
    // off the cache.
    GsonRequest<Rsp<Rsp.Variables>> request = new GsonRequest<Rsp<Rsp.Variables>>(Request.Method.POST,
            URLs.VERIFY_TOKEN, typeToken.getType(),
            null, 0, 0, false,
            new Response.Listener<Pair<Rsp<Rsp.Variables>, Boolean>>() {
              @Override
              public void onResponse(Pair<Rsp<Rsp.Variables>, Boolean> response) {
                // Only the parsed body (first) is passed on; the from-network flag (second) is
                // dropped.
                if (listener != null) {
                  listener.onResponse(response.first);
                }
              }
            }, errorListener) {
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
    };
    // Uses a 30 s timeout with zero retries, so a slow verify fails once instead of being resent.
    request.setRetryPolicy(new DefaultRetryPolicy(30000, 0, 1.0F));
    sRequestQueue.add(request);
  }

  public static class ApiRequest<T extends Rsp> extends GsonRequest<T> {

    public ApiRequest(int method, String url, Type clazz, String cacheKey, long softTtl, long ttl, boolean
            readCache, final Response.Listener<T> listener, Response.ErrorListener errorListener) {
      super(method, url, clazz, cacheKey, softTtl, ttl,
              readCache, new Response.Listener<Pair<T, Boolean>>() {
        @Override
        public void onResponse(Pair<T, Boolean> response) {
          T rsp = response.first;
          boolean fromNetwork = response.second;
          // Side effects run only for network responses, so a cached reply cannot replay old
          // counts or force a logout.
          if (fromNetwork && rsp.Variables != null) {
            EventBus.getDefault().post(new MessageCountEvent(rsp.Variables.newnotice, rsp.Variables.newpm));
            //同步formhash
            if (rsp.Variables.formhash != null && !rsp.Variables.formhash.equals(getFormHash())) {
              setFormHash(rsp.Variables.formhash);
            }
            // Logs out only when the server reports member_uid 0 while a different user id is
            // stored. Example: stored id 123 and reply 0 triggers logout, but stored 0 and reply 0
            // does not.
            if (rsp.Variables.member_uid != LoginStatus.getLoginUser().getUserId()
                    && rsp.Variables.member_uid == 0) {
              LoginController.getInstance().logout();
            }
          }
          // The caller receives the body after the side effects, whether it came from cache or
          // network.
          if (listener != null) {
            listener.onResponse(rsp);
          }
        }
      }, errorListener);
    }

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

  public static class MultipartRequest<T extends Rsp> extends ApiRequest<T> {
    private final Map<String, File> files;
    private final Map<String, Object> params;
    private MultipartEntityBuilder entity = MultipartEntityBuilder.create();

    public MultipartRequest(String url, Type clazz, HashMap<String, Object> params, HashMap<String, File> files,
                            Response.Listener<T> listener, Response.ErrorListener errorListener) {
      // Always a POST that bypasses the cache: null cache key, zero TTLs and readCache false.
      super(Request.Method.POST, url, clazz, null, 0, 0, false, listener, errorListener);
      this.files = files;
      if (params == null) {
        params = new HashMap<>();
      }
      // A formhash the caller supplies takes priority; otherwise the stored one is added when
      // present. A null params map is first replaced with an empty one, and a map the caller
      // passes in is modified in place.
      if (params.get("formhash") == null && getFormHash() != null) {
        params.put("formhash", getFormHash());
      }
      this.params = params;
      buildMultipartEntity();
    }

    private void buildMultipartEntity() {
    }
  }
}
