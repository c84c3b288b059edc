/*
 * Marker for an MPAndroidChart chart that shows the highlighted point's high and low values in
 * mmHg, followed by a time string. The entry's x value is used as an index into the three lists
 * given to setChartView, so those lists must be set before any highlight and must line up index by
 * index.
 */
package com.yc.wanjia.bpprotocol;

import android.content.Context;
import android.widget.TextView;

import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;
import com.github.mikephil.charting.utils.Utils;
import com.yc.wanjia.R;

import java.util.ArrayList;

public class BpMarkerView extends MarkerView {

	private TextView tvContent;

	private ArrayList<Integer> xValueList;
	private ArrayList<Integer> yValueList;
	private ArrayList<Integer> yValueList2;

	public BpMarkerView(Context context, int layoutResource) {
		super(context, layoutResource);
		tvContent = findViewById(R.id.tvContent);
	}

	@Override
	public void refreshContent(Entry e, Highlight highlight) {
		 // getX is cast to int, so an x of 2.0 reads index 2 from all three lists. Values are
		 // shown with no decimals and no thousands separators, for example "120 / 80mmHg "
		 // followed by the formatted time.
		 tvContent.setText(Utils.formatNumber(yValueList.get((int) e.getX()), 0,  
				 false) + " / " + Utils.formatNumber(yValueList2.get((int) e.getX()), 0,  
						 false) + "mmHg " + new CustomRateXValueFormatter(true).getTimeStringInSecond(xValueList.get((int) e.getX())));
		super.refreshContent(e, highlight);
	}

	@Override
	public MPPointF getOffset() {
		// Moves the marker left by half its width and up by its full height, so it sits centred
		// above the highlighted point.
		return new MPPointF(-(getWidth() / 2), -getHeight());
	}

	/**
	 * Stores the list references themselves, so later changes to these lists show up in the
	 * marker.
	 */
	public void setChartView(Chart chart, ArrayList<Integer> x, ArrayList<Integer> y, ArrayList<Integer> y2) {
		xValueList = x;
		yValueList = y;
		yValueList2 = y2;
		setChartView(chart);
	}

}
