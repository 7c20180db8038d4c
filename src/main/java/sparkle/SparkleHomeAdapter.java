/*
 * Fills one sparkle_home_page per SparkleHomeData with its title and description, and in edit mode
 * also shows the pending selection text. The text counts as diet picks when every comma-separated
 * piece is in the sparkle_diets array; diet picks show on the "remixRecipe" page, any other picks
 * on the remaining pages.
 */
package sparkle;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garrivia.chickenfree.Data.SparkleHomeData;
import com.garrivia.chickenfree.ModelClasses.Recipe;

import java.util.ArrayList;
import java.util.Arrays;

import healthy.smoothie.recipes.R;

/**
 * The pages of the magic sparkle home (remix, swap). In edit mode the remix being edited shows its
 * picks on the page it came from: diets and allergens on the remix page, ingredients on the swap
 * page.
 */
public class SparkleHomeAdapter extends RecyclerView.Adapter<SparkleHomeAdapter.PageHolder> {

    private final Context context;
    private final ArrayList<SparkleHomeData> pages;
    private final boolean editMode;
    private final String pendingText;

    public SparkleHomeAdapter(Activity activity, Context context, ArrayList<SparkleHomeData> pages, Recipe recipe, boolean editMode, String pendingText) {
        this.context = context;
        this.pages = pages;
        this.editMode = editMode;
        this.pendingText = pendingText;
    }

    @Override
    public PageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PageHolder(LayoutInflater.from(context).inflate(R.layout.sparkle_home_page, parent, false));
    }

    @Override
    public void onBindViewHolder(PageHolder holder, int position) {
        SparkleHomeData page = pages.get(position);
        holder.titleText.setText(page.getTitle());
        holder.descriptionText.setText(page.getDescription());
        // Pieces are matched exactly, so a space after a comma makes that piece miss; pendingText
        // must not be null, since split runs before the isEmpty check.
        boolean dietPicks = Arrays.asList(context.getResources().getStringArray(R.array.sparkle_diets))
                .containsAll(Arrays.asList(pendingText.split(",")));
        // Comparing the two booleans chooses the page: diet picks show only where the type is
        // "remixRecipe", other picks only where it is not.
        if (editMode && !pendingText.isEmpty() && dietPicks == page.getType().equals("remixRecipe")) {
            holder.pendingText.setText(pendingText);
            holder.pendingText.setVisibility(View.VISIBLE);
        } else {
            // Set explicitly because holders are reused and may still show text from an earlier
            // bind.
            holder.pendingText.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return pages.size();
    }

    static class PageHolder extends RecyclerView.ViewHolder {
        final TextView titleText, descriptionText, pendingText;

        PageHolder(View view) {
            super(view);
            titleText = view.findViewById(R.id.sparkleTitle);
            descriptionText = view.findViewById(R.id.sparkleDescription);
            pendingText = view.findViewById(R.id.sparklePending);
        }
    }
}
