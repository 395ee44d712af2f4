/*
 * Shows one challenge and lets the user join or leave it. onCreateView binds the views and reads
 * the arguments, then getUpdatedChallenge fetches the latest challenge on a worker thread and
 * posts the result back through the main-thread handler. setupView then fills every view from the
 * shared challenge field. Joining and leaving follow the same pattern: show the blocker, call the
 * server off the main thread, handle the reply on the main thread, and on error code 503 refresh
 * the token and rerun the same method. When a join succeeds for a challenge whose linked habit is
 * loaded but has no logs yet, ChallengeHabitDialog is shown, and its answer returns through
 * sendOption. sendOption redraws the screen and can open the habit schedule editor.
 */
package com.renlemex.renlemex.fragment.challenges;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import com.google.android.material.snackbar.Snackbar;
import com.ramijemli.percentagechartview.PercentageChartView;
import com.renlemex.renlemex.R;
import com.renlemex.renlemex.activity.MainActivity;
import com.renlemex.renlemex.data.entity.Challenges.Challenge;
import com.renlemex.renlemex.data.entity.dynamic.DynamicAdapter;
import com.renlemex.renlemex.data.entity.dynamic.DynamicMetadata;
import com.renlemex.renlemex.data.entity.user.User;
import com.renlemex.renlemex.data.entity.wellbeing.habit.Habit;
import com.renlemex.renlemex.data.entity.wellbeing.habit.HabitLog;
import com.renlemex.renlemex.data.network.json.challenges.ChallengeResponse;
import com.renlemex.renlemex.data.network.json.wellbeing.habit.HabitResponse;
import com.renlemex.renlemex.dialog.ChallengeHabitDialog;
import com.renlemex.renlemex.fragment.wellbeing.habit.WellbeingHabitScheduleEditorFragment;
import com.renlemex.renlemex.navigator.Navigator;
import com.renlemex.renlemex.utils.ColourUtils;
import com.renlemex.renlemex.utils.ServiceUtils;
import com.renlemex.renlemex.utils.ShareUtil;
import com.renlemex.renlemex.utils.UserUtil;
import com.renlemex.renlemex.utils.ViewUtils;

import io.realm.RealmQuery;
import io.realm.Realm;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/**
 * Implements ChallengeHabitDialog.OnOptionSelected because joinChallenge sets this fragment as the
 * dialog's target, so the dialog's choice is delivered to sendOption.
 */
public class ChallengeFragment extends Fragment implements ChallengeHabitDialog.OnOptionSelected {

    public static final String BACKSTACK_TAG = "_challengeFragment";
    /**
     * Argument key for the int challenge id. It is used for every fetch, join and leave call, and
     * is passed on to ChallengeDailyCompletionFragment under the same key.
     */
    public static final String ARG_CHALLENGE_ID = "_challengeId";
    public static final String ARG_IS_DEEPLINK = "_isDeeplink";

    /**
     * The challenge being shown. It starts from the "_challenge" parcel argument and is replaced
     * by the one in each successful server reply. It can be null, and setupView dereferences it
     * without a check, so each caller tests it first.
     */
    private Challenge challenge;
    /**
     * The habit linked to the challenge, loaded from Realm or from the server by getHabit.
     * joinChallenge shows the habit dialog only while this is non-null.
     */
    private Habit habit;
    /**
     * Bound to the main looper so that replies read on worker threads can be applied to views on
     * the UI thread.
     */
    private Handler handler;
    /**
     * Opened once in onCreateView and closed in onDestroy. getHabit queries it from the main
     * thread.
     */
    private Realm realm;
    /**
     * Read for the "_authToken" value whenever a server reply carries error code 503.
     */
    private SharedPreferences sp;

    private Toolbar tbToolbar;
    private ImageView ivChallengeTop, ivPeople, ivTrophy;
    private FrameLayout flTopTextBackground, flJoin, flLeave;
    private TextView tvTopTitle, tvCountNum, tvCountUnit, tvTargetTitle, tvPeopleNum, tvStart, tvType;
    private TextView tvDuration, tvUserScore, tvUserScoreUnit, tvScoreText, tvUserCount, tvUserCountUnit, tvUserCountText;
    private TextView tvTodayCompleted, tvCanAdd;
    private PercentageChartView pChart;
    private LinearLayout llUserScores, llUserScore, llUserCount, llViewStats, llCount;
    private RecyclerView rvItems;

    private DynamicAdapter adapter;
    private DynamicAdapter.DynamicDecoration itemDecoration;
    private LinearLayoutManager layoutManager;

    private int challengeId, colour, colourTranslucent, imageHeight = 0;
    private boolean isDeeplink;

    /**
     * Set to true by getHabit once any HabitLog exists for the challenge's habit id. Nothing shown
     * sets it back to false. While it is true, a successful join skips the habit dialog.
     */
    private boolean inSchedule = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        handler = new Handler(Looper.getMainLooper());
        // The null check means a second onCreateView on the same instance does not open another
        // Realm. Each getDefaultInstance needs a matching close, and only one close is made, in
        // onDestroy.
        if (realm == null) {
            realm = Realm.getDefaultInstance();
        }
        sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
        isDeeplink = false;

        final View rootView = inflater.inflate(R.layout.fragment_challenge, container, false);

        tbToolbar = rootView.findViewById(R.id.tbToolbar);

        ivChallengeTop = rootView.findViewById(R.id.ivChallengeTop);
        ivPeople = rootView.findViewById(R.id.ivPeople);
        ivTrophy = rootView.findViewById(R.id.ivTrophy);

        flTopTextBackground = rootView.findViewById(R.id.flTopTextBackground);
        flJoin = rootView.findViewById(R.id.flJoin);
        flLeave = rootView.findViewById(R.id.flLeave);

        tvTopTitle = rootView.findViewById(R.id.tvTopTitle);
        tvCountNum = rootView.findViewById(R.id.tvCountNum);
        tvCountUnit = rootView.findViewById(R.id.tvCountUnit);
        tvTargetTitle = rootView.findViewById(R.id.tvTargetTitle);
        tvPeopleNum = rootView.findViewById(R.id.tvPeopleNum);
        tvStart = rootView.findViewById(R.id.tvStart);
        tvType = rootView.findViewById(R.id.tvType);
        tvDuration = rootView.findViewById(R.id.tvDuration);
        tvUserScore = rootView.findViewById(R.id.tvUserScore);
        tvUserScoreUnit = rootView.findViewById(R.id.tvUserScoreUnit);
        tvScoreText = rootView.findViewById(R.id.tvScoreText);
        tvUserCount = rootView.findViewById(R.id.tvUserCount);
        tvUserCountUnit = rootView.findViewById(R.id.tvUserCountUnit);
        tvUserCountText = rootView.findViewById(R.id.tvUserCountText);
        tvTodayCompleted = rootView.findViewById(R.id.tvTodayCompleted);
        tvCanAdd = rootView.findViewById(R.id.tvCanAdd);

        pChart = rootView.findViewById(R.id.pChart);

        llUserScores = rootView.findViewById(R.id.llUserScores);
        llUserScore = rootView.findViewById(R.id.llUserScore);
        llUserCount = rootView.findViewById(R.id.llUserCount);
        llViewStats = rootView.findViewById(R.id.llViewStats);
        llCount = rootView.findViewById(R.id.llCount);

        rvItems = rootView.findViewById(R.id.rvItems);

        // The header image height is read from dimension resources and cast to whole pixels.
        imageHeight = (int) getResources().getDimension(R.dimen.common_paralax_header_image_height);

        layoutManager = new LinearLayoutManager(this.getContext(), LinearLayoutManager.VERTICAL, false);
        adapter = new DynamicAdapter(this.getContext(), 8, 8);
        itemDecoration = new DynamicAdapter.DynamicDecoration(this.getContext(), null);

        rvItems.setLayoutManager(layoutManager);
        rvItems.setAdapter(adapter);
        rvItems.addItemDecoration(itemDecoration);

        // Without arguments, challengeId stays 0 and nothing is fetched or drawn, so the screen
        // keeps its inflated defaults.
        if (this.getArguments() != null) {
            challengeId = this.getArguments().getInt(ARG_CHALLENGE_ID);
            // The parcelled challenge acts as the fallback. It is drawn directly when offline, and
            // it stays in place if the fetch returns nothing or fails.
            challenge = this.getArguments().getParcelable("_challenge");
            isDeeplink = this.getArguments().getBoolean(ARG_IS_DEEPLINK, false);

            // This is called while the fragment is already added, so the isAdded guard inside
            // getUpdatedChallenge passes at this point.
            getUpdatedChallenge();
        }

        tbToolbar.setNavigationIcon(R.drawable.ic_back);
        tbToolbar.setNavigationContentDescription(R.string.accessibility_back);

        tbToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });

        tbToolbar.setTitle("Challenge");
        tbToolbar.inflateMenu(R.menu.challenge_generic);

        tbToolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {

                // Sharing needs a loaded challenge. The link path is "challenge/" plus the id, and
                // the message combines the title, the user's organisation name (empty when there
                // is no user) and the app name.
                if (item.getItemId() == R.id.action_share) {
                    if (challenge != null) {
                        final User user = UserUtil.getUser();
                        String organisationName = (user != null) ? user.getOrganisationName() : "";
                        String shareMessage;
                        final String shareUrl = ShareUtil.createContentUrl("challenge/" + challenge.getId());
                        shareMessage = getString(R.string.sharing_service_message_challenge, challenge.getTitle(), organisationName, getString(R.string.app_name));
                        ShareUtil.shareContent(getContext(), shareUrl, shareMessage, challenge.getImageUrl());
                    }
                }

                return false;
            }
        });

        return rootView;
    }

    /**
     * Builds the "start - end" text shown under the timeframe. Both dates are parsed as UTC with
     * minute precision, then formatted in the device's default zone with a stand-alone month name.
     * For example, a UTC start of 14:30 appears as 15:30 on a device one hour ahead. A new
     * formatter is created on each call.
     */
    private String getDurationString() {
        Date start = null, end = null;
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            start = format.parse(challenge.getStartDate());
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // The "LLLL" pattern gives the full stand-alone month name, and "HH" gives a 24-hour
        // clock.
        String startFormatted = new SimpleDateFormat("dd LLLL yyyy, HH:mm").format(start);

        try {
            end = format.parse(challenge.getEndDate());
        } catch (ParseException e) {
            e.printStackTrace();
        }

        String endFormatted = new SimpleDateFormat("dd LLLL yyyy, HH:mm").format(end);

        return startFormatted + " - " + endFormatted;
    }

    /**
     * Works out the habit state that joinChallenge relies on. First, any HabitLog for the
     * challenge's habit id marks it as in schedule. Next, the habit row is looked up in Realm. If
     * there is no row and the device is online, the habit is requested from the server on a
     * "GET_HABIT" thread. setupView calls this each time it draws a challenge with a positive
     * habit id, so the state is refreshed on every redraw.
     */
    private void getHabit() {
        // Guards against running after the fragment is detached, because the 503 retry can call
        // this method again later.
        if (!isAdded()) {
            return;
        }
        final RealmQuery<HabitLog> habitLogRealmQuery = realm.where(HabitLog.class);
        habitLogRealmQuery.equalTo("habitId", challenge.getHabitId());
        // Only the count matters here: one log or more is enough to treat the habit as already
        // scheduled.
        if (habitLogRealmQuery.findAll().size() > 0) {
            inSchedule = true;
        }

        final RealmQuery<Habit> habitRealmQuery = realm.where(Habit.class);
        habitRealmQuery.equalTo("id", challenge.getHabitId());
        habit = habitRealmQuery.findFirst();
        final MainActivity activity = (MainActivity) getActivity();

        // The server is asked only when Realm has no such habit and the network is available.
        // Otherwise habit stays null, and a successful join then skips the dialog and just
        // redraws.
        if (habit == null && ((MainActivity) getActivity()).getNetworking().isNetworkAvailable()) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final HabitResponse response = activity.getNetworking().getHabit(challenge.getHabitId());
                    if (response != null) {
                        if (!response.isSuccess()) {
                            // 503 signals an expired auth token
                            if (response.getError().getCode() == 503) {
                                final String authToken = sp.getString("_authToken", "");

                                if (isAdded()) {
                                    // After the token refresh, getHabit runs again from the start,
                                    // so Realm is queried again before any second request is made.
                                    activity.handleRefreshTokenRequest(authToken, false, new Runnable() {
                                        @Override
                                        public void run() {
                                            getHabit();
                                        }
                                    });
                                }
                            }
                        }
                        else {
                            if (response.getData() != null && response.getData().getHabit() != null) {
                                // A habit is stored only when the reply contains one. A reply that
                                // succeeds but is empty leaves the field null.
                                habit = response.getData().getHabit();
                            }
                        }
                    }
                }
            }, "GET_HABIT").start();
        }
    }

    /**
     * Produces the countdown label. Before the start it counts down to the start, and after it to
     * the end. Each unit is truncated: 3 days 5 hours ahead gives "Starts in 3 days", 1 hour 59
     * minutes gives "Starts in 1 hour", and 40 seconds gives "Starts in 0 minutes". Only a value
     * of exactly 1 uses the singular word. These dates are parsed with seconds, unlike
     * getDurationString.
     */
    private String getTimeframe(String start, String end) {
        Date startDate = null, endDate = null;
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
           startDate = format.parse(start);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // The Calendar round trip only turns the parsed date into epoch milliseconds, which are
        // compared with the current time taken from a fresh instance.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(startDate);
        long startMillis = calendar.getTimeInMillis();
        long currentTime = Calendar.getInstance().getTimeInMillis();
        // The comparison is strict, so a start equal to the current millisecond already counts as
        // started and moves to the end countdown.
        if (startMillis > currentTime) {
            long difference = startMillis - currentTime;
            long days = TimeUnit.MILLISECONDS.toDays(difference);
            if (days > 0) {
                if (days == 1) {
                    return "Starts in " + days + " day";
                } else {
                    return "Starts in " + days + " days";
                }
            } else {
                long hours = TimeUnit.MILLISECONDS.toHours(difference);
                if (hours > 0) {
                    if (hours == 1) {
                        return "Starts in " + hours + " hour";
                    } else {
                        return "Starts in " + hours + " hours";
                    }
                } else {
                    long minutes = TimeUnit.MILLISECONDS.toMinutes(difference);
                    if (minutes == 1) {
                        return "Starts in " + minutes + " minute";
                    } else {
                        return "Starts in " + minutes + " minutes";
                    }
                }
            }
        } else {
            try {
                endDate = format.parse(end);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            calendar.setTime(endDate);
            long endMillis = calendar.getTimeInMillis();
            // Clamps to zero once the end has passed, so a finished challenge reads "Ends in 0
            // minutes" instead of showing a negative count.
            long difference = Math.max(0, endMillis - currentTime);
            long days = TimeUnit.MILLISECONDS.toDays(difference);
            if (days > 0) {
                if (days == 1) {
                    return "Ends in " + days + " day";
                } else {
                    return "Ends in " + days + " days";
                }
            } else {
                long hours = TimeUnit.MILLISECONDS.toHours(difference);
                if (hours > 0) {
                    if (hours == 1) {
                        return "Ends in " + hours + " hour";
                    } else {
                        return "Ends in " + hours + " hours";
                    }
                } else {
                    long minutes = TimeUnit.MILLISECONDS.toMinutes(difference);
                    if (minutes == 1) {
                        return "Ends in " + minutes + " minute";
                    } else {
                        return "Ends in " + minutes + " minutes";
                    }
                }
            }
        }
    }

    /**
     * Refreshes the challenge from the server when online, otherwise draws whatever challenge is
     * already held. The blocker covers the screen while the request runs on a worker thread, and
     * the reply is handled on the main thread. A successful reply with data replaces the
     * challenge. A null or failed reply keeps the current one, which is still drawn if it is
     * non-null. On error 503 the current challenge is drawn now and drawn again after the retry.
     */
    private void getUpdatedChallenge() {
        if (!isAdded()) {
            return;
        }

        if (((MainActivity) getActivity()).getNetworking().isNetworkAvailable()) {

            final MainActivity activity = (MainActivity) getActivity();
            activity.showMainBlocker(true);

            new Thread(new Runnable() {
                @Override
                public void run() {
                    final ChallengeResponse response = activity.getNetworking().getChallenge(challengeId);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The blocker is hidden before the isAdded check, so it is removed
                            // even when the fragment was detached during the request.
                            activity.hideMainBlocker(true);
                            if (!isAdded()) {
                                return;
                            }

                            if (response != null) {
                                if (!response.isSuccess()) {
                                    if (response.getError().getCode() == 503) {
                                        final String authToken = sp.getString("_authToken", "");

                                        if (isAdded()) {
                                            ((MainActivity) getActivity()).handleRefreshTokenRequest(authToken, false, new Runnable() {
                                                @Override
                                                public void run() {
                                                    getUpdatedChallenge();
                                                }
                                            });
                                        }
                                    }
                                }
                                else {
                                    if (response.getData() != null) {
                                        // The challenge inside the data can be null, and then the
                                        // draw below is skipped.
                                        challenge = response.getData().getChallenge();
                                    }
                                }
                            }
                            if (challenge != null) {
                                setupView();
                            }
                        }
                    });
                }
            }).start();
        }
        else {
            if (challenge != null) {
                setupView();
            }
        }
    }

    /**
     * Sends a join request for challengeId, then chooses one of three endings. If the returned
     * challenge has a positive habit id, is not yet in schedule, and its habit is loaded, the
     * habit dialog is shown and redrawing is left to sendOption. If the returned challenge is
     * null, nothing more happens. In every other success case the screen is redrawn. Failures show
     * a snackbar, except error 503, which refreshes the token and rejoins.
     */
    private void joinChallenge() {
        if (!isAdded()) {
            return;
        }
        if (((MainActivity) getActivity()).getNetworking().isNetworkAvailable()) {
            final MainActivity activity = (MainActivity) getActivity();
            activity.showMainBlocker(true);

            new Thread(new Runnable() {
                @Override
                public void run() {
                    final ChallengeResponse response = activity.getNetworking().joinChallenge(challengeId);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            activity.hideMainBlocker(true);
                            if (!isAdded()) {
                                return;
                            }
                            if (response != null) {
                                if (response.isSuccess()) {
                                    if (response.getData() != null) {
                                        challenge = response.getData().getChallenge();
                                        // For example: habit id 7, no logs, and a loaded habit
                                        // leads to the dialog. Habit id 0, or a habit that already
                                        // has logs, falls through to setupView. A null challenge
                                        // returns early in both branches.
                                        if (challenge == null || inSchedule || challenge.getHabitId() <= 0) {
                                            if (challenge == null) {
                                                return;
                                            }
                                        } else {
                                            if (habit != null) {
                                                Bundle bundle = new Bundle();
                                                bundle.putString("_habitName", habit.getName());

                                                ChallengeHabitDialog dialog = new ChallengeHabitDialog();
                                                dialog.setArguments(bundle);
                                                // Request code 1 with this fragment as the target
                                                // lets the dialog hand its choice back to
                                                // sendOption.
                                                dialog.setTargetFragment(ChallengeFragment.this, 1);
                                                dialog.show(getFragmentManager(), "_CHALLENGE_JOIN_HABIT");
                                                // Returns without redrawing. sendOption performs the
                                                // redraw once the dialog reports the user's choice.
                                                return;
                                            } else {
                                                if (challenge == null) {
                                                    return;
                                                }
                                            }
                                        }
                                    }
                                    else {
                                        // The join has succeeded on the server, but there is no
                                        // challenge to draw, so the old view is left in place.
                                        Snackbar.make(getView(), "Joined but could not update view. Try reloading the page.", Snackbar.LENGTH_SHORT).show();
                                        return;
                                    }
                                }
                                else {
                                    if (response.getError().getCode() == 503) {
                                        final String authToken = sp.getString("_authToken", "");

                                        if (isAdded()) {
                                            ((MainActivity) getActivity()).handleRefreshTokenRequest(authToken, false, new Runnable() {
                                                @Override
                                                public void run() {
                                                    joinChallenge();
                                                }
                                            });
                                        }
                                    }
                                    else {
                                        Snackbar.make(getView(), "Ooops! Something went wrong...", Snackbar.LENGTH_SHORT).show();
                                    }
                                    // Every failure path returns here, so setupView never runs
                                    // after a failed join.
                                    return;
                                }
                            }
                            else {
                                // A null reply is treated as a connection problem and gets the
                                // longer snackbar.
                                Snackbar.make(getView(), "Ooooops! Something went wrong. Please check your connection and try again.", Snackbar.LENGTH_LONG).show();
                                return;
                            }

                            setupView();
                        }
                    });

                }
            }).start();
        }
        else {
            Snackbar.make(getView(), "Could not connect to the network!", Snackbar.LENGTH_LONG).show();
        }
    }

    /**
     * Sends a leave request and redraws from the returned challenge. It follows the same reply
     * handling as joinChallenge, but never shows a dialog. If the reply has no data, a snackbar
     * explains that the view could not be updated. Error 503 refreshes the token and leaves again.
     */
    private void leaveChallenge() {
        if (!isAdded()) {
            return;
        }
        if (((MainActivity) getActivity()).getNetworking().isNetworkAvailable()) {
            final MainActivity activity = (MainActivity) getActivity();
            activity.showMainBlocker(true);

            new Thread(new Runnable() {
                @Override
                public void run() {
                    final ChallengeResponse response = activity.getNetworking().leaveChallenge(challengeId);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            activity.hideMainBlocker(true);
                            if (!isAdded()) {
                                return;
                            }
                            if (response != null) {
                                if (response.isSuccess()) {
                                    if (response.getData() != null) {
                                        // The returned challenge replaces the current one even
                                        // when it is null. The check below then skips the redraw.
                                        challenge = response.getData().getChallenge();
                                    }
                                    else {
                                        Snackbar.make(getView(), "Left but could not update view. Try reloading the page.", Snackbar.LENGTH_SHORT).show();
                                        return;
                                    }
                                }
                                else {
                                    if (response.getError().getCode() == 503) {
                                        final String authToken = sp.getString("_authToken", "");

                                        if (isAdded()) {
                                            ((MainActivity) getActivity()).handleRefreshTokenRequest(authToken, false, new Runnable() {
                                                @Override
                                                public void run() {
                                                    leaveChallenge();
                                                }
                                            });
                                        }
                                    }
                                    else {
                                        Snackbar.make(getView(), "Ooops! Something went wrong...", Snackbar.LENGTH_SHORT).show();
                                    }
                                    return;
                                }
                            }
                            else {
                                Snackbar.make(getView(), "Ooooops! Something went wrong. Please check your connection and try again.", Snackbar.LENGTH_LONG).show();
                                return;
                            }

                            if (challenge != null) {
                                setupView();
                            }
                        }
                    });

                }
            }).start();
        }
        else {
            Snackbar.make(getView(), "Could not connect to the network!", Snackbar.LENGTH_LONG).show();
        }
    }

    /**
     * Draws the whole screen from the challenge field, which must be non-null. Every caller checks
     * this first. Callers run it again after each fetch, join, leave and dialog answer, so each
     * run resets colours, texts, visibility, click listeners and the dynamic rows from the current
     * challenge.
     */
    private void setupView() {

        // Runs before the Join button is wired, so that habit and inSchedule are loaded from Realm
        // by the time the user taps Join. The server fetch inside getHabit finishes later.
        if (challenge.getHabitId() > 0) {
            getHabit();
        }

        colour = Habit.getHabitCategoryColour(getContext(), challenge.getCategoryId());
        // The overlay behind the title uses the category colour at 0.7 alpha, so the header image
        // shows through.
        colourTranslucent = ColourUtils.getColorWithAlpha(colour, 0.7f);

        Glide.with(this.getContext()).load(challenge.getImageUrl()).into(ivChallengeTop);

        flTopTextBackground.setBackgroundColor(colourTranslucent);
        tvTopTitle.setText(challenge.getTitle());

        pChart.setProgressColor(colour);
        pChart.setProgress(challenge.getPercentageCompleted(), true);

        // A completed value of exactly 1 swaps the contribution count for the trophy. Any other
        // value shows the count.
        if (challenge.getCompleted() != 1) {
            llCount.setVisibility(View.VISIBLE);
            ivTrophy.setVisibility(View.GONE);
            tvCountNum.setText(String.valueOf(challenge.getTotalContribution()));
            tvCountNum.setTextColor(colour);
            tvCountUnit.setText(challenge.getUnitNamePlural());
            tvCountUnit.setTextColor(colour);
        } else {
            llCount.setVisibility(View.GONE);
            ivTrophy.setVisibility(View.VISIBLE);
        }

        // The target line is written only for a positive target.
        if (challenge.getTarget() > 0) {
            tvTargetTitle.setText("Target " + challenge.getTarget() + " " + challenge.getUnitNamePlural());
        }

        ivPeople.setImageDrawable(ViewUtils.tintDrawable(getResources().getDrawable(R.drawable.ic_small_profile), colour));
        tvPeopleNum.setText(challenge.getUsersCount() + " participants");

        tvStart.setText(getTimeframe(challenge.getStartDate(), challenge.getEndDate()));
        tvDuration.setText(getDurationString());

        // A positive canLeave is treated as the user taking part. It shows their own totals and
        // the Leave button, and hides both otherwise.
        if (challenge.getCanLeave() > 0) {
            llUserScores.setVisibility(View.VISIBLE);
            flLeave.setVisibility(View.VISIBLE);
            tvUserScore.setText(String.valueOf(challenge.getUserContribution()));

            // Only a contribution of exactly 1 takes the singular unit name. 0 and larger values
            // use the plural.
            if (challenge.getUserContribution() == 1) {
                tvUserScoreUnit.setText(challenge.getUnitName());
            } else {
                tvUserScoreUnit.setText(challenge.getUnitNamePlural());
            }

            tvUserCount.setText(String.valueOf(challenge.getUserContributionCount()));

            if (challenge.getUserContributionCount() == 1) {
                tvUserCountUnit.setText("TIME");
            } else {
                tvUserCountUnit.setText("TIMES");
            }

        } else {
            llUserScores.setVisibility(View.GONE);
            flLeave.setVisibility(View.GONE);
        }
        // A positive canJoin shows Join. The extra "can add" line also needs an existing
        // contribution above zero.
        if (challenge.getCanJoin() > 0) {
            flJoin.setVisibility(View.VISIBLE);
            if (challenge.getUserContribution() > 0) {
                tvCanAdd.setText(getString(R.string.challenge_can_add, String.valueOf(challenge.getUserContribution()), challenge.getUnitNamePlural()));
                tvCanAdd.setVisibility(View.VISIBLE);
            }
        }
        else {
            flJoin.setVisibility(View.GONE);
            tvCanAdd.setVisibility(View.GONE);
        }

        // More than one completion today uses the counted string, exactly one uses the single
        // string, and zero or less hides the stats row, along with its click target.
        if (challenge.getTodayCompleted() > 1) {
            llViewStats.setVisibility(View.VISIBLE);
            tvTodayCompleted.setText(getString(R.string.challenge_today_completed, String.valueOf(challenge.getTodayCompleted())));
        } else if (challenge.getTodayCompleted() == 1) {
            llViewStats.setVisibility(View.VISIBLE);
            tvTodayCompleted.setText(getString(R.string.challenge_today_completed_single));
        } else {
            llViewStats.setVisibility(View.GONE);
        }

        // Setting the listener again on each redraw replaces the previous one, so a tap triggers
        // only one request.
        flLeave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                leaveChallenge();
            }
        });
        flJoin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                joinChallenge();
            }
        });

        // The description holds server-defined rows for the dynamic list. Its style margins are
        // applied to the item decoration, then the rows and style go to the adapter.
        if (challenge.getDesc() != null) {
            if (challenge.getDesc().getStyle() != null && challenge.getDesc().getStyle().getMargins() != null) {
                itemDecoration.setDefaultMargins(challenge.getDesc().getStyle().getMargins().toRect());
            }
            if (challenge.getDesc().getElements() != null) {
                adapter.setItemsFromRowData(challenge.getDesc().getElements(), challenge.getDesc().getStyle());

                adapter.setOnActionSelectedListener(new DynamicAdapter.OnActionSelectedListener() {
                    @Override
                    public void onCancel() {
                        Log.e("DYNAMICPAGE", "Selected the \"cancel\" action, but that's not supported here.");
                    }

                    @Override
                    public void onSubmit() {
                        Log.e("DYNAMICPAGE", "Selected the \"submit\" action, but we do not support this action in this context.");
                    }

                    @Override
                    public void onCustomAction(DynamicMetadata.DynamicRowDataAction action, DynamicMetadata.DynamicRowData rowData) {
                        // A "service" action opens that service by id. Any other type is resolved
                        // by ServiceUtils into a fragment, which is pushed under the parent
                        // fragment, or into an intent. A null result is ignored.
                        if (action.getType().equals("service")) {
                            ((MainActivity) getActivity()).launchService(action.getData().getServiceId());
                        } else {
                            ServiceUtils.ActionBundle actionBundle = ServiceUtils.resolveDefaultServiceItemAction(action, rowData);
                            if (actionBundle != null) {
                                if (actionBundle.getFragment() != null) {
                                    Navigator.createFragmentBuilder(getParentFragment(), getActivity())
                                            .setFragment(actionBundle.getFragment())
                                            .setBackstackTag(ChallengeFragment.BACKSTACK_TAG)
                                            .setTransitionPreset(1)
                                            .navigate();
                                } else if (actionBundle.getIntent() != null) {
                                    startActivity(actionBundle.getIntent());
                                }
                            }
                        }
                    }
                });
            }
        }

        llViewStats.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stats are opened only for a positive id, that is, one that came from the
                // arguments.
                if (challengeId > 0) {
                    Bundle bundle = new Bundle();
                    bundle.putInt(ARG_CHALLENGE_ID, challengeId);

                    ChallengeDailyCompletionFragment fragment = new ChallengeDailyCompletionFragment();
                    fragment.setArguments(bundle);

                    Navigator.Builder(getActivity())
                            .setBackstackTag(ChallengeFragment.BACKSTACK_TAG)
                            .setFragment(fragment)
                            .navigate();
                }
            }
        });

    }

    /**
     * Closes the Realm instance opened in onCreateView, so it is released once per fragment
     * instance.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        realm.close();
    }

    /**
     * The status bar colour is set again on every resume, because other screens may change it.
     */
    @Override
    public void onResume() {
        super.onResume();
        ((MainActivity) getActivity()).setStatusBarColour(getResources().getColor(R.color.greyBackground), true);
    }


    /**
     * Called by ChallengeHabitDialog after a join. The join path returned without drawing, so the
     * screen is redrawn here first. When opened is true, the habit schedule editor is pushed for
     * the challenge's habit id under this screen's back-stack tag.
     */
    @Override
    public void sendOption(boolean opened) {
        if (challenge != null) {
            setupView();
        }
        if (opened) {

            Bundle bundle = new Bundle();
            bundle.putInt("_habitId", challenge.getHabitId());

            WellbeingHabitScheduleEditorFragment fragment = new WellbeingHabitScheduleEditorFragment();
            fragment.setArguments(bundle);

            Navigator.Builder(getActivity())
                    .setBackstackTag(BACKSTACK_TAG)
                    .setFragment(fragment)
                    .navigate();
        }
    }
}
