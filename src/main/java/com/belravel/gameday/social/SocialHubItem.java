/*
 * Builds one social-stream entry from a JSON object. The creation time is read first, then the
 * type string picks a branch, and the Twitter branch copies the tweet text, its id string and the
 * nested user's name, screen name and profile image URL into public fields. The display date comes
 * from the creation time.
 */
package com.belravel.gameday.social;

import com.belravel.common.android.util.SocialStreamDateFormatter;

import java.io.Serializable;
import java.text.ParseException;

import org.json.JSONException;
import org.json.JSONObject;

public class SocialHubItem implements Serializable
{
    
    private static final long serialVersionUID = -2656788985157270929L;

    public enum ItemType
    {              
        TWITTER;
        
        public static ItemType fromString(String s)
        {
            // Both branches return TWITTER, so every non-null string maps to TWITTER and the
            // constructor's switch takes its only case.
            if (s.toLowerCase().equals("twitter"))
                return TWITTER;
            return TWITTER;
        }
    }

    public long created;
    public String id;
    public String name;
    public String screenName;
    public String text;
    public String imageUrl;
    public String date_formatted;
    public ItemType type;
    public int column_id;
    public JSONObject jsonObject;    
    
    public SocialHubItem(JSONObject item) throws JSONException
    {
        // A missing key makes getLong or getString throw JSONException, which leaves the
        // constructor, so no half-filled item is returned.
        created = item.getLong("created");
        
        type = ItemType.fromString(item.getString("type"));
        switch (type)
        {
            case TWITTER:
                JSONObject twitterObject = item.getJSONObject("twitter");
                text = twitterObject.getString("text");
                id = twitterObject.getString("id_str");
            
                JSONObject userObject = twitterObject.getJSONObject("user");
            
                name = userObject.getString("name");
                screenName = userObject.getString("screen_name");
            
                imageUrl = userObject.getString("profile_image_url");
                try { date_formatted = SocialStreamDateFormatter.formatTimeOrDate(created); }
                catch (ParseException p) { date_formatted = "" ; p.printStackTrace();}
                break;
        }
    }
}
