/*
 * Fetches a document for a fragment or activity parent and hands it back through callbacks. A
 * dispatchLoad or refresh call builds a URL from a canned resource id, a getLoadingUrl override,
 * or BASE_URL plus a path string resource and an optional id. load then starts a new thread that
 * runs loadSync. loadSync opens the connection and passes JSON text, or a parsed Node whose
 * YinzNode child is first applied through YinzNodeHandler, to the wrapper's load callback on that
 * thread. It then clears loading and posts populateCallback to the UI thread, while failures go to
 * serverError.
 */
package com.belravel.common.android.fragment.support;

import android.app.Activity;

import com.belravel.common.android.activity.YinzActivity;
import com.belravel.common.android.fragment.LoadingFragment;
import com.belravel.common.android.loading.YinzNodeHandler;
import com.belravel.common.android.loading.YinzNodeListener;
import com.belravel.common.android.network.Connection;
import com.belravel.common.android.network.ConnectionFactory;
import com.belravel.common.android.util.DLog;
import com.belravel.common.android.util.Popup;
import com.belravel.common.android.util.config.BaseConfig;
import com.belravel.common.android.xml.Node;
import com.belravel.common.android.xml.NodeFactory;

public class SupportDataLoader
{

	/**
	 * Each constructor sets one of the two parent fields together with its is...Parent flag; the
	 * flags decide which object resolves resources and receives UI-thread posts.
	 */
	private SupportLoadingFragment parent_fragment;
	private boolean isFragmentParent;
	private YinzActivity activity;
	private boolean isActivityParent;
	private boolean reportGeo;
	
	/**
	 * Tag handed back to the fragment's populate and load callbacks, so one fragment can tell
	 * several loaders apart.
	 */
	private int loader_type;
	
	/**
	 * Appended to the path resource in buildLoadingPath; the id-taking dispatchLoad overloads
	 * overwrite it before loading.
	 */
	protected String loadingId = null;
	
	private boolean pageLoadMode;
	/**
	 * Set true on the calling thread before a load starts and cleared on the loader thread when
	 * loadSync returns; volatile makes the change visible to refresh and isLoading callers on
	 * other threads.
	 */
	private volatile boolean loading;
	/**
	 * Selects the JSON branch in loadSync; only the three-argument constructor sets it, so other
	 * loaders parse XML Nodes.
	 */
	private boolean jsonResponse;
	
	/**
	 * Callbacks for one load: loadCallback or loadJSONCallback run on the loader thread,
	 * populateCallback runs on the UI thread afterwards.
	 */
	public static abstract class LoadFunctionWrapper
	{
		public abstract void loadCallback(Node n);
		
		public abstract void loadJSONCallback(String jsonString);
		
		public abstract void populateCallback();
		
		/**
		 * Wraps populateCallback so loadSync can post the same object to either a Handler or
		 * runOnUiThread.
		 */
		final public Runnable populateRunnable = new Runnable()
		{
			@Override
			public void run() 
			{
				populateCallback();
			}
		};
	}
	
	/**
	 * An activity-parented loader is ignored by dispatchLoad(boolean), dispatchLoad(String,
	 * boolean) and refresh(boolean); only the wrapper-taking methods load for it.
	 */
	public SupportDataLoader(int loader_type, YinzActivity activity)
	{
		this.loader_type = loader_type;
		this.activity = activity;
		isActivityParent = true;
	}
	
	public SupportDataLoader(int loader_type, SupportLoadingFragment parent)
	{
		this.loader_type = loader_type;
		parent_fragment = parent;
		isFragmentParent = true;
	}
	
	public SupportDataLoader(int loader_type, SupportLoadingFragment parent, boolean jsonResponse)
	{
		this.loader_type = loader_type;
		parent_fragment = parent;
		this.jsonResponse = jsonResponse;
		isFragmentParent = true;
	}
	
	public void reportLocationParameters(boolean report) {
		reportGeo = report;
	}
	
	protected String getLoadingUrl()
	{
		return null;
	}
	
	protected int getLoadingPath()
	{
		return 0;
	}
	
	protected String getLoadingId()
	{
		return loadingId;
	}
	
	/**
	 * Returning false makes dispatchLoad skip the network and only schedule population on the UI
	 * thread.
	 */
	protected boolean loadRequired()
	{
		return true;
	}
	
	/**
	 * When false, refresh(boolean) routes results to the fragment's loadRefresh... methods and
	 * populateRefresh instead of the normal callbacks.
	 */
	protected boolean usesSimpleRefresh()
	{
		return true;
	}
	
	protected int getCannedLoadingId()
	{
		return 0;
	}
	
	/**
	 * A canned load happens only when BaseConfig.CANNED is also set.
	 */
	protected boolean cannedEnabled()
	{
		if(getCannedLoadingId() == 0)
		{
			return false;
		}
		else
		{
			return true;
		}
	}
	
	/**
	 * Priority: canned id in canned mode, then a getLoadingUrl override, then BASE_URL plus
	 * buildLoadingPath. For example a path resource "news/" with loadingId "17" gives BASE_URL +
	 * "news/17", and a canned id of 42 gives "42", which loadSync turns back into a resource id.
	 * Null means the parent cannot resolve resources yet.
	 */
	private String buildLoadingUrl()
	{
		String loadingUrl;
		loadingUrl = getLoadingUrl();
		
		if(BaseConfig.CANNED && cannedEnabled())
		{
			loadingUrl = String.valueOf(getCannedLoadingId());
		}
		else if(loadingUrl == null)
		{
	    	String pathUrl = buildLoadingPath();
	    	if(pathUrl != null)
	    	{
	    		loadingUrl = ""+BaseConfig.BASE_URL+buildLoadingPath();
	    	}
	    	else
	    	{
	    		loadingUrl = null;
	    	}
		}
		
		return loadingUrl;
	}
	
	/**
	 * Returns null if the fragment is missing or not added, since a detached fragment cannot call
	 * getResources, or if the activity is null. Otherwise it returns the path resource text
	 * followed by loadingId when one is set.
	 */
	private String buildLoadingPath()
	{
		String toReturn = null;
		
		if(isFragmentParent && (parent_fragment == null || !parent_fragment.isAdded()))
		{
			DLog.v("DATA LOADER CANNOT LOAD - PARNET FRAGMENT WAS NULL OR WAS NOT YET ADDED TO ACTIVITY");
		}
		else if(isActivityParent && activity == null)
		{
			DLog.v("DATA LOADER CANNOT LOAD - ACTIVITY IS NULL");
		}
		else
		{
			toReturn = "";
			if(parent_fragment != null)
			{
				toReturn += (parent_fragment.getResources().getString(getLoadingPath()));
			}
			else if(activity != null)
			{
				toReturn += (activity.getResources().getString(getLoadingPath()));
			}
			String id = getLoadingId();
			if(id != null)
			{
				toReturn += (id);
			}
		}
		
		return toReturn;
	}
	
	/**
	 * Fragment-only entry point: results go to loadWithNode or loadWithJSON and then populate,
	 * each tagged with loader_type. The argument is passed to load as its popupOnErr flag, so it
	 * decides whether a failure shows a popup.
	 */
	public void dispatchLoad(boolean pageLoadMode)
	{
		if(isActivityParent)
		{
			return;
		}
		if(!this.loadRequired())
		{
			if(parent_fragment != null)
			{
				parent_fragment.postOnUiThread(new Runnable()
				{
					@Override
					public void run() 
					{
						parent_fragment.populate(loader_type);
					}
				});
			}
		}
		else
		{
			String loadingUrl;
			loadingUrl = buildLoadingUrl();	
	    	
	    	// A null URL means the parent was not ready; nothing is loaded and loading stays
	    	// unchanged.
	    	if(loadingUrl != null)
	    	{
	    		loading = true;
	    		load(loadingUrl, new LoadFunctionWrapper()
    			{
	    			@Override
	    			public void populateCallback() 
	    			{
	    				parent_fragment.populate(loader_type);
	    			}
	    			
    				@Override
    				public void loadCallback(Node n)
    				{
    					parent_fragment.loadWithNode(loader_type, n);
    				}
    				
    				@Override
    				public void loadJSONCallback(String jsonString)
    				{
    					parent_fragment.loadWithJSON(loader_type, jsonString);
    				}

    			}, this.pageLoadMode, pageLoadMode, true);	    		
	    		
	    	}
			
		}
	}
	
	/**
	 * Works for either parent; when no load is needed, populateCallback is still posted to the UI
	 * thread so callers get the same completion path.
	 */
	public void dispatchLoad(final LoadFunctionWrapper wrapper, boolean popupOnErr)
	{
		if(!this.loadRequired())
		{
			if (isFragmentParent) {
				parent_fragment.postOnUiThread(new Runnable() {
					@Override
					public void run() {
						wrapper.populateCallback();
					}
				});
			} else if (isActivityParent) {
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						wrapper.populateCallback();
					}
				});
			}
		} else {
			String loadingUrl;
			loadingUrl = buildLoadingUrl();	
	    	
	    	if(loadingUrl != null)
	    	{
	    		loading = true;
	    		load(loadingUrl, wrapper, this.pageLoadMode, popupOnErr, true);
	    	}
		}
	}
	
	/**
	 * Sets loadingId first so buildLoadingPath appends it; the third argument becomes the
	 * popupOnErr flag.
	 */
	public void dispatchLoad(String id, LoadFunctionWrapper f, boolean pageLoadMode)
	{
		loadingId = id;
		dispatchLoad(f, pageLoadMode);
	}
	
	public void dispatchLoad(String id, boolean pageLoadMode)
	{
		if(isActivityParent)
		{
			return;
		}
		loadingId = id;
		dispatchLoad(pageLoadMode);
	}
	
	public boolean isLoading()
	{
		return loading;
	}

    /**
     * Loads BASE_URL followed by the string resource given as path,
     * resolved through the parent fragment or activity.
     * @param path, the string resource holding the path to append to BASE_URL
     * @param f, the LoadFunctionWrapper
     */
    protected void loadWithPath(int path, LoadFunctionWrapper f, boolean pageLoadMode, boolean popupOnErr, boolean useGenericHandler)
    {
    	// Unlike dispatchLoad, this ignores loadRequired, getLoadingUrl and loadingId and leaves
    	// loading untouched; with no usable parent nothing is loaded.
    	if (BaseConfig.CANNED && cannedEnabled())
    	{
    		load(String.valueOf(getCannedLoadingId()), f, pageLoadMode, popupOnErr, useGenericHandler);
    	} 
    	else if (isFragmentParent && parent_fragment != null) 
    	{
			load(BaseConfig.BASE_URL + parent_fragment.getResources().getString(path),
					f, pageLoadMode, popupOnErr, useGenericHandler);
		} 
    	else if (isActivityParent && activity != null) 
    	{
			load(BaseConfig.BASE_URL + activity.getResources().getString(path),
					f, pageLoadMode, popupOnErr, useGenericHandler);
		}
    }
	
	/**
	 * Each call starts its own thread, so overlapping loads may finish in any order.
	 */
	protected void load(final String url, final LoadFunctionWrapper functionWrapper, final boolean pageLoadMode, final boolean popupOnErr, final boolean useGenericHandler)
	{
		Thread thread = new Thread()
		{
			@Override
			public void run()
			{
				loadSync(url, functionWrapper, pageLoadMode, popupOnErr, useGenericHandler);
			}
		};		
		thread.start();
	}
	
	
	
	protected void loadSync(final String url, final LoadFunctionWrapper functionWrapper, final boolean pageLoadMode, final boolean popupOnErr, final boolean UseGenericErrHandler)
	{
    	Connection connection;
    	// In canned mode url holds a decimal resource id, which is opened as a local resource
    	// through the parent's activity; with no parent, loading is cleared and no callback runs.
    	if(BaseConfig.CANNED && cannedEnabled())
		{
			if(isFragmentParent && parent_fragment != null)
			{
				connection = ConnectionFactory.openResource(parent_fragment.getActivity(), Integer.valueOf(url));
			} 
			else if(isActivityParent && activity != null)
			{
				connection = ConnectionFactory.openResource(activity, Integer.valueOf(url));
	    	}
    		else
    		{
				loading = false;
				return;
    		}
		}
		else
		{
			// Factories at version 1 or later take an extra argument carrying the
			// reportLocationParameters flag; older ones get the call without it.
			if(ConnectionFactory.CONNECTION_FACTORY_VERSION >= 1) {
				connection = ConnectionFactory.getConnection(
						url,
						ConnectionFactory.RequestMethod.GET,
						null,
						null,
						null,
						true,
						true,
						reportGeo);
			}
			else {
				connection = ConnectionFactory.getConnection(
						url,
						ConnectionFactory.RequestMethod.GET,
						null,
						null,
						null,
						true,
						true);
			}
		}
		
    	// Only a 200 with a body counts as success; every other outcome goes to serverError with
    	// the connection's code.
    	if(connection.code == 200 && connection.data != null)
    	{
			if(this.jsonResponse) {	
				functionWrapper.loadJSONCallback(new String(connection.data));
			}
			else {			
				Node n = NodeFactory.nodeFromBytes(connection.data);
				// An XML response without a YinzNode child is reported as error code 101, and none
				// of the wrapper's callbacks run.
				if(!n.hasChildWithName("YinzNode"))
				{
					serverError(101, pageLoadMode, popupOnErr);
					loading = false;
					return;
				}
				else
				{
					Node yinzNode = n.getChildWithName("YinzNode");
					YinzNodeListener listener = null;
					// The fragment takes precedence; since SupportLoadingFragment implements
					// YinzNodeListener, a fragment parent is always the listener, and an activity
					// is the listener only when it implements the interface.
					if(parent_fragment != null)
					{
						if(parent_fragment instanceof YinzNodeListener)
						{
							listener = (YinzNodeListener) parent_fragment;
						}
					}
					else if(activity != null)
					{
						if(activity instanceof YinzNodeListener)
						{
							listener = (YinzNodeListener) activity;
						}
					}
					YinzNodeHandler.updateNode(yinzNode, listener);
				}
				
				functionWrapper.loadCallback(n);
			}
    		
    		// Cleared before populate is posted, so a populate that checks isLoading sees this
    		// loader as finished.
    		loading = false;
    		
    		if(isFragmentParent && parent_fragment != null)
    		{
    			parent_fragment.postOnUiThread(functionWrapper.populateRunnable);
    		} 
    		else if(isActivityParent && activity != null)
    		{
    			activity.runOnUiThread(functionWrapper.populateRunnable);
    		}	
    	}
    	else
    	{	    	    	    	
    		DLog.v("Error connecting to (" + url + ") ["+connection.code+"]");
    		serverError(connection.code, pageLoadMode, popupOnErr);
    		loading = false;
    	}
	}
	
	/**
	 * Skipped for activity parents and while a load is in flight. The wrapper sends results
	 * through the normal or the refresh callbacks depending on usesSimpleRefresh.
	 */
	public void refresh(boolean popupOnErr)
	{
		if(isActivityParent || loading)
		{
			return;
		}
		
		String loadingUrl;
		loadingUrl = buildLoadingUrl();
		
		if(loadingUrl == null)
		{
			return;
		}
		loading = true;
		this.load(loadingUrl, new LoadFunctionWrapper()
    	{
			@Override
			public void populateCallback() 
			{
				if(SupportDataLoader.this.usesSimpleRefresh())
				{
					parent_fragment.populate(SupportDataLoader.this.loader_type);
				} 
				else
				{
					parent_fragment.populateRefresh(SupportDataLoader.this.loader_type);
				}
				   					    			
			}
				
			@Override
			public void loadCallback(Node n)
			{
				if(SupportDataLoader.this.usesSimpleRefresh())
				{
					parent_fragment.loadWithNode(loader_type, n);
				} 
				else
				{
    				parent_fragment.loadRefreshWithNode(loader_type, n);
				}   					    			
			}
    		
			@Override
			public void loadJSONCallback(String jsonString)
			{
				if(SupportDataLoader.this.usesSimpleRefresh())
				{
					parent_fragment.loadWithJSON(loader_type, jsonString);
				} 
				else
				{
					parent_fragment.loadRefreshWithJSON(loader_type, jsonString);
				}   					    			
			}

		}, false, popupOnErr, false);
		
		
	}	
	
	/**
	 * Skips only while loading; it does not set loading itself, and it runs for either parent
	 * type.
	 */
	public void refresh(LoadFunctionWrapper wrapper, boolean popupOnError)
	{
		if (!loading) {
			String loadingUrl;
			loadingUrl = buildLoadingUrl();
			load(loadingUrl, wrapper, false,
					popupOnError, false);
		}
	}
	
	/**
	 * Prefers the fragment's activity, which is null for a detached fragment, and then neither the
	 * popup nor the listener runs. Any exception from the popup or the listener is printed and
	 * swallowed, so loadSync still clears loading afterwards.
	 */
	protected void serverError(int code, boolean pageLoadMode, boolean popupOnErr)
	{
		try
		{
			Activity curActivity = null;
			if (isFragmentParent && parent_fragment != null) {
				curActivity = parent_fragment.getActivity();
			} else if (isActivityParent && activity != null) {
				curActivity = activity;
			} 
			
			if(popupOnErr && curActivity != null)
			{
				String title = Connection.errorPopupTitle(code);
				String message = Connection.errorPopupMessage(code);		
				Popup.popup(curActivity, title, message);
			}
			
			// Let a listening activity know that loading has ended.
			if(curActivity != null && (curActivity instanceof LoadingFragment.LoadListener))
			{
				((LoadingFragment.LoadListener) curActivity).onLoadComplete();
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
}
