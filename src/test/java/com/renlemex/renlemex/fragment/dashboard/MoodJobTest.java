package com.renlemex.renlemex.fragment.dashboard;

import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.renlemex.renlemex.AppHarness;
import com.renlemex.renlemex.R;
import com.renlemex.renlemex.activity.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

import server.StubApiServer;

/** Job 5: log an emotion with a note from the feed, get podcast suggestions, see it in the Mood tab's month. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MoodJobTest {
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
    public void loggedMoodShowsInMonthHistory() throws Exception {
        ActivityController<MainActivity> controller = AppHarness.signIn(server, AppHarness.DEMO_EMAIL);
        MainActivity activity = controller.get();
        AppHarness.show(activity, "mood-1-feed");
        AppHarness.click(activity, "Anxious");
        AppHarness.show(activity, "mood-2-editor");
        ((EditText) activity.findViewById(R.id.etInput)).setText("Exam tomorrow");
        activity.findViewById(R.id.btnSubmit).performClick();
        AppHarness.settle();
        List<String> texts = AppHarness.show(activity, "mood-3-submitted");
        activity.onBackPressed();
        AppHarness.settle();
        AppHarness.click(activity, "Mood");
        texts = AppHarness.show(activity, "mood-4-history");
        assertTrue(texts.toString(), texts.contains("Exam tomorrow"));
    }
}
