/*
 * Stores the app's local drafts in a Realm database whose file is named after the logged-in user's
 * id, or 0 when nobody is logged in. Every method shares one lazily opened Realm instance built
 * from that configuration, and release closes it. Drafts are added through background transactions
 * and removed either synchronously from a result list or in the background by id. The bulk clear
 * first loads all drafts asynchronously, deletes the first audio file of each one, and only then
 * wipes the database.
 */
package com.ixtanex.kangarooread.utils.data_base

import com.alibaba.fastjson.JSONObject
import com.blankj.utilcode.util.FileUtils
import com.ixtanex.kangarooread.base.BaseApplication
import com.ixtanex.kangarooread.drafts.entity.LocalDraftBean
import com.ixtanex.kangarooread.home.entity.AudioBean
import com.ixtanex.kangarooread.utils.Logs
import io.realm.Realm
import io.realm.Realm.Transaction.OnError
import io.realm.Realm.Transaction.OnSuccess
import io.realm.RealmChangeListener
import io.realm.RealmConfiguration
import io.realm.RealmResults
import io.realm.Sort
import io.realm.kotlin.deleteFromRealm
import java.io.File

class DataBaseUtils {

    /**
     * The file name is fixed when this object is built. For example, a user with id 42 gets
     * cache_data_42.realm, and an instance created before login keeps using cache_data_0.realm.
     */
    val config: RealmConfiguration = RealmConfiguration.Builder()
            // 数据库名称
            .name("cache_data_${if(BaseApplication.getInstance().isLogin)BaseApplication.getInstance().user_2.id else 0}.realm") // name
            //realm 文件的版本号。当您的类结构有变化时，需要增大版本号
            .schemaVersion(1) // version
            //需要迁移时直接删除旧数据库
            .deleteRealmIfMigrationNeeded()
            .build()

    /**
     * The instance is opened by the first call that reads it. Realm instances are confined to the
     * thread that opened them, so every later call must come from that same thread.
     */
    val realm: Realm by lazy {
        Realm.getInstance(config)
    }

    /**
     * 添加本地草稿箱数据
     * @param bean
     */
    fun addCacheDraft(bean: LocalDraftBean) {
        // The copy runs on a background thread, and both callbacks only log. Callers get no signal
        // of success or failure.
        realm.executeTransactionAsync({ realm -> realm.copyToRealm(bean) }, {
            Logs.loge("debug", "saveLocalAudioCache success")
        } ) { error -> Logs.loge("debug", "saveLocalAudioCache onError") }
    }

    /**
     * 根据下标删除本地草稿箱数据
     *
     * @param index
     */
    fun removeCacheDraft(list: RealmResults<LocalDraftBean>, index: Int) {
        // deleteFromRealm needs an open write transaction, so the begin/commit pair is required.
        // The list must come from this same instance, and the index follows its current order:
        // with findCacheDrafts, index 0 is the newest draft.
        realm.beginTransaction()
        list.deleteFromRealm(index)
        realm.commitTransaction()
    }

    /**
     * 根据id删除本地草稿箱数据
     *
     * @param id
     */
    fun removeCacheDraftAsync(id: Int, onSuccess: OnSuccess, onError: OnError) {
        // If no draft has this id, findFirst yields null and nothing is deleted, but onSuccess
        // still fires.
        realm.executeTransactionAsync({ realm ->
            val result = realm.where(LocalDraftBean::class.java).equalTo("id", id).findFirst()
            //根据条件删除
            result?.deleteFromRealm()

        }, onSuccess, onError)
    }

    /**
     * remove all cached drafts and their local audio files
     *
     * @param onSuccess
     * @param onError
     */
    fun removeAllDraftsAndLocalAudios(onSuccess: OnSuccess, onError: OnError) {
        // The listener can fire before the query finishes, so the work runs only once the results
        // are loaded. The listeners are then removed so that the deleteAll below does not
        // retrigger this cleanup.
        findCacheDraftsAsync(RealmChangeListener {
            if (it.isLoaded) {
                for (userReadEntity in it!!) {
                    // audioList holds a JSON array string. Only the file at the first entry's url
                    // is deleted for each draft.
                    val audios = JSONObject.parseArray(userReadEntity.audioList, AudioBean::class.java) as MutableList<AudioBean>
                    if (audios.isNotEmpty() && File(audios[0].url).exists()) {
                        FileUtils.delete(File(audios[0].url))
                    }
                }

                // deleteAll clears every object type in this Realm, not just drafts.
                realm.executeTransactionAsync({ realm -> realm.deleteAll() }, onSuccess, onError)
                it!!.removeAllChangeListeners()
            }
        })
    }

    /**
     * 获取全部数据
     *
     * @return
     */
    fun findCacheDrafts(): RealmResults<LocalDraftBean> {
        // The newest updateTime comes first. The index passed to removeCacheDraft refers to this
        // order.
        return realm.where(LocalDraftBean::class.java).findAll().sort("updateTime", Sort.DESCENDING)
    }

    /**
     * 获取全部数据
     *
     * @return
     */
    fun findCacheDraftsAsync(listener: RealmChangeListener<RealmResults<LocalDraftBean>>) {
        // The results stay live, so the listener fires on every later change until it is removed.
        realm.where(LocalDraftBean::class.java).findAllAsync().addChangeListener(
            listener
        )
    }

    /**
     * Reading realm here opens the instance first if no earlier call has done so.
     */
    fun release() {
        if (realm != null) {
            realm.close()
        }
    }
}
