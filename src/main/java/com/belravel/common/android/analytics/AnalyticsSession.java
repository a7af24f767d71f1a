/*
 * Tracks one analytics session: a random session id, an ended flag and two counters. Each factory
 * method builds an AnalyticsAction of its type with the next value of count, starting at 1, while
 * getActionEndCount hands out a separate sequence as actions are registered.
 */
package com.belravel.common.android.analytics;

import java.util.UUID;

public class AnalyticsSession
{
	private int count;
	private String sessionId;
	private boolean sessionEnded;
	/**
	 * Advanced only by getActionEndCount, so its first returned value is 1 and it counts
	 * registered actions, unlike count, which counts created ones.
	 */
	private int end_count;
	
	public AnalyticsSession()
	{
		count = 0;
		sessionId = UUID.randomUUID().toString();
		sessionEnded = false;
		end_count = 0;
	}
	
    public String getSessionId ()
    {
    	return sessionId;
    }
	
	public AnalyticsAction getPageView(String type, String resource, String teamId)
	{
		AnalyticsAction v = new AnalyticsAction(AnalyticsAction.ActionType.PAGE_VIEW,++count,type,resource, null, teamId);
		return v;
	}
	
	public AnalyticsAction getPageLoad(String type, String resource, String teamId)
	{
		AnalyticsAction v = new AnalyticsAction(AnalyticsAction.ActionType.PAGE_LOAD,++count,type,resource, null, teamId);
		return v;		
	}
	
    public AnalyticsAction getRequest(String requestType, String requestMethod, String detailType, String teamId)
    {
    	AnalyticsAction v = new AnalyticsAction(AnalyticsAction.ActionType.REQUEST,++count,requestType,requestMethod,detailType, teamId);
    	return v;
    }
	
	public AnalyticsAction getEvent(String typeMajor, String typeMinor, String detailType, String teamId)
	{
		AnalyticsAction v = new AnalyticsAction(AnalyticsAction.ActionType.EVENT,++count,typeMajor,typeMinor, detailType, teamId);
		return v;
	}

    /**
     * Lets callers choose the action type, as the ad and inline methods do, instead of EVENT.
     */
    public AnalyticsAction getEvent(AnalyticsAction.ActionType actionType, String typeMajor, String typeMinor, String detailType, String teamId)
    {
        AnalyticsAction v = new AnalyticsAction(actionType,++count,typeMajor,typeMinor, detailType, teamId);
        return v;
    }
	
	public int getActionCount()
	{
		return count;
	}
	
	public int getActionEndCount()
	{
		return ++end_count;
	}
	
	public void endSession()
	{
		sessionEnded = true;
	}
	
	public boolean isEnded()
	{
		return sessionEnded;
	}
}
