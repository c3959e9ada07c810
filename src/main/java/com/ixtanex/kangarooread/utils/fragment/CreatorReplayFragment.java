/*
 * Shows a bottom-anchored reply box that carries a reply type and two ids from its arguments. It
 * reports both each edit and the final submission to an `OnEnterTextListener` taken from the
 * attached context. `initView` fills the hint and starting text from the arguments. It keeps the
 * send view selected only while there is text, and forwards every change through `onInputText`.
 * `enterText` rejects blank input, calls `onEnterText` with the stored type and ids, and closes
 * the dialog; every close path hides the keyboard first.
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

public class CreatorReplayFragment extends DialogFragment {

    private AppCompatEditText mInputText;
    private TextView mEnterText;
    /**
     * Starting text from the arguments; the host can keep the text reported by `onInputText` and
     * pass it back here.
     */
    private String inputText = "";
    /**
     * Filled from the arguments in `initView` and passed back unchanged through `onEnterText`.
     */
    private int type;
    private int postReplyId;
    private int replyReplyId;

    private OnEnterTextListener onEnterTextListener;

    public static CreatorReplayFragment newInstance(String s, int type, int postReplyId, int replyReplyId, String inputText) {
        Bundle bundle = new Bundle();
        bundle.putString("text", s);
        bundle.putInt("type", type);
        // The keys "id" and "id_" carry `postReplyId` and `replyReplyId` respectively; `initView`
        // reads them back by the same keys.
        bundle.putInt("id", postReplyId);
        bundle.putInt("id_", replyReplyId);
        bundle.putString("inputText", inputText);
        final CreatorReplayFragment fragment = new CreatorReplayFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_creator_reply_input, null);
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
        window.setLayout(displayMetrics.widthPixels, window.getAttributes().height);
        WindowManager.LayoutParams windowParams = window.getAttributes();
        windowParams.dimAmount = 0.5f;
        window.setAttributes(windowParams);
    }

    private void initView(final View view) {
        mInputText = view.findViewById(R.id.input_text);

        final String s = getArguments().getString("text");
        // The "text" argument becomes the hint, not the content; the content comes from
        // `inputText`.
        mInputText.setHint(s);

        type = getArguments().getInt("type");
        postReplyId = getArguments().getInt("id");
        replyReplyId = getArguments().getInt("id_");
        inputText = getArguments().getString("inputText");
        mInputText.setText(inputText);

        mEnterText = view.findViewById(R.id.enter_text);
        // Selected state marks the send view active only when the starting text has at least one
        // character.
        mEnterText.setSelected(mInputText.getText().toString().length() > 0);
        mEnterText.setOnClickListener(view1 -> CreatorReplayFragment.this.enterText());

        mInputText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Whitespace counts as text here, so "  " selects the send view even though
                // `enterText` will reject it.
                mEnterText.setSelected(s != null && s.length() > 0);
                if (onEnterTextListener != null) {
                    // Sends the whole current text on every edit, with "" when the editable is
                    // null.
                    onEnterTextListener.onInputText(s == null ? "" : s.toString());
                }
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The listener comes only from the attached context, so a parent fragment implementing the
        // interface is not picked up.
        if (context instanceof OnEnterTextListener) {
            onEnterTextListener = (OnEnterTextListener) context;
        }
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
        // The dialog gets the `inputDialog` style and is anchored to the bottom of the screen.
        final Dialog dialog = new Dialog(getActivity(), R.style.inputDialog);
        final Window window = dialog.getWindow();
        final WindowManager.LayoutParams wl = window.getAttributes();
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

    private void enterText() {
        String s = mInputText.getText().toString();
        // Trimmed before the check, so "  " shows the toast and keeps the dialog open.
        if (TextUtils.isEmpty(s.trim())) {
            AppUtil.showShort("请输入内容");
            return;
        }
        // The selected state mirrors non-empty text, so this extra check only passes when the
        // watcher or `initView` saw text.
        if (null != onEnterTextListener && mEnterText.isSelected()) {
            onEnterTextListener.onEnterText(s, type, postReplyId, replyReplyId);
        }
        // Reached for any non-blank input, whether or not a listener exists.
        dismissAllowingStateLoss();
    }

    public interface OnEnterTextListener {
        void onEnterText(String s, int type, int id, int id_);
        void onInputText(String s);
    }
}
