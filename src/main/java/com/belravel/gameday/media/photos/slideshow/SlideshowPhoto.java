package com.belravel.gameday.media.photos.slideshow;

import com.belravel.gameday.media.photos.data.Photo;
import com.belravel.gameday.social.SocialShareData;

import java.io.Serializable;

/**
 * A photo as represented on the slideshow screen. Contains detail information as well as the image URL.
 */
public class SlideshowPhoto implements Serializable{
	
	/**
	* Serial ID needed for implementing Serializable interface.
	* Allows us to pass this object via intents.
	 */
	private static final long serialVersionUID = -8496827099178642351L;
	
	public String id;
	public String description;
	public String socialUrl;
	public String imageUrl;
	public SocialShareData social;

    public int counter;
	
	/**
	 * Copies only what the slideshow shows or loads; thumbUrl and galleryTitle are dropped.
	 * counter stays 0 until the slideshow sets it to the list position.
	 */
	public SlideshowPhoto(Photo fullPhoto){
		id = fullPhoto.id;
		description = fullPhoto.description;
		socialUrl = fullPhoto.socialUrl;
        imageUrl = fullPhoto.imageUrl;
		social = fullPhoto.social;
	}
	
}
