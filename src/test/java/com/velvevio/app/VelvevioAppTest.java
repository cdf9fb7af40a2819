/*
 * Robolectric tests that launch MainActivity and drive the bridge's appPay against a local
 * MockWebServer, whose base URL goes into the velvevio.ip property before any launch. Replies
 * queued with answer are served first in, first out, in the order requests arrive. HTTP callbacks
 * land on the main looper, so the waiting helpers idle it to let each reply trigger the next
 * request.
 */
package com.velvevio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.velvevio.app.http.Config;
import com.velvevio.app.js.MJavascriptInterface;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.logging.Logger;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class VelvevioAppTest {

    private static final MockWebServer server = new MockWebServer();
    private static final Logger okGo = Logger.getLogger("OkGo");
    private static final List<String> okGoLog = new ArrayList<>();

    @BeforeClass
    public static void startServer() throws Exception {
        server.start();
        System.setProperty("velvevio.ip", server.url("/").toString());
        // The filter returns List.add's result, always true for an ArrayList, so each record is
        // both copied into okGoLog and still published.
        okGo.setFilter(record -> okGoLog.add(record.getLevel() + " " + record.getMessage()));
    }

    private static WebView launch() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // setupActivity takes the activity through create, start and resume; the content frame's
        // first child is the WebView set in onCreate.
        return (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    private static MJavascriptInterface bridge() {
        return (MJavascriptInterface) shadowOf(launch()).getJavascriptInterface("android");
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // At most 400 rounds of 25 ms, about ten seconds, idling the main looper each round so
        // posted callbacks run.
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private static void take(String path, String... form) throws InterruptedException {
        RecordedRequest request;
        // Idling between 25 ms waits lets a main-thread callback send the next request, as
        // payvalidate follows payup.
        for (int i = 0; (request = server.takeRequest(25, TimeUnit.MILLISECONDS)) == null && i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("POST /" + path, request.getMethod() + " " + request.getPath());
        // Fields are compared as sets, so order is ignored, and values are matched as sent,
        // URL-encoded.
        assertEquals(new HashSet<>(Arrays.asList(form)),
                new HashSet<>(Arrays.asList(request.getBody().readUtf8().split("&"))));
    }

    private static boolean logged(String text) {
        return ShadowLog.getLogs().stream().anyMatch(log -> log.msg.contains(text));
    }

    private static void answer(String body) {
        server.enqueue(new MockResponse().setBody(body));
    }

    private static void answerPayvalidate(String... keys) throws JSONException {
        JSONObject params = new JSONObject();
        for (String key : keys) {
            params.put(key, key);
        }
        // Each key maps to itself, so keys appid and sign give {"appid":"appid","sign":"sign"},
        // stored as a string, not a nested object.
        answer(new JSONObject().put("code", 200).put("data", new JSONObject().put("jsApiParameters", params.toString())).toString());
    }

    @Test
    public void launchesMainActivityWithTheBridge() {
        WebView webView = launch();
        assertTrue(RuntimeEnvironment.getApplication() instanceof VelvevioApplication);
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        assertEquals(server.url("/").toString(), shadowOf(webView).getLastLoadedUrl());
        assertTrue(shadowOf(webView).getJavascriptInterface("android") instanceof MJavascriptInterface);
    }

    @Test
    public void appPayRunsPayupThenPayvalidateThenTheWeChatRequest() throws Exception {
        // The first reply answers payup, the second payvalidate; v9 must reappear in the
        // payvalidate form.
        answer("{\"code\":200,\"data\":{\"validate_id\":\"v9\"}}");
        answerPayvalidate("appid", "partnerid", "prepayid", "package", "noncestr", "timestamp", "sign");
        bridge().appPay("{\"u_token\":\"t1\",\"ip_id\":\"i7\"}");

        take("payup", "u_token=t1", "ip_id=i7");
        take("payvalidate", "u_token=t1", "validate_id=v9", "pay_type=1", "pay_from=APP");
        await(() -> logged("sendReq"));
        assertEquals("请安装微信或升级", ShadowToast.getTextOfLatestToast());
        // The app's logging interceptor must write at INFO to the OkGo logger, whose records the
        // filter collected.
        assertTrue(okGoLog.contains("INFO --> POST " + Config.IP + "payup"));
    }

    @Test
    public void appPayStopsWhereTheCodeSays() throws Exception {
        MJavascriptInterface bridge = bridge();
        // Neither this call, lacking ip_id, nor the non-JSON one may post anything: the first
        // request taken must be t2's payup.
        bridge.appPay("{\"u_token\":\"t1\"}");
        bridge.appPay("no json");
        // Queued after those calls, this 500 can only answer t2's payup, after which no
        // payvalidate may follow.
        answer("{\"code\":500}");
        bridge.appPay("{\"u_token\":\"t2\",\"ip_id\":\"i2\"}");
        take("payup", "u_token=t2", "ip_id=i2");

        // Two runs: payup v3, then a 500 from payvalidate; then payup v3 again and parameters
        // lacking sign.
        answer("{\"code\":200,\"data\":{\"validate_id\":\"v3\"}}");
        answer("{\"code\":500}");
        answer("{\"code\":200,\"data\":{\"validate_id\":\"v3\"}}");
        answerPayvalidate("appid", "partnerid", "prepayid", "package", "noncestr", "timestamp");
        for (int i = 0; i < 2; i++) {
            bridge.appPay("{\"u_token\":\"t3\",\"ip_id\":\"i3\"}");
            take("payup", "u_token=t3", "ip_id=i3");
            take("payvalidate", "u_token=t3", "validate_id=v3", "pay_type=1", "pay_from=APP");
        }
        // Only the second run reaches the parameters, and it fails on the missing sign key before
        // any sendReq.
        await(() -> logged("JSONException = No value for sign"));
        assertFalse(logged("sendReq"));
        // No request went unseen, so each early stop sent nothing after its last reply.
        assertNull(server.takeRequest(100, TimeUnit.MILLISECONDS));
    }
}
