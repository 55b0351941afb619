/*
 * Stand-in of okhttputils' Callback (com.zhy.http.okhttp.callback), which no registry here serves.
 * parseNetworkResponse runs on OkHttp's thread; onResponse or onError, then onAfter, on the main
 * thread (see request.RequestCall).
 */
package com.zhy.http.okhttp.callback;

import okhttp3.Call;
import okhttp3.Response;

public abstract class Callback<T> {

    public abstract T parseNetworkResponse(Response response, int id) throws Exception;

    public abstract void onError(Call call, Exception e, int id);

    public abstract void onResponse(T response, int id);

    public void onAfter(int id) {
    }
}
