/*
 * Shows one recorded activity, looked up by the "activity_id" extra, as a pager of statistics, map
 * and chart pages with a title indicator. The number of pages depends on whether the record has a
 * GPS connection and how many height samples it holds. The statistics fragment is cached so that
 * the OK button can read its comment field and save a changed note. The delete button removes the
 * record after confirmation. Both buttons broadcast diary and ad intents before finishing.
 */
package itm.gps.fitapp.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.ads.AdView;
import com.viewpagerindicator.TitlePageIndicator;

import itm.gps.R;
import itm.gps.fitapp.account.AccountPreferences;
import itm.gps.fitapp.activitycategory.ActivityCategory;
import itm.gps.fitapp.database.DatabaseHandler;
import itm.gps.fitapp.fragment.ResultChartFragment;
import itm.gps.fitapp.fragment.ResultFragment;
import itm.gps.fitapp.fragment.ResultMapContainerFragment;
import itm.gps.fitapp.util.App;
import itm.gps.fitapp.util.SystemUtil;
import itm.gps.fitapp.util.TimeUtil;
import itm.gps.fitapp.util.UnitConvertUtil;
import itm.gps.fitapp.view.NonSwipeViewPager;

import java.util.HashMap;

public class ResultActivity extends FragmentActivity implements View.OnClickListener {
	private ActivityCategory category;
	private DatabaseHandler db;
	/**
	 * Semicolon-separated height samples from the record, or null when the stored string is null
	 * or empty; fragments read them through getHeight().
	 */
	private String[] height;
	/**
	 * Fragments keyed by ResultItem id, filled lazily by the adapter.
	 */
	private HashMap<Integer, Fragment> fragments;
	private Button btnDel, btnOk;
	private boolean imperialSystemActivated = false;
	private int id = -1;
	private TextView tvTitle;
	private ImageView ivIcon;
	private NonSwipeViewPager pager;
	private TitlePageIndicator indicator;
	

	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.result_activity);
		
		db = new DatabaseHandler(this);
		/* get id of category to know which to show*/
		this.id = (int) getIntent().getExtras().getLong("activity_id");
		this.category = db.getStat(this, id);
		// With no matching record the activity finishes, and every view field stays null, which is
		// why setSwipeable checks pager.
		if (category == null) {
			finish();
		} else {
			if (SystemUtil.isAtLeastIceCreamSandwich()) {
				getActionBar().setTitle(ActivityCategory.getSport(category.getType()));
			}else {
				findViewById(R.id.headerBar).setVisibility(View.VISIBLE);
				tvTitle  = (TextView) findViewById(R.id.title);
				tvTitle.setText(ActivityCategory.getSport(category.getType()));
			}
			
			btnDel = (Button)  findViewById(R.id.btnCal);
			btnDel.setOnClickListener(this);
			
			btnOk = (Button) findViewById(R.id.btnStart);
			btnOk.setOnClickListener(this);
			
			 String titles[] = new String[] { 
			ResultItem.STATISTICS.getTitle(), 
			ResultItem.MAP.getTitle(), 
			ResultItem.CHART.getTitle()};
					
			 String h = category.getHeight();
				if(h != null && h.length()>0){
					height = h.split(";");
				}
			
			/*prepare the pager*/
			fragments = new HashMap<Integer, Fragment>();
			pager = (NonSwipeViewPager) findViewById(R.id.viewpager);
			ResultFragmentAdapter adapter = new ResultFragmentAdapter(getSupportFragmentManager(), titles);
			pager.setAdapter(adapter);
			indicator = (TitlePageIndicator)this.findViewById(R.id.indicator);
			indicator.setViewPager(pager);
			
			
			/*load users settings*/
			AccountPreferences preferences 	= new AccountPreferences(this);
			// Read before any page is built, because the adapter passes it to the statistics and
			// chart fragments when they are created.
			imperialSystemActivated 		= (preferences.getUnitSystemActive() == UnitConvertUtil.UNIT_IMPERIAL_SYSTEM);
			
			
			if(SystemUtil.isAtLeastIceCreamSandwich()){
				getActionBar().setIcon(ActivityCategory.getIconsActionBar(category.getType()));
			}else {
				ivIcon = (ImageView) findViewById(R.id.headerBarIcon);
				ivIcon.setImageResource(ActivityCategory.getIconsActionBar(category.getType()));
			}
			
			AdView ad = (AdView) findViewById(R.id.adMob); 
			TimeUtil.showAdDelayed(ad, false);
		}
	}

	
	public String[] getHeight() {
		return height;
	}
	
	
	public ActivityCategory getCategory() {
		return category;
	}

	public void setSwipeable(boolean on_off){
		if(pager != null){
			pager.setSwipeable(on_off);
		}
	}
	
	@Override
	public void onClick(View v) {
		// Both buttons share this listener, so the clicked view tells them apart.
		if (v == btnDel) {
			/*delete stat*/
			new AlertDialog.Builder(this).setMessage(R.string.dialog_delete_activity_text).setNegativeButton(R.string.button_text_no, null).setPositiveButton(R.string.button_text_yes, new  DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					DatabaseHandler db = new DatabaseHandler(ResultActivity.this);
					db.deleteStat(category);
					sendBroadcast(new Intent("itm.gps.fitapp.INTENT_DIARY_UPDATED"), null);
					sendBroadcast(new Intent("itm.gps.fitapp.INTENT_SHOW_INTERSTITIAL_AD"));
					finish();
				}
			}).show();
		} else if (v == btnOk) {
			/* save comment*/
			Fragment fragment = fragments.get(ResultItem.STATISTICS.id);
			if(fragment != null) {
				String comment = ((ResultFragment) fragment).getComment().getText().toString();
				/*check if comment has changed*/
				if(!comment.equals(category.getNote())){
					category.setNote(comment);
					db.updateStat(category, null);
				}
			}
			sendBroadcast(new Intent("itm.gps.fitapp.INTENT_SHOW_INTERSTITIAL_AD"));
			finish();
		}
	}
	private class ResultFragmentAdapter extends FragmentPagerAdapter {
		private String[] titles;
		
		
		public ResultFragmentAdapter(FragmentManager fm, String[] titles) {
			super(fm);
			this.titles = titles;
		}

		@Override
		public Fragment getItem(int position) {
			// Returns the cached fragment for the page if present; otherwise creates one, stores
			// it, and returns it.
			Fragment fragment = null;
			ResultItem item = ResultItem.from(position);
			fragment = fragments.get(item.id);
			if (fragment == null) {
				switch (item) {
				case STATISTICS:
					fragment = ResultFragment.newInstance(id, imperialSystemActivated);
					break;
				case MAP: 
					fragment = ResultMapContainerFragment.newResultInstance();
					break;
				case CHART: 
					fragment = ResultChartFragment.newInstance(id, imperialSystemActivated);
					break;
				}
				fragments.put(item.id, fragment);
			}
			return fragment;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// The modulo keeps any position within the three titles.
			return this.titles[position % this.titles.length];
		}

		@Override
		public int getCount() {
			// Pages are dropped from the end of the enum order. With GPS and more than three
			// height samples, all three pages are shown. With GPS and fewer samples, the chart is
			// dropped, leaving two. Without GPS, only the statistics page remains (3 - 2 = 1),
			// since the inner check is false in that branch.
			if(category.isGpsConnection()){
				return (height != null && height.length > 3) ? ResultItem.values().length : ResultItem.values().length-1;
			}else {
				return category.isGpsConnection() ? ResultItem.values().length : ResultItem.values().length-2;
			}
				
		}
	}
	
	
	public enum ResultItem {
		/**
		 * Titles are resolved once, at enum class initialisation, from the application context, so
		 * App.getContext() must be available before ResultItem is first used.
		 */
		STATISTICS(0, App.getContext().getResources().getString(R.string.result_activity_item_statistics)), 
		MAP(1, App.getContext().getResources().getString(R.string.result_activity_item_map)),  
		CHART(2,App.getContext().getResources().getString(R.string.result_activity_item_chart));
		
		private final int id; 
		private String title;
		
		ResultItem(int id, String title) {
			this.id = id;
			this.title = title;
		}

		public String getTitle() {
			return this.title;
		}
		
		/**
		 * Looks up values()[position] and returns the constant with the same id, which is that
		 * same constant. A position outside 0 to 2 throws ArrayIndexOutOfBoundsException before
		 * the null return is reached.
		 */
		public static ResultItem from(int position) {
			for (ResultItem item : ResultItem.values()) {
				if (values()[position].id == item.id)
					return item;
			}
			return null;
		}
	}
}
