package itm.gps.fitapp.util;

import static itm.gps.fitapp.util.TextToSpeechUtil.getWatchVoiceOutput;
import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TextToSpeechUtilTest {

	@Test
	public void durationsAreSpokenInClockFields() {
		// With true, the minutes and seconds are totals, and only their remainder is spoken: 62
		// min gives 2 and 3725 s gives 5. One is spelled out, and every result ends in two spaces
		// and dots.
		Context context = RuntimeEnvironment.getApplication();
		// totals for the watch: 1 h, 62 min, 3725 s
		assertEquals("one hour 2 minutes 5 seconds  ... ", getWatchVoiceOutput(context, 1, 62, 3725, true));
		// zero minutes are spoken after hours
		assertEquals("2 hours 0 minutes one second  ... ", getWatchVoiceOutput(context, 2, 120, 7201, true));
		// and left out without hours; seconds are always spoken
		assertEquals("0 seconds  ... ", getWatchVoiceOutput(context, 0, 0, 0, true));
		// fields taken as given
		assertEquals("one minute 7 seconds  ... ", getWatchVoiceOutput(context, 0, 1, 7, false));
	}
}
