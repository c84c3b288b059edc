/*
 * Drives the password screens with Robolectric: each test types into fields, taps a button and
 * reads the toast that tap produces, then checks the user record in BackendServer.USERS and what
 * SPUtil stored. Flows that reach the server first sign in through TestApp, and every wait for a
 * reply goes through Wait.until, which runs the main looper where replies arrive.
 * SetPassWordActivity shows either set or change mode depending on whether the user already has a
 * password. The reset flow needs a code from BackendServer before it accepts a new password.
 */
package com.yc.wanjia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.yc.wanjia.customview.SuperEditText_PassWord;
import com.yc.wanjia.standin.BackendServer;
import com.yc.wanjia.utils.SPUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The password screens of another version, started by intent: set or change it, and reset it by SMS code. */
@RunWith(RobolectricTestRunner.class)
public class PasswordTest {
    /**
     * The phone number for this test, registered in BackendServer only when a test signs in or
     * adds the user.
     */
    private String phone;

    @Before
    public void setUp() throws Exception {
        // Before each test, AppState is reset and BackendServer is started, so sign-in and reset
        // requests get an answer.
        TestApp.fresh();
        // 13900000000 plus a counter raised on each call, so the first call gives 13900000001 and
        // no two tests register the same number.
        phone = TestApp.newPhone();
    }

    /**
     * setup() takes the activity through create, start and resume, so its views are laid out and
     * its listeners are in place before the test touches them.
     */
    private static <T extends Activity> T open(Class<T> type) {
        return Robolectric.buildActivity(type, new Intent(RuntimeEnvironment.getApplication(), type)).setup().get();
    }

    /**
     * setText replaces the whole content, so typing again overwrites the previous attempt instead
     * of appending to it.
     */
    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Taps the view and waits for the toast the screen answers with. */
    private static String tap(Activity a, int id) throws InterruptedException {
        // Clearing the toasts first means the wait below returns only for this tap's toast, not
        // for one left over from an earlier tap.
        ShadowToast.reset();
        a.findViewById(id).performClick();
        // Fails with an AssertionError if no toast appears within 20 s.
        Wait.until(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void newUserSetsAPasswordThenChangesIt() throws Exception {
        // Signing in gives the screen a member token; the record fetched next is the one whose
        // password and userToken are checked after each save.
        TestApp.signIn(phone);
        JsonObject user = BackendServer.USERS.get(phone);
        SetPassWordActivity set = open(SetPassWordActivity.class);
        assertEquals("设置密码", text(set, R.id.top));
        // In set mode the old-password row is hidden, because a new user has none to enter.
        assertEquals(View.GONE, set.findViewById(R.id.old_psw).getVisibility());
        type(set, R.id.new_password, "abc123");
        type(set, R.id.new_password_2, "abc123");
        assertEquals("密码设置成功", tap(set, R.id.next_btn));
        assertTrue(set.isFinishing());
        assertEquals("abc123", user.get("password").getAsString());
        // After saving, the member token held in SPUtil matches the server record's userToken.
        assertEquals(user.get("userToken").getAsString(), SPUtil.getInstance().getMemberToken());
        assertTrue(SPUtil.getInstance().hasPassword());

        // hasPassword is now true, so the same screen opens in change mode and asks for the old
        // password.
        SetPassWordActivity change = open(SetPassWordActivity.class);
        assertEquals("修改密码", text(change, R.id.top));
        type(change, R.id.old_password, "abc123");
        type(change, R.id.new_password, "xyz789");
        type(change, R.id.new_password_2, "xyz789");
        assertEquals("密码修改成功", tap(change, R.id.next_btn));
        assertEquals("xyz789", user.get("password").getAsString());
        assertEquals(user.get("userToken").getAsString(), SPUtil.getInstance().getMemberToken());
    }

    @Test
    public void theEyeShowsThePasswordAsTextAndAFieldMadeInCodeDraws() {
        SetPassWordActivity set = open(SetPassWordActivity.class);
        EditText field = set.findViewById(R.id.new_password);
        // A point 10 px inside the right padding edge, halfway down the field, where the test
        // expects the eye icon.
        float x = field.getWidth() - field.getPaddingRight() - 10, y = field.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // A down and an up at the same point 50 ms apart make a single tap on the icon.
        field.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        field.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        EditorInfo keyboard = new EditorInfo();
        // onCreateInputConnection writes the field's current input type into the EditorInfo.
        field.onCreateInputConnection(keyboard);
        // The mask keeps only the class and variation bits and drops flags, so this checks that
        // the field now shows the password as plain text.
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD,
                keyboard.inputType & (InputType.TYPE_MASK_CLASS | InputType.TYPE_MASK_VARIATION));

        // Built in code with no XML attributes; the test passes if layout and draw do not throw.
        SuperEditText_PassWord made = new SuperEditText_PassWord(set);
        made.layout(0, 0, 300, 60);
        made.draw(new Canvas(Bitmap.createBitmap(300, 60, Bitmap.Config.ARGB_8888)));
    }

    @Test
    public void forgottenPasswordIsResetWithAnSmsCode() throws Exception {
        TestApp.signIn(phone);
        // With the flag set, the screen opens in change mode, where the forget_password link is
        // offered.
        SPUtil.getInstance().setHasPassword(true);
        SetPassWordActivity change = open(SetPassWordActivity.class);
        change.findViewById(R.id.forget_password).performClick();
        // TestApp.next fails unless the intent the change screen started names
        // ForgetPassWordActivity.
        ForgetPassWordActivity forget = TestApp.next(change, ForgetPassWordActivity.class);
        // Opened from the change screen, the back button has a different label than when opened
        // directly, as checked later.
        assertEquals("返回", text(forget, R.id.btn_back));

        type(forget, R.id.phone, phone);
        forget.findViewById(R.id.get_code_btn).performClick();
        // Reads the private field by reflection until it is no longer empty, meaning the screen
        // has handled the reply to the code request.
        Wait.until(() -> !"".equals(ReflectionHelpers.getField(forget, "verifyMsgId")));
        assertFalse(forget.findViewById(R.id.get_code_btn).isEnabled());
        // lastCode returns the code BackendServer issued for this phone.
        type(forget, R.id.code, BackendServer.lastCode(phone));
        // This screen takes the new password in the field with id old_password; an all-digit value
        // breaks the letters-and-digits rule.
        type(forget, R.id.old_password, "123456");
        assertEquals("密码6–20位数字和字母组合", tap(forget, R.id.sub_btn));
        type(forget, R.id.old_password, "new456");
        assertEquals("密码重置成功", tap(forget, R.id.sub_btn));
        assertTrue(forget.isFinishing());
        assertEquals("new456", BackendServer.USERS.get(phone).get("password").getAsString());
    }

    @Test
    public void setPasswordRefusesPasswordsThatDifferOrBreakTheRules() throws Exception {
        SetPassWordActivity set = open(SetPassWordActivity.class);
        type(set, R.id.new_password, "abc123");
        type(set, R.id.new_password_2, "abc124");
        // A mismatch between the two entries is refused before the password rules are checked.
        assertEquals("密码不一致,请重新输入", tap(set, R.id.next_btn));
        // All digits, all letters, and only four characters; each breaks the 6–20
        // letters-and-digits rule.
        for (String bad : new String[]{"123456", "abcdef", "ab12"}) {
            type(set, R.id.new_password, bad);
            type(set, R.id.new_password_2, bad);
            assertEquals("密码6–20位数字和字母组合", tap(set, R.id.next_btn));
        }
        // No refusal closes the screen.
        assertFalse(set.isFinishing());
    }

    @Test
    public void resetRefusesABadPhoneAnEmptyCodeABadPasswordAndNoNetwork() throws Exception {
        // The same arguments TestApp.signIn uses, so the phone belongs to a registered user
        // without signing in.
        BackendServer.addUser(phone, 45, 1, 70.5, 172);
        ForgetPassWordActivity forget = open(ForgetPassWordActivity.class);
        assertEquals("返回登录", text(forget, R.id.btn_back));
        // Ten digits; the screen rejects it as a phone number both when asking for a code and when
        // submitting.
        type(forget, R.id.phone, "1234567890");
        assertEquals("输入正确的手机号码", tap(forget, R.id.get_code_btn));
        assertEquals("输入正确的手机号码", tap(forget, R.id.sub_btn));

        type(forget, R.id.phone, phone);
        ConnectivityManager cm = (ConnectivityManager) forget.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the screen reports the problem in a dialog, not in a toast.
        shadowOf(cm).setActiveNetworkInfo(null);
        forget.findViewById(R.id.get_code_btn).performClick();
        assertEquals("网络不可用，请检查网络",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_message)).getText().toString());
        // The button stays enabled and BackendServer issued no code, so the request never left the
        // phone.
        assertTrue(forget.findViewById(R.id.get_code_btn).isEnabled());
        assertNull(BackendServer.lastCode(phone));

        // An empty code is refused first; then a typed code is refused because none was requested.
        assertEquals("输入验证码", tap(forget, R.id.sub_btn));
        type(forget, R.id.code, "123456");
        assertEquals("请先获取验证码", tap(forget, R.id.sub_btn));
    }
}
