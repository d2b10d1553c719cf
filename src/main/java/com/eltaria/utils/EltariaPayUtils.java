package com.eltaria.utils;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Map;

/**
 * Singleton that posts Alipay results to its handler and forwards them to the registered
 * EltariaPayCallback.
 */
public class EltariaPayUtils {


    /**
     * Created eagerly when the class loads. Its handler field is constructed at the same time, on
     * the thread that loads the class.
     */
    private static EltariaPayUtils INSTANCE = new EltariaPayUtils();

    public void setPayCallback(EltariaPayCallback payCallback) {
        this.payCallback = payCallback;
    }

    public EltariaPayCallback getPayCallback() {
        return payCallback;
    }

    private EltariaPayUtils() {
    }

    public static EltariaPayUtils getInstance() {
        return INSTANCE;
    }


    /**
     * 调起微信支付，参数包括 appid、partnerid、prepayid、package、noncestr、timestamp、sign
     **/
    public static void payWithWeChat(Map<String, String> params, Context mContext) {
        // registerApp uses this constant, while the request's appId comes from the appid
        // parameter.
        String appId = "YOUR_WECHAT_APP_ID"; //微信分配给商户的身份标识
        IWXAPI wxapi = WXAPIFactory.createWXAPI(mContext, null);
        wxapi.registerApp(appId);
        PayReq request = new PayReq();
        request.appId = params.get("appid");
        request.partnerId = params.get("partnerid");//商户号
        request.prepayId = params.get("prepayid"); //预支付会话标识
        request.packageValue = params.get("package");
        request.nonceStr = params.get("noncestr"); //随机字符串
        request.timeStamp = params.get("timestamp"); //时间戳
        request.sign = params.get("sign"); //签名
        // sendReq only hands the request to WeChat; this method returns without receiving a
        // payment result.
        wxapi.sendReq(request);
    }

    private static final int MSG_PAY_RESULT = 1;

    private EltariaPayCallback payCallback;

    /**
     * Built with no Looper argument, so it binds to the Looper of the thread that first
     * initializes this class, and that is where handleMessage runs.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_PAY_RESULT:
                    EltariaAliPayResult result = new EltariaAliPayResult((Map<String, String>) msg.obj);
                    result.getResult();
                    String resultStatus = result.getResultStatus();
                    String resultMsg = "";
                    boolean isSuccess = false;
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        isSuccess = true;
                        resultMsg = "支付成功";
                    } else {
                        resultMsg = "支付失败";
                    }
                    if (getInstance().getPayCallback() != null) {
                        getInstance().getPayCallback().onPayResult(Integer.parseInt(resultStatus), resultMsg, 1, isSuccess);
                    }
                    break;
            }
        }
    };

    /**
     * Replaces the handler that payWithAliPay posts to, so MSG_PAY_RESULT messages go to the new
     * handler and skip the default callback dispatch.
     */
    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    private Handler getHandler() {
        return handler;
    }

    public static void payWithAliPay(Map<String, String> params, Activity activity) {
        // Without a "str" parameter the call returns silently and no callback fires.
        String base64Str = params.get("str");
        if (base64Str == null) return;
        byte[] dataBytes = Base64.decode(base64Str, Base64.DEFAULT);
        // The decoded bytes are turned into a string with the platform default charset.
        String payInfo = new String(dataBytes);
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                // 构造PayTask 对象
                PayTask alipay = new PayTask(activity);
                // 调用支付接口，获取支付结果
                Map<String, String> result = alipay.payV2(payInfo, true);
                Message msg = new Message();
                msg.what = MSG_PAY_RESULT;
                msg.obj = result;

                getInstance().getHandler().sendMessage(msg);
            }
        };
        // 必须异步调用
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    public static boolean isPayUrl(String url) {
        // Plain prefix test on the two payment actions; a null url throws.
        return url.startsWith("dayooapp://action?wxpay") || url.startsWith("dayooapp://action?alipay");
    }

    /**
     * 解析 dayooapp://action? 之后以 & 分隔的 key=value 参数，值经过 URL 解码。
     * <p>
     * 微信支付：dayooapp://action?wxpay，参数见 payWithWeChat
     * <p>
     * 支付宝支付：dayooapp://action?alipay，参数 str 为 Base64 编码的 payInfo
     */
    public static Map<String, String> parsePayParams(String url) {
        Map<String, String> temp = new HashMap<>();
        if (url.startsWith("dayooapp://action?")) {
            String params = url.substring("dayooapp://action?".length());
            String[] paramArr = params.split("&");
            for (int i = 0; i < paramArr.length; i++) {
                String[] kvs = paramArr[i].split("=");
                if (kvs.length == 2) {
                    temp.put(kvs[0], Uri.decode(kvs[1]));
                }
            }
        }
        return temp;
    }

    /**
     * Receives payment outcomes; in this class, results dispatched from the Alipay handler always
     * pass from as 1.
     */
    public interface EltariaPayCallback {
        void onPayResult(int code, String reason, int from, boolean success);
    }
}
