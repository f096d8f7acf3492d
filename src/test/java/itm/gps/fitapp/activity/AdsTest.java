/*
 * Drives the main screen's ads. The banner appears only after five seconds of main-looper time.
 * The interstitial is loaded after the tracking buttons are pressed and shown from the result
 * screen. A no-ads purchase, found at start or tried from the menu, decides whether ads and their
 * menu entries appear. recordInterstitial swaps the app's interstitial by reflection, so loads and
 * showings are counted without a network.
 */
package itm.gps.fitapp.activity;

import static itm.gps.fitapp.AppTestSupport.app;
import static itm.gps.fitapp.AppTestSupport.idle;
import static itm.gps.fitapp.AppTestSupport.launchMain;
import static itm.gps.fitapp.AppTestSupport.press;
import static itm.gps.fitapp.AppTestSupport.resetStatics;
import static itm.gps.fitapp.AppTestSupport.startLocationService;
import static itm.gps.fitapp.AppTestSupport.startNextActivity;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.View;

import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.InterstitialAd;

import itm.gps.R;
import itm.gps.fitapp.account.AccountPreferences;
import itm.gps.fitapp.util.IabHelper;
import itm.gps.fitapp.util.Purchase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {

	@Test
	public void bannerAfterFiveSecondsAndInterstitialLoadedAfterAResultShownWhenClosed() {
		TabBarActivity_New main = launchMain();
		View banner = main.findViewById(R.id.adMob);
		assertEquals(View.GONE, banner.getVisibility());
		// idleFor moves the looper clock forward and runs the delayed tasks that fall due, which
		// is what reveals the banner.
		waitFiveSeconds();
		assertEquals(View.VISIBLE, banner.getVisibility());

		// The swap has to come before the presses, since only loads on the replacement are
		// counted.
		RecordingAd interstitial = recordInterstitial(main);
		startLocationService();
		Activity tracking = main.getCurrentActivity();
		press(tracking.findViewById(R.id.btnStart));
		press(tracking.findViewById(R.id.btnCal));
		// RecordingAd answers each load at once through the app's listener, so a count of one
		// means the presses asked for exactly one ad.
		assertEquals(1, interstitial.loads);

		ResultActivity result = startNextActivity();
		press(result.findViewById(R.id.btnStart));
		assertTrue(interstitial.shown);
	}

	@Test
	public void noAdsPurchaseFromTheMenuIsAnsweredUnpaidAndAdsStay() throws Exception {
		TabBarActivity_New main = launchMain();
		main.onOptionsItemSelected(new RoboMenuItem(R.id.noAds));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app().getString(R.string.dialog_no_ads_title), shadowOf(dialog).getTitle().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();

		// The payload is read from the activity's private field; it must be 36 characters of
		// digits and latin letters.
		assertTrue(((String) field(main, "payload").get(main)).matches("[0-9a-zA-Z]{36}"));
		// launchMain cleared the granted purchases, so nothing is owned: the preference stays
		// unset, the screen stays open and the banner still appears.
		assertFalse(new AccountPreferences(main).isInappNoAds());
		assertFalse(main.isFinishing());
		waitFiveSeconds();
		assertEquals(View.VISIBLE, main.findViewById(R.id.adMob).getVisibility());
	}

	@Test
	public void ownedNoAdsFoundAtStartHidesAdsAndMenuEntries() {
		// The grant must follow resetStatics, which clears granted purchases, so this test builds
		// the activity itself instead of calling launchMain.
		resetStatics();
		IabHelper.grantPurchaseForTest(new Purchase("no_ads", "owned"));
		TabBarActivity_New main = Robolectric.buildActivity(TabBarActivity_New.class).setup().get();
		idle();

		assertTrue(new AccountPreferences(main).isInappNoAds());
		Menu menu = new RoboMenu(main);
		main.onCreateOptionsMenu(menu);
		assertFalse(menu.findItem(R.id.gopro).isVisible());
		assertFalse(menu.findItem(R.id.noAds).isVisible());
		RecordingAd interstitial = recordInterstitial(main);
		// With no-ads owned, this broadcast, which would otherwise ask for an interstitial, must
		// cause no load.
		main.sendBroadcast(new Intent(TabBarActivity_New.INTENT_LOAD_INTERSTITIAL_AD));
		waitFiveSeconds();
		assertEquals(View.GONE, main.findViewById(R.id.adMob).getVisibility());
		assertEquals(0, interstitial.loads);
	}

	/** An interstitial whose network delivers an ad for every load; it records loads and showings. */
	private static class RecordingAd extends InterstitialAd {
		/**
		 * loadAd calls this listener directly, so it must be set before any load.
		 */
		AdListener listener;
		int loads;
		boolean shown;

		RecordingAd(Activity activity) {
			super(activity, "test");
		}

		@Override
		public void loadAd(AdRequest request) {
			loads++;
			listener.onReceiveAd(this);
		}

		@Override
		public void show() {
			shown = true;
		}
	}

	/** Puts a RecordingAd, with the app's own ad listener, in place of the main screen's interstitial. */
	private static RecordingAd recordInterstitial(TabBarActivity_New main) {
		try {
			Field appAd = field(main, "interstitialAd");
			Object original = appAd.get(main);
			RecordingAd ad = new RecordingAd(main);
			// The app's own listener is taken from the original ad, so the app reacts to a
			// received ad as it would with the real one.
			ad.listener = (AdListener) field(original, "adListener").get(original);
			appAd.set(main, ad);
			return ad;
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * getDeclaredField looks only at the owner's runtime class, not its superclasses, so the name
	 * must be declared on that exact class.
	 */
	private static Field field(Object owner, String name) throws NoSuchFieldException {
		Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field;
	}

	private static void waitFiveSeconds() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
	}
}
