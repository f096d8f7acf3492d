/*
 * Drives the main tabbed screen through Robolectric and checks what it does on start and from its
 * menu. The tests cover the three tabs and the review time stored one week ahead, and they check
 * that resuming in fused mode registers exactly one location listener. They also check the unit
 * system chosen from the default locale on a first start, menu item visibility per tab, the
 * settings and quit actions, and the prompt shown when GPS is off. Tests that change the default
 * locale rely on restoreLocale to put it back afterwards.
 */
package itm.gps.fitapp.activity;

import static itm.gps.fitapp.AppTestSupport.app;
import static itm.gps.fitapp.AppTestSupport.launchMain;
import static itm.gps.fitapp.AppTestSupport.resetStatics;
import static itm.gps.fitapp.AppTestSupport.showTab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.view.Menu;

import itm.gps.R;
import itm.gps.fitapp.account.AccountPreferences;
import itm.gps.fitapp.service.LocationService_New;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	/**
	 * JUnit builds a new instance for each test, so this field holds the default locale from
	 * before that test changed it, and restoreLocale can put it back.
	 */
	private final Locale locale = Locale.getDefault();

	@After
	public void restoreLocale() {
		// Without this, Locale.US or Locale.GERMANY set in one test would decide the unit system
		// picked in later tests.
		Locale.setDefault(locale);
	}

	@Test
	public void mainScreenShowsThreeTabsAndSchedulesTheReview() {
		// Taken before the launch, so a review time computed during startup can't fall below this
		// bound.
		long before = System.currentTimeMillis();
		TabBarActivity_New main = launchMain();

		assertEquals(3, main.getTabHost().getTabWidget().getTabCount());
		assertTrue(showTab(main, 0) instanceof TrackingActivity);
		assertTrue(showTab(main, 1) instanceof DiaryActivity);
		assertTrue(showTab(main, 2) instanceof StatisticsActivity);

		long reviewAt = new AccountPreferences(main).getReviewDialogDisplayTime();
		// 7L * 24 * 3600 * 1000 is 604,800,000 ms, one week; the stored time must lie between
		// launch-start plus a week and now plus a week.
		assertTrue(reviewAt >= before + 7L * 24 * 3600 * 1000);
		assertTrue(reviewAt <= System.currentTimeMillis() + 7L * 24 * 3600 * 1000);
	}

	@Test
	public void fusedModeAsksTheFusedClientAgainOnReturn() {
		resetStatics();
		// Built on a controller rather than through launchMain, so the test can drive the pause
		// and resume that follow.
		ActivityController<TabBarActivity_New> main = Robolectric.buildActivity(TabBarActivity_New.class).setup();
		main.pause().resume();
		LocationManager lm = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
		// After a pause and resume, exactly one listener is registered with the location manager,
		// so the second resume doesn't leave a duplicate.
		assertEquals(1, shadowOf(lm).getLocationUpdateListeners().size());
		assertFalse(shadowOf(lm).getLocationUpdateListeners().contains(main.get())); // not on the GPS provider itself
	}

	@Test
	public void unitSystemIsPickedFromTheLocaleOnFirstStart() {
		Locale.setDefault(Locale.US);
		// Under Locale.US a first start stores unit system 2.
		assertEquals(2, new AccountPreferences(launchMain()).getUnitSystemActive());

		// Clearing the default preferences file (package name plus "_preferences") makes the next
		// launch a first start again, so the German locale is read rather than the stored 2.
		app().getSharedPreferences(app().getPackageName() + "_preferences", Context.MODE_PRIVATE).edit().clear().commit();
		Locale.setDefault(Locale.GERMANY);
		assertEquals(1, new AccountPreferences(launchMain()).getUnitSystemActive());
	}

	@Test
	public void menuShowsAddActivityOnlyOnTheDiaryTabAndQuitStopsTheService() {
		TabBarActivity_New main = launchMain();
		Menu menu = new RoboMenu(main);
		main.onCreateOptionsMenu(menu);

		// Before any tab switch the add-activity item is hidden while the other four items are
		// shown; only the diary tab (index 1) shows it.
		assertFalse(menu.findItem(R.id.addActivity).isVisible());
		assertTrue(menu.findItem(R.id.settings).isVisible());
		assertTrue(menu.findItem(R.id.feedback).isVisible());
		assertTrue(menu.findItem(R.id.gopro).isVisible());
		assertTrue(menu.findItem(R.id.noAds).isVisible());
		showTab(main, 1);
		assertTrue(menu.findItem(R.id.addActivity).isVisible());
		showTab(main, 2);
		assertFalse(menu.findItem(R.id.addActivity).isVisible());

		// The settings item is expected to start PreferencesActivity, read back as the next
		// started Intent.
		main.onOptionsItemSelected(menu.findItem(R.id.settings));
		Intent settings = shadowOf(app()).getNextStartedActivity();
		assertEquals(PreferencesActivity.class.getName(), settings.getComponent().getClassName());

		shadowOf(app()).clearStartedServices();
		// Quit must both stop LocationService_New and finish the main screen.
		main.onOptionsItemSelected(menu.findItem(R.id.quit));
		Intent stopped = shadowOf(app()).getNextStoppedService();
		assertNotNull(stopped);
		assertEquals(LocationService_New.class.getName(), stopped.getComponent().getClassName());
		assertTrue(main.isFinishing());
	}

	@Test
	public void gpsOffPromptsToActivateIt() {
		LocationManager lm = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
		// GPS is turned off before the launch, because the prompt is expected to come from the
		// startup check itself.
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);

		launchMain();

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(dialog);
		assertEquals(app().getString(R.string.tracking_activity_msg_gps), shadowOf(dialog).getMessage().toString());
	}
}
