/*
 * Tests the feedback screen opened from the Mine tab of a signed-in user. setUp signs in, grants
 * storage permissions and starts FeedbackActivity through the main screen's intent. A picture is
 * added by tapping a slot, choosing the album in the dialog, returning a solid-colour PNG as the
 * pick result and passing the result of a real CropImageActivity back to the screen, which then
 * uploads it. Tests check BackendServer.FEEDBACK and BackendServer.FILES, the slot thumbnails and
 * frames, and what the screen starts next. Native graphics mode gives real pixels, so thumbnail
 * colours can be read.
 */
package com.yc.wanjia.feedback;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.google.gson.JsonObject;
import com.theartofdev.edmodo.cropper.CropImageActivity;
import com.yc.wanjia.MainActivity;
import com.yc.wanjia.LoginActivity;
import com.yc.wanjia.R;
import com.yc.wanjia.TestApp;
import com.yc.wanjia.Wait;
import com.yc.wanjia.standin.BackendServer;
import com.yc.wanjia.utils.SPUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** Job 20: feedback from the Mine tab, with pictures picked, cropped and uploaded. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FeedbackTest {
    /**
     * Slot image views in order; a picture goes into the slot whose index equals the number picked
     * so far.
     */
    private static final int[] SLOTS = {R.id.pic_1, R.id.pic_2, R.id.pic_3, R.id.pic_4};
    /**
     * Frames around each slot; a frame is shown when that slot can take a picture.
     */
    private static final int[] FRAMES = {R.id.fl_1, R.id.fl_2, R.id.fl_3, R.id.fl_4};
    /**
     * The member id from the server record, used to find this user's feedback among everything the
     * server received.
     */
    private String memberId;
    private FeedbackActivity screen;
    /** The cropped files the screen was handed, in the order picked. */
    private final List<File> cropped = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        TestApp.fresh();
        System.gc(); // earlier tests' leftovers go now: the screen's StrictMode policy ends the process on a leak
        System.runFinalization();
        String phone = TestApp.newPhone();
        MainActivity main = TestApp.signIn(phone).get();
        // Each test signs in with a fresh phone, so only this test's feedback carries this member
        // id.
        memberId = BackendServer.USERS.get(phone).get("id").getAsString();
        // Storage permissions are granted so that tapping the album option starts the picker
        // instead of asking for permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        main.findViewById(R.id.bottom_layout_personalcenter).performClick();
        // Runs the tab switch so the Mine views exist before mine_feedback is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.mine_feedback).performClick();
        screen = TestApp.next(main, FeedbackActivity.class);
        shadowOf(screen).clearNextStartedActivities(); // the main screen's request to turn Bluetooth on
    }

    /** Taps the next free slot, picks from the album a picture of this colour, and the cropper crops it. */
    private void addPicture(int color) throws Exception {
        // Counts finished uploads before picking and waits for one more, so the next picture
        // starts only after this one's upload has ended.
        int count = uploads();
        pick(cropped.size(), color);
        Wait.until(() -> uploads() == count + 1);
    }

    /** Taps this slot, picks a picture of this colour, and the cropper crops it; its upload may not have ended. */
    private void pick(int slot, int color) throws Exception {
        screen.findViewById(SLOTS[slot]).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_album).performClick();
        // Taking the intent removes it, so the crop intent peeked below is the next started
        // activity.
        Intent pick = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // A solid 400×300 picture, so any part of its crop and thumbnail has the same colour.
        Bitmap photo = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        photo.eraseColor(color);
        File file = new File(screen.getCacheDir(), "album" + cropped.size() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        // Peeked rather than taken, because TestApp.next takes it to start the cropper; it is kept
        // to route the cropper's result back.
        Intent crop = shadowOf(screen).peekNextStartedActivity();
        Activity cropper = TestApp.next(screen, CropImageActivity.class);
        Intent result = shadowOf(cropper).getResultIntent();
        // The cropper has already set its result during setup; the cropped file is what the screen
        // receives and uploads.
        cropped.add(new File(result.getData().getPath()));
        shadowOf(screen).receiveResult(crop, shadowOf(cropper).getResultCode(), result);
    }

    /** The server paths of the pictures uploaded so far (the screen keeps them until it submits). */
    private int uploads() {
        try {
            java.lang.reflect.Field f = FeedbackActivity.class.getDeclaredField("imageList");
            f.setAccessible(true);
            // imageList is private and read by reflection; entries that are still null are not
            // counted.
            return (int) ((List<?>) f.get(screen)).stream().filter(p -> p != null).count();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private void submit(String text) {
        ((EditText) screen.findViewById(R.id.et_content)).setText(text);
        screen.findViewById(R.id.submit_feedback).performClick();
    }

    private JsonObject sent() throws InterruptedException {
        Wait.until(() -> mine() != null);
        return mine();
    }

    private JsonObject mine() {
        // FEEDBACK is locked while it is scanned, since entries may be added while a request is
        // handled.
        synchronized (BackendServer.FEEDBACK) {
            for (JsonObject f : BackendServer.FEEDBACK) {
                if (memberId.equals(f.get("memId").getAsString())) return f;
            }
        }
        return null;
    }

    /** The picture each uploaded path serves, checked against the cropped file the screen got. */
    private void assertUploaded(String path, File crop) throws Exception {
        // The part after the last '/' is the key in FILES, and the bytes stored there must equal
        // the cropped file's bytes.
        assertArrayEquals(Files.readAllBytes(crop.toPath()),
                BackendServer.FILES.get(path.substring(path.lastIndexOf('/') + 1)));
    }

    /** Whether the slot shows a thumbnail of this colour. */
    private boolean shows(int slot, int color) {
        Bitmap thumb = ((BitmapDrawable) ((ImageView) screen.findViewById(slot)).getDrawable()).getBitmap();
        // Compares the centre pixel; a total channel difference under 30 passes, so a red read
        // back as (250, 5, 5) differs by 15 and still counts.
        int c = thumb.getPixel(thumb.getWidth() / 2, thumb.getHeight() / 2);
        return Math.abs(Color.red(c) - Color.red(color)) + Math.abs(Color.green(c) - Color.green(color))
                + Math.abs(Color.blue(c) - Color.blue(color)) < 30;
    }

    private boolean shown(int id) {
        return screen.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void sendsFeedbackWithFourPictures() throws Exception {
        // Choosing rl_other makes the feedback type 2; without it, as in deletedPictureIsNotSent,
        // the type is 1.
        screen.findViewById(R.id.rl_other).performClick();
        int[] colors = {Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW};
        for (int i = 0; i < 4; i++) {
            addPicture(colors[i]);
            assertTrue(shows(SLOTS[i], colors[i]));
            // After each of the first three pictures the next frame appears; there is no fifth
            // frame.
            if (i < 3) assertTrue(shown(FRAMES[i + 1])); // the next slot offers another
        }
        assertTrue(shown(R.id.pic_delete_4));
        submit("血压计连不上手机\n请看看");

        JsonObject f = sent();
        assertEquals(2, f.get("type").getAsInt());
        // The line break is removed from the content before it is sent.
        assertEquals("血压计连不上手机请看看", f.get("content").getAsString());
        // Image paths are sent as one comma-separated string, in the order the pictures were
        // picked.
        String[] paths = f.get("images").getAsString().split(",");
        assertEquals(4, paths.length);
        for (int i = 0; i < 4; i++) assertUploaded(paths[i], cropped.get(i));

        Wait.until(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Activity done = TestApp.next(screen, FeedbackSuccessActivity.class);
        // After the success page opens, the form is cleared: no text, only the first frame, and no
        // delete button.
        assertEquals("", ((EditText) screen.findViewById(R.id.et_content)).getText().toString());
        assertFalse(shown(R.id.fl_2));
        assertFalse(shown(R.id.pic_delete_1));
        done.findViewById(R.id.btn_done).performClick();
        assertTrue(done.isFinishing());
    }

    @Test
    public void tooShortDescriptionIsNotSent() throws Exception {
        submit("四个字呀");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(screen.getString(R.string.fb_description), ShadowToast.getTextOfLatestToast());
        // Gives a request 200 ms of real time to reach the server before checking that none
        // arrived.
        Thread.sleep(200);
        assertNull(mine());
        assertNull(shadowOf(screen).peekNextStartedActivity());
    }

    @Test
    public void serverRefusalKeepsTheForm() throws Exception {
        // BackendServer refuses this token, so the submit is rejected.
        SPUtil.getInstance().setMemberToken("expired");
        submit("血压计连不上手机");
        Wait.until(() -> "登录已过期,请重新登录".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(mine());
        // the refused token sends the user to log in again, not on to the success page
        Wait.until(() -> shadowOf(screen).peekNextStartedActivity() != null);
        assertEquals(LoginActivity.class.getName(), shadowOf(screen).peekNextStartedActivity().getComponent().getClassName());
        assertEquals("血压计连不上手机", ((EditText) screen.findViewById(R.id.et_content)).getText().toString());
    }

    @Test
    public void deletedPictureIsNotSent() throws Exception {
        addPicture(Color.RED);
        addPicture(Color.BLUE);
        // Deleting the first picture moves the blue one into slot 1, leaves frame 2 empty with no
        // delete button, and hides frame 3.
        screen.findViewById(R.id.pic_delete_1).performClick();

        assertTrue(shows(R.id.pic_1, Color.BLUE));
        assertTrue(shown(R.id.fl_2));
        assertFalse(shown(R.id.pic_delete_2));
        assertFalse(shown(R.id.fl_3));
        submit("血压计连不上手机");

        JsonObject f = sent();
        assertEquals(1, f.get("type").getAsInt());
        // No comma, so only one path was sent: the blue picture's.
        assertFalse(f.get("images").getAsString().contains(","));
        assertUploaded(f.get("images").getAsString(), cropped.get(1));
    }

    @Test
    public void pictureDeletesBeforeItsUploadEndsAndAFailedUploadIsTakenOff() throws Exception {
        addPicture(Color.RED);
        String token = SPUtil.getInstance().getMemberToken();
        // From here the server refuses uploads until the token is restored.
        SPUtil.getInstance().setMemberToken("expired"); // the server refuses the next uploads
        pick(1, Color.GREEN);
        screen.findViewById(R.id.pic_delete_2).performClick(); // its upload has not ended yet
        assertFalse(shown(R.id.pic_delete_2));
        pick(1, Color.BLUE);
        // The blue upload fails; the screen shows a toast and takes the picture off, so slot 2 has
        // no delete button again.
        Wait.until(() -> "图片上传失败".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(shown(R.id.pic_delete_2));
        assertTrue(shows(R.id.pic_1, Color.RED));
        SPUtil.getInstance().setMemberToken(token);
        submit("血压计连不上手机");
        // Only the red picture, uploaded before the token changed, is sent with the feedback.
        assertUploaded(sent().get("images").getAsString(), cropped.get(0));
    }
}
