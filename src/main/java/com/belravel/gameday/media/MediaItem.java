/*
 * Holds one piece of media, either parsed from an XML item node or built from a DynamicAd. The
 * nested enums translate the feed's one-letter codes into types and back into codes and display
 * labels. The XML constructor also derives display time and date strings from the ISO 8601
 * timestamp.
 */
package com.belravel.gameday.media;

import com.belravel.common.android.ads.AdData;
import com.belravel.common.android.ads.DynamicAd;
import com.belravel.common.android.util.DateFormatter;
import com.belravel.common.android.xml.Node;
import com.belravel.gameday.social.SocialShareData;

import java.io.Serializable;
import java.text.ParseException;
import java.util.Date;

public class MediaItem implements Serializable {

    public static enum Type {
        NEWS, VIDEO, AUDIO, PHOTOS, FANFEEDR, BLOG;

        /**
         * Any code not listed, including "P", gives PHOTOS, so an unrecognised type is shown as
         * photos.
         */
        public static Type fromString( String type ) {
            if( type.equals( "N" ) )
                return NEWS;
            else if( type.equals( "V" ) )
                return VIDEO;
            else if( type.equals( "A" ) )
                return AUDIO;
            else if( type.equals( "F" ) )
                return FANFEEDR;
            else if( type.equals( "B" ) )
                return BLOG;
            else
                return PHOTOS;
        }

        /**
         * FANFEEDR has no case of its own and falls to the default 'N'. MediaIconFactory uses this
         * letter to name icon files.
         */
        public static char toChar(Type type) {
            switch( type ) {
                case NEWS:          return 'N';
                case VIDEO:         return 'V';
                case AUDIO:         return 'A';
                case PHOTOS:        return 'P';
                case BLOG:          return 'B';
                default:            return 'N';
            }
        }

        public static String stringValue( Type type ) {
            switch( type ) {
                case NEWS:          return "News";
                case VIDEO:         return "Video";
                case AUDIO:         return "Audio";
                case PHOTOS:        return "Photos";
                case BLOG:          return "Blogs";
                case FANFEEDR:      return "FanFeedr";
                default:            return "";
            }
        }

        /**
         * Every ad type except AUDIO maps to VIDEO, with YOUTUBE mapped to VIDEO explicitly.
         */
        public static Type fromAdType( AdData.Type ad_type ) {
            switch( ad_type ) {
                case YOUTUBE: return Type.VIDEO;
                case VIDEO:   return Type.VIDEO;
                case AUDIO:   return Type.AUDIO;
                default:      return Type.VIDEO;
            }
        }
    }

    public static enum Subtype {
        NATIVE, WEBSITE;

        /**
         * Only "W" gives WEBSITE, and every other code gives NATIVE.
         */
        public static Subtype fromString( String subtype ) {
            if( subtype.equals("N") )
                return NATIVE;
            else if( subtype.equals( "W" ) )
                return WEBSITE;
            else
                return NATIVE;
        }
    }


    private static final long serialVersionUID = -2293431153168850547L;
    private static final String NODE_ID				    = "Id";
    private static final String NODE_URL 				= "MediaUrl";
    private static final String NODE_DATE				= "Date";
    private static final String NODE_TITLE				= "Title";
    private static final String NODE_THUMB				= "ImageUrl";
    private static final String NODE_SOCIAL			    = "Social";
    private static final String NODE_SOCIAL_URL		    = "SocialUrl";
    private static final String NODE_DESCR				= "Description";
    private static final String ATTR_TYPE				= "Type";

    public Type type;
    public Subtype subtype;
    public String  id;
    public String  url;
    public String  date;
    public String  title;
    public String  thumbUrl;
    public String  socialUrl;
    /**
     * Read from the FullImageUrl child, and this is the image the list adapter loads for each row.
     */
    public String  featureImageUrl;
    public SocialShareData social;
    public String  description;
    public boolean exclusive;
    public boolean replay_photos;
    public String channel;
    public boolean in_venue;
    public String timestamp;
    public String time_formatted;
    public String date_formatted;
    public boolean live_event;
    public boolean live_now;
    public boolean is_feature;

    public String source_guid;
    public int column_id;

    public MediaItem(Node elem) {
        type = Type.fromString( elem.getAttributeWithName(ATTR_TYPE) );
        subtype = Subtype.fromString( elem.getAttributeWithName("Subtype") );
        id = elem.getTextForChild(NODE_ID);
        // source_guid comes from the Guid child and is kept apart from id.
        source_guid = elem.getTextForChild("Guid");
        url = elem.getTextForChild(NODE_URL);
        date = elem.getTextForChild(NODE_DATE);
        title = elem.getTextForChild(NODE_TITLE);
        thumbUrl = elem.getTextForChild(NODE_THUMB);
        featureImageUrl = elem.getTextForChild("FullImageUrl");
        socialUrl = elem.getTextForChild(NODE_SOCIAL_URL);
        // Built from the Social child node of this item.
        social = new SocialShareData(elem.getChildWithName(NODE_SOCIAL));
        description = elem.getTextForChild(NODE_DESCR);
        exclusive = elem.getBooleanChildWithName( "Exclusive" );
        replay_photos = elem.getBooleanChildWithName( "ReplayPhotos" );
        channel = elem.getTextForChild( "Channel" );
        in_venue = elem.getBooleanChildWithName( "InVenue" );
        timestamp = elem.getTextForChild( "Timestamp" );

        // The timestamp supplies both display strings. If it fails to parse, the time string
        // becomes empty and the date falls back to the raw Date text.
        Date d;
        try {
            d = DateFormatter.parseIso8601( timestamp );
            time_formatted = DateFormatter.formatTime( d, false );
            date_formatted = DateFormatter.formatNumericDate( d );
        } catch( ParseException e ) {
            time_formatted = "";
            date_formatted = date;
        }

        live_event = elem.getBooleanChildWithName("LiveEvent");
        live_now = elem.getBooleanChildWithName("LiveNow");
        // Featured is read from an attribute, unlike the other flags, which are read from child
        // elements.
        is_feature = elem.getBooleanAttributeWithName("Featured");
    }

    /**
     * Sets only title, url, id and type. Every other field keeps its Java default (null or false),
     * so an ad item has no thumbnail, dates or live flags.
     */
    public MediaItem( DynamicAd ad ) {
        title = ad.title;
        url = ad.url;
        id = ad.id;
        type = Type.fromAdType( ad.type );
    }

}
