/*
 * Turns XML from raw resources, content URIs, byte arrays or strings into Node trees. Every source
 * leads to nodeFromStream, which hands DOM parsing to nodeFromStreamThrow and then copies the DOM
 * element tree into Nodes through nodeFromW3CNode. Apart from nodeFromStreamThrow, failures are
 * not thrown: a missing resource, an unopenable URI, a null stream or a parse error yields an
 * empty Node, so callers see absent data rather than an exception.
 */
package com.belravel.common.android.xml;

import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;

import com.belravel.common.android.util.DLog;
import com.belravel.common.android.util.FileSystemUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class NodeFactory { 
	/**
	 * Static switch that makes nodeFromBytes log the raw XML before parsing.
	 */
	public static boolean PRINT_XML = false;
	
	public static Node nodeFromRawXmlResource(Context context, int rawId){
		Node ret;
		try{
			InputStream rawResource = context.getResources().openRawResource(rawId);
			try{
				ret = nodeFromStream(rawResource);
			}finally{
				// Closed in finally so the stream is released even when parsing fails.
				FileSystemUtils.closeQuietly(rawResource);
			}
		}catch(Resources.NotFoundException NFE){
			ret = new Node();
		}
		
		return ret;
	}
	
	public static Node nodeFromRawXmlUri(Context context, String uriAsString){
		InputStream rawResource;
		try{
			rawResource = context.getContentResolver().openInputStream(Uri.parse(uriAsString));
		}catch(IOException ioe){
			// FileNotFoundException is an IOException, so an unknown URI also lands here.
			return new Node();
		}
		
		try{
			return nodeFromStream(rawResource);
		}finally{
			FileSystemUtils.closeQuietly(rawResource);
		}
	}

	
	public static Node nodeFromBytes(byte[] bytes) {
		if (PRINT_XML) {
			DLog.v("Got xml (" + new String(bytes) + ")");
		}
		return nodeFromStream(new ByteArrayInputStream(bytes));
	}
	
	public static Node nodeFromString(String input){
		// Encodes with the platform default charset before parsing.
		return nodeFromBytes(input.getBytes());
	}

	public static Node nodeFromStreamThrow(InputStream stream) throws XmlParseException{
		Node ret;
		try{
			DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
			try{
				// Turning off external entities keeps the parser from resolving entity references
				// to outside resources; parsers that reject these features are used as they are.
				f.setFeature("http://xml.org/sax/features/external-general-entities", false);
				f.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			}catch(ParserConfigurationException e){
				// parser does not support these features
			}
	        DocumentBuilder builder = f.newDocumentBuilder();
	        Document doc;
			doc = builder.parse(stream);
			org.w3c.dom.Node root = doc.getDocumentElement();
			ret = nodeFromW3CNode(root);
		}catch (SAXException e) {
			throw new XmlParseException("Sax error", e);
		}catch(IOException e) {
			throw new XmlParseException("IO error", e);
		}catch(ParserConfigurationException e) {
			throw new XmlParseException("Parser configuration", e);
		}
		return ret;
	}
	
	public static Node nodeFromStream(InputStream stream){
		Node ret;
		if(stream == null){
			ret = new Node();
		}else{
			try {
				ret = nodeFromStreamThrow(stream);
			} catch (XmlParseException e) {
				// Parse errors are turned into an empty Node; use nodeFromStreamThrow to tell them
				// apart from empty input.
				ret = new Node();
			}	
		}
		return ret;
	}

	private static Node nodeFromW3CNode(org.w3c.dom.Node baseNode) {
		Node ret = new Node(baseNode.getNodeName(), textFromW3CNode(baseNode));
		NamedNodeMap attributes = baseNode.getAttributes();
		if(attributes != null){
			for(int i = 0; i < attributes.getLength(); i++){
				org.w3c.dom.Node attribute = attributes.item(i);
				ret.setAttribute(attribute.getNodeName(), attribute.getNodeValue());
			}
		}
		// Every DOM child, including text and comment nodes, becomes a child Node under its DOM
		// name such as "#text", so name lookups match elements only by tag.
		NodeList children = baseNode.getChildNodes();
		for(int i = 0; i < children.getLength(); i++){
			org.w3c.dom.Node child = children.item(i);
			ret.addChild(nodeFromW3CNode(child));
		}
		return ret;
	}

	private static String textFromW3CNode(org.w3c.dom.Node node) {
		// Joins only direct text and CDATA children, so <a>x<b>y</b>z</a> gives "xz".
		NodeList list = node.getChildNodes();
		StringBuffer buffer = new StringBuffer();
		for(int i = 0; i < list.getLength(); i++){
			org.w3c.dom.Node child = list.item(i);
			if (child.getNodeType() == org.w3c.dom.Node.TEXT_NODE
					|| child.getNodeType() == org.w3c.dom.Node.CDATA_SECTION_NODE) {
				buffer.append(child.getNodeValue());
			}
		}
		String text = buffer.toString();
		return text;
	}
	
	public static class XmlParseException extends Exception{
		private static final long serialVersionUID = -5995064265821588003L;

		public XmlParseException(String name, Throwable cause){
			super(name, cause);
		}
	}
}
