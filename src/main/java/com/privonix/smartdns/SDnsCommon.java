/*
 * Shared constants and static helpers for the resolver code: ISP and result-status string codes,
 * per-ISP lists of HTTP resolver URLs, and a Base64 placeholder id. It also has a plain GET helper
 * that returns the response body as text, and lookups that turn the SIM operator code into an ISP
 * constant and the active connection into a NetType. The helpers keep no state between calls and
 * can be used in any order.
 */
package com.privonix.smartdns;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

/**
 * SmartDNS、HttpDNS、CDNDNS的公共常量
 */
public class SDnsCommon {
	/**
	 * getNetworkType returns NETTYPE_UNKNOW when it cannot tell, and NETTYPE_DISCONNECTED only
	 * when there is no active, connected network.
	 */
	public enum NetType {
		NETTYPE_DISCONNECTED, NETTYPE_UNKNOW, NETTYPE_WIFI, NETTYPE_2G, NETTYPE_3G, NETTYPE_4G,
	}

	public static final String ISP_EDU = "ISP_JiaoYuWang"; // 教育网
	public static final String ISP_CNC = "ISP_LianTong"; // 联通
	public static final String ISP_CTL = "ISP_DianXin"; // 电信
	public static final String ISP_CMC = "ISP_YiDong"; // 移动
	public static final String ISP_UNKNOWN = "ISP_UNKNWON"; // 未知

	// HttpDNS
	public static final String CDN_SUCCESS = "cdn_success"; // http请求成功
	public static final String CDN_FAIL = "cdn_fail"; // http请求失败
	public static final String CDN_TIMEOUT = "cdn_timeout"; // http请求超时
	public static final String RES_LOC_CACHE = "res_local_cache"; // 使用本地缓存
	public static final String RES_SUCCESS = "res_success"; // 使用cdn返回结果成功
	public static final String RES_FAIL = "res_fail"; // 使用cdn返回结果失败
	public static final String RES_PATH_GETAPI = "res_getApi";
	public static final String RES_PATH_HTTP = "res_http";
	public static final String RES_PATH_CDN_WANGSU = "res_cdn_ws";
	public static final String RES_PATH_CDN_KUAIWANG = "res_cdn_kw";
	public static final String RES_PATH_UNKNOW = "resp_unkown";
	public static final String UNKNOWN_ERROR = "unknow_error";
	public static final String UNRES_TIMEOUT = "unres_timeout";
	public static final String sdkVersion = "1.3.0";
	public static final long kValidTimeoutLeftBoundry = 2000;
	public static final long kValidTimeoutRightRoundry = 5000;
	public static String TAG = "smartdns"; // log tag

	// 各运营商Http解析服务器地址
	public static String[] CtlHttpDnsArray = { "http://203.0.113.1:15189/ip.php", "http://203.0.113.2:15189/ip.php",
			"http://203.0.113.3:15189/ip.php", "http://203.0.113.4:15189/ip.php",
			"http://203.0.113.5:15189/ip.php", };

	public static String[] CncHttpDnsArray = { "http://203.0.113.6:15189/ip.php",
			"http://203.0.113.7:15189/ip.php", };

	public static String[] EduHttpDnsArray = { "http://203.0.113.8:15189/ip.php", };

	public static String[] CMcHttpDnsArray = { "http://203.0.113.9:15189/ip.php",
			"http://203.0.113.10:15189/ip.php", };

	
	/**
	 * android Base64 flag 0 is DEFAULT, which does not set NO_WRAP, so this starting value ends
	 * with a newline. The AtomicReference lets another thread swap in a real id atomically.
	 */
	public static AtomicReference<String> mUUid = new AtomicReference<String>(android.util.Base64.encodeToString("unknown".getBytes(),0));
	// 获取网络请求数据
	@SuppressLint("NewApi")
	public static String getHttpURLConnectionResult(String urlStr, String content, HashMap<String, String> headerValues) {
		// Returns the body text on success or null after any IOException, so callers must tell
		// null (request failed) apart from "" (empty body).
		StringBuffer result = new StringBuffer();
		HttpURLConnection urlConnection = null;
		InputStream urlStream = null;
		BufferedReader reader = null;
		String str;
		try {
			// content is appended as is, so the caller supplies any "?" or path separator; the
			// helper below inserts "?" itself.
			URL url = new URL(urlStr + content);
			urlConnection = (HttpURLConnection) url.openConnection();
			urlConnection.setDoInput(true);
			urlConnection.setRequestMethod("GET");
			urlConnection.setUseCaches(false); 
			// 2000 ms limits connecting and 1500 ms limits each blocking read, so a slow body that
			// keeps trickling can take longer than 3500 ms in total.
			urlConnection.setConnectTimeout(2000);
			urlConnection.setReadTimeout(1500);		
			//add headers
			if (headerValues != null) {
				Set<String> keys = headerValues.keySet();
				if (keys != null) {
					// addRequestProperty adds a value beside any existing one for that key instead
					// of replacing it; a null map sends only the default headers.
					for(String k : keys) {
						urlConnection.addRequestProperty(k, headerValues.get(k));
					}
				}
			}
			urlConnection.connect();
			urlStream = urlConnection.getInputStream();


			reader = new BufferedReader(new InputStreamReader(urlStream, "utf-8"));

			// readLine strips line endings and each line gets "\n" back, so a body "a\r\nb" comes
			// back as "a\nb\n" and a one-line body gains a trailing newline.
			while ((str = reader.readLine()) != null) {
				result.append(str).append("\n");
			}
			reader.close();

			return result.toString();
		} catch (IOException e) {
			Log.i(TAG, "getHttpURLConnectionResult exception, time=" + System.currentTimeMillis() + " exception=" + e.toString());
			e.printStackTrace();
		} finally {
			// Runs on both the success and the failure path, releasing the connection after the
			// body has been read or the request failed.
			if (null != urlConnection) {
				urlConnection.disconnect();
			}
		}
		return null;
	}
	
	/**
	 * Builds urlStr + "?" + content and calls getInputStream only to send the GET. The response is
	 * never read, nothing is returned, and any exception is only printed.
	 */
	public static void getHttpURLConnectionXXX(String urlStr, String content) {
		URL    mURL  = null;
		HttpURLConnection mHttpURLConnection = null;
		try{
			mURL = new URL(new String(urlStr)+"?"+new String(content) );
			mHttpURLConnection = (HttpURLConnection) mURL.openConnection();
			if(null == mHttpURLConnection) {
				Log.i(TAG, "fail to url.openConnection");
				return ;
			}
			// Both timeouts are 5000 ms, longer than the 2000/1500 ms used by the result-returning
			// helper.
			mHttpURLConnection.setConnectTimeout(1000*5); 		// 指定连接超时时间
			mHttpURLConnection.setReadTimeout(1000*5);   		// 设置读入超时时间
			if(mHttpURLConnection.getInputStream() == null){
				return ;
			}
			return  ;

		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if (mHttpURLConnection != null) {
				mHttpURLConnection.disconnect();
			}
		}
	}

	// 获取运营商
	public static String getISP(Context context) {
		// Stays ISP_UNKNOWN when the context is null, the operator code matches no case, or the
		// lookup throws (for example a null TelephonyManager), so callers always get a non-null
		// constant.
		String ISP = ISP_UNKNOWN;
		if (context != null) {
			try {
				TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
				String SIM = manager.getSimOperator();
				if (SIM != null) {
					// Only these operator codes are mapped, to one of three constants; ISP_EDU is
					// never returned by this method.
					if (SIM.equals("46000") || SIM.equals("46002") || SIM.equals("46007") || SIM.equals("46020")) {
						ISP = ISP_CMC;
					} else if (SIM.equals("46001") || SIM.equals("46006")) {
						ISP = ISP_CNC;
					} else if (SIM.equals("46003") || SIM.equals("46005")) {
						ISP = ISP_CTL;
					}
				}
			} catch (Exception e) {
				Log.e("smartdns", "getISP() exception:" + e.getMessage());
			}
			}
		return ISP;
	}

	// 获取当前网络状态
	public static NetType getNetworkType(Context c) {
		// Stays NETTYPE_UNKNOW for a null context, a missing ConnectivityManager, or an exception
		// thrown before any assignment.
		NetType ntype = NetType.NETTYPE_UNKNOW;
		if (c != null) {
			try {
				ConnectivityManager connMgr = (ConnectivityManager)
				c.getSystemService(Context.CONNECTIVITY_SERVICE);
				if(connMgr == null) {
					return ntype;
				}
				NetworkInfo info = connMgr.getActiveNetworkInfo();
				if (info == null) {
					ntype = NetType.NETTYPE_DISCONNECTED;
				}else {
					if (info.isAvailable() && info.isConnected()) {
						// Wi-Fi is checked before mobile; any other connected type, such as
						// ethernet, reports NETTYPE_UNKNOW.
						if(info.getType() == ConnectivityManager.TYPE_WIFI ) {
							ntype = NetType.NETTYPE_WIFI;
						}else if(info.getType() == ConnectivityManager.TYPE_MOBILE) {
							// The mobile subtype picks the generation: LTE gives 4G and HSPA gives
							// 3G. Any subtype not listed, such as NETWORK_TYPE_NR, falls to
							// default and reports NETTYPE_UNKNOW.
							switch(info.getSubtype()) {
							case TelephonyManager.NETWORK_TYPE_UNKNOWN:
								ntype  = NetType.NETTYPE_UNKNOW;
								break;
							case TelephonyManager.NETWORK_TYPE_GPRS:
							case TelephonyManager.NETWORK_TYPE_EDGE:
							case TelephonyManager.NETWORK_TYPE_CDMA:
							case TelephonyManager.NETWORK_TYPE_1xRTT:
							case TelephonyManager.NETWORK_TYPE_IDEN:
								ntype = NetType.NETTYPE_2G;
								break;
							case TelephonyManager.NETWORK_TYPE_UMTS:
							case TelephonyManager.NETWORK_TYPE_EVDO_0:
							case TelephonyManager.NETWORK_TYPE_EVDO_A:
							case TelephonyManager.NETWORK_TYPE_HSDPA:
							case TelephonyManager.NETWORK_TYPE_HSUPA:
							case TelephonyManager.NETWORK_TYPE_HSPA:
							case TelephonyManager.NETWORK_TYPE_HSPAP:
								ntype = NetType.NETTYPE_3G;
								break;
							case TelephonyManager.NETWORK_TYPE_LTE:
								ntype = NetType.NETTYPE_4G;
								break;
							default:
								ntype = NetType.NETTYPE_UNKNOW;
							}
						}else {
							ntype = NetType.NETTYPE_UNKNOW;
						}
					}else {
						ntype =  NetType.NETTYPE_DISCONNECTED;
					}
					
				}
			}catch (Exception e) {
				Log.e("smartdns", "getNetworkType() exception:" + e.getMessage());
			}
		}
		return ntype;
	}

}
