/*
 * Lists exchange codes in a full-screen dialog and lets the user copy any of them. newInstance
 * stores a PresentListDialogContent in the arguments. onCreateView wires the close, cancel and ok
 * buttons, and onActivityCreated then fills the RecyclerView and sets which buttons are visible.
 * Each button calls its listener method, when a listener is set, and dismisses. The listener comes
 * from setOnEnterListener or, when none was set, from a host context implementing OnEnterListener.
 */
package com.ixtanex.kangarooread.utils.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.ixtanex.kangarooread.R;
import com.ixtanex.kangarooread.base.adapter.CommonAdapter;
import com.ixtanex.kangarooread.utils.AppUtil;
import com.ixtanex.kangarooread.utils.Logs;

import java.lang.reflect.Field;
import java.util.Objects;

public class PresentRecordDialog<T> extends DialogFragment implements View.OnClickListener {

    private OnEnterListener onEnterListener;
    private View mCancel;
    private View mOk;
    private View mBtnsParent;

    private RecyclerView list;
    private View mClose;
    public interface OnEnterListener {
        void onClickOk();

        void onClickCancel();
        void onClose();
    }

    @Override
    public void onClick(View v) {
        // Every branch calls the listener first and then dismisses; other ids are ignored.
        switch (v.getId()) {
            case R.id.cancel:
                if (onEnterListener != null) {
                    onEnterListener.onClickCancel();
                }
                dismissAllowingStateLoss();
                break;
            case R.id.ok:

                if (onEnterListener != null) {
                    onEnterListener.onClickOk();
                }
                dismissAllowingStateLoss();
                break;
            case R.id.btn_close:

                if (onEnterListener != null) {
                    onEnterListener.onClose();
                }
                dismissAllowingStateLoss();
                break;
        }
    }


    public PresentRecordDialog() {
    }

    private PresentListDialogContent<T> mDialogContent;

    /**
     * Raw types: the returned dialog's T is not tied to the content's element type, and the
     * adapter renders only String items anyway.
     */
    public static PresentRecordDialog newInstance(PresentListDialogContent dialogContent) {
        Bundle args = new Bundle();
        args.putSerializable("DIALOG_CONTNET", dialogContent);
        PresentRecordDialog fragment = new PresentRecordDialog();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A listener given through setOnEnterListener before show is kept; the host serves only as
        // a fallback.
        if (onEnterListener == null && context instanceof OnEnterListener) {
            onEnterListener = (OnEnterListener) context;
        }
    }

    public PresentRecordDialog setOnEnterListener(OnEnterListener l) {
        onEnterListener = l;
        return this;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_present_record_list, null);
        initView(view);
        return view;
    }




    private void initView(View view) {
        list = view.findViewById(R.id.list);
        mClose = view.findViewById(R.id.btn_close);
        mClose.setOnClickListener(this);


        mCancel = view.findViewById(R.id.cancel);
        mOk = view.findViewById(R.id.ok);
        mCancel.setOnClickListener(this);
        mOk.setOnClickListener(this);
        mBtnsParent = view.findViewById(R.id.rl_btns);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without arguments the list gets no adapter and every button keeps its layout visibility.
        if (getArguments() == null) {
            return;
        }
        mDialogContent = (PresentListDialogContent) getArguments().getSerializable("DIALOG_CONTNET");
        if (mDialogContent!=null) {
                list.setLayoutManager(new LinearLayoutManager(getContext()));
                // convert fills only String items with the code text and registers btn_code for
                // child clicks, so rows for other item types stay as inflated.
                list.setAdapter(new CommonAdapter<T>(R.layout.item_exchange_code, mDialogContent.list) {
                    @Override
                    protected void convert(BaseViewHolder holder, T item) {
                        if (item instanceof String){
                            holder.setText(R.id.tv_code,(String)item).addOnClickListener(R.id.btn_code);
                        }
                    }
                });
                ((CommonAdapter) Objects.requireNonNull(list.getAdapter())).setOnItemChildClickListener((adapter, view, position) -> {
                    switch (view.getId()){
                        case R.id.btn_code:
                            AppUtil.copyString(Objects.requireNonNull(getContext()),adapter.getData().get(position).toString());
                            AppUtil.showShort("已复制");
                            break;
                    }
                });
                // showCloseBtn picks the mode: true shows close and hides the whole rl_btns row,
                // false hides close and shows the row with cancel and ok per their own flags. With
                // the defaults (close false, cancel and ok true) the row shows both buttons.
                mClose.setVisibility(mDialogContent.showCloseBtn?View.VISIBLE:View.GONE);
                mCancel.setVisibility(mDialogContent.showCancelBtn?View.VISIBLE:View.GONE);
                mOk.setVisibility(mDialogContent.showOkBtn?View.VISIBLE:View.GONE);
                mBtnsParent.setVisibility(mDialogContent.showCloseBtn?View.GONE:View.VISIBLE);


        }
    }

    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), R.style.CustomPushDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setContentView(R.layout.dialog_present_record_list);
        // An outside tap cancels without calling any listener method.
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.CENTER;
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
        return dialog;
    }


    @Override
    public void show(FragmentManager manager, String tag) {
        try {
            // Marks the fragment as shown and not dismissed through DialogFragment's private
            // fields, then commits with state loss allowed; a failed lookup is only logged and
            // nothing shows.
            Field field = Objects.requireNonNull(getClass().getSuperclass()).getDeclaredField("mDismissed");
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
}
