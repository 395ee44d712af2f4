/*
 * Shows a scrolling feed of posts together with a row of emotions to pick from, wellbeing progress
 * pies and notification rows, drawing on a JSON cache file, a paged network fetch and a local
 * Realm database. onCreateView wires the views, then reads the cache on a background thread and
 * falls back to the network. Observers on FeedViewModel's LiveData merge each response into the
 * shared items list through addItemsToList, while page, earliestTimestamp, previousAdvertIds and
 * latestTimestamp carry paging state from one fetch to the next and refreshList resets most of it.
 * While the fragment is resumed, a main-thread Handler polls every ten seconds for newer posts and
 * shows a banner that starts a refresh when tapped. Background threads hand their results back
 * through LiveData.postValue or handler.post, so the list and adapter are changed on the main
 * thread.
 */
package com.renlemex.renlemex.fragment.feed;

import android.animation.Animator;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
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
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import c.c.a.a.f1.n;
import c.c.a.a.h1.b_2;
import c.c.a.a.i1.p;
import c.c.a.a.i1.r;
import c.c.a.a.w0;
import c.c.a.a.y;

import com.google.android.exoplayer2.ui.PlayerView;
import com.renlemex.renlemex.R;
import com.renlemex.renlemex.activity.MainActivity;
import com.renlemex.renlemex.data.entity.ListItem;
import com.renlemex.renlemex.data.entity.emotion.Emotion;
import com.renlemex.renlemex.data.entity.feed.FeedPost;
import com.renlemex.renlemex.data.entity.user.User;
import com.renlemex.renlemex.data.entity.wellbeing.WellbeingCategory;
import com.renlemex.renlemex.data.entity.wellbeing.habit.Habit;
import com.renlemex.renlemex.data.entity.wellbeing.habit.HabitLog;
import com.renlemex.renlemex.data.network.json.emotion.EmotionsResponse;
import com.renlemex.renlemex.data.network.json.feed.FeedPostsResponse;
import com.renlemex.renlemex.data.network.json.feed.NewItemsAvailableResponse;
import com.renlemex.renlemex.fragment.dashboard.ProfileLandingFragment;
import com.renlemex.renlemex.fragment.emotion.EmotionLogEditorFragment;
import com.renlemex.renlemex.fragment.shared.NavigationBarHolderFragment;
import com.renlemex.renlemex.fragment.support.SupportServiceListFragment;
import com.renlemex.renlemex.fragment.wellbeing.WellbeingLandingFragment;
import com.renlemex.renlemex.navigator.Navigator;
import com.renlemex.renlemex.utils.DateUtil;
import com.renlemex.renlemex.utils.FeedUtil;
import com.renlemex.renlemex.utils.FileUtils;
import com.renlemex.renlemex.utils.UserUtil;
import com.renlemex.renlemex.utils.WellbeingPieUtils;
import com.renlemex.renlemex.view.WellbeingPieView;

import io.realm.RealmQuery;
import io.realm.RealmList;
import io.realm.RealmResults;
import io.realm.Sort;
import io.realm.Realm;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/**
 * Fragment holding the feed; the fields below are shared state between the scroll listener, the
 * LiveData observers, the cache threads and the adapter, so changing one usually means checking
 * all of these users.
 */
public class FeedFragment extends Fragment {

    /**
     * View-type ids returned by each ListItem's getViewType. FeedAdapter.onCreateViewHolder
     * inflates a layout per id and returns null for an id it does not list, so a new row type
     * needs a branch there as well as in onBindViewHolder.
     */
    public static final int TYPE_LOADING = 1;
    public static final int TYPE_FEED_FEELING = 2;
    public static final int TYPE_FEED_POST = 3;
    public static final int TYPE_FEED_WELLBEING_DAY = 4;
    public static final int TYPE_FEED_WELLBEING_WEEK = 5;
    public static final int TYPE_FEED_SEPARATOR = 6;
    public static final int TYPE_END_MESSAGE = 7;
    public static final int TYPE_NOTIFICATION = 8;
    public static final int TYPE_FEED_IMAGE = 9;

    public static final int TYPE_SUGGESTION_EXERCISE = 1;
    public static final int TYPE_SUGGESTION_ACTIVITY = 2;

    /**
     * Row types for the inner emotion list only. They reuse the values 1 and 2, which are also
     * TYPE_LOADING and TYPE_FEED_FEELING, but EmotionAdapter and FeedAdapter keep separate lists,
     * so the two sets never meet in one adapter.
     */
    private final int TYPE_EMOTION_LOADING = 1;
    private final int TYPE_EMOTION_ITEM = 2;

    /**
     * Key that findNotificationItem matches, so there is at most one incomplete-habits row to
     * update instead of a new row being inserted each time.
     */
    private final int NOTIFICATION_INCOMPLETE_HABITS = 1;

    /**
     * Poll period in milliseconds for newItemCheckRunnable: 10000 ms is one check every ten
     * seconds while resumed.
     */
    private final int NEW_ITEM_CHECK_UPDATE_INTERVAL = 10000;

    private SwipeRefreshLayout srlRefresh;
    private RecyclerView rvItems;
    private View vDivider;
    private LinearLayout llNewPosts;

    private FeedAdapter adapter;
    private LinearLayoutManager layoutManager;

    private Realm realm;
    private SharedPreferences sp;
    private FeedViewModel feedViewModel;

    /**
     * Emotions in ascending "order", replaced in full by getEmotionsFromDatabase. It starts empty,
     * so the feeling row binds a loading placeholder until the database query returns rows.
     */
    private Emotion[] emotions = new Emotion[0];

    /**
     * Rows shown by FeedAdapter. After the first addItemsToList, index 0 is always the
     * FeelingItem, because an emptied list is refilled with that row and a separator before any
     * post.
     */
    private ArrayList<ListItem> items = new ArrayList<>();
    /**
     * Pixel sizes read in onCreateView; the dimension values are truncated to int, and screenWidth
     * is the display width used for post media and emotion item sizing.
     */
    private int paddingSmall, paddingMedium, paddingLarge, screenWidth;
    /**
     * Tag returned by the last createVideoPlayer call; the next tag is drawn until it differs from
     * this one.
     */
    private int playerTag = -1;
    /**
     * Short day/month/year pattern that formatPostDate uses for posts a day old or older, in the
     * device locale.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yy", Locale.getDefault());
    private w0 player;
    private int scrollY = 0;
    public static final String ARG_DEEPLINK_ID = "_deepLinkId";
    public static final String BACKSTACK_TAG = "_feedFragment";
    /**
     * One-based page number sent with each feed request. The scroll listener raises it, a failed
     * non-503 response lowers it again, and refreshList sets it back to 1.
     */
    private int page = 1;
    /**
     * Ids of the sponsored posts in the latest batch, sent with the next page request; each batch
     * replaces the array, including with an empty one.
     */
    private int[] previousAdvertIds = new int[0];
    /**
     * Newest timestamp among non-sponsored posts seen so far, -1 before any. checkForNewItems
     * sends nothing while it is not positive, and refreshList leaves it unchanged, so it only ever
     * rises.
     */
    private double latestTimestamp = -1;
    /**
     * Timestamp of the last post in the most recent batch, sent as the paging cursor; -1 asks for
     * the start of the feed and is restored by refreshList.
     */
    private double earliestTimestamp = -1;
    /**
     * True from the start of the cache read until the next feed response. While set, scroll paging
     * is off, getFeedFromNetwork adds no loading row, and addItemsToList adds no end-of-list row.
     */
    private boolean usingCacheData = false;
    /**
     * Set by refreshList and cleared when its response arrives; while true the observer clears
     * cachedPosts and addItemsToList replaces the whole list instead of appending.
     */
    private boolean isRefreshing = false;
    private boolean attemptedToGetFromNetworkOnce = false;
    /**
     * Mirrors haveMore from the last successful response; when false, getFeedFromNetwork returns
     * at once and the scroll listener stops asking for pages.
     */
    private boolean shouldGetMoreItems = true;
    /**
     * Every post loaded since the last refresh, cache posts included; writeFeedToCache saves the
     * whole list, so the file always holds everything shown rather than one page.
     */
    private ArrayList<FeedPost> cachedPosts = new ArrayList<>();
    /**
     * Guards writeFeedToCache: a write requested while another is still running is dropped, not
     * queued.
     */
    private boolean isWritingToCacheFile = false;
    /**
     * True while a new-items check is running; the poll runnable skips its check until the
     * observer clears it.
     */
    private boolean feedCheckInFlight = false;
    /**
     * Post id to open once, read from arguments or saved state; 0 means none.
     */
    private int deeplinkId;
    private String deeplink;
    private int firstVisiblePosition;
    /**
     * Set in onCreateView and cleared by the first addItemsToList, so only the first batch after
     * the view is created scrolls to the saved position.
     */
    private boolean restoreScrollPosition;
    /**
     * Live Realm results for all wellbeing categories; their count sets the length of every pie's
     * pending and count arrays at bind time.
     */
    private RealmResults<WellbeingCategory> categories;
    private int lrgTouchHeight;
    /**
     * Habit logs grouped by their exact stored Date. Lookups use UTC midnight, so a log is found
     * only when its date is stored at UTC midnight.
     */
    private ArrayMap<Date, List<HabitLog>> habitLogData = new ArrayMap<>();
    private Handler handler;
    private TextView tvProfileAlert;

    /**
     * Builds the view and starts loading. The order below matters: the ViewModel and adapter must
     * exist before the cache read, whose posted runnable uses both, and categories must be loaded
     * before any wellbeing row binds.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = getLayoutInflater().inflate(R.layout.fragment_feed, container, false);

        rvItems = rootView.findViewById(R.id.rvItems);
        srlRefresh = rootView.findViewById(R.id.srlRefresh);
        vDivider = rootView.findViewById(R.id.vDivider);
        llNewPosts = rootView.findViewById(R.id.llNewPosts);
        tvProfileAlert = rootView.findViewById(R.id.tvProfileAlert);

        // Saved state is read after the arguments so it wins; goToDeepLinkPost zeroes the id
        // before it is saved, which keeps a recreated view from opening the same post again.
        if (getArguments() != null) {
            deeplinkId = getArguments().getInt(ARG_DEEPLINK_ID, 0);
        }
        if (savedInstanceState != null) {
            deeplinkId = savedInstanceState.getInt(ARG_DEEPLINK_ID, 0);
        }


        // The realm belongs to the fragment rather than the view, so it is opened only once even
        // if the view is recreated, and closed in onDestroy.
        if (realm == null) {
            realm = Realm.getDefaultInstance();
        }
        // Lets the next addItemsToList scroll to the position saved in onPause.
        restoreScrollPosition = true;
        sp = PreferenceManager.getDefaultSharedPreferences(getActivity());

        // Scoped to the fragment, so the LiveData values and isGettingDataFromNetwork outlive a
        // recreated view.
        feedViewModel = ViewModelProviders.of(this).get(FeedViewModel.class);

        ((MainActivity) getActivity()).setStatusBarColour(getResources().getColor(R.color.uiLightOffset), true);
        // Main-looper handler; background threads post through it, and it drives the ten-second
        // poll.
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }

        adapter = new FeedAdapter();
        layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        rvItems.setAdapter(adapter);
        rvItems.setLayoutManager(layoutManager);

        // FeedDecoration adds nothing beyond the base class offsets.
        rvItems.addItemDecoration(new FeedDecoration());
        rvItems.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // findFirstCompletelyVisibleItemPosition returns -1 when no row is fully visible;
                // onPause stores that as is, and addItemsToList ignores negative values.
                firstVisiblePosition = layoutManager.findFirstCompletelyVisibleItemPosition();

                // Loads the next page when the last visible row is within three of the end. For
                // example, with 20 rows and row 17 visible, page goes from 2 to 3 and a fetch
                // starts; isGettingDataFromNetwork stops a second fetch on each further scroll
                // event until the response clears it.
                if (shouldGetMoreItems && !usingCacheData) {
                    int lastVisibleItem = layoutManager.findLastVisibleItemPosition();

                    if (!feedViewModel.isGettingDataFromNetwork) {
                        if (lastVisibleItem >= items.size() - 3) {
                            page++;
                            getFeedFromNetwork();
                        }
                    }
                }
            }
        });

        paddingSmall = (int) getResources().getDimension(R.dimen.padding_small);
        paddingMedium = (int) getResources().getDimension(R.dimen.padding_medium);
        paddingLarge = (int) getResources().getDimension(R.dimen.padding_large);

        // Width in pixels of the default display, used by FeedUtil for post media and by
        // EmotionItemViewHolder to size emotion items.
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        screenWidth = size.x;

        lrgTouchHeight = (int) getResources().getDimension(R.dimen.lrg_touch_area);

        // Opens the support list with two fixed argument values under the same back-stack tag and
        // transition preset used by the other buttons.
        rootView.findViewById(R.id.btnHelp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle args = new Bundle();
                args.putInt("_navigationType", 2);
                args.putInt("_supportServiceTypeId", 3);
                Fragment f = new SupportServiceListFragment();
                f.setArguments(args);
                Navigator.Builder(getActivity())
                        .setFragment(f)
                        .setBackstackTag(BACKSTACK_TAG)
                        .setTransitionPreset(4)
                        .navigate();
            }
        });

        // Opens the profile landing screen with the same back-stack tag and transition as the help
        // button.
        rootView.findViewById(R.id.btnProfile).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Fragment f = new ProfileLandingFragment();
                Navigator.Builder(getActivity())
                        .setFragment(f)
                        .setBackstackTag(BACKSTACK_TAG)
                        .setTransitionPreset(4)
                        .navigate();
            }
        });

        srlRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshList();
            }
        });

        // A tap counts only when the banner is fully shown; during its fade in or out, alpha is
        // below 1 and the tap is ignored.
        llNewPosts.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (view.getAlpha() == 1.0f) {
                    refreshList();
                }
            }
        });

        // The cache read is started before setupObservers, but its result reaches the main thread
        // through handler.post, which runs only after this method returns, so the observers are
        // registered in time.
        fetchCategories();

        dismissNewPostIcon();
        getFeedFromCache();
        setupObservers();

        // Shows stored emotions at once, then fetches fresh ones; the network result is written to
        // Realm and read back through getEmotionsFromDatabase.
        getEmotionsFromDatabase();
        getEmotionsFromNetwork();

        // Opens the linked post on top of the feed while the feed keeps loading underneath.
        if (deeplinkId > 0) {
            goToDeepLinkPost();
        }

        return rootView;
    }

    /**
     * Closes the realm opened in onCreateView; Realm objects held in items or the adapter must not
     * be read after this.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        realm.close();
    }

    /**
     * Stops the poll and saves the scroll position that addItemsToList restores after the view is
     * next created.
     */
    @Override
    public void onPause() {
        super.onPause();
        handler.removeCallbacks(newItemCheckRunnable);
        Log.d("FEED", "Saved position: " + firstVisiblePosition);
        sp.edit().putInt("_feedLastVisiblePosition", firstVisiblePosition).apply();
    }

    /**
     * Runs on each return to the feed: hides a stale banner without animation, reloads habit logs
     * for the pies, and restarts polling after one interval.
     */
    @Override
    public void onResume() {
        super.onResume();
        ((MainActivity) getActivity()).setStatusBarColour(getResources().getColor(R.color.uiLightOffset), true);
        llNewPosts.setVisibility(View.GONE);

        getHabitLogDataFromDatabase();

        handler.postDelayed(newItemCheckRunnable, NEW_ITEM_CHECK_UPDATE_INTERVAL);

        // With an empty list the notification row has no feeling row to follow; addItemsToList
        // calls notifyIncompleteHabits itself once posts arrive.
        if (items.size() > 0) {
            notifyIncompleteHabits();
        }

        // The profile alert marker shows when the user has either kind of alert.
        boolean alertVisible = false;
        User user = UserUtil.getUser();
        if (user != null) {
            if (user.getAlert() != null || user.getQaAlert() != null) {
                alertVisible = true;
            }
            // Refreshes when the stored role id differs from the current one, except on the very
            // first run. For example, stored -1 just records the role; stored 2 with the role now
            // 3 records 3 and refreshes, unless a fetch is already running.
            int lastKnownUserRoleType = sp.getInt("_lastKnownUserRoleTypeFeed", -1);
            if (lastKnownUserRoleType != user.getRoleId()) {
                sp.edit().putInt("_lastKnownUserRoleTypeFeed", user.getRoleId()).apply();
                if (lastKnownUserRoleType != -1) {
                    if (!feedViewModel.isGettingDataFromNetwork) {
                        refreshList();
                    }
                }
            }
        }

        tvProfileAlert.setVisibility(alertVisible ? View.VISIBLE : View.GONE);
    }

    /**
     * Repeats every interval by posting itself again; it skips the check, not the reschedule,
     * while one is in flight. It stops when onPause removes it, or when the fragment is not added,
     * since it then returns without posting again.
     */
    private Runnable newItemCheckRunnable = new Runnable() {
        @Override
        public void run() {
            if (!isAdded()) {
                return;
            }

            if (!feedCheckInFlight) {
                checkForNewItems();
            }
            handler.postDelayed(this, NEW_ITEM_CHECK_UPDATE_INTERVAL);
        }
    };

    /**
     * Live results, so the category count follows later database changes without another query.
     */
    private void fetchCategories() {
        categories = realm.where(WellbeingCategory.class).findAll();
    }

    /**
     * Rebuilds habitLogData in full from the database on each call, grouped by exact date, for the
     * day and week pies.
     */
    private void getHabitLogDataFromDatabase() {
        habitLogData.clear();

        // Logs from seven days ago up to the end of today (UTC)
        Calendar cal = Calendar.getInstance();
        cal.setTimeZone(TimeZone.getTimeZone("UTC"));
        DateUtil.stripTimeFromCalendar(cal);
        cal.add(Calendar.DAY_OF_MONTH, -7);
        Date startDate = cal.getTime();
        // Moving the calendar back 7 days and then forward 8 gives the day after today. With today
        // the 10th, the range is the 3rd at 00:00 UTC up to, but not including, the 11th at 00:00
        // UTC, which covers eight days.
        cal.add(Calendar.DAY_OF_MONTH, 8);
        Date endDate = cal.getTime();

        RealmQuery<HabitLog> query = realm.where(HabitLog.class);
        query.greaterThanOrEqualTo("date", startDate);
        query.lessThan("date", endDate);
        query.sort("date", Sort.ASCENDING);
        RealmResults<HabitLog> logs = query.findAll();

        // Logs with no date are skipped; each remaining log is appended to the list for its exact
        // date, which is created on first use.
        for (int i = 0; i < logs.size(); i++) {
            HabitLog log = logs.get(i);
            if (log != null && log.getDate() != null) {
                if (!habitLogData.containsKey(log.getDate())) {
                    habitLogData.put(log.getDate(), new ArrayList<>());
                }
                habitLogData.get(log.getDate()).add(log);
            }
        }
    }

    /**
     * Opens PostFragment for the deep-linked id. The id is cleared in the field and in the
     * arguments before navigating, so onSaveInstanceState stores 0 and a recreated view does not
     * open the post again.
     */
    private void goToDeepLinkPost() {
        Bundle args = new Bundle();
        args.putInt("_postId", deeplinkId);
        Fragment f = new PostFragment();
        f.setArguments(args);
        Log.d("DEEPLINK", "post id: " + deeplinkId);
        deeplinkId = 0;
        getArguments().remove(ARG_DEEPLINK_ID);
        Navigator.Builder(getActivity())
                .setFragment(f)
                .setBackstackTag(BACKSTACK_TAG)
                .setTransitionPreset(4)
                .navigate();
    }

    /**
     * Fades the banner out over 100 ms and sets it GONE when the fade ends. The listener stays on
     * the view's animator, which is why showNewPostIcon clears it before animating in.
     */
    private void dismissNewPostIcon() {
        llNewPosts.animate().setDuration(100)
                .alpha(0.0f)
                .setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        llNewPosts.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {

                    }
                }).start();
    }

    /**
     * Observers are bound to the view lifecycle, so they are removed when the view is destroyed
     * and registered again by the next onCreateView.
     */
    private void setupObservers() {
        feedViewModel.feedResponse.observe(getViewLifecycleOwner(), new Observer<FeedPostsResponse>() {
            @Override
            public void onChanged(FeedPostsResponse response) {
                // Cleared first, so any response, success or failure, lets scroll paging ask
                // again.
                feedViewModel.isGettingDataFromNetwork = false;
                // The observer sets the value back to null at the end, which calls it again with
                // null; this check ignores that call. Clearing the value also stops a recreated
                // view from merging an already handled response when it starts observing.
                if (response != null) {
                    if (response.isSuccess()) {
                        if (response.getData() != null) {
                            if (response.getData().getItems() != null) {
                                // A refresh replaces both what is cached and what is shown; a
                                // normal page appends to both.
                                if (isRefreshing) {
                                    cachedPosts.clear();
                                }
                                List<FeedPost> posts = Arrays.asList(response.getData().getItems());
                                cachedPosts.addAll(posts);

                                shouldGetMoreItems = response.getData().haveMore();
                                addItemsToList(response.getData().getItems(), isRefreshing);
                                writeFeedToCache();
                            }
                        }
                    } else {
                        // Removes the loading row on failure. A 503 refreshes the auth token and
                        // retries the same page; any other error moves page back, so the next
                        // scroll asks for it again. For example, page 3 failing with a 500 leaves
                        // page at 2, and the next scroll near the end raises it to 3.
                        removeLoadingItems();
                        int errorCode = response.getError().getCode();
                        if (errorCode == 503) {
                            if (isAdded()) {
                                String refreshToken = sp.getString("_authToken", "");
                                ((MainActivity) getActivity()).handleRefreshTokenRequest(refreshToken, false, new Runnable() {
                                    @Override
                                    public void run() {
                                        getFeedFromNetwork();
                                    }
                                });
                            }
                        } else if (page > 1) {
                            page--;
                        }
                    }
                    // Every response ends the cache phase and any refresh, which turns scroll
                    // paging back on and stops the swipe spinner.
                    usingCacheData = false;
                    isRefreshing = false;
                    srlRefresh.setRefreshing(false);

                    feedViewModel.feedResponse.setValue(null);
                }
            }
        });

        // Clears the in-flight flag for any response so the next poll can run; a positive answer
        // shows the banner, and a 503 refreshes the token and checks again.
        feedViewModel.newItemsResponse.observe(getViewLifecycleOwner(), new Observer<NewItemsAvailableResponse>() {
            @Override
            public void onChanged(NewItemsAvailableResponse response) {
                feedCheckInFlight = false;
                if (response != null) {
                    if (response.isSuccess()) {
                        if (response.getData() != null) {
                            if (response.getData().isAvailable()) {
                                showNewPostIcon();
                            }
                        }
                    } else {
                        int errorCode = response.getError().getCode();
                        if (errorCode == 503) {
                            String refreshToken = sp.getString("_authToken", "");

                            if (isAdded()) {
                                ((MainActivity) getActivity()).handleRefreshTokenRequest(refreshToken, false, new Runnable() {
                                    @Override
                                    public void run() {
                                        checkForNewItems();
                                    }
                                });
                            }
                        }
                    }
                }
            }
        });

        // Stores the received emotions with insertOrUpdate in an async transaction and, when it
        // succeeds, reads them back so the feeling row shows the saved, sorted set.
        feedViewModel.emotionsResponse.observe(getViewLifecycleOwner(), new Observer<EmotionsResponse>() {
            @Override
            public void onChanged(EmotionsResponse response) {
                if (response != null) {
                    if (response.isSuccess()) {
                        if (response.getData() != null) {
                            if (response.getData().getEmotions() != null) {
                                // The list is built on the main thread before the transaction
                                // starts, so the background transaction only reads this local
                                // copy.
                                RealmList<Emotion> emotionList = new RealmList<>();
                                emotionList.addAll(Arrays.asList(response.getData().getEmotions()));
                                realm.executeTransactionAsync(new Realm.Transaction() {
                                    @Override
                                    public void execute(Realm realm) {
                                        realm.insertOrUpdate(emotionList);
                                    }
                                }, new Realm.Transaction.OnSuccess() {
                                    @Override
                                    public void onSuccess() {
                                        getEmotionsFromDatabase();
                                    }
                                });
                            }
                        }
                    } else {
                        // A 503 refreshes the auth token and fetches the emotions again; other
                        // errors keep the emotions already shown.
                        int errorCode = response.getError().getCode();
                        if (errorCode == 503) {
                            String refreshToken = sp.getString("_authToken", "");

                            if (isAdded()) {
                                ((MainActivity) getActivity()).handleRefreshTokenRequest(refreshToken, false, new Runnable() {
                                    @Override
                                    public void run() {
                                        getEmotionsFromNetwork();
                                    }
                                });
                            }
                        }
                    }
                }
            }
        });

    }

    /**
     * Shows the cached feed at once, or falls back to the network. With cached posts shown, no
     * request starts here and usingCacheData stays true, so new pages wait for a feed response
     * that a pull refresh, the banner or a role change starts.
     */
    private void getFeedFromCache() {
        // Set before the thread starts so the scroll listener cannot start paging while the file
        // is being read.
        usingCacheData = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                final com.google.gson.Gson gson = new com.google.gson.Gson();
                final String path = FileUtils.getFeedCacheFileLocation(getContext());
                try {
                    File f = new File(path);
                    // A missing file, an empty or null array, and any read or parse exception all
                    // lead to getFeedFromNetwork on the main thread.
                    if (f.exists()) {
                        final FeedPost[] cachedPostItems;
                        FileReader reader = new FileReader(f);
                        try {
                            cachedPostItems = gson.fromJson(reader, FeedPost[].class);
                        } finally {
                            reader.close();
                        }
                        // The file is read off the main thread; the list and adapter are touched
                        // only inside this posted runnable.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Cached posts replace the list (clearAll is true) and seed
                                // cachedPosts, so the next cache write still includes them.
                                if (cachedPostItems != null && cachedPostItems.length > 0) {
                                    cachedPosts.addAll(Arrays.asList(cachedPostItems));
                                    addItemsToList(cachedPostItems, true);
                                } else {
                                    getFeedFromNetwork();
                                }
                            }
                        });
                    } else {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                getFeedFromNetwork();
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            getFeedFromNetwork();
                        }
                    });
                }


            }
        }, "FEED_CACHE_FILE_READ_THREAD").start();
    }

    /**
     * Starts one feed request on a background thread and posts the result to feedResponse. It
     * returns early when the fragment is detached or the server reported no more items, so callers
     * that raise page first keep that raised value.
     */
    private void getFeedFromNetwork() {
        if (!isAdded()) {
            return;
        }

        if (!shouldGetMoreItems) {
            return;
        }

        attemptedToGetFromNetworkOnce = true;
        feedViewModel.isGettingDataFromNetwork = true;
        // A loading row is shown only for plain paging; a refresh has the swipe spinner, and the
        // cache phase shows nothing.
        if (!isRefreshing && !usingCacheData) {
            int index = items.size();
            items.add(new LoadingItem());
            adapter.notifyItemInserted(Math.max(index, 0));
        }
        // The activity is taken on the main thread, right after the isAdded check, and reused by
        // the thread, which may run after the fragment has changed state.
        final MainActivity activity = (MainActivity) getActivity();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // page and earliestTimestamp are read when the thread runs, so they carry whatever
                // values the main thread holds at that moment.
                feedViewModel.feedResponse.postValue(activity.getNetworking().getFeedPosts(page, previousAdvertIds, -1, earliestTimestamp));
            }
        }, "FEED_ACQUIRE_THREAD").start();
    }

    /**
     * Inserts or updates a row counting today's habit logs that have no completedAt. Today here is
     * midnight in UTC, as habit log dates are stored. A change listener is registered on each call, so the count
     * follows later database changes.
     */
    private void notifyIncompleteHabits() {
        // Skips detached fragments, since the listener below reads resources.
        if (!isAdded()) {
            return;
        }

        Calendar calToday = Calendar.getInstance();
        calToday.setTimeZone(TimeZone.getTimeZone("UTC"));
        DateUtil.stripTimeFromCalendar(calToday);

        RealmQuery<HabitLog> query = realm.where(HabitLog.class);
        query.isNull("completedAt");
        query.equalTo("date", calToday.getTime());
        // The async query is empty until it completes; the listener then fires once with the
        // result and again on each matching database change.
        final RealmResults<HabitLog> incompleteHabitLogs = query.findAllAsync();

        incompleteHabitLogs.addChangeListener(new io.realm.RealmChangeListener<RealmResults<HabitLog>>() {
            @Override
            public void onChange(RealmResults<HabitLog> habitLogs) {
                if (habitLogs.size() > 0) {
                    // An existing row only gets its count updated, so the list holds at most one
                    // incomplete-habits row.
                    int notificationIndex = findNotificationItem(NOTIFICATION_INCOMPLETE_HABITS);
                    if (notificationIndex >= 0) {
                        NotificationItem notification = (NotificationItem) items.get(notificationIndex);
                        notification.setCount(incompleteHabitLogs.size());
                        adapter.notifyItemChanged(notificationIndex);
                    } else {
                        // Puts the row just below the feeling row, or at 0 in an empty list. For
                        // example, with rows [feeling, separator, post] the row goes in at index
                        // 1.
                        int index = Math.min(1, items.size());
                        NotificationItem notification = new NotificationItem(
                                NOTIFICATION_INCOMPLETE_HABITS,
                                habitLogs.size(),
                                getResources().getQuantityString(R.plurals.feed_incomplete_habits_explain, habitLogs.size()),
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        performNavigationToWellbeing();
                                    }
                                });
                        items.add(index, notification);
                        adapter.notifyItemInserted(index);
                    }
                }
            }
        });
    }

    /**
     * Prefers asking a NavigationBarHolderFragment parent to switch with requestNavigation(3);
     * otherwise pushes WellbeingLandingFragment through the fragment builder with transition
     * preset 1.
     */
    private void performNavigationToWellbeing() {
        boolean foundNavigation = false;
        if (getParentFragment() != null && getParentFragment() instanceof NavigationBarHolderFragment) {
            ((NavigationBarHolderFragment) getParentFragment()).requestNavigation(3);
            foundNavigation = true;
        }

        if (!foundNavigation) {
            Navigator.createFragmentBuilder(getParentFragment(), getActivity())
                    .setFragment(new WellbeingLandingFragment())
                    .setTransitionPreset(1)
                    .navigate();
        }
    }

    /**
     * Linear scan for the first notification row of the given type; returns its index or -1. The
     * view type is checked before the cast, so other row types never reach it.
     */
    private int findNotificationItem(int notificationType) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getViewType() == TYPE_NOTIFICATION) {
                NotificationItem item = (NotificationItem) items.get(i);
                if (item.getNotificationType() == notificationType) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Turns a millisecond timestamp into a relative label: under a minute in seconds, under an
     * hour in minutes, under a day in hours, each wrapped in the "ago" string; older posts show
     * the plain date.
     */
    private String formatPostDate(long timestamp) {
        long elapsed = System.currentTimeMillis() - timestamp;
        // TimeUnit.convert truncates, so 119 minutes gives 1 hour and 59 seconds gives 0 minutes,
        // which falls through to seconds.
        int hours = (int) TimeUnit.HOURS.convert(elapsed, TimeUnit.MILLISECONDS);
        String duration;
        boolean appendAgo;
        if (hours < 24) {
            if (hours >= 1) {
                duration = getResources().getQuantityString(R.plurals.time_hour, hours, hours);
                appendAgo = true;
            } else {
                int minutes = (int) TimeUnit.MINUTES.convert(elapsed, TimeUnit.MILLISECONDS);
                if (minutes >= 1) {
                    duration = getResources().getQuantityString(R.plurals.time_min, minutes, minutes);
                    appendAgo = true;
                } else {
                    int seconds = (int) TimeUnit.SECONDS.convert(elapsed, TimeUnit.MILLISECONDS);
                    // A timestamp less than a second old, or one in the future with negative
                    // elapsed time, gives the "now" string without "ago".
                    if (seconds < 1) {
                        duration = getString(R.string.feed_post_duration_now);
                        appendAgo = false;
                    } else {
                        duration = getResources().getQuantityString(R.plurals.time_sec, seconds, seconds);
                        appendAgo = true;
                    }
                }
            }
        } else {
            duration = dateFormat.format(new Date(timestamp));
            appendAgo = false;
        }
        return appendAgo ? getString(R.string.feed_post_duration_ago, duration) : duration;
    }

    /**
     * Asks whether posts newer than latestTimestamp exist. Nothing is sent until a non-sponsored
     * post with a positive timestamp has been seen.
     */
    private void checkForNewItems() {
        if (!isAdded()) {
            return;
        }

        if (latestTimestamp > 0) {
            // Set on the main thread before the thread starts, so the poll cannot start a second
            // check while this one runs; the newItemsResponse observer clears it.
            feedCheckInFlight = true;
            final MainActivity activity = (MainActivity) getActivity();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    feedViewModel.newItemsResponse.postValue(activity.getNetworking().checkNewFeedItemsAvailable(latestTimestamp));
                }
            }, "UPDATE_CHECK_THREAD").start();
        }
    }

    /**
     * Resets paging and refetches from the top. isRefreshing is set before the fetch so the
     * response replaces the list and the cache, and shouldGetMoreItems is set so
     * getFeedFromNetwork does not return early.
     */
    private void refreshList() {
        page = 1;

        isRefreshing = true;

        earliestTimestamp = -1;

        shouldGetMoreItems = true;

        getFeedFromNetwork();

        // Hides the new-posts banner, since the refresh will bring those posts in.
        dismissNewPostIcon();
    }

    /**
     * Merges a batch of posts into items. With clearAll the list is emptied first; otherwise every
     * LoadingItem, if any, is removed. An empty list always gets the feeling row and its
     * separator first, so the feeling row stays at position 0 and later inserts can rely on it.
     */
    private void addItemsToList(FeedPost[] posts, boolean clearAll) {
        if (clearAll) {
            items.clear();
            adapter.notifyDataSetChanged();
        }
        // On a non-empty list only loading rows are removed; an emptied list gets the feeling row
        // and a separator.
        if (items.size() != 0) {
            removeLoadingItems();
        } else {
            items.add(new FeelingItem());
            items.add(new ListSeparatorItem());
        }

        // Taken before the loop raises latestTimestamp; true means this is the first batch, which
        // triggers an immediate new-items check below instead of waiting for the poll.
        boolean firstLoad = latestTimestamp <= 0;

        if (posts != null) {
            ArrayList<Integer> adIds = new ArrayList<>();
            for (int i = 0; i < posts.length; i++) {
                FeedPost p = posts[i];

                boolean addSeparator = true;
                // Sponsored posts do not advance latestTimestamp; their ids are sent with the next
                // page request instead.
                if (p.getSponsored() == 0) {
                    if (latestTimestamp < p.getTimestamp()) {
                        latestTimestamp = p.getTimestamp();
                    }
                } else {
                    adIds.add(p.getId());
                }

                // Overwritten for each post, so after the loop it holds the timestamp of the
                // batch's last post.
                earliestTimestamp = p.getTimestamp();

                boolean addedWbItem = false;
                // Index of the row just before the new one, a separator in the usual case, which a
                // wellbeing item removes.
                int listSize = items.size() - 1;
                if (listSize < 0) {
                    listSize = 0;
                }

                // An item type that matches none of the three branches adds no row of its own but
                // still gets a separator.
                if ("post".equals(p.getItemType())) {
                    items.add(new FeedUtil.FeedPostItem(p, TYPE_FEED_POST));
                } else if ("wellbeingToday".equals(p.getItemType())) {
                    items.add(new WellbeingProgressDayItem(p));
                    addSeparator = false;
                    addedWbItem = true;
                } else if ("wellbeingWeek".equals(p.getItemType())) {
                    items.add(new WellbeingProgressWeekItem(p));
                    addSeparator = false;
                    addedWbItem = true;
                }

                // Wellbeing items replace the separator that precedes them
                if (addedWbItem) {
                    if (items.size() > 1) {
                        if (items.get(listSize).getViewType() == TYPE_FEED_SEPARATOR) {
                            items.remove(listSize);
                        }
                    }
                }

                // Posts are followed by a separator; wellbeing rows are not, and they also drop
                // the separator before them.
                if (addSeparator) {
                    items.add(new ListSeparatorItem());
                }
            }
            // Copies the boxed ids into the int array sent with the next request.
            previousAdvertIds = new int[adIds.size()];
            for (int i = 0; i < adIds.size(); i++) {
                previousAdvertIds[i] = adIds.get(i);
            }
        }

        // The end-of-list row is added only from network data, when the list holds more than the
        // feeling row and the server reported no further pages.
        if (!usingCacheData && items.size() > 1 && !shouldGetMoreItems) {
            items.add(new EndOfListItem(getString(R.string.feed_post_ends)));
        }

        // Rows were removed and inserted at several places, so the whole adapter is refreshed at
        // once.
        adapter.notifyDataSetChanged();

        // The scroll restore and notification work below need the fragment attached.
        if (!isAdded()) {
            return;
        }
        if (firstLoad) {
            checkForNewItems();
        }
        // The position saved in onPause is applied only to the first batch after the view is
        // created and then removed, so later pages do not jump back to it.
        int lastVisiblePosition = restoreScrollPosition ? sp.getInt("_feedLastVisiblePosition", -1) : -1;
        restoreScrollPosition = false;
        Log.d("FEED", "Restoring last visible position: " + lastVisiblePosition);
        if (lastVisiblePosition >= 0) {
            layoutManager.scrollToPositionWithOffset(lastVisiblePosition, 0);
            sp.edit().remove("_feedLastVisiblePosition").apply();
        }

        // Runs on each batch; the notification row is placed at index 1 behind the feeling row,
        // which now exists.
        notifyIncompleteHabits();
    }

    /**
     * Walks backwards so removing a row does not shift the indexes still to be checked; each
     * removal is reported to the adapter on its own.
     */
    private void removeLoadingItems() {
        for (int i = items.size() - 1; i >= 0; i--) {
            if (items.get(i) instanceof LoadingItem) {
                items.remove(i);
                adapter.notifyItemRemoved(i);
            }
        }
    }

    /**
     * Only acts when the banner is not already visible, so repeated positive checks do not restart
     * the animation.
     */
    private void showNewPostIcon() {
        if (llNewPosts.getVisibility() != View.VISIBLE) {
            llNewPosts.setVisibility(View.VISIBLE);

            // Clears dismissNewPostIcon's listener, whose end callback would otherwise set the
            // banner GONE, then jumps the banner up by paddingLarge at zero alpha with no
            // duration.
            llNewPosts.animate()
                    .setListener(null)
                    .setDuration(0)
                    .yBy(-paddingLarge)
                    .alpha(0.0f)
                    .start();

            // The slide-down fade-in is posted so it starts after the zero-duration jump; together
            // the two moves leave the banner's y where it started.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    llNewPosts.animate()
                            .setDuration(100)
                            .yBy(paddingLarge)
                            .alpha(1.0f)
                            .start();
                }
            });
        }
    }

    /**
     * Saves the deep-link id, which is 0 once the post has been opened.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(ARG_DEEPLINK_ID, deeplinkId);
    }

    /**
     * Async query sorted by "order". Each non-empty result replaces the emotions array and rebinds
     * the first feeling row; an empty result leaves the previous array as it is.
     */
    private void getEmotionsFromDatabase() {
        RealmQuery<Emotion> query = realm.where(Emotion.class);
        query.sort("order", Sort.ASCENDING);
        final RealmResults<Emotion> results = query.findAllAsync();
        results.addChangeListener(new io.realm.RealmChangeListener<RealmResults<Emotion>>() {
            @Override
            public void onChange(RealmResults<Emotion> emotionResults) {
                if (emotionResults.size() > 0) {
                    FeedFragment.this.emotions = new Emotion[emotionResults.size()];
                    for (int i = 0; i < emotionResults.size(); i++) {
                        FeedFragment.this.emotions[i] = emotionResults.get(i);
                    }
                    // Only the first feeling row is rebound; the loop stops there.
                    for (int i = 0; i < items.size(); i++) {
                        if (items.get(i).getViewType() == TYPE_FEED_FEELING) {
                            adapter.notifyItemChanged(i);
                            break;
                        }
                    }
                }
            }
        });
    }

    /**
     * Fetches emotions on a background thread and posts the result to emotionsResponse. A missing
     * activity or networking object, or an exception, means nothing is posted and the emotions
     * shown stay as they are.
     */
    private void getEmotionsFromNetwork() {
        if (!isAdded()) {
            return;
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (getActivity() != null) {
                        if (((MainActivity) getActivity()).getNetworking() != null) {
                            feedViewModel.emotionsResponse.postValue((((MainActivity) getActivity()).getNetworking().getEmotions()));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, "EMOTIONS_NETWORK_THREAD").start();
    }

    /**
     * Saves cachedPosts as a JSON array to the cache file on a background thread, with
     * isWritingToCacheFile keeping writes from overlapping.
     */
    private void writeFeedToCache() {
        if (isWritingToCacheFile) {
            return;
        }

        isWritingToCacheFile = true;

        try {
            // Snapshot taken on the main thread, so the write thread does not read the live list
            // while later pages are added to it.
            final FeedPost[] feedPosts = new FeedPost[cachedPosts.size()];
            cachedPosts.toArray(feedPosts);
            // Creating the file happens on the main thread; if it throws, the outer catch clears
            // the flag and no thread is started.
            final String path = FileUtils.getFeedCacheFileLocation(getContext());
            File f = new File(path);
            if (!f.exists()) {
                f.createNewFile();
            }

            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        FileWriter fw = new FileWriter(path);
                        com.google.gson.Gson gson = new com.google.gson.Gson();
                        gson.toJson(feedPosts, fw);
                        fw.flush();
                        fw.close();

                        // The flag is cleared on the main thread after the write ends, whether it
                        // succeeded or failed, unless the fragment is no longer added by then.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (!isAdded()) {
                                    return;
                                }

                                isWritingToCacheFile = false;
                            }
                        });

                    } catch (Exception e) {
                        e.printStackTrace();
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (!isAdded()) {
                                    return;
                                }

                                isWritingToCacheFile = false;
                            }
                        });
                    }
                }
            }, "FEED_CACHE_FILE_WRITE_THREAD").start();
        } catch (Exception e) {
            e.printStackTrace();
            isWritingToCacheFile = false;
        }
    }

    /**
     * Returns a new tag for the player attached to the given view. The player field is built on
     * the first call and reused on later calls.
     */
    private int createVideoPlayer(PlayerView player, String url) {
        if (this.player == null) {
            p bandwidthMeter = new p();
            b_2.d_2 videoTrackSelectionFactory = new b_2.d_2(bandwidthMeter);
            c.c.a.a.h1.d_2 trackSelector = new c.c.a.a.h1.d_2(videoTrackSelectionFactory);
            this.player = y.a(getContext(), trackSelector);
        }

        // Math.random() times 10000 gives 0 to 9999; the loop draws again only when the result
        // equals the previous tag, so two calls in a row never return the same tag.
        int newTag;
        do {
            newTag = (int) (Math.random() * 10000);
        } while (newTag == playerTag);

        playerTag = newTag;

        player.setPlayer(this.player);

        r dataSourceFactory = new r(getContext(), c.c.a.a.j1.h0.a(getContext(), getActivity().getApplication().getPackageName()));
        n videoSource = new n.b_2(dataSourceFactory).a(Uri.parse(url));
        this.player.a(videoSource);

        this.player.a(true);

        return newTag;
    }

    /**
     * LiveData the background threads post into and the fragment observes; it survives view
     * recreation because the ViewModel is scoped to the fragment.
     */
    public static class FeedViewModel extends ViewModel {
        public androidx.lifecycle.MutableLiveData<FeedPostsResponse> feedResponse = new androidx.lifecycle.MutableLiveData<>();
        public androidx.lifecycle.MutableLiveData<NewItemsAvailableResponse> newItemsResponse = new androidx.lifecycle.MutableLiveData<>();
        public boolean isGettingDataFromNetwork = false;
        public androidx.lifecycle.MutableLiveData<EmotionsResponse> emotionsResponse = new androidx.lifecycle.MutableLiveData<>();
    }

    private class FeedDecoration extends RecyclerView.ItemDecoration {

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
        }
    }

    /**
     * Horizontal spacing: each item gets paddingMedium on the right; adapter position 0 also gets
     * paddingLarge on the left, and the position equal to the attached child count minus one gets
     * paddingLarge on the right instead.
     */
    private class SuggestionDecoration extends RecyclerView.ItemDecoration {

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);

            int position = parent.getChildAdapterPosition(view);
            int count = parent.getChildCount() - 1;

            outRect.right = paddingMedium;
            if (position == 0) {
                outRect.left = paddingLarge;
            } else if (position == count) {
                outRect.right = paddingLarge;
            }
        }
    }

    /**
     * Gives the first emotion paddingMedium on the left and the one at index emotions.length - 1
     * paddingMedium on the right; items in between get no extra offset.
     */
    private class EmotionDecoration extends RecyclerView.ItemDecoration {

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);

            RecyclerView.ViewHolder holder = parent.findContainingViewHolder(view);
            int position = -1;
            if (holder != null) {
                position = holder.getAdapterPosition();
            }

            if (position == 0) {
                outRect.left = paddingMedium;
            } else if (position == emotions.length - 1) {
                outRect.right = paddingMedium;
            }
        }
    }

    /**
     * Placeholder row; the default constructor gives the feed's TYPE_LOADING, and the feeling row
     * uses the typed constructor with TYPE_EMOTION_LOADING.
     */
    private class LoadingItem extends ListItem {
        private int type = TYPE_LOADING;

        public LoadingItem() {
        }

        public LoadingItem(int type) {
            this.type = type;
        }

        @Override
        public int getViewType() {
            return type;
        }

    }

    /**
     * Marker row; FeedAdapter builds its content from the emotions array at bind time, not from
     * fields here.
     */
    private class FeelingItem extends ListItem {
        @Override
        public int getViewType() {
            return TYPE_FEED_FEELING;
        }

    }

    /**
     * One emotion in the horizontal row inside the feeling item.
     */
    private class EmotionItem extends ListItem {
        private Emotion emotion;

        public EmotionItem(Emotion emotion) {
            this.emotion = emotion;
        }

        public Emotion getEmotion() {
            return emotion;
        }

        @Override
        public int getViewType() {
            return TYPE_EMOTION_ITEM;
        }
    }

    /**
     * Wraps a wellbeingToday post; binding draws the pie from habitLogData, not from the post.
     */
    private class WellbeingProgressDayItem extends ListItem {
        private FeedPost post;

        public WellbeingProgressDayItem(FeedPost post) {
            this.post = post;
        }

        public FeedPost getPost() {
            return post;
        }

        @Override
        public int getViewType() {
            return TYPE_FEED_WELLBEING_DAY;
        }
    }

    /**
     * Wraps a wellbeingWeek post; binding draws the seven pies from habitLogData.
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
        public int getViewType() {
            return TYPE_FEED_WELLBEING_WEEK;
        }
    }

    private class ListSeparatorItem extends ListItem {
        @Override
        public int getViewType() {
            return TYPE_FEED_SEPARATOR;
        }
    }

    /**
     * Last row shown once the server reports no further pages.
     */
    private class EndOfListItem extends ListItem {
        private String message;

        public EndOfListItem(String message) {
            this.message = message;
        }

        public String getMessage() {
            return message;
        }

        @Override
        public int getViewType() {
            return TYPE_END_MESSAGE;
        }
    }

    /**
     * Row with a count and title; only the count can change, through setCount, so the habit change
     * listener can update it in place while the title stays as built.
     */
    private class NotificationItem extends ListItem {
        private int notificationType;
        private int count;
        private String title;
        private View.OnClickListener onClickListener;

        public NotificationItem(int notificationType, int count, String title) {
            this.notificationType = notificationType;
            this.count = count;
            this.title = title;
        }

        public NotificationItem(int notificationType, int count, String title, View.OnClickListener listener) {
            this.notificationType = notificationType;
            this.count = count;
            this.title = title;
            this.onClickListener = listener;
        }

        public int getNotificationType() {
            return notificationType;
        }

        public void setCount(int count) {
            this.count = count;
        }

        public int getCount() {
            return count;
        }

        public String getTitle() {
            return title;
        }

        public View.OnClickListener getOnClickListener() {
            return onClickListener;
        }

        @Override
        public int getViewType() {
            return TYPE_NOTIFICATION;
        }
    }

    /**
     * Adapter for the horizontal emotion row. Emotion items show the name and a cross-faded image,
     * and a tap opens EmotionLogEditorFragment with that emotion's id; the loading placeholder
     * binds nothing.
     */
    private class EmotionAdapter extends RecyclerView.Adapter {
        private ArrayList<ListItem> items = new ArrayList<>();

        /**
         * Keeps the caller's list rather than a copy; each feeling-row bind builds a fresh list
         * and a fresh adapter.
         */
        public EmotionAdapter(ArrayList<ListItem> items) {
            this.items = items;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            if (viewType == TYPE_EMOTION_ITEM) {
                View view = getLayoutInflater().inflate(R.layout.listitem_feed_emotion_item, parent, false);
                EmotionItemViewHolder holder = new EmotionItemViewHolder(view);
                return holder;
            }

            View view = getLayoutInflater().inflate(R.layout.listitem_generic_loading, parent, false);
            LoadingViewHolder holder = new LoadingViewHolder(view);
            return holder;
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            if (items.get(position).getViewType() == TYPE_EMOTION_ITEM) {
                EmotionItem item = (EmotionItem) items.get(position);
                EmotionItemViewHolder h = (EmotionItemViewHolder) holder;
                h.title.setText(item.getEmotion().getName());
                RequestBuilder<Drawable> builder = Glide.with(getActivity())
                        .load(item.getEmotion().getImageUrl());
                builder.transition(com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade());
                builder.into(h.icon);

                h.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Bundle b = new Bundle();
                        b.putInt("_emotionId", item.getEmotion().getId());
                        Fragment f = new EmotionLogEditorFragment();
                        f.setArguments(b);
                        realm.close();
                        Navigator.Builder(getActivity())
                                .setFragment(f)
                                .setBackstackTag(BACKSTACK_TAG)
                                .setTransitionPreset(4)
                                .navigate();
                    }
                });
            }
        }

        @Override
        public int getItemViewType(int position) {
            return items.get(position).getViewType();
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }

    /**
     * Adapter over the fragment's items list; all changes to that list must be reported to it on
     * the main thread.
     */
    private class FeedAdapter extends RecyclerView.Adapter {

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            if (viewType == TYPE_FEED_FEELING) {
                View view = getLayoutInflater().inflate(R.layout.listitem_feed_feeling_item, parent, false);
                FeelingViewHolder holder = new FeelingViewHolder(view);
                return holder;
            } else if (viewType == TYPE_FEED_POST) {
                View view = getLayoutInflater().inflate(R.layout.listitem_feed_post_item, parent, false);
                FeedUtil.FeedPostViewHolder holder = new FeedUtil.FeedPostViewHolder(view, getLifecycle());
                return holder;
            } else if (viewType == TYPE_FEED_WELLBEING_DAY) {
                View view = getLayoutInflater().inflate(R.layout.listitem_feed_wellbeing_progress, parent, false);
                WellbeingProgressViewHolder holder = new WellbeingProgressViewHolder(view);
                return holder;
            } else if (viewType == TYPE_FEED_WELLBEING_WEEK) {
                View view = getLayoutInflater().inflate(R.layout.listitem_feed_wellbeing_progress_week, parent, false);
                WellbeingProgressWeekViewHolder holder = new WellbeingProgressWeekViewHolder(view);
                return holder;
            } else if (viewType == TYPE_FEED_SEPARATOR) {
                View view = getLayoutInflater().inflate(R.layout.listitem_common_separator, parent, false);
                ListSeparatorViewHolder holder = new ListSeparatorViewHolder(view);
                return holder;
            } else if (viewType == TYPE_END_MESSAGE) {
                View view = getLayoutInflater().inflate(R.layout.listitem_feed_end_message, parent, false);
                EndOfListViewHolder holder = new EndOfListViewHolder(view);
                return holder;
            } else if (viewType == TYPE_NOTIFICATION) {
                View view = getLayoutInflater().inflate(R.layout.listitem_feed_notification, parent, false);
                NotificationViewHolder holder = new NotificationViewHolder(view);
                return holder;
            } else if (viewType == TYPE_LOADING) {
                View view = getLayoutInflater().inflate(R.layout.listitem_generic_loading, parent, false);
                LoadingViewHolder holder = new LoadingViewHolder(view);
                return holder;
            }

            // Reached only for a view type with no branch above.
            return null;
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            // A new EmotionAdapter is built from the current emotions on each bind, with a loading
            // placeholder when none are known.
            int viewType = items.get(position).getViewType();
            if (viewType == TYPE_FEED_FEELING) {
                FeelingViewHolder h = (FeelingViewHolder) holder;
                ArrayList<ListItem> emotionItems = new ArrayList<>();
                if (emotions != null) {
                    if (emotions.length > 0) {
                        for (Emotion emotion : emotions) {
                            if (!isAdded()) {
                                break;
                            }
                            emotionItems.add(new EmotionItem(emotion));
                        }
                    }
                }
                if (emotionItems.size() == 0) {
                    emotionItems.add(new LoadingItem(TYPE_EMOTION_LOADING));
                }
                h.adapter = new EmotionAdapter(emotionItems);

                // The layout manager and decoration are made once per holder, so rebinding the row
                // does not stack decorations.
                if (h.layoutManager == null) {
                    h.layoutManager = new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false);
                    h.recycler.addItemDecoration(new EmotionDecoration());
                }
                h.recycler.setAdapter(h.adapter);
                h.recycler.setLayoutManager(h.layoutManager);
            } else if (viewType == TYPE_FEED_POST) {
                FeedUtil.FeedPostItem item = (FeedUtil.FeedPostItem) items.get(position);
                FeedUtil.FeedPostViewHolder h = (FeedUtil.FeedPostViewHolder) holder;
                // Posts whose isValid returns false bind nothing. The lookup finds the copy saved
                // by the favourite toggle below, or null when none is stored, and populateFeedItem
                // gets both.
                if (!item.getPost().isValid()) {
                    return;
                }

                RealmQuery<FeedPost> query = realm.where(FeedPost.class);
                query.equalTo("id", item.getPost().getId());
                FeedPost p = query.findFirst();
                h.postId = item.getPost().getId();

                FeedUtil.populateFeedItem(FeedFragment.this, h, item, p, BACKSTACK_TAG, screenWidth);

                h.favourite.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The state is flipped in memory and shown at once, then saved
                        // asynchronously: favouriting inserts or updates the post, and
                        // unfavouriting deletes the stored copy with that id, if any.
                        item.getPost().setFavourited(!item.getPost().isFavourited());
                        FeedUtil.handleFavouritedPostState(item.getPost(), h);
                        realm.executeTransactionAsync(new Realm.Transaction() {
                            @Override
                            public void execute(Realm realm) {
                                if (item.getPost().isFavourited()) {
                                    realm.insertOrUpdate(item.getPost());
                                } else {
                                    RealmQuery<FeedPost> query = realm.where(FeedPost.class);
                                    query.equalTo("id", item.getPost().getId());
                                    FeedPost p = query.findFirst();
                                    if (p != null) {
                                        p.deleteFromRealm();
                                    }
                                }
                            }
                        });
                    }
                });

            } else if (viewType == TYPE_FEED_WELLBEING_DAY) {
                WellbeingProgressDayItem item = (WellbeingProgressDayItem) items.get(position);
                WellbeingProgressViewHolder h = (WellbeingProgressViewHolder) holder;

                // One entry per category. Today's logs at UTC midnight are matched to their habit,
                // whose category gives the slice. pending marks a slice with any log today and
                // counts holds its completed logs; for example, three logs in slice 2 with two
                // completed give pending[2] true and counts[2] 2.
                int[] countFilters = new int[categories.size()];
                boolean[] pendingFilters = new boolean[categories.size()];

                Calendar cal = Calendar.getInstance();
                cal.setTimeZone(TimeZone.getTimeZone("UTC"));
                DateUtil.stripTimeFromCalendar(cal);

                List<HabitLog> logs = habitLogData.get(cal.getTime());
                if (logs != null) {
                    for (int j = 0; j < logs.size(); j++) {
                        HabitLog log = logs.get(j);

                        RealmQuery<Habit> habitQuery = realm.where(Habit.class);
                        habitQuery.equalTo("id", log.getHabitId());
                        Habit h1 = habitQuery.findFirst();

                        if (h1 != null) {
                            int sliceIndex = WellbeingPieView.getSliceIndexForCategoryId(h1.getCategoryId());
                            // Logs whose habit is missing, or whose slice index falls outside the
                            // category count, are left out.
                            if (sliceIndex < 0 || sliceIndex >= pendingFilters.length) continue;
                            pendingFilters[sliceIndex] = true;
                            if (log.getCompletedAt() != null) {
                                countFilters[sliceIndex]++;
                            }
                        }
                    }
                }

                h.wbpPie.setPending(pendingFilters);
                h.wbpPie.setCounts(countFilters);

                h.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        performNavigationToWellbeing();
                    }
                });

                // Replaces the holder's slice listener with none, so a tap anywhere on the pie
                // opens wellbeing.
                h.wbpPie.setOnSliceClickedListener(null);
                h.wbpPie.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        performNavigationToWellbeing();
                    }
                });
            } else if (viewType == TYPE_FEED_WELLBEING_WEEK) {
                WellbeingProgressWeekItem item = (WellbeingProgressWeekItem) items.get(position);

                WellbeingProgressWeekViewHolder h = (WellbeingProgressWeekViewHolder) holder;

                h.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        performNavigationToWellbeing();
                    }
                });

                Calendar cal = Calendar.getInstance();
                cal.setTimeZone(TimeZone.getTimeZone("UTC"));
                DateUtil.stripTimeFromCalendar(cal);

                // Row i holds the day six minus i days before today, so index 6 is today and index
                // 0 is six days back; the arrays follow the same rule as the day pie.
                boolean[][] pendingFilters = new boolean[7][categories.size()];
                int[][] countFilters = new int[7][categories.size()];

                // Walk back from today, filling the last column first
                for (int i = 6; i >= 0; i--) {
                    // The label is the first letter of the short weekday name in the device
                    // locale, so the views named Monday to Sunday show whatever days fall in each
                    // column. For example, if today is Wednesday, column 6 reads "W" and column 0
                    // reads "T" for the Thursday a week back.
                    h.dayTitles[i].setText(cal.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.getDefault()).substring(0, 1));

                    List<HabitLog> logs = habitLogData.get(cal.getTime());
                    if (logs != null) {
                        for (int j = 0; j < logs.size(); j++) {
                            HabitLog log = logs.get(j);

                            RealmQuery<Habit> habitQuery = realm.where(Habit.class);
                            habitQuery.equalTo("id", log.getHabitId());
                            Habit h1 = habitQuery.findFirst();

                            if (h1 != null) {
                                int sliceIndex = WellbeingPieView.getSliceIndexForCategoryId(h1.getCategoryId());
                                if (sliceIndex < 0 || sliceIndex >= pendingFilters[i].length) continue;
                                pendingFilters[i][sliceIndex] = true;
                                if (log.getCompletedAt() != null) {
                                    countFilters[i][sliceIndex]++;
                                }
                            }
                        }
                    }

                    cal.add(Calendar.DAY_OF_MONTH, -1);
                }

                // Each pie gets a click listener that does nothing, so taps on a pie are used up
                // there, while a tap elsewhere on the row opens wellbeing.
                for (int i = 0; i < h.pies.length; i++) {
                    h.pies[i].setPending(pendingFilters[i]);
                    h.pies[i].setCounts(countFilters[i]);
                    h.pies[i].setOnSliceClickedListener(null);
                    h.pies[i].setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                        }
                    });
                }
            } else if (viewType == TYPE_END_MESSAGE) {
                EndOfListItem item = (EndOfListItem) items.get(position);
                EndOfListViewHolder h = (EndOfListViewHolder) holder;
                h.title.setText(item.getMessage());
            } else if (viewType == TYPE_NOTIFICATION) {
                // The listener is set or cleared on each bind, so a recycled holder never keeps
                // the previous row's click action.
                NotificationItem item = (NotificationItem) items.get(position);
                NotificationViewHolder h = (NotificationViewHolder) holder;
                h.count.setText(String.valueOf(item.getCount()));
                h.title.setText(item.getTitle());
                if (item.getOnClickListener() != null) {
                    h.itemView.setOnClickListener(item.getOnClickListener());
                    h.itemView.setClickable(true);
                } else {
                    h.itemView.setOnClickListener(null);
                    h.itemView.setClickable(false);
                }
            }
        }

        /**
         * Pauses a row's video player when the row leaves the window, for example on scroll; an
         * exception from pause is printed and ignored.
         */
        @Override
        public void onViewDetachedFromWindow(@NonNull RecyclerView.ViewHolder holder) {
            super.onViewDetachedFromWindow(holder);
            if (holder instanceof FeedUtil.FeedPostViewHolder) {
                com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer youtubePlayer = ((FeedUtil.FeedPostViewHolder) holder).youtubePlayer;
                if (youtubePlayer != null) {
                    try {
                        youtubePlayer.pause();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        @Override
        public int getItemViewType(int position) {
            return items.get(position).getViewType();
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }

    /**
     * Looks its views up by id; any id missing from the inflated layout leaves that field null.
     */
    private class PostViewHolder extends RecyclerView.ViewHolder {
        public ImageView icon;
        public TextView title, caption, content;
        public PlayerView player;
        public ImageView image;
        public FrameLayout mediaContainer;
        public int currentPlayerTag = 0;

        public PostViewHolder(@NonNull View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.ivIcon);
            title = itemView.findViewById(R.id.tvTitle);
            caption = itemView.findViewById(R.id.tvCaption);
            content = itemView.findViewById(R.id.tvContent);
            image = itemView.findViewById(R.id.ivImage);
            player = itemView.findViewById(R.id.pvVideo);
            mediaContainer = itemView.findViewById(R.id.flMediaContainer);
        }
    }

    /**
     * Holds the inner emotion list; adapter and layoutManager are filled in by FeedAdapter at bind
     * time.
     */
    private class FeelingViewHolder extends RecyclerView.ViewHolder {
        public RecyclerView recycler;
        public EmotionAdapter adapter;
        public LinearLayoutManager layoutManager;

        public FeelingViewHolder(@NonNull View itemView) {
            super(itemView);
            recycler = itemView.findViewById(R.id.rvItems);
        }
    }

    /**
     * Sizes each emotion cell when the holder is created from the current emotions count and
     * screenWidth, so a later count change affects only newly created holders.
     */
    private class EmotionItemViewHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public ImageView icon;

        public EmotionItemViewHolder(@NonNull View itemView) {
            super(itemView);
            this.icon = itemView.findViewById(R.id.ivIcon);
            this.title = itemView.findViewById(R.id.tvTitle);

            // Size each item from the number of emotions shown across the screen width
            int iconWidth = getResources().getDimensionPixelSize(R.dimen.feed_feeling_head_size);
            // Example: with 10 emotions, 7.5 cells fit the screen; with 5, 2.5 is under 4, so the
            // row uses 4.5 cells instead, making each one wider.
            double showItems = emotions.length - 2.5d;

            if (showItems < 4) {
                showItems = emotions.length - 0.5d;
            }

            // Example: a width of 1080 px over 7.5 cells gives 144 px; with a 100 px icon the
            // spare space is 44 px, which passes the 8 px minimum.
            int viewWidth = (int) (screenWidth / showItems);
            int calcPadding = viewWidth - iconWidth;
            // While the spare space is under 8 px, one fewer cell is shown, which widens each cell
            // until the icon fits with room to spare.
            while (calcPadding < 8) {
                showItems--;
                viewWidth = (int) (screenWidth / showItems);
                calcPadding = viewWidth - iconWidth;
            }

            Log.d("EMOTION-VIEW-HOLDER", "viewWidth: " + viewWidth + " :: shownImages: " + showItems + " :: padding: " + calcPadding);

            // The 8 px total is spread over the shown cells; for example, 144 - 8 / 7.5 = 142.93,
            // which is truncated to 142 px.
            itemView.getLayoutParams().width = (int) (viewWidth - (8d / showItems));
        }
    }

    /**
     * Sets up the default pie once per holder; the slice listener set here only logs, and each
     * bind replaces it with none.
     */
    private class WellbeingProgressViewHolder extends RecyclerView.ViewHolder {
        public WellbeingPieView wbpPie;

        public WellbeingProgressViewHolder(@NonNull View itemView) {
            super(itemView);
            wbpPie = itemView.findViewById(R.id.wbpPie);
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
     * Views are stored in fixed Monday-to-Sunday order; binding fills index 0 to 6 by how many
     * days back they are, not by weekday.
     */
    private class WellbeingProgressWeekViewHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public TextView[] dayTitles;
        public WellbeingPieView[] pies;

        public WellbeingProgressWeekViewHolder(@NonNull View itemView) {
            super(itemView);
            this.title = itemView.findViewById(R.id.tvTitle);
            dayTitles = new TextView[]{
                    itemView.findViewById(R.id.tvMonday),
                    itemView.findViewById(R.id.tvTuesday),
                    itemView.findViewById(R.id.tvWednesday),
                    itemView.findViewById(R.id.tvThursday),
                    itemView.findViewById(R.id.tvFriday),
                    itemView.findViewById(R.id.tvSaturday),
                    itemView.findViewById(R.id.tvSunday)
            };
            pies = new WellbeingPieView[]{
                    itemView.findViewById(R.id.wbpMonday),
                    itemView.findViewById(R.id.wbpTuesday),
                    itemView.findViewById(R.id.wbpWednesday),
                    itemView.findViewById(R.id.wbpThursday),
                    itemView.findViewById(R.id.wbpFriday),
                    itemView.findViewById(R.id.wbpSaturday),
                    itemView.findViewById(R.id.wbpSunday),
            };
            // Default pie setup for all seven pies, once per holder rather than once per bind.
            for (int i = 0; i < pies.length; i++) {
                WellbeingPieUtils.setupDefaultPie(pies[i], getActivity());
            }
        }
    }

    private class LoadingViewHolder extends RecyclerView.ViewHolder {

        public LoadingViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    private class ListSeparatorViewHolder extends RecyclerView.ViewHolder {

        public ListSeparatorViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    /**
     * Hides the divider so the end message sits without one.
     */
    private class EndOfListViewHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public View divider;

        public EndOfListViewHolder(@NonNull View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.tvTitle);
            divider = itemView.findViewById(R.id.vDivider);
            divider.setVisibility(View.GONE);
        }
    }

    /**
     * Count and title views for a notification row; both are set again on each bind.
     */
    private class NotificationViewHolder extends RecyclerView.ViewHolder {
        private TextView title;
        private TextView count;

        public NotificationViewHolder(@NonNull View itemView) {
            super(itemView);
            count = itemView.findViewById(R.id.tvCount);
            title = itemView.findViewById(R.id.tvTitle);
        }
    }
}
