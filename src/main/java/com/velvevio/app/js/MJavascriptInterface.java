/*
 * Bridges JavaScript in a WebView to a two-step WeChat payment. appPay passes its JSON string to
 * payUp, which posts u_token and ip_id to the payup endpoint. A 200 reply leads to payValidate
 * with the returned validate_id. payValidate posts to payvalidate, builds a WeChat PayReq from the
 * returned jsApiParameters and sends it. Both requests are asynchronous OkGo calls, so the steps
 * are chained through callbacks. The Context given at construction is kept for the WeChat API and
 * for toasts.
 */
package com.velvevio.app.js;

import android.content.Context;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.velvevio.app.http.Config;
import com.velvevio.app.http.mod.PVResponse;
import com.velvevio.app.http.mod.UpResponse;
import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MJavascriptInterface {

    /**
     * Used only inside the payValidate callback, to create the WeChat API and to show a toast.
     */
    private Context context;

    /**
     * 需要注意的是，一般Javascript接口内的功能自动执行于后台非ui线程。
     * 若要使代码能够实现更改用户界面，则必须在ui线程中执行
     */
    public MJavascriptInterface(Context context) {
        this.context = context;
    }

    /**
     * Page script can call this method. It returns as soon as the request is queued, and it
     * reports nothing back to the page.
     */
    @JavascriptInterface
    public void appPay(String appData) {
        Log.i("velvevio", "appPay called");
        payUp(appData);
    }

    /**
     * If either key is missing, nothing is sent and no error is reported. Malformed JSON only
     * prints a stack trace. For example, {"u_token":"t","ip_id":"5"} posts u_token=t and ip_id=5
     * to IP + "payup".
     */
    private void payUp(String appData) {
        String url = Config.IP + "payup";
        final Map<String, String> h_params = new HashMap<>();
        try {
            JSONObject jsonObject = new JSONObject(appData);
            if (jsonObject.has("u_token") && jsonObject.has("ip_id")) {
                // Declared final because the anonymous callback below passes it on to payValidate.
                final String u_token = jsonObject.getString("u_token");
                String ip_id = jsonObject.getString("ip_id");
                h_params.put("u_token", u_token);
                h_params.put("ip_id", ip_id);

                OkGo.<String>post(url)
                        .tag(url)
                        .params(h_params)
                        .execute(new StringCallback() {
                            @Override
                            public void onSuccess(Response<String> response) {
                                // Only code 200 continues, with pay_type fixed to "1" and pay_from
                                // fixed to "APP". Any other code ends the flow without notice.
                                UpResponse ur = new Gson().fromJson(response.body(), UpResponse.class);
                                if (200 == ur.getCode()) {
                                    payValidate(u_token, ur.getData().getValidate_id(), "1", "APP");
                                }
                            }

                            @Override
                            public void onError(Response<String> response) {
                                // Failures go only to the superclass handler. The global retry
                                // count of 0 means the request is not retried.
                                super.onError(response);
                            }
                        });
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }


    /**
     * Sends the four values as form parameters. The WeChat payment starts only from this request's
     * success callback.
     */
    private void payValidate(String u_token, String validate_id, String pay_type, String pay_from) {
        String url = Config.IP + "payvalidate";
        Map<String, String> h_params = new HashMap<>();
        h_params.put("u_token", u_token);
        h_params.put("validate_id", validate_id);
        h_params.put("pay_type", pay_type);
        h_params.put("pay_from", pay_from);

        OkGo.<String>post(url)
                .tag(url)
                .params(h_params)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        Log.i("velvevio", "response = " + response.body());
                        PVResponse pvr = new Gson().fromJson(response.body(), PVResponse.class);

                        // A new WeChat API instance is created and registered with Config.APP_ID
                        // on every successful response.
                        IWXAPI mWxApi = WXAPIFactory.createWXAPI(context, Config.APP_ID, true);
                        mWxApi.registerApp(Config.APP_ID);

                        // Payment counts as supported when WeChat is installed and its API level
                        // is at least PAY_SUPPORTED_SDK_INT. The toast does not end the callback,
                        // so a 200 code still reaches sendReq.
                        boolean isPaySupported = mWxApi.isWXAppInstalled() && mWxApi.getWXAppSupportAPI() >= Build.PAY_SUPPORTED_SDK_INT;
                        if (!isPaySupported) {
                            Toast.makeText(context, "请安装微信或升级", Toast.LENGTH_SHORT).show();
                        }
                        if (200 != pvr.getCode()) {
                            return;
                        }

                        try {

                            // jsApiParameters is itself a JSON string whose lower-case keys fill
                            // the PayReq fields. If any key is missing, a JSONException is logged
                            // and nothing is sent.
                            JSONObject json = new JSONObject(pvr.getData().getJsApiParameters());
                            PayReq payReq = new PayReq();
                            payReq.appId = json.getString("appid");
                            payReq.partnerId = json.getString("partnerid");
                            payReq.prepayId = json.getString("prepayid");
                            payReq.packageValue = json.getString("package");
                            payReq.nonceStr = json.getString("noncestr");
                            payReq.timeStamp = json.getString("timestamp");
                            payReq.sign = json.getString("sign");
                            // Hands the request to the WeChat app. This class never receives the
                            // payment result.
                            mWxApi.sendReq(payReq);

                        } catch (JSONException e) {
                            e.printStackTrace();
                            Log.i("velvevio", "JSONException = " + e.getMessage());
                        }

                    }

                    @Override
                    public void onError(Response<String> response) {
                        // As in payUp, errors reach only the superclass handler, and the page gets
                        // no response.
                        super.onError(response);
                    }
                });
    }

}
