package com.ixtanex.kangarooread.base;

import android.app.Application;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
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

    public static BaseApplication instance;

    private UserBean user;
    private String token = "";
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
        instance = this;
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
        if (!TextUtils.isEmpty(json)) {
            try {
                user = JSON.parseObject(json, UserBean.class);
            } catch (Exception e) {
                user = null;
            }
        }
    }

    public boolean isLogin() {
        return user != null;
    }

    /**
     * Signed-out callers get an empty bean, so reading fields never fails.
     */
    public UserBean getUser() {
        return user != null ? user : new UserBean();
    }

    public UserBean getUser_2() {
        return getUser();
    }

    public UserBean getUser2() {
        return getUser();
    }

    /**
     * Stores and persists the user; a bean without a token keeps the current one. null signs out.
     */
    public void setUser(UserBean u) {
        if (u == null) {
            user = null;
            token = "";
            SpUtils.deleShare(this, KEY_USER);
            SpUtils.deleShare(this, KEY_TOKEN);
            return;
        }
        String t = !TextUtils.isEmpty(u.getToken()) ? u.getToken()
                : (u.getAccountVo() != null && !TextUtils.isEmpty(u.getAccountVo().getToken()) ? u.getAccountVo().getToken() : token);
        token = t == null ? "" : t;
        if (TextUtils.isEmpty(u.getToken())) {
            u.setToken(token);
        }
        user = u;
        SpUtils.putString(this, KEY_USER, JSON.toJSONString(u));
        SpUtils.putString(this, KEY_TOKEN, token);
    }

    public String getToken() {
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
        return isLogin() && getUser().getAbFlag() == 1;
    }

    public FlutterEngineGroup getEngineGroup() {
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
        options.uiCustomization.rightAvatar = isLogin() ? getUser().getAccountVo().getAvatar() : "";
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
        ysfOptions.uiCustomization.rightAvatar = isLogin() ? getUser().getAccountVo().getAvatar() : "";
        Unicorn.updateOptions(ysfOptions);
    }

    /**
     * Badge of a role (same table as the benefit page: 2 and 3 cross over).
     */
    public int getRoleImage(int role) {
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
