/*
 * Checks TimeUtil's clock formatting and its minute conversion. It also checks that a hidden
 * banner stays hidden when no-ads is recorded after the delayed show is posted but before it runs.
 */
package itm.gps.fitapp.util;

import static itm.gps.fitapp.AppTestSupport.app;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.google.ads.AdView;

import itm.gps.fitapp.account.AccountPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class TimeUtilTest {

	@Test
	public void formatTimePadsMinutesAndSecondsButNotHours() {
		assertEquals("5:07", TimeUtil.formatTime(5, 7));
		assertEquals("5:42", TimeUtil.formatTime(5, 42));
		assertEquals("12:03", TimeUtil.formatTime(12, 3));
		assertEquals("12:34", TimeUtil.formatTime(12, 34));
		assertEquals("1:05:07", TimeUtil.formatTime(1, 5, 7));
		assertEquals("10:45:30", TimeUtil.formatTime(10, 45, 30));
		// 2 h 15 min gives 2 × 60 + 15 = 135.
		assertEquals(135, TimeUtil.convertToMinutes(2, 15));
	}

	@Test
	public void noAdsBoughtWhileTheBannerWaitsKeepsItHidden() {
		AdView banner = new AdView(app(), null);
		banner.setVisibility(View.GONE);

		// The show is only posted here, and no-ads is set before the 5 s idle runs it. The test
		// expects the preference to be read when the delayed work runs, not when it is posted.
		TimeUtil.showAdDelayed(banner, false);
		new AccountPreferences(app()).setInappNoAds(true);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));

		assertEquals(View.GONE, banner.getVisibility());
	}
}
