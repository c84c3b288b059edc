package com.yc.wanjia.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.yc.wanjia.R;

/**
 * A tip with one button (e.g. "permission refused: go to the settings"). The button tells the
 * listener and closes the dialog.
 */
public class WarningTipDialog extends Dialog {
    /** A dark card with white text. */
    public static final int THEME_DARK = 1;

    /**
     * Receives the clicked confirm button; the dialog is dismissed right after the call returns.
     */
    public interface DialogButtonClickListener {
        void doViewClick(View view);
    }

    /**
     * The theme argument goes straight to Dialog; Builder.create() ignores it and always passes
     * R.style.BottomAnimDialogStyle.
     */
    public WarningTipDialog(Context context, int theme) {
        super(context, theme);
    }

    public static class Builder {
        private final Context context;
        private final int theme;
        private String message;
        private DialogButtonClickListener listener;

        public Builder(Context context, int theme) {
            this.context = context;
            this.theme = theme;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setDialogButtonClickListener(DialogButtonClickListener listener) {
            this.listener = listener;
            return this;
        }

        public WarningTipDialog create() {
            View layout = LayoutInflater.from(context).inflate(R.layout.warning_tip_dialog, null);
            // The dialog style is fixed here; the Builder's theme only picks the card colours
            // below.
            final WarningTipDialog dialog = new WarningTipDialog(context, R.style.BottomAnimDialogStyle);
            TextView tv_message = layout.findViewById(R.id.tv_message);
            tv_message.setText(message);
            // Any theme other than THEME_DARK keeps the layout's own background and text colour.
            if (theme == THEME_DARK) {
                layout.setBackgroundResource(R.drawable.bg_auto_quit_dialog);
                tv_message.setTextColor(Color.WHITE);
            }
            // The listener runs before dismiss, so it still sees the dialog showing; with no
            // listener the button only closes it.
            layout.findViewById(R.id.confirm).setOnClickListener(v -> {
                if (listener != null) {
                    listener.doViewClick(v);
                }
                dialog.dismiss();
            });
            dialog.setContentView(layout);
            return dialog;
        }
    }
}
