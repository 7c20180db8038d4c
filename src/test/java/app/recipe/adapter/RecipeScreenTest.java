package app.recipe.adapter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.garrivia.chickenfree.TestSupport.*;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Canvas;
import android.graphics.pdf.PdfDocument;
import android.os.CancellationSignal;
import android.os.Environment;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintJob;
import android.print.PrintManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.NotificationCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.garrivia.chickenfree.Activities.MainActivity;
import com.garrivia.chickenfree.Data.BaseValues;
import com.garrivia.chickenfree.Data.CommentsDataSource;
import com.garrivia.chickenfree.MainFragments.OnboardingSlideFragment;
import com.garrivia.chickenfree.MainFragments.ShoppingList;
import com.garrivia.chickenfree.SqliteClasses.DB_Sqlite_Operations;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.IntStream;

import app.recipe.adapter.RecipeDetailAdapter.*;
import healthy.smoothie.recipes.R;
import premium.PremiumDialog;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class RecipeScreenTest {

    /**
     * The first fixture recipe. The share text and the server's favourite and collection maps are
     * keyed by this code.
     */
    private static final String CODE = "green-spinach-smoothie", NAME = "Green Spinach Smoothie";
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = startServer();
    }

    @After
    public void tearDown() {
        server.stop();
        // Chained assignment: all four static flags are set to false together.
        BaseValues.logged_in = BaseValues.refresh_favourites = MainActivity.favouritesChanged = MainActivity.collectionsChanged = false;
        // The shadow's fields are static, so a recorded job would otherwise still be visible in
        // the next test.
        ShadowPrinting.adapter = null;
        ShadowPrinting.jobName = null;
    }

    @Test
    public void openingARecipeShowsItsRows() {
        MainActivity activity = startApp(true);
        // Stored in the shopping list before the recipe opens, so the bananas row must already
        // show the "added" icon.
        shopping(activity).createComment("1 1/2 bananas", NAME, CODE);
        RecyclerView list = openRecipe(activity, 0);
        MainImageHolder header = row(list, MainImageHolder.class);
        assertEquals(NAME, text(header.categoryName));
        assertEquals("10 mins | Serves 2", text(header.timeText));
        assertEquals(4.5f, header.ratingBar.getRating(), 0.01f);
        assertEquals(R.drawable.mt_favoutline, drawable(header.recipeImage));
        assertEquals("http://images.example/green-spinach.jpg", header.mainImage.getTag());

        CalorieHolder calories = row(list, CalorieHolder.class);
        // text() joins the four values with single spaces.
        assertEquals("210 38 9 4", text(calories.calValue, calories.carbsValue, calories.proteinValue, calories.fatValue));
        CompositionHolder composition = row(list, CompositionHolder.class);
        assertEquals("67% 16% 17%", text(composition.carbsPercentage, composition.proteinPercentage, composition.fatPercentage));
        assertEquals(17, composition.fatProgress.getProgress());

        CocktailHolder details = row(list, CocktailHolder.class);
        assertEquals("Vegetarian Easy California", text(details.dietTypeValue, details.difficultyValue, details.originValue));
        assertEquals(View.GONE, details.strengthCard.getVisibility());
        assertEquals("A bright green start to the day.", text(details.descriptionText));
        assertEquals(2, details.equipList.getAdapter().getItemCount());
        assertEquals(" Tall glass", cell(details.equipList, 1, R.id.cocktailEquipText));

        // Ingredient rows are consecutive from the first "ingredients" position, so spinach and
        // bananas are the first two.
        int first = positionOf(list, "ingredients");
        IngredientHolder spinach = at(list, first), bananas = at(list, first + 1);
        assertEquals("2 cups spinach", text(spinach.ingredientText));
        assertEquals(R.drawable.mt_shoppingadd, drawable(spinach.plusImage));
        assertEquals(R.drawable.mt_shoppingadded, drawable(bananas.plusImage));

        LinearLayout steps = row(list, DirectionsHolder.class).directionsLayout;
        assertEquals(3, steps.getChildCount());
        // The step number view and the step text view are joined, giving "3 Serve cold."
        assertEquals("3 Serve cold.", text(steps.getChildAt(2).findViewById(R.id.ingreCount), steps.getChildAt(2).findViewById(R.id.ingretextPOP1212)));
    }

    @Test
    public void serverRowsRelatedExplorePromoReportAndShareAreShown() {
        MainActivity activity = startApp(true);
        RecyclerView list = openRecipe(activity, 0);
        // The info row is filled once the server answers, so the test polls instead of reading it
        // right away.
        waitFor(() -> text(row(list, InfoHolder.class).titleText).equals("Why spinach"));
        InfoHolder info = row(list, InfoHolder.class);
        assertEquals("Why spinach Iron boost Spinach adds iron and fibre.", text(info.titleText, info.nameText, info.descText));
        assertEquals(View.VISIBLE, info.infoLayout.getVisibility());
        assertEquals(View.VISIBLE, info.moreIcon.getVisibility());

        waitFor(() -> row(list, CommentsHolder.class).commentsLayout.getVisibility() == View.VISIBLE);
        CommentsHolder comments = row(list, CommentsHolder.class);
        assertEquals("Comments (2)", text(comments.commentsTitle));
        assertEquals("Asha Lovely and fresh. Tom Added mint, great.",
                text(comments.commentUser1Text, comments.comment1Text, comments.commentUser2Text, comments.comment2Text));
        // Only two comments exist, so the third comment slot stays hidden.
        assertEquals(View.GONE, comments.commentLayout3.getVisibility());

        assertEquals(View.VISIBLE, row(list, DirectionSubtitleViewHolder.class).subtitleText.getVisibility());
        // The related and explore rows share CategoryViewHolder, so row() by class cannot tell
        // them apart; positionOf picks each one by its kind.
        RecyclerView related = ((CategoryViewHolder) at(list, positionOf(list, "related"))).categoryRecyclerView;
        assertEquals(5, related.getAdapter().getItemCount());
        assertEquals("Berry Blast", cell(related, 1, R.id.dishname));
        CategoryViewHolder explore = at(list, positionOf(list, "explore"));
        assertEquals("Explore recipes", text(explore.categoryHeading));
        assertEquals(4, explore.categoryRecyclerView.getAdapter().getItemCount());
        assertEquals("Green Smoothies", cell(explore.categoryRecyclerView, 0, R.id.recipe_count_label));

        // Only checks that click handlers are attached; none of them is clicked.
        assertTrue(row(list, NativeAdViewHolder.class).adLayout.hasOnClickListeners());
        assertTrue(row(list, ReportHolder.class).reportLayout.hasOnClickListeners());
        assertTrue(row(list, ShareHolder.class).shareLayout.hasOnClickListeners());
    }

    @Test
    public void tappingAnIngredientTogglesItInTheShoppingList() {
        MainActivity activity = startApp(true);
        RecyclerView list = openRecipe(activity, 0);
        IngredientHolder spinach = row(list, IngredientHolder.class);
        // Each tap toggles the ingredient: the first adds it, the second removes it, the third
        // adds it again so the snackbar offers its "View list" action.
        spinach.ingredientLayout.performClick();
        assertEquals(R.drawable.mt_shoppingadded, drawable(spinach.plusImage));
        assertEquals("Added to your shopping list", snackbarText(activity));
        assertTrue(shopping(activity).checkDuplicate("2 cups spinach", NAME));
        // Adding is also reported to the server as a query whose key/value pairs match these.
        waitFor(() -> received("shoppinglist", "", "ingredient", "2 cups spinach", "added", "true"));

        spinach.ingredientLayout.performClick();
        assertEquals(R.drawable.mt_shoppingadd, drawable(spinach.plusImage));
        assertEquals("Removed from your shopping list", snackbarText(activity));
        assertFalse(shopping(activity).checkDuplicate("2 cups spinach", NAME));

        spinach.ingredientLayout.performClick();
        TextView viewList = snackbar(activity).findViewById(com.google.android.material.R.id.snackbar_action);
        assertEquals("View list", text(viewList));
        viewList.performClick();
        assertTrue(screen(activity) instanceof ShoppingList);
    }

    @Test
    public void addAllAndRemoveAllAskFirst() throws Exception {
        server.stop();
        JSONObject data = StandInServer.readData();
        // The first ingredient is replaced with text containing an apostrophe; the count of six
        // after add-all includes it.
        data.getJSONArray("recipes").getJSONObject(0).getJSONArray("ingredients").put(0, "2 tbsp baker's cocoa");
        server = new StandInServer(data);
        pointAppAt(server);
        MainActivity activity = startApp(true);
        // One ingredient is added, and the screen is closed and reopened, to show the "added"
        // state survives reopening before add-all runs.
        row(openRecipe(activity, 0), IngredientHolder.class).ingredientLayout.performClick();
        back(activity, R.id.gridRecyclerView);
        RecyclerView list = openRecipe(activity, 0);
        assertEquals(R.drawable.mt_shoppingadded, drawable(row(list, IngredientHolder.class).plusImage));
        ActionsHolder actions = row(list, ActionsHolder.class);
        assertEquals("Add all to shopping list", text(actions.recipeCountLabel));
        tap(actions.favouriteButtonLayout);
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals("All ingredients added to your shopping list", snackbarText(activity));
        // Add-all leaves six shopping items in total.
        assertEquals(6, items(activity));
        assertEquals(R.drawable.mt_shoppingadded, drawable(row(list, IngredientHolder.class).plusImage));
        actions = row(list, ActionsHolder.class);
        assertEquals("Remove all from shopping list", text(actions.recipeCountLabel));
        waitFor(() -> received("shoppinglist", "", "ingredient", "1", "added", "true"));

        tap(actions.favouriteButtonLayout);
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals("All ingredients removed from your shopping list", snackbarText(activity));
        assertEquals(0, items(activity));
        assertEquals(R.drawable.mt_shoppingadd, drawable(row(list, IngredientHolder.class).plusImage));
        assertEquals("Add all to shopping list", text(row(list, ActionsHolder.class).recipeCountLabel));
    }

    @Test
    public void favouriteFilesTheRecipeInCollectionsAndUnfavouriteTakesItOut() {
        MainActivity activity = startApp(true);
        // Collections live in a separate database from favourites, which favourite() queries.
        DB_Sqlite_Operations collections = activity.baseValues.db_sqlite_operations_collections;
        // A seeded collection gives the sheet a second card next to "New collection".
        collections.insertRecipeToCollection("Breakfast", "berry-blast", "", "Berry Blast", "1");
        RecyclerView list = openRecipe(activity, 0);
        MainImageHolder header = row(list, MainImageHolder.class);
        tap(header.favouriteLayout);
        assertEquals(R.drawable.favred, drawable(header.recipeImage));
        // favourite() reads the stored state: 1 here, 0 after unfavouriting, and -1 when the
        // recipe has no row at all.
        assertEquals(1, favourite(activity, CODE));
        waitFor(() -> "1".equals(server.favourites.get(CODE)));
        assertEquals(View.VISIBLE, activity.collectionsView.getVisibility());
        LinearLayout cards = activity.collectionsView.findViewById(R.id.linCollections);
        assertEquals("New collection Breakfast", text(cards.getChildAt(0).findViewById(R.id.dishname), cards.getChildAt(1).findViewById(R.id.dishname)));

        View breakfast = cards.getChildAt(1).findViewById(R.id.thumb1_card);
        // Clicking the same card files the recipe in, out and in again. Each time the server's
        // collection entry follows, with "" meaning none.
        breakfast.performClick();
        assertEquals(Collections.singletonList("Breakfast"), collections.getCollectionsofRecipe(CODE));
        waitFor(() -> "Breakfast".equals(server.collections.get(CODE)));
        breakfast.performClick();
        assertTrue(collections.getCollectionsofRecipe(CODE).isEmpty());
        waitFor(() -> "".equals(server.collections.get(CODE)));
        breakfast.performClick();
        waitFor(() -> "Breakfast".equals(server.collections.get(CODE)));
        // This button closes the collections sheet.
        activity.collectionsView.findViewById(R.id.cat_rel22).performClick();
        assertEquals(View.GONE, activity.collectionsView.getVisibility());

        back(activity, R.id.gridRecyclerView);
        header = row(openRecipe(activity, 1), MainImageHolder.class);
        tap(header.favouriteLayout);
        // Recipe 1 opens a PremiumDialog instead, and no favourite row is written for it.
        assertTrue(ShadowDialog.getLatestDialog() instanceof PremiumDialog);
        assertEquals(R.drawable.mt_favoutline, drawable(header.recipeImage));
        assertEquals(-1, favourite(activity, "berry-blast"));
        ShadowDialog.getLatestDialog().dismiss();

        back(activity, R.id.gridRecyclerView);
        header = row(openRecipe(activity, 0), MainImageHolder.class);
        assertEquals(R.drawable.favred, drawable(header.recipeImage));
        tap(header.favouriteLayout);
        // For a recipe that is already a favourite, the sheet's button reads "Remove" and asks for
        // confirmation before clearing the favourite and its collections.
        assertEquals("Remove", text(activity.collectionsView.findViewById(R.id.catHeading2)));
        activity.collectionsView.findViewById(R.id.cat_rel22).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(R.drawable.mt_favoutline, drawable(header.recipeImage));
        // Unfavouriting keeps a row with state 0 instead of leaving none, which would read -1.
        assertEquals(0, favourite(activity, CODE));
        assertTrue(collections.getCollectionsofRecipe(CODE).isEmpty());
        waitFor(() -> "0".equals(server.favourites.get(CODE)) && "".equals(server.collections.get(CODE)));
    }

    @Test
    public void newCollectionAsksToSignInThenTakesANewName() {
        MainActivity activity = startApp(true);
        activity.baseValues.db_sqlite_operations_collections.insertRecipeToCollection("Breakfast", "berry-blast", "", "Berry Blast", "1");
        MainImageHolder header = row(openRecipe(activity, 0), MainImageHolder.class);
        tap(header.favouriteLayout);
        LinearLayout cards = activity.collectionsView.findViewById(R.id.linCollections);
        activity.collectionsView.findViewById(R.id.moreCardView).performClick();
        assertEquals(View.GONE, activity.collectionsView.getVisibility());
        // Logged out, the "New collection" card opens onboarding in sign-up mode instead of the
        // name field.
        cards.getChildAt(0).performClick();
        Fragment signIn = screen(activity);
        assertTrue(signIn instanceof OnboardingSlideFragment && ((OnboardingSlideFragment) signIn).signUpMode);

        activity.signInWithGoogle();
        // After sign-in, going back returns to the recipe screen, whose list is reused below.
        RecyclerView list = back(activity, R.id.recipeRecyclerView);
        tap(row(list, MainImageHolder.class).favouriteLayout);
        cards.getChildAt(0).performClick();
        EditText name = activity.collectionsView.findViewById(R.id.newCollectionEdittext);
        TextView button = activity.collectionsView.findViewById(R.id.moreButton);
        assertEquals(View.VISIBLE, activity.collectionsView.getVisibility());
        assertEquals(View.VISIBLE, name.getVisibility());
        // The button reads "Done" only for a non-empty name not already taken. An empty name and
        // the existing "Breakfast" both give "Cancel". The typed text is the assertion message.
        for (String typed : new String[]{"Smoothies", "", "Breakfast", "Smoothies"}) {
            name.setText(typed);
            assertEquals(typed, typed.equals("Smoothies") ? "Done" : "Cancel", text(button));
        }
        // With "Smoothies" typed, this click creates the collection, files the recipe in it and
        // closes the sheet.
        activity.collectionsView.findViewById(R.id.moreCardView).performClick();
        assertEquals(View.GONE, activity.collectionsView.getVisibility());
        assertEquals(Arrays.asList("Breakfast", "Smoothies"), activity.baseValues.db_sqlite_operations_collections.getAllCollectionNames());
        assertEquals(Collections.singletonList("Smoothies"), activity.baseValues.db_sqlite_operations_collections.getCollectionsofRecipe(CODE));
        waitFor(() -> "Smoothies".equals(server.collections.get(CODE)));

        tap(row(list, MainImageHolder.class).favouriteLayout);
        assertEquals(View.VISIBLE, activity.collectionsView.getVisibility());
        assertEquals(View.GONE, name.getVisibility());
        // The hidden name field is empty. text() adds no separator while nothing is joined yet, so
        // "" plus "Cancel" reads "Cancel".
        assertEquals("Cancel", text(name, button));
        assertEquals(R.drawable.recipe_default2, drawable(cards.getChildAt(1).findViewById(R.id.thumb1)));
    }

    @Test
    public void bothShareButtonsOpenTheChooserWithTheRecipeText() {
        MainActivity activity = startApp(true);
        ResolveInfo mail = new ResolveInfo();
        mail.activityInfo = new ActivityInfo();
        mail.activityInfo.packageName = "com.example.mail";
        mail.activityInfo.name = "com.example.mail.Compose";
        mail.nonLocalizedLabel = "Mail";
        // The only resolver for a plain-text send; the inner share intent is expected to name this
        // component.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), mail);
        RecyclerView list = openRecipe(activity, 0);
        // converterButtonLayout in the action row and the share row must both produce the same
        // chooser.
        tap(row(list, ActionsHolder.class).converterButtonLayout);
        assertSharesTheRecipe(shadowOf(activity).getNextStartedActivity());
        row(list, ShareHolder.class).shareLayout.performClick();
        assertSharesTheRecipe(shadowOf(activity).getNextStartedActivity());
    }

    private static void assertSharesTheRecipe(Intent chooser) {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Share recipe", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE).toString());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.example.mail", share.getComponent().getPackageName());
        // The text must match exactly, including the double space and the newline before the link.
        assertEquals("Enjoy 'Green Spinach Smoothie' from Healthy Smoothie Recipes.  #cookbookapp \nhttp://cookbook.example/recipe/" + CODE,
                share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void watchShowsTheTutorialOnceThenPostsThePagedNotification() {
        MainActivity activity = startApp(true);
        NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        RecyclerView list = openRecipe(activity, 0);
        View watch = row(list, ActionsHolder.class).followButtonLayout;
        tap(watch);
        AlertDialog tutorial = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Open on watch", shadowOf(tutorial).getTitle().toString());
        // Confirming the tutorial records that it was shown, and no notification is posted yet.
        answer(DialogInterface.BUTTON_POSITIVE);
        assertFalse(prefs(activity).getBoolean("firstWearNotification", true));
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        prefs(activity).edit().putBoolean("push_toggle", false).commit();
        // With push_toggle off, the tap still posts nothing even though the permission is granted.
        tap(watch);
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
        prefs(activity).edit().putBoolean("push_toggle", true).commit();
        tap(watch);
        // With the tutorial already shown, a further tap opens no new dialog and posts
        // notification 1.
        assertEquals(tutorial, ShadowAlertDialog.getLatestAlertDialog());
        Notification posted = shadowOf(notifications).getNotification(1);
        assertEquals(NAME, posted.extras.getString(Notification.EXTRA_TITLE));
        List<Notification> pages = new NotificationCompat.WearableExtender(posted).getPages();
        // Four wearable pages, the first being "Step 1 of 3" with the first direction.
        assertEquals(4, pages.size());
        assertEquals("Step 1 of 3", pages.get(0).extras.getCharSequence(Notification.EXTRA_TITLE_BIG).toString());
        assertEquals("Wash the spinach.", pages.get(0).extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
        assertEquals("The recipe is now on your watch", snackbarText(activity));
    }

    @Test
    @Config(shadows = {ShadowPrinting.class, ShadowPdfEngine.class})
    public void printAndSavePdfSpendTrialsAndWriteTheFile() throws Exception {
        // Set before the app starts, so the first print tap sees two trials left.
        prefs(RuntimeEnvironment.getApplication()).edit().putInt("trialLeftPrint", 2).commit();
        MainActivity activity = startApp(true);
        RecyclerView list = openRecipe(activity, 0);
        View print = row(list, ActionsHolder.class).servingsButtonLayout;
        File pdf = new File(activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), NAME + ".pdf");

        tap(print);
        // The negative button on the first dialog leads to the trial dialog, and its positive
        // button spends one trial and saves the PDF to Downloads.
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("You have 2 free trials left.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, prefs(activity).getInt("trialLeftPrint", -1));
        // The title can be null while other dialogs are up, and String.valueOf turns that into
        // "null" instead of throwing.
        waitFor(() -> "Recipe Saved to Downloads.".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
        assertTrue(pdf.length() > 0);
        answer(DialogInterface.BUTTON_POSITIVE);
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("application/pdf", open.getType());
        // The file name's spaces appear as %20 in the view intent's URI.
        assertTrue(open.getData().toString().endsWith("Green%20Spinach%20Smoothie.pdf"));

        // Deleted so the print path below must write the PDF again; the byte comparison at the end
        // depends on that.
        pdf.delete();
        tap(print);
        answer(DialogInterface.BUTTON_POSITIVE);
        // Two positive answers take the print path and spend the last trial.
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, prefs(activity).getInt("trialLeftPrint", -1));
        waitFor(() -> ShadowPrinting.adapter != null);
        assertEquals("Healthy Smoothie Recipes " + NAME, ShadowPrinting.jobName);
        File printed = new File(activity.getCacheDir(), "printed.pdf");
        // The recorded adapter is driven by hand, writing into a created file. WriteResultCallback
        // is subclassed with nothing overridden.
        ShadowPrinting.adapter.onWrite(new PageRange[]{PageRange.ALL_PAGES}, ParcelFileDescriptor.open(printed, ParcelFileDescriptor.MODE_CREATE
                | ParcelFileDescriptor.MODE_READ_WRITE), new CancellationSignal(), new PrintDocumentAdapter.WriteResultCallback() {});
        // The printed output must equal the saved PDF byte for byte.
        assertArrayEquals(Files.readAllBytes(pdf.toPath()), Files.readAllBytes(printed.toPath()));
        pdf.delete();
        boolean[] failed = {false};
        // With the saved PDF deleted, a second write must report failure through onWriteFailed.
        ShadowPrinting.adapter.onWrite(new PageRange[]{PageRange.ALL_PAGES}, ParcelFileDescriptor.open(printed, ParcelFileDescriptor.MODE_READ_WRITE),
                new CancellationSignal(), new PrintDocumentAdapter.WriteResultCallback() {
                    @Override
                    public void onWriteFailed(CharSequence error) {
                        failed[0] = true;
                    }
                });
        assertTrue(failed[0]);

        tap(print);
        answer(DialogInterface.BUTTON_POSITIVE);
        AlertDialog trial = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("You have 0 free trials left.", shadowOf(trial).getMessage().toString());
        // With no trials left, the trial dialog's positive button is disabled.
        assertFalse(trial.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
    }

    /** The system print service: records the job the app hands over. */
    @Implements(PrintManager.class)
    public static class ShadowPrinting {
        /**
         * Static so the test can read what the app handed over. tearDown clears both.
         */
        static String jobName;
        static PrintDocumentAdapter adapter;

        @Implementation
        protected PrintJob print(String printJobName, PrintDocumentAdapter documentAdapter, PrintAttributes attributes) {
            jobName = printJobName;
            adapter = documentAdapter;
            // The test never uses the job, so no PrintJob is returned.
            return null;
        }
    }

    /** Robolectric has no PDF engine in either graphics mode: this one writes a stub PDF. */
    @Implements(PdfDocument.class)
    public static class ShadowPdfEngine {
        @Implementation
        protected long nativeCreateDocument() {
            // A non-zero handle stands for the created document.
            return 1;
        }

        @Implementation
        protected static long nativeStartPage(long document, int width, int height, int left, int top, int right, int bottom) {
            // Each page gets a real Canvas's native wrapper, so drawing on the page has somewhere
            // to go.
            return new Canvas().getNativeCanvasWrapper();
        }

        @Implementation
        protected void nativeWriteTo(long document, OutputStream out, byte[] chunk) throws IOException {
            // The same fixed bytes are written whatever was drawn, so every PDF made in a test is
            // identical.
            out.write("%PDF-1.4\n%%EOF\n".getBytes(StandardCharsets.US_ASCII));
        }
    }

    private static void tap(View twoTapButton) {
        // After the click, the main looper's clock moves 500 ms so work the click posted with a
        // delay also runs.
        twoTapButton.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private static void answer(int button) {
        // Always acts on the newest dialog, then drains the looper so its result is shown before
        // the next assertion.
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int drawable(ImageView view) {
        // Robolectric's shadow reports which resource id the drawable was created from.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    private static String text(View... views) {
        StringBuilder joined = new StringBuilder();
        for (View view : views) {
            // A space goes in only once something has been joined, so empty leading texts add no
            // separator.
            joined.append(joined.length() > 0 ? " " : "").append(((TextView) view).getText());
        }
        return joined.toString();
    }

    private static String cell(RecyclerView nested, int position, int id) {
        // The nested list is laid out first so the holder at this position exists.
        layOut(nested);
        return text(nested.findViewHolderForAdapterPosition(position).itemView.findViewById(id));
    }

    private static int positionOf(RecyclerView list, String kind) {
        // Uses the adapter's rowKinds list; the result is -1 when no row of that kind is present.
        return ((RecipeDetailAdapter) list.getAdapter()).rowKinds.indexOf(kind);
    }

    @SuppressWarnings("unchecked")
    private static <T extends RecyclerView.ViewHolder> T at(RecyclerView list, int position) {
        // Scrolled into view and laid out so the holder exists. The cast is unchecked, so a wrong
        // type fails at the caller.
        list.scrollToPosition(position);
        layOut(list);
        return (T) list.findViewHolderForAdapterPosition(position);
    }

    private static SharedPreferences prefs(Context context) {
        // Reads the preferences file named after the package; the keys these tests read and write
        // are looked up there.
        return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    private static CommentsDataSource shopping(Context context) {
        // Opens a new data source on each call.
        CommentsDataSource list = new CommentsDataSource(context);
        list.open();
        return list;
    }

    private static int items(Context context) {
        return shopping(context).getAllComments().size();
    }

    private static int favourite(MainActivity activity, String code) {
        try (Cursor c = activity.baseValues.db_sqlite_operations.getReadableDatabase()
                .rawQuery("SELECT state FROM favourites WHERE code = ?", new String[]{code})) {
            // Returns -1 when the recipe has no favourites row at all.
            return c.moveToFirst() ? c.getInt(0) : -1;
        }
    }

    private boolean received(String... pairs) {
        // Holds the server's lock while scanning the recorded queries.
        synchronized (server.received) {
            // The arguments are key/value pairs checked against one query. For example,
            // ("ingredient", "1", "added", "true") needs query.get("ingredient") to be "1" and
            // query.get("added") to be "true". With an odd count, the last key is ignored.
            return server.received.stream().anyMatch(query -> IntStream.range(0, pairs.length / 2)
                    .allMatch(i -> pairs[2 * i + 1].equals(query.get(pairs[2 * i]))));
        }
    }

    private static <T extends View> T back(MainActivity activity, int shownId) {
        activity.handleBackPressed();
        // Waits until the screen holding this view id is showing, then returns that view.
        waitFor(() -> activity.findViewById(shownId) != null);
        return activity.findViewById(shownId);
    }

    private static Fragment screen(MainActivity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        // The screen is a fragment nested inside the fragment at frame_container, in that
        // fragment's child manager under the same id.
        return activity.getSupportFragmentManager().findFragmentById(R.id.frame_container).getChildFragmentManager()
                .findFragmentById(R.id.frame_container);
    }

    /** The newest snackbar on the screen (after the one before it, even a last test's, has slid out). */
    private static View snackbar(MainActivity activity) {
        // The 500 ms wait lets an older snackbar finish leaving. The last snackbar_text found in
        // traversal order is taken, and its parent, the snackbar's content layout, is returned.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        List<View> found = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), found);
        return (View) found.get(found.size() - 1).getParent();
    }

    private static String snackbarText(MainActivity activity) {
        return text(snackbar(activity).findViewById(com.google.android.material.R.id.snackbar_text));
    }

    /**
     * Depth-first and parent before children, so later-added snackbars come later in the list.
     */
    private static void collect(View view, List<View> found) {
        if (view.getId() == com.google.android.material.R.id.snackbar_text) {
            found.add(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            collect(((ViewGroup) view).getChildAt(i), found);
        }
    }
}
