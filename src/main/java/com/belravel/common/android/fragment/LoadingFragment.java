package com.belravel.common.android.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belravel.common.android.loading.YinzNodeListener;
import com.belravel.common.android.ui.menu.YinzMenuActivity;
import com.belravel.common.android.util.DLog;
import com.belravel.common.android.xml.Node;

/**
 * LoadingFragment is a fragment that supports the delivery of new node data from the network to the fragment, via the DataLoader
 * interface.
 * There are several dispatching methods defined in this class that manage the Fragment lifecycle as new nodes are pulled in.
 * 
 * For each of these dispatcher methods, there are also corresponding fragment data callbacks. These dispatcher methods and callbacks
 * are described below:
 * 
 * initLoaders                	(dispatcher) - An implementation of this method in subclasses should set the DataLoader for this object.
 * dispatchLoaders            	(dispatcher) - An implementation of this method in subclasses should call dispatchLoad on all dataloaders for
 *                                         this fragment.
 * dispatchLoadersRefresh     	(dispatcher) - An implementation of this method in subclasses should call refresh on all dataloaders for
 *                                         this fragment
 * loadWithNode               	(callback) - Called for each node pulled in, from the background thread.
 * populate                   	(callback) - UI creation callback for when data from dispatchLoaders should be placed into the UI.
 * loadRefreshWithNode        	(callback) - Called for each node pulled in by a refresh load, from the background thread.
 * populateRefresh            	(callback) - UI refresh callback for when data from dispatchLoadersRefresh should be placed into the UI.
 * shouldRefreshOnResume      	(dispatcher) - A bool indicating whether the fragment should be refreshed when it resumes.
 *                                         Default is false.
 * isLoading()                	(dispatcher) - This is the call to check for whether at any point loading is being called for this fragment.
 *                                         Returns true when at least one of the REQUIRED views for this fragment is in the process of
 *                                         loading.
 */
public class LoadingFragment extends YinzFragment implements YinzNodeListener
{	

	// A LoadListener is an activity level entity which can facilitate the braodcasting of loading pattern completion events to many different consumers. This is particularly useful when an activity has multiple fragments that do not themselves unify the loading pattern.
	public interface LoadListener
	{
		/**
		 * onLoadBegin comes from dispatchLoaders. onLoadComplete comes from populate once
		 * isLoading is false, or from DataLoader after a server error.
		 */
		public void onLoadBegin();
		public void onLoadComplete();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		DLog.v("calling on create in loading frag, already returned from yinz frag");		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		DLog.v("calling onCreateVIew in loading frag");
		
		
		return super.onCreateView(inflater, container, savedInstanceState);
	}
	
	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		// The listener is set only when the host activity implements LoadListener. Otherwise begin
		// and complete notifications are skipped.
		if (activity instanceof LoadListener)
		{
			loadListener = (LoadListener)activity;
		}
	}
	
	protected LoadListener loadListener;
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		
		// initLoaders must run first, because dispatching uses the loaders it creates. The
		// fragment is added by now, so the DataLoader parent check passes.
		this.initLoaders(); // for subclasses implementations
		this.dispatchLoaders(); // for subclass implementations
	}
	
	@Override
	public void onResume(){
		super.onResume();
		
		// onResume follows onActivityCreated. A first refresh here is therefore skipped by
		// DataLoader.refresh while the initial load is still marked as loading.
		if (shouldRefreshOnResume())
		{
			this.dispatchLoadersRefresh(false);
		}
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
		// LoadingFragment does not currently make use of this
	}
	
	public void refresh(){
		this.dispatchLoadersRefresh(false);
	}
	
	// Implementers should call once on first view generation to enqueue loading of the node apart of this fragment
	protected void initLoaders()
	{
		
	}

	// Implementers should call dispatchLoad on all the loaders which this fragment needs to run
	protected void dispatchLoaders()
	{
		// Overrides should call super so the activity listener hears that loading began.
		if (loadListener != null)
		{
			loadListener.onLoadBegin();
		}
	}
	
	// Implementers should call refresh on all the loaders which this refresh needs to run
	protected void dispatchLoadersRefresh(boolean showPopup)
	{

	}

	// Handler responsible for figuring out what to do with the node from background thread. Based on the loader_type id, it will either load the node's data on the background thread, or handoff to the main thread for further data loading
	protected void loadWithNode(int loader_type, Node nd)
	{

	}
	
	// Handler for loading JSON from a API/Service loader called internally from DataLoader
	protected void loadWithJSON(int loader_type, String json)
	{
		
	}

	// When the load, as defined by loader_type, is completed, populate the view (if this load is required)
	protected void populate(int loader_type)
	{
		// Overrides should call super. The listener hears completion only when isLoading reports
		// false, meaning every required loader has finished.
		if (loadListener != null)
		{
			if (!isLoading())
				loadListener.onLoadComplete();
		}	
	}

	// Refresh equivalent methods
	protected void populateRefresh(int loader_type)
	{
	
	}
	
	/**
	 * Called on the loading thread, and only when the loader's usesSimpleRefresh returns false.
	 */
	protected void loadRefreshWithNode(int loader_type, Node nd)
	{
	
	}
	
	/**
	 * Called only when jsonResponse is true and usesSimpleRefresh returns false.
	 */
	protected void loadRefreshWithJSON(int loader_type, String json)
	{
		
	}
	
	protected boolean shouldRefreshOnResume()
	{
		return false;
	}

	/**
	 * Subclasses should return true while any required DataLoader is loading. With this default,
	 * every populate counts as complete.
	 */
	public boolean isLoading()
	{
		return false;
	}

	public String getAnalyticsKeyFragLoad()
	{
		return analyticsKeyFragLoad;
	}
	
	public String getAnalyticsKeyFragView()
	{
		return analyticsKeyFragView;
	}
	
	public String getAnalyticsKeyFragRequest()
	{
		return analyticsKeyFragRequest;
	}

	@Override
	public void onMarketStatusUpdate() {
		
	}

	@Override
	public void onVenueStatusUpdate() {
		
	}

	// The first ad source received triggers an ad refresh on the UI thread; later ones only replace the stored source
	@Override
	public void setAdSource(YinzMenuActivity.AdSource adSource)
	{
		if (this.adSource==null){
			this.adSource = adSource;
			this.postOnUiThread(new Runnable()
			{
				public void run()
				{
					refreshAd();
				}
			});
		}else{
			DLog.v("Updating ad");
			this.adSource = adSource;
		}
	}

	@Override
	protected YinzMenuActivity.AdSource getDefaultAdSource()
	{
		return null;
	}
}
