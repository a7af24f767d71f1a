/*
 * Parses the Stream children of a node into an ordered list and also indexes them by id for
 * streamForId; with duplicate ids the list keeps both while the map keeps the last.
 */
package com.belravel.common.android.radio;

import com.belravel.common.android.xml.Node;

import java.util.ArrayList;
import java.util.HashMap;

public class RadioData extends ArrayList<Stream> 
{
	private static final long serialVersionUID = -1790602697478758550L;
	private HashMap<String, Stream> map;
	public RadioData(Node node)
	{
		map = new HashMap<String, Stream>();
		ArrayList<Node> stream_nodes = node.getChildrenWithName("Stream");
		for (Node n : stream_nodes)
		{
			Stream s = new Stream(n);
			super.add(s);
			map.put(s.id, s);
		}
	}
	
	public Stream streamForId(String id)
	{
		return map.get(id);
	}
	
	/**
	 * Searches the list passed in by id and returns 0 when nothing matches, the same value as a
	 * match at the first position.
	 */
	public int indexForId(RadioData data, String id) {
		for (int i = 0; i < data.size(); i ++) {
			Stream s = data.get(i);
			if (s.id.equals(id)) { return i; }
		}
		return 0;
	}

	public boolean hasEnabledStream() {
		for (Stream s : this) {
			if (s.is_enabled) { return true; }
		}
		return false;
	}
}
