/*
 * Wraps a string-to-string map of tags that is filled only through its Builder, then exposed as
 * read-only views or converted to Tag objects by SobekDataUtilities. Numbers and booleans become
 * strings as they are added, and a repeated key keeps the last value.
 */
package com.belravel.sobek.agent.android;

import com.belravel.sobek.data.SobekDataUtilities;
import com.belravel.sobek.data.xjc.Tag;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A collection of key/value tags. All values are stored as strings;
 * numbers and booleans are converted when added.
 */
public final class SobekTags {

    private final Map<String, String> tagMap;
    
    private SobekTags() {
        tagMap = new HashMap<String, String>();
    }
    
    /**
     * Returns a read-only view backed by the map, not a copy.
     */
    public Map<String, String> getTagMap() {
        return Collections.unmodifiableMap(tagMap);
    }
    
    public Set<Map.Entry<String, String>> getTagSet() {
        return Collections.unmodifiableSet(tagMap.entrySet());
    }
    
    public List<Tag> toTags() {
        return SobekDataUtilities.buildTags(tagMap);
    }
    
    public void fillTags(List<Tag> tags) {
        SobekDataUtilities.fillTags(tags, tagMap);
    }
    
    public static Builder newBuilder() {
        return new Builder();
    }
    
    public static class Builder {
        
        private SobekTags obj;
        
        private Builder() {
            obj = new SobekTags();
        }
        
        public Builder addTag(String key, String value) {
            obj.tagMap.put(key, value);
            return this;
        }
        
        public Builder addTag(String key, Number value) {
            obj.tagMap.put(key, value.toString());
            return this;
        }

        public Builder addTag(String key, Boolean value) {
            // A null Boolean is stored as "false" rather than failing.
            obj.tagMap.put(key, (value != null && value) ? "true" : "false");
            return this;
        }
        
        /**
         * Hands over the built object and clears the builder, so a second build returns null and
         * any later addTag throws NullPointerException.
         */
        public SobekTags build() {
            SobekTags ret = obj;
            obj = null;
            return ret;
        }
        
    }
    
}
