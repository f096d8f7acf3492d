package itm.gps.fitapp.view;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;
import java.util.Vector;

/**
 * This class creates a new {@link PagerAdapter}.<br>
 * It holds the month pages of the diary and their titles for the page indicator.
 * 
 */
public class DiaryAdapter extends PagerAdapter {

	/**
	 * Both lists are held by reference, not copied.
	 */
	private Vector<View> pages;
	private List<String> titles;

	public DiaryAdapter(Vector<View> pages, List<String> titles) {
		this.pages = pages;
		this.titles = titles;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// The page view itself serves as the key object, matched by identity in isViewFromObject.
		View page = pages.get(position);
		container.addView(page, 0);
		return page;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// The object is removed rather than pages.get(position), as a rebuild refills the pages.
		container.removeView((View) object);
	}

	@Override
	public int getCount() {
		// The count comes from pages, so titles needs at least as many entries, or getPageTitle
		// throws.
		return pages.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return titles.get(position);
	}
}
