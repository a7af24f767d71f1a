/*
 * Parses a media feed node into a list of media groups plus button data, image flags and
 * unavailability data; its lookups and removal walk groups and their items in order.
 */
package com.belravel.gameday.media;

import com.belravel.common.android.xml.Node;
import com.belravel.gameday.util.UnavailableData;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * media data built from a node holding "Buttons", "HasLargeImages", "TopCropImages"
 * and a list of "MediaSection" children, each holding MediaItem entries:
 <MediaSection Title="Photos">
 <MediaItem ItemType="P" ... Id="..."/>
 </MediaSection>
 */

public class MediaData extends ArrayList<MediaGroup>
{	
	private static final String NODE_GROUP = "MediaSection";
	private static final long serialVersionUID = 6347397941190006926L;

	public ButtonData buttons;

	public boolean topCropImages;
	public boolean hasLargeImages;
	
	public MediaData(Node node) 
	{
		// Capacity matches the number of MediaSection children, one group per section.
		super(node.countChildrenWithName(NODE_GROUP));  // pre-size array list
		unavailableData = new UnavailableData(node);
		buttons = new ButtonData(node.getChildWithName("Buttons"));
		hasLargeImages = node.getBooleanChildWithName("HasLargeImages");
		topCropImages = node.getBooleanChildWithName("TopCropImages");
		
		for(Node n : node.getChildrenWithName(NODE_GROUP))
		{
			super.add(new MediaGroup(n));
		}
	}
	
	/**
	 * True when any item across all groups is both a live event and currently live; agrees with
	 * getFirstLiveEventInProgress returning non-null.
	 */
	public boolean hasLiveEventInProgress()
	{
		for(MediaGroup g : this)
		{
			for(MediaItem i : g)
			{
				if(i.live_event && i.live_now)
				{
					return true;
				}
			}
		}
		
		return false;
	}

    public MediaItem getFirstLiveEventInProgress() 
    {
    	for(MediaGroup g : this)
		{
			for(MediaItem i : g)
			{
				if(i.live_event && i.live_now)
				{
					return i;
				}
			}
		}
		
		return null;    	
    }


	public UnavailableData unavailableData;
    
    /**
     * Matches by id rather than by reference, so every item in any group whose id equals the given
     * item's id is removed, duplicates included; removing through the iterator avoids a
     * ConcurrentModificationException.
     */
    public void removeMediaItem(MediaItem item)
    {
    	for(MediaGroup g : this)
		{
    		ArrayList<MediaItem> l = g;
    		Iterator<MediaItem> it = l.iterator();
    		while(it.hasNext())
    		{
    			if(it.next().id.equals(item.id))
    			{
    				it.remove();
    			}
    		}
		}
    }    
}
