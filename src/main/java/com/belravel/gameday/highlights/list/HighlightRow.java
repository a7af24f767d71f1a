/*
 * Describes one row of the highlights list. The type tells HighlightAdapter which view to draw,
 * and the constructor chosen decides which payload is set: a section for a header, a highlight for
 * a highlight row, or nothing for a row that has only a type.
 */
package com.belravel.gameday.highlights.list;

import com.belravel.gameday.highlights.data.Highlight;
import com.belravel.gameday.highlights.data.HighlightSection;

public class HighlightRow {
	
	public enum Type {
		HEADER,
		HIGHLIGHT,
		PLAY,
		NO_HIGHLIGHTS, 
		ALL_PLAYS,
		DRIVE_SUMMARY,
		SEPARATOR;
    }
	
	public HighlightRow(HighlightSection section) {
		this.section = section;
		this.type = Type.HEADER;
	}
	
	public HighlightRow(Highlight highlight) {
		this.highlight = highlight;
		this.type = Type.HIGHLIGHT;
	}
	
	/**
	 * Both section and highlight stay null here. Rows of type HEADER or HIGHLIGHT need the
	 * matching constructor instead, because the adapter reads those fields for them.
	 */
	public HighlightRow(Type type) {
		this.type = type;
	}
	
    public HighlightRow(Type type, boolean showDescription) {
        this.type = type;
        this.showDescription = showDescription;
    }

    public Type type;
	
	public HighlightSection section;
	public Highlight highlight;
	public boolean showDescription = false;
	
}
