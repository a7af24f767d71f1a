package android.support.v13.app;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for the support-v13 FragmentPagerAdapter, which no registry serves. It pages
 * android.app.Fragments in a ViewPager: each position's fragment is added once under a tag made
 * from the pager id and the position, detached when its page leaves and attached again when it
 * returns. Only the page on screen shows its menu and gets the user-visible hint.
 */
public abstract class FragmentPagerAdapter extends PagerAdapter
{
	private final FragmentManager mFragmentManager;
	private FragmentTransaction mTransaction;
	private Fragment mPrimary;

	public FragmentPagerAdapter(FragmentManager fm)
	{
		mFragmentManager = fm;
	}

	/** Builds the fragment for a position the first time that page is shown. */
	public abstract Fragment getItem(int position);

	private FragmentTransaction transaction()
	{
		if (mTransaction == null)
			mTransaction = mFragmentManager.beginTransaction();
		return mTransaction;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position)
	{
		String tag = "pager:" + container.getId() + ":" + position;
		Fragment fragment = mFragmentManager.findFragmentByTag(tag);
		if (fragment != null)
		{
			transaction().attach(fragment);
		}
		else
		{
			fragment = getItem(position);
			transaction().add(container.getId(), fragment, tag);
		}
		if (fragment != mPrimary)
			show(fragment, false);
		return fragment;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object)
	{
		transaction().detach((Fragment) object);
	}

	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object)
	{
		Fragment fragment = (Fragment) object;
		if (fragment != mPrimary)
		{
			if (mPrimary != null)
				show(mPrimary, false);
			if (fragment != null)
				show(fragment, true);
			mPrimary = fragment;
		}
	}

	private static void show(Fragment fragment, boolean visible)
	{
		fragment.setMenuVisibility(visible);
		fragment.setUserVisibleHint(visible);
	}

	@Override
	public void finishUpdate(ViewGroup container)
	{
		if (mTransaction != null)
		{
			mTransaction.commitAllowingStateLoss();
			mTransaction = null;
			mFragmentManager.executePendingTransactions();
		}
	}

	@Override
	public boolean isViewFromObject(View view, Object object)
	{
		return ((Fragment) object).getView() == view;
	}
}
