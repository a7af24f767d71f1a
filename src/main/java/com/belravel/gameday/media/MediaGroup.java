/*
 * Wraps one media group node: the heading attribute becomes heading, and each "Item" child is
 * parsed into a MediaItem and appended to the list in document order. While items are added, one
 * flag per media type records whether the group holds at least one item of that type.
 */
package com.belravel.gameday.media;

import com.belravel.common.android.xml.Node;

import java.util.ArrayList;

public class MediaGroup extends ArrayList<MediaItem> {

    private static final long serialVersionUID = 8074093889154610609L;
    private static final String NODE_ITEM = "Item";
    private static final String ATTR_HEAD = "Heading";

    public String heading;
    public boolean hasFanFeedr, hasPhotos, hasVideo, hasAudio, hasNews, hasBlogs;


    public MediaGroup(Node elem) {
        // Presizes the backing list to the number of Item children, so the loop below never grows
        // it.
        super(elem.countChildrenWithName(NODE_ITEM));
        heading = elem.getAttributeWithName(ATTR_HEAD);

        MediaItem.Type type;
        // The flags are reset before the loop; each can only change from false to true below, so
        // they end up true only for types that actually occur.
        hasFanFeedr = false;
        hasPhotos = false;
        hasVideo = false;
        hasAudio = false;
        hasNews = false;
        hasBlogs = false;
        MediaItem item;
        for (Node item_node : elem.getChildrenWithName(NODE_ITEM)) {
            item = new MediaItem(item_node);
            super.add(item);
            type = item.type;
            switch (type) {
             case NEWS: hasNews = true; break;
             case PHOTOS: hasPhotos = true; break;
             case VIDEO: hasVideo = true; break;
             case AUDIO: hasAudio = true; break;
             case FANFEEDR: hasFanFeedr = true; break;
             case BLOG: hasBlogs = true; break;
             default: break;
            }
        }
    }
}
