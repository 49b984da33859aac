package duowan.com.sharesdk;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;

/**
 * Base of the share screen. Weibo's sign-in and QQ's share results come back as this screen's
 * activity results and are handed on to ShareHelper.
 */
public class BaseShareActivity extends FragmentActivity {

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ShareHelper.authorizeWeiboCallBack(requestCode, resultCode, data);
        ShareHelper.onActivityResultData(requestCode, resultCode, data);
    }
}
