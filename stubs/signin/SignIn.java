package signin;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * STAND-IN for Google sign-in, which is not rebuilt here. Signing in is local: it marks the user
 * signed in with Google in the app's preferences; signing out clears the mark.
 */
public final class SignIn {

    private SignIn() {
    }

    public static void signIn(Context context) {
        prefs(context).edit().putBoolean("logged_in", true).putBoolean("google_logged_in", true).apply();
    }

    public static void signOut(Context context) {
        SharedPreferences prefs = prefs(context);
        prefs.edit().putBoolean("logged_in", prefs.getBoolean("fb_logged_in", false)).putBoolean("google_logged_in", false).apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }
}
