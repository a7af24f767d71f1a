/*
 * Binds MediaRow objects to list views. Header rows inflate a header layout showing the heading.
 * Every media row type goes through one large item layout, which shows the title, the time, a
 * feature image, live indicators and badges. Images come from ThumbnailCache when cached;
 * otherwise a placeholder comes from MediaIconFactory and a fetch is started with the handler and
 * listener set through setCacheListener. View types are the ordinals of MediaRow.Type, which keeps
 * recycled views matched to row kinds.
 */
package com.belravel.gameday.media;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import com.belravel.common.android.ui.ArrayListAdapter;
import com.belravel.common.android.util.ImageCache;
import com.belravel.common.android.util.ThumbnailCache;
import com.belravel.gameday.util.config.Config;
import com.belravel.nba.allstar.R;

import java.util.ArrayList;

public class MediaListAdapter extends ArrayListAdapter<MediaRow> {
    private ImageCache.ImageCacheListener imageListener;
    private Handler handler;


    public MediaListAdapter(Context context, ArrayList<MediaRow> list) {
        super(context, list);
    }

    /**
     * The listener and handler are passed unchanged to every ThumbnailCache request, so this
     * should be called before rows with uncached images are drawn.
     */
    public void setCacheListener( ImageCache.ImageCacheListener listener, Handler handler ) {
        this.imageListener = listener;
        this.handler = handler;
    }

    protected View getView(View view, MediaRow row, int position) {
        View retval;
        // All nine Type values are covered, and all eight media types share the large layout, so
        // the default is not reached by any current value.
        switch( row.type ) {
            case HEADER:       retval = getHeaderView( view, row );          break;
            case AUDIO:        retval = getLargeVideoView( view, row );      break;
            case AUDIO_LG:     retval = getLargeVideoView( view, row );      break;
            case PHOTOS:       retval = getLargeVideoView( view, row );      break;
            case PHOTOS_LG:    retval = getLargeVideoView( view, row );      break;
            case VIDEO:        retval = getLargeVideoView( view, row );      break;
            case VIDEO_LG:     retval = getLargeVideoView( view, row );      break;
            case NEWS:         retval = getLargeVideoView( view, row );      break;
            case NEWS_LG:      retval = getLargeVideoView( view, row );      break;

            default: retval = null; break;
        }
        return retval;
    }

	private View getHeaderView( View view, MediaRow row ) {
        if( view == null ) {
            view = inflate.inflate(R.layout.list_header, null);
        }

        format.formatTextView(view, R.id.header_in_page_text, row.heading);

		return view;
	}

    private View getLargeVideoView( View view, MediaRow row ) {
        // The first row of a list is built with is_first_row set, which gives the top-crop
        // variant.
        int layout = row.top_crop_image ? R.layout.video_item_view_large_top_crop : R.layout.video_item_view_large;
        if( view == null || !Integer.valueOf(layout).equals(view.getTag(R.layout.video_item_view_large)) ) {
            // A recycled view is reused only when it was inflated with the layout this row needs.
            view = inflate.inflate(layout, null);
            // The keyed tag records which layout was inflated. It is kept apart from the plain tag
            // that formatLargeMediaView sets to the item id, so neither overwrites the other.
            view.setTag(R.layout.video_item_view_large, layout);
        }

        return formatLargeMediaView( view, row );
    }

    private View formatLargeMediaView( View view, MediaRow row ) {
        View image_v = view.findViewById(R.id.media_item_image);
        // The image is hidden first and made visible again only on a cache hit, so a recycled view
        // never shows the previous row's image as visible.
        image_v.setVisibility(View.GONE);
        view.setTag(row.item.id);

        format.formatTextView(view, R.id.media_item_title, row.item.title);
        format.formatTextView(view, R.id.media_item_date, row.item.time_formatted);

        //Image
        if( ThumbnailCache.containsImageForUrl(row.item.featureImageUrl) ) {
            format.formatImageView(view, R.id.media_item_image, ThumbnailCache.cachedImageForUrl(row.item.featureImageUrl), true);
            image_v.setVisibility(View.VISIBLE);
        } else {
            format.formatImageView(view, R.id.media_item_image, MediaIconFactory.getGenericBitmap(context, row.item.type));
            ThumbnailCache.retreiveImage( handler, row.item.featureImageUrl, imageListener, row.item );
        }

        //Live Now status
        if( row.item.live_now ) {
            format.setViewVisibility(view, R.id.media_item_icon_live_active, View.VISIBLE);
        } else {
            format.setViewVisibility(view, R.id.media_item_icon_live_active, View.GONE);
        }

        if( row.item.live_event && !row.item.live_now ) {
            format.setViewVisibility(view, R.id.media_item_icon_live, View.VISIBLE);
        } else {
            format.setViewVisibility(view, R.id.media_item_icon_live, View.GONE);
        }


        // The badge view is looked up once so it can be passed both to formatting and, on a cache
        // miss, along with the badge fetch.
        ImageView exclusive_badge_view = (ImageView) view.findViewById( R.id.media_item_exclusive_carrier_badge );

        //Exclusive Carrier Badge
        if( Config.EXCLUSIVE_CARRIER_ENABLED ) {
            if( row.item.exclusive ) {
                //Show the badge
                if( ThumbnailCache.containsImageForUrl( Config.EXCLUSIVE_CARRIER_BADGE_URL ) ) {
                    format.formatImageView( exclusive_badge_view, ThumbnailCache.cachedImageForUrl( Config.EXCLUSIVE_CARRIER_BADGE_URL ) );
                    format.setViewVisibility( exclusive_badge_view, R.id.media_item_exclusive_carrier_badge, View.VISIBLE );
                } else {
                    // On a miss the badge visibility is not changed here, and the ImageView itself
                    // goes with the request.
                    ThumbnailCache.retreiveImage( handler, Config.EXCLUSIVE_CARRIER_BADGE_URL, imageListener, exclusive_badge_view );
                }
            } else {
                //Hide the badge
                format.setViewVisibility(view, R.id.media_item_exclusive_carrier_badge, View.GONE);
            }
        } else {
            format.setViewVisibility(view, R.id.media_item_exclusive_carrier_badge, View.GONE);
        }

        if( row.item.replay_photos ) {
            //Show the badge
            format.setViewVisibility(view, R.id.media_item_replay_photos, View.VISIBLE);
        } else {
            //Hide the badge
            format.setViewVisibility(view, R.id.media_item_replay_photos, View.GONE);
        }

		return view;	
	}

    @Override
    public boolean isEnabled(MediaRow row) {
        boolean retval;
        switch( row.type ) {
            case AUDIO:
            case AUDIO_LG:
            case PHOTOS:
            case PHOTOS_LG:
            case VIDEO:
            case VIDEO_LG:
            case NEWS:
            // A live event row is clickable only while it is live now, and every non-live media
            // row is always clickable. Example: live_event true and live_now false gives false.
            case NEWS_LG:   retval = row.item.live_event ? row.item.live_now : true; break;
            default:        retval = false; break;
        }
        return retval;
    }

    public int getViewTypeCount() {
        // One view type per MediaRow.Type, so adding a row type raises the count automatically,
        // and each ordinal stays below it.
        return MediaRow.Type.values().length;
    }

    public int getItemViewType(MediaRow row) {
        return row.type.ordinal();
    }
}
