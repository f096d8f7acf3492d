/*
 * Shows a full-screen overlay with one of three texts, picked at random, and closes when the text
 * is tapped.
 */
package itm.gps.fitapp.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import itm.gps.R;

import java.util.Random;

public class AdOverlayActivity extends Activity {
	
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.full_screen_banner_overlay_activity);

		TextView text = (TextView) findViewById(R.id.text);
		Random r = new Random();
		// nextInt(3) returns 0, 1 or 2, so exactly one case always runs and the text is never left
		// unset.
		switch(r.nextInt(3)){
		case 0: text.setText(getResources().getString(R.string.ad_overlay_activity_text1));
		break;
		case 1: text.setText(getResources().getString(R.string.ad_overlay_activity_text2));
		break;
		case 2: text.setText(getResources().getString(R.string.ad_overlay_activity_text3));
		break;
		}
		
		// Only the text view has a click listener, so a tap elsewhere on the overlay does not
		// close it.
		findViewById(R.id.text).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
                finish();
			}
		});		
	}
}
