package com.belravel.sobek.data.xjc;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The metadata sent with every log segment: the application identifier and its tags.
 */
public class LogMeta implements Serializable {

    private static final long serialVersionUID = 1L;

    protected String appId;
    protected List<Tag> tag;

    public String getAppId() {
        return appId;
    }

    public void setAppId(String value) {
        this.appId = value;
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
