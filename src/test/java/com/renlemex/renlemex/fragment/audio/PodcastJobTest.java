package com.renlemex.renlemex.fragment.audio;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.renlemex.renlemex.AppHarness;
import com.renlemex.renlemex.R;
import com.renlemex.renlemex.activity.MainActivity;
import com.renlemex.renlemex.application.RenleMexApplication;
import com.renlemex.renlemex.service.AudioPlayerService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import server.StubApiServer;

/** Job 12: a podcast from Explore: its detail, then the player plays the served audio to its end and asks for feedback. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PodcastJobTest {
    private StubApiServer server;

    @Before
    public void setUp() {
        server = AppHarness.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void playToTheEndAndSeeTheFeedbackSurvey() throws Exception {
        // The player service Android would create for the app's bind request (made in the
        // application's onCreate, before a test can register the service, so it is made again).
        AudioPlayerService service = Robolectric.setupService(AudioPlayerService.class);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AudioPlayerService.class);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                intent, new ComponentName(RuntimeEnvironment.getApplication(), AudioPlayerService.class), service.onBind(intent));
        ((RenleMexApplication) RuntimeEnvironment.getApplication()).setupAudioPlayerService();
        List<String> heard = new ArrayList<>();
        service.addOnAudioProgressListener(new AudioPlayerService.OnAudioProgressListener() {
            @Override
            public void onAudioProgress(long position, long duration) {}

            @Override
            public void onAudioEnd() {
                heard.add("end");
            }

            @Override
            public void onPlayPause(boolean isPlaying) {
                heard.add(isPlaying ? "play" : "pause");
            }
        });

        ActivityController<MainActivity> c = AppHarness.signIn(server, AppHarness.DEMO_EMAIL);
        AppHarness.click(c.get(), "Explore");
        AppHarness.click(c.get(), "The five ways to wellbeing");
        List<String> detail = AppHarness.show(c.get(), "podcast-detail");
        assertTrue(detail.toString(), detail.contains("Five simple things you can do every day to feel better.") && detail.contains("Read transcript"));

        // Play: the served audio (a 3 s tone) plays, runs to its end, and the feedback survey follows.
        c.get().findViewById(R.id.ibPlay).performClick();
        for (int i = 0; i < 3000 && !AppHarness.texts(c.get()).contains("How would you rate this podcast?"); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        AppHarness.settle();
        List<String> survey = AppHarness.show(c.get(), "podcast-feedback-survey");
        assertTrue(heard.toString(), service.getAudioIdentifier() == 1 && heard.indexOf("play") >= 0 && heard.indexOf("play") < heard.indexOf("end"));
        assertTrue(survey.toString(), survey.contains("The five ways to wellbeing") && survey.contains("Would you recommend it to a friend?"));
    }
}
