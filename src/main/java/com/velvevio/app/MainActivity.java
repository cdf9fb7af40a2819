/*
 * Shows one WebView as the whole screen, with JavaScript on and an MJavascriptInterface bound to
 * the page's name android, then loads the address held in Config.IP.
 */
package com.velvevio.app;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import com.velvevio.app.http.Config;
import com.velvevio.app.js.MJavascriptInterface;

public class MainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(new MJavascriptInterface(this), "android");
        setContentView(webView);
        webView.loadUrl(Config.IP);
    }
}
