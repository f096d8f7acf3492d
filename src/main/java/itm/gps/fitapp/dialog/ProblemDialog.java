/*
 * Dialog with a title and one button that lets the user write an email to the support address from
 * the string resources, and then closes.
 */
package itm.gps.fitapp.dialog;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import itm.gps.R;

public class ProblemDialog extends BaseDialog {
	private TextView titleTextView;
	private TextView buttonText;
	private ImageView buttonIcon;
	private View button;

	public ProblemDialog(Context context) {
		super(context);

		setContentView(R.layout.problem_dialog);
		titleTextView = (TextView) findViewById(R.id.alertTitle);
		titleTextView.setText(R.string.problem_dialog_title);
		buttonText = (TextView) findViewById(R.id.button_text);
		buttonText.setText(R.string.problem_dialog_button_text);
		buttonIcon = (ImageView) findViewById(R.id.button_icon);
		buttonIcon.setVisibility(View.VISIBLE);
		button = findViewById(R.id.button_layout);
		button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				// ACTION_VIEW on a mailto URI targets email apps, and the chooser lets the user
				// pick one; the dialog is cancelled right after the chooser starts.
				intent.setData(Uri.parse("mailto:"+context.getString(R.string.support_email_address)));
				context.startActivity(Intent.createChooser(intent, "Select email app"));
				cancel();

			}
		});
		

	}
}
