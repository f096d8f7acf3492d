/*
 * Draws a two-line chart of height and speed against distance covered, for the activity held by
 * the host ResultActivity. onCreate reads the imperial flag from the arguments. onCreateView then
 * calls reload, which builds both series and records the peak values in maxHeight and vMax, and
 * only after that calls getRenderer, which uses those peaks as the y-axis maxima. Samples are
 * first eased toward each new reading and then averaged in groups whose size grows with the number
 * of samples. When imperial units are active, x and y values and the axis labels are converted to
 * miles, feet and mph.
 */
package itm.gps.fitapp.fragment;

import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import itm.gps.R;
import itm.gps.fitapp.activity.ResultActivity;
import itm.gps.fitapp.activitycategory.ActivityCategory;
import itm.gps.fitapp.tracking.Distance;
import itm.gps.fitapp.util.UnitConvertUtil;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

/**
 * Fragment showing the elevation and speed chart of a result.
 */
public class ResultChartFragment extends Fragment {
    /** Bundle argument key */
    public static final String BUNDLE_ARGUMENT_IMPERIAL_SYSTEM_ACTIVATED = "imperial_system_activated";

    /** Boolean if the user has activated the imperial system */
    private boolean imperialSystemActivated = false;

    /** Values for charts */
    private XYMultipleSeriesDataset mDataset;

    /**
     * Chart view built in onCreateView and added to the R.id.chart container of the inflated
     * layout.
     */
    private GraphicalView mChartView;

    /** Max height for the graph */
    private int maxHeight = 0;

    /** Max velocity for the graph and the y-axis */
    private double vMax = 0;

    /**
     * Stores only the imperial flag in the arguments bundle, so the flag is restored with the
     * fragment and read back in onCreate.
     */
    public static Fragment newInstance(int id, boolean imperialSystemActivated) {
        Fragment fragment = new ResultChartFragment();
        Bundle args = new Bundle();
        args.putBoolean(BUNDLE_ARGUMENT_IMPERIAL_SYSTEM_ACTIVATED, imperialSystemActivated);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Bundle args = getArguments();
        if (args != null) {
            // Without arguments the flag keeps its default of false, so metric units are used.
            imperialSystemActivated = args.getBoolean(BUNDLE_ARGUMENT_IMPERIAL_SYSTEM_ACTIVATED);
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
            final Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.result_chart_fragment, null);

        // reload must run before getRenderer, because the renderer reads maxHeight and vMax as its
        // y-axis maxima and reload is what sets them.
        mDataset = reload();
        XYMultipleSeriesRenderer mRenderer = getRenderer();

        LinearLayout chart_container = (LinearLayout) view.findViewById(R.id.chart);

        // Draws the dataset as a smoothed cubic line; 0.45f is the smoothness value passed to the
        // chart library.
        mChartView = ChartFactory.getCubeLineChartView(getActivity(), mDataset, mRenderer, 0.45f);
        chart_container.addView(mChartView);

        // Only the imperial case rewrites the unit labels; in the metric case the labels come from
        // the layout as they are.
        if (imperialSystemActivated) {
            ((TextView) view.findViewById(R.id.elevation))
                    .setText(getString(R.string.result_activity_chart_elevation_ft));
            ((TextView) view.findViewById(R.id.speed))
                    .setText(getString(R.string.result_activity_chart_speed_mph));
            ((TextView) view.findViewById(R.id.distance))
                    .setText(getString(R.string.result_activity_chart_distance_mi));
        }

        return view;
    }

    /**
     * Builds the chart values.
     * 
     * @return {@link XYMultipleSeriesDataset}
     */
    private XYMultipleSeriesDataset reload() {
        // The host must be a ResultActivity. Heights, latitudes, longitudes and timestamps are
        // read in parallel by the same index, so each coordinate and timestamp array needs at
        // least as many entries as the height array.
        ActivityCategory stat = ((ResultActivity) getActivity()).getCategory();
        String[] height = ((ResultActivity) getActivity()).getHeight();
        String[] latitudes = stat.getLatitude().split(";");
        String[] longitudes = stat.getLongitude().split(";");
        String[] timestamps = stat.getTimestamps().split(";");

        // The second constructor argument is the scale index: height uses y-axis 0 and speed uses
        // y-axis 1, matching the renderer set up with two scales.
        XYSeries heightSeries = new XYSeries("Height", 0);
        XYSeries speedSeries = new XYSeries("Speed", 1);

        double totalDistance = 0;
        double velocity = 0;

        // Calculate the velocity for the graph and smooth the curve for better
        // viewing results.
        double velocity_add = 0;
        int height_add = 0;
        // 9999 marks that no height has been taken yet, so the first sample seeds the smoothing.
        int actual_height = 9999;
        int smoothing_steps = 0;
        int steps = 0;
        boolean firstAdd = true;

        // A point is emitted for every smoothing_steps + 1 segments. Example: 100 heights give
        // smoothing_steps 3 and 99 segments, so points are emitted at i = 3, 7, …, 95 (24 points),
        // and the segments from i = 96 to 98 are summed but never emitted. With 8 heights or
        // fewer, every segment becomes a point.
        if (height.length > 256) {
            smoothing_steps = 8;
        } else if (height.length > 128) {
            smoothing_steps = 6;
        } else if (height.length > 64) {
            smoothing_steps = 3;
        } else if (height.length > 32) {
            smoothing_steps = 2;
        } else if (height.length > 8) {
            smoothing_steps = 1;
        }

        // Walks the segments between consecutive samples, so the loop runs height.length - 1 times
        // and the last height is never read.
        for (int i = 0; i < height.length - 1; i++) {
            double d = Distance.calculateDistance(Double.parseDouble(latitudes[i]),
                    Double.parseDouble(longitudes[i]), Double.parseDouble(latitudes[i + 1]),
                    Double.parseDouble(longitudes[i + 1]));
            totalDistance += d;

            // t is the timestamp difference cast to int. In the next line t / 60 is integer
            // division. Example: t = 150 and d = 2 give t / 60 = 2, then 2 / 2 = 1, then v = 60.
            int t = (int) (Long.parseLong(timestamps[i + 1]) - Long.parseLong(timestamps[i]));
            double v = 60 / ((t / 60) / d);

            // code for smooth curve
            double x = i > 0 ? totalDistance / 1000 : 0;
            // x is the running distance divided by 1000, which the imperial branch converts as
            // kilometres, and it is 0 on the first segment. velocity starts at a quarter of the
            // first reading and then moves a quarter of the way toward each new reading. Example:
            // a current 8 and a reading of 12 give 9.
            if (i == 0) {
                velocity = v / 4;
            } else if (v > velocity) {
                velocity = velocity + ((v - velocity) / 4);
            } else if (v < velocity) {
                velocity = velocity - ((velocity - v) / 4);
            }
            // Sums the eased velocity so the emitted point is the group average.
            velocity_add += velocity;

            int act_height = Integer.parseInt(height[i]);
            if (actual_height == 9999) {
                actual_height = act_height;
            }

            // Height moves half the gap toward the new sample, with integer division. Example: a
            // current 100 and a sample of 105 give 102.
            if (act_height > actual_height) {
                actual_height = actual_height + ((act_height - actual_height) / 2);
            } else if (act_height < actual_height) {
                actual_height = actual_height - ((actual_height - act_height) / 2);
            }
            height_add += actual_height;

            // Emits the group average once steps reaches smoothing_steps, then resets the group.
            if (steps >= smoothing_steps) {
                double tmpV;
                int tmpH;

                // The first emitted point is placed at x = 0 so the curve starts at the left edge.
                if (firstAdd) {
                    x = 0;
                }

                // The height average uses integer division and the velocity average uses double
                // division, both over smoothing_steps + 1 samples.
                tmpH = height_add / (smoothing_steps + 1);
                tmpV = velocity_add / (smoothing_steps + 1);

                heightSeries
                        .add(imperialSystemActivated ? UnitConvertUtil.convertKilometerToMile(x)
                                : x,
                                imperialSystemActivated ? UnitConvertUtil
                                        .convertMeterToFeet(tmpH) : tmpH);
                speedSeries.add(
                        imperialSystemActivated ? UnitConvertUtil.convertKilometerToMile(x) : x,
                        imperialSystemActivated ? UnitConvertUtil.convertKmhToMph(tmpV) : tmpV);

                // Peaks are tracked in metric values before conversion; getRenderer applies the
                // imperial conversion to them.
                if (tmpV > vMax) {
                    vMax = tmpV;
                }

                if (tmpH > maxHeight) {
                    maxHeight = tmpH;
                }

                // Clears the group sums and counter so the next point averages only new segments.
                height_add = 0;
                velocity_add = 0;
                steps = 0;
                firstAdd = false;
            } else {
                steps++;
            }
        }

        // Series indexes 0 and 1 match the order in which getRenderer adds the height and speed
        // renderers.
        XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
        dataset.addSeries(0, heightSeries);
        dataset.addSeries(1, speedSeries);

        return dataset;
    }

    /**
     * Returns the multiple series chart renderer.
     * 
     * @return {@link XYMultipleSeriesRenderer}
     */
    private XYMultipleSeriesRenderer getRenderer() {
        // Two scales give two independent y-axes: height on scale 0 and speed on scale 1.
        XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer(2);

        // The first series renderer styles series 0 (height), as a line with the area below it
        // filled.
        XYSeriesRenderer heightRenderer = new XYSeriesRenderer();
        heightRenderer.setColor(getResources().getColor(R.color.chart_height_line_color));
        heightRenderer.setLineWidth(getResources().getDimensionPixelSize(R.dimen.chartLineHeight));
        heightRenderer.setFillPoints(true);
        heightRenderer.setFillBelowLine(true);
        heightRenderer
                .setFillBelowLineColor(getResources().getColor(R.color.chart_height_fill_color));
        renderer.addSeriesRenderer(heightRenderer);

        // The second series renderer styles series 1 (speed), as a line with no fill.
        XYSeriesRenderer speedRenderer = new XYSeriesRenderer();
        speedRenderer.setColor(getResources().getColor(R.color.chart_speed_line_color));
        speedRenderer.setLineWidth(getResources()
                .getDimensionPixelSize(R.dimen.chartSpeedLineHeight));
        speedRenderer.setFillPoints(true);
        renderer.addSeriesRenderer(speedRenderer);

        renderer.setLabelsTextSize(getResources().getDimensionPixelSize(R.dimen.chartLabelTextSize));

        renderer.setShowLegend(false);
        renderer.setShowGrid(true);
        renderer.setAntialiasing(true);
        renderer.setShowAxes(false);

        // The y maxima leave headroom above the peaks: 50 above the height and 1 above the speed.
        // Example in metric: maxHeight 300 and vMax 12.4 give axis maxima of 350 and 13.4.
        if (imperialSystemActivated) {
            renderer.setYAxisMax(UnitConvertUtil.convertMeterToFeet(maxHeight) + 50, 0);
            renderer.setYAxisMax(UnitConvertUtil.convertKmhToMph(vMax + 1), 1);
        } else {
            renderer.setYAxisMax(maxHeight + 50, 0);
            renderer.setYAxisMax(vMax + 1, 1);
        }

        // Pan, zoom and zoom buttons are turned off, so the chart stays fixed.
        renderer.setPanEnabled(false, false);
        renderer.setZoomEnabled(false, false);
        renderer.setZoomButtonsVisible(false);

        // The chart library reads margins in the order top, left, bottom, right, so the bottom
        // margin is zero here.
        renderer.setMargins(new int[] {
                getResources().getDimensionPixelSize(R.dimen.paddingChartTop),
                getResources().getDimensionPixelSize(R.dimen.paddingChart), 0,
                getResources().getDimensionPixelSize(R.dimen.paddingChart)
        });

        renderer.setGridColor(getResources().getColor(R.color.chart_grid_color));
        renderer.setYLabelsColor(0, getResources().getColor(R.color.chart_height_line_color));
        renderer.setYLabelsColor(1, getResources().getColor(R.color.chart_speed_line_color));
        renderer.setYLabelsPadding(getResources().getDimensionPixelSize(R.dimen.paddingVerySmall));
        renderer.setXLabelsColor(getResources().getColor(R.color.list_item_text));

        // An alpha of 0 makes the margin area transparent, so the layout background shows through.
        renderer.setMarginsColor(Color.argb(0, 1, 1, 1));

        // Height labels stay on the left, right-aligned. The speed axis is moved to the right edge
        // with its labels left-aligned, so the two scales don't overlap.
        renderer.setYLabelsAlign(Paint.Align.RIGHT, 0);
        renderer.setYLabelsAlign(Paint.Align.LEFT, 1);
        renderer.setYAxisAlign(Paint.Align.RIGHT, 1);

        return renderer;
    }
}
