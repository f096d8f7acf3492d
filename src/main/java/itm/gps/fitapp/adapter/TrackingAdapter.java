/*
 * Renders tracking rows in the result_item_view layout, placing values, propertyTypes and units
 * from three parallel lists at one index into the value, type and unit text views; a new row is
 * inflated per call.
 */
package itm.gps.fitapp.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import itm.gps.R;

import java.util.ArrayList;

public class TrackingAdapter extends ArrayAdapter<String> {
	private final Activity context;
	private ArrayList<String> units = new ArrayList<String>();
	private ArrayList<String> values = new ArrayList<String>();
	private ArrayList<String> propertyTypes = new ArrayList<String>();

	public TrackingAdapter(Activity context, ArrayList<String> values, ArrayList<String> propertyTypes, ArrayList<String> units) {
		// Here units, not values, is passed to ArrayAdapter, so the units list decides how many
		// rows exist and the other two lists must be at least that long.
		super(context, R.layout.result_item_view, units);
		this.context = context;
		this.values = values;
		this.units = units;
		this.propertyTypes = propertyTypes;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = context.getLayoutInflater();
		View rowView = inflater.inflate(R.layout.result_item_view, null, true);
		TextView label = (TextView) rowView.findViewById(R.id.value);
		TextView type = (TextView) rowView.findViewById(R.id.type);
		TextView unit = (TextView) rowView.findViewById(R.id.unit);

		type.setText(propertyTypes.get(position));
		label.setText(values.get(position));
		unit.setText(units.get(position));
		return rowView;
	}
}
