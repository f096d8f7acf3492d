/*
 * Wraps the app's default SharedPreferences with one typed getter and setter per setting, so
 * screens read and write user settings without handling keys or defaults themselves. Each setter
 * opens an editor, puts one value and commits it at once; each getter returns a fixed default when
 * the key is unset. Several numeric settings are kept as strings and parsed on every read, so a
 * key must keep one stored type throughout. Metric and imperial weight, height and interval live
 * under separate keys, and nothing here converts one into the other.
 */
package itm.gps.fitapp.account;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.preference.PreferenceManager;

import itm.gps.fitapp.util.UnitConvertUtil;

public class AccountPreferences {

	/**
	 * The app-wide default preferences file, so every AccountPreferences instance reads and writes
	 * the same values.
	 */
	private SharedPreferences preferences;
	private Context context;

	/**
	 * A key read with getString must also be written as a string and a key read with getBoolean or
	 * getInt as that type, since SharedPreferences throws ClassCastException on a type mismatch.
	 */
	public static final String PREFERENCE_STANDARD_ACTIVITY = "standard_act";
	public static final String PREFERENCE_VOLUME = "volume";
	public static final String PREFERENCE_VOICE_OUTPUT_ACTIVATED = "voice_a";
	public static final String PREFERENCE_VOICE_OUTPUT_ON_DISPLAY_CLICK = "voice_output_ondisplay_click";
	public static final String PREFERENCE_USER_WEIGHT = "weight";
	public static final String PREFERENCE_USER_WEIGHT_IMPERIAL = "weight_imperial";
	public static final String PREFERENCE_USER_HEIGHT = "height";
	public static final String PREFERENCE_USER_HEIGHT_IMPERIAL = "height_imperial";
	public static final String PREFERENCE_VOICE_OUTPUT_DISTANCE = "v_distance";
	public static final String PREFERENCE_VOICE_OUTPUT_DURATION = "voice_output_duration";
	public static final String PREFERENCE_VOICE_OUTPUT_CALORIES = "v_cal";
	public static final String PREFERENCE_VOICE_OUTPUT_PACE = "v_pace";
	public static final String PREFERENCE_VOICE_OUTPUT_PACE_AVG = "v_pace_avg";
	public static final String PREFERENCE_VOICE_OUTPUT_INTERVAL = "interval";
	public static final String PREFERENCE_VOICE_OUTPUT_INTERVAL_IMPERIAL = "interval_imperial";
	public static final String PREFERENCE_FUSED_LOCATION = "fused_location";
	public static final String PREFERENCE_REVIEW_DIALOG_DISPLAY_TIME = "review_dialog_display_time";
	public static final String PREFERENCE_REVIEW_DIALOG_COUNTER = "review_dialog_counter";
	public static final String PREFERENCE_UNIT_SYSTEM_ACTIVE = "unit_system_active";
	public static final String PREFERENCE_GPS_ACCURACY = "gps_accuracy";
	public static final String PREFERENCE_INAPP_NO_ADS = "inapp_no_ads";
	public static final String PREFERENCE_T2S_COUNTER = "SETTINGS_COUNTER_T2S";
	
	public AccountPreferences(final Context context) {
		this.context = context;
		preferences = PreferenceManager.getDefaultSharedPreferences(context);
	}

	/**
	 * commit writes synchronously and blocks the calling thread until the value is stored, here
	 * and in every other setter.
	 */
	public void setT2SCounter(final int val) {
	    Editor editor = preferences.edit();
	    editor.putInt(PREFERENCE_T2S_COUNTER, val);
	    editor.commit();
	}
	
	/**
	 * Reads 0 until a counter has been stored.
	 */
	public int getT2SCounter() {
		return preferences.getInt(PREFERENCE_T2S_COUNTER, 0);
	}
	
	public void setVolume(final int value) {
		Editor editor = preferences.edit();
		editor.putInt(PREFERENCE_VOLUME, value);
		editor.commit();
	}

	public int getVolume() {
		// An unset volume reads back as 70.
		return preferences.getInt(PREFERENCE_VOLUME, 70);
	}

	public void setStandardActivity(final int standardActivity) {
		Editor editor = preferences.edit();
		editor.putString(PREFERENCE_STANDARD_ACTIVITY, String.valueOf(standardActivity));
		editor.commit();
	}

	/**
	 * Stored as a string, as the settings screen's list writes it; the setter does the same.
	 */
	public int getStandardActivity() {
		// A stored value that is not an integer string makes parseInt throw NumberFormatException;
		// the same holds for every string-backed integer getter below.
		return Integer
				.parseInt(preferences.getString(PREFERENCE_STANDARD_ACTIVITY, "0"));
	}

	public void setVoiceOutputOnDisplayClick(final boolean b) {
		Editor editor = preferences.edit();
		editor.putBoolean(PREFERENCE_VOICE_OUTPUT_ON_DISPLAY_CLICK, b);
		editor.commit();
	}

	public boolean isVoiceOutputOnDisplayClick() {
		return preferences.getBoolean(PREFERENCE_VOICE_OUTPUT_ON_DISPLAY_CLICK, true);
	}

	public void setUserWeight(final int weight) {
		Editor editor = preferences.edit();
		editor.putString(PREFERENCE_USER_WEIGHT, String.valueOf(weight));
		editor.commit();
	}

	public int getUserWeight() {
		// An unset weight reads as 70 and an unset height (below) as 170; BmiActivity divides by
		// the height, so a stored 0 reaches it unchanged.
		return Integer.parseInt(preferences.getString(PREFERENCE_USER_WEIGHT, "70"));
	}

	public void setUserHeight(final int height) {
		Editor editor = preferences.edit();
		editor.putString(PREFERENCE_USER_HEIGHT, String.valueOf(height));
		editor.commit();
	}

	public int getUserHeight() {
		return Integer.parseInt(preferences.getString(PREFERENCE_USER_HEIGHT, "170"));
	}
	
	/**
	 * Writes only the imperial key; the metric weight is left as it was, so keeping the two in
	 * step is up to the caller.
	 */
	public void setUserWeightImperial(final int weight) {
		Editor editor = preferences.edit();
		editor.putString(PREFERENCE_USER_WEIGHT_IMPERIAL, String.valueOf(weight));
		editor.commit();
	}

	public int getUserWeightImperial() {
		return Integer.parseInt(preferences.getString(PREFERENCE_USER_WEIGHT_IMPERIAL, "70"));
	}

	public void setUserHeightImperial(final double height) {
		Editor editor = preferences.edit();
		// String.valueOf(double) keeps the fraction, e.g. 5.9 is stored as "5.9" and parsed back
		// by Double.parseDouble.
		editor.putString(PREFERENCE_USER_HEIGHT_IMPERIAL, String.valueOf(height));
		editor.commit();
	}

	public double getUserHeightImperial() {
		// An unset imperial height reads back as 5.58 ft, the metric default of 170 cm in feet.
		return Double.parseDouble(preferences.getString(PREFERENCE_USER_HEIGHT_IMPERIAL, "5.58"));
	}

	public void setVoiceOutputActivated(final boolean b) {
		Editor editor = preferences.edit();
		editor.putBoolean(PREFERENCE_VOICE_OUTPUT_ACTIVATED, b);
		editor.commit();
	}

	public boolean isVoiceOutputActivated() {
		// Every voice output switch defaults to on except the average pace, which defaults to off.
		return preferences.getBoolean(PREFERENCE_VOICE_OUTPUT_ACTIVATED, true);
	}

	public void setVoiceOutputDistance(final boolean b) {
		Editor editor = preferences.edit();
		editor.putBoolean(PREFERENCE_VOICE_OUTPUT_DISTANCE, b);
		editor.commit();
	}

	public boolean isVoiceOutputDistance() {
		return preferences.getBoolean(PREFERENCE_VOICE_OUTPUT_DISTANCE, true);
	}

	public void setVoiceOutputDuration(final boolean b) {
		Editor editor = preferences.edit();
		editor.putBoolean(PREFERENCE_VOICE_OUTPUT_DURATION, b);
		editor.commit();
	}

	public boolean isVoiceOutputDuration() {
		return preferences.getBoolean(PREFERENCE_VOICE_OUTPUT_DURATION, true);
	}

	public void setVoiceOutputCalories(final boolean b) {
		Editor editor = preferences.edit();
		editor.putBoolean(PREFERENCE_VOICE_OUTPUT_CALORIES, b);
		editor.commit();
	}

	public boolean isVoiceOutputCalories() {
		return preferences.getBoolean(PREFERENCE_VOICE_OUTPUT_CALORIES, true);
	}

	public void setVoiceOutputPace(final boolean b) {
		Editor editor = preferences.edit();
		editor.putBoolean(PREFERENCE_VOICE_OUTPUT_PACE, b);
		editor.commit();
	}

	public boolean isVoiceOutputPace() {
		return preferences.getBoolean(PREFERENCE_VOICE_OUTPUT_PACE, true);
	}

	public void setVoiceOutputPaceAvg(final boolean b) {
		Editor editor = preferences.edit();
		editor.putBoolean(PREFERENCE_VOICE_OUTPUT_PACE_AVG, b);
		editor.commit();
	}

	public boolean isVoiceOutputPaceAvg() {
		return preferences.getBoolean(PREFERENCE_VOICE_OUTPUT_PACE_AVG, false);
	}

	public void setVoiceOutputInterval(final int intervalDistance) {
		Editor editor = preferences.edit();
		editor.putString(PREFERENCE_VOICE_OUTPUT_INTERVAL, String.valueOf(intervalDistance));
		editor.commit();
	}

	public int getVoiceOutputInterval() {
		// An unset interval reads back as 500; the imperial one below reads back as 804.
		return Integer.parseInt(preferences.getString(PREFERENCE_VOICE_OUTPUT_INTERVAL, "500"));
	}
	
	public void setVoiceOutputIntervalImperial(final int intervalDistance) {
		Editor editor = preferences.edit();
		editor.putString(PREFERENCE_VOICE_OUTPUT_INTERVAL_IMPERIAL, String.valueOf(intervalDistance));
		editor.commit();
	}

	public int getVoiceOutputIntervalImperial() {
		// Integer.valueOf returns an Integer that is unboxed to the int result; it throws on bad
		// input just like parseInt.
		return Integer.valueOf(preferences.getString(PREFERENCE_VOICE_OUTPUT_INTERVAL_IMPERIAL, "804"));
	}

	public void setFusedLocation(final boolean b) {
		Editor editor = preferences.edit();
		editor.putBoolean(PREFERENCE_FUSED_LOCATION, b);
		editor.commit();
	}

	public boolean isFusedLocation() {
		return preferences.getBoolean(PREFERENCE_FUSED_LOCATION, true);
	}
	
	public long getReviewDialogDisplayTime(){
		// 0 means no display time has been stored yet.
		return preferences.getLong(PREFERENCE_REVIEW_DIALOG_DISPLAY_TIME, 0);
	}
	
	public void setReviewDialogDisplayTime(long time){
		Editor editor = preferences.edit();
		editor.putLong(PREFERENCE_REVIEW_DIALOG_DISPLAY_TIME, time);
		editor.commit();
	}
	
	public int getReviewDialogCounter(){
		return preferences.getInt(PREFERENCE_REVIEW_DIALOG_COUNTER, 0);
	}
	
	public void setReviewDialogCounter(int counter){
		Editor editor = preferences.edit();
		editor.putInt(PREFERENCE_REVIEW_DIALOG_COUNTER, counter);
		editor.commit();
	}
	
	public int getUnitSystemActive(){
		// An unset key reads back as UnitConvertUtil.UNIT_NOT_SELECTED, which lets callers tell
		// "no unit system chosen" apart from a chosen one.
		return Integer.valueOf(preferences.getString(PREFERENCE_UNIT_SYSTEM_ACTIVE, String.valueOf(UnitConvertUtil.UNIT_NOT_SELECTED)));
	}
	
	public void setUnitSystemActive(int unitSystem){
		Editor editor = preferences.edit();
		editor.putString(PREFERENCE_UNIT_SYSTEM_ACTIVE, String.valueOf(unitSystem));
		editor.commit();
		
	}
	
	public int getGpsAccuracy(){
		// The default is built as the string "40" so that it goes through the same parse as a
		// stored value.
		return Integer.parseInt(preferences.getString(PREFERENCE_GPS_ACCURACY, String.valueOf(40)));
	}
	
	public void setGpsAccuracy(int accuracy){
		Editor editor = preferences.edit();
		editor.putString(PREFERENCE_GPS_ACCURACY, String.valueOf(accuracy));
		editor.commit();
	}
	
	public void setInappNoAds(final boolean b) {
		Editor editor = preferences.edit();
		editor.putBoolean(PREFERENCE_INAPP_NO_ADS, b);
		editor.commit();
	}

	public boolean isInappNoAds() {
		// Defaults to false until a true value is stored.
		return preferences.getBoolean(PREFERENCE_INAPP_NO_ADS, false);
	}

}
