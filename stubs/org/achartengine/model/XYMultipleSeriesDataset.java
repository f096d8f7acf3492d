/*
 * Stand-in for org.achartengine.model.XYMultipleSeriesDataset (AChartEngine). The chart
 * library cannot be had here; this dataset keeps its series in order.
 */
package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The series of one chart.
 */
public class XYMultipleSeriesDataset {

	private final List<XYSeries> series = new ArrayList<XYSeries>();

	/**
	 * Inserts the series at the index.
	 */
	public void addSeries(int index, XYSeries xySeries) {
		series.add(index, xySeries);
	}

	public int getSeriesCount() {
		return series.size();
	}

	public XYSeries getSeriesAt(int index) {
		return series.get(index);
	}
}
