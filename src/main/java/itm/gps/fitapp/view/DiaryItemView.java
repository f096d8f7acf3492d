/*
 * Shows one diary entry as a row: after inflation it finds its child views and reads the active
 * unit system, and setCategory then fills sport name, distance in miles or kilometres, date, time,
 * icon and a GPS indicator from the given ActivityCategory.
 */
package itm.gps.fitapp.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import itm.gps.R;
import itm.gps.fitapp.account.AccountPreferences;
import itm.gps.fitapp.activitycategory.ActivityCategory;
import itm.gps.fitapp.util.UnitConvertUtil;

/**
 * This class creates a new {@link LinearLayout}.<br>
 * It represents a single diary list entry.
 * 
 */
public class DiaryItemView extends LinearLayout {

	private TextView label_sport;
	private TextView label_distance;
	private TextView label_date,label_time;
	private ImageView imageView;
	private View indicator;
	private ActivityCategory category;
	/**
	 * Set on each onFinishInflate from AccountPreferences; chooses getMiles with the mile label
	 * over getKilometer with the km label.
	 */
	private boolean imperialSystemActivated = false;
	
	public DiaryItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		label_sport = (TextView) findViewById(R.id.sport);
		label_distance = (TextView) findViewById(R.id.label_distance);
		label_date = (TextView) findViewById(R.id.date);
		label_time = (TextView) findViewById(R.id.time);
		imageView = (ImageView) findViewById(R.id.icon);
		indicator = findViewById(R.id.indicator);

		// unit system 2 is the imperial one
		imperialSystemActivated = new AccountPreferences(getContext()).getUnitSystemActive() == UnitConvertUtil.UNIT_IMPERIAL_SYSTEM;


	}
	
	/**
	 * Needs category set and the child views found first, or these calls dereference null.
	 */
	public void update(){
		
		label_distance.setText(imperialSystemActivated?category.getMiles()+" "+getResources().getString(R.string.unit_mi_short):category.getKilometer()+" "+getResources().getString(R.string.unit_km_short));
		label_sport.setText(ActivityCategory.getSport(category.getType()));
		label_date.setText(category.getDate());
		label_time.setText(category.getTime());
		imageView.setImageResource(ActivityCategory.getIcons(category.getType()));
		// INVISIBLE rather than GONE keeps the indicator's space, so rows stay aligned with or
		// without a GPS connection.
		indicator.setVisibility(category.isGpsConnection()?View.VISIBLE:View.INVISIBLE);
		
	}
	
	public void setCategory(ActivityCategory category) {
		this.category = category;
		
		// Re-runs the lookup so the views and unit flag are set before update fills them.
		onFinishInflate();
		update();
	}
}
