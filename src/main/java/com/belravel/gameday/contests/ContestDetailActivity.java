/*
 * Shows one contest's details: it takes the Contest from the launching Intent, hosts a
 * ContestDetailFragment for it in the content frame and titles the action bar with the contest
 * name. refresh forwards to that fragment, found by its tag, before running the inherited refresh.
 */
package com.belravel.gameday.contests;

import android.app.ActionBar;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;

import com.belravel.common.android.fragment.LoadingFragment;
import com.belravel.gameday.util.YinzUniversalActivity;
import com.belravel.nba.allstar.R;

public class ContestDetailActivity extends YinzUniversalActivity
{
	public static final String EXTRA_CONTEST_DATA = "contest detail data";

    private Contest data;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// Read before super.onCreate so data is already set if the inherited setup reaches
		// populateViews, which reads data.title.
		data = (Contest)getIntent().getSerializableExtra(EXTRA_CONTEST_DATA);

		super.onCreate(savedInstanceState);

		// On recreation the FragmentManager restores the existing fragment, so a new one is added
		// only on first creation.
		if (savedInstanceState == null)
		{
			FragmentManager fragmentManager = getFragmentManager();
			FragmentTransaction ft = fragmentManager.beginTransaction();
			ContestDetailFragment newFragment = ContestDetailFragment.newInstance(data);
			ft.replace(R.id.content_frame, newFragment, "ContestDetailFrag");
			ft.commit();
		}
	}

    @Override
    protected void populateViews()
    {

        setContentView(R.layout.contest_detail_activity);

        ActionBar ab = getActionBar();
        ab.setDisplayOptions(0, ActionBar.DISPLAY_SHOW_TITLE);
        ab.setDisplayOptions(0, ActionBar.DISPLAY_SHOW_HOME);
        ab.setDisplayShowCustomEnabled(true);
        ab.setDisplayShowHomeEnabled(false);
        ab.setDisplayShowTitleEnabled(false);
        setActionBarTitle(data.title);

    }


    @Override
	public boolean refresh(boolean showPopup)
	{
		boolean valid = false;

		FragmentManager msgr = getFragmentManager();
		// The tag must match the one used in onCreate; the cast holds because
		// ContestDetailFragment extends LoadingFragment.
		Fragment fragment = msgr.findFragmentByTag("ContestDetailFrag");
		if(fragment != null)
		{
            ((LoadingFragment)fragment).refresh();
		}
		valid = super.refresh(showPopup);
		return valid;
	}
}
