/*
 * The builder collects the button texts and listeners first. create() then inflates the layout and
 * applies only the values that were set, so an unset text keeps the layout's own. It wires each
 * click to its listener, passing the dialog and BUTTON_POSITIVE or BUTTON_NEGATIVE. setMessage
 * edits the inflated text view, so it works only after create().
 */
package com.yc.wanjia.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.yc.wanjia.R;

/**
 * A message with confirm and cancel buttons, no title. The buttons only call their listeners,
 * which close the dialog themselves; back and outside touches don't close it, so one of the
 * two answers is always given.
 */
public class NoTitleDoubleDialog extends Dialog {

    public NoTitleDoubleDialog(Context context, int theme) {
        super(context, theme);
    }

    public static class Builder {
        private final Context context;
        private String positiveButtonText, negativeButtonText;
        private DialogInterface.OnClickListener positiveButtonClickListener, negativeButtonClickListener;
        private NoTitleDoubleDialog dialog;
        private TextView tv_message;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * Returns the builder for chaining; a second call replaces the earlier text and listener.
         */
        public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
            positiveButtonText = text;
            positiveButtonClickListener = listener;
            return this;
        }

        public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
            negativeButtonText = text;
            negativeButtonClickListener = listener;
            return this;
        }

        public NoTitleDoubleDialog create() {
            View layout = LayoutInflater.from(context).inflate(R.layout.no_title_double_dialog, null);
            // The click lambdas read this field when a click happens, so it is assigned here
            // before any click can arrive.
            dialog = new NoTitleDoubleDialog(context, R.style.BottomAnimDialogStyle);
            tv_message = layout.findViewById(R.id.tv_message);
            Button confirm = layout.findViewById(R.id.confirm);
            Button cancel = layout.findViewById(R.id.cancel);
            if (positiveButtonText != null) {
                confirm.setText(positiveButtonText);
            }
            if (negativeButtonText != null) {
                cancel.setText(negativeButtonText);
            }
            // Without a listener a button gets no click handler, so pressing it does nothing, and
            // the dialog stays open because nothing else can cancel it.
            if (positiveButtonClickListener != null) {
                confirm.setOnClickListener(v -> positiveButtonClickListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE));
            }
            if (negativeButtonClickListener != null) {
                cancel.setOnClickListener(v -> negativeButtonClickListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE));
            }
            // With both of these off, neither the back key nor an outside touch closes the dialog;
            // only a call to dismiss does.
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setContentView(layout);
            return dialog;
        }

        /** Call after create(); changes the dialog on screen. */
        public void setMessage(String message) {
            // tv_message is assigned only in create(), so that call must come first.
            tv_message.setText(message);
        }
    }
}
