/*
 * Sets up the launcher screen in this order: shared BaseValues, analytics, the image loader, the
 * notification channel, then the bar and sheet views and their click handlers. A NavHostFragment
 * in frame_container starts on onboarding until the "onboarding" preference is true, and on the
 * grid after that. Bottom-bar buttons, links and sign-in all open screens through open(). open()
 * hides the collections sheet and replaces the content through the nav host's child fragment
 * manager, adding a named back stack entry each time. The back handler and the home button unwind
 * those same entries.
 */
package com.garrivia.chickenfree.Activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.navigation.NavController;
import androidx.navigation.NavGraph;
import androidx.navigation.fragment.NavHostFragment;

import com.garrivia.chickenfree.Data.BaseValues;
import com.garrivia.chickenfree.MainFragments.CollectionsFragment;
import com.garrivia.chickenfree.MainFragments.GridFragment;
import com.garrivia.chickenfree.MainFragments.OnboardingSlideFragment;
import com.garrivia.chickenfree.MainFragments.RecipeFragment;
import com.garrivia.chickenfree.MainFragments.ShoppingList;
import com.garrivia.chickenfree.ModelClasses.Category;
import com.garrivia.chickenfree.ModelClasses.Recipe;
import com.garrivia.chickenfree.OtherFragments.WebViewFragment;
import com.garrivia.chickenfree.onboarding_activity.OnBoardingMainActivity;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import org.json.JSONObject;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Locale;

import cz.msebera.android.httpclient.Header;
import healthy.smoothie.recipes.R;
import signin.SignIn;

/**
 * The launcher activity: the app bar, the bottom bar and the screens it opens in frame_container,
 * onboarding on the first start and the home list afterwards.
 */
public class MainActivity extends AppCompatActivity {

    public static boolean favouritesChanged = false;
    public static boolean collectionsChanged = false;
    public BaseValues baseValues;
    public ArrayList<Recipe> recipeList = new ArrayList<>();
    public int currentPosition = 0;
    public int relatedRecipePosition = 0;
    public ArrayList<Category> exploreCategories = new ArrayList<>();
    public FirebaseAnalytics firebaseAnalytics;
    public AppBarLayout appBarLayout;
    public CoordinatorLayout rootLayout;
    public View topBarView, bottomBarView, collectionsView;
    NavHostFragment navHost;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Must run before the onboarding check below, which reads the static BaseValues.prefs that
        // this constructor sets.
        baseValues = new BaseValues(this, null, null);
        firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        // The image loader is a process-wide singleton, so a recreated activity skips a second
        // init.
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        }
        // Notification channels exist only from API 26. Creating "Others" again on a later start
        // reuses the same channel id rather than adding a new channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getSystemService(NotificationManager.class).createNotificationChannel(
                    new NotificationChannel("Others", getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
        }
        rootLayout = findViewById(R.id.rootLayout);
        appBarLayout = findViewById(R.id.appBarLayout);
        topBarView = findViewById(R.id.topBarView);
        bottomBarView = findViewById(R.id.bottomBarView);
        collectionsView = findViewById(R.id.collectionsView);
        // topBarView is cast to Toolbar, so the layout's topBarView must be a Toolbar.
        setSupportActionBar((Toolbar) topBarView);
        findViewById(R.id.moreCardView).setOnClickListener(v -> setCollectionsSheetHidden(true));
        // Popping with a null name and POP_BACK_STACK_INCLUSIVE clears every entry that open()
        // added. navHost is assigned later in onCreate, which works because the lambda reads it
        // only when tapped.
        findViewById(R.id.bottomHome).setOnClickListener(v -> navHost.getChildFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE));
        findViewById(R.id.bottomShopping).setOnClickListener(v -> open(new ShoppingList(), BaseValues.shoppingListTitle));
        // Collections open as a Category whose dbname and name are both the localized collections
        // string, with type "collections". That name also names the back stack entry.
        findViewById(R.id.bottomCollections).setOnClickListener(v -> {
            Bundle args = new Bundle();
            Category category = new Category();
            category.setDbname(getString(R.string.collections));
            category.setName(getString(R.string.collections));
            args.putSerializable("category", category);
            args.putString("type", "collections");
            open(withArguments(new CollectionsFragment(), args), category.getName());
        });
        // Registered with this activity as owner and enabled from the start, so every back press
        // goes to handleBackPressed instead of the default behavior.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                handleBackPressed();
            }
        });

        // Read before the graph is set, because the start destination depends on it. A missing key
        // counts as not onboarded.
        boolean onboarded = BaseValues.prefs.getBoolean("onboarding", false);
        navHost = (NavHostFragment) getSupportFragmentManager().findFragmentById(R.id.frame_container);
        NavController navController = navHost.getNavController();
        NavGraph graph = navController.getNavInflater().inflate(R.xml.nav_graph);
        // The start destination is set on the inflated graph before setGraph, because setGraph
        // shows that destination at once.
        graph.setStartDestination(onboarded ? R.id.gridFragmentDestination : R.id.onboardingFragmentDestination);
        navController.setGraph(graph);

        // The meal-plan reminder opens the app on its link; a restart after onboarding (target
        // "none") opens nothing more.
        String deeplink = getIntent().getStringExtra("deeplinkURL");
        // The link opens only after the graph is set, so open() finds the nav host ready. Before
        // onboarding is done, the link is ignored.
        if (onboarded && deeplink != null && !"none".equals(getIntent().getStringExtra("target"))) {
            openDeeplink(deeplink, "", false, navController);
        }
    }

    /**
     * Sets the arguments and returns the same fragment, so a fragment can be built and opened in
     * one expression.
     */
    private static Fragment withArguments(Fragment fragment, Bundle args) {
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Each call adds one back stack entry named after the screen title, and replace removes
     * whatever fragment is in frame_container. Only enter and exit animations are given, so
     * popping back uses none.
     */
    private void open(Fragment fragment, String name) {
        setCollectionsSheetHidden(true);
        navHost.getChildFragmentManager().beginTransaction()
                .setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right)
                .replace(R.id.frame_container, fragment)
                .addToBackStack(name)
                .commit();
    }

    /**
     * Hiding also empties and hides the new-collection field, so the sheet reopens without
     * half-typed text. Showing leaves that field as it was.
     */
    public void setCollectionsSheetHidden(boolean hidden) {
        collectionsView.setVisibility(hidden ? View.GONE : View.VISIBLE);
        if (hidden) {
            EditText newCollectionEdit = collectionsView.findViewById(R.id.newCollectionEdittext);
            newCollectionEdit.setText("");
            newCollectionEdit.setVisibility(View.GONE);
        }
    }

    /**
     * Opens the sign-in page as an OnboardingSlideFragment whose "signUp" argument is the string
     * "true", titled with the sign-in string.
     */
    public void showLogin(NavController navController) {
        Bundle args = new Bundle();
        args.putString("signUp", "true");
        open(withArguments(new OnboardingSlideFragment(), args), getString(R.string.sign_in));
    }

    /**
     * The premium link opens the premium offer; any other link opens as a web page.
     */
    public void openDeeplink(String url, String title, boolean cookingMode, NavController navController) {
        // contains matches anywhere in the link, so any link with "premium" in its host or path
        // opens the offer.
        if (url.contains("premium")) {
            startActivity(new Intent(this, OnBoardingMainActivity.class).putExtra("fromCardView", "fromDeeplink"));
        } else {
            openWebPage(url.startsWith("http") ? url : "https://" + url, title, cookingMode, navController);
        }
    }

    /**
     * Fetches the recipe JSON for this link from the server's grid page, then opens a
     * RecipeFragment with the parsed Recipe, titled by name. A wait message shows while the
     * request runs.
     */
    public void openRecipeFromLink(String link, String name, boolean cookingMode, NavController navController) {
        String url = new String(Base64.decode("aHR0cHM6Ly9jb29rYm9va2FwcC5pbi9SSUEvZ3JpZC5waHA=", Base64.DEFAULT)) + "?page="
                + URLEncoder.encode(link) + "&type=recipe" + baseValues.append_UrlParameters();
        showMessage(getString(R.string.pleasewait), false, null, "", "");
        baseValues.get_asyncObj().get(url, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // A body that is not valid JSON, or that Recipe cannot read, is only logged. No
                // screen opens, and the long wait message times out on its own.
                try {
                    Bundle args = new Bundle();
                    args.putSerializable("recipe", new Recipe(new JSONObject(new String(responseBody))));
                    open(withArguments(new RecipeFragment(), args), name);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Every failure, whatever its status code, is reported as no internet.
                showMessage(getString(R.string.no_internet), false, null, "", "");
            }
        });
    }

    /**
     * Opens the grid for one category, given by its database name and display name, with type
     * "category".
     */
    public void openCategoryLink(String dbname, String name, boolean cookingMode, NavController navController) {
        Category category = new Category();
        category.setDbname(dbname);
        category.setName(name);
        Bundle args = new Bundle();
        args.putSerializable("category", category);
        args.putString("type", "category");
        open(withArguments(new GridFragment(), args), name);
    }

    /**
     * WebViewFragment reads "url", "title" and "cookingmode". The title also names the back stack
     * entry.
     */
    public void openWebPage(String url, String title, boolean cookingMode, NavController navController) {
        Bundle args = new Bundle();
        args.putString("url", url);
        args.putString("title", title);
        args.putBoolean("cookingmode", cookingMode);
        open(withArguments(new WebViewFragment(), args), title);
    }

    /**
     * A snackbar on the root layout, with an action when a listener is given.
     */
    public void showMessage(String message, boolean indefinite, View.OnClickListener listener, String actionText, String tag) {
        // LENGTH_INDEFINITE stays until dismissed or until its action is tapped. Otherwise the
        // message uses LENGTH_LONG.
        Snackbar snackbar = Snackbar.make(rootLayout, message, indefinite ? Snackbar.LENGTH_INDEFINITE : Snackbar.LENGTH_LONG);
        // Without a listener, actionText is ignored, which is why callers with no action pass "".
        if (listener != null) {
            snackbar.setAction(actionText, listener);
        }
        snackbar.show();
    }

    /**
     * Shows or hides the top and bottom bars for the screen on display, and expands or collapses
     * the app bar.
     */
    public void updateToolbarState(boolean showTopBar, boolean showBottomBar, boolean expanded) {
        topBarView.setVisibility(showTopBar ? View.VISIBLE : View.GONE);
        bottomBarView.setVisibility(showBottomBar ? View.VISIBLE : View.GONE);
        // Passing false as the second argument changes the app bar without animation.
        appBarLayout.setExpanded(expanded, false);
    }

    /**
     * Clears the screen for a full-screen page: hides the bars and the collections sheet asked for.
     */
    public void configureScreen(boolean hideTopBar, boolean hideBottomBar, boolean hideCollections) {
        if (hideTopBar) {
            topBarView.setVisibility(View.GONE);
        }
        if (hideBottomBar) {
            bottomBarView.setVisibility(View.GONE);
        }
        if (hideCollections) {
            setCollectionsSheetHidden(true);
        }
    }

    /**
     * Checks run in order. An open collections sheet closes first. Otherwise the newest screen
     * added by open() pops. The activity finishes only when that manager has no entries left.
     */
    public void handleBackPressed() {
        FragmentManager screens = navHost.getChildFragmentManager();
        if (collectionsView.getVisibility() == View.VISIBLE) {
            setCollectionsSheetHidden(true);
        } else if (screens.getBackStackEntryCount() > 0) {
            screens.popBackStack();
        } else {
            finish();
        }
    }

    public void promptSignIn() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.sign_in)
                .setMessage(R.string.sign_in_prompt)
                .setPositiveButton(R.string.sign_in, (dialog, which) -> signInWithGoogle())
                .setNegativeButton(R.string.later, null)
                .show();
    }

    /**
     * Sets both the per-instance Google flag and the shared static logged_in, then tells any
     * onboarding page on screen.
     */
    public void signInWithGoogle() {
        SignIn.signIn(this);
        baseValues.google_logged_in = true;
        BaseValues.logged_in = true;
        tellOnboarding(true);
    }

    public void signOutFromGoogle() {
        SignIn.signOut(this);
        baseValues.google_logged_in = false;
        // After a Google sign-out, the user stays logged in exactly when fb_logged_in is set.
        BaseValues.logged_in = baseValues.fb_logged_in;
        tellOnboarding(false);
    }

    /**
     * After a sign-in or sign-out, the onboarding page on screen shows the new state: the sign-up
     * page refreshes, the first-start flow finishes after a sign-in.
     */
    private void tellOnboarding(boolean signedIn) {
        // Looks only at the fragment currently in frame_container; any other screen is left alone.
        Fragment shown = navHost.getChildFragmentManager().findFragmentById(R.id.frame_container);
        if (shown instanceof OnboardingSlideFragment) {
            OnboardingSlideFragment onboarding = (OnboardingSlideFragment) shown;
            if (onboarding.signUpMode) {
                onboarding.refreshSignInPage();
            } else if (signedIn) {
                onboarding.finishOnboarding(true, true);
            }
        }
    }

    /**
     * Sets the process default locale and rewrites this activity's resource configuration, so
     * strings looked up afterwards come in the new language. Text already on screen stays until it
     * is loaded again.
     */
    public static void setLocale(Activity activity, Locale locale) {
        Locale.setDefault(locale);
        Configuration config = activity.getResources().getConfiguration();
        config.setLocale(locale);
        activity.getResources().updateConfiguration(config, activity.getResources().getDisplayMetrics());
    }
}
