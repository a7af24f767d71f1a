/*
 * Holds one photo entry read from an XML node. The constructor copies the Id, Description,
 * SocialUrl, ImageUrl and ThumbUrl child texts into public fields and wraps the Social child in a
 * SocialShareData; the bitmaps and counter are not set here.
 */
package com.belravel.gameday.media.photos.data;

import android.graphics.Bitmap;

import com.belravel.common.android.xml.Node;
import com.belravel.gameday.social.SocialShareData;

public class Photo{
	
	private static final String NODE_ID = "Id";
	private static final String NODE_DESC = "Description";
	private static final String NODE_SOCIAL = "Social";
	private static final String NODE_SOCIAL_URL = "SocialUrl";
	private static final String NODE_IMG = "ImageUrl";
	private static final String NODE_THUMB = "ThumbUrl";
	
	public Bitmap thumb;
	public Bitmap image;
	public String galleryTitle = "";
	
	public String id;
	public String description;
	public String socialUrl;
	public String imageUrl;
	public String thumbUrl;
	public SocialShareData social;

    public int counter;
	
	/**
	 * The gallery title comes from the caller, not the node, so every photo carries its parent
	 * gallery's title.
	 */
	public Photo(Node node,String galleryTitle){
		id = node.getTextForChild(NODE_ID);
		description = node.getTextForChild(NODE_DESC);
		socialUrl = node.getTextForChild(NODE_SOCIAL_URL);
		imageUrl = node.getTextForChild(NODE_IMG);
		thumbUrl = node.getTextForChild(NODE_THUMB);
		social = new SocialShareData(node.getChildWithName(NODE_SOCIAL));
		this.galleryTitle = galleryTitle;
	}

}
