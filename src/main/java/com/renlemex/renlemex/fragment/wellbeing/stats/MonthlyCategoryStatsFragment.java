/*
 * Shows a month-by-month calendar of wellbeing statistics for one category and, when a habit id is
 * given, for that habit too, with a header toggle between the two. Months sit in a horizontal
 * reversed RecyclerView with the newest at index 0; each batch of three appended months also
 * queues a stats fetch for each, and scrolling near the oldest loaded month appends three more.
 * Fetches pass through the CategoryHabitStatsLandingViewModel queue one at a time:
 * processMonthlyDataQueue pops a (month, year) pair, runs the network calls on a background thread
 * and posts both responses to statsResponses. The statsResponses observer caches the data, rebinds
 * the matching month and starts the next fetch. Each month page builds its own seven-column grid
 * of spacers, day cells and summary rows from the cached MonthStats chosen by currentSelection.
 */
package com.renlemex.renlemex.fragment.wellbeing.stats;

import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.ArrayMap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.PagerSnapHelper;

import androidx.core.util.Pair;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

import com.google.android.material.snackbar.Snackbar;
import com.renlemex.renlemex.R;
import com.renlemex.renlemex.activity.MainActivity;
import com.renlemex.renlemex.data.entity.ListItem;
import com.renlemex.renlemex.data.entity.wellbeing.WellbeingCategory;
import com.renlemex.renlemex.data.entity.wellbeing.habit.Habit;
import com.renlemex.renlemex.data.entity.wellbeing.stats.MonthStats;
import com.renlemex.renlemex.data.network.json.wellbeing.stats.WellbeingMonthlyStatsResponse;
import com.renlemex.renlemex.fragment.wellbeing.habit.WellbeingHabitSelectionFragment;
import com.renlemex.renlemex.navigator.Navigator;
import com.renlemex.renlemex.utils.ColourUtils;
import com.renlemex.renlemex.utils.DateUtil;
import com.renlemex.renlemex.utils.ViewUtils;

import io.realm.RealmQuery;
import io.realm.Realm;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/**
 * Expects its ids in the arguments. A habitId above zero hides the habit-picker button and adds a
 * habit request to each fetch. The category/habit toggle appears only when that id also resolves
 * to a stored Habit.
 */
public class MonthlyCategoryStatsFragment extends Fragment {
    /**
     * Values of currentSelection, which decides which stats set the header counts and the month
     * grids. They are also passed to processMonthlyData and getDateIdentifier to choose between
     * the habit id and the category id.
     */
    private final int SELECTION_CATEGORY = 1;
    private final int SELECTION_HABIT = 2;
    /**
     * Milliseconds for the fade of the next-month button while scrolling; the first call in
     * onCreateView passes 0 instead, so the initial state shows without animation.
     */
    private final int BUTTON_ALPHA_ANIMATION_DURATION = 200;

    /**
     * Argument keys read in onCreateView; a missing key leaves the matching id at its default of
     * zero.
     */
    public static final String ARG_WELLBEING_CATEGORY_ID = "_wellbeingCategoryId";
    public static final String ARG_HABIT_ID = "_habitId";

    /**
     * Back-stack tag given to the habit selection screen opened from the picker button.
     */
    public static final String BACKSTACK_TAG = "_monthlyStatsLandingFragment";

    /**
     * View types returned by the list items; MonthlyDataAdapter, the grid span lookup and
     * MonthlyDecoration all branch on these values.
     */
    private final int TYPE_MONTH = 1;
    private final int TYPE_MONTH_COUNTER = 1;
    /**
     * Counter and spacer cells each take one of the seven grid columns, and every other inner type
     * spans a whole row.
     */
    private final int TYPE_MONTH_SPACER = 2;
    private final int TYPE_MONTH_INFO_TOP = 3;
    private final int TYPE_MONTH_INFO_TEXT = 4;
    private final int TYPE_MONTH_INFO_BOTTOM = 5;
    private final int TYPE_MONTH_SUBINFO_DUO = 6;

    private TextView tvDayHeader;
    private TextView tvDayCompletedCount;
    private TextView tvDayCompletedTitle;
    private RecyclerView rvItems;
    private LinearLayoutManager layoutManager;
    private FrameLayout flAddOn;
    private LinearLayout llDayHeaders;
    private ImageButton ibPrev;
    private ImageButton ibNext;
    private MonthAdapter adapter;

    /**
     * One MonthItem per loaded month, newest first. Code elsewhere casts its elements to
     * MonthItem, so nothing else may be added.
     */
    private ArrayList<ListItem> items = new ArrayList<>();
    private WellbeingCategory category;
    private Habit habit;
    /**
     * Stays -1 until setupAddonView picks a default. While it is still -1, updateHeaderTitles,
     * updateTopHeader and onBindViewHolder take their habit branches.
     */
    private int currentSelection = -1;
    /**
     * Adapter position of the month treated as current, updated from the first completely visible
     * item while scrolling; 0 is the newest month.
     */
    private int currentIndex = 0;
    /**
     * Pixel sizes read from dimension resources; MonthlyDecoration uses paddingLarge for the
     * summary rows.
     */
    private int paddingMedium;
    private int paddingLarge;
    private int wellbeingCategoryId;
    private int habitId;
    private Realm realm;
    /**
     * headerDateFormat produces the page titles. idDateFormat produces the year/month part of the
     * cache keys built in onBindViewHolder, which have to match the ids the MonthStats carry and
     * the strings getDateIdentifier builds.
     */
    private SimpleDateFormat headerDateFormat = new SimpleDateFormat("MMMM yyyy", Locale.getDefault());
    private SimpleDateFormat idDateFormat = new SimpleDateFormat("yyyy/MM", Locale.getDefault());
    /**
     * Scoped to this fragment through ViewModelProviders, so its queue, caches and header texts
     * outlive a recreated view.
     */
    private CategoryHabitStatsLandingViewModel monthlyStatsLandingViewModel;
    private HeaderAddOnViewHolder headerAddOnViewHolder;
    private Handler handler;
    private SharedPreferences sp;
    /**
     * Becomes true once either day-count LiveData reaches its observer. Until then,
     * processMonthlyData fills the count header from the newest month's response.
     */
    private boolean hasSetCountHeaderAtLeastOnce = false;
    /**
     * Read once from the default preferences and passed to every category colour lookup in this
     * class.
     */
    private boolean highContrastEnabled = false;

    /**
     * Binds views, reads arguments, loads the category and habit, builds the header and the first
     * three months, then registers the observers. The steps are ordered because later ones read
     * state set by earlier ones.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View view = getLayoutInflater().inflate(R.layout.fragment_wellbeing_stats_monthly_landing, container, false);

        flAddOn = view.findViewById(R.id.flAddOn);
        tvDayCompletedCount = view.findViewById(R.id.tvDayCompletedCount);
        tvDayCompletedTitle = view.findViewById(R.id.tvDayCompletedTitle);
        tvDayHeader = view.findViewById(R.id.tvDayHeader);
        rvItems = view.findViewById(R.id.rvItems);
        ibNext = view.findViewById(R.id.ibNext);
        ibPrev = view.findViewById(R.id.ibPrev);
        llDayHeaders = view.findViewById(R.id.llDayHeaders);

        if (getArguments() != null) {
            wellbeingCategoryId = getArguments().getInt(ARG_WELLBEING_CATEGORY_ID, wellbeingCategoryId);
            habitId = getArguments().getInt(ARG_HABIT_ID, habitId);
        }

        // Opened only when absent, so a second onCreateView during the fragment's life reuses the
        // instance that onDestroy closes.
        if (realm == null) realm = Realm.getDefaultInstance();
        monthlyStatsLandingViewModel = ViewModelProviders.of(this).get(CategoryHabitStatsLandingViewModel.class);
        handler = new Handler(Looper.getMainLooper());
        // sp supplies the auth token used when a 503 response triggers a token refresh.
        sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
        highContrastEnabled = PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("_highContrastEnabled", false);

        paddingMedium = (int) getResources().getDimension(R.dimen.padding_medium);
        paddingLarge = (int) getResources().getDimension(R.dimen.padding_large);

        ((Toolbar)view.findViewById(R.id.tbToolbar)).setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });

        // With reverseLayout true, position 0 (the current month) is laid out at the right in a
        // left-to-right layout, and each older month follows to its left.
        layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, true);
        adapter = new MonthAdapter();
        rvItems.setLayoutManager(layoutManager);
        rvItems.setAdapter(adapter);
        rvItems.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Only a completely visible position counts, so the index changes once a page has
                // settled into view.
                int newIndex = layoutManager.findFirstCompletelyVisibleItemPosition();
                // A result of -1 means no item is fully visible, and the check ignores it.
                if (newIndex >= 0 && newIndex != currentIndex) {
                    currentIndex = newIndex;

                    // When the page is within two of the oldest loaded month, three more are
                    // appended; with 3 items, reaching index 1 triggers it. The call is posted
                    // because RecyclerView rejects adapter change notifications made inside a
                    // scroll callback.
                    if (currentIndex >= items.size() - 2) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                addMonthsToRecycler();
                            }
                        });
                    }

                    handleNextButtonVisibility(BUTTON_ALPHA_ANIMATION_DURATION);

                    // The instanceof check guards the cast inside updateHeaderTitles.
                    if (items.get(currentIndex) instanceof MonthItem) {
                        updateHeaderTitles();
                    }
                }
            }
        });

        // Makes each fling settle on a single month page.
        new PagerSnapHelper().attachToRecyclerView(rvItems);

        ibPrev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Higher positions hold older months, so the previous month is currentIndex + 1.
                rvItems.smoothScrollToPosition(currentIndex + 1);
            }
        });
        ibNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // At index 0 the next button is only faded to transparent, not disabled, so this
                // guard stops a scroll to position -1.
                if (currentIndex > 0) {
                    rvItems.smoothScrollToPosition(currentIndex - 1);
                }
            }
        });

        // getMonthDataFromNetwork and processMonthlyDataQueue unbox this value, so it has to be
        // non-null before addMonthsToRecycler runs below. A ViewModel that already holds a value
        // keeps it.
        if (monthlyStatsLandingViewModel.networkInFlight.getValue() == null) {
            monthlyStatsLandingViewModel.networkInFlight.setValue(false);
        }

        // Without a positive id the category stays null, and the null checks here and in
        // setupAddonView skip its colouring.
        if (wellbeingCategoryId > 0) {
            category = WellbeingCategory.getWellbeingCateogry(wellbeingCategoryId);
        }

        // Looks up the habit by id in the default Realm. If findFirst returns null, the header is
        // built without its habit section.
        if (habitId > 0) {
            RealmQuery habitQuery = realm.where(Habit.class);
            habitQuery.equalTo("id", habitId);
            habit = (Habit) habitQuery.findFirst();
        }

        // Has to run after category and habit are loaded, because it derives the initial
        // currentSelection from them.
        setupAddonView(inflater);

        // With a habit id the picker button is hidden. Otherwise it opens the habit selection
        // screen, passing a mode value and this category's id.
        if (habitId > 0) {
            view.findViewById(R.id.btnCategory).setVisibility(View.GONE);
        } else {
            Button btnCategory = view.findViewById(R.id.btnCategory);
            btnCategory.setText(R.string.wellbeing_stats_select_habit);
            btnCategory.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle args = new Bundle();
                    args.putInt("_mode", 3);
                    args.putInt("_habitCategoryId", wellbeingCategoryId);

                    Fragment f = new WellbeingHabitSelectionFragment();
                    f.setArguments(args);

                    Navigator.createFragmentBuilder(getParentFragment(), getActivity())
                            .setFragment(f)
                            .setBackstackTag(BACKSTACK_TAG)
                            .setTransitionPreset(1)
                            .navigate();
                }
            });
        }

        if (category != null) {
            // Colours the circle behind the day count with the category colour.
            tvDayCompletedCount.setBackground(ViewUtils.createSolidOval(category.getColor(highContrastEnabled)));
        }

        // Day labels come first, then the first three months, which also queue their fetches. Next
        // comes the next-button state for index 0, shown without animation. The observers that
        // consume posted responses are registered last.
        setupDayHeaders();
        addMonthsToRecycler();
        handleNextButtonVisibility(0);
        setupObservers();

        // Only informs the user; the month fetches queued above stay queued either way.
        if (!(((MainActivity)getActivity()).getNetworking().isNetworkAvailable())) {
            Log.d("STATS", "Network not available");
            // getView() is still null while onCreateView runs, so anchor on the inflated root
            Snackbar.make(view, "Could not connect to network", 3000)
                    .show();
        } else {
            Log.d("STATS", "Network is available");
        }

        return view;
    }

    /**
     * Closes the Realm opened in onCreateView; the Habit read from that Realm cannot be used after
     * this.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        realm.close();
    }

    /**
     * Sets the status bar to the screen's grey background each time the fragment resumes.
     */
    @Override
    public void onResume() {
        super.onResume();
        ((MainActivity)getActivity()).setStatusBarColour(getResources().getColor(R.color.greyBackground), true);
    }

    /**
     * Labels the day-name row starting from Monday, matching the Monday-first grid built in
     * onBindViewHolder. The calendar is moved to a Monday and advanced one day per child. Each
     * label is the first letter of the short weekday name in upper case, and the number of labels
     * follows the layout's child count.
     */
    private void setupDayHeaders () {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
        for (int i = 0; i < llDayHeaders.getChildCount(); i++) {
            TextView dayHeader = (TextView)llDayHeaders.getChildAt(i);
            dayHeader.setText(c.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.getDefault()).substring(0, 1).toUpperCase());
            c.add(Calendar.DAY_OF_WEEK, 1);
        }
    }

    /**
     * Registers observers tied to the view lifecycle: the first drives the fetch loop, and the
     * other three copy header strings into their TextViews.
     */
    private void setupObservers () {
        monthlyStatsLandingViewModel.statsResponses.observe(getViewLifecycleOwner(), new Observer<WellbeingMonthlyStatsResponse[]>() {
            @Override
            public void onChanged(WellbeingMonthlyStatsResponse[] responses) {
                // Clears the flag first, so processMonthlyDataQueue (called below or from the
                // refresh callback) can start the next fetch.
                monthlyStatsLandingViewModel.networkInFlight.setValue(false);

                // responses[0] holds the category result; responses[1] holds the habit result, or
                // null when no habit id was set.
                if (responses != null) {
                    // A successful category response is stored, followed by the habit one if
                    // present; processMonthlyData itself ignores an unsuccessful habit response.
                    if ((responses[0] != null && responses[0].isSuccess()) || ((responses[0] != null && responses[0].isSuccess()) && (responses[1] != null && responses[1].isSuccess()))) {
                        processMonthlyData(SELECTION_CATEGORY, responses[0]);
                        if (responses[1] != null) {
                            processMonthlyData(SELECTION_HABIT, responses[1]);
                        }
                    } else if ((responses[0].getError().getCode() == 503) || (responses[1] != null && responses[1].getError().getCode() == 503)) {
                        if (monthlyStatsLandingViewModel.inFlightMonth != null) {
                            monthlyStatsLandingViewModel.monthQueue.add(0, monthlyStatsLandingViewModel.inFlightMonth);
                        }
                        final String authToken = sp.getString("_authToken", "");
                        // If the fragment is not added, no refresh is requested and control falls
                        // through to the queue drain below.
                        if (MonthlyCategoryStatsFragment.this.isAdded()) {
                            ((MainActivity)getActivity()).handleRefreshTokenRequest(authToken, false, new Runnable() {
                                @Override
                                public void run() {
                                    processMonthlyDataQueue();
                                }
                            });
                            return;
                        }
                    }

                    // Starts the next queued month; with nothing queued, the loop waits until
                    // getMonthDataFromNetwork adds more.
                    if (monthlyStatsLandingViewModel.monthQueue.size() > 0) {
                        Log.d("STATS", "Have more categoryData in the queue, processing...");
                        processMonthlyDataQueue();
                    }
                }
            }
        });

        monthlyStatsLandingViewModel.dateHeaderTitle.observe(getViewLifecycleOwner(), new Observer<String>() {
            @Override
            public void onChanged(String s) {
                tvDayHeader.setText(s);
            }
        });

        // Either count observer marks the count header as set, which stops processMonthlyData from
        // filling it with the newest month's header stats.
        monthlyStatsLandingViewModel.daysCompleteNumber.observe(getViewLifecycleOwner(), new Observer<String>() {
            @Override
            public void onChanged(String s) {
                hasSetCountHeaderAtLeastOnce = true;
                tvDayCompletedCount.setText(s);
            }
        });

        monthlyStatsLandingViewModel.daysCompleteTitle.observe(getViewLifecycleOwner(), new Observer<String>() {
            @Override
            public void onChanged(String s) {
                hasSetCountHeaderAtLeastOnce = true;
                tvDayCompletedTitle.setText(s);
            }
        });
    }

    /**
     * Appends three consecutive older months after the last loaded one, or starting from the
     * current month when the list is empty, and queues a fetch for each. Items store Calendar's
     * 0-based months, while fetches receive 1-based ones. Example: a first call in March 2024 adds
     * March, February and January 2024 (months 2, 1, 0) and queues (3, 2024), (2, 2024) and (1,
     * 2024).
     */
    private void addMonthsToRecycler () {
        Calendar cal = Calendar.getInstance();
        // Day 1 is set before the month changes, so a date such as the 31st cannot roll over into
        // the following month when a shorter month is set.
        cal.set(Calendar.DAY_OF_MONTH, 1);

        int month;
        int year;

        if (items.size() > 0) {
            MonthItem lastItem = (MonthItem) items.get(items.size() - 1);
            // Subtracting one gives the month before the last item. A lenient Calendar resolves -1
            // to December of the previous year, so after January 2024 this yields December 2023.
            cal.set(Calendar.MONTH, lastItem.getMonth() - 1);
            cal.set(Calendar.YEAR, lastItem.getYear());
        }

        int prevSize = items.size();

        for (int i = 0; i < 3; i++) {
            month = cal.get(Calendar.MONTH);
            year = cal.get(Calendar.YEAR);
            items.add(new MonthItem(month, year, headerDateFormat.format(cal.getTime())));
            cal.add(Calendar.MONTH, -1);

            getMonthDataFromNetwork(month + 1, year);
        }

        // Notifies only the three new positions, which start at prevSize.
        adapter.notifyItemRangeInserted(prevSize, 3);

        // The date title is seeded once, from the first month added, so later appends do not
        // replace the title of the page in view.
        if (monthlyStatsLandingViewModel.dateHeaderTitle.getValue() == null) {
            MonthItem firstItem = (MonthItem)items.get(prevSize);
            monthlyStatsLandingViewModel.dateHeaderTitle.setValue(firstItem.getTitle());
        }
    }

    /**
     * Fades the next button out on the newest month and in on any other; a duration of 0 applies
     * the change at once.
     */
    private void handleNextButtonVisibility(int animationDuration) {
        float alpha = (currentIndex == 0) ? 0 : 1;
        ibNext.animate().setDuration(animationDuration).alpha(alpha).start();
    }

    /**
     * Builds the header above the months: category colour and title, and for a habit its image,
     * name and the category/habit toggle. It also picks the initial currentSelection: category
     * when there is no habit, habit when there is one. updateTopHeader then shows the matching
     * views.
     */
    private void setupAddonView (LayoutInflater inflater) {
        View v = inflater.inflate(R.layout.include_wellbeing_stat_habit_header, flAddOn, false);
        headerAddOnViewHolder = new HeaderAddOnViewHolder(v);

        if (category != null) {
            headerAddOnViewHolder.background.setBackgroundColor(category.getColor(highContrastEnabled));
            if (currentSelection == -1 && habit == null) {
                currentSelection = SELECTION_CATEGORY;
            }

            ((TextView)v.findViewById(R.id.tvCategoryTitle)).setText(category.getName());
            v.findViewById(R.id.vTitleBackground).setBackgroundColor(category.getColor(highContrastEnabled));
        }

        if (habit != null) {
            // Left-to-right gradient laid over the habit image, ending in the solid category
            // colour.
            GradientDrawable gd = new GradientDrawable(
                    GradientDrawable.Orientation.LEFT_RIGHT,
                    new int[] {ColourUtils.modifyColourAlpha(category.getColor(highContrastEnabled), 0f), category.getColor(highContrastEnabled)});
            headerAddOnViewHolder.overlay.setBackground(gd);

            headerAddOnViewHolder.title.setText(habit.getName());

            // Loads the habit image asynchronously into the header with a cross-fade.
            RequestBuilder<Drawable> builder = Glide.with(getContext()).load(habit.getImageUrl());
            builder.transition(com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade());
            builder.into(headerAddOnViewHolder.image);

            int padding = (int) getResources().getDimension(R.dimen.padding_small);
            int borderWidth = (int) getResources().getDimension(R.dimen.common_one_dp);
            float[] roundedCorners = new float[] { padding, padding, padding, padding, padding, padding, padding, padding };

            // Styles each toggle button. A StateListDrawable supplies checked, pressed and default
            // backgrounds in the category colour. A ColorStateList makes the text the category
            // colour when unchecked and white when checked.
            for (int i = 0; i < headerAddOnViewHolder.radioGroup.getChildCount(); i++) {
                RadioButton rb = (RadioButton) headerAddOnViewHolder.radioGroup.getChildAt(i);

                StateListDrawable drawable = new StateListDrawable();

                int r = rb.getRight();
                int l = rb.getLeft();

                drawable.addState(new int[] { android.R.attr.state_checked}, ViewUtils.createRoundedRectangle(category.getColor(highContrastEnabled), (float) padding));
                drawable.addState(new int[] { android.R.attr.state_pressed}, ViewUtils.createRectangleWithCornerRadius(getResources().getColor(R.color.greyLight), borderWidth, category.getColor(highContrastEnabled), roundedCorners));
                drawable.addState(new int[] { android.R.attr.state_checked, android.R.attr.state_pressed}, ViewUtils.createRectangleWithCornerRadius(ColourUtils.manipulateColor(category.getColor(highContrastEnabled), 0.8f), borderWidth, category.getColor(highContrastEnabled), roundedCorners));
                drawable.addState(new int[] {}, ViewUtils.createRoundedOutlineRectangle(category.getColor(highContrastEnabled), borderWidth, (float) padding));

                int[][] states = new int[][] {
                        new int[] {-android.R.attr.state_checked},
                        new int[] {android.R.attr.state_checked}
                };

                int[] colors = new int[] {
                        category.getColor(highContrastEnabled),
                        getResources().getColor(R.color.white)
                };

                ColorStateList colorStateList = new ColorStateList(states, colors);

                rb.setBackground(drawable);
                rb.setTextColor(colorStateList);
            }

            // The initial check is made before the listener is attached, so it does not trigger
            // the redraw that onCheckedChanged performs.
            if (currentSelection == -1) {
                currentSelection = SELECTION_HABIT;
                headerAddOnViewHolder.radioGroup.check(R.id.rbHabit);
            }

            // Switching the toggle changes which stats every view reads, so the header counts, the
            // header visuals and all month pages are redrawn.
            headerAddOnViewHolder.radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    currentSelection = (checkedId == R.id.rbCategory) ? SELECTION_CATEGORY : SELECTION_HABIT;
                    updateHeaderTitles();
                    updateTopHeader();
                    adapter.notifyDataSetChanged();
                }
            });

            // Posted so it runs after the buttons are measured, then sets every button to the
            // widest one's width. If none has a width yet, nothing changes.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    int w = 0;

                    for (int i = 0; i < headerAddOnViewHolder.radioGroup.getChildCount(); i++) {
                        w = Math.max(headerAddOnViewHolder.radioGroup.getChildAt(i).getWidth(), w);
                    }

                    if (w > 0) {
                        for (int i = 0; i < headerAddOnViewHolder.radioGroup.getChildCount(); i++) {
                            headerAddOnViewHolder.radioGroup.getChildAt(i).getLayoutParams().width = w;
                        }
                    }
                }
            });
        } else {
            // Without a habit there is nothing to switch to, so the toggle is hidden.
            headerAddOnViewHolder.radioGroup.setVisibility(View.GONE);
        }

        updateTopHeader();

        flAddOn.addView(v);
    }

    /**
     * Writes the current page's title, and the header value and title of the selected stats, into
     * the ViewModel, whose observers update the text views. Missing stats give empty strings, and
     * nothing happens while no month is loaded.
     */
    private void updateHeaderTitles () {
        MonthItem item;

        if (items.size() > 0) {
            item = (MonthItem)items.get(currentIndex);
            monthlyStatsLandingViewModel.dateHeaderTitle.setValue(item.getTitle());

            String count;
            String title;

            if (currentSelection == SELECTION_CATEGORY) {
                count = (item.getCategoryStats() != null && item.getCategoryStats().getHeaderStats() != null) ? item.getCategoryStats().getHeaderStats().getValue() : "";
                title = (item.getCategoryStats() != null && item.getCategoryStats().getHeaderStats() != null) ? item.getCategoryStats().getHeaderStats().getTitle() : "";
            } else {
                count = (item.getHabitStats() != null && item.getHabitStats().getHeaderStats() != null) ? item.getHabitStats().getHeaderStats().getValue() : "";
                title = (item.getHabitStats() != null && item.getHabitStats().getHeaderStats() != null) ? item.getHabitStats().getHeaderStats().getTitle() : "";
            }

            monthlyStatsLandingViewModel.daysCompleteNumber.setValue(count);
            monthlyStatsLandingViewModel.daysCompleteTitle.setValue(title);
        }
    }

    /**
     * Shows either the category title and description or the habit image, overlay and name.
     * INVISIBLE rather than GONE keeps each view's space, so switching does not shift the layout.
     */
    private void updateTopHeader () {
        if (currentSelection == SELECTION_CATEGORY) {
            headerAddOnViewHolder.title.setVisibility(View.INVISIBLE);
            headerAddOnViewHolder.image.setVisibility(View.INVISIBLE);
            headerAddOnViewHolder.overlay.setVisibility(View.INVISIBLE);

            headerAddOnViewHolder.categoryTitle.setVisibility(View.VISIBLE);
            headerAddOnViewHolder.categoryDescription.setVisibility(View.VISIBLE);
        } else {
            headerAddOnViewHolder.title.setVisibility(View.VISIBLE);
            headerAddOnViewHolder.image.setVisibility(View.VISIBLE);
            headerAddOnViewHolder.overlay.setVisibility(View.VISIBLE);

            headerAddOnViewHolder.categoryTitle.setVisibility(View.INVISIBLE);
            headerAddOnViewHolder.categoryDescription.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Holds the header views of the included layout; background is the same title-background view
     * that setupAddonView colours.
     */
    private class HeaderAddOnViewHolder {
        public View background;
        public View overlay;
        public TextView title;
        public TextView categoryTitle;
        public TextView categoryDescription;
        public ImageView image;
        public RadioGroup radioGroup;

        public HeaderAddOnViewHolder (View v) {
            title = v.findViewById(R.id.tvTitle);
            categoryTitle = v.findViewById(R.id.tvCategoryTitle);
            categoryDescription = v.findViewById(R.id.tvCategoryDescription);
            image = v.findViewById(R.id.ivImage);
            radioGroup = v.findViewById(R.id.rgHabitSelection);
            overlay = v.findViewById(R.id.vOverlay);
            background = v.findViewById(R.id.vTitleBackground);
        }
    }

    /**
     * Queues a 1-based month and year. A fetch starts at once only when none is running; otherwise
     * the response observer reaches this entry in turn.
     */
    private void getMonthDataFromNetwork (int month, int year) {
        monthlyStatsLandingViewModel.monthQueue.add(new Pair<>(month, year));

        if (!monthlyStatsLandingViewModel.networkInFlight.getValue()) {
            processMonthlyDataQueue();
        }
    }

    /**
     * Caches a successful response's MonthStats under its id in the category or habit map. It then
     * finds the month whose getDateIdentifier for the same selection equals that id, attaches the
     * stats and rebinds that page. Only the first matching month is updated, and an unmatched
     * response stays cached for onBindViewHolder.
     */
    private void processMonthlyData (int selection, WellbeingMonthlyStatsResponse response) {
        if (response.isSuccess() && response.getData() != null && response.getData().getStats() != null) {
            MonthStats newMonthData = response.getData().getStats();

            if (newMonthData != null) {
                // initialiseData is called before the stats are cached or shown.
                newMonthData.initialiseData();
                ArrayMap<String, MonthStats> data = (selection == SELECTION_CATEGORY) ? monthlyStatsLandingViewModel.categoryData : monthlyStatsLandingViewModel.habitData;
                data.put(newMonthData.getId(), newMonthData);

                for (int i = 0; i < items.size(); i++) {
                    if (items.get(i) instanceof MonthItem) {
                        MonthItem item = (MonthItem) items.get(i);

                        if (item.getDateIdentifier(selection).equals(newMonthData.getId())) {
                            // Until a count header has been delivered, the newest month's header
                            // stats fill it, from either selection's response.
                            if (!hasSetCountHeaderAtLeastOnce && i == 0 && newMonthData.getHeaderStats() != null) {
                                monthlyStatsLandingViewModel.daysCompleteNumber.setValue(newMonthData.getHeaderStats().getValue());
                                monthlyStatsLandingViewModel.daysCompleteTitle.setValue(newMonthData.getHeaderStats().getTitle());
                            }

                            if (selection == SELECTION_CATEGORY) {
                                item.setCategoryStats(newMonthData);
                            } else {
                                item.setHabitStats(newMonthData);
                            }

                            adapter.notifyItemChanged(i);

                            // Refreshes the header texts only if the updated month is the first
                            // visible page.
                            if (i == layoutManager.findFirstVisibleItemPosition()) {
                                Log.d("STATS-CAT", "Updating header title...");
                                updateHeaderTitles();
                            }

                            return;
                        }
                    }
                }
            } else {
                Log.d("STATS", "Data was NULL!");
            }
        }
    }

    /**
     * Starts at most one fetch. When nothing is in flight and the queue has an entry, it pops the
     * head and records it as inFlightMonth for a 503 retry. It then marks the flight and runs the
     * category call, plus the habit call when habitId is positive, on a new thread. Both results
     * are posted together to statsResponses, so the observer handles them on the main thread;
     * otherwise it only logs why nothing started.
     */
    private void processMonthlyDataQueue () {
        String message;

        Log.d("STATS", "Process monthly data queue");

        if (!monthlyStatsLandingViewModel.networkInFlight.getValue()) {
            Log.d("STATS" , "Processing Data Queue...");

            if (monthlyStatsLandingViewModel.monthQueue.size() > 0) {
                Log.d("STATS", "Have " + monthlyStatsLandingViewModel.monthQueue.size() + " in the queue...");

                final MainActivity activity = (MainActivity) getActivity();
                // Checked before the entry is removed, so without an activity the month stays
                // queued.
                if (activity == null) {
                    return;
                }
                final Pair<Integer, Integer> monthData = monthlyStatsLandingViewModel.monthQueue.get(0);
                monthlyStatsLandingViewModel.monthQueue.remove(0);
                monthlyStatsLandingViewModel.inFlightMonth = monthData;

                Log.d("STATS", "Starting networking call for period: " + monthData.second + "/" + monthData.first);

                // Set on the main thread before the thread starts, so any call in the meantime
                // sees the flight and returns.
                monthlyStatsLandingViewModel.networkInFlight.setValue(true);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        WellbeingMonthlyStatsResponse response = activity.getNetworking().getWellbeingCategoryStatsByMonth(wellbeingCategoryId, monthData.first, monthData.second);
                        WellbeingMonthlyStatsResponse habitResponse = null;

                        if (habitId > 0) {
                            habitResponse = activity.getNetworking().getWellbeingHabitStatsByMonth(habitId, monthData.first, monthData.second);
                        }

                        monthlyStatsLandingViewModel.statsResponses.postValue(new WellbeingMonthlyStatsResponse[] {response, habitResponse});
                    }
                }, "MONTHLY_DATA_THREAD_" + monthData.second + "_" + monthData.first).start();

                return;
            } else {
                message = "... But there was nothing in the queue. Why was this called? \uD83E\uDD14";
            }
        } else {
            message = "Tried to process queue but network was in flight...";
        }

        Log.d("STATS", message);
    }

    /**
     * One page per MonthItem; each bind rebuilds that month's inner list from the ViewModel caches
     * rather than from the MonthItem's own stats fields.
     */
    private class MonthAdapter extends RecyclerView.Adapter<MonthViewHolder> {
        @NonNull
        @Override
        public MonthViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View v = getLayoutInflater().inflate(R.layout.listitem_wellbeing_stats_month, parent, false);
            return new MonthViewHolder(v);
        }

        @Override
        public void onBindViewHolder(@NonNull final MonthViewHolder monthViewHolder, final int position) {
            MonthItem item = (MonthItem) items.get(position);

            // The grid layout manager is created once per holder and reused on rebinds. Its span
            // lookup reads holder.adapter, which is assigned later in this method, before any
            // layout asks for spans.
            if (monthViewHolder.layoutManager == null) {
                monthViewHolder.layoutManager = new GridLayoutManager(getContext(), 7);
                monthViewHolder.layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        int type = monthViewHolder.adapter.getInnerData().get(position).getViewType();

                        if (type == TYPE_MONTH_COUNTER || type == TYPE_MONTH_SPACER) {
                            return 1;
                        } else {
                            return 7;
                        }
                    }
                });
            }

            monthViewHolder.recyclerView.setLayoutManager(monthViewHolder.layoutManager);

            // Walks a calendar from day 1 of the item's month; item months are 0-based, as
            // Calendar expects.
            Calendar cal = Calendar.getInstance();
            DateUtil.stripTimeFromCalendar(cal);
            cal.set(Calendar.MONTH, item.getMonth());
            cal.set(Calendar.YEAR, item.getYear());
            cal.set(Calendar.DAY_OF_MONTH, 1);

            ArrayList<ListItem> data = new ArrayList<>();
            MonthStats dayData = null;
            // Weeks start on Monday, so a month starting on Sunday needs six leading spacers
            int leadingDays = cal.get(Calendar.DAY_OF_WEEK) - 2;

            Log.d("STATS-CAT", "Item Month: " + item.getMonth() + " :: Leading Days: " + leadingDays + " :: First Day Of Week: " + cal.get(Calendar.DAY_OF_WEEK));

            // Example: a month that begins on a Wednesday (DAY_OF_WEEK 4) gets 2 spacers, so day 1
            // lands in the third column.
            if (leadingDays < 0) {
                leadingDays = 6;
            }

            if (leadingDays >= 1) {
                for (int i = 0; i < leadingDays; i++) {
                    Log.d("STATS-CAT", "Month: " + item.getMonth() + " :: Adding Spacer...");
                    data.add(new MonthlySpacerItem());
                }
            }

            // The key has the same id/yyyy/MM shape as getDateIdentifier produces, for example
            // 7/2024/03 for category 7 in March 2024.
            if (currentSelection == SELECTION_CATEGORY) {
                Log.d("STATS-CAT", "Getting data from Category data...");
                String key = wellbeingCategoryId + "/" + idDateFormat.format(cal.getTime());

                if (monthlyStatsLandingViewModel.categoryData.containsKey(key)) {
                    dayData = monthlyStatsLandingViewModel.categoryData.get(key);
                }
            } else {
                Log.d("STATS-CAT", "Getting data from Habit data...");
                String key = habitId + "/" + idDateFormat.format(cal.getTime());

                if (monthlyStatsLandingViewModel.habitData.containsKey(key)) {
                    dayData = monthlyStatsLandingViewModel.habitData.get(key);
                }
            }

            int counterTotal;
            int unitTotal;

            // Adds one cell per day until the calendar moves into the next month. Day keys are
            // unpadded day numbers such as "1" or "31". Count is the number of log entries and
            // units is the positive unit total, both 0 when the day is absent.
            while (cal.get(Calendar.MONTH) == item.getMonth()) {
                int day = cal.get(Calendar.DAY_OF_MONTH);
                counterTotal = 0;
                unitTotal = 0;

                if (dayData != null && dayData.getDays() != null) {
                    String dayKey = String.valueOf(cal.get(Calendar.DAY_OF_MONTH));

                    if (dayData.getDays().containsKey(dayKey)) {
                        MonthStats.DayStats dayStats = dayData.getDays().get(dayKey);

                        if (dayStats != null) {
                            if (dayStats.getLogs() != null) counterTotal = dayStats.getLogs().length;
                            if (dayStats.getUnits() > 0) unitTotal = dayStats.getUnits();
                        }
                    }
                }

                data.add(new MonthlyDataItem(day, counterTotal, unitTotal));
                cal.add(Calendar.DAY_OF_MONTH, 1);
            }

            // Primary stats form one framed block: a top cap, one text row per stat, and a bottom
            // cap.
            if (dayData != null && dayData.getPrimaryStats() != null && dayData.getPrimaryStats().length > 0) {
                data.add(new InfoTopItem());

                for (int i = 0; i < dayData.getPrimaryStats().length; i++) {
                    MonthStats.TitleValueData tvd = dayData.getPrimaryStats()[i];
                    data.add(new InfoCountItem(tvd.getValue(), tvd.getTitle()));
                }

                data.add(new InfoBottomItem());
            }

            // Secondary stats are paired two per row, with the loop stepping by two. With three
            // entries the rows are (0, 1) and (2, none), and the lone entry hides the right box.
            if (dayData != null && dayData.getSecondaryStats() != null && dayData.getSecondaryStats().length > 0) {
                for (int i = 0; i < dayData.getSecondaryStats().length; i++) {
                    MonthStats.TitleValueData left = dayData.getSecondaryStats()[i];
                    MonthStats.TitleValueData right = null;

                    if ((dayData.getSecondaryStats().length - 1) >= i + 1) {
                        right = dayData.getSecondaryStats()[i + 1];
                    }

                    data.add(new SubInfoDuoItem(left, right));
                    i++;
                }
            }

            // Unit stats get their own framed block, built the same way as the primary one.
            if (dayData != null && dayData.getUnitStats() != null && dayData.getUnitStats().length > 0) {
                data.add(new InfoTopItem());

                for (int i = 0; i < dayData.getUnitStats().length; i++) {
                    MonthStats.TitleValueData tvd = dayData.getUnitStats()[i];
                    data.add(new InfoCountItem(tvd.getValue(), tvd.getTitle()));
                }

                data.add(new InfoBottomItem());
            }

            // A new inner adapter per bind carries the rebuilt list.
            monthViewHolder.adapter = new MonthlyDataAdapter(data);
            monthViewHolder.recyclerView.setAdapter(monthViewHolder.adapter);
            monthViewHolder.recyclerView.setLayoutManager(monthViewHolder.layoutManager);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }

    /**
     * Adds the decoration once in the constructor rather than on bind, so rebinding a recycled
     * holder does not stack offsets.
     */
    private class MonthViewHolder extends RecyclerView.ViewHolder {
        public RecyclerView recyclerView;
        public GridLayoutManager layoutManager;
        public MonthlyDataAdapter adapter;

        public MonthViewHolder(View v) {
            super(v);
            recyclerView = v.findViewById(R.id.rvItems);
            recyclerView.addItemDecoration(new MonthlyDecoration());
        }
    }

    /**
     * Month is stored 0-based, as taken from Calendar; processMonthlyData sets the two stats
     * fields.
     */
    private class MonthItem extends ListItem {
        private int month;
        private int year;
        private String title;

        private MonthStats categoryStats;
        private MonthStats habitStats;

        public MonthItem (int month, int year, String title) {
            this.month = month;
            this.year = year;
            this.title = title;
        }

        @Override
        public int getViewType() {
            return TYPE_MONTH;
        }

        public int getMonth() {
            return month;
        }

        public int getYear() {
            return year;
        }

        public String getTitle() {
            return title;
        }

        /**
         * Builds id/year/month with a 1-based, two-digit month. For habit id 5 in 2024, month 0
         * gives 5/2024/01, month 8 gives 5/2024/09 and month 9 gives 5/2024/10. Selection decides
         * whether the habit or the category id leads.
         */
        public String getDateIdentifier (int type) {
            int itemId = (type == SELECTION_HABIT ) ? habitId : wellbeingCategoryId;
            String monthStr = (month >= 9) ? String.valueOf(month + 1) : "0" + (month + 1);
            return itemId + "/" + year + "/" + monthStr;
        }

        public MonthStats getCategoryStats() {
            return categoryStats;
        }

        public MonthStats getHabitStats() {
            return habitStats;
        }

        public void setCategoryStats(MonthStats categoryStats) {
            this.categoryStats = categoryStats;
        }

        public void setHabitStats(MonthStats habitStats) {
            this.habitStats = habitStats;
        }
    }

    /**
     * Insets the summary rows by paddingLarge on both sides. It adds a top gap over each block's
     * top cap and a bottom gap under bottom caps and paired rows; day cells and spacers get none.
     * The last item's bottom gap is replaced by 1.5 times paddingLarge, for example 24 px when
     * paddingLarge is 16.
     */
    private class MonthlyDecoration extends androidx.recyclerview.widget.RecyclerView.ItemDecoration {
        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull androidx.recyclerview.widget.RecyclerView parent, @NonNull androidx.recyclerview.widget.RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);

            int index = parent.getChildAdapterPosition(view);
            int type = parent.getChildViewHolder(view).getItemViewType();

            switch (type) {
                case TYPE_MONTH_INFO_TOP:
                    outRect.top = paddingLarge;
                    outRect.left = paddingLarge;
                    outRect.right = paddingLarge;
                    break;
                case TYPE_MONTH_INFO_TEXT:
                    outRect.left = paddingLarge;
                    outRect.right = paddingLarge;
                    break;
                case TYPE_MONTH_INFO_BOTTOM:
                case TYPE_MONTH_SUBINFO_DUO:
                    outRect.left = paddingLarge;
                    outRect.right = paddingLarge;
                    outRect.bottom = paddingLarge;
                    break;
            }

            if (index == parent.getAdapter().getItemCount() - 1) {
                outRect.bottom = (int) ((double)paddingLarge * 1.5);
            }
        }
    }

    /**
     * One day cell: count is the day's number of logs, units its unit total.
     */
    private class MonthlyDataItem extends ListItem {
        private int dayOfMonth;
        private int count;
        private int units;

        public MonthlyDataItem (int dayOfMonth, int count, int units) {
            this.dayOfMonth = dayOfMonth;
            this.count = count;
            this.units = units;

        }

        @Override
        public int getViewType() {
            return TYPE_MONTH_COUNTER;
        }

        public int getDayOfMonth() {
            return dayOfMonth;
        }

        public int getCount() {
            return count;
        }

        public int getUnits() {
            return units;
        }
    }

    /**
     * Empty cell that shifts day 1 into its weekday column.
     */
    private class MonthlySpacerItem extends ListItem {
        @Override
        public int getViewType() {
            return TYPE_MONTH_SPACER;
        }
    }

    private class InfoTopItem extends ListItem {
        @Override
        public int getViewType() {
            return TYPE_MONTH_INFO_TOP;
        }
    }

    private class InfoBottomItem extends ListItem {
        @Override
        public int getViewType() {
            return TYPE_MONTH_INFO_BOTTOM;
        }
    }

    /**
     * One text row of a framed block: a value string and its title.
     */
    private class InfoCountItem extends ListItem {
        private String count;
        private String title;

        public InfoCountItem (String count, String title) {
            this.count = count;
            this.title = title;
        }

        @Override
        public int getViewType() {
            return TYPE_MONTH_INFO_TEXT;
        }

        public String getCount() {
            return count;
        }

        public String getTitle() {
            return title;
        }
    }

    /**
     * One row of paired secondary stats; rightItem is null when the count is odd and this is the
     * last row.
     */
    private class SubInfoDuoItem extends ListItem {
        private MonthStats.TitleValueData leftItem;
        private MonthStats.TitleValueData rightItem;

        public SubInfoDuoItem (MonthStats.TitleValueData left, MonthStats.TitleValueData right) {
            leftItem = left;
            rightItem = right;
        }

        @Override
        public int getViewType() {
            return TYPE_MONTH_SUBINFO_DUO;
        }

        public MonthStats.TitleValueData getLeftItem() {
            return leftItem;
        }

        public MonthStats.TitleValueData getRightItem() {
            return rightItem;
        }
    }

    /**
     * Renders one month's mixed list. Each position's view type comes from its item, and the bind
     * casts the holder to the class created for that type.
     */
    private class MonthlyDataAdapter extends RecyclerView.Adapter<androidx.recyclerview.widget.RecyclerView.ViewHolder> {
        private ArrayList<ListItem> innerData;

        public MonthlyDataAdapter (ArrayList<ListItem> data) {
            innerData = data;
        }

        @Override
        public int getItemViewType(int position) {
            return innerData.get(position).getViewType();
        }

        public ArrayList<ListItem> getInnerData() {
            return innerData;
        }

        public void setInnerData(ArrayList<ListItem> innerData) {
            this.innerData = innerData;
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return innerData.size();
        }

        @Override
        public androidx.recyclerview.widget.RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            androidx.recyclerview.widget.RecyclerView.ViewHolder holder = null;
            View v;

            if (viewType == TYPE_MONTH_COUNTER) {
                v = getLayoutInflater().inflate(R.layout.listitem_wellbeing_stats_month_counter, parent, false);
                holder = new MonthlyDataViewHolder(v);
            } else if (viewType == TYPE_MONTH_SPACER) {
                // Spacers need no layout, so a bare View fills the cell.
                v = new View(getContext());
                holder = new MonthlySpacerViewHolder(v);
            } else if (viewType == TYPE_MONTH_INFO_TOP) {
                v = getLayoutInflater().inflate(R.layout.listitem_wellbeing_stats_month_info_top, parent, false);
                holder = new InfoTopBottomViewHolder(v);
            } else if (viewType == TYPE_MONTH_INFO_BOTTOM) {
                v = getLayoutInflater().inflate(R.layout.listitem_wellbeing_stats_month_info_bottom, parent, false);
                holder = new InfoTopBottomViewHolder(v);
            } else if (viewType == TYPE_MONTH_INFO_TEXT) {
                v = getLayoutInflater().inflate(R.layout.listitem_wellbeing_stats_month_info_text, parent, false);
                holder = new InfoCountViewHolder(v);
            } else if (viewType == TYPE_MONTH_SUBINFO_DUO) {
                v = getLayoutInflater().inflate(R.layout.listitem_wellbeing_stats_month_secondary_duo, parent, false);
                holder = new SubInfoDuoViewHolder(v);
            }

            return holder;
        }

        @Override
        public void onBindViewHolder(@NonNull androidx.recyclerview.widget.RecyclerView.ViewHolder holder, int position) {
            int type = innerData.get(position).getViewType();

            // Days without logs are grey, and days with at least one log get the category colour
            // with white text. The bubble's text is written from the unit total, and only when
            // that total is positive.
            if (type == TYPE_MONTH_COUNTER) {
                MonthlyDataViewHolder viewHolder = (MonthlyDataViewHolder)holder;
                MonthlyDataItem item = (MonthlyDataItem) innerData.get(position);

                viewHolder.title.setText(String.valueOf(item.getDayOfMonth()));

                int textColour = getResources().getColor(R.color.greyDark);
                int backgroundColour = getResources().getColor(R.color.greyLight);

                if (item.getCount() > 0) {
                    textColour = getResources().getColor(R.color.white);
                    backgroundColour = category.getColor(highContrastEnabled);
                }

                ((MonthlyDataViewHolder)holder).count.setBackground(ViewUtils.createSolidOval(backgroundColour));
                ((MonthlyDataViewHolder)holder).count.setTextColor(textColour);

                if (item.getUnits() > 0) {
                    ((MonthlyDataViewHolder)holder).count.setText(String.valueOf(item.getUnits()));
                }
            } else if (type == TYPE_MONTH_INFO_TEXT) {
                InfoCountItem item = (InfoCountItem) innerData.get(position);
                ((InfoCountViewHolder)holder).count.setText(String.valueOf(item.getCount()));
                ((InfoCountViewHolder)holder).title.setText(item.getTitle());
            } else if (type == TYPE_MONTH_SUBINFO_DUO) {
                SubInfoDuoItem item = (SubInfoDuoItem) innerData.get(position);

                if (item.getLeftItem() != null) {
                    ((SubInfoDuoViewHolder)holder).leftTitle.setText(item.getLeftItem().getValue());
                    ((SubInfoDuoViewHolder)holder).leftSubtitle.setText(item.getLeftItem().getTitle());
                }

                if (item.getRightItem() != null) {
                    ((SubInfoDuoViewHolder)holder).rightTitle.setText(item.getRightItem().getValue());
                    ((SubInfoDuoViewHolder)holder).rightSubtitle.setText(item.getRightItem().getTitle());
                }

                // Hides the right half of a paired row when it has no second stat.
                int rightVisibility = (item.getRightItem() == null) ? View.GONE : View.VISIBLE;

                ((SubInfoDuoViewHolder)holder).setRightBoxVisibility(rightVisibility);
            }
        }
    }

    private class MonthlyDataViewHolder extends androidx.recyclerview.widget.RecyclerView.ViewHolder {
        public TextView title;
        public TextView count;

        public MonthlyDataViewHolder (View v) {
            super(v);
            title = v.findViewById(R.id.tvTitle);
            count = v.findViewById(R.id.tvCount);
        }
    }

    private class MonthlySpacerViewHolder extends androidx.recyclerview.widget.RecyclerView.ViewHolder {
        public MonthlySpacerViewHolder (View v) {
            super(v);
        }
    }

    private class InfoTopBottomViewHolder extends androidx.recyclerview.widget.RecyclerView.ViewHolder {
        public InfoTopBottomViewHolder (View v) {
            super(v);
        }
    }

    private class InfoCountViewHolder extends androidx.recyclerview.widget.RecyclerView.ViewHolder {
        public TextView count;
        public TextView title;

        public InfoCountViewHolder (View v) {
            super(v);
            count = v.findViewById(R.id.tvCount);
            title = v.findViewById(R.id.tvTitle);
        }
    }

    private class SubInfoDuoViewHolder extends androidx.recyclerview.widget.RecyclerView.ViewHolder {
        public View leftBox;
        public View rightBox;
        public TextView leftTitle;
        public TextView rightTitle;
        public TextView leftSubtitle;
        public TextView rightSubtitle;

        public SubInfoDuoViewHolder (View v) {
            super(v);
            leftBox = v.findViewById(R.id.vLeftBox);
            leftTitle = v.findViewById(R.id.tvLeftTitle);
            leftSubtitle = v.findViewById(R.id.tvLeftSubtitle);

            rightBox = v.findViewById(R.id.vRightBox);
            rightTitle = v.findViewById(R.id.tvRightTitle);
            rightSubtitle = v.findViewById(R.id.tvRightSubtitle);
        }

        /**
         * Hides or shows the right box together with both of its text views.
         */
        public void setRightBoxVisibility (int visibility) {
            rightBox.setVisibility(visibility);
            rightTitle.setVisibility(visibility);
            rightSubtitle.setVisibility(visibility);
        }
    }

    /**
     * Fragment-scoped state that also receives results posted from the fetch threads: the fetch
     * flag, the queue and in-flight month, the month caches and the header strings the fragment
     * observes.
     */
    public static class CategoryHabitStatsLandingViewModel extends ViewModel {
        /**
         * True while a fetch thread is running; the response observer sets it back to false.
         */
        public MutableLiveData<Boolean> networkInFlight = new MutableLiveData<>();

        /**
         * MonthStats caches keyed by their ids in id/yyyy/MM form; processMonthlyData writes them
         * and onBindViewHolder reads them.
         */
        public ArrayMap<String, MonthStats> categoryData = new ArrayMap<>();
        public ArrayMap<String, MonthStats> habitData = new ArrayMap<>();
        /**
         * Two-element array posted from the fetch thread: the category response, then the habit
         * response or null.
         */
        public MutableLiveData<WellbeingMonthlyStatsResponse[]> statsResponses = new MutableLiveData<>();

        /**
         * First-in, first-out list of (1-based month, year) pairs still to fetch. A 503 pushes
         * inFlightMonth back to the front.
         */
        public ArrayList<Pair<Integer, Integer>> monthQueue = new ArrayList<>();
        public Pair<Integer, Integer> inFlightMonth;

        /**
         * Header strings observed in setupObservers and copied into the header text views.
         */
        public MutableLiveData<String> dateHeaderTitle = new MutableLiveData<>();
        public MutableLiveData<String> daysCompleteNumber = new MutableLiveData<>();
        public MutableLiveData<String> daysCompleteTitle = new MutableLiveData<>();
    }
}
