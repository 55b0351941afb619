/*
 * Stand-in of okhttputils' RequestCall (com.zhy.http.okhttp.request), which no registry here
 * serves. Sends the request through one shared OkHttp 3 client (per-call timeouts on a copy of
 * it). The reply is parsed on OkHttp's own thread; then onResponse or onError, and always onAfter,
 * run on Android's main thread.
 */
package com.zhy.http.okhttp.request;

import android.os.Handler;
import android.os.Looper;

import com.zhy.http.okhttp.callback.Callback;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class RequestCall {

    private static final OkHttpClient okHttpClient = new OkHttpClient();

    private final Request request;
    private long connTimeOut;
    private long readTimeOut;
    private long writeTimeOut;
    private Call call;

    public RequestCall(Request request) {
        this.request = request;
    }

    public RequestCall connTimeOut(long connTimeOut) {
        this.connTimeOut = connTimeOut;
        return this;
    }

    public RequestCall readTimeOut(long readTimeOut) {
        this.readTimeOut = readTimeOut;
        return this;
    }

    public RequestCall writeTimeOut(long writeTimeOut) {
        this.writeTimeOut = writeTimeOut;
        return this;
    }

    public void execute(final Callback callback) {
        OkHttpClient client = okHttpClient;
        if (connTimeOut > 0 || readTimeOut > 0 || writeTimeOut > 0) {
            OkHttpClient.Builder builder = okHttpClient.newBuilder();
            if (connTimeOut > 0) builder.connectTimeout(connTimeOut, TimeUnit.MILLISECONDS);
            if (readTimeOut > 0) builder.readTimeout(readTimeOut, TimeUnit.MILLISECONDS);
            if (writeTimeOut > 0) builder.writeTimeout(writeTimeOut, TimeUnit.MILLISECONDS);
            client = builder.build();
        }
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        // Every callback gets id 0, while okhttputils passes the id set on its request builder,
        // which this stub has no setter for.
        final int id = 0;
        call = client.newCall(request);
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                sendFailResult(call, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // If the call is cancelled after its response arrives, this stub still parses
                    // it and calls onResponse; okhttputils reports it through onError as
                    // cancelled.
                    if (!response.isSuccessful()) {
                        sendFailResult(call, new IOException("HTTP status " + response.code()));
                        return;
                    }
                    final Object result = callback.parseNetworkResponse(response, id);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResponse(result, id);
                            callback.onAfter(id);
                        }
                    });
                } catch (Exception e) {
                    sendFailResult(call, e);
                } finally {
                    response.close();
                }
            }

            private void sendFailResult(final Call call, final Exception e) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onError(call, e, id);
                        callback.onAfter(id);
                    }
                });
            }
        });
    }

    public void cancel() {
        if (call != null) call.cancel();
    }
}
