package com.renlemex.renlemex.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonObject;
import com.renlemex.renlemex.AppHarness;
import com.renlemex.renlemex.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** The push token reaches the server, a message shows a notification whose tap opens its screen, sign-out removes the token, which is sent again at the next sign-in, and a renewed one is sent. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PushMessageJobTest extends AppHarness.WithServer {
    @Test
    public void tokenIsSentMessageOpensItsScreenAndSignOutRemovesToken() throws Exception {
        ActivityController<MainActivity> controller = AppHarness.signIn(server, AppHarness.DEMO_EMAIL);
        MainActivity activity = controller.get();

        // Firebase hands the app its token, as the platform does, and the app sends it to the server.
        UBFirebaseMessagingService service = Robolectric.setupService(UBFirebaseMessagingService.class);
        service.onNewToken("fcm-token-demo");
        AppHarness.settle();
        assertEquals("fcm-token-demo", pushTokenOnServer());

        // A habit reminder arrives: a notification shows it, and its tap opens that habit.
        Bundle data = new Bundle();
        data.putString("type", "3");
        data.putString("habitID", "3");
        data.putString("value", "Time for a walk");
        data.putString("message", "Twenty minutes outside will do you good.");
        service.onMessageReceived(new RemoteMessage(data));
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> shown = shadowOf(manager).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("Time for a walk", shown.get(0).extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Twenty minutes outside will do you good.", shown.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Intent tap = shadowOf(shown.get(0).contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        controller.newIntent(tap);
        AppHarness.settle();
        List<String> texts = AppHarness.show(activity, "push-habit");
        assertTrue(texts.toString(), texts.contains("Go for a walk"));

        // Later, from the app opened again, signing out tells the server, which forgets the push token.
        controller.pause().stop().destroy();
        activity = AppHarness.launch().get();
        AppHarness.click(activity, "Profile");
        AppHarness.click(activity, "Log out");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHarness.settle();
        assertTrue(AppHarness.texts(activity).toString(), AppHarness.texts(activity).contains("Sign in"));
        assertEquals(null, pushTokenOnServer());

        // Signing in again sends the token the app kept; a token Firebase renews later is sent too.
        AppHarness.signIn(server, AppHarness.DEMO_EMAIL);
        assertEquals("fcm-token-demo", pushTokenOnServer());
        service.onNewToken("fcm-token-renewed");
        AppHarness.settle();
        assertEquals("fcm-token-renewed", pushTokenOnServer());
    }

    private String pushTokenOnServer() throws Exception {
        JsonObject answer = AppHarness.stub(server, "pushToken?email=" + AppHarness.DEMO_EMAIL);
        return answer.has("token") ? answer.get("token").getAsString() : null;
    }
}
