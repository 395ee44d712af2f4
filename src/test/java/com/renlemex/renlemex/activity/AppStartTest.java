package com.renlemex.renlemex.activity;

import static org.junit.Assert.assertTrue;

import com.renlemex.renlemex.AppHarness;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

/**
 * The start (the README's start command runs this): the stub server, then the app from its launcher intent.
 * Saves a picture of the screen to target/ and prints the texts it shows.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest extends AppHarness.WithServer {
    @Test
    public void newUserOpensOnSignIn() throws Exception {
        ActivityController<MainActivity> controller = AppHarness.launch();
        List<String> texts = AppHarness.show(controller.get(), "start-new-user");
        assertTrue(texts.toString(), texts.contains("Sign in"));
    }

    @Test
    public void emailLinkSignsIn() throws Exception {
        ActivityController<MainActivity> controller = AppHarness.signIn(server, AppHarness.DEMO_EMAIL);
        AppHarness.show(controller.get(), "start-signed-in"); // the first drawing starts the pictures' fade-in
        AppHarness.settle();
        List<String> texts = AppHarness.show(controller.get(), "start-signed-in");
        assertTrue(texts.toString(), !texts.contains("Sign in"));
    }
}
