/*
 * Shows a single-choice dialog built from string labels, reports the picked entry to a listener,
 * then closes the dialog.
 */
package com.belravel.common.android.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.WindowManager;

import java.util.ArrayList;

public class ListSelectionPopup
{
	public static interface ListSelectionPopupListener
	{
		public void onPopupListItemSelected (Object o, Object id);
	}
	
	public static void popupList (Activity activity, ArrayList<String> labels, ArrayList<Object> items, int default_item_id, final ListSelectionPopupListener listener, Object opt_id)
	{
		final String[] arr = new String[labels.size()];
		final String[] labs = labels.toArray(arr);
		final Object[] obs;
		// With items null, the chosen label string is reported; otherwise the item at the same
		// index is reported, so items must be at least as long as labels.
		if (items != null) {
			obs = items.toArray();
		} else {
			obs = null;
		}
		
		final Object obj = opt_id;
		
		final AlertDialog.Builder alertBuilder = new AlertDialog.Builder(activity);
		
		alertBuilder.setSingleChoiceItems(labs, default_item_id,
			new DialogInterface.OnClickListener() {
			    public void onClick(DialogInterface dialog, int item) {
			    	
			    	Object o;
			    	if (obs != null) {
			    		o = obs[item];
			    	} else {
			    		o = labs[item];
			    	}
			    	
			    	if (listener != null) {
			    		listener.onPopupListItemSelected(o, obj);
			    	}
			        
			        dialog.dismiss();
			    }
			});
		
		// Showing is posted to the UI thread, and a BadTokenException is swallowed, which leaves
		// no dialog on screen.
		activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				try {
					alertBuilder.show();
				} catch (WindowManager.BadTokenException e) {
					
				}
			}
		});
		
	}
	
}
