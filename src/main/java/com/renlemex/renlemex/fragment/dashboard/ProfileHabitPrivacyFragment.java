/*
 * Shows one switch for whether the user's habit completion is shared, and sends the chosen value
 * to the server when the submit button is tapped. The switch starts from the first stored User
 * row. A tap starts a worker thread, which posts its reply into the view model's userResponse
 * LiveData. The observer from setupObservers then saves the returned user to Realm, asks the
 * activity to refresh the auth token and retry on a 503 code, or shows an error dialog. The view
 * model's networkInFlight flag is shared by the tap handler and the observer, so a second tap is
 * ignored while a request is pending.
 */
package com.renlemex.renlemex.fragment.dashboard;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProviders;

import com.google.android.material.snackbar.Snackbar;
import com.renlemex.renlemex.R;
import com.renlemex.renlemex.activity.MainActivity;
import com.renlemex.renlemex.data.entity.user.User;
import com.renlemex.renlemex.data.model.SystemBarViewModel;
import com.renlemex.renlemex.data.network.json.onboarding.UserRegistrationResponse;
import com.renlemex.renlemex.utils.ViewUtils;

import io.realm.Realm;

public class ProfileHabitPrivacyFragment extends Fragment {
    //Vars
    private SystemBarViewModel systemBarViewModel;
    /**
     * Scoped to this fragment, so its LiveData values and flags outlive recreation of the view.
     */
    private HabitPrivacyViewModel habitPrivacyViewModel;
    /**
     * Opened on the main thread in onCreateView and closed in onDestroy.
     */
    private Realm realm;
    private Handler handler;
    private SharedPreferences sp;
    private User user;

    //UI references
    private Button btnSubmit;
    private SwitchCompat swPrivacy;
    private View vStatusBarSpace;

    private void setupObservers() {
        habitPrivacyViewModel.userResponse.observe(getViewLifecycleOwner(), new Observer<UserRegistrationResponse>() {
            @Override
            public void onChanged(UserRegistrationResponse userRegistrationResponse) {
                // An unset flag counts as in flight here, so a null response that arrives before
                // any flag was recorded still shows the generic error below.
                boolean networkInFlight;
                if (habitPrivacyViewModel.networkInFlight.getValue() != null) {
                    networkInFlight = habitPrivacyViewModel.networkInFlight.getValue();
                } else {
                    networkInFlight = true;
                }

                if (userRegistrationResponse != null) {
                    if (userRegistrationResponse.isSuccess()) { //Update success
                        Snackbar.make(getView(), R.string.profile_privacy_habits_preference_update_notice, Snackbar.LENGTH_LONG).show();

                        // Only a reply that carries a user object is written locally; otherwise
                        // the flag is just cleared.
                        if (userRegistrationResponse.getData() != null && userRegistrationResponse.getData().getUser() != null) {
                            realm.executeTransactionAsync(new Realm.Transaction() {
                                @Override
                                public void execute(Realm r) {
                                    // Uses the Realm r handed to the async transaction rather than
                                    // the fragment's main-thread instance, because Realm instances
                                    // are confined to the thread that opened them.
                                    r.insertOrUpdate(userRegistrationResponse.getData().getUser());

                                    btnSubmit.setEnabled(false);
                                    // postValue rather than setValue, because the transaction body
                                    // runs off the main thread.
                                    habitPrivacyViewModel.networkInFlight.postValue(false);
                                }
                            });
                        } else {
                            habitPrivacyViewModel.networkInFlight.postValue(false);
                        }
                    } else if (userRegistrationResponse.getError().getCode() == 503) { //503 error catching
                        //Refresh token required
                        String authToken = sp.getString("_authToken", "");

                        // The flag stays true on this path until the retried request is answered,
                        // so taps stay blocked during the token refresh.
                        if (isAdded()) {
                            ((MainActivity) getActivity()).handleRefreshTokenRequest(authToken, false, new Runnable() {
                                @Override
                                public void run() {
                                    // The retry sends the switch's state at refresh time, which
                                    // can differ from the value first sent if the switch was
                                    // toggled meanwhile.
                                    updateHabitPrivacy(swPrivacy.isChecked());
                                }
                            });
                        }
                    } else { //User saving failed from API response
                        habitPrivacyViewModel.networkInFlight.postValue(false);
                        showError(userRegistrationResponse.getError().getDesc());
                    }
                } else {
                    // A null response, for example from a failed network call, shows the generic
                    // error only while a request is recorded as in flight.
                    if (networkInFlight) {
                        showError(getString(R.string.generic_error));
                    }
                }
            }
        });

        systemBarViewModel.statusBarHeight.observe(getViewLifecycleOwner(), new Observer<Integer>() {
            @Override
            public void onChanged(Integer height) {
                // Keeps the spacer view as tall as the status bar height published by the
                // activity-scoped view model.
                ViewUtils.setViewHeight(vStatusBarSpace, height);
            }
        });
    }

    private void showError(String errorMsg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(R.string.generic_error);
        builder.setMessage(errorMsg);

        //Close dialog on button tap
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });

        androidx.appcompat.app.AlertDialog dialog = builder.create();
        dialog.show();
    }

    private void updateHabitPrivacy(final boolean status) {
        // setValue runs synchronously on the main thread, so the flag is already true before the
        // worker starts and before the tap handler can run again.
        habitPrivacyViewModel.networkInFlight.setValue(true);
        // Captured on the main thread so that the worker thread never calls getActivity itself.
        final MainActivity activity = (MainActivity) getActivity();

        //Save privacy settings API call (separate thread)
        //Updated user model response handled by the userResponse observer in setupObservers
        (new Thread(new Runnable() {
            @Override
            public void run() {
                // postValue hands the result to the main thread, where the userResponse observer
                // handles it; a null return reaches the observer as null.
                habitPrivacyViewModel.userResponse.postValue(activity.getNetworking().updateHabitPrivacy(status));
            }
        }, "HABIT_PRIVACY_UPDATE_THREAD")).start();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(R.layout.fragment_profile_habit_privacy, container, false);

        //Initialise vars
        handler = new Handler(Looper.getMainLooper());
        sp = PreferenceManager.getDefaultSharedPreferences(getActivity());

        //Bind UI references
        swPrivacy = rootView.findViewById(R.id.swPrivacy);
        btnSubmit = rootView.findViewById(R.id.btnSubmit);
        vStatusBarSpace = rootView.findViewById(R.id.vStatusBarSpace);

        // onCreateView can run again for the same fragment instance when its view is recreated, so
        // the previous Realm is closed before a new one is opened.
        if (realm != null) {
            realm.close();
        }
        realm = Realm.getDefaultInstance();

        //Viewmodel
        habitPrivacyViewModel = ViewModelProviders.of(this).get(HabitPrivacyViewModel.class);
        systemBarViewModel = ViewModelProviders.of(getActivity()).get(SystemBarViewModel.class);

        user = realm.where(User.class).findFirst();

        //Set back navigation button on toolbar
        Toolbar toolbar = (Toolbar) rootView.findViewById(R.id.tbToolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().onBackPressed();
            }
        });

        // Only the value 1 turns the switch on; for example 0 or 2 leave it off.
        swPrivacy.setChecked(user.getShareHabitCompletion() == 1);

        swPrivacy.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                btnSubmit.setEnabled(true);
            }
        });

        //Disable the submit button if this is the first run
        if (habitPrivacyViewModel.firstRun) {
            btnSubmit.setEnabled(false);
        }

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean networkInFlight;
                // An unset flag counts as idle here, unlike in the observer, so the first tap
                // always sends a request.
                if (habitPrivacyViewModel.networkInFlight.getValue() != null) {
                    networkInFlight = habitPrivacyViewModel.networkInFlight.getValue();
                } else {
                    networkInFlight = false;
                }

                if (!networkInFlight) {
                    updateHabitPrivacy(swPrivacy.isChecked());
                }
            }
        });

        setupObservers();

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Closes the instance opened by the latest onCreateView.
        realm.close();
    }

    @Override
    public void onPause() {
        super.onPause();

        ((MainActivity) getActivity()).showStatusBarSpacer();
    }

    @Override
    public void onResume() {
        // While this screen is visible the status bar is grey and the activity's spacer is hidden;
        // onPause shows the spacer again.
        super.onResume();

        ((MainActivity) getActivity()).setStatusBarColour(getResources().getColor(R.color.greyBackground), true);
        ((MainActivity) getActivity()).hideStatusBarSpacer();
    }

    //Internal classes
    public static class HabitPrivacyViewModel extends ViewModel {
        /**
         * Holds the last server reply; because it outlives the view, a newly registered observer
         * receives that reply again.
         */
        public MutableLiveData<UserRegistrationResponse> userResponse = new MutableLiveData<>();
        /**
         * True while an update request is pending, and null until the first request.
         */
        public MutableLiveData<Boolean> networkInFlight = new MutableLiveData<>();
        /**
         * While true, onCreateView starts the submit button disabled until the switch is changed.
         */
        public boolean firstRun = true;
    }
}
