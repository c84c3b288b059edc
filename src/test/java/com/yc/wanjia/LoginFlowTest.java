/*
 * Walks the login and registration flow against BackendServer. It covers opening LoginActivity,
 * requesting an SMS code and signing in with a right or wrong code. It also covers registering a
 * new phone through GuideActivity's gender, height, weight and age pages, and using the main
 * screen's tabs. Tests act only through views, touch events and looper time. They read results
 * from SPUtil, BackendServer.USERS, toasts, dialogs and started intents. The drag helper moves a
 * ruler, then idles and redraws it for a simulated second so the ruler settles and reports its
 * value.
 */
package com.yc.wanjia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.yc.wanjia.region.CountryComparator;
import com.yc.wanjia.region.CountrySortModel;
import com.yc.wanjia.standin.BackendServer;
import com.yc.wanjia.utils.OkHttp;
import com.yc.wanjia.utils.HttpCallBack;
import com.yc.wanjia.utils.SPUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Start, SMS code, log in, agreement pages, the registration guide and the main tabs. */
@RunWith(RobolectricTestRunner.class)
public class LoginFlowTest {
    @Before
    public void setUp() throws Exception {
        TestApp.fresh();
    }

    @Test
    public void startShowsLoginAndASignedInUserGoesStraightOn() throws Exception {
        LoginActivity first = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertTrue(first.findViewById(R.id.et_phone_num).isShown());
        // With no one signed in, the login screen stays and starts nothing; once signed in, a new
        // LoginActivity goes straight on to MainActivity.
        assertNull(shadowOf(first).getNextStartedActivity());

        TestApp.signIn();
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(MainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void countriesUnderTheSameHashOrAtKeyCompareEqual() {
        // The two countries differ in name and code but share a sort key; with "#" or "@" the
        // comparator must return 0.
        CountrySortModel a = new CountrySortModel("A", "+1", "#"), b = new CountrySortModel("B", "+2", "#");
        a.sortLetters = b.sortLetters = "#";
        assertEquals(0, new CountryComparator().compare(a, b));
        a.sortLetters = b.sortLetters = "@";
        assertEquals(0, new CountryComparator().compare(a, b));
    }

    @Test
    public void theCodeButtonCountsDownThenOffersToSendAgain() throws Exception {
        String phone = TestApp.newPhone();
        LoginActivity login = TestApp.loginScreenWithCode(phone);
        TextView button = login.findViewById(R.id.login_get_captcha);
        // Requesting a code disables the button at once; its text becomes the remaining seconds
        // once the countdown begins.
        assertFalse(button.isEnabled());
        Wait.until(() -> button.getText().toString().matches("\\d+")); // the countdown has started
        // Five seconds of looper time later, the count must be a two-digit number in the fifties.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(button.getText().toString().matches("5\\d"));

        // Sixty more seconds ends the countdown, leaving the button enabled with the send-again
        // text.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertTrue(button.isEnabled());
        assertEquals(login.getString(R.string.login_get_captcha_again), button.getText().toString());
    }

    @Test
    public void aBadNumberOrNoNetworkSendsNoCode() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_phone_num)).setText("1230000");
        // A seven-digit number is rejected with a toast, and the backend records no code for it.
        login.findViewById(R.id.login_get_captcha).performClick();
        assertEquals("输入正确的手机号码", ShadowToast.getTextOfLatestToast());
        assertNull(BackendServer.lastCode("1230000"));

        // With no active network, a dialog shows the network message and no code is requested.
        shadowOf((ConnectivityManager) login.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        String phone = TestApp.newPhone();
        ((EditText) login.findViewById(R.id.et_phone_num)).setText(phone);
        login.findViewById(R.id.login_get_captcha).performClick();
        TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.tv_message);
        assertEquals(login.getString(R.string.network_disable), message.getText().toString());
        assertNull(BackendServer.lastCode(phone));
    }

    @Test
    public void aKnownUserLandsOnTheMainScreenWithTheProfileStored() throws Exception {
        String phone = TestApp.newPhone();
        // The user is added with age 52, gender 0, 61.5 and height 158; gender 0 reads back as
        // false.
        JsonObject user = BackendServer.addUser(phone, 52, 0, 61.5, 158);
        MainActivity main = TestApp.signIn(phone).get();
        assertNotNull(main.findViewById(R.id.vp_main));
        assertEquals(user.get("id").getAsString(), SPUtil.getInstance().getMemberId());
        assertEquals(52, SPUtil.getInstance().getPersonageAge());
        assertFalse(SPUtil.getInstance().getPersonageGender());
        assertEquals(158, SPUtil.getInstance().getPersonageHeight());
    }

    @Test
    public void aWrongCodeStaysWithTheServersMessage() throws Exception {
        String phone = TestApp.newPhone();
        BackendServer.addUser(phone, 40, 1, 70, 170);
        LoginActivity login = TestApp.loginScreenWithCode(phone);
        // Reads the sent code so the next line can type one certain to differ: 111111 if the real
        // code is 000000, otherwise 000000.
        String code = BackendServer.lastCode(phone);
        ((EditText) login.findViewById(R.id.et_captcha)).setText(code.equals("000000") ? "111111" : "000000");
        login.findViewById(R.id.Skip_login).performClick();
        // On the wrong code the screen shows the backend's message, starts nothing and leaves the
        // login status at −1.
        Wait.until(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(login).getNextStartedActivity());
        assertEquals(-1, SPUtil.getInstance().getLoginStatus());

        ((android.widget.CheckBox) login.findViewById(R.id.checkBox)).setChecked(false);
        // With the agreement box unticked, the tap only shows a toast asking the user to read the
        // terms.
        login.findViewById(R.id.Skip_login).performClick();
        assertEquals("请先仔细阅读用户协议和隐私政策", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theAgreementAndPrivacyLinksOpenTheirPages() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.tv_user_agreement).performClick();
        TestApp.next(login, UserAgreementActivity.class);
        login.findViewById(R.id.tv_privacy_policy).performClick();
        TestApp.next(login, PrivacyPolicyActivity.class);
    }

    @Test
    public void anUnknownPhoneRegistersThroughTheGuide() throws Exception {
        String phone = TestApp.newPhone();
        // A phone unknown to the backend is sent to GuideActivity once the code is accepted, and
        // registration happens there.
        Intent toGuide = TestApp.tapLogin(TestApp.loginScreenWithCode(phone));
        assertEquals(GuideActivity.class.getName(), toGuide.getComponent().getClassName());
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, toGuide).setup().get();

        guide.findViewById(R.id.guide_female).performClick();
        guide.findViewById(R.id.iv_gender_go).performClick();
        // The comment gives 80 px as ten centimetres, eight pixels per centimetre; the height
        // label must match the saved height.
        drag(guide.findViewById(R.id.scale_ver), 0, -80);     // ten centimetres up the ruler
        int height = SPUtil.getInstance().getPersonageHeight();
        assertEquals(String.valueOf(height), ((TextView) guide.findViewById(R.id.tv_height)).getText().toString());
        guide.findViewById(R.id.iv_height_go).performClick();
        // The whole-kilogram and tenths rulers are dragged 40 and 24 px left, and the weight saved
        // is compared below rather than a fixed number.
        drag(guide.findViewById(R.id.scale_hor_weight), -40, 0);
        drag(guide.findViewById(R.id.scale_hor_weight_decimal), -24, 0);
        guide.findViewById(R.id.iv_weight_go).performClick();
        drag(guide.findViewById(R.id.scale_hor_age), -80, 0);
        guide.findViewById(R.id.iv_age_go).performClick();

        // Finishing the age page registers the user with gender 0 and the height and weight the
        // app saved, the weight within 0.01 kg.
        Wait.until(() -> BackendServer.USERS.containsKey(phone));
        JsonObject user = BackendServer.USERS.get(phone);
        assertEquals(0, user.get("gender").getAsInt());
        assertEquals(height, user.get("height").getAsInt());
        assertEquals(SPUtil.getInstance().getPersonageWeight(), user.get("weight").getAsFloat(), 0.01f);
        Wait.until(() -> shadowOf(guide).peekNextStartedActivity() != null);
        TestApp.next(guide, MainActivity.class);
        assertEquals(SPUtil.LOGIN_STATUS_PHONE, SPUtil.getInstance().getLoginStatus());
    }

    @Test
    public void theTenthsRulerAloneKeepsTheSavedWholeWeight() {
        SPUtil.getInstance().setPersonageWeight(62.5f);
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        guide.findViewById(R.id.iv_gender_go).performClick();
        guide.findViewById(R.id.iv_height_go).performClick();
        drag(guide.findViewById(R.id.scale_hor_weight_decimal), -24, 0);
        String tenths = ((TextView) guide.findViewById(R.id.tv_weight_decimal)).getText().toString();
        // Dragging only the tenths ruler keeps the 62 from the saved 62.5 and takes the tenths the
        // ruler now shows.
        assertEquals(62 + Float.parseFloat(tenths), SPUtil.getInstance().getPersonageWeight(), 0.001f);
    }

    @Test
    public void theAgePagesSkipButtonRegistersToo() throws Exception {
        String phone = TestApp.newPhone();
        Intent toGuide = TestApp.tapLogin(TestApp.loginScreenWithCode(phone));
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, toGuide).setup().get();
        guide.findViewById(R.id.iv_gender_go).performClick();
        guide.findViewById(R.id.iv_height_go).performClick();
        guide.findViewById(R.id.iv_weight_go).performClick();
        // Runs the queued page changes before the skip button is tapped.
        shadowOf(Looper.getMainLooper()).idle();
        guide.findViewById(R.id.age_jump).performClick();
        Wait.until(() -> BackendServer.USERS.containsKey(phone));
    }

    @Test
    public void theTabsSwitchPagesAndBackShowsTheQuitBar() throws Exception {
        MainActivity main = TestApp.signIn().get();
        TextView mine = main.findViewById(R.id.bottom_text_personalcenter);
        TextView home = main.findViewById(R.id.bottom_text_homepage);
        main.findViewById(R.id.bottom_layout_personalcenter).performClick();
        // The Mine tab is page 2 and its label takes setting_bg_color, while the home label keeps
        // a different colour; the smartplay tab is page 1.
        assertEquals(2, ((androidx.viewpager.widget.ViewPager) main.findViewById(R.id.vp_main)).getCurrentItem());
        assertEquals(main.getResources().getColor(R.color.setting_bg_color), mine.getCurrentTextColor());
        assertFalse(home.getCurrentTextColor() == mine.getCurrentTextColor());
        main.findViewById(R.id.bottom_layout_smartplay).performClick();
        assertEquals(1, ((androidx.viewpager.widget.ViewPager) main.findViewById(R.id.vp_main)).getCurrentItem());

        // Back shows the quit bar after a second of looper time, and cancelling hides it again.
        main.onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, main.findViewById(R.id.quit_bar).getVisibility());
        main.findViewById(R.id.yc_quit_bar_cancel).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, main.findViewById(R.id.quit_bar).getVisibility());
    }

    @Test
    public void aRefusedTokenSendsTheUserBackToLogIn() throws Exception {
        TestApp.signIn();
        boolean[] failed = {false};
        // A logout call with a stale token fails. The failure also leads the app to start
        // LoginActivity with TOKEN_ILLEGAL set, read from the application after idling.
        OkHttp.post(OkHttp.userLoginOutUrl + "?token=stale").buildByJson(new HttpCallBack<Object>() {
            @Override
            public void success(Object data) {
            }

            @Override
            public void error(String msg) {
                failed[0] = true;
            }
        });
        Wait.until(() -> failed[0]);
        shadowOf(Looper.getMainLooper()).idle();
        Intent toLogin = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), toLogin.getComponent().getClassName());
        assertTrue(toLogin.getBooleanExtra("TOKEN_ILLEGAL", false));
        // Opening login with that intent shows the expired-login toast.
        Robolectric.buildActivity(LoginActivity.class, toLogin).setup();
        assertEquals("登录已过期,请重新登录", ShadowToast.getTextOfLatestToast());
    }

    /** A finger drags the ruler, then the ruler settles and is drawn, which reports its value. */
    private static void drag(View ruler, float dx, float dy) {
        long t = SystemClock.uptimeMillis();
        float x = ruler.getWidth() / 2f, y = ruler.getHeight() / 2f;
        ruler.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 4; i++) {
            // Each of four moves covers another quarter of dx and dy. For dy = −80 the finger
            // rises 20 px per move, reaching 80 px above the start at t + 80 ms, and UP follows
            // there at t + 100.
            ruler.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x + dx * i / 4, y + dy * i / 4, 0));
        }
        ruler.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
        // Twenty rounds of 50 ms idling and a draw give the ruler one simulated second to settle;
        // the draws are what report its value.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            // Bitmap.createBitmap rejects zero sizes, so a ruler not yet laid out still gets a 1 ×
            // 1 canvas.
            ruler.draw(new Canvas(Bitmap.createBitmap(Math.max(1, ruler.getWidth()), Math.max(1, ruler.getHeight()), Bitmap.Config.ARGB_8888)));
        }
    }
}
