package com.renlemex.renlemex.utils;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.Fragment;

import com.renlemex.renlemex.data.entity.dynamic.DynamicMetadata;
import com.renlemex.renlemex.data.entity.support.SupportService;
import com.renlemex.renlemex.fragment.audio.PodcastDetailFragment;
import com.renlemex.renlemex.fragment.challenges.ChallengeFragment;
import com.renlemex.renlemex.fragment.shared.DynamicPageFragment;
import com.renlemex.renlemex.fragment.shared.WebViewerFragment;
import com.renlemex.renlemex.fragment.support.SupportServiceListFragment;
import com.renlemex.renlemex.fragment.support.helpnow.breathing.BreathingIntroFragment;
import com.renlemex.renlemex.fragment.support.helpnow.breathing.BreathingLandingFragment;
import com.renlemex.renlemex.fragment.support.helpnow.hereandnow.HereAndNowContainerFragment;
import com.renlemex.renlemex.fragment.support.helpnow.pomodoro.PomodoroIntroFragment;
import com.renlemex.renlemex.fragment.wellbeing.habit.WellbeingHabitScheduleEditorFragment;

/**
 * Class to help deals with the logic of Well-being Service item actions
 */
public class ServiceUtils {

    /**
     * Static method to determine whether the given action can be represented natively by the
     * application
     *
     * @param action Action to use in generating a representation
     * @param data   Data associated with the action
     * @return Bundled action with either an Intent indicating how to perform External
     * Application representation or a Fragment to represent the action internally
     */
    public static ActionBundle resolveDefaultServiceItemAction(
            DynamicMetadata.DynamicRowDataAction action, DynamicMetadata.DynamicRowData data) {
        // Returns null for type "service", for unknown types, and when the field a type needs is
        // null, so callers must handle null. A null type throws below.
        ActionBundle bundle = null;

        if (action.getType().equals("service")) {
            // Nothing is returned for this type; the caller has to resolve it itself.
            Log.e("SERVICE", "Passed Service Action of type 'service', this must be handled in the calling Fragment or Activity due to the nature of Services.");
        } else if (action.getType().equals("appLink")) {
            //App Link
            if (action.getData().getAndroidUrl() != null) {
                bundle = new ActionBundle(new Intent(Intent.ACTION_VIEW, Uri.parse(action.getData().getAndroidUrl())));
            }
        } else if (action.getType().equals("podcast")) {
            //Podcast
            Bundle bundle1 = new Bundle();
            bundle1.putInt("_podcastId", action.getData().getPodcastId());

            Fragment fragment1 = new PodcastDetailFragment();
            fragment1.setArguments(bundle1);
            // Podcasts open in a new Activity (true), unlike website pages, which join the current
            // one.
            bundle = new ActionBundle(fragment1, true);
        } else if (action.getType().equals("phone")) {
            //Phone
            if (action.getData().getPhoneNumber() != null) {
                // ACTION_DIAL only opens the dialler with the number filled in. It places no call,
                // so no call permission is needed.
                Intent icallintent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel://" + action.getData().getPhoneNumber()));
                bundle = new ActionBundle(icallintent);
            }
        } else if (action.getType().equals("website")) {
            //Website
            if (action.getData().getUrl() != null) {
                Fragment fragment1 = WebViewerFragment.newInstance(action.getData().getUrl(), null, 2);

                // The extra flags are only added if newInstance attached an arguments Bundle.
                if (fragment1.getArguments() != null) {
                    fragment1.getArguments().putBoolean("_allowExternalBrowser", true);
                    fragment1.getArguments().putBoolean("_internaliseNonApiUrls", true);

                    fragment1.getArguments().putInt("_supportServiceId", action.getData().getServiceId());
                }

                bundle = new ActionBundle(fragment1, false);
            }
        } else if (action.getType().equals("email")) {
            //Email
            if (action.getData().getEmail() != null) {
                Intent emailIntent = new Intent(Intent.ACTION_SEND);
                emailIntent.setType("text/plain");
                // EXTRA_EMAIL takes a String array of recipients, not a single String.
                emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{action.getData().getEmail()});
                bundle = new ActionBundle(emailIntent);
            }
        }

        return bundle;
    }

    /**
     * Static method to obtain the action that the Well-being Service can perform
     *
     * @param service Service to resolve to an action where valid
     * @return Bundle containing the action to perform
     */
    public static ActionBundle resolveServiceAction(SupportService service) {
        ActionBundle bundle = null;

        // A null type id means a sublist and falls to the final else branch. A non-null id outside
        // 1 to 7 returns null.
        if (service.getTypeId() != null) {
            if (service.getTypeId() == 1) { // Native

                // Get different action types for this featureId from service.Data
                if (service.getData() != null && service.getData().has("featureID")) {
                    // getAsInt is not guarded here, so a non-numeric featureID throws to the
                    // caller.
                    int featureId = service.getData().get("featureID").getAsInt();

                    // Let's create a bundle for native services here
                    Bundle bundle1 = new Bundle();
                    Fragment fragment1 = null;

                    // Features 4 and 5 both open BreathingIntroFragment and differ only in _mode
                    // (1 or 2).
                    switch (featureId) {
                        case 5:
                            bundle1.putInt("_mode", 2);

                            fragment1 = new BreathingIntroFragment();
                            break;
                        case 4:
                            bundle1.putInt("_mode", 1);

                            fragment1 = new BreathingIntroFragment();
                            break;
                        case 3:
                            fragment1 = new HereAndNowContainerFragment();
                            break;
                        case 2:
                            fragment1 = new BreathingLandingFragment();
                            break;
                        case 1:
                            fragment1 = new PomodoroIntroFragment();
                            break;
                    }

                    if (fragment1 != null) {
                        fragment1.setArguments(bundle1);
                    }

                    // Runs even when featureId matched no case, which gives a bundle with neither
                    // a fragment nor an intent. A non-null result therefore does not guarantee a
                    // fragment.
                    bundle = new ActionBundle(fragment1, true);
                }
            } else if (service.getTypeId() == 2) {
                // WebView
                if (service.getData() != null && service.getData().has("url")) {
                    String url = service.getData().get("url").getAsString();

                    if (url != null) {
                        bundle = new ActionBundle(WebViewerFragment.newInstance(url, service.getTitle(), 2, 1,  service), false);
                    }
                }
            } else if (service.getTypeId() == 3) {
                // Podcast Detail
                int podcastId = -1;

                if (service.getData() != null && service.getData().has("podcastID")) {
                    try {
                        // Reading through getAsString accepts the id as a JSON number or a string.
                        // Example: "12" gives 12, while "abc" is caught and leaves -1. Any id of 0
                        // or below yields no bundle.
                        podcastId = Integer.parseInt(service.getData().get("podcastID").getAsString());
                    } catch (Exception ignored) {
                        ignored.printStackTrace();
                    }

                    if (podcastId > 0) {
                        Bundle bundle1 = new Bundle();
                        bundle1.putInt("_podcastId", podcastId);

                        Fragment fragment1 = new PodcastDetailFragment();
                        fragment1.setArguments(bundle1);

                        bundle = new ActionBundle(fragment1, false);
                    }
                }
            } else if (service.getTypeId() == 4) {
                // Dynamic Page
                Bundle bundle1 = new Bundle();
                // No data check is made for this type; only the service id is passed on.
                bundle1.putInt("_serviceId", service.getId());

                Fragment fragment1 = new DynamicPageFragment();
                fragment1.setArguments(bundle1);

                bundle = new ActionBundle(fragment1, false);
            } else if (service.getTypeId() == 5) {
                // Challenges
                int challengeId = -1;

                if (service.getData() != null && service.getData().has("id")) {
                    try {
                        // Same parsing rule as podcastID: an unparsable or non-positive id gives
                        // no bundle.
                        challengeId = Integer.parseInt(service.getData().get("id").getAsString());
                    } catch (Exception ignored) {
                        ignored.printStackTrace();
                    }

                    if (challengeId > 0) {
                        Bundle bundle1 = new Bundle();
                        bundle1.putInt("_challengeId", challengeId);

                        Fragment fragment1 = new ChallengeFragment();
                        fragment1.setArguments(bundle1);

                        bundle = new ActionBundle(fragment1, false);
                    }
                }
            } else if (service.getTypeId() == 6) {
                // App Link
                if (service.getData() != null && service.getData().has("url")) {
                    String url = service.getData().get("url").getAsString();

                    if (url != null) {
                        Intent urlIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        bundle = new ActionBundle(urlIntent);
                    }
                }
            } else if (service.getTypeId() == 7) {
                // Habit schedule editor
                if (service.getData() != null && service.getData() != null && service.getData().has("id")) {
                    int actionId = -1;

                    try {
                        actionId = Integer.parseInt(service.getData().get("id").getAsString());
                    } catch (Exception ignored) {
                        ignored.printStackTrace();
                    }

                    if (actionId > 0) {
                        Bundle bundle1 = new Bundle();
                        bundle1.putInt("_habitId", actionId);

                        Fragment fragment1 = new WellbeingHabitScheduleEditorFragment();
                        fragment1.setArguments(bundle1);

                        bundle = new ActionBundle(fragment1, false);
                    }
                }
            }
        } else {
            // Sublist
            Bundle bundle1 = new Bundle();
            // The list fragment is keyed by this service's section type id and its own id.
            bundle1.putInt("_supportServiceTypeId", service.getSectionTypeId());
            bundle1.putInt("_supportServiceId", service.getId());

            Fragment fragment1 = new SupportServiceListFragment();
            fragment1.setArguments(bundle1);

            bundle = new ActionBundle(fragment1, false);
        }

        return bundle;
    }

    /**
     * Class to represent a Bundle to contain either an action to perform or the result of a previous
     * action
     */
    public static class ActionBundle {
        /**
         * The constructors set either the intent or the fragment, never both. Intent bundles leave
         * useActivity false.
         */
        private Intent intent;
        private Fragment fragment;
        private boolean useActivity;

        /**
         * Create a new Action Bundle based on an internal Intent
         *
         * @param intent Intent to store as an Intent-Action
         */
        public ActionBundle(Intent intent) {
            this.intent = intent;
        }

        /**
         * Create a new Action Bundle based on an internal Fragment
         *
         * @param fragment    Fragment to load as an Intent-Action
         * @param useActivity True if the action should create a new Activity with the Fragment
         *                    loaded as the default, False if the Fragment should register itself as
         *                    part of an existing Activity
         */
        public ActionBundle(Fragment fragment, boolean useActivity) {
            this.fragment = fragment;
            this.useActivity = useActivity;
        }

        /**
         * Return the Fragment stored within this Action Bundle
         *
         * @return Fragment stored within this Action Bundle
         */
        public Fragment getFragment() {
            return fragment;
        }

        /**
         * Return the Intent stored within this Action Bundle
         *
         * @return Intent stored within this Activity Bundle
         */
        public Intent getIntent() {
            return intent;
        }

        /**
         * Return whether the Fragment stored within this Action Bundle should be loaded in a new
         * Activity instance (true), or become part of the existing Activity (false).
         *
         * @return True if the Fragment should be loaded within a new Activity instance, False if the
         * Fragment should become part of the existing Activity instance
         */
        public boolean getUseActivity() {
            return useActivity;
        }
    }
}
