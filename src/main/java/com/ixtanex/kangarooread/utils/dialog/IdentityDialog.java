/*
 * Prompts for identity verification with a single ok button that opens the identification screen
 * for the registration item in a PayCourseContent. newInstance puts the content in the arguments,
 * onCreateView wires the button, and onActivityCreated reads the content back. show adds the
 * fragment through a transaction that tolerates saved state.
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
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.ixtanex.kangarooread.R;
import com.ixtanex.kangarooread.utils.IntentHelper;
import com.ixtanex.kangarooread.utils.Logs;

import java.lang.reflect.Field;

public class IdentityDialog extends DialogFragment implements View.OnClickListener {
    private PayCourseContent mDialogContent;

    private TextView mOk;

    public IdentityDialog() {
    }


    public static IdentityDialog newInstance(PayCourseContent content) {
        Bundle args = new Bundle();
        args.putSerializable("DIALOG_CONTNET", content);
        IdentityDialog dialog = new IdentityDialog();
        dialog.setArguments(args);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_identity, null);
        initView(view);
        return view;
    }

    private void initView(View view) {
        mOk = view.findViewById(R.id.ok);
        mOk.setOnClickListener(this);
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mDialogContent = (PayCourseContent) getArguments().getSerializable("DIALOG_CONTNET");
    }

    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // Only the width is forced to match parent and no translucent bar flags are set; tapping
        // outside cancels.
        Dialog dialog = new Dialog(getActivity(), R.style.CustomPushDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setContentView(R.layout.dialog_identity);
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.CENTER;
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);
        return dialog;
    }


    @Override
    public void show(FragmentManager manager, String tag) {
        // Same reflective show as the other dialogs: it marks the fragment as shown and not
        // dismissed, then commits with state loss allowed, logging any failure.
        try {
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


    @Override
    public void onClick(View v) {
        switch (v.getId() ) {
            case R.id.ok :
                // The dialog has no cancel button, so leaving without verifying takes an outside
                // tap or back.
                IntentHelper.showIdentificationActivity(getContext(),mDialogContent.getCollegeRegisterItemId());
                dismissAllowingStateLoss();
                break;
        }
    }

}
