/*
 * A saved location message holding a title, a description and a URL, serialized as part of an
 * ArrayList<Message> in gimbal_messages.ser.
 */
package com.belravel.gameday.gimbal;

import java.io.Serializable;

public class Message implements Serializable
{
	private static final long serialVersionUID = -1572859978407038018L;
	public String title;
	public String description;
	public String yc_url;
	
	public Message(String t, String d, String y) 
	{
		title = t;
		description = d;
		yc_url = y;
	}
}
