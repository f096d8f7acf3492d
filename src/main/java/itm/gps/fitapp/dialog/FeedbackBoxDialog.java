/*
 * Shows a three-row feedback menu and opens a follow-up dialog for the row chosen. The first row
 * opens ShareDialog, the second opens ProblemDialog, and the last only closes the menu. The
 * private adapter draws the rows from string resources, giving the first two an icon and the last
 * an info layout. The click listener reads the alert field, which showDialog fills when it shows
 * the menu.
 */
package itm.gps.fitapp.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import itm.gps.R;

public class FeedbackBoxDialog {
	private Context context = null;
	private AlertDialog alert = null;

	public FeedbackBoxDialog(Context context) {
		this.context = context;
	}

	public void showDialog() {
		final FeedbackAdapter feedbackAdapter = new FeedbackAdapter(
				this.context);

		DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				// which is the row position: 0 means share and 1 means problem, while position 2
				// falls through to the dismissal alone.
				case 0:
					new ShareDialog(FeedbackBoxDialog.this.context).showDialog();
					break;
				case 1:
					new ProblemDialog(FeedbackBoxDialog.this.context).show();
					break;
				}
				// alert is assigned by builder.show() below, before any row can be clicked.
				alert.dismiss();
			}
		};

		AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
		builder.setTitle(
				this.context.getString(R.string.feedbackbox_dialog_title))
				.setAdapter(feedbackAdapter, onClickListener);

		alert = builder.show();
	}

	/**
	 * Adapter-Class
	 */
	private class FeedbackAdapter extends BaseAdapter {

		private Context context = null;
		/**
		 * The order of these resources fixes the positions used by the click switch and by
		 * getView.
		 */
		private int[] elements = { R.string.feedbackbox_dialog_item_like,
				R.string.feedbackbox_dialog_item_problem,
				R.string.feedbackbox_dialog_item_thx };

		public FeedbackAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			return elements.length;
		}

		@Override
		public Object getItem(int position) {
			// Rows carry no item objects, because clicks are handled by position.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view;
			String text;

			// With three elements the last row is position 2, and it gets the info layout without
			// an icon. Since two layouts are mixed, convertView is not reused, and every row is
			// inflated fresh.
			if (position == getCount() - 1) {
				view = LayoutInflater.from(this.context).inflate(
						R.layout.chooser_list_item_info_view, parent, false);
			} else {
				view = LayoutInflater.from(this.context).inflate(
						R.layout.chooser_list_item_view, parent, false);
				ImageView icon = (ImageView) view.findViewById(R.id.icon);
				switch (position) {
				case 0:
					icon.setImageDrawable(this.context.getResources()
							.getDrawable(R.drawable.like_popup));
					break;
				case 1:
					icon.setImageDrawable(this.context.getResources()
							.getDrawable(R.drawable.error_popup));
					break;
				}
			}
			text = this.context.getResources().getString(
					this.elements[position]);

			TextView tv = (TextView) view.findViewById(R.id.name);
			tv.setText(text);

			return view;
		}
	}
}
