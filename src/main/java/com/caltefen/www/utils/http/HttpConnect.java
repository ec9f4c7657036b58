/*
 * Sends GET and form POST requests through one shared OkHttp client and reports the outcome
 * through CallbackResult. When NetUtil reports no network, the request is skipped with
 * onNotNetwork. Otherwise it is queued, and failures are passed on from OkHttp's worker thread.
 * Each response body is read fully into memory on that thread, and then onResponse is posted to
 * the thread behind handler. The body is closed after onResponse returns, so callbacks must read
 * it synchronously.
 */
package com.caltefen.www.utils.http;

import android.content.Context;
import android.os.Handler;

import com.caltefen.www.utils.NetUtil;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class HttpConnect extends OkHttpClient {

    /**
     * Created on the first getInstance call; later calls return the same object.
     */
    static HttpConnect instance;
    /**
     * The no-argument Handler binds to the Looper of the thread that creates it. So the first
     * getInstance call must run on a thread with a Looper, and that thread then receives every
     * onResponse.
     */
    Handler handler = new Handler();

    public static HttpConnect getInstance() {
        if (instance == null) {
            instance = new HttpConnect();
        }
        return instance;
    }


    public void post(Context context, String path, FormBody formBody, String header, String headerValue, final CallbackResult callbackResult) {
        if (!NetUtil.CheckNetworkAvailable(context)) {
            // Called on the caller's thread before returning, and no request is queued.
            callbackResult.onNotNetwork();
            return;
        }
        Request request = new Request.Builder()
                .addHeader(header, headerValue)
                .post(formBody)
                .url(path).build();
        Call call = this.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Called directly on OkHttp's worker thread, not through handler, so any UI work
                // here must be posted by the callback itself.
                callbackResult.onFailure(e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final Response read = inMemory(response);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callbackResult.onResponse(read);
                        read.body().close();
                    }
                });
            }
        });
    }

    /**
     * Reads the body here, on the worker thread, so that the handler gets it in memory.
     */
    private static Response inMemory(Response response) throws IOException {
        return response.newBuilder().body(ResponseBody.create(response.body().contentType(), response.body().bytes())).build();
    }

    /**
     * Uses the fixed header test: test in place of a header from the caller.
     */
    public void post(Context context, String path, FormBody formBody, final CallbackResult callbackResult) {
        post(context, path, formBody, "test", "test", callbackResult);
    }

    /**
     * Threading and closing follow the post method: onFailure runs on the worker thread, the body
     * is read there too, and onResponse runs on the handler thread with the body closed afterwards.
     */
    public void get(Context context, String url, String header, String headerValue, final CallbackResult mCallbackResult) {
        if (!NetUtil.CheckNetworkAvailable(context)) {
            mCallbackResult.onNotNetwork();
            return;
        }
        final Request request = new Request.Builder()
                .url(url)
                .addHeader(header, headerValue)
                .get()
                .build();
        final Call call = this.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mCallbackResult.onFailure(e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final Response read = inMemory(response);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        mCallbackResult.onResponse(read);
                        read.body().close();
                    }
                });
            }
        });
    }


    public void get(Context context, String url, final CallbackResult mCallbackResult) {
        get(context, url, "test", "test", mCallbackResult);
    }


    public interface CallbackResult {
        void onNotNetwork();

        void onFailure(String error);

        void onResponse(Response response);
    }
}
