package itm.gps.fitapp.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import itm.gps.R;

/**
 * This class creates a new {@link LinearLayout}.<br>
 * It represents a separator row of the statistics list.
 * 
 */
public class ListCategoryItemView extends LinearLayout {

	private TextView title;

	/**
	 * Only the XML constructor exists, so this view is created by inflating a layout.
	 */
	public ListCategoryItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		// title is set only after inflation, so calling update earlier throws
		// NullPointerException.
		title = (TextView) findViewById(R.id.title);
	}

	public void update(String title) {
		this.title.setText(title);
	}
}
