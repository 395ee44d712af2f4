/*
 * Shows the second onboarding setup screen: a Glide-loaded header image resized by
 * ViewUtils.sizeParallaxImageView as svContent scrolls, a title offset by a margin, and an
 * animated back button. An OK button opens step three under this step's back stack tag. The scroll
 * listener and a task posted to the main looper share scrollY and imageWidthSmallest, so each
 * resize uses the newest offset and, after layout, the measured width. The back button's top
 * margin follows the status bar height from SystemBarViewModel, and onResume and onPause hide and
 * restore the MainActivity status bar spacer.
 */
package com.renlemex.renlemex.fragment.onboard;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.bumptech.glide.Glide;

import com.renlemex.renlemex.R;
import com.renlemex.renlemex.activity.MainActivity;
import com.renlemex.renlemex.data.model.SystemBarViewModel;
import com.renlemex.renlemex.navigator.Navigator;
import com.renlemex.renlemex.utils.ViewUtils;

public class OnboardingSetupStepTwoFragment extends Fragment
{
    public static final String BACKSTACK_TAG = "_onboardingSetupStepTwoFragment";

    private NestedScrollView svContent;
    private TextView tvTitle;
    /**
     * Taken from the activity scope, so the status bar height it reports is shared across
     * fragments of the activity.
     */
    private SystemBarViewModel systemBarViewModel;
    private ImageButton ibBack;

    // PARALAX IMAGE
    private ImageView ivImage;
    /**
     * Header height in pixels, truncated from the dimension; it drives both the parallax sizing
     * and the title margin.
     */
    private int imageHeight;
    /**
     * Last scroll offset; it is 0 until the first scroll event.
     */
    private int scrollY;
    /**
     * It is 0 until the posted task measures ivImage, so earlier scroll events pass 0.
     */
    private int imageWidthSmallest;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);

        View v = inflater.inflate(R.layout.fragment_onboarding_setup_step_two, container, false);

        // GET ELEMENTS
        svContent = v.findViewById(R.id.svContent);
        tvTitle = v.findViewById(R.id.tvTitle);
        ivImage = v.findViewById(R.id.ivImage);
        ibBack = v.findViewById(R.id.ibBack);
        systemBarViewModel = ViewModelProviders.of(getActivity()).get(SystemBarViewModel.class);


        imageHeight = (int)getResources().getDimension(R.dimen.common_paralax_header_image_height);

        // OFFSET THE HEADER TEXTS
        // set the context into the middle of the screen
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) tvTitle.getLayoutParams();
        // For a 300 px header the title's top margin is (int)(300 * 0.8f) = 240 px.
        lp.setMargins(0, (int)(imageHeight * 0.8f), 0, 0);
        tvTitle.setLayoutParams(lp);

        // SET BUTTON LISTENER
        v.findViewById(R.id.btnOK).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // add the next fragment
                Navigator.Builder(getActivity())
                        .setFragment(new OnboardingSetupStepThreeFragment())
                        .setBackstackTag(OnboardingSetupStepTwoFragment.BACKSTACK_TAG)
                        .setTransitionPreset(1)
                        .navigate();
            }
        });

        // HANDLE PARALAX VIEW
        svContent.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener()
        {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY)
            {
                // Saved so the deferred resize uses this offset if the user scrolls before that
                // task runs.
                OnboardingSetupStepTwoFragment.this.scrollY = scrollY;
                ViewUtils.sizeParallaxImageView(ivImage, imageHeight, scrollY, imageWidthSmallest, null);
            }
        });

        // SET THE IMAGE
        Glide.with(getContext())
                .load(Integer.valueOf(R.drawable.bg_onboarding_header_2_blue))
                .into(ivImage);

        // since the header image is moved by margin, hence
        // we need to make sure its size adjusted when its measured
        Handler handler = new Handler(Looper.getMainLooper());
        // Deferred until onCreateView has returned and the view is attached, since
        // getMeasuredWidth is 0 before measurement.
        handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                // update to the correct image size
                imageWidthSmallest = ivImage.getMeasuredWidth();
                ViewUtils.sizeParallaxImageView(ivImage, imageHeight, scrollY, imageWidthSmallest, null);
            }
        });



        // BACK BUTTON
        final int paddingMedium = (int) getResources().getDimension(R.dimen.padding_medium);
        ibBack.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Delegates to the activity's back handling rather than navigating directly.
                getActivity().onBackPressed();
            }
        });
        // A duration of 0 hides the button and raises it by paddingMedium at once. The same
        // handler then fades it in over 200 ms, 400 ms later, while moving it down by the same
        // amount, so it ends at its laid-out position.
        ibBack.animate().setDuration(0).alpha(0f).yBy(-paddingMedium).start();
        handler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                ibBack.animate()
                        .setDuration(200)
                        .alpha(1f)
                        .yBy(paddingMedium)
                        .start();
            }
        }, 400);

        // The top margin is padding_medium plus the status bar height, for example 16 + 24 = 40
        // px. It is updated on every height change while this fragment's view lifecycle is active.
        systemBarViewModel.statusBarHeight.observe(getViewLifecycleOwner(), new Observer<Integer>()
        {
            @Override
            public void onChanged(Integer integer)
            {
                ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) ibBack.getLayoutParams();
                lp.topMargin = (int) (getResources().getDimension(R.dimen.padding_medium) + integer);
                ibBack.setLayoutParams(lp);
            }
        });

        return v;
    }

    @Override
    public void onPause()
    {
        super.onPause();

        // SHOW STATUS BAR SPACER
        ((MainActivity) getActivity()).showStatusBarSpacer();
    }

    /**
     * Resuming makes the status bar transparent and hides the spacer, and onPause shows it again;
     * the host must be MainActivity or the casts fail.
     */
    @Override
    public void onResume()
    {
        super.onResume();

        ((MainActivity) getActivity()).setStatusBarColour(Color.TRANSPARENT, false);

        // HIDE STATUS BAR SPACER
        ((MainActivity) getActivity()).hideStatusBarSpacer();
    }
}
