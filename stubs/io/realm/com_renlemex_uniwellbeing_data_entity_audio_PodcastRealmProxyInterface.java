// Stand-in for Realm (no served Realm runs on a JVM): accessor interface of Podcast, declaring the realmGet$/realmSet$ pairs it implements.
package io.realm;

import com.renlemex.renlemex.data.entity.audio.PodcastTranscript;
import java.util.Date;

public interface com_renlemex_uniwellbeing_data_entity_audio_PodcastRealmProxyInterface {
    String realmGet$backgroundImageUrl();
    String realmGet$headerImageUrl();
    String realmGet$title();
    void realmSet$title(String title);
    int realmGet$id();
    void realmSet$id(int id);
    int realmGet$nextStepsId();
    void realmSet$nextStepsId(int nextStepsId);
    String realmGet$categoryTitle();
    void realmSet$categoryTitle(String categoryTitle);
    String realmGet$smallImageUrl();
    void realmSet$smallImageUrl(String smallImageUrl);
    String realmGet$previewText();
    void realmSet$previewText(String previewText);
    String realmGet$musicFileUrl();
    void realmSet$musicFileUrl(String musicFileUrl);
    String realmGet$audioFileUrl();
    void realmSet$audioFileUrl(String audioFileUrl);
    PodcastTranscript realmGet$transcript();
    void realmSet$transcript(PodcastTranscript transcript);
    Date realmGet$createdAt();
    void realmSet$createdAt(Date createdAt);
    Date realmGet$updatedAt();
    void realmSet$updatedAt(Date updatedAt);
    int realmGet$completed();
    void realmSet$completed(int completed);
    long realmGet$musicDuration();
    void realmSet$musicDuration(long musicDuration);
    long realmGet$audioDuration();
    void realmSet$audioDuration(long audioDuration);
    String realmGet$nextStepsJsonString();
    void realmSet$nextStepsJsonString(String nextStepsJsonString);
    void realmSet$headerImageUrl(String headerImageUrl);
    void realmSet$backgroundImageUrl(String backgroundImageUrl);
}
