/*
 * Turns ContestRow items into list views, building a large contest item view for CONTEST rows and
 * none for other types. Each view shows the title and an image from ThumbnailCache, or requests
 * the image through the listener and Handler given to setCacheListener.
 */
package com.belravel.gameday.contests;

import android.content.Context;
import android.os.Handler;
import android.view.View;

import com.belravel.common.android.ui.ArrayListAdapter;
import com.belravel.common.android.util.ImageCache;
import com.belravel.common.android.util.ThumbnailCache;
import com.belravel.nba.allstar.R;

import java.util.ArrayList;

/**
 * The adapter for contest list views
 */

public class ContestAdapter extends ArrayListAdapter <ContestRow>
{
    private ImageCache.ImageCacheListener imageListener;
    private Handler handler;

    public ContestAdapter(Context activity, ArrayList<ContestRow> data) 
    {
        super(activity, data);
    }

	/**
	 * Until this is called both fields are null, and those nulls are what retreiveImage receives
	 * for uncached images.
	 */
	public void setCacheListener(ImageCache.ImageCacheListener l, Handler h)
    {
        this.imageListener = l;
        this.handler = h;
	}

	@Override
	protected View getView(View view, ContestRow row, int position)
    {
		switch (row.type)
        {
			case CONTEST:
				return getContestView(view, row);

			default:
				return null;
		}
	}

	private View getContestView(View v, ContestRow row)
    {
		// A recycled view is kept and fully reformatted below, so every shown field must be set on
		// each pass.
		if(v == null)
			v = inflate.inflate(R.layout.contest_item_view_large, null);

		return formatContestView(v, row);
	}
	
	private View formatContestView(View v, ContestRow row)
    {
        // Set the id
        v.setTag(row.item.id);

        format.formatTextView(v, R.id.media_item_title, row.item.title);

        // A cached image is shown at once; otherwise the fetch starts with row.item as its
        // argument and this view is left unchanged.
        if (ThumbnailCache.containsImageForUrl(row.item.imageUrl))
            format.formatImageView(v, R.id.contest_item_image, ThumbnailCache.cachedImageForUrl(row.item.imageUrl), true);
        else
            ThumbnailCache.retreiveImage(handler, row.item.imageUrl, imageListener, row.item);

		return v;
	}

	@Override
	public boolean isEnabled(ContestRow row)
	{
		switch (row.type)
        {
			case CONTEST:
				return true;
		}
		return false;
	}

	@Override
	public int getViewTypeCount()
	{
		return ContestRow.Type.values().length;
	}

	@Override
	public int getItemViewType(ContestRow row)
	{
        // View type ids run from 0 to getViewTypeCount() - 1, one per enum constant.
        return row.type.ordinal();
	}
}
