/*
 * Binds each SparkleRecipeData remix to one page that shows its title and its ingredients, one per
 * line. Tapping the page's edit text starts MagicSparkleActivity in edit mode. The activity
 * receives the unremixed recipe and the remix's items, under an extra key chosen by the remix
 * kind. The remix list is stored by reference, not copied, so getItemCount follows whatever the
 * list holds when the RecyclerView asks.
 */
package app.recipe.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garrivia.chickenfree.Data.SparkleRecipeData;
import com.garrivia.chickenfree.MagicSparkle.MagicSparkleActivity;
import com.garrivia.chickenfree.ModelClasses.Recipe;

import java.util.ArrayList;

import healthy.smoothie.recipes.R;

/**
 * The recipe screen's remix pages: each shows one remix, and its edit action reopens the magic
 * sparkle home in edit mode with the remix's picks.
 */
public class SparkleRecipesAdapter extends RecyclerView.Adapter<SparkleRecipesAdapter.RemixHolder> {

    /**
     * Used both to build the edit Intent and to start it.
     */
    private final Activity activity;
    /**
     * Used only to inflate pages.
     */
    private final Context context;
    private final ArrayList<SparkleRecipeData> remixes;
    /**
     * The unremixed recipe, sent as "mRecipe" with every edit.
     */
    private final Recipe recipe;

    public SparkleRecipesAdapter(Activity activity, Context context, ArrayList<SparkleRecipeData> remixes, Recipe recipe) {
        this.activity = activity;
        this.context = context;
        this.remixes = remixes;
        this.recipe = recipe;
    }

    @Override
    public RemixHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RemixHolder(LayoutInflater.from(context).inflate(R.layout.sparkle_recipe_page, parent, false));
    }

    @Override
    public void onBindViewHolder(RemixHolder holder, int position) {
        // The RecyclerView supplies position, which stays below getItemCount(), the list size.
        SparkleRecipeData remix = remixes.get(position);
        holder.titleText.setText(remix.getTitle());
        // String.join puts each ingredient on its own line. An empty list gives empty text.
        holder.ingredientsText.setText(String.join("\n", remix.getIngredients()));
        // The listener captures this remix, so a recycled holder that is bound again gets a fresh
        // listener for its new remix.
        holder.editText.setOnClickListener(v -> {
            Intent intent = new Intent(activity, MagicSparkleActivity.class);
            intent.putExtra("mRecipe", recipe);
            intent.putExtra("editMarkDown", true);
            // A kind of exactly "swap" sends the items as "missingIngredients". Any other kind,
            // such as "dietaryPreference", sends them as "dietaryList". Because equals is called
            // on the kind, the kind must not be null.
            intent.putExtra(remix.getKind().equals("swap") ? "missingIngredients" : "dietaryList", remix.getItems());
            activity.startActivity(intent);
        });
    }

    @Override
    public int getItemCount() {
        return remixes.size();
    }

    /**
     * Finds the three views once for each inflated page and keeps them for every later bind.
     */
    static class RemixHolder extends RecyclerView.ViewHolder {
        final TextView titleText, ingredientsText, editText;

        RemixHolder(View view) {
            super(view);
            titleText = view.findViewById(R.id.remixTitle);
            ingredientsText = view.findViewById(R.id.remixIngredients);
            editText = view.findViewById(R.id.remixEdit);
        }
    }
}
