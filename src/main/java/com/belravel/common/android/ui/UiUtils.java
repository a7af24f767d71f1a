package com.belravel.common.android.ui;

import android.content.Context;

/**
 * Small helpers shared by the views.
 */
public class UiUtils
{
	/**
	 * Converts density-independent pixels to pixels for the context's display, rounded to the
	 * nearest pixel. For example, 40 dips at density 1.5 give 60 px.
	 */
	public static int pixelsFromDips(int dips, Context context)
	{
		final float density = context.getResources().getDisplayMetrics().density;
		return Math.round(dips * density);
	}
}
