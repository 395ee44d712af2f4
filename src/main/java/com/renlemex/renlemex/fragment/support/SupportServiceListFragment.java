/*
 * Builds and shows a vertical list of support services for one section type and an optional
 * parent, using a local Realm cache that a network refresh replaces. onResume starts a network
 * fetch whose response is posted to a ViewModel LiveData. Its observer replaces the cached rows
 * for this section and parent, and the live Realm query then rebuilds the flat items list through
 * addServicesToList; SupportAdapter renders that list by view type, with a nested CarouselAdapter
 * for each row whose data has a carouselSize. Podcast cards in carousels are then checked one at a
 * time against the server, each result is stored as a CompletedPod, and the final list of
 * completed ids is posted so bound rows can show a tick. Clicks and deeplinks go through
 * handleClick, which either starts an intent or navigates through the parent fragment or the
 * activity.
 */
package com.renlemex.renlemex.fragment.support;

import android.content.SharedPreferences;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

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
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;

import com.google.android.material.snackbar.Snackbar;
import com.renlemex.renlemex.R;
import com.renlemex.renlemex.activity.MainActivity;
import com.renlemex.renlemex.data.entity.ListItem;
import com.renlemex.renlemex.data.entity.support.CompletedPod;
import com.renlemex.renlemex.data.entity.support.SupportService;
import com.renlemex.renlemex.data.network.json.support.SupportServiceResponse;
import com.renlemex.renlemex.data.network.json.support.SupportServicesResponse;
import com.renlemex.renlemex.data.network.json.wellbeing.podcast.PodcastVerifyCompleteResponse;
import com.renlemex.renlemex.fragment.audio.PodcastDetailFragment;
import com.renlemex.renlemex.fragment.shared.NavigableFragment;
import com.renlemex.renlemex.fragment.support.offers.OfferListFragment;
import com.renlemex.renlemex.navigator.Navigator;
import com.renlemex.renlemex.utils.ServiceUtils;

import io.realm.RealmQuery;
import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.RealmResults;
import io.realm.Sort;
import io.realm.Realm;
import io.realm.RealmChangeListener;

import java.util.ArrayList;
import java.util.List;

/**
 * This fragment shows SupportService objects in a vertical list. Items are displayed depending on their TypeId
 * and optional Data Json object that might be contained within them.
 * It is initialised by giving the sectionTypeId, which is used to pull the correct SupportService objects,
 * as well as an optional parentId (which can be null). The parentId is used to build the list and also to create
 * the fragment title.
 */
public class SupportServiceListFragment extends Fragment {

    /**
     * Values for ARG_NAVIGATION_TYPE, read in onCreateView. NONE leaves the toolbar with no
     * navigation icon and no listener. BACK shows a back arrow and CLOSE a close icon, and both
     * call the activity's onBackPressed when tapped. defaultNavigate forces BACK on any list
     * fragment it opens in place.
     */
    public static final int NAVIGATION_TYPE_NONE = 0;
    public static final int NAVIGATION_TYPE_BACK = 1;
    public static final int NAVIGATION_TYPE_CLOSE = 2;
    /**
     * Argument keys read in onCreateView. For the parent id, the key's presence decides whether
     * parentId is set, not its value, so a bundle without the key keeps parentId null and shows
     * the top level of the section.
     */
    public static final String ARG_SUPPORT_SERVICE_TYPE_ID = "_supportServiceTypeId";
    public static final String ARG_SUPPORT_SERVICE_PARENT_ID = "_supportServiceId";
    public static final String ARG_NAVIGATION_TYPE = "_navigationType";
    /**
     * Bundle key under which carouselPositions is written in onSaveInstanceState and read back in
     * onCreateView.
     */
    private static final String CAROUSEL_POSITIONS = "_carouselPositions";
    /**
     * ARG_DEEPLINK_ID holds an id to open on view creation. When ARG_DEEPLINK is also present, the
     * id is passed on as a podcast id to PodcastDetailFragment. Otherwise it is treated as a
     * service id, fetched and clicked. The arguments are removed once the deeplink is handled, so
     * a recreated view does not repeat the navigation.
     */
    public static final String ARG_DEEPLINK_ID = "_deeplinkId";
    public static final String ARG_DEEPLINK = "_deeplink";

    /**
     * Base back stack tag. OfferListFragment is pushed with it unchanged, while defaultNavigate
     * appends an underscore and the parentId.
     */
    public static final String BACKSTACK_TAG = "_supportServiceListFragment";

    private Toolbar tbToolbar;
    private RecyclerView rvItems;
    private TextView tvEmptyMessage;
    private Button btnEmptyRetry;
    private FrameLayout flBlocker;
    private SupportAdapter adapter;
    private LinearLayoutManager layoutManager;
    /**
     * Flat list of rows that SupportAdapter renders. addServicesToList clears and refills it on
     * every rebuild. Its indexes are also the indexes into carouselPositions, so a row and its
     * saved scroll offset share one index.
     */
    private ArrayList<ListItem> items = new ArrayList<>();
    /**
     * Handler on the main looper, created in onCreateView. Worker threads post Realm writes, list
     * changes and the next verification step through it, because the fragment's Realm instance and
     * its views belong to the main thread.
     */
    private Handler handler;
    /**
     * Opened in onCreateView only while still null, and closed and nulled in onDestroy. All
     * queries and async transactions in this class are started from the main thread on this
     * instance.
     */
    private Realm realm;
    /**
     * Live async query for this section and parent, created once by getServicesFromDatabase. Its
     * change listener calls addServicesToList whenever the matching rows change. It is cleared in
     * onDestroy together with the Realm it belongs to.
     */
    private RealmResults<SupportService> servicesResults;
    /**
     * Makes setupObservers run only on the first onResume, so observers are not added again on
     * later resumes. onDestroy resets it.
     */
    private boolean observersSetUp = false;
    /**
     * sectionTypeId and parentId pick the SupportService rows that are queried, replaced and
     * fetched from the network. parentId stays null for the top level of a section.
     */
    private int sectionTypeId;
    private Integer parentId = null;
    /**
     * navigationType keeps NONE unless an argument supplies BACK or CLOSE.
     */
    private int navigationType = NAVIGATION_TYPE_NONE;
    /**
     * Default shared preferences. The _authToken stored there is handed to the activity's token
     * refresh when a request returns 503.
     */
    private SharedPreferences sp;
    /**
     * Pixel size of R.dimen.padding_large, read in onCreateView. SupportDecoration uses one and a
     * half times this value below the last row.
     */
    private int paddingLarge;
    /**
     * Fragment-scoped ViewModel. Its LiveData carries network results from worker threads to
     * observers on the main thread.
     */
    private SupportServiceViewModel supportServiceViewModel;
    /**
     * View type ids returned by the ListItem subclasses. SupportAdapter inflates 1 to 6 and
     * CarouselAdapter inflates 7 to 11; each adapter returns null for ids outside its own range.
     */
    private final int TYPE_OPTION = 1;
    private final int TYPE_IMAGE_HEADER = 2;
    private final int TYPE_SECTION_HEADER = 3;
    private final int TYPE_CAROUSEL = 4;
    private final int TYPE_IMAGE_OPTION = 5;
    private final int TYPE_TITLE_ITEM = 6;
    private final int TYPE_LARGE_CAROUSEL = 7;
    private final int TYPE_MEDIUM_CAROUSEL = 8;
    private final int TYPE_SMALL_CAROUSEL = 9;
    private final int TYPE_EXTRA_LARGE_CAROUSEL = 10;
    private final int TYPE_LOADING = 11;
    /**
     * State for podcast verification. verifyPods holds the podcast ids of carousel cards collected
     * during a rebuild. podNum is the index of the id being checked. completedPods gathers the ids
     * the server reports as completed. The whole list is posted to the ViewModel once the chain
     * passes the last id.
     */
    private ArrayList<Integer> verifyPods = new ArrayList<>();
    private ArrayList<Integer> completedPods = new ArrayList<>();
    private int podNum = 0;
    /**
     * Display width in pixels, captured in onCreateView. The carousel card holders size their
     * image and text containers from it when they are constructed.
     */
    private int screenWidth = 0;
    /**
     * Last horizontal scroll index for each outer row, indexed by position in items; rows that are
     * not carousels keep a 0 placeholder. The list is only padded, never trimmed, and it survives
     * recreation through the saved state bundle.
     */
    private ArrayList<Integer> carouselPositions = new ArrayList<>();
    /**
     * Deeplink state taken from the arguments. A deeplinkId of 0 means there is nothing to open,
     * and handleClick resets it to 0 on every click.
     */
    private int deeplinkId = 0;
    private String deeplink;

    /**
     * Add SupportService objects to the display list and refresh the adapter.
     *
     * @param services The services to display
     */
    private void addServicesToList(final List<SupportService> services) {

        // The Realm change listener can deliver a rebuild after the fragment has been detached.
        // getString and the empty-state views below need an attached fragment, so such rebuilds
        // are dropped.
        if (!isAdded()) return;

        items.clear();  // Clear the current list

        // Both verification lists are rebuilt from scratch, because the chain started at the end
        // of this method restarts for the new set of podcast ids.
        completedPods.clear();
        verifyPods.clear();

        // Only the top level of section type 2 gets the fixed image header, and it is always the
        // first row. Its button opens OfferListFragment through the parent fragment when there is
        // one, and otherwise through the activity.
        if (sectionTypeId == 2 && parentId == null) {
            Log.d("SUPPORT", "IMAGE HEADER ITEM");
            items.add(new ImageHeaderItem("file:///android_asset/images/money_header.png", getString(R.string.support_money_daily_savings), getString(R.string.support_money_daily_savings_label), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Navigator.Builder builder;
                    if (getParentFragment() != null) {
                        // The cast requires the parent fragment to implement NavigableFragment.
                        builder = Navigator.Builder((NavigableFragment) getParentFragment());
                    } else {
                        builder = Navigator.Builder(getActivity());
                    }

                    // Offers open with transition preset 1 under the plain back stack tag, without
                    // the parent id suffix that defaultNavigate adds.
                    builder.setFragment(new OfferListFragment()).setBackstackTag(BACKSTACK_TAG).setTransitionPreset(1).navigate();
                }
            }));
        }

        // With a parent, a title row built from the stored parent service comes next, after any
        // image header and before the service rows.
        if (parentId != null) {
            RealmQuery<SupportService> lQuery = realm.where(SupportService.class);
            lQuery.equalTo("id", parentId);
            SupportService parent = lQuery.findFirst();

            // Set service title as first item
            TitleItem titleItem = new TitleItem(parent);
            items.add(titleItem);
        }

        // A non-empty result hides the empty message and retry button, and an empty one shows
        // them. Service rows follow the query order, which is sectionOrder and then order.
        if (services.size() > 0) {
            tvEmptyMessage.setVisibility(View.GONE);
            btnEmptyRetry.setVisibility(View.GONE);

            String currentSectionName = null;

            // Each valid service becomes at most one row, chosen in this order: a carousel when
            // its data has carouselSize, an option row when it has no image URL, and otherwise an
            // image option row. Service objects that are no longer valid in Realm are skipped.
            for (int i = 0; i < services.size(); i++) {
                final SupportService service = services.get(i);
                // The service's JSON is parsed before any getData call in this iteration.
                service.parseJson();

                if (service.isValid()) {
                    // A header is added each time the section title differs from the last title
                    // seen, so titles A, A, B, A give headers A, B, A. A null title adds no header
                    // and leaves the last title unchanged.
                    if (service.getSectionTitle() != null && !service.getSectionTitle().equals(currentSectionName)) {
                        items.add(new SectionHeaderItem(service.getSectionTitle()));
                        Log.d("SUPPORT", "section header: " + service.getSectionTitle());
                        currentSectionName = service.getSectionTitle();
                    }

                    // The children of a carousel are the rows of the same section whose parentId
                    // is this service's id, sorted the same way as the main query.
                    if (service.getData() != null && service.getData().has("carouselSize")) {
                        // Create carousel items from child services
                        RealmQuery<SupportService> query = realm.where(SupportService.class);
                        query.equalTo("sectionTypeId", sectionTypeId);
                        query.equalTo("parentId", service.getId());
                        query.sort(new String[] {"sectionOrder", "order"}, new Sort[] {Sort.ASCENDING, Sort.ASCENDING});
                        RealmResults<SupportService> childResults = query.findAllAsync();

                        ArrayList<ListItem> carouselItems = new ArrayList<>();

                        for (SupportService carouselService : childResults) {
                            // Iteration stops at the first child that is no longer valid, so any
                            // children after it are left out of the carousel.
                            if (!carouselService.isValid()) break;

                            boolean showTick = false;

                            // A podcast card (type 3 with a podcastID in its data) starts with a
                            // tick when the local CompletedPod table already marks it completed.
                            if (carouselService.getTypeId() != null) {
                                if (carouselService.getTypeId() == 3 && carouselService.getData() != null && carouselService.getData().has("podcastID")) {
                                    int podcastId = carouselService.getData().get("podcastID").getAsInt();

                                    // Only a CompletedPod row whose completed value is 1 counts; a
                                    // row holding any other value leaves the tick off.
                                    RealmQuery<CompletedPod> cpQuery = realm.where(CompletedPod.class);
                                    cpQuery.equalTo("podId", podcastId);
                                    cpQuery.equalTo("completed", 1);
                                    RealmObject cPod = cpQuery.findFirst();

                                    if (cPod != null) {
                                        showTick = true;
                                    }
                                    Log.d("SUPPORT_PODCAST", "podcastID: " + podcastId + " :: showTick: " + showTick);
                                    // The id is queued whether or not it is already ticked, so the
                                    // server result can update the stored flag. An id that appears
                                    // in two carousels is queued, and checked, twice.
                                    verifyPods.add(podcastId);
                                }
                            }

                            // carouselSize selects one card layout for every child of the
                            // carousel: 1 is extra large, 2 large, 3 medium and 4 small. Any other
                            // value adds no cards, but the carousel row itself is still added
                            // below.
                            if (service.getData() != null) {
                                if (service.getData().get("carouselSize").getAsInt() == 1) {
                                    Log.d("SUPPORT", "Extra large size item. Title: " + carouselService.getTitle() + " :: showTick: " + showTick);
                                    carouselItems.add(new ExtraLargeCarouselItem(carouselService, showTick, SupportServiceListFragment.this));
                                } else 
                                if (service.getData().get("carouselSize").getAsInt() == 2) {
                                    Log.d("SUPPORT", "Large carousel size item. Title: " + carouselService.getTitle() + " :: showTick: " + showTick);
                                    carouselItems.add(new LargeCarouselItem(carouselService, showTick, SupportServiceListFragment.this));

                                } else if (service.getData().get("carouselSize").getAsInt() == 3) {
                                    Log.d("SUPPORT", "Medium carousel size item. Title: " + carouselService.getTitle() + " :: showTick: " + showTick);
                                    carouselItems.add(new MediumCarouselItem(carouselService, showTick, SupportServiceListFragment.this));
                                } else if (service.getData().get("carouselSize").getAsInt() == 4) {
                                    Log.d("SUPPORT", "Small carousel item. Title: " + carouselService.getTitle() + " :: showTick: " + showTick);
                                    carouselItems.add(new SmallCarouselItem(carouselService, showTick, SupportServiceListFragment.this));
                                }
                            }
                        }

                        // Create and add carousel item
                        items.add(new CarouselItem(carouselItems, service, 0));
                    } else if (service.getImageUrl() == null) {
                        // A service with neither a carousel size nor an image URL becomes a plain
                        // option row.
                        items.add(new OptionItem(service));
                    } else {

                        boolean showTick = false;

                        // A standalone image row only reads the local completed flag. Its podcast
                        // id is not queued in verifyPods, although its bound holder still watches
                        // completedPodsList.
                        if (service.getTypeId() != null) {
                            if (service.getTypeId() == 3 && service.getData() != null && service.getData().has("podcastID")) {
                                int podcastId = service.getData().get("podcastID").getAsInt();

                                RealmQuery<CompletedPod> cpQuery = realm.where(CompletedPod.class);
                                cpQuery.equalTo("podId", podcastId);
                                cpQuery.equalTo("completed", 1);
                                RealmObject cPod = cpQuery.findFirst();

                                if (cPod != null) {
                                    showTick = true;
                                }
                            }
                        }

                        items.add(new ImageOptionItem(service, showTick, SupportServiceListFragment.this));
                    }
                }
            }

            // Set once any services have been shown. After that, an offline attempt in
            // getServicesFromNetwork no longer triggers its own database read.
            alreadyShowingList = true;
        } else {
            tvEmptyMessage.setVisibility(View.VISIBLE);
            btnEmptyRetry.setVisibility(View.VISIBLE);
        }

        // Pads carouselPositions with zeros until it has at least one entry per row. For 5 rows
        // and 2 saved entries, three zeros are appended and the two saved offsets keep their
        // indexes. Entries beyond the current row count are kept.
        for (int i = 0; i < items.size(); i++) {
            if (carouselPositions.size() < items.size()) {
                carouselPositions.add(Integer.valueOf(0));
            }
        }

        // Starts the sequential verification at index 0. Each step starts the next through
        // moveToVerifyNextPodcast, so only one request is in flight at a time.
        if (verifyPods.size() > 0) {
            podNum = 0;
            verifyPodcastCompleted(verifyPods.get(podNum));
        }

        // The whole list was rebuilt, so everything is redrawn. Bound carousels create new
        // adapters and re-read carouselPositions for their offset.
        adapter.notifyDataSetChanged();
    }

    /**
     * Becomes true after the first non-empty rebuild and is not reset anywhere in this class;
     * getServicesFromNetwork reads it when offline.
     */
    private boolean alreadyShowingList = false;

    /**
     * Navigates to the given fragment. When the target is another SupportServiceListFragment, a back
     * navigation argument is added to it so that it shows a back button.
     *
     * @param fragment    The fragment to navigate to
     * @param useActivity Whether to navigate through the activity instead of the parent fragment, using a
     *                    different transition.
     */
    private void defaultNavigate(final Fragment fragment, boolean useActivity) {
        // If Fragment is not attached, disallow navigation action
        if (!isAdded()) return;

        // Navigate
        int transitionType = 1;
        // Activity navigation uses transition preset 4 and everything else uses 1. Only in-place
        // navigation to another list fragment has its navigation type forced to BACK. The target's
        // existing argument bundle is reused when it has one, so its section and parent ids are
        // kept.
        if (useActivity) {
            transitionType = 4;
        } else if (fragment instanceof SupportServiceListFragment) {
            // Add navigation argument to fragment before navigating, forcing the standard navigation
            // behaviour
            Bundle args = fragment.getArguments();
            if (args == null) {
                args = new Bundle();
            }
            args.putInt(ARG_NAVIGATION_TYPE, NAVIGATION_TYPE_BACK);
            fragment.setArguments(args);
        }

        // Navigate through the parent fragment if possible, otherwise through the activity
        Navigator.Builder builder;
        // useActivity skips the parent fragment even when one exists. The cast requires a parent
        // fragment to implement NavigableFragment.
        if (getParentFragment() != null && !useActivity) {
            builder = Navigator.Builder((NavigableFragment) getParentFragment());
        } else {
            builder = Navigator.Builder(getActivity());
        }

        // The tag includes the parent id. For example, parentId 12 gives
        // _supportServiceListFragment_12, and a null parentId gives
        // _supportServiceListFragment_null.
        builder.setFragment(fragment).setBackstackTag(BACKSTACK_TAG + "_" + parentId).setTransitionPreset(transitionType).navigate();
    }

    /**
     * Method to get a SupportService from the local db, falling back to the network, before handling a
     * click on it as usual.
     */
    private void getLinkedService() {
        Log.d("DEEPLINK", "Get linked service");
        // Looks up deeplinkId in the local database first. On a hit, the deeplink state is cleared
        // before the click so it is not handled twice. On a miss, the service is fetched from the
        // network instead.
        RealmQuery<SupportService> lQuery = realm.where(SupportService.class);
        lQuery.equalTo("id", deeplinkId);
        RealmObject service = lQuery.findFirst();
        if (service != null) {
            SupportService support = (SupportService) service;
            deeplinkId = 0;
            getArguments().remove(ARG_DEEPLINK_ID);
            handleClick(support);
        } else {
            getLinkedServiceFromNetwork();
        }
    }

    /**
     * Method to get a SupportService from the network, store it in the db and then handle a click
     * on it as usual.
     */
    private void getLinkedServiceFromNetwork() {
        Log.d("DEEPLINK", "getLinkedServiceFromNetwork");

        // Guard before the MainActivity cast and the network calls that need the activity.
        if (!isAdded()) return;

        final MainActivity activity = (MainActivity) getActivity();
        // The blocking request runs on a new thread. The Realm write and the click are posted back
        // to the main thread, because the fragment's Realm instance is bound to that thread.
        if (activity.getNetworking().isNetworkAvailable()) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // deeplinkId is read when the thread runs, not when it was started.
                    final SupportServiceResponse lResponse = activity.getNetworking().getSupportService(deeplinkId);

                    // A null response, or an error with a code other than 503, ends the attempt
                    // with no feedback to the user.
                    if (lResponse != null) {
                        if (lResponse.isSuccess()) {
                            // Handle success
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    Log.d("DEEPLINK", "get service from network");
                                    // The JSON is initialised on the response's service object
                                    // before that object is written to Realm and passed to
                                    // handleClick.
                                    lResponse.getData().getService().initialiseJson();
                                    realm.executeTransactionAsync(new Realm.Transaction() {
                                        @Override
                                        public void execute(Realm transactionRealm) {
                                            transactionRealm.insertOrUpdate(lResponse.getData().getService());
                                        }
                                    }, new Realm.Transaction.OnSuccess() {
                                        @Override
                                        public void onSuccess() {
                                            // The id and the argument are cleared only after the
                                            // write succeeds. If the write fails, the argument is
                                            // still present the next time the view is created.
                                            deeplinkId = 0;
                                            getArguments().remove(ARG_DEEPLINK_ID);
                                            handleClick(lResponse.getData().getService());
                                        }
                                    }, new Realm.Transaction.OnError() {
                                        @Override
                                        public void onError(Throwable error) {
                                            // A failed write only logs the error; no click
                                            // follows.
                                            Log.e("Error", String.valueOf(error));
                                        }
                                    });
                                }
                            });
                        } else {
                            // Handle error
                            if (lResponse.getError().getCode() == 503) {
                                String token = sp.getString("_authToken", "");
                                if (isAdded()) {
                                    activity.handleRefreshTokenRequest(token, false, new Runnable() {
                                        @Override
                                        public void run() {
                                            getLinkedServiceFromNetwork();
                                        }
                                    });
                                }
                            }
                        }
                    }
                }
            }).start();
        } else {
            // Offline, the user sees only a short snackbar, and the deeplink arguments stay in
            // place.
            Snackbar.make(getActivity().findViewById(android.R.id.content), "Could not retrive service", Snackbar.LENGTH_SHORT).show();
        }
    }

    /**
     * Method to get a placeholder colour based on service type id.
     *
     * @param service The service for which to get a placeholder colour
     */
    private Drawable getPlaceholderColour(SupportService service) {
        Drawable placeholderColour;

        // Type ids 1 to 5 each have their own background. Any other non-null id, for example 9,
        // falls back to the type 6 background, and a null id uses type 0.
        if (service.getTypeId() != null) {
            if (service.getTypeId().intValue() == 1) {
                placeholderColour = getResources().getDrawable(R.drawable.bg_carousel_type_1);
            } else if (service.getTypeId().intValue() == 2) {
                placeholderColour = getResources().getDrawable(R.drawable.bg_carousel_type_2);
            } else if (service.getTypeId().intValue() == 3) {
                placeholderColour = getResources().getDrawable(R.drawable.bg_carousel_type_3);
            } else if (service.getTypeId().intValue() == 4) {
                placeholderColour = getResources().getDrawable(R.drawable.bg_carousel_type_4);
            } else if (service.getTypeId().intValue() == 5) {
                placeholderColour = getResources().getDrawable(R.drawable.bg_carousel_type_5);
            } else {
                placeholderColour = getResources().getDrawable(R.drawable.bg_carousel_type_6);
            }
        } else {
            placeholderColour = getResources().getDrawable(R.drawable.bg_carousel_type_0);
        }

        return placeholderColour;
    }

    /**
     * Method to get a placeholder image based on service type id.
     *
     * @param service The service for which to get a placeholder image
     */
    private Drawable getPlaceholderImage(SupportService service) {
        Drawable image;

        // Uses the same mapping as getPlaceholderColour: 1 is the native feature icon, 2 website,
        // 3 podcast, 4 page and 5 challenge service. Any other non-null id gets the video icon and
        // a null id the submenu icon.
        if (service.getTypeId() != null) {
            if (service.getTypeId().intValue() == 1) {
                image = getResources().getDrawable(R.drawable.ic_dynamic_native_feature);
            } else if (service.getTypeId().intValue() == 2) {
                image = getResources().getDrawable(R.drawable.ic_dynamic_website);
            } else if (service.getTypeId().intValue() == 3) {
                image = getResources().getDrawable(R.drawable.ic_dynamic_podcast);
            } else if (service.getTypeId().intValue() == 4) {
                image = getResources().getDrawable(R.drawable.ic_dynamic_page);
            } else if (service.getTypeId().intValue() == 5) {
                image = getResources().getDrawable(R.drawable.ic_dynamic_challenge_service);
            } else {
                image = getResources().getDrawable(R.drawable.ic_dynamic_video);
            }
        } else {
            image = getResources().getDrawable(R.drawable.ic_dynamic_submenu);
        }

        return image;
    }

    /**
     * Method to get SupportService objects from the db. The query also sorts them according to
     * the sectionOrder and order value, respectively.
     */
    private void getServicesFromDatabase() {
        // The results below stay live, so later calls rebuild from them instead of adding
        // another listener.
        if (servicesResults != null) {
            addServicesToList(servicesResults);
            return;
        }
        // On the first call, the async query is built and kept in servicesResults. Its listener
        // fires once the query has loaded and again after every change to matching rows, including
        // the delete-and-insert done by the services observer.
        RealmQuery<SupportService> query = realm.where(SupportService.class);
        query.equalTo("sectionTypeId", sectionTypeId);
        query.equalTo("parentId", parentId);
        query.sort(new String[] {"sectionOrder", "order"}, new Sort[] {Sort.ASCENDING, Sort.ASCENDING});
        RealmResults<SupportService> results = query.findAllAsync();
        // The reference is stored before the listener is attached, so a second call, even one made
        // before the first load finishes, reuses this query instead of creating another.
        servicesResults = results;

        // Rebuild the list whenever the results change
        results.addChangeListener(new RealmChangeListener<RealmResults<SupportService>>() {
            @Override
            public void onChange(RealmResults<SupportService> resultCache) {
                addServicesToList(resultCache);
            }
        });
    }

    /**
     * Method to make a network call for SupportService objects. This call has no parameters since
     * it gets initialised with the correct parameters upon initialisation of the fragment.
     */
    private void getServicesFromNetwork() {

        // Guard before the MainActivity cast.
        if (!isAdded()) return;

        final MainActivity activity = (MainActivity) getActivity();
        if (activity.getNetworking().isNetworkAvailable()) {
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    // postValue is used because this runs off the main thread; the services
                    // observer receives the response on the main thread. sectionTypeId and
                    // parentId are read when the thread runs.
                    supportServiceViewModel.servicesResponse.postValue(activity.getNetworking().getSupportAppServices(sectionTypeId, parentId));
                }
            }, "SUPPORT_SERVICE_NETWORK_THREAD");

            thread.start();
        } else {
            // Offline, the database is read here only until a list has been shown. onResume also
            // reads the database on its own, whatever happens here.
            if (!alreadyShowingList) {
                getServicesFromDatabase();
            }
        }
    }

    /**
     * The UI displays certain items with click actions depending on what that item represents.
     * This method resolves the action for the service and performs it. This action might be to open
     * an activity using an intent or to navigate straight to a fragment.
     *
     * @param service The service that was clicked.
     */
    private void handleClick(SupportService service) {
        // Resetting deeplinkId here covers both normal clicks and clicks started by a deeplink.
        deeplinkId = 0;
        ServiceUtils.ActionBundle actionBundle = ServiceUtils.resolveServiceAction(service);
        // The resolved bundle carries either an intent, which takes priority, or a fragment
        // together with a flag that tells defaultNavigate to go through the activity. A null
        // bundle only logs an error.
        if (actionBundle != null) {
            if (actionBundle.getIntent() != null) {
                startActivity(actionBundle.getIntent());
            } else {
                Log.d("SERVICE", "defaultNavigate");
                defaultNavigate(actionBundle.getFragment(), actionBundle.getUseActivity());
            }
        } else {
            Log.e("SUPPORT-SERVICE", "Could not resolve Service action. This app may not be configured to handle this service type, feature or section.");
        }
    }

    /**
     * Move to next podcast in list of podcasts to verify.
     */
    private void moveToVerifyNextPodcast() {
        // Posted to the main thread, because this is called both from a Realm success callback and
        // directly from the verification thread, and podNum and the lists should change on one
        // thread. Example: with verifyPods [7, 9], the call after 7 sets podNum to 1 and checks 9;
        // the call after 9 sets podNum to 2 and posts completedPods.
        handler.post(new Runnable() {
            @Override
            public void run() {
                podNum++;
                if (podNum < verifyPods.size()) {
                    verifyPodcastCompleted(verifyPods.get(podNum));
                } else {
                    // The posted value is the completedPods list object itself, so observers that
                    // read the field and observers that read the argument see the same ids.
                    supportServiceViewModel.completedPodsList.postValue(completedPods);
                }
            }
        });
    }

    /**
     * Setup observers for ViewModel and it's contained live data objects.
     */
    private void setupObservers() {

        // The observers use the fragment as lifecycle owner, so they stay registered when the view
        // is recreated. The observersSetUp flag stops them from being added twice.
        supportServiceViewModel.parentService.observe(SupportServiceListFragment.this, new Observer<SupportService>() {
            @Override
            public void onChanged(SupportService service) {
                // The parent row drives the toolbar title. onCreateView seeds it from the
                // database, and a successful fetch posts the parent sent by the server.
                if (service != null) {
                    tbToolbar.setTitle(service.getTitle());
                }
            }
        });

        supportServiceViewModel.servicesResponse.observe(SupportServiceListFragment.this, new Observer<SupportServicesResponse>() {
            @Override
            public void onChanged(final SupportServicesResponse servicesResponse) {
                // Only a successful response whose data contains a services array skips the
                // immediate database read. Every other outcome falls through to
                // getServicesFromDatabase, including a 503 that also triggers a token refresh.
                if (servicesResponse != null) {
                    boolean loadFromDatabase = true;
                    if (servicesResponse.isSuccess()) {
                        // Handle success
                        if (servicesResponse.getData() != null) {
                            if (servicesResponse.getData().getServices() != null) {
                                // The replacement runs in one async transaction: the rows matching
                                // this section and parent are deleted, then the parent (if one was
                                // sent) and all returned services are inserted. Services the
                                // server no longer returns therefore disappear locally, and the
                                // live query sees one committed change.
                                realm.executeTransactionAsync(new Realm.Transaction() {
                                    @Override
                                    public void execute(Realm transactionRealm) {
                                        RealmQuery<SupportService> query = transactionRealm.where(SupportService.class);
                                        query.equalTo("parentId", parentId);
                                        query.equalTo("sectionTypeId", sectionTypeId);
                                        query.findAll().deleteAllFromRealm();

                                        RealmList<SupportService> supportServices = new RealmList<>();

                                        if (servicesResponse.getData().getParent() != null) {
                                            // Add parent service
                                            servicesResponse.getData().getParent().initialiseJson();
                                            supportServices.add(servicesResponse.getData().getParent());
                                        }

                                        for (int i = 0; i < servicesResponse.getData().getServices().length; i++) {
                                            // Each object's JSON is initialised before it is added
                                            // to the list, on the transaction's background thread.
                                            servicesResponse.getData().getServices()[i].initialiseJson();
                                            supportServices.add(servicesResponse.getData().getServices()[i]);
                                        }

                                        transactionRealm.insertOrUpdate(supportServices);
                                    }
                                }, new Realm.Transaction.OnSuccess() {
                                    @Override
                                    public void onSuccess() {
                                        // After the write, the parent is posted for the toolbar
                                        // title and the list is rebuilt. Once servicesResults
                                        // exists, that rebuild reads directly from the live
                                        // results.
                                        supportServiceViewModel.parentService.postValue(servicesResponse.getData().getParent());
                                        getServicesFromDatabase();
                                    }
                                });

                                // Set only on this path; the database read is then left to the
                                // transaction's success callback.
                                loadFromDatabase = false;
                            }
                        }
                    } else {
                        // Handle error
                        if (servicesResponse.getError() != null && servicesResponse.getError().getCode() == 503) {
                            String token = sp.getString("_authToken", "");
                            if (isAdded()) {
                                ((MainActivity) getActivity()).handleRefreshTokenRequest(token, false, new Runnable() {
                                    @Override
                                    public void run() {
                                        getServicesFromNetwork();
                                    }
                                });
                            }
                        } else if (servicesResponse.getError() != null) {
                            Snackbar.make(getView(), servicesResponse.getError().getDesc(), Snackbar.LENGTH_SHORT).show();
                        }
                    }

                    if (loadFromDatabase) {
                        getServicesFromDatabase();
                    }
                }
            }
        });

        supportServiceViewModel.podcastCompletedResponse.observe(SupportServiceListFragment.this, new Observer<PodcastVerifyCompleteResponse>() {
            @Override
            public void onChanged(PodcastVerifyCompleteResponse podcastVerifyCompleteResponse) {
                if (podcastVerifyCompleteResponse != null) {
                    if (podcastVerifyCompleteResponse.isSuccess()) {
                        // Handle success
                        if (podcastVerifyCompleteResponse.getData() != null) {
                            // A successful verify response is only logged here.
                            Log.d("SUPPORT_PODCAST", "podId: " + podcastVerifyCompleteResponse.getData().getPodcastID() + " :: completed: " + podcastVerifyCompleteResponse.getData().getCompleted());
                        }
                    } else {
                        // Handle error
                        if (podcastVerifyCompleteResponse.getError().getCode() == 503) {
                            String token = sp.getString("_authToken", "");
                            if (isAdded()) {
                                ((MainActivity) getActivity()).handleRefreshTokenRequest(token, false, new Runnable() {
                                    @Override
                                    public void run() {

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
     * Verify podcast status from a specific podcast.
     *
     * @param id The podcast id of the podcast to verify
     */
    private void verifyPodcastCompleted(final int id) {
        if (!isAdded()) return;

        final MainActivity activity = (MainActivity) getActivity();
        // Offline, nothing is scheduled, so the chain stops at this id and completedPodsList is
        // not posted.
        if (activity.getNetworking().isNetworkAvailable()) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Blocking request on a new thread. A null, failed or data-less response moves
                    // straight on to the next id.
                    final PodcastVerifyCompleteResponse response = activity.getNetworking().verifyPodcastCompleted(id);
                    if (response != null && response.isSuccess() && response.getData() != null) {
                        // Handle success
                        Log.d("SUPPORT_PODCAST", "podId: " + response.getData().getPodcastID() + " :: completed: " + response.getData().getCompleted());

                        // The list update and the Realm write run on the main thread through the
                        // handler.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // If the fragment has been detached, the result is dropped and the
                                // chain ends without posting.
                                if (!isAdded()) return;
                                // Only a completed value of 1 adds the id to the list, but the
                                // CompletedPod row is written whatever value comes back.
                                if (response.getData().getCompleted() == 1) {
                                    completedPods.add(response.getData().getPodcastID());
                                }

                                realm.executeTransactionAsync(new Realm.Transaction() {
                                    @Override
                                    public void execute(Realm transactionRealm) {
                                        // Upserts the local CompletedPod row for this podcast: an
                                        // existing row gets the new completed value, and otherwise
                                        // a new row is created. addServicesToList reads these rows
                                        // to set the starting tick on the next rebuild.
                                        RealmQuery<CompletedPod> cQuery = transactionRealm.where(CompletedPod.class);
                                        cQuery.equalTo("podId", response.getData().getPodcastID());
                                        RealmObject cPod = cQuery.findFirst();
                                        CompletedPod cPoddy;

                                        if (cPod != null) {
                                            cPoddy = (CompletedPod) cPod;
                                            cPoddy.setCompleted(response.getData().getCompleted());
                                        } else {
                                            cPoddy = new CompletedPod(response.getData().getPodcastID(), response.getData().getCompleted());
                                        }

                                        Log.d("SUPPORT_PODCAST", "cPod. ID: " + response.getData().getPodcastID() + " :: completed: " + response.getData().getCompleted());

                                        transactionRealm.insertOrUpdate(cPoddy);
                                    }
                                }, new Realm.Transaction.OnSuccess() {
                                    @Override
                                    public void onSuccess() {
                                        // The next id is checked only after this write succeeds.
                                        // The error callback only logs, so a failed write ends the
                                        // chain there.
                                        moveToVerifyNextPodcast();
                                    }
                                }, new Realm.Transaction.OnError() {
                                    @Override
                                    public void onError(Throwable error) {
                                        Log.e("ERROR", "error: " + error);
                                    }
                                });
                            }
                        });
                    } else {
                        // Failed responses advance the chain directly from this worker thread;
                        // moveToVerifyNextPodcast posts the step to the main thread itself.
                        moveToVerifyNextPodcast();
                    }
                }
            }).start();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Load layout
        super.onCreateView(inflater, container, savedInstanceState);
        View root = inflater.inflate(R.layout.fragment_common_recycler, container, false);

        // Initiate views
        tbToolbar = root.findViewById(R.id.tbToolbar);
        rvItems = root.findViewById(R.id.rvItems);
        tvEmptyMessage = root.findViewById(R.id.tvEmptyMessage);
        btnEmptyRetry = root.findViewById(R.id.btnEmptyRetry);
        flBlocker = root.findViewById(R.id.flBlocker);

        // Initiate handler
        handler = new Handler(Looper.getMainLooper());

        // Init preferences
        sp = PreferenceManager.getDefaultSharedPreferences(getActivity());

        // Set background colour
        root.setBackgroundColor(getResources().getColor(R.color.white));

        // Initiate Realm and ViewModel
        if (realm == null) {
            // The Realm is reused if it is still open, because onCreateView can run again for the
            // same instance before onDestroy has closed it.
            realm = Realm.getDefaultInstance();
        }
        // Scoped to this fragment, so the LiveData values are kept across configuration changes
        // along with the fragment's ViewModel store.
        supportServiceViewModel = ViewModelProviders.of(this).get(SupportServiceViewModel.class);

        // The display width is read here, before any carousel card holder is created, because
        // those holders size themselves in their constructors.
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        screenWidth = size.x;

        if (savedInstanceState != null) {
            // A restored list replaces the empty default and keeps the saved carousel offsets at
            // their row indexes.
            carouselPositions = savedInstanceState.getIntegerArrayList(CAROUSEL_POSITIONS);
        }

        if (getArguments() != null) {
            // Get SupportService typeId
            sectionTypeId = getArguments().getInt(ARG_SUPPORT_SERVICE_TYPE_ID, sectionTypeId);

            if (getArguments().containsKey(ARG_SUPPORT_SERVICE_PARENT_ID)) {
                parentId = getArguments().getInt(ARG_SUPPORT_SERVICE_PARENT_ID);
            }

            // Get navigation argument
            navigationType = getArguments().getInt(ARG_NAVIGATION_TYPE, navigationType);

            // deeplinkId defaults to 0, which means there is no deeplink, and deeplink defaults to
            // null.
            deeplinkId = getArguments().getInt(ARG_DEEPLINK_ID, 0);
            Log.d("DEEPLINK", "From getArguments: " + getArguments().getInt(ARG_DEEPLINK_ID, 0));
            deeplink = getArguments().getString(ARG_DEEPLINK, null);
        }
        Log.d("DEEPLINK", "SupportService. deeplinkId: " + deeplinkId);

        // Set LinearLayoutManager
        layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);

        // Initialise adapter and setup RecyclerView and decorators
        adapter = new SupportAdapter();
        rvItems.setLayoutManager(layoutManager);
        rvItems.setAdapter(adapter);
        // SupportDecoration adds the extra bottom padding under the last row.
        rvItems.addItemDecoration(new SupportDecoration());

        // Get padding
        paddingLarge = (int) getResources().getDimension(R.dimen.padding_large);

        // Set button depending on navigation argument
        if (navigationType != NAVIGATION_TYPE_NONE) {
            if (navigationType == NAVIGATION_TYPE_BACK) {
                tbToolbar.setNavigationIcon(R.drawable.ic_back);
            } else if (navigationType == NAVIGATION_TYPE_CLOSE) {
                tbToolbar.setNavigationIcon(R.drawable.ic_close_standard);
            }

            // Set navigation listener
            tbToolbar.setNavigationContentDescription(R.string.accessibility_back);
            // BACK and CLOSE share the same back-press action and accessibility label; only the
            // icon differs.
            tbToolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    getActivity().onBackPressed();
                }
            });
        }

        // If we have a parent ID, the toolbar title comes from the parent 'SupportService'; otherwise
        // it comes from the section type.
        if (parentId != null) {
            // Use the already stored parent SupportService if it exists.
            RealmQuery<SupportService> query = realm.where(SupportService.class);
            // Only a locally stored parent seeds the ViewModel. Otherwise the title waits for the
            // parent posted after a network fetch.
            query.equalTo("id", parentId);
            SupportService parentService = query.findFirst();

            if (parentService != null) {
                supportServiceViewModel.parentService.setValue(parentService);
            }
        } else {
            // A top-level list takes its title from the section type.
            tbToolbar.setTitle(SupportService.getServiceTypeTitle(getContext(), sectionTypeId));
        }

        // Setup standard empty message and retry action. Calls network request to try again.
        tvEmptyMessage.setText(R.string.support_service_empty_message);
        // Retry only starts the network fetch. The services observer then rebuilds the list from
        // the database.
        root.findViewById(R.id.btnEmptyRetry).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getServicesFromNetwork();
            }
        });

        // Deeplinks are handled when the view is created. With ARG_DEEPLINK present, the id is
        // passed as _podcastId to PodcastDetailFragment, and both arguments are removed first so
        // the navigation does not repeat. Without it, the service is fetched from the network and
        // clicked once it has been stored.
        if (deeplinkId > 0) {
            Log.d("DEEPLINK", "SupportServiceListFragment. id = " + deeplinkId);
            if (deeplink != null) {
                Bundle args = new Bundle();
                args.putInt("_podcastId", deeplinkId);
                Fragment podcastDetailFragment = new PodcastDetailFragment();
                podcastDetailFragment.setArguments(args);
                getArguments().remove(ARG_DEEPLINK);
                getArguments().remove(ARG_DEEPLINK_ID);
                defaultNavigate(podcastDetailFragment, false);
            } else {
                getLinkedServiceFromNetwork();
            }
        }

        return root;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closing the Realm invalidates servicesResults and every SupportService object read from
        // it. The fields are reset so that a later onCreateView and onResume on this instance open
        // a new Realm, build a new query and register the observers again.
        realm.close();
        realm = null;
        servicesResults = null;
        observersSetUp = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        // The view is painted white while paused; onResume sets it back to transparent one
        // main-loop pass later.
        if (getView() != null) {
            getView().setBackgroundColor(getResources().getColor(R.color.white));
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Set status bar colour
        ((MainActivity) getActivity()).setStatusBarColour(getResources().getColor(R.color.greyBackground), true);
        // Posted rather than applied directly, so the background becomes transparent only after
        // the current resume work has finished.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (getView() != null) {
                    getView().setBackgroundColor(getResources().getColor(android.R.color.transparent));
                }
            }
        });

        // Load current SupportServices from network and database
        getServicesFromNetwork();
        // The database read does not wait for the network request. setupObservers runs after both,
        // and only on the first resume.
        getServicesFromDatabase();

        // Setup observers
        if (!observersSetUp) {
            // A response posted before this point is not lost, because LiveData gives its latest
            // value to an observer when it is added and its owner is active.
            setupObservers();
            observersSetUp = true;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the carousel offsets for each row. The rows themselves are rebuilt from Realm.
        outState.putIntegerArrayList(CAROUSEL_POSITIONS, carouselPositions);
    }

    /**
     * ViewModel associated with this Fragment.
     */
    public static class SupportServiceViewModel extends ViewModel {
        /**
         * parentService and servicesResponse feed the observers in setupObservers.
         * completedPodsList is the broadcast that lets bound podcast rows show their tick. Values
         * set from worker threads go through postValue.
         */
        public MutableLiveData<SupportService> parentService = new MutableLiveData<>();
        public MutableLiveData<SupportServicesResponse> servicesResponse = new MutableLiveData<>();
        public MutableLiveData<PodcastVerifyCompleteResponse> podcastCompletedResponse = new MutableLiveData<>();
        public MutableLiveData<ArrayList<Integer>> completedPodsList = new MutableLiveData<>();
        public MutableLiveData<SupportServiceResponse> serviceResponse = new MutableLiveData<>();
    }

    /**
     * View holder for Option item.
     */
    private class OptionViewHolder extends RecyclerView.ViewHolder {
        /**
         * Views of a plain option row: title, optional subtitle and divider.
         */
        public TextView title;
        public TextView subtitle;
        public View divider;

        public OptionViewHolder(View view) {
            super(view);
            title = view.findViewById(R.id.tvTitle);
            subtitle = view.findViewById(R.id.tvSubtitle);
            divider = view.findViewById(R.id.vDivider);
        }
    }

    /**
     * View holder for ImageOption item.
     */
    private class ImageOptionViewHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public TextView subtitle;
        public View divider;
        public ImageView ivImage;
        public ImageView ivTick;
        /**
         * Observer registered on completedPodsList for the row currently bound. It is kept so that
         * the next bind can remove it before registering a new one.
         */
        private Observer<ArrayList<Integer>> observer;

        public ImageOptionViewHolder(View view) {
            super(view);
            title = view.findViewById(R.id.tvTitle);
            subtitle = view.findViewById(R.id.tvSubtitle);
            divider = view.findViewById(R.id.vDivider);
            ivImage = view.findViewById(R.id.ivImage);
            ivTick = view.findViewById(R.id.ivTick);
        }
    }

    /**
     * View holder for ImageHeader item.
     */
    private class ImageHeaderViewHolder extends RecyclerView.ViewHolder {
        public ImageView image;
        public TextView title;
        public Button button;

        public ImageHeaderViewHolder(View view) {
            super(view);
            image = view.findViewById(R.id.ivImage);
            title = view.findViewById(R.id.tvTitle);
            button = view.findViewById(R.id.btnButton);
        }
    }

    /**
     * View holder for SectionHeader item.
     */
    private class SectionHeaderViewHolder extends RecyclerView.ViewHolder {
        public TextView title;

        public SectionHeaderViewHolder(View view) {
            super(view);
            // The root view of the layout is itself the TextView, hence the cast.
            title = (TextView) view;
        }
    }

    /**
     * View holder for Carousel item.
     */
    private class CarouselViewHolder extends RecyclerView.ViewHolder {
        private TextView tvTitle;
        private TextView tvSeeAll;
        private TextView tvSubtitle;
        private RecyclerView rvItems;
        /**
         * A new horizontal layout manager and CarouselAdapter are created on every bind, along
         * with the scroll listener that records the offset; onViewRecycled removes that listener.
         */
        private LinearLayoutManager carouselLayoutManager;
        private CarouselAdapter carouselAdapter;
        private RecyclerView.OnScrollListener onScrollListener;
        private LinearLayout llTitleContainer;

        public CarouselViewHolder(View view) {
            super(view);
            tvTitle = view.findViewById(R.id.tvTitle);
            tvSeeAll = view.findViewById(R.id.tvSeeAll);
            tvSubtitle = view.findViewById(R.id.tvSubtitle);
            rvItems = view.findViewById(R.id.rvItems);
            llTitleContainer = view.findViewById(R.id.llTitleContainer);
        }
    }

    /**
     * View holder for Title item.
     */
    private class TitleViewHolder extends RecyclerView.ViewHolder {
        private ImageView ivImage;
        private TextView tvTitle;
        private TextView tvSubtitle;

        public TitleViewHolder(View view) {
            super(view);
            ivImage = view.findViewById(R.id.ivImage);
            tvTitle = view.findViewById(R.id.tvTitle);
            tvSubtitle = view.findViewById(R.id.tvSubtitle);
        }
    }

    /**
     * Option item model.
     */
    private class OptionItem extends ListItem {
        /**
         * Row for a service that has no image URL and is not a carousel.
         */
        private SupportService service;

        public OptionItem(SupportService service) {
            this.service = service;
        }

        @Override
        public int getViewType() {
            return TYPE_OPTION;
        }

        public SupportService getService() {
            return service;
        }
    }

    /**
     * ImageOption item model.
     */
    private class ImageOptionItem extends ListItem {
        /**
         * Row for a service with an image. showTick is the local completed flag read when the list
         * was built. fragment is the lifecycle owner for the completedPodsList observer and is
         * always this fragment.
         */
        private SupportService service;
        private boolean showTick;
        private Fragment fragment;

        public ImageOptionItem(SupportService service, boolean showTick, Fragment fragment) {
            this.service = service;
            this.showTick = showTick;
            this.fragment = fragment;
        }

        public boolean isShowTick() {
            return showTick;
        }

        @Override
        public int getViewType() {
            return TYPE_IMAGE_OPTION;
        }

        public SupportService getService() {
            return service;
        }

        public Fragment getFragment() {
            return fragment;
        }
    }

    /**
     * ImageHeader item model.
     */
    private class ImageHeaderItem extends ListItem {
        /**
         * Header row built only for the top level of section type 2. addServicesToList supplies
         * its image path, its texts and its button listener.
         */
        private String imageUrl;
        private String title;
        private String buttonLabel;
        private View.OnClickListener onClickListener;

        public ImageHeaderItem(String imageUrl, String title, String buttonLabel, View.OnClickListener onClickListener) {
            this.imageUrl = imageUrl;
            this.title = title;
            this.buttonLabel = buttonLabel;
            this.onClickListener = onClickListener;
        }

        @Override
        public int getViewType() {
            return TYPE_IMAGE_HEADER;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public String getTitle() {
            return title;
        }

        public String getButtonLabel() {
            return buttonLabel;
        }

        public View.OnClickListener getOnClickListener() {
            return onClickListener;
        }
    }

    /**
     * SectionHeader item model.
     */
    private class SectionHeaderItem extends ListItem {
        /**
         * Header row inserted wherever the section title changes.
         */
        private String title;

        public SectionHeaderItem(String title) {
            this.title = title;
        }

        @Override
        public int getViewType() {
            return TYPE_SECTION_HEADER;
        }

        public String getTitle() {
            return title;
        }
    }

    /**
     * Carousel item model.
     */
    private class CarouselItem extends ListItem {
        /**
         * carouselItems are the child cards rendered by a CarouselAdapter. service is the
         * carousel's own row: its data flags control the header, and its See all click goes
         * through handleClick.
         */
        private ArrayList<ListItem> carouselItems;
        private int firstShownPosition;
        private SupportService service;

        public CarouselItem(ArrayList<ListItem> items, SupportService service, int firstShownPosition) {
            this.carouselItems = items;
            this.service = service;
            this.firstShownPosition = firstShownPosition;
        }

        @Override
        public int getViewType() {
            return TYPE_CAROUSEL;
        }

        public ArrayList<ListItem> getCarouselItems() {
            return carouselItems;
        }

        public int getFirstShownPosition() {
            return firstShownPosition;
        }

        public void setFirstShownPosition(int firstShownPosition) {
            this.firstShownPosition = firstShownPosition;
        }

        public SupportService getService() {
            return service;
        }
    }

    /**
     * Title item model.
     */
    private class TitleItem extends ListItem {
        /**
         * First content row when a parent is set, holding the parent service looked up from the
         * database.
         */
        private SupportService service;

        public TitleItem(SupportService service) {
            this.service = service;
        }

        @Override
        public int getViewType() {
            return TYPE_TITLE_ITEM;
        }

        public SupportService getService() {
            return service;
        }
    }

    /**
     * Carousel adapter. This sub adapter initialised and managed within CarouselViewHolder is used
     * to populate a carousel with items as configured onto CarouselItem.
     */
    private class CarouselAdapter extends RecyclerView.Adapter {

        /**
         * Holds the child cards by reference. showHeader and showCellHeader come from the carousel
         * row's data flags and decide which title and type labels each card shows.
         */
        private ArrayList<ListItem> carouselItems = new ArrayList<>();
        private boolean showHeader;
        private boolean showCellHeader;

        public CarouselAdapter(ArrayList<ListItem> items, boolean showHeader, boolean showCellHeader) {
            carouselItems = items;
            this.showCellHeader = showCellHeader;
            this.showHeader = showHeader;
        }

        @Override
        public int getItemCount() {
            return carouselItems.size();
        }

        @Override
        public int getItemViewType(int position) {
            return carouselItems.get(position).getViewType();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Only the card types and the loading type are inflated here; any other view type
            // yields null.
            if (viewType == TYPE_LOADING) {
                View view = getLayoutInflater().inflate(R.layout.listitem_generic_loading, parent, false);
                return new LoadingViewHolder(view);
            } else if (viewType == TYPE_LARGE_CAROUSEL) {
                View view = getLayoutInflater().inflate(R.layout.listitem_large_carousel, parent, false);
                return new LargeCarouselViewHolder(view);
            } else if (viewType == TYPE_MEDIUM_CAROUSEL) {
                View view = getLayoutInflater().inflate(R.layout.listitem_medium_carousel, parent, false);
                return new MediumCarouselViewHolder(view);
            } else if (viewType == TYPE_SMALL_CAROUSEL) {
                View view = getLayoutInflater().inflate(R.layout.listitem_small_carousel, parent, false);
                return new SmallCarouselViewHolder(view);
            } else if (viewType == TYPE_EXTRA_LARGE_CAROUSEL) {
                View view = getLayoutInflater().inflate(R.layout.listitem_extra_large_carousel, parent, false);
                return new ExtraLargeCarouselViewHolder(view);
            }

            return null;
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder genericViewHolder, int position) {
            int itemType = carouselItems.get(position).getViewType();

            if (itemType == TYPE_LARGE_CAROUSEL) {
                final LargeCarouselItem item = (LargeCarouselItem) carouselItems.get(position);
                LargeCarouselViewHolder holder = (LargeCarouselViewHolder) genericViewHolder;

                // Cards whose Realm object is no longer valid return early, before any field of
                // the holder is changed.
                if (!item.getService().isValid()) return;

                // Handle header label and title
                if (showCellHeader) {
                    if (!showHeader) {
                        // Don't show typeHeader
                        holder.tvType.setVisibility(View.GONE);
                        // Don't show normal title
                        holder.tvTitle.setVisibility(View.GONE);
                        // Show type and label headers
                        holder.tvHeader.setVisibility(View.VISIBLE);
                        holder.tvTypeHeader.setVisibility(View.VISIBLE);
                    } else {
                        // Show type
                        holder.tvType.setVisibility(View.VISIBLE);
                        // Show normal title
                        holder.tvTitle.setVisibility(View.VISIBLE);
                        // Don't show type and label headers
                        holder.tvHeader.setVisibility(View.GONE);
                        holder.tvTypeHeader.setVisibility(View.GONE);
                    }
                } else {
                    // Don't show type and labels
                    holder.tvType.setVisibility(View.GONE);
                    holder.tvTypeHeader.setVisibility(View.GONE);
                    // Show standard title only
                    if (showHeader) {
                        holder.tvTitle.setVisibility(View.VISIBLE);
                        holder.tvHeader.setVisibility(View.GONE);
                    } else {
                        holder.tvHeader.setVisibility(View.VISIBLE);
                        holder.tvTitle.setVisibility(View.GONE);
                    }
                }

                // Both title views get the same text, as do both type views, so whichever pair is
                // visible shows it. A null value leaves the text from the previous bind in place.
                if (item.getService().getTitle() != null) {
                    holder.tvTitle.setText(item.getService().getTitle());
                    holder.tvHeader.setText(item.getService().getTitle());
                }

                if (item.getService().getTypeTitle() != null) {
                    holder.tvType.setText(item.getService().getTypeTitle());
                    holder.tvTypeHeader.setText(item.getService().getTypeTitle());
                }

                // Every card image is centre-cropped and then given corners of 15 px radius.
                com.bumptech.glide.request.RequestOptions options = new com.bumptech.glide.request.RequestOptions()
                        .transform(new Transformation[] {new CenterCrop(), new com.bumptech.glide.load.resource.bitmap.RoundedCorners(15)});

                // Without an image URL, the type's placeholder colour is loaded into the image
                // view and the type icon is set on the overlay view.
                if (item.getService().getImageUrl() != null) {
                    RequestBuilder<Drawable> genericRequestBuilder = Glide.with(getContext()).load(item.getService().getImageUrl());
                    genericRequestBuilder.apply(options);
                    genericRequestBuilder.into(holder.ivImage);
                } else {
                    RequestBuilder<Drawable> genericRequestBuilder = Glide.with(getContext()).load(getPlaceholderColour(item.getService()));
                    genericRequestBuilder.apply(options);
                    genericRequestBuilder.into(holder.ivImage);
                    holder.ivPlaceholder.setImageDrawable(getPlaceholderImage(item.getService()));
                }

                // A podcast card gets an observer on completedPodsList that shows the tick once
                // the verification chain posts a list containing its id. The observer only ever
                // shows the tick and never hides it.
                if (item.getService() != null && item.getService().getData() != null) {
                    if (item.getService().getData().has("podcastID")) {
                        final int finalPodId = item.getService().getData().get("podcastID").getAsInt();

                        holder.observer = new Observer() {
                            @Override
                            public void onChanged(Object observerInput) {

                                if (completedPods.size() > 0) {
                                    for (Integer pod : completedPods) {
                                        // pod is an Integer compared with an int, so it is unboxed
                                        // and compared by value.
                                        if (pod == finalPodId) {
                                            holder.ivTick.setVisibility(View.VISIBLE);
                                        }
                                    }
                                }
                            }
                        };
                        // The owner passed is the item's fragment, which addServicesToList always
                        // sets to this fragment. A new observer is registered on every bind, and
                        // onViewRecycled removes it.
                        supportServiceViewModel.completedPodsList.observe(item.getFragment(), holder.observer);
                    }
                }

                // On each bind, the flag read at build time sets the starting tick state. Its GONE
                // branch also clears a tick left on a recycled holder.
                if (item.isShowTick()) {
                    Log.d("carousel", "showTick: " + item.getService().getTitle());
                    holder.ivTick.setVisibility(View.VISIBLE);
                } else {
                    Log.d("carousel", "don't showTick: " + item.getService().getTitle());
                    holder.ivTick.setVisibility(View.GONE);
                }

                // The large holder stores its R.id.llCarouselContainer view in llContainer, so the
                // click target is the same container used by the other card sizes.
                holder.llContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        handleClick(item.getService());
                    }
                });
            } else
            if (itemType == TYPE_MEDIUM_CAROUSEL) {
                final MediumCarouselItem item = (MediumCarouselItem) carouselItems.get(position);
                MediumCarouselViewHolder holder = (MediumCarouselViewHolder) genericViewHolder;

                if (!item.getService().isValid()) return;

                // Handle header label and title
                if (showCellHeader) {
                    if (!showHeader) {
                        // Don't show typeHeader
                        holder.tvType.setVisibility(View.GONE);
                        // Don't show normal title
                        holder.tvTitle.setVisibility(View.GONE);
                        // Show type and label headers
                        holder.tvHeader.setVisibility(View.VISIBLE);
                        holder.tvTypeHeader.setVisibility(View.VISIBLE);
                    } else {
                        // Show type
                        holder.tvType.setVisibility(View.VISIBLE);
                        // Show normal title
                        holder.tvTitle.setVisibility(View.VISIBLE);
                        // Don't show type and label headers
                        holder.tvHeader.setVisibility(View.GONE);
                        holder.tvTypeHeader.setVisibility(View.GONE);
                    }
                } else {
                    // Don't show type and labels
                    holder.tvType.setVisibility(View.GONE);
                    holder.tvTypeHeader.setVisibility(View.GONE);
                    // Show standard title only
                    if (showHeader) {
                        holder.tvTitle.setVisibility(View.VISIBLE);
                        holder.tvHeader.setVisibility(View.GONE);
                    } else {
                        holder.tvHeader.setVisibility(View.VISIBLE);
                        holder.tvTitle.setVisibility(View.GONE);
                    }
                }

                if (item.getService().getTitle() != null) {
                    holder.tvTitle.setText(item.getService().getTitle());
                    holder.tvHeader.setText(item.getService().getTitle());
                }

                if (item.getService().getTypeTitle() != null) {
                    holder.tvType.setText(item.getService().getTypeTitle());
                    holder.tvTypeHeader.setText(item.getService().getTypeTitle());
                }

                com.bumptech.glide.request.RequestOptions options = new com.bumptech.glide.request.RequestOptions()
                        .transform(new Transformation[] {new CenterCrop(), new com.bumptech.glide.load.resource.bitmap.RoundedCorners(15)});

                if (item.getService().getImageUrl() != null) {
                    RequestBuilder<Drawable> genericRequestBuilder = Glide.with(getContext()).load(item.getService().getImageUrl());
                    genericRequestBuilder.apply(options);
                    genericRequestBuilder.into(holder.ivImage);
                } else {
                    RequestBuilder<Drawable> genericRequestBuilder = Glide.with(getContext()).load(getPlaceholderColour(item.getService()));
                    genericRequestBuilder.apply(options);
                    genericRequestBuilder.into(holder.ivImage);
                    holder.ivPlaceholder.setImageDrawable(getPlaceholderImage(item.getService()));
                }

                if (item.getService() != null && item.getService().getData() != null) {
                    if (item.getService().getData().has("podcastID")) {
                        final int finalPodId = item.getService().getData().get("podcastID").getAsInt();

                        holder.observer = new Observer() {
                            @Override
                            public void onChanged(Object observerInput) {
                                if (completedPods.size() > 0) {
                                    for (Integer pod : completedPods) {
                                        if (pod == finalPodId) {
                                            holder.ivTick.setVisibility(View.VISIBLE);
                                        }
                                    }
                                }
                            }
                        };
                        supportServiceViewModel.completedPodsList.observe(item.getFragment(), holder.observer);
                    }
                }

                if (item.isShowTick()) {
                    Log.d("carousel", "showTick: " + item.getService().getTitle());
                    holder.ivTick.setVisibility(View.VISIBLE);
                } else {
                    Log.d("carousel", "don't showTick: " + item.getService().getTitle());
                    holder.ivTick.setVisibility(View.GONE);
                }

                holder.llCarouselContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        handleClick(item.getService());
                    }
                });
            } else
            if (itemType == TYPE_SMALL_CAROUSEL) {
                // Small cards are bound the same way as large cards.
                final SmallCarouselItem item = (SmallCarouselItem) carouselItems.get(position);
                SmallCarouselViewHolder holder = (SmallCarouselViewHolder) genericViewHolder;

                if (!item.getService().isValid()) return;

                // Handle header label and title
                if (showCellHeader) {
                    if (!showHeader) {
                        // Don't show typeHeader
                        holder.tvType.setVisibility(View.GONE);
                        // Don't show normal title
                        holder.tvTitle.setVisibility(View.GONE);
                        // Show type and label headers
                        holder.tvHeader.setVisibility(View.VISIBLE);
                        holder.tvTypeHeader.setVisibility(View.VISIBLE);
                    } else {
                        // Show type
                        holder.tvType.setVisibility(View.VISIBLE);
                        // Show normal title
                        holder.tvTitle.setVisibility(View.VISIBLE);
                        // Don't show type and label headers
                        holder.tvHeader.setVisibility(View.GONE);
                        holder.tvTypeHeader.setVisibility(View.GONE);
                    }
                } else {
                    // Don't show type and labels
                    holder.tvType.setVisibility(View.GONE);
                    holder.tvTypeHeader.setVisibility(View.GONE);
                    // Show standard title only
                    if (showHeader) {
                        holder.tvTitle.setVisibility(View.VISIBLE);
                        holder.tvHeader.setVisibility(View.GONE);
                    } else {
                        holder.tvHeader.setVisibility(View.VISIBLE);
                        holder.tvTitle.setVisibility(View.GONE);
                    }
                }

                if (item.getService().getTitle() != null) {
                    holder.tvTitle.setText(item.getService().getTitle());
                    holder.tvHeader.setText(item.getService().getTitle());
                }

                if (item.getService().getTypeTitle() != null) {
                    holder.tvType.setText(item.getService().getTypeTitle());
                    holder.tvTypeHeader.setText(item.getService().getTypeTitle());
                }

                com.bumptech.glide.request.RequestOptions options = new com.bumptech.glide.request.RequestOptions()
                        .transform(new Transformation[] {new CenterCrop(), new com.bumptech.glide.load.resource.bitmap.RoundedCorners(15)});

                if (item.getService().getImageUrl() != null) {
                    RequestBuilder<Drawable> genericRequestBuilder = Glide.with(getContext()).load(item.getService().getImageUrl());
                    genericRequestBuilder.apply(options);
                    genericRequestBuilder.into(holder.ivImage);
                } else {
                    RequestBuilder<Drawable> genericRequestBuilder = Glide.with(getContext()).load(getPlaceholderColour(item.getService()));
                    genericRequestBuilder.apply(options);
                    genericRequestBuilder.into(holder.ivImage);
                    holder.ivPlaceholder.setImageDrawable(getPlaceholderImage(item.getService()));
                }

                if (item.getService() != null && item.getService().getData() != null) {
                    if (item.getService().getData().has("podcastID")) {
                        final int finalPodId = item.getService().getData().get("podcastID").getAsInt();

                        holder.observer = new Observer() {
                            @Override
                            public void onChanged(Object observerInput) {

                                if (completedPods.size() > 0) {
                                    for (Integer pod : completedPods) {
                                        if (pod == finalPodId) {
                                            holder.ivTick.setVisibility(View.VISIBLE);
                                        }
                                    }
                                }
                            }
                        };
                        supportServiceViewModel.completedPodsList.observe(item.getFragment(), holder.observer);
                    }
                }

                if (item.isShowTick()) {
                    Log.d("carousel", "showTick: " + item.getService().getTitle());
                    holder.ivTick.setVisibility(View.VISIBLE);
                } else {
                    Log.d("carousel", "don't showTick: " + item.getService().getTitle());
                    holder.ivTick.setVisibility(View.GONE);
                }

                holder.llCarouselContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        handleClick(item.getService());
                    }
                });
            } else if (itemType == TYPE_LOADING) {
                // Loading cards have nothing to bind.
                final LoadingItem item = (LoadingItem) carouselItems.get(position);
                final LoadingViewHolder holder = (LoadingViewHolder) genericViewHolder;

            } else if (itemType == TYPE_EXTRA_LARGE_CAROUSEL) {
                // Extra large cards are bound the same way as large cards.
                final ExtraLargeCarouselItem item = (ExtraLargeCarouselItem) carouselItems.get(position);
                ExtraLargeCarouselViewHolder holder = (ExtraLargeCarouselViewHolder) genericViewHolder;

                if (!item.getService().isValid()) return;

                // Handle header label and title
                if (showCellHeader) {
                    if (!showHeader) {
                        // Don't show typeHeader
                        holder.tvType.setVisibility(View.GONE);
                        // Don't show normal title
                        holder.tvTitle.setVisibility(View.GONE);
                        // Show type and label headers
                        holder.tvHeader.setVisibility(View.VISIBLE);
                        holder.tvTypeHeader.setVisibility(View.VISIBLE);
                    } else {
                        // Show type
                        holder.tvType.setVisibility(View.VISIBLE);
                        // Show normal title
                        holder.tvTitle.setVisibility(View.VISIBLE);
                        // Don't show type and label headers
                        holder.tvHeader.setVisibility(View.GONE);
                        holder.tvTypeHeader.setVisibility(View.GONE);
                    }
                } else {
                    // Don't show type and labels
                    holder.tvType.setVisibility(View.GONE);
                    holder.tvTypeHeader.setVisibility(View.GONE);
                    // Show standard title only
                    if (showHeader) {
                        holder.tvTitle.setVisibility(View.VISIBLE);
                        holder.tvHeader.setVisibility(View.GONE);
                    } else {
                        holder.tvHeader.setVisibility(View.VISIBLE);
                        holder.tvTitle.setVisibility(View.GONE);
                    }
                }

                if (item.getService().getTitle() != null) {
                    holder.tvTitle.setText(item.getService().getTitle());
                    holder.tvHeader.setText(item.getService().getTitle());
                }

                if (item.getService().getTypeTitle() != null) {
                    holder.tvType.setText(item.getService().getTypeTitle());
                    holder.tvTypeHeader.setText(item.getService().getTypeTitle());
                }

                com.bumptech.glide.request.RequestOptions options = new com.bumptech.glide.request.RequestOptions()
                        .transform(new Transformation[] {new CenterCrop(), new com.bumptech.glide.load.resource.bitmap.RoundedCorners(15)});

                if (item.getService().getImageUrl() != null) {
                    RequestBuilder<Drawable> genericRequestBuilder = Glide.with(getContext()).load(item.getService().getImageUrl());
                    genericRequestBuilder.apply(options);
                    genericRequestBuilder.into(holder.ivImage);
                } else {
                    RequestBuilder<Drawable> genericRequestBuilder = Glide.with(getContext()).load(getPlaceholderColour(item.getService()));
                    genericRequestBuilder.apply(options);
                    genericRequestBuilder.into(holder.ivImage);
                    holder.ivPlaceholder.setImageDrawable(getPlaceholderImage(item.getService()));
                }

                if (item.getService() != null && item.getService().getData() != null) {
                    if (item.getService().getData().has("podcastID")) {
                        final int finalPodId = item.getService().getData().get("podcastID").getAsInt();

                        holder.observer = new Observer() {
                            @Override
                            public void onChanged(Object observerInput) {

                                if (completedPods.size() > 0) {
                                    for (Integer pod : completedPods) {
                                        if (pod == finalPodId) {
                                            holder.ivTick.setVisibility(View.VISIBLE);
                                        }
                                    }
                                }
                            }
                        };
                        supportServiceViewModel.completedPodsList.observe(item.getFragment(), holder.observer);
                    }
                }

                if (item.isShowTick()) {
                    Log.d("carousel", "show Tick: " + item.getService().getTitle());
                    holder.ivTick.setVisibility(View.VISIBLE);
                } else {
                    Log.d("carousel", "don't show Tick: " + item.getService().getTitle());
                    holder.ivTick.setVisibility(View.GONE);
                }

                holder.llCarouselContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        handleClick(item.getService());
                    }
                });
            }
        }

        @Override
        public void onViewRecycled(RecyclerView.ViewHolder holder) {
            super.onViewRecycled(holder);
            // The holder's adapter position selects the card type, and the type decides which
            // holder class the observer is taken from.
            int position = holder.getAdapterPosition();
            int itemType = carouselItems.get(position).getViewType();

            // The holder's observer stops watching completedPodsList before its field is cleared.
            if (itemType == TYPE_LARGE_CAROUSEL) {
                supportServiceViewModel.completedPodsList.removeObserver(((LargeCarouselViewHolder) holder).observer);
                ((LargeCarouselViewHolder) holder).observer = null;
            } else if (itemType == TYPE_MEDIUM_CAROUSEL) {
                supportServiceViewModel.completedPodsList.removeObserver(((MediumCarouselViewHolder) holder).observer);
                ((MediumCarouselViewHolder) holder).observer = null;
            } else if (itemType == TYPE_SMALL_CAROUSEL) {
                supportServiceViewModel.completedPodsList.removeObserver(((SmallCarouselViewHolder) holder).observer);
                ((SmallCarouselViewHolder) holder).observer = null;
            } else if (itemType == TYPE_EXTRA_LARGE_CAROUSEL) {
                supportServiceViewModel.completedPodsList.removeObserver(((ExtraLargeCarouselViewHolder) holder).observer);
                ((ExtraLargeCarouselViewHolder) holder).observer = null;
            }
        }
    }

    /**
     * The support decoration adds extra bottom padding below the last item of the parent RecyclerView.
     */
    private class SupportDecoration extends RecyclerView.ItemDecoration {

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);

            // The child's layout position is compared with the last index of items. The offset is
            // truncated to an int, so a paddingLarge of 21 px gives 31 px, and 32 px gives 48 px.
            int childPosition = parent.getChildLayoutPosition(view);

            if (childPosition == items.size() - 1) {
                outRect.bottom = (int) (paddingLarge * 1.5d);
            }
        }
    }

    /**
     * Recycler view adapter for displaying SupportService objects.
     */
    private class SupportAdapter extends RecyclerView.Adapter {

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public int getItemViewType(int position) {
            ListItem listItem = items.get(position);
            return listItem.getViewType();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflates only the six outer view types. addServicesToList adds only those six row
            // classes to items, so card types never reach this adapter.
            if (viewType == TYPE_OPTION) {
                View view = getLayoutInflater().inflate(R.layout.listitem_common_option_item, parent, false);
                return new OptionViewHolder(view);
            } else if (viewType == TYPE_IMAGE_HEADER) {
                View view = getLayoutInflater().inflate(R.layout.listitem_support_image_header, parent, false);
                return new ImageHeaderViewHolder(view);
            } else if (viewType == TYPE_SECTION_HEADER) {
                View view = getLayoutInflater().inflate(R.layout.listitem_common_header, parent, false);
                return new SectionHeaderViewHolder(view);
            } else if (viewType == TYPE_CAROUSEL) {
                View view = getLayoutInflater().inflate(R.layout.listitem_support_carousel, parent, false);
                return new CarouselViewHolder(view);
            } else if (viewType == TYPE_IMAGE_OPTION) {
                View view = getLayoutInflater().inflate(R.layout.listitem_image_option_item, parent, false);
                return new ImageOptionViewHolder(view);
            } else if (viewType == TYPE_TITLE_ITEM) {
                View view = getLayoutInflater().inflate(R.layout.listitem_support_title_item, parent, false);
                return new TitleViewHolder(view);
            }

            return null;
        }

        @Override
        public void onViewRecycled(RecyclerView.ViewHolder genericViewHolder) {
            super.onViewRecycled(genericViewHolder);

            // Before a carousel row is recycled, its current scroll index is saved at the row's
            // index and its scroll listener is removed, so the next bind of that row restores the
            // offset. Only rows at an adapter position above 0 are saved here.
            if (items.size() > 0) {
                if (genericViewHolder.getAdapterPosition() > 0 && items.get(genericViewHolder.getAdapterPosition()).getViewType() == TYPE_CAROUSEL) {
                    CarouselViewHolder holder = (CarouselViewHolder) genericViewHolder;
                    CarouselItem model = (CarouselItem) items.get(genericViewHolder.getAdapterPosition());

                    // Uses the first completely visible card and falls back to the first partly
                    // visible one; a carousel showing card 3 fully and card 2 partly saves 3.
                    int firstVisiblePos = holder.carouselLayoutManager.findFirstCompletelyVisibleItemPosition();
                    if (firstVisiblePos == RecyclerView.NO_POSITION) {
                        firstVisiblePos = holder.carouselLayoutManager.findFirstVisibleItemPosition();
                    }
                    Log.d("CAROUSEL_POS", "onViewRecycled. firstVisiblePos: " + firstVisiblePos + " :: position: " + genericViewHolder.getAdapterPosition() + " :: title: " + model.getService().getTitle());
                    // remove with an int argument removes by index, so this pair of calls
                    // overwrites the slot rather than adding a new entry.
                    carouselPositions.remove(genericViewHolder.getAdapterPosition());
                    carouselPositions.add(genericViewHolder.getAdapterPosition(), firstVisiblePos);

                    if (holder.onScrollListener != null) {
                        holder.rvItems.removeOnScrollListener(holder.onScrollListener);
                    }
                }
            }
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder genericViewHolder, final int position) {
            // Check SupportService type and populate UI accordingly.
            int itemType = items.get(position).getViewType();
            // subtitle is set only from a non-empty service subtitle, so an empty string hides the
            // subtitle view just as null does.
            String subtitle = null;

            if (itemType == TYPE_OPTION) {
                final OptionItem item = (OptionItem) items.get(position);
                OptionViewHolder holder = (OptionViewHolder) genericViewHolder;

                // Rows whose Realm object is no longer valid are left as they were bound before.
                if (!item.getService().isValid()) return;

                holder.title.setText(item.getService().getTitle());
                if (item.getService().getSubtitle() != null && !item.getService().getSubtitle().isEmpty()) {
                    subtitle = item.getService().getSubtitle();
                }
                if (subtitle != null) {
                    holder.subtitle.setText(subtitle);
                    holder.subtitle.setVisibility(View.VISIBLE);
                } else {
                    holder.subtitle.setVisibility(View.GONE);
                }

                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        handleClick(item.getService());
                    }
                });
            } else if (itemType == TYPE_IMAGE_OPTION) {
                final ImageOptionViewHolder iHolder = (ImageOptionViewHolder) genericViewHolder;
                final ImageOptionItem item = (ImageOptionItem) items.get(position);

                if (!item.getService().isValid()) return;

                iHolder.title.setText(item.getService().getTitle());
                if (item.getService().getSubtitle() != null && !item.getService().getSubtitle().isEmpty()) {
                    subtitle = item.getService().getSubtitle();
                }
                if (subtitle != null) {
                    iHolder.subtitle.setText(subtitle);
                    iHolder.subtitle.setVisibility(View.VISIBLE);
                } else {
                    iHolder.subtitle.setVisibility(View.GONE);
                }

                if (item.getService().getImageUrl() != null) {
                    // Image option thumbnails are centre-cropped and rounded with a 12 px radius.
                    com.bumptech.glide.request.RequestOptions options = new com.bumptech.glide.request.RequestOptions().transform(new Transformation[] {new CenterCrop(), new com.bumptech.glide.load.resource.bitmap.RoundedCorners(12)});

                    RequestBuilder<Drawable> requestBuilder = Glide.with(getContext()).load(item.getService().getImageUrl());
                    requestBuilder.apply(options);
                    requestBuilder.into(iHolder.ivImage);
                }

                // The row's observer from an earlier bind stops watching first.
                if (iHolder.observer != null) supportServiceViewModel.completedPodsList.removeObserver(iHolder.observer);
                if (item.getService() != null && item.getService().getData() != null) {
                    if (item.getService().getData().has("podcastID")) {
                        final int finalPodId = item.getService().getData().get("podcastID").getAsInt();

                        // The observer is stored in the holder in the same expression that
                        // registers it, so the next bind can remove it. Its parameter hides the
                        // field of the same name and holds the posted list, which is the
                        // completedPods list itself.
                        supportServiceViewModel.completedPodsList.observe(item.getFragment(), iHolder.observer = new Observer<ArrayList<Integer>>() {
                            @Override
                            public void onChanged(ArrayList<Integer> completedPods) {

                                if (completedPods.size() > 0) {
                                    for (Integer pod : completedPods) {
                                        if (pod == finalPodId) {
                                            iHolder.ivTick.setVisibility(View.VISIBLE);
                                        }
                                    }
                                }
                            }
                        });
                    }
                }

                // The flag read when the list was built sets the starting tick; the observer above
                // can only turn it on later.
                if (item.isShowTick()) {
                    iHolder.ivTick.setVisibility(View.VISIBLE);
                } else {
                    iHolder.ivTick.setVisibility(View.GONE);
                }

                iHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        handleClick(item.getService());
                    }
                });
            } else if (itemType == TYPE_IMAGE_HEADER) {
                final ImageHeaderItem item = (ImageHeaderItem) items.get(position);
                final ImageHeaderViewHolder holder = (ImageHeaderViewHolder) genericViewHolder;

                holder.title.setText(item.getTitle());
                holder.button.setText(item.getButtonLabel());
                holder.button.setOnClickListener(item.getOnClickListener());

                // The header image is a local asset path and fades in with a cross-fade.
                RequestBuilder<Drawable> request = Glide.with(getActivity()).load(item.getImageUrl());
                request.transition(com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade());
                request.into(holder.image);
            } else if (itemType == TYPE_SECTION_HEADER) {
                final SectionHeaderItem item = (SectionHeaderItem) items.get(position);
                final SectionHeaderViewHolder holder = (SectionHeaderViewHolder) genericViewHolder;
                holder.title.setText(item.getTitle());
            } else if (itemType == TYPE_CAROUSEL) {
                final CarouselItem item = (CarouselItem) items.get(position);
                final CarouselViewHolder holder = (CarouselViewHolder) genericViewHolder;

                // getData is called without a null check because carousel rows are only created
                // when the data contains carouselSize.
                if (!item.getService().isValid()) return;

                holder.tvTitle.setText(item.getService().getTitle());
                boolean showHeader = true;
                boolean showCellHeader = false;

                // showCellHeader is turned on only by a value of exactly 1.
                if (item.getService().getData().has("showCellHeader")) {
                    if (item.getService().getData().get("showCellHeader").getAsInt() == 1) {
                        showCellHeader = true;
                    }
                }

                // Subtitle visibility is decided up to three times, and the last rule that applies
                // wins. For example, showHeaderSubtitle 0 hides it, but showHeader 1 then shows it
                // again. With no showHeader key, the showHeaderSubtitle result stands.
                if (item.getService().getSubtitle() != null) {
                    holder.tvSubtitle.setText(item.getService().getSubtitle());
                } else {
                    holder.tvSubtitle.setVisibility(View.GONE);
                }

                holder.tvSubtitle.setText(item.getService().getSubtitle());
                if (item.getService().getData().has("showHeaderSubtitle")) {
                    if (item.getService().getData().get("showHeaderSubtitle").getAsInt() == 1) {
                        holder.tvSubtitle.setVisibility(View.VISIBLE);
                    } else {
                        holder.tvSubtitle.setVisibility(View.GONE);
                    }
                } else {
                    // By default hide tvSubtitle.
                    holder.tvSubtitle.setVisibility(View.GONE);
                }

                // showHeader 1 shows the title container and any other value hides it. A missing
                // key keeps the title visible but still passes showHeader false to the cards, so
                // they use their header labels.
                if (item.getService().getData().has("showHeader")) {
                    if (item.getService().getData().get("showHeader").getAsInt() == 1) {
                        showHeader = true;
                        holder.llTitleContainer.setVisibility(View.VISIBLE);
                        holder.tvSubtitle.setVisibility(View.VISIBLE);
                    } else {
                        showHeader = false;
                        holder.tvSubtitle.setVisibility(View.GONE);
                        holder.llTitleContainer.setVisibility(View.GONE);
                    }
                } else {
                    // By default show tvTitle.
                    holder.tvTitle.setVisibility(View.VISIBLE);
                    showHeader = false;
                }

                // Setup adapter and layout manager
                holder.carouselAdapter = new CarouselAdapter(item.getCarouselItems(), showHeader, showCellHeader);
                holder.carouselLayoutManager = new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false);
                holder.rvItems.setAdapter(holder.carouselAdapter);
                holder.rvItems.setLayoutManager(holder.carouselLayoutManager);

                // carouselPositions has an entry for every row, thanks to the padding in
                // addServicesToList. A stored -1, meaning no card was visible, skips the scroll.
                int lastPosition = carouselPositions.get(position);
                Log.d("CAROUSEL_POS", "Carousel: " + item.getService().getTitle() + " :: lastPosition: " + lastPosition + " :: position: " + position);

                if (lastPosition >= 0 && item.getCarouselItems().size() >= lastPosition) {
                    holder.rvItems.scrollToPosition(lastPosition);
                }

                // Remember the carousel position once scrolling stops
                holder.onScrollListener = new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                        super.onScrollStateChanged(recyclerView, newState);

                       if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                           int firstVisiblePos = holder.carouselLayoutManager.findFirstCompletelyVisibleItemPosition();
                           if (firstVisiblePos == RecyclerView.NO_POSITION) {
                               firstVisiblePos = holder.carouselLayoutManager.findFirstVisibleItemPosition();
                           }
                           carouselPositions.remove(position);
                           carouselPositions.add(position, firstVisiblePos);
                        }
                    }

                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                        super.onScrolled(recyclerView, dx, dy);
                    }
                };

                holder.rvItems.addOnScrollListener(holder.onScrollListener);

                // See all passes the carousel's own service to handleClick.
                holder.tvSeeAll.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        handleClick(item.getService());
                    }
                });
            } else if (itemType == TYPE_TITLE_ITEM) {
                final TitleItem item = (TitleItem) items.get(position);
                final TitleViewHolder holder = (TitleViewHolder) genericViewHolder;

                // Title rows whose parent object is no longer valid keep their previous contents.
                if (!item.getService().isValid()) return;

                holder.tvTitle.setText(item.getService().getTitle());

                if (item.getService().getSubtitle() != null) {
                    holder.tvSubtitle.setVisibility(View.VISIBLE);
                    holder.tvSubtitle.setText(item.getService().getSubtitle());
                } else {
                    holder.tvSubtitle.setVisibility(View.GONE);
                }

                // The title image is hidden when there is no URL, and otherwise shown
                // centre-cropped with 12 px corners.
                if (item.getService().getImageUrl() != null) {
                    holder.ivImage.setVisibility(View.VISIBLE);

                    com.bumptech.glide.request.RequestOptions options = new com.bumptech.glide.request.RequestOptions()
                            .transform(new Transformation[] {new CenterCrop(), new com.bumptech.glide.load.resource.bitmap.RoundedCorners(12)});

                    RequestBuilder<Drawable> requestBuilder = Glide.with(getContext()).load(item.getService().getImageUrl());
                    requestBuilder.apply(options);
                    requestBuilder.into(holder.ivImage);
                } else {
                    holder.ivImage.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Holder for carouselSize 2 cards. Its constructor sets the pixel sizes of the containers from
     * screenWidth.
     */
    private class LargeCarouselViewHolder extends RecyclerView.ViewHolder {

        private TextView tvTitle;
        private TextView tvHeader;
        private TextView tvType;
        private TextView tvTypeHeader;
        private ImageView ivImage;
        private ImageView ivTick;
        /**
         * Observer on completedPodsList for the bound card; CarouselAdapter.onViewRecycled removes
         * it.
         */
        private Observer<ArrayList<Integer>> observer;
        private ImageView ivPlaceholder;
        private FrameLayout flImageContainer;
        private LinearLayout llContainer;
        private LinearLayout llTitleContainer;
        private LinearLayout llHeaderContainer;

        public LargeCarouselViewHolder(View view) {
            super(view);

            llContainer = view.findViewById(R.id.llCarouselContainer);
            ivImage = view.findViewById(R.id.ivImage);
            tvTitle = view.findViewById(R.id.tvTitle);
            tvHeader = view.findViewById(R.id.tvHeader);
            tvType = view.findViewById(R.id.tvType);
            ivTick = view.findViewById(R.id.ivTick);
            tvTypeHeader = view.findViewById(R.id.tvTypeHeader);
            ivPlaceholder = view.findViewById(R.id.ivPlaceholder);
            flImageContainer = view.findViewById(R.id.flImageContainer);
            llHeaderContainer = view.findViewById(R.id.llHeaderContainer);
            llTitleContainer = view.findViewById(R.id.llTitleContainer);

            int width, height;
            // Large cards are 90% of the screen width with a 2:1 ratio. margin is the integer
            // tenth of the width, so on a 1080 px screen margin is 108, the width 972 and the
            // height 486; the title and header containers get the same width.
            double margin = (screenWidth / 10);

            width = screenWidth - (int) margin;
            height = width / 2;

            flImageContainer.getLayoutParams().width = width;
            flImageContainer.getLayoutParams().height = height;

            llTitleContainer.getLayoutParams().width = width;
            llHeaderContainer.getLayoutParams().width = width;
        }
    }

    /**
     * Card model for carouselSize 2. showTick is the local completed flag read at build time, and
     * fragment is the lifecycle owner for the card's tick observer.
     */
    private class LargeCarouselItem extends ListItem {
        private SupportService service;
        private boolean showTick;
        private Fragment fragment;

        public LargeCarouselItem(SupportService service, boolean showTick, Fragment fragment) {
            this.service = service;
            this.showTick = showTick;
            this.fragment = fragment;
        }

        @Override
        public int getViewType() {
            return TYPE_LARGE_CAROUSEL;
        }

        public SupportService getService() {
            return service;
        }

        public boolean isShowTick() {
            return showTick;
        }

        public void setShowTick(boolean showTick) {
            this.showTick = showTick;
        }

        public Fragment getFragment() {
            return fragment;
        }
    }

    /**
     * Holder for carouselSize 3 cards.
     */
    private class MediumCarouselViewHolder extends RecyclerView.ViewHolder {
        private TextView tvTitle;
        private TextView tvHeader;
        private TextView tvType;
        private TextView tvTypeHeader;
        private ImageView ivImage;
        private ImageView ivTick;
        private Observer observer;
        private ImageView ivPlaceholder;
        private LinearLayout llCarouselContainer;
        private FrameLayout flImageContainer;
        private LinearLayout llTitleContainer;
        private LinearLayout llHeaderContainer;

        public MediumCarouselViewHolder(View view) {
            super(view);
            llCarouselContainer = view.findViewById(R.id.llCarouselContainer);
            ivImage = view.findViewById(R.id.ivImage);
            tvType = view.findViewById(R.id.tvType);
            tvTitle = view.findViewById(R.id.tvTitle);
            tvHeader = view.findViewById(R.id.tvHeader);
            ivTick = view.findViewById(R.id.ivTick);
            tvTypeHeader = view.findViewById(R.id.tvTypeHeader);
            ivPlaceholder = view.findViewById(R.id.ivPlaceholder);
            flImageContainer = view.findViewById(R.id.flImageContainer);
            llHeaderContainer = view.findViewById(R.id.llHeaderContainer);
            llTitleContainer = view.findViewById(R.id.llTitleContainer);

            int width, height;
            // Medium cards are square: half the usable width minus 24 px. On a 1080 px screen,
            // (1080 - 108) / 2 = 486, and minus 24 gives 462 for both width and height.
            double margin = (screenWidth / 10);

            width = (screenWidth - (int) margin) / 2;
            width = width - 24;
            height = width;

            Log.d("SUPPORT_DISPLAY", "ScreenWidth: " + screenWidth + " :: displayWidth: " + width);

            flImageContainer.getLayoutParams().width = width;
            flImageContainer.getLayoutParams().height = height;
            llTitleContainer.getLayoutParams().width = width;
            llHeaderContainer.getLayoutParams().width = width;
        }
    }

    /**
     * Card model for carouselSize 3, with the same fields as the large card model.
     */
    private class MediumCarouselItem extends ListItem {
        private SupportService service;
        private boolean showTick;
        private Fragment fragment;

        public MediumCarouselItem(SupportService service, boolean showTick, Fragment fragment) {
            this.service = service;
            this.showTick = showTick;
            this.fragment = fragment;
        }

        @Override
        public int getViewType() {
            return TYPE_MEDIUM_CAROUSEL;
        }

        public SupportService getService() {
            return service;
        }

        public boolean isShowTick() {
            return showTick;
        }

        public void setShowTick(boolean showTick) {
            this.showTick = showTick;
        }

        public Fragment getFragment() {
            return fragment;
        }
    }

    /**
     * Holder for carouselSize 4 cards.
     */
    private class SmallCarouselViewHolder extends RecyclerView.ViewHolder {
        private TextView tvTitle;
        private TextView tvHeader;
        private TextView tvType;
        private TextView tvTypeHeader;
        private ImageView ivImage;
        private ImageView ivTick;
        private Observer observer;
        private ImageView ivPlaceholder;
        private LinearLayout llCarouselContainer;
        private FrameLayout flImageContainer;
        private LinearLayout llTitleContainer;
        private LinearLayout llHeaderContainer;

        public SmallCarouselViewHolder(View view) {
            super(view);
            llCarouselContainer = view.findViewById(R.id.llCarouselContainer);
            ivImage = view.findViewById(R.id.ivImage);
            tvTitle = view.findViewById(R.id.tvTitle);
            tvType = view.findViewById(R.id.tvType);
            tvHeader = view.findViewById(R.id.tvHeader);
            ivTick = view.findViewById(R.id.ivTick);
            tvTypeHeader = view.findViewById(R.id.tvTypeHeader);
            ivPlaceholder = view.findViewById(R.id.ivPlaceholder);
            flImageContainer = view.findViewById(R.id.flImageContainer);
            llHeaderContainer = view.findViewById(R.id.llHeaderContainer);
            llTitleContainer = view.findViewById(R.id.llTitleContainer);

            int width, height;
            // The height is taken before the 24 px reduction, so on a 1080 px screen the half
            // width of 486 gives a height of 243 and a width of 462.
            double margin = (screenWidth / 10);

            width = (screenWidth - (int) margin) / 2;
            height = width / 2;
            width = width - 24;

            flImageContainer.getLayoutParams().width = width;
            flImageContainer.getLayoutParams().height = height;
            llTitleContainer.getLayoutParams().width = width;
            llHeaderContainer.getLayoutParams().width = width;
        }
    }

    /**
     * Card model for carouselSize 4, with the same fields as the large card model.
     */
    private class SmallCarouselItem extends ListItem {
        private SupportService service;
        private boolean showTick;
        private Fragment fragment;

        public SmallCarouselItem(SupportService service, boolean showTick, Fragment fragment) {
            this.service = service;
            this.showTick = showTick;
            this.fragment = fragment;
        }

        @Override
        public int getViewType() {
            return TYPE_SMALL_CAROUSEL;
        }

        public SupportService getService() {
            return service;
        }

        public boolean isShowTick() {
            return showTick;
        }

        public void setShowTick(boolean showTick) {
            this.showTick = showTick;
        }

        public Fragment getFragment() {
            return fragment;
        }
    }

    /**
     * Holder for the loading card; it has no views to look up or bind.
     */
    private class LoadingViewHolder extends RecyclerView.ViewHolder {
        public LoadingViewHolder(View view) {
            super(view);
        }
    }

    /**
     * Loading card model, identified only by its view type.
     */
    private class LoadingItem extends ListItem {
        @Override
        public int getViewType() {
            return TYPE_LOADING;
        }
    }

    /**
     * Holder for carouselSize 1 cards.
     */
    private class ExtraLargeCarouselViewHolder extends RecyclerView.ViewHolder {

        private TextView tvTitle;
        private TextView tvHeader;
        private TextView tvType;
        private TextView tvTypeHeader;
        private ImageView ivImage;
        private ImageView ivTick;
        private Observer observer;
        private ImageView ivPlaceholder;
        private LinearLayout llCarouselContainer;
        private FrameLayout flImageContainer;
        private LinearLayout llTitleContainer;
        private LinearLayout llHeaderContainer;

        public ExtraLargeCarouselViewHolder(View view) {
            super(view);

            llCarouselContainer = view.findViewById(R.id.llCarouselContainer);
            ivImage = view.findViewById(R.id.ivImage);
            tvTitle = view.findViewById(R.id.tvTitle);
            tvType = view.findViewById(R.id.tvType);
            tvHeader = view.findViewById(R.id.tvHeader);
            ivTick = view.findViewById(R.id.ivTick);
            tvTypeHeader = view.findViewById(R.id.tvTypeHeader);
            ivPlaceholder = view.findViewById(R.id.ivPlaceholder);
            flImageContainer = view.findViewById(R.id.flImageContainer);
            llHeaderContainer = view.findViewById(R.id.llHeaderContainer);
            llTitleContainer = view.findViewById(R.id.llTitleContainer);

            int width, height;
            // Extra large cards are square at 90% of the screen width, so a 1080 px screen gives
            // 972 by 972.
            double margin = (screenWidth / 10);

            width = screenWidth - (int) margin;
            height = width;

            flImageContainer.getLayoutParams().width = width;
            flImageContainer.getLayoutParams().height = height;

            llTitleContainer.getLayoutParams().width = width;
            llHeaderContainer.getLayoutParams().width = width;
        }
    }

    /**
     * Card model for carouselSize 1, with the same fields as the large card model.
     */
    private class ExtraLargeCarouselItem extends ListItem {
        private SupportService service;
        private boolean showTick;
        private Fragment fragment;

        public ExtraLargeCarouselItem(SupportService service, boolean showTick, Fragment fragment) {
            this.service = service;
            this.showTick = showTick;
            this.fragment = fragment;
        }

        @Override
        public int getViewType() {
            return TYPE_EXTRA_LARGE_CAROUSEL;
        }

        public SupportService getService() {
            return service;
        }

        public boolean isShowTick() {
            return showTick;
        }

        public void setShowTick(boolean showTick) {
            this.showTick = showTick;
        }

        public Fragment getFragment() {
            return fragment;
        }
    }
}
