/*
 * Holds DNS cache lifetimes in milliseconds. There is one global value, 180000 ms (3*60*1000) by
 * default, plus optional overrides for single hosts.
 */
package com.privonix.smartdns;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicLong;

public class SDnsCacheMgr {

	public static AtomicLong s_MaxDnsCacheExpireTimeMs = new AtomicLong(3 * 60 * 1000);
	public static HashMap<String, Long> s_hostLocalCacheExpireTimeMs = new HashMap<String, Long>();
	
	//设置全局域名缓存时间上限，默认为3分钟
	public static void setDnsCacheExpireTimeMs(long ms) {
		s_MaxDnsCacheExpireTimeMs.set(ms);
	}
	//设置指定域名的缓存时间
	public static synchronized void setDnsCacheExpireTimeMs(String host, long ms) {
		Long timeMs = s_hostLocalCacheExpireTimeMs.get(host);
		if (timeMs == null) {
			 timeMs = new Long(ms);
			 s_hostLocalCacheExpireTimeMs.put(host, timeMs);
		}
		s_hostLocalCacheExpireTimeMs.put(host, Long.valueOf(ms));
		
	}
	/**
	 * Synchronized like the per-host setter, so map reads and writes never overlap. A host with no
	 * override, for example when only the global setter was called, gets the current global value.
	 */
	public static synchronized long getCacheExpireTimeMs(String host) {
		Long timeMs = s_hostLocalCacheExpireTimeMs.get(host);
		if (timeMs != null) {
			return timeMs.longValue();
		}else {
			return s_MaxDnsCacheExpireTimeMs.get();
		}
	}
	
	
}
