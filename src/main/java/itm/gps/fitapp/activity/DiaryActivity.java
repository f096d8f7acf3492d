/*
 * Shows the workout diary as swipeable pages, one per month plus one page of older entries, with
 * the newest month first. createAdapter builds the pages and rebuilds them whenever a broadcast
 * reports a changed diary or unit system. A new-activity broadcast, or the add button, opens a
 * dialog that starts NewActivity for the chosen type. The pager's last selected page is kept
 * across rebuilds.
 */
package itm.gps.fitapp.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.format.Time;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;

import com.viewpagerindicator.TitlePageIndicator;

import itm.gps.R;
import itm.gps.fitapp.dialog.ActivityDialog;
import itm.gps.fitapp.dialog.Alert;
import itm.gps.fitapp.service.LocationService_New;
import itm.gps.fitapp.util.SystemUtil;
import itm.gps.fitapp.view.DiaryAdapter;
import itm.gps.fitapp.view.DiaryListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

public class DiaryActivity extends Activity implements View.OnClickListener, Alert {

	public static final String INTENT_DIARY_UPDATED = "itm.gps.fitapp.INTENT_DIARY_UPDATED";
	public static final String INTENT_DIARY_NEW_ACTIVITY = "itm.gps.fitapp.INTENT_DIARY_NEW_ACTIVITY";
	public static final String INTENT_EXTRA_ACTIVITY_ID = "activity_id";

	private TitlePageIndicator indicator;
	private DiaryUpdateReceiver diaryUpdateReceiver;
	private Context mContext;
	private ViewPager vp;
	private View addActivity;
	private View gopro;
	private ViewPager.OnPageChangeListener pageChangeListener;

	private String weight; 

	/**
	 * Carried from one page to the next while the pages are built, so each month's list starts
	 * from the previous page's weight; reset to 0 before each rebuild by a broadcast.
	 */
	private int currentWeight = 0;
	private Vector<View> pages = new Vector<View>();
	private boolean pageAdded = false;
	private boolean paused = false;
	/**
	 * Updated by the indicator's page listener and used by createAdapter to stay on the same page
	 * after a rebuild.
	 */
	private int currentPosition = 0;

	private static final int NUMBER_OF_MONTHS = 5;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.diary_activity);

		addActivity = findViewById(R.id.add_activity);
		addActivity.setOnClickListener(this);
		indicator = (TitlePageIndicator) findViewById(R.id.indicator);

		// gopro is only looked up on pre-Ice Cream Sandwich systems from Froyo on; otherwise it
		// stays null and onClick never matches it.
		if (!SystemUtil.isAtLeastIceCreamSandwich()) {
			findViewById(R.id.headerBar).setVisibility(View.VISIBLE);
			if(SystemUtil.isAtLeastFroyo()){
				gopro = findViewById(R.id.gopro);
				gopro.setOnClickListener(this);
				gopro.setVisibility(View.VISIBLE);
			}
		}

		vp = (ViewPager) findViewById(R.id.viewpager);
		createAdapter();

		IntentFilter filter = new IntentFilter();
		filter.addAction(INTENT_DIARY_UPDATED);
		filter.addAction(INTENT_DIARY_NEW_ACTIVITY);
		filter.addAction("itm.gps.fitapp.UNIT_SYSTEM_CHANGED");
		diaryUpdateReceiver = new DiaryUpdateReceiver();
		// Registered here and unregistered in onDestroy.
		registerReceiver(diaryUpdateReceiver, filter);
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(diaryUpdateReceiver);
		super.onDestroy();
	}

	
	/**
	 * Rebuilds every page from scratch and replaces the pager's adapter; it is safe to call again
	 * after onCreate, because the indicator is wired up only on the first call.
	 */
	private void createAdapter() {

		mContext = this;
		pages.clear();
		pageAdded = false;

		Time actualDate = new Time();					// Current time
		actualDate.setToNow();
		int month = actualDate.month;
		int year = actualDate.year;
		String[] months = getResources().getStringArray(R.array.months);
		List<String> titles = new ArrayList<String>();

		if(actualDate.year >= getResources().getInteger(R.integer.actual_date_year)){

			// Steps back four months from the current one, wrapping the year; e.g. March (index 2)
			// of year Y becomes November (index 10) of Y-1.
			for(int i=0; i<(NUMBER_OF_MONTHS - 1); i++){
				month--;
				if(month < 0){
					month = 11;
					year--;
				}
			}

			// first page shows older days
			DiaryListView olderList = new DiaryListView(mContext, year, month, true, 0);
			// The older-entries page is added only when it has entries.
			if(olderList.getCount() > 0){
				pages.add(olderList);
				titles.add(getResources().getString(R.string.diary_activity_older_activities));
				currentWeight = olderList.getCurrentWeight();
				pageAdded = true;
			}

			for (int i=1; i<=NUMBER_OF_MONTHS; i++){

				// Time.month runs 0 to 11, so month + 1 passes the 1-to-12 month number, while the
				// title uses the 0-based index into the months array.
				DiaryListView list = new DiaryListView(mContext, year, month + 1, false, currentWeight);
				// Empty months are skipped only until the first page is added, so no gaps appear
				// once pages start, and the fifth pass, the current month, is always added; e.g.
				// from November to March, with empty November and December but an entry in
				// January, the pages are January, February and March.
				if(pageAdded || list.getCount() > 0 || i == NUMBER_OF_MONTHS){
					pages.add(list);
					currentWeight = list.getCurrentWeight();
					titles.add(months[month] + " " + year);
					pageAdded = true;
				}

				month++;

				if(month > 11){
					month=0;
					year++;
				}			
			}

			// The pages were built oldest first, so reversing both lists puts the current month at
			// position 0 and the older-entries page last, with titles matching their pages.
			Collections.reverse(pages);	
			Collections.reverse(titles);

		} else {
			pages.add( new DiaryListView(mContext, year, month + 1, false, 0));
			titles.add(getResources().getString(R.string.diary_activity_older_activities));

		}

		vp.setAdapter(new DiaryAdapter(pages, titles));
	
		if(pageChangeListener == null){
			pageChangeListener = new ViewPager.OnPageChangeListener() {

				@Override
				public void onPageSelected(int position) {				
					currentPosition = position;
				}

				@Override
				public void onPageScrolled(int arg0, float arg1, int arg2) { }

				@Override
				public void onPageScrollStateChanged(int arg0) { }
			};

			indicator.setViewPager(vp);
			indicator.setOnPageChangeListener(pageChangeListener);

		}
		
		// If the rebuild produced fewer pages than before, the last kept page is clamped to; e.g.
		// position 4 with 3 pages now selects position 2.
		int position = currentPosition >= pages.size() && currentPosition > 0 ? pages.size()-1 : currentPosition;
		
		if(vp.getCurrentItem() != position) vp.setCurrentItem(position);
		
		// Makes the indicator redraw its titles for the new adapter.
		indicator.notifyDataSetChanged();
	}

	@Override
	protected void onResume(){
		super.onResume();

		paused = false;
	}

	@Override
	protected void onPause(){
		super.onPause();

		paused = true;
	}

	private class DiaryUpdateReceiver extends BroadcastReceiver {

		public void onReceive(Context context, Intent intent) {
			// A diary or unit-system change rebuilds every page from the start with a fresh
			// weight; a new-activity request opens the dialog only while this screen is resumed.
			if (intent.getAction().equals(INTENT_DIARY_UPDATED) || intent.getAction().equals("itm.gps.fitapp.UNIT_SYSTEM_CHANGED")) {
				currentWeight = 0;
				createAdapter();

			} else if (intent.getAction().equals(INTENT_DIARY_NEW_ACTIVITY) && !paused) {
				newAct();
			} 
		}
	}

	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		boolean returnValue = false;

		// Only the first back press is handled here; held-key repeats go to the default handling.
		if(keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0){
			
			// While the location service is active, back sends the user to the home screen instead
			// of closing the diary, so the task keeps running; otherwise the service is stopped
			// and back behaves as usual.
			if(LocationService_New.isActive()){
				 Intent startMain = new Intent(Intent.ACTION_MAIN);
				 startMain.addCategory(Intent.CATEGORY_HOME);
				 startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				 startActivity(startMain);

				 returnValue = true;
			} else {
				LocationService_New.stopService(this);
				
				returnValue = super.onKeyDown(keyCode, event);
			}
		} else {
			returnValue = super.onKeyDown(keyCode, event);
		}
		return returnValue;
		
	}

	@Override
	public void yes() { }


	@Override
	public void no() { }


	@Override
	public void ok() {
		// Only ok closes the screen; yes and no are ignored.
		finish();
	}

	
	/**
	 * The dialog's list position is passed on as the activity id, so NewActivity relies on the
	 * list order of ActivityDialog; the dialog is cancelled once NewActivity has started.
	 */
	public void newAct(){
		final ActivityDialog d = new ActivityDialog();
		d.returnDialog(this).show();
		d.getActivityList().setOnItemClickListener(
				new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent,
							View item,
							int position, long id) {

						Intent intent = new Intent(mContext,
								NewActivity.class);
						intent.putExtra(
								INTENT_EXTRA_ACTIVITY_ID,
								Integer.valueOf(position));
						startActivity(intent);

						d.cancel();
					}
				});
	}


	public void onClick(View v) {
		// The clicked view tells the buttons apart, also for a click without a touch.
		if(v == addActivity){
			newAct();
		} else if(v == gopro){
			sendBroadcast(new Intent("itm.gps.fitapp.INTENT_GOPRO"));
		}
	}
	
	public String getWeight() {
		return weight;
	}


	public void setWeight(String weight) {
		this.weight = weight;
	}
}
