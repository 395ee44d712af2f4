package com.renlemex.renlemex.fragment.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.recyclerview.widget.RecyclerView;

import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayerBridge;
import com.renlemex.renlemex.AppHarness;
import com.renlemex.renlemex.R;
import com.renlemex.renlemex.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

/** The feed loads, shows a newly published post, pages to its end, cues a post's video, shares a post and opens it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FeedJobTest extends AppHarness.WithServer {
    @Test
    public void feedLoadsRefreshesPagesPlaysSharesAndOpensAPost() throws Exception {
        ActivityController<MainActivity> controller = AppHarness.signIn(server, AppHarness.DEMO_EMAIL);
        MainActivity activity = controller.get();
        assertNotNull(scrollTo(activity, "Exam season: look after yourself"));

        // The wellbeing team publishes a post; the feed's check (every 10 s) offers it, a tap refreshes.
        AppHarness.stub(server, "publish?title=Freshers%20fair%20this%20week&desc=Stalls%20and%20free%20fruit.");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        AppHarness.settle();
        AppHarness.click(activity, "New posts");
        assertNotNull(AppHarness.texts(activity).toString(), scrollTo(activity, "Freshers fair this week"));

        // Paging: scrolling down loads the second page, down to the end message.
        assertNotNull(scrollTo(activity, "Welcome to the feed"));
        assertNotNull(scrollTo(activity, activity.getString(R.string.feed_post_ends)));

        // A post's video: the phone reports its connection (the player waits for that), the YouTube page
        // reports ready, and the row cues the post's video.
        View videoRow = row(activity, scrollTo(activity, "Five-minute desk stretches"));
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        AppHarness.settle();
        WebView web = webView(videoRow.findViewById(R.id.ytpVideo));
        YouTubePlayerBridge bridge = (YouTubePlayerBridge) shadowOf(web).getJavascriptInterface("YouTubePlayerBridge");
        bridge.sendYouTubeIFrameAPIReady();
        bridge.sendReady();
        AppHarness.settle();
        assertEquals(View.VISIBLE, videoRow.findViewById(R.id.ytpVideo).getVisibility());
        assertTrue(shadowOf(web).getLastLoadedUrl(), shadowOf(web).getLastLoadedUrl().contains("cueVideo('stretch5min'"));

        // Share a post through the phone's chooser, with an app on the phone that takes shared text;
        // the shared link opens that post.
        ComponentName messages = new ComponentName("com.example.messages", "com.example.messages.ShareActivity");
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND, "text/plain");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(messages);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(messages, filter);
        View postRow = row(activity, scrollTo(activity, "Exam season: look after yourself"));
        postRow.findViewById(R.id.ibShare).performClick();
        AppHarness.settle();
        Intent shared = shadowOf(activity).getNextStartedActivity();
        String text = ((Intent) shared.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.startsWith("Exam season: look after yourself from "));
        String link = text.substring(text.lastIndexOf(' ') + 1);
        assertEquals("https://api.campus-health.example/0020/post/2", link);

        // A link whose post id is not a number is taken without a crash.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://api.campus-health.example/0020/post/abc")));
        AppHarness.settle();
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
        AppHarness.settle();
        java.util.List<String> texts = AppHarness.show(activity, "feed-post");
        assertTrue(texts.toString(), texts.contains("Post") && texts.contains("Exam season: look after yourself")
                && !texts.contains("Welcome to the feed"));
    }

    private static RecyclerView recycler(Activity activity) {
        return activity.findViewById(R.id.rvItems);
    }

    /** Flicks the feed to its top, then scrolls down a bit at a time, as a thumb would, until the text shows. */
    private static View scrollTo(Activity activity, String text) throws Exception {
        assertNotNull(AppHarness.texts(activity).toString(), recycler(activity));
        recycler(activity).scrollToPosition(0);
        AppHarness.settle();
        for (int i = 0; i < 40; i++) {
            View found = AppHarness.findText(recycler(activity), text);
            if (found != null) {
                return found;
            }
            recycler(activity).scrollBy(0, 300);
            AppHarness.settle();
        }
        return null;
    }

    private static View row(Activity activity, View inRow) {
        View v = inRow;
        while (v.getParent() != recycler(activity)) {
            v = (View) v.getParent();
        }
        return v;
    }

    private static WebView webView(View v) {
        if (v instanceof WebView) {
            return (WebView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                WebView w = webView(((ViewGroup) v).getChildAt(i));
                if (w != null) {
                    return w;
                }
            }
        }
        return null;
    }
}
