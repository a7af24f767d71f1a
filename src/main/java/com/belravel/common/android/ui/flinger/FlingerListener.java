package com.belravel.common.android.ui.flinger;

/**
 * Callbacks of a HorizontalFlingerLayout.
 */
public interface FlingerListener
{
	/**
	 * Called after children are added or removed.
	 * 
	 * @param childCount the number of children now held
	 * @param selectedIndex the index of the selected child
	 */
	public void onChildCountChanged(int childCount, int selectedIndex);

	/**
	 * Called when the layout snaps to a child.
	 */
	public void onSelectedChildChanged(int selectedIndex);

	/**
	 * Called on a single tap on the layout.
	 */
	public void onFlingerClicked();
}
