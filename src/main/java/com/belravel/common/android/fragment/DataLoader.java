package com.belravel.common.android.fragment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Fragment;

import com.belravel.common.android.activity.YinzActivity;
import com.belravel.common.android.analytics.AnalyticsManager;
import com.belravel.common.android.analytics.YinzAnalyticsInterface;
import com.belravel.common.android.loading.YinzNodeHandler;
import com.belravel.common.android.loading.YinzNodeListener;
import com.belravel.common.android.network.Connection;
import com.belravel.common.android.network.ConnectionFactory;
import com.belravel.common.android.util.DLog;
import com.belravel.common.android.util.Popup;
import com.belravel.common.android.util.config.BaseConfig;
import com.belravel.common.android.xml.Node;
import com.belravel.common.android.xml.NodeFactory;

import java.util.ArrayList;

/**
 * DataLoader is a class that assists in performing many different types of loading operations
 * 
 * The responsibility of the DataLoader is to relieve the LoadingFragment of having to write loading
 * code in each fragment.
 */
@TargetApi(11)
public class DataLoader
{
	/**
	 * LoadFunctionWrapper is a wrapper functional equivalent to a closure.
	 * The DataLoader will call loadCallback (or loadJSONCallback), boxing the results into a form the Fragment can consume.
	 * Afterwards populateCallback is executed on the UI thread through populateRunnable.
	 */
	public static abstract class LoadFunctionWrapper
	{
		/**
		 * Runs on the loading thread, before populateCallback is posted to the UI thread. It is
		 * used only when jsonResponse is false.
		 */
		public abstract void loadCallback(Node resultNode); 
		/**
		 * Receives the whole response body as a string. It is used only when jsonResponse is true.
		 */
		public abstract void loadJSONCallback(String json);
		public abstract void populateCallback();

		/**
		 * One runnable per wrapper. It is posted only after a 200 response with a body has been
		 * handed to the load callback, and never on the error path.
		 */
		public final Runnable populateRunnable = new Runnable() {
			@Override
			public void run() {
				populateCallback();
			}
		};
	}

	// Whether responses are handed over as JSON strings instead of parsed nodes
	private boolean jsonResponse;
	
	// The instance of LoadingFragment this loader is associated with
	private LoadingFragment parent_fragment = null;
	
	private boolean isFragmentParent = false;
	private boolean isActivityParent = false;
	
	// Determines whether the fragment uses the given load method for page loads or refresh loads.
	// Dispatched loads report to the parent's page load, which AnalyticsManager ignores once ended.
	private boolean pageLoadMode = true;
	
	/**
	 * This flag reaches the connection only when ConnectionFactory.CONNECTION_FACTORY_VERSION is
	 * at least 1.
	 */
	private boolean reportGeo;
	
	public DataLoader(int loader_type, YinzActivity activity) {
		this.loader_type = loader_type;
		this.activity = activity;
		this.isActivityParent = true;
	}
	
	/**
	 * Wherever resources or the UI thread are needed, analyticsInterface is cast to Activity. So
	 * it must be an Activity whenever isActivity is true.
	 */
	public DataLoader(int loader_type, YinzAnalyticsInterface analyticsInterface, boolean isActivity) {
		this.loader_type  = loader_type;
		this.analyticsInterface = analyticsInterface;
		this.isActivityParent = isActivity;
	}
	
	public DataLoader(int loader_type, YinzAnalyticsInterface analyticsInterface, boolean isActivity, boolean jsonResponse) {
		this.loader_type  = loader_type;
		this.analyticsInterface = analyticsInterface;
		this.isActivityParent = isActivity;
		this.jsonResponse = jsonResponse;
	}
	
	public DataLoader(int loader_type, LoadingFragment parent_fragment)
	{
		this.loader_type = loader_type;
		this.parent_fragment = parent_fragment;
		this.isFragmentParent = true;
	}
	
	public DataLoader(int loader_type, LoadingFragment parent_fragment, boolean jsonResponse)
	{
		this.loader_type = loader_type;
		this.parent_fragment = parent_fragment;
		this.jsonResponse = jsonResponse;
		this.isFragmentParent = true;
	}
	
	public void reportLocationParameters(boolean reportGeo){
		this.reportGeo = reportGeo;
	}
	
	/**
	 * Returns false for null, and for a fragment that is not yet attached or has been detached.
	 */
	public boolean parentFragmentAvailable(Fragment parentFragment){
		return parentFragment != null && parentFragment.isAdded();
	}
	
	private YinzActivity activity;
	
	private YinzAnalyticsInterface analyticsInterface;
	
	/**
	 * Returning null makes the URL BASE_URL plus the string resource of getLoadingPath plus the
	 * loading id.
	 */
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
	
	protected boolean loadRequired()
	{
		return true;
	}

	// REPLACE WITH PREFERABLE REFRESH UI POPULATION METHOD FOR THE FRAGMENT  - DEFAULTS TO DOING THE SAME THING AS THE INITAL LOAD
	protected boolean usesSimpleRefresh()
	{
		return true;
	}
	
	// A non-zero id enables loading from a canned resource
	protected int getCannedLoadingId()
	{
		return 0;
	}

	protected boolean cannedEnabled()
	{
		return getCannedLoadingId() != 0;
	}
	
	/**
	 * Precedence: a canned id wins, even over an explicit URL. Then comes getLoadingUrl, then
	 * BASE_URL plus the resource path. A canned id of 42 becomes the string "42", which loadSync
	 * parses back into a resource id.
	 */
	private String buildLoadingUrl(){
		String url = getLoadingUrl();
		
		if (BaseConfig.CANNED && cannedEnabled())
		{
			url = String.valueOf(getCannedLoadingId());
		}
		else if (url == null)
		{
			// A null path means the parent is unusable. The URL stays null and callers start no
			// load.
			String path = buildLoadingPath();
			if (path!=null){
				url = BaseConfig.BASE_URL + buildLoadingPath();
			}else url = null;
		}

		return url;
	}
	
	/**
	 * Returns null when the parent is unavailable. Otherwise it returns the resource string plus
	 * the id, so "/schedule/" with id "17" gives "/schedule/17".
	 */
	private String buildLoadingPath(){

		String path = null;
		if (isFragmentParent && !parentFragmentAvailable(parent_fragment)){
			DLog.v("DATA LOADER CANNOT LOAD - PARNET FRAGMENT WAS NULL OR WAS NOT YET ADDED TO ACTIVITY");
		}else if (isActivityParent && activity==null && analyticsInterface==null){
			DLog.v("DATA LOADER CANNOT LOAD - ACTIVITY IS NULL");
		}else{
			
			path = "";
			// Resources come from the fragment first, then the activity, then the analytics
			// interface cast to Activity.
			if (parent_fragment!=null)
				path = parent_fragment.getResources().getString(getLoadingPath());
			else if (activity != null) path = activity.getResources().getString(getLoadingPath());
			else if (analyticsInterface != null && isActivityParent) path = ((Activity) analyticsInterface).getResources().getString(getLoadingPath());
			
			String id = getLoadingId();
			if (id!=null) path += id;
		}
		
		return path;
	}
	
	protected String loadingId = null ;
	public boolean nodeUpdater = true;
	private int loader_type;
	private volatile boolean loading;
	
	/**
	 * dispatchLoad is the workhorse method that determines whether a load is necessary or not, based upon the response of loadRequired and issues the proper loading call to the network layer
	 * 
	 * After a given load is completed, the LoadingFragment's loading callbacks will be called (including the LoadListener's onLoadComplete if applicable)
	 */
	public void dispatchLoad(boolean showPopup){
		// Loaders built with an activity parent never load through this overload.
		if (!isActivityParent){
			if (!loadRequired())
			{
				if (parentFragmentAvailable(parent_fragment))
				{
					// Even when no network load is needed, populate still runs on the UI thread.
					parent_fragment.postOnUiThread(new Runnable() {
						@Override
						public void run() {
							parent_fragment.populate(loader_type);
						}
					});
				}

			} 
			else 
			{
				String loading_url = buildLoadingUrl();
				loading = loading_url != null;
				
				// A null URL means no load happens and no callback runs.
				if (loading_url!=null) 
					this.load(loading_url, new LoadFunctionWrapper() {
						@Override
						public void populateCallback() {
							parent_fragment.populate(loader_type);
						}
	
						@Override
						public void loadCallback(Node data) {
							parent_fragment.loadWithNode(loader_type, data);
						}

						@Override
						public void loadJSONCallback(String json) {
							parent_fragment.loadWithJSON(loader_type, json);
						}
						
					}, pageLoadMode, showPopup, true );
			}
		}
	}
	
	/**
	 * dispatchLoad is the workhorse method that determines whether a load is necessary or not, based upon the response of loadRequired and issues the proper loading call to the network layer
	 * 
	 * dispatchLoad provides a mechanism by which overridden behavior can be supplied for both initial page loads and for refresh loads
	 */
	public void dispatchLoad(final LoadFunctionWrapper loadFunction, boolean showPopup) {
		
		if (!loadRequired())
		{
			if (isFragmentParent) {
				if (parentFragmentAvailable(parent_fragment)) {
					parent_fragment.postOnUiThread(new Runnable() {
						@Override
						public void run() {
							loadFunction.populateCallback();
						}
					});
				}
			} else if (isActivityParent){
				(activity != null ? activity : (Activity) analyticsInterface).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						loadFunction.populateCallback();
					}
				});
			}

		} 
		else 
		{
			String loading_url = buildLoadingUrl();
			loading = loading_url != null;
			
			if (loading_url!=null) 
				this.load(loading_url, loadFunction, pageLoadMode, showPopup, true);
		}
		
	}
	
	/**
	 * Refer to dispatchLoad(LoadFunctionWrapper, boolean)
	 * 
	 * This method allows for a loading ID string to be passed in, which will be appended to the end of the loader url, enabling multiple loads to occur of the same view type with different IDs 
	 */
	public void dispatchLoad(String id, LoadFunctionWrapper loadFunction, boolean showPopup)
	{
		// The id stays set, so later dispatches and refreshes keep appending it until it is
		// replaced.
		loadingId = id;
		this.dispatchLoad(loadFunction, showPopup);
	}
	
	/**
	 * Refer to dispatchLoad(boolean)
	 * 
	 * This method allows for a loading ID string to be passed in, which will be appended to the end of the loader url, enabling multiple loads to occur of the same view type with different IDs 
	 */
	public void dispatchLoad(String id, boolean showPopup)
	{
		if (!isActivityParent){
			loadingId = id;
			this.dispatchLoad(showPopup);
		}
	}

	public boolean isLoading()
	{
		return loading;
	}

	/**
	 * Loads the url built from the given string resource path (or the canned resource id when canned loading is on)
	 */
	protected void loadWithPath(int path,
			LoadFunctionWrapper functionWrapper,
			boolean usesAnalytics, boolean popupError, boolean showSpinner) {
		// In canned mode the canned resource id is passed as the URL. loadSync turns it back into a
		// resource id.
		if ( BaseConfig.CANNED && cannedEnabled() )
		{
			load(String.valueOf(getCannedLoadingId()), functionWrapper, usesAnalytics, popupError, showSpinner);
		}
		else
		{
			if (isFragmentParent && parent_fragment!=null){
		
				load(BaseConfig.BASE_URL + parent_fragment.getResources().getString(path), functionWrapper, usesAnalytics, popupError, showSpinner);
			
			}else if (isActivityParent && activity!=null){
					
					load(BaseConfig.BASE_URL + activity.getResources().getString(path), functionWrapper, usesAnalytics, popupError, showSpinner);
			
			}else if (analyticsInterface != null && isActivityParent) {
				
				String path_string = ((Activity) analyticsInterface).getResources().getString(path);
				load(BaseConfig.BASE_URL + path_string, functionWrapper, usesAnalytics, popupError, showSpinner);
				
			}
		}

	}
	
	/**
	 * Each call starts its own thread with no queueing. Concurrent loads can finish in any order,
	 * and their load callbacks run on those threads.
	 */
	protected void load(final String url, final LoadFunctionWrapper functionWrapper, final boolean usesAnalytics, final boolean popupError, final boolean showSpinner) {
		Thread loadingThread = new Thread()
		{
			@Override
			public void run(){

				loadSync(url, functionWrapper, usesAnalytics, popupError, showSpinner);
			}
		};
		
		loadingThread.start();
	
	}
	/**
	 * Blocks the calling thread. The load callbacks run here, and only populate is handed to the
	 * UI thread.
	 */
	protected void loadSync(String url, LoadFunctionWrapper functionWrapper, boolean usesAnalytics, boolean popupError, boolean showSpinner){
		
		Connection c;

			
			//open the required connection
			//on the worker thread
		
			if (BaseConfig.CANNED && cannedEnabled())
			{
				if (isFragmentParent && parent_fragment!=null){
					// Integer.valueOf expects the decimal id built by buildLoadingUrl or
					// loadWithPath. Any other string throws NumberFormatException.
					c = ConnectionFactory.openResource(parent_fragment.getActivity(), Integer.valueOf(url));
				}else if (isActivityParent && activity!=null){
					
					c = ConnectionFactory.openResource(activity, Integer.valueOf(url));
				}else {
					loading = false;
					return;
				}
			}
			else
			{
                // Older factory versions have no geo parameter.
                if (ConnectionFactory.CONNECTION_FACTORY_VERSION>=1)
                {
                    c = ConnectionFactory.getConnection(url, ConnectionFactory.RequestMethod.GET, null, null, null, true, true, reportGeo);
                }else{
				    c = ConnectionFactory.getConnection(url, ConnectionFactory.RequestMethod.GET, null, null, null, true, true);
                }
			}

			// Any other outcome goes to serverError with c.code. That includes a 200 response with
			// null data.
			if (c.code == 200 && c.data != null)
			{
				if (jsonResponse){
					// The bytes are decoded with the platform default charset.
					functionWrapper.loadJSONCallback(new String(c.data));
					loading = false;
				}else{

					Node resultNode = NodeFactory.nodeFromBytes(c.data);
			        // A document without a YinzNode child is reported as error 101. Neither the
			        // load callback nor populate runs.
			        if (!resultNode.hasChildWithName("YinzNode"))
			        {
			        	serverError(101, usesAnalytics, popupError);
			            loading = false;
			        	return;
			        }
					Node nd = resultNode.getChildWithName("YinzNode");

			        ArrayList<YinzNodeListener> nodeListeners = new ArrayList<YinzNodeListener>();
			        if( ((parent_fragment != null) && (parent_fragment instanceof YinzNodeListener))) {
			            nodeListeners.add(parent_fragment);
			            Activity attachedActivity = parent_fragment.getActivity();
			            if ((attachedActivity != null) && (attachedActivity instanceof YinzNodeListener)) {
			            	nodeListeners.add((YinzNodeListener) attachedActivity);
			            }
			        }
			        if (activity!=null){
				        if(activity instanceof YinzNodeListener)
				            nodeListeners.add((YinzNodeListener)activity);
				    }else if (analyticsInterface != null && isActivityParent){
				    	Activity act = (Activity) analyticsInterface;
				    	if(act instanceof YinzNodeListener)
				    		nodeListeners.add((YinzNodeListener)act);
				    }
			        // Node listeners are updated before the fragment receives the data.
			        if(nodeUpdater) YinzNodeHandler.updateNode(nd, nodeListeners);
					// The full parsed document is passed, not just the YinzNode child.
					functionWrapper.loadCallback(resultNode);

					loading = false;
				}
		        	
				//if not supplied, will not report an analytics page load
				if (AnalyticsManager.ANALYTICS_ENABLED && usesAnalytics) {
					if (isFragmentParent && parent_fragment!=null) {
						AnalyticsManager.loadedPageLoad(parent_fragment.getAnalyticsKeyFragLoad(), BaseConfig.inVenue());
					}else if (isActivityParent && activity!=null){
						AnalyticsManager.loadedPageLoad(activity.getAnalyticsKeyPageLoad(), BaseConfig.inVenue());
					}else if (isActivityParent){
						
					}
				}
				
				// Populate is posted only after the load callback has returned, so the UI step
				// sees what was loaded on the worker thread.
				if (isFragmentParent && parent_fragment!=null)
					parent_fragment.postOnUiThread(functionWrapper.populateRunnable);
				else if (isActivityParent && activity!=null)
					activity.runOnUiThread(functionWrapper.populateRunnable);
				else if (isActivityParent && analyticsInterface != null) {
					((Activity) analyticsInterface).runOnUiThread( functionWrapper.populateRunnable);
				}
			}
			else
			{
				DLog.v("Error connecting to (" + url + ") [" + c.code + "]");
				serverError(c.code, usesAnalytics, popupError);
				loading = false;
			}

		
	}

	/**
	 * Skipped while a dispatched load is marked in progress. Refreshes send no analytics and show
	 * no spinner.
	 */
	public void refresh(final boolean popupError) {
		if (!isActivityParent){
			if(loading == true) return;
			String loading_url = buildLoadingUrl();
			if(loading_url == null) return;
			loading = true;
			this.load(loading_url, new LoadFunctionWrapper(){
				@Override
				public void populateCallback() {
					// With simple refresh, results go through the same callbacks as the initial
					// load.
					if (usesSimpleRefresh())
						parent_fragment.populate(loader_type);
					else
						parent_fragment.populateRefresh(loader_type);
				}
	
				@Override
				public void loadCallback(Node resultNode) {
					if (usesSimpleRefresh())
						parent_fragment.loadWithNode(loader_type, resultNode);
					else 
						parent_fragment.loadRefreshWithNode(loader_type, resultNode);
	
				}

				@Override
				public void loadJSONCallback(String json) {
					if (usesSimpleRefresh())
						parent_fragment.loadWithJSON(loader_type, json);
					else 
						parent_fragment.loadRefreshWithJSON(loader_type, json);
				}
			}, false, popupError, false);
		}
	}
	
	public void refresh(LoadFunctionWrapper lfw, boolean popupError){
		if(loading) return;
		String loading_url = buildLoadingUrl();
		if(loading_url == null) return;
		loading = true;
		this.load(loading_url, lfw, false, popupError, false);
	}
	
	/**
	 * Exceptions are caught and printed, so reporting an error never throws into the loading
	 * thread.
	 */
	protected void serverError(int errorCode, boolean usesAnalytics, boolean popupError){
		
		Activity dl_act = null;
		
		try{
			//load the appropriate error popup depending on what happened
			if (isFragmentParent && parent_fragment!=null){
				dl_act = parent_fragment.getActivity();
			}else if (isActivityParent && activity!=null){
				dl_act = activity;
			}else if (isActivityParent && analyticsInterface != null){
				dl_act = (Activity) analyticsInterface;
			}
			
			if (popupError && dl_act!=null) {
				Popup.popup(dl_act, Connection.errorPopupTitle(errorCode), Connection.errorPopupMessage(errorCode));
			}
			
			// The activity's LoadListener is told the load completed even though it failed.
			if (dl_act!=null && dl_act instanceof LoadingFragment.LoadListener){
				((LoadingFragment.LoadListener)dl_act).onLoadComplete();
			}
			
			if (AnalyticsManager.ANALYTICS_ENABLED && usesAnalytics) {
				if (isFragmentParent && parent_fragment!=null) {
					AnalyticsManager.errorPageLoad(parent_fragment.getAnalyticsKeyFragLoad(), String.valueOf(errorCode));
				}else if (isActivityParent && activity!=null){
					AnalyticsManager.errorPageLoad(activity.getAnalyticsKeyPageLoad(), String.valueOf(errorCode));
				}else if (isActivityParent && analyticsInterface!=null){
					AnalyticsManager.errorPageLoad(activity.getAnalyticsKeyPageLoad(), String.valueOf(errorCode));
				}
			}
			
		}catch ( Exception ex) { ex.printStackTrace(); }
	}
}
