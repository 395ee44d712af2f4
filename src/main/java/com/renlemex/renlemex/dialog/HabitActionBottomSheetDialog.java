/*
 * Shows a bottom sheet of actions for one habit on a given date: open its schedule editor, view
 * stats, record completion, and run a linked service. Arguments are read in onCreateView. A chain
 * of async Realm queries then loads the habit, its schedule and that day's uncompleted logs, and
 * each step starts from the previous one's change listener. Only when the logs arrive does
 * setupList rebuild the shared items list that ActionAdapter renders. A tap either launches the
 * habit's service through MainActivity or navigates to a schedule editor or detail fragment, then
 * dismisses the sheet; the Realm opened here is closed in onDestroy.
 */
package com.renlemex.renlemex.dialog;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.renlemex.renlemex.R;
import com.renlemex.renlemex.activity.MainActivity;
import com.renlemex.renlemex.data.entity.wellbeing.habit.Habit;
import com.renlemex.renlemex.data.entity.wellbeing.habit.HabitLog;
import com.renlemex.renlemex.data.entity.wellbeing.habit.HabitSchedule;
import com.renlemex.renlemex.fragment.shared.NavigationBarHolderFragment;
import com.renlemex.renlemex.fragment.wellbeing.habit.WellbeingHabitDetailFragment;
import com.renlemex.renlemex.fragment.wellbeing.habit.WellbeingHabitScheduleEditorFragment;
import com.renlemex.renlemex.navigator.Navigator;
import com.renlemex.renlemex.utils.DateUtil;

import io.realm.RealmQuery;
import io.realm.RealmModel;
import io.realm.RealmResults;
import io.realm.Sort;
import io.realm.Realm;
import io.realm.RealmChangeListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

public class HabitActionBottomSheetDialog extends BottomSheetDialogFragment {

    /**
     * Argument keys read in onCreateView. When ActionAdapter builds arguments for the next
     * fragment, it writes the literal strings "_habitId" and "_date" rather than these constants.
     */
    public static final String ARG_HABIT_ID = "_habitId";
    public static final String ARG_CAN_COMPLETE = "_canComplete";
    public static final String ARG_USE_BACKSTACK = "_backstackTag";
    public static final String ARG_USE_TRANSITION = "_transitionPreset";
    public static final String ARG_DATE = "_date";

    /**
     * Action ids kept in each ActionItem and compared in the click handler. The two record ids
     * differ only in whether uncompleted logs existed for the date, and both open the detail
     * fragment.
     */
    public static final int ACTION_SCHEDULE = 1;
    public static final int ACTION_STATS = 2;
    public static final int ACTION_RECORD_SCHEDULED = 3;
    public static final int ACTION_RECORD_UNSCHEDULED = 4;
    public static final int ACTION_CUSTOM = 5;

    private RecyclerView rvItems;
    private LinearLayoutManager layoutManager;

    /**
     * Defaults that stay in place when the arguments bundle is missing or lacks a key; date then
     * stays 0.
     */
    private int habitId = -1;
    private boolean canComplete = false;
    private long date;
    private String backstackTag = "_default";
    private int transitionPreset = 1;

    private Habit habit;
    private HabitSchedule habitSchedule;
    /**
     * Set only by the log listener. It is null until the async chain finishes, and both setupList
     * and the click handler check for that.
     */
    private ArrayList<HabitLog> habitLogs;
    /**
     * Shared with ActionAdapter, which reads it directly for the count and for binding; setupList
     * clears and refills it before notifying.
     */
    private ArrayList<ActionItem> items = new ArrayList<>();

    private ActionAdapter adapter;
    private Realm realm;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = getLayoutInflater().inflate(R.layout.dialog_habit_action_sheet, container, false);

        rvItems = (RecyclerView) rootView.findViewById(R.id.rvItems);

        if (getArguments() != null) {
            // Each getter passes the field's current value as its default, so a missing key keeps
            // the initial value above.
            habitId = getArguments().getInt(ARG_HABIT_ID, habitId);
            canComplete = getArguments().getBoolean(ARG_CAN_COMPLETE, canComplete);
            backstackTag = getArguments().getString(ARG_USE_BACKSTACK, backstackTag);
            transitionPreset = getArguments().getInt(ARG_USE_TRANSITION, transitionPreset);
            date = getArguments().getLong(ARG_DATE, date);
        }

        // Opened for each dialog and closed in onDestroy; the async queries and their listeners
        // depend on it staying open until then.
        realm = Realm.getDefaultInstance();

        layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        adapter = new ActionAdapter();

        rvItems.setLayoutManager(layoutManager);
        rvItems.setAdapter(adapter);

        // Starts the async loading, so the list stays empty until the log results arrive.
        getHabitAndLogsFromDatabase();

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        realm.close();
    }

    private void getHabitAndLogsFromDatabase() {

        // Leave if the fragment isn't added to a context
        if (!isAdded()) { return; }

        Calendar calendar = Calendar.getInstance();
        DateUtil.stripTimeFromCalendar(calendar);

        RealmQuery<Habit> habitQuery = realm.where(Habit.class);
        habitQuery.equalTo("id", habitId);
        // findFirstAsync returns an object at once and fills it in later; its fields are read only
        // inside the listener, after the query completes.
        habit = habitQuery.findFirstAsync();
        habit.addChangeListener(new RealmChangeListener<RealmModel>() {
            @Override
            public void onChange(RealmModel object) {
                // If the habit is null or invalid, the chain stops here, setupList never runs and
                // the sheet shows no items.
                if (habit == null || !habit.isValid()) { return; }
                // Removed first so that later changes to the habit do not start another schedule
                // query with its own listeners.
                habit.removeAllChangeListeners();

                RealmQuery<HabitSchedule> scheduleQuery = realm.where(HabitSchedule.class);
                scheduleQuery.equalTo("habitId", habitId);
                // The chain continues whether or not a schedule was found; setupList later uses
                // isValid only to pick the label.
                habitSchedule = scheduleQuery.findFirstAsync();
                // This listener is never removed, so each later change to the schedule runs the
                // log query again and rebuilds the list.
                habitSchedule.addChangeListener(new RealmChangeListener<RealmModel>() {
                    @Override
                    public void onChange(RealmModel element) {
                        // The calendar is set to UTC before DateUtil.stripTimeFromCalendar runs,
                        // and its resulting instant is matched exactly against each log's date
                        // field, so a log is found only if its stored date equals that instant.
                        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
                        calendar.setTimeInMillis(date);
                        DateUtil.stripTimeFromCalendar(calendar);

                        Log.d("HABIT_ACTION","date: "+  date);
                        Log.d("HABIT_ACTION","calendar date: "+  calendar.getTimeInMillis());

                        RealmQuery<HabitLog> logQuery = realm.where(HabitLog.class);
                        // Keeps this habit's logs for that day that are not yet completed, ordered
                        // by scheduledDayTime so the click handler can send the first one.
                        logQuery.equalTo("habitId", habit.getId());
                        logQuery.equalTo("date", calendar.getTime());
                        logQuery.isNull("completedAt");
                        logQuery.sort("scheduledDayTime", Sort.ASCENDING);

                        // logs is effectively final, which lets the anonymous listener refer to it
                        // to remove itself.
                        RealmResults<HabitLog> logs = logQuery.findAllAsync();
                        logs.addChangeListener(new RealmChangeListener<RealmResults<HabitLog>>() {
                            @Override
                            public void onChange(final RealmResults<HabitLog> dbLogs) {
                                // Stop listening for further changes
                                logs.removeAllChangeListeners();

                                if (dbLogs != null) {
                                    Log.d("HABIT_ACTION", "logs.addChange listener. dbLogs.size: " + dbLogs.size());

                                    // A fresh list replaces any earlier one, and only entries
                                    // still valid at this moment are copied.
                                    habitLogs = new ArrayList<>();

                                    for (int i = 0; i <dbLogs.size(); i++){
                                        if(dbLogs.get(i).isValid()){
                                            Log.d("HABIT_ACTION", "isValid");
                                            habitLogs.add(dbLogs.get(i));
                                        }else{
                                            Log.d("HABIT_ACTION", "is not valid");
                                        }
                                    }

                                    setupList();
                                }
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * Rebuilds items from the current state and redraws the sheet. For example, with a valid
     * schedule, canComplete true, two uncompleted logs and a service id, the rows are the
     * schedule-edit label, stats, record with ACTION_RECORD_SCHEDULED, and the custom action.
     */
    private void setupList() {

        // Leave if the fragment isn't added to a context
        if (!isAdded()) { return; }

        // Cleared first because the schedule listener can call setupList again, which would
        // otherwise append duplicate rows.
        items.clear();

        // A null or invalid schedule selects the plain schedule label instead of the edit label.
        int actionScheduleString = habitSchedule != null && habitSchedule.isValid()
                ? R.string.habit_actions_action_schedule_edit
                : R.string.habit_actions_action_schedule;
        items.add(new ActionItem(ACTION_SCHEDULE, R.drawable.ic_schedule, getString(actionScheduleString)));

        items.add(new ActionItem(ACTION_STATS, R.drawable.ic_statistics,
                getString(R.string.habit_actions_action_stats_qa)));

        if (canComplete) {
            // Alter actionComplete value depending on whether the habit has logs on the selected date
            int actionComplete = ACTION_RECORD_UNSCHEDULED;
            // At least one uncompleted log on the day makes this a scheduled record; zero logs or
            // a null list keep it unscheduled.
            if(habitLogs!=null && habitLogs.size() > 0){
                Log.d("HABIT_ACTION", "completeActionId habitLogs length: " + habitLogs.size());
                actionComplete = ACTION_RECORD_SCHEDULED;
            }

            items.add(new ActionItem(
                    actionComplete,
                    R.drawable.ic_record_habit,
                    getString(R.string.habit_actions_action_complete))
            );
        }

        // The custom action appears only for habits with a service id, and its label is the
        // habit's own action title.
        if (habit.getServiceId() != null) {
            items.add(new ActionItem(ACTION_CUSTOM, R.drawable.ic_action_overflow, habit.getActionTitle()));
        }

        // Full refresh, since the whole list was rebuilt.
        adapter.notifyDataSetChanged();
    }

    /**
     * One row of the sheet: its action id, icon resource and title.
     */
    private class ActionItem {
        private int id;
        private int iconRes;
        private String title;

        public ActionItem(int id, int iconRes, String title) {
            this.id = id;
            this.iconRes = iconRes;
            this.title = title;
        }

        public int getIconRes() {
            return iconRes;
        }

        public int getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }
    }

    /**
     * Reads the outer items list directly, so it shows whatever setupList last built.
     */
    public class ActionAdapter extends RecyclerView.Adapter<ActionViewHolder> {

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public void onBindViewHolder(ActionViewHolder holder, int position) {

            // Final so that the click listener captures this row's action.
            final ActionItem item = items.get(position);

            holder.icon.setImageResource(item.getIconRes());
            holder.title.setText(item.getTitle());

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The cast requires the sheet to be shown from MainActivity, which launches
                    // the habit's service.
                    if (item.getId() == ACTION_CUSTOM) {
                        ((MainActivity)getActivity()).launchService(habit.getServiceId());
                    } else {
                        Fragment fragment = null;
                        // The schedule action opens the editor with only the habit id.
                        if (item.getId() == ACTION_SCHEDULE) {

                            Bundle args = new Bundle();
                            args.putInt("_habitId", habitId);

                            fragment = new WellbeingHabitScheduleEditorFragment();
                            fragment.setArguments(args);

                        } else if (item.getId() == ACTION_STATS || item.getId() == ACTION_RECORD_SCHEDULED || item.getId() == ACTION_RECORD_UNSCHEDULED) {
                            // Stats and both record actions open the detail fragment with the
                            // habit id and the sheet's date.
                            Bundle args = new Bundle();
                            args.putInt("_habitId", habitId);
                            args.putLong("_date", date);

                            // A record action adds the id of the first uncompleted log by
                            // scheduledDayTime, but only when canComplete is true and at least one
                            // log exists; otherwise no log id is sent.
                            if(item.getId() != ACTION_STATS){
                                if (canComplete) {
                                    Log.d("HABIT_ACTION","canComplete");
                                    if (habitLogs != null) {
                                        Log.d("HABIT_ACTION","habitLogs != null");
                                        if(habitLogs.size() > 0 ){
                                            Log.d("HABIT_ACTION","habitLogs length: "+habitLogs.size());
                                            if(habitLogs.get(0) != null){
                                                Log.d("HABIT_ACTION","send habit log id: "+habitLogs.get(0).getId());
                                                args.putInt("_habitLogId", habitLogs.get(0).getId());
                                            }
                                        }
                                    }
                                }
                            }else{
                                Log.d("HABIT_ACTION","habit action stats != id");
                                // Stats opens the same detail fragment with completion switched
                                // off.
                                args.putBoolean("_allowCompletion", false);
                            }

                            fragment = new WellbeingHabitDetailFragment();
                            fragment.setArguments(args);
                        }

                        if (fragment != null) {
                            // Navigates within the grandparent fragment when it is a
                            // NavigationBarHolderFragment, and otherwise passes null along with
                            // the activity; the backstack tag and transition come from the
                            // arguments.
                            Navigator.createFragmentBuilder(getParentFragment() != null
                                    && getParentFragment().getParentFragment() instanceof NavigationBarHolderFragment
                                    ? getParentFragment().getParentFragment() : null, getActivity())
                                    .setFragment(fragment)
                                    .setBackstackTag(backstackTag)
                                    .setTransitionPreset(transitionPreset)
                                    .navigate();
                        }

                    }

                    // Runs after every tap, including the service launch.
                    dismiss();
                }
            });
        }

        @Override
        public ActionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View view = getLayoutInflater().inflate(R.layout.listitem_habit_action, parent, false);

            return new ActionViewHolder(view);
        }
    }

    /**
     * Holds the row's views, found once per holder, so binding does not search the layout again.
     */
    private class ActionViewHolder extends RecyclerView.ViewHolder {

        public ImageView icon;
        public TextView title;
        public View divider;

        public ActionViewHolder(View itemView) {
            super(itemView);

            icon = (ImageView) itemView.findViewById(R.id.ivIcon);
            title = (TextView) itemView.findViewById(R.id.tvTitle);
            divider = itemView.findViewById(R.id.vDivider);
        }
    }
}
