package com.belravel.gameday.contests;

import android.os.Bundle;

import com.belravel.gameday.media.MediaConfig;
import com.belravel.gameday.util.YinzUniversalActivity;
import com.belravel.nba.allstar.R;

/**
 * The contests screen that a submenu's CONTEST item opens. It holds ContestParentFragment, which
 * lists the contests and shows the one selected.
 */
public class ContestActivity extends YinzUniversalActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// After a restore the fragment manager puts the saved fragment back by itself.
		if (savedInstanceState == null)
			getFragmentManager().beginTransaction().replace(R.id.content_frame, ContestParentFragment.newInstance(new MediaConfig()), "ContestParentFrag").commit();
	}

	@Override
	protected void populateViews()
	{
		setContentView(R.layout.contest_detail_activity);
	}
}
