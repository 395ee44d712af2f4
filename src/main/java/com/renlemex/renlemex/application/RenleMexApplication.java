/*
 * Sets up process-wide services when the app starts: onCreate configures the default Realm
 * database, registers the notification channels and binds the audio player service, in that order.
 * The Realm step points the default configuration at a named file at schema version
 * DATABASE_VERSION and hands upgrades to DatabaseMigration. The binding fills audioPlayerService
 * asynchronously through a ServiceConnection, so code reading it through getAudioPlayerService
 * gets null until the connection arrives and again after it drops. attachBaseContext installs
 * MultiDex before any of this runs.
 */
package com.renlemex.renlemex.application;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.renlemex.renlemex.R;
import com.renlemex.renlemex.data.database.DatabaseMigration;
import com.renlemex.renlemex.service.AudioPlayerService;

import io.realm.Realm;
import io.realm.RealmConfiguration;

import java.util.ArrayList;
import java.util.List;

public class RenleMexApplication extends MultiDexApplication {
    private ServiceConnection audioPlayerConnection;
    /**
     * Set only in onServiceConnected and cleared in onServiceDisconnected; it stays null if the
     * binder handed back is not an AudioPlayerBinder.
     */
    private AudioPlayerService audioPlayerService;

    /**
     * Realm runs the migration only when the stored file's version is below this value, so a
     * schema change needs both a new block at the end of DatabaseMigration.migrate and a higher
     * number here; the last block there currently handles oldVersion below 22.
     */
    private final int DATABASE_VERSION = 22;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installing in attachBaseContext, before onCreate, lets everything that runs during
        // startup load classes from the secondary dex files.
        MultiDex.install(this);
    }

    public AudioPlayerService getAudioPlayerService() {
        // Returns null until the binding started in setupAudioPlayerService has connected, and
        // again after a disconnect, so callers must check the result.
        return audioPlayerService;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Runs first so that anything opening the default Realm afterwards gets the named file
        // together with its schema version and migration.
        configureRealmDatabase();
        createNotificationChannels();
        setupAudioPlayerService();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        unbindService(audioPlayerConnection);
    }

    private void configureRealmDatabase() {
        // Initialize Realm
        Realm.init(this);

        Log.d("APPLICATION", "Realm config");

        RealmConfiguration.Builder configBuilder = new RealmConfiguration.Builder();
        configBuilder.name("renlemex.realm");
        // Realm compares this with the version stored in the file and calls
        // DatabaseMigration.migrate when the stored one is lower; for example, a file at 19 is
        // migrated with oldVersion 19 and newVersion 22.
        configBuilder.schemaVersion(DATABASE_VERSION);
        configBuilder.migration(new DatabaseMigration());
        RealmConfiguration realmConfig = configBuilder.build();
        Realm.setDefaultConfiguration(realmConfig);
    }

    private void createNotificationChannels() {
        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                List<NotificationChannel> channels = new ArrayList<>();
                NotificationChannel channel;

                // General notifications
                CharSequence name = getString(R.string.notification_channel_default);
                String description = getString(R.string.notification_channel_default_desc);
                int importance = NotificationManager.IMPORTANCE_DEFAULT;
                // Notifications are posted against these id strings, so changing an id creates a
                // separate channel rather than renaming the existing one.
                channel = new NotificationChannel("_notificationGeneral", name, importance);
                channel.setDescription(description);
                channels.add(channel);

                // Podcasts notifications
                name = getString(R.string.notification_channel_podcasts);
                description = getString(R.string.notification_channel_podcasts_desc);
                importance = NotificationManager.IMPORTANCE_LOW;
                // Deleting first lets the low importance, silent sound and hidden badge take
                // effect on devices that already have this channel, because recreating an existing
                // channel id does not change its importance or sound.
                notificationManager.deleteNotificationChannel("_notificationPodcasts");
                channel = new NotificationChannel("_notificationPodcasts", name, importance);
                channel.setDescription(description);
                // A null sound makes notifications on this channel silent.
                channel.setSound(null, null);
                channel.setShowBadge(false);
                channels.add(channel);

                // Pomodoro notifications
                name = getString(R.string.notification_channel_pomodoro);
                description = getString(R.string.notification_channel_pomodoro_desc);
                importance = NotificationManager.IMPORTANCE_HIGH;
                channel = new NotificationChannel("_notificationPomodoro", name, importance);
                channel.setDescription(description);
                channel.setSound(null, null);
                channels.add(channel);

                // Alarm Clock sound
                name = getString(R.string.notification_channel_pomodoro_clock_alarm);
                description = getString(R.string.notification_channel_pomodoro_clock_alarm_desc);
                importance = NotificationManager.IMPORTANCE_HIGH;

                // Builds an android.resource URI from the package name and the raw resource id, so
                // the channel plays the bundled alarm-clock file.
                Uri sound = Uri.parse("android.resource://" + getApplicationContext().getPackageName() + "/" + R.raw.pomodoro_sound_alarm_clock);
                // USAGE_ALARM plays the sound as an alarm rather than as an ordinary notification
                // sound.
                AudioAttributes attributes = new AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_ALARM)
                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                        .build();

                channel = new NotificationChannel("_notificationChannelPomoodoroAlarmClock", name, importance);
                channel.setDescription(description);
                channel.setSound(sound, attributes);
                channels.add(channel);

                // Horn sound
                name = getString(R.string.notification_channel_pomodoro_horn_alarm);
                description = getString(R.string.notification_channel_pomodoro_horn_alarm_desc);
                importance = NotificationManager.IMPORTANCE_HIGH;

                sound = Uri.parse("android.resource://" + getApplicationContext().getPackageName() + "/" + R.raw.pomodoro_sound_horn);
                attributes = new AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_ALARM)
                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                        .build();

                channel = new NotificationChannel("_notificationChannelPomodoroAlarmHorn", name, importance);
                channel.setDescription(description);
                channel.setSound(sound, attributes);
                channels.add(channel);

                // Registers all five channels in one call; for ids that already exist, the
                // importance and sound they already have stay as they were.
                notificationManager.createNotificationChannels(channels);
            }
        }
    }

    public void setupAudioPlayerService() {
        audioPlayerConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // The type check guards the cast; any other binder leaves audioPlayerService
                // unchanged.
                if (service instanceof AudioPlayerService.AudioPlayerBinder) {
                    RenleMexApplication.this.audioPlayerService = ((AudioPlayerService.AudioPlayerBinder)service).getService();
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                RenleMexApplication.this.audioPlayerService = null;
            }
        };

        // Bind service
        Intent audioPlayerIntent = new Intent(this, AudioPlayerService.class);
        // BIND_AUTO_CREATE starts the service if it is not running; bindService returns at once,
        // and audioPlayerService is filled later in onServiceConnected.
        getApplicationContext().bindService(audioPlayerIntent, audioPlayerConnection, BIND_AUTO_CREATE);
    }
}
