/*
 * Checks when the store review prompt appears and what its buttons do. The schedule is kept in
 * AccountPreferences, and a display time in the past makes show display the prompt. The tests set
 * that time by hand to step through the first scheduling, a shown prompt, a second showing and the
 * disabled state.
 */
package itm.gps.fitapp.dialog;

import static itm.gps.fitapp.AppTestSupport.app;
import static itm.gps.fitapp.AppTestSupport.launchMain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;

import itm.gps.R;
import itm.gps.fitapp.account.AccountPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ReviewPromptTest {

	/**
	 * One day in milliseconds.
	 */
	private static final long DAY = 24L * 3600 * 1000;

	private final AccountPreferences preferences = new AccountPreferences(app());

	@Test
	public void duePromptAtMainStartOpensTheStoreOrTheFeedbackList() {
		// A display time one millisecond in the past makes the prompt due when the main screen
		// starts.
		preferences.setReviewDialogDisplayTime(System.currentTimeMillis() - 1);
		Activity main = launchMain();

		Dialog prompt = ShadowDialog.getLatestDialog();
		assertTrue(prompt instanceof PlayStoreReviewDialog);
		prompt.findViewById(R.id.marketReview).performClick();
		Intent store = shadowOf(app()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=itm.gps", store.getDataString());
		assertFalse(prompt.isShowing());

		preferences.setReviewDialogDisplayTime(System.currentTimeMillis() - 1);
		PlayStoreReviewDialog.show(main);
		prompt = ShadowDialog.getLatestDialog();
		prompt.findViewById(R.id.feedback).performClick();
		AlertDialog feedback = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app().getString(R.string.feedbackbox_dialog_title), shadowOf(feedback).getTitle().toString());
		assertTrue(feedback.isShowing());
		assertFalse(prompt.isShowing());
	}

	@Test
	public void promptIsScheduledThenShownAndCountedUntilDisabled() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		long now = System.currentTimeMillis();

		// These first calls only schedule the prompt seven days ahead, the second call keeps that
		// time, and nothing is shown.
		PlayStoreReviewDialog.show(activity);
		PlayStoreReviewDialog.show(activity);
		assertDaysAhead(7, now);
		assertEquals(0, ShadowDialog.getShownDialogs().size());

		preferences.setReviewDialogDisplayTime(now - 1);
		PlayStoreReviewDialog.show(activity);
		Dialog prompt = ShadowDialog.getLatestDialog();
		assertTrue(prompt.isShowing());
		// Showing counts the prompt and moves the next time 30 days ahead.
		assertEquals(1, preferences.getReviewDialogCounter());
		assertDaysAhead(30, now);
		prompt.findViewById(R.id.close).performClick();
		assertFalse(prompt.isShowing());

		preferences.setReviewDialogDisplayTime(now - 1);
		PlayStoreReviewDialog.show(activity);
		assertEquals(2, ShadowDialog.getShownDialogs().size());
		// The second showing sets the time to 0, and calls after that show nothing.
		assertEquals(0, preferences.getReviewDialogDisplayTime());

		PlayStoreReviewDialog.show(activity);
		assertEquals(2, ShadowDialog.getShownDialogs().size());
	}

	private void assertDaysAhead(int days, long from) {
		long time = preferences.getReviewDialogDisplayTime();
		// The stored time must lie between the given days after the test's start and the same days
		// after now, which allows for time passing during the test.
		assertTrue(time >= from + days * DAY && time <= System.currentTimeMillis() + days * DAY);
	}
}
