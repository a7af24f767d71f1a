/*
 * Runs a PIN-based Twitter authorization dialog on the TwitterSettings placed in SETTINGS. On
 * resume it registers as listener, and while unauthorized it requests an authorization URL.
 * onAcquiredAuthUrl opens that URL in WebActivity over https. The user enters the PIN shown there
 * and taps authorize, and onAuthorized closes the dialog or shows a popup. A host Activity
 * implementing TwitterDialogListener is told when each request begins and ends and when the dialog
 * closes.
 */
package com.belravel.gameday.social;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;

import com.belravel.common.android.social.twitter.TwitterSettings;
import com.belravel.common.android.util.DLog;
import com.belravel.common.android.util.Popup;
import com.belravel.gameday.web.WebActivity;
import com.belravel.gameday.web.WebConfigOptions;
import com.belravel.nba.allstar.R;

import twitter4j.TwitterException;

public class TwitterSettingsFragment extends DialogFragment implements TwitterSettings.TwitterSettingsListener, View.OnClickListener{

	/**
	 * Assigned by TwitterPostFragment before it shows this dialog.
	 */
	public static TwitterSettings SETTINGS = null;
	
	private View rootView, buttonAuth, buttonPin;
	private EditText input;
	private Handler handler;
	
	private TwitterDialogListener dialogListener;

	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		
		builder.setView(rootView);
		
		return builder.create();
	}
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		handler = new Handler();
		
		// rootView must exist before onCreateDialog hands it to the builder, so it is inflated
		// here.
		populateViews();
	}
	

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		Activity activity = getActivity();
		if(activity != null){
			if(activity instanceof TwitterDialogListener){
				dialogListener = (TwitterDialogListener) activity;
			}
		}
	}
	@Override
	public void onResume() 
	{
		// Registering on each resume makes this fragment receive the URL and authorization
		// callbacks. SETTINGS must be set before this runs.
		SETTINGS.setTwitterSettingsListener(this);
		
		// Unauthorized starts a fresh URL request, and authorized closes the dialog, e.g. on
		// return from WebActivity with the account authorized. Other states change nothing.
		switch (SETTINGS.getAuthState())
		{
			case UNAUTHORIZED:
				requestAuthUrl();
				break;
			case AUTHORIZED:
				super.dismiss();
				break;
		}
		
		super.onResume();
	}
    
    protected void populateViews()
    {		
		rootView = getActivity().getLayoutInflater().inflate(R.layout.twitter_settings_activity, null);    
		input = (EditText) rootView.findViewById(R.id.twitter_settings_pin);
		buttonAuth = rootView.findViewById(R.id.twitter_settings_button_auth);
		buttonAuth.setOnClickListener(this);
		buttonPin = rootView.findViewById(R.id.twitter_settings_button_pin);
		buttonPin.setOnClickListener(this);
    }
    
    
	@Override
	public void onAcquiredAuthUrl(String url, TwitterException exception) 
	{		
		// Completion is reported before the result is checked, pairing with onRequestBegin in
		// requestAuthUrl on success and failure alike.
		if(dialogListener != null){
			dialogListener.onRequestComplete();
		}
		
		if (url == null)
        {
            DLog.e("Error getting authorization url", exception);
            Activity activity = getActivity();
            // getActivity() is null once the fragment is detached, so the popup or web page is
            // skipped then.
            if(activity != null){
            	Popup.popup(activity, "Error authorizing", "An error occured while getting the authorization url.  Please try again later.");
            }
        }
        else
        {
        	Activity activity = getActivity();
            if(activity != null){
            	Intent intent = new Intent(getActivity(), WebActivity.class);
            	String newUrl = url;
            	if(url.contains("http://")){
            		newUrl = url.replace("http://", "https://");
            	}
            	WebConfigOptions options = new WebConfigOptions(newUrl, "TWITTER AUTHORIZATION", "TWITTER_AUTH", "");
            	intent.putExtra(WebActivity.EXTRA_CONFIG_OPTIONS, options);
            	super.startActivity(intent);
            }
        }
    }


    @Override
    public void onAuthorized(TwitterException exception) 
    {       
    	// Pairs with the onRequestBegin sent from onClick before authorizeTwitter.
    	if(dialogListener != null){
			dialogListener.onRequestComplete();
		}
        if (exception == null)
        {
           // The answer can arrive after the fragment is detached or its state saved.
           if(getActivity() != null){
           	super.dismissAllowingStateLoss();
           }
        }
        else
        {
            DLog.e("Error authorizing", exception);
            Activity activity = getActivity();
            if(activity != null){
            	Popup.popup(activity, "Error authorizing", "An error occured while authorizing your account.  Trying again may solve the problem.  If not, please try again later.");
            }
        }
    } 
    
	@Override
	public void onClick(View v) {
		if(v.equals(buttonAuth)){
    		
    		String pin = input.getText().toString();
    		// An empty PIN only shows a popup, and onRequestBegin is announced only when a request
    		// really starts.
    		if(pin == null || pin.length() <= 0)
        	{
    			Activity activity = getActivity();
            	if(activity != null){
            		Popup.popup(activity, "Missing PIN", "Please provide a PIN number.  To generate a new one, tap 'Request new PIN'.");
            	}
        	}
    		else 
    		{    			
    			if(dialogListener != null){
    				dialogListener.onRequestBegin();
    			}
                // The result arrives later through onAuthorized.
                SETTINGS.authorizeTwitter(input.getText().toString());
    		}
    		
    	}else if(v.equals(buttonPin)){
    		// Requesting a fresh authorization URL opens the web page again, where a new PIN can
    		// be made.
    		requestAuthUrl();
    	}
	}
	
	private void requestAuthUrl(){
		
		if(dialogListener != null){
			dialogListener.onRequestBegin();
		}
		
		SETTINGS.getAuthorizationUrl();
    }
	
	/**
	 * TwitterPostFragment and this fragment call onDismiss on a host Activity implementing this
	 * when their dialog closes.
	 */
	public static interface YinzDialogListener{
		public void onShow();
		public void onDismiss();
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		// super runs first so the fragment finishes its own dismissal before the activity is told.
		super.onDismiss(dialog);
		if(dialogListener != null){
			dialogListener.onDismiss();
		}
	}
	
	/**
	 * onClick and requestAuthUrl call onRequestBegin, while onAcquiredAuthUrl and onAuthorized
	 * call onRequestComplete.
	 */
	public static interface TwitterDialogListener extends YinzDialogListener{
		public void onRequestBegin();
		public void onRequestComplete();
	}
}
