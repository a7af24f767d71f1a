/*
 * Click tag naming an item by id and title; isLocation is always the opposite of isEvent.
 */
package com.belravel.gameday.events;

public class InfoButton {
	public String id;
	public String title;
	public boolean isLocation;
	public boolean isEvent;
	
	public InfoButton(String ID, String titleText, Boolean event) {
		id = ID;
		title = titleText;
		isEvent = event;
		isLocation = !isEvent;
	} 
}
