package com.renlemex.renlemex.data.entity.user;

/**
 * Holds the same two onboarding flags as AppConfig, but as raw ints without the 1-means-true
 * conversion. Callers must compare the values themselves.
 */
public class OnboardingConfig {

    private int showTutorial;
    private int showWellbeingOnboarding;

    /**
     * Gets showTutorial.
     *
     * @return Value of showTutorial.
     */
    public int getShowTutorial() {
        return showTutorial;
    }

    /**
     * Gets showWellbeingOnboarding.
     *
     * @return Value of showWellbeingOnboarding.
     */
    public int getShowWellbeingOnboarding() {
        return showWellbeingOnboarding;
    }

    /**
     * Sets the value of showTutorial.
     *
     * @param showTutorial the showTutorial value
     */
    public void setShowTutorial(int showTutorial) {
        this.showTutorial = showTutorial;
    }

    /**
     * Sets the value of showWellbeingOnboarding.
     *
     * @param showWellbeingOnboarding the showWellbeingOnboarding value
     */
    public void setShowWellbeingOnboarding(int showWellbeingOnboarding) {
        this.showWellbeingOnboarding = showWellbeingOnboarding;
    }
}
