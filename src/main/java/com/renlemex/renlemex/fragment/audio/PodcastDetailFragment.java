/*
 * Shows one podcast's detail screen: a header image with a parallax effect sits above a two-column
 * RecyclerView. The RecyclerView's rows come from a Podcast read first from the local Realm store
 * and then refreshed from the network. onCreateView reads the id argument, queries Realm and
 * builds the rows with setupList. It then starts a background thread that posts a PodcastResponse
 * into an activity-scoped PodcastDetailViewModel, whose observer saves a matching podcast to Realm
 * and rebuilds the rows. Scrolling adds to scrollY, which sizeImageView turns into image margins
 * and alpha. The adapter, decoration, view holders and row items all share the fragment's items
 * list and type codes.
 */
package com.renlemex.renlemex.fragment.audio;

import android.content.SharedPreferences;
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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

import com.renlemex.renlemex.R;
import com.renlemex.renlemex.activity.MainActivity;
import com.renlemex.renlemex.data.entity.ListItem;
import com.renlemex.renlemex.data.entity.audio.Podcast;
import com.renlemex.renlemex.data.entity.user.User;
import com.renlemex.renlemex.data.model.SystemBarViewModel;
import com.renlemex.renlemex.data.network.json.wellbeing.podcast.PodcastResponse;
import com.renlemex.renlemex.fragment.survey.NextStepSurveyFragment;
import com.renlemex.renlemex.navigator.Navigator;
import com.renlemex.renlemex.utils.ShareUtil;
import com.renlemex.renlemex.utils.UserUtil;

import io.realm.RealmQuery;
import io.realm.Realm;

import java.net.HttpURLConnection;
import java.util.ArrayList;

/**
 * Opens a Realm instance in onCreateView and holds it until onDestroy closes it, so every Realm
 * read and transaction here goes through that one instance.
 */
public class PodcastDetailFragment extends Fragment {

    /**
     * Key of the int argument holding the podcast id; the same key carries the id on to the
     * transcript, next-steps and player fragments.
     */
    public static final String ARG_PODCAST_ID = "_podcastId";
    /**
     * Back stack tag given to every navigation started from this screen.
     */
    public static final String BACKSTACK_TAG = "_podcastDetailFragment";

    private View vStatusBarSpacer;
    private ImageView ivImage;
    private View vBackgroundProtection;
    private RecyclerView rvItems;

    private Handler handler;
    private SharedPreferences sp;
    private SystemBarViewModel systemBarViewModel;
    private PodcastDetailViewModel podcastDetailViewModel;
    private Realm realm;

    /**
     * Stays 0 when no arguments bundle is set, and the Realm query and network request then use id
     * 0.
     */
    private int podcastId;
    /**
     * Null until Realm holds a podcast with this id or a fetched one is saved; setupList skips the
     * pill rows and the info row falls back to local strings while it is null.
     */
    private Podcast podcast;

    private int paddingLarge;
    private GridLayoutManager layoutManager;
    private SkillAdapter adapter;
    /**
     * Type codes returned by the row items and switched on by the adapter, the span lookup and the
     * decoration, so each value must stay distinct.
     */
    private final int TYPE_BLANK_SPACE = 1;
    private final int TYPE_INFO = 2;
    private final int TYPE_PILL = 3;
    private final int TYPE_SUGGESTION = 4;
    private final int TYPE_HEADER = 5;
    private final int TYPE_OPTION = 6;
    private final int TYPE_SPACER = 7;
    /**
     * Rows for the adapter; setupList always puts the blank space row at index 0, which
     * setupViewForStatusBar redraws when the status bar height changes.
     */
    private ArrayList<ListItem> items = new ArrayList<>();

    /**
     * Measured image width, read by a posted runnable; sizeImageView bases its side overhang on
     * it, and it stays 0 until that runnable has run.
     */
    private int imageWidthSmallest = 0;
    private int imageHeight = 0;
    /**
     * Running sum of scroll deltas since the view was created, used in place of asking the
     * RecyclerView for its offset.
     */
    private int scrollY = 0;
    private int statusBarHeight = 0;

    public PodcastDetailFragment() {
        // Required empty public constructor
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_common_paralax_image_recycler, container, false);

        vStatusBarSpacer = view.findViewById(R.id.vStatusBarSpace);
        vBackgroundProtection = view.findViewById(R.id.vBackgroundProtection);
        ivImage = view.findViewById(R.id.ivImage);
        rvItems = view.findViewById(R.id.rvItems);

        // Main-thread handler used to defer the image measurements until after onCreateView
        // returns.
        handler = new Handler(Looper.getMainLooper());
        sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // Both view models are scoped to the activity, so the response LiveData outlives this
        // fragment and is shared by any instance of this screen in the same activity.
        systemBarViewModel = ViewModelProviders.of(getActivity()).get(SystemBarViewModel.class);
        podcastDetailViewModel = ViewModelProviders.of(getActivity()).get(PodcastDetailViewModel.class);
        realm = Realm.getDefaultInstance();

        if (getArguments() != null) {
            podcastId = getArguments().getInt(ARG_PODCAST_ID);
        }

        // Two spans: pill rows take one span each so two pills share a line, and every other row
        // takes both.
        layoutManager = new GridLayoutManager(getContext(), 2);

        adapter = new SkillAdapter();
        rvItems.setLayoutManager(layoutManager);
        rvItems.setAdapter(adapter);
        rvItems.addItemDecoration(new SkillDecoration());

        rvItems.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // dy is positive as content moves up, so scrollY grows while the user scrolls down
                // the list and shrinks on the way back.
                scrollY += dy;
                sizeImageView();
            }
        });

        // Spacing applied around pill rows by SkillDecoration.
        paddingLarge = ((int)getResources().getDimension(R.dimen.padding_large));

        // Reads the stored podcast synchronously so the list can show saved content before any
        // network reply.
        RealmQuery<Podcast> query = realm.where(Podcast.class);
        query.equalTo("id", podcastId);
        podcast = query.findFirst();

        // Runs after the Realm query so the pill rows reflect the stored podcast, and after the
        // adapter is attached since it calls notifyDataSetChanged.
        setupList();

        // Looks up the row at each position; for example, a transcript pill and a next-steps pill
        // at positions 2 and 3 each return 1 and sit side by side.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if(items.get(position).getViewType() == TYPE_PILL)
                    return 1;
                else
                    return 2;
            }
        });

        setupViewForStatusBar(vStatusBarSpacer);

        // Re-applies the spacer height whenever the activity publishes a new status bar height;
        // tying the observer to the view lifecycle stops it with the view.
        systemBarViewModel.statusBarHeight.observe(getViewLifecycleOwner(), new Observer<Integer>() {
            @Override
            public void onChanged(@Nullable Integer integer) {
                setupViewForStatusBar(vStatusBarSpacer);
            }
        });

        imageHeight = (int)getResources().getDimension(R.dimen.common_paralax_header_image_height);

        // Posted so the width is read later than onCreateView, when the view is not yet measured;
        // the two posts run in order, so imageWidthSmallest is set before the first sizeImageView
        // call.
        handler.post(new Runnable() {
            @Override
            public void run() {
                imageWidthSmallest = ivImage.getMeasuredWidth();
            }
        });

        handler.post(new Runnable() {
            @Override
            public void run() {
                sizeImageView();
            }
        });

        view.findViewById(R.id.ibBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });

        // Shows the share button; a click shares a content link, a formatted message and the
        // header image URL through ShareUtil, and does nothing while podcast is still null.
        ImageButton ibShare = view.findViewById(R.id.ibShare);
        ibShare.setVisibility(View.VISIBLE);
        ibShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(podcast != null) {
                    User user = UserUtil.getUser();

                    // Stays empty when UserUtil returns no user, so the message is still
                    // formatted.
                    String organisationName = "";
                    if(user != null)
                        organisationName = user.getOrganisationName();

                    String appName = getString(R.string.app_name);
                    String url = ShareUtil.createContentUrl("podcast/" + podcast.getId());
                    String message = getString(R.string.sharing_message_podcast, podcast.getTitle(), organisationName, appName);
                    String imageUrl = podcast.getHeaderImageUrl();
                    ShareUtil.shareContent(getContext(), url, message, imageUrl);
                }
            }
        });

        // Registers the response observer and then starts the fetch; the reply comes back through
        // LiveData on the main thread.
        setupObservers();

        getPodcastFromNetwork();

        return view;
    }

    /**
     * Fetches on a new named thread because getNetworking().getPodcast runs synchronously, and
     * postValue hands the result to the main thread. Returns at once when the fragment is not
     * added, since getActivity would give no activity to cast. It is also the retry run after a
     * token refresh.
     */
    private void getPodcastFromNetwork() {
        if (!isAdded()) return;
        final MainActivity activity = (MainActivity) getActivity();
        Thread getPodcastThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs off the main thread, hence postValue rather than setValue; the activity was
                // captured before the thread started.
                podcastDetailViewModel.podcastResponse.postValue(activity.getNetworking().getPodcast(podcastId));
            }
        }, "PODCAST_GET_THREAD");

        getPodcastThread.start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes the Realm instance opened in onCreateView, one close for each open.
        realm.close();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Gives back the activity's own status bar spacer that onResume hid, so the next screen
        // gets its usual top inset.
        MainActivity activity = ((MainActivity) getActivity());
        activity.showStatusBarSpacer();
    }

    @Override
    public void onResume() {
        super.onResume();

        MainActivity activity = ((MainActivity) getActivity());
        // Makes the status bar transparent so the header image shows beneath it, with this
        // fragment's own spacer taking the place of the activity's.
        activity.setStatusBarColour(getResources().getColor(android.R.color.transparent), true);
        activity.hideStatusBarSpacer();

        setupViewForStatusBar(vStatusBarSpacer);
    }

    /**
     * Loads the header with a cross-fade into a custom ImageViewTarget whose setResource just sets
     * the drawable on ivImage.
     */
    private void loadImage(String uri) {
        RequestBuilder<Drawable> glideRequest = Glide.with(getActivity()).load(uri);
        glideRequest.transition(com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade());
        glideRequest.into(new com.bumptech.glide.request.target.ImageViewTarget<Drawable>(ivImage) {
            @Override
            protected void setResource(Drawable resource) {
                ivImage.setImageDrawable(resource);
            }
        });
    }

    /**
     * Rebuilds the rows from the current podcast field in a fixed order: blank space, info, a
     * transcript pill when there is a transcript, a next-steps pill when next steps exist, then a
     * spacer. It also starts the header image load. For example, a podcast with a transcript but
     * no next steps gives four rows.
     */
    private void setupList() {
        // Clearing first keeps repeated calls, at creation and after each save, from duplicating
        // rows.
        items.clear();

        items.add(new BlankSpaceItem());
        items.add(new InfoItem());

        if(podcast != null) {
            if(podcast.getHeaderImageUrl() != null) {
                loadImage(podcast.getHeaderImageUrl());
            }

            if(podcast.getTranscript() != null) {
                items.add(new PillItem(R.drawable.ic_read, getString(R.string.podcast_detail_read_transcript), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle arguments = new Bundle();
                        // Passes the id field; it matches podcast.getId() because the podcast was
                        // looked up or accepted by this id.
                        arguments.putInt(ARG_PODCAST_ID, podcastId);

                        PodcastTranscriptFragment fragment = new PodcastTranscriptFragment();
                        fragment.setArguments(arguments);

                        // Opens the transcript screen through Navigator with this screen's back
                        // stack tag and transition preset 1.
                        Navigator.createFragmentBuilder(getParentFragment(), getActivity())
                                .setFragment(fragment)
                                .setBackstackTag(BACKSTACK_TAG)
                                .setTransitionPreset(1)
                                .navigate();
                    }
                }));
            }

            if(podcast.getNextSteps() != null) {
                items.add(new PillItem(R.drawable.ic_next_steps, getString(R.string.podcast_detail_next_steps), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle arguments = new Bundle();
                        // Reads the id from the podcast at click time rather than from the
                        // podcastId field.
                        arguments.putInt(ARG_PODCAST_ID, podcast.getId());

                        NextStepSurveyFragment fragment = new NextStepSurveyFragment();
                        fragment.setArguments(arguments);

                        Navigator.createFragmentBuilder(getParentFragment(), getActivity())
                                .setFragment(fragment)
                                .setBackstackTag(BACKSTACK_TAG)
                                .setTransitionPreset(1)
                                .navigate();
                    }
                }));
            }
        }

        // Trailing spacer row closes every list.
        items.add(new SpacerItem());

        // Full refresh, since any row may have been added, removed or changed.
        adapter.notifyDataSetChanged();
    }

    private void setupObservers() {
        // Bound to the fragment's own lifecycle rather than the view's, so it stays registered
        // until the fragment is destroyed.
        podcastDetailViewModel.podcastResponse.observe(this, new Observer<PodcastResponse>() {
            @Override
            public void onChanged(@Nullable PodcastResponse response) {
                if(response == null) {
                    return;
                }
                // Setting null marks the response as handled so it is not acted on twice; this
                // setValue calls onChanged again with null, which the early return above ignores.
                podcastDetailViewModel.podcastResponse.setValue(null); // clear the handled response

                if(response.isSuccess()) {
                    // Ignores replies for a different id, which can arrive because the LiveData is
                    // shared by every instance of this screen in the activity.
                    if(response.getData() != null && response.getData().getPodcast() != null
                            && response.getData().getPodcast().getId() == podcastId) {
                        Podcast podcast = response.getData().getPodcast();
                        podcast.initialiseData();

                        // The delete and insert run on a Realm background thread; onSuccess comes
                        // back on this thread, where setupList rebuilds the rows from the new
                        // podcast.
                        realm.executeTransactionAsync(new Realm.Transaction() {
                            @Override
                            public void execute(@NonNull Realm realm) {
                                RealmQuery<Podcast> delete = realm.where(Podcast.class);
                                delete.equalTo("id", podcastId);
                                // Removes every stored podcast with this id before the fresh copy
                                // is inserted, so a single record is left.
                                delete.findAll().deleteAllFromRealm();

                                realm.insertOrUpdate(response.getData().getPodcast());

                                // Points the field at the response's podcast object so setupList
                                // and the info row read the fetched data.
                                PodcastDetailFragment.this.podcast = response.getData().getPodcast();
                            }
                        }, new Realm.Transaction.OnSuccess() {
                            @Override
                            public void onSuccess() {
                                setupList();
                            }
                        });
                    }
                }
                else if(response.getError().getCode() == HttpURLConnection.HTTP_UNAVAILABLE) {
                    // On a 503 error, reads the stored string under "_authToken" (empty if
                    // missing), asks the activity to refresh it, and passes a runnable that
                    // repeats the fetch.
                    String refreshToken = sp.getString("_authToken", "");

                    if(isAdded()) {
                        MainActivity activity = (MainActivity) getActivity();
                        activity.handleRefreshTokenRequest(refreshToken, false, new Runnable() {
                            @Override
                            public void run() {
                                getPodcastFromNetwork();
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Sizes the spacer to the activity's status bar height and shows it, or hides it when the
     * height is 0. It then redraws row 0, whose height depends on statusBarHeight; for example, a
     * 72 px bar plus a 48 px min_touch_area gives a 120 px blank row.
     */
    private void setupViewForStatusBar(View v) {
        statusBarHeight = ((MainActivity) getActivity()).getStatusBarHeight();

        if(statusBarHeight > 0) {
            v.getLayoutParams().height = statusBarHeight;
            v.setVisibility(View.VISIBLE);
        }
        else {
            v.setVisibility(View.GONE);
        }

        // Skips the redraw while the list is empty, since row 0 does not exist then.
        if(items.size() > 0) {
            adapter.notifyItemChanged(0);
        }
    }

    /**
     * Drives the parallax with a worked example: imageHeight 600 and width 1000 give a halfHeight
     * of 300. At scrollY 150 the side margin is -(100 - 100 × 0.5) = -50, a 50 px overhang on each
     * side. At scrollY 0 the overhang is the full 10%, or 100 px, and it shrinks to 0 at
     * halfHeight.
     */
    private void sizeImageView() {
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams)(ivImage.getLayoutParams());

        int halfHeight = imageHeight / 2;

        if(scrollY < halfHeight) {
            float sideMargin = imageWidthSmallest * 0.1f;
            float marginMultiplier = (float)scrollY / (float)halfHeight;
            int margin = (int)(-(sideMargin - (sideMargin * marginMultiplier)));
            layoutParams.leftMargin = margin;
            layoutParams.rightMargin = margin;
            layoutParams.topMargin = 0;
            ivImage.setAlpha(1f);
            vStatusBarSpacer.setAlpha(0.5f);
        }
        else {
            // Past halfHeight the image slides up at one third of the scroll speed; for example,
            // scrollY 450 with halfHeight 300 gives a top margin of -50.
            layoutParams.topMargin = (int)(-((scrollY - halfHeight) / 3f));
            // Fades as halfHeight / scrollY: 1 at halfHeight, 0.5 at twice halfHeight.
            ivImage.setAlpha((float)halfHeight / (float)scrollY);

            // Spacer alpha stays at the 0.5 floor until scrollY passes imageHeight, then climbs to
            // 1 at one and a half image heights; for example, scrollY 900 with imageHeight 600
            // gives 0.5 + 0.5.
            float alpha = 0.5f + (((float)scrollY - imageHeight) / (float)imageHeight);
            vStatusBarSpacer.setAlpha(Math.max(0.5f, alpha));
        }

        Log.d("PODCASTDETAIL", "Image View Margins :: l:" + layoutParams.leftMargin + ", t:" + layoutParams.topMargin + ", r:" + layoutParams.rightMargin + ", b:" + layoutParams.bottomMargin);
        // Re-setting the params makes the new margins take effect in the next layout.
        ivImage.setLayoutParams(layoutParams);
    }

    //Adapter
    private class SkillAdapter extends RecyclerView.Adapter {

        /**
         * Delegates to the row's own type so the adapter, span lookup and decoration agree.
         */
        @Override
        public int getItemViewType(int position) {
            return items.get(position).getViewType();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // The blank row is a plain View created in code with height 0, and onBindViewHolder
            // sets its real height.
            if(viewType == TYPE_BLANK_SPACE) {
                View v = new View(getContext(), null);
                v.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
                BlankSpaceViewHolder holder = new BlankSpaceViewHolder(v);
                return holder;
            }
            else if(viewType == TYPE_INFO) {
                View v = getLayoutInflater().inflate(R.layout.listitem_support_skill_detail_info, parent, false);
                InfoViewHolder holder = new InfoViewHolder(v);
                return holder;
            }
            else if(viewType == TYPE_PILL) {
                View v = getLayoutInflater().inflate(R.layout.listitem_support_skill_detail_pill, parent, false);
                PillViewHolder holder = new PillViewHolder(v);
                return holder;
            }
            else if(viewType == TYPE_SUGGESTION) {
                View v = getLayoutInflater().inflate(R.layout.listitem_support_skill_suggestion, parent, false);
                SuggestionViewHolder holder = new SuggestionViewHolder(v);
                return holder;
            }
            else if(viewType == TYPE_HEADER) {
                View v = getLayoutInflater().inflate(R.layout.listitem_common_header, parent, false);
                HeaderViewHolder holder = new HeaderViewHolder(v);
                return holder;
            }
            else if(viewType == TYPE_OPTION) {
                View v = getLayoutInflater().inflate(R.layout.listitem_common_single_text, parent, false);
                OptionViewHolder holder = new OptionViewHolder(v);
                return holder;
            }
            else if(viewType == TYPE_SPACER) {
                View v = getLayoutInflater().inflate(R.layout.listitem_common_separator, parent, false);
                SpacerViewHolder holder = new SpacerViewHolder(v);
                return holder;
            }
            return null;
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            int type = items.get(position).getViewType();

            if(type == TYPE_BLANK_SPACE) {
                BlankSpaceViewHolder blankSpaceViewHolder = (BlankSpaceViewHolder)holder;
                // Height is the status bar height plus the min_touch_area dimension, recomputed on
                // each bind so setupViewForStatusBar's redraw picks up changes.
                float minTouch = getResources().getDimension(R.dimen.min_touch_area);
                blankSpaceViewHolder.itemView.getLayoutParams().height = (int)(statusBarHeight + minTouch);
            }
            else if(type == TYPE_INFO) {
                InfoViewHolder infoViewHolder = (InfoViewHolder)holder;

                String title;
                String subtitle;
                String description;

                // Before any podcast is stored or fetched, the text comes from Podcast's local
                // lookups by id.
                if(podcast != null) {
                    title = podcast.getTitle();
                    subtitle = podcast.getCategoryTitle();
                    description = podcast.getPreviewText();
                }
                else {
                    title = Podcast.getLocalTitle(getContext(), podcastId);
                    subtitle = Podcast.getLocalSubtitle(getContext(), podcastId);
                    description = Podcast.getLocalDescription(getContext(), podcastId);
                }

                infoViewHolder.title.setText(title);
                infoViewHolder.subtitle.setText(subtitle);
                infoViewHolder.description.setText(description);

                // Play opens the player fragment through the activity-level Navigator.Builder with
                // transition preset 4, passing the id field.
                infoViewHolder.play.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle arguments = new Bundle();
                        arguments.putInt(ARG_PODCAST_ID, podcastId);

                        PodcastPlayerFragment podcastPlayerFragment = new PodcastPlayerFragment();
                        podcastPlayerFragment.setArguments(arguments);

                        Navigator.Builder(getActivity())
                                .setFragment(podcastPlayerFragment)
                                .setTransitionPreset(4)
                                .setBackstackTag(BACKSTACK_TAG)
                                .navigate();
                    }
                });
            }
            else if(type == TYPE_PILL) {
                // These casts rely on each row class returning its own type code, so a new row
                // class needs its own code.
                PillItem item = ((PillItem)items.get(position));
                PillViewHolder pillViewHolder = (PillViewHolder)holder;
                pillViewHolder.icon.setImageResource(item.getIconRes());
                pillViewHolder.title.setText(item.getTitle());
                // The whole pill row is the touch target, and the listener comes from setupList.
                pillViewHolder.itemView.setOnClickListener(item.getOnClickListener());
            }
            else if(type == TYPE_SUGGESTION) {
                SuggestionItem item = ((SuggestionItem)items.get(position));
                SuggestionViewHolder suggestionViewHolder = (SuggestionViewHolder)holder;
                suggestionViewHolder.title.setText(item.getTitle());
                suggestionViewHolder.subtitle.setText(item.getCaption());
                suggestionViewHolder.actionIcon.setImageResource(item.getIconRes());
                suggestionViewHolder.actionTitle.setText(item.getActionTitle());

                // Loads the suggestion image into the holder's ImageView with a cross-fade.
                RequestBuilder<Drawable> glideRequest = Glide.with(getActivity()).load(item.getImageUri());
                glideRequest.transition(com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade());
                glideRequest.into(suggestionViewHolder.image);
            }
            else if(type == TYPE_HEADER) {
                HeaderItem item = ((HeaderItem)items.get(position));
                HeaderViewHolder headerViewHolder = (HeaderViewHolder)holder;
                headerViewHolder.title.setText(item.getTitle());
            }
            else if(type == TYPE_OPTION) {
                OptionItem item = ((OptionItem)items.get(position));
                OptionViewHolder optionViewHolder = (OptionViewHolder)holder;
                optionViewHolder.title.setText(item.getTitle());
                optionViewHolder.itemView.setOnClickListener(item.getOnClickListener());
            }
        }

        @Override
        public int getItemCount() {
            // Row count comes straight from the shared items list, so it changes whenever
            // setupList runs.
            return items.size();
        }
    }

    //Decorator

    private class SkillDecoration extends RecyclerView.ItemDecoration {

        /**
         * Only pill rows get paddingLarge on the left, right and bottom, which spaces two pills on
         * one line apart; every other row has no offset.
         */
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);

            // Reads the type from the bound holder, so the offsets follow the row now shown in
            // that view.
            int type = parent.getChildViewHolder(view).getItemViewType();

            if(type == TYPE_PILL) {
                outRect.left = paddingLarge;
                outRect.right = paddingLarge;
                outRect.bottom = paddingLarge;
            }
        }
    }

    //ViewHolder

    private class BlankSpaceViewHolder extends RecyclerView.ViewHolder {

        public BlankSpaceViewHolder(View view) {
            super(view);
        }
    }

    /**
     * Holds the title, subtitle, description and play button of the info row; onBindViewHolder
     * fills the text and the play click.
     */
    private class InfoViewHolder extends RecyclerView.ViewHolder {

        public TextView title;
        public TextView subtitle;
        public TextView description;
        public TextView playCaption;
        public ImageButton play;

        public InfoViewHolder(View view) {
            super(view);
            play = view.findViewById(R.id.ibPlay);
            playCaption = view.findViewById(R.id.tvPlayCaption);
            title = view.findViewById(R.id.tvTitle);
            subtitle = view.findViewById(R.id.tvSubtitle);
            description =view.findViewById(R.id.tvDescription);
        }
    }

    private class PillViewHolder extends RecyclerView.ViewHolder {

        public ImageView icon;
        public TextView title;

        public PillViewHolder(View view) {
            super(view);
            icon = view.findViewById(R.id.ivIcon);
            title = view.findViewById(R.id.tvTitle);
        }
    }

    private class SuggestionViewHolder extends RecyclerView.ViewHolder {

        public ImageView image;
        public TextView title;
        public TextView subtitle;
        public ImageView actionIcon;
        public TextView actionTitle;

        public SuggestionViewHolder(View view) {
            super(view);
            title = view.findViewById(R.id.tvTitle);
            subtitle = view.findViewById(R.id.tvCaption);
            actionTitle = view.findViewById(R.id.tvActionTitle);
            actionIcon = view.findViewById(R.id.ivActionIcon);
            image = view.findViewById(R.id.ivImage);

        }
    }

    private class HeaderViewHolder extends RecyclerView.ViewHolder {

        public TextView title;

        public HeaderViewHolder(View view) {
            super(view);
            // The header layout's root is itself the TextView, so the view is cast directly
            // instead of looked up.
            title = (TextView) view;
        }
    }

    private class OptionViewHolder extends RecyclerView.ViewHolder {

        public View divider;
        public TextView title;

        public OptionViewHolder(View view) {
            super(view);
            title = view.findViewById(R.id.tvTitle);
            divider = view.findViewById(R.id.vDivider);
        }
    }

    private class SpacerViewHolder extends RecyclerView.ViewHolder {

        public SpacerViewHolder(View view) {
            super(view);
            // Reuses the separator layout with a transparent background and the divider hidden,
            // leaving only empty height at the list's end.
            view.setBackgroundColor(getResources().getColor(android.R.color.transparent));
            view.findViewById(R.id.vDivider).setVisibility(View.GONE);
        }
    }

    //ListItem

    private class BlankSpaceItem extends ListItem {

        @Override
        public int getViewType() {
            return TYPE_BLANK_SPACE;
        }
    }

    private class InfoItem extends ListItem {

        @Override
        public int getViewType() {
            return TYPE_INFO;
        }
    }

    /**
     * Row with an icon, a label and a click action, created by setupList for the transcript and
     * next-steps pills.
     */
    private class PillItem extends ListItem {

        private int iconRes;
        private String title;
        private View.OnClickListener onClickListener;

        public PillItem(int iconRes, String title, View.OnClickListener onClickListener) {
            this.iconRes = iconRes;
            this.title = title;
            this.onClickListener = onClickListener;
        }

        public int getIconRes() {
            return iconRes;
        }

        public View.OnClickListener getOnClickListener() {
            return onClickListener;
        }

        public String getTitle() {
            return title;
        }

        @Override
        public int getViewType() {
            return TYPE_PILL;
        }
    }

    private class SuggestionItem extends ListItem {

        private String title;
        private String caption;
        private int iconRes;
        private String actionTitle;
        private String imageUri;

        /**
         * The constructor takes arguments as (title, caption, actionTitle, imageUri, iconRes), an
         * order that differs from the field order, so arguments must follow this signature.
         */
        public SuggestionItem(String title, String caption, String actionTitle, String imageUri, int iconRes) {
            this.title = title;
            this.caption = caption;
            this.actionTitle = actionTitle;
            this.imageUri = imageUri;
            this.iconRes = iconRes;
        }

        public String getActionTitle() {
            return actionTitle;
        }

        public String getCaption() {
            return caption;
        }

        public int getIconRes() {
            return iconRes;
        }

        public String getImageUri() {
            return imageUri;
        }

        public String getTitle() {
            return title;
        }

        @Override
        public int getViewType() {
            return TYPE_SUGGESTION;
        }
    }

    private class HeaderItem extends ListItem {

        private String title;

        public HeaderItem(String title) {
            this.title = title;
        }

        public String getTitle() {
            return title;
        }

        @Override
        public int getViewType() {
            return TYPE_HEADER;
        }
    }

    private class OptionItem extends ListItem {

        private String title;
        private View.OnClickListener onClickListener;

        public OptionItem(String title, View.OnClickListener onClickListener) {
            this.title = title;
            this.onClickListener = onClickListener;
        }

        public View.OnClickListener getOnClickListener() {
            return onClickListener;
        }

        public String getTitle() {
            return title;
        }

        @Override
        public int getViewType() {
            return TYPE_OPTION;
        }
    }

    private class SpacerItem extends ListItem {

        @Override
        public int getViewType() {
            return TYPE_SPACER;
        }
    }

    //ViewModels

    public static class PodcastDetailViewModel extends ViewModel {

        /**
         * Holds the latest network response; the observer resets it to null once handled, so a
         * non-null value means a reply is still pending.
         */
        public MutableLiveData<PodcastResponse> podcastResponse = new MutableLiveData<>();

    }
}
