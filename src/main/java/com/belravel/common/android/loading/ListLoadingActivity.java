package com.belravel.common.android.loading;

import android.widget.ListView;

/**
 * A LoadingActivity whose page is a list: the layout RESOURCE_LAYOUT holding the ListView
 * RESOURCE_ID_LIST.
 */
public abstract class ListLoadingActivity extends LoadingActivity
{
	public static int RESOURCE_ID_LIST = 0;
	public static int RESOURCE_LAYOUT = 0;

	protected ListView list;

	@Override
	protected void populateViews()
	{
		setContentView(RESOURCE_LAYOUT);
		list = (ListView) findViewById(RESOURCE_ID_LIST);
	}
}
