/*
 * Holds one camera feed parsed from an XML node: its Id and Title attributes, plus the text of its
 * ThumbUrl and Url children.
 */
package com.belravel.gameday.live;

import android.graphics.Bitmap;

import com.belravel.common.android.xml.Node;

import java.io.Serializable;

public class CameraAngle implements Serializable {
	private static final long serialVersionUID = 6094092638829985971L;
	
	private static final String ATTR_ID = "Id";
	private static final String ATTR_TITLE = "Title";
	private static final String NODE_THUMB = "ThumbUrl";
	private static final String NODE_URL = "Url";
	
	public CameraAngle(Node cam) {
		this.id			= cam.getAttributeWithName(ATTR_ID);
		this.title		= cam.getAttributeWithName(ATTR_TITLE);
		this.thumbUrl	= cam.getTextForChild(NODE_THUMB);
		this.url		= cam.getTextForChild(NODE_URL);
	}
	
	public String id;
	public String title;
	public String thumbUrl;
	public String url;
	
	/**
	 * The constructor does not set these fields. Until they are assigned, thumb is null and index
	 * is 0.
	 */
	public Bitmap thumb;
	public int index;
}
