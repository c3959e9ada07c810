/*
 * Frames any layout inside a shared dialog shell with a close button. newInstance stores the body
 * layout id in the arguments, onCreateView inflates the shell and wires close, and
 * onActivityCreated inflates the stored layout into rl_Body. Closing or tapping outside dismisses
 * without any callback.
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

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.ixtanex.kangarooread.R;

public class SimpleDialogFragment extends DialogFragment implements View.OnClickListener {
    private View close;
    private ViewGroup rl_Body;

    public SimpleDialogFragment() {
    }


    public static SimpleDialogFragment newInstance(int bodyLayout) {
        Bundle args = new Bundle();
        args.putInt("DIALOG_CONTNET", bodyLayout);
        SimpleDialogFragment fragment = new SimpleDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_simple_content, null);
        initView(view);
        return view;
    }




    private void initView(View view) {
        close = view.findViewById(R.id.close_dialog);
        close.setOnClickListener(this);
        rl_Body = view.findViewById(R.id.rl_Body);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A missing argument reads as 0, which is not a layout id that inflate can load.
        int res = getArguments().getInt("DIALOG_CONTNET");
        // Inflated with no parent, so the root layout params from the body's XML are dropped and
        // rl_Body applies its defaults.
        rl_Body.addView(LayoutInflater.from(getActivity()).inflate(res,null));
    }

    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), R.style.CustomPushDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setContentView(R.layout.dialog_simple_content);
        // Only the width is forced to match parent; the height stays as the style gives it.
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.CENTER;
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);
        return dialog;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.close_dialog:
                dismissAllowingStateLoss();
                break;
        }
    }
}
