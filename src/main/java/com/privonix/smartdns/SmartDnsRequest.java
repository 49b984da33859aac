/*
 * Performs one lookup of one host against one HTTP DNS server. It parses the JSON answer into the
 * shared database and falls back to the system resolver when the answer is missing or unusable. On
 * success it wakes the thread waiting on the host's monitor. Details of each step collect in
 * m_jStats, which is handed to the stats under this request's rid when queryByHttpDns ends.
 * Answers can also update the ISP label and WAN IP kept by SmartDnsImpl.
 */
package com.privonix.smartdns;

import android.util.Log;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SmartDnsRequest {
	private String mHost;
	private String mHttpDns;
	private SmartDnsImpl mSmartDns;
	private SmartDnsRequestCtrl mCtrl;
	private int mrid;
	/**
	 * Collects per-request details such as httpRes, msg, httpDns, httpCost, cdn, getApiRes and
	 * getApiCost.
	 */
	JSONObject m_jStats;
		
	SmartDnsRequest(SmartDnsImpl smartdns, String host, String httpdns, int rid, SmartDnsRequestCtrl ctrl){
		mHost = host;
		mHttpDns = httpdns;
		mSmartDns = smartdns;
		m_jStats = new JSONObject();
		this.setRid(rid);
		mCtrl = ctrl;
	}
	
	/**
	 * Handles three status values. Status 1 carries an IP array in "message" and optional ISP and
	 * IP data under results.result. Status 0 carries an error text. Status 2 hands the message
	 * array to SmartDnsCdn. Statuses 1 and 2 return before httpRes and msg are written; status 0,
	 * any other status and JSON errors fall through to those writes and return false.
	 */
	private boolean handleHttpJson(String jsonStr){
		boolean ret = false;
		String stat_httpRes = "res_success";
		String stats_msg = new String("0");

		try {
			final JSONObject json = new JSONObject(jsonStr);
			int status = json.getInt("status");
			if(status == 1){
				final JSONArray ipArray = json.getJSONArray("message");

				final ArrayList<String> ipList = new ArrayList<String>();
				for (int i = 0; i < ipArray.length(); i++) {
					ipList.add(ipArray.getString(i));					
				}
				String dns_isp = "ISP_UNKNWON";
				
				//获取运营商信息，否则设置为未知
				JSONObject results = json.optJSONObject("results");
				if(results != null){
					JSONObject result  = results.optJSONObject("result");
					if(result != null){
						String user_isp = result.optString("user_isp", null);
						if(user_isp != null){
							Log.i(SDnsCommon.TAG, "user_isp=" + user_isp);
							// Sets the shared ISP label, which getByName later uses to choose
							// servers on Wi-Fi or unknown networks. Text matching none of the four
							// labels leaves the label unchanged.
							if(user_isp.contains("DianXin")){
								mSmartDns.setIsp("ISP_DianXin"); 
								Log.i(SDnsCommon.TAG, "user_isp=CTL");
							}else if(user_isp.contains("JiaoYuWang")){
								mSmartDns.setIsp("ISP_JiaoYuWang");
								Log.i(SDnsCommon.TAG, "user_isp=ISP_EDU");
							}else if(user_isp.contains("LianTong")){
								mSmartDns.setIsp("ISP_LianTong");
								Log.i(SDnsCommon.TAG, "user_isp=ISP_CNC");
							}else if(user_isp.contains("YiDong")){
								mSmartDns.setIsp("ISP_YiDong");
								Log.i(SDnsCommon.TAG, "user_isp=ISP_CMC");
							}
						}				
						String user_ip = result.optString("user_ip", null);
						if(user_ip != null){
							mSmartDns.getDatabase().setUserWanIP(user_ip);
						}
						// Normalized to the same four labels when matched; any other text is
						// stored as received, and an absent field becomes "ISP_UNKNWON".
						dns_isp = result.optString("dns_isp", null);
						if(dns_isp == null){
							dns_isp = "ISP_UNKNWON";
						} else{
							Log.i(SDnsCommon.TAG,  "dns_isp=" + dns_isp);
							if(dns_isp.contains("DianXin")){
								Log.i(SDnsCommon.TAG, "dns_isp=CTL");
								dns_isp = "ISP_DianXin";
							}else if(dns_isp.contains("JiaoYuWang")){
								Log.i(SDnsCommon.TAG, "user_isp=ISP_EDU");
								dns_isp = "ISP_JiaoYuWang";
							}else if(dns_isp.contains("LianTong")){
								Log.i(SDnsCommon.TAG, "user_isp=ISP_CNC");
								dns_isp = "ISP_LianTong";
							}else if(dns_isp.contains("YiDong")){
								Log.i(SDnsCommon.TAG, "user_isp=ISP_CMC");
								dns_isp = "ISP_YiDong";
							}
						}
					}
				}
				
				// Stores the IPs with the HTTP flag set to true, unlike getHostByName, which
				// passes false. Success requires at least one IP to be accepted.
				int cnt = mSmartDns.getDatabase().InsertIPs(mHost, ipList, true, dns_isp);
				if(cnt <= 0){
					Log.i(SDnsCommon.TAG, "handleHttpJson shit message, status field is 1, but no valid ip in messages filed");
					return false;
				}
				
				return true;
				
			}else if(status == 0){
				final String msg    = json.getString("message");
				Log.i(SDnsCommon.TAG, "handleHttpJson fail, err msg ="+msg + "rid=" + this.getRid());
				stat_httpRes = "res_fail";
				stats_msg = msg;
			}else if(status == 2){
				SmartDnsCdn.CdnRes cdn_res = SmartDnsCdn.process(mrid, json.getJSONArray("message").toString(), mHost);
				m_jStats.put("cdn", cdn_res.requestStats);
				if(cdn_res.bSucess == true){
					return true;
				}else {
					Log.i(SDnsCommon.TAG, "cann't resolve host via CDN, errmsg=" + cdn_res.requestStats);
					return false;
				}
			}
			
		}catch(JSONException e){
			// Also reached when "status" is missing or not an int.
			stat_httpRes = "res_fail";
			stats_msg    = new String("res_json_exception");
			e.printStackTrace();
		}
		
		try {
			m_jStats.put("httpRes", stat_httpRes);
			m_jStats.put("msg", stats_msg);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return ret;
		
	}
	
	/**
	 * Falls back to the system resolver and stores every returned address with the false flag and
	 * the "ISP_UNKOWN" label. Both success and UnknownHostException record the result and elapsed
	 * time in m_jStats.
	 */
	private boolean getHostByName() throws JSONException{
		boolean ret = false;
		long beginTime = System.currentTimeMillis();
		try {
			InetAddress[] addrArray = InetAddress.getAllByName(mHost);
			if(addrArray.length > 0){
				ArrayList<String> ipList = new ArrayList<String>();
				for(InetAddress addr : addrArray){
					ipList.add(addr.getHostAddress());
				}
				mSmartDns.getDatabase().InsertIPs(mHost, ipList, false, "ISP_UNKOWN");
				
				Log.i(SDnsCommon.TAG, "finish gethostbyname: name="+mHost+" addr="+addrArray.toString());
				m_jStats.put("getApiRes", Integer.valueOf(ipList.size()).toString());
				m_jStats.put("getApiCost", System.currentTimeMillis() - beginTime);
				ret = true;
			}
		} catch (UnknownHostException e) {			
			Log.i(SDnsCommon.TAG, "InetAddress.getByName exception, name=" + mHost);
			e.printStackTrace();
			m_jStats.put("getApiRes", "UnknownHostException");
			m_jStats.put("getApiCost", System.currentTimeMillis() - beginTime);			
		}
		return ret;
	}
	
	/**
	 * A null reply is recorded as unres_timeout and falls back to the system resolver only if
	 * switchByName is set. A reply that does not yield IPs always tries the fallback. The waiter
	 * is notified only on success, so a failed request leaves the caller waiting until another
	 * request succeeds or the timeout ends. Stats are submitted in every case.
	 */
	public void queryByHttpDns(Integer waiter, boolean switchByName){
		boolean bSuccess = false;
		long beginTime = System.currentTimeMillis();
		Log.i(SDnsCommon.TAG, "SmartDnsRequest.run begin, time="+System.currentTimeMillis()+" tid="+Thread.currentThread().getId()+" rid ="+this.getRid()+" httpDns=" + mHttpDns);
		
		String url = "?dns=" + mHost;
		String res = SDnsCommon.getHttpURLConnectionResult(mHttpDns, url, null);
		try {
			if(res == null){
				m_jStats.put("httpRes", "unres_timeout");
				m_jStats.put("msg", "0");
				if(switchByName)
					bSuccess = this.switchToGetHostByName();
			}else {
				
				Log.i(SDnsCommon.TAG, "res: "+res+" host="+mHost + " httpdns="+mHttpDns+" rid="+this.getRid());
				
				//处理结果
				bSuccess = this.handleHttpJson(res);				
				m_jStats.put("httpDns", mHttpDns);
				m_jStats.put("httpCost", System.currentTimeMillis() - beginTime);
 										
				if(bSuccess == false){
					//返回不为空，非超时状态，DNS-API结果不对没走通,走gethostbyname
					bSuccess = this.switchToGetHostByName();
				}
						
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}				
						
		if(bSuccess)
		{	
			synchronized (waiter) {
				Log.i(SDnsCommon.TAG, "SmartDnsRequest.run notify , time="+System.currentTimeMillis());	
				waiter.notifyAll();
			}	
		}
		mSmartDns.getStats().setRequestDetai(this.getRid(), m_jStats);
		SmartDnsCdn.clear();
	}
	
	/**
	 * When the controller reports the switch as finished for this rid, no system lookup is made
	 * and false is returned.
	 */
	private boolean switchToGetHostByName() throws JSONException {
		boolean ret = false;
		if(mCtrl.isSwitchFinished(mrid)){
			Log.i(SDnsCommon.TAG, "gethostbyname for rid "+mrid+"is assigned, so return now");
			ret = false;
		}else{
			ret =  this.getHostByName();
		}
		return ret;
		
	}
		
	/**
	 * Runs the system resolver directly without trying HTTP DNS first. The rid argument is used
	 * only for logging.
	 */
	public void queryByHostName(Object waiter, int rid){
		Log.i(SDnsCommon.TAG, "assigned gethostbyname for rid "+rid);
		try {
			if(this.getHostByName()){			
				synchronized (waiter) {
					Log.i(SDnsCommon.TAG, "SmartDnsRequest.run notify , time="+System.currentTimeMillis());
					waiter.notifyAll();
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	public int getRid() {
		return mrid;
	}
	public void setRid(int mrid) {
		this.mrid = mrid;
	}
}
