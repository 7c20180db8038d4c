/*
 * Loads the server's import page in a WebView with JavaScript enabled and shows the "title" extra
 * as the header. The request passes the "url" extra URL-encoded as import, the "source" extra as
 * given, and the language and country from BaseValues.
 */
package com.garrivia.chickenfree.Activities;

import android.os.Bundle;
import android.util.Base64;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.garrivia.chickenfree.Data.BaseValues;

import java.net.URLEncoder;

import healthy.smoothie.recipes.R;

/**
 * The server's import page for a recipe (extras "url" and "source"), under the given title; a fork
 * of a recipe is edited here.
 */
public class ImportActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_import);
        ((TextView) findViewById(R.id.importTitle)).setText(getIntent().getStringExtra("title"));
        WebView webView = findViewById(R.id.importWebView);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // a browser.
        webView.setWebViewClient(new WebViewClient());
        // The "url" extra must be present, because URLEncoder.encode does not accept null.
        // Creating BaseValues with null language and country rereads them from the stored setting,
        // the SIM or the locale. It also reloads the shared preferences and opens the three local
        // databases.
        webView.loadUrl(new String(Base64.decode("aHR0cHM6Ly9jb29rYm9va2FwcC5pbi9SSUEvbm9sYW5BcGkucGhw", Base64.DEFAULT))
                + "?import=" + URLEncoder.encode(getIntent().getStringExtra("url")) + "&source=" + getIntent().getStringExtra("source")
                + new BaseValues(this, null, null).append_UrlParameters());
    }
}
