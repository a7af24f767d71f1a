package com.belravel.sobek.data.xjc;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A batch of log entries with their metadata, the unit that is reported and retried.
 */
public class LogSegment implements Serializable {

    private static final long serialVersionUID = 1L;

    protected LogMeta meta;
    protected List<LogEntry> entry;

    public LogMeta getMeta() {
        return meta;
    }

    public void setMeta(LogMeta value) {
        this.meta = value;
    }

    /**
     * Returns the live list of entries, created on first use.
     */
    public List<LogEntry> getEntry() {
        if (entry == null) {
            entry = new ArrayList<LogEntry>();
        }
        return this.entry;
    }

}
