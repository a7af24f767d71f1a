/*
 * Builds team logo URLs from a team code and a background type, loads them through ThumbnailCache,
 * and looks up each team's primary color from the nfl_teams config. init has to run first: it
 * fills the color map and chooses the NFL or CFL base URL, and until then the color lookups throw
 * NullPointerException on the null map.
 */
package com.belravel.gameday.util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.widget.ImageView;

import com.belravel.common.android.util.ImageCache;
import com.belravel.common.android.util.ThumbnailCache;
import com.belravel.common.android.util.config.ConfigLoader;
import com.belravel.common.android.xml.Node;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class LogoFactory
{
	private static Map<String, Integer> logos;
	private static Map<String, Integer> logosDark;
	private static Map<String, Integer> logosLight;
	private static HashMap<String, String> primaryColors;
	
	public enum BackgroundType
	{
		LIGHT, DARK;
		
		/**
		 * Every value other than DARK, LIGHT included, maps to _light; a null type throws
		 * NullPointerException in the switch.
		 */
		public static String toFileNameString(BackgroundType type)
		{
			switch (type)
			{
			case DARK:
				return "_dark";
				
			default:
				return"_light";
			}
		}
	}
	
	private static String RESOURCE_URL;
	private static final String NFL_RESOURCE_URL = "http://logos.example/nfl/logos/nfl_";
	private static final String CFL_RESOURCE_URL = "http://logos.example/cfl/logos/cfl_";
	private static final String FILE_EXTENSION = ".png";
	
	public static void init(Context c, boolean cfl){
		
		//set up primary colors here
		final ArrayList<Node> teams = ConfigLoader.retrieveConfig("nfl_teams").getChildrenWithName("Team");
		primaryColors = new HashMap<String,String>();
		for (Node n : teams){
			// The key is the TriCode attribute exactly as written, so if a code repeats, the last
			// team's color wins.
			primaryColors.put(n.getAttributeWithName("TriCode"), n.getAttributeWithName("PrimaryHex"));
		}
		
		RESOURCE_URL = cfl ? CFL_RESOURCE_URL : NFL_RESOURCE_URL;
	}
	
	public static void logoForTriCode(String code, 
			BackgroundType type, 
			Handler handler, 
			final ImageCache.ImageCacheListener listener, 
			final Object object)
	{
		String tricode = code.toLowerCase(Locale.US);
		// For example, code ABC with DARK gives the base URL followed by abc_dark.png.
		final String url = RESOURCE_URL + tricode + BackgroundType.toFileNameString(type) + FILE_EXTENSION;
		
		// A cached image goes to the listener at once on the calling thread; otherwise retrieval
		// is handed to ThumbnailCache with the handler.
		if(ThumbnailCache.containsImageForUrl(url)){			
			listener.onImageRetreived(url, ThumbnailCache.cachedImageForUrl(url), object);			
		}else{			
			ThumbnailCache.retreiveImage(handler, url, listener, object);
		}
	
	}
	
	public static String logoUrl(String code,BackgroundType type)
	{
		String tricode = code.toLowerCase(Locale.US);
		String url = RESOURCE_URL + tricode + BackgroundType.toFileNameString(type) + FILE_EXTENSION;
		return url;
	}
	
	public static void antiAliasLogo(ImageView v)
	{
		// The cast expects a BitmapDrawable; any other drawable type throws ClassCastException.
		BitmapDrawable d = (BitmapDrawable)v.getDrawable();
		if(d!=null){
			d.setAntiAlias(true);
		}
	}
	
	public static String primaryColorForTriCode(String tri){
		return primaryColors.get(tri);
	}
	
	public static int primaryColorIntForTriCode(String tri){
		// Expects the stored value without a leading #, so ff0000 becomes #FF0000 for parseColor;
		// an unknown code gives null and a NullPointerException.
		return Color.parseColor("#"+primaryColors.get(tri).toUpperCase(Locale.US));
	}
	
}
