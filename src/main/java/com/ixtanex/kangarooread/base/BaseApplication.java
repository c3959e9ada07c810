package com.ixtanex.kangarooread.base;

import android.app.Application;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.blankj.utilcode.util.Utils;
import com.dravaren.vtxtdevicesdk.Bean.WifiItem;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.ixtanex.kangarooread.R;
import com.ixtanex.kangarooread.home.entity.UserBean;
import com.ixtanex.kangarooread.utils.Constants;
import com.ixtanex.kangarooread.utils.Logs;
import com.ixtanex.kangarooread.utils.sharedpreference.SpUtils;
import com.qiyukf.nimlib.sdk.StatusBarNotificationConfig;
import com.qiyukf.unicorn.api.UICustomization;
import com.qiyukf.unicorn.api.Unicorn;
import com.qiyukf.unicorn.api.YSFOptions;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.socialize.PlatformConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import io.flutter.embedding.engine.FlutterEngineGroup;
import io.realm.Realm;

/**
 * The application: SDK set-up and the session state every screen reads (signed-in user, token,
 * session id, share id, location, pending payment).
 */
public class BaseApplication extends Application {

    // storage keys of the signed-in user
    private static final String KEY_USER = "USER";
    private static final String KEY_TOKEN = "TOKEN";

    /**
     * Null until onCreate runs; getInstance returns this field.
     */
    public static BaseApplication instance;

    // The signed-in user; an empty bean when signed out. Kotlin callers read and assign this field
    // (ContextWrapper.getUser() takes the getter name), and the accessors below store what they
    // find assigned.
    public UserBean user;
    /**
     * Compared by identity: any other bean, even an empty one, counts as signed in.
     */
    private final UserBean signedOut = new UserBean();
    // the bean last written to storage
    private UserBean saved;
    /**
     * Empty while signed out; sync clears it whenever user is the signed-out bean.
     */
    private String token = "";
    /**
     * A fresh random id for every process start.
     */
    private String session = UUID.randomUUID().toString();
    private int shareId = 0;
    private FlutterEngineGroup engineGroup;
    private YSFOptions ysfOptions;

    // payment in progress, read by the payment result routing
    public Constants.PAYMENT paymentType;
    public int orderId;
    // customer-service hours text (CONFIG_DETAIL_INFO queryType 2)
    public String customServiceTime = "";
    public String city = "";
    public double latitude;
    public double longitude;
    // Wi-Fi list last read from the reading device
    public List<WifiItem> wifiList = new ArrayList<>();

    public static BaseApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first so code run during the set-up below can reach getInstance.
        instance = this;
        // utilcode's helpers (ActivityUtils, Utils.getApp) follow this application
        Utils.init(this);
        // Restored before buildOptions, which reads the user's avatar.
        restoreUser();
        initImageLoader();
        Realm.init(this);
        UMConfigure.preInit(this, "", "");
        PlatformConfig.setWeixin("", "");
        ysfOptions = buildOptions();
        Unicorn.config(this, "", ysfOptions, null);
        engineGroup = new FlutterEngineGroup(this);
    }

    // Fresco needs its native pipeline; a host without it still starts
    private void initImageLoader() {
        try {
            Fresco.initialize(this);
        } catch (Throwable e) {
            Logs.loge("BaseApplication", "Fresco init failed: " + e);
        }
    }

    private void restoreUser() {
        String json = SpUtils.getString(this, KEY_USER, "");
        token = SpUtils.getString(this, KEY_TOKEN, "");
        // Stays signed out when nothing is stored, or when the JSON is unreadable or parses to
        // null.
        user = signedOut;
        if (!TextUtils.isEmpty(json)) {
            try {
                UserBean u = JSON.parseObject(json, UserBean.class);
                if (u != null) user = u;
            } catch (Exception e) {
                Logs.loge("BaseApplication", "stored user unreadable: " + e);
            }
        }
        // A stored token without a readable user is dropped.
        if (user == signedOut) token = "";
        // Marks the restored bean as written, so the first sync stores nothing.
        saved = user;
    }

    /**
     * Writes a newly assigned user (and its token) to storage, or clears it after sign-out.
     */
    private void sync() {
        // Kotlin callers may assign null to the public field; it is taken as sign-out.
        if (user == null) user = signedOut;
        // Identity check: edits inside the bean already saved are not written until another bean
        // is assigned.
        if (user == saved) return;
        // marked first: serialising the bean reads isLogin() again (UserBean.getSubStatus)
        saved = user;
        if (user == signedOut) {
            token = "";
            SpUtils.deleShare(this, KEY_USER);
            SpUtils.deleShare(this, KEY_TOKEN);
        } else {
            // a bean without a token (user info refresh) keeps the current one
            String t = !TextUtils.isEmpty(user.getToken()) ? user.getToken()
                    : (user.getAccountVo() != null && !TextUtils.isEmpty(user.getAccountVo().getToken()) ? user.getAccountVo().getToken() : token);
            // Order: the bean's own token, then accountVo's, then the current one.
            token = t == null ? "" : t;
            // Copies the chosen token into the bean so the stored JSON carries it.
            if (TextUtils.isEmpty(user.getToken())) user.setToken(token);
            SpUtils.putString(this, KEY_USER, JSON.toJSONString(user));
            SpUtils.putString(this, KEY_TOKEN, token);
        }
    }

    public boolean isLogin() {
        sync();
        return user != signedOut;
    }

    /**
     * Syncs first, so a bean assigned straight to the field is stored before it is returned.
     */
    public UserBean getUser_2() {
        sync();
        return user;
    }

    public UserBean getUser2() {
        return getUser_2();
    }

    /**
     * Stores the user; null signs out.
     */
    public void setUser(UserBean u) {
        user = u == null ? signedOut : u;
        sync();
    }

    public String getToken() {
        sync();
        return token;
    }

    public String getSession() {
        return session;
    }

    // a new session id for this app start
    public void setSession() {
        session = UUID.randomUUID().toString();
    }

    public int getShareId() {
        return shareId;
    }

    public void setShareId(int shareId) {
        this.shareId = shareId;
    }

    // A/B test: abFlag 1 is the trial group
    public boolean isTestA() {
        // isLogin syncs first, so user is non-null when abFlag is read.
        return isLogin() && user.getAbFlag() == 1;
    }

    public FlutterEngineGroup getEngineGroup() {
        // Only null when called before onCreate.
        if (engineGroup == null) {
            engineGroup = new FlutterEngineGroup(this);
        }
        return engineGroup;
    }

    private YSFOptions buildOptions() {
        YSFOptions options = new YSFOptions();
        options.isPullMessageFromServer = true;
        options.statusBarNotificationConfig = new StatusBarNotificationConfig();
        options.uiCustomization = new UICustomization();
        // A signed-in user is expected to carry an accountVo; the avatar is read from it.
        options.uiCustomization.rightAvatar = isLogin() ? user.getAccountVo().getAvatar() : "";
        return options;
    }

    /**
     * Refreshes the customer-service options after sign-in (the user's avatar).
     */
    public void updateOptions() {
        if (ysfOptions == null) {
            ysfOptions = buildOptions();
        }
        if (ysfOptions.uiCustomization == null) {
            ysfOptions.uiCustomization = new UICustomization();
        }
        // Same avatar rule as buildOptions: empty after sign-out.
        ysfOptions.uiCustomization.rightAvatar = isLogin() ? user.getAccountVo().getAvatar() : "";
        Unicorn.updateOptions(ysfOptions);
    }

    /**
     * Badge of a role (same table as the benefit page: 2 and 3 cross over).
     */
    public int getRoleImage(int role) {
        // For example, role 2 shows ic_role_3 and role 3 shows ic_role_2. 0 and any other unknown
        // role show ic_role_4.
        switch (role) {
            case 1:
                return R.mipmap.ic_role_1;
            case 2:
                return R.mipmap.ic_role_3;
            case 3:
                return R.mipmap.ic_role_2;
            default:
                return R.mipmap.ic_role_4;
        }
    }

    /**
     * Name of a role, as UserBean.getRoleName.
     */
    public String getRoleName(int role) {
        // Role 1 and any unknown role read as 会员.
        switch (role) {
            case 2:
                return "推广人";
            case 3:
                return "阅读分会";
            case 4:
                return "服务中心";
            default:
                return "会员";
        }
    }
}
