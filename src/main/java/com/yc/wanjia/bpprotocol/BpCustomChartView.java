/*
 * Draws a scrollable blood-pressure chart. Each reading is a vertical bar from a filled circle at
 * the high value down to an outlined circle at the low value, placed over time labels on the X
 * axis and a fixed 50–210 scale on the Y axis. setData turns the list into parallel arrays and
 * label lists, then initXInt derives the origin and scroll limits from the measured text, and
 * onDraw paints the axes before the bars and the selection tooltip. Touch handling shifts xInit to
 * scroll and changes selectIndex to select a reading; in the home view, a tap that is not a drag
 * calls the registered listener. onLayout reruns setData whenever the size changes, because every
 * coordinate depends on width and height.
 */
package com.yc.wanjia.bpprotocol;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;

import com.yc.wanjia.R;
import com.yc.wanjia.info.BPVOneDayInfo;
import com.yc.wanjia.utils.SPUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BpCustomChartView extends View {

    private final String TAG = "BpCustomChartView";
    private Context mContext;
    private Paint xyPaint;
    private Paint xyTextPaint;
    private Paint xTextBoxPaint;
    private Rect xValueRect;

    private int xylinecolor = 0xFFE2E2E2; //X,Y轴的颜色
    /**
     * Field initializers run after the View super constructor, so getContext() inside dpToPx
     * already returns the context here.
     */
    private int xylinewidth = (int) dpToPx(1); //X,Y轴的宽
    private int xytextcolor = 0xFF7E7E7E; //X,Y轴坐标刻度的颜色
    private float xytextsize = dpToPx(10); //X,Y轴的字体大小

    private int linecolor = 0xFF02BBB7; // 折线的颜色
    private Paint linePaint; // 绘制折线的画笔

    private int bgcolor = 0xFFFFFFFF; //整个LinearChartView的背景颜色

    private int width, height; //控件的宽和高
    /**
     * Overwritten by setData on every call, so the attribute value only lasts until data is set.
     */
    private float interval = dpToPx(50); //刻度间距 //最小的X轴的刻度间距
    private int[] BPV_H; //高压数据
    private int[] BPV_L; //低压数据
    private boolean isScroll = false; //X轴的刻度是否可以滚动
    private int xOri, yOri; //原点坐标和原点的Y坐标
    /**
     * xInit is the screen X of the first reading, and scrolling moves it within [minXInit,
     * maxXInit].
     */
    private float xInit, maxXInit, minXInit; //X轴第一刻度的X值,X轴移动到的最大值为xInit,移动到的最小值为minXInit
    private List<String> xValue = new ArrayList<>(); //X轴刻度值
    private List<Integer> yValue = new ArrayList<>(); //Y轴刻度值
    /**
     * Returned by getValue; the drawing code never reads it.
     */
    private Map<String, Integer> value = new HashMap<>(); //记录X刻度与所对应的Y值

    /**
     * One-based index of the selected reading, where 0 means nothing is selected; drawing and hit
     * tests compare it against i + 1.
     */
    private int selectIndex = 0;// 记录点击时选择的点标记
    /**
     * Fraction of the height from the axis to the top that the 50–210 scale fills; the top 15%
     * stays free for the tooltip.
     */
    private float paddingTop = 0.85f;
    public int HISTORY_VIEW = 0;
    public int HOME_VIEW = 1;

    private int WHICH_VIEW = HISTORY_VIEW;
    private List<BPVOneDayInfo> mList = null;

    private boolean isHasMove = false;
    private boolean isScrolling = false;

    public BpCustomChartView(Context context) {
        this(context, null);
    }

    public BpCustomChartView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BpCustomChartView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
        initPaint();
    }

    /**
     * Runs after init, so paints pick up colours and widths overridden by XML attributes. The
     * circle paints are created here even though their fields are declared further down.
     */
    private void initPaint() {
        xyPaint = new Paint();
        xyPaint.setAntiAlias(true);
        xyPaint.setStrokeWidth(xylinewidth);
        xyPaint.setStrokeCap(Paint.Cap.ROUND);
        xyPaint.setColor(xylinecolor);

        xyTextPaint = new Paint();
        xyTextPaint.setAntiAlias(true);
        xyTextPaint.setTextSize(xytextsize);
        xyTextPaint.setStrokeCap(Paint.Cap.ROUND);
        xyTextPaint.setColor(xytextcolor);
        xyTextPaint.setStyle(Paint.Style.FILL_AND_STROKE);

        xTextBoxPaint = new Paint();
        xTextBoxPaint.setAntiAlias(true);
        xTextBoxPaint.setTextSize(xytextsize);
        xTextBoxPaint.setStrokeCap(Paint.Cap.ROUND);
        xTextBoxPaint.setColor(xytextcolor);
        xTextBoxPaint.setStyle(Paint.Style.STROKE);

        linePaint = new Paint();
        linePaint.setAntiAlias(true);
        linePaint.setStrokeWidth(xylinewidth);
        linePaint.setStrokeCap(Paint.Cap.ROUND);
        linePaint.setColor(linecolor);
        linePaint.setStyle(Paint.Style.STROKE);

        paintCircle_stroke = new Paint();
        paintCircle_stroke.setStrokeWidth(3);
        paintCircle_stroke.setStyle(Paint.Style.STROKE);
        paintCircle_stroke.setAntiAlias(true);
        // setData recolours both circle paints for the selected view mode, so this white is only
        // the colour before data is set.
        paintCircle_stroke.setColor(getResources().getColor(R.color.white));

        paintCircle_fill = new Paint();
        paintCircle_fill.setStrokeWidth(3);
        paintCircle_fill.setStyle(Paint.Style.FILL);
        paintCircle_fill.setAntiAlias(true);
        paintCircle_fill.setColor(getResources().getColor(R.color.white));
    }

    private void init(Context context, AttributeSet attrs, int defStyleAttr) {
        mContext = context;
        // The switch below compares getIndex results with literals 0–7, so it relies on the
        // attributes being declared in this order in the BpChartView styleable.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.BpChartView, defStyleAttr, 0);
        int n = a.getIndexCount();
        for (int i = 0; i < n; i++) {
            int attr = a.getIndex(i);
            switch (attr) {
                case 0: //整个LinearChartView的背景颜色
                    bgcolor = a.getColor(attr, bgcolor);
                    break;
                case 1: //刻度间距
                    // With COMPLEX_UNIT_PX, applyDimension returns the pixel value unchanged, so
                    // the default is simply the current field value.
                    interval = (int) a.getDimension(attr, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, interval, getResources().getDisplayMetrics()));
                    break;
                case 2: //X轴的刻度是否可以滚动
                    isScroll = a.getBoolean(attr, isScroll);
                    break;
                case 3: // 折线的颜色
                    linecolor = a.getColor(attr, linecolor);
                    break;
                case 4: //X,Y轴的颜色
                    xylinecolor = a.getColor(attr, xylinecolor);
                    break;
                case 5: //X,Y轴的宽
                    xylinewidth = (int) a.getDimension(attr, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, xylinewidth, getResources().getDisplayMetrics()));
                    break;
                case 6: //X,Y轴坐标刻度的颜色
                    xytextcolor = a.getColor(attr, xytextcolor);
                    break;
                case 7: //X,Y轴的字体大小
                    xytextsize = (int) a.getDimension(attr, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, xytextsize, getResources().getDisplayMetrics()));
                    break;
                default:
                    break;
            }
        }
        a.recycle();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // If setData is called before layout, width is 0 and interval comes out negative;
        // rerunning setData with the stored list and mode here recomputes everything for the real
        // size.
        if (changed) {
            width = getWidth();
            height = getHeight();
            Log.d(TAG, "onLayout width =" + width + ",height =" + height);
            setData(mList, WHICH_VIEW);
        }
        super.onLayout(changed, left, top, right, bottom);

    }

    /**
     * Derives the origin from text sizes. xOri is the widest Y label (at least as wide as "000")
     * plus two 2dp gaps and the axis width. yOri is the height minus the tallest X label, the 2dp
     * and 3dp gaps, and the axis width.
     */
    private void initXInt() {
        float max = getTextBounds("000", xyTextPaint).width(); //记录Y轴尺寸
        for (int i = 0; i < yValue.size(); i++) {
            float width = getTextBounds("" + String.valueOf(yValue.get(i)), xyTextPaint).width();
            if (width > max) {
                max = width;
            }
        }
        float len = dpToPx(2); //Y轴刻度值与Y轴的间距
        float len1 = dpToPx(3); //X轴刻度值高度与X轴的间距
        xOri = (int) (max + len + len + xylinewidth);
        // Keeps the bounds of the widest X label, so every selected-label box in drawXY has the
        // same width.
        xValueRect = getTextBounds("000", xyTextPaint);
        float h = xValueRect.height();
        for (int i = 0; i < xValue.size(); i++) {
            Rect rect = getTextBounds("" + xValue.get(i), xyTextPaint);
            if (rect.height() > h) {
                h = rect.height();
            }
            if (rect.width() > xValueRect.width()) {
                xValueRect = rect;
            }
        }
        yOri = (int) (height - len - h - len1 - xylinewidth); //原点的Y坐标
        xInit = xOri + dpToPx(4);
        // Sets the scroll limit so the last reading can come to rest at 90% of the plot width.
        // Example: width 1000, xOri 60, 20 readings, interval 97.85 gives minXInit = 1000 − 94 −
        // 1859.15 = −953.15, and the last point lands at −953.15 + 19·97.85 = 906.
        minXInit = width - (width - xOri) * 0.1f - (interval * (xValue.size() - 1));
        maxXInit = xInit;

    }

    @Override
    protected void onDraw(Canvas canvas) {
        //绘制背景
        if (WHICH_VIEW != HOME_VIEW) {
            canvas.drawColor(bgcolor);
        }
        //绘制坐标系
        drawXY(canvas);
        //绘制折线
        drawBrokenLineAndPoint(canvas);
    }

    /**
     * Draws into an offscreen layer, then clears the strip left of xOri with CLEAR. Bars scrolled
     * past the Y axis vanish, while the Y labels, drawn earlier on the canvas itself, stay.
     */
    private void drawBrokenLineAndPoint(Canvas canvas) {
        if (xValue.size() > 0 && BPV_H != null && BPV_L != null && BPV_H.length != 0 && BPV_L.length != 0) {
            int count = canvas.saveLayer(0, 0, width, height, null, Canvas.ALL_SAVE_FLAG);
            drawBrokenLine(canvas); //绘制折线
            drawBrokenPoint(canvas);
            // This changes linePaint's style and colour; drawBrokenLine resets both before its
            // next use, and the xfermode is cleared right after the erase.
            linePaint.setStyle(Paint.Style.FILL);
            linePaint.setColor(bgcolor);
            linePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            RectF rectF = new RectF(0, 0, xOri, height);
            canvas.drawRect(rectF, linePaint);
            linePaint.setXfermode(null);
            canvas.restoreToCount(count);
        }
    }

    /**
     * Draws only the marker and tooltip for the selected reading. Values map to Y as yOri −
     * yOri·0.85·(v − 50)/160; for example, v = 130 with yOri = 400 gives 400 − 170 = 230.
     */
    private void drawBrokenPoint(Canvas canvas) {
        float innerRadius = dpToPx(2);
        float innerPointRadius = dpToPx(4);
        float outerPointRadius = dpToPx(7);
        for (int i = 0; i < xValue.size(); i++) {
            float x = xInit + i * interval;
            float y = yOri - yOri * paddingTop * (BPV_H[i] - 50) / maxBp;
            // For the BLOOD_PRESSURE device type, the marker is shown only outside the home view
            // and its Y is clamped to 50–210 to match the drawn bar. In the other branch, the
            // unclamped high value is used.
            if (SPUtil.getInstance().getDeviceType() == UteDeviceType.BLOOD_PRESSURE) {
                if (i == selectIndex - 1 && WHICH_VIEW != HOME_VIEW) {
                    int BP_H = BPV_H[i];
                    if (BP_H > 210) {
                        BP_H = 210;
                    }
                    if (BP_H < 50) {
                        BP_H = 50;
                    }
                    y = yOri - yOri * paddingTop * (BP_H - 50) / maxBp;
                    linePaint.setStyle(Paint.Style.FILL);
                    linePaint.setColor(getResources().getColor(R.color.rate_data_line_color));
                    canvas.drawCircle(x, y, outerPointRadius, linePaint);
                    linePaint.setColor(getResources().getColor(R.color.bp_bg_color));
                    canvas.drawCircle(x, y, innerPointRadius, linePaint);
                    // The tooltip tip sits above the outer circle, and the text shows the high/low
                    // values with units plus the reading's time label.
                    drawFloatTextBox(canvas, x, y - outerPointRadius - innerPointRadius, BPV_H[i] + "/" + BPV_L[i] + mContext.getResources().getString(R.string.bp_value_units)
                            + " " + xValue.get(i));

                }
            } else {
                if (i == selectIndex - 1) {
                    linePaint.setStyle(Paint.Style.FILL);
                    linePaint.setColor(getResources().getColor(R.color.rate_data_line_color));
                    canvas.drawCircle(x, y, outerPointRadius, linePaint);
                    linePaint.setColor(getResources().getColor(R.color.bp_bg_color));
                    canvas.drawCircle(x, y, innerPointRadius, linePaint);
                    drawFloatTextBox(canvas, x, y - outerPointRadius - innerPointRadius, BPV_H[i] + "/" + BPV_L[i] + mContext.getResources().getString(R.string.bp_value_units)
                            + " " + xValue.get(i));

                }
            }
        }
    }

    /**
     * Builds a speech-bubble path: the tip at (x, y), a 6dp pointer, then a box sized to the text
     * width plus 5dp padding on each side. x_1 is clamped so the box stays between xInit and the
     * right edge.
     */
    private void drawFloatTextBox(Canvas canvas, float x, float y, String value) {
        float cornerValue = dpToPx(6);
        float heightValue = dpToPx(18);
        Rect rect = getTextBounds("" + value, xyTextPaint);
        int w = rect.width(); //文本长度
        int h = rect.height(); //文本高度
        float padding = dpToPx(5);

        Path path = new Path();
        float y_1 = y - cornerValue;
        float y_2 = y_1 - h - padding;
        float x_1 = Math.max(x, padding + w / 2f + xInit);
        x_1 = Math.min(x_1, width - w / 2f - padding);
        Log.d(TAG, "绘制选中的框 x =" + x_1 + "，y =" + y + ",minY：" + y_2 + ",w：" + w + ",xInit：" + xInit + ",width：" + width);
        // Draws the bubble above the point when its top would stay on screen; otherwise the else
        // branch flips it below, shifted 22dp down.
        if (y_2 >= 0) {
            path.moveTo(x_1, y);
            path.lineTo(x_1 - cornerValue, y_1);
            path.lineTo(x_1 - w / 2 - padding, y_1);
            path.lineTo(x_1 - w / 2 - padding, y_2);
            path.lineTo(x_1 + w / 2 + padding, y_2);
            path.lineTo(x_1 + w / 2 + padding, y_1);
            path.lineTo(x_1 + cornerValue, y_1);
            path.lineTo(x_1, y);
            // xyTextPaint uses FILL_AND_STROKE, so the path is drawn filled. Its colour is left
            // white here, and drawXY resets it before each label it draws.
            xyTextPaint.setColor(getResources().getColor(R.color.bp_chart_marker_color));
            canvas.drawPath(path, xyTextPaint);
            xyTextPaint.setColor(Color.WHITE);
            canvas.drawText("" + value, x_1 - getTextBounds("" + value, xyTextPaint).width() / 2, y_1 - getTextBounds("" + value, xyTextPaint).height() / 2, xyTextPaint);
            Log.d(TAG, "11text =" + value);
        } else {
            y = y + dpToPx(22);
            y_1 = y + cornerValue;
            y_2 = y_1 + h + padding;
            path.moveTo(x_1, y);
            path.lineTo(x_1 - cornerValue, y_1);
            path.lineTo(x_1 - w / 2 - padding, y_1);
            path.lineTo(x_1 - w / 2 - padding, y_2);
            path.lineTo(x_1 + w / 2 + padding, y_2);
            path.lineTo(x_1 + w / 2 + padding, y_1);
            path.lineTo(x_1 + cornerValue, y_1);
            path.lineTo(x_1, y);
            xyTextPaint.setColor(getResources().getColor(R.color.bp_chart_marker_color));
            canvas.drawPath(path, xyTextPaint);
            xyTextPaint.setColor(Color.WHITE);
            canvas.drawText("" + value, x_1 - getTextBounds("" + value, xyTextPaint).width() / 2, y_1 + cornerValue + h / 2, xyTextPaint);
            Log.d(TAG, "88text =" + value);
        }

    }

    /**
     * For each reading, both values are clamped to 50–210, so out-of-range data is pinned to the
     * ends of the axis. A filled circle marks the high value, an outlined circle marks the low
     * value, and a line joins their edges.
     */
    private void drawBrokenLine(Canvas canvas) {
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setColor(linecolor);
        if (xValue == null || xValue.size() == 0) return;
        int BP_H = BPV_H[0];
        int BP_L = BPV_L[0];
        for (int i = 0; i < xValue.size(); i++) {
            float newX = xInit + i * interval;

            int BP_H1 = BPV_H[i];
            int BP_L1 = BPV_L[i];
            if (BP_H1 > 210) {
                BP_H1 = 210;
            }
            if (BP_H1 < 50) {
                BP_H1 = 50;
            }
            if (BP_L1 > 210) {
                BP_L1 = 210;
            }
            if (BP_L1 < 50) {
                BP_L1 = 50;
            }
            float startY = yOri - yOri * paddingTop * (BP_H1 - 50) / maxBp;
            float stopY = yOri - yOri * paddingTop * (BP_L1 - 50) / maxBp;
            Log.d(TAG, "radius = " + radius);
            canvas.drawCircle(newX, startY, radius, paintCircle_fill);
            // Smaller Y is higher on screen, so the line runs from the bottom edge of the high
            // circle to the top edge of the low circle.
            canvas.drawLine(newX, startY + radius, newX, stopY - radius, paintCircle_stroke);
            canvas.drawCircle(newX, stopY, radius, paintCircle_stroke);
        }
    }

    private void drawXY(Canvas canvas) {
        float len = dpToPx(3);
        //绘制Y轴
        xyPaint.setStyle(Paint.Style.STROKE); //绘制空心圆或 空心矩形
        Path path = new Path();
        // Splits the scaled height into equal steps between the labels; 50 + 40·i maps to the same
        // Y as the bar formula. The int cast drops fractions, so upper labels can drift by up to a
        // pixel per step.
        int yLength = (int) (yOri * paddingTop / (yValue.size() - 1));
        Log.d(TAG, "yOri =" + yOri + ",paddingTop =" + paddingTop + ",yLength =" + yLength);
        for (int i = 0; i < yValue.size(); i++) {
            float offset = 0;
            xyTextPaint.setColor(xytextcolor);
            String text = "" + String.valueOf(yValue.get(i));
            Rect rect = getTextBounds(text, xyTextPaint);
            // Baseline shifts per index: the bottom label sits just below the axis line, the
            // second is centred on its tick, and the rest drop by their text height so the top one
            // stays inside the view. Indices past 4 keep an offset of 0.
            if (i == 0) {
                offset = yOri - yLength * i + dpToPx(1);
            } else if (i == 1) {
                offset = yOri - yLength * i + rect.height() / 2f;
            } else if (i == 2) {
                offset = yOri - yLength * i + rect.height() - dpToPx(1);
            } else if (i == 3) {
                offset = yOri - yLength * i + rect.height() - dpToPx(1);
            } else if (i == 4) {
                offset = yOri - yLength * i + rect.height() - dpToPx(1);
            }

            canvas.drawText(text, 0, text.length(),
                    xOri - xylinewidth - dpToPx(1) - rect.width(),
                    offset, xyTextPaint);

        }
        xyPaint.setStyle(Paint.Style.STROKE); //绘制空心圆或 空心矩形
        Path path1 = new Path();
        for (int i = 0; i < xValue.size(); i++) {
            float stopx = xInit + i * interval; //X轴刻度的X坐标
            // With no readings, the labels ignore xInit and sit at the centres of equal slots
            // starting at xOri.
            if (BPV_H == null || BPV_L == null || BPV_H.length == 0 || BPV_L.length == 0) {
                stopx = xOri + interval / 2f + i * interval; //无数据时X轴刻度的X坐标
            }
            // Labels scrolled left of the Y axis are skipped, because text drawn here is not
            // covered by the layer erase.
            if (stopx < xOri) {
                continue;
            }
            xyTextPaint.setColor(xytextcolor);
            // Outside the home view, the selected reading's label is drawn in the line colour
            // inside a rounded box as wide as the widest label.
            if (i == selectIndex - 1 && WHICH_VIEW != HOME_VIEW) {
                String text = xValue.get(i);
                Rect rect1 = getTextBounds(text, xyTextPaint);
                xyTextPaint.setColor(linecolor);
                canvas.drawText(text, 0, text.length(), stopx - rect1.width() / 2, yOri + xylinewidth + dpToPx(2) + rect1.height(), xyTextPaint);
                Log.d(TAG, "44text =" + text);
                RectF box = new RectF();
                box.left = stopx - xValueRect.width() / 2 - dpToPx(3);
                box.top = yOri + xylinewidth + dpToPx(1);
                box.right = stopx + xValueRect.width() / 2 + dpToPx(3);
                box.bottom = yOri + xylinewidth + dpToPx(2) + xValueRect.height() + dpToPx(2);
                canvas.drawRoundRect(box, dpToPx(2), dpToPx(2), xTextBoxPaint);

            } else {
                String text = xValue.get(i);
                canvas.drawText(text, 0, text.length(), stopx - getTextBounds(text, xyTextPaint).width() / 2f, yOri + xylinewidth + dpToPx(3.5f) + getTextBounds(xValue.get(i), xyTextPaint).height(), xyTextPaint);
            }
        }

    }


    private Paint paintCircle_stroke;
    private Paint paintCircle_fill;

    /**
     * Draws a legend at the top right: the low-pressure text with an outlined circle and, to its
     * left, the high-pressure text with a filled circle, matching the bar ends.
     */
    private void drawSuperscript(Canvas canvas) {
        if (WHICH_VIEW == HOME_VIEW) return;
        String text_low_press = mContext.getResources().getString(R.string.bp_low_pressure);
        String text_high_press = mContext.getResources().getString(R.string.bp_high_pressure);
        Rect rect_low_press = getTextBounds(text_low_press, xyTextPaint);
        Rect rect_high_press = getTextBounds(text_high_press, xyTextPaint);
        canvas.drawText(text_low_press, width - rect_low_press.width() - 50, rect_low_press.height() + 10, xyTextPaint);
        canvas.drawCircle(width - rect_low_press.width() - 50 - radius * 2, (rect_low_press.height() / 2 + 10 + radius / 2f), radius, paintCircle_stroke);
        canvas.drawText(text_high_press, width - rect_low_press.width() - rect_high_press.width() - 100, rect_high_press.height() + 10, xyTextPaint);
        canvas.drawCircle(width - rect_low_press.width() - rect_high_press.width() - 100 - radius * 2, (rect_high_press.height() / 2 + 10 + radius / 2f), radius, paintCircle_fill);
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Each gesture starts with DOWN, which resets the deltas and may select a reading;
        // returning true there keeps MOVE and UP events coming to this view.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                isHasMove = false;
                Log.d(TAG, "dispatchTouchEvent ACTION_DOWN");
                x_change = 0;
                y_change = 0;
                startX = event.getX();
                startY = event.getY();
                clickAction(event);
                return true;
            case MotionEvent.ACTION_MOVE:
                Log.d(TAG, "dispatchTouchEvent ACTION_MOVE");
                // Scrolls only when the readings are wider than the plot area. Each MOVE applies
                // the delta since the previous event and clamps xInit; for example, xInit −900
                // with delta −80 against minXInit −953.15 becomes −953.15.
                if (interval * xValue.size() > (width - xOri)) {
                    x_change = event.getX() - startX;
                    y_change = event.getY() - startY;
                    startX = event.getX();
                    startY = event.getY();
                    if (xInit + x_change < minXInit) {
                        xInit = minXInit;
                    } else if (xInit + x_change > maxXInit) {
                        xInit = maxXInit;
                    } else {
                        xInit += x_change;
                    }
                    invalidate();
                }

                Log.d(TAG, "dispatchTouchEvent x_change =" + x_change + ",y_change =" + y_change);
                // A move step counts as a drag only if it is more than 10px horizontally and more
                // horizontal than vertical. That flag is what clickActionUp uses to tell a tap
                // from a scroll.
                if (Math.abs(x_change) > 10 && Math.abs(x_change) > Math.abs(y_change)) {
                    isHasMove = true;
                    return true;
                }
                return false;
            case MotionEvent.ACTION_UP:
                Log.d(TAG, "dispatchTouchEvent ACTION_UP");
                recycleVelocityTracker();
                clickActionUp(event, isHasMove);
                isHasMove = false;
                break;
            case MotionEvent.ACTION_CANCEL:
                recycleVelocityTracker();
                isHasMove = false;
                break;
            default:
                break;
        }
        Log.d(TAG, "dispatchTouchEvent x_change =" + x_change + ",y_change =" + y_change);
        return super.onTouchEvent(event);
    }

    private VelocityTracker velocityTracker;
    private float startX, startY, x_change, y_change;
    private float radius = dpToPx(3.5f); //折线点半径默认值

    /**
     * computeCurrentVelocity(1000) makes the returned X velocity pixels per second. The result is
     * 0 when no tracker exists.
     */
    private float getVelocity() {
        if (velocityTracker != null) {
            velocityTracker.computeCurrentVelocity(1000);//1秒时间内移动的像素;
            float xVelocity = velocityTracker.getXVelocity();//水平速度
            return xVelocity;
        }
        return 0;
    }

    /**
     * Selects a reading when the touch lands in its hit area: ±8dp around the bar's X and from 8dp
     * above the high point to 8dp below the low point, using the raw values. The second area is
     * the reading's X label. Touching the already selected reading changes nothing.
     */
    private void clickAction(MotionEvent event) {
        if (xValue.size() > 0 && BPV_H != null && BPV_L != null && BPV_H.length != 0 && BPV_L.length != 0) {
            float rh = dpToPx(8);
            float eventx = event.getX();
            float eventy = event.getY();
            for (int i = 0; i < xValue.size(); i++) {
                float x = xInit + i * interval;
                // Holds only the scaled numerator; the hit test below completes the mapping with
                // yOri − y/maxBp.
                float y = yOri * paddingTop * (BPV_H[i] - 50);
                float y3 = yOri - yOri * paddingTop * (BPV_L[i] - 50) / maxBp;

                if (eventx >= x - rh / 1 && eventx <= x + rh / 1 && eventy >= yOri - (y / maxBp) - rh / 1 && eventy <= y3 + rh / 1) {
                    if (selectIndex != i + 1) {
                        selectIndex = i + 1;
                        invalidate();
                        return;
                    }
                }
                Rect rect1 = getTextBounds(xValue.get(i), xyTextPaint);
                x = xInit + i * interval;
                y = yOri + xylinewidth + dpToPx(2);
                if (eventx >= x - rect1.width() / 2 - rh && eventx <= x + rect1.width() / 2 + rh && eventy >= y - rh && eventy <= y + rect1.height() + rh) {
                    if (selectIndex != i + 1) {
                        selectIndex = i + 1;
                        invalidate();
                        return;
                    }
                }
            }


        }
    }

    /**
     * Runs on UP, only for taps that are not drags in the home view. For the BLOOD_PRESSURE device
     * type, the listener fires directly. Otherwise it fires only if the tap misses every bar and
     * label, which is always the case when there is no data.
     */
    private void clickActionUp(MotionEvent event, boolean mIsHasMove) {
        if (!mIsHasMove && WHICH_VIEW == HOME_VIEW && SPUtil.getInstance().getDeviceType() == UteDeviceType.BLOOD_PRESSURE) {
            if (mOnClickBpJumpLisenter != null) {
                mOnClickBpJumpLisenter.OnClickBpJump();
                return;
            }
        }

        if (!mIsHasMove && WHICH_VIEW == HOME_VIEW) {
            boolean isClick = true;
            if (xValue.size() > 0 && BPV_H != null && BPV_L != null && BPV_H.length != 0 && BPV_L.length != 0) {
                float rh = dpToPx(8);
                float eventx = event.getX();
                float eventy = event.getY();
                for (int i = 0; i < xValue.size(); i++) {
                    float x = xInit + i * interval;
                    float y = yOri * paddingTop * (BPV_H[i] - 50);
                    float y3 = yOri - yOri * paddingTop * (BPV_L[i] - 50) / maxBp;

                    if (eventx >= x - rh / 1 && eventx <= x + rh / 1 && eventy >= yOri - (y / maxBp) - rh / 1 && eventy <= y3 + rh / 1) {
                        Log.d(TAG, "不执行跳转2");
                        return;
                    } else {
                        Log.d(TAG, "执行跳转2");
                    }
                    Rect rect1 = getTextBounds(xValue.get(i), xyTextPaint);
                    x = xInit + i * interval;
                    y = yOri + xylinewidth + dpToPx(2);
                    if (eventx >= x - rect1.width() / 2 - rh && eventx <= x + rect1.width() / 2 + rh && eventy >= y - rh && eventy <= y + rect1.height() + rh) {
                        Log.d(TAG, "不执行跳转3");
                        return;
                    } else {
                        Log.d(TAG, "执行跳转3");
                    }
                }
            } else {
                Log.d(TAG, "执行跳转1");
            }
            Log.d(TAG, "最终执行跳转：" + isClick);
            if (isClick) {
                if (mOnClickBpJumpLisenter != null) {
                    mOnClickBpJumpLisenter.OnClickBpJump();
                }
            }
        }
    }

    public interface OnClickBpJumpLisenter {
        void OnClickBpJump();
    }

    private OnClickBpJumpLisenter mOnClickBpJumpLisenter;

    public void setOnClickBpJumpLisenter(OnClickBpJumpLisenter lisenter) {
        mOnClickBpJumpLisenter = lisenter;
    }

    /**
     * Collects movement samples only when scrolling was enabled through the XML attribute.
     */
    private void obtainVelocityTracker(MotionEvent event) {
        if (!isScroll) return;
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
    }

    private void recycleVelocityTracker() {
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    /**
     * Serves as the span of the scale rather than a ceiling: 50 + 160 = 210, the top Y label, and
     * every value-to-Y formula divides by it.
     */
    private int maxBp = 160;
    private int minBp = 50;

    /**
     * 设置血压数据并刷新，whichView区分首页与历史页面的显示
     *
     * @param list
     */
    public void setData(List<BPVOneDayInfo> list, final int whichView) {
        // The list and mode are stored so onLayout can rebuild the chart after a size change.
        mList = list;
        WHICH_VIEW = whichView;
        if (whichView == HOME_VIEW) {
            paddingTop = 0.85f;
            paintCircle_fill.setColor(getResources().getColor(R.color.bp_bg_color));
            paintCircle_stroke.setColor(getResources().getColor(R.color.bp_bg_color));
        } else {
            paddingTop = 0.85f;
            paintCircle_fill.setColor(getResources().getColor(R.color.white));
            paintCircle_stroke.setColor(getResources().getColor(R.color.white));
        }
        // With no data, the arrays are nulled and five placeholder times are shown: minutes 0,
        // 360, 720, 1080, and 4·360 − 1 = 1439, so the last label is the final minute of the day.
        if (list == null || list.size() <= 0) {
            BPV_H = null;
            BPV_L = null;
            xValue = new ArrayList<>();
            for (int i = 0; i < 5; i++) {
                if (i == 4) {
                    xValue.add(minute2timeString(i * 360 - 1));
                } else {
                    xValue.add(minute2timeString(i * 360));
                }
            }
            yValue = new ArrayList<>();
            yValue.add(50);
            yValue.add(90);
            yValue.add(130);
            yValue.add(170);
            yValue.add(210);

            // Five equal slots fill the width, which matches the slot-centre placement used by
            // drawXY for the empty chart.
            interval = (width - dpToPx(7.2f)) / 5f;

            initXInt();
            postInvalidate();
            return;
        }
        int size = list.size();
        // BPV_H, BPV_L and xValue are kept parallel, one entry per list item in list order. The
        // drawing and hit-test loops index all three with the same i.
        BPV_H = new int[size];
        BPV_L = new int[size];
        xValue = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            BPV_H[i] = list.get(i).getBPV_H();
            BPV_L[i] = list.get(i).getBPV_L();
            int BPV_time = list.get(i).getBPV_time();
            xValue.add(minute2timeString(BPV_time));
        }
        yValue = new ArrayList<>();
        yValue.add(50);
        yValue.add(90);
        yValue.add(130);
        yValue.add(170);
        yValue.add(210);

        // Sizes a step at a tenth of the width, so longer lists overflow and become scrollable.
        // Example: width 1080 at density 3 gives (1080 − 21.5)/10 = 105.85, and 12 readings span
        // 1270 px.
        interval = (width - dpToPx(7)) / 10f;

        initXInt();
        // postInvalidate requests a redraw even when setData is called off the UI thread.
        postInvalidate();
    }


    /**
     * Returns the live list, which the next setData replaces with a new one.
     */
    public List<String> getxValue() {
        return xValue;
    }

    public List<Integer> getyValue() {
        return yValue;
    }

    public Map<String, Integer> getValue() {
        return value;
    }

    private Rect getTextBounds(String text, Paint paint) {
        Rect rect = new Rect();
        paint.getTextBounds(text, 0, text.length(), rect);
        return rect;
    }

    /**
     * 根据手机的分辨率从dp转成px
     */
    private float dpToPx(float dpValue) {
        final float scale = getContext().getResources().getDisplayMetrics().density;
        // Adds ±0.5 as rounding bias but returns a float, so the offset stays in the result; for
        // example, 10dp at density 3 gives 30.5.
        return dpValue * scale + (dpValue >= 0 ? 1 : -1) * 0.5f;
    }

    private String minute2timeString(int minute) {
        return TimeFormatUtils.getInstance().minuteToTimeStringNoAMPM(minute, true);
    }
}
