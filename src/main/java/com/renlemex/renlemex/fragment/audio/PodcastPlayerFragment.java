/*
 * Plays one podcast through the audio player service owned by the hosting MainActivity, and shows
 * its title, artwork, position and seek bar. The podcast id comes from the fragment arguments. The
 * record is read from the local Realm database and also fetched from the network on a background
 * thread; the network copy is written to Realm and read back, so both paths end by setting the
 * podcast LiveData, whose observer fills the display and hands the audio to the service once.
 * Playback position reaches the screen both through a service listener and through a 450 ms
 * handler poll that runs between onStart and onStop. Volume keys, the volume dialog and the seek
 * bar send changes back to the service or to the system music stream. When playback ends, the
 * fragment reports completion and moves on to a survey or a next-step screen.
 */
package com.renlemex.renlemex.fragment.audio;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProviders;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.target.Target;

import com.renlemex.renlemex.R;
import com.renlemex.renlemex.activity.MainActivity;
import com.renlemex.renlemex.data.entity.audio.Podcast;
import com.renlemex.renlemex.data.entity.support.CompletedPod;
import com.renlemex.renlemex.data.entity.user.User;
import com.renlemex.renlemex.data.model.SystemBarViewModel;
import com.renlemex.renlemex.data.network.json.BaseResponse;
import com.renlemex.renlemex.data.network.json.wellbeing.podcast.PodcastResponse;
import com.renlemex.renlemex.dialog.VolumeControlDialog;
import com.renlemex.renlemex.fragment.shared.NavigableFragment;
import com.renlemex.renlemex.fragment.survey.NextStepSurveyFragment;
import com.renlemex.renlemex.navigator.Navigator;
import com.renlemex.renlemex.service.AudioPlayerService;
import com.renlemex.renlemex.utils.ShareUtil;
import com.renlemex.renlemex.utils.UserUtil;
import com.renlemex.renlemex.view.FancySeekBar;

import io.realm.RealmQuery;
import io.realm.RealmObject;
import io.realm.Realm;

import java.text.DecimalFormat;
import java.util.concurrent.TimeUnit;

@SuppressWarnings({"FieldCanBeLocal", "MismatchedQueryAndUpdateOfCollection", "SameParameterValue"})
public class PodcastPlayerFragment extends Fragment {

    // Argument key for the podcast id, read in onCreateView; moveToSurvey puts the id under the
    // same literal string.
    public static final String ARG_PODCAST_ID = "_podcastId";
    // Back stack tag given to every screen this fragment navigates to.
    public static final String BACKSTACK_TAG = "_podcastPlayerFragment";

    private boolean isPlaying = false;
    // True from touch down to touch up on the seek bar. While it is set, position updates from the
    // service leave the bar alone so the drag is not overwritten, and bar changes only refresh the
    // position text instead of seeking.
    private boolean isUserSeeking = false;
    // Set only when setupAudioPlayer actually hands audio to the service. updateDisplay checks it,
    // so a later podcast update, such as the network copy arriving after the database copy, does
    // not load the audio again.
    private boolean isPlayerSetup = false;

    // Bundled asset passed to the service as the background track, played beside the podcast's own
    // audio file.
    private String audioBackgroundUri = "file:///android_asset/audio/background.mp3";

    private ImageView ivBackground;
    private TextView tvTitle, tvSubtitle, tvPosition, tvDuration;
    private ImageButton ibPlayPause, ibRewind, ibForward, ibFavourite, ibVolume;
    private FancySeekBar fsbSeekBar;

    private SystemBarViewModel systemBarViewModel;
    private PodcastPlayerViewModel podcastPlayerViewModel;
    private PodcastKeyPressViewModel podcastKeyPressViewModel;
    private VolumeControlDialog.VolumeViewModel volumeViewModel;

    private AudioManager audioManager;

    private Realm realm;
    private Handler handler;
    private View vStatusBarSpacer;
    private Runnable progressUpdateRunnable;
    // Created on first use and reused by every showVolumeDialog call.
    private VolumeControlDialog volumeDialog = null;
    // Kept so the same instance can be removed from the service on close, in onDestroyView and in
    // onDestroy. It stays null if the service was absent when the view was created.
    private AudioPlayerService.OnAudioProgressListener onAudioProgressListener;

    // Default shared preferences, assigned in onCreateView. Read for the stored auth token when a
    // request fails with error code 503.
    SharedPreferences sp;

    // Gate for writing overallVolume changes to the system music stream. It is set true by a
    // handler post queued after the post that copies the system volume into the view model.
    private boolean allowVolumeControl = false;

    // Id of the podcast being played; it stays 0 when no argument is given. Used for the database
    // queries, the network calls, the service's audio identifier and the survey arguments.
    int podcastId;
    // Guards notifyServerOfPodcastCompletion so that at most one event request is sent per
    // fragment instance, apart from the repeat after an expired auth token.
    boolean serverNotifiedOfCompletion = false;


    // Formats milliseconds as MM:SS, or as HH:MM:SS once the time reaches an hour; each part is
    // truncated, not rounded. Example: 3,725,000 ms gives 1 hour, leaving 125,000 ms, which gives
    // 2 minutes, leaving 5,000 ms, so the result is "01:02:05". 65,000 ms gives "01:05".
    private String convertMillisToString(long millis) {
        // The "00" pattern pads each part to at least two digits; hours of 100 or more print in
        // full.
        DecimalFormat df = new DecimalFormat("00");

        StringBuilder text = new StringBuilder();

        long hours = TimeUnit.HOURS.convert(millis, TimeUnit.MILLISECONDS);
        if (hours > 0) {
            millis -= TimeUnit.MILLISECONDS.convert(hours, TimeUnit.HOURS);

            text.append(df.format(hours));
            text.append(":");
        }

        long minutes = TimeUnit.MINUTES.convert(millis, TimeUnit.MILLISECONDS);
        if (minutes > 0)
            millis -= TimeUnit.MILLISECONDS.convert(minutes, TimeUnit.MINUTES);

        long seconds = TimeUnit.SECONDS.convert(millis, TimeUnit.MILLISECONDS);

        // Minutes are always printed, even when 0, so a clip under a minute reads "00:SS".
        text.append(df.format(minutes));
        text.append(":");
        text.append(df.format(seconds));

        return text.toString();
    }

    // Queries the fragment's Realm instance synchronously on the calling thread. A hit sets the
    // view model, and its observer then runs updateDisplay; a miss leaves the current value
    // unchanged.
    private void getPodcastFromDatabase() {
        RealmQuery<Podcast> query = realm.where(Podcast.class);
        query.equalTo("id", podcastId);
        Podcast podcast = query.findFirst();

        if (podcast != null)
            podcastPlayerViewModel.podcast.setValue(podcast);
    }

    // The activity is captured on the calling thread after the isAdded check, so the worker thread
    // never calls getActivity itself.
    private void getPodcastFromNetwork() {
        if (!isAdded()) return;
        final MainActivity activity = (MainActivity) getActivity();
        // network call on separate thread
        new Thread(new Runnable() {
            public void run() {
                // postValue rather than setValue because this runs off the main thread; the
                // podcastResponse observer then receives the value on the main thread.
                podcastPlayerViewModel.podcastResponse.postValue(activity.getNetworking().getPodcast(podcastId));
            }
        }, "PODCAST_GET_THREAD").start();
    }

    // With a url, loads that image; with a null url, loads the given drawable resource. Both are
    // centre-cropped and cross-faded into the background view.
    private void loadBackgroundImage(String url, int placeholderResourceId) {
        RequestBuilder<Drawable> request;

        if (url != null) {
            request = Glide.with(getContext()).load(url);
            request.apply(com.bumptech.glide.request.RequestOptions.centerCropTransform());
            request.listener(new com.bumptech.glide.request.RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    // Returning false from both callbacks lets Glide carry on with its normal
                    // handling of the target.
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, com.bumptech.glide.load.DataSource dataSource, boolean isFirstResource) {
                    return false;
                }
            });
        } else {
            // Boxed as an Integer so that Glide treats the value as a resource id.
            request = Glide.with(getContext()).load(Integer.valueOf(placeholderResourceId));
            request.apply(com.bumptech.glide.request.RequestOptions.centerCropTransform());
        }

        request.transition(com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade());
        request.into(ivBackground);
    }

    // Opens the survey for this podcast. It navigates through the parent fragment when nested in
    // one and through the activity otherwise, with the same tag and transition preset either way.
    private void moveToSurvey() {
        Bundle bundle = new Bundle();
        bundle.putInt("_podcastId", podcastId);

        PodcastSurveyFragment survey = new PodcastSurveyFragment();
        survey.setArguments(bundle);

        if (getParentFragment() != null)
            Navigator.Builder((NavigableFragment) getParentFragment())
                    .setFragment(survey)
                    .setBackstackTag(BACKSTACK_TAG)
                    .setTransitionPreset(1)
                    .navigate();
        else
            Navigator.Builder(getActivity())
                    .setFragment(survey)
                    .setBackstackTag(BACKSTACK_TAG)
                    .setTransitionPreset(1)
                    .navigate();
    }

    // Reports a listening event for podcastId. When finished is true, the podcast is also marked
    // completed and a CompletedPod is stored before the server is told; when false, only the
    // current position is reported. Only the first call on this fragment instance sends a request,
    // however often it is called, apart from the repeat after an expired auth token.
    final void notifyServerOfPodcastCompletion(final boolean finished) {
        // Realm runs this transaction on a background thread with its own Realm passed to execute.
        // The callbacks run back on the calling thread, so the work in onSuccess happens on the
        // main thread.
        realm.executeTransactionAsync(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                RealmQuery<Podcast> query = realm.where(Podcast.class);
                query.equalTo("id", podcastId);
                RealmObject dbo = query.findFirst();
                Log.d("PODCAST", "is obj null? " + (dbo == null));
                Log.d("PODCAST", "id: " + podcastId);

                // When finished is false the transaction changes nothing, but it still commits and
                // reaches onSuccess, so the position report is still sent.
                Podcast podcast = (Podcast) dbo;
                if (finished) {
                    // The podcast is marked completed and a CompletedPod is stored for the same
                    // id, both in the same transaction.
                    podcast.setCompleted(1);
                    realm.insertOrUpdate(podcast);
                    realm.insertOrUpdate(new CompletedPod(podcastId, 1));
                }
            }
        }, new Realm.Transaction.OnSuccess() {
            @Override
            public void onSuccess() {
                // Duration and position are read from the service only after the write commits,
                // then converted to whole seconds by truncation. Example: a finished podcast with
                // a duration of 183,900 ms reports 183; an unfinished one reports its current
                // position instead.
                long duration = ((MainActivity) getActivity()).getAudioPlayerService().getPlaybackDuration();
                long position = ((MainActivity) getActivity()).getAudioPlayerService().getPlaybackPosition();
                final int time = (int) (finished ? TimeUnit.MILLISECONDS.toSeconds(duration) : TimeUnit.MILLISECONDS.toSeconds(position));
                Log.d("PODCAST", "time: " + time);

                // network call on separate thread
                if (!serverNotifiedOfCompletion) {
                    serverNotifiedOfCompletion = true;
                    final MainActivity activity = (MainActivity) getActivity();

                    new Thread(new Runnable() {
                        public void run() {
                            BaseResponse response = activity.getNetworking().logPodcastEvent(podcastId, time, finished);
                            // A null response and errors other than 503 are not retried.
                            if (response != null && !response.isSuccess()) {
                                // Code 503 triggers a refresh with the stored token. The callback
                                // then clears the flag and calls this method again, which repeats
                                // the Realm write and sends a new event.
                                if (response.getError() != null && response.getError().getCode() == 503) {
                                    final String token = sp.getString("_authToken", "");

                                    if (isAdded())
                                        activity.handleRefreshTokenRequest(token, false, new Runnable() {
                                            @Override
                                            public void run() {
                                                serverNotifiedOfCompletion = false;
                                                notifyServerOfPodcastCompletion(finished);
                                            }
                                        });
                                }
                            }
                        }
                    }, "PODCAST_COMPLETION_NETWORK").start();
                }
            }
        }, new Realm.Transaction.OnError() {
            @Override
            public void onError(Throwable error) {
                // A failed write is only logged; onSuccess does not run, so no request is sent.
                Log.d("SUPPORT", "Error: " + error);
            }
        });
    }

    // Like every service call here, this is skipped when the activity has no audio player service.
    private void pause() {
        if (((MainActivity) getActivity()).getAudioPlayerService() != null)
            ((MainActivity) getActivity()).getAudioPlayerService().pause();
    }

    // Only toggles playback; the button icon changes when the service calls onPlayPause.
    private void playPause() {
        if (((MainActivity) getActivity()).getAudioPlayerService() != null)
            ((MainActivity) getActivity()).getAudioPlayerService().playPause();
    }

    // Sizes the spacer to the activity's status bar height so that content starts below the
    // transparent status bar. A height of 0 or less hides the spacer.
    private void setStatusBarHeight() {
        int statusBarHeight = ((MainActivity) getActivity()).getStatusBarHeight();

        if (statusBarHeight > 0) {
            vStatusBarSpacer.setVisibility(View.VISIBLE);
            vStatusBarSpacer.getLayoutParams().height = statusBarHeight;
        } else
            vStatusBarSpacer.setVisibility(View.GONE);
    }

    // Current music stream level as a fraction of its maximum, between 0 and 1; for example, 6 of
    // 15 gives 0.4. It is published to the activity-scoped VolumeViewModel that the volume dialog
    // shares.
    private void setSystemVolumeToOverallVolume() {
        float overallVolume = (float) audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) / (float) (audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
        volumeViewModel.overallVolume.setValue(overallVolume);
    }

    // Loads audio only when a podcast is known and the service is not already holding this id, so
    // reopening a podcast that is already loaded keeps its position. In that case isPlayerSetup
    // stays false, and later updates repeat this check without reloading.
    private void setupAudioPlayer() {
        if (podcastPlayerViewModel.podcast.getValue() != null) {
            if (((MainActivity) getActivity()).getAudioPlayerService() != null && ((MainActivity) getActivity()).getAudioPlayerService().getAudioIdentifier() != podcastId) {
                SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getContext());
                // Voice and background levels saved in the default preferences; each defaults to
                // full volume (1).
                float trackVolume = sp.getFloat("_audioVoiceVolume", 1f);
                float backgroundVolume = sp.getFloat("_audioBackgroundVolume", 1f);

                AudioPlayerService.AudioBundle audioData = new AudioPlayerService.AudioBundle(
                        podcastId,
                        podcastPlayerViewModel.podcast.getValue().getAudioFileUrl(),
                        audioBackgroundUri,
                        trackVolume,
                        backgroundVolume,
                        podcastPlayerViewModel.podcast.getValue().getTitle(),
                        podcastPlayerViewModel.podcast.getValue().getCategoryTitle(),
                        podcastPlayerViewModel.podcast.getValue().getBackgroundImageUrl()
                );

                ((MainActivity) getActivity()).getAudioPlayerService().loadAudio(audioData);

                isPlayerSetup = true;
            }
        }
    }

    private void setupObservers() {
        podcastPlayerViewModel.podcastResponse.observe(getViewLifecycleOwner(), new Observer<PodcastResponse>() {
            @Override
            public void onChanged(@Nullable PodcastResponse response) {
                // Null responses are ignored.
                if (response == null) return;
                if (response.isSuccess()) {
                    if (response.getData() != null && response.getData().getPodcast() != null) {
                        response.getData().getPodcast().initialiseData();

                        // The network copy is stored in Realm and then read back through
                        // getPodcastFromDatabase. As a result the view model always ends up
                        // holding the object returned by the fragment's own Realm instance, not
                        // the parsed response.
                        realm.executeTransactionAsync(new Realm.Transaction() {
                            @Override
                            public void execute(Realm realm) {
                                realm.insertOrUpdate(response.getData().getPodcast());
                            }
                        }, new Realm.Transaction.OnSuccess() {
                            @Override
                            public void onSuccess() {
                                getPodcastFromDatabase();
                            }
                        });
                    }
                } else if (response.getError().getCode() == 503) {
                    // For error code 503 the token is refreshed and the podcast fetched again;
                    // other errors are not acted on.
                    final String token = sp.getString("_authToken", "");

                    if (isAdded())
                        ((MainActivity) getActivity()).handleRefreshTokenRequest(token, false, new Runnable() {
                            @Override
                            public void run() {
                                getPodcastFromNetwork();
                            }
                    });
                }
            }
        });

        // Every non-null podcast redraws the screen; the first one also sets up the audio.
        podcastPlayerViewModel.podcast.observe(getViewLifecycleOwner(), new Observer<Podcast>() {
            @Override
            public void onChanged(@Nullable Podcast podcast) {
                if (podcast != null) {
                    updateDisplay();
                }
            }

        });

        // The key press view model is scoped to the activity and outlives this view. Observers
        // owned by this fragment are removed first, so a recreated view does not stack duplicates.
        // The value is reset to null, which the observer ignores, so an old press is not replayed.
        podcastKeyPressViewModel.keyPress.removeObservers(this);
        podcastKeyPressViewModel.keyPress.setValue(null);
        podcastKeyPressViewModel.keyPress.observe(this, new Observer<KeyPress>() {
            @Override
            public void onChanged(@Nullable KeyPress keyPress) {
                if (keyPress == null) return;

                // onKeyUp only posts volume up or down, so any code other than volume down is
                // treated as up.
                int direction = (keyPress.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN) ? -1 : 1;

                // Moves the music stream by one step and plays the system click. The new level is
                // then copied into the view model and the dialog shown.
                audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, direction, AudioManager.FLAG_PLAY_SOUND);
                setSystemVolumeToOverallVolume();
                showVolumeDialog();

                // Clears the flag set in onKeyUp so the next press gets through; presses that
                // arrive while one is pending are consumed and dropped.
                podcastKeyPressViewModel.handlingKeyPress = false;
            }
        });
    }

    private void showVolumeDialog() {

        if (volumeDialog == null)
            volumeDialog = new VolumeControlDialog();

        // The isAdded check keeps the same dialog from being shown twice while it is already up.
        if (!volumeDialog.isAdded())
            volumeDialog.show(getChildFragmentManager(), "_VOLUME_CONTROL_DIALOG");
    }

    // The category title goes into the title view and the podcast title into the subtitle. The
    // logo is used as the background when the podcast has no background image url.
    private void updateDisplay() {
        if (podcastPlayerViewModel.podcast.getValue() != null) {
            tvTitle.setText(podcastPlayerViewModel.podcast.getValue().getCategoryTitle());
            tvSubtitle.setText(podcastPlayerViewModel.podcast.getValue().getTitle());

            loadBackgroundImage(podcastPlayerViewModel.podcast.getValue().getBackgroundImageUrl(), R.drawable.im_logo);

            if (!isPlayerSetup)
                setupAudioPlayer();
        }
    }

    // Seeks the service's primary track, the same call the forward and rewind buttons make.
    private void updatePlaybackPosition(long progress) {
        if (((MainActivity) getActivity()).getAudioPlayerService() != null)
            ((MainActivity) getActivity()).getAudioPlayerService().seekPrimary(progress);
    }

    // A negative duration leaves the duration text and the bar's maximum unchanged; the seek bar
    // passes -1 during a drag to refresh only the position text.
    private void updateTimeDisplay(long position, long duration) {
        tvPosition.setText(convertMillisToString(position));

        if (duration >= 0) {
            tvDuration.setText(convertMillisToString(duration));
            fsbSeekBar.setMax(duration);
        }

        if (!isUserSeeking)
            fsbSeekBar.setProgress(position);
    }


    // Binds the views and the view models, then wires the player controls to the service and sets
    // up the volume observers. Finally it loads the podcast, or redraws it if the fragment-scoped
    // view model already holds one from an earlier view.
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(R.layout.fragment_wellbeing_podcast_player, container, false);

        ivBackground = view.findViewById(R.id.ivBackground);
        tvTitle = view.findViewById(R.id.tvTitle);
        tvSubtitle = view.findViewById(R.id.tvSubtitle);
        tvPosition = view.findViewById(R.id.tvPosition);
        tvDuration = view.findViewById(R.id.tvDuration);
        ibPlayPause = view.findViewById(R.id.ibPlayPause);
        ibRewind = view.findViewById(R.id.ibRewind);
        ibForward = view.findViewById(R.id.ibForward);
        ibFavourite = view.findViewById(R.id.ibFavourite);
        ibVolume = view.findViewById(R.id.ibVolume);
        fsbSeekBar = view.findViewById(R.id.fsbSeekBar);
        vStatusBarSpacer = view.findViewById(R.id.vStatusBarSpace);

        // Without an argument, podcastId keeps its current value.
        if (getArguments() != null)
            podcastId = getArguments().getInt(ARG_PODCAST_ID, podcastId);

        audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
        // The status bar, key press and volume view models are activity-scoped and shared with
        // other screens and the dialog. The player view model is fragment-scoped, so its podcast
        // survives view recreation.
        systemBarViewModel = ViewModelProviders.of(getActivity()).get(SystemBarViewModel.class);
        podcastPlayerViewModel = ViewModelProviders.of(this).get(PodcastPlayerViewModel.class);
        podcastKeyPressViewModel = ViewModelProviders.of(getActivity()).get(PodcastKeyPressViewModel.class);
        // Opened once per fragment instance, kept across view recreation and closed in onDestroy.
        if (realm == null)
            realm = Realm.getDefaultInstance();
        handler = new Handler(Looper.getMainLooper());
        sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
        volumeViewModel = ViewModelProviders.of(getActivity()).get(VolumeControlDialog.VolumeViewModel.class);

        ibPlayPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playPause();
            }
        });

        // The progress listener is registered only if the service exists when the view is created.
        if (((MainActivity) getActivity()).getAudioPlayerService() != null) {
            onAudioProgressListener = new AudioPlayerService.OnAudioProgressListener() {
                @Override
                public void onAudioProgress(long position, long duration) {
                    updateTimeDisplay(position, duration);
                }

                @Override
                public void onPlayPause(boolean isPlaying) {
                    PodcastPlayerFragment.this.isPlaying = isPlaying;

                    ibPlayPause.setImageResource((!isPlaying) ? R.drawable.ic_podcast_play : R.drawable.ic_podcast_pause);
                }

                // First reports completion. It then reads a JSON array of podcast ids from
                // preferences. If this id is in the array, the survey is skipped and the app moves
                // to the next-step screen or pops the back stack. Otherwise, including when the
                // key is missing or the array is empty, the survey opens.
                @Override
                public void onAudioEnd() {
                    // notify server
                    notifyServerOfPodcastCompletion(true);

                    // get ids of podcasts whose feedback has been submitted
                    boolean found = false;
                    SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getContext());

                    if (sp.contains("_podcastFeedbackSubmitted")) {
                        String json = sp.getString("_podcastFeedbackSubmitted", null);

                        if (json != null) {
                            int[] surveyIds = new com.google.gson.Gson().fromJson(json, int[].class);

                            if (surveyIds.length > 0) {
                                for (int i = 0; i < surveyIds.length; i++) {
                                    if (surveyIds[i] == podcastId) {
                                        found = true;

                                        // navigate to next step
                                        Podcast podcast = (podcastId > 0) ? realm.where(Podcast.class).equalTo("id", podcastId).findFirst() : null;
                                        Navigator.Builder navigator;

                                        if (podcast != null && podcast.getNextSteps() != null) {
                                            Bundle bundle = new Bundle();
                                            bundle.putInt("_podcastId", podcast.getId());

                                            NextStepSurveyFragment nextStepFragment = new NextStepSurveyFragment();
                                            nextStepFragment.setArguments(bundle);

                                            // Both branches pop the back stack to the same tag;
                                            // only this one also pushes the next-step screen.
                                            navigator = Navigator.Builder(getActivity())
                                                    .setFragment(nextStepFragment)
                                                    .setPopBackstackTo("__VOIDITALL__")
                                                    .setBackstackTag(BACKSTACK_TAG)
                                                    .setTransitionPreset(1);
                                        } else {
                                            navigator = Navigator.Builder(getActivity())
                                                    .setPopBackstackTo("__VOIDITALL__");
                                        }

                                        navigator.navigate();
                                    }
                                }
                            }
                        }
                    }

                    if (!found)
                        moveToSurvey();
                }
            };

            ((MainActivity) getActivity()).getAudioPlayerService().addOnAudioProgressListener(onAudioProgressListener);

            // Matches the icon to a service that is already playing when the view is created.
            if (((MainActivity) getActivity()).getAudioPlayerService().isPlaying())
                ibPlayPause.setImageResource(R.drawable.ic_podcast_pause);
        }

        // When the user is not dragging, a bar change is sent to the service as a seek; during a
        // drag only the position text follows the thumb.
        fsbSeekBar.setOnProgressChangedListener(new FancySeekBar.OnProgressChangedListener() {
            @Override
            public void onProgressChanged(float progress) {
                if (!isUserSeeking)
                    updatePlaybackPosition((long) progress);
                else
                    updateTimeDisplay((long) fsbSeekBar.getProgress(), -1);
            }
        });

        fsbSeekBar.setOnSeekInteractiveListener(new FancySeekBar.OnSeekInteractiveListener() {
            @Override
            public void onTouchDown() {
                isUserSeeking = true;
            }

            @Override
            public void onTouchMove() {
            }

            @Override
            public void onTouchUp() {
                // The flag is cleared before seeking so later service updates move the bar again.
                isUserSeeking = false;
                updatePlaybackPosition((long) fsbSeekBar.getProgress());
            }
        });

        ibForward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (((MainActivity) getActivity()).getAudioPlayerService() != null) {
                    long position = ((MainActivity) getActivity()).getAudioPlayerService().getPlaybackPosition();
                    // Adds 15 s (15,000 ms): a position of 50,000 ms becomes 65,000 ms. The target
                    // is not limited here, so any bound on it is up to the service.
                    position += TimeUnit.MILLISECONDS.convert(15, TimeUnit.SECONDS);

                    ((MainActivity) getActivity()).getAudioPlayerService().seekPrimary(position);
                }
            }
        });

        ibRewind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (((MainActivity) getActivity()).getAudioPlayerService() != null) {
                    long position = ((MainActivity) getActivity()).getAudioPlayerService().getPlaybackPosition();
                    // Subtracts 15 s in the same way; the result is passed on as is.
                    position -= TimeUnit.MILLISECONDS.convert(15, TimeUnit.SECONDS);

                    ((MainActivity) getActivity()).getAudioPlayerService().seekPrimary(position);
                }
            }
        });

        ibVolume.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showVolumeDialog();
            }
        });

        volumeViewModel.overallVolume.observe(getViewLifecycleOwner(), new Observer<Float>() {
            @Override
            public void onChanged(@Nullable Float overallVolume) {
                // Ignores values until the posted flag is set after view creation.
                if (!allowVolumeControl)
                    return;

                // Turns the fraction into a stream index by rounding down: with a maximum of 15,
                // 0.5 gives 7. Changes from the dialog are silent, unlike key presses, which use
                // FLAG_PLAY_SOUND.
                int newVolume = (int) Math.floor(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * overallVolume);
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, newVolume, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
            }
        });

        // The voice level goes to the service's primary volume and the background level to its
        // secondary volume.
        volumeViewModel.voiceVolume.observe(getViewLifecycleOwner(), new Observer<Float>() {
            @Override
            public void onChanged(@Nullable Float trackVolume) {
                if (((MainActivity) getActivity()).getAudioPlayerService() != null)
                    ((MainActivity) getActivity()).getAudioPlayerService().setPrimaryVolume(trackVolume);
            }
        });

        volumeViewModel.backgroundVolume.observe(getViewLifecycleOwner(), new Observer<Float>() {
            @Override
            public void onChanged(@Nullable Float backgroundVolume) {
                if (((MainActivity) getActivity()).getAudioPlayerService() != null)
                    ((MainActivity) getActivity()).getAudioPlayerService().setSecondaryVolume(backgroundVolume);
            }
        });

        view.findViewById(R.id.ibClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reports the current position as not finished, pauses, and removes the listener
                // so it cannot fire during the back navigation.
                notifyServerOfPodcastCompletion(false);

                pause();

                if (onAudioProgressListener != null && ((MainActivity) getActivity()).getAudioPlayerService() != null)
                    ((MainActivity) getActivity()).getAudioPlayerService().removeOnAudioProgressListener(onAudioProgressListener);

                getActivity().onBackPressed();
            }
        });

        view.findViewById(R.id.ibShare).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (podcastPlayerViewModel.podcast.getValue() != null) {
                    // The message combines the podcast title, the user's organisation name (empty
                    // when there is no user) and the app name, together with a link built from the
                    // podcast id and its header image.
                    User user = UserUtil.getUser();
                    String username = (user != null ? user.getOrganisationName() : "");

                    String contentUrl = ShareUtil.createContentUrl("podcast/" + podcastPlayerViewModel.podcast.getValue().getId());
                    String message = getString(R.string.sharing_message_podcast,
                            podcastPlayerViewModel.podcast.getValue().getTitle(),
                            username,
                            getString(R.string.app_name));

                    ShareUtil.shareContent(getContext(), contentUrl, message, podcastPlayerViewModel.podcast.getValue().getHeaderImageUrl());
                }
            }
        });

        ((MainActivity) getActivity()).setStatusBarColour(getResources().getColor(android.R.color.transparent), false);
        ((MainActivity) getActivity()).hideStatusBarSpacer();
        setStatusBarHeight();

        // Called before the observers: with a podcast retained from an earlier view this loads at
        // once; on first creation the podcast is null and the observer loads it later.
        setupAudioPlayer();
        setupObservers();

        // On first creation both sources are queried. A cached database copy shows at once, and
        // the network copy replaces it once it is stored.
        if (podcastPlayerViewModel.podcast.getValue() == null) {
            getPodcastFromDatabase();
            getPodcastFromNetwork();
        } else
            updateDisplay();

        // Both posts run on the main looper after onCreateView returns, in the order posted, so
        // the system volume is copied while allowVolumeControl is still false.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (audioManager != null)
                    setSystemVolumeToOverallVolume();
            }
        });

        // restrict volume buttons to affect volume control to media stream
        getActivity().setVolumeControlStream(AudioManager.STREAM_MUSIC);

        handler.post(new Runnable() {
            @Override
            public void run() {
                allowVolumeControl = true;
            }
        });

        return view;
    }


    // The listener refers to this view's widgets, so it is removed with the view and registered
    // again by the next onCreateView.
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (onAudioProgressListener != null && ((MainActivity) getActivity()).getAudioPlayerService() != null)
            ((MainActivity) getActivity()).getAudioPlayerService().removeOnAudioProgressListener(onAudioProgressListener);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Keep-screen-on is cleared, playback paused and the listener removed here as well, before
        // the Realm opened in onCreateView is closed.
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        pause();

        if (onAudioProgressListener != null && ((MainActivity) getActivity()).getAudioPlayerService() != null)
            ((MainActivity) getActivity()).getAudioPlayerService().removeOnAudioProgressListener(onAudioProgressListener);

        realm.close();
    }

    // Playback is paused whenever this screen leaves the foreground, and again in onStop and
    // onDestroy.
    @Override
    public void onPause() {
        super.onPause();

        pause();
    }

    @Override
    public void onResume() {
        super.onResume();

        // The screen stays on while the player is in the foreground; onStop and onDestroy clear
        // the flag.
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        ((MainActivity) getActivity()).setStatusBarColour(getResources().getColor(android.R.color.transparent), false);
        ((MainActivity) getActivity()).hideStatusBarSpacer();
        setStatusBarHeight();

        systemBarViewModel.statusBarHeight.observe(PodcastPlayerFragment.this, new Observer<Integer>() {
            @Override
            public void onChanged(@Nullable Integer statusBarHeight) {
                setStatusBarHeight();
            }
        });
    }

    // Starts the position poll and takes over the activity's key-up listener; onStop undoes both.
    @Override
    public void onStart() {
        super.onStart();

        progressUpdateRunnable = new Runnable() {
            @Override
            public void run() {
                if (isAdded() && ((MainActivity)getActivity()).getAudioPlayerService() != null) {
                    long position = ((MainActivity) getActivity()).getAudioPlayerService().getPlaybackPosition();
                    long duration = ((MainActivity) getActivity()).getAudioPlayerService().getPlaybackDuration();

                    updateTimeDisplay(position, duration);
                }

                // The runnable always reschedules itself, even while the service is missing; only
                // removeCallbacks in onStop ends the loop. It is created anew on every onStart, so
                // onStop removes the current instance.
                handler.postDelayed(progressUpdateRunnable, 450);
            }
        };

        handler.post(progressUpdateRunnable);

        // set key press listener
        ((MainActivity) getActivity()).setOnKeyUpListener(new MainActivity.OnKeyUpListener() {
            @Override
            public boolean onKeyUp(int keyCode, KeyEvent event) {
                Log.d("PODCAST", "PodcastPlayerFragment onKeyPress");

                // Only the volume keys are consumed; returning false for other keys leaves them to
                // the activity.
                boolean isHandled = (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN);

                if (isHandled) {
                    if (!podcastKeyPressViewModel.handlingKeyPress) {
                        // The flag is set before posting, so presses that arrive while one is
                        // waiting for the observer are consumed and dropped.
                        podcastKeyPressViewModel.handlingKeyPress = true;
                        podcastKeyPressViewModel.keyPress.postValue(new KeyPress(keyCode, event));
                    }
                }

                return isHandled;
            }
        });
    }

    @Override
    public void onStop() {
        super.onStop();

        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Stops the poll started in onStart; the key listener is cleared and playback paused as
        // well.
        handler.removeCallbacks(progressUpdateRunnable);

        ((MainActivity) getActivity()).setOnKeyUpListener(null);

        pause();
    }

    // podcast is set on the main thread from the database; podcastResponse is posted from the
    // network thread and read by the observer in setupObservers.
    public static class PodcastPlayerViewModel extends ViewModel {
        public androidx.lifecycle.MutableLiveData<Podcast> podcast = new androidx.lifecycle.MutableLiveData<>();
        public androidx.lifecycle.MutableLiveData<PodcastResponse> podcastResponse = new androidx.lifecycle.MutableLiveData<>();
    }

    // Activity-scoped; handlingKeyPress is set in onKeyUp and cleared by the keyPress observer,
    // both on the main thread.
    public static class PodcastKeyPressViewModel extends ViewModel {
        public boolean handlingKeyPress = false;
        public androidx.lifecycle.MutableLiveData<KeyPress> keyPress = new androidx.lifecycle.MutableLiveData<>();
    }

    // Value posted from onKeyUp for one volume key press, holding its key code and event.
    public static class KeyPress {
        private int keyCode;
        private KeyEvent keyEvent;

        public KeyPress(int keyCode, KeyEvent keyEvent) {
            this.keyCode = keyCode;
            this.keyEvent = keyEvent;
        }

        public int getKeyCode() {
            return keyCode;
        }

        public KeyEvent getKeyEvent() {
            return keyEvent;
        }
    }
}
