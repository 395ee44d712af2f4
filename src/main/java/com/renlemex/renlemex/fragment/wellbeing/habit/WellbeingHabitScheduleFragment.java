/*
 * Builds a vertical list of scheduled habits grouped by wellbeing category, with an optional card
 * before the plan start date that gives the date and the days left. setupList runs from
 * onCreateView: it adds the info and title rows, fills category sections from the local Realm
 * store, starts a background fetch and then registers observers. The fetch posts its result into
 * the view model's LiveData. The response observer replaces stored schedules on success, refreshes
 * the token and retries on code 503, shows errors only when the blocker was up, and then rebuilds
 * the sections from the database. Each section row holds a horizontal nested list whose rows mark
 * scheduled weekdays and open a habit action sheet on tap.
 */
package com.renlemex.renlemex.fragment.wellbeing.habit;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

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

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

import com.renlemex.renlemex.R;
import com.renlemex.renlemex.activity.MainActivity;
import com.renlemex.renlemex.data.entity.ListItem;
import com.renlemex.renlemex.data.entity.wellbeing.WellbeingCategory;
import com.renlemex.renlemex.data.entity.wellbeing.habit.Habit;
import com.renlemex.renlemex.data.entity.wellbeing.habit.HabitSchedule;
import com.renlemex.renlemex.data.entity.wellbeing.habit.HabitScheduleDay;
import com.renlemex.renlemex.data.network.json.wellbeing.habit.HabitSchedulesResponse;
import com.renlemex.renlemex.dialog.HabitActionBottomSheetDialog;
import com.renlemex.renlemex.fragment.shared.NavigableFragment;
import com.renlemex.renlemex.navigator.Navigator;
import com.renlemex.renlemex.utils.DateUtil;

import io.realm.RealmQuery;
import io.realm.RealmResults;
import io.realm.Realm;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Class representing the type of fragment shown during the plan onboarding (before the start date)
 * and after the plan is started.
 *
 * This fragment shows a list of all the habits that are scheduled, including the days they're
 * scheduled on.
 *
 */

public class WellbeingHabitScheduleFragment extends Fragment {

    /**
     * Public access to the fragment's backstack tag
     */
    public static final String BACKSTACK_TAG = "_wellbeingHabitScheduleFragment";

    // View models
    // * * * * * * * * * *

    public static class WellbeingHabitScheduleViewModel extends ViewModel {

        /**
         * Boolean flag indicating if the network request is in flight
         */
        public MutableLiveData<Boolean> networkInFlight = new MutableLiveData<>();

        /**
         * The response we get back from the habit schedule endpoint
         */
        public MutableLiveData<HabitSchedulesResponse> scheduleResponse= new MutableLiveData<>();

        /**
         * The last schedule response that was handled, so a replayed one is not handled again
         */
        public HabitSchedulesResponse handledResponse;
    }

    // Constants
    // * * * * * * * * * *

    private final int TYPE_INFO = 1;
    /**
     * The three view-type constants are returned by the ListItem subclasses' getViewType and are
     * the values that ScheduleAdapter and ScheduleDecoration branch on, so a new row kind needs a
     * new constant handled in both places.
     */
    private final int TYPE_TITLE = 2;
    private final int TYPE_SECTION = 3;

    // Member variables
    // * * * * * * * * * *

    private ArrayList<ListItem> items = new ArrayList<>();
    private SimpleDateFormat startDateFormat = new SimpleDateFormat("dd MMMM", Locale.getDefault());

    private Toolbar tbToolbar;
    private RecyclerView rvItems;
    private ScheduleAdapter adapter;
    private LinearLayoutManager layoutManager;
    private FrameLayout flBlocker;

    /**
     * Obtained with ViewModelProviders.of(this), so the in-flight flag and the last response
     * outlive a view recreation; this is why the response observer compares against
     * handledResponse.
     */
    private WellbeingHabitScheduleViewModel wellbeingHabitScheduleViewModel;
    private SharedPreferences sp;
    /**
     * Opened in onCreateView only while null and closed in onDestroy, so the same instance serves
     * every view recreation of this fragment; all queries and the write transaction here run
     * through it on the main thread.
     */
    private Realm realm;
    /**
     * Pixel values read from dimension resources in onCreateView and shared by both item
     * decorations.
     */
    private int paddingLarge;
    private int paddingMedium;

    // List items
    // * * * * * * * * * *

    private class InfoItem extends ListItem {

        /**
         * Both values arrive preformatted from setupList: the localized start date and the plural
         * "N days" text.
         */
        private String startDate;
        private String duration;

        public InfoItem(String startDate, String duration) {
            this.startDate = startDate;
            this.duration = duration;
        }

        public String getDuration() {
            return duration;
        }

        public String getStartDate() {
            return startDate;
        }

        @Override
        public int getViewType() {
            return TYPE_INFO;
        }
    }

    private class TitleItem extends ListItem {

        /**
         * Text for the single header row that setupList places after the optional info card.
         */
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

    private class SectionItem extends ListItem {

        /**
         * One SectionItem exists per wellbeing category; habits may be empty, and binding then
         * shows the notice in place of the nested list.
         */
        private WellbeingCategory category;
        private ArrayList<HabitAndSchedule> habits;

        public SectionItem(WellbeingCategory category, ArrayList<HabitAndSchedule> habits) {
            this.category = category;
            this.habits = habits;
        }

        public WellbeingCategory getCategory() {
            return category;
        }

        public ArrayList<HabitAndSchedule> getHabits() {
            return habits;
        }

        @Override
        public int getViewType() {
            return TYPE_SECTION;
        }
    }

    /**
     * getHabitScheduleFromDatabase only builds one of these when the habit has at least one stored
     * schedule, so schedules is not empty when it comes from there.
     */
    private class HabitAndSchedule {
        private Habit habit;
        private ArrayList<HabitSchedule> schedules;

        public HabitAndSchedule(Habit habit, ArrayList<HabitSchedule> schedules) {
            this.habit = habit;
            this.schedules = schedules;
        }

        public Habit getHabit() {
            return habit;
        }

        public ArrayList<HabitSchedule> getSchedules() {
            return schedules;
        }
    }

    /**
     * Adapter for the main schedule list
     */
    private class ScheduleAdapter extends RecyclerView.Adapter {

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Inflates the layout that matches the row kind; the holder types here must match the
            // casts in onBindViewHolder.
            if (viewType == TYPE_INFO) {
                View v = getLayoutInflater().inflate(R.layout.listitem_wellbeing_habit_schedule_info, parent, false);
                return new InfoViewHolder(v);
            }
            else if (viewType == TYPE_TITLE) {
                View v = getLayoutInflater().inflate(R.layout.listitem_wellbeing_habit_schedule_title, parent, false);
                return new TitleViewHolder(v);
            }
            else if (viewType == TYPE_SECTION) {
                View v = getLayoutInflater().inflate(R.layout.listitem_wellbeing_habit_section, parent, false);
                return new SectionViewHolder(v);
            }
            return null;
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            // Reads the row kind from items and casts both the item and the holder to match,
            // relying on getItemViewType having created the matching holder for this position.
            int type = items.get(position).getViewType();
            if (type == TYPE_INFO) {
                InfoItem i = (InfoItem) items.get(position);
                InfoViewHolder ih = (InfoViewHolder) holder;

                // The start date fills the placeholder in the title string resource.
                ih.title.setText(getString(R.string.wellbeing_habit_schedule_plan_starts_title, i.getStartDate()));
                ih.subtitle.setText(i.getDuration());
                ih.start.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
                ih.change.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
            }
            else if (type == TYPE_TITLE) {
                TitleItem i = (TitleItem) items.get(position);
                TitleViewHolder th = (TitleViewHolder) holder;

                th.title.setText(i.getTitle());
            }
            else if (type == TYPE_SECTION) {
                SectionItem i = (SectionItem) items.get(position);
                SectionViewHolder sh = (SectionViewHolder) holder;

                sh.title.setText(i.getCategory().getName());
                // Counts only habits that have a stored schedule, since those are the only ones
                // put into the section.
                sh.count.setText(String.valueOf(i.getHabits().size()));

                // Get the colour
                boolean highContrastEnabled = sp.getBoolean("_highContrastEnabled", false);
                // The high-contrast flag is read from default SharedPreferences on each bind, so a
                // changed preference shows once the row is bound again.
                int colour = i.getCategory().getColor(highContrastEnabled);
                sh.underline.setBackgroundColor(colour);

                // Setup the schedule adapter
                sh.recycler.setAdapter(new SectionAdapter(i.getHabits()));

                // A new SectionAdapter is set on every bind because the holder may be recycled
                // from another category; visibility then switches between the nested list and the
                // empty notice.
                if (i.getHabits().size() > 0) {
                    sh.recycler.setVisibility(View.VISIBLE);
                    sh.notice.setVisibility(View.GONE);
                }
                else {
                    sh.recycler.setVisibility(View.GONE);
                    sh.notice.setVisibility(View.VISIBLE);
                }

                // Other
                sh.newHabit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Passes the category id and a mode of 1 to the selection fragment;
                        // navigation goes through the parent fragment, which must be a
                        // NavigableFragment for the cast to hold, and records this fragment's
                        // backstack tag.
                        Bundle b = new Bundle();
                        b.putInt("_habitCategoryId", i.getCategory().getId());
                        b.putInt("_mode", 1);

                        Fragment f = new WellbeingHabitSelectionFragment();
                        f.setArguments(b);
                        Navigator.Builder((NavigableFragment) getParentFragment())
                                .setFragment(f)
                                .setBackstackTag(BACKSTACK_TAG)
                                .setTransitionPreset(1)
                                .navigate();
                    }
                });
            }
        }

        @Override
        public int getItemViewType(int position) {
            // Delegates to items so the holder created for a position matches the cast made for it
            // in onBindViewHolder.
            return items.get(position).getViewType();
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }

    /**
     * The section adapter shown in the section-specific habits list
     */
    private class SectionAdapter extends RecyclerView.Adapter<HabitViewHolder> {

        /**
         * The same list instance that the SectionItem holds.
         */
        private ArrayList<HabitAndSchedule> data;

        public SectionAdapter(ArrayList<HabitAndSchedule> data) {
            this.data = data;
        }

        @NonNull
        @Override
        public HabitViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View v = getLayoutInflater().inflate(R.layout.listitem_wellbeing_habit_section_item, parent, false);
            return new HabitViewHolder(v);
        }

        @Override
        public void onBindViewHolder(@NonNull final HabitViewHolder holder, int position) {
            // Binds one habit card: name, image, highlighted weekdays, tap action and a spoken
            // summary of the schedule.
            final HabitAndSchedule data = this.data.get(position);

            holder.title.setText(data.getHabit().getName());
            // Glide loads the habit image as a bitmap with a cross-fade into the ImageView, with
            // the request tied to the activity.
            RequestBuilder<Bitmap> request = Glide.with(getActivity()).asBitmap();
            request.load(data.getHabit().getImageUrl());
            request.transition(com.bumptech.glide.load.resource.bitmap.BitmapTransitionOptions.withCrossFade());
            request.into(holder.image);

            // Holders are recycled, so every day background is cleared first; without this a day
            // highlighted for an earlier habit would stay marked.
            for (TextView day : holder.days) {
                day.setBackground(null);
            }

            // Collects day names in schedule order; if two schedules share a day, that name is
            // added twice.
            ArrayList<String> scheduledDays = new ArrayList<>();
            Calendar c = Calendar.getInstance();
            if (data.getSchedules().size() > 0) {
                for (int i = 0; i < data.getSchedules().size(); i++) {
                    HabitSchedule schedule = data.getSchedules().get(i);

                    if (schedule.getDays() != null && schedule.getDays().size() > 0) {
                        for (int ii = 0; ii < schedule.getDays().size(); ii++) {
                            // The server weekday id becomes an index into holder.days, which runs
                            // Monday at 0 to Sunday at 6; convertPositionToJavaDay maps that index
                            // back to a Calendar day so getDisplayName yields the localized long
                            // name.
                            int day = DateUtil.convertServerDayToPosition(schedule.getDays().get(ii).getWeekDayId());
                            holder.days[day].setBackground(getResources().getDrawable(R.drawable.bg_grey_circle));

                            // Get the name of the day (for accessibility)
                            c.set(Calendar.DAY_OF_WEEK, DateUtil.convertPositionToJavaDay(day));
                            scheduledDays.add(c.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.getDefault()));
                        }
                    }
                }
            }

            // Behaviour
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The sheet receives the habit id, this fragment's backstack tag and a
                    // complete flag of true, and is shown through the child fragment manager so it
                    // belongs to this fragment.
                    Bundle b = new Bundle();
                    b.putInt("_habitId", data.getHabit().getId());
                    b.putString("_backstackTag", BACKSTACK_TAG);
                    b.putBoolean("_canComplete", true);

                    HabitActionBottomSheetDialog dialog = new HabitActionBottomSheetDialog();
                    dialog.setArguments(b);
                    dialog.show(getChildFragmentManager(), "_HABIT_ACTION_BOTTOM_SHEET");
                }
            });

            // Accessibility
            StringBuilder days = new StringBuilder();
            // The divider starts empty so only later names get a leading separator; Monday then
            // Wednesday gives "Monday, Wednesday", and no scheduled days gives an empty string.
            String divider = "";
            for (String day : scheduledDays) {
                days.append(divider);
                days.append(day);
                divider = ", ";
            }
            // The joined names fill the days resource, and that text plus the habit name forms the
            // title's content description.
            String daysString = getString(R.string.wellbeing_habit_accessibility_schedule_habit_item_days, days.toString());
            holder.title.setContentDescription(getString(R.string.wellbeing_habit_accessibility_schedule_habit_item, data.getHabit().getName(), daysString));
        }

        @Override
        public int getItemCount() {
            // One card per HabitAndSchedule in the section's list.
            return data.size();
        }
    }

    /**
     * Horizontal recycler view decoration for the horizontal recycler view shown inside sections.
     * Handles the padding.
     */
    private class HabitDecoration extends RecyclerView.ItemDecoration {
        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            // Position in the nested section list, used to tell the first and last cards apart.
            int position = parent.getChildAdapterPosition(view);

            // Sides
            outRect.left = position == 0 ? paddingLarge : paddingMedium;
            // The first card gets a large left inset and the others a medium one, so gaps between
            // cards are medium; only the last gets a large right inset. With three cards, the
            // lefts are large, medium, medium and only the third has a right inset; a single card
            // gets both large insets.
            if (position == parent.getAdapter().getItemCount() - 1) {
                outRect.right = paddingLarge;
            }
        }
    }

    /**
     * Recycler view decoration for the main list
     */
    private class ScheduleDecoration extends RecyclerView.ItemDecoration {
        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);

            // Reads the type from the bound holder, not from items, so the insets follow what the
            // row actually shows.
            int type = parent.getChildViewHolder(view).getItemViewType();
            // The info card is inset on every side, the title on all but the top, and sections
            // only at the bottom, so a section's nested list runs edge to edge with
            // HabitDecoration giving its side padding.
            if (type == TYPE_INFO) {
                outRect.left = paddingLarge;
                outRect.top = paddingLarge;
                outRect.right = paddingLarge;
                outRect.bottom = paddingLarge;
            }
            else if (type == TYPE_TITLE) {
                outRect.left = paddingLarge;
                outRect.right = paddingLarge;
                outRect.bottom = paddingLarge;
            }
            else if (type == TYPE_SECTION) {
                outRect.bottom = paddingLarge;
            }
        }
    }

    // View holders
    // * * * * * * * * * *

    /**
     * The section view holder, shown in the main list
     */
    private class SectionViewHolder extends RecyclerView.ViewHolder {

        /**
         * Section header text, habit count, add button, category-coloured underline, empty notice
         * and the nested horizontal list.
         */
        public TextView title;
        public TextView count;
        public Button newHabit;
        public View underline;
        public TextView notice;
        public RecyclerView recycler;
        public LinearLayoutManager layoutManager;

        public SectionViewHolder(@NonNull View itemView) {
            super(itemView);

            title = itemView.findViewById(R.id.tvTitle);
            count = itemView.findViewById(R.id.tvCount);
            underline = itemView.findViewById(R.id.vUnderline);
            recycler = itemView.findViewById(R.id.rvItems);
            newHabit = itemView.findViewById(R.id.btnNew);
            notice = itemView.findViewById(R.id.tvNotice);

            // Setup the layout manager
            layoutManager = new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false);
            // The layout manager and decoration are attached once when the holder is built, not on
            // each bind, so recycled holders do not stack decorations.
            recycler.setLayoutManager(layoutManager);
            recycler.addItemDecoration(new HabitDecoration());
        }
    }

    /**
     * The habit view holder, shown in the section-specific habits list
     */
    private class HabitViewHolder extends RecyclerView.ViewHolder {

        public TextView title;
        public ImageView image;

        public TextView monday;
        public TextView tuesday;
        public TextView wednesday;
        public TextView thursday;
        public TextView friday;
        public TextView saturday;
        public TextView sunday;
        /**
         * Kept in Monday-to-Sunday order because SectionAdapter indexes it with positions from
         * DateUtil.convertServerDayToPosition.
         */
        public TextView[] days;

        public HabitViewHolder(@NonNull View itemView) {
            super(itemView);

            image = itemView.findViewById(R.id.ivImage);
            title = itemView.findViewById(R.id.tvTitle);
            monday = itemView.findViewById(R.id.tvMonday);
            tuesday = itemView.findViewById(R.id.tvTuesday);
            wednesday = itemView.findViewById(R.id.tvWednesday);
            thursday = itemView.findViewById(R.id.tvThursday);
            friday = itemView.findViewById(R.id.tvFriday);
            saturday = itemView.findViewById(R.id.tvSaturday);
            sunday = itemView.findViewById(R.id.tvSunday);
            // Fixes the index order that the day highlighting relies on.
            days = new TextView[]{monday, tuesday, wednesday, thursday, friday, saturday, sunday};

            // Accessibility
            for (int i = 0; i < days.length; i++) {
                // The schedule is spoken through the title's content description, so each day cell
                // gets a no-break space as its description in place of its own text.
                days[i].setContentDescription("\u00A0");
            }
        }
    }

    /**
     * The title view holder, shown in the main list
     */
    private class TitleViewHolder extends RecyclerView.ViewHolder {

        /**
         * Header text set from TitleItem.
         */
        public TextView title;

        public TitleViewHolder(@NonNull View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.tvTitle);
        }
    }

    /**
     * The info view holder, shown in the main list before the plan start date
     */
    private class InfoViewHolder extends RecyclerView.ViewHolder {

        /**
         * Title takes the start date, subtitle the day count; the two buttons get listeners on
         * each bind.
         */
        public TextView title;
        public TextView subtitle;
        public Button start;
        public Button change;

        public InfoViewHolder(@NonNull View itemView) {
            super(itemView);

            title = itemView.findViewById(R.id.tvTitle);
            subtitle = itemView.findViewById(R.id.tvSubtitle);
            start = itemView.findViewById(R.id.btnStart);
            change = itemView.findViewById(R.id.btnChange);
        }
    }

    // Fragment lifecycle
    // * * * * * * * * * *

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Builds the view, gathers resources, sets up the toolbar and list, then calls setupList.
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_common_recycler, container, false);

        // Elements
        tbToolbar = view.findViewById(R.id.tbToolbar);
        rvItems = view.findViewById(R.id.rvItems);
        flBlocker = view.findViewById(R.id.flBlocker);

        // Models
        wellbeingHabitScheduleViewModel = ViewModelProviders.of(this).get(WellbeingHabitScheduleViewModel.class);
        // onCreateView can run again for the same fragment after its view is destroyed, while
        // onDestroy closes Realm only once, so an open instance is reused.
        if (realm == null) {
            realm = Realm.getDefaultInstance();
        }
        // Used by section binding for the high-contrast flag and by the token refresh for the
        // stored auth token.
        sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
        paddingMedium = (int) getResources().getDimension(R.dimen.padding_medium);
        paddingLarge = (int) getResources().getDimension(R.dimen.padding_large);

        // Toolbar
        tbToolbar.setTitle(getString(R.string.wellbeing_habit_schedule_title));
        tbToolbar.setNavigationIcon(R.drawable.ic_back);
        tbToolbar.setNavigationContentDescription(R.string.accessibility_back);
        tbToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back navigation goes through the activity's back handling.
                getActivity().onBackPressed();
            }
        });

        // List
        adapter = new ScheduleAdapter();
        // Vertical list with ScheduleDecoration supplying the per-type insets.
        layoutManager = new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);
        rvItems.setAdapter(adapter);
        rvItems.setLayoutManager(layoutManager);
        rvItems.addItemDecoration(new ScheduleDecoration());

        // Must run after the adapter and Realm are ready, since it queries Realm and calls
        // notifyDataSetChanged.
        setupList();
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Any exception from closing Realm is printed and not rethrown, so fragment teardown
        // carries on.
        try {
            realm.close();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        // Recolours the status bar each time the fragment resumes; the cast requires the host to
        // be MainActivity.
        super.onResume();
        ((MainActivity) getActivity()).setStatusBarColour(getResources().getColor(R.color.greyBackground), true);
    }

    // List setup, observers
    // * * * * * * * * * *

    /**
     * Handles initial creation of the list, getting data from the database and also the network
     */
    private void setupList() {
        // Clearing first keeps a rebuilt view from stacking a second info and title row.
        items.clear();

        long currentTime = System.currentTimeMillis();
        long startTime = PreferenceManager.getDefaultSharedPreferences(getContext())
                .getLong("_wellbeingPlanStartDate", 0);
        long difference = startTime - currentTime;
        // A stored start date of 0, the default, or any date already past gives a difference of
        // zero or less and no info card. toDays rounds down and one is added: a start 36 hours
        // away gives 1 + 1 = 2 days, ten minutes away gives 0 + 1 = 1 day.
        if (difference > 0) {
            // We're before the start date, so get the number of days and show the info box
            long days = TimeUnit.MILLISECONDS.toDays(difference) + 1;
            // The date uses base pattern "dd MMMM" in the default locale with the "today" wording
            // turned off.
            String date = DateUtil.fancyFormatDate(getContext(), new DateUtil.FancyFormatBundle.Builder(startTime).setBaseFormat("dd MMMM").setLocale(Locale.getDefault()).setShowToday(false).build());
            // The day count is cast to int to pick the plural form and also passed as the format
            // argument.
            items.add(new InfoItem(date, getResources().getQuantityString(R.plurals.time_day, (int) days, days)));
        }

        // The title follows the optional info card, so category sections start at index 1 or 2.
        items.add(new TitleItem(getString(R.string.habits_schedule_title)));

        // Get everything from the database, then get new stuff via network
        getHabitScheduleFromDatabase();

        // Only show the blocker if there's nothing stored yet
        boolean showProgress = true;
        // The blocker only shows when no HabitSchedule rows are stored; otherwise the stored data
        // stays visible and the refresh runs quietly.
        if (realm.where(HabitSchedule.class).findAll().size() != 0) {
            showProgress = false;
        }
        getHabitScheduleFromNetwork(showProgress);

        // Observers are attached after the fetch starts; LiveData hands its latest value to a new
        // observer, so a response posted before or after this point still arrives.
        setupObservers();
    }

    /**
     * Sets up observers for the network in flight flag and for the schedule response.
     */
    private void setupObservers() {
        // Safety check
        if (wellbeingHabitScheduleViewModel.networkInFlight.getValue() == null) {
            // The response observer unboxes this value into a boolean, so it must be non-null
            // before any response is handled.
            wellbeingHabitScheduleViewModel.networkInFlight.setValue(false);
        }

        // Shows the blocker overlay while the flag is true and hides it otherwise, bound to the
        // view lifecycle.
        wellbeingHabitScheduleViewModel.networkInFlight.observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean flag) {
                if (flag != null) {
                    int v = flag ? View.VISIBLE : View.GONE;
                    flBlocker.setVisibility(v);
                }
            }
        });

        // Handle the schedule response
        wellbeingHabitScheduleViewModel.scheduleResponse.observe(getViewLifecycleOwner(), new Observer<HabitSchedulesResponse>() {
            @Override
            public void onChanged(final HabitSchedulesResponse response) {
                // After a view recreation LiveData replays its last value to the new observer;
                // that same instance was already handled and is skipped. A null response is
                // handled every time it arrives.
                if (response != null && response == wellbeingHabitScheduleViewModel.handledResponse) {
                    return;
                }
                wellbeingHabitScheduleViewModel.handledResponse = response;
                // Captured before clearing the flag so errors are only shown for requests that
                // raised the blocker; quiet refreshes fail without a dialog.
                boolean wasInFlight = wellbeingHabitScheduleViewModel.networkInFlight.getValue();
                wellbeingHabitScheduleViewModel.networkInFlight.setValue(false);

                if (response != null) {
                    if (response.isSuccess()) {
                        if (response.getData() != null && response.getData().getSchedule() != null && response.getData().getSchedule().length > 0) {
                            // Deletes every stored schedule and inserts the received ones in one
                            // transaction, so schedules dropped on the server disappear locally; a
                            // missing or empty schedule array leaves stored data as it was.
                            realm.executeTransaction(new Realm.Transaction() {
                                @Override
                                public void execute(Realm realm) {
                                    realm.where(HabitSchedule.class).findAll().deleteAllFromRealm();
                                    realm.insertOrUpdate(new ArrayList<HabitSchedule>(Arrays.asList(response.getData().getSchedule())));
                                }
                            });
                        }
                    }
                    else {
                        // On code 503 the stored token is handed to MainActivity for a refresh,
                        // and once that succeeds the fetch is repeated without the blocker; this
                        // only happens while the fragment is added.
                        if (response.getError().getCode() == 503) {
                            // Refresh the token, then try again
                            String existingToken = sp.getString("_authToken", "");
                            if (isAdded()) {
                                ((MainActivity) getActivity()).handleRefreshTokenRequest(existingToken, false, new Runnable() {
                                    @Override
                                    public void run() {
                                        // Success
                                        getHabitScheduleFromNetwork(false);
                                    }
                                });
                            }
                        }
                        else {
                            if (wasInFlight) {
                                showError(response.getError().getDesc());
                            }
                        }
                    }
                }
                else {
                    // A null response counts as an unknown error, shown only if the blocker was
                    // up; after any branch the sections are rebuilt from the database.
                    if (wasInFlight) {
                        showError(getString(R.string.error_generic_unknown));
                    }
                }

                // Either way, update the list
                getHabitScheduleFromDatabase();
            }
        });
    }

    // Networking and database
    // * * * * * * * * * *

    /**
     * Shows an error dialog with the given description, usually due to a failed network request
     *
     * @param description The error message
     */
    private void showError(String description) {
        // Builds a dialog with the generic error title, the given message and an OK button that
        // dismisses it.
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(getContext());
        builder.setTitle(R.string.generic_error);
        builder.setMessage(description);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * Fetches the habit schedule from the database
     */
    private void getHabitScheduleFromDatabase() {
        // Remove the previous sections, keeping the info and title items
        for (int i = items.size() - 1; i >= 0; i--) {
            // Walks backwards so each removal leaves the indices still to visit unchanged; [info,
            // title, s1, s2] loses index 3 and then 2, leaving [info, title].
            if (items.get(i) instanceof SectionItem) {
                items.remove(i);
            }
        }

        // Get all the categories
        for (WellbeingCategory category : WellbeingCategory.getWellbeingCategories()) {
            // For each category, finds the habits with its categoryId; a section is added for
            // every category, even when none of its habits has a schedule.
            RealmQuery<Habit> habitQuery = realm.where(Habit.class);
            habitQuery.equalTo("categoryId", category.getId());
            RealmResults<Habit> habits = habitQuery.findAll();

            ArrayList<HabitAndSchedule> habitAndSchedules = new ArrayList<>();
            for (int i = 0; i < habits.size(); i++) {
                Habit habit = habits.get(i);

                RealmQuery<HabitSchedule> habitScheduleQuery = realm.where(HabitSchedule.class);
                habitScheduleQuery.equalTo("habitId", habit.getId());
                RealmResults<HabitSchedule> habitScheduleResults = habitScheduleQuery.findAll();

                if (habitScheduleResults.size() > 0) {
                    // The RealmResults are copied into an ArrayList to fit HabitAndSchedule.
                    ArrayList<HabitSchedule> schedules = new ArrayList<>(habitScheduleResults);
                    habitAndSchedules.add(new HabitAndSchedule(habit, schedules));
                }
            }

            // Add it to the list
            items.add(new SectionItem(category, habitAndSchedules));
        }

        // A full refresh, since rows may have been removed and added anywhere after the header
        // rows.
        adapter.notifyDataSetChanged();
    }

    /**
     * Requests the current habit schedule from the endpoint
     * @param showBlocker   Whether or not to show the blocker overlay during the request
     */
    private void getHabitScheduleFromNetwork(boolean showBlocker) {
        // The activity is read on the calling thread; if the fragment is detached no request is
        // made and the in-flight flag stays as it was.
        final MainActivity activity = (MainActivity) getActivity();
        if (activity == null) {
            return;
        }
        if (showBlocker) {
            // Raising the flag makes the observer show the blocker and later lets error dialogs
            // appear.
            wellbeingHabitScheduleViewModel.networkInFlight.setValue(true);
        }

        // The network call runs on a new plain thread; postValue hands the result to the main
        // thread, where the response observer processes it.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The activity was taken on the calling thread, before this thread started.
                wellbeingHabitScheduleViewModel.scheduleResponse.postValue(activity.getNetworking().getHabitSchedule());
            }
        }, "HABIT_SCHEDULE_UPDATE_THREAD").start();
    }
}
