package com.belravel.gameday.util;

import java.io.Serializable;

//Class to store small objects, primarily for use in fragment arguments, so that fragments can be implemented in the default
//apps without extending the fragments in client apps
public class FragmentConfig implements Serializable{
	
	/**
	 * A fixed id, so serialized fragment arguments still deserialize while the fields stay
	 * compatible.
	 */
	private static final long serialVersionUID = -1421146138478838526L;
	
	public String web_config_url = "";
	public String title = "";
	public String title_logo = "";
	/**
	 * Unlike the other strings, this has no default and stays null until set.
	 */
	public String resource_major;
	
	public String resource_minor = "";
	
	//special items that can't be added to FragmentConfig, so being added later as needed
	public boolean large_items = false;
	
}
