/*
 * Runs the live tracking screen: a swipeable pager with a map page and a details page, readouts
 * for duration, distance and calories, and start and end buttons. It computes no tracking figures
 * itself; it talks to the location service through broadcasts. It sends start, stop, voice,
 * sport-type and pause-state intents, and an inner receiver, registered in onCreate and
 * unregistered in onDestroy, takes back display strings, button state, results and resets. A
 * handler redraws the readouts every second while the activity is in the foreground. The chosen
 * sport type lives in a field and survives recreation only while the service exists.
 */
package itm.gps.fitapp.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.viewpagerindicator.LinePageIndicator;

import itm.gps.R;
import itm.gps.fitapp.account.AccountPreferences;
import itm.gps.fitapp.activitycategory.ActivityCategory;
import itm.gps.fitapp.dialog.ActivityDialog;
import itm.gps.fitapp.dialog.Alert;
import itm.gps.fitapp.dialog.AlertBox;
import itm.gps.fitapp.fragment.TrackingDetailsFragment;
import itm.gps.fitapp.fragment.TrackingMapFragment;
import itm.gps.fitapp.service.LocationService_New;
import itm.gps.fitapp.util.SystemUtil;
import itm.gps.fitapp.util.UnitConvertUtil;

public class TrackingActivity extends FragmentActivity implements View.OnClickListener, Alert {

	/**
	 * Action names shared with the service side; the first four are among the actions registered
	 * in onCreate's filter.
	 */
	public static final String INTENT_UPDATE_UI = "itm.gps.fitapp.INTENT_UPDATE_UI";
	public static final String INTENT_UPDATE_BUTTONS = "itm.gps.fitapp.INTENT_UPDATE_BUTTONS";
	public static final String INTENT_SHOW_RESULT = "itm.gps.fitapp.INTENT_SHOW_RESULT";
	public static final String INTENT_RESET_UI = "itm.gps.fitapp.INTENT_RESET_UI";
	public static final String INTENT_LOCATION_CHANGED = "itm.gps.fitapp.INTENT_LOCATION_CHANGED";

	/**
	 * Extra keys; "type" and "paused" match the literal keys used in outgoing intents and in saved
	 * state.
	 */
	public static final String INTENT_EXTRA_ID = "id";
	public static final String INTENT_EXTRA_DURATION = "duration";
	public static final String INTENT_EXTRA_CALORIES = "calories";
	public static final String INTENT_EXTRA_DISTANCE = "distance";
	public static final String INTENT_EXTRA_PAUSED = "paused";
	public static final String INTENT_EXTRA_TYPE = "type";
	public static final String INTENT_EXTRA_SPEED = "speed";
	public static final String INTENT_EXTRA_PACE = "pace";
	public static final String INTENT_EXTRA_PACE_AVG = "pace_avg";
	public static final String INTENT_EXTRA_VMAX = "vmax";

	/**
	 * Enum for the different tracking pages
	 */
	public enum TrackingItem {
		MAP(0),
		DETAILS(1);

		private final int id;

		TrackingItem(int id) {
			this.id = id;
		}
		
		/**
		 * Indexes values() by position and then scans for the constant with the same id; ids equal
		 * ordinals, so 0 gives MAP and 1 gives DETAILS, while a position outside 0..1 throws
		 * ArrayIndexOutOfBoundsException before the loop can return null.
		 */
		public static TrackingItem from(int position) {
			for (TrackingItem tracking : TrackingItem.values()) {
				if (TrackingItem.values()[position].id == tracking.id) {
					return tracking;
				}
			}
			return null;
		}
	}

	/**
	 * Redraw period in milliseconds, passed to RefreshHandler.sleep.
	 */
	private static final int INTERVAL_DRAW_UI = 1000;
	private RefreshHandler mRedrawHandler = new RefreshHandler();
	private boolean activityPaused = false;
	/**
	 * Preformatted zero readouts shown until the first INTENT_UPDATE_UI broadcast replaces them;
	 * setDisplay appends the unit text.
	 */
	private String displayDuration = "0:00:00";
	private String displayDistance = "0,00";
	private String displayCalories = "0";
	private boolean imperialSystemActivated = false;
	private Button btnStart, btnEnd;
	private ViewPager pager;
	private LinePageIndicator indicator;
	private TrackingFragmentAdapter trackingFragmentAdapter;
	private ImageView icon;
	private View display, gopro;
	private TextView durationValue, caloriesValue, distanceValue, title;
	private int type;
	private AccountPreferences preferences;
	private boolean voice_output_onclick;
	private TrackingActivityReceiver receiver;
	private AlertBox alertbox;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tracking_activity);
		
		alertbox = new AlertBox(this);
		preferences = new AccountPreferences(this);
		// unit system 2 is the imperial system
		imperialSystemActivated = preferences.getUnitSystemActive() == UnitConvertUtil.UNIT_IMPERIAL_SYSTEM;
		
		// The header bar is shown only below Ice Cream Sandwich, and the gopro view only from
		// Froyo up within that range; elsewhere gopro stays null, which onClick checks.
		if (!SystemUtil.isAtLeastIceCreamSandwich()) {
			findViewById(R.id.headerBar).setVisibility(View.VISIBLE);
			if (SystemUtil.isAtLeastFroyo()) {
				gopro = findViewById(R.id.gopro);
				gopro.setOnClickListener(this);
				gopro.setVisibility(View.VISIBLE);
			}
		}
		
		display = findViewById(R.id.display);
		display.setOnClickListener(this);
		
		icon = (ImageView) findViewById(R.id.headerBarIcon);
		
		// ViewPagerIndicator
		pager = (ViewPager) findViewById(R.id.viewpager);
		indicator = (LinePageIndicator)findViewById(R.id.indicator);
		
		// The indicator is bound after the pager has its adapter, because the indicator reads its
		// pages from that adapter.
		trackingFragmentAdapter = new TrackingFragmentAdapter(getSupportFragmentManager());
        pager.setAdapter(trackingFragmentAdapter);
        indicator.setViewPager(pager);
        
        // The btnCal view serves as the end button: while idle it is grey, shows the sport-type
        // label and opens the type chooser; updateButtons switches it to red and end while
        // tracking.
        btnEnd = (Button) findViewById(R.id.btnCal);
		btnEnd.setOnClickListener(this);
		btnEnd.setBackgroundResource(R.drawable.button_grey);
		btnEnd.setText(getString(R.string.tracking_activity_sport_type));
        
		btnStart = (Button) findViewById(R.id.btnStart);
		btnStart.setOnClickListener(this);
		
		// Starts from the user's standard activity; selectType later overwrites it with a dialog
		// list position.
		type = preferences.getStandardActivity();
		title = (TextView) findViewById(R.id.title);
		caloriesValue = (TextView) findViewById(R.id.calories_value);
		durationValue = (TextView) findViewById(R.id.duration_value);
		distanceValue = (TextView) findViewById(R.id.distance_value);

		changeSport();
		
		// activityPaused is still false here, so this call also starts the once-per-second redraw
		// loop.
		updateUi();
		setDisplay();
		
		voice_output_onclick = preferences.isVoiceOutputOnDisplayClick();
		
		//Intents
		IntentFilter filter = new IntentFilter();
		filter.addAction(INTENT_UPDATE_BUTTONS);
		filter.addAction(INTENT_UPDATE_UI);
		filter.addAction(INTENT_SHOW_RESULT);
		filter.addAction(INTENT_RESET_UI);
		filter.addAction("itm.gps.fitapp.UNIT_SYSTEM_CHANGED");
		
		receiver = new TrackingActivityReceiver();
		registerReceiver(receiver, filter);
		
		// When the service is already tracking, the buttons show pause or continue at once instead
		// of waiting for an INTENT_UPDATE_BUTTONS broadcast.
		if (LocationService_New.isActive()) {
			updateButtons();
		}
	}
	
	/**
	 * Re-reads the unit system, updates the header icon and title for type, and broadcasts
	 * INTENT_UPDATE_TYPE with the type so listeners elsewhere pick up the sport.
	 */
	private void changeSport() {
		imperialSystemActivated = preferences.getUnitSystemActive() == UnitConvertUtil.UNIT_IMPERIAL_SYSTEM;
		icon.setImageResource(ActivityCategory.getIconsActionBar(type));
		title.setText(getString(ActivityCategory.getSport(type)));
		Intent intentType = new Intent("itm.gps.fitapp.INTENT_UPDATE_TYPE");
		intentType.putExtra("type", type);
		sendBroadcast(intentType);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		
		// Stops the redraw loop: the one message still queued fires and draws, but updateUi no
		// longer reschedules.
		activityPaused = true;
		Intent intent = new Intent("itm.gps.fitapp.INTENT_TRACKING_ACTIVITY_STATE_CHANGED");
		intent.putExtra("paused", activityPaused);
		sendBroadcast(intent);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (receiver != null) {
			unregisterReceiver(receiver);
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Creates the service if needed, restarts the redraw loop, and reports the foreground
		// state with the same action onPause uses.
		if (!LocationService_New.isCreated()) {
			LocationService_New.startService(this);
		}
		activityPaused = false;
		updateUi();
		// updateUi has already queued a message; sleep removes it and queues a fresh one, so only
		// one redraw is pending.
		mRedrawHandler.sleep(INTERVAL_DRAW_UI);
		
		Intent intent = new Intent("itm.gps.fitapp.INTENT_TRACKING_ACTIVITY_STATE_CHANGED");
		intent.putExtra("paused", activityPaused);
		sendBroadcast(intent);
	}
	
	@Override
	public void yes() {
		// Positive answer to the GPS prompt starts tracking anyway; the null argument means no
		// receiver permission is required.
		sendBroadcast(new Intent("itm.gps.fitapp.INTENT_LOCATION_SERVICE_START"), null);
	}

	@Override
	public void no() {}

	@Override
	public void ok() {}
	
	/**
	 * Body of the redraw loop: handler message, then updateUi, then sleep, then the next message
	 * 1000 ms later, repeating until activityPaused is set.
	 */
	private void updateUi() {
		if (!activityPaused) {
			mRedrawHandler.sleep(INTERVAL_DRAW_UI);
		}
		setDisplay();
	}
	
	private void setDisplay() {
		durationValue.setText(displayDuration);
		// For example, "3,42" with imperial units becomes "3,42", a space, and the short mile
		// string.
		distanceValue.setText(displayDistance
				+ " "
				+ (imperialSystemActivated ? getString(R.string.unit_mi_short) : getString(R.string.unit_km_short)));
		caloriesValue.setText(displayCalories
				+ " "
				+ getString(R.string.unit_kcal));
	}
	
	private void onDisplayClick() {
		// Voice output is asked for only when the preference is on and tracking is active.
		if (voice_output_onclick && LocationService_New.isActive()) {
			sendBroadcast(new Intent("itm.gps.fitapp.INTENT_TRACKING_VOICE_OUTPUT"));
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back press counts. While tracking, it opens the home screen and consumes
		// the event so the activity stays alive; otherwise it stops the service and lets default
		// handling finish the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if (LocationService_New.isActive()) {
				Intent intent = new Intent(Intent.ACTION_MAIN);
	        	intent.addCategory(Intent.CATEGORY_HOME);
	        	intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	        	
	        	startActivity(intent);
	        	return true;
			} else {
				LocationService_New.stopService(this);
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onClick(View v) {
		if (v == btnStart) {
			// If tracking is not active and the GPS check fails, the user is asked first. In every
			// other case, including when the button reads pause or continue, the same ordered
			// start action is sent.
			if (!LocationService_New.isActive() && !TabBarActivity_New.getGps()) {
				alertbox.alert(getString(R.string.tracking_activity_dialog_gps), getString(R.string.button_text_yes), getString(R.string.button_text_no));
			} else {
				sendOrderedBroadcast(new Intent("itm.gps.fitapp.INTENT_LOCATION_SERVICE_START"), null);
			}
		} else if (v == btnEnd) {
			// While idle this button picks the sport type; while tracking it sends the ordered
			// stop action.
			if (!LocationService_New.isActive()) {
				selectType();
			} else {
				sendOrderedBroadcast(new Intent("itm.gps.fitapp.INTENT_LOCATION_SERVICE_STOP"), null);
			}
		} else if (v == display) {
			onDisplayClick();
		} else if (gopro != null && v == gopro) {
			sendBroadcast(new Intent("itm.gps.fitapp.INTENT_GOPRO"));
		}
	}
	
	/**
	 * The clicked row's position becomes the type unchanged, so it must be a value
	 * ActivityCategory accepts; changeSport then refreshes the header and broadcasts it.
	 */
	private void selectType() {
		final ActivityDialog dialog = new ActivityDialog();
		dialog.returnDialog(this).show();
		
		dialog.getActivityList().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				type = position;
				dialog.cancel();
				changeSport();
			}
		});
	}
	
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		// The type is saved and restored only while the service exists; otherwise the recreated
		// activity keeps the standard activity read in onCreate.
		if (LocationService_New.isCreated()) {
			savedInstanceState.putInt(INTENT_EXTRA_TYPE, type);
		}
	}
	
	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		if (LocationService_New.isCreated()) {
			type = savedInstanceState.getInt(INTENT_EXTRA_TYPE);
			changeSport();
		}
	}
	
	/**
	 * Active tracking gives a red end button and pause or continue depending on the service's
	 * pause state; idle gives a grey sport-type button and start.
	 */
	private void updateButtons() {
		if (LocationService_New.isActive()) {
			btnEnd.setBackgroundResource(R.drawable.button_red);
			btnEnd.setText(getString(R.string.tracking_activity_end));
			btnStart.setText(LocationService_New.isPaused() ? R.string.tracking_activity_continue : R.string.tracking_activity_pause);
		} else {
			btnEnd.setBackgroundResource(R.drawable.button_grey);
			btnEnd.setText(getString(R.string.tracking_activity_sport_type));
			btnStart.setText(R.string.tracking_activity_start);
		}
	}
	
	private class TrackingActivityReceiver extends BroadcastReceiver {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(INTENT_UPDATE_UI)) {
				// The new strings are not drawn here; the next handler tick shows them within
				// about a second.
				displayDistance = intent.getStringExtra(INTENT_EXTRA_DISTANCE);
				displayDuration = intent.getStringExtra(INTENT_EXTRA_DURATION);
				displayCalories = intent.getStringExtra(INTENT_EXTRA_CALORIES);
				
			} else if (intent.getAction().equals("itm.gps.fitapp.UNIT_SYSTEM_CHANGED")) {
				// A unit change is applied only while idle; during tracking the readouts keep the
				// unit they started with.
				if (!LocationService_New.isActive()) {
					imperialSystemActivated = preferences.getUnitSystemActive() == UnitConvertUtil.UNIT_IMPERIAL_SYSTEM;
					setDisplay();
				}
			} else if (intent.getAction().equals(INTENT_SHOW_RESULT)) {
        		Intent intentShowActivity = new Intent(TrackingActivity.this, ResultActivity.class);
        		// Opens the result screen for the given activity id, which defaults to 0 if the
        		// extra is missing, then asks for an interstitial ad.
        		intentShowActivity.putExtra("activity_id", intent.getLongExtra(INTENT_EXTRA_ID, 0));
        		startActivity(intentShowActivity);
        		sendBroadcast(new Intent("itm.gps.fitapp.INTENT_LOAD_INTERSTITIAL_AD"));
        		
        	} else if (intent.getAction().equals(INTENT_UPDATE_BUTTONS)) {
        		updateButtons();
        		
        	} else if (intent.getAction().equals(INTENT_RESET_UI)) {
        		// Returns the screen to idle: reloads the preferences, restores the standard sport
        		// and resets the buttons.
        		voice_output_onclick = preferences.isVoiceOutputOnDisplayClick();
        		type = preferences.getStandardActivity();
        		imperialSystemActivated = preferences.getUnitSystemActive() == UnitConvertUtil.UNIT_IMPERIAL_SYSTEM;
        		changeSport();
        		updateButtons();
        		
        	}
		}
		
	}
	
	/**
	 * The handler is created as a field on the UI thread, so its messages and updateUi run on the
	 * main looper.
	 */
	@SuppressLint("HandlerLeak")
	class RefreshHandler extends Handler {
		
		@Override
		public void handleMessage(Message msg) {
			updateUi();
		}
		
		public void sleep(long delayMillis) {
			// Clearing queued what-0 messages first means repeated calls never stack more than one
			// pending redraw.
			this.removeMessages(0);
			sendMessageDelayed(obtainMessage(0), delayMillis);
		}
	}
	
	/**
	 * This is a {@link FragmentPagerAdapter} that builds every tracking page
	 */
	private class TrackingFragmentAdapter extends FragmentPagerAdapter {
		
		public TrackingFragmentAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// Positions stay within getCount, so from never gets an out-of-range index here and
			// item is never null.
			TrackingItem item = TrackingItem.from(position);
			Fragment fragment = null;

			switch (item) {
				case MAP:
					fragment = TrackingMapFragment.newTrackingInstance();
					break;

				case DETAILS:
					// The unit flag is fixed when the page is built; FragmentPagerAdapter reuses
					// fragments it has already created, so getItem is not called again for an
					// existing page.
					fragment = TrackingDetailsFragment.newInstance(imperialSystemActivated);
					break;
			}
			return fragment;
		}

		@Override
		public int getCount() {
			// One page per TrackingItem constant, two in total.
			return TrackingItem.values().length;
		}
	}
	
}
