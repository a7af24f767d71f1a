/*
 * Android service that plays one URL through a MediaPlayer and publishes its state in static flags
 * that UI code reads directly. onStartCommand creates a phone-call listener once, then startPlayer
 * builds a player for the static url and prepares it asynchronously. The MediaPlayer then calls
 * onPrepared to begin playback, or onError or onCompletion to tear it down. Each transition sets
 * RUNNING, PLAYING and BUFFERING first and then notifies the static listener list managed by the
 * static set, add, remove and clear methods. serviceStopSelf also unregisters the phone listener.
 */
package com.belravel.common.android.radio;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.belravel.common.android.util.DLog;

import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

public class RadioService extends Service implements
		MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener, MediaPlayer.OnCompletionListener,
		MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnInfoListener {

	public static int RESOURCE_ID_URL = 0;

	/**
	 * One shared player for the static flags, killPlayer and every service instance; startPlayer
	 * replaces it and onDestroy clears it.
	 */
	protected static MediaPlayer player;
	public static String url = null;

	public static boolean RUNNING = false,
			PLAYING = false,
			BUFFERING = false;

	/**
	 * Set only when a ringing call paused a playing stream, so the idle state resumes playback
	 * only after a pause that this service caused.
	 */
	private static boolean pausedForCall = false;

	private static Service mService;

	public static enum RadioStoppageReason {
		COMPLETION, ERROR, KILLED
	}

	private static CopyOnWriteArrayList<RadioServiceListener> radioServiceListeners;
	private static PhoneStateListener phoneListener;

	public interface RadioServiceListener {

		public void onBufferingStarted();

		public void onStarted();

		public void onStopped(RadioStoppageReason reason);

	}

	public RadioService() { super(); }
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		
		mService = this;
		
		// The listener is built once and reused by later start commands; its callback does nothing
		// unless RUNNING is set.
		if (phoneListener == null) {
				phoneListener = new PhoneStateListener() {
					@Override
					public void onCallStateChanged(int state, String incommingNumber) {
						
						if (RUNNING) {
							
							DLog.v("Radio","Received stat callback for phone: " + state);

							if (state == TelephonyManager.CALL_STATE_RINGING) {
								try {
									if (player != null) {
										if (player.isPlaying()) {
											pausedForCall = true;
											player.pause();
										}
									}
								} catch (IllegalStateException ise) {
									DLog.v("Radio","Caught ISE pausing player in phone Listener: " + ise.getMessage());
									ise.printStackTrace();
									// no release or reset here; just leave the music alone.
								}
							} else {
								try {
									if (state == TelephonyManager.CALL_STATE_IDLE) {
										if (player != null && pausedForCall) {
											pausedForCall = false;
											player.start();
										}
									}
								} catch (IllegalStateException ise) {
									DLog.v("Radio","Caught ISE pausing player in phone Listener: " + ise.getMessage());
									ise.printStackTrace();
									// no release or reset here; just leave the music alone.
								}
							}
							super.onCallStateChanged(state, incommingNumber);
						}
						
					}
				};
		}
		
		startPlayer();
		// START_NOT_STICKY: the system does not recreate the service after killing it, so playback
		// does not resume on its own.
		return START_NOT_STICKY;
		
	}

	@Override
	public void onDestroy() {
		
		RUNNING = false;
		PLAYING = false;
		BUFFERING = false;
		
		if (radioServiceListeners != null) {
			for (RadioServiceListener l : radioServiceListeners) {
				if (l != null) {
					l.onStopped(RadioStoppageReason.KILLED);
				}
			}
		}
		
		// The static field is cleared first so later starts and callbacks never touch the old
		// player, and stop and release run on a background thread. Either call throws
		// IllegalStateException if the player never reached a started or initialized state.
		final MediaPlayer oldPlayer = player;
		player = null;
		new Thread() {
			@Override
			public void run() {
				if (oldPlayer != null) {
					try {
						oldPlayer.stop();
					} catch (IllegalStateException ise) {/* the media player had not been started*/}
					try {
						oldPlayer.release();
					} catch (IllegalStateException ise) {/* the player hadn't been initialized properly*/}
				}
			}
		}.start();
		
		super.onDestroy();
	}


	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		
		// Flags change before listeners are told, so a listener reading RadioService.PLAYING
		// inside onStarted already sees true.
		PLAYING = true;
		BUFFERING = false;
		
		player.start();
		
		if (radioServiceListeners != null) {
			for (RadioServiceListener l : radioServiceListeners) {
				if (l != null) {
					l.onStarted();
				}
			}
		}
		
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		
		PLAYING = false;
		BUFFERING = false;
		
		killPlayer();
		
		DLog.v("Radio","RadioService onError: what: " + what + " extra: " + extra);
		
		if (radioServiceListeners != null) {
			for (RadioServiceListener l : radioServiceListeners) {
				if (l != null) {
					l.onStopped(RadioStoppageReason.ERROR);
				}
			}
		}
		
		serviceStopSelf();
		
		// Returning true marks the error as handled, so MediaPlayer does not also call
		// onCompletion for it.
		return true;
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
	}

	@Override
	public boolean onInfo(MediaPlayer mp, int what, int extra) {
		return false;
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		
		PLAYING = false;
		BUFFERING = false;
		
		killPlayer();
		
		if (radioServiceListeners != null) {
			for (RadioServiceListener l : radioServiceListeners) {
				if (l != null) {
					l.onStopped(RadioStoppageReason.COMPLETION);
				}
			}
		}
		
		serviceStopSelf();
		
	}

	/**
	 * Clears the flags, then stops and releases the current player; the catches absorb a null
	 * player or a wrong player state. The static field itself is left set, and startPlayer nulls
	 * it afterwards.
	 */
	protected static void killPlayer() {
		
		BUFFERING = false;
		PLAYING = false;
		
		try {
			player.stop();
		} catch (IllegalStateException ise) {/* the media player had not been started or is null*/}
		  catch (NullPointerException npe) {/* the media player had not been started or is null*/}
		
		try {
			player.release();
		} catch (IllegalStateException ise) {/* the player hadn't been initialized properly*/}
		  catch (NullPointerException npe) {/* the player was null*/}
	
	}

	protected void startPlayer() {
		
		try {
			// With no url the service stops at once and RUNNING is never set.
			if (url == null) {
				DLog.v("Url was found to be null. Calling stopSelf()");
				serviceStopSelf();
				return;
			}
			RUNNING = true;
			// Any earlier player is released before a new one is made, so one stream plays at a
			// time.
			if (player != null) {
				killPlayer();
				player = null;
			}
			player = new MediaPlayer();
			player.setOnPreparedListener(this);
			player.setOnCompletionListener(this);
			player.setOnErrorListener(this);
			player.setOnBufferingUpdateListener(this);
			player.setOnInfoListener(this);
			player.setDataSource(url);
			// prepareAsync returns at once and onPrepared or onError arrives later, so the state
			// reads BUFFERING in between.
			player.prepareAsync();

			BUFFERING = true;
			
			if (radioServiceListeners != null) {
				for (RadioServiceListener l : radioServiceListeners) {
					if (l != null) {
						l.onBufferingStarted();
					}
				}
			}
			
		} catch (Exception e) {
			// Any setup failure, such as an IOException from setDataSource, stops the service and
			// skips registering the phone listener.
			DLog.v("Caught exception in startPlayer()");
			serviceStopSelf();
			return;
		}

		registerTelephonyListener();
	}
	
	protected void serviceStopSelf() {
		unregisterTelephonyListener();
		super.stopSelf();
	}

	public void registerTelephonyListener() {
		// telephone manager for detecting incoming calls while streaming
		TelephonyManager mgr = (TelephonyManager) this
				.getSystemService(Context.TELEPHONY_SERVICE);
		if (mgr != null) {
			mgr.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);
		} else
			DLog.v("Radio","No Telephony Manager found in radio service");
	}

	public void unregisterTelephonyListener() {
		// Reaches the telephony manager through the service saved in onStartCommand, and does
		// nothing if no phone listener was ever built.
		if (phoneListener != null) {
			// telephone manager for detecting incoming calls while streaming
			TelephonyManager mgr = (TelephonyManager) mService
					.getSystemService(Context.TELEPHONY_SERVICE);
			if (mgr != null) {
				mgr.listen(phoneListener, PhoneStateListener.LISTEN_NONE);
			} else
				DLog.v("Radio","No Telephony Manager found in radio service");
		}
	}
	

	/**
	 * Replaces the whole list and drops null entries; the copy-on-write list lets the notify loops
	 * iterate while other code changes it.
	 */
	public static void setRadioListeners(RadioServiceListener ... listeners) {
		
		if (radioServiceListeners == null) {
			radioServiceListeners = new CopyOnWriteArrayList<RadioServiceListener>();
		}
		
		radioServiceListeners.clear();
		
		for (RadioServiceListener l : listeners) {
			if (l != null) {
				radioServiceListeners.add(l);
			}
		}
		
	}
	
	public static void setRadioListeners(ArrayList<RadioServiceListener> listeners) {
		
		if (radioServiceListeners == null) {
			radioServiceListeners = new CopyOnWriteArrayList<RadioServiceListener>();
		}
		
		radioServiceListeners.clear();
		
		for (RadioServiceListener l : listeners) {
			if (l != null) {
				radioServiceListeners.add(l);
			}
		}
		
	}
	
	/**
	 * Unlike setRadioListeners this adds nulls and duplicates as given, which is why every notify
	 * loop checks for null.
	 */
	public static void addRadioListener(RadioServiceListener listener) {
		
		if (radioServiceListeners == null) {
			radioServiceListeners = new CopyOnWriteArrayList<RadioServiceListener>();
		}
		
		radioServiceListeners.add(listener);
		
	}
	
	public static void clearRadioListeners() {
		
		if (radioServiceListeners == null) {
			radioServiceListeners = new CopyOnWriteArrayList<RadioServiceListener>();
	    }
		else {
			radioServiceListeners.clear();
		}
		
	}
	
	/**
	 * Removes only the first occurrence of a listener that was added twice.
	 */
	public static void removeRadioListener(RadioServiceListener l) {
		
		if (radioServiceListeners != null) {
			if (radioServiceListeners.contains(l)) {
				radioServiceListeners.remove(l);
			}
		}
		
	}
	
	public static boolean isRegisteredListener(RadioServiceListener l) {
		
		if (radioServiceListeners == null) {
			return false;
	    }
		else {
			return radioServiceListeners.contains(l);
		}
	}
}
