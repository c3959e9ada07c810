/*
 * Runs every test under BaseApplication as the Robolectric application, so its start-up has run
 * before each test body. The tests reach it through getInstance and check how setting the user
 * changes isLogin and getToken, and what SpUtils stores under "USER" and "TOKEN". They also check
 * that a repeated onCreate restores the stored user, that setSession renews the session, and the
 * abFlag and role lookups. user builds a UserBean with an id, a token and the nickname "u" plus
 * the id.
 */
package com.ixtanex.kangarooread.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.ixtanex.kangarooread.base.BaseApplication;
import com.ixtanex.kangarooread.home.entity.UserBean;
import com.ixtanex.kangarooread.utils.sharedpreference.SpUtils;
import com.qiyukf.unicorn.api.Unicorn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The application's start-up and the session state it keeps: signed-in user, token, session.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class BaseApplicationTest {

    private static UserBean user(int id, String token) {
        UserBean u = new UserBean();
        u.setId(id);
        u.setToken(token);
        u.getAccountVo().setNickname("u" + id);
        return u;
    }

    @Test
    public void startsAndSetsUpTheSdks() {
        BaseApplication app = BaseApplication.getInstance();
        assertNotNull(app);
        // All of these are set up by start-up: Fresco, the engine group, Unicorn options and a
        // session.
        assertTrue(com.facebook.drawee.backends.pipeline.Fresco.hasBeenInitialized());
        assertNotNull(app.getEngineGroup());
        assertNotNull(Unicorn.getOptions());
        assertNotNull(app.getSession());
        // A fresh start is signed out: isLogin is false, and the token is an empty string.
        assertFalse(app.isLogin());
        assertEquals("", app.getToken());
        // signed out: an empty user, never null
        assertEquals(0, app.getUser_2().getId());
    }

    @Test
    public void assignedUserIsSignedInAndStored() {
        BaseApplication app = BaseApplication.getInstance();
        app.user = user(7, "tk-7");
        assertTrue(app.isLogin());
        assertEquals("tk-7", app.getToken());
        assertEquals(7, app.getUser_2().getId());
        // The user is stored as fastjson text under "USER", and the token separately under
        // "TOKEN".
        UserBean stored = JSON.parseObject(SpUtils.getString(app, "USER", ""), UserBean.class);
        assertEquals(7, stored.getId());
        assertEquals("tk-7", SpUtils.getString(app, "TOKEN", ""));
    }

    @Test
    public void userInfoWithoutTokenKeepsTheToken() {
        BaseApplication app = BaseApplication.getInstance();
        app.setUser(user(7, "tk-7"));
        // An update with an empty token keeps the token already held, while its other fields, such
        // as the nickname, replace the old ones.
        UserBean refreshed = user(7, "");
        refreshed.getAccountVo().setNickname("new name");
        app.user = refreshed;
        assertEquals("tk-7", app.getToken());
        assertEquals("new name", app.getUser_2().getAccountVo().getNickname());
    }

    @Test
    public void restoresTheSignedInUserOnStart() {
        BaseApplication app = BaseApplication.getInstance();
        app.setUser(user(9, "tk-9"));
        // The in-memory user is cleared, and the stored values are written, so the next onCreate
        // can only learn the user from the preferences.
        app.user = null;
        // a new start reads what was stored
        SpUtils.putString(app, "USER", JSON.toJSONString(user(9, "tk-9")));
        SpUtils.putString(app, "TOKEN", "tk-9");
        // onCreate is called a second time in the same process to act as a new start.
        app.onCreate();
        assertTrue(app.isLogin());
        assertEquals(9, app.getUser_2().getId());
        assertEquals("tk-9", app.getToken());
    }

    @Test
    public void setUserNullSignsOut() {
        BaseApplication app = BaseApplication.getInstance();
        app.setUser(user(3, "tk-3"));
        // Signing out with null also empties both preference entries, not just the in-memory
        // state.
        app.setUser(null);
        assertFalse(app.isLogin());
        assertEquals("", app.getToken());
        assertEquals("", SpUtils.getString(app, "USER", ""));
        assertEquals("", SpUtils.getString(app, "TOKEN", ""));
    }

    @Test
    public void setSessionMakesANewSession() {
        BaseApplication app = BaseApplication.getInstance();
        String before = app.getSession();
        // Each setSession call yields a session different from the previous one.
        app.setSession();
        assertNotEquals(before, app.getSession());
    }

    @Test
    public void abFlagOneIsTheTrialGroup() {
        BaseApplication app = BaseApplication.getInstance();
        assertFalse(app.isTestA());
        UserBean u = user(1, "t");
        // Only abFlag 1 is asserted to give isTestA true; the signed-out default gives false.
        u.setAbFlag(1);
        app.user = u;
        assertTrue(app.isTestA());
    }

    @Test
    public void roleNames() {
        BaseApplication app = BaseApplication.getInstance();
        // Roles 1 to 4 map to four names. getRoleImage(2) gives ic_role_3, and 0 gives ic_role_4.
        assertEquals("会员", app.getRoleName(1));
        assertEquals("推广人", app.getRoleName(2));
        assertEquals("阅读分会", app.getRoleName(3));
        assertEquals("服务中心", app.getRoleName(4));
        assertEquals(com.ixtanex.kangarooread.R.mipmap.ic_role_3, app.getRoleImage(2));
        assertEquals(com.ixtanex.kangarooread.R.mipmap.ic_role_4, app.getRoleImage(0));
    }
}
