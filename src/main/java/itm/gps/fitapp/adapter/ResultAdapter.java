/*
 * Shows one result row per entry, made of a value, its type label and its unit, read at the same
 * index from three parallel lists; each getView call inflates a new row from result_item_view.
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

public class ResultAdapter extends ArrayAdapter<String> {
	private final Activity context;
	private ArrayList<String> type = new ArrayList<String>();
	private ArrayList<String> values = new ArrayList<String>();
	private ArrayList<String> unit = new ArrayList<String>();

	public ResultAdapter(Activity context, ArrayList<String> values,
			ArrayList<String> type, ArrayList<String> unit) {
		// Only values is handed to ArrayAdapter, so its size sets the row count; type and unit
		// must be at least as long, or get throws IndexOutOfBoundsException.
		super(context, R.layout.result_item_view, values);
		this.context = context;
		this.values = values;
		this.type = type;
		this.unit = unit;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = context.getLayoutInflater();
		View rowView = inflater.inflate(R.layout.result_item_view, null, true);
		TextView layout_values = (TextView) rowView
				.findViewById(R.id.value);
		TextView layout_type = (TextView) rowView
				.findViewById(R.id.type);
		TextView layout_unit = (TextView) rowView
				.findViewById(R.id.unit);
		layout_values.setText(values.get(position));
		layout_type.setText(type.get(position));
		layout_unit.setText(unit.get(position));
		return rowView;
	}
}
