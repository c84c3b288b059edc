/*
 * Draws one day of blood pressure readings as a scrollable chart: each reading is a vertical bar
 * from its high value (filled circle) down to its low value (ring), placed over time labels on the
 * x axis and 0–N tick values on the y axis. setData turns the readings into the parallel arrays
 * BPV_H/BPV_L and the label list xValue, then initXInt derives the axis origin (xOri, yOri) and
 * the horizontal scroll limits from the current size; onLayout calls setData again whenever the
 * size changes. onDraw paints the axes, then the bars in an offscreen layer, then a legend. Touch
 * input selects a bar (selectIndex, 1-based), which draws a value callout, scrolls xInit when the
 * bars are wider than the plot, and in home mode reports a tap outside the bars to the jump
 * listener.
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BpChartView extends View {
    private final String TAG = "BpChartView";
    private Paint xyPaint;
    private Paint xyTextPaint;
    private Paint xTextBoxPaint;
    private Paint linePaint;
    private Paint paintCircle_stroke;
    private Paint paintCircle_fill;
    private Context mContext;
    private int xylinecolor = 0xffe2e2e2;
    /**
     * Field initializers run after View's constructor has returned, so getContext() inside
     * dpToPx/spToPx already works here; init() may then overwrite these defaults from XML
     * attributes.
     */
    private int xylinewidth = dpToPx(1);
    private int xytextcolor = 0xff7e7e7e;
    private int xytextsize = spToPx(12);
    private int width;
    private int height;
    private int linecolor = 0xff02bbb7;
    private int xOri;
    private int yOri;
    private float maxXInit;
    private float minXInit;
    /**
     * Pixel gap between neighbouring columns; setData recomputes it from the width as one eighth
     * of the plot width (with data) or one fifth (without).
     */
    private int interval = dpToPx(50);
    private int bgcolor = 0xffffffff;
    private boolean isScroll = false;
    private List<String> xValue = new ArrayList<>();  //x坐标轴的文字
    private Rect xValueRect;  //x坐标轴文字的大小,用于绘制后面的选中框
    private List<Integer> yValue = new ArrayList<>(); //y坐标轴的刻度
    private Map<String, Integer> value = new HashMap<>(); //刻度值与坐标轴的比对map
    /**
     * High and low readings, parallel to xValue by index; both are null when there is no data,
     * which every drawing and hit-test path checks first.
     */
    private int BPV_H[];
    private int BPV_L[];
    /**
     * Finger movement since the previous MOVE event, not since DOWN; DOWN resets both to 0.
     */
    private float x_change, y_change;


    private int selectIndex = 0;  //当前选中的下标（从1开始，0表示未选中）
    private float paddingTop = 0.6f;  //y轴最大刻度所占y轴高度的比例
    private boolean isHasMove = false;  //当前手指是否有移动

    private boolean isScrolling = false;
    /**
     * setData replaces this with the day's highest reading (or with 200 when that is 200 or less),
     * and it is the divisor of every value-to-y mapping.
     */
    private int maxBp = 200;  //坐标轴上展示的最高血压
    private int minBp = 50;  //坐标轴上展示的最低血压

    private float startY;
    private float startX;

    /**
     * 处理x坐标轴起始点位置
     */
    private float xInit;

    /**
     * Only filled when isScroll is true; released on UP and CANCEL.
     */
    private VelocityTracker velocityTracker;
    private OnClickBpJumpLisenter mOnClickBpJumpLisenter;

    /**
     * Radius in raw pixels (not dp) of the bar end circles and the legend circles.
     */
    private int radius = 10;

    /**
     * setData compares its mode argument only against HOME_VIEW, so any other value behaves as the
     * history layout.
     */
    public int HISTORY_VIEW = 0;
    public int HOME_VIEW = 1;
    private int WHICH_VIEW = 0;

    /**
     * Last list passed to setData, kept so onLayout can rebuild the chart for a new size.
     */
    private List<BPVOneDayInfo> mList = null;

    public BpChartView(Context context) {
        this(context, null);
    }

    public BpChartView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * init must run before initPaint so the paints are built with the colours and sizes read from
     * XML.
     */
    public BpChartView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
        initPaint();
    }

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
        paintCircle_stroke.setColor(getResources().getColor(R.color.white));

        paintCircle_fill = new Paint();
        paintCircle_fill.setStrokeWidth(3);
        paintCircle_fill.setStyle(Paint.Style.FILL);
        paintCircle_fill.setAntiAlias(true);
        paintCircle_fill.setColor(getResources().getColor(R.color.white));
    }

    private void init(Context context, AttributeSet attrs, int defStyleAttr) {
        mContext = context;

        // Only attributes actually set in XML are returned by getIndexCount/getIndex, so fields
        // not listed keep their defaults.
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.BpChartView, defStyleAttr, 0);
        int n = array.getIndexCount();
        for (int i = 0; i < n; i++) {
            int attr = array.getIndex(i);

            switch (attr) {
                // The case numbers are positions in the BpChartView styleable array, so they
                // depend on the order in which its attributes are declared.
                case 0:
                    bgcolor = array.getColor(attr, bgcolor);
                    break;
                case 1:
                    // applyDimension with COMPLEX_UNIT_PX returns its input unchanged, so the
                    // fallback is simply the current pixel value.
                    interval = (int) array.getDimension(attr, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, interval, getResources().getDisplayMetrics()));
                    break;
                case 2:
                    isScroll = array.getBoolean(attr, isScroll);
                    break;
                case 3:
                    linecolor = array.getColor(attr, linecolor);
                    break;
                case 4:
                    xylinecolor = array.getColor(attr, xylinecolor);
                    break;
                case 5:
                    xylinewidth = (int) array.getDimension(attr, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, xylinewidth, getResources().getDisplayMetrics()));
                    break;
                case 6:
                    xytextcolor = array.getColor(attr, xytextcolor);
                    break;
                case 7:
                    xytextsize = (int) array.getDimension(attr, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, xytextsize, getResources().getDisplayMetrics()));
                    break;
                default:
                    break;
            }
        }
        array.recycle();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Only on a real size change: store the new size and rerun setData so interval, origins
        // and scroll limits match it; before any caller data, mList is null and the empty default
        // axes are built.
        if (changed) {
            width = getWidth();
            height = getHeight();
            Log.d(TAG, "onLayout width =" + width + ",height =" + height);

            setData(mList, WHICH_VIEW);
        }
        super.onLayout(changed, left, top, right, bottom);
    }


    /**
     * 初始化几个起始点位置
     */
    private void initXInt() {
        Rect rect;
        //根据xy轴的文字确定x轴的起始点
        String yValueTemp = "000";
        // Measuring "000" first gives the y label column a minimum width of three digits even when
        // the tick values are shorter.
        rect = getTextBounds(yValueTemp, xyTextPaint);
        int maxY = rect.width();
        for (int i = 0; i < yValue.size(); i++) {
            String y = "" + String.valueOf(yValue.get(i));
            rect = getTextBounds(y, xyTextPaint);
            if (rect.width() > maxY) {
                maxY = rect.width();
            }
        }
        // xOri leaves the widest y label plus a 2dp margin on each side plus the axis stroke, so
        // right-aligned y labels end just left of the axis.
        int defaultMarginLeft = dpToPx(2); //默认边距
        int leftPadding = dpToPx(3);   //默认x轴文字距x坐标轴的距离
        //y轴文字两侧各留一个默认边距
        xOri = (int) (maxY + defaultMarginLeft + defaultMarginLeft + xylinewidth);

        //根据x坐标轴文字确定y坐标轴的起始点
        rect = getTextBounds("000", xyTextPaint);
        // xValueRect ends up as the bounds of the widest x label; drawXY sizes the selection box
        // around every selected label from it so all boxes are equally wide.
        xValueRect = rect;
        int maxX = rect.height();
        for (int i = 0; i < xValue.size(); i++) {
            String x = "" + xValue.get(i);
            rect = getTextBounds(x, xyTextPaint);
            if (rect.height() > maxX) {
                maxX = rect.height();
            }
            if (rect.width() > xValueRect.width()) {  //xValueRect为记录最大文字的矩形
                xValueRect = rect;
            }
        }

        int xTextMarginTop = leftPadding; //默认x轴文字距x坐标轴的距离
        // yOri is the x axis position: the view height minus the tallest x label, its 3dp gap
        // above, a 2dp bottom margin and the stroke width.
        yOri = (int) (height - defaultMarginLeft - maxX - xTextMarginTop - xylinewidth);

        // The first column starts one interval right of the axis, which is also the furthest right
        // scrolling may go (maxXInit).
        xInit = interval + xOri;
        // Leftmost scroll position, at which the last column sits 10% of the plot width from the
        // right edge; e.g. width 1000, xOri 40, interval 120 and 12 labels give 1000 − 96 − 1320 =
        // −416, and the last column lands at −416 + 11·120 = 904.
        minXInit = width - (width - xOri) * 0.1f - interval * (xValue.size() - 1);
        maxXInit = xInit;
    }


    @Override
    protected void onDraw(Canvas canvas) {
        // In home mode no background is painted, so whatever lies behind the view shows through.
        if (WHICH_VIEW != HOME_VIEW) {
            canvas.drawColor(bgcolor);
        }

        drawXY(canvas);

        drawBrokenLineAndPoint(canvas);

        drawSuperscript(canvas);
    }

    private void drawBrokenLineAndPoint(Canvas canvas) {
        // Nothing to draw before data arrives; this guard also protects drawBrokenLine and
        // drawBrokenPoint, which index BPV_H/BPV_L without checks.
        if (xValue.size() <= 0 || BPV_H == null || BPV_L == null || BPV_H.length == 0 || BPV_L.length == 0) {
            return;
        }

        // Bars and callout go into a separate layer so the CLEAR below can wipe columns scrolled
        // left of the y axis without also erasing the y labels drawn underneath by drawXY.
        int layer = canvas.saveLayer(0, 0, width, height, null, Canvas.MATRIX_SAVE_FLAG |
                Canvas.CLIP_SAVE_FLAG |
                Canvas.HAS_ALPHA_LAYER_SAVE_FLAG |
                Canvas.FULL_COLOR_LAYER_SAVE_FLAG |
                Canvas.CLIP_TO_LAYER_SAVE_FLAG
        );

        //绘制折线
        drawBrokenLine(canvas);

        //绘制折线的点点
        drawBrokenPoint(canvas);

        //清空Y轴左侧的部分
        linePaint.setStyle(Paint.Style.FILL);
        linePaint.setColor(bgcolor);
        // CLEAR makes the pixels left of xOri transparent inside the layer; the xfermode is
        // removed right after so later drawing with linePaint is not affected.
        linePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        canvas.drawRect(new RectF(0, 0, xOri, height), linePaint);
        linePaint.setXfermode(null);

        // Composites the layer back; the cleared strip reveals the y labels beneath it.
        canvas.restoreToCount(layer);
    }

    private void drawBrokenPoint(Canvas canvas) {
        float x = 0f;
        float y = 0f;
        int innerRadius = dpToPx(2);
        int innerPointRadius = dpToPx(4);
        int outerPointRadius = dpToPx(7);

        for (int i = 0; i < xValue.size(); i++) {
            x = xInit + interval * i;
            // Value to y: yOri minus the value's share of maxBp times paddingTop of the axis
            // height; e.g. yOri 400, paddingTop 0.6, high 120, maxBp 200 gives 400 − 144 = 256.
            y = yOri - yOri * paddingTop * BPV_H[i] / maxBp;

            // selectIndex is 1-based, so 0 matches no column and nothing is highlighted.
            if (i == (selectIndex - 1)) {
                //圆点样式
                linePaint.setStyle(Paint.Style.FILL);
                linePaint.setColor(getResources().getColor(R.color.rate_data_line_color));
                canvas.drawCircle(x, y, outerPointRadius, linePaint);

                // The selected high value gets a 7dp coloured disc with a 4dp disc inside, and the
                // callout's pointer tip is placed just above that disc, at y minus both radii.
                linePaint.setColor(getResources().getColor(R.color.bp_bg_color));
                canvas.drawCircle(x, y, innerPointRadius, linePaint);

                //绘制浮动的小框
                drawFloatTextBox(canvas, x, y - outerPointRadius - innerPointRadius, BPV_H[i] + "/" + BPV_L[i] + mContext.getResources().getString(R.string.bp_value_units) + " " + xValue.get(i));
            }

        }
    }

    /**
     * Draws a callout with a small pointer triangle at (x, y), centered on x. The text is 10sp and
     * white; xyTextPaint gets back the axis text size and colour afterwards.
     */
    private void drawFloatTextBox(Canvas canvas, float x, float y, String valueStr) {
        int cornerValue = dpToPx(6);
        int heightValue = dpToPx(18);

        // Callout text is drawn at 10sp with the shared xyTextPaint, so its size and colour are
        // restored at the end of this method.
        int size = 10;
        xyTextPaint.setTextSize(spToPx(size));
        Rect rect = getTextBounds("" + valueStr, xyTextPaint);
        int textWidth = rect.width();
        int textHeight = rect.height();
        int padding = dpToPx(5);

        Path path = new Path();

        // The box top would be at y − cornerValue − textHeight − padding; when that is negative
        // the callout would be cut off at the top of the view, so it is drawn below the point with
        // the pointer facing up.
        Log.d(TAG, "绘制选中的框 x =" + x + "，y =" + y + ",最高点：" + (y - cornerValue - textHeight - padding));

        //空间不够，绘制在下面
        if (y - cornerValue - textHeight - padding < 0) {
            // Moving 22dp down clears the selection discs (7dp + 4dp radius) plus the gap added by
            // the caller.
            y = y + dpToPx(22);

            path.moveTo(x, y);
            path.lineTo(x - cornerValue, y + cornerValue);
            path.lineTo(x - textWidth / 2 - padding, y + cornerValue);
            path.lineTo(x - textWidth / 2 - padding, y + cornerValue + textHeight + padding);
            path.lineTo(x + textWidth / 2 + padding, y + cornerValue + textHeight + padding);
            path.lineTo(x + textWidth / 2 + padding, y + cornerValue);
            path.lineTo(x + cornerValue, y + cornerValue);
            path.lineTo(x, y);

            xyTextPaint.setColor(getResources().getColor(R.color.bp_bg_color));
            canvas.drawPath(path, xyTextPaint);

            xyTextPaint.setColor(Color.WHITE);
            // Baseline is roughly half the text height below the box's vertical centre, so the
            // glyphs sit inside the box.
            canvas.drawText("" + valueStr, x - rect.width() / 2, y + cornerValue * 2 + textHeight / 2, xyTextPaint);
        }
        //绘制在上面
        else {
            path.moveTo(x, y);
            path.lineTo(x - cornerValue, y - cornerValue);
            path.lineTo(x - textWidth / 2 - padding, y - cornerValue);
            path.lineTo(x - textWidth / 2 - padding, y - cornerValue - textHeight - padding);
            path.lineTo(x + textWidth / 2 + padding, y - cornerValue - textHeight - padding);
            path.lineTo(x + textWidth / 2 + padding, y - cornerValue);
            path.lineTo(x + cornerValue, y - cornerValue);
            path.lineTo(x, y);

            xyTextPaint.setColor(getResources().getColor(R.color.rate_bg_color));
            canvas.drawPath(path, xyTextPaint);

            xyTextPaint.setColor(Color.WHITE);
            canvas.drawText("" + valueStr, x - rect.width() / 2, y - cornerValue - textHeight / 2, xyTextPaint);
        }
        // Restore the axis text size and colour, since drawXY and drawSuperscript draw with the
        // same paint.
        xyTextPaint.setTextSize(xytextsize);
        xyTextPaint.setColor(xytextcolor);
    }

    private void drawBrokenLine(Canvas canvas) {
        // The paint must be reset on each pass because drawBrokenLineAndPoint leaves it in FILL
        // style with the background colour after clearing the y strip.
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setColor(linecolor);
        if (xValue == null || xValue.size() == 0) {
            return;
        }

        int high = BPV_H[0];
        int low = BPV_L[0];

        for (int i = 0; i < xValue.size(); i++) {
            float x = xInit + interval * i;
            float y = yOri - yOri * paddingTop * BPV_H[i] / maxBp;
            float endY = yOri - yOri * paddingTop * BPV_L[i] / maxBp;

            // Higher pressure maps to a smaller y, so the filled high circle is above the ring
            // marking the low value.
            canvas.drawCircle(x, y, radius, paintCircle_fill);
            // The connecting line runs between the circle edges, shortened by radius at both ends,
            // so it does not cross either circle.
            canvas.drawLine(x, y + radius, x, endY - radius, paintCircle_stroke);
            canvas.drawCircle(x, endY, radius, paintCircle_stroke);
        }
    }

    private void drawXY(Canvas canvas) {
        Rect rect;
        int dashValue = dpToPx(3);
        xyPaint.setStyle(Paint.Style.STROKE);
        Path dashPathY = new Path();
        //画y轴的刻度值
        int ySize = (int) (yOri * paddingTop / (yValue.size() - 1));  //y刻度间的距离
        // ySize is the pixel distance between ticks, from the same yOri·paddingTop range used for
        // the points, so tick i lines up with value i·50 when maxBp is 200; i starts at 1, so the
        // 0 tick gets no label.
        for (int i = 1; i < yValue.size(); i++) {
            xyTextPaint.setColor(xytextcolor);
            String y = "" + String.valueOf(yValue.get(i));
            rect = getTextBounds(y, xyTextPaint);

            canvas.drawText(y, 0, y.length(), xOri - xylinewidth - dpToPx(2) - rect.width(), yOri - (ySize * i) + rect.height() / 2, xyTextPaint);
        }
        //画X轴
        canvas.drawLine(xOri, yOri + xylinewidth / 2, width - xOri, yOri + xylinewidth / 2, xyPaint);

        //画x轴的刻度值和刻度线
        xyPaint.setStyle(Paint.Style.STROKE);
        // The x axis above runs from xOri to width − xOri, leaving the same margin on the right as
        // on the left.
        Path xLineBoxPath = new Path();
        for (int i = 0; i < xValue.size(); i++) {
            float x = xInit + interval * i;

            // Without data the labels ignore scrolling and sit in the middle of equal slots of
            // width interval; e.g. five labels with interval one fifth of the plot fill it
            // exactly.
            if (BPV_H == null || BPV_L == null || BPV_H.length == 0 || BPV_L.length == 0) {
                x = xOri + interval / 2 + interval * i;
            }
            // Columns scrolled past the y axis get neither tick nor label, because the layer
            // clearing only covers the bars.
            if (x < xOri)
                continue;
            //画x实线
            xyTextPaint.setColor(xytextcolor);
            canvas.drawLine(x, yOri, x, yOri - dashValue, xyPaint);

            //画x轴的文字
            String xStr = xValue.get(i);
            rect = getTextBounds(xStr, xyTextPaint);

            // The selected label is recoloured and boxed only outside home mode; home mode shows
            // selection through the callout alone.
            if (i == selectIndex - 1 && WHICH_VIEW != HOME_VIEW) {
                xyTextPaint.setColor(linecolor);
                canvas.drawText(xStr, 0, xStr.length(), x - rect.width() / 2, yOri + xylinewidth + dpToPx(2) + rect.height(), xyTextPaint);
                //画选中区域的边框
                RectF boxRectF = new RectF();
                // The box is as wide as the widest label plus 3dp on each side, centred on the
                // column, so it looks the same for every selection.
                boxRectF.left = (x - xValueRect.width() / 2 - dpToPx(3));
                boxRectF.top = (yOri + xylinewidth + dpToPx(1));
                boxRectF.right = (x + xValueRect.width() / 2 + dpToPx(3));
                boxRectF.bottom = (yOri + xylinewidth + dpToPx(2) + xValueRect.height() + dpToPx(2));
                canvas.drawRoundRect(boxRectF, dpToPx(2), dpToPx(2), xTextBoxPaint);
            } else {
                canvas.drawText(xStr, 0, xStr.length(), x - rect.width() / 2, yOri + xylinewidth + dpToPx(2) + rect.height(), xyTextPaint);
            }
        }
    }

    private void drawSuperscript(Canvas canvas) {
        // Home mode shows no legend.
        if (WHICH_VIEW == HOME_VIEW) {
            return;
        }

        String lpString = mContext.getResources().getString(R.string.bp_low_pressure);
        String hpString = mContext.getResources().getString(R.string.bp_high_pressure);

        Rect lpRect = getTextBounds(lpString, xyTextPaint);
        Rect hpRect = getTextBounds(hpString, xyTextPaint);

        // Legend at the top right: the low pressure text ends 50px from the right edge with a ring
        // (the low marker) to its left, matching the markers used by drawBrokenLine.
        canvas.drawText(lpString, width - lpRect.width() - 50, lpRect.height() + 10, xyTextPaint);
        canvas.drawCircle(width - lpRect.width() - 50 - radius * 2, 10 + lpRect.height() / 2 + radius / 2, radius, paintCircle_stroke);

        // The high pressure entry is placed left of the low one, offset by both text widths plus
        // 100px, with a filled circle as its marker.
        canvas.drawText(hpString, width - lpRect.width() - hpRect.width() - 100, hpRect.height() + 10, xyTextPaint);
        canvas.drawCircle(width - lpRect.width() - hpRect.width() - 100 - radius * 2, 10 + hpRect.height() / 2 + radius / 2, radius, paintCircle_fill);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // DOWN selects, MOVE scrolls, UP in home mode may fire the jump listener; DOWN returns
        // true so this view receives the following MOVE and UP events.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                isHasMove = false;
                Log.d(TAG, "dispatchTouchEvent ACTION_DOWN");

                // Clearing the deltas matters because MOVE returns based on them even when no
                // scrolling happens.
                x_change = 0;
                y_change = 0;

                startX = event.getX();
                startY = event.getY();

                // Selection happens on press, not release, so a tap that later turns into a drag
                // still changes the selection.
                clickAction(event);
                return true;

            case MotionEvent.ACTION_MOVE:
                isHasMove = true;
                Log.d(TAG, "dispatchTouchEvent ACTION_MOVE");

                // Scrolling is enabled only when the columns are wider than the plot; with
                // interval = plot width / 8 that needs at least 9 readings, e.g. 960 / 8 = 120 and
                // 9·120 = 1080 > 960.
                if (interval * xValue.size() > width - xOri) {

                    x_change = event.getX() - startX;
                    y_change = event.getY() - startY;
                    startX = event.getX();
                    startY = event.getY();


                    // Clamp the offset to [minXInit, maxXInit] so the first column never moves
                    // right of its start and the last never leaves the view.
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
                // Reports the move as handled only for a clearly horizontal drag of more than
                // 10px; since the deltas stay 0 when scrolling is off, short or vertical moves
                // return false.
                if (Math.abs(x_change) > 10 && Math.abs(x_change) > Math.abs(y_change)) {
                    return true;
                } else {
                    return false;
                }
            case MotionEvent.ACTION_UP:
                Log.d(TAG, "dispatchTouchEvent ACTION_UP");

                // Also releases the tracker on a normal lift, so a later gesture starts with a
                // fresh one.
                recycleVelocityTracker();

                // isHasMove is passed before being cleared so a drag is never treated as a tap.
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
        // UP and CANCEL fall through to View's default handling.
        return super.onTouchEvent(event);
    }

    private float getVelocity() {
        float velocity = 0;
        if (velocityTracker != null) {
            // Units of 1000 give the x velocity in pixels per second; without a tracker the result
            // is 0.
            velocityTracker.computeCurrentVelocity(1000);
            velocity = velocityTracker.getXVelocity();
        }

        return velocity;
    }

    private void clickAction(MotionEvent event) {
        // Nothing can be hit without data; the loop below reads BPV_H/BPV_L for every label.
        if (xValue.size() <= 0 || BPV_H == null || BPV_L == null || BPV_H.length == 0 || BPV_L.length == 0) return;

        int extrasize = dpToPx(8);
        float downX, downY;
        downX = event.getX();
        downY = event.getY();

        float clickX = 0f;
        float clickY = 0f;

        for (int i = 0; i < xValue.size(); i++) {
            clickX = xInit + interval * i;
            clickY = yOri - yOri * paddingTop * BPV_H[i] / maxBp;

            float clickY2 = yOri - yOri * paddingTop * BPV_L[i] / maxBp;

            // Hit area for a bar: ±8dp around its column horizontally, and from 8dp above the high
            // circle to 8dp below the low circle vertically.
            if (downX >= clickX - extrasize && downX <= (clickX + extrasize)
                    && downY >= clickY - extrasize && downY <= (clickY2 + extrasize)) {
                //选中索引变化时才替换并重绘
                if (selectIndex != i + 1) {
                    // The first column hit that changes the selection wins; tapping the already
                    // selected column leaves it selected, so there is no deselect.
                    selectIndex = i + 1;
                    invalidate();
                    return;
                }
            }

            //判断是否点击了坐标轴上的文字
            Rect rect = getTextBounds(xValue.get(i), xyTextPaint);
            // Second hit area: the column's x label, padded by 8dp on every side, selects the same
            // column as its bar.
            clickX = xInit + interval * i;
            clickY = yOri + xylinewidth + dpToPx(2);
            if (downX >= (clickX - rect.width() / 2 - extrasize) && downX <= (clickX + rect.width() / 2 + extrasize)
                    && downY >= (clickY - extrasize) && downY <= (clickY + rect.height() + extrasize)) {
                //选中索引变化时才替换并重绘
                if (selectIndex != i + 1) {
                    selectIndex = i + 1;
                    invalidate();
                    return;
                }
            }

        }
    }


    private void clickActionUp(MotionEvent event, boolean isHasMove) {
        // Only a tap without movement can trigger a jump.
        if (isHasMove) {
            return;
        }

        boolean isClick = false;

        // Jumping is a home-mode feature only.
        if (WHICH_VIEW != HOME_VIEW) {
            return;
        }

        // With no readings there is nothing to select, so any tap in home mode jumps.
        if (xValue.size() <= 0 || BPV_H == null || BPV_L == null || BPV_H.length == 0 || BPV_L.length == 0) {
            isClick = true;
            Log.d(TAG, "执行跳转1");
        } else {
            int extrasize = dpToPx(8);
            float downX, downY;
            downX = event.getX();
            downY = event.getY();

            float clickX = 0f;
            float clickY = 0f;

            // Any hit on a bar or a label returns without jumping; otherwise isClick is set, and
            // since xValue is non-empty here at least once, a tap outside all hit areas always
            // jumps.
            for (int i = 0; i < xValue.size(); i++) {
                clickX = xInit + interval * i;
                clickY = yOri - yOri * paddingTop * BPV_H[i] / maxBp;

                float clickY2 = yOri - yOri * paddingTop * BPV_L[i] / maxBp;
                if (downX >= clickX - extrasize && downX <= (clickX + extrasize)
                        && downY >= clickY - extrasize && downY <= (clickY2 + extrasize)) {
                    //点击了坐标轴上的圆点，不跳转
                    Log.d(TAG, "不执行跳转2");
                    return;
                } else {
                    Log.d(TAG, "执行跳转2");
                    isClick = true;
                }

                //判断是否点击了坐标轴上的文字
                Rect rect = getTextBounds(xValue.get(i), xyTextPaint);
                clickX = xInit + interval * i;
                clickY = yOri + xylinewidth + dpToPx(2);
                if (downX >= (clickX - rect.width() / 2 - extrasize) && downX <= (clickX + rect.width() / 2 + extrasize)
                        && downY >= (clickY - extrasize) && downY <= (clickY + rect.height() + extrasize)) {
                    //点击了坐标轴上的文字，不跳转
                    Log.d(TAG, "不执行跳转3");
                    return;
                } else {
                    Log.d(TAG, "执行跳转3");
                    isClick = true;
                }
            }
        }
        Log.d(TAG, "最终执行跳转：" + isClick);
        // The listener is optional; without one a jump-worthy tap is ignored.
        if (isClick && mOnClickBpJumpLisenter != null) {
            mOnClickBpJumpLisenter.OnClickBpJump();
        }
    }


    private void obtainVelocityTracker(MotionEvent event) {

        // Movements are recorded only when the isScroll attribute is set.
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
     * Rebuilds all chart data for a list of readings and a mode, recomputes origins and scroll
     * limits with initXInt, then requests a redraw from any thread with postInvalidate.
     */
    public void setData(List<BPVOneDayInfo> list, int which_view) {
        mList = list;
        WHICH_VIEW = which_view;

        // Home mode lets the bars use 90% of the axis height instead of 60% and colours both end
        // circles with bp_bg_color instead of white.
        if (which_view == HOME_VIEW) {
            paddingTop = 0.9f;
            paintCircle_fill.setColor(getResources().getColor(R.color.bp_bg_color));
            paintCircle_stroke.setColor(getResources().getColor(R.color.bp_bg_color));
        } else {
            paddingTop = 0.6f;
        }

        if (list != null && list.size() > 0) {
            BPV_H = new int[list.size()];
            BPV_L = new int[list.size()];

            xValue = new ArrayList<>();
            for (int i = 0; i < list.size(); i++) {
                // The first reading seeds the running max of highs and min of lows before the
                // comparisons below.
                if (i == 0) {
                    maxBp = list.get(i).getBPV_H();
                    minBp = list.get(i).getBPV_L();
                }

                BPV_H[i] = list.get(i).getBPV_H();
                BPV_L[i] = list.get(i).getBPV_L();

                int minute = list.get(i).getBPV_time();
                xValue.add(minute2timeString(minute));
                if (list.get(i).getBPV_H() > maxBp) {
                    maxBp = list.get(i).getBPV_H();
                }

                if (list.get(i).getBPV_L() < minBp) {
                    minBp = list.get(i).getBPV_L();
                }
            }

            yValue = new ArrayList<>();
            // Above 200 the ticks split maxBp into four integer steps, e.g. 230 gives step 57 and
            // ticks 0, 57, 114, 171, 228, while maxBp stays 230 as the scale.
            if (maxBp > 200) {
                //y轴刻度
                int step = maxBp / 4;
                for (int i = 0; i < 5; i++) {
                    yValue.add(i * step);
                }
            } else {
                // Otherwise the scale is fixed at 0–200 in steps of 50, and maxBp becomes 200 so
                // small readings are not stretched to the top.
                for (int i = 0; i < 5; i++) {
                    yValue.add(i * 50);
                    if (i == 4) {
                        maxBp = 50 * i;
                    }
                }
            }

            // xOri here still holds the value from the previous initXInt call (0 if none has run
            // yet), because initXInt runs only after this.
            interval = (width - xOri) / 8;
        } else {
            // Clearing the arrays makes every drawing and hit-test path take its no-data branch.
            BPV_H = null;
            BPV_L = null;
            //每天24小时，切分成4份，5个点，6个小时一记
            xValue = new ArrayList<>();
            // Without data the x axis shows a whole day in four six-hour steps: minutes 0, 360,
            // 720, 1080 and 1439, the last kept inside the day instead of 1440.
            for (int i = 0; i < 5; i++) {
                if (i == 4) {
                    xValue.add(minute2timeString(i * 360 - 1));
                } else {
                    xValue.add(minute2timeString(i * 360));
                }
            }

            //y轴刻度
            yValue = new ArrayList<>();
            for (int i = 0; i < 5; i++) {
                yValue.add(i * 50);
                if (i == 4) {
                    maxBp = 50 * i;
                }
            }

            interval = (width - xOri) / 5;
        }

        // initXInt needs the new xValue, yValue and interval, so it must follow them, and the
        // redraw comes last.
        initXInt();
        postInvalidate();
    }


    /**
     * Returns the live list itself; setData replaces the field with a new list, so a held
     * reference stops reflecting the chart after the next setData.
     */
    public List<String> getxValue() {
        return xValue;
    }

    public List<Integer> getyValue() {
        return yValue;
    }

    /**
     * Returns the field's map as is; nothing in this class puts entries into it.
     */
    public Map<String, Integer> getValue() {
        return value;
    }


    /*
     * 获取字符串的矩形区域，Rect类型，通过width()和height()可获取矩形的宽高
     */
    private Rect getTextBounds(String text, Paint paint) {
        Rect rect = new Rect();
        // getTextBounds fills the rect with the tight glyph bounds, so width and height can be
        // smaller than the paint's full line metrics.
        paint.getTextBounds(text, 0, text.length(), rect);
        return rect;
    }

    /**
     * 单位dp转px
     */
    private int dpToPx(int dp) {
        // Rounds half away from zero, e.g. 2dp at density 2.75 gives 5.5 + 0.5 = 6px.
        return (int) (dp * getContext().getResources().getDisplayMetrics().density + (dp >= 0 ? 1 : -1) * 0.5f);
    }

    /**
     * 单位sp转px
     */
    private int spToPx(int sp) {
        // Same rounding with scaledDensity, so text sizes follow the user's font scale.
        return (int) (getContext().getResources().getDisplayMetrics().scaledDensity * sp + (sp >= 0 ? 1 : -1) * 0.5f);
    }

    private String minute2timeString(int minute) {
        // All time labels, including the no-data defaults, are formatted by TimeFormatUtils from a
        // minute-of-day count.
        return TimeFormatUtils.getInstance().minuteToTimeStringNoAMPM(minute, true);
    }

    public void setOnClickBpJumpLisenter(OnClickBpJumpLisenter onClickBpJumpLisenter) {
        this.mOnClickBpJumpLisenter = onClickBpJumpLisenter;
    }

    /**
     * Callback for a home-mode tap that misses every bar and label, or any tap when there is no
     * data.
     */
    public interface OnClickBpJumpLisenter {
        public void OnClickBpJump();
    }
}
