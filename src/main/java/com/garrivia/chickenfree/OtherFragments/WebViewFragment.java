/*
 * Displays a web page in a WebView, set up from its arguments, which must be present: "url" is
 * loaded, "title" becomes the activity title, and "cookingmode" keeps the screen on while the view
 * shows.
 */
package com.garrivia.chickenfree.OtherFragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.garrivia.chickenfree.Activities.MainActivity;

import healthy.smoothie.recipes.R;

/**
 * A web page (argument "url") with its title on the bar; in cooking mode the screen stays on.
 */
public class WebViewFragment extends Fragment {

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_webview, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        WebView webView = view.findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link taps inside this WebView instead of handing them to
        // another app.
        webView.setWebViewClient(new WebViewClient());
        webView.setKeepScreenOn(getArguments().getBoolean("cookingmode", false));
        webView.loadUrl(getArguments().getString("url"));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set on every resume, not once, so the title comes back after another screen has changed
        // it.
        getActivity().setTitle(getArguments().getString("title"));
        ((MainActivity) getActivity()).updateToolbarState(true, false, true);
    }
}
