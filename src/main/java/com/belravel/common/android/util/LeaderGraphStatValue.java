/*
 * Builds a serializable two-player stat comparison from a parsed XML node. The outer object takes
 * the node's Title and turns its Player0 and Player1 children into away and home leaders. Each
 * leader copies its attributes into public fields and parses its value and maximum as floats.
 */
package com.belravel.common.android.util;

import com.belravel.common.android.xml.Node;

import java.io.Serializable;

public class LeaderGraphStatValue implements Serializable {

private static final long serialVersionUID = -7930488569682365336L;
	
	public String title;
	public Leader awayLeader, homeLeader;
	
	private final static String ATTR_NAME = "Name";
	private final static String ATTR_HOME = "HomeValue";
	private final static String ATTR_AWAY = "AwayValue";
	private final static String ATTR_MAX = "Max";
	
	public LeaderGraphStatValue(Node node)
	{
		title = node.getAttributeWithName("Title");
		// Player0 becomes the away side and Player1 the home side, so this order fixes which
		// player is which.
		awayLeader = new Leader(node.getChildWithName("Player0"));
		homeLeader = new Leader(node.getChildWithName("Player1"));
	}

    public static class Leader implements Serializable {

        private static final long serialVersionUID = 4081784881935170864L;

        public Leader(Node node)
        {
            id = node.getAttributeWithName("Id");
            name = node.getAttributeWithName("Name");
            teamTri = node.getAttributeWithName("teamTri");
            // Unlike the other fields, the image URL comes from the text of an ImageUrl child
            // element, not from an attribute.
            imageUrl = node.getTextForChild("ImageUrl");

            statLineText = node.getAttributeWithName("Stats");

            stat0Text = node.getAttributeWithName("Stat0");
            stat1Text = node.getAttributeWithName("Stat1");
            stat2Text = node.getAttributeWithName("Stat2");

            // A non-numeric Value becomes 0 instead of failing the whole leader; Max below follows
            // the same rule.
            try {
                statValue = Float.valueOf(node.getAttributeWithName("Value"));
            } catch (NumberFormatException e) {
                statValue = 0.0f;
            }

            try {
                max = Float.valueOf(node.getAttributeWithName(ATTR_MAX));
            } catch(NumberFormatException e) {
                max = 0.0f;
            }
        }

        public String id, name, teamTri, statLineText, stat0Text, stat1Text, stat2Text, imageUrl;
        public float max, statValue;
    }
}
