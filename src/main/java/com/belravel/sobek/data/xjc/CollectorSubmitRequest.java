package com.belravel.sobek.data.xjc;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The body of a report to the collector: one or more log segments.
 */
public class CollectorSubmitRequest implements Serializable {

    private static final long serialVersionUID = 1L;

    protected List<LogSegment> segment;

    /**
     * Returns the live list of segments, created on first use.
     */
    public List<LogSegment> getSegment() {
        if (segment == null) {
            segment = new ArrayList<LogSegment>();
        }
        return this.segment;
    }

}
