/*
 * Fills a list with two-text rows, pairing props[i] as the label with value[i] as its text; each
 * getView call inflates a new row from new_activity_item_view.
 */
package itm.gps.fitapp.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import itm.gps.R;

public class NewActivityAdapter extends ArrayAdapter<String> {
	private final Activity context;
	private final String[] props;
	private final String[] value;
	
	public NewActivityAdapter(Activity context, String[] props, String[] value) {
		// The row count comes from props, so value must hold at least as many entries or getView
		// throws ArrayIndexOutOfBoundsException.
		super(context, R.layout.new_activity_item_view, props);
		this.context = context;
		this.props = props;
		this.value = value;
	}
		
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = context.getLayoutInflater();
		View rowView = inflater.inflate(R.layout.new_activity_item_view, null, true);
		
		TextView label = (TextView) rowView.findViewById(R.id.label);
		TextView v = (TextView) rowView.findViewById(R.id.value);
		
		label.setText(props[position]);
		v.setText(value[position]);
		
		return rowView;
	}
}
