/*
 * Runs a guided breathing exercise of ten cycles, each made of four timed steps, on a
 * ConfigurableBreathingView over a blurred backdrop image. setupTimer sets up the steps and a
 * cycle listener that updates the counter and reveals the done button at the last cycle. The timer
 * itself starts on the first tap of the view. A background thread fetches the matching support
 * service for the share button, which uses fixed details until the service arrives. onResume and
 * onPause keep the screen awake and hide the activity's status bar spacer only while this fragment
 * is in the foreground.
 */
package com.renlemex.renlemex.fragment.support.helpnow.breathing;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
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
import com.renlemex.renlemex.view.ConfigurableBreathingView;

public class BellyBreathingFragment extends Fragment {

    public static final String BACKSTACK_TAG = "_bellyBreathingFragment";

    /**
     * Used in three places that must agree: the header text, the view's cycle limit and the cycle
     * count at which the done button appears.
     */
    private final int MAX_CYCLES = 10;

    /**
     * An image from the app's assets folder, loaded through Glide at the end of onCreateView.
     */
    private final String backgroundImageUri =
            "file:///android_asset/images/" + "belly_bg_blur.jpg";

    private ImageView ivBackdrop;
    private View vStatusBarSpace;
    private ConfigurableBreathingView bvTimer;
    private TextView tvCycleCount;
    private Button btnDone;

    private SystemBarViewModel systemBarViewModel;
    private SupportService service;

    /**
     * Created in onCreateView on the main thread, so runnables posted to it from the fetch thread
     * run on the main thread.
     */
    private Handler handler;

    /**
     * Stops repeated taps from calling start again once the timer has been started.
     */
    private boolean hasStartedTimer = false;

    @Nullable
    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View v = inflater.inflate(R.layout.fragment_support_breathing, container, false);

        ivBackdrop = v.findViewById(R.id.ivBackdrop);
        vStatusBarSpace = v.findViewById(R.id.vStatusBarSpace);
        bvTimer = v.findViewById(R.id.bvTimer);
        tvCycleCount = v.findViewById(R.id.tvCycleCount);
        btnDone = v.findViewById(R.id.btnDone);

        handler = new Handler();

        systemBarViewModel = ViewModelProviders.of(getActivity()).get(SystemBarViewModel.class);

        TextView tvCycleHeader = v.findViewById(R.id.tvCycleHeader);
        // The header is formatted with the cycle total, so changing MAX_CYCLES updates this text
        // as well.
        tvCycleHeader.setText(getString(R.string.breathing_cycles_complete_top, MAX_CYCLES));

        tvCycleCount.setText("0");

        bvTimer.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (!hasStartedTimer) {
                            bvTimer.start();
                            hasStartedTimer = true;
                        }
                    }
                });

        // Called once directly, so the spacer is sized even before the observer delivers a value.
        setupStatusBar();

        systemBarViewModel.statusBarHeight.observe(
                getViewLifecycleOwner(),
                new Observer<Integer>() {
                    @Override
                    public void onChanged(Integer integer) {
                        setupStatusBar();
                    }
                });

        btnDone.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Acts only while the button is shown, which happens at the final cycle or
                        // after a long press on close.
                        if (view.getVisibility() == View.VISIBLE) {
                            // Pops the back stack to the given tag rather than one step back.
                            Navigator.Builder(getActivity()).setPopBackstackTo("__VOIDITALL__").navigate();
                        }
                    }
                });

        v.findViewById(R.id.ibClose)
                .setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                getActivity().onBackPressed();
                            }
                        });

        v.findViewById(R.id.ibClose)
                .setOnLongClickListener(
                        new View.OnLongClickListener() {
                            @Override
                            public boolean onLongClick(View v) {
                                // Long press on close reveals the done button early
                                btnDone.setVisibility(View.VISIBLE);
                                return true;
                            }
                        });

        v.findViewById(R.id.ibShare)
                .setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // The organisation name falls back to an empty string when no user
                                // is available.
                                User user = UserUtil.getUser();
                                String organisationName = user != null ? user.getOrganisationName() : "";

                                // Until the fetch has stored a service, sharing uses fixed details
                                // with service id 35 and this exercise's title; after that it
                                // shares the fetched service.
                                if (service == null) {
                                    ShareUtil.shareService(
                                            getContext(),
                                            1,
                                            35,
                                            getString(R.string.support_breathing_belly_breathing),
                                            null,
                                            organisationName);
                                } else {
                                    ShareUtil.shareService(getContext(), service, organisationName);
                                }
                            }
                        });

        // Sets the steps and the cycle limit while the view is being built, before the user can
        // tap the timer to start it.
        setupTimer();

        RequestBuilder<Drawable> request =
                Glide.with(getActivity()).load(backgroundImageUri);
        request.transition(com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade());
        request.into(ivBackdrop);

        return v;
    }

    /**
     * Reverses both changes made in onResume, so other screens get the spacer back and the screen
     * may sleep again.
     */
    @Override
    public void onPause() {
        super.onPause();
        ((MainActivity) getActivity()).showStatusBarSpacer();
        ((MainActivity) getActivity()).setKeepScreenAwake(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        ((MainActivity) getActivity()).hideStatusBarSpacer();
        ((MainActivity) getActivity()).setKeepScreenAwake(true);

        // Tried again on each resume while no service has been stored, for example after a failed
        // response.
        if (service == null) {
            fetchServiceFromNetwork();
        }
    }

    /**
     * The request returns its response directly, so it runs on a separate thread. The result is
     * handed back through handler, so the field is written on the main thread.
     */
    private void fetchServiceFromNetwork() {
        // The activity is captured before the thread starts, so the background code does not call
        // getActivity itself.
        final MainActivity activity = (MainActivity) getActivity();
        Thread thread =
                new Thread(
                        new Runnable() {

                            @Override
                            public void run() {
                                SupportServiceResponse response =
                                        activity
                                                .getNetworking()
                                                .getSupportService(35);

                                handler.post(
                                        new Runnable() {

                                            @Override
                                            public void run() {
                                                // The fragment may have been removed while the
                                                // request was running; in that case the result is
                                                // dropped.
                                                if (!isAdded()) {
                                                    return;
                                                }

                                                // A null response, a failure flag or missing data
                                                // all leave service null. The next resume then
                                                // fetches again, and sharing keeps using the fixed
                                                // details.
                                                if (response != null
                                                        && response.isSuccess()
                                                        && response.getData() != null) {
                                                    BellyBreathingFragment.this.service = response.getData().getService();
                                                }
                                            }
                                        });
                            }
                        },
                        "FETCH_POMODORO_SERVICE");
        thread.start();
    }

    /**
     * A positive height makes the spacer visible at that height; zero or less hides it. Visibility
     * is set in both branches because an earlier call may have hidden the spacer.
     */
    private void setupStatusBar() {
        int height = ((MainActivity) getActivity()).getStatusBarHeight();
        if (height > 0) {
            vStatusBarSpace.setVisibility(View.VISIBLE);
            vStatusBarSpace.getLayoutParams().height = height;
        } else {
            vStatusBarSpace.setVisibility(View.GONE);
        }
    }

    /**
     * Each cycle runs in, hold, out, hold for 3000, 1000, 7000 and 1000 ms, which is 12 seconds
     * per cycle, so ten cycles take 120 seconds.
     */
    private void setupTimer() {
        int colourA = getResources().getColor(R.color.breathing_blue_start);
        int colourB = getResources().getColor(R.color.breathing_blue_end);
        int colourC = getResources().getColor(R.color.breathing_red_start);
        int colourD = getResources().getColor(R.color.breathing_red_end);

        // The last two arguments are a start and an end value, chosen so each step begins where
        // the previous one ended: 0 to 1, 1 to 1, 1 to 0, 0 to 0, and then back to 0 when the
        // cycle repeats.
        ConfigurableBreathingView.BreathingStep in =
                new ConfigurableBreathingView.BreathingStep(
                        3000,
                        getString(R.string.support_breathing_instruction_breathe_in),
                        new int[]{colourA, colourB},
                        0.0f,
                        1.0f);
        ConfigurableBreathingView.BreathingStep hold1 =
                new ConfigurableBreathingView.BreathingStep(
                        1000,
                        getString(R.string.support_breathing_instruction_breathe_hold),
                        new int[]{colourA, colourB},
                        1.0f,
                        1.0f);
        ConfigurableBreathingView.BreathingStep out =
                new ConfigurableBreathingView.BreathingStep(
                        7000,
                        getString(R.string.support_breathing_instruction_breathe_out),
                        new int[]{colourA, colourB},
                        1.0f,
                        0.0f);
        // Only this final hold uses the second colour pair; the other three steps share the first
        // pair.
        ConfigurableBreathingView.BreathingStep hold2 =
                new ConfigurableBreathingView.BreathingStep(
                        1000,
                        getString(R.string.support_breathing_instruction_breathe_hold),
                        new int[]{colourC, colourD},
                        0.0f,
                        0.0f);

        ConfigurableBreathingView.BreathingStep[] steps = {in, hold1, out, hold2};

        bvTimer.setSteps(steps);
        bvTimer.setMaxCycles(MAX_CYCLES);

        // The reported count is shown as plain text, for example "4". Only a count exactly equal
        // to MAX_CYCLES reveals the done button.
        bvTimer.setOnCycleChangedListener(
                new ConfigurableBreathingView.OnCycleChangedListener() {
                    @Override
                    public void onCycleChanged(int cycleCount) {
                        tvCycleCount.setText(String.valueOf(cycleCount));

                        if (cycleCount == MAX_CYCLES) {
                            btnDone.setVisibility(View.VISIBLE);
                        }
                    }
                });
    }
}
