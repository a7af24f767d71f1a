/*
 * Holds an item id and title for a view tag.
 */
package com.belravel.gameday.events;

public class DirectionsButton
{
	String id;
	String title;
	
	public DirectionsButton(String id, String title)
	{
		this.id = id;
		this.title = title;
	}
}
