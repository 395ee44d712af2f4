package com.renlemex.renlemex.fragment.wellbeing.habit;

import com.renlemex.renlemex.AppHarness;
import com.renlemex.renlemex.activity.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import server.StubApiServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HabitJobTest {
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
    public void explore() throws Exception {
        ActivityController<MainActivity> c = AppHarness.signIn(server, AppHarness.DEMO_EMAIL);
        AppHarness.show(c.get(), "h0");
        AppHarness.click(c.get(), "Wellbeing");
        AppHarness.show(c.get(), "h1");
    }
}
