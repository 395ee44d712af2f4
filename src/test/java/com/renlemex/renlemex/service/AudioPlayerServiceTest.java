/*
 * Two Robolectric tests of AudioPlayerService. The first hands a service set up by hand to the
 * application's bind request, loads a generated two second WAV file through the application's
 * reference, and waits for a play state. It then checks the identifier, playing state, duration
 * and foreground notification. The second creates and binds a service, counts the receivers for
 * its media actions and for volume changes, then unbinds and destroys it and expects every count
 * to be zero.
 */
package com.renlemex.renlemex.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.renlemex.renlemex.application.RenleMexApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AudioPlayerServiceTest {

    @Test
    public void boundServicePreparesALocalFileAndStartsPlaying() throws Exception {
        RenleMexApplication app = (RenleMexApplication) RuntimeEnvironment.getApplication();

        // The service Android would create for the application's bind request.
        AudioPlayerService service = Robolectric.setupService(AudioPlayerService.class);
        Intent intent = new Intent(app, AudioPlayerService.class);
        // Makes a bindService with an equal intent connect to this instance and receive the binder
        // its onBind returns, instead of Robolectric creating another service.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                intent, new ComponentName(app, AudioPlayerService.class), service.onBind(intent));
        app.setupAudioPlayerService();
        // Connection callbacks are posted to the main looper, so getAudioPlayerService is checked
        // only after that posted work has run.
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(service, app.getAudioPlayerService());

        List<Boolean> playPauses = new ArrayList<>();
        service.addOnAudioProgressListener(new AudioPlayerService.OnAudioProgressListener() {
            @Override
            public void onAudioProgress(long position, long duration) {}

            @Override
            public void onAudioEnd() {}

            @Override
            public void onPlayPause(boolean isPlaying) {
                playPauses.add(isPlaying);
            }
        });

        // 8000 samples per second for 2 seconds gives 16000 samples, 32000 data bytes and 2000 ms
        // of audio, which the duration check expects.
        File audio = writeTone(new File(app.getFilesDir(), "tone.wav"), 8000, 2);
        // The 7 and "Breathing" given here come back as the service's audio identifier and the
        // notification title.
        app.getAudioPlayerService().loadAudio(new AudioPlayerService.AudioBundle(
                7, Uri.fromFile(audio).toString(), 1f, "Breathing", "Help now", null));

        // Preparing runs on the player's own thread; its callbacks arrive on the main looper.
        for (int i = 0; i < 1000 && playPauses.isEmpty(); i++) {
            // Each of up to 1000 rounds moves the main looper's clock 10 ms and runs what is due,
            // then sleeps 5 ms of real time for the player thread. The wait stops at the first
            // play state or after 10 seconds of looper time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(5);
        }

        assertEquals(7, service.getAudioIdentifier());
        assertEquals(1, playPauses.size());
        assertTrue("the prepared track starts playing", service.isPlaying());
        // The tone is 2000 ms long; 50 ms of slack allows for the duration the player derives.
        assertEquals(2000, service.getPlaybackDuration(), 50);
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertNotNull("playing runs in the foreground with its notification", notification);
        assertEquals("Breathing", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
    }

    @Test
    public void destroyedServiceLeavesNoReceiversOrPlayersBehind() {
        RenleMexApplication app = (RenleMexApplication) RuntimeEnvironment.getApplication();
        String[] actions = {AudioPlayerService.ACTION_PLAY_PAUSE, AudioPlayerService.ACTION_REWIND,
                AudioPlayerService.ACTION_FORWARD, AudioPlayerService.ACTION_CANCEL};
        // Each ExoPlayer listens for volume changes until it is released.
        String volumeChanged = "android.media.VOLUME_CHANGED_ACTION";

        ServiceController<AudioPlayerService> controller =
                Robolectric.buildService(AudioPlayerService.class).create().bind();
        for (String action : actions) {
            // Exactly one receiver per action: none missing and none registered twice.
            assertEquals(action, 1, shadowOf(app).getReceiversForIntent(new Intent(action)).size());
        }
        assertEquals("both players", 2, shadowOf(app).getReceiversForIntent(new Intent(volumeChanged)).size());

        // The application's binding was its only client: Android unbinds, then destroys it.
        controller.unbind().destroy();
        for (String action : actions) {
            assertEquals(action + " still registered after onDestroy",
                    0, shadowOf(app).getReceiversForIntent(new Intent(action)).size());
        }
        assertEquals("players not released after onDestroy",
                0, shadowOf(app).getReceiversForIntent(new Intent(volumeChanged)).size());
    }

    /** A mono 16-bit PCM WAV file with a 440 Hz tone. */
    private static File writeTone(File file, int sampleRate, int seconds) throws IOException {
        int samples = sampleRate * seconds;
        // 44 header bytes plus 2 bytes per 16-bit sample; for 8000 Hz and 2 s that is 32044 bytes,
        // and the puts below fill it exactly, so array() holds nothing extra.
        ByteBuffer b = ByteBuffer.allocate(44 + samples * 2).order(ByteOrder.LITTLE_ENDIAN);
        // The RIFF size counts everything after its own 8 bytes: 36 more header bytes plus the
        // data, 32036 here.
        b.put("RIFF".getBytes()).putInt(36 + samples * 2).put("WAVE".getBytes());
        // A 16 byte fmt chunk: format 1 (PCM), 1 channel, then the sample rate, a byte rate of
        // rate times 2, block align 2 and 16 bits per sample.
        b.put("fmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(sampleRate).putInt(sampleRate * 2).putShort((short) 2).putShort((short) 16);
        b.put("data".getBytes()).putInt(samples * 2);
        for (int i = 0; i < samples; i++) {
            // Sample i of a 440 Hz sine at amplitude 8000, below the 32767 limit of a signed
            // 16-bit value, so the cast never wraps.
            b.putShort((short) (8000 * Math.sin(2 * Math.PI * 440 * i / sampleRate)));
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(b.array());
        }
        return file;
    }
}
