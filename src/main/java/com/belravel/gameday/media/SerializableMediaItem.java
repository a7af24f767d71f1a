/*
 * Holds a serializable copy of a media item's display and link fields so it can be passed between
 * activities as an Intent extra, which is how AudioActivity receives the item it plays.
 */
package com.belravel.gameday.media;

import com.belravel.common.android.xml.Node;

import java.io.Serializable;

public class SerializableMediaItem implements Serializable{
	
	private static final long serialVersionUID = 2575127344923817226L;
	
	// --- Constructors ---
	
	public SerializableMediaItem(Node node) { 
		
	}
	/**
	 * Copies field by field, so a field added to both classes must also be added here or it stays
	 * unset in the copy.
	 */
	public SerializableMediaItem(MediaItem item) {
		type = item.type;
		title = item.title;
		description = item.description;
		date = item.date;
		url = item.url;
		thumbUrl= item.thumbUrl;
		id = item.id;
		socialUrl = item.socialUrl;
	}
	
	// --- Fields ---
	
	public MediaItem.Type type;								// type of item
	public String title;									// item title
	public String description;								// item description
	public String date;
	public String url;
	public String thumbUrl;
	public String id;
	public String socialUrl;
}
