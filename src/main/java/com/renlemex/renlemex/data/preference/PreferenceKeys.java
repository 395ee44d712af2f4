/*
 * Collects the string keys under which the app stores preference values, such as auth and refresh
 * tokens with their encryption IVs, onboarding and tutorial flags, audio and pomodoro sound
 * settings, and feed and wellbeing state. Every value starts with an underscore and each is
 * distinct. A value must be written and read back under the same key, and changing a key's string
 * leaves anything saved under the old string unread.
 */
package com.renlemex.renlemex.data.preference;

/**
 * Class for keys that are used for storing preferences
 */

public class PreferenceKeys {

    public static final String ACCESSIBILITY_HIGH_CONTRAST_ENABLED = "_highContrastEnabled";

    public static final String APP_LAST_SUSPEND = "_appLastSuspend";

    public static final String AUDIO_VOICE_VOLUME = "_audioVoiceVolume";

    public static final String AUDIO_BACKGROUND_VOLUME = "_audioBackgroundVolume";

    public static final String AUDIO_OVERALL_VOLUME = "_audioOverallVolume";

    public static final String AUTH_TOKEN = "_authToken";

    public static final String AUTH_TOKEN_ENCRYPTED = "_authTokenEncrypted";

    /**
     * The auth IV is stored under "_encryptionIv", a separate key from the refresh IV below, so
     * each token keeps its own IV.
     */
    public static final String AUTH_ENCRYPTION_IV = "_encryptionIv";

    public static final String AUTH_TOKEN_REFRESHED = "_authTokenRefreshed";

    public static final String AUTH_SUPPORT_EMAIL = "_supportEmailAddress";

    public static final String REFRESH_TOKEN = "_refreshToken";

    public static final String REFRESH_TOKEN_LAST_CALL = "_refreshTokenLastCall";

    public static final String REFRESH_ENCRYPTION_IV = "_refreshEncryptionIv";

    public static final String FIREBASE_TOKEN = "_firebaseToken";

    public static final String FIREBASE_TOKEN_REQUIRES_UPLOAD = "_firebaseTokenRequiresUpload";

    public static final String FLAG_ONBOARDING_REQUIRED = "_flagOnboardingRequired";

    public static final String FLAG_TUTORIAL_REQUIRED = "_flagTutorialRequired";

    public static final String ONBOARDING_COMPLETE = "_isOnboardingComplete";

    public static final String ONBOARDING_USER_CREATED = "_onboardingUserCreated";

    /**
     * The constant name and its stored string differ: this key is stored as
     * "_onboardingEmailVerificationToken", while ONBOARDING_EMAIL_VERIFICATION_TOKEN uses
     * "_onboardingActualEmailVerificationToken", so the two must not be swapped.
     */
    public static final String ONBOARDING_CLIENT_VERIFICATION_TOKEN = "_onboardingEmailVerificationToken";

    public static final String ONBOARDING_EMAIL_LAST_SEND_DATE = "_onboardingEmailVerificationLastSentDate";

    public static final String ONBOARDING_EMAIL_VERIFICATION_TOKEN = "_onboardingActualEmailVerificationToken";

    public static final String SHOW_DATA_CONSENT_SCREEN = "_showDataConsentScreen";

    public static final String WELLBEING_PLAN_START_DATE = "_wellbeingPlanStartDate";

    public static final String WELLBEING_RECOMMENDED_PODCAST_IDS = "_recommendedPodcastIds";

    public static final String USER_NEXT_EMAIL_DATE = "_userNextEmailDate";

    public static final String FEED_LAST_KNOWN_USER_ROLE_TYPE = "_lastKnownUserRoleTypeFeed";

    /**
     * Stored as "_feedLastVisiblePosition", not as a string matching the constant name.
     */
    public static final String FEED_LAST_SAVED_POSITION = "_feedLastVisiblePosition";

    public static final String PODCAST_FEEDBACK_SUBMITTED = "_podcastFeedbackSubmitted";

    public static final String PODCAST_APP_RATED = "_podcastAppRated";

    public static final String POMODORO_VOLUME = "_pomodoroVolume";

    public static final String POMODORO_SOUND = "_pomodoroSound";

    public static final String POMODORO_BREAK_SOUND = "_pomodoroBreakSound";

    public static final String POMODORO_ALARM = "_pomodoroAlarm";

    public static final String POMODORO_BREAK_ALARM = "_pomodoroBreakAlarm";

    public static final String TUTORIAL_LOAD_WELLBEING = "_tutorialLoadWellbeing";

    public static final String TUTORIAL_SEEN = "_tutorialSeen";

    /**
     * Kept apart from PODCAST_APP_RATED: the habit rating flag is stored as "_appRatedDialog" and
     * the podcast one as "_podcastAppRated".
     */
    public static final String HABIT_APP_RATED = "_appRatedDialog";
}
