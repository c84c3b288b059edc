package com.yc.wanjia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import com.yc.wanjia.Friends.FriendsBaseInfo;
import com.yc.wanjia.Friends.FriendsHttpPostUtils;
import com.yc.wanjia.standin.BackendServer;
import com.yc.wanjia.utils.OkHttp;
import com.yc.wanjia.utils.SPUtil;
import com.yc.wanjia.web.GetWebToken;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicLong;

/** The friends page's requests (follow, look up, cancel) and its web-token refresh, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class FriendsHttpTest {
    private static final AtomicLong PHONES = new AtomicLong(13900200000L);
    private String friendId;

    @Before
    public void setUp() throws Exception {
        AppState.reset();
        BackendServer.start();
        friendId = BackendServer.addUser(String.valueOf(PHONES.incrementAndGet()), 60, 0, 55, 158).get("id").getAsString();
        String phone = String.valueOf(PHONES.incrementAndGet());
        BackendServer.addUser(phone, 35, 1, 70, 175);
        String msgId = (String) AccountHttpTest.send(OkHttp.post(OkHttp.smsURL).add("phone", phone)).data;
        JSONObject me = new JSONObject(AccountHttpTest.send(OkHttp.get(OkHttp.userloginURL)
                .add("code", BackendServer.lastCode(phone)).add("msgId", msgId).add("phone", phone)).data.toString());
        SPUtil.getInstance().setMemberId(me.getString("id"));
        SPUtil.getInstance().setMemberToken(me.getString("userToken"));
    }

    @Test
    public void followLookUpAndCancelAFriend() {
        FriendsHttpPostUtils friends = FriendsHttpPostUtils.getInstance(RuntimeEnvironment.getApplication());
        FriendsBaseInfo before = friends.friendBaseInfo(friendId);
        assertEquals(1, before.getFlag());
        assertEquals(0, before.getFollow());

        assertEquals(1, friends.becomeFriends(friendId));
        assertEquals(1, friends.friendBaseInfo(friendId).getFollow());
        assertEquals(1, friends.cancelFriends(friendId));
        assertEquals(0, friends.cancelFriends(friendId)); // no longer followed: refused
        assertEquals(0, friends.friendBaseInfo("no-such-member").getFlag());
    }

    @Test
    public void aNewWebTokenIsStoredAndAnnounced() {
        new GetWebToken(RuntimeEnvironment.getApplication()).run();

        assertNotEquals("", SPUtil.getInstance().getWebToken());
        assertEquals("web_token_update_success",
                shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0).getAction());
    }
}
