/*
 * Carries the options that TwitterPostFragment reads once in onCreate to build the starting tweet
 * text, its type, analytics labels and an optional picture.
 */
package com.belravel.gameday.social;

import java.io.Serializable;

public class TweetPostConfig implements Serializable 
{
    private static final long serialVersionUID = -2747693707045222941L;
    public SocialHubItem item;
    public boolean append_hashtag;
    /**
     * The empty-string defaults let onCreate call length() on prefix and hashtags without null
     * checks.
     */
    public String hashtags = "";
    public String prefix = "";
    public String shareMajor = "";
    public String shareMinor = "";
    public String sharePictureUri;
    
    public TweetPostConfig() {}
    
    public TweetPostConfig(SocialHubItem item)
    {
        this.item = item;
    }
    
}
