/*
 * Shows the first onboarding setup screen: a Glide-loaded header image that
 * ViewUtils.sizeParallaxImageView resizes as the content scrolls, a title pushed down by a margin,
 * and an OK button that opens step two. The scroll listener and a task posted to the main looper
 * both write the shared scrollY and imageWidthSmallest fields. Each resize therefore uses the
 * latest offset and, once it is known, the measured width. onResume hides the MainActivity status
 * bar spacer and onPause shows it again, so the host activity must be MainActivity.
 */
package com.renlemex.renlemex.fragment.onboard;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;

import com.renlemex.renlemex.R;
import com.renlemex.renlemex.activity.MainActivity;
import com.renlemex.renlemex.navigator.Navigator;
import com.renlemex.renlemex.utils.ViewUtils;

public class OnboardingSetupStepOneFragment extends Fragment
{
    public static final String BACKSTACK_TAG = "_onboardingSetupStepOneFragment";
    private ImageView ivImage;
    private NestedScrollView svContent;
    private TextView tvTitle;

    /**
     * Header height in pixels, read from the dimension resource and truncated from float; it
     * drives both the parallax sizing and the title offset.
     */
    private int imageHeight;
    /**
     * Last vertical scroll offset of svContent; it stays 0 until the first scroll, so the first
     * deferred resize uses offset 0.
     */
    private int scrollY;
    /**
     * Measured width of ivImage; it is 0 until the posted task reads it after layout, so scroll
     * events before then pass 0.
     */
    private int imageWidthSmallest;


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);

        View v = inflater.inflate(R.layout.fragment_onboarding_setup_step_one, container, false);

        ivImage = v.findViewById(R.id.ivImage);
        svContent = v.findViewById(R.id.svContent);
        tvTitle = v.findViewById(R.id.tvTitle);

        imageHeight = (int)getResources().getDimension(R.dimen.common_paralax_header_image_height);

        svContent.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener()
        {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY)
            {
                // Kept in the field so the deferred resize task below uses this offset if
                // scrolling happens before that task runs.
                OnboardingSetupStepOneFragment.this.scrollY = scrollY;
                ViewUtils.sizeParallaxImageView(ivImage, imageHeight, scrollY, imageWidthSmallest, null);
            }
        });

        // SET BUTTON LISTENER
        v.findViewById(R.id.btnOK).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // add the next fragment
                Navigator.Builder(getActivity())
                        .setFragment(new OnboardingSetupStepTwoFragment())
                        .setTransitionPreset(1)
                        .setBackstackTag(OnboardingSetupStepOneFragment.BACKSTACK_TAG)
                        .navigate();
            }
        });

        // OFFSET THE HEADER TEXTS
        // set the context into the middle of the screen
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) tvTitle.getLayoutParams();
        // The top margin is 80% of the header height, for example a 300 px header gives (int)(300
        // * 0.8f) = 240 px.
        lp.setMargins(0, (int)(imageHeight * 0.8f), 0, 0);
        tvTitle.setLayoutParams(lp);



        // SET THE IMAGE
        Glide.with(getContext())
                .load(Integer.valueOf(R.drawable.bg_onboarding_header_2_pink))
                .into(ivImage);

        // since the header image is moved by margin, hence
        // we need to make sure its size adjusted when its measured
        Handler handler = new Handler(Looper.getMainLooper());
        // Posting defers this until onCreateView has returned and the view is attached; read
        // during onCreateView, getMeasuredWidth would still be 0.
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

        return v;
    }

    @Override
    public void onPause()
    {
        super.onPause();

        // SHOW STATUS BAR SPACER
        ((MainActivity) getActivity()).showStatusBarSpacer();
    }

    @Override
    public void onResume()
    {
        super.onResume();

        ((MainActivity) getActivity()).setStatusBarColour(Color.TRANSPARENT, false);

        // HIDE STATUS BAR SPACER
        ((MainActivity) getActivity()).hideStatusBarSpacer();
    }
}
