// Stand-in for Realm's generated accessor interface of LocalDraftBean (the annotation processor is not run).
package io.realm;

public interface com_ixtanex_kangarooread_drafts_entity_LocalDraftBeanRealmProxyInterface {
    int realmGet$id();

    void realmSet$id(int value);

    String realmGet$content();

    void realmSet$content(String value);

    String realmGet$imageList();

    void realmSet$imageList(String value);

    String realmGet$title();

    void realmSet$title(String value);

    long realmGet$updateTime();

    void realmSet$updateTime(long value);

    String realmGet$audioList();

    void realmSet$audioList(String value);

    String realmGet$videoList();

    void realmSet$videoList(String value);

    int realmGet$postSource();

    void realmSet$postSource(int value);

    int realmGet$clockInDailyId();

    void realmSet$clockInDailyId(int value);

    int realmGet$duration();

    void realmSet$duration(int value);
}
