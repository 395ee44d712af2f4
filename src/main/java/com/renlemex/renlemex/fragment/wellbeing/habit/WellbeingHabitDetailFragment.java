/*
 * Shows one habit as a RecyclerView of typed rows for completing or uncompleting a scheduled log,
 * adding or removing an unscheduled completion, opening a linked service and reading questions.
 * onCreateView reads the arguments, moves the date to UTC midnight of its local day, resolves any
 * log from Realm and loads cached data before asking the network. Each request runs on its own
 * thread and posts into the ViewModel's LiveData; observers store results in Realm and rebuild or
 * patch the items list. A 503 error refreshes the token through the activity and repeats the
 * request.
 */
package com.renlemex.renlemex.fragment.wellbeing.habit;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestBuilder;

import com.renlemex.renlemex.R;
import com.renlemex.renlemex.activity.MainActivity;
import com.renlemex.renlemex.data.entity.ListItem;
import com.renlemex.renlemex.data.entity.awards.Award;
import com.renlemex.renlemex.data.entity.pomodoro.BreaktimeHabitsCompleted;
import com.renlemex.renlemex.data.entity.user.User;
import com.renlemex.renlemex.data.entity.wellbeing.habit.DayTime;
import com.renlemex.renlemex.data.entity.wellbeing.habit.Habit;
import com.renlemex.renlemex.data.entity.wellbeing.habit.HabitCompletionStatistics;
import com.renlemex.renlemex.data.entity.wellbeing.habit.HabitLog;
import com.renlemex.renlemex.data.entity.wellbeing.habit.HabitQuestion;
import com.renlemex.renlemex.data.network.json.wellbeing.habit.HabitCompletionStatsResponse;
import com.renlemex.renlemex.data.network.json.wellbeing.habit.HabitLogResponse;
import com.renlemex.renlemex.data.network.json.wellbeing.habit.HabitResponse;
import com.renlemex.renlemex.data.network.json.wellbeing.habit.WellbeingHabitQuestionsResponse;
import com.renlemex.renlemex.data.network.json.wellbeing.habit.WellbeingLogUnscheduleResponse;
import com.renlemex.renlemex.dialog.NewAwardDialog;
import com.renlemex.renlemex.dialog.UWBAlertDialog;
import com.renlemex.renlemex.dialog.UnitsInputDialog;
import com.renlemex.renlemex.dialog.WellDoneDialog;
import com.renlemex.renlemex.fragment.dashboard.ProfileChangeEmailFragment;
import com.renlemex.renlemex.fragment.onboard.OnboardEmailVerifyFragment;
import com.renlemex.renlemex.fragment.shared.NavigableFragment;
import com.renlemex.renlemex.fragment.shared.NavigationBarHolderFragment;
import com.renlemex.renlemex.fragment.wellbeing.stats.MonthlyCategoryStatsFragment;
import com.renlemex.renlemex.navigator.Navigator;
import com.renlemex.renlemex.utils.ColourUtils;
import com.renlemex.renlemex.utils.DateUtil;
import com.renlemex.renlemex.utils.ShareUtil;
import com.renlemex.renlemex.utils.UserUtil;
import com.renlemex.renlemex.utils.ViewUtils;

import io.realm.RealmQuery;
import io.realm.RealmResults;
import io.realm.Sort;
import io.realm.Realm;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Both dialog callbacks land here because createUnitInput and createAwardsDialog pass this
 * fragment to the dialog as its target fragment before showing it.
 */
public class WellbeingHabitDetailFragment extends Fragment
        implements UnitsInputDialog.OnInputSelected, NewAwardDialog.OnAwardsDone {

    /**
     * View types returned by each ListItem subclass and switched on by HabitAdapter and
     * HabitDecoration. TYPE_LOADING marks a placeholder row whose LoadingItem records the section
     * type it stands in for.
     */
    public static final int TYPE_HABIT_HEADER = 1;
    public static final int TYPE_HABIT_CHECKBOX = 2;
    public static final int TYPE_HABIT_INFO = 3;
    public static final int TYPE_HABIT_SERVICE_BUTTON = 4;
    public static final int TYPE_HEADING = 5;
    public static final int TYPE_QUESTION = 6;
    public static final int TYPE_BUTTON = 7;
    public static final int TYPE_LOADING = 8;
    /**
     * Argument keys and mode values read in onCreateView. When a habit log id is supplied, mode is
     * overwritten from that log's scheduled flag.
     */
    public static final String ARG_MODE = "_mode";
    public static final int MODE_SCHEDULED = 1;
    public static final int MODE_UNSCHEDULED = 2;
    /**
     * A habit log id above zero takes precedence over the habit id, which is then read from the
     * log itself.
     */
    public static final String ARG_HABIT_ID = "_habitId";
    public static final String ARG_HABIT_LOG_ID = "_habitLogId";
    /**
     * Epoch milliseconds; zero, negative or missing means the current time.
     */
    public static final String ARG_DATE = "_date";
    public static final String ARG_ALLOW_COMPLETION = "_allowCompletion";
    public static final String ARG_POMODORO = "_fromPomodoroTimer";

    /**
     * Passed as the backstack tag on every forward navigation started from this screen.
     */
    public static final String BACKSTACK_TAG = "_wellbeingHabitDetailFragment";

    /**
     * Scoped to this fragment, so its LiveData outlives a recreated view; worker threads post into
     * it and observers tied to the view lifecycle read from it.
     */
    private WellbeingHabitDetailViewModel wellbeingHabitDetailViewModel;
    /**
     * Scoped to the activity and so shared with other fragments; its updateTime is posted with the
     * current time after each completion or removal of a log.
     */
    private NavigationBarHolderFragment.NavigationBarViewModel navigationBarViewModel;

    private Toolbar tbToolbar;
    private RecyclerView rvItems;
    private FrameLayout flBlocker;

    private HabitAdapter adapter;
    private LinearLayoutManager layoutManager;

    /**
     * Backing list for HabitAdapter. setupList replaces it wholesale and
     * getHabitQuestionsFromDatabase edits its tail; each change is followed by a matching adapter
     * notify call so positions stay in step.
     */
    private final ArrayList<ListItem> items = new ArrayList<>();
    public ArrayList<BreaktimeHabitsCompleted> breaktimeHabitsCompleted = new ArrayList<>();
    /**
     * Pixel sizes read once in onCreateView and used by HabitDecoration for row spacing.
     */
    private int paddingMedium;
    private int paddingLarge;
    /**
     * Opened in onCreateView and closed in onDestroy. habit and the first habitLog are objects
     * read through this instance, so they are only usable on the main thread while it is open.
     */
    private Realm realm;
    private Habit habit;
    /**
     * Starts as the log found by id in onCreateView and is replaced by the log returned in each
     * successful completion reply; null when no log id was supplied and none has been created
     * since.
     */
    private HabitLog habitLog;
    private User user;

    /**
     * Quantity picked in the units dialog; reset to 0 on each view creation and sent with every
     * completion request, so habits without a unit send 0.
     */
    private int units;
    private int mode = MODE_SCHEDULED;
    /**
     * -1 means not supplied; the database loads are skipped unless the id is above zero.
     */
    private int habitId = -1;
    private int habitLogId = -1;
    /**
     * Day being viewed, held as epoch milliseconds after onCreateView moves it to UTC midnight of
     * the local calendar day.
     */
    private long date;
    /**
     * True when the habit carries a positive user id; such habits get no service button, info row
     * or question section.
     */
    private boolean isUserHabit = false;
    /**
     * When false, setupList adds neither the checkbox nor the complete or remove button.
     */
    private boolean allowCompletion = true;
    /**
     * Set when opened from the pomodoro timer; the completion state is then reported to
     * MainActivity's breaktime list and the screen closes with a back press instead of other
     * navigation.
     */
    private boolean fromPomodoro;
    /**
     * Main-thread handler, used to run navigation after the unschedule transaction has finished.
     */
    private Handler handler;
    private SharedPreferences sp;

    public WellbeingHabitDetailFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Cleared on every view creation so a quantity picked for an earlier view is not sent with
        // a new completion.
        units = 0;
        View view = getLayoutInflater().inflate(R.layout.fragment_common_recycler, container, false);
        handler = new Handler(Looper.getMainLooper());
        // Holds the auth token that is read before each token refresh request.
        sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
        tbToolbar = view.findViewById(R.id.tbToolbar);
        rvItems = view.findViewById(R.id.rvItems);
        flBlocker = view.findViewById(R.id.flBlocker);

        // Each argument falls back to the field's current value, so missing keys keep the defaults
        // declared on the fields.
        if (getArguments() != null) {
            mode = getArguments().getInt(ARG_MODE, mode);
            habitId = getArguments().getInt(ARG_HABIT_ID, habitId);
            habitLogId = getArguments().getInt(ARG_HABIT_LOG_ID, habitLogId);
            date = getArguments().getLong(ARG_DATE, date);
            allowCompletion = getArguments().getBoolean(ARG_ALLOW_COMPLETION, allowCompletion);
            fromPomodoro = getArguments().getBoolean(ARG_POMODORO, false);
        }

        // Opening the new instance before closing the one held from an earlier view of this same
        // fragment keeps exactly one instance per fragment, which onDestroy closes.
        Realm previousRealm = realm;
        realm = Realm.getDefaultInstance();
        if (previousRealm != null) {
            previousRealm.close();
        }
        // ViewModelProviders.of(this) returns the same ViewModel for this fragment across view
        // recreation, so replies still pending survive it.
        wellbeingHabitDetailViewModel = ViewModelProviders.of(this).get(WellbeingHabitDetailViewModel.class);
        navigationBarViewModel = ViewModelProviders.of(getActivity()).get(NavigationBarHolderFragment.NavigationBarViewModel.class);


        tbToolbar.setNavigationIcon(R.drawable.ic_back);
        tbToolbar.setNavigationContentDescription(R.string.accessibility_back);
        // When opened from the pomodoro timer, the back arrow first tells MainActivity the log's
        // state: a completed log is added to the breaktime list by habit and log id, an
        // uncompleted one is removed by log id, and with no log nothing is reported.
        tbToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (fromPomodoro) {

                    if ( habitLog != null && habitLog.getCompletedAt() != null ) {

                        //Habit has been completed, add it to list
                        ((MainActivity) getActivity()).addBraktimeHabit(habit.getId(), habitLog.getId());

                    } else if ( habitLog != null ) {

                        //Habit has been uncompleted, remove it from list
                        ((MainActivity) getActivity()).removeBreaktimeHabit(habitLog.getId());

                    }

                    Log.d("HABIT_DETAIL", "From Pomodoro back press" );

                }

                getActivity().onBackPressed();
            }
        });
        tbToolbar.setTitle(R.string.habit_detail_title);

        tbToolbar.inflateMenu(R.menu.habit_detail_generic);
        // Schedule opens the schedule editor for this habit. Share, once the habit is loaded,
        // sends a content URL built from the habit id with a message made of habit name,
        // organisation (empty without a user) and app name.
        tbToolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == R.id.action_schedule) {
                    Bundle args = new Bundle();
                    args.putInt("_habitId", habitId);
                    args.putBoolean("_fromPomodoro", fromPomodoro);
                    Fragment fragment = new WellbeingHabitScheduleEditorFragment();
                    fragment.setArguments(args);

                    // Navigation runs through the parent fragment, with transition preset 1 and
                    // this screen's backstack tag.
                    Navigator.createFragmentBuilder(getParentFragment(), getActivity())
                            .setFragment(fragment)
                            .setTransitionPreset(1)
                            .setBackstackTag(BACKSTACK_TAG)
                            .navigate();
                } else if (item.getItemId() == R.id.action_share && habit != null) {
                    String organisation = user != null ? user.getOrganisationName() : "";
                    String shareUrl = ShareUtil
                            .createContentUrl("habit/" + habit.getId());
                    String shareText = getString(R.string.habit_sharing_content_message,
                            habit.getName(), organisation, getString(R.string.app_name));
                    ShareUtil.shareContent(getContext(), shareUrl, shareText,
                            habit.getImageUrl());

                }
                return false;
            }
        });


        // A missing or non-positive date means today.
        if (date <= 0) {
            date = System.currentTimeMillis();

            Log.d("UNSCHEDULED_Z", "date <= 0");
        }

        // Keeps the calendar day as seen in the local zone but expresses it in UTC. For example
        // 00:30 on day D in a zone at UTC+10 is 14:30 UTC on the day before; copying the local
        // year, month and day onto the UTC calendar keeps day D.
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(date);

        Calendar utcCal = Calendar.getInstance();
        utcCal.setTimeZone(TimeZone.getTimeZone("UTC"));
        DateUtil.stripTimeFromCalendar(utcCal);
        utcCal.set(Calendar.YEAR, cal.get(Calendar.YEAR));
        utcCal.set(Calendar.MONTH, cal.get(Calendar.MONTH));
        utcCal.set(Calendar.DAY_OF_MONTH, cal.get(Calendar.DAY_OF_MONTH));
        date = utcCal.getTimeInMillis();

        Log.d("UNSCHEDULED_Z", "Date: " + new Date(date));
        Log.d("UNSCHEDULED_Z", "Calendar date: " + utcCal.getTime());


        adapter = new HabitAdapter();
        // Orientation 1 is LinearLayoutManager.VERTICAL, not reversed.
        layoutManager = new LinearLayoutManager(getContext(), 1, false);
        rvItems.setAdapter(adapter);
        rvItems.setLayoutManager(layoutManager);
        rvItems.addItemDecoration(new HabitDecoration());

        paddingMedium = (int) getResources().getDimension(R.dimen.padding_medium);
        paddingLarge = (int) getResources().getDimension(R.dimen.padding_large);

        // A positive log id makes the log the source of the habit id and the mode. A missing or
        // invalid log closes the screen and returns before any loading or observers are set up.
        if ( habitLogId > 0 ) {
            RealmQuery<HabitLog> logQuery = realm.where(HabitLog.class);
            logQuery.equalTo("id", habitLogId);
            habitLog = logQuery.findFirst();

            if (habitLog == null || !habitLog.isValid() ) {
                getActivity().onBackPressed();
                return view;
            }

            habitId = habitLog.getHabitId();
            if ( habitLog.getScheduled() == 1 ) {
                mode = MODE_SCHEDULED;
            } else {
                mode = MODE_UNSCHEDULED;
            }
        }

        // Read before the loads because setupList and the question rows use it.
        user = UserUtil.getUser();

        // Cached data goes first so the list draws at once; the network threads then post results.
        // Registering observers afterwards still catches those results, because postValue delivers
        // on the main thread only after this method returns and LiveData hands its latest value to
        // a newly active observer.
        getHabitFromDatabase();
        getHabitFromNetwork();
        getHabitCompletionStatsFromDatabase();
        getHabitCompletionStatsFromNetwork();

        setupObservers();
        return view;
    }

    /**
     * Captures the activity while the fragment is attached so the thread never calls getActivity;
     * the reply is posted to habitResponse and handled by its observer in setupObservers.
     */
    private void getHabitFromNetwork() {
        if (!isAdded()) return;
        final MainActivity activity = (MainActivity) getActivity();
        Thread networkThread = new Thread(new Runnable() {
            @Override
            public void run() {
                wellbeingHabitDetailViewModel.habitResponse.postValue(
                        activity.getNetworking().getHabit(habitId));
            }
        }, "HABIT_DETAIL_HABIT_GET_NETWORK");
        networkThread.start();
    }

    /**
     * Same pattern for completion counts; replies reach completionStatsResponse, whose observer
     * stores them and republishes them through completionStats.
     */
    private void getHabitCompletionStatsFromNetwork() {
        if (!isAdded()) return;
        final MainActivity activity = (MainActivity) getActivity();
        Thread networkThread = new Thread(new Runnable() {
            @Override
            public void run() {
                wellbeingHabitDetailViewModel.completionStatsResponse.postValue(
                        activity.getNetworking().getHabitCompletionStats(habitId));
            }
        }, "HABIT_STATS_UPDATE_THREAD");
        networkThread.start();
    }

    /**
     * Loads the habit by id and decides isUserHabit, then always calls setupList. setupList does
     * nothing while the habit is absent, so a first visit with no cached habit shows an empty list
     * until the network copy is stored and this runs again.
     */
    private void getHabitFromDatabase() {
        if (habitId > 0) {
            RealmQuery<Habit> query = realm.where(Habit.class);
            query.equalTo("id", habitId);
            habit = query.findFirst();

            if (habit != null && habit.isValid()) {
                isUserHabit = habit.getUserId() > 0;
            }
        }

        setupList();
    }

    /**
     * Posts the cached stats, or null when none are stored; null leaves the info row showing the
     * item's fallback counts.
     */
    private void getHabitCompletionStatsFromDatabase() {
        if (habitId <= 0)
            return;

        RealmQuery<HabitCompletionStatistics> query = realm.where(HabitCompletionStatistics.class);
        query.equalTo("habitId", habitId);
        HabitCompletionStatistics completionStatistics = query.findFirst();
        wellbeingHabitDetailViewModel.completionStats.postValue(completionStatistics);

    }

    /**
     * Fetches the habit's questions; setupList calls this after adding the loading placeholder,
     * and the observer syncs Realm before getHabitQuestionsFromDatabase replaces that placeholder.
     */
    private void getHabitQuestions() {
        if (!isAdded()) return;
        final MainActivity activity = (MainActivity) getActivity();
        Thread networkThread = new Thread(new Runnable() {
            @Override
            public void run() {
                wellbeingHabitDetailViewModel.habitQuestionsResponse.postValue(
                        activity.getNetworking().getHabitQuestions(habitId));
            }
        }, "HABIT_QUESTIONS_THREAD");
        networkThread.start();
    }

    /**
     * Questions matching the habit id, or the habit's group id when it has one, sorted oldest
     * first.
     */
    private void getHabitQuestionsFromDatabase(boolean removeIfEmpty) {
        RealmQuery<HabitQuestion> questionQuery = realm.where(HabitQuestion.class);
        questionQuery.equalTo("habitId", habitId);
        if ( habit.getGroupId() != null ) {
            questionQuery.or()
                    .equalTo("habitGroupId", habit.getGroupId());
        }

        questionQuery.sort("createdAt", Sort.ASCENDING);
        RealmResults<HabitQuestion> questions = questionQuery.findAll();

        // Position of the first question row, or of the loading placeholder for questions.
        // Everything from there to the end is replaced, which relies on setupList adding the
        // question section last.
        int index = getFirstPositionForItem(TYPE_QUESTION);
        if ( questions.size() > 0 ) {
            if ( index >= 0 ) {
                int removed = 0;
                // Removing from the end backwards keeps lower positions stable. Example: header,
                // checkbox, info, heading and placeholder give position 4, so one row is removed
                // and the questions start at position 4.
                for ( int i = items.size() - 1 ; i >= index ; i-- ) {
                    items.remove(i);
                    removed++;
                }
                adapter.notifyItemRangeRemoved(index, removed);
            } else {
                index = items.size();
            }

            // Each question is inserted at the same position, pushing earlier ones down, so the
            // rows end up in reverse query order: questions A, B, C, oldest first, show as C, B,
            // A. isMe compares the asker with the current user.
            for ( int i = 0 ; i < questions.size() ; i++ ) {
                boolean isMe = questions.get(i).getUserId() == user.getId();
                items.add(index, new QuestionAnswerItem(questions.get(i), isMe));
            }
            adapter.notifyItemRangeInserted(index, questions.size());
        } else if ( removeIfEmpty && index >= 0 ) {
            items.remove(index);
            adapter.notifyItemRemoved(index);
        }
    }

    /**
     * Linear scan for the first row of the given type or for a loading placeholder standing in for
     * it; -1 when neither is present.
     */
    private int getFirstPositionForItem(int viewType) {
        for ( int i = 0 ; i < items.size() ; i++ ) {
            if ( items.get(i).getViewType() == viewType ) {
                return i;
            } else if ( items.get(i).getViewType() == TYPE_LOADING &&
                    ((LoadingItem) items.get(i)).getForType() == viewType ) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Every observer uses the view lifecycle owner, so observers from a destroyed view are
     * detached and a new view registers its own set.
     */
    private void setupObservers() {
        // On success the habit is written on Realm's background thread and, once committed, reread
        // and the list rebuilt on this thread. A 503 refreshes the token and fetches the habit
        // again; other failures are ignored.
        wellbeingHabitDetailViewModel.habitResponse.observe(getViewLifecycleOwner(), new Observer<HabitResponse>() {
            @Override
            public void onChanged(HabitResponse habitResponse) {
                if ( habitResponse != null ) {
                    if (habitResponse.isSuccess()) {
                        if ( habitResponse.getData() != null &&
                                habitResponse.getData().getHabit() != null ) {
                            // Inside execute the realm parameter is the background instance and
                            // shadows the field.
                            realm.executeTransactionAsync(new Realm.Transaction() {
                                @Override
                                public void execute(Realm realm) {
                                    realm.insertOrUpdate(habitResponse.getData().getHabit());
                                }
                            }, new Realm.Transaction.OnSuccess() {
                                @Override
                                public void onSuccess() {
                                    // Runs on this thread after the commit, so the stored habit
                                    // can be reread through the field's instance.
                                    getHabitFromDatabase();
                                }
                            });
                        }

                    } else if ( habitResponse.getError().getCode() == 503 ) {
                        final String token = sp.getString("_authToken", "");
                        if (isAdded()) {
                            ((MainActivity) getActivity())
                                    .handleRefreshTokenRequest(token, false, new Runnable() {
                                        @Override
                                        public void run() {
                                            getHabitFromNetwork();
                                        }
                                    });

                        }

                    }
                }
            }
        });

        // Handles the reply to setHabitLogComplete. The blocker is cleared first, whatever the
        // outcome. On success, awards open the awards dialog with the scheduled flag true so
        // awardsDone can route back to completeScheduledHabit; without awards that runs at once.
        wellbeingHabitDetailViewModel.habitScheduledCompletionResponse.observe(getViewLifecycleOwner(), new Observer<HabitLogResponse>() {
            @Override
            public void onChanged(HabitLogResponse habitLogResponse) {
                wellbeingHabitDetailViewModel.networkInFlight.postValue(false);
                if ( habitLogResponse != null ) {
                    if ( habitLogResponse.isSuccess() ) {
                        if ( habitLogResponse.getData() != null ) {
                            // Replaced before the awards or save step, since both read habitLog.
                            habitLog = habitLogResponse.getData().getHabitLog();

                            if ( habitLogResponse.getData().getUserAwards().length > 0 ) {

                                ArrayList<Award> awards = new ArrayList<>();
                                awards.addAll(Arrays.asList(habitLogResponse.getData().getUserAwards()));
                                createAwardsDialog(awards, true);
                            } else {
                                completeScheduledHabit();
                            }

                        }

                    } else if ( habitLogResponse.getError().getCode() == 503 ) {
                        final String token = sp.getString("_authToken", "");
                        if ( isAdded() ) {
                            ((MainActivity) getActivity())
                                    .handleRefreshTokenRequest(token, false, new Runnable() {
                                        @Override
                                        public void run() {
                                            setHabitLogComplete(!(habitLog.getCompletedAt() != null));
                                        }
                                    });
                        }

                    } else {
                        if ( isAdded() ) {
                            showError(habitLogResponse.getError().getDesc() + " [" + habitLogResponse.getError().getCode() + "]");
                        }

                    }
                    // Clearing the value after handling stops a newly created view's observer from
                    // replaying this reply; the null is skipped by the guard above.
                    wellbeingHabitDetailViewModel.habitScheduledCompletionResponse.setValue(null);
                }
            }
        });

        // Shows flBlocker while a request is pending; each completion or removal observer posts
        // false when its reply arrives.
        wellbeingHabitDetailViewModel.networkInFlight.observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean inFlight) {
                flBlocker.setVisibility(inFlight ? View.VISIBLE : View.GONE);
            }
        });

        // Stores fresh counts in a synchronous transaction on this thread, then republishes them
        // through completionStats, which each info row observes. A 503 refreshes the token and
        // requests the counts again.
        wellbeingHabitDetailViewModel.completionStatsResponse.observe(getViewLifecycleOwner(), new Observer<HabitCompletionStatsResponse>() {
            @Override
            public void onChanged(final HabitCompletionStatsResponse habitCompletionStatsResponse) {
                if ( habitCompletionStatsResponse != null ) {
                    if ( habitCompletionStatsResponse.isSuccess() ) {
                        if ( habitCompletionStatsResponse.getData() != null ) {
                            realm.executeTransaction(new Realm.Transaction() {
                                @Override
                                public void execute(Realm realm) {
                                    realm.insertOrUpdate(habitCompletionStatsResponse.getData());

                                    wellbeingHabitDetailViewModel.completionStats.postValue(
                                            habitCompletionStatsResponse.getData());
                                }
                            });
                        }
                    } else if ( habitCompletionStatsResponse.getError().getCode() == 503 ) {
                        final String token = sp.getString("_authToken", "");
                        if ( isAdded() ) {
                            ((MainActivity) getActivity())
                                    .handleRefreshTokenRequest(token, false, new Runnable() {
                                        @Override
                                        public void run() {
                                            getHabitCompletionStatsFromNetwork();
                                        }
                                    });
                        }

                    }
                }

            }
        });

        // Handles the reply to submitUnscheduledCompletion like the scheduled observer: the new
        // log becomes habitLog, then awards go through the dialog with the flag false, otherwise
        // completeUnscheduledHabit runs. A 503 repeats the submission after the refresh; other
        // errors show nothing.
        wellbeingHabitDetailViewModel.habitUnscheduledCompletionResponse.observe(getViewLifecycleOwner(), new Observer<HabitLogResponse>() {
            @Override
            public void onChanged(HabitLogResponse habitLogResponse) {
                wellbeingHabitDetailViewModel.networkInFlight.postValue(false);
                if (habitLogResponse != null) {
                    if (habitLogResponse.isSuccess()) {
                        if ( habitLogResponse.getData() != null ) {
                            habitLog = habitLogResponse.getData().getHabitLog();

                            if ( habitLogResponse.getData().getUserAwards().length > 0 ) {

                                ArrayList<Award> awards = new ArrayList<>();
                                awards.addAll(Arrays.asList(habitLogResponse.getData().getUserAwards()));
                                createAwardsDialog(awards, false);
                            } else {
                                completeUnscheduledHabit();
                            }

                        }

                    } else if (habitLogResponse.getError().getCode() == 503) {
                        final String token = sp.getString("_authToken", "");
                        if ( isAdded() ) {
                            ((MainActivity) getActivity())
                                    .handleRefreshTokenRequest(token, false, new Runnable() {
                                        @Override
                                        public void run() {
                                            submitUnscheduledCompletion();
                                        }
                                    });
                        }

                    }
                    wellbeingHabitDetailViewModel.habitUnscheduledCompletionResponse.setValue(null);
                }
            }
        });

        // On success the local log is deleted and the screen left: back to the pomodoro caller
        // after dropping the log from the breaktime list, otherwise by popping to the wellbeing
        // landing entry.
        wellbeingHabitDetailViewModel.unscheduleResponse.observe(getViewLifecycleOwner(), new Observer<WellbeingLogUnscheduleResponse>() {
            @Override
            public void onChanged(WellbeingLogUnscheduleResponse wellbeingLogUnscheduleResponse) {
                wellbeingHabitDetailViewModel.networkInFlight.postValue(false);
                if ( wellbeingLogUnscheduleResponse != null ) {
                    if ( wellbeingLogUnscheduleResponse.isSuccess() ) {
                        if ( wellbeingLogUnscheduleResponse.getData() != null ) {
                            // The id is read before deletion because a Realm object can no longer
                            // be read once deleteFromRealm has run.
                            final int habitLogIdTemp = habitLog.getId();

                            realm.executeTransaction(new Realm.Transaction() {
                                @Override
                                public void execute(Realm realm) {
                                    habitLog.deleteFromRealm();

                                    // Navigation is posted to the main handler so it runs after
                                    // the write transaction has committed rather than inside it.
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            navigationBarViewModel.updateTime.postValue(System.currentTimeMillis());

                                            if ( fromPomodoro ) {
                                                ((MainActivity) getActivity())
                                                        .removeBreaktimeHabit(habitLogIdTemp);
                                                getActivity().onBackPressed();
                                            } else {
                                                Navigator.Builder((NavigableFragment) getParentFragment())
                                                        .setPopBackstackTo("_wellbeingLandingFragment")
                                                        .navigate();
                                            }

                                        }
                                    });

                                }
                            });
                        }
                    } else if ( wellbeingLogUnscheduleResponse.getError().getCode() == 503 ) {
                        final String token = sp.getString("_authToken", "");
                        if ( isAdded() ) {
                            ((MainActivity) getActivity())
                                    .handleRefreshTokenRequest(token, false, new Runnable() {
                                        @Override
                                        public void run() {
                                            removeUnscheduledLog();
                                        }
                                    });
                        }

                    }
                    wellbeingHabitDetailViewModel.unscheduleResponse.setValue(null);
                }
            }
        });

        // Keeps the stored questions for this habit equal to the reply, then reloads the rows with
        // removeIfEmpty set, so the placeholder goes away when nothing matches.
        wellbeingHabitDetailViewModel.habitQuestionsResponse.observe(getViewLifecycleOwner(), new Observer<WellbeingHabitQuestionsResponse>() {
            @Override
            public void onChanged(WellbeingHabitQuestionsResponse response) {
                if ( response != null ) {
                    if ( response.isSuccess() ) {
                        if ( response.getData() != null ) {
                            // Copied on this thread because the managed habit cannot be read on
                            // the async transaction's thread.
                            final int habitIdTemp = habit.getId();
                            realm.executeTransactionAsync(new Realm.Transaction() {
                                @Override
                                public void execute(Realm realm) {
                                    Integer[] ids = new Integer[response.getData().getQuestions().length];
                                    for ( int i = 0 ; i < response.getData().getQuestions().length ; i++ ) {
                                        ids[i] = response.getData().getQuestions()[i].getId();
                                    }

                                    RealmQuery<HabitQuestion> deleteQuery = realm.where(HabitQuestion.class);
                                    deleteQuery.equalTo("habitId", habitIdTemp);

                                    // Stored questions of this habit whose ids are absent from the
                                    // reply are deleted. Example: stored ids 1, 2, 3 and reply ids
                                    // 2, 4 delete 1 and 3.
                                    deleteQuery.not()
                                    .in("id", ids)
                                    .findAll()
                                    .deleteAllFromRealm();

                                    RealmQuery<HabitQuestion> existingQuery = realm.where(HabitQuestion.class);
                                    existingQuery.equalTo("habitId", habitIdTemp);

                                    RealmResults<HabitQuestion> existingQuestions = existingQuery.findAll();

                                    // Each incoming question takes the favourite flag of the
                                    // stored question with the same id, so the upsert below keeps
                                    // the stored flag. In the example, 2 keeps its stored flag and
                                    // 4 keeps the reply's value.
                                    for ( int i = 0 ; i < response.getData().getQuestions().length ; i++ ) {
                                        HabitQuestion newQuestion =
                                                response.getData().getQuestions()[i];

                                        for ( int i1 = 0 ; i1 < existingQuestions.size() ; i1++ ) {
                                            if ( newQuestion.getId() == existingQuestions.get(i1).getId() ) {
                                                newQuestion.setFavourite(existingQuestions.get(i1).isFavourite());
                                            }
                                        }
                                    }

                                    realm.insertOrUpdate(
                                            new ArrayList<>(Arrays.asList(response.getData().getQuestions())));
                                }
                            }, new Realm.Transaction.OnSuccess() {
                                @Override
                                public void onSuccess() {
                                    getHabitQuestionsFromDatabase(true);
                                }
                            });
                        }
                    } else if ( response.getError().getCode() == 503 ) {

                        final String token = sp.getString("_authToken", "");
                        if ( isAdded() ) {
                            ((MainActivity) getActivity())
                                    .handleRefreshTokenRequest(token, false, new Runnable() {
                                        @Override
                                        public void run() {
                                            getHabitQuestions();
                                        }
                                    });
                        }

                    }
                }
            }
        });
    }

    /**
     * Builds rows in a fixed order: header; then, if completion is allowed, a checkbox for a
     * scheduled log, a remove button for an unscheduled log, or a complete button when there is no
     * log; then, for non-user habits, an optional service button, the info row and, with Q&A on, a
     * heading with a question placeholder last.
     */
    private void setupList() {
        if ( habit == null )
            return;

        // Cleared only once the habit is known, so an earlier list stays visible while the habit
        // is missing.
        items.clear();

        int colour = Habit.getHabitCategoryColour(getContext(), habit.getCategoryId());
        items.add(new HabitHeaderItem(habit.getName(), habit.getImageUrl(), colour));

        String timeOfDay = null;
        String dateDescription = null;

        if ( allowCompletion ) {
            if (habitLog != null) {
                if (habitLog.getScheduled() == 1) {
                    items.add(new CheckboxItem(habit.getName(), "", colour, false));
                    // Day-time values 4 and 5 get no time-of-day or date text; both strings stay
                    // null.
                    if (habitLog.getScheduledDayTime() != 4 &&
                            !(habitLog.getScheduledDayTime() == 5)) {
                        timeOfDay = DayTime.getDayTimeString(getContext(), habitLog.getScheduledDayTime());
                        dateDescription = DateUtil.fancyFormatDate(getContext(),
                                new DateUtil.FancyFormatBundle.Builder(habitLog.getDate().getTime())
                                .setBaseFormat("EEEE dd MMMM")
                                .setLocale(Locale.getDefault())
                                .setShowToday(false)
                                .build());
                    }
                } else {
                    items.add(new ButtonItem(
                            getString(R.string.wellbeing_habit_schedule_remove_unscheduled),
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    removeUnscheduledLog();
                                }
                            }
                    ));
                }
            } else {
                items.add(new ButtonItem(
                        getString(R.string.wellbeing_habit_schedule_complete_unscheduled),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Habits with a unit name ask for a quantity first, and sendInput
                                // then submits; others submit straight away with the current
                                // units, normally 0.
                                if (habit.getUnitName() != null) {
                                    createUnitInput();
                                } else {
                                    submitUnscheduledCompletion();
                                }
                            }
                        }
                ));
            }
        }

        // Only habits without a positive user id get the service, info and question rows.
        if (!isUserHabit) {
            if ( habit.getServiceId() != null ) {
                items.add(new InfoButtonItem(habit.getActionTitle(), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((MainActivity) getActivity()).launchService(habit.getServiceId());
                    }
                }));
            }

            // Counts start at zero; setInfoCountDisplay replaces them with completionStats
            // whenever that holds a value.
            items.add(new InfoItem( timeOfDay, dateDescription, 0, 0, 0));

            // A qaDisabled value of 0 turns the question section on.
            if (user.getQaDisabled() == 0) {
                items.add(new HeadingItem(
                        getString(R.string.habit_detail_question_answers),
                        getString(R.string.habit_detail_question_ask),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // With a Q&A alert, the alert is shown instead of the composer.
                                // Confirming it opens email verification in mode 2 for type
                                // verifyEmail or the change-email screen for provideEmail; any
                                // other type opens nothing.
                                if ( user.getQaAlert() != null ) {
                                    UWBAlertDialog
                                            .newInstance(user.getQaAlert().getMessage(),
                                                    user.getQaAlert().getTitle(),
                                                    new UWBAlertDialog.OnDialogClickListener() {
                                                @Override
                                                public void onDialogClicked(DialogFragment dialog) {
                                                    Fragment fragment = null;
                                                    if ( user.getQaAlert() != null ) {
                                                        if ( "verifyEmail".equals(user.getQaAlert().getType())) {
                                                            Bundle bundle = new Bundle();
                                                            bundle.putInt("_mode", 2);
                                                            fragment = new OnboardEmailVerifyFragment();
                                                            fragment.setArguments(bundle);
                                                        } else if ( "provideEmail".equals(user.getQaAlert().getType())) {
                                                            fragment = new ProfileChangeEmailFragment();
                                                        }

                                                        if  ( fragment != null ) {
                                                            Navigator.Builder(getActivity())
                                                                    .setFragment(fragment)
                                                                    .setBackstackTag(BACKSTACK_TAG)
                                                                    .setTransitionPreset(4)
                                                                    .navigate();
                                                        }
                                                    }
                                                }
                                            })
                                            .show(getChildFragmentManager(), "_QA_ALERT_DIALOG");
                                } else {
                                    // Without an alert the button opens the question composer for
                                    // this habit.
                                    Bundle clickBundle = new Bundle();
                                    clickBundle.putInt("_habitId", habit.getId());
                                    Fragment fragment = new WellbeingHabitDetailQuestionComposeFragment();
                                    fragment.setArguments(clickBundle);

                                    Navigator.Builder(getActivity())
                                            .setFragment(fragment)
                                            .setBackstackTag(BACKSTACK_TAG)
                                            .setTransitionPreset(4)
                                            .navigate();
                                }
                            }
                        }
                ));
                // Placeholder for the section; getFirstPositionForItem finds it through its
                // forType so the questions can replace it when they arrive.
                items.add(new LoadingItem(TYPE_QUESTION));
                getHabitQuestions();
            }

            // Reposting the cached stats refreshes the counts of the newly built info row.
            getHabitCompletionStatsFromDatabase();
        }
        // Whole-list notify because the list was replaced, not edited in place.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The instance belongs to the fragment, which can outlive several views, so it is closed
        // here; objects read through it are unusable afterwards.
        realm.close();
    }

    @Override
    public void onResume() {
        super.onResume();

        ((MainActivity) getActivity()).setStatusBarColour(getResources().getColor(R.color.greyBackground), true);
    }

    /**
     * The log id is read on the main thread because the Realm object cannot be read on the new
     * thread; the blocker stays up until the unscheduleResponse observer clears it.
     */
    private void removeUnscheduledLog() {
        if (!isAdded()) return;
        final MainActivity activity = (MainActivity) getActivity();
        wellbeingHabitDetailViewModel.networkInFlight.postValue(true);

        final int habitLogId = habitLog.getId();

        Thread unscheduledThread = new Thread(new Runnable() {
            @Override
            public void run() {
                wellbeingHabitDetailViewModel.unscheduleResponse.postValue(
                        activity.getNetworking().deleteUnscheduledLog(habitLogId));
            }
        }, "HABIT_UNSCHEDULED_REMOVE_THREAD");
        unscheduledThread.start();
    }

    /**
     * Creates an unscheduled log for the habit on the normalised day with the chosen units; the
     * local habitId shadows the field and is read from the loaded habit on the main thread.
     */
    private void submitUnscheduledCompletion() {
        if (!isAdded()) return;
        final MainActivity activity = (MainActivity) getActivity();
        wellbeingHabitDetailViewModel.networkInFlight.postValue(true);

        final int habitId = habit.getId();

        Thread unscheduledThread = new Thread(new Runnable() {
            @Override
            public void run() {
                wellbeingHabitDetailViewModel.habitUnscheduledCompletionResponse.postValue(
                        activity.getNetworking()
                                .createUnscheduledLog(habitId, date, units));
            }
        }, "HABIT_UNSCHEDULED_LOG_COMPLETION_THREAD");
        unscheduledThread.start();
    }

    /**
     * Asks the server to set the log's completion state with the current units; the reply goes to
     * the habitScheduledCompletionResponse observer, which also clears the blocker shown here.
     */
    private void setHabitLogComplete(boolean complete) {
        if (!isAdded()) return;
        final MainActivity activity = (MainActivity) getActivity();
        final int habitLogId = habitLog.getId();
        final boolean tempComplete = complete;

        //On complete immediately show dialog before waiting for server
        if ( complete ) {
            WellDoneDialog wellDoneDialog = new WellDoneDialog();
            wellDoneDialog.show(getChildFragmentManager(), "_WELL_DONE_DIALOG");
        }

        wellbeingHabitDetailViewModel.networkInFlight.postValue(true);

        Thread scheduledThread = new Thread(new Runnable() {
            @Override
            public void run() {
                wellbeingHabitDetailViewModel.habitScheduledCompletionResponse.postValue(
                        activity.getNetworking()
                                .updateScheduledLogCompletion(habitLogId, tempComplete, units));
            }
        }, "UPDATE_HABIT_LOG_THREAD");
        scheduledThread.start();

    }

    /**
     * Optional settings go into the bundle only when present: the secondary unit when named,
     * ratio, maximum and mini target when above zero. The dialog targets this fragment and is
     * shown on the same FragmentManager, as a target fragment requires, so it can reach sendInput.
     */
    private void createUnitInput() {
        Log.d("UNIT_INPUT", "Unit name: " + habit.getUnitName());
        Bundle bundle = new Bundle();
        bundle.putString("_title", habit.getName());
        bundle.putString("_primaryUnit", habit.getUnitNamePlural());
        if ( habit.getSecondaryUnitNamePlural() != null ) {
            bundle.putString("_secondaryUnit", habit.getSecondaryUnitNamePlural());
        }
        if ( habit.getRatio() > 0.0 ) {
            bundle.putDouble("_ratio", habit.getRatio());
        }
        if ( habit.getMaxUnitValue() > 0 ) {
            bundle.putInt("_maxValue", habit.getMaxUnitValue());
        }

        if ( habit.getMiniHabitTarget() > 0 ) {
            bundle.putInt("_miniHabitTarget", habit.getMiniHabitTarget());
        }

        UnitsInputDialog unitsInputDialog = new UnitsInputDialog();
        unitsInputDialog.setArguments(bundle);
        unitsInputDialog.setTargetFragment(this, 1);
        unitsInputDialog.show(getFragmentManager(),
                "_HABIT_COMPLETE_UNITS_INPUT");
    }

    @Override
    public void sendInput(int units) {
        Log.d("UNIT_INPUT", "Received input from dialog: " + units);
        this.units = units;

        if ( habitLog != null ) {
            setHabitLogComplete(habitLog.getCompletedAt() == null);
        } else {
            submitUnscheduledCompletion();
        }
    }

    /**
     * Plain alert whose OK button only dismisses it.
     */
    private void showError(String message) {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(getContext());
        builder.setTitle(R.string.generic_error);
        builder.setMessage(message);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.create().show();
    }

    /**
     * Saves the returned log locally, then continueCompleteScheduledHabit updates the checkbox and
     * counts; the screen stays open.
     */
    private void completeScheduledHabit() {
        final boolean showRateAppDialog = !PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("_appRatedDialog", false);

        realm.executeTransactionAsync(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                realm.insertOrUpdate(habitLog);
            }
        }, new Realm.Transaction.OnSuccess() {
            @Override
            public void onSuccess() {
                continueCompleteScheduledHabit();
            }
        });

    }

    /**
     * Saves the returned log and, if the rating prompt has never been shown, may show it before
     * leaving the screen through continueCompleteUnscheduledHabit.
     */
    private void completeUnscheduledHabit() {

        Log.d("HABIT_COMPLETION", "habit log.getScheduled is not 1");

        final boolean finalShowRateAppDialog = !PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("_appRatedDialog", false);
        // A one-element array lets the background transaction set a flag that onSuccess reads,
        // since captured locals must be effectively final; onSuccess runs after execute has
        // finished, so it sees the value.
        final boolean[] showRateAppDialog = {false};

        realm.executeTransactionAsync(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {

                // Completed logs of this habit are counted before the new log is written. Example:
                // two stored completions give a count of 2, so the prompt is shown for this third
                // completion; at any other count it is not.
                if (finalShowRateAppDialog) {
                    RealmQuery<HabitLog> habitLogRealmQuery = realm.where(HabitLog.class);
                    habitLogRealmQuery.equalTo("habitId", habitLog.getHabitId());
                    habitLogRealmQuery.isNotNull("completedAt");

                    RealmResults<HabitLog> habitLogHR = habitLogRealmQuery.findAll();
                    Log.d("HABITS", "Completed number of logs: " + habitLogHR.size());


                    if (habitLogHR.size() == 2) {
                        showRateAppDialog[0] = true;
                    }
                }

                realm.insertOrUpdate( habitLog );
            }
        }, new Realm.Transaction.OnSuccess() {
            @Override
            public void onSuccess() {

                // The flag is saved before the prompt shows, so it appears once at most. Both
                // buttons continue the completion; the positive one first opens the app's store
                // page, falling back to the web page when no app handles the market link.
                if (showRateAppDialog[0] && habitLog.getCompletedAt() != null) {

                    final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getContext());
                    final Context context = getContext();
                    sp.edit().putBoolean("_appRatedDialog", true).apply();

                    androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(context);
                    builder.setTitle(getString(R.string.rating_title));
                    builder.setMessage(getString(R.string.rating_message));
                    builder.setPositiveButton(getString(R.string.rating_positive_response), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
                            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                            // To count with Play market backstack, After pressing back button,
                            // to taken back to our application, we need to add following flags to intent.
                            goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                                    Intent.FLAG_ACTIVITY_MULTIPLE_TASK |
                                    Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                            try {
                                startActivity(goToMarket);
                            } catch (ActivityNotFoundException e) {
                                startActivity(new Intent(Intent.ACTION_VIEW,
                                        Uri.parse("http://play.google.com/store/apps/details?id=" + context.getPackageName())));
                            }

                            // A second preference key is set only when the user agrees to rate.
                            sp.edit().putBoolean("_podcastAppRated", true).apply();

                            continueCompleteUnscheduledHabit();
                        }
                    });
                    builder.setNegativeButton(getString(R.string.rating_negative_response), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {

                            continueCompleteUnscheduledHabit();
                        }
                    });
                    builder.show();

                } else {
                    continueCompleteUnscheduledHabit();
                }



            }
        });

    }

    /**
     * Posting habitComplete makes every checkbox holder redraw with a 200 ms animation; then fresh
     * counts are requested and updateTime is bumped.
     */
    private void continueCompleteScheduledHabit()
    {
        wellbeingHabitDetailViewModel.habitComplete
                .postValue(habitLog.getCompletedAt() != null);
        getHabitCompletionStatsFromNetwork();

        navigationBarViewModel.updateTime.postValue(System.currentTimeMillis());

        Log.d("HABIT_COMPLETION", "on success of realm");

    }

    /**
     * Leaves the screen after an unscheduled completion: the pomodoro caller gets the habit and
     * log id when the log is completed, then a back press; otherwise the back stack is popped with
     * the tag __VOIDITALL__.
     */
    private void continueCompleteUnscheduledHabit()
    {
        navigationBarViewModel.updateTime.postValue(System.currentTimeMillis());
        if ( fromPomodoro ) {
            if ( habitLog.getCompletedAt() != null ) {
                //Habit has been completed, add it to list
                ((MainActivity) getActivity()).addBraktimeHabit(habitId, habitLog.getId());
            }

            ((MainActivity) getActivity()).onBackPressed();
        } else {
            Navigator.createFragmentBuilder(getParentFragment(), getActivity())
                    .setPopBackstackTo("__VOIDITALL__")
                    .navigate();
        }
    }

    /**
     * Non-cancelable, so back or an outside touch cannot dismiss it; the scheduled flag travels in
     * the arguments so awardsDone can choose the completion path.
     */
    public void createAwardsDialog(ArrayList<Award> awardsList, boolean isHabitSchedule) {

        Bundle args = new Bundle();
        args.putParcelableArrayList("_award", awardsList);
        args.putBoolean("_scheduled", isHabitSchedule);
        NewAwardDialog newAwardDialog = new NewAwardDialog();
        newAwardDialog.setCancelable( false );
        newAwardDialog.setArguments(args);
        newAwardDialog.setTargetFragment(this, 1);
        newAwardDialog.show(getFragmentManager(), "_SHOW_AWARDS_DONE");
    }

    @Override
    public void awardsDone(boolean isHabitSchedule) {
        // true continues the scheduled path, false the unscheduled one.
        if ( isHabitSchedule ) {
            completeScheduledHabit();
        } else {
            completeUnscheduledHabit();
        }
    }

    /**
     * Holds the values passed between worker threads and the view. Workers write with postValue
     * and observers read on the main thread; the completion and removal reply fields are set back
     * to null after handling.
     */
    public static class WellbeingHabitDetailViewModel extends ViewModel {
        public MutableLiveData<Boolean> networkInFlight = new MutableLiveData<>();
        public MutableLiveData<HabitResponse> habitResponse = new MutableLiveData<>();
        public MutableLiveData<HabitLogResponse> habitScheduledCompletionResponse = new MutableLiveData<>();
        public MutableLiveData<Boolean> habitComplete = new MutableLiveData<>();
        public MutableLiveData<HabitCompletionStatsResponse> completionStatsResponse =
                new MutableLiveData<>();
        public MutableLiveData<HabitCompletionStatistics> completionStats = new MutableLiveData<>();
        public MutableLiveData<HabitLogResponse> habitUnscheduledCompletionResponse = new MutableLiveData<>();
        public MutableLiveData<WellbeingLogUnscheduleResponse> unscheduleResponse = new MutableLiveData<>();
        public MutableLiveData<WellbeingHabitQuestionsResponse> habitQuestionsResponse = new MutableLiveData<>();
    }

    /**
     * Raw adapter whose view types are the TYPE_ constants; each bind casts the item and holder to
     * the classes matching that type.
     */
    private class HabitAdapter extends RecyclerView.Adapter {


        @Override
        public int getItemViewType(int position) {
            return items.get(position).getViewType();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            if (i == TYPE_HABIT_HEADER) {
                View view = getLayoutInflater().inflate(R.layout.listitem_habit_detail_header, viewGroup, false);
                return new HabitHeaderViewHolder(view);
            } else if (i == TYPE_HABIT_CHECKBOX) {
                View view = getLayoutInflater().inflate(R.layout.listitem_habit_detail_checkbox, viewGroup, false);
                return new CheckboxViewHolder(view);
            } else if (i == TYPE_HABIT_INFO) {
                View view = getLayoutInflater().inflate(R.layout.listitem_habit_detail_info, viewGroup, false);
                return new InfoViewHolder(view);
            } else if ( i == TYPE_HABIT_SERVICE_BUTTON ) {
                View view = getLayoutInflater().inflate(R.layout.listitem_habit_detail_button, viewGroup, false);
                return new InfoButtonViewHolder(view);
            } else if ( i == TYPE_HEADING ) {
                View view = getLayoutInflater().inflate(R.layout.listitem_habit_detail_heading, viewGroup, false);
                return new HeadingViewHolder(view);
            } else if ( i == TYPE_QUESTION ) {
                View view = getLayoutInflater().inflate(R.layout.listitem_habit_detail_question, viewGroup, false);
                return new QuestionAnswerViewHolder(view);
            } else if ( i == TYPE_BUTTON ) {
                View view = getLayoutInflater().inflate(R.layout.listitem_generic_pill_button, viewGroup, false);
                return new ButtonViewHolder(view);
            } else if ( i == TYPE_LOADING ) {
                View view = getLayoutInflater().inflate(R.layout.listitem_generic_loading, viewGroup, false);
                return new LoadingViewHolder(view);
            }
            return null;
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, int i) {
            int viewType = items.get(i).getViewType();
            if (viewType == TYPE_HABIT_HEADER) {
                HabitHeaderItem item = (HabitHeaderItem) items.get(i);
                HabitHeaderViewHolder holder = (HabitHeaderViewHolder) viewHolder;

                holder.title.setText(item.getTitle());

                Drawable overlay = ViewUtils
                        .createGradientRectangle(new int[]{ColourUtils
                                .modifyColourAlpha(item.getColour(), 0.0f), item.getColour()},
                                0.5f, 0.5f);
                holder.overlay.setBackground(overlay);
                // The row background matches the gradient's full colour, and when there is an
                // image URL Glide cross-fades the image in.
                holder.itemView.setBackgroundColor(item.getColour());

                if (item.getImageUrl() != null) {
                    RequestBuilder<Drawable> requestBuilder = com.bumptech.glide.Glide.with(getActivity())
                            .load(item.getImageUrl());
                    requestBuilder.transition(com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade());
                    requestBuilder.into(holder.image);
                }
            } else if (viewType == TYPE_HABIT_CHECKBOX) {
                final CheckboxItem item = (CheckboxItem) items.get(i);
                final CheckboxViewHolder holder = (CheckboxViewHolder) viewHolder;

                holder.title.setText(item.getTitle());
                holder.subtitle.setText(item.getSubtitle());

                // Duration 0 draws the current state instantly on bind; later state changes
                // animate through the observer below.
                setupCheckboxView(item, holder, 0);

                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // An incomplete log for a unit habit asks for a quantity first and
                        // completes through sendInput; every other tap toggles the log.
                        if (habitLog.getCompletedAt() == null) {
                            //Before complete get units
                            if (habit.getUnitName() != null) {
                                createUnitInput();
                                return;
                            }
                        }

                        setHabitLogComplete(habitLog.getCompletedAt() == null);
                    }
                });

                // The view is the owner, so the holder redraws only while the view's lifecycle
                // is active. Each holder registers once and redraws its bound item.
                holder.boundItem = item;
                if (!holder.observing) {
                    holder.observing = true;
                    wellbeingHabitDetailViewModel.habitComplete.observe(getViewLifecycleOwner(), new Observer<Boolean>() {
                        @Override
                        public void onChanged(Boolean aBoolean) {
                            // 200 ms lets the tick rotation animate when the completion state
                            // changes.
                            setupCheckboxView(holder.boundItem, holder, 200);
                        }
                    });
                }

            } else if (viewType == TYPE_HABIT_INFO) {
                // The two links open the habit's day completion list and its category's monthly
                // stats, both with this screen's backstack tag.
                final InfoItem item = (InfoItem) items.get(i);
                final InfoViewHolder iHolder = (InfoViewHolder) viewHolder;

                setInfoCountDisplay(item, iHolder);

                iHolder.viewCompleted.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        Bundle args = new Bundle();
                        args.putInt("_habitId", habit.getId());
                        Fragment fragment = new WellbeingHabitDayCompletionFragment();
                        fragment.setArguments(args);

                        Navigator.createFragmentBuilder(getParentFragment(), getActivity())
                                .setFragment(fragment)
                                .setBackstackTag(BACKSTACK_TAG)
                                .setTransitionPreset(1)
                                .navigate();
                    }
                });

                iHolder.viewStats.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        Bundle args = new Bundle();
                        args.putInt("_wellbeingCategoryId", habit.getCategoryId());
                        args.putInt("_habitId", habit.getId());
                        Fragment fragment = new MonthlyCategoryStatsFragment();
                        fragment.setArguments(args);

                        Navigator.createFragmentBuilder(getParentFragment(), getActivity())
                                .setFragment(fragment)
                                .setBackstackTag(BACKSTACK_TAG)
                                .setTransitionPreset(1)
                                .navigate();
                    }
                });

                // Same once-per-holder registration as the checkbox row, driven by completionStats
                // so counts change without a rebind.
                iHolder.boundItem = item;
                if (!iHolder.observing) {
                    iHolder.observing = true;
                    wellbeingHabitDetailViewModel.completionStats.observe(getViewLifecycleOwner(), new Observer<HabitCompletionStatistics>() {
                        @Override
                        public void onChanged(HabitCompletionStatistics habitCompletionStatistics) {
                            setInfoCountDisplay(iHolder.boundItem, iHolder);
                        }
                    });
                }

            } else if ( viewType == TYPE_HABIT_SERVICE_BUTTON ) {
                final InfoButtonItem item = (InfoButtonItem) items.get(i);
                final InfoButtonViewHolder holder = (InfoButtonViewHolder) viewHolder;

                holder.title.setText(item.getTitle());
                holder.itemView.setOnClickListener(item.getClickListener());

            } else if ( viewType == TYPE_HEADING ) {
                HeadingItem item = (HeadingItem) items.get(i);
                HeadingViewHolder holder = (HeadingViewHolder) viewHolder;

                holder.title.setText(item.getTitle());
                holder.button.setText(item.getButtonLabel());
                holder.button.setOnClickListener(item.getButtonClick());
            } else if ( viewType == TYPE_QUESTION ) {
                final QuestionAnswerItem item = (QuestionAnswerItem) items.get(i);
                QuestionAnswerViewHolder holder = (QuestionAnswerViewHolder) viewHolder;
                // A question deleted by the sync in the questions observer stays in items until
                // the rows are reloaded, so invalid objects are skipped rather than read.
                if ( item.getQuestion().isValid() ) {
                    holder.title.setText(item.getQuestion().getText());
                    holder.name.setText(item.getQuestion().getName());
                    holder.subtitle.setText(item.getQuestion().getOrganisationName());
                    // The total answers count is turned into text and formatted into the answer
                    // count string.
                    holder.count.setText(getString(R.string.wellbeing_habit_detail_answer_count, String.valueOf(item.getQuestion().getTotalAnswers())));
                    holder.you.setVisibility(item.isMe() ? View.VISIBLE : View.GONE);
                    if (item.getQuestion().getQaAdvisor() == 1) {
                        holder.verified.setVisibility(View.VISIBLE);
                    } else {
                        holder.verified.setVisibility(View.GONE);
                    }

                    Date date = item.getQuestion().getCreatedAt();
                    holder.date.setText(DateUtil.fancyFormatDate(getContext(),
                            new DateUtil.FancyFormatBundle.Builder(date.getTime())
                            .build()));

                    // Glide shows the default profile image when the profile URL is null.
                    com.bumptech.glide.request.RequestOptions options =
                            new com.bumptech.glide.request.RequestOptions().fallback(R.drawable.im_profile_no_photo);

                    RequestBuilder<Drawable> glide =
                            com.bumptech.glide.Glide.with(getActivity()).load(item.getQuestion().getProfileImageUrl());
                    glide.apply(options);
                    glide.transition(com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade());
                    glide.into(holder.image);

                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            Bundle bundle = new Bundle();
                            bundle.putInt("_questionId", item.getQuestion().getId());
                            Fragment fragment = new WellbeingHabitDetailQuestionFragment();
                            fragment.setArguments(bundle);

                            Navigator.Builder((NavigableFragment) getParentFragment())
                                    .setFragment(fragment)
                                    .setBackstackTag(BACKSTACK_TAG)
                                    .setTransitionPreset(3)
                                    .navigate();
                        }
                    });

                } else {
                    Log.e("HABIT-QUESTION", "Question is not valid at position: " + holder.getAdapterPosition() + ". :(");
                }
            } else if ( viewType == TYPE_BUTTON ) {
                ButtonItem item = (ButtonItem) items.get(i);
                ButtonViewHolder holder = (ButtonViewHolder) viewHolder;

                holder.button.setText(item.getLabel());
                holder.button.setOnClickListener(item.getOnClickListener());
            }
        }

        /**
         * Uses completionStats when it holds a value, else the item's counts. The user count goes
         * to the you number, the total to the everyone number, and today's count into the
         * completed-by-others text. Example: user 3, total 120, today 7 show 3, 120 and the text
         * formatted with 7.
         */
        private void setInfoCountDisplay(InfoItem item, InfoViewHolder iHolder) {
            int youCompleted = item.getYouCompleted();
            int completedOthers = item.getCompletedOthers();
            int everyoneCompleted = item.getEveryoneCompleted();
            if ( wellbeingHabitDetailViewModel.completionStats.getValue() != null ) {
                youCompleted = wellbeingHabitDetailViewModel.completionStats.getValue().getUser();
                completedOthers = wellbeingHabitDetailViewModel.completionStats.getValue().getTotal();
                everyoneCompleted = wellbeingHabitDetailViewModel.completionStats.getValue().getToday();
            }

            iHolder.youCompleted.setText(String.valueOf(youCompleted));
            iHolder.everyoneCompleted.setText(String.valueOf(completedOthers));
            iHolder.othersCompleted
                    .setText(
                            getString(R.string.wellbeing_habit_detail_info_completed_by_others,
                                    everyoneCompleted));
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        /**
         * State is read from habitLog, not from the item's checked flag. animationTime is the
         * duration in ms of the tick's Y rotation: -90 turns it edge-on for an incomplete log, 0
         * face-on for a completed one.
         */
        private void setupCheckboxView(CheckboxItem item, CheckboxViewHolder holder, int animationTime) {
            String accessibilityNote = "";
            // The action text reads tap-to-complete only while the log is incomplete; a completed
            // log shows an empty action.
            if ( habitLog.getCompletedAt() == null ) {
                accessibilityNote = getString(R.string.wellbeing_habit_detail_tap_to_complete);
            }
            holder.action.setText(accessibilityNote);
            holder.action.setTextColor(item.getColour());

            Drawable tick = holder.tick.getDrawable();
            if (tick != null) {
                tick = ViewUtils.tintDrawable(tick, item.getColour());
                holder.tick.setImageDrawable(tick);
            }

            int color;
            Drawable searchPanel;
            Drawable stroke;

            int strokeWidth = (int) getResources().getDimension(R.dimen.common_stroke_size);
            float cornerRadius = getResources().getDimension(R.dimen.corner_radius_large);
            String closeNoteAccessibility;
            // Incomplete: black text on an outline in the category colour with a hollow oval.
            // Completed: white text on a filled rectangle with a solid white oval.
            if ( habitLog.getCompletedAt() == null ) { //Not completed
                color = getResources().getColor(R.color.black);
                searchPanel = ViewUtils
                        .createRoundedOutlineRectangle(item.getColour(), strokeWidth,
                                cornerRadius);
                stroke = ViewUtils.createHollowOval(item.getColour(), strokeWidth);
                holder.tick.animate().setDuration(animationTime).rotationY(-90).start();
                closeNoteAccessibility = getString(R.string.wellbeing_detail_accessibility_tap_to_complete);
                holder.title.setText(item.getTitle());
            } else { //Completed
                color = getResources().getColor(R.color.white);
                searchPanel = ViewUtils.createRoundedRectangle(item.getColour(), cornerRadius);
                stroke = ViewUtils.createSolidOval(getResources().getColor(R.color.white));
                holder.tick.animate().setDuration(animationTime).rotationY(0).start();
                closeNoteAccessibility = getString(R.string.wellbeing_detail_accessibility_tap_to_not_complete);

                // Completed unit habits show the quantity instead of the title. Example: units 3
                // and ratio 1.5 give 4.5, cut to 4, so the text is 3 with the plural unit, then 4
                // with the plural secondary unit; a cut amount of exactly 1 takes the singular
                // secondary name. Units 0 keep the title.
                String text = item.getTitle();
                if ( habitLog.getUnits() == 1 ) {
                    text = "1 " + habit.getUnitName();
                    if ( habit.getSecondaryUnitName() != null ) {
                        int secondaryUnitAmount =
                                (int) (habitLog.getUnits() * habit.getRatio());
                        String secondaryAppendText = habit.getSecondaryUnitNamePlural();
                        if ( secondaryUnitAmount == 1 ) {
                            secondaryAppendText = habit.getSecondaryUnitName();
                        }

                        text += ". " + secondaryUnitAmount + " " + secondaryAppendText;
                    }
                } else if ( habitLog.getUnits() > 1 ) {
                    text = habitLog.getUnits() + " " + habit.getUnitNamePlural();
                    if ( habit.getSecondaryUnitName() != null ) {
                        int secondaryUnitAmount =
                                (int) (habitLog.getUnits() * habit.getRatio());
                        String secondaryAppendText = habit.getSecondaryUnitNamePlural();
                        if ( secondaryUnitAmount == 1 ) {
                            secondaryAppendText = habit.getSecondaryUnitName();
                        }

                        text += ". " + secondaryUnitAmount + " " + secondaryAppendText;
                    }
                }
                holder.title.setText(text);
            }
            holder.itemView.setBackground(searchPanel);
            holder.tickContainer.setBackground(stroke);
            holder.title.setTextColor(color);
            // The content description joins the habit name with the tap hint for the current
            // state.
            holder.title.setContentDescription(getString(
                    R.string.wellbeing_detail_accessibility_checkbox_format, habit.getName(), closeNoteAccessibility));
            holder.subtitle.setTextColor(color);
        }
    }

    /**
     * Header rows get no offset and headings only space above; checkbox, service and pill button
     * rows get side and top padding; the info row sides only; question and loading rows none. The
     * last row also gets bottom padding.
     */
    private class HabitDecoration extends RecyclerView.ItemDecoration {
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);

            int position = parent.getLayoutManager().getPosition(view);
            int viewType = parent.getChildViewHolder(view).getItemViewType();

            if (viewType == TYPE_HABIT_HEADER) {

            } else if (viewType == TYPE_HEADING) {
                outRect.top = paddingMedium;
            } else if (viewType == TYPE_HABIT_CHECKBOX) {
                outRect.left = paddingLarge;
                outRect.right = paddingLarge;
                outRect.top = paddingMedium;
            } else if (viewType == TYPE_HABIT_INFO) {
                outRect.left = paddingLarge;
                outRect.right = paddingLarge;
            } else if ( viewType == TYPE_HABIT_SERVICE_BUTTON) {
                outRect.left = paddingLarge;
                outRect.right = paddingLarge;
                outRect.top = paddingMedium;
            } else if ( viewType == TYPE_BUTTON ) {
                outRect.left = paddingLarge;
                outRect.right = paddingLarge;
                outRect.top = paddingMedium;
            }

            if (position == items.size() - 1) {
                outRect.bottom = paddingLarge;
            }
        }
    }

    /**
     * Data for the header row: title, image URL and category colour.
     */
    private class HabitHeaderItem extends ListItem {
        private String title;
        private String imageUrl;
        private int colour;

        public HabitHeaderItem(String title, String imageUrl, int colour) {
            this.title = title;
            this.imageUrl = imageUrl;
            this.colour = colour;
        }

        public String getTitle() {
            return title;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public int getColour() {
            return colour;
        }

        @Override
        public int getViewType() {
            return TYPE_HABIT_HEADER;
        }
    }

    private class HabitHeaderViewHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public ImageView image;
        public View overlay;

        public HabitHeaderViewHolder(View itemView) {
            super(itemView);

            image = itemView.findViewById(R.id.ivImage);
            title = itemView.findViewById(R.id.tvTitle);
            overlay = itemView.findViewById(R.id.vOverlay);
        }
    }

    /**
     * Title, subtitle and colour for the checkbox row; setupList passes an empty subtitle and
     * false.
     */
    private class CheckboxItem extends ListItem {
        private String title;
        private String subtitle;
        private int colour;
        private boolean checked;

        public CheckboxItem(String title, String subtitle, int colour, boolean checked) {
            this.title = title;
            this.subtitle = subtitle;
            this.colour = colour;
            this.checked = checked;
        }

        public String getTitle() {
            return title;
        }

        public String getSubtitle() {
            return subtitle;
        }

        public int getColour() {
            return colour;
        }

        public boolean isChecked() {
            return checked;
        }

        public void setChecked(boolean checked) {
            this.checked = checked;
        }

        @Override
        public int getViewType() {
            return TYPE_HABIT_CHECKBOX;
        }
    }

    /**
     * boundItem and observing back the single habitComplete observer each holder registers in
     * onBindViewHolder.
     */
    private class CheckboxViewHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public TextView subtitle;
        public TextView action;
        public FrameLayout tickContainer;
        public ImageView tick;
        public CheckboxItem boundItem;
        public boolean observing;

        public CheckboxViewHolder(View itemView) {
            super(itemView);

            title = itemView.findViewById(R.id.tvTitle);
            subtitle = itemView.findViewById(R.id.tvSubtitle);
            action = itemView.findViewById(R.id.tvAction);
            tickContainer = itemView.findViewById(R.id.flTick);
            tick = itemView.findViewById(R.id.ivTick);

            // The subtitle view is hidden for every checkbox row, whatever text the item carries.
            subtitle.setVisibility(View.GONE);
            //Non-breaking space as a blank content description
            action.setContentDescription("\u00a0");
        }
    }

    /**
     * Heading row with a title and one button; the click listener comes from setupList.
     */
    private class HeadingItem extends ListItem {
        private String title;
        private String buttonLabel;
        private View.OnClickListener buttonClick;

        public HeadingItem(String title, String buttonLabel, View.OnClickListener buttonClick) {
            this.title = title;
            this.buttonLabel = buttonLabel;
            this.buttonClick = buttonClick;
        }

        public String getTitle() {
            return title;
        }

        public String getButtonLabel() {
            return buttonLabel;
        }

        public View.OnClickListener getButtonClick() {
            return buttonClick;
        }

        @Override
        public int getViewType() {
            return TYPE_HEADING;
        }
    }

    private class HeadingViewHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public Button button;

        public HeadingViewHolder(View itemView) {
            super(itemView);

            title = itemView.findViewById(R.id.tvTitle);
            button = itemView.findViewById(R.id.btnButton);
        }
    }

    /**
     * Fallback counts used by setInfoCountDisplay when completionStats holds no value.
     */
    private class InfoItem extends ListItem {
        private String scheduleTimeOfDay;
        private String scheduleDate;
        private int youCompleted;
        private int everyoneCompleted;
        private int completedOthers;

        public InfoItem(String scheduleTimeOfDay, String scheduleDate, int youCompleted,
                         int everyoneCompleted, int completedOthers) {
            this.scheduleTimeOfDay = scheduleTimeOfDay;
            this.scheduleDate = scheduleDate;
            this.youCompleted = youCompleted;
            this.everyoneCompleted = everyoneCompleted;
            this.completedOthers = completedOthers;
        }

        public String getScheduleTimeOfDay() {
            return scheduleTimeOfDay;
        }

        public String getScheduleDate() {
            return scheduleDate;
        }

        public int getYouCompleted() {
            return youCompleted;
        }

        public int getEveryoneCompleted() {
            return everyoneCompleted;
        }

        public int getCompletedOthers() {
            return completedOthers;
        }

        @Override
        public int getViewType() {
            return TYPE_HABIT_INFO;
        }
    }

    /**
     * boundItem and observing play the same role as in CheckboxViewHolder, for the completionStats
     * observer.
     */
    private class InfoViewHolder extends RecyclerView.ViewHolder {
        public TextView scheduled;
        public TextView youCompleted;
        public TextView everyoneCompleted;
        public TextView othersCompleted;
        public LinearLayout viewCompleted;
        public LinearLayout viewStats;
        public InfoItem boundItem;
        public boolean observing;

        public InfoViewHolder(View itemView) {
            super(itemView);

            scheduled = itemView.findViewById(R.id.tvScheduled);
            youCompleted = itemView.findViewById(R.id.tvCountYouNumber);
            everyoneCompleted = itemView.findViewById(R.id.tvCountEveryoneNumber);
            othersCompleted = itemView.findViewById(R.id.tvCompletedCount);
            viewCompleted = itemView.findViewById(R.id.llCompletedCount);
            viewStats = itemView.findViewById(R.id.llViewStats);
        }
    }

    /**
     * Service button row; setupList gives it the habit's action title and a click that launches
     * the habit's service through MainActivity.
     */
    private class InfoButtonItem extends ListItem {
        private String title;
        private View.OnClickListener clickListener;

        public InfoButtonItem(String title, View.OnClickListener clickListener) {
            this.title = title;
            this.clickListener = clickListener;
        }

        public String getTitle() {
            return title;
        }

        public View.OnClickListener getClickListener() {
            return clickListener;
        }

        @Override
        public int getViewType() {
            return TYPE_HABIT_SERVICE_BUTTON;
        }
    }

    private class InfoButtonViewHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public ImageView indicator;

        public InfoButtonViewHolder(View itemView) {
            super(itemView);

            title = itemView.findViewById(R.id.tvTitle);
            indicator = itemView.findViewById(R.id.ivIndicator);
        }
    }

    /**
     * Wraps a Realm-managed question, so it is checked with isValid before reading; me marks
     * questions asked by the current user.
     */
    private class QuestionAnswerItem extends ListItem {
        private HabitQuestion question;
        private boolean me;

        public QuestionAnswerItem(HabitQuestion question, boolean me) {
            this.question = question;
            this.me = me;
        }

        public HabitQuestion getQuestion() {
            return question;
        }

        public boolean isMe() {
            return me;
        }

        @Override
        public int getViewType() {
            return TYPE_QUESTION;
        }
    }

    /**
     * Report, like and likes controls from the shared layout are hidden in this list.
     */
    private class QuestionAnswerViewHolder extends RecyclerView.ViewHolder {

        public ImageView image;
        public TextView title;
        public TextView name;
        public TextView subtitle;
        public TextView date;
        public TextView count;
        public TextView you;
        public ImageView verified;

        public QuestionAnswerViewHolder(View itemView) {
            super(itemView);

            image = itemView.findViewById(R.id.ivImage);
            title = itemView.findViewById(R.id.tvTitle);
            name = itemView.findViewById(R.id.tvName);
            subtitle = itemView.findViewById(R.id.tvSubtitle);
            date = itemView.findViewById(R.id.tvDate);
            count = itemView.findViewById(R.id.tvAnswerCount);
            you = itemView.findViewById(R.id.tvYou);
            verified = itemView.findViewById(R.id.ivVerified);

            itemView.findViewById(R.id.ibReport).setVisibility(View.GONE);
            itemView.findViewById(R.id.ibLike).setVisibility(View.GONE);
            itemView.findViewById(R.id.tvLikes).setVisibility(View.GONE);
        }
    }

    /**
     * Pill button row used to add or remove an unscheduled completion.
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

    private class ButtonViewHolder extends RecyclerView.ViewHolder {
        public Button button;

        public ButtonViewHolder(View itemView) {
            super(itemView);

            // The layout's root view is itself the Button; a different root would fail this cast.
            button = (Button) itemView;
        }
    }

    /**
     * Placeholder row; forType names the section it holds a place for.
     */
    private class LoadingItem extends ListItem {

        private int forType;

        public LoadingItem(int forType) {
            this.forType = forType;
        }

        public int getForType() {
            return forType;
        }

        @Override
        public int getViewType() {
            return TYPE_LOADING;
        }
    }

    private class LoadingViewHolder extends RecyclerView.ViewHolder {
        /**
         * No views to bind; the layout is shown as it is.
         */
        public LoadingViewHolder(View itemView) {
            super(itemView);
        }
    }
}
