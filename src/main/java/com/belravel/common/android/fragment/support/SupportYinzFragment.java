/*
 * Base fragment that prepares shared helpers across its lifecycle: onAttach keeps an inflater for
 * the attached activity, onCreate makes a Handler and formatter and records orientation, and
 * onActivityCreated calls the populateViews hook. It also builds analytics path strings from
 * string resources.
 */
package com.belravel.common.android.fragment.support;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;

import com.belravel.common.android.ui.ViewFormatter;
import com.belravel.common.android.util.config.BaseConfig;

public abstract class SupportYinzFragment extends Fragment {
	
	/**
	 * Zero until assigned elsewhere; getLayoutId returns it unless overridden.
	 */
	public static int LAYOUT_FRAGMENT_BASE;
	
	protected LayoutInflater inflate;
	protected int rotation;	
	protected ViewFormatter format;
	protected Handler handler;
	protected boolean attached;
	
	@Override
	public void onAttach(Activity attached) {
		super.onAttach(attached);
		
		inflate = LayoutInflater.from(attached);
		this.attached = true;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);				
		
		handler = new Handler();			
		format = new ViewFormatter();
		
		// Captured once here, so the orientation helpers report the orientation at creation, not
		// later changes.
		rotation = this.getResources().getConfiguration().orientation;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);	
		populateViews();
	}
	
	@Override
	public void onResume() {
		super.onResume();		
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	
	protected int getLayoutId(){
		return LAYOUT_FRAGMENT_BASE;
	}
	
	protected void populateViews()
	{
		
	}
	

	/**
	 * Posts run on the thread that ran onCreate, the main thread for fragment lifecycle calls;
	 * before onCreate the runnable is silently dropped.
	 */
	public void postOnUiThread(Runnable r) {
		if (handler != null) {
			handler.post(r);
		}
	}
	
	// analytics related methods.
		
	protected int getAnalyticsMajorResource() { return 0; }
	protected int getAnalyticsMinorResource() { return 0; }
	protected boolean usesSimpleAnalytics() {return true; }
	
	protected String getAnalyticsMajorString(){
		int id = getAnalyticsMajorResource();
		return id == 0 ? null: getResources().getString(getAnalyticsMajorResource());
	}
	
	protected String getAnalyticsMinorString(){		
		int id = getAnalyticsMinorResource();
		return  id == 0 ? null: getResources().getString(id);
	}
	
	protected String getAnalyticsTeamId(){
		return BaseConfig.MULTIPLE_URLS ? BaseConfig.CURRENT_URL_ID : null;
	}
	
	/**
	 * Joins major and minor and adds a trailing slash: major "scores" and minor "live" give
	 * "scoreslive/". An empty minor is ignored, and the result is null when neither resource is
	 * set.
	 */
	protected String getAnalyticsGanString()
	{
		String major = getAnalyticsMajorString();
		String minor = getAnalyticsMinorString();
		
		if(minor != null && minor.length() > 0)
		{
			major = major == null ? minor : major + minor;
		}
		
		if(major == null)
			return null;
					
		if(major.charAt(major.length() - 1) != '/')
		{
			major += '/';
		}
		return major;
	}
	
	
	protected boolean isLandscapeOrientation() {
		return rotation == Configuration.ORIENTATION_LANDSCAPE;
	}
	
	protected boolean isPortraitOrientation() {			
		// An undefined orientation is treated as portrait.
		return rotation == Configuration.ORIENTATION_PORTRAIT || rotation == Configuration.ORIENTATION_UNDEFINED;
	}

}
