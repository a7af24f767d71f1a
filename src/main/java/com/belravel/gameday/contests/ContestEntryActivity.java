/*
 * Hosts the contest entry form: it takes the Contest from the launching Intent, adds a
 * ContestEntryFragment for it, titles the action bar with the contest name and inflates the redeem
 * menu, whose action item the fragment wires to submission.
 */
package com.belravel.gameday.contests;

import android.app.ActionBar;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.Menu;
import android.widget.TextView;

import com.belravel.gameday.util.YinzUniversalActivity;
import com.belravel.nba.allstar.R;

public class ContestEntryActivity extends YinzUniversalActivity
{
	/**
	 * Holds the same string as ContestDetailActivity.EXTRA_CONTEST_DATA, the key the detail screen
	 * sends the Contest under.
	 */
	public static final String EXTRA_CONTEST_DATA = "contest detail data";
    private Contest data;
    private TextView redeemButton;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		data = (Contest)getIntent().getSerializableExtra(EXTRA_CONTEST_DATA);

		super.onCreate(savedInstanceState);

		FragmentManager fragmentManager = getFragmentManager();
		if (savedInstanceState == null)
		{
			FragmentTransaction ft = fragmentManager.beginTransaction();
			ContestEntryFragment f = ContestEntryFragment.newInstance(data);
			ft.replace(R.id.content_frame, f, "ContestEntryFrag");
			ft.commit();
		}

        // Runs the committed transaction at once, so the fragment is attached before onCreate
        // returns instead of on a later pass of the main loop.
        fragmentManager.executePendingTransactions();
	}

    @Override
    protected void populateViews()
    {
        setContentView(R.layout.contest_entry_activity);

        ActionBar ab = getActionBar();
        ab.setDisplayOptions(0, ActionBar.DISPLAY_SHOW_TITLE);
        ab.setDisplayOptions(0, ActionBar.DISPLAY_SHOW_HOME);
        ab.setDisplayShowCustomEnabled(true);
        ab.setDisplayShowHomeEnabled(false);
        ab.setDisplayShowTitleEnabled(false);
        setActionBarTitle(data.title);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(getMenuResource(), menu);
        // Returning true shows the menu; ContestEntryFragment looks up R.id.action_redeem in it,
        // so that item must be in R.menu.redeem.
        return true;
    }

    @Override
    protected int getMenuResource()
    {
        return R.menu.redeem;
    }

}
