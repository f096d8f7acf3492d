/*
 * Hosts the settings screen, rebuilt from XML by reloadPreferences() on creation and again
 * whenever the unit system preference changes. The metric fields and their imperial counterparts
 * are both declared in the XML, and the inactive set is removed after loading. Each weight and
 * height editor validates its input and writes the converted value into the other unit through
 * AccountPreferences, so both systems stay in step. Accepted edits broadcast
 * INTENT_STATISTICS_UPDATE, and a unit switch broadcasts INTENT_UNIT_SYSTEM_CHANGED. The change
 * listener is registered only between onResume and onPause.
 */
package itm.gps.fitapp.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import itm.gps.R;
import itm.gps.fitapp.account.AccountPreferences;
import itm.gps.fitapp.database.DatabaseHandler;
import itm.gps.fitapp.dialog.Alert;
import itm.gps.fitapp.dialog.AlertBox;
import itm.gps.fitapp.util.SystemUtil;
import itm.gps.fitapp.util.UnitConvertUtil;

public class PreferencesActivity extends PreferenceActivity implements View.OnClickListener, Alert, SharedPreferences.OnSharedPreferenceChangeListener {

	public static final String INTENT_EXTRA_HEIGHT_DIALOG = "height_dialog";
	public static final String INTENT_EXTRA_WEIGHT_DIALOG = "weight_dialog";
	public static final String INTENT_UNIT_SYSTEM_CHANGED = "itm.gps.fitapp.UNIT_SYSTEM_CHANGED";

	private Preference button, btnV;
	private EditTextPreference weight,weightImperial, height, heightImperial;
	private ListPreference interval, unit ,intervalImperial;
	private PreferenceCategory category ,categoryVoice;
	private AlertBox box;
	/**
	 * Set by each reloadPreferences() call; it decides which unit set stays visible and which row
	 * the intent extras open.
	 */
	private boolean metricSystemActivated = false;
	private AccountPreferences preferences;

	@SuppressLint("NewApi")
	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.preferences_activity);
		// Must exist before reloadPreferences(), which reads the active unit system and writes
		// converted values through it.
		preferences = new AccountPreferences(this);
		if(!SystemUtil.isAtLeastIceCreamSandwich()){
			findViewById(R.id.headerBar).setVisibility(View.VISIBLE);
		} else {
			getActionBar().setDisplayHomeAsUpEnabled(true);
		}
		// The alert calls back into yes(), no() or ok() on this activity, since it implements
		// Alert.
		box = new AlertBox(this);
		reloadPreferences();
	}

	@SuppressWarnings("deprecation")
	public void reloadPreferences(){
		// Clearing the screen first lets repeated calls start from a fresh XML inflation rather
		// than adding the resource a second time.
		setPreferenceScreen(null);
		addPreferencesFromResource(R.xml.preferences);
		
		// Only the fields of the active unit system are shown.
		metricSystemActivated = (preferences.getUnitSystemActive() == UnitConvertUtil.UNIT_METRIC_SYSTEM);
		
		Intent intent_v = new Intent(this, PreferencesVoiceActivity.class);
		
		button = findPreference("button");
		button.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

			@Override
			public boolean onPreferenceClick(Preference preference) {
				// The answer arrives through yes() or no(); returning true marks the click as
				// handled.
				box.alert(getString(R.string.dialog_delete_activity_text), getString(R.string.button_text_yes), getString(R.string.button_text_no));
				return true;
			}
		});
		
		btnV = findPreference("button_v");
		btnV.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

			@Override
			public boolean onPreferenceClick(Preference preference) {
				startActivity(intent_v);
				return true;
			}
		});
		
	    weight = (EditTextPreference) getPreferenceScreen().findPreference("weight");
		 // The check reads the dialog's EditText instead of newValue. Returning false rejects the
		 // edit so it is not persisted; returning true lets the metric value be saved and mirrors
		 // it into the imperial weight.
		 weight.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
				@Override
				public boolean onPreferenceChange(Preference preference, Object newValue) {
					// Valid range is 30 to 200 kg inclusive. An empty field short-circuits before
					// Integer.valueOf, but other non-numeric text throws NumberFormatException.
					if(!weight.getEditText().getText().toString().equals("") && 
					  (Integer.valueOf(weight.getEditText().getText().toString()) >= 30  && Integer.valueOf(weight.getEditText().getText().toString()) <= 200)){
						
						preferences.setUserWeightImperial((int) UnitConvertUtil.convertKgToLb(Integer.valueOf(weight.getEditText().getText().toString())));
						sendBroadcast(new Intent(StatisticsActivity.INTENT_STATISTICS_UPDATE));
						return true;						
					}
					return false;
				}
			}); 
		  
	    height = (EditTextPreference) getPreferenceScreen().findPreference("height");
		 height.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
				@Override
				public boolean onPreferenceChange(Preference preference, Object newValue) {
					// Accepts 100 to 230 cm inclusive.
					if(!height.getEditText().getText().toString().equals("") && 
					  (Integer.valueOf(height.getEditText().getText().toString()) >= 100  && Integer.valueOf(height.getEditText().getText().toString()) <= 230)){
						// The centimetre input goes through the metre-to-feet conversion and the
						// result is divided by 100, giving feet for the height in metres.
						preferences.setUserHeightImperial(UnitConvertUtil.convertMeterToFeet(Double.parseDouble(height.getEditText().getText().toString()))/100);
						sendBroadcast(new Intent(StatisticsActivity.INTENT_STATISTICS_UPDATE));
						return true;						
					}
					return false;
				}
			});
	    
	    category = (PreferenceCategory) getPreferenceScreen().findPreference("user");
	    categoryVoice = (PreferenceCategory) getPreferenceScreen().findPreference("voice");
	    weightImperial = (EditTextPreference) getPreferenceScreen().findPreference("weight_imperial");
	    weightImperial.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				// Accepts 66 to 440 lb inclusive; the kilogram result is truncated to int when
				// stored.
				if(!weightImperial.getEditText().getText().toString().equals("") && 
				  (Integer.valueOf(weightImperial.getEditText().getText().toString()) >= 66  && Integer.valueOf(weightImperial.getEditText().getText().toString()) <= 440)){
					preferences.setUserWeight((int) UnitConvertUtil.convertLbToKg(Integer.valueOf(weightImperial.getEditText().getText().toString())));
					sendBroadcast(new Intent(StatisticsActivity.INTENT_STATISTICS_UPDATE));
					return true;						
				}
				return false;
			}
		});
	    
	    heightImperial = (EditTextPreference) getPreferenceScreen().findPreference("height_imperial");
	    heightImperial.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference,  Object newValue) {
				// Accepts 3.2 to 7.5 feet inclusive, written as two negated comparisons. The lone
				// "." is excluded because Double.parseDouble would throw on it, as it would on an
				// empty string.
				if(!heightImperial.getEditText().getText().toString().equals("") && !heightImperial.getEditText().getText().toString().equals(".") && 
				   !(Double.parseDouble(heightImperial.getEditText().getText().toString())<3.2)  && !(Double.parseDouble(heightImperial.getEditText().getText().toString())>7.5)){
					// Feet become metres, then centimetres, truncated to int; e.g. 6.0 ft becomes
					// 182 cm if the conversion yields 1.8288 m.
					preferences.setUserHeight((int) (UnitConvertUtil.convertFeetToMeter(Double.parseDouble(heightImperial.getEditText().getText().toString()))*100));
					sendBroadcast(new Intent(StatisticsActivity.INTENT_STATISTICS_UPDATE));
					return true;						
				}
				return false;
			}
		});
	    
	    
	    interval = (ListPreference) findPreference("interval");
	    intervalImperial = (ListPreference) findPreference("interval_imperial");
	    unit =  (ListPreference) findPreference("unit_system_active");
	    
	    /*open the height or weight dialog directly when requested by the intent*/
		if(getIntent().getBooleanExtra(INTENT_EXTRA_HEIGHT_DIALOG, false)){
			// Simulates a tap on the list row so the chosen dialog opens without user input. The
			// row index is taken from the visible preference's order plus one, which is why it
			// picks the field of the active unit system.
			getPreferenceScreen().onItemClick(
					null, 
					null, 
					metricSystemActivated ? height.getOrder()+1 : heightImperial.getOrder()+1, 
					0);
		} else if(getIntent().getBooleanExtra(INTENT_EXTRA_WEIGHT_DIALOG, false)){
			getPreferenceScreen().onItemClick(
					null, 
					null, 
					metricSystemActivated ? weight.getOrder()+1 : weightImperial.getOrder()+1, 
					0);
		}
		
		
	    // Removal happens after the intent handling above, so both unit sets are still attached
	    // when the row is chosen.
	    if (metricSystemActivated) {
		    category.removePreference(weightImperial);
		    category.removePreference(heightImperial);
		    categoryVoice.removePreference(intervalImperial);
	    } else {
		    categoryVoice.removePreference(interval);
	    	
	    	/*check if heightChanged */
	    	int imperialHeightInCm = (int) (UnitConvertUtil.convertFeetToMeter(preferences.getUserHeightImperial())*100);
	    	if(preferences.getUserHeight() != imperialHeightInCm){
	    		preferences.setUserHeightImperial(UnitConvertUtil.convertMeterToFeet(preferences.getUserHeight()/(double)100));
	    		// The nested call rebuilds the screen so the imperial editor shows the corrected
	    		// value. This call then continues and strips the metric fields from the freshly
	    		// loaded category.
	    		reloadPreferences();
	    	}
		    	    
		    category.removePreference(weight);
		    category.removePreference(height);
	    	
	    }
	}

	@Override   
    protected void onResume() {
		super.onResume();
		// Registered here rather than in onCreate so that unit changes are only handled while the
		// screen is in the foreground.
		getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
	}

	@Override       
	protected void onPause() {
	    super.onPause();
	    getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
	}
	 
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
	    case android.R.id.home :
			// Returns to the tab bar activity. The second setFlags call replaces the first instead
			// of combining with it.
			Intent intent = new Intent(this, TabBarActivity_New.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT); 
			startActivity(intent);
	        finish();
	        return true;       
	   }
	    return false;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void yes() {
		// Runs when the user confirms the delete-all dialog. The broadcast lets list screens that
		// listen for it, such as StatisticsActivity, reload.
		DatabaseHandler db = new DatabaseHandler(this);
		db.deleteAll();
		sendBroadcast(new Intent("itm.gps.fitapp.INTENT_DIARY_UPDATED"));
	}

	@Override
	public void no() {}

	@Override
	public void ok() {}

	@Override
	public void onClick(View v) {}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		// Only the unit system key matters here; the rebuild swaps the visible field set before
		// other screens are told to refresh.
		if(key.equals(unit.getKey())){
			reloadPreferences();
			sendBroadcast(new Intent(INTENT_UNIT_SYSTEM_CHANGED));
		}
	}

}
