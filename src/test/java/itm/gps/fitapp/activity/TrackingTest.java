/*
 * Drives the tracking tab of the main screen under Robolectric and checks recording, saving, the
 * live pages, speech and activity recognition end to end. Most tests call openTracking to launch
 * the main screen, show tab 0 and start the location service. They then feed time through after
 * and GPS fixes through fix, press buttons through press, and read results from views, the
 * database or the service's statics. Time is shared: fix and after both advance the main looper
 * clock. Each fix's timestamp and each expected duration is therefore the sum of the seconds
 * passed since the start press.
 */
package itm.gps.fitapp.activity;

import static itm.gps.fitapp.AppTestSupport.app;
import static itm.gps.fitapp.AppTestSupport.idle;
import static itm.gps.fitapp.AppTestSupport.launchMain;
import static itm.gps.fitapp.AppTestSupport.showTab;
import static itm.gps.fitapp.AppTestSupport.startLocationService;
import static itm.gps.fitapp.AppTestSupport.startNextActivity;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.media.AudioManager;
import android.os.Looper;
import android.os.SystemClock;
import android.speech.tts.TextToSpeech;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.location.ActivityRecognitionClient;
import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.DetectedActivity;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

import itm.gps.R;
import itm.gps.fitapp.AppTestSupport;
import itm.gps.fitapp.account.AccountPreferences;
import itm.gps.fitapp.activitycategory.ActivityCategory;
import itm.gps.fitapp.database.DatabaseHandler;
import itm.gps.fitapp.fragment.TrackingMapFragment;
import itm.gps.fitapp.service.ActivityRecognitionService;
import itm.gps.fitapp.service.LocationService_New;
import itm.gps.fitapp.view.TrackingDetailsListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/** Live tracking from the tracking tab of the main screen: recording, live pages, voice output and activity recognition. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"itm.gps.fitapp.service", "itm.gps.fitapp.timer"}) // app's clock = Robolectric's
public class TrackingTest {

	// The main screen, its tracking tab and the running location service, all set by openTracking;
	// tests that use press, text, page or recognize need it called first.
	private TabBarActivity_New main;
	private TrackingActivity tracking;
	private LocationService_New service;

	@Test
	public void trackedRouteIsSavedAsTheChosenSportAndOpensItsResult() {
		openTracking();
		press(R.id.btnCal); // sport type
		ListView sports = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
		sports.performItemClick(null, 1, 1);
		idle();
		assertEquals("Cycling", main.getActionBar().getTitle());

		// Thirty seconds pass with no fix, beyond the 25 s in which a fix counts as present, so
		// the start press below must bring up the no-GPS dialog; accepting it still starts
		// recording.
		after(30); // no GPS fix for 25 s
		press(R.id.btnStart);
		AlertDialog noFix = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app().getString(R.string.tracking_activity_dialog_gps), shadowOf(noFix).getMessage().toString());
		noFix.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("Pause", text(R.id.btnStart));

		fix(48.000, 1); // the altitude listener has not reported yet: no point
		// This second fix at 48.000 becomes the first stored point; the 48.003 fix further down
		// arrives while paused and is left out of the latitudes.
		fix(48.000, 1);
		fix(48.001, 15);
		fix(48.002, 15);
		press(R.id.btnStart);
		assertEquals("Continue", text(R.id.btnStart));
		fix(48.003, 15);
		after(5);
		press(R.id.btnStart);
		assertEquals("Pause", text(R.id.btnStart));
		fix(48.004, 15);
		after(1);
		// The stored latitudes run from 48.000 to 48.004, a 0.004° span that the test expects as
		// 444.44 m and shows as 0.44 km.
		assertEquals("0.44 km", text(R.id.distance_value));
		String calories = text(R.id.calories_value);
		// Clears the started-activity queue so that startNextActivity below sees only the screen
		// opened by ending.
		shadowOf(app()).clearNextStartedActivities();
		press(R.id.btnCal); // end

		List<ActivityCategory> stored = new DatabaseHandler(app()).getAllStats(app(), null);
		assertEquals(1, stored.size());
		ActivityCategory activity = stored.get(0);
		assertEquals(1, activity.getType());
		assertEquals(444.44, activity.getDistance(), 0.01);
		// Duration and pause follow from the clock: start at 30 s, pause at 62 s, continue at 82 s
		// and end at 98 s give 68 s elapsed, less the 20 s pause, which is 48 s.
		assertEquals(48, activity.getDuration(), 0);
		assertEquals(20, activity.getPauseTime(), 0);
		assertEquals(calories, activity.getCal() + " kcal");
		// The kcal figures truncate: 16 × 70 × 48 / 3600 = 14.93 gives 14, and with 19 it is
		// 17.73, so 17.
		assertEquals(14, activity.getCal()); // Cycling's MET 16 above 31 km/h x 70 kg x 48 s (Running's 19: 17)
		assertEquals("48.0;48.001;48.002;48.004;", activity.getLatitude());
		assertEquals("11.0;11.0;11.0;11.0;", activity.getLongitude());
		assertEquals("500;500;500;500;", activity.getHeight());
		// Each fix reports 5 m/s, which is 18 km/h, and the expected speeds match averaging it
		// with the previous value, starting from 0: (0+18)/2 = 9, (9+18)/2 = 13.5, then 15.75 and
		// 16.875, shown as 16.88.
		assertEquals("9.00;13.50;15.75;16.88;", activity.getSpeedValues());
		assertEquals(4, activity.getTimestamps().split(";").length);
		assertTrue(activity.getStartTime() > 0 && activity.isGpsConnection());
		assertFalse(LocationService_New.isActive());
		assertEquals("Start", text(R.id.btnStart));

		ResultActivity result = startNextActivity();
		// The result screen receives the saved row's id under "activity_id".
		assertEquals(activity.getId(), result.getIntent().getLongExtra("activity_id", -1));
	}

	@Test
	public void aFixJustBeforeStartCountsOnTheFirstStartInFusedMode() {
		openTracking(); // fused location is the default
		after(30);
		// A fix one second before the start press, after 30 s without one, must let the press
		// start recording rather than raise the no-GPS dialog.
		fix(48.000, 1);
		press(R.id.btnStart);
		assertTrue(LocationService_New.isActive());
		assertEquals("Pause", text(R.id.btnStart));
	}

	@Test
	public void theStandardSportOfTheSettingsSetsTheFirstRidesCalories() {
		new AccountPreferences(app()).setStandardActivity(1); // Cycling
		openTracking();
		press(R.id.btnStart);
		fix(48.000, 1);
		fix(48.000, 1);
		fix(48.000, 1);
		// The points span 18 s from the start press (1 + 1 + 1 + 15), which is the time in the
		// calorie figure below.
		fix(48.002, 15);
		press(R.id.btnCal);
		ActivityCategory ride = new DatabaseHandler(app()).getAllStats(app(), null).get(0);
		assertEquals(1, ride.getType());
		assertEquals(5, ride.getCal()); // Cycling's MET 16 x 70 kg x 18 s (Running's 19: 6)
	}

	@Test
	public void clicksWithoutATouchReachTheButtons() {
		openTracking();
		tracking.findViewById(R.id.btnStart).performClick(); // as a keyboard or accessibility click
		idle();
		assertTrue(LocationService_New.isActive());
	}

	@Test
	public void aLostFusedConnectionFallsBackToGpsOnceAndLetsGoOfItAtTheEnd() {
		openTracking();
		press(R.id.btnStart);
		service.onDisconnected(); // Play services went away: the service starts up on the GPS provider
		press(R.id.btnStart);
		assertEquals("Continue", text(R.id.btnStart)); // one pause, not pause and continue
		assertTrue(LocationService_New.isPaused());

		// After onDestroy the location manager must no longer list the service as a listener,
		// including the GPS registration made by the fallback.
		service.onDestroy();
		LocationManager lm = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
		assertFalse(shadowOf(lm).getLocationUpdateListeners().contains(service));
	}

	@Test
	public void withoutFusedLocationTheFixesOwnAltitudesAreSaved() {
		// Fused location is switched off before launch, so the service takes altitudes from the
		// fixes themselves.
		new AccountPreferences(app()).setFusedLocation(false);
		openTracking();
		press(R.id.btnStart);
		fix(48.000, 1, 410);
		fix(48.000, 1, 411);
		fix(48.000, 1, 412);
		fix(48.002, 15, 413);
		press(R.id.btnCal);
		// The first point only comes with the third fix, so the saved heights start at 412 and not
		// at 410.
		assertEquals("412;413;", new DatabaseHandler(app()).getAllStats(app(), null).get(0).getHeight());
	}

	@Test
	public void livePagesShowTheServiceUpdatesAndDrawTheRoute() {
		openTracking();
		press(R.id.btnStart); // in the main screen's first 25 s a GPS fix counts as present
		assertTrue(LocationService_New.isActive());
		fix(48.000, 1);
		fix(48.000, 1);
		fix(48.000, 1); // the first point needs three cached fixes
		fix(48.002, 15);

		// Page 1 of the view pager holds the details list, which page(1) finds by its tag.
		TrackingDetailsListView details = find(page(1).getView(), TrackingDetailsListView.class);
		assertEquals(4, details.getAdapter().getCount());
		assertRow(details, 0, "00:00", "min/km");
		assertRow(details, 1, "1:21", "min/km"); // 18 s over 222 m
		assertRow(details, 2, "13.50", "km/h");
		assertRow(details, 3, "11.00", "km/h");

		TrackingMapFragment mapPage = (TrackingMapFragment) page(0);
		GoogleMap map = mapPage.getMap();
		// One marker sits at the first point, and one polyline runs through both stored points.
		assertEquals(1, map.getMarkers().size());
		assertEquals(new LatLng(48.0, 11.0), map.getMarkers().get(0).getPosition());
		assertEquals(1, map.getPolylines().size());
		assertEquals(Arrays.asList(new LatLng(48.0, 11.0), new LatLng(48.002, 11.0)), map.getPolylines().get(0).getPoints());

		View mapView = ((ViewGroup) mapPage.getView().findViewById(R.id.innerContainer)).getChildAt(0);
		// Each click on the map view steps the map type: one click gives satellite, and two more
		// bring it back to normal.
		mapView.performClick();
		assertEquals(GoogleMap.MAP_TYPE_SATELLITE, map.getMapType());
		mapView.performClick();
		mapView.performClick();
		assertEquals(GoogleMap.MAP_TYPE_NORMAL, map.getMapType());

		press(R.id.btnCal);
		// Ending removes the marker and the polyline.
		assertTrue(map.getMarkers().isEmpty() && map.getPolylines().isEmpty());
	}

	@Test
	public void voiceOutputSpeaksEachIntervalAndOnADisplayTap() {
		AccountPreferences preferences = new AccountPreferences(app());
		// Calorie announcements are off, so the spoken text holds only duration and distance.
		preferences.setVoiceOutputCalories(false);
		preferences.setVolume(10);
		openTracking();
		press(R.id.btnStart);
		fix(48.000, 1);
		fix(48.000, 1);
		fix(48.000, 1);
		fix(48.005, 15); // 556 m: the first 500 m are done

		ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
		// The 18 s run from the start press to the 48.005 fix, and that 0.005° stretch of about
		// 556 m passes the 500 m mark once.
		assertEquals(Arrays.asList("Duration. 18 seconds  ... Distance. 500 meters... "), tts.getSpokenTextList());
		AudioManager audio = (AudioManager) app().getSystemService(Context.AUDIO_SERVICE);
		// With the volume option at 10, the notification stream is expected at half its maximum
		// while speaking.
		assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_NOTIFICATION) / 2, audio.getStreamVolume(AudioManager.STREAM_NOTIFICATION));

		// Ten idle seconds bring no new announcement; the display tap then speaks the current
		// figures, 18 + 10 = 28 s.
		after(10);
		assertEquals(1, tts.getSpokenTextList().size());
		press(R.id.display);
		assertEquals("Duration. 28 seconds  ... Distance. 500 meters... ", tts.getLastSpokenText());

		preferences.setVoiceOutputOnDisplayClick(false);
		press(R.id.btnCal); // end: the screen reads the option anew
		press(R.id.btnStart);
		fix(48.000, 1);
		fix(48.000, 1);
		fix(48.000, 1);
		fix(48.005, 15);
		// The three entries are the first interval, the display tap and this second session's 500
		// m interval.
		assertEquals(3, tts.getSpokenTextList().size()); // the interval announcement still comes
		press(R.id.display);
		assertEquals(3, tts.getSpokenTextList().size());
	}

	@Test
	public void aNotificationVolumeAtItsMaximumComesBackAfterSpeaking() {
		AudioManager audio = (AudioManager) app().getSystemService(Context.AUDIO_SERVICE);
		int max = audio.getStreamMaxVolume(AudioManager.STREAM_NOTIFICATION);
		audio.setStreamVolume(AudioManager.STREAM_NOTIFICATION, max, 0);
		// English must be marked available, and onInit is called by hand with SUCCESS, before t2s
		// can speak.
		ShadowTextToSpeech.addLanguageAvailability(Locale.ENGLISH);
		launchMain();
		// the speech engine reports that it is ready, with the language
		shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getOnInitListener().onInit(TextToSpeech.SUCCESS);
		TabBarActivity_New.t2s("Distance. 500 meters... ", 10);
		// While the text is queued the stream sits at half its maximum; once idle lets the speech
		// finish, the earlier maximum must be back.
		assertEquals(max / 2, audio.getStreamVolume(AudioManager.STREAM_NOTIFICATION));
		idle(); // spoken
		assertEquals(max, audio.getStreamVolume(AudioManager.STREAM_NOTIFICATION));
	}

	@Test
	public void stillAboveSeventyPercentStopsPointsUntilMovementIsReported() throws Exception {
		openTracking();
		press(R.id.btnStart);
		fix(48.000, 1);
		fix(48.000, 1);
		fix(48.000, 1);
		assertEquals(1, LocationService_New.getPositions().size());

		// A STILL result above 70 % makes the next fix add no point; a later ON_BICYCLE result,
		// even at only 40 %, lets points resume.
		recognize(DetectedActivity.STILL, 71);
		fix(48.001, 15);
		assertEquals(1, LocationService_New.getPositions().size());

		recognize(DetectedActivity.ON_BICYCLE, 40);
		fix(48.002, 15);
		assertEquals(2, LocationService_New.getPositions().size());
	}

	@Test
	public void recognitionStillCountsAsStandingOnlyAboveSeventyPercent() {
		ActivityRecognitionService.setMoving(false);
		handle(new Intent()); // no result: the state stays
		assertFalse(ActivityRecognitionService.isMoving());
		// STILL at exactly 70 % still counts as moving.
		handle(new Intent().putExtra(ActivityRecognitionResult.EXTRA_ACTIVITY_RESULT,
				new ActivityRecognitionResult(new DetectedActivity(DetectedActivity.STILL, 70), 0, 0)));
		assertTrue(ActivityRecognitionService.isMoving());
	}

	// Runs one intent through a fresh ActivityRecognitionService: build, create, handle, then
	// destroy.
	private static void handle(Intent intent) {
		intent.setClass(app(), ActivityRecognitionService.class);
		Robolectric.buildIntentService(ActivityRecognitionService.class, intent).create().handleIntent().destroy();
	}

	/** Sends a recognition result to the PendingIntent the service asked the recognition client to serve. */
	private void recognize(int type, int confidence) throws Exception {
		// Reads the service's private field by reflection, so this string must match the field's
		// name in LocationService_New.
		Field field = LocationService_New.class.getDeclaredField("activityRecognitionClient");
		field.setAccessible(true);
		ActivityRecognitionClient client = (ActivityRecognitionClient) field.get(service);
		// Takes the first registered update request; the service must already have requested
		// updates, or next() throws.
		PendingIntent callback = client.getActivityUpdateRequests().keySet().iterator().next();
		Intent result = new Intent().putExtra(ActivityRecognitionResult.EXTRA_ACTIVITY_RESULT,
				new ActivityRecognitionResult(new DetectedActivity(type, confidence), 0, SystemClock.elapsedRealtime()));
		callback.send(app(), 0, result);
		// The PendingIntent send is recorded as a started service, and handle then runs that
		// intent through the recognition service.
		handle(shadowOf(app()).getNextStartedService());
	}

	// Fragments added by a FragmentPagerAdapter carry the tag "android:switcher:<pager
	// id>:<position>".
	private Fragment page(int position) {
		return tracking.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + position);
	}

	private static void assertRow(ListView list, int position, String value, String unit) {
		// Builds the row view straight from the adapter, so the check does not depend on which
		// rows the list has laid out.
		View row = list.getAdapter().getView(position, null, list);
		assertEquals(value, ((TextView) row.findViewById(R.id.value)).getText().toString());
		assertEquals(unit, ((TextView) row.findViewById(R.id.unit)).getText().toString());
	}

	private void openTracking() {
		// Stored before launchMain; the expected texts in these tests are in km and km/h.
		new AccountPreferences(app()).setUnitSystemActive(1);
		main = launchMain();
		tracking = showTab(main, 0);
		// Starts the service last; press, fix and recognize all act on this instance.
		service = startLocationService();
	}

	private void press(int id) {
		AppTestSupport.press(tracking.findViewById(id));
	}

	private String text(int id) {
		return ((TextView) tracking.findViewById(id)).getText().toString();
	}

	private static void after(int seconds) {
		// Moves the main looper's clock forward and runs everything that falls due meanwhile; with
		// the instrumented packages, this also drives the app's timers.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	/** A GPS fix (accuracy 10 m, 500 m high, 5 m/s) at the given latitude, seconds after the last step. */
	private static void fix(double latitude, int secondsLater) {
		fix(latitude, secondsLater, 500);
	}

	private static void fix(double latitude, int secondsLater, double altitude) {
		// The wait comes first, so the fix's elapsed-time stamp below is the already advanced
		// clock.
		after(secondsLater);
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(11.0);
		location.setAccuracy(10);
		location.setAltitude(altitude);
		location.setSpeed(5);
		location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		// simulateLocation hands the fix to the registered listeners, and idle then runs the work
		// they post.
		shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
		idle();
	}

	// Depth-first search that returns the first view of the given type, the root included, or null
	// when there is none.
	private static <T extends View> T find(View view, Class<T> type) {
		if (type.isInstance(view)) {
			return type.cast(view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
