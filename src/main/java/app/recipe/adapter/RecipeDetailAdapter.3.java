package app.recipe.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.navigation.NavController;
import androidx.navigation.NavOptions;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.garrivia.chickenfree.Activities.ImportActivity;
import com.garrivia.chickenfree.Activities.MainActivity;
import com.garrivia.chickenfree.Data.BaseValues;
import com.garrivia.chickenfree.Data.CommentsDataSource;
import com.garrivia.chickenfree.Data.SparkleRecipeData;
import com.garrivia.chickenfree.MagicSparkle.MagicSparkleActivity;
import com.garrivia.chickenfree.MainFragments.CollectionsFragment;
import com.garrivia.chickenfree.MainFragments.RecipeFragment;
import com.garrivia.chickenfree.MainFragments.ShoppingList;
import com.garrivia.chickenfree.ModelClasses.Category;
import com.garrivia.chickenfree.ModelClasses.Collection;
import com.garrivia.chickenfree.ModelClasses.Recipe;
import com.garrivia.chickenfree.OtherFragments.AddToMealPlannerFragment;
import com.garrivia.chickenfree.OtherFragments.Tutorial_Slider;
import com.garrivia.chickenfree.OtherFragments.WebViewFragment;
import com.garrivia.chickenfree.SqliteClasses.DB_Sqlite_Operations;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import assistant.AssistantPremiumDialog;
import healthy.smoothie.recipes.R;
import premium.PremiumDialog;

// Binds each row of the recipe detail list to its view holder.
public class RecipeDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
    private final static Pattern sAposPattern = Pattern.compile("'", Pattern.LITERAL);
    final ArrayList<String> ingredientIds;
    private int lastPosition = 0;
    public boolean converted = false;
    final Recipe recipe;
    final ArrayList<Integer> collectionIds;
    ArrayList<Collection> collections = new ArrayList<>();
    ArrayList<String> collectionNames2 = new ArrayList<>();
    int count2 = 0;

    boolean hasNotes, isCompleted, isShared;
    Boolean allIngredientsAdded, flag, boxedFlag ;
    RecipeFragment recipeFragment;
    RecyclerView recyclerView;
    DB_Sqlite_Operations dbOperations;
    boolean exploreLoaded, directionsLoaded;
    public boolean isOnlineMode;
    boolean favouriteBusy, flagE, printBusy, mealPlanBusy;
    int relatedState;
    int pendingCount;
    int pageIndex;

    String httpsString;
    Activity activity;
    Context context;
    NavController navController;
    ArrayList<String> directionsStringsArray;
    ArrayList<String> extraItems;
    boolean isR2Loaded = false;

    private final FragmentManager fragmentManager;
    ArrayList<SparkleRecipeData> sparkleRecipes;
    ArrayList<Recipe>recipes;
    private final BaseValues baseValues;
    private final CommentsDataSource commentsDataSource;
    ArrayList<Boolean> ingredientChecked;
    String[] ingredientLines = new String[100],  directionNames = new String[100];
    DisplayImageOptions fadeInImageOptions, adImageOptions;
    private ImageLoader imageLoader;
    final View rootView;
    int counter = 0;
    boolean dirty = false, flagU = false;

    public static class CountsViewHolder extends RecyclerView.ViewHolder {

        CardView favouriteButtonLayout, forkButtonLayout;
        TextView recipeCountLabel,  forkCountLabel;

        public CountsViewHolder(View view) {

            super(view);
            recipeCountLabel =  view.findViewById(R.id.recipe_count_label);
            forkCountLabel =    view.findViewById(R.id.fork_count_label);
            favouriteButtonLayout =   view.findViewById(R.id.favourite_button_layout);
            forkButtonLayout =    view.findViewById(R.id.fork_button_layout);
        }
    }

    public static class ActionsHolder extends RecyclerView.ViewHolder {

        TextView recipeCountLabel;
        RelativeLayout  converterButtonLayout,
                followButtonLayout,
                servingsButtonLayout,
                favouriteButtonLayout;
        ImageView recipeImage;

        public ActionsHolder(View view) {

            super(view);
            recipeCountLabel =  view.findViewById(R.id.recipe_count_label);
            converterButtonLayout = view.findViewById(R.id.converter_button_layout);
            followButtonLayout =    view.findViewById(R.id.follow_button_layout);
            servingsButtonLayout =    view.findViewById(R.id.servings_button_layout);
            favouriteButtonLayout =   view.findViewById(R.id.favourite_button_layout);
            recipeImage =   view.findViewById(R.id.recipe_img);

        }
    }

    public static class IngredientHolder extends RecyclerView.ViewHolder {

        public ImageView plusImage;
        public TextView ingredientText;
        public RelativeLayout ingredientLayout;
        public LinearLayout ingredientBackground ;


        public IngredientHolder(View view) {

            super(view);
            plusImage = view.findViewById(R.id.imagePlus);
            ingredientText = view.findViewById(R.id.ingretextPOP);
            ingredientLayout = view.findViewById(R.id.rel_ingretext);
            ingredientBackground = view.findViewById(R.id.rel_ingretextBG);

        }
    }



    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int listPosition) {

        try {
            // The loader is looked up lazily on the first bind. A failure is only printed, so
            // later binds that use imageLoader can still meet a null field.
            if ( imageLoader == null ) {
                imageLoader = ImageLoader.getInstance();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // The row kind comes from the string stored at this position in ingredientIds, and each
        // case casts the holder to the type that kind needs. A holder created for a different kind
        // would throw ClassCastException here, so the strings and the view types handed out when
        // holders are created have to stay in step. Unknown strings fall through to default and
        // bind nothing.
        switch ( ingredientIds.get( listPosition )){

            case "directions":{

                setR6DirectionsItem((DirectionsHolder )holder);
                break;
            }
            case "directionsTitle":{

                setDirectionsSubtitle((DirectionSubtitleHolder )holder);
                break;
            }
            case "RelatedTitle":{

                setRelatedItem((DirectionSubtitleViewHolder )holder);
                break;
            }
            case "related":{

                setRelatedRecipesItem((CategoryViewHolder) holder);
                break;
            }
            case "explore":{

                setExploreItem((CategoryViewHolder )holder);
                break;
            }
            case "ingredients":{

                setR4IngredientItems((IngredientHolder)holder, listPosition);
                break;
            }
            case "composition":{

                setR4CompositionItem((CompositionHolder) holder);
                break;
            }
            case "sparklePage":{

                setR3SparkleItem((SparkleTabsHolder) holder);
                break;
            }
            case "mainImg":{

                setItemDetails((MainImageHolder)holder);
                break;
            }
            case "calorie":{

                setCalorieItem((CalorieHolder)holder);
                break;
            }
            // This row has a holder but needs no data bound to it; the cast only checks that the
            // holder matches the row kind.
            case "ingredientsTitle":{

                IngredientsTitleHolder ingredientsTitleHolder = (IngredientsTitleHolder) holder;
                break;
            }
            case "share":{

                setShareItem((ShareHolder)holder);
                break;
            }
            case "dmca":{

                setDMCAItem((ReportHolder )holder);
                break;
            }
            case "optionsStartCooking":{

                setOptionsStartCookingItem((CountsViewHolder )holder);
                break;
            }
            case "optionsMealPlan":{

                setOptionsMealPlanItem((ActionsHolder) holder);
                break;
            }
            // Like the ingredients title, this row binds nothing. The cast sits in its own try so
            // a mismatched holder is printed rather than thrown.
            case "multiplycount": {
                try {
                    MultiplyCountHolder multiplyCountHolder = (MultiplyCountHolder) holder;
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;
            }

            case "info":{

                setInfoItem((InfoHolder)holder);
                break;
            }
            case "cocktailItem":{

                setR5CocktailItem((CocktailHolder ) holder);
                break;
            }
            case "nativead":{

                setNativeAd((NativeAdViewHolder)holder);
                break;
            }
            default:
                break;
        }
    }

    /**
     * Shows what share of the recipe's calories comes from carbs, protein and fat. Grams are
     * weighted at 4 kcal for carbs and protein and 9 kcal for fat. For example, 30 g carbs, 10 g
     * protein and 10 g fat give 120 + 40 + 90 = 250 kcal, which shows as 48 % carbs, 16 % protein
     * and 36 % fat. A missing or empty value counts as zero and leaves that bar untouched. A value
     * that is not a whole number makes parseInt throw, and the catch then leaves every bar as it
     * was.
     */
    private void setR4CompositionItem(CompositionHolder holder) {
        try {
            int carbValue   = 0 ;
            int proteinValue = 0;
            int fatValue = 0;
            int totalCals = 0;
            int carbPercentage = 0;
            int proteinPercentage = 0;
            boolean flagCarb = false, flagFat = false, flagProtien = false;
            if( recipe.getCarbValue()!= null && !recipe.getCarbValue().isEmpty() ) {

                Log.d("compoCarb","carb val: " + recipe.getCarbValue() );
                // The weighted value is in kcal, not grams; both percentages below are integer
                // divisions of these kcal figures.
                carbValue = ( 4 * Integer.parseInt( recipe.getCarbValue() ) );
                flagCarb = true;
            }
            if( recipe.getProtValue()!= null && !recipe.getProtValue().isEmpty() ) {

                proteinValue = 4 * Integer.parseInt( recipe.getProtValue() );
                flagProtien = true;
            }
            if( recipe.getFatValue()!= null && !recipe.getFatValue().isEmpty() ) {

                fatValue = 9 * Integer.parseInt( recipe.getFatValue() );
                flagFat = true;
            }
            totalCals = carbValue + proteinValue + fatValue;
            if (flagCarb) {
                // Integer division rounds down, so the carb and protein shares can each lose up to
                // one point; fat below absorbs that loss.
                carbPercentage = 100 * carbValue / totalCals;
                holder.carbsPercentage.setText(carbPercentage+"%");
                holder.carbsProgress.setProgress( carbPercentage );
            }
            if(flagProtien){
                proteinPercentage = 100 * proteinValue / totalCals;
                holder.proteinPercentage.setText(proteinPercentage+"%");
                holder.proteinProgress.setProgress( proteinPercentage );

            }
            if(flagFat){
                // fat takes whatever share the other two leave
                int fatPercentage = 100 - (carbPercentage + proteinPercentage);
                holder.fatPercentage.setText(fatPercentage+"%");
                holder.fatProgress.setProgress( fatPercentage );
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static class IngredientsTitleHolder extends RecyclerView.ViewHolder {

        public TextView subtitleText;

        public IngredientsTitleHolder(View view) {

            super(view);
            subtitleText = view.findViewById(R.id.subtitle);
        }
    }

    public static class SparkleTabsHolder extends RecyclerView.ViewHolder {

        public TextView subHeadingText;
        public ViewPager2 viewPager;
        public TabLayout tabLayout;

        public SparkleTabsHolder(View view) {

            super(view);
            subHeadingText = view.findViewById(R.id.subHeadingText);
            viewPager = view.findViewById(R.id.viewPager);
            tabLayout = view.findViewById(R.id.tabLayoutRecipe);
        }
    }

    /**
     * Builds the swipeable tab pager for the sparkle recipes and sizes the tab margins to the
     * number of tabs.
     */
    private void setR3SparkleItem(final SparkleTabsHolder holder) {
        // This reverses the shared list in place, not a copy. Every rebind of this row flips the
        // order again, so the order shown alternates between binds.
        Collections.reverse(sparkleRecipes);
        SparkleRecipesAdapter adapter = new SparkleRecipesAdapter(activity, context, sparkleRecipes, recipe);
        holder.viewPager.setOrientation(RecyclerView.HORIZONTAL);
        holder.viewPager.setAdapter(adapter);
        // The mediator creates one tab per adapter page. attach() must follow setAdapter, and the
        // tab count read below is only valid after attach.
        new TabLayoutMediator(holder.tabLayout, holder.viewPager, (tab, position) -> setTabLabel(tab, position)).attach();
        try {
            // A single tab is hidden because there is nothing to switch between.
            if (holder.tabLayout.getTabCount() == 1) {
                holder.tabLayout.setVisibility(View.GONE);
            } else if (holder.tabLayout.getTabCount() == 2) {
                // This walks the tab strip's child views directly (child 0 of the TabLayout is the
                // strip). It relies on each tab view carrying MarginLayoutParams; any other layout
                // makes the cast throw, and the catch skips the remaining tabs.
                for (int tABCOUNT = 0; tABCOUNT < holder.tabLayout.getTabCount(); tABCOUNT++) {
                    View view = ((ViewGroup) holder.tabLayout.getChildAt(0)).getChildAt(tABCOUNT);
                    ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) view.getLayoutParams();

                    // With two tabs each one gets the same wider margin. The values are raw
                    // pixels, not dp.
                    p.setMargins(28, 12, 28, 12);
                    view.requestLayout();
                }
            } else {
                for (int tABCOUNT = 0; tABCOUNT < holder.tabLayout.getTabCount(); tABCOUNT++) {
                    View view = ((ViewGroup) holder.tabLayout.getChildAt(0)).getChildAt(tABCOUNT);
                    ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
                    // With three or more tabs the first and last get wider side margins than the
                    // middle ones, so the row stays inset at its ends.
                    if (tABCOUNT == 0 || tABCOUNT == (holder.tabLayout.getTabCount() - 1)) {
                        p.setMargins(8, 2, 8, 2);
                    } else {
                        p.setMargins(4, 2, 4, 2);
                    }
                    view.requestLayout();


                }

            }
        } catch (Exception ex1) {
            ex1.printStackTrace();
        }
    }

    public static class MultiplyCountHolder extends RecyclerView.ViewHolder {


        public TextView multiplyCount;


        public MultiplyCountHolder(View view) {

            super(view);
            multiplyCount = view.findViewById(R.id.multiply_count);
        }
    }


    public static class DirectionSubtitleHolder extends RecyclerView.ViewHolder {

        public TextView subtitleText;

        public DirectionSubtitleHolder(View view) {

            super(view);
            subtitleText = view.findViewById(R.id.subtitledir);
        }
    }

    /**
     * Currently binds nothing to the holder. The branch only reassigns directionsLoaded to the
     * value it already has.
     */
    void setDirectionsSubtitle(DirectionSubtitleHolder holder) {

        try {
            if( !directionsLoaded){

                directionsLoaded = false;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Wires the two buttons of the start-cooking row. The first opens the cooking-mode web page
     * for this recipe; the second starts forking, which means editing a copy of the recipe in
     * ImportActivity.
     */
    private void setOptionsStartCookingItem(CountsViewHolder holder) {

        holder.favouriteButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Both branches build the same bundle. One uses the Navigation component and
                    // the other uses a manual fragment transaction; BaseValues.newTransition
                    // chooses between them.
                    if (BaseValues.newTransition) {
                        Bundle bundle = new Bundle();
                        // The page is addressed by the recipe's short code. hidetoolbar=true is
                        // passed to the page, and the shared URL parameters from baseValues are
                        // appended last.
                        bundle.putString("url", new String(Base64.decode("aHR0cHM6Ly9jb29rYm9va2FwcC5pbi9SSUEvY29va2luZy1tb2RlLnBocA==", Base64.DEFAULT)) + "?code=" + recipe.getShortCode() + "&hidetoolbar=true" + baseValues.append_UrlParameters());
                        bundle.putString("title", recipe.getRecipeName());
                        bundle.putBoolean("cookingmode", true);
                        navController.navigate(R.id.webViewFragmentDestination,
                                bundle,
                                new NavOptions.Builder().setEnterAnim(android.R.anim.fade_in)
                                        .setExitAnim(android.R.anim.fade_out)
                                        .build());
                    } else {
                        Fragment fr = new WebViewFragment();
                        Bundle bundle = new Bundle();
                        bundle.putString("url", new String(Base64.decode("aHR0cHM6Ly9jb29rYm9va2FwcC5pbi9SSUEvY29va2luZy1tb2RlLnBocA==", Base64.DEFAULT)) + "?code=" + recipe.getShortCode() + "&hidetoolbar=true" + baseValues.append_UrlParameters());
                        bundle.putString("title", recipe.getRecipeName());
                        bundle.putBoolean("cookingmode", true);
                        fr.setArguments(bundle);
                        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

                        fragmentTransaction.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                        fragmentTransaction.replace(R.id.frame_container, fr, "Cooking mode");
                        // The back-stack entry lets Back return to the recipe page. The same name
                        // is used as the fragment tag.
                        fragmentTransaction.addToBackStack("Cooking mode");
                        fragmentTransaction.commit();
                        Log.e("fragmenttransaction", "fragmenttransaction");
                    }
                    try {
                        // Analytics has its own try so a logging failure cannot undo a navigation
                        // that has already happened.
                        BaseValues.logAnalytics("Recipe interactions", "Start cooking", recipe.getRecipeName() + " #" + recipe.getShortCode(), false);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
        holder.forkButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    AlertDialog sucessDialog ;

                    // On the first fork ever, the user is offered the tutorial first. Both buttons
                    // clear the first-fork flag, so this prompt appears at most once unless that
                    // flag is set again elsewhere.
                    if (BaseValues.first_fork) {

                        sucessDialog = new AlertDialog.Builder(context).create();
                        sucessDialog.setTitle(context.getString(R.string.fork_tutorial_promt_title));
                        sucessDialog.setMessage(context.getString(R.string.fork_tutorial_promt));
                        final AlertDialog forkDialog = sucessDialog;
                        // "No" to the tutorial goes straight on to the fork itself.
                        sucessDialog.setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(R.string.share_no), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                    forkDialog.cancel();
                                    BaseValues.setFirstFork(false);

                                    // This params map is filled but never passed anywhere.
                                    Map<String, String> params = new HashMap<String, String>();
                                    params.put("recipe name", recipe.getRecipeName());
                                    params.put("recipe url", recipe.getShortCode());
                                    params.put("country", BaseValues.simcountry);

                                    try {
                                        BaseValues.logAnalytics("Forking", "New native fork Invoked", recipe.getRecipeName() + " #" + recipe.getShortCode(), false);
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }

                                    Intent mIntent = new Intent(context, ImportActivity.class);
                                    mIntent.putExtra("title", context.getString(R.string.import_edit_title));
                                    mIntent.putExtra("source", "nativeImport");
                                    // The short code plus &isnative=1 is passed as the "url"
                                    // extra, with the source marked nativeImport.
                                    mIntent.putExtra("url", recipe.getShortCode() + "&isnative=1");
                                    context.startActivity(mIntent);

                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        });

                        sucessDialog.setButton(DialogInterface.BUTTON_POSITIVE, context.getString(R.string.share_yes), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                    BaseValues.setFirstFork(false);
                                    // "Yes" opens the tutorial slider instead of forking; the user
                                    // has to tap fork again afterwards.
                                    Intent mIntent = new Intent(context, Tutorial_Slider.class);
                                    context.startActivity(mIntent);
                                    forkDialog.cancel();
                                    BaseValues.logAnalytics("Tutorials", "Forks tutorials opened from recipe page", BaseValues.selected_language, false);
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        });

                        sucessDialog.setIcon(2131230986);
                        // The dialog is not cancelable, so it can only be closed through one of
                        // its buttons.
                        sucessDialog.setCancelable(false);


                    } else {
                        sucessDialog = new AlertDialog.Builder(context).create();
                        sucessDialog.setTitle(context.getString(R.string.fork_promt_title));
                        sucessDialog.setMessage(context.getString(R.string.fork__promt));
                        final AlertDialog forkDialog = sucessDialog;
                        sucessDialog.setButton(DialogInterface.BUTTON_POSITIVE, context.getString(R.string.continueButton), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                forkDialog.cancel();
                                Map<String, String> params = new HashMap<String, String>();
                                params.put("recipe name", recipe.getRecipeName());
                                params.put("recipe url", recipe.getShortCode());
                                params.put("country", BaseValues.simcountry);
                                try {
                                    BaseValues.logAnalytics("Forking", "New native fork Invoked", recipe.getRecipeName() + " #" + recipe.getShortCode(), false);
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                                Intent mIntent = new Intent(context, ImportActivity.class);
                                mIntent.putExtra("title", context.getString(R.string.import_edit_title));
                                mIntent.putExtra("source", "nativeImport");
                                mIntent.putExtra("url", recipe.getShortCode() + "&isnative=1");
                                context.startActivity(mIntent);
                            }
                        });
                        sucessDialog.setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                    forkDialog.cancel();
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        });
                        sucessDialog.setCancelable(false);
                        sucessDialog.setIcon(2131230986);

                    }
                    // Both branches leave sucessDialog assigned, so one show() covers either
                    // prompt.
                    sucessDialog.show();


                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    /**
     * Binds the shopping-list, share, watch and print buttons. The label and the tap action of the
     * shopping button depend on allIngredientsAdded at bind time. Because allIngredientsAdded is a
     * Boolean, a null value makes the unboxing at the if throw.
     */
    private void setOptionsMealPlanItem(ActionsHolder holder) {

        if (allIngredientsAdded) {
            holder.recipeCountLabel.setText(context.getString( R.string.remove_ingredients_from_shoppinglist ));
            holder.recipeImage.setImageResource(R.drawable.mt_removeshopping);
            holder.recipeCountLabel.setText(context.getString( R.string.remove_ingredients_from_shoppinglist ));
            holder.favouriteButtonLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    try {
                        // Every button in this row uses a two-tap gate. The first click sets its
                        // flag and calls fadeAndClick with the view. The action runs only when the
                        // listener fires again with the flag set, and that second pass clears the
                        // flag. Each button keeps its own flag, except that favouriteBusy is
                        // shared by two buttons further down.
                        if (!isShared) {
                            try {
                                isShared = true;
                                fadeAndClick(view);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        } else {
                            isShared = false;
                            new AlertDialog.Builder(context)
                                    .setTitle(context.getString( R.string.remove_all_ing ))
                                    .setMessage(context.getString( R.string.shoppinglist_remove_all_confirm ))
                                    .setPositiveButton(context.getString(R.string.share_yes), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                            try {
                                                commentsDataSource.open();
                                                int ingredientCount = 0;
                                                // ingredientChecked is indexed in the same order as
                                                // the recipe's ingredient list, so the two must be
                                                // the same length. Apostrophes are removed from the
                                                // stored text, so the delete has to use the same
                                                // stripped form that the add-all path stores.
                                                for (final String ingredient : recipe.getIngredientsArrayList()) {
                                                    commentsDataSource.deleteComment(recipe.getRecipeName(), sAposPattern.matcher(ingredient).replaceAll(""));
                                                    ingredientChecked.set(ingredientCount, false);
                                                    ingredientCount++;
                                                }
                                                // The close sits outside any finally. An exception
                                                // inside the loop leaves the data source open.
                                                commentsDataSource.close();
                                                allIngredientsAdded = false;
                                                Snackbar.make(rootView, context.getString(R.string.shoppinglist_remove_all), Snackbar.LENGTH_SHORT).show();
                                            } catch (Exception ex) {
                                                ex.printStackTrace();
                                            }
                                            try {
                                                // A full refresh is needed because every ingredient
                                                // row's tick icon, and this row's label, depends on
                                                // the flags just changed.
                                                notifyDataSetChanged();
                                            } catch (Exception ex) {
                                                ex.printStackTrace();
                                            }

                                            try {
                                                BaseValues.logAnalytics("Recipe interactions", "Remove all from shoppinglist", recipe.getRecipeName() + " #" + recipe.getShortCode(), false);
                                            } catch (Exception ex) {
                                                ex.printStackTrace();
                                            }
                                            try {
                                                // The "1" stands in for the ingredient text when the
                                                // whole list is sent at once. The final false marks
                                                // a removal, and true (below) marks an addition.
                                                baseValues.sendShoppingListData(context, recipe.getShortCode(), "1", false);
                                            } catch (Exception ex) {
                                                ex.printStackTrace();
                                            }
                                        }
                                    })
                                    .setNegativeButton(context.getString(R.string.share_no), null).show();
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                }
            });


        } else {
            holder.recipeCountLabel.setText(context.getString( R.string.new_add_all_shopping ));
            holder.recipeImage.setImageResource(R.drawable.mt_shoppinglistadd);
            holder.favouriteButtonLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    try {
                        if (!isShared) {
                            try {
                                isShared = true;
                                fadeAndClick(view);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        } else {
                            isShared = false;

                            try {
                                new AlertDialog.Builder(context)
                                        .setTitle(context.getString( R.string.add_all_ing ))
                                        .setMessage( context.getString( R.string.shoppinglist_add_all_confirm ))
                                        .setPositiveButton(context.getString( R.string.share_yes), new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int whichButton) {
                                                try {
                                                    commentsDataSource.open();
                                                    int ingredientCount = 0;
                                                    for (final String ingredient : recipe.getIngredientsArrayList()) {
                                                        // Only unchecked ingredients are added, so
                                                        // ingredients the user had already added one by one
                                                        // are not stored twice.
                                                        if (!ingredientChecked.get(ingredientCount)) {
                                                            commentsDataSource.createComment(sAposPattern.matcher(ingredient).replaceAll(""), recipe.getRecipeName(),recipe.getShortCode() );
                                                            ingredientChecked.set(ingredientCount, true);
                                                        }
                                                        ingredientCount++;
                                                    }
                                                    commentsDataSource.close();
                                                    allIngredientsAdded = true;

                                                    Snackbar.make(rootView, context.getString(R.string.shoppinglist_add_all), Snackbar.LENGTH_LONG)
                                                            .setAction(context.getString(R.string.view_shop_list), new View.OnClickListener() {
                                                                @Override
                                                                public void onClick(View v) {
                                                                    try {
                                                                        if (BaseValues.newTransition) {
                                                                            // This Snackbar action opens the shopping list using
                                                                            // whichever navigation style is active, in the same
                                                                            // way as the per-ingredient add.
                                                                            navController.navigate(R.id.shoppingFragmentDestination,
                                                                                    null,
                                                                                    new NavOptions.Builder().setEnterAnim(android.R.anim.fade_in)
                                                                                            .setExitAnim(android.R.anim.fade_out)
                                                                                            .build());
                                                                        } else {
                                                                            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                                                                            Fragment fr = new ShoppingList();
                                                                            try {
                                                                                fragmentTransaction.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                                                                            } catch (Exception ex1) {
                                                                                ex1.printStackTrace();
                                                                            }
                                                                            fragmentTransaction.replace(R.id.frame_container, fr);
                                                                            fragmentTransaction.addToBackStack(BaseValues.shoppingListTitle);
                                                                            fragmentTransaction.commit();
                                                                            Log.e("fragmenttransaction", "fragmenttransaction");
                                                                        }
                                                                    } catch (Exception ex1) {
                                                                        ex1.printStackTrace();
                                                                    }
                                                                }
                                                            }).show();
                                                } catch (Exception ex) {
                                                    ex.printStackTrace();
                                                }

                                                try {
                                                    notifyDataSetChanged();
                                                } catch (Exception ex) {
                                                    ex.printStackTrace();
                                                }

                                                try {
                                                    BaseValues.logAnalytics("Recipe interactions", "Add All to ShoppingList", recipe.getRecipeName() + " #" + recipe.getShortCode(), false);
                                                } catch (Exception ex) {
                                                    ex.printStackTrace();
                                                }
                                                try {
                                                    baseValues.sendShoppingListData(context, recipe.getShortCode(), "1", true);
                                                } catch (Exception ex) {
                                                    ex.printStackTrace();
                                                }
                                            }
                                        })
                                        .setNegativeButton(context.getString(R.string.share_no), null).show();
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }

                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                }
            });
        }

        holder.converterButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // hasNotes serves here only as the two-tap gate for the share button; no notes
                    // state is read or written.
                    if (!hasNotes) {
                        try {
                            hasNotes = true;
                            fadeAndClick(view);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    } else {
                        hasNotes = false;

                        try {
                            shareRecipe();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        try {
                            BaseValues.logAnalytics("Recipe interactions", "Recipe share invoked", "Middle share Button", false);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                        try {
                            Bundle bundle = new Bundle();
                            bundle.putString("content_type", "recipe");
                            bundle.putString("item_id", recipe.getRecipeName());
                            ((MainActivity) context).firebaseAnalytics.logEvent("share", bundle);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }


                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
        holder.followButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    if (!isCompleted) {
                        try {
                            isCompleted = true;
                            fadeAndClick(view);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    } else {
                        isCompleted = false;
                        try {
                            // The watch tutorial is shown only once. Continue clears the flag both
                            // in prefs and in memory, so later taps take the else branch directly.
                            if (BaseValues.firstWearNotification) {
                                new AlertDialog.Builder(context)
                                        .setTitle(context.getString( R.string.open_on_watch))
                                        .setMessage( context.getString( R.string.watch_tutorial))
                                        .setPositiveButton( R.string.continueButton, new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int whichButton) {
                                                try {
                                                    BaseValues.prefs.edit().putBoolean( "firstWearNotification", false ).apply();
                                                    BaseValues.firstWearNotification = false;
                                                    // A notification is sent to the watch only when
                                                    // POST_NOTIFICATIONS is granted and the app's own
                                                    // push toggle is on (it defaults to on). Otherwise
                                                    // nothing is sent and no feedback is given.
                                                    if( ContextCompat.checkSelfPermission( context, android.Manifest.permission.POST_NOTIFICATIONS )== PackageManager.PERMISSION_GRANTED) {
                                                        if( context.getSharedPreferences( activity.getPackageName(), Context.MODE_PRIVATE ).getBoolean( "push_toggle", true )) {
                                                            shareToWatch();
                                                        }
                                                    }
                                                } catch (Exception ex) {
                                                    ex.printStackTrace();
                                                }
                                            }
                                        })
                                        .setNegativeButton( R.string.cancel, new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int whichButton) {
                                                try {
                                                    dialog.cancel();
                                                } catch (Exception ex) {
                                                    ex.printStackTrace();
                                                }
                                            }
                                        }).setIcon( 2131231339 ).show();
                            } else {

                                if( ContextCompat.checkSelfPermission( context, android.Manifest.permission.POST_NOTIFICATIONS )== PackageManager.PERMISSION_GRANTED) {
                                    if( context.getSharedPreferences( activity.getPackageName(), Context.MODE_PRIVATE).getBoolean( "push_toggle", true )) {
                                        shareToWatch();
                                    }
                                }
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                        try {
                            BaseValues.logAnalytics("Recipe interactions", "Android Wear Button", recipe.getRecipeName() + " #" + recipe.getShortCode(), false);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
        holder.servingsButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!printBusy) {
                    try {
                        printBusy = true;
                        fadeAndClick(view);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                } else {

                    printBusy = false;
                    try {
                        // The storage permission is requested without waiting for the result. The
                        // print dialog opens at once either way, and 331 is the request code the
                        // activity's result callback will receive.
                        if (ContextCompat.checkSelfPermission(context, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                            ActivityCompat.requestPermissions((MainActivity) context,
                                    new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    331);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }


                    new AlertDialog.Builder( context )
                            .setCancelable( true )
                            .setMessage(context.getString(R.string.you_can_options_print ))
                            .setPositiveButton( context.getString( R.string.print ), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {

                                    try {
                                        BaseValues.logAnalytics("Improvements", "print clicked", recipe.getRecipeName(), false);
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                    try {
                                        // Non-premium users get a limited number of print trials
                                        // when the premium option is offered. Everyone else prints
                                        // directly.
                                        if( !BaseValues.premium && BaseValues.premiumOptionAvailable) {
                                            String deeplinkUrlPrefix = BaseValues.deeplinkUrlPrefix;
                                            Dialog dialog1 = new android.app.AlertDialog.Builder(context)
                                                    .setCancelable(true)
                                                    .setTitle( R.string.premiumFeature)
                                                    .setMessage( context.getString( R.string.youHave) + " " + BaseValues.trialLeftPrint + " " + context.getString( R.string.youHave2))
                                                    .setPositiveButton( context.getString( R.string.trytxt), new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int whichButton) {
                                                            try {

                                                                // A trial is spent only when one remains. The count
                                                                // goes down after the PDF call returns, so a throw
                                                                // from generatePdf keeps the trial.
                                                                if(BaseValues.trialLeftPrint != 0) {

                                                                    generatePdf("print");
                                                                    BaseValues.DecrementTrialsCountPrint();
                                                                }
                                                            } catch (Exception ex) {
                                                                ex.printStackTrace();
                                                            }
                                                        }
                                                    }).setNegativeButton( context.getString( R.string.upgrade), new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int whichButton) {
                                                            try {

                                                                dialog.cancel();
                                                                ((MainActivity)context).openDeeplink( "cookbook.example/premium",
                                                                        context.getString( R.string.premium_title),
                                                                        false,
                                                                        navController);
                                                                try {
                                                                    BaseValues.logAnalytics("Improvements", "Upgrade to premium button clicked", "from print recipe trial", false);
                                                                } catch (Exception ex) {
                                                                    ex.printStackTrace();
                                                                }
                                                            } catch (Exception ex) {
                                                                ex.printStackTrace();
                                                            }
                                                        }
                                                    }).create();
                                            // The trial button is disabled once the dialog is
                                            // showing. This cannot happen earlier, because
                                            // getButton returns the button only after show().
                                            dialog1.setOnShowListener(new DialogInterface.OnShowListener() {
                                                @Override
                                                public void onShow(DialogInterface dialog) {

                                                    try {
                                                        if(BaseValues.trialLeftPrint == 0) {

                                                            Button b = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE);
                                                            b.setEnabled(false);
                                                        }
                                                    } catch (Exception ex) {
                                                        ex.printStackTrace();
                                                    }
                                                }
                                            });
                                            dialog1.show();
                                        } else {

                                            try {

                                                generatePdf("print");
                                            } catch (Exception ex) {
                                                ex.printStackTrace();
                                            }
                                        }
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                }
                            }).setNegativeButton( context.getString( R.string.downloadPDF), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    try {
                                        BaseValues.logAnalytics("Improvements", "save as pdf clicked", recipe.getRecipeName(), false);
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                    try {
                                        if (!BaseValues.premium && BaseValues.premiumOptionAvailable) {
                                            String deeplinkUrlPrefix = BaseValues.deeplinkUrlPrefix;
                                            Dialog dialog1 = new android.app.AlertDialog.Builder(context)
                                                    .setCancelable(true)
                                                    .setTitle( R.string.premiumFeature)
                                                    .setMessage( context.getString( R.string.youHave) + " " + BaseValues.trialLeftPrint + " " + context.getString( R.string.youHave2))
                                                    .setPositiveButton( context.getString( R.string.trytxt), new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int whichButton) {
                                                            try {

                                                                // Unlike the print path, the save path does not
                                                                // check the remaining count here. It relies on the
                                                                // onShow hook below to disable the button at zero.
                                                                generatePdf("save");
                                                                BaseValues.DecrementTrialsCountPrint();
                                                            } catch (Exception ex) {
                                                                ex.printStackTrace();
                                                            }
                                                        }
                                                    }).setNegativeButton( context.getString( R.string.upgrade), new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int whichButton) {
                                                            try {

                                                                dialog.cancel();
                                                                ((MainActivity) context).openDeeplink( "cookbook.example/premium",
                                                                        context.getString( R.string.premium_title),
                                                                        false,
                                                                        navController);
                                                                try {
                                                                    BaseValues.logAnalytics("Improvements", "Upgrade to premium button clicked", "from save as pdf trial", false);
                                                                } catch (Exception ex) {
                                                                    ex.printStackTrace();
                                                                }
                                                            } catch (Exception ex) {
                                                                ex.printStackTrace();
                                                            }
                                                        }
                                                    }).create();
                                            dialog1.setOnShowListener(new DialogInterface.OnShowListener() {
                                                @Override
                                                public void onShow(DialogInterface dialog) {

                                                    try {
                                                        if (BaseValues.trialLeftPrint == 0) {

                                                            Button b = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE);
                                                            b.setEnabled(false);
                                                        }
                                                    } catch (Exception ex) {
                                                        ex.printStackTrace();
                                                    }
                                                }
                                            });
                                            dialog1.show();
                                        } else {

                                            try {
                                                generatePdf("save");
                                            } catch (Exception ex) {
                                                ex.printStackTrace();
                                            }
                                        }
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                }
                            }).create().show();

                }
            }
        });
    }

    /**
     * Shows the cocktail or recipe facts. Each field has its own try, so one bad field hides or
     * skips only itself. An empty or missing value hides both the value and its card.
     */
    private void setR5CocktailItem(CocktailHolder holder) {
        try {
            try{
                if( recipe.getCocktailStrength()!=null && !recipe.getCocktailStrength().isEmpty()){
                    holder.strengthCard.setVisibility( View.VISIBLE );
                    // Breaks after "% " so the strength figure and the text that follows it sit on
                    // two lines.
                    holder.strengthValue.setText( recipe.getCocktailStrength().replace( "% ","% \n" ) );
                }else{
                    holder.strengthValue.setVisibility( View.GONE );
                    holder.strengthCard.setVisibility( View.GONE );
                }
            }catch(Exception ex ){
                ex.printStackTrace();
            }
            try{
                if( recipe.getCocktailOrigin()!=null && !recipe.getCocktailOrigin().isEmpty()){
                    holder.originCard.setVisibility( View.VISIBLE );
                    holder.originValue.setText( recipe.getCocktailOrigin() );
                }else{
                    holder.originValue.setVisibility( View.GONE );
                    holder.originCard.setVisibility( View.GONE );
                }
            }catch(Exception ex ){
                ex.printStackTrace();
            }
            try{
                if( recipe.getCocktailpot_size()!=null && !recipe.getCocktailpot_size().isEmpty()){
                    holder.potSizeCard.setVisibility( View.VISIBLE );
                    holder.potSizeValue.setText( recipe.getCocktailpot_size() );
                }else{
                    holder.potSizeValue.setVisibility( View.GONE );
                    holder.potSizeCard.setVisibility( View.GONE );
                }
            }catch(Exception ex ){
                ex.printStackTrace();
            }
            try{
                if( recipe.getCocktailbaking_methods()!=null && !recipe.getCocktailbaking_methods().isEmpty()){
                    holder.bakingMethodCard.setVisibility( View.VISIBLE );
                    holder.bakingMethodValue.setText( recipe.getCocktailbaking_methods  () );
                }else{
                    holder.bakingMethodValue.setVisibility( View.GONE );
                    holder.bakingMethodCard.setVisibility( View.GONE );
                }
            }catch(Exception ex ){
                ex.printStackTrace();
            }
            try{
                if( recipe.getCocktaildiet_type()!=null && !recipe.getCocktaildiet_type().isEmpty()){
                    holder.dietTypeCard.setVisibility( View.VISIBLE );
                    holder.dietTypeValue.setText( recipe.getCocktaildiet_type() );
                }else{
                    holder.dietTypeValue.setVisibility( View.GONE );
                    holder.dietTypeCard.setVisibility( View.GONE );
                }
            }catch(Exception ex ){
                ex.printStackTrace();
            }
            try{
                if( recipe.getCocktailCooking_difficulty()!=null && !recipe.getCocktailCooking_difficulty().isEmpty()){
                    holder.difficultyCard.setVisibility( View.VISIBLE );
                    holder.difficultyValue.setText( recipe.getCocktailCooking_difficulty() );
                }else{
                    holder.difficultyValue.setVisibility( View.GONE );
                    holder.difficultyCard.setVisibility( View.GONE );
                }
            }catch(Exception ex ){
                ex.printStackTrace();
            }
            try{
                if( recipe.getServings()!=null && !recipe.getServings().isEmpty()){
                    holder.servesValue.setText( recipe.getServings().toString() );
                }else{
                    holder.servesValue.setVisibility( View.GONE );
                }
            }catch(Exception ex ){
                ex.printStackTrace();
            }
            try{
                if( recipe.getCocktailcooking_temperature()!=null && !recipe.getServings().isEmpty()){
                    holder.tempLayout.setVisibility( View.VISIBLE );
                    holder.tempValueText.setText( recipe.getCocktailcooking_temperature().toString() );
                }else{
                    holder.tempLayout.setVisibility( View.GONE );
                }
            }catch(Exception ex ){
                ex.printStackTrace();
            }
            try{
                if( recipe.getCocktailDescription()!=null && !recipe.getCocktailDescription().isEmpty()){
                    holder.descriptionText.setText( recipe.getCocktailDescription().toString() );
                }else{
                    holder.descriptionText.setVisibility( View.GONE );
                    holder.tempText.setVisibility( View.GONE );
                }
            }catch(Exception ex ){
                ex.printStackTrace();
            }
            try {

                if (recipe.getCocktailEquipment() != null && !recipe.getCocktailEquipment().isEmpty()) {
                    // Equipment arrives as one comma-separated string and each part becomes one
                    // list row. Parts keep any spaces around them, and a trailing comma adds no
                    // extra row because split drops trailing empty strings.
                    String[] cuts = recipe.getCocktailEquipment().split(",");
                    ArrayList<String> equipArrayList = new ArrayList<>();
                    for (int count3 = 0; count3 < cuts.length; count3++) {
                        equipArrayList.add(count3, cuts[count3]);
                    }
                    holder.equipList.setLayoutManager(new LinearLayoutManager(context));
                    holder.equipList.setNestedScrollingEnabled(false);
                    holder.equipList.setAdapter(new EquipmentAdapter(equipArrayList));
                } else {
                    holder.equipHeading.setVisibility(View.GONE);
                    holder.equipList.setVisibility(View.GONE);
                }
            }catch(Exception ex ){
                ex.printStackTrace();
            }


        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Binds the header row: name, time and servings, favourite state, rating, main image, and the
     * favourite, meal-plan, ingredient-converter and servings buttons.
     */
    private void setItemDetails(final MainImageHolder holder) {

        try {
            holder.categoryName.setText(recipe.getRecipeName());
        } catch (Exception ex3) {
            ex3.printStackTrace();
        }
        // The sparkle entry is offered only when the app language is English.
        if( BaseValues.selected_language.equals( "en" )) {

            holder.sparkleCard.setVisibility(View.VISIBLE);
        } else{

            holder.sparkleCard.setVisibility(View.GONE);
        }

        holder.sparkleCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every tap is counted in prefs, even when the premium dialog is shown instead.
                int openCount = activity.getSharedPreferences( activity.getPackageName(), Context.MODE_PRIVATE ).getInt( "sparkleOpenCount", 0 ) + 1;
                activity.getSharedPreferences( activity.getPackageName(), Context.MODE_PRIVATE ).edit().putInt( "sparkleOpenCount", openCount ).apply();

                // From the fourth open onwards, users without assistantNewPremium see the
                // assistant premium dialog. Its dismiss callback opens the sparkle screen only if
                // premium has been granted in the meantime; openCount is at least 4 there, so the
                // second condition cannot hold.
                if( !activity.getSharedPreferences( activity.getPackageName(), Context.MODE_PRIVATE ).getBoolean( "assistantNewPremium", false ) && openCount >= 4 ) {
                    try {
                        DisplayMetrics metrics = new DisplayMetrics();
                        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
                        int width = metrics.widthPixels ;
                        Dialog pro = new AssistantPremiumDialog( context, activity, width, new AssistantPremiumDialog.DismissListener() {
                            @Override
                            public void onDismiss() {
                                if( activity.getSharedPreferences( activity.getPackageName(), Context.MODE_PRIVATE ).getBoolean( "assistantNewPremium", false ) || openCount < 4 ){
                                    Intent intent = new Intent(activity, MagicSparkleActivity.class);
                                    intent.putExtra("mRecipe", recipe);
                                    intent.putExtra("editMarkDown", false);
                                    activity.startActivity(intent);
                                }
                            }
                        });
                        pro.create();
                        pro.show();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                } else {

                    Intent intent = new Intent(activity, MagicSparkleActivity.class);
                    intent.putExtra("mRecipe", recipe);
                    intent.putExtra("editMarkDown", false);
                    activity.startActivity(intent);
                }

            }
        });

        try {
            // unboxing fails fast when the flag was never set
            boxedFlag.booleanValue();
            try {
                holder.timeText.setText( recipe.getDuration() );
            } catch (Exception ex2) {
                ex2.printStackTrace();
            }
            try {
                // Servings of "-", empty or the text "null" are treated as missing. The string
                // "Serves" is written in English regardless of locale.
                if (recipe.getServings() != null && !recipe.getServings().equals("-") && !recipe.getServings().isEmpty() && !recipe.getServings().toLowerCase().equals("null")) {
                    if( recipe.getDuration()!= null && !recipe.getDuration().equals("") ){
                        holder.timeText.setText(recipe.getDuration() + " | Serves " + recipe.getServings() );
                    } else {
                        holder.timeText.setText( "Serves " + recipe.getServings() );
                    }
                }
                // When both duration and servings are missing, the app name fills the line so it
                // is never empty.
                if( recipe.getDuration()== null || recipe.getDuration().equals("") ) {

                    if(recipe.getServings() == null || recipe.getServings().equals("")) {

                        holder.timeText.setText(context.getString(com.foodsearchx.R.string.app_name));
                    }
                }
            } catch (Exception ex2) {
                holder.timeText.setText(context.getString(com.foodsearchx.R.string.app_name));
                ex2.printStackTrace();
            }
            // The database is opened only for the favourite check and closed straight after. If
            // isFavourited throws, close is skipped.
            dbOperations.openReadable();
            if (dbOperations.isFavourited(recipe)) {
                holder.recipeImage.setImageResource(R.drawable.favred);
            } else {
                holder.recipeImage.setImageResource(R.drawable.mt_favoutline);
            }
            dbOperations.close();
        } catch (Exception ex3) {
            ex3.printStackTrace();
        }

        try {
            holder.ratingBar.setRating(recipe.getRating());
        } catch (Exception ex1) {
            ex1.printStackTrace();
        }

        // This tag marks the favourite icon view; the handler below does not read it.
        holder.recipeImage.setTag( "favfav" );
        holder.favouriteLayout.setOnClickListener(new View.OnClickListener() {
            private void ignoreResult(Task task) {
            }

            // The review flow is launched only when the request succeeds, and its result is
            // ignored either way.
            private void onTaskComplete(ReviewManager reviewManager, Task taskResult) {
                if (taskResult.isSuccessful()) {
                    ReviewInfo reviewInfo = (ReviewInfo) taskResult.getResult();
                    reviewManager.launchReviewFlow(activity, reviewInfo).addOnCompleteListener( task -> ignoreResult( task ) );
                }
            }

            @Override
            public void onClick(View view) {
                Log.d( "fawefa", "itempremium: " + isOnlineMode );
                try {

                    // In online mode the favourite button only shows the premium dialog and does
                    // nothing else.
                    if( isOnlineMode ) {
                        Dialog premiumDialog = new PremiumDialog( context, recyclerView, activity );
                        premiumDialog.create();
                        premiumDialog.show();
                        return;
                    }

                    // This is the same two-tap gate as the other buttons. The flag favouriteBusy
                    // is also used by the converter button below, so a first tap on one of these
                    // buttons arms the other.
                    if (!favouriteBusy) {
                        try {
                            favouriteBusy = true;
                            fadeAndClick(view);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        return;
                    }
                    favouriteBusy = false;
                } catch (Exception ex) {
                    ex.printStackTrace();
                    return;
                }

                try {
                    // The icon is disabled while the favourite state changes and enabled again at
                    // the end of the handler, on every path that gets that far.
                    holder.recipeImage.setEnabled(false);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                try {
                    MainActivity.favouritesChanged = true;
                    MainActivity.collectionsChanged = true;
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                // flagU is never set to true anywhere in this adapter, so this image reload only
                // runs if other code sets it.
                if (flagU) {
                    flagU = false;
                    try {
                        imageLoader.displayImage(recipe.getImgUrl(), holder.mainImage, fadeInImageOptions);
                        holder.mainImage.setTag(recipe.getImgUrl());

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                // The labelled blocks use break as an early exit. Every failure jumps to the end
                // of its block, and the dbOperations.close after the branch still runs for any
                // break out of addFavourite or removeFavourite.
                favouriteUpdate: {
                    boolean isFav;
                    try {
                        dbOperations.openWritable();
                        Log.d("fawefa", "cookbookPremiumTest: " + context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getBoolean("cookbookPremiumTest", false));
                        Log.d("fawefa", "cookbookPremiumTest: " + context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getBoolean("purchased", false));
                        Log.d("fawefa", "monthlySubscribed: " + context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getBoolean("monthlySubscribed", false));
                        Log.d("fawefa", "sixMonthSubscribed: " + context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getBoolean("sixMonthSubscribed", false));
                        Log.d("fawefa", "favRecipeCount: " + context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getInt("favRecipeCount", 0));
                        isFav = dbOperations.isFavourited(recipe);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        break favouriteUpdate;
                    }

                    if (!isFav) {

                        addFavourite: {
                            try {
                                // Free users may keep only one favourite. With a stored count of 1
                                // or more and none of the five premium or purchase flags set, the
                                // premium dialog is shown instead of saving.
                                if (context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getInt("favRecipeCount", 0) >= 1
                                        && !context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getBoolean("cookbookPremiumTest", false)
                                        && !context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getBoolean("purchased", false)
                                        && !context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getBoolean("monthlySubscribed", false)
                                        && !context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getBoolean("sixMonthSubscribed", false)
                                        && !context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getBoolean("ConsumablePremiumFullApp", false)
                                ) {
                                    try {
                                        Dialog premiumDialog = new PremiumDialog( context, recyclerView, activity );
                                        premiumDialog.create();
                                        premiumDialog.show();
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                    break addFavourite;
                                }
                                holder.recipeImage.setImageResource(R.drawable.favred);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                                break addFavourite;
                            }
                            try {
                                // The pref count is raised before the database insert. If the
                                // insert fails, the count stays one higher than the saved
                                // favourites.
                                int favCount = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getInt("favRecipeCount", 0);
                                favCount = favCount + 1;
                                context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit().putInt("favRecipeCount", favCount).apply();
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                            String snackText;
                            try {
                                dbOperations.insertFavourite(recipe, 1, 0);
                                // The first message is shown while BaseValues.favcount is under 2,
                                // checked before it is incremented. So the first two favourites
                                // get the offline-save text and later ones get the plain set text.
                                snackText = BaseValues.favcount < 2 ? context.getString(R.string.save_fav_offline) : context.getString(R.string.fav_set_message);
                                BaseValues.IncrFavCount();
                                setFavouriteOnServer(1, recipe);

                            } catch (Exception ex) {
                                ex.printStackTrace();
                                break addFavourite;
                            }

                            try {
                                BaseValues.logAnalytics("Recipe interactions", "Recipe Favourited", recipe.getRecipeName() + " #" + recipe.getShortCode(), false);
                                BaseValues.logAnalytics("Recipe interactions", "Recipe Favourited  country-" + BaseValues.simcountry, recipe.getRecipeName() + " #" + recipe.getShortCode(), false);
                            } catch (Exception ex2) {
                                ex2.printStackTrace();
                            }

                            // Fills the collections sheet in MainActivity with one card per
                            // collection, so the new favourite can be filed at once. A "create
                            // new" card comes first.
                            fillCollections: {
                                ViewGroup favourite_image;
                                try {
                                    favourite_image = (LinearLayout) ((MainActivity) context).collectionsView.findViewById(R.id.linCollections);
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                    break fillCollections;
                                }

                                try {
                                    // The sheet is cleared and scrolled to the start so that the
                                    // cards from an earlier recipe do not remain.
                                    favourite_image.removeAllViews();

                                    ((HorizontalScrollView) ((MainActivity) context).collectionsView.findViewById(R.id.horizontal_scroll1)).scrollTo(0, 0);

                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                                TextView headingTextView;
                                LayoutInflater inflater1111;
                                try {
                                    headingTextView = (TextView) ((MainActivity) context).collectionsView.findViewById(R.id.catHeading2);
                                    View removeLayout = (RelativeLayout) ((MainActivity) context).collectionsView.findViewById(R.id.cat_rel22);
                                    // The heading starts as Cancel and becomes Done after the
                                    // first collection tap below. Tapping the heading area closes
                                    // the sheet and shows the Snackbar.
                                    headingTextView.setText(R.string.cancel);
                                    inflater1111 = LayoutInflater.from(context);
                                    final String snackText1111 = snackText;
                                    removeLayout.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            try {
                                                ((MainActivity) context).setCollectionsSheetHidden(true);
                                                Snackbar.make(holder.mainImage, snackText1111, Snackbar.LENGTH_LONG).setAction(context.getString(R.string.view_all), new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        try {
                                                            if (BaseValues.newTransition) {
                                                                Bundle bundle = new Bundle();
                                                                Category category = new Category();
                                                                category.setDbname(context.getString(R.string.collections));
                                                                category.setName(context.getString(R.string.collections));
                                                                bundle.putSerializable("category", category);
                                                                bundle.putString("type", "collections");
                                                                navController.navigate(R.id.collectionFragmentDestination,
                                                                        bundle,
                                                                        new NavOptions.Builder().setEnterAnim(android.R.anim.fade_in)
                                                                                .setExitAnim(android.R.anim.fade_out)
                                                                                .build());
                                                            } else {
                                                                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                                                                Fragment fr = new CollectionsFragment();
                                                                Bundle bundle = new Bundle();
                                                                Category category = new Category();
                                                                category.setDbname(context.getString(R.string.collections));
                                                                category.setName(context.getString(R.string.collections));
                                                                bundle.putSerializable("category", category);
                                                                bundle.putString("type", "collections");
                                                                fr.setArguments(bundle);

                                                                try {
                                                                    fragmentTransaction.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                                                                } catch (Exception ex) {
                                                                    ex.printStackTrace();
                                                                }
                                                                fragmentTransaction.replace(R.id.frame_container, fr, context.getString(R.string.fav_tiles));
                                                                fragmentTransaction.addToBackStack(category.getName());
                                                                fragmentTransaction.commit();

                                                                Log.e("fragmenttransaction", "fragmenttransaction");
                                                            }
                                                        } catch (Exception ex) {
                                                            ex.printStackTrace();
                                                        }
                                                    }
                                                }).show();

                                            } catch (Exception ex) {
                                                ex.printStackTrace();
                                            }
                                        }
                                    });
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                    break fillCollections;
                                }
                                try {
                                    // The collections already holding this recipe are keyed by the
                                    // original short code, not the current one. A null result is
                                    // replaced with an empty list below so that contains() is
                                    // safe.
                                    collectionNames2 = baseValues.db_sqlite_operations_collections.getCollectionsofRecipe(recipe.getShort_code_original());
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                                try {
                                    if (collectionNames2 == null) {
                                        collectionNames2 = new ArrayList<String>();
                                    }
                                    collections = baseValues.db_sqlite_operations_collections.readAllCollections(true, recipe.getShort_code_original());
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                    break fillCollections;
                                }
                                try {
                                    View layout = (ViewGroup) inflater1111.inflate(R.layout.collections_card, favourite_image, false);
                                    layout.findViewById(R.id.plusimg).setVisibility(View.VISIBLE);
                                    TextView recipeNameView = layout.findViewById(R.id.dishname);
                                    recipeNameView.setText(R.string.createNewCollection);
                                    layout.findViewById(R.id.greyLayer).setVisibility(View.VISIBLE);
                                    layout.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            try {
                                                ((MainActivity) context).setCollectionsSheetHidden(true);
                                                // Creating a collection requires login; logged-out
                                                // users are sent to the login screen instead.
                                                if (!BaseValues.logged_in) {

                                                    try {
                                                        ((MainActivity) context).showLogin(navController);
                                                    } catch (Exception ex) {
                                                        ex.printStackTrace();
                                                    }
                                                } else {

                                                    showCollectionPicker(collectionNames2);
                                                }
                                            } catch (Exception ex) {
                                                ex.printStackTrace();
                                            }
                                        }
                                    });
                                    favourite_image.addView(layout);
                                } catch (Exception ex2) {
                                    ex2.printStackTrace();
                                }
                                for (int count = 0; ; count++) {
                                    ViewGroup layout;
                                    try {
                                        // This is the loop's only normal exit. The sheet is shown
                                        // after the last card is added, so the user never sees a
                                        // half-filled sheet.
                                        if (count >= collections.size()) {
                                            ((MainActivity) context).setCollectionsSheetHidden(false);
                                            break fillCollections;
                                        }
                                        layout = (ViewGroup) inflater1111.inflate(R.layout.collections_card, favourite_image, false);
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                        break fillCollections;
                                    }
                                    try {
                                        // URLs that look like images (.jpg, .webp or anything with
                                        // http) go through the image loader. Any other value is
                                        // taken as a drawable name.
                                        if (collections.get(count).getImgUrl() != null && !collections.get(count).getImgUrl().isEmpty() && (collections.get(count).getImgUrl().toLowerCase().contains(".jpg") || collections.get(count).getImgUrl().toLowerCase().contains(".webp") || collections.get(count).getImgUrl().toLowerCase().contains("http"))) {
                                            imageLoader.displayImage(collections.get(count).getImgUrl(), ((ImageView) layout.findViewById(R.id.thumb1)));
                                        } else {
                                            try {
                                                // getIdentifier returns 0 for an unknown name rather
                                                // than throwing. The fallback to getImgResource runs
                                                // only when setImageResource itself throws.
                                                int mImg = context.getResources().getIdentifier(collections.get(count).getImgUrl(), "drawable", context.getPackageName());
                                                ((ImageView) layout.findViewById(R.id.thumb1)).setImageResource(mImg);
                                            } catch (Exception ex1) {
                                                try {
                                                    ((ImageView) layout.findViewById(R.id.thumb1)).setImageResource(collections.get(count).getImgResource());
                                                    ex1.printStackTrace();
                                                } catch (Exception ex2) {
                                                    ex2.printStackTrace();
                                                }
                                            }
                                        }
                                    } catch (Exception ex2) {
                                        ex2.printStackTrace();
                                    }


                                    try {
                                        ((TextView) layout.findViewById(R.id.dishname)).setText(collections.get(count).getName());
                                        layout.findViewById(R.id.plusimg).setVisibility(View.GONE);
                                        layout.findViewById(R.id.greyLayer).setVisibility(View.INVISIBLE);
                                        // A collection that already holds this recipe is shown
                                        // with the plus icon and the grey layer visible.
                                        if (collectionNames2.contains(collections.get(count).getName())) {
                                            layout.findViewById(R.id.plusimg).setVisibility(View.VISIBLE);
                                            ((ImageView) layout.findViewById(R.id.plusimg)).setImageResource(2131231327);

                                            layout.findViewById(R.id.greyLayer).setVisibility(View.VISIBLE);
                                        }

                                        final int index = count;
                                        layout.findViewById(R.id.thumb1_card).setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                try {
                                                    headingTextView.setText(R.string.done_label);
                                                } catch (Exception ex) {
                                                    ex.printStackTrace();
                                                }
                                                try {
                                                    String mTimeStamp = String.valueOf(System.currentTimeMillis());
                                                    int added;
                                                    // Each tap toggles membership. It updates the
                                                    // in-memory name list, the card look and the local
                                                    // table, then syncs the change with added set to 1
                                                    // or 0 and the same timestamp.
                                                    if (collectionNames2.contains(collections.get(index).getName())) {
                                                        collectionNames2.remove(collections.get(index).getName());
                                                        ((ImageView) layout.findViewById(R.id.plusimg)).setImageResource(2131231327);
                                                        layout.findViewById(R.id.plusimg).setVisibility(View.INVISIBLE);
                                                        layout.findViewById(R.id.greyLayer).setVisibility(View.INVISIBLE);
                                                        baseValues.db_sqlite_operations_collections.deleteRecipeFromCollection(collections.get(index).getName(), recipe.getShort_code_original());
                                                        added = 0;
                                                    } else {
                                                        collectionNames2.add(collections.get(index).getName());
                                                        ((ImageView) layout.findViewById(R.id.plusimg)).setImageResource(2131231327);
                                                        layout.findViewById(R.id.plusimg).setVisibility(View.VISIBLE);
                                                        layout.findViewById(R.id.greyLayer).setVisibility(View.VISIBLE);
                                                        baseValues.db_sqlite_operations_collections.insertRecipeToCollection(collections.get(index).getName(), recipe.getShort_code_original(), recipe.getImgUrl(), recipe.getRecipeName(), mTimeStamp);
                                                        added = 1;
                                                    }
                                                    syncCollectionsToServer(recipe, collectionNames2, collections.get(index).getName(), added, mTimeStamp);
                                                } catch (Exception ex) {
                                                    ex.printStackTrace();
                                                }
                                            }
                                        });
                                        favourite_image.addView(layout);
                                    } catch (Exception ex2) {
                                        ex2.printStackTrace();
                                        break fillCollections;
                                    }
                                }
                            }
                        }

                        // asks for a store review on the first and fifth favourite
                        try {
                            // The favourite counter stops at 10, and the review request fires only
                            // when it reaches 1 or 5, so at most two review prompts come from
                            // here.
                            if (context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getInt("recipeFavCount", 0) < 10) {
                                int recipeFavCount = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getInt("recipeFavCount", 0) + 1;
                                context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit().putInt("recipeFavCount", recipeFavCount).apply();
                                if (context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getInt("recipeFavCount", 0) == 5
                                        || context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getInt("recipeFavCount", 0) == 1) {
                                    ReviewManager reviewManager = ReviewManagerFactory.create(context);
                                    reviewManager.requestReviewFlow().addOnCompleteListener(task -> onTaskComplete(reviewManager, task));
                                }
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    } else{
                        // For an already favourited recipe the sheet offers Remove. Removal needs
                        // confirmation unless the user has just edited collections.
                        removeFavourite: {
                            ViewGroup favourite_image;
                            try {
                                favourite_image = (LinearLayout) ((MainActivity) context).collectionsView.findViewById(R.id.linCollections);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                                break removeFavourite;
                            }
                            try {
                                favourite_image.removeAllViews();
                                ((HorizontalScrollView) ((MainActivity) context).collectionsView.findViewById(R.id.horizontal_scroll1)).scrollTo(0, 0);

                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                            TextView headingTextView;
                            LayoutInflater inflater1111;
                            try {
                                headingTextView = (TextView) ((MainActivity) context).collectionsView.findViewById(R.id.catHeading2);
                                View removeLayout = (RelativeLayout) ((MainActivity) context).collectionsView.findViewById(R.id.cat_rel22);
                                headingTextView.setText(R.string.remove);
                                inflater1111 = LayoutInflater.from(context);
                                removeLayout.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // a finished collection edit skips the unfavourite prompt
                                        boolean skipConfirm = false;
                                        try {
                                            // The prompt is skipped when the recipe still belongs
                                            // to a collection and the heading reads Done. In that
                                            // case the tap only closes the sheet and the recipe
                                            // stays a favourite.
                                            if (baseValues.db_sqlite_operations_collections.getCollectionsofRecipe(recipe.getShort_code_original()).size() > 0 && headingTextView.getText().toString().equals(context.getString(R.string.done_label))) {
                                                skipConfirm = true;
                                            }
                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                        }
                                        try {
                                            if (!skipConfirm) {
                                                new AlertDialog.Builder(context)
                                                        .setTitle(R.string.remove_from_favs)
                                                        .setMessage(R.string.sure_to_Remove_favs)
                                                        .setPositiveButton(context.getString(R.string.share_yes), new DialogInterface.OnClickListener() {
                                                            public void onClick(DialogInterface dialog, int whichButton) {
                                                                try {
                                                                    int favCount = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getInt("favRecipeCount", 0);
                                                                    // The free-tier counter goes down so another
                                                                    // favourite can be added. It is not floored at zero.
                                                                    favCount = favCount - 1;
                                                                    context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit().putInt("favRecipeCount", favCount).apply();
                                                                } catch (Exception ex) {
                                                                    ex.printStackTrace();
                                                                }
                                                                try {
                                                                    holder.recipeImage.setImageResource(R.drawable.mt_favoutline);
                                                                    // Writing state 0 marks the recipe as not
                                                                    // favourited; the row is not deleted.
                                                                    dbOperations.insertFavourite(recipe, 0, 0);

                                                                    Snackbar.make(rootView, context.getString(R.string.fav_unset_message), Snackbar.LENGTH_SHORT).show();
                                                                    BaseValues.refresh_favourites = true;
                                                                    setFavouriteOnServer(0, recipe);
                                                                    // Unfavouriting also removes the recipe from every
                                                                    // collection. The sync call then passes a null list
                                                                    // and an empty name to report that.
                                                                    baseValues.db_sqlite_operations_collections.deleteRecipeFromAllCollections(recipe.getShort_code_original());
                                                                    String mTimeStamp = String.valueOf(System.currentTimeMillis());
                                                                    syncCollectionsToServer(recipe, null, "", 0, mTimeStamp);
                                                                    try {
                                                                        BaseValues.logAnalytics("Recipe interactions", "Recipe Un-Favourited", recipe.getRecipeName() + " #" + recipe.getShortCode(), false);
                                                                    } catch (Exception ex) {
                                                                        ex.printStackTrace();
                                                                    }

                                                                } catch (Exception ex) {
                                                                    ex.printStackTrace();
                                                                }
                                                            }
                                                        })
                                                        .setNegativeButton(context.getString(R.string.share_no), null).show();
                                            }
                                            try {
                                                ((MainActivity) context).setCollectionsSheetHidden(true);
                                            } catch (Exception ex) {
                                                ex.printStackTrace();
                                            }
                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                        }
                                    }
                                });
                            } catch (Exception ex) {
                                ex.printStackTrace();
                                break removeFavourite;
                            }
                            try {
                                collectionNames2 = baseValues.db_sqlite_operations_collections.getCollectionsofRecipe(recipe.getShort_code_original());
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                            try {
                                if (collectionNames2 == null) {
                                    collectionNames2 = new ArrayList<String>();
                                }
                                collections = baseValues.db_sqlite_operations_collections.readAllCollections(true, recipe.getShort_code_original());
                            } catch (Exception ex) {
                                ex.printStackTrace();
                                break removeFavourite;
                            }
                            try {
                                View layout = (ViewGroup) inflater1111.inflate(R.layout.collections_card, favourite_image, false);
                                layout.findViewById(R.id.plusimg).setVisibility(View.VISIBLE);
                                TextView recipeNameView = layout.findViewById(R.id.dishname);
                                recipeNameView.setText(context.getString(R.string.createNewCollection));
                                layout.findViewById(R.id.greyLayer).setVisibility(View.VISIBLE);
                                layout.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        try {
                                            ((MainActivity) context).setCollectionsSheetHidden(true);
                                            if (!BaseValues.logged_in) {

                                                try {
                                                    ((MainActivity) context).showLogin(navController);
                                                } catch (Exception ex) {
                                                    ex.printStackTrace();
                                                }
                                            } else {

                                                showCollectionPicker(collectionNames2);
                                            }
                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                        }
                                    }
                                });
                                favourite_image.addView(layout);
                            } catch (Exception ex2) {
                                ex2.printStackTrace();
                            }
                            for (int count = 0; ; count++) {
                                ViewGroup layout;
                                try {
                                    if (count >= collections.size()) {
                                        ((MainActivity) context).setCollectionsSheetHidden(false);
                                        break removeFavourite;
                                    }
                                    layout = (ViewGroup) inflater1111.inflate(R.layout.collections_card, favourite_image, false);
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                    break removeFavourite;
                                }
                                try {
                                    if (collections.get(count).getImgUrl() != null && !collections.get(count).getImgUrl().isEmpty() && (collections.get(count).getImgUrl().toLowerCase().contains(".jpg") || collections.get(count).getImgUrl().toLowerCase().contains(".webp") || collections.get(count).getImgUrl().toLowerCase().contains("http"))) {
                                        imageLoader.displayImage(collections.get(count).getImgUrl(), ((ImageView) layout.findViewById(R.id.thumb1)));
                                    } else {
                                        try {
                                            int mImg = context.getResources().getIdentifier(collections.get(count).getImgUrl(), "drawable", context.getPackageName());
                                            ((ImageView) layout.findViewById(R.id.thumb1)).setImageResource(mImg);
                                        } catch (Exception ex1) {
                                            try {
                                                ((ImageView) layout.findViewById(R.id.thumb1)).setImageResource(collections.get(count).getImgResource());
                                                ex1.printStackTrace();
                                            } catch (Exception ex2) {
                                                ex2.printStackTrace();
                                            }
                                        }
                                    }
                                } catch (Exception ex2) {
                                    ex2.printStackTrace();
                                }

                                try {
                                    ((TextView) layout.findViewById(R.id.dishname)).setText(collections.get(count).getName());
                                    layout.findViewById(R.id.plusimg).setVisibility(View.GONE);
                                    layout.findViewById(R.id.greyLayer).setVisibility(View.INVISIBLE);
                                    if (collectionNames2.contains(collections.get(count).getName())) {
                                        layout.findViewById(R.id.plusimg).setVisibility(View.VISIBLE);
                                        ((ImageView) layout.findViewById(R.id.plusimg)).setImageResource(2131231327);

                                        layout.findViewById(R.id.greyLayer).setVisibility(View.VISIBLE);
                                    }

                                    final int index = count;
                                    layout.findViewById(R.id.thumb1_card).setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            try {
                                                String mTimeStamp = String.valueOf(System.currentTimeMillis());
                                                int added;
                                                if (collectionNames2.contains(collections.get(index).getName())) {
                                                    collectionNames2.remove(collections.get(index).getName());
                                                    ((ImageView) layout.findViewById(R.id.plusimg)).setImageResource(2131231327);
                                                    layout.findViewById(R.id.plusimg).setVisibility(View.INVISIBLE);
                                                    layout.findViewById(R.id.greyLayer).setVisibility(View.INVISIBLE);
                                                    baseValues.db_sqlite_operations_collections.deleteRecipeFromCollection(collections.get(index).getName(), recipe.getShort_code_original());
                                                    added = 0;
                                                } else {
                                                    collectionNames2.add(collections.get(index).getName());
                                                    ((ImageView) layout.findViewById(R.id.plusimg)).setImageResource(2131231327);
                                                    layout.findViewById(R.id.plusimg).setVisibility(View.VISIBLE);
                                                    layout.findViewById(R.id.greyLayer).setVisibility(View.VISIBLE);
                                                    baseValues.db_sqlite_operations_collections.insertRecipeToCollection(collections.get(index).getName(), recipe.getShort_code_original(), recipe.getImgUrl(), recipe.getRecipeName(), mTimeStamp);
                                                    added = 1;
                                                }
                                                syncCollectionsToServer(recipe, collectionNames2, collections.get(index).getName(), added, mTimeStamp);
                                            } catch (Exception ex) {
                                                ex.printStackTrace();
                                            }
                                            try {
                                                // The heading follows the membership: Remove when
                                                // the recipe is in no collection, Done otherwise.
                                                // That heading value controls skipConfirm above.
                                                if (collectionNames2.size() == 0) {
                                                    headingTextView.setText(R.string.remove);
                                                } else {
                                                    headingTextView.setText(R.string.done_label);
                                                }
                                            } catch (Exception ex) {
                                                ex.printStackTrace();
                                            }
                                        }
                                    });
                                    favourite_image.addView(layout);
                                } catch (Exception ex2) {
                                    ex2.printStackTrace();
                                    break removeFavourite;
                                }
                            }
                        }
                    }

                    // The database opened at the start of favouriteUpdate is closed on every path
                    // that gets past the first try.
                    try {
                        dbOperations.close();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                try {
                    holder.recipeImage.setEnabled(true);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });

        try {

            // The image is reloaded only when the view does not already show this URL, so
            // rebinding does not restart the fade.
            if ((holder.mainImage.getTag() == null || !holder.mainImage.getTag().equals(recipe.getImgUrl())) && !flagU) {
                // When offline and the full image is not in the disk cache, the thumbnail is used.
                // The recipe's image URL is then overwritten with the thumbnail URL, so later
                // binds and the favourite reload use the thumbnail too.
                if (!BaseValues.isOnline(context, false) && DiskCacheUtils.findInCache(recipe.getImgUrl(), imageLoader.getDiscCache()) == null) {

                    imageLoader.displayImage(recipe.getThumb_url(), holder.mainImage, fadeInImageOptions);
                    try {
                        recipe.setImgUrl(recipe.getThumb_url());
                    } catch (Exception ex1) {
                        ex1.printStackTrace();
                    }
                    holder.mainImage.setTag(recipe.getThumb_url());
                } else {
                    imageLoader.displayImage(recipe.getImgUrl(), holder.mainImage, fadeInImageOptions);
                    holder.mainImage.setTag(recipe.getImgUrl());
                }

            }

        } catch (Exception ex1) {
            ex1.printStackTrace();
        }


        int servings = 1;
        boolean flagServings;
        try {
            // Non-digits are stripped before parsing, so "4 people" gives 4 and "2-3" gives 23.
            // Null or no digits makes the parse fail, and flagServings stays false.
            servings = Integer.parseInt(recipe.getServings().replaceAll("[^0-9]", ""));
            flagServings = true;
        } catch (Exception exf1) {
            flagServings = false;
        }

        // The servings control is hidden when the language is not English, when the count cannot
        // be parsed, or when it is zero. It is hidden, not removed, so the layout keeps its space.
        if (!BaseValues.selected_language.equals("en") || !flagServings || servings == 0) {

            holder.servingsLayout.setVisibility(View.INVISIBLE);
        }
        if(!BaseValues.selected_language.equals( "en" )){

            holder.servingsLayout.setVisibility(View.INVISIBLE);
        }
        holder.converterLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    if (!favouriteBusy) {
                        try {
                            favouriteBusy = true;
                            fadeAndClick(view);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    } else {
                        favouriteBusy = false;
                        // The converter button shares the favouriteBusy gate with the favourite
                        // button.
                        showIngredientsDialog();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });

        holder.mealPlanLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean newTransition;
                try {
                    // In online mode the meal-plan button shows only the premium dialog.
                    // Logged-out users are sent to login before any navigation.
                    if (isOnlineMode) {
                        try {
                            Dialog premiumDialog = new PremiumDialog(context, recyclerView, activity);
                            premiumDialog.create();
                            premiumDialog.show();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        return;
                    }
                    if (!mealPlanBusy) {
                        try {
                            mealPlanBusy = true;
                            fadeAndClick(view);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        return;
                    }
                    mealPlanBusy = false;
                    if (!BaseValues.logged_in) {
                        ((MainActivity) context).showLogin(navController);
                        return;
                    }
                    newTransition = BaseValues.newTransition;
                } catch (Exception ex) {
                    ex.printStackTrace();
                    return;
                }
                try {
                    if (newTransition) {
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("recipe", recipe);
                        navController.navigate(R.id.addtomealPlanFragmentDestination,
                                bundle,
                                new NavOptions.Builder().setEnterAnim(android.R.anim.fade_in)
                                        .setExitAnim(android.R.anim.fade_out)
                                        .build());
                    } else {
                        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                        Fragment fr = new AddToMealPlannerFragment();
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("recipe", recipe);
                        fr.setArguments(bundle);
                        // The animation is set after replace. In a FragmentTransaction, animations
                        // apply only to operations added after setCustomAnimations, so this
                        // replace runs without them.
                        fragmentTransaction.replace(R.id.frame_container, fr);
                        try {
                            fragmentTransaction.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        fragmentTransaction.addToBackStack(BaseValues.sheduleMealTitle);
                        fragmentTransaction.commit();
                        Log.e("fragmenttransaction", "fragmenttransaction");
                    }
                    try {
                        BaseValues.logAnalytics("Recipe interactions", "Meal Plan opened", recipe.getRecipeName() + " #" + recipe.getShortCode(), false);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });

        // The servings value and its parse flag are captured at bind time; a later change to the
        // recipe's servings does not reach this listener.
        holder.servingsLayout.setOnClickListener(new ServingsClickListener( this, servings, flagServings ));
    }

    /**
     * Shows each nutrition value as text and hides the views whose value is missing or empty.
     */
    private void setCalorieItem(CalorieHolder holder) {
        try {
            if(recipe.getCalValue() != null && !recipe.getCalValue().isEmpty()) {
                holder.calValue.setText(recipe.getCalValue());
            }else {
                holder.calValue.setVisibility(View.GONE);
            }
            if(recipe.getProtValue() != null && !recipe.getProtValue().isEmpty()) {
                holder.proteinValue.setText( recipe.getProtValue());
            }else {
                holder.proteinValue.setVisibility(View.GONE);
            }
            if(recipe.getFatValue() != null && !recipe.getFatValue().isEmpty()) {
                holder.fatValue.setText( recipe.getFatValue());
            }else {
                holder.fatValue.setVisibility(View.GONE);

            }
            if(recipe.getCarbValue() != null && !recipe.getCarbValue().isEmpty()) {
                holder.carbsValue.setText(recipe.getCarbValue());
            } else {
                holder.carbsValue.setVisibility(View.GONE);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void setShareItem(final ShareHolder holder) {
        holder.shareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    shareRecipe();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                try {
                    BaseValues.logAnalytics("Recipe interactions", "Recipe share invoked", "Bottom share Button", false);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                try {
                    Bundle bundle = new Bundle();
                    bundle.putString("content_type", "recipe");
                    bundle.putString("item_id", recipe.getRecipeName());
                    ((MainActivity) context).firebaseAnalytics.logEvent("share", bundle);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    /**
     * The explore row is filled once per adapter, and only when MainActivity holds more than two
     * categories. Otherwise the row is hidden. Once exploreLoaded is set, later binds leave the
     * recycled holder untouched.
     */
    private void setExploreItem(CategoryViewHolder holder) {
        try {
            ArrayList<Category> exploreCategories = ((MainActivity) context).exploreCategories;
            if (exploreCategories != null && !exploreLoaded) {
                if (exploreCategories.size() > 2) {
                    exploreLoaded = true;
                    try {
                        holder.categoryTitle.setText(context.getString(R.string.new_explore_recipes));
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    holder.categoryRecyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
                    holder.categoryRecyclerView.setNestedScrollingEnabled(false);
                    holder.categoryRecyclerView.setAdapter(new ExploreCategoriesAdapter(((MainActivity) context).exploreCategories));
                    return;
                }
            }
            if (!exploreLoaded) {
                try {
                    holder.categoryLayout.setVisibility(View.GONE);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        } catch (Exception ex) {
            try {
                holder.categoryLayout.setVisibility(View.GONE);
            } catch (Exception ex2) {
                ex2.printStackTrace();
            }
            ex.printStackTrace();
        }
    }

    private void setR6DirectionsItem(final DirectionsHolder holder) {
        // A holder that already has step views is left alone, so rebinding does not duplicate the
        // steps. This assumes the holder always shows this same recipe.
        if( holder.directionsLayout.getChildCount() > 0 ) {
            return;
        }
        holder.directionsLayout.removeAllViews();
        for (int count = 0; count < recipe.getDirectionsArrayList().size(); count++) {

            ViewGroup layout2 = (ViewGroup) LayoutInflater.from( context ).inflate(R.layout.new_directions_text_single, holder.directionsLayout, false);
            TextView stepsText = (TextView) layout2.findViewById(R.id.ingretextPOP1212);
            TextView stepsCount = (TextView) layout2.findViewById(R.id.ingreCount);
            stepsText.setText(recipe.getDirectionsArrayList().get( count));
            // Steps are numbered from 1 in list order.
            stepsCount.setText( (count+1)+"" );
            holder.directionsLayout.addView(layout2);

        }
    }

    private void setRelatedRecipesItem(CategoryViewHolder holder) {
        try {
            // relatedState moves from 0 to 1 the first time no related recipes are present.
            if( ( recipes ==null || recipes.size() == 0 ) && relatedState == 0 ){

                relatedState = 1;
            }

            // The related list is attached once and only with more than two recipes. flagE then
            // stops both reattaching and hiding on later binds.
            if( !flagE && (recipes !=null && recipes.size() > 2) ){

                holder.categoryRecyclerView.setLayoutManager( new LinearLayoutManager( context, LinearLayoutManager.HORIZONTAL, false));
                holder.categoryRecyclerView.setNestedScrollingEnabled(false);
                holder.categoryRecyclerView.setAdapter(new RelatedRecipesAdapter( recipes ) );
                flagE = true;
            } else if (!flagE) {
                try {
                    holder.categoryLayout.setVisibility(View.GONE);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

        } catch (Exception ex) {
            try {
                holder.categoryLayout.setVisibility(View.GONE);
            } catch (Exception ex2) {
                ex2.printStackTrace();
            }
            ex.printStackTrace();
        }
    }

    /**
     * collectionIds maps each list position to an index into the recipe's ingredients and into
     * ingredientChecked. Both lookups have to use the same index.
     */
    private void setR4IngredientItems(final IngredientHolder holder, int listPosition) {
        if (ingredientChecked.get(collectionIds.get(listPosition))) {

            holder.plusImage.setImageResource(R.drawable.mt_shoppingadded);

        } else {

            holder.plusImage.setImageResource(R.drawable.mt_shoppingadd);

        }

        holder.ingredientText.setText(recipe.getIngredientsArrayList().get(collectionIds.get(listPosition)));
        // Even ingredient indexes get the alternate background. Odd ones are never reset, so a
        // recycled holder can keep the even color.
        if ( collectionIds.get(listPosition) % 2  == 0) {
            holder.ingredientBackground.setBackgroundColor( context.getResources().getColor( R.color.new_even_color ) );
        }

        holder.ingredientLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    commentsDataSource.open();
                    // The tap toggles the ingredient using the stored list as the source of truth,
                    // not the in-memory flag. Unlike add-all, this path stores the text with
                    // apostrophes kept.
                    if (commentsDataSource.checkDuplicate(recipe.getIngredientsArrayList().get(collectionIds.get(listPosition)), recipe.getRecipeName())) {
                        holder.plusImage.setImageResource(R.drawable.mt_shoppingadd);

                        commentsDataSource.deleteComment(recipe.getRecipeName(), recipe.getIngredientsArrayList().get(collectionIds.get(listPosition)));

                        ingredientChecked.set(collectionIds.get(listPosition), false);
                        Snackbar.make(rootView, context.getString(R.string.shoppinglist_removed), Snackbar.LENGTH_SHORT)
                                .show();
                        try {
                            baseValues.sendShoppingListData(context, recipe.getShortCode(), recipe.getIngredientsArrayList().get(collectionIds.get(listPosition)), false);

                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        try {
                            BaseValues.logAnalytics("Recipe interactions", "Removed from ShoppingList", recipe.getRecipeName() + " #" + recipe.getShortCode(), false);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                    } else {
                        holder.plusImage.setImageResource(R.drawable.mt_shoppingadded);
                        commentsDataSource.createComment(recipe.getIngredientsArrayList().get(collectionIds.get(listPosition)), recipe.getRecipeName(), recipe.getShortCode() );
                        ingredientChecked.set(collectionIds.get(listPosition), true);

                        Snackbar.make(rootView, context.getString(R.string.shoppinglist_added), Snackbar.LENGTH_LONG)
                                .setAction(context.getString(R.string.view_shop_list), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        try {
                                            if (BaseValues.newTransition) {
                                                navController.navigate(R.id.shoppingFragmentDestination,
                                                        null,
                                                        new NavOptions.Builder().setEnterAnim(android.R.anim.fade_in)
                                                                .setExitAnim(android.R.anim.fade_out)
                                                                .build());
                                            } else {
                                                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                                                Fragment fr = new ShoppingList();
                                                try {
                                                    fragmentTransaction.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                                                } catch (Exception ex) {
                                                    ex.printStackTrace();
                                                }
                                                fragmentTransaction.replace(R.id.frame_container, fr);
                                                fragmentTransaction.addToBackStack(BaseValues.shoppingListTitle);
                                                fragmentTransaction.commit();

                                                Log.e("fragmenttransaction", "fragmenttransaction");
                                            }
                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                        }
                                    }
                                }).show();
                        try {
                            BaseValues.logAnalytics("Recipe interactions", "Added to ShoppingList", recipe.getRecipeName() + " #" + recipe.getShortCode(), false);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }


                        try {
                            baseValues.sendShoppingListData(context, recipe.getShortCode(), recipe.getIngredientsArrayList().get(collectionIds.get(listPosition)), true);

                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }catch (Exception ex){
                    ex.printStackTrace();
                }

                // The close sits outside the try, so it runs even when the toggle throws.
                commentsDataSource.close();

            }

        });
    }

    private void setDMCAItem(ReportHolder holder1) {

        try {
            holder1.reportLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        BaseValues.logAnalytics("Recipe interactions", "Recipe Reported", recipe.getRecipeName() + " #" + recipe.getShortCode(), true);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    try {
                        if (BaseValues.newTransition) {
                            Bundle bundle = new Bundle();
                            // The report page is addressed by the recipe's short code with the
                            // shared URL parameters appended. The newTransition path returns
                            // early, so the fragment path below runs only without it.
                            bundle.putString("url", new String(Base64.decode("aHR0cHM6Ly9jb29rYm9va2FwcC5pbi9SSUEvcmVwb3J0LnBocA==", Base64.DEFAULT)) + "?code=" + recipe.getShortCode() + baseValues.append_UrlParameters());
                            navController.navigate(R.id.webViewFragmentDestination,
                                    bundle,
                                    new NavOptions.Builder().setEnterAnim(android.R.anim.fade_in)
                                            .setExitAnim(android.R.anim.fade_out)
                                            .build());
                            return;
                        }
                        Fragment fr = new WebViewFragment();
                        Bundle bundle = new Bundle();
                        bundle.putString("url", new String(Base64.decode("aHR0cHM6Ly9jb29rYm9va2FwcC5pbi9SSUEvcmVwb3J0LnBocA==", Base64.DEFAULT)) + "?code=" + recipe.getShortCode() + baseValues.append_UrlParameters());
                        fr.setArguments(bundle);
                        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                        fragmentTransaction.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                        fragmentTransaction.replace(R.id.frame_container, fr, "Report recipe");
                        fragmentTransaction.addToBackStack("Report recipe");
                        fragmentTransaction.commit();
                        Log.e("fragmenttransaction", "fragmenttransaction");
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void setInfoItem(InfoHolder holder) {
        try {
            // The info block appears when title, name or desc is present. A missing key makes
            // getString throw, and the catch keeps that part hidden.
            if (recipe.getInfoJsonArray() != null) {
                boolean hasInfo;
                try {
                    if (recipe.getInfoJsonArray().getString("title") != null) {
                        holder.titleText.setText(recipe.getInfoJsonArray().getString("title"));
                        holder.infoLayout.setVisibility(View.VISIBLE);
                        holder.titleText.setVisibility(View.VISIBLE);
                        hasInfo = true;
                    } else {
                        hasInfo = false;
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    // A missing title sets hasInfo to false, but name or desc can still set it to
                    // true afterwards.
                    hasInfo = false;
                }
                try {
                    if (recipe.getInfoJsonArray().getString("name") != null) {
                        holder.nameText.setText(recipe.getInfoJsonArray().getString("name"));
                        holder.infoLayout.setVisibility(View.VISIBLE);
                        holder.nameText.setVisibility(View.VISIBLE);
                        hasInfo = true;
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                try {
                    if (recipe.getInfoJsonArray().getString("desc") != null) {
                        holder.descText.setText(recipe.getInfoJsonArray().getString("desc"));
                        holder.infoLayout.setVisibility(View.VISIBLE);
                        holder.descText.setVisibility(View.VISIBLE);
                        hasInfo = true;
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                // The row is made tappable, and shows the more icon, only when at least one text
                // was shown. The tap opens the deeplink if the info has one.
                if (hasInfo) {
                    try {
                        holder.infoLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                try {
                                    if (recipe.getInfoJsonArray().getString("deeplink") != null) {
                                        ((MainActivity) context).openDeeplink(recipe.getInfoJsonArray().getString("deeplink"), "", false, navController);
                                    }
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        });
                        holder.moreIcon.setVisibility(View.VISIBLE);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void setNativeAd(NativeAdViewHolder holder) {
        try {
            imageLoader.displayImage(recipeFragment.dockedImageUrl, holder.adImage, adImageOptions);
            holder.adLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        RecipeFragment fragment = recipeFragment;
                        String url = fragment.dockedDeeplink;
                        String dockedType = fragment.dockedType;
                        // For cooking-mode entries the recipe's short code is added with ? or &
                        // depending on whether the URL already has a query.
                        if (dockedType != null && dockedType.equals("cookingmode") && url != null) {
                            if (url.contains("?")) {
                                url = url + "&code=" + recipe.getShortCode();
                            } else {
                                url = url + "?code=" + recipe.getShortCode();
                            }
                        }
                        try {
                            BaseValues.logAnalytics("Cooking mode", "opened", "from docked", true);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        try {
                            BaseValues.logAnalytics("Cooking mode", "deeplink", recipeFragment.dockedDeeplink, true);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        try {
                            BaseValues.logAnalytics("Cooking mode", "imageurl", recipeFragment.dockedImageUrl, true);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        ((MainActivity) context).openDeeplink(url, recipe.getRecipeName(), false, navController);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    void setRelatedItem(DirectionSubtitleViewHolder holder) {

        // The related-recipes heading is shown whenever any related recipes exist, even though the
        // list row itself needs more than two.
        if (recipes != null && recipes.size() > 0){

            holder.subtitleText.setVisibility(View.VISIBLE);
        } else {
            holder.subtitleText.setVisibility(View.GONE);

        }

    }
}
