/*
 * Hosts the app's three tab screens (tracking, diary, statistics) and runs the shared services
 * around them: spoken announcements through TextToSpeech, banner and interstitial ads, an in-app
 * purchase that removes ads, and a location listener whose only job is to tell whether a recent
 * fix exists. Callbacks from either the fused location client or the platform GPS provider stamp
 * lastLocationMillis. checkGpsFix turns that stamp into the static isGpsStatusActive flag, which
 * others read through getGps. Tabs talk back through broadcasts handled by UpdateReceiver. Static
 * callers such as t2s and getGps rely on the static audio, speech and GPS fields that an instance
 * sets up in onCreate, so one must have been created first.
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
import android.location.LocationManager;
import android.media.AudioManager;
import android.os.Build;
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
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.location.LocationClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;

import itm.gps.R;
import itm.gps.fitapp.account.AccountPreferences;
import itm.gps.fitapp.activitycategory.ActivityCategory;
import itm.gps.fitapp.dialog.FeedbackBoxDialog;
import itm.gps.fitapp.dialog.PlayStoreReviewDialog;
import itm.gps.fitapp.notification.NotificationHelper;
import itm.gps.fitapp.service.LocationService_New;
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

/**
 * Implements both the Play services and the platform LocationListener; their single
 * onLocationChanged(Location) method serves both, so fused and GPS updates feed the same
 * timestamp.
 */
public class TabBarActivity_New extends TabActivity
		implements
			TextToSpeech.OnInitListener,
			GooglePlayServicesClient.ConnectionCallbacks,
			GooglePlayServicesClient.OnConnectionFailedListener,
			LocationListener,
			android.location.LocationListener {

	/**
	 * Registered in onCreate for four actions and unregistered in onDestroy; it dispatches on the
	 * action string, updating the action bar, loading or showing the interstitial, or starting the
	 * no-ads purchase.
	 */
	private class UpdateReceiver extends BroadcastReceiver {
		@SuppressLint("NewApi")
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(
					"itm.gps.fitapp.INTENT_UPDATE_TYPE")) {

				if (SystemUtil.isAtLeastIceCreamSandwich()) {

					if (getActionBar() != null) {

						// A missing "type" extra falls back to 0; the same value picks both the
						// title string and the icon from ActivityCategory.
						int type = intent.getIntExtra("type", 0);

						TabBarActivity_New.this.getActionBar().setTitle(
								TabBarActivity_New.this
										.getString(ActivityCategory
												.getSport(type)));
						TabBarActivity_New.this.getActionBar().setIcon(
								ActivityCategory.getIconsActionBar(type));
					}
				}
			} else if (intent.getAction().equals(INTENT_LOAD_INTERSTITIAL_AD)) {
				// Skips loading when no-ads was bought or an interstitial is already ready, so
				// repeated load broadcasts do not stack requests.
				if (!preferences.isInappNoAds())
					if (!interstitialAd.isReady())
						interstitialAd.loadAd(adRequest);
			} else if (intent.getAction().equals(INTENT_SHOW_INTERSTITIAL_AD)) {
				// interstitialAdLoaded is set by the interstitial listener in onCreate and cleared
				// after showing, so each loaded ad is shown at most once and a new load broadcast
				// plus onReceiveAd is needed before the next show.
				if (interstitialAdLoaded && !preferences.isInappNoAds()) {
					interstitialAd.show();

					interstitialAdLoaded = false;
				}
			} else if (intent.getAction().equals(INTENT_GOPRO)) {
				purchaseRequest();
			}
		}
	}

	private static final int MY_DATA_CHECK_CODE = 1234;
	private static final String TEXT_TO_SPEAK_ID = "FitApp";

	/**
	 * Static so the static t2s method can speak without an instance; a new engine is made on every
	 * onCreate.
	 */
	private static TextToSpeech tts;

	/**
	 * Notification-stream volume captured by t2s before it changes the volume, and restored by
	 * resetVolume when the utterance finishes.
	 */
	private static int oldVolume = 15;
	private static AudioManager audioManager;
	public static final String SETTINGS_COUNTER_T2S = "SETTINGS_COUNTER_T2S";

	private UpdateReceiver intentReceiver;
	/**
	 * Bundle key under which onSaveInstanceState stores whether a fix was active while the
	 * tracking service ran.
	 */
	private static final String INTENT_EXTRA_HAD_GPS = "had_gps";

	/**
	 * Milliseconds between location updates, used for both the fused request and the GPS provider
	 * registration.
	 */
	private final static int GPS_STATUS_INTERVAL = 2000;
	private static boolean isGpsStatusActive = false;
	/**
	 * Snapshot of isGpsStatusActive taken in onPause or restored from the bundle, read by onResume
	 * to decide whether to pretend a fresh fix.
	 */
	private static boolean hadGps = false;
	private AccountPreferences preferences;

	private LocationManager gpsLocationManager;
	private LocationClient fusedLocationClient;
	private LocationRequest fusedLocationRequest;

	public static final String INTENT_GOPRO = "itm.gps.fitapp.INTENT_GOPRO";
	public static final String INTENT_LOAD_INTERSTITIAL_AD = "itm.gps.fitapp.INTENT_LOAD_INTERSTITIAL_AD";
	public static final String INTENT_SHOW_INTERSTITIAL_AD = "itm.gps.fitapp.INTENT_SHOW_INTERSTITIAL_AD";

	private boolean noAds = false;
	private boolean interstitialAdLoaded = false;
	private boolean adLoaded = false;

	private AdView adMob;

	private InterstitialAd interstitialAd;

	private AdRequest adRequest;

	/**
	 * elapsedRealtime in milliseconds of the last location callback; it starts at 0, so before any
	 * callback the age equals the device uptime.
	 */
	private static double lastLocationMillis;
	/**
	 * A fix counts as active while the last callback is less than 25000 ms old.
	 */
	private final static int GPS_STATUS_TIMEOUT = 25000;

	private static final String PUBLIC_APP_KEY = "YOUR_PUBLIC_APP_KEY";
	private static final int RC_REQUEST = 10001; // some arbitrary number
	private static final String SKU_NO_ADS = "no_ads";

	private IabHelper inappBillingHelper;

	/**
	 * Becomes true only once the fused client has been built; after that,
	 * loadLocationManagerStatus just re-requests updates instead of creating clients and showing
	 * dialogs.
	 */
	private boolean created = false;

	private MenuItem addActivity, goPro, noAdsMenu;

	private char[] symbols;
	private PayloadUtil.RandomString randomString;
	/**
	 * Regenerated on each purchaseRequest and compared against the payload returned with the
	 * purchase in verifyDeveloperPayload.
	 */
	private String payload = "";

	TabHost tabHost;

	// Labels
	private static final String LABEL_TRACKING_ACTIVITY = "tracking_activity";
	/**
	 * Tab tags; the tab change listener compares against these to decide menu visibility.
	 */
	private static final String LABEL_DIARY_ACTIVITY = "diary";
	private static final String LABEL_STATISTICS_ACTIVITY = "statistics";

	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tabbar_activity);

		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

		tts = new TextToSpeech(this, this);

		tabHost = getTabHost();

		TabHost.TabSpec spec;
		Intent intent;

		// Resources for Tabhost
		Resources res = getResources();

		/*
		 * Broadcastreceiver for getting information between Tabs and
		 * Activities. Used to ask for Changes in View etc.
		 */
		intentReceiver = new UpdateReceiver();
		final IntentFilter intentFilter = new IntentFilter(
				"itm.gps.fitapp.INTENT_UPDATE_TYPE");
		intentFilter.addAction(INTENT_LOAD_INTERSTITIAL_AD);
		intentFilter.addAction(INTENT_SHOW_INTERSTITIAL_AD);
		intentFilter.addAction(INTENT_GOPRO);
		registerReceiver(intentReceiver, intentFilter);

		/*
		 * Get preferences, decide for unit system
		 */
		preferences = new AccountPreferences(TabBarActivity_New.this);
		// The unit system is chosen only while unset: devices in the US, LR or MM regions get
		// imperial and all others metric, and later launches keep the stored choice.
		if (preferences.getUnitSystemActive() == UnitConvertUtil.UNIT_NOT_SELECTED) {
			if (Locale.getDefault().getCountry().equals("US")
					|| Locale.getDefault().getCountry().equals("LR")
					|| Locale.getDefault().getCountry().equals("MM")) {
				preferences
						.setUnitSystemActive(UnitConvertUtil.UNIT_IMPERIAL_SYSTEM);
			} else {
				preferences
						.setUnitSystemActive(UnitConvertUtil.UNIT_METRIC_SYSTEM);
			}
		}

		/*
		 * Creating the TabBar, establish an Icon for every New Intent
		 */
		// Tab TrackingActivity

		intent = new Intent().setClass(this, TrackingActivity.class);
		// Each tab embeds a whole activity through its intent; the tag is what onTabChanged
		// receives.
		spec = tabHost
				.newTabSpec(LABEL_TRACKING_ACTIVITY)
				.setIndicator(getString(R.string.menu_tracking_title),
						res.getDrawable(R.drawable.tab_start))
				.setContent(intent);
		tabHost.addTab(spec);

		// Tab DiaryActivity
		intent = new Intent().setClass(this, DiaryActivity.class);
		spec = tabHost
				.newTabSpec(LABEL_DIARY_ACTIVITY)
				.setIndicator(getString(R.string.menu_diary_title),
						res.getDrawable(R.drawable.tab_diary))
				.setContent(intent);
		tabHost.addTab(spec);

		// Tab StatisticsActivity
		intent = new Intent().setClass(this, StatisticsActivity.class);
		spec = tabHost
				.newTabSpec(LABEL_STATISTICS_ACTIVITY)
				.setIndicator(getString(R.string.menu_statistics_title),
						res.getDrawable(R.drawable.tab_statistics))
				.setContent(intent);
		tabHost.addTab(spec);

		if (SystemUtil.isAtLeastIceCreamSandwich()) {
			// Attached only on Ice Cream Sandwich and later, the same condition under which
			// onCreateOptionsMenu assigns addActivity; the null checks cover tab changes before
			// the menu exists.
			tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

				@Override
				public void onTabChanged(String tabId) {

					// Only the diary tab shows the add-activity menu item; tracking and statistics
					// hide it.
					if (tabId.equals(LABEL_STATISTICS_ACTIVITY)) {
						if (addActivity != null)
							addActivity.setVisible(false);
					} else if (tabId.equals(LABEL_DIARY_ACTIVITY)) {
						if (addActivity != null)
							addActivity.setVisible(true);
					} else if (tabId.equals(LABEL_TRACKING_ACTIVITY)) {
						if (addActivity != null)
							addActivity.setVisible(false);
					}

					// The banner is hidden on each tab switch and handed to TimeUtil.showAdDelayed
					// together with whether a banner has ever loaded.
					if (adMob != null) {
						adMob.setVisibility(View.GONE);
						TimeUtil.showAdDelayed(adMob, adLoaded);
					}
				}
			});
		}

		adMob = (AdView) findViewById(R.id.adMob);
		adMob.setAdListener(new AdListener() {

			@Override
			public void onReceiveAd(Ad ad) {
				// Read by showAdDelayed calls in onResume and onTabChanged to know a banner is
				// available.
				adLoaded = true;
			}

			@Override
			public void onPresentScreen(Ad ad) {
			}

			@Override
			public void onLeaveApplication(Ad ad) {
			}

			@Override
			public void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode ec) {
			}

			@Override
			public void onDismissScreen(Ad ad) {
			}
		});

		/*
		 * AdMob Interstitial
		 */
		interstitialAd = new InterstitialAd(TabBarActivity_New.this,
				getString(R.string.admob_interstitial_id));

		adRequest = new AdRequest();

		interstitialAd.setAdListener(new AdListener() {

			@Override
			public void onReceiveAd(Ad ad) {
				// Identity check so only the interstitial's own receive event marks it as ready to
				// show.
				if (ad == interstitialAd) {
					interstitialAdLoaded = true;
				}
			}

			@Override
			public void onDismissScreen(Ad ad) {
			}

			@Override
			public void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode ec) {
			}

			@Override
			public void onLeaveApplication(Ad ad) {
			}

			@Override
			public void onPresentScreen(Ad ad) {
			}

		});

		/*
		 * Check for TextToSpeech Data
		 */
		Intent checkIntent = new Intent();
		checkIntent.setAction(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
		try {
			// The check result arrives in onActivityResult with request code MY_DATA_CHECK_CODE;
			// if no activity handles the action, the exception is swallowed and startup continues.
			startActivityForResult(checkIntent, MY_DATA_CHECK_CODE);
		} catch (Exception ex) {
		}

		/*
		 * Check InApp Billing
		 */
		loadInAppBilling();

	}

	/**
	 * Returns early if the helper was disposed in onDestroy, the purchase failed, or the payload
	 * differs from the one just sent. For the no-ads SKU it stores the flag and restarts this
	 * activity, so the new onCreate sees no-ads and skips billing setup and interstitial loading.
	 */
	IabHelper.OnIabPurchaseFinishedListener purchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {

		// Callback for when a purchase is finished
		@Override
		public void onIabPurchaseFinished(IabResult result,
				Purchase purchase) {
			if (inappBillingHelper == null)
				return;

			if (result.isFailure())
				return;

			if (!verifyDeveloperPayload(purchase))
				return;

			if (purchase.getSku().equals(SKU_NO_ADS)) {
				
				preferences.setInappNoAds(true);
				
				finish();
				Intent intent = new Intent(TabBarActivity_New.this, TabBarActivity_New.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}

		}
	};

	/**
	 * Verifies the developer payload of a purchase.
	 */
	private boolean verifyDeveloperPayload(Purchase p) {
		// Exact string match against the payload field, which holds only the value from the most
		// recent purchaseRequest on this instance.
		return p.getDeveloperPayload().equals(payload);
	}

	/**
	 * Runs only when no-ads is not yet owned and on Froyo or later. Setup is asynchronous, and the
	 * inventory query starts only after it succeeds; an owned no-ads purchase is then recorded and
	 * the purchase menu items hidden. The null checks guard callbacks arriving after onDestroy has
	 * nulled the helper.
	 */
	private void loadInAppBilling() {

		if (!preferences.isInappNoAds()) {

			if (SystemUtil.isAtLeastFroyo()) {

				symbols = PayloadUtil.generateSymbols();

				inappBillingHelper = new IabHelper(this, PUBLIC_APP_KEY);

				inappBillingHelper
						.startSetup(new IabHelper.OnIabSetupFinishedListener() {

							@Override
							public void onIabSetupFinished(IabResult result) {
								if (inappBillingHelper == null)
									return;

								if (result.isSuccess()) {
									inappBillingHelper
											.queryInventoryAsync(new IabHelper.QueryInventoryFinishedListener() {

												@Override
												public void onQueryInventoryFinished(
														IabResult result,
														Inventory inventory) {
													if (inappBillingHelper == null)
														return;

													if (!result.isFailure()) {

														Purchase noAdsPurchase = inventory
																.getPurchase(SKU_NO_ADS);

														if (noAdsPurchase != null) {
															preferences
																	.setInappNoAds(true);
															noAds = true;

															if (goPro != null)
																goPro.setVisible(false);

															if (noAdsMenu != null)
																noAdsMenu
																		.setVisible(false);

														}
													}
												}
											});
								}
							}
						});
			}
		}
	}

	private void purchaseRequest() {

		// Builds a 36-character random string from the symbols generated in loadInAppBilling.
		randomString = new PayloadUtil.RandomString(36, symbols);

		payload = randomString.nextString();

		try {
			// The outcome returns through onActivityResult with RC_REQUEST, then
			// handleActivityResult, then purchaseFinishedListener; any exception while launching
			// is swallowed.
			inappBillingHelper.launchPurchaseFlow(TabBarActivity_New.this,
					SKU_NO_ADS, RC_REQUEST, purchaseFinishedListener, payload);
		} catch (Exception e) {
		}
	}

	/**
	 * First call, or every call while created stays false: tries the fused client, otherwise
	 * registers for GPS updates, then checks whether GPS is enabled and shows either the
	 * activation dialog or the review dialog. Once created is true, later calls only re-register
	 * the updates that onPause removed.
	 */
	public void loadLocationManagerStatus() {

		if (!created) {

			boolean locationProviderEnabled = true;

			// The fused path needs Gingerbread or later, the user's fused-location preference, and
			// available Play services; any exception leaves created false so the GPS provider is
			// used.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD && preferences.isFusedLocation()) {

				try {

					int resp = GooglePlayServicesUtil
							.isGooglePlayServicesAvailable(TabBarActivity_New.this);

					if (resp == ConnectionResult.SUCCESS) {

						fusedLocationRequest = LocationRequest.create();
						fusedLocationRequest
								.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
						fusedLocationRequest
								.setInterval(GPS_STATUS_INTERVAL);
						fusedLocationRequest.setSmallestDisplacement(0.0f);

						fusedLocationClient = new LocationClient(
								TabBarActivity_New.this,
								TabBarActivity_New.this,
								TabBarActivity_New.this);
						// Updates are not requested here; onConnected does that once the
						// asynchronous connection completes.
						fusedLocationClient.connect();

						String locationProviders = Settings.Secure
								.getString(
										TabBarActivity_New.this
												.getContentResolver(),
										Settings.Secure.LOCATION_PROVIDERS_ALLOWED);

						// A null or empty allowed-providers setting means no provider at all,
						// which forces the activation dialog regardless of the GPS check below.
						if (locationProviders == null
								|| locationProviders.equals("")) {
							locationProviderEnabled = false;
						}
						
						created = true;
					}

				} catch (Exception ex) {
				}
			}
			

			// Fetched on both paths because the GPS-enabled check below uses it even when the
			// fused client is active.
			gpsLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

			if (!created) {
				gpsLocationManager.requestLocationUpdates(
						LocationManager.GPS_PROVIDER, GPS_STATUS_INTERVAL, 0, this);
			}

			// Only the GPS provider counts: with providers allowed but GPS off,
			// locationProviderEnabled becomes false and the dialog is shown.
			if (locationProviderEnabled) {
				locationProviderEnabled = gpsLocationManager
						.isProviderEnabled(LocationManager.GPS_PROVIDER);
			}

			if (!locationProviderEnabled) {

				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage(getString(R.string.tracking_activity_msg_gps))
						.setPositiveButton(
								getString(R.string.button_text_activate),
								new DialogInterface.OnClickListener() {
									// Request code 0 sends the settings result to
									// onActivityResult, where the billing helper sees it first.
									public void onClick(DialogInterface dialog,
											int id) {
										// Start GPS Provider Settings
										startActivityForResult(
												new Intent(
														android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS),
												0);
									}
								})
						.setNegativeButton(
								getString(R.string.button_text_cancel), null)
						.show();
			} else {
				PlayStoreReviewDialog.show(TabBarActivity_New.this);
			}
		} else {

			// The platform manager path applies only when no fused client exists; a fused client
			// that is not yet connected is skipped here because onConnected will request updates.
			if (gpsLocationManager != null && fusedLocationClient == null) {
				gpsLocationManager.requestLocationUpdates(
						LocationManager.GPS_PROVIDER, GPS_STATUS_INTERVAL, 0, this);
			}else if (fusedLocationClient != null) {

				if (fusedLocationClient.isConnected()) {
					fusedLocationClient.requestLocationUpdates(fusedLocationRequest,
							this);
				}
			}
		}
	}

	/**
	 * Recomputes from the timestamp at call time, so the result turns false 25 s after the last
	 * callback even when no new callbacks arrive.
	 */
	public static boolean getGps() {
		checkGpsFix();
		return isGpsStatusActive;
	}

	@Override
	protected void onResume() {

		try {
			super.onResume();
		} catch (Exception e) {
		}

		TimeUtil.showAdDelayed(adMob, adLoaded);
		loadLocationManagerStatus();

		// If the tracking service is running and a fix was active before the pause, the timestamp
		// is reset to now, so getGps reports active for up to 25 s while fresh callbacks resume.
		if (LocationService_New.isCreated()) {

			if (hadGps) {
				lastLocationMillis = SystemClock.elapsedRealtime();
				checkGpsFix();
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		if (gpsLocationManager != null)
			gpsLocationManager.removeUpdates(this);

		if (fusedLocationClient != null) {

			if (fusedLocationClient.isConnected()) {

				fusedLocationClient.removeLocationUpdates(this);
			}
		}

		// Saved so onResume can restore the active state after the updates removed above are
		// re-registered.
		hadGps = isGpsStatusActive;
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);

		// Stored only while the service runs, the same condition onRestoreInstanceState checks
		// before reading it.
		if (LocationService_New.isCreated())
			savedInstanceState.putBoolean(INTENT_EXTRA_HAD_GPS, isGpsStatusActive);
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {

		try {
			super.onRestoreInstanceState(savedInstanceState);
		} catch (Exception e) {
		}

		if (LocationService_New.isCreated()) {
			hadGps = savedInstanceState.getBoolean(INTENT_EXTRA_HAD_GPS);
		}
	}

	@SuppressLint("NewApi")
	@Override
	public void onInit(int status) {

		// The engine language follows the device language: German, Spanish (built from
		// "spa"/"ESP"), or English for all others.
		if (status == TextToSpeech.SUCCESS) {

			int result;

			if (Locale.getDefault().getLanguage().startsWith("de"))
				result = tts.setLanguage(Locale.GERMAN);
			else if (Locale.getDefault().getLanguage().startsWith("es"))
				result = tts.setLanguage(new Locale("spa", "ESP"));
			else
				result = tts.setLanguage(Locale.ENGLISH);

			int counterT2S = preferences.getT2SCounter();

			// The install prompt is limited by a persisted counter: it is shown while the counter
			// is 0, 1 or 2, so at most three times across launches; after that, a failed language
			// falls through and the listeners are installed anyway.
			if ((result == TextToSpeech.LANG_MISSING_DATA
					|| result == TextToSpeech.LANG_NOT_SUPPORTED)
					&& counterT2S < 3) {

				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(getString(R.string.dialog_t2s_failed_title))
						.setMessage(getString(R.string.dialog_t2s_failed_text))
						.setPositiveButton(
								getString(R.string.button_text_install),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {
										Intent installIntent = new Intent();
										installIntent
												.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
										startActivity(installIntent);
									}
								})
						.setNegativeButton(
								getString(R.string.button_text_cancel), null)
						.show();

				counterT2S++;
				preferences.setT2SCounter(counterT2S);
			} else {

				// UtteranceProgressListener needs API 15; older releases use the completed
				// listener. Both restore the volume and release audio focus once the utterance
				// that t2s tagged with TEXT_TO_SPEAK_ID ends.
				if (SystemUtil.isAtLeastIceCreamSandwichMr1()) {

					tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {

						@Override
						public void onStart(String utteranceId) {
						}

						@Override
						public void onError(String utteranceId) {
						}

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

							if (SystemUtil.isAtLeastFroyo())
								audioManager.abandonAudioFocus(null);
						}
					});
				}
			}
		}
	}

	/**
	 * Volumes from 0 to the stream maximum are restored as saved, higher values are clamped to the
	 * maximum (for example 15 with a maximum of 7 becomes 7), and negative values leave the volume
	 * unchanged; nothing happens before Ice Cream Sandwich.
	 */
	private void resetVolume() {
		if (oldVolume >= 0
				&& oldVolume <= audioManager
						.getStreamMaxVolume(AudioManager.STREAM_NOTIFICATION)
				&& SystemUtil.isAtLeastIceCreamSandwich()) {
			audioManager.setStreamVolume(AudioManager.STREAM_NOTIFICATION,
					oldVolume, 0);
		} else if (oldVolume > audioManager
				.getStreamMaxVolume(AudioManager.STREAM_NOTIFICATION)
				&& SystemUtil.isAtLeastIceCreamSandwich())
			audioManager.setStreamVolume(AudioManager.STREAM_NOTIFICATION,
					audioManager
							.getStreamMaxVolume(AudioManager.STREAM_NOTIFICATION),
					0);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent intent;
		switch (item.getItemId()) {
			case R.id.settings :
				intent = new Intent(this, PreferencesActivity.class);
				startActivity(intent);
				return true;
			case R.id.quit :
				// The tracking service is stopped before this activity finishes, so quitting also
				// ends tracking.
				LocationService_New.stopService(this);
				finish();
				return true;
			case R.id.addActivity :
				// Lets whichever receiver listens for the diary new-activity action open its entry
				// screen.
				sendBroadcast(new Intent("itm.gps.fitapp.INTENT_DIARY_NEW_ACTIVITY"));
				return true;
			case R.id.feedback :
				new FeedbackBoxDialog(this).showDialog();
				break;
			case R.id.gopro :
				showNoAdsDialog();
				break;
			case R.id.noAds :
				showNoAdsDialog();
				break;

		}
		return false;
	}

	private void showNoAdsDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(
				TabBarActivity_New.this);
		builder.setTitle(getString(R.string.dialog_no_ads_title))
				.setMessage(getString(R.string.dialog_no_ads_summary))
				.setPositiveButton(getString(R.string.button_text_ok),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								purchaseRequest();
							}
						})
				.setNegativeButton(getString(R.string.button_text_cancel), null)
				.show();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main_menu, menu);

		// Menu references are kept only on Ice Cream Sandwich and later; the purchase items are
		// looked up and hidden only when no-ads is already known to be owned.
		if (SystemUtil.isAtLeastIceCreamSandwich()) {
			addActivity = menu.findItem(R.id.addActivity);
			addActivity.setVisible(false);

			if (preferences.isInappNoAds() || noAds) {
				goPro = menu.findItem(R.id.gopro);
				goPro.setVisible(false);

				noAdsMenu = menu.findItem(R.id.noAds);
				noAdsMenu.setVisible(false);
			}
		}

		return true;
	}

	/**
	 * Removes location updates, disconnects the fused client, unregisters the receiver, and
	 * disposes and nulls the billing helper so its pending callbacks return early; the tracking
	 * and watch notifications are cleared and speech is stopped before the superclass call.
	 */
	@Override
	public void onDestroy() {

		if (gpsLocationManager != null)
			gpsLocationManager.removeUpdates(this);

		if (fusedLocationClient != null) {

			if (fusedLocationClient.isConnected()) {

				fusedLocationClient.removeLocationUpdates(this);

				if (fusedLocationClient.isConnected())
					fusedLocationClient.disconnect();
			}
		}

		if (intentReceiver != null) {
			unregisterReceiver(intentReceiver);
			intentReceiver = null;
		}

		if (inappBillingHelper != null) {
			inappBillingHelper.dispose();
			inappBillingHelper = null;
		}

		NotificationHelper.clearTrackingNotification(this);
		NotificationHelper.clearWatchNotification(this);

		if (tts != null) {
			tts.stop();
			tts.shutdown();
		}

		super.onDestroy();
	}

	/**
	 * Sets the notification volume on a 0 to 20 scale: with a stream maximum of 7 and volume 10, 7
	 * / 20 × 10 = 3.5, truncated to 3. The previous volume is saved first for resetVolume.
	 * QUEUE_FLUSH drops any speech still queued. An instance's onCreate must already have set
	 * audioManager and tts.
	 */
	@SuppressLint("NewApi")
	public static void t2s(String text, int volume) {

		oldVolume = audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION);

		int newVolume = (int) ((Float.valueOf(audioManager
				.getStreamMaxVolume(AudioManager.STREAM_NOTIFICATION)) / 20.0f) * volume);

		audioManager.setStreamVolume(AudioManager.STREAM_NOTIFICATION,
				newVolume, 0);

		if (SystemUtil.isAtLeastFroyo())
			audioManager.requestAudioFocus(null,
					AudioManager.STREAM_MUSIC,
					AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK);

		HashMap<String, String> params = new HashMap<String, String>();
		// Speech goes to the notification stream, the same one whose volume was just changed; the
		// utterance ID lets the completion listeners fire.
		params.put(TextToSpeech.Engine.KEY_PARAM_STREAM,
				String.valueOf(AudioManager.STREAM_NOTIFICATION));
		params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID,
				TEXT_TO_SPEAK_ID);

		tts.speak(text, TextToSpeech.QUEUE_FLUSH, params);
	}

	/**
	 * Get GPS Fix by using the difference between now and when the last GPS
	 * location was found
	 */
	private static void checkGpsFix() {

		// With the last callback at 100000 ms, a check at 120000 gives an age of 20000 (active)
		// and a check at 126000 gives 26000 (inactive).
		if ((SystemClock.elapsedRealtime() - lastLocationMillis) < GPS_STATUS_TIMEOUT)
			isGpsStatusActive = true;
		else
			isGpsStatusActive = false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {

		// Results are forwarded only while the helper exists; codes it does not consume go to the
		// superclass, and any exception is swallowed.
		if (inappBillingHelper != null) {

			try {
				// Pass on the activity result to the helper for handling
				if (!inappBillingHelper.handleActivityResult(requestCode,
						resultCode, data)) {
					// not handled by the billing helper
					super.onActivityResult(requestCode, resultCode, data);
				}

			} catch (Exception ex) {
			}

		}

	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public void onProviderEnabled(String provider) {
		// Enabling a provider counts as a fresh fix, so the status stays active for 25 s even
		// before a location arrives.
		lastLocationMillis = SystemClock.elapsedRealtime();
		checkGpsFix();
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onConnected(Bundle dataBundle) {
		// The only place fused updates start on the first connection, which is why
		// loadLocationManagerStatus requests them itself only when isConnected is true.
		fusedLocationClient.requestLocationUpdates(fusedLocationRequest, this);
	}

	@Override
	public void onDisconnected() {
	}

	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {
	}

	@Override
	public void onLocationChanged(Location location) {
		// The location's content is ignored; only the arrival time matters for the fix status.
		lastLocationMillis = SystemClock.elapsedRealtime();
		checkGpsFix();
	}

}
