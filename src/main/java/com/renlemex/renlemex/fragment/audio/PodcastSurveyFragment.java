/*
 * Shows a feedback survey for one podcast as a RecyclerView of typed list items: a status-bar
 * spacer, a rounded card top and bottom, a title, a star rating, a yes/no choice, three
 * improvement checkboxes and a submit button. Each bound view writes user changes into the answers
 * map under fixed keys. submitSurvey reads those answers back with defaults, sends them on a
 * worker thread and gets the result through PodcastSurveyViewModel LiveData, whose observers
 * toggle the overlay and then navigate or show an error. onCreateView must run first: it builds
 * the adapter, loads the podcast from Realm by the id argument, then calls setupList and
 * setupObservers. After a successful send, the podcast id is appended to a JSON list in default
 * shared preferences before navigating away.
 */
package com.renlemex.renlemex.fragment.audio;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.google.gson.Gson;

import com.renlemex.renlemex.R;
import com.renlemex.renlemex.activity.MainActivity;
import com.renlemex.renlemex.data.entity.ListItem;
import com.renlemex.renlemex.data.entity.audio.Podcast;
import com.renlemex.renlemex.data.model.SystemBarViewModel;
import com.renlemex.renlemex.data.network.json.BaseResponse;
import com.renlemex.renlemex.fragment.survey.NextStepSurveyFragment;
import com.renlemex.renlemex.navigator.Navigator;
import com.renlemex.renlemex.utils.ViewUtils;
import com.renlemex.renlemex.view.BetterRatingBar;

import io.realm.Realm;

import java.util.ArrayList;

/**
 * Several methods cast getActivity() to MainActivity, so this fragment only works when hosted by
 * that activity; any other host makes those casts throw ClassCastException.
 */
public class PodcastSurveyFragment extends Fragment {

    /**
     * Passed to Navigator as the back-stack tag when the survey moves on to the next-step screen.
     */
    public static final String BACKSTACK_TAG = "_podcastSurveyFragment";

    /**
     * Argument key for the podcast id. onCreateView reads it with a default of -1, and only a
     * positive id leads to a Realm lookup.
     */
    public static final String ARG_PODCAST_ID = "_podcastId";

    /**
     * View-type codes returned by each ListItem's getViewType. SurveyAdapter and SurveyDecoration
     * branch on them, so each code must stay distinct.
     */
    private final int TYPE_STATUS_BAR = 1;
    private final int TYPE_CONTAINER_TOP = 2;
    private final int TYPE_CONTAINER_BOTTOM = 3;
    private final int TYPE_TITLE = 4;
    private final int TYPE_STARS = 5;
    private final int TYPE_THUMBS = 6;
    private final int TYPE_TRIPLE = 7;
    private final int TYPE_TEXT_MULTI = 8;
    private final int TYPE_BUTTON = 9;

    /**
     * Keys into answers. The rating is stored as a Float, recommend as an Integer (0 none, 1 yes,
     * 2 no), pace, voice and content as Booleans, and comment as a String. submitSurvey casts to
     * exactly these types, so storing another type under a key would throw ClassCastException
     * there.
     */
    private final String KEY_RATING = "rating";
    private final String KEY_RECOMMEND = "recommend";
    private final String KEY_PACE = "pace";
    private final String KEY_VOICE = "voice";
    private final String KEY_CONTENT = "content";
    private final String KEY_COMMENT = "comment";

    /**
     * podcastId stays 0 when the fragment has no arguments and becomes -1 when the key is missing.
     * Either value skips the Realm query. Both padding values are pixel sizes taken from dimension
     * resources.
     */
    private int podcastId, paddingMedium, paddingLarge;

    private Handler handler;
    private LinearLayoutManager layoutManager;
    private RecyclerView rvItems;
    private SystemBarViewModel systemBarViewModel;
    private PodcastSurveyViewModel podcastSurveyViewModel;
    private ImageView ivImage;
    private FrameLayout flBlocker;
    private View vStatusBarSpace;
    /**
     * Opened in onCreateView and closed in onDestroy; podcast is read through this instance.
     */
    private Realm realm;
    private Podcast podcast;
    /**
     * Backing list for SurveyAdapter. When it is not empty, position 0 is the status-bar spacer,
     * which the status-bar-height observer relies on when it calls notifyItemChanged(0).
     */
    private ArrayList<ListItem> items = new ArrayList<>();
    private SurveyAdapter adapter;
    private SharedPreferences sp;

    /**
     * Running sum of the dy values reported to the scroll listener, i.e. how far the list has
     * scrolled from its top.
     */
    private int scrollY = 0;

    /**
     * Filled only by the bound views' listeners and by the thumbs bind step. A question the user
     * never touched has no entry, and getAnswer then supplies the default.
     */
    private ArrayMap<String, Object> answers = new ArrayMap<>();

    private boolean showAppRate = false;

    /**
     * Returns null for a missing key. Callers that cast the result to a primitive must check
     * containsKey first, as onBindViewHolder does for the rating and thumbs items.
     */
    private Object getAnswer(String key) {
        return getAnswer(key, null);
    }

    /**
     * Falls back to defaultValue only when the key is absent. A key explicitly mapped to null
     * still returns null.
     */
    private Object getAnswer(String key, Object defaultValue) {
        Object answer = defaultValue;
        if (answers.containsKey(key)) {
            answer = answers.get(key);
        }
        return answer;
    }

    /**
     * Finishes the survey. With addCooldown, the podcast id is appended to the stored id list. In
     * every case the back stack is popped to the __VOIDITALL__ entry, and NextStepSurveyFragment
     * is pushed when the podcast has next steps.
     */
    private void onSurveySubmitted(boolean addCooldown) {
        if (addCooldown) {
            ArrayList<Integer> submittedFeedback = new ArrayList<>();
            // A fresh preferences handle that shadows the field. A missing key or a null value
            // leaves the list empty, so the first submission writes a one-element array.
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getContext());
            if (sp.contains("_podcastFeedbackSubmitted")) {
                String existing = sp.getString("_podcastFeedbackSubmitted", null);
                if (existing != null) {
                    int[] ids = new Gson().fromJson(existing, int[].class);
                    for (int id : ids) {
                        submittedFeedback.add(id);
                    }
                }
            }
            // Example: stored "[3,7]" with podcastId 9 becomes "[3,7,9]". Duplicates are not
            // filtered, so sending feedback for 9 again gives "[3,7,9,9]".
            submittedFeedback.add(podcastId);

            // Gson writes the Integer array as a plain JSON array of numbers, which the int[]
            // parse above reads back.
            Integer[] idsArray = submittedFeedback.toArray(new Integer[submittedFeedback.size()]);
            Gson gson = new Gson();
            String serialized = gson.toJson(idsArray);

            PreferenceManager.getDefaultSharedPreferences(getContext())
                    .edit()
                    .putString("_podcastFeedbackSubmitted", serialized)
                    .apply();
        }

        Navigator.Builder navigation;
        // The next-step fragment receives the same id under the literal "_podcastId" key, which
        // equals ARG_PODCAST_ID.
        if (podcast.getNextSteps() != null) {
            Bundle args = new Bundle();
            args.putInt("_podcastId", podcast.getId());
            Fragment nextStepSurveyFragment = new NextStepSurveyFragment();
            nextStepSurveyFragment.setArguments(args);

            navigation = Navigator.Builder(getActivity())
                    .setFragment(nextStepSurveyFragment)
                    .setPopBackstackTo("__VOIDITALL__")
                    .setBackstackTag(BACKSTACK_TAG)
                    .setTransitionPreset(1);

        } else {
            // Without next steps, the navigator only pops the back stack, so the user returns to
            // the screen below __VOIDITALL__.
            navigation = Navigator.Builder(getActivity())
                    .setPopBackstackTo("__VOIDITALL__");

        }
        navigation.navigate();
    }

    /**
     * Overwrites any earlier value for the key with no type check, so the caller decides the
     * stored type that submitSurvey later casts.
     */
    private void setAnswer(String key, Object value) {
        answers.put(key, value);
    }

    /**
     * Rebuilds items from podcast, and the list order is the on-screen order. If podcast is null,
     * the list stays empty and no image is loaded, but notifyDataSetChanged still runs. This needs
     * adapter and ivImage to exist already, which is why onCreateView calls it only after creating
     * them.
     */
    private void setupList() {
        items.clear();
        if (podcast != null) {

            items.add(new StatusBarItem());
            items.add(new ContainerTopItem());
            items.add(new TitleItem(podcast.getCategoryTitle(), podcast.getTitle()));
            items.add(new RatingItem(KEY_RATING, getString(R.string.wellbeing_podcast_survey_rating_title)));
            items.add(new ThumbsItem(KEY_RECOMMEND, getString(R.string.wellbeing_podcast_survey_recommendation_title),
                    getString(R.string.generic_yes), getString(R.string.generic_no)));
            // A single item carries three keys. Index i pairs with checkbox option i+1 in the
            // adapter's listener, so the order here must match pace, voice, content.
            items.add(new TripleItem(new String[]{KEY_PACE, KEY_VOICE, KEY_CONTENT},
                    getString(R.string.wellbeing_podcast_survey_improvement_title),
                    getString(R.string.wellbeing_podcast_survey_improvement_pace),
                    getString(R.string.wellbeing_podcast_survey_improvement_voice),
                    getString(R.string.wellbeing_podcast_survey_improvement_content)));
            // The submit button calls submitSurvey on the main thread, which may show dialogs and
            // start the network thread.
            items.add(new ButtonItem(getString(R.string.generic_submit), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    submitSurvey();
                }
            }));
            items.add(new ContainerBottomItem());

            // Loads the podcast's background image into ivImage behind the list, fading it in with
            // a cross-fade.
            RequestBuilder<Drawable> requestBuilder = Glide.with(getContext()).load(podcast.getBackgroundImageUrl());
            requestBuilder.transition(com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade());
            requestBuilder.into(ivImage);
        }

        adapter.notifyDataSetChanged();
    }

    /**
     * Must run after podcastSurveyViewModel is created. Both observers use the view lifecycle
     * owner, so they stop receiving values once the view is destroyed.
     */
    private void setupObservers() {
        podcastSurveyViewModel.networkInFlight.observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean networkInFlight) {
                if (networkInFlight != null) {
                    // A null value is ignored; true shows the blocking overlay and false removes
                    // it from the layout.
                    flBlocker.setVisibility(networkInFlight ? View.VISIBLE : View.GONE);
                }
            }
        });

        podcastSurveyViewModel.submitFeedbackResponse.observe(getViewLifecycleOwner(), new Observer<BaseResponse>() {
            @Override
            public void onChanged(BaseResponse response) {
                // Every response, including null, first hides the overlay before it is handled.
                podcastSurveyViewModel.networkInFlight.setValue(false);
                if (response != null) {
                    if (response.isSuccess()) {
                        onSurveySubmitted(true);

                    } else {
                        // A 503 code goes to MainActivity.handleRefreshTokenRequest with the
                        // stored auth token. Its callback re-reads the answers with the same
                        // literal keys and defaults as submitSurvey and resends them, and a
                        // further 503 comes back through this same path.
                        if (response.getError().getCode() == 503) {
                            String authToken = sp.getString("_authToken", "");
                            // The isAdded check avoids calling through a null activity after the
                            // fragment has detached. In that case the response is simply dropped.
                            if (PodcastSurveyFragment.this.isAdded()) {
                                ((MainActivity) getActivity()).handleRefreshTokenRequest(authToken, false, new Runnable() {
                                    @Override
                                    public void run() {
                                        float rating = (float) getAnswer("rating", 0f);
                                        int recommend = (int) getAnswer("recommend", 0);
                                        boolean pace = (boolean) getAnswer("pace", false);
                                        boolean voice = (boolean) getAnswer("voice", false);
                                        boolean content = (boolean) getAnswer("content", false);
                                        String comment = (String) getAnswer("comment", "");

                                        submitFeedbackResponse(rating, recommend, pace, voice, content, comment);
                                    }
                                });
                            }
                        } else {
                            // Any other error code shows the server-provided description in a
                            // dialog.
                            showError(response.getError().getDesc());
                        }
                    }
                } else {
                    // A null response gets the generic unknown-error text.
                    showError(getString(R.string.error_generic_unknown));
                }
            }
        });
    }

    /**
     * Builds a one-button error dialog from getContext(), so it needs the fragment to be attached
     * when called.
     */
    private void showError(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(R.string.generic_error);
        builder.setMessage(message);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * Runs the blocking networking call on a new named thread. postValue hands the result to the
     * submitFeedbackResponse observer on the main thread. The activity is captured before the
     * thread starts, because the networking object comes from MainActivity.
     */
    private void submitFeedbackResponse(final float rating, final int recommend, final boolean pace, final boolean voice, final boolean content, final String comment) {
        final MainActivity activity = (MainActivity) getActivity();
        new Thread(new Runnable() {
            @Override
            public void run() {
                podcastSurveyViewModel.submitFeedbackResponse.postValue(
                        activity.getNetworking()
                                .submitPodcastFeedback(podcastId, rating, recommend, pace, voice, content, comment)
                );
            }
        }, "PODCAST_SURVEY_SUBMISSION_THREAD").start();
    }

    /**
     * Shows the overlay, then takes one of two paths: it sends the answers, possibly after the
     * app-rate prompt, or, when nothing was answered, it leaves without sending or recording the
     * id.
     */
    private void submitSurvey() {
        if (!validateForm()) {
            showError(getString(R.string.wellbeing_podcast_survey_validation_error));
            return;
        }

        // The overlay is shown before any branch, so it is still visible when the app-rate dialog
        // appears. The response observer hides it once the request returns.
        podcastSurveyViewModel.networkInFlight.setValue(true);

        // answers is non-empty as soon as the thumbs item has been bound, because binding stores 0
        // for recommend. So in practice this check passes once the list has been shown.
        if (answers.size() > 0) {
            // The defaults equal the empty state, so an untouched question reads as 0, 0, false,
            // false, false or "".
            float rating = (float) getAnswer(KEY_RATING, 0f);
            int recommend = (int) getAnswer(KEY_RECOMMEND, 0);
            boolean pace = (boolean) getAnswer(KEY_PACE, false);
            boolean voice = (boolean) getAnswer(KEY_VOICE, false);
            boolean content = (boolean) getAnswer(KEY_CONTENT, false);
            String comment = (String) getAnswer(KEY_COMMENT, "");

            boolean shouldSubmitForm = false;

            // The form is sent only if at least one answer differs from the empty state. Example:
            // a rating of 3 with nothing else set makes rating 3.0, so it is sent. A comment of ""
            // with all other answers cleared sends nothing and goes to onSurveySubmitted(false).
            if (!(rating == 0 && recommend == 0 && !pace && !voice && !content && comment.equals(""))) {
                shouldSubmitForm = true;
            }

            if (shouldSubmitForm) {
                // The app-rate prompt appears at most once. The flag is written before the dialog
                // is shown, so a later five-star rating never brings it back, whichever button was
                // pressed. In this branch the feedback is sent from either dialog button or when
                // the dialog is cancelled.
                if (rating == 5f && !sp.getBoolean("_podcastAppRated", false)) {
                    showAppRate = true;
                    sp.edit().putBoolean("_podcastAppRated", true).apply();

                    // The context is captured here so the positive-button listener can still build
                    // store URIs from the package name after the dialog closes.
                    final Context context = getContext();
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle(getString(R.string.rating_title));
                    builder.setMessage(getString(R.string.rating_message));
                    builder.setPositiveButton(getString(R.string.rating_positive_response), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Opens the app's listing through the store app's URI scheme. If no
                            // activity can handle that intent, the web listing for the same
                            // package name is opened instead.
                            Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
                            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                            goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                                    Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                                    Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                            try {
                                startActivity(goToMarket);
                            } catch (ActivityNotFoundException e) {
                                startActivity(new Intent(Intent.ACTION_VIEW,
                                        Uri.parse("http://play.google.com/store/apps/details?id=" + context.getPackageName())));
                            }
                            // A separate flag from _podcastAppRated, set only when the user chose
                            // to rate the app.
                            sp.edit().putBoolean("_appRatedDialog", true).apply();
                            submitFeedbackResponse(rating, recommend, pace, voice, content, comment);
                        }
                    });
                    builder.setNegativeButton(getString(R.string.rating_negative_response), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            submitFeedbackResponse(rating, recommend, pace, voice, content, comment);

                        }
                    });
                    // The cancel listener covers back press and outside touch. Button clicks
                    // dismiss rather than cancel, so each way of leaving the dialog sends the
                    // feedback exactly once.
                    AlertDialog rateDialog = builder.create();
                    rateDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            submitFeedbackResponse(rating, recommend, pace, voice, content, comment);
                        }
                    });
                    rateDialog.show();
                } else {
                    // Reached when the rating is below 5, or when the prompt has already been
                    // shown once before.
                    submitFeedbackResponse(rating, recommend, pace, voice, content, comment);
                }
            } else {
                // All answers are at their empty defaults: leave without sending feedback and
                // without recording the podcast id.
                onSurveySubmitted(false);
            }
        } else {
            onSurveySubmitted(false);
        }
    }

    private boolean validateForm() {
        return true;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_support_reflection_survey, container, false);

        handler = new Handler(Looper.getMainLooper());
        // The preferences are read for the auth token and the app-rate flags.
        sp = PreferenceManager.getDefaultSharedPreferences(getActivity());

        vStatusBarSpace = view.findViewById(R.id.vStatusBarSpace);
        rvItems = view.findViewById(R.id.rvItems);
        ivImage = view.findViewById(R.id.ivImage);
        flBlocker = view.findViewById(R.id.flBlocker);

        // SystemBarViewModel is scoped to the activity so the status bar height is shared across
        // screens. The survey model is scoped to this fragment, so its LiveData outlives a
        // recreated view.
        systemBarViewModel = ViewModelProviders.of(getActivity()).get(SystemBarViewModel.class);
        podcastSurveyViewModel = ViewModelProviders.of(this).get(PodcastSurveyViewModel.class);
        realm = Realm.getDefaultInstance();

        if (getArguments() != null) {
            podcastId = getArguments().getInt(ARG_PODCAST_ID, -1);
        }

        paddingMedium = (int) getResources().getDimension(R.dimen.padding_medium);
        paddingLarge = (int) getResources().getDimension(R.dimen.padding_large);

        adapter = new SurveyAdapter();
        layoutManager = new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);
        rvItems.setAdapter(adapter);
        rvItems.setLayoutManager(layoutManager);
        rvItems.addItemDecoration(new SurveyDecoration());
        // Fades in the status-bar backdrop as the list scrolls. Example: with paddingLarge of
        // 48px, scrolling 48px down gives alpha 0.5, and from 96px onward it stays at 1. Scrolling
        // back up lowers the alpha again.
        rvItems.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                scrollY += dy;
                float alpha = Math.min(1f, (float) scrollY / (float) (paddingLarge * 2));
                vStatusBarSpace.setAlpha(alpha);
            }
        });

        // The initial height comes straight from MainActivity. The observer below updates it
        // whenever the activity reports a new value.
        vStatusBarSpace.getLayoutParams().height = ((MainActivity) getActivity()).getStatusBarHeight();

        systemBarViewModel.statusBarHeight.observe(getViewLifecycleOwner(), new Observer<Integer>() {
            @Override
            public void onChanged(Integer statusBarHeight) {
                // Rebinds position 0 so the in-list spacer also takes the new height, since its
                // bind step reads the height again.
                if (items.size() > 0) {
                    adapter.notifyItemChanged(0);
                }
                vStatusBarSpace.getLayoutParams().height = statusBarHeight;
            }
        });

        // podcast stays null when the id is not positive or no row matches, and setupList then
        // shows an empty list.
        if (podcastId > 0) {
            podcast = realm.where(Podcast.class)
                    .equalTo("id", podcastId)
                    .findFirst();
        }

        setupList();
        setupObservers();
        return view;
    }

    @Override
    public void onDestroy() {
        // Pairs with the Realm.getDefaultInstance() call in onCreateView.
        super.onDestroy();
        realm.close();
    }

    @Override
    public void onPause() {
        super.onPause();
        ((MainActivity) getActivity()).showStatusBarSpacer();
    }

    @Override
    public void onResume() {
        // While visible, this screen draws its own spacer (vStatusBarSpace plus list item 0) under
        // a transparent status bar.
        super.onResume();
        ((MainActivity) getActivity()).hideStatusBarSpacer();
        ((MainActivity) getActivity()).setStatusBarColour(getResources().getColor(android.R.color.transparent), false);
    }

    /**
     * Both fields start with no value. networkInFlight is set on the main thread with setValue,
     * while submitFeedbackResponse is filled from the worker thread with postValue.
     */
    public static class PodcastSurveyViewModel extends ViewModel {
        public MutableLiveData<Boolean> networkInFlight = new MutableLiveData<>();
        public MutableLiveData<BaseResponse> submitFeedbackResponse = new MutableLiveData<>();
    }

    /**
     * Raw adapter. Each bind casts the item and holder to the classes that match its view type, so
     * onCreateViewHolder and onBindViewHolder must agree on every code.
     */
    private class SurveyAdapter extends RecyclerView.Adapter {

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

            // The spacer's plain View gets layout params on its first bind if it has none. Its
            // height is then refreshed on every bind, which is how notifyItemChanged(0) applies a
            // new status bar height.
            if (viewType == TYPE_STATUS_BAR) {
                ContainerViewHolder containerViewHolder = (ContainerViewHolder) holder;
                if (containerViewHolder.itemView.getLayoutParams() == null) {
                    RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ((MainActivity) getActivity()).getStatusBarHeight());

                    containerViewHolder.itemView.setLayoutParams(layoutParams);
                }
                ((ContainerViewHolder) holder).itemView.getLayoutParams().height = ((MainActivity) getActivity()).getStatusBarHeight();

            } else if (viewType == TYPE_TITLE) {
                final TitleItem titleItem = (TitleItem) items.get(position);
                TitleViewHolder titleViewHolder = (TitleViewHolder) holder;

                titleViewHolder.title.setText(titleItem.getTitle());
                titleViewHolder.subtitle.setText(titleItem.getSubtitle());

            } else if (viewType == TYPE_STARS) {
                RatingItem ratingItem = (RatingItem) items.get(position);
                RatingViewHolder ratingViewHolder = (RatingViewHolder) holder;

                ratingViewHolder.title.setText(ratingItem.getTitle());
                // The old listener is cleared before setProgress, so restoring the stored value
                // does not fire a listener left from a previous binding, which may belong to
                // another position.
                ratingViewHolder.rating.setOnRatingChangedListener(null);

                if (answers.containsKey(ratingItem.getKey())) {
                    float rating = (float) getAnswer(ratingItem.getKey());
                    // Any exception from setProgress is logged and the bind continues, so a bad
                    // stored value does not break the list.
                    try {
                        ratingViewHolder.rating.setProgress(rating);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // A new listener on each bind stores every change as a Float under this item's
                // key.
                ratingViewHolder.rating.setOnRatingChangedListener(new BetterRatingBar.OnRatingChangedListener() {
                    @Override
                    public void onRatingChanged(float star) {
                        setAnswer(ratingItem.getKey(), star);
                    }
                });

            } else if (viewType == TYPE_THUMBS) {
                final ThumbsItem thumbsItem = (ThumbsItem) items.get(position);
                final ThumbsViewHolder thumbsViewHolder = (ThumbsViewHolder) holder;

                thumbsViewHolder.title.setText(thumbsItem.getLabel());
                thumbsViewHolder.option1.setText(thumbsItem.getOption1Label());
                thumbsViewHolder.option2.setText(thumbsItem.getOption2Label());

                // Restores the two boxes from the stored 0, 1 or 2. Any other value leaves their
                // checked state unchanged.
                if (answers.containsKey(thumbsItem.getKey())) {
                    int answer = (int) getAnswer(thumbsItem.getKey());
                    switch (answer) {
                        case 0:
                            thumbsViewHolder.option1.setChecked(false);
                            thumbsViewHolder.option2.setChecked(false);
                            break;

                        case 1:
                            thumbsViewHolder.option1.setChecked(true);
                            thumbsViewHolder.option2.setChecked(false);
                            break;

                        case 2:
                            thumbsViewHolder.option1.setChecked(false);
                            thumbsViewHolder.option2.setChecked(true);
                            break;
                    }
                }
                // If neither box ends up checked, recommend is stored as 0. As a result the key
                // exists from the first bind onward.
                if (!thumbsViewHolder.option1.isChecked() && !thumbsViewHolder.option2.isChecked()) {
                    setAnswer(thumbsItem.getKey(), 0);
                }

                // Makes the two boxes behave as one choice. Checking one unchecks the other, which
                // calls this listener again with isChecked false, and that nested call leaves the
                // answer alone because the tapped box is already checked. Example: with option1
                // checked, tapping option2 unchecks option1 and then stores 2. Unchecking the only
                // checked box stores 0.
                CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        switch (buttonView.getId()) {
                            case R.id.chkOption1:
                                if (isChecked) {
                                    thumbsViewHolder.option2.setChecked(false);
                                    setAnswer(thumbsItem.getKey(), 1);
                                } else if (!thumbsViewHolder.option2.isChecked()) {
                                    setAnswer(thumbsItem.getKey(), 0);
                                }
                                break;

                            case R.id.chkOption2:
                                if (isChecked) {
                                    thumbsViewHolder.option1.setChecked(false);
                                    setAnswer(thumbsItem.getKey(), 2);
                                } else if (!thumbsViewHolder.option1.isChecked()) {
                                    setAnswer(thumbsItem.getKey(), 0);
                                }
                                break;
                        }
                    }
                };
                thumbsViewHolder.option1.setOnCheckedChangeListener(checkedChangeListener);
                thumbsViewHolder.option2.setOnCheckedChangeListener(checkedChangeListener);

            } else if (viewType == TYPE_TRIPLE) {
                final TripleItem tripleItem = (TripleItem) items.get(position);
                TripleViewHolder tripleViewHolder = (TripleViewHolder) holder;

                tripleViewHolder.title.setText(tripleItem.getLabel());
                tripleViewHolder.option1.setText(tripleItem.getOption1Label());
                tripleViewHolder.option2.setText(tripleItem.getOption2Label());
                tripleViewHolder.option3.setText(tripleItem.getOption3Label());

                // Each checkbox change stores a Boolean under the key at the same index of
                // getKeys(), matched through the checkbox id.
                CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        String key;
                        switch (buttonView.getId()) {
                            case R.id.chkOption1:
                                key = tripleItem.getKeys()[0];
                                break;

                            case R.id.chkOption2:
                                key = tripleItem.getKeys()[1];
                                break;

                            case R.id.chkOption3:
                                key = tripleItem.getKeys()[2];
                                break;

                            default:
                                key = "err";
                                break;
                        }
                        setAnswer(key, isChecked);
                    }
                };
                tripleViewHolder.option1.setOnCheckedChangeListener(checkedChangeListener);
                tripleViewHolder.option2.setOnCheckedChangeListener(checkedChangeListener);
                tripleViewHolder.option3.setOnCheckedChangeListener(checkedChangeListener);
            } else if (viewType == TYPE_TEXT_MULTI) {
                final TextMultiItem textMultiItem = (TextMultiItem) items.get(position);
                TextMultiViewHolder textMultiViewHolder = (TextMultiViewHolder) holder;

                textMultiViewHolder.title.setText(textMultiItem.getLabel());
                textMultiViewHolder.input.setHint(textMultiItem.getHint());

                // The watcher from the previous bind is removed before setText. Otherwise
                // restoring the text would write into answers, possibly under another item's key.
                if (textMultiViewHolder.textWatcher != null) {
                    textMultiViewHolder.input.removeTextChangedListener(textMultiViewHolder.textWatcher);
                }

                // A missing answer gives null, which EditText displays as empty text.
                String answer = (String) getAnswer(textMultiItem.getKey());
                textMultiViewHolder.input.setText(answer);

                textMultiViewHolder.textWatcher = new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // Every edit stores the whole current text, so the map always holds the
                        // latest full comment.
                        setAnswer(textMultiItem.getKey(), s.toString());
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                    }
                };

                textMultiViewHolder.input.addTextChangedListener(textMultiViewHolder.textWatcher);
            } else if (viewType == TYPE_BUTTON) {
                ButtonItem buttonItem = (ButtonItem) items.get(position);
                ButtonViewHolder buttonViewHolder = (ButtonViewHolder) holder;

                buttonViewHolder.button.setText(buttonItem.getLabel());
                // The item's listener is reattached on every bind so a recycled button always runs
                // the action of the item it now shows.
                buttonViewHolder.button.setOnClickListener(buttonItem.getOnClickListener());
            }
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Each code handled in onBindViewHolder gets a matching holder here. A code outside
            // this chain returns null.
            if (viewType == TYPE_STATUS_BAR) {
                View view = new View(getContext());
                return new ContainerViewHolder(view);

            } else if (viewType == TYPE_CONTAINER_TOP || viewType == TYPE_CONTAINER_BOTTOM) {
                View view = new View(getContext());
                // The top and bottom caps are plain views of height paddingLarge in the
                // translucent card colour. The top cap rounds its first four radius values and the
                // bottom cap its last four, framing the rows between them as one card.
                view.setBackground(ViewUtils.createRectangleWithCornerRadius(
                        getResources().getColor(R.color.black_transparent),
                        0,
                        0,
                        (viewType == TYPE_CONTAINER_TOP) ?
                                new float[]{paddingMedium, paddingMedium, paddingMedium, paddingMedium, 0f, 0f, 0f, 0f}
                                : new float[]{0f, 0f, 0f, 0f, paddingMedium, paddingMedium, paddingMedium, paddingMedium}
                ));

                view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, paddingLarge));
                return new ContainerViewHolder(view);

            } else if (viewType == TYPE_TITLE) {
                View view = getLayoutInflater().inflate(R.layout.listitem_support_survey_title, parent, false);
                return new TitleViewHolder(view);

            } else if (viewType == TYPE_STARS) {
                View view = getLayoutInflater().inflate(R.layout.listitem_support_survey_stars, parent, false);
                return new RatingViewHolder(view);

            } else if (viewType == TYPE_THUMBS) {
                View view = getLayoutInflater().inflate(R.layout.listitem_support_survey_radio_binary, parent, false);
                return new ThumbsViewHolder(view);

            } else if (viewType == TYPE_TRIPLE) {
                View view = getLayoutInflater().inflate(R.layout.listitem_support_survey_check_trinary, parent, false);
                return new TripleViewHolder(view);

            } else if (viewType == TYPE_TEXT_MULTI) {
                View view = getLayoutInflater().inflate(R.layout.listitem_support_survey_input_text_multi, parent, false);
                return new TextMultiViewHolder(view);

            } else if (viewType == TYPE_BUTTON) {
                View view = getLayoutInflater().inflate(R.layout.listitem_support_survey_button, parent, false);
                return new ButtonViewHolder(view);
            }
            return null;
        }
    }

    /**
     * Holder with no fields, shared by the status-bar spacer and both caps.
     */
    private class ContainerViewHolder extends RecyclerView.ViewHolder {
        public ContainerViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    /**
     * Carries no data; only its view type matters to the adapter.
     */
    private class StatusBarItem extends ListItem {
        @Override
        public int getViewType() {
            return TYPE_STATUS_BAR;
        }
    }

    private class ContainerTopItem extends ListItem {
        @Override
        public int getViewType() {
            return TYPE_CONTAINER_TOP;
        }
    }

    private class ContainerBottomItem extends ListItem {
        @Override
        public int getViewType() {
            return TYPE_CONTAINER_BOTTOM;
        }
    }

    private class TitleViewHolder extends RecyclerView.ViewHolder {

        public TextView title, subtitle;

        public TitleViewHolder(@NonNull View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.tvTitle);
            subtitle = itemView.findViewById(R.id.tvSubtitle);
        }
    }

    /**
     * setupList passes the podcast's category title as title and the podcast title as subtitle.
     */
    private class TitleItem extends ListItem {

        private String title, subtitle;

        public TitleItem(String title, String subtitle) {
            this.title = title;
            this.subtitle = subtitle;
        }

        public String getSubtitle() {
            return subtitle;
        }

        public String getTitle() {
            return title;
        }

        @Override
        public int getViewType() {
            return TYPE_TITLE;
        }
    }

    private class RatingViewHolder extends RecyclerView.ViewHolder {

        public TextView title;
        public BetterRatingBar rating;

        public RatingViewHolder(@NonNull View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.tvTitle);
            rating = itemView.findViewById(R.id.rbRating);
        }
    }

    /**
     * The key names the answers entry where the bound rating bar stores its Float value.
     */
    private class RatingItem extends ListItem {

        private String key, title;

        public RatingItem(String key, String title) {
            this.key = key;
            this.title = title;
        }

        public String getKey() {
            return key;
        }

        public String getTitle() {
            return title;
        }

        @Override
        public int getViewType() {
            return TYPE_STARS;
        }
    }

    private class ThumbsViewHolder extends RecyclerView.ViewHolder {

        public TextView title;
        public LinearLayout input;
        public CheckBox option1, option2;

        public ThumbsViewHolder(@NonNull View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.tvTitle);
            input = itemView.findViewById(R.id.llSelection);
            option1 = itemView.findViewById(R.id.chkOption1);
            option2 = itemView.findViewById(R.id.chkOption2);
        }
    }

    /**
     * Option 1 maps to stored answer 1 and option 2 to stored answer 2. setupList passes the yes
     * and no labels in that order.
     */
    private class ThumbsItem extends ListItem {

        private String key, label, option1Label, option2Label;

        public ThumbsItem(String key, String label, String option1Label, String option2Label) {
            this.key = key;
            this.label = label;
            this.option1Label = option1Label;
            this.option2Label = option2Label;
        }

        public String getKey() {
            return key;
        }

        public String getLabel() {
            return label;
        }

        public String getOption1Label() {
            return option1Label;
        }

        public String getOption2Label() {
            return option2Label;
        }

        @Override
        public int getViewType() {
            return TYPE_THUMBS;
        }
    }

    private class TripleViewHolder extends RecyclerView.ViewHolder {

        public TextView title;
        public CheckBox option1, option2, option3;

        public TripleViewHolder(@NonNull View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.tvTitle);
            option1 = itemView.findViewById(R.id.chkOption1);
            option2 = itemView.findViewById(R.id.chkOption2);
            option3 = itemView.findViewById(R.id.chkOption3);
        }
    }

    /**
     * keys must hold at least three entries, because the checkbox listener indexes 0, 1 and 2.
     */
    private class TripleItem extends ListItem {

        private String[] keys;
        private String label, option1Label, option2Label, option3Label;

        public TripleItem(String[] keys, String label, String option1Label, String option2Label, String option3Label) {
            this.keys = keys;
            this.label = label;
            this.option1Label = option1Label;
            this.option2Label = option2Label;
            this.option3Label = option3Label;
        }

        public String[] getKeys() {
            return keys;
        }

        public String getLabel() {
            return label;
        }

        public String getOption1Label() {
            return option1Label;
        }

        public String getOption2Label() {
            return option2Label;
        }

        public String getOption3Label() {
            return option3Label;
        }

        @Override
        public int getViewType() {
            return TYPE_TRIPLE;
        }
    }

    private class TextMultiViewHolder extends RecyclerView.ViewHolder {

        public TextView title;
        public EditText input;
        /**
         * The watcher is kept on the holder so the next bind can remove it before attaching a new
         * one.
         */
        public TextWatcher textWatcher;

        public TextMultiViewHolder(@NonNull View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.tvTitle);
            input = itemView.findViewById(R.id.etInput);
        }
    }

    /**
     * The key names the answers entry that the bound text field's watcher fills with the full
     * current text.
     */
    private class TextMultiItem extends ListItem {

        private String key, label, hint;

        public TextMultiItem(String key, String label, String hint) {
            this.key = key;
            this.label = label;
            this.hint = hint;
        }

        public String getHint() {
            return hint;
        }

        public String getKey() {
            return key;
        }

        public String getLabel() {
            return label;
        }

        @Override
        public int getViewType() {
            return TYPE_TEXT_MULTI;
        }
    }

    private class ButtonViewHolder extends RecyclerView.ViewHolder {

        public Button button;

        public ButtonViewHolder(@NonNull View itemView) {
            super(itemView);
            button = itemView.findViewById(R.id.btnButton);
        }
    }

    /**
     * Holds the label and the click listener that the adapter reattaches to the recycled button on
     * every bind.
     */
    private class ButtonItem extends ListItem {

        private String label;
        private View.OnClickListener onClickListener;

        public ButtonItem(String label, View.OnClickListener onClickListener) {
            this.label = label;
            this.onClickListener = onClickListener;
        }

        public String getLabel() {
            return label;
        }

        public View.OnClickListener getOnClickListener() {
            return onClickListener;
        }

        @Override
        public int getViewType() {
            return TYPE_BUTTON;
        }
    }

    /**
     * Insets every row by paddingLarge on the left and right. It adds paddingLarge above the top
     * cap and below the bottom cap, so the card floats with equal margins.
     */
    private class SurveyDecoration extends RecyclerView.ItemDecoration {
        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);

            // The value read here and compared below is the holder's view type, not an adapter
            // position.
            int position = parent.getChildViewHolder(view).getItemViewType();

            outRect.left = paddingLarge;
            outRect.right = paddingLarge;

            if (position == TYPE_CONTAINER_TOP) {
                outRect.top = paddingLarge;

            } else if (position == TYPE_CONTAINER_BOTTOM) {
                outRect.bottom = paddingLarge;
            }
        }
    }
}
