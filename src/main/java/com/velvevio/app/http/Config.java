/*
 * Holds the HTTP constants: a base URL that the velvevio.ip system property can override, the
 * WeChat AppID, and the timeout.
 */
package com.velvevio.app.http;

@SuppressWarnings("all")
public class Config {

    /**
     * 域名配置
     */
    public static final String IP = System.getProperty("velvevio.ip", "https://api.comicshop.example/");
    public static final String APP_ID = "YOUR_WECHAT_APP_ID"; //AppID
    public static final long TIMEOUT = 15000L;  //请求超时时间


}
