/*
 * Robolectric tests of the onboarding flow and of the sign-up page in MainActivity. They run
 * against StandInServer instances and, in one test, against a raw HttpServer that always answers
 * "false". A typical flow starts the app, presses Get Started on the first pager page, waits for
 * topic chips to load on page 1, picks chips and presses Continue, then handles the sign-in prompt
 * on page 2. Helpers find pages and chips by view ids inside the nested OnboardingSlideFragment,
 * while until and TestSupport.waitFor poll and let background work finish. Every server started is
 * kept in servers so the After method can stop it, and that method also resets the static
 * logged_in flag.
 */
package com.garrivia.chickenfree.MainFragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garrivia.chickenfree.Activities.MainActivity;
import com.garrivia.chickenfree.Data.BaseValues;
import com.garrivia.chickenfree.SqliteClasses.DB_Sqlite_Operations;
import com.garrivia.chickenfree.TestSupport;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import healthy.smoothie.recipes.R;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class OnboardingTest {

    private static final int PICKED = Color.parseColor("#FD525A");
    private static final int UNPICKED = Color.parseColor("#DDDDDD");
    private final Context context = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    /**
     * Holds every StandInServer a test starts, including ones built from edited data, so
     * stopServers stops all of them.
     */
    private final List<StandInServer> servers = new ArrayList<>();
    private StandInServer server;
    private HttpServer falseServer;
    private MainActivity activity;

    @Before
    public void startServer() throws Exception {
        server = TestSupport.startServer();
        servers.add(server);
    }

    @After
    public void stopServers() {
        servers.forEach(StandInServer::stop);
        if (falseServer != null) {
            falseServer.stop(0);
        }
        // logged_in is static, so a sign-in in one test would otherwise carry over into the next.
        BaseValues.logged_in = false;
    }

    private static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static void until(BooleanSupplier condition) throws InterruptedException {
        // Polls for up to 10 seconds of real time. Each round advances the main looper by 100 ms
        // of virtual time, then sleeps 20 ms so threads off the main looper can make progress. The
        // assertion fails the test once the deadline passes.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("condition not reached in time", System.currentTimeMillis() < end);
            idleFor(100);
            Thread.sleep(20);
        }
    }

    private OnboardingSlideFragment onboarding() {
        // Idling first runs pending fragment transactions. The onboarding fragment sits in the
        // child fragment manager of the fragment in the activity's frame_container, and the cast
        // fails if another screen is shown.
        shadowOf(Looper.getMainLooper()).idle();
        return (OnboardingSlideFragment) activity.getSupportFragmentManager().findFragmentById(R.id.frame_container)
                .getChildFragmentManager().findFragmentById(R.id.frame_container);
    }

    private View page(int id, int otherId) {
        ViewGroup pager = onboarding().viewPager;
        // Only page views currently attached to the pager are searched. Several pages share ids
        // such as cardSingleList, so a page must contain both ids: cardSingleList with cookbooktxt
        // is the first page, and cardSingleList with scrollViewChips is the topics page.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if (page.findViewById(id) != null && page.findViewById(otherId) != null) {
                return page;
            }
        }
        throw new AssertionError("no such page");
    }

    private View topicsPage() {
        return page(R.id.cardSingleList, R.id.scrollViewChips);
    }

    private View signInPage() {
        return page(R.id.cardGoogle, R.id.googleTxt);
    }

    private View getStarted() throws InterruptedException {
        page(R.id.cardSingleList, R.id.cookbooktxt).findViewById(R.id.cardSingleList).performClick();
        // Topics load asynchronously, so waiting for page 1 is not enough; the topic groups
        // container must also have at least one child before chips are read.
        until(() -> onboarding().viewPager.getCurrentItem() == 1
                && ((ViewGroup) topicsPage().findViewById(R.id.banner_rel_main)).getChildCount() > 0);
        return topicsPage();
    }

    private static List<View> chips(View topics) {
        // Chips are collected group by group in layout order, so subList(0, 5) picks the first
        // five chips of the first groups.
        List<View> chips = new ArrayList<>();
        ViewGroup groups = topics.findViewById(R.id.banner_rel_main);
        for (int i = 0; i < groups.getChildCount(); i++) {
            ViewGroup flexbox = groups.getChildAt(i).findViewById(R.id.flexibox);
            for (int j = 0; j < flexbox.getChildCount(); j++) {
                chips.add(flexbox.getChildAt(j));
            }
        }
        return chips;
    }

    private static View chip(View topics, String name) {
        // Matches the chip label exactly; get throws NoSuchElementException when no chip carries
        // that name.
        return chips(topics).stream().filter(c -> text(c, R.id.topchiptext).equals(name)).findFirst().get();
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static int colour(View chip) {
        return ((ColorDrawable) chip.findViewById(R.id.topchiptext).getBackground()).getColor();
    }

    private static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Idling after the click runs the dialog's button handler, and whatever it posts, before
        // the test checks the result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void pressContinue(View topics) {
        topics.findViewById(R.id.cardSingleList).performClick();
        // 600 ms of virtual time lets the page change or toast triggered by Continue be processed.
        idleFor(600);
    }

    private View toSignInPage() throws InterruptedException {
        activity = TestSupport.startApp(false);
        View topics = getStarted();
        // Five picks satisfy the default 16-chip data, so Continue reaches page 2, where the
        // sign-in prompt is dismissed with its negative button.
        chips(topics).subList(0, 5).forEach(View::performClick);
        pressContinue(topics);
        press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
        return signInPage();
    }

    private void assertRestartedAfterOnboarding() {
        // Finishing onboarding starts MainActivity again with target "none", finishes the current
        // activity and stores true under "onboarding" in the preferences.
        Intent restart = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        assertEquals("none", restart.getStringExtra("target"));
        assertTrue(activity.isFinishing());
        assertTrue(prefs.getBoolean("onboarding", false));
    }

    @Test
    public void firstStartPicksTopicsThenSignsInWithGoogle() throws Exception {
        activity = TestSupport.startApp(false);
        assertEquals(0, onboarding().viewPager.getCurrentItem());
        assertEquals(View.GONE, page(R.id.cardSingleList, R.id.cookbooktxt).findViewById(R.id.textSmall2).getVisibility());
        View topics = getStarted();
        ViewGroup groups = topics.findViewById(R.id.banner_rel_main);
        // The default data yields four topic groups holding 16 chips, and the first group is
        // titled "Diets".
        assertEquals(4, groups.getChildCount());
        assertEquals("Diets", text(groups.getChildAt(0), R.id.our_newTxt));
        assertEquals(16, chips(topics).size());
        assertEquals("Select at least 5 topics from above", text(topics, R.id.subheader1));

        View vegan = chip(topics, "Vegan");
        vegan.performClick();
        assertEquals(PICKED, colour(vegan));
        // The hint counts down from the five picks needed: one pick leaves "Please select 4 more",
        // and dropping that pick restores the original hint.
        assertEquals("Please select 4 more", text(topics, R.id.subheader1));
        // Picking follows the topic on the server and unpicking removes the follow; the server's
        // follows map is keyed by the lower-case name.
        TestSupport.waitFor(() -> server.follows.containsKey("vegan"));
        vegan.performClick();
        assertEquals(UNPICKED, colour(vegan));
        assertEquals("Select at least 5 topics from above", text(topics, R.id.subheader1));
        TestSupport.waitFor(() -> !server.follows.containsKey("vegan"));

        pressContinue(topics);
        // With no picks, Continue is refused with a toast asking for all five, and the pager stays
        // on page 1.
        assertEquals("Please select 5 more", ShadowToast.getTextOfLatestToast());
        assertEquals(1, onboarding().viewPager.getCurrentItem());
        chips(topics).subList(0, 5).forEach(View::performClick);
        assertEquals("", text(topics, R.id.subheader1));
        pressContinue(topics);
        assertEquals(2, onboarding().viewPager.getCurrentItem());
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(context.getString(R.string.sign_in_prompt), shadowOf(prompt).getMessage().toString());
        press(prompt, DialogInterface.BUTTON_NEGATIVE);

        // Signing in with Google sets the static flag and the google_logged_in preference, then
        // ends onboarding.
        signInPage().findViewById(R.id.cardGoogle).performClick();
        idleFor(100);
        assertTrue(BaseValues.logged_in);
        assertTrue(prefs.getBoolean("google_logged_in", false));
        assertRestartedAfterOnboarding();
    }

    /** The prompt asks for the picks needed, one fewer is refused, enough continue. */
    private void assertPicksNeeded(int offered, int needed) throws Exception {
        JSONObject data = StandInServer.readData();
        // With 15 offered, the fourth child of the fourth topic group is removed from the data
        // before a fresh StandInServer is built and the app is pointed at it.
        if (offered == 15) {
            data.getJSONArray("topics").getJSONObject(3).getJSONArray("children").remove(3);
        }
        StandInServer modified = new StandInServer(data);
        servers.add(modified);
        TestSupport.pointAppAt(modified);
        activity = TestSupport.startApp(false);
        View topics = getStarted();
        assertEquals(offered, chips(topics).size());
        assertEquals("Select at least " + needed + " topics from above", text(topics, R.id.subheader1));
        // Picking one fewer than needed is refused with "Please select 1 more"; the next chip in
        // order brings the count up to needed and lets Continue reach page 2.
        chips(topics).subList(0, needed - 1).forEach(View::performClick);
        pressContinue(topics);
        assertEquals("Please select 1 more", ShadowToast.getTextOfLatestToast());
        assertEquals(1, onboarding().viewPager.getCurrentItem());
        chips(topics).get(needed - 1).performClick();
        pressContinue(topics);
        assertEquals(2, onboarding().viewPager.getCurrentItem());
    }

    @Test
    public void fifteenChipsNeedThreePicks() throws Exception {
        assertPicksNeeded(15, 3);
    }

    @Test
    public void sixteenChipsNeedFivePicks() throws Exception {
        assertPicksNeeded(16, 5);
    }

    @Test
    public void noTopicsFromTheServerFinishOnboardingOnGetStarted() throws Exception {
        // An empty topics array makes Get Started end onboarding at once instead of showing the
        // topics page, so until waits for the activity to finish.
        JSONObject data = StandInServer.readData().put("topics", new JSONArray());
        StandInServer noTopics = new StandInServer(data);
        servers.add(noTopics);
        TestSupport.pointAppAt(noTopics);
        activity = TestSupport.startApp(false);
        page(R.id.cardSingleList, R.id.cookbooktxt).findViewById(R.id.cardSingleList).performClick();
        until(activity::isFinishing);
        assertRestartedAfterOnboarding();
    }

    @Test
    public void aFollowIsStoredOnlyWhenTheServerAnswersTrue() throws Exception {
        activity = TestSupport.startApp(false);
        View topics = getStarted();
        // The local follow store, reached through the activity's baseValues, is checked against
        // each follow and unfollow.
        DB_Sqlite_Operations following = activity.baseValues.db_sqlite_operations_clearables;
        chip(topics, "Vegan").performClick();
        TestSupport.waitFor(() -> following.isFollowing("vegan"));
        chip(topics, "Vegan").performClick();
        TestSupport.waitFor(() -> !following.isFollowing("vegan"));

        AtomicInteger answered = new AtomicInteger();
        // Port 0 lets the system choose a free port. The handler answers every path with a 200
        // whose five-byte body is "false". It counts the answer only after closing the exchange,
        // so waiting for the count means the reply was fully sent.
        falseServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        falseServer.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, 5);
            exchange.getResponseBody().write("false".getBytes());
            exchange.close();
            answered.incrementAndGet();
        });
        falseServer.start();
        String standIn = prefs.getString("server", null);
        // The app takes its server as host:port from the "server" preference. commit writes
        // synchronously, so the next tap already uses the new address, and the previous value is
        // restored before Paleo is tapped.
        prefs.edit().putString("server", "127.0.0.1:" + falseServer.getAddress().getPort()).commit();
        chip(topics, "Keto").performClick();
        TestSupport.waitFor(() -> answered.get() == 1);
        prefs.edit().putString("server", standIn).commit();
        chip(topics, "Paleo").performClick();
        TestSupport.waitFor(() -> following.isFollowing("paleo"));
        // Paleo, followed against the normal server after Keto's false answer, shows that
        // following still works, while Keto must not have been stored.
        assertFalse(following.isFollowing("keto"));
    }

    @Test
    public void skipAsksToConfirmThenFinishesOnboarding() throws Exception {
        View signIn = toSignInPage();
        // textSmall2 on the sign-in page is the skip action; it asks for confirmation with the
        // skip_signup message.
        signIn.findViewById(R.id.textSmall2).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(context.getString(R.string.skip_signup), shadowOf(confirm).getMessage().toString());
        // Declining leaves everything as it was: no activity is started, the onboarding preference
        // stays false and the pager stays on page 2.
        press(confirm, DialogInterface.BUTTON_NEGATIVE);
        idleFor(100);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(prefs.getBoolean("onboarding", false));
        assertEquals(2, onboarding().viewPager.getCurrentItem());

        signIn.findViewById(R.id.textSmall2).performClick();
        press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        idleFor(100);
        assertFalse(BaseValues.logged_in);
        assertRestartedAfterOnboarding();
    }

    @Test
    public void signUpPageSignsInAndOutAndShowsTheState() {
        activity = TestSupport.startApp(true);
        // showLogin opens the sign-up page together with a prompt dialog, which is dismissed
        // first.
        activity.showLogin(null);
        shadowOf(Looper.getMainLooper()).idle();
        press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
        assertEquals("Sign in with Google", text(signInPage(), R.id.googleTxt));

        // The Google card toggles. The first tap signs in and relabels the button with the logout
        // text; the second signs out and restores "Sign in with Google".
        signInPage().findViewById(R.id.cardGoogle).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(BaseValues.logged_in);
        assertTrue(prefs.getBoolean("google_logged_in", false));
        assertEquals(context.getString(R.string.logout_fb), text(signInPage(), R.id.googleTxt));

        signInPage().findViewById(R.id.cardGoogle).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(BaseValues.logged_in);
        assertFalse(prefs.getBoolean("google_logged_in", true));
        assertEquals("Sign in with Google", text(signInPage(), R.id.googleTxt));
        // The sign-out came before any virtual time had passed, and the fragment is still in
        // sign-up mode once 2100 ms have gone by.
        idleFor(2100);
        assertTrue(onboarding().signUpMode);

        signInPage().findViewById(R.id.cardGoogle).performClick();
        // A sign-in left alone for 2100 ms replaces the onboarding fragment with GridFragment.
        idleFor(2100);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.frame_container)
                .getChildFragmentManager().findFragmentById(R.id.frame_container) instanceof GridFragment);
    }

    @Test
    public void backRightAfterAGoogleSignInLeavesTheSignUpPageOnce() {
        activity = TestSupport.startApp(true);
        activity.showLogin(null);
        shadowOf(Looper.getMainLooper()).idle();
        press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
        signInPage().findViewById(R.id.cardGoogle).performClick();
        // Back pressed right after signing in, before the 2100 ms have passed, must leave the
        // sign-up page only once: the activity stays open and GridFragment is shown.
        activity.getOnBackPressedDispatcher().onBackPressed();
        idleFor(2100);
        assertFalse(activity.isFinishing());
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.frame_container)
                .getChildFragmentManager().findFragmentById(R.id.frame_container) instanceof GridFragment);
    }

    @Test
    public void offlineTheTopicsAndAFollowOfferRetry() throws Exception {
        ConnectivityManager connectivity = context.getSystemService(ConnectivityManager.class);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        // Setting the active network to null makes the app see the device as offline; the original
        // NetworkInfo is kept so it can be restored.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        activity = TestSupport.startApp(false);
        AlertDialog noConnection = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(context.getString(R.string.no_connection), shadowOf(noConnection).getTitle().toString());
        press(noConnection, DialogInterface.BUTTON_POSITIVE);
        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        // Retrying while still offline shows a new no-connection dialog instead of reusing the old
        // one.
        assertNotSame(noConnection, again);
        shadowOf(connectivity).setActiveNetworkInfo(online);
        press(again, DialogInterface.BUTTON_POSITIVE);
        View topics = getStarted();

        shadowOf(connectivity).setActiveNetworkInfo(null);
        chip(topics, "Vegan").performClick();
        // While offline, a chip tap shows a retry dialog; retrying once back online sends the
        // follow.
        AlertDialog retry = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(retry.isShowing());
        shadowOf(connectivity).setActiveNetworkInfo(online);
        press(retry, DialogInterface.BUTTON_POSITIVE);
        TestSupport.waitFor(() -> server.follows.containsKey("vegan"));

        shadowOf(connectivity).setActiveNetworkInfo(null);
        chip(topics, "Keto").performClick();
        // Declining the retry finishes the activity, and the follow is never sent.
        press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
        assertTrue(activity.isFinishing());
        assertFalse(server.follows.containsKey("keto"));
    }
}
