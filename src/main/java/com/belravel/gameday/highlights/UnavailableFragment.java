/*
 * Shows or hides an unavailable-feature overlay inside a loading fragment. onCreateView keeps the
 * overlay view from the inflated layout. setOverlay then fills it from UnavailableData:
 * visibility, message, image and an optional clickthrough link. setOverlay does nothing before
 * onCreateView has found the overlay, because it checks for that view first.
 */
package com.belravel.gameday.highlights;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.belravel.common.android.fragment.LoadingFragment;
import com.belravel.common.android.util.DLog;
import com.belravel.common.android.util.ImageCache;
import com.belravel.common.android.util.ThumbnailCache;
import com.belravel.common.android.util.YCUrl;
import com.belravel.gameday.main.MainActivity;
import com.belravel.gameday.util.UnavailableData;
import com.belravel.gameday.util.YCUrlResolver;
import com.belravel.nba.allstar.R;

/**
 * Fragment that shows an overlay when its feature is unavailable
 *
 */
public class UnavailableFragment extends LoadingFragment
{
	private MainActivity mActivity;
	private View overlayView;
	private View clickthroughView;
	private UnavailableData data;


	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = super.onCreateView(inflater, container, savedInstanceState);
		DLog.v("Calling onCreateView");
		// If the layout has no such view, findViewById returns null and later setOverlay calls
		// change nothing.
		overlayView = rootView.findViewById(R.id.unavailable_overlay);
		return rootView;
	}

	@Override
	public boolean usesSimpleAnalytics() {
		return false;
	}

	protected void setOverlay(final UnavailableData data)
	{
		if (overlayView != null)
		{
			this.data = data;
			// The message, image and listeners are set even when unavailable is false and the
			// overlay is hidden.
			overlayView.setVisibility(data.unavailable ? View.VISIBLE : View.GONE);
			format.formatTextView(this.overlayView, R.id.unavailable_overlay_label, data.message);
			final ImageView iv = (ImageView) overlayView.findViewById(R.id.unavailable_overlay_image);
			// A cached thumbnail is shown at once; otherwise it is fetched through the fragment's
			// handler, and the callback sets it from the cache by URL once it arrives.
			if (ThumbnailCache.containsImageForUrl(data.imageUrl))
			{
				iv.setImageBitmap(ThumbnailCache.cachedImageForUrl(data.imageUrl));
			}
			else
			{
				ThumbnailCache.retreiveImage(handler, data.imageUrl, new ImageCache.ImageCacheListener() {
					@Override
					public void onImageRetreived(String url, Bitmap bitmap, Object obj) {
						iv.setImageBitmap(ThumbnailCache.cachedImageForUrl(url));
					}
				}, null);
			}

			this.clickthroughView = overlayView.findViewById(R.id.unavailable_overlay_clickthrough);

			// An empty clickthrough URL clears any listener left by an earlier call, so a reused
			// overlay does not keep an old link.
			if (data.clickthroughUrl.length() > 0)
			{
				final String clickthrough = data.clickthroughUrl;
				clickthroughView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (clickthrough != null)
						{
							YCUrl url = new YCUrl(clickthrough);
							// The link is resolved with YCUrlResolver and launched with PUSH_TOP
							// from the hosting activity.
							YCUrlResolver.resolveUrl(url, getActivity(), YCUrlResolver.LaunchType.PUSH_TOP);
						}
					}});
			}
			else
			{
				clickthroughView.setOnClickListener(null);
			}

			// additional catch-all for clicks to make sure they don't slip through the cracks
			overlayView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// do nothing
				}
			});
		}
	}

	@Override
	public void onPause()
	{
		DLog.v("onPause called in class: " + this.getClass().getSimpleName());
		super.onPause();
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Activity activity = getActivity();
		// mActivity is set only when the host is a MainActivity; with any other host it stays
		// null.
		if (activity instanceof MainActivity) {
			mActivity = (MainActivity)activity;
		}	
	}
	
	@Override
	public void onResume()
	{
		DLog.v("onResume called in class: " + this.getClass().getSimpleName());
		super.onResume();
	}
	
	
}
