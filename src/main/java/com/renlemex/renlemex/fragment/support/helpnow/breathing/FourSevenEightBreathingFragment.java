/*
 * Runs a guided 4-7-8 breathing session. Tapping the breathing view toggles its timer, each
 * completed cycle updates the counter on the main thread, and reaching MAX_CYCLES reveals a Done
 * button that pops the back stack to a fixed tag. When resumed without a loaded service, the
 * fragment fetches the service record on a background thread and hands it back through a
 * main-looper Handler. The share button uses that record, or id-based arguments while it is null.
 * The handler is created in onCreateView, so the fetch in onResume relies on the view having been
 * created first.
 */
package com.renlemex.renlemex.fragment.support.helpnow.breathing;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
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
import com.renlemex.renlemex.view.SevenEightFourBreathingView;

public class FourSevenEightBreathingFragment extends Fragment {

    public static final String BACKSTACK_TAG = "_fourSevenEightBreathingFragment";

    /**
     * Target number of cycles: shown in the header text and compared with each reported cycle to
     * reveal the Done button.
     */
    private final int MAX_CYCLES = 4;
    private final String backgroundImageUri = "file:///android_asset/images/4_7_8_bg_blur.jpg";

    private SevenEightFourBreathingView bvTimer;
    private ImageView ivBackdrop;
    private Button btnDone;
    private View vStatusBarSpacer;
    private TextView tvCycleCount;

    private SystemBarViewModel systemBarViewModel;

    private Handler handler;

    /**
     * Null until the background fetch succeeds; the share button checks it to choose between the
     * full record and the fallback arguments.
     */
    private SupportService service;

    public FourSevenEightBreathingFragment() {

    }

    private void fetchServiceFromNetwork() {
        // Captured before the thread starts, so the worker uses the activity current at the time
        // of the call.
        final MainActivity activity = (MainActivity) getActivity();
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // A synchronous network call, hence the worker thread; the response may come back
                // null.
                SupportServiceResponse response = activity.getNetworking().getSupportService(36);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Drops the result if the fragment was detached while the request ran, so
                        // no state is set on a removed fragment.
                        if (!isAdded()) return;

                        // A null response, a failure or missing data leaves service null, and the
                        // next onResume tries again.
                        if (response != null && response.isSuccess() && response.getData() != null) {
                            service = response.getData().getService();
                        }
                    }
                });
            }
        }, "FETCH_POMODORO_SERVICE");
        thread.start();
    }

    private void setupStatusBar() {
        int height = ((MainActivity)getActivity()).getStatusBarHeight();
        // Same rule as the landing screen: a positive height sizes the spacer, anything else hides
        // it.
        if (height > 0) {
            this.vStatusBarSpacer.getLayoutParams().height = height;
            this.vStatusBarSpacer.setVisibility(View.VISIBLE);
        } else {
            this.vStatusBarSpacer.setVisibility(View.GONE);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_breathing_four_seven_eight, container, false);

        this.bvTimer = view.findViewById(R.id.bvTimer);
        this.ivBackdrop = view.findViewById(R.id.ivBackdrop);
        this.btnDone = view.findViewById(R.id.btnDone);
        this.vStatusBarSpacer = view.findViewById(R.id.vStatusBarSpace);
        this.tvCycleCount = view.findViewById(R.id.tvCycleCount);

        this.systemBarViewModel = ViewModelProviders.of(getActivity()).get(SystemBarViewModel.class);
        // Main-looper handler that brings worker-thread and timer callbacks back onto the UI
        // thread.
        this.handler = new Handler(Looper.getMainLooper());

        TextView tvCycles = view.findViewById(R.id.tvCycleHeader);
        // Formats MAX_CYCLES (4) into the header, so the header text and the Done threshold stay
        // in step.
        tvCycles.setText(getString(R.string.breathing_cycles_complete_top, MAX_CYCLES));

        this.tvCycleCount.setText("0");

        this.bvTimer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap toggles the timer; starting also resets the shown count to "0", so each
                // run is counted from zero.
                if (bvTimer.isRunning()) {
                    bvTimer.stop();
                } else {
                    bvTimer.start();
                    tvCycleCount.setText("0");
                }

            }
        });
        this.bvTimer.setOnCycleChangedListener(new SevenEightFourBreathingView.OnCycleChangedListener() {
            @Override
            public void onCycleChanged(final int cycle) {
                // Posted through the main-looper handler, so the TextView and button are only
                // changed on the UI thread.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        tvCycleCount.setText(String.valueOf(cycle));
                        // An equality check: with MAX_CYCLES of 4, the button appears when cycle 4
                        // is reported.
                        if (cycle == MAX_CYCLES) {
                            btnDone.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }
        });

        view.findViewById(R.id.btnDone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clicks act only while the button is visible.
                if (view.getVisibility() == View.VISIBLE) {
                    // Navigates relative to the parent fragment and pops the back stack to the
                    // fixed tag.
                    Navigator.createFragmentBuilder(getParentFragment(), getActivity())
                            .setPopBackstackTo("__VOIDITALL__")
                            .navigate();
                }
            }
        });

        // Share
        view.findViewById(R.id.ibShare).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                User user = UserUtil.getUser();
                // An empty organisation name is passed when there is no current user.
                String organisationName = "";
                if (user != null) {
                    organisationName = user.getOrganisationName();
                }
                // Without a fetched record, the share uses fixed arguments and the localized 4-7-8
                // title instead.
                if (service == null) {
                    ShareUtil.shareService(getContext(), 1, 36, getString(R.string.support_breathing_four_seven_eight_breathing), null, organisationName);
                } else {
                    ShareUtil.shareService(getContext(), service, organisationName);
                }
            }
        });

        // Size the spacer to the status bar height and follow its changes
        this.setupStatusBar();
        // Re-sizes the spacer on each height change; bound to the view lifecycle so it stops when
        // the view is destroyed.
        this.systemBarViewModel.statusBarHeight.observe(getViewLifecycleOwner(), new Observer<Integer>() {
            @Override
            public void onChanged(Integer height) {
                setupStatusBar();
            }
        });

        view.findViewById(R.id.ibClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().onBackPressed();
            }
        });

        // Loads the bundled asset as a Drawable with a cross-fade into the backdrop.
        RequestBuilder<Drawable> glideReq = Glide.with(getActivity()).load(backgroundImageUri);
        glideReq.transition(com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade());
        glideReq.into(this.ivBackdrop);

        return view;
    }

    @Override
    public void onPause() {
        // Releases the keep-awake flag and restores the activity spacer, so neither carries over
        // to the next screen.
        super.onPause();
        ((MainActivity)getActivity()).showStatusBarSpacer();
        ((MainActivity)getActivity()).setKeepScreenAwake(false);
    }

    @Override
    public void onResume() {
        // Keeps the screen on during the exercise and hides the activity spacer. The fetch runs on
        // each resume until a service has been loaded.
        super.onResume();
        ((MainActivity)getActivity()).hideStatusBarSpacer();
        ((MainActivity)getActivity()).setKeepScreenAwake(true);

        if (this.service == null) {
            fetchServiceFromNetwork();
        }
    }
}
