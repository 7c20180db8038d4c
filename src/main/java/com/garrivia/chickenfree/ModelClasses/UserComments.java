package com.garrivia.chickenfree.ModelClasses;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The comments of one recipe: the server's total count, as it sends it, and the comments loaded
 * with their writers' names.
 */
public class UserComments implements Serializable {

    static final long serialVersionUID = 1L;
    /**
     * Kept as the server's text; it can differ from getCommentsCount.
     */
    private String total_count;
    private final ArrayList<String> names = new ArrayList<>();
    private final ArrayList<String> values = new ArrayList<>();

    public String getTotal_count() {
        return total_count;
    }

    public void setTotal_count(String total_count) {
        this.total_count = total_count;
    }

    /**
     * Stores a comment at its index in the server's list; an index past the end appends.
     */
    public void setUserComment(String name, String value, int index) {
        // Both lists change together and stay the same length. An index past the end lands at the
        // end: with 2 stored, index 5 is stored at 2.
        if (index < names.size()) {
            names.set(index, name);
            values.set(index, value);
        } else {
            names.add(name);
            values.add(value);
        }
    }

    public int getCommentsCount() {
        return names.size();
    }

    public String getUserName(int index) {
        // index must be below getCommentsCount.
        return names.get(index);
    }

    public String getUserComment(int index) {
        return values.get(index);
    }
}
