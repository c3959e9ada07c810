/*
 * Adds presenter lifecycle and the BaseView callbacks on top of CommonActivity. The presenter
 * returned by setPresenter is attached after the content view is built and detached before
 * super.onDestroy. The view callbacks map to toasts, the progress dialog and CommonDialogFragment.
 */
package com.ixtanex.kangarooread.base.base_activity;

import android.app.Activity;
import android.os.Bundle;

import com.ixtanex.kangarooread.base.base_mvp.base_presenter.BasePresenter;
import com.ixtanex.kangarooread.base.base_mvp.base_view.BaseView;
import com.ixtanex.kangarooread.net.entity.ResultStatusBean;
import com.ixtanex.kangarooread.utils.AppUtil;
import com.ixtanex.kangarooread.utils.dialog.CommonDialogFragment;
import com.ixtanex.kangarooread.utils.dialog.DialogContent;

/**
 * 带有MVP的公共Activity
 */
public abstract class CommonMVPActivity<V, T extends BasePresenter<V>> extends CommonActivity implements BaseView {

    protected T mPresenter;

    protected abstract T setPresenter();

    @Override
    public void showToast(String message) {
        AppUtil.showShort(message);
    }

    @Override
    public void showLoading() {
        showProgressDialog();
    }

    @Override
    public void hideLoading() {
        dismissProgressDialog();
    }

    @Override
    public void onError(ResultStatusBean message) {
        // A null result shows no toast.
        if (message != null) {
            AppUtil.showShort(message.getMessage());
        }
    }

    @Override
    public void showDialog(DialogContent content) {
        CommonDialogFragment.newInstance(content).show(getSupportFragmentManager(), "CommonDialogFragment");
    }

    @Override
    public void showDialog(DialogContent content, CommonDialogFragment.OnEnterListener listener) {
        CommonDialogFragment.newInstance(content)
                .setOnEnterListener(listener)
                .show(getSupportFragmentManager(), "CommonDialogFragment");
    }

    @Override
    public void runOnMainThread(Runnable runnable) {
        runOnUiThread(runnable);
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs after super.onCreate, so the presenter attaches once the content view exists.
        // setPresenter must not return null, or attachView throws.
        mPresenter = setPresenter();
        // An unchecked cast: the subclass itself must implement V.
        mPresenter.attachView((V) this);
    }

    @Override
    protected void onDestroy() {
        // Detaching first releases the presenter's view before the activity finishes its own
        // teardown.
        if (mPresenter != null) {
            mPresenter.detachView();
        }
        super.onDestroy();
    }
}
