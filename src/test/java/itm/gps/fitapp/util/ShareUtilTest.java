/*
 * Checks how ShareUtil.sortFeedbackBox turns resolved share targets into the feedback list. Of
 * seven packages it keeps three, orders them by type, and puts a first entry with no ResolveInfo
 * in front.
 */
package itm.gps.fitapp.util;

import static itm.gps.fitapp.AppTestSupport.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;

import itm.gps.fitapp.util.ShareUtil.AppType;
import itm.gps.fitapp.util.ShareUtil.ResolveInfoItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ShareUtilTest {

	@Test
	public void feedbackListKeepsFirstEmailDropsOtherAppsAndAddsGooglePlusWithoutStore() {
		List<ResolveInfo> infos = new ArrayList<ResolveInfo>();
		for (String pack : new String[] {"com.android.mms", "com.evernote", "org.example.other", "com.android.email",
				"com.google.android.gm", "com.twitter.android", "com.facebook.katana"}) {
			ResolveInfo info = new ResolveInfo();
			info.activityInfo = new ActivityInfo();
			info.activityInfo.packageName = pack;
			infos.add(info);
		}

		// Only the package name is set on each ResolveInfo, so the sort must work from
		// activityInfo.packageName alone.
		List<ResolveInfoItem> items = ShareUtil.sortFeedbackBox(app(), infos, app().getPackageManager());

		List<AppType> types = new ArrayList<AppType>();
		for (ResolveInfoItem item : items) {
			types.add(item.getType());
		}
		// Four entries come from seven inputs: the first is made by the method, so only three
		// inputs survive.
		assertEquals(Arrays.asList(AppType.google_pls, AppType.facebook, AppType.twitter, AppType.email), types);
		// The added first entry carries no ResolveInfo; the test name ties it to no store being
		// installed.
		assertNull(items.get(0).getInfo());
		// Of the two mail packages, only com.android.email, listed first, is kept.
		assertEquals("com.android.email", items.get(3).getInfo().activityInfo.packageName);
	}
}
