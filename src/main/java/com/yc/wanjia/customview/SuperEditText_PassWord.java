/*
 * Extends the AppCompat edit text into a password field with three parts: a left icon that follows
 * focus, a right icon that toggles between hidden and visible password, and a bottom line drawn in
 * place of the background. init reads the icons, their bounds, the line colours, the cursor and
 * the line offset from the SuperEditText attributes, then starts in the unfocused, hidden state.
 * Focus changes, text changes and taps on the right icon all call setDeleteIconVisible, which
 * picks the icon pair and the shared colour. onDraw then paints the line in that colour.
 */
package com.yc.wanjia.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;

import com.yc.wanjia.R;

import java.lang.reflect.Field;

public class SuperEditText_PassWord extends AppCompatEditText{
    /**
     * 定义左、密码显示、底部线的图片资源、大小以及位置
     */
    private Drawable ic_left_click, ic_left_unclick, ic_pw_vis, ic_pw_invis, ic_delete;
    private int left_x, left_y, left_width, left_height; //左侧小图标，起始点和终点x、y坐标
    private int delete_x, delete_y, delete_width, delete_height;
    private int pw_x, pw_y, pw_width, pw_height;
    private int ic_left_clickResID, ic_left_unclickResID, ic_deleteResID, ic_pw_vis_ResID, ic_pw_invis_ResID;
    private int lineColor_click, lineColor_unclick,color; //底部线的颜色
    private int linePosition;//底部线距控件底边的偏移，默认1

    private int cursor; //编辑框键入时的光标图片
    private Paint mPaint;
    private boolean pw_is_visible = false; //控制密码是否可见
    /**
     * Focus state remembered from the last focus or text change, used when a tap on the toggle
     * redraws the icons.
     */
    private  boolean ed_hasFocus = false;

    public SuperEditText_PassWord(Context context) {
        super(context);
        init(context, null);
    }

    public SuperEditText_PassWord(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public SuperEditText_PassWord(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        // attrs is null from the one-argument constructor, and every read then falls back to its
        // default.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.SuperEditText);

        ic_left_clickResID = ta.getResourceId(R.styleable.SuperEditText_ic_left_clickResId,R.drawable.ic_left_click);
        ic_left_click = getResources().getDrawable(ic_left_clickResID);
        left_x = ta.getInteger(R.styleable.SuperEditText_left_x,0);
        left_y = ta.getInteger(R.styleable.SuperEditText_left_y, 0);
        left_width = ta.getInteger(R.styleable.SuperEditText_left_width, 60);
        left_height = ta.getInteger(R.styleable.SuperEditText_left_height, 60);
        // setBounds takes left, top, right and bottom, so left_width and left_height act as right
        // and bottom coordinates; with the default x and y of 0 they equal the icon's size, 60 by
        // 60.
        ic_left_click.setBounds(left_x, left_y, left_width, left_height);
        ic_left_unclickResID = ta.getResourceId(R.styleable.SuperEditText_ic_left_unclickResId,R.drawable.ic_left_unclick);
        ic_left_unclick = getResources().getDrawable(ic_left_unclickResID);
        ic_left_unclick.setBounds(left_x, left_y, left_width, left_height);

        ic_deleteResID = ta.getResourceId(R.styleable.SuperEditText_ic_deleteResId,R.drawable.icon_login_delete_normal);
        ic_delete = getResources().getDrawable(ic_deleteResID);
        delete_x = ta.getInteger(R.styleable.SuperEditText_delete_x,0);
        delete_y = ta.getInteger(R.styleable.SuperEditText_delete_y, 0);
        delete_width = ta.getInteger(R.styleable.SuperEditText_delete_width, 60);
        delete_height = ta.getInteger(R.styleable.SuperEditText_delete_height, 60);
        ic_delete.setBounds(delete_x, delete_y, delete_width, delete_height);

        ic_pw_vis_ResID = ta.getResourceId(R.styleable.SuperEditText_ic_pw_visResId,R.drawable.icon_login_pw_vis);
        ic_pw_vis = getResources().getDrawable(ic_pw_vis_ResID);
        pw_x = ta.getInteger(R.styleable.SuperEditText_pw_x,0);
        pw_y = ta.getInteger(R.styleable.SuperEditText_pw_y, 0);
        pw_width = ta.getInteger(R.styleable.SuperEditText_pw_width, 70);
        pw_height = ta.getInteger(R.styleable.SuperEditText_pw_height, 60);
        // Both password icons share one set of bounds, which lets onTouchEvent hit-test with the
        // visible icon's width in either state.
        ic_pw_vis.setBounds(pw_x, pw_y, pw_width, pw_height);
        ic_pw_invis_ResID = ta.getResourceId(R.styleable.SuperEditText_ic_pw_invisResId,R.drawable.icon_login_pw_invis);
        ic_pw_invis = getResources().getDrawable(ic_pw_invis_ResID);
        ic_pw_invis.setBounds(pw_x, pw_y, pw_width, pw_height);

        // Starting state: the unfocused left icon and the hidden-password icon on the right.
        setCompoundDrawables(ic_left_unclick, null, ic_pw_invis, null);

        //光标在代码里用java反射设置，不用XML识别 cursor_res_id
        cursor = ta.getResourceId(R.styleable.SuperEditText_cursor,R.drawable.super_edit_text_cursor);
        // Sets the cursor drawable through TextView's private field; any failure is printed and
        // the platform cursor stays.
        try {
            Field f = TextView.class.getDeclaredField("mCursorDrawableRes");
            f.setAccessible(true);
            f.set(this, cursor); //设置光标图片
        } catch (Exception e) {
            e.printStackTrace();
        }
        mPaint = new Paint();
        mPaint.setStrokeWidth(2);

        int linecolor_clcik_defValue = context.getResources().getColor(R.color.lineColor_click);
        int linecolor_unclcik_defValue = context.getResources().getColor(R.color.lineColor_unclick);
        lineColor_click =ta.getColor(R.styleable.SuperEditText_lineColor_click,linecolor_clcik_defValue);
        lineColor_unclick =ta.getColor(R.styleable.SuperEditText_lineColor_unclick,linecolor_unclcik_defValue);
        // The line and the text both start in the unfocused colour.
        color = lineColor_unclick;
        mPaint.setColor(color);
        setTextColor(color);

        linePosition = ta.getInteger(R.styleable.SuperEditText_linePosition,1);
        // Recycled after the last attribute read; ta must not be used after this.
        ta.recycle();
        // Removing the background drops the default underline, leaving only the line drawn in
        // onDraw.
        setBackground(null);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // Refreshes the icons and the colour on every edit, using the live focus state.
        ed_hasFocus = hasFocus();
        setDeleteIconVisible(pw_is_visible,hasFocus());
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        ed_hasFocus = focused;
        setDeleteIconVisible(pw_is_visible,focused);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A tap counts when its x lies between the right padding edge and one icon width to the
        // left of it: width 600, right padding 20 and icon width 70 give 510 to 580.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            Drawable pw_icon = ic_pw_vis;
            if (pw_icon != null &&
                    event.getX() <= (getWidth() - getPaddingRight()) &&
                    event.getX() >= (getWidth() - getPaddingRight() - pw_icon.getBounds().width())) {
                if (pw_is_visible) {
                    pw_is_visible = false;
                    // Both states keep the text class, with the password or the visible-password
                    // variation.
                    setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                } else {
                    pw_is_visible = true;
                    setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                }
                setDeleteIconVisible(pw_is_visible,ed_hasFocus);
                // Puts the cursor back at the end of the text after the input type change.
                setSelection(getText().length());
            }
        }
        // The event is always passed on, so a tap on the icon also reaches the normal edit text
        // handling.
        return super.onTouchEvent(event);
    }

    /**
     * The left icon and the colour follow focus, and the right icon follows visibility; color is
     * stored for onDraw, and invalidate repaints the line.
     */
    private void setDeleteIconVisible(boolean pw_visible,boolean ed_hasFocus) {
        setCompoundDrawables(ed_hasFocus ? ic_left_click : ic_left_unclick, null, pw_visible ? ic_pw_vis : ic_pw_invis, null);
        color =  ed_hasFocus? lineColor_click:lineColor_unclick;
        setTextColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas){
        super.onDraw(canvas);
        mPaint.setColor(color);
        setTextColor(color);

        // The line spans content x from 0 to scroll + width, which always covers the visible range
        // from scroll to scroll + width when the text is scrolled sideways.
        int width = getMeasuredWidth();
        int scroll = getScrollX();
        int height = getMeasuredHeight();

        // linePosition lifts the line off the bottom edge: a height of 120 and the default of 1
        // put it at y 119.
        canvas.drawLine(0, height - linePosition, scroll + width, height- linePosition, mPaint);
    }

}
