/*
 * Builds the wellbeing landing screen as one vertical list: a seven-day overview strip, a
 * swipeable pie pager for the selected day, that day's scheduled habit logs grouped by time of
 * day, a button to edit or create habits, and podcast sections. All rows are read from Realm.
 * Network fetches run on background threads, write their results into Realm asynchronously, and on
 * success rebuild the rows from the database. infoCalendar holds the selected day and is shared by
 * the pager, the overview strip and the schedule query. lastWellbeingPagerPage (0 to 6, where 6 is
 * today) must move in step with infoCalendar. onResume drives a refresh in this order:
 * getWeeksData, setupList, setupOverview, then update.
 */
package com.renlemex.renlemex.fragment.wellbeing;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.Pair;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.PagerSnapHelper;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

import com.renlemex.renlemex.R;
import com.renlemex.renlemex.activity.MainActivity;
import com.renlemex.renlemex.data.entity.ListItem;
import com.renlemex.renlemex.data.entity.wellbeing.WellbeingCategory;
import com.renlemex.renlemex.data.entity.wellbeing.WellbeingMenuItem;
import com.renlemex.renlemex.data.entity.wellbeing.habit.DayTime;
import com.renlemex.renlemex.data.entity.wellbeing.habit.Habit;
import com.renlemex.renlemex.data.entity.wellbeing.habit.HabitLog;
import com.renlemex.renlemex.data.network.json.wellbeing.WellbeingMenuItemsResponse;
import com.renlemex.renlemex.data.network.json.wellbeing.habit.HabitLogsResponse;
import com.renlemex.renlemex.fragment.audio.PodcastDetailFragment;
import com.renlemex.renlemex.fragment.awards.AwardsFragment;
import com.renlemex.renlemex.fragment.onboard.OnboardingSetupStepFourFragment;
import com.renlemex.renlemex.fragment.shared.NavigableFragment;
import com.renlemex.renlemex.fragment.shared.NavigationBarHolderFragment;
import com.renlemex.renlemex.fragment.wellbeing.habit.WellbeingHabitDetailFragment;
import com.renlemex.renlemex.fragment.wellbeing.habit.WellbeingHabitScheduleFragment;
import com.renlemex.renlemex.fragment.wellbeing.habit.WellbeingHabitSelectionFragment;
import com.renlemex.renlemex.fragment.wellbeing.stats.MonthlyStatsLandingFragment;
import com.renlemex.renlemex.navigator.Navigable;
import com.renlemex.renlemex.navigator.Navigator;
import com.renlemex.renlemex.utils.DateUtil;
import com.renlemex.renlemex.utils.ViewUtils;
import com.renlemex.renlemex.utils.WellbeingPieUtils;
import com.renlemex.renlemex.view.CircleIndicatorView;
import com.renlemex.renlemex.view.WellbeingPieView;

import io.realm.RealmQuery;
import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.RealmResults;
import io.realm.Sort;
import io.realm.Realm;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;

/**
 * Fragment hosting the landing list; nested adapters and view holders read its fields directly, so
 * the shared state below is visible to all of them.
 */
public class WellbeingLandingFragment extends Fragment {
    /**
     * Back stack tag given to every navigation started from this screen, so all destinations
     * return here.
     */
    public static final String BACKSTACK_TAG = "_wellbeingLandingFragment";
    /**
     * Argument key for the deep link kind; onCreateView handles only the values "award" and
     * "habit".
     */
    public static final String ARG_AWARD_DEEPLINK = "_argAwardsDeepLink";
    public static final String ARG_DEEPLINK_ID = "_deeplinkId";

    /**
     * View-type codes returned by each ListItem subclass's getViewType; WellbeingAdapter and
     * WellbeingDecoration branch on them, so the values must stay distinct. Three item classes
     * report TYPE_OVERVIEW.
     */
    private final int TYPE_OVERVIEW            = 1;
    private final int TYPE_WELLBEING_INFO      = 2;
    private final int TYPE_SECTION_HEADER      = 3;
    private final int TYPE_SECTION_SUBHEADING  = 4;
    private final int TYPE_SCHEDULE_ITEM       = 5;
    private final int TYPE_ACTIVITY            = 6;
    private final int TYPE_BUTTON              = 7;
    private final int TYPE_LOADING             = 8;
    private final int TYPE_PODCAST_SECTION     = 9;
    private final int TYPE_BUTTON_INFO         = 10;

    /**
     * Number of days shown by the overview strip and pie pager. WellbeingPieAdapter reports this
     * many pages and reads dayLogs by page index, so it relies on getWeeksData producing seven
     * entries (today minus six through today).
     */
    private final int OVERVIEW_DAYS = 7;

    /**
     * The selected day. traverseTime moves it, onSaveInstanceState stores it, and
     * setWellbeingInfo, the overview highlight and both schedule loaders read it. It keeps the
     * time of day from when it was created; the queries use only its year, month and day.
     */
    private Calendar infoCalendar = Calendar.getInstance();

    /**
     * Opened in onCreateView and closed in onDestroy; every query in this class runs on it from
     * the main thread.
     */
    private Realm realm;
    private Handler handler;
    private SharedPreferences sp;
    private Context context;
    private WellbeingAdapter adapter;
    /**
     * Scoped to this fragment, so its today value survives view recreation and configuration
     * changes.
     */
    private WellbeingLandingViewModel wellbeingLandingViewModel;
    private NavigationBarHolderFragment.NavigationBarViewModel navigationBarViewModel;
    private LinearLayoutManager layoutManager;
    /**
     * Rows of the main list, rebuilt by setupList in this order: overview, info pager, schedule
     * rows inserted after the info row, button rows, then podcast sections.
     */
    private ArrayList<ListItem> items = new ArrayList<>();
    /**
     * One OverviewDayItem per day with the newest first (index 0 is today), the reverse of
     * dayLogs.
     */
    private ArrayList<ListItem> overviewItems = new ArrayList<>();
    /**
     * One DayLogs per day with the oldest first: index 0 is six days ago and index 6 is today,
     * matching pie pager pages.
     */
    private ArrayList<DayLogs> dayLogs = new ArrayList<>();

    /**
     * Created lazily on the first bind of the overview row and then reused, so later
     * notifyDataSetChanged calls reach the strip already on screen.
     */
    private OverviewAdapter overviewAdapter;
    /**
     * Replaced with a new adapter each time the info row binds; getWeeksData and setupOverview
     * notify whichever instance is current.
     */
    public WellbeingPieAdapter pieAdapter;
    /**
     * Read from a resource bool. When false, OverviewDecoration pads the end items so the seven
     * days sit centred without scrolling.
     */
    private boolean overviewRequiresScrolling = true;
    /**
     * Display width in pixels, used only by OverviewDecoration to compute the centring padding.
     */
    private int screenWidth = 0;
    private LinearLayout llCustomToolbar;
    private TextView tvCustomToolbarTitle;
    private ImageButton btnAwards;
    private ImageButton btnStats;

    /**
     * Current pie pager page, from 0 to OVERVIEW_DAYS - 1, where 6 is today. Each change here is
     * paired with a traverseTime by the same number of days so that infoCalendar names the same
     * day as the page.
     */
    private int lastWellbeingPagerPage = OVERVIEW_DAYS - 1;
    /**
     * Schedule row styling values, read from dimension resources once in onCreateView.
     */
    private float scheduleCornerRadius;
    private int scheduleStrokeWidth;
    private int paddingMedium;
    private int paddingLarge;
    /**
     * Set when the info row binds. It lets an overview-strip tap scroll the pie pager, which lives
     * in a different holder.
     */
    private OnPagerDayChangeListener onPagerDayChangeListener;

    private RecyclerView rvItems;

    /**
     * Title formats for setWellbeingInfo: a weekday plus date for past days, and a day and month
     * slotted into the "today" string.
     */
    private SimpleDateFormat overviewFormatter = new SimpleDateFormat("EEE, dd MMM", Locale.getDefault());
    private SimpleDateFormat todayFormatter = new SimpleDateFormat("dd MMM", Locale.getDefault());
    /**
     * yyyy-MM-dd formatter, created in the constructor.
     */
    SimpleDateFormat format;
    /**
     * Live Realm results; its size sets the length of the per-category arrays in setupOverview.
     */
    private RealmResults<WellbeingCategory> categories;
    /**
     * Pending deep link kind. It is cleared once handled so that recreating the view does not
     * navigate again.
     */
    private String deeplink;

    /**
     * Set just before a programmatic pager scroll whose day change has already been applied. The
     * scroll listener then refreshes with traverseTime(0) instead of computing a page delta, which
     * would move infoCalendar a second time.
     */
    private boolean preventPagerListenerFiring = false;
    /**
     * Podcast ids flagged as recommended, parsed from preferences; null when none were ever
     * stored.
     */
    private int[] recommendedPodcastIds = null;
    private boolean firstRun = true;
    private ArrayList<Pair<Date, HabitLog>> weeksLogs = new ArrayList<>();
    /**
     * Habit id for a "habit" deep link; -1 when the argument is absent, and it is passed on as
     * "_habitId" unchanged.
     */
    private int deeplinkId = -1;

    public WellbeingLandingFragment() {
        format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
    }

    /**
     * Inflates the list, wires the toolbar buttons, reads dimensions, handles any pending deep
     * link and loads categories. Rows are not filled here; onResume does that.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_wellbeing_recycler, container, false);
        context = getContext();
        view.setBackgroundColor(getResources().getColor(R.color.greyLight));
        
        rvItems = view.findViewById(R.id.rvItems);
        llCustomToolbar = view.findViewById(R.id.llCustomToolbar);
        tvCustomToolbarTitle = view.findViewById(R.id.tvCustomToolbarTitle);
        btnAwards = view.findViewById(R.id.btnAwards);
        btnStats = view.findViewById(R.id.btnStats);

        // The landing ViewModel belongs to this fragment, while the navigation bar ViewModel
        // belongs to the activity and is shared with other screens; getScheduledHabitsFromNetwork
        // posts a timestamp to it after a sync.
        wellbeingLandingViewModel = ViewModelProviders.of(this).get(WellbeingLandingViewModel.class);
        navigationBarViewModel = ViewModelProviders.of(getActivity()).get(NavigationBarHolderFragment.NavigationBarViewModel.class);
        // The null check stops a second onCreateView, when the view is recreated from the back
        // stack, from opening another Realm instance that onDestroy would never close.
        if (realm == null) realm = Realm.getDefaultInstance();
        handler = new Handler(Looper.getMainLooper());
        sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
        adapter = new WellbeingAdapter();
        layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);

        rvItems.setAdapter(adapter);
        rvItems.setLayoutManager(layoutManager);
        rvItems.addItemDecoration(new WellbeingDecoration());

        overviewRequiresScrolling = getResources().getBoolean(R.bool.wellbeing_needs_scroll);
        scheduleCornerRadius = getResources().getDimension(R.dimen.corner_radius_large);
        scheduleStrokeWidth = (int) getResources().getDimension(R.dimen.common_stroke_size);
        paddingMedium = (int) getResources().getDimension(R.dimen.padding_medium);
        paddingLarge = (int) getResources().getDimension(R.dimen.padding_large);

        // Records the current instant only on first creation, so the value stays fixed across
        // rotations. setWellbeingInfo compares the selected day against it to decide whether the
        // "next" button is available.
        if (wellbeingLandingViewModel.today == 0) {
            wellbeingLandingViewModel.today = infoCalendar.getTimeInMillis();
        }

        // Arguments are read first; saved state below then overrides the deep link fields when the
        // fragment is restored.
        if (getArguments() != null) {
            deeplink = getArguments().getString(ARG_AWARD_DEEPLINK, null);
            deeplinkId = getArguments().getInt(ARG_DEEPLINK_ID, deeplinkId);
        }

        // Restores the selected day and pager page together, so the pager and the schedule still
        // describe the same day after recreation.
        if (savedInstanceState != null) {
            infoCalendar.setTimeInMillis(savedInstanceState.getLong("savedDate"));
            lastWellbeingPagerPage = savedInstanceState.getInt("lastWellbeingPagerPage");
            firstRun = savedInstanceState.getBoolean("firstRun");
            deeplink = savedInstanceState.getString(ARG_AWARD_DEEPLINK, null);
        }

        // Width in pixels of the default display, taken from the window manager.
        Display d = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        d.getSize(size);

        screenWidth = size.x;

        // Deep link navigation runs at most once per argument. For "habit" it passes deeplinkId,
        // which stays -1 if no id was supplied. Any other value navigates nowhere, but the link is
        // still cleared.
        if (deeplink != null) {
            if (deeplink.equals("award")) {
                Navigator.Builder(((NavigableFragment) getParentFragment()))
                        .setFragment(new AwardsFragment())
                        .setTransitionPreset(1)
                        .setBackstackTag(BACKSTACK_TAG)
                        .navigate();
            } else if (deeplink.equals("habit")) {
                Bundle bundle = new Bundle();
                bundle.putInt("_habitId", deeplinkId);

                WellbeingHabitDetailFragment detailFragment = new WellbeingHabitDetailFragment();
                detailFragment.setArguments(bundle);

                Navigator.Builder((Navigable) getParentFragment())
                        .setFragment(detailFragment)
                        .setTransitionPreset(1)
                        .setBackstackTag(BACKSTACK_TAG)
                        .navigate();
            }

            // Clearing both the field and the argument stops a later onCreateView, on return from
            // the pushed screen, from opening the same destination again.
            deeplink = null;
            getArguments().remove(ARG_AWARD_DEEPLINK);
        }

        llCustomToolbar.setVisibility(View.VISIBLE);

        btnAwards.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Navigator.Builder(((NavigableFragment) getParentFragment()))
                        .setFragment(new AwardsFragment())
                        .setTransitionPreset(1)
                        .setBackstackTag(BACKSTACK_TAG)
                        .navigate();
            }
        });

        btnStats.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Navigator.Builder(((NavigableFragment) getParentFragment()))
                        .setFragment(new MonthlyStatsLandingFragment())
                        .setTransitionPreset(1)
                        .setBackstackTag(BACKSTACK_TAG)
                        .navigate();
            }
        });

        // Must run before setupOverview, which sizes its arrays from categories.size().
        fetchCategories();

        return view;
    }

    /**
     * Closes the Realm opened in onCreateView. Any Realm objects held by items or holders become
     * invalid after this.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (realm != null) realm.close();
    }

    /**
     * Refresh order matters. Recommendations load first so activity rows show their badge.
     * getWeeksData fills dayLogs before setupOverview reads it. update then repeats the rebuild
     * and starts the network fetches.
     */
    @Override
    public void onResume() {
        super.onResume();

        loadRecommendedPodcastIds();

        if (isAdded()) {
            getWeeksData();
            setupList();
            setupOverview(false);
            update();
        }
    }

    /**
     * Persists the selected day and pager page together; if only one were restored, the pager page
     * and infoCalendar would name different days.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putLong("savedDate", infoCalendar.getTimeInMillis());
        outState.putInt("lastWellbeingPagerPage", lastWellbeingPagerPage);
        outState.putBoolean("firstRun", firstRun);
        outState.putString(ARG_AWARD_DEEPLINK, deeplink);
        outState.putInt(ARG_DEEPLINK_ID, deeplinkId);
    }

    /**
     * Sets the activity status bar colour each time the fragment becomes visible; this assumes the
     * host activity is MainActivity.
     */
    @Override
    public void onStart() {
        super.onStart();
        ((MainActivity) getActivity()).setStatusBarColour(getResources().getColor(R.color.greyBackground), true);
    }

    /**
     * Live results for every category; Realm keeps them current, so later size reads reflect newly
     * synced categories.
     */
    private void fetchCategories() {
        categories = realm.where(WellbeingCategory.class).findAll();
    }

    /**
     * Rebuilds dayLogs as seven consecutive days ending today. Each day is keyed by UTC midnight
     * carrying the local calendar date, the same key the schedule queries use.
     */
    private void getWeeksData() {
        Calendar today = Calendar.getInstance();
        Calendar inARow = Calendar.getInstance();
        // The calendar is switched to UTC, then given the local year, month and day. At 23:30
        // local time on 10 March in UTC+2, for example, the key becomes 10 March 00:00 UTC, not 9
        // March.
        inARow.setTimeZone(TimeZone.getTimeZone("UTC"));
        inARow.set(Calendar.YEAR, today.get(Calendar.YEAR));
        inARow.set(Calendar.MONTH, today.get(Calendar.MONTH));
        inARow.set(Calendar.DAY_OF_MONTH, today.get(Calendar.DAY_OF_MONTH));
        DateUtil.stripTimeFromCalendar(inARow);

        Date thisDay = inARow.getTime();

        // Moving back six days makes an inclusive seven-day range: with thisDay on 10 March, the
        // range runs from 4 March to 10 March.
        inARow.add(Calendar.DATE, -6);

        dayLogs.clear();

        // One query fetches the whole week, inclusive at both ends and sorted by date; the loop
        // below splits it by day.
        RealmQuery<HabitLog> query = realm.where(HabitLog.class);
        query.between("date", inARow.getTime(), thisDay);
        query.sort("date", Sort.ASCENDING);
        RealmResults<HabitLog> logs = query.findAll();

        // Walks one day at a time up to and including today. Every day gets an entry even with no
        // logs, so dayLogs ends with exactly seven entries. A log lands in a day only when its
        // date equals that day's UTC midnight to the millisecond.
        while (inARow.getTimeInMillis() <= thisDay.getTime()) {
            Date day = inARow.getTime();
            ArrayList<HabitLog> list = new ArrayList<>();

            for (HabitLog log : logs) {
                if (log.getDate().getTime() == day.getTime()) {
                    list.add(log);
                }
            }

            // The Date is copied because inARow keeps changing on each pass.
            dayLogs.add(new DayLogs(new Date(day.getTime()), list));
            inARow.add(Calendar.DATE, 1);
        }

        Log.d("getWeeksData", "dayLogs size: " + dayLogs.size());

        // Only the pie pager is refreshed here; the overview strip is refreshed by setupOverview.
        if (isAdded() && pieAdapter != null) {
            pieAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Pairs one day's UTC-midnight key with the habit logs stored for it.
     */
    private class DayLogs {
        private Date date;
        private ArrayList<HabitLog> habitLogs;

        public DayLogs(Date date, ArrayList<HabitLog> habitLogs) {
            this.date = date;
            this.habitLogs = habitLogs;
        }

        public Date getDate() {
            return date;
        }

        public ArrayList<HabitLog> getHabitLogs() {
            return habitLogs;
        }
    }

    /**
     * Turns each entry of dayLogs into an OverviewDayItem holding per-category pending flags,
     * completion counts, a one-letter label and a spoken description. The per-category arrays are
     * indexed by WellbeingPieView slice index.
     */
    private void setupOverview(boolean traverseTime) {
        if (!isAdded()) return;

        overviewItems.clear();

        for (int i = 0; i < dayLogs.size(); i++) {
            DayLogs day = dayLogs.get(i);
            // Converts the UTC key back to local midnight of the same calendar date, so the
            // weekday name is right and the stored millis match the stripped infoCalendar that
            // OverviewAdapter compares for its highlight.
            Calendar cal = Calendar.getInstance();
            cal.setTimeZone(TimeZone.getTimeZone("UTC"));
            cal.setTime(day.getDate());

            Calendar now = Calendar.getInstance();
            now.set(Calendar.YEAR, cal.get(Calendar.YEAR));
            now.set(Calendar.MONTH, cal.get(Calendar.MONTH));
            now.set(Calendar.DAY_OF_MONTH, cal.get(Calendar.DAY_OF_MONTH));
            DateUtil.stripTimeFromCalendar(now);

            // Takes the first character of the short weekday name as the visible label, so "Mon"
            // becomes "M".
            String dayLabel = now.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.getDefault()).substring(0, 1);
            String accessibilityLabel = getString(R.string.accessibility_grammar_force_pause,
                now.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.getDefault()));

            // One slot per category; slots outside these bounds are skipped below.
            boolean[] pending = new boolean[categories.size()];
            int[] counts = new int[categories.size()];
            int[] completedCounts = new int[categories.size()];
            boolean[] shouldRender = new boolean[categories.size()];
            boolean hasCompleteLog = false;

            for (int j = 0; j < day.getHabitLogs().size(); j++) {
                HabitLog log = day.getHabitLogs().get(j);

                // Skips logs deleted from Realm since dayLogs was built, for example by a network
                // sync, because reading an invalid Realm object throws.
                if (!log.isValid()) continue;

                RealmQuery<Habit> query = realm.where(Habit.class);
                query.equalTo("id", log.getHabitId());
                Habit habit = query.findFirst();

                // Logs whose habit is missing or has no positive category id contribute nothing,
                // and neither do categories whose slice index falls outside the arrays.
                if (habit != null && habit.getCategoryId() > 0) {
                    int firstLayerIndex = WellbeingPieView.getSliceIndexForCategoryId(habit.getCategoryId());
                    if (firstLayerIndex < 0 || firstLayerIndex >= pending.length) continue;

                    // A scheduled log marks its category as pending and counts toward it; if it
                    // also has a completion time, it counts as completed and makes the day
                    // partially complete. An unscheduled log counts as completed whatever its
                    // completion time, but never sets pending.
                    if (log.getScheduled() == 1) {
                        shouldRender[firstLayerIndex] = true;

                        if (firstLayerIndex < pending.length) {
                            pending[firstLayerIndex] = true;
                            counts[firstLayerIndex] += 1;

                            if (log.getCompletedAt() != null) {
                                completedCounts[firstLayerIndex] += 1;
                                hasCompleteLog = true;
                            }
                        }
                    } else {
                        completedCounts[firstLayerIndex] += 1;
                    }
                }
            }

            // A day is complete only when at least one category is pending and every pending
            // category has a completed count above zero. With pending categories 0 and 2 and
            // completedCounts {1, 0, 0}, category 2 has none, so the day is not complete. With
            // nothing pending, the day is never complete.
            boolean isComplete = true;
            boolean hasSomeSchedule = false;
            for (int j = 0; j < pending.length; j++) {
                if (pending[j]) {
                    hasSomeSchedule = true;

                    if (completedCounts[j] == 0) {
                        isComplete = false;
                        break;
                    }
                }
            }

            isComplete = isComplete && hasSomeSchedule;

            // Labels are indexed by slice, so the array must have at least as many entries as
            // there are categories.
            String[] labels = WellbeingPieUtils.getCommonLabels();

            // Prepare text for accessibility service
            for (int j = 0; j < shouldRender.length; j++) {
                // Appends one phrase per category, scheduled or not, saying whether it was
                // scheduled and whether anything in it was completed.
                int res = shouldRender[j] ? R.string.wellbeing_landing_accessibility_status_scheduled
                                          : R.string.wellbeing_landing_accessibility_status_unscheduled;

                String status = getString(completedCounts[j] > 0
                                  ? R.string.wellbeing_landing_accessibility_status_completed
                                  : R.string.wellbeing_landing_accessibility_status_not_completed);

                String text = getString(res, labels[j], status);

                accessibilityLabel += text;
            }

            // hasCompleteLog becomes the item's partially-complete flag; the date is the
            // local-midnight millis computed above.
            OverviewDayItem item = new OverviewDayItem(dayLabel, accessibilityLabel, pending, completedCounts,
                    isComplete, hasCompleteLog, now.getTimeInMillis());

            // Most recent day first
            overviewItems.add(0, item);
        }

        if (overviewAdapter != null) {
            overviewAdapter.notifyDataSetChanged();
        }

        if (pieAdapter != null) {
            pieAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Main list adapter: chooses a layout per view type and binds each row type. Every item placed
     * in items must carry one of the ten type codes handled here.
     */
    private class WellbeingAdapter extends RecyclerView.Adapter {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
            if (type == TYPE_OVERVIEW) {
                View view = getLayoutInflater().inflate(R.layout.listitem_wellbeing_overview, viewGroup, false);
                return new OverviewViewHolder(view);
            } else if (type == TYPE_WELLBEING_INFO) {
                View view = getLayoutInflater().inflate(R.layout.listitem_wellbeing_pie_info, viewGroup, false);
                return new InfoViewHolder(view);
            } else if (type == TYPE_SECTION_HEADER) {
                View view = getLayoutInflater().inflate(R.layout.listitem_wellbeing_section_header, viewGroup, false);
                return new SectionHeaderViewHolder(view);
            } else if (type == TYPE_SECTION_SUBHEADING) {
                View view = getLayoutInflater().inflate(R.layout.listitem_wellbeing_section_subheading, viewGroup, false);
                return new SectionSubheaderViewHolder(view);
            } else if (type == TYPE_SCHEDULE_ITEM) {
                View view = getLayoutInflater().inflate(R.layout.listitem_wellbeing_schedule_item, viewGroup, false);
                return new ScheduleViewHolder(view);
            } else if (type == TYPE_ACTIVITY) {
                View view = getLayoutInflater().inflate(R.layout.listitem_wellbeing_activity_item, viewGroup, false);
                return new ActivityViewHolder(view);
            } else if (type == TYPE_BUTTON) {
                View view = getLayoutInflater().inflate(R.layout.listitem_generic_bordered_button, viewGroup, false);
                return new ButtonViewHolder(view);
            } else if (type == TYPE_LOADING) {
                View view = getLayoutInflater().inflate(R.layout.listitem_generic_loading, viewGroup, false);
                return new LoadingViewHolder(view);
            } else if (type == TYPE_PODCAST_SECTION) {
                View view = getLayoutInflater().inflate(R.layout.listitem_wellbeing_podcast_section, viewGroup, false);
                return new PodcastSectionViewHolder(view);
            } else if (type == TYPE_BUTTON_INFO) {
                View view = getLayoutInflater().inflate(R.layout.listitem_button_info, viewGroup, false);
                return new ButtonInfoViewHolder(view);
            }

            return null;
        }

        /**
         * The view type comes from the ListItem itself, so the order of rows is set entirely by
         * how items is built.
         */
        @Override
        public int getItemViewType(int position) {
            return items.get(position).getViewType();
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            int type = items.get(position).getViewType();

            if (type == TYPE_OVERVIEW) {
                OverviewViewHolder overviewHolder = (OverviewViewHolder) holder;

                // A single OverviewAdapter is reused across rebinds so that setupOverview's
                // notifications keep reaching the strip on screen.
                if (overviewAdapter == null) {
                    overviewAdapter = new OverviewAdapter();
                }

                overviewHolder.rvItems.setAdapter(overviewAdapter);
            } else if (type == TYPE_WELLBEING_INFO) {
                InfoItem item = (InfoItem) items.get(position);
                final InfoViewHolder infoHolder = (InfoViewHolder) holder;

                // A new pie adapter is created on each bind, and any scroll listener left on the
                // recycled holder is removed before a new one is added, so each holder carries
                // exactly one listener.
                pieAdapter = new WellbeingPieAdapter();
                infoHolder.recycler.setAdapter(pieAdapter);

                if (infoHolder.scrollListener != null) infoHolder.recycler.removeOnScrollListener(infoHolder.scrollListener);

                setWellbeingInfo(infoHolder);
                // Jumps without animation to the stored page, so after a rebind the pager shows
                // the day that infoCalendar holds.
                infoHolder.recycler.scrollToPosition(lastWellbeingPagerPage);

                // When a swipe settles, waits 200 ms and then reconciles infoCalendar with the
                // visible page. Swiping from page 6 to page 4 gives a traverse of -2, so
                // infoCalendar moves back two days and the page becomes 4. A page of -1, meaning
                // no page is fully visible, is ignored.
                infoHolder.scrollListener = new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                        super.onScrollStateChanged(recyclerView, newState);

                        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (preventPagerListenerFiring) { // Ensuring the right thing happens when we navigate programmatically
                                        traverseTime(0); // Refresh habits in case they were changed
                                        setWellbeingInfo(infoHolder);
                                        preventPagerListenerFiring = false;
                                    } else {
                                        int page = infoHolder.pieLayoutManager.findFirstCompletelyVisibleItemPosition();

                                        if (lastWellbeingPagerPage != page && page != -1) {
                                            int traverse = page - lastWellbeingPagerPage;
                                            traverseTime(traverse);
                                            lastWellbeingPagerPage = page;
                                            setWellbeingInfo(infoHolder);
                                        }
                                    }
                                }
                            }, 200);
                        }
                    }
                };

                infoHolder.recycler.addOnScrollListener(infoHolder.scrollListener);

                // Updates infoCalendar and the title before scrolling. When the smooth scroll
                // settles, the listener finds the page already equal to lastWellbeingPagerPage and
                // does nothing more. Page 0 is the lower limit.
                infoHolder.prev.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (lastWellbeingPagerPage > 0) {
                            // Load data we have for previous day
                            traverseTime(-1);
                            setWellbeingInfo(infoHolder);
                            // Show previous day in recyclerview pager
                            lastWellbeingPagerPage--;
                            infoHolder.recycler.smoothScrollToPosition(lastWellbeingPagerPage);
                        }
                    }
                });

                // Mirror of the previous button, limited to page 6 (today). setWellbeingInfo also
                // disables this button whenever the selected day is today or later.
                infoHolder.next.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (lastWellbeingPagerPage < OVERVIEW_DAYS - 1) {
                            // Load data we have for next day
                            traverseTime(1);
                            setWellbeingInfo(infoHolder);
                            // Show next day in recyclerview pager
                            lastWellbeingPagerPage++;
                            infoHolder.recycler.smoothScrollToPosition(lastWellbeingPagerPage);
                        }
                    }
                });

                // Used by overview-strip taps, which have already moved infoCalendar. The flag
                // makes the scroll listener refresh without applying a second day shift.
                onPagerDayChangeListener = new OnPagerDayChangeListener() {
                    @Override
                    public void onPagerDayChange(int page) {
                        preventPagerListenerFiring = true;
                        infoHolder.recycler.smoothScrollToPosition(page);
                    }
                };
            } else if (type == TYPE_SECTION_HEADER) {
                SectionHeaderItem item = (SectionHeaderItem)items.get(position);
                SectionHeaderViewHolder headerHolder = (SectionHeaderViewHolder) holder;

                headerHolder.title.setText(item.getTitle());
                headerHolder.subtitle.setText(item.getSubtitle());
            } else if (type == TYPE_SECTION_SUBHEADING) {
                SectionSubheaderItem item = (SectionSubheaderItem) items.get(position);
                SectionSubheaderViewHolder subheaderHolder = (SectionSubheaderViewHolder) holder;

                subheaderHolder.title.setText(item.getTitle());

                // A null subtitle hides the view, so a recycled holder does not keep an earlier
                // row's subtitle.
                if (item.getSubtitle() != null) {
                    subheaderHolder.subtitle.setText(item.getSubtitle());
                    subheaderHolder.subtitle.setVisibility(View.VISIBLE);
                } else {
                    subheaderHolder.subtitle.setVisibility(View.GONE);
                }
            } else if (type == TYPE_SCHEDULE_ITEM) {
                final ScheduleItem item = (ScheduleItem) items.get(position);
                ScheduleViewHolder scheduleHolder = (ScheduleViewHolder) holder;

                // Returns before binding when the habit or log no longer exists in Realm, because
                // reading a deleted Realm object throws.
                if (!item.getHabit().isValid()) return;
                if (!item.getLog().isValid()) return;

                scheduleHolder.title.setText(item.getHabit().getName());

                // Fetches every log of this habit dated on or before this row's log, newest first,
                // with ties broken by scheduled day time and then completion time, so that the
                // streak can be counted backwards.
                RealmQuery<HabitLog> query = realm.where(HabitLog.class);
                query.equalTo("habitId", item.getHabit().getId());
                query.lessThanOrEqualTo("date", item.getLog().getDate());
                query.sort(new String[]{ "date", "scheduledDayTime", "completedAt" }, new Sort[]{ Sort.DESCENDING, Sort.DESCENDING, Sort.DESCENDING });

                scheduleHolder.habitLogs = query.findAll();

                int consecutive = 0;
                String time = null;

                // Counts completed logs back from this one until the first incomplete log other
                // than this row's own. For example, with this row's incomplete log on the 10th,
                // completed logs on the 9th and 8th, and an incomplete log on the 7th, consecutive
                // is 2.
                for (int i = 0; i < scheduleHolder.habitLogs.size(); i++) {
                    HabitLog log = scheduleHolder.habitLogs.get(i);
                    // Skips same-day scheduled logs whose scheduled day time is 5 and that were
                    // created after this row's log.
                    boolean isEarlierLog = log.getScheduled() == 1
                                           && log.getScheduledDayTime() == 5
                                           && log.getDate().equals(item.getLog().getDate())
                                           && log.getCreatedAt().getTime() > item.getLog().getCreatedAt().getTime();
                    // Skips same-day logs with a greater scheduledDayTime value than this row's,
                    // so a later slot that day does not count toward this row's streak.
                    boolean isEarlyInTheDay = log.getDate().getTime() == item.getLog().getDate().getTime()
                                              && log.getScheduledDayTime() > item.getLog().getScheduledDayTime();

                    if (isEarlierLog || isEarlyInTheDay) continue;

                    if (log.getCompletedAt() != null) {
                        // Log is completed
                        consecutive++;
                    } else if (item.getLog().getId() != log.getId()) {
                        // Log is not completed - we know there will be no more consecutive habits, stop
                        break;
                    }

                    // The subtitle time is overwritten by each visited log that has one, so the
                    // last log visited before the loop stops supplies it.
                    if (log.getScheduleAfter() != null) {
                        time = log.getScheduleAfter();
                    }
                }

                if (time != null && !time.isEmpty()) {
                    scheduleHolder.subtitle.setText(time);
                    scheduleHolder.subtitle.setVisibility(View.VISIBLE);
                } else {
                    scheduleHolder.subtitle.setVisibility(View.GONE);
                }

                // The in-a-row badge appears only from 2 upwards; a count of 1 is still spoken
                // through setScheduleItemCheckState.
                if (consecutive > 1) {
                    scheduleHolder.inARowContainer.setVisibility(View.VISIBLE);
                    scheduleHolder.inARow.setText(String.valueOf(consecutive));
                } else {
                    scheduleHolder.inARowContainer.setVisibility(View.GONE);
                }

                scheduleHolder.indicator.setVisibility(View.VISIBLE);
                scheduleHolder.flTick.setVisibility(View.GONE);

                // Opens the habit detail with both the habit id and this row's log id, so the
                // detail screen can act on this specific occurrence.
                scheduleHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Bundle bundle = new Bundle();
                        bundle.putInt("_habitId", item.getHabit().getId());
                        bundle.putInt("_habitLogId", item.getHabitLogId());

                        WellbeingHabitDetailFragment detailFragment = new WellbeingHabitDetailFragment();
                        detailFragment.setArguments(bundle);

                        Navigator.Builder((NavigableFragment) getParentFragment())
                            .setFragment(detailFragment)
                            .setTransitionPreset(1)
                            .setBackstackTag(BACKSTACK_TAG)
                            .navigate();
                    }
                });

                // Styling comes from the completion flag captured when the item was built, not
                // from re-reading the log.
                setScheduleItemCheckState(scheduleHolder, item, consecutive);
            } else if (type == TYPE_ACTIVITY) {
                final ActivityItem item = (ActivityItem) items.get(position);
                ActivityViewHolder activityViewHolder = (ActivityViewHolder) holder;

                activityViewHolder.title.setText(item.getTitle());
                activityViewHolder.description.setText(item.getDescription());

                // Marks the row as recommended when its podcast id appears anywhere in the stored
                // recommendation list.
                boolean recommended = false;

                if (recommendedPodcastIds != null) {
                    for (int i = 0; i < recommendedPodcastIds.length; i++) {
                        if (item.getPodcastId() == recommendedPodcastIds[i]) {
                            recommended = true;
                        }
                    }
                }

                activityViewHolder.recommended.setVisibility(recommended ? View.VISIBLE : View.GONE);

                // The image loads through Glide, bound to the activity's lifecycle, with a
                // cross-fade transition.
                RequestBuilder<Drawable> request = Glide.with(getActivity()).load(item.getImageUri());

                request.transition(com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade());
                request.transition(com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade());
                request.into(activityViewHolder.image);
                // Removes the id from the recommendations before navigating and saves that change,
                // so the badge is gone when the list binds again.
                activityViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        removePodcastIdFromRecommendations(item.getPodcastId());

                        Bundle bundle = new Bundle();
                        bundle.putInt("_podcastId", item.getPodcastId());

                        PodcastDetailFragment detailFragment = new PodcastDetailFragment();
                        detailFragment.setArguments(bundle);

                        Navigator.Builder((NavigableFragment) getParentFragment())
                            .setFragment(detailFragment)
                            .setBackstackTag(BACKSTACK_TAG)
                            .setTransitionPreset(1)
                            .navigate();
                    }
                });
            } else if (type == TYPE_BUTTON) {
                ButtonItem item = (ButtonItem) items.get(position);
                ButtonViewHolder buttonHolder = (ButtonViewHolder) holder;

                buttonHolder.btnButton.setText(item.getLabel());
                // The click action is whatever listener setupList stored on the item.
                buttonHolder.btnButton.setOnClickListener(item.getOnClickListener());
            } else if (type == TYPE_PODCAST_SECTION) {
                PodcastSectionItem item = (PodcastSectionItem) items.get(position);
                PodcastSectionViewHolder sectionViewHolder = (PodcastSectionViewHolder) holder;

                // A null title returns early, leaving the text from any earlier binding of this
                // holder.
                if (item.getTitle() == null) return;

                sectionViewHolder.tvTitle.setText(item.getTitle());
            } else if (type == TYPE_BUTTON_INFO) {
                ButtonInfoItem item = (ButtonInfoItem) items.get(position);
                ButtonInfoViewHolder infoViewHolder = (ButtonInfoViewHolder) holder;

                infoViewHolder.tvText.setText(item.getText());
            }
        }

        /**
         * Applies one of two styles. An unchecked row gets a white background with a
         * category-coloured border and ring, and a hidden tick. A checked row is filled with the
         * category colour and shows a white disc with a tick tinted in that colour. The habit
         * name, state and streak are merged into one spoken description.
         */
        private void setScheduleItemCheckState(ScheduleViewHolder scheduleHolder, ScheduleItem item, int consecutive) {
            Drawable itemBackground, tickBackground;
            int textColour, tintColour, indicatorColour;
            String itemContentDescription;
            Drawable inARowBackground;

            if (!item.isChecked()) {
                itemBackground = ViewUtils.createRectangleWithCornerRadius(getResources().getColor(R.color.white),
                                                                           scheduleStrokeWidth,
                                                                           item.getColour(),
                                                                           scheduleCornerRadius);
                tickBackground = ViewUtils.createHollowOval(item.getColour(), scheduleStrokeWidth);
                textColour = getResources().getColor(R.color.greyDark);
                scheduleHolder.ivTick.setVisibility(View.INVISIBLE);
                tintColour = getResources().getColor(R.color.white);
                indicatorColour = item.getColour();

                inARowBackground = ViewUtils.createRoundedRectangle(item.getColour(), scheduleCornerRadius);

                itemContentDescription = getString(R.string.wellbeing_landing_accessibility_scheduled_item_not_completed);
            } else {
                itemBackground = ViewUtils.createRoundedRectangle(item.getColour(), scheduleCornerRadius);
                tickBackground = ViewUtils.createSolidOval(Color.WHITE);
                tintColour = item.getColour();
                textColour = getResources().getColor(R.color.white);
                scheduleHolder.ivTick.setVisibility(View.VISIBLE);
                indicatorColour = getResources().getColor(R.color.white);

                inARowBackground = ViewUtils.createRoundedRectangle(getResources().getColor(R.color.white_transparent),
                                                                    scheduleCornerRadius);

                itemContentDescription = getString(R.string.wellbeing_landing_accessibility_scheduled_item_completed);
            }

            // The streak phrase is added whenever the count is above zero, so a single completed
            // day is spoken even though the badge stays hidden.
            String extra = consecutive > 0 ? getString(R.string.wellbeing_landing_accessibility_scheduled_item_extra_in_a_row,
                                                       consecutive)
                                           : "";

            String itemDescription = getString(R.string.wellbeing_landing_accessibility_scheduled_item,
                                               item.getHabit().getName(), itemContentDescription, extra);

            scheduleHolder.title.setContentDescription(itemDescription); // Prevent inARow text from being spoken!
            scheduleHolder.itemView.setBackground(itemBackground);
            scheduleHolder.flTick.setBackground(tickBackground);
            scheduleHolder.ivTick.setImageDrawable(ViewUtils.tintDrawable(getResources().getDrawable(R.drawable.ic_tick),
                                                                          tintColour));
            scheduleHolder.title.setTextColor(textColour);
            scheduleHolder.subtitle.setTextColor(textColour);
            scheduleHolder.inARowTitle.setTextColor(getResources().getColor(R.color.white));
            scheduleHolder.inARow.setTextColor(getResources().getColor(R.color.white));
            scheduleHolder.inARowContainer.setBackground(inARowBackground);

            // The arrow is tinted in the category colour on unchecked rows and white on checked
            // ones, so it stays visible against each background.
            Drawable indicator = ViewUtils.tintDrawable(getResources().getDrawable(R.drawable.ic_list_arrow),
                                                        indicatorColour);
            scheduleHolder.indicator.setImageDrawable(indicator);
        }

        /**
         * Sets the pager title and the "next" button state. It compares the selected instant with
         * the today instant the ViewModel stored. Created at 14:00 on 10 March, today holds 10
         * March 14:00; after moving back one day the selection is 9 March 14:00, which is earlier,
         * so the full date is shown and "next" is enabled.
         */
        private void setWellbeingInfo(InfoViewHolder holder) {
            String today = format.format(new Date(wellbeingLandingViewModel.today));
            long selected = infoCalendar.getTimeInMillis();
            long todayMidnight = wellbeingLandingViewModel.today;

            if (selected >= todayMidnight) {
                holder.title.setText(getString(R.string.wellbeing_today_format, todayFormatter.format(infoCalendar.getTime())));
                holder.next.setAlpha(0.4f);
                holder.next.setEnabled(false);
            } else {
                holder.title.setText(overviewFormatter.format(infoCalendar.getTime()));
                holder.next.setAlpha(1f);
                holder.next.setEnabled(true);
            }
        }
    }

    /**
     * Pie pager adapter: page i draws the logs of dayLogs[i], so page 0 is six days ago and page 6
     * is today.
     */
    private class WellbeingPieAdapter extends RecyclerView.Adapter<WellbeingPieViewHolder> {
        @Override
        public WellbeingPieViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
            View view = getLayoutInflater().inflate(R.layout.fragment_wellbeing_pie, viewGroup, false);

            return new WellbeingPieViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final WellbeingPieViewHolder holder, final int position) {
            final ArrayList<HabitLog> logs = dayLogs.get(position).getHabitLogs();
            Log.d("PIE", "wellbeing pie adapter on bind. position: " + position);
            Log.d("PIE", "logs count: " + logs.size());

            // Removes the accessibility overlays added by an earlier bind of this recycled holder,
            // so each bind builds a fresh set from its own focus rectangles.
            if (holder.accessibilityViews != null) {
                for (View av : holder.accessibilityViews) ((FrameLayout) holder.itemView).removeView(av);
                holder.accessibilityViews = null;
            }

            // Slice pending flags and completed counts are derived from the raw logs by
            // WellbeingPieView, separately from setupOverview's counting.
            WellbeingPieView.PieSliceData data = WellbeingPieView.getPieSliceData(logs);

            holder.pie.setPending(data.getPendingCategories());
            holder.pie.setCounts(data.getCompletedCounts());
            holder.pie.setOnSliceClickedListener(new WellbeingPieView.OnSliceClickedListener() {
                @Override
                public void onSliceClicked(int pieSliceIndex) {
                    // The slice index is shifted by one before it is mapped to a category id. The
                    // selection screen receives the selected day from infoCalendar, not the date
                    // of the page that was tapped.
                    int categoryId = WellbeingPieView.getCategoryIdForSliceIndex(pieSliceIndex + 1);

                    Bundle bundle = new Bundle();
                    bundle.putInt("_mode", 2);
                    bundle.putInt("_habitCategoryId", categoryId);
                    bundle.putLong("_date", infoCalendar.getTimeInMillis());

                    WellbeingHabitSelectionFragment habitSelectionFragment = new WellbeingHabitSelectionFragment();
                    habitSelectionFragment.setArguments(bundle);

                    Navigator.Builder(((NavigableFragment) getParentFragment()))
                            .setFragment(habitSelectionFragment)
                            .setBackstackTag(BACKSTACK_TAG)
                            .setTransitionPreset(1)
                            .navigate();
                }
            });

            holder.pie.setOnFocusRectsChangedListener(new WellbeingPieView.OnFocusRectsChangedListener() {
                @Override
                public void onFocusRectsChanged(RectF[] rects) {
                    // Built only once per bind, because the focus rectangles can be reported
                    // more than once. Null rectangles get no view.
                    if (holder.accessibilityViews == null) { // Fires more than once
                        ArrayList<View> views = new ArrayList<>();
                        // Reads the current rectangles from the pie itself. Each overlay is a
                        // focusable view sized to its rectangle and positioned by margins, which
                        // relies on the item view being a FrameLayout.
                        RectF[] r = holder.pie.getFocusRects();

                        for (int i = 0; i < r.length; i++) {
                            if (r[i] == null) continue;

                            View accessibilityView = new View(context);
                            accessibilityView.setFocusable(true);

                            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int) (r[i].right - r[i].left),
                                                                                           (int) (r[i].bottom - r[i].top));
                            params.leftMargin = (int) r[i].left;
                            params.topMargin = (int) r[i].top;
                            accessibilityView.setLayoutParams(params);

                            int formatRes = R.string.wellbeing_landing_accessibility_count_unscheduled;
                            // Uses the plural resource with the slice's count, so that one habit
                            // and several habits read correctly.
                            String habitsLabel = getResources().getQuantityString(R.plurals.habits,
                                                                                  holder.pie.getCounts()[i],
                                                                                  holder.pie.getCounts()[i]);

                            // Slices that are pending get the scheduled wording; all others keep
                            // the unscheduled wording.
                            if (holder.pie.getPending()[i]) {
                                formatRes = R.string.wellbeing_landing_accessibility_count_scheduled;
                            }

                            accessibilityView.setContentDescription(getString(formatRes, holder.pie.getLabels()[i], habitsLabel));

                            ((FrameLayout) holder.itemView).addView(accessibilityView);
                            views.add(accessibilityView);
                        }

                        holder.accessibilityViews = views;
                        // Registers the overlays with the item view's accessibility children.
                        holder.itemView.addChildrenForAccessibility(holder.accessibilityViews);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            // Fixed at seven pages regardless of dayLogs' size.
            return OVERVIEW_DAYS;
        }
    }

    /**
     * Holds one pie page and the overlay views created for its focus rectangles, which are kept so
     * the next bind can remove them.
     */
    private class WellbeingPieViewHolder extends RecyclerView.ViewHolder {
        public WellbeingPieView pie;
        public ArrayList<View> accessibilityViews;

        public WellbeingPieViewHolder(View view) {
            super(view);

            pie = view.findViewById(R.id.wbpPie);
            WellbeingPieUtils.setupDefaultPie(pie, getActivity());
        }
    }

    /**
     * List item that reports the overview view type, so it would render as the overview strip.
     */
    private class WellbeingPieItem extends ListItem {
        @Override
        public int getViewType() {
            return TYPE_OVERVIEW;
        }
    }

    /**
     * Info row holder. A horizontal layout manager and PagerSnapHelper make the pie pager settle
     * on exactly one day per page.
     */
    private class InfoViewHolder extends RecyclerView.ViewHolder {
        public ImageButton prev, next;
        public TextView title;
        public RecyclerView recycler;
        public LinearLayoutManager pieLayoutManager;
        public PagerSnapHelper snapHelper;
        public RecyclerView.OnScrollListener scrollListener;

        public InfoViewHolder(View view) {
            super(view);

            prev = view.findViewById(R.id.ibPrev);
            next = view.findViewById(R.id.ibNext);
            title = view.findViewById(R.id.tvTitle);

            recycler = view.findViewById(R.id.rvItems);

            if (pieLayoutManager == null) pieLayoutManager = new LinearLayoutManager(context,
                                                                                    LinearLayoutManager.HORIZONTAL,
                                                                                    false);

            recycler.setLayoutManager(pieLayoutManager);

            if (snapHelper == null) snapHelper = new PagerSnapHelper();

            snapHelper.attachToRecyclerView(recycler);
        }
    }

    private class InfoItem extends ListItem {
        @Override
        public int getViewType() {
            return TYPE_WELLBEING_INFO;
        }
    }

    /**
     * When no scrolling is needed, centres the seven-day strip. For a 1440 px screen with items of
     * 144 + 16 px, the content is 160 × 7 = 1120 px, so the padding is (1440 − 1120) / 2 = 160 px.
     */
    private class OverviewDecoration extends RecyclerView.ItemDecoration {
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);

            if (overviewRequiresScrolling) return;

            int width = (getResources().getDimensionPixelSize(R.dimen.min_touch_area) +
                         getResources().getDimensionPixelSize(R.dimen.padding_small)) * OVERVIEW_DAYS;
            int padding = (screenWidth - width) / 2;
            int itemPosition = -1;

            RecyclerView.ViewHolder holder = parent.findContainingViewHolder(view);
            if (holder != null) itemPosition = holder.getAdapterPosition();

            // The strip is laid out in reverse, so position 0 (today) is the rightmost item and
            // gets right padding, while the last position (the oldest day) is leftmost and gets
            // left padding.
            if (itemPosition == 0) {
                outRect.right = padding;
            } else if (itemPosition == parent.getAdapter().getItemCount() - 1) {
                outRect.left = padding;
            }
        }
    }

    /**
     * Overview strip holder. reverseLayout is true, so position 0 (today) sits at the right end
     * and older days run to the left.
     */
    private class OverviewViewHolder extends RecyclerView.ViewHolder {
        public RecyclerView rvItems;
        public RecyclerView.LayoutManager layoutManager;
        public LinearSnapHelper snapHelper;

        public OverviewViewHolder(View view) {
            super(view);

            rvItems = view.findViewById(R.id.rvItems);

            if (layoutManager == null) {
                layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, true);
            }

            rvItems.setLayoutManager(layoutManager);

            snapHelper = new LinearSnapHelper();
            snapHelper.attachToRecyclerView(rvItems);
            rvItems.addItemDecoration(new OverviewDecoration());
        }
    }

    /**
     * Placeholder that setupList adds as the first row; it carries no data, since the strip reads
     * overviewItems directly.
     */
    private class OverviewItem extends ListItem {
        @Override
        public int getViewType() {
            return TYPE_OVERVIEW;
        }
    }

    /**
     * Adds large horizontal insets to headers, subheadings and schedule rows. Vertical gaps are
     * split so that a subheading gets a medium gap above and half a gap below, while schedule rows
     * get half above and a medium gap below.
     */
    private class WellbeingDecoration extends RecyclerView.ItemDecoration {
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);

            int type = parent.getChildViewHolder(view).getItemViewType();

            if (type == TYPE_SECTION_HEADER) {
                outRect.left = paddingLarge;
                outRect.right = paddingLarge;
            } else if (type == TYPE_SECTION_SUBHEADING) {
                outRect.left = paddingLarge;
                outRect.right = paddingLarge;
                outRect.top = paddingMedium;
                outRect.bottom = paddingMedium / 2;
            } else if (type == TYPE_SCHEDULE_ITEM) {
                outRect.left = paddingLarge;
                outRect.right = paddingLarge;
                outRect.top = paddingMedium / 2;
                outRect.bottom = paddingMedium;
            }
        }
    }

    /**
     * Binds the overview strip from overviewItems, highlights the selected day, sets each day's
     * status indicator and connecting lines, and turns a tap into a change of day.
     */
    private class OverviewAdapter extends RecyclerView.Adapter<OverviewItemViewHolder> {
        /**
         * Reused on every bind as scratch space for the stripped selected day.
         */
        private Calendar todayCal = Calendar.getInstance();

        @Override
        public OverviewItemViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
            View view = getLayoutInflater().inflate(R.layout.listitem_wellbeing_overview_item, viewGroup, false);

            return new OverviewItemViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final OverviewItemViewHolder holder, int position) {
            // Position 0 (today) maps to 0 days and position 6 to −6, the offset of that item from
            // today.
            final int traverseDays = -position;
            final OverviewDayItem item = (OverviewDayItem) overviewItems.get(position);

            holder.title.setText(item.getLabel());
            holder.title.setContentDescription(item.getAccessibilityLabel());
            holder.wbpPie.setCounts(item.getCompletedCategories());
            holder.wbpPie.setPending(item.getPendingCategories());

            int textColour = getResources().getColor(R.color.black);

            // Copies infoCalendar and strips the time so it can equal the item's local-midnight
            // date exactly; only a match gets the white text and circle background.
            format.format(infoCalendar.getTime());
            todayCal.setTime(infoCalendar.getTime());
            DateUtil.stripTimeFromCalendar(todayCal);

            Drawable titleBackground = null;

            // Highlight the currently selected day
            if (todayCal.getTime().getTime() == item.getDate()) {
                textColour = getResources().getColor(R.color.white);
                titleBackground = getResources().getDrawable(R.drawable.bg_wellbeing_day_circle);
            }

            holder.title.setBackground(titleBackground);
            holder.title.setTextColor(textColour);

            // Status 2 means the day is complete, 1 that it is partially complete, and 0 covers
            // everything else.
            if (item.isComplete()) {
                holder.civIndicator.setStatus(2);
            } else if (item.isPartiallyComplete()) {
                holder.civIndicator.setStatus(1);
            } else {
                holder.civIndicator.setStatus(0);
            }

            holder.civIndicator.setShowStartLine(false);
            holder.civIndicator.setShowEndLine(false);

            // Connect neighbouring days that have progress
            if (item.isComplete() || item.isPartiallyComplete()) {
                if (holder.getAdapterPosition() > 0) {
                    OverviewDayItem newerItem = (OverviewDayItem) overviewItems.get(holder.getAdapterPosition() - 1);

                    if (newerItem.isComplete() || newerItem.isPartiallyComplete()) {
                        holder.civIndicator.setShowEndLine(true);
                    }
                }

                if (holder.getAdapterPosition() < overviewAdapter.getItemCount() - 1) {
                    OverviewDayItem olderItem = (OverviewDayItem) overviewItems.get(holder.getAdapterPosition() + 1);

                    if (olderItem.isComplete() || olderItem.isPartiallyComplete()) {
                        holder.civIndicator.setShowStartLine(true);
                    }
                }

                if (holder.getAdapterPosition() == 0) {
                    holder.civIndicator.setShowEndLine(true);
                }
            }

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Converts the offset into a pager page. For offsets of zero or below, the
                    // page is offset + 6: position 2 gives an offset of −2 and page 4.
                    int page = traverseDays;

                    if (page > 0) {
                        page = 6 - page;
                    } else {
                        page += 6;
                    }

                    // Finds how many days separate the tapped day from the selected one using
                    // calendar fields. Within one month, 8 March against 10 March gives −2. Across
                    // months, 28 February (a 28-day month) against 2 March gives −(0 + 2) = −2,
                    // and 30 December against 2 January gives −(1 + 2) = −3. In the other
                    // direction, 1 April against 30 March gives (31 − 30) + 1 = 2.
                    Calendar cal = Calendar.getInstance();
                    cal.setTimeInMillis(item.getDate());
                    DateUtil.stripTimeFromCalendar(cal);

                    Calendar infoCal = Calendar.getInstance();
                    infoCal.setTimeInMillis(infoCalendar.getTimeInMillis());
                    DateUtil.stripTimeFromCalendar(infoCal);

                    int month = cal.get(Calendar.MONTH);
                    int infoMonth = infoCal.get(Calendar.MONTH);
                    int year = cal.get(Calendar.YEAR);
                    int infoYear = infoCal.get(Calendar.YEAR);

                    Log.d("WELLBEING_LANDING",
                          "month: " + month + " infoMonth: " + infoMonth + " year: " + year + " infoYear: " + infoYear);

                    int days = 0;

                    if (month == infoMonth) {
                        days = cal.get(Calendar.DAY_OF_MONTH) - infoCal.get(Calendar.DAY_OF_MONTH);
                    } else if ((month < infoMonth && year == infoYear) || year < infoYear) {
                        // Selected day is in an earlier month
                        int daysFromMonthEnd = cal.getActualMaximum(Calendar.DAY_OF_MONTH) - cal.get(Calendar.DAY_OF_MONTH);
                        Log.d("WELLBEING_LANDING", "daysFromMonthEnd: " + daysFromMonthEnd);
                        days = -(daysFromMonthEnd + infoCal.get(Calendar.DAY_OF_MONTH));
                    } else if ((month > infoMonth && year == infoYear) || year > infoYear) {
                        // Selected day is in a later month
                        int daysFromInfoMonthEnd = infoCal.getActualMaximum(Calendar.DAY_OF_MONTH)
                                                   - infoCal.get(Calendar.DAY_OF_MONTH);
                        Log.d("WELLBEING_LANDING", "daysFromInfoMonthEnd: " + daysFromInfoMonthEnd);
                        days = daysFromInfoMonthEnd + cal.get(Calendar.DAY_OF_MONTH);
                    }

                    Log.d("WELLBEING_LANDING", "days = " + days);

                    // infoCalendar and the page are updated first. The listener then scrolls the
                    // pager with the flag set, so the scroll only refreshes and does not move the
                    // day again. The strip redraws to move the highlight.
                    traverseTime(days);
                    lastWellbeingPagerPage = page;

                    if (onPagerDayChangeListener != null) {
                        onPagerDayChangeListener.onPagerDayChange(page);
                    }

                    overviewAdapter.notifyDataSetChanged();
                }
            });
        }

        @Override
        public int getItemCount() {
            return overviewItems.size();
        }
    }

    /**
     * Each strip item is a small pie plus a label and a status indicator; the pie receives the
     * default setup once, when the holder is created.
     */
    private class OverviewItemViewHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public WellbeingPieView wbpPie;
        public CircleIndicatorView civIndicator;

        public OverviewItemViewHolder(View itemView) {
            super(itemView);

            wbpPie = itemView.findViewById(R.id.wbpPie);
            title = itemView.findViewById(R.id.tvTitle);
            civIndicator = itemView.findViewById(R.id.civIndicator);

            WellbeingPieUtils.setupDefaultPie(wbpPie, getActivity());
        }
    }

    /**
     * Immutable snapshot of one day for the strip. The arrays are the ones setupOverview built for
     * that day, so rebuilding creates new items rather than changing existing ones.
     */
    private class OverviewDayItem extends ListItem {
        private String label;
        private String accessibilityLabel;
        private boolean[] pendingCategories;
        private int[] completedCategories;
        private boolean isComplete;
        private boolean partiallyComplete;
        private long date;

        public OverviewDayItem(String label, String accessibilityLabel, boolean[] pendingCategories,
                               int[] completedCategories, boolean isComplete, boolean partiallyComplete, long date) {
            this.label = label;
            this.accessibilityLabel = accessibilityLabel;
            this.pendingCategories = pendingCategories;
            this.completedCategories = completedCategories;
            this.isComplete = isComplete;
            this.partiallyComplete = partiallyComplete;
            this.date = date;
        }

        public String getLabel() {
            return label;
        }

        public String getAccessibilityLabel() {
            return accessibilityLabel;
        }

        public boolean[] getPendingCategories() {
            return pendingCategories;
        }

        public int[] getCompletedCategories() {
            return completedCategories;
        }

        @Override
        public int getViewType() {
            return TYPE_OVERVIEW;
        }

        public boolean isComplete() {
            return isComplete;
        }

        public boolean isPartiallyComplete() {
            return partiallyComplete;
        }

        public long getDate() {
            return date;
        }
    }

    private class SectionHeaderItem extends ListItem {
        private String title, subtitle;

        public SectionHeaderItem(String title, String subtitle) {
            this.title = title;
            this.subtitle = subtitle;
        }

        @Override
        public int getViewType() {
            return TYPE_SECTION_HEADER;
        }

        public String getTitle() {
            return title;
        }

        public String getSubtitle() {
            return subtitle;
        }
    }

    private class SectionHeaderViewHolder extends RecyclerView.ViewHolder {
        public TextView title, subtitle;

        public SectionHeaderViewHolder(View view) {
            super(view);
            title = view.findViewById(R.id.tvTitle);
            subtitle = view.findViewById(R.id.tvSubtitle);
        }
    }

    private class SectionSubheaderItem extends ListItem {
        private String title, subtitle;

        public SectionSubheaderItem(String title, String subtitle) {
            this.title = title;
            this.subtitle = subtitle;
        }

        @Override
        public int getViewType() {
            return TYPE_SECTION_SUBHEADING;
        }

        public String getTitle() {
            return title;
        }

        public String getSubtitle() {
            return subtitle;
        }
    }

    private class SectionSubheaderViewHolder extends RecyclerView.ViewHolder {
        public TextView title, subtitle;

        public SectionSubheaderViewHolder(View view) {
            super(view);
            title = view.findViewById(R.id.tvTitle);
            subtitle = view.findViewById(R.id.tvSubtitle);
        }
    }

    /**
     * One scheduled habit occurrence. The checked flag is a snapshot of whether the log had a
     * completion time when the list was built. The streak shown on screen is counted at bind time.
     */
    private class ScheduleItem extends ListItem {
        private Habit habit;
        private HabitLog log;
        private int habitLogId, colour;
        private boolean completed = false;
        private int inARow = 0;

        public ScheduleItem(Habit habit, HabitLog log, int habitLogId, int colour, int inARow, boolean completed) {
            this.habit = habit;
            this.log = log;
            this.habitLogId = habitLogId;
            this.colour = colour;
            this.inARow = inARow;
            this.completed = completed;
        }

        @Override
        public int getViewType() {
            return TYPE_SCHEDULE_ITEM;
        }

        public int getHabitLogId() {
            return habitLogId;
        }

        public int getColour() {
            return colour;
        }

        public Habit getHabit() {
            return habit;
        }

        public HabitLog getLog() {
            return log;
        }

        public boolean isChecked() {
            return completed;
        }

        public int getInARow() {
            return inARow;
        }

        /**
         * Changes only this item's flag; the row changes appearance only after it is rebound.
         */
        public void setChecked(boolean checked) {
            completed = checked;
        }
    }

    private class ScheduleViewHolder extends RecyclerView.ViewHolder {
        public TextView title, subtitle, inARow, inARowTitle;
        public FrameLayout flTick;
        public ImageView ivTick, indicator;
        public LinearLayout inARowContainer;
        /**
         * Results of the streak query from the most recent bind, kept on the holder.
         */
        public RealmResults<HabitLog> habitLogs;

        public ScheduleViewHolder(View view) {
            super(view);

            title = view.findViewById(R.id.tvTitle);
            subtitle = view.findViewById(R.id.tvSubtitle);
            inARow = view.findViewById(R.id.tvInARow);
            flTick = view.findViewById(R.id.flTick);
            ivTick = view.findViewById(R.id.ivTick);
            indicator = view.findViewById(R.id.ivIndicator);
            inARowTitle = view.findViewById(R.id.tvInARowTitle);
            inARowContainer = view.findViewById(R.id.llInARow);

            // Fix accessibility - we speak the habit name with mention of checked state and with how many days in a row
            // If we allow service to read this it will speak out the habit name without mentioning completion status
            String dummy = "\u00A0"; // Non-breaking whitespace
            inARow.setContentDescription(dummy);
            inARowTitle.setContentDescription(dummy);
        }
    }

    /**
     * Podcast row built from a stored menu item; the podcast id drives both the recommended badge
     * and navigation.
     */
    private class ActivityItem extends ListItem {
        private int podcastId;
        private String imageUri, title, description;

        public ActivityItem(int podcastId, String imageUri, String title, String description) {
            this.podcastId = podcastId;
            this.imageUri = imageUri;
            this.title = title;
            this.description = description;
        }

        @Override
        public int getViewType() {
            return TYPE_ACTIVITY;
        }

        public String getImageUri() {
            return imageUri;
        }

        public String getTitle() {
            return title;
        }

        public String getDescription() {
            return description;
        }

        public int getPodcastId() {
            return podcastId;
        }
    }

    private class ActivityViewHolder extends RecyclerView.ViewHolder {
        public ImageView image;
        public TextView title, description, recommended;

        public ActivityViewHolder(View view) {
            super(view);

            image = view.findViewById(R.id.ivImage);
            title = view.findViewById(R.id.tvTitle);
            description = view.findViewById(R.id.tvDescription);
            recommended = view.findViewById(R.id.tvRecommended);
        }
    }

    /**
     * Button row carrying its own click listener; setupList chooses between the edit-schedule and
     * create-habits actions.
     */
    private class ButtonItem extends ListItem {
        private String label;
        private View.OnClickListener onClickListener;

        public ButtonItem(String label, View.OnClickListener onClickListener) {
            this.label = label;
            this.onClickListener = onClickListener;
        }

        @Override
        public int getViewType() {
            return TYPE_BUTTON;
        }

        public String getLabel() {
            return label;
        }

        public View.OnClickListener getOnClickListener() {
            return onClickListener;
        }
    }

    private class ButtonViewHolder extends RecyclerView.ViewHolder {
        public Button btnButton;
        public View dividerTop, dividerBottom;

        public ButtonViewHolder(View view) {
            super(view);

            btnButton = view.findViewById(R.id.btnButton);
            dividerTop = view.findViewById(R.id.vDividerTop);
            dividerBottom = view.findViewById(R.id.vDividerBottom);
            // The top divider is always hidden for these rows.
            dividerTop.setVisibility(View.GONE);
        }
    }

    private class ButtonInfoItem extends ListItem {
        private String text;

        public ButtonInfoItem(String text) {
            this.text = text;
        }

        @Override
        public int getViewType() {
            return TYPE_BUTTON_INFO;
        }

        public String getText() {
            return text;
        }
    }

    private class ButtonInfoViewHolder extends RecyclerView.ViewHolder {
        public TextView tvText;

        public ButtonInfoViewHolder(View view) {
            super(view);
            tvText = view.findViewById(R.id.tvText);
        }
    }

    private class LoadingViewHolder extends RecyclerView.ViewHolder {
        public LoadingViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Placeholder row; forType records which view type it stands in for, so getLoadingItemForType
     * can find it.
     */
    private class LoadingItem extends ListItem {
        private int forType;

        public LoadingItem(int forType) {
            this.forType = forType;
        }

        @Override
        public int getViewType() {
            return TYPE_LOADING;
        }

        public int getForType() {
            return forType;
        }
    }

    private class PodcastSectionViewHolder extends RecyclerView.ViewHolder {
        public TextView tvTitle;

        public PodcastSectionViewHolder(View view) {
            super(view);
            tvTitle = view.findViewById(R.id.tvTitle);
        }
    }

    private class PodcastSectionItem extends ListItem {
        private String title;

        public PodcastSectionItem(String title) {
            this.title = title;
        }

        @Override
        public int getViewType() {
            return TYPE_PODCAST_SECTION;
        }

        public String getTitle() {
            return title;
        }
    }

    /**
     * Returns the index of the first row of the given type, or 0 when none exists. setupList adds
     * the info row at index 1 before loading schedules, so schedule rows start at index 2.
     */
    private int getFirstPositionForType(int type) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getViewType() == type) {
                return i;
            }
        }

        return 0;
    }

    /**
     * Returns the index of the loading row standing in for the given type, or -1 when there is
     * none.
     */
    private int getLoadingItemForType(int type) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getViewType() == TYPE_LOADING) {
                LoadingItem li = (LoadingItem) items.get(i);

                if (li.getForType() == type) {
                    return i;
                }
            }
        }

        return -1;
    }

    /**
     * Fetches the wellbeing menu on a new thread and handles the result on the main thread through
     * handler. A 503 error asks the activity to refresh the auth token and then re-runs this
     * method; other errors stop without rebuilding. Success stores the items and rebuilds the
     * list. A null response or missing data rebuilds from what is already stored.
     */
    private void getPodcastsFromNetwork() {
        if (!isAdded()) return;
        // The activity is captured before the thread starts, because getActivity() can return null
        // once the fragment is detached.
        final MainActivity activity = (MainActivity) getActivity();

        new Thread(new Runnable() {
            @Override
            public void run() {
                final WellbeingMenuItemsResponse response = activity.getNetworking()
                                                                                  .getWellbeingMenuItems();

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The fragment may have been detached while the request ran, so nothing is
                        // touched unless it is still added.
                        if (!isAdded()) return;
                        if (response != null) {
                            if (!response.isSuccess()) {
                                if (response.getError().getCode() == 503) {
                                    String token = sp.getString("_authToken", "");

                                    if (isAdded()) {
                                        ((MainActivity) getActivity()).handleRefreshTokenRequest(token,
                                                                                                 false,
                                                                                                 new Runnable() {
                                                                                                     @Override
                                                                                                     public void run() {
                                                                                                         getPodcastsFromNetwork();
                                                                                                     }
                                                                                                 });
                                    }
                                }

                                return;
                            } else {
                                if (response.getData() != null) {
                                    // The write runs on Realm's background thread; the success
                                    // callback runs back on this looper, where setupList may use
                                    // the main-thread realm.
                                    realm.executeTransactionAsync(new Realm.Transaction() {
                                        @Override
                                        public void execute(Realm realm) {
                                            if (response.getData().getItems() != null) {
                                                RealmList<WellbeingMenuItem> list = new RealmList<>();
                                                // The response array is upserted by primary key;
                                                // stored menu items absent from the response are
                                                // kept.
                                                list.addAll(Arrays.asList(response.getData().getItems()));

                                                realm.insertOrUpdate(list);
                                            }
                                        }
                                    }, new Realm.Transaction.OnSuccess() {
                                        @Override
                                        public void onSuccess() {
                                            setupList();
                                        }
                                    }, new Realm.Transaction.OnError() {
                                        @Override
                                        public void onError(Throwable error) {
                                            Log.d("OH_DEAR", "Whoops!");
                                        }
                                    });

                                    return;
                                }
                            }
                        }

                        setupList();
                    }
                });
            }
        }).start();
    }

    /**
     * Replaces the schedule rows with the selected day's logs, placed directly after the info row.
     * A subheading is inserted each time scheduledDayTime changes along the sorted logs: day times
     * {1, 1, 3} give subheading(1), item, item, subheading(3), item.
     */
    private void getScheduledHabitsFromDatabase() {
        removeScheduledHabits();

        // Builds the same UTC-midnight key as getWeeksData, using infoCalendar's year, month and
        // day, so the equality query matches stored log dates.
        Calendar date = Calendar.getInstance();
        date.setTimeZone(TimeZone.getTimeZone("UTC"));
        DateUtil.stripTimeFromCalendar(date);
        date.set(Calendar.YEAR, infoCalendar.get(Calendar.YEAR));
        date.set(Calendar.MONTH, infoCalendar.get(Calendar.MONTH));
        date.set(Calendar.DAY_OF_MONTH, infoCalendar.get(Calendar.DAY_OF_MONTH));

        RealmQuery<HabitLog> query = realm.where(HabitLog.class);
        query.equalTo("date", date.getTime());
        query.sort("scheduledDayTime", Sort.ASCENDING);

        RealmResults<HabitLog> logResults = query.findAll();

        // Copying the live results gives a fixed list, so index-based iteration is not affected if
        // Realm changes them while this runs.
        ArrayList<HabitLog> logs = new ArrayList<>(logResults);
        int index = getFirstPositionForType(TYPE_WELLBEING_INFO) + 1;
        int lastTime = -1;

        for (int i = 0; i < logs.size(); i++) {
            HabitLog log = logs.get(i);

            if (log.getScheduledDayTime() != lastTime) {
                lastTime = log.getScheduledDayTime();

                items.add(index, new SectionSubheaderItem(DayTime.getDayTimeString(getActivity(), lastTime),
                                                          null));

                index++;
            }

            RealmQuery<Habit> habits = realm.where(Habit.class);
            habits.equalTo("id", log.getHabitId());
            Habit habit = habits.findFirst();

            // A log whose habit is not stored gets no row, although its subheading has already
            // been added.
            if (habit != null) {
                int colour = Habit.getHabitCategoryColour(context, habit.getCategoryId());
                boolean completed = log.getCompletedAt() != null;

                items.add(index, new ScheduleItem(habit, log, log.getId(), colour, 0, completed));
                index++;
            }
        }

        // The pie pager and the strip are notified as well.
        adapter.notifyDataSetChanged();

        if (pieAdapter != null) pieAdapter.notifyDataSetChanged();
        if (overviewAdapter != null) overviewAdapter.notifyDataSetChanged();
    }

    /**
     * Fetches the habit logs for the selected day on a new thread, then on the main thread either
     * syncs them into Realm or falls back to the local schedule. A 503 error triggers a token
     * refresh and a retry; other errors return without rebuilding.
     */
    private void getScheduledHabitsFromNetwork() {
        if (!isAdded()) return;
        final MainActivity activity = (MainActivity) getActivity();
        // The selected day is cloned before the thread starts, so both the request and the later
        // deletion refer to the day chosen at call time even if the user moves to another day
        // meanwhile.
        final Calendar requestedCal = (Calendar) infoCalendar.clone();
        new Thread(new Runnable() {
            @Override
            public void run() {
                final HabitLogsResponse response = activity.getNetworking()
                                                                                 .getHabitLogs(requestedCal
                                                                                                     .getTime());

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!isAdded()) return;
                        if (response != null) {
                            if (!response.isSuccess()) {
                                if (response.getError().getCode() == 503) {
                                    String token = sp.getString("_authToken", "");

                                    if (isAdded()) {
                                        ((MainActivity) getActivity()).handleRefreshTokenRequest(token,
                                                                                                 false,
                                                                                                 new Runnable() {
                                                                                                     @Override
                                                                                                     public void run() {
                                                                                                         getScheduledHabitsFromNetwork();
                                                                                                     }
                                                                                                 });
                                    }
                                }

                                return;
                            } else {
                                if (response.getData() != null) {
                                    realm.executeTransactionAsync(new Realm.Transaction() {
                                        @Override
                                        public void execute(Realm realm) {
                                            if (response.getData().getHabitLogs() != null) {
                                                Calendar day = Calendar.getInstance();
                                                day.setTimeZone(TimeZone.getTimeZone("UTC"));
                                                DateUtil.stripTimeFromCalendar(day);
                                                day.set(Calendar.YEAR, requestedCal.get(Calendar.YEAR));
                                                day.set(Calendar.MONTH, requestedCal.get(Calendar.MONTH));
                                                day.set(Calendar.DAY_OF_MONTH,
                                                        requestedCal.get(Calendar.DAY_OF_MONTH));

                                                // The server response is treated as complete for the
                                                // requested day. Local logs for that day whose id is
                                                // absent from the response are deleted before the
                                                // response logs are written.
                                                RealmQuery<HabitLog> splQuery = realm.where(HabitLog.class);
                                                // Uses the same UTC-midnight equality key as the
                                                // local queries, so only logs of the requested day
                                                // are considered.
                                                splQuery.equalTo("date", day.getTime());
                                                RealmResults<HabitLog> oldLogs = splQuery.findAll();

                                                Log.d("HabitsFromNetwork_Z", "realm rows: " + oldLogs.size() + " :: calender date: " + day.getTime());

                                                ArrayList<HabitLog> logsToDelete = new ArrayList<>();
                                                // Compares each stored log's id against every id in
                                                // the response; the cost grows with the product of
                                                // the two counts.
                                                for (HabitLog oldLog : oldLogs) {
                                                    boolean exists = false;
                                                    for (HabitLog newLog : response.getData().getHabitLogs()) {
                                                        if (oldLog.getId() == newLog.getId()) {
                                                            exists = true;
                                                        }
                                                    }
                                                    if (!exists) {
                                                        logsToDelete.add(oldLog);
                                                    }
                                                }

                                                // Each stale log is looked up again by id on this
                                                // transaction's realm and then deleted.
                                                for (HabitLog l : logsToDelete){
                                                    RealmQuery<HabitLog> q = realm.where(HabitLog.class);
                                                    q.equalTo("id", l.getId());
                                                    RealmObject res = (RealmObject) q.findFirst();
                                                    res.deleteFromRealm();
                                                }

                                                // Written after the deletions, so logs returned by
                                                // the server are inserted or updated, never removed.
                                                realm.insertOrUpdate(Arrays.asList(response.getData().getHabitLogs()));
                                            }

                                            if (response.getData().getHabits() != null) {
                                                ArrayList<Habit> newHabits = new ArrayList<>();

                                                for (int i = 0; i < response.getData().getHabits().length; i++) {
                                                    // In certain cases visible will be null from the network - we should therefore check
                                                    // whether it is already present locally and prefer that.

                                                    RealmQuery<Habit> q = realm.where(Habit.class);
                                                    q.equalTo("id", response.getData().getHabits()[i].getId());
                                                    Habit h = q.findFirst();

                                                    // A habit already stored locally donates its visible
                                                    // value only when the server sent null.
                                                    if (h != null && h.isValid()) {
                                                        if (response.getData().getHabits()[i].getVisible() == null) {
                                                            response.getData().getHabits()[i].setVisible(h.getVisible());
                                                        }
                                                    }

                                                    newHabits.add(response.getData().getHabits()[i]);
                                                }

                                                RealmList<Habit> habits = new RealmList<>();
                                                habits.addAll(newHabits);
                                                realm.insertOrUpdate(habits);
                                            }
                                        }
                                    }, new Realm.Transaction.OnSuccess() {
                                        // Once the write commits, the week data, the navigation
                                        // bar's update timestamp, the list and the strip are
                                        // refreshed in that order, so the strip reads the new
                                        // dayLogs.
                                        @Override
                                        public void onSuccess() {
                                            getWeeksData();
                                            navigationBarViewModel.updateTime.postValue(System.currentTimeMillis());
                                            setupList();
                                            setupOverview(false);
                                        }
                                    }, new Realm.Transaction.OnError() {
                                        @Override
                                        public void onError(Throwable error) {
                                            Log.d("OH_DEAR", "Whoops!");
                                        }
                                    });

                                    return;
                                }
                            }
                        }

                        // Reached when the response or its data is null; the schedule is rebuilt
                        // from what Realm already holds.
                        getScheduledHabitsFromDatabase();
                    }
                });
            }
        }).start();
    }

    /**
     * Starts both network fetches, then rebuilds immediately from Realm so the screen shows stored
     * data while the requests run; each successful fetch rebuilds again.
     */
    private void update() {
        getScheduledHabitsFromNetwork();
        getPodcastsFromNetwork();
        setupList();
        setupOverview(false);
    }

    /**
     * Rebuilds the whole list: overview, info row, the selected day's schedule, one or two button
     * rows, and the podcast sections. If a scheduled log exists on any date, the edit button is
     * shown; otherwise an explanation row and a create button are shown.
     */
    private void setupList() {
        if (!isAdded()) return;

        items.clear();
        items.add(new OverviewItem());
        items.add(new InfoItem());

        getScheduledHabitsFromDatabase();

        // This query is not limited to the selected day, so the choice of button depends on
        // whether anything was ever scheduled.
        RealmQuery<HabitLog> query = realm.where(HabitLog.class);
        query.equalTo("scheduled", 1);
        RealmResults<HabitLog> results = query.findAll();

        if (results.size() > 0) {
            items.add(new ButtonItem(getString(R.string.wellbeing_scheduled_habits_edit), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Navigator.Builder(((NavigableFragment) getParentFragment()))
                            .setFragment(new WellbeingHabitScheduleFragment())
                            .setBackstackTag(BACKSTACK_TAG)
                            .setTransitionPreset(1)
                            .navigate();
                }
            }));
        } else {
            items.add(new ButtonInfoItem(getString(R.string.wellbeing_create_mini_habits_info)));
            // The create button opens the onboarding step with the "_miniHabits" flag set.
            items.add(new ButtonItem(getString(R.string.wellbeing_create_mini_habits), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("_miniHabits", true);

                    Fragment fragment = new OnboardingSetupStepFourFragment();
                    fragment.setArguments(bundle);

                    Navigator.Builder(((NavigableFragment) getParentFragment()))
                            .setFragment(fragment)
                            .setBackstackTag(BACKSTACK_TAG)
                            .setTransitionPreset(1)
                            .navigate();
                }
            }));
        }

        // Podcast rows go last, after the button rows.
        createPodcastItems();
        adapter.notifyDataSetChanged();
    }

    /**
     * Appends one section title row per group, followed by that group's podcast rows, in the order
     * that groupItems produces.
     */
    private void createPodcastItems() {
        int start = items.size();

        WellbeingMenuItem[] arr = new WellbeingMenuItem[] { };
        // toArray receives an empty array and returns a new one sized to the stored menu items.
        arr = realm.where(WellbeingMenuItem.class).findAll().toArray(arr);

        TreeMap<Pair<String, Integer>, ArrayList<WellbeingMenuItem>> grouped = groupItems(arr);

        for (Map.Entry<Pair<String, Integer>, ArrayList<WellbeingMenuItem>> entry : grouped.entrySet()) {
            // The first element of the key pair is the section title.
            items.add(new PodcastSectionItem((String) ((Pair) entry.getKey()).first));

            for (WellbeingMenuItem itm : entry.getValue()) {
                items.add(new ActivityItem(itm.getPodcastID(), itm.getImageURL(), itm.getTitle(), itm.getSubtitle()));
            }
        }

        adapter.notifyItemRangeInserted(start, items.size() - start);
    }

    /**
     * Groups menu items into sections ordered by sectionOrder, then sorts each section by its
     * items' order. The map orders and matches keys by sectionOrder alone, so items sharing an
     * order value share one list, which takes the title of the first item seen.
     */
    private TreeMap<Pair<String, Integer>, ArrayList<WellbeingMenuItem>> groupItems(WellbeingMenuItem[] items) {
        TreeMap<Pair<String, Integer>, ArrayList<WellbeingMenuItem>> grouped = new TreeMap<>(
                new Comparator<Pair<String, Integer>>() {
                    @Override
                    public int compare(Pair<String, Integer> p1, Pair<String, Integer> p2) {
                        return p1.second.compareTo(p2.second);
                    }
                }
        );

        for (WellbeingMenuItem itm : items) {
            Pair<String, Integer> key = new Pair<>(itm.getSectionTitle(), itm.getSectionOrder());

            if (grouped.containsKey(key)) {
                ArrayList<WellbeingMenuItem> liist = grouped.get(key);
                liist.add(itm);
            } else {
                ArrayList<WellbeingMenuItem> list = new ArrayList<>();
                list.add(itm);
                grouped.put(new Pair<>(itm.getSectionTitle(), itm.getSectionOrder()), list);
            }
        }

        for (Map.Entry<Pair<String, Integer>, ArrayList<WellbeingMenuItem>> entry : grouped.entrySet()) {
            // Sorts within each section by ascending order; Collections.sort is stable, so equal
            // order values keep their stored sequence.
            Collections.sort(entry.getValue(), new Comparator<WellbeingMenuItem>() {
                @Override
                public int compare(WellbeingMenuItem lhs, WellbeingMenuItem rhs) {
                    return Integer.compare(lhs.getOrder(), rhs.getOrder());
                }
            });
        }

        return grouped;
    }

    /**
     * Moves the selected day by the given number of days (negative means back), and calendar
     * arithmetic rolls across month ends: 1 March plus −1 becomes the last day of February. The
     * schedule is rebuilt from Realm at once and then refreshed from the network.
     */
    private void traverseTime(int days) {
        infoCalendar.add(Calendar.DAY_OF_MONTH, days);

        getScheduledHabitsFromDatabase();
        getScheduledHabitsFromNetwork();

        if (overviewAdapter != null) overviewAdapter.notifyDataSetChanged();
    }

    /**
     * Reads the stored JSON int array, for example "[3,7]", with Gson. When the key is missing,
     * the previous array stays in place.
     */
    private void loadRecommendedPodcastIds() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        if (sp.contains("_recommendedPodcastIds")) {
            String ids = sp.getString("_recommendedPodcastIds", null);

            if (ids != null) {
                com.google.gson.Gson gson = new com.google.gson.Gson();
                recommendedPodcastIds = gson.fromJson(ids, int[].class);
            }
        }
    }

    /**
     * Removes every occurrence of the id, so [3, 7, 3] without 3 becomes [7], and then writes the
     * result back as JSON. apply() saves it in the background.
     */
    private void removePodcastIdFromRecommendations(int id) {
        if (recommendedPodcastIds == null) return;

        ArrayList<Integer> ids = new ArrayList<>();

        for (int i : recommendedPodcastIds) {
            if (i != id) {
                ids.add(i);
            }
        }

        recommendedPodcastIds = new int[ids.size()];

        for (int i = 0; i < ids.size(); i++) {
            recommendedPodcastIds[i] = ids.get(i);
        }

        com.google.gson.Gson gson = new com.google.gson.Gson();
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("_recommendedPodcastIds",
                                                                                gson.toJson(recommendedPodcastIds))
                                                                    .apply();
    }

    /**
     * Walks backwards so that removing a row does not shift the indices still to be visited.
     */
    private void removeScheduledHabits() {
        for (int i = items.size() - 1; i >= 0; i--) {
            if (items.get(i).getViewType() == TYPE_SCHEDULE_ITEM || items.get(i).getViewType() == TYPE_SECTION_SUBHEADING) {
                items.remove(i);
            }
        }

        adapter.notifyDataSetChanged();
    }

    /**
     * Survives view recreation; today is 0 until onCreateView first stores the current instant.
     */
    public static class WellbeingLandingViewModel extends ViewModel {
        public MutableLiveData<HabitLogsResponse> habitLogsResponse = new MutableLiveData<>();
        public long today;
    }

    /**
     * Callback that the info row sets up so an overview tap can scroll the pie pager to a page.
     */
    private static abstract class OnPagerDayChangeListener {
        public abstract void onPagerDayChange(int page);
    }
}
