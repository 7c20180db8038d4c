/*
 * Runs the first-run flow in a CustomViewPager that gets setPagingEnabled(false), so page changes
 * in this class come from setCurrentItem calls in timers. Normally a three-page adapter shows an
 * intro page, a topic-chip page and a sign-in page. The intro page's button waits on a background
 * topic request, and the chip page requires at least minSelection picks, each sending a follow or
 * unfollow request. When the arguments carry signUp "true", a one-page sign-in adapter is used
 * instead and no topic request is made. The request, the polling timer and the chip page share
 * state through loadState, topChips, chipCount, minSelection and selectedChips. Leaving goes
 * through finishOnboarding, which stores the onboarding flag and restarts MainActivity, or simply
 * goes back in sign-up mode.
 */
package com.garrivia.chickenfree.MainFragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.facebook.login.widget.LoginButton;
import com.foodsearchx.R;
import com.google.android.flexbox.FlexboxLayout;
import com.google.android.material.snackbar.Snackbar;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.pnikosis.materialishprogress.ProgressWheel;
import com.garrivia.chickenfree.Activities.MainActivity;
import com.garrivia.chickenfree.Data.BaseValues;
import com.garrivia.chickenfree.ModelClasses.CatList;
import com.garrivia.chickenfree.ModelClasses.Category;
import com.garrivia.chickenfree.util.CustomViewPager;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

import cz.msebera.android.httpclient.Header;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Onboarding pager: intro page, topic selection page and sign-in page.
 */
public class OnboardingSlideFragment extends Fragment {

    /**
     * Public so timer callbacks and other code can move pages; onViewCreated gives it either the
     * three-page or the one-page adapter.
     */
    public CustomViewPager viewPager;
    /**
     * Three-page adapter; created in both modes, because sign-up mode falls back to it if building
     * the sign-in adapter fails.
     */
    OnboardingPagerAdapter onboardingAdapter;
    BaseValues baseValues;
    /**
     * Becomes true only when the "signUp" argument equals "true". It selects the sign-in adapter,
     * skips the topic request and makes both paths of finishOnboarding go back instead of
     * restarting MainActivity.
     */
    public boolean signUpMode = false;
    /**
     * Only assigned in sign-up mode; refreshSignInPage reads it only when signUpMode is true, so
     * it is not touched while null in the normal flow.
     */
    SignInPagerAdapter signInAdapter;
    /**
     * Progress of the topic request as read by advanceAfterDelay: 0 while pending, 1 after topic
     * groups were parsed, 2 after a network failure, a parse error or an empty topic list.
     */
    int loadState = 0;
    /**
     * Indefinite wait message, created once in onViewCreated and shown or dismissed on each
     * polling round.
     */
    Snackbar loadingSnackbar;
    boolean ready = false;
    /**
     * Guards promptSignIn so it runs at most once per fragment instance, whether triggered by
     * reaching page 2 or by building the sign-up page.
     */
    boolean loginPrompted = false;
    /**
     * Shared by both adapters to load the header image of each page.
     */
    ImageLoader imageLoader;
    DisplayImageOptions imageOptions;
    /**
     * Total number of child categories over all topic groups. It is recomputed from zero when a
     * topics array is parsed; the initial 10 holds until then.
     */
    int chipCount = 10;
    /**
     * Picks needed before continue works on the chip page. It drops to 3 when fewer than 16 chips
     * arrive and otherwise stays 5.
     */
    int minSelection = 5;
    /**
     * Parsed topic groups. It stays null until a response is parsed, which the chip page treats as
     * still loading.
     */
    ArrayList<CatList> topChips = null;
    /**
     * Category db names that are picked or already followed. Membership decides each chip's colour
     * and the continue rule, and each name is added only once.
     */
    ArrayList<String> selectedChips = new ArrayList<>();
    ArrayList<String> pendingChips = new ArrayList<>();
    boolean pendingFlag = false;

    /**
     * Fragments need a public no-argument constructor so the system can recreate them.
     */
    public OnboardingSlideFragment() {
    }


    /**
     * SignInPagerAdapter returns POSITION_NONE from getItemPosition, so notifyDataSetChanged
     * destroys and re-instantiates its page, which reads the login flags again. Outside sign-up
     * mode nothing happens.
     */
    public void refreshSignInPage() {
        try {
            if (signUpMode) {
                signInAdapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Ends onboarding. loggedIn selects the signed-in or the skip path. clicked_next controls
     * whether the completion analytics are sent on the signed-in path. In sign-up mode both paths
     * just go back, because the fragment was opened on top of an existing screen.
     */
    public void finishOnboarding(boolean loggedIn, boolean clicked_next) {
        try {
            // Runs before either exit path; outside sign-up mode it has no effect.
            refreshSignInPage();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // Skip path. In sign-up mode it returns after going back; otherwise the user is asked
            // to confirm first.
            if (!loggedIn) {
                if (signUpMode) {
                    try {
                        getActivity().onBackPressed();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return;
                }
                // Confirmation dialog: the positive button finishes onboarding, and the negative
                // button only closes the dialog, leaving the user on the page that asked to skip.
                new AlertDialog.Builder(getContext())
                        .setMessage(healthy.smoothie.recipes.R.string.skip_signup)
                        .setPositiveButton(healthy.smoothie.recipes.R.string.skip,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        try {
                                            // The flag is stored in the shared preferences through
                                            // apply, so the write is queued before the activity
                                            // switch begins.
                                            BaseValues.prefs.edit().putBoolean("onboarding", true).apply();
                                            // The current activity is finished and a new
                                            // MainActivity is started with NEW_TASK and CLEAR_TOP,
                                            // carrying the extra target "none".
                                            Intent intent = new Intent(getActivity(), MainActivity.class);
                                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                            intent.putExtra("target", "none");
                                            getActivity().finish();
                                            startActivity(intent);
                                            try {
                                                // Both skip events are logged after navigation was
                                                // requested, in their own try, so a logging failure
                                                // cannot stop the restart.
                                                BaseValues.logAnalytics("On boarding", "completed", BaseValues.selected_language, false);
                                                BaseValues.logAnalytics("On boarding", "signup skipped", BaseValues.selected_language, false);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                        ).setNegativeButton(healthy.smoothie.recipes.R.string.signup2,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        }).show();
                return;
            } else {
                // Signed-in path; in sign-up mode it only goes back, like the skip path.
                if (signUpMode) {
                    try {
                        getActivity().onBackPressed();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return;
                }
                try {
                    // Same restart as the skip dialog, but without asking for confirmation.
                    BaseValues.prefs.edit().putBoolean("onboarding", true).apply();
                    Intent intent = new Intent(getActivity(), MainActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("target", "none");
                    getActivity().finish();
                    startActivity(intent);
                    // clicked_next is true when continue on the chip page ends onboarding for a
                    // logged-in user. The poller passes false after a failed or empty load, so
                    // that path logs no completion events.
                    if (clicked_next) {
                        try {
                            BaseValues.logAnalytics("On boarding", "completed", BaseValues.selected_language, false);
                            BaseValues.logAnalytics("On boarding", "signup completed", BaseValues.selected_language, false);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }


        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }


    // Polls every 500 ms until the topic request has finished, then moves on.
    void advanceAfterDelay() {
        try {
            // One 500 ms timer whose onFinish starts another round while loadState is 0. A click
            // therefore waits at least 500 ms, even when the topics are already loaded.
            new CountDownTimer(500, 500) {
                public void onTick(long millisUntilFinished) {
                }

                public void onFinish() {
                    try {

                        // Topics loaded: dismiss the wait message and move to the chip page.
                        if (loadState == 1) {
                            try {
                                loadingSnackbar.dismiss();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                viewPager.setCurrentItem(1);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                BaseValues.logAnalytics("On boarding", "get started clicked", BaseValues.selected_language, false);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else if (loadState == 2) {
                            try {
                                loadingSnackbar.dismiss();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            finishOnboarding(true, false);
                        } else if (loadState == 0) {
                            try {
                                loadingSnackbar.show();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            advanceAfterDelay();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The super call must come first; the back callback below needs the fragment to be
        // attached to an activity.
        super.onCreate(savedInstanceState);
        try {
            // While this fragment is at least started, back presses go to
            // MainActivity.handleBackPressed. Binding the callback to this fragment's lifecycle
            // removes it when the fragment is destroyed.
            OnBackPressedCallback callback = new OnBackPressedCallback(true) {
                @Override
                public void handleOnBackPressed() {
                    try {
                        ((MainActivity) getActivity()).handleBackPressed();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            try {
                requireActivity().getOnBackPressedDispatcher().addCallback(this, callback);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Applies the saved language before inflating, so the layout's strings use it. "en" is
        // both the default and the one case where setLocale is skipped.
        try {
            SharedPreferences prefs = getActivity().getSharedPreferences(
                    getActivity().getPackageName(), Context.MODE_PRIVATE);
            String lang = prefs.getString("lang", "en");
            Locale locale = new Locale(lang);
            if (!lang.equals("en")) {
                MainActivity.setLocale(getActivity(), locale);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return inflater.inflate(healthy.smoothie.recipes.R.layout.onboarding_viewpager, container, false);
    }

    /**
     * Sends one follow or unfollow request for a category. When the response text contains "true",
     * the choice is copied into the local following table. Offline, it shows a retry dialog that
     * calls this method again with the same three arguments. The caller has already updated
     * selectedChips and the chip colour, so a failed request leaves the local table and the screen
     * out of step.
     */
    private void followCategory(final boolean follow, final String categoryDbName, final String name) {
        try {
            final String url;
            // The direction goes into the query twice: once as followCat, chosen by the branch
            // below, and once as this follow parameter.
            String followParam = "&follow=true";
            if (!follow) followParam = "&follow=false";
            // URLEncoder.encode without a charset uses the platform default encoding for the
            // category db name.
            if (follow)
                url = new String(Base64.decode("aHR0cHM6Ly9jb29rYm9va2FwcC5pbi9SSUEvbm9sYW5BcGkucGhw", Base64.DEFAULT)) + "?followCat=true&category=" + URLEncoder.encode(categoryDbName) + followParam + baseValues.append_UrlParameters();
            else
                url = new String(Base64.decode("aHR0cHM6Ly9jb29rYm9va2FwcC5pbi9SSUEvbm9sYW5BcGkucGhw", Base64.DEFAULT)) + "?followCat=false&category=" + URLEncoder.encode(categoryDbName) + followParam + baseValues.append_UrlParameters();
            if (BaseValues.isOnline(getContext(), true)) {
                baseValues.get_asyncObj().get(url, new AsyncHttpResponseHandler() {

                    @Override
                    public void onStart() {
                        // Initiated the request
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                        // On Success
                        try {
                            String result = new String(response);
                            // Any body containing "true", in any letter case, counts as success;
                            // for example, {"status":true} passes and an empty body does not.
                            if (result.toLowerCase().contains("true")) {
                                try {
                                    // The database is opened and closed around the single insert.
                                    // insertFollowing receives the follow flag, so unfollows are
                                    // written through the same call.
                                    baseValues.db_sqlite_operations_clearables.openWritable();
                                    baseValues.db_sqlite_operations_clearables.insertFollowing(categoryDbName, name, follow);
                                    baseValues.db_sqlite_operations_clearables.close();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onRetry(int retryNo) {
                        // Request was retried
                    }

                    // A failed request is dropped without retry or message.
                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable error) {
                        // Response failed
                    }
                });
            } else {
                // Offline: the retry dialog keeps follow, categoryDbName and name, so the same request can
                // be reissued.
                buildRetryDialog(follow, categoryDbName, name).show();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches the onboarding topic groups in the background and fills topChips, chipCount,
     * minSelection and loadState for advanceAfterDelay and the chip page. onPostExecute then makes
     * the three-page adapter rebuild its pages from those fields.
     */
    public class GridLoadTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... args) {
            try {
                // The base address is stored Base64-encoded and decoded at run time; the page and
                // type query marks this as the onboarding request.
                String url = new String(Base64.decode("aHR0cHM6Ly9jb29rYm9va2FwcC5pbi9SSUEvZ3JpZC5waHA=", Base64.DEFAULT)) + "?page=home&type=onboard";
                try {
                    // The URL parameters are appended in their own try, so the request is still
                    // sent without them if building them fails.
                    url = url + baseValues.append_UrlParameters();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Reset to pending before sending, so a load started again from the no-connection
                // dialog puts the poller back into waiting.
                loadState = 0;
                baseValues.get_syncObj().get(getActivity(), url, new AsyncHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                        // On Success
                        try {
                            String rawJson = new String(response);
                            // Expected shape: a "home" object holding a "topChips" array. Each
                            // element needs a "name" and a "children" array of objects with "name"
                            // and "category". A missing "home", "topChips", group "name" or
                            // "children" throws and ends loading with state 2.
                            JSONObject json = new JSONObject(rawJson).getJSONObject("home");

                            JSONArray jArray = json.getJSONArray("topChips");

                            // A fresh list replaces any earlier result, so a repeated load does
                            // not duplicate groups.
                            topChips = new ArrayList<>();
                            if (jArray != null) {

                                // The count restarts only after the array was read; for example,
                                // groups with 4, 5 and 6 children give 15.
                                chipCount = 0;
                                for (int i = 0; i < jArray.length(); i++) {
                                    CatList topicGroup = new CatList();
                                    JSONObject oneObject = jArray.getJSONObject(i);
                                    // Pulling items from the array
                                    topicGroup.setName(oneObject.getString("name"));
                                    // The group's display name doubles as its db name.
                                    topicGroup.setDbName(oneObject.getString("name"));
                                    JSONArray jChildArray = oneObject.getJSONArray("children");
                                    ArrayList<Category> childCats = new ArrayList<>();
                                    for (int j = 0; j < jChildArray.length(); j++) {
                                        try {
                                            Category oneCat = new Category();

                                            // A child missing "name" or "category" is skipped on
                                            // its own, because the JSONException is caught per
                                            // entry.
                                            JSONObject childObject = jChildArray.getJSONObject(j);
                                            oneCat.setName(childObject.getString("name"));
                                            // "name" is the chip label, and "category" is the key
                                            // kept in selectedChips and sent to followCategory.
                                            oneCat.setDbname(jChildArray.getJSONObject(j).getString("category"));
                                            childCats.add(oneCat);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    topicGroup.setChildCatArrayList(childCats);
                                    try {
                                        // Empty children lists add zero, so such a group still
                                        // appears as a title with no chips.
                                        chipCount += childCats.size();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    topChips.add(topicGroup);
                                }
                                // An empty topChips array counts as a failed load, so the poller
                                // stops and onboarding finishes as it does after a failure.
                                loadState = topChips.isEmpty() ? 2 : 1;
                            }
                            try {
                                // Fewer than 16 chips lowers the requirement to 3; the 15 from the
                                // example above gives minSelection 3, while 16 or more keep 5. A
                                // later load never raises it back.
                                if (chipCount < 16) {
                                    minSelection = 3;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } catch (Exception e) {
                            // Any parse failure, including a body that is not JSON, ends loading
                            // with state 2, so the poller finishes onboarding.
                            loadState = 2;

                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable error) {
                        // Response failed
                        try {
                            // A network or HTTP failure also sets 2, with the same outcome as a
                            // parse failure.
                            loadState = 2;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void res) {
            try {
                // Because getItemPosition returns POSITION_NONE, every page is rebuilt, and the
                // chip page redraws with the loaded topChips.
                onboardingAdapter.notifyDataSetChanged();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        try {
            // ImageLoader.getInstance returns the library's process-wide loader; it is fetched
            // only when this instance has none yet.
            if (imageLoader == null) {
                imageLoader = ImageLoader.getInstance();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            try {
                // The Snackbar is attached to the activity's rootLayout and reused across all
                // polling rounds.
                loadingSnackbar = Snackbar
                        .make(((MainActivity) getActivity()).rootLayout, healthy.smoothie.recipes.R.string.pls_wait_recomendations, Snackbar.LENGTH_INDEFINITE);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                // Reuses the activity's BaseValues when it has one; otherwise a new one is built,
                // also when the cast to MainActivity throws.
                if ((((MainActivity) getActivity()).baseValues) != null) {
                    baseValues = ((MainActivity) getActivity()).baseValues;
                } else {
                    baseValues = new BaseValues(getActivity(), null, null);
                }
            } catch (Exception e) {
                baseValues = new BaseValues(getActivity(), null, null);
            }
            try {
                // Images are cached in memory and on disk, fade in over 800 ms, and the target
                // view is cleared before loading so a rebuilt page does not show an old picture.
                imageOptions = new DisplayImageOptions.Builder()
                        .cacheOnDisk(true).cacheInMemory(true)
                        .displayer(new FadeInBitmapDisplayer(800, true, false, false))
                        .resetViewBeforeLoading(true).build();

            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                // Only the exact string "true" enables sign-up mode; without arguments the
                // exception is swallowed and the default false remains.
                if (getArguments().containsKey("signUp")) {
                    if (getArguments().getString("signUp") != null &&
                            getArguments().getString("signUp").equals("true")) {
                        signUpMode = true;
                    }
                }
            } catch (Exception e) {
            }
            // The topic request starts only outside sign-up mode, because only the three-page
            // adapter reads its results.
            if (!signUpMode) {
                //  try to load grid data.
                try {
                    if (BaseValues.isOnline(getContext(), true)) {
                        new GridLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    } else {
                        // Offline, the no-connection dialog offers a retry that starts the same
                        // task once the device is online.
                        buildNoConnectionDialog().show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            try {
                onboardingAdapter = new OnboardingPagerAdapter(getContext());
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                // Logged in both modes, once per view creation.
                BaseValues.logAnalytics("On boarding", "On boarding page shown", BaseValues.selected_language, true);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                viewPager = (CustomViewPager) v.findViewById(healthy.smoothie.recipes.R.id.viewpager);
                // In the normal flow, reaching page 2 while logged out prompts for sign-in once,
                // guarded by loginPrompted.
                if (!signUpMode) {

                    viewPager.setAdapter(onboardingAdapter);
                    viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                        @Override
                        public void onPageSelected(int position) {
                            if (position == 2) {
                                try {
                                    if (!loginPrompted && !BaseValues.logged_in) {
                                        ((MainActivity) getActivity()).promptSignIn();
                                        loginPrompted = true;
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        @Override
                        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                        }

                        @Override
                        public void onPageScrollStateChanged(int state) {

                        }

                    });

                } else {
                    try {
                        // The sign-up adapter has one page, so its page listener has nothing to
                        // react to.
                        signInAdapter = new SignInPagerAdapter(getContext());
                        viewPager.setAdapter(signInAdapter);
                        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                            @Override
                            public void onPageSelected(int position) {

                            }

                            @Override
                            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                            }

                            @Override
                            public void onPageScrollStateChanged(int state) {

                            }

                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                        // If the sign-in adapter cannot be set up, the three-page adapter is shown
                        // instead, even in sign-up mode.
                        viewPager.setAdapter(onboardingAdapter);
                    }
                }
                // Applies to whichever adapter was set above.
                viewPager.setPagingEnabled(false);
            } catch (Exception e) {
                e.printStackTrace();

            }

        } catch (Exception e1) {
            e1.printStackTrace();
        }

    }


    @Override
    public void onPause() {
        super.onPause();
    }


    @Override
    public void onResume() {
        // Each resume hides the activity's top and bottom bars, collapses the app bar without
        // animation and removes the up arrow. configureScreen sits in its own try, so it still
        // runs if one of those views is missing.
        super.onResume();
        try {
            ((MainActivity) getActivity()).topBarView.setVisibility(View.GONE);
            ((MainActivity) getActivity()).bottomBarView.setVisibility(View.GONE);
            try {
                ((MainActivity) getActivity()).appBarLayout.setExpanded(false, false);
            } catch (Exception e) {
                e.printStackTrace();
            }
            ((MainActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            ((MainActivity) getActivity()).configureScreen(true, true, true);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Builds the dialog shown when the topic request cannot start. Retry checks connectivity again
     * and either shows a new copy of this dialog or starts GridLoadTask. Exit finishes the
     * activity, and cancelling the dialog goes back through the activity.
     */
    public AlertDialog buildNoConnectionDialog() {
        return new AlertDialog.Builder(getActivity())
                .setCancelable(true)
                .setTitle(getString(healthy.smoothie.recipes.R.string.no_connection))
                .setMessage(getString(healthy.smoothie.recipes.R.string.no_internet))
                .setPositiveButton(getString(healthy.smoothie.recipes.R.string.retry),
                        new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog,
                                                final int whichButton) {

                                // If the device is not connected to any
                                // network, show a dialog
                                try {
                                    // A new dialog is built on each retry, because the clicked one
                                    // is dismissed by the button press.
                                    if (!BaseValues.isOnline(getActivity(),
                                            true)) {
                                        buildNoConnectionDialog().show();
                                    } else {
                                        new GridLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }
                        }
                )
                .setNegativeButton(getString(R.string.exit), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            getActivity().finish();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        try {
                            getActivity().onBackPressed();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                })
                .create();
    }

    /**
     * Works like buildNoConnectionDialog, except that retry reissues followCategory with the
     * captured arguments. If the device is still offline, it shows the no-connection dialog, whose
     * own retry starts GridLoadTask rather than repeating the follow request.
     */
    public AlertDialog buildRetryDialog(final boolean follow, final String categoryDbName, final String name) {
        return new AlertDialog.Builder(getActivity())
                .setCancelable(true)
                .setTitle(getString(healthy.smoothie.recipes.R.string.no_connection))
                .setMessage(getString(healthy.smoothie.recipes.R.string.no_internet))
                .setPositiveButton(getString(healthy.smoothie.recipes.R.string.retry),
                        new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog,
                                                final int whichButton) {

                                // If the device is not connected to any
                                // network, show a dialog
                                try {
                                    if (!BaseValues.isOnline(getActivity(),
                                            true)) {
                                        buildNoConnectionDialog().show();
                                    } else {
                                        // Re-entering followCategory checks connectivity again, so
                                        // another offline result opens another retry dialog.
                                        followCategory(follow, categoryDbName, name);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }
                        }
                )
                .setNegativeButton(getString(R.string.exit), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            getActivity().finish();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        try {
                            getActivity().onBackPressed();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                })
                .create();
    }


    /**
     * Single-page adapter used in sign-up mode. Returning POSITION_NONE lets refreshSignInPage
     * rebuild the page, so card visibility and labels follow the current login flags.
     */
    private class SignInPagerAdapter extends PagerAdapter {

        private Context context;

        public SignInPagerAdapter(Context c) {
            context = c;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }


        @Override
        public int getCount() {
            return 1;
        }

        @Override
        public int getItemPosition(Object object) {
            return PagerAdapter.POSITION_NONE;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return "";
        }

        @Override
        public Object instantiateItem(final ViewGroup container, final int position) {
            ViewGroup v = null;
            if (position == 0) {

                try {

                    try {
                        // Opening this page prompts for sign-in once per fragment, unless a user
                        // is already logged in.
                        if (!loginPrompted && !BaseValues.logged_in) {
                            ((MainActivity) getActivity()).promptSignIn();
                            loginPrompted = true;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    //  Inflate the Layout resource to be added to the ViewPager
                    LayoutInflater inflater = LayoutInflater.from(context);
                    v = (ViewGroup) inflater.inflate(healthy.smoothie.recipes.R.layout.new_onbarding_layout2, container, false);
                    container.addView(v);
                    try {
                        // The header image is requested from the same encoded base address as
                        // followCategory, with an onboarding=signup query and the shared URL
                        // parameters.
                        imageLoader.displayImage(new String(Base64.decode("aHR0cHM6Ly9jb29rYm9va2FwcC5pbi9SSUEvbm9sYW5BcGkucGhw", Base64.DEFAULT)) + "?onboarding=signup" + baseValues.append_UrlParameters(), (ImageView) v.findViewById(healthy.smoothie.recipes.R.id.largeImg), imageOptions);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    try {
                        TextView our_newTxt = (TextView) v.findViewById(healthy.smoothie.recipes.R.id.our_newTxt);
                        TextView cookbooktxt = (TextView) v.findViewById(healthy.smoothie.recipes.R.id.cookbooktxt);
                        TextView textSmall1 = (TextView) v.findViewById(healthy.smoothie.recipes.R.id.textSmall1);
                        TextView textSmall11 = (TextView) v.findViewById(healthy.smoothie.recipes.R.id.textSmall11);
                        TextView textSmall12 = (TextView) v.findViewById(healthy.smoothie.recipes.R.id.textSmall12);
                        TextView textSmall2 = (TextView) v.findViewById(healthy.smoothie.recipes.R.id.textSmall2);
                        // The small bottom text acts as skip; in sign-up mode,
                        // finishOnboarding(false, ...) only goes back.
                        textSmall2.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {

                                    finishOnboarding(false, true);
                                    BaseValues.logAnalytics("Sign in page", "skip clicked", BaseValues.selected_language, false);

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }
                        });

                    } catch (Exception e) {
                        e.printStackTrace();

                    }
                    final TextView fbText = (TextView) v.findViewById(healthy.smoothie.recipes.R.id.fbTxt);
                    final CardView fbCard = (CardView) v.findViewById(healthy.smoothie.recipes.R.id.cardFacebook);
                    // The Facebook card stays GONE in every branch below, while its hidden
                    // LoginButton still gets its read permissions and click forwarding.
                    fbCard.setVisibility(View.GONE);
                    try {

                        final LoginButton authButton = (LoginButton) v.findViewById(healthy.smoothie.recipes.R.id.authButton);

                        try {
                            authButton.setReadPermissions("email");
                            authButton.setReadPermissions("user_friends");
                            authButton.setReadPermissions("public_profile");
                            authButton.setReadPermissions("user_birthday");
                            authButton.setReadPermissions("user_location");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        authButton.setReadPermissions(Arrays.asList("public_profile", "user_friends", "email", "user_location", "user_birthday"));
                        fbCard.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    // The card forwards its click to the LoginButton, which starts
                                    // the Facebook login flow.
                                    authButton.performClick();
                                    try {
                                        BaseValues.logAnalytics("Sign in page", "fb signin clicked", BaseValues.selected_language, false);

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                } catch (Exception e) {
                                    try {
                                        e.printStackTrace();
                                    } catch (Exception e1) {
                                        e1.printStackTrace();
                                    }
                                }
                            }
                        });


                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                    final TextView googleTxt = (TextView) v.findViewById(healthy.smoothie.recipes.R.id.googleTxt);
                    final CardView googleCard = (CardView) v.findViewById(healthy.smoothie.recipes.R.id.cardGoogle);
                    try {


                        googleCard.performClick();

                        googleCard.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    // The card toggles: with no recorded Google login it starts
                                    // sign-in, otherwise it signs out.
                                    if (!baseValues.google_logged_in) {
                                        ((MainActivity) getActivity()).signInWithGoogle();
                                    } else {
                                        ((MainActivity) getActivity()).signOutFromGoogle();
                                    }
                                    try {
                                        BaseValues.logAnalytics("Sign in page", "google sign in clicked", BaseValues.selected_language, false);

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    // After 2 s, if a Google login has been recorded by then and
                                    // the fragment is still attached, leave the sign-in screen.
                                    // Nothing happens otherwise.
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (baseValues.google_logged_in && getActivity() != null) {
                                                getActivity().onBackPressed();
                                            }
                                        }
                                    }, 2000);

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Visibility follows the recorded login flags. Google is visible unless a
                    // Facebook login is recorded, in which case it becomes INVISIBLE but keeps its
                    // space. With only a Google login, its label switches to the logout_fb string.
                    if (!baseValues.google_logged_in && !baseValues.fb_logged_in) {
                        fbCard.setVisibility(View.GONE);
                        googleCard.setVisibility(View.VISIBLE);
                    } else if (baseValues.fb_logged_in) {
                        fbCard.setVisibility(View.GONE);
                        googleCard.setVisibility(View.INVISIBLE);
                        fbText.setText(healthy.smoothie.recipes.R.string.logout_fb);
                    } else if (baseValues.google_logged_in) {
                        fbCard.setVisibility(View.GONE);
                        googleCard.setVisibility(View.VISIBLE);
                        googleTxt.setText(healthy.smoothie.recipes.R.string.logout_fb);
                    }

                } catch (java.lang.Exception e3) {
                    e3.printStackTrace();
                }
            }
            return v;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page is its own key: instantiateItem returns the inflated view, and destroyItem
            // removes that same view.
            return view == object;
        }

    }


    /**
     * Builds the normal flow's pages by position: 0 is the intro with legal links and the
     * get-started card, 1 holds the topic chips, and 2 is sign-in. POSITION_NONE lets
     * notifyDataSetChanged from GridLoadTask rebuild them with fresh data.
     */
    private class OnboardingPagerAdapter extends PagerAdapter {

        private Context context;

        public OnboardingPagerAdapter(Context c) {
            context = c;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }


        @Override
        public int getCount() {
            return 3;
        }

        @Override
        public int getItemPosition(Object object) {
            return PagerAdapter.POSITION_NONE;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return "";
        }

        @Override
        public Object instantiateItem(final ViewGroup container, final int position) {
            ViewGroup v = null;
            // Intro page; any other position returns null from the branches below.
            if (position == 0) {
                // onboarding screen 1
                try {
                    //  Inflate the Layout resource to be added to the ViewPager
                    LayoutInflater inflater = LayoutInflater.from(context);
                    v = (ViewGroup) inflater.inflate(healthy.smoothie.recipes.R.layout.onbarding_layout0, container, false);
                    container.addView(v);
                    try {
                        imageLoader.displayImage(new String(Base64.decode("aHR0cHM6Ly9jb29rYm9va2FwcC5pbi9SSUEvbm9sYW5BcGkucGhw", Base64.DEFAULT)) + "?onboarding=home" + baseValues.append_UrlParameters(), (ImageView) v.findViewById(healthy.smoothie.recipes.R.id.largeImg), imageOptions);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    try {
                        TextView our_newTxt = (TextView) v.findViewById(healthy.smoothie.recipes.R.id.our_newTxt);
                        TextView cookbooktxt = (TextView) v.findViewById(healthy.smoothie.recipes.R.id.cookbooktxt);
                        TextView textSmall1 = (TextView) v.findViewById(healthy.smoothie.recipes.R.id.textSmall1);
                        TextView textSmall11 = (TextView) v.findViewById(healthy.smoothie.recipes.R.id.textSmall11);
                        TextView textSmall12 = (TextView) v.findViewById(healthy.smoothie.recipes.R.id.textSmall12);
                        TextView textSmall2 = (TextView) v.findViewById(healthy.smoothie.recipes.R.id.textSmall2);

                        // Unless the package name matches the one checked here, the title shows
                        // the app's own app_name instead of the layout text.
                        if (!getContext().getPackageName().equals("com.garrivia.cookbook")) {
                            cookbooktxt.setText(getContext().getString(R.string.app_name));
                        }

                        // Both legal links are drawn underlined so they read as links.
                        textSmall1.setPaintFlags(textSmall12.getPaintFlags()
                                | Paint.UNDERLINE_TEXT_FLAG);
                        textSmall12.setPaintFlags(textSmall12.getPaintFlags()
                                | Paint.UNDERLINE_TEXT_FLAG);
                        textSmall1.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    // Opens the terms page in the activity's in-app web view with
                                    // the app's URL parameters appended, navigating through this
                                    // fragment's nav controller.
                                    String title = getString(healthy.smoothie.recipes.R.string.termsofuse);
                                    ((MainActivity) getActivity()).openWebPage("http://app-site.example/openurl/http://app-site.example/terms.php" + baseValues.getUrlParameters(), title, false, NavHostFragment.findNavController(OnboardingSlideFragment.this));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                try {
                                    BaseValues.logAnalytics("On boarding", "terms of use clicked", BaseValues.selected_language, false);

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }
                        });
                        textSmall12.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    // Same route as the terms link, for the privacy page.
                                    String title = getString(healthy.smoothie.recipes.R.string.privacy_policy);
                                    ((MainActivity) getActivity()).openWebPage("http://app-site.example/openurl/http://app-site.example/privacy.php" + baseValues.getUrlParameters(), title, false, NavHostFragment.findNavController(OnboardingSlideFragment.this));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                try {
                                    BaseValues.logAnalytics("On boarding", "privacy policy clicked", BaseValues.selected_language, false);

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }
                        });

                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                    TextView cattitletext1 = (TextView) v.findViewById(healthy.smoothie.recipes.R.id.cattitletext1);
                    final CardView getStartedCard = (CardView) v.findViewById(healthy.smoothie.recipes.R.id.cardSingleList);
                    // Get started does not change pages itself; it starts the poller, which moves
                    // to page 1 only once topics are loaded.
                    getStartedCard.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                advanceAfterDelay();

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });


                } catch (java.lang.Exception e3) {
                    e3.printStackTrace();
                }
            } else if (position == 1) {
                try {
                    LayoutInflater inflater = LayoutInflater.from(context);
                    v = (ViewGroup) inflater.inflate(healthy.smoothie.recipes.R.layout.onbarding_layout1, container, false);
                    // The scroll view, chip container and continue area are looked up before the
                    // page is added so the chip listeners can capture them.
                    final ScrollView scrollChips = (ScrollView) v.findViewById(healthy.smoothie.recipes.R.id.scrollViewChips);
                    final LinearLayout chipContainer = (LinearLayout) v.findViewById(healthy.smoothie.recipes.R.id.banner_rel_main);
                    final LinearLayout singleListLayout = (LinearLayout) v.findViewById(healthy.smoothie.recipes.R.id.linSingleList);
                    container.addView(v);
                    try {
                        TextView our_newTxt = (TextView) v.findViewById(healthy.smoothie.recipes.R.id.our_newTxt);
                        final TextView subheader1 = (TextView) v.findViewById(healthy.smoothie.recipes.R.id.subheader1);
                        final TextView subheadNew = (TextView) v.findViewById(healthy.smoothie.recipes.R.id.subheadNew);
                        final CardView continueCard = (CardView) v.findViewById(healthy.smoothie.recipes.R.id.cardSingleList);
                        final TextView continueTxt = (TextView) v.findViewById(healthy.smoothie.recipes.R.id.cattitletext1);
                        int remaining = minSelection - selectedChips.size();
                        // Initial hint and continue colour: with none picked the hint asks for
                        // minSelection, for example 5. With minSelection or more it clears the
                        // hint and turns continue red. Anything in between asks for the rest, so 2
                        // picked of 5 asks for 3 more.
                        if (selectedChips.size() == 0) {
                            subheader1.setText(getString(healthy.smoothie.recipes.R.string.select_atleast) + " " + minSelection + " " + getString(healthy.smoothie.recipes.R.string.collections_from_above));
                            continueTxt.setBackgroundColor(Color.parseColor("#999999"));
                        } else if (selectedChips.size() > minSelection - 1) {
                            subheader1.setText("");
                            continueTxt.setBackgroundColor(Color.parseColor("#FD525A"));
                        } else {
                            subheader1.setText(getString(healthy.smoothie.recipes.R.string.please_sel) + " " + remaining + " " + getString(healthy.smoothie.recipes.R.string.more_txt));
                            continueTxt.setBackgroundColor(Color.parseColor("#999999"));
                        }
                        continueCard.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    int remaining = minSelection - selectedChips.size();
                                    // Continue works only when remaining is zero or less. After
                                    // 500 ms, a logged-out user goes to the sign-in page and a
                                    // logged-in one finishes onboarding with completion events.
                                    if (remaining <= 0) {
                                        new CountDownTimer(500, 500) {
                                            public void onTick(long millisUntilFinished) {
                                            }

                                            public void onFinish() {
                                                if (!BaseValues.logged_in) {
                                                    try {
                                                        viewPager.setCurrentItem(2);
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                    try {
                                                        BaseValues.logAnalytics("On boarding", "next clicked", BaseValues.selected_language, false);

                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                } else {
                                                    try {
                                                        finishOnboarding(true, true);
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            }
                                        }.start();

                                    } else {
                                        // Not enough picks: the toast gives the same remaining
                                        // count as the hint, for example 1 more with 4 of 5
                                        // picked.
                                        Toast.makeText(getContext(), getString(healthy.smoothie.recipes.R.string.please_sel) + " " + remaining + " " + getString(healthy.smoothie.recipes.R.string.more_txt), Toast.LENGTH_SHORT).show();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        try {
                            // Null or empty topChips means no data yet, so no chips are drawn and
                            // the progress wheel stays visible. Once chips are drawn, the wheel is
                            // hidden.
                            if (topChips != null) {
                                if (topChips.size() > 0) {
                                    for (int i = 0; i < topChips.size(); i++) {
                                        try {
                                            // Each topic group gets a titled wrapper whose
                                            // FlexboxLayout holds one chip per child category.
                                            ViewGroup viewGroup = (ViewGroup) inflater.inflate(healthy.smoothie.recipes.R.layout.onboard_topchip_wrap_view, v, false);
                                            final CatList item = topChips.get(i);
                                            try {
                                                TextView topTitle = (TextView) viewGroup.findViewById(healthy.smoothie.recipes.R.id.our_newTxt);
                                                topTitle.setText(item.getName());
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                            FlexboxLayout flexiBox = (FlexboxLayout) viewGroup.findViewById(healthy.smoothie.recipes.R.id.flexibox);
                                            //categories to be populated.
                                            for (int x = 0; x < item.getChildCatArrayList().size(); x++) {
                                                final Category category = item.getChildCatArrayList().get(x);
                                                //inflate and populate category along with logic
                                                final ViewGroup catView = (ViewGroup) inflater.inflate(healthy.smoothie.recipes.R.layout.onboard_topchip_new_chips, flexiBox, false);
                                                final TextView topchiptext = (TextView) catView.findViewById(healthy.smoothie.recipes.R.id.topchiptext);
                                                topchiptext.setText(category.getName());
                                                try {
                                                    //if this chip is already followed we need to add it into the selectedChips array...
                                                    if (!selectedChips.contains(category.getDbname())) {
                                                        if (baseValues.db_sqlite_operations_clearables.isFollowing(category.getDbname())) {
                                                            selectedChips.add(category.getDbname());
                                                        }

                                                    }
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                                // Picked chips are drawn red with white text; others
                                                // keep the layout's colours on a grey card.
                                                if (selectedChips.contains(category.getDbname())) {
                                                    topchiptext.setBackgroundColor(Color.parseColor("#FD525A"));
                                                    topchiptext.setTextColor(Color.parseColor("#FFFFFF"));
                                                }
                                                CardView myTopCard = (CardView) catView.findViewById(healthy.smoothie.recipes.R.id.topchipview);
                                                myTopCard.setCardBackgroundColor(Color.parseColor("#e4e4e4"));

                                                catView.setOnClickListener(new View.OnClickListener() {

                                                    @Override
                                                    public void onClick(View v) {
                                                        try {
                                                            // A tap toggles the chip. An unpicked chip is added,
                                                            // coloured and followed on the server; a picked one
                                                            // is removed, greyed and unfollowed. The list
                                                            // changes before the request, so the continue rule
                                                            // counts the tap even if the request fails.
                                                            if (!selectedChips.contains(category.getDbname())) {
                                                                selectedChips.add(category.getDbname());
                                                                topchiptext.setBackgroundColor(Color.parseColor("#FD525A"));
                                                                topchiptext.setTextColor(Color.parseColor("#FFFFFF"));
                                                                followCategory(true, category.getDbname(), category.getName());
                                                                try {
                                                                    BaseValues.logAnalytics("On boarding", "top chip selected", BaseValues.selected_language, false);

                                                                } catch (Exception e) {
                                                                    e.printStackTrace();
                                                                }
                                                                try {
                                                                    // On phones, the first pick scrolls the chip list
                                                                    // down by the height of singleListLayout.
                                                                    if (selectedChips.size() == 1 && BaseValues.isPhone) {
                                                                        scrollChips.smoothScrollBy(0, singleListLayout.getHeight());
                                                                    }
                                                                } catch (Exception e) {
                                                                    e.printStackTrace();
                                                                }
                                                            } else {
                                                                selectedChips.remove(category.getDbname());
                                                                topchiptext.setBackgroundColor(Color.parseColor("#DDDDDD"));
                                                                topchiptext.setTextColor(Color.parseColor("#5A5A5A"));
                                                                followCategory(false, category.getDbname(), category.getName());
                                                                try {
                                                                    BaseValues.logAnalytics("On boarding", "top chip removed", BaseValues.selected_language, false);

                                                                } catch (Exception e) {
                                                                    e.printStackTrace();
                                                                }
                                                            }
                                                            // Recomputes the hint and continue colour with the
                                                            // same three-way rule used when the page was built.
                                                            int remaining = minSelection - selectedChips.size();
                                                            if (selectedChips.size() == 0) {
                                                                subheader1.setText(getString(healthy.smoothie.recipes.R.string.select_atleast) + " " + minSelection + " " + getString(healthy.smoothie.recipes.R.string.collections_from_above));
                                                                continueTxt.setBackgroundColor(Color.parseColor("#999999"));
                                                            } else if (selectedChips.size() > minSelection - 1) {
                                                                subheader1.setText("");
                                                                continueTxt.setBackgroundColor(Color.parseColor("#FD525A"));
                                                            } else {
                                                                subheader1.setText(getString(healthy.smoothie.recipes.R.string.please_sel) + " " + remaining + " " + getString(healthy.smoothie.recipes.R.string.more_txt));
                                                                continueTxt.setBackgroundColor(Color.parseColor("#999999"));
                                                            }

                                                        } catch (Exception e) {
                                                            e.printStackTrace();
                                                        }
                                                    }
                                                });
                                                flexiBox.addView(catView);
                                            }

                                            // The wrapper is added only after all its chips, so a
                                            // group that throws midway is still added only if the
                                            // error came from a single chip's follow lookup.
                                            chipContainer.addView(viewGroup);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    ((ProgressWheel) v.findViewById(healthy.smoothie.recipes.R.id.progress_wheel)).setVisibility(View.INVISIBLE);
                                } else {
                                    ((ProgressWheel) v.findViewById(healthy.smoothie.recipes.R.id.progress_wheel)).setVisibility(View.VISIBLE);
                                }
                            } else {
                                ((ProgressWheel) v.findViewById(healthy.smoothie.recipes.R.id.progress_wheel)).setVisibility(View.VISIBLE);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();

                    }


                } catch (Exception e3) {
                    e3.printStackTrace();
                }
            } else if (position == 2) {
                // Sign-in page of the normal flow. Unlike the sign-up page, it does not read the
                // recorded login flags, and its Google card always starts sign-in.
                try {
                    //  Inflate the Layout resource to be added to the ViewPager
                    LayoutInflater inflater = LayoutInflater.from(context);
                    v = (ViewGroup) inflater.inflate(healthy.smoothie.recipes.R.layout.onbarding_layout2, container, false);
                    container.addView(v);

                    try {
                        // Same header image request as the sign-up page.
                        imageLoader.displayImage(new String(Base64.decode("aHR0cHM6Ly9jb29rYm9va2FwcC5pbi9SSUEvbm9sYW5BcGkucGhw", Base64.DEFAULT)) + "?onboarding=signup" + baseValues.append_UrlParameters(), (ImageView) v.findViewById(healthy.smoothie.recipes.R.id.largeImg), imageOptions);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    try {
                        TextView our_newTxt = (TextView) v.findViewById(healthy.smoothie.recipes.R.id.our_newTxt);
                        TextView cookbooktxt = (TextView) v.findViewById(healthy.smoothie.recipes.R.id.cookbooktxt);
                        TextView textSmall1 = (TextView) v.findViewById(healthy.smoothie.recipes.R.id.textSmall1);
                        TextView textSmall11 = (TextView) v.findViewById(healthy.smoothie.recipes.R.id.textSmall11);
                        TextView textSmall12 = (TextView) v.findViewById(healthy.smoothie.recipes.R.id.textSmall12);
                        TextView textSmall2 = (TextView) v.findViewById(healthy.smoothie.recipes.R.id.textSmall2);
                        textSmall2.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {

                                    // Outside sign-up mode, skip opens the confirmation dialog;
                                    // the event is logged right after the dialog opens, before the
                                    // user answers.
                                    finishOnboarding(false, true);
                                    BaseValues.logAnalytics("On boarding", "skip clicked", BaseValues.selected_language, false);

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                    final TextView fbText = (TextView) v.findViewById(healthy.smoothie.recipes.R.id.fbTxt);
                    // Here the Facebook card is not hidden by code and keeps the layout's own
                    // visibility.
                    final CardView fbCard = (CardView) v.findViewById(healthy.smoothie.recipes.R.id.cardFacebook);
                    try {

                        final LoginButton authButton = (LoginButton) v.findViewById(healthy.smoothie.recipes.R.id.authButton);

                        try {
                            authButton.setReadPermissions("email");
                            authButton.setReadPermissions("user_friends");
                            authButton.setReadPermissions("public_profile");
                            authButton.setReadPermissions("user_birthday");
                            authButton.setReadPermissions("user_location");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        authButton.setReadPermissions(Arrays.asList("public_profile", "user_friends", "email", "user_location", "user_birthday"));
                        fbCard.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    // Forwards the card click to the LoginButton, as on the
                                    // sign-up page, but logs the event under the onboarding
                                    // category.
                                    authButton.performClick();
                                    try {
                                        BaseValues.logAnalytics("On boarding", "fb signin clicked", BaseValues.selected_language, false);

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                } catch (Exception e) {
                                    try {
                                        e.printStackTrace();
                                    } catch (Exception e1) {
                                        e1.printStackTrace();
                                    }
                                }
                            }
                        });


                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                    final TextView googleTxt = (TextView) v.findViewById(healthy.smoothie.recipes.R.id.googleTxt);
                    final CardView googleCard = (CardView) v.findViewById(healthy.smoothie.recipes.R.id.cardGoogle);
                    try {

                        googleCard.performClick();

                        googleCard.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Always calls signInWithGoogle, whatever login state is recorded,
                                // and leaving the page afterwards is left to other code.
                                try {

                                    ((MainActivity) getActivity()).signInWithGoogle();

                                    try {
                                        BaseValues.logAnalytics("On boarding", "google sign in clicked", BaseValues.selected_language, false);

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });

                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                } catch (java.lang.Exception e3) {
                    e3.printStackTrace();
                }
            }
            return v;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // A view matches only itself, since instantiateItem returns the page view as its key.
            return view == object;
        }

    }
}
