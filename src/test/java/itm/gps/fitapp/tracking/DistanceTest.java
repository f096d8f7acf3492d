package itm.gps.fitapp.tracking;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class DistanceTest {

	@Test
	public void lengthIsTheSumOfTheLegsBetweenTheFixes() {
		Distance route = new Distance();
		route.addPosition(48.0, 11.0);
		assertEquals(0, route.getDistance(), 0);
		route.addPosition(48.0, 11.0); // the same place twice is no way, not NaN
		assertEquals(0, route.getDistance(), 0);
		route.addPosition(48.001, 11.0);
		route.addPosition(48.001, 11.001);
		// 0.001° of latitude is about 111.11 m. 0.001° of longitude at 48° is about 111.1 × cos
		// 48°, which gives 74.35 m.
		assertEquals(111.11 + 74.35, route.getDistance(), 0.02);
	}

	@Test
	public void paceIsTheTimeOfTheLastFullKilometreOrMile() {
		Distance route = new Distance();
		route.addPosition(48.0, 11.0);
		route.addPosition(48.005, 11.0); // 556 m
		// Before the first full kilometre the pace is "00:00", a format unlike the one for later
		// splits.
		assertEquals("00:00", route.getPace(200));
		route.addPosition(48.0095, 11.0); // 1056 m
		assertEquals("5:30", route.getPace(330));
		assertEquals("5:30", route.getPace(400)); // kept until the next kilometre
		route.addPosition(48.028, 11.0); // 3111 m: two more kilometres, one split a call
		// Each call gives the next split: 590 − 330 = 260 s is 4:20, then 800 − 590 = 210 s is
		// 3:30.
		assertEquals("4:20", route.getPace(590));
		assertEquals("3:30", route.getPace(800));

		Distance miles = new Distance();
		miles.addPosition(48.0, 11.0);
		miles.addPosition(48.0144, 11.0); // 1600 m
		assertEquals("00:00", miles.getPaceMiles(500));
		miles.addPosition(48.0146, 11.0); // 1622 m
		// A mile is about 1609 m, so only the fix at 1622 m completes it, and 600 s gives 10:00.
		assertEquals("10:00", miles.getPaceMiles(600));
	}
}
