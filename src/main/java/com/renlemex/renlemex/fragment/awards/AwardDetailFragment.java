/*
 * Shows the detail screen for one award. On view creation it reads the fragment arguments, loads
 * the award and its category from the default Realm, fills the views, and then fetches the award
 * and the category's current streak from the network on worker threads. Those threads post their
 * results into the LiveData fields of a fragment-scoped ViewModel. Observers bound to the view
 * lifecycle apply the results on the main thread and redraw through setupView; on error code 503
 * they ask the activity to refresh the auth token and repeat the request. Type 1 awards are drawn
 * as a streak star with a day count, while other types show an image, a description and a
 * participant count.
 */
package com.renlemex.renlemex.fragment.awards;

import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProviders;

import com.bumptech.glide.Glide;

import com.renlemex.renlemex.R;
import com.renlemex.renlemex.activity.MainActivity;
import com.renlemex.renlemex.data.entity.awards.Award;
import com.renlemex.renlemex.data.entity.wellbeing.WellbeingCategory;
import com.renlemex.renlemex.data.entity.wellbeing.habit.Habit;
import com.renlemex.renlemex.data.network.json.awards.AwardResponse;
import com.renlemex.renlemex.data.network.json.awards.CurrentStreakResponse;
import com.renlemex.renlemex.utils.ViewUtils;

import io.realm.RealmQuery;
import io.realm.Realm;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * The host activity must be a MainActivity, because every network call and token refresh casts
 * getActivity() to it.
 */
public class AwardDetailFragment extends Fragment {

    public static final String BACKSTACK_TAG = "_awardDetailFragment";
    /**
     * Argument keys read in onCreateView. A missing award id gives 0, a missing counter gives 1, a
     * missing day number gives 7 and a missing category id gives 0.
     */
    public static final String ARG_AWARD_ID = "_awardId";
    public static final String ARG_COUNTER = "_counter";
    public static final String ARG_DAY_NUM = "_dayNumber";
    public static final String ARG_CATEGORY_ID = "_categoryId";

    /**
     * Opened in onCreateView only when still null and closed in onDestroy, so the Award and
     * WellbeingCategory objects queried from it are tied to this instance.
     */
    private Realm realm;
    private Handler handler;
    private StreakViewModel streakViewModel;

    /**
     * Null until Realm finds a match or a successful network response replaces it; whether it is
     * null picks the branch in setupView.
     */
    private Award award;
    private WellbeingCategory category;

    private SharedPreferences sp;

    private int streak;
    private int awardId;
    /**
     * Starts as the argument value and is overwritten by the award's days-in-row for type 1
     * awards, so the argument only shows in the placeholder case.
     */
    private int dayNum;
    /**
     * Values above 1 render as "N times" in the description; 1 or less renders as "once".
     */
    private int counter;
    /**
     * Zero, which is also the default, means the streak is never requested.
     */
    private int categoryId;

    private TextView tvTitle;
    private TextView tvDescription;
    private TextView tvParticipants;
    private TextView tvInnerStar;
    private TextView tvStreak;

    private ImageView ivBackground;
    private ImageView ivStar;
    private ImageView ivProfile;

    private ImageButton btnClose;

    private FrameLayout flStreak;

    /**
     * Worker threads call postValue on these fields and the observers in setupObservers consume
     * them on the main thread. Because the ViewModel is scoped to the fragment, the last values
     * outlive a recreated view and are delivered again when it re-observes.
     */
    public static class StreakViewModel extends ViewModel {

        public MutableLiveData<CurrentStreakResponse> streakResponse = new MutableLiveData<>();
        public MutableLiveData<AwardResponse> awardResponse = new MutableLiveData<>();
    }

    /**
     * Fetches the user's award by its ID on a background thread
     */
    private void getAward() {

        // Uses the id of the loaded award if there is one, otherwise the argument id. The id and
        // the activity are captured before the thread starts so the runnable does not call
        // getActivity() later.
        final int finalId = award != null ? award.getId() : awardId;
        final MainActivity activity = (MainActivity) getActivity();

        new Thread(new Runnable() {
            @Override
            public void run() {
                // getUserAward runs on this worker thread and postValue hands the result to the
                // main thread. If several posts happen before dispatch, LiveData delivers only the
                // last one.
                streakViewModel.awardResponse.postValue(
                        activity.getNetworking().getUserAward(finalId));
            }
        }, "USER_AWARD_THREAD").start();
    }

    /**
     * Loads the award and its category from Realm, then requests fresh data from the API
     */
    private void getAwardFromRealm() {

        RealmQuery<Award> awardQuery = realm.where(Award.class);
        awardQuery.equalTo("id", awardId);
        // findFirst returns null when nothing matches, which leaves award null and leads setupView
        // to the placeholder branch.
        award = awardQuery.findFirst();

        RealmQuery<WellbeingCategory> categoryQuery = realm.where(WellbeingCategory.class);
        categoryQuery.equalTo("id", categoryId);
        category = categoryQuery.findFirst();

        // The cached Realm data is drawn first, so something shows before any network reply
        // arrives.
        setupView();
        setupObservers();

        // The second operand makes the whole condition true exactly when the network is available.
        // A null award does not prevent the request; getAward then falls back to the argument id.
        if ((((MainActivity) getActivity()).getNetworking().isNetworkAvailable() && award != null)
                || ((MainActivity) getActivity()).getNetworking().isNetworkAvailable())
            getAward();

        if (categoryId > 0)
            getStreak();
    }

    /**
     * Fetches the current streak for the category on a background thread
     */
    private void getStreak() {
        final MainActivity activity = (MainActivity) getActivity();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Reads categoryId from the field when the thread runs, not at the moment the
                // thread is created.
                streakViewModel.streakResponse.postValue(
                        activity.getNetworking().getCurrentStreak(categoryId));
            }
        }, "CURRENT_STREAK_THREAD").start();
    }


    /**
     * Sets up the required observers and observes the streak and the award that is currently detailed
     */
    private void setupObservers() {

        // Tied to the view lifecycle, so replies that arrive after the view is destroyed are not
        // applied to its widgets.
        streakViewModel.streakResponse.observe(getViewLifecycleOwner(), new Observer<CurrentStreakResponse>() {
            @Override
            public void onChanged(CurrentStreakResponse response) {
                if (response != null) {
                    if (response.isSuccess()) {
                        // A missing payload or a streak of 0 or less leaves the streak text and
                        // flStreak as they were.
                        if (response.getData() != null && response.getData().getStreak() > 0) {
                            streak = response.getData().getStreak();
                            // A streak of 1 passes "1" and "day" to the format string; a streak of
                            // 5 passes "5" and "days".
                            if (streak == 1)
                                tvStreak.setText(getString(R.string.awards_streak,
                                                           String.valueOf(streak),
                                                           "day"));
                            else
                                tvStreak.setText(getString(R.string.awards_streak,
                                                           String.valueOf(streak),
                                                           "days"));

                            // The streak box is shown only for type 1 awards, and only if the
                            // award is already known when the streak reply arrives.
                            if (award != null && award.getTypeId() == 1)
                                flStreak.setVisibility(View.VISIBLE);
                        }
                    }
                    else {
                        // Errors other than 503 are ignored. For 503 the stored token is read, or
                        // an empty string if none is stored, and the activity's refresh runs
                        // getStreak again through the callback.
                        if (response.getError().getCode() == 503) {
                            final String currentToken = sp.getString("_authToken", "");

                            // isAdded() guards the cast, since getActivity() can be null once the
                            // fragment is detached.
                            if(isAdded()) {

                                ((MainActivity) getActivity()).handleRefreshTokenRequest(currentToken,
                                                                                         false, new Runnable() {
                                    @Override
                                    public void run() {
                                        getStreak();
                                    }
                                });
                            }
                        }
                    }
                }
            }
        });

        streakViewModel.awardResponse.observe(getViewLifecycleOwner(), new Observer<AwardResponse>() {
            @Override
            public void onChanged(AwardResponse response) {
                if (response != null) {
                    if (response.isSuccess()) {
                        if (response.getData() != null && response.getData().getAward() != null) {
                            // The server copy replaces the Realm object in the field, and the
                            // whole view is redrawn from it.
                            award = response.getData().getAward();
                            setupView();
                        }
                    } else {
                        if (response.getError().getCode() == 503) {
                            final String currentToken = sp.getString("_authToken", "");

                            if(isAdded()) {

                                ((MainActivity) getActivity()).handleRefreshTokenRequest(currentToken,
                                                                                         false, new Runnable() {
                                    @Override
                                    public void run() {
                                        getAward();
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
     * Sets up the appropriate view for the user
     */
    private void setupView() {
        // Three layouts: type 1 streak awards, all other award types, and a placeholder when no
        // award was found.
        if (award != null) {
            if (award.getTypeId() == 1) {
                dayNum = award.getDaysInRow();
                ivProfile.setVisibility(View.INVISIBLE);
                tvParticipants.setVisibility(View.INVISIBLE);
                // Falls back to the award's own name when the category is not in Realm.
                String categoryName = category != null ? category.getName() : award.getName();

                ivBackground.setImageDrawable(getResources().getDrawable(R.drawable.ic_award_star));
                // This second call sets the image that stays shown: the favourite icon tinted with
                // the category colour.
                ivBackground.setImageDrawable(ViewUtils.tintDrawable(getResources().getDrawable(R.drawable.ic_favourite), Habit.getHabitCategoryColour(getContext(), award.getCategoryId())));

                tvTitle.setText(categoryName);
                int habitColor = Habit.getHabitCategoryColour(getContext(), award.getCategoryId());

                String awardDateString = null;

                // The null check is on getDate(), but the string parsed is getCreatedAt(). That
                // string is read as UTC and formatted in the device's default zone as day, full
                // month name and year. If parsing fails, awardDateString stays null and the
                // no-date description is used.
                if (award.getDate() != null) {

                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
                    Date awardDate = null;
                    try {
                        awardDate = sdf.parse(award.getCreatedAt());
                        Log.d("AWARD", "date of award: " + awardDate);
                        SimpleDateFormat sdfDate = new SimpleDateFormat("dd LLLL yyyy");
                        awardDateString = sdfDate.format(awardDate);
                    }
                    catch (ParseException e) {
                        e.printStackTrace();
                    }
                }

                Log.d("AWARD", "DayNum: " + dayNum);

                // Only 7, 21, 50 and 100 change the star image; any other day count keeps whatever
                // drawable ivStar already has.
                switch (dayNum) {
                    case 7:
                        ivStar.setImageDrawable(ViewUtils.tintDrawable(getResources().getDrawable(R.drawable.ic_favourite), habitColor));
                        break;
                    case 21:
                        ivStar.setImageDrawable(getResources().getDrawable(R.drawable.ic_bronze_star));
                        break;
                    case 50:
                        ivStar.setImageDrawable(getResources().getDrawable(R.drawable.ic_silver_star));
                        break;
                    case 100:
                        ivStar.setImageDrawable(getResources().getDrawable(R.drawable.ic_gold_star));
                        break;
                }

                // Padding values are raw pixels, not dp.
                ivStar.setPadding(40, 20, 40, 50);
                tvInnerStar.setText(String.valueOf(dayNum));

                // Four outcomes: with a date, a counter of 3 gives "3 times" and a counter of 1
                // gives "once"; without a date, the same choice uses the no-date string. The else
                // on the later line binds to the date check, because the inner if already has its
                // own else.
                if (awardDateString != null)
                    if (counter > 1) tvDescription.setText(getString(R.string.awards_description_given, categoryName, String.valueOf(dayNum),
                                                                     String.valueOf(counter) + " times", awardDateString));
                    else tvDescription.setText(getString(R.string.awards_description_given, categoryName, String.valueOf(dayNum),
                                                         "once", awardDateString));

                else if (counter > 1) tvDescription.setText(getString(R.string.awards_description_given_no_date, categoryName, String.valueOf(dayNum),
                                                                      String.valueOf(counter) + " times"));
                else tvDescription.setText(getString(R.string.awards_description_given_no_date, categoryName, String.valueOf(dayNum),
                                                     "once"));
            }
            else {

                // Star and day count are hidden for every award type other than 1.
                ivStar.setVisibility(View.GONE);
                tvInnerStar.setVisibility(View.GONE);

                // For type 2 awards the later Glide request into ivBackground supersedes this
                // remote image.
                if (award.getImageUrl() != null)
                    Glide.with(getActivity()).load(award.getImageUrl()).into(ivBackground);

                Drawable drawable = ViewUtils.tintDrawable(getResources().getDrawable(R.drawable.ic_challenge_award),
                                                           Habit.getHabitCategoryColour(getActivity(), award.getCategoryId()));
                Drawable profileDrawable = ViewUtils.tintDrawable(getResources().getDrawable(R.drawable.ic_small_profile),
                                                                  Habit.getHabitCategoryColour(getActivity(), award.getCategoryId()));

                if (profileDrawable != null) {
                    Log.d("PROFILE", "Profile not null");
                    // The tinted profile icon is loaded through Glide into ivProfile.
                    Glide.with(getContext()).load(profileDrawable).into(ivProfile);
                }

                if (award.getTypeId() == 2 && drawable != null) Glide.with(getActivity()).load(drawable).into(ivBackground);

                tvTitle.setText(award.getName());
                tvDescription.setText(award.getDescription());
                tvParticipants.setText(getString(R.string.awards_participants, String.valueOf(award.getParticipantsCount())));
                // A count of exactly 1 replaces the plural text with the singular string.
                if (award.getParticipantsCount() == 1) tvParticipants.setText(getString(R.string.awards_participant));
            }
        }
        else {
            // Placeholder case: dayNum is the ARG_DAY_NUM argument, or 7 when it was not given.
            // With no stored category either, the name is left blank.
            tvParticipants.setVisibility(View.GONE);
            ivProfile.setVisibility(View.GONE);
            String categoryName = category != null ? category.getName() : "";
            tvTitle.setText(categoryName);

            // The description and star both show dayNum, which here is still the argument value.
            tvDescription.setText(getString(R.string.awards_description_placeholder, categoryName, String.valueOf(dayNum)));

            tvInnerStar.setText(String.valueOf(dayNum));
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // The null check reuses the Realm instance when the view is recreated for the same
        // fragment instance.
        if (realm == null) realm = Realm.getDefaultInstance();
        final View view = inflater.inflate(R.layout.fragment_award_detail, container, false);
        handler = new Handler(Looper.getMainLooper());
        sp = PreferenceManager.getDefaultSharedPreferences(getActivity());

        tvTitle = (TextView) view.findViewById(R.id.tvTitle);
        tvDescription = (TextView) view.findViewById(R.id.tvDescription);
        tvParticipants = (TextView) view.findViewById(R.id.tvParticipants);
        tvInnerStar = (TextView) view.findViewById(R.id.tvInnerStar);
        tvStreak = (TextView) view.findViewById(R.id.tvStreak);

        ivBackground = (ImageView) view.findViewById(R.id.ivBackground);
        ivStar = (ImageView) view.findViewById(R.id.ivStar);
        ivProfile = (ImageView) view.findViewById(R.id.ivProfile);

        btnClose = (ImageButton) view.findViewById(R.id.btnClose);
        flStreak = (FrameLayout) view.findViewById(R.id.flStreak);


        // Without arguments, every int stays 0, so dayNum is 0 rather than 7 and no streak is
        // requested.
        if (this.getArguments() != null) {
            awardId = this.getArguments().getInt(ARG_AWARD_ID);
            counter = this.getArguments().getInt(ARG_COUNTER, 1);
            dayNum = this.getArguments().getInt(ARG_DAY_NUM, 7);
            categoryId = this.getArguments().getInt(ARG_CATEGORY_ID, 0);
        }

        // Must be set before getAwardFromRealm, which registers observers on it and posts to it.
        streakViewModel = ViewModelProviders.of(this).get(StreakViewModel.class);

        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing is delegated to the activity's back handling.
                getActivity().onBackPressed();
            }
        });

        // Runs last because it draws immediately and needs both the found views and the parsed
        // arguments.
        getAwardFromRealm();

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // After this, any Realm-managed award or category still held by the fields can no longer
        // be read.
        realm.close();
    }
}
