package com.belravel.sobek.data.xjc;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One tracked event: its section (the tracker), group (the kind of event), time in
 * milliseconds since the epoch, and tags.
 */
public class LogEntry implements Serializable {

    private static final long serialVersionUID = 1L;

    protected String section;
    protected String group;
    protected long timestamp;
    protected List<Tag> tag;

    public String getSection() {
        return section;
    }

    public void setSection(String value) {
        this.section = value;
    }

    public String getGroup() {
        return group;
    }

    public void setGroup(String value) {
        this.group = value;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long value) {
        this.timestamp = value;
    }

    /**
     * Returns the live list of tags, created on first use.
     */
    public List<Tag> getTag() {
        if (tag == null) {
            tag = new ArrayList<Tag>();
        }
        return this.tag;
    }

}
