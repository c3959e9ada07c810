/*
 * Wraps four cloud account requests and one frame encoder used by the Bluetooth configurator. Each
 * request method takes the shared service from ApiClient, runs the call on the io scheduler and
 * delivers the reply on the Android main thread. It then turns the reply into a single callback:
 * code 0 with usable data gives onSuccess, a non-zero code is passed through to onFail, and an
 * error signalled by the request gives onFail(2). splitIntoFrames is string work with no shared
 * state, turning the SSID, password and bind id into hex frames that WifiConfigurator writes over
 * BLE.
 */
package app.device;

import app.vtxt.sdk.api.ApiClient;

import com.dravaren.bluetooth.vtxtdevicesdk.utils.ByteUtils;
import com.dravaren.vtxtdevicesdk.Bean.BindIdBean;
import com.dravaren.vtxtdevicesdk.Bean.DeviceInfoBean;
import com.dravaren.vtxtdevicesdk.Bean.LoginBean;
import com.dravaren.vtxtdevicesdk.Bean.LoginReqBody;
import com.dravaren.vtxtdevicesdk.Bean.OpenIdBean;
import com.dravaren.vtxtdevicesdk.Callback.IVTGetBindIdListener;
import com.dravaren.vtxtdevicesdk.Callback.IVTGetOpenIdListener;
import com.dravaren.vtxtdevicesdk.Callback.IVTXTDeviceInfoListener;
import com.dravaren.vtxtdevicesdk.Callback.IVTXTLoginListener;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * 云账户接口管理
 */
public class CloudAccountApi {
    /**
     * Frame payload size in hex characters, not bytes: 24 characters carry the 12 bytes per frame
     * that splitIntoFrames divides by when counting frames.
     */
    private static final int BLE_MSG_MAX_LEN = 24;

    /**
     * Fetches the bind id that WifiConfigurator.configNetwork puts into the config frames. A
     * code-0 reply whose data or bind id is missing is reported as 306 instead of passing null, so
     * onSuccess only ever receives the string form of a present bind id.
     */
    public void getBindId2(String appKey, String appSecret, final  IVTGetBindIdListener callback) {
        ApiClient.getInstance().getService()
                .getBindId(appSecret, appKey)//发起请求
                .subscribeOn(Schedulers.io()) //线程调度器,io线程代表数据读取、写入线程
                .observeOn(AndroidSchedulers.mainThread()) //事件的消费者,Android主线程
                .subscribe(new Observer<BindIdBean>() {

                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(BindIdBean apiResult) {
                        if(apiResult.getCode() == 0){
                            if (apiResult.getData() == null || apiResult.getData().getBindId() == null) {
                                if (callback != null) callback.onFail(306);
                            } else if (callback != null) callback.onSuccess(apiResult.getData().getBindId().toString());
                        }else {
                            if (callback != null) callback.onFail(apiResult.getCode());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Any error signalled by the request collapses to code 2, and the
                        // Throwable itself is discarded, so listeners cannot tell network failures
                        // apart.
                        if (callback != null) callback.onFail(2);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Builds frames of the form 5948, frame count, 1-based frame index, every item's byte length,
     * then up to 12 bytes of the joined data. The length block is repeated in every frame, so each
     * frame carries the full layout. Example: items of 3, 8 and 10 bytes give 21 bytes and
     * ceil(21/12) = 2 frames; frame 1 carries hex characters 0 to 24 and frame 2 characters 24 to
     * 42. An empty input list yields no frames.
     */
    public List<String> splitIntoFrames(List<String> input) {
        StringBuilder data = new StringBuilder();
        StringBuilder cfgLen = new StringBuilder();
        List<String> frames = new ArrayList<>();

        int totalDataLen = 0;
        for(int i = 0; i <input.size();++i) {
            String dataHexs = ByteUtils.stringToHex(input.get(i));
            data.append(dataHexs);

            // Dividing by two counts bytes, taking two hex characters per byte; the same count
            // goes into the length block and into totalDataLen, which sizes the frame count.
            int itemLen = dataHexs.length()/2;
            String itemLenHexs = ByteUtils.intToHex(itemLen);
            cfgLen.append(itemLenHexs);
            totalDataLen += itemLen;
        }

        //按每帧12字节数据切分
        int frameCnt = (int)Math.ceil(totalDataLen/12f);
        // The float division is what lets ceil round up: 13 bytes give 2 frames, whereas integer
        // division 13/12 would give 1 and drop the last byte.
        String frameCntHex = ByteUtils.intToHex(frameCnt);
        int maxIdx  = data.length() - 1;
        for(int i =0; i<frameCnt;++i) {
            StringBuilder frameInfo = new StringBuilder();
            frameInfo.append("5948")
                    .append(frameCntHex)
                    .append(ByteUtils.intToHex(i+1))
                    .append(cfgLen);

            // Each frame takes the next 24 hex characters of the joined data; the end is clamped
            // below, so the last frame may carry fewer.
            int startIdx = i*BLE_MSG_MAX_LEN;
            int endIdx = (i + 1)*BLE_MSG_MAX_LEN;

            // With frameCnt derived from this same data, i*24 stays below totalDataLen*2 for every
            // frame index, so startIdx does not reach maxIdx in practice.
            if(startIdx > maxIdx) {
                startIdx = maxIdx;
            }
            if(endIdx > data.length()) {
                endIdx = data.length();
            }

            frameInfo.append(data.substring(startIdx, endIdx));
            frames.add(frameInfo.toString());
        }

        return frames;
    }

    /**
     * On code 0 the payload goes straight to onSuccess with no null check, unlike the bind id,
     * open id and login calls, so the listener may receive null data.
     */
    public void getDeviceInfo(String appKey, String appSecret, final IVTXTDeviceInfoListener callback){
        ApiClient.getInstance().getService()
                .getDeviceInfo(appSecret, appKey)//发起请求
                .subscribeOn(Schedulers.io()) //线程调度器,io线程代表数据读取、写入线程
                .observeOn(AndroidSchedulers.mainThread()) //事件的消费者,Android主线程
                .subscribe(new Observer<DeviceInfoBean>() {

                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(DeviceInfoBean apiResult) {
                        if(apiResult.getCode() == 0){
                            if (callback != null) callback.onSuccess(apiResult.getData());
                        }else {
                            if (callback != null) callback.onFail(apiResult.getCode());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (callback != null) callback.onFail(2);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * On code 0 a missing data object is reported as 306, but a present object whose open id is
     * null is still passed to onSuccess. With a null callback the reply is dropped.
     */
    public void getOpenId2(String appKey, String appSecret, final IVTGetOpenIdListener callback){
        ApiClient.getInstance().getService()
                .getOpenId(appSecret, appKey)//发起请求
                .subscribeOn(Schedulers.io()) //线程调度器,io线程代表数据读取、写入线程
                .observeOn(AndroidSchedulers.mainThread()) //事件的消费者,Android主线程
                .subscribe(new Observer<OpenIdBean>() {

                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(OpenIdBean openIdBean) {

                        if(openIdBean.getCode() == 0){
                            if(callback != null){
                                if(openIdBean.getData() == null){
                                    callback.onFail(306);
                                }else {
                                    callback.onSuccess(openIdBean.getData().getOpenId());
                                }
                            }
                        }else {
                            if (callback != null) callback.onFail(openIdBean.getCode());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (callback != null) callback.onFail(2);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Sends the app key and secret in a request body with encryption turned off, and hands the
     * token from the reply to onSuccess; a code-0 reply without data gives 306.
     */
    public void login(String appKey, String appSecret, final IVTXTLoginListener callback){

        LoginReqBody loginReqBody = new LoginReqBody();
        loginReqBody.setAppKey(appKey);
        loginReqBody.setAppSecret(appSecret);
        loginReqBody.setEncrypt(false);

        ApiClient.getInstance().getService()
                .login(loginReqBody)//发起请求
                .subscribeOn(Schedulers.io()) //线程调度器,io线程代表数据读取、写入线程
                .observeOn(AndroidSchedulers.mainThread()) //事件的消费者,Android主线程
                .subscribe(new Observer<LoginBean>() {

                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(LoginBean apiResult) {
                        if(apiResult.getCode() == 0){
                            if (apiResult.getData() == null) {
                                if (callback != null) callback.onFail(306);
                            } else if (callback != null) callback.onSuccess(apiResult.getData().getToken());
                        }else {
                            if (callback != null) callback.onFail(apiResult.getCode());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (callback != null) callback.onFail(2);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }
}
