package com.garrivia.chickenfree;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.garrivia.chickenfree.Activities.MainActivity;

import org.robolectric.Robolectric;

import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import standin.StandInServer;

/** Test helpers: the stand-in server behind the app's "server" setting, and waiting on the app's background work. */
public final class TestSupport {

    private TestSupport() {
    }

    /** Starts the stand-in server and points the app's "server" setting at it. */
    public static StandInServer startServer() throws Exception {
        StandInServer server = new StandInServer();
        pointAppAt(server);
        return server;
    }

    public static void pointAppAt(StandInServer server) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // commit() writes synchronously, so the setting is stored before the app reads it.
        context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit()
                .putString("server", server.start()).commit();
    }

    /** Starts the app as the launcher would, after onboarding or on a first start. */
    public static MainActivity startApp(boolean onboarded) {
        Context context = RuntimeEnvironment.getApplication();
        context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit().putBoolean("onboarding", onboarded).commit();
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Taps the recipe at this position of the home list and answers the recipe screen's list once its loaders are done. */
    public static RecyclerView openRecipe(MainActivity activity, int position) {
        RecyclerView grid = activity.findViewById(healthy.smoothie.recipes.R.id.gridRecyclerView);
        // The adapter fills from a background load, so this waits until it holds more items than
        // the position.
        waitFor(() -> grid.getAdapter().getItemCount() > position);
        // Without a layout pass the holder at this position is null and the click throws.
        layOut(grid);
        grid.findViewHolderForAdapterPosition(position).itemView.performClick();
        waitFor(() -> activity.findViewById(healthy.smoothie.recipes.R.id.recipeRecyclerView) != null);
        RecyclerView list = activity.findViewById(healthy.smoothie.recipes.R.id.recipeRecyclerView);
        waitFor(() -> ((MainActivity) activity).baseValues != null && list.getAdapter() != null);
        return list;
    }

    /** Lays the list out again at its size, so that scrolled-to rows get their views. */
    public static void layOut(RecyclerView list) {
        shadowOf(Looper.getMainLooper()).idle();
        // A list that has not been laid out is 0 wide and high, so it gets at least 320 by 470 to
        // give rows room to bind.
        list.measure(View.MeasureSpec.makeMeasureSpec(Math.max(list.getWidth(), 320), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(Math.max(list.getHeight(), 470), View.MeasureSpec.EXACTLY));
        list.layout(0, 0, list.getMeasuredWidth(), list.getMeasuredHeight());
    }

    /** The first row of the list whose holder is of this type, scrolled into view. */
    public static <T extends RecyclerView.ViewHolder> T row(RecyclerView list, Class<T> type) {
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Only rows in view get holders, so each position is scrolled to and laid out before
            // it is read.
            list.scrollToPosition(i);
            layOut(list);
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            // isInstance is false for null, so positions without a holder are passed over.
            if (type.isInstance(holder)) {
                return type.cast(holder);
            }
        }
        throw new AssertionError("no row " + type.getSimpleName());
    }

    /** Runs the main looper until the condition holds (background tasks and HTTP answers arrive meanwhile). */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not reached in time");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                // The pause gives background threads time to post their results to the looper.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // Runs whatever the step that met the condition posted.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
