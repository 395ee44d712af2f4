/*
 * Runs the email-link sign-in against StubApiServer through the app's own Networking. An unknown
 * address is refused and a known one gets a pre-auth token; the link token is then read from the
 * stub's mailbox route. A wrong link is rejected, and the right one yields auth and refresh
 * tokens, the user and five categories. A stored auth token then unlocks getMe, with the base URL
 * passed through a system property that tearDown clears.
 */
package com.renlemex.renlemex.data.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.preference.PreferenceManager;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.renlemex.renlemex.data.network.json.login.PreAuthTokenResponse;
import com.renlemex.renlemex.data.network.json.onboarding.PreAuthValidationResponse;
import com.renlemex.renlemex.data.network.json.user.MeResponse;

import keystore.AndroidKeyStoreProvider;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import server.StubApiServer;

/**
 * Signs in by email link against the stub API server, through the app's own Networking calls:
 * request a link for an email, read the token the server "emailed" from its mailbox route,
 * validate it, then use the issued auth token.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkingSignInTest {

    private StubApiServer server;

    @After
    public void tearDown() {
        // Cleared so a later test in the same JVM does not send its calls to this test's stopped
        // server.
        System.clearProperty("renlemex.api.url");
        // Null when the test failed before the server was started.
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void emailLinkSignsIn() throws Exception {
        AndroidKeyStoreProvider.install();
        server = StubApiServer.start(0);
        // Set before the Networking below is built, and read from baseUrl because the port is only
        // known once the server has started.
        System.setProperty("renlemex.api.url", server.baseUrl());
        Context context = RuntimeEnvironment.getApplication();
        Networking networking = new Networking(context, null);

        PreAuthTokenResponse unknown = networking.getPreAuthToken("nobody@example.ac.uk");
        assertFalse(unknown.isSuccess());
        // An unknown email comes back as a failed response carrying error code 404, not as an
        // exception.
        assertEquals(404, unknown.getError().getCode());

        PreAuthTokenResponse preAuth = networking.getPreAuthToken("student@example.ac.uk");
        assertTrue(preAuth.isSuccess());
        assertEquals("student@example.ac.uk", preAuth.getData().getEmail());
        String preAuthToken = preAuth.getData().getPreAuthToken();
        assertNotNull(preAuthToken);

        String mailbox = server.baseUrl().replace("/v2/api/", "/stub/mailbox?email=student@example.ac.uk");
        String emailToken;
        try (InputStream in = new URL(mailbox).openStream()) {
            JsonObject mail = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
            emailToken = mail.get("token").getAsString();
        }

        // A wrong link token is refused without using up the pre-auth token, since the right one
        // still validates on the next call.
        assertFalse(networking.validatePreAuthTokens(preAuthToken, "not-the-link").getData().isValidated());

        PreAuthValidationResponse validation = networking.validatePreAuthTokens(preAuthToken, emailToken);
        assertTrue(validation.isSuccess());
        assertTrue(validation.getData().isValidated());
        String authToken = validation.getData().getAuth().getAuthToken();
        // The token itself is the failure message, so a failed run shows what was issued.
        assertTrue(authToken, authToken.contains("."));
        assertNotNull(validation.getData().getAuth().getRefreshToken());
        assertEquals("student@example.ac.uk", validation.getData().getUser().getEmail());
        assertEquals(1, validation.getData().getUser().getOnboardingCompleted());
        assertEquals(5, validation.getData().getWellbeingCategories().length);

        // The link is used up; with the issued token stored, a gated call answers for this user.
        assertFalse(networking.validatePreAuthTokens(preAuthToken, emailToken).getData().isValidated());
        // commit() writes synchronously, so the token is stored under _authToken before getMe
        // reads it.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("_authToken", authToken).commit();
        MeResponse me = networking.getMe();
        assertTrue(me.isSuccess());
        assertEquals("Sam", me.getData().getUser().getFirstName());
    }
}
