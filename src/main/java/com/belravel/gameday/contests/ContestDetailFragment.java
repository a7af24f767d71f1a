/*
 * Displays a contest's description, terms, feature image and enter button, starting from the
 * Contest passed in its arguments. onCreate restores that Contest and its id, initLoaders builds a
 * DataLoader keyed by the id, and loadWithNode turns a loaded XML node into a new Contest that the
 * next populate call draws. populate first runs from onActivityCreated, so the screen is filled
 * from the data already held. The enter button opens ContestEntryActivity with the current
 * Contest.
 */
package com.belravel.gameday.contests;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belravel.common.android.fragment.DataLoader;
import com.belravel.common.android.fragment.LoadingFragment;
import com.belravel.common.android.util.DLog;
import com.belravel.common.android.util.ImageCache;
import com.belravel.common.android.util.ImageFormatter;
import com.belravel.common.android.xml.Node;
import com.belravel.gameday.util.YinzUniversalActivity;
import com.belravel.nba.allstar.R;

public class ContestDetailFragment extends LoadingFragment implements View.OnClickListener
{
	  	public static final String ARG_DATA = "contest information data object";

	    private TextView description;
	    private ImageView imageView;
	    private View rootView;
	    private Contest contestData;
	    private String contestId;
	    private DataLoader contestLoader;
	    
		private boolean showHtml;
		private Boolean isSuspended = false;
		private boolean firstTimeFlag = true;
		private PowerManager.WakeLock wakeLock;
		private ImageFormatter.ImageSpecs imageSpecs;
		private View videoPlayerFrame;
        private View enterButton;


        /**
         * Puts the Contest into the argument Bundle, where onCreate reads it on first creation.
         */
        public static ContestDetailFragment newInstance(Contest data)
	    {
	        ContestDetailFragment f = new ContestDetailFragment();

	        // Supply contest input as an argument.
	        Bundle args = new Bundle();
	        args.putSerializable(ARG_DATA, data);
	        f.setArguments(args);

	        return f;
	    }

		@Override    	
		public void onCreate(Bundle savedInstanceState)
		{
			// Saved state wins over the arguments because onSaveInstanceState stores contestData,
			// which may already be the reloaded copy from loadWithNode.
			if(savedInstanceState != null)
            {
                contestData = (Contest)savedInstanceState.getSerializable(ARG_DATA);
				contestId = contestData.id;
            }
			else
            {
                contestData = (Contest)getArguments().getSerializable(ARG_DATA);
				contestId = contestData.id;
            }

			// contestId is set before this call, so the loader's getLoadingId has an id whenever
			// initLoaders runs.
			super.onCreate(savedInstanceState);
		}

		@Override
        public void onSaveInstanceState(Bundle outState)
		{
            DLog.v("Calling Saving intances state for NewsActivity");
            if(contestData != null)
				outState.putSerializable(ARG_DATA, contestData);
        }
		
	 	@Override
		public void onResume()
		{
		     super.onResume();
		}

		@Override
	    public void onPause()
		{
	        super.onPause();
	    }

        @Override
        public void onAttach(Activity activity)
        {
            super.onAttach(activity);
			DLog.v("Calling onAttach");
        }


	    @Override
	    public void onDestroy()
		{
			super.onDestroy();
	    }
	 	
	 	@Override
		protected void initLoaders()
	 	{

	 		// Loader 0 asks for the contest-detail path with contestId as its id, treats canned
	 		// data as enabled only when getCannedLoadingId() is nonzero, and returns true from
	 		// loadRequired in every case.
	 		contestLoader = new DataLoader(0, this)
			{
				@Override
				protected int getLoadingPath()
				{
					return R.string.LOADING_PATH_CONTEST_DETAIL;
				}

				@Override
				protected String getLoadingId()
                {
                    return contestId;
                }

                @Override
                protected boolean cannedEnabled()
                {
                    return (getCannedLoadingId() != 0);
                }

                @Override
                protected boolean loadRequired()
                {
                    return true;
                }

			};
	 	}

        @Override
        public boolean isLoading()
        {
            return contestLoader.isLoading();
        }

		@Override
	    protected void dispatchLoaders()
		{
			super.dispatchLoaders();
			
            contestLoader.dispatchLoad(true);
		}

		@Override
	    protected void dispatchLoadersRefresh(boolean popup)
		{
			super.dispatchLoadersRefresh(popup);
            if (contestLoader != null)
                contestLoader.refresh(popup);
		}


		@Override
		protected void loadWithNode(int loadersObjectType, Node node)
		{
            // Replaces the whole Contest with one parsed from the node; nothing is merged from the
            // previous copy.
            contestData = new Contest(node);
		}


		@Override
		protected void populate(int dataType)
		{
			super.populate(dataType);

            // Fills the description, the enter button label and the terms, then sets the action
            // bar title; the host activity must be a YinzUniversalActivity for the cast to hold.
            format.formatTextView(rootView, R.id.description, contestData.description);
            format.formatTextView(enterButton, R.id.button_text, contestData.submit_label);

			format.formatTextView(rootView, R.id.terms_text, contestData.terms);

			((YinzUniversalActivity)getActivity()).setActionBarTitle(contestData.title);

            // featureImageUrl already falls back to imageUrl in Contest; an uncached image is set
            // into imageView by the listener once it is retrieved.
            if (ImageCache.containsImageForUrl(contestData.featureImageUrl))
                imageView.setImageBitmap(ImageCache.cachedImageForUrl(contestData.featureImageUrl));
            else
                ImageCache.retreiveImage(handler, contestData.featureImageUrl, new ImageCache.ImageCacheListener() {
                    @Override
                    public void onImageRetreived(String url, Bitmap image, Object arg) {
                        imageView.setImageBitmap(image);
                    }
                }, null);
			
 		}

	    @Override
	    protected int getLayoutId()
    	{
    		return R.layout.contest_detail;
    	}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
		{
	        // The root view comes from the inherited onCreateView; the views found in it are kept
	        // for populate and onClick.
	        rootView = super.onCreateView(inflater, container, savedInstanceState);
            imageView = (ImageView)rootView.findViewById(R.id.contest_image);
            description = (TextView)rootView.findViewById(R.id.description);
            enterButton = rootView.findViewById(R.id.enter_button);
            enterButton.setOnClickListener(this);

			return rootView;
		}

	    @Override  
	    public void onActivityCreated(Bundle savedInstanceState)
		{
	        super.onActivityCreated(savedInstanceState);
            // Draws the Contest held now, which on first creation is the one passed in.
            populate(0);
	        
	    }


        @Override
        public void onClick(View view)
        {
            // The Contest is sent under ContestDetailActivity's key; ContestEntryActivity reads
            // its own EXTRA_CONTEST_DATA, which holds the same string.
            if (view.equals(enterButton))
            {
                if (contestData == null)
                    return;

                Activity activity = getActivity();
                Intent intent = new Intent(activity, ContestEntryActivity.class);
                intent.putExtra(ContestDetailActivity.EXTRA_CONTEST_DATA, contestData);
                startActivity(intent);
            }
        }


	 	@Override
		public int getAnalyticsMajorResource()
        {
			return R.string.analytics_res_major_contest_detail;
		}

}
