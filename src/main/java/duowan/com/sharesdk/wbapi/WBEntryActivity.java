/*
 * Receives Weibo share results. Each intent that starts or re-enters the activity goes to
 * ShareHelper with this activity as the response handler, onResponse turns the result code into
 * ShareHelper's complete, cancel or error callback, and the activity then closes itself.
 */
package duowan.com.sharesdk.wbapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.constant.WBConstants;

import duowan.com.sharesdk.ShareHelper;

public class WBEntryActivity extends Activity implements IWeiboHandler.Response
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        handleWeiboResponse(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        handleWeiboResponse(intent);
        // Only re-delivered intents close the activity here; on first launch, closing is left to
        // onResponse.
        onBackPressed();
    }

    private void handleWeiboResponse(Intent intent)
    {
        ShareHelper.handleWeiboResponse(intent, this);
    }

    @Override
    public void onResponse(BaseResponse baseResp)
    {
        // Codes other than these three give no ShareHelper callback, but the activity still closes
        // below.
        switch (baseResp.errCode)
        {
            case WBConstants.ErrorCode.ERR_OK:
                ShareHelper.onShareComplete();
                break;
            case WBConstants.ErrorCode.ERR_CANCEL:
                ShareHelper.onShareCancel();
                break;
            case WBConstants.ErrorCode.ERR_FAIL:
                ShareHelper.onShareError(baseResp.errMsg);
                break;
        }
        onBackPressed();
    }

}
