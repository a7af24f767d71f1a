/*
 * Describes one row of a media list: either a heading row, a row wrapping a single MediaItem, or a
 * row holding an array of items. The constructors set type, which the list adapter switches on to
 * pick the layout and decide whether the row is clickable.
 */
package com.belravel.gameday.media;

public class MediaRow {

    public enum Type {
        HEADER, NEWS, NEWS_LG, AUDIO, AUDIO_LG, PHOTOS, PHOTOS_LG, VIDEO, VIDEO_LG;
    };

    public String heading = "";
    public Type type;
    public MediaItem item;
    public MediaItem[] items;
    public int row_id;
    public MediaGroup group;
    public boolean top_crop_image;


    /**
     * Only the group's heading is copied, and the group field itself stays null.
     */
    public MediaRow(MediaGroup group) {
        this.heading = group.heading;
        this.type = Type.HEADER;
    }

    public MediaRow(MediaItem mediaItem, boolean showLarge, boolean is_first_row) {
        this.item = mediaItem;
        this.top_crop_image = is_first_row;

        // NEWS and BLOG both become news rows, and FANFEEDR falls to the default, which gives a
        // small NEWS row even when showLarge is true.
        switch( mediaItem.type ) {
            case NEWS:         //Intentional Fallthrough
            case BLOG:          this.type = showLarge ? MediaRow.Type.NEWS_LG : MediaRow.Type.NEWS;      break;
            case VIDEO:         this.type = showLarge ? MediaRow.Type.VIDEO_LG : MediaRow.Type.VIDEO;    break;
            case AUDIO:         this.type = showLarge ? MediaRow.Type.AUDIO_LG : MediaRow.Type.AUDIO;    break;
            case PHOTOS:        this.type = showLarge ? MediaRow.Type.PHOTOS_LG : MediaRow.Type.PHOTOS;  break;
            default:            this.type = MediaRow.Type.NEWS;                                             break;
        }
    }

    public MediaRow(MediaRow.Type type) {
        this.type = type;
    }

    public MediaRow(String heading) {
        this.heading = heading;
        type = MediaRow.Type.HEADER;
    }

    /**
     * Array rows leave item null, and row_id stores the given item id.
     */
    public MediaRow(MediaItem[] items, int item_id, Type media_type) {
        this.items = items;
        this.type = media_type;
        this.row_id = item_id;
    }

    public MediaRow(MediaItem[] items, MediaRow.Type type) {
        this.items = items;
        this.type = type;
    }
}
