/*
 * Fills a chooser list with one row per sport string, taking each row's icon from ActivityCategory
 * by the same position, so the array's order must match the category numbering.
 */
package itm.gps.fitapp.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import itm.gps.R;
import itm.gps.fitapp.activitycategory.ActivityCategory;

/**
 * Shows one row per sport, its icon beside its title; the position is the sport's type.
 */
public class CategoryAdapter extends ArrayAdapter<String> {
	private final Activity context;
	private final String[] sports;
	
	public CategoryAdapter(Activity context, String[] sports) {
		super(context, R.layout.chooser_list_item_view, sports);
		this.context = context;
		this.sports = sports;
	}
		
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows are recycled: a given convertView is reused and only a missing one is inflated, so
		// the icon and the name are set again on every call.
		if (convertView == null) {
			LayoutInflater inflater = context.getLayoutInflater();
			convertView = inflater.inflate(R.layout.chooser_list_item_view, parent, false);
		}
		
		ImageView icon = (ImageView) convertView.findViewById(R.id.icon);
		TextView name = (TextView) convertView.findViewById(R.id.name);
		
		icon.setImageResource(ActivityCategory.getIcons(position));
		name.setText(sports[position]);
		
		return convertView;
	}
}
