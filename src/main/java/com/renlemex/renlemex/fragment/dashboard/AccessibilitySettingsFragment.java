/*
 * Shows the accessibility settings screen as a RecyclerView list in which each row holds a title
 * and a switch tied to a boolean in the default SharedPreferences. onCreateView sets up the
 * toolbar and status bar, reads the stored high-contrast value into currentHighContrastSetting and
 * fills items once. The adapter binds rows from items and writes each switch change straight back
 * to the preferences while updating that field. setupList adds a single row, for high contrast.
 */
package com.renlemex.renlemex.fragment.dashboard;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renlemex.renlemex.R;
import com.renlemex.renlemex.activity.MainActivity;
import com.renlemex.renlemex.data.entity.ListItem;

import java.util.ArrayList;

/**
 * Fragment displayed to a user when they are on accessibility settings page
 * Uses a recycler view to display all the values
 */
public class AccessibilitySettingsFragment extends Fragment {
    /**
     * View type returned by AccessibilityItem and matched in both adapter callbacks; it is the
     * only type the adapter inflates or binds.
     */
    private static final int TYPE_ACCESSIBILITY_PREF = 1;
    private Toolbar tbToolbar;
    private RecyclerView rvItems;
    private LinearLayoutManager layoutManager;
    private NotificationsAdapter adapter;
    private ArrayList<ListItem> items = new ArrayList<>();
    private Handler handler;
    private SharedPreferences sp;
    /**
     * In-memory copy of the stored high-contrast flag, loaded in onCreateView and updated by the
     * switch listener, so a row bound again after scrolling shows the latest choice.
     */
    private boolean currentHighContrastSetting = false;

    /**
     * Sets up the list with the accessibility settings
     */
    private void setupList() {
        // This key must match the one read in onCreateView, or the switch and the stored value
        // would track different preferences.
        items.add(new AccessibilityItem(getString(R.string.accessibility_use_high_contrast), "_highContrastEnabled"));
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View layout = inflater.inflate(R.layout.fragment_common_recycler, container, false);

        handler = new Handler(Looper.getMainLooper());
        tbToolbar = layout.findViewById(R.id.tbToolbar);
        rvItems = layout.findViewById(R.id.rvItems);
        tbToolbar.setTitle(getString(R.string.accessibility_title));
        tbToolbar.setNavigationIcon(getResources().getDrawable(R.drawable.ic_back_chevron));
        tbToolbar.setNavigationContentDescription(R.string.accessibility_back);
        tbToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                ((MainActivity) getActivity()).onBackPressed();
            }
        });
        ((MainActivity) getActivity()).setStatusBarColour(getResources().getColor(R.color.greyBackground), true);
        layoutManager = new LinearLayoutManager(getContext());
        adapter = new NotificationsAdapter();
        rvItems.setLayoutManager(layoutManager);
        rvItems.setAdapter(adapter);

        // Uses the app-wide default preferences file, so other code reading
        // getDefaultSharedPreferences sees the same key.
        sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // Defaults to false when the key has never been written.
        currentHighContrastSetting = sp.getBoolean("_highContrastEnabled", false);

        // items is a field, so when the view is recreated on the same fragment instance it still
        // holds the row; this check stops a second copy being added.
        if (items.isEmpty()) {
            setupList();
        }

        return layout;
    }

    /**
     * Adapter showing the accessibility preferences, each with a switch
     */
    private class NotificationsAdapter extends RecyclerView.Adapter {
        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public int getItemViewType(int position) {
            super.getItemViewType(position);

            // The type comes from each item, so onCreateViewHolder receives
            // TYPE_ACCESSIBILITY_PREF for every AccessibilityItem.
            return items.get(position).getViewType();
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
            int type = items.get(position).getViewType();

            // Only preference rows are bound; a holder of any other type is left as it is.
            if (type == TYPE_ACCESSIBILITY_PREF) {
                final SettingViewHolder finalHolder = (SettingViewHolder) holder;
                final AccessibilityItem item = (AccessibilityItem) items.get(position);
                finalHolder.tvTitle.setText(item.getTitle());
                // The shared preference-row layout has a subtitle that these rows do not use, so
                // it is hidden.
                finalHolder.tvSubtitle.setVisibility(View.GONE);

                // The checked state is taken from currentHighContrastSetting rather than being
                // looked up by the item's own key.
                finalHolder.scPreference.setChecked(currentHighContrastSetting ? true : false);

                // A new listener is set on every bind, replacing the one a recycled holder
                // carried. apply() updates the in-memory preferences at once and writes to disk in
                // the background.
                finalHolder.scPreference.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(final CompoundButton compoundButton, final boolean checked) {
                        currentHighContrastSetting = checked;
                        sp.edit().putBoolean(item.getSharedPreferenceKey(), checked).apply();
                    }
                });
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup viewGroup, final int type) {
            View view;

            // Any other type returns null; every item setupList adds reports
            // TYPE_ACCESSIBILITY_PREF, so this branch is always taken for the list as built.
            if (type == TYPE_ACCESSIBILITY_PREF) {
                // attachToRoot is false because RecyclerView attaches item views itself.
                view = getLayoutInflater().inflate(R.layout.listitem_notification_preference, viewGroup, false);
                return new SettingViewHolder(view);
            }

            return null;
        }
    }

    /**
     * Personalised {@link ListItem} for accessibility preferences
     */
    private class AccessibilityItem extends ListItem {
        private String title;
        private String sharedPreferenceKey;

        public AccessibilityItem(final String title, final String sharedPreferenceKey) {
            this.title = title;
            this.sharedPreferenceKey = sharedPreferenceKey;
        }

        /**
         * Get the preference key's value
         *
         * @return the key for the shared preference
         */
        public String getSharedPreferenceKey() {
            return sharedPreferenceKey;
        }

        /**
         * Gets the title for this list item
         *
         * @return the title for this list item
         */
        public String getTitle() {
            return title;
        }

        /**
         * Links each item to the adapter's preference-row branch.
         */
        @Override
        public int getViewType() {
            return TYPE_ACCESSIBILITY_PREF;
        }
    }

    /**
     * A custom ViewHolder that displays a title, a subtitle and a switch so it can be toggled
     */
    private class SettingViewHolder extends RecyclerView.ViewHolder {
        /**
         * Looked up once per holder, so binding a row does not repeat findViewById.
         */
        private TextView tvTitle, tvSubtitle;
        private SwitchCompat scPreference;

        public SettingViewHolder(final View itemView) {
            super(itemView);
            tvTitle = itemView.findViewById(R.id.tvTitle);
            tvSubtitle = itemView.findViewById(R.id.tvSubtitle);
            scPreference = itemView.findViewById(R.id.scPreference);
        }
    }
}
