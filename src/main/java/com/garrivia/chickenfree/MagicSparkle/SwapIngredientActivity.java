/*
 * Shows a checkbox list of choices, with earlier picks already checked: the recipe's ingredients
 * when openType is "swap", and otherwise the diet names from resources. Pressing the action button
 * sends the checked texts and the recipe's short code to the server as a remix request. A JSON
 * answer with a title and ingredient lines is then saved through SparkleHelper under the short
 * code, and the screen closes. The options list, filled in onCreate, links building the screen to
 * sending the request.
 */
package com.garrivia.chickenfree.MagicSparkle;

import android.os.Bundle;
import android.util.Base64;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.garrivia.chickenfree.Data.BaseValues;
import com.garrivia.chickenfree.Data.SparkleRecipeData;
import com.garrivia.chickenfree.ModelClasses.Recipe;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cz.msebera.android.httpclient.Header;
import healthy.smoothie.recipes.R;
import helpers.SparkleHelper;

/**
 * Picks what a remix changes: diets and allergens ("dietaryPreference") or the recipe's own
 * ingredients ("swap"). The recipe assistant remixes the recipe for the picks, and the remix is
 * stored for the recipe.
 */
public class SwapIngredientActivity extends AppCompatActivity {

    Recipe recipe;
    String openType;
    /**
     * Holds the boxes in the order they were added, which is the order the picks are sent in.
     */
    final ArrayList<CheckBox> options = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_swap_ingredient);
        recipe = (Recipe) getIntent().getSerializableExtra("mRecipe");
        openType = getIntent().getStringExtra("openType");
        // Any other value, including a missing extra, takes the diet path.
        boolean swap = "swap".equals(openType);
        ((TextView) findViewById(R.id.swapHeading)).setText(swap ? R.string.swap_heading : R.string.remix_heading);

        List<String> picked = new ArrayList<>();
        if (getIntent().getStringExtra("listItems") != null) {
            // Pre-checking matches whole texts, so "nuts,dairy" checks the boxes labelled exactly
            // "nuts" and "dairy"; a choice that itself contains a comma never matches.
            picked = Arrays.asList(getIntent().getStringExtra("listItems").split(","));
        }
        List<String> choices = swap ? recipe.getIngredientsArrayList() : Arrays.asList(getResources().getStringArray(R.array.sparkle_diets));
        LinearLayout list = findViewById(R.id.swapOptions);
        for (String choice : choices) {
            CheckBox option = new CheckBox(this);
            option.setText(choice);
            option.setChecked(picked.contains(choice));
            list.addView(option);
            options.add(option);
        }
        findViewById(R.id.swapAction).setOnClickListener(v -> requestRemix(swap));
    }

    private void requestRemix(boolean swap) {
        ArrayList<String> picks = new ArrayList<>();
        for (CheckBox option : options) {
            if (option.isChecked()) {
                picks.add(option.getText().toString());
            }
        }
        if (picks.isEmpty()) {
            Toast.makeText(this, R.string.pick_something, Toast.LENGTH_SHORT).show();
            return;
        }
        // Example: checked "nuts" and "dairy" become "nuts,dairy", which is sent URL-encoded as
        // "nuts%2Cdairy" under swap= or diet= and stored as the remix's picks.
        String items = String.join(",", picks);
        BaseValues baseValues = new BaseValues(this, null, null);
        String url = new String(Base64.decode("aHR0cHM6Ly9jb29rYm9va2FwcC5pbi9SSUEvZ3JpZC5waHA=", Base64.DEFAULT)) + "?type=remix&code="
                + recipe.getShortCode() + (swap ? "&swap=" : "&diet=") + URLEncoder.encode(items) + baseValues.append_UrlParameters();
        baseValues.get_asyncObj().get(url, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    JSONObject remix = new JSONObject(new String(responseBody));
                    JSONArray lines = remix.getJSONArray("ingredients");
                    ArrayList<String> ingredients = new ArrayList<>();
                    for (int i = 0; i < lines.length(); i++) {
                        ingredients.add(lines.getString(i));
                    }
                    // The remix keeps openType and the joined picks, so it records which list it
                    // was made from.
                    new SparkleHelper(SwapIngredientActivity.this).saveRemix(recipe.getShortCode(),
                            new SparkleRecipeData(openType, items, remix.getString("title"), ingredients));
                    Toast.makeText(SwapIngredientActivity.this, R.string.remix_saved, Toast.LENGTH_SHORT).show();
                    finish();
                } catch (Exception e) {
                    // An answer without "ingredients" or "title" only logs; nothing is saved and
                    // the screen stays open.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // The screen stays open with the picks kept, so pressing the button again resends
                // them.
                Toast.makeText(SwapIngredientActivity.this, R.string.remix_failed, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
