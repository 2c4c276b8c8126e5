/*
 * Wraps OkHttp calls in RxJava Observables that, once subscribed, send a blocking HTTP request
 * carrying fixed Authorization, sysid and JSON Content-Type headers. A successful body is parsed
 * with Gson into the runtime class of the model object given to getInstance. Any non-2xx response
 * becomes a RuntimeException that carries the status code and body, and RxJava delivers it through
 * onError. Each request method builds its own OkHttpClient. The methods differ in their timeouts,
 * in whether headers are logged, and in whether the caller can add extra headers.
 */
package com.lornetro.richard.payviceconnect.wrapper;

import android.util.Log;

import com.google.gson.Gson;

import io.reactivex.Observable;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

public class NetworkInteractor<T> {
    private Gson gson = new Gson();
    /**
     * Reassigned by every getInstance call, so it refers only to the most recently created
     * interactor.
     */
    private static NetworkInteractor _instance;
    /**
     * Only model.getClass() is read, as the Gson target type. A null model makes every request
     * fail with a NullPointerException inside call().
     */
    private T model;

    /**
     * Private, so instances can only come from getInstance.
     */
    private NetworkInteractor() {}

    /**
     * Always builds a fresh instance rather than reusing one, so callers with different model
     * types get separate objects; callers should keep the returned reference.
     */
    public static <T> NetworkInteractor getInstance(T model) {
        _instance = null;
        _instance = new NetworkInteractor<T>();
        _instance.model = model;
        return _instance;
    }
    /**
     * The request body is created when this method is called, but nothing is sent until
     * subscription. The client uses OkHttp's default timeouts and has no logging interceptor.
     */
    public Observable post(final String url, String json, int randomkey) {
        final RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);


        // fromCallable defers the work to subscription time. execute() blocks the calling thread,
        // so on Android the subscription must run off the main thread.
        return Observable.fromCallable(new Callable<T>() {
            @Override
            public T call() throws Exception {
                Request request = new Request.Builder().url(url)
                        .post(body)
                        .addHeader("authorization", "<AUTHORIZATION>")
                        .addHeader("sysid", "<SYSID>")
                        .addHeader("Content-Type", "application/json")
                        .build();
                OkHttpClient client = new OkHttpClient();
                Response response = client.newCall(request).execute();
                // isSuccessful is true only for status codes 200 through 299.
                if (response.isSuccessful()) {
                    String responseText = "";
                    // string() reads the whole body and closes it, so the body can be consumed
                    // only once per response.
                    responseText = response.body().string();
                    Log.d("NetworkInterator", responseText);
                    // An empty body makes Gson return null, which RxJava 2 fromCallable reports as
                    // an error instead of emitting an item.
                    return (T) gson.fromJson(responseText, model.getClass());
                } else {
                    throw constructUnknownResponseException(response);
                }
            }
        });
    }


    /**
     * Same flow as the other post overload, but with 150-second connect, read and write timeouts
     * and header-level logging.
     */
    public Observable post(final String url, String json) {
        final RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);

        // Request and response headers are logged without bodies, and the Authorization and sysid
        // header values are redacted.
        final HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
        interceptor.setLevel(HttpLoggingInterceptor.Level.HEADERS);
        interceptor.redactHeader("Authorization");
        interceptor.redactHeader("sysid");

        return Observable.fromCallable(new Callable<T>() {
            @Override
            public T call() throws Exception {
                Request request = new Request.Builder().url(url)
                        .post(body)
                        .addHeader("Authorization", "<AUTHORIZATION>")
                        .addHeader("sysid", "<SYSID>")
                        .addHeader("Content-Type", "application/json")
                        .build();
                // A new client is built on every subscription, so the interceptor and timeouts
                // apply only to this one request.
                OkHttpClient client = new OkHttpClient.Builder()
                        .connectTimeout(150, TimeUnit.SECONDS)
                        .readTimeout(150,TimeUnit.SECONDS)
                        .addInterceptor(interceptor)
                        .writeTimeout(150, TimeUnit.SECONDS)
                        .build();
                Response response = client.newCall(request).execute();

                if (response.isSuccessful()) {
                    String responseText = "";
                    responseText = response.body().string();
                    Log.d("NetworkInterator", responseText);
                    return (T) gson.fromJson(responseText, model.getClass());
                } else {
                    throw constructUnknownResponseException(response);
                }
            }
        });
    }


    /**
     * Headers from the map are added after the fixed ones. addHeader appends rather than replaces,
     * so a key such as "sysid" would be sent twice. A null map throws in the loop when the request
     * is subscribed.
     */
    public Observable postHeader(final String url, String json, final HashMap<String, String> headers) {
        final RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);


        return Observable.fromCallable(new Callable<T>() {
            @Override
            public T call() throws Exception {
                Request.Builder builder = new Request.Builder().url(url)
                        .post(body)
                        .addHeader("Authorization", "<AUTHORIZATION>")
                        .addHeader("sysid", "<SYSID>")
                        .addHeader("Content-Type", "application/json");

                for (Map.Entry<String, String> header : headers.entrySet()) {
                    builder = builder.addHeader(header.getKey(), header.getValue());
                }

                Request request = builder.build();
                Log.i("okh", request.toString());

                // 90-second timeouts, and no logging interceptor.
                OkHttpClient client = new OkHttpClient.Builder()
                        .connectTimeout(90, TimeUnit.SECONDS)
                        .readTimeout(90, TimeUnit.SECONDS)
                        .writeTimeout(90, TimeUnit.SECONDS)
                        .build();
                Response response = client.newCall(request).execute();

                if (response.isSuccessful()) {
                    String responseText = "";
                    responseText = response.body().string();
                    Log.d("NetworkInterator", responseText);
                    return (T) gson.fromJson(responseText, model.getClass());
                } else {
                    throw constructUnknownResponseException(response);
                }
            }
        });
    }


    public Observable get(final String url) {
        final MediaType JSON = MediaType.parse("application/json; charset=utf-8");


        return Observable.fromCallable(new Callable<T>() {
            @Override
            public T call() throws Exception {
                // Sends a GET with the same fixed headers as the POST methods, including
                // Content-Type, even though there is no body.
                Request request = new Request.Builder()
                        .url(url)
                        .get()
                        .addHeader("Authorization", "<AUTHORIZATION>")
                        .addHeader("sysid", "<SYSID>")
                        .addHeader("Content-Type", "application/json")
                        .build();

                OkHttpClient client = new OkHttpClient();
                Response response = client.newCall(request).execute();

                if (response.isSuccessful()) {
                    String responseText = "";
                    responseText = response.body().string();
                    Log.d("NetworkInterator", responseText);
                    return (T) gson.fromJson(responseText, model.getClass());
                } else {
                    throw constructUnknownResponseException(response);
                }
            }
        });
    }

    /**
     * Reads the error body to put it in the message. If reading fails, the IOException propagates
     * out of call() in place of this exception.
     */
    private static RuntimeException constructUnknownResponseException(Response response) throws IOException {
        return new RuntimeException(String.format("Unknown response from Server {Code: %d Body: %s}",
                response.code(), response.body().string()));
    }
}
