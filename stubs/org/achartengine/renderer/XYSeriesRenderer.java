/*
 * Stand-in for org.achartengine.renderer.XYSeriesRenderer (AChartEngine). The chart library
 * is a renderer that cannot be had here and is not rebuilt: these settings are only kept.
 */
package org.achartengine.renderer;

/**
 * How one series is drawn.
 */
public class XYSeriesRenderer {

	private int color;
	private float lineWidth;
	private boolean fillPoints;
	private boolean fillBelowLine;
	private int fillBelowLineColor;

	public void setColor(int color) {
		this.color = color;
	}

	public void setLineWidth(float lineWidth) {
		this.lineWidth = lineWidth;
	}

	public void setFillPoints(boolean fill) {
		this.fillPoints = fill;
	}

	public void setFillBelowLine(boolean fill) {
		this.fillBelowLine = fill;
	}

	public void setFillBelowLineColor(int color) {
		this.fillBelowLineColor = color;
	}
}
