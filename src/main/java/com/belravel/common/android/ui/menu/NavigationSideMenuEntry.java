/*
 * Side-menu item that adds grouping, header and link flags and a background image to a menu entry.
 * The two-argument constructor also turns each Item child into a nested entry. It numbers these by
 * adding "0" and a count to the parent id, so parent "3" gives "301", "302", and so on. Nested
 * entries use the three-argument constructor. That constructor copies the parent's group id and
 * reads neither the extra flags nor further Items.
 */
package com.belravel.common.android.ui.menu;

import com.belravel.common.android.xml.Node;

import java.util.ArrayList;

public class NavigationSideMenuEntry extends NavigationMenuEntry {

    public ArrayList<NavigationSideMenuEntry> childEntries;
    public boolean has_children;
    public boolean has_links;
    public boolean is_stack_root;
    public boolean is_header;
    public boolean is_default_launch;

    public String bg_uri = "";

    public String group_id = "";
    public String link_id = "";

    public NavigationSideMenuEntry(Node entry_node, String id) {
        super(entry_node, id);
        group_id = entry_node.getAttributeWithName("GroupId");
        has_links = entry_node.getBooleanAttributeWithName("HasLinks");
        is_stack_root = entry_node.getBooleanAttributeWithName("IsRoot");
        is_header = entry_node.getBooleanAttributeWithName("IsHeader");
        is_default_launch = entry_node.getBooleanAttributeWithName("IsDefaultLaunch");
        bg_uri = entry_node.getTextForChild("Background");
        this.link_id = entry_node.getAttributeWithName("LinkId");
        this.childEntries = new ArrayList<>();

        if (entry_node.hasChildWithName("Item")) {
            int count = 1;
            this.has_children = true;

            for (Node n : entry_node.getChildrenWithName("Item")) {
                // A tenth child gets "3010", so ids grow in length but stay numeric for position.
                childEntries.add(new NavigationSideMenuEntry(n, (id + "0" + count), group_id));
                count++;
            }
        }
    }

    /**
     * The extra flags stay false and childEntries stays null, so nesting stops one level below a
     * top entry.
     */
    public NavigationSideMenuEntry(Node entry_node, String id, String group_id) {
        super(entry_node, id);
        this.group_id = group_id;
    }
}
