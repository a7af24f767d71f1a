package com.qualcommlabs.usercontext;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.qualcommlabs.usercontext.protocol.ContentEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Gimbal context SDK's core connector, a beacon and geofence device service that
 * is not rebuilt here. enable records the user's opt-in in the app's preferences and succeeds;
 * the connector keeps its content listeners and the current activity, and hands a content event
 * to the listeners only when a caller passes one to deliverContentEvent.
 */
public class ContextCoreConnector
{
	private static final String PREFERENCES = "gimbal stand-in";
	private static final String PERMISSION = "permission enabled";

	private final SharedPreferences preferences;
	private final List<ContentListener> contentListeners = new ArrayList<ContentListener>();
	private Activity currentActivity;

	ContextCoreConnector(Context context)
	{
		preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}

	public void addContentListener(ContentListener listener)
	{
		if (!contentListeners.contains(listener))
			contentListeners.add(listener);
	}

	public void removeContentListener(ContentListener listener)
	{
		contentListeners.remove(listener);
	}

	public void enable(Activity activity, Callback<Void> callback)
	{
		preferences.edit().putBoolean(PERMISSION, true).commit();
		callback.success(null);
	}

	public boolean isPermissionEnabled()
	{
		return preferences.getBoolean(PERMISSION, false);
	}

	public void setCurrentActivity(Activity activity)
	{
		currentActivity = activity;
	}

	/** Hands an event to every content listener, as the device service would on a beacon hit. */
	public void deliverContentEvent(ContentEvent event)
	{
		for (ContentListener listener : new ArrayList<ContentListener>(contentListeners))
			listener.contentEvent(event);
	}
}
