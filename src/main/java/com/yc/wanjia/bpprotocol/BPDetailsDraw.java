/*
 * Draws one day's blood pressure readings as vertical markers, each with a filled circle at the
 * high value, a ring at the low value, a solid bar between them, dashed lines above and below, and
 * a time label at the bottom. startOndraw copies the high, low and time values out of the list
 * into three parallel arrays and asks for a redraw, and onDraw reads those arrays under the same
 * lock. Sizes and paints are only set in onSizeChanged, so onDraw needs the view to have been laid
 * out first. The vertical scale puts 200 at the top and 50 at viewBg, and each marker's colour is
 * picked by initPaintColor from its high value.
 */
package com.yc.wanjia.bpprotocol;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;

import com.yc.wanjia.R;
import com.yc.wanjia.info.BPVOneDayInfo;
import com.yc.wanjia.utils.CalendarUtil;

import java.util.List;

public class BPDetailsDraw extends View {

	private final String TAG = "BPDetailsDraw";

	private Context mContext;
	
	/**
	 * BPV_H, BPV_L and timeArray are parallel: index i of each comes from the same list entry, and
	 * all three are null after startOndraw gets null.
	 */
	private int[] BPV_H;
	private int[] BPV_L;
	private int[] timeArray;

	private Paint paintBgUp;
	private Paint paintBgLow;
	private Paint paintNum;
	private Paint paintT;
	private Paint paintTime;
	private Paint paintDashed;
	private Paint paintCircle_stroke;
	private Paint paintCircle_fill;

	private Path pathDashed;

	/**
	 * These are the screen's pixel sizes from the display metrics, not the view's, so x positions
	 * spread across the full screen width.
	 */
	private float ScrHeight, ScrWidth;
	private int radius = 10;
	private int textPadding = 20;
	private int timeSize = 20;
	private int numSize = 25;
	private int numPanddingLeft = 30, numPanddingTop = 20;
	/**
	 * viewBg is the pixel y where the value 50 sits, the bottom of the plot; viewH is the view
	 * height and serves as the baseline for the time labels.
	 */
	private float viewBg;
	private float viewH;

	private boolean is24Hour = true;

	public BPDetailsDraw(Context context) {
		super(context);
		mContext = context;
	}

	public BPDetailsDraw(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}

	public BPDetailsDraw(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		mContext = context;
	}

	/**
	 * Synchronized like onDraw, so the arrays are never swapped while a draw is reading them.
	 * postInvalidate lets this be called off the UI thread. An empty list gives zero-length
	 * arrays, so only the axis numbers are drawn.
	 */
	public synchronized void startOndraw(List<BPVOneDayInfo> mInfos) {
		if (null != mInfos) {
			int length = mInfos.size();
			BPV_H = new int[length];
			BPV_L = new int[length];
			timeArray = new int[length];
			for (int i = 0; i < length; i++) {
				BPV_H[i] = mInfos.get(i).getBPV_H();
				BPV_L[i] = mInfos.get(i).getBPV_L();
				timeArray[i] = mInfos.get(i).getBPV_time();
			}
		} else {
			BPV_H = null;
			BPV_L = null;
			timeArray = null;
		}
		postInvalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		Log.i(TAG, "onMeasure widthMeasureSpec =" + widthMeasureSpec + ",heightMeasureSpec =" + heightMeasureSpec);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		Log.i(TAG, "onSizeChanged w =" + w + ",h =" + h + ",oldw =" + oldw + ",oldh =" + oldh);
		// viewH has to be set before initView, because viewBg is derived from it.
		viewH = h;
		initView();
		// initPaint runs after initView because the text sizes it sets come from numSize and
		// timeSize, which initView chooses.
		initPaint();
	}

	private void initView() {

		// The 24-hour flag is read only here, so a change to the system setting shows up after the
		// next size change.
		is24Hour = CalendarUtil.is24HourFormat(mContext);

		DisplayMetrics metric = getResources().getDisplayMetrics();
		ScrWidth = metric.widthPixels;
		ScrHeight = metric.heightPixels;

		Log.i(TAG, "initView viewH =" + viewH + ",ScrHeight=" + ScrHeight + ",ScrWidth=" + ScrWidth);

		// Sizing keys off the screen height, not the view height. Below 1080 pixels only viewBg is
		// set; every other field keeps its value from the field initialisers or from the last call.
		if (ScrHeight >= 1440) {
			radius = 15;
			textPadding = 40;
			timeSize = 30;
			viewBg = viewH - 30;
			numSize = 40;
			numPanddingLeft = 30;
			numPanddingTop = 35;
		} else if (ScrHeight < 1440 && ScrHeight >= 1080) {
			radius = 10;
			textPadding = 20;
			timeSize = 20;
			viewBg = viewH - 20;
			numSize = 25;
			numPanddingLeft = 20;
			numPanddingTop = 20;
		} else if (ScrHeight < 1080 && ScrHeight >= 720) {
			viewBg = viewH - 20;
		} else {
			viewBg = viewH - 20;
		}
	}

	private void initPaint() {

		paintBgUp = new Paint();
		paintBgUp.setColor(getResources().getColor(R.color.bp_history_bg_up));
		// 较低血压
		paintBgLow = new Paint();
		paintBgLow.setColor(getResources().getColor(R.color.bp_history_bg_low));
		// 坐标数字 100 50
		paintNum = new Paint();
		paintNum.setTextSize(numSize);
		paintNum.setAntiAlias(true);
		paintNum.setColor(getResources().getColor(R.color.bp_history_text_color));
		// T T抖动线
		paintT = new Paint();
		paintT.setStyle(Paint.Style.STROKE);
		paintT.setAntiAlias(true);
		paintT.setColor(getResources().getColor(R.color.black));
		// 坐标时间
		paintTime = new Paint();
		paintTime.setTextSize(timeSize); // 坐标时间字体
		paintTime.setAntiAlias(true);
		paintTime.setColor(getResources().getColor(R.color.black));
		// 虚线
		DashPathEffect effect = new DashPathEffect(new float[] { 10, 5 }, 1);
		paintDashed = new Paint();
		paintDashed.setStrokeWidth(3);
		paintDashed.setStyle(Paint.Style.STROKE);
		paintDashed.setAntiAlias(true);
		paintDashed.setPathEffect(effect);
		paintDashed.setColor(getResources().getColor(R.color.bp_history_text_color));

		pathDashed = new Path();

		paintCircle_stroke = new Paint();
		paintCircle_stroke.setStrokeWidth(3);
		paintCircle_stroke.setStyle(Paint.Style.STROKE);
		paintCircle_stroke.setAntiAlias(true);
		paintCircle_stroke.setColor(getResources().getColor(R.color.bp_history_text_color));

		paintCircle_fill = new Paint();
		paintCircle_fill.setStrokeWidth(3);
		paintCircle_fill.setStyle(Paint.Style.FILL);
		paintCircle_fill.setAntiAlias(true);
		paintCircle_fill.setColor(getResources().getColor(R.color.bp_history_text_color));

	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		// 画坐标数字
		canvas.drawText("200", numPanddingLeft, numPanddingTop, paintNum);
		// By the scale in onDraw, 100 maps to (200 - 100) / 150 = two thirds of viewBg; the 12
		// pixels push the baseline down so the text lines up with that level.
		canvas.drawText("100", numPanddingLeft, viewBg * 2 / 3 + 12, paintNum);
		canvas.drawText("50", numPanddingLeft, viewBg - 5, paintNum);
		// 画点

		if (null != BPV_H) {
			int length = BPV_H.length;
			for (int i = 0; i < length; i++) {

				// Columns are spaced one twelfth of the screen width apart, starting at two
				// twelfths; with 1080 pixels that is 180, 270, 360 and so on. More than ten
				// readings share those ten twelfths, so the last column stays on screen.
				float x = (float) ((ScrWidth * 2 / 12) + (ScrWidth * 10 / 12) / Math.max(length, 10) * i);
				// The value maps linearly from 200 at y 0 to 50 at viewBg. With viewBg 440, a
				// reading of 120 gives 80 / 150 * 440 ≈ 234.7. Values above 200 land above the
				// top, and values below 50 land below viewBg.
				float y1 = (float) ((200 - BPV_H[i]) / 150.0 * viewBg);
				float y2 = (float) ((200 - BPV_L[i]) / 150.0 * viewBg);
				int time = timeArray[i];

				// Both circle paints are recoloured for every reading, and the bar is drawn with
				// paintCircle_fill, so it takes the same colour.
				initPaintColor(BPV_H[i]);

				// 画虚线T左
				pathDashed.reset();
				pathDashed.moveTo(x, 0);
				// The dashed line stops one radius short of the circle's centre, so it ends at the
				// circle's edge.
				pathDashed.lineTo(x, y1 - radius);
				canvas.drawPath(pathDashed, paintDashed);
				// 画实心点 y1
				canvas.drawCircle(x, y1, radius, paintCircle_fill);
				// 画直线
				canvas.drawLine(x, y1 + radius, x, y2 - radius, paintCircle_fill);
				// 画空心点 y2
				canvas.drawCircle(x, y2, radius, paintCircle_stroke);
				// 画虚线T右
				pathDashed.reset();
				// The lower dashed line starts at the ring's bottom edge and runs down to the 50
				// level.
				pathDashed.moveTo(x, y2 + radius);
				pathDashed.lineTo(x, viewBg);
				canvas.drawPath(pathDashed, paintDashed);

				// The label starts textPadding pixels left of the column, and its baseline is the
				// view's bottom edge.
				canvas.drawText(minute2timeString(time), x - textPadding, viewH, paintTime);
			}
		}

		super.onDraw(canvas);
	}

	/**
	 * The bands are half-open: for example 139 falls in the second level up and 140 in the third.
	 * Every int falls into exactly one band.
	 */
	private void initPaintColor(int bpv_h) {
		if (bpv_h < 110) {// 低压
			paintCircle_fill.setColor(getResources().getColor(R.color.bp_values_level_low));
			paintCircle_stroke.setColor(getResources().getColor(R.color.bp_values_level_low));
		} else if (110 <= bpv_h && bpv_h < 130) {// 正常
			paintCircle_fill.setColor(getResources().getColor(R.color.bp_values_level_normal));
			paintCircle_stroke.setColor(getResources().getColor(R.color.bp_values_level_normal));
		} else if (130 <= bpv_h && bpv_h < 140) {// 正常偏高
			paintCircle_fill.setColor(getResources().getColor(R.color.bp_values_level_high_0));
			paintCircle_stroke.setColor(getResources().getColor(R.color.bp_values_level_high_0));
		} else if (140 <= bpv_h && bpv_h < 160) {// 轻度高压
			paintCircle_fill.setColor(getResources().getColor(R.color.bp_values_level_high_1));
			paintCircle_stroke.setColor(getResources().getColor(R.color.bp_values_level_high_1));
		} else if (160 <= bpv_h && bpv_h < 180) {// 中度高压
			paintCircle_fill.setColor(getResources().getColor(R.color.bp_values_level_high_2));
			paintCircle_stroke.setColor(getResources().getColor(R.color.bp_values_level_high_2));
		} else if (180 <= bpv_h) {// 重度高压
			paintCircle_fill.setColor(getResources().getColor(R.color.bp_values_level_high_3));
			paintCircle_stroke.setColor(getResources().getColor(R.color.bp_values_level_high_3));
		}
	}
	
	/**
	 * Passes the stored time value and the 24-hour flag to the TimeFormatUtils singleton, which
	 * builds the label text.
	 */
	private String minute2timeString(int time){
		return TimeFormatUtils.getInstance().minuteToTimeStringNoAMPM(time, is24Hour);
	}
}
