/*
 * Builds the privacy settings menu as a RecyclerView of tappable text rows. Each row carries the
 * click listener that opens its screen through the Navigator under this fragment's back-stack tag.
 * Which rows appear depends on the stored AppConfig's requireConsent flag. setupList first runs
 * from the cached Realm row; a background fetch then replaces the stored config and rebuilds the
 * list once the write succeeds. On a 503 reply the activity is asked to refresh the auth token and
 * the fetch is repeated. PrivacyAdapter and PrivacyDecoration both read the shared items list,
 * which only setupList changes.
 */
package com.renlemex.renlemex.fragment.dashboard;

import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renlemex.renlemex.R;
import com.renlemex.renlemex.activity.MainActivity;
import com.renlemex.renlemex.data.entity.ListItem;
import com.renlemex.renlemex.data.entity.user.AppConfig;
import com.renlemex.renlemex.data.model.SystemBarViewModel;
import com.renlemex.renlemex.data.network.Networking;
import com.renlemex.renlemex.data.network.json.user.AppConfigResponse;
import com.renlemex.renlemex.fragment.shared.DataConsentFragment;
import com.renlemex.renlemex.fragment.shared.WebViewerFragment;
import com.renlemex.renlemex.navigator.Navigator;
import com.renlemex.renlemex.utils.ViewUtils;

import io.realm.Realm;

import java.util.ArrayList;

public class ProfilePrivacyFragment extends Fragment {
    //Constants
    public static final String BACKSTACK_TAG = "_profilePrivacyFragment";
    /**
     * The only view type: OptionItem reports it, and the adapter inflates a single-text row for
     * it.
     */
    private final int TYPE_OPTION = 1;
    //Vars
    private ArrayList<ListItem> items = new ArrayList<>();
    private SystemBarViewModel systemBarViewModel;
    /**
     * Stays false until a stored or fetched AppConfig says otherwise; it controls the two consent
     * rows in setupList.
     */
    private boolean requireConsent = false;
    private Realm realm;
    private LinearLayoutManager layoutManager;
    private Handler handler;
    private SharedPreferences sp;
    /**
     * Set in onCreateView before any layout pass and read by PrivacyDecoration.
     */
    private int paddingLarge;
    private PrivacyAdapter adapter;

    //UI references
    private View vStatusBarSpace;
    private View vDivider;
    private RecyclerView rvItems;

    private void defaultNavigate(Fragment fragment) {
        // Every row's destination opens through here, so all of them share the back-stack tag and
        // the same transition preset.
        Navigator.Builder(getActivity()).setFragment(fragment).setBackstackTag(BACKSTACK_TAG).setTransitionPreset(1).navigate();
    }

    private void getAppConfigFromDatabase() {
        // Takes the first AppConfig row; when none is stored, requireConsent keeps its previous
        // value, which is false on a first load.
        AppConfig appConfig = realm.where(AppConfig.class).findFirst();

        if (appConfig != null) {
            requireConsent = appConfig.isRequireConsent();
        }

        // Rebuilds the rows even when no config is stored, so the base rows are always shown.
        setupList();
    }

    private void getAppConfigFromNetwork() {
        (new Thread(new Runnable() {
            @Override
            public void run() {
                // getActivity is read on the worker thread; once the fragment is detached it
                // returns null and the fetch stops here.
                final MainActivity activity = (MainActivity) getActivity();
                if (activity == null) {
                    return;
                }
                final AppConfigResponse appConfigResponse = activity.getNetworking().getAppConfig();

                // Other error codes and a null response leave the list as it was built from the
                // cached config.
                if (appConfigResponse != null) {
                    if (appConfigResponse.isSuccess()) { //Successful app config response
                        //Update the database with the latest app config values
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                realm.executeTransactionAsync(new Realm.Transaction() {
                                    @Override
                                    public void execute(Realm r) {
                                        //Clear old app config info and enter data
                                        r.delete(AppConfig.class);
                                        // Deleting first leaves only the fetched config, so the
                                        // later findFirst reads it rather than a stale row.
                                        r.insertOrUpdate(appConfigResponse.getData().getConfig());
                                    }
                                }, new Realm.Transaction.OnSuccess() {
                                    @Override
                                    public void onSuccess() {
                                        // The transaction was started on the main thread, so this
                                        // callback also runs there; the rebuild is skipped if the
                                        // fragment has been removed meanwhile.
                                        if (isAdded()) {
                                            getAppConfigFromDatabase();
                                        }
                                    }
                                }, new Realm.Transaction.OnError() {
                                    @Override
                                    public void onError(Throwable error) {
                                        // On a failed write the list stays as it was built from
                                        // the cached config.
                                        Log.d("PROFILE_PRIVACY", "Realm error...");
                                    }
                                });
                            }
                        });
                    } else if (appConfigResponse.getError().getCode() == 503) { //Potential invalid token
                        //Refresh token required
                        String authToken = sp.getString("_authToken", "");

                        if (isAdded()) {
                            activity.handleRefreshTokenRequest(authToken, false, new Runnable() {
                                @Override
                                public void run() {
                                    // Retries the whole fetch after the token refresh; each
                                    // further 503 reply triggers another refresh and retry.
                                    getAppConfigFromNetwork();
                                }
                            });
                        }
                    }
                }
            }
        })).start();
    }

    private void setupList() {
        // Cleared first, so a rebuild after the network fetch replaces the rows instead of
        // appending duplicates.
        items.clear();

        items.add(new OptionItem(getString(R.string.profile_privacy_terms_of_use), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the terms page at a URL built by Networking, under the row's own title.
                Fragment fragment = WebViewerFragment.newInstance(Networking.getWellbeingUrl("info/terms"), getString(R.string.profile_privacy_terms_of_use), 1, 2);
                defaultNavigate(fragment);
            }
        }));

        items.add(new OptionItem(getString(R.string.profile_privacy_privacy_policy), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Fragment fragment = WebViewerFragment.newInstance(Networking.getWellbeingUrl("info/privacyPolicy"), getString(R.string.profile_privacy_privacy_policy), 1, 2);
                defaultNavigate(fragment);
            }
        }));

        items.add(new OptionItem(getString(R.string.profile_privacy_account_deletion), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Fragment fragment = new ProfileAccountDeletionFragment();
                defaultNavigate(fragment);
            }
        }));

        //Marketing section checking
        if (requireConsent) {
            // With consent required the menu has six rows; otherwise it has four: terms, privacy
            // policy, account deletion and habit sharing.
            items.add(new OptionItem(getString(R.string.privacy_policy_contact_preferences), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Fragment fragment = new ProfileContactPreferenceFragment();
                    defaultNavigate(fragment);
                }
            }));

            items.add(new OptionItem(getString(R.string.privacy_policy_marketing_third_party_preferences), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Bundle bundle = new Bundle();
                    // Mode 2 is handed unchanged to DataConsentFragment together with the title
                    // below.
                    bundle.putInt("_mode", 2);

                    //Pass title to data consent fragment
                    bundle.putString("_title", getString(R.string.privacy_data_sharing_title));

                    Fragment fragment = new DataConsentFragment();
                    fragment.setArguments(bundle);
                    defaultNavigate(fragment);
                }
            }));
        }

        //Share habit privacy settings
        items.add(new OptionItem(getString(R.string.profile_privacy_habits_sharing_preferences), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Fragment fragment = new ProfileHabitPrivacyFragment();
                defaultNavigate(fragment);
            }
        }));

        // Needs the adapter to exist already, which is why onCreateView creates it before the
        // first setupList call.
        adapter.notifyDataSetChanged();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Opened once per fragment instance and reused when the view is recreated.
        if (realm == null) {
            realm = Realm.getDefaultInstance();
        }
        handler = new Handler(Looper.getMainLooper());
        sp = PreferenceManager.getDefaultSharedPreferences(getActivity());

        View rootView = inflater.inflate(R.layout.fragment_common_recycler, container, false);

        //Bind UI references
        vStatusBarSpace = rootView.findViewById(R.id.vStatusBarSpace);
        rvItems = rootView.findViewById(R.id.rvItems);
        vDivider = rootView.findViewById(R.id.vDivider);

        systemBarViewModel = ViewModelProviders.of(getActivity()).get(SystemBarViewModel.class);

        Toolbar toolbar = (Toolbar) rootView.findViewById(R.id.tbToolbar);

        //Set toolbar
        toolbar.setTitle(getString(R.string.profile_landing_privacy_settings));
        toolbar.setNavigationIcon(R.drawable.ic_back);
        toolbar.setNavigationContentDescription(R.string.accessibility_back);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().onBackPressed();
            }
        });

        layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        // Must exist before getAppConfigFromDatabase runs below, since setupList ends by notifying
        // it.
        adapter = new PrivacyAdapter();

        rvItems.setLayoutManager(layoutManager);
        rvItems.setAdapter(adapter);
        rvItems.addItemDecoration(new PrivacyDecoration());

        //Set status bar color
        vStatusBarSpace.setVisibility(View.VISIBLE);
        vStatusBarSpace.setBackgroundColor(getResources().getColor(R.color.greyBackground));

        // Converted to whole pixels once here for PrivacyDecoration.
        paddingLarge = (int) getResources().getDimension(R.dimen.padding_large);

        //Create each list item
        getAppConfigFromDatabase();
        // Runs after the cached list is built; its result replaces the list only when the database
        // write succeeds.
        getAppConfigFromNetwork();

        systemBarViewModel.statusBarHeight.observe(getViewLifecycleOwner(), new Observer<Integer>() {
            @Override
            public void onChanged(Integer height) {
                // Keeps the spacer as tall as the status bar height published by the
                // activity-scoped view model.
                ViewUtils.setViewHeight(vStatusBarSpace, height);
            }
        });

        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();

        ((MainActivity) getActivity()).showStatusBarSpacer();
    }

    @Override
    public void onResume() {
        // While this menu is visible the status bar is grey and the activity's spacer is hidden;
        // onPause shows the spacer again.
        super.onResume();

        ((MainActivity) getActivity()).setStatusBarColour(getResources().getColor(R.color.greyBackground), true);
        ((MainActivity) getActivity()).hideStatusBarSpacer();
    }

    //Internal classes
    private class PrivacyDecoration extends RecyclerView.ItemDecoration {
        //Constructor
        public PrivacyDecoration() {
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            // Only the last row gets extra bottom space; for example, with six rows position 5
            // matches, and a paddingLarge of 20 px gives 30 px.
            int position = parent.getChildAdapterPosition(view);
            // Holds the index of the last row, not the row count.
            int itemCount = items.size() - 1;

            if (position == itemCount) {
                outRect.bottom = (int) (paddingLarge * 1.5);
            }
        }
    }

    private class PrivacyAdapter extends RecyclerView.Adapter {
        @Override
        public int getItemViewType(int position) {
            // Delegates to the item, so every row built by setupList reports TYPE_OPTION.
            return items.get(position).getViewType();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // setupList adds only OptionItem rows, so this is the branch taken.
            if (viewType == TYPE_OPTION) {
                View optionItemView = getLayoutInflater().inflate(R.layout.listitem_common_single_text, parent, false);
                return new OptionViewHolder(optionItemView);
            } else {
                return null;
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (items.get(position).getViewType() == TYPE_OPTION) {
                OptionItem item = (OptionItem) items.get(position);
                OptionViewHolder viewHolder = (OptionViewHolder) holder;

                // Titles are shown upper-cased using the device's default locale.
                viewHolder.title.setText(item.getTitle().toUpperCase());
                // When a recycled holder is rebound, its listener is replaced with the one for the
                // new position.
                viewHolder.itemView.setOnClickListener(item.getOnClickListener());
            }
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }

    /**
     * Pairs a row title with the action created for it in setupList.
     */
    private class OptionItem extends ListItem {
        private String title;
        private View.OnClickListener onClickListener; //The click listener assigned for this option when created

        public OptionItem(String title, View.OnClickListener onClickListener) {
            this.title = title;
            this.onClickListener = onClickListener;
        }

        public View.OnClickListener getOnClickListener() {
            return onClickListener;
        }

        public String getTitle() {
            return title;
        }

        @Override
        public int getViewType() {
            return TYPE_OPTION;
        }
    }

    private class OptionViewHolder extends RecyclerView.ViewHolder {
        public TextView title;

        public OptionViewHolder(View itemView) {
            super(itemView);

            // Looks up the title view once, so binding does not search the row each time.
            this.title = itemView.findViewById(R.id.tvTitle);
        }
    }
}
