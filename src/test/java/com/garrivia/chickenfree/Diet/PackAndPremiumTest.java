/*
 * Covers the pack list, which shows a DietPack of recipes under a collapsing toolbar, and the
 * premium and assistant purchase dialogs. pack builds a two-recipe pack from the server's data,
 * and open hands it to PackListActivity in the launching intent. drawn renders a view to a bitmap
 * so tests can compare pixels. In these tests a buy click stays unpaid until
 * Billing.completeNextPurchaseForTest prepares a purchase.
 */
package com.garrivia.chickenfree.Diet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.garrivia.chickenfree.Data.BaseValues;
import com.garrivia.chickenfree.ModelClasses.Recipe;
import com.garrivia.chickenfree.onboarding_activity.OnBoardingMainActivity;
import com.google.android.material.appbar.CollapsingToolbarLayout;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import assistant.AssistantPremiumDialog;
import billing.Billing;
import healthy.smoothie.recipes.R;
import packs.DietPack;
import premium.PremiumDialog;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class PackAndPremiumTest {

    private static DietPack pack(String imageUrl) throws Exception {
        // Takes the first two recipes of what StandInServer.readData returns, in order.
        JSONArray recipes = StandInServer.readData().getJSONArray("recipes");
        ArrayList<Recipe> items = new ArrayList<>();
        items.add(new Recipe(recipes.getJSONObject(0)));
        items.add(new Recipe(recipes.getJSONObject(1)));
        return new DietPack("Detox Week", imageUrl, items);
    }

    private static PackListActivity open(DietPack pack) {
        // The pack travels as the pack_extra extra; itemPremium is passed as the string "true".
        Intent intent = new Intent().putExtra("pack_extra", pack).putExtra("itemPremium", "true");
        return Robolectric.buildActivity(PackListActivity.class, intent).setup().get();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void packScreenShowsTitleImageAndItems() throws Exception {
        PackListActivity activity = open(pack("http://images.example/detox.jpg"));
        CollapsingToolbarLayout toolbar = activity.findViewById(R.id.collapsing_toolbar);
        assertEquals("Detox Week", toolbar.getTitle());
        // Draw with the title, clear it and draw again; matching bitmaps would mean the title was
        // never painted, which only real NATIVE pixels can show.
        Bitmap titled = drawn(toolbar);
        toolbar.setTitle("");
        assertFalse("the title is drawn", titled.sameAs(drawn(toolbar)));
        // The expanded title font comes from the com.foodsearchx R class, not the app's own.
        assertEquals(ResourcesCompat.getFont(activity, com.foodsearchx.R.font.roboto_regular), toolbar.getExpandedTitleTypeface());
        assertNotNull(((ImageView) activity.findViewById(R.id.collapsing_toolbar_bg)).getDrawable());
        assertEquals(View.GONE, activity.findViewById(R.id.startButton).getVisibility());

        RecyclerView list = activity.findViewById(R.id.exercisesRecyclerView);
        // Measuring with zero (UNSPECIFIED) specs and laying out at 480 by 1600 gives the list
        // real children; child 1 is the second recipe because the list starts at the top.
        list.measure(0, 0);
        list.layout(0, 0, 480, 1600);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Berry Blast", ((TextView) list.getChildAt(1).findViewById(R.id.dishname)).getText().toString());
        assertEquals("5 mins", ((TextView) list.getChildAt(1).findViewById(R.id.time_text_grid)).getText().toString());
    }

    private static Bitmap drawn(View view) {
        // Idling first lets pending layout and posted work finish; the view must already have a
        // nonzero size, or createBitmap throws.
        shadowOf(Looper.getMainLooper()).idle();
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    @Test
    public void packWithoutImageShowsTheBackground() throws Exception {
        PackListActivity activity = open(pack(null));
        ImageView header = activity.findViewById(R.id.collapsing_toolbar_bg);
        // With a null image URL the header shows the activity_background drawable, checked through
        // the resource it was made from.
        assertEquals(R.drawable.activity_background, shadowOf(header.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void premiumOfferPurchaseStaysUnpaid() {
        OnBoardingMainActivity activity = Robolectric.buildActivity(OnBoardingMainActivity.class).setup().get();
        new BaseValues(activity, null, null);
        PremiumDialog dialog = new PremiumDialog(activity, null, activity);
        dialog.show();
        // With no prepared purchase, the monthly button only reports the purchase as not
        // completed: premium stays off, nothing is stored and the dialog stays open.
        dialog.findViewById(R.id.buyMonthly).performClick();
        assertEquals(activity.getString(R.string.purchase_not_completed), ((TextView) dialog.findViewById(R.id.purchaseStatus)).getText().toString());
        assertFalse(BaseValues.premium);
        assertFalse(activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE).getBoolean("monthlySubscribed", false));
        assertTrue(dialog.isShowing());

        // Prepares the next purchase with "purchased", the key that the full-app purchase then
        // stores as true before the dialog closes.
        Billing.completeNextPurchaseForTest("purchased");
        dialog.findViewById(R.id.buyFullApp).performClick();
        assertTrue(BaseValues.premium);
        assertTrue(activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE).getBoolean("purchased", false));
        assertFalse(dialog.isShowing());
        // premium is static, so it is reset to keep later tests in this process from starting
        // paid.
        BaseValues.premium = false;
    }

    @Test
    public void assistantOfferIsSizedAndTellsItsListenerOnDismiss() {
        OnBoardingMainActivity activity = Robolectric.buildActivity(OnBoardingMainActivity.class).setup().get();
        AtomicBoolean dismissed = new AtomicBoolean();
        // 300 is the width asked for the dialog window, and the lambda runs on dismiss.
        AssistantPremiumDialog dialog = new AssistantPremiumDialog(activity, activity, 300, () -> dismissed.set(true));
        dialog.show();
        assertEquals(300, dialog.getWindow().getAttributes().width);
        dialog.findViewById(R.id.buyAssistant).performClick();
        assertEquals(activity.getString(R.string.purchase_not_completed), ((TextView) dialog.findViewById(R.id.purchaseStatus)).getText().toString());
        assertFalse(dismissed.get());
        // The close click dismisses the dialog, but the listener is seen to run only after the
        // main looper is idled.
        dialog.findViewById(R.id.closeOffer).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(dismissed.get());
        assertFalse(activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE).getBoolean("assistantNewPremium", false));
    }
}
