/*
 * Receives WeChat SDK callbacks. onCreate creates an IWXAPI and hands the launching intent to
 * handleIntent with this activity as handler, which leads to onReq or onResp. onResp logs the
 * result, posts a wxCode event with the sign-in code and errCode on the default EventBus, then
 * finishes. Incoming requests are ignored.
 */
package com.pridato.studyplatform.wxapi;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.pridato.framework.utilcode.util.LogUtils;
import com.pridato.studyplatform.entity.wxCode;

import org.greenrobot.eventbus.EventBus;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    private IWXAPI api;
    private static final int RETURN_MSG_TYPE_LOGIN = 1;
    private static final int RETURN_MSG_TYPE_SHARE = 2;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
        try {
            // Exceptions from handling the intent are caught and printed rather than thrown out of
            // onCreate.
            api.handleIntent(getIntent(), this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResp(BaseResp baseResp) {
        LogUtils.e(baseResp.errStr);
        LogUtils.e("错误码 : "+baseResp.errCode);
        // An event is posted on every response, with an empty code when none is present (as for
        // a response other than sign-in). Subscribers must check errCode. The activity always
        // finishes after posting.
        String code = baseResp instanceof SendAuth.Resp ? ((SendAuth.Resp) baseResp).code : "";
        // TextUtils.isEmpty is true for null as well as "", so a null sign-in code is posted as ""
        // and the event code is never null.
        if(!TextUtils.isEmpty(code)){
            EventBus.getDefault().post(new wxCode(code,baseResp.errCode));
        }else {
            EventBus.getDefault().post(new wxCode("",baseResp.errCode));
        }
        finish();
    }
}
