/*
 * Wraps a connectivity BroadcastReceiver registered at runtime. On each CONNECTIVITY_ACTION that
 * has an active network, it starts a new thread that calls onNetStateChanged on the owning
 * SmartDnsImpl's database. The worker re-checks mRegistered while holding mlock, and unregister
 * clears the flag under the same lock, so once unregister returns no later worker makes the call.
 */
package com.privonix.smartdns;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.util.concurrent.atomic.AtomicBoolean;

public class SDnsNetStateReceiver {
	private SmartDnsImpl mSmartDns = null;

	SDnsNetStateReceiver(SmartDnsImpl smartdns) {
		mSmartDns = smartdns;
	}

	private Integer mlock = new Integer(0);
	private AtomicBoolean mRegistered = new AtomicBoolean(false);
	

	// 获取当前活动的网络控制器
	public static NetworkInfo getActiveNetwork(Context context) {
		NetworkInfo networkInfo = null;

		if (context != null) {
			ConnectivityManager mConnMgr = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (mConnMgr != null) {
				networkInfo = mConnMgr.getActiveNetworkInfo();
			}
		}

		return networkInfo;
	}

	// 广播接收对象，当系统广播链接变换时，进行相应处理
	private BroadcastReceiver mNetReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A broadcast with no active network, as after losing connectivity, starts no worker,
			// so only gaining or switching networks triggers onNetStateChanged.
			if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
				NetworkInfo networkInfo = getActiveNetwork(context);
				if (networkInfo == null) {
				} else {
					Log.i(SDnsCommon.TAG, " this is main thread??, tid=" + Thread.currentThread().getId());
					if (mRegistered.get()) {
						// Moves the work off the thread that delivers onReceive. Each event gets
						// its own thread, and bursts of events run one after another through
						// mlock.
						Thread thd = new Thread(new Runnable() {
							@Override
							public void run() {
								synchronized(mlock){
									if(mRegistered.get()) {
										mSmartDns.getDatabase().onNetStateChanged();
									}
								} 
							} 
						});
						thd.start();
					}
				}
			}
		}
	};

	// 注册接收系统广播的接收器
	public void register(Context context) {
		// A null context or a second register call does nothing, so the receiver is registered at
		// most once per instance.
		if (context == null || mRegistered.get()) {
			return;
		}

		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction(android.net.ConnectivityManager.CONNECTIVITY_ACTION);// 加入"android.net.conn.CONNECTIVITY_CHANGE"事件
		context.registerReceiver(mNetReceiver, mFilter);
		mRegistered.set(true);
	}

	// 取消注册接收系统广播的接收器
	public void unregister(Context context) {
		if (context == null) {
			return;
		}
		synchronized (mlock) {
			// unregisterReceiver throws IllegalArgumentException for a receiver that is not
			// registered, so this must follow a successful register.
			context.unregisterReceiver(mNetReceiver);
			mRegistered.set(false);
		}
	}
}
