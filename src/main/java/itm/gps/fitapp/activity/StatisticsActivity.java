/*
 * Holds the statistics list and keeps it current. A receiver registered for the whole activity
 * lifetime calls listView.reload() whenever the diary changes, preferences edit body values, or
 * the unit system switches. On pre-Ice Cream Sandwich devices from Froyo on, a header "gopro" view
 * is shown that broadcasts an upgrade intent.
 */
package itm.gps.fitapp.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;

import itm.gps.R;
import itm.gps.fitapp.util.SystemUtil;
import itm.gps.fitapp.view.StatisticsListView;

public class StatisticsActivity extends Activity implements View.OnClickListener {

	/**
	 * Sent by PreferencesActivity after an accepted weight or height edit.
	 */
	public static final String INTENT_STATISTICS_UPDATE = "itm.gps.fitapp.INTENT_STATISTICS_UPDATE";
	
	private StatisticsUpdateReceiver statisticsUpdateReceiver;
	private StatisticsListView listView;
	/**
	 * Stays null on Ice Cream Sandwich and later, or below Froyo; onClick then never matches it.
	 */
	private View gopro;

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.statistics_activity);
		if(!SystemUtil.isAtLeastIceCreamSandwich()){
			findViewById(R.id.headerBar).setVisibility(View.VISIBLE);
			if(SystemUtil.isAtLeastFroyo()){
				gopro = findViewById(R.id.gopro);
				gopro.setOnClickListener(this);
				gopro.setVisibility(View.VISIBLE);
			}
			
		}
		listView = (StatisticsListView) findViewById(R.id.listView);
		statisticsUpdateReceiver = new StatisticsUpdateReceiver();
		// Registered in onCreate and released in onDestroy, so the list also refreshes while the
		// activity is in the background.
		IntentFilter filter = new IntentFilter("itm.gps.fitapp.INTENT_DIARY_UPDATED");
		filter.addAction(INTENT_STATISTICS_UPDATE);
		filter.addAction(PreferencesActivity.INTENT_UNIT_SYSTEM_CHANGED);
		registerReceiver(statisticsUpdateReceiver, filter);
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Guards against onDestroy running when onCreate never reached the receiver creation.
		if(statisticsUpdateReceiver != null){
			unregisterReceiver(statisticsUpdateReceiver);
		}
	}
	
	
	@Override
	public void onClick(View v) {
		if(v == gopro){
			sendBroadcast(new Intent("itm.gps.fitapp.INTENT_GOPRO"));
		}		
	}
	
	private class StatisticsUpdateReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Reloads on any of the three actions in the filter; other actions are ignored.
			if(intent.getAction().equals("itm.gps.fitapp.INTENT_DIARY_UPDATED") ||
			   intent.getAction().equals(INTENT_STATISTICS_UPDATE)           ||
			   intent.getAction().equals(PreferencesActivity.INTENT_UNIT_SYSTEM_CHANGED)){
				listView.reload();
			}
		}
		
		
	}
	
}
