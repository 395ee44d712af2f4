/*
 * Builds a one-month calendar screen as one RecyclerView list laid out on a seven-column grid. The
 * list holds a month bar, a row of weekday initials, padded day cells, then a legend, a pie
 * summary box and a button. setupList rebuilds the shared items list from currentTime and tells
 * MonthlyAdapter to redraw; the adapter and the span lookup both read that list directly. The
 * bar's arrows call traverseTime, which shifts currentTime by whole months and rebuilds, while
 * maximumTime, set once in onCreateView to the opening month, disables the forward arrow.
 * onCreateView must create the adapter before its first setupList call.
 */
package com.renlemex.renlemex.fragment.wellbeing;

import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renlemex.renlemex.R;
import com.renlemex.renlemex.activity.MainActivity;
import com.renlemex.renlemex.data.entity.ListItem;
import com.renlemex.renlemex.utils.DateUtil;
import com.renlemex.renlemex.view.CircleIndicatorView;
import com.renlemex.renlemex.view.PieChartView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/**
 * Displays the user's progress for a certain month.
 */
public class WellbeingMonthlyFragment extends Fragment {
    public static final String BACKSTACK_TAG = "_wellbeingMonthlyFragment";

    /**
     * View-type codes returned by each item's getViewType and matched by the adapter, the span
     * lookup and WellbeingDecoration, so they must stay distinct.
     */
    private final int TYPE_DATE_BAR         = 1;
    private final int TYPE_DAY_HEADER       = 2;
    private final int TYPE_DAY_ITEM         = 3;
    private final int TYPE_DATE_LEGEND      = 4;
    private final int TYPE_INFO_BOXES       = 5;
    private final int TYPE_BUTTON           = 6;

    private Toolbar                          tbToolbar;
    private RecyclerView                     rvItems;
    private GridLayoutManager                layoutManager;

    /**
     * Every cell in display order; rows exist only because the grid wraps after seven one-span
     * cells, so each block of day cells must add up to whole weeks.
     */
    private ArrayList<ListItem>              items               = new ArrayList<>();
    private MonthlyAdapter                   adapter;

    private SimpleDateFormat                 dateFormat          = new SimpleDateFormat("MMMM yyyy", Locale.getDefault());

    /**
     * Millisecond start of the shown month, taken from a Calendar set to day 1 after
     * DateUtil.stripTimeFromCalendar; maximumTime holds the same kind of value for the opening
     * month, and equality means no later month may be shown.
     */
    private long                             currentTime;
    private long                             maximumTime;

    private int                              paddingMedium;
    private int                              paddingLarge;

    private class DateLegendItem extends ListItem {

        @Override
        public int getViewType() {
            return TYPE_DATE_LEGEND;
        }

    }

    /**
     * Legend row showing sample indicators in the two non-zero states, 2 for done and 1 for partly
     * done, matching the codes setupList assigns; it carries no per-position data, so the adapter
     * does nothing for it at bind time.
     */
    private class DateLegendViewHolder extends RecyclerView.ViewHolder {

        public DateLegendViewHolder(View itemView) {
            super(itemView);
            CircleIndicatorView civDone = (CircleIndicatorView) itemView.findViewById(R.id.civDone);
            CircleIndicatorView civSome = (CircleIndicatorView) itemView.findViewById(R.id.civSome);
            civDone.setStatus(2);
            civSome.setStatus(1);
        }

    }

    private class DateBarItem extends ListItem {

        @Override
        public int getViewType() {
            return TYPE_DATE_BAR;
        }

    }

    private class DateBarViewHolder extends RecyclerView.ViewHolder {

        public ImageButton previous;
        public ImageButton next;
        public TextView title;

        public DateBarViewHolder(View itemView) {
            super(itemView);
            previous = (ImageButton) itemView.findViewById(R.id.ibPrev);
            next = (ImageButton) itemView.findViewById(R.id.ibNext);
            title = (TextView) itemView.findViewById(R.id.tvTitle);
        }

    }

    /**
     * One grid cell: a weekday initial with its indicator hidden, an empty padding cell, or a
     * numbered day with a completion code from 0 to 2, a today flag and flags for lines joining it
     * to neighbouring days.
     */
    private class DateDayItem extends ListItem {

        private String  title;
        private boolean showIndicator;
        private int     completion      = 0;
        private boolean today;
        private boolean startLine;
        private boolean endLine;

        public DateDayItem(String title, int completion, boolean today, boolean startLine, boolean endLine) {
            this.title = title;
            this.completion = completion;
            showIndicator = true;
            this.today = today;
            this.startLine = startLine;
            this.endLine = endLine;
        }

        /**
         * Used for weekday initials (false) and padding cells (true); completion stays 0 and today
         * and both line flags stay false.
         */
        public DateDayItem(String title, boolean showIndicator) {
            this.title = title;
            this.showIndicator = showIndicator;
        }

        // Getters

        public int getCompletion() {
            return completion;
        }

        public String getTitle() {
            return title;
        }

        @Override
        public int getViewType() {
            return TYPE_DAY_ITEM;
        }

        public boolean isEndLine() {
            return endLine;
        }

        public boolean isShowIndicator() {
            return showIndicator;
        }

        public boolean isStartLine() {
            return startLine;
        }

        public boolean isToday() {
            return today;
        }

    }

    private class DateDayViewHolder extends RecyclerView.ViewHolder {

        public View             circle;
        public TextView         title;
        public CircleIndicatorView indicator;

        public DateDayViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.tvTitle);
            circle = itemView.findViewById(R.id.vCircle);
            indicator = (CircleIndicatorView) itemView.findViewById(R.id.civIndicator);
        }

    }

    /**
     * Full-width summary box holding a day-count label and the slices handed to PieChartView.
     */
    private class InfoItem extends ListItem {

        private PieChartView.PieData[] data;
        private String    daysCount;

        public InfoItem(String daysCount, PieChartView.PieData[] data) {
            this.daysCount = daysCount;
            this.data = data;
        }

        // Getters

        public PieChartView.PieData[] getData() {
            return data;
        }

        public String getDaysCount() {
            return daysCount;
        }

        @Override
        public int getViewType() {
            return TYPE_INFO_BOXES;
        }

    }

    private class InfoViewHolder extends RecyclerView.ViewHolder {

        public TextView           days;
        public PieChartView       pie;

        public InfoViewHolder(View itemView) {
            super(itemView);
            days = (TextView) itemView.findViewById(R.id.tvDays);
            pie = (PieChartView) itemView.findViewById(R.id.pcvPie);
        }

    }

    private class ButtonItem extends ListItem {

        private String           label;
        private View.OnClickListener onClickListener;

        public ButtonItem(String label, View.OnClickListener onClickListener) {
            this.label = label;
            this.onClickListener = onClickListener;
        }

        // Getters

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
            // The inflated layout root is itself the Button, which is why onCreateViewHolder casts
            // the inflated view before passing it in.
            button = (Button) itemView;
        }

    }

    /**
     * Maps each entry of items to a layout by its view type; holders are recycled between
     * positions, so every bind resets each property that another position may have changed.
     */
    private class MonthlyAdapter extends RecyclerView.Adapter {

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public int getItemViewType(int position) {
            return items.get(position).getViewType();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            int viewType = items.get(position).getViewType();
            if (viewType == TYPE_DATE_BAR) {
                DateBarViewHolder dateBarViewHolder = (DateBarViewHolder) holder;
                Calendar unixToCal = Calendar.getInstance();
                unixToCal.setTimeInMillis(currentTime);
                dateBarViewHolder.title.setText(dateFormat.format(unixToCal.getTime()));
                // Equality with maximumTime marks the newest allowed month; the back arrow has no
                // such limit.
                final boolean hasNext = currentTime != maximumTime;
                // Listeners are reattached on every bind; both go through traverseTime, which
                // rebuilds the whole list.
                dateBarViewHolder.previous.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Move to the previous month
                        traverseTime(-1);
                    }
                });
                dateBarViewHolder.next.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Move to the next month
                        traverseTime(1);
                    }
                });
                if (hasNext) {
                    dateBarViewHolder.next.setEnabled(true);
                    dateBarViewHolder.next.setAlpha(1.0F);
                } else {
                    dateBarViewHolder.next.setEnabled(false);
                    dateBarViewHolder.next.setAlpha(0.4F);
                }
            } else if (viewType == TYPE_DAY_ITEM) {
                DateDayItem item = (DateDayItem) items.get(position);
                DateDayViewHolder itemViewHolder = (DateDayViewHolder) holder;
                itemViewHolder.title.setText(item.getTitle());
                int textColor = getResources().getColor(R.color.greyDark);
                itemViewHolder.indicator.setStatus(item.getCompletion());
                // Non-today cells get a null background rather than being left alone, because a
                // recycled holder may still carry the grey circle from today's cell.
                Drawable drawable = null;
                if (item.isToday()) {
                    drawable = getResources().getDrawable(R.drawable.bg_grey_circle);
                }
                itemViewHolder.circle.setBackground(drawable);
                itemViewHolder.title.setTextColor(textColor);
                itemViewHolder.indicator.setShowStartLine(item.isStartLine());
                itemViewHolder.indicator.setShowEndLine(item.isEndLine());
                // Both branches are needed for the same recycling reason: header cells hide the
                // indicator, and a holder later reused for a day must show it again.
                if (!item.isShowIndicator()) {
                    itemViewHolder.indicator.setVisibility(View.GONE);
                } else {
                    itemViewHolder.indicator.setVisibility(View.VISIBLE);
                }
            } else if (viewType == TYPE_INFO_BOXES) {
                InfoItem item = (InfoItem) items.get(position);
                InfoViewHolder itemViewHolder = (InfoViewHolder) holder;
                itemViewHolder.days.setText(item.getDaysCount());
                itemViewHolder.pie.setData(item.getData());
            } else if (viewType == TYPE_BUTTON) {
                ButtonItem item = (ButtonItem) items.get(position);
                ButtonViewHolder buttonViewHolder = (ButtonViewHolder) holder;
                buttonViewHolder.button.setText(item.getLabel());
                buttonViewHolder.button.setOnClickListener(item.getOnClickListener());
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == TYPE_DATE_BAR) {
                View view = getLayoutInflater().inflate(R.layout.listitem_wellbeing_monthly_date_selection, parent, false);
                return new DateBarViewHolder(view);
            } else if (viewType == TYPE_DAY_ITEM) {
                View view = getLayoutInflater().inflate(R.layout.listitem_wellbeing_monthly_date_item, parent, false);
                return new DateDayViewHolder(view);
            } else if (viewType == TYPE_DATE_LEGEND) {
                View view = getLayoutInflater().inflate(R.layout.listitem_wellbeing_monthly_date_legend, parent, false);
                return new DateLegendViewHolder(view);
            } else if (viewType == TYPE_INFO_BOXES) {
                View view = getLayoutInflater().inflate(R.layout.listitem_wellbeing_monthly_info_item, parent, false);
                return new InfoViewHolder(view);
            } else if (viewType == TYPE_BUTTON) {
                Button button = (Button) getLayoutInflater().inflate(R.layout.listitem_generic_pill_button, parent, false);
                return new ButtonViewHolder(button);
            }
            return null;
        }

    }

    /**
     * Adds spacing only around the legend and the button; every other type keeps the zero offsets
     * that super.getItemOffsets sets.
     */
    private class WellbeingDecoration extends RecyclerView.ItemDecoration {

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            RecyclerView.ViewHolder holder = parent.getChildViewHolder(view);
            int viewType = holder.getItemViewType();
            if (viewType == TYPE_DATE_LEGEND) {
                outRect.top = paddingMedium;
                outRect.bottom = paddingMedium;
            } else if (viewType == TYPE_BUTTON) {
                outRect.top = paddingMedium;
                // The button gets twice the large gap below it and large side insets, so it does
                // not reach the screen edges.
                outRect.bottom = paddingLarge * 2;
                outRect.left = paddingLarge;
                outRect.right = paddingLarge;
            }
        }

    }

    /**
     * Rebuilds items in order: date bar, seven weekday initials, leading padding, one cell per day
     * of the month, trailing padding, legend, info box and button, then notifies the adapter.
     * Statuses are drawn at random for days before today, so each rebuild, including moving away
     * from a month and back, shows new values.
     */
    private void setupList() {
        items.clear();
        items.add(new DateBarItem());
        Calendar calToUnix = Calendar.getInstance();
        DateUtil.stripTimeFromCalendar(calToUnix);
        long todayTime = calToUnix.getTimeInMillis();
        int calendarComparison = calToUnix.get(Calendar.DAY_OF_WEEK);
        // Go back to the Sunday of this week so the headers start on Monday
        calToUnix.add(Calendar.DAY_OF_WEEK, Calendar.SUNDAY - calendarComparison);
        // Each pass steps one day before reading its name, so the initials run Monday to Sunday,
        // matching the Monday-first grid; only the first character of the localized short name is
        // kept.
        for (int i = 0; i < 7; i++) {
            calToUnix.add(Calendar.DAY_OF_WEEK, 1);
            String dayName = calToUnix.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.getDefault());
            items.add(new DateDayItem(dayName.substring(0, 1), false));
        }
        calToUnix.setTimeInMillis(currentTime);
        // Subtracting the day of month from day 1 lands on the last day of the previous month; its
        // DAY_OF_WEEK (Sunday 1 to Saturday 7) minus one is the count of Monday-first columns to
        // skip. If that day is a Wednesday (4), three blanks fill Monday to Wednesday and day 1
        // sits under Thursday; a Sunday (1) gives no blanks.
        calToUnix.add(Calendar.DAY_OF_MONTH, calToUnix.get(Calendar.DAY_OF_MONTH) * -1);
        int blanks = calToUnix.get(Calendar.DAY_OF_WEEK);
        for (int i = 0; i < blanks - 1; i++) {
            items.add(new DateDayItem("", true));
        }
        // number holds the previous day of month, and starting at -1 keeps the first comparison
        // false; prevStatus and thisStatus slide along the days to decide the connecting lines.
        int number = -1;
        int prevStatus = 0;
        int thisStatus = 0;
        while (true) {
            calToUnix.add(Calendar.DAY_OF_MONTH, 1);
            // The day of month only drops once the calendar has rolled into the next month, for
            // example from 31 to 1, so this branch closes the month.
            if (calToUnix.get(Calendar.DAY_OF_MONTH) < number) {
                // Stepping back to the last day gives the blanks that complete its week row:
                // Sunday (1) already fills the last column, otherwise 8 minus the weekday, so a
                // month ending on Monday (2) gets six trailing blanks.
                calToUnix.add(Calendar.DAY_OF_MONTH, -1);
                number = calToUnix.get(Calendar.DAY_OF_WEEK);
                if (number == 1) {
                    number = 0;
                } else {
                    number = 8 - number;
                }
                for (int i = 0; i < number; i++) {
                    items.add(new DateDayItem("", true));
                }
                items.add(new DateLegendItem());
                // Summary box with a fixed count label of 3 and five slices weighted 3, 4, 4, 5
                // and 5.
                items.add(new InfoItem("3", new PieChartView.PieData[] {
                        new PieChartView.PieData(3.0, getResources().getColor(R.color.triangle_purple)),
                        new PieChartView.PieData(4.0, getResources().getColor(R.color.triangle_red)),
                        new PieChartView.PieData(4.0, getResources().getColor(R.color.triangle_green)),
                        new PieChartView.PieData(5.0, getResources().getColor(R.color.triangle_yellow)),
                        new PieChartView.PieData(5.0, getResources().getColor(R.color.triangle_blue))
                }));
                items.add(new ButtonItem("Habit History", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // No action
                    }
                }));
                // The adapter reads items directly, so a full refresh is needed once the list has
                // been refilled in place.
                adapter.notifyDataSetChanged();
                return;
            } else {
                number = calToUnix.get(Calendar.DAY_OF_MONTH);
                // chance runs from 0 to 100; days at or after today's stripped time are forced to
                // 0, so today and later days can only roll status 0.
                int chance = (int) Math.round(Math.random() * 100);
                if (calToUnix.getTimeInMillis() >= todayTime) {
                    chance = 0;
                }
                // 2 = done, 1 = partly done, 0 = not done
                int nextStatus = 0;
                // A roll of 90 to 100 gives done and 75 to 89 gives partly done; anything lower
                // stays 0.
                if (chance >= 90) {
                    nextStatus = 2;
                } else if (chance >= 75) {
                    nextStatus = 1;
                }
                boolean drawStartLine = false;
                boolean drawEndLine = false;
                // A day with status 0 draws no lines; otherwise it joins the previous and next day
                // when their statuses are non-zero, so runs of active days appear connected.
                if (thisStatus != 0) {
                    drawStartLine = prevStatus != 0;
                    drawEndLine = nextStatus != 0;
                }
                boolean today = todayTime == calToUnix.getTimeInMillis();
                // The cell takes thisStatus, rolled one pass earlier, while the fresh roll only
                // serves as the look-ahead for the end line; so the first day of every month
                // always shows 0.
                DateDayItem item = new DateDayItem(String.valueOf(number), thisStatus, today, drawStartLine, drawEndLine);
                items.add(item);
                prevStatus = thisStatus;
                thisStatus = nextStatus;
            }
        }
    }

    /**
     * Calendar.add on MONTH keeps day 1, so currentTime stays on a month's first day; negative
     * values move back.
     */
    private void traverseTime(int monthRange) {
        Calendar calToUnix = Calendar.getInstance();
        calToUnix.setTimeInMillis(currentTime);
        calToUnix.add(Calendar.MONTH, monthRange);
        currentTime = calToUnix.getTimeInMillis();
        setupList();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Setup the view
        View view = getLayoutInflater().inflate(R.layout.fragment_common_recycler, container, false);
        tbToolbar = (Toolbar) view.findViewById(R.id.tbToolbar);
        rvItems = (RecyclerView) view.findViewById(R.id.rvItems);
        // Set up the toolbar
        tbToolbar.setTitle(getString(R.string.navigation_wellbeing));
        tbToolbar.setNavigationIcon(R.drawable.ic_back);
        tbToolbar.setNavigationContentDescription(R.string.accessibility_back);
        tbToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Back navigation is handed to the hosting activity's back handling.
                getActivity().onBackPressed();
            }
        });
        // Set the current time
        Calendar unix = Calendar.getInstance();
        DateUtil.stripTimeFromCalendar(unix);
        // Pinning to day 1 keeps currentTime comparable with maximumTime and with the day-1 values
        // traverseTime produces.
        unix.set(Calendar.DAY_OF_MONTH, 1);
        currentTime = unix.getTimeInMillis();
        // The opening month is the latest reachable one; traverseTime never changes maximumTime.
        maximumTime = currentTime;
        paddingMedium = (int) getResources().getDimension(R.dimen.padding_medium);
        paddingLarge = (int) getResources().getDimension(R.dimen.padding_large);
        // The adapter must exist before setupList, which calls notifyDataSetChanged on it, and
        // both paddings are read before the decoration is first asked for offsets.
        adapter = new MonthlyAdapter();
        layoutManager = new GridLayoutManager(getContext(), 7);
        rvItems.setAdapter(adapter);
        rvItems.setLayoutManager(layoutManager);
        rvItems.addItemDecoration(new WellbeingDecoration());
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Day cells take one of seven spans, so seven form a week row; every other type
                // takes the full width and sits on its own row.
                switch (items.get(position).getViewType()) {
                    case TYPE_DAY_HEADER:
                    case TYPE_DAY_ITEM: return 1;
                }
                return 7;
            }
        });
        setupList();
        return view;
    }

    @Override
    public void onResume() {
        // Each resume reapplies the grey status bar colour; the cast in the next step requires the
        // host activity to be a MainActivity.
        super.onResume();
        ((MainActivity) getActivity()).setStatusBarColour(getResources().getColor(R.color.greyBackground), true);
    }

}
