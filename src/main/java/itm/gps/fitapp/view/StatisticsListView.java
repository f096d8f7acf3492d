/*
 * Builds a list of personal data, totals, averages and records from all stored activities, and
 * shows it as rows, some of which open another screen when tapped. reload() reads weight, height
 * and unit system from preferences and loops once over the activities from the database to sum
 * values and find maxima. It then rebuilds the shared items list, which the inner adapter reads to
 * render each row. onFinishInflate must run before reload, because it creates the database
 * handler, preferences, timer and adapter that reload uses. A tap starts the tapped row's Intent,
 * if it has one.
 */
package itm.gps.fitapp.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import itm.gps.R;
import itm.gps.fitapp.account.AccountPreferences;
import itm.gps.fitapp.activity.BmiActivity;
import itm.gps.fitapp.activity.PreferencesActivity;
import itm.gps.fitapp.activity.ResultActivity;
import itm.gps.fitapp.activitycategory.ActivityCategory;
import itm.gps.fitapp.database.DatabaseHandler;
import itm.gps.fitapp.timer.ActivityTimer;
import itm.gps.fitapp.util.TimeUtil;
import itm.gps.fitapp.util.UnitConvertUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * List showing statistical informations.
 * 
 */
public class StatisticsListView extends ListView implements AdapterView.OnItemClickListener {

	/**
	 * Reads the outer items list directly, so any change to items must be followed by
	 * notifyDataSetChanged for the list to show it.
	 */
	private class StatisticsAdapter extends BaseAdapter implements Filterable {

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public StatisticsListItem getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return -1;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			StatisticsListItem item = getItem(position);

			if (item.getType() == StatisticsListItem.Type.ITEM) {
				// Two layouts are mixed, so a recycled view is reused only if it is not a category
				// view; a null or category view gets a fresh text layout.
				if(convertView instanceof ListCategoryItemView || convertView == null) {
					convertView = LayoutInflater.from(getContext()).inflate(R.layout.statistics_text_item_view, parent, false);
				}
				
				TextView title = (TextView) convertView.findViewById(R.id.title);
				title.setText(item.getTitle());
				
				TextView text = (TextView) convertView.findViewById(R.id.text);
				text.setText(item.getText());

				ImageView indicator = (ImageView) convertView.findViewById(R.id.indicator);
				// The indicator is shown only for rows that open something on tap; INVISIBLE keeps
				// its space, so texts stay aligned across rows.
				if (item.getIntent() != null)
					indicator.setVisibility(View.VISIBLE);
				else
					indicator.setVisibility(View.INVISIBLE);
			} else if (item.getType() == StatisticsListItem.Type.SEPARATOR) {
				// A recycled category view is reused; anything else, including null, which fails
				// instanceof, gets a fresh category layout.
				if(!(convertView instanceof ListCategoryItemView) || convertView == null) {
					convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_category_item_view, parent, false);
				}
				
				// In Android, setting a click listener, even a null one, makes the view clickable,
				// so taps on a separator are taken by the view and never reach onItemClick.
				convertView.setOnClickListener(null);
				((ListCategoryItemView) convertView).update(item.getTitle());
			}

			return convertView;
		}

		@Override
		public Filter getFilter() {
			return null;
		}

	}
	
	/**
	 * Row model: a separator has only a title, while an item has a title, a text and optionally an
	 * Intent to start when the row is tapped.
	 */
	public static class StatisticsListItem {
		
		public enum Type {
			ITEM, SEPARATOR
		}

		private Type type;
		private String title;
		private String text;
		private Intent intent;
		
		public  StatisticsListItem(String title) {
			this.type = Type.SEPARATOR;
			setTitle(title);
		}
		
		public StatisticsListItem(String title, String text, Intent intent) {
			this.type = Type.ITEM;
			setTitle(title);
			setText(text);
			setIntent(intent);
		}
		
		/**
		 * The intent stays null, so the row shows no indicator and a tap on it does nothing.
		 */
		public StatisticsListItem(String title, String text) {
			this.type = Type.ITEM;
			setTitle(title);
			setText(text);
		}

		public Type getType() {
			return type;
		}

		public void setType(Type type) {
			this.type = type;
		}

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}
		
		public String getText() {
			return text;
		}

		public void setText(String text) {
			this.text = text;
		}

		public Intent getIntent() {
			return intent;
		}

		public void setIntent(Intent intent) {
			this.intent = intent;
		}
	}

	private StatisticsAdapter adapter;
	/**
	 * Patterns give fixed decimals, e.g. 22.857 gives "22.86" with two digits and "23" with none.
	 */
	private DecimalFormat formatTwoDigits = new DecimalFormat("0.00");
	private DecimalFormat formatOneDigits = new DecimalFormat("0.0");
	private DecimalFormat formatZeroDigits = new DecimalFormat("0");
	private DatabaseHandler db;
	
	private ActivityTimer activityTimer;
	
	private ArrayList<StatisticsListItem> items = new ArrayList<StatisticsListItem>();

	private AccountPreferences preferences;
	/**
	 * Refreshed at the start of every reload, so each rebuild follows the current unit preference.
	 */
	private boolean imperialSystemActivated = false;

	/**
	 * Built in code, the view is never inflated, so it calls onFinishInflate itself to set up and
	 * load; the XML constructor leaves that call to inflation.
	 */
	public StatisticsListView(Context context) {
		super(context);
		onFinishInflate();
	}
	
	public StatisticsListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	/**
	 * Creates the collaborators before reload runs, since reload reads preferences, db,
	 * activityTimer and adapter.
	 */
	@Override
	public void onFinishInflate() {
		super.onFinishInflate();
		db = new DatabaseHandler(getContext());
		activityTimer = new ActivityTimer();
		adapter = new StatisticsAdapter();
		preferences = new AccountPreferences(getContext());
		setAdapter(adapter);
		setOnItemClickListener(this);
		setDivider(getResources().getDrawable(R.drawable.divider_horizontal_bright));

		reload();
	}
	
	/**
	 * Load statistic informations from database.
	 */
	public void reload() {		
		// Unit system (imperial = 2)
		imperialSystemActivated = (preferences.getUnitSystemActive() == UnitConvertUtil.UNIT_IMPERIAL_SYSTEM);
		
		// Totals and maxima start at zero, so with no activities every statistic shows 0.
		int countActivities = 0;
		int caloriesTotal = 0;
		int caloriesMax = 0;
		double vmaxOverallMax = 0;

		int durationAvg = 0;

		int weight = preferences.getUserWeight();

		// Each stays null until an activity sets a record, so a record row with no activity behind
		// it gets no indicator and no tap action.
		Intent maxDuration = null;
		Intent maxCalories = null;
		Intent maxDistance = null;
		Intent maxVmax = null;

		// The boolean extra asks the preferences screen to open straight into its weight dialog;
		// intentHeight does the same for height.
		Intent intentWeight = new Intent(getContext(), PreferencesActivity.class);
		intentWeight.putExtra("weight_dialog", true);

		Intent intentHeight = new Intent(getContext(), PreferencesActivity.class);
		intentHeight.putExtra("height_dialog", true);

		int favoriteActivityCount = 0;
		// Holds a category value as text until it is replaced by the matching title after the
		// loop.
		String favoriteActivityType = "0";
		float durationTotal = 0;
		float durationMax = 0f;
		float distanceTotal = 0;
		float distanceMax = 0;
		float vAvg = 0f;
		float paceAvg = 0f;

		// Height is in centimetres; BMI is weight over height in metres squared, e.g. 70 kg and
		// 175 cm give 70 / (1.75 × 1.75) = 22.86. A height of 0 gives a float infinity or NaN, not
		// an exception.
		float height = preferences.getUserHeight();

		// calculate BMI
		float bmi = weight / ((height / 100) * ((height / 100)));
		
		// Get all activities
		List<ActivityCategory> activities = db.getAllStats(getContext(), null);

		// Calculate statistics
		for (ActivityCategory activity : activities) {
			// Calculate total duration
			durationTotal += activity.getDuration();
			
			// Calculate total calories
			caloriesTotal += activity.getCal();
			
			// Calculate total distance
			distanceTotal += activity.getDistance();
			
			// Calculate max duration
			if (activity.getDuration() > durationMax) {
				// The strict comparison keeps the earliest activity on a tie, and a maximum of 0
				// never sets a record.
				durationMax = activity.getDuration();
				maxDuration = new Intent(getContext(), ResultActivity.class);
				// The id is cast to long, so the extra is stored as a long value.
				maxDuration.putExtra("activity_id", (long) activity.getId());
			}
			
			// Calculate max calories
			if (activity.getCal() > caloriesMax) {
				// Same rule as the duration record: first activity wins a tie and the intent opens
				// that activity's result.
				caloriesMax = activity.getCal();
				maxCalories = new Intent(getContext(), ResultActivity.class);
				maxCalories.putExtra("activity_id", (long) activity.getId());
			}
			
			// Calculate max distance
			if (activity.getDistance() > distanceMax) {
				// Distance appears to be in metres, since every shown value divides it by 1000
				// before adding a km or mile unit.
				distanceMax = activity.getDistance();
				maxDistance = new Intent(getContext(), ResultActivity.class);
				maxDistance.putExtra("activity_id", (long) activity.getId());
			}
			
			// Calculate max v(max)
			if (activity.getVmax() > vmaxOverallMax) {
				// The full top speed is compared; the record row cuts it to a whole number.
				vmaxOverallMax = activity.getVmax();
				// The intent points at the activity holding the top speed, found with the same
				// strict comparison.
				maxVmax = new Intent(getContext(), ResultActivity.class);
				maxVmax.putExtra("activity_id", (long) activity.getId());
			}
			
			// Speed average
			vAvg += activity.getVelocity();
			
			// Pace average
			paceAvg += imperialSystemActivated ? activity.getPaceMinMiles() : activity.getPaceMin();
			
			// count activities
			countActivities ++;
		}

		// Prepare some values when there is at least one activity.
		if (countActivities != 0) {
			// Get favorite activity
			String[] categoryEntryValues = getResources().getStringArray(R.array.category_entry_values);
			// Counts activities per category value from the resource array; a value that is not an
			// integer makes parseInt throw.
			for (String category : categoryEntryValues) {
				int counted = 0;
				for (ActivityCategory activity : activities) {
					if (activity.getType() == Integer.parseInt(category))
						counted++;
				}

				// The strict comparison keeps the first category in array order on a tie. If no
				// activity matches any category, the value stays "0", so the first title is shown.
				// The value is then used as an index into the titles array, so values must match
				// title positions.
				if (favoriteActivityCount < counted) {
					favoriteActivityCount = counted;
					favoriteActivityType = category;
				}
			}
			
			// Update text
			favoriteActivityType = getResources().getStringArray(R.array.category_titles)[Integer.parseInt(favoriteActivityType)];

			// Average values
			paceAvg = paceAvg / countActivities;
			// Plain means over all activities, done only here, where the count is not zero.
			vAvg = vAvg / countActivities;
			// The cast binds to durationTotal before the division, so this is integer division,
			// e.g. 3700 over 3 activities gives 1233.
			durationAvg = (int) durationTotal / countActivities;

		} else
			favoriteActivityType = "";

		// Fill data
		if (items.size() > 0)
			items.clear();
		
		// Weight and BMI
		items.add(new StatisticsListItem(getResources().getString(R.string.statistics_category_information_title)));
		// The BMI row always links to the BMI screen, even when no activities exist.
		items.add(new StatisticsListItem(getResources().getString(R.string.statistics_item_bmi_title), formatTwoDigits.format(bmi), new Intent(getContext(), BmiActivity.class)));
		items.add(new StatisticsListItem(getResources().getString(R.string.preference_weight_title), formatZeroDigits.format(imperialSystemActivated ? UnitConvertUtil.convertKgToLb(weight) : weight) + " " + getResources().getString(imperialSystemActivated ? R.string.unit_lb_short : R.string.unit_kg_short), intentWeight));
		
		// Height
		if (imperialSystemActivated) {
			// The height in feet is shown as whole feet and inches. For example 180 cm gives
			// 70.9 inches, shown as 5'11".
			int height_inches = (int) Math.round(UnitConvertUtil.convertMeterToFeet(height/100f) * 12);
			
			// Integer division gives whole feet and the remainder gives inches, e.g. 71 gives
			// 5'11".
			items.add(new StatisticsListItem(getResources().getString(R.string.preference_height_title), height_inches / 12 + "'" + height_inches % 12 + "\"", intentHeight));
		} else {
			items.add(new StatisticsListItem(getResources().getString(R.string.preference_height_title), formatZeroDigits.format(height) + " " + getResources().getString(R.string.unit_cm_short), intentHeight));
		}
		
		// Favorite activity
		items.add(new StatisticsListItem(getResources().getString(R.string.statistics_item_favourite_activity_title), favoriteActivityType));
		
		// Sum-Data
		items.add(new StatisticsListItem(getResources().getString(R.string.statistics_category_total_title)));
		items.add(new StatisticsListItem(getResources().getString(R.string.diary_activity_activities_text), String.valueOf(countActivities)));
		// The timer gets the same total three ways, as-is and divided by 60 and 3600, each cut to
		// an int, e.g. 3700 gives 3700, 61 and 1.
		items.add(new StatisticsListItem(getResources().getString(R.string.category_property_duration), activityTimer.getTime((int) durationTotal, (int) (durationTotal / 60f), (int) (durationTotal / 60f / 60f))));
		items.add(new StatisticsListItem(getResources().getString(R.string.category_property_calories), String.valueOf(caloriesTotal) + " " + getResources().getString(R.string.unit_kcal)));
		// The metre total is divided by 1000, converted to miles when imperial, and rounded to a
		// whole number, e.g. 12600 gives "13" km.
		items.add(new StatisticsListItem(getResources().getString(R.string.category_property_distance), formatZeroDigits.format(imperialSystemActivated ? UnitConvertUtil.convertKilometerToMile(distanceTotal / 1000f) : (distanceTotal / 1000f)) + " " + getResources().getString(imperialSystemActivated ? R.string.unit_mi_short : R.string.unit_km_short)));
		
		// Average values
		items.add(new StatisticsListItem(getResources().getString(R.string.statistics_category_average_title)));
		items.add(new StatisticsListItem(getResources().getString(R.string.category_property_duration), activityTimer.getTime(durationAvg, durationAvg / 60, durationAvg / 60 / 60)));
		// Integer mean; with no activities the total is 0, so the guard also avoids dividing by a
		// zero count.
		items.add(new StatisticsListItem(getResources().getString(R.string.category_property_calories), String.valueOf((caloriesTotal > 0) ? caloriesTotal / countActivities : 0) + " " + getResources().getString(R.string.unit_kcal)));
		// The imperial branch converts before dividing by 1000, which gives the same result as
		// dividing first when the conversion is a plain factor; a zero total shows 0.
		if (imperialSystemActivated)
			items.add(new StatisticsListItem(getResources().getString(R.string.category_property_distance), formatZeroDigits.format(((distanceTotal > 0) ? (UnitConvertUtil.convertKilometerToMile(distanceTotal / countActivities)) : 0.0) / 1000.0) + " " + getResources().getString(imperialSystemActivated ? R.string.unit_mi_short : R.string.unit_km_short)));
		else
			items.add(new StatisticsListItem(getResources().getString(R.string.category_property_distance), formatZeroDigits.format(((distanceTotal > 0) ? (distanceTotal / countActivities) : 0) / 1000f) + " " + getResources().getString(R.string.unit_km_short)));
		
		// Mean of the per-activity speeds, not total distance over total time.
		items.add(new StatisticsListItem(getResources().getString(R.string.category_property_speed_avg), formatZeroDigits.format(imperialSystemActivated ? UnitConvertUtil.convertKmhToMph(vAvg) : vAvg) + " " + getResources().getString(imperialSystemActivated ? R.string.unit_mph_short : R.string.unit_kmh_short)));
		// Average pace is in minutes; whole minutes and the seconds from the fraction are shown,
		// e.g. 5.75 gives 5 and 45.
		items.add(new StatisticsListItem(getResources().getString(R.string.category_property_pace_avg), TimeUtil.formatTime((int) paceAvg, ((int) (paceAvg * 60) % 60)) + " " + getResources().getString(imperialSystemActivated ? R.string.unit_minutes_per_mile_short : R.string.unit_minutes_per_kilometer_short)));
		
		// Records
		items.add(new StatisticsListItem(getResources().getString(R.string.statistics_category_records_title)));
		items.add(new StatisticsListItem(getResources().getString(R.string.category_property_max_duration), activityTimer.getTime((int) durationMax, (int) (durationMax / 60f), (int) (durationMax / 60f / 60f)), maxDuration));
		items.add(new StatisticsListItem(getResources().getString(R.string.category_property_max_calories), String.valueOf(caloriesMax) + " " + getResources().getString(R.string.unit_kcal), maxCalories));
		// Same metre-to-km-or-mile conversion as the total distance row, with a tap opening the
		// longest activity.
		items.add(new StatisticsListItem(getResources().getString(R.string.category_property_max_distance), formatZeroDigits.format(imperialSystemActivated ? UnitConvertUtil.convertKilometerToMile(distanceMax / 1000f) : (distanceMax / 1000f)) + " " + getResources().getString(imperialSystemActivated ? R.string.unit_mi_short : R.string.unit_km_short), maxDistance));
		items.add(new StatisticsListItem(getResources().getString(R.string.category_property_vmax), (imperialSystemActivated ? formatZeroDigits.format(UnitConvertUtil.convertKmhToMph(vmaxOverallMax)) : (int) vmaxOverallMax) + " " + getResources().getString(imperialSystemActivated ? R.string.unit_mph_short : R.string.unit_kmh_short), maxVmax));

		// Update list
		if (adapter != null)
			adapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Only rows holding an Intent react; separators and plain value rows are skipped.
		if (adapter.getItem(position).getIntent() != null)
			getContext().startActivity(adapter.getItem(position).getIntent());
	}

}
