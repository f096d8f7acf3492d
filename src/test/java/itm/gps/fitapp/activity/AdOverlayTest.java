/*
 * Opens AdOverlayActivity from an explicit Intent and checks that its text shows one of three
 * string resources and that a click on it finishes the activity.
 */
package itm.gps.fitapp.activity;

import static itm.gps.fitapp.AppTestSupport.app;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import itm.gps.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AdOverlayTest {

	@Test
	public void overlayShowsOneOfThreeTextsAndATapClosesIt() {
		Intent intent = new Intent(app(), AdOverlayActivity.class);
		// A resolvable Intent shows the activity is declared in the manifest.
		assertNotNull(app().getPackageManager().resolveActivity(intent, 0));
		AdOverlayActivity overlay = Robolectric.buildActivity(AdOverlayActivity.class, intent).setup().get();

		TextView text = (TextView) overlay.findViewById(R.id.text);
		assertTrue(Arrays.asList(app().getString(R.string.ad_overlay_activity_text1),
				app().getString(R.string.ad_overlay_activity_text2),
				app().getString(R.string.ad_overlay_activity_text3)).contains(text.getText().toString()));
		text.performClick();
		// Read straight after the click, so finish must happen synchronously in the click handler.
		assertTrue(overlay.isFinishing());
	}
}
