package com.belravel.common.android.util;

import java.util.HashSet;
import java.util.Set;

/**
 * Tells which app ids use the dark theme, for apps that switch between themes.
 */
public class ThemeManager
{
	/** App ids whose theme is dark; filled by the config of an app with several themes */
	public static final Set<String> DARK_THEMED_IDS = new HashSet<String>();

	public static boolean darkThemed(String appId)
	{
		return DARK_THEMED_IDS.contains(appId);
	}
}
