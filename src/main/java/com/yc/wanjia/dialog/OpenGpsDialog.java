/*
 * Builds a dialog from the open_gps_dialog layout with a confirm and a cancel button. Each button
 * is wired to its stored listener only when that listener is non-null; confirm reports
 * BUTTON_POSITIVE and cancel reports BUTTON_NEGATIVE. Neither handler closes the dialog, so
 * listeners or dismissDialog() must do that. The Builder keeps the last dialog and its comment
 * view, so isShowing, dismissDialog and updateMessage act on the most recent create().
 */
package com.yc.wanjia.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.yc.wanjia.R;

public class OpenGpsDialog extends Dialog implements View.OnClickListener {

    private static final String TAG = "OpenGpsDialog";


    public OpenGpsDialog(Context context) {
        super(context);
    }

    public OpenGpsDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * Left empty; Builder.create() attaches the button handlers.
     */
    @Override
    public void onClick(View view) {

    }

    public static class Builder {
        private Context context;
        private DialogInterface.OnClickListener confirmClickListener;
        private DialogInterface.OnClickListener cancelClickListener;
        OpenGpsDialog dialog;
        private Button confirm, cancel;
        private View line;
        private TextView tv_comment;

        public Builder(Context context) {
            this.context = context;
        }


        public Builder setConfirmButton(DialogInterface.OnClickListener listener) {
            this.confirmClickListener = listener;
            return this;
        }

        public Builder setCancelButton(DialogInterface.OnClickListener listener) {
            this.cancelClickListener = listener;
            return this;
        }


        public OpenGpsDialog create() {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Uses the BottomAnimDialogStyle theme; the one-argument constructor is not used here.
            dialog = new OpenGpsDialog(context, R.style.BottomAnimDialogStyle);
            View layout = inflater.inflate(R.layout.open_gps_dialog, null);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            tv_comment = layout.findViewById(R.id.tv_comment);
            confirm = layout.findViewById(R.id.confirm);
            cancel = layout.findViewById(R.id.cancel);
            line = layout.findViewById(R.id.line);

            // Without a listener the confirm button gets no handler and tapping it does nothing.
            if (confirmClickListener != null) {
                confirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        confirmClickListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                    }
                });
            }
            if (cancelClickListener != null) {
                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        cancelClickListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                    }
                });
            }
            dialog.setContentView(layout);
            return dialog;
        }

        /**
         * Returns false before create() instead of reading a null dialog.
         */
        public boolean isShowing() {
            if (dialog != null) {
                return dialog.isShowing();
            }
            return false;
        }

        /**
         * Does nothing before create(); after that, it closes the most recently created dialog.
         */
        public void dismissDialog() {
            if (dialog != null) {
                dialog.dismiss();
            }
        }


        /**
         * Does nothing until create() has run, or when message is null.
         */
        public void updateMessage(String message) {
            if (tv_comment != null && message != null) {
                tv_comment.setText(message);
            }
        }
    }
}
