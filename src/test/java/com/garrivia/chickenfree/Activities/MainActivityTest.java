/*
 * Drives MainActivity under Robolectric against a StandInServer that is started before each test
 * and stopped after it, and checks what each user path leaves on screen. The paths are onboarding
 * versus the home grid, opening a recipe, deeplinks and web pages stacked in the back history, the
 * sign-up page, and the shopping and collections tabs. Each test starts the app through
 * TestSupport and acts through activity methods or bottom-bar clicks. It then reads the result
 * through shown, which settles pending work first.
 */
package com.garrivia.chickenfree.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.garrivia.chickenfree.Data.CommentsDataSource;
import com.garrivia.chickenfree.MainFragments.CollectionsFragment;
import com.garrivia.chickenfree.MainFragments.GridFragment;
import com.garrivia.chickenfree.MainFragments.OnboardingSlideFragment;
import com.garrivia.chickenfree.MainFragments.RecipeFragment;
import com.garrivia.chickenfree.MainFragments.ShoppingList;
import com.garrivia.chickenfree.ModelClasses.Recipe;
import com.garrivia.chickenfree.OtherFragments.WebViewFragment;
import com.garrivia.chickenfree.TestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import healthy.smoothie.recipes.R;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * A new server per test; tests read server.received, the requests it got in order, each looked
     * up by parameter name.
     */
    private StandInServer server;

    @Before
    public void startServer() throws Exception {
        server = TestSupport.startServer();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Idles the main looper so pending fragment transactions commit, then looks two levels deep.
     * The fragment in the activity's frame_container hosts its own child frame_container, and the
     * inner fragment is the page on screen. If the outer level is empty this throws a
     * NullPointerException rather than returning null.
     */
    private static Fragment shown(MainActivity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.frame_container)
                .getChildFragmentManager().findFragmentById(R.id.frame_container);
    }

    /**
     * Builds a fresh row straight from the adapter, passing null as the recycled view, and reads
     * one TextView of it by id; position must be below the adapter's count.
     */
    private static String rowText(ListView list, int position, int id) {
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void firstStartShowsOnboardingThenTheHomeListWithTheServersRecipes() {
        // Started with false, the onboarding slides come up first and both bars stay hidden while
        // they show.
        MainActivity first = TestSupport.startApp(false);
        assertTrue(shown(first) instanceof OnboardingSlideFragment);
        assertEquals(View.GONE, first.topBarView.getVisibility());
        assertEquals(View.GONE, first.bottomBarView.getVisibility());

        MainActivity activity = TestSupport.startApp(true);
        assertTrue(shown(activity) instanceof GridFragment);
        RecyclerView grid = activity.findViewById(R.id.gridRecyclerView);
        // Recipes arrive from the server asynchronously, so wait until all five are in; layOut
        // then gives the grid real children, without which findViewHolderForAdapterPosition
        // returns null.
        TestSupport.waitFor(() -> grid.getAdapter().getItemCount() == 5);
        TestSupport.layOut(grid);
        TextView name = grid.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.dishname);
        assertEquals("Mango Lassi", name.getText().toString());
        assertEquals(4, activity.exploreCategories.size());
        assertEquals("green", activity.exploreCategories.get(0).getDbname());
        assertEquals(View.VISIBLE, activity.bottomBarView.getVisibility());
        // The first request the server saw asked for page=home.
        assertEquals("home", server.received.get(0).get("page"));
    }

    @Test
    public void aRecipeOpensFromTheHomeListAndBackReturnsThenFinishes() {
        MainActivity activity = TestSupport.startApp(true);
        // Opening index 1 passes that Recipe in the fragment arguments under "recipe" and keeps
        // the whole list of five and the chosen position on the activity.
        TestSupport.openRecipe(activity, 1);
        Fragment recipe = shown(activity);
        assertTrue(recipe instanceof RecipeFragment);
        assertEquals("Berry Blast", ((Recipe) recipe.getArguments().getSerializable("recipe")).getRecipeName());
        assertEquals(5, activity.recipeList.size());
        assertEquals(1, activity.currentPosition);

        // The first back pops the recipe to reveal the grid; with nothing left to pop, the second
        // back finishes the activity.
        activity.handleBackPressed();
        assertTrue(shown(activity) instanceof GridFragment);
        assertFalse(activity.isFinishing());
        activity.handleBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aDeeplinkAndAWebPageOpenTheWebViewOnTheirUrl() {
        MainActivity activity = TestSupport.startApp(true);
        activity.openDeeplink("cookbook.example/cookingmode", "Cooking mode", false, null);
        Fragment page = shown(activity);
        assertTrue(page instanceof WebViewFragment);
        WebView webView = page.getView().findViewById(R.id.webView);
        assertEquals("https://cookbook.example/cookingmode", shadowOf(webView).getLastLoadedUrl());
        assertEquals("Cooking mode", activity.getTitle().toString());
        assertEquals(View.GONE, activity.bottomBarView.getVisibility());

        // Here the third argument is true and the page's WebView keeps the screen on; the http URL
        // loads unchanged.
        activity.openWebPage("http://site.example/terms.php", "Terms", true, null);
        page = shown(activity);
        webView = page.getView().findViewById(R.id.webView);
        assertEquals("http://site.example/terms.php", shadowOf(webView).getLastLoadedUrl());
        assertTrue(webView.getKeepScreenOn());
        assertEquals("Terms", activity.getTitle().toString());

        // Back returns to the earlier web page with its url argument and title restored, and a
        // second back reaches the grid.
        activity.handleBackPressed();
        assertEquals("https://cookbook.example/cookingmode", shown(activity).getArguments().getString("url"));
        assertEquals("Cooking mode", activity.getTitle().toString());
        activity.handleBackPressed();
        assertTrue(shown(activity) instanceof GridFragment);
    }

    @Test
    public void showLoginOpensTheSignUpPage() {
        MainActivity activity = TestSupport.startApp(true);
        // The signUp argument is the string "true", not a boolean; sign-up mode cuts the slides to
        // one page and shows the Google card.
        activity.showLogin(null);
        Fragment page = shown(activity);
        assertTrue(page instanceof OnboardingSlideFragment);
        assertEquals("true", page.getArguments().getString("signUp"));
        assertTrue(((OnboardingSlideFragment) page).signUpMode);
        assertEquals(1, ((OnboardingSlideFragment) page).viewPager.getAdapter().getCount());
        assertEquals(View.VISIBLE, page.getView().findViewById(R.id.cardGoogle).getVisibility());
    }

    @Test
    public void shoppingListAndCollectionsShowWhatWasStored() {
        MainActivity activity = TestSupport.startApp(true);
        // Rows go straight into the shopping and collections tables before either tab opens, so
        // each tab must read storage when shown.
        CommentsDataSource shopping = new CommentsDataSource(activity);
        shopping.open();
        shopping.createComment("2 cups spinach", "Green Spinach Smoothie", "green-spinach-smoothie");
        shopping.close();
        activity.baseValues.db_sqlite_operations_collections.insertRecipeToCollection("Party", "berry-blast", "", "Berry Blast", "100");
        activity.baseValues.db_sqlite_operations_collections.insertRecipeToCollection("Party", "mango-lassi", "", "Mango Lassi", "200");

        activity.findViewById(R.id.bottomShopping).performClick();
        Fragment list = shown(activity);
        assertTrue(list instanceof ShoppingList);
        ListView rows = list.getView().findViewById(R.id.list);
        assertEquals(1, rows.getAdapter().getCount());
        assertEquals("2 cups spinach", rowText(rows, 0, android.R.id.text1));
        assertEquals("Green Spinach Smoothie", rowText(rows, 0, android.R.id.text2));

        activity.findViewById(R.id.bottomCollections).performClick();
        list = shown(activity);
        assertTrue(list instanceof CollectionsFragment);
        rows = list.getView().findViewById(R.id.list);
        assertEquals(1, rows.getAdapter().getCount());
        assertEquals("Party", rowText(rows, 0, android.R.id.text1));
        // The row sums the two inserted recipes as "2 recipes", and opening the tab sets the title
        // to the collections string.
        assertEquals("2 recipes", rowText(rows, 0, android.R.id.text2));
        assertEquals(activity.getString(R.string.collections), activity.getTitle().toString());
    }
}
