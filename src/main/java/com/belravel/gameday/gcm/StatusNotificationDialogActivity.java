/*
 * Shows a pushed notification as a dialog with Dismiss and Launch buttons. onCreate splits the
 * message extra into lines, fills the title, subtitle and body, and labels the Launch button from
 * the action URL. onClick either closes the dialog, or opens the action URL (or MainActivity when
 * there is none) and then closes.
 */
package com.belravel.gameday.gcm;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.belravel.common.android.util.YCUrl;
import com.belravel.gameday.main.MainActivity;
import com.belravel.gameday.util.YCUrlResolver;
import com.belravel.nba.allstar.R;

public class StatusNotificationDialogActivity extends Activity implements View.OnClickListener {
	public static final String EXTRA_TITLE = "notification dialog extra title";
	public static final String EXTRA_MESSAGE = "notification dialog extra message";
	public static final String EXTRA_ACTION = "notification dialog extra action";
	
	private Button dismiss;
	private Button launch;
		
	private String action = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = this.getIntent();
		String title = this.getResources().getString(R.string.push_app_name);
		// action is null when the extra is absent; both checks below treat null and empty the same
		// way.
		action = intent.getStringExtra(EXTRA_ACTION);
		String message = intent.getStringExtra(EXTRA_MESSAGE);
		String[] lines = BetterC2DMManager.NotificationUtils.getLines(message);
		
		setContentView(R.layout.status_notification_dialog_activity);
		TextView tv = (TextView)findViewById(R.id.dialog_title);
		tv.setText(title);
		tv = (TextView)findViewById(R.id.dialog_subtitle);
		// A single-line message hides the subtitle; otherwise the first line is shown as the
		// subtitle.
		if (lines.length == 1){
			tv.setVisibility(View.GONE);
		} else {
			tv.setText(lines[0]);
		}
		tv = (TextView)findViewById(R.id.dialog_message);
		tv.setText(BetterC2DMManager.NotificationUtils.getStringForMessage(lines,'\n'));
		
		dismiss = (Button)findViewById(R.id.dialog_button_dismiss);
		dismiss.setOnClickListener(this);
		launch = (Button)findViewById(R.id.dialog_button_launch);
		launch.setOnClickListener(this);
		
		launch.setVisibility(View.VISIBLE);	
		
		// With DO_NOT_LAUNCH the URL is resolved to an Intent without starting it, only to read
		// its button label. The label falls back to "Open" when the resolved intent has no label
		// or nothing resolves, and is "Open App" when there is no action at all.
		if (action != null && action.length() != 0) {
			YCUrl y = new YCUrl(action);
			Intent i = YCUrlResolver.resolveUrl(y, this, YCUrlResolver.LaunchType.DO_NOT_LAUNCH);
			if (i != null) {
				String label = i.getStringExtra("Extra default button link label");
				if (label == null)
					label = "Open";
				launch.setText(label);
			} else {
				launch.setText("Open");
			}
		} else {
			launch.setText("Open App");
		}
	}

	@Override
	public void onClick(View v) {
		if (v.equals(dismiss)) {
			finish();
		} else if (v.equals(launch)) {
			// This repeats the onCreate test, so the button's behaviour matches the label chosen
			// there.
			if (action != null && action.length() != 0) {
				YCUrl y = new YCUrl(action);
				YCUrlResolver.resolveUrl(y, this);
			} else {
				Intent i = new Intent(this, MainActivity.class);
				startActivity(i);
			}
			// The dialog finishes after either launch path, so it never stays on screen behind the
			// opened content.
			finish();
		}
	}
}
