package com.experience.android.activities;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * Stand-in for the contest partner's web screen, whose library is not served here. It only shows
 * that it was opened, with any extras it was given.
 */
public class ExperienceWebViewActivity extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		TextView view = new TextView(this);
		Bundle extras = getIntent().getExtras();
		view.setText(getClass().getSimpleName() + (extras == null ? "" : "\n" + extras));
		setContentView(view);
	}
}
