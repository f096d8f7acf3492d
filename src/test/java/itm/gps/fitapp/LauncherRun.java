/*
 * Builds the main activity and idles the main looper so that posted work and the tab setup finish.
 * The texts helper then walks view trees to print the tab labels, the current tab's visible texts
 * and the visible options-menu titles. Last, the decor view is drawn into a bitmap saved as PNG.
 * Nothing is asserted: the printed lines and the picture are the result.
 */
package itm.gps.fitapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabWidget;
import android.widget.TextView;

import itm.gps.fitapp.activity.TabBarActivity_New;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's start: launches the launcher activity as Android does (the manifest's application
 * first, then create, start, resume), prints what the main screen shows and writes its picture to
 * target/main-screen.png. The real tabs run through the shadows of RealTabShadows, which
 * robolectric.properties registers. Run with: mvn test -Pstart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LauncherRun {

	@Test
	public void start() throws Exception {
		// setup() runs create, start, postCreate, resume and visible, so the decor view has been
		// laid out by the time it is drawn below.
		TabBarActivity_New activity = Robolectric.buildActivity(TabBarActivity_New.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();

		System.out.println("== Main screen (" + activity.getTitle() + ") ==");
		TabWidget tabs = activity.getTabHost().getTabWidget();
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < tabs.getTabCount(); i++) {
			titles.addAll(texts(tabs.getChildTabViewAt(i)));
		}
		System.out.println("Tabs: " + titles);

		// The tab's activity has its own window, so its texts are read from that window's decor
		// view.
		Activity current = activity.getCurrentActivity();
		System.out.println("Current tab (" + current.getClass().getSimpleName() + ") shows: "
				+ texts(current.getWindow().getDecorView()));

		// The menu is filled by calling onCreateOptionsMenu directly on a fresh RoboMenu; hidden
		// items stay in it, hence the visibility check.
		Menu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		List<String> items = new ArrayList<String>();
		for (int i = 0; i < menu.size(); i++) {
			if (menu.getItem(i).isVisible()) {
				items.add(menu.getItem(i).getTitle().toString());
			}
		}
		System.out.println("Options menu: " + items);

		View decor = activity.getWindow().getDecorView();
		// The bitmap takes the decor view's laid-out size, which follows the class's screen
		// qualifiers; a width or height of zero would make createBitmap throw.
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		File file = new File("target/main-screen.png");
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Picture: " + file.getAbsolutePath());
	}

	/**
	 * Collects non-empty texts depth-first in child order; a view that is not shown is skipped
	 * with its whole subtree, and buttons count because they are TextViews.
	 */
	private static List<String> texts(View view) {
		List<String> result = new ArrayList<String>();
		if (!view.isShown()) {
			return result;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			result.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				result.addAll(texts(group.getChildAt(i)));
			}
		}
		return result;
	}
}
