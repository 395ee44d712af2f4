/*
 * Runs the screen where the user turns email contact permission on or off. The switch starts from
 * the first stored Realm User, and submit sends its state on a background thread, posting the
 * result into a ViewModel scoped to this fragment. The response observer hides the overlay, then
 * either writes the returned user to Realm and goes back, or handles a 503 by refreshing the auth
 * token and resubmitting, or shows an error dialog. One Realm instance is opened on the first view
 * creation and is reused by later views until onDestroy closes it.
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
import android.widget.FrameLayout;

import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProviders;

import com.renlemex.renlemex.R;
import com.renlemex.renlemex.activity.MainActivity;
import com.renlemex.renlemex.data.entity.user.User;
import com.renlemex.renlemex.data.model.SystemBarViewModel;
import com.renlemex.renlemex.data.network.json.onboarding.UserRegistrationResponse;
import com.renlemex.renlemex.utils.ViewUtils;

import io.realm.Realm;

public class ProfileContactPreferenceFragment extends Fragment {
    /**
     * Default shared preferences, read for the stored "_authToken" when a token refresh is needed.
     */
    private SharedPreferences sp;

    private SystemBarViewModel systemBarViewModel;

    private Handler handler;

    private SwitchCompat scEmailPermission;
    private FrameLayout flBlocker;
    private ProfileContactPreferenceViewModel profileContactPreferenceViewModel;
    private View vStatusBarSpace;
    /**
     * Lives as long as the fragment rather than its view. A null value here marks the first call
     * to onCreateView.
     */
    private Realm realm;

    private void setupObservers(boolean firstView) {
        // Bound to the view lifecycle, so it goes away with each view and is added again for a new
        // one. Null values are ignored.
        profileContactPreferenceViewModel.networkInFlight.observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean inFlight) {
                if (inFlight != null) {
                    flBlocker.setVisibility(inFlight ? View.VISIBLE : View.GONE);
                }
            }
        });

        // Kept with the fragment and registered once, so a view created again neither adds
        // another observer nor gets the last response again.
        if (firstView) {
            profileContactPreferenceViewModel.updateResponse.observe(this, new Observer<UserRegistrationResponse>() {
                @Override
                public void onChanged(final UserRegistrationResponse response) {
                    // A null response reaching this observer produces an error only if a request
                    // was actually in flight.
                    boolean showGenericError = profileContactPreferenceViewModel.networkInFlight.getValue();
                    profileContactPreferenceViewModel.networkInFlight.setValue(false);

                    if (response != null) {
                        if (response.isSuccess()) {
                            if (response.getData() != null && response.getData().getUser() != null) {
                                // The write runs on a background Realm thread, and onSuccess comes
                                // back after the commit, so the screen closes only once the user
                                // is stored. A success without user data neither writes nor
                                // navigates.
                                realm.executeTransactionAsync(new Realm.Transaction() {
                                    @Override
                                    public void execute(Realm realm) {
                                        // Update the user in the database
                                        realm.insertOrUpdate(response.getData().getUser());
                                    }
                                }, new Realm.Transaction.OnSuccess() {
                                    @Override
                                    public void onSuccess() {
                                        // Navigate back
                                        getActivity().onBackPressed();
                                    }
                                });
                            }
                        } else {
                            // A 503 error code leads to a token refresh through MainActivity and
                            // then a full resubmit, which reads the switch again. The refresh
                            // happens only while the fragment is still attached to its activity.
                            if (response.getError() != null && response.getError().getCode() == 503) {
                                // Refresh the auth token, then retry the submission
                                final String authToken = sp.getString("_authToken", "");

                                if (isAdded()) {
                                    ((MainActivity) getActivity()).handleRefreshTokenRequest(authToken, false, new Runnable() {
                                        @Override
                                        public void run() {
                                            submitPreferences();
                                        }
                                    });
                                }
                            } else if (response.getError() != null) {
                                showError(response.getError().getDesc());
                            } else {
                                showError(getString(R.string.error_generic_unknown));
                            }
                        }
                    } else {
                        if (showGenericError) {
                            showError(getString(R.string.error_generic_unknown));
                        }
                    }
                }
            });
        }

        systemBarViewModel.statusBarHeight.observe(getViewLifecycleOwner(), new Observer<Integer>() {
            @Override
            public void onChanged(Integer statusBarHeight) {
                // Resize the status bar spacer to the new status bar height
                ViewUtils.setViewHeight(vStatusBarSpace, statusBarHeight);
            }
        });
    }

    private void showError(String message) {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(getContext());
        builder.setTitle(R.string.generic_error);
        builder.setMessage(message);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(R.layout.fragment_profile_contact_preference, container, false);

        handler = new Handler(Looper.getMainLooper());

        sp = PreferenceManager.getDefaultSharedPreferences(getActivity());

        scEmailPermission = (SwitchCompat) view.findViewById(R.id.scEmailPermission);
        flBlocker = (FrameLayout) view.findViewById(R.id.flBlocker);
        vStatusBarSpace = view.findViewById(R.id.vStatusBarSpace);

        // The realm field survives view recreation, so this is true only on this instance's first
        // onCreateView, which opens Realm and registers the fragment-bound response observer.
        final boolean firstView = realm == null;
        if (firstView) {
            realm = Realm.getDefaultInstance();
        }

        // Scoped to this fragment, so its state is kept across view recreation but not shared with
        // other screens, unlike the activity-scoped SystemBarViewModel.
        profileContactPreferenceViewModel = ViewModelProviders.of(this).get(ProfileContactPreferenceViewModel.class);
        systemBarViewModel = ViewModelProviders.of(getActivity()).get(SystemBarViewModel.class);

        ((Toolbar) view.findViewById(R.id.tbToolbar)).setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().onBackPressed();
            }
        });

        view.findViewById(R.id.btnSubmit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitPreferences();
            }
        });

        // Only the first User row is read. The switch is on when its permission equals 1, and
        // keeps its layout default if no user is stored.
        User user = realm.where(User.class).findFirst();

        if (user != null) {
            scEmailPermission.setChecked(user.getContactPermission() == 1);
        }

        setupObservers(firstView);

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Closes the instance opened on the first view, matching the fragment's whole lifetime.
        realm.close();
    }

    @Override
    public void onPause() {
        // Restores the activity's spacer when leaving, balancing the hide in onResume.
        super.onPause();

        ((MainActivity) getActivity()).showStatusBarSpacer();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Update colours on the main activity
        ((MainActivity) getActivity()).setStatusBarColour(getResources().getColor(R.color.greyBackground), true);
        ((MainActivity) getActivity()).hideStatusBarSpacer();
    }

    private void submitPreferences() {
        // postValue works from any thread, and this method is also run by the token-refresh
        // callback.
        profileContactPreferenceViewModel.networkInFlight.postValue(true);

        final MainActivity activity = (MainActivity) getActivity();

        new Thread(new Runnable() {
            @Override
            public void run() {
                // The switch state is read when the worker runs, and the response is posted back
                // for the main-thread observer.
                profileContactPreferenceViewModel.updateResponse.postValue(
                        activity.getNetworking().updateContactPermission(
                                scEmailPermission.isChecked()
                        )
                );
            }
        }, "CONTACT_PREFERENCES_UPDATE_THREAD").start();
    }

    public static class ProfileContactPreferenceViewModel extends ViewModel {
        public MutableLiveData<Boolean> networkInFlight = new MutableLiveData<>();
        public MutableLiveData<UserRegistrationResponse> updateResponse = new MutableLiveData<>();
    }
}
