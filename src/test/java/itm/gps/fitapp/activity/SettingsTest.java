/*
 * Tests the settings screens reached from the main menu, and how a unit change spreads to the
 * diary and statistics tabs. The helpers click preference rows by key, pick list-dialog entries
 * and type into edit dialogs. The first test switches to imperial and checks that the metric-only
 * preferences go away, the imperial ones appear, a unit-change broadcast is sent and both tabs
 * show miles. The others check the values written by each setting, the voice settings screen,
 * delete-all after confirmation, and the bounds on weight and height that keep the metric and
 * imperial copies in step.
 */
package itm.gps.fitapp.activity;

import static itm.gps.fitapp.AppTestSupport.app;
import static itm.gps.fitapp.AppTestSupport.idle;
import static itm.gps.fitapp.AppTestSupport.launchMain;
import static itm.gps.fitapp.AppTestSupport.resetStatics;
import static itm.gps.fitapp.AppTestSupport.showTab;
import static itm.gps.fitapp.AppTestSupport.startNextActivity;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.preference.PreferenceActivity;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import itm.gps.R;
import itm.gps.fitapp.account.AccountPreferences;
import itm.gps.fitapp.activitycategory.ActivityCategory;
import itm.gps.fitapp.database.DatabaseHandler;
import itm.gps.fitapp.view.DiaryListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	@Test
	public void unitChangeRebuildsTheScreenAndDiaryAndStatisticsShowMiles() {
		AccountPreferences preferences = new AccountPreferences(app());
		preferences.setUnitSystemActive(1);
		// Android's clock (android.text.format.Time, which the diary reads) set to the wall clock, as on a device.
		SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
		// The run is stored before launch so the diary and statistics load it when they start.
		storeRun();
		TabBarActivity_New main = launchMain();
		// Both tabs are opened before the unit change so the test can check that screens already
		// showing update without being reopened.
		Activity diary = showTab(main, 1);
		Activity statistics = showTab(main, 2);
		PreferencesActivity settings = openSettings(main);
		// In metric, only the metric weight and interval preferences are on the screen.
		assertNotNull(settings.findPreference("weight"));
		assertNull(settings.findPreference("weight_imperial"));
		assertNull(settings.findPreference("interval_imperial"));

		click(settings, "unit_system_active");
		// Entry 1 of the unit list sets unit system 2; the screen then swaps the metric
		// preferences for the imperial ones.
		choose(1);

		assertEquals(2, preferences.getUnitSystemActive());
		assertNull(settings.findPreference("weight"));
		assertNotNull(settings.findPreference("weight_imperial"));
		assertNotNull(settings.findPreference("height_imperial"));
		assertNotNull(settings.findPreference("interval_imperial"));
		assertNull(settings.findPreference("interval"));
		assertTrue(shadowOf(app()).getBroadcastIntents().stream()
				.anyMatch(i -> PreferencesActivity.INTENT_UNIT_SYSTEM_CHANGED.equals(i.getAction())));
		// The 5000 m run reads 3.11 mi in the diary (5 / 1.609) and 3 mi in row 9 of the
		// statistics list.
		assertEquals("3.11 mi", diaryRowDistance(diary));
		ListView stats = (ListView) statistics.findViewById(R.id.listView);
		assertEquals("3 mi", ((TextView) stats.getAdapter().getView(9, null, stats).findViewById(R.id.text)).getText().toString());
	}

	@Test
	public void settingsReachTheAppsPreferencesAndDeleteAllAsksFirst() {
		AccountPreferences preferences = new AccountPreferences(app());
		preferences.setUnitSystemActive(1);
		storeRun();
		PreferencesActivity settings = openSettings(launchMain());

		// Each click writes the asserted value at once: standard activity 1, GPS accuracy 10,
		// interval 1000.
		click(settings, "standard_act");
		choose(1);
		click(settings, "gps_accuracy");
		choose(0);
		click(settings, "interval");
		choose(2);
		// A click on this row flips the fused-location setting; it reads false afterwards.
		click(settings, "fused_location");
		assertEquals(1, preferences.getStandardActivity());
		assertEquals(10, preferences.getGpsAccuracy());
		assertEquals(1000, preferences.getVoiceOutputInterval());
		assertFalse(preferences.isFusedLocation());

		// This row starts PreferencesVoiceActivity rather than opening a dialog; its two clicks
		// set average-pace output on and voice output off.
		click(settings, "button_v");
		PreferenceActivity voice = startNextActivity();
		assertEquals(PreferencesVoiceActivity.class, voice.getClass());
		click(voice, "v_pace_avg");
		click(voice, "voice_a");
		assertTrue(preferences.isVoiceOutputPaceAvg());
		assertFalse(preferences.isVoiceOutputActivated());

		// Delete-all asks first with the same text as deleting one activity; the stored run is
		// still there until the dialog is confirmed.
		click(settings, "button");
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app().getString(R.string.dialog_delete_activity_text), shadowOf(ask).getMessage().toString());
		assertEquals(1, new DatabaseHandler(app()).getAllStats(app(), null).size());
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(0, new DatabaseHandler(app()).getAllStats(app(), null).size());
		// The last broadcast sent is expected to be the diary update that follows the deletion.
		assertEquals(DiaryActivity.INTENT_DIARY_UPDATED, shadowOf(app()).getBroadcastIntents()
				.get(shadowOf(app()).getBroadcastIntents().size() - 1).getAction());
	}

	@Test
	public void bodyValuesAreBoundedAndKeepTheOtherUnitsCopyInStep() {
		// The screen is built directly rather than from the menu, so nothing from the main screen
		// runs first.
		resetStatics();
		AccountPreferences preferences = new AccountPreferences(app());
		preferences.setUnitSystemActive(1);
		PreferencesActivity metric = Robolectric.buildActivity(PreferencesActivity.class).setup().get();
		// 29 and 201 are both refused and the weight stays 70; 200 is taken and its imperial copy
		// becomes 440.
		enter(metric, "weight", "29");
		enter(metric, "weight", "201");
		assertEquals(70, preferences.getUserWeight());
		enter(metric, "weight", "200");
		assertEquals(200, preferences.getUserWeight());
		assertEquals(440, preferences.getUserWeightImperial());
		// 99 and 231 are refused, leaving 170; 180 cm gives the imperial copy 5.9055, 180 / 30.48.
		enter(metric, "height", "99");
		enter(metric, "height", "231");
		assertEquals(170, preferences.getUserHeight());
		enter(metric, "height", "180");
		assertEquals(180, preferences.getUserHeight());
		assertEquals(5.9055, preferences.getUserHeightImperial(), 1e-4);

		// A mismatched imperial height is stored on purpose before the imperial screen opens.
		preferences.setUserHeightImperial(6.5);
		preferences.setUnitSystemActive(2);
		PreferencesActivity imperial = Robolectric.buildActivity(PreferencesActivity.class).setup().get();
		// Opening the screen puts the stale imperial height back in step with the stored 180 cm.
		assertEquals(5.9055, preferences.getUserHeightImperial(), 1e-4);
		// 65 and 441 lb are refused, so the weight stays 200 kg; 176 lb stores 79 kg, about 79.8
		// with the fraction dropped.
		enter(imperial, "weight_imperial", "65");
		enter(imperial, "weight_imperial", "441");
		assertEquals(200, preferences.getUserWeight());
		enter(imperial, "weight_imperial", "176");
		assertEquals(79, preferences.getUserWeight());
		// 3.1 and 7.6 are refused, leaving 180 cm; 5.5 gives 167 cm, 167.64 with the fraction
		// dropped.
		enter(imperial, "height_imperial", "3.1");
		enter(imperial, "height_imperial", "7.6");
		assertEquals(180, preferences.getUserHeight());
		enter(imperial, "height_imperial", "5.5");
		assertEquals(167, preferences.getUserHeight());
	}

	/** The main menu's settings item, and the screen launched from the Intent it started. */
	private static PreferencesActivity openSettings(TabBarActivity_New main) {
		Menu menu = new RoboMenu(main);
		main.onCreateOptionsMenu(menu);
		main.onOptionsItemSelected(menu.findItem(R.id.settings));
		return startNextActivity();
	}

	/** A finger's tap on the preference's row of the settings list. */
	@SuppressWarnings("deprecation")
	private static void click(PreferenceActivity screen, String key) {
		// Runs pending work first, so a list rebuilt by an earlier click is already in place.
		idle();
		ListView list = screen.getListView();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Rows are matched by identity to the Preference object, so the position found is the
			// one that leads to that preference.
			if (list.getAdapter().getItem(i) == screen.findPreference(key)) {
				list.performItemClick(null, i, i);
				idle();
				return;
			}
		}
		// A key with no row fails the test here rather than clicking the wrong row.
		throw new AssertionError("no row for " + key);
	}

	/** Picks an entry of the list dialog the last tap opened. */
	private static void choose(int entry) {
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(entry);
		idle();
	}

	/** Types a value into the preference's edit dialog and presses OK. */
	private static void enter(PreferenceActivity screen, String key, String value) {
		click(screen, key);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((TextView) dialog.findViewById(android.R.id.edit)).setText(value);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	private static String diaryRowDistance(Activity diary) {
		ViewPager pager = (ViewPager) diary.findViewById(R.id.viewpager);
		// Pager children can be pages with no runs; the first DiaryListView that has items is
		// read.
		for (int i = 0; i < pager.getChildCount(); i++) {
			View page = pager.getChildAt(i);
			if (page instanceof DiaryListView && ((DiaryListView) page).getCount() > 0) {
				ListView list = (ListView) page;
				// Row 1 of that list holds the stored run.
				return ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.label_distance)).getText().toString();
			}
		}
		throw new AssertionError("no diary row");
	}

	/**
	 * A 5000 m run of 1800 s, filed under the current year and month so the diary lists it.
	 */
	private static void storeRun() {
		Calendar now = Calendar.getInstance();
		ActivityCategory run = ActivityCategory.getStatType(app(), 0);
		run.setDistance(5000);
		run.setDuration(1800);
		run.setStartTime(now.getTimeInMillis());
		run.setYear(now.get(Calendar.YEAR));
		run.setMonth(now.get(Calendar.MONTH) + 1);
		new DatabaseHandler(app()).addStat(run);
	}
}
