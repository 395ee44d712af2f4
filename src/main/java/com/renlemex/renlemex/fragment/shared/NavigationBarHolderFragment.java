/*
 * Root screen holding a bottom navigation bar, with tab indexes 1 to 5 each mapped to a child
 * fragment. handleNavigationRequest clears the child back stack and shows that fragment through
 * NavigableFragment.navigate. A deep link from the arguments, a type string plus an optional id,
 * picks the tab on first creation. It is forwarded to that tab's fragment and then erased from the
 * fields and arguments, so it is not replayed. firstRun, the selected tab and any unconsumed link
 * go into the instance state, so a recreated fragment restores the highlighted tab without
 * navigating again.
 */
package com.renlemex.renlemex.fragment.shared;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProviders;

import com.renlemex.renlemex.R;
import com.renlemex.renlemex.activity.MainActivity;
import com.renlemex.renlemex.fragment.challenges.ChallengesListFragment;
import com.renlemex.renlemex.fragment.dashboard.MoodTrackerFragment;
import com.renlemex.renlemex.fragment.feed.FeedFragment;
import com.renlemex.renlemex.fragment.support.SupportServiceListFragment;
import com.renlemex.renlemex.fragment.wellbeing.WellbeingLandingFragment;
import com.renlemex.renlemex.navigator.Navigator;
import com.renlemex.renlemex.utils.NavigationBarUtil;

public class NavigationBarHolderFragment extends NavigableFragment {
    public static final String ARG_DEEPLINK = "_deepLink";
    public static final String ARG_DEEPLINK_ID = "_deepLinkId";

    /**
     * Link type strings matched in handleDeeplinkNavigation.
     */
    public static final String LINK_POST = "post";
    public static final String LINK_CHALLENGE = "challenge";
    public static final String LINK_WELLBEING = "wellbeing";
    public static final String LINK_AWARD = "award";
    public static final String LINK_HABIT = "habit";
    public static final String LINK_SERVICE = "service";
    public static final String LINK_PODCAST = "podcast";

    private String deeplink;
    /**
     * 0 means no id. Tabs 1, 2 and 4 forward it only when it is above 0.
     */
    private int deeplinkId;

    private FrameLayout flNavigationContainer;
    /**
     * Gates the initial navigation so it happens once per fragment, not on every view creation or
     * recreation.
     */
    private boolean firstRun = true;
    private NavigationBarViewModel navigationBarViewModel;
    /**
     * Tab index from 1 to 5, read by setupNavigationBar to highlight the bar and saved with the
     * instance state.
     */
    private int selectedNavigationItem = 1;
    private MainActivity.OnBackPressedListener onBackPressedListener;

    /**
     * Maps link types to tabs: award, wellbeing and habit go to 3; challenge to 2; service and
     * podcast to 4; post to 1. An unrecognised type matches no branch, so no fragment is shown on
     * first run.
     */
    private void handleDeeplinkNavigation() {
        Log.d("DEEPLINK", "NavigationBarHolder");

        if (deeplink.equals(LINK_AWARD)) {
            Log.d("DEEPLINK", "NavigationBarHolder. Link Award");
            selectedNavigationItem = 3;
            handleNavigationRequest(3);
        } else if (deeplink.equals(LINK_CHALLENGE)) {
            Log.d("DEEPLINK", "NavigationBarHolder. Link Challenge");
            selectedNavigationItem = 2;
            handleNavigationRequest(2);
        } else if (deeplink.equals(LINK_SERVICE)) {
            Log.d("DEEPLINK", "NavigationBarHolder. Link Service");
            selectedNavigationItem = 4;
            handleNavigationRequest(4);
        } else if (deeplink.equals(LINK_POST)) {
            Log.d("DEEPLINK", "NavigationBarHolder. Link Post");
            selectedNavigationItem = 1;
            handleNavigationRequest(1);
        } else if (deeplink.equals(LINK_WELLBEING)) {
            Log.d("DEEPLINK", "NavigationBarHolder. Link Wellbeing");
            selectedNavigationItem = 3;
            handleNavigationRequest(3);
        } else if (deeplink.equals(LINK_HABIT)) {
            selectedNavigationItem = 3;
            handleNavigationRequest(3);
        } else if (deeplink.equals(LINK_PODCAST)) {
            selectedNavigationItem = 4;
            handleNavigationRequest(4);
        }
    }

    /**
     * Builds the fragment for a tab and consumes any pending deep link. Example: link "challenge"
     * with id 42 gives tab 2, a ChallengesListFragment with arguments {_deepLinkId: 42}; deeplink
     * becomes null, deeplinkId 0, and both keys are removed from this fragment's arguments.
     */
    private void handleNavigationRequest(int id) {
        Fragment nextFragment = null;
        Bundle nextBundle = null;
        if (id == 1) {
            nextFragment = new FeedFragment();

            if (deeplink != null) {
                deeplink = null;
                getArguments().remove(ARG_DEEPLINK);

                if (deeplinkId > 0) {
                    nextBundle = new Bundle();
                    nextBundle.putInt(ARG_DEEPLINK_ID, deeplinkId);
                    deeplinkId = 0;
                    getArguments().remove(ARG_DEEPLINK_ID);
                }

            }
        } else if (id == 2) {
            nextFragment = new ChallengesListFragment();

            if (deeplink != null) {
                deeplink = null;
                getArguments().remove(ARG_DEEPLINK);

                if (deeplinkId > 0) {
                    nextBundle = new Bundle();
                    nextBundle.putInt(ARG_DEEPLINK_ID, deeplinkId);
                    deeplinkId = 0;
                    getArguments().remove(ARG_DEEPLINK_ID);
                }
            }
        } else if (id == 3) {
            nextFragment = new WellbeingLandingFragment();

            // Tab 3 forwards only award and habit links, under its own keys, and passes the id
            // even when it is 0. It clears only the link type, so deeplinkId keeps its value.
            if (deeplink != null) {

                if (deeplink.equals(LINK_AWARD) || deeplink.equals(LINK_HABIT)) {
                    Bundle bundle = new Bundle();
                    bundle.putString("_argAwardsDeepLink", deeplink);
                    bundle.putInt("_deeplinkId", deeplinkId);
                    nextFragment.setArguments(bundle);
                }

                deeplink = null;
                getArguments().remove(ARG_DEEPLINK);
            }
        } else if (id == 4) {
            // The service list always gets type id 1. A podcast link is passed under "_deeplink",
            // and a positive id under the list's own key.
            nextBundle = new Bundle();
            nextBundle.putInt("_supportServiceTypeId", 1);

            if (deeplink != null) {
                if (deeplink.equals(LINK_PODCAST)) {
                    nextBundle.putString("_deeplink", deeplink);
                }

                deeplink = null;
                getArguments().remove(ARG_DEEPLINK);

                if (deeplinkId > 0) {
                    nextBundle.putInt(SupportServiceListFragment.ARG_DEEPLINK_ID, deeplinkId);
                    deeplinkId = 0;
                    getArguments().remove(ARG_DEEPLINK_ID);
                }

            }

            nextFragment = new SupportServiceListFragment();
            nextFragment.setArguments(nextBundle);
            // The arguments are already set, so nextBundle is nulled and the shared setArguments
            // below does not run again.
            nextBundle = null;
        } else if (id == 5) {
            // Tab 5 has no deep-link branch; its fragment gets mode 2.
            nextBundle = new Bundle();
            nextBundle.putInt("_mode", 2);

            nextFragment = new MoodTrackerFragment();
            nextFragment.setArguments(nextBundle);
            nextBundle = null;
        }

        // Only tabs 1 and 2 reach this, and only when they forwarded a deep-link id.
        if (nextBundle != null && nextFragment != null) {
            nextFragment.setArguments(nextBundle);
        }

        // Ids outside 1 to 5 leave nextFragment null and nothing happens. The "__VOIDITALL__"
        // sentinel empties the child stack first, and with no back-stack tag the tab switch is not
        // stacked either.
        if (nextFragment != null) {
            Navigator.Builder(this).setFragment(nextFragment).setPopBackstackTo("__VOIDITALL__").navigate();
        }
    }

    /**
     * The listener stores the new index before navigating, so later bar rebuilds and the saved
     * state both see the current tab.
     */
    private void setupNavigationBar(View rootView, int selected) {
        NavigationBarUtil.setupNavigationBar(getContext(), rootView, selected, new NavigationBarUtil.OnNavigationChangedListener() {
            @Override
            public void onNavigationChanged(int newIndex) {
                Log.d("NAV-BAR", "Change");
                selectedNavigationItem = newIndex;
                handleNavigationRequest(newIndex);
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(R.layout.fragment_navigation_holder, container, false);

        flNavigationContainer = rootView.findViewById(R.id.incNav);

        // Activity-scoped, so other screens can post updateTime to make this bar rebuild.
        navigationBarViewModel = ViewModelProviders.of(getActivity()).get(NavigationBarViewModel.class);
        if (getArguments() != null) {
            deeplink = getArguments().getString(ARG_DEEPLINK);
            deeplinkId = getArguments().getInt(ARG_DEEPLINK_ID);
        }

        // Saved state overrides the arguments. Its deep link is whatever was still unconsumed when
        // the state was saved.
        if (savedInstanceState != null) {
            firstRun = savedInstanceState.getBoolean("firstRun");
            selectedNavigationItem = savedInstanceState.getInt("selectedNavigationItem");
            deeplink = savedInstanceState.getString(ARG_DEEPLINK, null);
            deeplinkId = savedInstanceState.getInt(ARG_DEEPLINK_ID, 0);
        }

        setContentId(R.id.flContent);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        // One-shot preference flag. It forces tab 3 and is removed at once, so it affects only
        // this creation.
        if (prefs.getBoolean("_tutorialLoadWellbeing", false)) {
            selectedNavigationItem = 3;
            prefs.edit().remove("_tutorialLoadWellbeing").apply();
        }

        if (firstRun) {
            if (deeplink != null) {
                Log.d("DEEPLINK", "HandleNavigation deeplink is not null");
                handleDeeplinkNavigation();
            } else {
                Log.d("DEEPLINK", "HandleNavigation deeplink is null");
                handleNavigationRequest(selectedNavigationItem);
            }

            ((MainActivity)getActivity()).handleFirebaseTokenUpdate();
            // Cleared after the first navigation, and saved in onSaveInstanceState so a recreated
            // instance skips this block.
            firstRun = false;
        }

        setupNavigationBar(flNavigationContainer, selectedNavigationItem);

        // Bound to the view's lifecycle, so the observer goes away with the view. If updateTime
        // already holds a value, LiveData delivers it on observe and the bar is rebuilt once more.
        navigationBarViewModel.updateTime.observe(getViewLifecycleOwner(), new Observer<Long>() {
            @Override
            public void onChanged(Long aLong) {
                setupNavigationBar(flNavigationContainer, selectedNavigationItem);
            }
        });

        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        ((MainActivity)getActivity()).removeOnBackPressedListener(onBackPressedListener);
    }

    @Override
    public void onResume() {
        super.onResume();

        // A fresh listener is made on each resume and removed on pause, so the one removed is
        // always the one that was added.
        onBackPressedListener = new MainActivity.OnBackPressedListener() {
            @Override
            public boolean onBackPressed() {
                FragmentManager fm = getChildFragmentManager();
                // Pops one child entry and returns false. When the child stack is empty it returns
                // true, leaving the outcome to MainActivity.
                if (fm.getBackStackEntryCount() > 0) {
                    getChildFragmentManager().popBackStack();
                    return false;
                }

                return true;
            }
        };
        ((MainActivity)getActivity()).addOnBackPressedListener(onBackPressedListener);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("firstRun", firstRun);
        outState.putInt("selectedNavigationItem", selectedNavigationItem);
        outState.putString(ARG_DEEPLINK, deeplink);
        outState.putInt(ARG_DEEPLINK_ID, deeplinkId);
    }

    /**
     * Lets outside code switch tabs, and updates the bar highlight directly.
     */
    public void requestNavigation(int id) {
        handleNavigationRequest(id);
        NavigationBarUtil.setNavigationActive(flNavigationContainer, id);
    }

    public static class NavigationBarViewModel extends ViewModel {
        public MutableLiveData<Long> updateTime = new MutableLiveData<>();
    }
}
