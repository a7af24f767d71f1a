/*
 * Parses a gallery node into a list of Photo objects. The gallery's Id and Title are read first,
 * then each Photo child under the Photos child becomes one list entry.
 */
package com.belravel.gameday.media.photos.data;

import com.belravel.common.android.xml.Node;

import java.util.ArrayList;

public class PhotoData extends ArrayList<Photo>{
		
	private static final String NODE_ID = "Id";
	private static final String NODE_TITLE = "Title";
	private static final String NODE_PHOTOS = "Photos";
	private static final String NODE_PHOTO = "Photo";
	
	/**
	 * Serial ID needed for implementing Serializable interface.
	 * Allows us to pass this object via intents.
	 */
	private static final long serialVersionUID = 94034295353973404L;
	
	public String id;	
	public String title;	
	
	public PhotoData(Node node){
		id = node.getTextForChild(NODE_ID);
		// Title is read before the loop because each Photo is built with it as its gallery title.
		title = node.getTextForChild(NODE_TITLE);
		Node photo_nodes = node.getChildWithName(NODE_PHOTOS);
		for(Node photo : photo_nodes.getChildrenWithName(NODE_PHOTO))
			super.add(new Photo(photo,title));
	}
}
