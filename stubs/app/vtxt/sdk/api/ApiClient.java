// Stand-in for the vendor cloud SDK (not a public library): the vendor cloud cannot be reached.
// Each call is recorded (getCalls) and answered from the answers a test or the start sets;
// a call with no answer set fails with an IOException, as an unreachable cloud would.
package app.vtxt.sdk.api;

import com.dravaren.vtxtdevicesdk.Bean.BindIdBean;
import com.dravaren.vtxtdevicesdk.Bean.DeviceInfoBean;
import com.dravaren.vtxtdevicesdk.Bean.LoginBean;
import com.dravaren.vtxtdevicesdk.Bean.LoginReqBody;
import com.dravaren.vtxtdevicesdk.Bean.OpenIdBean;

import io.reactivex.Observable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

public class ApiClient {
    private static final ApiClient INSTANCE = new ApiClient();

    private volatile BindIdBean bindIdAnswer;
    private volatile DeviceInfoBean deviceInfoAnswer;
    private volatile OpenIdBean openIdAnswer;
    private volatile LoginBean loginAnswer;
    private final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

    private final ApiService service = new ApiService() {
        @Override
        public Observable<BindIdBean> getBindId(String appSecret, String appKey) {
            calls.add("getBindId appSecret=" + appSecret + " appKey=" + appKey);
            return answer(new Callable<BindIdBean>() {
                @Override
                public BindIdBean call() {
                    return bindIdAnswer;
                }
            });
        }

        @Override
        public Observable<DeviceInfoBean> getDeviceInfo(String appSecret, String appKey) {
            calls.add("getDeviceInfo appSecret=" + appSecret + " appKey=" + appKey);
            return answer(new Callable<DeviceInfoBean>() {
                @Override
                public DeviceInfoBean call() {
                    return deviceInfoAnswer;
                }
            });
        }

        @Override
        public Observable<OpenIdBean> getOpenId(String appSecret, String appKey) {
            calls.add("getOpenId appSecret=" + appSecret + " appKey=" + appKey);
            return answer(new Callable<OpenIdBean>() {
                @Override
                public OpenIdBean call() {
                    return openIdAnswer;
                }
            });
        }

        @Override
        public Observable<LoginBean> login(LoginReqBody body) {
            calls.add("login appKey=" + (body == null ? null : body.getAppKey())
                    + " appSecret=" + (body == null ? null : body.getAppSecret()));
            return answer(new Callable<LoginBean>() {
                @Override
                public LoginBean call() {
                    return loginAnswer;
                }
            });
        }
    };

    private static <T> Observable<T> answer(final Callable<T> source) {
        return Observable.defer(new Callable<Observable<T>>() {
            @Override
            public Observable<T> call() throws Exception {
                T value = source.call();
                if (value == null) {
                    return Observable.error(new IOException("the vendor cloud is not reachable here"));
                }
                return Observable.just(value);
            }
        });
    }

    public static ApiClient getInstance() {
        return INSTANCE;
    }

    public ApiService getService() {
        return service;
    }

    // Stand-in answers, set by a test or the start.
    public void setBindIdAnswer(BindIdBean answer) {
        bindIdAnswer = answer;
    }

    public void setDeviceInfoAnswer(DeviceInfoBean answer) {
        deviceInfoAnswer = answer;
    }

    public void setOpenIdAnswer(OpenIdBean answer) {
        openIdAnswer = answer;
    }

    public void setLoginAnswer(LoginBean answer) {
        loginAnswer = answer;
    }

    public void clearAnswers() {
        bindIdAnswer = null;
        deviceInfoAnswer = null;
        openIdAnswer = null;
        loginAnswer = null;
    }

    /** Calls made so far, oldest first, e.g. "getBindId appSecret=.. appKey=..". */
    public List<String> getCalls() {
        synchronized (calls) {
            return new ArrayList<>(calls);
        }
    }

    public void clearCalls() {
        calls.clear();
    }
}
