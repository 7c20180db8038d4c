/*
 * Stores each recipe's remixes as a JSON array string in the app's package-named preferences,
 * under "sparkle_" plus the recipe code. saveRemix reads the current list through getRemixes,
 * rebuilds it without the entry of the new remix's kind, appends the new one and writes the whole
 * array back.
 */
package helpers;

import android.content.Context;
import android.content.SharedPreferences;

import com.garrivia.chickenfree.Data.SparkleRecipeData;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Keeps each recipe's remixes in the app's preferences, one per kind: a new remix replaces the
 * earlier one of its kind.
 */
public class SparkleHelper {

    private final SharedPreferences prefs;

    public SparkleHelper(Context context) {
        prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    public ArrayList<SparkleRecipeData> getRemixes(String code) {
        ArrayList<SparkleRecipeData> remixes = new ArrayList<>();
        try {
            // A recipe with nothing stored reads the "[]" default and gives an empty list.
            JSONArray stored = new JSONArray(prefs.getString("sparkle_" + code, "[]"));
            for (int i = 0; i < stored.length(); i++) {
                JSONObject remix = stored.getJSONObject(i);
                ArrayList<String> ingredients = new ArrayList<>();
                JSONArray lines = remix.getJSONArray("ingredients");
                for (int j = 0; j < lines.length(); j++) {
                    ingredients.add(lines.getString(j));
                }
                remixes.add(new SparkleRecipeData(remix.getString("kind"), remix.getString("items"), remix.getString("title"), ingredients));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return remixes;
    }

    public void saveRemix(String code, SparkleRecipeData remix) {
        try {
            JSONArray stored = new JSONArray();
            // Order is kept and the new remix goes last: stored kinds A, B plus a new B give A,
            // new B.
            for (SparkleRecipeData old : getRemixes(code)) {
                if (!old.getKind().equals(remix.getKind())) {
                    stored.put(toJson(old));
                }
            }
            stored.put(toJson(remix));
            // apply() writes to disk asynchronously, but the next getRemixes already sees the new
            // value.
            prefs.edit().putString("sparkle_" + code, stored.toString()).apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static JSONObject toJson(SparkleRecipeData remix) throws Exception {
        return new JSONObject().put("kind", remix.getKind()).put("items", remix.getItems())
                .put("title", remix.getTitle()).put("ingredients", new JSONArray(remix.getIngredients()));
    }
}
