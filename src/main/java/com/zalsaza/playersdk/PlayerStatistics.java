/*
 * Builds key-value statistics records (StatisContent) for video playback events, each tagged with
 * a numeric "type": pre-play 7, start 0, buffer 1, seek 2, stop 3, fail 5 and active network probe
 * 6. One Packet holds the common fields, which setCommon fills and updateUID and updateAppid
 * adjust. getPrePlayContent starts a play session by minting a playid and clearing video_ip, and
 * getPlayStartContent then records the video IP. Buffer, seek, stop and active records reuse that
 * playid, so getPrePlayContent must come first: before it, buffer, seek and active return null and
 * stop returns a fail record.
 */
package com.zalsaza.playersdk;

import android.content.Context;

import com.zalsaza.playersdk.manager.SmartDnsManager;
import com.yy.hiidostatis.api.StatisContent;

import java.util.ArrayList;
import java.util.Map;
import java.util.UUID;

public class PlayerStatistics {
	
	/**
	 * Written into packet.act by setCommon; no record built here puts it into its content.
	 */
	public static final String ACT = "webplayersdk";
	/**
	 * Possible mode arguments for setCommon, which stores any int it is given; every record copies
	 * the value into "mode".
	 */
	public static final int TEST_MODE = 0;
	public static final int PRODUCTION_MODE = 1;

	/**
	 * Mutable state shared by all record builders; playid stays null until getPrePlayContent runs,
	 * and video_ip is set only by getPrePlayContent and getPlayStartContent.
	 */
	private class Packet {
	    public long uid;
	    public String playid;
	    public int mode;  // product or test mode
	    public int platform; // 2
	    public String appkey;
	    public String deviceid;
	    public String video_ip;
	    public int sys; // 0: android
	    public String sys_ver; // system version
	    public String app_ver;
	    public String sdk_ver;
	    public String appid;
	    public String act;
	}

	private Packet packet = new Packet();
	
	/**
	 * May be null; getPlayStartContent then reports network as 0 instead of querying NetworkUtils.
	 */
	private Context mContext = null;
	
	public PlayerStatistics(Context context) {
		mContext = context;
	}
	
	/**
	 * Fixes platform at 2 and sys at 0 and leaves playid and video_ip untouched, so calling it
	 * mid-session does not break the current play's linkage.
	 */
	public void setCommon(int mode, long uid, String sysVer, String deviceId, String appId, String appVer, String sdkVer, String appKey) {
		packet.act = ACT;
		
		packet.mode = mode; 
		packet.uid = uid; 
		packet.platform = 2;
		packet.sys = 0;
		packet.sys_ver = sysVer; 
		packet.deviceid = deviceId;
		packet.appid = appId;
		packet.app_ver = appVer;
		packet.sdk_ver = sdkVer;
		packet.appkey = appKey;
	}
	public void updateUID(long uid) {
		packet.uid = uid;
	}
	public void updateAppid(String appId) {
		packet.appid = appId;
	}	
	/**
	 * Uses a fresh random playid, not packet.playid, so a fail record is never tied to the current
	 * session; video_ip is always empty, and "time" is epoch seconds while play_ts is whatever the
	 * caller passes.
	 */
	public StatisContent getPlayFailContent(String videoUrl, long clickTs) {
		StatisContent statisContent = new StatisContent();
		statisContent.put("time", (System.currentTimeMillis() / 1000));
		statisContent.put("uid", packet.uid);
		statisContent.put("playid", UUID.randomUUID().toString());
		statisContent.put("mode", packet.mode);
		statisContent.put("type", 5);
		statisContent.put("appkey", packet.appkey);
		statisContent.put("appid", packet.appid);
		statisContent.put("deviceid", packet.deviceid);
		statisContent.put("video_ip", "");
		statisContent.put("platform", packet.platform);
		statisContent.put("sys", packet.sys);
		statisContent.put("sys_ver", packet.sys_ver);
		statisContent.put("app_ver", packet.app_ver);
		statisContent.put("sdk_ver", packet.sdk_ver);
		statisContent.put("video_url", videoUrl);
		statisContent.put("play_ts", clickTs);
		return statisContent;
	}

	/**
	 * Optional metrics come from statisInfo and are read only when the key is present, otherwise
	 * staying 0 or "". Most numbers must be boxed as Long, but connTimeout, m3u8ConnTimeout and
	 * redirectFlag must be Integer; any other boxed type throws ClassCastException. A null
	 * statisInfo yields all defaults.
	 */
	public StatisContent getPlayStartContent(String videoUrl, String videoId, long playTs, int playerWidth, int playerHeight, int dlSpeed, int firstBufTime, Map<String, Object> statisInfo) {
		// Only the first two addresses are used; with one address dns2 stays "", and with none
		// both do.
		ArrayList<String> dnsAddresses = NetworkUtils.getActiveDNSAddresses();
		String dns1 = "";
		String dns2 = "";
		if (dnsAddresses.size() >= 1) {
			dns1 = dnsAddresses.get(0);
		}
		if (dnsAddresses.size() >= 2) {
			dns2 = dnsAddresses.get(1);
		}
		int network = 0;
		if (null != mContext) {
			network = NetworkUtils.getNetworkType(mContext);
		}
		
		int bitrate = 0;
		String videoIP = "";
		String m3u8IP = "";
		long m3u8Size = 0;
		int m3u8ConnTimeout = 0;
		int connTimeout = 0;
		int dnsTime = 0; // dns parsing time for video url
		int m3u8DnsTime = 0; // dns parsing time for m3u8 url
		int m3u8ConnTime = 0; // connect time for m3u8 url
		int m3u8RttTime = 0; // rtt time for m3u8 url
		int connTime = 0;
		int rttTime = 0;
		int redirectDnsTime = 0;
		int redirectConnTime = 0;
		int redirectRttTime = 0;

		int downloadTime = 0;
		int downloadSize = 0;
		int redirectFlag = 0;
		String redirectUrl = "";
		String redirectIP = "";
		int m3u8GetTime = 0;	
		int redirectConnTimeout = 0;
		int videoGetTime = 0;
		int videoDownloadSize = 0;
		int totalProcessTime = 0;
		int demuxCost = 0;	
		int probeCost = 0;	
		
		// A null URL is reported as "" so the record never carries a null video_url.
		String url = videoUrl;
		if (null == videoUrl) {
			url = "";
		}
		if (null != statisInfo && null != statisInfo.get("videoIP")) {
			videoIP = (String)statisInfo.get("videoIP");
		} 
		if (null != statisInfo && null != statisInfo.get("m3u8DnsTime")) {
			m3u8DnsTime = ((Long)(statisInfo.get("m3u8DnsTime"))).intValue();
		} 
		if (null != statisInfo && null != statisInfo.get("dnsTime")) {
			dnsTime = ((Long)(statisInfo.get("dnsTime"))).intValue();
		}
		if (null != statisInfo && null != statisInfo.get("redirectDnsTime")) {
			redirectDnsTime = ((Long)(statisInfo.get("redirectDnsTime"))).intValue();
		}
		if (null != statisInfo && null != statisInfo.get("m3u8ConnTime")) {
			m3u8ConnTime = ((Long)(statisInfo.get("m3u8ConnTime"))).intValue();
		}
		if (null != statisInfo && null != statisInfo.get("m3u8RttTime")) {
			m3u8RttTime = ((Long)(statisInfo.get("m3u8RttTime"))).intValue();
		}
		if (null != statisInfo && null != statisInfo.get("m3u8GetTime")) {
			m3u8GetTime = ((Long)(statisInfo.get("m3u8GetTime"))).intValue();
		}
		if (null != statisInfo && null != statisInfo.get("videoGetTime")) {
			videoGetTime = ((Long)(statisInfo.get("videoGetTime"))).intValue();
		}
		// Subtracts the seven phase times from firstBufTime, e.g. 800 - (50 + 40 + 0 + 60 + 30 +
		// 100 + 200) = 320. A negative result is clamped to 0, and with no statisInfo the value
		// stays 0. connTime, rttTime and the redirect connect/rtt times are read later and are not
		// subtracted.
		if (null != statisInfo) {
			totalProcessTime = firstBufTime - m3u8DnsTime - dnsTime - redirectDnsTime - m3u8ConnTime - m3u8RttTime - m3u8GetTime - videoGetTime;
			// make sure it's valid
			if (totalProcessTime < 0) {
				totalProcessTime = 0;
			}
		}
		// Kept in the packet so later buffer, seek, stop and active records for this play report
		// the same video IP.
		packet.video_ip = videoIP;

		StatisContent statisContent = new StatisContent();
		statisContent.put("time", (System.currentTimeMillis() / 1000));
		statisContent.put("uid", packet.uid);
		// Taken from the packet without the null check the other session records make, so before
		// getPrePlayContent this is null.
		statisContent.put("playid", packet.playid);
		statisContent.put("mode", packet.mode);
		statisContent.put("type", 0);
		statisContent.put("appkey", packet.appkey);
		statisContent.put("appid", packet.appid);
		statisContent.put("deviceid", packet.deviceid);
		statisContent.put("platform", packet.platform);
		statisContent.put("sys", packet.sys);
		statisContent.put("sys_ver", packet.sys_ver);
		statisContent.put("app_ver", packet.app_ver);
		statisContent.put("sdk_ver", packet.sdk_ver);
		statisContent.put("video_url", url);
		statisContent.put("trace_id", videoId);
		statisContent.put("play_ts", playTs);
		statisContent.put("dns1", dns1);
		statisContent.put("dns2", dns2);
		statisContent.put("width", playerWidth);
		statisContent.put("height", playerHeight);
		statisContent.put("network", network);
		statisContent.put("dl_speed", dlSpeed);
		statisContent.put("first_buf_time", firstBufTime);
		if (null != statisInfo && null != statisInfo.get("bitrate")) {
			bitrate = ((Long)(statisInfo.get("bitrate"))).intValue();
		}
		statisContent.put("bitrate", bitrate);
		if (null != statisInfo && null != statisInfo.get("videoIP")) {
			videoIP = (String)(statisInfo.get("videoIP"));
		}
		statisContent.put("video_ip", videoIP);
		statisContent.put("dns_time", dnsTime);
		if (null != statisInfo && null != statisInfo.get("connTime")) {
			connTime = ((Long)(statisInfo.get("connTime"))).intValue();
		}
		statisContent.put("conn_time", connTime);
		if (null != statisInfo && null != statisInfo.get("connTimeout")) {
			// Cast to Integer, unlike the Long-boxed timings around it.
			connTimeout = ((Integer)(statisInfo.get("connTimeout"))).intValue();
		}
		statisContent.put("conn_timeout", connTimeout);
		if (null != statisInfo && null != statisInfo.get("rttTime")) {
			rttTime = ((Long)(statisInfo.get("rttTime"))).intValue();
		}
		statisContent.put("rtt_time", rttTime);
		if (null != statisInfo && null != statisInfo.get("m3u8IP")) {
			m3u8IP = (String)(statisInfo.get("m3u8IP"));
		}
		statisContent.put("m3u8_ip", m3u8IP);
		if (null != statisInfo && null != statisInfo.get("m3u8Size")) {
			// Kept as a long, unlike the other sizes, which are narrowed with intValue.
			m3u8Size = ((Long)(statisInfo.get("m3u8Size"))).longValue();
		}
		statisContent.put("m3u8_size", m3u8Size);
		statisContent.put("m3u8_dns_time", m3u8DnsTime);
		statisContent.put("m3u8_conn_time", m3u8ConnTime);
		if (null != statisInfo && null != statisInfo.get("m3u8ConnTimeout")) {
			m3u8ConnTimeout = ((Integer)(statisInfo.get("m3u8ConnTimeout"))).intValue();
		}
		statisContent.put("m3u8_conn_timeout", m3u8ConnTimeout);
		statisContent.put("m3u8_rtt_time", m3u8RttTime);
		if (null != statisInfo && null != statisInfo.get("redirectFlag")) {
			// Unboxed directly from Integer; a Long value here throws ClassCastException.
			redirectFlag = (Integer)(statisInfo.get("redirectFlag"));
		}
		statisContent.put("redirect_flag", redirectFlag);
		if (null != statisInfo && null != statisInfo.get("redirectURL")) {
			redirectUrl = (String)(statisInfo.get("redirectURL"));
		}
		statisContent.put("redirect_url", redirectUrl);
		if (null != statisInfo && null != statisInfo.get("redirectIP")) {
			redirectIP = (String)(statisInfo.get("redirectIP"));
		}
		statisContent.put("redirect_ip", redirectIP);
		statisContent.put("redirect_dns_time", redirectDnsTime);
		if (null != statisInfo && null != statisInfo.get("redirectConnTime")) {
			redirectConnTime = ((Long)(statisInfo.get("redirectConnTime"))).intValue();
		}
		statisContent.put("redirect_conn_time", redirectConnTime);
		if (null != statisInfo && null != statisInfo.get("redirectConnTimeout")) {
			redirectConnTimeout = ((Integer)(statisInfo.get("redirectConnTimeout"))).intValue();
		}
		statisContent.put("redirect_conn_timeout", redirectConnTimeout);
		if (null != statisInfo && null != statisInfo.get("redirectRttTime")) {
			redirectRttTime = ((Long)(statisInfo.get("redirectRttTime"))).intValue();
		}
		statisContent.put("redirect_rtt_time", redirectRttTime);
		if (null != statisInfo && null != statisInfo.get("downloadTime")) {
			downloadTime = ((Long)(statisInfo.get("downloadTime"))).intValue();
		}
		statisContent.put("dl_time", downloadTime);
		if (null != statisInfo && null != statisInfo.get("downloadSize")) {
			downloadSize = ((Long)(statisInfo.get("downloadSize"))).intValue();
		}
		statisContent.put("dl_size", downloadSize);
		statisContent.put("m3u8_get_time", m3u8GetTime);
		if (null != statisInfo && null != statisInfo.get("videoDownloadSize")) {
			videoDownloadSize = ((Long)(statisInfo.get("videoDownloadSize"))).intValue();
		}
		statisContent.put("video_dl_size", videoDownloadSize);
		statisContent.put("video_get_time", videoGetTime);
		if (null != statisInfo && null != statisInfo.get("demuxCost")) {
			demuxCost = ((Long)(statisInfo.get("demuxCost"))).intValue();
		}
		statisContent.put("demux_cost", demuxCost);
		if (null != statisInfo && null != statisInfo.get("probeCost")) {
			probeCost = ((Long)(statisInfo.get("probeCost"))).intValue();
		}
		statisContent.put("probe_cost", probeCost);
		statisContent.put("total_process_time", totalProcessTime);
		
		// add for the dns client ip
		SmartDnsManager iSmartDnsManager = SmartDnsManager.getInstance();			
		// The SmartDnsManager singleton's client IP is read twice, and a null result is reported
		// as "".
		String dnsClientIP = "";
		if ( null != iSmartDnsManager.getDnsClientIP()) {
			dnsClientIP = iSmartDnsManager.getDnsClientIP();
		}
		statisContent.put("dns_client_ip", dnsClientIP);		
		return statisContent;
	}
	/**
	 * Returns null when no session has started (playid null or empty), so callers must check
	 * before sending. "time" is narrowed to int seconds here, unlike the long used by the start,
	 * fail and pre-play records.
	 */
	public StatisContent getPlaySeekContent(int seekBufTime, int seekCount) {
		StatisContent statisContent = null;
		if (null == packet.playid || packet.playid.equals("")) {
			return statisContent;
		}
		statisContent = new StatisContent();
		statisContent.put("time", (int)(System.currentTimeMillis() / 1000));
		statisContent.put("uid", packet.uid);
		statisContent.put("playid", packet.playid);
		statisContent.put("mode", packet.mode);
		statisContent.put("type", 2);
		statisContent.put("appkey", packet.appkey);
		statisContent.put("appid", packet.appid);
		statisContent.put("deviceid", packet.deviceid);
		statisContent.put("video_ip", packet.video_ip);
		statisContent.put("platform", packet.platform);
		statisContent.put("sys", packet.sys);
		statisContent.put("sys_ver", packet.sys_ver);
		statisContent.put("app_ver", packet.app_ver);
		statisContent.put("sdk_ver", packet.sdk_ver);
		statisContent.put("seek_buf_time", seekBufTime);
		statisContent.put("seek_count", seekCount);
		return statisContent;
	}
	/**
	 * Same session guard and null return as the seek record, but with type 1 and the buffer time
	 * and count.
	 */
	public StatisContent getPlayBufferContent(int bufTime, int bufCount) {
		StatisContent statisContent = null;
		if (null == packet.playid || packet.playid.equals("")) {
			return statisContent;
		}
		statisContent = new StatisContent();
		statisContent.put("time", (int)(System.currentTimeMillis() / 1000));
		statisContent.put("uid", packet.uid);
		statisContent.put("playid", packet.playid);
		statisContent.put("mode", packet.mode);	
		statisContent.put("type", 1);
		statisContent.put("appkey", packet.appkey);
		statisContent.put("appid", packet.appid);		
		statisContent.put("deviceid", packet.deviceid);
		statisContent.put("video_ip", packet.video_ip);
		statisContent.put("platform", packet.platform);
		statisContent.put("sys", packet.sys);
		statisContent.put("sys_ver", packet.sys_ver);
		statisContent.put("app_ver", packet.app_ver);
		statisContent.put("sdk_ver", packet.sdk_ver);
		statisContent.put("buf_time", bufTime);
		statisContent.put("buf_count", bufCount);	
		return statisContent;		
	}
	/**
	 * Delegates with type 3; if no session exists, the caller gets a type 5 fail record instead.
	 */
	public StatisContent getPlayStopContent(String videoUrl, int seekBufTime, int seekCount, int bufTime, int bufCount, int playTime, int httpErr, int dlComplete) {
		return getPlayPauseorStopContent(videoUrl, seekBufTime, seekCount, bufTime, bufCount, playTime, httpErr, dlComplete, 3);
	}
	
	/**
	 * Shared builder for session-ending records, with the type supplied by the caller. Without a
	 * playid it falls back to getPlayFailContent with the current time in milliseconds as play_ts,
	 * so all seek, buffer, play-time and error counters passed in are dropped.
	 */
	private StatisContent getPlayPauseorStopContent(String videoUrl, int seekBufTime, int seekCount, int bufTime, int bufCount, int playTime, int httpErr, int dlComplete, int type) {
		StatisContent statisContent = null;
		
		String url = videoUrl;
		if (null == videoUrl) {
			url = "";
		}
		
		if (null == packet.playid || packet.playid.equals("")) {
			// play_ts here is epoch milliseconds, while the record's own "time" field is in
			// seconds.
			return getPlayFailContent(url, System.currentTimeMillis());
		}
		statisContent = new StatisContent();
		statisContent.put("time", (int)(System.currentTimeMillis() / 1000));
		statisContent.put("uid", packet.uid);		
		statisContent.put("playid", packet.playid);
		statisContent.put("mode", packet.mode);	
		statisContent.put("type", type);
		statisContent.put("appkey", packet.appkey);
		statisContent.put("appid", packet.appid);
		statisContent.put("deviceid", packet.deviceid);
		statisContent.put("video_ip", packet.video_ip);
		statisContent.put("platform", packet.platform);
		statisContent.put("sys", packet.sys);
		statisContent.put("sys_ver", packet.sys_ver);
		statisContent.put("app_ver", packet.app_ver);
		statisContent.put("sdk_ver", packet.sdk_ver);
		statisContent.put("seek_buf_time", seekBufTime);
		statisContent.put("seek_count", seekCount);
		statisContent.put("buf_time", bufTime);
		statisContent.put("buf_count", bufCount);
		statisContent.put("play_time", playTime);
		statisContent.put("http_err", httpErr);
		statisContent.put("dl_complete", dlComplete);
		return statisContent;	
	}
	/**
	 * Returns null without a session. Otherwise it reports delay, jitter and packet loss for the
	 * video IP and for two test IPs; the test IP strings are stored as given, including null.
	 */
	public StatisContent getPlayActiveContent(int videoIPDelay, int videoIPJitter, int videoIPPacketloss, String testIP1, int testIP1Delay, int testIP1Jitter, int testIP1Packetloss,
		String testIP2, int testIP2Delay, int testIP2Jitter, int testIP2Packetloss) {
		if (null == packet.playid || packet.playid.equals("")) {
			return null;
		}
		
		StatisContent statisContent = new StatisContent();
		statisContent.put("time", (int)(System.currentTimeMillis() / 1000));
		statisContent.put("uid", packet.uid);
		statisContent.put("playid", packet.playid);
		statisContent.put("mode", packet.mode);
		statisContent.put("type", 6);
		statisContent.put("appkey", packet.appkey);
		statisContent.put("appid", packet.appid);
		statisContent.put("deviceid", packet.deviceid);
		statisContent.put("video_ip", packet.video_ip);
		statisContent.put("platform", packet.platform);
		statisContent.put("sys", packet.sys);
		statisContent.put("sys_ver", packet.sys_ver);
		statisContent.put("app_ver", packet.app_ver);
		statisContent.put("sdk_ver", packet.sdk_ver);
		statisContent.put("videoip_delay", videoIPDelay);
		statisContent.put("videoip_jitter", videoIPJitter);
		statisContent.put("videoip_packetloss", videoIPPacketloss);
		statisContent.put("testip1", testIP1);
		statisContent.put("testip1_delay", testIP1Delay);
		statisContent.put("testip1_jitter", testIP1Jitter);
		statisContent.put("testip1_packetloss", testIP1Packetloss);
		statisContent.put("testip2", testIP2);
		statisContent.put("testip2_delay", testIP2Delay);
		statisContent.put("testip2_jitter", testIP2Jitter);
		statisContent.put("testip2_packetloss", testIP2Packetloss);
		return statisContent;		
	}

	/**
	 * Overwrites any previous playid, so every later buffer, seek, stop or active record belongs
	 * to this new play. Clearing video_ip means those records report "" until getPlayStartContent
	 * supplies the real IP.
	 */
	public StatisContent getPrePlayContent(String videoUrl, long prePlayTs) {
		packet.playid = UUID.randomUUID().toString();
		packet.video_ip = ""; // reset the IP...

		String url = videoUrl;
		if (null == videoUrl) {
			url = "";
		}
		
		StatisContent statisContent = new StatisContent();
		statisContent.put("time", (System.currentTimeMillis() / 1000));
		statisContent.put("uid", packet.uid);
		statisContent.put("playid", packet.playid);
		statisContent.put("mode", packet.mode);
		statisContent.put("type", 7);
		statisContent.put("appkey", packet.appkey);
		statisContent.put("appid", packet.appid);
		statisContent.put("deviceid", packet.deviceid);
		statisContent.put("video_ip", packet.video_ip);
		statisContent.put("platform", packet.platform);
		statisContent.put("sys", packet.sys);
		statisContent.put("sys_ver", packet.sys_ver);
		statisContent.put("app_ver", packet.app_ver);
		statisContent.put("sdk_ver", packet.sdk_ver);
		statisContent.put("video_url", url);
		statisContent.put("play_ts", prePlayTs);
		return statisContent;
	}
	/**
	 * Null before the first getPrePlayContent call; otherwise the id shared by the current
	 * session's records.
	 */
	public String getCurrentPlayId() {
		return packet.playid;
	}
}
