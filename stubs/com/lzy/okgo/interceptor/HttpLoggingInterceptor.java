// Stand-in for OkGo's logging interceptor: OkHttp's, written to the tag's Logger.
package com.lzy.okgo.interceptor;

import java.io.IOException;
import java.util.logging.Logger;

import okhttp3.Interceptor;
import okhttp3.Response;

public class HttpLoggingInterceptor implements Interceptor {

    /**
     * Only BODY exists here; OkGo's Level also has NONE, BASIC and HEADERS.
     */
    public enum Level {
        BODY
    }

    private final okhttp3.logging.HttpLoggingInterceptor logging;
    private java.util.logging.Level colorLevel;

    public HttpLoggingInterceptor(String tag) {
        final Logger logger = Logger.getLogger(tag);
        logging = new okhttp3.logging.HttpLoggingInterceptor(message -> logger.log(colorLevel, message));
    }

    public void setPrintLevel(Level level) {
        logging.setLevel(okhttp3.logging.HttpLoggingInterceptor.Level.valueOf(level.name()));
    }

    public void setColorLevel(java.util.logging.Level level) {
        colorLevel = level;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        return logging.intercept(chain);
    }
}
