package app.recipe.adapter;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;
import com.google.android.material.tabs.TabLayout;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.garrivia.chickenfree.Activities.MainActivity;
import com.garrivia.chickenfree.Data.BaseValues;
import com.garrivia.chickenfree.MainFragments.RecipeFragment;
import com.garrivia.chickenfree.ModelClasses.Collection;
import com.garrivia.chickenfree.ModelClasses.Recipe;
import healthy.smoothie.recipes.R;
import java.util.ArrayList;
import java.util.regex.Pattern;

import navigation.NavigationController;
import navigation.NavigationOptions;

// Adapter behind the recipe detail screen, with its view holders and the adapter for related recipes.
public class RecipeDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * LITERAL makes the apostrophe match as plain text rather than as regex syntax.
     */
    private static final Pattern APOSTROPHE_PATTERN = Pattern.compile("'", Pattern.LITERAL);
    private int lastPosition = 0;
    public boolean converted = false;
    ArrayList<Collection> collections = new ArrayList<Collection>();
    private ImageLoader imageLoader;
    int count2 = 0;
    Context context;
    private final FragmentManager fragmentManager;
    ArrayList<Recipe> recipes;
    /**
     * Fixed array of 100 slots; code that fills it has to stay below that many ingredient lines or
     * it will throw ArrayIndexOutOfBoundsException.
     */
    String[] ingredientLines = new String[100];
    boolean dirty = false;
    RecipeFragment recipeFragment;
    final Recipe recipe;
    final ArrayList<String> ingredientIds;
    int count;
    String recipeName;
    NavigationController navController;
    /**
     * Holder for the recipe details block; each detail value sits in its own card, so a detail can
     * be hidden by hiding its card.
     */
    public static class CocktailHolder extends RecyclerView.ViewHolder {
        public TextView descriptionText, strengthValue, originValue, potSizeValue, bakingMethodValue, dietTypeValue, difficultyValue, servesValue, equipHeading;
        RelativeLayout strengthLayout;
        RecyclerView equipList;
        CardView strengthCard, originCard, potSizeCard, bakingMethodCard, dietTypeCard, difficultyCard;
        public TextView headingText, tempText, tempValueText;
        LinearLayout tempLayout;
        public CocktailHolder(View v) {
            super(v);
            descriptionText = (TextView) v.findViewById(R.id.descCocktailsText);
            strengthValue = (TextView) v.findViewById(R.id.strength__cock_Val);
            originValue = (TextView) v.findViewById(R.id.val_cock_origin);
            potSizeValue = (TextView) v.findViewById(R.id.pot_size_Val);
            bakingMethodValue = (TextView) v.findViewById(R.id.baking_method_Val);
            dietTypeValue = (TextView) v.findViewById(R.id.diet_type_Val);
            difficultyValue = (TextView) v.findViewById(R.id.val_difficulty);
            servesValue = (TextView) v.findViewById(R.id.val_cock_Serves);
            equipHeading = (TextView) v.findViewById(R.id.equipHeadingText);
            equipList = (RecyclerView) v.findViewById(R.id.cocktailEquips);
            strengthLayout = (RelativeLayout) v.findViewById(R.id.strength_layout);
            strengthCard = (CardView) v.findViewById(R.id.strength_card);
            originCard = (CardView) v.findViewById(R.id.origin_card);
            potSizeCard = (CardView) v.findViewById(R.id.pot_size_card);
            bakingMethodCard = (CardView) v.findViewById(R.id.baking_method_card);
            dietTypeCard = (CardView) v.findViewById(R.id.diet_type_card);
            difficultyCard = (CardView) v.findViewById(R.id.difficulty_card);

            headingText = (TextView) v.findViewById(R.id.headingText);
            tempText = (TextView) v.findViewById(R.id.tempText);
            tempValueText = (TextView) v.findViewById(R.id.tempValText);
            tempLayout = (LinearLayout) v.findViewById(R.id.tempLayout);
        }
    }

    public static class CalorieHolder extends RecyclerView.ViewHolder {
        public TextView calValue, calText, fatValue, fatText, proteinValue, proteinText, carbsValue, carbsText;

        public CalorieHolder(View v) {
            super(v);
            calValue = (TextView) v.findViewById(R.id.val_cal);
            calText = (TextView) v.findViewById(R.id.text_cal);
            fatValue = (TextView) v.findViewById(R.id.val_fat);
            fatText = (TextView) v.findViewById(R.id.text_fat);
            proteinValue = (TextView) v.findViewById(R.id.val_protien);
            proteinText = (TextView) v.findViewById(R.id.text_protien);
            carbsValue = (TextView) v.findViewById(R.id.val_carbs);
            carbsText = (TextView) v.findViewById(R.id.text_carbs);
        }
    }

    public static class CountsViewHolder extends RecyclerView.ViewHolder {
        TextView recipeCountLabel, forkCountLabel;
        CardView favouriteButtonLayout, forkButtonLayout;

        public CountsViewHolder(View v) {
            super(v);
            recipeCountLabel = (TextView) v.findViewById(R.id.recipe_count_label);
            forkCountLabel = (TextView) v.findViewById(R.id.fork_count_label);
            favouriteButtonLayout = (CardView) v.findViewById(R.id.favourite_button_layout);
            forkButtonLayout = (CardView) v.findViewById(R.id.fork_button_layout);
        }
    }

    public static class SparkleTabsHolder extends RecyclerView.ViewHolder {
        public TextView subHeadingText;
        public ViewPager2 viewPager;
        public TabLayout tabLayout;

        public SparkleTabsHolder(View v) {
            super(v);
            subHeadingText = (TextView) v.findViewById(R.id.subHeadingText);
            viewPager = v.findViewById(R.id.viewPager);
            tabLayout = (TabLayout) v.findViewById(R.id.tabLayoutRecipe);

        }
    }

    public static class IngredientsTitleHolder extends RecyclerView.ViewHolder {
        public TextView subtitleText;

        public IngredientsTitleHolder(View v) {
            super(v);
            subtitleText = (TextView) v.findViewById(R.id.subtitle);
        }
    }

    public static class IngredientHolder extends RecyclerView.ViewHolder {
        public ImageView plusImage;
        public TextView ingredientText;
        public RelativeLayout ingredientLayout;
        public LinearLayout ingredientBackground;

        public IngredientHolder(View v) {
            super(v);
            plusImage = (ImageView) v.findViewById(R.id.imagePlus);
            ingredientText = (TextView) v.findViewById(R.id.ingretextPOP);
            ingredientLayout = (RelativeLayout) v.findViewById(R.id.rel_ingretext);
            ingredientBackground = (LinearLayout) v.findViewById(R.id.rel_ingretextBG);
        }
    }

    public static class ActionsHolder extends RecyclerView.ViewHolder {
        TextView recipeCountLabel;
        RelativeLayout converterButtonLayout;
        RelativeLayout followButtonLayout;
        RelativeLayout servingsButtonLayout;
        RelativeLayout favouriteButtonLayout;
        ImageView recipeImage;

        public ActionsHolder(View v) {
            super(v);
            recipeCountLabel = (TextView) v.findViewById(R.id.recipe_count_label);
            converterButtonLayout = (RelativeLayout) v.findViewById(R.id.converter_button_layout);
            followButtonLayout = (RelativeLayout) v.findViewById(R.id.follow_button_layout);
            servingsButtonLayout = (RelativeLayout) v.findViewById(R.id.servings_button_layout);
            favouriteButtonLayout = (RelativeLayout) v.findViewById(R.id.favourite_button_layout);
            recipeImage = (ImageView) v.findViewById(R.id.recipe_img);
        }
    }

    /**
     * Holder for up to three preview comments, each with its own text, user and layout, plus the
     * header and the write-new button.
     */
    public static class CommentsHolder extends RecyclerView.ViewHolder {
        public TextView comment1Text, commentUser1Text, comment2Text, commentUser2Text, comment3Text, commentUser3Text, commentsHeader, commentsTitle, writeNewButton;
        public RelativeLayout commentLayout1, commentLayout2, commentLayout3;
        LinearLayout commentsLayout;

        public CommentsHolder(View v) {
            super(v);
            comment1Text = (TextView) v.findViewById(R.id.commentscomment1);
            commentUser1Text = (TextView) v.findViewById(R.id.commentsUser1);
            comment2Text = (TextView) v.findViewById(R.id.commentscomment2);
            commentUser2Text = (TextView) v.findViewById(R.id.commentsUser2);
            comment3Text = (TextView) v.findViewById(R.id.commentscomment3);
            commentUser3Text = (TextView) v.findViewById(R.id.commentsUser3);
            commentsHeader = (TextView) v.findViewById(R.id.commentsHeader);
            commentsTitle = (TextView) v.findViewById(R.id.commentsTitle);
            writeNewButton = (TextView) v.findViewById(R.id.commentsWriteNew);
            commentLayout1 = (RelativeLayout) v.findViewById(R.id.comments_layout1);
            commentLayout2 = (RelativeLayout) v.findViewById(R.id.comments_layout2);
            commentLayout3 = (RelativeLayout) v.findViewById(R.id.comments_layout3);
            commentsLayout = (LinearLayout) v.findViewById(R.id.comment_rel);
        }
    }

    public static class CommentsHeaderViewHolder extends RecyclerView.ViewHolder {
        public TextView commentsTitle, commentsWriteNew, infoTitle;
        LinearLayout commentsLayout;
        View customView;

        public CommentsHeaderViewHolder(View v) {
            super(v);
            commentsTitle = (TextView) v.findViewById(R.id.commentsTitle);
            commentsWriteNew = (TextView) v.findViewById(R.id.commentsWriteNew);
            infoTitle = (TextView) v.findViewById(R.id.infoTitleDesc);
            commentsLayout = (LinearLayout) v.findViewById(R.id.comment_rel);
            customView = (View) v.findViewById(R.id.cus_view_dir);
        }
    }

    public static class DirectionSubtitleHolder extends RecyclerView.ViewHolder {
        public TextView subtitleText;

        public DirectionSubtitleHolder(View v) {
            super(v);
            subtitleText = (TextView) v.findViewById(R.id.subtitledir);
        }
    }

    public static class DirectionsHolder extends RecyclerView.ViewHolder {
        public TextView directionsPopText;
        LinearLayout directionsLayout;

        public DirectionsHolder(View v) {
            super(v);
            directionsPopText = (TextView) v.findViewById(R.id.ingretextPOP1212);
            directionsLayout = (LinearLayout) v.findViewById(R.id.lindir);
        }
    }

    public static class DirectionSubtitleViewHolder extends RecyclerView.ViewHolder {
        public TextView subtitleText;

        public DirectionSubtitleViewHolder(View v) {
            super(v);
            subtitleText = (TextView) v.findViewById(R.id.subtitledir);
        }
    }

    /**
     * Holder for a titled category row with its own nested RecyclerView and a "more" card.
     */
    public static class CategoryViewHolder extends RecyclerView.ViewHolder {
        public TextView categoryHeading;
        public RecyclerView categoryRecyclerView;
        public CardView moreCardView;
        public RelativeLayout categoryLayout, categoryLayout2;
        public LinearLayout cardsContainer;

        public CategoryViewHolder(View v) {
            super(v);
            categoryHeading = (TextView) v.findViewById(R.id.catHeading);
            categoryLayout = (RelativeLayout) v.findViewById(R.id.catRelLayout);
            categoryLayout2 = (RelativeLayout) v.findViewById(R.id.cat_rel2);
            cardsContainer = (LinearLayout) v.findViewById(R.id.lin_cards_container);
            moreCardView = (CardView) v.findViewById(R.id.moreCardView);
            categoryRecyclerView = (RecyclerView) v.findViewById(R.id.catlist_recycleView);
        }
    }

    public static class ShareHolder extends RecyclerView.ViewHolder {
        public RelativeLayout shareLayout;
        public TextView shareText;

        public ShareHolder(View v) {
            super(v);
            shareText = (TextView) v.findViewById(R.id.sharerecipe_1);
            shareLayout = (RelativeLayout) v.findViewById(R.id.shareView);
        }
    }

    /**
     * Reuses the same text id as DirectionsHolder, so both layouts must declare ingretextPOP1212.
     */
    public static class ReportHolder extends RecyclerView.ViewHolder {
        TextView reportText;
        LinearLayout reportLayout;

        ReportHolder(View v) {
            super(v);
            reportText = (TextView) v.findViewById(R.id.ingretextPOP1212);
            reportLayout = (LinearLayout) v.findViewById(R.id.report_rel);
        }
    }

    /**
     * Holder for user image uploads shown in a horizontal strip; the strip's container is looked
     * up with the com.foodsearchx R class, so that id has to exist in that package's resources.
     */
    public static class ImageUploadsHolder extends RecyclerView.ViewHolder {
        public LinearLayout linearLayout;
        public CardView cardView;
        public TextView titleText;
        public HorizontalScrollView horizontalScroll;
        public TextView imagesTitleText;

        public ImageUploadsHolder(View v) {
            super(v);
            linearLayout = (LinearLayout) v.findViewById(com.foodsearchx.R.id.linear);
            cardView = (CardView) v.findViewById(R.id.card_view);
            titleText = (TextView) v.findViewById(R.id.textView);
            imagesTitleText = (TextView) v.findViewById(R.id.imagesTitle);
            horizontalScroll = (HorizontalScrollView) v.findViewById(R.id.horizontal_scroll);
        }
    }



    /**
     * Holder for a tappable native ad row: the layout receives the tap and the image shows the ad
     * artwork.
     */
    public static class NativeAdViewHolder extends RecyclerView.ViewHolder {
        public ImageView adImage;
        public RelativeLayout adLayout;

        public NativeAdViewHolder(View itemView) {
            super(itemView);
            adLayout = (RelativeLayout) itemView.findViewById(R.id.relTapNativeAd);
            adImage = (ImageView) itemView.findViewById(R.id.nativeAdImg);
        }
    }
    /**
     * Inner (non-static) adapter for the related recipes row; it uses the outer adapter's
     * imageLoader, context, recipes, fragmentManager, navController and recipeFragment, so it can
     * only be created from a RecipeDetailAdapter instance.
     */
    public class RelatedRecipesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        class RelatedRecipeViewHolder extends RecyclerView.ViewHolder {
            final ImageView thumbImage;
            final TextView nameText;
            final RatingBar ratingBar;
            final TextView timeText;
            final CardView cardView;

            public RelatedRecipeViewHolder(View view) {
                super(view);

                nameText = (TextView) view.findViewById(R.id.dishname);
                timeText = (TextView) view.findViewById(R.id.time_text_grid);
                ratingBar = (RatingBar) view.findViewById(R.id.ratingBar);
                thumbImage = (ImageView) view.findViewById(R.id.thumb1);
                cardView = (CardView) view.findViewById(R.id.grid_card);
            }
        }

        private final ArrayList<Recipe> relatedRecipes;
        int visibleCount = 0;
        boolean useOffset = true;

        /**
         * Shows the tail of the list that starts at lastPosition; when fewer than 4 items would
         * remain, shows the whole list from index 0 instead. Example: 10 items with lastPosition 8
         * gives 2, below 4, so all 10 are shown unoffset; with lastPosition 3 it shows 7 items
         * mapped to 3..9.
         */
        public RelatedRecipesAdapter(ArrayList<Recipe> list) {
            relatedRecipes = list;

            // lastPosition is read once here, so changing it later does not change visibleCount or
            // the offset of this adapter instance.
            visibleCount =  list.size() - lastPosition;
            if (visibleCount < 4) {
                visibleCount = list.size();
                useOffset = false;


            }
        }

        @Override
        public int getItemCount() {
            // Returns the count fixed in the constructor; it is not recomputed if the list changes
            // afterwards.
            try {
                return visibleCount;
            } catch (Exception e) {
                e.printStackTrace();
                return 0;
            }
        }

        @Override
        public int getItemViewType(int position) {
            return position;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int rvPosition) {
            // Maps a row to a list index: with the offset, row 0 is relatedRecipes[lastPosition];
            // without it, row equals index.
            int position = lastPosition + rvPosition;

            try {
                if (useOffset) {
                    // In offset mode the index already holds lastPosition + rvPosition, so it is
                    // kept as is.
                    position = position;
                } else {
                    position = rvPosition;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {

                // The cast holds because onCreateViewHolder only ever builds
                // RelatedRecipeViewHolder.
                final RelatedRecipeViewHolder viewHolder = (RelatedRecipeViewHolder) holder;
                viewHolder.cardView.setVisibility(View.VISIBLE);
                // Each field is set in its own try so a failure on one (a bad image URL, a missing
                // duration) still leaves the other fields filled.
                try {
                    imageLoader.displayImage(relatedRecipes.get(position).getImgUrl(), viewHolder.thumbImage);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    viewHolder.nameText.setText(relatedRecipes.get(position).getRecipeName());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    viewHolder.timeText.setText(relatedRecipes.get(position).getDuration());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    // The rating bar is only made visible after setRating succeeds; if it throws,
                    // the bar keeps whatever visibility the layout gave it.
                    viewHolder.ratingBar.setRating(relatedRecipes.get(position).getRating());
                    viewHolder.ratingBar.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                    e.printStackTrace();
                }


                // Opens the tapped recipe
                final int clickPosition = position;
                viewHolder.cardView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // Short codes holding this host are opened as a link through
                            // MainActivity rather than by building a fragment from the list item.
                            if (relatedRecipes.get(clickPosition).getShortCode().contains("recipehub.example")) {

                                ((MainActivity) context).openRecipeFromLink(relatedRecipes.get(clickPosition).getShortCode(), relatedRecipes.get(clickPosition).getRecipeName(),
                                        false,navController);
                            } else {

                                try {
                                    if (BaseValues.newTransition) {
                                        Bundle bundle = new Bundle();
                                        // This reads from the outer adapter's recipes list, not
                                        // relatedRecipes, using the same index; both lists must
                                        // line up at clickPosition for the tapped card to open the
                                        // matching recipe.
                                        Recipe recipe = recipes.get(clickPosition);
                                        // Copying the pop-in ad string is optional: if
                                        // recipeFragment or its popInAd is null the recipe still
                                        // opens without it.
                                        try {
                                            recipe.setmPopInAdString(recipeFragment.popInAd.toString());
                                        }catch (Exception e){
                                            e.printStackTrace();
                                        }
                                        bundle.putSerializable("recipe", recipe);
                                        // New-transition path goes through the navigation
                                        // controller with a fade, instead of a manual fragment
                                        // transaction.
                                        navController.navigate(R.id.recipeFragmentDestination, bundle, new NavigationOptions.Builder()
                                                .setEnterAnim(android.R.anim.fade_in)
                                                .setExitAnim(android.R.anim.fade_out)
                                                .build());

                                    } else {
                                        FragmentTransaction transaction = fragmentManager.q();

                                        Fragment fragment = new RecipeFragment();

                                        try {
                                            // Animations must be set before the replace call for
                                            // them to apply to it, so this step stays ahead of
                                            // r().
                                            transaction.t(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                        Bundle bundle = new Bundle();
                                        Recipe recipe = recipes.get(clickPosition);
                                        try {
                                            recipe.setmPopInAdString(recipeFragment.popInAd.toString());
                                        }catch (Exception e){
                                            e.printStackTrace();
                                        }
                                        bundle.putSerializable("recipe", recipe);
                                        fragment.setArguments(bundle);
                                        transaction.r(R.id.frame_container, fragment);
                                        // The recipe name is used as the back stack entry name, so
                                        // Back returns to the current recipe.
                                        transaction.h(recipe.getRecipeName());

                                        try {
                                            BaseValues.logAnalytics("Recipe interactions", "Related recipe loaded", "Language- " + BaseValues.selected_language + " country- " + BaseValues.simcountry, false);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        try {
                                            ((MainActivity) context).relatedRecipePosition = clickPosition + 1;
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        // The transaction is committed only after arguments,
                                        // replace and back stack entry are all set; any exception
                                        // before this point skips the commit and the tap does
                                        // nothing.
                                        transaction.i();
                                        Log.e("fragmenttransaction", "fragmenttransaction");
                                    }
                                }catch (Exception e){
                                    e.printStackTrace();
                                }


                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

            // Returns null if inflation fails; RecyclerView does not accept a null holder, so this
            // failure surfaces later rather than here.
            try {
                final View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.new_grid_card_related, viewGroup, false);
                return new RelatedRecipeViewHolder(view);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }


    }

}
