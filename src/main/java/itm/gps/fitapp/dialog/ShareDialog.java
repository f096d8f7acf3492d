/*
 * Lists the apps that can share plain text, plus the Play Store when it is installed, and opens
 * the one chosen. showDialog queries the package manager, and the private adapter turns the
 * results into ResolveInfoItem rows through ShareUtil.sortFeedbackBox. The click listener reads
 * each item's AppType to decide between opening the store page and sending prepared text to that
 * app. The alert field holds the shown dialog so the listener can close it after acting.
 */
package itm.gps.fitapp.dialog;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import itm.gps.R;
import itm.gps.fitapp.util.ShareUtil;
import itm.gps.fitapp.util.ShareUtil.AppType;
import itm.gps.fitapp.util.ShareUtil.ResolveInfoItem;

import java.util.List;

public class ShareDialog {
	private Context context = null;
	private AlertDialog alert = null;

	public ShareDialog(Context context) {
		this.context = context;
	}

	public void showDialog() {
		PackageManager pm = this.context.getPackageManager();

		// This intent has a MIME type but no action; it only serves as the query for activities
		// that match text/plain.
		Intent socialMedia = new Intent();
		socialMedia.setType("text/plain");
		Intent playStore = new Intent(Intent.ACTION_VIEW,
				Uri.parse("market://details?id="
						+ this.context.getPackageName()));

		List<ResolveInfo> infos = pm.queryIntentActivities(socialMedia,
				PackageManager.MATCH_DEFAULT_ONLY);

		List<ResolveInfo> infosPlayStore = pm.queryIntentActivities(playStore,
				PackageManager.MATCH_DEFAULT_ONLY);

		// Only the first Play Store match is appended, so this query adds the store at most once.
		if (infosPlayStore != null && infosPlayStore.size() > 0) {
			infos.add(infosPlayStore.get(0));
		}

		final FeedbackAdapter feedbackAdapter = new FeedbackAdapter(
				this.context, infos);

		DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				// which is a position in the adapter's sorted list, not in infos, so the item is
				// read through the adapter.
				ResolveInfoItem info = (ResolveInfoItem) feedbackAdapter
						.getItem(which);
				// Store types open the app's store page, falling back to the http store URL when
				// no activity handles the market scheme.
				if (info.getType() == AppType.playstore
						|| info.getType() == AppType.google_pls) {
					try {
						ShareDialog.this.context.startActivity(new Intent(
								Intent.ACTION_VIEW,
								Uri.parse("market://details?id="
										+ ShareDialog.this.context
												.getPackageName())));
					} catch (ActivityNotFoundException anfe) {
						ShareDialog.this.context.startActivity(new Intent(
								Intent.ACTION_VIEW,
								Uri.parse("http://play.google.com/store/apps/details?id="
										+ ShareDialog.this.context
												.getPackageName())));
					}
				} else {
					// Other types get an explicit ACTION_SEND aimed at the chosen activity
					// component, so no system chooser is shown.
					String pack = info.getInfo().activityInfo.packageName;
					String act = info.getInfo().activityInfo.name;
					Intent intent = new Intent();
					intent.setComponent(new ComponentName(pack, act));
					intent.setAction(Intent.ACTION_SEND);
					intent.setType("text/plain");

					// Only twitter, facebook and email add extras; any other type sends the intent
					// without text.
					switch (info.getType()) {
					case twitter:
						intent.putExtra(
								Intent.EXTRA_TEXT, 
								ShareDialog.this.context
										.getString(R.string.feedback_share_dialog_item_twitter_text));
						break;
					case facebook:
						intent.putExtra(
								Intent.EXTRA_TEXT, 
								ShareDialog.this.context
										.getString(R.string.playstore_download_link));
						break;
					case email:
						intent.putExtra(
								Intent.EXTRA_TEXT,
								ShareDialog.this.context
										.getString(R.string.feedback_share_dialog_item_email_text));
						intent.putExtra(
								Intent.EXTRA_SUBJECT, 
								ShareDialog.this.context
										.getString(R.string.feedback_share_dialog_item_email_subject));
						break;
					}
					ShareDialog.this.context.startActivity(intent);
				}

				alert.dismiss();
			}
		};

		AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
		builder.setTitle(R.string.feedback_share_dialog_title).setAdapter(
				feedbackAdapter, onClickListener);
		alert = builder.show();
	}

	private class FeedbackAdapter extends BaseAdapter {

		private Context context = null;
		private List<ResolveInfoItem> infos = null;
		private PackageManager pm = null;

		public FeedbackAdapter(Context context, List<ResolveInfo> infos) {
			this.pm = context.getPackageManager();
			this.context = context;
			// The sorted list, not the raw query results, backs the rows, so positions match what
			// the user sees and what getItem returns.
			this.infos = ShareUtil.sortFeedbackBox(context, infos, pm);
		}

		@Override
		public int getCount() {
			return this.infos.size();
		}

		@Override
		public Object getItem(int position) {
			return this.infos.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// All rows share one layout, so a recycled view can simply be refilled.
			if (convertView == null) {
				convertView = LayoutInflater.from(this.context).inflate(
						R.layout.chooser_list_item_view, parent, false);

			}
			ResolveInfoItem info = infos.get(position);

			ImageView ci = (ImageView) convertView.findViewById(R.id.icon);
			TextView tv = (TextView) convertView.findViewById(R.id.name);

			// Items without a ResolveInfo carry their own icon, while the others load the app's
			// icon through the package manager.
			if (info.getInfo() == null) {

				ci.setImageDrawable(info.getIcon());
			} else {

				ci.setImageDrawable(info.getInfo().loadIcon(this.pm));
			}

			tv.setText(info.getText());

			return convertView;
		}
	}
}
