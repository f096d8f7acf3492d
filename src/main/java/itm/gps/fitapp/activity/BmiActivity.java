/*
 * Computes the body mass index once, in onCreate, from the stored weight and height. It picks one
 * of four ranges, then shows that range's value text and description and a tinted sign, all taken
 * from the layout.
 */
package itm.gps.fitapp.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import itm.gps.R;
import itm.gps.fitapp.account.AccountPreferences;
import itm.gps.fitapp.util.SystemUtil;

import java.text.DecimalFormat;

public class BmiActivity extends Activity {

	/**
	 * Rounds the BMI for display, e.g. 24.2214 becomes "24.22".
	 */
	private DecimalFormat		formatTwoDigits	= new DecimalFormat(
														"0.00");

	private AccountPreferences	preferences;

	private TextView bmiDescription;
	
	@SuppressLint ("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bmi_activity);
		
		// Newer systems get an action bar with an up button that is handled in
		// onOptionsItemSelected; older ones show the layout's own header bar instead.
		if (SystemUtil.isAtLeastIceCreamSandwich()){
			getActionBar().setDisplayHomeAsUpEnabled(true);
		} else{
			findViewById(R.id.headerBar).setVisibility(View.VISIBLE);							
		}
	
		bmiDescription = (TextView)findViewById(R.id.description);
		preferences = new AccountPreferences(this);
		// weight and height are saved like kg and cm!! not like pound or feet
		int weight = preferences.getUserWeight(); // kg
		float height = preferences.getUserHeight(); // cm
		// Int divided by float gives a float BMI; e.g. 70 kg and 170 cm give 70 / (1.7 * 1.7) =
		// 24.22, the normal range. A height of 0 yields Infinity or NaN, which every comparison
		// below rejects, so it lands in the last branch.
		float bmi = weight / ((height / 100) * (height / 100));

		// The ranges are below 18.5, 18.5 up to under 25, 25 up to under 30, and 30 or more; each
		// branch makes visible only its own text and sign.
		if (bmi < 18.5) {
			TextView bmiText = (TextView) findViewById(R.id.underweightText);
			bmiDescription.setText(getString(R.string.bmi_activity_underweight_text));	
			bmiText.setVisibility(View.VISIBLE);
			bmiText.setText(formatTwoDigits.format(bmi));
			ImageView sign = (ImageView) findViewById(R.id.underweightSign);
			sign.setVisibility(View.VISIBLE);
			Drawable signDrawable = getResources().getDrawable(R.drawable.sign);
			// MULTIPLY tints the white-based sign drawable with the range's colour.
			signDrawable.setColorFilter(getResources().getColor(R.color.bmi_underweight_color), PorterDuff.Mode.MULTIPLY);
			sign.setImageDrawable(signDrawable);
		} else if (bmi >= 18.5 && bmi < 25) {
			TextView bmiText = (TextView) findViewById(R.id.normalText);
			bmiDescription.setText(getString(R.string.bmi_activity_normal_text));	
			bmiText.setVisibility(View.VISIBLE);
			bmiText.setText(formatTwoDigits.format(bmi));
			ImageView sign = (ImageView) findViewById(R.id.normalSign);
			sign.setVisibility(View.VISIBLE);
			Drawable signDrawable = getResources().getDrawable(R.drawable.sign);
			signDrawable.setColorFilter(getResources().getColor(R.color.bmi_normal_color), PorterDuff.Mode.MULTIPLY);
			sign.setImageDrawable(signDrawable);
		} else if (bmi >= 25 && bmi < 30) {
			TextView bmiText = (TextView) findViewById(R.id.overweightText);
			bmiDescription.setText(getString(R.string.bmi_activity_overweight_text));
			bmiText.setVisibility(View.VISIBLE);
			bmiText.setText(formatTwoDigits.format(bmi));
			ImageView sign = (ImageView) findViewById(R.id.overweightSign);
			sign.setVisibility(View.VISIBLE);
			Drawable signDrawable = getResources().getDrawable(R.drawable.sign);
			signDrawable.setColorFilter(getResources().getColor(R.color.bmi_overweight_color), PorterDuff.Mode.MULTIPLY);
			sign.setImageDrawable(signDrawable);
		} else {
			TextView bmiText = (TextView) findViewById(R.id.obeseText);
			bmiDescription.setText(getString(R.string.bmi_activity_obese_text));
			bmiText.setVisibility(View.VISIBLE);
			bmiText.setText(formatTwoDigits.format(bmi));
			ImageView sign = (ImageView) findViewById(R.id.obeseSign);
			sign.setVisibility(View.VISIBLE);
			Drawable signDrawable = getResources().getDrawable(R.drawable.sign);
			signDrawable.setColorFilter(getResources().getColor(R.color.bmi_obese_color), PorterDuff.Mode.MULTIPLY);
			sign.setImageDrawable(signDrawable);
		}
	}
	
	/**
	 * Up navigation goes back to TabBarActivity_New and closes this screen; every other item is
	 * reported as not handled.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean returnValue = false;
		switch (item.getItemId()) {

		case android.R.id.home:
			Intent intent = new Intent(this, TabBarActivity_New.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(intent);
			finish();
			returnValue = true;
			break;
		}
		return returnValue;
	}
}
