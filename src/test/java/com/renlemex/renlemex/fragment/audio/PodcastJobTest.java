package com.renlemex.renlemex.fragment.audio;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.renlemex.renlemex.AppHarness;
import com.renlemex.renlemex.R;
import com.renlemex.renlemex.activity.MainActivity;
import com.renlemex.renlemex.application.RenleMexApplication;
import com.renlemex.renlemex.service.AudioPlayerService;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * A podcast link opens its page; from the Wellbeing tab a podcast's transcript is read, the player plays the
 * served audio with the looping background track to its end, the feedback survey's fourth star is sent, and the
 * next steps follow.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PodcastJobTest extends AppHarness.WithServer {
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
        // From the Wellbeing tab (its podcasts are at the landing's foot).
        AppHarness.click(c.get(), "Wellbeing");
        RecyclerView landing = c.get().findViewById(R.id.rvItems);
        landing.scrollToPosition(landing.getAdapter().getItemCount() - 1);
        AppHarness.settle();
        AppHarness.click(c.get(), "Sleeping well");

        // Play: the served audio (a 3 s tone) plays, runs to its end, and the feedback survey follows.
        c.get().findViewById(R.id.ibPlay).performClick();
        for (int i = 0; i < 3000 && !AppHarness.texts(c.get()).contains("How would you rate this podcast?"); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        AppHarness.settle();
        List<String> survey = AppHarness.show(c.get(), "podcast-feedback-survey");
        assertTrue(heard.toString(), service.getAudioIdentifier() == 2 && heard.indexOf("play") == 0 && heard.indexOf("end") == 1); // played once both tracks were ready, no pause
        assertTrue(survey.toString(), survey.contains("Sleeping well") && survey.contains("Would you recommend it to a friend?"));
        // The background track (assets/audio/background.mp3) was loaded (its length is known) into the looping player.
        Field field = AudioPlayerService.class.getDeclaredField("secondaryPlayer");
        field.setAccessible(true);
        SimpleExoPlayer background = (SimpleExoPlayer) field.get(service);
        assertTrue(background.getDuration() > 0 && background.getRepeatMode() == Player.REPEAT_MODE_ALL);

        // A tap on the fourth star (the third is centred, a step is 48dp) sends rating 4; after Submit the next steps show.
        View stars = c.get().findViewById(R.id.rbRating);
        float x = stars.getWidth() / 2f + 48 * stars.getResources().getDisplayMetrics().density;
        long t = SystemClock.uptimeMillis();
        stars.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, stars.getHeight() / 2f, 0));
        stars.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, stars.getHeight() / 2f, 0));
        RecyclerView form = (RecyclerView) stars.getParent().getParent();
        form.scrollToPosition(form.getAdapter().getItemCount() - 1);
        AppHarness.settle();
        AppHarness.click(c.get(), "Submit");
        List<String> next = AppHarness.show(c.get(), "podcast-next-steps");
        assertTrue(next.toString(), next.contains("What will you change tonight?"));
        assertTrue(AppHarness.stub(server, "received?kind=podcastFeedback").toString().contains("\"rating\":4.0"));

        // A podcast link from outside the app reaches MainActivity through the manifest and opens that podcast's page.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://api.campus-health.example/0020/podcast/1"));
        assertTrue(c.get().getPackageManager().resolveActivity(link, 0) != null);
        c.newIntent(link);
        AppHarness.settle();
        List<String> detail = AppHarness.show(c.get(), "podcast-detail");
        assertTrue(detail.toString(), detail.contains("Five simple things you can do every day to feel better.") && detail.contains("Read transcript"));

        // Its transcript shows on opening, and the server records the read.
        AppHarness.click(c.get(), "Read transcript");
        List<String> transcript = AppHarness.show(c.get(), "podcast-transcript");
        assertTrue(transcript.toString(), transcript.contains("Welcome. Today we look at five small things that make a big difference: connect, be active, take notice, keep learning and give."));
        assertTrue(AppHarness.stub(server, "received?kind=podcastEvent").toString().contains("{\"completed\":false,\"listenTime\":0,\"podcastID\":1}"));
    }
}
