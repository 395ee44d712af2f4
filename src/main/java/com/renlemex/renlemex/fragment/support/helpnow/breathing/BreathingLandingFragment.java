/*
 * Shows a landing screen listing breathing exercises; tapping a row opens BreathingIntroFragment
 * with an integer "_mode" argument (1 for belly breathing, 2 for 4-7-8), pushed under this
 * fragment's back-stack tag. onCreateView wires the views and then fills the shared items list,
 * which the inner adapter reads by position. Each row is a BreathingItem carrying its own title,
 * optional subtitle and click listener, and the adapter binds these onto the row view. While
 * resumed, the fragment hides the activity's status bar spacer and sizes its own spacer from the
 * status bar height; on pause it puts the activity spacer back.
 */
package com.renlemex.renlemex.fragment.support.helpnow.breathing;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;

import com.renlemex.renlemex.R;
import com.renlemex.renlemex.activity.MainActivity;
import com.renlemex.renlemex.data.entity.ListItem;
import com.renlemex.renlemex.data.model.SystemBarViewModel;
import com.renlemex.renlemex.navigator.Navigator;

import java.util.ArrayList;

public class BreathingLandingFragment extends Fragment {

    /**
     * Passed to the Navigator as the back-stack tag for the intro screens opened from this list.
     */
    public static final String BACKSTACK_TAG = "_breathingLandingFragment";

    private RecyclerView rvItems;
    private BreathingAdapter adapter;
    private LinearLayoutManager layoutManager;
    private View vStatusBarSpacer;

    private SystemBarViewModel systemBarViewModel;

    /**
     * View type reported by every BreathingItem; the adapter inflates and binds rows only for this
     * value.
     */
    private final int TYPE_OPTION = 1;

    /**
     * Backing list shared with the adapter, which reads its size and items directly rather than
     * holding a copy.
     */
    private ArrayList<ListItem> items = new ArrayList<>();

    public BreathingLandingFragment() {

    }

    private void setupList() {
        // Cleared first because onCreateView runs again whenever the fragment's view is recreated,
        // for example on returning from the back stack, while this field keeps its contents;
        // without the clear, each return would append two more rows.
        this.items.clear();

        // Belly breathing - mode = 1
        this.items.add(new BreathingItem(
                getString(R.string.support_breathing_belly_breathing),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Bundle bundle = new Bundle();
                        // The intro screen receives this value under "_mode"; each click builds a
                        // fresh fragment and bundle, so arguments are never shared between
                        // navigations.
                        bundle.putInt("_mode", 1);
                        Fragment frag = new BreathingIntroFragment();
                        frag.setArguments(bundle);
                        // Uses this fragment's tag as the back-stack entry, so popping back from
                        // the intro returns to this list.
                        Navigator.Builder(getActivity())
                                .setFragment(frag)
                                .setBackstackTag(BACKSTACK_TAG)
                                .setTransitionPreset(1)
                                .navigate();
                    }
                }));

        // 4-7-8 breathing - mode = 2
        this.items.add(new BreathingItem(
                getString(R.string.support_breathing_four_seven_eight_breathing),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Bundle bundle = new Bundle();
                        bundle.putInt("_mode", 2);
                        Fragment frag = new BreathingIntroFragment();
                        frag.setArguments(bundle);
                        Navigator.Builder(getActivity())
                                .setFragment(frag)
                                .setBackstackTag(BACKSTACK_TAG)
                                .setTransitionPreset(1)
                                .navigate();
                    }
                }));

    }

    private void setupStatusBar() {
        // Reads the current height from the activity, so this fragment must be hosted by
        // MainActivity or the cast throws.
        int height = ((MainActivity)getActivity()).getStatusBarHeight();
        // A height of 0 or less hides the spacer entirely instead of leaving a zero-height view.
        if (height > 0) {
            this.vStatusBarSpacer.setVisibility(View.VISIBLE);
            ViewGroup.LayoutParams params = this.vStatusBarSpacer.getLayoutParams();
            params.height = height;
            // Setting the params again makes the view pick up the new height on its next layout.
            this.vStatusBarSpacer.setLayoutParams(params);
        } else {
            this.vStatusBarSpacer.setVisibility(View.GONE);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_support_breathing_landing, container, false);

        this.rvItems = view.findViewById(R.id.rvItems);
        this.vStatusBarSpacer = view.findViewById(R.id.vStatusBarSpace);

        // Scoped to the activity, so every fragment of that activity sees the same status bar
        // height LiveData.
        this.systemBarViewModel = ViewModelProviders.of(getActivity()).get(SystemBarViewModel.class);

        this.adapter = new BreathingAdapter();
        // Orientation 1 is LinearLayoutManager.VERTICAL, not reversed.
        this.layoutManager = new LinearLayoutManager(getContext(), 1, false);
        this.rvItems.setAdapter(this.adapter);
        this.rvItems.setLayoutManager(this.layoutManager);

        // Size the spacer to the status bar height and follow its changes
        this.setupStatusBar();
        // Bound to the view lifecycle owner, so the observer is removed when the view is destroyed
        // and never touches a stale spacer. Each change re-reads the height from the activity
        // rather than using the emitted value.
        this.systemBarViewModel.statusBarHeight.observe(getViewLifecycleOwner(), new Observer<Integer>() {
            @Override
            public void onChanged(Integer height) {
                setupStatusBar();
            }
        });

        view.findViewById(R.id.ibClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closing goes through the activity's back handling, the same path as the back
                // key.
                getActivity().onBackPressed();
            }
        });

        // Use the belly breathing image
        ImageView ivHeader = view.findViewById(R.id.ivHeader);
        RequestBuilder<Bitmap> glideReq = Glide.with(getActivity()).asBitmap();
        glideReq.apply(new com.bumptech.glide.request.RequestOptions().centerCrop().transform(new CenterCrop()));
        String imagePath = "file:///android_asset/" + "images/" + "belly_bg_reg.jpg";
        glideReq.load(imagePath);
        glideReq.transition(com.bumptech.glide.load.resource.bitmap.BitmapTransitionOptions.withCrossFade());
        glideReq.into(ivHeader);

        // Runs after the adapter is attached but still inside onCreateView, before any layout
        // pass. The adapter's first getItemCount therefore already sees both rows without a notify
        // call.
        this.setupList();

        return view;
    }

    @Override
    public void onPause() {
        // Undoes what onResume did, so the activity's spacer is back for whichever screen follows.
        super.onPause();
        ((MainActivity)getActivity()).showStatusBarSpacer();
    }

    @Override
    public void onResume() {
        // While visible, the status bar is transparent and the activity's spacer is hidden, so
        // only this layout's vStatusBarSpace offsets the content.
        super.onResume();
        ((MainActivity)getActivity()).setStatusBarColour(getResources().getColor(android.R.color.transparent), false);
        ((MainActivity)getActivity()).hideStatusBarSpacer();
    }

    /**
     * Caches the title and subtitle views of an option row, so binding does not look them up
     * again.
     */
    private class BreathingViewHolder extends RecyclerView.ViewHolder {

        public TextView title;
        public TextView subtitle;

        public BreathingViewHolder(@NonNull View itemView) {
            super(itemView);
            this.title = itemView.findViewById(R.id.tvTitle);
            this.subtitle = itemView.findViewById(R.id.tvSubtitle);
        }
    }

    /**
     * Every row comes from the outer items list; the adapter branches on the view type each
     * ListItem reports.
     */
    private class BreathingAdapter extends RecyclerView.Adapter {

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public int getItemViewType(int position) {
            ListItem item = items.get(position);
            return item.getViewType();
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            ListItem item = items.get(position);
            int type = item.getViewType();

            if (type == TYPE_OPTION) {
                // The cast holds because BreathingItem is the only type added to items, and it
                // reports TYPE_OPTION.
                BreathingItem breathingItem = (BreathingItem) items.get(position);
                BreathingViewHolder breathingViewHolder = (BreathingViewHolder) holder;
                breathingViewHolder.title.setText(breathingItem.getTitle());
                // Rows are recycled, so visibility is set in both branches and a reused row never
                // keeps an old subtitle. Both items here use the two-argument constructor, so
                // their subtitle is null and hidden.
                if (breathingItem.getSubtitle() != null) {
                    breathingViewHolder.subtitle.setText(breathingItem.getSubtitle());
                    breathingViewHolder.subtitle.setVisibility(View.VISIBLE);
                } else {
                    breathingViewHolder.subtitle.setVisibility(View.GONE);
                }

                // The listener is rebound on every bind, so a recycled row always opens the
                // exercise at its current position.
                breathingViewHolder.itemView.setOnClickListener(breathingItem.getOnClickListener());
            }
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder = null;
            View view;
            if (viewType == TYPE_OPTION) {
                view = getLayoutInflater().inflate(R.layout.listitem_common_option_item, parent, false);
                holder = new BreathingViewHolder(view);
            }

            return holder;
        }
    }

    /**
     * Row model holding the text and click action; the two-argument constructor leaves subtitle
     * null, which the adapter treats as no subtitle.
     */
    private class BreathingItem extends ListItem {

        private String title;
        private String subtitle;
        private View.OnClickListener onClickListener;

        public BreathingItem(@NonNull String title, @NonNull View.OnClickListener onClickListener) {
            this.title = title;
            this.onClickListener = onClickListener;
        }

        public BreathingItem(@NonNull String title, @Nullable String subtitle, @NonNull View.OnClickListener onClickListener) {
            this.title = title;
            this.subtitle = subtitle;
            this.onClickListener = onClickListener;
        }

        public View.OnClickListener getOnClickListener() {
            return onClickListener;
        }

        public String getSubtitle() {
            return subtitle;
        }

        public String getTitle() {
            return title;
        }

        @Override
        public int getViewType() {
            return TYPE_OPTION;
        }
    }
}
