/*
 * Binds each Recipe of the given list to a pack_item_row view, filling name and duration and
 * loading the image with Glide, which shows a default drawable until the image arrives.
 */
package packs;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.garrivia.chickenfree.Data.BaseValues;
import com.garrivia.chickenfree.ModelClasses.Recipe;

import java.util.ArrayList;

import healthy.smoothie.recipes.R;

/**
 * The rows of a diet pack: each recipe's name, time and image.
 */
public class PackItemAdapter extends RecyclerView.Adapter<PackItemAdapter.ItemHolder> {

    private final Context context;
    private final ArrayList<Recipe> items;

    public PackItemAdapter(Context context, ArrayList<Recipe> items, BaseValues baseValues) {
        this.context = context;
        this.items = items;
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating against parent without attaching lets RecyclerView add the row itself while
        // applying the parent's layout params.
        return new ItemHolder(LayoutInflater.from(context).inflate(R.layout.pack_item_row, parent, false));
    }

    @Override
    public void onBindViewHolder(ItemHolder holder, int position) {
        Recipe recipe = items.get(position);
        holder.nameText.setText(recipe.getRecipeName());
        holder.timeText.setText(recipe.getDuration());
        // Glide cancels the earlier load into a recycled ImageView, so a reused row does not end
        // up with the previous recipe's image.
        Glide.with(context).load(recipe.getImgUrl()).placeholder(R.drawable.recipe_default2).into(holder.image);
    }

    @Override
    public int getItemCount() {
        // The list is held as passed, so a caller that changes it must notify the adapter.
        return items.size();
    }

    /**
     * Looks up the three views once per row so that binding does not search the layout again.
     */
    static class ItemHolder extends RecyclerView.ViewHolder {
        final TextView nameText, timeText;
        final ImageView image;

        ItemHolder(View view) {
            super(view);
            nameText = view.findViewById(R.id.dishname);
            timeText = view.findViewById(R.id.time_text_grid);
            image = view.findViewById(R.id.thumb1);
        }
    }
}
