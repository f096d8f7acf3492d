/*
 * Shows a list of summary rows for the activity held by the host ResultActivity, with the date and
 * time in a header and an editable note in a footer. onCreateView fills three lists (values,
 * labels and units) that ResultAdapter reads in parallel, switching between metric and imperial
 * values based on the flag read in onCreate. The comment field created there is exposed through
 * getComment.
 */
package itm.gps.fitapp.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import itm.gps.R;
import itm.gps.fitapp.activity.ResultActivity;
import itm.gps.fitapp.activitycategory.ActivityCategory;
import itm.gps.fitapp.adapter.ResultAdapter;
import itm.gps.fitapp.util.TimeUtil;
import itm.gps.fitapp.util.UnitConvertUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * Fragment for a detailed result item.
 * 
 */
public class ResultFragment extends Fragment {

    /** Bundle argument key */
    public static final String BUNDLE_ARGUMENT_IMPERIAL_SYSTEM_ACTIVATED = "imperial_system_activated";

    /** Boolean if the user has activated the imperial system */
    private boolean imperialSystemActivated = false;

    /** User comment for the run */
    private EditText comment;

    /**
     * Creates a new instance of {@link Fragment} with the given arguments
     * 
     * @param id {@link Integer} page number of the fragment
     * @param imperialSystemActivated {@link Boolean} if the user has activated
     *        the imperial system
     * @return {@link Fragment}
     */
    public static Fragment newInstance(int id, boolean imperialSystemActivated) {
        // Stores only the imperial flag in the arguments, and onCreate reads it back.
        Fragment fragment = new ResultFragment();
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
            // Without arguments the flag stays false, so metric values and units are shown.
            imperialSystemActivated = args.getBoolean(BUNDLE_ARGUMENT_IMPERIAL_SYSTEM_ACTIVATED);
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
            final Bundle savedInstanceState) {
        // The host must be a ResultActivity; the activity data comes from its getCategory.
        View view = inflater.inflate(R.layout.result_fragment, null);

        ActivityCategory stat = ((ResultActivity) getActivity()).getCategory();

        // Get the unit on the base of the selection in the options
        // (Kilometers/Miles)
        String vUnit = imperialSystemActivated ? getString(R.string.unit_mph_short)
                : getString(R.string.unit_kmh_short);
        String pUnit = imperialSystemActivated ? getString(R.string.unit_minutes_per_mile_short)
                : getString(R.string.unit_minutes_per_kilometer_short);

        // Formats values to exactly two decimals. Example: 7.5 becomes "7.50".
        DecimalFormat formatTwoDigits = new DecimalFormat("0.00");
        // Every row must add exactly one entry to each of value, information and unit, so the
        // three lists stay aligned by index for the adapter.
        ArrayList<String> value = new ArrayList<String>();
        ArrayList<String> information = new ArrayList<String>();
        ArrayList<String> unit = new ArrayList<String>();
        value.add(stat.getFormatedDur());
        information.add(getString(R.string.category_property_duration));
        // Duration is shown with an empty unit entry, which keeps the lists aligned.
        unit.add("");

        // The pause row appears only when some pause time was recorded.
        if (stat.getPauseTime() > 0) {
            value.add(stat.getFormatedPause());
            information.add(getResources().getString(R.string.tracking_activity_pause));
            unit.add("");
        }

        information.add(getString(R.string.category_property_distance));

        if (imperialSystemActivated) {
            unit.add(getString(R.string.unit_mi_short));
            value.add(stat.getMiles());
        } else {
            unit.add(getString(R.string.unit_km_short));
            value.add(stat.getKilometer());
        }

        value.add(String.valueOf(stat.getCal()));
        information.add(getString(R.string.category_property_calories));
        unit.add(getString(R.string.unit_kcal));

        // The top speed row appears only for a positive value; in imperial mode it is converted
        // from km/h to mph before formatting.
        if (stat.getVmax() > 0) {
            information.add(getString(R.string.category_property_vmax));

            if (imperialSystemActivated) {
                value.add(formatTwoDigits.format(UnitConvertUtil.convertKmhToMph(stat.getVmax())));
            } else {
                value.add(formatTwoDigits.format(stat.getVmax()));
            }

            unit.add(vUnit);
        }

        information.add(getString(R.string.category_property_speed_avg));

        if (imperialSystemActivated) {
            value.add(formatTwoDigits.format(stat.getAverageMph()));
        } else {
            value.add(formatTwoDigits.format(stat.getVelocity()));
        }

        unit.add(vUnit);

        information.add(getString(R.string.category_property_pace_avg));

        // Pace is split into whole minutes and seconds. Example: a pace of 5.75 passes 5 and (int)
        // 345.0 % 60 = 45 to formatTime.
        if (imperialSystemActivated) {
            value.add(TimeUtil.formatTime((int) stat.getPaceMinMiles(),
                    (int) (stat.getPaceMinMiles() * 60) % 60));
        } else {
            value.add(TimeUtil.formatTime((int) stat.getPaceMin(),
                    (int) (stat.getPaceMin() * 60) % 60));
        }
        unit.add(pUnit);

        String[] height = ((ResultActivity) getActivity()).getHeight();

        // The elevation row is added only when there are more than four height samples.
        if (height != null && height.length > 4) {
            information.add(getString(R.string.category_property_elevation));
            if (imperialSystemActivated) {
                unit.add(getString(R.string.unit_meter_short));
            } else {
                unit.add(getString(R.string.unit_meter_short));
            }

            int max = 0;
            // max starts at 0 and min at 10000, so real samples replace them while scanning.
            int min = 10000;

            for (String s : height) {
                if (Integer.valueOf(s) > max) {
                    max = Integer.valueOf(s);
                }
                if (Integer.valueOf(s) < min) {
                    min = Integer.valueOf(s);
                }
            }

            // Shows the midpoint of the height range, using integer division. Example: max 120 and
            // min 80 give 40 / 2 + 80 = 100.
            value.add(String.valueOf((max - min) / 2 + min));
        }

        // Add user comment view
        View footer = inflater.inflate(R.layout.result_comment_item_view, null, true);
        // The field is kept so getComment can return it, and it is filled with the stored note.
        this.comment = (EditText) footer.findViewById(R.id.etComment);
        this.comment.setText(stat.getNote().toString());

        // Add activity date
        View header = inflater.inflate(R.layout.result_date_item_view, null, true);
        TextView tvDate = (TextView) header.findViewById(R.id.label);
        // Date and time go into a header view that scrolls with the list.
        tvDate.setText(stat.getDate());

        // Add activity time
        TextView tvTime = (TextView) header.findViewById(R.id.time);
        tvTime.setText(stat.getTime());

        ListView listView = (ListView) view.findViewById(R.id.listView);

        // add information to listview
        listView.addHeaderView(header);
        // The header and footer are added before setAdapter; older Android releases reject
        // addHeaderView once an adapter is set.
        listView.addFooterView(footer);
        listView.setAdapter(new ResultAdapter(getActivity(), value, information, unit));
        // A transparent selector stops the rows from showing a pressed highlight.
        listView.setSelector(android.R.color.transparent);
        listView.setDivider(getResources().getDrawable(R.drawable.divider_horizontal_bright));

        return view;
    }

    /**
     * @return the comment
     */
    public EditText getComment() {
        // Returns null until onCreateView has run.
        return comment;
    }

}
