/*
 * Prints and photographs the screen that MainActivity reaches on a normal launch, so a run can be
 * inspected by eye. start prepares storage and the server, launches the activity and lets work
 * settle. It then walks the view tree with printTexts and renders the decor view into a PNG.
 */
package com.garrivia.chickenfree;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garrivia.chickenfree.Activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import standin.StandInServer;

/**
 * The start command (README): launches MainActivity as the launcher would, with the stand-in
 * server running and the "server" setting pointing at it, then prints the texts on the screen and
 * writes target/app-start.png. -Donboarding=true starts as after onboarding. Asserts nothing.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        StandInServer server = TestSupport.startServer();
        Context context = RuntimeEnvironment.getApplication();
        // Boolean.getBoolean reads the onboarding system property, false when unset; commit writes
        // synchronously, so the flag is stored before the activity reads it.
        context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit()
                .putBoolean("onboarding", Boolean.getBoolean("onboarding")).commit();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(context, MainActivity.class);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        // For about three seconds, keep calling TestSupport.waitFor with a condition already met,
        // 100 ms apart, so late work such as server answers can reach the screen before it is
        // read.
        long end = System.currentTimeMillis() + 3000;
        while (System.currentTimeMillis() < end) {
            TestSupport.waitFor(() -> true);
            Thread.sleep(100);
        }
        View screen = activity.getWindow().getDecorView();
        System.out.println("== " + activity.getTitle());
        printTexts(screen);
        // NATIVE graphics mode makes draw fill real pixels; the bitmap takes the decor view's
        // laid-out size.
        Bitmap png = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(png));
        try (FileOutputStream out = new FileOutputStream("target/app-start.png")) {
            png.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== screenshot: target/app-start.png");
        server.stop();
    }

    /**
     * Depth-first: an invisible or gone view is skipped with all its children, and only TextViews
     * with text, buttons included, are printed.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
