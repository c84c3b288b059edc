/*
 * Draws the same day chart of blood pressure markers as BPDetailsDraw, but adds two background
 * bands and uses fixed view heights chosen from the screen height instead of the laid-out size.
 * Each constructor runs initView and then initPaint, so sizes and paints are ready before the
 * first draw. startOndraw fills the three parallel arrays and requests a redraw, and onDraw reads
 * them under the same lock.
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

import java.util.ArrayList;

public class BPHistory_Ondraw extends View {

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

	private float ScrHeight, ScrWidth;
	private int radius = 10;
	private int textPadding = 20;
	private int timeSize = 20;
	private int numSize = 25;
	private int numPanddingLeft = 30, numPanddingTop = 20;
	private float viewBg;
	/**
	 * viewH is a fixed pixel height picked for each screen-height bracket, not the measured
	 * height; time labels are drawn with their baseline at this value.
	 */
	private float viewH;

	private boolean is24Hour = true;

	private Context mContext;

	public BPHistory_Ondraw(Context context) {
		super(context);
		mContext = context;
		// initView must come first, since initPaint reads numSize and timeSize from it.
		initView();
		initPaint();
	}

	public BPHistory_Ondraw(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initView();
		initPaint();
	}

	public BPHistory_Ondraw(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		mContext = context;
		initView();
		initPaint();
	}

	/**
	 * Synchronized with onDraw, so the three arrays are replaced together between draws. A null
	 * list clears them, and an empty list leaves zero-length arrays, so no markers are drawn.
	 */
	public synchronized void startOndraw(ArrayList<BPVOneDayInfo> mInfos) {
		if (null != mInfos) {
			int length = mInfos.size();
			BPV_H = new int[length];
			BPV_L = new int[length];
			timeArray = new int[length];
			for (int i = 0; i < length; i++) {
				BPV_H[i] = mInfos.get(i).getBPV_H();
				BPV_L[i] = mInfos.get(i).getBPV_L();
				timeArray[i] = mInfos.get(i).getBPV_time();
				Log.i("sss", "BPV_H=" + mInfos.get(i).getBPV_H());
			}
		} else {
			BPV_H = null;
			BPV_L = null;
			timeArray = null;
		}
		postInvalidate();
	}

	private void initView() {

		// The 24-hour flag is read once, when the view is built.
		is24Hour = CalendarUtil.is24HourFormat(mContext);

		DisplayMetrics metric = getResources().getDisplayMetrics();
		ScrWidth = metric.widthPixels;
		ScrHeight = metric.heightPixels;
		if (ScrHeight >= 1440) {
			// On a screen 1920 pixels tall, viewH is 700 and viewBg is 670, leaving 30 pixels
			// below the plot for the time labels.
			viewH = 700;
			radius = 15;
			textPadding = 40;
			timeSize = 30;
			viewBg = viewH - 30;
			numSize = 40;
			numPanddingLeft = 30;
			numPanddingTop = 35;
		} else if (ScrHeight < 1440 && ScrHeight >= 1080) {
			viewH = 459;
			radius = 10;
			textPadding = 20;
			timeSize = 20;
			viewBg = viewH - 20;
			numSize = 25;
			numPanddingLeft = 20;
			numPanddingTop = 20;
		} else if (ScrHeight < 1080 && ScrHeight >= 720) {
			// Between 720 and 1079 pixels and below, only viewH and viewBg change; the other
			// sizes keep their field initialisers.
			viewH = 390;
			viewBg = viewH - 20;
		} else {
			viewH = 200;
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
		// 画bg
		canvas.drawRect(0, 0, ScrWidth, viewBg * 2 / 3, paintBgUp);
		canvas.drawRect(0, viewBg * 2 / 3, ScrWidth, viewBg, paintBgLow);
		// 画坐标数字
		canvas.drawText("200", numPanddingLeft, numPanddingTop, paintNum);
		canvas.drawText("100", numPanddingLeft, viewBg * 2 / 3 + 12, paintNum);
		canvas.drawText("50", numPanddingLeft, viewBg - 5, paintNum);
		// 画点
		Log.i("sss", "BPV_H=" + BPV_H);
		if (null != BPV_H) {
			int length = BPV_H.length;
			for (int i = 0; i < length; i++) {
				// With 5 readings on a screen 1080 pixels wide, the divisor is max(5, 10) = 10,
				// which gives x = 180 + 90 * i.
				float x = (float) ((ScrWidth * 2 / 12) + (ScrWidth * 10 / 12) / Math.max(length, 10) * i);
				Log.i("sss", "for---BPV_H[" + i + "]=" + BPV_H[i]);
				// With viewBg 439, a high value of 140 gives (200 - 140) / 150 * 439 = 175.6.
				float y1 = (float) ((200 - BPV_H[i]) / 150.0 * viewBg);
				float y2 = (float) ((200 - BPV_L[i]) / 150.0 * viewBg);
				int time = timeArray[i];

				initPaintColor(BPV_H[i]);

				Log.i("sss", "bpvH--" + i + "=" + BPV_H[i] + ",y1=" + y1 + ",bpvL=" + BPV_L[i] + ",y2=" + y2);
				// 画虚线T左
				pathDashed.reset();
				pathDashed.moveTo(x, 0);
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
				pathDashed.moveTo(x, y2 + radius);
				pathDashed.lineTo(x, viewBg);
				canvas.drawPath(pathDashed, paintDashed);
				// The label is shifted left by textPadding, and its baseline sits at the fixed
				// viewH.
				canvas.drawText(minute2timeString(time), x - textPadding, viewH, paintTime);
			}
		}
		super.onDraw(canvas);
	}

	/**
	 * Colours both circle paints by the high value, using the same bands as BPDetailsDraw: below
	 * 110, 110–129, 130–139, 140–159, 160–179, and 180 or more.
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
	
	private String minute2timeString(int time){
		return TimeFormatUtils.getInstance().minuteToTimeStringNoAMPM(time, is24Hour);
	}

}
