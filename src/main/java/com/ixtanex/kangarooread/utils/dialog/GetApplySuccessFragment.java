/*
 * Displays the two rule texts from a GetApplyContent in a full-screen dialog with an invite action
 * and a close area. newInstance stores the content in the arguments, onCreateView inflates the
 * layout and wires the clicks, and onActivityCreated fills the max and min texts once the view
 * exists. Inviting or tapping the root calls the matching listener method, when one is set, and
 * then dismisses.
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
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.ixtanex.kangarooread.R;

import java.util.Objects;

public class GetApplySuccessFragment extends DialogFragment implements View.OnClickListener {
    private OnEnterListener onEnterListener;
    private View mInvite;
    private View mClose;
    private View mBody;
    private GetApplyContent mDialogContent;
    private TextView mMax, mMin;


    public GetApplySuccessFragment() {
    }


    public static GetApplySuccessFragment newInstance(GetApplyContent dialogContent) {
        Bundle args = new Bundle();
        args.putSerializable("DIALOG_CONTNET", dialogContent);
        GetApplySuccessFragment fragment = new GetApplySuccessFragment();
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnEnterListener) {
            onEnterListener = (OnEnterListener) context;
        }
    }

    public GetApplySuccessFragment setOnEnterListener(OnEnterListener l) {
        onEnterListener = l;
        return this;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_get_apply_success, null);
        initView(view);
        return view;
    }




    private void initView(View view) {
        mInvite = view.findViewById(R.id.tv_invite);
        mInvite.setOnClickListener(this);
        // The root fills the whole window, so a tap on the area around the body lands here and
        // closes the dialog.
        mClose = view.findViewById(R.id.root);
        mClose.setOnClickListener(this);
        // consumes clicks on the body so they do not reach the closing root view
        mBody = view.findViewById(R.id.fl_parent);
        mBody.setOnClickListener(this);
        mMax = view.findViewById(R.id.tv_max);
        mMin = view.findViewById(R.id.tv_min);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // With no content the two texts keep what the layout defines.
        mDialogContent = (GetApplyContent) getArguments().getSerializable("DIALOG_CONTNET");
        if (mDialogContent != null) {
            mMax.setText(mDialogContent.getRuleContentMax());
            mMin.setText(mDialogContent.getRuleContentMin());
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = new Dialog(Objects.requireNonNull(getActivity()), R.style.CustomPushDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = Objects.requireNonNull(dialog.getWindow());
        window.setContentView(R.layout.dialog_get_apply_success);
        // Outside touches do not cancel, so closing goes through the root's click handler and the
        // listener is told.
        dialog.setCanceledOnTouchOutside(false);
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
        if (v != null) {
            switch (v.getId()) {
                // Both handled cases call the listener before dismissing; fl_parent clicks match
                // no case.
                case R.id.tv_invite:
                    if (onEnterListener != null) {
                        onEnterListener.onClickInvite();
                    }
                    dismissAllowingStateLoss();
                    break;
                case R.id.root:
                    if (onEnterListener != null) {
                        onEnterListener.onClickClose();
                    }
                    dismissAllowingStateLoss();
                    break;
            }
        }
    }


    public interface OnEnterListener {
        void onClickInvite();

        void onClickClose();
    }
}
