/*
 * Checks which of four BMI bands is highlighted, the description shown and the value with two
 * decimals, reached once from the statistics list and also by building the screen directly for
 * chosen weights.
 */
package itm.gps.fitapp.activity;

import static itm.gps.fitapp.AppTestSupport.app;
import static itm.gps.fitapp.AppTestSupport.launchMain;
import static itm.gps.fitapp.AppTestSupport.resetStatics;
import static itm.gps.fitapp.AppTestSupport.showTab;
import static itm.gps.fitapp.AppTestSupport.startNextActivity;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import itm.gps.R;
import itm.gps.fitapp.account.AccountPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BmiTest {

	/**
	 * The three arrays are indexed by band, 0 underweight to 3 obese, and assertBand relies on
	 * that shared order.
	 */
	private static final int[] TEXTS = { R.id.underweightText, R.id.normalText, R.id.overweightText, R.id.obeseText };
	private static final int[] SIGNS = { R.id.underweightSign, R.id.normalSign, R.id.overweightSign, R.id.obeseSign };
	private static final int[] DESCRIPTIONS = { R.string.bmi_activity_underweight_text, R.string.bmi_activity_normal_text,
			R.string.bmi_activity_overweight_text, R.string.bmi_activity_obese_text };

	@Test
	public void bmiRowOpensTheBmiScreenWithTheStoredValuesBand() {
		AccountPreferences preferences = new AccountPreferences(app());
		preferences.setUserWeight(81);
		preferences.setUserHeight(180);
		ListView list = (ListView) showTab(launchMain(), 2).findViewById(R.id.listView);

		// Row 1 of the statistics list opens the BMI screen; performItemClick needs a view, so one
		// is built from the adapter.
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		Activity bmi = startNextActivity();

		assertEquals(BmiActivity.class, bmi.getClass());
		// 81 kg at 1.80 m gives 81 / 3.24 = 25.00, which lands in band 2.
		assertBand(bmi, 2, "25.00");
	}

	@Test
	public void bandsHaveInclusiveLowerBounds() {
		resetStatics();
		AccountPreferences preferences = new AccountPreferences(app());
		// A height of 200 cm makes the divisor 2.00 squared, 4: 73 / 4 = 18.25 is band 0, 74 / 4 =
		// 18.50 band 1 and 120 / 4 = 30.00 band 3, so an exact boundary falls into the upper band.
		preferences.setUserHeight(200);
		// 25.00 (overweight) is the case of the test above.
		int[] weights = { 73, 74, 120 };
		int[] bands = { 0, 1, 3 };
		String[] values = { "18.25", "18.50", "30.00" };
		for (int i = 0; i < weights.length; i++) {
			preferences.setUserWeight(weights[i]);
			assertBand(Robolectric.buildActivity(BmiActivity.class).setup().get(), bands[i], values[i]);
		}
	}

	private static void assertBand(Activity bmi, int band, String value) {
		assertEquals(app().getString(DESCRIPTIONS[band]), ((TextView) bmi.findViewById(R.id.description)).getText().toString());
		for (int i = 0; i < TEXTS.length; i++) {
			// Bands not shown must be INVISIBLE rather than GONE.
			int visibility = i == band ? View.VISIBLE : View.INVISIBLE;
			assertEquals(visibility, bmi.findViewById(TEXTS[i]).getVisibility());
			assertEquals(visibility, bmi.findViewById(SIGNS[i]).getVisibility());
		}
		assertEquals(value, ((TextView) bmi.findViewById(TEXTS[band])).getText().toString());
	}
}
