/*
 * Deprecated intro screen for a podcast. It shows the category title, the podcast title and a
 * background image loaded through Glide, or a generic subtitle when no podcast argument is given.
 * A spacer view is sized to the status bar height, first from MainActivity and then from
 * SystemBarViewModel updates. While the fragment is started, the activity's status bar is made
 * transparent and its own spacer is hidden. onStop shows the activity's spacer again.
 */
package com.renlemex.renlemex.fragment.audio;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

import com.renlemex.renlemex.R;
import com.renlemex.renlemex.activity.MainActivity;
import com.renlemex.renlemex.data.entity.audio.Podcast;
import com.renlemex.renlemex.data.entity.wellbeing.WellbeingCategory;
import com.renlemex.renlemex.data.model.SystemBarViewModel;

@Deprecated
public class PodcastIntroFragment extends Fragment {

    public static final String ARG_PODCAST = "_wellbeingPodcast";
    public static final String BACKSTACK_TAG = "_podcastIntroFragment";

    private ImageView ivImage;
    private Podcast podcast;
    private RadioButton rbOption1;
    private RadioButton rbOption2;
    private RadioGroup rgSelection;
    private SystemBarViewModel systemBarViewModel;
    private TextView tvTitle;
    private TextView tvSubtitle;


    private String fixLocalAssetUri(String url, String assetFolder) {
        return !url.startsWith("http") ? ("file:///android_asset/" + assetFolder + "/" + url) : url;
    }

    /**
     * The minute count picks the plural form and also fills its placeholder; the result is wrapped
     * with the short-version label in the selection string.
     */
    private String formatDuration(int minutes) {
        return getString(R.string.wellbeing_podcast_intro_selection,
                getResources().getQuantityString(R.plurals.time_min, minutes, minutes),
                getString(R.string.wellbeing_podcast_intro_short_version));
    }

    /**
     * This fragment's own spacer takes the place of the activity's spacer, so the activity's
     * spacer is hidden here while the layout extends under a transparent status bar.
     */
    private void setupStatusBar() {
        ((MainActivity) getActivity()).setStatusBarColour(getResources().getColor(android.R.color.transparent), true);
        ((MainActivity) getActivity()).hideStatusBarSpacer();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(R.layout.fragment_podcast_introduction, container, false);

        ivImage = (ImageView) view.findViewById(R.id.ivImage);
        tvTitle = (TextView) view.findViewById(R.id.tvTitle);
        tvSubtitle = (TextView) view.findViewById(R.id.tvSubtitle);
        rgSelection = (RadioGroup) view.findViewById(R.id.rgSelection);
        rbOption1 = (RadioButton) view.findViewById(R.id.rbOption1);
        rbOption2 = (RadioButton) view.findViewById(R.id.rbOption2);

        systemBarViewModel = ViewModelProviders.of(getActivity()).get(SystemBarViewModel.class);

        if (getArguments() != null) {
            podcast = getArguments().getParcelable(ARG_PODCAST);
        }

        final View statusBarSpace = view.findViewById(R.id.vStatusBarSpace);
        // A height of zero or less means there is no inset to reserve, so the spacer is removed
        // from the layout.
        final int statusBarHeight = ((MainActivity) getActivity()).getStatusBarHeight();

        if (statusBarHeight > 0) {
            statusBarSpace.setVisibility(View.VISIBLE);
            // No requestLayout is needed here, because the view has not been laid out yet.
            statusBarSpace.getLayoutParams().height = statusBarHeight;
        } else {
            statusBarSpace.setVisibility(View.GONE);
        }

        if (podcast != null) {
            tvTitle.setText(podcast.getCategoryTitle());
            tvSubtitle.setText(podcast.getTitle());

            if (podcast.getBackgroundImageUrl() != null) {
                String url = fixLocalAssetUri(podcast.getBackgroundImageUrl(), "images");
                RequestBuilder<Drawable> request = Glide.with(getActivity()).load(url);
                // transition mutates the builder, so the cross-fade applies to the into call that
                // follows.
                request.transition(com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade()); // cross-fade transition
                request.into(ivImage);
            }

        } else {
            // With no podcast argument, the subtitle falls back to a text built from the number of
            // wellbeing categories.
            tvSubtitle.setText(getString(R.string.onboard_five_ways_title, WellbeingCategory.getNumberOfCategories()));
        }

        view.findViewById(R.id.ibClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });

        view.findViewById(R.id.ibPlay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        // Tied to the view lifecycle so updates stop when the view is destroyed, even if the
        // fragment instance is kept.
        systemBarViewModel.statusBarHeight.observe(getViewLifecycleOwner(), new Observer<Integer>() {
            @Override
            public void onChanged(final Integer statusBarHeight) {
                if (statusBarHeight != null && statusBarHeight > 0) {
                    statusBarSpace.setVisibility(View.VISIBLE);
                    statusBarSpace.getLayoutParams().height = statusBarHeight;
                    // The view is already laid out at this point, so changing its height needs an
                    // explicit relayout.
                    statusBarSpace.requestLayout();
                } else {
                    statusBarSpace.setVisibility(View.GONE);
                }
                // Reapplied on each update so the activity's bar colour and spacer state stay in
                // line with this fragment.
                setupStatusBar();
            }
        });

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Applied on every start, because onStop undoes part of it when the user leaves and comes
        // back.
        setupStatusBar();
    }

    @Override
    public void onStop() {
        super.onStop();
        ((MainActivity) getActivity()).showStatusBarSpacer();
    }

}
