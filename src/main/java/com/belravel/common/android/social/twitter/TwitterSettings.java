package com.belravel.common.android.social.twitter;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.util.Log;

import com.belravel.common.android.util.DLog;

import java.io.File;

import twitter4j.StatusUpdate;
import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.User;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;
import twitter4j.conf.Configuration;
import twitter4j.conf.ConfigurationBuilder;

/**
 * A class to manage Twitter authorization and send tweets.
 * 
 * Class keeps the authorization tokens for reuse and persists them to SharedPreferences.
 */
public class TwitterSettings
{	
	/**
	 * Must be set to the string resource ids of the consumer key and secret before any instance is
	 * built, because the constructor reads both through Resources.getString.
	 */
	public static int RESOURCE_ID_TWITTER_KEY = 0;
	public static int RESOURCE_ID_TWITTER_SECRET = 0;

	/**
	 * These keys name values already saved on devices, so renaming one loses what was stored under
	 * it.
	 */
	private static final String PREF_NAME = "twitter settings preferences";
	private static final String PREF_AUTH_KEY = "twitter settings pref auth key";
	private static final String PREF_AUTH_SEC = "twitter settings pref auth secret";
	private static final String PREF_REQUEST_KEY = "twitter settings pref request key";
	private static final String PREF_REQUEST_SEC = "twitter settings pref request secret";
	private static final String PREF_USER_NAME = "twitter settings pref user name";
	private static final String PREF_AUTH_STATE = "twitter settings pref auth state";
	
	public interface TwitterSettingsListener
	{
		/**
		 * Method called to pass a twitter <code>authorization URL</code> back to the listener.
		 * 
		 * <code>err</code> will be <code>null</code> if <code>authorization URL</code> is valid.
		 * 
		 * @param authorization_url the returned authorization URL. <code>null</code> if <code>err != null</code>.
		 * @param err the exception returned. <code>null</code> if <code>authorization_url != null</code>.
		 */
		void onAcquiredAuthUrl(String authorization_url, TwitterException err);
		
		/**
		 * Method called on completion of Authorization.
		 * 
		 * @param err the exception encountered. <code>null</code> if no error encountered.
		 */
		void onAuthorized(TwitterException err);
	}
	
	public interface TweetSentListener
	{
		void onTweetSent(TwitterException err);
	}
	
	/**
	 * Stored in preferences by ordinal, so reordering or inserting constants changes the meaning
	 * of saved states.
	 */
	public enum AuthState
	{
		UNAUTHORIZED,
		AUTHORIZING,
		AUTHORIZED;
		
		/**
		 * Maps a saved ordinal back to its constant. Any other value throws
		 * IllegalArgumentException, which the constructor does not catch.
		 */
		public static AuthState valueOf(int i)
		{
			AuthState auth;
			if (i == UNAUTHORIZED.ordinal()) {
				auth = UNAUTHORIZED;
			}
			else if (i == AUTHORIZED.ordinal()) {
				auth = AUTHORIZED;
			}
			else if (i == AUTHORIZING.ordinal()) {
				auth = AUTHORIZING;
			}
			else {
				throw new IllegalArgumentException("Integer value ["+i+"] has no AuthState value");
			}
			
			return auth;
		}
	}
	
	//access to preferences and listener;
	private SharedPreferences preferences;
	private TwitterSettingsListener listener;
	
	//twitter ancillary
	private Configuration config;
	
	//authorization info
	private String request_key;
	private String request_secret;
	
	private String auth_key;
	private String auth_secret;
	
	private String user_name;
	
	private volatile AuthState auth_state;
	
	//authorized twitter client
	private volatile Twitter twitter;
	
	//consumer keys
	private String consumer_key;
	private String consumer_secret;
	
	/**
	 * Create a new TwitterSettings object by passing in an <code>Activity</code>.
	 * 
	 * @param parent the <code>Activity</code>
	 */
	public TwitterSettings(Activity parent)
	{		
		//Get the preferences from the parent
		preferences = parent.getSharedPreferences(PREF_NAME, 0);
		
		//Fetch tokens from preferences if available.
		auth_state = AuthState.valueOf(preferences.getInt(PREF_AUTH_STATE, AuthState.UNAUTHORIZED.ordinal()));
		request_key = preferences.getString(PREF_REQUEST_KEY, null);
		request_secret = preferences.getString(PREF_REQUEST_SEC, null);
		auth_key = preferences.getString(PREF_AUTH_KEY, null);
		auth_secret = preferences.getString(PREF_AUTH_SEC, null);
		user_name = preferences.getString(PREF_USER_NAME, null);
		
		//get developer credentials from resources
		Resources res = parent.getResources();
		consumer_key = res.getString(RESOURCE_ID_TWITTER_KEY);
		consumer_secret = res.getString(RESOURCE_ID_TWITTER_SECRET);
		
		//setup twitter configuration with the keys
		ConfigurationBuilder cb = new ConfigurationBuilder();
		cb.setDebugEnabled(true).setOAuthConsumerKey(consumer_key).setOAuthConsumerSecret(consumer_secret).setUseSSL(true);

		config = cb.build();
		
		//configure the class if in authorized state
		if (auth_state == AuthState.AUTHORIZED){
			// Only the AUTHORIZED state rebuilds a client from the saved tokens. Otherwise twitter
			// stays null until storeAuthToken runs, and sendTweet checks the state before using
			// it.
			twitter = new TwitterFactory(config).getInstance(new AccessToken(auth_key, auth_secret));	
		}
		
		// This system property applies to every HttpURLConnection in the process, not only to the
		// Twitter client's.
		System.setProperty("http.keepAlive", "false");
	}
	
	/**
	 * Fetch a request token and pass the authorization URL to the listener.
	 */
	public void getAuthorizationUrl()
	{
		// The network work runs off the calling thread. The listener is called on this worker
		// thread, so UI updates must be posted back.
		new Thread()
		{
			public void run()
			{
				try {
					// A client with no access token, used only to obtain the request token.
					Twitter twitter = new TwitterFactory(config).getInstance();
					RequestToken requestToken = twitter.getOAuthRequestToken();
					String authUrl = requestToken.getAuthorizationURL();
					// The request token is saved before the listener hears of the URL. This lets
					// authorizeTwitter find it even if the process restarts while the user is in
					// the browser.
					storeRequestToken(requestToken.getToken(), requestToken.getTokenSecret());
					if (listener != null) {
						listener.onAcquiredAuthUrl(authUrl, null);
					}
				}
				catch (TwitterException e) {
					if (listener != null) {
						listener.onAcquiredAuthUrl(null, e);
					}
				}
			}
		}.start();
	}
	
	/**
	 * Set the state to authorized with the code user gets from the web browser redirect.
	 */
	public void authorizeTwitter(final String pin)
	{
		// Needs the request token saved by getAuthorizationUrl. On failure nothing is stored and
		// the state stays AUTHORIZING.
		new Thread()
		{
			public void run()
			{
				try {
					Twitter twitter = new TwitterFactory(config).getInstance();
					AccessToken accessToken = twitter.getOAuthAccessToken(new RequestToken(request_key, request_secret), pin);
					// Fetches the account's screen name. If this throws, no token is kept and the
					// listener gets the exception.
					User user = twitter.verifyCredentials();
					
					storeAuthToken(accessToken.getToken(), accessToken.getTokenSecret(), user.getScreenName());
					if (listener != null) {
						listener.onAuthorized(null);
					}
				} catch (TwitterException e) {
					if (listener != null) {
						listener.onAuthorized(e);
					}
				}
				
			}
		}.start();
	}
	
	/**
	 * Get the current <code>AuthState</code> for this object.
	 * 
	 * @return the current <code>AuthState</code>
	 */
	public AuthState getAuthState()
	{
		return auth_state;
	}
	
	/**
	 * Get the current twitter user name with which authorization was acquired.
	 * 
	 * @return the current user name or <code>null</code> if not authorized.
	 */
	public String getUserName()
	{
		return user_name;
	}
	
	/**
	 * Log out of Twitter and clear settings.
	 */
	public void deauthorize()
	{
		//reset preferences (all except the static credentials)
		request_key = null;
		request_secret = null;
		auth_key = null;
		auth_secret = null;
		user_name = null;
		auth_state = AuthState.UNAUTHORIZED;
		
		//write to preferences
		SharedPreferences.Editor edit = preferences.edit();
		// Writing null for a string key removes it, so the constructor reads these back as null.
		edit.putString(PREF_AUTH_KEY, null);
		edit.putString(PREF_AUTH_SEC, null);
		edit.putString(PREF_REQUEST_KEY, null);
		edit.putString(PREF_REQUEST_SEC, null);
		edit.putString(PREF_USER_NAME, null);
		edit.putInt(PREF_AUTH_STATE, AuthState.UNAUTHORIZED.ordinal());
		// commit writes synchronously on the calling thread.
		edit.commit();
	}

	/**
	 * Set the <code>TwitterSettingsListener</code>
	 * 
	 * @param listener the <code>TwitterSettingsListener</code>.
	 */
	public void setTwitterSettingsListener(TwitterSettingsListener listener)
	{
		this.listener = listener;
	}
	
	/**
	 * Sends a text tweet using this class.
	 * 
	 * @param message the text to send.
	 * @param listener called on completion
	 */
	public void sendTweet(String message, TweetSentListener listener) {
		sendTweet(message, null, listener);
	}

	/**
	 * Sends a tweet with optional image
	 *
	 * @param message the text to send.
	 * @param imageFile optional image to send
	 * @param listener called on completion
	 */
	public void sendTweet(final String message, final File imageFile, final TweetSentListener listener)
	{
		new Thread()
		{
			public void run()
			{
				try {
					// This check keeps a null client from being used. The refusal reaches the
					// listener like any other TwitterException.
					if(auth_state != AuthState.AUTHORIZED){
						throw new TwitterException("Not authorized");
					}
					if(imageFile !=null){
						tweetPic(imageFile, message, twitter);
					}else {
						twitter.updateStatus(message);
					}
					if (listener != null) {
						listener.onTweetSent(null);
					}
				}
				catch (TwitterException e) {
					DLog.v("Throwing twitter exception: "+e.getMessage()+" : "+e.getErrorMessage());
					if (listener != null) {
						listener.onTweetSent(e);
					}
				}
			}
		}.start();
	}

	/**
	 * Posts message with the file attached as media. An upload error is logged and passed on.
	 */
	private void tweetPic(File file, String message, Twitter twitter) throws TwitterException {
		try {
			StatusUpdate status = new StatusUpdate(message);
			status.setMedia(file);
			twitter.updateStatus(status);
		} catch (TwitterException e) {
			//log the upload error
			Log.d("TAG", "Pic Upload error" + e.getErrorMessage());
			e.printStackTrace();
			throw e;
		}
	}
	
	/**
	 * 
	 * Get the authorization state of this object.
	 * 
	 * @return <code>true</code> if state is <code>AUTHORIZED</code>. <code>false</code> otherwise.
	 */
	public boolean isAuthorized()
	{
		return auth_state == AuthState.AUTHORIZED;
	}

	/**
	 * Runs on the authorizeTwitter worker thread. Fields, preferences and client are updated
	 * together, and the request token fields are left as they were.
	 */
	private void storeAuthToken(String key, String secret, String name)
	{
		//set tokens and info
		auth_key = key;
		auth_secret = secret;
		user_name = name;
		//setup twitter object with new tokens.
		twitter = new TwitterFactory(config).getInstance(new AccessToken(auth_key, auth_secret));
		auth_state = AuthState.AUTHORIZED;
		
		//write to preferences
		SharedPreferences.Editor edit = preferences.edit();
		// Only the fact of storing is logged, not the key or secret.
		DLog.v("!!! Storing Twitter key");
		DLog.v("!!! Storing Twitter secret");
		DLog.v("!!! Storing Twitter name: "+name);
		DLog.v("!!! Storing Twitter auth state: "+auth_state);
		edit.putString(PREF_AUTH_KEY, auth_key);
		edit.putString(PREF_AUTH_SEC, auth_secret);
		edit.putString(PREF_USER_NAME, name);
		edit.putInt(PREF_AUTH_STATE, auth_state.ordinal());
		edit.commit();
	}
	
	/**
	 * Also moves the state to AUTHORIZING in the same commit, so a restart between fetching the
	 * URL and entering the pin resumes authorization.
	 */
	private void storeRequestToken(String key, String secret)
	{
		//set tokens
		request_key = key;
		request_secret = secret;
		
		DLog.v("Storing Twitter Request key");
		DLog.v("Storing Twitter Request secret");
		
		//store tokens
		SharedPreferences.Editor edit = preferences.edit();
		edit.putString(PREF_REQUEST_KEY, request_key);
		edit.putString(PREF_REQUEST_SEC, request_secret);
		auth_state = AuthState.AUTHORIZING;
		edit.putInt(PREF_AUTH_STATE, auth_state.ordinal());
		edit.commit();
	}
}
