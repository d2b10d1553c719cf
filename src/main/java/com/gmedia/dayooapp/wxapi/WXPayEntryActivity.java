package com.gmedia.dayooapp.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.eltaria.utils.EltariaPayUtils;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * The WeChat client starts this activity by name with the pay result; it forwards the result to
 * the registered EltariaPayCallback, as EltariaPayUtils does for Alipay.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, null);
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX && EltariaPayUtils.getInstance().getPayCallback() != null) {
            // 0 成功，-1 错误，-2 用户取消。from is 2 on this path, 1 on Alipay's.
            boolean isSuccess = resp.errCode == 0;
            String resultMsg = !TextUtils.isEmpty(resp.errStr) ? resp.errStr : isSuccess ? "支付成功" : "支付失败";
            EltariaPayUtils.getInstance().getPayCallback().onPayResult(resp.errCode, resultMsg, 2, isSuccess);
        }
        finish();
    }
}
