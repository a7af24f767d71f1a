/*
 * Reads one team's display data from the attributes of its team element; absent attributes become
 * empty strings, false, or 0 timeouts.
 */
package com.belravel.gameday.boxscore;

import com.belravel.common.android.xml.Node;

import java.io.Serializable;

public class BoxScoreTeam implements Serializable
{
	private static final long serialVersionUID = 7638727977162841511L;
	private static final String ATTR_MASCOT = "Mascot";
	private static final String ATTR_NAME = "Name";
	private static final String ATTR_REC = "Record";
	private static final String ATTR_TRI = "TriCode";
	private static final String ATTR_FULLNAME = "FullName";
	public String id;
	public String triCode;
	public String name;
	public String record;
	public String score;
	public String mascot;
	public String full_name;
	public int timeouts;
	public boolean show_to;
	public boolean possession;
		
	public BoxScoreTeam (Node n)
	{
		this.mascot = n.getAttributeWithName(ATTR_MASCOT);
		
		// Mascot falls back to Name when the Mascot attribute is missing or empty, so both fields
		// can hold the same value.
		if (this.mascot.equals(""))
			this.mascot = n.getAttributeWithName(ATTR_NAME);
		
		this.id = n.getAttributeWithName("Id");
		this.full_name = n.getAttributeWithName(ATTR_FULLNAME);
		this.triCode = n.getAttributeWithName(ATTR_TRI);
		this.name = n.getAttributeWithName(ATTR_NAME);
		this.record = n.getAttributeWithName(ATTR_REC);
		this.score = n.getAttributeWithName("Score");
		// Non-numeric or missing Timeouts yields 0.
		this.timeouts = n.getIntAttributeWithName("Timeouts", 0);
		// Both flags are true only for the text "true" in any case; anything else is false.
		this.show_to = n.getBooleanAttributeWithName("ShowTO");
		this.possession = n.getBooleanAttributeWithName("Poss");

	}

}
