// Stand-in for Realm (no served Realm runs on a JVM): accessor interface of PodcastTranscript, declaring the realmGet$/realmSet$ pairs it implements.
package io.realm;

public interface com_renlemex_uniwellbeing_data_entity_audio_PodcastTranscriptRealmProxyInterface {
    String realmGet$elementsString();
    String realmGet$styleString();
    void realmSet$elementsString(String elementsString);
    void realmSet$styleString(String styleString);
}
