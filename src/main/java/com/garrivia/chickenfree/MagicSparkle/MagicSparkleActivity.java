/*
 * Builds the Magic Sparkle home screen: a window drawn under the status bar, an analytics event
 * carrying the saved language, a two-page ViewPager2 of remix and swap choices tied to a
 * TabLayout, and two cards that open SwapIngredientActivity with the recipe from the "mRecipe"
 * extra. In edit mode the text of the "dietaryList" or "missingIngredients" extra is handed to the
 * pager adapter and picks the starting page. A gyroscope listener, registered in onResume and
 * removed in onPause on API 30 and later, drives a layered parallax: onSensorChanged eases stored
 * translations toward targets scaled per layer, then moves the background and Maggie images and
 * wobbles four food images using phases onCreate puts into phaseByView.
 */
package com.garrivia.chickenfree.MagicSparkle;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.garrivia.chickenfree.Data.SparkleHomeData;
import com.garrivia.chickenfree.ModelClasses.Recipe;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;
import java.util.Random;

import healthy.smoothie.recipes.R;
import sparkle.SparkleHomeAdapter;

public class MagicSparkleActivity extends AppCompatActivity implements SensorEventListener {
    Recipe recipe;
    boolean editMode;
    private SensorManager sensorManager;
    private Sensor gyroscope;
    private ImageView maggieImage = null, maggieShadowImage = null;
    ImageView pancakeImage = null, croissantImage = null,
            glowsImage = null, chappathiImage = null, backgroundImage = null;
    /**
     * Offsets are pixel translations per unit of gyroscope reading, 135, 105 and 60, so the
     * background shifts most and Maggie least.
     */
    private final float bigOffset = 45f * 3f; // Background
    private final float mediumOffset = 35f * 3f; // Pancake, croissant, glows, chappathi
    private final float smallOffset = 20f * 3f; // Maggie
    /**
     * Current eased translations, kept between sensor events so each event moves them only part of
     * the way toward the new target.
     */
    private float bgTranslateX = 0f, bgTranslateY = 0f, layerTranslateX = 0f, layerTranslateY = 0f, maggieTranslateX = 0f, maggieTranslateY = 0f;
    /**
     * Wobble radius in pixels, scaled randomly on each call, and the time in milliseconds for one
     * full circle.
     */
    private final float wobbleAmplitude = 8f;
    private final long wobblePeriodMillis = 5000L;
    /**
     * Holds the random starting angle of each wobbled image; wobbleView unboxes the entry for its
     * view, so a view must be put here before it is wobbled.
     */
    private HashMap<ImageView, Float> phaseByView = new HashMap<>();
    private Random random = new Random();
    /**
     * Page the pager opens on: 0 for the dietary remix page, 1 for the ingredient swap page.
     */
    int initialTabIndex= 0;

    /**
     * Adds a circular offset to the eased base position: sine for X and cosine for Y of the same
     * angle trace a circle whose radius is the wobble amplitude.
     */
    private void wobbleView(ImageView view, float baseX, float baseY) {
        long now = System.currentTimeMillis();
        // Scales 8 by a factor from 0.9 up to 1.1, so the radius varies between 7.2 and 8.8 px
        // from call to call.
        float randomAmp = ((random.nextFloat() - 0.5f) * 0.2f + 1f) * wobbleAmplitude;
        float phase = phaseByView.get(view);
        // Maps time plus the view id onto one 5000 ms cycle as an angle, so views with different
        // ids sit at different points; for example (id + now) % 5000 = 1250 gives t = π/2, and
        // with phase 0 ox is the full radius and oy is 0.
        double t = ((view.getId() + now) % wobblePeriodMillis) / (float) wobblePeriodMillis * 2f * Math.PI;
        float ox = (float) Math.sin(t + phase) * randomAmp;
        float oy = (float) Math.cos(((now + view.getId()) % wobblePeriodMillis) / (float) wobblePeriodMillis * 2f * Math.PI + phase) * randomAmp;
        // animate() starts by itself on the next frame; a later call within the 100 ms run
        // replaces the targets, so each sensor event retargets the views.
        view.animate()
                .translationX(baseX + ox)
                .translationY(baseY + oy)
                .setDuration(100)
                .setInterpolator(new android.view.animation.AccelerateDecelerateInterpolator());
    }

    /**
     * Moves a view to the eased base translation without any wobble.
     */
    private void moveView(ImageView view, float baseX, float baseY) {
        view.animate()
                .translationX(baseX)
                .translationY(baseY)
                .setDuration(100)
                .setInterpolator(new android.view.animation.AccelerateDecelerateInterpolator());
    }


    /**
     * Does nothing, so the tabs the mediator creates get no text or icon from here.
     */
    private static void configureTab(TabLayout.Tab tab, int position) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // The light status bar flag gives dark status bar icons over the light
                // layout.
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                // From API 30 the window does not fit system windows, so content draws under the
                // status bar, and the system contrast scrim behind the bar is turned off.
                getWindow().setDecorFitsSystemWindows(false);
                getWindow().setStatusBarContrastEnforced(false);
            } else {
                getWindow().getDecorView().setSystemUiVisibility(
                        // Lay the content out under the status bar with stable insets, keeping the
                        // light status bar flag set above.
                        getWindow().getDecorView().getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        setContentView(R.layout.activity_magic_sparkle);

        //Event
        try {
            Bundle bundleFbparam = new Bundle();
            // The language comes from the "languageset" preference and defaults to "en" when
            // unset.
            bundleFbparam.putString("language", getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getString("languageset", "en"));
            FirebaseAnalytics.getInstance(MagicSparkleActivity.this).logEvent("sparkleHomePage", bundleFbparam);
        } catch (Exception e) {
            e.printStackTrace();
        }


        try {
            Intent incomingIntent =  getIntent();
            recipe = (Recipe) incomingIntent.getSerializableExtra("mRecipe");
            editMode = incomingIntent.getBooleanExtra("editMarkDown",false);
            Log.d("MagicSparkleItem", "name: "+recipe.getRecipeName());

            String pendingText="";
            // "dietaryList" wins when both extras are non-empty; with neither, pendingText stays
            // empty and initialTabIndex stays 0.
            if(editMode){
                // if dietary condition, get the text and pass it
                if (incomingIntent.getStringExtra("dietaryList") != null && !Objects.equals(incomingIntent.getStringExtra("dietaryList"), "")) {
                    pendingText = incomingIntent.getStringExtra("dietaryList");
                    initialTabIndex = 0;
                }
                // If swap condition, get the text and pass it
                else if (incomingIntent.getStringExtra("missingIngredients") != null && !Objects.equals(incomingIntent.getStringExtra("missingIngredients"), "")) {
                    pendingText = incomingIntent.getStringExtra("missingIngredients");
                    initialTabIndex = 1;

                }

                Log.d("missingIngredients", pendingText);
            }

            //HOME LAYOUT

            // Tab Layout
            ViewPager2 viewPager = (ViewPager2) findViewById(R.id.viewpagerLayout);
            ArrayList<SparkleHomeData> dataList = new ArrayList<>();
            dataList.add(new SparkleHomeData("remixRecipe", "Remix \nRecipes", "Change a recipe to match your diet or remove allergens!"));
            dataList.add(new SparkleHomeData("swapIngredient", "Swap \nIngredients", "Choose ingredients you want to replace or remove"));
            // pendingText is handed to the pager adapter here, so it has to be settled above
            // before this line.
            viewPager.setAdapter(new SparkleHomeAdapter(MagicSparkleActivity.this,this,dataList,recipe,editMode,pendingText));

            // Page 0 is already selected by default, so only the swap page needs an explicit
            // switch.
            if(initialTabIndex > 0)
                viewPager.setCurrentItem(initialTabIndex);


            TabLayout tabLayout = (TabLayout) findViewById(R.id.tabLayout);
            TabLayoutMediator tabLayoutMediator = new TabLayoutMediator(
                    tabLayout,
                    viewPager,
                    (tab, position) -> configureTab(tab, position)
            );
            // attach builds one tab per adapter page and keeps tab selection and page selection in
            // step.
            tabLayoutMediator.attach();




            //change spacing
            try {
                // Margins depend on the tab count: a single tab hides the strip, two tabs get 28
                // px sides, and with more the end tabs get 18 px and middle tabs 12 px.
                if (tabLayout.getTabCount() == 1) {
                    tabLayout.setVisibility(View.GONE);
                } else if (tabLayout.getTabCount() == 2) {
                    for (int i = 0; i < tabLayout.getTabCount(); i++) {
                        // The TabLayout's first child is the strip that holds the tab views, which
                        // is why child 0 is cast to ViewGroup and indexed by tab position.
                        View tab = ((ViewGroup) tabLayout.getChildAt(0)).getChildAt(i);
                        ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) tab.getLayoutParams();
                        p.setMargins(28, 12, 28, 12);
                        tab.requestLayout();
                    }
                } else {
                    for (int i = 0; i < tabLayout.getTabCount(); i++) {
                        View tab = ((ViewGroup) tabLayout.getChildAt(0)).getChildAt(i);
                        ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) tab.getLayoutParams();

                        // First tab
                        if (i == 0) {
                            p.setMargins(18, 12, 18, 12);
                        }
                        // Last tab
                        else if (i == tabLayout.getTabCount() - 1) {
                            p.setMargins(18, 12, 18, 12);
                        }
                        // Middle tabs
                        else {
                            p.setMargins(12, 12, 12, 12);
                        }

                        tab.requestLayout();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }


            pancakeImage = findViewById(R.id.pancakeImageView);
            croissantImage = findViewById(R.id.crossaintsImageView);
            glowsImage = findViewById(R.id.glowsImageView);
            chappathiImage = findViewById(R.id.chappathiParathal);
            maggieImage = findViewById(R.id.maggieImage);
            maggieShadowImage = findViewById(R.id.maggieShadowImage);
            backgroundImage = findViewById(R.id.backgroundImageView);

            // Each food image gets a random starting angle from 0 up to 2π, so the four wobble out
            // of step.
            float pancakePhase = random.nextFloat() * 2f * (float) Math.PI;
            float croissantPhase = random.nextFloat() * 2f * (float) Math.PI;
            float glowsPhase = random.nextFloat() * 2f * (float) Math.PI;
            float chappathiPhase = random.nextFloat() * 2f * (float) Math.PI;

            phaseByView.put(pancakeImage, pancakePhase);
            phaseByView.put(croissantImage, croissantPhase);
            phaseByView.put(glowsImage, glowsPhase);
            phaseByView.put(chappathiImage, chappathiPhase);

            sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
            gyroscope = sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);

            CardView remixLayoutCard = findViewById(R.id.remixLayout);
            CardView swapLayoutCard = findViewById(R.id.swapLayout);
            LinearLayout nutritionGuideButton = findViewById(R.id.nutritionGuide);

            // Both cards open SwapIngredientActivity and differ only in "openType" and in which
            // edit-mode extra is forwarded as "listItems".
            remixLayoutCard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent i = new Intent(MagicSparkleActivity.this, SwapIngredientActivity.class);
                    i.putExtra("mRecipe",recipe);
                    i.putExtra("openType","dietaryPreference");
                    i.putExtra("editMarkDown",editMode);
                    if(editMode) {
                        // Forwards the raw extra rather than pendingText, so an empty or missing
                        // value is passed on as is.
                        i.putExtra("listItems", incomingIntent.getStringExtra("dietaryList"));
                    }
                    startActivity(i);
                }
            });
            swapLayoutCard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent i = new Intent(MagicSparkleActivity.this, SwapIngredientActivity.class);
                    i.putExtra("mRecipe",recipe);
                    i.putExtra("openType","swap");
                    i.putExtra("editMarkDown",editMode);
                    if(editMode) {
                        i.putExtra("listItems", incomingIntent.getStringExtra("missingIngredients"));
                    }
                    startActivity(i);
                }
            });
        } catch(Exception e){
            e.printStackTrace();
        }


    }




    @Override
    protected void onPause() {
        super.onPause();
        // Removal is limited to API 30 and later, matching the registration in onResume and the
        // check in onSensorChanged.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R) {
            sensorManager.unregisterListener(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R) {
            Sensor gyroSensor = sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
            // Devices without a gyroscope never register, so the images keep their layout
            // positions.
            if (gyroSensor != null) {
                sensorManager.registerListener(this, gyroSensor, SensorManager.SENSOR_DELAY_UI);
            }
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R) {
            if (event.sensor.getType() == Sensor.TYPE_GYROSCOPE) {
                // Gyroscope values are rotation rates in rad/s; the rate around the device's Y
                // axis drives horizontal motion and the rate around its X axis drives vertical
                // motion.
                float xAxis = event.values[1];
                float yAxis = event.values[0];
                if(yAxis <= -1 ){
                    Log.d("axisValues","x-axis: "+yAxis);
                }

                // Vertical input is clamped to -0.30…1 before scaling; a reading of -2 becomes
                // -0.30, so the background's target Y is -0.30 × 135 = -40.5 px.
                yAxis = Math.min(Math.max(yAxis, -0.30f), 1f);
                // Each event closes 10% of the gap to the target: with bgTranslateX at 0 and xAxis
                // 0.5, the target is 67.5 and the new value 6.75.
                float smooth = 0.1f;
                // Only the background's horizontal input is clamped to -1…1; the layer and Maggie
                // X targets use the raw reading.
                float targetBgX = Math.min(Math.max(xAxis, -1f), 1f) * bigOffset;
                bgTranslateX += (targetBgX - bgTranslateX) * smooth;

                float targetLayerX = xAxis * mediumOffset;
                layerTranslateX += (targetLayerX - layerTranslateX) * smooth;

                float targetMaggieX = xAxis * smallOffset;
                maggieTranslateX += (targetMaggieX - maggieTranslateX) * smooth;


                float targetBgY = yAxis * bigOffset;
                bgTranslateY += (targetBgY - bgTranslateY) * smooth;

                float targetLayerY = yAxis * mediumOffset;
                layerTranslateY += (targetLayerY - layerTranslateY) * smooth;

                float targetMaggieY = yAxis * smallOffset;
                maggieTranslateY += (targetMaggieY - maggieTranslateY) * smooth;

                // Apply translation with smooth motion
                moveView(backgroundImage, bgTranslateX, bgTranslateY);
                wobbleView(pancakeImage, layerTranslateX, layerTranslateY);
                wobbleView(croissantImage, layerTranslateX, layerTranslateY);
                wobbleView(glowsImage, layerTranslateX, layerTranslateY);
                wobbleView(chappathiImage, layerTranslateX, layerTranslateY);

                // The shadow moves opposite to Maggie by the same amount.
                moveView(maggieShadowImage,-maggieTranslateX, -maggieTranslateY);
                moveView(maggieImage, maggieTranslateX, maggieTranslateY);

            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        // Can be left empty
    }
}
