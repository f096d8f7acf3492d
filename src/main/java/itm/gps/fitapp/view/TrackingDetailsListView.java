/*
 * Shows four live tracking values: current pace, average pace, speed and top speed, each as a
 * label, value and unit row. update() stores the four preformatted strings and the unit flag in
 * fields, refills the item list with the four row kinds in fixed order, and notifies the adapter.
 * The adapter's getView then reads those fields for each row. Until update is first called, the
 * list has no rows.
 */
package itm.gps.fitapp.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ListView;
import android.widget.TextView;

import itm.gps.R;
import itm.gps.fitapp.account.AccountPreferences;

import java.util.ArrayList;

public class TrackingDetailsListView extends ListView {

	/**
	 * Each row kind carries a numeric id; valueOf(int) looks up a constant by that id and returns
	 * null if none matches.
	 */
	public enum TrackingDetailsItem {
		PACE(0),
		PACE_AVG(1),
		SPEED(2),
		VMAX(3);

		private int id;

		TrackingDetailsItem(int id) {
			this.id = id;
		}

		public static TrackingDetailsItem valueOf(int id) {
			for (TrackingDetailsItem item : TrackingDetailsItem.values()) {
				if (item.id == id)
					return item;
			}
			return null;
		}
	}

	private class TrackingDetailsAdapter extends BaseAdapter implements Filterable {

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return -1;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Every row uses the same layout, so any recycled view can be reused as it is.
			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.result_item_view, parent, false);
			}

            TextView textValue = (TextView) convertView.findViewById(R.id.value);
			TextView textType = (TextView) convertView.findViewById(R.id.type);
			TextView textUnit = (TextView) convertView.findViewById(R.id.unit);
            Context context = getContext();
			// The row kind picks the label and which stored string to show; the unit label follows
			// the imperial flag.
			switch (items.get(position)) {
				case PACE:
					textType.setText(context.getString(R.string.category_property_pace_current));
					textValue.setText(pace);
					textUnit.setText(imperialSystemActivated ? context.getString(R.string.unit_minutes_per_mile_short) : context.getString(R.string.unit_minutes_per_kilometer_short));
					break;
				case PACE_AVG:
					textType.setText(context.getString(R.string.category_property_pace_avg));
					textValue.setText(paceAvg);
					textUnit.setText(imperialSystemActivated ? context.getString(R.string.unit_minutes_per_mile_short) : context.getString(R.string.unit_minutes_per_kilometer_short));
					break;
				case SPEED:
					textType.setText(context.getString(R.string.category_property_speed));
					textValue.setText(speed);
					textUnit.setText(imperialSystemActivated ? context.getString(R.string.unit_mph_short) : context.getString(R.string.unit_kmh_short));
					break;
				case VMAX:
					textType.setText(context.getString(R.string.category_property_vmax));
					textValue.setText(vmax);
					textUnit.setText(imperialSystemActivated ? context.getString(R.string.unit_mph_short) : context.getString(R.string.unit_kmh_short));
					break;
			}
			return convertView;
		}

		@Override
		public Filter getFilter() {
			return null;
		}
	}

	private TrackingDetailsAdapter adapter;
	private AccountPreferences preferences;

	private boolean imperialSystemActivated = false;

	/**
	 * List items.
	 */
	private ArrayList<TrackingDetailsItem> items = new ArrayList<TrackingDetailsItem>();

	/**
	 * Both constructors run init, which creates the adapter before onFinishInflate attaches it;
	 * after XML inflation, onFinishInflate runs again and sets the same adapter.
	 */
	public TrackingDetailsListView(Context context) {
		super(context);
		init(context);
	}

	public TrackingDetailsListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public void init(Context context) {
		preferences = new AccountPreferences(context);
		adapter = new TrackingDetailsAdapter();
		onFinishInflate();
	}

	@Override
	public void onFinishInflate() {
		super.onFinishInflate();
		setAdapter(adapter);
		setDivider(getResources().getDrawable(R.drawable.divider_horizontal_bright));
	}

	/**
	 * Returns 0 before the first update and 4 after.
	 */
	public int getCount() {
		return items.size();
	}

	/**
	 * Update list.
	 */
	public void update(boolean imperialSystemActivated, String pace, String paceAvg, String speed, String vmax) {
        this.pace = pace;
        this.paceAvg = paceAvg;
        this.speed = speed;
        this.vmax = vmax;
		this.imperialSystemActivated = imperialSystemActivated;

		// Clearing first keeps repeated updates from growing the list past four rows.
		items.clear();
		items.add(TrackingDetailsItem.PACE);
		items.add(TrackingDetailsItem.PACE_AVG);
		items.add(TrackingDetailsItem.SPEED);
		items.add(TrackingDetailsItem.VMAX);

		adapter.notifyDataSetChanged();
	}


    /**
     * Set only by update and read by getView, so rows show null values until update has run.
     */
    private String pace;
    private String paceAvg;
    private String speed;
    private String vmax;
}
