package itm.gps.fitapp.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.location.LocationClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.maps.model.LatLng;

import itm.gps.R;
import itm.gps.fitapp.account.AccountPreferences;
import itm.gps.fitapp.activity.TabBarActivity;
import itm.gps.fitapp.activitycategory.ActivityCategory;
import itm.gps.fitapp.database.DatabaseHandler;
import itm.gps.fitapp.notification.NotificationHelper;
import itm.gps.fitapp.timer.ActivityTimer;
import itm.gps.fitapp.tracking.Distance;
import itm.gps.fitapp.util.TextToSpeechUtil;
import itm.gps.fitapp.util.TimeUtil;
import itm.gps.fitapp.util.UnitConvertUtil;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Vector;

/**
 * Tracks the current location during activities.
 */
public class LocationService extends Service implements GooglePlayServicesClient.ConnectionCallbacks, GooglePlayServicesClient.OnConnectionFailedListener, LocationListener, android.location.LocationListener{

	/* ============================
	 * ----- GLOBAL VARIABLES ----- 
	 * ========================== */
	// tracking activity state changes (pause <-> resume)
	public static final String INTENT_TRACKING_ACTIVITY_STATE_CHANGED = "itm.gps.fitapp.INTENT_TRACKING_ACTIVITY_STATE_CHANGED";
	// received when activity type changes
	public static final String INTENT_UPDATE_TYPE = "itm.gps.fitapp.INTENT_UPDATE_TYPE";
	// extra key for the activity type
	public static final String INTENT_EXTRA_TYPE = "type";
	// start intent
	public static final String INTENT_TRACKING_START = "itm.gps.fitapp.INTENT_LOCATION_SERVICE_START";
	// stop intent
	public static final String INTENT_TRACKING_STOP = "itm.gps.fitapp.INTENT_LOCATION_SERVICE_STOP";
	// voice output
	public static final String INTENT_TRACKING_VOICE_OUTPUT = "itm.gps.fitapp.INTENT_TRACKING_VOICE_OUTPUT";
	/* ====================================================== */
	
	private static final int SERVICE_ID = 100; // notification id
	
	//Location client
	private LocationClient locationclient;
	//GPS Variables
	private static final int GPS_UPDATE_TIMEOUT = 19;
	/**
	 * These are the LocationManager fallback thresholds: 3000 ms and 12 m between GPS updates.
	 */
	private static final int GPS_UPDATE_INTERVAL = 3000;
	private static final int GPS_UPDATE_DISTANCE = 12;
	public static final float GPS_UPDATE_ADJUST_FACTOR = 2f; // due to noise 
	private static final float GPS_UPDATE_ADJUST_FACTOR_VMAX = 1.5f; 
	private double speed = 0.0;
	private double previousSpeed = 0.0;
	private double currentTime = 0.0;
	//The valid settings for the update interval
	private LocationRequest locationrequest;
	//Metric units
	private static final int HOUR_MULTIPLIER = 3600;
	private static final double UNIT_MULTIPLIERS = 0.001;
	//Tracking values
	private static Distance distance = new Distance();	//tracked distance
	/**
	 * vmax is kept in km/h and converted only for display.
	 */
	private double vmax = 0.0; // maximum speed
	private LocationManager locationManager; // location manager for GPS updates
	//Timer
	private ActivityTimer activityTimer = new ActivityTimer();
	/**
	 * This is the UI's paused state and controls only the refresh rate. The session pause is the
	 * static paused flag.
	 */
	private boolean activityPaused = false;
	//DataBaseHandler
	private DatabaseHandler db = new DatabaseHandler(this);
	//activity type used on start-up
	private int type = 0;
	private int activityType;
	//counter for voice output
	private int counter = 1;
	private int interval = 0; //voice output interval
	//DecimalFormats for the data
	private DecimalFormat formatOneDigit = new DecimalFormat("0.0");
	private DecimalFormat formatTwoDigits = new DecimalFormat("0.00");
	private DecimalFormat formatZeroDigits = new DecimalFormat("0");
	private DecimalFormat formatSpeed;
	//ActivityCategory to store the data about the activity
	private ActivityCategory activityCategory;
	//activity states
	private static boolean created = false;
	/**
	 * Static so activities can query state through isActive() and isPaused() without binding.
	 */
	private static boolean active = false;
	private static boolean paused = false;
	//UI handler, so runnable can be started via post
	private Handler updateHandler;
	//runnable, starts a delayed thread which updates the UI
	//this way, screen updates and gps point additions are not "synchronized"
	private Runnable updateRunable;
	//preferences
	private boolean imperialSystemActivated = false;
	private AccountPreferences preferences;
	private int weight;
	//BroadcastReceiver
	private LocationServiceReceiver receiver;
	//gps data
	private StringBuilder builderTimestamps = new StringBuilder();
	private StringBuilder builderHeight = new StringBuilder();
	private StringBuilder builderSpeed = new StringBuilder();
	/**
	 * Set when routing starts; it gives the saved start time, year and month.
	 */
	private long startTime = 0;
		
	
	/**
	 * Starts the location service.
	 * 
	 * @param context
	 */
	public static void startService(Context context){
		Intent startServiceIntent = new Intent(context, LocationService.class);
		context.startService(startServiceIntent);
	}
	
	
	/**
	 * Stops the location service.
	 * 
	 * @param context
	 */
	public static void stopService(Context context){
		Intent stopServiceIntent = new Intent(context, LocationService.class);
		context.stopService(stopServiceIntent);
	}
	
	
	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not supported; the service is only started and stopped.
		return null;
	}

	
	/**
	 * Gets if the user can start tracking immediately, i.e. the location 
	 * service is running as background service.
	 * 
	 * @return true if the service has been created, false otherwise
	 */
	public static boolean isCreated() {
		return created;
	}


	/**
	 * Gets if the user is currently tracking a route.
	 * 
	 * @return true if user is tracking, false otherwise
	 */
	public static boolean isActive() {
		return active;
	}


	/**
	 * Gets if the current tracking session is paused.
	 * 
	 * @return true if user has paused the current tracking session, false otherwise
	 */
	public static boolean isPaused() {
		return paused;
	}


	@Override
	public void onDestroy() 
	{
		//unregister receiver
		if(receiver != null)
			unregisterReceiver(receiver);
		//stop
		if(locationclient != null){
			// Location updates were requested only while a session is active.
			if(active)
				locationclient.removeLocationUpdates(this);
			if(locationclient.isConnected())
				locationclient.disconnect();
		}
		if(locationManager != null){
			locationManager.removeUpdates(this);
		}
		if(updateHandler != null && updateRunable != null)
			updateHandler.removeCallbacks(updateRunable);
				
		// The flags are static and outlive this instance. Clearing them makes isCreated() false,
		// so the next onStartCommand runs startUp() again.
		paused = false;
		created = false;
		active = false;
		//close service
		stopService(this);
		
		super.onDestroy();
	}
	
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		// Preferences must be loaded before startUp(), since checkSettings() reads them.
		preferences = new AccountPreferences(this);
		imperialSystemActivated = preferences.getUnitSystemActive() == UnitConvertUtil.UNIT_IMPERIAL_SYSTEM;
			
		// onStartCommand runs on every startService call; startUp() must run only once per
		// creation to avoid a second receiver and a second update loop.
		if(!created)
		{
			//start up the service, if it is not already created
			if(!created)
			{
				locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
				startUp();
			}
		
		}
		// keeps the service running
		return START_STICKY;
	}
	
	
	/**
	 * Starts the service.
	 */
	private void startUp()
	{
		//check the activity settings
		checkSettings();
		
		//handler and runnable to update user ui
		updateHandler = new Handler();
		updateRunable = new Runnable() {
			@Override
			public void run() {
				//update ui
				updateUi();
				if(active){
					// The loop reposts itself every 900 ms, or every 10 s while the UI reports it
					// is paused. It ends on its own once active is false.
					updateHandler.postDelayed(this, activityPaused ? 10000 : 900);
				}
			}
		};
		updateHandler.post(updateRunable);

		//DecimalFormat for the stored speed values
		DecimalFormatSymbols symbols = new DecimalFormatSymbols();
		// A fixed '.' separator keeps the stored speed values independent of the device locale.
		symbols.setDecimalSeparator('.');
		formatSpeed = new DecimalFormat("0.00", symbols);
		
		//register receiver (with supported actions)
		IntentFilter filter = new IntentFilter();
		filter.addAction(INTENT_TRACKING_START);
		filter.addAction(INTENT_TRACKING_STOP);
		filter.addAction(INTENT_TRACKING_ACTIVITY_STATE_CHANGED);
		filter.addAction(INTENT_UPDATE_TYPE);
		filter.addAction(INTENT_TRACKING_VOICE_OUTPUT);
		filter.addAction("itm.gps.fitapp.UNIT_SYSTEM_CHANGED");
		
		receiver = new LocationServiceReceiver();
		registerReceiver(receiver, filter);
		
		//check type
		activityCategory = ActivityCategory.getStatType(this, activityType);	
		//set created state
		created = true;
		//update the ui
		updateUi();
		
	}
	

	/**
	 * Updates the user interface (distance, calories, duration, ...).
	 */
	public void updateUi()
	{	
		// The category is refreshed first, because calories and pace are computed from these
		// values.
		activityCategory.setDistance(distance.getDistance());
		activityCategory.setDuration(activityTimer.getSeconds());
		activityCategory.setWeight(weight);	
		
		//Send an Intent to update the ui
		Intent intent = new Intent("itm.gps.fitapp.INTENT_UPDATE_UI");
		intent.putExtra("duration", activityTimer.getTime());
		//convert km/h to mph if imperial system is enabled
		intent.putExtra("vmax", imperialSystemActivated ? formatTwoDigits.format(UnitConvertUtil.convertKmhToMph(vmax)) : formatTwoDigits.format(vmax));
		//convert km to mi if imperial system is enabled
		intent.putExtra("distance", imperialSystemActivated ? formatTwoDigits.format(UnitConvertUtil.convertKilometerToMile(activityCategory.getDistance()) / 1000) : formatTwoDigits.format(activityCategory.getDistance() / 1000));
		intent.putExtra("calories", formatZeroDigits.format(activityCategory.getCalories()));
		intent.putExtra("pace",  imperialSystemActivated ? distance.getPaceMiles(activityTimer.getSeconds()) : distance.getPace(activityTimer.getSeconds()));
		//convert avg pace from min/km to min/mi if imperial system is enabled
		intent.putExtra("pace_avg", imperialSystemActivated ? TimeUtil.formatTime((int)activityCategory.getPaceMinMiles(), (int)(activityCategory.getPaceMinMiles()*60)%60) : TimeUtil.formatTime((int)activityCategory.getPaceMin(), (int)(activityCategory.getPaceMin()*60)%60));
		//convert km/h to mph if imperial system is enabled
		intent.putExtra("speed", imperialSystemActivated ? formatTwoDigits.format(UnitConvertUtil.convertKmhToMph(getSpeed())) : formatTwoDigits.format(getSpeed()));
		//check voice output
		if(preferences.isVoiceOutputActivated()){	
			voiceOutput(false);
		}
		//send broadcast
		intent.setPackage(getPackageName());
		sendBroadcast(intent);
	}


	/* ================================ 
	 * --------- LIFE CYCLE ----------- 
	 * ============================== */
		
	@Override
	public void onLocationChanged(Location location) 
	{ 
		//check if the new location point is valid
		if(location == null || paused || location.getAccuracy() > preferences.getGpsAccuracy()){
			return;
		}
		
		//get speed in km/h
		double value = location.getSpeed() * HOUR_MULTIPLIER * UNIT_MULTIPLIERS; 
		//adjust speed due to noise	
		if(value > speed){
			// Rises are smoothed by taking only half the gap per fix, while drops apply at once.
			// For example, speed 10 and a fix of 20 km/h gives 15.
			speed += ((value - speed) / GPS_UPDATE_ADJUST_FACTOR);	
		}else{
			speed = value;
		}
	
		//add position to list
		distance.addPosition(location.getLatitude(), location.getLongitude());
		
		//add gps data
		builderTimestamps.append(System.currentTimeMillis() + ";");
		// Altitude is truncated to whole meters.
		builderHeight.append(((int)location.getAltitude()) + ";");
		builderSpeed.append(formatSpeed.format(speed) + ";");
		
		if(speed > vmax){
			// vmax closes two thirds of the gap per fix (factor 1.5), so one noisy fix cannot set
			// it. For example, vmax 10 and speed 16 give 14.
			vmax += (speed - vmax) / GPS_UPDATE_ADJUST_FACTOR_VMAX;
		}
		
		updateUi();
		//send broadcast, so activity can receive current location and update the map
		sendBroadcast(new Intent("itm.gps.fitapp.INTENT_LOCATION_CHANGED").setPackage(getPackageName()));
	}


	/**
	 * Starts, pauses or resumes the tracking of an activity (routing). When tracking is
	 * not active, the activity timer is started and a new routing is requested.
	 */
	private void handleStartClick() 
	{ 
		//start tracking
		if(!active){
			//start routing
			startRouting();
		}
		//pause
		else if(active && !paused){
			// The timer stops and the paused flag makes onLocationChanged drop fixes until resume.
			activityTimer.stop();
			paused = true;
		}
		else if(active && paused){
			paused = false;
			activityTimer.start();
		}
		
		sendBroadcast(new Intent("itm.gps.fitapp.INTENT_UPDATE_BUTTONS").setPackage(getPackageName()));
	}


	private void startRouting() 
	{
		if(locationclient != null)
			locationclient.requestLocationUpdates(locationrequest, this); //gps location listener
		else if(locationManager != null)
			locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, GPS_UPDATE_INTERVAL, GPS_UPDATE_DISTANCE, this);
		
		active = true;
		paused = false;
		startTime = System.currentTimeMillis();
		//start timer
		activityTimer.start();
		// The UI loop stops reposting when inactive, so it has to be restarted for the new
		// session.
		updateHandler.post(updateRunable);
		//show notification
		startForeground(SERVICE_ID, NotificationHelper.createTrackingNotification(this, TabBarActivity.class));
	}


	/**
	 * Stops the current tracking session and saves the route.
	 */
	private void stopRouting() 
	{
		activityTimer.stop();
	
		active = false;
		// Voice milestones restart from the first interval.
		counter = 1; //reset counter for voice output
		
		//stop tracking
		if(locationclient != null){
			// Updates are removed only from a connected client.
			if(locationclient.isConnected())
				locationclient.removeLocationUpdates(this); //gps location listener
		}
		else if(locationManager != null){
			locationManager.removeUpdates(this);
		}
		
		// A smoothed vmax can lag behind the average speed; it is raised to at least the average
		// when any speed was recorded.
		if(vmax > 0 && vmax < activityCategory.getVelocity())
			vmax = activityCategory.getVelocity();
		speed = 0;

		stopForeground(true);

		StringBuilder latitudes = new StringBuilder();
		StringBuilder longitudes = new StringBuilder();
		
		for(LatLng position : distance.getPositions()){
			latitudes.append(position.latitude + ";");
			longitudes.append(position.longitude + ";");
		}

		GregorianCalendar calendar = new GregorianCalendar();
		calendar.setTimeInMillis(startTime);
		
		activityCategory.setWeight(weight);
		activityCategory.setCal(activityCategory.getCalories());
		activityCategory.setType(activityType);
		activityCategory.setVelocity(activityCategory.getVelocity());
		activityCategory.setVmax(vmax);
		activityCategory.setDuration(activityTimer.getSeconds());
		activityCategory.setPauseTime(activityTimer.getPauseSeconds());
		activityCategory.setDistance(activityCategory.getDistance());
		activityCategory.setNote("");
		// A route counts as GPS-tracked only with at least two positions.
		activityCategory.setGpsConnection(distance.getPositions().size() > 1);
		activityCategory.setLatitude(latitudes.toString());
		activityCategory.setLongitude(longitudes.toString());
		activityCategory.setTimestamps(builderTimestamps.toString());
		activityCategory.setHeight(builderHeight.toString());
		activityCategory.setSpeedValues(builderSpeed.toString());
		activityCategory.setStartTime(startTime);
		activityCategory.setYear(calendar.get(Calendar.YEAR));
		// Calendar.MONTH is zero-based; +1 stores 1 to 12.
		activityCategory.setMonth(calendar.get(Calendar.MONTH)+1);
		
		Intent intent = new Intent("itm.gps.fitapp.INTENT_SHOW_RESULT");
		// The id returned by the database insert goes to the result screen.
		intent.putExtra("id", db.addStat(activityCategory));
		intent.setPackage(getPackageName());
		
		sendBroadcast(intent);
		sendBroadcast(new Intent("itm.gps.fitapp.INTENT_DIARY_UPDATED").setPackage(getPackageName()), null);
		
		//reset service
		builderTimestamps = new StringBuilder();
		builderHeight = new StringBuilder();
		builderSpeed = new StringBuilder();
		
		vmax = 0.0;
		speed = 0.0;
		activityTimer = new ActivityTimer();
		distance = new Distance();

		sendBroadcast(new Intent("itm.gps.fitapp.INTENT_RESET_UI").setPackage(getPackageName()), null);
		
		// This builds a fresh activityCategory, so the saved one is not changed by the next
		// session.
		checkSettings();
	}
	
	
	/**
	 * Returns the speed.
	 * 
	 * @return the current speed, reset to 0 after a timeout without changes
	 */
	private double getSpeed()
	{		
		// Remembers when speed last changed, measured on the activity timer, so paused time does
		// not count.
		if(speed != previousSpeed)
		{
			previousSpeed = speed;
			currentTime = activityTimer.getSeconds();
		}
		else
		{
			// If speed has not changed for more than GPS_UPDATE_TIMEOUT timer seconds, the field
			// itself is reset to 0. This keeps a stale reading from showing once fixes stop.
			if ((activityTimer.getSeconds() - currentTime) > GPS_UPDATE_TIMEOUT)
			{
				speed = 0.0;
			}
		}
		
		// Caps the shown and stored value at 150 km/h.
		if(speed > 150)
		{
			speed = 150;
		}
	
		return this.speed;
	}
	
	
	/**
	 * Loads the activity settings from the preferences.
	 */
	private void checkSettings(){
		imperialSystemActivated = preferences.getUnitSystemActive() == UnitConvertUtil.UNIT_IMPERIAL_SYSTEM;
		activityType = preferences.getStandardActivity();
		weight = preferences.getUserWeight();
		activityCategory = ActivityCategory.getStatType(this, activityType);
			
		if(imperialSystemActivated)
			interval = preferences.getVoiceOutputIntervalImperial();
		else
			interval = preferences.getVoiceOutputInterval();
	}
	
	
	@Override
	public void onConnectionFailed(ConnectionResult connection){}

	@Override
	public void onConnected(Bundle bundle) {}

	@Override
	public void onDisconnected() {}


	@Override
	public void onProviderDisabled(String provider) {}


	@Override
	public void onProviderEnabled(String provider) {}


	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {}
	
	
	/**
	 * Returns the list of current positions.
	 * 
	 * @return the tracked positions
	 */
	public static Vector<LatLng> getPositions(){
		return distance.getPositions();
	}
	
	
	/**
	 * Makes a voice output.
	 */
	private void voiceOutput(boolean showOutputImmediately)
	{
		// Scheduled output fires each time distance divided by interval reaches the next counter
		// value. For example, with interval 1000, 2050 m gives 2.05, which is at least 2, so the
		// second announcement plays. Immediate output skips the check and leaves counter
		// unchanged.
		if (activityCategory.getDistance() / interval >= counter || showOutputImmediately) 
		{					
			StringBuilder string = new StringBuilder();

			if(preferences.isVoiceOutputDuration()){
				string.append(getString(R.string.voice_output_text_duration) + ". ");
				string.append(TextToSpeechUtil.getWatchVoiceOutput(this, activityTimer.getHours(), activityTimer.getMinutes(), activityTimer.getSeconds(), true));
			}
						
			if(preferences.isVoiceOutputDistance()){
				if(imperialSystemActivated){
					String distance = formatOneDigit.format(UnitConvertUtil.convertKilometerToMile(activityCategory.getDistance() / 1000));
					// Locales with a comma decimal separator get the separator spoken as a word.
					distance = distance.replace(",", " " + getString(R.string.voice_output_text_comma) + " ");
					string.append(getString(R.string.voice_output_text_distance) + ". " + distance + getString(R.string.voice_output_text_miles) + "... ");
				}else{
					//round to 100m
					int distance = Math.round(activityCategory.getDistance()) / 100 * 100;
					string.append(getString(R.string.voice_output_text_distance) + ". " + String.valueOf(distance) + getString(R.string.voice_output_text_meter) + "... ");
				}
			}
			
			if(preferences.isVoiceOutputCalories())
				string.append(getString(R.string.voice_output_text_calories) + ". " + formatZeroDigits.format(activityCategory.getCalories()) + " ... ");

			// Current pace is announced only after the first 1000 m.
			if(preferences.isVoiceOutputPace() && activityCategory.getDistance() > 1000){
				string.append(getString(R.string.voice_output_text_current_pace) + ". ");
				string.append(TextToSpeechUtil.getWatchVoiceOutput(this, (int)(distance.getPaceMinutes() / 60), (int)distance.getPaceMinutes(), (int)distance.getPaceSeconds(), true));
			}
			
			if(preferences.isVoiceOutputPaceAvg()){
					
				string.append(getString(R.string.voice_output_text_pace_avg) + ". ");
				if(imperialSystemActivated){
					// The fractional part of the pace in minutes becomes seconds. For example,
					// 6.25 min/mi gives 6 minutes 15 seconds.
					string.append(TextToSpeechUtil.getWatchVoiceOutput(this, (int)(activityCategory.getPaceMinMiles() / 60), (int)activityCategory.getPaceMinMiles(), (int)(activityCategory.getPaceMinMiles() * 60 % 60), false));
				}else{
					string.append(TextToSpeechUtil.getWatchVoiceOutput(this, (int)(activityCategory.getPaceMin() / 60), (int)activityCategory.getPaceMin(), (int)(activityCategory.getPaceMin()*60 % 60), false));
				}

			}
			
			TabBarActivity.t2s(string.toString(), preferences.getVolume());
			
			if(!showOutputImmediately)
				counter++;
		}	
	}
	
	
	/**
	 * Broadcast receiver for this location service.
	 * 
	 */
	private class LocationServiceReceiver extends BroadcastReceiver 
	{

		@Override
		public void onReceive(Context context, Intent intent) 
		{
			if (intent.getAction().equals(INTENT_TRACKING_START))
			{	
				// A start request is ignored while a Play Services client exists but is not yet
				// connected.
				if(locationclient == null){
					//handle start click (service has been already started using the GPS provider)
					handleStartClick();					
				}
				else if(locationclient.isConnected()){
					//handle start click
					handleStartClick();	
				}
			}
			else if (intent.getAction().equals(INTENT_TRACKING_STOP)) {
				// Stopping only an active session keeps an empty one from being saved.
				if(active)
					stopRouting();
			}
			else if (intent.getAction().equals(INTENT_TRACKING_ACTIVITY_STATE_CHANGED)) {
				//get activity state
				activityPaused = intent.getBooleanExtra("paused", false);
				// Removing before posting keeps a single update chain running instead of stacking
				// a new one on each state change.
				updateHandler.removeCallbacks(updateRunable);
				updateHandler.post(updateRunable);
			}
			else if (intent.getAction().equals(INTENT_UPDATE_TYPE)) {
				//update activity type
				activityType = intent.getIntExtra(INTENT_EXTRA_TYPE, 0);
				// A type change also applies to the running session.
				activityCategory.setType(activityType);
				
			}
			else if (intent.getAction().equals(INTENT_TRACKING_VOICE_OUTPUT)){
				if(preferences.isVoiceOutputActivated())
					voiceOutput(true);
			}
			else if (intent.getAction().equals("itm.gps.fitapp.UNIT_SYSTEM_CHANGED")) {
				//check unit system
				if(!active){
					imperialSystemActivated = preferences.getUnitSystemActive() == UnitConvertUtil.UNIT_IMPERIAL_SYSTEM;
					updateUi();
				}
			}
		}
	}	
}
