/*
 * Turns Message items into list rows showing their title and description, reusing recycled row
 * views.
 */
package com.belravel.gameday.gimbal;

import android.content.Context;
import android.view.View;

import com.belravel.common.android.ui.ArrayListAdapter;
import com.belravel.nba.allstar.R;

public class GimbalMessageAdapter extends ArrayListAdapter<Message>
{
	public GimbalMessageAdapter(Context c) {super(c);}
	
	@Override
	protected View getView(View convertView, Message item, int position) 
	{
		// A recycled row is reused as it is; a new one is inflated only when there is none to
		// reuse.
		if (convertView == null) 
			convertView = inflate.inflate(R.layout.gimbal_message_row, null);
		
		format.formatTextView(convertView, R.id.gimbal_message_title, item.title);
		format.formatTextView(convertView, R.id.gimbal_message_description, item.description);
		
		// The row is tagged with the message's hashCode, which for Message is the default identity
		// hash.
		convertView.setTag(item.hashCode());
		return convertView;
	}
}
