/*
 * Shows one recipe as a vertical list whose rows are chosen from the recipe's contents. buildList
 * decides an ordered list of row kinds and a parallel list of ingredient indexes, and gives both
 * to RecipeDetailAdapter. The promo string carried by the recipe is parsed into the docked fields
 * first, because buildList adds the promo row only when dockedImageUrl is set. Saved remixes come
 * from SparkleHelper by short code, and onResume rebuilds the list when their count has changed.
 */
package com.garrivia.chickenfree.MainFragments;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garrivia.chickenfree.Activities.MainActivity;
import com.garrivia.chickenfree.Data.SparkleRecipeData;
import com.garrivia.chickenfree.ModelClasses.Recipe;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONObject;

import java.util.ArrayList;

import app.recipe.adapter.RecipeDetailAdapter;
import healthy.smoothie.recipes.R;
import helpers.SparkleHelper;

/**
 * The recipe detail screen: one list row per part of the recipe given in the "recipe" argument.
 */
public class RecipeFragment extends Fragment {

    public JSONObject popInAd;
    /**
     * Set only from a recipe that carries promo text; otherwise all three stay null.
     */
    public String dockedImageUrl, dockedDeeplink, dockedType;
    Recipe recipe;
    RecyclerView recyclerView;
    SparkleHelper sparkleHelper;
    ArrayList<SparkleRecipeData> sparkleRecipes;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_recipe, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recipe = (Recipe) getArguments().getSerializable("recipe");
        try {
            // the docked promo, when the home list gave one with the recipe
            if (recipe.getmPopInAdString() != null) {
                popInAd = new JSONObject(recipe.getmPopInAdString());
                // Read in this order, so a promo with an image but no deeplink still sets
                // dockedImageUrl before the exception, and its row is shown.
                dockedImageUrl = popInAd.getString("image");
                dockedDeeplink = popInAd.getString("deeplink");
                dockedType = popInAd.optString("type");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        sparkleHelper = new SparkleHelper(getActivity());
        recyclerView = view.findViewById(R.id.recipeRecyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        buildList();
    }

    @Override
    public void onResume() {
        super.onResume();
        getActivity().setTitle(recipe.getRecipeName());
        ((MainActivity) getActivity()).updateToolbarState(true, true, true);
        // a remix made meanwhile on the sparkle screens adds or changes the sparkle row
        if (sparkleHelper.getRemixes(recipe.getShortCode()).size() != sparkleRecipes.size()) {
            // Runs only when the number of remixes differs, so a remix that replaces another at
            // the same count keeps the old rows.
            buildList();
        }
    }

    /**
     * Treats null (section object missing) and "" (key missing) alike, which are the two ways
     * Recipe leaves a field empty.
     */
    private static boolean has(String value) {
        return value != null && !value.isEmpty();
    }

    /**
     * One row kind per position in rowKinds and, in ingredientIndexes, the index of the
     * ingredient a position shows (0 for the other rows).
     */
    private void buildList() {
        sparkleRecipes = sparkleHelper.getRemixes(recipe.getShortCode());
        ArrayList<String> rowKinds = new ArrayList<>();
        ArrayList<Integer> ingredientIndexes = new ArrayList<>();
        rowKinds.add("mainImg");
        if (!sparkleRecipes.isEmpty()) {
            rowKinds.add("sparklePage");
        }
        // The three nutrition rows come as a group, keyed on calories alone.
        if (has(recipe.getCalValue())) {
            rowKinds.add("multiplycount");
            rowKinds.add("calorie");
            rowKinds.add("composition");
        }
        if (has(recipe.getCocktailStrength()) || has(recipe.getCocktailOrigin()) || has(recipe.getCocktailpot_size())
                || has(recipe.getCocktailbaking_methods()) || has(recipe.getCocktaildiet_type()) || has(recipe.getCocktailCooking_difficulty())
                || has(recipe.getCocktailcooking_temperature()) || has(recipe.getCocktailDescription()) || has(recipe.getCocktailEquipment())) {
            rowKinds.add("cocktailItem");
        }
        rowKinds.add("optionsStartCooking");
        rowKinds.add("optionsMealPlan");
        rowKinds.add("ingredientsTitle");
        // Pads the indexes up to the rows so far, so each "ingredients" row below sits at the same
        // position in both lists.
        for (int i = 0; i < rowKinds.size(); i++) {
            ingredientIndexes.add(0);
        }
        // Example: with no remixes, nutrition or details, four rows with indexes 0,0,0,0 come
        // first, and three ingredients then take positions 4 to 6 with indexes 0, 1 and 2.
        for (int i = 0; i < recipe.getIngredientsArrayList().size(); i++) {
            rowKinds.add("ingredients");
            ingredientIndexes.add(i);
        }
        rowKinds.add("directionsTitle");
        // All directions share one row; only ingredients get a row each.
        rowKinds.add("directions");
        if (dockedImageUrl != null) {
            rowKinds.add("nativead");
        }
        rowKinds.add("info");
        rowKinds.add("comments");
        rowKinds.add("share");
        rowKinds.add("RelatedTitle");
        rowKinds.add("related");
        rowKinds.add("explore");
        rowKinds.add("dmca");
        // Gives the tail rows index 0 so that both lists end at the same length.
        while (ingredientIndexes.size() < rowKinds.size()) {
            ingredientIndexes.add(0);
        }
        MainActivity activity = (MainActivity) getActivity();
        // currentPosition is whatever was last stored in MainActivity, such as the position
        // GridFragment.openRecipe set for this recipe.
        recyclerView.setAdapter(new RecipeDetailAdapter(activity, recipe, ingredientIndexes, rowKinds, activity.currentPosition,
                activity.baseValues, false, getView(), Typeface.DEFAULT, Typeface.DEFAULT_BOLD,
                Typeface.create(Typeface.DEFAULT, Typeface.BOLD_ITALIC), Typeface.DEFAULT, Typeface.DEFAULT, getParentFragmentManager(),
                ImageLoader.getInstance(), null, this, false, recyclerView, activity, null, sparkleHelper, sparkleRecipes));
    }
}
