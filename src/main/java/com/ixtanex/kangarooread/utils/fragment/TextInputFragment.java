/*
 * Shows a bottom-anchored text box with a title, cancel action and character counter, and returns
 * the entered text to an `OnEnterTextListener` from the attached context. `newInstance` stores an
 * optional prefill. `initView` reads the prefill, adjusts the title and cancel label when the
 * fragment's tag is "TalkDetail", and updates the counter after each edit. Confirming with
 * non-empty text calls `onEnterText` and closes the dialog; cancel, dismiss and outside cancel all
 * clear focus and hide the keyboard first.
 */
package com.ixtanex.kangarooread.utils.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.fragment.app.DialogFragment;

import com.blankj.utilcode.util.KeyboardUtils;
import com.ixtanex.kangarooread.R;
import com.ixtanex.kangarooread.utils.AppUtil;
import com.ixtanex.kangarooread.utils.Logs;

public class TextInputFragment extends DialogFragment {

    private AppCompatEditText mInputText;
    private TextView mEnterText;
    private TextView mTextCount;
    private TextView mTitle;
    private TextView mCancel;

    private OnEnterTextListener onEnterTextListener;

    public static TextInputFragment newInstance(String s) {
        Bundle bundle = new Bundle();
        bundle.putString("text", s);
        final TextInputFragment fragment = new TextInputFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only the attached context is checked, so the host activity must implement the interface
        // for input to be delivered.
        if (context instanceof OnEnterTextListener) {
            onEnterTextListener = (OnEnterTextListener) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the window size is set in `onStart` rather than from the
        // layout root.
        final View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_text_input, null);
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
        // Full display width with the current height, then the background behind the dialog is
        // dimmed to half.
        window.setLayout(displayMetrics.widthPixels, window.getAttributes().height);
        WindowManager.LayoutParams windowParams = window.getAttributes();
        windowParams.dimAmount = 0.5f;
        window.setAttributes(windowParams);
    }

    private void initView(final View view) {
        mInputText = view.findViewById(R.id.input_text);
        mEnterText = view.findViewById(R.id.enter_text);
        mTextCount = view.findViewById(R.id.input_text_count);
        mTitle = view.findViewById(R.id.tv_dialog_title);
        mCancel = view.findViewById(R.id.tv_dialog_cancel);

        // The tag is the one given when the fragment was shown; only the exact tag "TalkDetail"
        // switches the cancel text, its gray color and the title.
        if (getTag() != null && getTag().equals("TalkDetail")) {
            Logs.loge("debug", "aaaaaaa");
            mCancel.setTextColor(Color.parseColor("#999999"));
            mCancel.setText("关闭");
            mTitle.setText("评论");
        }

        final String s = getArguments().getString("text");
        if (!TextUtils.isEmpty(s)) {
            mInputText.setText(s);
            // Moves the cursor after the prefill, e.g. "hello" gives position 5.
            mInputText.setSelection(s.length());
        }
        mEnterText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                enterText();
            }
        });
        // Added after the prefill, so the counter first changes on the user's next edit.
        mInputText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (editable != null) {
                    // Shows the current length against a fixed 200, e.g. "hello" gives "5/200字";
                    // this method does not limit the length itself.
                    mTextCount.setText(editable.length() + "/" + 200 + "字");
                }
            }
        });
        // Goes through the overridden `dismiss`, which also hides the keyboard.
        mCancel.setOnClickListener(view1 -> dismiss());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mInputText.requestFocus();
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    @Override
    public void dismissAllowingStateLoss() {
        mInputText.clearFocus();
        // `toggleSoftInput` flips the keyboard state, so the visibility check keeps it from
        // opening a hidden keyboard.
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
        wl.gravity = Gravity.BOTTOM;
        // Anchors the dialog to the bottom of the screen.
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

    private void enterText() {
        String s = mInputText.getText().toString();
        // An empty field shows a toast and leaves the dialog open; unlike the reply box,
        // whitespace-only text is accepted.
        if (TextUtils.isEmpty(s)) {
            AppUtil.showShort("请输入内容");
            return;
        }
        if (null != onEnterTextListener) {
            onEnterTextListener.onEnterText(s);
        }
        dismissAllowingStateLoss();
    }

    public interface OnEnterTextListener {
        void onEnterText(String s);
    }
}
