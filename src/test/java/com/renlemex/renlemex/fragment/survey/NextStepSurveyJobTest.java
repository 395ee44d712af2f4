/*
 * Answers a podcast's next steps survey in the signed-in app. The test opens the podcast from
 * Explore, checks the question and an option, and picks one answer. It then sends the answers with
 * Done and expects the confirmation text.
 */
package com.renlemex.renlemex.fragment.survey;

import static org.junit.Assert.assertTrue;

import com.renlemex.renlemex.AppHarness;
import com.renlemex.renlemex.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

/** A podcast's next steps survey is answered and sent, and the confirmation is shown. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NextStepSurveyJobTest extends AppHarness.WithServer {
    @Test
    public void answerTheNextStepsAndSeeTheConfirmation() throws Exception {
        // The test server started by AppHarness.WithServer supplies the podcast and its survey.
        ActivityController<MainActivity> c = AppHarness.signIn(server, AppHarness.DEMO_EMAIL);
        AppHarness.click(c.get(), "Explore");
        AppHarness.click(c.get(), "The five ways to wellbeing");
        AppHarness.click(c.get(), "Next steps");
        List<String> survey = AppHarness.show(c.get(), "next-step-survey");
        // The question and one option are both required, so an empty survey screen fails here.
        assertTrue(survey.toString(), survey.contains("Which of these will you try this week?") && survey.contains("Go for a walk"));

        // Tapping Call a friend selects one answer before Done sends the survey.
        AppHarness.click(c.get(), "Call a friend");
        AppHarness.click(c.get(), "Done");
        List<String> confirmation = AppHarness.show(c.get(), "next-step-confirmation");
        assertTrue(confirmation.toString(), confirmation.contains("Thank you, your answers have been sent."));
    }
}
