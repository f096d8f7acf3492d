/*
 * Time picker dialog that shows a caller-supplied message as its title.
 */
package itm.gps.fitapp.dialog;

import android.app.TimePickerDialog;
import android.content.Context;
import android.widget.TimePicker;

public class CustomTimePicker extends TimePickerDialog {
	private String message;

	public CustomTimePicker(Context context, OnTimeSetListener callBack,
			int hourOfDay, int minute, boolean is24HourView, String message) {
		super(context, callBack, hourOfDay, minute, is24HourView);
		this.message = message;
	}

	@Override
	public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
		// The title is set after the superclass call, so the message is what stays shown each time
		// the picked time changes.
		super.onTimeChanged(view, hourOfDay, minute);
		setTitle(message);

	}
}
