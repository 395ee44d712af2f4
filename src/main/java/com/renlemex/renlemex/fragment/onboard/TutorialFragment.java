/*
 * Shows a three-page onboarding tutorial as a horizontally snapping image list with dot
 * indicators, previous/next buttons and a start button. Scrolling and button taps move the list,
 * and each time scrolling comes to rest updateIndicatorPosition re-derives currentPage and updates
 * the indicators and buttons. Prev/next taps read that shared currentPage to choose their target.
 * The start button saves two preference flags and hands control to MainActivity.
 */
package com.renlemex.renlemex.fragment.onboard;

import android.animation.Animator;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.PagerSnapHelper;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

import com.renlemex.renlemex.R;
import com.renlemex.renlemex.activity.MainActivity;

import java.util.ArrayList;

public class TutorialFragment extends Fragment {
    public static final String BACKSTACK_TAG = "_tutorialFragment";

    private RecyclerView rvItems;
    private LinearLayout llIndicator;
    private ImageButton ibPrev, ibNext;
    private Button btnStart;

    private TutorialAdapter adapter;
    private LinearLayoutManager layoutManager;
    private ArrayList<TutorialItem> items = new ArrayList<>();

    private int minTouchHeight = 0, paddingLarge = 0;
    /**
     * Index of the page shown after the last settled scroll; read by the prev/next handlers,
     * written only by updateIndicatorPosition.
     */
    private int currentPage = 0;

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View layout = inflater.inflate(R.layout.fragment_tutorial, container, false);
        rvItems = (RecyclerView) layout.findViewById(R.id.rvItems);
        llIndicator = (LinearLayout) layout.findViewById(R.id.llIndicator);
        ibPrev = (ImageButton) layout.findViewById(R.id.ibPrev);
        ibNext = (ImageButton) layout.findViewById(R.id.ibNext);
        btnStart = (Button) layout.findViewById(R.id.btnDone);

        layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        adapter = new TutorialAdapter();
        rvItems.setLayoutManager(layoutManager);
        rvItems.setAdapter(adapter);
        rvItems.addItemDecoration(new TutorialDecoration());
        // Snapping makes each fling or smooth scroll come to rest on one page, so the visible
        // position read when scrolling goes idle is a single page index.
        new PagerSnapHelper().attachToRecyclerView(rvItems);

        // getDimension returns pixels as a float and the cast truncates it; both values are read
        // by TutorialDecoration at layout time, which happens after onCreateView returns, so they
        // are set before they are used.
        minTouchHeight = (int) getResources().getDimension(R.dimen.min_touch_area);
        paddingLarge = (int) getResources().getDimension(R.dimen.padding_large);

        rvItems.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // Only the idle state updates the page, so during a scroll currentPage still holds
                // the page the scroll started from.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    updateIndicatorPosition();
                }
            }
        });

        btnStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // commit writes synchronously, so both flags are stored before
                // navigateToStartingScreen runs.
                PreferenceManager.getDefaultSharedPreferences(getContext()).edit()
                    .putBoolean("_tutorialSeen", true)
                    .putBoolean("_tutorialLoadWellbeing", true)
                    .commit();

                ((MainActivity) getActivity()).navigateToStartingScreen();
            }
        });

        ibNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With three items, forward scrolling is allowed only from pages 0 and 1.
                if (currentPage < items.size() - 1) {
                    rvItems.smoothScrollToPosition(currentPage + 1);
                }
            }
        });

        ibPrev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (currentPage > 0) {
                    rvItems.smoothScrollToPosition(currentPage - 1);
                }
            }
        });

        // Runs last because it needs the adapter, layout manager and indicator container set up
        // above.
        setupList();

        return layout;
    }

    private void setupList() {
        // items is a field that outlives the view, so clearing it keeps a recreated view from
        // holding six pages instead of three.
        items.clear();
        items.add(new TutorialItem(R.drawable.tutorial_1, getString(R.string.tutorial_accessibility_step_1)));
        items.add(new TutorialItem(R.drawable.tutorial_2, getString(R.string.tutorial_accessibility_step_2)));
        items.add(new TutorialItem(R.drawable.tutorial_3, getString(R.string.tutorial_accessibility_step_3)));

        // Called before any layout pass, so the first updateIndicatorPosition call sees no visible
        // item and falls back to page 0.
        setupIndicators();

        adapter.notifyDataSetChanged();
    }

    private void setupIndicators() {
        for (int i = 0; i < items.size(); i++) {
            // Inflated with attachToRoot false, then added, so each dot gets layout params from
            // llIndicator; one dot per item.
            View indicator = getLayoutInflater().inflate(R.layout.indicator_item_basic, llIndicator, false);
            llIndicator.addView(indicator);
        }

        updateIndicatorPosition();
    }

    private void updateIndicatorPosition() {
        // The last visible position is used as the current page; it is -1 when nothing is laid out
        // yet, which is clamped to 0.
        int first = layoutManager.findLastVisibleItemPosition();
        if (first < 0)
            first = 0;

        currentPage = first;

        // Skips all updates while the page index has no matching dot, for example before the dots
        // exist.
        if (llIndicator.getChildCount() > first) {
            for (int i = 0; i < llIndicator.getChildCount(); i++) {
                llIndicator.getChildAt(i).setAlpha(0.5f);
            }

            llIndicator.getChildAt(first).setAlpha(1f);

            ViewPropertyAnimator showAnim;
            // On the last page the dots fade out and the start button fades in. The next button is
            // hidden from accessibility and faded out. The previous button keeps whatever state it
            // already had.
            if (llIndicator.getChildCount() - 1 == first) {
                // last one
                btnStart.setVisibility(View.VISIBLE);
                llIndicator.animate().alpha(0f).start();
                btnStart.animate().alpha(1f).start();

                ibNext.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                showAnim = ibNext.animate().alpha(0f);
            } else {
                // Page 0 has no previous page, so that button is faded out and hidden from screen
                // readers.
                if (first == 0) {
                    ibPrev.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                    showAnim = ibPrev.animate().alpha(0f);
                } else {
                    ibPrev.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
                    showAnim = ibPrev.animate().alpha(1f);
                }

                showAnim.start();

                ibNext.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
                ibNext.animate().alpha(1f).start();

                // The end listener sets the faded button to GONE so it takes no space or taps. It
                // then clears itself, because a ViewPropertyAnimator keeps its listener for later
                // animations and the next fade-in would otherwise also end by hiding the button.
                btnStart.animate().alpha(0f).setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        btnStart.setVisibility(View.GONE);
                        btnStart.animate().setListener(null);
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {

                    }
                });

                // showAnim is reused here: the previous-button animation was already started
                // above, so this assignment makes the final start call fade the dots back in.
                showAnim = llIndicator.animate().alpha(1f);
            }

            showAnim.start();
        }
    }

    @Override
    public void onResume() {
        // Set on every resume so the status bar takes the tutorial background colour again when
        // returning to this screen.
        super.onResume();

        ((MainActivity) getActivity()).setStatusBarColour(
            getResources().getColor(R.color.tutorial_bg), true);
    }

    private class TutorialViewHolder extends RecyclerView.ViewHolder {
        private ImageView image;

        public TutorialViewHolder(View itemView) {
            super(itemView);
            // The item layout's root view must be an ImageView for this cast to succeed.
            image = (ImageView) itemView;
        }
    }

    private class TutorialAdapter extends RecyclerView.Adapter<TutorialViewHolder> {
        @NonNull
        @Override
        public TutorialViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            View v = getLayoutInflater().inflate(R.layout.listitem_tutorial_image, viewGroup, false);
            return new TutorialViewHolder(v);
        }

        @Override
        public void onBindViewHolder(@NonNull TutorialViewHolder tutorialViewHolder, int i) {
            TutorialItem item = items.get(i);

            // Integer.valueOf selects Glide's resource-id overload of load; the image then
            // cross-fades in.
            RequestBuilder<Drawable> request = Glide.with(getContext()).load(Integer.valueOf(item.getTutorialResource()));
            request.transition(com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade());
            request.into(tutorialViewHolder.image);
            // Each page's image carries its step text as the content description read by screen
            // readers.
            tutorialViewHolder.image.setContentDescription(item.getAccessibilityText());
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }

    private class TutorialItem {
        private int tutorialResource;
        private String accessibilityText;

        public TutorialItem(int tutorialResource, String accessibilityText) {
            this.tutorialResource = tutorialResource;
            this.accessibilityText = accessibilityText;
        }

        public String getAccessibilityText() {
            return accessibilityText;
        }

        public int getTutorialResource() {
            return tutorialResource;
        }
    }

    private class TutorialDecoration extends RecyclerView.ItemDecoration {
        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);

            // Insets every page by the minimum touch height at the top, and by that height plus
            // the large padding at the bottom.
            outRect.top = minTouchHeight;
            outRect.bottom = minTouchHeight + paddingLarge;
        }
    }
}
