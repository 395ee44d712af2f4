// Stand-in for Realm (no served Realm runs on a JVM): accessor interface of PodcastTranscriptElement, declaring the realmGet$/realmSet$ pairs it implements.
package io.realm;

public interface com_renlemex_uniwellbeing_data_entity_audio_PodcastTranscriptElementRealmProxyInterface {
    String realmGet$marginJson();
    String realmGet$styleJson();
    void realmSet$marginJson(String marginJson);
    void realmSet$styleJson(String styleJson);
    String realmGet$text();
    void realmSet$text(String text);
}
