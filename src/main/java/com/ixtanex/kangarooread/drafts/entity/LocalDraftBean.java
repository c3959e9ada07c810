/*
 * A draft post stored with Realm, keyed by an integer id, holding text, a title, an update time
 * and image, audio and video lists, each kept as a single string. The public getters and setters
 * call the realmGet$ and realmSet$ accessors, never the fields directly. Realm's proxy subclass
 * overrides these accessors for managed objects, so the same calls read and write the database; on
 * an unmanaged instance they only touch the fields. The class also implements Serializable.
 */
package com.ixtanex.kangarooread.drafts.entity;

import io.realm.RealmModel;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.RealmClass;
import io.realm.com_ixtanex_kangarooread_drafts_entity_LocalDraftBeanRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

import java.io.Serializable;

@RealmClass
public class LocalDraftBean implements RealmModel, Serializable,
        com_ixtanex_kangarooread_drafts_entity_LocalDraftBeanRealmProxyInterface {
    /**
     * The constructor sets this to 0, so a caller must set a distinct id before storing more than
     * one draft under this primary key.
     */
    @PrimaryKey
    private int id;
    private String content;
    private String imageList;
    private String title;
    private long updateTime;
    private String audioList;
    private String videoList;
    private int postSource;
    private int clockInDailyId;
    private int duration;

    /**
     * The object context is injected first, so a proxy instance is ready before the default values
     * below go through its setters.
     */
    public LocalDraftBean() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        // Strings start empty rather than null, so the getters of a new unmanaged draft return "".
        // postSource starts at 3 and every other number starts at 0.
        realmSet$id(0);
        realmSet$content("");
        realmSet$imageList("");
        realmSet$title("");
        realmSet$updateTime(0L);
        realmSet$audioList("");
        realmSet$videoList("");
        realmSet$postSource(3);
        realmSet$clockInDailyId(0);
        realmSet$duration(0);
    }

    /**
     * Each public accessor goes through realmGet$ or realmSet$ so that managed objects read and
     * write the database instead of the field.
     */
    public int getId() {
        return realmGet$id();
    }

    public void setId(int id) {
        realmSet$id(id);
    }

    public String getContent() {
        return realmGet$content();
    }

    public void setContent(String content) {
        realmSet$content(content);
    }

    public String getImageList() {
        return realmGet$imageList();
    }

    public void setImageList(String imageList) {
        realmSet$imageList(imageList);
    }

    public String getTitle() {
        return realmGet$title();
    }

    public void setTitle(String title) {
        realmSet$title(title);
    }

    public long getUpdateTime() {
        return realmGet$updateTime();
    }

    public void setUpdateTime(long updateTime) {
        realmSet$updateTime(updateTime);
    }

    public String getAudioList() {
        return realmGet$audioList();
    }

    public void setAudioList(String audioList) {
        realmSet$audioList(audioList);
    }

    public String getVideoList() {
        return realmGet$videoList();
    }

    public void setVideoList(String videoList) {
        realmSet$videoList(videoList);
    }

    public int getPostSource() {
        return realmGet$postSource();
    }

    public void setPostSource(int postSource) {
        realmSet$postSource(postSource);
    }

    public int getClockInDailyId() {
        return realmGet$clockInDailyId();
    }

    public void setClockInDailyId(int clockInDailyId) {
        realmSet$clockInDailyId(clockInDailyId);
    }

    public int getDuration() {
        return realmGet$duration();
    }

    public void setDuration(int duration) {
        realmSet$duration(duration);
    }

    /**
     * Reads through the realmGet$ accessors, so a managed object prints its stored values.
     */
    @Override
    public String toString() {
        return "LocalDraftBean{" +
                "id=" + realmGet$id() +
                ", content='" + realmGet$content() + '\'' +
                ", imageList='" + realmGet$imageList() + '\'' +
                ", title='" + realmGet$title() + '\'' +
                ", updateTime=" + realmGet$updateTime() +
                ", audioList='" + realmGet$audioList() + '\'' +
                ", videoList='" + realmGet$videoList() + '\'' +
                ", postSource=" + realmGet$postSource() +
                ", clockInDailyId=" + realmGet$clockInDailyId() +
                '}';
    }

    /**
     * The realmGet$ methods below return the plain fields; for managed objects the Realm proxy
     * supplies its own versions.
     */
    @Override
    public String realmGet$audioList() {
        return audioList;
    }

    @Override
    public int realmGet$clockInDailyId() {
        return clockInDailyId;
    }

    @Override
    public String realmGet$content() {
        return content;
    }

    @Override
    public int realmGet$duration() {
        return duration;
    }

    @Override
    public int realmGet$id() {
        return id;
    }

    @Override
    public String realmGet$imageList() {
        return imageList;
    }

    @Override
    public int realmGet$postSource() {
        return postSource;
    }

    @Override
    public String realmGet$title() {
        return title;
    }

    @Override
    public long realmGet$updateTime() {
        return updateTime;
    }

    @Override
    public String realmGet$videoList() {
        return videoList;
    }

    /**
     * The realmSet$ methods below only assign the plain fields; writing to a managed object goes
     * through the proxy's versions.
     */
    @Override
    public void realmSet$audioList(String audioList) {
        this.audioList = audioList;
    }

    @Override
    public void realmSet$clockInDailyId(int clockInDailyId) {
        this.clockInDailyId = clockInDailyId;
    }

    @Override
    public void realmSet$content(String content) {
        this.content = content;
    }

    @Override
    public void realmSet$duration(int duration) {
        this.duration = duration;
    }

    @Override
    public void realmSet$id(int id) {
        this.id = id;
    }

    @Override
    public void realmSet$imageList(String imageList) {
        this.imageList = imageList;
    }

    @Override
    public void realmSet$postSource(int postSource) {
        this.postSource = postSource;
    }

    @Override
    public void realmSet$title(String title) {
        this.title = title;
    }

    @Override
    public void realmSet$updateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    @Override
    public void realmSet$videoList(String videoList) {
        this.videoList = videoList;
    }
}
