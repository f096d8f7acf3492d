/*
 * Shows simple message dialogs and reports the pressed button back to the context. The context
 * must implement Alert, or the casts in the listeners fail. alert offers yes and no buttons, while
 * alertOk offers one neutral button that calls ok.
 */
package itm.gps.fitapp.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class AlertBox {
	private String text;
	private String yes;
	private String no;
	private Context context;

	public AlertBox(Context context) {
		this.context = context;
	}

	private void alertMessage() {
		DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Only the positive and negative buttons are handled, so yes maps to
				// BUTTON_POSITIVE and no to BUTTON_NEGATIVE; any other value does nothing.
				switch (which) {
				case DialogInterface.BUTTON_POSITIVE:
					((Alert) context).yes();
					break;
				case DialogInterface.BUTTON_NEGATIVE:
					((Alert) context).no();
					break;
				}
			}
		};

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(text)
				.setPositiveButton(yes, dialogClickListener)
				.setNegativeButton(no, dialogClickListener)
				.show();
	}

	public void alert(String text, String yes, String no) {
		this.text = text;
		this.yes = yes;
		this.no = no;

		alertMessage();
	}

	public void alertOk(String text, String ok) {
		
		this.text = text;
		// The ok label is stored in the yes field, and no keeps whatever value it had before.
		this.yes = ok;
		AlertDialog.Builder alertbox = new AlertDialog.Builder(this.context);
		alertbox.setMessage(text);
		alertbox.setNeutralButton(this.yes, new DialogInterface.OnClickListener() {

			// click listener on the alert box
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				
				((Alert) context).ok();
			}
		});
		alertbox.show();
	}
}
