package com.yc.wanjia.Friends;

import android.content.Context;

import com.yc.wanjia.utils.OkHttp;
import com.yc.wanjia.utils.SPUtil;
import com.yc.wanjia.web.WebUtil;

import org.json.JSONObject;

/**
 * Friend requests to the server, for the members' own token. Each call blocks until the reply
 * arrives, so callers run them in background tasks.
 */
public class FriendsHttpPostUtils {
    private static FriendsHttpPostUtils instance;

    private FriendsHttpPostUtils() {
    }

    /**
     * The context is not used; every caller shares the one instance.
     */
    public static FriendsHttpPostUtils getInstance(Context context) {
        if (instance == null) {
            instance = new FriendsHttpPostUtils();
        }
        return instance;
    }

    /** 1 when the server confirms the friend was dropped, else 0. */
    public int cancelFriends(String friendId) {
        return isTrue(post(OkHttp.cancelFriendsURL, "friendId", friendId)) ? 1 : 0;
    }

    /** 1 when the server confirms the follow, else 0. */
    public int becomeFriends(String fuserkey) {
        return isTrue(post(OkHttp.becomeFriendsURL, "fuserkey", fuserkey)) ? 1 : 0;
    }

    /** The member's head, nick and follow state (flag 1); flag 0 when the server refuses; null when unreachable. */
    public FriendsBaseInfo friendBaseInfo(String fuserkey) {
        JSONObject reply = post(OkHttp.friendInfoURL, "fuserkey", fuserkey);
        if (reply == null) {
            return null;
        }
        // A reply with success false or without a data object counts as a refusal (flag 0), not as
        // unreachable (null).
        JSONObject data = reply.optBoolean("success") ? reply.optJSONObject("data") : null;
        if (data == null) {
            return new FriendsBaseInfo(0, null, null, -1);
        }
        return new FriendsBaseInfo(1, data.optString("headUrl"), data.optString("nick"), data.optInt("follow", -1));
    }

    /**
     * Every request sends the member id in the body and the token in the query string. Returns
     * null if the body cannot be built.
     */
    private JSONObject post(String url, String key, String value) {
        JSONObject body = new JSONObject();
        try {
            body.put("memId", SPUtil.getInstance().getMemberId());
            body.put(key, value);
        } catch (Exception e) {
            return null;
        }
        return WebUtil.postJson(url + "?token=" + SPUtil.getInstance().getMemberToken(), body);
    }

    private boolean isTrue(JSONObject reply) {
        // optString turns a JSON boolean true into "true", so data works either as the string or
        // as a boolean.
        return reply != null && reply.optBoolean("success") && "true".equals(reply.optString("data"));
    }
}
