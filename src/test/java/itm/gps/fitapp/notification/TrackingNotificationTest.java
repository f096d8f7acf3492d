/*
 * Checks that pressing the tracking screen's start button puts the location service in the
 * foreground with one ongoing notification that opens TabBarActivity_New. Pressing btnCal must
 * take the service out of the foreground and leave no notification. Choosing the quit menu item
 * must stop the service, and its destroy call must clear the notification again. A second test
 * calls the watch notification helpers directly.
 */
package itm.gps.fitapp.notification;

import static itm.gps.fitapp.AppTestSupport.app;
import static itm.gps.fitapp.AppTestSupport.launchMain;
import static itm.gps.fitapp.AppTestSupport.press;
import static itm.gps.fitapp.AppTestSupport.startLocationService;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import itm.gps.R;
import itm.gps.fitapp.activity.TabBarActivity_New;
import itm.gps.fitapp.service.LocationService_New;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowService;

@RunWith(RobolectricTestRunner.class)
public class TrackingNotificationTest {

	@Test
	public void trackingShowsAnOngoingNotificationUntilEndAndQuit() {
		TabBarActivity_New main = launchMain();
		LocationService_New service = startLocationService();
		// The activity shown inside the tab host is the one whose buttons are pressed, so views
		// are looked up there and not on main.
		Activity tracking = main.getCurrentActivity();
		NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		// The service shadow records the last foreground notification and whether foreground was
		// stopped, which the manager's count alone cannot show.
		ShadowService shadowService = shadowOf(service);

		press(tracking.findViewById(R.id.btnStart));
		Notification notification = shadowService.getLastForegroundNotification();
		assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
		assertEquals(TabBarActivity_New.class.getName(),
				shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
		// Exactly one posted notification means the foreground one and no second copy.
		assertEquals(1, shadowOf(nm).size());

		press(tracking.findViewById(R.id.btnCal));
		assertTrue(shadowService.isForegroundStopped());
		assertEquals(0, shadowOf(nm).size());

		// Starting again must post the notification anew, so the quit path below is checked with a
		// live notification.
		press(tracking.findViewById(R.id.btnStart));
		assertEquals(1, shadowOf(nm).size());
		main.onOptionsItemSelected(new RoboMenuItem(R.id.quit));
		// The stop request is read off the application shadow, since the stopped service is not
		// destroyed on its own here.
		assertEquals(LocationService_New.class.getName(),
				shadowOf(app()).getNextStoppedService().getComponent().getClassName());
		service.onDestroy(); // as Android does for the stopped service
		assertEquals(0, shadowOf(nm).size());
	}

	@Test
	public void watchNotificationIsShownUntilCleared() {
		NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		// No activity or service is running, so the helper alone must post the notification
		// through the application context.
		NotificationHelper.createWatchNotification(app(), TabBarActivity_New.class);
		assertEquals(1, shadowOf(nm).size());
		assertTrue((shadowOf(nm).getAllNotifications().get(0).flags & Notification.FLAG_ONGOING_EVENT) != 0);
		NotificationHelper.clearWatchNotification(app());
		assertEquals(0, shadowOf(nm).size());
	}
}
