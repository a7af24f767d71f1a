/*
 * Collects one StatsGroup per StatsGroup child element and tracks a selected group by list
 * position, starting at 0.
 */
package com.belravel.common.android.util.tablet;

import com.belravel.common.android.xml.Node;

import java.util.ArrayList;

public class StatsGroups extends ArrayList<StatsGroup>
{
	private static final long serialVersionUID = 4395340283069028546L;
	
	private int group;
	
	public StatsGroups (Node n)
	{
		super();
		
		for (Node grp : n.getChildrenWithName("StatsGroup"))
		{
			StatsGroup obj = new StatsGroup(grp);
			this.add(obj);
			
		}
	}
	
	public StatsGroup getCurrentGroup ()
	{
		return super.get(this.group);
	}
	
	public void setCurrentGroup (int group)
	{
		this.group = group;
	}
	
	public int getPrimaryColumn ()
	{
		// Only the first group's Primary is read; an empty list gives -1.
		return this.size() > 0 ? this.get(0).primary : -1;
	}
}
