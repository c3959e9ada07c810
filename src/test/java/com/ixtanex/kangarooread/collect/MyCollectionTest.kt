package com.ixtanex.kangarooread.collect

import com.ixtanex.kangarooread.base.BaseApplication
import com.ixtanex.kangarooread.collect.activity.MyCollectionActivity
import com.ixtanex.kangarooread.home.entity.UserBean
import com.ixtanex.kangarooread.net.Urls
import com.ixtanex.kangarooread.testing.AppTest
import com.ixtanex.kangarooread.utils.IntentHelper
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** My collections: the collected books the backend serves, under the books tab. */
// a tall screen: the placeholder layouts stack many views above the lists
@Config(qualifiers = "h2000dp")
class MyCollectionTest : AppTest() {

    @Before
    fun signIn() {
        // Runs before each test, so the collection requests carry user 7 and its token.
        BaseApplication.getInstance().setUser(UserBean().apply { id = 7; token = "tk-7" })
    }

    @Test
    fun myCollectionsListTheServedBooks() {
        // Two books with empty covers; rows must still show their titles.
        backend.setData(Urls.GET_BOOK_COLLECT_LIST, """[{"id":31,"bookId":31,"saleTitle":"猜猜我有多爱你","coverPicture":"","status":1},
            {"id":32,"bookId":32,"saleTitle":"逃家小兔","coverPicture":"","status":1}]""")
        val app: android.app.Application = RuntimeEnvironment.getApplication()
        IntentHelper.showMyCollectionActivity(app)
        val activity = open(MyCollectionActivity::class.java)
        // Waits for the second title, so both rows are bound before the texts are read.
        waitUntil { visibleTexts(activity).contains("逃家小兔") }
        val texts = visibleTexts(activity)
        assertTrue(texts.toString(), texts.containsAll(listOf("我的收藏", "绘本", "文章", "猜猜我有多爱你")))
        // the first page of the collection is asked for
        assertTrue(backend.getRequests(Urls.GET_BOOK_COLLECT_LIST)[0].jsonBody().getIntValue("pageNum") == 1)
    }
}
