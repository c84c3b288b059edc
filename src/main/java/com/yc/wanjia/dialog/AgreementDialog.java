/*
 * Builds a non-cancellable dialog from the agreement_dialog layout with four optional clickable
 * views. The Builder's setters only store texts and listeners. create() inflates the layout and
 * hides each view whose text is null. It wires every remaining view that has a listener so that
 * the listener gets the dialog and a DialogInterface button code. Nothing here dismisses the
 * dialog, so the listeners must close it; isShowing() relies on create() having run first.
 */
package com.yc.wanjia.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.yc.wanjia.R;

/**
 * Dialog built only through Builder, with the theme passed to the constructor.
 */
public class AgreementDialog extends Dialog {

    /**
     * Builder.create() reaches this constructor with R.style.shareDialog as the theme.
     */
    public AgreementDialog(Context context, int theme) {
        super(context, theme);

    }

    public static class Builder {
        private String t1,t2;
        private DialogInterface.OnClickListener t1ClickListener,t2ClickListener;
        private final Context context;
        private String negativeButtonText;
        private String positiveButtonText;
        private DialogInterface.OnClickListener positiveButtonClickListener;
        private  DialogInterface.OnClickListener negativeButtonClickListener;
        /**
         * Set by create() and read by isShowing() and by the click handlers when they run. A later
         * create() call on the same Builder replaces it, so handlers wired earlier then pass the
         * newer dialog to their listeners.
         */
        AgreementDialog dialog;

        public Builder(Context context) {
            this.context = context;
        }


        public Builder setPositiveButton(int positiveButtonText, DialogInterface.OnClickListener listener) {
            // Looks up a string resource id; the CharSequence from getText is cast to String.
            this.positiveButtonText = (String) context.getText(positiveButtonText);
            this.positiveButtonClickListener = listener;
            return this;
        }

        public Builder setPositiveButton(String positiveButtonText, DialogInterface.OnClickListener listener) {
            this.positiveButtonText = positiveButtonText;
            this.positiveButtonClickListener = listener;
            return this;
        }
        /**
         * create() checks only whether t1 is null. Non-null keeps textView5 visible, and a null
         * listener leaves that view shown but with no click handler.
         */
        public Builder setT1Text(String t1, DialogInterface.OnClickListener listener) {
            this.t1=t1;
            this.t1ClickListener = listener;
            return this;
        }
        /**
         * Same rule as setT1Text, applied to textView4.
         */
        public Builder setT2Text(String t2, DialogInterface.OnClickListener listener) {
            this.t2=t2;
            this.t2ClickListener = listener;
            return this;
        }

        public Builder setNegativeButton(int negativeButtonText, DialogInterface.OnClickListener listener) {
            this.negativeButtonText = (String) context.getText(negativeButtonText);
            this.negativeButtonClickListener = listener;
            return this;
        }

        public Builder setNegativeButton(String negativeButtonText, DialogInterface.OnClickListener listener) {
            this.negativeButtonText = negativeButtonText;
            this.negativeButtonClickListener = listener;
            return this;
        }

        public AgreementDialog create() {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            dialog = new AgreementDialog(context,R.style.shareDialog);
            View layout = inflater.inflate(R.layout.agreement_dialog, null);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // A null negative text hides the view with GONE. A non-null text with a null listener
            // shows the label but gives it no click handler.
            if (negativeButtonText != null) {
                ((Button) layout.findViewById(R.id.positiveTextView)).setText(this.negativeButtonText);
                if (this.negativeButtonClickListener != null) {
                    layout.findViewById(R.id.positiveTextView)
                            .setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    // Reports BUTTON_NEGATIVE, so callers can tell which setter's
                                    // listener fired. The dialog is not dismissed here; the
                                    // listener must do it.
                                    Builder.this.negativeButtonClickListener
                                            .onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                                }
                            });
                }
            } else {
                layout.findViewById(R.id.positiveTextView).setVisibility(View.GONE);
            }



            // Positive text goes to the negativeTextView id and reports BUTTON_POSITIVE.
            if (positiveButtonText != null) {
                ((Button) layout.findViewById(R.id.negativeTextView)).setText(this.positiveButtonText);
                if (this.positiveButtonClickListener != null) {
                    layout.findViewById(R.id.negativeTextView)
                            .setOnClickListener(v -> positiveButtonClickListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE));
                }
            } else {
                layout.findViewById(R.id.negativeTextView).setVisibility(View.GONE);
            }
            // The t1 string itself is never shown; it only decides whether textView5 stays visible
            // and clickable. Its click also reports BUTTON_POSITIVE, like the positive button.
            if (t1 != null) {
                if (this.t1ClickListener != null) {
                    layout.findViewById(R.id.textView5)
                            .setOnClickListener(v -> t1ClickListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE));
                }
            } else {
                layout.findViewById(R.id.textView5).setVisibility(View.GONE);
            }
            // Same as t1 for textView4: the text only gates visibility and reports BUTTON_POSITIVE
            // on click.
            if (t2 != null) {
                if (this.t2ClickListener != null) {
                    layout.findViewById(R.id.textView4).setOnClickListener(v -> t2ClickListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE));
                }
            } else {
                layout.findViewById(R.id.textView4).setVisibility(View.GONE);
            }
            // With both flags off, neither the back key nor a touch outside closes the dialog.
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            // Replaces whatever addContentView added, so the inflated layout ends up as the
            // window's only content.
            dialog.setContentView(layout);
            return dialog;
        }



        /**
         * Reads the dialog stored by the last create(); call this only after create(), because
         * dialog is null before that.
         */
        public boolean isShowing(){
            return dialog.isShowing();
        }
    }
}
