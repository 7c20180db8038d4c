/*
 * Holds the display data for one recipe collection as a serializable bean. It keeps a name, recipe
 * and follower counts, an added-time string, an image URL, a display type, a text flag and a
 * deeplink, each read and written through plain accessors. It can also return a random drawable
 * from a fixed set of planner images.
 */
package com.garrivia.chickenfree.ModelClasses;

import healthy.smoothie.recipes.R;

import java.io.Serializable;
import java.util.Random;

public class Collection implements Serializable
{

    /**
     * Pinned so Java serialization accepts streams written by builds of this class whose fields
     * stay compatible.
     */
    static final long serialVersionUID = 727566175075960653L;
    private String name;
    private int recipeCount;
    private int followingCount;
    /**
     * These defaults mean a new instance returns "0", an empty URL and "all" from these three
     * getters until a setter stores something else.
     */
    private String added_time = "0";
    private String imgUrl = "";
    private String displayType = "all";
    /**
     * Six entries with the first repeated at the end; getImgResource draws only from indexes 0 to
     * 4.
     */
    private final int[] imgResource = {R.drawable.planner_bbq_party, R.drawable.planner_bday_shadow, R.drawable.planner_morning, R.drawable.planner_dinner,R.drawable.planner_lunch,R.drawable.planner_bbq_party};

    private boolean displayTextFalse = false;
    private String deeplink;

    public Collection() {
        this.recipeCount = 0;
        this.followingCount = 0;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getRecipeCount() {
        return recipeCount;
    }

    public void setRecipeCount(int mRecipeCount) {
        this.recipeCount = mRecipeCount;
    }

    public int getFollowingCount() {
        return followingCount;
    }

    public void setFollowingCount(int mFollowingCount) {
        this.followingCount = mFollowingCount;
    }

    public String getAdded_time() {
        return added_time;
    }

    public void setAdded_time(String added_time) {
        this.added_time = added_time;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String mImgUrl) {
        this.imgUrl = mImgUrl;
    }

    public String getDisplayType() {
        return displayType;
    }

    public void setDisplayType(String mDisplayType) {
        this.displayType = mDisplayType;
    }

    public boolean isDisplayTextFalse() {
        return displayTextFalse;
    }

    public void setDisplayTextFalse(boolean displayTextFalse) {
        this.displayTextFalse = displayTextFalse;
    }

    public String getDeeplink() {
        return deeplink;
    }

    public void setDeeplink(String deeplink) {
        this.deeplink = deeplink;
    }

    public int getImgResource() {
        Random r = new Random();
         // nextInt(length - 1) yields 0 to 4, so the trailing duplicate is never chosen, but each
         // of the five distinct drawables can still come back; a new Random per call gives an
         // independent pick each time.
         return imgResource[r.nextInt(imgResource.length - 1)];
    }

}
