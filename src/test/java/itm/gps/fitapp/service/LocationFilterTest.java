/*
 * Drives the service's fix filter with simulated GPS fixes and counts the route points it keeps.
 * Before each test the statics are reset, voice output is turned off, the service is built and
 * started, and a start broadcast begins tracking. Each fix first moves the main looper's clock,
 * then is delivered and idled so the service has handled it before the asserts. The first test
 * covers how cached fixes are weighed; the second covers distance, accuracy and pause.
 */
package itm.gps.fitapp.service;

import static itm.gps.fitapp.AppTestSupport.app;
import static itm.gps.fitapp.AppTestSupport.idle;
import static itm.gps.fitapp.AppTestSupport.resetStatics;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.gms.maps.model.LatLng;

import itm.gps.fitapp.account.AccountPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

/** The filter LocationService_New.onLocationChanged puts between the GPS fixes and the route. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "itm.gps.fitapp.service")
public class LocationFilterTest {

	@Before
	public void startTracking() {
		// The positions live in a static of LocationService_New, so points from an earlier test
		// would otherwise carry into the counts.
		resetStatics();
		new AccountPreferences(app()).setVoiceOutputActivated(false); // no main screen holds the speech here
		Robolectric.buildService(LocationService_New.class, new Intent(app(), LocationService_New.class)).create().startCommand(0, 1);
		startButton();
	}

	@Test
	public void cachedFixesAreWeighedAndTheMostAccurateBecomesThePoint() {
		fix(48.000, 30, 1);
		fix(48.001, 8, 1);
		assertEquals(0, points());
		fix(48.002, 15, 1); // a first point needs three cached fixes
		// Of the three fixes, the one at 48.001 has the lowest accuracy value, 8, so it becomes
		// the point. Longitude is 11.0 because every fix uses it.
		assertEquals(new LatLng(48.001, 11.0), LocationService_New.getPositions().lastElement());

		for (int i = 1; i <= 9; i++) {
			// Fix i = 4 lands at 48.006 with accuracy 5, the best of this batch.
			fix(48.002 + i * 0.001, i == 4 ? 5 : 10, 1);
		}
		assertEquals(1, points()); // nine fixes within 14 s wait in the cache
		fix(48.012, 10, 1);
		// When the tenth fix arrives the cache is weighed, and the point is fix i = 4 at 48.006,
		// not the newest fix at 48.012.
		assertEquals(new LatLng(48.006, 11.0), LocationService_New.getPositions().lastElement());

		fix(48.013, 10, 15); // 14 s after the last point a single fix is weighed at once
		assertEquals(3, points());
	}

	@Test
	public void aFixCountsTwelveMetresOnWithinTheAccuracySetAndNotWhilePaused() {
		// With the setting at 20, a fix whose accuracy is 21 adds no point while one at exactly 20
		// does, as the fixes at 48.001 and 48.002 show.
		new AccountPreferences(app()).setGpsAccuracy(20);
		fix(48.000, 10, 1);
		fix(48.000, 10, 1);
		fix(48.000, 10, 1);
		assertEquals(1, points());

		fix(48.0001, 10, 15); // 11.1 m
		// An 11.1 m move is below the twelve-metre minimum, so the count stays at one.
		assertEquals(1, points());
		fix(48.00011, 10, 15); // 12.2 m
		assertEquals(2, points());

		fix(48.001, 21, 15);
		assertEquals(2, points());
		fix(48.002, 20, 15);
		assertEquals(3, points());

		startButton(); // pause
		fix(48.003, 10, 15);
		// While paused, a fix adds nothing, even 15 s later and far enough away.
		assertEquals(3, points());
		startButton(); // continue
		fix(48.004, 10, 15);
		assertEquals(4, points());

		startButton(); // pause
		fix(48.005, 3, 15); // weighed and left: not chosen again later
		startButton(); // continue
		fix(48.006, 10, 15);
		// Had the paused accuracy-3 fix stayed in the cache, it would have won; the point is the
		// later fix at 48.006 instead.
		assertEquals(new LatLng(48.006, 11.0), LocationService_New.getPositions().lastElement());
	}

	/**
	 * The same broadcast toggles between tracking and pause, as the paired calls in the tests
	 * show. Idling lets it be handled before returning.
	 */
	private static void startButton() {
		app().sendBroadcast(new Intent(LocationService_New.INTENT_TRACKING_START));
		idle();
	}

	private static int points() {
		return LocationService_New.getPositions().size();
	}

	private static void fix(double latitude, float accuracy, int secondsLater) {
		// Moving the clock first makes SystemClock advance, so the stamp set below lies
		// secondsLater after the previous fix.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(secondsLater));
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(11.0);
		location.setAccuracy(accuracy);
		location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		// The fix is fed through the shadow LocationManager's GPS provider and reaches the service
		// through its registered listener.
		shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
		idle();
	}
}
