package com.belravel.common.android.ui.menu;

import android.view.View;

/**
 * Settings shared by the navigation menus, and the listener told when a menu entry is used.
 */
public class NavigationMenu
{
	/** Set from the app config's NavToggleMod. */
	public static boolean TOGGLE_MODIFIED = false;

	public interface NavigationMenuListener
	{
		public void navigationItemClicked(NavigationMenuEntry entry);

		/** Hands over the row view made for an entry, such as a radio row. */
		public void navigationViewProvided(NavigationMenuEntry entry, View view);
	}
}
