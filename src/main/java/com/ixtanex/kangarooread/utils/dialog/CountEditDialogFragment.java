/*
 * Shows a quantity picker for exchanging an item and decides, from the item's type, what
 * confirming does. newInstance stores the ExchangeBean in the arguments. onCreateView wires the
 * confirm and cancel buttons, and onActivityCreated, which runs after the view exists, reads the
 * bean back. On confirm, type 1 hands the count to the listener, while types above 50 are checked
 * against stock and points before the exchange screen opens.
 */
package com.ixtanex.kangarooread.utils.dialog;

import android.app.Dialog;
import android.os.Build;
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
import androidx.fragment.app.FragmentManager;

import com.ixtanex.kangarooread.R;
import com.ixtanex.kangarooread.components.CountEditView;
import com.ixtanex.kangarooread.components.CustomButton;
import com.ixtanex.kangarooread.member.entity.ExchangeBean;
import com.ixtanex.kangarooread.utils.AppUtil;
import com.ixtanex.kangarooread.utils.IntentHelper;
import com.ixtanex.kangarooread.utils.Logs;

import java.lang.reflect.Field;
import java.util.Objects;

/**
 * 控制兑换时数量
 */

public class CountEditDialogFragment extends DialogFragment implements View.OnClickListener {
    /**
     * Set only through setOnEnterListener; a fragment recreated by the system gets the empty
     * constructor, so this starts null again.
     */
    private OnEnterListener onEnterListener;
    private CustomButton mButton;
    private CountEditView mCountEdit;
    private View mCancel;

    private ExchangeBean exchangeBean;

    public CountEditDialogFragment() {
    }

    /**
     * The bean travels in the arguments under "DIALOG_CONTNET", and onActivityCreated must read it
     * back with the same spelling.
     */
    public static CountEditDialogFragment newInstance(ExchangeBean bean) {
        Bundle args = new Bundle();
        args.putSerializable("DIALOG_CONTNET", bean);
        CountEditDialogFragment fragment = new CountEditDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_count_edit, null);
        initView(view);
        return view;
    }

    private void initView(View view) {
        mCountEdit = view.findViewById(R.id.edit_count);
        mButton = view.findViewById(R.id.confirm_btn);
        mButton.setOnClickListener(this);
        mCancel = view.findViewById(R.id.cancel);
        mCancel.setOnClickListener(this);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        exchangeBean = (ExchangeBean) getArguments().getSerializable("DIALOG_CONTNET");
        // Only type 1 gets a cap of 999; other types keep whatever limit CountEditView starts
        // with.
        if (exchangeBean.getType() == 1) {
            mCountEdit.setMaxCount(999);
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = new Dialog(Objects.requireNonNull(getActivity()), R.style.CustomPushDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = Objects.requireNonNull(dialog.getWindow());
        window.setContentView(R.layout.dialog_count_edit);
        dialog.setCanceledOnTouchOutside(true);
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.gravity = Gravity.CENTER;
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        dialogWindow.setAttributes(lp);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            dialogWindow.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            dialogWindow.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
        return dialog;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.confirm_btn:
                // Type 1 neither validates nor dismisses, so the listener decides what follows;
                // types 2 to 50 and below 1 have no effect.
                int count = mCountEdit.getCount();
                if (exchangeBean.getType() == 1) {
                    if (onEnterListener!=null){
                        onEnterListener.onClickOk(count);
                    }
                } else if (exchangeBean.getType() > 50) {
                    // Stock is checked before points. Example: count 3 at 100 points each needs
                    // 300, so with a total of 250 the points message shows and the dialog stays
                    // open.
                    if (count>exchangeBean.getLeftStock()){
                        AppUtil.showShort("库存不足");
                    }else if (count*exchangeBean.getPoints()>exchangeBean.getTotalPoints()){
                        AppUtil.showShort("积分不足");
                    }else {
                        // Dismisses first, then starts the exchange screen with the bean and the
                        // chosen count.
                        dismissAllowingStateLoss();
                        IntentHelper.showExchangeEntityActivity(getContext(),exchangeBean,count);
                    }
                }
                break;
            case R.id.cancel:
                dismissAllowingStateLoss();
                break;
        }
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        try {
            // Sets DialogFragment's private mDismissed to false and mShownByMe to true by
            // reflection. It then commits the add with state loss allowed, so showing after the
            // host saved its state does not throw. If a field lookup or anything else throws, the
            // error is only logged and nothing appears.
            Field field = getClass().getSuperclass().getDeclaredField("mDismissed");
            field.setAccessible(true);
            field.set(this, false);
            field = getClass().getSuperclass().getDeclaredField("mShownByMe");
            field.setAccessible(true);
            field.set(this, true);
            manager.beginTransaction().add(this, tag).commitAllowingStateLoss();
        } catch (Throwable e) {
            Logs.loge("debug", e.toString());
        }
    }


    /**
     * Returns this so it can be chained after newInstance.
     */
    public CountEditDialogFragment setOnEnterListener(OnEnterListener l) {
        onEnterListener = l;
        return this;
    }

    public interface OnEnterListener {
        void onClickOk(int count);
    }

}
