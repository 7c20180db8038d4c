package com.garrivia.chickenfree.Data;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.Log;

import com.garrivia.chickenfree.SqliteClasses.DB_Sqlite_Operations;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.SyncHttpClient;

import java.net.URLEncoder;
import java.util.Locale;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.HttpHost;
import cz.msebera.android.httpclient.conn.routing.HttpRoute;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;

/**
 * The app's shared state: its preferences and settings, the signed-in flags, the premium and
 * trial counters, the local databases and the HTTP clients that talk to the app's server.
 */
public class BaseValues {

    /**
     * Null until a BaseValues is built; the static helpers below need one built first. Each new
     * BaseValues overwrites all of these static fields from storage.
     */
    public static SharedPreferences prefs;
    public static String selected_language = "en";
    public static String simcountry = "us";
    public static boolean newTransition = false;
    public static boolean logged_in = false;
    public static boolean first_fork = true;
    public static boolean firstWearNotification = true;
    public static boolean premium = false;
    public static boolean premiumOptionAvailable = true;
    /**
     * A new install starts with 3 print trials.
     */
    public static int trialLeftPrint = 3;
    public static int favcount = 0;
    public static boolean refresh_favourites = false;
    public static boolean mealPlanCreated = false;
    public static boolean isPhone = true;
    public static String deeplinkUrlPrefix = "cookbook.example/";
    public static String shoppingListTitle = "Shopping List";
    public static String sheduleMealTitle = "Schedule Meal";
    private static final String USAGE_DATA_URL = "aHR0cHM6Ly9jb29rYm9va3JlY2lwZXMuaW4vc2VjdXJlLnBocD9zcmNsb2M9dXNhZ2VfZGF0YV91cmw=";
    /**
     * The application context, so this static reference never holds an activity.
     */
    private static Context appContext;

    public boolean google_logged_in;
    public boolean fb_logged_in;
    public DB_Sqlite_Operations db_sqlite_operations;
    public DB_Sqlite_Operations db_sqlite_operations_collections;
    public DB_Sqlite_Operations db_sqlite_operations_clearables;

    /**
     * Reads the stored state. A null language or country is taken from the preferences, the SIM
     * or the locale.
     */
    public BaseValues(Context context, String language, String country) {
        appContext = context.getApplicationContext();
        prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        // An absent stored language means "en".
        selected_language = language != null ? language : prefs.getString("lang", "en");
        if (country != null) {
            simcountry = country;
        } else {
            try {
                // Null or empty SIM country falls back to the locale's country lowercased, e.g.
                // locale en_GB gives "gb"; any error reading the SIM takes the same path.
                String sim = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSimCountryIso();
                simcountry = sim != null && !sim.isEmpty() ? sim : Locale.getDefault().getCountry().toLowerCase(Locale.US);
            } catch (Exception e) {
                simcountry = Locale.getDefault().getCountry().toLowerCase(Locale.US);
            }
        }
        logged_in = prefs.getBoolean("logged_in", false);
        google_logged_in = prefs.getBoolean("google_logged_in", false);
        fb_logged_in = prefs.getBoolean("fb_logged_in", false);
        first_fork = prefs.getBoolean("first_fork", true);
        firstWearNotification = prefs.getBoolean("firstWearNotification", true);
        trialLeftPrint = prefs.getInt("trialLeftPrint", 3);
        favcount = prefs.getInt("favcount", 0);
        // Smallest width under 600dp counts as a phone: 411dp is a phone, 600dp is not.
        isPhone = context.getResources().getConfiguration().smallestScreenWidthDp < 600;
        // Favourites, collections and clearables each have their own database file.
        db_sqlite_operations = new DB_Sqlite_Operations(context, "favourites.db");
        db_sqlite_operations_collections = new DB_Sqlite_Operations(context, "collections.db");
        db_sqlite_operations_clearables = new DB_Sqlite_Operations(context, "clearables.db");
    }

    public static void setFirstFork(boolean firstFork) {
        first_fork = firstFork;
        prefs.edit().putBoolean("first_fork", firstFork).apply();
    }

    /**
     * Spends one print or PDF trial and stores the count left.
     */
    public static void DecrementTrialsCountPrint() {
        // Never below 0: spending at 0 leaves 0 stored.
        trialLeftPrint = Math.max(0, trialLeftPrint - 1);
        prefs.edit().putInt("trialLeftPrint", trialLeftPrint).apply();
    }

    public static void IncrFavCount() {
        favcount++;
        prefs.edit().putInt("favcount", favcount).apply();
    }

    public static boolean isOnline(Context context, boolean showMessage) {
        try {
            NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
            // No active network, or any error reading it, counts as offline.
            return info != null && info.isConnected();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Sends one event to the analytics package; where it does not load, the event goes to the log.
     */
    public static void logAnalytics(String category, String action, String label, boolean nonInteraction) {
        Bundle bundle = new Bundle();
        bundle.putString("action", action);
        bundle.putString("label", label);
        bundle.putBoolean("non_interaction", nonInteraction);
        try {
            // Event names keep only letters, digits and underscores, so "Recipe View" is sent as
            // "Recipe_View". Throwable also catches errors when the analytics classes are missing.
            FirebaseAnalytics.getInstance(appContext).logEvent(category.replaceAll("[^A-Za-z0-9_]", "_"), bundle);
        } catch (Throwable e) {
            Log.d("logAnalytics", category + ": " + action + " " + label);
        }
    }

    /**
     * A new client for each request: a loopj client keeps one HttpContext for all its requests, so
     * requests running at once on one client can take each other's connection and fail.
     */
    public SyncHttpClient get_syncObj() {
        SyncHttpClient syncHttpClient = new SyncHttpClient();
        routeToServerSetting(syncHttpClient);
        return syncHttpClient;
    }

    /**
     * A new client per request, for the same reason as get_syncObj.
     */
    public AsyncHttpClient get_asyncObj() {
        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
        routeToServerSetting(asyncHttpClient);
        return asyncHttpClient;
    }

    /**
     * With the "server" setting (host:port) present, every request of the client goes to that
     * host and port, whatever address the app asked for.
     */
    private static void routeToServerSetting(AsyncHttpClient client) {
        // The value has the form host:port, e.g. "host:8080".
        String server = prefs.getString("server", null);
        if (server == null) {
            return;
        }
        String[] hostPort = server.split(":");
        HttpHost target = new HttpHost(hostPort[0], Integer.parseInt(hostPort[1]));
        ((DefaultHttpClient) client.getHttpClient()).setRoutePlanner((host, request, context) -> new HttpRoute(target));
    }

    public String append_UrlParameters() {
        // Starts with "&" for URLs that already have a query; getUrlParameters starts one with
        // "?". Neither value is URL-encoded.
        return "&lang=" + selected_language + "&country=" + simcountry;
    }

    public String getUrlParameters() {
        return "?lang=" + selected_language + "&country=" + simcountry;
    }

    /**
     * Tells the server that an ingredient (or, as "1", the whole list) was added to or removed
     * from the shopping list.
     */
    public void sendShoppingListData(Context context, String code, String ingredient, boolean added) {
        // The ingredient is URL-encoded since it may hold spaces or "&".
        sendMealPlannerData(new String(Base64.decode(USAGE_DATA_URL, Base64.DEFAULT)) + "&shoppinglist"
                + "&code=" + code + "&ingredient=" + URLEncoder.encode(ingredient) + "&added=" + added + append_UrlParameters());
    }

    /**
     * Sends usage data to the server; the answer is not used.
     */
    public void sendMealPlannerData(String url) {
        // Both handlers are empty, so a failed send is dropped without notice.
        get_asyncObj().get(url, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            }
        });
    }
}
