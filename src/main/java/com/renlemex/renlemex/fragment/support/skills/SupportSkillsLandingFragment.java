/*
 * Builds a scrollable list of life-skills options grouped under section headings, with a divider
 * closing each section, and shows it under a toolbar whose back arrow returns to the previous
 * screen. onCreateView sets up the toolbar and the RecyclerView with an OptionAdapter, then calls
 * setupList to fill the shared items list and refresh the adapter. The adapter reads items
 * directly by position and asks each row for its view type to pick a layout and a view holder.
 * Only the Finding Calm row has a click action, which opens a podcast detail screen; other rows
 * show text only.
 */
package com.renlemex.renlemex.fragment.support.skills;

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
import com.renlemex.renlemex.data.entity.wellbeing.WellbeingCategory;
import com.renlemex.renlemex.fragment.audio.PodcastDetailFragment;
import com.renlemex.renlemex.fragment.shared.NavigableFragment;
import com.renlemex.renlemex.navigator.Navigator;

import java.util.ArrayList;

/**
 * Landing page listing the life skills options under support.
 *
 */
public class SupportSkillsLandingFragment extends Fragment {

    /**
     * Backstack tag for this fragment.
     */
    public static final String BACKSTACK_TAG = "_supportSkillsLandingFragment";

    private Toolbar tbToolbar;
    private RecyclerView rvItems;

    private LinearLayoutManager layoutManager;
    private OptionAdapter adapter;

    /**
     * View-type codes returned by each row class's getViewType and compared by the adapter to
     * choose a layout and what to bind; any value other than option or heading falls through to
     * the separator layout.
     */
    private final int TYPE_OPTION = 1,
            TYPE_HEADING = 2,
            TYPE_SEPARATOR = 3;

    /**
     * Backing rows shared by setupList, which fills it, and OptionAdapter, which reads it by
     * position; changes here reach the screen only after the adapter is notified.
     */
    private ArrayList<ListItem> items = new ArrayList<>();


    /**
     * Rebuilds every row in display order and then notifies the adapter, so the adapter must
     * already exist when this runs. Clearing first stops a second call on the same fragment
     * instance, for example when its view is created again, from appending duplicates. The result
     * is 25 rows: 4 headers, 17 options and 4 separators, with a separator after every section,
     * including the last.
     */
    private void setupList(){
        items.clear();

        items.add(new HeaderItem("Productivity"));

        // A null listener leaves the row without a click action, because binding passes the
        // listener straight to the row view.
        items.add(new OptionItem("Thinking & Focusing Under Stress", "Higher levels of stress associated with studying and" +
                " exams can generate unhelpful responses like excessive worry and procrastination.", null));

        items.add(new OptionItem("Motivation Enhancement", "Motivation is a key element to the success of goal-attainment.", null));


        items.add(new SeparatorItem());

        items.add(new HeaderItem("Managing Emotions"));

        items.add(new OptionItem("Finding Calm", "Finding calm teaches arousal reduction to people when they are experiencing" +
                " high anxiety, panic, racing mind, buzzing head and muscle tension.", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Casts the parent fragment, so this fragment must be hosted as a child of a
                // NavigableFragment or the click throws ClassCastException. It opens a new
                // PodcastDetailFragment recorded under this fragment's back stack tag, using
                // transition preset 1.
                Navigator.Builder((NavigableFragment)getParentFragment())
                        .setFragment(new PodcastDetailFragment())
                        .setBackstackTag(BACKSTACK_TAG)
                        .setTransitionPreset(1)
                        .navigate();

            }
        }));

        items.add(new OptionItem("Feeling Overwhelmed", "The aim of this intervention is to teach emotional regulation strategies" +
                " that can be applied in different contexts.", null));

        items.add(new OptionItem("Lift Your Mood", "Low mood can be disabling as it brings with it low motivation, lethargy, poor" +
                " concentration and the urge to withdraw and be inactive.", null));

        items.add(new OptionItem("Anger", "Lorem ipsum dolor sit amet, consectetur adipiscing elit. Vestibulum auctor aliquam nibh " +
                "ut molestie. Pellentesque nibh enim, vestibulum ac ultricies.", null));

        items.add(new OptionItem("Guilty Feelings", "Lorem ipsum dolor sit amet, consectetur adipiscing elit. Vestibulum auctor aliquam nibh " +
                "ut molestie. Pellentesque nibh enim, vestibulum ac ultricies.", null));


        items.add(new SeparatorItem());

        items.add(new HeaderItem("Self Care"));

        items.add(new OptionItem("Mindful Awareness", "The mind often gets lost in worries about the future and events of the past.", null));
        items.add(new OptionItem("Self-Compassion", "Lorem ipsum dolor sit amet, consectetur adipiscing elit. Vestibulum auctor aliquam nibh " +
                "ut molestie. Pellentesque nibh enim, vestibulum ac ultricies.", null));
        items.add(new OptionItem("Sleep", "Lorem ipsum dolor sit amet, consectetur adipiscing elit. Vestibulum auctor aliquam nibh " +
                "ut molestie. Pellentesque nibh enim, vestibulum ac ultricies.", null));
        items.add(new OptionItem("Alcohol", "Lorem ipsum dolor sit amet, consectetur adipiscing elit. Vestibulum auctor aliquam nibh " +
                "ut molestie. Pellentesque nibh enim, vestibulum ac ultricies.", null));
        items.add(new OptionItem("Drug Use", "Lorem ipsum dolor sit amet, consectetur adipiscing elit. Vestibulum auctor aliquam nibh " +
                "ut molestie. Pellentesque nibh enim, vestibulum ac ultricies.", null));
        items.add(new OptionItem("Nutrition", "Lorem ipsum dolor sit amet, consectetur adipiscing elit. Vestibulum auctor aliquam nibh " +
                "ut molestie. Pellentesque nibh enim, vestibulum ac ultricies.", null));
        // The title counts the wellbeing categories when the list is built; for example, a count
        // of 5 gives "5 Ways to Wellbeing".
        items.add(new OptionItem(WellbeingCategory.getNumberOfCategories()+" Ways to Wellbeing", "Lorem ipsum dolor sit amet, consectetur adipiscing elit. Vestibulum auctor aliquam nibh " +
                "ut molestie. Pellentesque nibh enim, vestibulum ac ultricies.", null));


        items.add(new SeparatorItem());

        items.add(new HeaderItem("Build Your Confidence"));

        items.add(new OptionItem("Facing Your Fears", "Many psychological problems are made worse through patterns of " +
                "experiential avoidance e.g. having fears that people will think you’re boring, so you avoid socialising.", null));

        items.add(new OptionItem("Knowing Your Purpose", "Humans are highly verbal-beings. This means that our focus " +
                "is often on accomplishing certain outcomes and creating relief from negative emotions.", null));

        items.add(new OptionItem("Interpersonal Skills", "Communication and relationships can be difficult " +
                "for many people and for different reasons. Shyness, social anxiety and the existence of aspergers/autism can be factors that make " +
                "interaction with other people more difficult.", null));

        items.add(new SeparatorItem());

        // Refreshes the whole list, because the rows are replaced all at once and no per-row
        // changes are tracked.
        adapter.notifyDataSetChanged();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Layout with a toolbar and a single list. attachToRoot is false because the fragment
        // framework adds the returned view to the container itself.
        View view = inflater.inflate(R.layout.fragment_common_recycler, container, false);

        tbToolbar = (Toolbar) view.findViewById(R.id.tbToolbar);
        rvItems = (RecyclerView) view.findViewById(R.id.rvItems);

        tbToolbar.setTitle(getString(R.string.support_option_life_skills_title));
        tbToolbar.setNavigationIcon(R.drawable.ic_back);
        tbToolbar.setNavigationContentDescription(R.string.accessibility_back);
        // The back arrow uses the activity's own back handling, so it behaves like a system back
        // press.
        tbToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });



        // Vertical and not reversed, so rows run from top to bottom in the same order as items.
        layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        adapter = new OptionAdapter();

        rvItems.setLayoutManager(layoutManager);
        rvItems.setAdapter(adapter);

        // Runs after the adapter has been created and attached, because setupList ends by
        // notifying the adapter.
        setupList();

        return view;
    }

    /**
     * Casts the host to MainActivity, so this fragment only works inside that activity. The status
     * bar colour is set again each time the fragment returns to the foreground.
     */
    @Override
    public void onResume() {
        super.onResume();

        ((MainActivity) getActivity()).setStatusBarColour(getResources().getColor(R.color.greyBackground), true);

    }


    /**
     * Raw-typed adapter that maps each ListItem to one of three holders by view type. RecyclerView
     * calls getItemViewType, then calls onCreateViewHolder for that type when no recycled holder
     * fits, then onBindViewHolder.
     */
    private class OptionAdapter extends RecyclerView.Adapter{

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public int getItemViewType(int position) {
            return items.get(position).getViewType();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Separator rows match neither branch and get no binding, since their view has no
            // content to fill.
            int typeItem = items.get(position).getViewType();
            if(typeItem == TYPE_OPTION) {
                OptionItem item = (OptionItem) items.get(position);
                OptionViewHolder castHolder = (OptionViewHolder)holder;
                castHolder.title.setText(item.getTitle());
                castHolder.subtitle.setText(item.getSubtitle());
                // Set on every bind, even when the listener is null, so a recycled view that last
                // showed Finding Calm does not keep that listener for another row.
                castHolder.itemView.setOnClickListener(item.getOnClickListener());

            }else if(typeItem == TYPE_HEADING){
                HeaderItem item = (HeaderItem) items.get(position);
                HeaderViewHolder castHolder = (HeaderViewHolder)holder;
                castHolder.title.setText(item.getTitle());
            }

        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            if(viewType == TYPE_OPTION){
                View view = getLayoutInflater().inflate(R.layout.listitem_common_option_item, parent, false);
                return new OptionViewHolder(view);
            }else if(viewType == TYPE_HEADING){
                View view = getLayoutInflater().inflate(R.layout.listitem_common_header, parent, false);
                return new HeaderViewHolder(view);
            }else{
                View view = getLayoutInflater().inflate(R.layout.listitem_common_separator, parent, false);
                return new SeparatorViewHolder(view);
            }
        }
    }

    /**
     * Looks up the title and subtitle views once per inflated row, so binding does not need to
     * search the view tree again.
     */
    private class OptionViewHolder extends RecyclerView.ViewHolder{
        public TextView title, subtitle;

        public OptionViewHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.tvTitle);
            subtitle = (TextView) view.findViewById(R.id.tvSubtitle);
        }
    }

    /**
     * Option row with a title, a subtitle and an optional click listener; when the listener is
     * null, tapping the row does nothing.
     */
    private class OptionItem extends ListItem {
        private String title, subtitle;
        private View.OnClickListener onClickListener;

        public OptionItem(String title, String subtitle, View.OnClickListener onClickListener) {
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

    private class HeaderViewHolder extends RecyclerView.ViewHolder{
        public TextView title;

        public HeaderViewHolder(View view) {
            super(view);
            // The header layout's root must itself be a TextView, because the whole item view is
            // cast to one.
            title = (TextView)view;
        }
    }

    /**
     * Section heading row. The constructor's argument becomes the heading text that
     * HeaderViewHolder displays.
     */
    private class HeaderItem extends ListItem {

        private String title;

        public HeaderItem(String type) {
            this.title = type;
        }

        public String getTitle() {
            return title;
        }

        @Override
        public int getViewType() {
            return TYPE_HEADING;
        }
    }

    /**
     * Holds only the inflated separator view; there is nothing to bind.
     */
    private class SeparatorViewHolder extends RecyclerView.ViewHolder{
        public SeparatorViewHolder(View view) {
            super(view);
        }
    }

    /**
     * Divider row with no data; only its view type matters to the adapter.
     */
    private class SeparatorItem extends ListItem {
        @Override
        public int getViewType() {
            return TYPE_SEPARATOR;
        }
    }
}
