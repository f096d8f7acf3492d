/*
 * Stand-in for org.achartengine.GraphicalView (AChartEngine). The chart library is a renderer
 * that cannot be had here and is not rebuilt: this plain View draws no chart; it holds the
 * dataset and renderer it was made with.
 */
package org.achartengine;

import android.content.Context;
import android.view.View;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

/**
 * The view of a chart.
 */
public class GraphicalView extends View {

	private final XYMultipleSeriesDataset dataset;
	private final XYMultipleSeriesRenderer renderer;
	private final float smoothness;

	/**
	 * Made by {@link ChartFactory}.
	 */
	GraphicalView(Context context, XYMultipleSeriesDataset dataset,
			XYMultipleSeriesRenderer renderer, float smoothness) {
		super(context);
		this.dataset = dataset;
		this.renderer = renderer;
		this.smoothness = smoothness;
	}

	/**
	 * For tests: the values the chart was given.
	 */
	public XYMultipleSeriesDataset getDataset() {
		return dataset;
	}

	/**
	 * For tests: the settings the chart was given.
	 */
	public XYMultipleSeriesRenderer getRenderer() {
		return renderer;
	}
}
