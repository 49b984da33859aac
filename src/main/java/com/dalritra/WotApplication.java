/*
 * Application subclass that starts WotApi, registers for push messages and restores a persisted
 * "hot" marker flag when the process starts. It keeps app-wide state in static fields: user info,
 * the open WZKActivity, the push device id and the marker's visibility. When a custom push message
 * arrives for a logged-in user, the marker is switched on, saved, and announced with a WZKEvent on
 * the default EventBus. Screens read hotTxtVisibility to show the marker and clear it through
 * setHotTxtVisibility.
 */
package com.dalritra;

import android.content.Context;
import android.os.Handler;
import android.view.View;

import com.duowan.bbs.AppContext;
import com.duowan.bbs.AppPreferencesHelper;
import com.duowan.bbs.login.LoginStatus;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.entity.UMessage;
import com.dalritra.activity.WZKActivity;
import com.dalritra.api.WotApi;
import com.dalritra.comm.MyInfoVar;
import com.dalritra.comm.UserCfgVar;
import com.yy.hiidostatis.api.HiidoSDK;

import de.greenrobot.event.EventBus;

public class WotApplication extends AppContext{
  public static MyInfoVar myInfoVar;
  public static UserCfgVar userCfgVar;
  public static WZKActivity wzkActivity;
  public static final String NO_LOGINSTR="未登录";
  public static final String NO_BINGDING="未绑定";
  private PushAgent mPushAgent;
  public static String wotapp_device;
	public static final String APP_ID = "wotboxandroidapp";
	/**
	 * Event ids passed to reportTimesEvent from click handlers to count how often each entry is
	 * used.
	 */
	public static final String SIGN_CLICK="0001";
	public static final String MYLEVEL_CLICK="0002";
	public static final String FINDFIGHT_CLICK="0003";
	public static final String FINDRANK_CLICK="0004";
	public static final String WZK_CLICK="0005";
	public static final String ZJ_CLICK="0006";
  public static final String NL_CLICK="0007";
  public static final String SJ_CLICK="0008";
  public static final String SJ30_CLICK="0009";
  public static final String SJ100_CLICK="0010";
  public static final String TANKSJ_CLICK="0011";
  public static final String XZ_CLICK="0012";
  
	
	public static final String IS_HOT_TXT="is_hot_txt";
	
	/**
	 * In-memory copy of the value saved under IS_HOT_TXT; setHotTxtVisibility keeps the two in
	 * step.
	 */
	public static int hotTxtVisibility=View.GONE;
	
	public static boolean isGoBackBbs=false;

	/**
	 * Created while the application is constructed, so runnables posted to it run on the main
	 * thread.
	 */
	public Handler handler=new Handler();

	public IUmengRegisterCallback mRegisterCallback = new IUmengRegisterCallback() {
	           
	            @Override
	            public void onRegistered(String registrationId) {
	                // The device id is reread from mPushAgent rather than taken from the
	                // parameter, and the assignment is done through the main-thread handler.
	                handler.post(new Runnable() {
	                       
	                    @Override
	                    public void run() {
	                        wotapp_device = mPushAgent.getRegistrationId();
	                    }
	                });
	            }
	        };
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		WotApi.init(getApplicationContext());
		// Must run before setMessageHandler below, because mPushAgent is only assigned inside
		// registerPush.
		registerPush();

		// Restores the marker state from the last run; the default is GONE when nothing was ever
		// saved.
		hotTxtVisibility=AppPreferencesHelper.loadIntegerPreferenceByKey(IS_HOT_TXT, View.GONE);
	    
	      UmengMessageHandler messageHandler =  new UmengMessageHandler(){  
            @Override
            public void dealWithCustomMessage(final Context context, final UMessage msg) {
                // Hops to the main looper so the state change and the EventBus post happen on the
                // UI thread.
                new Handler(getMainLooper()).post(new Runnable() {                    
                    @Override
                    public void run() {                        
                        boolean isClickOrDismissed = true;
                        if(isClickOrDismissed) {
                            //自定义消息的点击统计
                            UTrack.getInstance(getApplicationContext()).trackMsgClick(msg);
                        } else {
                            //自定义消息的忽略统计
                            UTrack.getInstance(getApplicationContext()).trackMsgDismissed(msg);
                        }
                        // Only a logged-in user gets the marker, so a message arriving while
                        // logged out leaves it unchanged.
                        if(LoginStatus.getLoginUser().isLogin()){
                        	hotTxtVisibility=View.VISIBLE;
                        	setHotTxtVisibility(hotTxtVisibility);
                        	EventBus.getDefault().post(new WZKEvent());
                        }
                    }
                });
            }
        };
	    mPushAgent.setMessageHandler(messageHandler);  
	}

	 /**
	  * Updates the static and persists it in the same call, so the value reloaded in onCreate
	  * matches what screens last set.
	  */
	 public static void setHotTxtVisibility(int visibility) {
		 hotTxtVisibility = visibility;
		 AppPreferencesHelper.saveIntegerPreferenceByKey(IS_HOT_TXT, hotTxtVisibility);
	 }
	 
    private void registerPush(){
        mPushAgent = PushAgent.getInstance(this);
        mPushAgent.setDebugMode(true);
        mPushAgent.onAppStart();
        mPushAgent.enable(mRegisterCallback);
        // Takes whatever id the agent holds now; the registration callback overwrites it once
        // registration reports back.
        wotapp_device = mPushAgent.getRegistrationId();
    }
	
	
	public static void reportTimesEvent(String eid) {
		// Counts one occurrence of eid against HAIDU_UID through HiidoSDK.
		HiidoSDK.instance().reportTimesEvent(HAIDU_UID, eid);
	}
	
    /**
     * Marker event with no data, posted when a push message turns the hot marker on.
     */
    public static class WZKEvent {
    }
}
