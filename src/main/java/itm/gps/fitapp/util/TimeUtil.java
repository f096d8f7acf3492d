/*
 * Formats durations as colon-separated clock text and delays ad display, checking the no-ads
 * purchase flag both before scheduling and when the delay ends.
 */
package itm.gps.fitapp.util;

import android.os.Handler;
import android.view.View;

import com.google.ads.AdRequest;
import com.google.ads.AdView;

import itm.gps.fitapp.account.AccountPreferences;

public class TimeUtil {
	
	public static final int AD_TIMEOUT = 5000;

	public static int convertToMinutes(int hours, int minutes) {
		return hours * 60 + minutes;
	}
	
	public static String formatTime(int minutes, int seconds) {
		return formatTime(false, 0, minutes, seconds);
	}
	
	
	public static String formatTime(int hours, int minutes, int seconds) {
		return formatTime(true, hours, minutes, seconds);
	}
	
	/**
	 * Seconds are always padded to two digits; minutes are padded only when hours are included,
	 * and hours never. For example, (true,1,5,7) gives 1:05:07 and (false,0,5,7) gives 5:07.
	 */
	public static String formatTime( boolean includeHours, int hours, int minutes, int seconds) {
		return (
				minutes >= 10
						? seconds >= 10
								? (includeHours ? hours + ":" : "") + minutes + ":" + seconds
								: (includeHours ? hours + ":" : "") + minutes + ":0" + seconds
								: seconds >= 10
								? (includeHours ? hours + ":0" : "" ) + minutes + ":" + seconds
								: (includeHours ? hours + ":0" : "") + minutes + ":0" + seconds);
	}
	
	
	/**
	 * Shows ads after the timeout was reached.
	 * @param adMob
     * @param adLoaded
	 * */
	@SuppressWarnings("deprecation")
	public static void showAdDelayed(final AdView adMob, final boolean adLoaded) {

		if (!new AccountPreferences( App.getContext()).isInappNoAds()) {

			// A Handler made this way posts to the calling thread's Looper, so this must be called
			// from a thread that has one.
			Handler handler = new Handler();
			Runnable runable = new Runnable() {
				public void run() {

					// The flag is read again because it can change during the delay.
					if (!new AccountPreferences( App.getContext()).isInappNoAds()) {

						adMob.setVisibility(View.VISIBLE);

						if (!adLoaded) {

							adMob.loadAd(new AdRequest());

						}
					}

				}
			};

			handler.postDelayed(runable, AD_TIMEOUT);

		}
	}
}
