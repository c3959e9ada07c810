/*
 * Shows a bottom-anchored input dialog for one text value tied to a coupon id, and hands both to
 * an `OnEnterTextListener` when the user confirms. `newInstance` puts the prefill text and coupon
 * id into the arguments and sets the listener directly. `onCreate` falls back to the host when
 * that listener is missing. `initView` reads the arguments and wires the confirm view to
 * `enterText`. Every way of closing (`dismiss`, `dismissAllowingStateLoss`, cancel) clears focus
 * and hides the soft keyboard before the base class closes the dialog.
 */
package com.ixtanex.kangarooread.utils.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.fragment.app.DialogFragment;

import com.blankj.utilcode.util.KeyboardUtils;
import com.ixtanex.kangarooread.R;

public class TransferCouponFragment extends DialogFragment {

    private AppCompatEditText mInputText;
    private View mEnterText;

    /**
     * May remain null if neither `newInstance` nor the host supplies one; `enterText` then only
     * closes the dialog.
     */
    private OnEnterTextListener onEnterTextListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The parent fragment is checked before the activity, so a nested host wins when both
        // implement the interface.
        if (onEnterTextListener == null) {
            if (getParentFragment() instanceof OnEnterTextListener) {
                onEnterTextListener = (OnEnterTextListener) getParentFragment();
            } else if (getActivity() instanceof OnEnterTextListener) {
                onEnterTextListener = (OnEnterTextListener) getActivity();
            }
        }
    }

    public static TransferCouponFragment newInstance(String s, String couponId, OnEnterTextListener onEnterTextListener) {
        Bundle bundle = new Bundle();
        bundle.putString("text", s);
        bundle.putString("couponId", couponId);
        final TransferCouponFragment fragment = new TransferCouponFragment();
        // The listener lives only in this field, not in the arguments, so a fragment recreated by
        // the system after a configuration change takes it from its host in onCreate.
        fragment.onEnterTextListener = onEnterTextListener;
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the root's XML layout params are not applied; the window
        // size is set in `onStart` instead.
        final View view = LayoutInflater.from(getActivity()).inflate(R.layout.popup_bottom_coupon, null);
        initView(view);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // safety check
        if (getActivity() == null) {
            return;
        }

        final Window window = getDialog().getWindow();

        final DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Width becomes the full display width in pixels and the height keeps whatever the window
        // already has, so the sheet spans the screen edge to edge.
        window.setLayout(displayMetrics.widthPixels, window.getAttributes().height);
        WindowManager.LayoutParams windowParams = window.getAttributes();
        // Dims the content behind the dialog to half strength.
        windowParams.dimAmount = 0.5f;
        window.setAttributes(windowParams);
    }

    private void initView(final View view) {
        mInputText = view.findViewById(R.id.et_coupon_number);
        mEnterText = view.findViewById(R.id.tv_ok);

        final String s = getArguments().getString("text");
        final String couponId = getArguments().getString("couponId");
        if (!TextUtils.isEmpty(s)) {
            mInputText.setText(s);
            // Puts the cursor after the prefilled text, e.g. "abc" gives position 3.
            mInputText.setSelection(s.length());
        }
        mEnterText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // `couponId` was read once from the arguments when the view was built and is
                // passed through unchanged.
                enterText(couponId);
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mInputText.requestFocus();
        // Together with the focus request, this makes the keyboard open as soon as the dialog
        // appears.
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    @Override
    public void dismissAllowingStateLoss() {
        mInputText.clearFocus();
        // `toggleSoftInput` flips the keyboard state, so without this visibility check it would
        // open a hidden keyboard instead of closing it.
        if (KeyboardUtils.isSoftInputVisible(getActivity())) {
            KeyboardUtils.toggleSoftInput();
        }
        super.dismissAllowingStateLoss();
    }

    @Override
    public void dismiss() {
        mInputText.clearFocus();
        if (KeyboardUtils.isSoftInputVisible(getActivity())) {
            KeyboardUtils.toggleSoftInput();
        }
        super.dismiss();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        mInputText.clearFocus();
        if (KeyboardUtils.isSoftInputVisible(getActivity())) {
            KeyboardUtils.toggleSoftInput();
        }
        super.onCancel(dialog);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = new Dialog(getActivity(), R.style.inputDialog);
        final Window window = dialog.getWindow();
        final WindowManager.LayoutParams wl = window.getAttributes();
        // Anchors the dialog to the bottom of the screen, above the keyboard region.
        wl.gravity = Gravity.BOTTOM;
        window.setAttributes(wl);
        return dialog;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            mInputText.setFocusable(true);
            mInputText.setFocusableInTouchMode(true);
            mInputText.requestFocus();
        }
    }

    private void enterText(String couponId) {
        String s = mInputText.getText().toString();
        // Empty input shows a toast and keeps the dialog open without calling the listener.
        if (TextUtils.isEmpty(s)) {
            Toast.makeText(getActivity(), "请填写手机号" ,Toast.LENGTH_SHORT).show();
            return;
        }
        if (null != onEnterTextListener) {
            onEnterTextListener.onEnterText(s, couponId);
        }
        // Closes through the overridden method so the keyboard is hidden as well.
        dismissAllowingStateLoss();
    }

    public interface OnEnterTextListener {
        void onEnterText(String s, String couponId);
    }
}
