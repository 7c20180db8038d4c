/*
 * Keeps shopping list rows in the SQLite table "shopping" in shoppinglist.db, each holding an
 * ingredient, its recipe name and a code. open() must run before any other method, since they all
 * use the database it sets. Rows are matched on recipe name and ingredient text, so a delete
 * removes every row with equal values.
 */
package com.garrivia.chickenfree.Data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

/**
 * The shopping list: one row per ingredient, with the recipe it came from.
 */
public class CommentsDataSource {

    private final SQLiteOpenHelper helper;
    private SQLiteDatabase database;

    public CommentsDataSource(Context context) {
        // Version 1 with an empty onUpgrade, so onCreate runs only when the database file does not
        // exist yet.
        helper = new SQLiteOpenHelper(context, "shoppinglist.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // AUTOINCREMENT keeps _id rising, which gives getAllComments its insertion order.
                // No column is unique, so repeated rows are possible.
                db.execSQL("CREATE TABLE shopping (_id INTEGER PRIMARY KEY AUTOINCREMENT, ingredient TEXT, recipe_name TEXT, code TEXT)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    public void open() {
        database = helper.getWritableDatabase();
    }

    public void close() {
        helper.close();
    }

    /**
     * Each call adds a new row, even for an ingredient already listed; checkDuplicate is the way
     * to test first.
     */
    public void createComment(String ingredient, String recipeName, String code) {
        ContentValues values = new ContentValues();
        values.put("ingredient", ingredient);
        values.put("recipe_name", recipeName);
        values.put("code", code);
        database.insert("shopping", null, values);
    }

    /**
     * Removes every row with this recipe name and ingredient, so repeated rows go together. Note
     * that the argument order here is recipe first, unlike checkDuplicate.
     */
    public void deleteComment(String recipeName, String ingredient) {
        database.delete("shopping", "recipe_name = ? AND ingredient = ?", new String[]{recipeName, ingredient});
    }

    public void deleteAllComments(String recipeName) {
        database.delete("shopping", "recipe_name = ?", new String[]{recipeName});
    }

    /**
     * SELECT 1 with moveToFirst gives true when at least one row matches. try-with-resources
     * closes the cursor either way.
     */
    public boolean checkDuplicate(String ingredient, String recipeName) {
        try (Cursor c = database.rawQuery("SELECT 1 FROM shopping WHERE ingredient = ? AND recipe_name = ?", new String[]{ingredient, recipeName})) {
            return c.moveToFirst();
        }
    }

    public boolean checkRecipeInShoppingList(String recipeName) {
        try (Cursor c = database.rawQuery("SELECT 1 FROM shopping WHERE recipe_name = ?", new String[]{recipeName})) {
            return c.moveToFirst();
        }
    }

    /**
     * Every item in the order it was added, as {ingredient, recipe name}.
     */
    public ArrayList<String[]> getAllComments() {
        ArrayList<String[]> items = new ArrayList<>();
        // Columns are read by position: 0 is ingredient and 1 is recipe_name.
        try (Cursor c = database.rawQuery("SELECT ingredient, recipe_name FROM shopping ORDER BY _id", new String[0])) {
            while (c.moveToNext()) {
                items.add(new String[]{c.getString(0), c.getString(1)});
            }
        }
        return items;
    }
}
