/*
 * On startup, initializes the OkGo HTTP library with this application and then replaces its client
 * with one built in okGoSetting. That client logs full request and response bodies and uses
 * Config.TIMEOUT for reading, writing and connecting. It also sets no caching, a cache time of -1
 * and no retries for every OkGo request in the app. The builder field is configured and built
 * once, during onCreate.
 */
package com.velvevio.app;

import android.support.multidex.MultiDexApplication;

import com.velvevio.app.http.Config;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.interceptor.HttpLoggingInterceptor;

import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

import okhttp3.OkHttpClient;

@SuppressWarnings("unused")
public class VelvevioApplication extends MultiDexApplication {

    /**
     * Interceptors and timeouts are added to this builder before it is built in okGoSetting.
     */
    private OkHttpClient.Builder builder = new OkHttpClient.Builder();

    public void onCreate() {
        super.onCreate();
        // OkGo gets the application context here, before okGoSetting swaps in the custom client.
        OkGo.getInstance().init(this);
        okGoSetting();
    }


    private void okGoSetting() {
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor("OkGo");
        // BODY is the most detailed print level, so request and response bodies appear in the log.
        loggingInterceptor.setPrintLevel(HttpLoggingInterceptor.Level.BODY);
        loggingInterceptor.setColorLevel(Level.INFO);                               //log打印级别，决定了log显示的详细程度
        builder.addInterceptor(loggingInterceptor);
        // Config.TIMEOUT is 15000, so with MILLISECONDS each of the three timeouts is 15 seconds.
        builder.readTimeout(Config.TIMEOUT, TimeUnit.MILLISECONDS);  //全局的读取超时时间
        builder.writeTimeout(Config.TIMEOUT, TimeUnit.MILLISECONDS);//全局的写入超时时间
        builder.connectTimeout(Config.TIMEOUT, TimeUnit.MILLISECONDS); //全局的连接超时时间
        // 使用系统默认的证书校验

        //直接获取默认初始化的实例（已设置为全局）
        try {
            // Any exception from this setup is printed and ignored, so startup continues.
            OkGo.getInstance().setOkHttpClient(builder.build())             //必须调用初始化
                    .setCacheMode(CacheMode.NO_CACHE)                           //全局统一缓存模式，不使用缓存
                    .setCacheTime(-1L)                                          //全局统一缓存时间，永不过期
                    .setRetryCount(0);                             //全局统一超时重连次数
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
