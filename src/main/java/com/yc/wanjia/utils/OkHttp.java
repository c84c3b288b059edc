/*
 * Builds backend requests in two steps: post() or get() fixes the URL and method, and add()
 * collects key-value pairs into one JSON object. buildByJson() then sends the request
 * asynchronously and reads the reply envelope on OkHttp's worker thread. deliver() hands either
 * the data or an error message to the callback on the main thread. A 401 status also triggers
 * tokenIllegal(), which resets the login status and reopens the sign-in screen.
 */
package com.yc.wanjia.utils;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.yc.wanjia.LoginActivity;
import com.yc.wanjia.MyApplication;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Requests to the backend. The pairs given to add() go out as a JSON body (or, for get(), in the
 * query string); the reply envelope {"success":bool,"data":...,"message":"..."} is read and the
 * callback runs on the main thread.
 */
public class OkHttp {
    /** The backend's base address: the system property "wanjia.server", ending in "/". */
    public static final String BASE_URL = System.getProperty("wanjia.server", "http://localhost:8080/");

    /**
     * Each endpoint is BASE_URL plus a path without a leading slash, because BASE_URL already ends
     * in "/".
     */
    public static final String smsURL = BASE_URL + "api/sms/send";
    public static final String userloginURL = BASE_URL + "api/user/login";
    public static final String userregisterURL = BASE_URL + "api/user/register";
    public static final String uploadListURL = BASE_URL + "api/data/upload";
    public static final String bindURL = BASE_URL + "api/device/bind";
    public static final String userUpdateUrl = BASE_URL + "api/user/update";
    public static final String userLoginOutUrl = BASE_URL + "api/user/logout";
    public static final String destroyUserURL = BASE_URL + "api/user/destroy";
    public static final String feedBackUrl = BASE_URL + "api/feedback/add";
    public static final String uploadFileUrl = BASE_URL + "api/file/upload";
    public static final String memberURL = BASE_URL + "api/member/info";
    public static final String relativesOrFriendsURL = BASE_URL + "api/member/follow";
    /** A page, not an API: "memId=...&token=..." is appended straight onto it. */
    public static final String friendsListURL = BASE_URL + "h5/friends?";
    public static final String webTokenURL = BASE_URL + "api/web/token";
    public static final String cancelFriendsURL = BASE_URL + "api/friends/cancel";
    public static final String friendInfoURL = BASE_URL + "api/friends/info";
    public static final String becomeFriendsURL = BASE_URL + "api/friends/become";
    public static final String stsKeyURL = BASE_URL + "api/oss/sts";
    public static final String setPasswordURL = BASE_URL + "api/user/setPassword";
    public static final String resetPasswordURL = BASE_URL + "api/user/resetPassword";

    /**
     * A single client serves every request, so all instances share its connection pool and
     * dispatcher.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient();
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static final Gson GSON = new Gson();

    private final String url;
    private final boolean isGet;
    /**
     * The pairs from add() are kept in insertion order, so a GET lists its query parameters in the
     * order they were added.
     */
    private final JsonObject params = new JsonObject();

    private OkHttp(String url, boolean isGet) {
        this.url = url;
        this.isGet = isGet;
    }

    public static OkHttp post(String url) {
        return new OkHttp(url, false);
    }

    public static OkHttp get(String url) {
        return new OkHttp(url, true);
    }

    /** value: a String, a number, or a list of Gson JsonObjects (sent as a JSON array). */
    public OkHttp add(String key, Object value) {
        // Gson turns the value into a JSON tree: a String or number becomes a primitive and a list
        // becomes an array. Adding a key that is already present replaces its earlier value.
        params.add(key, GSON.toJsonTree(value));
        return this;
    }

    public void buildByJson(final HttpCallBack<Object> callBack) {
        Request.Builder request = new Request.Builder();
        if (isGet) {
            // HttpUrl.get throws IllegalArgumentException for a malformed URL, and it does so on
            // the caller's thread before any request is queued.
            HttpUrl.Builder query = HttpUrl.get(url).newBuilder();
            for (Map.Entry<String, JsonElement> e : params.entrySet()) {
                // Each pair becomes a query parameter holding its text form, so add("phone",
                // "13800100001") gives phone=13800100001. A JSON null becomes a parameter name
                // with no value.
                query.addQueryParameter(e.getKey(), text(e.getValue()));
            }
            request.url(query.build());
        } else {
            // A POST sends all the pairs as one JSON object in the body, for example
            // {"phone":"13800100001"}.
            request.url(url).post(RequestBody.create(JSON, params.toString()));
        }
        // enqueue runs the call on OkHttp's dispatcher thread. Neither Callback method runs on the
        // main thread, which is why every outcome goes through deliver().
        CLIENT.newCall(request.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Any I/O failure, including having no network, reaches error() with the
                // unreachable-server note and no data.
                deliver(callBack, false, null, "网络连接失败");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String body = response.body().string();
                try {
                    // A body that is not a JSON object makes parseString or getAsJsonObject throw
                    // a RuntimeException, which the catch below reports as a server error.
                    JsonObject reply = JsonParser.parseString(body).getAsJsonObject();
                    // A reply without "success" counts as a failure.
                    boolean success = reply.has("success") && reply.get("success").getAsBoolean();
                    JsonElement message = reply.get("message");
                    // Both the data and the message are passed, and deliver() uses only the one
                    // that matches success. For example, {"success":true,"data":{"id":5}} calls
                    // success with the text {"id":5}. A missing or null message is replaced by the
                    // generic server-error text.
                    deliver(callBack, success, text(reply.get("data")),
                            message == null || message.isJsonNull() ? "服务器异常" : message.getAsString());
                    // The token check comes after the delivery is posted, and both go to the main
                    // looper in order, so the caller's callback runs before the sign-in screen
                    // opens.
                    if (response.code() == 401) {
                        tokenIllegal();
                    }
                } catch (RuntimeException e) {
                    deliver(callBack, false, null, "服务器异常");
                }
            }
        });
    }

    /** The server refused the token: the session is over, so the user signs in again. */
    private static void tokenIllegal() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // The stored login status is reset before the sign-in screen is started.
                SPUtil.getInstance().setLoginStatus(SPUtil.LOGIN_STATUS_DEFAULT);
                Intent intent = new Intent(MyApplication.getContext(), LoginActivity.class);
                intent.putExtra("TOKEN_ILLEGAL", true);
                // NEW_TASK is required to start an activity from the application context.
                // CLEAR_TASK removes the existing back stack, so the signed-in screens are gone.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                MyApplication.getContext().startActivity(intent);
            }
        });
    }

    /** Plain text for a string or number, JSON text for an object or list, null for none. */
    private static String text(JsonElement e) {
        if (e == null || e.isJsonNull()) {
            return null;
        }
        // A number or string comes back as plain text (70.5 becomes "70.5"), while an object or
        // array comes back as its JSON text.
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    /**
     * Each completed request passes through here exactly once, so exactly one of the callback's
     * two methods runs, and always on the main thread.
     */
    private static void deliver(final HttpCallBack<Object> callBack, final boolean success, final String data, final String message) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (success) {
                    callBack.success(data);
                } else {
                    callBack.error(message);
                }
            }
        });
    }
}
