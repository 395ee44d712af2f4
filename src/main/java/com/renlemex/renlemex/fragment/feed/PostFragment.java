/*
 * Shows one feed post, picked by an integer id from the fragment's arguments, in a vertical
 * RecyclerView. onCreateView opens a Realm and looks for a stored copy of the post; if one exists
 * it is rendered at once. If not, the fragment observes a ViewModel LiveData and fetches the post
 * on a background thread, and the response is posted back to the main thread for rendering.
 * setupPost fills the shared item list, and PostAdapter picks a holder and bind logic from each
 * item's view type; the logic covers favourite toggling saved through async Realm transactions and
 * wellbeing pies built from a week of habit logs grouped by UTC date. The one Realm instance is
 * shared by every query on the main thread and is closed in onDestroyView.
 */
package com.renlemex.renlemex.fragment.feed;

import android.content.SharedPreferences;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.ArrayMap;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

import com.google.android.exoplayer2.ui.PlayerView;
import com.renlemex.renlemex.R;
import com.renlemex.renlemex.activity.MainActivity;
import com.renlemex.renlemex.data.entity.ListItem;
import com.renlemex.renlemex.data.entity.emotion.Emotion;
import com.renlemex.renlemex.data.entity.feed.FeedPost;
import com.renlemex.renlemex.data.entity.wellbeing.WellbeingCategory;
import com.renlemex.renlemex.data.entity.wellbeing.habit.Habit;
import com.renlemex.renlemex.data.entity.wellbeing.habit.HabitLog;
import com.renlemex.renlemex.data.network.json.feed.FeedPostResponse;
import com.renlemex.renlemex.fragment.emotion.EmotionLogEditorFragment;
import com.renlemex.renlemex.fragment.shared.NavigationBarHolderFragment;
import com.renlemex.renlemex.fragment.wellbeing.WellbeingLandingFragment;
import com.renlemex.renlemex.navigator.Navigator;
import com.renlemex.renlemex.utils.DateUtil;
import com.renlemex.renlemex.utils.FeedUtil;
import com.renlemex.renlemex.utils.WellbeingPieUtils;
import com.renlemex.renlemex.view.WellbeingPieView;

import io.realm.RealmQuery;
import io.realm.RealmObject;
import io.realm.RealmResults;
import io.realm.Sort;
import io.realm.Realm;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Lives only while its view exists: every field below is set up in onCreateView, and the Realm is
 * released in onDestroyView.
 */
public class PostFragment extends Fragment {
    /**
     * Passed to FeedUtil.populateFeedItem and to the navigator when opening the emotion editor, so
     * screens opened from here share one back-stack tag.
     */
    public static final String BACKSTACK_TAG = "_postFragment";
    /**
     * Bundle key for the int post id read in onCreateView; without arguments postId stays 0 and
     * the lookups query id 0.
     */
    public static final String ARG_POST_ID = "_postId";

    // List Item Definitions
    public static final int TYPE_LOADING = 1;
    /**
     * These values are returned by ListItem.getViewType and matched in both onCreateViewHolder and
     * onBindViewHolder, so each must stay distinct and be handled in both places.
     */
    public static final int TYPE_FEED_FEELING = 2;
    public static final int TYPE_FEED_POST = 3;
    public static final int TYPE_FEED_WELLBEING_DAY = 4;
    public static final int TYPE_FEED_WELLBEING_WEEK = 5;
    public static final int TYPE_FEED_SEPARATOR = 6;
    public static final int TYPE_END_MESSAGE = 7;
    public static final int TYPE_NOTIFICATION = 8;
    public static final int TYPE_FEED_IMAGE = 9;

    // Emotion/Feeling
    private final int TYPE_EMOTION_LOADING = 1;
    /**
     * View types for EmotionAdapter only. They overlap the feed constants, which is fine because
     * they never reach PostAdapter. EmotionAdapter treats any type other than TYPE_EMOTION_ITEM as
     * loading, so the TYPE_LOADING item added during binding inflates the loading layout.
     */
    private final int TYPE_EMOTION_ITEM = 2;
    /**
     * Starts empty. While it has no entries the feeling row shows a single loading item. Its
     * length also sizes emotion items and picks the last-item padding in EmotionDecoration.
     */
    private Emotion[] emotions = new Emotion[0];
    /**
     * Keys are the HabitLog dates, matched with Date equality. Bind code looks up UTC-midnight
     * dates computed the same way, so only logs stored at exactly those instants are found.
     */
    private ArrayMap<Date, List<HabitLog>> habitLogData = new ArrayMap<Date, List<HabitLog>>();

    /**
     * Pixel width of the default display, filled in onCreateView. It is used to size emotion items
     * and is passed to populateFeedItem.
     */
    private int screenWidth = 0;

    // General stuff
    private RealmResults<WellbeingCategory> categories;
    /**
     * Opened with getDefaultInstance in onCreateView and closed in onDestroyView. All queries
     * here, including those in adapter binds, run on it from the main thread.
     */
    private Realm realm;
    private Handler handler;
    private SharedPreferences sp;
    /**
     * Scoped to this fragment, so the last posted response survives recreation of the view and is
     * handed to a new observer.
     */
    private PostViewModel postViewModel;
    /**
     * Pixel sizes from dimension resources. The int cast truncates any fraction.
     */
    private int paddingSmall, paddingMedium, paddingLarge;
    private int postId;

    // Views
    private Toolbar tbToolbar;
    private RecyclerView rvItems;
    private PostAdapter adapter;
    /**
     * Backing list of PostAdapter. Any change must be followed by an adapter notify call, as
     * setupPost does.
     */
    private ArrayList<ListItem> items = new ArrayList<>();
    private LinearLayoutManager layoutManager;
    private TextView tvEmptyMessage;
    private Button btnEmptyRetry;
    private FrameLayout flBlocker;

    /**
     * The results are a live query. Their size sets the array length for the single-day pie.
     */
    private void fetchCategories() {
        categories = realm.where(WellbeingCategory.class).findAll();
    }

    /**
     * Rebuilds habitLogData from scratch: logs dated from 7 days before today's UTC midnight up
     * to, but not including, tomorrow's UTC midnight, grouped per date in ascending date order.
     */
    private void getHabitLogDataFromDatabase() {
        habitLogData.clear();

        Calendar cal = Calendar.getInstance();
        // UTC plus a stripped time give the same midnight instant the bind code computes, so the
        // map keys line up with its lookups.
        cal.setTimeZone(TimeZone.getTimeZone("UTC"));
        DateUtil.stripTimeFromCalendar(cal);

        // Example: if today is the 10th at 00:00 UTC, -7 gives the 3rd and +8 then gives the 11th.
        // The range [3rd, 11th) covers eight days, which includes the seven days the week pies
        // read (4th to 10th).
        cal.add(Calendar.DAY_OF_MONTH, -7);
        Date weekAgo = cal.getTime();
        cal.add(Calendar.DAY_OF_MONTH, 8);
        Date weekAhead = cal.getTime();

        RealmQuery query = realm.where(HabitLog.class);
        query.greaterThanOrEqualTo("date", weekAgo);
        query.lessThan("date", weekAhead);
        query.sort("date", Sort.ASCENDING);
        RealmResults<HabitLog> logs = query.findAll();

        // Null logs and logs without a date are skipped, because a null key could not be matched
        // by any lookup.
        for ( int i = 0; i < logs.size(); i++ ) {
            HabitLog log = logs.get(i);
            if ( log == null ) { continue; }
            if ( log.getDate() == null ) { continue; }

            // If we haven't seen this date yet, add it to the ArrayMap and create a new List
            if ( !habitLogData.containsKey(log.getDate()) ) {
                habitLogData.put(log.getDate(), new ArrayList<HabitLog>());
            }

            // Add the HabitLog to the ArrayList for its date.
            habitLogData.get(log.getDate()).add(log);
        }
    }

    /**
     * Does nothing once detached, since getActivity would be null. The activity is captured on the
     * main thread before the worker starts.
     */
    private void getPostFromNetwork() {
        if ( !isAdded() ) {
            return;
        }

        final MainActivity activity = (MainActivity)getActivity();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // postValue may be called off the main thread. The observer gets the value on the
                // main thread, and if several values arrive before dispatch, only the last one is
                // delivered.
                postViewModel.postResponse.postValue(activity.getNetworking().getPost(postId));
            }
        }).start();
    }

    private void getPostFromRealm() {
        RealmQuery query = realm.where(FeedPost.class);
        query.equalTo("id", postId);
        // A stored copy wins. Posts saved by favouriting render straight from local storage, with
        // no network call and no observer. An unmanaged copy is shown, so the favourite button can
        // change it outside a transaction.
        RealmObject existingPost = (RealmObject) query.findFirst();

        // copyFromRealm makes a detached copy, so flipping the favourite flag in the click handler
        // needs no write transaction.
        if ( existingPost != null ) {
            setupPost(realm.copyFromRealm((FeedPost)existingPost));
        } else {
            // The observer is registered before the fetch starts. LiveData keeps the last value
            // anyway, so the result reaches the observer whichever finishes first.
            setupObservers();
            getPostFromNetwork();
        }
    }

    /**
     * When the parent is a NavigationBarHolderFragment, passes 3 to its requestNavigation and lets
     * it switch views. Otherwise pushes a new WellbeingLandingFragment with transition preset 1.
     */
    private void performNavigationToWellbeing() {
        boolean handled = false;

        if (getParentFragment() != null && getParentFragment() instanceof NavigationBarHolderFragment) {
            // This allows switching to another SubFragment managed by the Feed's Parent NavigationBarHolder

            ((NavigationBarHolderFragment) getParentFragment()).requestNavigation(3);
            handled = true;
        }

        if (!handled) {
            Navigator.createFragmentBuilder(getParentFragment(), getActivity())
                    .setFragment(new WellbeingLandingFragment())
                    .setTransitionPreset(1)
                    .navigate();
        }
    }

    private void setupObservers() {
        // Bound to the view lifecycle, so no callbacks arrive after the view is destroyed. The
        // initial null value is ignored.
        postViewModel.postResponse.observe(getViewLifecycleOwner(), new Observer<FeedPostResponse>() {
            @Override
            public void onChanged(@Nullable FeedPostResponse response) {
                if ( response == null ) { return; }
                if ( response.isSuccess() ) {
                    // A successful response with null items leaves the list unchanged, so nothing
                    // is shown.
                    if ( response.getData().getItems() != null ) {
                        Log.d("DEEPLINK", "response is success");
                        setupPost(response.getData().getItems());
                    }
                } else {
                    // On error attempt to get a fresh Token
                    if ( response.getError().getCode() == 503 ) {
                        // The stored token falls back to an empty string when none is saved.
                        String token = sp.getString("_authToken", "");

                        // The activity cast needs the fragment to be attached; when it is detached
                        // the refresh is skipped.
                        if ( isAdded() ) {
                            ((MainActivity)getActivity()).handleRefreshTokenRequest(token, false, new Runnable() {
                                @Override
                                public void run() {
                                    getPostFromNetwork();
                                }
                            });
                        }
                    }
                }
            }
        });
    }

    /**
     * Replaces any earlier content with exactly two rows, the post and a separator, then redraws
     * everything. A stored copy and a network result take the same path.
     */
    private void setupPost(FeedPost post) {
        items.clear();

        int lastInsert = items.size()-1;
        items.add(new FeedUtil.FeedPostItem(post, TYPE_FEED_POST));
        items.add(new ListSeparatorItem());
        adapter.notifyDataSetChanged();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Realm must be open and the adapter created before getPostFromRealm runs, because a
        // stored post goes straight to setupPost and then to adapter.notifyDataSetChanged.
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(R.layout.fragment_common_recycler, container, false);

        // A handler on the main looper, so any posted work runs on the UI thread.
        handler = new Handler(Looper.getMainLooper());
        sp = PreferenceManager.getDefaultSharedPreferences(getActivity());

        paddingSmall = (int)getResources().getDimension(R.dimen.padding_small);
        paddingMedium = (int)getResources().getDimension(R.dimen.padding_medium);
        paddingLarge = (int)getResources().getDimension(R.dimen.padding_large);

        tbToolbar = rootView.findViewById(R.id.tbToolbar);
        rvItems = rootView.findViewById(R.id.rvItems);
        tvEmptyMessage = rootView.findViewById(R.id.tvEmptyMessage);
        btnEmptyRetry = rootView.findViewById(R.id.btnEmptyRetry);
        flBlocker = rootView.findViewById(R.id.flBlocker);

        realm = Realm.getDefaultInstance();

        // Must exist before getPostFromRealm, which may register the observer on
        // postViewModel.postResponse.
        postViewModel = ViewModelProviders.of(this).get(PostViewModel.class);

        if ( getArguments() != null ) {
            postId = getArguments().getInt(ARG_POST_ID);
        }

        // Setup the Toolbar and Navigation
        tbToolbar.setNavigationIcon(R.drawable.ic_back);
        tbToolbar.setNavigationContentDescription(R.string.accessibility_back);
        tbToolbar.setTitle(getString(R.string.post));
        // The back arrow hands off to the activity's normal back handling.
        tbToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });

        layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        adapter = new PostAdapter();

        rvItems.setAdapter(adapter);
        rvItems.setLayoutManager(layoutManager);
        // Added once per view creation, because the RecyclerView is created again with each
        // onCreateView.
        rvItems.addItemDecoration(new FeedDecoration());

        // Determine screen size
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        // getSize reports the app-usable display area in pixels, which may be less than the
        // physical screen.
        display.getSize(size);

        screenWidth = size.x;

        // Categories and habit logs are ready before the first layout pass, and binding the pie
        // rows needs both.
        fetchCategories();
        getPostFromRealm();
        getHabitLogDataFromDatabase();

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Balances the getDefaultInstance call from onCreateView. Realm instances are
        // reference-counted per thread, so each open needs one close.
        realm.close();
    }

    @Override
    public void onResume() {
        // Reapplied on every resume, so the status bar colour is restored after returning from
        // another screen.
        super.onResume();

        ((MainActivity)getActivity()).setStatusBarColour(getResources().getColor(R.color.greyBackground), true);
    }

    /**
     * Reads the fragment's items list directly and dispatches on each item's view type. Separator
     * and loading rows get no bind logic.
     */
    private class PostAdapter extends RecyclerView.Adapter {
        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public int getItemViewType(int position) {
            return items.get(position).getViewType();
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            int viewType = items.get(position).getViewType();

            if ( viewType == TYPE_FEED_FEELING ) {
                final FeelingViewHolder feelingHolder = (FeelingViewHolder) holder;
                // A new EmotionAdapter is built on every bind, so the horizontal row always
                // reflects the current emotions array.
                ArrayList<ListItem> emotions = new ArrayList<>();

                if ( PostFragment.this.emotions != null && PostFragment.this.emotions.length > 0 ) {
                    for (Emotion emotion : PostFragment.this.emotions) {
                        // When detached, every emotion is skipped, so the row falls back to the
                        // loading item below.
                        if ( !isAdded() ) {
                            continue;
                        }

                        emotions.add(new EmotionItem(emotion));
                    }
                }

                if ( emotions.size() == 0 ) {
                    emotions.add(new LoadingItem(TYPE_LOADING));
                }

                feelingHolder.adapter = new EmotionAdapter(emotions);

                // The layout manager and decoration are created only once per holder. A recycled
                // holder keeps them, so the decoration is not stacked twice.
                if (feelingHolder.layoutManager == null) {
                    feelingHolder.layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
                    feelingHolder.recycler.addItemDecoration(new EmotionDecoration());
                }

                feelingHolder.recycler.setAdapter(feelingHolder.adapter);
                feelingHolder.recycler.setLayoutManager(feelingHolder.layoutManager);
            } else if ( viewType == TYPE_FEED_POST ) {
                final FeedUtil.FeedPostItem item = (FeedUtil.FeedPostItem)items.get(position);
                final FeedUtil.FeedPostViewHolder feedHolder = (FeedUtil.FeedPostViewHolder)holder;

                // isValid is true for detached copies and false for managed objects that were
                // deleted or whose Realm is closed. Such a stale post is left unbound.
                if ( !item.getPost().isValid() ) {
                    return;
                }

                // Looks up the stored copy by id so populateFeedItem gets it, or null if the post
                // is not saved.
                RealmQuery query = realm.where(FeedPost.class);
                query.equalTo("id", item.getPost().getId());
                final RealmObject existingPost = (RealmObject) query.findFirst();

                feedHolder.postId = item.getPost().getId();

                // Populate Item
                FeedUtil.populateFeedItem(PostFragment.this, feedHolder, item, (FeedPost)existingPost, BACKSTACK_TAG, screenWidth);

                // Setup Favourite Listener
                feedHolder.favourite.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The flag flips on the item's own post, and the button state updates at
                        // once, before any database write.
                        item.getPost().setFavourited(!item.getPost().isFavourited());

                        FeedUtil.handleFavouritedPostState(item.getPost(), feedHolder);

                        // Runs on a background Realm. Favouriting copies the post in with
                        // insertOrUpdate. Unfavouriting deletes the stored copy by id, and if none
                        // exists nothing happens.
                        realm.executeTransactionAsync(new Realm.Transaction() {
                            @Override
                            public void execute(Realm realm) {
                                if (item.getPost().isFavourited()) {
                                    realm.insertOrUpdate(item.getPost());
                                } else {
                                    RealmQuery query = realm.where(FeedPost.class);
                                    query.equalTo("id", item.getPost().getId());
                                    RealmObject existingPost = (FeedPost) query.findFirst();

                                    if (existingPost != null) {
                                        existingPost.deleteFromRealm();
                                    }
                                }
                            }
                        });
                    }
                });
            } else if ( viewType == TYPE_FEED_WELLBEING_DAY ) {
                WellbeingProgressDayItem pieItem = (WellbeingProgressDayItem)items.get(position);
                WellbeingProgressViewHolder pieHolder = (WellbeingProgressViewHolder)holder;

                // Sized by the number of categories, so slice indices from
                // getSliceIndexForCategoryId must fall below that size; the check below skips any
                // that do not.
                int[] counts = new int[categories.size()];
                boolean[] pending = new boolean[categories.size()];

                Calendar cal = Calendar.getInstance();
                cal.setTimeZone(TimeZone.getTimeZone("UTC"));
                DateUtil.stripTimeFromCalendar(cal);
                // Today's key is built exactly as in getHabitLogDataFromDatabase, or the lookup
                // would miss.
                List<HabitLog> logs = habitLogData.get(cal.getTime());

                if ( logs != null ) {
                    for ( int i = 0; i < logs.size(); i++ ) {
                        HabitLog log = logs.get(i);

                        RealmQuery habitsQuery = realm.where(Habit.class);
                        habitsQuery.equalTo("id", log.getHabitId());
                        // A log whose habit id matches no Habit is skipped.
                        Habit habit = (Habit)habitsQuery.findFirst();

                        if ( habit != null ) {
                            int sliceIndex = WellbeingPieView.getSliceIndexForCategoryId(habit.getCategoryId());
                            if (sliceIndex < 0 || sliceIndex >= pending.length) continue;

                            pending[sliceIndex] = true;

                            if ( log.getCompletedAt() != null ) {
                                counts[sliceIndex]++;
                            }
                        }
                    }
                }

                pieHolder.wbpPie.setPending(pending);
                pieHolder.wbpPie.setCounts(counts);

                pieHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        performNavigationToWellbeing();
                    }
                });
                // Removes the logging slice listener installed by the holder constructor. Taps on
                // the pie go to the plain click listener set next, which navigates like the rest
                // of the row.
                pieHolder.wbpPie.setOnSliceClickedListener(null);
                pieHolder.wbpPie.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        performNavigationToWellbeing();
                    }
                });
            }  else if ( viewType == TYPE_FEED_WELLBEING_WEEK ) {
                // Builds seven pies, one per day, with a fixed five slices each. The day pie
                // instead sizes its arrays by the category count.
                final WellbeingProgressWeekItem pieItem = (WellbeingProgressWeekItem)items.get(position);
                final WellbeingProgressWeekViewHolder pieHolder = (WellbeingProgressWeekViewHolder)holder;

                pieHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        performNavigationToWellbeing();
                    }
                });

                Calendar cal = Calendar.getInstance();
                cal.setTimeZone(TimeZone.getTimeZone("UTC"));
                DateUtil.stripTimeFromCalendar(cal);

                boolean pending[][] = new boolean[7][5]; // 7 days, and each has 5 pie slices
                int counts[][] = new int[7][5]; // 7 days, and each has 5 pie slices

                // Fills slots from 6 down to 0 while the calendar steps back one day each time, so
                // slot 6 is today and slot 0 is six days earlier. Example: if today is Wednesday,
                // slot 6 is titled "W" and slot 0 gets Thursday's "T".
                for ( int i = 6; i >= 0; i-- ) {
                    // The title is the first character of the locale's short weekday name. It
                    // replaces whatever text the layout gave that slot.
                    pieHolder.dayTitles[i].setText(cal.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.getDefault()).substring(0, 1));

                    List<HabitLog> logs = habitLogData.get(cal.getTime());

                    if ( logs != null ) {
                        for ( int j = 0; j < logs.size(); j++ ) {
                            HabitLog log = logs.get(j);

                            RealmQuery habitsQuery = realm.where(Habit.class);
                            habitsQuery.equalTo("id", log.getHabitId());
                            Habit habit = (Habit)habitsQuery.findFirst();

                            if ( habit != null ) {
                                int sliceIndex = WellbeingPieView.getSliceIndexForCategoryId(habit.getCategoryId());
                                if (sliceIndex < 0 || sliceIndex >= pending[i].length) continue;

                                pending[i][sliceIndex] = true;

                                if ( log.getCompletedAt() != null ) {
                                    counts[i][sliceIndex]++;
                                }
                            }
                        }
                    }

                    // Runs after the slot is filled, so the next, lower slot reads the previous
                    // day's logs.
                    cal.add(Calendar.DAY_OF_MONTH, -1);
                }

                // pies has seven entries, matching the seven rows of pending and counts.
                for ( int i = 0; i < pieHolder.pies.length; i++ ) {
                    pieHolder.pies[i].setPending(pending[i]);
                    pieHolder.pies[i].setCounts(counts[i]);

                    pieHolder.pies[i].setOnSliceClickedListener(null);

                    // An empty listener makes each pie clickable, so taps on a pie stop there and
                    // do nothing. Only taps elsewhere in the row reach the row's navigation
                    // listener.
                    pieHolder.pies[i].setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    });
                }
            } else if ( viewType == TYPE_END_MESSAGE ) {
                EndOfListItem endItem = (EndOfListItem)items.get(position);
                EndOfListViewHolder endHolder = (EndOfListViewHolder)holder;

                endHolder.title.setText(endItem.getMessage());
            }  else if ( viewType == TYPE_NOTIFICATION ) {
                NotificationItem notiItem = (NotificationItem)items.get(position);
                NotificationViewHolder notiHolder = (NotificationViewHolder)holder;

                notiHolder.count.setText(String.valueOf(notiItem.getCount()));
                notiHolder.title.setText(notiItem.getTitle());

                // Clickability is set on every bind, so a recycled row never keeps a listener from
                // an earlier item.
                if ( notiItem.getOnClickListener() != null ) {
                    notiHolder.itemView.setOnClickListener(notiItem.getOnClickListener());
                    notiHolder.itemView.setClickable(true);
                } else {
                    notiHolder.itemView.setOnClickListener(null);
                    notiHolder.itemView.setClickable(false);
                }
            }
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            if ( viewType == TYPE_FEED_FEELING ) {
                View view = getLayoutInflater().inflate(R.layout.listitem_feed_feeling_item, parent, false);
                return new FeelingViewHolder(view);
            } else if ( viewType == TYPE_FEED_POST ) {
                View view = getLayoutInflater().inflate(R.layout.listitem_feed_post_item, parent, false);
                return new FeedUtil.FeedPostViewHolder(view, getLifecycle());
            } else if ( viewType == TYPE_FEED_WELLBEING_DAY ) {
                View view = getLayoutInflater().inflate(R.layout.listitem_feed_wellbeing_progress, parent, false);
                return new WellbeingProgressViewHolder(view);
            } else if ( viewType == TYPE_FEED_WELLBEING_WEEK ) {
                View view = getLayoutInflater().inflate(R.layout.listitem_feed_wellbeing_progress_week, parent, false);
                return new WellbeingProgressWeekViewHolder(view);
            } else if ( viewType == TYPE_FEED_SEPARATOR ) {
                View view = getLayoutInflater().inflate(R.layout.listitem_common_separator, parent, false);
                return new ListSeparatorViewHolder(view);
            }  else if ( viewType == TYPE_END_MESSAGE ) {
                View view = getLayoutInflater().inflate(R.layout.listitem_feed_end_message, parent, false);
                return new EndOfListViewHolder(view);
            } else if  ( viewType == TYPE_NOTIFICATION ) {
                View view = getLayoutInflater().inflate(R.layout.listitem_feed_notification, parent, false);
                return new NotificationViewHolder(view);
            } else if ( viewType == TYPE_LOADING ) {
                View view = getLayoutInflater().inflate(R.layout.listitem_generic_loading, parent, false);
                return new LoadingViewHolder(view);
            }

            return null;
        }

        @Override
        public void onViewDetachedFromWindow(@NonNull RecyclerView.ViewHolder holder) {
            super.onViewDetachedFromWindow(holder);

            if ( holder instanceof FeedUtil.FeedPostViewHolder ) {
                FeedUtil.FeedPostViewHolder postHolder = (FeedUtil.FeedPostViewHolder)holder;
                com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer youtubePlayer = postHolder.youtubePlayer;

                if ( youtubePlayer != null ) {
                    try {
                        youtubePlayer.pause();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
    /**
     * Backs the horizontal emotion row inside the feeling holder. Its items field hides the
     * fragment's items list of the same name.
     */
    private class EmotionAdapter extends RecyclerView.Adapter {
        private ArrayList<ListItem> items = new ArrayList<>();

        public EmotionAdapter (ArrayList<ListItem> items) {
            this.items = items;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public int getItemViewType(int position) {
            return items.get(position).getViewType();
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            int viewType = items.get(position).getViewType();

            if ( viewType == TYPE_EMOTION_ITEM ) {
                final EmotionItem item = (EmotionItem)items.get(position);
                EmotionItemViewHolder emotionHolder = (EmotionItemViewHolder)holder;

                emotionHolder.title.setText(item.getEmotion().getName());

                // Glide is tied to the activity and crossfades each icon in when it loads.
                RequestBuilder<Drawable> rb = Glide.with(getActivity()).load(item.getEmotion().getImageUrl());
                rb.transition(com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade());
                rb.into(emotionHolder.icon);

                emotionHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        // The editor reads the emotion id under the "_emotionId" key.
                        bundle.putInt("_emotionId", item.getEmotion().getId());

                        Fragment emotionEditorFragment = new EmotionLogEditorFragment();
                        emotionEditorFragment.setArguments(bundle);

                        realm.close();

                        // Pushes the editor with this fragment's back-stack tag and transition
                        // preset 4.
                        new Navigator.Builder(getActivity())
                                .setFragment(emotionEditorFragment)
                                .setBackstackTag(BACKSTACK_TAG)
                                .setTransitionPreset(4)
                                .navigate();
                    }
                });
            }
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view;

            // Every type except TYPE_EMOTION_ITEM inflates the generic loading layout.
            if ( viewType == TYPE_EMOTION_ITEM ) {
                view = getLayoutInflater().inflate(R.layout.listitem_feed_emotion_item, parent, false);
                return new EmotionItemViewHolder(view);
            } else {
                view = getLayoutInflater().inflate(R.layout.listitem_generic_loading, parent, false);
                return new LoadingViewHolder(view);
            }
        }
    }

    /**
     * A marker item with no data; its bind logic reads the fragment's emotions array.
     */
    private class FeelingItem extends ListItem {
        private FeelingItem() {}

        @Override
        public int getViewType() { return TYPE_FEED_FEELING; }
    }

    /**
     * The adapter and layoutManager fields start null and are filled during binding; the null
     * check there decides whether to create the layout manager and decoration.
     */
    private class FeelingViewHolder extends RecyclerView.ViewHolder {
        public RecyclerView recycler;
        public EmotionAdapter adapter;
        public LinearLayoutManager layoutManager;

        public FeelingViewHolder(View view) {
            super(view);

            recycler = view.findViewById(R.id.rvItems);
        }
    }

    /**
     * Carries the feed post for a week-progress row. Binding builds the row from habitLogData, not
     * from this post.
     */
    private class WellbeingProgressWeekItem extends ListItem {
        private FeedPost post;

        public WellbeingProgressWeekItem(FeedPost post) {
            this.post = post;
        }

        public FeedPost getPost() {
            return post;
        }

        @Override
        public int getViewType() { return TYPE_FEED_WELLBEING_WEEK; }
    }

    private class WellbeingProgressDayItem extends ListItem {
        private FeedPost post;

        public WellbeingProgressDayItem(FeedPost post) {
            this.post = post;
        }

        public FeedPost getPost() {
            return post;
        }

        @Override
        public int getViewType() { return TYPE_FEED_WELLBEING_DAY; }
    }

    private class ListSeparatorViewHolder extends RecyclerView.ViewHolder {
        public ListSeparatorViewHolder(View view) {
            super(view);
        }
    }

    /**
     * Adds no offsets of its own; super clears outRect, so feed rows have no spacing from this
     * decoration.
     */
    private class FeedDecoration extends RecyclerView.ItemDecoration {
        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
        }
    }

    /**
     * Gives the first emotion left padding and the item at emotions.length-1 right padding.
     * Example: with five emotions, position 0 gets left padding and position 4 gets right padding.
     * With one emotion, only the left padding applies, because position 0 is checked first.
     */
    private class EmotionDecoration extends RecyclerView.ItemDecoration {
        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);

            RecyclerView.ViewHolder holder = parent.findContainingViewHolder(view);
            // A view whose holder is not found, or which has no adapter position yet, gets
            // NO_POSITION and no padding.
            int position = holder != null ? holder.getAdapterPosition() : RecyclerView.NO_POSITION;

            if ( position == 0 ) {
                outRect.left = paddingMedium;
            } else if ( position == emotions.length-1 ) {
                outRect.right = paddingMedium;
            }
        }
    }

    /**
     * Every item gets medium right padding. The first item gets large left padding. The item whose
     * adapter position equals the number of attached children minus one gets large right padding
     * instead. Example: with four children attached, position 3 gets the large right inset.
     */
    private class SuggestionDecoration extends RecyclerView.ItemDecoration {
        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);

            int pos = parent.getChildAdapterPosition(view);
            int childCount = parent.getChildCount() - 1;
            outRect.right = paddingMedium;

            if ( pos == 0 ) {
                outRect.left = paddingLarge;
            } else if ( pos == childCount ) {
                outRect.right = paddingLarge;
            }
        }
    }

    private class ListSeparatorItem extends ListItem {
        private ListSeparatorItem() {}

        @Override
        public int getViewType() { return TYPE_FEED_SEPARATOR; }
    }

    /**
     * Defaults to TYPE_LOADING. The int constructor lets the same item report another view type.
     */
    private class LoadingItem extends ListItem {
        private int type = TYPE_LOADING;

        public LoadingItem() {}
        public LoadingItem(int type) { this.type = type; }

        @Override
        public int getViewType() { return type; }
    }

    private class LoadingViewHolder extends RecyclerView.ViewHolder {
        public LoadingViewHolder(View view) {
            super(view);
        }
    }

    private class PostViewHolder extends RecyclerView.ViewHolder {
        public int currentPlayerTag = 0;
        public ImageView image;
        public ImageView icon;
        public PlayerView player;
        public TextView title, caption, content;
        public FrameLayout mediaContainer;

        public PostViewHolder(@NonNull View view) {
            super(view);

            icon = view.findViewById(R.id.ivIcon);
            title = view.findViewById(R.id.tvTitle);
            caption = view.findViewById(R.id.tvCaption);
            content = view.findViewById(R.id.tvContent);
            image = view.findViewById(R.id.ivImage);
            player = view.findViewById(R.id.pvVideo);
            mediaContainer = view.findViewById(R.id.flMediaContainer);
        }
    }

    /**
     * Sets up the default pie and a slice listener that only logs. The day-pie bind then replaces
     * that listener with null.
     */
    private class WellbeingProgressViewHolder extends RecyclerView.ViewHolder {
        public WellbeingPieView wbpPie;

        public WellbeingProgressViewHolder(@NonNull View view) {
            super(view);

            wbpPie = view.findViewById(R.id.wbpPie);

            WellbeingPieUtils.setupDefaultPie(wbpPie, getActivity());

            wbpPie.setOnSliceClickedListener(new WellbeingPieView.OnSliceClickedListener() {
                @Override
                public void onSliceClicked(int sliceIndex) {
                    Log.d("FEED", "Slice Clicked: " + sliceIndex);
                }
            });
        }
    }

    /**
     * Slots 0 to 6 are wired to the Monday to Sunday views in order. The week bind then writes
     * real weekday initials, with today in slot 6.
     */
    private class WellbeingProgressWeekViewHolder extends RecyclerView.ViewHolder {
        public WellbeingPieView[] pies;
        public TextView[] dayTitles;
        public TextView title;

        public WellbeingProgressWeekViewHolder(@NonNull View view) {
            super(view);

            title = view.findViewById(R.id.tvTitle);

            dayTitles = new TextView[7];
            dayTitles[0] = view.findViewById(R.id.tvMonday);
            dayTitles[1] = view.findViewById(R.id.tvTuesday);
            dayTitles[2] = view.findViewById(R.id.tvWednesday);
            dayTitles[3] = view.findViewById(R.id.tvThursday);
            dayTitles[4] = view.findViewById(R.id.tvFriday);
            dayTitles[5] = view.findViewById(R.id.tvSaturday);
            dayTitles[6] = view.findViewById(R.id.tvSunday);

            pies = new WellbeingPieView[7];
            pies[0] = view.findViewById(R.id.wbpMonday);
            pies[1] = view.findViewById(R.id.wbpTuesday);
            pies[2] = view.findViewById(R.id.wbpWednesday);
            pies[3] = view.findViewById(R.id.wbpThursday);
            pies[4] = view.findViewById(R.id.wbpFriday);
            pies[5] = view.findViewById(R.id.wbpSaturday);
            pies[6] = view.findViewById(R.id.wbpSunday);

            for ( int i = 0; i < pies.length; i++ ) {
                WellbeingPieUtils.setupDefaultPie(pies[i], getActivity());
            }
        }
    }

    private class EndOfListViewHolder extends RecyclerView.ViewHolder {
        public View divider;
        public TextView title;

        public EndOfListViewHolder(View view) {
            super(view);

            title = view.findViewById(R.id.tvTitle);
            divider = view.findViewById(R.id.vDivider);

            // The divider is hidden once at creation, so end-message rows never show it.
            divider.setVisibility(View.GONE);
        }
    }

    private class NotificationViewHolder extends RecyclerView.ViewHolder {
        private TextView count, title;

        public NotificationViewHolder(View view) {
            super(view);

            count = view.findViewById(R.id.tvCount);
            title = view.findViewById(R.id.tvTitle);
        }
    }

    /**
     * Emotion items are created only from the emotions array, so length is at least one whenever
     * this holder is built.
     */
    private class EmotionItemViewHolder extends RecyclerView.ViewHolder {
        public ImageView icon;
        public TextView title;

        public EmotionItemViewHolder(View view) {
            super(view);

            icon = view.findViewById(R.id.ivIcon);
            title = view.findViewById(R.id.tvTitle);

            // Size the emotion items to fit the screen width
            int dp4 = getResources().getDimensionPixelSize(R.dimen.feed_feeling_head_size);
            // Example: 8 emotions give 5.5 shown slots. With a 1080 px screen that is 196 px per
            // slot, and the final width is 196 minus 8/5.5, truncated to 194. With 3 emotions, 0.5
            // is below 4, so 2.5 is used instead.
            double shownImages = (double)emotions.length - 2.5;
            if ( shownImages < 4 ) {
                shownImages = (double)emotions.length - 0.5;
            }

            int viewWidth = (int)((double)screenWidth / shownImages);

            // Each pass shows one slot fewer, which widens the slots until each is at least 8 px
            // wider than the head size.
            while ( viewWidth - dp4 < 8 ) {
                shownImages--;
                viewWidth = (int)((double)screenWidth / shownImages);
            }

            Log.d("EMOTION-VIEW-HOLDER", "viewWidth: " + viewWidth + " :: shownImages: " + shownImages + " :: padding: " + (viewWidth - dp4));

            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            // Subtracts 8/shownImages from each slot, spreading 8 px across the visible slots.
            layoutParams.width = (int)((double)viewWidth - 8.0/shownImages);
        }
    }

    private class EmotionItem extends ListItem {
        private Emotion emotion;

        public EmotionItem(Emotion emotion) {
            this.emotion = emotion;
        }

        public Emotion getEmotion() {
            return emotion;
        }

        @Override
        public int getViewType() { return TYPE_EMOTION_ITEM; }
    }

    private class EndOfListItem extends ListItem {
        /**
         * Defaults to an empty string, so binding always has text to set.
         */
        private String message = "";

        public EndOfListItem(String message) {
            this.message = message;
        }

        public String getMessage() {
            return message;
        }

        @Override
        public int getViewType() { return TYPE_END_MESSAGE; }
    }

    /**
     * Built without a listener, the row binds as not clickable. setCount can change the number,
     * but the view shows it only after the next bind.
     */
    private class NotificationItem extends ListItem {
        private int notificationType, count;
        private String title;
        private View.OnClickListener onClickListener;

        public NotificationItem(int notificationType, int count, String title) {
            this.notificationType = notificationType;
            this.count = count;
            this.title = title;
        }

        public NotificationItem(int notificationType, int count, String title, View.OnClickListener onClickListener) {
            this.notificationType = notificationType;
            this.count = count;
            this.title = title;
            this.onClickListener = onClickListener;
        }

        public int getCount() {
            return count;
        }

        public int getNotificationType() {
            return notificationType;
        }

        public View.OnClickListener getOnClickListener() {
            return onClickListener;
        }

        public String getTitle() {
            return title;
        }

        @Override
        public int getViewType() { return TYPE_NOTIFICATION; }

        public void setCount(int count) {
            this.count = count;
        }
    }

    /*----------------------------------*
     *              ViewModel           *
     *----------------------------------*/
    public static class PostViewModel extends ViewModel {
        /**
         * Written from the worker thread with postValue and read by the observer in
         * setupObservers. It starts null, and the observer ignores null.
         */
        public MutableLiveData<FeedPostResponse> postResponse = new MutableLiveData<>();
    }
}
