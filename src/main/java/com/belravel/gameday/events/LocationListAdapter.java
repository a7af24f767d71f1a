/*
 * Builds location rows from the shared event_item layout, hiding the description and time and
 * showing a name, a directions button and an info button. Clicks go to the listener given by
 * setOnClickListener. Images missing from ThumbnailCache are fetched through the handler and
 * listener given by setCacheListener, so both setters must be called before rows are drawn.
 */
package com.belravel.gameday.events;

import android.content.Context;
import android.os.Handler;
import android.view.View;

import com.belravel.common.android.ui.ArrayListAdapter;
import com.belravel.common.android.util.ImageCache;
import com.belravel.common.android.util.ThumbnailCache;
import com.belravel.gameday.events.data.Location;
import com.belravel.nba.allstar.R;

import java.util.ArrayList;

public class LocationListAdapter extends ArrayListAdapter<Location> {


    private View.OnClickListener onClickListener;
    private Handler handler;
    private ImageCache.ImageCacheListener imageListener;

    public void setOnClickListener(View.OnClickListener listener) {
        onClickListener = listener;
    }

    public void setCacheListener(Handler handler, ImageCache.ImageCacheListener listener) {
        this.handler = handler;
        imageListener = listener;
    }

    public LocationListAdapter(Context context, ArrayList<Location> items) {
        super(context, items);
    }

    @Override
    protected View getView(View convertView, Location item, int position) {

        if (convertView == null)
            convertView = inflate.inflate(R.layout.event_item, null);

        // The row is tagged with the location id so an image callback can find it with
        // findViewWithTag.
        convertView.setTag(item.id);

        // The image starts hidden on every bind, since a recycled row may still show another
        // location's picture.
        convertView.findViewById(R.id.event_item_image).setVisibility(View.GONE);
        format.formatTextView(convertView, R.id.event_item_title, item.name);

        convertView.findViewById(R.id.event_item_description).setVisibility(View.GONE);
        convertView.findViewById(R.id.event_item_time).setVisibility(View.GONE);

        format.formatTextView(convertView, R.id.event_item_info_text, "More Info");
        format.formatTextView(convertView, R.id.event_item_directions_text, "Get There");

        View v = convertView.findViewById(R.id.event_item_directions_button);
        v.setTag(new DirectionsButton(item.id, item.name));
        v.setOnClickListener(onClickListener);

        v = convertView.findViewById(R.id.event_item_info_button);
        v.setTag(new InfoButton(item.id, item.name, false));
        v.setOnClickListener(onClickListener);

        // Tapping the image opens the same info screen as the info button.
        v = convertView.findViewById(R.id.event_item_image);
        v.setTag(new InfoButton(item.id, item.name, false));
        v.setOnClickListener(onClickListener);

        // A cached thumbnail is shown at once; otherwise it is requested, and the listener shows
        // it later if a row still carries this id.
        if (ThumbnailCache.containsImageForUrl(item.imageUrl)) {
            format.formatImageView(convertView, R.id.event_item_image, ThumbnailCache.cachedImageForUrl(item.imageUrl));
            convertView.findViewById(R.id.event_item_image).setVisibility(View.VISIBLE);
        } else {
            ThumbnailCache.retreiveImage(handler, item.imageUrl, imageListener, item);
        }

        return (convertView);
    }

}
