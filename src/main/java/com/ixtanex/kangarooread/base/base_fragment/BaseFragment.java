/*
 * Wraps each subclass screen in a vertical container, optionally topped by a shared action bar
 * whose title, back button and status-bar padding are configured through abstract hooks. The
 * lifecycle fixes the call order: onAttach caches the Activity, onCreateView builds the views,
 * onViewCreated creates the progress dialog, registers with EventBus and calls initData, and
 * onActivityCreated then calls initView. So subclasses see initData before initView. A progress
 * dialog lives in the child fragment manager, and EventBus registration is released in onDestroy.
 */
package com.ixtanex.kangarooread.base.base_fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.BarUtils;
import com.blankj.utilcode.util.ConvertUtils;
import com.ixtanex.kangarooread.R;
import com.ixtanex.kangarooread.utils.fragment.ProgressDialogFragment;

import org.greenrobot.eventbus.EventBus;

public abstract class BaseFragment extends Fragment implements View.OnClickListener {

    /**
     * Set only when the attached context is an Activity, so it stays null otherwise and before
     * onAttach.
     */
    private Activity mActivity;

    /**
     * Null unless showActionBar returned true, so members that touch it need the bar to be shown.
     */
    protected ViewGroup mActionBar;

    protected ProgressDialogFragment progressDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The container stacks the optional action bar above the subclass layout.
        LinearLayout view = new LinearLayout(getActivity());
        view.setOrientation(LinearLayout.VERTICAL);
        if (showActionBar()) {
            mActionBar = (ViewGroup) LayoutInflater.from(getActivity()).inflate(R.layout.activity_actionbar, null);
            ((TextView) mActionBar.findViewById(R.id.title_t)).setText(TextUtils.isEmpty(getActionBarTitle()) ? "" : getActionBarTitle());
            if (showBackBtn()) {
                mActionBar.findViewById(R.id.back_area).setVisibility(View.VISIBLE);
                mActionBar.findViewById(R.id.back_area).setOnClickListener(v -> {
                    if (getActivity() != null) {
                        getActivity().finish();
                    }
                });
            }
            // Top padding equal to the status bar height keeps the bar's content below the status
            // bar.
            mActionBar.findViewById(R.id.actionbar).setPadding(0, BarUtils.getStatusBarHeight(), 0, 0);
            view.addView(mActionBar);
        }
        // Passing container with attachToRoot false gives the subclass root its layout params
        // without attaching it there, since it is added to the LinearLayout instead.
        view.addView(inflater.inflate(getLayoutId(), container, false));
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        progressDialog = new ProgressDialogFragment();
        // Registration happens here but unregistration happens in onDestroy. A fragment whose view
        // is created twice, for example after returning from the back stack, is still registered
        // and is not registered again.
        if (registerEventbus() && !EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        initData();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getView() != null) {
            // initView receives the LinearLayout wrapper, so subclass lookups search both the
            // action bar and its own layout.
            initView(getView());
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity) {
            mActivity = ActivityUtils.getActivityByContext(context);
        }
    }

    public Activity getCacheActivity() {
        return mActivity;
    }

    protected void setRightImage(int resId) {
        // setCompoundDrawables draws nothing without bounds, so bounds are set to the drawable's
        // minimum size first.
        Drawable drawable = getResources().getDrawable(resId);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        ((TextView) mActionBar.findViewById(R.id.right_t)).setCompoundDrawables(drawable, null, null, null);
        ((TextView) mActionBar.findViewById(R.id.right_t)).setCompoundDrawablePadding(ConvertUtils.dp2px(5));
    }


    /**
     * Called at both register and unregister time, so it must return the same value each time.
     */
    protected abstract boolean registerEventbus();

    protected abstract void initData();

    protected abstract void initView(View root);

    protected abstract String getActionBarTitle();

    protected abstract boolean showActionBar();

    protected abstract boolean showBackBtn();

    protected abstract @LayoutRes
    int getLayoutId();

    /**
     * The isAdded check keeps a second call from showing the same dialog again; any exception from
     * show is discarded, leaving the call a no-op.
     */
    public synchronized void showProgressDialog() {
        try {
            if (progressDialog != null && !progressDialog.isAdded()) {
                progressDialog.show(getChildFragmentManager(), "showProgressDialog");
            }
        } catch (Exception e) {
        }
    }

    public void dismissProgressDialog() {
        try {
            if (progressDialog != null && progressDialog.isAdded()) {
                // The state-loss variant lets dismissal go through even after the host state has
                // been saved.
                progressDialog.dismissAllowingStateLoss();
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters without an isRegistered check, relying on onViewCreated having registered
        // this fragment.
        if (registerEventbus()) {
            EventBus.getDefault().unregister(this);
        }
    }

}
