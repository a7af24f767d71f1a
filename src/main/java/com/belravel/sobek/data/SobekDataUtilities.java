package com.belravel.sobek.data;

import com.belravel.sobek.data.xjc.Tag;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Converts key/value maps into {@link Tag} lists.
 */
public final class SobekDataUtilities {

    private SobekDataUtilities() {
        // no-op
    }

    public static List<Tag> buildTags(Map<String, String> map) {
        return buildTags(map.entrySet());
    }

    /**
     * Returns a new list with one tag per entry.
     */
    public static List<Tag> buildTags(Set<Map.Entry<String, String>> entries) {
        List<Tag> tags = new ArrayList<Tag>();
        for (Map.Entry<String, String> e : entries) {
            Tag tag = new Tag();
            tag.setKey(e.getKey());
            tag.setValue(e.getValue());
            tags.add(tag);
        }
        return tags;
    }

    /**
     * Appends one tag per map entry to the list.
     */
    public static void fillTags(List<Tag> tags, Map<String, String> map) {
        tags.addAll(buildTags(map));
    }

}
