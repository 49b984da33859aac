/*
 * Static bridge methods that convert between comma-separated strings or byte arrays and the
 * SmartDns calls they forward to. The native library is loaded at most once, guarded by mInited.
 */
package com.privonix.smartdns;

import android.util.Log;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;

public class SmartDnsJni {
	public static AtomicReference<Boolean> mInited = new AtomicReference<Boolean>(false);

	public native static void InitSmartDNS();

	public static void SetHttpDnsAddr(String dnsSrvs, String isp){
		// For example, "a,b" becomes the list [a, b], which is stored under isp.
		String[] dnsSrvArray = dnsSrvs.split(",");				
		if(dnsSrvArray != null && dnsSrvArray.length > 0){
			ArrayList<String> dnsSrvArrayList = new ArrayList<String>();
			for (String dnsSrv : dnsSrvArray){
				dnsSrvArrayList.add(dnsSrv);
			}
			SmartDns.SetHttpDnsAddr(dnsSrvArrayList, isp);
		}
	}
	
	public static void setDefaultHttpDnsAddr(boolean enable){
		SmartDns.setDefaultHttpDnsAddr(enable); 
	}
	
	public static byte[] getHostByName(String host, long timeoutMs, int flag){
		SmartDns.DNS_RES res = SmartDns.getByName(host, timeoutMs, flag);
		
		String ret = new String();
		if(res.success){
			ret += "success|";
			for(String ip : res.IPList){
				ret += ip + ",";
			}
		}else {
			ret += "fail|" + res.errMsg;
		}
		
		Log.i("smartdns", "getHostByname ret =" + ret);
		
		return ret.getBytes();
	}
	
	public static void init(){
		Log.i("smartdns", "SmartDnsJni::init");
		// getAndSet lets only the first caller load the library; repeated calls just log.
		if(mInited.getAndSet(true) == false){
			System.loadLibrary("smartdns");
		}
	}
	
	public static void setCacheMaxExpireTime(long expireTimeMs){
		SmartDns.setDnsCacheExpireTimeMs(expireTimeMs);
	}
	
	public static void csDnsSetHostCacheExpireTime(String host, long expireTimeMs){
		SmartDns.setDnsCacheExpireTimeMs(host, expireTimeMs);
	}
	
	public	static void release(){
		SmartDns.release();
	}
	
	public	static byte[] getClientWanIp(){
		String ip = SmartDns.getClientWanIp();
		// A null address is passed through as null rather than an empty array.
		return (ip == null ? null : ip.getBytes());
	}
}
