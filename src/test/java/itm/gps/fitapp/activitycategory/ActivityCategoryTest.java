/*
 * Checks the figures derived by the sport classes: speed, pace, calories and the MET band chosen
 * from speed, for sport types 0 to 6, plus the class returned for an unknown type.
 */
package itm.gps.fitapp.activitycategory;

import static itm.gps.fitapp.AppTestSupport.app;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ActivityCategoryTest {

	@Test
	public void speedPaceAndCaloriesFollowDistanceDurationAndWeight() {
		ActivityCategory run = ActivityCategory.getStatType(app(), 0);
		// A fresh activity with no distance or duration gives speed and pace 0.
		assertEquals(0, run.getVelocity(), 0);
		assertEquals(0, run.getPaceMin(), 0);

		run.setDistance(5000);
		run.setDuration(1800);
		run.setWeight(70);
		// 5000 m in 1800 s is 10 km/h, 6.2137 mph, 6 min/km and 9.656 min/mi.
		assertEquals(10.0, run.getVelocity(), 1e-9);
		assertEquals(6.2137, run.getAverageMph(), 1e-3);
		assertEquals(6.0, run.getPaceMin(), 1e-6);
		assertEquals(9.656, run.getPaceMinMiles(), 1e-3);
		// MET 10 at 10 km/h x 70 kg x 0.5 h
		assertEquals(350, run.getCalories());
		assertEquals(350, run.getCal());

		run.setDistance(200);
		// For 200 m in 1800 s the expected pace is 0, not 150 min/km.
		assertEquals(0, run.getPaceMin(), 0);
		assertEquals(0, run.getPaceMinMiles(), 0);
	}

	@Test
	public void eachSportPicksItsMetBandFromTheSpeed() {
		// type, km/h, MET: a middle band, the slowest band and the fastest band of each sport
		double[][] cases = {
				{ 0, 10, 10 }, { 0, 5, 4.5 }, { 0, 20, 19 },
				{ 1, 13, 4.5 }, { 1, 10, 3.5 }, { 1, 35, 16 },
				{ 2, 4, 3.0 }, { 2, 3, 2.5 }, { 2, 10, 9 },
				{ 3, 5.3, 3.8 }, { 3, 3, 3 }, { 3, 10, 11 },
				{ 4, 7, 6 }, { 4, 5, 5 }, { 4, 30, 22 },
				{ 5, 20, 8.5 }, { 5, 5, 2 }, { 5, 35, 14 },
				{ 6, 9, 8.1 }, { 6, 5, 6.5 }, { 6, 20, 14.9 } };
		Class<?>[] classes = { Running.class, Cycling.class, Walking.class, Nordic.class, Mountainb.class,
				Skating.class, Skiing.class };
		for (double[] c : cases) {
			int type = (int) c[0];
			ActivityCategory sport = ActivityCategory.getStatType(app(), type);
			assertEquals(classes[type], sport.getClass());
			assertEquals(type, sport.getType());
			// The distance in metres over 3600 s makes the speed equal c[1] km/h, and one hour at
			// 80 kg makes the calories MET × 80.
			sport.setDistance((float) (c[1] * 1000));
			sport.setDuration(3600);
			sport.setWeight(80);
			assertEquals("type " + type + " at " + c[1], c[2], sport.getMet(), 0);
			assertEquals((int) (c[2] * 80), sport.getCalories());
		}
		// Type 9 has no class of its own, and the expected result is Running.
		assertEquals(Running.class, ActivityCategory.getStatType(app(), 9).getClass());
	}
}
