/*
 * Checks the storage and networking below the screens. This covers the shopping list, favourites,
 * following, collections, the meal planner, the stored print-trial count, rescaling a recipe to
 * new servings and where HTTP requests go. Every test builds its objects on the Robolectric
 * application context. recipe builds a two-serving Recipe with two ingredient lines for the tests
 * that need one.
 */
package com.garrivia.chickenfree.Data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.garrivia.chickenfree.ModelClasses.Collection;
import com.garrivia.chickenfree.ModelClasses.Recipe;
import com.garrivia.chickenfree.SqliteClasses.DB_Sqlite_Operations;
import com.garrivia.chickenfree.TestSupport;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

import cz.msebera.android.httpclient.Header;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private static Recipe recipe(String code) throws Exception {
        return new Recipe(new JSONObject().put("code", code).put("name", "Recipe " + code).put("servings", "2")
                .put("ingredients", new org.json.JSONArray(Arrays.asList("1 cup milk", "2 bananas"))));
    }

    @Test
    public void shoppingListKeepsItemsPerRecipe() {
        CommentsDataSource list = new CommentsDataSource(context);
        list.open();
        list.createComment("1 cup milk", "Shake", "shake");
        list.createComment("2 bananas", "Shake", "shake");
        list.createComment("1 cup milk", "Lassi", "lassi");
        // checkDuplicate takes the item and then the recipe name, while deleteComment below takes
        // the recipe name first.
        assertTrue(list.checkDuplicate("1 cup milk", "Shake"));
        assertFalse(list.checkDuplicate("2 bananas", "Lassi"));

        // Removes only Shake's milk row; its bananas row keeps Shake in the list, and Lassi's milk
        // is untouched.
        list.deleteComment("Shake", "1 cup milk");
        assertFalse(list.checkDuplicate("1 cup milk", "Shake"));
        assertTrue(list.checkRecipeInShoppingList("Shake"));
        assertTrue(list.checkDuplicate("1 cup milk", "Lassi"));

        // Clears both remaining Shake rows, leaving Lassi's single row of the three written.
        list.deleteAllComments("Shake");
        assertFalse(list.checkRecipeInShoppingList("Shake"));
        assertEquals(1, list.getAllComments().size());
        list.close();
    }

    @Test
    public void favouritesFollowingAndCollectionsAreStored() throws Exception {
        BaseValues baseValues = new BaseValues(context, null, null);
        Recipe shake = recipe("shake");

        DB_Sqlite_Operations favourites = baseValues.db_sqlite_operations;
        // The second argument switches the favourite: 1 marks it, and 0 on the same recipe unmarks
        // it.
        favourites.insertFavourite(shake, 1, 0);
        assertTrue(favourites.isFavourited(shake));
        favourites.insertFavourite(shake, 0, 0);
        assertFalse(favourites.isFavourited(shake));

        DB_Sqlite_Operations clearables = baseValues.db_sqlite_operations_clearables;
        // Writing the same key again with false turns following off.
        clearables.insertFollowing("vegan", "Vegan", true);
        assertTrue(clearables.isFollowing("vegan"));
        clearables.insertFollowing("vegan", "Vegan", false);
        assertFalse(clearables.isFollowing("vegan"));

        // the collections calls come without open/close around them
        DB_Sqlite_Operations collections = baseValues.db_sqlite_operations_collections;
        Collection morning = new Collection();
        morning.setName("Morning");
        // Morning comes from insertCollection and Party from two insertRecipeToCollection calls;
        // both hold shake, so its collections read Morning then Party.
        collections.insertCollection(morning, "http://img/1.jpg", "shake", "Shake", "100");
        collections.insertRecipeToCollection("Party", "shake", "http://img/1.jpg", "Shake", "200");
        collections.insertRecipeToCollection("Party", "lassi", "http://img/2.jpg", "Lassi", "300");
        assertEquals(Arrays.asList("Morning", "Party"), collections.getCollectionsofRecipe("shake"));
        // The first entry read with true and shake is Party, counting both its recipes and showing
        // the image of the first one inserted.
        Collection party = collections.readAllCollections(true, "shake").get(0);
        assertEquals("Party", party.getName());
        assertEquals(2, party.getRecipeCount());
        assertEquals("http://img/1.jpg", party.getImgUrl());

        // After shake leaves Morning and then every collection, Morning, now empty, no longer
        // appears among all names, while Party still holds lassi.
        collections.deleteRecipeFromCollection("Morning", "shake");
        assertEquals(Arrays.asList("Party"), collections.getCollectionsofRecipe("shake"));
        collections.deleteRecipeFromAllCollections("shake");
        assertTrue(collections.getCollectionsofRecipe("shake").isEmpty());
        assertEquals(Arrays.asList("Party"), collections.getAllCollectionNames());
    }

    @Test
    public void plannerKnowsPlannedNames() {
        mealplanner_SqlOperations planner = new mealplanner_SqlOperations(context);
        planner.open();
        assertFalse(planner.checkPlannerExist("Sunday brunch"));
        // Once a plan is inserted under this name, checkPlannerExist finds it.
        planner.insert_mealplan("Sunday brunch", "Shake", "shake", "01/02/27", "10:30", "http://img/1.jpg");
        assertTrue(planner.checkPlannerExist("Sunday brunch"));
        planner.close();
    }

    @Test
    public void printTrialsCountDownAndAreStored() {
        new BaseValues(context, null, null);
        // A fresh BaseValues starts the static field at three print trials.
        assertEquals(3, BaseValues.trialLeftPrint);
        BaseValues.DecrementTrialsCountPrint();
        BaseValues.DecrementTrialsCountPrint();
        BaseValues.DecrementTrialsCountPrint();
        // The fourth decrement, made at zero, leaves the count at zero rather than below it.
        BaseValues.DecrementTrialsCountPrint();
        assertEquals(0, BaseValues.trialLeftPrint);
        // Setting the field back to 3 does not survive the next BaseValues, which restores the
        // zero the decrements stored.
        BaseValues.trialLeftPrint = 3;
        new BaseValues(context, null, null);
        assertEquals(0, BaseValues.trialLeftPrint);
    }

    @Test
    public void newServingsReplaceIngredientsOnlyWhenTheAnswerHasLines() throws Exception {
        Recipe shake = recipe("shake");
        // An answer of only whitespace yields false and leaves servings at 2.
        assertFalse(shake.setNewIngredientsServing(" \n", 4));
        assertEquals("2", shake.getServings());
        // An answer with lines replaces the list, the servings and the joined text, which drops
        // the trailing newline.
        assertTrue(shake.setNewIngredientsServing("2 cups milk\n4 bananas\n", 4));
        assertEquals(Arrays.asList("2 cups milk", "4 bananas"), shake.getIngredientsArrayList());
        assertEquals("4", shake.getServings());
        assertEquals("2 cups milk\n4 bananas", shake.getIngredients());
    }

    @Test
    public void requestsGoToTheServerSetting() throws Exception {
        BaseValues baseValues = new BaseValues(context, null, null);
        // The .invalid top-level domain never resolves, so with no server running the request can
        // only fail.
        String unreachable = "https://app-backend.invalid/RIA/grid.php?page=green-spinach-smoothie&type=attr";
        AtomicReference<String> answer = new AtomicReference<>();
        AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                answer.set(new String(responseBody));
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                answer.set("failed");
            }
        };
        // The handler has already run when get returns, so answer can be checked at once.
        baseValues.get_syncObj().get(unreachable, handler);
        assertEquals("failed", answer.get());

        StandInServer server = TestSupport.startServer();
        try {
            // The same URL now gets the server's spinach data, and the server counts one request,
            // so requests go to the configured server, not the URL's host.
            baseValues.get_syncObj().get(unreachable, handler);
            assertEquals("Why spinach", new JSONObject(answer.get()).getJSONObject("attr").getString("title"));
            assertEquals(1, server.received.size());
        } finally {
            // Stopping in finally keeps a failed assertion from leaving the server running.
            server.stop();
        }
    }
}
