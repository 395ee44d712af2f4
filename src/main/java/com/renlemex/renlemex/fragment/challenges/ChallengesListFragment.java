/*
 * Shows the user's challenges in a single-column RecyclerView, in two sections: challenges whose
 * canLeave flag is 1, then challenges whose canJoin flag is 1. Each onResume rebuilds the list
 * with a loading row and picks a source. When the network is up, a background thread posts the
 * response to a LiveData that the fragment observes; the result fills the list and replaces the
 * Realm cache. Offline, the cached Realm rows are read directly. A pending deep-link id, taken
 * from the arguments or saved state, opens one challenge page once and is then cleared. A spacer
 * view is kept sized to the activity's status bar height.
 */
package com.renlemex.renlemex.fragment.challenges;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import com.renlemex.renlemex.R;
import com.renlemex.renlemex.activity.MainActivity;
import com.renlemex.renlemex.data.entity.Challenges.Challenge;
import com.renlemex.renlemex.data.entity.ListItem;
import com.renlemex.renlemex.data.entity.wellbeing.habit.Habit;
import com.renlemex.renlemex.data.model.SystemBarViewModel;
import com.renlemex.renlemex.data.network.json.challenges.ChallengesResponse;
import com.renlemex.renlemex.fragment.shared.NavigableFragment;
import com.renlemex.renlemex.navigator.Navigator;
import com.renlemex.renlemex.utils.ViewUtils;
import com.renlemex.renlemex.view.PieView;

import io.realm.RealmQuery;
import io.realm.RealmList;
import io.realm.Sort;
import io.realm.Realm;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/**
 * Every row in the list is a ListItem subclass held in items; the adapter reads items directly, so
 * each change to items must be followed by a notify call on the adapter.
 */
public class ChallengesListFragment extends Fragment {

    public static final String BACKSTACK_TAG = "_challengesListFragment";

    /**
     * View-type ids that the ListItem subclasses return and that the adapter switches on to pick a
     * layout and a binding.
     */
    private final static int TYPE_LOADING = 0;
    private final static int TYPE_TAB = 1;
    private final static int TYPE_CHALLENGE = 2;
    private final static int TYPE_TEXT = 3;

    private ImageView ivChallengeTopList;
    private TextView tvTitle, tvSubtitle;
    private RecyclerView rvItems;
    private View vStatusBarSpace;

    /**
     * Backing list for the adapter, rebuilt from scratch by setupList and again by addChallenges.
     */
    private ArrayList<ListItem> items = new ArrayList<>();

    private Handler handler;

    private boolean loading = false;

    private GridLayoutManager layoutManager;
    private ChallengesAdapter adapter;

    private Realm realm;
    private ChallengesViewModel challengesViewModel;
    private SystemBarViewModel systemBarViewModel;

    private SharedPreferences sp;

    private int loadingItemPosition;

    /**
     * setupList runs on every onResume, so this flag makes sure the response observer is
     * registered once per fragment instance and results are not handled twice.
     */
    private boolean observersSet = false;

    public static final String ARG_DEEPLINK_ID = "_deepLinkId";

    /**
     * Zero means no pending deep link; a positive value is the id of a challenge to open on the
     * next setupList, after which it is reset to 0.
     */
    private int deeplinkId = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        handler = new Handler(Looper.getMainLooper());

        // The Realm instance is kept when the view is recreated and is closed only in onDestroy,
        // so each fragment instance opens exactly one instance.
        if(realm == null) {
            realm = Realm.getDefaultInstance();
        }

        sp = PreferenceManager.getDefaultSharedPreferences(getActivity());

        View root = inflater.inflate(R.layout.fragment_challenges_list, container, false);
        ivChallengeTopList = root.findViewById(R.id.ivChallengeTopList);
        tvTitle = root.findViewById(R.id.tvTitle);
        tvSubtitle = root.findViewById(R.id.tvSubtitle);
        rvItems = root.findViewById(R.id.rvItems);
        vStatusBarSpace = root.findViewById(R.id.vStatusBarSpace);

        if(getArguments() != null){
            deeplinkId = getArguments().getInt(ARG_DEEPLINK_ID, 0);
        }

        // Saved state is read after the arguments so that it wins, and once a deep link has been
        // consumed (saved as 0) it is not reopened after recreation.
        if(savedInstanceState != null){
            deeplinkId = savedInstanceState.getInt(ARG_DEEPLINK_ID, 0);
        }

        // This ViewModel is scoped to the fragment; the status bar model is scoped to the
        // activity, so its height value is shared with the hosting activity.
        challengesViewModel = ViewModelProviders.of(this).get(ChallengesViewModel.class);

        systemBarViewModel = ViewModelProviders.of(getActivity()).get(SystemBarViewModel.class);

        Glide.with(getActivity()).load("file:///android_asset/thumbs/wellbeing_challenges_thumb.png").into(ivChallengeTopList);

        // Applied once now and again on each change of the height. The observer is tied to the
        // view lifecycle, so it stops when the view is destroyed.
        setStatusBarHeight();

        systemBarViewModel.statusBarHeight.observe(getViewLifecycleOwner(), new Observer<Integer>() {
            @Override
            public void onChanged(Integer statusBarHeight) {
                setStatusBarHeight();
            }
        });

        return root;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Balances Realm.getDefaultInstance in onCreateView; nothing in this class uses realm
        // after this point.
        realm.close();
    }

    @Override
    public void onPause() {
        // Undoes hideStatusBarSpacer in onResume, so that other screens get the activity's own
        // spacer back while this fragment supplies its own.
        super.onPause();
        ((MainActivity)getActivity()).showStatusBarSpacer();
    }

    @Override
    public void onResume() {
        super.onResume();

        // The layout manager and adapter are recreated on each resume. A span count of 1 makes the
        // grid a plain single column.
        layoutManager = new GridLayoutManager(getContext(), 1);
        adapter = new ChallengesAdapter();

        rvItems.setAdapter(adapter);
        rvItems.setLayoutManager(layoutManager);

        ((MainActivity)getActivity()).hideStatusBarSpacer();

        ((MainActivity)getActivity()).setStatusBarColour(getResources().getColor(R.color.white), true);

        setupList();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(ARG_DEEPLINK_ID, deeplinkId);
    }

    /**
     * Shows the spacer with the status bar height, or hides it when the height is 0 or less. For
     * example, 72 makes the spacer visible and 72 pixels tall. The params object is mutated in
     * place and then set again so that the view lays itself out anew.
     */
    private void setStatusBarHeight(){
        int statusBarHeight = ((MainActivity)getActivity()).getStatusBarHeight();

        Log.d("CHALLENGES", "Status Bar Height: " + statusBarHeight);

        if(statusBarHeight > 0){
            vStatusBarSpace.setVisibility(View.VISIBLE);

            vStatusBarSpace.getLayoutParams().height = statusBarHeight;
            vStatusBarSpace.setLayoutParams(vStatusBarSpace.getLayoutParams());
        }
        else{
            vStatusBarSpace.setVisibility(View.GONE);
        }
    }

    /**
     * The loading row stays visible until addChallenges clears the list. The deep-link lookup runs
     * right after the load starts and reads only from Realm, so on a first online visit the
     * challenge may not be cached yet, and only its id is passed on.
     */
    private void setupList(){
        Log.d("challenges", "setup view");

        if(items.size() > 0) {
            items.clear();
            adapter.notifyDataSetChanged();
        }

        items.add(new LoadingItem());
        adapter.notifyDataSetChanged();

        if (((MainActivity) getActivity()).getNetworking().isNetworkAvailable()) {
            setupObservers();
            getChallengesFromNetwork();
        } else {
            getChallengesFromRealm();
        }

        if(deeplinkId > 0){
            getDeeplinkChallenge();
        }
    }

    /**
     * Registers the observer with the fragment, not its view, as lifecycle owner, so it stays
     * active until the fragment is destroyed.
     */
    private void setupObservers(){
        if(observersSet){
            return;
        }
        observersSet = true;

        final Observer<ChallengesResponse> challengesResponseObserver = new Observer<ChallengesResponse>() {
            @Override
            public void onChanged(ChallengesResponse response) {
                Log.d("CHALLENGE_CALL", "onChanged");

                // A null response is ignored, which leaves the loading row in place.
                if(response == null){
                    return;
                }

                if(response.isSuccess()) {
                    // Success
                    if (response.getData() != null && response.getData().getChallenges() != null) {
                        final ArrayList<Challenge> challenges = new ArrayList<>();

                        if (response.getData().getChallenges().length > 0) {

                            for (Challenge c : response.getData().getChallenges()) {
                                challenges.add(c);
                            }
                        }

                        // The list is filled on the main thread before the cache write starts, so
                        // the UI does not wait for Realm.
                        addChallenges(challenges);

                        // Replace the cached challenges with the fresh ones
                        realm.executeTransactionAsync(new Realm.Transaction() {
                            @Override
                            public void execute(Realm realm) {
                                RealmList<Challenge> results = new RealmList<>();

                                for(int i = 0; i < response.getData().getChallenges().length; i++){
                                    results.add(response.getData().getChallenges()[i]);
                                }

                                realm.delete(Challenge.class);
                                realm.insertOrUpdate(results);
                            }
                        });
                    }
                }
                else{
                    // Only a 503 error triggers a token refresh with the stored auth token (empty
                    // string if none), followed by a fresh fetch through the callback. Any other
                    // error is ignored and leaves the loading row showing.
                    if(response.getError().getCode() == 503) {
                        String authToken = sp.getString("_authToken", "");

                        // The activity is only reachable while the fragment is attached; a
                        // detached fragment skips the refresh.
                        if(isAdded()){
                            ((MainActivity) getActivity()).handleRefreshTokenRequest(authToken, false, new Runnable() {
                                @Override
                                public void run() {
                                    getChallengesFromNetwork();
                                }
                            });
                        }
                    }
                }
            }
        };

        challengesViewModel.challengesResponse.observe(this, challengesResponseObserver);
    }

    /**
     * Does nothing unless the fragment is attached. The activity is captured before the thread
     * starts, so the thread never calls getActivity.
     */
    private void getChallengesFromNetwork(){
        if(!isAdded()){
            return;
        }
        final MainActivity activity = (MainActivity) getActivity();

        Thread t1 = new Thread(new Runnable() {
            @Override
            public void run() {
                // The networking call runs on this thread. postValue hands the result to the main
                // thread, where the observer from setupObservers handles it.
                challengesViewModel.challengesResponse.postValue(activity.getNetworking().getChallenges());
            }
        }, "CHALLENGES_THREAD");
        t1.start();
    }

    /**
     * Offline path: cached challenges are sorted by id ascending before they are split into
     * sections.
     */
    private void getChallengesFromRealm(){
        ArrayList<Challenge> results = new ArrayList<>();

        RealmQuery<Challenge> realmResults = realm.where(Challenge.class);
        realmResults.sort("id", Sort.ASCENDING);
        results.addAll(realmResults.findAll());

        addChallenges(results);
    }

    /**
     * Finds the deep-linked challenge in Realm. A missing challenge still navigates, with only
     * "_challengeId" in the bundle, using the same keys as a tap on a row.
     */
    private void getDeeplinkChallenge(){
        RealmQuery<Challenge> query = realm.where(Challenge.class);
        query.equalTo("id", Integer.valueOf(deeplinkId));
        Challenge challenge = query.findFirst();

        Bundle bundle = new Bundle();
        if(challenge != null){
            bundle.putParcelable("_challenge", challenge);
        }
        bundle.putInt("_challengeId", deeplinkId);

        // The deep link is consumed once opened
        deeplinkId = 0;
        getArguments().remove(ARG_DEEPLINK_ID);

        Fragment fragment = new ChallengeFragment();
        fragment.setArguments(bundle);

        // Navigation goes through the parent fragment, which is cast to NavigableFragment, and
        // this list's back-stack tag is used so that back returns here.
        Navigator.Builder((NavigableFragment)getParentFragment()).setFragment(fragment).setBackstackTag(ChallengesListFragment.BACKSTACK_TAG).setTransitionPreset(1).navigate();
    }

    /**
     * Rebuilds items from challenges. For example, A (canLeave 1), B (canJoin 1) and C (neither)
     * give header, A, header, B, so C is not shown, while a challenge with both flags appears in
     * both sections. Clearing the list also removes the loading row. The isAdded check is needed
     * because getString requires an attached fragment and this can be reached after an async load.
     */
    private void addChallenges(ArrayList<Challenge> challenges){
        if(!isAdded()){
            return;
        }

        if(items.size() > 0){
            items.clear();
        }

        items.add(new TabItem(this.getString(R.string.challenges_list_chanlleges_tab)));

        for (Challenge c : challenges) {
            if (c.getCanLeave() == 1) {
                items.add(new ChallengeItem(c));
            }
        }

        // The first header is the only item so far when no challenge has canLeave 1, and in that
        // case the description text fills the empty section.
        if (items.size() == 1) {
            items.add(new TextItem(this.getString(R.string.challenges_list_challenges_tab_description)));
        }

        items.add(new TabItem(this.getString(R.string.challenges_list_join_challenge_tab)));

        // The size just after the second header marks where join rows begin; an unchanged size
        // after the loop means the join section is empty.
        int canJoinItems = items.size();

        for (Challenge c : challenges) {
            if (c.getCanJoin() == 1) {
                items.add(new ChallengeItem(c));
            }
        }

        if (items.size() == canJoinItems) {
            items.add(new TextItem(this.getString(R.string.challenges_list_join_empty)));
        }

        adapter.notifyDataSetChanged();
    }

    private class ChallengesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public int getItemViewType(int position) {
            return items.get(position).getViewType();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Maps each view-type id to its row layout and holder. The loading row's holder is
            // created here but never bound.
            if (viewType == TYPE_LOADING) {
                View view = getLayoutInflater().inflate(R.layout.listitem_generic_loading, parent, false);

                return new LoadingViewHolder(view);
            } else if (viewType == TYPE_TAB) {
                View view = getLayoutInflater().inflate(R.layout.listitem_challenges_list_tab, parent, false);

                return new TabViewHolder(view);
            } else if (viewType == TYPE_CHALLENGE) {
                View view = getLayoutInflater().inflate(R.layout.listitem_challenge_item, parent, false);

                return new ChallengeViewHolder(view);
            } else if (viewType == TYPE_TEXT) {
                View view = getLayoutInflater().inflate(R.layout.listitem_challenge_text, parent, false);

                return new TextViewHolder(view);
            }
            return null;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The view type is read from the item again so that the holder and item casts match
            // the branch.
            final int viewType = items.get(position).getViewType();

            if (viewType == TYPE_TAB) {
                TabViewHolder tabViewHolder = (TabViewHolder) holder;
                TabItem item = (TabItem) items.get(position);

                tabViewHolder.tvTitle.setText(item.getTitle());
            } else if (viewType == TYPE_CHALLENGE) {
                final ChallengeViewHolder challengeViewHolder = (ChallengeViewHolder) holder;
                final ChallengeItem item = (ChallengeItem) items.get(position);

                challengeViewHolder.tvChallengeTitle.setText(item.getChallenge().getTitle());

                // A contribution of exactly 1 uses the singular unit name, any larger value uses
                // the plural, and 0 or less shows no text. For example, 3 goes through the
                // challenge_user_contribution string with "3" and the plural unit.
                if(item.getChallenge().getUserContribution() == 1){
                    challengeViewHolder.tvType.setText(getString(R.string.challenge_user_contribution, String.valueOf(item.getChallenge().getUserContribution()), item.getChallenge().getUnitName()));
                }
                else if(item.getChallenge().getUserContribution() > 0){
                    challengeViewHolder.tvType.setText(getString(R.string.challenge_user_contribution, String.valueOf(item.getChallenge().getUserContribution()), item.getChallenge().getUnitNamePlural()));
                }
                else {
                    challengeViewHolder.tvType.setText("");
                }

                challengeViewHolder.tvStart.setText(getTimeframe(item.getChallenge().getStartDate(), item.getChallenge().getEndDate()));

                // A user count of 0 or less always shows as "0".
                if(item.getChallenge().getUsersCount() > 0) {
                    challengeViewHolder.tvPeopleNum.setText(String.valueOf(item.getChallenge().getUsersCount()));
                }
                else{
                    challengeViewHolder.tvPeopleNum.setText("0");
                }

                // The category colour tints the people icon, the count text and the chart's inner
                // stroke, so every row is coloured by its category.
                int colour = Habit.getHabitCategoryColour(getContext(), item.getChallenge().getCategoryId());

                challengeViewHolder.ivPeople.setImageDrawable(ViewUtils.tintDrawable(getResources().getDrawable(R.drawable.ic_small_profile), colour));

                challengeViewHolder.tvCountNum.setTextColor(colour);
                challengeViewHolder.tvCountUnit.setTextColor(colour);

                // A completed value of 0 shows the total contribution with the plural unit; any
                // other value hides the count and shows the trophy.
                if(item.getChallenge().getCompleted() == 0) {
                    challengeViewHolder.llCount.setVisibility(View.VISIBLE);
                    challengeViewHolder.ivTrophy.setVisibility(View.GONE);

                    challengeViewHolder.tvCountNum.setText(String.valueOf(item.getChallenge().getTotalContribution()));
                    challengeViewHolder.tvCountUnit.setText(item.getChallenge().getUnitNamePlural());
                }
                else{
                    challengeViewHolder.llCount.setVisibility(View.GONE);
                    challengeViewHolder.ivTrophy.setVisibility(View.VISIBLE);
                }

                challengeViewHolder.pvChart.setInnerStrokeColour(colour);

                // Negative percentages are clamped to 0 before they reach the chart.
                if(item.getChallenge().getPercentageCompleted() > 0){
                    challengeViewHolder.pvChart.setProgressPercent(item.getChallenge().getPercentageCompleted());
                }
                else{
                    challengeViewHolder.pvChart.setProgressPercent(0);
                }

                // A new listener is set on each bind, so a recycled row always opens the challenge
                // it currently shows. The bundle carries the same keys as the deep-link path.
                challengeViewHolder.llChallenge.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("_challenge", item.getChallenge());
                        bundle.putInt("_challengeId", item.getChallenge().getId());

                        Fragment fragment = new ChallengeFragment();
                        fragment.setArguments(bundle);

                        Navigator.Builder((NavigableFragment)getParentFragment()).setFragment(fragment).setBackstackTag(ChallengesListFragment.BACKSTACK_TAG).setTransitionPreset(1).navigate();
                    }
                });
            } else if (viewType == TYPE_TEXT) {
                TextViewHolder textViewHolder = (TextViewHolder) holder;
                TextItem item = (TextItem) items.get(position);

                textViewHolder.tvText.setText(item.getText());
            }
        }

        @Override
        public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
            super.onViewAttachedToWindow(holder);
        }

        @Override
        public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
            super.onViewDetachedFromWindow(holder);
        }
    }

    // Countdown text to the start of the challenge, or to its end once it has started
    private String getTimeframe(String startDate, String endDate){
        Date start = null, end = null;

        // Dates are parsed as UTC in the given pattern, then compared against the current time in
        // epoch milliseconds.
        SimpleDateFormat formatter6=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        formatter6.setTimeZone(TimeZone.getTimeZone("UTC"));

        try {
            start = formatter6.parse(startDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        Calendar cal = Calendar.getInstance();
        cal.setTime(start);
        long startDatetime = cal.getTimeInMillis();

        long curDatetime = Calendar.getInstance().getTimeInMillis();

        // A start exactly equal to now falls to the "Ends in" branch. Days, hours and minutes are
        // each computed from the full difference and truncated, and the largest non-zero unit
        // wins. For example, 1 day 5 hours gives "Starts in 1 day", 5 hours 30 minutes gives
        // "Starts in 5 hours", and 45 seconds gives "Starts in 0 minutes".
        if(startDatetime > curDatetime){
            long diff = startDatetime - curDatetime;
            long days = TimeUnit.MILLISECONDS.toDays(diff);
            long hours = TimeUnit.MILLISECONDS.toHours(diff);
            long mins = TimeUnit.MILLISECONDS.toMinutes(diff);

            if (days > 0) {
                if(days == 1){
                    return "Starts in " + days + " day";
                }
                else{
                    return "Starts in " + days + " days";
                }
            } else if (hours > 0) {
                if(hours == 1){
                    return "Starts in " + hours + " hour";
                }
                else{
                    return "Starts in " + hours + " hours";
                }
            } else {
                if(mins == 1){
                    return "Starts in " + mins + " minute";
                }
                else{
                    return "Starts in " + mins + " minutes";
                }
            }
        }
        else{
            try {
                end = formatter6.parse(endDate);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            cal.setTime(end);
            long endDatetime = cal.getTimeInMillis();

            // Clamping at 0 makes a challenge that has already ended show "Ends in 0 minutes"
            // instead of a negative count.
            long diff = Math.max(0, endDatetime - curDatetime);
            long days = TimeUnit.MILLISECONDS.toDays(diff);
            long hours = TimeUnit.MILLISECONDS.toHours(diff);
            long mins = TimeUnit.MILLISECONDS.toMinutes(diff);

            if (days > 0) {
                if(days == 1){
                    return "Ends in " + days + " day";
                }
                else{
                    return "Ends in " + days + " days";
                }
            } else if (hours > 0) {
                if(hours == 1){
                    return "Ends in " + hours + " hour";
                }
                else{
                    return "Ends in " + hours + " hours";
                }
            } else {
                if(mins == 1){
                    return "Ends in " + mins + " minute";
                }
                else{
                    return "Ends in " + mins + " minutes";
                }
            }
        }

    }

    /**
     * Placeholder row added by setupList and dropped when addChallenges clears the list.
     */
    private class LoadingItem extends ListItem {

        @Override
        public int getViewType() {
            return TYPE_LOADING;
        }
    }

    /**
     * Section header row whose title comes from a string resource.
     */
    private class TabItem extends ListItem {

        private String title;

        public TabItem(String title) {
            this.title = title;
        }

        public String getTitle() {
            return this.title;
        }

        @Override
        public int getViewType() {
            return TYPE_TAB;
        }
    }

    /**
     * Row wrapping one challenge; the same challenge object can sit in two rows when both of its
     * flags are 1.
     */
    private class ChallengeItem extends ListItem {
        private Challenge challenge;

        public ChallengeItem(Challenge challenge){
            this.challenge = challenge;
        }

        public Challenge getChallenge(){
            return this.challenge;
        }

        @Override
        public int getViewType() {
            return TYPE_CHALLENGE;
        }
    }

    /**
     * Row for the explanatory text shown when a section has no challenges.
     */
    private class TextItem extends ListItem {

        private String text;

        public TextItem(String text) {
            this.text = text;
        }

        public String getText() {
            return this.text;
        }

        @Override
        public int getViewType() {
            return TYPE_TEXT;
        }
    }

    /**
     * The loading layout has nothing to bind, so this holder only wraps the view.
     */
    private class LoadingViewHolder extends RecyclerView.ViewHolder {

        public LoadingViewHolder(View view) {
            super(view);
        }
    }

    private class TabViewHolder extends RecyclerView.ViewHolder {
        public TextView tvTitle;

        public TabViewHolder(View view) {
            super(view);

            tvTitle = view.findViewById(R.id.tvTitle);
        }
    }

    /**
     * Holds the views of one challenge row, looked up once here so that each bind can reuse them.
     */
    private class ChallengeViewHolder extends RecyclerView.ViewHolder {
        public TextView tvChallengeTitle, tvPeopleNum, tvStart, tvType, tvCountNum, tvCountUnit;
        public ImageView ivPeople, ivTrophy;
        public LinearLayout llChallenge, llCount;
        public FrameLayout flChartContainer;
        public PieView pvChart;

        public ChallengeViewHolder(View view) {
            super(view);

            tvChallengeTitle = view.findViewById(R.id.tvChallengeTitle);
            tvPeopleNum = view.findViewById(R.id.tvPeopleNum);
            tvStart = view.findViewById(R.id.tvStart);
            tvType = view.findViewById(R.id.tvType);
            tvCountNum = view.findViewById(R.id.tvCountNum);
            tvCountUnit = view.findViewById(R.id.tvCountUnit);
            ivPeople = view.findViewById(R.id.ivPeople);
            ivTrophy = view.findViewById(R.id.ivTrophy);
            llChallenge = view.findViewById(R.id.llChallenge);
            llCount = view.findViewById(R.id.llCount);
            flChartContainer = view.findViewById(R.id.flChartContainer);
            pvChart = view.findViewById(R.id.pvChart);
        }
    }

    private class TextViewHolder extends RecyclerView.ViewHolder {
        public TextView tvText;

        public TextViewHolder(View view) {
            super(view);

            tvText = view.findViewById(R.id.tvText);
        }
    }

    /**
     * Holds the latest response for the fragment. Because a LiveData gives its current value to an
     * observer when it becomes active, a fragment recreated after a configuration change gets the
     * last response again once its observer is registered.
     */
    public static class ChallengesViewModel extends ViewModel {
        public MutableLiveData<ChallengesResponse> challengesResponse = new MutableLiveData<>();
    }
}
