/*
 * Drives the recipe detail screen of a launched MainActivity under Robolectric, with the server
 * started by TestSupport answering the app's requests. Each test opens the first recipe through
 * TestSupport.openRecipe, clicks one control and checks what follows: the fragment now on screen,
 * the URL its WebView loaded, a dialog, the next started intent, or a stored preference or
 * database row. Clicks post work to the main looper, so the helpers idle it before results are
 * read, and static BaseValues flags are reset after each test because they outlive the activity.
 */
package app.recipe.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.garrivia.chickenfree.Activities.ImportActivity;
import com.garrivia.chickenfree.Activities.MainActivity;
import com.garrivia.chickenfree.Data.BaseValues;
import com.garrivia.chickenfree.Data.CommentsDataSource;
import com.garrivia.chickenfree.MagicSparkle.MagicSparkleActivity;
import com.garrivia.chickenfree.MainFragments.GridFragment;
import com.garrivia.chickenfree.MainFragments.OnboardingSlideFragment;
import com.garrivia.chickenfree.MainFragments.RecipeFragment;
import com.garrivia.chickenfree.ModelClasses.Category;
import com.garrivia.chickenfree.ModelClasses.Recipe;
import com.garrivia.chickenfree.OtherFragments.AddToMealPlannerFragment;
import com.garrivia.chickenfree.OtherFragments.Tutorial_Slider;
import com.garrivia.chickenfree.OtherFragments.WebViewFragment;
import com.garrivia.chickenfree.TestSupport;
import com.garrivia.chickenfree.onboarding_activity.OnBoardingMainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import assistant.AssistantPremiumDialog;
import healthy.smoothie.recipes.R;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class RecipeActionsTest {

    private static final String SPINACH = "Green Spinach Smoothie";
    private StandInServer server;
    private MainActivity activity;

    @Before
    public void start() throws Exception {
        server = TestSupport.startServer();
        activity = TestSupport.startApp(true);
    }

    /**
     * Sign-in and first_fork live in static BaseValues fields, so they are set back to false and
     * true here; the fork test, for one, clears first_fork.
     */
    @After
    public void stop() {
        server.stop();
        BaseValues.logged_in = false;
        BaseValues.first_fork = true;
    }

    /**
     * Idles first so that pending fragment transactions commit; the current screen is a child
     * fragment inside the fragment hosted in frame_container, both containers sharing that id.
     */
    private Fragment screen() {
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.frame_container)
                .getChildFragmentManager().findFragmentById(R.id.frame_container);
    }

    /**
     * Only valid while the current screen is a WebViewFragment; returns the URL that Robolectric's
     * WebView shadow recorded as last loaded.
     */
    private String pageUrl() {
        WebViewFragment page = (WebViewFragment) screen();
        return shadowOf((WebView) page.getView().findViewById(R.id.webView)).getLastLoadedUrl();
    }

    /**
     * After the click, advances the looper clock by 500 ms so that work the click posted with a
     * delay also runs; a plain idle() runs only tasks already due.
     */
    private static void twoTap(View button) {
        button.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /**
     * Finds the row by its kind in the adapter's rowKinds; a kind not listed gives position -1 and
     * no holder.
     */
    private static RecyclerView.ViewHolder rowOf(RecyclerView list, String kind) {
        return rowAt(list, ((RecipeDetailAdapter) list.getAdapter()).rowKinds.indexOf(kind));
    }

    /**
     * Scrolls and lays the list out so the row at that position is bound;
     * findViewHolderForAdapterPosition returns null for rows that are not.
     */
    private static RecyclerView.ViewHolder rowAt(RecyclerView list, int position) {
        list.scrollToPosition(position);
        TestSupport.layOut(list);
        return list.findViewHolderForAdapterPosition(position);
    }

    /**
     * Category rows hold their own horizontal list, which also needs a layout pass before its
     * cards exist.
     */
    private static View card(RecyclerView.ViewHolder row, int position) {
        RecyclerView cards = ((RecipeDetailAdapter.CategoryViewHolder) row).categoryRecyclerView;
        TestSupport.layOut(cards);
        return cards.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Idles after the click so that work the dialog's listener posts has run before the caller
     * checks anything.
     */
    private static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Each call consumes the oldest started intent not yet read, and returns null when none is
     * left.
     */
    private Intent nextStarted() {
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void converterOpensTheConverterPageForTheTappedIngredient() {
        RecyclerView list = TestSupport.openRecipe(activity, 0);
        twoTap(TestSupport.row(list, RecipeDetailAdapter.MainImageHolder.class).converterLayout);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView ingredients = dialog.findViewById(R.id.listView_ingredients);
        assertEquals(6, ingredients.getAdapter().getCount());
        // A ListView creates its child rows only during layout, so it is measured and laid out at
        // 320 by 470 before row 1 is clicked.
        ingredients.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(470, View.MeasureSpec.EXACTLY));
        ingredients.layout(0, 0, 320, 470);
        ingredients.getChildAt(1).performClick();
        assertFalse(dialog.isShowing());
        // Row 1 is the second ingredient; its text "1 1/2 bananas" reaches the URL form-encoded,
        // with spaces as + and the slash as %2F.
        assertTrue(pageUrl(), pageUrl().contains("converter.php?") && pageUrl().contains("&ing=1+1%2F2+bananas&code=green-spinach-smoothie"));
        assertEquals("Convert", screen().getArguments().getString("title"));
    }

    @Test
    public void startCookingOpensTheCookingModePage() {
        RecyclerView list = TestSupport.openRecipe(activity, 0);
        // In this row favouriteButtonLayout is the control that starts cooking mode; the checks
        // follow the cookingmode argument through to the WebView's keep-screen-on flag.
        TestSupport.row(list, RecipeDetailAdapter.CountsViewHolder.class).favouriteButtonLayout.performClick();
        assertTrue(pageUrl(), pageUrl().contains("cooking-mode.php?code=green-spinach-smoothie&hidetoolbar=true"));
        assertTrue(screen().getArguments().getBoolean("cookingmode"));
        assertTrue(screen().getView().findViewById(R.id.webView).getKeepScreenOn());
    }

    @Test
    public void forkOffersTheTutorialOnceThenForksInTheImportScreen() {
        RecyclerView list = TestSupport.openRecipe(activity, 0);
        View fork = TestSupport.row(list, RecipeDetailAdapter.CountsViewHolder.class).forkButtonLayout;
        fork.performClick();
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Forking recipes", shadowOf(prompt).getTitle().toString());
        press(prompt, DialogInterface.BUTTON_POSITIVE);
        assertEquals(Tutorial_Slider.class.getName(), nextStarted().getComponent().getClassName());

        // The second tap shows the fork prompt instead, so the tutorial prompt appears only while
        // first_fork is set.
        fork.performClick();
        prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Fork this recipe", shadowOf(prompt).getTitle().toString());
        press(prompt, DialogInterface.BUTTON_POSITIVE);
        Intent edit = nextStarted();
        assertEquals(ImportActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals("Edit recipe", edit.getStringExtra("title"));
        assertEquals("nativeImport", edit.getStringExtra("source"));
        // The recipe code goes into the url extra with &isnative=1 appended.
        assertEquals("green-spinach-smoothie&isnative=1", edit.getStringExtra("url"));
        assertFalse(BaseValues.prefs.getBoolean("first_fork", true));

        // Setting first_fork again brings the tutorial prompt back; declining it skips the
        // tutorial, still opens the import screen, and clears the flag.
        BaseValues.setFirstFork(true);
        fork.performClick();
        press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
        assertEquals(ImportActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertFalse(BaseValues.first_fork);
    }

    @Test
    public void mealPlanAsksSignedOutUsersToSignInAndOpensThePlannerOtherwise() {
        RecyclerView list = TestSupport.openRecipe(activity, 0);
        twoTap(TestSupport.row(list, RecipeDetailAdapter.MainImageHolder.class).mealPlanLayout);
        // While signed out, the meal plan tap leads to the onboarding screen in sign-up mode
        // instead of the planner.
        assertTrue(((OnboardingSlideFragment) screen()).signUpMode);

        activity.signInWithGoogle();
        activity.handleBackPressed();
        // Going back rebuilds the recipe screen, so its list is fetched again rather than reused.
        list = recipeList();
        twoTap(TestSupport.row(list, RecipeDetailAdapter.MainImageHolder.class).mealPlanLayout);
        AddToMealPlannerFragment planner = (AddToMealPlannerFragment) screen();
        assertEquals(SPINACH, ((Recipe) planner.getArguments().getSerializable("recipe")).getRecipeName());
    }

    private RecyclerView recipeList() {
        // Waits for both the list and its adapter, which appear only once the recipe screen is set
        // up again.
        TestSupport.waitFor(() -> activity.findViewById(R.id.recipeRecyclerView) != null);
        RecyclerView list = activity.findViewById(R.id.recipeRecyclerView);
        TestSupport.waitFor(() -> list.getAdapter() != null);
        return list;
    }

    @Test
    public void servingsAreScaledByTheServerAndStoredEverywhere() {
        // Seeds a shopping item and a favourite row for this recipe so that the test can check
        // both get the scaled ingredients.
        CommentsDataSource shopping = new CommentsDataSource(activity);
        shopping.open();
        shopping.createComment("2 cups spinach", SPINACH, "green-spinach-smoothie");
        shopping.close();
        RecyclerView list = TestSupport.openRecipe(activity, 0);
        RecipeDetailAdapter adapter = (RecipeDetailAdapter) list.getAdapter();
        activity.baseValues.db_sqlite_operations.insertFavourite(adapter.recipe, 1, 1);

        RecipeDetailAdapter.MainImageHolder header = TestSupport.row(list, RecipeDetailAdapter.MainImageHolder.class);
        header.servingsLayout.performClick();
        // Item 3 of the servings dialog is expected to mean 4 servings, as the wait on getServings
        // confirms; the scaled ingredients come from the server, which receives adjust=4.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
        TestSupport.waitFor(() -> "4".equals(adapter.recipe.getServings()));
        assertTrue(server.received.stream().anyMatch(q -> "4".equals(q.get("adjust")) && "green-spinach-smoothie".equals(q.get("code"))));

        // Laid out again so the header rebinds with the new servings.
        TestSupport.layOut(list);
        assertEquals("10 mins | Serves 4", header.timeText.getText().toString());
        List<String> scaled = Arrays.asList("4 cups spinach", "3 bananas", "1 cup greek yogurt", "1 cup almond milk", "2 tbsp honey", "ice cubes");
        List<String> shown = new ArrayList<>();
        // Collects ingredient rows in list order, binding each through rowAt so that rows off
        // screen have holders too.
        for (int i = 0; i < adapter.getItemCount(); i++) {
            if (adapter.rowKinds.get(i).equals("ingredients")) {
                shown.add(((RecipeDetailAdapter.IngredientHolder) rowAt(list, i)).ingredientText.getText().toString());
            }
        }
        assertEquals(scaled, shown);
        // Reads the favourites table directly: ingredient lines are stored joined by newlines, and
        // servings as text.
        try (Cursor row = activity.baseValues.db_sqlite_operations.getReadableDatabase()
                .rawQuery("SELECT ingredients, servings FROM favourites WHERE code = ?", new String[]{"green-spinach-smoothie"})) {
            assertTrue(row.moveToFirst());
            assertEquals(String.join("\n", scaled), row.getString(0));
            assertEquals("4", row.getString(1));
        }
        shopping.open();
        List<String[]> items = shopping.getAllComments();
        shopping.close();
        assertEquals(1, items.size());
        // The shopping list keeps its single item, now with the scaled quantity.
        assertEquals("4 cups spinach", items.get(0)[0]);
    }

    @Test
    public void relatedRecipeAndExploreCategoryOpenTheirScreens() {
        RecyclerView list = TestSupport.openRecipe(activity, 0);
        // Card 1 of the related row opens that recipe, whose header's categoryName then reads the
        // recipe's name.
        card(rowOf(list, "related"), 1).findViewById(R.id.grid_card).performClick();
        assertEquals("Berry Blast", ((Recipe) ((RecipeFragment) screen()).getArguments().getSerializable("recipe")).getRecipeName());
        assertEquals("Berry Blast", recipeListTitle());

        // recipeList() now returns the newly opened recipe's list, so the explore row used below
        // is the one on that screen.
        list = recipeList();
        // On an explore card the tap target is favourite_button_layout; it opens the grid for
        // category "fruit", which loads three recipes.
        card(rowOf(list, "explore"), 1).findViewById(R.id.favourite_button_layout).performClick();
        GridFragment grid = (GridFragment) screen();
        assertEquals("fruit", ((Category) grid.getArguments().getSerializable("category")).getDbname());
        RecyclerView recipes = grid.getView().findViewById(R.id.gridRecyclerView);
        TestSupport.waitFor(() -> recipes.getAdapter().getItemCount() == 3);
    }

    private String recipeListTitle() {
        return TestSupport.row(recipeList(), RecipeDetailAdapter.MainImageHolder.class).categoryName.getText().toString();
    }

    @Test
    public void reportOpensTheReportPage() {
        RecyclerView list = TestSupport.openRecipe(activity, 0);
        TestSupport.row(list, RecipeDetailAdapter.ReportHolder.class).reportLayout.performClick();
        assertTrue(pageUrl(), pageUrl().contains("report.php?code=green-spinach-smoothie&lang=en"));
    }

    @Test
    public void sparkleCardOpensTheAssistantThreeTimesThenOffersPremium() {
        RecyclerView list = TestSupport.openRecipe(activity, 0);
        View sparkle = TestSupport.row(list, RecipeDetailAdapter.MainImageHolder.class).sparkleCard;
        assertEquals(View.VISIBLE, sparkle.getVisibility());
        // Each of the first three taps starts the assistant, passing the recipe as "mRecipe".
        for (int open = 1; open <= 3; open++) {
            sparkle.performClick();
            Intent intent = nextStarted();
            assertEquals(MagicSparkleActivity.class.getName(), intent.getComponent().getClassName());
            assertEquals(SPINACH, ((Recipe) intent.getSerializableExtra("mRecipe")).getRecipeName());
        }
        sparkle.performClick();
        // The fourth tap starts nothing and shows the premium dialog, yet it still counts, so the
        // stored count is 4.
        assertNull(nextStarted());
        assertTrue(ShadowDialog.getLatestDialog() instanceof AssistantPremiumDialog);
        assertEquals(4, BaseValues.prefs.getInt("sparkleOpenCount", 0));

        // commit() writes synchronously, so the flag is set before the next tap, which opens the
        // assistant again.
        BaseValues.prefs.edit().putBoolean("assistantNewPremium", true).commit();
        sparkle.performClick();
        assertEquals(MagicSparkleActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void infoRowAndDockedPromoOpenTheirDeeplinks() {
        RecyclerView list = TestSupport.openRecipe(activity, 0);
        // The info row's content arrives after the recipe opens, so the test waits for it before
        // looking up the row.
        TestSupport.waitFor(() -> ((RecipeDetailAdapter) list.getAdapter()).recipe.getInfoJsonArray() != null);
        RecipeDetailAdapter.InfoHolder info = (RecipeDetailAdapter.InfoHolder) rowOf(list, "info");
        assertEquals("Why spinach", info.titleText.getText().toString());
        info.infoLayout.performClick();
        Intent premium = nextStarted();
        assertEquals(OnBoardingMainActivity.class.getName(), premium.getComponent().getClassName());

        ((RecipeDetailAdapter.NativeAdViewHolder) rowOf(list, "nativead")).adLayout.performClick();
        // The ad row's link loads in the WebView screen and is checked by exact URL.
        assertEquals("https://cookbook.example/cookingmode?code=green-spinach-smoothie", pageUrl());
    }
}
