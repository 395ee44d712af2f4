// Stand-in for Realm (no served Realm runs on a JVM): accessor interface of TimerSession, declaring the realmGet$/realmSet$ pairs it implements.
package io.realm;

public interface com_renlemex_uniwellbeing_data_entity_pomodoro_TimerSessionRealmProxyInterface {
    boolean realmGet$isCounting();
    boolean realmGet$isExtended();
    long realmGet$length();
    int realmGet$sessionNumber();
    long realmGet$startTimestamp();
    int realmGet$type();
    void realmSet$isCounting(boolean b);
    void realmSet$isExtended(boolean b);
    void realmSet$length(long l);
    void realmSet$sessionNumber(int i);
    void realmSet$startTimestamp(long l);
    void realmSet$type(int i);
}
