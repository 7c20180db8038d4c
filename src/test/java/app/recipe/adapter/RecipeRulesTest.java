package app.recipe.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garrivia.chickenfree.Activities.MainActivity;
import com.garrivia.chickenfree.Data.BaseValues;
import com.garrivia.chickenfree.TestSupport;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import healthy.smoothie.recipes.R;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class RecipeRulesTest {

    private StandInServer server;
    private MainActivity activity;

    @Before
    public void start() throws Exception {
        // The fixture is edited before the server starts: recipe 0 gets servings with digits and a
        // trailing-comma equipment list, and recipe 1 gets servings with no digits at all.
        JSONObject data = StandInServer.readData();
        JSONObject spinach = data.getJSONArray("recipes").getJSONObject(0);
        spinach.put("servings", "4 people");
        spinach.getJSONObject("details").put("equipment", "Blender, Tall glass,");
        data.getJSONArray("recipes").getJSONObject(1).put("servings", "-");
        server = new StandInServer(data);
        TestSupport.pointAppAt(server);
        activity = TestSupport.startApp(true);
    }

    @After
    public void stop() {
        server.stop();
        // BaseValues.selected_language is static and would carry over into the next test, since
        // one test switches it to "de".
        BaseValues.selected_language = "en";
    }

    /**
     * Goes back and drains the main looper so the list is showing again before
     * TestSupport.openRecipe picks the card at this position.
     */
    private RecyclerView open(int position) {
        activity.handleBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        return TestSupport.openRecipe(activity, position);
    }

    /**
     * RecyclerView only creates holders for rows it has laid out, so each position is scrolled to
     * and laid out again before its holder is read; without this, later rows would come back null.
     */
    private static List<String> texts(RecyclerView cards, int textId) {
        TestSupport.layOut(cards);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < cards.getAdapter().getItemCount(); i++) {
            cards.scrollToPosition(i);
            TestSupport.layOut(cards);
            texts.add(((TextView) cards.findViewHolderForAdapterPosition(i).itemView.findViewById(textId)).getText().toString());
        }
        return texts;
    }

    @Test
    public void compositionPercentagesRoundDownAndFatTakesTheRest() {
        RecipeDetailAdapter.CompositionHolder spinach = TestSupport.row(TestSupport.openRecipe(activity, 0), RecipeDetailAdapter.CompositionHolder.class);
        // The expected values leave fat as whatever the other two shares do not use: 100 − 67 − 16
        // = 17, and the progress bar shows the same 17.
        assertEquals("67%", spinach.carbsPercentage.getText().toString());
        assertEquals("16%", spinach.proteinPercentage.getText().toString());
        assertEquals("17%", spinach.fatPercentage.getText().toString());
        assertEquals(17, spinach.fatProgress.getProgress());

        RecipeDetailAdapter.CompositionHolder shake = TestSupport.row(open(3), RecipeDetailAdapter.CompositionHolder.class);
        // A second recipe checks the same rule with other numbers: 37 + 28 + 35 = 100.
        assertEquals(Arrays.asList("37%", "28%", "35%"), Arrays.asList(shake.carbsPercentage.getText().toString(),
                shake.proteinPercentage.getText().toString(), shake.fatPercentage.getText().toString()));
    }

    @Test
    public void servingsAreParsedFromTheirDigitsAndTheButtonHidesWithoutThem() {
        RecipeDetailAdapter.MainImageHolder header = TestSupport.row(TestSupport.openRecipe(activity, 0), RecipeDetailAdapter.MainImageHolder.class);
        assertEquals("10 mins | Serves 4 people", header.timeText.getText().toString());
        assertEquals(View.VISIBLE, header.servingsLayout.getVisibility());
        header.servingsLayout.performClick();
        AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
        // The digits in "4 people" become the 4 in the dialog title, while the time line keeps the
        // whole servings text.
        assertEquals("Servings (4)", shadowOf(choice).getTitle().toString());
        assertEquals(12, shadowOf(choice).getItems().length);
        choice.dismiss();

        header = TestSupport.row(open(1), RecipeDetailAdapter.MainImageHolder.class);
        assertEquals("5 mins", header.timeText.getText().toString());
        // For servings of "-", which has no digits, the time line leaves out the servings part and
        // the button is invisible. The click below must then open no dialog, so the latest dialog
        // is still the one dismissed above.
        assertEquals(View.INVISIBLE, header.servingsLayout.getVisibility());
        header.servingsLayout.performClick();
        assertSame(choice, ShadowAlertDialog.getLatestAlertDialog());

        BaseValues.selected_language = "de";
        header = TestSupport.row(open(2), RecipeDetailAdapter.MainImageHolder.class);
        assertEquals("8 mins | Serves 3", header.timeText.getText().toString());
        assertEquals(View.INVISIBLE, header.servingsLayout.getVisibility());
        assertEquals(View.GONE, header.sparkleCard.getVisibility());
    }

    @Test
    public void relatedRecipesStartAtTheOpenedOneUnlessFewerThanFourRemain() throws Exception {
        RecipeDetailAdapter.CategoryViewHolder related = TestSupport.row(TestSupport.openRecipe(activity, 1), RecipeDetailAdapter.CategoryViewHolder.class);
        // From position 1, four recipes remain (positions 1 to 4), so the related list starts at
        // the opened recipe.
        assertEquals(Arrays.asList("Berry Blast", "Mango Lassi", "Peanut Banana Shake", "Tropical Green"),
                texts(related.categoryRecyclerView, R.id.dishname));

        related = TestSupport.row(open(2), RecipeDetailAdapter.CategoryViewHolder.class);
        // From position 2, only three remain, so the list falls back to all five recipes from the
        // start.
        assertEquals(Arrays.asList("Green Spinach Smoothie", "Berry Blast", "Mango Lassi", "Peanut Banana Shake", "Tropical Green"),
                texts(related.categoryRecyclerView, R.id.dishname));

        server.stop();
        JSONObject data = StandInServer.readData();
        // Removed from the highest index down, so each earlier index still points at the intended
        // recipe. Only two recipes are left, and the related heading and row are then hidden.
        data.getJSONArray("recipes").remove(4);
        data.getJSONArray("recipes").remove(3);
        data.getJSONArray("recipes").remove(2);
        server = new StandInServer(data);
        TestSupport.pointAppAt(server);
        activity = TestSupport.startApp(true);
        RecyclerView list = TestSupport.openRecipe(activity, 0);
        assertEquals(View.GONE, TestSupport.row(list, RecipeDetailAdapter.DirectionSubtitleViewHolder.class).subtitleText.getVisibility());
        assertEquals(View.GONE, TestSupport.row(list, RecipeDetailAdapter.CategoryViewHolder.class).categoryLayout.getVisibility());
    }

    @Test
    public void equipmentIsOneRowPerCommaSeparatedPart() {
        RecipeDetailAdapter.CocktailHolder details = TestSupport.row(TestSupport.openRecipe(activity, 0), RecipeDetailAdapter.CocktailHolder.class);
        // "Blender, Tall glass," yields two rows. The second keeps its leading space, and the
        // trailing comma adds no empty row.
        assertEquals(Arrays.asList("Blender", " Tall glass"), texts(details.equipList, R.id.cocktailEquipText));
        assertFalse(details.equipHeading.getVisibility() == View.GONE);
    }
}
