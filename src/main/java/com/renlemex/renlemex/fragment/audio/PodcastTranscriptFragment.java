/*
 * Shows one podcast's transcript as a list beneath a parallax header image. onCreateView asks
 * Realm asynchronously for the Podcast whose id came in the arguments. When the change listener
 * reports it loaded, setupList copies it, starts the Glide header load and builds list items on a
 * worker thread, then hands them to the adapter on the main thread; markPodcastAsRead sends a
 * network event at the same moment. Scroll deltas add up in scrollY, which sizeImageView turns
 * into image margins and alphas. The status bar height from MainActivity sizes the spacer view and
 * the leading blank row, refreshed through SystemBarViewModel; the Realm opened in onCreateView is
 * closed in onDestroy.
 */
package com.renlemex.renlemex.fragment.audio;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

import com.renlemex.renlemex.R;
import com.renlemex.renlemex.activity.MainActivity;
import com.renlemex.renlemex.data.entity.ListItem;
import com.renlemex.renlemex.data.entity.audio.Podcast;
import com.renlemex.renlemex.data.entity.dynamic.DynamicMetadata;
import com.renlemex.renlemex.data.model.SystemBarViewModel;
import com.renlemex.renlemex.data.network.json.BaseResponse;
import com.renlemex.renlemex.utils.FontUtils;
import com.renlemex.renlemex.utils.ViewUtils;

import io.realm.Realm;
import io.realm.RealmChangeListener;
import io.realm.RealmModel;
import io.realm.RealmQuery;

import java.util.ArrayList;

public class PodcastTranscriptFragment extends Fragment {

    /**
     * Bundle key for the int id of the podcast to show.
     */
    public static final String ARG_PODCAST_ID = "_podcastId";

    private SystemBarViewModel systemBarViewModel;

    private ImageView ivImage;
    private RecyclerView rvItems;

    private View vStatusBarSpacer;
    private View vBackgroundProtection;

    private Handler handler;
    private SharedPreferences sp;
    private Typeface barlowCondensedBold;
    private Typeface defaultFont;
    /**
     * View-type codes returned by the item classes and matched by both the adapter and
     * TranscriptDecoration.
     */
    private final int TYPE_BLANK_SPACE = 1;
    private final int TYPE_TEXT = 2;
    private final int TYPE_BUTTON = 3;

    private Realm realm;
    private Podcast podcast;

    private TranscriptAdapter adapter;
    private GridLayoutManager layoutManager;

    private int paddingMedium;
    private int paddingLarge;

    /**
     * Running sum of every vertical scroll delta the list reports, used as the scroll offset for
     * the parallax effect.
     */
    private int scrollY = 0;
    /**
     * Width of the header image as measured after layout; it stays 0 until the posted runnable in
     * onCreateView runs, so earlier sizeImageView calls apply no horizontal overflow.
     */
    private int imageWidthSmallest = 0;
    private int imageHeight = 0;
    private int statusBarHeight = 0;

    private int podcastId;

    /**
     * Rows shown by the adapter and read by the decoration by position; its contents are replaced
     * only inside a runnable posted to the main-thread handler.
     */
    private ArrayList<ListItem> items = new ArrayList<>();
    /**
     * Grid column count; the span lookup gives every row this many spans, so each row fills the
     * full width.
     */
    private int columnCount = 2;
    private float toolbarHeight = 0;

    /**
     * Fallback margins taken from the transcript style; they are written on the PROCESS_TRANSCRIPT
     * thread and stay zero if the style has no margins.
     */
    private Rect defaultMargins = new Rect();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Inflate view from layout.
        View view = inflater.inflate(R.layout.fragment_common_paralax_image_recycler, container, false);

        // Init view references.
        vStatusBarSpacer = view.findViewById(R.id.vStatusBarSpace);
        vBackgroundProtection = view.findViewById(R.id.vBackgroundProtection);
        ivImage = (ImageView) view.findViewById(R.id.ivImage);
        rvItems = (RecyclerView) view.findViewById(R.id.rvItems);

        // init main thread Handler
        handler = new Handler(Looper.getMainLooper());

        // Init shared preferences.
        sp = PreferenceManager.getDefaultSharedPreferences(getActivity());

        // Init system bar view-model.
        systemBarViewModel = ViewModelProviders.of(getActivity()).get(SystemBarViewModel.class);

        // Get arguments
        if (getArguments() != null) {
            // Falls back to the current field value, which is 0 on a fresh instance.
            podcastId = getArguments().getInt(ARG_PODCAST_ID, podcastId);
        }

        // Init realm db, releasing the instance and listener from an earlier view of this fragment.
        if (podcast != null && podcast.isValid()) {
            podcast.removeAllChangeListeners();
        }
        if (realm != null && !realm.isClosed()) {
            realm.close();
        }
        // This instance is the one setupList uses for copyFromRealm, so it must stay open until
        // the listener stops firing.
        realm = Realm.getDefaultInstance();

        // Init common values.
        paddingMedium = (int) getResources().getDimension(R.dimen.padding_medium);
        paddingLarge = (int) getResources().getDimension(R.dimen.padding_large);
        // Touch-area height used as the toolbar height when sizing the blank first row.
        toolbarHeight = getResources().getDimension(R.dimen.med_touch_area);

        // Init layout manager.
        layoutManager = new GridLayoutManager(getContext(), columnCount);

        // Init adapter.
        adapter = new TranscriptAdapter();

        // Init transcript list.
        rvItems.setLayoutManager(layoutManager);
        rvItems.setAdapter(adapter);

        rvItems.addItemDecoration(new TranscriptDecoration());
        // Returning the full column count for every position makes the grid behave as a single
        // column.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return columnCount;
            }
        });

        rvItems.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Get scrolled Y value to size and position image view.
                scrollY = scrollY + dy;

                // Applies the new offset to the header image at once, on every scroll event.
                sizeImageView();
            }
        });

        // Load fonts.
        defaultFont = Typeface.DEFAULT;
        barlowCondensedBold = ResourcesCompat.getFont(getContext(), R.font.barlowcondensed_bold);

        // Get the content data
        RealmQuery<Podcast> query = realm.where(Podcast.class);
        query.equalTo("id", podcastId);

        // findFirstAsync returns an unloaded object straight away; its fields can only be read
        // after the listener below fires.
        podcast = query.findFirstAsync();
        // The list is built and the read event sent when this listener reports the podcast loaded
        // (the async find calls it once), and again on later changes to the stored podcast.
        podcast.addChangeListener(new RealmChangeListener<RealmModel>()  {
            @Override
            public void onChange(RealmModel data) {
                // Skips work if the fragment has been detached by the time Realm delivers the
                // result.
                if (isAdded()) {
                    setupList();

                    // Mark podcast as read.
                    markPodcastAsRead();
                }
            }
        });
        // Setup common elements for image.
        imageHeight = (int) getResources().getDimension(R.dimen.common_paralax_header_image_height);

        // Measured width is read in a posted runnable because the view has not been laid out yet
        // during onCreateView.
        handler.post(new Runnable() {
            @Override
            public void run() {
                imageWidthSmallest = ivImage.getMeasuredWidth();
                sizeImageView();
            }
        });

        // Size status bar spacer and listen for status bar changes.
        setupViewForStatusBar(vStatusBarSpacer);
        // Observing with the view lifecycle owner ties the observer to this view, so a recreated
        // view does not collect duplicate observers.
        systemBarViewModel.statusBarHeight.observe(getViewLifecycleOwner(), new Observer<Integer>() {
            @Override
            public void onChanged(@Nullable Integer integer) {
                if (isAdded()) {
                    setupViewForStatusBar(vStatusBarSpacer);
                }
            }
        });

        // Setup back button.
        view.findViewById(R.id.ibBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with Realm.getDefaultInstance in onCreateView.
        realm.close();
    }

    @Override
    public void onPause() {
        // Undoes the hideStatusBarSpacer call made in onResume, so other screens get the
        // activity's spacer back.
        super.onPause();
        ((MainActivity) getActivity()).showStatusBarSpacer();
    }

    @Override
    public void onResume() {
        super.onResume();
        ((MainActivity) getActivity()).setStatusBarColour(getResources().getColor(android.R.color.transparent), true);
        ((MainActivity) getActivity()).hideStatusBarSpacer();
        // Re-reads the status bar height in case it changed while the fragment was paused.
        setupViewForStatusBar(vStatusBarSpacer);
    }

    /**
     * Sends the read event on a new thread, because the networking call blocks. If the reply is a
     * failure carrying error code 503, it asks the activity to refresh the stored auth token and,
     * from the refresh callback, calls itself again, so each retry passes through the same checks.
     * A null response or any other error ends the attempt silently.
     */
    private void markPodcastAsRead() {
        if (!isAdded()) {
            return;
        }

        // Send network request.
        final MainActivity activity = (MainActivity) getActivity();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Activity reference is captured before the thread starts, since getActivity may
                // return null once the fragment detaches.
                BaseResponse response = activity.getNetworking().logPodcastEvent(podcastId, 0, false);

                if (!isAdded()) {
                    return;
                }

                // All four conditions must hold; a missing error object or any code other than 503
                // does not trigger a refresh.
                if (response != null && !response.isSuccess() && response.getError() != null && response.getError().getCode() == 503) {
                    // Empty string is passed on if no token has been stored.
                    String token = sp.getString("_authToken", "");

                    if (isAdded()) {
                        // Refresh the auth token, then retry.
                        activity.handleRefreshTokenRequest(token, false, new Runnable() {
                            @Override
                            public void run() {
                                markPodcastAsRead();
                            }
                        });
                    }
                }
            }
        }, "PODCAST_COMPLETION_NETWORK").start();
    }

    private void setupList() {
        if (podcast != null && podcast.isValid()) {
            // copyFromRealm gives an unmanaged copy, which the worker thread below can read; the
            // managed object is tied to this thread's Realm.
            final Podcast clonedPodcast = realm.copyFromRealm(podcast);

            // Load header image.
            RequestBuilder<Drawable> request = Glide.with(getContext()).load(clonedPodcast.getHeaderImageUrl());
            request.transition(DrawableTransitionOptions.withCrossFade());
            request.into(ivImage);

            final Context context = getContext();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Items are built in a separate list so the adapter's list is never changed
                    // off the main thread.
                    final ArrayList<ListItem> tempItems = new ArrayList<>();

                    // Add common blank space at start.
                    tempItems.add(new BlankSpaceItem());

                    if (clonedPodcast.getTranscript() != null) {
                        // Set default margins for text elements.
                        if (clonedPodcast.getTranscript().getStyle() != null && clonedPodcast.getTranscript().getStyle().getMargins() != null) {
                            // Each side goes through ViewUtils.pixelsToDP before being cast to
                            // int.
                            defaultMargins.top = (int) ViewUtils.pixelsToDP(context, clonedPodcast.getTranscript().getStyle().getMargins().getTop());
                            defaultMargins.bottom = (int) ViewUtils.pixelsToDP(context, clonedPodcast.getTranscript().getStyle().getMargins().getBottom());
                            defaultMargins.left = (int) ViewUtils.pixelsToDP(context, clonedPodcast.getTranscript().getStyle().getMargins().getLeft());
                            defaultMargins.right = (int) ViewUtils.pixelsToDP(context, clonedPodcast.getTranscript().getStyle().getMargins().getRight());
                        }

                        if (clonedPodcast.getTranscript().getElements() != null) {
                            // Add transcript elements.
                            for(int e=0; e<clonedPodcast.getTranscript().getElements().length; e++) {
                                DynamicMetadata.DynamicRow element = clonedPodcast.getTranscript().getElements()[e];

                                // Only elements of type "label" become rows; every other element
                                // type is skipped.
                                if (element.getType().equals("label")) {
                                    tempItems.add(new TextItem(element));
                                }
                            }
                        }
                    }

                    // Swaps the rows in and notifies the adapter on the main thread, where
                    // RecyclerView reads them.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            items.clear();
                            items.addAll(tempItems);
                            adapter.notifyDataSetChanged();
                        }
                    });
                }
            }, "PROCESS_TRANSCRIPT").start();
        }
    }

    /**
     * Reads the current status bar height from MainActivity into statusBarHeight, which the blank
     * row also uses. A height of 0 or less hides the spacer instead of sizing it.
     */
    private void setupViewForStatusBar(final View view) {
        statusBarHeight = ((MainActivity) getActivity()).getStatusBarHeight();

        // Size status bar view and set visibility based on if we have a status bar.
        if (statusBarHeight > 0) {
            view.getLayoutParams().height = statusBarHeight;
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.GONE);
        }

        // Force live update of first item in list.
        if (items.size() > 0) {
            // Blank row height depends on statusBarHeight, so it is rebound to pick up the new
            // value.
            adapter.notifyItemChanged(0);
        }
    }

    /**
     * Below half the image height the image overflows both sides by up to a tenth of its width,
     * shrinking to none at the midpoint. For example, with imageHeight 400 and width 1000:
     * midHeight 200, maxHorizontal 100; at scrollY 0 each side margin is -100, at scrollY 100 it
     * is -50. Past the midpoint the image moves up and fades: at scrollY 500 topMargin is -100 and
     * alpha 200/500 = 0.4, while the spacer alpha is max(0.5, 100/400 + 0.5) = 0.75.
     */
    private void sizeImageView() {
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) ivImage.getLayoutParams();

        int midHeight = imageHeight / 2;

        if (scrollY < midHeight) {
            // Scrolled less than half image height - shrink the horizontal overflow of the image as the list scrolls.
            float expandMultiplier = 0.1f;
            float maxHorizontal = imageWidthSmallest * expandMultiplier;

            float progress = scrollY;
            progress = progress / midHeight;

            float currentExpand = -(maxHorizontal - progress * maxHorizontal);

            layoutParams.leftMargin = (int) currentExpand;
            layoutParams.rightMargin = (int) currentExpand;
            layoutParams.topMargin = 0;

            ivImage.setAlpha(1f);
            vStatusBarSpacer.setAlpha(0.5f);
        } else {
            // Move image up at a third of the scroll speed and fade it out.
            int currentTrans = (int) (-(scrollY - midHeight) / 3f);

            layoutParams.topMargin = currentTrans;

            ivImage.setAlpha((float) midHeight / (float) scrollY);
            vStatusBarSpacer.setAlpha(Math.max(0.5f, (float) (scrollY - imageHeight) / (float) imageHeight + 0.5f));
        }

        ivImage.setLayoutParams(layoutParams);
    }

    /**
     * Gives each row its spacing from the view type and the element's own style.
     */
    private class TranscriptDecoration extends RecyclerView.ItemDecoration {

        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);

            int type = parent.getChildViewHolder(view).getItemViewType();
            int position = parent.getChildAdapterPosition(view);

            if (type == TYPE_TEXT) {
                outRect.set(defaultMargins); // Default margins

                // Decoration reads the item at the same adapter position, so items must match what
                // the adapter has been told about.
                TextItem item = (TextItem) items.get(position);
                outRect.left = paddingLarge;
                outRect.right = paddingLarge;
                outRect.top = paddingMedium;
                outRect.bottom = 0;

                // Get custom margins for text element.
                if (item.getElement().getStyle() != null && item.getElement().getStyle().getMargins() != null) {
                    if (item.getElement().getStyle().getMargins().getTop() >= 0) {
                        outRect.top = (int) ViewUtils.pixelsToDP(getContext(), item.getElement().getStyle().getMargins().getTop());
                    }

                    if (item.getElement().getStyle().getMargins().getBottom() >= 0) {
                        outRect.bottom = (int) ViewUtils.pixelsToDP(getContext(), item.getElement().getStyle().getMargins().getBottom());
                    }

                    if (item.getElement().getStyle().getMargins().getLeft() >= 0) {
                        outRect.left = (int) ViewUtils.pixelsToDP(getContext(), item.getElement().getStyle().getMargins().getLeft());
                    }

                    if (item.getElement().getStyle().getMargins().getRight() >= 0) {
                        outRect.right = (int) ViewUtils.pixelsToDP(getContext(), item.getElement().getStyle().getMargins().getRight());
                    }
                }
            } else if (type == TYPE_BUTTON) {
                outRect.top = paddingLarge;
                outRect.left = paddingLarge;
                outRect.right = paddingLarge;
                outRect.bottom = paddingLarge;
            }

            // Last row gets at least 1.5 times the large padding below it, e.g. 48 px when
            // paddingLarge is 32, keeping any larger bottom margin it already has.
            if (position == items.size() - 1) {
                // Last item in list, increase bottom margin.
                outRect.bottom = (int) Math.max(outRect.bottom, paddingLarge * 1.5);
            }
        }
    }

    /**
     * Maps each ListItem to a view holder by view type and binds its content and styling.
     */
    private class TranscriptAdapter extends RecyclerView.Adapter {

        @Override
        public int getItemViewType(int position) {
            return items.get(position).getViewType();
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            int type = items.get(position).getViewType();

            if (type == TYPE_BLANK_SPACE) {
                BlankSpaceViewHolder blankHolder = (BlankSpaceViewHolder) holder;
                // Height is status bar plus toolbar plus large padding, so the first text row
                // starts below the bar and back button drawn over the list.
                blankHolder.itemView.getLayoutParams().height = (int) (statusBarHeight + toolbarHeight + paddingLarge);
            } else if (type == TYPE_TEXT) {
                TextItem item = (TextItem) items.get(position);
                TextViewHolder textHolder = (TextViewHolder) holder;

                // Set item content.
                textHolder.text.setText(item.getElement().getData().getText());

                // Set default font type and size.
                Typeface tf = defaultFont;
                // Default size is a pixel size from resources; a font size above 0 in the style
                // replaces it.
                float size = getResources().getDimensionPixelSize(R.dimen.text_body);

                // Get custom font properties.
                if (item.getElement().getStyle() != null && item.getElement().getStyle().getFont() != null) {
                    if (item.getElement().getStyle().getFont().getType() != null) {
                        // Variant is passed along with the type for FontUtils to choose the
                        // typeface.
                        tf = FontUtils.resolveTypeface(getContext(), item.getElement().getStyle().getFont().getType(), item.getElement().getStyle().getFont().getVariant());
                    }

                    if (item.getElement().getStyle().getFont().getSize() > 0) {
                        size = ViewUtils.convertRelativeFontSize(getContext(), item.getElement().getStyle().getFont().getSize());
                    }
                }

                // Set font type and size.
                textHolder.text.setTypeface(tf);
                // Size is passed through ViewUtils.scalePixelsToDisplay and set in raw pixels.
                textHolder.text.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtils.scalePixelsToDisplay(getContext(), size));
            } else if (type == TYPE_BUTTON) {
                ButtonItem item = (ButtonItem) items.get(position);
                ButtonViewHolder buttonHolder = (ButtonViewHolder) holder;

                buttonHolder.button.setText(item.getLabel());
                buttonHolder.button.setOnClickListener(item.getOnClickListener());
            }
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Blank rows are bare Views created at height 0; onBindViewHolder sets the real
            // height.
            if (viewType == TYPE_BLANK_SPACE) {
                View view = new View(getContext(), null);
                view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
                return new BlankSpaceViewHolder(view);
            } else if (viewType == TYPE_TEXT) {
                View view = getLayoutInflater().inflate(R.layout.listitem_podcast_transcript_text, parent, false);
                return new TextViewHolder(view);
            } else if (viewType == TYPE_BUTTON) {
                View view = getLayoutInflater().inflate(R.layout.listitem_generic_pill_button, parent, false);
                return new ButtonViewHolder(view);
            }

            // Returned only for a view type that matches none of the three codes.
            return null;
        }
    }

    /**
     * Marks the blank spacer row at the top of the list.
     */
    private class BlankSpaceItem extends ListItem {

        @Override
        public int getViewType() {
            return TYPE_BLANK_SPACE;
        }
    }

    /**
     * Wraps one transcript element whose text and style the adapter and decoration read.
     */
    private class TextItem extends ListItem {

        private DynamicMetadata.DynamicRow element;

        public TextItem(DynamicMetadata.DynamicRow element) {
            this.element = element;
        }

        @Override
        public int getViewType() {
            return TYPE_TEXT;
        }

        public DynamicMetadata.DynamicRow getElement() {
            return element;
        }
    }

    /**
     * Row with a label and click listener that the adapter sets on a pill button.
     */
    private class ButtonItem extends ListItem {

        private String label;
        private View.OnClickListener onClickListener;

        public ButtonItem(String label, View.OnClickListener onClickListener) {
            this.label = label;
            this.onClickListener = onClickListener;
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
    }

    /**
     * Holder for the blank spacer view; no child views are needed.
     */
    private class BlankSpaceViewHolder extends RecyclerView.ViewHolder {

        public BlankSpaceViewHolder(View view) {
            super(view);
        }
    }

    private class TextViewHolder extends RecyclerView.ViewHolder {

        public TextView text;

        private int[] margins = new int[4];

        public TextViewHolder(View view) {
            super(view);

            // Root view of listitem_podcast_transcript_text is cast directly, so that layout's
            // root has to be a TextView.
            text = (TextView) view;
        }
    }

    private class ButtonViewHolder extends RecyclerView.ViewHolder {

        public Button button;

        public ButtonViewHolder(View view) {
            super(view);

            // Button is looked up by id inside the inflated pill-button layout.
            button = (Button) view.findViewById(R.id.btnButton);
        }
    }
}
