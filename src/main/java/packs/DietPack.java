/*
 * Serializable value holding a pack's title, image URL and recipe list, all fixed at construction.
 */
package packs;

import com.garrivia.chickenfree.ModelClasses.Recipe;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A diet pack: a titled set of recipes with an optional header image.
 */
public class DietPack implements Serializable {

    /**
     * Fixed so that serialized packs stay readable while the fields stay compatible.
     */
    static final long serialVersionUID = 1L;
    private final String title;
    private final String imageUrl;
    /**
     * The caller's list itself, not a copy: changes made through either reference show in both.
     */
    private final ArrayList<Recipe> items;

    public DietPack(String title, String imageUrl, ArrayList<Recipe> items) {
        this.title = title;
        this.imageUrl = imageUrl;
        this.items = items;
    }

    public String getTitle() {
        return title;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public ArrayList<Recipe> getItems() {
        return items;
    }
}
