/*
 * Drives the Mine tab and the PersonageActivity profile screen after a fresh sign-in with a new
 * phone number. The app talks to BackendServer, and the tests read its USERS and FILES maps back.
 * openProfile must run first: it keeps controllers for both activities, so tests can pause, resume
 * or restart them to make the screens re-read stored values. Each change is checked three ways:
 * the label or image on screen, the value SPUtil keeps, and the server's JSON record. Images are
 * compared by their centre pixel. Results are awaited with Wait.until or by idling the main
 * looper.
 */
package com.yc.wanjia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.theartofdev.edmodo.cropper.CropImageActivity;
import com.yc.wanjia.standin.BackendServer;
import com.yc.wanjia.utils.SPUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;

/** The Mine tab and the profile, driven from the app's start with the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MineProfileTest {
    private Application app;
    private String phone;
    private ActivityController<MainActivity> mainCtl;
    private MainActivity main;
    /**
     * Controller for the profile screen. It pauses and resumes the screen around results from
     * other activities and around unit changes.
     */
    private ActivityController<PersonageActivity> ctl;
    private PersonageActivity profile;

    @Before
    public void setUp() throws Exception {
        TestApp.fresh();
        app = RuntimeEnvironment.getApplication();
    }

    /** A new user signs in, opens the Mine tab and taps the header. */
    private void openProfile() throws Exception {
        // A fresh number per test gives a new server user, so the default profile values are
        // known.
        phone = TestApp.newPhone();
        mainCtl = TestApp.signIn(phone);
        main = mainCtl.get();
        main.findViewById(R.id.bottom_layout_personalcenter).performClick();
        main.findViewById(R.id.mine_header).performClick();
        // The profile is built from the intent that main started on the header tap. Main is then
        // paused and stopped, as if covered.
        ctl = Robolectric.buildActivity(PersonageActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        profile = ctl.get();
        mainCtl.pause().stop();
    }

    /** Leaves the profile with its back button: the main screen comes back. */
    private void backToMain() {
        // Back must finish the profile. Main is then restarted, started and resumed so its header
        // reloads.
        profile.findViewById(R.id.personage_back).performClick();
        assertTrue(profile.isFinishing());
        mainCtl.restart().start().resume();
    }

    private JsonObject serverUser() {
        return BackendServer.USERS.get(phone);
    }

    private String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Compares images by one middle pixel, which is enough here to tell the default male, default
     * female and cropped avatars apart.
     */
    private static int centre(ImageView view) {
        Bitmap b = ((BitmapDrawable) view.getDrawable()).getBitmap();
        return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
    }

    private int centre(int drawable) {
        // Decodes the resource itself, so the expected pixel comes from the same drawable the
        // screen shows.
        Bitmap b = BitmapFactory.decodeResource(app.getResources(), drawable);
        return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Idles first, so a dialog requested by the last click is already showing when it is fetched.
     */
    private static Dialog dialog() {
        idle();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void theMineTabRowsOpenTheirScreensAndTheHeaderFollowsTheProfile() throws Exception {
        openProfile();
        // The default name is 用户 followed by the phone number from index 7 on.
        assertEquals("用户" + phone.substring(7), text(main, R.id.mine_name));
        assertEquals(centre(R.drawable.head_portrait_default_male), centre(main.findViewById(R.id.mine_head)));

        profile.findViewById(R.id.rl_name).performClick();
        ((EditText) dialog().findViewById(R.id.et_name)).setText("小明");
        dialog().findViewById(R.id.confirm).performClick();
        profile.findViewById(R.id.rl_personage_gender).performClick();
        // The rename and the gender toggle both reach SPUtil later, so the test waits for both.
        Wait.until(() -> "小明".equals(SPUtil.getInstance().getMemberName()) && !SPUtil.getInstance().getPersonageGender());
        assertEquals("小明", text(profile, R.id.tv_name));
        assertEquals("小明", serverUser().get("name").getAsString());
        // Back on main, the header must show the new name and the female default head.
        backToMain();
        assertEquals("小明", text(main, R.id.mine_name));
        assertEquals(centre(R.drawable.head_portrait_default_female), centre(main.findViewById(R.id.mine_head)));

        // Parallel arrays pair each row id with the class name, under com.yc.wanjia, of the screen
        // it starts.
        int[] rows = {R.id.mine_friends, R.id.mine_feedback, R.id.mine_manual, R.id.mine_about};
        String[] screens = {"FriendsActivity", "feedback.FeedbackActivity", "ProductSpecificationActivity", "AboutActivity"};
        for (int i = 0; i < rows.length; i++) {
            main.findViewById(rows[i]).performClick();
            assertEquals("com.yc.wanjia." + screens[i], shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void theProfileShowsTheUserInTheirUnitsAndAQrCodeOfTheirId() throws Exception {
        openProfile();
        assertEquals("用户" + phone.substring(7), text(profile, R.id.tv_name));
        assertEquals(profile.getString(R.string.login_type_phone), text(profile, R.id.login_type));
        assertEquals("男", text(profile, R.id.personage_gender));
        // Defaults for a new user: 45 years, 172 cm and 70.5 kg.
        assertEquals("45岁", text(profile, R.id.personage_age_value));
        assertEquals("172厘米", text(profile, R.id.personage_height_value));
        assertEquals("70.5公斤", text(profile, R.id.personage_weight_value));
        assertEquals(View.VISIBLE, profile.findViewById(R.id.ll_logout).getVisibility());
        assertEquals(centre(R.drawable.head_portrait_default_male), centre(profile.findViewById(R.id.personage_head_portrait)));

        Bitmap qr = ((BitmapDrawable) ((ImageView) profile.findViewById(R.id.img_qr)).getDrawable()).getBitmap();
        // Reads a 480 by 480 block from the top left, so the QR bitmap must be at least that size.
        int[] px = new int[480 * 480];
        qr.getPixels(px, 0, 480, 0, 0, 480, 480);
        // ZXing decodes the code, which must hold the server's id for the user.
        String read = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(480, 480, px)))).getText();
        assertEquals(serverUser().get("id").getAsString(), read);

        SPUtil.getInstance().setMetriceUnit(false);
        // Pause and resume make the screen reread the unit flag. 172 cm is 67.7 in, shown as 5'8",
        // and 70.5 kg times 2.2046 is 155.4 lb.
        ctl.pause().resume();
        assertEquals("5'8\"", text(profile, R.id.personage_height_value));
        assertEquals("155.4磅", text(profile, R.id.personage_weight_value));
    }

    @Test
    public void genderAgeHeightAndWeightAreSavedHereAndOnTheServer() throws Exception {
        openProfile();
        profile.findViewById(R.id.rl_personage_gender).performClick();
        Wait.until(() -> !SPUtil.getInstance().getPersonageGender());
        // The server stores female as 2.
        assertEquals(2, serverUser().get("gender").getAsInt());
        assertEquals("女", text(profile, R.id.personage_gender));
        assertEquals(centre(R.drawable.head_portrait_default_female), centre(profile.findViewById(R.id.personage_head_portrait)));

        profile.findViewById(R.id.rl_personage_age).performClick();
        // Dragging the first wheel down three rows moves the age from 45 to 48.
        DialogsTest.dragRows(dialog().findViewById(R.id.passw_1), 3);
        dialog().findViewById(R.id.comfire).performClick();
        // Waits until the server has the new age and the dialog has closed, then checks the local
        // copy.
        Wait.until(() -> serverUser().get("age").getAsInt() == 48 && !dialog().isShowing());
        assertEquals(48, SPUtil.getInstance().getPersonageAge());

        // In feet and inches: 172 cm is 5'8"; three more inches are 5'11", kept as 180 cm.
        SPUtil.getInstance().setMetriceUnit(false);
        profile.findViewById(R.id.rl_personage_height).performClick();
        // The second wheel holds inches, so 8 becomes 11. 5'11" is 71 in, and 71 times 2.54 is
        // 180.34, stored as 180.
        DialogsTest.dragRows(dialog().findViewById(R.id.passw_2), 3);
        dialog().findViewById(R.id.comfire).performClick();
        Wait.until(() -> serverUser().get("height").getAsInt() == 180 && !dialog().isShowing());
        assertEquals("5'11\"", text(profile, R.id.personage_height_value));

        // In pounds: 70.5 kg is 155.4 lb; five more pounds are 160.4 lb, kept in kilograms.
        profile.findViewById(R.id.rl_personage_weight).performClick();
        // 155.4 + 5 = 160.4 lb, and 160.4 / 2.2046 is about 72.76 kg, hence the 0.02 tolerance
        // below.
        DialogsTest.dragRows(dialog().findViewById(R.id.passw_1), 5);
        dialog().findViewById(R.id.comfire).performClick();
        Wait.until(() -> !dialog().isShowing());
        assertEquals(72.76, SPUtil.getInstance().getPersonageWeight(), 0.02);
        // Server and local weight must agree to 0.001, so both hold the same converted value.
        assertEquals(SPUtil.getInstance().getPersonageWeight(), serverUser().get("weight").getAsFloat(), 0.001);
        assertEquals("160.4英磅", text(profile, R.id.personage_weight_value));
    }

    @Test
    public void aRenameThatIsEmptyOrRefusedByTheServerKeepsTheDialogOpen() throws Exception {
        openProfile();
        String name = text(profile, R.id.tv_name);
        profile.findViewById(R.id.rl_name).performClick();
        Dialog rename = dialog();
        ((EditText) rename.findViewById(R.id.et_name)).setText("");
        rename.findViewById(R.id.confirm).performClick();
        assertEquals("昵称不能为空", ShadowToast.getTextOfLatestToast());
        assertTrue(rename.isShowing());

        // A token the server rejects makes the rename fail with the expired-login toast.
        SPUtil.getInstance().setMemberToken("expired");
        ((EditText) rename.findViewById(R.id.et_name)).setText("小红");
        rename.findViewById(R.id.confirm).performClick();
        Wait.until(() -> "登录已过期,请重新登录".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(rename.isShowing());
        // Neither the screen nor the server record takes the new name.
        assertEquals(name, text(profile, R.id.tv_name));
        assertEquals(name, serverUser().get("name").getAsString());
    }

    @Test
    public void aNewAvatarFromTheAlbumIsCroppedUploadedAndShown() throws Exception {
        openProfile();
        // Storage permissions are granted first, so the album button goes straight to the picker
        // without a request.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        profile.findViewById(R.id.rl_head_portrait).performClick();
        dialog().findViewById(R.id.btn_album).performClick();
        idle();
        Intent pick = shadowOf(profile).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());

        // A 600 by 400 green PNG in the cache directory is the picked photo, returned as a file
        // URI.
        Bitmap photo = Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.rgb(40, 160, 80));
        File file = new File(app.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The profile is paused while results arrive, as when another activity covers it, and
        // resumed at the end.
        ctl.pause();
        // Handing back the picked photo makes the profile start the crop screen with it.
        shadowOf(profile).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        Intent crop = shadowOf(profile).getNextStartedActivity();
        // The crop screen is set up from that intent, and its own result code and intent are
        // passed back to the profile.
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop).setup().get();
        shadowOf(profile).receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        ctl.resume();

        // Waits for the server's head field, then for the local copy to match it.
        Wait.until(() -> serverUser().has("head"));
        String head = serverUser().get("head").getAsString();
        // The file name ends with the user's id followed by personage_head_wanjia.jpg.
        assertTrue(head, head.endsWith(serverUser().get("id").getAsString() + "personage_head_wanjia.jpg"));
        Wait.until(() -> head.equals(SPUtil.getInstance().getMemberHead()));
        // FILES is keyed by the last path segment of the head URL.
        byte[] uploaded = BackendServer.FILES.get(head.substring(head.lastIndexOf('/') + 1));
        Bitmap sent = BitmapFactory.decodeByteArray(uploaded, 0, uploaded.length);
        // The uploaded image is 280 by 280, down from the 600 by 400 source.
        assertEquals(280, sent.getWidth());
        assertEquals(280, sent.getHeight());

        ImageView avatar = profile.findViewById(R.id.personage_head_portrait);
        assertEquals(280, ((BitmapDrawable) avatar.getDrawable()).getBitmap().getWidth());
        // The avatar on screen is 280 wide and is no longer the default picture.
        assertNotEquals(centre(R.drawable.head_portrait_default_male), centre(avatar));
        backToMain();
        // Main's header shows the same picture after returning.
        assertEquals(centre(avatar), centre(main.findViewById(R.id.mine_head)));
    }

    @Test
    public void aRefusedCameraLeadsToTheAppSettings() throws Exception {
        openProfile();
        profile.findViewById(R.id.rl_head_portrait).performClick();
        dialog().findViewById(R.id.btn_photo).performClick();
        idle();
        ShadowActivity.PermissionsRequest request = shadowOf(profile).getLastRequestedPermission();
        // Denies every permission the camera button asked for, however many there are.
        int[] refused = new int[request.requestedPermissions.length];
        Arrays.fill(refused, PackageManager.PERMISSION_DENIED);
        profile.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, refused);
        Dialog tip = dialog();
        assertEquals("未获得所需权限，请在系统设置中开启", ((TextView) tip.findViewById(R.id.tv_message)).getText().toString());
        // Confirming the tip opens this app's system settings page and closes the dialog.
        tip.findViewById(R.id.confirm).performClick();
        Intent settings = shadowOf(profile).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.yc.wanjia", settings.getData().toString());
        assertFalse(tip.isShowing());
    }

    /** Confirms the logout or delete-account dialog and waits for the login screen. */
    private void confirmAndReachLogin(int button) throws Exception {
        profile.findViewById(button).performClick();
        dialog().findViewById(R.id.confirm).performClick();
        // One second of looper time lets the confirm's work run before polling starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // the main screen's Bluetooth request may come first
        Wait.until(() -> {
            // Each poll takes the next started intent off the queue, so intents with no component
            // or another target are skipped until LoginActivity appears.
            Intent next = shadowOf(profile).getNextStartedActivity();
            return next != null && next.getComponent() != null && next.getComponent().getClassName().equals(LoginActivity.class.getName());
        });
        // The session is cleared locally: login status -1, with an empty token and id.
        assertEquals(-1, SPUtil.getInstance().getLoginStatus());
        assertEquals("", SPUtil.getInstance().getMemberToken());
        assertEquals("", SPUtil.getInstance().getMemberId());
    }

    @Test
    public void loggingOutEndsTheSessionOnTheServerAndOpensLogin() throws Exception {
        openProfile();
        confirmAndReachLogin(R.id.logout);
        // Logging out removes the user's token on the server and finishes both screens.
        assertFalse(serverUser().has("userToken"));
        assertTrue(main.isFinishing());
        assertTrue(profile.isFinishing());
    }

    @Test
    public void deletingTheAccountRemovesItOnTheServerAndOpensLogin() throws Exception {
        openProfile();
        confirmAndReachLogin(R.id.tv_destroy);
        // Deleting removes the whole user record from the server.
        assertFalse(BackendServer.USERS.containsKey(phone));
    }
}
