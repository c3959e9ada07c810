/*
 * A reusable confirm dialog driven by a Serializable DialogContent. newInstance stores the content
 * in the arguments, onCreateView inflates and binds the views, and onActivityCreated reads the
 * content back. From it, onActivityCreated shows or hides the title image, title, text, custom
 * body view and both buttons. Callers chain the setters before show, because onCreateDialog reads
 * the outside-touch flag only when the dialog is built. Button taps reach OnEnterListener and then
 * dismiss, and dismissals reach OnDismissListener. show is overridden to add the fragment with a
 * commit that tolerates state loss.
 */
package com.ixtanex.kangarooread.utils.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.ixtanex.kangarooread.R;
import com.ixtanex.kangarooread.utils.Logs;

import java.lang.reflect.Field;

/**
 * 通用dialog
 */
public class CommonDialogFragment extends DialogFragment implements View.OnClickListener {
    private DialogContent mDialogContent;
    private TextView mTitle;
    private TextView mContent;
    private TextView mCancel;
    private TextView mOk;
    private ImageView mTitleImage;
    private ViewGroup contentBody;
    private OnDismissListener onDismissListener;

    /**
     * Governs both outside taps and the back key. It is true by default, so the dialog is
     * cancelable unless a caller turns it off.
     */
    private boolean enableCanceledOnTouchOutside=true;

    private OnEnterListener onEnterListener;

    /**
     * 新建弹窗
     */
    public static CommonDialogFragment newInstance(@NonNull DialogContent contnet) {
        Bundle args = new Bundle();
        args.putSerializable("DIALOG_CONTNET", contnet);
        CommonDialogFragment fragment = new CommonDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // onAttach runs when show adds the fragment, after any chained setter. So a host activity
        // that implements OnEnterListener replaces a listener passed to setOnEnterListener.
        if (context instanceof OnEnterListener) {
            onEnterListener = (OnEnterListener) context;
        }
    }

    public CommonDialogFragment setOnEnterListener(OnEnterListener onEnterListener) {
        this.onEnterListener = onEnterListener;
        return this;
    }

    public CommonDialogFragment setOnDismissListener(OnDismissListener onDismissListener) {
        this.onDismissListener = onDismissListener;
        return this;
    }

    /**
     * Must be called before show, because the value is read once in onCreateDialog.
     */
    public CommonDialogFragment setCanceledOnTouchOutside(boolean enableCanceledOnTouchOutside) {
        this.enableCanceledOnTouchOutside = enableCanceledOnTouchOutside;
        return this;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_fragment_common, null);
        initView(view);
        return view;
    }

    private void initView(View view) {
        mTitle = view.findViewById(R.id.title);
        mContent = view.findViewById(R.id.content);
        mCancel = view.findViewById(R.id.cancel);
        mOk = view.findViewById(R.id.ok);
        mTitleImage = view.findViewById(R.id.iv_title);
        mCancel.setOnClickListener(this);
        mOk.setOnClickListener(this);
        contentBody = view.findViewById(R.id.rl_content_body);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The content comes from newInstance; if it is null, every view keeps its layout defaults.
        mDialogContent = (DialogContent) getArguments().getSerializable("DIALOG_CONTNET");
        if(mDialogContent!=null){
            // A resource id of 0 means no title image, and an empty title hides the title view.
            if (mDialogContent.titleImageRes == 0) {
                mTitleImage.setVisibility(View.GONE);
            } else {
                mTitleImage.setVisibility(View.VISIBLE);
                mTitleImage.setImageResource(mDialogContent.titleImageRes);
            }
            if (TextUtils.isEmpty(mDialogContent.title)) {
                mTitle.setVisibility(View.GONE);
            } else {
                mTitle.setText(mDialogContent.title);
            }
            if (TextUtils.isEmpty(mDialogContent.content) && TextUtils.isEmpty(mDialogContent.spannableContent)) {
                mContent.setVisibility(View.GONE);
            } else {
                // Plain content wins when both kinds are set. Only the spannable path gets
                // LinkMovementMethod, which makes its clickable spans respond to taps.
                if(!TextUtils.isEmpty(mDialogContent.content)){
                    mContent.setText(mDialogContent.content);
                }else{
                    mContent.setText(mDialogContent.spannableContent);
                    mContent.setMovementMethod(LinkMovementMethod.getInstance());
                }
            }

            mContent.setGravity(mDialogContent.gravity);

            // The body view must not already have a parent, since addView rejects a view that is
            // attached elsewhere.
            if(mDialogContent.body!=null){
                contentBody.setVisibility(View.VISIBLE);
                contentBody.addView(mDialogContent.body);
            }else {
                contentBody.setVisibility(View.GONE);
            }

            // Button texts are set even when a button is hidden, so toggling visibility later
            // shows the right label.
            mCancel.setText(mDialogContent.cancel);
            mOk.setText(mDialogContent.ok);
            mCancel.setVisibility(mDialogContent.showCancelBtn?View.VISIBLE:View.GONE);
            mOk.setVisibility(mDialogContent.showOkBtn?View.VISIBLE:View.GONE);

        }


    }


    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), R.style.CustomPushDialog);//这里注意把自己的Dialog Style传进去
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = dialog.getWindow();
        window.setContentView(R.layout.dialog_fragment_common);
        // With the flag false, outside taps are ignored and the key listener below consumes back,
        // so only the buttons can close the dialog.
        dialog.setCanceledOnTouchOutside(enableCanceledOnTouchOutside);

        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {

                    // Returning true consumes the key. With the flag false this returns true and
                    // the dialog stays; with the flag true it returns false and back cancels as
                    // usual.
                    return !enableCanceledOnTouchOutside;
                }
                return false;
            }
        });
        Window mWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = mWindow.getAttributes();
        lp.gravity = Gravity.CENTER;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        // Full width and height make the window cover the screen, leaving the visible card's
        // placement to the layout.
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        mWindow.setAttributes(lp);
        return dialog;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel:
                // Each callback runs before the dismissal, while the fragment is still attached.
                if(onEnterListener!=null){
                    onEnterListener.onClickCancel();
                }
                dismissAllowingStateLoss();
                break;
            case R.id.ok:
                if(onEnterListener!=null){
                    onEnterListener.onClickOk();
                }
                dismissAllowingStateLoss();
                break;
        }
    }


    @Override
    public void onDismiss(DialogInterface dialog) {
        // Runs for a dismissal from a button, the back key or an outside tap, after the superclass
        // handling.
        super.onDismiss(dialog);
        if(onDismissListener!=null){
            onDismissListener.onDismiss(dialog);
        }
    }

    @Override
    public void show(@NonNull FragmentManager fManager, @Nullable String tag) {
        try {
            //通过反射设置DialogFragment的显示状态，再用commitAllowingStateLoss提交，避免状态丢失异常
            Field dismissed = getClass().getSuperclass().getDeclaredField("mDismissed");
            dismissed.setAccessible(true);
            dismissed.set(this, false);
            Field shown = getClass().getSuperclass().getDeclaredField("mShownByMe");
            shown.setAccessible(true);
            shown.set(this, true);
            FragmentTransaction ft = fManager.beginTransaction();
            ft.add(this, tag);
            ft.commitAllowingStateLoss();
        } catch (Throwable throwable) {
            Logs.loge("debug",throwable.toString());
        }
    }

    /**
     * Implemented by the caller or by the host activity (see onAttach). Each method is called just
     * before its matching button dismisses the dialog.
     */
    public interface OnEnterListener {
        void onClickOk();
        void onClickCancel();
    }

    /**
     * Receives the dialog after the fragment's own dismissal handling has run.
     */
    public interface OnDismissListener {
        void onDismiss(DialogInterface dialog);
    }
}
