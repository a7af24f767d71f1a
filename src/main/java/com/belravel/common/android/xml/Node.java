/*
 * Holds an XML element in memory: a name, its text, attributes by name, and child Nodes kept in
 * lists under each child's name. Lookups never return null for absent data: a missing child yields
 * a fresh empty Node, missing children an empty list, and a missing attribute the empty string.
 * The typed getters fall back to the caller's default when the text fails to parse. NodeFactory
 * fills Nodes through addChild and setAttribute, and toNetworkString writes a Node tree back out
 * as XML markup.
 */
package com.belravel.common.android.xml;

import com.belravel.common.android.util.DLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

public class Node {
	public String name;
	public String text;
	/**
	 * Keyed by child name, so children with different names lose their relative document order.
	 */
	private Map<String,ArrayList<Node> > children;
	private Map<String, String> attributes;
	
	public Node(String name, String text){
		this.name = name;
		this.text = text;
		children = new HashMap<String, ArrayList<Node> >();
		attributes = new HashMap<String, String>();
	}
	
	public Node(String name){
		this(name, "");
	}
	
	public Node(){
		this("");
	}
	
	public Node getChildWithName(String name){
		ArrayList<Node> nodes = children.get(name);
		if(nodes == null || nodes.size() == 0){
			// A new empty Node rather than null lets calls chain, e.g.
			// n.getChildWithName("A").getTextForChild("B") yields "" when A is absent.
			return new Node();
		}
		return nodes.get(0);
	}
	
	public ArrayList<Node> getChildrenWithName(String name){
		if(children.containsKey(name)){
			// Returns the stored list itself, which addChild relies on to append in place.
			return children.get(name);
		}else{
			return new ArrayList<Node>();
		}
	}
	
	public int countChildrenWithName(String name){
		return getChildrenWithName(name).size();
	}
	
	public boolean hasChildWithName(String name){
		return countChildrenWithName(name)>0;
	}
	
	public String getTextForChild(String name){
		/*
		 * Calling method will need to handle it if text is empty.
		 */
		Node child = getChildWithName(name);
		return child.text;
	}
	
	public String getAttributeWithName(String name){
		if(attributes.containsKey(name)){
			return attributes.get(name);
		}else{
			return "";
		}
	}
	
	public boolean hasAttributeWithName(String name){
		return attributes.containsKey(name);
	}
	
	public void addChild(Node node){
		// The list must be put in the map first; otherwise getChildrenWithName would hand back a
		// throwaway list and the add would be lost.
		if(!children.containsKey(node.name)){
			children.put(node.name, new ArrayList<Node>());
		}
		ArrayList<Node> nodes = getChildrenWithName(node.name);
		nodes.add(node);
	}
	
	public void setAttribute(String name, String value){
		attributes.put(name, value);
	}
	
	public int getIntChildWithName(String name, int default_value){
		try{
			default_value = Integer.valueOf(getTextForChild(name));
		}catch(NumberFormatException e){
			DLog.v("Unable to parse (" + getTextForChild(name) + ") as integer");
		}
		return default_value;
	}
	
	public int getIntAttributeWithName(String name, int default_value){
		try{
			// A missing attribute gives "", which Integer.valueOf rejects, so e.g.
			// getIntAttributeWithName("Count", 14) returns 14 when Count is absent or "abc".
			default_value = Integer.valueOf(getAttributeWithName(name));
		}catch(NumberFormatException e){
			DLog.v("Unable to parse (" + getAttributeWithName(name) + ") as integer");
		}
		return default_value; 
	}
	
	public long getLongChildWithName(String name, long default_value){
		String text = getTextForChild(name);
		try{
			default_value = Long.valueOf(text);
		}catch(NumberFormatException e){
			DLog.e("Unable to parse (" + text + ") as long", e);
		}
		return default_value;
	}
	
	public float getFloatChildWithName(String name, float default_value){
		try{
			getTextForChild(name);
			default_value =  Float.valueOf(getTextForChild(name));
		}catch(NumberFormatException e){
			DLog.v("Unable to parse (" + getTextForChild(name) + ") as float");
		}
		return default_value;	
	}
	
	public boolean getBooleanChildWithName(String name){
		// Case-insensitive match on "true"; a missing child or any other text gives false.
		return getTextForChild(name).toLowerCase().equals("true");
	}
	
	public boolean getBooleanAttributeWithName(String name){
		return getAttributeWithName(name).toLowerCase().equals("true");
	}
	
	public float getFloatAttributeWithName(String name, float default_value){
		try{
			default_value = Float.valueOf(getAttributeWithName(name));
		}catch(NumberFormatException e){
			DLog.e("Unable to parse attribute (" + name + ") of node (" + this.name +") as float", e);
		}
				
		return default_value;
	}
	
	public float getFloatAttributeWithName(String name){
		return getFloatAttributeWithName(name, 0.0f);
	}
	
	public ArrayList<String> getCSVText(){
		// StringTokenizer drops empty fields, so "a,,b" gives [a, b] and "" gives an empty list.
		StringTokenizer tokenizer = new StringTokenizer(text, ",");
		ArrayList<String> ret = new ArrayList<String>();
		while(tokenizer.hasMoreTokens()){
			ret.add(tokenizer.nextToken());
		}
		return ret;
	}
	public ArrayList<String> getCSVTextForChild(String name){
		return getChildWithName(name).getCSVText();
	}
	
	public boolean hasChildren(){
		boolean ret = false;
		
		for (String key : children.keySet()){
			ArrayList<Node> nodes = children.get(key);
			if(nodes != null && nodes.size() > 0){ 
				ret = true;
				break;
			}
		}
		
		return ret;
	}
	
	public ArrayList<Node> getAllChildren(){
		ArrayList<Node> ret = new ArrayList<Node>();
		for(String key : children.keySet()){
			ArrayList<Node> nodes = children.get(key);
			if(nodes != null && nodes.size() > 0){ 
				ret.addAll(nodes);
			}
		}
		return ret;
	}

	public boolean hasAttributes() {
		return !attributes.isEmpty();
	}

	public boolean hasText() {
		return text != null && text.length() > 0;
	}
	
	public String toNetworkString(){
		StringBuffer buffer = new StringBuffer();

		printNetworkString(this, buffer);

		return buffer.toString();
	}
	
	private static String escapeXml(String s) {
		if (s == null) {
			return null;
		}
		// Ampersands are replaced first so the entities added by the later replacements are not
		// escaped again.
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
	
	/**
	 * Writes attributes in HashMap iteration order, then the node's own text, then its children
	 * grouped by name.
	 */
	private static void printNetworkString(Node node, StringBuffer buffer) {
		buffer.append('<');
		buffer.append(node.name);

		if (node.hasAttributes()) {
			for (String key : node.attributes.keySet()) {
				buffer.append(' ');
				buffer.append(key);
				buffer.append("=\"");
				buffer.append(escapeXml(node.attributes.get(key)));
				buffer.append('"');
			}
		}

		// An element with neither text nor any non-empty child list is written self-closing, e.g.
		// <a x="1"/>.
		if (node.hasChildren() || node.hasText()) {
			buffer.append('>');
			if (node.hasText()) {
				buffer.append(escapeXml(node.text));
			}
			
			for (Node child : node.getAllChildren()) {
				printNetworkString(child, buffer);
			}

			buffer.append("</");
			buffer.append(node.name);
			buffer.append('>');
		} else{
			buffer.append("/>");
		}

	}
}
