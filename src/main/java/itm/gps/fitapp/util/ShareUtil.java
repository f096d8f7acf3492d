/*
 * Classifies and orders the apps that can receive a share or feedback intent. getType maps a
 * package name to an AppType by looking it up in string-array resources in a fixed order, so a
 * package listed in several arrays takes the first match. sort orders raw ResolveInfo lists by a
 * composite text key. sortFeedbackBox builds a reduced list of labelled items and orders it by
 * type key alone. ApplicationsAdapter sorts its list when constructed and renders one
 * icon-and-label row per entry.
 */
package itm.gps.fitapp.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import itm.gps.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ShareUtil {

	private Context context = null;
	private AlertDialog alert;

	/**
	 * google_pls is never returned by getType; only sortFeedbackBox assigns it, to the one entry
	 * it appends itself.
	 */
	public enum AppType {
		twitter, sms, facebook, note, email, other, playstore, google_pls
	}

	public ShareUtil(Context context) {
		this.context = context;
	}

	/**
	 * Checks the twitter, sms, facebook, note and email arrays in that order, then the Play Store
	 * constant, and falls back to other; packageName must be non-null once no array matches, since
	 * equals is then called on it.
	 */
	public static AppType getType(String packageName, Context context) {
		String[] packages = context.getResources().getStringArray(R.array.share_twitter_packages);
		if (contains(packages, packageName)) {
			return AppType.twitter;
		}
		packages = context.getResources().getStringArray(R.array.share_sms_packages);
		if (contains(packages, packageName)) {
			return AppType.sms;
		}
		packages = context.getResources().getStringArray(R.array.share_facebook_packages);
		if (contains(packages, packageName)) {
			return AppType.facebook;
		}
		packages = context.getResources().getStringArray(R.array.share_note_packages);
		if (contains(packages, packageName)) {
			return AppType.note;
		}
		packages = context.getResources().getStringArray(R.array.share_email_packages);
		if (contains(packages, packageName)) {
			return AppType.email;
		}
		if (packageName.equals(PACKAGE_NAME_PLAY_STORE)) {

			return AppType.playstore;
		}

		return AppType.other;
	}

	/**
	 * Sorts infos in place; a pair containing a null entry or a null label compares as 0.
	 */
	public static void sort(final Context context, List<ResolveInfo> infos, final PackageManager pm) {

		Collections.sort(infos, new Comparator<ResolveInfo>() {

			@Override
			public int compare(ResolveInfo application1, ResolveInfo application2) {
				int result = 0;
				if (application1 != null && application2 != null) {
					final CharSequence label1 = application1.loadLabel(pm);
					final CharSequence label2 = application2.loadLabel(pm);

					if (label1 != null && label2 != null) {

						final String pack1 = application1.activityInfo.packageName;
						final String pack2 = application2.activityInfo.packageName;
						result = getCompareLabel(pack1, label1, context).compareTo(
								getCompareLabel(pack2, label2, context));
					}
				}
				return result;
			}

		});

	}
	
	/**
	 * Playstore, facebook and twitter entries are added for every matching info, but email only
	 * for the first one. A google_pls entry is always appended, so the result is never empty and
	 * callers must handle getInfo() returning null.
	 */
	public static List<ResolveInfoItem> sortFeedbackBox(final Context context, List<ResolveInfo> infos, final PackageManager pm) {

		List<ResolveInfoItem> result = new ArrayList<ResolveInfoItem>();
		
		boolean emailAdded = false;
		for (ResolveInfo info : infos) {

			switch (getType(info.activityInfo.packageName, context)) {

			case playstore:
				ResolveInfoItem item = new ResolveInfoItem(info, context.getResources()
						.getString(R.string.feedback_share_dialog_item_google_play));
				item.setType(AppType.playstore);
				result.add(item);
				break;
			case facebook:
				item = new ResolveInfoItem(info, context.getResources().getString(
						R.string.feedback_share_dialog_item_facebook));
				item.setType(AppType.facebook);
				result.add(item);
				break;
			case twitter:
				item = new ResolveInfoItem(info, context.getResources().getString(
						R.string.feedback_share_dialog_item_twitter));
				item.setType(AppType.twitter);
				result.add(item);
				break;
			case email:
				if (!emailAdded) {
					item = new ResolveInfoItem(info, context.getResources().getString(
							R.string.feedback_share_dialog_item_email));
					item.setType(AppType.email);
					result.add(item);
					emailAdded = true;
				}
				break;
			// The sms, note and other types get no entry in the feedback list.
			default:
				break;
			}

		}

		ResolveInfoItem item = new ResolveInfoItem(null, context.getResources().getString(
				R.string.feedback_share_dialog_item_google_pls));
		item.setIcon(context.getResources().getDrawable(R.drawable.google_pls_one));
		item.setType(AppType.google_pls);
		result.add(item);
		
		// Orders by type key only; because Collections.sort is stable, items of the same type keep
		// their input order.
		sortItems(context, result, pm);

		return result;

	}
	
	/**
	 * One-letter keys give the string order playstore, google_pls, facebook, twitter, email, sms;
	 * note, other and anything unlisted share z.
	 */
	private static String getSortKey(AppType type) {
		String result = "z";
		switch (type) {

		case playstore:
			result = "a";
			break;
		case google_pls:
			result = "b";
			break;
		case facebook:
			result = "c";
			break;
		case twitter:
			result = "d";
			break;
		case email:
			result = "e";
			break;
		case sms:
			result = "f";
			break;
		default:
			break;

		}
		return result;
	}

	/**
	 * The key is type key, underscore, package prefix, then the lowercase label. For example, this
	 * app classed as other and labelled Fit gives z_a_fit, while an unlisted email app labelled
	 * Mail gives e_z_mail and sorts before it, because the type key is compared first.
	 */
	private static String getCompareLabel(final String packageName, final CharSequence label,
			final Context context) {
		String name = label.toString().toLowerCase();
		// Oben soll immer unsere App angezeigt werden
		if (context.getPackageName().equals(packageName)) {
			name = "a_" + name;
			// dann kommt sms
		} else if ("at.sms.android.apps.sms".equals(packageName)) {
			name = "b_" + name;
			// dann kommen die sms von google
		} else if ("com.android.mms".equals(packageName)) {
			name = "c_" + name;
		} else {
			name = "z_" + name;
		}
		return (getSortKey(getType(packageName, context)) + "_" + name);
	}

	private static void sortItems(final Context context, List<ResolveInfoItem> infos,
			final PackageManager pm) {

		Collections.sort(infos, new Comparator<ResolveInfoItem>() {

			@Override
			public int compare(ResolveInfoItem application1, ResolveInfoItem application2) {
				int result = 0;
				if (application1 != null && application2 != null) {
					AppType type1 = application1.getType();
					AppType type2 = application2.getType();

					result = getSortKey(type1).compareTo(getSortKey(type2));
				}
				return result;
			}

		});

	}
	
	

	/**
	 * A null array gives false; TextUtils.equals also counts two nulls as equal.
	 */
	private static boolean contains(String[] array, String val) {

		if (array != null) {
			for (String s : array) {
				if (TextUtils.equals(s, val)) {
					return true;
				}
			}

		}
		return false;
	}

	/**
	 * Type and icon stay null until their setters are called.
	 */
	public static class ResolveInfoItem {

		private ResolveInfo info;
		private String text;
		private AppType type;
		private Drawable icon;

		public ResolveInfoItem(ResolveInfo info, String text) {
			this.info = info;
			this.text = text;
		}

		public ResolveInfo getInfo() {
			return info;
		}

		public void setInfo(ResolveInfo info) {
			this.info = info;
		}

		public String getText() {
			return text;
		}

		public void setText(String text) {
			this.text = text;
		}

		public Drawable getIcon() {
			return icon;
		}

		public void setIcon(Drawable icon) {
			this.icon = icon;
		}

		public AppType getType() {
			return type;
		}

		public void setType(AppType type) {
			this.type = type;
		}

	}

	/**
	 * Non-static inner class, so it needs an enclosing ShareUtil instance; the constructor sorts
	 * the caller's list in place and keeps that same list.
	 */
	public class ApplicationsAdapter extends BaseAdapter {

		private List<ResolveInfo> infos = null;
		private Context context = null;

		private PackageManager pm = null;

		public ApplicationsAdapter(Context context, List<ResolveInfo> infos) {
			pm = context.getPackageManager();

			sort(context, infos, pm);

			this.context = context;
			this.infos = infos;
		}

		@Override
		public int getCount() {
			return infos.size();
		}

		@Override
		public Object getItem(int position) {

			return infos.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row is reused as is and only gets its icon and label replaced for this
			// position.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.chooser_list_item_view, parent, false);
			}

			ResolveInfo info = infos.get(position);
			ImageView ci = (ImageView) convertView.findViewById(R.id.icon);
			ci.setImageDrawable(info.loadIcon(pm));

			TextView tv = (TextView) convertView.findViewById(R.id.name);
			tv.setText(info.loadLabel(pm));

			return convertView;
		}

	}

	public static final String PACKAGE_NAME_PLAY_STORE = "com.android.vending";

}
