/*
 * Presents the support landing menu as a vertical list of five option rows followed by a spacer
 * row. setupList fills the shared items list and notifies the adapter, and the adapter picks a row
 * layout from each item's view type. Tapping an option row passes its id to handleClick, which
 * builds a Navigator call for the chosen destination. Help-right-now and challenges navigate
 * through the activity, while life skills navigates through the parent fragment.
 */
package com.renlemex.renlemex.fragment.support;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renlemex.renlemex.R;
import com.renlemex.renlemex.activity.MainActivity;
import com.renlemex.renlemex.data.entity.ListItem;
import com.renlemex.renlemex.fragment.shared.NavigableFragment;
import com.renlemex.renlemex.fragment.support.helpnow.HelpNowFragment;
import com.renlemex.renlemex.fragment.support.skills.SupportSkillsLandingFragment;
import com.renlemex.renlemex.fragment.survey.NextStepSurveyFragment;
import com.renlemex.renlemex.navigator.Navigator;

import java.util.ArrayList;

public class SupportLandingFragment extends Fragment
{

    public static final String BACKSTACK_TAG = "_supportLandingFragment";
    /**
     * View type codes: each item reports one of them, and the adapter uses it to choose a layout
     * and a view holder.
     */
    private final int TYPE_OPTION = 1;
    private final int TYPE_SPACER = 2;
    /**
     * Option ids stored in each OptionItem and matched in handleClick when a row is tapped.
     */
    private final int OPTION_HELP_RIGHT_NOW = 1;
    private final int OPTION_LIFE_SKILLS = 2;
    private final int OPTION_CHALLENGES = 3;
    private final int OPTION_TEST_YOURSELF = 4;
    private final int OPTION_SUPPORT_FRIEND = 5;
    private Toolbar tbToolbar;
    private RecyclerView rvItems;
    private ArrayList<ListItem> items;
    private LinearLayoutManager layoutManager;
    private SupportAdapter adapter;

    public SupportLandingFragment()
    {
        // The list is created here, before any view exists, so the adapter can read its size
        // during its first layout pass.
        items = new ArrayList<>();
    }

    private void handleClick(int option)
    {
        switch (option)
        {
            case OPTION_HELP_RIGHT_NOW:
                Navigator.Builder(getActivity())
                        .setFragment(new HelpNowFragment())
                        .setBackstackTag(BACKSTACK_TAG)
                        .setTransitionPreset(4)
                        .navigate();
                break;
            case OPTION_LIFE_SKILLS:
                // This case requires the parent fragment to be a NavigableFragment, because the
                // cast fails otherwise; the new screen then stays inside the parent's navigation
                // rather than the activity's.
                Navigator.Builder((NavigableFragment) getParentFragment())
                        .setFragment(new SupportSkillsLandingFragment())
                        .setBackstackTag(BACKSTACK_TAG)
                        .setTransitionPreset(1)
                        .navigate();
                break;
            case OPTION_CHALLENGES:
                Navigator.Builder(getActivity())
                        .setFragment(new NextStepSurveyFragment())
                        .setBackstackTag(BACKSTACK_TAG)
                        .setTransitionPreset(3)
                        .navigate();
                break;
        }
    }

    private void setupList()
    {
        // Clearing first means a recreated view, which calls this again, does not end up with
        // duplicate rows.
        items.clear();

        items.add(new OptionItem(OPTION_HELP_RIGHT_NOW, getString(R.string.support_option_help_right_now_title), getString(R.string.support_option_help_right_now_description)));
        items.add(new OptionItem(OPTION_LIFE_SKILLS, getString(R.string.support_option_life_skills_title), getString(R.string.support_option_life_skills_description)));
        items.add(new OptionItem(OPTION_CHALLENGES, getString(R.string.support_option_challenges_title), getString(R.string.support_option_challenges_description)));
        items.add(new OptionItem(OPTION_TEST_YOURSELF, getString(R.string.support_option_test_yourself_title), getString(R.string.support_option_test_yourself_description)));
        items.add(new OptionItem(OPTION_SUPPORT_FRIEND, getString(R.string.support_option_friend_title), getString(R.string.support_option_friend_description)));
        // The spacer row comes last, so it adds space at the end of the list after the fifth
        // option.
        items.add(new SpacerItem());

        // This must run after the adapter is created and attached, as onCreateView does, because
        // the adapter is otherwise still null.
        adapter.notifyDataSetChanged();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);

        // Inflate the layout for this fragment

        View view = inflater.inflate(R.layout.fragment_common_recycler, container, false);

        tbToolbar = (Toolbar) view.findViewById(R.id.tbToolbar);
        rvItems = (RecyclerView) view.findViewById(R.id.rvItems);

        tbToolbar.setTitle(getString(R.string.navigation_explore));

        layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        adapter = new SupportAdapter();

        rvItems.setLayoutManager(layoutManager);
        rvItems.setAdapter(adapter);

        setupList();

        return view;
    }

    @Override
    public void onResume()
    {
        super.onResume();

        ((MainActivity) getActivity()).setStatusBarColour(getResources().getColor(R.color.greyBackground), true);
    }

    /**
     * An option row holds the id that handleClick dispatches on, plus the title and subtitle the
     * adapter binds.
     */
    private class OptionItem extends ListItem
    {

        private int id;
        private String title;
        private String subtitle;

        public OptionItem(int id, String title, String subtitle)
        {
            this.id = id;
            this.title = title;
            this.subtitle = subtitle;
        }

        public int getId()
        {
            return id;
        }

        public String getSubtitle()
        {
            return subtitle;
        }

        public String getTitle()
        {
            return title;
        }

        @Override
        public int getViewType()
        {
            return TYPE_OPTION;
        }
    }

    private class OptionViewHolder extends RecyclerView.ViewHolder
    {

        public TextView title;
        public TextView subtitle;

        public OptionViewHolder(View itemView)
        {
            super(itemView);

            title = (TextView) itemView.findViewById(R.id.tvTitle);
            subtitle = (TextView) itemView.findViewById(R.id.tvSubtitle);
        }
    }

    /**
     * Carries no data; its only purpose is to report the spacer view type.
     */
    private class SpacerItem extends ListItem
    {

        @Override
        public int getViewType()
        {
            return TYPE_SPACER;
        }
    }

    private class SpacerViewHolder extends RecyclerView.ViewHolder
    {
        public SpacerViewHolder(View itemView)
        {
            super(itemView);

            // Makes the separator layout blank by clearing its background and hiding its divider
            // line.
            itemView.setBackgroundColor(getResources().getColor(android.R.color.transparent));

            View vDivider = itemView.findViewById(R.id.vDivider);

            vDivider.setVisibility(View.GONE);
        }
    }

    private class SupportAdapter extends RecyclerView.Adapter
    {
        @Override
        public int getItemCount()
        {
            return items.size();
        }

        @Override
        public int getItemViewType(int position)
        {
            // Each item supplies its own type, so onCreateViewHolder receives either TYPE_OPTION
            // or TYPE_SPACER.
            return items.get(position).getViewType();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
        {
            // Spacer rows need no binding, so only option rows are filled in.
            if (items.get(position).getViewType() == TYPE_OPTION)
            {
                final OptionItem item = (OptionItem) items.get(position);
                OptionViewHolder vh = (OptionViewHolder) holder;

                vh.title.setText(item.getTitle());
                vh.subtitle.setText(item.getSubtitle());

                // The listener is replaced on every bind, so a recycled row always reports the id
                // of the item it now shows.
                vh.itemView.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        handleClick(item.getId());
                    }
                });
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            // Any view type other than TYPE_OPTION gets the separator layout.
            if (viewType == TYPE_OPTION)
            {
                View view = getLayoutInflater().inflate(R.layout.listitem_common_option_item, parent, false);

                return new OptionViewHolder(view);
            }
            else
            {
                // We need a spacer view

                View view = getLayoutInflater().inflate(R.layout.listitem_common_separator, parent, false);

                return new SpacerViewHolder(view);
            }
        }
    }
}
