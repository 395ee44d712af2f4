/*
 * Checks that the university details form fills its department, student category and degree type
 * pickers from the API. A local HTTP server on a free loopback port answers each organisation
 * endpoint with fixed JSON, and a system property points the app at it before the activity is
 * built. tearDown clears the property and stops the server so later tests are unaffected. The
 * fragment is then placed in the main content area, and pick opens each picker, collects the
 * labels shown and goes back.
 */
package com.renlemex.renlemex.fragment.shared;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;

import com.renlemex.renlemex.R;
import com.renlemex.renlemex.activity.MainActivity;
import com.renlemex.renlemex.data.model.OnboardingDataModel;
import com.sun.net.httpserver.HttpServer;

import keystore.AndroidKeyStoreProvider;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UniversityDetailsFragmentTest {

    private HttpServer server;

    @After
    public void tearDown() {
        // The property is cleared even when the test failed before setting it, so no later test
        // inherits an address whose server has stopped.
        System.clearProperty("renlemex.api.url");
        if (server != null) {
            server.stop(0);
        }
    }

    @Test
    public void listsDepartmentsCategoriesAndDegreeTypesFromTheServer() throws Exception {
        AndroidKeyStoreProvider.install();
        // Port 0 lets the system choose a free port, and the real port is read back after start to
        // build the URL.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // HttpServer matches the longest registered path prefix, so this context answers any other
        // path under the API root with a failure body.
        answer("/v2/api/", "{\"success\":false,\"error\":{\"code\":404,\"desc\":\"not here\"}}");
        answer("/v2/api/organisation/getCampuses", "{\"success\":true,\"data\":{\"campuses\":[]}}");
        answer("/v2/api/organisation/getCourses", "{\"success\":true,\"data\":{\"courses\":[]}}");
        answer("/v2/api/organisation/getDepartments",
                "{\"success\":true,\"data\":{\"departments\":[{\"id\":4,\"name\":\"Chemistry\"},{\"id\":2,\"name\":\"Biology\"}]}}");
        answer("/v2/api/organisation/getStudentCategories",
                "{\"success\":true,\"data\":{\"categories\":[{\"id\":1,\"name\":\"Postgraduate\"}]}}");
        answer("/v2/api/organisation/getDegreeTypes",
                "{\"success\":true,\"data\":{\"types\":[{\"id\":7,\"name\":\"Masters\"}]}}");
        server.start();
        // The URL uses the same /v2/api/ root that the contexts were registered under, so the
        // app's relative paths reach them.
        System.setProperty("renlemex.api.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/v2/api/");

        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        // Lets launch-time requests and their callbacks finish before the role is set and the
        // fragment is swapped in.
        settle();
        // Role 3 is given all three lists.
        ViewModelProviders.of(activity).get(OnboardingDataModel.class).setUserRoleTypeId(3);
        UniversityDetailsFragment fragment = new UniversityDetailsFragment();
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.flContent, fragment).commit();
        settle();

        // The server sends Chemistry before Biology, so the expected Biology, Chemistry shows the
        // list is sorted by name.
        assertEquals("[Biology, Chemistry]", pick(activity, fragment, R.id.tvDepartment).toString());
        assertEquals("[Postgraduate]", pick(activity, fragment, R.id.tvStudentCategory).toString());
        assertEquals("[Masters]", pick(activity, fragment, R.id.tvDegreeType).toString());
    }

    private void answer(String path, String json) {
        server.createContext(path, exchange -> {
            // The content length is the byte length of the UTF-8 encoding rather than the string
            // length, so non-ASCII names would still be framed correctly.
            byte[] reply = json.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, reply.length);
            // Closing the body stream ends the exchange.
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        });
    }

    /** Taps the field, reads the labels the select list shows, and goes back. */
    private static List<String> pick(MainActivity activity, Fragment details, int fieldId) throws InterruptedException {
        details.getView().findViewById(fieldId).performClick();
        settle();
        Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.flContent);
        // Tapping a field is expected to replace the content area with a SelectListFragment. If it
        // does not, the message names whatever fragment is shown instead.
        assertTrue(String.valueOf(shown), shown instanceof SelectListFragment);
        List<String> labels = new ArrayList<>();
        ViewGroup list = shown.getView().findViewById(R.id.rvItems);
        // Only rows the RecyclerView has already laid out are read, which is enough for the short
        // lists served here.
        for (int i = 0; i < list.getChildCount(); i++) {
            collectTexts(list.getChildAt(i), labels);
        }
        activity.onBackPressed();
        settle();
        return labels;
    }

    private static void collectTexts(View view, List<String> texts) {
        // Only visible, non-empty TextViews count, so hidden or blank labels in a row add no
        // entries.
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    private static void settle() throws InterruptedException {
        // Alternates idling the main looper with real 100 ms sleeps, about 1.5 s in all, so
        // results from background threads such as the HTTP calls can post back and be handled. The
        // final idle runs whatever the last sleep let in.
        for (int i = 0; i < 15; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(100);
        }
        ShadowLooper.idleMainLooper();
    }
}
