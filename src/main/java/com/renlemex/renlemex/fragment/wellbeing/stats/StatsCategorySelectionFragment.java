/*
 * Shows every wellbeing category as a tappable coloured card in a vertical list, and opens the
 * monthly stats screen for the card that is tapped. onCreateView inflates the shared recycler
 * layout and wires the toolbar, adapter, layout manager and spacing decoration. It then reads the
 * high-contrast preference and the dimensions, and fills items through setupList. The adapter and
 * the decoration both read the fragment's items list and its padding, radius and contrast fields,
 * so those must be set before the list is laid out. A tap builds a MonthlyCategoryStatsFragment
 * carrying the category id and hands it to Navigator, which prefers the parent fragment as the
 * router.
 */
package com.renlemex.renlemex.fragment.wellbeing.stats;

import android.graphics.Rect;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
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
import com.renlemex.renlemex.navigator.Navigator;
import com.renlemex.renlemex.utils.ColourUtils;
import com.renlemex.renlemex.utils.ViewUtils;

import java.util.ArrayList;

public class StatsCategorySelectionFragment extends Fragment {

    // List item declarations
    private class HabitCategoryAdapter extends RecyclerView.Adapter {

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public int getItemViewType(int position) {
            return items.get(position).getViewType();
        }

        /**
         * Only TYPE_HABIT rows exist here, so each bind sets the title and builds a fresh
         * two-state background from the category's colour for the current contrast mode.
         */
        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
            if (items.get(position).getViewType() == TYPE_HABIT) {
                final HabitCategoryViewHolder habitCategoryViewHolder = (HabitCategoryViewHolder) holder;
                final HabitCategoryItem item = (HabitCategoryItem) items.get(position);
                habitCategoryViewHolder.title.setText(item.getCategory().getName());

                StateListDrawable drawable = new StateListDrawable();
                // StateListDrawable picks the first state set that matches, so the pressed entry
                // must be added before the empty catch-all set; in the reverse order the pressed
                // look would never show. The pressed colour is the base colour passed through
                // ColourUtils.manipulateColor with factor 0.8.
                drawable.addState(
                        new int[]{android.R.attr.state_pressed},
                        ViewUtils.createRoundedRectangle(
                                ColourUtils.manipulateColor(
                                        item.getCategory().getColor(highContrastEnabled),
                                        0.8f),
                                cornerRadius)
                );
                drawable.addState(
                        new int[]{},
                        ViewUtils.createRoundedRectangle(
                                item.getCategory().getColor(highContrastEnabled),
                                cornerRadius)
                );
                habitCategoryViewHolder.itemView.setBackground(drawable);

                // The listener captures this row's item, so rebinding a recycled holder replaces
                // it with a listener for the new category.
                habitCategoryViewHolder.itemView.setOnClickListener(view -> {
                    Bundle arguments = new Bundle();
                    arguments.putInt("_wellbeingCategoryId", item.getCategory().getId());

                    Fragment fragment = new MonthlyCategoryStatsFragment();
                    fragment.setArguments(arguments);

                    // createFragmentBuilder routes through the parent fragment when it implements
                    // Navigable, and otherwise through the host activity; the slide preset sets
                    // all four enter, exit and pop animations.
                    Navigator.createFragmentBuilder(getParentFragment(), getActivity())
                            .setFragment(fragment)
                            .setBackstackTag(BACKSTACK_TAG)
                            .setTransitionPreset(Navigator.Builder.TRANSITION_PRESET_SLIDE)
                            .navigate();
                });
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Any other view type gets null; every item that setupList adds reports TYPE_HABIT.
            if (viewType == TYPE_HABIT) {
                View view = getLayoutInflater().inflate(R.layout.listitem_wellbeing_stats_category_item, parent, false);
                return new HabitCategoryViewHolder(view);
            }

            return null;
        }

    }

    private class HabitCategoryDecoration extends RecyclerView.ItemDecoration {

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);

            // Offsets are computed per child: habit rows get medium vertical and large horizontal
            // gaps, then the first and last positions widen the outer edges.
            int type = parent.getChildViewHolder(view).getItemViewType();
            int position = parent.getChildLayoutPosition(view);

            if (type == TYPE_HABIT) {
                outRect.top = paddingMedium;
                outRect.bottom = paddingMedium;

                outRect.left = paddingLarge;
                outRect.right = paddingLarge;
            }

            // Example with a paddingLarge of 24 px: the first row's top becomes 24 and the last
            // row's bottom becomes (int)(24 * 1.5) = 36. With a single item only the first branch
            // runs, because the else-if skips the last-row case.
            if (position == 0) {
                outRect.top = paddingLarge;
            } else if (position == parent.getAdapter().getItemCount() - 1) {
                outRect.bottom = (int)(paddingLarge * 1.5);
            }
        }

    }

    /**
     * Wraps one category so it can sit in the generic ListItem list; its view type drives both
     * view holder creation and the decoration.
     */
    private class HabitCategoryItem extends ListItem {

        public HabitCategoryItem(WellbeingCategory category) {
            this.category = category;
        }

        private WellbeingCategory category;

        public WellbeingCategory getCategory() {
            return category;
        }

        @Override
        public int getViewType() {
            return TYPE_HABIT;
        }

    }

    private class HabitCategoryViewHolder extends RecyclerView.ViewHolder {

        public HabitCategoryViewHolder(View itemView) {
            super(itemView);
            this.title = itemView.findViewById(R.id.tvTitle);
        }

        public TextView title;

    }

    // Constant declaration
    private final int TYPE_HABIT = 1;

    // Public constant declaration

    public static final String BACKSTACK_TAG = "_monthlyStatsCategoryFragment";

    // View declaration
    private Toolbar tbToolbar;
    private RecyclerView rvItems;

    // Adapter declaration
    private HabitCategoryAdapter adapter;

    // Layout manager declaration
    private LinearLayoutManager layoutManager;

    // List declaration
    private ArrayList<ListItem> items = new ArrayList<ListItem>();

    // Data declaration
    private int paddingMedium;
    private int paddingLarge;
    /**
     * Replaced by pixel values in onCreateView; cornerRadius reuses the medium padding dimension.
     */
    private int cornerRadius = 0;
    private boolean highContrastEnabled = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Inflate the view
        View rootView = inflater.inflate(R.layout.fragment_common_recycler, container, false);

        // Find views by id
        tbToolbar = rootView.findViewById(R.id.tbToolbar);
        rvItems = rootView.findViewById(R.id.rvItems);

        // Setup the toolbar
        tbToolbar.setTitle(R.string.wellbeing_status_category_select_title);
        tbToolbar.setNavigationIcon(getResources().getDrawable(R.drawable.ic_back));
        tbToolbar.setNavigationContentDescription(R.string.accessibility_back);
        tbToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });

        // Adapter + layout manager initialisation
        adapter = new HabitCategoryAdapter();
        layoutManager = new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);

        // Setup the recycler view
        rvItems.setAdapter(adapter);
        rvItems.setLayoutManager(layoutManager);
        rvItems.addItemDecoration(new HabitCategoryDecoration());

        // Data initialisation
        highContrastEnabled = PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("_highContrastEnabled", false);
        // getDimension returns pixels as a float, and the int cast drops the fraction.
        paddingMedium = (int)getResources().getDimension(R.dimen.padding_medium);
        paddingLarge = (int)getResources().getDimension(R.dimen.padding_large);
        cornerRadius = (int)getResources().getDimension(R.dimen.padding_medium);

        // Setup the item list
        setupList();

        return rootView;
    }

    @Override
    public void onResume() {
        // Casts the host to MainActivity on every resume, so this fragment must be hosted by that
        // activity.
        super.onResume();
        ((MainActivity)getActivity()).setStatusBarColour(getResources().getColor(R.color.greyBackground), true);
    }

    /**
     * Clears items first so that repeated calls do not duplicate rows, then tells the adapter that
     * the whole data set changed.
     */
    private void setupList() {
        items.clear();

        // Add each habit category to the item list
        for (WellbeingCategory category : WellbeingCategory.getWellbeingCategories()) {
            items.add(new HabitCategoryItem(category));
        }

        adapter.notifyDataSetChanged();
    }

}
