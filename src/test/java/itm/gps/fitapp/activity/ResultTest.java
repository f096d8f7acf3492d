/*
 * Tests the result screen for a stored tracked run, opened as a user would by tapping its row in
 * the diary. openResult stores a fixed five-point run, with heights and GPS use set by the test,
 * then taps it in the diary and returns the opened screen. The tests read the statistics page, the
 * map's markers and track line, the lock that stops paging, and the chart's height and speed
 * series. They also cover OK saving the comment, delete after a confirmation with a diary-update
 * broadcast, and how the page count depends on GPS and on the number of heights.
 */
package itm.gps.fitapp.activity;

import static itm.gps.fitapp.AppTestSupport.app;
import static itm.gps.fitapp.AppTestSupport.idle;
import static itm.gps.fitapp.AppTestSupport.launchMain;
import static itm.gps.fitapp.AppTestSupport.showTab;
import static itm.gps.fitapp.AppTestSupport.startNextActivity;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import itm.gps.R;
import itm.gps.fitapp.AppTestSupport;
import itm.gps.fitapp.account.AccountPreferences;
import itm.gps.fitapp.activitycategory.ActivityCategory;
import itm.gps.fitapp.database.DatabaseHandler;
import itm.gps.fitapp.tracking.Distance;

import org.achartengine.GraphicalView;
import org.achartengine.model.XYSeries;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class ResultTest {

	/**
	 * Five points, one for each of the five timestamps 6000 ms apart: the track runs due north
	 * 0.001° per step at constant longitude.
	 */
	private static final String HEIGHTS = "100;102;104;106;108;";
	private static final String LATITUDES = "47.0;47.001;47.002;47.003;47.004;";
	private static final String LONGITUDES = "15.0;15.0;15.0;15.0;15.0;";

	/** Android's clock set to the wall clock, as on a device (the diary reads it). */
	@Before
	public void setUp() {
		// Robolectric's SystemClock does not follow the wall clock by itself; the run is stored at
		// the current time and must land in the diary's current month.
		SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
		// Metric, so distances and speeds read in km and km/h.
		new AccountPreferences(app()).setUnitSystemActive(1);
	}

	/** Stores a tracked run and opens its result by a tap on its diary row. */
	private static ResultActivity openResult(boolean gps, String heights) {
		// Type 0 from getStatType; the year and month are set explicitly because the diary groups
		// runs by them.
		ActivityCategory stat = ActivityCategory.getStatType(app(), 0);
		stat.setWeight(70);
		stat.setCal(150);
		stat.setDistance(2000);
		stat.setDuration(600);
		stat.setPauseTime(30);
		stat.setVmax(15.5);
		stat.setNote("");
		stat.setGpsConnection(gps);
		// The heights string and the GPS flag are the two inputs that decide which pages the
		// result screen shows.
		stat.setHeight(heights);
		stat.setLatitude(LATITUDES);
		stat.setLongitude(LONGITUDES);
		stat.setTimestamps("0;6000;12000;18000;24000;");
		stat.setStartTime(System.currentTimeMillis());
		Calendar now = Calendar.getInstance();
		stat.setYear(now.get(Calendar.YEAR));
		stat.setMonth(now.get(Calendar.MONTH) + 1);
		new DatabaseHandler(app()).addStat(stat);

		DiaryActivity diary = showTab(launchMain(), 1);
		ViewGroup pager = (ViewGroup) diary.findViewById(R.id.viewpager);
		// The first child of the pager is taken as the current month's list; row 1 of it is the
		// stored run.
		ListView month = (ListView) pager.getChildAt(0);
		// The adapter's own id for row 1 is passed so the click handler gets the same id a real
		// tap would give.
		month.performItemClick(month.getAdapter().getView(1, null, month), 1, month.getAdapter().getItemId(1));
		return startNextActivity();
	}

	private static ActivityCategory stored(ResultActivity result) {
		return new DatabaseHandler(app()).getStat(app(), result.getCategory().getId());
	}

	private static void press(ResultActivity result, int button) {
		AppTestSupport.press(result.findViewById(button));
	}

	private static boolean swipes(ViewPager pager) {
		// True when the pager takes a touch-down at (10, 10), which it does only while paging is
		// allowed.
		return pager.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
	}

	@Test
	public void resultShowsStatisticsMapAndChartAndOkSavesTheComment() {
		ResultActivity result = openResult(true, HEIGHTS);
		ViewPager pager = (ViewPager) result.findViewById(R.id.viewpager);
		// Three pages: statistics, map and chart, because GPS was used and there are more than
		// three heights.
		assertEquals(3, pager.getAdapter().getCount());

		ListView statistics = (ListView) result.findViewById(R.id.listView);
		StringBuilder values = new StringBuilder();
		// Rows 1 to 8 are read, which skips the first row of the list.
		for (int row = 1; row <= 8; row++) {
			values.append(((TextView) statistics.getAdapter().getView(row, null, statistics).findViewById(R.id.value))
					.getText()).append(' ');
		}
		// duration, pause, distance, calories, top speed, average speed, average pace, elevation
		assertEquals("0:10:00 0:00:30 2.00 150 15.50 12.00 5:00 104", values.toString().trim());
		// The comment field sits in the last row of the list.
		View comment = statistics.getAdapter().getView(statistics.getAdapter().getCount() - 1, null, statistics);
		((EditText) comment.findViewById(R.id.etComment)).setText("Windy");

		GoogleMap map = ((SupportMapFragment) result.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.viewpager + ":1")).getMap();
		Marker start = map.getMarkers().get(0);
		Marker end = map.getMarkers().get(1);
		assertEquals(2, map.getMarkers().size());
		assertEquals(new LatLng(47.0, 15.0), start.getPosition());
		assertEquals(app().getString(R.string.map_start_point), start.getTitle());
		assertEquals(new LatLng(47.004, 15.0), end.getPosition());
		assertEquals(app().getString(R.string.map_end_point), end.getTitle());
		// The start marker is at the first point and the end marker at the last, and the polyline
		// has all five points.
		assertEquals(5, map.getPolylines().get(0).getPoints().size());

		assertTrue(swipes(pager));
		// The lock button toggles paging: the first click blocks swipes while the map can still be
		// scrolled, the second allows them again.
		result.findViewById(R.id.lock).performClick();
		assertFalse(swipes(pager));
		assertTrue(map.getUiSettings().isScrollGesturesEnabled());
		result.findViewById(R.id.lock).performClick();
		assertTrue(swipes(pager));

		// The chart page is shown without animation, and idle lets it build its chart.
		pager.setCurrentItem(2, false);
		idle();
		GraphicalView chart = (GraphicalView) ((ViewGroup) result.findViewById(R.id.chart)).getChildAt(0);
		XYSeries height = chart.getDataset().getSeriesAt(0);
		XYSeries speed = chart.getDataset().getSeriesAt(1);
		// Four height points come from five stored heights, with the smoothed values 100, 101, 102
		// and 104.
		assertEquals(4, height.getItemCount());
		assertEquals("100 101 102 104", (int) height.getY(0) + " " + (int) height.getY(1) + " "
				+ (int) height.getY(2) + " " + (int) height.getY(3));
		double segment = Distance.calculateDistance(47.0, 15.0, 47.001, 15.0);
		// 6 s for each segment: km/h, smoothed from a quarter of the first speed
		assertEquals(segment * 0.6 / 4, speed.getY(0), 1e-6);
		// The first speed point sits at x = 0, and there is one speed point for each of the four
		// segments.
		assertEquals(0, speed.getX(0), 0);
		assertEquals(4, speed.getItemCount());

		// The OK button writes the typed comment to the stored row before the screen finishes.
		press(result, R.id.btnStart);
		assertEquals("Windy", stored(result).getNote());
		assertTrue(result.isFinishing());
	}

	@Test
	public void deleteAsksThenRemovesTheActivity() {
		ResultActivity result = openResult(true, HEIGHTS);
		ActivityCategory shown = result.getCategory();

		// Delete first asks with a dialog; until it is confirmed the row must still be stored.
		press(result, R.id.btnCal);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app().getString(R.string.dialog_delete_activity_text), shadowOf(ask).getMessage().toString());
		assertTrue(stored(result) != null);

		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertNull(new DatabaseHandler(app()).getStat(app(), shown.getId()));
		boolean diaryUpdated = false;
		// Any broadcast so far with the diary-updated action counts, since other broadcasts may
		// have been sent too.
		for (Intent sent : shadowOf(app()).getBroadcastIntents()) {
			diaryUpdated |= DiaryActivity.INTENT_DIARY_UPDATED.equals(sent.getAction());
		}
		assertTrue(diaryUpdated);
		assertTrue(result.isFinishing());
	}

	@Test
	public void mapNeedsGpsAndChartNeedsMoreThanThreeHeights() {
		// Without GPS only the statistics page is left; with GPS but only three heights the chart
		// page is dropped, leaving two.
		assertEquals(1, ((ViewPager) openResult(false, "").findViewById(R.id.viewpager)).getAdapter().getCount());
		assertEquals(2, ((ViewPager) openResult(true, "100;102;104;").findViewById(R.id.viewpager)).getAdapter()
				.getCount());
	}
}
