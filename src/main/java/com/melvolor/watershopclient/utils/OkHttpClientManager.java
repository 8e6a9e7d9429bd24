/*
 * Sends asynchronous HTTP requests through one static OkHttpClient and hands each result to a
 * ResultCallback on the main thread. getAsyn and postAsyn only build the request. deliverResult
 * enqueues it, reads the body, and either passes the raw text when the callback's type is String
 * or parses it with Gson into that type. A network error, non-2xx status, blank body or parse
 * failure ends in onError, and success ends in onResponse. Both are posted through a main-looper
 * Handler.
 */
package com.melvolor.watershopclient.utils;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.internal.$Gson$Types;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.concurrent.TimeUnit;

/**
 * 网络请求：一个共用的 OkHttpClient，异步 GET / POST(JSON)，
 * 结果按回调的泛型用 Gson 解析，两个回调都在主线程执行。
 */
public class OkHttpClientManager {

    private static final MediaType MEDIA_TYPE_JSON = MediaType.parse("application/json; charset=utf-8");

    /**
     * Static and shared, so every request reuses one connection pool and the timeouts set below.
     */
    private static final OkHttpClient mOkHttpClient = new OkHttpClient();
    private static final Handler mDelivery = new Handler(Looper.getMainLooper());
    private static final Gson mGson = new Gson();

    static {
        // Timeouts are 10 s to connect and 30 s for each read and write.
        mOkHttpClient.setConnectTimeout(10, TimeUnit.SECONDS);
        mOkHttpClient.setReadTimeout(30, TimeUnit.SECONDS);
        mOkHttpClient.setWriteTimeout(30, TimeUnit.SECONDS);
    }

    public static void getAsyn(String url, ResultCallback callback) {
        Request request = new Request.Builder()
                .url(url)
                .build();
        deliverResult(request, callback);
    }

    public static void postAsyn(String url, String json, ResultCallback callback) {
        // The body is sent as application/json with UTF-8, with the json string unchanged.
        Request request = new Request.Builder()
                .url(url)
                .post(RequestBody.create(MEDIA_TYPE_JSON, json))
                .build();
        deliverResult(request, callback);
    }

    private static void deliverResult(final Request request, final ResultCallback callback) {
        mOkHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request failed, IOException e) {
                sendFailedCallback(failed, e, callback);
            }

            @Override
            public void onResponse(Response response) {
                try {
                    // The whole body is read into memory before the status check; string()
                    // consumes and closes it.
                    String body = response.body().string();
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code() + " " + response.message());
                    }
                    if (body == null || body.trim().length() == 0) {
                        throw new IOException("empty response body");
                    }
                    Object result;
                    // The identity comparison works because mType is canonicalized; a
                    // ResultCallback<String> gets the raw text.
                    if (callback.mType == String.class) {
                        result = body;
                    } else {
                        result = mGson.fromJson(body, callback.mType);
                        // Gson can return null, for instance when the body is the literal null, so
                        // that case also becomes an error.
                        if (result == null) {
                            throw new IOException("null response");
                        }
                    }
                    sendSuccessCallback(result, callback);
                } catch (Exception e) {
                    // 非 2xx、空内容、解析失败都走 onError
                    sendFailedCallback(response.request(), e, callback);
                }
            }
        });
    }

    private static void sendFailedCallback(final Request request, final Exception e, final ResultCallback callback) {
        // OkHttp calls back on a worker thread; posting to the main looper lets the callbacks
        // touch views.
        mDelivery.post(new Runnable() {
            @Override
            public void run() {
                callback.onError(request, e);
            }
        });
    }

    @SuppressWarnings("unchecked")
    private static void sendSuccessCallback(final Object result, final ResultCallback callback) {
        mDelivery.post(new Runnable() {
            @Override
            public void run() {
                callback.onResponse(result);
            }
        });
    }

    /**
     * 回调：T 取自匿名子类的泛型参数，String 即原始内容
     */
    public static abstract class ResultCallback<T> {

        final Type mType;

        public ResultCallback() {
            // This runs in the subclass's constructor chain, so getClass() is the anonymous
            // subclass: new ResultCallback<Return>(){...} yields Return.
            mType = getSuperclassTypeParameter(getClass());
        }

        static Type getSuperclassTypeParameter(Class<?> subclass) {
            Type superclass = subclass.getGenericSuperclass();
            if (!(superclass instanceof ParameterizedType)) {
                // A raw new ResultCallback(){...} has no type argument and fails here, at
                // construction.
                throw new RuntimeException("Missing type parameter.");
            }
            ParameterizedType parameterized = (ParameterizedType) superclass;
            // Canonicalized so Gson accepts the type and String can be compared by identity.
            return $Gson$Types.canonicalize(parameterized.getActualTypeArguments()[0]);
        }

        public abstract void onError(Request request, Exception e);

        public abstract void onResponse(T response);
    }
}
