/*
 * Parses a cameras XML root into a list of CameraAngle objects, one for each Camera child, in
 * document order. It also reads an optional TopBar title and description and the Unavailable text,
 * in the same way as HighlightData.
 */
package com.belravel.gameday.live;

import com.belravel.common.android.xml.Node;

import java.io.Serializable;
import java.util.ArrayList;

public class CameraData extends ArrayList<CameraAngle> implements Serializable {
    private static final long serialVersionUID = -8600134569601955172L;

    private static final String NODE_TOP = "TopBar";
    private static final String NODE_ANGLE = "Camera";
    public boolean hasTop;
    public String topTitle;
    public String topDescription;
    public String unavailable_text;

    public CameraData(Node cameras) {
        // Presizes the list to the number of Camera children.
        super(cameras.countChildrenWithName(NODE_ANGLE));
        if (cameras.hasChildWithName(NODE_TOP)) {
            hasTop = true;
            Node top = cameras.getChildWithName(NODE_TOP);
            this.topTitle = top.getTextForChild("Title");
            this.topDescription = top.getTextForChild("Description");
        } else {
            // When there is no TopBar, topTitle and topDescription stay null.
            this.hasTop = false;
        }
        for (Node cam : cameras.getChildrenWithName(NODE_ANGLE)) {
            super.add(new CameraAngle(cam));
        }
        // This is read whether or not any Camera children were found.
        unavailable_text = cameras.getTextForChild("Unavailable");
    }
}
