package com.belravel.common.android.analytics;

import android.app.Activity;

import com.belravel.common.android.util.DLog;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Stand-in for the Tealium tagger SDK, which cannot be had: it sends nothing, and keeps each screen
 * view and event it is told of, in order, in {@link #tracked}. A screen view of the activity,
 * with the page-view variables, is tracked on each resume, or once loadingAutotrackScreenViewReady
 * is called when the page view waits for loaded variables.
 */
public class TealiumTagger
{
	/** One screen view ("view") or custom event, with the variables sent with it. */
	public static class Tag
	{
		public final String type;
		public final String screen;
		public final HashMap<String, String> variables;

		Tag(String type, String screen, HashMap<String, String> variables)
		{
			this.type = type;
			this.screen = screen;
			this.variables = variables;
		}
	}

	public final ArrayList<Tag> tracked = new ArrayList<Tag>();

	public final String account;
	public final String profile;
	public final String environment;

	private final Activity activity;
	private final HashMap<String, String> autotrackedVariables;
	private final boolean autotrackScreen;

	public TealiumTagger(Activity activity, String account, String profile, String environment, HashMap<String, String> variables, boolean autotrackScreen)
	{
		this.activity = activity;
		this.account = account;
		this.profile = profile;
		this.environment = environment;
		this.autotrackedVariables = new HashMap<String, String>(variables);
		this.autotrackScreen = autotrackScreen;
	}

	public void onResume()
	{
		if (autotrackScreen)
			trackScreenViewed(String.valueOf(activity.getTitle()), autotrackedVariables);
	}

	public void onPause() {}

	public void onDestroy() {}

	public void setAdditionalAutotrackedVariables(HashMap<String, String> variables)
	{
		if (variables != null)
			autotrackedVariables.putAll(variables);
	}

	public void loadingAutotrackScreenViewReady()
	{
		trackScreenViewed(String.valueOf(activity.getTitle()), autotrackedVariables);
	}

	public void trackScreenViewed(String screen, HashMap<String, String> variables)
	{
		track("view", screen, variables);
	}

	public void trackCustomEvent(String type, HashMap<String, String> variables)
	{
		track(type, null, variables);
	}

	private synchronized void track(String type, String screen, HashMap<String, String> variables)
	{
		DLog.v("Tealium", type + " " + screen + " " + variables);
		tracked.add(new Tag(type, screen, new HashMap<String, String>(variables)));
	}
}
