/*
 * Shows a dialog for writing and sending a tweet. newInstance stores a TweetPostConfig as a
 * fragment argument. onCreate takes it back from saved state or the arguments, derives the prefix,
 * hashtag and type, and inflates the view that onCreateDialog wraps. onActivityCreated then fills
 * the input. Send checks authorization, logs an analytics event and sends on a new thread, and the
 * submitting flag blocks repeat sends until onTweetSent clears it. Without an authorized account,
 * a popup offers to open TwitterSettingsFragment, which gets this fragment's TwitterSettings
 * through its static field.
 */
package com.belravel.gameday.social;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.belravel.common.android.analytics.AnalyticsManager;
import com.belravel.common.android.social.twitter.TwitterSettings;
import com.belravel.common.android.util.DLog;
import com.belravel.common.android.util.Popup;
import com.belravel.gameday.util.config.Config;
import com.belravel.nba.allstar.R;

import java.io.File;

import twitter4j.TwitterException;

public class TwitterPostFragment extends DialogFragment implements View.OnClickListener, TwitterSettings.TweetSentListener
{

	public static final String SAVE_CONFIG = "Save Twitter post fragment config";
	public static final String ARGUMENT_CONFIG = "Twitter post fragment config";
		
	private TweetType tweetType;
	private String prefix, hashtag, share_major, share_minor, sharePictureUri;
	private volatile boolean submitting;
	private View rootView, buttonSend;
	private EditText input;
	private TextView charsLeft;
	private TwitterSettings settings;
	private TwitterSettingsFragment.YinzDialogListener dialogListener;
	FragmentManager manager;
	
	private TweetPostConfig config;
	
    private static enum TweetType { REPLY, RETWEET, SHARE, NEW_TWEET };
    
	public static TwitterPostFragment newInstance(TweetPostConfig tpConfig){
		TwitterPostFragment frag = new TwitterPostFragment();
		Bundle args = new Bundle();
		args.putSerializable(ARGUMENT_CONFIG, tpConfig);
		frag.setArguments(args);
		return frag;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
	    // Saved state is checked before the arguments, so a recreated fragment uses the config it
	    // saved last.
	    if (savedInstanceState != null){
	    	config = (TweetPostConfig) savedInstanceState.getSerializable(SAVE_CONFIG);
	    }
		super.onCreate(savedInstanceState);
		if(config == null){
			config = (TweetPostConfig) getArguments().getSerializable(ARGUMENT_CONFIG);
		}
		prefix = config.prefix;
		
        // A non-empty prefix gets a trailing space so the user's words start after it, e.g. "@fan"
        // becomes "@fan ".
        if (prefix.length() > 0)
            prefix = prefix + " ";
        
        // The order matters: "@" marks a reply and "RT @" a retweet. Only when neither matches
        // does a non-empty shareMajor mark a share.
        if (prefix.startsWith("@"))
        	tweetType = TweetType.REPLY;
        else if (prefix.startsWith("RT @"))
        	tweetType = TweetType.RETWEET;
        else if (config.shareMajor != null && config.shareMajor.length() > 0)
        	tweetType = TweetType.SHARE;
        else
        	tweetType = TweetType.NEW_TWEET;
       
        if (config.append_hashtag)
        {
            hashtag = config.hashtags;
            // The leading space keeps the hashtag apart from the text before it; an empty hashtags
            // string stays empty, which populateInput treats as no hashtag.
            if (hashtag.length() > 0)
                hashtag = " " + hashtag;
        }
        else
        	hashtag = "";
        
        share_major = config.shareMajor;
        share_minor = config.shareMinor;
        sharePictureUri = config.sharePictureUri;
        
        submitting = false;
        settings = new TwitterSettings(getActivity());        
        
        // The view must be inflated here, before onCreateDialog, because that method hands
        // rootView to the dialog builder.
        populateViews();
	}
	
	private void populateViews()
	{
		rootView = getActivity().getLayoutInflater().inflate(R.layout.twitter_post_activity, null);
        charsLeft = (TextView)rootView.findViewById(R.id.twitter_post_chars_left);
	    
		buttonSend = rootView.findViewById(R.id.button_tweet);
        buttonSend.setOnClickListener(this);
        
        input = (EditText)rootView.findViewById(R.id.twitter_post_input);
        input.addTextChangedListener(new TextWatcher() 
        {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }
 
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
 
            @Override
            public void afterTextChanged(Editable s) 
            {
                // Counts down from 140 and can go below zero, since the text is only cut to 140
                // inside submit.
                int charactersLeft = 140 - input.getText().length();
                charsLeft.setText(charactersLeft + "");
            }
        });

	}
	

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		DLog.v("Calling Saving intances state for NewsActivity");
		if(config != null){
			outState.putSerializable(SAVE_CONFIG, config);
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		
		builder.setView(rootView);
		manager = getFragmentManager();
		DLog.v("Fragment manager retrieved is null: " + (manager == null));
		
		return builder.create();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		settings = new TwitterSettings(getActivity());
		Activity activity = getActivity();
		// The host activity is optional; when it implements YinzDialogListener it is told when
		// this dialog closes.
		if(activity instanceof TwitterSettingsFragment.YinzDialogListener){
			dialogListener = (TwitterSettingsFragment.YinzDialogListener) activity;
		}
		populateInput();
	}
	
	@Override
	public void onResume() {
		// Runs on every resume, so with no authorized account (and not CANNED) the authorize
		// prompt appears again.
		checkAuthorization();
		settings = new TwitterSettings(getActivity());
		super.onResume();
	}

	private void populateInput()
    {
        String populateWith;
        // The text is prefix, two spaces, then the hashtag. If that exceeds 140, the prefix is cut
        // so the total is exactly 140: e.g. a 135-character prefix and a 10-character hashtag give
        // 147, so the prefix is cut to 128 and 128+2+10=140.
        if (hashtag.length() > 0)
        {
            if (prefix.length() + 2 + hashtag.length() > 140)
                prefix = prefix.substring(0, 138 - hashtag.length());
            populateWith = prefix + "  " + hashtag;
        }
        else
        {
            if (prefix.length() > 140)
                prefix = prefix.substring(0, 140);
            populateWith = prefix;
        }
        input.setText(populateWith);
        
        // With a hashtag, the cursor lands between the two added spaces, so the user types between
        // the prefix and the hashtag.
        if (prefix.length() > 0 && hashtag.length() > 0)
            input.setSelection(prefix.length() + 1);
        else if (prefix.length() > 0)
            input.setSelection(prefix.length());
        else
            input.setSelection(0);
    }

	@Override
	public void onClick(View v)
	{
		if(v.equals(buttonSend))
			requestSubmit();
	}

	private void requestSubmit()
	{
        // submitting is set before the thread starts, so a second tap during a pending send is
        // ignored.
        if (!submitting)
        {
            if (checkAuthorization())
            {
                String minorType;
                minorType = getResources().getString(R.string.analytics_event_minor_tweet_submit);
                AnalyticsManager.registerEvent(share_major, share_minor, minorType);
                submitting = true;
                
                // The network send runs off the UI thread; its result comes back through
                // onTweetSent.
                new Thread()
                {
                    public void run()
                    {
                    	submit();
                    }
                }.start();
            }
        }
    }
	
	private boolean checkAuthorization()
	{
        // In CANNED mode the check always passes, and submit reports success without sending.
        if (!settings.isAuthorized() && !Config.CANNED)
        {
            Popup.actionPopup(getActivity(),
                    "Not Authorized",
                    "You have not yet authorized a Twitter account.  Would you like to do so now?",
                    new Runnable()
                    {
                        public void run()
                        {
                            launchSettings();
                        }
                    },
                    "Authorize",
                    new Runnable()
                    {
                        public void run() { }
                    },
                    "Cancel");
            // Returns false after only showing the prompt: Authorize opens the settings dialog,
            // and Cancel does nothing.
            return false;
        }
        return true;
    }
	
    private void launchSettings()
    {
        // TwitterSettingsFragment reads SETTINGS in its onResume, so the field must be set before
        // show.
        TwitterSettingsFragment.SETTINGS = settings;
        new TwitterSettingsFragment().show(getFragmentManager(), "TwitterSettings");
    }

    private void submit()
    {
        submitting = true;
        
        String tweet = input.getText().toString();
        // Longer text is cut off, e.g. 150 characters send only the first 140.
        if (tweet.length() > 140)
            tweet = tweet.substring(0, 140);
        
        // A picture path attaches that file; otherwise a text-only tweet is sent. Both calls
        // report back to this fragment.
        if (Config.CANNED)
            onTweetSent(null);
        else if (sharePictureUri != null)
        {
            File f = new File(sharePictureUri);
            settings.sendTweet(tweet, f, this);
        }
        else
            settings.sendTweet(tweet, this);
    }
    
    
    @Override
    public void onTweetSent(TwitterException exception)
    {
        // Success closes the dialog. Failure logs the error and shows a popup, keeping the text
        // for another try. Either way submitting is cleared so Send works again.
        if (exception == null)
        {

            dismissFragment();
        } else
        {
            DLog.e("Error sending tweet", exception);
            Popup.popup(getActivity(), "Error sending tweet", "An error occurred while sending your tweet.  Please try again later.");
        }
        
        submitting = false;
    }
    
	@Override
	public void onDismiss(DialogInterface dialog) {
		DLog.v("Calling on Dismiss");
		if(dialogListener != null){
			dialogListener.onDismiss();
		}
		// The removal uses the manager captured in onCreateDialog and commitAllowingStateLoss, so
		// closing after state was saved does not throw.
		FragmentTransaction trans = manager.beginTransaction();
		trans.remove(this);
		trans.commitAllowingStateLoss();
	}
	
	public void dismissFragment(){
		// The tweet's answer can arrive after the fragment is detached or its state saved.
		if(getActivity() != null)
			this.dismissAllowingStateLoss();
	}

}
