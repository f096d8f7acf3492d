/*
 * Shows the voice settings screen declared in preferences_voice.xml, reusing the main preferences
 * layout. Below Ice Cream Sandwich the layout's own header bar carries the title; otherwise the
 * action bar's up button leads back to the tab bar activity.
 */
package itm.gps.fitapp.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import itm.gps.R;
import itm.gps.fitapp.util.SystemUtil;

public class PreferencesVoiceActivity extends PreferenceActivity {
	
	private TextView title;

	@SuppressLint("NewApi")
	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState);
	    // The preferences are added before the layout is set; the layout from setContentView then
	    // supplies the header bar looked up below.
	    addPreferencesFromResource(R.xml.preferences_voice);
		setContentView(R.layout.preferences_activity);
		if(!SystemUtil.isAtLeastIceCreamSandwich()){
			findViewById(R.id.headerBar).setVisibility(View.VISIBLE);
			title = (TextView) findViewById(R.id.title);
			title.setText(getString(R.string.preference_voice_details_title));
		}else {
			getActionBar().setDisplayHomeAsUpEnabled(true);
		}
		
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
	    case android.R.id.home :
			// Same navigation as the main preferences screen. The second setFlags overwrites the
			// first, so only FLAG_ACTIVITY_REORDER_TO_FRONT remains.
			Intent intent = new Intent(this, TabBarActivity_New.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT); 
			startActivity(intent);
	        finish();
	        return true;       
	   }
	    return false;
	}
}
