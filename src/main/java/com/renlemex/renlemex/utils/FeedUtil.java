/*
 * Binds feed posts to list rows. populateFeedItem fills a FeedPostViewHolder from a FeedPostItem:
 * it shows either a center-cropped media image, a full-width scaled image or a YouTube thumbnail,
 * and it sends taps to service launches, the image viewer or sharing. The holder's YouTube player
 * becomes ready later; setupViewForYouTubeVideo leaves a one-shot listener on the holder, and
 * onReady calls it, which runs the setup again. launchServiceInternal routes service launches to
 * MainActivity. FeedPostItem pairs a post with the view type an adapter uses to pick a row layout.
 */
package com.renlemex.renlemex.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.util.Linkify;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.AbstractYouTubePlayerListener;

import com.google.android.exoplayer2.ui.PlayerView;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView;
import com.renlemex.renlemex.R;
import com.renlemex.renlemex.activity.MainActivity;
import com.renlemex.renlemex.data.entity.ListItem;
import com.renlemex.renlemex.data.entity.feed.FeedPost;
import com.renlemex.renlemex.data.entity.user.User;
import com.renlemex.renlemex.data.network.Networking;
import com.renlemex.renlemex.fragment.shared.ImageViewerFragment;
import com.renlemex.renlemex.navigator.Navigator;

public class FeedUtil {

    /**
     * screenWidth, in pixels, is the target width for images without a service id.
     * currentlyPlayingAudioPost only sets the favourite icon.
     */
    public static void populateFeedItem(final Fragment fragment, FeedPostViewHolder holder, final FeedPostItem item, final FeedPost currentlyPlayingAudioPost, final String backstackTag, int screenWidth) {
        // The strings, context and Glide calls below all need an attached fragment.
        if (!fragment.isAdded()) {
            // don't execute this code. shouldn't execute it in the first place actually.
            // otherwise we'll get a NullPointerException
            return;
        }

        holder.title.setText(item.getPost().getTitle());

        // 0 means a regular post, which shows a relative time from createdAt. Without createdAt it
        // shows the "minute ago" text. Any other value shows the sponsored label.
        if (item.getPost().getSponsored() == 0) {
            String lastUpdated = fragment.getString(R.string.feed_post_duration_minute_ago);
            if (item.getPost().getCreatedAt() != null) {
                lastUpdated = DateUtil.formatAsTimeFrom(fragment.getContext(), item.getPost().getCreatedAt().getTime());
            }

            holder.subtitle.setText(lastUpdated);
        } else {
            // sponsored post
            holder.subtitle.setText(R.string.feed_sponsored);
        }

        holder.content.setText(item.getPost().getDescription());
        Linkify.addLinks(holder.content, Linkify.WEB_URLS);
        // Holders are recycled, so every media view is hidden first. Otherwise media from the
        // previously bound post could stay visible.
        holder.mediaContainer.setVisibility(View.GONE);
        holder.image.setVisibility(View.GONE);
        holder.playerView.setVisibility(View.GONE);
        holder.youtubeView.setVisibility(View.GONE);

        holder.ivPostImage.setVisibility(View.GONE);

        // set up image
        if (item.getPost().getImageUrl() != null && !item.getPost().getImageUrl().isEmpty()) {
            // With an image service id, the image goes center-cropped into the media container and
            // a tap launches that service. Without one, it fills ivPostImage at full width.
            if (item.getPost().getImageServiceId() != null) {
                // add image url if our imageUrl is not null/empty
                holder.mediaContainer.setVisibility(View.VISIBLE);
                holder.image.setVisibility(View.VISIBLE);

                RequestBuilder<Drawable> requestBuilder = Glide.with(fragment.getContext()).load(item.getPost().getImageUrl());
                requestBuilder.apply(RequestOptions.centerCropTransform());
                requestBuilder.transition(com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade());
                requestBuilder.into(holder.image);
            } else {
                holder.ivPostImage.setVisibility(View.VISIBLE);

                if (item.getPost().getImageHeight() > 0 && item.getPost().getImageWidth() > 0) {
                    // This keeps the aspect ratio. Example: a 600-high by 800-wide image gives
                    // ratio 0.75; with screenWidth 1080, height is 810.0, and Glide loads at 1080
                    // x 810.
                    Double ratio = (double) item.getPost().getImageHeight() / (double) item.getPost().getImageWidth();
                    Log.d("FEED_IMAGE", "ratio: " + ratio);

                    Double height = screenWidth * ratio;

                    Log.d("FEED_IMAGE",
                            "imageHeight: " + item.getPost().getImageHeight() +
                            " :: imageWidth: " + item.getPost().getImageWidth() +
                            " :: screenWidth: " + screenWidth +
                            " :: height: " + height +
                            " :: ratio: " + ratio +
                            " :: imageviewWidth: " + holder.ivPostImage.getMeasuredWidth());

                    RequestBuilder<Drawable> requestBuilder = Glide.with(fragment.getContext()).load(item.getPost().getImageUrl());
                    requestBuilder.apply(RequestOptions.overrideOf(screenWidth, height.intValue()));
                    requestBuilder.transition(com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade());
                    requestBuilder.into(holder.ivPostImage);
                } else {
                    Log.d("FEED_IMAGE", "imageHeight & width not greater than 0");

                    RequestBuilder<Drawable> requestBuilder = Glide.with(fragment.getContext()).load(item.getPost().getImageUrl());
                    // When the size is unknown, the one-argument overrideOf uses screenWidth for
                    // both width and height, a square target.
                    requestBuilder.apply(RequestOptions.overrideOf(screenWidth));
                    requestBuilder.transition(com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade());
                    requestBuilder.into(holder.ivPostImage);
                }
            }
        }

        // This and the listener below behave the same. isAdded is checked again because the tap
        // can come after the fragment is detached.
        holder.ivPostImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!fragment.isAdded()) {
                    return;
                }

                if (item.getPost().getImageServiceId() != null) {
                    launchServiceInternal(fragment, item.getPost().getImageServiceId());
                } else if (item.getPost().getImageUrl() != null) {
                    // Pushes a full-screen viewer for the image URL onto the caller's back stack
                    // tag.
                    Navigator.Builder(fragment.getActivity())
                            .setFragment(ImageViewerFragment.newInstance(item.getPost().getImageUrl()))
                            .setBackstackTag(backstackTag)
                            .setTransitionPreset(4)
                            .navigate();
                }
            }
        });

        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!fragment.isAdded()) {
                    return;
                }

                if (item.getPost().getImageServiceId() != null) {
                    launchServiceInternal(fragment, item.getPost().getImageServiceId());
                } else if (item.getPost().getImageUrl() != null) {
                    Navigator.Builder(fragment.getActivity())
                            .setFragment(ImageViewerFragment.newInstance(item.getPost().getImageUrl()))
                            .setBackstackTag(backstackTag)
                            .setTransitionPreset(4)
                            .navigate();
                }
            }
        });

        // The video setup shows the thumbnail in image and hides ivPostImage, replacing whatever
        // image was set above.
        if (item.getPost().getVideoUrl() != null) {
            setupViewForYouTubeVideo(fragment.getContext(), item, holder);
        }

        // Only posts with a service id get the action button, labelled with the post's action
        // title.
        if (item.getPost().getServiceId() != null) {
            holder.action.setVisibility(View.VISIBLE);
            holder.action.setText(item.getPost().getActionTitle());
            holder.action.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This listener has no isAdded check; launchServiceInternal only logs when the
                    // fragment has no activity.
                    launchServiceInternal(fragment, item.getPost().getServiceId());
                }
            });
        } else {
            holder.action.setVisibility(View.GONE);
        }

        holder.favourite.setVisibility(View.VISIBLE);
        holder.share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no signed-in user, the share message uses an empty organisation name. The
                // link is built from "post/" plus the post id.
                User user = UserUtil.getUser();
                String organisationName = "";
                if (user != null) {
                    organisationName = user.getOrganisationName();
                }

                String message = fragment.getContext().getString(R.string.sharing_feed_post, item.getPost().getTitle(), organisationName, fragment.getContext().getString(R.string.app_name));
                ShareUtil.shareContent(fragment.getContext(), ShareUtil.createContentUrl("post/" + item.getPost().getId()), message, item.getPost().getImageUrl());
            }
        });

        handleFavouritedPostState(currentlyPlayingAudioPost, holder);

        Glide.with(fragment.getContext())
                .load(item.getPost().getIconImageUrl())
                .apply(RequestOptions.circleCropTransform())
                .transition(com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade())
                .into(holder.icon);
    }

    /**
     * A null post or one not favourited gives the unselected icon.
     */
    public static void handleFavouritedPostState(FeedPost currentlyPlayingAudioPost, FeedPostViewHolder holder) {
        if (currentlyPlayingAudioPost != null && currentlyPlayingAudioPost.isFavourited()) {
            holder.favourite.setBackgroundResource(R.drawable.ic_feed_favourite_selected);
        } else {
            holder.favourite.setBackgroundResource(R.drawable.ic_feed_favourite_unselected);
        }
    }

    /**
     * If the player is not ready yet, it stores a listener that runs this method again on onReady
     * and then removes itself, so it fires once. This first pass still goes on to show the
     * thumbnail; the video is only cued on a pass made after the player is ready.
     */
    public static void setupViewForYouTubeVideo(Context context, FeedPostItem item, FeedPostViewHolder cHolder) {
        if (!cHolder.youtubePlayerReady) {
            cHolder.onYouTubePlayerReadyListener = new OnYouTubePlayerReadyListener() {
                @Override
                void onPlayerReady() {
                    setupViewForYouTubeVideo(context, item, cHolder);
                    cHolder.onYouTubePlayerReadyListener = null;
                }
            };
        }

        try {
            // Nothing happens unless the post id equals the holder's postId. In that case the
            // media views stay as populateFeedItem left them.
            if (item.getPost().getId() == cHolder.postId) {
                String videoId = YouTubeUtils.getVideoIdFromUrl(item.getPost().getVideoUrl());
                // If no video id can be taken from the URL, the media views stay hidden.
                if (videoId != null) {
                    cHolder.mediaContainer.setVisibility(View.VISIBLE);
                    cHolder.image.setVisibility(View.VISIBLE);
                    cHolder.ivPostImage.setVisibility(View.GONE);

                    RequestBuilder<Drawable> requestBuilder = Glide.with(context).load(Networking.getYouTubeThumbnailUrl(videoId));
                    requestBuilder.transition(com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade());
                    requestBuilder.into(cHolder.image);

                    // cueVideo loads the video at 0 seconds without playing it. This runs only
                    // once onReady has stored the player.
                    if (cHolder.youtubePlayerReady && cHolder.youtubePlayer != null) {
                        cHolder.youtubeView.setVisibility(View.VISIBLE);
                        cHolder.youtubePlayer.cueVideo(videoId, 0);
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Service launches need the host activity to be MainActivity. Otherwise the call only logs an
     * error.
     */
    private static void launchServiceInternal(Fragment fragment, int serviceId) {
        if (fragment.getActivity() != null) {
            if (fragment.getActivity() instanceof MainActivity) {
                ((MainActivity) fragment.getActivity()).launchService(serviceId);
            } else {
                // should never get here
                Log.e("SERVICE", "ERROR: Activity of Fragment is not an instance of MainActivity. Cannot continue.");
            }
        } else {
            // should never get here
            Log.e("SERVICE", "ERROR: Fragment has no Activity. Likely not added. Dying.");
        }
    }

    /**
     * The constructor always sets the view type, so the -1 default never reaches getViewType.
     */
    public static class FeedPostItem extends ListItem {
        private FeedPost post;
        private int listViewType = -1;

        public FeedPostItem(FeedPost post, int viewType) {
            this.post = post;
            this.listViewType = viewType;
        }

        public FeedPost getPost() {
            return post;
        }

        @Override
        public int getViewType() {
            return listViewType;
        }
    }

    /**
     * Looks up the row's views once. youtubePlayerReady, youtubePlayer and
     * onYouTubePlayerReadyListener are the handshake state that setupViewForYouTubeVideo reads and
     * sets.
     */
    public static class FeedPostViewHolder extends RecyclerView.ViewHolder {

        private androidx.lifecycle.Lifecycle lifecycle;

        public ImageView icon;
        public TextView title;
        public TextView subtitle;
        public TextView content;
        public FrameLayout mediaContainer;
        public ImageView image;
        public PlayerView playerView;
        public ImageView ivPostImage;
        public ImageButton favourite;

        public ImageButton share;
        public YouTubePlayerView youtubeView;
        public Button action;
        /**
         * Only the onReady callback in the constructor sets this to true.
         */
        public boolean youtubePlayerReady = false;
        public YouTubePlayer youtubePlayer = null;
        /**
         * The pending callback that setupViewForYouTubeVideo uses to run itself again. It is
         * cleared after firing.
         */
        public OnYouTubePlayerReadyListener onYouTubePlayerReadyListener = null;
        /**
         * setupViewForYouTubeVideo compares this with the post id before it shows a video.
         */
        public int postId = -1;
        public View divider;

        public FeedPostViewHolder(View itemView, androidx.lifecycle.Lifecycle lifecycle) {
            super(itemView);

            this.lifecycle = lifecycle;

            icon = itemView.findViewById(R.id.ivIcon);
            title = itemView.findViewById(R.id.tvTitle);
            subtitle = itemView.findViewById(R.id.tvCaption);
            content = itemView.findViewById(R.id.tvContent);
            mediaContainer = itemView.findViewById(R.id.flMediaContainer);
            image = itemView.findViewById(R.id.ivImage);
            playerView = itemView.findViewById(R.id.pvVideo);
            divider = itemView.findViewById(R.id.vDivider);
            favourite = itemView.findViewById(R.id.ibFavourite);
            share = itemView.findViewById(R.id.ibShare);
            youtubeView = itemView.findViewById(R.id.ytpVideo);
            action = itemView.findViewById(R.id.btnAction);
            ivPostImage = itemView.findViewById(R.id.ivPostImage);

            // The player view observes the host lifecycle, so it gets that lifecycle's events.
            this.lifecycle.addObserver(youtubeView);

            youtubeView.addYouTubePlayerListener(new AbstractYouTubePlayerListener() {
                @Override
                public void onReady(YouTubePlayer youTubePlayer) {
                    super.onReady(youTubePlayer);
                    FeedPostViewHolder holder = FeedPostViewHolder.this;
                    // The ready flag and the player are set before the listener runs, so the rerun
                    // of setupViewForYouTubeVideo sees a ready player and cues the video.
                    holder.youtubePlayerReady = true;
                    holder.youtubePlayer = youTubePlayer;
                    if (holder.onYouTubePlayerReadyListener != null) {
                        holder.onYouTubePlayerReadyListener.onPlayerReady();
                    }
                }
            });
        }
    }

    /**
     * The callback method is package-private, so only code in this package can implement it.
     */
    public static abstract class OnYouTubePlayerReadyListener {
        abstract void onPlayerReady();
    }
}
