/*
 * Stand-in of the okhttputils library (com.zhy.http.okhttp), which no registry here serves.
 * Only the calls the app makes: post() and get() start a request builder; the request itself
 * goes through OkHttp 3 (see request.RequestCall).
 */
package com.zhy.http.okhttp;

import com.zhy.http.okhttp.builder.GetBuilder;
import com.zhy.http.okhttp.builder.PostFormBuilder;

public class OkHttpUtils {

    public static PostFormBuilder post() {
        return new PostFormBuilder();
    }

    public static GetBuilder get() {
        return new GetBuilder();
    }
}
