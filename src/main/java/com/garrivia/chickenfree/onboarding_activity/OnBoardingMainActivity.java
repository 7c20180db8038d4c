package com.garrivia.chickenfree.onboarding_activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import healthy.smoothie.recipes.R;
import premium.PremiumDialog;

/**
 * The premium offer screen: the same offers as the premium dialog, closing on a paid purchase.
 */
public class OnBoardingMainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.premium_offers);
        // Shares the dialog's offer wiring; after a paid purchase this screen closes instead of
        // refreshing a list.
        PremiumDialog.bindOffers(findViewById(android.R.id.content), this, this::finish);
    }
}
