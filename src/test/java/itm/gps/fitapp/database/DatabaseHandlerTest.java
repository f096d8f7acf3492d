/*
 * Checks that DatabaseHandler stores activities and loads them back as the matching sport subclass
 * with their fields intact. The tests cover lookup by id, by month and year, and of everything
 * before a month, as well as updates and deletes. They also open a database left at schema version
 * 4 or 5, whose rows must survive. Before each test, setUp resets the app's statics through
 * AppTestSupport and opens a new handler.
 */
package itm.gps.fitapp.database;

import static itm.gps.fitapp.AppTestSupport.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;

import itm.gps.fitapp.AppTestSupport;
import itm.gps.fitapp.activitycategory.ActivityCategory;
import itm.gps.fitapp.activitycategory.Cycling;
import itm.gps.fitapp.activitycategory.Running;
import itm.gps.fitapp.activitycategory.Skating;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.GregorianCalendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHandlerTest {

	/**
	 * The handler under test; the upgrade test closes it and replaces it.
	 */
	private DatabaseHandler db;

	@Before
	public void setUp() {
		AppTestSupport.resetStatics();
		db = new DatabaseHandler(app());
	}

	/** An activity as the app stores it: its sport's object filled through the setters. */
	private long store(int type, int year, int month, int day, String note) {
		// getStatType picks the subclass for the type, and that is the class the row must load
		// back as.
		ActivityCategory stat = ActivityCategory.getStatType(app(), type);
		stat.setWeight(80);
		stat.setCal(300);
		stat.setDistance(12000);
		stat.setDuration(3600);
		stat.setNote(note);
		// GregorianCalendar counts months from 0, hence month - 1; year and month are also set as
		// separate fields.
		stat.setStartTime(new GregorianCalendar(year, month - 1, day, 10, 0).getTimeInMillis());
		stat.setYear(year);
		stat.setMonth(month);
		return db.addStat(stat);
	}

	/**
	 * Joins the ids in list order with spaces, so each order check compares a single string.
	 */
	private static String ids(List<ActivityCategory> stats) {
		StringBuilder s = new StringBuilder();
		for (ActivityCategory stat : stats) {
			s.append(stat.getId()).append(' ');
		}
		return s.toString().trim();
	}

	@Test
	public void storedActivitiesLoadAsTheirSport() {
		long runId = store(0, 2014, 5, 2, "");
		ActivityCategory stat = ActivityCategory.getStatType(app(), 1);
		stat.setWeight(80);
		stat.setCal(300);
		stat.setDistance(12000);
		stat.setDuration(3600);
		stat.setPauseTime(60);
		stat.setVmax(25.5);
		stat.setNote("windy");
		stat.setHeight("300;310;");
		stat.setLatitude("47.1;47.2;");
		stat.setLongitude("15.1;15.2;");
		stat.setGpsConnection(true);
		stat.setTimestamps("1000;7000;");
		stat.setSpeedValues("10;12;");
		stat.setStartTime(1400000000000L);
		stat.setYear(2014);
		stat.setMonth(5);
		long id = db.addStat(stat);

		// getStat takes an int, so the long id from addStat is cast.
		ActivityCategory loaded = db.getStat(app(), (int) id);
		assertTrue(loaded instanceof Cycling);
		assertEquals(id, loaded.getId());
		assertEquals(80, loaded.getWeight());
		assertEquals(300, loaded.getCal());
		assertEquals(12000f, loaded.getDistance(), 0);
		assertEquals(3600f, loaded.getDuration(), 0);
		assertEquals(60f, loaded.getPauseTime(), 0);
		assertEquals(25.5, loaded.getVmax(), 0);
		assertEquals("windy", loaded.getNote());
		assertEquals("300;310;", loaded.getHeight());
		assertEquals("47.1;47.2;", loaded.getLatitude());
		assertEquals("15.1;15.2;", loaded.getLongitude());
		assertTrue(loaded.isGpsConnection());
		assertEquals("1000;7000;", loaded.getTimestamps());
		assertEquals("10;12;", loaded.getSpeedValues());
		assertEquals(1400000000000L, loaded.getStartTime());
		assertEquals(2014, loaded.getYear());
		assertEquals(5, loaded.getMonth());
		// An unknown id gives null.
		assertNull(db.getStat(app(), 999));

		List<ActivityCategory> all = db.getAllStats(app(), null);
		// The expected order is insertion order, the lower id first.
		assertEquals(runId + " " + id, ids(all));
		assertTrue(all.get(0) instanceof Running);
		assertTrue(all.get(1) instanceof Cycling);
	}

	@Test
	public void monthQueryMatchesMonthAndYearAndOlderQueryEndsBeforeTheMonth() {
		long jan10 = store(5, 2014, 1, 10, "");
		long jan20 = store(0, 2014, 1, 20, "");
		long feb = store(0, 2014, 2, 1, "");
		long march = store(0, 2014, 3, 5, "");
		store(0, 2015, 3, 5, "");

		// The month query returns newest first, 20 January before 10 January, and leaves out the
		// March row of another year.
		assertEquals(jan20 + " " + jan10, ids(db.getStatFromDate(app(), 2014, 1)));
		assertEquals(String.valueOf(march), ids(db.getStatFromDate(app(), 2014, 3)));
		assertTrue(db.getStatFromDate(app(), 2014, 1).get(1) instanceof Skating);

		// month of the older query counts from 0: everything before February 2014
		assertEquals(jan20 + " " + jan10, ids(db.getOlderStatsThan(app(), 2014, 1)));
		// Passing 2 means before March 2014, so the February row joins the January ones.
		assertEquals(feb + " " + jan20 + " " + jan10, ids(db.getOlderStatsThan(app(), 2014, 2)));
		assertTrue(db.getOlderStatsThan(app(), 2014, 1).get(1) instanceof Skating);
	}

	@Test
	public void updateChangesOneRowAndDeleteRemovesOneOrAll() {
		long first = store(0, 2014, 1, 10, "old");
		long second = store(0, 2014, 1, 11, "");

		ActivityCategory stat = db.getStat(app(), (int) first);
		stat.setNote("new");
		stat.setDistance(5000);
		// updateStat returns the number of changed rows: 1 for a stored id, and 0 once the id is
		// set to one that is not stored.
		assertEquals(1, db.updateStat(stat, null));
		assertEquals("new", db.getStat(app(), (int) first).getNote());
		assertEquals(5000f, db.getStat(app(), (int) first).getDistance(), 0);
		assertEquals("", db.getStat(app(), (int) second).getNote());
		stat.setId(999);
		assertEquals(0, db.updateStat(stat, null));

		// deleteStat removes only the given row, while deleteAll empties the table.
		db.deleteStat(db.getStat(app(), (int) first));
		assertNull(db.getStat(app(), (int) first));
		assertEquals(String.valueOf(second), ids(db.getAllStats(app(), null)));

		store(0, 2014, 1, 12, "");
		db.deleteAll();
		assertTrue(db.getAllStats(app(), null).isEmpty());
	}

	@Test
	public void upgradeFromVersions4And5KeepsTheRows() {
		// The table schemas of versions 4 and 5; version 5 adds the GPS columns.
		String v4 = "id INTEGER PRIMARY KEY, weight INT, calories INT, type INT, month INT, year INT, day INT,"
				+ " hour INT, minute INT, distance FLOAT, v FLOAT, vmax FLOAT, duration FLOAT, pauseTime FLOAT,"
				+ " note TEXT, height TEXT";
		String v5 = v4 + ", latitude TEXT, longitude TEXT, gps_connection INT, timestamps TEXT, speed_values TEXT";
		String[][] versions = { { "4", v4 }, { "5", v5 } };
		for (String[] version : versions) {
			// The handler is closed before the file is deleted, so no open connection holds the
			// old database.
			db.close();
			app().deleteDatabase("fitness");
			SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(app().getDatabasePath("fitness"), null);
			// The old table is named running and gets one row of type 1 with separate day, hour
			// and minute columns.
			old.execSQL("CREATE TABLE running (" + version[1] + ")");
			old.execSQL("INSERT INTO running (id, weight, calories, type, month, year, day, hour, minute, distance,"
					+ " v, vmax, duration, pauseTime, note, height)"
					+ " VALUES (3, 75, 300, 1, 3, 2014, 7, 9, 5, 5000, 10, 0, 1800, 0, 'old " + version[0] + "', '')");
			// Records the old schema version in the file that the new handler opens.
			old.setVersion(Integer.parseInt(version[0]));
			old.close();

			db = new DatabaseHandler(app());
			List<ActivityCategory> all = db.getAllStats(app(), null);
			assertEquals(1, all.size());
			ActivityCategory stat = all.get(0);
			// Type 1 loads as Cycling, and the date and time strings are built from the old day,
			// month, year, hour and minute columns as dd.MM.yyyy and HH:mm.
			assertTrue(stat instanceof Cycling);
			assertEquals(3, stat.getId());
			assertEquals(75, stat.getWeight());
			assertEquals(5000f, stat.getDistance(), 0);
			assertEquals(1800f, stat.getDuration(), 0);
			assertEquals("old " + version[0], stat.getNote());
			assertEquals(3, stat.getMonth());
			assertEquals(2014, stat.getYear());
			assertEquals("07.03.2014 09:05", stat.getDate() + " " + stat.getTime());
			assertEquals(1, db.getStatFromDate(app(), 2014, 3).size());
		}
	}
}
