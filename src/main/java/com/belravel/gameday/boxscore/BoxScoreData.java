/*
 * Builds a box score from a game Node. The two teams come from the HomeTeam and AwayTeam children,
 * and the game phase and display strings come from child element text. The Timestamp child is
 * turned into separate display strings for time and date. Absent children read as empty strings
 * because Node substitutes an empty Node.
 */
package com.belravel.gameday.boxscore;

import com.belravel.common.android.util.DateFormatter;
import com.belravel.common.android.util.HeadToHeadGraphStatValue;
import com.belravel.common.android.util.LeaderGraphStatValue;
import com.belravel.common.android.xml.Node;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;

public class BoxScoreData extends GameStatsData
{
	
	public enum BoxState 
	{
		PREVIEW, CURRENT, FINAL;
		
		public static BoxState fromString (String s)
		{
			// Only "P" and "F" are recognised; anything else, including "" from a missing State
			// child, maps to CURRENT.
			return (s.equals("P") ? BoxState.PREVIEW : (s.equals("F") ? BoxState.FINAL : BoxState.CURRENT));
		}
	}
	
	public String date_formatted;
	public String time_formatted;
	public String tv;
	public String radio;
	
	public BoxScoreTeam homeTeam;
	public BoxScoreTeam awayTeam;
	public String game_state;
	public BoxState box_state;
	public String result;
	public String week;
	public String down;
	
	public ArrayList<ArrayList<HeadToHeadGraphStatValue>> statsSections;
	public ArrayList<LeaderGraphStatValue> leaders;
	
	private static final String NODE_HOME = "HomeTeam";
	private static final String NODE_AWAY = "AwayTeam";
	private static final String NODE_STATE = "State";
	private static final String NODE_STATS = "Stats";
	private static final String NODE_STAT = "Stat";
	private static final String NODE_SCORES = "Scoring";
	private static final String NODE_SCORE_PER = "ScoringPeriod";
	private static final String NODE_SCORE = "Score";
	private static final String NODE_PREVIEW = "Preview";
	
	private static final long serialVersionUID = -4721337836768728667L;
	
	public BoxScoreData (Node n)
	{
		// Takes the game id from the Id child's text, or "" when that child is absent.
		this (n, n.getTextForChild("Id"));
	}
	
	public BoxScoreData (Node n, String id)
	{
		super(id);
		
		homeTeam = new BoxScoreTeam (n.getChildWithName(NODE_HOME));
		awayTeam = new BoxScoreTeam (n.getChildWithName(NODE_AWAY));
		box_state = BoxState.fromString(n.getTextForChild(NODE_STATE));
		game_state = n.getTextForChild("GameState");
		result = n.getTextForChild("Result");
		down = n.getTextForChild("Down");
		week = n.getTextForChild("Week");
		tv = n.getTextForChild("TV");
		radio = n.getTextForChild("Radio");
		
		String time_stamp = n.getTextForChild("Timestamp");
		// A timestamp that fails ISO 8601 parsing, such as an empty one, leaves both formatted
		// strings empty rather than null.
		try 
		{
			Date dt = DateFormatter.parseIso8601(time_stamp);
			this.time_formatted = DateFormatter.formatTime(dt, false);
			this.date_formatted = DateFormatter.formatDate(dt, DateFormatter.DATE_FORMATTER_MONTH_SHORT_NO_YEAR);
		} 
		catch (ParseException e) 
		{
			this.time_formatted = "";
			this.date_formatted = "";
		}
	}
	
}
