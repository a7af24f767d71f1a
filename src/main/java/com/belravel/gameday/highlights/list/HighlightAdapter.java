/*
 * Draws a flat list of HighlightRow items. Each row's type picks a layout and fills it: header
 * rows show the section heading, highlight rows show the title, the description and an icon for
 * the play type, and an empty state shows a fixed message. The view type reported for each row is
 * its Type ordinal, and the number of view types is the number of Type constants.
 */
package com.belravel.gameday.highlights.list;

import android.content.Context;
import android.view.View;

import com.belravel.common.android.ui.ArrayListAdapter;
import com.belravel.gameday.highlights.data.Highlight;
import com.belravel.nba.allstar.R;

public class HighlightAdapter extends ArrayListAdapter<HighlightRow> {
	
	public HighlightAdapter(Context context) {
		super(context);
	}

	@Override
	protected View getView(View convertView, HighlightRow highlightRow, int position) {
		// Only HEADER, HIGHLIGHT and NO_HIGHLIGHTS have a case here. For any other row type,
		// convertView is returned exactly as it was passed in.
		switch(highlightRow.type) {
			case HEADER:        convertView = this.getHeaderView        (convertView, highlightRow); break;
			case HIGHLIGHT:     convertView = this.getHighlightView     (convertView, highlightRow); break;
			// Reuses the header_in_page layout, filled with a fixed sentence instead of a section
			// heading.
			case NO_HIGHLIGHTS: convertView = this.getNoHighlightView   (convertView               ); break;
		}		
		return convertView;
	}

	private View getHeaderView(View convertView, HighlightRow highlightRow) {
		if (convertView == null) {
			convertView = inflate.inflate(R.layout.header_in_page, null);
		}
		
		// This needs highlightRow.section, which only the HighlightRow(HighlightSection)
		// constructor sets.
		format.formatTextView(convertView, R.id.header_in_page_text, highlightRow.section.heading);
		
		return convertView;
	}
	
	private View getHighlightView(View convertView, HighlightRow highlightRow) {
		if (convertView == null) {
			convertView = inflate.inflate(R.layout.highlight_item_view, null);
		}
		
		format.formatTextView (convertView, R.id.highlight_item_description, highlightRow.highlight.description, true);
		format.formatTextView (convertView, R.id.highlight_item_title,       highlightRow.highlight.title);
		format.formatImageView(convertView, R.id.highlight_icon,             iconForType(highlightRow.highlight.type));
		
		return convertView;
	}
	
	private View getNoHighlightView(View convertView) {
		if (convertView == null) {
			convertView = inflate.inflate(R.layout.header_in_page, null);
		}
		
		format.formatTextView(convertView, R.id.header_in_page_text, "There are no highlights available at this time.");
		
		return convertView;
	}	
	
	@Override 
	public int getViewTypeCount() { 
		// Reports seven view types, one per HighlightRow.Type constant, even though only three of
		// them are drawn here.
		return HighlightRow.Type.values().length; 
	}
	
	@Override 
	public int getItemViewType(HighlightRow highlightRow) { 
		// The ordinal lies in the range 0 to 6, which is always below the count that
		// getViewTypeCount returns.
		return highlightRow.type.ordinal(); 
	}
	
	/**
	 * Maps each play type to its drawable, so for example Block gives icon_basketball_block. Dunk
	 * shares the default branch and gets the dunk icon.
	 */
	public static int iconForType(Highlight.Type type) {
		switch(type) {
			case Two   : return R.drawable.icon_basketball_bucket_2;
			case Three : return R.drawable.icon_basketball_bucket_3;
			case Block : return R.drawable.icon_basketball_block;
			case Steal : return R.drawable.icon_basketball_steal;
			case Foul  : return R.drawable.icon_basketball_penalty;
			case Generic : return R.drawable.icon_basketball_play;
			case Dunk:
			default    : return R.drawable.icon_basketball_dunk;
		}
	}	
}
