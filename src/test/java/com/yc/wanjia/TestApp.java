package com.yc.wanjia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import com.yc.wanjia.standin.BackendServer;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.atomic.AtomicInteger;

/** Drives the app from its start as a user would: a fresh app, the backend stand-in, signing in. */
public final class TestApp {
    private static final AtomicInteger PHONES = new AtomicInteger();

    private TestApp() {
    }

    /** A fresh start of the app, with the backend stand-in running. */
    public static void fresh() throws Exception {
        AppState.reset();
        BackendServer.start();
    }

    /** A phone number no other test has used in this run. */
    public static String newPhone() {
        return String.valueOf(13900000000L + PHONES.incrementAndGet());
    }

    /** Starts the launcher, types the phone, asks for the code and types what the SMS said. */
    public static LoginActivity loginScreenWithCode(String phone) throws InterruptedException {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_phone_num)).setText(phone);
        login.findViewById(R.id.login_get_captcha).performClick();
        Wait.until(() -> BackendServer.lastCode(phone) != null);
        // the SMS can come before the app has the reply's msgId (the login needs it)
        Wait.until(() -> !"".equals(ReflectionHelpers.getField(login, "msgId")));
        ((EditText) login.findViewById(R.id.et_captcha)).setText(BackendServer.lastCode(phone));
        ((CheckBox) login.findViewById(R.id.checkBox)).setChecked(true);
        return login;
    }

    /** Taps log in and waits for the screen it opens. */
    public static Intent tapLogin(LoginActivity login) throws InterruptedException {
        login.findViewById(R.id.Skip_login).performClick();
        Wait.until(() -> shadowOf(login).peekNextStartedActivity() != null);
        return shadowOf(login).getNextStartedActivity();
    }

    /** A registered user signs in through the login screen; returns the main screen it opens. */
    public static ActivityController<MainActivity> signIn(String phone) throws InterruptedException {
        if (!BackendServer.USERS.containsKey(phone)) {
            BackendServer.addUser(phone, 45, 1, 70.5, 172);
        }
        Intent main = tapLogin(loginScreenWithCode(phone));
        return Robolectric.buildActivity(MainActivity.class, main).setup();
    }

    /** A new user signs in: the main screen of a user with a fresh phone number. */
    public static ActivityController<MainActivity> signIn() throws InterruptedException {
        return signIn(newPhone());
    }

    /** Starts the activity the given one asked for. */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("expected " + type.getSimpleName() + ", got " + intent);
        }
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
