/*
 * Serializable holder of settings for one media screen, passed as a fragment argument and saved in
 * instance state.
 */
package com.belravel.gameday.media;

import java.io.Serializable;

/**
 * media configuration data
 */
public class MediaConfig implements Serializable
{
	private static final long serialVersionUID = -1421146138478838526L;
	
	public String path_res_id = "";
	public String path = "";
	public String sponsor_image_url = "";
	public String title = "";
	public String title_logo = "";
	
	public String param_string = "";
	
	public boolean enableYear;
	public boolean enableCategory;
	public boolean enableRound;
	
	public boolean hide_comp_selector;
	
	public boolean hasExtraUrl;
	
	/**
	 * When null, MediaFragment lists items of every type; otherwise only items of this type.
	 */
	public MediaItem.Type type;
}
