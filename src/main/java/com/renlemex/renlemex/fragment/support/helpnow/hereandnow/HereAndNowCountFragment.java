/*
 * Runs one stage of a counting exercise. The stage picks how many items to tick (5, 4, 3 or 2) and
 * builds a row of that many tick views. Taps flip entries in a boolean array held in
 * HereAndNowViewModel. The ticks observer then recounts and writes the remaining number to
 * currentCount. The currentCount observer updates the count text and, at zero, replaces this
 * fragment with a new instance for the next stage, or with HereAndNowFinishFragment after
 * STAGE_SMELL. Each stage gets its stage number through ARG_STAGE and has its own view model.
 */
package com.renlemex.renlemex.fragment.support.helpnow.hereandnow;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProviders;

import com.renlemex.renlemex.R;
import com.renlemex.renlemex.activity.MainActivity;
import com.renlemex.renlemex.data.model.SystemBarViewModel;
import com.renlemex.renlemex.fragment.shared.NavigableFragment;
import com.renlemex.renlemex.navigator.Navigator;

public class HereAndNowCountFragment extends Fragment {

    /**
     * Argument key for the stage number; with no arguments or no key the stage stays at STAGE_SEE.
     */
    public static final String ARG_STAGE = "_stage";

    public static final String BACKSTACK_TAG = "_HERE_NOW_COUNT";

    /**
     * Stages run in ascending order; STAGE_SMELL is the last one before the finish screen.
     */
    public static final int STAGE_SEE = 1;
    public static final int STAGE_HEAR = 2;
    public static final int STAGE_TOUCH = 3;
    public static final int STAGE_SMELL = 4;

    private int paddingMedium;
    private int paddingLarge;

    private View vStatusBarSpace;

    private TextView tvTitle;
    private TextView tvSubtitle;
    private TextView tvLabel;
    private TextView tvCount;

    private LinearLayout llTicks;

    private int stage = STAGE_SEE;
    /**
     * Number of items still to tick in this stage; setupStage overwrites it, and it stays at 5 if
     * the stage matches none of the four constants.
     */
    private int count = 5;

    private SystemBarViewModel systemBarViewModel;
    private HereAndNowViewModel hereAndNowViewModel;

    /**
     * Every stage change and the finish step go through here, so they share BACKSTACK_TAG and the
     * same transition settings. With a parent fragment it navigates within that parent, which must
     * then be a NavigableFragment for the cast; without one it navigates through the activity.
     */
    private void defaultNavigate(Fragment fragment) {
        (getParentFragment() != null ? Navigator.Builder((NavigableFragment)getParentFragment()) : Navigator.Builder(getActivity()))
                .setFragment(fragment)
                .setTransitionPreset(1)
                .setBackstackTag(BACKSTACK_TAG)
                .popLastBackstackTag()
                .navigate();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View rootView = inflater.inflate(R.layout.fragment_support_here_and_now_count, container, false);

        vStatusBarSpace = rootView.findViewById(R.id.vStatusBarSpace);
        tvTitle = (TextView) rootView.findViewById(R.id.tvTitle);
        tvSubtitle = (TextView) rootView.findViewById(R.id.tvSubtitle);
        tvLabel = (TextView) rootView.findViewById(R.id.tvLabel);
        tvCount = (TextView) rootView.findViewById(R.id.tvCount);
        llTicks = (LinearLayout) rootView.findViewById(R.id.llTicks);

        systemBarViewModel = ViewModelProviders.of(getActivity()).get(SystemBarViewModel.class);
        // Scoped to this fragment, not the activity, so each new stage instance starts with fresh
        // ticks and a fresh count.
        hereAndNowViewModel = ViewModelProviders.of(this).get(HereAndNowViewModel.class);

        if(getArguments() != null) {
            stage = getArguments().getInt(ARG_STAGE, stage);
        }

        paddingMedium = (int) getResources().getDimension(R.dimen.padding_medium);
        paddingLarge = (int) getResources().getDimension(R.dimen.padding_large);

        // Must run before the count is published and the ticks are built, since both read the
        // count it sets.
        setupStage();

        // Set before the observers are added. LiveData hands this latest value to the currentCount
        // observer once that observer is registered and its owner is active. The value is nonzero,
        // so it updates the text without navigating.
        hereAndNowViewModel.currentCount.setValue(count);
        tvCount.setText(String.valueOf(count));
        setupTicks();

        setupStatusBar();
        // Re-lays out the status bar spacer whenever the shared view model reports a new height.
        systemBarViewModel.statusBarHeight.observe(getViewLifecycleOwner(), new Observer<Integer>() {
            @Override
            public void onChanged(Integer value) {
                setupStatusBar();
            }
        });

        // Registered after setupTicks, so the first recount inside setupTicks reaches no observer.
        setupObservers();

        rootView.findViewById(R.id.ibClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });

        return rootView;
    }

    private void setupObservers() {
        // Any tick change triggers a full recount rather than an incremental update.
        hereAndNowViewModel.ticks.observe(getViewLifecycleOwner(), new Observer<boolean[]>() {
            @Override
            public void onChanged(boolean[] states) {
                setupTickCheckStates();
            }
        });

        hereAndNowViewModel.currentCount.observe(getViewLifecycleOwner(), new Observer<Integer>() {
            @Override
            public void onChanged(Integer integer) {
                if(integer != null) {
                    tvCount.setText(String.valueOf(integer));

                    // All items of this stage are ticked: move on to the next stage or finish
                    if(integer == 0) {
                        // Example: finishing STAGE_HEAR (2) gives 3, so a new instance with
                        // ARG_STAGE 3 replaces this one. Finishing STAGE_SMELL (4) gives 5, which
                        // is past the last stage and shows the finish screen.
                        int newStage = stage + 1;
                        if(newStage > STAGE_SMELL) {
                            defaultNavigate(new HereAndNowFinishFragment());
                        } else {
                            Bundle bundle = new Bundle();
                            bundle.putInt(ARG_STAGE, newStage);

                            Fragment fragment = new HereAndNowCountFragment();
                            fragment.setArguments(bundle);
                            defaultNavigate(fragment);
                        }
                    }
                }
            }
        });
    }

    /**
     * Maps the stage to its item count and subtitle, then shows the count both in the count text
     * and in the formatted title. An unknown stage keeps the current count and subtitle.
     */
    private void setupStage() {
        if(stage == STAGE_SEE) {
            count = 5;

            tvSubtitle.setText(R.string.support_here_now_see);
        } else if(stage == STAGE_HEAR) {
            count = 4;

            tvSubtitle.setText(R.string.support_here_now_hear);
        } else if(stage == STAGE_TOUCH) {
            count = 3;

            tvSubtitle.setText(R.string.support_here_now_touch);
        } else if(stage == STAGE_SMELL) {
            count = 2;

            tvSubtitle.setText(R.string.support_here_now_smell);
        }

        tvCount.setText(String.valueOf(count));

        tvTitle.setText(getString(R.string.support_here_now_title, count));
    }

    private void setupStatusBar() {
        // Reads the height from MainActivity rather than from the observed value; a height of zero
        // or less hides the spacer.
        int statusBarHeight = ((MainActivity)getActivity()).getStatusBarHeight();
        if(statusBarHeight > 0) {
            vStatusBarSpace.getLayoutParams().height = statusBarHeight;
            vStatusBarSpace.setVisibility(View.VISIBLE);
        } else {
            vStatusBarSpace.setVisibility(View.GONE);
        }
    }

    /**
     * Counts down from the stage total by one for each ticked entry and animates each tick image
     * over 100 ms. Ticked images rotate to 0 degrees around the X axis and unticked ones to 90.
     * Example: count 4 with states {true, false, true, false} publishes 2. Child i of llTicks is
     * paired with state i, so the row must have been built with the array's length.
     */
    private void setupTickCheckStates() {
        int newCount = count;

        if(hereAndNowViewModel.ticks.getValue() != null) {
            for (int i = 0; i < hereAndNowViewModel.ticks.getValue().length; i++) {
                FrameLayout flTick = (FrameLayout) llTicks.getChildAt(i);
                ImageView ivTick = flTick.findViewById(R.id.tvTick);

                float endRotation = 90;
                if (hereAndNowViewModel.ticks.getValue()[i]) {
                    endRotation = 0;
                    newCount--;
                }

                ivTick.animate().setDuration(100).rotationX(endRotation).start();
            }
        }

        hereAndNowViewModel.currentCount.setValue(newCount);
    }

    /**
     * Creates an all-false array of length count, then inflates one tick view per entry. Each
     * click flips its own index and sets the same array again so the observers fire.
     */
    private void setupTicks() {
        hereAndNowViewModel.ticks.setValue(new boolean[count]);

        for(int i = 0; i < count; i++) {
            // Copy of the loop index that the click listener captures.
            final int curPos = i;

            View vTick = getLayoutInflater().inflate(R.layout.listitem_generic_tick, llTicks, false);
            vTick.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean[] ticks = hereAndNowViewModel.ticks.getValue();
                    ticks[curPos] = !ticks[curPos];

                    hereAndNowViewModel.ticks.setValue(ticks);
                }
            });

            View v_ivTick = vTick.findViewById(R.id.ivTick);
            if (v_ivTick != null) {
                // Resets the tick image rotation to 0 at once, with no visible animation.
                v_ivTick.animate().setDuration(0).rotationX(0).start();
            }

            // The margin goes only between ticks, not before the first one.
            if(i > 0) {
                ((ViewGroup.MarginLayoutParams)vTick.getLayoutParams()).leftMargin = paddingMedium;
            }

            llTicks.addView(vTick);
        }

        // This first recount, with every entry false, publishes the full count before any observer
        // exists.
        setupTickCheckStates();
    }

    /**
     * Holds the per-stage tick states and remaining count that the click handlers and observers
     * share.
     */
    public static class HereAndNowViewModel extends ViewModel {
        public MutableLiveData<boolean[]> ticks = new MutableLiveData<>();
        public MutableLiveData<Integer> currentCount = new MutableLiveData<>();
    }

    /**
     * Reapplies the exercise's status bar colour every time a stage becomes visible.
     */
    @Override
    public void onResume() {
        super.onResume();

        ((MainActivity)getActivity()).setStatusBarColour(getResources().getColor(R.color.support_here_now_gradient_end), false);
    }
}
