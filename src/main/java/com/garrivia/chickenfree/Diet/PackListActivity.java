/*
 * Shows one diet pack received as the serialized "pack_extra" intent extra: its title goes into
 * the collapsing toolbar, its image URL is loaded by Glide into the header, and its items are
 * listed in a RecyclerView through PackItemAdapter together with a BaseValues instance built
 * first. The start button is hidden, and its click handler saves a preference, gives a 35 ms
 * vibration and, for a non-empty pack flagged premium, opens the onboarding screen. Each step sits
 * in its own try/catch, so a failure is printed and the following steps still run.
 */
package com.garrivia.chickenfree.Diet;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.garrivia.chickenfree.Data.BaseValues;
import com.garrivia.chickenfree.onboarding_activity.OnBoardingMainActivity;

import healthy.smoothie.recipes.R;
import packs.DietPack;
import packs.PackItemAdapter;

public class PackListActivity extends AppCompatActivity {
    RecyclerView recyclerView;
    DietPack pack;
    public BaseValues baseValues;
    SharedPreferences prefs;
    CollapsingToolbarLayout collapsingToolbar;
    ImageView headerImage;
    String premiumFlag = "true", pendingText = "";


    int dateClicked = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pack_details);
        prefs = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);

        try {
            // Built before the adapter below, which receives it; if the constructor throws,
            // baseValues stays null and the adapter is given null.
            baseValues = new BaseValues(this,null,null);

        } catch (Exception e) {
            e.printStackTrace();
        }


        // getSerializableExtra returns null when the extra is absent, so every later use of pack
        // depends on the caller having put a DietPack here.
        pack = (DietPack) getIntent().getSerializableExtra("pack_extra");
        premiumFlag = getIntent().getStringExtra("itemPremium");

        Button getStarted = (Button) findViewById(R.id.startButton);
        collapsingToolbar =
                (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);
        headerImage =
                (ImageView) findViewById(R.id.collapsing_toolbar_bg);

        try {
            collapsingToolbar.setTitle(pack.getTitle());
            // The same font is set for the expanded and collapsed title, so the typeface does not
            // change as the toolbar collapses.
            collapsingToolbar.setExpandedTitleTypeface(ResourcesCompat.getFont(this, com.foodsearchx.R.font.roboto_regular));
            collapsingToolbar.setCollapsedTitleTypeface(ResourcesCompat.getFont(this, com.foodsearchx.R.font.roboto_regular));
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if (pack.getImageUrl() != null) {
                // The placeholder shows while Glide loads the URL, and the null-URL branch sets
                // the same drawable, so the header looks alike either way.
                Glide.with(this)
                        .load(pack.getImageUrl())
                        .placeholder(R.drawable.activity_background)
                        .into( headerImage);
            }else {
                headerImage.setImageResource(R.drawable.activity_background);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        getStarted.setVisibility(View.GONE);

        getStarted.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                try {
                    // Stored in the package-named preferences under "dateClicked"; apply writes
                    // asynchronously.
                    prefs.edit().putInt("dateClicked", dateClicked).apply();
                }catch (Exception e){
                    e.printStackTrace();
                }

                try{
                    Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                    // VibrationEffect exists only from API 26, so older versions use the plain
                    // duration overload; both vibrate for 35 ms.
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        if(vibrator != null) {
                            vibrator.vibrate(VibrationEffect.createOneShot(35, VibrationEffect.DEFAULT_AMPLITUDE));
                        }
                    }
                    else {
                        if(vibrator != null) {
                            vibrator.vibrate(35);
                        }
                    }
                } catch(Exception e){
                    e.printStackTrace();
                }

                try {
                    // Onboarding opens only when the pack has at least one item and the
                    // "itemPremium" extra was exactly "true"; otherwise the click ends after the
                    // preference and vibration.
                    if (pack.getItems().size() > 0 && premiumFlag.equals("true")) {
                        try {
                            // Records where the purchase flow started, written before the
                            // onboarding screen is launched.
                            prefs.edit().putString("PremiumBuyFrom","PremiumBuyFromPackList").apply();
                            Intent intent = new Intent(PackListActivity.this, OnBoardingMainActivity.class);
                            intent.putExtra("fromCardView", "fromCardView");
                            startActivity(intent);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }


            }
        });


        //recyclerView
        try {

            recyclerView = (RecyclerView) findViewById(R.id.exercisesRecyclerView);
            // Fixed size lets RecyclerView skip re-measuring itself when adapter contents change.
            recyclerView.setHasFixedSize(true);


            // Keeps up to 20 off-screen item views ready, so scrolling back does not rebind them.
            recyclerView.setItemViewCacheSize(20);
            recyclerView.setDrawingCacheEnabled(true);
            recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);

            LinearLayoutManager layoutManager = new LinearLayoutManager(this);
            recyclerView.setLayoutManager(layoutManager);

            PackItemAdapter mAdapter = new PackItemAdapter(this, pack.getItems(), baseValues);
            recyclerView.setAdapter(mAdapter);
        } catch (Exception e) {
            e.printStackTrace();
        }


    }


}
