/*
 * Tests the statistics tab against three stored activities, checking each row of its list in
 * metric and then in imperial units. The list starts with no activities; after the runs are stored
 * and the weight and height set, a diary-updated broadcast reloads it. The test then checks the
 * body values, the totals, the averages and the records, and that tapping rows opens the BMI
 * screen, the record's result and the height setting. Switching to unit system 2 and sending the
 * statistics-update broadcast redraws the same list in miles, pounds and feet.
 */
package itm.gps.fitapp.activity;

import static itm.gps.fitapp.AppTestSupport.app;
import static itm.gps.fitapp.AppTestSupport.idle;
import static itm.gps.fitapp.AppTestSupport.launchMain;
import static itm.gps.fitapp.AppTestSupport.showTab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import itm.gps.R;
import itm.gps.fitapp.account.AccountPreferences;
import itm.gps.fitapp.activitycategory.ActivityCategory;
import itm.gps.fitapp.database.DatabaseHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class StatisticsTest {

	// Rows of the list (separators at 0, 5, 10, 16).
	private static final int BMI = 1, WEIGHT = 2, HEIGHT = 3, FAVOURITE = 4, COUNT = 6, DURATION = 7,
			CALORIES = 8, DISTANCE = 9, AVG_DURATION = 11, AVG_CALORIES = 12, AVG_DISTANCE = 13,
			AVG_SPEED = 14, AVG_PACE = 15, MAX_DURATION = 17, MAX_CALORIES = 18, MAX_DISTANCE = 19, VMAX = 20;

	@Test
	public void statisticsTabShowsStoredValuesReloadsAndOpensBmiSettingsAndRecords() {
		AccountPreferences preferences = new AccountPreferences(app());
		preferences.setUnitSystemActive(1);
		Activity statistics = showTab(launchMain(), 2);
		ListView list = (ListView) statistics.findViewById(R.id.listView);
		assertEquals("0", text(list, COUNT));

		// Two runs of type 0 and one of type 1: 35 km over 7800 s, so the total reads 2:10:00 and
		// the average 2600 s, 0:43:20.
		store(0, 10000, 3000, 600, 16.7);
		// The 20 km ride is the longest, so it is the record the max-distance row must open.
		long ride = store(1, 20000, 3600, 500, 30.2);
		store(0, 5000, 1200, 400, 18);
		preferences.setUserWeight(81);
		preferences.setUserHeight(180);
		// Storing rows alone doesn't refresh the list; this broadcast makes the open tab reload
		// it.
		app().sendBroadcast(new Intent(DiaryActivity.INTENT_DIARY_UPDATED));
		idle();

		// BMI 81 / 1.80² = 25.00; the favourite is the type of two of the three activities.
		assertEquals("25.00", text(list, BMI));
		assertEquals("81 kg", text(list, WEIGHT));
		assertEquals("180 cm", text(list, HEIGHT));
		assertEquals("Running", text(list, FAVOURITE));
		assertEquals("3", text(list, COUNT));
		assertEquals("2:10:00", text(list, DURATION));
		assertEquals("1500 kcal", text(list, CALORIES));
		assertEquals("35 km", text(list, DISTANCE));
		assertEquals("0:43:20", text(list, AVG_DURATION));
		assertEquals("500 kcal", text(list, AVG_CALORIES));
		// 35 km / 3 is about 11.67 km, shown as 12 km; 35 km over 2.17 h is about 16.2 km/h, shown
		// as 16.
		assertEquals("12 km", text(list, AVG_DISTANCE));
		assertEquals("16 km/h", text(list, AVG_SPEED));
		assertEquals("4:00 min/km", text(list, AVG_PACE));
		assertEquals("1:00:00", text(list, MAX_DURATION));
		assertEquals("600 kcal", text(list, MAX_CALORIES));
		assertEquals("20 km", text(list, MAX_DISTANCE));
		assertEquals("30 km/h", text(list, VMAX));

		tap(list, BMI);
		assertEquals(BmiActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
		tap(list, MAX_DISTANCE);
		Intent record = shadowOf(app()).getNextStartedActivity();
		assertEquals(ResultActivity.class.getName(), record.getComponent().getClassName());
		assertEquals(ride, record.getLongExtra("activity_id", -1));

		tap(list, HEIGHT);
		// The Intent the height tap started is used to build the settings screen, which is
		// expected to open the height edit dialog at once with 180 filled in.
		ActivityController<PreferencesActivity> settings = Robolectric
				.buildActivity(PreferencesActivity.class, shadowOf(app()).getNextStartedActivity()).setup();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertNotNull(dialog);
		assertEquals(app().getString(R.string.preference_height_title), shadowOf(dialog).getTitle());
		assertEquals("180", ((TextView) dialog.findViewById(android.R.id.edit)).getText().toString());
		// The settings screen is paused and stopped so it doesn't stay in front while the
		// statistics list is checked.
		settings.pause().stop();

		preferences.setUnitSystemActive(2);
		app().sendBroadcast(new Intent(StatisticsActivity.INTENT_STATISTICS_UPDATE));
		idle();
		// 81 kg reads 179 lb; 35 km is about 21.7 mi and the 11.67 km average about 7.2 mi; 16.2
		// km/h is about 10.0 mph and 30.2 km/h about 18.8 mph.
		assertEquals("179 lb", text(list, WEIGHT));
		assertEquals("5'11\"", text(list, HEIGHT)); // 180 cm = 70.9 in
		assertEquals("22 mi", text(list, DISTANCE));
		assertEquals("7 mi", text(list, AVG_DISTANCE));
		assertEquals("10 mph", text(list, AVG_SPEED));
		assertEquals("19 mph", text(list, VMAX));
	}

	private static String text(ListView list, int row) {
		return ((TextView) list.getAdapter().getView(row, null, list).findViewById(R.id.text)).getText().toString();
	}

	private static void tap(ListView list, int row) {
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
		idle();
	}

	/**
	 * The type is set again after getStatType, and the start is now; returns the new row's id from
	 * addStat.
	 */
	private static long store(int type, float metres, float seconds, int calories, double vmax) {
		ActivityCategory activity = ActivityCategory.getStatType(app(), type);
		activity.setType(type);
		activity.setDistance(metres);
		activity.setDuration(seconds);
		activity.setCal(calories);
		activity.setVmax(vmax);
		activity.setStartTime(System.currentTimeMillis());
		return new DatabaseHandler(app()).addStat(activity);
	}
}
