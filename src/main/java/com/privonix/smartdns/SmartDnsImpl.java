/*
 * Resolves host names as a process-wide singleton. getByName answers from the database cache when
 * allowed. Otherwise it sends HTTP DNS requests through the request controller and blocks on a
 * per-host monitor until a request thread notifies it or the timeout passes, then reads the
 * database again. The constructor wires the database, thread pool, stats and request controller to
 * this instance. setContext registers the network receiver, and Release stops the workers and
 * drops the singleton. Server lists are stored per ISP label, and the label kept in mIsp decides
 * which servers are tried on Wi-Fi or unknown networks.
 */
package com.privonix.smartdns;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

public class SmartDnsImpl {
	
	private static SmartDnsImpl s_pInstance = null;
	private SmartDatabase		mDatabase;
	private SmartDnsThread		mThreadPool;
	private SmartDnsStats       mStats;	
	private SmartDnsRequestCtrl mRequestCtrl;	
	private SDnsNetStateReceiver	mNetRecver = null;
	/**
	 * Stays null until setContext; getByName passes it to the network-type and ISP checks.
	 */
	private AtomicReference<Context> mContext = new AtomicReference<Context>(null);
	public	HashSet<String> mDnsSrvSet		   = new HashSet<String>();
	/**
	 * Maps a host to the Integer used as its wait/notify monitor. putIfAbsent keeps the first
	 * stored rid, so concurrent lookups of one host share one monitor.
	 */
	ConcurrentMap<String, Integer> mHostWaiters= new ConcurrentHashMap<String, Integer>();
    private AtomicBoolean	mRelease;
    /**
     * Source of request ids; getAndAdd hands out 1, 2, 3 and so on, one per getByName call that
     * reaches the network.
     */
    private AtomicInteger	mIndex;
    /**
     * Updated by request threads from the user_isp field of HTTP DNS answers. It starts as
     * "ISP_UNKNWON".
     */
    private AtomicReference<String> mIsp;
    /**
     * Guards setDefaultHttpDnsAddr so the built-in lists are added only on a false-to-true change
     * and removed only on a true-to-false change.
     */
    private AtomicBoolean   mDefaultEnable;
	    
	/**
	 * The database and thread pool are set before this instance is handed to SmartDnsCdn, the
	 * stats and the request controller. The stats start before the controller. The receiver is
	 * created here but registered only in setContext.
	 */
	private SmartDnsImpl() {		
		setDatabase(new SmartDatabase());
		setThreadPool(new SmartDnsThread());
		mRelease 	= new AtomicBoolean(false);
		mIndex  	= new AtomicInteger(1);
		mIsp     	= new AtomicReference<String>("ISP_UNKNWON");
		mDefaultEnable = new AtomicBoolean(false);
		
		SmartDnsCdn.setSmartDns(this);
				
		setStats(new SmartDnsStats(this));
		getStats().start();
		
		mRequestCtrl = new SmartDnsRequestCtrl(this);
		mRequestCtrl.start();
		mNetRecver   = new SDnsNetStateReceiver(this);
	}
	
	/**
	 * Lazily builds the single instance under the class lock. After Release, the next call builds
	 * a new one.
	 */
	public synchronized static SmartDnsImpl Instance() {
		if (s_pInstance == null) {
			s_pInstance = new SmartDnsImpl();
		}
		
		return s_pInstance;
	}

	/**
	 * mRelease makes teardown run once and makes the add/remove/getByName paths refuse work
	 * afterwards.
	 */
	private void dealloc() {
		if(mRelease.get() == false){
			mRelease.set(true);
			getStats().stop();
			mRequestCtrl.stop();
			getThreadPool().stop();
			mNetRecver.unregister(mContext.get());
		}
	}
	
	/**
	 * Clears the reference after dealloc, so a later Instance() starts from scratch.
	 */
	public	synchronized static void Release() {
		if (s_pInstance != null) {
			s_pInstance.dealloc();
			s_pInstance = null;
		}
	}
	
	/**
	 * Only the first context is kept. The receiver is registered with that same context, which
	 * dealloc later unregisters.
	 */
	public	void setContext(Context context){
		if(mContext.get() == null){
			synchronized (this) {
				mContext.set(context);
				//注册网络状态接收广播
				mNetRecver.register(context);
			}
		}
	}

	public Context getContext(){
		return mContext.get();
	}
	
	/**
	 * Enabling adds all four built-in server arrays, each under its own ISP label. Disabling
	 * removes only the first two entries of three arrays and the first of the fourth.
	 */
	public void setDefaultHttpDnsAddr(boolean enable){
		if(enable && mDefaultEnable.getAndSet(true) == false){
			ArrayList<String> srvList = new ArrayList<String>();			
			srvList.addAll(Arrays.asList(SDnsCommon.CMcHttpDnsArray));			
			addHttpDnsSrv(srvList, "ISP_YiDong");

			srvList.clear();
			srvList.addAll(Arrays.asList(SDnsCommon.CtlHttpDnsArray));
			addHttpDnsSrv(srvList, "ISP_DianXin");

			srvList.clear();
			srvList.addAll(Arrays.asList(SDnsCommon.CncHttpDnsArray));
			addHttpDnsSrv(srvList, "ISP_LianTong");

			srvList.clear();
			srvList.addAll(Arrays.asList(SDnsCommon.EduHttpDnsArray));
			addHttpDnsSrv(srvList, "ISP_JiaoYuWang");
		}else if(!enable && mDefaultEnable.getAndSet(false)){
			ArrayList<String> srvList = new ArrayList<String>();
			srvList.add(SDnsCommon.CMcHttpDnsArray[0]);
			srvList.add(SDnsCommon.CMcHttpDnsArray[1]);
			srvList.add(SDnsCommon.CtlHttpDnsArray[0]);
			srvList.add(SDnsCommon.CtlHttpDnsArray[1]);
			srvList.add(SDnsCommon.CncHttpDnsArray[0]);
			srvList.add(SDnsCommon.CncHttpDnsArray[1]);
			srvList.add(SDnsCommon.EduHttpDnsArray[0]);			
			removeHttpDnsSrv(srvList);
		}
	}
	
	public void setIsp(String isp){
		mIsp.set(isp);
	}
	
	/**
	 * Ignored once released; otherwise the list is stored under the given ISP label.
	 */
	public void addHttpDnsSrv(ArrayList<String> dnsSrv, String isp){
		if (mRelease.get() == false) {
			getDatabase().InsertHttpDnsSrv(dnsSrv, isp);
		}
	}
	
	public void removeHttpDnsSrv(ArrayList<String> dnsSrv){
		if (mRelease.get() == false) {
			getDatabase().removeHttpDnsSrv(dnsSrv);
		}
	}
	
	public  String getMyWanIP(){
		return getDatabase().getUserWanIP();
	}
	
	/**
	 * Builds a short log form that counts IPs instead of listing them, e.g. "{DNS_RES:
	 * success=true iplist.size=2 errmsg=succeed}".
	 */
	private String toString(final SmartDns.DNS_RES res){		
		String ret = "{DNS_RES:";
		ret += " success=" + res.success;
		if(res.IPList != null){
			ret += " iplist.size=" + res.IPList.size();
		}
		
		if(res.errMsg != null){
			ret += " errmsg=" + res.errMsg;
		}

		ret += "}";
		return ret;
	}
	
	/**
	 * Used when the client's ISP is known on a non-Wi-Fi network. It returns -1 with res already
	 * set to the overload error, or 0 after waiting. The monitor is held while requests are sent,
	 * and wait releases it. A request thread that finishes early blocks on notifyAll until this
	 * thread is waiting, so its notification is not lost.
	 */
	private int queryMobileIsp(String host, String cliIsp, int rid, long fixedTimeoutMs, SmartDns.DNS_RES res){
		
		mHostWaiters.putIfAbsent(host, rid);
		Integer waiter = mHostWaiters.get(host);
		
		synchronized (waiter) { 

		    ArrayList<String> samedrv = getDatabase().getHttpDnsSrvWithSameIsp(cliIsp, 3);
			mRequestCtrl.scheduleGetApiTask(host, rid, waiter, fixedTimeoutMs);
			
			int cnt = mRequestCtrl.sendRequest(samedrv, host, rid, waiter, 3);
			// No same-ISP request went out, so the default servers are tried; a negative result
			// from that send is reported as overload.
			if(cnt <= 0){
				ArrayList<String> defrv = getDatabase().getDefaultHttpDns();
				if(mRequestCtrl.sendRequest(defrv, host, rid, waiter, 7) < 0){
					res.success = false;
					res.errMsg  = new String("smartdnsdk is overload");
					return -1;
				}
			}
				
			try {
				// Returns on notify or after fixedTimeoutMs. The caller then checks the database
				// either way, so a timeout is detected by finding no IPs.
				waiter.wait(fixedTimeoutMs);
			} catch (InterruptedException e) {
				e.printStackTrace();
				res.errMsg = "InterruptedException";
				// Restores the interrupt flag; the errMsg value is kept by getByName instead of
				// being replaced by "timeout".
				Thread.currentThread().interrupt();
			}
			
			return 0;
		}
	}
	
	/**
	 * Used on Wi-Fi, unknown networks or an unknown client ISP, with isp taken from mIsp. It
	 * follows the same locking and return contract as queryMobileIsp.
	 */
	private int queryExclMobileIsp(String host, int rid, String isp, long fixedTimeoutMs, SmartDns.DNS_RES res){
		
			mHostWaiters.putIfAbsent(host, rid);
			Integer waiter = mHostWaiters.get(host);
			
			synchronized (waiter) { 
				mRequestCtrl.scheduleGetApiTask(host, rid, waiter, fixedTimeoutMs);
				
				ArrayList<String> schdrv  = getDatabase().getOnceSrvExcepte(isp);				
			    ArrayList<String> samedrv = getDatabase().getHttpDnsSrvWithSameIsp(isp, 2);
			    ArrayList<String> defrv = getDatabase().getDefaultHttpDns();
				
			    int cnt = mRequestCtrl.sendRequest(samedrv, host, rid, waiter, 2);			    
			    // Same-ISP servers sent nothing, so it falls back to the defaults. Only a result
			    // of exactly -1 counts as overload here.
			    if(cnt <= 0){
				    int defRet = mRequestCtrl.sendRequest(defrv, host, rid, waiter, 7);
				    if(defRet == -1){
						res.success = false;
						res.errMsg  = new String("smartdnsdk is overload");
						return -1;
					}
				} else { 
					// With one same-ISP request sent, one server from schdrv is tried directly. If
					// that send returns 1, the first entry is dropped and the rest go to
					// sendWithSchedule. With two or more sent, all of schdrv goes to
					// sendWithSchedule.
					if(cnt == 1){
						int ret = mRequestCtrl.sendRequest(schdrv, host, rid, waiter, 1);
						if(ret == 1){
							schdrv.remove(0);
							mRequestCtrl.sendWithSchedule(schdrv, host, rid, waiter);
						}
					}else if(cnt >= 2){
						mRequestCtrl.sendWithSchedule(schdrv, host, rid, waiter);						
					}					
				}
				
				try {
					waiter.wait(fixedTimeoutMs);
				} catch (InterruptedException e) {
					e.printStackTrace();
					res.errMsg = "InterruptedException";
					Thread.currentThread().interrupt();
				} catch (Exception e) {
					e.printStackTrace();
					Log.i(SDnsCommon.TAG, "exception:" + e.toString());
		        } 
							
				return 0;
			}
	}
			
	/**
	 * The timeout is clamped into the SDnsCommon bounds before use. Bit 0 of flag forces a
	 * refresh: flag=1 clears the host's cache and skips the cache check, while flag=0 returns
	 * cached IPs at once if any exist.
	 */
	public SmartDns.DNS_RES getByName(String host, long timeoutMs, int flag) {
							
		long fixedTimeoutMs = timeoutMs;
		if(fixedTimeoutMs < SDnsCommon.kValidTimeoutLeftBoundry){
			fixedTimeoutMs = SDnsCommon.kValidTimeoutLeftBoundry;
		} else if(fixedTimeoutMs > SDnsCommon.kValidTimeoutRightRoundry){
			fixedTimeoutMs = SDnsCommon.kValidTimeoutRightRoundry;
		}
						
		SmartDns.DNS_RES res = new SmartDns.DNS_RES();

		res.success = false;
		res.IPList  = null;
		res.errMsg  = "unknow";

		if(mRelease.get()){
			res.errMsg  = "SmartDns has been released now";
			return res;
		}
			
		long beginTimeMs = System.currentTimeMillis();
		Log.i(SDnsCommon.TAG, "getByName begin, host="+host + " time=" + beginTimeMs);
										
		ArrayList<SmartDatabase.DnsIPInfo> ipInfos = null;
		
		SDnsCommon.NetType netType = SDnsCommon.getNetworkType(mContext.get());		
		if(netType == SDnsCommon.NetType.NETTYPE_DISCONNECTED){
			res.success = false;
			res.errMsg  = new String("network disconnected");
			Log.i(SDnsCommon.TAG, "getByName end, host="+host + " cost=" + (System.currentTimeMillis() - beginTimeMs) + " " + toString(res));
			return res;
		}
		
		// Each network-bound call gets a fresh rid, which keys its stats entry and its requests in
		// the controller.
		int rid = mIndex.getAndAdd(1);
		getStats().insertRequest(rid, (int)fixedTimeoutMs, host);
		
		//如果需要刷新强制刷新缓存
		if((flag & 1) != 0)
		{
			getDatabase().clearCache(host);	
		}
		
		//缓存存在并且请求当中没有要求强刷
		if((flag & 1) == 0){
			ipInfos = getDatabase().getIPInfo(host);
			if(ipInfos != null && !ipInfos.isEmpty()){
				res.IPList  = getDatabase().toIPArray(ipInfos);;
				res.success = true;
				res.errMsg  = new String("succeed");
				
				getStats().setRequestRes(rid, "res_success", "res_local_cache", 10);
				return res;
			}
		}		

		String isp    = mIsp.get();
		String cliIsp = SDnsCommon.getISP(mContext.get());
		
		//非移动网络或网络ISP分析不出来
		int qret = 0;
		// Wi-Fi, unknown network type, or an unreadable client ISP go through the learned mIsp
		// path; otherwise the client's own ISP label is used.
		if(netType == SDnsCommon.NetType.NETTYPE_WIFI || netType == SDnsCommon.NetType.NETTYPE_UNKNOW || cliIsp.equals("ISP_UNKNWON")){
			qret = queryExclMobileIsp(host, rid, isp, fixedTimeoutMs, res);
		}else{
			qret = queryMobileIsp(host, cliIsp, rid, fixedTimeoutMs, res);
		}		
		
		// Read again whether the wait ended by notify, timeout or interrupt.
		ipInfos = getDatabase().getIPInfo(host);
		if(ipInfos != null && !ipInfos.isEmpty()){
			res.IPList  = getDatabase().toIPArray(ipInfos);;
			res.success = true;
			res.errMsg  = new String("succeed");
			// Only the first entry's flag picks the stats source. When it carries the HTTP flag,
			// the host's remaining requests are cancelled.
			if(ipInfos.get(0).hasHttpFlag()){
				getStats().setRequestRes(rid, "res_success", "res_http", (System.currentTimeMillis() - beginTimeMs));
				if(res.IPList.size() >= 1){
					mRequestCtrl.cancelRequest(host);
				}
			} else {
				getStats().setRequestRes(rid, "res_success", "res_getApi", (System.currentTimeMillis() - beginTimeMs));
			}
		} else {
			// For qret == -1, the overload error set by the query method is returned unchanged.
			if(qret == 0){
				res.success = false;
				res.errMsg  = "InterruptedException".equals(res.errMsg) ? res.errMsg : new String("timeout");
				getStats().setRequestRes(rid, "unres_timeout", "res_http", 10);
			}
		}

		Log.i(SDnsCommon.TAG, "getByName end, host="+host
							+ " cost=" + (System.currentTimeMillis() - beginTimeMs) + " " + toString(res));
		return res;
	}

	public	SmartDatabase getDatabase() {
		return mDatabase;
	}
	
	public	void setDatabase(SmartDatabase db) {
		mDatabase = db;
	}
	
	SmartDnsStats getStats() {
		return mStats;
	}
	
	private void setStats(SmartDnsStats stats) {
		this.mStats = stats;
	}

	public	SmartDnsThread getThreadPool() {
		return mThreadPool;
	}
	
	public	void setThreadPool(SmartDnsThread pool) {
		this.mThreadPool = pool;
	}
}
