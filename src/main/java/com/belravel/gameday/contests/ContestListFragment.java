/*
 * Shows a list of contests fetched from the server and hands a tapped contest to the parent
 * fragment. The loader built in initLoaders requests a URL made from the MediaConfig. loadWithNode
 * parses the reply into ContestsData, and populate turns each contest into a ContestRow for the
 * adapter. Images arrive later through onImageRetreived and are drawn into the matching visible
 * row. The parsed list and the config are saved in the instance state, and restoringState lets the
 * loader skip the request when a restored list is already present.
 */
package com.belravel.gameday.contests;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.experience.android.activities.ExperienceWebViewActivity;
import com.belravel.common.android.fragment.DataLoader;
import com.belravel.common.android.util.BitmapUtils;
import com.belravel.common.android.util.DLog;
import com.belravel.common.android.util.ImageCache;
import com.belravel.common.android.util.ResourceCache;
import com.belravel.common.android.xml.Node;
import com.belravel.gameday.highlights.UnavailableFragment;
import com.belravel.gameday.media.MediaConfig;
import com.belravel.gameday.util.AdAdapter;
import com.belravel.gameday.util.YinzUniversalActivity;
import com.belravel.gameday.util.config.Config;
import com.belravel.nba.allstar.R;

import java.util.ArrayList;

public class ContestListFragment extends UnavailableFragment implements ImageCache.ImageCacheListener, AdapterView.OnItemClickListener{

	/**
	 * True from a restore in onCreate until the first populate; while it is true and a restored
	 * list exists, loadRequired returns false so no request is made.
	 */
	private boolean restoringState;
    private static final String KEY_CONFIG = "contest fragment config data";
	/**
	 * ARG_CONFIG has the same value as KEY_CONFIG, so the arguments from newInstance and the saved
	 * state both carry the config under one key.
	 */
	public static final String ARG_CONFIG = KEY_CONFIG, SAVE_INSTANCE_CONTESTS_DATA = "Contest activity contest data";
	
    private ImageView sponsorView;
    private ContestsData contestsData;
    private YinzUniversalActivity activity;

    private ListView list;
    private ContestAdapter listAdapter;

    private AdAdapter adAdapter;
    
    private View rootView;

    private static final int LOADER_TYPE_CONTESTS = 1;
    private DataLoader contestsLoader;
    
    private MediaConfig config;

    public interface ContestSelectionListener{
    	void onContestSelected(Contest contest);
    }

    public ContestListFragment(){
    }
    
    /**
     * The config goes in as a Serializable argument, so it is available again when the system
     * recreates the fragment through the no-argument constructor.
     */
    public static ContestListFragment newInstance(MediaConfig media_config) {
    	ContestListFragment fragment = new ContestListFragment();
    	Bundle args = new Bundle();
	 	args.putSerializable(KEY_CONFIG, media_config);
	 	fragment.setArguments(args);
    	return fragment;
    }
    
    /**
     * Create, restore state
     */
    @Override
	public void onCreate(Bundle savedInstanceState) {
		// A saved bundle takes precedence over the arguments, because onSaveInstanceState writes
		// the config and any loaded list back under these keys.
		if(savedInstanceState != null){
			contestsData = (ContestsData) savedInstanceState.getSerializable(SAVE_INSTANCE_CONTESTS_DATA);
			config = (MediaConfig)savedInstanceState.getSerializable(KEY_CONFIG);
			restoringState = true;
		}
		else
			config = (MediaConfig)getArguments().getSerializable(KEY_CONFIG);
		
		super.onCreate(savedInstanceState);
	}
	
	
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		if(contestsData!=null)
			savedInstanceState.putSerializable(SAVE_INSTANCE_CONTESTS_DATA, contestsData);
		if(config!=null)
			savedInstanceState.putSerializable(KEY_CONFIG, config);
		super.onSaveInstanceState(savedInstanceState);
	}
    
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
        activity = (YinzUniversalActivity)getActivity();
		// An empty title hides the header view; rootView is already set here because onCreateView
		// runs before onActivityCreated.
		if(config!=null){
	     	if(config.title.length()>0)
	     		setTitleHeaderView();
	        else
	        	rootView.findViewById(R.id.title_view).setVisibility(View.GONE);
		}

		// The adapter starts empty and is filled by populateList once data has loaded; this
		// fragment is registered to receive the image callbacks.
		listAdapter = new ContestAdapter(getActivity(),new ArrayList<ContestRow>());
		listAdapter.setCacheListener(this,handler);
		list = (ListView) rootView.findViewById(R.id.media_list);
		list.setAdapter(listAdapter);
		list.setOnItemClickListener(this);
	}
	

    private void setTitleHeaderView(){
    	View v = rootView.findViewById(R.id.title_view);
    	this.format.formatTextView(v,R.id.title_header_view_text, config.title);
    	v.setVisibility(View.VISIBLE);
    }
    
	@Override
	public void onResume() {
		super.onResume();
	}
    
	@Override  
	public void onAttach(Activity a) {
		super.onAttach(a);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.contest_list_fragment;
	}
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        return rootView;
    }
    
    @Override
	protected void populateViews() {
		
	}

	@Override
    protected void initLoaders() {
		// Path choice: a non-empty config.path wins, then the string resource named by
		// config.path_res_id, then LOADING_PATH_MEDIA_SHORT; both overrides also need an attached
		// activity.
		Activity a = getActivity();
		String path = null;
		int path_res_id = R.string.LOADING_PATH_MEDIA_SHORT;
		if(config.path_res_id != null && config.path_res_id.length()>0 && a != null)
    		path_res_id = ResourceCache.retrieveStringResourceId(a,config.path_res_id);
    	if(config.path != null && config.path.length()>0 && a != null)
    		path = config.path;
    	
		final String path_string = path != null ? path : getResources().getString(path_res_id);
		// With param_string "a=1" the query becomes "&a=1", so the URL is BASE_URL + path +
		// "?&a=1"; with an empty param_string the URL ends in "?".
		final String params = config.param_string.length()>0 ? "&"+config.param_string : "";
		contestsLoader = new DataLoader(LOADER_TYPE_CONTESTS,this) {
			
			@Override
			protected String getLoadingUrl() {
				String url = Config.BASE_URL + path_string + "?" + params;
				DLog.v("Loading media url: "+url);
				return url;
			}
			
			@Override
			protected boolean cannedEnabled() {
				// Canned data is enabled only when getCannedLoadingId gives a non-zero id.
				return getCannedLoadingId() != 0;
			}
			
			@Override
			protected boolean loadRequired() {
				// Loads unless a restore already brought back a contest list.
				return !restoringState || contestsData == null;
			}
		};
	}

	@Override
	public boolean isLoading() {
		return contestsLoader.isLoading();
	}
	
	@Override
	protected void dispatchLoaders() {
		super.dispatchLoaders();
		contestsLoader.dispatchLoad(true);
	}

	@Override
	protected void dispatchLoadersRefresh(boolean swipe) {
		super.dispatchLoadersRefresh(swipe);
		// The null check lets a refresh arriving before initLoaders has built the loader do
		// nothing.
		if(contestsLoader!=null)
			contestsLoader.refresh(swipe);
	}

	@Override
	protected void loadWithNode(int loadType, Node requestNode) {
		// Only parses and stores the data; the list view is filled later in populate.
		ContestsData contests_data = new ContestsData(requestNode);
		this.contestsData = contests_data;
	}

	@Override
	protected void populate(int loadType) {
		super.populate(loadType);
		// With no list loaded, the activity's spinner is simply hidden; otherwise rows follow the
		// parsed order, each without top cropping.
		if(this.contestsData!=null){
			ArrayList<ContestRow> list = new ArrayList<ContestRow>();
			
			for(Contest item : contestsData)
				list.add(new ContestRow(item,false));
			
	        populateList(list);
	        // Cleared here so loadRequired returns true for any later load.
	        restoringState = false;
	        System.gc();
	        BitmapUtils.memoryCheck();
			if(loadListener!=null)
				loadListener.onLoadComplete();
			// The overlay comes from the unavailable data parsed along with the contests.
			setOverlay(contestsData.unavailableData);
		}
		else{
			activity.postHideSpinner();
		}
	}

    private void populateList(ArrayList<ContestRow> contests) {
		if (contests != null) {
			listAdapter.setItems(contests);
			// invalidateViews makes the rows already on screen redraw with the new items.
			list.invalidateViews();
		}
    }

    @Override
	public void onImageRetreived(String imgUrl, Bitmap bitmap, Object container) {
    	if(container instanceof Contest){
    		Contest item = (Contest)container;
    		// Finds the visible row tagged with the contest's id; if that row is off screen or the
    		// bitmap is null, nothing is drawn.
    		View row = list.findViewWithTag(item.id);
        	if(row!=null && bitmap!=null) {
	    		format.formatImageView(row,R.id.contest_item_image, bitmap) ;
	    		row.postInvalidate();
	    	}
    		
    	}
    }

	@Override
	public void onItemClick(AdapterView<?> aView, View view, int position, long id) {
		// A tap is ignored when no row, or no contest, is found at that position.
		ContestRow row = listAdapter.itemAtIndex(position);
		DLog.v("Contest","FOUND ROW: "+(row!=null));
		if(row!=null && row.item!=null){
			// The parent fragment must implement ContestSelectionListener, because it is cast to
			// that type after the web view activity starts.
			Intent exp = new Intent(getActivity(), ExperienceWebViewActivity.class);
			startActivity(exp);
			// The parent screen shows the contest's detail, where it is entered.
			((ContestSelectionListener)getParentFragment()).onContestSelected(row.item);
		}
	}

	@Override
	public int getAnalyticsMajorResource(){
		return R.string.analytics_res_major_contests;
	}
}
