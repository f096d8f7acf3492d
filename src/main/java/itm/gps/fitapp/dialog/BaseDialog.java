/*
 * Dialog base with its own title bar: the window title is switched off and a layout with a title,
 * divider, optional icon and content container is installed. Later setContentView calls place
 * views inside that container instead of replacing the window content. Subclasses can learn about
 * the back key through an optional OnActionListener, which receives ACTION_CANCEL.
 */
package itm.gps.fitapp.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import itm.gps.R;

public class BaseDialog extends Dialog {
	public BaseDialog(Context context) {
		super(context);
		init();
	}

	private ViewGroup content;
	private TextView textViewTitle;
	private View titleDivider;
	private ImageView icon;

	protected void init() {
		// Window features must be requested before any content is set, so this has to come first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		content = (ViewGroup) getLayoutInflater().inflate(
				R.layout.alert_dialog_custom_title, null);

		// The superclass version is called so the frame becomes the window content; the overrides
		// below would add into content, which has not been looked up yet at this point.
		super.setContentView(R.layout.alert_dialog_custom_title);

		content = (ViewGroup) findViewById(R.id.content);
		titleDivider = findViewById(R.id.titleDivider);
		textViewTitle = (TextView) findViewById(R.id.alertTitle);
	}

	@Override
	public void setTitle(CharSequence title) {
		textViewTitle.setText(title);
	}

	public TextView getTitleView() {
		return textViewTitle;
	}

	/**
	 * getIcon returns null until setIcon has run once, because the icon view is only looked up
	 * here.
	 */
	public void setIcon(Drawable img) {
		icon = (ImageView) findViewById(R.id.icon);
		icon.setVisibility(View.VISIBLE);
		icon.setImageDrawable(img);
	}

	public ImageView getIcon() {
		return icon;
	}

	public View getTitleDivider() {
		return titleDivider;
	}

	@Override
	public void setContentView(int layoutResID) {
		setContentView(getLayoutInflater().inflate(layoutResID, null));
	}

	@Override
	public void setContentView(View view,
			android.view.ViewGroup.LayoutParams params) {
		content.addView(view, params);

	}

	@Override
	public void setContentView(View view) {
		content.addView(view);
	}

	/**
	 * OK action
	 */
	public static final int ACTION_OK = 0;

	/**
	 * CANCEL action
	 */
	public static final int ACTION_CANCEL = 1;

	/**
	 * NEXT action
	 */
	public static final int ACTION_NEXT = 2;

	/**
	 * Action listener
	 */
	public interface OnActionListener {
		public void onAction(int action);
	}

	private OnActionListener onActionListener;

	public void setOnActionListener(OnActionListener onActionListener) {
		this.onActionListener = onActionListener;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Dialog#onKeyDown(int, android.view.KeyEvent)
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back key event fires ACTION_CANCEL and auto-repeats are skipped; the
		// event still goes on to the default handling afterwards.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			fireAction(ACTION_CANCEL);
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Nothing happens when no listener has been set.
	 */
	protected void fireAction(int action) {
		if (onActionListener != null)
			onActionListener.onAction(action);
	}
}
