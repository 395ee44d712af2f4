/*
 * Shows a waiting screen while the user's auth and refresh tokens are renewed, and then hands
 * control back to MainActivity. onCreateView wires the activity-scoped view model's observer
 * before it starts a request, or shows the no-network view if the network is down. updateAuthToken
 * does the network call on a background thread and posts the result into the view model. The
 * observer encrypts and stores both tokens in default shared preferences, then calls
 * MainActivity.onTokenUpdated with the intent passed in the arguments. Failures lead to a retry
 * button that repeats the same request.
 */
package com.renlemex.renlemex.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProviders;

import com.renlemex.renlemex.R;
import com.renlemex.renlemex.activity.MainActivity;
import com.renlemex.renlemex.data.network.json.UpdateTokenResponse;
import com.renlemex.renlemex.utils.EncryptionUtils;

public class UpdateAuthTokenFragment extends Fragment {

    /**
     * Scoped to the activity, so a response posted while the fragment's view is being recreated is
     * still delivered to the next observer.
     */
    public static class UpdateTokenViewModel extends ViewModel {
        public MutableLiveData<UpdateTokenResponse> updateTokenResponse = new MutableLiveData<>();
        public MutableLiveData<Boolean> networkInFlight = new MutableLiveData<>();
    }

    public static final String ARG_INTENT = "_intent";
    public static final String TAG = UpdateAuthTokenFragment.class.getName();

    private UpdateTokenViewModel viewModel;
    private Button btnTryAgain;
    private Handler handler;
    private Intent intent;
    private ProgressBar pbProgress;
    private TextView tvText;


    /**
     * Swaps the spinner for the retry button; pressing it restores the progress state before
     * sending a new request.
     */
    private void handleNoNetworkView() {
        pbProgress.setVisibility(View.GONE);
        btnTryAgain.setVisibility(View.VISIBLE);
        tvText.setText(getString(R.string.no_internet_connection));
        btnTryAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pbProgress.setVisibility(View.VISIBLE);
                btnTryAgain.setVisibility(View.GONE);
                tvText.setText(getString(R.string.updating_app_msg));
                updateAuthToken();
            }
        });
    }

    /**
     * Removing the old observers first keeps repeated onCreateView calls from stacking observers
     * on the shared view model.
     */
    private void setupObservers() {
        viewModel.updateTokenResponse.removeObservers(this);
        viewModel.updateTokenResponse.observe(this, new Observer<UpdateTokenResponse>() {
            @Override
            public void onChanged(final UpdateTokenResponse response) {
                // Records whether a request was pending before the flag is cleared, so a null
                // response can tell a finished request from a plain reset.
                final boolean hadValue = (viewModel.networkInFlight.getValue() != null) && viewModel.networkInFlight.getValue();
                viewModel.networkInFlight.postValue(false);

                // Traced: null with a request pending shows the retry view; null with none pending
                // returns quietly; a non-null unsuccessful response shows the retry view; only a
                // successful response goes on.
                if (response == null ? hadValue : !response.isSuccess()) { //show the no-network view on failure, or on a missing response while a request was in flight
                    handleNoNetworkView();
                    return;
                }

                if (response == null) {
                    return;
                }

                if (response.getData() != null) {
                    // Each token is encrypted under its own key name and IV preference name; a
                    // null result counts as failure.
                    String encryptedAuthToken = EncryptionUtils.encryptAuthToken(response.getData().getAuthToken(), "tokenKey",
                            "_encryptionIv", PreferenceManager.getDefaultSharedPreferences(getContext()));
                    String encryptedRefreshToken = EncryptionUtils.encryptAuthToken(response.getData().getRefreshToken(), "refreshKey",
                            "_refreshEncryptionIv", PreferenceManager.getDefaultSharedPreferences(getContext()));

                    if (encryptedAuthToken != null && encryptedRefreshToken != null) { //store the tokens only if both were encrypted
                        // commit writes synchronously, so the tokens are stored before the
                        // activity is told to continue.
                        PreferenceManager.getDefaultSharedPreferences(getContext())
                                .edit()
                                .putString("_authToken", encryptedAuthToken)
                                .putString("_refreshToken", encryptedRefreshToken)
                                .putBoolean("_authTokenEncrypted", true)
                                .commit();
                    } else {
                        // Reuses the retry layout but replaces its message with the generic error
                        // text.
                        handleNoNetworkView();
                        tvText.setText(getString(R.string.generic_error));
                        return;
                    }

                    // Clears the value so an observer attached later does not store the same
                    // tokens again or call onTokenUpdated a second time.
                    viewModel.updateTokenResponse.setValue(null); // clear the handled response
                    // Posting to the main looper defers the activity callback until the current
                    // LiveData dispatch has finished.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ((MainActivity) getActivity()).onTokenUpdated(intent);
                        }
                    }, 0);
                }
            }
        });
    }

    /**
     * Builds a dialog whose positive button dismisses it and sends a new token request; the
     * negative button only dismisses.
     */
    private void showError(String errorMsg) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(getContext());
        dialog.setTitle(R.string.generic_error);
        dialog.setMessage(errorMsg);
        dialog.setPositiveButton("Try again?", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                updateAuthToken();
            }
        });
        dialog.setNegativeButton(R.string.generic_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialog.create().show();
    }

    private void updateAuthToken() {
        // Set on the main thread before the worker starts, so the observer sees the request as
        // pending when the response arrives.
        viewModel.networkInFlight.setValue(true);
        // The activity is captured here because getActivity is not called from the worker thread.
        final MainActivity activity = (MainActivity) getActivity();
        (new Thread(new Runnable() {
            @Override
            public void run() {
                UpdateTokenResponse response = activity.getNetworking().updateAuthToken();
                // postValue hands the result back to the main thread, where the observer runs.
                viewModel.updateTokenResponse.postValue(response);
            }
        }, "TOKEN_UPDATE_THREAD")).start();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View rootView = getLayoutInflater().inflate(R.layout.fragment_refresh_auth_token, container, false);
        handler = new Handler(Looper.getMainLooper());

        tvText = (TextView) rootView.findViewById(R.id.tvText);
        btnTryAgain = (Button) rootView.findViewById(R.id.btnTryAgain);
        pbProgress = (ProgressBar) rootView.findViewById(R.id.pbProgress);

        // Uses the activity as owner so the view model outlives this fragment's view.
        viewModel = ViewModelProviders.of(getActivity()).get(UpdateTokenViewModel.class);

        if (getArguments() != null) {
            intent = getArguments().getParcelable(ARG_INTENT);
        }

        // Observers are attached before any request starts, so a fast response can't arrive with
        // no observer in place.
        setupObservers();

        if (((MainActivity)getActivity()).getNetworking().isNetworkAvailable()) {
            updateAuthToken();
        } else {
            handleNoNetworkView();
        }

        return rootView;
    }

}
