package com.garrivia.chickenfree.Data;

/**
 * One page of the magic sparkle home: its kind, title and description.
 */
public class SparkleHomeData {

    private final String type;
    private final String title;
    private final String description;

    /**
     * All fields are final and set only here.
     */
    public SparkleHomeData(String type, String title, String description) {
        this.type = type;
        this.title = title;
        this.description = description;
    }

    public String getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }
}
