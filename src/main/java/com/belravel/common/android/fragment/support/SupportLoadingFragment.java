package com.belravel.common.android.fragment.support;

import android.app.Activity;
import android.os.Bundle;

import com.belravel.common.android.loading.YinzNodeListener;
import com.belravel.common.android.ui.menu.YinzMenuActivity;
import com.belravel.common.android.util.DLog;
import com.belravel.common.android.xml.Node;

/**
 * Base for fragments that own SupportDataLoaders. It implements YinzNodeListener so node updates
 * reach it. It forwards them to the activity when that activity implements the same interface.
 */
public class SupportLoadingFragment extends SupportYinzFragment implements YinzNodeListener {
	
	protected LoadListener loadListener;
	protected YinzNodeListener nodeListener;
	
	public static interface LoadListener {
		
		/**
		 * Called before the first load. Can be used to
		 * show a global loading indicator.
		 */
		public void onLoadBegin();
		
		/**
		 * Called after the final load. Can be used to
		 * hide a global loading indicator.
		 */
		public void onLoadComplete();
		
	}	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DLog.v("calling on create in loading frag, already returned from yinz frag");
	}
	
	/**
	 * Listeners are taken from the activity only when it implements the matching interface.
	 * Otherwise they stay null and every notification below is skipped.
	 */
	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		if(activity instanceof LoadListener)
		{
			loadListener = ((LoadListener)activity);
		}
		if(activity instanceof YinzNodeListener) 
		{
			DLog.v("YinzNode", "Setting nodeListener in laoding fragment to be: " + activity.getLocalClassName());
			nodeListener = ((YinzNodeListener) activity);
		} 
		else 
		{
			DLog.v("YinzNode", "DID NOT set nodeListener in loading fragment");
		}
	}
	
	/**
	 * Loaders are created and then dispatched here because buildLoadingPath needs the fragment to
	 * be added. By this point super has already run populateViews.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initLoaders();
		dispatchLoaders();
	}
	
	@Override
	public void onResume()
	{
		super.onResume();	
		// False by default, so resuming does not reload unless a subclass opts in.
		if(shouldRefreshOnResume())
		{
			dispatchLoadersRefresh(false);
		}
	}
	
	public void refresh()
	{
		this.dispatchLoadersRefresh(false);
	}
	
	/**
	 * Children should override this method to create all loaders
	 * with the tags they are going to use. Children loaders should
	 * not be dispatched at this time. Dispatches will happen
	 * at a later time in the dispatchLoaders() method.
	 */
	protected void initLoaders()
	{
		
	}
	
	/**
	 * Children should override this method to dispatch all loaders
	 * that they created in the initLoaders() method. Calls to super.dispatchLoaders()
	 * should always be the first line. All loaders that were created in the 
	 * initLoaders() method should now be dispatched. 
	 * 
	 * At the end of all loaders, populate() should be called.
	 */
	protected void dispatchLoaders()
	{
		// Fires on every dispatch, including refreshes, so a listener may see several begin calls.
		if(loadListener != null)
		{
			loadListener.onLoadBegin();
		}
	}
	
	/**
	 * Children should override this method to refresh all loaders
	 * that they created in the initLoaders() method. Calls to
	 * super.dispatchLoadersRefresh() should always be the first line.
	 */
	protected void dispatchLoadersRefresh(boolean popupOnError)
	{
		if(loadListener != null)
		{
			loadListener.onLoadBegin();
		}
	}
	
	/**
	 * Called by the associated data loader on a background thread
	 * when a load for the given tag has returned a node.
	 * After this returns, the loader calls populate(tag) on the UI thread.
	 * @param tag - the tag of the loader that was loaded.
	 * @param node - the parsed Node that the server returned.
	 */
	protected void loadWithNode(int tag, Node node)
	{
		
	}
	
	/**
	 * Called by the associated data loader on a background thread
	 * when a load for the given tag has returned JSON.
	 * After this returns, the loader calls populate(tag) on the UI thread.
	 * @param tag - the tag of the loader that was loaded.
	 * @param jsonString - the JSON text that the server returned.
	 */
	protected void loadWithJSON(int tag, String jsonString)
	{
		
	}
	
	/**
	 * Called by loaders after all data has been loaded
	 * and stored. This is where all internal population and
	 * formatting after loading should be done.
	 */
	protected void populate(int tag)
	{
		// With the default isLoading() of false, every populate fires onLoadComplete. Subclasses
		// with several loaders override isLoading so it fires only after the last one finishes.
		if(loadListener != null && !isLoading())
		{
			loadListener.onLoadComplete();
		}
	}
	
	
	/**
	 * Called by the associated data loader on a refresh (with uses
	 * simple refresh set to false) that has returned a node.
	 * After this returns, the loader calls populateRefresh(tag) on the UI thread.
	 * @param tag - the tag of the loader that was loaded.
	 * @param node - the parsed Node that the server returned.
	 */
	protected void loadRefreshWithNode(int tag, Node node)
	{
		
	}
	
	
	/**
	 * Called by the associated data loader on a refresh (with uses
	 * simple refresh set to false) that has returned JSON.
	 * After this returns, the loader calls populateRefresh(tag) on the UI thread.
	 * @param tag - the tag of the loader that was loaded.
	 * @param jsonString - the JSON text that the server returned.
	 */
	protected void loadRefreshWithJSON(int tag, String jsonString)
	{
		
	}
	
	
	/**
	 * Called by loaders after a refresh has been loaded
	 * and stored. This is where all internal population and
	 * formatting after refreshing should be done.
	 */
	protected void populateRefresh(int tag)
	{
		// Follows the same completion rule as populate.
		if(loadListener != null && !isLoading())
		{
			loadListener.onLoadComplete();
		}
	}
	
	protected boolean shouldRefreshOnResume()
	{
		return false;
	}
	
	/**
	 * Is the fragment still loading?
	 * @return whether the loading fragment is still waiting
	 * for required data.
	 */
	public boolean isLoading()
	{
		// Checked by populate and populateRefresh before they call onLoadComplete.
		return false;
	}
	
	@Override
	public void onVenueStatusUpdate() 
	{
		if(nodeListener != null) {
			nodeListener.onVenueStatusUpdate();
		}
	}


	@Override
	public void onMarketStatusUpdate() {
		if(nodeListener != null) {
			nodeListener.onMarketStatusUpdate();
		}
	}


	@Override
	public void setAdSource(YinzMenuActivity.AdSource type) {
		if(nodeListener != null) {
			DLog.v("YinzNode", "setting ad source in nodeListener");
			nodeListener.setAdSource(type);
		}
	}
	
	
}
