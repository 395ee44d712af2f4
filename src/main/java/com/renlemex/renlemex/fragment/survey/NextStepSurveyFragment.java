/*
 * Shows a podcast's "next steps" survey as a dynamic list under a header image that shrinks and
 * fades as the list scrolls. The Podcast is loaded from Realm with an asynchronous query, and its
 * change listener rebuilds the list once data arrives. Building the list also asks the network
 * whether the podcast was fully listened to, and shows a prompt to return to the player if not.
 * Adapter actions lead to submitting answers, fetching a support service, or opening a podcast.
 * Network calls run on plain threads that post results into a fragment-scoped ViewModel, whose
 * observers toggle a blocking overlay, navigate, show errors, or refresh the auth token and retry.
 */
package com.renlemex.renlemex.fragment.survey;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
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
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

import com.renlemex.renlemex.R;
import com.renlemex.renlemex.activity.MainActivity;
import com.renlemex.renlemex.data.entity.ListItem;
import com.renlemex.renlemex.data.entity.audio.Podcast;
import com.renlemex.renlemex.data.entity.dynamic.DynamicAdapter;
import com.renlemex.renlemex.data.entity.dynamic.DynamicMetadata;
import com.renlemex.renlemex.data.entity.support.SupportService;
import com.renlemex.renlemex.data.model.SystemBarViewModel;
import com.renlemex.renlemex.data.network.json.audio.NextStepSubmissionResponse;
import com.renlemex.renlemex.data.network.json.support.SupportServiceResponse;
import com.renlemex.renlemex.data.network.json.wellbeing.podcast.PodcastVerifyCompleteResponse;
import com.renlemex.renlemex.dialog.PodcastListenPromptDialog;
import com.renlemex.renlemex.fragment.audio.PodcastDetailFragment;
import com.renlemex.renlemex.fragment.audio.PodcastPlayerFragment;
import com.renlemex.renlemex.navigator.Navigator;
import com.renlemex.renlemex.utils.ServiceUtils;

import io.realm.RealmQuery;
import io.realm.Realm;
import io.realm.RealmChangeListener;

import java.util.ArrayList;

/**
 * Callers pass the podcast id under ARG_PODCAST_ID. getActivity() is cast to MainActivity in
 * several places, so the fragment must be hosted by that activity.
 */
public class NextStepSurveyFragment extends Fragment {

    /**
     * Used as the backstack tag for every navigation that starts from this fragment.
     */
    public static final String BACKSTACK_TAG = "_nextStepSurveyFragment";

    /**
     * The other fragments opened from here are given their id under the same "_podcastId" literal.
     */
    public static final String ARG_PODCAST_ID = "_podcastId";

    private RecyclerView rvItems;
    private FrameLayout flImage;
    private ImageView ivImage;
    private FrameLayout flBlocker;

    /**
     * Opened lazily in onCreateView and closed in onDestroy. The podcast field is a managed object
     * belonging to this instance.
     */
    private Realm realm;
    /**
     * Stays 0 if no argument is given; checkPodcastCompleteOnNetwork ignores ids of 0 or below.
     */
    private int podcastId;
    /**
     * Holds the result of findFirstAsync, so it is non-null as soon as getPodcastFromDatabase
     * runs, even before the query has loaded its data.
     */
    private Podcast podcast;
    private SharedPreferences sp;

    /**
     * Running total of the dy values from onScrolled, not read back from the RecyclerView. It is
     * what drives sizeImageView.
     */
    private int scrollY = 0;
    /**
     * Header height taken from a dimension resource. Half of it is the collapse threshold in
     * sizeImageView, and two-thirds of it is passed to the adapter.
     */
    private int imageHeight = 0;
    /**
     * Stays 0 until the posted runnable measures the image after layout, so the side margins are 0
     * before then.
     */
    private int imageWidthSmallest = 0;
    private Handler handler;

    /**
     * Remembered so the token-refresh retry in the serviceResponse observer fetches the same
     * service again.
     */
    private int currentServiceId;
    private LinearLayoutManager layoutManager;
    private DynamicAdapter adapter;
    private DynamicAdapter.DynamicDecoration itemDecoration;

    private View vStatusBarSpacer;
    private SystemBarViewModel systemBarViewModel;
    private NextStepSurveyViewModel nextStepSurveyViewModel;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_common_paralax_image_recycler, container, false);

        vStatusBarSpacer = view.findViewById(R.id.vStatusBarSpace);
        rvItems = view.findViewById(R.id.rvItems);
        flImage = view.findViewById(R.id.flImage);
        ivImage = view.findViewById(R.id.ivImage);
        flBlocker = view.findViewById(R.id.flBlocker);

        // The view can be rebuilt while this instance survives. Opening Realm only once keeps a
        // single instance, and that one is closed in onDestroy.
        if (realm == null) {
            realm = Realm.getDefaultInstance();
        }
        handler = new Handler(Looper.getMainLooper());
        sp = PreferenceManager.getDefaultSharedPreferences(getActivity());

        if (getArguments() != null) {
            // The fallback is the current value, so a missing key leaves any earlier id in place.
            podcastId = getArguments().getInt(ARG_PODCAST_ID, podcastId);
        }

        // The system-bar model is scoped to the activity so the status-bar height can be shared.
        // The survey model is scoped to this fragment, so its LiveData survives a rebuilt view.
        systemBarViewModel = ViewModelProviders.of(getActivity()).get(SystemBarViewModel.class);
        nextStepSurveyViewModel = ViewModelProviders.of(this).get(NextStepSurveyViewModel.class);

        getResources().getDimension(R.dimen.padding_large);
        imageHeight = (int) getResources().getDimension(R.dimen.common_paralax_header_image_height);

        layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        // Passes two-thirds of the header height as the first int argument; for example, a 300 px
        // header gives 198.
        adapter = new DynamicAdapter(getContext(), (int) ((float) imageHeight * 0.66f), 0);
        itemDecoration = new DynamicAdapter.DynamicDecoration(getContext(), null);

        rvItems.setLayoutManager(layoutManager);
        rvItems.setAdapter(adapter);
        rvItems.addItemDecoration(itemDecoration);
        // Each scroll step adds its delta to scrollY and recomputes the header's margins and
        // alpha.
        rvItems.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                scrollY += dy;
                sizeImageView();
            }
        });

        // Cancel goes back and submit sends the answers. Custom actions are dispatched on their
        // type string: "service" fetches a service, "podcast" opens a podcast, and any other type
        // is only logged.
        adapter.setOnActionSelectedListener(new DynamicAdapter.OnActionSelectedListener() {
            @Override
            public void onCancel() {
                getActivity().onBackPressed();
            }

            @Override
            public void onSubmit() {
                submitForm();
            }

            @Override
            public void onCustomAction(DynamicMetadata.DynamicRowDataAction action, DynamicMetadata.DynamicRowData rowData) {
                if (action.getType().equals("service")) {
                    // The id is stored before the fetch so a retry after a token refresh can reuse
                    // it.
                    currentServiceId = action.getData().getServiceId();
                    getServiceFromNetwork(currentServiceId);
                } else if (action.getType().equals("podcast")) {
                    actUponPodcast(action.getData().getPodcastId());
                } else {
                    Log.d("NEXTSTEP", "Received custom action: " + action.getType() + ". This feature is not supported.");
                }
            }
        });

        view.findViewById(R.id.ibBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });

        // Shows a bundled drawable first; setupList later loads the podcast's header URL into the
        // same ImageView.
        RequestBuilder<Bitmap> requestCreator = Glide.with(getActivity()).asBitmap();
        requestCreator.apply(new com.bumptech.glide.request.RequestOptions().centerCrop());
        requestCreator.load(Integer.valueOf(R.drawable.bg_connect_reg));
        requestCreator.transition(com.bumptech.glide.load.resource.bitmap.BitmapTransitionOptions.withCrossFade());
        requestCreator.into(ivImage);

        systemBarViewModel.statusBarHeight.observe(getViewLifecycleOwner(), new Observer<Integer>() {
            @Override
            public void onChanged(Integer integer) {
                setupStatusBar();
            }
        });

        // Posting to the main looper defers the measurement until after layout, when
        // getMeasuredWidth returns a real width.
        handler.post(new Runnable() {
            @Override
            public void run() {
                imageWidthSmallest = ivImage.getMeasuredWidth();
                sizeImageView();
            }
        });

        // Observers are attached before setupList. With no podcast yet, setupList shows a single
        // loading row; on a rebuilt view whose podcast is already set, it fills the list straight
        // away.
        setupObservers();
        setupList();

        // The database query runs only once per fragment instance; later views reuse the same
        // podcast object.
        if(podcast == null) {
            getPodcastFromDatabase();
        }

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes the instance that onCreateView opened. It is tied to the fragment's lifetime, not
        // the view's.
        realm.close();
    }

    @Override
    public void onPause() {
        // Pause gives the activity its spacer back. Resume makes the status bar transparent and
        // hides that spacer so the header draws beneath it, using this fragment's own spacer
        // instead.
        super.onPause();
        ((MainActivity) getActivity()).showStatusBarSpacer();
    }

    @Override
    public void onResume() {
        super.onResume();
        ((MainActivity) getActivity()).setStatusBarColour(getResources().getColor(android.R.color.transparent), true);
        ((MainActivity) getActivity()).hideStatusBarSpacer();
        setupStatusBar();
    }

    /**
     * Opens the podcast's detail screen in the parent fragment's container.
     */
    private void actUponPodcast(int podcastId) {
        Bundle args = new Bundle();
        args.putInt("_podcastId", podcastId);
        Fragment fragment = new PodcastDetailFragment();
        fragment.setArguments(args);

        Navigator.createFragmentBuilder(getParentFragment(), getActivity())
                .setFragment(fragment)
                .setBackstackTag(BACKSTACK_TAG)
                .setTransitionPreset(1)
                .navigate();
    }

    /**
     * Does nothing when the resolved bundle or its fragment is null. If the bundle asks for the
     * activity and a parent exists, null is passed to the builder in place of the parent fragment.
     */
    private void actUponService(SupportService service) {
        ServiceUtils.ActionBundle actionBundle = ServiceUtils.resolveServiceAction(service);

        if(actionBundle != null && actionBundle.getFragment() != null) {
            Fragment fragment = actionBundle.getFragment();
            Fragment parentFragment = getParentFragment();
            boolean useActivityContainer = parentFragment != null && actionBundle.getUseActivity();

            Navigator.createFragmentBuilder(useActivityContainer ? null : parentFragment, getActivity())
                    .setFragment(fragment)
                    .setBackstackTag(BACKSTACK_TAG)
                    .setTransitionPreset(1)
                    .navigate();
        }
    }

    /**
     * Ids of 0 or below and a detached fragment end the call early. The activity is captured on
     * the calling thread before the worker thread starts.
     */
    private void checkPodcastCompleteOnNetwork(final int podcastId) {
        if(podcastId <= 0) {
            // Podcast ID not set
            return; // Do nothing
        }
        if (!isAdded()) return;
        final MainActivity activity = (MainActivity) getActivity();

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // postValue hands the result to the main thread, where the
                // podcastVerifyCompleteResponse observer handles it.
                nextStepSurveyViewModel.podcastVerifyCompleteResponse.postValue(activity.getNetworking().verifyPodcastCompleted(podcastId));
            }
        }, "VERIFY_PODCAST_COMPLETE_THREAD");
        thread.start();
    }

    /**
     * Queries the podcast by id asynchronously. The listener runs setupList each time the object
     * changes and has next steps, so every change also checks completion on the network again.
     */
    private void getPodcastFromDatabase() {
        RealmQuery<Podcast> query = realm.where(Podcast.class);
        query.equalTo("id", Integer.valueOf(podcastId));
        podcast = query.findFirstAsync();
        podcast.addChangeListener(new RealmChangeListener<Podcast>() {
            @Override
            public void onChange(Podcast changedPodcast) {
                if(podcast != null && podcast.isValid() && podcast.getNextSteps() != null) {
                    setupList();
                }
            }
        });
    }

    private void getServiceFromNetwork(final int serviceId) {
        if (!isAdded()) return;
        final MainActivity activity = (MainActivity) getActivity();
        // Setting this shows the blocking overlay. The serviceResponse observer later reads it to
        // decide whether to show an error.
        nextStepSurveyViewModel.networkInFlight.setValue(true);

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                nextStepSurveyViewModel.serviceResponse.postValue(activity.getNetworking().getSupportService(serviceId));
            }
        }, "SERVICE_GET_THREAD");
        thread.start();
    }

    /**
     * Returns early when detached. With a podcast, it loads the header image, checks completion,
     * applies the style margins and sets the rows from the next-steps elements. Without one, it
     * shows only a loading row.
     */
    private void setupList() {
        if(!isAdded()) {
            return;
        }

        if(podcast != null) {
            RequestBuilder<Drawable> requestCreator = Glide.with(getActivity()).load(podcast.getHeaderImageUrl());
            requestCreator.transition(com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade());
            requestCreator.into(ivImage);

            if (podcast.getNextSteps() != null) {
                // Runs on every call that finds next steps, so each list rebuild makes another
                // verification request.
                checkPodcastCompleteOnNetwork(podcastId);

                if (podcast.getNextSteps().getStyle() != null && podcast.getNextSteps().getStyle().getMargins() != null) {
                    itemDecoration.setDefaultMargins(podcast.getNextSteps().getStyle().getMargins().toRect());
                }

                if (podcast.getNextSteps().getElements() != null) {
                    adapter.setItemsFromRowData(podcast.getNextSteps().getElements(), podcast.getNextSteps().getStyle());
                }
            }
        } else {
            ArrayList<ListItem> items = new ArrayList<>();
            items.add(new DynamicAdapter.LoadingItem());
            adapter.setItems(items);
        }
    }

    private void setupObservers() {
        nextStepSurveyViewModel.networkInFlight.observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean inFlight) {
                if(inFlight != null) {
                    flBlocker.setVisibility(inFlight ? View.VISIBLE : View.GONE);
                }
            }
        });

        nextStepSurveyViewModel.submissionResponse.observe(getViewLifecycleOwner(), new Observer<NextStepSubmissionResponse>() {
            @Override
            public void onChanged(NextStepSubmissionResponse nextStepSubmissionResponse) {
                // The overlay is hidden for every response, including a failure that is not
                // retried.
                nextStepSurveyViewModel.networkInFlight.setValue(false);

                if (nextStepSubmissionResponse != null) {
                    if (nextStepSubmissionResponse.isSuccess()) {
                        Bundle args = new Bundle();
                        // On success, the confirmation screen gets the podcast's header image and
                        // two string resources. popLastBackstackTag is also requested on the
                        // builder.
                        args.putString("_image", podcast.getHeaderImageUrl());
                        args.putString("_message", getString(R.string.next_step_confirmation_title));
                        args.putString("_messageBody", getString(R.string.next_step_confirmation_message));
                        Fragment fragment = new NextStepConfirmationFragment();
                        fragment.setArguments(args);

                        Navigator.createFragmentBuilder(getParentFragment(), getActivity())
                                .setFragment(fragment)
                                .setBackstackTag(BACKSTACK_TAG)
                                .popLastBackstackTag()
                                .setTransitionPreset(1)
                                .navigate();
                    } else {
                        // An error code of 503 refreshes the token with the stored auth token (an
                        // empty string if none is stored) and then calls submitForm again. Other
                        // failures show nothing.
                        if (nextStepSubmissionResponse.getError().getCode() == 503) {
                            final String authToken = sp.getString("_authToken", "");

                            if(isAdded()) {
                                ((MainActivity) getActivity()).handleRefreshTokenRequest(authToken, false, new Runnable() {
                                    @Override
                                    public void run() {
                                        submitForm();
                                    }
                                });
                            }
                        }
                    }
                }
            }
        });

        nextStepSurveyViewModel.podcastVerifyCompleteResponse.observe(getViewLifecycleOwner(), new Observer<PodcastVerifyCompleteResponse>() {
            @Override
            public void onChanged(PodcastVerifyCompleteResponse response) {
                if (response != null) {
                    if (response.isSuccess()) {
                        // Request successful
                        if (response.getData() != null && response.getData().getCompleted() == 0) {
                            // Podcast was not completed. Send the user back to the player
                            PodcastListenPromptDialog dialog = new PodcastListenPromptDialog();
                            // A completed value of 0 brings up the prompt. Its button opens the
                            // player through the activity-level Navigator.Builder with the same
                            // podcast id.
                            dialog.setOnPodcastListenButtonPressedListener(new PodcastListenPromptDialog.OnPodcastListenButtonPressedListener() {
                                @Override
                                public void onPodcastListenButtonPressed() {
                                    Bundle args = new Bundle();
                                    args.putInt("_podcastId", podcastId);
                                    Fragment fragment = new PodcastPlayerFragment();
                                    fragment.setArguments(args);

                                    Navigator.Builder(getActivity())
                                            .setFragment(fragment)
                                            .setBackstackTag(BACKSTACK_TAG)
                                            .setTransitionPreset(4)
                                            .navigate();
                                }
                            });
                            dialog.show(getChildFragmentManager(), "_PODCAST_LISTEN_PROMPT_DIALOG");
                        }
                    }
                    else {
                        // Request failed
                        if(response.getError().getCode() == 503) {
                            final String authToken = sp.getString("_authToken", "");

                            if(isAdded()) {
                                ((MainActivity) getActivity()).
                                        handleRefreshTokenRequest(authToken, false, new Runnable() {
                                            @Override
                                            public void run() {
                                                checkPodcastCompleteOnNetwork(podcastId);
                                            }
                                        });
                            }
                        }
                    }

                    // Clearing the value stops LiveData from replaying this response to an
                    // observer attached later. The null it delivers is skipped by the null check.
                    nextStepSurveyViewModel.podcastVerifyCompleteResponse.setValue(null);
                }
            }
        });

        nextStepSurveyViewModel.serviceResponse.observe(getViewLifecycleOwner(), new Observer<SupportServiceResponse>() {
            @Override
            public void onChanged(SupportServiceResponse response) {
                boolean shouldShowError = nextStepSurveyViewModel.networkInFlight.getValue();
                nextStepSurveyViewModel.networkInFlight.setValue(false);

                String error = getString(R.string.error_generic_unknown);

                if (response != null) {
                    if (response.isSuccess()) {
                        if(response.getData() != null) {
                            actUponService(response.getData().getService());
                            shouldShowError = false;
                        }
                    } else {
                        if (response.getError().getCode() == 503) {
                            final String authToken = sp.getString("_authToken", "");
                            shouldShowError = false;

                            if(isAdded()) {
                                ((MainActivity) getActivity()).handleRefreshTokenRequest(authToken, false, new Runnable() {
                                    @Override
                                    public void run() {
                                        getServiceFromNetwork(currentServiceId);
                                    }
                                });
                            }
                        } else {
                            error = response.getError().getDesc();
                        }
                    }

                    nextStepSurveyViewModel.serviceResponse.setValue(null);
                }

                if(shouldShowError) {
                    showError(error);
                }
            }
        });
    }

    /**
     * Runs on resume and whenever the shared status-bar height changes.
     */
    private void setupStatusBar() {
        vStatusBarSpacer.getLayoutParams().height = ((MainActivity) getActivity()).getStatusBarHeight();
    }

    /**
     * Builds a simple dialog with a generic title, the given message and an OK button that only
     * dismisses it.
     */
    private void showError(String message) {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.generic_error));
        builder.setMessage(message);
        builder.setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface di, int which) {
                di.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * Assume a header of 400 px (threshold 200) and a width of 1000 px (widthDiff 100). At scrollY
     * 50 the progress is 0.25, so both side margins become -75, and the image narrows back to its
     * real width at the threshold. At scrollY 500 the top margin is -100, the image alpha is
     * 200/500 = 0.4, and the spacer alpha is max(0.5, 0.5 + 100/400) = 0.75, reaching 1.0 at
     * scrollY 600.
     */
    private void sizeImageView() {
        final ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) ivImage.getLayoutParams();
        final int thresholdHeight = imageHeight / 2;

        if (scrollY < thresholdHeight) {
            final float widthDiff = (float) imageWidthSmallest * 0.1f;
            final float progress = (float) scrollY / (float) thresholdHeight;
            params.leftMargin = (int) -(widthDiff - (widthDiff * progress));
            params.rightMargin = params.leftMargin;
            params.topMargin = 0;
            ivImage.setAlpha(1.0f);
            vStatusBarSpacer.setAlpha(0.5f);
        } else {
            // Slide image up as item recycler scrolls up
            params.topMargin = (int) -((float) (scrollY - thresholdHeight) / 3.0f);
            ivImage.setAlpha((float) thresholdHeight / (float) scrollY);

            float alphaInc = Math.max(0.5f, 0.5f + ((float) scrollY - (float) imageHeight) / (float) imageHeight);
            vStatusBarSpacer.setAlpha(alphaInc);
        }

        ivImage.setLayoutParams(params);
    }

    /**
     * Returns when detached; otherwise it shows the overlay and submits on a worker thread. The
     * survey id is read on the calling thread, since Realm managed objects are confined to the
     * thread that loaded them.
     */
    private void submitForm() {
        if (!isAdded()) return;
        final MainActivity activity = (MainActivity) getActivity();
        nextStepSurveyViewModel.networkInFlight.setValue(true);

        final int podcastSurveyId = podcast.getNextStepsId();
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                nextStepSurveyViewModel.submissionResponse.postValue(activity.getNetworking().submitNextStepResponse(podcastSurveyId, adapter.getAnswers()));
            }
        }, "NEXT_STEP_SURVEY_SUBMIT_THREAD");
        thread.start();
    }

    /**
     * Holds the in-flight flag and the three kinds of response. Worker threads post into these
     * fields, and the observers in setupObservers consume them on the main thread.
     */
    public static class NextStepSurveyViewModel extends ViewModel {
        public MutableLiveData<Boolean> networkInFlight = new MutableLiveData<>();
        public MutableLiveData<PodcastVerifyCompleteResponse> podcastVerifyCompleteResponse = new MutableLiveData<>();
        public MutableLiveData<NextStepSubmissionResponse> submissionResponse = new MutableLiveData<>();
        public MutableLiveData<SupportServiceResponse> serviceResponse = new MutableLiveData<>();
    }
}
