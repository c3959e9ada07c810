// Stand-in for the vendor cloud SDK (not a public library): the cloud calls, as Rx Observables.
package app.vtxt.sdk.api;

import com.dravaren.vtxtdevicesdk.Bean.BindIdBean;
import com.dravaren.vtxtdevicesdk.Bean.DeviceInfoBean;
import com.dravaren.vtxtdevicesdk.Bean.LoginBean;
import com.dravaren.vtxtdevicesdk.Bean.LoginReqBody;
import com.dravaren.vtxtdevicesdk.Bean.OpenIdBean;

import io.reactivex.Observable;

public interface ApiService {
    Observable<BindIdBean> getBindId(String appSecret, String appKey);

    Observable<DeviceInfoBean> getDeviceInfo(String appSecret, String appKey);

    Observable<OpenIdBean> getOpenId(String appSecret, String appKey);

    Observable<LoginBean> login(LoginReqBody body);
}
