/*
 * Robolectric tests that drive OkHttp against a local backend server through the account flows:
 * sending the SMS code, signing in, registering, updating the profile and logging out. Every
 * request goes through send(), which waits for the callback and checks that it ran on the main
 * looper. setUp resets the app state, starts the server and takes a new phone number for each
 * test, because users the server already holds could otherwise collide.
 */
package com.yc.wanjia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.os.Looper;

import com.yc.wanjia.standin.BackendServer;
import com.yc.wanjia.utils.HttpCallBack;
import com.yc.wanjia.utils.OkHttp;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicLong;

/** Sign-in, registration and profile calls, made through OkHttp the way the account screens make them. */
@RunWith(RobolectricTestRunner.class)
public class AccountHttpTest {
    private static final AtomicLong PHONES = new AtomicLong(13800100000L); // this class's phones; the stand-in keeps users

    private String phone;

    /** What the callback got; it also records that it ran on the main thread. */
    static final class Reply extends HttpCallBack<Object> {
        Object data;
        String error;
        boolean done;
        /**
         * Looper.myLooper() returns the main looper only when the callback runs on the main
         * thread.
         */
        Looper looper;

        @Override
        public void success(Object data) {
            this.data = data;
            finish();
        }

        @Override
        public void error(String msg) {
            error = msg;
            finish();
        }

        /**
         * Both callback methods end here, recording the thread's looper before marking the reply
         * as done.
         */
        private void finish() {
            looper = Looper.myLooper();
            done = true;
        }
    }

    /**
     * Starts the request and waits until either callback has run. It then asserts that the reply
     * arrived on the main looper, as deliver() arranges, and returns the filled Reply.
     */
    static Reply send(OkHttp http) throws InterruptedException {
        Reply r = new Reply();
        http.buildByJson(r);
        Wait.until(() -> r.done);
        assertSame(Looper.getMainLooper(), r.looper);
        return r;
    }

    @Before
    public void setUp() throws Exception {
        AppState.reset();
        BackendServer.start();
        // The first test gets 13800100001 and every later test gets the next number.
        phone = String.valueOf(PHONES.incrementAndGet());
    }

    /** LoginActivity.sms: the reply's data is kept as msgId. */
    private String sms() throws InterruptedException {
        OkHttp http = OkHttp.post(OkHttp.smsURL);
        http.add("phone", phone);
        // The reply's data is the msgId, which the later login or registration must send along
        // with the code.
        return (String) send(http).data;
    }

    /** LoginActivity.userLogin: a GET whose pairs go in the query string. */
    private Reply login(String msgId, String code) throws InterruptedException {
        // Being a GET, the request carries code, msgId and phone in its query string rather than
        // in a body.
        OkHttp http = OkHttp.get(OkHttp.userloginURL);
        http.add("code", code);
        http.add("msgId", msgId);
        http.add("phone", phone);
        return send(http);
    }

    private JSONObject signIn() throws Exception {
        String msgId = sms();
        // BackendServer.lastCode gives the code the server issued for this phone, the one a user
        // would receive by SMS.
        Reply r = login(msgId, BackendServer.lastCode(phone));
        assertNull(r.error);
        // The login data arrives as JSON text, produced by OkHttp's text(), so it parses back into
        // an object.
        return new JSONObject(r.data.toString());
    }

    @Test
    public void knownPhoneLogsInWithTheSmsCode() throws Exception {
        // The values are age, gender, weight and height, in the order the assertions below read
        // them back.
        BackendServer.addUser(phone, 40, 1, 70.5, 172);
        JSONObject me = signIn();
        assertEquals(40, me.getInt("age"));
        assertEquals(1, me.getInt("gender"));
        assertEquals(70.5, me.getDouble("weight"), 0.001);
        assertEquals(172, me.getInt("height"));
        // The server returns the same value in name and in nickName.
        assertEquals(me.getString("name"), me.getString("nickName"));
        assertEquals(me.getString("id"), BackendServer.USERS.get(phone).get("id").getAsString());
        assertNotEquals("", me.getString("userToken"));
    }

    @Test
    public void wrongCodeIsRefused() throws Exception {
        BackendServer.addUser(phone, 30, 0, 55, 160);
        String msgId = sms();
        // The wrong code always differs from the issued one: it is 000001 when the issued code
        // happens to be 000000, and 000000 otherwise.
        String wrong = BackendServer.lastCode(phone).equals("000000") ? "000001" : "000000";
        assertEquals("验证码错误", login(msgId, wrong).error);
    }

    @Test
    public void unknownPhoneRegistersWithTheSameCodeAndThenLogsIn() throws Exception {
        String msgId = sms();
        String code = BackendServer.lastCode(phone);
        Reply failed = login(msgId, code);
        assertNotEquals("验证码错误", failed.error); // LoginActivity opens the guide for any other error

        // GuideActivity.register, with the msgId and code the failed login used
        OkHttp http = OkHttp.post(OkHttp.userregisterURL);
        // Gson sends these values as JSON numbers; the float 58.5f goes out as 58.5.
        http.add("age", 35);
        http.add("gender", 0);
        http.add("height", 165);
        http.add("msgId", msgId);
        http.add("phone", phone);
        http.add("verifyCode", code);
        http.add("weight", 58.5f);
        JSONObject registered = new JSONObject(send(http).data.toString());
        assertEquals(0, registered.getInt("gender"));

        JSONObject me = signIn();
        // Registration and the following login return the same id, which shows that the registered
        // user is the one signing in.
        assertEquals(registered.getString("id"), me.getString("id"));
        assertEquals(58.5, me.getDouble("weight"), 0.001);
        assertEquals(165, me.getInt("height"));
    }

    @Test
    public void profileChangeShowsInTheNextLogin() throws Exception {
        BackendServer.addUser(phone, 50, 1, 80, 180);
        JSONObject me = signIn();
        String token = me.getString("userToken");
        // PersonageActivity.editUserInfo: one field plus the member id, the token in the query
        OkHttp name = OkHttp.post(OkHttp.userUpdateUrl + "?token=" + token);
        name.add("name", "老王");
        name.add("id", me.getString("id"));
        assertNull(send(name).error);
        OkHttp gender = OkHttp.post(OkHttp.userUpdateUrl + "?token=" + token);
        // Gender is sent as the string "2", yet the next login returns it as the number 2.
        gender.add("gender", "2");
        gender.add("id", me.getString("id"));
        assertNull(send(gender).error);

        JSONObject again = signIn();
        assertEquals("老王", again.getString("name"));
        assertEquals("老王", again.getString("nickName"));
        assertEquals(2, again.getInt("gender"));
    }

    @Test
    public void aTokenEndedByLogoutIsRefused() throws Exception {
        BackendServer.addUser(phone, 50, 1, 80, 180);
        JSONObject me = signIn();
        String token = me.getString("userToken");
        // PersonageActivity.loginOut compares the data with "退出成功".equals(o)
        assertEquals("退出成功", send(OkHttp.post(OkHttp.userLoginOutUrl + "?token=" + token)).data);

        OkHttp http = OkHttp.post(OkHttp.userUpdateUrl + "?token=" + token);
        http.add("name", "别人");
        http.add("id", me.getString("id"));
        // After logout the same token is refused, and the server's expiry message reaches error().
        assertEquals("登录已过期,请重新登录", send(http).error);
        // The name the server holds is unchanged, so the refused update had no effect.
        assertEquals(me.getString("name"), BackendServer.USERS.get(phone).get("name").getAsString());
    }
}
