/*
 * Receives WeChat share results. onCreate builds an IWXAPI from the app key in ShareHelper's share
 * params and hands it the launch intent; later intents go through the same instance. onResp maps
 * the result code to ShareHelper's complete, cancel or error callback and then closes the
 * activity.
 */
package duowan.com.sharesdk.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import duowan.com.sharesdk.ShareHelper;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler
{
    /**
     * Created only in onCreate when share params exist; onNewIntent uses it as is.
     */
    private IWXAPI wxapi;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Without share params there is no app key for the API, so the activity just closes.
        if (ShareHelper.getShareParams() != null)
        {
            wxapi = WXAPIFactory.createWXAPI(this, ShareHelper.getShareParams().appKey, false);
            wxapi.handleIntent(getIntent(), this);
        } else
        {
            onBackPressed();
        }


    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        // Keeps getIntent returning the newest intent rather than the launch one.
        setIntent(intent);
        wxapi.handleIntent(intent, this);
    }

    /**
     * Incoming WeChat requests are ignored; only responses are acted on.
     */
    @Override
    public void onReq(BaseReq baseReq)
    {

    }

    @Override
    public void onResp(BaseResp resp)
    {
        int respCode = resp.errCode;
        switch (respCode)
        {
            case BaseResp.ErrCode.ERR_OK:
                ShareHelper.onShareComplete();
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                ShareHelper.onShareCancel();
                break;
            // Every code other than OK and user cancel, including unlisted ones, is reported as an
            // error with errStr.
            default:
                ShareHelper.onShareError(resp.errStr);
        }
        onBackPressed();
    }

}
