/*
 * Wraps one SQLite file through SQLiteOpenHelper with three tables: favourite recipes with state
 * and sync flags, collection membership rows, and followed categories. Outside onCreate, every
 * read and write goes through db(), which reuses the cached connection or opens a writable one
 * when it is missing or closed, so the open methods are optional and calls may follow close().
 * Collections have no table of their own; a collection exists as the rows that share its name.
 */
package com.garrivia.chickenfree.SqliteClasses;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.garrivia.chickenfree.ModelClasses.Collection;
import com.garrivia.chickenfree.ModelClasses.Recipe;

import java.util.ArrayList;

/**
 * The app's local tables (favourites, collections, followed categories) in one database file.
 * Every method works whether or not the caller opened the database first.
 */
public class DB_Sqlite_Operations extends SQLiteOpenHelper {

    /**
     * Cached connection; null after close() and refilled by db() whenever it is null or closed.
     */
    private SQLiteDatabase database;

    public DB_Sqlite_Operations(Context context, String name) {
        super(context, name, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // One row per recipe code; state 0 marks a stored recipe that is not favourited, and its
        // ingredients and servings are kept with it.
        db.execSQL("CREATE TABLE favourites (code TEXT PRIMARY KEY, name TEXT, image TEXT, ingredients TEXT, servings TEXT, state INTEGER, synced INTEGER)");
        // The composite key lets a recipe sit in many collections but only once in each, and a
        // collection name exists only while some row carries it.
        db.execSQL("CREATE TABLE collections (name TEXT, code TEXT, image TEXT, recipe_name TEXT, added_time TEXT, synced INTEGER DEFAULT 0, PRIMARY KEY (name, code))");
        db.execSQL("CREATE TABLE following (dbname TEXT PRIMARY KEY, name TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void openReadable() {
        database = getReadableDatabase();
    }

    public void openWritable() {
        database = getWritableDatabase();
    }

    @Override
    public synchronized void close() {
        database = null;
        super.close();
    }

    private SQLiteDatabase db() {
        // Always opens writable, even for the read methods.
        if (database == null || !database.isOpen()) {
            database = getWritableDatabase();
        }
        return database;
    }

    public boolean isFavourited(Recipe recipe) {
        try (Cursor c = db().rawQuery("SELECT state FROM favourites WHERE code = ?", new String[]{recipe.getShortCode()})) {
            // No stored row and a row with state 0 both read as not favourited.
            return c.moveToFirst() && c.getInt(0) == 1;
        }
    }

    /**
     * Stores the recipe's favourite state: 1 favourited, 0 not; synced tells whether the server
     * has it.
     */
    public void insertFavourite(Recipe recipe, int state, int synced) {
        ContentValues values = new ContentValues();
        values.put("code", recipe.getShortCode());
        values.put("name", recipe.getRecipeName());
        values.put("image", recipe.getImgUrl());
        values.put("ingredients", recipe.getIngredients());
        values.put("servings", recipe.getServings());
        values.put("state", state);
        values.put("synced", synced);
        // Replace swaps in a whole new row, so saving a recipe again overwrites every column,
        // including edited ingredients and servings.
        db().insertWithOnConflict("favourites", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void updateIngredientsServings(String ingredients, String servings, String code) {
        ContentValues values = new ContentValues();
        values.put("ingredients", ingredients);
        values.put("servings", servings);
        // Changes only an existing row; for a recipe never stored it does nothing.
        db().update("favourites", values, "code = ?", new String[]{code});
    }

    public ArrayList<String> getAllCollectionNames() {
        // DISTINCT because the name repeats on every member row.
        return names("SELECT DISTINCT name FROM collections ORDER BY name", new String[0]);
    }

    public ArrayList<String> getCollectionsofRecipe(String code) {
        return names("SELECT name FROM collections WHERE code = ? ORDER BY name", new String[]{code});
    }

    private ArrayList<String> names(String sql, String[] args) {
        ArrayList<String> names = new ArrayList<>();
        try (Cursor c = db().rawQuery(sql, args)) {
            while (c.moveToNext()) {
                names.add(c.getString(0));
            }
        }
        return names;
    }

    /**
     * Creates a collection holding its first recipe.
     */
    public void insertCollection(Collection collection, String imgUrl, String code, String recipeName, String time) {
        // Only the collection's name is read; storing its first recipe is what makes the
        // collection exist.
        insertRecipeToCollection(collection.getName(), code, imgUrl, recipeName, time);
    }

    public void insertRecipeToCollection(String name, String code, String imgUrl, String recipeName, String time) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("code", code);
        values.put("image", imgUrl);
        values.put("recipe_name", recipeName);
        values.put("added_time", time);
        // On a repeated name and code the old row is deleted and a new one inserted, so synced
        // falls back to its default 0 and the entry counts as unsynced again.
        db().insertWithOnConflict("collections", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void insertSyncedCollections(String name, String code) {
        ContentValues values = new ContentValues();
        values.put("synced", 1);
        // Marks an existing entry as synced; it inserts nothing, so an entry not yet stored stays
        // absent.
        db().update("collections", values, "name = ? AND code = ?", new String[]{name, code});
    }

    public void deleteRecipeFromCollection(String name, String code) {
        // Removing a collection's last recipe removes the collection itself.
        db().delete("collections", "name = ? AND code = ?", new String[]{name, code});
    }

    public void deleteRecipeFromAllCollections(String code) {
        db().delete("collections", "code = ?", new String[]{code});
    }

    /**
     * Every collection with its recipe count, newest addition first when latestFirst. Its image is
     * that of the given recipe when the collection holds it, else that of its newest recipe.
     */
    public ArrayList<Collection> readAllCollections(boolean latestFirst, String code) {
        ArrayList<Collection> collections = new ArrayList<>();
        // Per name, COUNT(*) is the recipe count and MAX(added_time) the newest addition, compared
        // as text, so times must be stored in a form that sorts as text. The image is the given
        // code's image when that code is in the group, else the newest row's: a collection with A
        // added before B shows A's image for code A and B's for any code it lacks.
        String sql = "SELECT name, COUNT(*), MAX(added_time), "
                + "COALESCE(MAX(CASE WHEN code = ? THEN image END), (SELECT image FROM collections c2 WHERE c2.name = collections.name ORDER BY added_time DESC LIMIT 1)) "
                + "FROM collections GROUP BY name ORDER BY " + (latestFirst ? "MAX(added_time) DESC" : "name");
        // Bind arguments may not be null, so a null code is bound as an empty string.
        try (Cursor c = db().rawQuery(sql, new String[]{code == null ? "" : code})) {
            while (c.moveToNext()) {
                Collection collection = new Collection();
                collection.setName(c.getString(0));
                collection.setRecipeCount(c.getInt(1));
                collection.setAdded_time(c.getString(2));
                collection.setImgUrl(c.getString(3));
                collections.add(collection);
            }
        }
        return collections;
    }

    /**
     * Records a followed category; following false removes it.
     */
    public void insertFollowing(String dbname, String name, boolean follow) {
        // Following again replaces the row, updating the stored name.
        if (follow) {
            ContentValues values = new ContentValues();
            values.put("dbname", dbname);
            values.put("name", name);
            db().insertWithOnConflict("following", null, values, SQLiteDatabase.CONFLICT_REPLACE);
        } else {
            // Unfollowing matches on dbname only and does nothing if the category was not
            // followed.
            db().delete("following", "dbname = ?", new String[]{dbname});
        }
    }

    public boolean isFollowing(String dbname) {
        try (Cursor c = db().rawQuery("SELECT 1 FROM following WHERE dbname = ?", new String[]{dbname})) {
            return c.moveToFirst();
        }
    }
}
