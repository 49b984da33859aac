/*
 * Immutable wrapper that carries one WeChat SDK BaseResp as an event object.
 */
package duowan.com.sharesdk;

import com.tencent.mm.sdk.modelbase.BaseResp;

public class WXShareRespEvent {
    public final BaseResp baseResp;

    public WXShareRespEvent(BaseResp baseResp) {
        this.baseResp = baseResp;
    }
}
