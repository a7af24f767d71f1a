/*
 * Records one analytics event: its major type, resource strings, minor type, rank, team id, venue
 * flag and timestamps. The constructor stamps the request time and takes the venue flag from
 * BaseConfig or from the geofence check. Callers later stamp the response with setLoaded or
 * setErrorType and the disappearance with setInvisible, and assign a sequence number. They then
 * read everything back through the getters.
 */
package com.belravel.common.android.analytics;

import com.belravel.common.android.location.GeoFencedVenueActivity;
import com.belravel.common.android.util.DLog;
import com.belravel.common.android.util.config.BaseConfig;

import java.util.GregorianCalendar;

public class AnalyticsAction
{
    public static enum ActionType
    { PAGE_VIEW,
    	PAGE_LOAD,
    	EVENT,
    	REQUEST,
    	ERROR,
    	INLINE_IMP,
    	INLINE_CLICK,
    	AD_SPO_MED_IMP,
    	AD_BAN_IMP,
    	AD_BAN_CLICK,
    	AD_SPO_BAR_IMP;

		/**
		 * Gives the short code for each action type: single letters for page view, load, event,
		 * request and error, and the enum-style name for the ad types.
		 */
		@Override
		public String toString() {
			switch (this) {
			case PAGE_VIEW: return "V";
			case PAGE_LOAD: return "L";
			case EVENT: return "I";
			case REQUEST: return "R";
			case ERROR: return "N";
			case INLINE_IMP: return "AD_INLINE_IMP";
			case INLINE_CLICK: return "AD_INLINE_CLICK";
			case AD_SPO_MED_IMP: return "AD_SPO_MED_IMP";
			case AD_BAN_IMP: return "AD_BAN_IMP";
			case AD_BAN_CLICK: return "AD_BAN_CLICK";
			case AD_SPO_BAR_IMP: return "AD_SPO_BAR_IMP";
			default: return "";
			}
		}

    };

    private ActionType typeMajor;
    private String resourceMajor;
    private String resourceMinor;
    private String typeMinor;
    private int rank;

    /**
     * This field is public, so it can be changed after construction, and setLoaded(boolean) also
     * overwrites it.
     */
    public boolean inVenue;

    /**
     * Remains 0 until setSequenceNum is called.
     */
    private int sequence_num;

    private GregorianCalendar timeRequest;
    private GregorianCalendar timeResponse;     //response/invisible times are not set here,
    private GregorianCalendar timeInvisible;    //caller is responsible for setting them later
    
    private String teamId;

    public AnalyticsAction(ActionType type, int rank, String res_major, String res_minor, String res_type, String teamId)
    {
        typeMajor = type;
        // Null strings become empty strings, so the getters for these three never return null.
        resourceMajor = (res_major == null) ? "" : res_major;
        resourceMinor = (res_minor == null) ? "" : res_minor;
        typeMinor = (res_type == null) ? "" : res_type;
        this.rank = rank;
        
        // With VENUE_CHECK_VERSION equal to 0 the flag comes from BaseConfig.inVenue(); any other
        // value uses the geofence result.
        inVenue = (BaseConfig.VENUE_CHECK_VERSION == 0) ? BaseConfig.inVenue() : GeoFencedVenueActivity.userIsInVenue();
        
        // The logged value is the geofence result even when the flag above came from BaseConfig.
        DLog.v("GeoFencedVenueActivity.userIsInVenue() = " + GeoFencedVenueActivity.userIsInVenue());

        timeRequest = (GregorianCalendar)GregorianCalendar.getInstance();
        timeResponse = null;
        timeInvisible = null;
        
        this.teamId = teamId;
    }

    //marks this action as an error with the given error type and records the response time
    public void setErrorType(String type)
    {
        // Replaces the minor type with the error type, so the earlier minor type is lost. The
        // major type becomes ERROR, whose code is N.
        typeMinor = (type == null) ? "" : type;
        typeMajor = ActionType.ERROR;
        this.setLoaded();
    }

    public void setLoaded()
    {
        this.timeResponse = (GregorianCalendar)GregorianCalendar.getInstance();
    }

    /**
     * Lets the caller record a venue result known at response time, replacing the value computed
     * in the constructor.
     */
    public void setLoaded(boolean inVenue)
    {
        this.timeResponse = (GregorianCalendar)GregorianCalendar.getInstance();
        this.inVenue = inVenue;
    }
    
    public void setInvisible()
    {
        this.timeInvisible = (GregorianCalendar)GregorianCalendar.getInstance();
    }

    public void setSequenceNum(int n)
    { sequence_num = n; }

    public GregorianCalendar getTimeRequest()
    { return timeRequest; }

    public GregorianCalendar getTimeResponse()
    { return timeResponse; }

    public GregorianCalendar getTimeInvisible()
    { return timeInvisible; }

    public int getRank()
    { return this.rank; }

    public int getSequenceNum()
    { return this.sequence_num; }

    public ActionType getMajorType()
    { return this.typeMajor; }

    public String getMinorType()
    { return this.typeMinor; }

    public String getMajorResource()
    { return this.resourceMajor; }

    public String getMinorResource()
    { return this.resourceMinor; }
    
    public String getTeamId() {
    	return teamId;
    }
}
