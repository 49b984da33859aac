/*
 * Shares a web page to WeChat, Weibo or QQ/Qzone from an Activity, and all of its state is held in
 * static fields. The caller first calls a register method, which stores the Activity and creates
 * that platform's API object. A preShare method then stores the ShareParams, turns a remote image
 * into a local file when needed, and passes control to the private send method. QQ results, and a
 * cancelled Weibo login, come back through listeners that route to onShareComplete, onShareError
 * or onShareCancel, which show a toast, notify the optional ShareListener and finish the stored
 * Activity. The latest register and preShare calls overwrite the shared fields, so a register call
 * must come first.
 */
package duowan.com.sharesdk;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.utils.Utility;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.open.utils.ThreadManager;
import com.tencent.open.utils.Util;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;

public class ShareHelper {

    /**
     * Edge length in pixels that a large app icon is scaled to when it is used as the WeChat
     * thumbnail.
     */
    private static final int THUMB_SIZE = 150;
    /**
     * Set only by the register methods and used by every toast, share call and result method, so
     * calling a share or result method before any register call fails on a null Activity.
     */
    private static Activity activity;
    /**
     * Shared by all three platforms and changed in place: image becomes a local file path and
     * imageUrls may be filled in, so the caller's object is altered.
     */
    private static ShareParams shareParams;
    private static ShareListener shareListener;

    public interface ShareListener {
        void onComplete();

        void onError(String errStr);

        void onCancel();
    }

    public static void setShareListener(ShareListener shareListener) {
        ShareHelper.shareListener = shareListener;
    }

    public static void onShareComplete() {
        Toast.makeText(activity, "分享成功", Toast.LENGTH_SHORT).show();
        if (shareListener != null) {
            shareListener.onComplete();
        }
        // Finishing comes after the listener call, so the listener still runs while the Activity
        // is alive.
        activity.finish();
    }

    public static void onShareError(String errStr) {
        Toast.makeText(activity, "分享失败：" + errStr, Toast.LENGTH_SHORT).show();
        if (shareListener != null) {
            shareListener.onError(errStr);
        }
        activity.finish();
    }

    public static void onShareCancel() {
        Toast.makeText(activity, "取消分享", Toast.LENGTH_SHORT).show();
        if (shareListener != null) {
            shareListener.onCancel();
        }
        activity.finish();
    }

    public static ShareParams getShareParams() {
        return shareParams;
    }

    //微信
    private static IWXAPI wxApi;

    /**
     * Returns false and shows a toast when WeChat is not installed or its API is not supported.
     * wxApi is still created in that case, but registerApp runs only when the check passes.
     */
    public static boolean registerWX(Activity ac, String appKey) {
        boolean support = true;
        activity = ac;
        wxApi = WXAPIFactory.createWXAPI(activity, appKey, true);

        if (!(wxApi.isWXAppInstalled() && wxApi.isWXAppSupportAPI())) {
            support = false;
        }
        if (support) {
            wxApi.registerApp(appKey);
        } else {
            Toast.makeText(activity, "请先安装客户端", Toast.LENGTH_SHORT).show();
        }
        return support;
    }

    /**
     * An image that starts with "http" is first downloaded on a background thread, and the share
     * goes on from onPostExecute on the main thread. Any other non-empty image is taken as a local
     * file path, and an empty one falls back to the app icon.
     */
    public static void preShareToWX(final ShareParams params, final int scene) {
        shareParams = params;
        if (!TextUtils.isEmpty(params.image) && params.image.startsWith("http")) {
            new ImageDownloader(new ImageDownloadedListener() {
                @Override
                public void onComplete(String imageFile) {
                    // If the download returns null, TextUtils.isEmpty is true in shareToWX, so the
                    // app icon is used as the thumbnail.
                    shareParams.image = imageFile;
                    shareToWX(scene);
                }
            }).execute(params.image);
        } else {
            shareToWX(scene);
        }
    }

    private static void shareToWX(int scene) {
        try {
            WXWebpageObject webpage = new WXWebpageObject();
            webpage.webpageUrl = shareParams.url;
            WXMediaMessage msg = new WXMediaMessage(webpage);
            // The timeline message gets only a title, so an empty title is replaced by the
            // description. The session message gets both fields.
            if (scene == SendMessageToWX.Req.WXSceneTimeline) {
                if (!TextUtils.isEmpty(shareParams.title)) {
                    msg.title = shareParams.title;
                } else {
                    msg.title = shareParams.description;
                }
            } else if (scene == SendMessageToWX.Req.WXSceneSession) {
                msg.title = shareParams.title;
                msg.description = shareParams.description;
            }
            byte[] thumbData;
            if (TextUtils.isEmpty(shareParams.image)) {
                Bitmap bmp = ShareUtils.getAppIconBitmap(activity);
                // The icon is scaled only when both sides exceed 150, and always to a 150x150
                // square. A 192x192 icon becomes 150x150, while a 100x200 icon is kept as it is.
                if (bmp.getWidth() > THUMB_SIZE && bmp.getHeight() > THUMB_SIZE) {
                    bmp = Bitmap.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZE, true);
                }
                thumbData = ShareUtils.bitmapToByteArray(bmp, false);
            } else {
                // By this point the image is a local path, either given by the caller or written
                // by ImageDownloader.
                thumbData = ShareUtils.readFromFile(shareParams.image, 0, -1);
            }
            msg.thumbData = thumbData;
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = buildTransaction("webpage");
            req.message = msg;
            // Only scene 0 is sent as a session. Any other value is sent as the timeline.
            req.scene = scene == 0 ? SendMessageToWX.Req.WXSceneSession
                    : SendMessageToWX.Req.WXSceneTimeline;
            wxApi.sendReq(req);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the transaction id from the type followed by the current time in milliseconds, for
     * example "webpage" plus the millisecond count, or the time alone when the type is null.
     */
    private static String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    //微博
    private static IWeiboShareAPI weiboApi;
    private static SsoHandler ssoHandler;
    private static Oauth2AccessToken accessToken;

    /**
     * Same contract as registerWX: it returns false and shows a toast when the Weibo app is
     * missing or does not support the API.
     */
    public static boolean registerWB(Activity ac, String appKey) {
        activity = ac;
        weiboApi = WeiboShareSDK.createWeiboAPI(activity, appKey);
        boolean support;
        support = weiboApi.isWeiboAppInstalled() && weiboApi.isWeiboAppSupportAPI();
        if (support) {
            weiboApi.registerApp();
        } else {
            Toast.makeText(activity, "请先安装客户端", Toast.LENGTH_SHORT).show();
        }
        return support;
    }

    /**
     * Loads the saved token before the check in preShareToWB, so registerWB must already have set
     * the Activity.
     */
    public static void preShareToWB(ShareParams params) {
        shareParams = params;
        accessToken = AccessTokenKeeper.readAccessToken(activity);
        preShareToWB();
    }

    /**
     * Reuses the stored shareParams and accessToken. AuthListener also calls it again after a
     * successful login, so a fresh token leads straight back into the share.
     */
    public static void preShareToWB() {
        if (!accessToken.isSessionValid()) {
            authorizeWB();
        } else {
            // Uses the same http check and download path as WeChat, then shares with the local
            // file path.
            if (!TextUtils.isEmpty(shareParams.image) && shareParams.image.startsWith("http")) {
                new ImageDownloader(new ImageDownloadedListener() {
                    @Override
                    public void onComplete(String imageFile) {
                        shareParams.image = imageFile;
                        ShareToWB(shareParams);
                    }
                }).execute(shareParams.image);
            } else {
                ShareToWB(shareParams);
            }
        }
    }

    private static void authorizeWB() {
        // Weibo login reads appKey, redirectUrl and scope from ShareParams, so these must be set
        // for Weibo even though the constructor leaves them null.
        AuthInfo authInfo = new AuthInfo(activity, shareParams.appKey, shareParams.redirectUrl, shareParams.scope);
        // Kept in a field so that authorizeWeiboCallBack can pass the Activity result on to it.
        ssoHandler = new SsoHandler(activity, authInfo);
        ssoHandler.authorize(new AuthListener());
    }

    static class AuthListener implements WeiboAuthListener {
        @Override
        public void onComplete(Bundle values) {
            // A valid token is saved and the share is retried. An invalid one only shows a toast
            // with any returned code, with no listener call and no finish.
            accessToken = Oauth2AccessToken.parseAccessToken(values);
            if (accessToken.isSessionValid()) {
                AccessTokenKeeper.writeAccessToken(activity, accessToken);
                preShareToWB();
            } else {
                String code = values.getString("code");
                String message = "Auth failed";
                if (!TextUtils.isEmpty(code)) {
                    message = message + "\nObtained the code: " + code;
                }
                Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public void onCancel() {
            onShareCancel();
        }

        @Override
        public void onWeiboException(WeiboException e) {
            // An auth exception only shows a toast, so no ShareListener callback fires and the
            // Activity stays open.
            Toast.makeText(activity, "Auth exception : " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    private static void ShareToWB(ShareParams shareParams) {
        WeiboMultiMessage weiboMultiMessage = new WeiboMultiMessage();
        TextObject textObject = new TextObject();
        String text = shareParams.title;
        // Only the text object is cut to its first 140 characters. The media object below still
        // gets the full title.
        if (text != null && text.length() > 140) {
            text = text.substring(0, 140);
        }
        textObject.actionUrl = shareParams.url;
        textObject.text = text;
        weiboMultiMessage.textObject = textObject;

        Bitmap bitmap;
        if (TextUtils.isEmpty(shareParams.image)) {
            bitmap = ShareUtils.getAppIconBitmap(activity);
        } else {
            // BitmapFactory.decodeFile returns null when the file cannot be decoded, and that null
            // is passed to setThumbImage.
            bitmap = BitmapFactory.decodeFile(shareParams.image);
        }
        WebpageObject mediaObject = new WebpageObject();
        mediaObject.setThumbImage(bitmap);
        mediaObject.identify = Utility.generateGUID();
        mediaObject.title = shareParams.title;
        mediaObject.description = shareParams.description;
        mediaObject.actionUrl = shareParams.url;
        mediaObject.defaultText = "";
        weiboMultiMessage.mediaObject = mediaObject;

        SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
        // Unlike WeChat, the transaction id here is the millisecond time alone.
        request.transaction = String.valueOf(System.currentTimeMillis());
        request.multiMessage = weiboMultiMessage;
        weiboApi.sendRequest(activity, request);
    }

    /**
     * Meant to be forwarded from the host Activity's onActivityResult. The handler is cleared
     * after one use, so later results are ignored until authorizeWB runs again.
     */
    public static void authorizeWeiboCallBack(int requestCode, int resultCode, Intent data) {
        if (ssoHandler != null) {
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
            ssoHandler = null;
        }
    }

    /**
     * Does nothing until registerWB has created weiboApi.
     */
    public static void handleWeiboResponse(Intent intent, IWeiboHandler.Response response) {
        if (weiboApi != null) {
            weiboApi.handleWeiboResponse(intent, response);
        }
    }

    //qq
    private static Tencent tencent;
    private static IUiListener iUiListener;

    /**
     * The Tencent instance is built with the application context, and the support check reads the
     * stored Activity.
     */
    public static boolean registerQQ(Activity ac, String appId) {
        activity = ac;
        tencent = Tencent.createInstance(appId, activity.getApplicationContext());
        boolean support = Util.isMobileQQSupportShare(activity);
        if (support) {
            tencent.releaseResource();
        } else {
            Toast.makeText(activity, "请先安装客户端", Toast.LENGTH_SHORT).show();
        }
        return support;
    }

    /**
     * A new listener is created for every share, and onActivityResultData later uses this same
     * instance. Missing images are filled with the app icon path, so QQ always gets at least one
     * image.
     */
    public static void preShareToQQ(ShareParams params, int type) {
        shareParams = params;
        iUiListener = new BaseIUiListener();
        if (TextUtils.isEmpty(shareParams.image)) {
            String iconFilePath = ShareUtils.getAppIconFilePath(activity);
            shareParams.image = iconFilePath;
        }
        if (shareParams.imageUrls == null || shareParams.imageUrls.size() == 0) {
            ArrayList<String> imageUrls = new ArrayList<>();
            String iconFilePath = ShareUtils.getAppIconFilePath(activity);
            imageUrls.add(iconFilePath);
            shareParams.imageUrls = imageUrls;
        }
        shareToQQ(type);
    }

    private static void shareToQQ(final int type) {
        final Bundle params = new Bundle();
        String appName = ShareUtils.getAppName(activity);
        // Type 0 goes to Qzone with imageUrl as a list. Any other type goes to QQ with imageUrl as
        // one path. Both send req_type 1.
        if (type == 0) {
            params.putString("title", shareParams.title);
            params.putString("targetUrl", shareParams.url);
            params.putString("summary", shareParams.description);
            params.putString("appName", appName);
            params.putStringArrayList("imageUrl", shareParams.imageUrls);
            params.putInt("req_type", 1);
        } else {
            params.putString("title", shareParams.title);
            params.putString("targetUrl", shareParams.url);
            params.putString("summary", shareParams.description);
            params.putString("appName", appName);
            params.putString("imageUrl", shareParams.image);
            params.putInt("req_type", 1);
        }
        // The SDK call is posted to the main-thread handler of the Tencent utilities, so shareToQQ
        // itself may be called from any thread.
        ThreadManager.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (type == 0) {
                    tencent.shareToQzone(activity, params, iUiListener);
                } else {
                    tencent.shareToQQ(activity, params, iUiListener);
                }
            }
        });
    }

    /**
     * Maps each QQ result onto the shared result methods, passing on the error message from
     * UiError.
     */
    static class BaseIUiListener implements IUiListener {
        @Override
        public void onComplete(Object o) {
            onShareComplete();
        }

        @Override
        public void onError(UiError uiError) {
            onShareError(uiError.errorMessage);
        }

        @Override
        public void onCancel() {
            onShareCancel();
        }
    }

    /**
     * Meant to be called from the host Activity's onActivityResult. It uses the listener from the
     * last preShareToQQ call, which is null if none was made.
     */
    public static void onActivityResultData(int requestCode, int resultCode, Intent data) {
        Tencent.onActivityResultData(requestCode, resultCode, data, iUiListener);
    }

    private interface ImageDownloadedListener {
        void onComplete(String imageFile);
    }

    /**
     * Downloads one image URL in doInBackground and passes the saved path to the listener in
     * onPostExecute, which runs on the main thread.
     */
    private static class ImageDownloader extends AsyncTask<String, Integer, String> {
        private ImageDownloadedListener downloadListener;

        public ImageDownloader(ImageDownloadedListener downloadListener) {
            this.downloadListener = downloadListener;
        }

        @Override
        protected String doInBackground(String... params) {
            // Only the first argument of execute is used.
            String imageUrl = params[0];
            return ShareUtils.saveHttpUrlImage(activity, imageUrl);
        }

        @Override
        protected void onPostExecute(String result) {
            if (downloadListener != null) {
                downloadListener.onComplete(result);
            }
        }
    }

}
