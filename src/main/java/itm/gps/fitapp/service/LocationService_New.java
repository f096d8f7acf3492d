package itm.gps.fitapp.service;

import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemClock;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.location.ActivityRecognitionClient;
import com.google.android.gms.location.LocationClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.maps.model.LatLng;

import itm.gps.R;
import itm.gps.fitapp.account.AccountPreferences;
import itm.gps.fitapp.activity.TabBarActivity_New;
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
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Vector;

/**
 * Implements both the Play Services and the platform location listener interfaces, so fused and
 * plain GPS fixes arrive at the same onLocationChanged, while the connection callbacks switch to
 * plain GPS.
 */
@SuppressWarnings("deprecation")
public class LocationService_New extends Service implements GooglePlayServicesClient.ConnectionCallbacks, GooglePlayServicesClient.OnConnectionFailedListener, LocationListener, android.location.LocationListener {

	// id of the foreground notification shown while tracking
	private static final int SERVICE_ID = 714;

	// helper constants
	private static final double UNIT_MULTIPLIERS = 0.001;

	// smoothing factors for speed and maximum speed
	public static final float GPS_UPDATE_ADJUST_FACTOR = 2f;
	private static final float GPS_UPDATE_ADJUST_FACTOR_VMAX = 1.5f;

	// update distance and interval setting for the location manager
	private static final int GPS_UPDATE_DISTANCE = 12;
	/**
	 * Used as the fused request interval and as the GPS minimum time, both in milliseconds.
	 */
	private static final int GPS_UPDATE_INTERVAL = 1000;
	// maximum time in milliseconds to wait before a cached location is evaluated
	private static final int GPS_UPDATE_INTERVAL_MAX = 14000;
	/**
	 * Seconds of activity timer time for which an unchanged speed is still shown; after that
	 * getSpeed reports 0.
	 */
	private static final int GPS_UPDATE_TIMEOUT = 18;

	/**
	 * Together with UNIT_MULTIPLIERS this turns metres per second into km/h: 5 m/s * 3600 * 0.001
	 * = 18 km/h.
	 */
	private static final int HOUR_MULTIPLIER = 3600;

	// states of the service
	private static boolean created = false;
	/**
	 * Static so screens can query the state through isActive without binding; startRouting sets
	 * it, stopRouting and onDestroy clear it.
	 */
	private static boolean active = false;
	/**
	 * While true, onLocationChanged records no fixes and the activity timer stands still.
	 */
	private static boolean paused = false;

	// tracked route of the current activity
	private static Distance distance = new Distance();

	// intent extra key for the activity type
	public static final String INTENT_EXTRA_TYPE = "type";

	// broadcast for update type
	public static final String INTENT_UPDATE_TYPE = "itm.gps.fitapp.INTENT_UPDATE_TYPE";

	// broadcast for activity state changes
	public static final String INTENT_TRACKING_ACTIVITY_STATE_CHANGED = "itm.gps.fitapp.INTENT_TRACKING_ACTIVITY_STATE_CHANGED";

	// broadcast to activate voice output
	public static final String INTENT_TRACKING_VOICE_OUTPUT = "itm.gps.fitapp.INTENT_TRACKING_VOICE_OUTPUT";

	// broadcast for tracking events start / stop
	public static final String INTENT_TRACKING_START = "itm.gps.fitapp.INTENT_LOCATION_SERVICE_START";
	public static final String INTENT_TRACKING_STOP = "itm.gps.fitapp.INTENT_LOCATION_SERVICE_STOP";

	// activity recognition service
	private ActivityRecognitionClient activityRecognitionClient;

	// last location millis
	private static double lastLocationMillis = 0;

	// location manager
	private LocationManager gpsLocationManager;

	// fused location client and request
	private LocationClient fusedLocationClient;
	/**
	 * Built in onStartCommand with high accuracy, a 1000 ms interval and no minimum displacement,
	 * then handed to the fused client in startRouting.
	 */
	private LocationRequest fusedLocationRequest;

	// split velocity
	private double speed = 0;
	/**
	 * getSpeed keeps the last seen speed and the timer second it was seen at, to detect a speed
	 * that has stopped changing.
	 */
	private double previousSpeed = 0;
	private double currentTime = 0;

	// max speed of the user during the activity
	private double vmax = 0;

	// current weight
	private int weight;
	private boolean imperialSystemActivated = false;

	/**
	 * Set from the state-changed broadcast; it only slows the refresh loop to every 10 s and is
	 * separate from the recording pause flag.
	 */
	private boolean activityPaused = false;

	// time when the activity is started
	private long startTime = 0L;

	// what standard activity type is needed
	private int activityType = 0;

	// current activity type
	private int type = 0;

	// voice output counter
	private int counter = 1;

	// voice output interval
	private int interval = 0;

	// gps altitude in meters
	private int altitude = 9999;

	// activity timer
	private ActivityTimer activityTimer = new ActivityTimer();

	// handler for runnable
	private Handler updateHandler;
	private Runnable updateRunable;

	// number formatters
	private DecimalFormat formatZeroDigits = new DecimalFormat("0");
	/**
	 * These use the default locale, so the decimal separator may be a comma, which voiceOutput
	 * replaces before speaking.
	 */
	private DecimalFormat formatOneDigit = new DecimalFormat("0.0");
	private DecimalFormat formatTwoDigits = new DecimalFormat("0.00");

	/**
	 * Stores the finished activity in stopRouting; addStat returns the id sent with the result
	 * broadcast.
	 */
	private DatabaseHandler db = new DatabaseHandler(this);

	/**
	 * Created in onStartCommand; the receiver, updateUi and checkSettings all read it, so they
	 * depend on onStartCommand having run first.
	 */
	private AccountPreferences preferences;

	// data gathered for each activity
	private StringBuilder builderTimestamps = new StringBuilder();
	/**
	 * Each builder holds one semicolon-terminated value per recorded fix, in the same order as the
	 * positions added to distance.
	 */
	private StringBuilder builderAltitude = new StringBuilder();
	private StringBuilder builderSpeed = new StringBuilder();

	// start service
	public static void startService(Context context) {
		// Starting the service runs onStartCommand, which sets up tracking once; recording itself
		// begins only with an INTENT_TRACKING_START broadcast.
		Intent service = new Intent(context, LocationService_New.class);
		context.startService(service);
	}

	// stop service
	public static void stopService(Context context) {
		Intent service = new Intent(context, LocationService_New.class);
		context.stopService(service);
	}

	@Override
	public IBinder onBind(Intent arg0) {
		// Binding yields no interface; clients work through broadcasts and the static getters.
		return null;
	}

	// created
	public static boolean isCreated() {
		return created;
	}

	// active
	public static boolean isActive() {
		return active;
	}

	// paused
	public static boolean isPaused() {
		return paused;
	}

	// intent receiver for the actions of the service
	private class LocationServiceReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// activity starts
			if (intent.getAction().equals(INTENT_TRACKING_START)) {
				// Without a fused client, or with a connected one, the start request is handled at
				// once; with a fused client that is not connected, the GPS location manager is
				// loaded first, which reruns startUp.
				if (fusedLocationClient == null) {
					handleStartClick();
				} else {
					if (fusedLocationClient.isConnected()) {
						handleStartClick();
					} else {
						loadGpsLocationManager();
						handleStartClick();
					}
				}

				// activity stops
			} else if (intent.getAction().equals(INTENT_TRACKING_STOP)) {
				// A stop with no active recording is ignored, so no empty activity is saved.
				if (active) {
					stopRouting();
				}

				// state of the activity changes
			} else if (intent.getAction().equals(INTENT_TRACKING_ACTIVITY_STATE_CHANGED)) {
				activityPaused = intent.getBooleanExtra("paused", false);
				// Removing the pending run first keeps a single loop going, and posting at once
				// applies the new delay without waiting for the old one.
				updateHandler.removeCallbacks(updateRunable);
				updateHandler.post(updateRunable);

				// update of standard activity type
			} else if (intent.getAction().equals(INTENT_UPDATE_TYPE)) {
				activityType = intent.getIntExtra(INTENT_EXTRA_TYPE, 0);
				// Replaces the category used for calorie and pace values; updateUi sets its
				// distance, duration and weight again on each run.
				activityCategory = ActivityCategory.getStatType(LocationService_New.this, activityType);

				// request for the voice output
			} else if (intent.getAction().equals(INTENT_TRACKING_VOICE_OUTPUT)) {
				// A forced announcement speaks the current values regardless of the distance
				// interval and does not advance the counter.
				if (preferences.isVoiceOutputActivated() && LocationService_New.isActive()) {
					voiceOutput(true);
				}

				// listen to changes in the unit system
			} else if (intent.getAction().equals("itm.gps.fitapp.UNIT_SYSTEM_CHANGED")) {
				// During a recording the change is ignored; checkSettings after stop reads the
				// unit system again.
				if (!active) {
					imperialSystemActivated = preferences.getUnitSystemActive() == UnitConvertUtil.UNIT_IMPERIAL_SYSTEM;
					updateUi();
				}
			}
		}
	}

	private ActivityCategory activityCategory;

	// service / activity recognition receiver
	private LocationServiceReceiver intentReceiver;

	/**
	 * Activity identification
	 */
	private PendingIntent activityRecognitionPendingIntent;

	@Override
	public void onDestroy() {
		// Releases the receiver, fused and GPS location updates, activity recognition updates and
		// the refresh loop, then clears the static state so isCreated and isActive report false.
		if (intentReceiver != null) {
			unregisterReceiver(intentReceiver);
		}
		if (fusedLocationClient != null) {
			// Fused updates are only requested while recording, so they are only removed when
			// active.
			if (active) {
				fusedLocationClient.removeLocationUpdates(this);
			}
			if (fusedLocationClient.isConnected()) {
				fusedLocationClient.disconnect();
			}
			if (gpsLocationManager != null) {
				gpsLocationManager.removeUpdates(locationListenerAltitude);
				gpsLocationManager.removeUpdates(this);
			}
		} else {
			if (gpsLocationManager != null) {
				gpsLocationManager.removeUpdates(this);
			}
		}
		if (activityRecognitionClient != null) {
			activityRecognitionClient.removeActivityUpdates(activityRecognitionPendingIntent);
		}
		if (updateHandler != null && updateRunable != null) {
			updateHandler.removeCallbacks(updateRunable);
		}
		paused = false;
		created = false;
		active = false;
		stopService(this);
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Preferences and the unit system are re-read on every start command, even when setup has
		// already happened.
		preferences = new AccountPreferences(this);
		imperialSystemActivated = preferences.getUnitSystemActive() == UnitConvertUtil.UNIT_IMPERIAL_SYSTEM;

		// Setup runs once per created service; later start commands only refresh the preferences.
		if (!created) {
			if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
				if (preferences.isFusedLocation()) {
					try {
						// The fused path needs API 9 or newer, the fused preference and available
						// Play Services; startUp at its end sets created.
						int resp = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
						if (resp == ConnectionResult.SUCCESS) {
							fusedLocationRequest = LocationRequest.create();
							fusedLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
							fusedLocationRequest.setInterval(GPS_UPDATE_INTERVAL);
							fusedLocationRequest.setSmallestDisplacement(0);

							// The service is its own connection and failure listener, so a failed
							// or lost connection switches to plain GPS.
							fusedLocationClient = new LocationClient(this, this, this);
							fusedLocationClient.connect();

							// activity recognition
							Intent intentRecognition = new Intent(this, ActivityRecognitionService.class);
							// Recognition results go to ActivityRecognitionService through this
							// pending intent; updates are only requested when recording starts.
							activityRecognitionPendingIntent = PendingIntent.getService(this, 0, intentRecognition, PendingIntent.FLAG_UPDATE_CURRENT);
							activityRecognitionClient = new ActivityRecognitionClient(this, this, this);
							activityRecognitionClient.connect();
							startUp();
						}
					} catch (Exception e) {

					}
				}
			}
			// created is still false when the fused path was skipped or threw, and then plain GPS
			// is set up; otherwise GPS is only prepared for the altitude listener.
			if (!created) {
				loadGpsLocationManager();
			} else {
				gpsLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
				locationListenerAltitude = new LocationListenerAltitude();
			}
		}
		return START_STICKY;
	}

	// setup the service
	private void startUp() {
		checkSettings();

		/**
		 * Setup handler / continuous runnable (a loop of an earlier start-up ends here)
		 */
		if (updateHandler != null) {
			// A previous loop stops here, so repeated startUp calls from the GPS fallback do not
			// leave several loops posting updates.
			updateHandler.removeCallbacks(updateRunable);
		}
		updateHandler = new Handler();
		updateRunable = new Runnable() {
			@Override
			public void run() {
				updateUi();

				// repeat while tracking, less often while the activity is paused
				if (active) {
					// Posts itself again every 900 ms, or every 10 s while the activity is flagged
					// paused, and stops once active is false; startRouting and the state-changed
					// broadcast restart it.
					updateHandler.postDelayed(this, activityPaused ? 10000 : 900);
				}
			}
		};
		updateHandler.post(updateRunable);
		ActivityRecognitionService.setMoving(true);

		/**
		 * Number formatters
		 */
		DecimalFormatSymbols dfs = new DecimalFormatSymbols();
		// A fixed '.' separator keeps the stored speed values readable in every locale, unlike the
		// default-locale formatters.
		dfs.setDecimalSeparator('.');
		formatSpeed = new DecimalFormat("0.00", dfs);

		/**
		 * Intents
		 */
		IntentFilter filter = new IntentFilter();
		filter.addAction(INTENT_TRACKING_START);
		filter.addAction(INTENT_TRACKING_STOP);
		filter.addAction(INTENT_TRACKING_ACTIVITY_STATE_CHANGED);
		filter.addAction(INTENT_UPDATE_TYPE);
		filter.addAction(INTENT_TRACKING_VOICE_OUTPUT);
		filter.addAction("itm.gps.fitapp.UNIT_SYSTEM_CHANGED");
		// Unregistering the previous receiver stops each broadcast from being handled twice after
		// a repeated startUp.
		if (intentReceiver != null) {
			unregisterReceiver(intentReceiver);
		}
		intentReceiver = new LocationServiceReceiver();
		registerReceiver(intentReceiver, filter);

		/**
		 * Prepare object parameters
		 */
		activityCategory = ActivityCategory.getStatType(this, activityType);
		// onStartCommand checks this flag to choose between the fused and the plain GPS path.
		created = true;

		updateUi();
	}

	private void loadGpsLocationManager() {
		gpsLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		// Runs the whole startUp again, which resets the refresh loop, the receiver and the
		// settings.
		startUp();
	}

	private DecimalFormat formatSpeed;

	// update user interface
	public void updateUi() {
		// Feeds the category the current totals so calories and average pace reflect the latest
		// distance and duration.
		activityCategory.setDistance(distance.getDistance());
		activityCategory.setDuration(activityTimer.getSeconds());
		activityCategory.setWeight(weight);

		Intent intent = new Intent("itm.gps.fitapp.INTENT_UPDATE_UI");

		// intent extras
		intent.putExtra("duration", activityTimer.getTime());
		// Values are sent as formatted strings, converted to mile-based units when the imperial
		// system is active.
		intent.putExtra("vmax", imperialSystemActivated ? formatTwoDigits.format(UnitConvertUtil.convertKmhToMph(vmax)) : formatTwoDigits.format(vmax));
		intent.putExtra("distance",
				formatTwoDigits.format(imperialSystemActivated ? UnitConvertUtil.convertKilometerToMile(activityCategory.getDistance()) / 1000 : activityCategory.getDistance() / 1000));
		intent.putExtra("calories", formatZeroDigits.format(activityCategory.getCalories()));
		intent.putExtra("pace", imperialSystemActivated ? distance.getPaceMiles(activityTimer.getSeconds()) : distance.getPace(activityTimer.getSeconds()));
		// Average pace is split into whole minutes and leftover seconds: 5.5 gives 5 and (int) 330
		// % 60 = 30, formatted as 5 and 30.
		intent.putExtra(
				"pace_avg",
				imperialSystemActivated ? TimeUtil.formatTime((int) activityCategory.getPaceMinMiles(), (int) (activityCategory.getPaceMinMiles() * 60) % 60) : TimeUtil.formatTime(
						(int) activityCategory.getPaceMin(), (int) (activityCategory.getPaceMin() * 60) % 60));
		// getSpeed may reset a stale speed to 0 here, so the refresh loop also clears speeds when
		// fixes stop arriving.
		intent.putExtra("speed", imperialSystemActivated ? formatTwoDigits.format(UnitConvertUtil.convertKmhToMph(getSpeed())) : formatTwoDigits.format(getSpeed()));
		// Each refresh also checks whether the next distance interval for speech has been reached.
		if (preferences.isVoiceOutputActivated()) {
			voiceOutput(false);
		}
		sendBroadcast(intent);
	}

	// cache for gathered locations by the auto adapting filter
	private ArrayList<Location> locationCache = new ArrayList<Location>();

	// location listener to track the position of the user by gps
	@Override
	public void onLocationChanged(Location location) {
		// Fixes are collected first and evaluated in batches, so one good fix can be chosen from
		// several noisy ones.
		locationCache.add(location);
		// Evaluates on the third fix before any point is recorded, when more than 14 s passed
		// since the last recorded point, or on the tenth cached fix; lastLocationMillis is 0 until
		// a point is recorded, so the time test already passes once the device has run over 14 s.
		if ((previousLocation == null && locationCache.size() > 2) || SystemClock.elapsedRealtime() - lastLocationMillis > GPS_UPDATE_INTERVAL_MAX || locationCache.size() > 9) {
			// Picks the cached fix with the smallest accuracy value, i.e. the tightest reported
			// radius.
			Location newLocation = location;
			for (Location l : locationCache) {
				if (l.getAccuracy() < newLocation.getAccuracy()) {
					newLocation = l;
				}
			}
			location = newLocation;
			// the cached fixes are weighed once: an old one is not chosen again later
			locationCache.clear();
			// A point is added when it is the first of the activity or lies at least
			// GPS_UPDATE_DISTANCE from the last recorded point.
			boolean addLocation = false;

			// no previous point available yet
			if (previousLocation == null) {
				addLocation = true;
			}

			// determines the distance between the last and the current location
			else if ((int) Distance.calculateDistance(previousLocation.getLatitude(), previousLocation.getLongitude(), location.getLatitude(), location.getLongitude()) >= GPS_UPDATE_DISTANCE) {
				// The distance is cast to int before the comparison with 12, so 11.9 becomes 11
				// and is rejected.
				addLocation = true;
			}

			// add location
			if (addLocation) {

				// accuracy
				if (location.getAccuracy() <= preferences.getGpsAccuracy()) {

					// paused
					if (!paused) {

						// moving
						if (ActivityRecognitionService.isMoving) {

							// fused location client altitude
							if (!(altitude >= 9999 && locationListenerAltitude != null)) {

								// build the data of the route based on the new available location
								previousLocation = location;
								// Reaching this step needs the chosen fix to be within the
								// accuracy preference, recording not paused, the moving flag set,
								// and either an altitude below 9999 received or no altitude
								// listener present.
								locationCache.clear();
								// Restarts the 14 s window used by the batch test above.
								lastLocationMillis = SystemClock.elapsedRealtime();

								// Example: 5 m/s gives 18 km/h; from a speed of 10 a rising 18
								// moves halfway to 14, while a lower value is taken at once.
								double tSpeed = (location.getSpeed() * HOUR_MULTIPLIER * UNIT_MULTIPLIERS);
								if (tSpeed > speed) {
									speed += (tSpeed - speed) / GPS_UPDATE_ADJUST_FACTOR;
								} else {
									speed = tSpeed;
								}

								// altitude
								int currentAltitude = (altitude > 0 && altitude < 9999 ? altitude : (int) location.getAltitude());

								// add position
								distance.addPosition(location.getLatitude(), location.getLongitude());
								// One timestamp, altitude and speed entry per added position keeps
								// the lists aligned; the altitude comes from the GPS listener when
								// strictly between 0 and 9999, otherwise from the fix.
								builderTimestamps.append(System.currentTimeMillis() + ";");
								builderAltitude.append(currentAltitude + ";");
								builderSpeed.append(formatSpeed.format(speed) + ";");

								// set speed
								if (speed > vmax) {
									// vmax moves two thirds of the way to a higher speed: vmax 8
									// and speed 14 give 8 + 6 / 1.5 = 12.
									vmax += (speed - vmax) / GPS_UPDATE_ADJUST_FACTOR_VMAX;
								}

								updateUi();

								// update position for map
								sendBroadcast(new Intent("itm.gps.fitapp.INTENT_LOCATION_CHANGED"));
							}
						}
					}
				}
			}
		}
	}

	// button press event listener
	private void handleStartClick() {
		// start activity
		if (!active) {
			// One start action cycles the recording: start when inactive, pause when running,
			// resume when paused; the button broadcast follows each change.
			startRouting();
			// pause / resume
		} else if (active && !paused) {
			activityTimer.stop();
			paused = true;
		} else if (active && paused) {
			paused = false;
			activityTimer.start();
		}
		sendBroadcast(new Intent("itm.gps.fitapp.INTENT_UPDATE_BUTTONS"));
	}

	// start tracking
	private void startRouting() {
		if (fusedLocationClient != null) {
			// With a fused client, positions come from it and a separate GPS listener supplies
			// altitude.
			fusedLocationClient.requestLocationUpdates(fusedLocationRequest, this);
			if (gpsLocationManager != null) {
				// altitude for fused location client
				gpsLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, GPS_UPDATE_INTERVAL, GPS_UPDATE_DISTANCE, locationListenerAltitude);
			}
		}

		// sensor for activity recognition
		if ((activityRecognitionClient != null) && activityRecognitionClient.isConnected()) {
			// With recognition connected, GPS fixes go only to the altitude listener; otherwise
			// GPS fixes with no minimum distance are also sent to onLocationChanged.
			activityRecognitionClient.requestActivityUpdates(1000, activityRecognitionPendingIntent);

		} else {
			if (gpsLocationManager != null) {
				gpsLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, GPS_UPDATE_INTERVAL, 0, this);
			}
		}
		active = true;
		paused = false;
		// Wall-clock start time for the saved record; durations come from the activity timer.
		startTime = System.currentTimeMillis();
		activityTimer.start();
		// Restarts the refresh loop, which stopped reposting while active was false.
		updateHandler.post(updateRunable);

		// start notification in notification bar
		startForeground(SERVICE_ID, NotificationHelper.createTrackingNotification(this, TabBarActivity_New.class));
	}

	// stop tracking
	private void stopRouting() {
		// Clears the per-activity tracking state first, so a later start begins with no previous
		// point, cache or altitude.
		activityTimer.stop();
		active = false;
		counter = 1;
		altitude = 9999;
		previousLocation = null;
		locationCache.clear();
		lastLocationMillis = 0;
		speed = 0;

		// stop foreground notification service
		stopForeground(true);

		// locatin listener
		if (fusedLocationClient != null && fusedLocationClient.isConnected()) {
			// Recognition and altitude updates are removed when recognition is connected;
			// otherwise the plain GPS updates to this service are removed.
			fusedLocationClient.removeLocationUpdates(this);
		}
		// altitude
		if ((activityRecognitionClient != null) && activityRecognitionClient.isConnected()) {
			activityRecognitionClient.removeActivityUpdates(activityRecognitionPendingIntent);
			if (gpsLocationManager != null) {
				gpsLocationManager.removeUpdates(locationListenerAltitude);
			}
		} else if (gpsLocationManager != null) {
			gpsLocationManager.removeUpdates(this);
		}

		// A non-zero maximum speed is raised to at least the average velocity.
		if (vmax > 0 && vmax < activityCategory.getVelocity()) {
			vmax = activityCategory.getVelocity();
		}

		// stop activity recognition
		if (activityRecognitionClient != null) {
			activityRecognitionClient.removeActivityUpdates(activityRecognitionPendingIntent);
		}

		// reset moving detector
		ActivityRecognitionService.setMoving(true);

		// collect the positions of the route for the database
		StringBuilder builderLat = new StringBuilder();
		StringBuilder builderLng = new StringBuilder();
		// Route coordinates become semicolon-terminated strings, e.g. two latitudes give
		// "48.1;48.2;".
		for (LatLng p : distance.getPositions()) {
			builderLat.append(p.latitude + ";");
			builderLng.append(p.longitude + ";");
		}

		// save statistic
		GregorianCalendar calendar = new GregorianCalendar();
		// Year and month come from the start time; Calendar months start at 0, hence the + 1
		// below.
		calendar.setTimeInMillis(startTime);

		// standard activity type
		activityCategory.setWeight(weight);
		activityCategory.setCal(activityCategory.getCalories());
		activityCategory.setType(activityType);
		activityCategory.setVelocity(activityCategory.getVelocity());
		activityCategory.setVmax(vmax);
		activityCategory.setDuration(activityTimer.getSeconds());
		activityCategory.setPauseTime(activityTimer.getPauseSeconds());
		activityCategory.setDistance(activityCategory.getDistance());
		activityCategory.setNote("");
		// A route counts as GPS-backed only with at least two recorded positions.
		activityCategory.setGpsConnection(distance.getPositions().size() > 1);
		activityCategory.setLatitude(builderLat.toString());
		activityCategory.setLongitude(builderLng.toString());
		activityCategory.setTimestamps(builderTimestamps.toString());
		activityCategory.setHeight(builderAltitude.toString());
		activityCategory.setSpeedValues(builderSpeed.toString());
		activityCategory.setStartTime(startTime);
		activityCategory.setYear(calendar.get(Calendar.YEAR));
		activityCategory.setMonth(calendar.get(Calendar.MONTH) + 1);

		// save activity category
		Intent intent = new Intent("itm.gps.fitapp.INTENT_SHOW_RESULT");
		// The database id of the new record goes to the result screen.
		intent.putExtra("id", db.addStat(activityCategory));
		sendBroadcast(intent);
		sendBroadcast(new Intent("itm.gps.fitapp.INTENT_DIARY_UPDATED"), null);

		// reset data
		builderTimestamps = new StringBuilder();
		// Fresh builders, timer and Distance make the next recording independent; replacing the
		// static distance also empties the route returned by getPositions.
		builderAltitude = new StringBuilder();
		builderSpeed = new StringBuilder();
		vmax = 0;
		speed = 0;
		activityTimer = new ActivityTimer();
		distance = new Distance();

		sendBroadcast(new Intent("itm.gps.fitapp.INTENT_RESET_UI"), null);
		// Reloads activity type, weight, unit system and interval so changes made during the
		// recording apply to the next one.
		checkSettings();
	}

	private void voiceOutput(boolean input) {
		// Speaks when distance / interval reaches the counter, e.g. with an interval of 1000 the
		// first time at 1000 and the second at 2000; a forced call always speaks.
		if (((activityCategory.getDistance() / interval) >= counter) || input) {
			StringBuilder string = new StringBuilder();

			// duration
			if (preferences.isVoiceOutputDuration()) {
				string.append(getString(R.string.voice_output_text_duration) + ". ");
				string.append(TextToSpeechUtil.getWatchVoiceOutput(this, activityTimer.getHours(), activityTimer.getMinutes(), activityTimer.getSeconds(), true));
			}

			// distance
			if (preferences.isVoiceOutputDistance()) {
				if (!imperialSystemActivated) {
					// Rounds to a whole number, then floors to hundreds by integer division:
					// 1234.6 becomes 1235 and then 1200.
					int distance = Math.round(activityCategory.getDistance()) / 100 * 100;
					string.append(getString(R.string.voice_output_text_distance) + ". " + String.valueOf(distance) + getString(R.string.voice_output_text_meter) + "... ");
				} else {
					String distanceInMiles = formatOneDigit.format(UnitConvertUtil.convertKilometerToMile(activityCategory.getDistance() / 1000));
					// A decimal comma from the default locale is replaced by the spoken word for
					// comma.
					distanceInMiles = distanceInMiles.replace(",", " " + getString(R.string.voice_output_text_comma) + " ");

					string.append(getString(R.string.voice_output_text_distance) + ". " + distanceInMiles + getString(R.string.voice_output_text_miles) + "... ");
				}
			}

			// calories
			if (preferences.isVoiceOutputCalories()) {
				string.append(getString(R.string.voice_output_text_calories) + ". " + formatZeroDigits.format(activityCategory.getCalories()) + " ... ");
			}

			// pace
			if (preferences.isVoiceOutputPace() && activityCategory.getDistance() > 1000) {
				// Current pace is only spoken once the distance exceeds 1000.
				string.append(getString(R.string.voice_output_text_current_pace) + ". ");
				string.append(TextToSpeechUtil.getWatchVoiceOutput(this, (int) (distance.getPaceMinutes() / 60), (int) distance.getPaceMinutes(), (int) distance.getPaceSeconds(), true));
			}

			// average pace
			if (preferences.isVoiceOutputPaceAvg()) {
				string.append(getString(R.string.voice_output_text_pace_avg) + ". ");
				if (imperialSystemActivated) {
					string.append(TextToSpeechUtil.getWatchVoiceOutput(this, (int) (activityCategory.getPaceMinMiles() / 60), (int) activityCategory.getPaceMinMiles(),
							(int) (activityCategory.getPaceMinMiles() * 60 % 60), false));
				} else {
					string.append(TextToSpeechUtil.getWatchVoiceOutput(this, (int) (activityCategory.getPaceMin() / 60), (int) activityCategory.getPaceMin(),
							(int) (activityCategory.getPaceMin() * 60 % 60), false));
				}
			}
			// Speech goes through the static helper of the tab bar activity at the preferred
			// volume.
			TabBarActivity_New.t2s(string.toString(), preferences.getVolume());
			// Only automatic announcements advance the counter, so a forced one does not shift the
			// next interval.
			if (!input) {
				counter++;
			}
		}
	}

	// current velocity according to activity timer and start time
	private double getSpeed() {
		// A speed unchanged for more than 18 timer seconds is treated as standing still and set to
		// 0; any new value restarts the wait.
		if (speed != previousSpeed) {
			previousSpeed = speed;
			currentTime = activityTimer.getSeconds();
		} else {
			if (activityTimer.getSeconds() - currentTime > GPS_UPDATE_TIMEOUT) {
				speed = 0;
			}
		}
		// drop gps ghost speed peaks
		if (speed > 150) {
			// Speeds above 150 are capped at 150.
			speed = 150;
		}
		return speed;
	}

	/**
	 * Re-reads the settings that stay fixed for one recording and builds a fresh category for the
	 * standard activity type.
	 */
	private void checkSettings() {
		imperialSystemActivated = preferences.getUnitSystemActive() == UnitConvertUtil.UNIT_IMPERIAL_SYSTEM;
		// standard activity type
		activityType = preferences.getStandardActivity();

		// weight
		weight = preferences.getUserWeight();

		// current activity
		activityCategory = ActivityCategory.getStatType(this, activityType);

		// voice output
		interval = imperialSystemActivated ? preferences.getVoiceOutputIntervalImperial() : preferences.getVoiceOutputInterval();
	}

	// previous location during one activity
	private Location previousLocation = null;

	/**
	 * Gives map screens the recorded route without binding to the service.
	 */
	public static Vector<LatLng> getPositions() {
		return distance.getPositions();
	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {
		// Drops the altitude listener, rebuilds GPS setup through startUp and, during a recording,
		// requests GPS fixes with a 12 m minimum distance straight to this service.
		if ((gpsLocationManager != null) && (locationListenerAltitude != null)) {
			gpsLocationManager.removeUpdates(locationListenerAltitude);
		}
		loadGpsLocationManager();
		if (isActive()) {
			gpsLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, GPS_UPDATE_INTERVAL, GPS_UPDATE_DISTANCE, this);
		}
	}

	@Override
	public void onConnected(Bundle arg0) {

	}

	/**
	 * Same fallback as onConnectionFailed, run when the Play Services connection is lost.
	 */
	@Override
	public void onDisconnected() {
		if ((gpsLocationManager != null) && (locationListenerAltitude != null)) {
			gpsLocationManager.removeUpdates(locationListenerAltitude);
		}
		loadGpsLocationManager();
		if (isActive()) {
			gpsLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, GPS_UPDATE_INTERVAL, GPS_UPDATE_DISTANCE, this);
		}
	}

	@Override
	public void onProviderDisabled(String arg0) {
	}

	@Override
	public void onProviderEnabled(String arg0) {
	}

	@Override
	public void onStatusChanged(String arg0, int arg1, Bundle arg2) {
	}

	// location listener to get gps altitude information
	private LocationListenerAltitude locationListenerAltitude;

	/**
	 * Keeps only the latest GPS altitude, truncated to whole metres, which onLocationChanged
	 * prefers over the altitude of the fused fix.
	 */
	public class LocationListenerAltitude implements android.location.LocationListener {
		@Override
		public void onLocationChanged(Location location) {
			altitude = (int) location.getAltitude();
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}
	}
}
