/*
 * Dialog with a single text field, set up from a DialogContent passed in the fragment arguments.
 * onCreateView inflates the layout and wires the two buttons. onActivityCreated, which runs after
 * the views exist, fills in the title, the text, the length limit and the button labels. OK trims
 * the input, rejects empty text with a toast, hands the text to OnDialogCallback and dismisses;
 * Cancel only dismisses. The single enableCanceledOnTouchOutside flag controls both outside-touch
 * cancel and the back key. show() commits with state loss allowed after setting DialogFragment's
 * private shown flags through reflection.
 */
package com.ixtanex.kangarooread.device.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.ixtanex.kangarooread.R;
import com.ixtanex.kangarooread.utils.Logs;
import com.ixtanex.kangarooread.utils.dialog.DialogContent;

import java.lang.reflect.Field;

public class EditDialogFragment extends DialogFragment implements View.OnClickListener {

    private TextView mTitle;
    private TextView tvMax;

    private TextView mCancel;

    private TextView mOk;
    private DialogContent mDialogContent;
    /**
     * Read in onCreateDialog, so set it before the dialog is created; when false, the back key is
     * also consumed.
     */
    private boolean enableCanceledOnTouchOutside = true;
    private OnDismissListener onDismissListener;
    private OnDialogCallback onDialogCallback;
    private EditText etContent;

    public interface OnDismissListener {
        void onDismiss(DialogInterface dialogInterface);
    }

    public interface OnDialogCallback {
        void onConfirm(String content);
    }

    public interface OnEnterListener {
        void onClickCancel();

        void onClickOk();
    }

    /**
     * The key spelling must match the read in onActivityCreated; the fluent setters below return
     * this so they can be chained after this call.
     */
    public static EditDialogFragment newInstance(DialogContent content) {
        Bundle args = new Bundle();
        args.putSerializable("DIALOG_CONTNET", content);
        EditDialogFragment fragment = new EditDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public EditDialogFragment setOnDismissListener(OnDismissListener onDismissListener) {
        this.onDismissListener = onDismissListener;
        return this;
    }

    public EditDialogFragment setOnDialogCallback(OnDialogCallback onDialogCallback) {
        this.onDialogCallback = onDialogCallback;
        return this;
    }

    public EditDialogFragment setCanceledOnTouchOutside(boolean enableCanceledOnTouchOutside) {
        this.enableCanceledOnTouchOutside = enableCanceledOnTouchOutside;
        return this;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_fragment_edit, null);
        initView(view);
        return view;
    }

    private void initView(View view) {
        mTitle = view.findViewById(R.id.title);
        etContent = view.findViewById(R.id.etContent);
        tvMax = view.findViewById(R.id.tvMax);
        mCancel = view.findViewById(R.id.cancel);
        mOk = view.findViewById(R.id.ok);
        mCancel.setOnClickListener(this);
        mOk.setOnClickListener(this);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Expects the arguments set by newInstance; without them getArguments() returns null.
        mDialogContent = (DialogContent) getArguments().getSerializable("DIALOG_CONTNET");
        if (mDialogContent != null) {
            // A null or empty title hides the title view instead of showing a blank line.
            if (TextUtils.isEmpty(mDialogContent.title)) {
                mTitle.setVisibility(View.GONE);
            } else {
                mTitle.setText(mDialogContent.title);
            }

            etContent.setText(mDialogContent.content);
            // Puts the cursor after any prefilled text.
            etContent.setSelection(etContent.length());

            // Applied only when the limit is positive. With a limit of 20, tvMax shows "20" and
            // the filter cuts input at 20 characters. setFilters replaces any filters the EditText
            // already had.
            if (mDialogContent.editMaxLength > 0) {
                tvMax.setText(String.valueOf(mDialogContent.editMaxLength));
                tvMax.setVisibility(View.VISIBLE);
                etContent.setFilters(new InputFilter[]{new InputFilter.LengthFilter(mDialogContent.editMaxLength)});
            }

            mCancel.setText(mDialogContent.cancel);
            mOk.setText(mDialogContent.ok);
            mCancel.setVisibility(mDialogContent.showCancelBtn ? View.VISIBLE : View.GONE);
            mOk.setVisibility(mDialogContent.showOkBtn ? View.VISIBLE : View.GONE);
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        final Dialog dialog = new Dialog(getActivity(), R.style.CustomPushDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setContentView(R.layout.dialog_fragment_common);
        dialog.setCanceledOnTouchOutside(enableCanceledOnTouchOutside);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    // Returning true consumes the back key, so turning off outside-touch cancel
                    // also blocks back; returning false leaves default back handling in place.
                    return !enableCanceledOnTouchOutside;
                }
                return false;
            }
        });

        // Centers the window and makes it fill the screen, with translucent status and navigation
        // bars, so the layout draws behind them.
        Window window = dialog.getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.gravity = Gravity.CENTER;
        wl.width = WindowManager.LayoutParams.MATCH_PARENT;
        wl.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(wl);
        window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION, WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        return dialog;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel:
                dismissAllowingStateLoss();
                break;
            case R.id.ok:
                // Trimmed before the check, so input of only spaces counts as empty, and "  abc "
                // is passed on as "abc".
                String keyword = etContent.getText().toString().trim();
                if (TextUtils.isEmpty(keyword)) {
                    Toast.makeText(getContext(), "请输入内容", Toast.LENGTH_SHORT).show();
                    // Returns without dismissing, so the user can keep editing.
                    return;
                }
                if (onDialogCallback != null) {
                    onDialogCallback.onConfirm(keyword);
                }
                // The dialog is dismissed after the callback has run, and it is dismissed even
                // when no callback is set.
                dismissAllowingStateLoss();
                break;
        }
    }


    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (null != onDismissListener) {
            onDismissListener.onDismiss(dialog);
        }
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        try {
            // getSuperclass() is DialogFragment only while the runtime class is EditDialogFragment
            // itself. These two writes set the flags the base show() would set before it adds the
            // fragment.
            Field dismissed = getClass().getSuperclass().getDeclaredField("mDismissed");
            dismissed.setAccessible(true);
            dismissed.set(this, false);
            Field shownByMe = this.getClass().getSuperclass().getDeclaredField("mShownByMe");
            shownByMe.setAccessible(true);
            shownByMe.set(this, true);

            FragmentTransaction transaction = manager.beginTransaction();
            transaction.add(this, tag);
            // Allowing state loss lets the dialog be shown after the host has saved its state
            // without throwing.
            transaction.commitAllowingStateLoss();
        } catch (Throwable e) {
            // Any failure, such as a missing field, is only logged, and the dialog is then not
            // shown.
            Logs.loge("debug", e.toString());
        }
    }

}
