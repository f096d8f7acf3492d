/*
 * Checks ActivityTimer's active and pause totals, and their clock text, while the main looper's
 * clock moves forward. Time passes only through after(), so every expected number is a sum of the
 * after() calls between starts and stops.
 */
package itm.gps.fitapp.timer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "itm.gps.fitapp.timer") // the timer's clock is Robolectric's
public class ActivityTimerTest {

	/**
	 * JUnit makes a new test instance for each method, so every test starts with a fresh timer.
	 */
	private final ActivityTimer timer = new ActivityTimer();

	@Test
	public void activeTimeLeavesOutThePauses() {
		timer.start();
		after(100);
		timer.stop();
		after(30);
		timer.start();
		after(20);
		// The 100 s before the stop and the 20 s after the restart give 120 active seconds; the 30
		// s between them are pause.
		assertEquals(120, timer.getSeconds());
		assertEquals(30, timer.getPauseSeconds());

		timer.stop();
		after(10);
		timer.stop(); // a second stop counts the time since the first as pause
		assertEquals(120, timer.getSeconds());
		// The 10 s after the first stop count as pause although the timer was already stopped: 30
		// + 10 = 40.
		assertEquals(40, timer.getPauseSeconds());

		timer.reset();
		timer.start();
		after(5);
		assertEquals(5, timer.getSeconds());
		assertEquals(0, timer.getPauseSeconds());
	}

	@Test
	public void aStopBeforeTheStartAndAStartWhileRunningAddNoPause() {
		after(60);
		// A stop with no start before it leaves the first 60 s out of both totals.
		timer.stop();
		timer.start();
		after(10);
		timer.start();
		after(5);
		assertEquals(15, timer.getSeconds());
		assertEquals(0, timer.getPauseSeconds());
	}

	@Test
	public void timesAreShownAsClockFields() {
		timer.start();
		after(3725);
		// 3725 s is 1 h, 2 min, 5 s; minutes and seconds are padded, hours are not.
		assertEquals("1:02:05", timer.getTime());
		timer.stop();
		after(125);
		timer.start();
		// The 125 s pause reads 0:02:05, with a zero hours field here.
		assertEquals("0:02:05", timer.getPauseText());
	}

	private static void after(int seconds) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}
}
