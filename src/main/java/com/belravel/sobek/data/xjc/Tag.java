package com.belravel.sobek.data.xjc;

import java.io.Serializable;

/**
 * A key/value tag of a log entry or of the log metadata.
 */
public class Tag implements Serializable {

    private static final long serialVersionUID = 1L;

    protected String key;
    protected String value;

    public String getKey() {
        return key;
    }

    public void setKey(String value) {
        this.key = value;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

}
