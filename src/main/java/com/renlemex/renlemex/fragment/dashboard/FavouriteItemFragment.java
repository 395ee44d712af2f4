/*
 * Shows a favourites screen that merges every FeedPost with the HabitQuestions marked favourite
 * into one RecyclerView list. onCreateView opens a Realm, wires the toolbar and adapter, and
 * starts compileList, which chains two async Realm queries. The post query's callback appends
 * posts and calls compileList again. The question query's callback then appends questions and
 * hands the list to setupList. setupList sorts by date, puts a DividerItem before each entry, and
 * fills the shared items field that FavouriteAdapter and FavouriteDecoration read; tapping a
 * post's favourite icon deletes it from Realm, and tapping a question opens its detail screen.
 */
package com.renlemex.renlemex.fragment.dashboard;

import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

import com.renlemex.renlemex.R;
import com.renlemex.renlemex.activity.MainActivity;
import com.renlemex.renlemex.data.entity.ListItem;
import com.renlemex.renlemex.data.entity.feed.FeedPost;
import com.renlemex.renlemex.data.entity.wellbeing.WellbeingCategory;
import com.renlemex.renlemex.data.entity.wellbeing.habit.Habit;
import com.renlemex.renlemex.data.entity.wellbeing.habit.HabitQuestion;
import com.renlemex.renlemex.data.model.SystemBarViewModel;
import com.renlemex.renlemex.fragment.wellbeing.habit.WellbeingHabitDetailQuestionFragment;
import com.renlemex.renlemex.navigator.Navigator;
import com.renlemex.renlemex.utils.DateUtil;
import com.renlemex.renlemex.utils.FeedUtil;

import io.realm.RealmQuery;
import io.realm.RealmResults;
import io.realm.Sort;
import io.realm.Realm;
import io.realm.RealmChangeListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FavouriteItemFragment extends Fragment
{
    /**
     * Passed to FeedUtil.populateFeedItem and used as the back stack tag when a question's detail
     * screen is opened.
     */
    public static final String BACKSTACK_TAG = "_favouriteItemFragment";

    private Realm realm;

    /**
     * Filled by fetchCategories and used only to look up a habit's category name when a question
     * row is bound.
     */
    private WellbeingCategory[] categories;
    private Toolbar tbToolbar;
    private RecyclerView rvItems;
    private TextView tvMessage;

    private View vStatusBarSpacer;

    private SystemBarViewModel systemBarViewModel;

    private LinearLayoutManager layoutManager;

    private FavouriteAdapter adapter;

    /**
     * View type codes returned by each ListItem's getViewType; onCreateViewHolder and
     * onBindViewHolder branch on them, so they must stay distinct.
     */
    private final int TYPE_DIVIDER = 1;
    private final int TYPE_FEED_ITEM = 2;
    private final int TYPE_QUESTION = 3;

    /**
     * Each step code names the step just finished, and compileList picks the next one from it:
     * STEP_BEGIN runs the post query, STEP_POSTS the question query, STEP_QUESTIONS builds the
     * list.
     */
    private final int STEP_BEGIN = 0;
    private final int STEP_POSTS = 1;
    private final int STEP_QUESTIONS = 2;

    private final int STEP_ANSWERS = 3;

    private int paddingLarge;

    /**
     * Display width in pixels, read in onCreateView and passed to FeedUtil.populateFeedItem.
     */
    private int screenWidth = 0;

    /**
     * Rows shown by the adapter, laid out as divider, content, divider, content, so every content
     * item sits directly after its divider. The field outlives the fragment's view, so a recreated
     * view reuses it.
     */
    private ArrayList<ListItem> items = new ArrayList<>();

    // Builds the list in steps: feed posts first, then favourite questions, then the final list.
    private void compileList(int step, List<ListItem> currentList)
    {
        // Null only on the first call from onCreateView; later steps pass the same list along, so
        // both queries add to one list.
        if (currentList == null)
        {
            currentList = new ArrayList<>();
        }

        if (step == STEP_BEGIN)
        {
            // Returns at once; the chain continues from the query's change listener.
            getFeedPostsFromDatabase(currentList);
        }
        else if (step == STEP_POSTS)
        {
            getQuestionsFromDatabase(currentList);
        }
        else if (step == STEP_QUESTIONS)
        {
            setupList(currentList);
        }
    }

    private void fetchCategories()
    {
        categories = realm.where(WellbeingCategory.class).findAll().toArray(new WellbeingCategory[0]);
    }

    private void getFeedPostsFromDatabase(List<ListItem> currentList)
    {
        RealmQuery<FeedPost> query = realm.where(FeedPost.class);

        query.sort("createdAt", Sort.DESCENDING);

        // findAllAsync returns at once; the rows arrive later in the change listener on this
        // thread's looper.
        RealmResults<FeedPost> results = query.findAllAsync();

        results.addChangeListener(new RealmChangeListener<RealmResults<FeedPost>>()
        {
            @Override
            public void onChange(RealmResults<FeedPost> feedPosts)
            {
                if (feedPosts != null)
                {
                    for (int i = 0; i < feedPosts.size(); i++)
                    {
                        // Each post is wrapped with TYPE_FEED_ITEM so the adapter uses the feed
                        // post layout for it.
                        currentList.add(new FeedUtil.FeedPostItem(feedPosts.get(i), TYPE_FEED_ITEM));
                    }
                }

                compileList(STEP_POSTS, currentList);

                // Removing the listener after its first delivery keeps later FeedPost changes,
                // such as the delete in the adapter, from appending the posts again and restarting
                // the chain.
                results.removeAllChangeListeners();
            }
        });
    }

    private void getQuestionsFromDatabase(List<ListItem> currentList)
    {
        RealmQuery<HabitQuestion> query = realm.where(HabitQuestion.class);

        query.equalTo("favourite", true);
        // This ascending order is not final; setupList re-sorts posts and questions together.
        query.sort("createdAt");

        RealmResults<HabitQuestion> results = query.findAllAsync();

        results.addChangeListener(new RealmChangeListener<RealmResults<HabitQuestion>>()
        {
            @Override
            public void onChange(RealmResults<HabitQuestion> questions)
            {
                if (questions != null)
                {
                    for (int i = 0; i < questions.size(); i++)
                    {
                        // A synchronous lookup of each question's habit by its habit id; findFirst
                        // gives null when no habit matches, and binding then leaves the habit
                        // fields blank.
                        RealmQuery<Habit> query = realm.where(Habit.class);

                        query.equalTo("id", questions.get(i).getHabitId());

                        Habit habit = query.findFirst();

                        currentList.add(new QuestionItem(questions.get(i), habit));
                    }
                }

                compileList(STEP_QUESTIONS, currentList);

                // Removed for the same reason as the post listener, so the list is built only
                // once.
                results.removeAllChangeListeners();
            }
        });
    }

    /**
     * A list holding only dividers, or nothing, counts as empty. It is then cleared and the empty
     * message is shown. For example, after the last post is deleted, items is empty and tvMessage
     * becomes visible.
     */
    private void handleEmptyState()
    {
        boolean emptyState = true;

        for (int i = 0; i < items.size(); i++)
        {
            if (items.get(i).getViewType() != TYPE_DIVIDER)
            {
                emptyState = false;

                break;
            }
        }

        if (emptyState)
        {
            items.clear();

            adapter.notifyDataSetChanged();
        }

        if (items.size() > 0)
        {
            tvMessage.setVisibility(View.GONE);
        }
        else
        {
            tvMessage.setText(R.string.favourites_empty_message);

            tvMessage.setVisibility(View.VISIBLE);
        }
    }

    private void setupList(List<ListItem> currentList)
    {
        // Cleared first so a new call replaces the rows instead of appending to them.
        items.clear();

        if (currentList != null && currentList.size() > 0)
        {
            // Posts and questions are ordered together by date.
            Collections.sort(currentList, new Comparator<ListItem>()
            {
                @Override
                public int compare(ListItem first, ListItem second)
                {
                    long firstDate = getDate(first);
                    long secondDate = getDate(second);

                    // Ascending, so the earliest date comes first: with dates 200 and 100, compare
                    // returns 1 and 100 is placed first. A post with no creation time counts as 0
                    // and sorts to the top.
                    return firstDate > secondDate ? 1 : firstDate < secondDate ? -1 : 0;
                }
            });

            // Three sorted items a, b, c become six rows: divider, a, divider, b, divider, c.
            for (int i = 0; i < currentList.size(); i++)
            {
                items.add(new DividerItem());

                items.add(currentList.get(i));
            }
        }

        handleEmptyState();

        // Called even after handleEmptyState so the adapter sees the rebuilt list in every case.
        adapter.notifyDataSetChanged();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);

        View rootView = inflater.inflate(R.layout.fragment_common_recycler, container, false);

        // Opened here on the first view creation and closed in onDestroy; both the database
        // queries and the delete transaction use this instance.
        if (realm == null)
        {
            realm = Realm.getDefaultInstance();
        }

        tbToolbar = rootView.findViewById(R.id.tbToolbar);
        rvItems = rootView.findViewById(R.id.rvItems);
        tvMessage = rootView.findViewById(R.id.tvMessage);
        vStatusBarSpacer = rootView.findViewById(R.id.vStatusBarSpace);

        // Scoped to the activity, so the status bar height is shared with the activity and its
        // other fragments.
        systemBarViewModel = ViewModelProviders.of(getActivity()).get(SystemBarViewModel.class);

        paddingLarge =(int) getResources().getDimension(R.dimen.padding_large);

        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        // Fills size with the display's width and height in pixels.
        display.getSize (size);

        screenWidth = size.x;

        tbToolbar.setTitle(R.string.profile_landing_favourites);
        tbToolbar.setNavigationIcon(R.drawable.ic_back);
        tbToolbar.setNavigationContentDescription(R.string.accessibility_back);

        tbToolbar.setNavigationOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                getActivity().onBackPressed();
            }
        });

        adapter = new FavouriteAdapter();
        layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);

        rvItems.setAdapter(adapter);
        rvItems.setLayoutManager(layoutManager);
        rvItems.addItemDecoration(new FavouriteDecoration());
        rvItems.setBackgroundColor(getResources().getColor(R.color.greyLight));

        // The items field survives when the fragment's view is recreated, so the queries run again
        // only when nothing is loaded.
        if (items.size() == 0)
        {
            compileList(STEP_BEGIN, null);
        }

        vStatusBarSpacer.setVisibility(View.VISIBLE);
        vStatusBarSpacer.setBackgroundColor(getResources().getColor(R.color.greyBackground));

        // Tied to the view's lifecycle so the observer stops when this view is destroyed. Each new
        // height, in pixels, is copied onto the fragment's own spacer.
        systemBarViewModel.statusBarHeight.observe(getViewLifecycleOwner(), new Observer<Integer>()
        {
            @Override
            public void onChanged(Integer integer)
            {
                ViewGroup.LayoutParams layoutParams = vStatusBarSpacer.getLayoutParams();
                layoutParams.height = integer;
                vStatusBarSpacer.setLayoutParams(layoutParams);
            }
        });

        // Runs in the same call, before any async query callback can arrive through the looper, so
        // categories is set before question rows bind.
        fetchCategories();

        return rootView;
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        // Closes the instance opened in onCreateView. onCreateView opens one only while the field
        // is null, so a recreated view does not open a second.
        realm.close();
    }

    @Override
    public void onPause()
    {
        // Gives the activity its own spacer back when leaving; onResume hides it while this
        // screen, with its own spacer, is showing.
        super.onPause();

        ((MainActivity) getActivity()).showStatusBarSpacer();
    }

    @Override
    public void onResume()
    {
        super.onResume();

        ((MainActivity) getActivity()).setStatusBarColour(getResources().getColor(R.color.greyBackground), true);

        ((MainActivity) getActivity()).hideStatusBarSpacer();
    }

    /**
     * Gives list items a date for sorting; in this file only QuestionItem extends it.
     */
    private abstract class SortableListItem extends ListItem
    {
        public abstract long getDate();
    }

    /**
     * A question's date, or a post's creation time; 0 for a post without one.
     */
    private long getDate(ListItem item)
    {
        if (item instanceof SortableListItem)
        {
            return ((SortableListItem) item).getDate();
        }

        // Any item that is not sortable is treated as a FeedPostItem.
        FeedPost post = ((FeedUtil.FeedPostItem) item).getPost();

        return post.getCreatedAt() != null ? post.getCreatedAt().getTime() : 0;
    }

    private class FavouriteDecoration extends RecyclerView.ItemDecoration
    {
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state)
        {
            super.getItemOffsets(outRect, view, parent, state);

            // Only the last row gets extra space at the bottom, one and a half times paddingLarge:
            // with paddingLarge of 16 pixels the offset is 24.
            if (parent.getChildAdapterPosition(view) == items.size() - 1)
            {
                outRect.bottom = (int) (paddingLarge * 1.5);
            }
        }
    }

    private class FavouriteAdapter extends RecyclerView.Adapter
    {
        @Override
        public int getItemCount()
        {
            return items.size();
        }

        @Override
        public int getItemViewType(int position)
        {
            // Returns the item's own type code, which onCreateViewHolder receives to choose a
            // layout.
            return items.get(position).getViewType();
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position)
        {
            int viewType = items.get(position).getViewType();

            if (viewType == TYPE_FEED_ITEM)
            {
                final FeedUtil.FeedPostItem item = (FeedUtil.FeedPostItem) items.get(position);
                FeedUtil.FeedPostViewHolder castedHolder = (FeedUtil.FeedPostViewHolder) holder;

                // FeedUtil fills the shared feed post layout; this method then changes only the
                // favourite icon and its click handling.
                FeedUtil.populateFeedItem(FavouriteItemFragment.this, castedHolder, item, null, BACKSTACK_TAG, screenWidth);

                // Every post on this screen is shown with the selected favourite icon.
                castedHolder.favourite.setBackground(getResources().getDrawable(R.drawable.ic_feed_favourite_selected));

                castedHolder.favourite.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        realm.executeTransaction(new Realm.Transaction()
                        {
                            @Override
                            public void execute(Realm realm)
                            {
                                // Deletes the post in a synchronous transaction on this fragment's
                                // Realm, inside the transaction's own realm argument.
                                item.getPost().deleteFromRealm();
                            }
                        });

                        // One before the post, which is its divider. With the post at row 3, index
                        // 2 is removed twice: first the divider, then the post, which has shifted
                        // down to 2.
                        int currentPosition = holder.getAdapterPosition() - 1;

                        // Removes the divider above the post and the post itself
                        items.remove(currentPosition);
                        items.remove(currentPosition);

                        // Tells the RecyclerView that two rows were removed starting at the
                        // divider's index.
                        adapter.notifyItemRangeRemoved(currentPosition, 2);

                        // Shows the empty message if that post was the last row.
                        handleEmptyState();
                    }
                });
            }
            else if (viewType == TYPE_QUESTION)
            {
                final QuestionItem item = (QuestionItem) items.get(position);
                QuestionViewHolder castedHolder = (QuestionViewHolder) holder;

                castedHolder.title.setText(item.getQuestion().getText());
                castedHolder.name.setText(item.getQuestion().getName());
                castedHolder.subtitle.setText(item.getQuestion().getOrganisationName());
                castedHolder.date.setText(DateUtil.formatAsTimeFrom(getContext(), item.getDate()));
                // The total answer count picks the plural form and is also the format argument.
                castedHolder.answerCount.setText(getResources().getQuantityString(R.plurals.habit_question_answer_count, item.getQuestion().getTotalAnswers(), item.getQuestion().getTotalAnswers()));

                // isValid is false once the Habit object has been deleted from Realm, so only a
                // live habit is read.
                if (item.getHabit() != null && item.getHabit().isValid())
                {
                    castedHolder.habitCategory.setText(Habit.getHabitCategoryName(item.getHabit().getCategoryId(), categories));
                    castedHolder.habitCategory.setTextColor(Habit.getHabitCategoryColour(getContext(), item.getHabit().getCategoryId()));
                    castedHolder.habitTitle.setText(item.getHabit().getName());
                }
                else
                {
                    castedHolder.habitCategory.setText("");
                    castedHolder.habitTitle.setText("");
                }

                if (item.getQuestion().getProfileImageUrl() != null)
                {
                    // Glide loads the profile image, shows the no-photo placeholder while loading,
                    // and crops the image to a circle.
                    RequestBuilder<Drawable> request = Glide
                            .with(getActivity())
                            .load(item.getQuestion().getProfileImageUrl());

                    request.apply(com.bumptech.glide.request.RequestOptions.placeholderOf(R.drawable.im_profile_no_photo));
                    request.apply(com.bumptech.glide.request.RequestOptions.circleCropTransform());
                    request.into(castedHolder.image);
                }
                else
                {
                    castedHolder.image.setImageResource(R.drawable.im_profile_no_photo);
                }

                castedHolder.itemView.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        Bundle args = new Bundle();

                        // The detail fragment reads the question id under the "_questionId" key.
                        args.putInt("_questionId", item.getQuestion().getId());

                        Fragment fragment = new WellbeingHabitDetailQuestionFragment();

                        fragment.setArguments(args);

                        // Navigates through the parent fragment, using transition preset 1 and
                        // this screen's back stack tag.
                        Navigator.createFragmentBuilder(getParentFragment(), getActivity())
                                .setFragment(fragment)
                                .setBackstackTag(BACKSTACK_TAG)
                                .setTransitionPreset(1)
                                .navigate();
                    }
                });
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            // One layout per view type; any other type gets null.
            if (viewType == TYPE_DIVIDER)
            {
                View dividerView = getLayoutInflater().inflate(R.layout.listitem_common_separator, parent, false);

                return new DividerViewHolder(dividerView);
            }
            else if (viewType == TYPE_FEED_ITEM)
            {
                View feedItemView = getLayoutInflater().inflate(R.layout.listitem_feed_post_item, parent, false);

                // The holder is also given this fragment's lifecycle.
                return new FeedUtil.FeedPostViewHolder(feedItemView, getLifecycle());
            }
            else if (viewType == TYPE_QUESTION)
            {
                View view = getLayoutInflater().inflate(R.layout.listitem_habit_detail_question, parent, false);

                return new QuestionViewHolder(view);
            }

            return null;
        }
    }

    private class DividerItem extends ListItem
    {
        @Override
        public int getViewType()
        {
            return TYPE_DIVIDER;
        }
    }

    /**
     * Pairs a favourite question with the habit it belongs to; the habit may be null when the
     * lookup found none.
     */
    private class QuestionItem extends SortableListItem
    {
        private Habit habit;
        private HabitQuestion question;

        public QuestionItem(HabitQuestion question, Habit habit)
        {
            this.question = question;
            this.habit = habit;
        }

        @Override
        public long getDate()
        {
            if (question != null)
            {
                // A question's creation time in milliseconds, used by setupList's sort.
                return question.getCreatedAt().getTime();
            }

            return 0;
        }

        @Override
        public int getViewType()
        {
            return TYPE_QUESTION;
        }

        public Habit getHabit()
        {
            return this.habit;
        }

        public HabitQuestion getQuestion()
        {
            return this.question;
        }
    }

    private class DividerViewHolder extends RecyclerView.ViewHolder
    {
        public DividerViewHolder(View itemView)
        {
            super(itemView);
        }
    }

    private class QuestionViewHolder extends RecyclerView.ViewHolder
    {
        public TextView habitCategory;
        public TextView habitTitle;
        public TextView title;
        public TextView name;
        public TextView subtitle;
        public TextView date;
        public TextView answerCount;

        public ImageView verified;
        public ImageView image;

        public QuestionViewHolder(View view)
        {
            super(view);

            habitCategory = view.findViewById(R.id.tvHabitCategory);
            habitTitle = view.findViewById(R.id.tvHabitTitle);
            verified = view.findViewById(R.id.ivVerified);
            title = view.findViewById(R.id.tvTitle);
            name = view.findViewById(R.id.tvName);
            subtitle = view.findViewById(R.id.tvSubtitle);
            date = view.findViewById(R.id.tvDate);
            answerCount = view.findViewById(R.id.tvAnswerCount);
            image = view.findViewById(R.id.ivImage);

            // Shows the habit fields and indicator and hides the like, report and "you" views that
            // this layout uses on other screens.
            habitCategory.setVisibility(View.VISIBLE);
            habitTitle.setVisibility(View.VISIBLE);
            view.findViewById(R.id.tvYou).setVisibility(View.GONE);
            view.findViewById(R.id.tvLikes).setVisibility(View.GONE);
            view.findViewById(R.id.ibLike).setVisibility(View.GONE);
            view.findViewById(R.id.ibReport).setVisibility(View.GONE);
            view.findViewById(R.id.ivIndicator).setVisibility(View.VISIBLE);
        }
    }
}
