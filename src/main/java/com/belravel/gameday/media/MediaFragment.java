/*
 * Fragment that downloads a media feed, parses it into MediaData and lists its items, filtered by
 * the configured media type, in a ListView. The MediaConfig comes from the arguments on first
 * creation or from saved state afterwards, and drives the loading path, query parameters, title
 * and type filter. initLoaders builds the loader, loadWithNode stores the parsed data in
 * currentData, and populate turns that data into rows for the adapter. Clicks start a
 * type-specific activity through playMediaItem, gated by carrier exclusivity when enabled, and
 * image callbacks fill row thumbnails located by view tag.
 */
package com.belravel.gameday.media;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;

import com.belravel.common.android.fragment.DataLoader;
import com.belravel.common.android.util.BitmapUtils;
import com.belravel.common.android.util.CarrierData;
import com.belravel.common.android.util.CarrierData.WirelessCarrier;
import com.belravel.common.android.util.DLog;
import com.belravel.common.android.util.ImageCache;
import com.belravel.common.android.util.Popup;
import com.belravel.common.android.util.ResourceCache;
import com.belravel.common.android.xml.Node;
import com.belravel.gameday.highlights.UnavailableFragment;
import com.belravel.gameday.media.audio.AudioActivity;
import com.belravel.gameday.media.news.NewsActivity;
import com.belravel.gameday.media.photos.PhotoThumbsActivity;
import com.belravel.gameday.util.AdAdapter;
import com.belravel.gameday.util.YinzUniversalActivity;
import com.belravel.gameday.util.config.Config;
import com.belravel.gameday.video.VideoPlayerActivity;
import com.belravel.nba.allstar.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Fragment showing a list of media items loaded from the media feed.
 *
 */
public class MediaFragment extends UnavailableFragment implements ImageCache.ImageCacheListener, OnItemClickListener
{
    private LinearLayout listItemsFrame;
    private LinearLayout buttonsFrame;
    private LinearLayout selectorFrame;
    private ListView list;
    private ImageView sponsorView;

    private Spinner categorySpinner;

    private boolean hasCategorySpinner;

    private boolean categories_set;

    private HashMap<SelectedType, ArrayList<MediaRow>> rowsForType;
    private boolean changingCategory;

    private AdapterView.OnItemSelectedListener categoryListener;
    /**
     * Set when onCreate restores from a saved bundle; while it and currentData are both set the
     * loader skips loading, and populate clears it after the first fill.
     */
    private boolean restoringState;
    private boolean enableYear;
    private boolean enableCategory;
    private boolean enableRound;
    private String currentCategoryId = "";

    private ArrayList<View> typeButtons;

    /**
     * Persisted by name in onSaveInstanceState and restored with valueOf in onCreate.
     */
    private SelectedType selectedType = SelectedType.ALL;
    
    public static final String ARG_CONFIG = "Media Activity config data";
    public static final String SAVE_INSTANCE_CONFIG = "Media Activity save config data";
    public static final String SAVE_INSTANCE_MEDIA_DATA = "Media Activity media data";
    public static final String SAVE_INSTANCE_SELECTED_LIST_TYPE = "Media Activity selected list type";
    
    /**
     * Latest parsed feed, written by loadWithNode and read by populate; it is also saved in
     * instance state so a recreated fragment can repopulate without loading again.
     */
    private MediaData currentData;
    
    private YinzUniversalActivity activity;
    
    private MediaListAdapter listAdapter;
    
    private static final int LOADER_TYPE_MEDIA = 1;
    
    private DataLoader mediaLoader;
    
    private MediaConfig config;
    
    private AdAdapter adAdapter;	
    
    private View rootView;

    
    
    /**
     * The config goes into the arguments, so it must be Serializable; onCreate reads it back under
     * ARG_CONFIG only when there is no saved state.
     */
    public static MediaFragment newInstance(MediaConfig config) 
    {
    	MediaFragment f = new MediaFragment();

        Bundle args = new Bundle();
        args.putSerializable(ARG_CONFIG, config);
        f.setArguments(args);

        return f;
    }
    
    
	@Override
    public void onCreate(Bundle savedInstanceState)
    {
        // Saved state takes precedence over the arguments: both data and config come from the
        // bundle written by onSaveInstanceState.
        if (savedInstanceState != null)
        {
        	currentData = (MediaData)savedInstanceState.getSerializable(SAVE_INSTANCE_MEDIA_DATA);
        	config = (MediaConfig) savedInstanceState.getSerializable(SAVE_INSTANCE_CONFIG);
        	
            // The name written by onSaveInstanceState is turned back into the enum; without the
            // key selectedType stays ALL.
            if(savedInstanceState.containsKey(SAVE_INSTANCE_SELECTED_LIST_TYPE))
            {
            	selectedType = SelectedType.valueOf(savedInstanceState.getString(SAVE_INSTANCE_SELECTED_LIST_TYPE));
            }
            
            restoringState = true;
        }
        else
        {
        	config = (MediaConfig) getArguments().getSerializable(ARG_CONFIG);
        }
                
        // The flags are copied out of config, so config must be non-null here, whichever source it
        // came from.
        enableYear = config.enableYear;
        enableCategory = config.enableCategory;
        enableRound = config.enableRound;
                
        super.onCreate(savedInstanceState);     
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) 
    {
        // Data and config are stored only when present; onCreate then reads null back for a
        // missing key.
        if(currentData != null)
        {
        	outState.putSerializable(SAVE_INSTANCE_MEDIA_DATA, currentData);
        }
        
        if(config != null)
        {
        	outState.putSerializable(SAVE_INSTANCE_CONFIG, config);
        }
    	
        outState.putString(SAVE_INSTANCE_SELECTED_LIST_TYPE, selectedType.name());
        
        super.onSaveInstanceState(outState);
    }    
    
    @Override
    protected boolean useFragmentIdsForAds()
    {
    	return true;
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        DLog.v("Fragment","onActivityCreated in MediaFragment");
        activity = (YinzUniversalActivity)getActivity();
        // An empty title hides the header view; a non-empty one fills and shows it.
        if (config!=null){
        	if (config.title.length() > 0){
        		setTitleHeaderView();
        	}else{
        		rootView.findViewById(R.id.title_view).setVisibility(View.GONE);
        	}
        }
        // The adapter starts empty and is filled later by populateList; it reports loaded images
        // back to this fragment on handler.
        listAdapter = new MediaListAdapter(getActivity(), new ArrayList<MediaRow>());
        listAdapter.setCacheListener(this, handler);

        // rootView was set in onCreateView, which the framework calls before onActivityCreated.
        list = (ListView)rootView.findViewById(R.id.media_list);
        list.setAdapter(listAdapter);
        list.setOnItemClickListener(this);
    }

	private void setTitleHeaderView()
	{
		View v = rootView.findViewById(R.id.title_view);
		format.formatTextView(v, R.id.title_header_view_text, config.title);
		v.setVisibility(View.VISIBLE);
	}
    
    @Override
    public void onResume()
    {
        super.onResume();
    }

    
    @Override
    public void onAttach(Activity activity) 
    {
        super.onAttach(activity);
        DLog.v("Fragment","onAttach in MediaFragment");
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) 
    {
    	// Keeps the view returned by the base class so that later lookups, such as the list and
    	// title view, search inside it.
    	rootView = super.onCreateView(inflater, container, savedInstanceState);
        DLog.v("Fragment","onCreateView in MediaFragment");
        return rootView;
    }
    
    @Override
	protected int getLayoutId() 
    {
		return R.layout.media_fragment;
	}
    
    @Override
    protected void populateViews() 
    {
    	
	}
    
    @Override
    protected void initLoaders()
    {
    	final Activity fragmentActivity = getActivity();
		final String path_string; 
		String str_path = null;
		// Path choice: a non-empty config.path wins, else the string resource named by
		// path_res_id, else the default LOADING_PATH_MEDIA_LONG; both overrides need an attached
		// activity.
		int pathResId = R.string.LOADING_PATH_MEDIA_LONG;
    	if(config.path_res_id != null && config.path_res_id.length() > 0 && fragmentActivity != null)
		{
    		pathResId = ResourceCache.retrieveStringResourceId(fragmentActivity, config.path_res_id) ;
		}
		if(config.path != null && config.path.length() > 0 && fragmentActivity != null)
		{
			str_path = config.path;
		}
		if (str_path != null)
		{
			path_string = str_path;
		}else{
			path_string = getResources().getString(pathResId);	
		}
		
		// A non-empty param_string gets a leading ampersand; for example path /media and
		// param_string a=1 give BASE_URL + /media?&a=1, while an empty one leaves BASE_URL +
		// /media?.
		final String paramsValue =  config.param_string.length() > 0 ? "&" + config.param_string : ""; 
		mediaLoader = new DataLoader(LOADER_TYPE_MEDIA, this)
		{
			@Override
			protected String getLoadingUrl()
			{
				String url = Config.BASE_URL + path_string +  "?" + paramsValue;
				DLog.v("Loading media url: " + url);
				return url;
			}
			
			@Override
			protected boolean cannedEnabled()
			{
				return getCannedLoadingId() != 0;
			}			
			
			@Override
			protected boolean loadRequired()
			{
				// Skips the load only when restoring with data already in hand; a fresh fragment,
				// or a restore without data, loads.
				return restoringState && currentData != null ? false : true;
			}
		};
		
    }
    
    protected boolean enableYear()
    {
    	return enableYear;
    }
    
    protected boolean enableRound()
    {
    	return enableRound;
    }
    

	@Override
	public boolean isLoading()
    {
    	return mediaLoader.isLoading();
    }
	
    @Override
    protected void dispatchLoaders() 
    {
    	super.dispatchLoaders();
    	// Starts the media load after the base class dispatches its own loaders.
    	mediaLoader.dispatchLoad(true);
    	
	}
    

    @Override
    protected void dispatchLoadersRefresh(boolean showPopup)
    {
    	super.dispatchLoadersRefresh(showPopup);
        // Guarded because the loader exists only once initLoaders has run.
        if(mediaLoader != null)
        {
        	mediaLoader.refresh(showPopup);
        }
        
    }
    
    @Override
	protected void loadWithNode(int type, Node node)
    {
    	// The type argument is ignored since this fragment has a single loader; each parsed node
    	// replaces the previous data.
    	MediaData data = new MediaData(node);
		currentData = data;
	}
    
    @Override
    protected void populate(int dataType)
    {
    	super.populate(dataType);
    	MediaData mediaData = currentData;
    	
    	if(mediaData != null)
    	{
    		ArrayList<MediaRow> rows = new  ArrayList<MediaRow>();
	    	for(MediaGroup g : mediaData)
	    	{
	    		for(MediaItem item : g)
	    		{
	    			// Example: with config.type VIDEO, a group holding one NEWS and two VIDEO
	    			// items yields two rows; with a null type it yields three.
	    			if(config.type == null || config.type == item.type)	//  no item type specified or matches
	    			{
	    				rows.add(new MediaRow(item, true, mediaData.topCropImages));
	    			}
	    		}
	    	}
	    	
	    	populateList(rows);
	    	
	    	// Cleared after the first fill so that later loads are no longer skipped by
	    	// loadRequired.
	    	restoringState = false;
	    	
	    	// Requests a collection once the old rows are replaced, then runs the bitmap memory
	    	// check.
	    	System.gc();
	    	BitmapUtils.memoryCheck();
	    	
	    	// Passes the feed's unavailability data to the inherited overlay handler.
	    	setOverlay(currentData.unavailableData);
    	}
    	else
    	{
			// With no data there is nothing to list, so only the loading spinner is hidden.
			activity.postHideSpinner();
    	}
    }
    
    private void populateList(ArrayList<MediaRow> rows)
    {
    	// A null row list leaves the adapter unchanged; invalidateViews redraws the visible rows
    	// with the new items.
    	if(rows != null)
    	{
	    	listAdapter.setItems(rows);
	    	list.invalidateViews();
    	}
    }
    

    
    private void selectList(SelectedType type)
    {
    	selectedType = type;
    	populateList(rowsForType.get(type));
    }
    
    
    @Override 
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
    {
    	// Position indexes the adapter's rows; a missing row, or a row with no item, is ignored.
    	MediaRow row = listAdapter.itemAtIndex(position);
    	if(row != null && row.item != null)
    	{
    		MediaItem item = row.item;
    		if(Config.EXCLUSIVE_CARRIER_ENABLED)
    		{
    			//  only allow access to items with no restrictions, OR allow if exclusive status matches device status
    			if(item.exclusive)
    			{
    				if(CarrierData.getCarrier() == Config.EXCLUSIVE_CARRIER)
    				{
    					playMediaItem(getActivity(), item, getResourceId(item));
    				}
    				else
    				{
    					// The popup title is the full carrier name followed by Exclusive Content,
    					// and its body comes from getCarrierMessage.
    					Popup.popup(getActivity(), WirelessCarrier.fullCarrierName(Config.EXCLUSIVE_CARRIER) + " Exclusive Content", getCarrierMessage(getActivity()));
    				}
    			}
    			else
    			{
    				//  no exclusivity restrictions, play clip normally
    				playMediaItem(getActivity(), item, getResourceId(item));
    			}
    		}
    		else
    		{
    			//  exclusivity restrictions disabled, play the clip directly	    		
    			playMediaItem(getActivity(), item, getResourceId(item));
    		}
    	}
    }
    
	@Override
	public int getAnalyticsMajorResource()
	{
		return R.string.analytics_res_major_media_list;
	}
    
    //<Button Type="L" Text="Latest Video" />
    private void inflateTypeButtons(ButtonData buttons)
    {
    }


    
	@Override
	public void onImageRetreived(String url, Bitmap bitmap, Object object) 
    {
		if( object instanceof MediaItem)
    	{
	    	MediaItem item = (MediaItem)object;
	    	// Looks up the row view tagged with the item id; if no visible view carries that tag
	    	// or the bitmap is null, nothing is drawn.
	    	View row = list.findViewWithTag(item.id);
	    	if(row != null && bitmap != null)
	    	{
	    		format.formatImageView(row, R.id.media_item_image, bitmap);   		
	    		row.postInvalidate( );
	    	}
    	}else if( object instanceof Point)
    	{
    		//  rows tagged "R<y>", thumbnails inside them tagged "C<x>"
    		Point p = (Point)object;
    		// Example: Point(2, 5) looks up the row tagged R5 and, inside it, the thumbnail tagged
    		// C2.
    		int row_id = p.y;
    		int col_id = p.x;
	    	View row = list.findViewWithTag("R"+ String.valueOf(row_id));
	    	if(row != null && bitmap != null)
	    	{
	    		ImageView thumb = (ImageView) row.findViewWithTag("C"+ String.valueOf(col_id));
	    		if(thumb != null){
	    			thumb.setImageBitmap(bitmap);
	    		}   		
	    		row.postInvalidate( );
	    	}    		
    	}
    }

	private String getResourceId(MediaItem item)
	{
		String s = null;
		// Only VIDEO items get an analytics id, live or on-demand depending on live_event; every
		// other type returns null.
		switch(item.type)
		{
		case VIDEO:
			s = item.live_event ? getResources().getString(R.string.analytics_res_major_live_media_video) : getResources().getString(R.string.analytics_res_major_video_vod);  
			break;
	    }
		
		return s;
	}
	
	public static String getCarrierMessage(Context context)
	{
		WirelessCarrier c = CarrierData.getCarrier();
		String s = "";
		switch(c)
		{
		case VZW:
				s = (CarrierData.getCarrier() == WirelessCarrier.U || CarrierData.getCarrier() == WirelessCarrier.ATT) 
					? context.getResources().getString(R.string.VZW_EXCLUSIVE_ANOTHER_CARRIER)
					: context.getResources().getString(R.string.VZW_EXCLUSIVE_UNDETECTED_CARRIER);
			break;
		// Any carrier other than VZW gets a generic text naming the configured exclusive carrier.
		default:
			s = "The content you have selected is only available for " + WirelessCarrier.fullCarrierName(Config.EXCLUSIVE_CARRIER) + " customers.  If you have received this message in error please email support@mediaapp.example with your device model.";
		}
		return s;
	}
    
    private enum SelectedType 
    {
    	ALL, NEWS, PHOTOS, VIDEO, AUDIO, BLOGS;
    	
    	public static SelectedType fromString(String s)
    	{
    		// Maps button type codes: L to ALL, N to NEWS, V to VIDEO, G to PHOTOS, B to BLOGS,
    		// and any other string to AUDIO; a null string throws NullPointerException.
    		return s.equals("L") ? ALL : s.equals("N") ? NEWS : s.equals("V") ? VIDEO : s.equals("G") ? PHOTOS : s.equals("B") ? BLOGS : AUDIO;  
    	}
    }

	
    /**
     * Starts the activity that plays or shows the given item, depending on its type.
     */
    public static void playMediaItem(Context context, MediaItem item, String major_id)
    {
		Resources res = context.getResources();
		
    	// Each type starts its own activity with type-specific extras; the key strings must match
    	// what the target activity reads.
    	switch(item.type)
		{
		case NEWS:
			
			Intent intent = new Intent(context, NewsActivity.class);
			intent.putExtra("news article extra article id", item.id);
			context.startActivity(intent);
			break;	
		case VIDEO:
			
			String video_url = item.url;
			String ad_url = null;
		
			int adIndex = 0;
			
			{
				if(!video_url.startsWith("rtmp://"))
				{
					Intent intent1 = new Intent(context, VideoPlayerActivity.class);
					intent1.putExtra("Video player activity extra url",video_url);
					intent1.putExtra("Video player activity extra analytics major res", major_id);
					intent1.putExtra("Video player activity extra analytics minor res", item.id);
					intent1.putExtra("Video player activity extra analytics video title", item.title);
					
                    if(adIndex != 0)
                    {
                    	intent1.putExtra("Video player activity ad url", ad_url);
                    }
                        context.startActivity(intent1);
				}
			}
			
			
			break;
		case AUDIO:
			Intent intent3 = new Intent(context, AudioActivity.class);
			intent3.putExtra("Audio activity extra item", new SerializableMediaItem(item));
			intent3.putExtra("Audio activity extra social share data", item.social);
			// The major id is forwarded only when it equals the audio-ad analytics resource
			// string.
			if(major_id != null && major_id.equals(res.getString(R.string.analytics_res_major_ad_audio)))
			{
				intent3.putExtra("Audio Activity Resource Major", major_id);
			}
			context.startActivity(intent3);
			break;
		case PHOTOS:
			Intent intent4 = new Intent(context, PhotoThumbsActivity.class);
			// The gallery type travels as the enum's name string.
			intent4.putExtra("Photo thumbs activity extra gallery type", PhotoThumbsActivity.GalleryType.MEDIA.name());
			intent4.putExtra("Photo thumbs activity extra gallery id", item.id);
			intent4.putExtra("Photo thumbs activity extra date", item.date);

			context.startActivity(intent4);			

			break;
		case BLOG:

			break;
		}
    }
    
}
