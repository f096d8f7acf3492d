/*
 * Checks that AccountPreferences returns its built-in defaults on fresh storage, and that opening
 * the two settings screens, which store their own defaults, leaves each checked getter with the
 * same value.
 */
package itm.gps.fitapp.account;

import static itm.gps.fitapp.AppTestSupport.app;
import static itm.gps.fitapp.AppTestSupport.resetStatics;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import itm.gps.fitapp.activity.PreferencesActivity;
import itm.gps.fitapp.activity.PreferencesVoiceActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AccountPreferencesTest {

	@Test
	public void gettersGiveTheirDefaultsAndTheSettingsScreensStoreTheSame() {
		resetStatics();
		// None of these values has been written yet, so the assertions pin the getters' fallback
		// values.
		AccountPreferences preferences = new AccountPreferences(app());
		assertEquals(0, preferences.getUnitSystemActive());
		assertEquals(0, preferences.getT2SCounter());
		assertEquals(70, preferences.getVolume());
		assertEquals(0, preferences.getReviewDialogDisplayTime());
		assertEquals(0, preferences.getReviewDialogCounter());
		assertFalse(preferences.isInappNoAds());
		assertScreenDefaults(preferences);

		// The screens write their own defaults on first opening; the app must then read the same.
		preferences.setUnitSystemActive(1);
		// Opening each screen once through setup() is enough for it to write its defaults; no
		// further interaction is needed.
		Robolectric.buildActivity(PreferencesActivity.class).setup();
		Robolectric.buildActivity(PreferencesVoiceActivity.class).setup();
		assertScreenDefaults(preferences);

		preferences.setStandardActivity(3); // stored as the settings list stores it
		assertEquals(3, preferences.getStandardActivity());
	}

	/**
	 * Used both before and after the screens open, so the two states must agree value for value.
	 */
	private static void assertScreenDefaults(AccountPreferences preferences) {
		assertEquals(0, preferences.getStandardActivity());
		assertEquals(70, preferences.getUserWeight());
		assertEquals(170, preferences.getUserHeight());
		assertEquals(70, preferences.getUserWeightImperial());
		// A delta of 0 demands exact double equality, so any change to this default or to how it
		// is stored fails here.
		assertEquals(5.58, preferences.getUserHeightImperial(), 0);
		assertEquals(500, preferences.getVoiceOutputInterval());
		assertEquals(804, preferences.getVoiceOutputIntervalImperial());
		assertEquals(40, preferences.getGpsAccuracy());
		assertTrue(preferences.isFusedLocation());
		assertTrue(preferences.isVoiceOutputActivated());
		assertTrue(preferences.isVoiceOutputOnDisplayClick());
		assertTrue(preferences.isVoiceOutputDuration());
		assertTrue(preferences.isVoiceOutputDistance());
		assertTrue(preferences.isVoiceOutputCalories());
		assertTrue(preferences.isVoiceOutputPace());
		assertFalse(preferences.isVoiceOutputPaceAvg());
	}
}
