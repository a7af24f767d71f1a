/*
 * Builds one group of sort-stat columns from an XML Node. The group-level Order, Count and Primary
 * come from attributes. Count then decides how many SortStat entries are read from numbered
 * attributes and appended to this list. Each SortStat keeps its column position in index.
 */
package com.belravel.common.android.util.tablet;

import com.belravel.common.android.xml.Node;

import java.io.Serializable;
import java.util.ArrayList;

public class StatsGroup extends ArrayList<StatsGroup.SortStat> implements Serializable
{
	private static final long serialVersionUID = -7054513293001337943L;
	public static final String TYPE_PREFIX = "Type";
	public static final String STAT_PREFIX = "Stat";
	public static final String RANK_PREFIX = "Rank";
	
	public static class SortStat implements Serializable
	{
		private static final long serialVersionUID = 1812334463876285862L;
		
		public enum Type 
		{
			LOGO, TEXT;
			
			/**
			 * Only the exact string "L" yields LOGO; anything else, including the empty string a
			 * missing attribute gives, yields TEXT.
			 */
			public static Type fromString (String t)
			{
				if (t.equals("L"))
					return LOGO;
				return TEXT;
			}
		}
		
		public Type	type;
		public String value;
		public String rank;
		public int index;
		
		public SortStat (String type, String stat, String rank, int index)
		{
			this.type = Type.fromString(type);
			this.value = stat;
			this.rank = rank;
			this.index = index;
		}
	}
	
	public int order;
	public int count;
	public int primary;
	
	public StatsGroup (Node n)
	{
		// Count (default 14) sets only the initial capacity here; the loop below is what adds
		// exactly count entries.
		super (n.getIntAttributeWithName("Count", 14));
		this.order = n.getIntAttributeWithName("Order", 1);
		this.count = n.getIntAttributeWithName("Count", 14);
		primary = n.getIntAttributeWithName("Primary", -1);
	
		// Each stat column i is described by the attributes Type<i>, Stat<i> and Rank<i>
		for (int i = 0; i < count; i++)
		{
			String ind = String.valueOf(i);
		
			String type_ref = TYPE_PREFIX + ind;
			String stat_ref = STAT_PREFIX + ind;
			
				String rank_ref = RANK_PREFIX + ind;
				// Missing Type/Stat/Rank attributes come back as empty strings, so every i below
				// count still gets an entry; e.g. Count=2 with only Stat0 set gives two entries,
				// the second with value "" and type TEXT.
				SortStat obj = new SortStat(n.getAttributeWithName(type_ref), n.getAttributeWithName(stat_ref), n.getAttributeWithName(rank_ref), i);
				super.add(obj);
		}
	}
	

}
