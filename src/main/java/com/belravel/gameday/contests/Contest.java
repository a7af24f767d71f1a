/*
 * Holds one contest's data, built from an XML Node by reading one attribute and several child
 * elements into public fields. It is Serializable, so whole instances travel in Intent extras and
 * fragment Bundles between the contest screens.
 */
package com.belravel.gameday.contests;

import com.belravel.common.android.xml.Node;

import java.io.Serializable;

/**
 * POJO For holding contest entry data.
 */
public class Contest implements Serializable
{
    /**
     * Kept fixed so that serialized instances stay readable after compatible changes to the class.
     */
    private static final long serialVersionUID = 2567018761856950729L;
    public String id;
    public boolean available;
    public String title;
    public String description;
    public String imageUrl;
    public String featureImageUrl;
    public String ycUrl;
    public String submit_label;
    public String success_title;
    public String success_message;
    public String terms;

    public Contest(Node node)
    {
        id = node.getAttributeWithName("Id");
        available = node.getBooleanChildWithName("Available");
        title = node.getTextForChild("Title");
        description = node.getTextForChild("Description");
        imageUrl = node.getTextForChild("ImageUrl");
        // Falls back to imageUrl when there is no FeatureImageUrl child, so a node with only
        // ImageUrl gives the same URL in both fields.
        featureImageUrl = node.hasChildWithName("FeatureImageUrl") ? node.getTextForChild("FeatureImageUrl") : imageUrl;
        ycUrl = node.getTextForChild("Url");
        submit_label = node.getTextForChild("SubmitButtonTitle");
        success_title = node.getTextForChild("SuccessTitle");
        success_message = node.getTextForChild("SuccessMessage");
        terms = node.getTextForChild("Terms");

    }
}
