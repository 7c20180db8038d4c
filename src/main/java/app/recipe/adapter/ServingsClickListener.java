/*
 * Opens a dialog offering servings counts 1 to 12 and hands the picked count to a new
 * ServingsUpdateTask of the adapter, which then runs.
 */
package app.recipe.adapter;

import android.app.AlertDialog;
import android.view.View;

import healthy.smoothie.recipes.R;

/**
 * The header's servings button: offers servings counts and has the server scale the ingredients
 * to the chosen one.
 */
public class ServingsClickListener implements View.OnClickListener {

    private final RecipeDetailAdapter adapter;
    private final int servings;
    private final boolean servingsParsed;

    public ServingsClickListener(RecipeDetailAdapter adapter, int servings, boolean servingsParsed) {
        this.adapter = adapter;
        this.servings = servings;
        this.servingsParsed = servingsParsed;
    }

    @Override
    public void onClick(View view) {
        // When the recipe's servings could not be parsed, the tap does nothing and no dialog
        // opens.
        if (!servingsParsed) {
            return;
        }
        // The labels are 1-based: index 0 holds "1" and index 11 holds "12".
        String[] counts = new String[12];
        for (int i = 0; i < counts.length; i++) {
            counts[i] = String.valueOf(i + 1);
        }
        // The title shows the current count in parentheses. Because which is the 0-based row,
        // tapping the third row starts the task with 3 servings.
        new AlertDialog.Builder(view.getContext())
                .setTitle(view.getContext().getString(R.string.choose_servings) + " (" + servings + ")")
                .setItems(counts, (dialog, which) -> adapter.new ServingsUpdateTask(which + 1).execute())
                .show();
    }
}
