/*
 * Binds Event items to event_item rows and reuses recycled rows. Each row's buttons carry a
 * DirectionsButton or InfoButton tag, so one shared click listener can tell which action was
 * pressed and for which item. Thumbnails come from ThumbnailCache or are fetched in the background
 * and passed to the registered listener. The handler and listeners are read when rows are bound,
 * so the setters need to run before the list is shown.
 */
package com.belravel.gameday.events;

import android.content.Context;
import android.os.Handler;
import android.view.View;

import com.belravel.common.android.ui.ArrayListAdapter;
import com.belravel.common.android.util.ImageCache;
import com.belravel.common.android.util.ThumbnailCache;
import com.belravel.gameday.events.data.Event;
import com.belravel.nba.allstar.R;

import java.util.ArrayList;

public class EventListAdapter extends ArrayListAdapter<Event>
{
	/**
	 * Stays null until setCacheListener is called; it is passed to ThumbnailCache on every cache
	 * miss.
	 */
	private Handler handler;
	private ImageCache.ImageCacheListener imageListener;
	
	private View.OnClickListener onClickListener;
	
	public void setCacheListener(Handler handler, ImageCache.ImageCacheListener listener){
		this.handler = handler;
		this.imageListener = listener;
	}
	
	public void setOnClickListener(View.OnClickListener listener) {
		this.onClickListener = listener;
	}
	
	
	public EventListAdapter(Context context, ArrayList<Event> items) {
		super(context, items);
	}
	
	@Override
	protected View getView(View convertView, Event item, int position) {
		// A row is inflated only when no recycled view is offered.
		if(convertView == null) {
			convertView = inflate.inflate(R.layout.event_item, null);
		}
		
		// The image is hidden first so a recycled row does not show the previous item's picture;
		// it is made visible only on a cache hit.
		convertView.findViewById(R.id.event_item_image).setVisibility(View.GONE);
		convertView.setTag(item.id);
		
		format.formatTextView(convertView, R.id.event_item_title, item.title);
		format.formatTextView(convertView, R.id.event_item_description, item.description);
		format.formatTextView(convertView, R.id.event_item_time, item.date);
		
		format.formatTextView(convertView, R.id.event_item_info_text, "Event Info");
		format.formatTextView(convertView, R.id.event_item_directions_text, "Get There");
		
		View directionsButton = convertView.findViewById(R.id.event_item_directions_button);
		directionsButton.setTag(new DirectionsButton (item.id, item.title));
		directionsButton.setOnClickListener(onClickListener);
		
		View button = convertView.findViewById(R.id.event_item_info_button);
		// The info button and the picture both carry an InfoButton with the same id, title and
		// true flag, so clicking either does the same thing.
		button.setTag(new InfoButton(item.id, item.title, true));
		button.setOnClickListener(onClickListener);
		
		View picture = convertView.findViewById(R.id.event_item_image);
		picture.setTag(new InfoButton(item.id, item.title, true));
		picture.setOnClickListener(onClickListener);
		
		if(ThumbnailCache.containsImageForUrl(item.imageUrl)) {
			format.formatImageView(convertView, R.id.event_item_image, ThumbnailCache.cachedImageForUrl(item.imageUrl));
			convertView.findViewById(R.id.event_item_image).setVisibility(View.VISIBLE);
		} else {
			// On a miss the Event itself is the tag, so the listener can tell which item the
			// bitmap belongs to.
			ThumbnailCache.retreiveImage(handler, item.imageUrl, imageListener, item);
		}
		
		return convertView;
	}
}
