/*
 * A full-screen dialog that asks the signed-in user to bind WeChat. onCreateView inflates the
 * layout, and initView wires three of its views. The outer root closes the dialog, the body
 * swallows taps, and the bind button starts a WeChat platform-info request through the Umeng share
 * API. onCreateDialog builds the borderless, full-screen, translucent window that hosts this view.
 */
package com.ixtanex.kangarooread.utils.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.ixtanex.kangarooread.R;
import com.ixtanex.kangarooread.base.BaseApplication;
import com.ixtanex.kangarooread.base.base_activity.BaseActivity;
import com.ixtanex.kangarooread.base.base_activity.BaseFlutterActivity;
import com.ixtanex.kangarooread.utils.AppUtil;
import com.ixtanex.kangarooread.utils.login.MyUMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Objects;

public class BindWechatFragment extends DialogFragment {

    /**
     * mClose is the layout's full-screen root, so any tap outside the body lands on it and closes
     * the dialog.
     */
    private View mBody,mClose,mBind;


    public static BindWechatFragment newInstance() {
        BindWechatFragment fragment = new BindWechatFragment();
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_bind_wechat, null);
        initView(view);
        return view;
    }

    private void initView(View view) {
        mClose = view.findViewById(R.id.root);
        mBody = view.findViewById(R.id.body);
        mBind = view.findViewById(R.id.bind);
        mClose.setOnClickListener(v->{
            dismissAllowingStateLoss();
        });
        // An empty listener makes the body clickable, so taps on it are consumed and never reach
        // the root's close listener.
        mBody.setOnClickListener(v->{
        });
        mBind.setOnClickListener(v->{
            // When signed out, the tap does nothing and the dialog stays open.
            if (!BaseApplication.getInstance().isLogin()) {
                return;
            }
            // Only an account with an empty union id enters this flow; if the union id is already
            // set, the tap does nothing. The dialog is dismissed before the check. The toast
            // appears both when WeChat is missing and when the host is neither a BaseActivity nor
            // a BaseFlutterActivity.
            if (BaseApplication.getInstance().getUser_2().getAccountVo().getUnionId().isEmpty()) {
                dismissAllowingStateLoss();
                if (UMShareAPI.get(Objects.requireNonNull(getContext())).isInstall(getActivity(), SHARE_MEDIA.WEIXIN)
                        && (getActivity() instanceof BaseActivity || getActivity() instanceof BaseFlutterActivity)) {
                    UMShareAPI.get(Objects.requireNonNull(getContext())).getPlatformInfo(getActivity(), SHARE_MEDIA.WEIXIN, new MyUMAuthListener(getActivity(),false));
                } else {
                    AppUtil.showShort("请先安装微信");
                }
            }

        });
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = new Dialog(Objects.requireNonNull(getActivity()), R.style.CustomPushDialog);//这里注意把自己的Dialog Style传进去
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = Objects.requireNonNull(dialog.getWindow());
        window.setContentView(R.layout.dialog_bind_wechat);
        // The window fills the screen, so there is no outside area to tap; closing relies on the
        // root's click listener or the back key.
        dialog.setCanceledOnTouchOutside(false);
        Window mWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = mWindow.getAttributes();
        lp.gravity = Gravity.CENTER;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        mWindow.setAttributes(lp);
        // Translucent status and navigation flags let the full-screen window draw behind the
        // system bars.
        mWindow.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        mWindow.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION, WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        return dialog;
    }
}
