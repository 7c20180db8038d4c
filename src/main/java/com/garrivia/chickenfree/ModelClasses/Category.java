package com.garrivia.chickenfree.ModelClasses;

import java.io.Serializable;

/**
 * A recipe category: its display name, the name the server knows it by, and an image.
 */
public class Category implements Serializable {

    /**
     * A fixed id keeps serialized categories readable after compatible class changes.
     */
    static final long serialVersionUID = 1L;
    private String name;
    /**
     * Sent as the page name in grid requests; "home" stands for the home list.
     */
    private String dbname;
    private String imgUrl;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDbname() {
        return dbname;
    }

    public void setDbname(String dbname) {
        this.dbname = dbname;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }
}
