/*
 * Robolectric tests for planning a meal from a recipe screen with AddToMealPlannerFragment, and
 * for the reminders that follow. openPlanner starts the app with the signed-in flag set, opens the
 * first recipe and taps its meal plan button. Tests then set a name, date and time, either through
 * the picker dialogs or by calling the fragment's listener methods directly, and save. Results are
 * checked in four places: rows read straight from mealplanner.db, alarms held by the shadow
 * AlarmManager, requests recorded by StandInServer, and notifications posted when
 * NotificationPublisher receives an alarm intent. Static flags in BaseValues are reset after each
 * test.
 */
package com.garrivia.chickenfree.OtherFragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.garrivia.chickenfree.Activities.MainActivity;
import com.garrivia.chickenfree.Data.BaseValues;
import com.garrivia.chickenfree.Data.mealplanner_SqlOperations;
import com.garrivia.chickenfree.MainFragments.RecipeFragment;
import com.garrivia.chickenfree.NotificationPublisher;
import com.garrivia.chickenfree.TestSupport;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.stream.Collectors;

import app.recipe.adapter.RecipeDetailAdapter;
import healthy.smoothie.recipes.R;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class MealPlannerTest {

    private static final long HOUR = 3600_000L;
    private StandInServer server;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        // Granting POST_NOTIFICATIONS lets NotificationPublisher post notifications on platform
        // levels that require this runtime permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
    }

    @After
    public void tearDown() {
        // Both flags are static and these tests set them, so they are cleared to keep tests
        // independent.
        BaseValues.logged_in = false;
        BaseValues.mealPlanCreated = false;
        server.stop();
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private Fragment screen() {
        // The current screen is the fragment in frame_container of the child fragment manager of
        // the activity's own frame_container fragment.
        return activity.getSupportFragmentManager().findFragmentById(R.id.frame_container)
                .getChildFragmentManager().findFragmentById(R.id.frame_container);
    }

    private AddToMealPlannerFragment openPlanner() {
        activity = TestSupport.startApp(true);
        BaseValues.logged_in = true;
        RecyclerView list = TestSupport.openRecipe(activity, 0);
        // The meal plan button lives in the recipe list's main image row; 500 ms of virtual time
        // lets the fragment change complete.
        TestSupport.row(list, RecipeDetailAdapter.MainImageHolder.class).itemView.findViewById(R.id.mealplan_button_layout).performClick();
        idle(500);
        assertTrue(screen() instanceof AddToMealPlannerFragment);
        return (AddToMealPlannerFragment) screen();
    }

    private static void type(AddToMealPlannerFragment planner, String name) {
        ((EditText) planner.requireView().findViewById(R.id.event_name_edittext)).setText(name);
    }

    private static int cover(AddToMealPlannerFragment planner) {
        // Reads, through the Robolectric shadow, the resource id that the cover ImageView's
        // current drawable was created from.
        return shadowOf(((ImageView) planner.requireView().findViewById(R.id.planner_cover_image)).getDrawable()).getCreatedFromResId();
    }

    private static void save(AddToMealPlannerFragment planner) {
        planner.requireView().findViewById(R.id.card_view).performClick();
        idle(500);
    }

    private static Calendar inThreeDays() {
        // Keeps the current time of day and moves only the date three days ahead; pickDateAndTime
        // uses only its year, month and day.
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, 3);
        return day;
    }

    private static void pickDateAndTime(AddToMealPlannerFragment planner, Calendar day, int hour, int minute) {
        // The picker callbacks are called directly with null dialogs, and the month is passed as
        // Calendar's zero-based value.
        planner.onDateSet(null, day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        planner.onTimeSet(null, hour, minute, 0);
        idle(100);
    }

    private static List<String> storedPlans() {
        Context context = RuntimeEnvironment.getApplication();
        List<String> plans = new ArrayList<>();
        // Returns an empty list when the database file does not exist yet, so the read-only open
        // is never tried before any plan has been saved.
        if (!context.getDatabasePath("mealplanner.db").exists()) {
            return plans;
        }
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(context.getDatabasePath("mealplanner.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
             Cursor c = db.rawQuery("SELECT event, code, date, time FROM mealplan", null)) {
            while (c.moveToNext()) {
                // Each row becomes event|code|date|time, the format the assertions compare
                // against.
                plans.add(c.getString(0) + "|" + c.getString(1) + "|" + c.getString(2) + "|" + c.getString(3));
            }
        }
        return plans;
    }

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
    }

    /**
     * Walks the whole view tree and collects the text of every shown snackbar text view, so a test
     * can check a message without knowing where the snackbar is attached.
     */
    private static List<String> snackbars(View view) {
        List<String> texts = new ArrayList<>();
        if (view.getId() == com.google.android.material.R.id.snackbar_text && view.isShown()) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(snackbars(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    @Test
    public void aMealPlannedFromTheRecipeScreenIsStoredRemindedAndReported() throws Exception {
        AddToMealPlannerFragment planner = openPlanner();
        type(planner, "Sunday Brunch");
        assertEquals("Sunday Brunch", ((TextView) planner.requireView().findViewById(R.id.event_name_text)).getText().toString());

        Calendar day = inThreeDays();
        planner.requireView().findViewById(R.id.card_view2).performClick();
        idle(100);
        // The material pickers are framework fragments tagged "Datepickerdialog"; after OK on the
        // date picker, the time picker is shown under the same tag.
        DatePickerDialog datePicker = (DatePickerDialog) activity.getFragmentManager().findFragmentByTag("Datepickerdialog");
        datePicker.onDayOfMonthSelected(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        datePicker.getDialog().findViewById(com.wdullaer.materialdatetimepicker.R.id.mdtp_ok).performClick();
        idle(100);
        TimePickerDialog timePicker = (TimePickerDialog) activity.getFragmentManager().findFragmentByTag("Datepickerdialog");
        // The time is delivered through the picker's listener rather than its clock view, and the
        // dialog is then dismissed.
        timePicker.getOnTimeSetListener().onTimeSet(timePicker, 12, 30, 0);
        timePicker.dismiss();
        idle(100);

        save(planner);
        // Saving reports the plan to the server asynchronously, so the test polls until a request
        // carrying the mealplanner key is recorded.
        TestSupport.waitFor(() -> server.received.stream().anyMatch(q -> q.containsKey("mealplanner")));
        // Dates are stored as dd/MM/yy. For the 5th of March 2031, the zero-based month 2 becomes
        // 03 and the year becomes 31, giving 05/03/31.
        String date = String.format("%02d/%02d/%02d", day.get(Calendar.DAY_OF_MONTH), day.get(Calendar.MONTH) + 1, day.get(Calendar.YEAR) % 100);
        assertEquals(List.of("Sunday Brunch|green-spinach-smoothie|" + date + "|12:30"), storedPlans());
        mealplanner_SqlOperations plans = new mealplanner_SqlOperations(activity);
        plans.open();
        assertTrue(plans.checkPlannerExist("Sunday Brunch"));
        plans.close();

        Calendar planned = (Calendar) day.clone();
        planned.set(Calendar.HOUR_OF_DAY, 12);
        planned.set(Calendar.MINUTE, 30);
        planned.set(Calendar.SECOND, 0);
        planned.set(Calendar.MILLISECOND, 0);
        long at = planned.getTimeInMillis();
        // Two alarms are expected, 24 hours and one hour before the planned 12:30, that is 12:30
        // on the previous day and 11:30 on the day. Trigger times are cut to whole minutes and
        // sorted before comparing.
        assertEquals(List.of(at - 24 * HOUR, at - HOUR), alarms().getScheduledAlarms().stream()
                .map(a -> a.getTriggerAtMs() / 60000 * 60000).sorted().collect(Collectors.toList()));

        java.util.Map<String, String> usage = server.received.stream().filter(q -> q.containsKey("mealplanner")).findFirst().get();
        assertEquals("Sunday Brunch", usage.get("event"));
        assertEquals(date, usage.get("eventdate"));
        assertEquals("12:30", usage.get("eventtime"));
        assertEquals("green-spinach-smoothie", usage.get("code"));
        assertTrue(BaseValues.mealPlanCreated);
        // A successful save also sets mealPlanCreated and returns to the recipe screen.
        assertTrue(screen() instanceof RecipeFragment);
    }

    @Test
    public void coverImageFollowsTheFirstKeywordGroupElseTheHour() {
        AddToMealPlannerFragment planner = openPlanner();
        String[] names = {"BBQ breakfast", "early lunch", "family dinner", "Family meal", "Birthday dinner"};
        int[] images = {R.drawable.planner_bbq_party, R.drawable.planner_morning, R.drawable.planner_dinner,
                R.drawable.planner_lunch, R.drawable.planner_bday_shadow};
        for (int i = 0; i < names.length; i++) {
            type(planner, names[i]);
            // Each typed name must produce the image at the same index, and the name itself is the
            // failure message.
            assertEquals(names[i], images[i], cover(planner));
        }
        type(planner, "Picnic");
        // A name with no keyword still shows the birthday image left by the name before it.
        assertEquals(R.drawable.planner_bday_shadow, cover(planner));

        // Hour bands as checked: 10 and 0 give the morning image, 11 and 15 the lunch image, and
        // 16 the dinner image.
        int[][] bands = {{10, R.drawable.planner_morning}, {11, R.drawable.planner_lunch}, {15, R.drawable.planner_lunch},
                {16, R.drawable.planner_dinner}, {0, R.drawable.planner_morning}};
        for (int[] band : bands) {
            planner.onTimeSet(null, band[0], 0, 0);
            assertEquals("hour " + band[0], band[1], cover(planner));
        }
        type(planner, "birthday dinner");
        planner.onTimeSet(null, 12, 0, 0);
        // A birthday name keeps its image even when a midday time is set afterwards.
        assertEquals(R.drawable.planner_bday_shadow, cover(planner));
    }

    @Test
    public void savingIsRefusedWithoutDateAndTimeWithoutNameAndForANameAlreadyPlanned() {
        AddToMealPlannerFragment planner = openPlanner();
        type(planner, "Brunch");
        save(planner);
        // Without a date and time the save is refused with a toast; a date alone is still refused,
        // which raises the toast count to two.
        assertEquals("Please select a date and time", ShadowToast.getTextOfLatestToast());
        planner.onDateSet(null, 2030, 0, 1);
        save(planner);
        assertEquals(2, ShadowToast.shownToastCount());

        planner.onTimeSet(null, 9, 0, 0);
        type(planner, "");
        save(planner);
        // An empty name, with date and time set, is refused with a snackbar instead of a toast.
        assertTrue(snackbars(activity.getWindow().getDecorView()).contains(activity.getString(R.string.planner_name_empty)));

        mealplanner_SqlOperations plans = new mealplanner_SqlOperations(activity);
        plans.open();
        // Two existing plans are inserted directly, one with a plain name and one whose name
        // contains an apostrophe. Saving under either name must be refused, and the first refusal
        // shows the planner_exists snackbar.
        plans.insert_mealplan("Brunch", "Other", "other-code", "01/01/30", "08:00", "");
        plans.insert_mealplan("Ana's Kiwi Brunch", "Other", "other-code", "01/01/30", "09:00", "");
        plans.close();
        type(planner, "Brunch");
        save(planner);
        assertTrue(snackbars(activity.getWindow().getDecorView()).contains(activity.getString(R.string.planner_exists)));
        type(planner, "Ana's Kiwi Brunch");
        save(planner);

        // After all the refusals, the table holds only the two inserted rows, no alarm was
        // scheduled, nothing was reported to the server and the screen did not change.
        assertEquals(List.of("Brunch|other-code|01/01/30|08:00", "Ana's Kiwi Brunch|other-code|01/01/30|09:00"), storedPlans());
        assertTrue(alarms().getScheduledAlarms().isEmpty());
        assertFalse(server.received.stream().anyMatch(q -> q.containsKey("mealplanner")));
        assertFalse(BaseValues.mealPlanCreated);
        assertTrue(screen() instanceof AddToMealPlannerFragment);
    }

    @Test
    public void aFiredReminderIsPostedAndOpensTheAppOnTheMealPlanLink() {
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification own = new Notification();
        // NotificationPublisher posts the Notification extra under the id given in
        // "notification-id", here 7.
        new NotificationPublisher().onReceive(RuntimeEnvironment.getApplication(),
                new Intent().putExtra("notification", own).putExtra("notification-id", 7));
        assertEquals(own, shadowOf(notifications).getNotification(7));

        AddToMealPlannerFragment planner = openPlanner();
        type(planner, "Sunday Brunch");
        pickDateAndTime(planner, inThreeDays(), 12, 30);
        save(planner);
        List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarms().getScheduledAlarms();
        assertEquals(2, scheduled.size());
        // The first scheduled alarm's PendingIntent targets NotificationPublisher. Delivering its
        // saved intent by hand posts a notification with id 1, titled with the plan name.
        Intent alarm = shadowOf(scheduled.get(0).operation).getSavedIntent();
        assertEquals(NotificationPublisher.class.getName(), alarm.getComponent().getClassName());
        new NotificationPublisher().onReceive(RuntimeEnvironment.getApplication(), alarm);

        Notification reminder = shadowOf(notifications).getNotification(1);
        assertEquals("Sunday Brunch", reminder.extras.getString(Notification.EXTRA_TITLE));
        // Tapping the reminder opens MainActivity with a deeplinkURL extra pointing at the meal
        // plan screen.
        Intent opens = shadowOf(reminder.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), opens.getComponent().getClassName());
        assertEquals("thecookbk.com/mealplan", opens.getStringExtra("deeplinkURL"));
    }
}
