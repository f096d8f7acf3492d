/*
 * Stores workouts straight into the database, opens the diary tab and checks its month pager: page
 * titles, monthly header totals, workout rows, taps that open a result or a help dialog, and
 * refreshes on the diary-updated and unit-change broadcasts. A second test opens the diary alone
 * to check the add button and that destroying it unregisters a receiver.
 */
package itm.gps.fitapp.activity;

import static itm.gps.fitapp.AppTestSupport.app;
import static itm.gps.fitapp.AppTestSupport.idle;
import static itm.gps.fitapp.AppTestSupport.launchMain;
import static itm.gps.fitapp.AppTestSupport.showTab;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import itm.gps.R;
import itm.gps.fitapp.account.AccountPreferences;
import itm.gps.fitapp.activitycategory.ActivityCategory;
import itm.gps.fitapp.database.DatabaseHandler;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class DiaryTest {

	/**
	 * Fills a category object of the given type and stores it, with the month 1-based since
	 * Calendar's is 0-based; returns the new row's database id.
	 */
	private static long store(int type, Calendar start, float distance, int duration, int weight, int cal, boolean gps) {
		ActivityCategory stat = ActivityCategory.getStatType(app(), type);
		stat.setWeight(weight);
		stat.setCal(cal);
		stat.setDistance(distance);
		stat.setDuration(duration);
		stat.setNote("");
		stat.setGpsConnection(gps);
		stat.setStartTime(start.getTimeInMillis());
		stat.setYear(start.get(Calendar.YEAR));
		stat.setMonth(start.get(Calendar.MONTH) + 1);
		return new DatabaseHandler(app()).addStat(stat);
	}

	/** The page the pager shows at a position, after swiping to it. */
	private static ListView page(ViewPager pager, int position) {
		pager.setCurrentItem(position, false);
		idle();
		for (int i = 0; i < pager.getChildCount(); i++) {
			// Pages sit side by side at multiples of the pager's width, and DiaryAdapter adds each
			// page at child index 0, so the left edge, not the child order, gives the position.
			if (pager.getChildAt(i).getLeft() == position * pager.getWidth()) {
				return (ListView) pager.getChildAt(i);
			}
		}
		throw new AssertionError("no page at " + position);
	}

	private static View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	private static String title(Calendar month) {
		return app().getResources().getStringArray(R.array.months)[month.get(Calendar.MONTH)] + " "
				+ month.get(Calendar.YEAR);
	}

	/** Android's clock (android.text.format.Time, which the diary reads) set to the wall clock, as on a device. */
	@Before
	public void setClock() {
		SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
	}

	@Test
	public void diaryShowsMonthPagesNewestFirstAndATapOpensTheResult() {
		Calendar now = Calendar.getInstance();
		Calendar old = Calendar.getInstance();
		old.add(Calendar.MONTH, -6);
		// One workout six months back and one now: the older one has to land on the last page, not
		// on a month page.
		store(0, old, 5000, 1800, 80, 300, false);
		long id = store(1, now, 12340, 5400, 78, 400, true);

		new AccountPreferences(app()).setUnitSystemActive(1);
		DiaryActivity diary = showTab(launchMain(), 1);
		ViewPager pager = (ViewPager) diary.findViewById(R.id.viewpager);
		PagerAdapter pages = pager.getAdapter();
		// Six pages: the current month and the four before it as pages 0 to 4, and page 5 for
		// older activities.
		assertEquals(6, pages.getCount());
		assertEquals(title(now), pages.getPageTitle(0));
		Calendar fourBack = (Calendar) now.clone();
		fourBack.add(Calendar.MONTH, -4);
		assertEquals(title(fourBack), pages.getPageTitle(4));
		assertEquals(app().getString(R.string.diary_activity_older_activities), pages.getPageTitle(5));

		ListView current = page(pager, 0);
		View header = row(current, 0);
		assertEquals("1", text(header, R.id.activities));
		// 12340 m and 5400 s appear as 12 km and 1:30; the stored weights are 80 and 78, and the
		// header shows -2 kg.
		assertEquals("12 km", text(header, R.id.distance));
		assertEquals("1:30", text(header, R.id.duration));
		assertEquals("400 kcal", text(header, R.id.calories));
		assertEquals("-2 kg", text(header, R.id.weight));
		View item = row(current, 1);
		assertEquals("Cycling", text(item, R.id.sport));
		assertEquals("12.34 km", text(item, R.id.label_distance));
		assertEquals(new SimpleDateFormat("dd.MM.yyyy").format(now.getTime()), text(item, R.id.date));
		assertEquals(new SimpleDateFormat("HH:mm").format(now.getTime()), text(item, R.id.time));
		assertEquals(View.VISIBLE, item.findViewById(R.id.indicator).getVisibility());

		current.performItemClick(item, 1, current.getAdapter().getItemId(1));
		Intent result = shadowOf(app()).getNextStartedActivity();
		assertEquals(ResultActivity.class.getName(), result.getComponent().getClassName());
		// The id in the Intent must equal the one addStat returned.
		assertEquals(id, result.getLongExtra("activity_id", -1));

		assertEquals("Running", text(row(page(pager, 5), 1), R.id.sport));
		ListView empty = page(pager, 1);
		// Page 1 has no workouts, yet a tap on its row 1 still brings the help dialog.
		empty.performItemClick(row(empty, 1), 1, 0);
		assertEquals(app().getString(R.string.dialog_start_activity_faq_text),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		store(0, now, 3000, 900, 78, 100, false);
		app().sendBroadcast(new Intent(DiaryActivity.INTENT_DIARY_UPDATED));
		idle();
		// The workout is stored without the diary knowing, so the broadcast alone has to rebuild
		// the pages.
		assertEquals("2", text(row(page(pager, 0), 0), R.id.activities));

		new AccountPreferences(app()).setUnitSystemActive(2);
		app().sendBroadcast(new Intent("itm.gps.fitapp.UNIT_SYSTEM_CHANGED"));
		idle();
		// 12340 + 3000 = 15340 m is about 9.53 miles, shown as 10 mi, so the header rounds rather
		// than truncates.
		assertEquals("10 mi", text(row(page(pager, 0), 0), R.id.distance));
	}

	@Test
	public void addWorksWithoutATouchAndAClosedDiaryHearsNoMore() {
		ActivityController<DiaryActivity> controller = Robolectric.buildActivity(DiaryActivity.class).setup();
		// performClick sends no touch events, so the add button must act on the click alone.
		controller.get().findViewById(R.id.add_activity).performClick(); // as a keyboard or accessibility click
		idle();
		ListView sports = (ListView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
		assertEquals(7, sports.getAdapter().getCount());

		int receivers = shadowOf(app()).getRegisteredReceivers().size();
		controller.destroy();
		// Destroying the diary must drop exactly one registered receiver from the count taken just
		// before.
		assertEquals(receivers - 1, shadowOf(app()).getRegisteredReceivers().size());
	}
}
