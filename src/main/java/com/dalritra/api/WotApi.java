/*
 * Wraps the app's server calls. Each public method encodes its arguments onto a fixed endpoint
 * URL, queues an ApiRequest typed to that endpoint's response class, and reports the outcome by
 * posting an event on the default EventBus instead of returning a value. Success and failure post
 * the same event class, built either from the parsed body or from the VolleyError. init must run
 * first, because it creates the shared request queue and the persisted device UUID, and every
 * request method and clearCache goes through that static queue.
 */
package com.dalritra.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.google.gson.reflect.TypeToken;
import com.dalritra.WotApplication;
import com.dalritra.comm.JobsJifenVar;
import com.dalritra.comm.MyGoodsVar;
import com.dalritra.comm.MyInfoVar;
import com.dalritra.comm.PlayerInfoVar;
import com.dalritra.comm.Rsp;
import com.dalritra.comm.UserCfgVar;
import com.dalritra.comm.UserSettingVar;
import com.dalritra.event.BindDeviceEvent;
import com.dalritra.event.DiyCombatEvent;
import com.dalritra.event.GetPlayerInfoEvent;
import com.dalritra.event.JobsJifenEvent;
import com.dalritra.event.MyGoodsEvent;
import com.dalritra.event.MyInfoEvent;
import com.dalritra.event.PlayerInfoEvent;
import com.dalritra.event.RenameDiyCombatEvent;
import com.dalritra.event.SignEvent;
import com.dalritra.event.UserCfgEvent;
import com.dalritra.event.UserSettingEvent;

import de.greenrobot.event.EventBus;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class WotApi {

    /**
     * The api/ routes are the endpoints the methods below request, and each already carries a
     * query string; BINGDING_URL instead points into the APK's bundled assets.
     */
    public static final String ABILITY_URL = "http://wotapp.example/index.php?r=m/tanksAbility";
    public static final String BINDDEVICE_URL = "http://wotapp.example/index.php?r=api/bindDevice";
    public static final String BINGDING_URL = "file:///android_asset/binding.html";
    public static final String FIGHT_URL = "http://wotapp.example/index.php?r=m/home";
    public static final String URL = "http://wotapp.example";
    public static final String HOST = "wotapp.example";
    public static final String GETPLAYERINFO_URL = "http://wotapp.example/index.php?r=api/getPlayerInfo";
    public static final String GETMYINFO_URL = "http://wotapp.example/index.php?r=api/getMyInfo";
    public static final String USERSETTING_URL = "http://wotapp.example/index.php?r=api/userSetting";
    public static final String GETUSERCFG_URL = "http://wotapp.example/index.php?r=api/getUserCfg";
    public static final String SEARCHPLAYER_URL = "http://wotapp.example/index.php?r=api/searchPlayer";
    public static final String SING_URL = "http://wotapp.example/index.php?r=api/sign";
    public static final String JOBSJIFEN_URL = "http://wotapp.example/index.php?r=api/jobsJifen";
    public static final String GETMYGOODS_URL = "http://wotapp.example/index.php?r=api/getMyGoods";
    public static final String DIYCOMBAT_URL = "http://wotapp.example/index.php?r=api/diyCombat";
    public static final String RENAMEDIYCOMBAT_URL = "http://wotapp.example/index.php?r=api/renameDiyCombat";
    public static final String ACTIVITY_URL = "http://assets.example/project/tankWorld/staticPub/activity.html";
    public static final String RANK_URL = "http://wotapp.example/index.php?r=m/rankList";
    public static final String INFORMATION_URL = "http://wotapp.example/index.php?r=news/index";
    public static final String DATA_URL = "http://wotapp.example/index.php?r=m/BattleData";
    public static final String VIDEO_URL = "http://video.example/wot/?vfrom=wotwap";
    public static final String MY_LEVEL = "http://assets.example/project/tankWorld/staticPub/userLevel.html";
    public static String[] ZONE_STR = {"南方电信区", "北方联通区"};//服务器
    public static final String MZ_ID = "http://assets.example/project/tankWorld/staticPub/verify.html";
    public static final String MZSM ="http://assets.example/project/tankWorld/staticPub/userInfo.html";

    /**
     * Null until init runs; a request method or clearCache called earlier throws
     * NullPointerException.
     */
    private static RequestQueue sRequestQueue;

    /**
     * Per-attempt timeout in milliseconds handed to every DefaultRetryPolicy below.
     */
    private static final int TIME_OUT = 20000;

    /**
     * Holds the value loaded or generated by init.
     */
    private static String sUUID;

    private static final String PREFS_NAME = "WotApi";

    /**
     * Loads the install UUID, generating and saving one on first run, then builds the Volley
     * queue; calling it again keeps the saved UUID and swaps in a new queue.
     */
    public static void init(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String uuid = prefs.getString("uuid", null);
        // TextUtils.isEmpty covers both a missing key (null) and a stored empty string, so either
        // case gets a fresh UUID.
        if (TextUtils.isEmpty(uuid)) {
            uuid = UUID.randomUUID().toString();
            // apply writes asynchronously; sUUID is taken from the local value below, so it does
            // not wait for the write.
            prefs.edit().putString("uuid", uuid).apply();
        }
        sUUID = uuid;
        // Volley.newRequestQueue starts its dispatcher threads and delivers callbacks on the main
        // thread, so the listeners below post their events from there.
        sRequestQueue = Volley.newRequestQueue(context);
    }

    /**
     * Turns each entry into "&key=value" with UTF-8 form encoding, e.g. {pn="a b"} gives
     * "&pn=a+b", and an empty map gives "". Pair order follows HashMap iteration and is not fixed.
     * Keys and values must be non-null, because URLEncoder.encode throws on null.
     */
    private static String encodeParameters(Map<String, String> params) {
        StringBuilder encodedParams = new StringBuilder();
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // The leading '&' joins the first pair onto the endpoint's existing r parameter.
                encodedParams.append('&');
                encodedParams.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
                encodedParams.append('=');
                encodedParams.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
            }
            return encodedParams.toString();
        } catch (UnsupportedEncodingException uee) {
            // Every Java platform must support UTF-8, so this wrapper only satisfies the checked
            // exception.
            throw new RuntimeException("Encoding not supported: UTF-8", uee);
        }
    }

    /**
     * Empties the queue's cache, which serves every request sent through this class.
     */
    public static void clearCache() {
        sRequestQueue.getCache().clear();
    }

    /**
     * Looks up a player by name and zone number; the result is parsed as MyInfoVar and posted as
     * GetPlayerInfoEvent.
     */
    public static void getPlayerInfo(String pn,int zone) {
        HashMap<String, String> params = new HashMap<>();
        params.put("pn", pn);
        // The zone int becomes its decimal string, e.g. 1 becomes "1".
        params.put("zone",zone+"");
        // E.g. pn "Tom" and zone 1 give ...?r=api/getPlayerInfo&pn=Tom&zone=1, though the two
        // pairs may appear in either order.
        String api_url=GETPLAYERINFO_URL+encodeParameters(params);
        // The same params map is also passed to ApiRequest, besides being encoded into the URL.
        Request request = new ApiRequest<MyInfoVar>(Request.Method.GET, api_url,
                params,
                new TypeToken<MyInfoVar>() {
                }.getType(), new Response.Listener<MyInfoVar>() {
            @Override
            public void onResponse(MyInfoVar response) {
                EventBus.getDefault().post(new GetPlayerInfoEvent(response));
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("error", error.getMessage(), error);
                EventBus.getDefault().post(new GetPlayerInfoEvent(error));
            }
        }).setRetryPolicy(new DefaultRetryPolicy(TIME_OUT, 0, 1.0f));
        sRequestQueue.add(request);
    }

    /**
     * Takes no arguments: the fixed URL is used as is and no params map is passed.
     */
    public static void getMyInfo()  {
        Request request = new ApiRequest<MyInfoVar>(Request.Method.GET, GETMYINFO_URL,
                null,
                new TypeToken<MyInfoVar>() {
                }.getType(), new Response.Listener<MyInfoVar>() {
            @Override
            public void onResponse(MyInfoVar response) {
                EventBus.getDefault().post(new MyInfoEvent(response));
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("error", error.getMessage(), error);
                EventBus.getDefault().post(new MyInfoEvent(error));
            }
        }).setRetryPolicy(new DefaultRetryPolicy(TIME_OUT, 0, 1.0f));
        sRequestQueue.add(request);
    }

    /**
     * Same no-argument pattern as getMyInfo, parsing UserCfgVar and posting UserCfgEvent.
     */
    public static void getUserCfg()  {
        Request request = new ApiRequest<UserCfgVar>(Request.Method.GET, GETUSERCFG_URL,
                null,
                new TypeToken<UserCfgVar>() {
                }.getType(), new Response.Listener<UserCfgVar>() {
            @Override
            public void onResponse(UserCfgVar response) {
                EventBus.getDefault().post(new UserCfgEvent(response));
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("error", error.getMessage(), error);
                EventBus.getDefault().post(new UserCfgEvent(error));
            }
        }).setRetryPolicy(new DefaultRetryPolicy(TIME_OUT, 0, 1.0f));
        sRequestQueue.add(request);
    }

    /**
     * Sends both switches as query values; if either is null, encodeParameters throws before
     * anything is queued.
     */
    public static void userSetting(String wzkAutoUse,String wzkSwitch) {
        HashMap<String, String> params = new HashMap<>();
        params.put("wzkSwitch", wzkSwitch);
        params.put("wzkAutoUse", wzkAutoUse);
        String api_url=USERSETTING_URL+encodeParameters(params);
        Request request = new ApiRequest<UserSettingVar>(Request.Method.GET, api_url,
                params,
                new TypeToken<UserSettingVar>() {
                }.getType(), new Response.Listener<UserSettingVar>() {
            @Override
            public void onResponse(UserSettingVar response) {
                EventBus.getDefault().post(new UserSettingEvent(response));
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("error", error.getMessage(), error);
                EventBus.getDefault().post(new UserSettingEvent(error));
            }
        }).setRetryPolicy(new DefaultRetryPolicy(TIME_OUT, 0, 1.0f));
        sRequestQueue.add(request);
    }

    /**
     * Sends the given device string and posts BindDeviceEvent with the Rsp body or the error.
     */
    public static void bindDevice(String wotapp_device) {
        HashMap<String, String> params = new HashMap<>();
        params.put("wotapp_device", wotapp_device);
        String api_url=BINDDEVICE_URL+encodeParameters(params);
        Request request = new ApiRequest<Rsp>(Request.Method.GET, api_url,
                params,
                new TypeToken<Rsp>() {
                }.getType(), new Response.Listener<Rsp>() {
            @Override
            public void onResponse(Rsp response) {
                EventBus.getDefault().post(new BindDeviceEvent(response));
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("error", error.getMessage(), error);
                EventBus.getDefault().post(new BindDeviceEvent(error));
            }
        }).setRetryPolicy(new DefaultRetryPolicy(TIME_OUT, 0, 1.0f));
        sRequestQueue.add(request);
    }

    /**
     * Searches by player name only, with no zone, parsing PlayerInfoVar and posting
     * PlayerInfoEvent.
     */
    public static void searchPlayer(String pn) {
        HashMap<String, String> params = new HashMap<>();
        params.put("pn", pn);
        String api_url=SEARCHPLAYER_URL+encodeParameters(params);
        Request request = new ApiRequest<PlayerInfoVar>(Request.Method.GET, api_url,
                params,
                new TypeToken<PlayerInfoVar>() {
                }.getType(), new Response.Listener<PlayerInfoVar>() {
            @Override
            public void onResponse(PlayerInfoVar response) {
                EventBus.getDefault().post(new PlayerInfoEvent(response));
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("error", error.getMessage(), error);
                EventBus.getDefault().post(new PlayerInfoEvent(error));
            }
        }).setRetryPolicy(new DefaultRetryPolicy(TIME_OUT, 0, 1.0f));
        sRequestQueue.add(request);
    }

    /**
     * Records the sign click before the request is built, so it is counted even if the request
     * later fails.
     */
    public static void sign() {
        WotApplication.reportTimesEvent(WotApplication.SIGN_CLICK);
        HashMap<String, String> params = new HashMap<>();
        // Reads WotApplication.wotapp_device at call time; it must be non-null for
        // encodeParameters.
        params.put("wotapp_device", WotApplication.wotapp_device);
        String api_url=SING_URL+encodeParameters(params);
        // Here the device value travels only in the URL, because a null params map is passed.
        Request request = new ApiRequest<Rsp>(Request.Method.GET, api_url,
                null,
                new TypeToken<Rsp>() {
                }.getType(), new Response.Listener<Rsp>() {
            @Override
            public void onResponse(Rsp response) {
                EventBus.getDefault().post(new SignEvent(response));
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("error", error.getMessage(), error);
                EventBus.getDefault().post(new SignEvent(error));
            }
        }).setRetryPolicy(new DefaultRetryPolicy(TIME_OUT, 0, 1.0f));
        sRequestQueue.add(request);
    }

    /**
     * Same no-argument pattern, parsing JobsJifenVar and posting JobsJifenEvent.
     */
    public static void jobsJifen()  {
        Request request = new ApiRequest<JobsJifenVar>(Request.Method.GET, JOBSJIFEN_URL,
                null,
                new TypeToken<JobsJifenVar>() {
                }.getType(), new Response.Listener<JobsJifenVar>() {
            @Override
            public void onResponse(JobsJifenVar response) {
                EventBus.getDefault().post(new JobsJifenEvent(response));
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("error", error.getMessage(), error);
                EventBus.getDefault().post(new JobsJifenEvent(error));
            }
        }).setRetryPolicy(new DefaultRetryPolicy(TIME_OUT, 0, 1.0f));
        sRequestQueue.add(request);
    }

    /**
     * Same no-argument pattern, parsing MyGoodsVar and posting MyGoodsEvent.
     */
    public static void getMyGoods() {
        Request request = new ApiRequest<MyGoodsVar>(Request.Method.GET, GETMYGOODS_URL,
                null,
                new TypeToken<MyGoodsVar>() {
                }.getType(), new Response.Listener<MyGoodsVar>() {
            @Override
            public void onResponse(MyGoodsVar response) {
                EventBus.getDefault().post(new MyGoodsEvent(response));
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("error", error.getMessage(), error);
                EventBus.getDefault().post(new MyGoodsEvent(error));
            }
        }).setRetryPolicy(new DefaultRetryPolicy(TIME_OUT, 0, 1.0f));
        sRequestQueue.add(request);
    }

    /**
     * Records the click, then sends diy_words form-encoded in the URL and posts DiyCombatEvent
     * with the Rsp body or the error.
     */
    public static void diyCombat(String diy_words) {
        WotApplication.reportTimesEvent(WotApplication.WZK_CLICK);
        HashMap<String, String> params = new HashMap<>();
        params.put("diy_words", diy_words);
        String api_url=DIYCOMBAT_URL+encodeParameters(params);
        Request request = new ApiRequest<Rsp>(Request.Method.GET, api_url,
                params,
                new TypeToken<Rsp>() {
                }.getType(), new Response.Listener<Rsp>() {
            @Override
            public void onResponse(Rsp response) {
                EventBus.getDefault().post(new DiyCombatEvent(response));
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("error", error.getMessage(), error);
                EventBus.getDefault().post(new DiyCombatEvent(error));
            }
        }).setRetryPolicy(new DefaultRetryPolicy(TIME_OUT, 0, 1.0f));
        sRequestQueue.add(request);
    }

    /**
     * Same request shape as diyCombat but against the rename endpoint and without the click
     * report, posting RenameDiyCombatEvent.
     */
    public static void renameDiyCombat(String diy_words) {
        HashMap<String, String> params = new HashMap<>();
        params.put("diy_words", diy_words);
        String api_url=RENAMEDIYCOMBAT_URL+encodeParameters(params);
        Request request = new ApiRequest<Rsp>(Request.Method.GET, api_url,
                params,
                new TypeToken<Rsp>() {
                }.getType(), new Response.Listener<Rsp>() {
            @Override
            public void onResponse(Rsp response) {
                EventBus.getDefault().post(new RenameDiyCombatEvent(response));
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("error", error.getMessage(), error);
                EventBus.getDefault().post(new RenameDiyCombatEvent(error));
            }
        }).setRetryPolicy(new DefaultRetryPolicy(TIME_OUT, 0, 1.0f));
        sRequestQueue.add(request);
    }
}
