package com.garrivia.chickenfree.Data;

import java.util.ArrayList;

/**
 * One remix of a recipe: its kind ("dietaryPreference" or "swap"), the items picked for it (comma
 * separated), and the remixed title and ingredients.
 */
public class SparkleRecipeData {

    private final String kind;
    private final String items;
    private final String title;
    private final ArrayList<String> ingredients;

    /**
     * The ingredients list is kept and returned as given, not copied, so a caller's change to it
     * shows in this remix.
     */
    public SparkleRecipeData(String kind, String items, String title, ArrayList<String> ingredients) {
        this.kind = kind;
        this.items = items;
        this.title = title;
        this.ingredients = ingredients;
    }

    public String getKind() {
        return kind;
    }

    /**
     * The comma-separated string, passed on unchanged as the edit intent's extra.
     */
    public String getItems() {
        return items;
    }

    public String getTitle() {
        return title;
    }

    public ArrayList<String> getIngredients() {
        return ingredients;
    }
}
