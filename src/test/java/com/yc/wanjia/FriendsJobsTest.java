/*
 * Signs a new user in through TestApp and opens the family-and-friends screen from the Mine tab.
 * It checks how that screen's WebView page and the bridge object registered as "android" drive the
 * screen. Bridge calls are made from a separate thread named JavaBridge, as the page's script
 * would make them. Their effects are read back from the WebView shadow's last loaded URL, the
 * header views, started activities and BackendServer's USERS and FOLLOWS maps. Scan tests draw a
 * real QR picture and pass it through the capture screen. Failure tests check which panel, cause
 * and button replace the page.
 */
package com.yc.wanjia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.yc.wanjia.Friends.JavaScriptinterface;
import com.yc.wanjia.standin.BackendServer;
import com.yc.wanjia.utils.OkHttp;
import com.yc.wanjia.utils.QRCodeUtil;
import com.yc.wanjia.utils.SPUtil;
import com.yzq.zxinglibrary.android.CaptureActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Family and friends from the Mine tab: the member's page, its bridge calls, and scan to follow. */
@RunWith(RobolectricTestRunner.class)
public class FriendsJobsTest {
    private Application app;
    /**
     * me, myId, friends, web and page are filled by signInToMine and openFriends, so tests call
     * those before using them.
     */
    private JsonObject me;
    private String myId;
    private FriendsActivity friends;
    private WebView web;
    private JavaScriptinterface page;

    @Before
    public void setUp() throws Exception {
        TestApp.fresh();
        app = RuntimeEnvironment.getApplication();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true); // else the main screen asks to turn it on
    }

    /** A new user signs in and taps 家人朋友 on the Mine tab. */
    private MainActivity signInToMine() throws Exception {
        String phone = TestApp.newPhone();
        // A fresh phone ensures the backend entry looked up next belongs only to this test.
        MainActivity main = TestApp.signIn(phone).get();
        me = BackendServer.USERS.get(phone);
        myId = me.get("id").getAsString();
        main.findViewById(R.id.bottom_layout_personalcenter).performClick();
        // Idling runs the tab switch before the friends entry is tapped.
        ShadowLooper.idleMainLooper();
        return main;
    }

    private void openFriends(MainActivity main) throws Exception {
        main.findViewById(R.id.mine_friends).performClick();
        // The bridge is the object the activity registered under the name "android", cast so tests
        // can call its methods directly.
        friends = TestApp.next(main, FriendsActivity.class);
        web = friends.findViewById(R.id.webview);
        page = (JavaScriptinterface) shadowOf(web).getJavascriptInterface("android");
    }

    private void openPage() throws Exception {
        openFriends(signInToMine());
        // openPage returns only after the page has been asked to load a URL.
        Wait.until(() -> shadowOf(web).getLastLoadedUrl() != null);
    }

    /** The page's script calls the bridge on WebView's JavaBridge thread, not the main one. */
    private static void fromPage(Runnable call) throws Throwable {
        Throwable[] thrown = {null};
        Thread t = new Thread(call, "JavaBridge");
        // An exception on the worker is kept here and rethrown on the test thread after join, so a
        // failing bridge call fails the test.
        t.setUncaughtExceptionHandler((th, e) -> thrown[0] = e);
        t.start();
        // join makes the call finish before the test goes on; anything it posts to the main looper
        // still waits for an idle.
        t.join();
        if (thrown[0] != null) throw thrown[0];
    }

    private String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Checks that the failure panel replaced the page with the expected cause and button text,
     * then taps the button. Callers therefore look for the started activity only after this
     * returns.
     */
    private void assertPanel(int cause, int button) {
        assertEquals(View.GONE, web.getVisibility());
        assertEquals(View.VISIBLE, friends.findViewById(R.id.rl_failed_to_load).getVisibility());
        assertEquals(app.getString(cause), text(friends, R.id.loading_failure_cause));
        assertEquals(app.getString(button), text(friends, R.id.studio_button));
        friends.findViewById(R.id.studio_button).performClick();
    }

    private Map<String, String> myFollows() {
        // computeIfAbsent returns an empty map when the user follows no one, so assertions never
        // see null; it also stores that empty map in BackendServer.FOLLOWS.
        return BackendServer.FOLLOWS.computeIfAbsent(myId, k -> new ConcurrentHashMap<>());
    }

    @Test
    public void theMembersPageLoads() throws Throwable {
        openPage();
        String token = me.get("userToken").getAsString();
        // The page URL is friendsListURL followed by memId=<member id>&token=<user token>.
        assertEquals(OkHttp.friendsListURL + "memId=" + myId + "&token=" + token, shadowOf(web).getLastLoadedUrl());
        assertEquals(View.GONE, friends.findViewById(R.id.rl_failed_to_load).getVisibility());
    }

    @Test
    public void thePageDrivesTheHeaderAndItsConfirmIsAnswered() throws Throwable {
        openPage();
        // Mode 6 with id m42 shows the settings button and hides the more-options button. A
        // settings tap then calls the page's load with that id, and back calls goHistory.
        fromPage(() -> page.updateHeader("亲友设置", 6, "m42"));
        ShadowLooper.idleMainLooper();
        assertEquals("亲友设置", text(friends, R.id.title));
        assertEquals(View.VISIBLE, friends.findViewById(R.id.friends_settings).getVisibility());
        assertEquals(View.INVISIBLE, friends.findViewById(R.id.more_options).getVisibility());
        friends.findViewById(R.id.friends_settings).performClick();
        assertEquals("javascript:load('friendsetting','m42')", shadowOf(web).getLastLoadedUrl());
        friends.findViewById(R.id.back).performClick();
        assertEquals("javascript:goHistory()", shadowOf(web).getLastLoadedUrl());

        boolean[] answer = {false};
        // The JsResult reports its outcome to this receiver, so answer[0] records whether the
        // confirm was accepted.
        JsResult result = new JsResult(r -> answer[0] = r.getResult());
        // onJsConfirm returns true and shows the app's own dialog with the page's message; tapping
        // confirm answers true and closes the dialog.
        assertTrue(shadowOf(web).getWebChromeClient().onJsConfirm(web, web.getUrl(), "确定取消关注？", result));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("确定取消关注？", ((TextView) dialog.findViewById(R.id.tv_message)).getText().toString());
        dialog.findViewById(R.id.confirm).performClick();
        assertTrue(answer[0]);
        assertFalse(dialog.isShowing());

        // friendoff leaves the activity finishing as soon as the bridge call returns, with no idle
        // needed.
        fromPage(page::friendoff);
        assertTrue(friends.isFinishing());
    }

    @Test
    public void thePageCancelsAFriend() throws Throwable {
        String other = BackendServer.addUser(TestApp.newPhone(), 60, 0, 55, 158).get("id").getAsString();
        openPage();
        SPUtil.getInstance().setBindDeviceStatus(1); // the cuff is bound, as MainActivity stores on connecting
        // The follow is put on the backend directly, so cancelFriends has one to remove.
        myFollows().put(other, "亲属关系");
        fromPage(() -> page.cancelFriends(other));
        // The page is told to reload its index, and by then the backend no longer lists the
        // follow.
        Wait.until(() -> "javascript:reloadIndex()".equals(shadowOf(web).getLastLoadedUrl()));
        assertFalse(myFollows().containsKey(other));
    }

    @Test
    public void thePageRefreshesTheWebTokenThenReloads() throws Throwable {
        openPage();
        // Mode 5 shows the done button, whose tap calls the page's setNote.
        fromPage(() -> page.updateHeader("备注", 5, ""));
        ShadowLooper.idleMainLooper();
        friends.findViewById(R.id.tv_done).performClick();
        assertEquals("javascript:setNote()", shadowOf(web).getLastLoadedUrl());

        // After a web-token update the friends list is loaded again, and the stored web token
        // equals the one BackendServer holds for this user.
        fromPage(() -> page.updateWebToken("openid-1"));
        Wait.until(() -> shadowOf(web).getLastLoadedUrl().startsWith(OkHttp.friendsListURL));
        assertEquals(me.get("webToken").getAsString(), SPUtil.getInstance().getWebToken());
    }

    @Test
    public void thePageReloadsOnTheMainThreadAndSendsTheUserToLogIn() throws Throwable {
        openPage();
        // reloadWebView does nothing on the bridge thread itself; the reload runs only when the
        // main looper idles, so the count goes from 0 to 1.
        fromPage(page::reloadWebView);
        assertEquals(0, shadowOf(web).getReloadInvocations());
        ShadowLooper.idleMainLooper();
        assertEquals(1, shadowOf(web).getReloadInvocations());

        fromPage(page::jumpToLoginInterface);
        // Login is started through the application, so the intent is read from the application's
        // shadow.
        Intent login = shadowOf(app).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
    }

    /** The page's 扫一扫: the camera is allowed, and sees the QR code of a profile showing this id. */
    private ScanResultsActivity scan(String code) throws Throwable {
        // With the camera permission granted up front, toScanQRCode starts the capture screen for
        // a result.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        fromPage(page::toScanQRCode);
        ShadowLooper.idleMainLooper();
        Intent scan = shadowOf(friends).getNextStartedActivityForResult().intent;
        assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
        // The QR code for the given text is written as a 480 × 480 PNG into the cache directory
        // and handed to the capture screen as its intent data.
        File png = new File(app.getCacheDir(), "member_qr.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            QRCodeUtil.createQRCodeBitmap(code, 480, 480).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Activity capture = Robolectric.buildActivity(CaptureActivity.class, new Intent(scan).setData(Uri.fromFile(png))).setup().get();
        // The result code and intent set by the capture screen are delivered to FriendsActivity as
        // the answer to its scan request, which then opens ScanResultsActivity.
        shadowOf(friends).receiveResult(scan, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
        return TestApp.next(friends, ScanResultsActivity.class);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the QR picture is drawn and read back
    public void aScannedMemberIsFollowedThenTheFriendsPageOpens() throws Throwable {
        String otherPhone = TestApp.newPhone();
        String other = BackendServer.addUser(otherPhone, 60, 0, 55, 158).get("id").getAsString();
        openPage();
        ScanResultsActivity result = scan(other);
        String name = BackendServer.USERS.get(otherPhone).get("name").getAsString();
        // The nickname appears once the results screen has the other user's details, so the test
        // waits for the name stored on the backend.
        Wait.until(() -> name.equals(text(result, R.id.nick_name)));
        assertEquals(app.getString(R.string.follow), text(result, R.id.follow));
        // Following records the relation on the backend and shows a success toast; the friends
        // screen then opens again.
        result.findViewById(R.id.follow).performClick();
        Wait.until(() -> "添加成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("亲属关系", myFollows().get(other));
        TestApp.next(result, FriendsActivity.class);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void anUnknownMemberIsNotFollowed() throws Throwable {
        openPage();
        ScanResultsActivity result = scan("no-such-member");
        // An unknown id gives a toast and an empty nickname. The toast is reset so the second wait
        // proves that tapping follow shows it again, while nothing is added.
        Wait.until(() -> "用户不存在".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", text(result, R.id.nick_name));
        ShadowToast.reset();
        result.findViewById(R.id.follow).performClick();
        Wait.until(() -> "用户不存在".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(myFollows().isEmpty());
    }

    @Test
    public void withoutANetworkThePanelOpensNetworkSettings() throws Throwable {
        MainActivity main = signInToMine();
        // The network goes inactive after sign-in but before the screen opens, so the screen finds
        // no network when it starts.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setDefaultNetworkActive(false);
        openFriends(main);
        Wait.until(() -> friends.findViewById(R.id.rl_failed_to_load).getVisibility() == View.VISIBLE);
        assertPanel(R.string.loading_failure_of_network, R.string.open_network);
        assertEquals(Settings.ACTION_WIRELESS_SETTINGS, shadowOf(friends).getNextStartedActivity().getAction());
    }

    @Test
    public void signedOutThePanelOpensLogin() throws Throwable {
        MainActivity main = signInToMine();
        SPUtil.getInstance().setLoginStatus(-1); // signed out, as the profile's log-out leaves it
        openFriends(main);
        Wait.until(() -> friends.findViewById(R.id.rl_failed_to_load).getVisibility() == View.VISIBLE);
        assertPanel(R.string.loading_failure_of_login, R.string.login);
        assertEquals(LoginActivity.class.getName(), shadowOf(friends).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aFailedLoadWithoutABoundCuffOffersBinding() throws Throwable {
        openPage();
        // A load error with code −2 shows the binding panel, because this test never stores a
        // bound cuff.
        shadowOf(web).getWebViewClient().onReceivedError(web, -2, "net::ERR_FAILED", shadowOf(web).getLastLoadedUrl());
        assertPanel(R.string.loading_failure_of_bind, R.string.bind_device);
        Intent bind = shadowOf(friends).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), bind.getComponent().getClassName());
        // The binding button returns to MainActivity with web_bind_device_key set to 1.
        assertEquals(1, bind.getIntExtra("web_bind_device_key", 0));
    }
}
