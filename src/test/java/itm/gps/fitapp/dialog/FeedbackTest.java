/*
 * Drives the feedback list in the main screen's menu. Fake share apps are registered with the
 * package manager first, and then each of the three entries is picked through pick. Entry 0 opens
 * a share list built from the registered apps, and entry 1 opens a problem dialog whose button
 * starts a mail chooser. Entry 2 closes the list and starts nothing.
 */
package itm.gps.fitapp.dialog;

import static itm.gps.fitapp.AppTestSupport.app;
import static itm.gps.fitapp.AppTestSupport.idle;
import static itm.gps.fitapp.AppTestSupport.launchMain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.ListAdapter;

import itm.gps.R;
import itm.gps.fitapp.activity.TabBarActivity_New;
import itm.gps.fitapp.util.ShareUtil.ResolveInfoItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {

	@Test
	public void feedbackListSharesProblemMailsAndThanksCloses() {
		// Each package is registered as a handler of text/plain so the share list can offer it;
		// the store app is registered for the market link.
		Intent text = new Intent().setType("text/plain");
		for (String pack : new String[] {"com.android.email", "com.twitter.android", "com.google.android.gm",
				"com.facebook.katana"}) {
			addApp(text, pack);
		}
		addApp(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=itm.gps")), "com.android.vending");
		TabBarActivity_New main = launchMain();
		// Clears the activities started during launch, so the queue holds only those the taps
		// start.
		shadowOf(app()).clearNextStartedActivities();

		AlertDialog share = pick(main, 0);
		List<String> rows = new ArrayList<String>();
		ListAdapter adapter = share.getListView().getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			rows.add(((ResolveInfoItem) adapter.getItem(i)).getText());
		}
		// The expected rows are not in registration order, so the registration order does not
		// decide the rows.
		assertEquals(texts(R.string.feedback_share_dialog_item_google_play, R.string.feedback_share_dialog_item_google_pls,
				R.string.feedback_share_dialog_item_facebook, R.string.feedback_share_dialog_item_twitter,
				R.string.feedback_share_dialog_item_email), rows);
		// Row 3 must send plain text straight to the registered com.twitter.android package, with
		// the text from its string resource.
		shadowOf(share).clickOnItem(3);
		idle();
		Intent tweet = shadowOf(app()).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, tweet.getAction());
		assertEquals("com.twitter.android", tweet.getComponent().getPackageName());
		assertEquals(app().getString(R.string.feedback_share_dialog_item_twitter_text),
				tweet.getStringExtra(Intent.EXTRA_TEXT));

		pick(main, 1);
		Dialog problem = ShadowDialog.getLatestDialog();
		// The button layout takes the click, starts a chooser around a mailto intent for the
		// support address and closes the dialog.
		problem.findViewById(R.id.button_layout).performClick();
		Intent chooser = shadowOf(app()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("mailto:" + app().getString(R.string.support_email_address), mail.getDataString());
		assertFalse(problem.isShowing());

		AlertDialog thanks = pick(main, 2);
		// Entry 2 opens nothing new, so the latest alert dialog is still the feedback list, now
		// dismissed.
		assertFalse(thanks.isShowing());
		assertNull(shadowOf(app()).getNextStartedActivity());
	}

	/** Opens the menu's feedback list and taps an entry; returns the dialog shown last. */
	private static AlertDialog pick(TabBarActivity_New main, int entry) {
		// The feedback item is delivered directly as a RoboMenuItem, with no real menu inflated.
		main.onOptionsItemSelected(new RoboMenuItem(R.id.feedback));
		AlertDialog list = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(list).clickOnItem(entry);
		idle();
		// For an entry that opens no new dialog, this returns the feedback list itself.
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static void addApp(Intent intent, String pack) {
		ResolveInfo info = new ResolveInfo();
		info.activityInfo = new ActivityInfo();
		info.activityInfo.packageName = pack;
		info.activityInfo.name = pack + ".Share";
		shadowOf(app().getPackageManager()).addResolveInfoForIntent(intent, info);
	}

	private static List<String> texts(int... ids) {
		List<String> result = new ArrayList<String>();
		for (int id : ids) {
			result.add(app().getString(id));
		}
		return result;
	}
}
