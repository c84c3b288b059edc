/*
 * Builds a focusable popup menu from pop_win_share. All three rows send their clicks to the one
 * listener the caller passes in, so that listener must tell the rows apart by the clicked view's
 * id. A dot beside the message row is kept as a field so updateMessageIcon can show or hide it
 * while the popup is alive.
 */
package com.yc.wanjia.customview;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.yc.wanjia.R;

/**
 * 亲友页右上角的菜单：添加亲友、我的名片、消息（有新消息时显示小红点）。
 * 三项的点击交给调用者的 listener。
 */
public class PopWinShare extends PopupWindow {
    private final View messageDot;

    public PopWinShare(Activity context, View.OnClickListener listener) {
        // The popup is sized to wrap its content, and the last argument true makes it focusable.
        super(context.getLayoutInflater().inflate(R.layout.pop_win_share, null),
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        View view = getContentView();
        view.findViewById(R.id.layout_add_friends).setOnClickListener(listener);
        view.findViewById(R.id.layout_business_card).setOnClickListener(listener);
        view.findViewById(R.id.layout_message).setOnClickListener(listener);
        messageDot = view.findViewById(R.id.iv_message_dot);
        setOutsideTouchable(true);
        // Together with setOutsideTouchable, having a background drawable lets a touch outside the
        // popup dismiss it; a transparent one leaves only the layout's own look.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public void updateMessageIcon(boolean hasMessage) {
        messageDot.setVisibility(hasMessage ? View.VISIBLE : View.GONE);
    }
}
