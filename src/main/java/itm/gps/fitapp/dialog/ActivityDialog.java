/*
 * Builds an alert dialog whose body is a list of category titles drawn by a CategoryAdapter. It
 * keeps both the dialog and the list, so callers can attach list listeners and close the dialog
 * later. returnDialog has to run before cancel, dismiss or getActivityList, because those use the
 * fields it fills.
 */
package itm.gps.fitapp.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.ListView;

import itm.gps.R;
import itm.gps.fitapp.adapter.CategoryAdapter;

import java.util.List;

public class ActivityDialog implements DialogInterface {
	private ListView activityList;
	private Dialog dialog;
	private List<String> values;

	public List<String> getValues() {
		return values;
	}

	public Dialog returnDialog(Activity c) {
		AlertDialog.Builder builder = new AlertDialog.Builder(c);
		builder.setTitle(c.getString(R.string.chooser_categories_title));
		activityList = new ListView(c);
		String[] activities = c.getResources().getStringArray(
				R.array.category_titles);

		CategoryAdapter adapter = new CategoryAdapter(c, activities);

		activityList.setAdapter(adapter);

		// A cache color hint of 0 is transparent, so the list does not paint a solid background
		// over the dialog while it scrolls.
		activityList.setCacheColorHint(0);
		builder.setView(activityList);

		dialog = builder.create();
		return dialog;
	}

	public ListView getActivityList() {
		return activityList;
	}

	@Override
	public void cancel() {
		dialog.cancel();
	}

	@Override
	public void dismiss() {
		dialog.dismiss();
	}
}
