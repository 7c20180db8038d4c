/*
 * Keeps meal-plan entries in a local SQLite table, one text row per planned event; callers open
 * the connection, then check for an event or insert one, and close it afterwards.
 */
package com.garrivia.chickenfree.Data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The meal plans: an event name with the recipe, date and time it is planned for.
 */
public class mealplanner_SqlOperations {

    private final SQLiteOpenHelper helper;
    /**
     * Null until open() runs, so checkPlannerExist and insert_mealplan need open() first.
     */
    private SQLiteDatabase database;

    public mealplanner_SqlOperations(Context context) {
        helper = new SQLiteOpenHelper(context, "mealplanner.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // Runs only when the database file does not exist yet; the table has no key, so
                // the same entry can be inserted twice.
                db.execSQL("CREATE TABLE mealplan (event TEXT, recipe_name TEXT, code TEXT, date TEXT, time TEXT, image TEXT)");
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

    public boolean checkPlannerExist(String title) {
        // Matches when the stored event, with every apostrophe and comma removed, equals title
        // exactly; title itself is compared unchanged, so a stored "Kid's lunch, Monday" matches
        // the title "Kids lunch Monday".
        try (Cursor c = database.rawQuery("SELECT 1 FROM mealplan WHERE REPLACE(REPLACE(event, '''', ''), ',', '') = ?", new String[]{title})) {
            return c.moveToFirst();
        }
    }

    public void insert_mealplan(String event, String recipeName, String code, String date, String time, String imgUrl) {
        ContentValues values = new ContentValues();
        values.put("event", event);
        values.put("recipe_name", recipeName);
        values.put("code", code);
        values.put("date", date);
        values.put("time", time);
        values.put("image", imgUrl);
        database.insert("mealplan", null, values);
    }
}
