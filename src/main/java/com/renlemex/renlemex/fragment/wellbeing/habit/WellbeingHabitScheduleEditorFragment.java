/*
 * Lets the user choose the weekdays and times of day a habit is scheduled for, plus a do-after cue
 * and a reminder time for each of four time-of-day slots, and then save or remove that schedule.
 * onCreateView loads the habit from Realm, or from the network and then Realm, fetches the server
 * schedule, and setupList turns everything into a flat list of ListItem rows that EditorAdapter
 * renders by view type. Weekday choices live in DayViewModel.days and per-slot cues and reminders
 * in afterReminderData, and updateSchedule sends both. Requests run on plain threads and post to
 * DayViewModel LiveData, whose observers write Realm, rebuild the list, resend after a token
 * refresh on error code 503, or navigate back after a save. The do-after choice comes back through
 * the activity-scoped list view model and is applied in onResume.
 */
package com.renlemex.renlemex.fragment.wellbeing.habit;

import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestBuilder;
import com.google.gson.annotations.SerializedName;

import com.renlemex.renlemex.R;
import com.renlemex.renlemex.activity.MainActivity;
import com.renlemex.renlemex.data.entity.ListItem;
import com.renlemex.renlemex.data.entity.wellbeing.habit.DayTime;
import com.renlemex.renlemex.data.entity.wellbeing.habit.Habit;
import com.renlemex.renlemex.data.entity.wellbeing.habit.HabitLog;
import com.renlemex.renlemex.data.entity.wellbeing.habit.HabitSchedule;
import com.renlemex.renlemex.data.entity.wellbeing.habit.HabitScheduleDay;
import com.renlemex.renlemex.data.network.json.wellbeing.habit.HabitResponse;
import com.renlemex.renlemex.data.network.json.wellbeing.habit.HabitScheduleResponse;
import com.renlemex.renlemex.data.network.json.wellbeing.habit.HabitScheduleUpdateResponse;
import com.renlemex.renlemex.fragment.shared.AddAndSelectListFragment;
import com.renlemex.renlemex.fragment.shared.NavigableFragment;
import com.renlemex.renlemex.fragment.shared.NavigationBarHolderFragment;
import com.renlemex.renlemex.navigator.Navigator;
import com.renlemex.renlemex.utils.DateUtil;
import com.renlemex.renlemex.utils.ViewUtils;

import io.realm.RealmQuery;
import io.realm.Realm;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Locale;

/**
 * Edits the schedule of the habit named by the ARG_HABIT_ID argument. It owns a Realm instance
 * opened in onCreateView; row state lives in items, while edits that must survive re-creation live
 * in DayViewModel and in afterReminderData, which onSaveInstanceState writes out.
 */
public class WellbeingHabitScheduleEditorFragment extends Fragment {

    /**
     * Backstack tag given to the Navigator when launchAddSelectList pushes the do-after list
     * picker.
     */
    public static String BACKSTACK_TAG = "_wellbeingHabitScheduleEditorFragment";

    /**
     * Bundle keys read in onCreateView. A missing habit id reads as -1, and getHabitFromDatabase
     * skips its query for any id of zero or less.
     */
    public static final String ARG_HABIT_ID = "_habitId";
    public static final String ARG_FROM_CHALLENGE = "_fromChallengeScreen";
    /**
     * When true in the arguments, a successful save or removal pops the backstack to the pomodoro
     * timer entry instead of the default target.
     */
    public static final String ARG_FROM_POMODORO = "_fromPomodoro";

    private EditorAdapter adapter;
    private LinearLayoutManager layoutManager;
    private RecyclerView rvItems;
    private FrameLayout flBlocker;
    private Toolbar tbToolbar;

    private Habit habit;
    private int habitId;
    private HabitSchedule schedule;
    /**
     * Rows shown by EditorAdapter, in display order. setupList clears and refills it, so a stored
     * adapter position such as itemPositionCallingForList refers to the layout built by the latest
     * setupList call.
     */
    private ArrayList<ListItem> items = new ArrayList<>();

    private Realm realm;
    private DayViewModel dayViewModel;
    /**
     * Scoped to the activity rather than this fragment, so the AddAndSelectListFragment pushed by
     * launchAddSelectList can leave its result there and onResume can read it after returning.
     */
    private AddAndSelectListFragment.AddAndSelectListViewModel selectListViewModel;
    /**
     * Also activity-scoped; a successful save posts the current time to its updateTime.
     */
    private NavigationBarHolderFragment.NavigationBarViewModel navigationBarViewModel;
    private SharedPreferences sp;
    private Handler handler;

    /**
     * View-type ids returned by each ListItem subclass and switched on by EditorAdapter and
     * EditorDecoration; each value must stay distinct or a row would be bound with the wrong view
     * holder.
     */
    private final int TYPE_TITLE = 1;
    private final int TYPE_HABIT = 2;
    private final int TYPE_HEADING = 3;
    private final int TYPE_DATE = 4;
    private final int TYPE_DATE_WEEK = 5;
    private final int TYPE_INFO_BOX = 6;
    private final int TYPE_BUILDING = 7;
    private final int TYPE_REMINDER_TOP = 8;
    private final int TYPE_REMINDER_ITEM = 9;
    private final int TYPE_REMINDER_ADD = 10;
    private final int TYPE_REMINDER_BOTTOM = 11;
    private final int TYPE_BUTTON = 12;
    private final int TYPE_MINI_HABIT = 13;
    private final int TYPE_DESCRIPTION = 14;

    /**
     * Passed as the history tag to the picker and compared with selectListViewModel.getTag() in
     * onResume, so a result left by some other use of the picker is not consumed here.
     */
    private final String LIST_SELECTION_TAG =
            "WELLBEING_HABIT_DO_AFTER";

    private int paddingMedium;
    private int paddingLarge;

    /**
     * Measured in onCreateView and used by EditorDecoration to centre the habit row horizontally.
     */
    private int screenWidth = 0;
    private int habitWidth = 0;

    /**
     * Two-digit zero-padded formatter used by BuildingItem.getTime: 7 becomes 07, while 12 stays
     * 12.
     */
    private DecimalFormat decimalFormat = new DecimalFormat("#00");
    /**
     * Formats picked reminder times as 24-hour HH:mm text, the same shape the bind code later
     * splits on the colon to parse back.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());

    /**
     * Per-slot cue and reminder entries sent with each save. Because additions go through
     * setAfterReminderDataForTimeOfDay, the list holds at most one entry per time-of-day id;
     * onCreateView restores it from the saved state.
     */
    private ArrayList<ScheduleAfterReminderData> afterReminderData = new ArrayList<>();
    /**
     * Adapter position of the BuildingItem that opened the do-after picker; -1 means no picker
     * result is awaited, and onResume ignores the view model until this is set.
     */
    private int itemPositionCallingForList = -1;
    private boolean fromChallengeScreen = false;
    private boolean fromPomodoro = false;
    /**
     * The 503 retry in the update observer reads this flag to choose between resending the save
     * and resending the removal.
     */
    private boolean isUpdate = true; // Used to determine whether we updated the schedule or remove the habit from a schedule

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // The shared recycler layout supplies the toolbar, the list and the flBlocker overlay that
        // covers the screen while a save or removal is in flight.
        View view = getLayoutInflater().inflate(R.layout.fragment_common_recycler, container, false);

        handler = new Handler(Looper.getMainLooper());

        // Shared preferences
        sp = PreferenceManager.getDefaultSharedPreferences(getActivity());

        // UI
        tbToolbar = view.findViewById(R.id.tbToolbar);
        rvItems = view.findViewById(R.id.rvItems);
        flBlocker = view.findViewById(R.id.flBlocker);

        // Realm
        realm = Realm.getDefaultInstance();

        // Extract arguments
        if (getArguments() != null) {
            // Both values keep their defaults when the argument is absent.
            habitId = getArguments().getInt(ARG_HABIT_ID, -1);
            fromPomodoro = getArguments().getBoolean(ARG_FROM_POMODORO, false);
        }

        // Extract saved data
        if (savedInstanceState != null) {
            // Restores the cue and reminder edits and the pending picker position after
            // re-creation; the weekday choices live in the fragment-scoped DayViewModel, which
            // already survives configuration changes.
            afterReminderData = savedInstanceState.getParcelableArrayList("afterReminderData");
            itemPositionCallingForList = savedInstanceState.getInt("itemPositionCallingForList",
                    itemPositionCallingForList);
        }

        // ViewModel
        dayViewModel = ViewModelProviders.of(this).get(DayViewModel.class);
        selectListViewModel = ViewModelProviders.of(getActivity())
                .get(AddAndSelectListFragment.AddAndSelectListViewModel.class);
        navigationBarViewModel = ViewModelProviders.of(getActivity()).get(NavigationBarHolderFragment.NavigationBarViewModel.class);

        // Set up toolbar
        tbToolbar.setTitle(R.string.habits_title);
        tbToolbar.setNavigationIcon(R.drawable.ic_back);
        tbToolbar.setNavigationContentDescription(R.string.accessibility_back);
        tbToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });

        // Set up toolbar menu
        tbToolbar.inflateMenu(R.menu.habit_schedule_editor);
        // The submit action and the Save button in the list run the same three steps: mark the
        // request as an update for the 503 retry, send the schedule, and ask the activity to
        // update the user's time zone.
        tbToolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
               if (item.getItemId() == R.id.action_submit) {
                    isUpdate = true;
                    updateSchedule();
                    // Called right after the request thread starts, without waiting for its
                    // response.
                    updateUserTimeZone();

                    return true;
                }
                return false;
            }
        });

        // RV
        adapter = new EditorAdapter();
        layoutManager = new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);
        rvItems.setAdapter(adapter);
        rvItems.setLayoutManager(layoutManager);
        rvItems.addItemDecoration(new EditorDecoration());

        // Get screen width
        Point size = new Point();
        // Full display width in pixels; the habit row's side insets are derived from it.
        getActivity().getWindowManager().getDefaultDisplay().getSize(size);
        screenWidth = size.x;

        // Get habit width
        habitWidth = getResources().getDimensionPixelSize(R.dimen.habit_item_width);

        // Values
        paddingMedium = (int)getResources().getDimension(R.dimen.padding_medium);
        paddingLarge = (int)getResources().getDimension(R.dimen.padding_large);

        // Set up observers
        setupObservers();

        // Make sure we have the wellbeing habit info populated
        RealmQuery<Habit> query = realm.where(Habit.class);
        // The habit must be in Realm before getScheduleFromDatabase or setupList run, since both
        // read it without a null check.
        query.equalTo("id", habitId);
        habit = query.findFirst();

        // Network request to get latest details
        if (habit == null) {
            // No local habit: the habit observer stores the fetched habit, reloads it and only
            // then loads the schedule, so no rows appear until that response arrives.
            getHabitFromNetwork();
        } else {
            // Local habit: the network fetch refreshes Realm later through the schedule observer,
            // while the local read shows the stored schedule right away.
            getScheduleFromNetwork();
            getScheduleFromDatabase();
        }

        // Runs after any local schedule has been read. With a stored schedule,
        // createScheduleFormData has already filled slots 1 to 4, so no default is added; with
        // none, or while the habit is still being fetched, all four default entries are added, to
        // be replaced by schedule values when they arrive.
        createDefaultScheduleData();

        return view;
    }

    /**
     * Reads the stored schedule for the current habit, seeds the form from it and rebuilds the
     * list; habit must be non-null. With no stored schedule only setupList runs, so the list has
     * no Remove button and the weekday grid starts empty.
     */
    private void getScheduleFromDatabase() {
        RealmQuery<HabitSchedule> query = realm.where(HabitSchedule.class);
        query.equalTo("habitId", habit.getId());
        schedule = query.findFirst();

        if (schedule != null) {

            createScheduleFormData();

            // Get schedule data
            if (dayViewModel.days.getValue() == null) {
                // Weekday choices are seeded only when DayViewModel has none, so a reload after
                // the network response, or after re-creation, does not overwrite ticks the user
                // has already changed.
                ArrayList<ScheduleData> scheduleData = new ArrayList<>();
                for (int i = 0; i < schedule.getDays().size(); i++) {
                    HabitScheduleDay scheduleDay = schedule.getDays().get(i);
                    scheduleData.add(
                            new ScheduleData(scheduleDay.getWeekDayId(), scheduleDay.getDayTimeId())
                    );
                }

                // Sort schedule data
                Collections.sort(scheduleData, DateUtil.scheduleDataComparator);

                // setValue is used because this runs on the main thread; observers, including the
                // one the habit row registers on bind, receive the sorted list.
                dayViewModel.days.setValue(scheduleData);
            }
        }

        // Populate list
        setupList();
    }

    /**
     * Gives each of the four time-of-day slots a default reminder entry, marked isDefault, with no
     * do-after value. A slot that already has an entry keeps it, because
     * setAfterReminderDataForTimeOfDay only adds to empty slots.
     */
    private void createDefaultScheduleData() {
        int[] timeOfDY = {1, 2, 3, 4};

        // Reminder defaults matched to timeOfDY by index: slot 1 gets 11:00, slot 2 gets 15:00,
        // slot 3 gets 20:00 and slot 4 gets 15:00.
        String[] defaultTimes = {"11:00", "15:00", "20:00", "15:00"};
        for (int i = 0; i < timeOfDY.length; i++) {
            setAfterReminderDataForTimeOfDay(new ScheduleAfterReminderData(timeOfDY[i],
                            -1,
                            null,
                            -1,
                            defaultTimes[i],
                            true));
        }
    }

    /**
     * Adds an entry for each time of day from the stored schedule's do-after and reminder values.
     * An entry made from the built-in defaults is replaced; any other entry for a slot is left
     * unchanged. This is only called with schedule non-null, because the getters below read it.
     */
    private void createScheduleFormData() {
        if (habit != null) {
            int[] timeOfDY = {1, 2, 3, 4};

            for (int i = 0; i < timeOfDY.length; i++) {

                // A slot with no entry is handled like a default one, so it too is filled from the
                // stored schedule.
                boolean isDefault = true;

                // Get ScheduleAfterReminderData object from array
                ScheduleAfterReminderData data =
                        getAfterReminderDataForTimeOfDay(timeOfDY[i]);

                // Retrieve data from Schedule object from time of day
                String afterValue = getHabitDoAfterForTimeOfDay(timeOfDY[i]);
                String reminderValue = getHabitReminder(timeOfDY[i]);

                // Fall back to afterReminderData values where the Schedule object has none
                if (data != null) {
                    // An entry that is not a default is left untouched below. Example: a stored
                    // morning reminder of null over the default morning entry gives a new morning
                    // entry whose reminder is still 11:00, now with isDefault false.
                    isDefault = data.isDefault();

                    if (afterValue == null &&  data.getAfterValue() != null) {
                        afterValue = data.getAfterValue();
                    }
                    if (reminderValue == null &&  data.getReminderValue() != null) {
                        reminderValue = data.getReminderValue();
                    }
                }

                // Add data to list
                if (isDefault) {
                    // The old entry must be removed first: setAfterReminderDataForTimeOfDay
                    // ignores a slot that already has an entry, so without the removal the default
                    // would stay in place.
                    removeReminderDataForTimeOfDay(timeOfDY[i]);
                    setAfterReminderDataForTimeOfDay(
                            new ScheduleAfterReminderData(timeOfDY[i],
                                    -1,
                                    afterValue,
                                    -1,
                                    reminderValue));
                }
            }
        }
    }

    /**
     * Linear search that returns the first entry for the slot, or null when the slot has none;
     * callers that get an entry edit it in place, which changes what updateSchedule sends.
     */
    private ScheduleAfterReminderData getAfterReminderDataForTimeOfDay(int timeOfDayId) {

        ScheduleAfterReminderData data = null;

        for (int i = 0; i < afterReminderData.size(); i++) {
            if (afterReminderData.get(i).getTimeOfDayId() == timeOfDayId) {
                data = afterReminderData.get(i);

                break;
            }
        }

        return data;
    }

    /**
     * Maps slot ids 1 to 4 to the schedule's morning, afternoon, evening and anytime do-after
     * text; any other id gives null. schedule must be non-null.
     */
    private String getHabitDoAfterForTimeOfDay(int timeOfDayId) {

        switch (timeOfDayId) {
            case 1:
                return schedule.getMorningAfter();

            case 2:
                return schedule.getAfternoonAfter();

            case 3:
                return schedule.getEveningAfter();

            case 4:
                return schedule.getAnytimeAfter();
        }

        return null;
    }

    /**
     * Same mapping as getHabitDoAfterForTimeOfDay, but for the stored reminder text.
     */
    private String getHabitReminder(int timeOfDayId) {

        switch (timeOfDayId) {
            case 1:
                return schedule.getMorningReminder();

            case 2:
                return schedule.getAfternoonReminder();

            case 3:
                return schedule.getEveningReminder();

            case 4:
                return schedule.getAnytimeReminder();
        }

        return null;
    }

    /**
     * Runs the request off the main thread and hands the result to dayViewModel.scheduleResponse,
     * whose observer stores it and rebuilds the list. The activity is read before the thread
     * starts, so the request is skipped once the fragment is detached.
     */
    private void getScheduleFromNetwork() {
        if (!isAdded()) return;
        final MainActivity activity = (MainActivity) getActivity();
        new Thread(new Runnable() {
            @Override
            public void run() {
                dayViewModel.scheduleResponse.postValue(
                        activity.getNetworking().getHabitSchedule(habitId));
            }
        }, "SCHEDULE_NETWORK_THREAD").start();
    }

    /**
     * Reloads the habit by id from this fragment's Realm instance, after the async transaction has
     * stored the fetched habit; for an id of zero or less habit is left unchanged.
     */
    private void getHabitFromDatabase() {
        if (habitId > 0) {
            RealmQuery<Habit> query = realm.where(Habit.class);
            query.equalTo("id", habitId);
            habit = query.findFirst();

            if (habit != null) {
                habit.isValid();
            }
        }
    }

    /**
     * Same pattern as getScheduleFromNetwork: the activity is captured on the main thread, the
     * request runs on its own thread, and the response reaches the habitResponse observer through
     * postValue.
     */
    private void getHabitFromNetwork() {
        if (!isAdded()) return;
        final MainActivity activity = (MainActivity) getActivity();
        new Thread(new Runnable() {
            @Override
            public void run() {
                dayViewModel.habitResponse.postValue(
                        activity.getNetworking().getHabit(habitId));
            }
        }, "HABIT_DETAIL_HABIT_GET_NETWORK").start();
    }

    /**
     * Registers the four DayViewModel observers with this fragment as lifecycle owner, so
     * responses posted from request threads are delivered on the main thread and only while the
     * fragment is at least started; a value posted while it is stopped is delivered when it starts
     * again.
     */
    private void setupObservers() {

        /**
         * Schedule update observer
         */
        dayViewModel.updateResponse.observe(
                this,
                new Observer<HabitScheduleUpdateResponse>() {
                    @Override
                    public void onChanged(final HabitScheduleUpdateResponse response) {
                        // Three outcomes: success writes the returned changes to Realm and
                        // navigates back, error code 503 hands the activity a token refresh with a
                        // resend, and any other error or a null response shows a dialog.
                        if (response != null) {
                            if (response.isSuccess()) {

                                // Make database changes
                                if (response.getData() != null) {
                                    if (response.getData().getLogs() != null) {

                                        /**
                                         * Remove deleted logs from realm
                                         */
                                        if (response.getData().getLogs().getDeleted() != null) {
                                            Log.d("DELETED", "getData().getLogs().getDeleted() != null");
                                            // An empty deleted array opens no transaction; a
                                            // non-empty one deletes the schedule row named in the
                                            // response and the listed logs in a single
                                            // transaction.
                                            if (response.getData().getLogs().getDeleted().length > 0) {
                                                Log.d("DELETED", "getData().getLogs().getDeleted().length = "
                                                        + response.getData().getLogs().getDeleted().length);

                                                realm.executeTransaction(new Realm.Transaction() {
                                                    @Override
                                                    public void execute(Realm realm) {
                                                        Log.d("DELETED", "Execute");

                                                        // Realm's in() filter takes an array of boxed
                                                        // Integer values, so the ids are copied into one
                                                        // before the query.
                                                        Integer[] deletedHabitLogIds = new Integer[response.getData().getLogs().getDeleted().length];
                                                        for (int i = 0; i < response.getData().getLogs().getDeleted().length; i++) {
                                                            deletedHabitLogIds[i] = response.getData().getLogs().getDeleted()[i];
                                                        }

                                                        // Delete the schedule and the deleted logs
                                                        Log.d("DELETED", "habit schedule ID: " + response.getData().getHabitScheduleID());

                                                        RealmQuery<HabitSchedule> scheduleQuery = realm.where(HabitSchedule.class);
                                                        scheduleQuery.equalTo("id", response.getData().getHabitScheduleID());

                                                        scheduleQuery.findAll().deleteAllFromRealm();

                                                        RealmQuery<HabitLog> logQuery = realm.where(HabitLog.class);
                                                        logQuery.in("id", deletedHabitLogIds);

                                                        logQuery.findAll().deleteAllFromRealm();
                                                    }
                                                });
                                            } else {
                                                Log.d("DELETED", "getData().getLogs().getDeleted().length !> 0");
                                            }
                                        } else {
                                            Log.d("DELETED", "getData().getLogs().getDeleted == null");
                                        }

                                        /**
                                         * Update modified logs in realm
                                         */
                                        if (response.getData().getLogs().getModified() != null &&
                                                response.getData().getLogs().getModified().length > 0) {

                                            // Modified and inserted logs are both written with
                                            // insertOrUpdate, so a log already stored locally is
                                            // overwritten and a new one is added; each group gets
                                            // its own transaction.
                                            final ArrayList<HabitLog> modified = new ArrayList<HabitLog>(Arrays.asList(response.getData().getLogs().getModified()));
                                            realm.executeTransaction(new Realm.Transaction() {
                                                @Override
                                                public void execute(Realm realm) {
                                                    realm.insertOrUpdate(modified);
                                                }
                                            });
                                        }

                                        /**
                                         * Add new logs to realm
                                         */
                                        if (response.getData().getLogs().getInserted() != null &&
                                                response.getData().getLogs().getInserted().length > 0) {

                                            final ArrayList<HabitLog> toBeInserted = new ArrayList<HabitLog>(Arrays.asList(response.getData().getLogs().getInserted()));
                                            realm.executeTransaction(new Realm.Transaction() {
                                                @Override
                                                public void execute(Realm realm) {
                                                    realm.insertOrUpdate(toBeInserted);
                                                }
                                            });
                                        }
                                    }

                                    // The stored rows with this id are deleted and the server copy
                                    // inserted inside one transaction, so no query on this
                                    // instance sees the schedule missing in between.
                                    if (response.getData().getSchedule() != null) {

                                        /**
                                         * Update schedule
                                         */
                                        realm.executeTransaction(new Realm.Transaction() {
                                            @Override
                                            public void execute(Realm realm) {

                                                RealmQuery<HabitSchedule> scheduleQuery = realm.where(HabitSchedule.class);
                                                scheduleQuery.equalTo("id", response.getData().getSchedule().getId());

                                                scheduleQuery.findAll().deleteAllFromRealm();

                                                realm.insertOrUpdate(response.getData().getSchedule());
                                            }
                                        });
                                    }

                                    // Notify navigation bar of the update
                                    navigationBarViewModel.updateTime.postValue(System.currentTimeMillis());
                                }

                                // Go back to previous screen
                                if (fromPomodoro) {
                                    // Pops to the pomodoro timer entry when the editor was opened
                                    // from there, otherwise to the tag given below; both pass the
                                    // parent fragment and the activity to the Navigator.
                                    Log.d("SCHEDULE", "from Pomodoro: true");
                                    Navigator.createFragmentBuilder(
                                            getParentFragment(), getActivity())
                                            .setPopBackstackTo("_pomodoroTimerFragment")
                                            .navigate();
                                }
                                else {
                                    Navigator.createFragmentBuilder(
                                            getParentFragment(), getActivity())
                                            .setPopBackstackTo("__VOIDITALL__")
                                            .navigate();
                                }
                            } else {
                                // For error 503 the stored auth token is handed to the activity's
                                // token refresh, together with a runnable that resends whichever
                                // request failed, chosen by isUpdate; the isAdded check keeps
                                // getActivity from being cast once the fragment is detached.
                                if (response.getError().getCode() == 503) {
                                    final String authToken = sp.getString("_authToken", "");
                                    if (isAdded()) {
                                        ((MainActivity)getActivity()).handleRefreshTokenRequest(authToken, false, new Runnable() {
                                            @Override
                                            public void run() {
                                                if (isUpdate) {
                                                    updateSchedule();
                                                } else {
                                                    removeHabitFromSchedule();
                                                }
                                            }
                                        });
                                    }
                                } else {
                                    // Show error dialog
                                    showError(response.getError().getDesc());
                                }
                            }
                        } else {
                            // Show error dialog
                            showError(getString(R.string.error_generic_unknown));
                        }

                        // Cleared on every path, including errors and a null response, so the
                        // blocker overlay is hidden once a response has been handled.
                        dayViewModel.networkInFlight.postValue(false);
                    }
                });
        /**
         * Network inflight observer
         */
        dayViewModel.networkInFlight.observe(
                this,
                new Observer<Boolean>() {
                    @Override
                    public void onChanged(Boolean networkInFlight) {
                        if (networkInFlight != null) {
                            // The blocker is shown while true and hidden while false; a null
                            // value, the initial state, leaves it as the layout set it.
                            flBlocker.setVisibility(networkInFlight ? View.VISIBLE : View.GONE);
                        }
                    }
                });
        /**
         * Schedule retrieval observer
         */
        dayViewModel.scheduleResponse.observe(
                this,
                new Observer<HabitScheduleResponse>() {
                    @Override
                    public void onChanged(final HabitScheduleResponse habitSchedulesResponse) {
                        if (habitSchedulesResponse != null) {
                            // On success the server schedule is written to Realm and
                            // getScheduleFromDatabase runs within the same transaction, which
                            // reseeds the form and rebuilds the list. A response without a
                            // schedule changes nothing, and errors other than 503 are not acted
                            // on.
                            if (habitSchedulesResponse.isSuccess()) {
                                if (habitSchedulesResponse.getData() != null) {
                                    if (habitSchedulesResponse.getData().getSchedule() != null) {

                                        /**
                                         * Get schedule details FROM network and update local DB
                                         */

                                        realm.executeTransaction(new Realm.Transaction() {
                                            @Override
                                            public void execute(Realm realm) {
                                                realm.insertOrUpdate(habitSchedulesResponse.getData().getSchedule());

                                                getScheduleFromDatabase();
                                            }
                                        });
                                    }
                                }
                            } else {
                                // For 503 the activity is handed a runnable that fetches the
                                // schedule again.
                                if (habitSchedulesResponse.getError().getCode() == 503) {
                                    final String authToken = sp.getString("_authToken", "");
                                    if (isAdded()) {
                                        ((MainActivity)getActivity()).handleRefreshTokenRequest(authToken, false, new Runnable() {
                                            @Override
                                            public void run() {
                                                getScheduleFromNetwork();
                                            }
                                        });
                                    }
                                }
                            }
                        }
                    }
                });
        /**
         * Habit retrieval observer
         */
        dayViewModel.habitResponse.observe(
                this,
                new Observer<HabitResponse>() {
                    @Override
                    public void onChanged(final HabitResponse habitResponse) {
                        if (habitResponse != null) {
                            if (habitResponse.isSuccess()) {
                                if (habitResponse.getData() != null) {
                                    // The habit is stored with an async transaction; the success
                                    // callback runs back on this thread, where it reloads the
                                    // habit from this fragment's Realm instance and then does the
                                    // same two schedule loads that onCreateView does for a local
                                    // habit.
                                    if (habitResponse.getData().getHabit() != null) {

                                        /**
                                         * Get habit details FROM network and update local DB
                                         */

                                        realm.executeTransactionAsync(new Realm.Transaction() {
                                            @Override
                                            public void execute(Realm realm) {
                                                realm.insertOrUpdate(habitResponse.getData().getHabit());
                                            }
                                        }, new Realm.Transaction.OnSuccess() {
                                            @Override
                                            public void onSuccess() {
                                                getHabitFromDatabase();

                                                // Network request to get latest details
                                                getScheduleFromNetwork();
                                                getScheduleFromDatabase();
                                            }
                                        });
                                    }
                                }
                            } else {
                                // For 503 the activity is handed a runnable that fetches the habit
                                // again.
                                if (habitResponse.getError().getCode() == 503) {
                                    final String authToken = sp.getString("_authToken", "");
                                    if (isAdded()) {
                                        ((MainActivity)getActivity()).handleRefreshTokenRequest(authToken, false, new Runnable() {
                                            @Override
                                            public void run() {
                                                getHabitFromNetwork();
                                            }
                                        });
                                    }
                                }
                            }
                        }
                    }
                });
    }

    /**
     * Pushes the AddAndSelectListFragment with the given title, hint and history tag, and
     * remembers which row asked so that onResume can apply the choice. The screen is added
     * relative to the parent fragment when there is one, which must then be a NavigableFragment,
     * and relative to the activity otherwise.
     */
    private void launchAddSelectList(int position, String title, String hint, String historyTag) {
        // Arguments
        Bundle extras = new Bundle();
        extras.putString("_title", title);
        extras.putString("_hint", hint);
        extras.putString("_historyTag", historyTag);

        Fragment fragment = new AddAndSelectListFragment();
        fragment.setArguments(extras);

        // Stored before navigating, so onSaveInstanceState also writes it if this fragment is
        // re-created while the picker is showing.
        itemPositionCallingForList = position;

        // Set up navigation
        Navigator.Builder navBuilder = null;
        // Make sure we navigate relative to our parent fragment
        if (getParentFragment() != null) {
            navBuilder = Navigator.Builder((NavigableFragment)getParentFragment());
        } else {
            navBuilder = Navigator.Builder(getActivity());
        }
        navBuilder.setFragment(fragment)
                .setBackstackTag(BACKSTACK_TAG)
                .setTransitionPreset(1)
                .navigate();
    }

    /**
     * Rebuilds every row from habit and schedule and refreshes the whole adapter. Order: title,
     * habit, optional mini-habit line, optional description, schedule heading, weekday header,
     * four weekday rows, building heading, info box, four building rows, a Remove button when a
     * schedule is stored, then Save and Cancel. habit must be non-null.
     */
    private void setupList() {

        items.clear();

        // Top title
        items.add(new TitleItem(
                getString(R.string.wellbeing_habit_schedule_editor_title)
        ));

        // Time-of-day ids shared by the weekday rows, the building rows and the afterReminderData
        // entries.
        int morning = 1;
        int afternoon = 2;
        int evening = 3;
        int anytime = 4;

        // Habit label and icon
        items.add(new HabitItem(habit));

        // Mini habit description
        if (habit.getMiniHabitTarget() > 0 && habit.getUnitName() != null &&
                habit.getUnitNamePlural() != null) {
            // The plural unit name is used for any target above one, so target 3 with plural
            // minutes gives 3 minutes, while target 1 uses the singular name; both names must be
            // non-null for the line to appear at all.
            if (habit.getMiniHabitTarget() > 1) {
                items.add(new MiniHabitItem(
                        habit.getMiniHabitTarget(),
                        habit.getUnitNamePlural())
                );
            } else {
                items.add(new MiniHabitItem(
                        habit.getMiniHabitTarget(),
                        habit.getUnitName())
                );
            }
        }

        // The description row appears only when the habit has a description; without it every
        // later position shifts up by one.
        if (habit.getDescription() != null) {
            items.add(new DescriptionItem(
                    habit.getDescription()));
        }

        // Schedule label
        items.add(new HeadingItem(
                getString(R.string.wellbeing_habit_schedule_editor_schedule)
        ));

        // Schedule headings
        items.add(new DateItem());
        items.add(new DateWeekItem(morning, DayTime.getDayTimeString(getContext(), morning)));
        items.add(new DateWeekItem(afternoon, DayTime.getDayTimeString(getContext(), afternoon)));
        items.add(new DateWeekItem(evening, DayTime.getDayTimeString(getContext(), evening)));
        // Only the last weekday row is flagged, and that is the row that shows the bottom divider
        // when bound.
        items.add(new DateWeekItem(anytime, DayTime.getDayTimeString(getContext(), anytime), true));

        // Habit building label
        items.add(new HeadingItem(
                getString(R.string.wellbeing_habit_schedule_editor_habit_building_title)
        ));
        // Info box
        items.add(new InfoBoxItem(
                getString(R.string.wellbeing_habit_schedule_editor_building_science)
        ));

        // Building sections
        items.add(new BuildingItem(morning, DayTime.getDayTimeString(getContext(), morning)));
        items.add(new BuildingItem(afternoon, DayTime.getDayTimeString(getContext(), afternoon)));
        items.add(new BuildingItem(evening, DayTime.getDayTimeString(getContext(), evening)));
        items.add(new BuildingItem(anytime, DayTime.getDayTimeString(getContext(), anytime)));

        // Remove habit button
        if (schedule != null) {
            // The Remove button is added only when a stored schedule exists, since
            // removeHabitFromSchedule needs its id.
            items.add(new ButtonItem(
                    getString(R.string.wellbeing_habit_schedule_editor_remove_habit),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Show warning
                            androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(getContext());
                            builder.setTitle(getString(R.string.wellbeing_habit_schedule_editor_remove_title));
                            builder.setMessage(getString(R.string.wellbeing_habit_schedule_editor_remove_desc));
                            builder.setPositiveButton(getString(R.string.generic_remove), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Remove habit
                                    dialog.dismiss();

                                    // Confirming sets isUpdate to false, so a 503 on this request
                                    // resends the removal rather than a save.
                                    dayViewModel.isDeleting = true;
                                    isUpdate = false;
                                    removeHabitFromSchedule();
                                }
                            });
                            builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            androidx.appcompat.app.AlertDialog dialog = builder.create();
                            dialog.show();
                        }
                    }
            ));
        }

        // Buttons
        items.add(new ButtonItem(
                getString(R.string.wellbeing_habit_schedule_editor_save_schedule),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        isUpdate = true;
                        updateSchedule();
                        updateUserTimeZone();
                    }
                }
        ));

        items.add(new ButtonItem(
                getString(android.R.string.cancel),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getActivity().onBackPressed();
                    }
                }
        ));

        // A full refresh is used because the number of rows and their types can change between
        // calls.
        adapter.notifyDataSetChanged();
    }

    /**
     * Sends the delete request for the stored schedule and reports through the same updateResponse
     * observer as a save, so success also deletes the schedule and the listed logs from Realm and
     * navigates back. Does nothing when detached or when no schedule is stored.
     */
    private void removeHabitFromSchedule() {
        if (!isAdded()) return;
        final MainActivity activity = (MainActivity) getActivity();
        // Network request to delete schedule
        if (schedule != null) {
            // setValue shows the blocker at once, since this runs on the main thread.
            dayViewModel.networkInFlight.setValue(true);

            // Get schedule ID here so we can use it from another thread
            final int habitScheduleId = schedule.getId();

            // Make request
            new Thread(new Runnable() {
                @Override
                public void run() {
                    dayViewModel.updateResponse.postValue(
                            activity.getNetworking().deleteHabitSchedule(habitScheduleId));
                }
            }, "REMOVE_HABIT_THREAD").start();
        }
    }

    /**
     * Sends the weekday choices from DayViewModel and the per-slot afterReminderData to the
     * server; the updateResponse observer handles the result. Returns early while a request is
     * marked in flight, and does nothing once detached.
     */
    private void updateSchedule() {
        if (!isAdded()) return;
        final MainActivity activity = (MainActivity) getActivity();
        // Make sure we're not already making a network request
        if (dayViewModel.networkInFlight.getValue() != null &&
                dayViewModel.networkInFlight.getValue()) {
            return;
        }

        // Set in flight
        dayViewModel.networkInFlight.postValue(true);

        // Request data
        final int habitId = habit.getId();
        // The habit id is read into a local before the thread starts, because Realm objects may
        // only be read on the thread that loaded them.
        new Thread(new Runnable() {
            @Override
            public void run() {
                dayViewModel.updateResponse.postValue(
                        activity.getNetworking().updateHabitSchedule(
                                habitId,
                                dayViewModel.days.getValue(),
                                afterReminderData
                        ));
            }
        }, "HABIT_SCHEDULE_UPDATE_THREAD").start();
    }


    /**
     * Update user timezone
     */
    private void updateUserTimeZone() {
        ((MainActivity) getActivity()).updateUserTimeZone();
    }

    /**
     * Applies the do-after choice made in the picker when this screen returns to the foreground.
     * The result is taken only when a row is waiting for it and the shared view model's tag is
     * this editor's tag, and the row at the stored position must still be a BuildingItem.
     */
    @Override
    public void onResume() {
        super.onResume();

        // Make sure the status bar is set
        ((MainActivity)getActivity()).setStatusBarColour(
                getResources().getColor(R.color.greyBackground), true);

        // Check list selection result
        if (selectListViewModel != null &&
                itemPositionCallingForList >= 0) {

            String selected = null;

            // pop() is called only after the tag matches, so a result meant for another caller is
            // left in the view model.
            if (LIST_SELECTION_TAG.equals(selectListViewModel.getTag())) {
                selected = selectListViewModel.pop();

                if (items.get(itemPositionCallingForList) instanceof BuildingItem) {
                    BuildingItem item = (BuildingItem) items.get(itemPositionCallingForList);

                    ScheduleAfterReminderData data =
                            getAfterReminderDataForTimeOfDay(item.getTimeOfDayId());

                    // An existing entry is edited in place and its do-after marked as set with
                    // afterId 1; a new entry carries no reminder. The call below adds only a new
                    // entry, since an existing one is already in the list.
                    if (data != null) {

                        // Data exists so we need to update the item in the list
                        data.setAfterId(1);
                        data.setAfterValue(selected);
                    } else {

                        // Does not exist. Need to instantiate and add to the list
                        data = new ScheduleAfterReminderData(
                                item.getTimeOfDayId(),
                                1,
                                selected,
                                -1,
                                null
                        );
                    }

                    setAfterReminderDataForTimeOfDay(data);

                    // Notify
                    adapter.notifyItemChanged(itemPositionCallingForList);
                }
            }
        }
    }

    /**
     * Writes the cue and reminder entries and the pending picker position; the weekday choices are
     * held by DayViewModel and are not written here.
     */
    @Override
    public void onSaveInstanceState(Bundle outstate) {
        super.onSaveInstanceState(outstate);

        outstate.putParcelableArrayList("afterReminderData", afterReminderData);
        outstate.putInt("itemPositionCallingForList", itemPositionCallingForList);
    }

    /**
     * Returns the index of the first add-reminder row, or 0 when the list has none.
     */
    private int getPositionOfNextTimeItem() {
        int position = 0;

        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getViewType() == TYPE_REMINDER_ADD) {
                position = i;
                break;
            }
        }

        return position;
    }

    /**
     * Finds the index in days of the entry for one weekday column and one time of day, or -1 when
     * that pair is not scheduled; a null list also gives -1. The loop does not stop at a match, so
     * with duplicates the last one wins: column 0 matched by entries at 1 and 4 returns 4.
     */
    private int getHabitSchedulePosition(ArrayList<ScheduleData> days,
                                         int dayPosition, DateWeekItem item) {

        int position = -1;

        // Get the schedule position
        if (days != null) {
            for (int i = 0; i < days.size(); i++) {
                ScheduleData data = days.get(i);

                if (DateUtil.convertServerDayToPosition(data.getDayOfWeek()) == dayPosition) {
                    if (data.getTimeOfDay() == item.getTimeOfDayId()) {
                        position = i;
                    }
                }
            }
        }

        return position;
    }

    /**
     * Adds data only when no entry with its time-of-day id is present, and otherwise leaves the
     * list as it is, so replacing an entry needs removeReminderDataForTimeOfDay first. The flag
     * stays true while no match has been found.
     */
    private void setAfterReminderDataForTimeOfDay(ScheduleAfterReminderData data) {
        boolean found = true;

        for (int i = 0; i < afterReminderData.size(); i++) {
            if (afterReminderData.get(i).getTimeOfDayId() == data.getTimeOfDayId()) {
                found = false;
                break;
            }
        }

        if (found)
            afterReminderData.add(data);
    }

    /**
     * Removes the first entry for the slot, if any; with at most one entry per slot this clears
     * the slot.
     */
    private void removeReminderDataForTimeOfDay(int timeOfDayId) {
        for (int i = 0; i < afterReminderData.size(); i++) {
            if (afterReminderData.get(i).getTimeOfDayId() == timeOfDayId) {
                afterReminderData.remove(i);
                break;
            }
        }
    }

    /**
     * Shows a single-button error dialog with the given text; it needs an attached context.
     */
    private void showError(String message) {
        // Show error dialog
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(getContext());
        builder.setTitle(R.string.generic_error);
        builder.setMessage(message);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        androidx.appcompat.app.AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Do-after cue and reminder settings for one time-of-day slot, sent with each save and
     * parcelled into the saved state. Ids are -1 when unset and become 1 when the user chooses a
     * value on this screen. isDefault marks the entries made by createDefaultScheduleData, which
     * createScheduleFormData may overwrite.
     */
    public static class ScheduleAfterReminderData implements Parcelable {

        private int timeOfDayId;
        private int afterId = -1;
        private String afterValue = null;
        private int reminderId = -1;
        private String reminderValue = null;
        private boolean isDefault = false;

        public static final Parcelable.Creator<ScheduleAfterReminderData> CREATOR =
                new Parcelable.Creator<ScheduleAfterReminderData>() {
                    @Override
                    public ScheduleAfterReminderData createFromParcel(Parcel in) {
                        return new ScheduleAfterReminderData(in);
                    }

                    @Override
                    public ScheduleAfterReminderData[] newArray(int size) {
                        return new ScheduleAfterReminderData[size];
                    }
                };

        /**
         * Leaves isDefault false, so entries built with this constructor are never replaced by
         * createScheduleFormData.
         */
        public ScheduleAfterReminderData(int timeOfDayId, int afterId, String afterValue,
                                         int reminderId, String reminderValue) {
            this.timeOfDayId = timeOfDayId;
            this.afterId = afterId;
            this.afterValue = afterValue;
            this.reminderId = reminderId;
            this.reminderValue = reminderValue;
        }

        public ScheduleAfterReminderData(int timeOfDayId, int afterId, String afterValue,
                                         int reminderId, String reminderValue, boolean isDefault) {
            this.timeOfDayId = timeOfDayId;
            this.afterId = afterId;
            this.afterValue = afterValue;
            this.reminderId = reminderId;
            this.reminderValue = reminderValue;
            this.isDefault = isDefault;
        }

        /**
         * Reads the fields in the order writeToParcel writes them: three ints (time of day, after
         * id, reminder id), then two strings (after value, reminder value). A change to either
         * side must be matched on the other.
         */
        public ScheduleAfterReminderData(Parcel in) {
            int[] ints = new int[3];
            in.readIntArray(ints);

            String[] strings = new String[2];
            in.readStringArray(strings);

            timeOfDayId = ints[0];
            afterId = ints[1];
            reminderId = ints[2];
            afterValue = strings[0];
            reminderValue = strings[1];
        }

        public int getTimeOfDayId() {
            return timeOfDayId;
        }

        public void setTimeOfDayId(int timeOfDayId) {
            this.timeOfDayId = timeOfDayId;
        }

        public int getAfterId() {
            return afterId;
        }

        public void setAfterId(int afterId) {
            this.afterId = afterId;
        }

        public String getAfterValue() {
            return afterValue;
        }

        public void setAfterValue(String afterValue) {
            this.afterValue = afterValue;
        }

        public int getReminderId() {
            return reminderId;
        }

        public void setReminderId(int reminderId) {
            this.reminderId = reminderId;
        }

        public String getReminderValue() {
            return reminderValue;
        }

        public void setReminderValue(String reminderValue) {
            this.reminderValue = reminderValue;
        }

        public boolean isDefault() {
            return isDefault;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeIntArray(new int[] {timeOfDayId, afterId, reminderId});
            dest.writeStringArray(new String[] {afterValue, reminderValue});
        }
    }

    /**
     * Fragment-scoped state that outlives view re-creation: the chosen weekday and time-of-day
     * pairs, the three response channels written from request threads, and the in-flight flag that
     * drives the blocker.
     */
    public static class DayViewModel extends ViewModel {

        public boolean isDeleting = false;

        /**
         * Null until a schedule is loaded or the first tick is toggled; handleCheckboxTick treats
         * null as an empty list.
         */
        public MutableLiveData<ArrayList<ScheduleData> > days = new MutableLiveData<>();
        public MutableLiveData<HabitScheduleUpdateResponse> updateResponse = new MutableLiveData<>();
        public MutableLiveData<HabitScheduleResponse> scheduleResponse = new MutableLiveData<>();
        public MutableLiveData<HabitResponse> habitResponse = new MutableLiveData<>();
        /**
         * Null before the first request, which updateSchedule treats as not in flight.
         */
        public MutableLiveData<Boolean> networkInFlight = new MutableLiveData<>();

    }

    /**
     * One scheduled weekday and time-of-day pair; when Gson serialises it, the annotations give
     * the JSON keys weekDayID and dayTimeID.
     */
    public static class ScheduleData {

        @SerializedName("weekDayID")
        private int dayOfWeek;
        @SerializedName("dayTimeID")
        private int timeOfDay;

        public ScheduleData(int dayOfWeek, int timeOfDay) {
            this.dayOfWeek = dayOfWeek;
            this.timeOfDay = timeOfDay;
        }

        public int getDayOfWeek() {
            return dayOfWeek;
        }

        public int getTimeOfDay() {
            return timeOfDay;
        }

    }

    //region List item classes

    private class TitleItem extends ListItem {

        private String title;

        public TitleItem(String title) {
            this.title = title;
        }

        public String getTitle() {
            return title;
        }

        @Override
        public int getViewType() {
            return TYPE_TITLE;
        }
    }

    private class HabitItem extends ListItem {

        private Habit habit;

        public HabitItem(Habit h) {
            this.habit = h;
        }

        public Habit getHabit() {
            return habit;
        }

        @Override
        public int getViewType() {
            return TYPE_HABIT;
        }
    }

    private class HeadingItem extends ListItem {

        private String title;

        public HeadingItem(String title) {
            this.title = title;
        }

        public String getTitle() {
            return title;
        }

        @Override
        public int getViewType() {
            return TYPE_HEADING;
        }
    }

    private class DateItem extends ListItem {

        @Override
        public int getViewType() {
            return TYPE_DATE;
        }
    }

    private class DateWeekItem extends ListItem {

        private int timeOfDayId;
        private String title;
        private boolean lastItem = false;

        public DateWeekItem(int id, String title) {
            this.timeOfDayId = id;
            this.title = title;
        }

        public DateWeekItem(int id, String title, boolean lastItem) {
            this.timeOfDayId = id;
            this.title = title;
            this.lastItem = lastItem;
        }

        public int getTimeOfDayId() {
            return timeOfDayId;
        }

        public String getTitle() {
            return title;
        }

        public boolean isLastItem() {
            return lastItem;
        }

        @Override
        public int getViewType() {
            return TYPE_DATE_WEEK;
        }
    }

    private class InfoBoxItem extends ListItem {

        private String label;

        public InfoBoxItem(String label) {
            this.label = label;
        }

        public String getLabel() {
            return label;
        }

        @Override
        public int getViewType() {
            return TYPE_INFO_BOX;
        }
    }

    /**
     * Row for one slot's do-after cue and reminder. reminderHours and reminderMinutes are filled
     * from the stored reminder on bind and then used as the time picker's starting time.
     */
    private class BuildingItem extends ListItem {

        private int timeOfDayId;
        private String title;
        /**
         * The starting time is 12:00 until a reminder has been parsed for the row.
         */
        public int reminderHours = 12;
        public int reminderMinutes = 0;

        public BuildingItem(int timeOfDayId, String title) {
            this.timeOfDayId = timeOfDayId;
            this.title = title;
        }

        public int getTimeOfDayId() {
            return timeOfDayId;
        }

        public String getTitle() {
            return title;
        }

        /**
         * Zero-padded HH:mm text, so 7 hours and 5 minutes give 07:05.
         */
        public String getTime() {
            return decimalFormat.format(reminderHours) + ":" +
                    decimalFormat.format(reminderMinutes);
        }

        @Override
        public int getViewType() {
            return TYPE_BUILDING;
        }
    }

    private class ReminderTopItem extends ListItem {

        private String title;

        public ReminderTopItem(String title) {
            this.title = title;
        }

        public String getTitle() {
            return title;
        }

        @Override
        public int getViewType() {
            return TYPE_REMINDER_TOP;
        }
    }

    private class ReminderItem extends ListItem {

        private String title;

        public ReminderItem(String title) {
            this.title = title;
        }

        public String getTitle() {
            return title;
        }

        @Override
        public int getViewType() {
            return TYPE_REMINDER_ITEM;
        }
    }

    private class ReminderAddItem extends ListItem {

        @Override
        public int getViewType() {
            return TYPE_REMINDER_ADD;
        }
    }

    private class ReminderBottomItem extends ListItem {

        @Override
        public int getViewType() {
            return TYPE_REMINDER_BOTTOM;
        }
    }

    /**
     * Each button row carries its own click listener, which the adapter attaches on bind.
     */
    private class ButtonItem extends ListItem {

        private String label;
        private View.OnClickListener onClickListener;

        public ButtonItem(String label, View.OnClickListener onClickListener) {
            this.label = label;
            this.onClickListener = onClickListener;
        }

        public String getLabel() {
            return label;
        }

        public View.OnClickListener getOnClickListener() {
            return onClickListener;
        }

        @Override
        public int getViewType() {
            return TYPE_BUTTON;
        }
    }

    /**
     * Mini-habit target line; the unit name passed in is already singular or plural to suit units.
     */
    private class MiniHabitItem extends ListItem {

        private int units;
        private String unitName;

        public MiniHabitItem(int units, String unitName) {
            this.units = units;
            this.unitName = unitName;
        }

        public int getUnits() {
            return units;
        }

        public String getUnitName() {
            return unitName;
        }

        @Override
        public int getViewType() {
            return TYPE_MINI_HABIT;
        }

    }

    private class DescriptionItem extends ListItem {

        private String text;

        public DescriptionItem(String text) {
            this.text = text;
        }

        public String getText() {
            return text;
        }

        @Override
        public int getViewType() {
            return TYPE_DESCRIPTION;
        }

    }

    //endregion

    //region View holder classes

    private class TitleViewHolder extends RecyclerView.ViewHolder {

        public TextView title;

        public TitleViewHolder(View parent) {
            super(parent);

            // The title layout's root view must itself be a TextView, since it is cast directly.
            title = (TextView)parent;
        }
    }

    private class HabitViewHolder extends RecyclerView.ViewHolder {

        public ImageView image;
        public TextView title;
        public TextView monday;
        public TextView tuesday;
        public TextView wednesday;
        public TextView thursday;
        public TextView friday;
        public TextView saturday;
        public TextView sunday;
        public TextView[] days;

        public HabitViewHolder(View parent) {
            super(parent);

            image = parent.findViewById(R.id.ivImage);
            title = parent.findViewById(R.id.tvTitle);
            monday = parent.findViewById(R.id.tvMonday);
            tuesday = parent.findViewById(R.id.tvTuesday);
            wednesday = parent.findViewById(R.id.tvWednesday);
            thursday = parent.findViewById(R.id.tvThursday);
            friday = parent.findViewById(R.id.tvFriday);
            saturday = parent.findViewById(R.id.tvSaturday);
            sunday = parent.findViewById(R.id.tvSunday);

            // Ordered Monday to Sunday; the habit row's observer indexes this array with
            // DateUtil.convertServerDayToPosition.
            days = new TextView[] {monday, tuesday, wednesday, thursday, friday, saturday, sunday};

            // Remove all labels from being read out
            for (int i = 0; i < days.length; i++) {
                // A non-breaking space keeps each single-letter label from being read aloud; the
                // title's content description lists the scheduled days instead.
                days[i].setContentDescription("\u00a0");
            }
        }
    }

    private class HeadingViewHolder extends RecyclerView.ViewHolder {

        private TextView title;

        public HeadingViewHolder(View parent) {
            super(parent);

            title = parent.findViewById(R.id.tvTitle);
        }
    }

    private class DateViewHolder extends RecyclerView.ViewHolder {

        public TextView title;
        public TextView[] dayTextViews;

        public DateViewHolder(View parent) {
            super(parent);

            parent.setBackgroundColor(getResources().getColor(R.color.greyBackground));

            title = parent.findViewById(R.id.tvTopTitle);

            // Monday to Sunday, matching the order in which the bind code fills in the day names.
            dayTextViews = new TextView[] {
                    parent.findViewById(R.id.chkMonday),
                    parent.findViewById(R.id.chkTuesday),
                    parent.findViewById(R.id.chkWednesday),
                    parent.findViewById(R.id.chkThursday),
                    parent.findViewById(R.id.chkFriday),
                    parent.findViewById(R.id.chkSaturday),
                    parent.findViewById(R.id.chkSunday),
            };
        }
    }

    private class DateWeekViewHolder extends RecyclerView.ViewHolder {

        public TextView title;
        public View vDividerBottom;
        public FrameLayout[] dayContainers;
        public ImageView[] dayTicks;

        public DateWeekViewHolder(View parent) {
            super(parent);

            title = parent.findViewById(R.id.tvTitle);
            vDividerBottom = parent.findViewById(R.id.vDividerBottom);

            // Both arrays are indexed by weekday column 0 to 6, Monday first, which is how
            // handleCheckboxTick toggles and paints them.
            dayContainers = new FrameLayout[] {
                    (FrameLayout)parent.findViewById(R.id.flMonday),
                    (FrameLayout)parent.findViewById(R.id.flTuesday),
                    (FrameLayout)parent.findViewById(R.id.flWednesday),
                    (FrameLayout)parent.findViewById(R.id.flThursday),
                    (FrameLayout)parent.findViewById(R.id.flFriday),
                    (FrameLayout)parent.findViewById(R.id.flSaturday),
                    (FrameLayout)parent.findViewById(R.id.flSunday)
            };

            dayTicks = new ImageView[] {
                    (ImageView)parent.findViewById(R.id.ivTickMonday),
                    (ImageView)parent.findViewById(R.id.ivTickTuesday),
                    (ImageView)parent.findViewById(R.id.ivTickWednesday),
                    (ImageView)parent.findViewById(R.id.ivTickThursday),
                    (ImageView)parent.findViewById(R.id.ivTickFriday),
                    (ImageView)parent.findViewById(R.id.ivTickSaturday),
                    (ImageView)parent.findViewById(R.id.ivTickSunday)
            };
        }
    }

    private class InfoBoxViewHolder extends RecyclerView.ViewHolder {

        public TextView title;

        public InfoBoxViewHolder(View parent) {
            super(parent);

            title = parent.findViewById(R.id.tvTitle);
        }
    }

    private class BuildingViewHolder extends RecyclerView.ViewHolder {

        public TextView title;
        public LinearLayout after;
        public TextView afterLabel;
        public LinearLayout reminder;
        public TextView reminderLabel;

        public BuildingViewHolder(View parent) {
            super(parent);

            title = parent.findViewById(R.id.tvTitle);
            after = parent.findViewById(R.id.llAfter);
            afterLabel = parent.findViewById(R.id.tvAfterLabel);
            reminder = parent.findViewById(R.id.llReminder);
            reminderLabel = parent.findViewById(R.id.tvReminderLabel);
        }
    }

    private class ReminderTopViewHolder extends RecyclerView.ViewHolder {

        public TextView title;

        public ReminderTopViewHolder(View parent) {
            super(parent);

            title = parent.findViewById(R.id.tvTitle);
        }
    }

    private class ReminderViewHolder extends RecyclerView.ViewHolder {

        public TextView title;
        public ImageButton icon;

        public ReminderViewHolder(View parent) {
            super(parent);

            icon = parent.findViewById(R.id.ivIcon);
            title = parent.findViewById(R.id.tvTitle);
        }
    }

    private class ReminderAddViewHolder extends RecyclerView.ViewHolder {

        public TextView title;
        public ImageButton icon;

        public ReminderAddViewHolder(View parent) {
            super(parent);

            icon = parent.findViewById(R.id.ivIcon);
            title = parent.findViewById(R.id.tvTitle);

            // The add icon and label never change, so they are set once when the holder is created
            // rather than on each bind.
            Drawable icPlus = ViewUtils.tintDrawable(getResources().getDrawable(R.drawable.ic_add_small),
                    getResources().getColor(R.color.greyDark));

            icon.setImageDrawable(icPlus);
            title.setText(R.string.wellbeing_habit_schedule_editor_reminder_add_time);
        }
    }

    private class ReminderBottomViewHolder extends RecyclerView.ViewHolder {

        public ReminderBottomViewHolder(View parent) {
            super(parent);
        }
    }

    private class ButtonViewHolder extends RecyclerView.ViewHolder {

        public Button button;

        public ButtonViewHolder(View parent) {
            super(parent);

            button = parent.findViewById(R.id.btnButton);
        }
    }

    private class MiniHabitViewHolder extends RecyclerView.ViewHolder {

        public TextView tvTarget;

        public MiniHabitViewHolder(View parent) {
            super(parent);

            tvTarget = parent.findViewById(R.id.tvMiniHabitTarget);
        }

    }

    private class DescriptionViewHolder extends RecyclerView.ViewHolder {

        public TextView text;
        public View dividerTop;
        public View dividerBottom;

        public DescriptionViewHolder(View parent) {
            super(parent);

            text = parent.findViewById(R.id.tvText);
            dividerTop = parent.findViewById(R.id.vDividerTop);
            dividerBottom = parent.findViewById(R.id.vDividerBottom);
        }
    }

    //endregion

    private class PairSpinnerAdapter extends BaseAdapter {

        /**
         * Spinner adapter over pairs of id and label: the label is shown and the id serves as the
         * item id.
         */
        private ArrayList<androidx.core.util.Pair<Integer, String> > data;

        public PairSpinnerAdapter(ArrayList<androidx.core.util.Pair<Integer, String> > data) {
            this.data = data;
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The pair's Integer id is widened to the long item id.
            return data.get(position).first;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return getViewInternal(position, convertView, parent, false);
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            return getViewInternal(position, convertView, parent, true);
        }

        private View getViewInternal(int position, View convertView, ViewGroup parent, boolean isDropDownView) {
            ViewHolder holder = null;

            // A row is inflated only when there is no view to reuse; the holder is stored as the
            // view's tag so reuse skips the view lookups.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.listitem_generic_simple_centre, parent, false);

                holder = new ViewHolder(convertView);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder)convertView.getTag();
            }

            androidx.core.util.Pair pair = data.get(position);

            holder.title.setText((CharSequence)pair.second);

            // The divider shows only in the open drop-down list, not in the closed spinner.
            holder.divider.setVisibility(isDropDownView ? View.VISIBLE : View.GONE);

            return convertView;
        }

        private class ViewHolder {
            public TextView title;
            public View divider;

            public ViewHolder(View v) {
                title = v.findViewById(R.id.tvTitle);
                divider = v.findViewById(R.id.vDivider);
            }
        }
    }

    /**
     * Adds spacing by view type; the last row's bottom inset is set afterwards, so it overrides
     * any bottom value from its type.
     */
    private class EditorDecoration extends RecyclerView.ItemDecoration {

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);

            int viewType = parent.getChildViewHolder(view).getItemViewType();
            int position = parent.getChildAdapterPosition(view);

            if (viewType == TYPE_HABIT) {
                // Equal left and right insets centre the habit row: with a 1080 px screen and a
                // 300 px habit width, each side gets 540 - 150 = 390 px, leaving 300 px for the
                // row.
                outRect.left = (screenWidth / 2) - (habitWidth / 2);
                outRect.right = (screenWidth / 2) - (habitWidth / 2);
            } else if (viewType == TYPE_HEADING) {
                outRect.top = paddingLarge;
                outRect.left = paddingLarge;
                outRect.right = paddingLarge;
                outRect.bottom = paddingMedium;
            } else if (viewType == TYPE_BUTTON) {
                outRect.left = paddingLarge;
                outRect.right = paddingLarge;
                outRect.top = paddingMedium;
                outRect.bottom = paddingMedium;
            } else if (viewType == TYPE_DESCRIPTION) {
                // The description gets twice the large padding above it and medium padding below.
                outRect.top = paddingLarge * 2;
                outRect.bottom = paddingMedium;
            }

            // Add large padding to last item
            if (position == items.size() - 1) {
                // With 20 rows, for example, the row at position 19 gets twice the large padding
                // below it.
                outRect.bottom = paddingLarge * 2;
            }
        }
    }

    /**
     * Binds the items list by view type, with each ListItem supplying its own type.
     */
    private class EditorAdapter extends RecyclerView.Adapter {

        @Override
        public int getItemViewType(int position) {
            return items.get(position).getViewType();
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

            View v = null;

            // One layout and holder per view type; an unknown type falls through to null.
            if (viewType == TYPE_TITLE) {
                // Title
                v = getLayoutInflater().inflate(R.layout.listitem_onboarding_generic_title_centre,
                        parent, false);
                return new TitleViewHolder(v);
            } else if (viewType == TYPE_HABIT) {
                // Habit headline
                v = getLayoutInflater().inflate(R.layout.listitem_wellbeing_habit_section_item,
                        parent, false);
                return new HabitViewHolder(v);
            } else if (viewType == TYPE_HEADING) {
                // Heading
                v = getLayoutInflater().inflate(R.layout.listitem_wellbeing_habit_schedule_title,
                        parent, false);
                return new HeadingViewHolder(v);
            } else if (viewType == TYPE_DATE) {
                // Date
                v = getLayoutInflater().inflate(R.layout.listitem_onboard_wellbeing_plan_date,
                        parent, false);
                return new DateViewHolder(v);
            } else if (viewType == TYPE_DATE_WEEK) {
                // Date week
                v = getLayoutInflater().inflate(R.layout.listitem_onboard_wellbeing_plan_date_week,
                        parent, false);
                return new DateWeekViewHolder(v);
            } else if (viewType == TYPE_INFO_BOX) {
                // Info box
                v = getLayoutInflater().inflate(R.layout.listitem_wellbeing_habit_schedule_info_box,
                        parent, false);
                return new InfoBoxViewHolder(v);
            } else if (viewType == TYPE_BUILDING) {
                // Habit building
                v = getLayoutInflater().inflate(R.layout.listitem_wellbeing_habit_schedule_building,
                        parent, false);
                return new BuildingViewHolder(v);
            } else if (viewType == TYPE_REMINDER_TOP) {
                // Reminder top item
                v = getLayoutInflater().inflate(R.layout.listitem_wellbeing_habit_schedule_reminder_top,
                        parent, false);
                return new ReminderTopViewHolder(v);
            } else if (viewType == TYPE_REMINDER_ITEM) {
                // Reminder item
                v = getLayoutInflater().inflate(R.layout.listitem_wellbeing_habit_schedule_reminder_item,
                        parent, false);
                return new ReminderViewHolder(v);
            } else if (viewType == TYPE_REMINDER_ADD) {
                // Add reminder item
                v = getLayoutInflater().inflate(R.layout.listitem_wellbeing_habit_schedule_reminder_item,
                        parent, false);
                // Shares the reminder item layout, and the holder sets the add icon and text
                // itself.
                return new ReminderAddViewHolder(v);
            } else if (viewType == TYPE_REMINDER_BOTTOM) {
                // Reminder bottom item
                v = getLayoutInflater().inflate(R.layout.listitem_wellbeing_habit_schedule_reminder_bottom,
                        parent, false);
                return new ReminderBottomViewHolder(v);
            } else if (viewType == TYPE_BUTTON) {
                // Button
                v = getLayoutInflater().inflate(R.layout.listitem_generic_pill_button, parent, false);
                return new ButtonViewHolder(v);
            } else if (viewType == TYPE_MINI_HABIT) {
                // Mini habit target
                v = getLayoutInflater().inflate(R.layout.listitem_wellbeing_habit_section_mini_description, parent, false);
                return new MiniHabitViewHolder(v);
            } else if (viewType == TYPE_DESCRIPTION) {
                // Habit description
                v = getLayoutInflater().inflate(R.layout.listitem_wellbeing_habit_description, parent, false);
                return new DescriptionViewHolder(v);
            }

            return null;
        }

        @Override
        public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, final int position) {

            // The view type is read from the item at this position, and each branch casts item and
            // holder to the matching classes, so the type constants and classes must stay paired.
            int viewType = items.get(position).getViewType();

            if (viewType == TYPE_TITLE) {
                // Title
                TitleItem item = (TitleItem)items.get(position);
                TitleViewHolder titleViewHolder = (TitleViewHolder) holder;
                titleViewHolder.title.setText(item.getTitle());
            } else if (viewType == TYPE_HABIT) {
                // Habit
                HabitItem item = (HabitItem)items.get(position);
                final HabitViewHolder hHolder = (HabitViewHolder) holder;
                hHolder.title.setText(item.getHabit().getName());

                // Glide loads the habit image into the row with a cross-fade.
                RequestBuilder<Drawable> imageRequest = com.bumptech.glide.Glide.with(getActivity()).load(item.getHabit().getImageUrl());
                imageRequest.transition(com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade());
                imageRequest.into(hHolder.image);

                // Highlight scheduled days of week and
                // update the title's content description
                dayViewModel.days.observe(WellbeingHabitScheduleEditorFragment.this,
                        new Observer<ArrayList<ScheduleData> >() {
                            // Runs whenever the weekday choices change, including a tick toggled
                            // in a weekday row: it sorts them, clears all seven bubbles, fills the
                            // bubble for each scheduled day, and builds the spoken title.
                            @Override
                            public void onChanged(ArrayList<ScheduleData> data) {

                                StringBuilder days = new StringBuilder();
                                String comma = "";

                                // Sort schedule data by DOW
                                Collections.sort(data, DateUtil.scheduleDataComparator);

                                Calendar calendar = Calendar.getInstance();

                                // Populate day bubbles
                                for (TextView dTV : hHolder.days) {
                                    // Every bubble is cleared first, so a day removed from the
                                    // schedule loses its highlight.
                                    dTV.setBackground(null);
                                }

                                for (int i = 0; i < data.size(); i++) {
                                    ScheduleData sData = data.get(i);

                                    // Several entries on the same weekday, such as Monday morning
                                    // and Monday evening, fill the same bubble.
                                    hHolder.days[DateUtil.convertServerDayToPosition(sData.getDayOfWeek())]
                                            .setBackground(
                                                    getResources().getDrawable(R.drawable.bg_grey_circle));

                                    // Map java day of week to user's locale day label
                                    calendar.set(
                                            Calendar.DAY_OF_WEEK, DateUtil.convertServerDayToJavaDay(sData.getDayOfWeek()));
                                    // Append label to string
                                    days.append(comma).append(
                                            calendar.getDisplayName(Calendar.DAY_OF_WEEK,
                                                    Calendar.LONG,
                                                    Locale.getDefault()));

                                    // Append comma for next day
                                    comma = ", ";
                                }

                                String dayString = "";
                                if (days.length() > 0) {
                                    // Entries for Monday and Wednesday give the text Monday,
                                    // Wednesday in the default locale, which is formatted into the
                                    // days string; with no entries the days part is left empty.
                                    dayString = getString(R.string.wellbeing_habit_accessibility_schedule_habit_item_days, days.toString());
                                }

                                String itemText = getString(R.string.wellbeing_habit_accessibility_schedule_habit_item,
                                        habit.getName(), dayString);
                                hHolder.title.setContentDescription(itemText);
                            }
                        }
                );
            } else if (viewType == TYPE_HEADING) {
                // Section heading
                HeadingItem item = (HeadingItem)items.get(position);
                HeadingViewHolder hHolder = (HeadingViewHolder)holder;
                hHolder.title.setText(item.getTitle());
            } else if (viewType == TYPE_DATE) {
                // List headings
                DateItem item = (DateItem)items.get(position);
                DateViewHolder hHolder = (DateViewHolder)holder;

                Calendar calendar = Calendar.getInstance();

                for (int i = 0; i < hHolder.dayTextViews.length; i++) {
                    // Maps the column index to a Calendar day: index 0 gives 2 (MONDAY), index 5
                    // gives 7 (SATURDAY), and index 6 wraps to 1 (SUNDAY). The first letter of the
                    // localised full name becomes the label, and the full name becomes the content
                    // description.
                    int day = i + 2 > 7 ? 1 : i + 2;

                    // Set locale specific value for calendar
                    calendar.set(Calendar.DAY_OF_WEEK, day);
                    // Get display name for user's locale
                    String dayOfWeak = calendar.getDisplayName(Calendar.DAY_OF_WEEK,
                            Calendar.LONG, Locale.getDefault());

                    // Set first char of dayOfWeak as title for TV
                    hHolder.dayTextViews[i].setText(dayOfWeak.substring(0, 1));
                    hHolder.dayTextViews[i].setContentDescription(dayOfWeak);
                }
            } else if (viewType == TYPE_DATE_WEEK) {
                // List headings
                final DateWeekItem item = (DateWeekItem)items.get(position);
                final DateWeekViewHolder hHolder = (DateWeekViewHolder)holder;

                hHolder.title.setText(item.getTitle());

                // Populate ticks
                for (int i = 0; i < hHolder.dayContainers.length; i++) {
                    // Paints each column from the current schedule with zero duration and without
                    // changing the data.
                    handleCheckboxTick(i, item, hHolder, 0, false);
                }

                // Set click handlers for checkboxes
                for (int i = 0; i < hHolder.dayContainers.length; i++) {
                    final int dayViewPos = i;
                    hHolder.dayContainers[i].setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // A tap toggles that column for this row's time of day and animates
                            // over 100 ms.
                            handleCheckboxTick(dayViewPos, item, hHolder, 100, true);
                        }
                    });
                }

                // Only show bottom divider for last DateWeekItem
                int dividerVisibility = item.isLastItem() ? View.VISIBLE : View.GONE;
                hHolder.vDividerBottom.setVisibility(dividerVisibility);
            } else if (viewType == TYPE_BUILDING) {
                // Habit building item
                final BuildingItem item = (BuildingItem)items.get(position);
                final BuildingViewHolder bHolder = (BuildingViewHolder)holder;

                // Labels come from this slot's entry in afterReminderData; without an entry, the
                // reminder label is blanked.
                ScheduleAfterReminderData data =
                        getAfterReminderDataForTimeOfDay(item.getTimeOfDayId());

                bHolder.title.setText(item.getTitle());

                if (data != null) {
                    String reminderLabel = "";

                    String afterLabel = "";

                    if (!data.isDefault()) {
                        afterLabel = getString(R.string.wellbeing_habit_schedule_editor_building_remind_at_time_select);
                    } else {
                        Log.d("HABIT_EDITOR", "Is default");
                    }

                    String reminderLabelRoot = getResources().getString(R.string.wellbeing_habit_schedule_editor_building_do_after_list_select);

                    // The after label shown is the stored do-after text, or the select prompt when
                    // that text is null or empty.
                    if (data.getAfterValue() == null || data.getAfterValue().isEmpty()) {
                        afterLabel = reminderLabelRoot;
                    } else {
                        afterLabel = data.getAfterValue();
                    }

                    bHolder.afterLabel.setText(afterLabel);

                    if (data.getReminderValue() != null) {

                        Log.d("HABIT_EDITOR", "Reminder value is not null. Equals: " + data.getReminderValue());
                        reminderLabel = data.getReminderValue();

                        // The reminder text is re-formatted through the row's fields: 7:5 gives
                        // hours 7, minutes 5 and the label 07:05, and those fields become the
                        // picker's starting time. Text without a colon is shown as stored, and
                        // both parts must be numeric for parseInt.
                        String[] timeComponents = data.getReminderValue().split(":");
                        if (timeComponents.length >= 2) {
                            int hours = Integer.parseInt(timeComponents[0]);
                            int minutes = Integer.parseInt(timeComponents[1]);

                            item.reminderHours = hours;
                            item.reminderMinutes = minutes;
                            reminderLabel = item.getTime();

                            Log.d("REMINDER_VALUE",reminderLabel);
                        }
                    } else {
                        Log.d("HABIT_EDITOR", "Reminder value = null");
                        reminderLabel = getResources().getString(R.string.wellbeing_habit_schedule_editor_building_remind_at_time_select);
                    }
                    bHolder.reminderLabel.setText(reminderLabel);
                } else {
                    bHolder.reminderLabel.setText("");
                }

                // The picker is launched for this holder's current adapter position, which
                // onResume later looks up in items.
                bHolder.after.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        launchAddSelectList(bHolder.getAdapterPosition(),
                                getString(R.string.wellbeing_habit_schedule_editor_reminder_after),
                                getString(R.string.wellbeing_habit_schedule_editor_reminder_do_after),
                                LIST_SELECTION_TAG);
                    }
                });

                // Opens a 24-hour time picker that starts at the row's last parsed reminder time,
                // or 12:00 by default.
                bHolder.reminder.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Launch time picker
                        TimePickerDialog tpd =
                                new TimePickerDialog(getContext(), new TimePickerDialog.OnTimeSetListener() {
                                    @Override
                                    public void onTimeSet(TimePicker viewID, int hourOfDay, int minute) {

                                        Calendar calendar = Calendar.getInstance();

                                        // Set calendar time with data from time picker
                                        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                                        calendar.set(Calendar.MINUTE, minute);

                                        // Picking 7 and 5 gives 07:05 through the HH:mm format.
                                        String formattedTime = dateFormat.format(calendar.getTime());

                                        ScheduleAfterReminderData data =
                                                getAfterReminderDataForTimeOfDay(item.getTimeOfDayId());

                                        // As in onResume, an existing entry is edited in place
                                        // with reminderId 1, and a new entry without a do-after
                                        // value is added only when the slot was empty.
                                        if (data != null) {

                                            // Data exists so we need to update the item in the list
                                            data.setReminderId(1);
                                            data.setReminderValue(formattedTime);
                                        } else {

                                            // Does not exist. Need to instantiate and add to the list
                                            data = new ScheduleAfterReminderData(
                                                    item.getTimeOfDayId(),
                                                    -1,
                                                    null,
                                                    1,
                                                    formattedTime
                                            );
                                        }

                                        setAfterReminderDataForTimeOfDay(data);

                                        bHolder.reminderLabel.setText(
                                                formattedTime
                                        );
                                    }
                                }, item.reminderHours, item.reminderMinutes, true);

                        // The negative button is relabelled clear and given this action, which
                        // leaves the row's parsed start-time fields unchanged.
                        tpd.setButton(DialogInterface.BUTTON_NEGATIVE, "clear", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Log.d("TimePicker", "Clear btn pressed");

                                // An existing entry keeps its do-after value and gets an empty
                                // reminder with reminderId 1; otherwise the slot gets a fresh one.
                                bHolder.reminderLabel.setText(getString(R.string.wellbeing_habit_schedule_editor_building_remind_at_time_select));

                                ScheduleAfterReminderData data =
                                        getAfterReminderDataForTimeOfDay(item.getTimeOfDayId());

                                if (data != null) {

                                    // Data exists so we need to update the item in the list
                                    data.setReminderId(1);
                                    data.setReminderValue("");
                                } else {

                                    // Does not exist. Need to instantiate and add to the list
                                    data = new ScheduleAfterReminderData(
                                            item.getTimeOfDayId(),
                                            -1,
                                            null,
                                            1,
                                            ""
                                    );
                                }

                                setAfterReminderDataForTimeOfDay(data);
                            }
                        });
                        tpd.show();
                    }
                });
            } else if (viewType == TYPE_REMINDER_TOP) {
                // Add reminder top item
                ReminderTopItem item = (ReminderTopItem)items.get(position);
                ReminderTopViewHolder hHolder = (ReminderTopViewHolder)holder;
                hHolder.title.setText(item.getTitle());
            } else if (viewType == TYPE_REMINDER_ITEM) {
                ReminderItem item = (ReminderItem)items.get(position);
                final ReminderViewHolder hHolder = (ReminderViewHolder)holder;
                hHolder.title.setText(item.getTitle());

                // The remove icon deletes this reminder row from items at the holder's current
                // position and notifies the adapter.
                hHolder.icon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Remove from list
                        items.remove(hHolder.getAdapterPosition());
                        adapter.notifyItemRemoved(hHolder.getAdapterPosition());
                    }
                });
            } else if (viewType == TYPE_REMINDER_ADD) {
                ReminderAddViewHolder hHolder = (ReminderAddViewHolder)holder;

                hHolder.icon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Find position of the add reminder item
                        getPositionOfNextTimeItem();
                    }
                });
            } else if (viewType == TYPE_BUTTON) {
                ButtonItem item = (ButtonItem)items.get(position);
                ButtonViewHolder hHolder = (ButtonViewHolder) holder;

                hHolder.button.setText(item.getLabel());
                // The listener comes from the item, so each button runs the action given to it in
                // setupList.
                hHolder.button.setOnClickListener(item.getOnClickListener());
            } else if (viewType == TYPE_MINI_HABIT) {
                MiniHabitItem item = (MiniHabitItem)items.get(position);
                MiniHabitViewHolder hHolder = (MiniHabitViewHolder)holder;

                // Units 3 with the unit name minutes show 3 minutes.
                hHolder.tvTarget.setText(item.getUnits() + " " + item.getUnitName());
            } else if (viewType == TYPE_DESCRIPTION) {
                DescriptionItem item = (DescriptionItem)items.get(position);
                DescriptionViewHolder hHolder = (DescriptionViewHolder)holder;

                hHolder.text.setText(item.getText());
            }
        }

        /**
         * Paints one weekday column of a time-of-day row and, when updateObj is true, first
         * toggles that pair in the schedule. A scheduled pair gets the selected background and a
         * tick rotated to 0 degrees, otherwise 90 degrees, over the given duration. The content
         * description names the localised weekday and the time of day.
         */
        private void handleCheckboxTick(final int dayPosition, final DateWeekItem item,
                                        DateWeekViewHolder holder, int duration,
                                        boolean updateObj) {

            // Setup ticks
            ArrayList<ScheduleData> days = dayViewModel.days.getValue();

            // A null list is replaced with a new one, which a toggle then posts, so the first tick
            // creates the schedule list.
            if (days == null) {
                days = new ArrayList<>();
            }

            final Calendar calendar = Calendar.getInstance();

            // Set date using java day of week
            calendar.set(Calendar.DAY_OF_WEEK, DateUtil.convertPositionToJavaDay(dayPosition));

            // Get specific position
            final ArrayList<ScheduleData> finalDays = days;
            // Index of this column and time of day in the schedule, or -1 when not scheduled; it
            // decides both the toggle and the painted state.
            final int habitSchedulePosition =
                    getHabitSchedulePosition(days, dayPosition, item);

            boolean dayNotSelected = habitSchedulePosition == -1;

            // The list from the view model is changed in place and posted again after sorting, so
            // observers such as the habit row see the new state. Tapping Tuesday on the evening
            // row with no such entry adds one for Tuesday and slot 3.
            if (updateObj) {
                // Toggle
                if (habitSchedulePosition == -1) {
                    dayNotSelected = false;

                    // Add to schedule
                    finalDays.add(
                            new ScheduleData(
                                    DateUtil.convertPositionToServerDay(dayPosition),
                                    item.getTimeOfDayId()));
                } else {
                    dayNotSelected = true;

                    // Remove from schedule
                    finalDays.remove(habitSchedulePosition);
                }

                // Sort schedule data
                Collections.sort(finalDays, DateUtil.scheduleDataComparator);

                dayViewModel.days.postValue(days);
            }

            // Animate tick out
            int rotation = 90;
            // These defaults describe an unselected column; a selected column overrides all three
            // below.
            int background = R.drawable.bg_action_circle_grey;
            int accessibilityDescription = R.string.habit_schedule_editor_accessibility_checked_unselected;

            if (!dayNotSelected) {
                // Animate tick in
                rotation = 0;
                // Selected background and content description
                background = R.drawable.bg_grey_circle;
                accessibilityDescription = R.string.habit_schedule_editor_accessibility_checked_selected;
            }

            String timeLabel = DayTime.getDayTimeString(getContext(), item.getTimeOfDayId());

            holder.dayContainers[dayPosition].setBackgroundResource(background);
            holder.dayContainers[dayPosition].setContentDescription(
                    getString(accessibilityDescription,
                            calendar.getDisplayName(Calendar.DAY_OF_WEEK,
                                    Calendar.LONG, Locale.getDefault()),
                            timeLabel));
            // rotationX animates from the current angle, so with duration 0 on bind the tick jumps
            // straight to its state.
            holder.dayTicks[dayPosition].animate()
                    .setDuration(duration)
                    .rotationX(rotation);
        }

    }
}
