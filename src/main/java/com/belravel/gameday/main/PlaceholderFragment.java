/*
 * Fragment that shows an inflated placeholder layout with a background of one of four
 * gray-to-black shades. newInstance stores the index in the argument bundle, onCreate reads it
 * back, and onCreateView uses it to pick the color.
 */
package com.belravel.gameday.main;

import android.app.Activity;
import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;

import com.belravel.common.android.fragment.DataLoader;
import com.belravel.common.android.util.DLog;
import com.belravel.nba.allstar.R;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * 
 * Placeholder page whose background is a gray shade chosen by its index.
 *
 */
public class PlaceholderFragment extends Fragment implements OnClickListener {

	private View rootView;
	public static final String SAVE_INSTANCE_CONFIG_DATA =  "Tickets Fragment save config data";

	private static final int LOADER_TYPE = 1;

	private DataLoader newsLoader;
	public static final String ARGUMENT_CONFIG_DATA = "Tickets Fragment argument config data";

	private int index = 0;

	/**
	 * The index travels in the arguments rather than a constructor parameter because the framework
	 * rebuilds fragments through the no-argument constructor and reattaches the saved arguments.
	 */
	public static PlaceholderFragment newInstance(Integer index) {
		PlaceholderFragment f = new PlaceholderFragment();

		Bundle args = new Bundle();
		args.putInt(ARGUMENT_CONFIG_DATA, index);
		f.setArguments(args);

		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Defaults to 0, light gray, when the key is absent; it must be set here before
		// onCreateView reads it.
		index = getArguments().getInt(ARGUMENT_CONFIG_DATA, 0);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		DLog.v("Calling Saving intances state for NewsActivity");
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		DLog.v("Calling onAttach");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.placeholder_fragment, container, false);

		// Index maps to position: 0 light gray, 1 gray, 2 dark gray, 3 black; any index outside 0
		// to 3 makes get throw IndexOutOfBoundsException.
		ArrayList<Integer> colors = new ArrayList<Integer>(Arrays.asList(Color.LTGRAY, Color.GRAY, Color.DKGRAY, Color.BLACK));
		rootView.setBackgroundColor(colors.get(index));
		DLog.v("Calling onCreateView and setting color: ");

		return rootView;
	}

	@Override
	public void onClick(View v) {
	}

}
