/*
 * Static methods that page JavaScript in a WebView can call, each taking the calling WebView as
 * its first parameter. Most use the view's context to show a dialog or start another screen.
 * Several find the hosting WebViewFragment through the view's tag and hand it a callback or a
 * refresh toggle. The rest post SignEvent, RefreshEvent or MZIDEvent on the default EventBus for
 * whatever subscriber is registered at the time.
 */
package com.dalritra;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.webkit.WebView;

import cn.pedant.SafeWebViewBridge.JsCallback;

import com.duowan.bbs.login.LoginController;
import com.dalritra.activity.PlayerInfoActivity;
import com.dalritra.activity.WebViewActivity;
import com.dalritra.activity.WebViewFragment;
import com.dalritra.api.WotApi;

import de.greenrobot.event.EventBus;

public class HostJsScope {

    public static void reportTimesEvent(WebView view, String eid) {
      // Delegates to the application so page clicks are counted the same way as native clicks.
      WotApplication.reportTimesEvent(eid);
    }
  
    public static void alert(WebView view, String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
        builder.setTitle(view.getContext().getString(R.string.dialog_title_system_msg));
        builder.setMessage(msg);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        // Back and outside taps cannot close the dialog, so only the OK button, which dismisses
        // it, ends it.
        builder.setCancelable(false);
        builder.create();
        builder.show();
    }

    public static void open(WebView view, String url, String title, boolean showActionBar, boolean showActionBarMore) {
        WebViewActivity.start(view.getContext(), url, title, showActionBar, showActionBarMore, false, false);
    }



    public static void login(WebView view) {
        Intent intent = LoginController.getLoginIntent(view.getContext());
        view.getContext().startActivity(intent);
    }

    public static void openPlayerInfo(WebView view,String pn, String zone){
    	// The zone arrives from the page as text and is parsed here, so a non-numeric value throws
    	// NumberFormatException instead of opening the screen.
    	PlayerInfoActivity.start(view.getContext(), pn, Integer.parseInt(zone));
    }
    
    public static void setTitle(WebView view,String title){
    
    }

    public static void goBack(WebView view) {
        // Only an Activity context can be asked to go back; with any other context the call does
        // nothing.
        if (view.getContext() instanceof Activity) {
            ((Activity)view.getContext()).onBackPressed();
        }
    }

    public static void registerSignEvent(WebView view, String type, JsCallback callback) {
        // Relies on the hosting WebViewFragment having stored itself as the view's tag; any other
        // tag makes the cast fail.
        WebViewFragment fragment = (WebViewFragment) view.getTag();
        fragment.registerEvent(type, callback);
    }

    public static void registerScrollEvent(WebView view, String type, JsCallback callback) {
      WebViewFragment fragment = (WebViewFragment) view.getTag();
      fragment.registerEvent(type, callback);
    }
    
    public static void postSignEvent(WebView view, String type) {
        EventBus.getDefault().post(new SignEvent(type));
    }

    public static void postRefreshEvent(WebView view) {
        EventBus.getDefault().post(new RefreshEvent());
    }
    
    public static void offRefresh(WebView view){
    	WebViewFragment fragment = (WebViewFragment) view.getTag();
    	fragment.offRefresh();
    }
    
    public static void onRefresh(WebView view){
    	WebViewFragment fragment = (WebViewFragment) view.getTag();
    	fragment.onRefresh();
    }

    public static void openBBS(WebView view) {
        // Leaves the current screen first, then posts MZIDEvent for subscribers to act on.
        goBack(view);
        EventBus.getDefault().post(new MZIDEvent());
    }
    
    public static void refreshFighting(WebView view) {
    	WotApi.getMyInfo();
    }

    /**
     * Carries the type string from the page unchanged to EventBus subscribers.
     */
    public static class SignEvent {
        public final String type;

        public SignEvent(String type) {
            this.type = type;
        }
    }

    public static class RefreshEvent {
        public RefreshEvent() {
        }
    }


    public static class MZIDEvent {
        public MZIDEvent() {
        }
    }
    
    
}
