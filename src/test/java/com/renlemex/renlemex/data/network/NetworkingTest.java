/*
 * Checks one round trip of Networking.updateHabitSchedule against an in-process JDK HttpServer.
 * The handler records the request's method, AuthToken header, Content-Type and body, then answers
 * with a fixed JSON reply. The test checks both the recorded request and the parsed response. The
 * stored _authToken preference and the renlemex.api.url property carry the token and the server
 * address to Networking.
 */
package com.renlemex.renlemex.data.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.preference.PreferenceManager;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.renlemex.renlemex.data.network.json.wellbeing.habit.HabitScheduleUpdateResponse;
import com.renlemex.renlemex.fragment.wellbeing.habit.WellbeingHabitScheduleEditorFragment;
import com.sun.net.httpserver.HttpServer;

import keystore.AndroidKeyStoreProvider;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class NetworkingTest {

    private HttpServer server;

    @After
    public void tearDown() {
        // Cleared so later tests do not reach this stopped server.
        System.clearProperty("renlemex.api.url");
        if (server != null) {
            server.stop(0);
        }
    }

    @Test
    public void scheduleUpdateGoesOutAsJsonAndComesBackParsed() throws Exception {
        AndroidKeyStoreProvider.install();
        Context context = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("_authToken", "token-abc").commit();

        // Slots filled by the handler thread: 0 is the method, 1 the AuthToken header, 2 the
        // Content-Type and 3 the body. They are set before the reply is sent, so they are filled
        // by the time updateHabitSchedule returns.
        final String[] seen = new String[4];
        // Port 0 lets the system pick a free port on the loopback address; a backlog of 0 takes
        // the system default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/v2/api/habit/updateHabitSchedule", exchange -> {
            seen[0] = exchange.getRequestMethod();
            seen[1] = exchange.getRequestHeaders().getFirst("AuthToken");
            seen[2] = exchange.getRequestHeaders().getFirst("Content-Type");
            seen[3] = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            byte[] reply = ("{\"success\":true,\"data\":{\"habitScheduleID\":44,"
                    + "\"habitSchedule\":{\"id\":44,\"habitID\":5,\"userID\":9,\"morningReminder\":\"08:00\"},"
                    + "\"logs\":{\"deleted\":[3]}}}").getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            // The length given must equal the bytes written; closing the body stream below ends
            // the exchange.
            exchange.sendResponseHeaders(200, reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        });
        server.start();
        // Built after start so the real port is known, and ending in /v2/api/ so the request path
        // matches the handler's context.
        System.setProperty("renlemex.api.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/v2/api/");

        ArrayList<WellbeingHabitScheduleEditorFragment.ScheduleData> schedule = new ArrayList<>();
        // One schedule entry; its two arguments come out as weekDayID 2 and dayTimeID 1 in the
        // JSON.
        schedule.add(new WellbeingHabitScheduleEditorFragment.ScheduleData(2, 1));
        HabitScheduleUpdateResponse response = new Networking(context, null).updateHabitSchedule(5, schedule, null);

        assertEquals("POST", seen[0]);
        assertEquals("token-abc", seen[1]);
        // startsWith, since a charset parameter may follow the media type.
        assertTrue(seen[2], seen[2].startsWith("application/json"));
        JsonObject sent = JsonParser.parseString(seen[3]).getAsJsonObject();
        assertEquals(5, sent.get("habitID").getAsInt());
        JsonObject day = sent.getAsJsonArray("schedule").get(0).getAsJsonObject();
        assertEquals(2, day.get("weekDayID").getAsInt());
        assertEquals(1, day.get("dayTimeID").getAsInt());

        assertTrue(response.isSuccess());
        assertEquals(44, response.getData().getHabitScheduleID());
        // The reply's habitID and userID fields are read back through getHabitId and getUserId.
        assertEquals(5, response.getData().getSchedule().getHabitId());
        assertEquals(9, response.getData().getSchedule().getUserId());
        assertEquals("08:00", response.getData().getSchedule().getMorningReminder());
        assertEquals(3, response.getData().getLogs().getDeleted()[0]);
    }
}
