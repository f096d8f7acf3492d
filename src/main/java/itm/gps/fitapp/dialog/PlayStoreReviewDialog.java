/*
 * Asks the user to rate the app, at most twice, on a schedule kept in AccountPreferences as a
 * next-display time and a display counter. The static show either schedules the first display or
 * builds the dialog once that time has passed. The constructor records each display and moves the
 * schedule on. The buttons open the store page, open FeedbackBoxDialog, or simply close.
 */
package itm.gps.fitapp.dialog;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;

import itm.gps.R;
import itm.gps.fitapp.account.AccountPreferences;

public class PlayStoreReviewDialog extends BaseDialog implements
		View.OnClickListener {
	/**
	 * Seven days in milliseconds is 7 × 24 × 60 × 60 × 1000 = 604800000; the thirty-day value is
	 * 30 × 86400000 = 2592000000.
	 */
	private static final long DURATION_SEVEN_DAYS = 604800000L;
	private static final long DURATION_THIRTY_DAYS = 2592000000L;
	private Button marketReview, close, feedback;

	public static void show(Context context) {
		AccountPreferences preferences = new AccountPreferences(context);
		// Trace: the first call with nothing stored sets the time to now + 7 days and shows
		// nothing. A call after that time builds the dialog, which sets the time to now + 30 days
		// and the counter to 1. A call after those 30 days builds it again, and the time becomes
		// 0. From then on time > 0 fails, so nothing is shown.
		if (preferences.getReviewDialogDisplayTime() == 0
				&& preferences.getReviewDialogCounter() == 0) {
			preferences.setReviewDialogDisplayTime(System.currentTimeMillis()
					+ DURATION_SEVEN_DAYS);
		} else {
			long time = preferences.getReviewDialogDisplayTime();
			if (time > 0 && System.currentTimeMillis() > time) {
				new PlayStoreReviewDialog(context).show();
			}
		}
	}

	public PlayStoreReviewDialog(Context context) {
		super(context);

		setContentView(R.layout.play_store_review_dialog);

		setTitle(context.getString(R.string.app_name));

		marketReview = (Button) findViewById(R.id.marketReview);
		close = (Button) findViewById(R.id.close);
		feedback = (Button) findViewById(R.id.feedback);
		feedback.setOnClickListener(this);
		marketReview.setOnClickListener(this);
		close.setOnClickListener(this);

		AccountPreferences preferences = new AccountPreferences(context);

		// The constructor itself counts a showing; the second showing clears the time to 0,
		// which disables later displays.
		if (preferences.getReviewDialogCounter() >= 1) { // dialog is disabled
			preferences.setReviewDialogDisplayTime(0);
		} else {
			preferences.setReviewDialogDisplayTime(System.currentTimeMillis()
					+ DURATION_THIRTY_DAYS);
			preferences.setReviewDialogCounter(preferences
					.getReviewDialogCounter() + 1);
		}
	}

	@Override
	public void onClick(View v) {
		// Every button dismisses the dialog, and close does nothing else.
		if (v.equals(marketReview)) {
			openMarket();
		} else if (v.equals(feedback)) {
			new FeedbackBoxDialog(getContext()).showDialog();
		}
		dismiss();
	}

	private void openMarket() {
		String packageName = getContext().getPackageName();

		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
				Intent.FLAG_ACTIVITY_SINGLE_TOP);

		// The market scheme is tried first. If no activity handles it, the web URL is tried with
		// the same intent, and if that also finds none the click just closes the dialog.
		try {
			getContext().startActivity(intent);
		} catch (ActivityNotFoundException e) {
			intent.setData(Uri.parse("https://market.android.com/details?id="
					+ packageName));
			try {
				getContext().startActivity(intent);
			} catch (ActivityNotFoundException e1) {
			}
		}
	}

}
