/*
 * Stand-in for org.achartengine.renderer.XYMultipleSeriesRenderer (AChartEngine). The chart
 * library is a renderer that cannot be had here and is not rebuilt: these settings are only
 * kept.
 */
package org.achartengine.renderer;

import android.graphics.Paint;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * How a chart of several series is drawn, with one y-axis per scale.
 */
public class XYMultipleSeriesRenderer {

	private final int scaleNumber;
	private final List<XYSeriesRenderer> seriesRenderers = new ArrayList<XYSeriesRenderer>();

	private float labelsTextSize;
	private boolean showLegend;
	private boolean showGrid;
	private boolean antialiasing;
	private boolean showAxes;
	private boolean panXEnabled, panYEnabled;
	private boolean zoomXEnabled, zoomYEnabled;
	private boolean zoomButtonsVisible;
	private int[] margins;
	private int marginsColor;
	private int gridColor;
	private int xLabelsColor;
	private float yLabelsPadding;

	private final double[] yAxisMax;
	private final int[] yLabelsColor;
	private final Paint.Align[] yLabelsAlign;
	private final Paint.Align[] yAxisAlign;

	/**
	 * @param scaleNumber the number of y-axis scales
	 */
	public XYMultipleSeriesRenderer(int scaleNumber) {
		this.scaleNumber = scaleNumber;
		yAxisMax = new double[scaleNumber];
		Arrays.fill(yAxisMax, Double.NaN);
		yLabelsColor = new int[scaleNumber];
		yLabelsAlign = new Paint.Align[scaleNumber];
		yAxisAlign = new Paint.Align[scaleNumber];
	}

	public void addSeriesRenderer(XYSeriesRenderer renderer) {
		seriesRenderers.add(renderer);
	}

	public int getSeriesRendererCount() {
		return seriesRenderers.size();
	}

	public void setLabelsTextSize(float size) {
		labelsTextSize = size;
	}

	public void setShowLegend(boolean show) {
		showLegend = show;
	}

	public void setShowGrid(boolean show) {
		showGrid = show;
	}

	public void setAntialiasing(boolean antialiasing) {
		this.antialiasing = antialiasing;
	}

	public void setShowAxes(boolean show) {
		showAxes = show;
	}

	/**
	 * @param max the highest value shown on the scale's y-axis
	 * @param scale the y-axis scale
	 */
	public void setYAxisMax(double max, int scale) {
		yAxisMax[scale] = max;
	}

	public void setPanEnabled(boolean enabledX, boolean enabledY) {
		panXEnabled = enabledX;
		panYEnabled = enabledY;
	}

	public void setZoomEnabled(boolean enabledX, boolean enabledY) {
		zoomXEnabled = enabledX;
		zoomYEnabled = enabledY;
	}

	public void setZoomButtonsVisible(boolean visible) {
		zoomButtonsVisible = visible;
	}

	/**
	 * @param margins top, left, bottom, right, in pixels
	 */
	public void setMargins(int[] margins) {
		this.margins = margins;
	}

	public void setMarginsColor(int color) {
		marginsColor = color;
	}

	public void setGridColor(int color) {
		gridColor = color;
	}

	public void setXLabelsColor(int color) {
		xLabelsColor = color;
	}

	public void setYLabelsColor(int scale, int color) {
		yLabelsColor[scale] = color;
	}

	public void setYLabelsPadding(float padding) {
		yLabelsPadding = padding;
	}

	public void setYLabelsAlign(Paint.Align align, int scale) {
		yLabelsAlign[scale] = align;
	}

	public void setYAxisAlign(Paint.Align align, int scale) {
		yAxisAlign[scale] = align;
	}
}
