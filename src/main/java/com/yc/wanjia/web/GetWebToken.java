package com.yc.wanjia.web;

import android.content.Context;
import android.content.Intent;

import com.yc.wanjia.utils.OkHttp;
import com.yc.wanjia.utils.SPUtil;

import org.json.JSONObject;

/**
 * Fetches a new web token for the friends pages, stores it and announces it with the broadcast
 * "web_token_update_success", on which the friends page reloads.
 */
public class GetWebToken extends Thread {
    private final Context mContext;

    public GetWebToken(Context context) {
        // The application context, so the thread holds no screen alive.
        mContext = context.getApplicationContext();
    }

    @Override
    public void run() {
        JSONObject body = new JSONObject();
        try {
            // put() declares a checked JSONException; if it fails, no request is sent.
            body.put("openid", SPUtil.getInstance().getOpenID());
        } catch (Exception e) {
            return;
        }
        // Blocks this thread until the reply comes. The member token goes in the query, the openid
        // in the body.
        JSONObject reply = WebUtil.postJson(OkHttp.webTokenURL + "?token=" + SPUtil.getInstance().getMemberToken(), body);
        // Null when the server is unreachable, the reply says no success, or there is no data.
        String token = reply != null && reply.optBoolean("success") ? reply.optString("data", null) : null;
        WebUtil.printLog("GetWebToken token =" + token);
        // Nothing is stored or broadcast on failure, so receivers only ever hear of a new token.
        if (token != null && !token.equals("")) {
            SPUtil.getInstance().setWebToken(token);
            mContext.sendBroadcast(new Intent("web_token_update_success"));
        }
    }
}
