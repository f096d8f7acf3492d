package itm.gps.fitapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import itm.gps.fitapp.activity.TabBarActivity_New;
import itm.gps.fitapp.service.ActivityRecognitionService;
import itm.gps.fitapp.service.LocationService_New;
import itm.gps.fitapp.tracking.Distance;
import itm.gps.fitapp.util.IabHelper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/**
 * Shared steps of the tests: the app's start, its tabs, the activities and the service it starts,
 * and the reset of the static state that survives between tests in one sandbox.
 */
public final class AppTestSupport {

	private AppTestSupport() {
	}

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	public static void idle() {
		// Runs the main looper tasks already due without advancing its clock. Delayed tasks need
		// idleFor.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Resets the static state of the app's classes (and the billing stand-in's granted purchases). */
	public static void resetStatics() {
		// Fields are found by name at runtime, so renaming one breaks here as an AssertionError
		// rather than at compile time.
		setStatic(LocationService_New.class, "created", false);
		setStatic(LocationService_New.class, "active", false);
		setStatic(LocationService_New.class, "paused", false);
		setStatic(LocationService_New.class, "distance", new Distance());
		// 0d matches the double fields it is written to.
		setStatic(LocationService_New.class, "lastLocationMillis", 0d);
		setStatic(TabBarActivity_New.class, "lastLocationMillis", 0d);
		setStatic(TabBarActivity_New.class, "isGpsStatusActive", false);
		setStatic(TabBarActivity_New.class, "hadGps", false);
		ActivityRecognitionService.setMoving(true);
		IabHelper.clearPurchasesForTest();
	}

	/** The app's start: the launcher activity through create, start, resume, the looper idled. */
	public static TabBarActivity_New launchMain() {
		// Static state outlives a test within one sandbox, so it is cleared before the activity is
		// built.
		resetStatics();
		TabBarActivity_New main = Robolectric.buildActivity(TabBarActivity_New.class).setup().get();
		idle();
		return main;
	}

	/** Switches the main screen to a tab (0 tracking, 1 diary, 2 statistics) and returns its activity. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T showTab(TabBarActivity_New main, int tab) {
		main.getTabHost().setCurrentTab(tab);
		idle();
		// The cast is unchecked; a wrong T shows up as ClassCastException at the caller.
		return (T) main.getCurrentActivity();
	}

	/** The activity the app asked to start last, launched from that Intent; null if none. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T startNextActivity() {
		// getNextStartedActivity removes the intent it returns, so each started activity is taken
		// only once.
		Intent intent = shadowOf(app()).getNextStartedActivity();
		// An intent without an explicit component cannot be mapped to a class and counts as none.
		if (intent == null || intent.getComponent() == null) {
			return null;
		}
		try {
			Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
			T activity = Robolectric.buildActivity(type, intent).setup().get();
			idle();
			return activity;
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Presses a button as a finger would: pressed, clicked, released. */
	public static void press(View button) {
		button.setPressed(true);
		button.performClick();
		button.setPressed(false);
		idle();
	}

	/** Creates LocationService_New from the Intent the app started it with, as Android would. */
	public static LocationService_New startLocationService() {
		Intent intent = shadowOf(app()).getNextStartedService();
		if (intent == null || !LocationService_New.class.getName().equals(intent.getComponent().getClassName())) {
			throw new AssertionError("LocationService_New was not started: " + intent);
		}
		// Passes flags 0 and startId 1 to onStartCommand, as for a service's first start.
		LocationService_New service = Robolectric.buildService(LocationService_New.class, intent).create()
				.startCommand(0, 1).get();
		idle();
		return service;
	}

	public static void setStatic(Class<?> type, String name, Object value) {
		try {
			Field field = type.getDeclaredField(name);
			field.setAccessible(true);
			// The null receiver works only for static fields, and fails for static final ones.
			field.set(null, value);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}
}
