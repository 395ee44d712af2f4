/*
 * Shows the introduction screen for one of two breathing exercises, chosen by an integer mode
 * argument; setupView sets the title, description and backdrop image. The done button opens the
 * matching exercise fragment. The share button shares the support service for the mode, which is
 * fetched on a background thread and handed back to the main thread; until it arrives, fixed
 * details are shared. getServiceId links the mode to the service id used by both the fetch and the
 * fallback share. setupStatusBar runs on creation, on every status bar height change and on each
 * resume, keeping the status bar black and sizing this screen's own spacer.
 */
package com.renlemex.renlemex.fragment.support.helpnow.breathing;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

import com.renlemex.renlemex.R;
import com.renlemex.renlemex.activity.MainActivity;
import com.renlemex.renlemex.data.entity.support.SupportService;
import com.renlemex.renlemex.data.entity.user.User;
import com.renlemex.renlemex.data.model.SystemBarViewModel;
import com.renlemex.renlemex.data.network.json.support.SupportServiceResponse;
import com.renlemex.renlemex.navigator.Navigator;
import com.renlemex.renlemex.utils.ShareUtil;
import com.renlemex.renlemex.utils.UserUtil;
import com.renlemex.renlemex.utils.ViewUtils;

public class BreathingIntroFragment extends Fragment {

    /**
     * Used as the back-stack tag for whichever exercise is opened from here, in either mode.
     */
    public static final String BACKSTACK_TAG = "_fourSevenEightBreathingIntroFragment";

    /**
     * Bundle key for the mode; callers put MODE_BELLY_BREATHING or MODE_FOUR_SEVEN_EIGHT_BREATHING
     * under it.
     */
    public static final String ARG_MODE = "_mode";

    public static final int MODE_BELLY_BREATHING = 1;
    public static final int MODE_FOUR_SEVEN_EIGHT_BREATHING = 2;

    private View vStatusBarSpacer;
    private ImageView ivBackdrop;
    private TextView tvTitle;
    private TextView tvDescription;

    /**
     * Stays on belly breathing when there are no arguments or the key is absent.
     */
    private int mode = MODE_BELLY_BREATHING;

    private SystemBarViewModel systemBarViewModel;
    private SupportService service;

    private Handler handler;

    @Nullable
    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View v =
                inflater.inflate(
                        R.layout.fragment_breathing_four_seven_eight_intro, container, false);

        vStatusBarSpacer = v.findViewById(R.id.vStatusBarSpace);
        ivBackdrop = v.findViewById(R.id.ivBackdrop);
        tvTitle = v.findViewById(R.id.tvTitle);
        tvDescription = v.findViewById(R.id.tvDescription);

        if (getArguments() != null) {
            mode = getArguments().getInt(ARG_MODE, mode);
        }

        handler = new Handler();
        systemBarViewModel = ViewModelProviders.of(getActivity()).get(SystemBarViewModel.class);

        Toolbar toolbar = v.findViewById(R.id.tbToolbar);
        // Tints the existing navigation icon white and gives it an accessibility description.
        toolbar.setNavigationIcon(ViewUtils.tintDrawable(toolbar.getNavigationIcon(), getResources().getColor(R.color.white)));
        toolbar.setNavigationContentDescription(R.string.accessibility_back);

        toolbar.setNavigationOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        getActivity().onBackPressed();
                    }
                });

        v.findViewById(R.id.btnDone)
                .setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // The mode picks the exercise: 1 opens BellyBreathingFragment and
                                // 2 opens FourSevenEightBreathingFragment.
                                Fragment fragment = null;
                                if (mode == MODE_BELLY_BREATHING) {
                                    fragment = new BellyBreathingFragment();
                                } else if (mode == MODE_FOUR_SEVEN_EIGHT_BREATHING) {
                                    fragment = new FourSevenEightBreathingFragment();
                                }

                                // The chosen exercise is pushed onto the back stack under this
                                // screen's tag.
                                Navigator.Builder(getActivity())
                                        .setFragment(fragment)
                                        .setBackstackTag(BACKSTACK_TAG)
                                        .setTransitionPreset(3)
                                        .navigate();
                            }
                        });

        v.findViewById(R.id.ibShare)
                .setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                User user = UserUtil.getUser();
                                String organisationName = user != null ? user.getOrganisationName() : "";

                                // Before the fetch stores a service, sharing uses fixed details
                                // built from the mode's service id and the title currently on
                                // screen.
                                if (service == null) {
                                    ShareUtil.shareService(
                                            getContext(),
                                            1,
                                            getServiceId(),
                                            tvTitle.getText().toString(),
                                            null,
                                            organisationName);
                                } else {
                                    ShareUtil.shareService(getContext(), service, organisationName);
                                }
                            }
                        });

        setupStatusBar();

        systemBarViewModel.statusBarHeight.observe(
                getViewLifecycleOwner(),
                new Observer<Integer>() {
                    @Override
                    public void onChanged(Integer integer) {
                        setupStatusBar();
                    }
                });

        setupView();

        return v;
    }

    @Override
    public void onPause() {
        super.onPause();
        ((MainActivity) getActivity()).showStatusBarSpacer();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reapplied on every resume, since other screens may change the status bar colour and the
        // activity spacer while this one is in the background; onPause shows the activity spacer
        // again.
        setupStatusBar();

        // Retried on every resume until a successful response has stored a service.
        if (service == null) {
            fetchServiceFromNetwork();
        }
    }

    private void fetchServiceFromNetwork() {
        // The activity is captured on the main thread before the request thread starts.
        final MainActivity activity = (MainActivity) getActivity();
        Thread thread =
                new Thread(
                        new Runnable() {

                            @Override
                            public void run() {
                                SupportServiceResponse response =
                                        activity
                                                .getNetworking()
                                                .getSupportService(getServiceId());

                                // Posted to the main-thread handler, so the check on the fragment
                                // and the write to the field both happen on the main thread.
                                handler.post(
                                        new Runnable() {

                                            @Override
                                            public void run() {
                                                // Drops the result if the fragment was removed while
                                                // the request was running.
                                                if (!isAdded()) {
                                                    return;
                                                }

                                                // A null response, a failure flag or missing data
                                                // leave service null, so the fallback share stays in
                                                // use.
                                                if (response != null
                                                        && response.isSuccess()
                                                        && response.getData() != null) {
                                                    BreathingIntroFragment.this.service = response.getData().getService();
                                                }
                                            }
                                        });
                            }
                        },
                        "FETCH_POMODORO_SERVICE");
        thread.start();
    }

    // Support service id of the current breathing exercise
    private int getServiceId() {
        // Any mode other than four-seven-eight, including an unexpected value, maps to 35, which
        // is the same id that the belly exercise screen fetches.
        if (mode == MODE_FOUR_SEVEN_EIGHT_BREATHING) {
            return 36;
        } else {
            return 35;
        }
    }

    /**
     * Forces a black status bar and hides the activity spacer, then sizes this screen's spacer to
     * the reported height, or hides it when the height is zero or less.
     */
    private void setupStatusBar() {
        ((MainActivity) getActivity()).setStatusBarColour(getResources().getColor(R.color.black), false);
        ((MainActivity) getActivity()).hideStatusBarSpacer();

        if (((MainActivity) getActivity()).getStatusBarHeight() > 0) {
            vStatusBarSpacer.getLayoutParams().height =
                    ((MainActivity) getActivity()).getStatusBarHeight();
            vStatusBarSpacer.setVisibility(View.VISIBLE);
        } else {
            vStatusBarSpacer.setVisibility(View.GONE);
        }
    }

    /**
     * Sets the text and the backdrop for the mode. Both backdrop images are loaded from the assets
     * folder through Glide with a cross-fade.
     */
    private void setupView() {
        String backgroundUri = null;
        RequestBuilder<Drawable> request;

        if (mode == MODE_BELLY_BREATHING) {
            tvTitle.setText(R.string.support_breathing_belly_breathing);
            tvDescription.setText(R.string.support_breathing_belly_breathing_intro_description);
            backgroundUri =
                    "file:///android_asset/images/" + "belly_bg_reg.jpg";
        } else if (mode == MODE_FOUR_SEVEN_EIGHT_BREATHING) {
            tvTitle.setText(R.string.support_breathing_four_seven_eight_breathing);
            tvDescription.setText(R.string.support_breathing_four_seven_eight_intro_description);
            backgroundUri =
                    "file:///android_asset/images/" + "4_7_8_bg_reg.jpg";
        }

        request =
                Glide.with(getActivity()).load(backgroundUri);
        request.transition(com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade());
        request.into(ivBackdrop);
    }
}
