/*
 * Builds and binds the rows of a recipe detail list, where rowKinds holds one string key per row
 * and both onCreateViewHolder and onBindViewHolder switch on that key to pick a holder class and a
 * binder method. The constructor reads the shopping-list state of each ingredient from a local
 * store into ingredientChecked. It also starts background loads of comments and extra attributes,
 * which later refresh their rows through positions recorded when those holders are created. Most
 * buttons share a two-tap gate built on fadeAndClick. Their actions reach the local databases,
 * HTTP endpoints built with baseValues, navigation through a NavController or fragment
 * transactions, share and notification intents, and PDF export through PdfExportTask,
 * buildRecipePdf, savePdf and then printRecipe or showOpenFileDialog. Nested adapters fill the
 * related-recipes, explore-categories, equipment and ingredient-converter lists.
 */
package app.recipe.adapter;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.pdf.PdfDocument;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.print.PrintManager;
import android.print.pdf.PrintedPdfDocument;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.navigation.NavController;
import androidx.navigation.NavOptions;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.garrivia.chickenfree.Activities.ImportActivity;
import com.garrivia.chickenfree.Activities.MainActivity;
import com.garrivia.chickenfree.Data.BaseValues;
import com.garrivia.chickenfree.Data.CommentsDataSource;
import com.garrivia.chickenfree.Data.SparkleRecipeData;
import com.garrivia.chickenfree.MagicSparkle.MagicSparkleActivity;
import com.garrivia.chickenfree.MainFragments.CollectionsFragment;
import com.garrivia.chickenfree.MainFragments.GridFragment;
import com.garrivia.chickenfree.MainFragments.RecipeFragment;
import com.garrivia.chickenfree.MainFragments.ShoppingList;
import com.garrivia.chickenfree.ModelClasses.Category;
import com.garrivia.chickenfree.ModelClasses.Collection;
import com.garrivia.chickenfree.ModelClasses.Recipe;
import com.garrivia.chickenfree.ModelClasses.UserComments;
import com.garrivia.chickenfree.OtherFragments.AddToMealPlannerFragment;
import com.garrivia.chickenfree.OtherFragments.Tutorial_Slider;
import com.garrivia.chickenfree.OtherFragments.WebViewFragment;
import com.garrivia.chickenfree.SqliteClasses.DB_Sqlite_Operations;
import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import cz.msebera.android.httpclient.Header;

import healthy.smoothie.recipes.R;

import helpers.SparkleHelper;

import assistant.AssistantPremiumDialog;

import premium.PremiumDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * RecyclerView adapter for the recipe detail screen.
 */
public class RecipeDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * When true, taps on the favourite and meal-plan buttons in the header row open the premium
     * dialog and return before any other work. It is public, so code outside the adapter can
     * switch it.
     */
    public boolean isOnlineMode;
    /**
     * The recipe that every row binds. The constructor sets its original short code,
     * ServingsUpdateTask replaces its ingredients, and an offline bind can overwrite its image URL
     * with the thumbnail URL.
     */
    final Recipe recipe;
    /**
     * Read with the adapter position in setIngredientItems, so it needs an entry at every position
     * that holds an "ingredients" row. Other positions are never looked up.
     */
    final ArrayList<Integer> ingredientIndexes;
    /**
     * One key per row, in display order. Its size is the item count. Each key must have a case in
     * onCreateViewHolder, or a null holder is returned. A key with no case in onBindViewHolder
     * binds nothing.
     */
    final ArrayList<String> rowKinds;
    /**
     * Used by the fragment-transaction branch of each navigation when BaseValues.newTransition is
     * false. navController serves the other branch.
     */
    private final FragmentManager fragmentManager;
    /**
     * Anchor view for most Snackbar messages shown by this adapter.
     */
    final View rootView;
    /**
     * Set to true after a converter row tap has run its navigation call without throwing. It is
     * public so other code can read it.
     */
    public boolean converted = false;
    SparkleHelper sparkleHelper;
    /**
     * List supplied by the caller. setSparkleItem copies and reverses it on each bind and never
     * reorders the list itself.
     */
    ArrayList<SparkleRecipeData> sparkleRecipes;
    /**
     * May arrive null. onBindViewHolder then replaces it with the ImageLoader singleton before any
     * row uses it.
     */
    private ImageLoader imageLoader;
    /**
     * Supplies the docked image URL, deeplink and type read by setNativeAd, and the pop-in ad
     * string copied onto a related recipe before it opens.
     */
    RecipeFragment recipeFragment;
    /**
     * Replaced from the collections database each time a favourite tap rebuilds the collections
     * sheet. Card listeners read this field at click time, so they index into the list from the
     * latest rebuild.
     */
    ArrayList<Collection> collections = new ArrayList<>();
    /**
     * Names of the collections that hold this recipe. It is reloaded from the database on each
     * favourite tap, edited in place as collection cards are toggled, and sent whole by
     * syncCollectionsToServer.
     */
    ArrayList<String> recipeCollectionNames = new ArrayList<>();
    int count2 = 0;
    String[] ingredientLines = new String[100];
    String[] directionNames = new String[100];
    /**
     * Two-tap gate flag of the watch button in the actions row. It is true between the first tap
     * and the replayed click from fadeAndClick.
     */
    boolean watchBusy;
    boolean dirty = false, pendingUpdate = false;
    boolean isCollectionsLoaded = false;
    int collectionButtonState = 0;
    /**
     * When true, the constructor stores the short code with "-fork" appended as the original short
     * code. setItemDetails unboxes it, so a null value skips the time text and favourite icon
     * setup there.
     */
    Boolean isBoxed;
    boolean imgRequested;
    /**
     * True when every ingredient is in the shopping list. It decides which label, icon and action
     * setOptionsMealPlanItem binds to the shopping button.
     */
    Boolean allIngredientsAdded = false;
    /**
     * One flag per recipe ingredient, in ingredient order, telling whether that ingredient is in
     * the shopping list. The constructor fills it so its size equals the ingredient count, and
     * every add, remove and rescale path reads and writes it by that index.
     */
    ArrayList<Boolean> ingredientChecked = new ArrayList<>();
    /**
     * Whether the local store holds any entries under this recipe's name. It is read at
     * construction and again after a servings change.
     */
    Boolean inShoppingList = false;
    /**
     * exploreLoaded becomes true once setExploreItem has attached the category list. After that,
     * later binds neither attach a new adapter nor hide the row.
     */
    boolean directionsLoaded = false, ingredientsLoaded = false, exploreLoaded = false;
    int relatedState = 0;
    Boolean isFavourite = false;
    /**
     * Adapter positions recorded in onCreateViewHolder for rows that the background tasks refresh
     * with notifyItemChanged. Each stays -1 until its holder is created.
     */
    int infoPosition = -1, relatedPosition = -1, commentsPosition = -1,
            imageUploadsPosition = -1;
    /**
     * MainActivity.recipeList, read in the constructor. It stays null when the context is not a
     * MainActivity. The related rows show it only when it has more than two entries.
     */
    ArrayList<Recipe> recipes;
    boolean showTip = false, isHighlighted = false;
    String selectedName = null;
    Boolean isSaved = false;
    boolean isLoadingImages;
    String label = "img";
    /**
     * Local shopping-list store, keyed by recipe name and by ingredient text with apostrophes
     * stripped. Each use opens it and closes it afterwards, so a close is needed on every path
     * that opens it.
     */
    private final CommentsDataSource commentsDataSource;
    /**
     * Favourites database taken from baseValues. It is opened readable or writable around each use
     * and closed after it.
     */
    DB_Sqlite_Operations dbOperations;
    private final BaseValues baseValues;
    int pendingCount = 0, totalCount = 0;
    /**
     * Cast to MainActivity in many places. Sheets, login, deeplinks, analytics and the related
     * lists all assume the adapter was created with that activity as its context.
     */
    Context context;
    int position = 0;
    ArrayList<String> collectionNames = new ArrayList<String>(2);
    String layoutMode = "normal";
    Boolean isPublic = false;
    int rating = 0;
    Boolean isFromFork = false;
    Boolean isAddedToWatch = false, isMuted = false, isHidden = false;
    String[] tags = null;
    int prepTime = 0, cookTime = 0;
    boolean hasPhotos, hasVideo, shareBusy, shoppingBusy;
    String shortCodeFork = null;
    ArrayList<String> pendingCollectionNames = new ArrayList<String>(2);
    ArrayList<String> recipeNames = new ArrayList<String>(21);
    Boolean isRecipeOnWatch = false;
    boolean isReadOnly = false;
    boolean isRefreshing = false;
    /**
     * Removes every apostrophe from ingredient text before it is stored in, looked up in or
     * deleted from the shopping list, so "Baker's yeast" is kept as "Bakers yeast". All of these
     * paths must strip the same way, or a lookup would miss the stored row.
     */
    private static final Pattern APOSTROPHE_PATTERN = Pattern.compile("'", Pattern.LITERAL);
    private static final Pattern DOUBLE_ASTERISK_PATTERN = Pattern.compile("\\*\\*");
    /**
     * Used for preferences keyed by its package name, for display metrics and for starting the
     * sparkle screen.
     */
    Activity activity;
    View headerView;

    private Integer nativeAdPosition = -1;
    RecyclerView recyclerView;
    /**
     * Created by CommentsLoadTask before its request runs. setCommentsItem keeps the comments row
     * hidden while this is null or has no total count.
     */
    private UserComments currentComment = null;
    /**
     * MainActivity.currentPosition read at construction, or 0 if that read fails.
     * RelatedRecipesAdapter uses it as the offset of the first related card.
     */
    private int lastPosition = 0;
    /**
     * Both option sets cache on disk and in memory and fade in over 800 ms. Only the main-image
     * set shows the default recipe drawable while loading, on failure and for an empty URI.
     */
    DisplayImageOptions fadeInImageOptions, adImageOptions;
    boolean stateFlag = false;
    String description;
    boolean extraFlag;
    Boolean flag;
    /**
     * Two-tap gate flags, one per button, so a pending replay on one button does not affect
     * another. Each is true only between a first tap and the replayed click.
     */
    boolean favouriteBusy, relatedListAttached, printBusy, mealPlanBusy, converterBusy;
    int pageIndex;
    String httpsString;
    /**
     * Used by every navigation branch taken when BaseValues.newTransition is true, so it must be
     * set before those buttons are tapped.
     */
    NavController navController;
    ArrayList<String> directionsStringsArray;
    ArrayList<String> extraItems;
    boolean isR2Loaded = false;
    /**
     * While true, the background tasks skip their row refresh and binding skips the main image
     * load. A favourite tap clears it and loads the main image.
     */
    boolean flagU = false;
    String recipeName;
    String selectedTitle;

    public RecipeDetailAdapter(Context context, final Recipe recipe, ArrayList<Integer> ingredientIndexes,
                               ArrayList<String> rowKinds, int position, BaseValues baseValues, Boolean isBoxed, View rootView,
                               Typeface tfRegular, Typeface tfBold, Typeface tfBoldItalic, Typeface tfLight, Typeface tfMedium, FragmentManager fragmentManager,
                               ImageLoader imageLoader, View headerView, RecipeFragment recipeFragment, boolean isOnlineMode,
                               RecyclerView recyclerView, Activity activity, Category category, SparkleHelper sparkleHelper, ArrayList<SparkleRecipeData> sparkleRecipes) {
        this.context = context;
        this.isBoxed = isBoxed;
        this.ingredientIndexes = ingredientIndexes;
        this.rowKinds = rowKinds;
        this.baseValues = baseValues;
        this.recipe = recipe;
        this.fragmentManager = fragmentManager;
        this.activity = activity;
        this.isOnlineMode = isOnlineMode;
        this.recyclerView = recyclerView;
        this.rootView = rootView;
        this.sparkleRecipes = sparkleRecipes;

        // recipes and lastPosition come from MainActivity. With any other context the cast throws,
        // the catch logs it, recipes stays null and lastPosition stays 0.
        try {
            recipes = ((MainActivity) context).recipeList;
            lastPosition = ((MainActivity) context).currentPosition;
        } catch (Exception e) {
            e.printStackTrace();
        }

        this.imageLoader = imageLoader;
        this.headerView = headerView;
        this.recipeFragment = recipeFragment;
        this.sparkleHelper = sparkleHelper;

        // The store is opened here only for the ingredient scan below, and it is closed again
        // before the background tasks start.
        commentsDataSource = new CommentsDataSource(context);
        commentsDataSource.open();

        dbOperations = baseValues.db_sqlite_operations;
        // Shopping-list entries are keyed by recipe name, so two recipes with the same name share
        // one set of entries.
        inShoppingList = commentsDataSource.checkRecipeInShoppingList(recipe.getRecipeName());
        int noOfIngredients = recipe.getIngredientsArrayList().size();

        try {
            // When isBoxed is true the short code gets "-fork" appended, so "abc12" is stored as
            // "abc12-fork". This value keys the local collection entries and the collection sync
            // requests. A null isBoxed throws here, the catch logs it, and the value is left
            // unset.
            recipe.setShort_code_original(isBoxed ? (recipe.getShortCode() + "-" + "fork") : recipe.getShortCode());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Each ingredient is looked up with apostrophes stripped. The flags are added at index i
        // in order, so flag i always belongs to ingredient i.
        if (inShoppingList) {
            try {
                boolean unchecked = false;
                for (int i = 0; i < noOfIngredients; i++) {
                    if (commentsDataSource.checkDuplicate
                            (APOSTROPHE_PATTERN.matcher(recipe.getIngredientsArrayList().get(i)).replaceAll(""), recipe.getRecipeName())) {
                        ingredientChecked.add(i, true);
                    } else {
                        ingredientChecked.add(i, false);
                        unchecked = true;
                    }
                }
                // allIngredientsAdded becomes true only if no lookup missed. An empty ingredient
                // list also leaves it true when the recipe has shopping entries.
                if (!unchecked) {
                    allIngredientsAdded = true;
                }
            } catch (Exception e) {
                // If any lookup throws, the fallback below replaces the entries with a false
                // entry for each ingredient.
                e.printStackTrace();
                ingredientChecked.clear();
                for (int i = 0; i < noOfIngredients; i++) {
                    ingredientChecked.add(false);
                }
            }
        } else {
            // With no shopping entries for this recipe name, every flag starts false without a
            // lookup per ingredient.
            for (int i = 0; i < noOfIngredients; i++) {
                ingredientChecked.add(false);
            }
        }

        // Closed before the tasks start. Later paths reopen the store themselves.
        commentsDataSource.close();

        // The options are built once here and reused for every image request made by this adapter.
        try {
            fadeInImageOptions = new DisplayImageOptions.Builder()
                    .cacheOnDisk(true).cacheInMemory(true)
                    .displayer(new FadeInBitmapDisplayer(800, true, false, false))
                    .resetViewBeforeLoading(true)
                    .showImageForEmptyUri(R.drawable.recipe_default2)
                    .showImageOnFail(R.drawable.recipe_default2)
                    .showImageOnLoading(R.drawable.recipe_default2).build();

            adImageOptions = new DisplayImageOptions.Builder()
                    .cacheOnDisk(true).cacheInMemory(true)
                    .displayer(new FadeInBitmapDisplayer(800, true, false, false))
                    .resetViewBeforeLoading(true)
                    .build();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Comments and attributes are fetched only when online; otherwise their rows keep their
        // first binding. Both tasks run on the thread-pool executor, so they can overlap with each
        // other and with other tasks.
        if (BaseValues.isOnline(context, false)) {
            try {
                new CommentsLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                new AttributesLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reports the recipe's full collection list to the server in one GET request. The names are
     * joined with commas, so ["Soups","Quick"] becomes "Soups,Quick", and a null or empty list
     * becomes "". On success, operation 1 also records the named collection as synced in the local
     * collections table. Other operations and failed requests change nothing locally.
     */
    private void syncCollectionsToServer(final Recipe recipe, ArrayList<String> collectionNames, final String name, final int operation, final String time) {
        try {
            String joinedNames = "";
            if (collectionNames != null && collectionNames.size() > 0) {
                for (int k = 0; k < collectionNames.size(); k++) {
                    try {
                        if (k != 0) {
                            joinedNames += ",";
                        }
                        joinedNames += collectionNames.get(k);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            // The short code, the time and the joined names are each URL-encoded, and the shared
            // parameters from append_UrlParameters are added between them. The base address is
            // kept encoded in the string and decoded when the request is built.
            String url = new String(Base64.decode("aHR0cHM6Ly9jb29rYm9va2FwcC5pbi9SSUEvbm9sYW5BcGkucGhw", Base64.DEFAULT)) + "?code=" + URLEncoder.encode(recipe.getShort_code_original()) + "&added_time=" + URLEncoder.encode(time) + baseValues.append_UrlParameters() + "&collections=" + URLEncoder.encode(joinedNames);

            // Only onSuccess does any work. Start, retry and failure are ignored, so a failed sync
            // is not retried here.
            baseValues.get_asyncObj().get(url, new AsyncHttpResponseHandler() {
                @Override
                public void onStart() {
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    try {
                        if (operation == 1) {
                            // The collections database is opened writable only for this insert and
                            // closed right after it.
                            baseValues.db_sqlite_operations_collections.openWritable();
                            baseValues.db_sqlite_operations_collections.insertSyncedCollections(name, recipe.getShort_code_original());
                            baseValues.db_sqlite_operations_collections.close();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                }

                @Override
                public void onRetry(int retryNo) {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the favourite state for the recipe's short code, 1 for set and 0 for cleared. Only
     * after a successful response is the same state written again locally, with a last argument of
     * 1 instead of the 0 used by the caller's local write. A failed request leaves that earlier
     * local write as it is.
     */
    private void setFavouriteOnServer(final int favState, final Recipe recipe) {
        // Uses getShortCode, not the original short code used by the collection sync, so any
        // "-fork" suffix is not sent here.
        String link = new String(Base64.decode("aHR0cHM6Ly9jb29rYm9va2FwcC5pbi9SSUEvZ3JpZC5waHA=", Base64.DEFAULT)) + "?type=setFavourite&page=" + recipe.getShortCode() + "&favstatus=" + favState + baseValues.append_UrlParameters();
        baseValues.get_asyncObj().get(link, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    dbOperations.openWritable();
                    dbOperations.insertFavourite(recipe, favState, 1);
                    dbOperations.close();
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            }

            @Override
            public void onRetry(int retryNo) {
            }
        });
    }


    /**
     * Turns MainActivity's shared collections sheet into a form for naming a new collection. It
     * clears the cards, shows the recipe image and the edit field, and wires the action card to
     * Cancel or Done as the typed text changes.
     */
    private void showCollectionPicker(final ArrayList<String> array) {
        try {
            // Loaded once when the picker opens. The text watcher compares each keystroke against
            // this snapshot to spot duplicate names.
            final ArrayList<String> collectionNames = baseValues.db_sqlite_operations_collections.getAllCollectionNames();
            // collectionButtonState drives the action button. 0 means the button reads Cancel and only hides the
            // sheet. 1 means it reads Done and creates the typed collection. The state is reset
            // on each open so stale text from the last visit cannot create a collection.
            collectionButtonState = 0;
            // The views live in MainActivity.collectionsView, which the favourite flow also fills,
            // so the cards it left behind are removed first.
            final LinearLayout collectionsLin = (LinearLayout) ((MainActivity) context).collectionsView.findViewById(R.id.linCollections);
            try {
                collectionsLin.removeAllViews();
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                imageLoader.displayImage(recipe.getImgUrl(), (ImageView) ((MainActivity) context).collectionsView.findViewById(R.id.newCollectionImageView));
            } catch (Exception e) {
                e.printStackTrace();
            }

            final TextView tv = (TextView) ((MainActivity) context).collectionsView.findViewById(R.id.moreButton);
            TextView catHeading = (TextView) ((MainActivity) context).collectionsView.findViewById(R.id.catHeading);
            final CardView moreCardView = (CardView) ((MainActivity) context).collectionsView.findViewById(R.id.moreCardView);

            try {
                // Index 3 of topchip_colors marks the Cancel state and index 0 the Done state. The
                // card starts in Cancel to match the reset state.
                moreCardView.setCardBackgroundColor(context.getResources().getIntArray(R.array.topchip_colors)[3]);
            } catch (Exception e) {
                e.printStackTrace();
            }

            final EditText newCollectionEdit = (EditText) ((MainActivity) context).collectionsView.findViewById(R.id.newCollectionEdittext);

            try {
                newCollectionEdit.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                e.printStackTrace();
            }

            LayoutInflater.from(context);

            moreCardView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    try {
                        // In the Done state the typed text becomes a new collection that holds
                        // this recipe. It is stored with the image URL, original short code, name
                        // and a millisecond timestamp, and the same timestamp is sent with the
                        // sync.
                        if (collectionButtonState == 1) {
                            final Collection collection = new Collection();
                            collection.setName(newCollectionEdit.getText().toString());
                            final String time = String.valueOf(System.currentTimeMillis());
                            baseValues.db_sqlite_operations_collections.insertCollection(collection, recipe.getImgUrl(), recipe.getShort_code_original(), recipe.getRecipeName(), time);
                            // The new name is appended to recipeCollectionNames, which keeps names from
                            // earlier creations. Each sync therefore sends every collection
                            // created through this adapter so far.
                            recipeCollectionNames.add(collection.getName());
                            syncCollectionsToServer(recipe, recipeCollectionNames, collection.getName(), 1, time);
                        }
                        ((MainActivity) context).setCollectionsSheetHidden(true);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            newCollectionEdit.addTextChangedListener(new TextWatcher() {

                public void afterTextChanged(Editable s) {
                }

                public void beforeTextChanged(CharSequence s, int start,
                                              int count, int after) {
                }

                // Empty text, or text that matches a stored name exactly or in lower case, selects
                // Cancel. With "soups" stored, typing "Soups" matches through the lower-case
                // check. With "Soups" stored, typing "soups" matches neither check and enables
                // Done.
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if (s.toString().isEmpty() || collectionNames.contains(s.toString()) || collectionNames.contains(s.toString().toLowerCase())) {
                        try {
                            tv.setText(R.string.cancel);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            collectionButtonState = 0;
                            moreCardView.setCardBackgroundColor(context.getResources().getIntArray(R.array.topchip_colors)[3]);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        try {
                            tv.setText(R.string.done_label);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            collectionButtonState = 1;
                            moreCardView.setCardBackgroundColor(context.getResources().getIntArray(R.array.topchip_colors)[0]);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

            });
            ((MainActivity) context).setCollectionsSheetHidden(false);

            // Any focus change, gained or lost, posts a request for the soft keyboard. Posting
            // defers the request to a later turn of the view's message queue.
            newCollectionEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                public void onFocusChange(View view, boolean hasFocus) {
                    newCollectionEdit.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(newCollectionEdit, InputMethodManager.SHOW_IMPLICIT);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            });

            try {
                // Requesting focus fires the listener above, which asks for the keyboard.
                newCollectionEdit.requestFocus();
            } catch (Exception e) {
                e.printStackTrace();
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts a notification with the fixed id 1. Its main page has the recipe title and a hint. The
     * wearable pages hold one direction each, and a final page carries a share action. Because the
     * id is fixed, a later call replaces an earlier notification.
     */
    private void shareToWatch() {
        try {

            final String imgUrl = recipe.getThumb_url();

            final ArrayList<String> directionsList = recipe.getDirectionsArrayList();

            // Create builder for the main notification
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "Others").
                    setSmallIcon(2131231091)
                    .setContentTitle(recipe.getRecipeName())
                    .setContentText("Swipe to read directions on watch");

            try {
                // Only a bitmap already in the memory cache is used as the large icon. With none
                // cached, get(0) throws, the catch logs it, and the notification is posted without
                // an icon.
                final Bitmap image = MemoryCacheUtils.findCachedBitmapsForImageUri(imgUrl, ImageLoader.getInstance().getMemoryCache()).get(0);
                builder.setLargeIcon(image);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Create a big text style page for each direction
            ArrayList<Notification> pages = new ArrayList<>();

            // Page titles count from 1, so the third of five directions is titled "Step 3 of 5".
            for (int i = 0; i < directionsList.size(); i++) {
                NotificationCompat.BigTextStyle bigStyle = new NotificationCompat.BigTextStyle();
                bigStyle.setBigContentTitle("Step " + (i + 1) + " of " + directionsList.size()).bigText(directionsList.get(i));
                pages.add(new NotificationCompat.Builder(context, "Others").setStyle(bigStyle).build());
            }

            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_TEXT, "#recipes https://share.example/app #recipebox");
            // From API 23 the pending intent is marked immutable. Both branches are one-shot, so
            // the share action can fire at most once.
            PendingIntent shareAction =
            Build.VERSION.SDK_INT>=Build.VERSION_CODES.M ? PendingIntent.getActivity(context, 0, shareIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_ONE_SHOT) :
                    PendingIntent.getActivity(context, 0, shareIntent,
                    PendingIntent.FLAG_ONE_SHOT);


            pages.add(new NotificationCompat.Builder(context, "Others").addAction(2131231308, "share", shareAction).build());

            // Extend the notification builder with the direction pages
            Notification watchNotification =
                    builder
                            .extend(new NotificationCompat.WearableExtender().addPages(pages))
                            .build();

            // Issue the notification
            NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(context);
            notificationManagerCompat.notify(1, watchNotification);

            Snackbar.make(rootView, context.getString(R.string.available_on_watch), Snackbar.LENGTH_LONG).show();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Draws the recipe onto A4 pages of a PrintedPdfDocument and returns it open, with every page
     * finished, for the caller to write and close. Below API 23 it returns null, and PdfExportTask
     * treats null as nothing to save. All text is drawn at fixed coordinates in points, so any
     * layout change means editing the numbers in this method.
     */
    private static PdfDocument buildRecipePdf(String title, String duration, String servings, String url, Bitmap bm, ArrayList<String> ingredients, ArrayList<String> directions, Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // A missing value or "-" becomes a blank, so the labels are still drawn with nothing
            // after them.
            if (servings == null || servings.equals("-")) servings = " ";
            if (duration == null || duration.equals("-")) duration = " ";
            PrintAttributes printAttrs = new PrintAttributes.Builder().setColorMode(PrintAttributes.COLOR_MODE_COLOR).
                    setMediaSize(PrintAttributes.MediaSize.ISO_A4).
                    setResolution(new PrintAttributes.Resolution("ExamplePrint", Context.PRINT_SERVICE, 300, 300)).
                    setMinMargins(PrintAttributes.Margins.NO_MARGINS).build();

            PrintedPdfDocument pdf = new PrintedPdfDocument(context, printAttrs);
            // Mils are thousandths of an inch and a PDF point is 1/72 inch. The integer division
            // runs first, so A4 at 8267 by 11692 mils gives 8 * 72 = 576 points wide and 11 * 72 =
            // 792 high, a little smaller than the exact page.
            int pageHeight = printAttrs.getMediaSize().getHeightMils() / 1000 * 72;
            int pageWidth = printAttrs.getMediaSize().getWidthMils() / 1000 * 72;
            // Every page is started from this one PageInfo, including its page number 1.
            PdfDocument.PageInfo pageInfo = new PdfDocument.PageInfo.Builder(pageWidth, pageHeight, 1).create();
            PdfDocument.Page page = pdf.startPage(pageInfo);
            Canvas canvas = page.getCanvas();
            Paint paint = new Paint();
            paint.setColor(Color.BLACK);
            // y is the baseline of the next text line, in points from the top of the page.
            int y = 80;
            if (bm != null) {
                // For a 400 by 300 image the square starts at x = 200 - 150 = 50 and is 300 on
                // each side. A 300 by 400 image is cut the same way along y.
                Bitmap squareBitmap;
                // crop the image to a centred square
                if (bm.getWidth() >= bm.getHeight())
                    squareBitmap = Bitmap.createBitmap(bm,
                            bm.getWidth() / 2 - bm.getHeight() / 2,
                            0,
                            bm.getHeight(),
                            bm.getHeight()
                    );
                else squareBitmap = Bitmap.createBitmap(bm,
                        0,
                        bm.getHeight() / 2 - bm.getWidth() / 2,
                        bm.getWidth(),
                        bm.getWidth()
                );
                // With an image, the title starts at y = 380, below the image drawn into the rect
                // from (50,20) to (500,360). Without an image it starts at y = 80.
                y = y + 300;
                Rect r = new Rect(50, 0, 800, 400);
                r.set(50, 20, 500, 360);
                // The square bitmap is scaled to fill the 450 by 340 box, so it is drawn a little
                // wider than tall.
                canvas.drawBitmap(squareBitmap, null, r, paint);
            }

            // Header block: the title at size 18, then the duration and serves rows 40 and 30
            // points lower, each with its label at x = 50 and its value at x = 120.
            paint.setTextSize(18);
            canvas.drawText(title, 50, y, paint);
            y = y + 40;
            paint.setTextSize(14);
            canvas.drawText("Duration - ", 50, y, paint);
            paint.setTextSize(14);
            canvas.drawText(duration, 120, y, paint);
            paint.setTextSize(14);
            y = y + 30;
            canvas.drawText("Serves   - ", 50, y, paint);
            paint.setTextSize(12);
            canvas.drawText(servings, 120, y, paint);


            paint.setTextSize(16);
            y = y + 40;
            canvas.drawText("Ingredients required", 50, y, paint);
            // Ingredients, a marker string and the directions go into one list, so a single loop
            // handles page breaks. When the marker is reached it draws the Directions heading. An
            // ingredient whose text equals the marker would also be drawn as that heading.
            ArrayList<String> textArray = new ArrayList<String>();
            textArray.addAll(ingredients);
            textArray.add("Directions for Preparation");
            textArray.addAll(directions);

            y = y + 10;
            int side = 50;

            for (int i = 0; i < textArray.size(); i++)
                try {
                    // A new page starts before an entry once y has passed 690, or before the last
                    // entry once y has passed 635, leaving room for the footer drawn between y =
                    // 690 and 770. The heading marker never starts a page. The footer goes only on
                    // the last page.
                    if (!textArray.get(i).equals("Directions for Preparation") && (y > 690 || (y > 635 && textArray.size() == i + 1))) {
                        // start a new page when the current one is full
                        pdf.finishPage(page);
                        page = pdf.startPage(pageInfo);

                        canvas = page.getCanvas();

                        // A new page restarts at y = 30, and the entry then adds its own gap
                        // before drawing.
                        y = 30;
                    }
                    if (textArray.get(i).equals("Directions for Preparation")) {
                        paint.setTextSize(16);
                        // The heading gets 44 points of space above and 10 below.
                        y = y + 44;
                        canvas.drawText("Directions for Preparation", side, y, paint);
                        y = y + 10;
                    } else {
                        int subend = 70;
                        // Each entry advances 28 points before its first line, and each wrapped
                        // piece after that advances 20.
                        if (textArray.get(i).length() > 70) {
                            // wrap long lines into pieces of 70 characters
                            int pieces = (textArray.get(i).length() / 70) + 1;
                            int substart = 0;
                            // For a 150-character entry, pieces = 150 / 70 + 1 = 3. Characters 0
                            // to 69 and 70 to 139 are drawn with a hyphen added, and the rest from
                            // 140 is drawn plain. A length of exactly 140 also gives 3 pieces, the
                            // last one empty. Cuts fall mid-word, and a wrapped entry is checked
                            // for a page break only once, before its first piece.
                            for (int t = 0; t < pieces; ) {
                                if (t == 0) {
                                    y = y + 28;
                                } else {
                                    y = y + 20;
                                }
                                t++;
                                if (t != pieces) {
                                    String substring = textArray.get(i).substring(substart, subend);
                                    substring += "-";
                                    paint.setTextSize(14);
                                    canvas.drawText(substring, side, y, paint);
                                } else {
                                    paint.setTextSize(14);
                                    canvas.drawText(textArray.get(i).substring(substart), side, y, paint);
                                }
                                substart = substart + 70;
                                subend = subend + 70;
                            }
                        } else {
                            y = y + 28;

                            paint.setTextSize(14);
                            canvas.drawText(textArray.get(i), side, y, paint);
                        }
                    }
                } catch (Exception e) {
                }

            // footer
            paint.setTextSize(14);
            // Footer of the last page: the link text at (155, 770) and the launcher icon scaled
            // into the box from (260, 690) to (320, 750).
            canvas.drawText(url, 155, 770, paint);
            Bitmap icon;
            try {
                icon = BitmapFactory.decodeResource(context.getResources(),
                        com.foodsearchx.R.mipmap.ic_launcher);
                canvas.drawBitmap(icon, null, new Rect(260, 690, 320, 750), null);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The last page is finished here. The document stays open, and savePdf writes and
            // closes it.
            pdf.finishPage(page);
            return pdf;
        }
        return null;
    }

    /**
     * Tabs are numbered from 1, so the first page's tab reads "1".
     */
    private static void setTabLabel(TabLayout.Tab tab, int position) {
        tab.setText(String.valueOf(position + 1));
    }

    /**
     * Opens the PDF that savePdf wrote for this recipe in any app that can view PDFs, through a
     * content URI from FileProvider. Below API 23 it does nothing.
     */
    public void openPdf() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        try {
            // The file name is the recipe name plus ".pdf", the same name savePdf writes, so the
            // two must stay in step.
            File file = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), recipe.getRecipeName() + ".pdf");
            // The authority must match the FileProvider declared under the package name plus
            // ".provider", or getUriForFile throws and the outer catch shows the not-available
            // message, as it does when no app can open the file.
            Uri path = FileProvider.getUriForFile(context,context.getPackageName() + ".provider", file);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(path, "application/pdf");
            try {
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                // Read permission on the content URI is also granted directly to each app that can
                // handle the intent.
                List<ResolveInfo> resInfoList = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                for (ResolveInfo resolveInfo : resInfoList) {
                    String packageName = resolveInfo.activityInfo.packageName;
                    context.grantUriPermission(packageName, path, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // setFlags replaces all of the intent's flags, including the read grant added above,
            // so the explicit grants are what give viewers access.
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            context.startActivity(intent);

        } catch (Exception e) {
            Snackbar.make(rootView, context.getString(R.string.featurenotavailable), Snackbar.LENGTH_LONG).show();
        }

    }

    /**
     * Hands a print job to the system print manager. The job's document is the PDF that savePdf
     * already wrote under the same name, streamed as it is. Nothing happens below API 23.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public void printRecipe(Context context, String name) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                PrintManager printManager = (PrintManager) context
                        .getSystemService(Context.PRINT_SERVICE);

                // The job name is the app name, a space and the name argument.
                String jobName = context.getString(com.foodsearchx.R.string.app_name) + " " + name;

                printManager.print(jobName, new PrintDocumentAdapter() {
                    @Override
                    public void onLayout(PrintAttributes oldAttributes, PrintAttributes newAttributes, CancellationSignal cancellationSignal, LayoutResultCallback layoutResultCallback, Bundle bundle) {
                        // A cancelled layout is reported back and nothing else happens.
                        if (cancellationSignal.isCanceled()) {
                            layoutResultCallback.onLayoutCancelled();
                            return;
                        }
                        // Every layout reports the same document info with a fixed file name and
                        // marks the layout as changed.
                        String pdfName = "Name of file";
                        PrintDocumentInfo info = new PrintDocumentInfo.Builder(pdfName)
                                .setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT)
                                .build();
                        layoutResultCallback.onLayoutFinished(info, true);
                    }

                    @Override
                    public void onWrite(PageRange[] pageRanges, ParcelFileDescriptor parcelFileDescriptor, CancellationSignal cancellationSignal, WriteResultCallback writeResultCallback) {
                        InputStream input = null;
                        OutputStream output = null;

                        try {

                            // This reads the file that savePdf wrote under the same name. If that
                            // file is missing or the copy fails, the write is reported as failed.
                            File file = new File(RecipeDetailAdapter.this.context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), name + ".pdf");
                            input = new FileInputStream(file);
                            output = new FileOutputStream(parcelFileDescriptor.getFileDescriptor());

                            // The copy runs in 1 KB chunks until read returns zero or less.
                            byte[] buf = new byte[1024];
                            int bytesRead;

                            while ((bytesRead = input.read(buf)) > 0) {
                                output.write(buf, 0, bytesRead);
                            }

                            // All pages are reported as written, because the file is passed
                            // through whole, whatever page ranges were asked for.
                            writeResultCallback.onWriteFinished(new PageRange[]{PageRange.ALL_PAGES});

                        } catch (FileNotFoundException ee) {
                            writeResultCallback.onWriteFailed(ee.getMessage());
                        } catch (Exception e) {
                            writeResultCallback.onWriteFailed(e.getMessage());
                        } finally {
                            try {
                                // If the file is missing, input and output are still null here.
                                if (input != null) input.close();
                                if (output != null) output.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }, null);
            }
        } catch (Exception ec) {
            ec.printStackTrace();
        }
    }

    /**
     * Writes the document to Downloads under the given name and closes it. It returns true only
     * when the write completes. Below API 23, or when anything throws, it returns false. Because
     * the document is closed on every path, it cannot be written a second time.
     */
    public boolean savePdf(String recipeName, PdfDocument pdf) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        try {
            Log.d("RecipeRecyclerAdapter", "saving to disc");
            // An existing file with the same name is overwritten.
            File file = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), recipeName + ".pdf");
            // The output stream and the document are closed whether or not the write succeeds.
            try (FileOutputStream out = new FileOutputStream(file)) {
                pdf.writeTo(out);
            } finally {
                pdf.close();
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Builds a share chooser with text tailored per app. Each activity that accepts plain-text
     * sends gets its own explicit intent, mail apps also get a subject, and the list is ordered
     * before its first entry becomes the chooser's main intent.
     */
    public void shareRecipe() {
        try {
            Resources resources = context.getResources();
            // The share link is built from the short code, not the original short code.
            String url = "http://cookbook.example/recipe/" + recipe.getShortCode();
            String shareText = recipe.getRecipeName() + " \n" + context.getString(healthy.smoothie.recipes.R.string.share_recipe_message) + " " + context.getString(com.foodsearchx.R.string.app_name) + " \n" + url + " \n #cookbookapp";
            // For English the text is replaced by a sentence with the recipe name in quotes and
            // the link at the end.
            if (BaseValues.selected_language.equals("en"))
                shareText = "Enjoy '" + recipe.getRecipeName() + "' from " + context.getString(com.foodsearchx.R.string.app_name) + ".  #cookbookapp \n" + url;
            String subject = recipe.getRecipeName() + " " + context.getString(com.foodsearchx.R.string.app_name) + " #cookbookapp";

            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            final PackageManager packageManager = context.getPackageManager();

            // Every activity that accepts a plain-text send is listed. That list drives the
            // explicit intents built below.
            final List<ResolveInfo> resolvedActivities = packageManager.queryIntentActivities(intent, 0);
            List<LabeledIntent> intentList = new ArrayList<LabeledIntent>();
            try {
                DiskCacheUtils.findInCache(recipe.getImgUrl(), imageLoader.getDiscCache());
            } catch (Exception e) {
                e.printStackTrace();
            }
            for (int i = 0; i < resolvedActivities.size(); i++) {
                ResolveInfo ri = resolvedActivities.get(i);
                String packageName = ri.activityInfo.packageName;

                // Packages whose names contain any of three fragments are left out of the chooser.
                if (!(packageName.contains("garrivia") || packageName.contains("translate") || packageName.contains("nfc"))) {
                    Intent sharingIntent = new Intent();
                    sharingIntent.setComponent(new ComponentName(packageName, ri.activityInfo.name));
                    sharingIntent.setAction(android.content.Intent.ACTION_SEND);

                    // Matching is by substring of the package name, so any package containing one
                    // of these fragments takes this branch.
                    if (packageName.contains("facebook") || packageName.contains("twitter")) {
                        sharingIntent.setType("text/plain");
                        sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareText);
                    } else if (packageName.contains("android.apps.inbox") || packageName.contains("android.gm")) {
                        sharingIntent.setAction(Intent.ACTION_SEND);
                        sharingIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
                        sharingIntent.setType("message/rfc822");
                    } else {
                        try {
                            sharingIntent.setType("text/plain");
                        } catch (Exception ec) {
                            sharingIntent.setType("text/plain");
                            ec.printStackTrace();
                        }
                        sharingIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                    }

                    // bluetooth goes first, messengers right after the first entry
                    if (packageName.contains("bluetooth")) {
                        // A messenger goes to index 1 only when the list is not empty. With one
                        // entry in the list it is simply appended, and all other targets are
                        // appended at the end.
                        intentList.add(0, new LabeledIntent(sharingIntent, packageName, ri.loadLabel(packageManager), ri.icon));
                    } else if (intentList.size() > 0 && (packageName.contains("messaging") || packageName.contains("whatsapp") || packageName.contains("android.talk")
                            || packageName.contains("com.facebook.orca") || packageName.contains("telegram.messenger")
                            || packageName.contains("com.bsb.hike") || packageName.contains("viber.voip")
                            || packageName.contains("com.tencent.mm") || packageName.contains("line.android")
                            || packageName.contains(".android.talk"))
                    )
                        intentList.add(1, new LabeledIntent(sharingIntent, packageName, ri.loadLabel(packageManager), ri.icon));
                    else
                        intentList.add(new LabeledIntent(sharingIntent, packageName, ri.loadLabel(packageManager), ri.icon));
                }
            }

            // convert intentList to array
            Intent openInChooser = Intent.createChooser(intentList.get(0), resources.getString(healthy.smoothie.recipes.R.string.share_Recipe));
            // It is removed so the chooser does not list it twice. The remaining intents are
            // passed as extra initial intents.
            intentList.remove(0);
            LabeledIntent[] extraIntents = intentList.toArray(new LabeledIntent[intentList.size()]);
            openInChooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, extraIntents);
            context.startActivity(openInChooser);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a cancelable list of the recipe's ingredients. Tapping one closes the dialog and opens
     * the converter page for that ingredient.
     */
    public void showIngredientsDialog() {
        try {
            final Dialog dialog = new Dialog(context);
            try {
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            } catch (Exception e) {
                e.printStackTrace();
            }
            dialog.setCancelable(true);

            dialog.setContentView(healthy.smoothie.recipes.R.layout.converter_chooser_list);
            TextView headingText;
            try {
                headingText = dialog.findViewById(healthy.smoothie.recipes.R.id.catHeading);
            } catch (Exception e) {
                e.printStackTrace();

            }

            ListView listView = dialog.findViewById(healthy.smoothie.recipes.R.id.listView_ingredients);
            // The count passed is the ingredient list size, so every ingredient gets exactly one
            // row.
            listView.setAdapter(new ConverterDialogAdapter(context, 1, recipe.getIngredientsArrayList(), recipe.getIngredientsArrayList().size(), dialog));
            dialog.show();
        } catch (Exception ec) {
            ec.printStackTrace();
        }
    }

    /**
     * Shows the watch introduction. Continue clears the first-time flag, then posts the watch
     * notification only when notification permission is granted and the push_toggle preference is
     * on, which it is by default. Cancel only closes the dialog.
     */
    public void showWatchNotificationDialog() {
        try {
            new AlertDialog.Builder(context)
                    .setTitle(context.getString(healthy.smoothie.recipes.R.string.open_on_watch))
                    .setMessage(context.getString(healthy.smoothie.recipes.R.string.watch_tutorial))
                    // The dialog is automatically dismissed when a dialog button is clicked.
                    .setPositiveButton(healthy.smoothie.recipes.R.string.continueButton, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            try {
                                // Both the stored preference and the in-memory copy are cleared,
                                // so the introduction is skipped in this run and in later ones.
                                BaseValues.prefs.edit().putBoolean("firstWearNotification", false).apply();
                                BaseValues.firstWearNotification = false;
                                if (ContextCompat.checkSelfPermission(context,
                                        Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED)
                                    if (context.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE).getBoolean("push_toggle", true))
                                        shareToWatch();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    })
                    .setNegativeButton(healthy.smoothie.recipes.R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                dialog.cancel();
                            } catch (Exception ec) {
                                ec.printStackTrace();
                            }
                        }
                    })
                    .setIcon(2131231339)
                    .show();
        } catch (Exception ec) {
            ec.printStackTrace();
        }
    }

    /**
     * Each position is its own view type, so RecyclerView only reuses a holder at the position it
     * was made for. onCreateViewHolder relies on this to read rowKinds by view type, and several
     * binders rely on it to build their content only once per holder.
     */
    @Override
    public int getItemViewType(int position) {

        return position ;
    }

    @Override
    public int getItemCount() {
        // The item count follows rowKinds, not the recipe's ingredient list.
        return rowKinds.size();
    }

    // The view type is the position of the item's type key in rowKinds.
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder viewHolder = null;

        View view;
        // The view type is an index into rowKinds, so each case records that index for the item
        // kinds that are later refreshed with notifyItemChanged. This only works while each such kind
        // sits at the same list position as its type index.
        switch (rowKinds.get(viewType)) {

            case "related": {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.more_recipes_list,
                              parent, false);
                viewHolder = new CategoryViewHolder(view);
                relatedPosition = viewType;
            } break;

            case "cocktailItem": {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cocktail_details,
                              parent, false);
                viewHolder = new CocktailHolder(view);
            } break;

            // This holder is created, but the bind step only casts it, so its layout shows as
            // inflated.
            case "multiplycount": {
                view = LayoutInflater.from(parent.getContext()).inflate(
                              R.layout.nutrition_info_title, parent, false);
                viewHolder = new MultiplyCountHolder(view);
            } break;

            case "optionsStartCooking": {
                view = LayoutInflater.from(parent.getContext()).inflate
                              (R.layout.new_like_to_cook, parent, false);
                viewHolder = new CountsViewHolder(view);
            } break;

            // Shares its layout and holder class with "related". setExploreItem decides what the
            // row shows.
            case "explore": {
                view = LayoutInflater.from(parent.getContext()).inflate
                              (R.layout.more_recipes_list, parent, false);
                viewHolder = new CategoryViewHolder(view);
            } break;

            case "imageUploads": {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.imageslide,
                              parent, false);
                viewHolder = new ImageUploadsHolder(view);
                imageUploadsPosition = viewType;
            } break;

            case "nativead": {
                view = LayoutInflater.from(parent.getContext()).inflate
                              (R.layout.nativead_popuplike, parent, false);
                viewHolder = new NativeAdViewHolder(view);
            } break;

            // This kind has no case in onBindViewHolder, so its views keep their inflated content.
            case "nativeAdmobAd":
                view = LayoutInflater.from(parent.getContext()).inflate
                              (R.layout.new_recipe_page_nativead, parent, false);
                viewHolder = new NativeAdHolder(view);
                try {
                    // Recorded so the ad row can be found again without searching rowKinds.
                    nativeAdPosition = viewType;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case "composition": {
                view = LayoutInflater.from(parent.getContext()).inflate
                              (R.layout.composition_strip, parent, false);
                viewHolder = new CompositionHolder(view);
            } break;

            case "info": {
                view = LayoutInflater.from(parent.getContext()).inflate
                              (R.layout.recipeinfo_layout, parent, false);
                viewHolder = new InfoHolder(view);
                infoPosition = viewType;
            } break;

            // Like "multiplycount", this holder is only cast when bound, so its title shows as
            // inflated.
            case "ingredientsTitle": {
                view = LayoutInflater.from(parent.getContext()).inflate
                              (R.layout.new_ingredients_list, parent, false);
                viewHolder = new IngredientsTitleHolder(view);
            } break;

            case "optionsMealPlan": {
                view = LayoutInflater.from(parent.getContext()).inflate
                              (R.layout.new_recipe_button_set2, parent, false);
                viewHolder = new ActionsHolder(view);
            } break;

            case "RelatedTitle": {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.related_title,
                              parent, false);
                viewHolder = new DirectionSubtitleViewHolder(view);
            } break;

            case "comments": {
                view = LayoutInflater.from(parent.getContext()).inflate
                              (R.layout.comments_layout, parent, false);
                viewHolder = new CommentsHolder(view);
                commentsPosition = viewType;
            } break;

            case "ingredients": {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout
                              .new_ingredient_text_layout, parent, false);
                viewHolder = new IngredientHolder(view);
            } break;

            case "directionsTitle": {
                view = LayoutInflater.from(parent.getContext()).inflate
                              (R.layout.new_directions_list, parent, false);
                viewHolder = new DirectionSubtitleHolder(view);
            } break;

            case "directions": {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout
                              .directions_text_layout, parent, false);
                viewHolder = new DirectionsHolder(view);
            } break;

            case "mainImg": {
                view = LayoutInflater.from(parent.getContext()).inflate
                              (R.layout.new_detailed_img_layout, parent, false);
                viewHolder = new MainImageHolder(view);
            } break;

            case "mainVideo": {
                view = LayoutInflater.from(parent.getContext()).inflate
                              (R.layout.detailed_img_layout_video, parent, false);
                viewHolder = new MainVideoHolder(view);
            } break;

            case "share": {
                view = LayoutInflater.from(parent.getContext()).inflate
                              (R.layout.share_recipe, parent, false);
                viewHolder = new ShareHolder(view);
            } break;

            case "sparklePage": {
                view = LayoutInflater.from(parent.getContext()).inflate
                              (R.layout.sparkle_recycler_view_item, parent, false);
                viewHolder = new SparkleTabsHolder(view);
            } break;

            case "calorie": {
                view = LayoutInflater.from(parent.getContext()).inflate
                              (R.layout.calorie_strip, parent, false);
                viewHolder = new CalorieHolder(view);
            } break;

            case "dmca": {
                view = LayoutInflater.from(parent.getContext()).inflate
                              (R.layout.report_layout, parent, false);
                viewHolder = new ReportHolder(view);
            } break;
        }

        // Stays null if the key matches no case, and RecyclerView does not accept a null holder, so
        // every key placed in rowKinds needs a case here.
        return viewHolder;
    }

    /**
     * Fades the view to 25% opacity over 200 ms and then calls its click listener again. The
     * buttons use this replay as the second pass of their two-tap gate, so each action runs after
     * the fade. fillAfter is not set, so the view returns to full opacity when the animation ends.
     */
    void fadeAndClick(final View viewFade) {
        try {
            Animation animationFade = new AlphaAnimation(1.0f, 0.25f);
            animationFade.setDuration(200);
            animationFade.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    try {
                        // callOnClick runs the listener directly, with no press state or click
                        // sound.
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

    /**
     * Holder for the start-cooking row: one card opens cooking mode and the other starts a fork of
     * the recipe.
     */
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

    /**
     * Holder for the action row. The id names do not match what the buttons do:
     * converter_button_layout shares, follow_button_layout posts to the watch,
     * servings_button_layout prints or saves a PDF, and favourite_button_layout handles the
     * shopping list.
     */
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

    /**
     * Holder for one ingredient row. The plus icon shows the shopping state, and the background
     * alternates by ingredient index.
     */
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
            // A null loader passed to the constructor is replaced with the shared singleton before
            // any binder uses it.
            if ( imageLoader == null ) {
                imageLoader = ImageLoader.getInstance();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // The row kind comes from the string stored at this position in rowKinds, and each
        // case casts the holder to the type that kind needs. A holder created for a different kind
        // would throw ClassCastException here, so the strings and the view types handed out when
        // holders are created have to stay in step. Unknown strings fall through to default and
        // bind nothing.
        switch ( rowKinds.get( listPosition )){

            case "directions":{

                setDirectionsItem((DirectionsHolder )holder);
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

                setIngredientItems((IngredientHolder)holder, listPosition);
                break;
            }
            case "composition":{

                setCompositionItem((CompositionHolder) holder);
                break;
            }
            case "sparklePage":{

                setSparkleItem((SparkleTabsHolder) holder);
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
            case "comments":{

                setCommentsItem((CommentsHolder)holder);
                break;
            }
            case "cocktailItem":{

                setCocktailItem((CocktailHolder ) holder);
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
     * Converts grams of carbs, protein and fat into calories at 4, 4 and 9 per gram and shows each
     * as a share of their total. For 30 g carbs, 10 g protein and 10 g fat, the calories are 120,
     * 40 and 90, total 250. Carbs are then 100 * 120 / 250 = 48%, protein 16%, and fat gets the
     * remaining 36%.
     */
    private void setCompositionItem(CompositionHolder holder) {
        try {
            int carbValue   = 0 ;
            int proteinValue = 0;
            int fatValue = 0;
            int totalCals = 0;
            int carbPercentage = 0;
            int proteinPercentage = 0;
            boolean hasCarb = false, hasFat = false, hasProtein = false;
            if( recipe.getCarbValue()!= null && !recipe.getCarbValue().isEmpty() ) {

                Log.d("compoCarb","carb val: " + recipe.getCarbValue() );
                // Each value must be a plain integer. "12.5" or "12g" makes parseInt throw, and
                // the catch ends the bind with the bars left as they were.
                carbValue = ( 4 * Integer.parseInt( recipe.getCarbValue() ) );
                hasCarb = true;
            }
            if( recipe.getProtValue()!= null && !recipe.getProtValue().isEmpty() ) {

                proteinValue = 4 * Integer.parseInt( recipe.getProtValue() );
                hasProtein = true;
            }
            if( recipe.getFatValue()!= null && !recipe.getFatValue().isEmpty() ) {

                fatValue = 9 * Integer.parseInt( recipe.getFatValue() );
                hasFat = true;
            }
            // If every present value is zero, totalCals is 0, the first division throws, and no
            // percentage is shown.
            totalCals = carbValue + proteinValue + fatValue;
            if (hasCarb) {
                // Integer division truncates, so a third of the calories shows as 33%.
                carbPercentage = 100 * carbValue / totalCals;
                holder.carbsPercentage.setText(carbPercentage+"%");
                holder.carbsProgress.setProgress( carbPercentage );
            }
            if(hasProtein){
                proteinPercentage = 100 * proteinValue / totalCals;
                holder.proteinPercentage.setText(proteinPercentage+"%");
                holder.proteinProgress.setProgress( proteinPercentage );

            }
            // Because fat is the remainder, a missing carb or protein value counts as 0%, and any
            // truncation loss lands on fat. When all three values are present, the three
            // percentages add up to 100.
            if(hasFat){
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

    /**
     * Holder for the pager of sparkle recipe pages and its numbered tab strip.
     */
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
     * Fills the sparkle pager with a fresh adapter and tab mediator on every bind, then sizes the
     * tab margins by page count.
     */
    private void setSparkleItem(final SparkleTabsHolder holder) {
        // The pages show a reversed copy, newest remix first; the shared list keeps its order, so
        // every rebind shows the same order.
        ArrayList<SparkleRecipeData> newestFirst = new ArrayList<>(sparkleRecipes);
        Collections.reverse(newestFirst);
        SparkleRecipesAdapter adapter = new SparkleRecipesAdapter(activity, context, newestFirst, recipe);
        holder.viewPager.setOrientation(RecyclerView.HORIZONTAL);
        holder.viewPager.setAdapter(adapter);
        // attach() creates one tab per page, labelled by setTabLabel.
        new TabLayoutMediator(holder.tabLayout, holder.viewPager, (tab, position) -> setTabLabel(tab, position)).attach();
        try {
            // One page hides the tab strip. Two pages get wide margins. Three or more get tighter
            // margins, with slightly larger ones on the first and last tab.
            if (holder.tabLayout.getTabCount() == 1) {
                holder.tabLayout.setVisibility(View.GONE);
            } else if (holder.tabLayout.getTabCount() == 2) {
                for (int tabIndex = 0; tabIndex < holder.tabLayout.getTabCount(); tabIndex++) {
                    // The tab views are the children of the TabLayout's first child. A
                    // layout-params class that is not a margin type throws, and the catch stops
                    // the margin changes.
                    View view = ((ViewGroup) holder.tabLayout.getChildAt(0)).getChildAt(tabIndex);
                    ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) view.getLayoutParams();

                    p.setMargins(28, 12, 28, 12);
                    view.requestLayout();
                }
            } else {
                for (int tabIndex = 0; tabIndex < holder.tabLayout.getTabCount(); tabIndex++) {
                    View view = ((ViewGroup) holder.tabLayout.getChildAt(0)).getChildAt(tabIndex);
                    ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
                    if (tabIndex == 0 || tabIndex == (holder.tabLayout.getTabCount() - 1)) {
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
     * Binds the start-cooking card to the cooking-mode web page for this recipe, and the fork card
     * to a prompt that leads to the import screen.
     */
    private void setOptionsStartCookingItem(CountsViewHolder holder) {

        holder.favouriteButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Both branches pass the same url, title and cookingmode flag. newTransition
                    // only picks NavController navigation with fades or a fragment transaction
                    // with slides that back can undo.
                    if (BaseValues.newTransition) {
                        Bundle bundle = new Bundle();
                        // The URL adds the short code, a flag that hides the page's toolbar and
                        // the shared parameters.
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
                        fragmentTransaction.addToBackStack("Cooking mode");
                        fragmentTransaction.commit();
                        Log.e("fragmenttransaction", "fragmenttransaction");
                    }
                    try {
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
                    AlertDialog forkPromptDialog ;

                    // The first fork shows a tutorial prompt. No clears the first-time flag and
                    // starts the import at once, while Yes clears it and opens the tutorial
                    // instead. Later forks show a plain Continue or Cancel prompt.
                    if (BaseValues.first_fork) {

                        forkPromptDialog = new AlertDialog.Builder(context).create();
                        forkPromptDialog.setTitle(context.getString(R.string.fork_tutorial_promt_title));
                        forkPromptDialog.setMessage(context.getString(R.string.fork_tutorial_promt));
                        final AlertDialog forkDialog = forkPromptDialog;
                        forkPromptDialog.setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(R.string.share_no), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                    forkDialog.cancel();
                                    BaseValues.setFirstFork(false);

                                    Map<String, String> params = new HashMap<String, String>();
                                    params.put("recipe name", recipe.getRecipeName());
                                    params.put("recipe url", recipe.getShortCode());
                                    params.put("country", BaseValues.simcountry);

                                    try {
                                        BaseValues.logAnalytics("Forking", "New native fork Invoked", recipe.getRecipeName() + " #" + recipe.getShortCode(), false);
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }

                                    // The import screen receives the short code with "&isnative=1"
                                    // appended as its url extra.
                                    Intent mIntent = new Intent(context, ImportActivity.class);
                                    mIntent.putExtra("title", context.getString(R.string.import_edit_title));
                                    mIntent.putExtra("source", "nativeImport");
                                    mIntent.putExtra("url", recipe.getShortCode() + "&isnative=1");
                                    context.startActivity(mIntent);

                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        });

                        forkPromptDialog.setButton(DialogInterface.BUTTON_POSITIVE, context.getString(R.string.share_yes), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                    BaseValues.setFirstFork(false);
                                    Intent mIntent = new Intent(context, Tutorial_Slider.class);
                                    context.startActivity(mIntent);
                                    forkDialog.cancel();
                                    BaseValues.logAnalytics("Tutorials", "Forks tutorials opened from recipe page", BaseValues.selected_language, false);
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        });

                        forkPromptDialog.setIcon(2131230986);
                        // Not cancelable, so the prompt closes only through one of its two
                        // buttons.
                        forkPromptDialog.setCancelable(false);


                    } else {
                        forkPromptDialog = new AlertDialog.Builder(context).create();
                        forkPromptDialog.setTitle(context.getString(R.string.fork_promt_title));
                        forkPromptDialog.setMessage(context.getString(R.string.fork__promt));
                        final AlertDialog forkDialog = forkPromptDialog;
                        forkPromptDialog.setButton(DialogInterface.BUTTON_POSITIVE, context.getString(R.string.continueButton), new DialogInterface.OnClickListener() {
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
                        forkPromptDialog.setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                    forkDialog.cancel();
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        });
                        forkPromptDialog.setCancelable(false);
                        forkPromptDialog.setIcon(2131230986);

                    }
                    // Both branches leave forkPromptDialog assigned, so one show() covers either
                    // prompt.
                    forkPromptDialog.show();


                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    /**
     * Binds the shopping-list, share, watch and print buttons. The label and the tap action of the
     * shopping button depend on allIngredientsAdded at bind time.
     */
    private void setOptionsMealPlanItem(ActionsHolder holder) {

        // The listener bound here stays until the row is bound again. Add-all and remove-all call
        // notifyDataSetChanged, which rebinds this row with the opposite label and action.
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
                        // flag. Each button keeps its own flag.
                        if (!shoppingBusy) {
                            try {
                                shoppingBusy = true;
                                fadeAndClick(view);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        } else {
                            shoppingBusy = false;
                            new AlertDialog.Builder(context)
                                    .setTitle(context.getString( R.string.remove_all_ing ))
                                    .setMessage(context.getString( R.string.shoppinglist_remove_all_confirm ))
                                    .setPositiveButton(context.getString(R.string.share_yes), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                            try {
                                                commentsDataSource.open();
                                                int ingredientCount = 0;
                                                // Every ingredient is deleted and its flag cleared,
                                                // whether or not it was stored. ingredientChecked
                                                // needs one entry per ingredient, or set throws
                                                // partway through and the later steps are skipped.
                                                for (final String ingredient : recipe.getIngredientsArrayList()) {
                                                    commentsDataSource.deleteComment(recipe.getRecipeName(), APOSTROPHE_PATTERN.matcher(ingredient).replaceAll(""));
                                                    ingredientChecked.set(ingredientCount, false);
                                                    ingredientCount++;
                                                }
                                                commentsDataSource.close();
                                                allIngredientsAdded = false;
                                                Snackbar.make(rootView, context.getString(R.string.shoppinglist_remove_all), Snackbar.LENGTH_SHORT).show();
                                            } catch (Exception ex) {
                                                ex.printStackTrace();
                                            }
                                            try {
                                                // Rebinding redraws every ingredient icon and turns
                                                // this button back into the add action.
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
                                                // The whole-list change is reported with "1" as the
                                                // item argument and false for removal, while a
                                                // single-ingredient tap passes the ingredient text.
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
                        if (!shoppingBusy) {
                            try {
                                shoppingBusy = true;
                                fadeAndClick(view);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        } else {
                            shoppingBusy = false;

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
                                                        // Only ingredients not already flagged are created,
                                                        // so entries added one at a time are not stored
                                                        // twice.
                                                        if (!ingredientChecked.get(ingredientCount)) {
                                                            commentsDataSource.createComment(APOSTROPHE_PATTERN.matcher(ingredient).replaceAll(""), recipe.getRecipeName(),recipe.getShortCode() );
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

        // Share button. The first tap fades, and the replay opens the chooser and logs the share
        // to two analytics sinks.
        holder.converterButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    if (!shareBusy) {
                        try {
                            shareBusy = true;
                            fadeAndClick(view);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    } else {
                        shareBusy = false;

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
        // Watch button. While the first-time flag is set, a dialog explains the feature before
        // anything is posted; later taps post at once. Posting needs notification permission and
        // the push_toggle preference either way.
        holder.followButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    if (!watchBusy) {
                        try {
                            watchBusy = true;
                            fadeAndClick(view);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    } else {
                        watchBusy = false;
                        try {
                            if (BaseValues.firstWearNotification) {
                                new AlertDialog.Builder(context)
                                        .setTitle(context.getString( R.string.open_on_watch))
                                        .setMessage( context.getString( R.string.watch_tutorial))
                                        .setPositiveButton( R.string.continueButton, new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int whichButton) {
                                                try {
                                                    BaseValues.prefs.edit().putBoolean( "firstWearNotification", false ).apply();
                                                    BaseValues.firstWearNotification = false;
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
        // Print button. Its replayed tap asks for storage write permission when missing, with
        // request code 331, and then offers printing or saving as PDF.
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
                        // The permission request does not wait for an answer, so the choice dialog
                        // below opens straight away.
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
                                        // Non-premium users, when the premium option is available,
                                        // get a trial dialog. Try builds and prints the PDF and
                                        // spends one trial, and Upgrade opens the premium page.
                                        // With no trials left the Try button is disabled as the
                                        // dialog shows.
                                        if( !BaseValues.premium && BaseValues.premiumOptionAvailable) {
                                            String deeplinkUrlPrefix = BaseValues.deeplinkUrlPrefix;
                                            Dialog trialDialog = new android.app.AlertDialog.Builder(context)
                                                    .setCancelable(true)
                                                    .setTitle( R.string.premiumFeature)
                                                    .setMessage( context.getString( R.string.youHave) + " " + BaseValues.trialLeftPrint + " " + context.getString( R.string.youHave2))
                                                    .setPositiveButton( context.getString( R.string.trytxt), new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int whichButton) {
                                                            try {

                                                                // The print path checks the trial count again before
                                                                // generating. The save path below does not check it
                                                                // and depends on the disabled button instead.
                                                                if(BaseValues.trialLeftPrint != 0) {

                                                                    generatePdf("print");
                                                                    // The trial is spent as soon as generation is
                                                                    // started, before the PDF is built, so it counts
                                                                    // even if saving later fails.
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
                                            trialDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                                                @Override
                                                public void onShow(DialogInterface dialog) {

                                                    try {
                                                        if(BaseValues.trialLeftPrint == 0) {

                                                            ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
                                                        }
                                                    } catch (Exception ex) {
                                                        ex.printStackTrace();
                                                    }
                                                }
                                            });
                                            trialDialog.show();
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
                                            Dialog trialDialog = new android.app.AlertDialog.Builder(context)
                                                    .setCancelable(true)
                                                    .setTitle( R.string.premiumFeature)
                                                    .setMessage( context.getString( R.string.youHave) + " " + BaseValues.trialLeftPrint + " " + context.getString( R.string.youHave2))
                                                    .setPositiveButton( context.getString( R.string.trytxt), new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int whichButton) {
                                                            try {

                                                                // Same trial handling as printing, but the PDF is
                                                                // saved and then offered for opening instead of
                                                                // printed.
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
                                            trialDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                                                @Override
                                                public void onShow(DialogInterface dialog) {

                                                    try {
                                                        if (BaseValues.trialLeftPrint == 0) {

                                                            ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
                                                        }
                                                    } catch (Exception ex) {
                                                        ex.printStackTrace();
                                                    }
                                                }
                                            });
                                            trialDialog.show();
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
     * Fills the cocktail detail row field by field. Each value shows in its card when present, and
     * the card is hidden when the value is null or empty. Every field has its own try, so one
     * failure does not affect the others.
     */
    private void setCocktailItem(CocktailHolder holder) {
        try {
            try{
                if( recipe.getCocktailStrength()!=null && !recipe.getCocktailStrength().isEmpty()){
                    holder.strengthCard.setVisibility( View.VISIBLE );
                    // A newline follows each "% ", so "12% ABV" shows as "12% " and "ABV" on two
                    // lines.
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
                // A missing servings value hides only the text view, since this field has no card.
                if( recipe.getServings()!=null && !recipe.getServings().isEmpty()){
                    holder.servesValue.setText( recipe.getServings().toString() );
                }else{
                    holder.servesValue.setVisibility( View.GONE );
                }
            }catch(Exception ex ){
                ex.printStackTrace();
            }
            try{
                if( recipe.getCocktailcooking_temperature()!=null && !recipe.getCocktailcooking_temperature().isEmpty()){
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
                    // A missing description also hides tempText.
                    holder.descriptionText.setVisibility( View.GONE );
                    holder.tempText.setVisibility( View.GONE );
                }
            }catch(Exception ex ){
                ex.printStackTrace();
            }
            try {

                if (recipe.getCocktailEquipment() != null && !recipe.getCocktailEquipment().isEmpty()) {
                    // Equipment is a comma-separated string, so "shaker,strainer" gives two rows.
                    // Spaces after the commas stay in the items.
                    String[] cuts = recipe.getCocktailEquipment().split(",");
                    ArrayList<String> equipArrayList = new ArrayList<>();
                    for (int i = 0; i < cuts.length; i++) {
                        equipArrayList.add(i, cuts[i]);
                    }
                    // A new layout manager and adapter are set on every bind.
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
     * Binds the header row: the title, sparkle card, time and servings line, favourite icon,
     * rating, main image, and the favourite, converter, meal-plan and servings buttons. The
     * favourite tap is the longest path. It toggles the favourite locally and on the server and
     * turns the shared collections sheet into a picker for this recipe.
     */
    private void setItemDetails(final MainImageHolder holder) {

        try {
            holder.categoryName.setText(recipe.getRecipeName());
        } catch (Exception ex3) {
            ex3.printStackTrace();
        }
        // The sparkle card is shown only when the selected language is English.
        if( BaseValues.selected_language.equals( "en" )) {

            holder.sparkleCard.setVisibility(View.VISIBLE);
        } else{

            holder.sparkleCard.setVisibility(View.GONE);
        }

        holder.sparkleCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap raises a stored open counter. From the fourth tap on, users without the
                // assistantNewPremium flag see the assistant premium dialog first.
                int openCount = activity.getSharedPreferences( activity.getPackageName(), Context.MODE_PRIVATE ).getInt( "sparkleOpenCount", 0 ) + 1;
                activity.getSharedPreferences( activity.getPackageName(), Context.MODE_PRIVATE ).edit().putInt( "sparkleOpenCount", openCount ).apply();

                if( !activity.getSharedPreferences( activity.getPackageName(), Context.MODE_PRIVATE ).getBoolean( "assistantNewPremium", false ) && openCount >= 4 ) {
                    try {
                        DisplayMetrics metrics = new DisplayMetrics();
                        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
                        int width = metrics.widthPixels ;
                        Dialog assistantDialog = new AssistantPremiumDialog( context, activity, width, new AssistantPremiumDialog.DismissListener() {
                            @Override
                            public void onDismiss() {
                                // After that dialog is dismissed, the sparkle screen opens only if
                                // the flag has been set meanwhile. openCount is at least 4 on this
                                // path, so the second condition cannot open it.
                                if( activity.getSharedPreferences( activity.getPackageName(), Context.MODE_PRIVATE ).getBoolean( "assistantNewPremium", false ) || openCount < 4 ){
                                    Intent intent = new Intent(activity, MagicSparkleActivity.class);
                                    // The whole recipe is passed as an extra, which works because
                                    // Recipe is also put into bundles as a Serializable elsewhere
                                    // in this adapter.
                                    intent.putExtra("mRecipe", recipe);
                                    intent.putExtra("editMarkDown", false);
                                    activity.startActivity(intent);
                                }
                            }
                        });
                        assistantDialog.create();
                        assistantDialog.show();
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
            isBoxed.booleanValue();
            try {
                // The duration is set first and replaced below by the combined text when servings
                // are usable.
                holder.timeText.setText( recipe.getDuration() );
            } catch (Exception ex2) {
                ex2.printStackTrace();
            }
            try {
                // Servings count as usable unless they are null, "-", empty or "null" in any case.
                // Duration "30 min" with servings "4" gives "30 min | Serves 4", and no duration
                // gives "Serves 4".
                if (recipe.getServings() != null && !recipe.getServings().equals("-") && !recipe.getServings().isEmpty() && !recipe.getServings().toLowerCase().equals("null")) {
                    if( recipe.getDuration()!= null && !recipe.getDuration().equals("") ){
                        holder.timeText.setText(recipe.getDuration() + " | Serves " + recipe.getServings() );
                    } else {
                        holder.timeText.setText( "Serves " + recipe.getServings() );
                    }
                }
                // With neither duration nor servings, both null or empty, the app name fills the
                // line. Servings of "-" with no duration leave the line empty.
                if( recipe.getDuration()== null || recipe.getDuration().equals("") ) {

                    if(recipe.getServings() == null || recipe.getServings().equals("")) {

                        holder.timeText.setText(context.getString(com.foodsearchx.R.string.app_name));
                    }
                }
            } catch (Exception ex2) {
                holder.timeText.setText(context.getString(com.foodsearchx.R.string.app_name));
                ex2.printStackTrace();
            }
            // The icon starts filled or outlined from the favourites database as it stands at bind
            // time.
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

        holder.recipeImage.setTag( "favfav" );
        holder.favouriteLayout.setOnClickListener(new View.OnClickListener() {
            private void ignoreResult(Task task) {
            }

            // When the review request succeeds the in-app review flow is launched and its result
            // ignored. A failed request shows nothing.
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

                    // In online mode the premium dialog replaces the whole favourite action.
                    if( isOnlineMode ) {
                        Dialog premiumDialog = new PremiumDialog( context, recyclerView, activity );
                        premiumDialog.create();
                        premiumDialog.show();
                        return;
                    }

                    // This is the same two-tap gate as the other buttons.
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
                    // The icon is disabled while the database and sheet are updated and enabled
                    // again at the end. Every early exit below is a labelled break, so the
                    // re-enable is always reached.
                    holder.recipeImage.setEnabled(false);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                try {
                    // These static flags tell other screens to reload favourites and collections.
                    MainActivity.favouritesChanged = true;
                    MainActivity.collectionsChanged = true;
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                if (flagU) {
                    flagU = false;
                    try {
                        imageLoader.displayImage(recipe.getImgUrl(), holder.mainImage, fadeInImageOptions);
                        holder.mainImage.setTag(recipe.getImgUrl());

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                // Labelled blocks act as early exits. A failed step breaks out of its block, and
                // control still reaches the database close and the icon re-enable below.
                favouriteUpdate: {
                    boolean isFav;
                    try {
                        dbOperations.openWritable();
                        Log.d("fawefa", "cookbookPremiumTest: " + context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getBoolean("cookbookPremiumTest", false));
                        Log.d("fawefa", "cookbookPremiumTest: " + context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getBoolean("purchased", false));
                        Log.d("fawefa", "monthlySubscribed: " + context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getBoolean("monthlySubscribed", false));
                        Log.d("fawefa", "sixMonthSubscribed: " + context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getBoolean("sixMonthSubscribed", false));
                        Log.d("fawefa", "favRecipeCount: " + context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getInt("favRecipeCount", 0));
                        // The state comes from the database, not from the icon, so each tap
                        // toggles whatever is stored.
                        isFav = dbOperations.isFavourited(recipe);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        break favouriteUpdate;
                    }

                    if (!isFav) {

                        addFavourite: {
                            try {
                                // The free limit is one favourite. With a stored count of 1 or
                                // more and none of the premium or purchase flags set, the premium
                                // dialog opens and nothing is saved.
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
                                int favCount = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getInt("favRecipeCount", 0);
                                favCount = favCount + 1;
                                context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit().putInt("favRecipeCount", favCount).apply();
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                            String snackText;
                            try {
                                // Saved locally first with a last argument of 0.
                                // setFavouriteOnServer saves it again with 1 once the server
                                // answers.
                                dbOperations.insertFavourite(recipe, 1, 0);
                                // The offline-save message is used while the running favourite
                                // count is below 2, and the plain message after that.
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

                            // After a new favourite, the collections sheet is rebuilt so the
                            // recipe can be filed into collections at once.
                            fillCollections: {
                                ViewGroup collectionsContainer;
                                try {
                                    collectionsContainer = (LinearLayout) ((MainActivity) context).collectionsView.findViewById(R.id.linCollections);
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                    break fillCollections;
                                }

                                try {
                                    collectionsContainer.removeAllViews();

                                    ((HorizontalScrollView) ((MainActivity) context).collectionsView.findViewById(R.id.horizontal_scroll1)).scrollTo(0, 0);

                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                                TextView headingTextView;
                                LayoutInflater inflater;
                                try {
                                    headingTextView = (TextView) ((MainActivity) context).collectionsView.findViewById(R.id.catHeading2);
                                    View removeLayout = (RelativeLayout) ((MainActivity) context).collectionsView.findViewById(R.id.cat_rel22);
                                    // The heading by the dismiss area reads Cancel here and
                                    // changes to Done once a collection card is tapped.
                                    headingTextView.setText(R.string.cancel);
                                    inflater = LayoutInflater.from(context);
                                    removeLayout.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            try {
                                                ((MainActivity) context).setCollectionsSheetHidden(true);
                                                // The favourite message waits until the sheet is
                                                // dismissed, and its action opens the collections
                                                // screen.
                                                Snackbar.make(holder.mainImage, snackText, Snackbar.LENGTH_LONG).setAction(context.getString(R.string.view_all), new View.OnClickListener() {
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
                                    // Membership is read by the original short code, including any
                                    // "-fork" suffix.
                                    recipeCollectionNames = baseValues.db_sqlite_operations_collections.getCollectionsofRecipe(recipe.getShort_code_original());
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                                try {
                                    if (recipeCollectionNames == null) {
                                        recipeCollectionNames = new ArrayList<String>();
                                    }
                                    collections = baseValues.db_sqlite_operations_collections.readAllCollections(true, recipe.getShort_code_original());
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                    break fillCollections;
                                }
                                try {
                                    // The first card is always the create-new card. It hides the
                                    // sheet and then either asks the user to log in or opens the
                                    // collection picker.
                                    View layout = (ViewGroup) inflater.inflate(R.layout.collections_card, collectionsContainer, false);
                                    layout.findViewById(R.id.plusimg).setVisibility(View.VISIBLE);
                                    TextView recipeNameView = layout.findViewById(R.id.dishname);
                                    recipeNameView.setText(R.string.createNewCollection);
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

                                                    showCollectionPicker(recipeCollectionNames);
                                                }
                                            } catch (Exception ex) {
                                                ex.printStackTrace();
                                            }
                                        }
                                    });
                                    collectionsContainer.addView(layout);
                                } catch (Exception ex2) {
                                    ex2.printStackTrace();
                                }
                                // The loop ends only through its labelled breaks. Once every
                                // collection has a card the sheet is shown, and a failure leaves
                                // the sheet as it was.
                                for (int count = 0; ; count++) {
                                    ViewGroup layout;
                                    try {
                                        if (count >= collections.size()) {
                                            ((MainActivity) context).setCollectionsSheetHidden(false);
                                            break fillCollections;
                                        }
                                        layout = (ViewGroup) inflater.inflate(R.layout.collections_card, collectionsContainer, false);
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                        break fillCollections;
                                    }
                                    try {
                                        // A value containing .jpg, .webp or http in any case loads
                                        // through the image loader. Anything else is looked up as
                                        // a drawable name, and only if that throws is the
                                        // collection's image resource used. A name with no
                                        // drawable gives id 0, which clears the image rather than
                                        // throwing.
                                        if (collections.get(count).getImgUrl() != null && !collections.get(count).getImgUrl().isEmpty() && (collections.get(count).getImgUrl().toLowerCase().contains(".jpg") || collections.get(count).getImgUrl().toLowerCase().contains(".webp") || collections.get(count).getImgUrl().toLowerCase().contains("http"))) {
                                            imageLoader.displayImage(collections.get(count).getImgUrl(), ((ImageView) layout.findViewById(R.id.thumb1)));
                                        } else {
                                            try {
                                                int drawableId = context.getResources().getIdentifier(collections.get(count).getImgUrl(), "drawable", context.getPackageName());
                                                ((ImageView) layout.findViewById(R.id.thumb1)).setImageResource(drawableId);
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
                                        // Collections that already hold the recipe show the
                                        // overlay icon and the grey layer.
                                        if (recipeCollectionNames.contains(collections.get(count).getName())) {
                                            layout.findViewById(R.id.plusimg).setVisibility(View.VISIBLE);
                                            ((ImageView) layout.findViewById(R.id.plusimg)).setImageResource(2131231327);

                                            layout.findViewById(R.id.greyLayer).setVisibility(View.VISIBLE);
                                        }

                                        final int index = count;
                                        // A card tap toggles membership in recipeCollectionNames,
                                        // in the local table and in the card's look, and then
                                        // syncs the whole list. added is 1 for an insert and 0 for
                                        // a removal, and only 1 marks the collection as synced
                                        // locally.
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
                                                    if (recipeCollectionNames.contains(collections.get(index).getName())) {
                                                        recipeCollectionNames.remove(collections.get(index).getName());
                                                        ((ImageView) layout.findViewById(R.id.plusimg)).setImageResource(2131231327);
                                                        layout.findViewById(R.id.plusimg).setVisibility(View.INVISIBLE);
                                                        layout.findViewById(R.id.greyLayer).setVisibility(View.INVISIBLE);
                                                        baseValues.db_sqlite_operations_collections.deleteRecipeFromCollection(collections.get(index).getName(), recipe.getShort_code_original());
                                                        added = 0;
                                                    } else {
                                                        recipeCollectionNames.add(collections.get(index).getName());
                                                        ((ImageView) layout.findViewById(R.id.plusimg)).setImageResource(2131231327);
                                                        layout.findViewById(R.id.plusimg).setVisibility(View.VISIBLE);
                                                        layout.findViewById(R.id.greyLayer).setVisibility(View.VISIBLE);
                                                        baseValues.db_sqlite_operations_collections.insertRecipeToCollection(collections.get(index).getName(), recipe.getShort_code_original(), recipe.getImgUrl(), recipe.getRecipeName(), mTimeStamp);
                                                        added = 1;
                                                    }
                                                    syncCollectionsToServer(recipe, recipeCollectionNames, collections.get(index).getName(), added, mTimeStamp);
                                                } catch (Exception ex) {
                                                    ex.printStackTrace();
                                                }
                                            }
                                        });
                                        collectionsContainer.addView(layout);
                                    } catch (Exception ex2) {
                                        ex2.printStackTrace();
                                        break fillCollections;
                                    }
                                }
                            }
                        }

                        // asks for a store review on the first and fifth favourite
                        try {
                            if (context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getInt("recipeFavCount", 0) < 10) {
                                // The counter stops at 10, so the review prompt comes only on the
                                // first and fifth favourite and never after.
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
                        // For a recipe that is already a favourite, the same sheet opens in remove
                        // mode. The dismiss area reads Remove, and tapping it asks before
                        // unfavouriting.
                        removeFavourite: {
                            ViewGroup collectionsContainer;
                            try {
                                collectionsContainer = (LinearLayout) ((MainActivity) context).collectionsView.findViewById(R.id.linCollections);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                                break removeFavourite;
                            }
                            try {
                                collectionsContainer.removeAllViews();
                                ((HorizontalScrollView) ((MainActivity) context).collectionsView.findViewById(R.id.horizontal_scroll1)).scrollTo(0, 0);

                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                            TextView headingTextView;
                            LayoutInflater inflater;
                            try {
                                headingTextView = (TextView) ((MainActivity) context).collectionsView.findViewById(R.id.catHeading2);
                                View removeLayout = (RelativeLayout) ((MainActivity) context).collectionsView.findViewById(R.id.cat_rel22);
                                headingTextView.setText(R.string.remove);
                                inflater = LayoutInflater.from(context);
                                removeLayout.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // a finished collection edit skips the unfavourite prompt
                                        boolean skipConfirm = false;
                                        try {
                                            // The prompt is skipped only when the recipe is still
                                            // in at least one collection and the heading reads
                                            // Done. Then the sheet is just hidden and the
                                            // favourite kept.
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
                                                                    // Lowers the stored favourite count that the free
                                                                    // limit checks.
                                                                    int favCount = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getInt("favRecipeCount", 0);
                                                                    favCount = favCount - 1;
                                                                    context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit().putInt("favRecipeCount", favCount).apply();
                                                                } catch (Exception ex) {
                                                                    ex.printStackTrace();
                                                                }
                                                                try {
                                                                    holder.recipeImage.setImageResource(R.drawable.mt_favoutline);
                                                                    dbOperations.insertFavourite(recipe, 0, 0);

                                                                    Snackbar.make(rootView, context.getString(R.string.fav_unset_message), Snackbar.LENGTH_SHORT).show();
                                                                    BaseValues.refresh_favourites = true;
                                                                    setFavouriteOnServer(0, recipe);
                                                                    // Unfavouriting also removes the recipe from every
                                                                    // collection locally and syncs an empty list with
                                                                    // operation 0.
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
                                recipeCollectionNames = baseValues.db_sqlite_operations_collections.getCollectionsofRecipe(recipe.getShort_code_original());
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                            try {
                                if (recipeCollectionNames == null) {
                                    recipeCollectionNames = new ArrayList<String>();
                                }
                                collections = baseValues.db_sqlite_operations_collections.readAllCollections(true, recipe.getShort_code_original());
                            } catch (Exception ex) {
                                ex.printStackTrace();
                                break removeFavourite;
                            }
                            try {
                                View layout = (ViewGroup) inflater.inflate(R.layout.collections_card, collectionsContainer, false);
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

                                                showCollectionPicker(recipeCollectionNames);
                                            }
                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                        }
                                    }
                                });
                                collectionsContainer.addView(layout);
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
                                    layout = (ViewGroup) inflater.inflate(R.layout.collections_card, collectionsContainer, false);
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                    break removeFavourite;
                                }
                                try {
                                    if (collections.get(count).getImgUrl() != null && !collections.get(count).getImgUrl().isEmpty() && (collections.get(count).getImgUrl().toLowerCase().contains(".jpg") || collections.get(count).getImgUrl().toLowerCase().contains(".webp") || collections.get(count).getImgUrl().toLowerCase().contains("http"))) {
                                        imageLoader.displayImage(collections.get(count).getImgUrl(), ((ImageView) layout.findViewById(R.id.thumb1)));
                                    } else {
                                        try {
                                            int drawableId = context.getResources().getIdentifier(collections.get(count).getImgUrl(), "drawable", context.getPackageName());
                                            ((ImageView) layout.findViewById(R.id.thumb1)).setImageResource(drawableId);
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
                                    if (recipeCollectionNames.contains(collections.get(count).getName())) {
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
                                                if (recipeCollectionNames.contains(collections.get(index).getName())) {
                                                    recipeCollectionNames.remove(collections.get(index).getName());
                                                    ((ImageView) layout.findViewById(R.id.plusimg)).setImageResource(2131231327);
                                                    layout.findViewById(R.id.plusimg).setVisibility(View.INVISIBLE);
                                                    layout.findViewById(R.id.greyLayer).setVisibility(View.INVISIBLE);
                                                    baseValues.db_sqlite_operations_collections.deleteRecipeFromCollection(collections.get(index).getName(), recipe.getShort_code_original());
                                                    added = 0;
                                                } else {
                                                    recipeCollectionNames.add(collections.get(index).getName());
                                                    ((ImageView) layout.findViewById(R.id.plusimg)).setImageResource(2131231327);
                                                    layout.findViewById(R.id.plusimg).setVisibility(View.VISIBLE);
                                                    layout.findViewById(R.id.greyLayer).setVisibility(View.VISIBLE);
                                                    baseValues.db_sqlite_operations_collections.insertRecipeToCollection(collections.get(index).getName(), recipe.getShort_code_original(), recipe.getImgUrl(), recipe.getRecipeName(), mTimeStamp);
                                                    added = 1;
                                                }
                                                syncCollectionsToServer(recipe, recipeCollectionNames, collections.get(index).getName(), added, mTimeStamp);
                                            } catch (Exception ex) {
                                                ex.printStackTrace();
                                            }
                                            try {
                                                // In remove mode the heading goes back to Remove
                                                // when no collections are left and to Done
                                                // otherwise. That text decides whether the
                                                // unfavourite prompt appears.
                                                if (recipeCollectionNames.size() == 0) {
                                                    headingTextView.setText(R.string.remove);
                                                } else {
                                                    headingTextView.setText(R.string.done_label);
                                                }
                                            } catch (Exception ex) {
                                                ex.printStackTrace();
                                            }
                                        }
                                    });
                                    collectionsContainer.addView(layout);
                                } catch (Exception ex2) {
                                    ex2.printStackTrace();
                                    break removeFavourite;
                                }
                            }
                        }
                    }

                    try {
                        // One close for both branches, matching the writable open above.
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

            // The main image loads only when the view's tag differs from the URL, so rebinding the
            // same recipe does not restart the fade. It also does not load while flagU is set.
            if ((holder.mainImage.getTag() == null || !holder.mainImage.getTag().equals(recipe.getImgUrl())) && !flagU) {
                // Offline, with the full image not in the disk cache, the thumbnail is shown and
                // written into the recipe as its image URL, so later binds treat the thumbnail as
                // the image.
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
        boolean servingsParsed;
        try {
            // The first number is parsed, so "4 people" gives 4 and "2-3" gives 2.
            // Null or no digits makes the parse fail, and servingsParsed stays false.
            servings = Integer.parseInt(recipe.getServings().replaceAll("^\\D*(\\d+).*$", "$1"));
            servingsParsed = true;
        } catch (Exception ex) {
            servingsParsed = false;
        }

        // The servings button is hidden for non-English languages, for servings that do not parse
        // and for zero. INVISIBLE keeps its space in the layout.
        if (!BaseValues.selected_language.equals("en") || !servingsParsed || servings == 0) {

            holder.servingsLayout.setVisibility(View.INVISIBLE);
        }
        if(!BaseValues.selected_language.equals( "en" )){

            holder.servingsLayout.setVisibility(View.INVISIBLE);
        }
        // Converter button. Its replayed tap opens the ingredient dialog.
        holder.converterLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    if (!converterBusy) {
                        try {
                            converterBusy = true;
                            fadeAndClick(view);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    } else {
                        converterBusy = false;
                        showIngredientsDialog();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });

        // Meal-plan button. In online mode it shows the premium dialog. Otherwise the replayed tap
        // needs a login and then opens the add-to-meal-planner screen with the recipe.
        holder.mealPlanLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean newTransition;
                try {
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
                    // Read inside the first try so the navigation try below can use it. Any
                    // failure before this point returns without navigating.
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
                        // Animations apply only to operations added after setCustomAnimations, so
                        // they are set before the replace.
                        try {
                            fragmentTransaction.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        fragmentTransaction.replace(R.id.frame_container, fr);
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

        // The listener receives this adapter, the parsed servings count and whether parsing
        // worked.
        holder.servingsLayout.setOnClickListener(new ServingsClickListener( this, servings, servingsParsed ));
    }

    /**
     * Shows each nutrition value as its stored text. A missing value hides only its value view,
     * not its label.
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

    /**
     * The bottom share button opens the chooser directly, with no two-tap gate, and logs under a
     * different label from the middle button.
     */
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
     * Attaches MainActivity's explore categories once, when more than two are available. If the
     * list is null or too short and nothing was attached before, the row is hidden.
     */
    private void setExploreItem(CategoryViewHolder holder) {
        try {
            ArrayList<Category> exploreCategories = ((MainActivity) context).exploreCategories;
            if (exploreCategories != null && !exploreLoaded) {
                if (exploreCategories.size() > 2) {
                    exploreLoaded = true;
                    try {
                        holder.categoryHeading.setText(context.getString(R.string.new_explore_recipes));
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    holder.categoryRecyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
                    holder.categoryRecyclerView.setNestedScrollingEnabled(false);
                    holder.categoryRecyclerView.setAdapter(new RelatedCategoryAdapter(((MainActivity) context).exploreCategories));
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

    /**
     * Inflates one numbered step view per direction, counting from 1. A layout that already has
     * children is left alone, so the steps are built once per holder and later changes to the
     * directions are not shown.
     */
    private void setDirectionsItem(final DirectionsHolder holder) {
        if( holder.directionsLayout.getChildCount() > 0 ) {
            return;
        }
        holder.directionsLayout.removeAllViews();
        for (int stepIndex = 0; stepIndex < recipe.getDirectionsArrayList().size(); stepIndex++) {

            ViewGroup stepView = (ViewGroup) LayoutInflater.from( context ).inflate(R.layout.new_directions_text_single, holder.directionsLayout, false);
            TextView stepsText = (TextView) stepView.findViewById(R.id.ingretextPOP1212);
            TextView stepNumberText = (TextView) stepView.findViewById(R.id.ingreCount);
            stepsText.setText(recipe.getDirectionsArrayList().get( stepIndex));
            stepNumberText.setText( (stepIndex+1)+"" );
            holder.directionsLayout.addView(stepView);

        }
    }

    /**
     * Shows related recipes from the list MainActivity held at construction.
     */
    private void setRelatedRecipesItem(CategoryViewHolder holder) {
        try {
            if( ( recipes ==null || recipes.size() == 0 ) && relatedState == 0 ){

                relatedState = 1;
            }

            // The related list is attached once and only with more than two recipes. relatedListAttached then
            // stops both reattaching and hiding on later binds.
            if( !relatedListAttached && (recipes !=null && recipes.size() > 2) ){

                holder.categoryRecyclerView.setLayoutManager( new LinearLayoutManager( context, LinearLayoutManager.HORIZONTAL, false));
                holder.categoryRecyclerView.setNestedScrollingEnabled(false);
                holder.categoryRecyclerView.setAdapter(new RelatedRecipesAdapter( recipes ) );
                relatedListAttached = true;
            } else if (!relatedListAttached) {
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
     * ingredientIndexes maps each list position to an index into the recipe's ingredients and into
     * ingredientChecked. Both lookups have to use the same index.
     */
    private void setIngredientItems(final IngredientHolder holder, int listPosition) {
        // The icon comes from the in-memory flag at bind time. The tap below checks the database
        // instead.
        if (ingredientChecked.get(ingredientIndexes.get(listPosition))) {

            holder.plusImage.setImageResource(R.drawable.mt_shoppingadded);

        } else {

            holder.plusImage.setImageResource(R.drawable.mt_shoppingadd);

        }

        holder.ingredientText.setText(recipe.getIngredientsArrayList().get(ingredientIndexes.get(listPosition)));
        // Even ingredient indexes get the alternate background. Odd ones are reset, so a
        // recycled holder does not keep the even color.
        if ( ingredientIndexes.get(listPosition) % 2  == 0) {
            holder.ingredientBackground.setBackgroundColor( context.getResources().getColor( R.color.new_even_color ) );
        } else {
            holder.ingredientBackground.setBackgroundColor( Color.TRANSPARENT );
        }

        // The listener captures the listPosition of this bind. With one view type per position the
        // holder stays at that position, so the captured index stays valid.
        holder.ingredientLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Opened for the whole tap and closed after the try, even when a step fails.
                    commentsDataSource.open();
                    // The tap toggles the ingredient using the stored list as the source of truth,
                    // not the in-memory flag. Like add-all, this path stores the text with
                    // apostrophes removed.
                    if (commentsDataSource.checkDuplicate(APOSTROPHE_PATTERN.matcher(recipe.getIngredientsArrayList().get(ingredientIndexes.get(listPosition))).replaceAll(""), recipe.getRecipeName())) {
                        holder.plusImage.setImageResource(R.drawable.mt_shoppingadd);

                        commentsDataSource.deleteComment(recipe.getRecipeName(), APOSTROPHE_PATTERN.matcher(recipe.getIngredientsArrayList().get(ingredientIndexes.get(listPosition))).replaceAll(""));

                        // The flag follows the database so that add-all and the servings update
                        // see the change.
                        ingredientChecked.set(ingredientIndexes.get(listPosition), false);
                        Snackbar.make(rootView, context.getString(R.string.shoppinglist_removed), Snackbar.LENGTH_SHORT)
                                .show();
                        try {
                            // The server gets the original ingredient text, apostrophes included,
                            // while the local entry stores it without them.
                            baseValues.sendShoppingListData(context, recipe.getShortCode(), recipe.getIngredientsArrayList().get(ingredientIndexes.get(listPosition)), false);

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
                        commentsDataSource.createComment(APOSTROPHE_PATTERN.matcher(recipe.getIngredientsArrayList().get(ingredientIndexes.get(listPosition))).replaceAll(""), recipe.getRecipeName(), recipe.getShortCode() );
                        ingredientChecked.set(ingredientIndexes.get(listPosition), true);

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
                            baseValues.sendShoppingListData(context, recipe.getShortCode(), recipe.getIngredientsArrayList().get(ingredientIndexes.get(listPosition)), true);

                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }catch (Exception ex){
                    ex.printStackTrace();
                }

                commentsDataSource.close();

            }

        });
    }

    /**
     * The report button opens the report web page for the recipe's short code. Unlike most events
     * here, the analytics call passes true as its last argument.
     */
    private void setDMCAItem(ReportHolder holder) {

        try {
            holder.reportLayout.setOnClickListener(new View.OnClickListener() {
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

    /**
     * Shows up to three attribute fields, title, name and desc, from the info JSON that
     * AttributesLoadTask fills. Any field that is shown makes the layout visible, and a tap opens
     * the deeplink field.
     */
    private void setInfoItem(InfoHolder holder) {
        try {
            if (recipe.getInfoJsonArray() != null) {
                boolean hasInfo;
                try {
                    // getString throws when a key is missing, so absence is handled by each
                    // field's catch rather than its null check. Only the title's catch resets
                    // hasInfo.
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
                // The tap target and the more icon are set only when at least one field was shown.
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

    /**
     * Shows the docked image from the recipe fragment and opens its deeplink on tap.
     */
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
                        // For the cookingmode type the short code is appended: "cook" becomes
                        // "cook?code=abc12", and "cook?x=1" becomes "cook?x=1&code=abc12". Other
                        // types open the deeplink unchanged.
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

    /**
     * Shows the comment count and up to three comments with their writers; slots without a
     * comment are hidden. Until the comments arrive the row stays hidden.
     */
    private void setCommentsItem(CommentsHolder holder) {
        if (currentComment == null || currentComment.getTotal_count() == null) {
            holder.commentsLayout.setVisibility(View.GONE);
            return;
        }
        holder.commentsLayout.setVisibility(View.VISIBLE);
        holder.commentsTitle.setText(context.getString(R.string.comments_title) + " (" + currentComment.getTotal_count() + ")");
        TextView[] users = {holder.commentUser1Text, holder.commentUser2Text, holder.commentUser3Text};
        TextView[] comments = {holder.comment1Text, holder.comment2Text, holder.comment3Text};
        RelativeLayout[] slots = {holder.commentLayout1, holder.commentLayout2, holder.commentLayout3};
        for (int i = 0; i < slots.length; i++) {
            // getCommentsCount decides how many of the three slots are filled. With 2 comments,
            // slots 1 and 2 show and slot 3 is hidden.
            if (i < currentComment.getCommentsCount()) {
                users[i].setText(currentComment.getUserName(i));
                comments[i].setText(currentComment.getUserComment(i));
                slots[i].setVisibility(View.VISIBLE);
            } else {
                slots[i].setVisibility(View.GONE);
            }
        }
    }

    void setRelatedItem(DirectionSubtitleViewHolder holder) {

        // The related-recipes heading is shown only when the list row is, with more than two
        // related recipes.
        if (recipes != null && recipes.size() > 2){

            holder.subtitleText.setVisibility(View.VISIBLE);
        } else {
            holder.subtitleText.setVisibility(View.GONE);

        }

    }

    /**
     * Logs the action, then builds and saves the PDF on a background task. Once saving succeeds,
     * type "print" prints it and "save" offers to open it. Below API 23 only the not-available
     * message appears.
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
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Snackbar.make(rootView, context.getString(R.string.pleasewait), Snackbar.LENGTH_SHORT)
                                .show();
                PdfExportTask pdfTask = new PdfExportTask(type);
                // execute() uses AsyncTask's serial executor, so a second export waits until the
                // first one finishes.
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
                // ingredientChecked is read with the same running index as the iterator, so it
                // must have at least one entry per ingredient.
                if (!ingredientChecked.get(index).booleanValue()) {
                    // Each ingredient is stored with APOSTROPHE_PATTERN matches removed, together with
                    // the recipe name and short code.
                    commentsDataSource.createComment(APOSTROPHE_PATTERN.matcher(ingredient).replaceAll(""),
                                    recipe.getRecipeName(), recipe.getShortCode());
                    ingredientChecked.set(index, Boolean.TRUE);
                }
                index++;
            }
            commentsDataSource.close();
            // Set even if some stores were skipped because they were already flagged, since every
            // ingredient is then in the list.
            allIngredientsAdded = Boolean.TRUE;
            Log.e("notify", "notify data set changed");
            notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks whether to open the saved PDF. Yes calls openPdf, and No only closes the dialog. The
     * texts are fixed English strings.
     */
    public void showOpenFileDialog() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle("Recipe Saved to Downloads.");
                builder.setMessage("Do you want to open the file ?");
                builder.setPositiveButton("yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            // openPdf shows its own message when the file cannot be opened.
                            openPdf();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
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
     * Binds the "info" row, and infoPosition points to it.
     */
    public static class InfoHolder extends RecyclerView.ViewHolder {
        public TextView titleText;
        public TextView nameText;
        public TextView descText;
        LinearLayout infoLayout;
        View moreIcon;

        public InfoHolder(View itemView) {
            super(itemView);
            titleText = itemView.findViewById(R.id.commentsTitle);
            nameText = itemView.findViewById(R.id.commentsWriteNew);
            descText = itemView.findViewById(R.id.infoTitleDesc);
            infoLayout = itemView.findViewById(R.id.comment_rel);
            moreIcon = itemView.findViewById(R.id.cus_view_dir);
        }
    }

    /**
     * Holder for the header row bound by setItemDetails. recipeImage is the favourite icon, and
     * servingsLayout is the servings button.
     */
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
     * Holder for the composition row. setCompositionItem sets the percentage texts and the bar
     * progress.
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
     * Fetches the recipe's extra attributes, stores the "attr" object as the recipe's info JSON,
     * and then refreshes the info row.
     */
    public class AttributesLoadTask extends AsyncTask<Void, Void, Void> {
        protected void onPreExecute() {}

        protected Void doInBackground(Void... params) {
            try {
                String finalUrl = new String(Base64.decode("aHR0cHM6Ly9jb29rYm9va2FwcC5pbi9SSUEvZ3JpZC5waHA=", Base64.DEFAULT)) + "?page="
                                + recipe.getShortCode() + "&type=attr"
                                + baseValues.append_UrlParameters();
                // The refresh in onPostExecute shows the attributes only if this handler has
                // already run by then.
                baseValues.get_syncObj().get(finalUrl, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        try {
                            JSONObject jsonObject = new JSONObject(new String(responseBody));
                            // A parse failure is dropped silently, leaving the earlier info JSON
                            // in place.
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
                // No refresh while flagU is set. infoPosition is still -1 if the info holder has
                // not been created yet.
                if (!flagU)
                    notifyItemChanged(infoPosition);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Fetches the comment count and the comments for the recipe into currentComment, then
     * refreshes the comments row.
     */
    public class CommentsLoadTask extends AsyncTask<Void, Void, Void> {
        protected void onPreExecute() {
        }

        protected Void doInBackground(Void... params) {
            try {
                // A fresh UserComments replaces any earlier one before the request.
                // setCommentsItem keeps the row hidden while its total count is null.
                currentComment = new UserComments();
                String finalUrl = "https://recipes.example/api/comments.php?type=json&code=" + recipe.getShortCode()
                                + baseValues.append_UrlParameters();
                baseValues.get_syncObj().get(finalUrl, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        if (responseBody != null) {
                            try {
                                JSONObject jsonObject = new JSONObject(new String(responseBody));
                                currentComment.setTotal_count(jsonObject.getString("count"));
                                JSONArray jsonArray = jsonObject.getJSONArray("comments");
                                // Each comment is stored at its index in the response, with its
                                // name and value fields.
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject commentObject = jsonArray.getJSONObject(i);
                                    currentComment.setUserComment(commentObject.getString("name"), commentObject.getString("value"), i);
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
                // Like the attributes refresh, this is skipped while flagU is set and relies on
                // the position recorded when the holder was created.
                if (!flagU)
                    notifyItemChanged(commentsPosition);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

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

    /**
     * directionsLayout receives one inflated view per step from setDirectionsItem.
     */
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
     * Holder shared by the related and explore rows: a heading, a nested horizontal list, and the
     * layout that is hidden when there is nothing to show.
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

    public static class ReportHolder extends RecyclerView.ViewHolder {
        TextView reportText;
        LinearLayout reportLayout;

        ReportHolder(View v) {
            super(v);
            reportText = (TextView) v.findViewById(R.id.ingretextPOP1212);
            reportLayout = (LinearLayout) v.findViewById(R.id.report_rel);
        }
    }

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
     * Holder for the docked promo row bound by setNativeAd.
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
     * Lists related recipes from the shared recipes list, starting after MainActivity's current
     * position when enough recipes remain. Tapping a card opens that recipe, through
     * MainActivity's link handler when its short code contains a fixed host string.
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

        public RelatedRecipesAdapter(ArrayList<Recipe> list) {
            relatedRecipes = list;

            // With 20 recipes and lastPosition 5, 15 cards show recipes 5 to 19. If fewer than 4
            // would remain, for example lastPosition 18 leaving 2, all 20 recipes show starting
            // from index 0.
            visibleCount =  list.size() - lastPosition;
            if (visibleCount < 4) {
                visibleCount = list.size();
                useOffset = false;


            }
        }

        @Override
        public int getItemCount() {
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
            // Offset mode keeps lastPosition + rvPosition; otherwise the raw position is used.
            int position = lastPosition + rvPosition;

            try {
                if (useOffset) {
                    position = position;
                } else {
                    position = rvPosition;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {

                final RelatedRecipeViewHolder viewHolder = (RelatedRecipeViewHolder) holder;
                viewHolder.cardView.setVisibility(View.VISIBLE);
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
                            // relatedRecipes and recipes are the same list here, because
                            // setRelatedRecipesItem passes recipes in.
                            if (relatedRecipes.get(clickPosition).getShortCode().contains("recipehub.example")) {

                                ((MainActivity) context).openRecipeFromLink(relatedRecipes.get(clickPosition).getShortCode(), relatedRecipes.get(clickPosition).getRecipeName(),
                                        false,navController);
                            } else {

                                try {
                                    if (BaseValues.newTransition) {
                                        Bundle bundle = new Bundle();
                                        Recipe relatedRecipe = recipes.get(clickPosition);
                                        // Copying the pop-in ad string is optional: if
                                        // recipeFragment or its popInAd is null the relatedRecipe still
                                        // opens without it.
                                        try {
                                            relatedRecipe.setmPopInAdString(recipeFragment.popInAd.toString());
                                        }catch (Exception e){
                                            e.printStackTrace();
                                        }
                                        bundle.putSerializable("recipe", relatedRecipe);
                                        navController.navigate(R.id.recipeFragmentDestination, bundle, new NavOptions.Builder()
                                                .setEnterAnim(android.R.anim.fade_in)
                                                .setExitAnim(android.R.anim.fade_out)
                                                .build());

                                    } else {
                                        FragmentTransaction transaction = fragmentManager.beginTransaction();

                                        Fragment fragment = new RecipeFragment();

                                        try {
                                            // Animations must be set before the replace call for
                                            // them to apply to it, so this step stays ahead of
                                            // replace().
                                            transaction.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                        Bundle bundle = new Bundle();
                                        Recipe relatedRecipe = recipes.get(clickPosition);
                                        try {
                                            relatedRecipe.setmPopInAdString(recipeFragment.popInAd.toString());
                                        }catch (Exception e){
                                            e.printStackTrace();
                                        }
                                        bundle.putSerializable("recipe", relatedRecipe);
                                        fragment.setArguments(bundle);
                                        transaction.replace(R.id.frame_container, fragment);
                                        transaction.addToBackStack(relatedRecipe.getRecipeName());

                                        try {
                                            BaseValues.logAnalytics("Recipe interactions", "Related recipe loaded", "Language- " + BaseValues.selected_language + " country- " + BaseValues.simcountry, false);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        // Only the fragment branch records this, as one past the
                                        // tapped index.
                                        try {
                                            ((MainActivity) context).relatedRecipePosition = clickPosition + 1;
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        transaction.commit();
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

            try {
                final View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.new_grid_card_related, viewGroup, false);
                return new RelatedRecipeViewHolder(view);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }


    }

    /**
     * Lists explore categories as cards. A tap opens a category link through MainActivity when the
     * category's dbname contains a fixed host string, and otherwise opens the grid screen for that
     * category. Its inner CategoryViewHolder shadows the outer class of the same name, so casts in
     * this adapter refer to the inner one.
     */
    public class RelatedCategoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private final ArrayList<Category> categories;

        public RelatedCategoryAdapter(ArrayList<Category> categories) {
            this.categories = categories;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                int viewType) {
            CategoryViewHolder vh = null;


            try {
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.new_grid_card_explore, parent, false);
                vh = new CategoryViewHolder(v);

            } catch (Exception e) {
                e.printStackTrace();
            }
            return vh;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int pos) {

            try {
                CategoryViewHolder categoryViewHolder = (CategoryViewHolder) holder;
                final int position = pos;
                // Here favouriteLayout is the tappable category card, not a favourite button.
                categoryViewHolder.favouriteLayout.setVisibility(View.VISIBLE);
                try {
                    if (categories.get(pos).getImgUrl() != null && !categories.get(pos).getImgUrl().isEmpty()) {
                        imageLoader.displayImage(categories.get(pos).getImgUrl(), categoryViewHolder.image);
                    } else
                        categoryViewHolder.image.setVisibility(View.GONE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    categoryViewHolder.countLabel.setText(categories.get(pos).getName());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                categoryViewHolder.favouriteLayout.setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    if (categories.get(position).getDbname()
                                            .contains("recipehub.example")) {
                                        ((MainActivity) context)
                                                .openCategoryLink(categories.get(position).getDbname(),
                                                        categories.get(position).getName(), false,
                                                        navController);
                                        return;
                                    }
                                    // With newTransition the listener returns after navigating.
                                    // Otherwise it falls through to the fragment transaction
                                    // below.
                                    if (BaseValues.newTransition) {
                                        Bundle args = new Bundle();
                                        Category category = categories.get(position);
                                        Log.d("itemcat", "mcategory: " + category.getDbname());
                                        Log.d("itemcat", "mcategory: " + category.getName());
                                        args.putSerializable("category", category);
                                        args.putString("type", "category");
                                        navController
                                                .navigate(R.id.gridFragmentDestination, args,
                                                        new NavOptions.Builder()
                                                                .setEnterAnim(
                                                                        android.R.anim.fade_in)
                                                                .setExitAnim(
                                                                        android.R.anim.fade_out)
                                                                .build());
                                        return;
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    return;
                                }
                                try {
                                    FragmentTransaction ft =
                                            fragmentManager.beginTransaction();
                                    Fragment fragment = new GridFragment();
                                    try {
                                        ft.setCustomAnimations(
                                                android.R.anim.slide_in_left,
                                                android.R.anim.slide_out_right);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    Bundle args = new Bundle();
                                    Category category = categories.get(position);
                                    args.putSerializable("category", category);
                                    args.putString("type", "category");
                                    fragment.setArguments(args);
                                    ft.replace(R.id.frame_container, fragment);
                                    ft.addToBackStack(category.getName());
                                    try {
                                        BaseValues.logAnalytics("Recipe interactions",
                                                "Related category loaded", "Language- "
                                                        + BaseValues.selected_language + " country- "
                                                        + BaseValues.simcountry, false);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    ft.commit();
                                    Log.e("fragmenttransaction", "fragmenttransaction");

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
        public int getItemCount() {
            try {
                return categories.size();
            } catch (Exception e) {
                e.printStackTrace();
                return 0;
            }
        }

        class CategoryViewHolder extends RecyclerView.ViewHolder {

            final TextView countLabel;
            final ImageView image;
            final CardView favouriteLayout;

            public CategoryViewHolder(View v) {
                super(v);
                countLabel = v.findViewById(R.id.recipe_count_label);
                image = v.findViewById(R.id.recipe_img);
                favouriteLayout = v.findViewById(R.id.favourite_button_layout);
            }
        }

        @Override
        public int getItemViewType(int position) {
            // One view type per position, as in the outer adapter.
            return position;
        }

    }

    /**
     * Shows one text row per equipment item, in the order they were split.
     */
    public class EquipmentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        ArrayList<String> equipments;

        public EquipmentAdapter(ArrayList<String> equipments) {
            Log.d("equipments", equipments.size() + " is total  size");

            this.equipments = equipments;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            EquipmentViewHolder vh = null;
            try {
                // create a new view
                View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.cocktail_equip_content,
                        parent, false);
                vh = new EquipmentViewHolder(layoutView);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return vh;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Setting the contents of the elements of each column of RecyclerView.
            ((EquipmentViewHolder) holder).equipmentText.setText(equipments.get(position));

        }

        @Override
        public int getItemCount() {
            return equipments.size();
        }

        class EquipmentViewHolder extends RecyclerView.ViewHolder {
            final TextView equipmentText;

            public EquipmentViewHolder(View v) {
                super(v);
                equipmentText = (TextView) v.findViewById(R.id.cocktailEquipText);
            }

        }


    }

    /**
     * Builds and saves the PDF off the main thread. Back on the main thread, it prints the PDF or
     * offers to open it, and only if saving worked.
     */
    public class PdfExportTask extends AsyncTask<Void, Void, Void> {
        PdfDocument document;
        String action;
        boolean success = false;

        public PdfExportTask(String action) {
            this.action = action;

        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                Bitmap bitmap = null;
                // A cached image is used only for the action "save1". The print and save buttons
                // in this adapter pass "print" and "save", so their PDFs have no image and the
                // title starts at y = 80.
                if (action.equals("save1")) {
                    try {
                        bitmap = MemoryCacheUtils.findCachedBitmapsForImageUri(recipe.getImgUrl(),
                                ImageLoader.getInstance().getMemoryCache()).get(0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                document = buildRecipePdf(recipe.getRecipeName(), recipe.getDuration(),
                        recipe.getServings(), "http://recipehub.example/recipe/" + recipe.getShortCode(),
                        bitmap, recipe.getIngredientsArrayList(), recipe.getDirectionsArrayList(), context);

                if (document != null) {
                    try {
                        // Success needs both a document, which needs API 23 or higher, and a
                        // completed write.
                        success = savePdf(recipe.getRecipeName(), document);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            try {
                if (success) {
                    // printRecipe reads back the file just saved under the recipe name.
                    if (action.equals("print")) {
                        printRecipe(context, recipe.getRecipeName());
                    } else if (action.equals("save")) {
                        showOpenFileDialog();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Row adapter for the ingredient dialog. Each row shows one ingredient, and tapping it closes
     * the dialog and opens the converter web page for that ingredient.
     */
    public class ConverterDialogAdapter extends ArrayAdapter<String> {
        final int maxCount;
        ArrayList<String> ingredients;
        Dialog dialog;

        public ConverterDialogAdapter(Context context, int resource, ArrayList<String> list, int max,
                Dialog dialog) {
            super(context, resource, list);
            maxCount = max;
            ingredients = list;
            this.dialog = dialog;

        }

        @Override
        public int getCount() {
            // The count comes from the constructor, not from the list. showIngredientsDialog
            // passes the list size. A larger value would make get(position) throw for the extra
            // rows, and the catch would leave those rows empty.
            return maxCount;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater =
                    (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // A new row is inflated on every call and convertView is not reused, so each row
            // starts with the default background and only the even rows get the grey one.
            View rowView = inflater.inflate(R.layout.converter_text_layout, null);
            try {
                final String ingredient = ingredients.get(position);
                TextView ingredientText = rowView.findViewById(R.id.ingretextPOP);

                try {
                    rowView.findViewById(R.id.imagePlus).setVisibility(View.INVISIBLE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                ingredientText.setText(ingredient);
                if (position % 2 == 0) {
                    // Set the background color for alternate row/item
                    rowView.setBackgroundColor(Color.parseColor("#f7f7f7"));
                }
                rowView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            dialog.cancel();//close at first
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            if (BaseValues.newTransition) {
                                Bundle bundle = new Bundle();
                                // The ingredient is URL-encoded as UTF-8 and joined with "&" after
                                // the decoded base address, followed by the short code and the
                                // shared parameters.
                                bundle.putString("url", new String(Base64.decode(
                                        "aHR0cHM6Ly9jb29rYm9vay5haS9hc3Npc3RhbnQvY29udmVydGVyLnBocD9oaWRldG9vbGJhcj10cnVlJmJhY2tzdGFjaz10cnVlJmVuYWJsZWFwcGNhY2hlPXRydWU=",
                                        Base64.DEFAULT))
                                        + "&ing=" + URLEncoder.encode(ingredient, "UTF-8")
                                        + "&code=" + recipe.getShortCode()
                                        + baseValues.append_UrlParameters());
                                bundle.putString("title",
                                        context.getString(R.string.convert));
                                navController
                                        .navigate(R.id.webViewFragmentDestination, bundle,
                                                new NavOptions.Builder()
                                                        .setEnterAnim(
                                                                android.R.anim.fade_in)
                                                        .setExitAnim(
                                                                android.R.anim.fade_out)
                                                        .build());
                            } else {
                                Fragment fragment = new WebViewFragment();
                                Bundle bundle = new Bundle();
                                bundle.putString("url", new String(Base64.decode(
                                        "aHR0cHM6Ly9jb29rYm9vay5haS9hc3Npc3RhbnQvY29udmVydGVyLnBocD9oaWRldG9vbGJhcj10cnVlJmJhY2tzdGFjaz10cnVlJmVuYWJsZWFwcGNhY2hlPXRydWU=",
                                        Base64.DEFAULT))
                                        + "&ing=" + URLEncoder.encode(ingredient, "UTF-8")
                                        + "&code=" + recipe.getShortCode()
                                        + baseValues.append_UrlParameters());
                                bundle.putString("title",
                                        context.getString(R.string.convert));
                                fragment.setArguments(bundle);
                                FragmentTransaction ft =
                                        fragmentManager.beginTransaction();
                                ft.setCustomAnimations(android.R.anim.slide_in_left,
                                        android.R.anim.slide_out_right);
                                ft.replace(R.id.frame_container, fragment, "Convert");
                                ft.addToBackStack("Convert");
                                ft.commit();
                                Log.e("fragmenttransaction", "fragmenttransaction");

                            }
                            converted = true;
                            try {
                                BaseValues.logAnalytics("Recipe interactions", "Convert", recipe.getRecipeName() + " #" + recipe.getShortCode(), false);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }

            return rowView;
        }
    }

    /**
     * Asks the server to scale the recipe's ingredients by adjustment. It stores the result in the
     * recipe and in the favourites database, and rewrites the recipe's shopping-list entries from
     * the new ingredient texts.
     */
    public class ServingsUpdateTask extends AsyncTask<Void, Void, Void> {
        int adjustment;
        boolean updated = false;

        public ServingsUpdateTask(int adjustment) {
            this.adjustment = adjustment;

        }

        @Override
        protected void onPreExecute() {
            // The calculating message shows before the request starts.
            try {
                ((MainActivity) context)
                        .showMessage(context.getString(R.string.calculating), false, null, "", "");
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                baseValues.get_syncObj().get(new String(Base64.decode(
                        "aHR0cDovLzUyLjkxLjI0My4xOTQvUklBL2ZyYW1lcy9yZWNpcGUtc2NhbGVyLnBocD9hamF4JnNjYWxlT25seQ==",
                        Base64.DEFAULT))
                        + "&adjust=" + adjustment
                        + "&code=" + recipe.getShortCode() + baseValues.append_UrlParameters(), new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        try {
                            JSONObject json = new JSONObject(new String(responseBody));

                            // updated takes whatever setNewIngredientsServing returns. A failed
                            // request or parse leaves it false, and the failure message is shown.
                            updated = recipe
                                    .setNewIngredientsServing(json.getString("ingredients"),
                                            adjustment);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                            Throwable error) {
                    }
                });

            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            try {
                String message = context.getString(R.string.serves_changed);
                try {
                    if (updated) {
                        commentsDataSource.open();
                        inShoppingList = commentsDataSource.checkRecipeInShoppingList(recipe.getRecipeName());
                        commentsDataSource.close();
                        try {
                            baseValues.db_sqlite_operations.openWritable();
                            baseValues.db_sqlite_operations.updateIngredientsServings(recipe.getIngredients(), recipe.getServings(), recipe.getShortCode());
                            baseValues.db_sqlite_operations.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // When the recipe has shopping entries, all of them are deleted and
                        // recreated from the new texts for every index still flagged. Flags
                        // therefore follow position, not text: if ingredient 2 was flagged, the
                        // rescaled text at index 2 is stored.
                        if (inShoppingList) {
                            try {
                                message += " , " + context.getString(R.string.shoplist_updated);
                                commentsDataSource.open();
                                try {
                                    commentsDataSource.deleteAllComments(recipe.getRecipeName());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                int ingredientIndex = 0;
                                for (String raw : recipe.getIngredientsArrayList()) {
                                    // This reads one flag per ingredient, so the rescaled list
                                    // must not be longer than ingredientChecked.
                                    if (ingredientChecked.get(ingredientIndex)) {
                                        commentsDataSource.createComment(APOSTROPHE_PATTERN.matcher(raw).replaceAll(""), recipe.getRecipeName(), recipe.getShortCode());
                                    }
                                    ingredientIndex++;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                commentsDataSource.close();
                            }
                            try {
                                notifyDataSetChanged();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        ((MainActivity) context).showMessage(message, false, null, "", "");
                    } else ((MainActivity) context).showMessage("Sorry, Failed to update servings", false, null, "", "");
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Every row is rebound after any outcome, so the scaled ingredients and the icons
                // show.
                notifyDataSetChanged();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }
}
