/*
 * Stand-in for the QQ SDK's entry point, and for the QQ app on the phone: it keeps the last share
 * it was sent (getLastShare) and answers it as done through the activity-result path that
 * onActivityResultData decodes.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class Tencent {
    private static final int REQUEST_SHARE = 0x7171;
    private static Bundle lastShare;

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    public void releaseResource() {
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        share(params, listener);
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        share(params, listener);
    }

    private static void share(Bundle params, IUiListener listener) {
        lastShare = params;
        onActivityResultData(REQUEST_SHARE, Activity.RESULT_OK, new Intent().putExtras(params), listener);
    }

    /**
     * Hands a result of QQ's on to the listener; returns false for any other activity result.
     */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        if (requestCode != REQUEST_SHARE || listener == null) {
            return false;
        }
        if (resultCode == Activity.RESULT_OK) {
            listener.onComplete(data.getExtras());
        } else {
            listener.onCancel();
        }
        return true;
    }

    public static Bundle getLastShare() {
        return lastShare;
    }
}
