/*
 * Builds one replay highlight from an XML node: the Id, Time and Type attributes give its identity
 * and kind, and the Title, Description and Score child elements give its text. The one-letter type
 * code becomes a Type through fromString, and HighlightAdapter later turns that Type into an icon.
 */
package com.belravel.gameday.highlights.data;

import com.belravel.common.android.xml.Node;

import java.io.Serializable;

public class Highlight implements Serializable {
	private static final long serialVersionUID = 7091020723455803066L;

	public enum Type {
		Dunk,
		Two,
		Three,
		Block,
		Steal,
		Foul,
		Generic;
		
        /*
         * Maps the one-letter type code of a highlight to its type,
         * falling back to Dunk for unknown codes
         */
        public static Type fromString(String input) {
        	// The code is matched with equals on the input, so a null type attribute throws a
        	// NullPointerException. Note that a steal is coded "T" and a foul "O", so for example
        	// "S" falls through to Dunk.
        	return input.equals("2") ? Two: input.equals("3") ? Three: input.equals("D") ? Dunk: 
        		   input.equals("T") ? Steal: input.equals("B") ? Block: input.equals("O") ? Foul: 
        		   input.equals("G") ? Generic: Dunk;
        }
	}
	
    private static final String ATTR_ID = "Id";
    private static final String ATTR_TIME = "Time";
    private static final String ATTR_TYPE = "Type";
    private static final String NODE_TITLE = "Title";
    private static final String NODE_DESCR = "Description";

    public Highlight(Node highlight) {
    	this.id = highlight.getAttributeWithName(ATTR_ID);
    	this.time = highlight.getAttributeWithName(ATTR_TIME);
    	// The type is resolved once, while parsing, so the raw attribute string is not kept.
    	this.type = Type.fromString(highlight.getAttributeWithName(ATTR_TYPE));
    	this.title = highlight.getTextForChild(NODE_TITLE);
    	this.description = highlight.getTextForChild(NODE_DESCR);
    	this.score = highlight.getTextForChild("Score");
    }
    
    public String id;
    public String time;
    public Type type;
    public String title;
    public String description;
    
    public String score;
}
