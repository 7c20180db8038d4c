/*
 * Loads a category's recipes from the server into the shared recipes list and shows them as a
 * two-column grid of cards, each of which opens a RecipeFragment. Without a "category" argument it
 * builds a "home" category titled with the app name, and for that page the server's answer also
 * replaces MainActivity's explore categories. The request starts in onViewCreated, and the adapter
 * reads recipes directly. The success handler refills the list before notifying the adapter, and
 * openRecipe hands the same list and the tapped position to MainActivity.
 */
package com.garrivia.chickenfree.MainFragments;

import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garrivia.chickenfree.Activities.MainActivity;
import com.garrivia.chickenfree.ModelClasses.Category;
import com.garrivia.chickenfree.ModelClasses.Recipe;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URLEncoder;
import java.util.ArrayList;

import cz.msebera.android.httpclient.Header;
import healthy.smoothie.recipes.R;

/**
 * A category's recipes from the server, as a grid of cards; without a "category" argument, the
 * home list, which also brings the categories to explore.
 */
public class GridFragment extends Fragment {

    Category category;
    /**
     * Final and shared by reference: the adapter, openRecipe and MainActivity.recipeList all see
     * refills of this one list.
     */
    final ArrayList<Recipe> recipes = new ArrayList<>();
    RecyclerView gridView;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_grid, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A missing arguments bundle and a bundle without "category" both fall through to the home
        // page.
        category = getArguments() == null ? null : (Category) getArguments().getSerializable("category");
        if (category == null) {
            category = new Category();
            category.setDbname("home");
            category.setName(getString(R.string.app_name));
        }
        gridView = view.findViewById(R.id.gridRecyclerView);
        gridView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        gridView.setAdapter(new RecipeCardAdapter());
        MainActivity activity = (MainActivity) getActivity();
        // The request is the decoded server address plus page (the category's server name,
        // URL-encoded), type=recipes and the shared parameters from baseValues.
        String url = new String(Base64.decode("aHR0cHM6Ly9jb29rYm9va2FwcC5pbi9SSUEvZ3JpZC5waHA=", Base64.DEFAULT)) + "?page="
                + URLEncoder.encode(category.getDbname()) + "&type=recipes" + activity.baseValues.append_UrlParameters();
        activity.baseValues.get_asyncObj().get(url, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    JSONObject json = new JSONObject(new String(responseBody));
                    JSONArray list = json.getJSONArray("recipes");
                    // Clearing first makes a repeated answer replace the cards rather than add to
                    // them.
                    recipes.clear();
                    for (int i = 0; i < list.length(); i++) {
                        Recipe recipe = new Recipe(list.getJSONObject(i));
                        // The same promo object is attached, as text, to every recipe of this
                        // answer; RecipeFragment parses it back into its docked promo.
                        if (json.has("popin")) {
                            recipe.setmPopInAdString(json.getJSONObject("popin").toString());
                        }
                        recipes.add(recipe);
                    }
                    if (category.getDbname().equals("home")) {
                        // On the home page the answer must carry "explore"; if it does not, the
                        // exception is caught below and the adapter is not notified, even though
                        // recipes were refilled.
                        JSONArray explore = json.getJSONArray("explore");
                        activity.exploreCategories.clear();
                        for (int i = 0; i < explore.length(); i++) {
                            Category item = new Category();
                            item.setName(explore.getJSONObject(i).getString("name"));
                            item.setDbname(explore.getJSONObject(i).getString("category"));
                            // optString leaves a missing image as an empty string instead of
                            // throwing, unlike name and category.
                            item.setImgUrl(explore.getJSONObject(i).optString("image"));
                            activity.exploreCategories.add(item);
                        }
                    }
                    gridView.getAdapter().notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // A failed request shows the no-internet message, and the grid stays as it was.
                activity.showMessage(activity.getString(R.string.no_internet), false, null, "", "");
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        getActivity().setTitle(category.getName());
        ((MainActivity) getActivity()).updateToolbarState(true, true, true);
    }

    /**
     * Opens a recipe; the list and the position stay with MainActivity for the related row.
     */
    void openRecipe(int position) {
        MainActivity activity = (MainActivity) getActivity();
        // Assigns the list itself, not a copy, so MainActivity sees later refills of it.
        activity.recipeList = recipes;
        activity.currentPosition = position;
        RecipeFragment fragment = new RecipeFragment();
        Bundle args = new Bundle();
        args.putSerializable("recipe", recipes.get(position));
        fragment.setArguments(args);
        // addToBackStack lets Back return to this grid; the entry is named after the recipe.
        getParentFragmentManager().beginTransaction()
                .setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right)
                .replace(R.id.frame_container, fragment)
                .addToBackStack(recipes.get(position).getRecipeName())
                .commit();
    }

    class RecipeCardAdapter extends RecyclerView.Adapter<RecipeCardAdapter.CardHolder> {

        @Override
        public CardHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new CardHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.new_grid_card_related, parent, false));
        }

        @Override
        public void onBindViewHolder(CardHolder holder, int position) {
            Recipe recipe = recipes.get(position);
            holder.nameText.setText(recipe.getRecipeName());
            holder.timeText.setText(recipe.getDuration());
            holder.ratingBar.setRating(recipe.getRating());
            ImageLoader.getInstance().displayImage(recipe.getThumb_url(), holder.thumbImage);
            // Reads the position at click time rather than the bound one, so the card opens
            // whatever recipe it shows now.
            holder.itemView.setOnClickListener(v -> openRecipe(holder.getAdapterPosition()));
        }

        @Override
        public int getItemCount() {
            // Zero until the first answer arrives, so the grid starts empty.
            return recipes.size();
        }

        class CardHolder extends RecyclerView.ViewHolder {
            final TextView nameText, timeText;
            final RatingBar ratingBar;
            final ImageView thumbImage;

            CardHolder(View view) {
                super(view);
                nameText = view.findViewById(R.id.dishname);
                timeText = view.findViewById(R.id.time_text_grid);
                ratingBar = view.findViewById(R.id.ratingBar);
                thumbImage = view.findViewById(R.id.thumb1);
            }
        }
    }
}
