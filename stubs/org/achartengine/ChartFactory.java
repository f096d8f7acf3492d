/*
 * Stand-in for org.achartengine.ChartFactory (AChartEngine). The chart library is a renderer
 * that cannot be had here and is not rebuilt: the chart views made here are plain stand-in
 * GraphicalViews holding what they were given.
 */
package org.achartengine;

import android.content.Context;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

/**
 * Makes chart views.
 */
public final class ChartFactory {

	private ChartFactory() {
	}

	/**
	 * A smoothed line chart.
	 *
	 * @param dataset the series, one per series renderer
	 * @param renderer the chart settings, one series renderer per series
	 * @param smoothness how much the lines are smoothed
	 * @throws IllegalArgumentException if dataset and renderer are missing or do not hold the
	 *             same number of series
	 */
	public static GraphicalView getCubeLineChartView(Context context,
			XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer, float smoothness) {
		if (dataset == null || renderer == null
				|| dataset.getSeriesCount() != renderer.getSeriesRendererCount()) {
			throw new IllegalArgumentException(
					"dataset and renderer must hold the same number of series");
		}
		return new GraphicalView(context, dataset, renderer, smoothness);
	}
}
