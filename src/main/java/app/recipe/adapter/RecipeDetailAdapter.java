package app.recipe.adapter;
import android.app.Activity;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.material.snackbar.Snackbar;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.garrivia.chickenfree.Activities.MainActivity;
import com.garrivia.chickenfree.Data.BaseValues;
import com.garrivia.chickenfree.Data.CommentsDataSource;
import com.garrivia.chickenfree.Data.SparkleRecipeData;
import com.garrivia.chickenfree.MainFragments.RecipeFragment;
import com.garrivia.chickenfree.ModelClasses.Category;
import com.garrivia.chickenfree.ModelClasses.Collection;
import com.garrivia.chickenfree.ModelClasses.Recipe;
import com.garrivia.chickenfree.ModelClasses.UserComments;
import com.garrivia.chickenfree.SqliteClasses.DB_Sqlite_Operations;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.regex.Pattern;

import cz.msebera.android.httpclient.Header;
import healthy.smoothie.recipes.R;
import helpers.SparkleHelper;

/**
 * RecyclerView adapter for the recipe detail screen.
 */
public class RecipeDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public boolean isOnlineMode;
    final Recipe recipe;
    final ArrayList<Integer> collectionIds;
    final ArrayList<String> ingredientIds;
    private final androidx.fragment.app.f0_2 fragmentManager;
    final View rootView;
    public boolean converted = false;
    SparkleHelper sparkleHelper;
    ArrayList<SparkleRecipeData> sparkleRecipes;
    private ImageLoader imageLoader;
    RecipeFragment recipeFragment;
    ArrayList<Collection> collections = new ArrayList<>();
    ArrayList<String> collectionNames2 = new ArrayList<>();
    int count2 = 0;
    String[] ingredientLines = new String[100];
    String[] directionNames = new String[100];
    boolean isCompleted;
    boolean dirty = false, pendingUpdate = false;
    boolean isCollectionsLoaded = false;
    int counter = 0;
    Boolean isBoxed;
    boolean imgRequested;
    Boolean allIngredientsAdded = false;
    ArrayList<Boolean> ingredientChecked = new ArrayList<>();
    Boolean inShoppingList = false;
    boolean directionsLoaded = false, ingredientsLoaded = false, exploreLoaded = false;
    int relatedState = 0;
    Boolean isFavourite = false;
    int infoPosition = -1, relatedPosition = -1, commentsPosition = -1,
            count = -1;
    ArrayList<Recipe> recipes;
    boolean showTip = false, isHighlighted = false;
    String selectedName = null;
    Boolean isSaved = false;
    boolean isLoadingImages;
    String label = "img";
    private final CommentsDataSource commentsDataSource;
    DB_Sqlite_Operations dbOperations;
    private final BaseValues baseValues;
    int pendingCount = 0, totalCount = 0;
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
    boolean hasPhotos, hasVideo, hasNotes, isShared;
    String shortCodeFork = null;
    ArrayList<String> pendingCollectionNames = new ArrayList<String>(2);
    ArrayList<String> recipeNames = new ArrayList<String>(21);
    Boolean isRecipeOnWatch = false;
    boolean isReadOnly = false;
    boolean isRefreshing = false;
    private static final Pattern APOSTROPHE_PATTERN = Pattern.compile("'", Pattern.LITERAL);
    private static final Pattern DOUBLE_ASTERISK_PATTERN = Pattern.compile("\\*\\*");
    Activity activity;
    View headerView;

    private Integer nativeAdPosition = -1;
    RecyclerView recyclerView;
    private UserComments currentComment = null;
    private int lastPosition = 0;
    DisplayImageOptions fadeInImageOptions, adImageOptions;

    /**
     * The constructor does its shopping-list lookups on the calling thread. It then starts the
     * background loaders only when a connection is available.
     */
    public RecipeDetailAdapter(Context context, final Recipe recipe, ArrayList<Integer> collectionIds,
                               ArrayList<String> ingredientIds, int position, BaseValues baseValues, Boolean isBoxed, View rootView,
                               Typeface tfRegular, Typeface tfBold, Typeface tfBoldItalic, Typeface tfLight, Typeface tfMedium, androidx.fragment.app.f0_2 fragmentManager,
                               ImageLoader imageLoader2, View v, RecipeFragment recipeFragment, boolean isOnlineMode,
                               RecyclerView recyclerView, Activity activity, Category category, SparkleHelper sparkleHelper, ArrayList<SparkleRecipeData> sparkleRecipes) {
        this.context = context;
        this.isBoxed = isBoxed;
        this.collectionIds = collectionIds;
        this.ingredientIds = ingredientIds;
        this.baseValues = baseValues;
        this.recipe = recipe;
        this.fragmentManager = fragmentManager;
        this.activity = activity;
        this.isOnlineMode = isOnlineMode;
        this.recyclerView = recyclerView;
        this.rootView = rootView;
        this.sparkleRecipes = sparkleRecipes;

        try {
            // This works only when the context is a MainActivity. Otherwise the cast fails,
            // recipes stays null and lastPosition stays 0.
            recipes = ((MainActivity) context).recipeList;
            lastPosition = ((MainActivity) context).currentPosition;
        } catch (Exception e) {
            e.printStackTrace();
        }

        this.imageLoader = imageLoader2;
        this.headerView = v;
        this.recipeFragment = recipeFragment;
        this.sparkleHelper = sparkleHelper;

        commentsDataSource = new CommentsDataSource(context);
        // The data source is opened just for the shopping-list reads below and closed again once
        // they finish.
        commentsDataSource.open();

        dbOperations = baseValues.db_sqlite_operations;
        inShoppingList = commentsDataSource.checkRecipeInShoppingList(recipe.getRecipeName());
        int noOfIngredients = recipe.getIngredientsArrayList().size();

        try {
            // Boxed recipes get a distinct key by suffixing the short code, so "abc" becomes
            // "abc-fork". Collection inserts and the server sync both use this key, so it must be
            // set before either runs.
            recipe.setShort_code_original(isBoxed ? (recipe.getShortCode() + "-" + "fork") : recipe.getShortCode());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // ingredientChecked must end up with exactly one entry per ingredient, in the same order
        // as the recipe's ingredient list. Index i of one list always refers to index i of the
        // other.
        if (inShoppingList) {
            try {
                boolean unchecked = false;
                for (int i = 0; i < noOfIngredients; i++) {
                    // Apostrophes are stripped before the lookup. For example, "baker's yeast" is
                    // checked as "bakers yeast".
                    if (commentsDataSource.checkDuplicate
                            (APOSTROPHE_PATTERN.matcher((CharSequence) recipe.getIngredientsArrayList().get(i)).replaceAll(""), recipe.getRecipeName())) {
                        ingredientChecked.add(i, true);
                    } else {
                        ingredientChecked.add(i, false);
                        unchecked = true;
                    }
                }
                // This is true only when every ingredient was found. If the recipe is in the
                // shopping list but has zero ingredients, the loop never runs and the flag also
                // becomes true.
                if (!unchecked) {
                    allIngredientsAdded = true;
                }
            } catch (Exception e) {
                // If any lookup throws, the fallback below appends a false entry for each
                // ingredient.
                e.printStackTrace();
                for (int i = 0; i < noOfIngredients; i++) {
                    ingredientChecked.add(false);
                }
            }
        } else {
            // When the recipe is not in the shopping list, every ingredient starts unchecked.
            for (int i = 0; i < noOfIngredients; i++) {
                ingredientChecked.add(false);
            }
        }

        commentsDataSource.close();

        try {
            // The three placeholder settings make the default recipe image show while loading, on
            // failure, and for an empty URI. The ad options leave the view blank in those cases.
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

        // Both loaders run only when online, on the shared thread pool, so they can run in
        // parallel. Offline, neither is started.
        if (BaseValues.isOnline(context, false)) {
            try {
                new RecipeLoaderTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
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
     * This sends the recipe's current collection names to the server. The local synced record is
     * written only after the request succeeds, and only for operation 1.
     */
    private void syncCollectionsToServer(final Recipe recipe, ArrayList<String> collectionNames, final String name, final int operation, final String time) {
        try {
            String ids = "";
            // The names are joined with commas, so ["Soup","Quick"] becomes "Soup,Quick". A null
            // or empty list sends an empty collections value.
            if (collectionNames != null && collectionNames.size() > 0) {
                for (int k = 0; k < collectionNames.size(); k++) {
                    try {
                        if (k != 0) {
                            ids += ",";
                        }
                        ids += collectionNames.get(k);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            // Every value taken from the recipe, time or names is URL-encoded, so commas and
            // spaces in collection names reach the server intact.
            String url = new String(Base64.decode("aHR0cHM6Ly9jb29rYm9va2FwcC5pbi9SSUEvbm9sYW5BcGkucGhw", Base64.DEFAULT)) + "?code=" + URLEncoder.encode(recipe.getShort_code_original()) + "&added_time=" + URLEncoder.encode(time) + baseValues.append_UrlParameters() + "&collections=" + URLEncoder.encode(ids);

            baseValues.get_asyncObj().get(url, new AsyncHttpResponseHandler() {
                @Override
                public void onStart() {
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    try {
                        // Only operation 1 is recorded as synced. A failed request writes nothing
                        // locally, so the collection stays unmarked.
                        if (operation == 1) {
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
     * favState goes to the server as-is. The local favourite row is written only after the server
     * accepts it, so an offline tap changes nothing locally.
     */
    private void setFavouriteOnServer(final int favState, final Recipe recipe) {
        String link = new String(Base64.decode("aHR0cHM6Ly9jb29rYm9va2FwcC5pbi9SSUEvZ3JpZC5waHA=", Base64.DEFAULT)) + "?type=setFavourite&page=" + recipe.getShortCode() + "&favstatus=" + favState + baseValues.append_UrlParameters();
        baseValues.get_asyncObj().get(link, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    dbOperations.openWritable();
                    // The trailing 1 is passed with every insert from this path, which runs only
                    // after a successful server call.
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
     * This fills and shows the collection bottom sheet that MainActivity owns. Every view is
     * looked up on that sheet, so the sheet must already be inflated.
     */
    private void showCollectionPicker(final ArrayList<String> array) {
        try {
            final ArrayList<String> collectionNames = baseValues.db_sqlite_operations_collections.getAllCollectionNames();
            // counter drives the action button. 0 means the button reads Cancel and only hides the
            // sheet. 1 means it reads Done and creates the typed collection. The counter is reset
            // on each open so stale text from the last visit cannot create a collection.
            counter = 0;
            final LinearLayout collectionsLin = (LinearLayout) ((MainActivity) context).collectionSheet.findViewById(R.id.linCollections);
            try {
                collectionsLin.removeAllViews();
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                imageLoader.displayImage(recipe.getImgUrl(), (ImageView) ((MainActivity) context).collectionSheet.findViewById(R.id.newCollectionImageView));
            } catch (Exception e) {
                e.printStackTrace();
            }

            final TextView tv = (TextView) ((MainActivity) context).collectionSheet.findViewById(R.id.moreButton);
            TextView catHeading = (TextView) ((MainActivity) context).collectionSheet.findViewById(R.id.catHeading);
            final CardView moreCardView = (CardView) ((MainActivity) context).collectionSheet.findViewById(R.id.moreCardView);

            try {
                // Colour index 3 marks the inactive Cancel state. Index 0 marks the active Done
                // state, set in the text watcher.
                moreCardView.setCardBackgroundColor(context.getResources().getIntArray(R.array.topchip_colors)[3]);
            } catch (Exception e) {
                e.printStackTrace();
            }

            final EditText newCollectionEdit = (EditText) ((MainActivity) context).collectionSheet.findViewById(R.id.newCollectionEdittext);

            try {
                newCollectionEdit.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                e.printStackTrace();
            }

            LayoutInflater.from(context);

            moreCardView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    try {
                        // A new collection is created only when the text watcher has accepted the
                        // current name. In every case the sheet is hidden afterwards.
                        if (counter == 1) {
                            final Collection collection = new Collection();
                            collection.setName(newCollectionEdit.getText().toString());
                            final String time = String.valueOf(System.currentTimeMillis());
                            baseValues.db_sqlite_operations_collections.insertCollection(collection, recipe.getImgUrl(), recipe.getShort_code_original(), recipe.getRecipeName(), time);
                            // The new name is appended to collectionNames2, which keeps names from
                            // earlier creations. Each sync therefore sends every collection
                            // created through this adapter so far.
                            collectionNames2.add(collection.getName());
                            syncCollectionsToServer(recipe, collectionNames2, collection.getName(), 1, time);
                        }
                        ((MainActivity) context).setCollectionSheetHidden(true);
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

                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // The name is rejected when it is empty, when it matches an existing name
                    // exactly, or when its lowercase form matches one. For example, "Soup" is
                    // blocked if "soup" exists, but "soup" is not blocked by "Soup".
                    if (s.toString().isEmpty() || collectionNames.contains(s.toString()) || collectionNames.contains(s.toString().toLowerCase())) {
                        try {
                            tv.setText(R.string.cancel);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            counter = 0;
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
                            counter = 1;
                            moreCardView.setCardBackgroundColor(context.getResources().getIntArray(R.array.topchip_colors)[0]);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

            });
            ((MainActivity) context).setCollectionSheetHidden(false);

            newCollectionEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                public void onFocusChange(View view, boolean hasFocus) {
                    // The post defers the keyboard request until after the focus change has been
                    // handled. Asking during the callback can be ignored by the input method.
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
                // Requesting focus fires the listener above, which is what brings up the keyboard
                // when the sheet opens.
                newCollectionEdit.requestFocus();
            } catch (Exception e) {
                e.printStackTrace();
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * This builds a wearable notification. It has a title page, one page per direction, and a last
     * page with a share action.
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
                // Only the in-memory cache is searched. If the thumbnail is not cached, get(0)
                // throws and the notification goes out without a large icon.
                final Bitmap image = MemoryCacheUtils.findCachedBitmapsForImageUri(imgUrl, ImageLoader.getInstance().getMemoryCache()).get(0);
                builder.setLargeIcon(image);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Create a big text style page for each direction
            ArrayList<Notification> pages = new ArrayList<>();

            for (int i = 0; i < directionsList.size(); i++) {
                NotificationCompat.BigTextStyle bigStyle = new NotificationCompat.BigTextStyle();
                // Page titles count from 1, so a three-step recipe shows "Step 1 of 3" through
                // "Step 3 of 3".
                bigStyle.setBigContentTitle("Step " + (i + 1) + " of " + directionsList.size()).bigText(directionsList.get(i));
                Notification secondPageNotification = new NotificationCompat.Builder(context, "Others").setStyle(bigStyle).build();
                pages.add(secondPageNotification);
            }

            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_TEXT, "#recipes https://share.example/app #recipebox");
            // FLAG_IMMUTABLE is only available from API 23. Older devices get FLAG_ONE_SHOT alone,
            // and the intent can be fired once in both cases.
            PendingIntent shareAction =
            Build.VERSION.SDK_INT>=23 ? PendingIntent.getActivity(context, 0, shareIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_ONE_SHOT) :
                    PendingIntent.getActivity(context, 0, shareIntent,
                    PendingIntent.FLAG_ONE_SHOT);


            // The share page is added after all direction pages, so it always appears last.
            pages.add(new NotificationCompat.Builder(context, "Others").addAction(2131231308, "share", shareAction).build());

            // Extend the notification builder with the direction pages
            Notification twoPageNotification =
                    builder
                            .extend(new NotificationCompat.WearableExtender().addPages(pages))
                            .build();

            // Issue the notification
            NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(context);
            // The fixed id 1 means a new watch notification replaces any earlier one instead of
            // stacking.
            notificationManagerCompat.notify(1, twoPageNotification);

            Snackbar.make(rootView, context.getString(R.string.available_on_watch), Snackbar.LENGTH_LONG).show();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
