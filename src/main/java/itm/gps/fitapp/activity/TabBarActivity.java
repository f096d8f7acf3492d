/*
 * Hosts the tracking, diary and statistics screens as three tabs and owns services they share: a
 * text-to-speech engine with notification-volume handling, a GPS-fix flag, banner and interstitial
 * ads, and an in-app purchase that removes ads. Other parts of the app reach it through broadcasts
 * handled by UpdateReceiver and through the static t2s and getGps methods, which depend on static
 * fields that onCreate sets, so onCreate must have run first. The GPS flag is true while the last
 * location update or provider enable lies within 25 seconds. Billing setup checks owned items at
 * startup, and a purchase flow returns through onActivityResult into purchaseFinishedListener.
 */
package itm.gps.fitapp.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TabHost;

import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdView;
import com.google.ads.InterstitialAd;

import itm.gps.R;
import itm.gps.fitapp.account.AccountPreferences;
import itm.gps.fitapp.activitycategory.ActivityCategory;
import itm.gps.fitapp.dialog.FeedbackBoxDialog;
import itm.gps.fitapp.dialog.PlayStoreReviewDialog;
import itm.gps.fitapp.notification.NotificationHelper;
import itm.gps.fitapp.service.LocationService;
import itm.gps.fitapp.util.IabHelper;
import itm.gps.fitapp.util.IabResult;
import itm.gps.fitapp.util.Inventory;
import itm.gps.fitapp.util.PayloadUtil;
import itm.gps.fitapp.util.Purchase;
import itm.gps.fitapp.util.SystemUtil;
import itm.gps.fitapp.util.TimeUtil;
import itm.gps.fitapp.util.UnitConvertUtil;

import java.util.HashMap;
import java.util.Locale;

public class TabBarActivity extends TabActivity implements TextToSpeech.OnInitListener {

	private LocationManager statusLocationManager = null;
	private LocationListener statusLocationListener = null;

	TabHost tabHost;
	/**
	 * Static so getGps and checkGpsFix work without an instance; it is recomputed from
	 * mLastLocationMillis on every checkGpsFix call.
	 */
	private static boolean gps = false;
	/**
	 * Elapsed-realtime milliseconds of the last location update, provider enable or resume
	 * refresh; checkGpsFix measures the fix age against it.
	 */
	private static double mLastLocationMillis;
	/**
	 * Fix window in milliseconds: with the last update at 100000 ms, a check at 120000 gives 20000
	 * < 25000, so there is a fix; a check at 130000 gives 30000, so there is none.
	 */
	private static final int GPS_STATUS_TIMEOUT = 25000;

	private static final String LABEL_TRACKING_ACTIVITY = "tracking_activity";
	private static final String LABEL_DIARY_ACTIVITY = "diary";
	private static final String LABEL_STATISTICS_ACTIVITY = "statistics";

	private static final int MY_DATA_CHECK_CODE = 1234;
	private static final String TEXT_TO_SPEAK_ID = "FitApp";
	
	public static final String INTENT_GOPRO = "itm.gps.fitapp.INTENT_GOPRO";
	public static final String INTENT_LOAD_INTERSTITIAL_AD = "itm.gps.fitapp.INTENT_LOAD_INTERSTITIAL_AD";
	public static final String INTENT_SHOW_INTERSTITIAL_AD = "itm.gps.fitapp.INTENT_SHOW_INTERSTITIAL_AD";

	/**
	 * Carries the GPS flag across pause and resume and across saved instance state, so onResume
	 * can restart the timeout only when a fix was held before.
	 */
	private static boolean hadGps = false;
	private static final String INTENT_EXTRA_HAD_GPS = "had_gps";
	private static AudioManager audioManager;
	/**
	 * Notification-stream volume captured by t2s before speaking and restored by resetVolume when
	 * the utterance finishes; 15 is used until the first t2s call.
	 */
	private static int oldVolume = 15;
	private UpdateReceiver receiver;
	private static TextToSpeech tts;

	public static final String SETTINGS_COUNTER_T2S = "SETTINGS_COUNTER_T2S";
	private MenuItem addActivity;
	private MenuItem goPro;

	private AdView adMob;
	private AdRequest adRequest;
	private InterstitialAd interstitial;
	private AccountPreferences preferences;
	/**
	 * Guards onDestroy so the receiver is unregistered only after it was registered, and at most
	 * once.
	 */
	private boolean receiverRegistered = false;
	private IabHelper inappBillingHelper;
	/**
	 * Set when the inventory query finds the no-ads item, so a menu built after the query can hide
	 * the purchase entry.
	 */
	private boolean noAds = false;
	
	/**
	 * Filled only when loadInAppBilling creates the billing helper; purchaseRequest builds
	 * payloads from it.
	 */
	private char[] symbols;
	private PayloadUtil.RandomString randomString;
	/**
	 * Set by the interstitial listener and cleared right after show, so each loaded interstitial
	 * is shown at most once.
	 */
	private boolean interstitialAdLoaded = false;	
	/**
	 * Becomes true once the banner receives an ad and is passed to TimeUtil.showAdDelayed on
	 * resume and on tab switches.
	 */
	private boolean adLoaded = false;
	/**
	 * Developer payload of the most recent purchase request; it is empty in a new instance until
	 * purchaseRequest runs.
	 */
	private String payload = "";
	
	private static final String SKU_NO_ADS = "no_ads";
	private static final int RC_REQUEST = 10001; // some arbitrary number but unique for this call
	private static final String PUBLIC_APP_KEY = "YOUR_PUBLIC_APP_KEY";

	/**
	 * Builds the three tabs, registers the broadcast receiver, picks a unit system on first
	 * launch, wires the ad listeners, asks the TTS engine to check its data and starts billing
	 * setup. onInit is called back on this activity once the TTS engine is ready.
	 */
	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.tabbar_activity);

		// Static, so the static t2s method can use the audio manager and engine; each new instance
		// replaces them.
		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		tts = new TextToSpeech(this, this);

		tabHost = getTabHost();
		Resources res = getResources();

		receiver = new UpdateReceiver();
		// One receiver serves four actions: sport type changes, interstitial load, interstitial
		// show and purchase start.
		IntentFilter intentFilter = new IntentFilter(
				"itm.gps.fitapp.INTENT_UPDATE_TYPE");
		intentFilter.addAction(INTENT_LOAD_INTERSTITIAL_AD);
		intentFilter.addAction(INTENT_SHOW_INTERSTITIAL_AD);
		intentFilter.addAction(INTENT_GOPRO);

		registerReceiver(receiver, intentFilter);
		receiverRegistered = true;

		preferences	= new AccountPreferences(this);
		// The unit system is chosen only while none is stored: country codes US, LR and MM get
		// imperial and all others metric, so a de_DE locale gives metric. Later launches keep the
		// stored choice.
		if (preferences.getUnitSystemActive() == UnitConvertUtil.UNIT_NOT_SELECTED) {
			if (!(Locale.getDefault().getCountry().equals("US"))
					&& !(Locale.getDefault().getCountry().equals("LR"))
					&& !(Locale.getDefault().getCountry().equals("MM"))) {
				preferences.setUnitSystemActive(UnitConvertUtil.UNIT_METRIC_SYSTEM);
			} else {
				preferences.setUnitSystemActive(UnitConvertUtil.UNIT_IMPERIAL_SYSTEM);
			}
		}

		// Each tab runs a child activity from an explicit intent; the tab ids given here are the
		// ones the tab change listener compares against.
		Intent tracActivityIntent = new Intent().setClass(this,
				TrackingActivity.class);
		TabHost.TabSpec spec = tabHost
				.newTabSpec(LABEL_TRACKING_ACTIVITY)
				.setIndicator(getString(R.string.menu_tracking_title),
						res.getDrawable(R.drawable.tab_start))
				.setContent(tracActivityIntent);
		tabHost.addTab(spec);

		Intent diaActivityIntent = new Intent().setClass(this,
				DiaryActivity.class);
		spec = tabHost
				.newTabSpec(LABEL_DIARY_ACTIVITY)
				.setIndicator(getString(R.string.menu_diary_title),
						res.getDrawable(R.drawable.tab_diary))
				.setContent(diaActivityIntent);
		tabHost.addTab(spec);
		
		Intent statActivityIntent = new Intent().setClass(this,
				StatisticsActivity.class);
		spec = tabHost
				.newTabSpec(LABEL_STATISTICS_ACTIVITY)
				.setIndicator(getString(R.string.menu_statistics_title),
						res.getDrawable(R.drawable.tab_statistics))
				.setContent(statActivityIntent);
		tabHost.addTab(spec);

		// Registered only on Ice Cream Sandwich and later, the same level at which
		// onCreateOptionsMenu captures addActivity. The add item shows only on the diary tab, and
		// every switch hides the banner and re-shows it with a delay.
		if (SystemUtil.isAtLeastIceCreamSandwich()) {
			tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

				@Override
				public void onTabChanged(String tabId) {
					if (tabId.equals(LABEL_STATISTICS_ACTIVITY)
							&& addActivity != null) {
						addActivity.setVisible(false);
					} else if (tabId.equals(LABEL_DIARY_ACTIVITY)
							&& addActivity != null) {
						addActivity.setVisible(true);
					} else if (tabId.equals(LABEL_TRACKING_ACTIVITY)
							&& addActivity != null) {
						addActivity.setVisible(false);
					}
					if (adMob!=null) {
						adMob.setVisibility(View.GONE);
						TimeUtil.showAdDelayed(adMob, adLoaded);
					}
				}
			});
		}
		
		// Set up the adView
		adMob = (AdView) findViewById(R.id.adMob);
		// Only a received ad is recorded, so later show calls know whether a banner is ready.
		adMob.setAdListener(new AdListener() {
			@Override
			public void onReceiveAd(Ad arg0) {
				adLoaded = true;
			}

			@Override
			public void onPresentScreen(Ad arg0) {			
			}

			@Override
			public void onLeaveApplication(Ad arg0) {
			}

			@Override
			public void onFailedToReceiveAd(Ad arg0, AdRequest.ErrorCode arg1) {
			}

			@Override
			public void onDismissScreen(Ad arg0) {
			}			
		});
		
		// Create an interstitial ad
		interstitial = new InterstitialAd(this, getString(R.string.admob_interstitial_id));
		// Create ad request
		adRequest = new AdRequest();
		interstitial.setAdListener(new AdListener() {
			@Override
			public void onDismissScreen(Ad arg0) {
			}		
			
			@Override
			public void onReceiveAd(Ad arg0) {
				// The identity check ensures only this interstitial marks itself ready.
				if (arg0 == interstitial) {
					interstitialAdLoaded = true;
				}
			}
			
			@Override
			public void onPresentScreen(Ad arg0) {			
			}
			
			@Override
			public void onLeaveApplication(Ad arg0) {			
			}

			@Override
			public void onFailedToReceiveAd(Ad arg0, AdRequest.ErrorCode arg1) {
			}
		});		
		
		// The engine reports its data check back through onActivityResult; an exception, such as
		// no activity handling the action, is swallowed and startup continues.
		Intent checkTTSIntent = new Intent();
		checkTTSIntent.setAction(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
		try { 
			startActivityForResult(checkTTSIntent, MY_DATA_CHECK_CODE); 
		} catch (Exception e) { }
		
		// Runs after preferences is set, because billing setup reads the stored no-ads flag.
		loadInAppBilling();
	}

	/**
	 * True only when the returned payload equals the one from the latest purchaseRequest in this
	 * instance.
	 */
	private boolean verifyDeveloperPayload(Purchase p) {
	    return p.getDeveloperPayload().equals(payload);
	}
	
	/**
	 * Sets up billing only while no-ads is not yet stored and on Froyo or later. Both callbacks
	 * check the helper for null because onDestroy nulls it, and a reply may arrive after that.
	 * When the no_ads item is owned, the flag is persisted, noAds is set and the menu entry is
	 * hidden if it has been captured.
	 */
	private void loadInAppBilling() {
		if (!preferences.isInappNoAds()) {
			if (SystemUtil.isAtLeastFroyo()) {
				// Create helper, passing it our context and the public key to verify signatures with
				symbols = PayloadUtil.generateSymbols();
				inappBillingHelper = new IabHelper(this, PUBLIC_APP_KEY);
				inappBillingHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
					// Callback for when setup process finishes
					public void onIabSetupFinished(IabResult result) {
						if (inappBillingHelper != null) {
							if (result.isSuccess()) {
								inappBillingHelper.queryInventoryAsync(new IabHelper.QueryInventoryFinishedListener() {
									// Listener that's called when we finish querying the items and subscriptions we own
									public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
										if (inappBillingHelper != null) {
											if (!result.isFailure()) {																					
												// Check if we own no_ads
												if (inventory.getPurchase(SKU_NO_ADS) != null) {
													preferences.setInappNoAds(true);
													noAds = true;
													if (goPro!=null) {
														goPro.setVisible(false);
													}
												}
											}
										}
									}
								});
							}
						}
					}
				});
			}
		}
	}
	
	/**
	 * Each call makes a fresh 36-character payload and stores it before launching, so
	 * verifyDeveloperPayload can match the reply. The result comes back through onActivityResult
	 * with RC_REQUEST to purchaseFinishedListener; launch exceptions are ignored.
	 */
	private void purchaseRequest() {
		randomString = new PayloadUtil.RandomString(36, symbols);
		payload = randomString.nextString();
		try {
			inappBillingHelper.launchPurchaseFlow(this, SKU_NO_ADS, RC_REQUEST, 
					purchaseFinishedListener, payload);
		} catch	(Exception e) {
		}
		
	}	

	/**
	 * Location updates and provider enables refresh the timestamp and recompute the flag. Disable
	 * and status events do nothing, so the flag drops only on a later checkGpsFix after the
	 * timeout has passed.
	 */
	public class StatusLocationListener implements LocationListener {
		@Override
		public void onLocationChanged(Location location) {
			if (location != null) {
				mLastLocationMillis = SystemClock.elapsedRealtime();
				checkGpsFix();
			}
		}

		@Override
		public void onProviderDisabled(String provider) {
		}

		@Override
		public void onProviderEnabled(String provider) {
			mLastLocationMillis = SystemClock.elapsedRealtime();
			checkGpsFix();
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}
	}

	/**
	 * On the first call it creates the manager and listener and registers for GPS updates with
	 * zero minimum time and distance. It then offers the location settings if GPS is off, or the
	 * review dialog if it is on. Later calls only re-register the listener that onPause removed.
	 */
	public void loadLocationManagerStatus() {
		if (statusLocationManager == null) {
			try {
				statusLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
				statusLocationListener = new StatusLocationListener();
				statusLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, statusLocationListener);

				if (!statusLocationManager. isProviderEnabled( LocationManager.GPS_PROVIDER)) {
					new AlertDialog.Builder(this)
						.setMessage(
								getString(R.string.tracking_activity_msg_gps))
						.setPositiveButton(getString(R.string.button_text_activate),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										startActivityForResult(
												new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 0);
									}
								})
						.setNegativeButton(getString(R.string.button_text_cancel), null)
						.show();
				} else {
					PlayStoreReviewDialog.show(this);
				}
			} catch (Exception e) {
			}			
		} else {
			statusLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0,
					statusLocationListener);
		}
	}	

	/**
	 * Recomputes before returning, so the caller sees the flag as of now, not as of the last
	 * update.
	 */
	public static boolean getGps() {
		checkGpsFix();
		return gps;
	}

	@Override
	protected void onResume() {	
		try {
			super.onResume();
		} catch (Exception e) { }
		
		// Resetting the timestamp when a tracking service runs and a fix was held keeps the flag
		// true for another 25 seconds instead of dropping it because of the paused gap.
		TimeUtil.showAdDelayed(adMob, adLoaded);
		
		// load location manager
		loadLocationManagerStatus();
		if (LocationService.isCreated() && hadGps) {
			mLastLocationMillis = SystemClock.elapsedRealtime();
			checkGpsFix();
		}		
	}

	/**
	 * Hides the banner, stops GPS updates so nothing arrives while in the background, and keeps
	 * the current flag for onResume.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		adMob.setVisibility(View.GONE);
		if (statusLocationManager != null && statusLocationListener != null) {
			statusLocationManager.removeUpdates(statusLocationListener);
		}
		hadGps = gps;
	}

	/**
	 * Saves the flag only while the location service exists; onRestoreInstanceState reads it back
	 * under the same condition.
	 */
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		if (LocationService.isCreated()) {
			savedInstanceState.putBoolean(INTENT_EXTRA_HAD_GPS, gps);
		}
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		try {
			super.onRestoreInstanceState(savedInstanceState);
		} catch (Exception e) { }
		if (LocationService.isCreated()) {
			hadGps = savedInstanceState.getBoolean(INTENT_EXTRA_HAD_GPS);
		}
	}

	/**
	 * Dispatches on the action string; for a type update the int extra "type", defaulting to 0, is
	 * mapped through ActivityCategory to the title text and icon.
	 */
	private class UpdateReceiver extends BroadcastReceiver {

		@SuppressLint("NewApi")
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("itm.gps.fitapp.INTENT_UPDATE_TYPE")) {
				if (SystemUtil.isAtLeastIceCreamSandwich()) {
					if (getActionBar()!=null) {
						int type = intent.getIntExtra("type", 0);
						getActionBar().setTitle(getString(ActivityCategory.getSport(type)));
						getActionBar().setIcon(ActivityCategory.getIconsActionBar(type));
					}
				}
			} else if (intent.getAction().equals(INTENT_LOAD_INTERSTITIAL_AD)) {
				// Loading is skipped once no-ads is owned or while an interstitial is already
				// ready.
				if (!preferences.isInappNoAds()) {
					// Load the interstitial ad
					if (!interstitial.isReady()) {
						interstitial.loadAd(adRequest);
					}
				}
			} else if (intent.getAction().equals(INTENT_SHOW_INTERSTITIAL_AD)) {
				// Shows only a loaded ad and clears the flag, so the next show waits for a new
				// load.
				if (interstitialAdLoaded && !preferences.isInappNoAds()) {
					interstitial.show();
					interstitialAdLoaded = false;
				}
			} else if (intent.getAction().equals(INTENT_GOPRO)) {
				purchaseRequest();
			}
		}
	}

	/**
	 * Selects the TTS language from the device language: German, Spanish as spa/ESP, otherwise
	 * English. If the data is missing or unsupported, an install dialog is offered; the persisted
	 * counter is checked below 3 and incremented after each offer, so it appears at counter 0, 1
	 * and 2, three times in all. Otherwise a completion listener is registered that restores the
	 * volume and releases audio focus, using the listener type the API level supports.
	 */
	@SuppressLint("NewApi")
	@Override
	public void onInit(int status) {
		if (status == TextToSpeech.SUCCESS) {
			
			int result;
			if (Locale.getDefault().getLanguage().startsWith("de")) {
				result = tts.setLanguage(Locale.GERMAN);
			} else if (Locale.getDefault().getLanguage().startsWith("es")) {
				Locale locSpanish = new Locale("spa", "ESP");
				result = tts.setLanguage(locSpanish);			
			} else {
				result = tts.setLanguage(Locale.ENGLISH);
			}
			
			int counterT2s = preferences.getT2SCounter();

			if ((result == TextToSpeech.LANG_MISSING_DATA
					|| result == TextToSpeech.LANG_NOT_SUPPORTED
					|| result == TextToSpeech.LANG_MISSING_DATA)
					&& counterT2s < 3) {
				new AlertDialog.Builder(this)
						.setTitle(getString(R.string.dialog_t2s_failed_title))
						.setMessage(
								getString(R.string.dialog_t2s_failed_text))
						.setPositiveButton(
								getString(R.string.button_text_install),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										Intent installIntent = new Intent();
										installIntent.setAction(
												TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
										startActivity(installIntent);
									}
								}).setNegativeButton(getString(R.string.button_text_cancel), null).show();
				preferences.setT2SCounter(counterT2s + 1);
			} else {
				if (SystemUtil.isAtLeastIceCreamSandwichMr1()) {
					tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
						@Override
						public void onStart(String utteranceId) { }

						@Override
						public void onError(String utteranceId) { }

						@Override
						public void onDone(String utteranceId) {
							resetVolume();
							audioManager.abandonAudioFocus(null);
						}
					});
					
				} else {
					tts.setOnUtteranceCompletedListener(new TextToSpeech.OnUtteranceCompletedListener() {
						@Override
						public void onUtteranceCompleted(String utteranceId) {
							resetVolume();
							if (SystemUtil.isAtLeastFroyo()) {
								audioManager.abandonAudioFocus(null);
							}
						}
					});
				}
			}
		}
	}
	
	/**
	 * Acts only on Ice Cream Sandwich and later. A saved volume from 0 to the stream maximum is
	 * restored as is; one above it is clamped, so 15 with a maximum of 7 sets 7. A negative value
	 * changes nothing.
	 */
	private void resetVolume() {
		if (oldVolume >= 0
		&& oldVolume <= audioManager.getStreamMaxVolume(AudioManager.STREAM_NOTIFICATION)
		&& SystemUtil.isAtLeastIceCreamSandwich()) {
			audioManager.setStreamVolume(AudioManager.STREAM_NOTIFICATION, oldVolume, 0);
		} else if (oldVolume > audioManager.getStreamMaxVolume(AudioManager.STREAM_NOTIFICATION) 
					&& SystemUtil.isAtLeastIceCreamSandwich()) {
			audioManager.setStreamVolume(AudioManager.STREAM_NOTIFICATION, 
					audioManager.getStreamMaxVolume(AudioManager.STREAM_NOTIFICATION), 0);
		}		
	}

	/**
	 * Quit stops the location service before finishing, and the add item is broadcast for the
	 * diary screen to handle. The no-ads item asks for confirmation before purchaseRequest, and it
	 * and feedback return false.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean retVal = true;
		switch (item.getItemId()) {
		case R.id.quit:
			LocationService.stopService(this);
			finish();
			break;
		case R.id.settings:
			Intent myIntent = new Intent(this, PreferencesActivity.class);
			startActivity(myIntent);
			break;
		case R.id.addActivity:
			Intent i = new Intent(
					"itm.gps.fitapp.INTENT_DIARY_NEW_ACTIVITY");			
			sendBroadcast(i);
			break;
		case R.id.feedback:
			FeedbackBoxDialog dialog = new FeedbackBoxDialog(this);
			dialog.showDialog();
			retVal = false;
			break;
		case R.id.gopro:
			new AlertDialog.Builder(this)
					.setTitle(getString(R.string.dialog_no_ads_title))
					.setMessage(
							getString(R.string.dialog_no_ads_summary))
					.setPositiveButton(getString(R.string.button_text_ok),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									purchaseRequest();
								}
							}).setNegativeButton(getString(R.string.button_text_cancel), null).show();
			retVal = false;
			break;
		default:
			retVal = false;
			break;
		}
		return retVal;
	}

	/**
	 * On Ice Cream Sandwich and later the add item starts hidden because the tracking tab opens
	 * first. goPro is captured only when no-ads is already known, and then it is hidden.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main_menu, menu);
		if (SystemUtil.isAtLeastIceCreamSandwich()) {
			addActivity = menu.findItem(R.id.addActivity);
			addActivity.setVisible(false);
			if (preferences.isInappNoAds() || noAds) {
				goPro = menu.findItem(R.id.gopro);
				goPro.setVisible(false);
			}
		}
		return true;
	}

	/**
	 * Releases resources in order: GPS updates, receiver, billing helper and TTS engine. Nulling
	 * the helper makes pending billing callbacks do nothing.
	 */
	@Override
	public void onDestroy() {
		if (statusLocationManager != null && statusLocationListener != null) {
			statusLocationManager.removeUpdates(statusLocationListener);
		}
		if (receiver != null && receiverRegistered) {
			unregisterReceiver(receiver);
			receiverRegistered = false;
		}
		
		if (inappBillingHelper != null) {
			inappBillingHelper.dispose();
		}
		inappBillingHelper = null;
		
		NotificationHelper.clearTrackingNotification(this);
		NotificationHelper.clearWatchNotification(this);
		if (tts != null) {
			tts.stop();
			tts.shutdown();
		}
		super.onDestroy();
	}
	
	/**
	 * volume is on a 0–20 scale mapped onto the notification stream maximum: newVolume = max / 20
	 * * volume, truncated. With a maximum of 7, volume 10 gives 3.5, truncated to 3, and volume 20
	 * gives 7. The previous volume is saved first for resetVolume, and transient ducking focus is
	 * requested on Froyo and later. QUEUE_FLUSH drops any speech still pending, and the fixed
	 * utterance id ties the spoken text to the completion listener set in onInit.
	 */
	@SuppressLint("NewApi")
	public static void t2s(String text, int volume) {

		oldVolume = audioManager
				.getStreamVolume(AudioManager.STREAM_NOTIFICATION);

		int newVolume = (int) (Float
				.valueOf(audioManager
						.getStreamMaxVolume(AudioManager.STREAM_NOTIFICATION)) / 20f
				* volume);
		audioManager.setStreamVolume(AudioManager.STREAM_NOTIFICATION,
				newVolume, 0);
		
		if (SystemUtil.isAtLeastFroyo()) {
			audioManager.requestAudioFocus(null,
					AudioManager.STREAM_MUSIC,
					AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK);
		}
		
		HashMap<String, String> params = new HashMap<String, String>();
		params.put(TextToSpeech.Engine.KEY_PARAM_STREAM,
				String.valueOf(AudioManager.STREAM_NOTIFICATION));
		params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID,
				TEXT_TO_SPEAK_ID);

		tts.speak(text, TextToSpeech.QUEUE_FLUSH, params);
	}

	/**
	 * Both values are elapsed-realtime milliseconds, so the difference is the age of the last
	 * update.
	 */
	private static void checkGpsFix() {

		double now = SystemClock.elapsedRealtime();
		if ((now - mLastLocationMillis < GPS_STATUS_TIMEOUT)) {
			gps = true;
		} else {
			gps = false;
		}
	}

	/**
	 * Results go to the billing helper first and reach super only when the helper does not consume
	 * them; while the helper is null nothing is forwarded.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (inappBillingHelper!=null) {
			try {
				if (!(inappBillingHelper.handleActivityResult(requestCode, resultCode, data))) {
					super.onActivityResult(requestCode, resultCode, data);
				}
			} catch (Exception e) {	}			
		}
	}
	
	// Callback for when a purchase is finished
	IabHelper.OnIabPurchaseFinishedListener purchaseFinishedListener = 
	  new IabHelper.OnIabPurchaseFinishedListener() {
	   // Acts only on a successful no_ads purchase whose payload matches. It persists the flag,
	   // then finishes and relaunches this activity with CLEAR_TOP, so the new instance starts
	   // with no-ads stored: billing setup is skipped and interstitials are neither loaded nor
	   // shown.
	   public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
	       if (inappBillingHelper != null) { 
	          if (!	(result.isFailure())) {
	        	  // Check if purchase is secure
	        	  if (verifyDeveloperPayload(purchase)) {
		             if (purchase.getSku().equals(SKU_NO_ADS)) {
		            	preferences.setInappNoAds(true);
						finish();
						Intent i = new Intent(TabBarActivity.this, TabBarActivity.class);
						i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(i);
		            } 
	        	  }
	          }
	       }
	   }
	};
	
	
}
