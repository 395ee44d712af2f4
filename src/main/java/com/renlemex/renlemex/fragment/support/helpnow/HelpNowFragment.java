/*
 * Shows a scrolling list of immediate-help options: three tappable selection rows, then two
 * information rows of helpline and contact text. setupList fills the fragment's items list. The
 * inner HelpAdapter reads that same list and uses each item's view type to pick a row layout, a
 * matching view holder and a way to bind it. The spacer at the top is sized whenever the
 * activity-scoped SystemBarViewModel reports a status bar height. onResume hides the activity's
 * own spacer behind a transparent status bar, and onPause restores it.
 */
package com.renlemex.renlemex.fragment.support.helpnow;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renlemex.renlemex.R;
import com.renlemex.renlemex.activity.MainActivity;
import com.renlemex.renlemex.data.entity.ListItem;
import com.renlemex.renlemex.data.model.SystemBarViewModel;
import com.renlemex.renlemex.fragment.support.helpnow.breathing.BreathingLandingFragment;
import com.renlemex.renlemex.navigator.Navigator;

import java.util.ArrayList;

public class HelpNowFragment extends Fragment {

    /**
     * Passed to the navigator as the back-stack tag when the breathing row opens its next screen.
     */
    public static final String BACKSTACK_TAG = "_helpNowFragment";

    private RecyclerView rvItems;
    private View vStatusBarSpacer;

    private SystemBarViewModel systemBarViewModel;

    private LinearLayoutManager layoutManager;
    private HelpAdapter adapter;

    /**
     * View-type codes shared by the item classes and the adapter. Each ListItem subclass returns
     * one of these from getViewType, and the adapter compares against the same values to choose a
     * layout and to cast holders, so the two values must stay distinct.
     */
    private final int TYPE_SELECTION = 1;
    private final int TYPE_INFO = 2;

    /**
     * Belongs to the fragment rather than to its view, so it outlives a recreated view; this is
     * why setupList clears it before refilling.
     */
    private ArrayList<ListItem> items = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View v = inflater.inflate(R.layout.fragment_support_help_now, container, false);

        rvItems = v.findViewById(R.id.rvItems);
        vStatusBarSpacer = v.findViewById(R.id.vStatusBarSpace);

        adapter = new HelpAdapter();
        layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);

        rvItems.setAdapter(adapter);
        rvItems.setLayoutManager(layoutManager);

        // Scoped to the activity, so this fragment observes the same status bar height that the
        // activity and other fragments share.
        systemBarViewModel = ViewModelProviders.of(getActivity()).get(SystemBarViewModel.class);

        Toolbar toolbar = v.findViewById(R.id.tbToolbar);
        toolbar.setNavigationOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        getActivity().onBackPressed();
                    }
                });

        setupList();

        // The spacer is sized only from this observer. LiveData delivers the current value, if one
        // has been set, once the view lifecycle is active, and it stops delivering when the view
        // is destroyed.
        systemBarViewModel.statusBarHeight.observe(
                getViewLifecycleOwner(),
                new Observer<Integer>() {
                    @Override
                    public void onChanged(Integer integer) {
                        setupStatusBar();
                    }
                });

        return v;
    }

    /**
     * Gives the activity its status bar spacer back when this screen leaves the foreground,
     * undoing the hide done in onResume.
     */
    @Override
    public void onPause() {
        super.onPause();
        ((MainActivity) getActivity()).showStatusBarSpacer();
    }

    /**
     * Reapplied on every return to the foreground, since another screen may have changed the
     * status bar colour and the activity spacer in the meantime; this fragment's own spacer takes
     * that space instead.
     */
    @Override
    public void onResume() {
        super.onResume();
        ((MainActivity) getActivity())
                .setStatusBarColour(getResources().getColor(android.R.color.transparent), false);
        ((MainActivity) getActivity()).hideStatusBarSpacer();
    }

    /**
     * Rebuilds the five rows in display order: the three selection rows first, then the two info
     * rows. Clearing first stops a second call, such as after the view is recreated from the back
     * stack, from showing ten rows.
     */
    private void setupList() {
        items.clear();

        // Each listener is stored with its item and attached to the row view at bind time, so
        // tapping a row runs that item's own listener.
        items.add(
                new SelectionItem(
                        getString(R.string.support_help_now_stop_title),
                        getString(R.string.support_help_now_stop_subtitle),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {}
                        }));
        items.add(
                new SelectionItem(
                        getString(R.string.support_help_now_breathing_title),
                        getString(R.string.support_help_now_breathing_subtitle),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Opens the breathing landing screen, recorded under this
                                // fragment's back-stack tag.
                                Navigator.Builder(getActivity())
                                        .setFragment(new BreathingLandingFragment())
                                        .setBackstackTag(BACKSTACK_TAG)
                                        .setTransitionPreset(1)
                                        .navigate();
                            }
                        }));
        items.add(
                new SelectionItem(
                        getString(R.string.support_help_now_here_now_title),
                        getString(R.string.support_help_now_here_now_subtitle),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {}
                        }));

        // An info row holds a newline-separated block of name and number pairs, which is shown as
        // the row's second text line.
        items.add(
                new InfoItem(
                        getString(R.string.support_help_now_helplines_title),
                        "University 0123456789\nNightline 0123456789\nNHS 0123456789\nSamaritans 0123456789"));
        items.add(
                new InfoItem(
                        getString(R.string.support_help_now_contacts_title),
                        "GP 0123456789\nUniversity 0123456789\nPersonal Tutors 0123456789"));

        // A full refresh is used because the whole list was replaced rather than single rows being
        // changed.
        adapter.notifyDataSetChanged();
    }

    /**
     * Reads the activity's reported height rather than the observed value. A height of zero or
     * less hides the spacer; any positive height, say 63 pixels, becomes the spacer's layout
     * height.
     */
    private void setupStatusBar() {
        int height = ((MainActivity) getActivity()).getStatusBarHeight();
        if (height > 0) {
            vStatusBarSpacer.getLayoutParams().height = height;
        } else {
            vStatusBarSpacer.setVisibility(View.GONE);
        }
    }

    /**
     * A tappable row with a title, an optional subtitle and the click action that the adapter
     * installs on the whole row.
     */
    private class SelectionItem extends ListItem {
        private String title;
        private String subtitle;
        private View.OnClickListener onClickListener;

        public SelectionItem(String title, String subtitle, View.OnClickListener onClickListener) {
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
            return TYPE_SELECTION;
        }
    }

    /**
     * A row without a click action, holding a title and a description; the adapter puts the
     * description into the holder's subtitle view.
     */
    private class InfoItem extends ListItem {
        private String title;
        private String description;

        public InfoItem(String title, String description) {
            this.title = title;
            this.description = description;
        }

        public String getDescription() {
            return description;
        }

        public String getTitle() {
            return title;
        }

        @Override
        public int getViewType() {
            return TYPE_INFO;
        }
    }

    /**
     * Both holder types look up the same two ids, so each of the two row layouts must contain
     * tvTitle and tvSubtitle.
     */
    private class SelectionViewHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public TextView subtitle;

        public SelectionViewHolder(@NonNull View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.tvTitle);
            subtitle = itemView.findViewById(R.id.tvSubtitle);
        }
    }

    /**
     * Kept as its own type so that onBindViewHolder can cast the holder by view type, even though
     * it finds the same views as SelectionViewHolder.
     */
    private class InfoViewHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public TextView subtitle;

        public InfoViewHolder(@NonNull View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.tvTitle);
            subtitle = itemView.findViewById(R.id.tvSubtitle);
        }
    }

    /**
     * Reads the enclosing fragment's items list directly. That is why it and the item classes are
     * inner, non-static classes, which also lets them see the TYPE constants.
     */
    private class HelpAdapter extends RecyclerView.Adapter {

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public int getItemViewType(int position) {
            // RecyclerView passes the value returned here to onCreateViewHolder, so a holder
            // created for a position has the layout that matches the item at that position.
            return items.get(position).getViewType();
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            // The type decides both casts. For example, position 3 holds an InfoItem, reports
            // TYPE_INFO and was given an InfoViewHolder, so both casts in the second branch
            // succeed.
            int viewType = items.get(position).getViewType();
            if (viewType == TYPE_SELECTION) {
                SelectionItem si = (SelectionItem) items.get(position);
                SelectionViewHolder vh = (SelectionViewHolder) holder;

                vh.title.setText(si.getTitle());

                // Holders are recycled between rows, so the subtitle is made visible again
                // whenever it is present, rather than keeping whatever state the last row bound to
                // this holder left behind.
                if (si.getSubtitle() != null) {
                    vh.subtitle.setText(si.getSubtitle());
                    vh.subtitle.setVisibility(View.VISIBLE);
                } else {
                    vh.subtitle.setVisibility(View.GONE);
                }

                // Set on every bind because a recycled holder would otherwise keep the previous
                // row's listener.
                vh.itemView.setOnClickListener(si.getOnClickListener());
            } else if (viewType == TYPE_INFO) {
                InfoItem ii = (InfoItem) items.get(position);
                InfoViewHolder vh = (InfoViewHolder) holder;

                vh.title.setText(ii.getTitle());
                vh.subtitle.setText(ii.getDescription());
            }
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Only the two declared types are handled; every item that setupList adds reports one
            // of them.
            RecyclerView.ViewHolder holder = null;

            if (viewType == TYPE_SELECTION) {
                View v =
                        getLayoutInflater()
                                .inflate(R.layout.listitem_common_option_item, parent, false);
                holder = new SelectionViewHolder(v);
            } else if (viewType == TYPE_INFO) {
                View v =
                        getLayoutInflater()
                                .inflate(R.layout.listitem_support_info_item, parent, false);
                holder = new InfoViewHolder(v);
            }

            return holder;
        }
    }
}
