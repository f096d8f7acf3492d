/*
 * Lists diary entries for one year and month, or those from getOlderStatsThan, under a header of
 * totals. onFinishInflate loads the shared items list from DatabaseHandler, fills the header from
 * it, then attaches header, adapter and click listener. CategoryAdapter shows one DiaryItemView
 * per entry, or a single placeholder row when the list is empty. A click opens ResultActivity for
 * the entry's id. getCurrentWeight gives the newest weight, or the weight passed in when there are
 * no entries.
 */
package itm.gps.fitapp.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ListView;
import android.widget.TextView;

import itm.gps.R;
import itm.gps.fitapp.account.AccountPreferences;
import itm.gps.fitapp.activity.ResultActivity;
import itm.gps.fitapp.activitycategory.ActivityCategory;
import itm.gps.fitapp.database.DatabaseHandler;
import itm.gps.fitapp.timer.ActivityTimer;
import itm.gps.fitapp.util.App;
import itm.gps.fitapp.util.UnitConvertUtil;

import java.text.DecimalFormat;
import java.util.List;

public class DiaryListView extends ListView implements AdapterView.OnItemClickListener {

	private CategoryAdapter adapter;
	private TextView totalActivities;
	private TextView totalDistance;
	private TextView totalDuration;
	private TextView weightOverview;
	private TextView caloriesOverview;



	private int month = 0;
	private int year = 0;
	private boolean loadOlder = false;
	
	private List<ActivityCategory> items;
	/**
	 * oldWeight starts as the constructor's weight; 0 means it is taken from the oldest loaded
	 * entry instead.
	 */
	private int currentWeight = 0,oldWeight=0;
	private DecimalFormat formatZeroDigits = new DecimalFormat("0");
	private ActivityTimer timer = new ActivityTimer();
	private boolean imperialSystemActivated = false;

	public DiaryListView(Context c, int year,int month,boolean loadOlder, int currentWeight) {

		super(c);
		this.month = month;
		this.year = year;
		this.loadOlder = loadOlder;
		this.oldWeight = currentWeight;
		// The view is built in code rather than inflated, so onFinishInflate is called here; the
		// fields above must be assigned first because it reads them.
		onFinishInflate();
		
	}

	public void onFinishInflate() {

		super.onFinishInflate();
		
		DatabaseHandler db = new DatabaseHandler(getContext());

		Time actualDate = new Time();
		actualDate.setToNow();
		
		

			// unit system 2 is the imperial one
			imperialSystemActivated = new AccountPreferences(getContext())
					.getUnitSystemActive() == UnitConvertUtil.UNIT_IMPERIAL_SYSTEM;
		// Both branches query by the same year and month; only the DatabaseHandler method differs.
		if(loadOlder){

			
			items = db.getOlderStatsThan(getContext(), year, month);
			adapter = new CategoryAdapter();
	
			
		}else{

			
			items = db.getStatFromDate(getContext(), year, month);
			adapter = new CategoryAdapter();
	
		}
		
		
		LayoutInflater vi = (LayoutInflater)getContext().getSystemService(
			      Context.LAYOUT_INFLATER_SERVICE);
	
		
		View header = vi.inflate(R.layout.weight_overview_layout, null, true);
		totalActivities = (TextView)header.findViewById(R.id.activities);
		totalDistance = (TextView)header.findViewById(R.id.distance);
		totalDuration = (TextView)header.findViewById(R.id.duration);
		caloriesOverview = (TextView) header.findViewById(R.id.calories);

		weightOverview = (TextView)header.findViewById(R.id.weight);
		// Both need items already loaded and write into the header before it is added.
		updateWeight();
		updateStats();
		
		// Passing false makes the header unselectable, so onItemClick fires only for diary rows.
		addHeaderView(header,null,false);

		setAdapter(adapter);
		setOnItemClickListener(this);
		setDivider(getResources().getDrawable(R.drawable.divider_horizontal_bright));
		
	}
	
	/**
	 * Counts loaded entries only, leaving out the header and the adapter's placeholder row.
	 */
	@Override
	public int getCount() {
		return items.size();
	}
	private void updateStats() {
		float d=0;
		float duration = 0;
		int cal=0;
		for(ActivityCategory  actCat : items){
			// Each distance is divided by 1000 so the sum is in kilometres, matching the km label;
			// conversion to miles happens once, after summing.
			d+=actCat.getDistance()/1000f;
			duration+=actCat.getDuration();
			cal+=actCat.getCal();
		}
		

		totalDistance.setText(formatZeroDigits.format(imperialSystemActivated?UnitConvertUtil.convertKilometerToMile(d):d)+" "+ getResources().getString(imperialSystemActivated?R.string.unit_mi_short:R.string.unit_km_short));
		totalActivities.setText(items.size()+"");
		// Passes whole minutes and whole hours, both truncated; for example 5400 gives 90 and 1.
		totalDuration.setText(String.valueOf(timer.getTime((int)(duration/60f), (int)(duration/60f/60))));
		caloriesOverview.setText(String.valueOf(cal)+" "+getResources().getString(R.string.unit_kcal));
		// Green when any calories were counted, red when the total is 0 or less.
		caloriesOverview.setTextColor(cal>0?getResources().getColor(R.color.weight_green_color):getResources().getColor(R.color.weight_red_color));

	}
	
	private void updateWeight(){
		if(items.size()>0){
			// The first entry is taken as the current weight and the last as the oldest, so the
			// database's list order decides which is which.
			currentWeight = items.get(0).getWeight();
			if(oldWeight==0){
				oldWeight = items.get(items.size()-1).getWeight();
			}
			
			// Truncated to an int; for example old 80 and current 78 give 2, shown as -2 kg in
			// green.
			int diff = (int)(imperialSystemActivated?(UnitConvertUtil.convertKgToLb(oldWeight - currentWeight)):(oldWeight - currentWeight));

			if(oldWeight>currentWeight){
				weightOverview.setText("-"+diff+" "+ getResources().getString(imperialSystemActivated?R.string.unit_lb_short:R.string.unit_kg_short));
				weightOverview.setTextColor(getResources().getColor(R.color.weight_green_color));

			}else if(oldWeight == currentWeight){
				// Equal weights make diff 0, shown as +0.
				weightOverview.setText("+"+diff+" "+ getResources().getString(imperialSystemActivated?R.string.unit_lb_short:R.string.unit_kg_short));
				weightOverview.setTextColor(getResources().getColor(R.color.weight_green_color));
			}else{
				// diff is negative here, so the gain is recomputed as current minus old; for
				// example 78 then 80 shows +2 in red.
				weightOverview.setText("+"+(int)(imperialSystemActivated?(UnitConvertUtil.convertKgToLb(currentWeight-oldWeight)):(currentWeight-oldWeight))+" "+ getResources().getString(imperialSystemActivated?R.string.unit_lb_short:R.string.unit_kg_short));
				weightOverview.setTextColor(getResources().getColor(R.color.weight_red_color));

			}
			
		}else{
			weightOverview.setText("+0 "+ getResources().getString(imperialSystemActivated?R.string.unit_lb_short:R.string.unit_kg_short));
			weightOverview.setTextColor(getResources().getColor(R.color.weight_green_color));
			// With no entries the passed-in weight carries over, so getCurrentWeight still returns
			// it.
			currentWeight = oldWeight;
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		if(items.size()>0){
			Intent resultIntent = new Intent(this.getContext(), ResultActivity.class);
			// id comes from CategoryAdapter.getItemId, the entry's stored id.
			resultIntent.putExtra("activity_id", id);
			getContext().startActivity(resultIntent);
			
			App.getContext().sendBroadcast(new Intent("itm.gps.fitapp.INTENT_LOAD_INTERSTITIAL_AD"));
		}else{
			// With no entries the only row is the placeholder, so tapping it shows a hint dialog
			// instead.
			new AlertDialog.Builder(getContext())
			.setMessage(R.string.dialog_start_activity_faq_text)
			.setPositiveButton(R.string.button_text_ok, null).show();
					
		}
	}
	
	
	private class CategoryAdapter extends BaseAdapter implements Filterable {

		@Override
		public int getCount() {
			// Reports one row when empty so the placeholder view appears.
			return items.size()==0?1:items.size();
		}

		@Override
		public ActivityCategory getItem(int position) {
			return items.size()==0?null:items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return items.size()==0?0:items.get(position).getId();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// A recycled view is reused as it is; the layout inflated for a new view depends on
			// whether entries exist.
			if (convertView == null && items.size()>0) {
				convertView = LayoutInflater.from(DiaryListView.this.getContext()).inflate(
						R.layout.diary_item_view, parent, false);
			}else if(convertView == null){
				
				convertView = LayoutInflater.from(DiaryListView.this.getContext()).inflate(
						R.layout.diary_empty_item_view, parent, false);
				
			}
			if(items.size()!=0){
				
				// The cast relies on diary_item_view inflating to a DiaryItemView.
				DiaryItemView diaryView = (DiaryItemView)convertView;
				diaryView.setCategory(getItem(position));
				
			}
				
			return convertView;
		}

		@Override
		public Filter getFilter() {
			return null;
		}

	}
	
	/**
	 * Valid once onFinishInflate has run updateWeight.
	 */
	public int getCurrentWeight() {
		return currentWeight;
	}
}
