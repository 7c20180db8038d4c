/*
 * Robolectric tests for the sparkle screen and the swap screen it launches. Each test builds
 * MagicSparkleActivity from an Intent that carries the first recipe of the StandInServer data,
 * then lays out its pager so page views exist before they are read. The tests check the two tabs
 * and which page opens first, the extras each card forwards to SwapIngredientActivity, how a
 * gyroscope event shifts the image layers, and that remixes made on the swap screen are saved
 * under the recipe's short code. Only the remix test starts a server, and it stops that server in
 * a finally block.
 */
package com.garrivia.chickenfree.MagicSparkle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Sensor;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.garrivia.chickenfree.Data.SparkleRecipeData;
import com.garrivia.chickenfree.ModelClasses.Recipe;
import com.garrivia.chickenfree.TestSupport;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.time.Duration;
import java.util.ArrayList;

import healthy.smoothie.recipes.R;
import helpers.SparkleHelper;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class MagicSparkleTest {

    /**
     * Builds the recipe from element 0 of the "recipes" array in StandInServer's data; the tests
     * expect its name to be "Green Spinach Smoothie".
     */
    private static Recipe spinachSmoothie() throws Exception {
        return new Recipe(StandInServer.readData().getJSONArray("recipes").getJSONObject(0));
    }

    private static MagicSparkleActivity open(Intent intent) {
        MagicSparkleActivity activity = Robolectric.buildActivity(MagicSparkleActivity.class, intent).setup().get();
        View pager = activity.findViewById(R.id.viewpagerLayout);
        // An explicit measure and layout at a fixed 480 by 240 makes the pager's RecyclerView
        // create holders for its visible pages, and pageText depends on those holders.
        pager.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(240, View.MeasureSpec.EXACTLY));
        pager.layout(0, 0, 480, 240);
        return activity;
    }

    private static TextView pageText(MagicSparkleActivity activity, int page, int id) {
        // Child 0 of a ViewPager2 is its internal RecyclerView; the holder lookup by adapter
        // position throws a NullPointerException if that page has not been bound.
        RecyclerView pages = (RecyclerView) ((ViewPager2) activity.findViewById(R.id.viewpagerLayout)).getChildAt(0);
        return pages.findViewHolderForAdapterPosition(page).itemView.findViewById(id);
    }

    @Test
    public void homeShowsTwoPagesAndItsCardsOpenTheSwapScreen() throws Exception {
        // Without editMarkDown the pager opens on page 0, whose title reads "Remix Recipes".
        MagicSparkleActivity activity = open(new Intent().putExtra("mRecipe", spinachSmoothie()));
        assertEquals(2, ((TabLayout) activity.findViewById(R.id.tabLayout)).getTabCount());
        assertEquals(0, ((ViewPager2) activity.findViewById(R.id.viewpagerLayout)).getCurrentItem());
        assertEquals("Remix \nRecipes", pageText(activity, 0, R.id.sparkleTitle).getText().toString());

        // The remix card passes the recipe along with openType "dietaryPreference"; the swap card
        // below uses openType "swap".
        activity.findViewById(R.id.remixLayout).performClick();
        Intent remix = shadowOf(activity).getNextStartedActivity();
        assertEquals(SwapIngredientActivity.class.getName(), remix.getComponent().getClassName());
        assertEquals("dietaryPreference", remix.getStringExtra("openType"));
        assertEquals("Green Spinach Smoothie", ((Recipe) remix.getSerializableExtra("mRecipe")).getRecipeName());

        activity.findViewById(R.id.swapLayout).performClick();
        assertEquals("swap", shadowOf(activity).getNextStartedActivity().getStringExtra("openType"));
    }

    @Test
    public void editModeSelectsTheSwapPageAndForwardsThePicks() throws Exception {
        // With editMarkDown set to true the pager moves to page 1, which shows the
        // missingIngredients text as pending; the swap card then forwards both the flag and that
        // text, as listItems.
        MagicSparkleActivity activity = open(new Intent().putExtra("mRecipe", spinachSmoothie())
                .putExtra("editMarkDown", true).putExtra("missingIngredients", "2 cups spinach"));
        assertEquals(1, ((ViewPager2) activity.findViewById(R.id.viewpagerLayout)).getCurrentItem());
        assertEquals("2 cups spinach", pageText(activity, 1, R.id.sparklePending).getText().toString());

        activity.findViewById(R.id.swapLayout).performClick();
        Intent swap = shadowOf(activity).getNextStartedActivity();
        assertTrue(swap.getBooleanExtra("editMarkDown", false));
        assertEquals("2 cups spinach", swap.getStringExtra("listItems"));
    }

    @Test
    public void gyroscopeMovesTheLayers() throws Exception {
        MagicSparkleActivity activity = open(new Intent().putExtra("mRecipe", spinachSmoothie()));
        // A gyroscope reading of 0.5 and 1 on the first two axes must move the background right by
        // 13.5, shift the pancake layer vertically and move the shadow layer left; the looper is
        // advanced 300 ms first so that work posted by the sensor handler has run.
        activity.onSensorChanged(SensorEventBuilder.newBuilder().setSensor(ShadowSensor.newInstance(Sensor.TYPE_GYROSCOPE))
                .setValues(new float[]{0.5f, 1f, 0f}).build());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(13.5f, activity.findViewById(R.id.backgroundImageView).getTranslationX(), 0.01f);
        assertNotEquals(0f, activity.findViewById(R.id.pancakeImageView).getTranslationY());
        assertTrue(activity.findViewById(R.id.maggieShadowImage).getTranslationX() < 0);
    }

    /**
     * Starts the swap screen from intent, checks every option whose label equals one of picks,
     * presses the action and waits until the activity finishes. Every child of swapOptions is cast
     * to CheckBox, so any other view there throws; picks that match no label are ignored.
     */
    private static void remix(Intent intent, String... picks) {
        SwapIngredientActivity activity = Robolectric.buildActivity(SwapIngredientActivity.class, intent).setup().get();
        LinearLayout options = activity.findViewById(R.id.swapOptions);
        for (int i = 0; i < options.getChildCount(); i++) {
            CheckBox option = (CheckBox) options.getChildAt(i);
            for (String pick : picks) {
                if (option.getText().toString().equals(pick)) {
                    option.setChecked(true);
                }
            }
        }
        activity.findViewById(R.id.swapAction).performClick();
        TestSupport.waitFor(activity::isFinishing);
    }

    @Test
    public void remixesForADietAndForPickedIngredientsAreStoredWithTheRecipe() throws Exception {
        // The server is started inside this test and stopped in finally, so a failed assertion
        // does not leave it running into later tests.
        StandInServer server = TestSupport.startServer();
        try {
            Recipe recipe = spinachSmoothie();
            remix(new Intent().putExtra("mRecipe", recipe).putExtra("openType", "dietaryPreference"), "Vegan");
            remix(new Intent().putExtra("mRecipe", recipe).putExtra("openType", "swap").putExtra("listItems", "2 cups spinach"), "ice cubes");

            // Remixes are read back by the recipe's short code in the order they were made: the
            // diet remix first, then the ingredient swap.
            ArrayList<SparkleRecipeData> remixes = new SparkleHelper(org.robolectric.RuntimeEnvironment.getApplication()).getRemixes(recipe.getShortCode());
            assertEquals(2, remixes.size());
            SparkleRecipeData vegan = remixes.get(0);
            assertEquals("Vegan", vegan.getItems());
            assertTrue(vegan.getIngredients().contains("1/2 cup coconut yogurt"));
            assertTrue(vegan.getIngredients().contains("1 tbsp maple syrup"));
            assertTrue(vegan.getIngredients().contains("0.5 cup almond milk"));
            SparkleRecipeData swap = remixes.get(1);
            // The swap remix records the passed listItems and the pick joined by a comma. It gains
            // "2 cups kale", drops "ice cubes" and ends with one ingredient fewer than the recipe.
            assertEquals("2 cups spinach,ice cubes", swap.getItems());
            assertTrue(swap.getIngredients().contains("2 cups kale"));
            assertFalse(swap.getIngredients().contains("ice cubes"));
            assertEquals(recipe.getIngredientsArrayList().size() - 1, swap.getIngredients().size());
        } finally {
            server.stop();
        }
    }
}
