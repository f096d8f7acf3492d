/*
 * Runs the screen for entering a finished workout by hand, for the category whose id arrives in
 * the "activity_id" extra. The property list gives six rows: distance, duration, weight, calories,
 * start time and date. Tapping a row opens a text or picker dialog whose handler updates the
 * shared ActivityCategory and the screen's fields. Each handler then calls updateList to redraw
 * the rows from the category's display strings. Calories are recomputed from the category once
 * both distance and duration are known, unless the user typed them in. Save checks the date and
 * the required inputs, stores the entry, opens ResultActivity for the new row and closes this
 * screen.
 */
package itm.gps.fitapp.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.InputFilter;
import android.text.InputType;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.google.ads.AdView;

import itm.gps.R;
import itm.gps.fitapp.account.AccountPreferences;
import itm.gps.fitapp.activitycategory.ActivityCategory;
import itm.gps.fitapp.adapter.NewActivityAdapter;
import itm.gps.fitapp.database.DatabaseHandler;
import itm.gps.fitapp.dialog.Alert;
import itm.gps.fitapp.dialog.AlertBox;
import itm.gps.fitapp.dialog.CustomTimePicker;
import itm.gps.fitapp.util.SystemUtil;
import itm.gps.fitapp.util.TimeUtil;
import itm.gps.fitapp.util.UnitConvertUtil;

import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * getActionBar is reached only on the branch where SystemUtil reports Ice Cream Sandwich or later.
 */
@SuppressLint("NewApi")
public class NewActivity extends Activity implements View.OnClickListener, Alert {

	/**
	 * Ids passed to showDialog and matched in onCreateDialog; they must stay distinct.
	 */
	private static final int TIME_DIALOG_ID = 0;
	private static final int DURATION_DIALOG_ID = 2;
	private static final int DATE_DIALOG_ID = 1;
	private TextView tvTitle;
	private ImageView ivIcon;
	private int type;
	/**
	 * Length of the workout from the duration picker, kept apart from mHour/mMinute, which hold
	 * the start time of day.
	 */
	private int hours = 0;
	private int minutes = 0;
	private int calories = 0;
	/**
	 * Kept only for the imperial display; distanceInMeter is the value handed to the category.
	 */
	private double distanceInMiles = 0;
	private float distanceInMeter = 0;
	/**
	 * Becomes true once calories are typed by hand; from then on setCalories stops overwriting
	 * them.
	 */
	private boolean displayCalories = false;
	/**
	 * The two flags are set as soon as the distance or duration dialog is confirmed, even when the
	 * value stays 0; Save requires both.
	 */
	private boolean distanceEntered = false;
	private boolean displayDuration = false;
	private String[] displayStrings;
	private ActivityCategory activityCategory;
	private DatabaseHandler db;
	/**
	 * Weight in kg, clamped or range-checked by the weight dialog before it replaces this value.
	 */
	private int weight;
	private String[] categoryProperties;
	private Button btnSave;
	private ListView listView;
	private int mHour;
	private int mMinute;
	private int mDay;
	private int mMonth;
	private int mYear;
	private Calendar now;
	private boolean imperialSystemActivated = false;
	private AlertBox box;
	private DecimalFormat formatZeroDigits=new DecimalFormat("0");
	/**
	 * Stays 0 until an imperial weight is accepted; updateList then shows this typed pound value
	 * instead of converting kg back.
	 */
	private int weightInLb = 0;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_activity);
		
		ivIcon = (ImageView) findViewById(R.id.headerBarIcon);
		btnSave = (Button) findViewById(R.id.btnSave);
		btnSave.setOnClickListener(this);
		tvTitle = (TextView) findViewById(R.id.title);
		listView = (ListView) findViewById(R.id.props);
		// A missing extras bundle would throw here, so callers must always supply "activity_id".
		type = getIntent().getExtras().getInt("activity_id");
		
		AdView ad = (AdView) findViewById(R.id.adMob);
		TimeUtil.showAdDelayed(ad, false);
		
		activityCategory = ActivityCategory.getStatType(NewActivity.this, type);
		

		if (!SystemUtil.isAtLeastIceCreamSandwich()) {
			findViewById(R.id.headerBar).setVisibility(View.VISIBLE);
			tvTitle.setText(getString(ActivityCategory.getSport(activityCategory.getType())));
			ivIcon.setImageResource(ActivityCategory.getIconsActionBar(activityCategory.getType()));
		}
		else {
			getActionBar().setTitle(getString(ActivityCategory.getSport(activityCategory.getType())));
			getActionBar().setIcon(ActivityCategory.getIconsActionBar(activityCategory.getType()));
		}
		
		AccountPreferences preferences = new AccountPreferences(this);
		imperialSystemActivated = (preferences.getUnitSystemActive() == UnitConvertUtil.UNIT_IMPERIAL_SYSTEM);
		
		now = Calendar.getInstance();
		mHour = now.get(Calendar.HOUR_OF_DAY);
		mMinute = now.get(Calendar.MINUTE);
		mDay = now.get(Calendar.DAY_OF_MONTH);
		mMonth = now.get(Calendar.MONTH);
		mYear = now.get(Calendar.YEAR);
		// The stored weight seeds the category so calories can be computed before the user edits
		// the weight row.
		weight = preferences.getUserWeight();
		activityCategory.setWeight(weight);
		db = new DatabaseHandler(this);
		box = new AlertBox(this); 
		updateList();
	}

	public void updateList() {
		// Only an accepted imperial entry sets weightInLb, so this branch always shows pounds.
		if (weightInLb > 0) {
			activityCategory.setDisplayStringWeight(weightInLb+" "+ getString(!imperialSystemActivated ?  R.string.unit_kg_short : R.string.unit_lb_short));			
		}
		else {
			// The stored kg value is shown as a whole number, converted to pounds first in
			// imperial mode.
			activityCategory.setDisplayStringWeight(formatZeroDigits.format(imperialSystemActivated ? UnitConvertUtil.convertKgToLb(weight) : weight) +" "+ getString(!imperialSystemActivated ?  R.string.unit_kg_short : R.string.unit_lb_short));
		}
		

		categoryProperties = getResources().getStringArray(R.array.category_properties);
		displayStrings = activityCategory.getDisplayStrings();
		// A new adapter and listener are attached on every call, so each edit redraws all rows
		// from the category's current display strings.
		listView.setAdapter(new NewActivityAdapter(this, categoryProperties, displayStrings));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View item, final int position, long id) {

				final EditText input = new EditText(NewActivity.this);
				// Imperial distance allows decimals and 5 characters; metric takes whole meters of
				// up to 6 digits, at most 999999 m.
				input.setFilters(new InputFilter[] {new InputFilter.LengthFilter(imperialSystemActivated ? 5 :6)});
				
				if (imperialSystemActivated) {
					input.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_CLASS_NUMBER);					
				}
				else {
					input.setInputType(InputType.TYPE_CLASS_NUMBER);
				}
				final EditText input_weight = new EditText(NewActivity.this);
				// Weight is typed as an integer of at most 3 digits, so at most 999 reaches the
				// checks below.
				input_weight.setFilters(new InputFilter[] {new InputFilter.LengthFilter(3)});
				input_weight.setInputType(InputType.TYPE_CLASS_NUMBER);
				
				
				
				// Rows 0 to 5 follow the order of R.array.category_properties: distance, duration,
				// weight, calories, start time, date.
				switch (position) {
				
				case 0: {
					new AlertDialog.Builder(NewActivity.this).setTitle(getString(imperialSystemActivated ? R.string.unit_text_in_distance_in_miles : R.string.unit_text_in_distance_in_m)).setView(input)
							.setPositiveButton(getString(R.string.button_text_ok), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
									// An empty field (or a lone decimal point) leaves the previous
									// distance unchanged, but it is still marked as entered and
									// redisplayed.
									if (input.length() > 0 && !input.getText().toString().equals(".")) {
										if (imperialSystemActivated) {
											distanceInMiles = Double.valueOf(input.getText().toString());
											// Miles go to kilometres and then to meters, so the
											// category always holds meters.
											distanceInMeter = (float) (UnitConvertUtil.convertMilesToKilometer(distanceInMiles) * 1000);
											activityCategory.setDistance(distanceInMeter);											
										} else {
											distanceInMeter = Float.valueOf(input.getText().toString());
											activityCategory.setDistance(distanceInMeter);					
										}
									}
									// In imperial mode the raw double is shown, for example "3.5";
									// metric meters are rounded to a whole number.
									activityCategory.setDisplayStringDistance(String.valueOf(imperialSystemActivated ? distanceInMiles : formatZeroDigits.format(distanceInMeter)) + " " + getString(imperialSystemActivated ?  R.string.unit_mi_short : R.string.unit_meter_short));
									distanceEntered = true;
									// Calories need a duration too; with a 0:00 duration they are
									// left for the duration listener to compute.
									if (hours != 0 || minutes != 0) {
										setCalories();
									}
									updateList();
								}
							}).setNegativeButton(getString(R.string.button_text_cancel), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {

								}
							}).show();
					break;
				}
				case 1: {
					showDialog(DURATION_DIALOG_ID);
					break;
				}
				case 2: {
					new AlertDialog.Builder(NewActivity.this).setTitle(getString(imperialSystemActivated ? R.string.unit_text_in_weight_in_lb : R.string.unit_text_in_weight_in_kg)).setView(input_weight)
							.setPositiveButton(getString(R.string.button_text_ok), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
									if (input_weight.length() > 0) {
										if (imperialSystemActivated) {
											// Pound values outside 67 to 439 are ignored silently,
											// so weight and weightInLb keep their previous values.
											if(Integer.valueOf(input_weight.getText().toString()) > 66 && Integer.valueOf(input_weight.getText().toString()) < 440){
												weightInLb = Integer.valueOf(input_weight.getText().toString());
												// The kg value is truncated by the int cast rather
												// than rounded.
												weight = (int) UnitConvertUtil.convertLbToKg(weightInLb);	
											}											
										} else {
											// Metric input is clamped to 30–200 kg: 25 becomes 30,
											// and 250 first passes this check, then drops to 200
											// below.
											if( Integer.valueOf(input_weight.getText().toString()) > 30){
												weight = Integer.valueOf(input_weight.getText().toString());
											}else{
												weight = 30;
											}
											if( Integer.valueOf(input_weight.getText().toString()) > 200){
												weight = 200;
											}
										}
									}

									// The weight is reapplied even when the input was rejected,
									// and calories are refreshed only when distance and duration
									// are both present.
									activityCategory.setWeight(weight);
									if (distanceInMeter != 0 && (hours != 0 || minutes != 0)) {
										setCalories();
									}
									updateList();
								}
							}).setNegativeButton(getString(R.string.button_text_cancel), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {

								}
							}).show();
					break;
				}
				case 3: {
					new AlertDialog.Builder(NewActivity.this).setTitle(categoryProperties[position]).setView(input).setPositiveButton(getString(R.string.button_text_ok), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {

							// An empty field (or a lone decimal point) resets calories to 0, and the
							// value still counts as entered by hand. The field allows decimals in
							// imperial units; the fraction of a kcal is dropped.
							if (input.length() > 0 && !input.getText().toString().equals(".")) {
								calories = (int) Double.parseDouble(input.getText().toString());
							} else {
								calories = 0;
							}

							displayCalories = true;
							activityCategory.setCal(calories);
							activityCategory.setDisplayStringCalories(String.valueOf(calories) + " " + getString(R.string.unit_kcal));
							updateList();

						}
					}).setNegativeButton(getString(R.string.button_text_cancel), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {

						}
					}).show();
					break;
				}
				case 4: {
					showDialog(TIME_DIALOG_ID);
					break;
				}
				case 5: {
					showDialog(DATE_DIALOG_ID);
					break;
				}
				}
			}
		});
	}

	/**
	 * Copies the category's own calorie result into the field, the display string and the stored
	 * value; a hand-typed value is never replaced.
	 */
	private void setCalories() {
		if (!displayCalories) {
			calories = activityCategory.getCalories();
			activityCategory.setDisplayStringCalories(String.valueOf(calories) + " " + getString(R.string.unit_kcal));
			activityCategory.setCal(calories);	
		}
	}
	
	/**
	 * Changes only the shown start time; the time itself is applied to the category when Save
	 * builds the calendar.
	 */
	private TimePickerDialog.OnTimeSetListener mTimeSetListener = new TimePickerDialog.OnTimeSetListener() {

		@Override
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			mHour = hourOfDay;
			mMinute = minute;
			activityCategory.setDisplayStringTime(TimeUtil.formatTime(mHour, mMinute));
			updateList();
		}
	};
	
	private TimePickerDialog.OnTimeSetListener mDurationSetListener = new TimePickerDialog.OnTimeSetListener() {

		@Override
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			hours = hourOfDay;
			minutes = minute;
			activityCategory.setDisplayStringDuration(TimeUtil.formatTime(hours, minutes));
			// The TimeUtil minutes result is multiplied by 60, so the category receives the
			// duration in seconds.
			activityCategory.setDuration(TimeUtil.convertToMinutes(hours, minutes) * 60);
			// A 0:00 duration still counts as entered for the Save check.
			displayDuration = true;
			
			if (distanceInMeter != 0) {
				setCalories();
			}
			updateList();
		}
	};
	

	@Override
	protected Dialog onCreateDialog(int id) {

		AlertDialog dialog = null;

		switch (id) {
		case TIME_DIALOG_ID:


			dialog = new TimePickerDialog(this, mTimeSetListener 
                    , mHour, mMinute, true);
			
			break;
			
		case DURATION_DIALOG_ID:

			String title = getString(R.string.dialog_set_duration_title);
			dialog = new CustomTimePicker (this,	mDurationSetListener , hours, minutes, true,title);
			dialog.setTitle(title);
			break;			
			
			
		case DATE_DIALOG_ID:
			dialog = new DatePickerDialog(this,
					mDateSetListener,
			        mYear, mMonth, mDay);
			break;
		}

		
		return dialog;
	}

	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener()
    {
        public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth)
        {
			mYear = year;
			mMonth = monthOfYear;
			mDay = dayOfMonth;
			
			// Calendar months are zero-based here. This start time is midnight of the chosen date,
			// used only to build the date display; Save replaces it with the full date and time.
			Calendar cal = new GregorianCalendar(year, monthOfYear, dayOfMonth);
			activityCategory.setStartTime(cal.getTimeInMillis());
			activityCategory.setDisplayString(activityCategory.getDate());
			updateList();
		}
    };

	@Override
	public void onClick(View v) {

		if (v == btnSave) {
			Calendar calendar = Calendar.getInstance();
			// Seconds and milliseconds keep their values from getInstance; only the date, hour and
			// minute are replaced.
			calendar.set(mYear, mMonth, mDay, mHour, mMinute);

			activityCategory.setWeight(weight);
			activityCategory.setType(type);
			// The velocity derived by the category is written back so it is stored with the entry.
			activityCategory.setVelocity(activityCategory.getVelocity());
			activityCategory.setVmax(0);
			activityCategory.setPauseTime(0);
			activityCategory.setNote("");

			activityCategory.setStartTime(calendar.getTimeInMillis());
			activityCategory.setYear(mYear);
			// The stored month is 1–12, while mMonth stays zero-based.
			activityCategory.setMonth(mMonth + 1);

			// compare sel. date to now
			Calendar now = new GregorianCalendar();
			// Start times up to 59 seconds ahead are accepted. For example, at 10:00:30 a start of
			// 10:01 is 30 s ahead and passes, while 10:02 is 90 s ahead and is rejected.
			if ((((now.getTimeInMillis() / 1000) + 60) > (activityCategory.getStartTime() / 1000))) {

				
				if (displayDuration && distanceEntered ) {
					// The returned row id is handed to ResultActivity so it can load the entry
					// just saved.
					long entry_id = db.addStat(activityCategory);
					// A null permission means any registered receiver gets this diary update.
					sendBroadcast(new Intent("itm.gps.fitapp.INTENT_DIARY_UPDATED"), null);

					
					// Change the weight only if activity was on actual date
					if (now.get(Calendar.DAY_OF_MONTH) == mDay && now.get(Calendar.MONTH) == mMonth && now.get(Calendar.YEAR) == mYear ) {
						// The profile weight is stored as a string under "weight" only when the
						// entry is dated today, so entries for past days leave it as it is.
						SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
						SharedPreferences.Editor editor = prefs.edit();
						editor.putString("weight", String.valueOf(weight));
						editor.commit();
					}
					
					
					Intent intentShowActivity = new Intent(this, ResultActivity.class);
					intentShowActivity.putExtra("activity_id", entry_id);
					startActivity(intentShowActivity);
						
					sendBroadcast(new Intent("itm.gps.fitapp.INTENT_LOAD_INTERSTITIAL_AD"));
					finish();
					
					
				} else {
					
					
					String msg = getString(R.string.new_activity_msg_input);					
					box.alertOk(msg, getString(R.string.button_text_ok));
				}

				
			} else {
				String msg = getString(R.string.new_activity_msg_future);
				box.alertOk(msg, getString(R.string.button_text_ok));
			}


		}

	}

	@Override
	public void ok() {
		
	}

	@Override
	public void yes() {
		
		
	}

	@Override
	public void no() {
		
	}



}
