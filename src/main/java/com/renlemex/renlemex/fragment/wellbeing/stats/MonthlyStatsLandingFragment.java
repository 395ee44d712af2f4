/*
 * Shows wellbeing statistics month by month in a horizontal pager whose pages run from the current
 * month back into older months, three months at a time. Each page is a seven-column grid: leading
 * blank cells line day 1 up under Monday-first weekday labels, then one pie per day marks the
 * categories completed that day, and summary rows follow. Month requests go into a queue held by
 * the ViewModel and run one at a time on a worker thread. Each result comes back through a
 * LiveData observer, which caches it, attaches it to its page and then sends the next queued
 * request. Scrolling keeps the header title and day counts in step with the fully visible page and
 * loads more months near the end of the list.
 */
package com.renlemex.renlemex.fragment.wellbeing.stats;

import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.ArrayMap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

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

import com.renlemex.renlemex.R;
import com.renlemex.renlemex.activity.MainActivity;
import com.renlemex.renlemex.data.entity.ListItem;
import com.renlemex.renlemex.data.entity.wellbeing.WellbeingCategory;
import com.renlemex.renlemex.data.entity.wellbeing.stats.MonthStats;
import com.renlemex.renlemex.data.network.json.wellbeing.stats.WellbeingMonthlyStatsResponse;
import com.renlemex.renlemex.navigator.Navigator;
import com.renlemex.renlemex.utils.DateUtil;
import com.renlemex.renlemex.utils.WellbeingPieUtils;
import com.renlemex.renlemex.view.WellbeingPieView;

import io.realm.RealmResults;
import io.realm.Realm;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class MonthlyStatsLandingFragment extends Fragment {

    /**
     * Passed as the back stack tag when the category selection fragment is pushed from the
     * category button.
     */
    public static final String BACKSTACK_TAG = "_monthlyStatsLandingFragment";

    /**
     * Fade duration in milliseconds for the next button; onCreateView passes 0 so the first state
     * shows without animating.
     */
    private final int BUTTON_ALPHA_ANIMATION_DURATION = 200;

    private final int TYPE_MONTH = 1;
    /**
     * Inner-grid view types: pies and spacers take one of the seven grid columns, and every other
     * type spans a full row (see the span lookup in MonthAdapter).
     */
    private final int TYPE_MONTH_PIE = 1;
    private final int TYPE_MONTH_SPACER = 2;
    private final int TYPE_MONTH_INFO_TOP = 3;
    private final int TYPE_MONTH_INFO_TEXT = 4;
    private final int TYPE_MONTH_INFO_BOTTOM = 5;
    private final int TYPE_MONTH_SUBINFO_DUO = 6;


    /**
     * Obtained through ViewModelProviders for this fragment, so the request queue, the response
     * cache and the header values outlive a recreated view.
     */
    public static class MonthlyStatsLandingViewModel extends ViewModel {

        /* Networking */
        public MutableLiveData<Boolean> networkInFlight = new MutableLiveData<>();

        /* Data */
        public ArrayMap<String, MonthStats> data = new ArrayMap<>();
        /**
         * Set from the worker thread with postValue, so the observer in setupObservers handles
         * each delivered response on the main thread; a null value is logged as malformed.
         */
        public MutableLiveData<WellbeingMonthlyStatsResponse> statsResponse = new MutableLiveData<>();
        /**
         * FIFO of (1-based month, year) pairs waiting to be requested; only one request is in
         * flight at a time, and a 503 puts the failed pair back at index 0.
         */
        public ArrayList<androidx.core.util.Pair<Integer, Integer>> monthQueue = new ArrayList<>();
        /**
         * The (1-based month, year) pair most recently taken from the queue and requested.
         */
        public androidx.core.util.Pair<Integer, Integer> lastRequestedMonth;

        /* Headers */
        public MutableLiveData<String> dateHeaderTitle = new MutableLiveData<>();
        /**
         * Header values for the visible month; the observers copy them into the text views and set
         * hasSetCountHeaderAtLeastOnce.
         */
        public MutableLiveData<String> daysCompleteNumber = new MutableLiveData<>();
        public MutableLiveData<String> daysCompleteTitle = new MutableLiveData<>();
    }

    private MonthlyStatsLandingViewModel monthlyStatsLandingViewModel;

    private TextView tvDayCompletedCount, tvDayCompletedTitle, tvDayHeader;

    private RecyclerView rvItems;
    private ImageButton ibNext, ibPrev;
    private LinearLayout llDayHeaders;
    private LinearLayoutManager layoutManager;
    private MonthAdapter adapter;

    /**
     * Outer pages, with the current month at index 0 and older months appended at the end;
     * addMonthsToRecycler casts the last entry to MonthItem, so only MonthItems may be added here.
     */
    private ArrayList<ListItem> items = new ArrayList<>();

    /**
     * Adapter position of the first fully visible page; 0 is the current month, and both arrow
     * buttons scroll relative to it.
     */
    private int currentIndex = 0;
    /**
     * Builds each page's header title: the full month name followed by the four-digit year.
     */
    private SimpleDateFormat headerDateFormat = new SimpleDateFormat("MMMM yyyy", Locale.getDefault());
    /**
     * Key format for the stats cache; it must give the same text as MonthItem.getDateIdentifier
     * and the ids in responses: the year, a slash and a two-digit month.
     */
    private SimpleDateFormat idDateFormat = new SimpleDateFormat("yyyy/MM", Locale.getDefault());

    /**
     * Main-thread handler used to run month loading after the scroll callback that triggered it.
     */
    private Handler handler;
    /**
     * Read only for the auth token handed to the refresh after a 503.
     */
    private SharedPreferences sp;
    private int paddingMedium, paddingLarge;
    /**
     * Once any header count or title has been shown, this stops a late response for the current
     * month from overwriting it; the header observers set it.
     */
    private boolean hasSetCountHeaderAtLeastOnce = false;



    /**
     * One outer page; month holds the 0-based Calendar.MONTH value, and stats is filled in when
     * that month's response arrives.
     */
    private class MonthItem extends ListItem {

        private int month, year;
        private String title;
        private MonthStats stats;

        public MonthItem(int month, int year, String title) {
            this.month = month;
            this.year = year;
            this.title = title;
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
         * Turns the 0-based month into a padded 1-based one, so month 8 gives "09" and month 11
         * gives "12", matching the yyyy/MM keys used for responses.
         */
        public String getDateIdentifier() {
            return year + "/" + (month < 9 ? "0" + (month + 1) : String.valueOf(month + 1));
        }

        public MonthStats getStats() {
            return stats;
        }

        public void setStats(MonthStats stats) {
            this.stats = stats;
        }

        @Override
        public int getViewType() {
            return TYPE_MONTH;
        }
    }

    /**
     * The item decoration is added in the constructor, so each recycled page gets it once and not
     * again on every bind.
     */
    private class MonthViewHolder extends RecyclerView.ViewHolder {

        public RecyclerView recyclerView;
        public GridLayoutManager layoutManager;
        public MonthlyDataAdapter adapter;

        public MonthViewHolder(View itemView) {
            super(itemView);

            recyclerView = itemView.findViewById(R.id.rvItems);
            recyclerView.addItemDecoration(new MonthlyDecoration());
        }
    }

    /**
     * Outer pager adapter; it does not override getItemViewType, so every page inflates the same
     * layout, and each bind rebuilds that page's inner grid from scratch.
     */
    private class MonthAdapter extends RecyclerView.Adapter<MonthViewHolder> {

        @Override
        public MonthViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = getLayoutInflater().inflate(R.layout.listitem_wellbeing_stats_month, parent, false);
            return new MonthViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final MonthViewHolder holder, int position) {
            final MonthItem item = (MonthItem) items.get(position);

            // Configure the recycler
            if (holder.layoutManager == null) {
                // The grid manager is created once per holder; its span lookup reads
                // holder.adapter at layout time, and the end of this method replaces that adapter,
                // so rows are sized from the month currently bound.
                holder.layoutManager = new GridLayoutManager(getContext(), 7);
                holder.layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        int type = holder.adapter.getInnerData().get(position).getViewType();
                        // A pie or spacer fills one of seven columns, a week per row; info and
                        // summary rows take all seven.
                        if (type == TYPE_MONTH_PIE || type == TYPE_MONTH_SPACER) return 1;
                        return 7;
                    }
                });
            }
            holder.recyclerView.setLayoutManager(holder.layoutManager);
            Calendar c = Calendar.getInstance();
            // Starts at midnight on the 1st of the item's month; the day loop below moves c
            // forward until the month changes.
            DateUtil.stripTimeFromCalendar(c);
            c.set(Calendar.MONTH, item.getMonth());
            c.set(Calendar.YEAR, item.getYear());
            c.set(Calendar.DAY_OF_MONTH, 1);


            // Populate our days
            ArrayList<ListItem> innerUi = new ArrayList<>();


            // Populate spacers
            int dayOfWeek = c.get(Calendar.DAY_OF_WEEK) - 2;
            // DAY_OF_WEEK runs from Sunday = 1 to Saturday = 7, so subtracting 2 gives a
            // Monday-first column and Sunday (-1) becomes 6; a month starting on a Wednesday (4)
            // gets 2 spacers before day 1, matching setupDayHeaders.
            if (dayOfWeek < 0) dayOfWeek = 6;
            if (dayOfWeek >= 1) {
                for (int i = 0; i < dayOfWeek; i++) {
                    innerUi.add(new MonthlySpacerItem());
                }
            }

            // Get data for this month
            String id = idDateFormat.format(c.getTime());
            // Reads the cached response, not item.getStats(); without one the pies are drawn empty
            // and no info rows follow.
            MonthStats stats = null;
            if (monthlyStatsLandingViewModel.data.containsKey(id)) {
                stats = monthlyStatsLandingViewModel.data.get(id);
            }


            // Populate our pies
            while (c.get(Calendar.MONTH) == item.getMonth()) {
                int day = c.get(Calendar.DAY_OF_MONTH);

                // Both arrays have one slot per locally stored category, so fetchCategories must
                // have run before any page binds. The pending flags are left false here.
                boolean[] pending = new boolean[categories.size()];
                int[] completedCategories = new int[categories.size()];
                if (stats != null) {
                    if (stats.getDays() != null) {
                        // Day entries are keyed by the day number as a string without padding,
                        // such as "7".
                        if (stats.getDays().containsKey(String.valueOf(c.get(Calendar.DAY_OF_MONTH)))) {
                            MonthStats.DayStats dayStats = stats.getDays().get(String.valueOf(c.get(Calendar.DAY_OF_MONTH)));
                            if (dayStats != null && dayStats.getCategories() != null) {
                                for (int i = 0; i < dayStats.getCategories().length; i++) {
                                    // Each category id is mapped to its pie slice and marked with
                                    // 1; an id whose slice index falls outside the array is
                                    // skipped.
                                    int sliceIndex = WellbeingPieView.getSliceIndexForCategoryId(dayStats.getCategories()[i]);
                                    if (sliceIndex >= 0 && sliceIndex < completedCategories.length) completedCategories[sliceIndex] = 1;
                                }
                            }
                        }
                    }
                }

                innerUi.add(new MonthlyDataItem(day, pending, completedCategories));
                // Steps one day ahead; once c reaches the 1st of the next month, the loop
                // condition ends the grid.
                c.add(Calendar.DAY_OF_MONTH, 1);
            }


            // Populate info
            if (stats != null) {
                // Primary stats are bracketed by a top and a bottom row, and only when at least
                // one exists, so an empty array adds no empty frame.
                if (stats.getPrimaryStats() != null && stats.getPrimaryStats().length > 0) {
                    innerUi.add(new InfoTopItem());
                    for (int i = 0; i < stats.getPrimaryStats().length; i++) {
                        MonthStats.TitleValueData d = stats.getPrimaryStats()[i];
                        innerUi.add(new InfoCountItem(d.getValue(), d.getTitle()));
                    }
                    innerUi.add(new InfoBottomItem());
                }

                if (stats.getSecondaryStats() != null && stats.getSecondaryStats().length > 0) {
                    int index = 0;
                    // Secondary stats are paired two per row: with five entries the rows are
                    // (0,1), (2,3) and (4,null), and index moves on by two for a full pair and by
                    // one for the odd last entry.
                    while (index < stats.getSecondaryStats().length) {
                        MonthStats.TitleValueData left = stats.getSecondaryStats()[index];
                        MonthStats.TitleValueData right = null;
                        // With an odd number, the last item is shown on its own
                        if ((stats.getSecondaryStats().length - 1) >= (index + 1)) {
                            right = stats.getSecondaryStats()[index + 1];
                            index++;
                        }
                        innerUi.add(new SubInfoDuoItem(left, right));
                        index++;
                    }
                }
            }


            // A new inner adapter is built on every bind, so a page bound again after
            // notifyDataSetChanged shows the latest cached stats.
            holder.adapter = new MonthlyDataAdapter(innerUi);
            holder.recyclerView.setAdapter(holder.adapter);
            holder.recyclerView.setLayoutManager(holder.layoutManager);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }

    // Spacer
    private class MonthlySpacerItem extends ListItem {

        @Override
        public int getViewType() {
            return TYPE_MONTH_SPACER;
        }
    }
    private class MonthlySpacerViewHolder extends RecyclerView.ViewHolder {

        public MonthlySpacerViewHolder(View itemView) {
            super(itemView);
        }
    }

    // Day pie
    private class MonthlyDataItem extends ListItem {

        private int dayOfMonth;
        /**
         * Both arrays are indexed by pie slice and hold one slot per category; a completed value
         * above 0 marks that slice.
         */
        private boolean[] pendingCategories;
        private int[] completedCategories;

        public MonthlyDataItem(int dayOfMonth, boolean[] pendingCategories, int[] completedCategories) {
            this.dayOfMonth = dayOfMonth;
            this.pendingCategories = pendingCategories;
            this.completedCategories = completedCategories;
        }

        public int getDayOfMonth() {
            return dayOfMonth;
        }

        public boolean[] getPendingCategories() {
            return pendingCategories;
        }

        public int[] getCompletedCategories() {
            return completedCategories;
        }

        @Override
        public int getViewType() {
            return TYPE_MONTH_PIE;
        }
    }

    private class MonthlyDataViewHolder extends RecyclerView.ViewHolder {

        public TextView title;
        public WellbeingPieView pie;

        public MonthlyDataViewHolder(View itemView) {
            super(itemView);

            title = itemView.findViewById(R.id.tvTitle);
            pie = itemView.findViewById(R.id.wbpPie);
            // The pie is set up once per holder, without pills; binding only sets its title,
            // pending and count values.
            WellbeingPieUtils.setupDefaultPie(pie, getActivity());
            pie.setDrawPills(false);
        }
    }


    // Info top
    private class InfoTopItem extends ListItem {

        @Override
        public int getViewType() {
            return TYPE_MONTH_INFO_TOP;
        }
    }

    // Bottom items
    private class InfoBottomItem extends ListItem {

        @Override
        public int getViewType() {
            return TYPE_MONTH_INFO_BOTTOM;
        }
    }

    // Count items
    private class InfoCountItem extends ListItem {

        private String count;
        private String title;

        public InfoCountItem(String count, String title) {
            this.count = count;
            this.title = title;
        }

        public String getCount() {
            return count;
        }

        public String getTitle() {
            return title;
        }

        @Override
        public int getViewType() {
            return TYPE_MONTH_INFO_TEXT;
        }
    }

    private class InfoTopBottomViewHolder extends RecyclerView.ViewHolder {

        public InfoTopBottomViewHolder(View itemView) {
            super(itemView);
        }
    }

    private class InfoCountViewHolder extends RecyclerView.ViewHolder {

        public TextView title;
        public TextView count;

        public InfoCountViewHolder(View itemView) {
            super(itemView);

            count = itemView.findViewById(R.id.tvCount);
            title = itemView.findViewById(R.id.tvTitle);
        }
    }

    private class SubInfoDuoItem extends ListItem {

        private MonthStats.TitleValueData leftItem, rightItem;

        public SubInfoDuoItem(MonthStats.TitleValueData leftItem, MonthStats.TitleValueData rightItem) {
            this.leftItem = leftItem;
            this.rightItem = rightItem;
        }

        public MonthStats.TitleValueData getLeftItem() {
            return leftItem;
        }

        public MonthStats.TitleValueData getRightItem() {
            return rightItem;
        }

        @Override
        public int getViewType() {
            return TYPE_MONTH_SUBINFO_DUO;
        }
    }

    private class SubInfoDuoViewHolder extends RecyclerView.ViewHolder {

        public View leftBox;
        public View rightBox;
        public TextView leftTitle;
        public TextView leftSubtitle;
        public TextView rightTitle;
        public TextView rightSubtitle;

        public SubInfoDuoViewHolder(View itemView) {
            super(itemView);
            leftBox = itemView.findViewById(R.id.vLeftBox);
            leftTitle = itemView.findViewById(R.id.tvLeftTitle);
            leftSubtitle = itemView.findViewById(R.id.tvLeftSubtitle);
            rightBox = itemView.findViewById(R.id.vRightBox);
            rightTitle = itemView.findViewById(R.id.tvRightTitle);
            rightSubtitle = itemView.findViewById(R.id.tvRightSubtitle);
        }

        public void setRightBoxVisibility(int visibility) {
            rightBox.setVisibility(visibility);
            rightTitle.setVisibility(visibility);
            rightSubtitle.setVisibility(visibility);
        }
    }

    /**
     * Renders one month's grid from the list MonthAdapter built; each row's view type comes from
     * its item, and the span lookup reads getInnerData to size that row.
     */
    private class MonthlyDataAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private ArrayList<ListItem> innerData;


        public MonthlyDataAdapter(ArrayList<ListItem> innerData) {
            this.innerData = innerData;
        }

        public ArrayList<ListItem> getInnerData() {
            return innerData;
        }

        @Override
        public int getItemViewType(int position) {
            return innerData.get(position).getViewType();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == TYPE_MONTH_PIE) {
                View view = getLayoutInflater().inflate(R.layout.listitem_wellbeing_stats_month_pie, parent, false);
                return new MonthlyDataViewHolder(view);
            } else if (viewType == TYPE_MONTH_INFO_TOP) {
                View view = getLayoutInflater().inflate(R.layout.listitem_wellbeing_stats_month_info_top, parent, false);
                return new InfoTopBottomViewHolder(view);
            } else if (viewType == TYPE_MONTH_INFO_BOTTOM) {
                View view = getLayoutInflater().inflate(R.layout.listitem_wellbeing_stats_month_info_bottom, parent, false);
                return new InfoTopBottomViewHolder(view);
            } else if (viewType == TYPE_MONTH_INFO_TEXT) {
                View view = getLayoutInflater().inflate(R.layout.listitem_wellbeing_stats_month_info_text, parent, false);
                return new InfoCountViewHolder(view);
            } else if (viewType == TYPE_MONTH_SPACER) {
                // Spacers are bare Views with no layout or binding; they only take up a grid
                // column before day 1.
                View view = new View(getContext());
                return new MonthlySpacerViewHolder(view);
            } else if (viewType == TYPE_MONTH_SUBINFO_DUO) {
                View view = getLayoutInflater().inflate(R.layout.listitem_wellbeing_stats_month_secondary_duo, parent, false);
                return new SubInfoDuoViewHolder(view);
            }
            return null;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Spacer, top and bottom rows need no binding; only pies, stat rows and pairs take
            // data.
            int type = innerData.get(position).getViewType();

            if (type == TYPE_MONTH_PIE) {
                MonthlyDataViewHolder h = ((MonthlyDataViewHolder) holder);
                MonthlyDataItem item = ((MonthlyDataItem) innerData.get(position));

                // Writes a debug log line for each slice marked complete, with the day number,
                // before the pie is drawn.
                for (int i = 0; i < item.getCompletedCategories().length; i++) {
                    if (item.getCompletedCategories()[i] > 0) {
                        Log.d("PIE", "completed categories: " + item.getCompletedCategories()[i] + " on " + item.getDayOfMonth());
                    }
                }

                h.title.setText(String.valueOf(((MonthlyDataItem) innerData.get(position)).getDayOfMonth()));
                h.pie.setPending(((MonthlyDataItem) innerData.get(position)).getPendingCategories());
                h.pie.setCounts(((MonthlyDataItem) innerData.get(position)).getCompletedCategories());
            } else if (type == TYPE_MONTH_INFO_TEXT) {
                InfoCountViewHolder h = (InfoCountViewHolder) holder;
                InfoCountItem item = (InfoCountItem) innerData.get(position);

                h.count.setText(String.valueOf(item.getCount()));
                h.title.setText(item.getTitle());

            } else if (type == TYPE_MONTH_SUBINFO_DUO) {
                SubInfoDuoViewHolder h = (SubInfoDuoViewHolder) holder;
                SubInfoDuoItem item = (SubInfoDuoItem) innerData.get(position);

                if (item.getLeftItem() != null) {
                    h.leftTitle.setText(item.getLeftItem().getValue());
                    h.leftSubtitle.setText(item.getLeftItem().getTitle());
                }

                // When a pair row holds the odd last entry, the right box, title and subtitle are
                // set to GONE; a bound row that has both entries makes them visible again.
                if (item.getRightItem() != null) {
                    h.rightTitle.setText(item.getRightItem().getValue());
                    h.rightSubtitle.setText(item.getRightItem().getTitle());
                    h.setRightBoxVisibility(View.VISIBLE);
                } else {
                    h.setRightBoxVisibility(View.GONE);
                }
            }
        }

        @Override
        public int getItemCount() {
            return innerData.size();
        }

        public void setInnerData(ArrayList<ListItem> innerData) {
            this.innerData = innerData;
            notifyDataSetChanged();
        }
    }

    /**
     * Puts the info section in a frame inset by paddingLarge on both sides, with a top gap above
     * the top row and a bottom gap under the bottom row and each pair row.
     */
    private class MonthlyDecoration extends RecyclerView.ItemDecoration {
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            int index = parent.getChildAdapterPosition(view);
            int type = parent.getChildViewHolder(view).getItemViewType();

            if (type == TYPE_MONTH_INFO_TOP) {
                outRect.top = paddingLarge;
                outRect.left = paddingLarge;
                outRect.right = paddingLarge;
            } else if (type == TYPE_MONTH_INFO_TEXT) {
                outRect.left = paddingLarge;
                outRect.right = paddingLarge;
            } else if (type == TYPE_MONTH_INFO_BOTTOM || type == TYPE_MONTH_SUBINFO_DUO) {
                outRect.left = paddingLarge;
                outRect.right = paddingLarge;
                outRect.bottom = paddingLarge;
            }

            // The last grid row gets 1.5 times paddingLarge below it, replacing any bottom set
            // above; a paddingLarge of 32 px gives 48 px.
            if (index == parent.getAdapter().getItemCount() - 1) {
                outRect.bottom = (int) ((double) paddingLarge * 1.5);
            }
        }
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = getLayoutInflater().inflate(R.layout.fragment_wellbeing_stats_monthly_landing, container, false);


        // Grab our views
        tvDayCompletedCount = view.findViewById(R.id.tvDayCompletedCount);
        tvDayCompletedTitle = view.findViewById(R.id.tvDayCompletedTitle);
        tvDayHeader = view.findViewById(R.id.tvDayHeader);
        rvItems = view.findViewById(R.id.rvItems);
        ibNext = view.findViewById(R.id.ibNext);
        ibPrev = view.findViewById(R.id.ibPrev);
        llDayHeaders = view.findViewById(R.id.llDayHeaders);


        // Grab our utils
        monthlyStatsLandingViewModel = ViewModelProviders.of(this).get(MonthlyStatsLandingViewModel.class);
        handler = new Handler(Looper.getMainLooper());
        sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
        paddingMedium = (int) getResources().getDimension(R.dimen.padding_medium);
        paddingLarge = (int) getResources().getDimension(R.dimen.padding_large);

        Toolbar toolbar = view.findViewById(R.id.tbToolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });

        // Horizontal with reverseLayout true, so position 0, the current month, sits at the start
        // edge and older months follow in the opposite direction.
        layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, true);
        adapter = new MonthAdapter();
        rvItems.setLayoutManager(layoutManager);
        rvItems.setAdapter(adapter);

        rvItems.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Only a page that is fully visible counts, so a partly swiped page leaves
                // currentIndex alone.
                int index = layoutManager.findFirstCompletelyVisibleItemPosition();

                if (index >= 0 && index != currentIndex) {
                    currentIndex = index;

                    // Loading starts within two pages of the end: with 6 pages, reaching index 4
                    // appends three more.
                    if (currentIndex >= items.size() - 2) {
                        // Add extra months to our items
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                addMonthsToRecycler();
                            }
                        });
                    }

                    handleNextButtonVisibility(BUTTON_ALPHA_ANIMATION_DURATION);


                    // Changing header on scroll
                    if (items.get(currentIndex) instanceof MonthItem) {
                        MonthItem item = (MonthItem) items.get(currentIndex);
                        monthlyStatsLandingViewModel.dateHeaderTitle.setValue(item.getTitle());

                        // Counts are replaced only when the month has header stats; otherwise the
                        // previous month's counts stay on screen.
                        if (item.getStats() != null && item.getStats().getHeaderStats() != null) {
                            monthlyStatsLandingViewModel.daysCompleteNumber.setValue(item.getStats().getHeaderStats().getValue());
                            monthlyStatsLandingViewModel.daysCompleteTitle.setValue(item.getStats().getHeaderStats().getTitle());
                        }
                    }
                }
            }
        });
        // PagerSnapHelper settles the scroll on one whole month page.
        PagerSnapHelper snapHelper = new PagerSnapHelper();
        snapHelper.attachToRecyclerView(rvItems);
        ibPrev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Scrolling backwards, so increase index by 1
                rvItems.smoothScrollToPosition(currentIndex + 1);
            }
        });
        ibNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The next button fades to alpha 0 but stays clickable at the current month, so
                // this guard keeps it from scrolling to position -1.
                if (currentIndex > 0) {
                    rvItems.smoothScrollToPosition(currentIndex - 1);
                }
            }
        });

        view.findViewById(R.id.btnCategory).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Navigator.createFragmentBuilder(getParentFragment(), getActivity())
                        .setFragment(new StatsCategorySelectionFragment())
                        .setBackstackTag(BACKSTACK_TAG)
                        .setTransitionPreset(1)
                        .navigate();
            }
        });

        // Only the first creation sets it; getMonthDataFromNetwork unboxes this value, so it must
        // not be null before addMonthsToRecycler runs.
        if (monthlyStatsLandingViewModel.networkInFlight.getValue() == null) {
            monthlyStatsLandingViewModel.networkInFlight.setValue(false);
        }
        // Categories are loaded before any page binds. The observers are attached after the first
        // requests start, and LiveData still delivers the latest posted response once the observer
        // becomes active.
        fetchCategories();
        setupDayHeaders();
        addMonthsToRecycler();
        handleNextButtonVisibility(0);
        setupObservers();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        ((MainActivity) getActivity()).setStatusBarColour(getResources().getColor(R.color.greyBackground), true);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Closes the Realm opened in fetchCategories; the categories results come from it and are
        // read again only after the next onCreateView reopens it.
        if (realm != null) {
            realm.close();
            realm = null;
        }
    }

    private void handleNextButtonVisibility(int duration) {
        // At the current month there is no newer page, so the next button is faded out.
        float alpha = currentIndex == 0 ? 0f : 1f;
        ibNext.animate().setDuration(duration).alpha(alpha).start();
    }

    private void addMonthsToRecycler() {
        Calendar c = Calendar.getInstance();
        // Set to the 1st before moving months, so a date such as the 31st cannot spill into the
        // following month.
        c.set(Calendar.DAY_OF_MONTH, 1);

        // Continues from the month before the oldest page; for January (0) the month becomes -1,
        // which the lenient Calendar turns into December of the previous year when read.
        if (items.size() > 0) {
            MonthItem item = (MonthItem) items.get(items.size() - 1);
            c.set(Calendar.MONTH, item.getMonth() - 1);
            c.set(Calendar.YEAR, item.getYear());
        }

        int previousSize = items.size();
        for (int i = 0; i < 3; i++) {
            int month = c.get(Calendar.MONTH);
            int year = c.get(Calendar.YEAR);

            items.add(new MonthItem(month, year, headerDateFormat.format(c.getTime())));
            c.add(Calendar.MONTH, -1);

            // Queues the request with a 1-based month, the form the networking call and
            // lastRequestedMonth use.
            getMonthDataFromNetwork(month + 1, year);
        }

        // Always three months per call, matching the loop above.
        adapter.notifyItemRangeInserted(previousSize, 3);

        // Sets the title only on the first call, to the current month; after that, scrolling
        // updates it.
        if (monthlyStatsLandingViewModel.dateHeaderTitle.getValue() == null) {
            MonthItem item = (MonthItem) items.get(previousSize);
            monthlyStatsLandingViewModel.dateHeaderTitle.setValue(item.getTitle());
        }
    }

    /* Networking */

    private void getMonthDataFromNetwork(int month, int year) {
        // Queued first, then started at once only if nothing is in flight; otherwise the observer
        // sends it after the running request ends.
        monthlyStatsLandingViewModel.monthQueue.add(new androidx.core.util.Pair<>(month, year));
        if (!monthlyStatsLandingViewModel.networkInFlight.getValue()) {
            processMonthlyDataQueue();
        }
    }

    private void processMonthlyDataQueue() {
        // Returns early if the fragment is detached, since the request needs MainActivity's
        // networking.
        if (!isAdded()) return;
        final MainActivity activity = (MainActivity) getActivity();
        // Takes the head of the queue only while nothing is in flight, so at most one month is
        // requested at a time, and records it for a possible 503 retry.
        if (!monthlyStatsLandingViewModel.networkInFlight.getValue() && monthlyStatsLandingViewModel.monthQueue.size() > 0) {
            final androidx.core.util.Pair<Integer, Integer> monthData = monthlyStatsLandingViewModel.monthQueue.get(0);
            monthlyStatsLandingViewModel.monthQueue.remove(0);
            monthlyStatsLandingViewModel.lastRequestedMonth = monthData;
            monthlyStatsLandingViewModel.networkInFlight.setValue(true);


            // The networking call blocks, so it runs on its own thread named after the year and
            // month, and postValue hands the result back to the main thread.
            Thread t = new Thread(new Runnable() {
                @Override
                public void run() {
                    monthlyStatsLandingViewModel.statsResponse.postValue(activity.getNetworking().getWellbeingStatsByMonth(monthData.first, monthData.second));
                }
            }, "MONTHLY_DATA_THREAD_" + monthData.second +  "_" + monthData.first);
            t.start();
        }
    }


    /* Data Processing */

    private RealmResults<WellbeingCategory> categories;
    private Realm realm;

    private void fetchCategories() {
        // Get some up-to-date data
        realm = Realm.getDefaultInstance();
        // Loads every stored category; the count sets the size of each day's pie arrays.
        categories = realm.where(WellbeingCategory.class).findAll();
    }

    private void setupDayHeaders() {
        Calendar c = Calendar.getInstance();
        // Day 2 is Monday, so the labels start on Monday like the spacer count in MonthAdapter;
        // each child must be a TextView.
        c.set(Calendar.DAY_OF_WEEK, 2);

        for (int i = 0; i < llDayHeaders.getChildCount(); i++) {
            TextView t = (TextView) llDayHeaders.getChildAt(i);
            // Each label is the first letter of the locale's short day name, upper-cased.
            t.setText(c.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.getDefault()).substring(0, 1).toUpperCase());
            c.add(Calendar.DAY_OF_WEEK, 1);
        }
    }


    /* Data Receiving */

    private void setupObservers() {
        monthlyStatsLandingViewModel.statsResponse.observe(getViewLifecycleOwner(), new Observer<WellbeingMonthlyStatsResponse>() {
            @Override
            public void onChanged(WellbeingMonthlyStatsResponse monthlyStatsResponse) {
                // In-flight is cleared first so the queue check at the end can send the next
                // request.
                monthlyStatsLandingViewModel.networkInFlight.setValue(false);
                boolean malformed = true;


                if (monthlyStatsResponse != null) {
                    if (monthlyStatsResponse.isSuccess()) {

                        if (monthlyStatsResponse.getData() != null && monthlyStatsResponse.getData().getStats() != null) {
                            malformed = false;

                            MonthStats response = monthlyStatsResponse.getData().getStats();
                            if (response != null) {
                                response.initialiseData();
                                // Cached by response id before matching, so any later page bind
                                // finds it under the yyyy/MM key.
                                monthlyStatsLandingViewModel.data.put(response.getId(), response);

                                // Check if we need to update our header
                                for (int i = 0; i < items.size(); i++) {
                                    String message = "NOT MONTH ITEM";
                                    if (items.get(i) instanceof MonthItem) {
                                        MonthItem item = (MonthItem) items.get(i);
                                        if (item.getDateIdentifier().equals(response.getId())) {

                                            // Fills the header only for the current month and only
                                            // if no header has been shown yet; later months reach
                                            // the header through scrolling.
                                            if (!hasSetCountHeaderAtLeastOnce && i == 0 && response.getHeaderStats() != null) {
                                                monthlyStatsLandingViewModel.daysCompleteNumber.setValue(response.getHeaderStats().getValue());
                                                monthlyStatsLandingViewModel.daysCompleteTitle.setValue(response.getHeaderStats().getTitle());
                                            }

                                            item.setStats(response);
                                            // Attaching the stats and rebinding lets the match
                                            // loop stop at the first page with this id.
                                            adapter.notifyDataSetChanged();
                                            break;
                                        } else {
                                            message = "Item ID: " + item.getDateIdentifier() + " stats ID: " + response.getId() + " month: " + item.month;
                                        }
                                    }
                                    Log.d("MONTH_STATS", message);
                                }
                            }
                        }
                    } else {
                        // On a 503 the month is retried after a token refresh; other failures drop
                        // that month and go on with the queue.
                        if (monthlyStatsResponse.getError().getCode() == 503) {
                            // Refresh and try again
                            final String authToken = sp.getString("_authToken", "");
                            if (isAdded()) {
                                // The failed month goes back to the front and in-flight stays true
                                // while the refresh runs, so the queue check below sends nothing;
                                // the callback clears the flag and resumes the queue.
                                monthlyStatsLandingViewModel.monthQueue.add(0, monthlyStatsLandingViewModel.lastRequestedMonth);
                                monthlyStatsLandingViewModel.networkInFlight.setValue(true);
                                ((MainActivity) getActivity()).handleRefreshTokenRequest(authToken, false, new Runnable() {
                                    @Override
                                    public void run() {
                                        monthlyStatsLandingViewModel.networkInFlight.setValue(false);
                                        processMonthlyDataQueue();
                                    }
                                });
                            }
                        }
                    }
                }

                if (malformed) {
                    Log.d("STATS", "Response was malformed.");
                }

                // Sends the next queued month after a success or a dropped failure; after a 503
                // this does nothing, since in-flight is still true.
                if (monthlyStatsLandingViewModel.monthQueue.size() > 0) {
                    Log.d("STATS", "Queue size: " + monthlyStatsLandingViewModel.monthQueue.size());
                    processMonthlyDataQueue();
                }
            }
        });

        monthlyStatsLandingViewModel.dateHeaderTitle.observe(getViewLifecycleOwner(), new Observer<String>() {
            @Override
            public void onChanged(String s) {
                tvDayHeader.setText(s);
            }
        });

        monthlyStatsLandingViewModel.daysCompleteNumber.observe(getViewLifecycleOwner(), new Observer<String>() {
            @Override
            public void onChanged(String s) {
                // Any header value shown, even one set by scrolling, stops later current-month
                // responses from overwriting the counts.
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
}
