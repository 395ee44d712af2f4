/*
 * Wraps a JSON HTTP API in blocking methods, one per endpoint, each returning a Gson-parsed
 * response object or null. Each endpoint appends a relative path to BASE_URL, picks a body (none
 * for GET; a form, multipart or JsonBody for POST) and calls performBasicNetworking. That call
 * goes through performNetworkingForCall, which attaches the stored auth token and fixed client
 * headers, runs the call, and reports the status and body to the OnHttpStatusCodeListener on the
 * main looper. Most endpoints return null without sending anything when SharedPreferences hold no
 * "_authToken". Response dates are parsed as UTC by GsonUTCDateAdapter.
 */
package com.renlemex.renlemex.data.network;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.ArrayMap;
import android.util.Log;
import android.webkit.MimeTypeMap;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;

import com.renlemex.renlemex.data.network.json.BaseResponse;
import com.renlemex.renlemex.data.network.json.UpdateTokenResponse;
import com.renlemex.renlemex.data.network.json.audio.NextStepSubmissionResponse;
import com.renlemex.renlemex.data.network.json.audio.PodcastsResponse;
import com.renlemex.renlemex.data.network.json.awards.AwardResponse;
import com.renlemex.renlemex.data.network.json.awards.AwardsResponse;
import com.renlemex.renlemex.data.network.json.awards.CurrentStreakResponse;
import com.renlemex.renlemex.data.network.json.challenges.ChallengeDailyResponse;
import com.renlemex.renlemex.data.network.json.challenges.ChallengeResponse;
import com.renlemex.renlemex.data.network.json.challenges.ChallengesResponse;
import com.renlemex.renlemex.data.network.json.emotion.EmotionLogsResponse;
import com.renlemex.renlemex.data.network.json.emotion.EmotionsResponse;
import com.renlemex.renlemex.data.network.json.emotion.UserEmotionResponse;
import com.renlemex.renlemex.data.network.json.feed.FeedPostResponse;
import com.renlemex.renlemex.data.network.json.feed.FeedPostsResponse;
import com.renlemex.renlemex.data.network.json.feed.NewItemsAvailableResponse;
import com.renlemex.renlemex.data.network.json.login.PreAuthTokenResponse;
import com.renlemex.renlemex.data.network.json.offer.OffersResponse;
import com.renlemex.renlemex.data.network.json.onboarding.CampusesResponse;
import com.renlemex.renlemex.data.network.json.onboarding.CompleteOnboardingResponse;
import com.renlemex.renlemex.data.network.json.onboarding.CoursesResponse;
import com.renlemex.renlemex.data.network.json.onboarding.DepartmentsResponse;
import com.renlemex.renlemex.data.network.json.onboarding.GenderTypesResponse;
import com.renlemex.renlemex.data.network.json.onboarding.InitialScheduleResponse;
import com.renlemex.renlemex.data.network.json.onboarding.OnboardingRecommendationResponse;
import com.renlemex.renlemex.data.network.json.onboarding.PreAuthValidationResendResponse;
import com.renlemex.renlemex.data.network.json.onboarding.PreAuthValidationResponse;
import com.renlemex.renlemex.data.network.json.onboarding.UserRegistrationResponse;
import com.renlemex.renlemex.data.network.json.onboarding.UserRoleTypesResponse;
import com.renlemex.renlemex.data.network.json.support.SupportServiceResponse;
import com.renlemex.renlemex.data.network.json.support.SupportServicesResponse;
import com.renlemex.renlemex.data.network.json.user.AppConfigResponse;
import com.renlemex.renlemex.data.network.json.user.AppendScheduleLogsResponse;
import com.renlemex.renlemex.data.network.json.user.DegreeTypesResponse;
import com.renlemex.renlemex.data.network.json.user.MeResponse;
import com.renlemex.renlemex.data.network.json.user.NotificationPreferenceResponse;
import com.renlemex.renlemex.data.network.json.user.StudentCategoriesResponse;
import com.renlemex.renlemex.data.network.json.user.TokenSubmissionResponse;
import com.renlemex.renlemex.data.network.json.user.UserDeletionResponse;
import com.renlemex.renlemex.data.network.json.wellbeing.WellbeingCategoriesResponse;
import com.renlemex.renlemex.data.network.json.wellbeing.WellbeingMenuItemsResponse;
import com.renlemex.renlemex.data.network.json.wellbeing.habit.HabitCompletionStatsResponse;
import com.renlemex.renlemex.data.network.json.wellbeing.habit.HabitDayCompletionResponse;
import com.renlemex.renlemex.data.network.json.wellbeing.habit.HabitLogResponse;
import com.renlemex.renlemex.data.network.json.wellbeing.habit.HabitLogsResponse;
import com.renlemex.renlemex.data.network.json.wellbeing.habit.HabitQuestionAnswerReportResponse;
import com.renlemex.renlemex.data.network.json.wellbeing.habit.HabitQuestionDeleteResponse;
import com.renlemex.renlemex.data.network.json.wellbeing.habit.HabitResponse;
import com.renlemex.renlemex.data.network.json.wellbeing.habit.HabitScheduleResponse;
import com.renlemex.renlemex.data.network.json.wellbeing.habit.HabitScheduleUpdateResponse;
import com.renlemex.renlemex.data.network.json.wellbeing.habit.HabitSchedulesResponse;
import com.renlemex.renlemex.data.network.json.wellbeing.habit.HabitsResponse;
import com.renlemex.renlemex.data.network.json.wellbeing.habit.WellbeingHabitQuestionResponse;
import com.renlemex.renlemex.data.network.json.wellbeing.habit.WellbeingHabitQuestionsResponse;
import com.renlemex.renlemex.data.network.json.wellbeing.habit.WellbeingLogUnscheduleResponse;
import com.renlemex.renlemex.data.network.json.wellbeing.podcast.PodcastResponse;
import com.renlemex.renlemex.data.network.json.wellbeing.podcast.PodcastVerifyCompleteResponse;
import com.renlemex.renlemex.data.network.json.wellbeing.stats.WellbeingMonthlyStatsResponse;
import com.renlemex.renlemex.data.network.json.wellbeing.survey.SurveyResponse;
import com.renlemex.renlemex.data.network.json.wellbeing.survey.SurveySubmissionResponse;
import com.renlemex.renlemex.fragment.wellbeing.habit.WellbeingHabitScheduleEditorFragment;
import com.renlemex.renlemex.utils.EncryptionUtils;

import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.Call;
import okhttp3.internal.Util;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;

import okio.BufferedSink;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/**
 * One instance holds the HTTP client, the main-looper handler and the parsers. Its endpoint
 * methods block until the response is fully read, because OkHttp's execute() waits on the calling
 * thread. Callers must therefore run them off the main thread, where Android rejects network I/O.
 * The same instance can serve many endpoints one after another; nothing in it records which
 * request came last.
 */
public class Networking {

    public static final int API_ERROR_REFRESH_TOKEN = 503;

    public static final String APP_SCHEME = "renlemex";
    public static final String APP_PATH_PRIVACY_POLICY = "privacy_policy";
    public static final String APP_PATH_TERMS_OF_SERVICE = "terms_service";
    public static final String PATH_PRIVACY_POLICY = "info/privacyPolicy";
    public static final String PATH_TERMS_SERVICE = "info/terms";

    /**
     * Static, so a single flag is shared by every Networking instance and by any code that reads
     * it, not tied to one client.
     */
    public static boolean tokenUpgradeInProgress = false;
    /**
     * Read once per instance in the constructor. Every endpoint path is appended to it by plain
     * string concatenation, so the value must end with a slash: a root ending in "/api/" plus
     * "user/getMe" gives ".../api/user/getMe", while a root without the slash would fuse "api" and
     * "user" into one segment.
     */
    private final String BASE_URL;

    /**
     * Content type used by every JsonBody and by createJSONRequest; the declared UTF-8 charset
     * matches the bytes that JsonBody.writeTo emits.
     */
    public static final MediaType JSON =
            MediaType
                    .get("application/json; charset=utf-8");

    /**
     * May be null; performNetworkingForCall checks it on the main thread before each status
     * callback, so a client built without a listener still works.
     */
    private OnHttpStatusCodeListener onHttpStatusCodeListener;

    private Context context;
    private OkHttpClient okHttpClient;
    /**
     * Bound to the main looper of the given context, so listener callbacks run on the UI thread
     * even though the requests themselves run on the caller's thread.
     */
    private Handler callbackHandler;

    /**
     * Parses every response in performBasicNetworking and serializes every JsonBody built in this
     * class, so changing its configuration changes both directions at once.
     */
    private Gson gson;
    private Gson gsonDate;

    public Networking(Context context, OnHttpStatusCodeListener onHttpStatusCodeListener) {
        // The registered adapter only deserializes, so incoming Date fields go through
        // GsonUTCDateAdapter, while an outgoing Date field still falls back to the pattern given
        // to setDateFormat.
        gson = new GsonBuilder()
                .setDateFormat("yyyy-MM-dd HH:mm:ss")
                .registerTypeAdapter(Date.class, new GsonUTCDateAdapter())
                .create();
        gsonDate = new GsonBuilder()
                .setDateFormat("yyyy-MM-dd HH:mm:ss")
                .create();
        // A JVM system property can replace the API root when the instance is built; when it is
        // absent the built-in root is used. The static URL helpers further down use the built-in
        // root directly and do not read this value.
        BASE_URL = System.getProperty("renlemex.api.url", "https://api.campus-health.example/v2/api/");
        this.context = context;
        // Connect 20 s, read 30 s between incoming bytes, write 1 minute. The write limit is the
        // longest, which is what the file uploads in createUserHabit and updateProfileImage depend
        // on; all limits apply to every call made through this client.
        okHttpClient = new OkHttpClient.Builder()
                .readTimeout(30, TimeUnit.SECONDS)
                .connectTimeout(20, TimeUnit.SECONDS)
                .writeTimeout(1, TimeUnit.MINUTES)
                .build();
        callbackHandler = new Handler(context.getMainLooper());
        this.onHttpStatusCodeListener = onHttpStatusCodeListener;
        // Field initializers run before the constructor body, so serverDateFormatShort already
        // exists here. Setting UTC makes createUnscheduledLog send the UTC calendar day of its
        // timestamp rather than the device's local day.
        serverDateFormatShort.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    /**
     * Serializes a whole object with the shared gson into a UTF-8 JSON request body. It differs
     * from JsonBody.Builder, which assembles the JSON object from individual key-value pairs.
     */
    private RequestBody createJSONRequest(Object object) {
        return RequestBody.create(JSON, gson.toJson(object));
    }

    /**
     * Turns server date strings into Date values read as UTC. It accepts either a full "yyyy-MM-dd
     * HH:mm:ss" timestamp or a bare "yyyy-MM-dd" day. Any other text becomes null instead of
     * failing the parse of the whole response.
     */
    public static class GsonUTCDateAdapter implements JsonDeserializer<Date> {

        private final DateFormat timeFormat = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss",
                Locale.ENGLISH);

        private final DateFormat dateFormat;

        /**
         * Both formatters are pinned to UTC, so the parsed instant does not depend on the device
         * zone. A timestamp reading 09:00:00 becomes 09:00 UTC, which a device at UTC+2 shows as
         * 11:00.
         */
        public GsonUTCDateAdapter() {
            super();
            timeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            dateFormat = new SimpleDateFormat(
                    "yyyy-MM-dd",
                    Locale.ENGLISH
            );
            dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        }

        @Override
        public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
            // The full timestamp must be tried first. SimpleDateFormat.parse(String) accepts text
            // with trailing characters, so the date-only pattern would also match a timestamp and
            // silently drop its time. A bare day fails this first pattern because the pattern
            // requires the space and the hour after the day.
            try {
                return timeFormat.parse(json.getAsString());
            } catch (ParseException e) {
                // not a full timestamp, fall back to a plain date
            }
            try {
                // A date-only string lands here and becomes midnight UTC of that day, which can
                // show as the previous evening on a device west of UTC.
                return dateFormat.parse(json.getAsString());
            } catch (ParseException e) {
                e.printStackTrace();
            }
            try {
                return dateFormat.parse(json.getAsString());
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // Reached when neither pattern fits, for example an empty string or free text. Gson
            // then stores null in that Date field while the rest of the response still parses.
            return null;
        }
    }

    /**
     * Guesses an upload's content type from the file name's extension, defaulting to image/jpeg.
     * For example, "photo.png" gives extension "png" and then "image/png". A name with no
     * extension, or with one MimeTypeMap does not know, keeps the image/jpeg default.
     */
    private MediaType getMediaTypeForFile(String filename) {
        String contentType = "image/jpeg";
        try {
            String extension = MimeTypeMap.getFileExtensionFromUrl(filename);
            if (extension != null) {
                String st = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
                if (st != null) {
                    contentType = st.toLowerCase();
                }
            }
        } catch (Exception e) {e.printStackTrace();}
        MediaType contentMediaType = null;
        // MediaType.get throws on text it cannot parse. That is caught here and the method returns
        // null, and a file part created with a null type is sent without a Content-Type.
        try {
            contentMediaType = MediaType.get(contentType);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return contentMediaType;
    }

    /**
     * Keeps only the scheme and host of the built-in API root: path("") clears the API path, then
     * "/" and the given path are appended. For example, "info/terms" yields the host followed by
     * "/info/terms", which lies outside the versioned API path.
     */
    public static String getWellbeingBaseUrl(String path) {
        return Uri.parse("https://api.campus-health.example/v2/api/").buildUpon().path("").toString() + "/" + path;
    }

    /**
     * Returns the built-in API root as a Uri. It is the same root whether or not the system
     * property overrides BASE_URL.
     */
    public static Uri getWellbeingUri() {
        return Uri.parse("https://api.campus-health.example/v2/api/");
    }

    /**
     * Appends path directly after the full built-in API root, so "info/terms" ends up under the
     * API path, unlike getWellbeingBaseUrl, which places it at the host root.
     */
    public static String getWellbeingUrl(String path) {
        return "https://api.campus-health.example/v2/api/" + path;
    }

    /**
     * Builds the high-quality thumbnail address for a YouTube video id. The id is inserted as is,
     * without encoding, so it must be the bare id and not a full video link.
     */
    public static String getYouTubeThumbnailUrl(String id) {
        return "https://i.ytimg.com/vi/" + id + "/hqdefault.jpg";
    }

    /**
     * Runs the request and maps the body onto classOfT with the shared gson. Null means the
     * exchange failed, the body was empty, or it was not JSON that fits the class. A non-2xx
     * status alone does not give null, because the body of every completed response is parsed the
     * same way.
     */
    private <T extends BaseResponse> T performBasicNetworking(String url, RequestBody body, Class<T> classOfT) {
        String resp = performNetworking(url, body);
        if (resp != null) {
            try {
                return gson.fromJson(resp, classOfT);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * A null body sends GET; any body, even an empty one, turns the request into POST, which is
     * why several endpoints pass an empty FormBody. The method blocks until the whole response
     * body has been read into a String.
     */
    private RespStringAndCall performNetworkingForCall(String url, RequestBody body) {
        Request.Builder builder = new Request.Builder().url(url);
        if (body != null) {
            builder.post(body);
        }

        // The auth header is added whenever a token is stored, including for endpoints that work
        // without one, such as registration and the organisation lists.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        if (prefs.contains("_authToken")) {
            String token = prefs.getString("_authToken", "");
            // When the encrypted flag is set, the stored value is ciphertext. If decryption
            // returns null, the request goes out with no AuthToken header rather than sending the
            // ciphertext itself.
            if (prefs.contains("_authTokenEncrypted")) {
                token = EncryptionUtils.decryptAuthToken(token, "tokenKey", "_encryptionIv", prefs);
                if (token != null) {
                    builder.header("AuthToken", token);
                }
            } else {
                // legacy plain-text token: send it, then store it encrypted
                builder.header("AuthToken", token);
                // If encryption returns null, the plain token stays stored without the flag. The
                // next request then takes this branch again and retries the migration.
                token = EncryptionUtils.encryptAuthToken(token, "tokenKey", "_encryptionIv", prefs);
                if (token != null) {
                    // The ciphertext and the flag are written in the same editor call, so the flag
                    // is only set alongside an encrypted value.
                    prefs.edit().putString("_authToken", token).putBoolean("_authTokenEncrypted", true).apply();
                }
            }
        }

        // These identifying headers go on every request, with or without a stored token. OS
        // version and device model are read from android.os.Build when each request is built.
        builder.header("BundleID", "0020");
        builder.header("UW-Platform", "Android");
        builder.header("UW-OSVersion", String.valueOf(Build.VERSION.SDK_INT));
        builder.header("UW-AppBuild", String.valueOf(30));
        builder.header("UW-AppVersion", "1.49");
        builder.header("UW-DeviceModel", Build.MODEL);
        try {
            Request request = builder.build();
            Call call = okHttpClient.newCall(request);
            // execute() blocks the current thread. Network errors and timeouts throw and are
            // caught below, so the caller gets null.
            Response response = call.execute();
            // The body is read fully into memory once. The Response object is kept only so the
            // callback can read its status code afterwards.
            String responseString = response.body().string();
            // The listener sees every completed exchange, success or error, with its raw body. It
            // runs later on the main thread, in no fixed order relative to the caller's own
            // parsing of the same response.
            callbackHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (onHttpStatusCodeListener != null) {
                            onHttpStatusCodeListener.onHttpStatusCode(response.code(), responseString);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            RespStringAndCall rc = new RespStringAndCall(responseString, call);
            return rc;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public class RespAndCall {
        public Response response;
        public Call call;

        public RespAndCall(Response response, Call call) {
            this.response = response;
            this.call = call;
        }
    }

    /**
     * Pairs the body text with the Call that produced it; performNetworking keeps only the text.
     */
    public class RespStringAndCall {
        public String responseString;
        public Call call;

        public RespStringAndCall(String response, Call call) {
            this.responseString = response;
            this.call = call;
        }
    }

    /**
     * Returns the raw body of any completed response, whatever its status code, or null when the
     * exchange failed.
     */
    private String performNetworking(String url, RequestBody body) {
        RespStringAndCall rc = performNetworkingForCall(url, body);
        if (rc != null) {
            return rc.responseString;
        } else {
            return null;
        }
    }

    /**
     * Posts an empty form because a null body would turn the request into a GET.
     */
    public AppendScheduleLogsResponse appendScheduleLogs() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Like most endpoints here, a missing "_authToken" key returns null with no request, so a
        // caller cannot tell it apart from a network or parse failure by the return value alone.
        if (prefs.contains("_authToken")) {
            String url = BASE_URL + "habit/appendScheduleLogs";
            AppendScheduleLogsResponse result = performBasicNetworking(url, new FormBody.Builder().build(), AppendScheduleLogsResponse.class);
            return result;
        } else {
            return null;
        }
    }

    public NewItemsAvailableResponse checkNewFeedItemsAvailable(double after) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        if (prefs.contains("_authToken")) {
            String url = BASE_URL + "feed/newItemsAvailable";

            // English symbols force a dot as the decimal separator, with no grouping, whatever the
            // device locale. Up to six decimals are kept, rounding half-even: 12.5 becomes "12.5",
            // 3.0 becomes "3", and 0.12345678 becomes "0.123457".
            DecimalFormat df = new DecimalFormat("0.######", DecimalFormatSymbols.getInstance(Locale.ENGLISH));

            FormBody.Builder builder = new FormBody.Builder();
            builder.add("after", df.format(after));
            NewItemsAvailableResponse result = performBasicNetworking(url, builder.build(), NewItemsAvailableResponse.class);
            return result;
        } else {
            return null;
        }
    }

    public CompleteOnboardingResponse completeOnboardingFlag() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        if (prefs.contains("_authToken")) {
            String url = BASE_URL + "user/completeOnboarding";
            CompleteOnboardingResponse result = performBasicNetworking(url, new FormBody.Builder().build(), CompleteOnboardingResponse.class);
            return result;
        } else {
            return null;
        }
    }

    public InitialScheduleResponse createInitialSchedule(InitialScheduleResponse.RequestPayload data) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        if (prefs.contains("_authToken")) {
            // Both payload values are passed through unchanged and serialized by the shared gson
            // into one JSON object with keys habits and startDate.
            String url = BASE_URL + "habit/createInitialSchedule";
            InitialScheduleResponse result = performBasicNetworking(url, new JsonBody.Builder(gson)
                    .add("habits", data.getHabits())
                    .add("startDate", data.getStartDate())
                    .build(), InitialScheduleResponse.class);
            return result;
        } else {
            return null;
        }
    }

    public HabitLogResponse createUnscheduledLog(int habitId, long date, double units) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        if (prefs.contains("_authToken")) {
            String url = BASE_URL + "habit/createUnscheduledLog";
            // date is epoch milliseconds and is sent as the UTC calendar day via
            // serverDateFormatShort. For example, 00:30 local time on a device at UTC+2 is 22:30
            // UTC, so the previous day is sent. units is included only when positive; zero or a
            // negative value leaves the key out of the JSON.
            HabitLogResponse result = performBasicNetworking(url, (units > 0 ? new JsonBody.Builder(gson)
                    .add("habitID", habitId)
                    .add("date", serverDateFormatShort.format(new Date(date)))
                    .add("units", units) : new JsonBody.Builder(gson)
                    .add("habitID", habitId)
                    .add("date", serverDateFormatShort.format(new Date(date)))).build(), HabitLogResponse.class);
            return result;
        } else {
            return null;
        }
    }

    public HabitResponse createUserHabit(int categoryId, String name, String iconPath, boolean deleteIcon) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        if (prefs.contains("_authToken")) {
            // Sends a multipart form with categoryID, name and a file part. iconPath serves both
            // as the part's file name and as the file read from disk; the file is read while the
            // request is being written, not when the body is built.
            String url = BASE_URL + "habit/createUserHabit";
            MediaType contentType = getMediaTypeForFile(iconPath);
            File file = new File(iconPath);
            MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
            builder.addFormDataPart("categoryID", String.valueOf(categoryId));
            builder.addFormDataPart("name", name);
            builder.addFormDataPart("file", iconPath, RequestBody.create(contentType, file));
            HabitResponse response = performBasicNetworking(url, builder.build(), HabitResponse.class);
            // Deletion happens only after the request has finished, success or failure, and only
            // when deleteIcon is true. Deleting earlier would leave the multipart body with no
            // file to stream.
            if (deleteIcon) {
                try {
                    file.delete();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return response;
        } else {
            return null;
        }
    }

    public HabitScheduleUpdateResponse deleteHabitSchedule(int id) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        if (prefs.contains("_authToken")) {
            String url = BASE_URL + "habit/deleteHabitSchedule";
            // The schedule id is sent as a JSON string, so 12 goes out as "12", whereas the other
            // ids in this class are sent as JSON numbers.
            HabitScheduleUpdateResponse result = performBasicNetworking(url, new JsonBody.Builder(gson).add("habitScheduleID", String.valueOf(id)).build(), HabitScheduleUpdateResponse.class);
            return result;
        } else {
            return null;
        }
    }

    public HabitQuestionDeleteResponse deleteQuestion(int questionId) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        if (prefs.contains("_authToken")) {
            String url = BASE_URL + "habitQuestion/deleteQuestion";
            // questionID is sent as a JSON number inside a POST body.
            HabitQuestionDeleteResponse result = performBasicNetworking(url, new JsonBody.Builder(gson)
                    .add("questionID", questionId).build(), HabitQuestionDeleteResponse.class);
            return result;
        } else {
            return null;
        }
    }

    public WellbeingLogUnscheduleResponse deleteUnscheduledLog(int id) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        if (prefs.contains("_authToken")) {
            String url = BASE_URL + "habit/deleteUnscheduledLog";
            // habitLogID is sent as a JSON number; the response type differs from the
            // HabitLogResponse returned when such a log is created.
            WellbeingLogUnscheduleResponse result = performBasicNetworking(url, new JsonBody.Builder(gson).add("habitLogID", id).build(), WellbeingLogUnscheduleResponse.class);
            return result;
        } else {
            return null;
        }
    }

    public AppConfigResponse getAppConfig() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        if (prefs.contains("_authToken")) {
            // Passing the URL through Uri.Builder with no query parameters leaves it unchanged;
            // the null body makes this a GET.
            String url = Uri.parse(BASE_URL + "user/getAppConfig")
                    .buildUpon()
                    .build()
                    .toString();
            AppConfigResponse result = performBasicNetworking(url, null, AppConfigResponse.class);
            return result;
        } else {
            return null;
        }
    }

    public AwardsResponse getAwards() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        if (prefs.contains("_authToken")) {
            String url = Uri.parse(BASE_URL + "award/getUserAwards")
                    .buildUpon()
                    .build()
                    .toString();
            Log.d("AWARDS", "awards network call from networking...");
            AwardsResponse result = performBasicNetworking(url, null, AwardsResponse.class);
            return result;
        } else {
            return null;
        }
    }

    public ChallengeDailyResponse getCailyChallengeCompleted(int challengeId) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        if (prefs.contains("_authToken")) {
            // GET with challengeID as a query parameter. appendQueryParameter encodes the value,
            // so an id of 7 gives "?challengeID=7".
            String url = Uri.parse(BASE_URL + "challenge/getDailyCompletion")
                    .buildUpon()
                    .appendQueryParameter("challengeID", String.valueOf(challengeId))
                    .build()
                    .toString();
            ChallengeDailyResponse response = performBasicNetworking(url, null, ChallengeDailyResponse.class);
            return response;
        } else {
            return null;
        }
    }

    public CampusesResponse getCampuses() {
        // No token check: this list can be fetched before any token is stored. A stored token is
        // still attached by performNetworkingForCall.
        String url = Uri.parse(BASE_URL + "organisation/getCampuses")
                .buildUpon()
                .build()
                .toString();
        CampusesResponse result = performBasicNetworking(url, null, CampusesResponse.class);
        return result;
    }

    public ChallengeResponse getChallenge(int challengeId) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        if (prefs.contains("_authToken")) {
            String url = Uri.parse(BASE_URL + "challenge/getChallenge")
                    .buildUpon()
                    .appendQueryParameter("challengeID", String.valueOf(challengeId))
                    .build()
                    .toString();
            ChallengeResponse response = performBasicNetworking(url, null, ChallengeResponse.class);
            return response;
        } else {
            return null;
        }
    }

    public ChallengesResponse getChallenges() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        if (prefs.contains("_authToken")) {
            // GET with no parameters; the token gate is the only precondition.
            String url = BASE_URL + "challenge/getChallenges";
            ChallengesResponse response = performBasicNetworking(url, null, ChallengesResponse.class);
            return response;
        } else {
            return null;
        }
    }

    public CoursesResponse getCourses() {
        // No token check, like the other organisation lists, so it works before sign-in data
        // exists.
        String url = Uri.parse(BASE_URL + "organisation/getCourses")
                .buildUpon()
                .build()
                .toString();
        CoursesResponse result = performBasicNetworking(url, null, CoursesResponse.class);
        return result;
    }

    /**
     * "date" is today in the device's time zone.
     */
    public CurrentStreakResponse getCurrentStreak(int categoryId) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        if (prefs.contains("_authToken")) {
            // Formatted in the device's default zone. Near midnight, this day can differ from the
            // UTC day that createUnscheduledLog would send for the same instant.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
            Calendar cal = Calendar.getInstance();
            String dateString = simpleDateFormat.format(cal.getTime());
            String url = Uri.parse(BASE_URL + "award/getCategoryCurrentStreak")
                    .buildUpon()
                    .appendQueryParameter("categoryID", String.valueOf(categoryId))
                    .appendQueryParameter("date", dateString)
                    .build()
                    .toString();
            CurrentStreakResponse response = performBasicNetworking(url, null, CurrentStreakResponse.class);
            return response;
        } else {
            return null;
        }
    }

    public DegreeTypesResponse getDegreeTypes() {
        // No token check; a GET whose result comes only from the server.
        String url = Uri.parse(BASE_URL + "organisation/getDegreeTypes")
                .buildUpon()
                .build()
                .toString();
        DegreeTypesResponse result = performBasicNetworking(url, null, DegreeTypesResponse.class);
        return result;
    }

    public DepartmentsResponse getDepartments() {
        // No token check; same shape as getCampuses and getCourses.
        String url = Uri.parse(BASE_URL + "organisation/getDepartments")
                .buildUpon()
                .build()
                .toString();
        DepartmentsResponse result = performBasicNetworking(url, null, DepartmentsResponse.class);
        return result;
    }

    public EmotionsResponse getEmotions() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        if (prefs.contains("_authToken")) {
            // GET with no parameters, gated on the stored token.
            String url = Uri.parse(BASE_URL + "emotion/getEmotions").buildUpon().build().toString();
            EmotionsResponse response = performBasicNetworking(url, null, EmotionsResponse.class);
            return response;
        } else {
            return null;
        }
    }

    public EmotionLogsResponse getEmotionsHistory(int year, int month) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        if (prefs.contains("_authToken")) {
            // year and month are sent exactly as passed, with no range check or shift; the caller
            // decides whether month counts from 0 or 1.
            String url = Uri.parse(BASE_URL + "emotion/getEmotionsHistory")
                    .buildUpon()
                    .appendQueryParameter("year", String.valueOf(year))
                    .appendQueryParameter("month", String.valueOf(month))
                    .build()
                    .toString();
            EmotionLogsResponse result = performBasicNetworking(url, null, EmotionLogsResponse.class);
            return result;
        } else {
            return null;
        }
    }

    public FeedPostsResponse getFeedPosts(int page, int[] lastAdvertIds, double after, double before) {
        // currentPage is set before the token check, but without a token the method still returns
        // null and sends nothing.
        Uri.Builder uriBuilder = Uri.parse(BASE_URL + "feed/getItems").buildUpon()
                .appendQueryParameter("currentPage", String.valueOf(page));
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        if (prefs.contains("_authToken")) {
            // Each advert id adds its own "lastAdverts[]" parameter, so {4, 9} gives two
            // parameters with values 4 and 9, with the brackets percent-encoded. An empty array
            // adds none.
            for (int advertId : lastAdvertIds) {
                uriBuilder.appendQueryParameter("lastAdverts[]", String.valueOf(advertId));
            }
            // Same locale-independent, six-decimal format as in checkNewFeedItemsAvailable, so the
            // feed bounds reach the server with a dot separator.
            DecimalFormat df = new DecimalFormat("0.######", DecimalFormatSymbols.getInstance(Locale.ENGLISH));
            // -1 means no bound
            if (after != -1) {
                uriBuilder.appendQueryParameter("after", df.format(after));

            }
            if (before != -1) {
                uriBuilder.appendQueryParameter("before", df.format(before));
            }
            FeedPostsResponse response = performBasicNetworking(uriBuilder.build().toString(), null, FeedPostsResponse.class);
            return response;
        } else {
            return null;
        }
    }

    public GenderTypesResponse getGenderTypes() {
        // No token check; GET with no parameters.
        String url = Uri.parse(BASE_URL + "user/getGenderTypes").buildUpon().build().toString();
        GenderTypesResponse result = performBasicNetworking(url, null, GenderTypesResponse.class);
        return result;
    }

    public HabitResponse getHabit(int habitId) {
        // The URL is built before the token check; without a token it is discarded and nothing is
        // sent.
        String url = Uri.parse(BASE_URL + "habit/getHabit")
                .buildUpon()
                .appendQueryParameter("habitID", String.valueOf(habitId))
                .build()
                .toString();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        if (prefs.contains("_authToken")) {
            HabitResponse result = performBasicNetworking(url, null, HabitResponse.class);
            return result;
        } else {
            return null;
        }
    }

    public WellbeingHabitQuestionResponse getHabitAnswers(int questionId) {
        // The query is joined by hand. An int's digits and minus sign need no URL escaping, so the
        // result matches what Uri.Builder would produce.
        String url = BASE_URL + "habitQuestion/getAnswers" + "?questionID=" + questionId;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        if (prefs.contains("_authToken")) {
            WellbeingHabitQuestionResponse result = performBasicNetworking(url, null, WellbeingHabitQuestionResponse.class);
            return result;
        } else {
            return null;
        }
    }

    public HabitCompletionStatsResponse getHabitCompletionStats(int habitId) {
        // Same hand-built query as getHabitAnswers, with habitID as the only parameter.
        String url = BASE_URL + "habit/getTotalCompletionStats" + "?habitID=" + String.valueOf(habitId);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        if (prefs.contains("_authToken")) {
            HabitCompletionStatsResponse result = performBasicNetworking(url, null, HabitCompletionStatsResponse.class);
            return result;
        } else {
            return null;
        }
    }

    public HabitDayCompletionResponse getHabitDayCompletionStats(int habitId, Date date) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        if (prefs.contains("_authToken")) {
            // Formatted in the device's default zone, so the day sent is the local calendar day of
            // that Date.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
            String url = Uri.parse(BASE_URL + "habit/getTotalDayCompletion")
                    .buildUpon()
                    .appendQueryParameter("habitID", String.valueOf(habitId))
                    .appendQueryParameter("date", simpleDateFormat.format(date))
                    .build()
                    .toString();
            HabitDayCompletionResponse result = performBasicNetworking(url, null, HabitDayCompletionResponse.class);
            return result;
        } else {
            return null;
        }
    }

    public HabitLogsResponse getHabitLogs(Date date) {
        // Formats in the device's default zone. The yyyy-MM-dd text contains only digits and
        // dashes, so concatenating it into the query needs no encoding.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        if (prefs.contains("_authToken")) {
            String url = BASE_URL + "habit/getHabitLogs" + "?date=" + simpleDateFormat.format(date);
            HabitLogsResponse result = performBasicNetworking(url, null, HabitLogsResponse.class);
            return result;
        } else {
            return null;
        }
    }

    public WellbeingHabitQuestionResponse getHabitQuestion(int questionId) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        if (prefs.contains("_authToken")) {
            // GET with questionID encoded by Uri.Builder; returns the same response type as
            // getHabitAnswers.
            String url = Uri.parse(BASE_URL + "habitQuestion/getQuestion")
                    .buildUpon()
                    .appendQueryParameter("questionID", String.valueOf(questionId))
                    .build()
                    .toString();
            WellbeingHabitQuestionResponse result = performBasicNetworking(url, null, WellbeingHabitQuestionResponse.class);
            return result;
        } else {
            return null;
        }
    }

    public WellbeingHabitQuestionsResponse getHabitQuestions(int habitId) {
        // Hand-built query like getHabitAnswers, keyed by habitID.
        String url = BASE_URL + "habitQuestion/getQuestions" + "?habitID=" + habitId;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        if (prefs.contains("_authToken")) {
            WellbeingHabitQuestionsResponse result = performBasicNetworking(url, null, WellbeingHabitQuestionsResponse.class);
            return result;
        } else {
            return null;
        }
    }

    public HabitScheduleResponse getHabitSchedule(int habitId) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        if (prefs.contains("_authToken")) {
            // With a habit id, this fetches one habit's schedule. The no-argument overload below
            // fetches the full schedule into a different response type.
            String url = Uri.parse(BASE_URL + "habit/getHabitSchedule")
                    .buildUpon()
                    .appendQueryParameter("habitID", String.valueOf(habitId))
                    .build()
                    .toString();
            HabitScheduleResponse result = performBasicNetworking(url, null, HabitScheduleResponse.class);
            return result;
        } else {
            return null;
        }
    }

    public HabitSchedulesResponse getHabitSchedule() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        if (prefs.contains("_authToken")) {
            // No parameters; the server works out whose schedule to return from the AuthToken
            // header.
            String url = BASE_URL + "habit/getSchedule";
            HabitSchedulesResponse result = performBasicNetworking(url, null, HabitSchedulesResponse.class);
            return result;
        } else {
            return null;
        }
    }

    public HabitsResponse getHabits(int categoryId) {
        // categoryID is concatenated into the query; the whole request is skipped when no token is
        // stored.
        String url = BASE_URL + "habit/getHabits" + "?categoryID=" + categoryId;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        if (prefs.contains("_authToken")) {
            HabitsResponse result = performBasicNetworking(url, null, HabitsResponse.class);
            return result;
        } else {
            return null;
        }
    }

    public MeResponse getMe() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        if (prefs.contains("_authToken")) {
            // The server identifies the user only through the AuthToken header, since no parameter
            // is sent.
            String url = BASE_URL + "user/getMe";
            MeResponse result = performBasicNetworking(url, null, MeResponse.class);
            return result;
        } else {
            return null;
        }
    }

    public NotificationPreferenceResponse getNotificationSettings() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        if (prefs.contains("_authToken")) {
            // GET with no parameters, gated on the stored token.
            String url = Uri.parse(BASE_URL + "user/getNotificationSettings").buildUpon().build().toString();
            NotificationPreferenceResponse result = performBasicNetworking(url, null, NotificationPreferenceResponse.class);
            return result;
        } else {
            return null;
        }
    }

    public OffersResponse getOffers() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        if (prefs.contains("_authToken")) {
            // GET with no parameters, gated on the stored token.
            String url = BASE_URL + "offer/getOffers";
            OffersResponse result = performBasicNetworking(url, null, OffersResponse.class);
            return result;
        } else {
            return null;
        }
    }

    public OnboardingRecommendationResponse getOnboardingRecommendations(int[] exerciseIds) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        if (prefs.contains("_authToken")) {
            String url = BASE_URL + "user/getRecommendations";
            // The int array serializes as a JSON array: {2, 5} becomes "exercise":[2,5], and an
            // empty array sends [].
            OnboardingRecommendationResponse result = performBasicNetworking(url, new JsonBody.Builder(gson).add("exercise", exerciseIds).build(), OnboardingRecommendationResponse.class);
            return result;
        } else {
            return null;
        }
    }

    public PodcastResponse getPodcast(int podcastId) {
        // podcastID is concatenated into the query before the token check.
        String url = BASE_URL + "podcast/getPodcast" + "?podcastID=" + podcastId;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        if (prefs.contains("_authToken")) {
            PodcastResponse result = performBasicNetworking(url, null, PodcastResponse.class);
            return result;
        } else {
            return null;
        }
    }

    public HabitsResponse getPomodoroSuggestions(int count, int length) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        if (prefs.contains("_authToken")) {
            // count and length are sent as breakCount and breakLength. The result reuses
            // HabitsResponse, so it parses like a habit list.
            String url = Uri.parse(BASE_URL + "habit/getPomodoroSuggestions")
                    .buildUpon()
                    .appendQueryParameter("breakCount", String.valueOf(count))
                    .appendQueryParameter("breakLength", String.valueOf(length))
                    .build()
                    .toString();
            HabitsResponse result = performBasicNetworking(url, null, HabitsResponse.class);
            return result;
        } else {
            return null;
        }
    }

    public FeedPostResponse getPost(int postId) {
        // The post id goes out as the "id" query parameter, encoded by Uri.Builder.
        Uri.Builder uriBuilder = Uri.parse(BASE_URL + "feed/getPost").buildUpon()
                .appendQueryParameter("id", String.valueOf(postId));
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        if (prefs.contains("_authToken")) {
            FeedPostResponse response = performBasicNetworking(uriBuilder.build().toString(), null, FeedPostResponse.class);
            return response;
        } else {
            return null;
        }
    }

    public PreAuthTokenResponse getPreAuthToken(String email) {
        // No token check; the email is the only field in the JSON body.
        String url = BASE_URL + "auth/getPreAuthToken";
        PreAuthTokenResponse response = performBasicNetworking(url, new JsonBody.Builder(gson).add("email", email).build(), PreAuthTokenResponse.class);
        return response;
    }

    public PodcastsResponse getRecommendedEmotionPodcasts(int emotionId) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        if (prefs.contains("_authToken")) {
            // emotionID is sent as a query parameter, and the result parses as a podcast list.
            String url = Uri.parse(BASE_URL + "emotion/getRecommendedPodcasts")
                    .buildUpon()
                    .appendQueryParameter("emotionID", String.valueOf(emotionId))
                    .build()
                    .toString();
            PodcastsResponse result = performBasicNetworking(url, null, PodcastsResponse.class);
            return result;
        } else {
            return null;
        }
    }

    public StudentCategoriesResponse getStudentCategories() {
        // No token check, like the other organisation lookups.
        String url = Uri.parse(BASE_URL + "organisation/getStudentCategories")
                .buildUpon()
                .build()
                .toString();
        StudentCategoriesResponse result = performBasicNetworking(url, null, StudentCategoriesResponse.class);
        return result;
    }

    public SupportServicesResponse getSupportAppServices(Integer sectionType, Integer parentId) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        if (prefs.contains("_authToken")) {
            Uri.Builder builder = Uri.parse(BASE_URL + "service/getAppServices")
                    .buildUpon();
            // A null sectionType or parentId leaves that filter out of the query. Zero is still
            // sent, because only null is skipped.
            if (sectionType != null) {
                builder.appendQueryParameter("sectionTypeID", String.valueOf(sectionType));
            }
            if (parentId != null) {
                builder.appendQueryParameter("parentID", String.valueOf(parentId));
            }
            String url = builder.build().toString();
            SupportServicesResponse result = performBasicNetworking(url, null, SupportServicesResponse.class);
            return result;
        } else {
            return null;
        }
    }

    public SupportServiceResponse getSupportService(int serviceId) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        if (prefs.contains("_authToken")) {
            // serviceID is encoded into the query by Uri.Builder.
            String url = Uri.parse(BASE_URL + "service/getService")
                    .buildUpon()
                    .appendQueryParameter("serviceID", String.valueOf(serviceId))
                    .build()
                    .toString();
            SupportServiceResponse result = performBasicNetworking(url, null, SupportServiceResponse.class);
            return result;
        } else {
            return null;
        }
    }

    public SurveyResponse getSurvey(int surveyId) {
        // surveyID is concatenated into the query before the token check.
        String url = BASE_URL + "survey/getSurvey" + "?surveyID=" + surveyId;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        if (prefs.contains("_authToken")) {
            SurveyResponse result = performBasicNetworking(url, null, SurveyResponse.class);
            return result;
        } else {
            return null;
        }
    }

    public AwardResponse getUserAward(int awardId) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        if (prefs.contains("_authToken")) {
            // The award id goes out under the generic key "id".
            String url = Uri.parse(BASE_URL + "award/getUserAward")
                    .buildUpon()
                    .appendQueryParameter("id", String.valueOf(awardId))
                    .build()
                    .toString();
            AwardResponse response = performBasicNetworking(url, null, AwardResponse.class);
            return response;
        } else {
            return null;
        }
    }

    public UserRoleTypesResponse getUserRoleTypes() {
        // No token check; GET with no parameters.
        String url = Uri.parse(BASE_URL + "user/getRoleTypes").buildUpon().build().toString();
        UserRoleTypesResponse result = performBasicNetworking(url, null, UserRoleTypesResponse.class);
        return result;
    }

    public WellbeingCategoriesResponse getWellbeingCategories() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        if (prefs.contains("_authToken")) {
            // GET with no parameters, gated on the stored token.
            String url = BASE_URL + "habit/getWellbeingCategories";
            WellbeingCategoriesResponse result = performBasicNetworking(url, null, WellbeingCategoriesResponse.class);
            return result;
        } else {
            return null;
        }
    }

    public WellbeingMonthlyStatsResponse getWellbeingCategoryStatsByMonth(int categoryId, int month, int year) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        if (prefs.contains("_authToken")) {
            // categoryID, month and year are sent as passed; the month is not shifted, so its base
            // is the caller's choice.
            String url = Uri.parse(BASE_URL + "stats/getCategoryStats")
                    .buildUpon()
                    .appendQueryParameter("categoryID", String.valueOf(categoryId))
                    .appendQueryParameter("month", String.valueOf(month))
                    .appendQueryParameter("year", String.valueOf(year))
                    .build()
                    .toString();
            WellbeingMonthlyStatsResponse response = performBasicNetworking(url, null, WellbeingMonthlyStatsResponse.class);
            return response;
        } else {
            return null;
        }
    }

    public WellbeingMonthlyStatsResponse getWellbeingHabitStatsByMonth(int habitId, int month, int year) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        if (prefs.contains("_authToken")) {
            // Same monthly query as the category version, but keyed by habitID, and it returns the
            // same response type.
            String url = Uri.parse(BASE_URL + "stats/getHabitStats")
                    .buildUpon()
                    .appendQueryParameter("habitID", String.valueOf(habitId))
                    .appendQueryParameter("month", String.valueOf(month))
                    .appendQueryParameter("year", String.valueOf(year))
                    .build()
                    .toString();
            WellbeingMonthlyStatsResponse response = performBasicNetworking(url, null, WellbeingMonthlyStatsResponse.class);
            return response;
        } else {
            return null;
        }
    }

    public WellbeingMenuItemsResponse getWellbeingMenuItems() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        if (prefs.contains("_authToken")) {
            // GET with no parameters, gated on the stored token.
            String url = BASE_URL + "habit/getWellbeingMenuItems";
            WellbeingMenuItemsResponse result = performBasicNetworking(url, null, WellbeingMenuItemsResponse.class);
            return result;
        } else {
            return null;
        }
    }

    public WellbeingMonthlyStatsResponse getWellbeingStatsByMonth(int month, int year) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        if (prefs.contains("_authToken")) {
            // month and year only, with no category or habit filter.
            String url = Uri.parse(BASE_URL + "stats/getWellbeingStats")
                    .buildUpon()
                    .appendQueryParameter("month", String.valueOf(month))
                    .appendQueryParameter("year", String.valueOf(year))
                    .build()
                    .toString();
            WellbeingMonthlyStatsResponse response = performBasicNetworking(url, null, WellbeingMonthlyStatsResponse.class);
            return response;
        } else {
            return null;
        }
    }

    /**
     * isConnectedOrConnecting also returns true while a connection is still being set up, so a
     * true result does not guarantee that a request will succeed.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        // if no network is available networkInfo will be null, otherwise check if we are connected
        if (networkInfo != null && networkInfo.isConnectedOrConnecting()) {
            return true;
        }
        return false;
    }

    public boolean isWellbeingUrl(String url) {
        Uri target = Uri.parse(url);
        Uri base = Uri.parse(BASE_URL);
        // Only the hosts are compared, ignoring case; scheme, port and path are not checked, so
        // any address on the API host counts. BASE_URL is used here, so a system-property override
        // changes which host matches.
        return target.getHost().equalsIgnoreCase(base.getHost());
    }

    public ChallengeResponse joinChallenge(int challengeId) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        if (prefs.contains("_authToken")) {
            String url = BASE_URL + "challenge/joinChallenge";
            // challengeID goes in a form-encoded POST body rather than JSON.
            FormBody.Builder postBuilder = new FormBody.Builder();
            postBuilder.add("challengeID", String.valueOf(challengeId));
            ChallengeResponse response = performBasicNetworking(url, postBuilder.build(), ChallengeResponse.class);
            return response;
        } else {
            return null;
        }
    }

    public ChallengeResponse leaveChallenge(int challengeId) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        if (prefs.contains("_authToken")) {
            String url = BASE_URL + "challenge/leaveChallenge";
            // Mirrors joinChallenge with the same form field and response type.
            FormBody.Builder postBuilder = new FormBody.Builder();
            postBuilder.add("challengeID", String.valueOf(challengeId));
            ChallengeResponse response = performBasicNetworking(url, postBuilder.build(), ChallengeResponse.class);
            return response;
        } else {
            return null;
        }
    }

    public BaseResponse logPodcastEvent(int podcastId, int listenTime, boolean complete) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        if (prefs.contains("_authToken")) {
            String url = BASE_URL + "podcast/logPodcastEvent";
            // listenTime is sent as given and completed as a JSON boolean; the reply is parsed
            // only as a BaseResponse.
            BaseResponse response = performBasicNetworking(url, new JsonBody.Builder(gson)
                    .add("podcastID", podcastId)
                    .add("listenTime", listenTime)
                    .add("completed", complete)
                    .build(), BaseResponse.class);
            return response;
        } else {
            return null;
        }
    }

    public UpdateTokenResponse refreshAuthToken() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        String refreshToken = prefs.getString("_refreshToken", "");

        // The refresh token is stored encrypted under its own key and IV names, separate from the
        // auth token's.
        refreshToken = EncryptionUtils.decryptAuthToken(refreshToken, "refreshKey", "_refreshEncryptionIv", prefs);

        // A null decryption result, or a missing auth token, skips the request. Otherwise the
        // refresh token goes as a form field while the current auth token still travels in the
        // header.
        if (refreshToken != null && prefs.contains("_authToken")) {
            String url = BASE_URL + "auth/refreshAuthToken";
            FormBody.Builder body = new FormBody.Builder();
            body.add("refreshToken", refreshToken);
            UpdateTokenResponse resp = performBasicNetworking(url, body.build(), UpdateTokenResponse.class);
            return resp;
        } else {
            return null;
        }
    }

    public HabitQuestionAnswerReportResponse reportAnswer(int answerId, String message) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        if (prefs.contains("_authToken")) {
            String url = BASE_URL + "habitQuestion/reportAnswer";
            // answerID and message go in one JSON body; a null message is left out of the JSON.
            HabitQuestionAnswerReportResponse result = performBasicNetworking(url, new JsonBody.Builder(gson)
                    .add("answerID", answerId)
                    .add("message", message)
                    .build(), HabitQuestionAnswerReportResponse.class);
            return result;
        } else {
            return null;
        }
    }

    public HabitQuestionAnswerReportResponse reportQuestion(int questionId, String message) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        if (prefs.contains("_authToken")) {
            String url = BASE_URL + "habitQuestion/reportQuestion";
            // Same body shape as reportAnswer, keyed by questionID.
            HabitQuestionAnswerReportResponse result = performBasicNetworking(url, new JsonBody.Builder(gson)
                    .add("questionID", questionId)
                    .add("message", message)
                    .build(), HabitQuestionAnswerReportResponse.class);
            return result;
        } else {
            return null;
        }
    }

    public static abstract class DownloadCallback {

        public abstract void onProgress(long downloaded, long total, String urlDownloading);

        public abstract void onError(int statusCode, String requestRawString);

        public abstract void setCall(Call call);
    }

    public BaseResponse submitDeveloperFeedback(String feedback) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        if (prefs.contains("_authToken")) {
            String url = BASE_URL + "user/submitDeveloperFeedback";
            // The feedback text is form-encoded, so OkHttp escapes any special characters in it.
            FormBody.Builder postBuilder = new FormBody.Builder();
            postBuilder.add("feedback", feedback);
            BaseResponse response = performBasicNetworking(url, postBuilder.build(), BaseResponse.class);
            return response;
        } else {
            return null;
        }
    }

    public UserEmotionResponse submitEmotionLog(int emotionId, String note) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        if (prefs.contains("_authToken")) {
            String url = BASE_URL + "emotion/createEmotionLog";
            // A null note is left out of the JSON body, because the builder's Gson skips null
            // values.
            UserEmotionResponse response = performBasicNetworking(url, new JsonBody.Builder(gson)
                    .add("emotionID", emotionId)
                    .add("note", note)
                    .build(), UserEmotionResponse.class);
            return response;
        } else {
            return null;
        }
    }

    public TokenSubmissionResponse submitFirebaseToken(String token) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        if (prefs.contains("_authToken")) {
            String url = BASE_URL + "user/registerAndroidToken";
            // The push token is the only field in the body.
            TokenSubmissionResponse response = performBasicNetworking(url, new JsonBody.Builder(gson)
                    .add("token", token).build(), TokenSubmissionResponse.class);
            return response;
        } else {
            return null;
        }
    }

    public WellbeingHabitQuestionResponse submitHabitAnswer(int questionId, String message) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        if (prefs.contains("_authToken")) {
            String url = BASE_URL + "habitQuestion/submitAnswer";
            // The answer body goes under "text", the same key that submitHabitQuestion and
            // updateHabitQuestion use.
            WellbeingHabitQuestionResponse result = performBasicNetworking(url, new JsonBody.Builder(gson)
                    .add("questionID", questionId)
                    .add("text", message)
                    .build(), WellbeingHabitQuestionResponse.class);
            return result;
        } else {
            return null;
        }
    }

    public WellbeingHabitQuestionResponse submitHabitQuestion(int habitId, String message) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        if (prefs.contains("_authToken")) {
            String url = BASE_URL + "habitQuestion/submitQuestion";
            // habitID plus the question text under "text".
            WellbeingHabitQuestionResponse result = performBasicNetworking(url, new JsonBody.Builder(gson)
                    .add("habitID", habitId)
                    .add("text", message)
                    .build(), WellbeingHabitQuestionResponse.class);
            return result;
        } else {
            return null;
        }
    }

    public NextStepSubmissionResponse submitNextStepResponse(int nextStepId, ArrayMap<String, Object> data) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        if (prefs.contains("_authToken")) {
            String url = BASE_URL + "podcast/submitNextStepResponse";
            // The ArrayMap is serialized as a nested JSON object under "data", with its keys
            // unchanged.
            NextStepSubmissionResponse response = performBasicNetworking(url, new JsonBody.Builder(gson)
                    .add("nextStepID", nextStepId)
                    .add("data", data)
                    .build(), NextStepSubmissionResponse.class);
            return response;
        } else {
            return null;
        }
    }

    public BaseResponse submitPodcastFeedback(int podcastId, float rating, int recommend, boolean pace, boolean voice, boolean content, String comment) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        if (prefs.contains("_authToken")) {
            String url = BASE_URL + "podcast/submitFeedback";
            // rating is sent as a JSON number from a float and recommend as an int; the three
            // booleans go as true or false, and a null comment is left out.
            BaseResponse response = performBasicNetworking(url, new JsonBody.Builder(gson)
                    .add("podcastID", podcastId)
                    .add("rating", rating)
                    .add("recommend", recommend)
                    .add("pace", pace)
                    .add("voice", voice)
                    .add("content", content)
                    .add("comment", comment)
                    .build(), BaseResponse.class);
            return response;
        } else {
            return null;
        }
    }

    public PreAuthValidationResendResponse submitRegistrationEmailResend(String token) {
        String url = BASE_URL + "user/resendRegistrationEmail";
        // No token check; the token passed in is the only field.
        PreAuthValidationResendResponse response = performBasicNetworking(url, new JsonBody.Builder(gson)
                .add("token", token).build(), PreAuthValidationResendResponse.class);
        return response;
    }

    public MeResponse submitResendVerificationEmail() {
        String url = BASE_URL + "user/resendVerificationEmail";
        // No token check; an empty form makes this a POST, since a null body would send GET.
        MeResponse response = performBasicNetworking(url, new FormBody.Builder().build(), MeResponse.class);
        return response;
    }

    @Deprecated
    public SurveySubmissionResponse submitSurvey(int surveyId, ArrayMap<String, Object> data) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        if (prefs.contains("_authToken")) {
            String url = BASE_URL + "survey/submitResponse";
            // Same body shape as submitNextStepResponse, with the answers map nested under "data".
            SurveySubmissionResponse result = performBasicNetworking(url, new JsonBody.Builder(gson)
                    .add("surveyID", surveyId)
                    .add("data", data)
                    .build(), SurveySubmissionResponse.class);
            return result;
        } else {
            return null;
        }
    }

    public MeResponse submitUpdateEmail(String email) {
        // No token check; the new address is form-encoded and the reply parses as MeResponse.
        String url = BASE_URL + "user/updateEmailAddress";
        FormBody.Builder postBuilder = new FormBody.Builder();
        postBuilder.add("email", email);
        MeResponse response = performBasicNetworking(url, postBuilder.build(), MeResponse.class);
        return response;
    }

    public UserDeletionResponse submitUserDeletion() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        if (prefs.contains("_authToken")) {
            String url = BASE_URL + "user/delete";
            // An empty form makes this a POST with no fields; the account is identified by the
            // header token.
            UserDeletionResponse response = performBasicNetworking(url, new FormBody.Builder().build(), UserDeletionResponse.class);
            return response;
        } else {
            return null;
        }
    }

    public UserRegistrationResponse submitUserRegistration(int roleId, String email, String firstname, String lastname,
                                                           int genderId, long dob, int courseId, int campusId,
                                                           int startYear, int courseLength, int departmentId,
                                                           int studentCategoryId, int degreeTypeId, boolean markEmailAsValid) {
        // No token check, since registration happens before any token is stored. Dates use the
        // device's default zone.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        FormBody.Builder postBuilder = new FormBody.Builder();
        postBuilder.add("roleID", String.valueOf(roleId));
        postBuilder.add("email", email);
        postBuilder.add("firstName", firstname);
        postBuilder.add("lastName", lastname);
        // The flag is sent as the text "true" or "false", not as a boolean, because the body is a
        // form.
        postBuilder.add("skipValidation", markEmailAsValid ? "true" : "false");
        // Zero or a negative value means not chosen and leaves the field out; for example,
        // genderId 0 sends no genderID field. The same rule applies to each id and number below.
        if (genderId > 0) {
            postBuilder.add("genderID", String.valueOf(genderId));
        }
        // dob is epoch milliseconds and is formatted as the device-zone calendar day; zero or
        // below omits it.
        if (dob > 0) {
            postBuilder.add("dob", simpleDateFormat.format(new Date(dob)));
        }
        if (courseId > 0) {
            postBuilder.add("courseID", String.valueOf(courseId));
        }
        if (campusId > 0) {
            postBuilder.add("campusID", String.valueOf(campusId));
        }
        if (startYear > 0) {
            postBuilder.add("startYear", String.valueOf(startYear));
        }
        if (courseLength > 0) {
            postBuilder.add("courseLength", String.valueOf(courseLength));
        }
        if (departmentId > 0) {
            postBuilder.add("departmentID", String.valueOf(departmentId));
        }
        if (studentCategoryId > 0) {
            postBuilder.add("studentCategoryID", String.valueOf(studentCategoryId));
        }
        if (degreeTypeId > 0) {
            postBuilder.add("degreeTypeID", String.valueOf(degreeTypeId));
        }
        String url = BASE_URL + "user/register";
        UserRegistrationResponse response = performBasicNetworking(url, postBuilder.build(), UserRegistrationResponse.class);
        return response;
    }

    public BaseResponse unregisterFirebaseToken(String token) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        if (prefs.contains("_authToken")) {
            // Needs both a stored auth token and a refresh token that decrypts; otherwise it
            // returns null with no request.
            String refreshToken = EncryptionUtils.decryptAuthToken(prefs.getString("_refreshToken", ""), "refreshKey", "_refreshEncryptionIv", prefs);
            if (refreshToken != null) {
                String url = BASE_URL + "auth/signOut";
                // The push token and the refresh token go to the sign-out endpoint together in one
                // JSON body.
                BaseResponse response = performBasicNetworking(url, new JsonBody.Builder(gson)
                        .add("token", token)
                        .add("refreshToken", refreshToken)
                        .build(), BaseResponse.class);
                return response;
            }
        }
        return null;
    }

    public WellbeingHabitQuestionResponse updateAnswerLike(int id, boolean like) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        if (prefs.contains("_authToken")) {
            String url = BASE_URL + "habitQuestion/updateAnswerLike";
            // liked is a JSON boolean and answerID a number; the reply parses as the question
            // response.
            WellbeingHabitQuestionResponse result = performBasicNetworking(url, new JsonBody.Builder(gson)
                    .add("liked", like)
                    .add("answerID", id)
                    .build(), WellbeingHabitQuestionResponse.class);
            return result;
        } else {
            return null;
        }
    }

    public UpdateTokenResponse updateAuthToken() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        if (prefs.contains("_authToken")) {
            String url = BASE_URL + "auth/replaceAuthToken";
            // An empty byte body with a null media type makes a POST with no content type and zero
            // length. The server sees only the current token, which travels in the header.
            UpdateTokenResponse resp = performBasicNetworking(url, RequestBody.create(null, new byte[0]), UpdateTokenResponse.class);
            return resp;
        } else {
            return null;
        }
    }

    public UserRegistrationResponse updateContactPermission(boolean contactPermission) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        if (prefs.contains("_authToken")) {
            String url = BASE_URL + "user/updateContactPermission";
            // contactPermission is sent as a JSON boolean.
            UserRegistrationResponse result = performBasicNetworking(url, new JsonBody.Builder(gson)
                    .add("contactPermission", contactPermission)
                    .build(), UserRegistrationResponse.class);
            return result;
        } else {
            return null;
        }
    }

    public UserRegistrationResponse updateDataConsent(boolean recruiters, boolean accommodation, boolean lifestyle, boolean health) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        if (prefs.contains("_authToken")) {
            String url = BASE_URL + "user/updateDataConsent";
            // The four consent flags are sent together as booleans in one JSON object.
            UserRegistrationResponse result = performBasicNetworking(url, new JsonBody.Builder(gson)
                    .add("recruiters", recruiters)
                    .add("accommodation", accommodation)
                    .add("lifestyle", lifestyle)
                    .add("health", health)
                    .build(), UserRegistrationResponse.class);
            return result;
        } else {
            return null;
        }
    }

    public UserRegistrationResponse updateDeletionDate(Date deletionDate) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        if (prefs.contains("_authToken")) {
            // The deletion day is formatted in the device's default zone.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
            String url = BASE_URL + "user/updateDeletionDate";
            UserRegistrationResponse response = performBasicNetworking(url, new JsonBody.Builder(gson)
                    .add("deletionDate", simpleDateFormat.format(deletionDate))
                    .build(), UserRegistrationResponse.class);
            return response;
        } else {
            return null;
        }
    }

    public UserRegistrationResponse updateHabitPrivacy(boolean share) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        if (prefs.contains("_authToken")) {
            String url = BASE_URL + "user/updateHabitsPrivacy";
            // The flag is sent under the key "shareHabitCompletion".
            UserRegistrationResponse response = performBasicNetworking(url, new JsonBody.Builder(gson)
                    .add("shareHabitCompletion", share)
                    .build(), UserRegistrationResponse.class);
            return response;
        } else {
            return null;
        }
    }

    public WellbeingHabitQuestionResponse updateHabitQuestion(int questionId, String message) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        if (prefs.contains("_authToken")) {
            String url = BASE_URL + "habitQuestion/updateQuestion";
            // Same body as submitHabitQuestion, but keyed by questionID, to edit an existing
            // question.
            WellbeingHabitQuestionResponse result = performBasicNetworking(url, new JsonBody.Builder(gson)
                    .add("questionID", questionId)
                    .add("text", message)
                    .build(), WellbeingHabitQuestionResponse.class);
            return result;
        } else {
            return null;
        }
    }

    public HabitScheduleUpdateResponse updateHabitSchedule(int habitId, ArrayList<WellbeingHabitScheduleEditorFragment.ScheduleData> schedule,
                                                           ArrayList<WellbeingHabitScheduleEditorFragment.ScheduleAfterReminderData> scheduleAfterReminder) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        if (prefs.contains("_authToken")) {
            // "date" is today in the device's time zone, so it can differ from the UTC day near
            // midnight.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
            Calendar cal = Calendar.getInstance();
            String dateString = simpleDateFormat.format(cal.getTime());
            String url = BASE_URL + "habit/updateHabitSchedule";
            // The schedule list is serialized by gson under "schedule"; per-time-of-day keys are
            // added below.
            JsonBody.Builder builder = new JsonBody.Builder(gson)
                    .add("date", dateString)
                    .add("habitID", habitId)
                    .add("schedule", schedule);
            if (scheduleAfterReminder != null) {
                for (int i = 0; i < scheduleAfterReminder.size(); i++) {
                    WellbeingHabitScheduleEditorFragment.ScheduleAfterReminderData data = scheduleAfterReminder.get(i);
                    String timingString = null;
                    // Time-of-day ids 1 to 4 map to key prefixes. For example, id 3 with both
                    // values set adds "eveningAfter" and "eveningReminder".
                    switch (data.getTimeOfDayId()) {
                        case 1: {
                            timingString = "morning";
                            break;
                        }
                        case 2: {
                            timingString = "afternoon";
                            break;
                        }
                        case 3: {
                            timingString = "evening";
                            break;
                        }
                        case 4: {
                            timingString = "anytime";
                            break;
                        }
                    }
                    // An id outside 1 to 4 yields no prefix and is skipped, rather than adding
                    // keys that start with "null".
                    if (timingString == null) {
                        continue;
                    }
                    // Null or empty values are left out. If two entries share an id, the later
                    // value replaces the earlier one, because the builder's map keeps one value
                    // per key.
                    if (data.getAfterValue() != null && !data.getAfterValue().isEmpty()) {
                        builder.add(timingString + "After", data.getAfterValue());
                    }
                    if (data.getReminderValue() != null && !data.getReminderValue().isEmpty()) {
                        builder.add(timingString + "Reminder", data.getReminderValue());
                    }
                }
            }
            HabitScheduleUpdateResponse result = performBasicNetworking(url, builder.build(), HabitScheduleUpdateResponse.class);
            return result;
        } else {
            return null;
        }
    }

    public BaseResponse updateNotificationSettings(int id, boolean state) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        if (prefs.contains("_authToken")) {
            String url = BASE_URL + "user/updateNotificationSetting";
            // The boolean is sent as "1" or "0" in a form body.
            String stateString = state ? "1" : "0";
            FormBody.Builder postBuilder = new FormBody.Builder();
            postBuilder.add("id", String.valueOf(id));
            postBuilder.add("isOn", stateString);
            BaseResponse response = performBasicNetworking(url, postBuilder.build(), BaseResponse.class);
            return response;
        } else {
            return null;
        }
    }

    public UserRegistrationResponse updateProfileImage(String localFile) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        if (prefs.contains("_authToken")) {
            // Multipart with only a file part, using localFile as the part's name. Unlike
            // createUserHabit, the local file is never deleted here.
            String url = BASE_URL + "user/update";
            MediaType contentType = getMediaTypeForFile(localFile);
            File file = new File(localFile);
            MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
            builder.addFormDataPart("file", localFile, RequestBody.create(contentType, file));
            UserRegistrationResponse response = performBasicNetworking(url, builder.build(), UserRegistrationResponse.class);
            return response;
        } else {
            return null;
        }
    }

    public HabitLogResponse updateScheduledLogCompletion(int habitLogId, boolean completion, double units) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        if (prefs.contains("_authToken")) {
            String url = BASE_URL + "habit/updateScheduledLogCompletion";
            // units is included only when positive, as in createUnscheduledLog; completed is a
            // JSON boolean.
            HabitLogResponse result = performBasicNetworking(url, (units > 0 ? new JsonBody.Builder(gson)
                    .add("habitLogID", habitLogId)
                    .add("completed", completion)
                    .add("units", units) : new JsonBody.Builder(gson)
                    .add("habitLogID", habitLogId)
                    .add("completed", completion))
                    .build(), HabitLogResponse.class);
            return result;
        } else {
            return null;
        }
    }

    public UserRegistrationResponse updateUserPersonalDetails(String firstname, String lastname, Date dob, int genderId) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        if (prefs.contains("_authToken")) {
            String url = BASE_URL + "user/update";
            JsonBody.Builder builder = new JsonBody.Builder(gson);
            // Null names or dob are left out, so only the provided fields change.
            if (firstname != null) {
                builder.add("firstName", firstname);
            }
            if (lastname != null) {
                builder.add("lastName", lastname);
            }
            if (dob != null) {
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
                builder.add("dob", simpleDateFormat.format(dob));
            }
            // A negative genderId leaves gender out, while 0 is sent.
            if (genderId >= 0) {
                builder.add("genderId", genderId);
            }
            UserRegistrationResponse response = performBasicNetworking(url, builder.build(), UserRegistrationResponse.class);
            return response;
        } else {
            return null;
        }
    }

    public MeResponse updateUserTimeZone(String tz) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        if (prefs.contains("_authToken")) {
            String url = BASE_URL + "user/updateUserTimeZone";
            // tz is sent as given, with no check that it is a valid zone id.
            MeResponse response = performBasicNetworking(url, new JsonBody.Builder(gson).add("tz", tz).build(), MeResponse.class);
            return response;
        } else {
            return null;
        }
    }

    public UserRegistrationResponse updateUserUniversityDetails(int campusId, int courseId, int startYear, int courseLength, int departmentId, int studentCategoryId, int degreeTypeId) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        if (prefs.contains("_authToken")) {
            String url = BASE_URL + "user/update";
            JsonBody.Builder builder = new JsonBody.Builder(gson);
            // Only ids and numbers above zero are sent, so 0 leaves that field untouched.
            if (campusId > 0) {
                builder.add("campusID", campusId);
            }
            if (courseId > 0) {
                builder.add("courseID", courseId);
            }
            if (startYear > 0) {
                builder.add("startYear", startYear);
            }
            if (courseLength > 0) {
                builder.add("courseLength", courseLength);
            }
            if (departmentId > 0) {
                builder.add("departmentId", departmentId);
            }
            if (studentCategoryId > 0) {
                builder.add("studentCategoryID", studentCategoryId);
            }
            if (degreeTypeId > 0) {
                builder.add("degreeTypeID", degreeTypeId);
            }
            UserRegistrationResponse response = performBasicNetworking(url, builder.build(), UserRegistrationResponse.class);
            return response;
        } else {
            return null;
        }
    }

    @Deprecated
    public PreAuthValidationResponse validatePreAuthToken(String token) {
        String url = BASE_URL + "auth/validatePreAuthToken";
        // The token is the only form field.
        FormBody.Builder postBuilder = new FormBody.Builder();
        postBuilder.add("token", token);
        PreAuthValidationResponse response = performBasicNetworking(url, postBuilder.build(), PreAuthValidationResponse.class);
        return response;
    }

    public PreAuthValidationResponse validatePreAuthTokens(String token, String regToken) {
        String url = BASE_URL + "auth/verifyPreAuthTokens";
        // Sends both tokens in one form, under "token" and "emailToken".
        FormBody.Builder postBuilder = new FormBody.Builder();
        postBuilder.add("token", token);
        postBuilder.add("emailToken", regToken);
        PreAuthValidationResponse response = performBasicNetworking(url, postBuilder.build(), PreAuthValidationResponse.class);
        return response;
    }

    /**
     * Receives the status code and raw body of every completed request, on the main thread, after
     * performNetworkingForCall has read the response.
     */
    public static abstract class OnHttpStatusCodeListener {

        public abstract void onHttpStatusCode(int statusCode, String responseString);

    }

    public PodcastVerifyCompleteResponse verifyPodcastCompleted(int podcastId) {
        // podcastID is concatenated into the query before the token check.
        String url = BASE_URL + "podcast/verifyPodcastCompleted" + "?podcastID=" + podcastId;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        if (prefs.contains("_authToken")) {
            PodcastVerifyCompleteResponse result = performBasicNetworking(url, null, PodcastVerifyCompleteResponse.class);
            return result;
        } else {
            return null;
        }
    }

    /**
     * A request body holding ready-made JSON text, written as UTF-8 with the JSON media type; its
     * Builder assembles that text from key-value pairs.
     */
    private static class JsonBody extends RequestBody {
        private String jsonContent;

        public JsonBody(String jsonContent) {
            this.jsonContent = jsonContent;
        }

        @Override
        public MediaType contentType() {
            return JSON;
        }

        public String getJsonContent() {
            return jsonContent;
        }

        public void setJsonContent(String jsonContent) {
            this.jsonContent = jsonContent;
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            // Writes the text each time OkHttp asks for the body. No content length is declared,
            // so OkHttp sends the body with chunked transfer encoding.
            sink.writeString(jsonContent, Util.UTF_8);
        }

        /**
         * Collects key-value pairs in an ArrayMap, which keeps one value per key, so adding the
         * same key twice keeps only the last value.
         */
        public static class Builder {
            private Gson gson;
            private ArrayMap<String, Object> map = new ArrayMap<>();

            /**
             * Uses a plain Gson with neither the UTC adapter nor the date pattern; every caller in
             * this class passes the shared gson instead.
             */
            public Builder() {
                gson = new Gson();
            }

            public Builder(Gson gson) {
                this.gson = gson;
            }

            public Builder add(String key, Object value) {
                map.put(key, value);
                return this;
            }

            /**
             * Serializes the map with the chosen Gson. Null values are dropped, because neither
             * Gson here enables null serialization. If serialization throws, the body falls back
             * to "{}" and the request still goes out.
             */
            public JsonBody build() {
                String content;
                try {
                    content = gson.toJson(map);
                } catch (Exception e) {
                    e.printStackTrace();
                    content = "{}";
                }
                return new JsonBody(content);
            }
        }
    }

    /**
     * UTC day formatter kept per instance. The constructor sets its zone, and createUnscheduledLog
     * is the only method that uses it.
     */
    private SimpleDateFormat serverDateFormatShort = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);

    private boolean isTokenUpdateTest = false;
}
