/*
 * A builder collects button texts and listeners. create() inflates the layout, attaches the
 * caller's TextWatcher to the name field and wraps everything in a dialog using the
 * bottom-animation style. The builder keeps the title and field views from create(), so setTittle
 * and setNewName act on the dialog created most recently.
 */
package com.yc.wanjia.customview;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.yc.wanjia.R;

/**
 * A title, a name field watched by the caller's TextWatcher, and confirm and cancel buttons. The
 * buttons only call their listeners: the caller decides when the dialog closes.
 */
public class CustomRenameDialog extends Dialog {

    public CustomRenameDialog(Context context, int theme) {
        super(context, theme);
    }

    public static class Builder {
        private final Context context;
        private final TextWatcher textWatcher;
        private String positiveButtonText, negativeButtonText;
        private DialogInterface.OnClickListener positiveButtonClickListener, negativeButtonClickListener;
        /**
         * Read by the click lambdas when a button is pressed, so listeners receive the dialog from
         * the latest create().
         */
        private CustomRenameDialog dialog;
        private TextView tv_title;
        private EditText et_name;

        public Builder(Context context, TextWatcher textWatcher) {
            this.context = context;
            this.textWatcher = textWatcher;
        }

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

        public CustomRenameDialog create() {
            // Inflated without a parent; setContentView below gives the layout its place in the
            // dialog window.
            View layout = LayoutInflater.from(context).inflate(R.layout.custom_rename_dialog, null);
            dialog = new CustomRenameDialog(context, R.style.BottomAnimDialogStyle);
            tv_title = layout.findViewById(R.id.title);
            et_name = layout.findViewById(R.id.et_name);
            // Added on each create(), to the newly inflated field only.
            et_name.addTextChangedListener(textWatcher);
            Button confirm = layout.findViewById(R.id.confirm);
            Button cancel = layout.findViewById(R.id.cancel);
            // A null text leaves the label that the layout sets.
            if (positiveButtonText != null) {
                confirm.setText(positiveButtonText);
            }
            if (negativeButtonText != null) {
                cancel.setText(negativeButtonText);
            }
            if (positiveButtonClickListener != null) {
                // The listener gets the dialog and BUTTON_POSITIVE; without a listener the button
                // has no click handler and does nothing.
                confirm.setOnClickListener(v -> positiveButtonClickListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE));
            }
            if (negativeButtonClickListener != null) {
                cancel.setOnClickListener(v -> negativeButtonClickListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE));
            }
            dialog.setContentView(layout);
            return dialog;
        }

        /** Call after create(). */
        public void setTittle(String title) {
            tv_title.setText(title);
        }

        /** Fills the field (the watcher sees it) and puts the cursor at its end. Call after create(). */
        public void setNewName(String name) {
            et_name.setText(name);
            // Moves the cursor to the end of the new text: a 4-character name leaves it at 4.
            et_name.setSelection(et_name.getText().length());
        }
    }
}
