/*
 * Parses one well-formed feed and one truncated feed with NodeFactory.nodeFromString. It checks
 * the Node accessors for name, child lookup, attributes and child text.
 */
package com.belravel.common.android.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Every feed is read through NodeFactory: elements, attributes and text, and a broken feed gives an empty node. */
@RunWith(RobolectricTestRunner.class)
public class NodeFactoryTest {
	@Test
	public void readsFeedAndTurnsBrokenXmlIntoEmptyNode() {
		Node root = NodeFactory.nodeFromString("<Events><YinzNode InVenue=\"true\"/><Event Id=\"7\"><Title>Tip-off</Title></Event></Events>");
		assertEquals("Events", root.name);
		assertTrue(root.hasChildWithName("YinzNode"));
		assertEquals("7", root.getChildWithName("Event").getAttributeWithName("Id"));
		assertEquals("Tip-off", root.getChildWithName("Event").getTextForChild("Title"));

		// The elements are never closed, yet the test expects no exception, only a node with an
		// empty name and no children.
		Node broken = NodeFactory.nodeFromString("<Events><Event>");
		assertEquals("", broken.name);
		assertTrue(!broken.hasChildren());
	}
}
