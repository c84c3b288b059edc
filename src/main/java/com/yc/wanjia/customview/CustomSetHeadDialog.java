/*
 * A builder records a text and a listener for each of three buttons. create() inflates the sheet
 * and binds each button through bind(). It reveals the camera button when that button has a
 * listener and pins the window to the bottom. Each listener receives the dialog built by the
 * latest create().
 */
package com.yc.wanjia.customview;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.yc.wanjia.R;

/**
 * A sheet at the bottom of the screen to choose where a picture comes from: camera, album, or
 * cancel. The camera button shows only when setPhotoButton was called. The buttons call their
 * listeners, which close the dialog.
 */
public class CustomSetHeadDialog extends Dialog {

    public CustomSetHeadDialog(Context context, int theme) {
        super(context, theme);
    }

    public static class Builder {
        private final Context context;
        private String cancelText, albumText, photoText;
        private DialogInterface.OnClickListener cancelClickListener, albumClickListener, photoClickListener;
        private CustomSetHeadDialog dialog;

        public Builder(Context context) {
            this.context = context;
        }

        /** The cancel button. */
        public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
            cancelText = text;
            cancelClickListener = listener;
            return this;
        }

        public Builder setAlbumonButton(String text, DialogInterface.OnClickListener listener) {
            albumText = text;
            albumClickListener = listener;
            return this;
        }

        public Builder setPhotoButton(String text, DialogInterface.OnClickListener listener) {
            photoText = text;
            photoClickListener = listener;
            return this;
        }

        public CustomSetHeadDialog create() {
            View layout = LayoutInflater.from(context).inflate(R.layout.custom_set_head_dialog, null);
            dialog = new CustomSetHeadDialog(context, R.style.BottomAnimDialogStyle);
            // Cancel reports BUTTON_NEGATIVE, while album and camera both report BUTTON_POSITIVE,
            // so callers tell those two apart by giving each its own listener, not by the which
            // value.
            bind(layout.findViewById(R.id.cancel), cancelText, cancelClickListener, DialogInterface.BUTTON_NEGATIVE);
            bind(layout.findViewById(R.id.btn_album), albumText, albumClickListener, DialogInterface.BUTTON_POSITIVE);
            Button photo = layout.findViewById(R.id.btn_photo);
            // Without a listener the camera button keeps the visibility set in the layout and gets
            // no text or handler.
            if (photoClickListener != null) {
                photo.setVisibility(View.VISIBLE);
                bind(photo, photoText, photoClickListener, DialogInterface.BUTTON_POSITIVE);
            }
            dialog.setContentView(layout);
            // Gravity is set after setContentView, on the dialog's own window.
            dialog.getWindow().setGravity(Gravity.BOTTOM);
            return dialog;
        }

        private void bind(Button button, String text, DialogInterface.OnClickListener listener, int which) {
            // A null text keeps the layout's label; a null listener leaves the button without a
            // handler.
            if (text != null) {
                button.setText(text);
            }
            if (listener != null) {
                // The lambda reads the builder's dialog field at click time.
                button.setOnClickListener(v -> listener.onClick(dialog, which));
            }
        }
    }
}
