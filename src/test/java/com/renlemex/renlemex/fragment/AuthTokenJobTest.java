/*
 * Two end-to-end runs of MainActivity against the harness's stub server, reached through the
 * inherited server field. The first stores an old-format plain token and relaunches offline,
 * expecting the blocker, then comes back online and expects an upgraded token. The second expires
 * the token on the server and lets the feed's checks meet it, expecting a refreshed token with the
 * user still signed in. Both read the stored token back through EncryptionUtils.decryptAuthToken.
 */
package com.renlemex.renlemex.fragment;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.renlemex.renlemex.AppHarness;
import com.renlemex.renlemex.activity.MainActivity;
import com.renlemex.renlemex.utils.EncryptionUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.List;

/** An old-format token is upgraded behind the blocker screen; an expired one is refreshed without signing out. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AuthTokenJobTest extends AppHarness.WithServer {
    @Test
    public void oldTokenIsUpgradedBehindTheBlockerScreen() throws Exception {
        ActivityController<MainActivity> first = AppHarness.signIn(server, AppHarness.DEMO_EMAIL);
        // The older app version kept its old-format token in plain text; the phone is offline when the new one starts.
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // The stub issues an old-format token for the demo user.
        String old = AppHarness.stub(server, "oldToken?email=" + AppHarness.DEMO_EMAIL).get("token").getAsString();
        // Storing the plain token and removing _authTokenEncrypted recreates the older app's
        // preferences.
        sp.edit().putString("_authToken", old).remove("_authTokenEncrypted").commit();
        // The signed-in activity is torn down so the next launch starts only from the stored
        // preferences.
        first.pause().stop().destroy();
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the same network can be restored before Try again is tapped.
        NetworkInfo online = cm.getActiveNetworkInfo();
        // A null active network makes the device look offline to the next launch.
        shadowOf(cm).setActiveNetworkInfo(null);

        ActivityController<MainActivity> controller = AppHarness.launch();
        List<String> texts = AppHarness.show(controller.get(), "token-upgrade-offline");
        assertTrue(texts.toString(), texts.contains("No internet connection") && texts.contains("Try again"));
        // The user leaves the app and comes back while the upgrade waits.
        controller.pause().stop().restart().resume();

        // Connectivity comes back only after the lifecycle round trip, so the retry runs on the
        // resumed activity.
        shadowOf(cm).setActiveNetworkInfo(online);
        AppHarness.click(controller.get(), "Try again");
        texts = AppHarness.show(controller.get(), "token-upgraded");
        assertTrue(texts.toString(), texts.contains("How are you feeling?"));
        // Decrypted with the key alias tokenKey and the IV stored under _encryptionIv; the
        // upgraded token must contain a dot and differ from the old one.
        String token = EncryptionUtils.decryptAuthToken(sp.getString("_authToken", ""), "tokenKey", "_encryptionIv", sp);
        assertTrue(token, token.contains(".") && !token.equals(old));
    }

    @Test
    public void expiredTokenIsRefreshedWithoutSigningOut() throws Exception {
        ActivityController<MainActivity> controller = AppHarness.signIn(server, AppHarness.DEMO_EMAIL);
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(controller.get());
        String before = EncryptionUtils.decryptAuthToken(sp.getString("_authToken", ""), "tokenKey", "_encryptionIv", sp);
        // A new post is published and the demo user's token is expired on the stub, both before
        // any time passes.
        AppHarness.stub(server, "publish?title=Freshers%20fair%20this%20week");
        AppHarness.stub(server, "expire?email=" + AppHarness.DEMO_EMAIL);

        // The feed's next check for new posts meets the expired token (503), the app refreshes it, and the checks go on.
        for (int i = 0; i < 3; i++) {
            // Three steps of 11 seconds move the main looper's clock 33 seconds in all, with
            // AppHarness.settle after each step.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
            AppHarness.settle();
        }
        List<String> texts = AppHarness.show(controller.get(), "token-refreshed");
        assertTrue(texts.toString(), texts.contains("New posts"));
        // The absence of Sign in shows the refresh did not send the user back to sign in.
        assertFalse(texts.toString(), texts.contains("Sign in"));
        String after = EncryptionUtils.decryptAuthToken(sp.getString("_authToken", ""), "tokenKey", "_encryptionIv", sp);
        // The refreshed token must differ from the one read right after sign-in.
        assertTrue(after, after.contains(".") && !after.equals(before));
    }
}
