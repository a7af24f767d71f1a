/*
 * Hosts the contest screens as child fragments in content_frame and moves from the list to a
 * contest's detail. currentState records which screen is shown and is saved by enum name, while
 * the child fragment manager restores the children themselves. On a fresh start the list is added
 * with a config that points at the contests path. When the list reports a selection, the contest
 * is stored and the detail fragment replaces the list on the back stack.
 */
package com.belravel.gameday.contests;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.belravel.common.android.fragment.YinzFragment;
import com.belravel.gameday.media.MediaConfig;
import com.belravel.gameday.util.AdAdapter;
import com.belravel.gameday.util.YinzUniversalActivity;
import com.belravel.nba.allstar.R;

public class ContestParentFragment extends YinzFragment implements ContestListFragment.ContestSelectionListener {

	/**
	 * Set only when onCreate receives a saved bundle; it keeps onActivityCreated from adding a
	 * second copy of the current child.
	 */
	private boolean restoringState;
    public static final String KEY_STATE = "contest fragment state";
    public static final String KEY_CONFIG = "contest fragment config data";
	
    private ImageView sponsorView;
    private YinzUniversalActivity activity;

    private AdAdapter adAdapter;
    
    private View rootView;

    
    private MediaConfig config;
    
    /**
     * Never null after onCreate, which sets it in both branches, so onSaveInstanceState always
     * stores its name.
     */
    private ContestState currentState;

	private Contest selectedContest;

    public static enum ContestState {
    	LIST,DETAIL,ENTRY
    }
    
   

    public ContestParentFragment(){
    }
    
    public static ContestParentFragment newInstance(MediaConfig media_config) {
    	ContestParentFragment fragment = new ContestParentFragment();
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
		if(savedInstanceState != null){
			// valueOf needs the exact name written by onSaveInstanceState, such as "DETAIL".
			currentState = ContestState.valueOf(savedInstanceState.getString(KEY_STATE));
			config = (MediaConfig)savedInstanceState.getSerializable(KEY_CONFIG);
			restoringState = true;
		}
		else{
			config = (MediaConfig)getArguments().getSerializable(KEY_CONFIG);
			currentState = ContestState.LIST;
		}
		
		super.onCreate(savedInstanceState);
	}
	

	@Override
	protected int getLayoutId() {
		return R.layout.contest_parent_fragment;
	}
	
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		if(currentState!=null)
			savedInstanceState.putString(KEY_STATE, currentState.name());
		if(config!=null)
			savedInstanceState.putSerializable(KEY_CONFIG, config);
		super.onSaveInstanceState(savedInstanceState);
	}
    
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
        activity = (YinzUniversalActivity)getActivity();
		if(config!=null){
	     	if(config.title.length()>0)
	     		setTitleHeaderView();
	        else
	        	rootView.findViewById(R.id.title_view).setVisibility(View.GONE);
		}
		// After a restore the child fragment manager brings back the child fragments itself,
		// so a new transaction for the current state is only committed on a fresh start.
		if(!restoringState)
			selectFragment(currentState);
	}
	
	private void selectFragment(ContestState state){
		// Updated before the commit so that a save following it records the new screen.
		this.currentState = state;
		FragmentTransaction ft = getChildFragmentManager().beginTransaction();
		switch(state){
		case LIST:
			// The list gets its own config: the non-empty path makes its loader use
			// LOADING_PATH_CONTESTS, and the non-empty title shows its header.
			MediaConfig contest_config = new MediaConfig();
	    	contest_config.path = getResources().getString(R.string.LOADING_PATH_CONTESTS);
	    	contest_config.title = "Contests";
	    	contest_config.hide_comp_selector = true;
			// add is used because on a fresh start the frame holds no child yet.
			ft.add(R.id.content_frame,ContestListFragment.newInstance(contest_config),"ContestListFrag");
			ft.addToBackStack("ContestListFrag");
			break;
		case DETAIL:
			// replace swaps the list out, and the back-stack entry lets back bring it back;
			// selectedContest must already be set when this case runs.
			ft.replace(R.id.content_frame,ContestDetailFragment.newInstance(selectedContest),"ContestDetailFrag");
			ft.addToBackStack("ContestDetailFrag");
			break;
		}
		ft.commit();
	}
	
    public void setSelectedContest(Contest contest){
    	
    }
    
	@Override
	public void onContestSelected(Contest contest) {
		// Stored first because the DETAIL case of selectFragment reads selectedContest.
		selectedContest = contest;
		selectFragment(ContestState.DETAIL);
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        return rootView;
    }
	

}
