package duowan.com.sharesdk;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;

import duowan.com.sharesdk.wbapi.WBEntryActivity;

/**
 * Base of the share screen. The SDKs answer the screen that started them: Weibo's sign-in and QQ's
 * share come back as activity results and go on to ShareHelper; Weibo's share comes back as a new
 * intent and goes on to WBEntryActivity, which reads it.
 */
public class BaseShareActivity extends FragmentActivity {

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ShareHelper.authorizeWeiboCallBack(requestCode, resultCode, data);
        ShareHelper.onActivityResultData(requestCode, resultCode, data);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        startActivity(new Intent(intent).setClass(this, WBEntryActivity.class));
    }
}
