/*
 * Shows the account's scheduled deletion date, lets the user move it with a date picker, and lets
 * them delete the account at once after a confirmation. The date comes from the first User stored
 * in Realm: it is parsed as yyyy-MM-dd and shown in a friendlier format. A Realm change listener
 * redraws the label whenever that record changes. Both server calls run on named worker threads
 * and post results into LiveData in ProfileAccountDeletionViewModel. The networkInFlight flag
 * drives the blocker overlay, and a 503 from either call refreshes the token and repeats the
 * request. A successful date change writes the returned user to Realm, which fires the listener
 * and updates the label. A successful deletion signs the user out.
 */
package com.renlemex.renlemex.fragment.dashboard;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.TextView;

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
import com.renlemex.renlemex.data.network.json.user.UserDeletionResponse;
import com.renlemex.renlemex.utils.DateUtil;
import com.renlemex.renlemex.utils.ViewUtils;

import io.realm.RealmModel;
import io.realm.Realm;
import io.realm.RealmChangeListener;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class ProfileAccountDeletionFragment extends Fragment {

    private Handler handler;
    private SharedPreferences sharedPreferences;
    /**
     * Opened in onCreateView and closed in onDestroy. The managed user object and its change
     * listener depend on it staying open in between.
     */
    private Realm realm;

    private SystemBarViewModel systemBarViewModel;
    private ProfileAccountDeletionViewModel profileAccountDeletionViewModel;

    private TextView tvDeletionDate;
    /**
     * deletionDate is the parsed stored date and seeds the picker. currentDate is the last picked
     * date, kept so a 503 retry can send it again.
     */
    private Date currentDate, deletionDate;
    private User user;

    private FrameLayout flBlocker;

    private View vStatusBarSpace;
    /**
     * Pattern that the stored deletion date string is parsed with, using the default locale.
     */
    private SimpleDateFormat deletionDateFormatter;

    public ProfileAccountDeletionFragment() {
        deletionDateFormatter = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
    }

    /**
     * Raising the in-flight flag first shows the blocker before the request starts. The response
     * observer clears the flag again.
     */
    private void confirmUserDeletion() {
        profileAccountDeletionViewModel.networkInFlight.postValue(true);
        final MainActivity activity = (MainActivity)getActivity();

        new Thread(new Runnable() {
            @Override
            public void run() {
                UserDeletionResponse response = activity.getNetworking().submitUserDeletion();
                profileAccountDeletionViewModel.userDeletionResponse.postValue(response);
            }
        }, "USER_DELETION_THREAD").start();
    }

    private void setupObservers() {
        profileAccountDeletionViewModel.networkInFlight.observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean isInFlight) {
                if(isInFlight != null) {
                    flBlocker.setVisibility(isInFlight ? View.VISIBLE : View.GONE);
                }
            }
        });

        profileAccountDeletionViewModel.deletionDateResponse.observe(getViewLifecycleOwner(), new Observer<UserRegistrationResponse>() {
            @Override
            public void onChanged(UserRegistrationResponse response) {
                // Captures whether a request was outstanding before clearing the flag. If the
                // response is null and no request was outstanding, the callback returns without a
                // dialog. If a request was outstanding, a null response shows the generic error.
                boolean isInFlight = profileAccountDeletionViewModel.networkInFlight.getValue();
                profileAccountDeletionViewModel.networkInFlight.postValue(false);

                if(response != null) {
                    if(response.isSuccess()) {
                        if(response.getData() != null) {
                            if(response.getData().getUser() != null) {
                                // The async write commits the returned user. The change listener
                                // on the managed user then calls updateDeletionDateFromUser, so
                                // the label updates without further code here.
                                realm.executeTransactionAsync(new Realm.Transaction() {
                                    @Override
                                    public void execute(Realm realm) {
                                        realm.insertOrUpdate(response.getData().getUser());
                                    }
                                });
                            }
                        }

                        return;
                    }
                    else {
                        // 503 means the auth token expired: refresh it and retry
                        if(response.getError() != null && response.getError().getCode() == 503) {
                            String oldToken = sharedPreferences.getString("_authToken", "");
                            if(isAdded()) {
                                ((MainActivity) getActivity()).handleRefreshTokenRequest(oldToken, false, new Runnable() {
                                    @Override
                                    public void run() {
                                        updateDeletionDateToServer(currentDate);
                                    }
                                });
                            }

                            return;
                        }
                        else {
                            // An error with an object shows the server's description. success
                            // false with no error object falls through to the generic message
                            // below.
                            if(response.getError() != null) {
                                showError(response.getError().getDesc());

                                return;
                            }
                        }
                    }
                }
                else if(!isInFlight) {
                    return;
                }

                showError(getString(R.string.error_generic_unknown));
            }
        });

        profileAccountDeletionViewModel.userDeletionResponse.observe(getViewLifecycleOwner(), new Observer<UserDeletionResponse>() {
            @Override
            public void onChanged(UserDeletionResponse response) {
                boolean isInFlight = profileAccountDeletionViewModel.networkInFlight.getValue();
                profileAccountDeletionViewModel.networkInFlight.postValue(false);

                if(response != null) {
                    if(response.isSuccess()) {
                        ((MainActivity)getActivity()).performSignout();

                        return;
                    }
                    else {
                        if(response.getError() != null && response.getError().getCode() == 503) {
                            String oldToken = sharedPreferences.getString("_authToken", "");
                            if(isAdded()) {
                                ((MainActivity) getActivity()).handleRefreshTokenRequest(oldToken, false, new Runnable() {
                                    @Override
                                    public void run() {
                                        confirmUserDeletion();
                                    }
                                });
                            }

                            return;
                        }
                        else {
                            if(response.getError() != null) {
                                showError(response.getError().getDesc());

                                return;
                            }
                        }
                    }
                }
                else if(!isInFlight) {
                    return;
                }

                showError(getString(R.string.error_generic_unknown));
            }
        });

        // Fires when the managed User record changes, including after the async insertOrUpdate
        // above, and re-renders the date label.
        user.addChangeListener(new RealmChangeListener<RealmModel>() {
            @Override
            public void onChange(RealmModel realmModel) {
                updateDeletionDateFromUser();
            }
        });
    }

    /**
     * A simple dialog with the given message and an OK button that only dismisses it.
     */
    private void showError(String errorMessage) {
        androidx.appcompat.app.AlertDialog.Builder errorDialogBuilder = new androidx.appcompat.app.AlertDialog.Builder(getContext());

        errorDialogBuilder.setTitle(R.string.generic_error);
        errorDialogBuilder.setMessage(errorMessage);
        errorDialogBuilder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        androidx.appcompat.app.AlertDialog alertDialog = errorDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Reads the user's deletion date string and sets both deletionDate and the label. Any
     * exception is caught and printed, such as a null string or one not matching yyyy-MM-dd. In
     * that case the label and deletionDate stay as they were.
     */
    private void updateDeletionDateFromUser() {
        try {
            deletionDate = deletionDateFormatter.parse(user.getDeletionDate());

            // Builds the display request from the parsed millis with a "dd MMMM yyyy" base
            // pattern, the default locale and showToday turned off.
            DateUtil.FancyFormatBundle fancyFormatBundle = new DateUtil.FancyFormatBundle.Builder(deletionDate.getTime())
                    .setShowToday(false)
                    .setLocale(Locale.getDefault())
                    .setBaseFormat("dd MMMM yyyy")
                    .build();

            String formattedDateRepresentation = DateUtil.fancyFormatDate(getContext(), fancyFormatBundle);

            tvDeletionDate.setText(formattedDateRepresentation);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Raises the in-flight flag and sends the date on a worker thread. The response goes to
     * deletionDateResponse, where a 503 triggers a retry with currentDate.
     */
    private void updateDeletionDateToServer(Date dateUpdate) {
        profileAccountDeletionViewModel.networkInFlight.postValue(true);
        final MainActivity activity = (MainActivity)getActivity();

        new Thread(new Runnable() {
            @Override
            public void run() {
                UserRegistrationResponse response = activity.getNetworking().updateDeletionDate(dateUpdate);
                profileAccountDeletionViewModel.deletionDateResponse.postValue(response);
            }
        }, "UPDATE_DELETION_DATE_THREAD").start();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(R.layout.fragment_profile_account_deletion, container, false);

        handler = new Handler(Looper.getMainLooper());

        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());

        tvDeletionDate = rootView.findViewById(R.id.tvDeletionDate);
        flBlocker = rootView.findViewById(R.id.flBlocker);
        vStatusBarSpace = rootView.findViewById(R.id.vStatusBarSpace);

        // Opened only if not already set, so a second onCreateView on the same instance reuses the
        // open Realm. onDestroy closes it only once.
        if(realm == null) {
            realm = Realm.getDefaultInstance();
        }

        // The first stored User is used as the current account for both display and the change
        // listener.
        user = realm.where(User.class).findFirst();

        profileAccountDeletionViewModel = ViewModelProviders.of(this).get(ProfileAccountDeletionViewModel.class);
        // Scoped to the activity, so statusBarHeight is shared with the activity and not owned by
        // this fragment.
        systemBarViewModel = ViewModelProviders.of(getActivity()).get(SystemBarViewModel.class);

        final Toolbar tbToolbar = rootView.findViewById(R.id.tbToolbar);

        tbToolbar.setTitle(getString(R.string.profile_privacy_account_deletion));
        tbToolbar.setNavigationIcon(R.drawable.ic_back);
        tbToolbar.setNavigationContentDescription(R.string.accessibility_back);
        tbToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });

        updateDeletionDateFromUser();

        rootView.findViewById(R.id.btnChange).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker opens on the stored deletion date when it was parsed, otherwise on
                // today.
                final Calendar calendar = Calendar.getInstance();

                if(deletionDate != null) {
                    calendar.setTime(deletionDate);
                }

                new DatePickerDialog(getContext(), new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        calendar.set(Calendar.YEAR, year);
                        // DatePickerDialog reports zero-based months, the same convention as
                        // Calendar.MONTH, so the value is stored as given. The hour and minute
                        // keep the calendar's existing values.
                        calendar.set(Calendar.MONTH, month);
                        calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                        // Saved before sending so the 503 retry path can resend the same date.
                        currentDate = calendar.getTime();

                        updateDeletionDateToServer(currentDate);
                    }
                }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });

        rootView.findViewById(R.id.btnDelete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                androidx.appcompat.app.AlertDialog.Builder confirmationDialogBuilder = new androidx.appcompat.app.AlertDialog.Builder(getContext());

                confirmationDialogBuilder.setTitle("Warning!");
                confirmationDialogBuilder.setMessage("This action cannot be reverted and all data will be lost. Are you sure you want to delete your account?");

                confirmationDialogBuilder.setPositiveButton("Delete Account", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The deletion request is sent only after the user picks "Delete Account";
                        // the cancel button just dismisses the dialog.
                        confirmUserDeletion();

                        dialog.dismiss();
                    }
                });

                confirmationDialogBuilder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                androidx.appcompat.app.AlertDialog alertDialog = confirmationDialogBuilder.create();
                alertDialog.show();
            }
        });

        setupObservers();

        // Sizes the spacer view to the status bar height published by the activity's shared model.
        systemBarViewModel.statusBarHeight.observe(getViewLifecycleOwner(), new Observer<Integer>() {
            @Override
            public void onChanged(Integer statusBarHeight) {
                ViewUtils.setViewHeight(vStatusBarSpace, statusBarHeight);
            }
        });

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Closing in onDestroy instead of onDestroyView keeps the Realm open across view
        // recreation while the fragment lives.
        realm.close();
    }

    @Override
    public void onPause() {
        super.onPause();

        ((MainActivity)getActivity()).hideStatusBarSpacer();
    }

    @Override
    public void onResume() {
        super.onResume();

        ((MainActivity)getActivity()).setStatusBarColour(getResources().getColor(R.color.greyBackground), true);
        ((MainActivity)getActivity()).hideStatusBarSpacer();
    }

    /**
     * The fields are private, but the enclosing fragment can still reach them because this is a
     * nested class. Worker threads write the two response fields with postValue.
     */
    public static class ProfileAccountDeletionViewModel extends ViewModel {
        private MutableLiveData<Boolean> networkInFlight;
        private MutableLiveData<UserRegistrationResponse> deletionDateResponse;
        private MutableLiveData<UserDeletionResponse> userDeletionResponse;

        public ProfileAccountDeletionViewModel() {
            networkInFlight = new MutableLiveData<>();
            deletionDateResponse = new MutableLiveData<>();
            userDeletionResponse = new MutableLiveData<>();
        }
    }

}
