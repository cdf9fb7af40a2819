// Stand-in for OkGo, served by no registry here: form POSTs through OkHttp, with callbacks
// on the main thread.
package com.lzy.okgo;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public class OkGo {

    private static final OkGo INSTANCE = new OkGo();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private OkHttpClient client;

    public static OkGo getInstance() {
        return INSTANCE;
    }

    public static <T> PostRequest<T> post(String url) {
        return new PostRequest<>(url);
    }

    /**
     * Ignores the Application, which OkGo's init keeps as its context.
     */
    public OkGo init(Application app) {
        return this;
    }

    public OkGo setOkHttpClient(OkHttpClient client) {
        this.client = client;
        return this;
    }

    /**
     * Cache mode, cache time and retry count are dropped here, so nothing is cached or retried,
     * unlike OkGo.
     */
    public OkGo setCacheMode(CacheMode cacheMode) {
        return this;
    }

    public OkGo setCacheTime(long cacheTime) {
        return this;
    }

    public OkGo setRetryCount(int retryCount) {
        return this;
    }

    public static class PostRequest<T> {
        private final Request.Builder request;
        private final FormBody.Builder form = new FormBody.Builder();

        PostRequest(String url) {
            request = new Request.Builder().url(url);
        }

        public PostRequest<T> tag(Object tag) {
            request.tag(tag);
            return this;
        }

        public PostRequest<T> params(Map<String, String> params) {
            for (Map.Entry<String, String> param : params.entrySet()) {
                form.add(param.getKey(), param.getValue());
            }
            return this;
        }

        public void execute(final StringCallback callback) {
            INSTANCE.client.newCall(request.post(form.build()).build()).enqueue(new Callback() {
                @Override
                public void onResponse(Call call, okhttp3.Response response) throws IOException {
                    final boolean ok = response.isSuccessful();
                    final Response<String> result = new Response<>(response.body().string());
                    INSTANCE.mainHandler.post(() -> {
                        if (ok) {
                            callback.onSuccess(result);
                        } else {
                            callback.onError(result);
                        }
                    });
                }

                @Override
                public void onFailure(Call call, IOException e) {
                    // Failures give a bare null-body Response here; OkGo's carries the exception.
                    INSTANCE.mainHandler.post(() -> callback.onError(new Response<>(null)));
                }
            });
        }
    }
}
