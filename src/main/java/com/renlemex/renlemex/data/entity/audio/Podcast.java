/*
 * Holds one podcast record that Gson fills from JSON and Realm stores, plus static lookups that
 * map a guide constant to a bundled title, subtitle, description and image. Every public getter
 * and setter goes through a realmGet$/realmSet$ accessor, so a Realm proxy can serve the value
 * while a plain instance uses its own field. The next-steps block exists in two forms: the parsed
 * nextSteps object and the nextStepsJsonString text. Call initialiseData after parsing to copy
 * nextSteps and the transcript's parsed parts into their string fields; getNextSteps later
 * rebuilds the object from that string on first use.
 */
package com.renlemex.renlemex.data.entity.audio;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import com.renlemex.renlemex.R;
import com.renlemex.renlemex.data.entity.dynamic.DynamicMetadata;

import io.realm.RealmObject;
import io.realm.internal.RealmObjectProxy;
import io.realm.com_renlemex_uniwellbeing_data_entity_audio_PodcastRealmProxyInterface;

import java.util.Date;

public class Podcast extends RealmObject implements com_renlemex_uniwellbeing_data_entity_audio_PodcastRealmProxyInterface {
    // Podcast types
    public static final int INTRODUCTION = 1;
    /**
     * Guide constants are the values that the four static lookup methods switch on.
     */
    public static final int BE_ACTIVE = 2;
    public static final int TAKE_NOTICE = 3;
    public static final int GIVE = 4;
    public static final int KEEP_LEARNING = 5;
    public static final int CONNECT = 6;

    /**
     * Value 39 sits apart from the 1 to 6 range; each lookup below lists it as its own case, so a
     * new guide needs a case added to all four switches.
     */
    public static final int MINI_HABITS = 39;

    /**
     * Gson reads and writes these fields under the annotated keys, which spell URL and ID in
     * capitals; because key matching is case-sensitive, a key spelled any other way leaves the
     * field null or 0.
     */
    @SerializedName(value = "headerImageURL")
    private String headerImageUrl;
    @SerializedName(value = "bgImageURL")
    private String backgroundImageUrl;
    @SerializedName(value = "smallImageURL")
    private String smallImageUrl;
    @SerializedName(value = "musicFileURL")
    private String musicFileUrl;
    @SerializedName(value = "audioFileURL")
    private String audioFileUrl;
    @SerializedName(value = "nextStepsID")
    private int nextStepsId;
    /**
     * Gson fills this only when the JSON carries this exact key; otherwise it stays null until
     * initialiseData writes it from nextSteps.
     */
    @SerializedName(value = "next_steps_json_string_ignore")
    private String nextStepsJsonString;
    /**
     * Fields without an annotation use their own names as JSON keys under default Gson naming.
     */
    private long musicDuration;
    private long audioDuration;
    private int id;
    private String title;
    private String previewText;
    private String categoryTitle;
    private int completed;
    private Date createdAt;
    private Date updatedAt;
    /**
     * Nested Realm object; initialiseData asks it to serialize its own style and elements.
     */
    private PodcastTranscript transcript;

    /**
     * Parsed next-steps data; Gson sets it from a "nextSteps" key under default naming, and
     * getNextSteps also caches its parse result here.
     */
    private DynamicMetadata.DynamicData nextSteps;

    /**
     * Realm builds managed copies through a generated proxy subclass, so the instanceof check is
     * true only for those and injects their object context; a plain new Podcast() skips it.
     */
    public Podcast() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    /**
     * Reads go through realmGet$ rather than the field so that a proxy's override returns the
     * stored value; on a plain instance it returns the field.
     */
    public String getHeaderImageUrl() {
        return realmGet$headerImageUrl();
    }

    public String getBackgroundImageUrl() {
        return realmGet$backgroundImageUrl();
    }

    public String getSmallImageUrl() {
        return realmGet$smallImageUrl();
    }

    public String getMusicFileUrl() {
        return realmGet$musicFileUrl();
    }

    public String getAudioFileUrl() {
        return realmGet$audioFileUrl();
    }

    public long getMusicDuration() {
        return realmGet$musicDuration();
    }

    public long getAudioDuration() {
        return realmGet$audioDuration();
    }

    public int getId() {
        return realmGet$id();
    }

    public String getTitle() {
        return realmGet$title();
    }

    public String getPreviewText() {
        return realmGet$previewText();
    }

    public Date getCreatedAt() {
        return realmGet$createdAt();
    }

    public Date getUpdatedAt() {
        return realmGet$updatedAt();
    }

    public PodcastTranscript getTranscript() {
        return realmGet$transcript();
    }

    public String getCategoryTitle() {
        return realmGet$categoryTitle();
    }

    public int getCompleted() {
        return realmGet$completed();
    }

    /**
     * Parses the JSON string only when no object is cached, so the first call with a stored string
     * builds it, and later calls return that same instance even if the string changes afterwards.
     * With both null the result is null; malformed JSON makes Gson throw, since nothing here
     * catches it.
     */
    public DynamicMetadata.DynamicData getNextSteps() {
        if (nextSteps == null && realmGet$nextStepsJsonString() != null)
            nextSteps = new Gson().fromJson(realmGet$nextStepsJsonString(), DynamicMetadata.DynamicData.class);
        return nextSteps;
    }

    public void setHeaderImageUrl(String headerImageUrl) {
        realmSet$headerImageUrl(headerImageUrl);
    }

    public void setBackgroundImageUrl(String backgroundImageUrl) {
        realmSet$backgroundImageUrl(backgroundImageUrl);
    }

    public void setSmallImageUrl(String smallImageUrl) {
        realmSet$smallImageUrl(smallImageUrl);
    }

    public void setMusicFileUrl(String musicFileUrl) {
        realmSet$musicFileUrl(musicFileUrl);
    }

    public void setAudioFileUrl(String audioFileUrl) {
        realmSet$audioFileUrl(audioFileUrl);
    }

    public void setMusicDuration(long musicDuration) {
        realmSet$musicDuration(musicDuration);
    }

    public void setAudioDuration(long audioDuration) {
        realmSet$audioDuration(audioDuration);
    }

    public void setId(int id) {
        realmSet$id(id);
    }

    public void setTitle(String title) {
        realmSet$title(title);
    }

    public void setCategoryTitle(String categoryTitle) {
        realmSet$categoryTitle(categoryTitle);
    }

    public void setCompleted(int completed) {
        realmSet$completed(completed);
    }

    public void setCreatedAt(Date createdAt) {
        realmSet$createdAt(createdAt);
    }

    public void setUpdatedAt(Date updatedAt) {
        realmSet$updatedAt(updatedAt);
    }

    public int getNextStepsId() {
        return realmGet$nextStepsId();
    }

    /**
     * Maps a guide constant to a localized title from app resources; for example 3 (TAKE_NOTICE)
     * returns the take-notice title, while an unlisted value such as 7 returns an empty string
     * rather than null.
     */
    public static String getLocalTitle(Context context, int podcastGuide) {
        switch (podcastGuide) {
            case MINI_HABITS:
                return context.getString(R.string.wellbeing_mini_habits);
            case INTRODUCTION:
                return context.getString(R.string.wellbeing_podcast_introduction_title);
            case BE_ACTIVE:
                return context.getString(R.string.wellbeing_podcast_beactive_title);
            case TAKE_NOTICE:
                return context.getString(R.string.wellbeing_podcast_takenotice_title);
            case KEEP_LEARNING:
                return context.getString(R.string.wellbeing_podcast_keeplearning_title);
            case GIVE:
                return context.getString(R.string.wellbeing_podcast_give_title);
            case CONNECT:
                return context.getString(R.string.wellbeing_podcast_connect_title);
            default:
                return "";
        }
    }

    public static String getLocalImage(int podcastGuide) {
        switch (podcastGuide) {
            case MINI_HABITS:
                return "file:///android_asset/thumbs/im_wellbeing_mini_habits_thumb.jpg";
            case INTRODUCTION:
                return "file:///android_asset/thumbs/wellbeing_bg.jpg";
            case BE_ACTIVE:
                return "file:///android_asset/thumbs/be_active_bg.jpg";
            case TAKE_NOTICE:
                return "file:///android_asset/thumbs/take_notice_bg.jpg";
            case KEEP_LEARNING:
                return "file:///android_asset/thumbs/keep_learning_bg.jpg";
            case GIVE:
                return "file:///android_asset/thumbs/give_bg.jpg";
            case CONNECT:
                return "file:///android_asset/thumbs/connect_bg.jpg";
            default:
                return null;
        }
    }

    /**
     * Same mapping as getLocalTitle but to description strings, with an empty string for values
     * outside the seven constants.
     */
    public static String getLocalDescription(Context context, int podcastGuide) {
        switch (podcastGuide) {
            case MINI_HABITS:
                return context.getString(R.string.wellbeing_mini_habits_description);
            case INTRODUCTION:
                return context.getString(R.string.wellbeing_podcast_introduction_description);
            case BE_ACTIVE:
                return context.getString(R.string.wellbeing_podcast_beactive_description);
            case TAKE_NOTICE:
                return context.getString(R.string.wellbeing_podcast_takenotice_description);
            case KEEP_LEARNING:
                return context.getString(R.string.wellbeing_podcast_keeplearning_description);
            case GIVE:
                return context.getString(R.string.wellbeing_podcast_give_description);
            case CONNECT:
                return context.getString(R.string.wellbeing_podcast_connect_description);
            default:
                return "";
        }
    }

    // Mini habits have no subtitle of their own and use their description instead.
    public static String getLocalSubtitle(Context context, int podcastGuide) {
        // Unknown values return an empty string, as in the other text lookups.
        switch (podcastGuide) {
            case MINI_HABITS:
                return context.getString(R.string.wellbeing_mini_habits_description);
            case INTRODUCTION:
                return context.getString(R.string.wellbeing_podcast_introduction_subtitle);
            case BE_ACTIVE:
                return context.getString(R.string.wellbeing_podcast_beactive_subtitle);
            case TAKE_NOTICE:
                return context.getString(R.string.wellbeing_podcast_takenotice_subtitle);
            case KEEP_LEARNING:
                return context.getString(R.string.wellbeing_podcast_keeplearning_subtitle);
            case GIVE:
                return context.getString(R.string.wellbeing_podcast_give_subtitle);
            case CONNECT:
                return context.getString(R.string.wellbeing_podcast_connect_subtitle);
            default:
                return "";
        }
    }

    /**
     * Copies parsed data into string fields: nextSteps becomes JSON in nextStepsJsonString, and
     * the transcript serializes its own parts. When nextSteps is null the existing string is left
     * as it is, and a missing transcript is skipped.
     */
    public void initialiseData() {
        if (nextSteps != null)
            realmSet$nextStepsJsonString(new Gson().toJson(nextSteps));
        if (realmGet$transcript() != null)
            realmGet$transcript().initialiseJson();
    }

    /**
     * The realmGet$/realmSet$ pairs implement the generated proxy interface; on an unmanaged
     * instance each one just reads or writes its backing field, and the proxy subclass overrides
     * them to use the database.
     */
    @Override
    public String realmGet$backgroundImageUrl() {
        return backgroundImageUrl;
    }

    @Override
    public String realmGet$headerImageUrl() {
        return headerImageUrl;
    }

    @Override
    public String realmGet$title() {
        return title;
    }

    @Override
    public void realmSet$title(String title) {
        this.title = title;
    }

    @Override
    public int realmGet$id() {
        return id;
    }

    @Override
    public void realmSet$id(int id) {
        this.id = id;
    }

    @Override
    public int realmGet$nextStepsId() {
        return nextStepsId;
    }

    @Override
    public void realmSet$nextStepsId(int nextStepsId) {
        this.nextStepsId = nextStepsId;
    }

    @Override
    public String realmGet$categoryTitle() {
        return categoryTitle;
    }

    @Override
    public void realmSet$categoryTitle(String categoryTitle) {
        this.categoryTitle = categoryTitle;
    }

    @Override
    public String realmGet$smallImageUrl() {
        return smallImageUrl;
    }

    @Override
    public void realmSet$smallImageUrl(String smallImageUrl) {
        this.smallImageUrl = smallImageUrl;
    }

    @Override
    public String realmGet$previewText() {
        return previewText;
    }

    @Override
    public void realmSet$previewText(String previewText) {
        this.previewText = previewText;
    }

    @Override
    public String realmGet$musicFileUrl() {
        return musicFileUrl;
    }

    @Override
    public void realmSet$musicFileUrl(String musicFileUrl) {
        this.musicFileUrl = musicFileUrl;
    }

    @Override
    public String realmGet$audioFileUrl() {
        return audioFileUrl;
    }

    @Override
    public void realmSet$audioFileUrl(String audioFileUrl) {
        this.audioFileUrl = audioFileUrl;
    }

    @Override
    public PodcastTranscript realmGet$transcript() {
        return transcript;
    }

    @Override
    public void realmSet$transcript(PodcastTranscript transcript) {
        this.transcript = transcript;
    }

    @Override
    public Date realmGet$createdAt() {
        return createdAt;
    }

    @Override
    public void realmSet$createdAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    @Override
    public Date realmGet$updatedAt() {
        return updatedAt;
    }

    @Override
    public void realmSet$updatedAt(Date updatedAt) {
        this.updatedAt = updatedAt;
    }

    @Override
    public int realmGet$completed() {
        return completed;
    }

    @Override
    public void realmSet$completed(int completed) {
        this.completed = completed;
    }

    @Override
    public long realmGet$musicDuration() {
        return musicDuration;
    }

    @Override
    public void realmSet$musicDuration(long musicDuration) {
        this.musicDuration = musicDuration;
    }

    @Override
    public long realmGet$audioDuration() {
        return audioDuration;
    }

    @Override
    public void realmSet$audioDuration(long audioDuration) {
        this.audioDuration = audioDuration;
    }

    /**
     * Backs the lazy parse in getNextSteps and is written by initialiseData.
     */
    @Override
    public String realmGet$nextStepsJsonString() {
        return nextStepsJsonString;
    }

    @Override
    public void realmSet$nextStepsJsonString(String nextStepsJsonString) {
        this.nextStepsJsonString = nextStepsJsonString;
    }

    @Override
    public void realmSet$headerImageUrl(String headerImageUrl) {
        this.headerImageUrl = headerImageUrl;
    }

    @Override
    public void realmSet$backgroundImageUrl(String backgroundImageUrl) {
        this.backgroundImageUrl = backgroundImageUrl;
    }
}
