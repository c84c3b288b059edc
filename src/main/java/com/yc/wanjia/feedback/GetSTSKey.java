package com.yc.wanjia.feedback;

import com.yc.wanjia.utils.OkHttp;
import com.yc.wanjia.web.WebUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/** Asks the server for OSS upload credentials; blocks, so not for the main thread. */
public class GetSTSKey {
    private final String openid;
    private final String accessToken;
    private final String type;

    public GetSTSKey(String openid, String accessToken, String type) {
        this.openid = openid;
        this.accessToken = accessToken;
        this.type = type;
    }

    /** The credentials, or null when the server can't be reached or refuses. */
    public ArrayList<StsKeyInfo> getSTS() {
        try {
            JSONObject body = new JSONObject();
            body.put("openid", openid);
            body.put("access_token", accessToken);
            body.put("type", type);
            JSONObject reply = WebUtil.postJson(OkHttp.stsKeyURL, body);
            // A reply lacking success true or a data array counts as a refusal and gives null.
            JSONArray data = reply != null && reply.optBoolean("success") ? reply.optJSONArray("data") : null;
            if (data == null) {
                return null;
            }
            ArrayList<StsKeyInfo> keys = new ArrayList<>();
            // An empty data array gives an empty list, not null.
            for (int i = 0; i < data.length(); i++) {
                JSONObject key = data.getJSONObject(i);
                // A key missing any of the three fields throws, and the catch turns the whole
                // reply into null rather than a partial list.
                keys.add(new StsKeyInfo(key.getString("accessKeyId"), key.getString("accessKeySecret"), key.getString("securityToken")));
            }
            return keys;
        } catch (Exception e) {
            return null;
        }
    }
}
