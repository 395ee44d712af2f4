/*
 * Plays one track on a primary player, with an optional repeating background track on a secondary
 * player, and mirrors the play state in a media-style notification. Clients bind to get the
 * service instance, register progress listeners and call loadAudio with an AudioBundle. Each
 * player's ready callback clears its preparing flag, and once both flags are clear playPause
 * starts playback and builds the notification. Notification buttons send broadcasts that the
 * receivers registered in onCreate route back to playPause, seekPrimary and pause. The listener
 * list, the required and preparing flags and the artwork fields are shared by all of these paths.
 */
package com.renlemex.renlemex.service;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.renlemex.renlemex.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import c.c.a.a.f1.a0;
import c.c.a.a.f1.n;
import c.c.a.a.h1.b_2;
import c.c.a.a.h1.d_2;
import c.c.a.a.i1.r;
import c.c.a.a.i1.t;
import c.c.a.a.i1.x;
import c.c.a.a.j1.h0;
import c.c.a.a.l0;
import c.c.a.a.n0;
import c.c.a.a.w;
import c.c.a.a.w0;
import c.c.a.a.x0;
import c.c.a.a.y;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public class AudioPlayerService extends Service {

  private static final String TAG_AUDIO_SERVICE = "AUDIO-SERVICE";

  // Notification IDs
  private final int PLAYING_NOTIFICATION = 87;

  // Request codes
  private final int REQUEST_CANCEL = 22;
  private final int REQUEST_PLAY_PAUSE = 23;
  private final int REQUEST_REWIND = 24;
  private final int REQUEST_FORWARD = 25;

  // ACTIONS
  public static final String ACTION_CANCEL = "com.renlemex.AUDIO_STOP";
  public static final String ACTION_PLAY_PAUSE = "com.renlemex.AUDIO_PLAY_PAUSE";
  public static final String ACTION_REWIND = "com.renlemex.AUDIO_REWIND";
  public static final String ACTION_FORWARD = "com.renlemex.AUDIO_FORWARD";

  // Notification Values
  private String notificationTitle, notificationDescription, notificationImageUrl;
  /**
   * Bitmap from the last finished Glide load. It stays null until the load arrives, and meanwhile
   * the notification falls back to the launcher icon.
   */
  private Bitmap artwork;
  /**
   * isGettingArtwork stops a second Glide request from starting while one is running.
   * shouldTryAndGetArtwork turns false after a failed load, so later notification rebuilds stop
   * retrying; loadAudio resets both flags for each new bundle.
   */
  private boolean isGettingArtwork = false, shouldTryAndGetArtwork = true;

  // Binder
  private final IBinder audioPlayerBinder = new AudioPlayerBinder();

  /**
   * Returned from onBind. getService hands bound clients in the same process this very service
   * instance, so they can call its public methods directly.
   */
  public class AudioPlayerBinder extends Binder {
    public AudioPlayerService getService() {
      return AudioPlayerService.this;
    }
  }

  private w0 primaryPlayer, secondaryPlayer;
  /**
   * A player counts as required only when the loaded bundle gave it a URI. pause and playPause
   * skip players that are not required, so a bundle without a background URI never touches the
   * secondary player.
   */
  private boolean primaryPlayerRequired = false,
          secondaryPlayerRequired = false;
  /**
   * Each flag is set when a media source is handed to its player and cleared by that player's
   * ready callback. onPlayerPrepared waits until both are false.
   */
  private boolean primaryPlayerPreparing = false,
          secondaryPlayerPreparing = false;
  /**
   * Stays -1 until a non-null bundle reaches loadAudio; getAudioIdentifier exposes it so clients
   * can tell which item is loaded.
   */
  private int audioIdentifier = -1;

  /**
   * Every loop that calls these listeners except the end-of-track one drops a listener that
   * throws. The index is stepped back after a removal so that the next listener is not skipped.
   */
  private ArrayList<OnAudioProgressListener> onAudioProgressListeners;

  // Registered in onCreate and unregistered in onDestroy.
  private BroadcastReceiver playPauseReceiver, rewindReceiver, forwardReceiver, cancelReceiver;

  /**
   * Clients implement all three callbacks. Progress comes from the primary player's timeline
   * callback, end from its state 4, and play/pause from pause and playPause.
   */
  public static abstract class OnAudioProgressListener {
    public abstract void onAudioProgress(long position, long duration);
    public abstract void onAudioEnd();
    public abstract void onPlayPause(boolean isPlaying);
  }

  /**
   * Input to loadAudio. A null foreground or background URI leaves that player unused, and both
   * volumes are passed to the players exactly as given.
   */
  public static class AudioBundle {

    private int audioIdentifier;
    private String foregroundLocationUri;
    private String backgroundLocationUri;
    private float foregroundVolume = 1, backgroundVolume = 1;
    private String title, subtitle, imageUri;

    public AudioBundle(int audioIdentifier, String foregroundLocationUri, String backgroundLocationUri, float foregroundVolume, float backgroundVolume, String title, String subtitle, String imageUri) {
      this.audioIdentifier = audioIdentifier;
      this.foregroundLocationUri = foregroundLocationUri;
      this.backgroundLocationUri = backgroundLocationUri;
      this.foregroundVolume = foregroundVolume;
      this.backgroundVolume = backgroundVolume;
      this.title = title;
      this.subtitle = subtitle;
      this.imageUri = imageUri;
    }

    /**
     * Foreground-only form: the background URI stays null and the background volume keeps its
     * default of 1, so loadAudio prepares only the primary player.
     */
    public AudioBundle(int audioIdentifier, String foregroundLocationUri, float foregroundVolume, String title, String subtitle, String imageUri) {
      this.audioIdentifier = audioIdentifier;
      this.foregroundLocationUri = foregroundLocationUri;
      this.foregroundVolume = foregroundVolume;
      this.title = title;
      this.subtitle = subtitle;
      this.imageUri = imageUri;
    }

    public int getAudioIdentifier() {
      return audioIdentifier;
    }

    public String getBackgroundLocationUri() {
      return backgroundLocationUri;
    }

    public float getBackgroundVolume() {
      return backgroundVolume;
    }

    public String getForegroundLocationUri() {
      return foregroundLocationUri;
    }

    public float getForegroundVolume() {
      return foregroundVolume;
    }

    public String getImageUri() {
      return imageUri;
    }

    public String getSubtitle() {
      return subtitle;
    }

    public String getTitle() {
      return title;
    }

    public void setBackgroundLocationUri(String backgroundLocationUri) {
      this.backgroundLocationUri = backgroundLocationUri;
    }

    public void setBackgroundVolume(float backgroundVolume) {
      this.backgroundVolume = backgroundVolume;
    }

    public void setForegroundLocationUri(String foregroundLocationUri) {
      this.foregroundLocationUri = foregroundLocationUri;
    }

    public void setForegroundVolume(float foregroundVolume) {
      this.foregroundVolume = foregroundVolume;
    }

    public void setImageUri(String imageUri) {
      this.imageUri = imageUri;
    }

    public void setSubtitle(String subtitle) {
      this.subtitle = subtitle;
    }

    public void setTitle(String title) {
      this.title = title;
    }
  }

  /**
   * The list is created here, before onCreate, so addOnAudioProgressListener works as soon as the
   * object exists.
   */
  public AudioPlayerService() {
    onAudioProgressListeners = new ArrayList<>();
  }

  @Override
  public IBinder onBind(Intent intent) {
    return audioPlayerBinder;
  }

  @Override
  public void onCreate() {
    super.onCreate();

    c.c.a.a.i1.p defaultBandwidthMeter1 = new c.c.a.a.i1.p();
    b_2.d_2 adaptiveTrackSelectionFactory1 = new b_2.d_2(defaultBandwidthMeter1);
    primaryPlayer = y.a(this, new d_2(adaptiveTrackSelectionFactory1));
    // This listener drives the progress reports, the end-of-track handling and the primary half of
    // the prepare handshake.
    primaryPlayer.a(new n0.b_2() {
      @Override
      public void onTimelineChanged(x0 timeline, Object manifest, int reason) {
        Log.d(
                TAG_AUDIO_SERVICE,
                "Content Position: " + primaryPlayer.e() + " :: Current Position: " + primaryPlayer.x());
        // Progress is pushed only when this callback fires, not on a timer. Example: with
        // listeners [A, B, C] and B throwing at i = 1, B is removed and i drops to 0, so the next
        // pass reaches C at index 1.
        for (int i = 0; i < onAudioProgressListeners.size(); i++) {
          try {
            onAudioProgressListeners.get(i).onAudioProgress(primaryPlayer.x(), primaryPlayer.q());
          } catch (Exception e) {
            e.printStackTrace();
            onAudioProgressListeners.remove(i);
            i--;
          }
        }
      }

      @Override
      public void onPlayerError(w error) {}

      @Override
      public void onTracksChanged(a0 trackGroups, c.c.a.a.h1.j trackSelections) {}

      @Override
      public void onLoadingChanged(boolean isLoading) {}

      @Override
      public void onPlayerStateChanged(
              boolean playWhenReady,
              final int playbackState) {
        // 3 = ready
        if (playbackState == 3) {
          // Only the first ready state after a loadAudio call counts. Later ready states find the
          // flag already cleared and do not toggle playback again.
          if(primaryPlayerPreparing) {
            primaryPlayerPreparing = false;
            onPlayerPrepared();
          }
        }
        // 4 = ended
        else if (playbackState == 4) {
          // When the primary track ends, the background player gets z(). The call is wrapped so
          // that a failure there still lets the listeners hear onAudioEnd.
          try {
            secondaryPlayer.z();
          } catch (Exception e) {
            e.printStackTrace();
          }
          if(onAudioProgressListeners != null) {
            // Unlike the other listener loops, a listener that throws here is logged but kept in
            // the list.
            for(int i = 0; i < onAudioProgressListeners.size(); i ++) {
              try {
                onAudioProgressListeners.get(i).onAudioEnd();
              } catch (Exception e) {
                e.printStackTrace();
              }
            }
          }
        }
      }

      @Override
      public void onRepeatModeChanged(int repeatMode) {}

      @Override
      public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {}

      @Override
      public void onPositionDiscontinuity(int reason) {}

      @Override
      public void onPlaybackParametersChanged(l0 playbackParameters) {}

      @Override
      public void onSeekProcessed() {}
    });

    c.c.a.a.i1.p defaultBandwidthMeter2 = new c.c.a.a.i1.p();
    b_2.d_2 adaptiveTrackSelectionFactory2 = new b_2.d_2(defaultBandwidthMeter2);
    secondaryPlayer = y.a(this, new d_2(adaptiveTrackSelectionFactory2));
    secondaryPlayer.a(new n0.b_2() {

      @Override
      public void onTimelineChanged(x0 timeline, Object manifest, int reason) {}

      @Override
      public void onPlayerError(w error) {}

      @Override
      public void onTracksChanged(a0 trackGroups, c.c.a.a.h1.j trackSelections) {}

      @Override
      public void onLoadingChanged(boolean isLoading) {}

      @Override
      public void onPlayerStateChanged(
              boolean playWhenReady,
              final int playbackState) {
        // 3 = ready
        if (playbackState == 3) {
          // Same one-shot check as for the primary: the secondary's ready state matters only for
          // the load that set its flag.
          if(secondaryPlayerPreparing) {
            secondaryPlayerPreparing = false;
            onPlayerPrepared();
          }
        }
      }

      @Override
      public void onRepeatModeChanged(int repeatMode) {}

      @Override
      public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {}

      @Override
      public void onPositionDiscontinuity(int reason) {}

      @Override
      public void onPlaybackParametersChanged(l0 playbackParameters) {}

      @Override
      public void onSeekProcessed() {}
    });

    // The notification buttons send these four broadcasts through the PendingIntents built in
    // createPlayingNotification. Each receiver is kept in a field so that onDestroy can unregister
    // it.
    registerReceiver(playPauseReceiver = new BroadcastReceiver() {
      @Override
      public void onReceive(Context context, Intent intent) {
        //This is the entry point from your notification click.
        Log.d(TAG_AUDIO_SERVICE, "Play/Pause");
        playPause();
      }
    }, new IntentFilter(ACTION_PLAY_PAUSE));

    registerReceiver(rewindReceiver = new BroadcastReceiver() {
      @Override
      public void onReceive(Context context, Intent intent) {
        Log.d(TAG_AUDIO_SERVICE, "Would have rewind");
        // 15 seconds converts to 15000 ms. From position 40000 this seeks to 25000, and from 5000
        // it passes -10000 to seekPrimary.
        seekPrimary(getPlaybackPosition() - TimeUnit.MILLISECONDS.convert(15, TimeUnit.SECONDS));
      }
    }, new IntentFilter(ACTION_REWIND));

    registerReceiver(forwardReceiver = new BroadcastReceiver() {
      @Override
      public void onReceive(Context context, Intent intent) {
        Log.d(TAG_AUDIO_SERVICE, "Would have forward");
        // Adds 15000 ms the same way, so 40000 becomes 55000. The sum is passed on without being
        // compared to getPlaybackDuration.
        seekPrimary(getPlaybackPosition() + TimeUnit.MILLISECONDS.convert(15, TimeUnit.SECONDS));
      }
    }, new IntentFilter(ACTION_FORWARD));

    registerReceiver(cancelReceiver = new BroadcastReceiver() {
      @Override
      public void onReceive(Context context, Intent intent) {
        Log.d(TAG_AUDIO_SERVICE, "Would have cancelled");
        // pause passes false to each required player and informs the listeners.
        // stopForeground(true) drops foreground status along with its notification.
        // cancelNotification also removes id 87 in case it was posted through notify while
        // playback was paused.
        pause();
        stopForeground(true);
        cancelNotification();
        //This is the entry point from the exit button on your notification
      }
    }, new IntentFilter(ACTION_CANCEL));
  }

  @Override
  public void onDestroy() {
    // The receivers go first, so no late button broadcast can reach a player after it has been
    // released.
    unregisterReceiver(playPauseReceiver);
    unregisterReceiver(rewindReceiver);
    unregisterReceiver(forwardReceiver);
    unregisterReceiver(cancelReceiver);
    primaryPlayer.release();
    secondaryPlayer.release();
    super.onDestroy();
  }

  /**
   * Nothing here prevents adding the same listener twice; if that happens, each copy is notified
   * separately.
   */
  public void addOnAudioProgressListener(OnAudioProgressListener onAudioProgressListener) {
    onAudioProgressListeners.add(onAudioProgressListener);
  }

  private void cancelNotification() {
    NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);
    notificationManager.cancel(PLAYING_NOTIFICATION);
  }

  /**
   * Builds the notification from the stored title, description and image URL. Call it only after
   * onCreate, because primaryPlayer.h() is read further down without a null check.
   */
  private void createPlayingNotification() {

    // Each button gets its own request code and action. With FLAG_UPDATE_CURRENT, an existing
    // matching PendingIntent is reused and its extras are refreshed rather than a new one being
    // created.
    PendingIntent cancelPendingIntent = PendingIntent.getBroadcast(this, REQUEST_CANCEL, new Intent(ACTION_CANCEL), PendingIntent.FLAG_UPDATE_CURRENT);
    PendingIntent playPausePendingIntent = PendingIntent.getBroadcast(this, REQUEST_PLAY_PAUSE, new Intent(ACTION_PLAY_PAUSE), PendingIntent.FLAG_UPDATE_CURRENT);
    PendingIntent rewindPendingIntent = PendingIntent.getBroadcast(this, REQUEST_REWIND, new Intent(ACTION_REWIND), PendingIntent.FLAG_UPDATE_CURRENT);
    PendingIntent forwardPendingIntent = PendingIntent.getBroadcast(this, REQUEST_FORWARD, new Intent(ACTION_FORWARD), PendingIntent.FLAG_UPDATE_CURRENT);

    androidx.media.app.NotificationCompat.MediaStyle mediaStyle = new androidx.media.app.NotificationCompat.MediaStyle();
    mediaStyle.setShowCancelButton(true);
    mediaStyle.setCancelButtonIntent(cancelPendingIntent);
    // Index 1 is the second action added below, play/pause, so only that button shows in the
    // compact view.
    mediaStyle.setShowActionsInCompactView(new int[]{1});

    // Shows the pause icon while primaryPlayer.h() is true, and the play icon otherwise, including
    // when no player exists yet.
    int playResourceId =
            (primaryPlayer != null && primaryPlayer.h())
                    ? R.drawable.ic_pause
                    : R.drawable.ic_play_arrow;

    NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "_notificationPodcasts");

    builder.setContentTitle(notificationTitle);
    builder.setContentText((CharSequence) notificationDescription);

    builder.setStyle(mediaStyle);
    builder.setShowWhen(false);
    builder.setSmallIcon(R.drawable.ic_noti_general);
    builder.setVisibility(1);


    builder.addAction(new NotificationCompat.Action(
            R.drawable.ic_back_15,
            getString(R.string.media_rewind),
            rewindPendingIntent
    ));

    builder.addAction(new NotificationCompat.Action(
            playResourceId,
            getString(R.string.media_play),
            playPausePendingIntent
    ));

    builder.addAction(new NotificationCompat.Action(
            R.drawable.ic_forward_15,
            getString(R.string.media_forward),
            forwardPendingIntent
    ));

    // Without a bitmap, the small icon set above is replaced by the launcher icon.
    if(artwork != null) builder.setLargeIcon(artwork);
    else builder.setSmallIcon(R.mipmap.ic_launcher_round);

    Notification notification = builder.build();

    // FLAG_NO_CLEAR keeps the user from swiping the notification away while h() is true; while it
    // is false, the notification can be dismissed.
    if(primaryPlayer.h()) notification.flags |= Notification.FLAG_NO_CLEAR;

    // Might load artwork
    if(notificationImageUrl != null && artwork == null && shouldTryAndGetArtwork && !isGettingArtwork) getArtwork(notificationImageUrl);

    // While h() is true the service goes foreground with this notification. Otherwise
    // stopForeground(false) leaves the notification showing, and notify posts the updated version
    // under the same id 87.
    if(primaryPlayer.h()) startForeground(PLAYING_NOTIFICATION, notification);
    else {
      stopForeground(false);
      NotificationManagerCompat compat = NotificationManagerCompat.from(this);
      compat.notify(PLAYING_NOTIFICATION, notification);
    }
  }

  /**
   * Only stores the values; nothing is shown until the no-argument overload runs. loadAudio leaves
   * that step to playPause once preparation finishes.
   */
  private void createPlayingNotification(String notificationTitle, String notificationDescription, String notificationImageUrl) {
    this.notificationTitle = notificationTitle;
    this.notificationDescription = notificationDescription;
    this.notificationImageUrl = notificationImageUrl;
  }

  /**
   * The load is asynchronous, so the bitmap lands in artwork only after the current notification
   * has been built. It therefore appears on the next createPlayingNotification call, such as the
   * next play/pause.
   */
  private void getArtwork(String artworkUri) {
    this.isGettingArtwork = true;

    com.bumptech.glide.RequestBuilder<Bitmap> glideRequest = Glide.with(this).asBitmap();
    glideRequest.load(artworkUri);
    glideRequest.listener(new RequestListener<Bitmap>() {
      @Override
      public boolean onLoadFailed(GlideException e, Object o, Target<Bitmap> target, boolean b) {
        // After one failure no further load is tried for this track; loadAudio resets the flag for
        // the next bundle.
        shouldTryAndGetArtwork = false;
        // Returning false in both callbacks lets Glide carry on with its normal handling, so the
        // target below still receives a successful bitmap.
        return false;
      }

      @Override
      public boolean onResourceReady(Bitmap resource, Object o, Target<Bitmap> target, com.bumptech.glide.load.DataSource dataSource, boolean b) {
        return false;
      }
    });
    glideRequest.into(new com.bumptech.glide.request.target.SimpleTarget<Bitmap>() {
      @Override
      public void onResourceReady(Bitmap resource, com.bumptech.glide.request.transition.Transition<? super Bitmap> transition) {
        isGettingArtwork = false;
        artwork = resource;
      }
    });
  }

  public int getAudioIdentifier() {
    return audioIdentifier;
  }

  /**
   * Both getters return 0 until onCreate has built the primary player. The duration reads q() and
   * the position reads e().
   */
  public long getPlaybackDuration() {
    return primaryPlayer != null ? primaryPlayer.q() : 0;
  }

  public long getPlaybackPosition() {
    return primaryPlayer != null ? primaryPlayer.e() : 0;
  }

  /**
   * Unlike the getters above, this reads primaryPlayer without a null check, so it needs onCreate
   * to have run.
   */
  public boolean isPlaying() {
    return primaryPlayer.h();
  }

  public void loadAudio(AudioBundle inAudioBundle) {

    // z() runs on both players even when inAudioBundle is null. A null bundle then returns with
    // the identifier, artwork and notification fields left as they were.
    if(primaryPlayer != null) primaryPlayer.z();
    if(secondaryPlayer != null) secondaryPlayer.z();

    if(inAudioBundle == null) return;

    // Cleared so the toggle in onPlayerPrepared starts the new track.
    if(primaryPlayer != null) primaryPlayer.a(false);
    if(secondaryPlayer != null) secondaryPlayer.a(false);

    // The artwork state is reset so that the new bundle's image is fetched once, by the next
    // notification build.
    audioIdentifier = inAudioBundle.getAudioIdentifier();
    artwork = null;
    shouldTryAndGetArtwork = true;
    isGettingArtwork = false;

    // The same user-agent string from h0.a feeds both data sources.
    String userAgent = h0.a(this, getApplication().getPackageName());

    /*primary player media source*/
    primaryPlayerRequired = false;
    // Foreground requests carry the fixed header set built here. The background source below is
    // built with only the user agent.
    if(inAudioBundle.getForegroundLocationUri() != null) {
      x.a_2 headers = new t(userAgent, null);
      headers.a("BundleID", "0020");
      headers.a("UW-Platform", "Android");
      headers.a("UW-OSVersion", String.valueOf(Build.VERSION.SDK_INT));
      headers.a("UW-AppBuild", String.valueOf(30));
      headers.a("UW-AppVersion", "1.49");
      headers.a("UW-DeviceModel", android.os.Build.MODEL);
      r dataSourceFactory =
              new r(this, null, headers);
      Log.d(TAG_AUDIO_SERVICE, inAudioBundle.getForegroundLocationUri());
      n mediaSource =
              new n.b_2(dataSourceFactory)
                      .a(Uri.parse(inAudioBundle.getForegroundLocationUri()));

      // The flag is raised before the source is handed over, so whenever the ready callback
      // arrives it already sees this load as pending.
      primaryPlayerPreparing = true;
      primaryPlayer.a(mediaSource);
      primaryPlayer.a(inAudioBundle.getForegroundVolume());
      // Marking the player required lets pause and playPause act on it. A bundle without a
      // foreground URI leaves it false, and the secondary track alone then drives the play state.
      primaryPlayerRequired = true;
    }

    /*secondary player media source*/
    secondaryPlayerRequired = false;
    if(inAudioBundle.getBackgroundLocationUri() != null) {
      r dataSourceFactory =
              new r(this, userAgent);
      n mediaSource =
              new n.b_2(dataSourceFactory)
                      .a(Uri.parse(inAudioBundle.getBackgroundLocationUri()));
      secondaryPlayerPreparing = true;
      // repeat mode: all
      secondaryPlayer.a(2);
      secondaryPlayer.a(mediaSource);
      secondaryPlayer.a(inAudioBundle.getBackgroundVolume());
      secondaryPlayerRequired = true;
    }

    // Records the bundle's text and image for the notification that playPause builds later.
    createPlayingNotification(
            inAudioBundle.getTitle(),
            inAudioBundle.getSubtitle(),
            inAudioBundle.getImageUri()
    );
  }

  /**
   * playPause toggles state, so playback starts once, when the last player being prepared is ready.
   */
  private void onPlayerPrepared() {
    // Example: with both URIs set, the primary becoming ready leaves secondaryPlayerPreparing
    // true, so nothing happens. The secondary's ready callback then finds both flags false and
    // calls playPause once.
    if(!primaryPlayerPreparing && !secondaryPlayerPreparing) playPause();
  }

  /**
   * Passes false to the required players and reports false to the listeners, but does not rebuild
   * the notification.
   */
  public void pause() {
    if(primaryPlayer != null && primaryPlayerRequired) primaryPlayer.a(false);
    if(secondaryPlayer != null && secondaryPlayerRequired) secondaryPlayer.a(false);

    for(int i = 0; i < onAudioProgressListeners.size(); i ++) {
      try {
        onAudioProgressListeners.get(i).onPlayPause(false);
      } catch (Exception e) {
        e.printStackTrace();
        onAudioProgressListeners.remove(i);
        i--;
      }
    }
  }

  public void playPause() {
    // The primary is toggled from its current h() value. When a primary track is loaded, the
    // secondary then follows the primary's new h(); it toggles itself only when no primary track
    // is loaded.
    if(primaryPlayer != null && primaryPlayerRequired) primaryPlayer.a(!primaryPlayer.h());

    boolean playSecondary = false;
    if(secondaryPlayer != null && secondaryPlayerRequired) {
      playSecondary = !secondaryPlayer.h();

      // Unless primary player is not playing, in which case do not play secondary.
      if(primaryPlayer != null && primaryPlayerRequired) playSecondary = primaryPlayer.h();
      secondaryPlayer.a(playSecondary);
    }

    // The notification is rebuilt after the toggles, so its icon, FLAG_NO_CLEAR and foreground
    // state all read the new h() value.
    createPlayingNotification();

    for(int i = 0; i < onAudioProgressListeners.size(); i ++) {
      try {
        // Listeners get the primary's h() when a primary track is loaded. Otherwise they get the
        // value just sent to the secondary, which is false when neither player is required.
        onAudioProgressListeners.get(i).onPlayPause(
                (primaryPlayer != null && primaryPlayerRequired) ? primaryPlayer.h() : playSecondary);
      } catch (Exception e) {
        e.printStackTrace();
        onAudioProgressListeners.remove(i);
        i--;
      }
    }
  }

  public void removeOnAudioProgressListener(OnAudioProgressListener onAudioProgressListener) {
    // Removes one matching entry, so a listener that was added twice stays registered once.
    onAudioProgressListeners.remove(onAudioProgressListener);
  }

  /**
   * The position is handed to the player unchanged. The notification buttons only ever call
   * seekPrimary, so they leave the secondary player alone.
   */
  public void seekPrimary(long inPosition) {
    if(primaryPlayer != null) primaryPlayer.a(inPosition);
  }

  public void seekSecondary(long inPosition) {
    if(secondaryPlayer != null) secondaryPlayer.a(inPosition);
  }

  /**
   * Volumes set here reach the player as given, like those from the bundle, with no range check.
   */
  public void setPrimaryVolume(float inVolume) {
    if(primaryPlayer != null) primaryPlayer.a(inVolume);
  }

  public void setSecondaryVolume(float inVolume) {
    if(secondaryPlayer != null) secondaryPlayer.a(inVolume);
  }

}
