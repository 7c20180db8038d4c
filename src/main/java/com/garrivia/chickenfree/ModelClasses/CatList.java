/*
 * A serializable holder for a heading, its server name and the categories under it.
 */
package com.garrivia.chickenfree.ModelClasses;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A group of categories under one heading, such as an onboarding topic with its chips.
 */
public class CatList implements Serializable {

    static final long serialVersionUID = 1L;
    private String name;
    private String dbName;
    /**
     * Starts as an empty list, so getChildCatArrayList returns a list even before any set; the
     * setter stores the given list itself.
     */
    private ArrayList<Category> childCatArrayList = new ArrayList<>();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDbName(String dbName) {
        this.dbName = dbName;
    }

    public ArrayList<Category> getChildCatArrayList() {
        return childCatArrayList;
    }

    public void setChildCatArrayList(ArrayList<Category> childCatArrayList) {
        this.childCatArrayList = childCatArrayList;
    }
}
