package com.renlemex.renlemex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.Choreographer;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.renlemex.renlemex.activity.MainActivity;
import com.renlemex.renlemex.view.WellbeingPieView;

import keystore.AndroidKeyStoreProvider;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import server.StubApiServer;

/** Test helper: the stub server, the app's start from its launcher intent, and a person's view of the screen. */
public final class AppHarness {
    public static final String DEMO_EMAIL = "student@example.ac.uk";

    private AppHarness() {
    }

    /** Starts the stub server on a free loopback port and points Networking at it (the one setting). */
    public static StubApiServer startServer() {
        AndroidKeyStoreProvider.install();
        StubApiServer server = StubApiServer.start(0);
        System.setProperty("renlemex.api.url", server.baseUrl());
        return server;
    }

    /** A test class with the stub server: started before each test (Networking pointed at it) and stopped after. */
    public abstract static class WithServer {
        protected StubApiServer server;

        @Before
        public void startStubServer() {
            server = startServer();
        }

        @After
        public void stopStubServer() {
            server.stop();
        }
    }

    public static ActivityController<MainActivity> launch() {
        // A phone's public Pictures folder lies under its external storage (the camera's folder, FileProvider's external root).
        org.robolectric.shadows.ShadowEnvironment.setExternalStoragePublicDirectory(android.os.Environment.getExternalStorageDirectory().toPath());
        phoneFramesAndSounds();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, launcher).setup();
        settle();
        return controller;
    }

    /** The phone's part: a frame each 16 ms of the clock as it is stepped (not one at once on each ask), and the app's short sounds playable. */
    private static void phoneFramesAndSounds() {
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
        ShadowMediaPlayer.setMediaInfoProvider(sound -> new ShadowMediaPlayer.MediaInfo(100, 0));
        try {
            mainThreadFramesFirst();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Robolectric hands each paused frame to the first frame receiver on its clock, of whatever thread, and ExoPlayer's
     * frame-release thread keeps one for the rest of the run: the main thread's is put first, so that no other takes its
     * frames (a phone gives each thread's Choreographer its own).
     */
    @SuppressWarnings("unchecked")
    private static void mainThreadFramesFirst() throws ReflectiveOperationException {
        Field mainField = Choreographer.class.getDeclaredField("mDisplayEventReceiver");
        mainField.setAccessible(true);
        Object main = mainField.get(Choreographer.getInstance());
        Field listenersField = Class.forName("org.robolectric.shadows.ShadowPausedSystemClock").getDeclaredField("staticListeners");
        listenersField.setAccessible(true);
        List<Object> listeners = (List<Object>) listenersField.get(null);
        for (Object listener : new ArrayList<>(listeners)) {
            for (Field captured : listener.getClass().getDeclaredFields()) {
                captured.setAccessible(true);
                Object receiver = captured.get(listener);
                if (receiver != null && receiver.getClass().getSimpleName().equals("NativeDisplayEventReceiver")) {
                    Field ref = receiver.getClass().getDeclaredField("receiverRef");
                    ref.setAccessible(true);
                    if (((WeakReference<?>) ref.get(receiver)).get() == main) {
                        listeners.remove(listener);
                        listeners.add(0, listener);
                    }
                }
            }
        }
    }

    /** Lets the main looper, the app's network threads and short delays run until the screen is still. */
    public static void settle() {
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(30);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Signs in by email link, through the app's own screens: Sign in, the email, then the link. */
    public static ActivityController<MainActivity> signIn(StubApiServer server, String email) throws Exception {
        ActivityController<MainActivity> controller = launch();
        click(controller.get(), "Sign in");
        ((TextView) controller.get().findViewById(R.id.etEmail)).setText(email);
        controller.get().findViewById(R.id.btnSubmit).performClick();
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(controller.get());
        settleUntil(() -> prefs.getBoolean("_onboardingUserCreated", false));
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(mailboxLink(server, email))));
        settleUntil(() -> prefs.contains("_authToken"));
        settle();
        return controller;
    }

    /** Settles until the condition holds (the app's network threads may be slow on a busy machine), ten rounds at most. */
    public static void settleUntil(BooleanSupplier condition) {
        for (int i = 0; i < 10; i++) {
            settle();
            if (condition.getAsBoolean()) {
                return;
            }
        }
    }

    /** The link the stub server "emailed" to this address. */
    public static String mailboxLink(StubApiServer server, String email) throws Exception {
        URL url = new URL(server.baseUrl().replace("/v2/api/", "/stub/mailbox?email=") + URLEncoder.encode(email, "UTF-8"));
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        try (InputStreamReader reader = new InputStreamReader(connection.getInputStream(), "UTF-8")) {
            JsonObject mail = JsonParser.parseReader(reader).getAsJsonObject();
            return mail.get("link").getAsString();
        }
    }

    /** Calls one of the stub server's /stub/ routes (what happens outside the app) and returns its answer. */
    public static JsonObject stub(StubApiServer server, String actionAndQuery) throws Exception {
        URL url = new URL(server.baseUrl().replace("/v2/api/", "/stub/") + actionAndQuery);
        try (InputStreamReader reader = new InputStreamReader(url.openStream(), "UTF-8")) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        }
    }

    /** Clicks the visible view whose text is this (case ignored), or its nearest clickable parent. */
    public static void click(Activity activity, String text) {
        View view = findText(activity.getWindow().getDecorView(), text);
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        if (view == null && dialog != null && dialog.isShowing()) {
            view = findText(dialog.getWindow().getDecorView(), text); // the dialog on top
        }
        if (view == null) {
            throw new AssertionError("No \"" + text + "\" on screen: " + texts(activity));
        }
        clickView(view);
    }

    /** Clicks the view, or its nearest clickable parent, as a tap on it would. */
    public static void clickView(View view) {
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
        settle();
    }

    /** The wellbeing pie that fills the screen (the landing's), not the small ones in rows. */
    public static WellbeingPieView largestPie(View view) {
        if (view instanceof WellbeingPieView && view.isShown() && view.getWidth() > 100) {
            return (WellbeingPieView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WellbeingPieView found = largestPie(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The Connect slice of the Wellbeing tab's pie. */
    public static void tapConnect(Activity activity) {
        WellbeingPieView pie = largestPie(activity.getWindow().getDecorView());
        long t = SystemClock.uptimeMillis();
        pie.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, pie.getWidth() / 2f, pie.getHeight() / 4f, 0));
        pie.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, pie.getWidth() / 2f, pie.getHeight() / 4f, 0));
        settle();
    }

    public static View findText(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && ((TextView) view).getText().toString().equalsIgnoreCase(text)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The texts a person sees, in screen order. */
    public static List<String> texts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collectTexts(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collectTexts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** Draws the window into target/NAME.png (Robolectric's native graphics) and prints its texts, once the next frame has run. */
    public static List<String> show(Activity activity, String name) throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(ShadowChoreographer.getFrameDelay()); // and what waited behind its layout pass
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target", name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        List<String> texts = texts(activity);
        System.out.println("Screen saved to " + file + ", showing: " + texts);
        return texts;
    }
}
