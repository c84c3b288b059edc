/*
 * Shows one short notice dialog at a time, through CustomAutoQuitDialog.Builder held in a static
 * field. show() dismisses any dialog still showing, creates and shows a new one, and then fills it
 * according to the DialogType code. For DIALOG_SET_OK it hides the message and shows a check
 * image.
 */
package com.yc.wanjia.dialog;

import android.app.Dialog;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

import com.yc.wanjia.R;
import com.yc.wanjia.utils.GlobalVariable;

public class ShowAlphaDialog {
    static Dialog noticeDialog;
    private static CustomAutoQuitDialog.Builder mCustomAutoQuitDialog;

    public static void show(int which, Context context) {

        // Dismissing the previous dialog first keeps at most one dialog from this class on screen.
        if (mCustomAutoQuitDialog != null && mCustomAutoQuitDialog.isShowing()) {
            mCustomAutoQuitDialog.dismissDialog();
        }
        mCustomAutoQuitDialog = new CustomAutoQuitDialog.Builder(context);
        mCustomAutoQuitDialog.create().show();
        String message = "";
        switch (which) {
            case DialogType.DIALOG_DISCONNECT:
                // A connecting state shows the "connecting" text, and any other state shows the
                // not-connected text.
                if (GlobalVariable.CONNECTION_STATUS == BluetoothProfile.STATE_CONNECTING) {
                    message = context.getResources().getString(R.string.YC_Dolen_connecting);
                } else {
                    message = context.getResources().getString(R.string.have_not_connect_ble);
                }
                mCustomAutoQuitDialog.setMessage(message);
                break;
            case DialogType.DIALOG_NETWORK_DISABLE:
                mCustomAutoQuitDialog.setMessage(context.getResources().getString(R.string.network_disable));
                break;
            case DialogType.DIALOG_SYNCING:
                mCustomAutoQuitDialog.setMessage(context.getResources().getString(R.string.syncing_in_background));
                break;
            case DialogType.DIALOG_SET_OK:
                mCustomAutoQuitDialog.setMessageVisible(false);
                mCustomAutoQuitDialog.setImageRes(R.drawable.icon_gou);
                break;
            case DialogType.DIALOG_DO_NOT_LOGIN:
                mCustomAutoQuitDialog.setMessage(context.getResources().getString(R.string.please_login));
                break;

            // Unhandled codes, such as DIALOG_LOGOUT, leave the shown dialog without a message or
            // image set.
            default:
        }
    }



    /**
     * 关闭对话框
     */
    public static void dismissNoTitleNormalDialog() {
        if (noticeDialog != null && noticeDialog.isShowing()) {
            noticeDialog.dismiss();
        }
    }


}
