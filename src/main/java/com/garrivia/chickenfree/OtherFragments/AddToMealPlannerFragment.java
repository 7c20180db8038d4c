/*
 * Lets the user schedule a recipe as a named meal plan by typing a name, picking a date and then a
 * time, and tapping save. A single Calendar field is set to the current moment when the view is
 * built, written by the date and time picker callbacks, and read again when reminders are built
 * and scheduled. eventDate and eventTime hold its formatted text for the save check and the
 * database row. The name, date and time callbacks each choose a cover image from keywords in the
 * lowercased name. Saving checks for a duplicate title, inserts the row, schedules two reminder
 * alarms, reports the plan and leaves the screen.
 */
package com.garrivia.chickenfree.OtherFragments;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import healthy.smoothie.recipes.R;
import com.google.android.material.snackbar.Snackbar;
import com.garrivia.chickenfree.Activities.MainActivity;
import com.garrivia.chickenfree.Data.BaseValues;
import com.garrivia.chickenfree.Data.mealplanner_SqlOperations;
import com.garrivia.chickenfree.ModelClasses.Recipe;
import com.garrivia.chickenfree.NotificationPublisher;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

/**
 * Acts as the listener for both pickers, so onDateSet and onTimeSet run on this fragment and
 * update its shared calendar.
 */
public class AddToMealPlannerFragment  extends Fragment implements TimePickerDialog.OnTimeSetListener, DatePickerDialog.OnDateSetListener {

    Recipe recipe;
    ImageView coverImage;
    /**
     * These stay empty until the pickers fill them, and save treats an empty eventDate or
     * eventTime as no selection; eventName is the lowercased name text used for keyword matching.
     */
    String eventTime = "";
    String eventDate = "";
    String eventName = "";
    BaseValues baseValues;
    mealplanner_SqlOperations mealPlannerDb;
    /**
     * Assigned in onViewCreated; the picker callbacks and reminder code dereference it, so they
     * depend on the view having been created first.
     */
    Calendar calendar;

    /**
     * Builds a reminder that reopens MainActivity with a meal-plan deeplink and the event name as
     * tag. The content PendingIntent always uses request code 0 with FLAG_UPDATE_CURRENT, so
     * building the second reminder rewrites the first one's extras. Both calls from save pass the
     * same header, and the hour comes from the same calendar, so the rewritten extras are
     * identical.
     */
    private Notification buildNotification(String contentText, String headerText)
    {
        Intent intent = new Intent(getActivity(), MainActivity.class);
        intent.putExtra("deeplinkURL", "thecookbk.com/mealplan");
        // Reads the chosen hour from the shared calendar; for a plan named "Dinner" at 19:30 the
        // message is "Dinner Time: 19".
        intent.putExtra("message", headerText + " Time: " + calendar.get(calendar.HOUR_OF_DAY));
        intent.putExtra("tag", headerText);
        intent.putExtra("notifyID", 192);
        PendingIntent pIntent;
        // FLAG_IMMUTABLE exists only from API 23, hence the version split; both branches otherwise
        // build the same intent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            pIntent = PendingIntent.getActivity(getActivity(),0, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        else
            pIntent = PendingIntent.getActivity(getActivity(),0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(getActivity(), "Others");
        builder.setSmallIcon(R.drawable.ic_notification);
        builder.setContentTitle(headerText);
        builder.setContentText(contentText);
        builder.setAutoCancel(true);
        builder.setLargeIcon(BitmapFactory.decodeResource(getResources(), com.foodsearchx.R.mipmap.ic_launcher));
        builder.setContentIntent(pIntent);
        return builder.build();
    }

    // hrs is an offset in hours from the planned date and time
    private void scheduleNotification(Notification notification, int delay, int hrs) {
        // The notification object travels inside the broadcast intent to NotificationPublisher.
        // Any failure, such as getActivity() returning null on a detached fragment, is printed and
        // the alarm is simply not set.
        try{
            Intent notificationIntent = new Intent(getActivity(), NotificationPublisher.class);
            notificationIntent.putExtra("notification-id", 1);
            notificationIntent.putExtra("notification", notification);
            // The clock truncated to int, offset by the reminder's hours, gives each call its own
            // request code, so the two reminders scheduled back to back get separate broadcasts
            // instead of one overwriting the other.
            int uniqueId = (int) System.currentTimeMillis() + hrs;
            PendingIntent pendingIntent;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                pendingIntent = PendingIntent.getBroadcast(getActivity(), uniqueId, notificationIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            } else {
                pendingIntent = PendingIntent.getBroadcast(getActivity(), uniqueId, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            }
            long futureInMillis = SystemClock.elapsedRealtime();
            AlarmManager alarmManager = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);
            // Cloned so the hour shift stays local; shifting the shared calendar itself would move
            // the plan time that the next reminder reads. With -24 and -1 from save, a plan at
            // 19:30 gives alarms at 19:30 the day before and at 18:30 the same day.
            Calendar alarmTime = (Calendar) calendar.clone();
            alarmTime.add(Calendar.HOUR_OF_DAY, hrs);
            Log.e("my_cal", "" + alarmTime.getTimeInMillis());
            // RTC_WAKEUP takes wall-clock milliseconds, matching Calendar.getTimeInMillis, and
            // wakes the device; an alarm time already in the past fires right away.
            alarmManager.set(AlarmManager.RTC_WAKEUP, alarmTime.getTimeInMillis() , pendingIntent);
        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void onTimeSet(TimePickerDialog view, int hourOfDay, int minute, int second) {
        try {
            SimpleDateFormat dateFormatter = new SimpleDateFormat("dd/MM/yy", Locale.ENGLISH);
            DateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.US);
            // Only hour and minute are set; the seconds value from the picker is ignored, so the
            // calendar keeps the seconds it had when it was created.
            calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
            calendar.set(Calendar.MINUTE, minute);
            // 24-hour text, so 7:05 pm becomes "19:05".
            eventTime = timeFormat.format(calendar.getTime());
            // Keyword groups are tried in order and the first match wins: "birthday dinner" gets
            // the birthday image because that group is checked before dinner. The same order
            // appears in onDateSet and in the name watcher, so changing one list means changing
            // all three.
            if (eventName.contains("birthday") || eventName.contains("anniversary") || eventName.contains("wedding") || eventName.contains("get together"))
            {
                coverImage.setImageResource(R.drawable.planner_bday_shadow);
            }else if (eventName.contains("party") || eventName.contains("bbq") || eventName.contains("barbecue") || eventName.contains("barbeque") || eventName.contains("fun"))
            {
                coverImage.setImageResource(R.drawable.planner_bbq_party);
            }else  if (eventName.contains("morning") || eventName.contains("wake up") || eventName.contains("early") || eventName.contains("breakfast") || eventName.contains("starter"))
            {
                coverImage.setImageResource(R.drawable.planner_morning);
            }else if (eventName.contains("dinner") || eventName.contains("supper") || eventName.contains("date")){
                coverImage.setImageResource(R.drawable.planner_dinner);
            }else if (eventName.contains("lunch") || eventName.contains("meal") || eventName.contains("family"))
            {
                coverImage.setImageResource(R.drawable.planner_lunch);
            } else {
            // When no keyword matches, the hour decides: 11 to 15 gives lunch, before 11 gives
            // morning, and 16 or later gives dinner.
            if (hourOfDay >= 11 && hourOfDay < 16) {
                coverImage.setImageResource(R.drawable.planner_lunch);
            } else if (hourOfDay < 16)
                coverImage.setImageResource(R.drawable.planner_morning);
            else coverImage.setImageResource(R.drawable.planner_dinner);
        }
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void onDateSet(DatePickerDialog view, int year, int month, int day) {
        try {
            SimpleDateFormat dateFormatter = new SimpleDateFormat("dd/MM/yy", Locale.ENGLISH);
            DateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.US);
            // month arrives zero-based, the form Calendar.MONTH uses, which matches the date
            // picker being seeded from Calendar.MONTH.
            calendar.set(Calendar.YEAR, year);
            calendar.set(Calendar.MONTH, month);
            calendar.set(Calendar.DAY_OF_MONTH, day);
            // Two-digit day, month and year separated by slashes; this is the text the insert
            // stores and the report URL carries.
            eventDate = dateFormatter.format(calendar.getTime());
            Calendar now = Calendar.getInstance();
            // Choosing a date chains straight into the time picker, seeded with the current time
            // in 12-hour mode. This is the only place a time picker opens, so eventTime can only
            // be set after a date has been chosen.
            com.wdullaer.materialdatetimepicker.time.TimePickerDialog tpd = com.wdullaer.materialdatetimepicker.time.TimePickerDialog.newInstance(
                    this,
                    now.get(Calendar.HOUR_OF_DAY),
                    now.get(Calendar.MINUTE),
                    false);
            tpd.show(getActivity().getFragmentManager(), "Datepickerdialog");
            if (eventName.contains("birthday") || eventName.contains("anniversary") || eventName.contains("wedding") || eventName.contains("get together"))
            {
                coverImage.setImageResource(R.drawable.planner_bday_shadow);
            }else if (eventName.contains("party") || eventName.contains("bbq") || eventName.contains("barbecue") || eventName.contains("barbeque") || eventName.contains("fun"))
            {
                coverImage.setImageResource(R.drawable.planner_bbq_party);
            }else  if (eventName.contains("morning") || eventName.contains("wake up") || eventName.contains("early") || eventName.contains("breakfast") || eventName.contains("starter"))
            {
                coverImage.setImageResource(R.drawable.planner_morning);
            }else if (eventName.contains("dinner") || eventName.contains("supper") || eventName.contains("date")){
                coverImage.setImageResource(R.drawable.planner_dinner);
            }else if (eventName.contains("lunch") || eventName.contains("meal") || eventName.contains("family"))
            {
                coverImage.setImageResource(R.drawable.planner_lunch);
            }else {
                coverImage.setImageResource(R.drawable.planner_morning);
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // Back presses go to MainActivity.handleBackPressed while this fragment's lifecycle
            // keeps the callback active. If the cast fails, the error is printed and the press is
            // still consumed.
            OnBackPressedCallback callback = new OnBackPressedCallback(true) {
                @Override
                public void handleOnBackPressed() {
                    try {
                        ((MainActivity)getActivity()).handleBackPressed();
                    } catch (Exception ex)
                    {
                        ex.printStackTrace();
                    }
                }
            };
            try {
                requireActivity().getOnBackPressedDispatcher().addCallback(this, callback);
            } catch (Exception ex)
            {
                ex.printStackTrace();
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.mealplanner_popup, container, false);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        try {
            getActivity().setTitle(getString(R.string.schedule_meal_plan));
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        // Expands the app bar without animation, then sets the toolbar state. Each step has its
        // own try, so one failure, such as a host that is not MainActivity, doesn't skip the
        // others; super.onResume runs last.
        try {
            ((MainActivity) getActivity()).appBarLayout.setExpanded(true, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try{
            ((MainActivity) getActivity()).updateToolbarState(true,false, true);
        } catch (Exception ex)
        {
            ex.printStackTrace();
        }
        super.onResume();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        try {
            getActivity().setTitle(getString(R.string.schedule_meal_plan));
        } catch (Exception e)
        {
            e.printStackTrace();
            // If the title can't be set, the method stops here and no listeners are attached,
            // leaving the screen unresponsive.
            return;
        }
        try {
            // Expects a Serializable Recipe under "recipe" in the arguments. A missing bundle
            // throws into the outer catch and likewise leaves the listeners unattached.
            recipe = (Recipe) getArguments().getSerializable("recipe");
            try {
                baseValues = ((MainActivity) getActivity()).baseValues;
            } catch (Exception e)
            {
                // Fallback used when the host isn't MainActivity or reading its field fails.
                baseValues = new BaseValues(getActivity(), null,null);
            }
            mealPlannerDb = new mealplanner_SqlOperations(getActivity());
            final EditText eventNameEdit = view.findViewById(R.id.event_name_edittext);
            TextView eventNameText = view.findViewById(R.id.event_name_text);
            coverImage = view.findViewById(R.id.planner_cover_image);
            CardView saveCard = view.findViewById(R.id.card_view);
            CardView dateCard = view.findViewById(R.id.card_view2);
            eventNameText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                }
            });
            SimpleDateFormat dateFormatter = new SimpleDateFormat("dd/MM/yy", Locale.ENGLISH);
            DateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.US);
            // The calendar starts at the current moment, so fields the pickers don't set, such as
            // seconds, keep their current values.
            calendar = Calendar.getInstance();
            int hour = calendar.get(calendar.HOUR_OF_DAY);
            // The initial cover follows the current hour: morning before 11, lunch from 11 to 15,
            // dinner otherwise.
            if (hour < 11) {
                coverImage.setImageResource(R.drawable.planner_morning);
            } else if (hour < 16) {
                coverImage.setImageResource(R.drawable.planner_lunch);
            } else if (hour >= 16){
                coverImage.setImageResource(R.drawable.planner_dinner);
            }
            eventNameEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    // The label mirrors the raw text while matching uses a lowercased copy, so
                    // "BBQ Night" still matches "bbq".
                    eventNameText.setText(eventNameEdit.getText().toString());
                    eventName = eventNameEdit.getText().toString().toLowerCase();
                    if (eventName.contains("birthday") || eventName.contains("anniversary") || eventName.contains("wedding") || eventName.contains("get together")) {
                        coverImage.setImageResource(R.drawable.planner_bday_shadow);
                    } else if (eventName.contains("party") || eventName.contains("bbq") || eventName.contains("barbecue") || eventName.contains("barbeque") || eventName.contains("fun")) {
                        coverImage.setImageResource(R.drawable.planner_bbq_party);
                    } else if (eventName.contains("morning") || eventName.contains("wake up") || eventName.contains("early") || eventName.contains("breakfast") || eventName.contains("starter")) {
                        coverImage.setImageResource(R.drawable.planner_morning);
                    } else if (eventName.contains("dinner") || eventName.contains("supper") || eventName.contains("date")) {
                        coverImage.setImageResource(R.drawable.planner_dinner);
                    } else if (eventName.contains("lunch") || eventName.contains("meal") || eventName.contains("family")) {
                        coverImage.setImageResource(R.drawable.planner_lunch);
                    } else {
                        // A name with no keyword leaves the current image in place rather than
                        // resetting it.
                        return;
                    }
                }

                @Override
                public void afterTextChanged(Editable editable) {

                }
            });

            dateCard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        Calendar now = Calendar.getInstance();
                        // Opens with today preselected; the chosen date is delivered to onDateSet.
                        DatePickerDialog dpd = DatePickerDialog.newInstance(
                                AddToMealPlannerFragment.this,
                                now.get(Calendar.YEAR),
                                now.get(Calendar.MONTH),
                                now.get(Calendar.DAY_OF_MONTH)
                        );
                        dpd.show(getActivity().getFragmentManager(), "Datepickerdialog");
                    } catch (Exception ex)
                    {
                        ex.printStackTrace();
                    }
                }
            });

            saveCard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Quotes and commas are stripped for the duplicate check, which strips the
                    // stored names the same way; the insert below stores the unmodified text.
                    String mealPlanerTitle = eventNameEdit.getText().toString().replace("'","").replace(",","");
                    // Both strings are filled by the picker callbacks. Until a date and then a
                    // time have been chosen, save stops with a toast and the database is never
                    // opened.
                    if (!(eventDate != null && eventDate.isEmpty() == false && eventTime != null && eventTime.isEmpty() == false))
                    {
                        Toast.makeText(getActivity(), "Please select a date and time", Toast.LENGTH_LONG).show();
                        return;
                    }
                    // A name made only of quotes and commas strips to empty and is rejected like a
                    // blank name.
                    if (!mealPlanerTitle.equals("")) {
                        mealPlannerDb.open();
                        // A duplicate title closes the database and returns without saving.
                        if (mealPlannerDb.checkPlannerExist(mealPlanerTitle)) {
                            mealPlannerDb.close();
                            Snackbar.make(view, getString(R.string.planner_exists), Snackbar.LENGTH_LONG).show();
                            return;
                        }
                        try{
                            Log.e("meal plan times", eventDate + eventTime);
                        } catch (Exception ex)
                        {
                            ex.printStackTrace();
                        }
                        // Stores the recipe's name, short code and image URL alongside the
                        // formatted date and time. The database is closed right after, before
                        // reminders are scheduled.
                        mealPlannerDb.insert_mealplan(eventNameEdit.getText().toString(), recipe.getRecipeName(), recipe.getShortCode(), eventDate, eventTime, recipe.getImgUrl());
                        mealPlannerDb.close();
                        try {
                            // Reminders are scheduled only when notification permission is granted
                            // and the "push_toggle" preference, read from a file named after the
                            // package, is true or unset. A failure here is printed and saving
                            // continues.
                            if (ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED) {
                                SharedPreferences prefs = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
                                if (prefs.getBoolean("push_toggle", true)) {
                                    scheduleNotification(buildNotification("Prepare for your planned meal", eventNameEdit.getText().toString()), 5000, -24);
                                    scheduleNotification(buildNotification("Your planned meal is coming up.", eventNameEdit.getText().toString()), 5000, -1);
                                }
                            }
                        } catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                        // Static flag raised on every successful save, after the row is stored.
                        BaseValues.mealPlanCreated = true;
                        HashMap<String, String> param = new HashMap<String, String>();
                        param.put("planner title", eventNameEdit.getText().toString());
                        try {
                            // The base address is decoded from Base64 at run time. The event name,
                            // date, time and recipe code are then appended as query parameters,
                            // with the name and time URL-encoded and the date as formatted,
                            // followed by whatever append_UrlParameters returns.
                            String mealPlannerURL = new String(Base64.decode("aHR0cHM6Ly9jb29rYm9va3JlY2lwZXMuaW4vc2VjdXJlLnBocD9zcmNsb2M9dXNhZ2VfZGF0YV91cmw=", Base64.DEFAULT)) + "&mealplanner" + "&event=" + URLEncoder.encode(eventNameEdit.getText().toString()) + "&eventdate=" + eventDate + "&eventtime=" + URLEncoder.encode(eventTime) + "&code=" + recipe.getShortCode() + "&ingredients=" + "1" +  baseValues.append_UrlParameters();
                            baseValues.sendMealPlannerData(mealPlannerURL);
                        } catch (Exception e){
                            e.printStackTrace();
                        }
                        try {
                            BaseValues.logAnalytics("MealPlanner", "New mealplan created", eventNameEdit.getText().toString() + " #" + recipe.getShortCode(), false);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            // Leaves the screen through the activity's back handling, which the
                            // callback registered in onCreate routes to
                            // MainActivity.handleBackPressed.
                            getActivity().onBackPressed();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        Snackbar.make(view, getString(R.string.planner_name_empty), Snackbar.LENGTH_LONG).show();
                        return;
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // Logged after setup whether or not setup succeeded; a null recipe throws here and is
            // only printed.
            BaseValues.logAnalytics("MealPlanner", "Mealplanner page loaded", recipe.getRecipeName() + " #" + recipe.getShortCode(), true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
