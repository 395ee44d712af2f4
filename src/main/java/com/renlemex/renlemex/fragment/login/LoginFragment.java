/*
 * Collects an email address, checks it locally, and requests a pre-auth token for it on a worker
 * thread. The result comes back through an activity-scoped LoginViewModel. The worker posts to
 * preAuthResponse, and the observer from setupObservers clears the networkInFlight flag that
 * drives the blocking overlay. On success with data it stores the token and support address in
 * default SharedPreferences and moves to email verification; on failure it shows an error dialog.
 * That dialog appears only if the observer finds that a request was in flight.
 */
package com.renlemex.renlemex.fragment.login;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProviders;

import com.renlemex.renlemex.R;
import com.renlemex.renlemex.activity.MainActivity;
import com.renlemex.renlemex.data.network.json.login.PreAuthTokenResponse;
import com.renlemex.renlemex.fragment.onboard.OnboardEmailVerifyFragment;
import com.renlemex.renlemex.navigator.Navigator;

import java.util.regex.Matcher;

public class LoginFragment extends Fragment {

    public static final String BACKSTACK_TAG = "_loginFragment";

    /**
     * Held by the activity rather than the fragment, so both values outlive this fragment's view
     * and are redelivered to each new observer; networkInFlight stays null until the first submit.
     */
    public static class LoginViewModel extends ViewModel {
        public MutableLiveData<Boolean> networkInFlight = new MutableLiveData<>();
        public MutableLiveData<PreAuthTokenResponse> preAuthResponse = new MutableLiveData<>();
    }

    private FrameLayout flBlocker;
    private EditText etEmail;
    private LoginViewModel loginViewModel;

    /**
     * Both observers are tied to the view lifecycle, so they stop when the view is destroyed and
     * each new view registers a fresh pair.
     */
    private void setupObservers() {
        loginViewModel.preAuthResponse.observe(getViewLifecycleOwner(), new Observer<PreAuthTokenResponse>() {
            @Override
            public void onChanged(PreAuthTokenResponse preAuthTokenResponse) {
                // Read before clearing so the failure branch below knows whether this value
                // answers a pending request; a null flag counts as not pending.
                boolean networkInFlight = false;
                if (loginViewModel.networkInFlight.getValue() != null) {
                    networkInFlight = loginViewModel.networkInFlight.getValue();
                }
                // Cleared for every delivered value, including a null response, which hides the
                // overlay.
                loginViewModel.networkInFlight.postValue(false);

                if (preAuthTokenResponse != null) {
                    if (preAuthTokenResponse.isSuccess()) {
                        if (preAuthTokenResponse.getData() != null) {
                            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
                            SharedPreferences.Editor prefsEditor = prefs.edit();
                            prefsEditor.putString("_onboardingEmailVerificationToken", preAuthTokenResponse.getData().getPreAuthToken());
                            prefsEditor.putString("_supportEmailAddress", preAuthTokenResponse.getData().getSupportEmail());
                            // apply writes to disk in the background, but the new values are
                            // visible to readers of these preferences at once.
                            prefsEditor.apply();

                            Bundle args = new Bundle();
                            args.putString("_emailAddress", preAuthTokenResponse.getData().getEmail());
                            Fragment fragment = new OnboardEmailVerifyFragment();
                            fragment.setArguments(args);

                            // Cleared before navigating because the activity-scoped LiveData would
                            // otherwise hand this success to the observer of a later view of this
                            // fragment and repeat the navigation; the null delivery this causes
                            // only clears the flag.
                            loginViewModel.preAuthResponse.setValue(null);
                            Navigator.Builder(getActivity())
                                    .setFragment(fragment)
                                    .setBackstackTag(BACKSTACK_TAG)
                                    .setTransitionPreset(1)
                                    .navigate();
                        }
                    } else {
                        // A failure redelivered to a new view arrives with the flag already false,
                        // so an old error is not shown again.
                        if (networkInFlight) {
                            showError(preAuthTokenResponse.getError().getDesc());
                        }
                    }
                }
            }
        });
        loginViewModel.networkInFlight.observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean networkInFlight) {
                if (networkInFlight != null) {
                    flBlocker.setVisibility((networkInFlight ? View.VISIBLE : View.GONE));
                }
            }
        });
    }

    private void showError(String errorDesc) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(R.string.generic_error);
        builder.setMessage(errorDesc);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        androidx.appcompat.app.AlertDialog dialog = builder.create();
        dialog.show();
    }

    private void submitLoginRequest() {
        // postValue from the main thread defers the update to a later main-loop pass, so the
        // overlay appears shortly after the tap rather than inside this call.
        loginViewModel.networkInFlight.postValue(true);
        final String email = etEmail.getText().toString();
        // Fetched on the main thread before the worker starts, so the worker never calls back into
        // the fragment; the cast assumes the host is MainActivity.
        final MainActivity activity = (MainActivity)getActivity();
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs off the main thread, so postValue is required; setValue would throw here.
                loginViewModel.preAuthResponse.postValue(activity.getNetworking().getPreAuthToken(email));
            }
        }, "LOGIN_THREAD");
        thread.start();
    }

    private boolean validateForm() {
        int errorStringResId = -1;

        if (etEmail.getText().toString().isEmpty()) {
            errorStringResId = R.string.login_error_email_empty;
        } else {
            String email = etEmail.getText().toString();
            Matcher m = Patterns.EMAIL_ADDRESS.matcher(email);
            if (!m.matches()) {
                errorStringResId = R.string.login_error_email_invalid;
            }
        }

        if (errorStringResId != -1) {
            showError(getString(errorStringResId));
            return false;
        } else {
            return true;
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View root = getLayoutInflater().inflate(R.layout.fragment_login, container, false);
        etEmail = root.findViewById(R.id.etEmail);
        flBlocker = root.findViewById(R.id.flBlocker);
        // Scoped to the activity, so a new LoginFragment instance in the same activity sees the
        // previous request's flag and response.
        loginViewModel = ViewModelProviders.of(getActivity()).get(LoginViewModel.class);

        Toolbar toolbar = root.findViewById(R.id.tbToolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });

        View btnSubmit = root.findViewById(R.id.btnSubmit);
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Invalid input only shows a dialog; no request is sent and the in-flight flag is
                // left untouched.
                if (validateForm()) {
                    submitLoginRequest();
                }
            }
        });

        setupObservers();
        return root;
    }

    @Override
    public void onResume() {
        // Re-applied on every resume because other screens, such as the onboarding consent screen,
        // set a transparent colour in their own onResume.
        super.onResume();
        ((MainActivity)getActivity()).setStatusBarColour(getResources().getColor(R.color.white), true);
    }

}
