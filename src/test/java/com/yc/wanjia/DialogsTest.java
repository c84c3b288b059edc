/*
 * Drives the body-information picker, the timed-test time picker, the feet ruler and the status
 * card inside a bare Robolectric activity, using real touch events and clicks rather than setting
 * values directly. Each wheel test opens a dialog, moves its wheels with dragRows and taps
 * confirm. It then reads the value saved through SPUtil, or the one handed back to the confirm
 * listener. Work posted to the main looper is only seen after idle() or idleFor runs it.
 */
package com.yc.wanjia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.yc.wanjia.bpprotocol.BpTimedTestInfo;
import com.yc.wanjia.bpprotocol.BpTimedTestTimeSetDialog;
import com.yc.wanjia.customview.BodyInformationSelectDialog;
import com.yc.wanjia.customview.ScaleViewVerticalFt;
import com.yc.wanjia.dialog.DialogType;
import com.yc.wanjia.dialog.ShowAlphaDialog;
import com.yc.wanjia.utils.GlobalVariable;
import com.yc.wanjia.utils.SPUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** The pickers and the status card, opened and used the way the screens do. */
@RunWith(RobolectricTestRunner.class)
public class DialogsTest {
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        // Shared state is reset before the activity is built, so each test's expected numbers
        // start from the same saved values.
        AppState.reset();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Drags a wheel by a number of rows: a drag upwards brings the later numbers to the middle. */
    static void dragRows(View wheel, int rows) {
        // The wheel is taken to show five rows, so one row is a fifth of its height. For example,
        // a 500 px wheel gives 100 px rows, and dragRows(wheel, 3) moves the finger 300 px up in
        // six 50 px steps.
        int rowHeight = wheel.getHeight() / 5;
        float x = wheel.getWidth() / 2f, y = wheel.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Two half-row moves are sent per row; with zero rows only DOWN and UP are sent.
        int steps = Math.abs(rows) * 2;
        for (int i = 1; i <= steps; i++) {
            // A positive count lowers y, moving the finger up; a negative count raises y, moving
            // it down and bringing earlier numbers to the middle.
            y -= Math.signum(rows) * rowHeight / 2f;
            wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + steps * 20 + 20, MotionEvent.ACTION_UP, x, y, 0));
    }

    private static void idle() {
        // Runs the tasks already queued on the main looper without moving its clock forward.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Dialog openBodyDialog(int mode) {
        BodyInformationSelectDialog.Builder builder = new BodyInformationSelectDialog.Builder(activity);
        // The confirm listener saves the wheels' values before dismissing, so tests can check both
        // the stored value and that the dialog closed.
        builder.setConfirmButton((dialog, which) -> {
            builder.saveData();
            dialog.dismiss();
        });
        Dialog dialog = builder.create();
        dialog.show();
        // Wheels are filled only after show(), once the dialog's views exist. As the tests below
        // use them, mode 1 is age, 2 is height and 3 is weight.
        builder.initWheelWiew(mode);
        idle();
        return dialog;
    }

    @Test
    public void theAgePickedOnTheWheelIsSaved() {
        Dialog dialog = openBodyDialog(1);
        assertEquals("年龄", ((TextView) dialog.findViewById(R.id.title)).getText().toString());

        // Three rows up must land on 23, so the expected value relies on the age wheel starting
        // three below it.
        dragRows(dialog.findViewById(R.id.passw_1), 3);
        dialog.findViewById(R.id.comfire).performClick();

        assertEquals(23, SPUtil.getInstance().getPersonageAge());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void theWeightIsSavedWithItsTenths() {
        Dialog dialog = openBodyDialog(3);
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.decimal).getVisibility());

        // Twelve rows on the whole wheel and five on the tenths wheel must give 72.5, so the
        // expected value relies on the wheels starting at 60 and .0.
        dragRows(dialog.findViewById(R.id.passw_1), 12);
        dragRows(dialog.findViewById(R.id.passw_2), 5);
        dialog.findViewById(R.id.comfire).performClick();

        assertEquals(72.5f, SPUtil.getInstance().getPersonageWeight(), 0.001f);
    }

    @Test
    public void aWeightJustBelowTheNextUnitIsSavedAsTheWheelsShowIt() {
        // Confirming without dragging must save the shown 65.9, not the stored 65.96, so the
        // hundredths are dropped rather than rounded up to 66.0.
        SPUtil.getInstance().setPersonageWeight(65.96f); // the wheels show 65.9
        openBodyDialog(3).findViewById(R.id.comfire).performClick();
        assertEquals(65.9f, SPUtil.getInstance().getPersonageWeight(), 0.001f);

        SPUtil.getInstance().setMetriceUnit(false);
        SPUtil.getInstance().setPersonageWeight(70.3f); // 154.98 lb: the wheels show 154.9
        Dialog dialog = openBodyDialog(3);
        dragRows(dialog.findViewById(R.id.passw_1), 1);
        dialog.findViewById(R.id.comfire).performClick();
        // One row up turns the shown 154.9 lb into 155.9 lb. That is saved in kilograms at 0.4536
        // kg per pound: 155.9 × 0.4536 ≈ 70.716.
        assertEquals(155.9f * 0.4536f, SPUtil.getInstance().getPersonageWeight(), 0.001f);
    }

    @Test
    public void theFeetRulerFollowsAnUpwardDragAndIsLabelledInFeet() {
        ScaleViewVerticalFt ruler = new ScaleViewVerticalFt(activity);
        int[] value = new int[1];
        ruler.setOnScrollListener_VerFt(scale -> value[0] = scale);
        // Laying out at 240 by 600 gives the ruler a size before its first draw; that draw reports
        // the starting value into value[0].
        ruler.layout(0, 0, 240, 600);
        StringBuilder drawn = new StringBuilder();
        // Only this text overload is overridden, so the labels are collected in drawing order
        // while everything else still goes to the bitmap.
        Canvas canvas = new Canvas(Bitmap.createBitmap(240, 600, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                drawn.append(text).append(' ');
            }
        };
        ruler.draw(canvas);
        int start = value[0];
        long t = SystemClock.uptimeMillis();
        ruler.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 500, 0));
        // Each move is one 15 px tick above the DOWN at y = 500 and is followed by a draw, so five
        // moves must raise the reported value by exactly five.
        for (int i = 1; i <= 5; i++) { // one 15 px tick upwards at a time
            ruler.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, 100, 500 - 15 * i, 0));
            ruler.draw(canvas);
        }
        assertEquals(start + 5, value[0]);
        assertTrue(drawn.toString(), drawn.indexOf("3'0\" 4'0\" 5'0\" 6'0\" 7'0\" ") == 0);
    }

    @Test
    public void aHeightInFeetAndInchesIsSavedInCentimetres() {
        SPUtil.getInstance().setMetriceUnit(false);
        SPUtil.getInstance().setPersonageHeight(170); // 5'7"
        Dialog dialog = openBodyDialog(2);

        // Four rows on the inches wheel take 5'7" to 5'11", which is 71 inches; 71 × 2.54 =
        // 180.34, saved as 180 cm.
        dragRows(dialog.findViewById(R.id.passw_2), 4); // 5'11"
        dialog.findViewById(R.id.comfire).performClick();

        assertEquals(180, SPUtil.getInstance().getPersonageHeight());
    }

    @Test
    public void theTimePickedIsGivenBackAndTheHoursGoRound() {
        BpTimedTestInfo[] picked = new BpTimedTestInfo[1];
        BpTimedTestTimeSetDialog.Builder builder = new BpTimedTestTimeSetDialog.Builder(activity);
        builder.setConfirmButton((dialog, which) -> {
            picked[0] = builder.getBpTimedTestInfo();
            dialog.dismiss();
        });
        Dialog dialog = builder.create();
        dialog.show();
        builder.initWheelWiew(new BpTimedTestInfo(1, true, 8, 30));
        idle();

        // Nine rows down from 08 wraps past 00: 8 − 9 = −1 comes round to 23, and fifteen rows up
        // then take the minutes from 30 to 45.
        dragRows(dialog.findViewById(R.id.passw_1), -9);  // 08 back past 00 to 23
        dragRows(dialog.findViewById(R.id.passw_2), 15);
        dialog.findViewById(R.id.comfire).performClick();

        assertEquals(23, picked[0].getHour());
        assertEquals(45, picked[0].getMinute());
    }

    private Dialog showAlpha(int type) {
        // The card is shown through a static call, so after idling the test fetches it as
        // Robolectric's latest dialog.
        ShowAlphaDialog.show(type, activity);
        idle();
        return ShadowDialog.getLatestDialog();
    }

    private static String message(Dialog dialog) {
        TextView tv = dialog.findViewById(R.id.tv_message);
        // Returns null when the message text is hidden, which is how the icon-only state is told
        // apart.
        return tv.getVisibility() == View.VISIBLE ? tv.getText().toString() : null;
    }

    @Test
    public void theStatusCardShowsTheMessageOfEachStateAndClosesItself() {
        assertEquals("未连接设备", message(showAlpha(DialogType.DIALOG_DISCONNECT)));
        // A connection status of 1 changes the disconnect card's message, so the same dialog type
        // gives a different text.
        GlobalVariable.CONNECTION_STATUS = 1;
        assertEquals("正在连接设备…", message(showAlpha(DialogType.DIALOG_DISCONNECT)));
        assertEquals("网络不可用，请检查网络", message(showAlpha(DialogType.DIALOG_NETWORK_DISABLE)));
        assertEquals("正在后台同步…", message(showAlpha(DialogType.DIALOG_SYNCING)));
        Dialog login = showAlpha(DialogType.DIALOG_DO_NOT_LOGIN);
        assertEquals("请先登录", message(login));

        // Showing the success state gives a new dialog, and the earlier login card is no longer
        // showing.
        Dialog ok = showAlpha(DialogType.DIALOG_SET_OK);
        assertNotSame(login, ok);
        assertFalse(login.isShowing());
        assertEquals(null, message(ok));
        assertEquals(View.VISIBLE, ok.findViewById(R.id.iv_icon).getVisibility());

        assertTrue(ok.isShowing());
        // The success card closes itself once three seconds of looper time have passed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertFalse(ok.isShowing());
    }
}
