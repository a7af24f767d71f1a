package com.belravel.common.android.activity;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

/**
 * The support FragmentActivity under every screen. When destroyed it lets go of its views and
 * their drawables, so that a finished screen does not keep its bitmaps in memory.
 */
public abstract class MemorySafeActivity extends FragmentActivity
{
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		unbindDrawables(findViewById(android.R.id.content));
	}

	private static void unbindDrawables(View view)
	{
		if (view == null)
			return;
		if (view.getBackground() != null)
			view.getBackground().setCallback(null);
		// An AdapterView's children belong to its adapter and cannot be removed.
		if (view instanceof ViewGroup && !(view instanceof AdapterView))
		{
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++)
				unbindDrawables(group.getChildAt(i));
			group.removeAllViews();
		}
	}
}
