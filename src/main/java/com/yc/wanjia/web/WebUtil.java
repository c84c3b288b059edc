package com.yc.wanjia.web;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/** Log and blocking-request helpers for the web (friends) pages and their background tasks. */
public class WebUtil {
    private static final String TAG = "WebUtil";
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    /**
     * Connecting and each read are limited to 10 seconds apiece.
     */
    private static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS).readTimeout(10, TimeUnit.SECONDS).build();
    public WebUtil(Context context) {
    }

    public static void printLog(String msg) {
        Log.d(TAG, msg);
    }

    /**
     * Posts the body as JSON and waits for the reply envelope {"success":..,"data":..,"message":..}
     * (a rejected token comes back as HTTP 401 with the same envelope). Returns null when the
     * server can't be reached or the reply isn't JSON. Not for the main thread.
     */
    public static JSONObject postJson(String url, JSONObject body) {
        Request request = new Request.Builder().url(url).post(RequestBody.create(JSON, body.toString())).build();
        // try-with-resources closes the response and its body on every path.
        try (Response response = client.newCall(request).execute()) {
            // The HTTP status isn't checked, so a 401 still returns its envelope; callers must
            // read "success".
            JSONObject envelope = new JSONObject(response.body().string());
            printLog("postJson " + url + " -> " + response.code() + " " + envelope);
            return envelope;
        } catch (Exception e) {
            printLog("postJson " + url + " failed: " + e);
            return null;
        }
    }
}
