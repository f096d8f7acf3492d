/*
 * Stand-in for org.achartengine.model.XYSeries (AChartEngine). The chart library cannot be
 * had here; this series keeps the points added to it.
 */
package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A titled series of (x, y) points, drawn against one y-axis scale.
 */
public class XYSeries {

	private final String title;
	private final int scaleNumber;
	private final List<Double> xs = new ArrayList<Double>();
	private final List<Double> ys = new ArrayList<Double>();

	/**
	 * @param title the series' name
	 * @param scaleNumber the y-axis scale the series is drawn against
	 */
	public XYSeries(String title, int scaleNumber) {
		this.title = title;
		this.scaleNumber = scaleNumber;
	}

	public void add(double x, double y) {
		xs.add(x);
		ys.add(y);
	}

	public int getItemCount() {
		return xs.size();
	}

	public double getX(int index) {
		return xs.get(index);
	}

	public double getY(int index) {
		return ys.get(index);
	}
}
