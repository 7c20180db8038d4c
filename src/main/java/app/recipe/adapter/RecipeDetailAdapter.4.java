package app.recipe.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.garrivia.chickenfree.Data.BaseValues;
import com.garrivia.chickenfree.ModelClasses.Recipe;
import com.garrivia.chickenfree.ModelClasses.UserComments;
import cz.msebera.android.httpclient.Header;
import healthy.smoothie.recipes.R;
import java.util.ArrayList;
import java.util.Iterator;
import org.json.JSONArray;
import org.json.JSONObject;

public class RecipeDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

  final Recipe recipe;

  final ArrayList<String> ingredientIds;
  Context context;

  final View rootView;
  int infoPosition;
  int relatedPosition;
  int commentsPosition;
  Boolean allIngredientsAdded;

  int count;
  int count2 = 0;

  boolean isCollectionsLoaded = false;
  private Integer nativeAdPosition;

  // The view type is the position of the item's type key in ingredientIds.
  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup paramViewGroup, int viewCount) {

    RecyclerView.ViewHolder viewHolder = null;

    View view;
    // The view type is an index into ingredientIds, so each case records that index for the item
    // kinds that are later refreshed with notifyItemChanged. This only works while each such kind
    // sits at the same list position as its type index.
    switch (ingredientIds.get(viewCount)) {

      case "related": {
        view = LayoutInflater.from(paramViewGroup.getContext()).inflate(R.layout.more_recipes_list,
               paramViewGroup, false);
        viewHolder = new CategoryViewHolder(view);
        // Kept so the related-recipes row can be refreshed on its own later.
        relatedPosition = viewCount;
      } break;

      case "cocktailItem": {
        view = LayoutInflater.from(paramViewGroup.getContext()).inflate(R.layout.cocktail_details,
               paramViewGroup, false);
        viewHolder = new CocktailHolder(view);
      } break;

      case "multiplycount": {
        view = LayoutInflater.from(paramViewGroup.getContext()).inflate(
               R.layout.nutrition_info_title, paramViewGroup, false);
        viewHolder = new MultiplyCountHolder(view);
      } break;

      case "optionsStartCooking": {
        view = LayoutInflater.from(paramViewGroup.getContext()).inflate
               (R.layout.new_like_to_cook, paramViewGroup, false);
        viewHolder = new CountsViewHolder(view);
      } break;

      case "explore": {
        view = LayoutInflater.from(paramViewGroup.getContext()).inflate
               (R.layout.more_recipes_list, paramViewGroup, false);
        viewHolder = new CategoryViewHolder(view);
      } break;

      case "imageUploads": {
        view = LayoutInflater.from(paramViewGroup.getContext()).inflate(R.layout.imageslide,
               paramViewGroup, false);
        viewHolder = new ImageUploadsHolder(view);
        // The index of the image-uploads row is kept in count, not in a field named for it.
        count = viewCount;
      } break;

      case "nativead": {
        view = LayoutInflater.from(paramViewGroup.getContext()).inflate
               (R.layout.nativead_popuplike, paramViewGroup, false);
        viewHolder = new NativeAdViewHolder(view);
      } break;

      case "nativeAdmobAd":
        view = LayoutInflater.from(paramViewGroup.getContext()).inflate
               (R.layout.new_recipe_page_nativead, paramViewGroup, false);
        viewHolder = new NativeAdHolder(view);
        try {
          // Recorded so the ad row can be found again without searching ingredientIds.
          nativeAdPosition = viewCount;
        } catch (Exception e) {
          e.printStackTrace();
        }
        break;

      case "composition": {
        view = LayoutInflater.from(paramViewGroup.getContext()).inflate
               (R.layout.composition_strip, paramViewGroup, false);
        viewHolder = new CompositionHolder(view);
      } break;

      case "info": {
        view = LayoutInflater.from(paramViewGroup.getContext()).inflate
               (R.layout.recipeinfo_layout, paramViewGroup, false);
        viewHolder = new CommentsHeaderViewHolder(view);
        // AttributesLoadTask refreshes this position once the attribute data is stored on the
        // recipe.
        infoPosition = viewCount;
      } break;

      case "ingredientsTitle": {
        view = LayoutInflater.from(paramViewGroup.getContext()).inflate
               (R.layout.new_ingredients_list, paramViewGroup, false);
        viewHolder = new IngredientsTitleHolder(view);
      } break;

      case "optionsMealPlan": {
        view = LayoutInflater.from(paramViewGroup.getContext()).inflate
               (R.layout.new_recipe_button_set2, paramViewGroup, false);
        viewHolder = new ActionsHolder(view);
      } break;

      case "RelatedTitle": {
        view = LayoutInflater.from(paramViewGroup.getContext()).inflate(R.layout.related_title,
               paramViewGroup, false);
        viewHolder = new RelatedTitleHolder(view);
      } break;

      case "comments": {
        view = LayoutInflater.from(paramViewGroup.getContext()).inflate
               (R.layout.comments_layout, paramViewGroup, false);
        viewHolder = new CommentsHolder(view);
        // CommentsLoadTask refreshes this position after loading comments.
        commentsPosition = viewCount;
      } break;

      case "ingredients": {
        view = LayoutInflater.from(paramViewGroup.getContext()).inflate(R.layout
               .new_ingredient_text_layout, paramViewGroup, false);
        viewHolder = new IngredientHolder(view);
      } break;

      case "directionsTitle": {
        view = LayoutInflater.from(paramViewGroup.getContext()).inflate
               (R.layout.new_directions_list, paramViewGroup, false);
        viewHolder = new DirectionSubtitleHolder(view);
      } break;

      case "directions": {
        view = LayoutInflater.from(paramViewGroup.getContext()).inflate(R.layout
               .directions_text_layout, paramViewGroup, false);
        viewHolder = new DirectionsHolder(view);
      } break;

      case "mainImg": {
        view = LayoutInflater.from(paramViewGroup.getContext()).inflate
               (R.layout.new_detailed_img_layout, paramViewGroup, false);
        viewHolder = new MainImageHolder(view);
      } break;

      case "mainVideo": {
        view = LayoutInflater.from(paramViewGroup.getContext()).inflate
               (R.layout.detailed_img_layout_video, paramViewGroup, false);
        viewHolder = new MainVideoHolder(view);
      } break;

      case "share": {
        view = LayoutInflater.from(paramViewGroup.getContext()).inflate
               (R.layout.share_recipe, paramViewGroup, false);
        viewHolder = new ShareHolder(view);
      } break;

      case "sparklePage": {
        view = LayoutInflater.from(paramViewGroup.getContext()).inflate
               (R.layout.sparkle_recycler_view_item, paramViewGroup, false);
        viewHolder = new SparkleTabsHolder(view);
      } break;

      case "calorie": {
        view = LayoutInflater.from(paramViewGroup.getContext()).inflate
               (R.layout.calorie_strip, paramViewGroup, false);
        viewHolder = new CalorieHolder(view);
      } break;

      case "dmca": {
        view = LayoutInflater.from(paramViewGroup.getContext()).inflate
               (R.layout.report_layout, paramViewGroup, false);
        viewHolder = new ReportHolder(view);
      } break;
    }

    // Stays null if the key matches no case, and RecyclerView does not accept a null holder, so
    // every key placed in ingredientIds needs a case here.
    return viewHolder;
  }

  /**
   * Dims the view from full to a quarter opacity over 200 ms, then fires its click listener when
   * the fade ends. The click is delayed by the length of the animation, not fired on touch. No
   * fill-after is set, so the view returns to full opacity afterwards.
   */
  void fadeAndClick(final View viewFade) {
    try {
      Animation animationFade = new AlphaAnimation(1.0f, 0.25f);
      animationFade.setDuration(200);
      animationFade.setAnimationListener(new Animation.AnimationListener() {
        @Override
        public void onAnimationEnd(Animation animation) {
          try {
            // callOnClick does nothing if the view has no listener.
            viewFade.callOnClick();
          } catch (Exception e) {
            e.printStackTrace();
          }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }

        @Override
        public void onAnimationStart(Animation animation) {

        }
      });
      viewFade.startAnimation(animationFade);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public static class IngredientHolder extends RecyclerView.ViewHolder {
    public final TextView ingredientText;
    public final ImageView plusImage;
    public final RelativeLayout ingredientLayout;
    public final LinearLayout ingredientBackground;

    public IngredientHolder(View itemView) {
      super(itemView);
      plusImage = itemView.findViewById(R.id.imagePlus);
      ingredientText = itemView.findViewById(R.id.ingretextPOP);
      ingredientLayout = itemView.findViewById(R.id.rel_ingretext);
      ingredientBackground = itemView.findViewById(R.id.rel_ingretextBG);
    }
  }

  /**
   * The analytics event is logged before the export starts. If logging fails, the export still
   * runs. The early return is reached only if printing that stack trace itself throws.
   */
  public void generatePdf(String type) {
    try {
      BaseValues.logAnalytics("Improvements", type + " pdf generated", recipe.getRecipeName(), false);
    } catch (Exception e) {
      try {
        e.printStackTrace();
      } catch (Exception e1) {
        e1.printStackTrace();
        return;
      }
    }
    try {
      // The export runs only on API 23 (M) and above. Older devices get a notice instead of a
      // file.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        Snackbar.make(rootView, context.getString(R.string.pleasewait), Snackbar.LENGTH_SHORT)
                .show();
        PdfExportTask pdfTask = new PdfExportTask(type);
        // PdfExportTask gets the type string, so the export and the analytics label both use the
        // same value.
        pdfTask.execute();
      } else {
        Snackbar.make(rootView, context.getString(R.string.featurenotavailable),
                Snackbar.LENGTH_LONG).show();
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  // Adds every ingredient not yet added to the stored list, then refreshes the items.
  public void addAllIngredients() {
    try {
      commentsDataSource.open();
      Iterator<String> iterator = recipe.getIngredientsArrayList().iterator();
      int index = 0;
      while (iterator.hasNext()) {
        String ingredient = iterator.next();
        // Already-checked ingredients are skipped, so calling this twice adds no duplicates.
        if (!ingredientChecked.get(index).booleanValue()) {
          // Each ingredient is stored with INGREDIENT_CLEAN_PATTERN matches removed, together with
          // the recipe name and short code.
          commentsDataSource.createComment(INGREDIENT_CLEAN_PATTERN.matcher(ingredient).replaceAll(""),
                  recipe.getRecipeName(), recipe.getShortCode());
          ingredientChecked.set(index, Boolean.TRUE);
        }
        index++;
      }
      // This runs only when the loop ends without an exception, because close is not in a finally
      // block.
      commentsDataSource.close();
      // The flag is set before the refresh, so the rows bound during notifyDataSetChanged see the
      // new state.
      allIngredientsAdded = Boolean.TRUE;
      Log.e("notify", "notify data set changed");
      // A full refresh is used because any number of ingredient rows may have changed state.
      notifyDataSetChanged();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public void showOpenFileDialog() {
    // This matches the API level check in generatePdf. On older versions no file is written, so no
    // dialog is shown.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      try {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Recipe Saved to Downloads.");
        builder.setMessage("Do you want to open the file ?");
        builder.setPositiveButton("yes", new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            try {
              // Errors from opening the file are caught here, so a failed open leaves the dialog
              // flow quiet.
              openSavedFile();
            } catch (Exception e) {
              e.printStackTrace();
            }
          }
        });
        // Choosing "No" only closes the dialog.
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
          }
        });
        builder.create().show();
      } catch (Exception e) {
      }
    }
  }

  /**
   * Used for the "optionsStartCooking" row.
   */
  public static class CountsViewHolder extends RecyclerView.ViewHolder {
    TextView recipeCountLabel;
    TextView forkCountLabel;
    CardView favouriteButtonLayout;
    CardView forkButtonLayout;

    public CountsViewHolder(View itemView) {
      super(itemView);
      recipeCountLabel = itemView.findViewById(R.id.recipe_count_label);
      forkCountLabel = itemView.findViewById(R.id.fork_count_label);
      favouriteButtonLayout = itemView.findViewById(R.id.favourite_button_layout);
      forkButtonLayout = itemView.findViewById(R.id.fork_button_layout);
    }
  }

  public static class IngredientsTitleHolder extends RecyclerView.ViewHolder {
    public TextView subtitleText;

    public IngredientsTitleHolder(View itemView) {
      super(itemView);
      subtitleText = itemView.findViewById(R.id.subtitle);
    }
  }

  /**
   * Despite its name, this holder binds the "info" row, and infoPosition points to it.
   */
  public static class CommentsHeaderViewHolder extends RecyclerView.ViewHolder {
    public TextView commentsTitle;
    public TextView commentsWriteNew;
    public TextView infoTitleDesc;
    LinearLayout commentLayout;
    View directionView;

    public CommentsHeaderViewHolder(View itemView) {
      super(itemView);
      commentsTitle = itemView.findViewById(R.id.commentsTitle);
      commentsWriteNew = itemView.findViewById(R.id.commentsWriteNew);
      infoTitleDesc = itemView.findViewById(R.id.infoTitleDesc);
      commentLayout = itemView.findViewById(R.id.comment_rel);
      directionView = itemView.findViewById(R.id.cus_view_dir);
    }
  }

  public static class DirectionSubtitleHolder extends RecyclerView.ViewHolder {
    public TextView subtitleText;

    public DirectionSubtitleHolder(View itemView) {
      super(itemView);
      subtitleText = itemView.findViewById(R.id.subtitledir);
    }
  }

  public static class MainImageHolder extends RecyclerView.ViewHolder {
    ImageView recipeImage, mainImage;
    TextView categoryName, timeText;
    View favouriteLayout, mealPlanLayout, servingsLayout, converterLayout;
    RatingBar ratingBar;
    CardView sparkleCard;

    MainImageHolder(View itemView) {
      super(itemView);
      categoryName = itemView.findViewById(R.id.category_name);
      mainImage = itemView.findViewById(R.id.mainimg);
      recipeImage = itemView.findViewById(R.id.recipe_img);
      timeText = itemView.findViewById(R.id.time_text_grid);
      favouriteLayout = itemView.findViewById(R.id.favourite_button_layout);
      mealPlanLayout = itemView.findViewById(R.id.mealplan_button_layout);
      servingsLayout = itemView.findViewById(R.id.servings_button_layout);
      converterLayout = itemView.findViewById(R.id.converter_button_layout);
      ratingBar = itemView.findViewById(R.id.ratingBar);
      sparkleCard = itemView.findViewById(R.id.sparkleCardView);
    }
  }

  /**
   * Used for "nativeAdmobAd". The "nativead" key uses NativeAdViewHolder instead.
   */
  public static class NativeAdHolder extends RecyclerView.ViewHolder {
    public final TextView headline, callToAction, price;
    public final ImageView appIcon;
    public final RatingBar stars;
    public final LinearLayout adLayout;
    public final CardView moreCard;

    public NativeAdHolder(View itemView) {
      super(itemView);
      appIcon = itemView.findViewById(R.id.appinstall_app_icon);
      headline = itemView.findViewById(R.id.appinstall_headline);
      price = itemView.findViewById(R.id.appinstall_price);
      stars = itemView.findViewById(R.id.appinstall_stars);
      moreCard = itemView.findViewById(R.id.moreCardView);
      callToAction = itemView.findViewById(R.id.appinstall_call_to_action);
      adLayout = itemView.findViewById(R.id.adviewLinear);
    }
  }

  /**
   * Holds the percentage text, progress bar and card for each of carbs, protein and fat.
   */
  public static class CompositionHolder extends RecyclerView.ViewHolder {
    public TextView carbsPercentage, proteinPercentage, fatPercentage, compositionText;
    public ProgressBar carbsProgress, proteinProgress, fatProgress;
    public CardView carbsCard, proteinCard, fatCard;

    public CompositionHolder(View itemView) {
      super(itemView);
      carbsPercentage = itemView.findViewById(R.id.carbs_perentage);
      carbsProgress = itemView.findViewById(R.id.carbsProgressBar);
      proteinPercentage = itemView.findViewById(R.id.protein_perentage);
      proteinProgress = itemView.findViewById(R.id.proteinProgressBar);
      fatPercentage = itemView.findViewById(R.id.fat_perentage);
      fatProgress = itemView.findViewById(R.id.fatProgressBar);
      compositionText = itemView.findViewById(R.id.compositionText);
      carbsCard = itemView.findViewById(R.id.carbs_card);
      proteinCard = itemView.findViewById(R.id.protein_card);
      fatCard = itemView.findViewById(R.id.fat_card);
    }
  }

  public static class MainVideoHolder extends RecyclerView.ViewHolder {
    public final TextView mainTitle,timeText;
    public final ImageView favImage;

    public MainVideoHolder(View itemView) {
      super(itemView);
      mainTitle = itemView.findViewById(R.id.maintitle);
      favImage = itemView.findViewById(R.id.imagefav1sd);
      timeText = itemView.findViewById(R.id.timetext);
    }
  }

  /**
   * Used for the "optionsMealPlan" row.
   */
  public static class ActionsHolder extends RecyclerView.ViewHolder {
    RelativeLayout converterButtonLayout, followButtonLayout, servingsButtonLayout, favouriteButtonLayout;
    TextView recipeCountLabel;
    ImageView recipeImage;

    public ActionsHolder(View itemView) {
      super(itemView);
      recipeCountLabel = itemView.findViewById(R.id.recipe_count_label);
      converterButtonLayout = itemView.findViewById(R.id.converter_button_layout);
      followButtonLayout = itemView.findViewById(R.id.follow_button_layout);
      servingsButtonLayout = itemView.findViewById(R.id.servings_button_layout);
      favouriteButtonLayout = itemView.findViewById(R.id.favourite_button_layout);
      recipeImage = itemView.findViewById(R.id.recipe_img);
    }
  }

  public static class SparkleTabsHolder extends RecyclerView.ViewHolder {
    public ViewPager2 viewPager;
    public TabLayout tabLayout;
    public TextView subHeadingText;

    public SparkleTabsHolder(View itemView) {
      super(itemView);
      subHeadingText = itemView.findViewById(R.id.subHeadingText);
      viewPager = itemView.findViewById(R.id.viewPager);
      tabLayout = itemView.findViewById(R.id.tabLayoutRecipe);
    }
  }

  public static class MultiplyCountHolder extends RecyclerView.ViewHolder {
    public final TextView multiplyCount;

    public MultiplyCountHolder(View itemView) {
      super(itemView);
      multiplyCount = itemView.findViewById(R.id.multiply_count);
    }
  }

  /**
   * Loads the recipe's attribute object and stores it as a string on the recipe, for the "info"
   * row.
   */
  public class AttributesLoadTask extends AsyncTask<Void, Void, Void> {
    protected void onPreExecute() {}

    /**
     * The URL is the decoded base address followed by the page code, type=attr and the shared URL
     * parameters.
     */
    protected Void doInBackground(Void... params) {
      try {
        String finalUrl = new String(Base64.decode("aHR0cHM6Ly9jb29rYm9va2FwcC5pbi9SSUEvZ3JpZC5waHA=", Base64.DEFAULT)) + "?page="
                + recipe.getShortCode() + "&type=attr"
                + baseValues.append_UrlParameters();
        // The get call only starts the request. This method returns without waiting for the
        // response handler.
        baseValues.get_syncObj().get(finalUrl, new AsyncHttpResponseHandler() {
          @Override
          public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            try {
              JSONObject jsonObject = new JSONObject(new String(responseBody));
              // Only the "attr" object is kept, serialized back to a string. A missing key or bad
              // JSON leaves the recipe's previous value unchanged.
              recipe.setInfoJsonArray(jsonObject.getJSONObject("attr").toString());
            } catch (Exception e) {
            }
          }

          @Override
          public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
          }
        });
      } catch (Exception e) {
        e.printStackTrace();
      }
      return null;
    }

    protected void onPostExecute(Void result) {
      try {
        // While flagU is set, the row is not refreshed.
        if (!flagU)
          notifyItemChanged(infoPosition);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Loads the comment count and the list of comments into a new UserComments, for the "comments"
   * row.
   */
  public class CommentsLoadTask extends AsyncTask<Void, Void, Void> {
    protected void onPreExecute() {
    }

    protected Void doInBackground(Void... params) {
      try {
        // A new object is made on every run, so comments from an earlier load are not mixed with
        // this one.
        currentComment = new UserComments();
        String finalUrl = "https://recipes.example/api/comments.php?type=json&code=" + recipe.getShortCode()
                + baseValues.append_UrlParameters();
        baseValues.get_syncObj().get(finalUrl, new AsyncHttpResponseHandler() {
          @Override
          public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            // An empty body leaves currentComment with no count and no comments.
            if (responseBody != null) {
              try {
                JSONObject jsonObject = new JSONObject(new String(responseBody));
                // The count is stored as the server's string. It is not parsed into a number.
                currentComment.setTotal_count(jsonObject.getString("count"));
                JSONArray jsonArray = jsonObject.getJSONArray("comments");
                for (int i = 0; i < jsonArray.length(); i++) {
                  JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                  // Each comment is stored at its array index with its name and value. If parsing
                  // fails part way, the entries stored so far are kept.
                  currentComment.setUserComment(jsonObject1.getString("name"), jsonObject1.getString("value"), i);
                }
              } catch (Exception e) {
              }
            }
          }

          @Override
          public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
          }
        });
      } catch (Exception e) {
        e.printStackTrace();
      }
      return null;
    }

    protected void onPostExecute(Void result) {
      try {
        // Uses the position recorded when the comments holder was created. While flagU is set, the
        // row is not refreshed.
        if (!flagU)
          notifyItemChanged(commentsPosition);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }


}
