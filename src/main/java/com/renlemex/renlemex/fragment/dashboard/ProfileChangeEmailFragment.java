/*
 * Runs the screen where the user changes their email address. Submit checks the input against
 * Android's email pattern, then sends the update on a background thread, and the response is
 * posted into a ViewModel scoped to the activity. Observers on that ViewModel show a blocking
 * overlay while a request is in flight. On success they store the returned user in Realm and move
 * to the email verification screen; on failure they show an error dialog. The header image shrinks
 * with scrolling through ViewUtils, and the status bar spacer takes its height from MainActivity.
 * setupObservers runs last in onCreateView, after every view field is bound.
 */
package com.renlemex.renlemex.fragment.dashboard;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProviders;

import com.bumptech.glide.Glide;

import com.renlemex.renlemex.R;
import com.renlemex.renlemex.activity.MainActivity;
import com.renlemex.renlemex.data.model.SystemBarViewModel;
import com.renlemex.renlemex.data.network.json.user.MeResponse;
import com.renlemex.renlemex.fragment.onboard.OnboardEmailVerifyFragment;
import com.renlemex.renlemex.navigator.Navigator;
import com.renlemex.renlemex.utils.UserUtil;
import com.renlemex.renlemex.utils.ViewUtils;

import io.realm.Realm;

public class ProfileChangeEmailFragment extends Fragment {
    private FrameLayout flBlocker;
    private View vStatusBarSpace;
    private TextView tvTitle;
    private NestedScrollView svContent;
    private ImageView ivImage;
    private EditText etEmail;

    /**
     * scrollY holds the latest scroll offset, imageHeight is the header height taken from a
     * dimension resource, and imageWidthSmallest is the image width read once after layout; all
     * three feed each resize of the header image.
     */
    private int scrollY, imageHeight, imageWidthSmallest;

    private Handler handler;

    private SystemBarViewModel systemBarViewModel;
    /**
     * Taken from the activity rather than the fragment, so its in-flight flag and response outlive
     * a recreated view and are shared with anything else that asks the same activity for this
     * class.
     */
    private ProfileChangeEmailViewModel profileChangeEmailViewModel;

    /**
     * Define observers to handle results of ViewModel activities.
     */
    private void setupObservers() {
        /*
         * Handle the network status updates of the ViewModel so we can disable buttons
         * to prevent multiple network requests, and notify the user using appropriate loading animation.
         */
        profileChangeEmailViewModel.networkInFlight.removeObservers(this);
        // These observers are tied to the fragment, and onCreateView can run again for the same
        // instance, so the old observer is removed first to keep a single one.
        profileChangeEmailViewModel.networkInFlight.observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean inFlight) {
                int flblockerVisibility = View.GONE;

                if (inFlight != null && inFlight) {
                    // Block navigation/use of the activity.
                    flblockerVisibility = View.VISIBLE;
                }

                flBlocker.setVisibility(flblockerVisibility);
            }
        });

        /*
         * Handle the update email response, showing error if required, or navigating to the email verification screen.
         */
        profileChangeEmailViewModel.emailChangeResponse.removeObservers(this);
        profileChangeEmailViewModel.emailChangeResponse.observe(this, new Observer<MeResponse>() {
            @Override
            public void onChanged(final MeResponse meResponse) {
                // Whether to show an error starts from whether a request was in flight. When the
                // null written further down re-triggers this observer, the flag is already false,
                // so nothing is shown.
                boolean showGenericError = profileChangeEmailViewModel.networkInFlight.getValue();
                String errorMessage = null;
                // Cleared before any branch so the overlay hides on every outcome, success or
                // failure.
                profileChangeEmailViewModel.networkInFlight.setValue(false);

                if (meResponse != null) {
                    // Request handled with a response from the server
                    if (meResponse.isSuccess()) {
                        // Update the user with the new information first.
                        if (meResponse.getData() != null && meResponse.getData().getUser() != null) {
                            Realm realmInstance = Realm.getDefaultInstance();
                            try {
                            realmInstance.executeTransaction(new Realm.Transaction() {
                                @Override
                                public void execute(Realm realm) {
                                    // The user is replaced inside the write transaction, and
                                    // navigation is posted to the handler, so it runs on the main
                                    // thread only after this synchronous transaction has committed
                                    // and returned.
                                    UserUtil.replaceUser(getContext(), realm, meResponse.getData().getUser());

                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            Bundle bundle = new Bundle();
                                            bundle.putInt("_mode", 2);

                                            Fragment to = new OnboardEmailVerifyFragment();
                                            to.setArguments(bundle);

                                            // Pops the current back stack entry, then shows the
                                            // verification fragment under the
                                            // "_profileLandingFragment" back stack tag.
                                            Navigator.Builder(getActivity())
                                                    .popLastBackstackTag()
                                                    .setFragment(to)
                                                    .setBackstackTag("_profileLandingFragment")
                                                    .setTransitionPreset(4)
                                                    .navigate();
                                        }
                                    });

                                }
                            });
                            } finally {
                                realmInstance.close();
                            }
                        }

                        // Any successful response suppresses the dialog, even one with no user
                        // data, which also skips storage and navigation.
                        showGenericError = false;
                    } else {
                        // The server's own description is kept and later shown in place of the
                        // generic text, but only when the request was in flight.
                        errorMessage = meResponse.getError().getDesc();
                    }

                    // Purge the stored response to avoid responding to this LiveData again
                    profileChangeEmailViewModel.emailChangeResponse.setValue(null);
                }

                if (showGenericError) {
                    if (errorMessage == null) {
                        errorMessage = getString(R.string.error_generic_unknown);
                    }

                    // Show the server error, or a generic localized one.
                    showError(errorMessage);
                }
            }
        });
    }

    private void setupStatusBar() {
        // The cast requires this fragment to be hosted by MainActivity, which supplies the status
        // bar height.
        int statusbarHeight = ((MainActivity) getActivity()).getStatusBarHeight();
        ViewGroup.LayoutParams p = vStatusBarSpace.getLayoutParams();
        p.height = statusbarHeight;
        vStatusBarSpace.setLayoutParams(p);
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
        builder.show();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(R.layout.fragment_profile_change_email, container, false);

        vStatusBarSpace = view.findViewById(R.id.vStatusBarSpace);
        tvTitle = (TextView) view.findViewById(R.id.tvTitle);
        ivImage = (ImageView) view.findViewById(R.id.ivImage);
        svContent = (NestedScrollView) view.findViewById(R.id.svContent);
        etEmail = (EditText) view.findViewById(R.id.etEmail);
        flBlocker = (FrameLayout) view.findViewById(R.id.flBlocker);

        handler = new Handler();

        // Set up the preferred viewmodel and create new, or retain existing.
        systemBarViewModel = ViewModelProviders.of(getActivity()).get(SystemBarViewModel.class);
        profileChangeEmailViewModel = ViewModelProviders.of(getActivity()).get(ProfileChangeEmailViewModel.class);

        setupStatusBar();
        // Observed with the view's lifecycle, so the spacer is resized whenever the reported
        // height changes while this view exists.
        systemBarViewModel.statusBarHeight.observe(getViewLifecycleOwner(), new Observer<Integer>() {
            @Override
            public void onChanged(Integer statusBarHeight) {
                setupStatusBar();
            }
        });

        imageHeight = (int) getResources().getDimension(R.dimen.common_paralax_header_image_height);
        // The title starts at 80% of the header height, so a 200 px header gives 160 px of top
        // padding.
        tvTitle.setPadding(0, (int) (imageHeight * 0.8f), 0, 0);

        Glide.with(getContext())
                .load(Integer.valueOf(R.drawable.bg_onboarding_header_1_purple))
                .into(ivImage);

        // Deferred through the handler so the width is read after the current main-thread message,
        // once layout has had a chance to measure the image.
        handler.post(new Runnable() {
            @Override
            public void run() {
                imageWidthSmallest = ivImage.getMeasuredWidth();
                ViewUtils.sizeParallaxImageView(ivImage, imageHeight, scrollY, imageWidthSmallest, null);
            }
        });

        svContent.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // Stored so the deferred sizing and later scroll events both use the latest
                // offset.
                ProfileChangeEmailFragment.this.scrollY = scrollY;
                ViewUtils.sizeParallaxImageView(ivImage, imageHeight, scrollY, imageWidthSmallest, null);
            }
        });

        view.findViewById(R.id.ibClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Navigator.Builder(getActivity())
                        .popLastBackstackTag()
                        .navigate();
            }
        });

        view.findViewById(R.id.btnSubmit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String email = etEmail.getText().toString();
                // Input that does not match Patterns.EMAIL_ADDRESS only shows a dialog and sends
                // no request.
                if (Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                    submitEmailChangeOverNetwork(email);
                } else {
                    showError(getString(R.string.login_error_email_invalid));
                }
            }
        });

        setupObservers();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        ((MainActivity) getActivity()).setStatusBarColour(getResources().getColor(R.color.black), false);
    }

    @Override
    public void onStart() {
        // The activity's spacer is hidden while this screen is started, because this layout draws
        // its own, and onStop restores it for other screens.
        super.onStart();
        ((MainActivity) getActivity()).hideStatusBarSpacer();
    }

    @Override
    public void onStop() {
        super.onStop();
        ((MainActivity) getActivity()).showStatusBarSpacer();
    }

    /**
     * Network request to submit the update email request
     *
     * @param email valid email address
     */
    private void submitEmailChangeOverNetwork(final String email) {
        // Stops a second submission while one is running; a null flag counts as not in flight.
        if (profileChangeEmailViewModel.networkInFlight.getValue() != null && profileChangeEmailViewModel.networkInFlight.getValue()) {
            // Already in flight, do nothing.
            return;
        }

        // Set synchronously on the main thread so a rapid second tap already sees it. The activity
        // is captured before starting the thread so the worker keeps a reference to it.
        profileChangeEmailViewModel.networkInFlight.setValue(true);
        final MainActivity activity = (MainActivity) getActivity();

        new Thread(new Runnable() {
            @Override
            public void run() {
                // postValue is used because this runs off the main thread; the observer receives
                // the value on the main thread.
                profileChangeEmailViewModel.emailChangeResponse.postValue(
                        activity.getNetworking().submitUpdateEmail(email)
                );
            }
        }).start();
    }

    /**
     * Public and static, with a no-argument constructor, so ViewModelProviders can create it by
     * reflection.
     */
    public static class ProfileChangeEmailViewModel extends ViewModel {
        public MutableLiveData<Boolean> networkInFlight = new MutableLiveData<>();
        public MutableLiveData<MeResponse> emailChangeResponse = new MutableLiveData<>();
    }
}
