package com.yc.wanjia.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.yc.wanjia.R;

/**
 * A small toast-like card, an optional icon over a message, that closes itself: shown for a
 * moment, it then fades out over the animation duration. The screen behind stays usable.
 */
public class CustomAutoQuitDialog extends Dialog {
    /**
     * Milliseconds on screen before the fade starts.
     */
    private static final int SHOW_TIME = 1500;
    private static final int ANIM_DURATION = 1000;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private int animDuration = ANIM_DURATION;

    /**
     * Fades the whole window, then dismisses the dialog once the fade ends.
     */
    private final Runnable fadeOut = new Runnable() {
        @Override
        public void run() {
            getWindow().getDecorView().animate().alpha(0f).setDuration(animDuration)
                    .withEndAction(() -> dismiss());
        }
    };

    public CustomAutoQuitDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    public void show() {
        super.show();
        // Showing again restarts the wait instead of queueing a second fade.
        mHandler.removeCallbacks(fadeOut);
        mHandler.postDelayed(fadeOut, SHOW_TIME);
    }

    @Override
    public void dismiss() {
        // Drops a pending fade so it can't run on a closed dialog. The fade's end action also
        // comes through here.
        mHandler.removeCallbacks(fadeOut);
        super.dismiss();
    }

    /**
     * create() builds the dialog without showing it; the setters also change a dialog already
     * on screen.
     */
    public static class Builder {
        private final Context context;
        private CustomAutoQuitDialog dialog;
        private ImageView iv_icon;
        private TextView tv_message;
        private int animDuration = ANIM_DURATION;

        public Builder(Context context) {
            this.context = context;
        }

        /** The fade-out time in ms; set it before create(). */
        public void setAnimDuration(int animDuration) {
            this.animDuration = animDuration;
        }

        public CustomAutoQuitDialog create() {
            View layout = LayoutInflater.from(context).inflate(R.layout.custom_auto_quit_dialog, null);
            iv_icon = layout.findViewById(R.id.iv_icon);
            tv_message = layout.findViewById(R.id.tv_message);
            dialog = new CustomAutoQuitDialog(context, R.style.AutoQuitDialogStyle);
            // The duration is copied now, so calling setAnimDuration after create() doesn't change
            // this dialog.
            dialog.animDuration = animDuration;
            dialog.setContentView(layout);
            dialog.setCanceledOnTouchOutside(true);
            // Touches outside the card reach the window behind instead of being held by the
            // dialog.
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
            return dialog;
        }

        /**
         * Call create() first; before it, this method and the setters work on null fields.
         */
        public void showDialog() {
            dialog.show();
        }

        public void setMessage(String message) {
            tv_message.setText(message);
        }

        public void setMessageVisible(boolean visible) {
            tv_message.setVisibility(visible ? View.VISIBLE : View.GONE);
        }

        /** Shows the icon, e.g. icon_gou (done) or icon_cha (failed). */
        public void setImageRes(int resId) {
            // Nothing here hides the icon again, so it stays visible for later messages.
            iv_icon.setImageResource(resId);
            iv_icon.setVisibility(View.VISIBLE);
        }

        public boolean isShowing() {
            return dialog != null && dialog.isShowing();
        }

        public void dismissDialog() {
            if (dialog != null) {
                dialog.dismiss();
            }
        }
    }
}
