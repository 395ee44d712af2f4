/*
 * Fetches the user's notification preferences from the server and shows them as rows with
 * switches; toggling a switch sends the new value back. Each network call runs on a new thread and
 * passes its result through postValue into a LiveData in NotificationViewModel. Observers attached
 * to the view lifecycle then handle it on the main thread: they hide the activity blocker and
 * rebuild the shared items list that the adapter reads. A 503 error starts the activity's token
 * refresh with a runnable that repeats the call. The toggled preference id and value are kept in
 * fields so that retry can resend them.
 */
package com.renlemex.renlemex.fragment.dashboard;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.renlemex.renlemex.R;
import com.renlemex.renlemex.activity.MainActivity;
import com.renlemex.renlemex.data.entity.ListItem;
import com.renlemex.renlemex.data.entity.user.NotificationPreference;
import com.renlemex.renlemex.data.network.json.BaseResponse;
import com.renlemex.renlemex.data.network.json.user.NotificationPreferenceResponse;

import java.util.ArrayList;

public class NotificationPreferencesFragment extends Fragment {

    /**
     * View type codes returned by each list item's getViewType; the adapter compares against them
     * to choose both the layout and the holder class.
     */
    private static final int TYPE_NOTIFICATION_PREF = 1;
    private static final int TYPE_TEXT = 2;

    private Handler handler;
    private SharedPreferences sharedPreferences;

    private Toolbar tbToolbar;
    private RecyclerView rvItems;

    private LinearLayoutManager layoutManager;
    private NotificationsAdapter adapter;

    private NotificationViewModel notificationViewModel;

    /**
     * Written by the switch listener just before posting. The update observer reads them again
     * when a 503 forces a token refresh, so the retry resends the same change.
     */
    private int currentPreference;
    private boolean currentIsOnValue;

    /**
     * Backing list the adapter reads directly. It is only changed inside observer callbacks, which
     * run on the main thread, and each change is followed by notifyDataSetChanged.
     */
    private ArrayList<ListItem> items;

    public NotificationPreferencesFragment() {
        items = new ArrayList<>();
    }

    /**
     * Shows the activity blocker, then runs the blocking network call on a new thread. postValue
     * hands the response, which may be null, to the observer on the main thread.
     */
    private void getNotificationSettings() {
        final MainActivity activity = (MainActivity)getActivity();
        activity.showMainBlocker(true, 50L);

        new Thread(new Runnable() {
            @Override
            public void run() {
                NotificationPreferenceResponse response = activity.getNetworking().getNotificationSettings();
                notificationViewModel.getNotificationsResponse.postValue(response);
            }
        }).start();
    }

    /**
     * Same thread-and-postValue pattern as getNotificationSettings, but the result goes to the
     * update LiveData and its own observer.
     */
    private void postNotificationUpdate(int pref, boolean isOn) {
        final MainActivity activity = (MainActivity)getActivity();
        activity.showMainBlocker(true);

        new Thread(new Runnable() {
            @Override
            public void run() {
                BaseResponse response = activity.getNetworking().updateNotificationSettings(pref, isOn);
                notificationViewModel.updateNotificationSettings.postValue(response);
            }
        }).start();
    }

    private void setupObservers() {
        // Only a successful response with a non-empty settings array rebuilds the list and returns
        // early. A 503 returns after starting a refresh that calls getNotificationSettings again.
        // Every other case falls through to showError: a null response, another error code, or
        // null or empty settings.
        notificationViewModel.getNotificationsResponse.observe(getViewLifecycleOwner(), new Observer<NotificationPreferenceResponse>() {
            @Override
            public void onChanged(NotificationPreferenceResponse response) {
                ((MainActivity)getActivity()).hideMainBlocker(true);

                if(response != null) {
                    if(response.isSuccess()) {
                        if (response.getData().getSettings() != null) {
                            // Example: success with a zero-length settings array logs here and
                            // then reaches showError, so the list shows a single "Something went
                            // wrong" row.
                            if (response.getData().getSettings().length > 0) {
                                Log.d("NOTIFICATION_PREFS", "settings length is greater than 0");
                                // Rows replace any rows already in items.
                                items.clear();
                                for (NotificationPreference notificationPreference : response.getData().getSettings()) {
                                    items.add(new NotificationItem(notificationPreference));
                                }

                                adapter.notifyDataSetChanged();

                                return;
                            }
                            else {
                                Log.d("NOTIFICATION_PREFS", "settings length is not greater than 0");
                            }
                        } else {
                            Log.d("NOTIFICATION_PREFS", "settings = null");
                        }
                    }
                    else {
                        // 503 means the auth token expired: refresh it and retry
                        if(response.getError().getCode() == 503) {
                            String oldToken = sharedPreferences.getString("_authToken", "");
                            // getActivity returns null once the fragment is detached, so the
                            // refresh is only started while attached. Either way the method
                            // returns without adding an error row.
                            if(isAdded()) {
                                ((MainActivity) getActivity()).handleRefreshTokenRequest(oldToken, false, new Runnable() {
                                    @Override
                                    public void run() {
                                        getNotificationSettings();
                                    }
                                });
                            }

                            return;
                        }
                        else {
                            Log.d("NOTIFICATION_PREFS", "response is not success");
                        }
                    }
                }
                else {
                    Log.d("NOTIFICATION_PREFS", "response is null");
                }

                showError();
            }
        });

        // On a null response or a failure other than 503, the blocker is hidden, a message is shown
        // and the settings are reloaded so the switches match the server.
        notificationViewModel.updateNotificationSettings.observe(getViewLifecycleOwner(), new Observer<BaseResponse>() {
            @Override
            public void onChanged(BaseResponse response) {
                ((MainActivity)getActivity()).hideMainBlocker(true);
                
                // On success the switch already shows the new state, so the list is not reloaded.
                // Only a snackbar confirms the change.
                if(response != null) {
                    if(response.isSuccess()) {
                        Snackbar.make(getView(), "Preference updated", 3000).show();
                    }
                    else {
                        if(response.getError().getCode() == 503) {
                            String oldToken = sharedPreferences.getString("_authToken", "");
                            if(isAdded()) {
                                ((MainActivity) getActivity()).handleRefreshTokenRequest(oldToken, false, new Runnable() {
                                    @Override
                                    public void run() {
                                        // The listener's values are gone by the time the refresh
                                        // finishes, so the saved fields are used.
                                        postNotificationUpdate(currentPreference, currentIsOnValue);
                                    }
                                });
                            }
                            return;
                        }
                    }
                }

                Snackbar.make(getView(), "Preference could not be updated", 3000).show();
                // A successful reload replaces every row from server data, so a switch whose
                // update failed flips back to the stored value.
                getNotificationSettings();
            }
        });
    }

    /**
     * Appends instead of replacing. Any rows already in items stay above the message.
     */
    private void showError() {
        items.add(new TextItem("Something went wrong"));
        adapter.notifyDataSetChanged();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View v = inflater.inflate(R.layout.fragment_common_recycler, container, false);

        handler = new Handler(Looper.getMainLooper());

        // The 503 handlers read the token stored under "_authToken" from these default preferences
        // and pass it to the activity's refresh.
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());

        tbToolbar = v.findViewById(R.id.tbToolbar);

        rvItems = v.findViewById(R.id.rvItems);

        // Scoped to this fragment, so the LiveData fields outlive view recreation as long as the
        // fragment itself is kept.
        notificationViewModel = ViewModelProviders.of(this).get(NotificationViewModel.class);

        tbToolbar.setTitle(getString(R.string.notifications_preferences));
        tbToolbar.setNavigationIcon(getResources().getDrawable(R.drawable.ic_back_chevron));
        tbToolbar.setNavigationContentDescription(R.string.accessibility_back);
        tbToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity)getActivity()).onBackPressed();
            }
        });

        ((MainActivity)getActivity()).setStatusBarColour(getResources().getColor(R.color.greyBackground), true);

        layoutManager = new LinearLayoutManager(getContext());

        adapter = new NotificationsAdapter();

        rvItems.setLayoutManager(layoutManager);
        rvItems.setAdapter(adapter);

        // Observers are tied to getViewLifecycleOwner, so results that arrive after the view is
        // destroyed are not delivered to them.
        setupObservers();

        getNotificationSettings();

        return v;
    }

    /**
     * Row wrapper that carries one server preference and reports TYPE_NOTIFICATION_PREF for the
     * adapter.
     */
    private class NotificationItem extends ListItem {

        private NotificationPreference preference;

        public NotificationItem(NotificationPreference preference) {
            this.preference = preference;
        }

        public NotificationPreference getPreference() {
            return preference;
        }

        @Override
        public int getViewType() {
            return TYPE_NOTIFICATION_PREF;
        }
    }

    /**
     * Row wrapper for a plain message, used for the error line.
     */
    private class TextItem extends ListItem {

        private String text;

        public TextItem(String text) {
            this.text = text;
        }

        public String getText() {
            return text;
        }

        @Override
        public int getViewType() {
            return TYPE_TEXT;
        }
    }

    private class NotificationViewHolder extends RecyclerView.ViewHolder {

        private TextView tvTitle, tvSubtitle;
        private SwitchCompat scPreference;

        public NotificationViewHolder(View itemView) {
            super(itemView);

            tvTitle = itemView.findViewById(R.id.tvTitle);
            tvSubtitle = itemView.findViewById(R.id.tvSubtitle);
            scPreference = itemView.findViewById(R.id.scPreference);
        }
    }

    private class TextViewHolder extends RecyclerView.ViewHolder {

        public TextView tvTitle;

        public TextViewHolder(View itemView) {
            super(itemView);

            tvTitle = itemView.findViewById(R.id.tvTitle);
        }
    }

    /**
     * Each position's item supplies its view type, and onBindViewHolder casts the holder and item
     * according to that type. An item's type and its class must therefore match.
     */
    private class NotificationsAdapter extends RecyclerView.Adapter {

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public int getItemViewType(int position) {
            super.getItemViewType(position);

            return items.get(position).getViewType();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            int type = items.get(position).getViewType();

            if(type == TYPE_NOTIFICATION_PREF) {
                NotificationViewHolder viewHolder = (NotificationViewHolder) holder;
                NotificationItem item = (NotificationItem) items.get(position);

                viewHolder.tvTitle.setText(item.getPreference().getTitle());
                viewHolder.tvSubtitle.setText(item.getPreference().getSubtitle());

                // A recycled holder still carries the listener from its previous row. Clearing it
                // first stops setChecked from posting an update for that other preference.
                viewHolder.scPreference.setOnCheckedChangeListener(null);
                // Only an isOn value of exactly 1 shows as checked; 0 or any other value shows
                // unchecked.
                if(item.getPreference().getIsOn() == 1) {
                    viewHolder.scPreference.setChecked(true);
                }
                else {
                    viewHolder.scPreference.setChecked(false);
                }

                viewHolder.scPreference.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // item is captured from this bind, so the id sent is that of the row the
                        // user touched.
                        currentPreference = item.getPreference().getId();
                        currentIsOnValue = isChecked;

                        postNotificationUpdate(currentPreference, currentIsOnValue);
                    }
                });
            }
            else if(type == TYPE_TEXT) {
                TextViewHolder viewHolder = (TextViewHolder) holder;
                TextItem item = (TextItem) items.get(position);

                viewHolder.tvTitle.setText(item.getText());
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Any type other than TYPE_NOTIFICATION_PREF, TYPE_TEXT included, gets the single-text
            // layout.
            if(viewType == TYPE_NOTIFICATION_PREF) {
                View viewNotification = getLayoutInflater().inflate(R.layout.listitem_notification_preference, parent, false);

                return new NotificationViewHolder(viewNotification);
            }
            else {
                View viewText = getLayoutInflater().inflate(R.layout.listitem_common_single_text, parent, false);

                return new TextViewHolder(viewText);
            }
        }
    }

    /**
     * Holds two result channels that worker threads write with postValue and the fragment's
     * observers read. Each new response replaces the previous value.
     */
    public static class NotificationViewModel extends ViewModel {
        public MutableLiveData<NotificationPreferenceResponse> getNotificationsResponse;
        public MutableLiveData<BaseResponse> updateNotificationSettings;

        public NotificationViewModel() {
            getNotificationsResponse = new MutableLiveData<>();
            updateNotificationSettings = new MutableLiveData<>();
        }
    }

}
