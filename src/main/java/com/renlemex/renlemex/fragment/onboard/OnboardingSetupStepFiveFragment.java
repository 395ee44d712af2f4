/*
 * Runs an onboarding step that fetches recommended habits and podcasts, lets the user pick times
 * of day for each habit, and submits those picks as an initial schedule. Both network calls run on
 * plain threads and post their results into LiveData on an activity-scoped OnboardingDataModel.
 * Observers registered in setupNetworkObservers then rebuild the list, write the returned objects
 * to Realm asynchronously and navigate on success. The items list is the one source read by the
 * adapter, the item decoration, checkCanSubmit and submitSchedule, and the HabitItem entries in it
 * hold the user's time choices until submission. The miniHabits argument switches between a full
 * flow with podcasts and a habit-only flow with its own persistence and navigation.
 */
package com.renlemex.renlemex.fragment.onboard;

import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

import com.google.android.material.snackbar.Snackbar;
import com.renlemex.renlemex.R;
import com.renlemex.renlemex.activity.MainActivity;
import com.renlemex.renlemex.data.entity.ListItem;
import com.renlemex.renlemex.data.entity.audio.Podcast;
import com.renlemex.renlemex.data.entity.wellbeing.habit.Habit;
import com.renlemex.renlemex.data.entity.wellbeing.habit.HabitLog;
import com.renlemex.renlemex.data.model.OnboardingDataModel;
import com.renlemex.renlemex.data.model.SystemBarViewModel;
import com.renlemex.renlemex.data.network.json.onboarding.InitialScheduleResponse;
import com.renlemex.renlemex.data.network.json.onboarding.OnboardingRecommendationResponse;
import com.renlemex.renlemex.fragment.wellbeing.WellbeingLandingFragment;
import com.renlemex.renlemex.navigator.Navigator;
import com.renlemex.renlemex.utils.ViewUtils;

import io.realm.RealmQuery;
import io.realm.RealmList;
import io.realm.Realm;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

public class OnboardingSetupStepFiveFragment extends Fragment {

    public static final String BACKSTACK_TAG = "_onboardingSetupStepFiveFragment";

    /**
     * Opened once per fragment instance in onCreateView and closed in onDestroy, so the same
     * instance is reused if the view is destroyed and recreated.
     */
    private Realm realm;
    private RecommendationAdapter adapter;
    private LinearLayoutManager layoutManager;
    private OnboardingDataModel onboardingDataModel;
    private SystemBarViewModel systemBarViewModel;

    private View vStatusBarSpace;
    private FrameLayout flBlocker;
    private ImageView ivImage;
    private ImageButton ibBack;
    private RecyclerView rvItems;
    private TextView tvEmptyMessage;
    private Button btnEmptyRetry;

    private int paddingLarge;
    private int paddingMedium;
    private int imageHeight;
    /**
     * Measured width of the header image, set after the first layout pass; it stays 0 until then,
     * and 0 is what the scroll listener passes if it fires first.
     */
    private int imageWidthSmallest;

    /**
     * View type codes returned by each ListItem subclass; the adapter picks layouts by them and
     * the decoration picks offsets by them.
     */
    private final int TYPE_DESCRIPTION = 1;
    private final int TYPE_RECOMMENDATION_HEADER = 2;
    private final int TYPE_RECOMMENDATION = 3;
    private final int TYPE_HABIT_HEADER = 4;
    private final int TYPE_HABIT = 5;
    private final int TYPE_BUTTON = 6;
    private final int TYPE_LOADING = 7;

    /**
     * Backs the adapter. In the shown code it is changed only from main-thread callbacks, so the
     * adapter never sees it change mid-layout.
     */
    private ArrayList<ListItem> items = new ArrayList<>();

    /**
     * Read from the "_miniHabits" argument. When true, podcasts are left out of the list, the
     * start date is the current time, and success handling applies log changes and goes to the
     * wellbeing landing screen.
     */
    private boolean miniHabit;
    /**
     * Running sum of vertical scroll deltas, used as the parallax offset. It is a fragment field,
     * so it is not reset when only the view is recreated.
     */
    private int distanceScrolled = 0;
    /**
     * Starts false and is recomputed when the list is built and from the habit checkbox listener.
     */
    private boolean canSubmit = false;

    public OnboardingSetupStepFiveFragment() {
        // Required empty public constructor
    }

    // Can the schedule be submitted? Every habit needs a time selected or "any time" set
    private void checkCanSubmit() {
        // A list of one item is the loading placeholder, so no button exists yet and canSubmit is
        // left as it is.
        if (items.size() > 1) {
            boolean tempCanSubmit = true;
            int buttonPosition = -1;

            for (int i = 0; i < items.size(); i++) {
                if (items.get(i).getViewType() == TYPE_HABIT) {
                    HabitItem habitItem = (HabitItem) items.get(i);

                    // A habit blocks submission only when it is neither marked any time nor has a
                    // time code. With no habit rows at all the result is true. Example: habits
                    // with times [1] and [] give false.
                    if (!habitItem.isAtAnyTime() && habitItem.getSelectedTimes().size() == 0) {
                        tempCanSubmit = false;
                    }
                } else if (items.get(i).getViewType() == TYPE_BUTTON) {
                    buttonPosition = i;
                }
            }

            // Assigned only after the whole scan, so a partly scanned list never leaves canSubmit
            // in a mixed state.
            canSubmit = tempCanSubmit;

            // Only the button row is rebound, because its enabled state is the only view that
            // reads canSubmit.
            if (buttonPosition >= 0) {
                adapter.notifyItemChanged(buttonPosition);
            }
        }
    }

    // Call the network service to get wellbeing recommendations
    private void getRecommendationsFromNetwork() {
        // Replaces the whole list with a single loading row, so the recycler shows a spinner and
        // checkCanSubmit skips it until results arrive.
        items.clear();
        items.add(new LoadingItem());
        adapter.notifyDataSetChanged();

        // Cleared again by the recommendation observer. onCreateView reads it to avoid starting a
        // second request while one is still in flight.
        onboardingDataModel.setGettingRecommendations(true);
        // The activity is captured on the main thread so the worker thread does not call
        // getActivity itself.
        final MainActivity activity = (MainActivity) getActivity();

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // The networking call blocks on this worker thread. postValue hands the result to
                // the main thread, where the observer in setupNetworkObservers receives it.
                onboardingDataModel.getOnboardingRecommendationResponse().postValue(
                        activity.getNetworking().getOnboardingRecommendations(onboardingDataModel.getExerciseDays())
                );
            }
        });

        thread.start();
    }

    private void hideBlocker() {
        flBlocker.setVisibility(View.GONE);
    }

    private void hideEmptyMessage() {
        tvEmptyMessage.setVisibility(View.GONE);
        btnEmptyRetry.setVisibility(View.GONE);
    }

    // Setup our final list of many items from the arrays of data
    private void setupList(Habit[] apiHabits, Podcast[] apiPodcasts) {
        // Clearing and notifying first makes the adapter drop every old row, including the loading
        // placeholder.
        items.clear();
        adapter.notifyDataSetChanged();

        // A null habits array counts as zero habits in the description text.
        int numHabits = apiHabits != null ? apiHabits.length : 0;
        items.add(new DescriptionItem(getString(R.string.onboard_setup_step_five_description_top, numHabits, 21)));

        // Podcast rows appear only in the full flow, and only when the response had a podcast
        // array, even an empty one, in which case just the header shows.
        if (apiPodcasts != null && !miniHabit) {
            items.add(new RecommendationHeaderItem(getString(R.string.onboard_setup_step_five_description_bottom)));

            for (Podcast podcast : apiPodcasts) {
                items.add(new RecommendationItem(podcast));
            }
        }

        if (apiHabits != null) {
            items.add(new HabitHeaderItem(getString(R.string.onboard_setup_step_five_recommended_habits)));

            for (Habit habit : apiHabits) {
                items.add(new HabitItem(habit));
            }
        }

        // The Next button is always the last row and is marked as the submit button, so its
        // enabled state follows canSubmit. Example: not mini, 3 podcasts and 2 habits give
        // 1+1+3+1+2+1 = 9 rows.
        items.add(new ButtonItem(getString(R.string.generic_next), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitSchedule();
            }
        }, true));
    }

    private void setupNetworkObservers() {
        // Registered against the view lifecycle, so callbacks stop when the view is destroyed. The
        // model is activity-scoped, so the last posted response is still held in the LiveData.
        onboardingDataModel.getInitialScheduleResponse().observe(getViewLifecycleOwner(), new Observer<InitialScheduleResponse>() {
            @Override
            public void onChanged(final InitialScheduleResponse response) {
                // Cleared first so the flag is reset on every outcome, including a null or failed
                // response.
                onboardingDataModel.setSubmittingInitialSchedule(false);
                String error = getString(R.string.error_generic_unknown);
                boolean showError = true;

                // A null response keeps the generic unknown-error text. A response that is not
                // successful swaps in the server's error description instead.
                if (response != null) {
                    if (response.isSuccess()) {
                        showError = false;

                        if (!miniHabit) {
                            // The consent flag is saved with apply before the Realm write starts.
                            // It is saved even if the write later fails.
                            PreferenceManager.getDefaultSharedPreferences(getContext())
                                    .edit()
                                    .putBoolean("_showDataConsentScreen", response.getData().isShowDataConsentScreen())
                                    .apply();

                            // The write runs on a Realm background thread. The callbacks below run
                            // back on this thread, and only then does navigation happen.
                            realm.executeTransactionAsync(new Realm.Transaction() {
                                @Override
                                public void execute(Realm realm) {
                                    RealmList habits = new RealmList();

                                    // Copies the scheduled habits and logs into Realm lists so
                                    // each group can be written in one insertOrUpdate call.
                                    for (int i = 0; i< response.getData().getScheduledHabits().length; i++) {
                                        habits.add(response.getData().getScheduledHabits()[i]);
                                    }

                                    RealmList logs = new RealmList();

                                    for (int i = 0; i < response.getData().getLogs().length; i++) {
                                        logs.add(response.getData().getLogs()[i]);
                                    }

                                    realm.insertOrUpdate(habits);
                                    realm.insertOrUpdate(logs);
                                }
                            }, new Realm.Transaction.OnSuccess() {
                                @Override
                                public void onSuccess() {
                                    // The consent screen, when requested, comes before onboarding
                                    // is marked complete, so the completion flag is set only on
                                    // the branch without it.
                                    if (response.getData().isShowDataConsentScreen()) {
                                        Navigator.Builder(getActivity())
                                                .setFragment(new OnboardDataConsentFragment())
                                                .setPopBackstackTo("__VOIDITALL__").setTransitionPreset(1).navigate();
                                    } else {
                                        // commit writes the flag to disk synchronously, so it is
                                        // stored before navigateToStartingScreen runs.
                                        PreferenceManager.getDefaultSharedPreferences(getContext())
                                                .edit()
                                                .putBoolean("_isOnboardingComplete", true)
                                                .commit();

                                        ((MainActivity) getActivity()).navigateToStartingScreen();
                                    }
                                }
                            }, new Realm.Transaction.OnError() {
                                @Override
                                public void onError(Throwable error) {
                                    // A failed write removes the blocker and shows a snackbar, so
                                    // the user can press Next again.
                                    error.printStackTrace();
                                    hideBlocker();
                                    Snackbar.make(getView(), R.string.error_generic_unknown, Snackbar.LENGTH_LONG).show();
                                }
                            });
                        } else {
                            // In the habit-only flow the blocker is removed at once, before the
                            // Realm write finishes.
                            hideBlocker();

                            realm.executeTransactionAsync(new Realm.Transaction() {
                                @Override
                                public void execute(Realm realm) {
                                    RealmList habits = new RealmList();

                                    for (int i = 0; i< response.getData().getScheduledHabits().length; i++) {
                                        habits.add(response.getData().getScheduledHabits()[i]);
                                    }

                                    // Only the ids of deleted logs are kept, because deletion is
                                    // done by an "id" query rather than by object.
                                    Integer[] deletedLogIds = new Integer[response.getData().getLogChanges().getDeleted().length];

                                    for (int i = 0; i < response.getData().getLogChanges().getDeleted().length; i++) {
                                        deletedLogIds[i] = response.getData().getLogChanges().getDeleted()[i].getId();
                                    }

                                    RealmList logs = new RealmList();

                                    // Modified and inserted logs go into one list, since
                                    // insertOrUpdate handles both new and existing rows.
                                    for (int i = 0; i < response.getData().getLogChanges().getModified().length; i++) {
                                        logs.add(response.getData().getLogChanges().getModified()[i]);
                                    }

                                    for (int i = 0; i < response.getData().getLogChanges().getInserted().length; i++) {
                                        logs.add(response.getData().getLogChanges().getInserted()[i]);
                                    }

                                    Log.d("STEP_5", "Realm execute log changes");
                                    // Deletion runs before the inserts in the same transaction, so
                                    // a log id that is both deleted and inserted still exists
                                    // afterwards. An empty id array skips the query entirely.
                                    if (deletedLogIds.length > 0) {
                                        RealmQuery<HabitLog> deletedQuery = realm.where(HabitLog.class);
                                        deletedQuery.in("id", deletedLogIds);
                                        deletedQuery.findAll().deleteAllFromRealm();
                                    }

                                    realm.insertOrUpdate(habits);
                                    realm.insertOrUpdate(logs);
                                }
                            }, new Realm.Transaction.OnSuccess() {
                                @Override
                                public void onSuccess() {
                                    Log.d("STEP_5", "Realm.OnSuccess. beginning navigation");

                                    // Navigation is built from the parent fragment here, whereas
                                    // the full flow builds it from the activity alone.
                                    Navigator.createFragmentBuilder(getParentFragment(), getActivity())
                                            .setFragment(new WellbeingLandingFragment())
                                            .setPopBackstackTo("__VOIDITALL__")
                                            .setTransitionPreset(1)
                                            .navigate();
                                }
                            }, new Realm.Transaction.OnError() {
                                @Override
                                public void onError(Throwable error) {
                                    // A failed write here only logs the error; the blocker was
                                    // already hidden and no message is shown.
                                    error.printStackTrace();
                                }
                            });
                        }
                    } else {
                        error = response.getError().getDesc();
                    }
                }

                // Reached for a null or unsuccessful response. The blocker is removed so the
                // button can be used again.
                if (showError) {
                    hideBlocker();
                    Snackbar.make(getView(), error , Snackbar.LENGTH_LONG).show();
                }
            }
        });

        // On success the list is built right away from the response arrays, without waiting for
        // the Realm write below.
        onboardingDataModel.getOnboardingRecommendationResponse().observe(getViewLifecycleOwner(), new Observer<OnboardingRecommendationResponse>() {
            @Override
            public void onChanged(final OnboardingRecommendationResponse response) {
                // Cleared on every outcome, so a retry or a recreated view can start a new
                // request.
                onboardingDataModel.setGettingRecommendations(false);
                boolean showError = true;

                if (response != null && response.isSuccess()) {
                    showError = false;

                    Podcast[] podcasts = null;
                    Habit[] habits = null;

                    // A successful response without data still builds a list, with zero habits, no
                    // podcasts and only the description and button rows.
                    if (response.getData() != null) {
                        habits = response.getData().getHabits();
                        podcasts = response.getData().getPodcasts();

                        // The transaction reads the response again rather than the local arrays;
                        // both come from the same response object.
                        realm.executeTransactionAsync(new Realm.Transaction() {
                            @Override
                            public void execute(Realm realm) {
                                // Add all the recommended habits to Realm
                                if (response.getData().getHabits() != null) {
                                    RealmList<Habit> habits = new RealmList<>();
                                    habits.addAll(Arrays.asList(response.getData().getHabits()));
                                    realm.insertOrUpdate(habits);
                                }

                                // Add all the recommended podcasts to Realm
                                if (response.getData().getPodcasts() != null) {
                                    RealmList<Podcast> podcasts = new RealmList<>();
                                    podcasts.addAll(Arrays.asList(response.getData().getPodcasts()));
                                    realm.insertOrUpdate(podcasts);
                                }
                            }
                        }, new Realm.Transaction.OnSuccess() {
                            @Override
                            public void onSuccess() {
                                // Ids are stored only after the podcasts are saved in Realm.
                                // Example: podcasts with ids 5 and 9 are stored as the JSON array
                                // [5,9].
                                if (response.getData().getPodcasts() != null) {
                                    // Save the recommended podcast ids to SharedPrefs as JSON
                                    int[] ids = new int[response.getData().getPodcasts().length];

                                    for (int i = 0; i < response.getData().getPodcasts().length; i++) {
                                        ids[i] = response.getData().getPodcasts()[i].getId();
                                    }

                                    com.google.gson.Gson gson = new com.google.gson.Gson();
                                    PreferenceManager.getDefaultSharedPreferences(getContext()).edit().putString("_recommendedPodcastIds", gson.toJson(ids)).apply();
                                }
                            }
                        });
                    }

                    // setupList leaves canSubmit as it was, so checkCanSubmit runs next to set the
                    // Next button's enabled state from the new habit rows.
                    setupList(habits, podcasts);
                    checkCanSubmit();
                }

                // On failure the loading row stays in the hidden list, and the retry button
                // restores the list and starts a fresh request, which replaces that row.
                if (showError) {
                    rvItems.setVisibility(View.GONE);
                    showEmptyMessage(getString(R.string.error_generic_unknown), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            rvItems.setVisibility(View.VISIBLE);
                            hideEmptyMessage();
                            getRecommendationsFromNetwork();
                        }
                    });
                }
            }
        });
    }

    private void showBlocker() {
        flBlocker.setVisibility(View.VISIBLE);
    }

    /**
     * Sets the text and the listener before making the views visible. Any earlier retry listener
     * is replaced.
     */
    private void showEmptyMessage(String message, View.OnClickListener listener) {
        tvEmptyMessage.setText(message);
        btnEmptyRetry.setText(R.string.generic_try_again);
        btnEmptyRetry.setOnClickListener(listener);
        tvEmptyMessage.setVisibility(View.VISIBLE);
        btnEmptyRetry.setVisibility(View.VISIBLE);
    }

    // Submit the selected habit times as the initial schedule
    private void submitSchedule() {
        // The blocker covers the screen until the schedule observer hides it or navigates away.
        showBlocker();
        ArrayList<InitialScheduleResponse.RequestPayload.HabitTimes> habitTimes = new ArrayList<>();

        // Each habit row gives one entry with its id and a copy of its time codes. An any-time
        // habit sends [4], since that code is kept in selectedTimes.
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getViewType() == TYPE_HABIT) {
                HabitItem item = (HabitItem) items.get(i);
                int[] times = new int[item.getSelectedTimes().size()];

                for (int j = 0; j < item.getSelectedTimes().size(); j++) {
                    times[j] = item.getSelectedTimes().get(j);
                }

                habitTimes.add(new InitialScheduleResponse.RequestPayload.HabitTimes(item.getHabit().getId(), times));
            }
        }

        InitialScheduleResponse.RequestPayload.HabitTimes[] habits = habitTimes.toArray(new InitialScheduleResponse.RequestPayload.HabitTimes[habitTimes.size()]);
        // The habit-only flow starts now. The full flow unboxes the start date stored in the
        // model's LiveData.
        long startDate = miniHabit ? Calendar.getInstance().getTimeInMillis() : onboardingDataModel.getWellbeingStartDate().getValue();
        final InitialScheduleResponse.RequestPayload requestPayload = new InitialScheduleResponse.RequestPayload(habits, startDate);

        // Cleared by the schedule observer, which receives the value posted below.
        onboardingDataModel.setSubmittingInitialSchedule(true);
        final MainActivity activity = (MainActivity) getActivity();

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                onboardingDataModel.getInitialScheduleResponse().postValue(activity.getNetworking().createInitialSchedule(requestPayload));
            }
        }, "INITIAL_SCHEDULE_THREAD");

        thread.start();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_common_paralax_image_recycler, container, false);

        rvItems = (RecyclerView) view.findViewById(R.id.rvItems);
        flBlocker = (FrameLayout) view.findViewById(R.id.flBlocker);
        tvEmptyMessage = (TextView) view.findViewById(R.id.tvEmptyMessage);
        btnEmptyRetry = (Button) view.findViewById(R.id.btnEmptyRetry);
        vStatusBarSpace = view.findViewById(R.id.vStatusBarSpace);
        ivImage = (ImageView) view.findViewById(R.id.ivImage);
        ibBack = (ImageButton) view.findViewById(R.id.ibBack);

        // Needs an arguments bundle. A missing "_miniHabits" key means the full flow.
        miniHabit = getArguments().getBoolean("_miniHabits", false);
        // Guarded so that recreating the view does not open a second Realm instance for this
        // fragment.
        if (realm == null) {
            realm = Realm.getDefaultInstance();
        }

        ((MainActivity) getActivity()).setStatusBarColour(getResources().getColor(R.color.white), true);

        // Scoped to the activity, so these models and their LiveData outlive this view and are
        // shared with other fragments.
        onboardingDataModel = ViewModelProviders.of(getActivity()).get(OnboardingDataModel.class);
        systemBarViewModel = ViewModelProviders.of(getActivity()).get(SystemBarViewModel.class);

        paddingMedium = (int) getResources().getDimension(R.dimen.padding_medium);
        paddingLarge = (int) getResources().getDimension(R.dimen.padding_large);
        imageHeight = (int) getResources().getDimension(R.dimen.common_paralax_header_image_height);

        layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        adapter = new RecommendationAdapter();
        rvItems.setLayoutManager(layoutManager);
        rvItems.setAdapter(adapter);
        rvItems.addItemDecoration(new RecommendationDecoration());

        // Every scroll resizes the header image from the total offset and flips the status bar's
        // second argument. Example: imageHeight 300 flips it once more than 270 px have been
        // scrolled.
        rvItems.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                distanceScrolled += dy;

                ViewUtils.sizeParallaxImageView(ivImage, imageHeight, distanceScrolled, imageWidthSmallest, null);

                if (distanceScrolled > imageHeight * 0.9f) {
                    ((MainActivity) getActivity()).setStatusBarColour(0, true);
                } else {
                    ((MainActivity) getActivity()).setStatusBarColour(0, false);
                }
            }
        });

        // Either get recommendations from API, or we already have them
        if (!onboardingDataModel.isGettingRecommendations()) {
            // When a request is already in flight, its later postValue reaches the observer
            // registered below, because the model outlives this view.
            getRecommendationsFromNetwork();
        }

        Glide.with(getContext()).load(R.drawable.bg_onboarding_header_2_purple).into(ivImage);
        final Handler handler = new Handler(Looper.getMainLooper());

        ibBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });

        // Animate the back button in
        ibBack.animate().setDuration(0).alpha(0f).yBy(-paddingMedium).start();
        // Posted to the main looper, so the fade-in and the slide down by paddingMedium start 400
        // ms after the view is created.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ibBack.animate().setDuration(200).alpha(1f).yBy(paddingMedium).start();
            }
        }, 400L);

        // The spacer starts transparent. Its height follows the reported status bar height, and
        // values of zero or less leave the layout height unchanged.
        vStatusBarSpace.setBackgroundColor(Color.TRANSPARENT);
        systemBarViewModel.statusBarHeight.observe(getViewLifecycleOwner(), new Observer<Integer>() {
            @Override
            public void onChanged(Integer value) {
                if (value > 0) {
                    ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) vStatusBarSpace.getLayoutParams();
                    lp.height = value;
                    vStatusBarSpace.setLayoutParams(lp);
                }
            }
        });

        // Called after the adapter exists, because the observers can fire as soon as they are
        // registered and they fill the list and notify the adapter.
        setupNetworkObservers();

        handler.post(new Runnable() {
            @Override
            public void run() {
                // We need to wait to do this till we get the rendered width of ivImage
                imageWidthSmallest = ivImage.getMeasuredWidth();
                ViewUtils.sizeParallaxImageView(ivImage, imageHeight, distanceScrolled, imageWidthSmallest, null);
            }
        });

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closed here rather than when the view is destroyed, matching the null check in
        // onCreateView.
        realm.close();
    }

    @Override
    public void onPause() {
        super.onPause();
        ((MainActivity) getActivity()).showStatusBarSpacer();
    }

    @Override
    public void onResume() {
        // Each resume resets the status bar to transparent and hides the activity spacer; onPause
        // shows the spacer again when leaving.
        super.onResume();
        ((MainActivity) getActivity()).setStatusBarColour(Color.TRANSPARENT, false);
        ((MainActivity) getActivity()).hideStatusBarSpacer();
    }

    /**
     * Top row of the list, holding the formatted count of recommended habits.
     */
    private class DescriptionItem extends ListItem {
        private String message;

        public DescriptionItem(String message) {
            this.message = message;
        }

        @Override
        public int getViewType() {
            return TYPE_DESCRIPTION;
        }

        public String getMessage() {
            return message;
        }
    }

    private class DescriptionViewHolder extends RecyclerView.ViewHolder {
        public TextView description;

        public DescriptionViewHolder(View view) {
            super(view);
            description = (TextView) view.findViewById(R.id.tvTitle);
        }
    }

    private class RecommendationHeaderItem extends ListItem {
        private String message;

        public RecommendationHeaderItem(String message) {
            this.message = message;
        }

        @Override
        public int getViewType() {
            return TYPE_RECOMMENDATION_HEADER;
        }

        public String getMessage() {
            return message;
        }
    }

    private class RecommendationHeaderViewHolder extends RecyclerView.ViewHolder {
        public TextView title;

        public RecommendationHeaderViewHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.tvTitle);
        }
    }

    /**
     * Wraps a podcast from the recommendation response. Its title and small image are shown in a
     * row.
     */
    private class RecommendationItem extends ListItem {
        private Podcast podcast;

        public RecommendationItem(Podcast podcast) {
            this.podcast = podcast;
        }

        @Override
        public int getViewType() {
            return TYPE_RECOMMENDATION;
        }

        public Podcast getPodcast() {
            return podcast;
        }
    }

    private class HabitHeaderItem extends ListItem {
        private String title;

        public HabitHeaderItem(String title) {
            this.title = title;
        }

        @Override
        public int getViewType() {
            return TYPE_HABIT_HEADER;
        }

        public String getTitle() {
            return title;
        }
    }

    private class RecommendationViewHolder extends RecyclerView.ViewHolder {
        public ImageView icon;
        public TextView title;

        public RecommendationViewHolder(View view) {
            super(view);
            icon = (ImageView) view.findViewById(R.id.ivImage);
            title = (TextView) view.findViewById(R.id.tvTitle);
        }
    }

    /**
     * Holds one recommended habit plus the time codes the user chose. submitSchedule and
     * checkCanSubmit read it.
     */
    private class HabitItem extends ListItem {
        private Habit habit;
        /**
         * Holds codes 1 to 4 with no duplicates. addSelectedTime checks for an existing code
         * before adding.
         */
        private ArrayList<Integer> selectedTimes = new ArrayList<>();
        /**
         * Marks whether any time is selected. Every checkbox change resets it first, and only
         * checking the any-time box sets it true again.
         */
        private boolean atAnyTime = false;

        public HabitItem(Habit habit) {
            this.habit = habit;
        }

        @Override
        public int getViewType() {
            return TYPE_HABIT;
        }

        public Habit getHabit() {
            return habit;
        }

        public ArrayList<Integer> getSelectedTimes() {
            return selectedTimes;
        }

        public void addSelectedTime(int time) {
            boolean found = false;

            for (int i = 0; i < selectedTimes.size(); i++) {
                // The Integer element is unboxed, so this compares values rather than references.
                if (selectedTimes.get(i) == time) {
                    found = true;
                    break;
                }
            }

            if (!found) {
                selectedTimes.add(time);
            }
        }

        public void removeSelectedTime(int time) {
            // Walks backwards so removing an element does not shift entries that have not been
            // checked yet.
            for (int i = selectedTimes.size() - 1; i >= 0; i--) {
                if (selectedTimes.get(i) == time) {
                    selectedTimes.remove(i);
                }
            }
        }

        public void clearSelectedTimes() {
            selectedTimes.clear();
        }

        public boolean isAtAnyTime() {
            return atAnyTime;
        }

        public void setAtAnyTime(boolean atAnyTime) {
            this.atAnyTime = atAnyTime;
        }
    }

    /**
     * Placeholder row shown alone while recommendations load. Its holder binds no data.
     */
    private class LoadingItem extends ListItem {
        @Override
        public int getViewType() {
            return TYPE_LOADING;
        }
    }

    private class LoadingViewHolder extends RecyclerView.ViewHolder {
        public LoadingViewHolder(View view) {
            super(view);
        }
    }

    private class ButtonItem extends ListItem {
        private String label;
        private View.OnClickListener onClickListener;
        /**
         * Only submit buttons have their enabled state bound from canSubmit; other buttons keep
         * whatever state their view had.
         */
        private boolean isSubmit = false;

        public ButtonItem(String label, View.OnClickListener onClickListener) {
            this.label = label;
            this.onClickListener = onClickListener;
        }

        public ButtonItem(String label, View.OnClickListener onClickListener, boolean isSubmit) {
            this.label = label;
            this.onClickListener = onClickListener;
            this.isSubmit = isSubmit;
        }

        @Override
        public int getViewType() {
            return TYPE_BUTTON;
        }

        public String getLabel() {
            return label;
        }

        public View.OnClickListener getOnClickListener() {
            return onClickListener;
        }

        public boolean isSubmit() {
            return isSubmit;
        }
    }

    private class ButtonViewHolder extends RecyclerView.ViewHolder {
        public Button button;

        public ButtonViewHolder(View view) {
            super(view);
            this.button = (Button) view;
        }
    }

    private class HabitHeaderViewHolder extends RecyclerView.ViewHolder {
        public TextView title;

        public HabitHeaderViewHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.tvTitle);
        }
    }

    private class HabitViewHolder extends RecyclerView.ViewHolder {
        public ImageView image;
        public TextView caption;
        public CheckBox chkMorning;
        public CheckBox chkAfternoon;
        public CheckBox chkEvening;
        public CheckBox chkAnyTime;
        /**
         * Set while setCheckboxStates changes the boxes, so the resulting setChecked callbacks
         * return at once instead of running the listener again.
         */
        public boolean ignoreChanges = false;

        public HabitViewHolder(View view) {
            super(view);
            image = (ImageView) view.findViewById(R.id.ivImage);
            caption = (TextView) view.findViewById(R.id.tvCaption);
            chkMorning = (CheckBox) view.findViewById(R.id.chkMorning);
            chkAfternoon = (CheckBox) view.findViewById(R.id.chkAfternoon);
            chkEvening = (CheckBox) view.findViewById(R.id.chkEvening);
            chkAnyTime = (CheckBox) view.findViewById(R.id.chkAnyTime);
        }
    }

    /**
     * Creates holders by view type and binds each from the matching item in items. An unknown type
     * gives a null holder.
     */
    private class RecommendationAdapter extends RecyclerView.Adapter {
        @Nullable
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            if (viewType == TYPE_DESCRIPTION) {
                View view = getLayoutInflater().inflate(R.layout.listitem_onboarding_setup_step_five_description, parent, false);
                return new DescriptionViewHolder(view);
            } else if (viewType == TYPE_RECOMMENDATION_HEADER) {
                View view = getLayoutInflater().inflate(R.layout.listitem_onboarding_setup_step_five_recommendation_header, parent, false);
                return new RecommendationHeaderViewHolder(view);
            } else if (viewType == TYPE_RECOMMENDATION) {
                View view = getLayoutInflater().inflate(R.layout.listitem_onboarding_setup_step_five_recommendation, parent, false);
                return new RecommendationViewHolder(view);
            } else if (viewType == TYPE_HABIT_HEADER) {
                View view = getLayoutInflater().inflate(R.layout.listitem_onboarding_setup_step_five_habit_header, parent, false);
                return new HabitHeaderViewHolder(view);
            } else if (viewType == TYPE_HABIT) {
                View view = getLayoutInflater().inflate(R.layout.listitem_onboarding_setup_step_five_habit, parent, false);
                return new HabitViewHolder(view);
            } else if (viewType == TYPE_BUTTON) {
                View view = getLayoutInflater().inflate(R.layout.listitem_generic_pill_button, parent, false);
                return new ButtonViewHolder(view);
            } else if (viewType == TYPE_LOADING) {
                View view = getLayoutInflater().inflate(R.layout.listitem_generic_loading, parent, false);
                return new LoadingViewHolder(view);
            } else {
                return null;
            }
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder genericHolder, int position) {
            // The type is read from the item again rather than from the holder, and the item and
            // holder are cast to the classes that match that type.
            int viewType = items.get(position).getViewType();

            if (viewType == TYPE_DESCRIPTION) {
                DescriptionItem item = (DescriptionItem) items.get(position);
                DescriptionViewHolder holder = (DescriptionViewHolder) genericHolder;
                holder.description.setText(item.getMessage());
            } else if (viewType == TYPE_RECOMMENDATION_HEADER) {
                RecommendationHeaderItem item = (RecommendationHeaderItem) items.get(position);
                RecommendationHeaderViewHolder holder = (RecommendationHeaderViewHolder) genericHolder;
                holder.title.setText(item.getMessage());
            } else if (viewType == TYPE_RECOMMENDATION) {
                RecommendationItem item = (RecommendationItem) items.get(position);
                RecommendationViewHolder holder = (RecommendationViewHolder) genericHolder;
                holder.title.setText(item.getPodcast().getTitle());

                // Glide loads the podcast's small image URL into the row icon with a cross-fade.
                RequestBuilder<Drawable> request = Glide.with(getActivity()).load(item.getPodcast().getSmallImageUrl());
                request.transition(com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade());
                request.into(holder.icon);
            }  else if (viewType == TYPE_HABIT_HEADER) {
                HabitHeaderItem item = (HabitHeaderItem) items.get(position);
                HabitHeaderViewHolder holder = (HabitHeaderViewHolder) genericHolder;
                holder.title.setText(item.getTitle());
            }  else if (viewType == TYPE_HABIT) {
                final HabitItem item = (HabitItem) items.get(position);
                final HabitViewHolder holder = (HabitViewHolder) genericHolder;
                holder.caption.setText(item.getHabit().getName());

                if (item.getHabit().getImageUrl() != null) {
                    RequestBuilder<Drawable> request = Glide.with(getActivity()).load(item.getHabit().getImageUrl());
                    request.transition(com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade());
                    request.into(holder.image);
                }

                // Times: 1 = morning, 2 = afternoon, 3 = evening, 4 = any time
                final CompoundButton.OnCheckedChangeListener listener = new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // Without this guard, each setChecked inside setCheckboxStates would call
                        // this listener again and change the item a second time.
                        if (holder.ignoreChanges) {
                            return;
                        }

                        holder.ignoreChanges = true;
                        // Any explicit time choice clears any time. Example: checking Morning
                        // after any time turns [4] into [1] and unchecks the any-time box.
                        item.setAtAnyTime(false);

                        switch (buttonView.getId()) {
                            case R.id.chkMorning:
                                if (isChecked) {
                                    item.addSelectedTime(1);
                                    item.removeSelectedTime(4);
                                } else {
                                    item.removeSelectedTime(1);
                                }

                                break;
                            case R.id.chkAfternoon:
                                if (isChecked) {
                                    item.addSelectedTime(2);
                                    item.removeSelectedTime(4);
                                } else {
                                    item.removeSelectedTime(2);
                                }

                                break;
                            case R.id.chkEvening:
                                if (isChecked) {
                                    item.addSelectedTime(3);
                                    item.removeSelectedTime(4);
                                } else {
                                    item.removeSelectedTime(3);
                                }

                                break;
                            // Checking any time replaces all codes with [4]. Unchecking it leaves
                            // an empty list, which disables the Next button.
                            case R.id.chkAnyTime:
                                if (isChecked) {
                                    item.clearSelectedTimes();
                                    item.setAtAnyTime(true);
                                    item.addSelectedTime(4);
                                } else {
                                    item.removeSelectedTime(4);
                                }

                                break;
                        }

                        // Redraws all four boxes from the item, so the boxes always match the
                        // model after each change.
                        setCheckboxStates(item, holder);
                        holder.ignoreChanges = false;

                        // Each change re-evaluates the Next button, because a habit may have
                        // gained or lost its last time.
                        checkCanSubmit();
                    }
                };

                // Listeners are removed before restoring the boxes, so a recycled holder does not
                // fire the previous item's listener and change that item.
                holder.chkAnyTime.setOnCheckedChangeListener(null);
                holder.chkMorning.setOnCheckedChangeListener(null);
                holder.chkAfternoon.setOnCheckedChangeListener(null);
                holder.chkEvening.setOnCheckedChangeListener(null);

                setCheckboxStates(item, holder);

                holder.chkAnyTime.setOnCheckedChangeListener(listener);
                holder.chkMorning.setOnCheckedChangeListener(listener);
                holder.chkAfternoon.setOnCheckedChangeListener(listener);
                holder.chkEvening.setOnCheckedChangeListener(listener);

                // A null image URL clears the image, so a recycled holder does not keep another
                // habit's picture.
                if (item.getHabit().getImageUrl() != null) {
                    RequestBuilder<Drawable> request = Glide.with(getContext()).load(item.getHabit().getImageUrl());
                    request.transition(com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade());
                    request.into(holder.image);
                } else {
                    holder.image.setImageDrawable(null);
                }
            } else if (viewType == TYPE_BUTTON) {
                ButtonItem item = (ButtonItem) items.get(position);
                ButtonViewHolder holder = (ButtonViewHolder) genericHolder;
                holder.button.setText(item.getLabel());
                holder.button.setOnClickListener(item.getOnClickListener());

                // Submit buttons are enabled from canSubmit each time they are bound, which is why
                // checkCanSubmit rebinds this row.
                if (item.isSubmit()) {
                    holder.button.setEnabled(canSubmit);
                }
            }
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public int getItemViewType(int position) {
            return items.get(position).getViewType();
        }

        /**
         * Writes the item's state into the four checkboxes. The caller must detach listeners or
         * set ignoreChanges first.
         */
        private void setCheckboxStates(HabitItem item, HabitViewHolder holder) {
            if (item.isAtAnyTime()) {
                holder.chkAnyTime.setChecked(true);
                holder.chkMorning.setChecked(false);
                holder.chkEvening.setChecked(false);
                holder.chkAfternoon.setChecked(false);
            } else {
                holder.chkAnyTime.setChecked(false);
                holder.chkMorning.setChecked(false);
                holder.chkEvening.setChecked(false);
                holder.chkAfternoon.setChecked(false);

                for (int i = 0; i < item.getSelectedTimes().size(); i++) {
                    CheckBox checkBox = null;

                    // Code 4 matches no case here, and the any-time box is set only by the
                    // atAnyTime flag above.
                    switch(item.getSelectedTimes().get(i)) {
                        case 1:
                            checkBox = holder.chkMorning;
                            break;
                        case 3:
                            checkBox = holder.chkEvening;
                            break;
                        case 2:
                            checkBox = holder.chkAfternoon;
                    }

                    if (checkBox != null) {
                        checkBox.setChecked(true);
                    }
                }
            }
        }
    }

    /**
     * Sets the spacing around each row by view type, and pushes the first row down so the list
     * starts below most of the header image.
     */
    private class RecommendationDecoration extends RecyclerView.ItemDecoration {
        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            int type = parent.getChildViewHolder(view).getItemViewType();

            int imagePadding = 0;

            // Only the adapter's first row gets extra top space. Example: imageHeight 300 gives
            // imagePadding 240.
            if (parent.getChildAdapterPosition(view) == 0) {
                imagePadding = (int) (imageHeight * 0.8f);
            }

            // Example: a description in first place gets paddingLarge plus 240 on top, with
            // paddingLarge on both sides.
            if (type == TYPE_DESCRIPTION) {
                outRect.top = paddingLarge + imagePadding;
                outRect.left = paddingLarge;
                outRect.right = paddingLarge;
                outRect.bottom = paddingMedium;
            } else if (type == TYPE_RECOMMENDATION_HEADER) {
                outRect.top = paddingMedium + imagePadding;
                outRect.left = paddingLarge;
                outRect.right = paddingLarge;
                outRect.bottom = paddingMedium;
            } else if (type == TYPE_RECOMMENDATION) {
                outRect.top = paddingMedium + imagePadding;
                outRect.left = paddingLarge;
                outRect.right = paddingLarge;
                outRect.bottom = paddingMedium;
            } else if (type == TYPE_HABIT) {
                outRect.bottom = paddingLarge;
            } else if (type == TYPE_BUTTON) {
                outRect.top = paddingMedium + imagePadding;
                outRect.bottom = paddingMedium;
                outRect.left = paddingLarge;
                outRect.right = paddingLarge;
            }
        }
    }
}
