/*
 * The builder inflates the card, keeps references to the spinner, the done icon and the message,
 * and wraps them in a dialog that an outside touch does not close. The setters change those stored
 * views directly, so they need create() to have run first. dismissDialog does nothing before
 * create().
 */
package com.yc.wanjia.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.yc.wanjia.R;

/**
 * A card with a spinner and an optional message, shown while a request runs; it stays until
 * dismissDialog().
 */
public class CustomCardProgressDialog extends Dialog {

    public CustomCardProgressDialog(Context context, int theme) {
        super(context, theme);
    }

    public static class Builder {
        private final Context context;
        private CustomCardProgressDialog dialog;
        private View pb_progress, iv_icon;
        private TextView tv_message;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * Each call builds a new dialog and replaces the stored one, so dismissDialog reaches only
         * the most recent dialog.
         */
        public CustomCardProgressDialog create() {
            View layout = LayoutInflater.from(context).inflate(R.layout.custom_card_progress_dialog, null);
            pb_progress = layout.findViewById(R.id.pb_progress);
            iv_icon = layout.findViewById(R.id.iv_icon);
            tv_message = layout.findViewById(R.id.tv_message);
            dialog = new CustomCardProgressDialog(context, R.style.AutoQuitDialogStyle);
            // Only outside touches are turned off; setCancelable is left at its default, so the
            // back key can still close the card.
            dialog.setCanceledOnTouchOutside(false);
            dialog.setContentView(layout);
            return dialog;
        }

        /** Call after create(); an empty message hides the text. */
        public void setMessage(String message) {
            tv_message.setText(message);
            tv_message.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
        }

        /** true swaps the spinner for the done icon. */
        public void setIcon(boolean success) {
            // The spinner and the icon are never shown together: false brings the spinner back and
            // hides the icon.
            pb_progress.setVisibility(success ? View.GONE : View.VISIBLE);
            iv_icon.setVisibility(success ? View.VISIBLE : View.GONE);
        }

        public void dismissDialog() {
            if (dialog != null) {
                dialog.dismiss();
            }
        }
    }
}
