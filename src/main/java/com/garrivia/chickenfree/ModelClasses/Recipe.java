/*
 * Builds a recipe from a server JSON object and holds it as plain strings and lists, so that it
 * can be put in bundles. The constructor reads each field once with the lenient opt calls.
 * Afterwards the setters change the image, original short code, attribute text and promo text, and
 * setNewIngredientsServing changes the ingredient lines and servings. setNewIngredientsServing and
 * getIngredients convert between the ingredient list and newline-separated text.
 */
package com.garrivia.chickenfree.ModelClasses;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One recipe as the server sends it. The attribute ("info") object is kept as text, because
 * JSONObject is not Serializable and the recipe travels between screens in bundles.
 */
public class Recipe implements Serializable {

    static final long serialVersionUID = 1L;
    private String recipeName;
    private String shortCode;
    /**
     * Starts equal to shortCode and diverges only through its setter, while shortCode itself has
     * no setter.
     */
    private String short_code_original;
    private String servings;
    private String duration;
    private String imgUrl;
    private String thumb_url;
    private float rating;
    private ArrayList<String> ingredientsArrayList = new ArrayList<>();
    private ArrayList<String> directionsArrayList = new ArrayList<>();
    /**
     * Left null when the answer has no "nutrition" object, but set to "" for a key missing inside
     * it.
     */
    private String calValue, carbValue, protValue, fatValue;
    /**
     * Same rule as nutrition: these stay null without a "details" object.
     */
    private String cocktailStrength, cocktailOrigin, cocktailpot_size, cocktailbaking_methods,
            cocktaildiet_type, cocktailCooking_difficulty, cocktailcooking_temperature,
            cocktailDescription, cocktailEquipment;
    /**
     * Set only through setInfoJsonArray; the constructor does not read it.
     */
    private String infoJsonArray;
    private String mPopInAdString;

    /**
     * Reads the server's recipe object; missing keys leave their field empty.
     */
    public Recipe(JSONObject json) {
        recipeName = json.optString("name");
        shortCode = json.optString("code");
        short_code_original = shortCode;
        servings = json.optString("servings");
        duration = json.optString("duration");
        imgUrl = json.optString("image");
        // A recipe without "thumb" uses its main image, so the grid card falls back to the full
        // image.
        thumb_url = json.optString("thumb", imgUrl);
        // A missing or non-numeric rating becomes 0; the double is narrowed to float.
        rating = (float) json.optDouble("rating", 0);
        ingredientsArrayList = toList(json.optJSONArray("ingredients"));
        directionsArrayList = toList(json.optJSONArray("directions"));
        JSONObject nutrition = json.optJSONObject("nutrition");
        if (nutrition != null) {
            calValue = nutrition.optString("calories");
            carbValue = nutrition.optString("carbs");
            protValue = nutrition.optString("protein");
            fatValue = nutrition.optString("fat");
        }
        JSONObject details = json.optJSONObject("details");
        if (details != null) {
            cocktailStrength = details.optString("strength");
            cocktailOrigin = details.optString("origin");
            cocktailpot_size = details.optString("pot_size");
            cocktailbaking_methods = details.optString("baking_methods");
            cocktaildiet_type = details.optString("diet_type");
            cocktailCooking_difficulty = details.optString("difficulty");
            cocktailcooking_temperature = details.optString("temperature");
            cocktailDescription = details.optString("description");
            cocktailEquipment = details.optString("equipment");
        }
    }

    private static ArrayList<String> toList(JSONArray array) {
        ArrayList<String> list = new ArrayList<>();
        // The null check sits in the loop condition, so a missing array yields an empty list
        // instead of null.
        for (int i = 0; array != null && i < array.length(); i++) {
            // Non-string entries come back as their JSON text.
            list.add(array.optString(i));
        }
        return list;
    }

    /**
     * Takes the ingredient lines the server computed for a new servings count (one per line) and
     * replaces the list and the servings with them. An answer without lines changes nothing.
     */
    public boolean setNewIngredientsServing(String ingredients, int adjustment) {
        ArrayList<String> lines = new ArrayList<>();
        // ingredients must not be null. Example: " 2 cups flour\n\n1 egg\r" gives ["2 cups flour",
        // "1 egg"]; trim also drops a trailing \r, and blank lines are skipped.
        for (String line : ingredients.split("\n")) {
            if (!line.trim().isEmpty()) {
                lines.add(line.trim());
            }
        }
        if (lines.isEmpty()) {
            // Returns before touching anything, so servings and the old lines stay as they were.
            return false;
        }
        ingredientsArrayList = lines;
        // Servings becomes the plain number, e.g. adjustment 4 gives "4", whatever text the server
        // sent before.
        servings = String.valueOf(adjustment);
        return true;
    }

    public String getRecipeName() {
        return recipeName;
    }

    public String getShortCode() {
        return shortCode;
    }

    public String getShort_code_original() {
        return short_code_original;
    }

    public void setShort_code_original(String short_code_original) {
        this.short_code_original = short_code_original;
    }

    public String getServings() {
        return servings;
    }

    public String getDuration() {
        return duration;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getThumb_url() {
        return thumb_url;
    }

    public float getRating() {
        return rating;
    }

    /**
     * Returns the live list, so changes made by a caller alter this recipe.
     */
    public ArrayList<String> getIngredientsArrayList() {
        return ingredientsArrayList;
    }

    /**
     * The ingredient lines as one text, one per line, as the favourites table stores them.
     */
    public String getIngredients() {
        // Example: ["1 egg", "2 cups flour"] gives "1 egg\n2 cups flour"; an empty list gives an
        // empty string.
        return String.join("\n", ingredientsArrayList);
    }

    public ArrayList<String> getDirectionsArrayList() {
        return directionsArrayList;
    }

    public String getCalValue() {
        return calValue;
    }

    public String getCarbValue() {
        return carbValue;
    }

    public String getProtValue() {
        return protValue;
    }

    public String getFatValue() {
        return fatValue;
    }

    public String getCocktailStrength() {
        return cocktailStrength;
    }

    public String getCocktailOrigin() {
        return cocktailOrigin;
    }

    public String getCocktailpot_size() {
        return cocktailpot_size;
    }

    public String getCocktailbaking_methods() {
        return cocktailbaking_methods;
    }

    public String getCocktaildiet_type() {
        return cocktaildiet_type;
    }

    public String getCocktailCooking_difficulty() {
        return cocktailCooking_difficulty;
    }

    public String getCocktailcooking_temperature() {
        return cocktailcooking_temperature;
    }

    public String getCocktailDescription() {
        return cocktailDescription;
    }

    public String getCocktailEquipment() {
        return cocktailEquipment;
    }

    /**
     * The attribute object parsed from the stored text, or null when there is none or it does
     * not parse.
     */
    public JSONObject getInfoJsonArray() {
        try {
            // Parses anew on each call, so changes to the returned object are not kept in the
            // recipe.
            return infoJsonArray == null ? null : new JSONObject(infoJsonArray);
        } catch (Exception e) {
            return null;
        }
    }

    public void setInfoJsonArray(String infoJsonArray) {
        this.infoJsonArray = infoJsonArray;
    }

    public String getmPopInAdString() {
        return mPopInAdString;
    }

    public void setmPopInAdString(String mPopInAdString) {
        // Holds the promo object as text, as GridFragment attaches it; RecipeFragment parses it.
        this.mPopInAdString = mPopInAdString;
    }
}
