/*
 * Exercises the screen for entering an activity by hand, reached the way a user reaches it: diary
 * tab, add-activity menu item, a sport picked from a chooser dialog. Helpers tap rows of the
 * property list, answer each row's text or time dialog and read back a row's shown value. Tests
 * cover the calorie estimate and saving to the database, the checks that refuse a save, weight
 * bounds, empty or lone-point input, and imperial fractions. Each helper calls idle after a click
 * so posted work runs before the next read.
 */
package itm.gps.fitapp.activity;

import static itm.gps.fitapp.AppTestSupport.app;
import static itm.gps.fitapp.AppTestSupport.idle;
import static itm.gps.fitapp.AppTestSupport.launchMain;
import static itm.gps.fitapp.AppTestSupport.showTab;
import static itm.gps.fitapp.AppTestSupport.startNextActivity;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import itm.gps.R;
import itm.gps.fitapp.account.AccountPreferences;
import itm.gps.fitapp.activitycategory.ActivityCategory;
import itm.gps.fitapp.activitycategory.Cycling;
import itm.gps.fitapp.database.DatabaseHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class NewActivityTest {

	/**
	 * Row positions in the property list of the entry screen.
	 */
	private static final int DISTANCE = 0, DURATION = 1, WEIGHT = 2, CALORIES = 3, DATE = 5;

	/** Diary tab, menu "add activity", a tap on the sport in the chooser: the entry screen the app opens. */
	private static NewActivity openEntry(int unitSystem, int sport) {
		// Set before the launch so the entry screen opens in this unit system: 1 shows m and kg, 2
		// shows mi and lb, as the asserted values show.
		new AccountPreferences(app()).setUnitSystemActive(unitSystem);
		TabBarActivity_New main = launchMain();
		Menu menu = new RoboMenu(main);
		main.onCreateOptionsMenu(menu);
		showTab(main, 1);
		main.onOptionsItemSelected(menu.findItem(R.id.addActivity));
		idle();
		// The add-activity item opens a list dialog of sports; its view is the ListView of
		// choices.
		ListView sports = (ListView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
		View row = sports.getAdapter().getView(sport, null, sports);
		// Guards the index: row `sport` must carry the title at the same index of category_titles
		// before it is tapped.
		assertEquals(app().getResources().getStringArray(R.array.category_titles)[sport], text(row, R.id.name));
		sports.performItemClick(row, sport, sport);
		// The tap is expected to start NewActivity; its Intent is turned into the returned screen.
		return startNextActivity();
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	private static ListView props(NewActivity entry) {
		return (ListView) entry.findViewById(R.id.props);
	}

	private static String value(NewActivity entry, int row) {
		ListView props = props(entry);
		return text(props.getAdapter().getView(row, null, props), R.id.value);
	}

	/** Taps a row and answers its dialog: text typed into the EditText, then OK. */
	private static void type(NewActivity entry, int row, String text) {
		// The item-click listener reads only the position, so no row view is needed.
		props(entry).performItemClick(null, row, row);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText(text);
		// OK is needed for the typed text to reach the entry; setText alone changes only the
		// dialog.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	private static void duration(NewActivity entry, int hours, int minutes) {
		props(entry).performItemClick(null, DURATION, DURATION);
		// The duration row opens a TimePickerDialog rather than a text dialog, so hours and
		// minutes are set on the picker.
		TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateTime(hours, minutes);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	private static void save(NewActivity entry) {
		View save = entry.findViewById(R.id.btnSave);
		// Pressed before the click as a real tap would be.
		save.setPressed(true);
		save.performClick();
		idle();
	}

	private static String lastMessage() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	@Test
	public void addedActivityIsEstimatedStoredAndOpensItsResult() {
		NewActivity entry = openEntry(1, 1);
		assertEquals("Cycling", entry.getActionBar().getTitle());

		type(entry, DISTANCE, "13000");
		duration(entry, 1, 0);
		// 13 km/h cycling: MET 4.5 x 70 kg (the stored weight) x 1 h
		assertEquals("315 kcal", value(entry, CALORIES));
		type(entry, WEIGHT, "80");
		assertEquals("13000 m", value(entry, DISTANCE));
		assertEquals("1:00", value(entry, DURATION));
		assertEquals("80 kg", value(entry, WEIGHT));
		assertEquals("360 kcal", value(entry, CALORIES));

		// A valid save is expected to open ResultActivity, passing the new row's id as the
		// "activity_id" extra.
		save(entry);
		Intent result = shadowOf(app()).getNextStartedActivity();
		assertEquals(ResultActivity.class.getName(), result.getComponent().getClassName());
		// The extra is a long; the database lookup takes an int.
		ActivityCategory stored = new DatabaseHandler(app()).getStat(app(), (int) result.getLongExtra("activity_id", -1));
		assertTrue(stored instanceof Cycling);
		assertEquals(13000f, stored.getDistance(), 0);
		// A duration of 1:00 entered on the picker is stored as 3600 seconds.
		assertEquals(3600f, stored.getDuration(), 0);
		assertEquals(360, stored.getCal());
		assertEquals(80, stored.getWeight());
		// Saving also writes the entered 80 kg into the account preferences as the user's weight.
		assertEquals(80, new AccountPreferences(app()).getUserWeight());
		assertTrue(entry.isFinishing());
	}

	@Test
	public void saveIsRefusedWithoutDistanceAndDurationOrWithAStartInTheFuture() {
		NewActivity entry = openEntry(1, 0);
		String input = app().getString(R.string.new_activity_msg_input);

		// With nothing entered the input message appears; a distance alone still gets it, so both
		// distance and duration are needed.
		save(entry);
		assertEquals(input, lastMessage());
		type(entry, DISTANCE, "5000");
		save(entry);
		assertEquals(input, lastMessage());

		duration(entry, 0, 30);
		Calendar tomorrow = Calendar.getInstance();
		tomorrow.add(Calendar.DAY_OF_MONTH, 1);
		// Tomorrow's date is picked so the start lies in the future, which must give the "future"
		// message even with valid distance and duration.
		props(entry).performItemClick(null, DATE, DATE);
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateDate(tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH));
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		save(entry);
		assertEquals(app().getString(R.string.new_activity_msg_future), lastMessage());

		// None of the three refused saves may store anything or close the screen.
		assertTrue(new DatabaseHandler(app()).getAllStats(app(), null).isEmpty());
		assertFalse(entry.isFinishing());
	}

	@Test
	public void weightIsKeptWithinItsBounds() {
		NewActivity metric = openEntry(1, 0);
		// In metric a weight below the range is raised to 30 kg and one above it is cut to 200 kg.
		type(metric, WEIGHT, "25");
		assertEquals("30 kg", value(metric, WEIGHT));
		type(metric, WEIGHT, "250");
		assertEquals("200 kg", value(metric, WEIGHT));

		NewActivity imperial = openEntry(2, 0);
		type(imperial, WEIGHT, "50");
		// In imperial 50 lb is not raised to a lower bound; the row shows 154 lb, which equals the
		// stored 70 kg times 2.2.
		assertEquals("154 lb", value(imperial, WEIGHT));
		type(imperial, WEIGHT, "150");
		assertEquals("150 lb", value(imperial, WEIGHT));
	}

	@Test
	public void emptyFieldsKeepTheValueAndEmptyCaloriesCountAsTyped() {
		NewActivity entry = openEntry(1, 0);
		type(entry, DISTANCE, "5000");
		// Empty text leaves the earlier 5000 m, and an empty weight leaves the stored 70 kg.
		type(entry, DISTANCE, "");
		assertEquals("5000 m", value(entry, DISTANCE));
		type(entry, WEIGHT, "");
		assertEquals("70 kg", value(entry, WEIGHT));

		// Calories behave differently: empty text counts as 0 typed, and a typed value is not
		// replaced by the estimate when the duration changes afterwards.
		type(entry, CALORIES, "");
		assertEquals("0 kcal", value(entry, CALORIES));
		duration(entry, 0, 30);
		assertEquals("0 kcal", value(entry, CALORIES));
	}

	@Test
	public void imperialDecimalFieldsTakeAFractionAndALonePointCountsAsEmpty() {
		NewActivity entry = openEntry(2, 0);
		type(entry, DISTANCE, "2.5");
		// A lone "." is treated as empty, so 2.5 mi stays; 212.5 kcal keeps only the whole part,
		// 212.
		type(entry, DISTANCE, ".");
		assertEquals("2.5 mi", value(entry, DISTANCE));
		type(entry, CALORIES, "212.5");
		assertEquals("212 kcal", value(entry, CALORIES));
	}
}
