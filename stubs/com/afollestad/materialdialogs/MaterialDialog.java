// Stand-in for material-dialogs 0.9 (served only for the Support library): an AlertDialog with a title, a text and coloured text buttons.
package com.afollestad.materialdialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Derives from AlertDialog in this stub and sets its own view inside it, whereas the library's
 * dialog is built on a plain Dialog base.
 */
public class MaterialDialog extends AlertDialog {

    private final Builder mBuilder;
    private final TextView mTitleView;
    private final TextView mContentView;
    private final TextView mPositiveButton;
    private final TextView mNegativeButton;

    protected MaterialDialog(final Builder builder) {
        super(builder.context);
        mBuilder = builder;
        Context context = builder.context;
        float density = context.getResources().getDisplayMetrics().density;
        int pad = (int) (24 * density);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad / 3);

        mTitleView = new TextView(context);
        mTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        mTitleView.setTextColor(0xde000000);
        mTitleView.setText(builder.title);
        mTitleView.setVisibility(TextUtils.isEmpty(builder.title) ? View.GONE : View.VISIBLE);
        root.addView(mTitleView);

        mContentView = new TextView(context);
        mContentView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        mContentView.setTextColor(0x8a000000);
        mContentView.setText(builder.content);
        mContentView.setLineSpacing(0, builder.contentLineSpacingMultiplier);
        mContentView.setVisibility(TextUtils.isEmpty(builder.content) ? View.GONE : View.VISIBLE);
        LinearLayout.LayoutParams contentLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        contentLp.topMargin = (int) (16 * density);
        root.addView(mContentView, contentLp);

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        buttons.setGravity(Gravity.END);
        // Only a negative and a positive button are made, and this Builder has no way to set a
        // neutral text, unlike the library, which also offers a neutral button.
        mNegativeButton = button(context, builder.negativeText, builder.negativeColor, DialogAction.NEGATIVE, builder.onNegativeCallback);
        mPositiveButton = button(context, builder.positiveText, builder.positiveColor, DialogAction.POSITIVE, builder.onPositiveCallback);
        buttons.addView(mNegativeButton);
        buttons.addView(mPositiveButton);
        LinearLayout.LayoutParams buttonsLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        buttonsLp.topMargin = (int) (16 * density);
        root.addView(buttons, buttonsLp);

        setView(root);
        setCancelable(builder.cancelable);
        setCanceledOnTouchOutside(builder.cancelable);
        if (builder.dismissListener != null) setOnDismissListener(builder.dismissListener);
    }

    /** A text button; an empty text hides it. */
    private TextView button(Context context, CharSequence text, int color, final DialogAction action, final SingleButtonCallback callback) {
        TextView button = new TextView(context);
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        button.setPadding(pad, pad, pad, pad);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        button.setText(text);
        button.setTextColor(color);
        button.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) callback.onClick(MaterialDialog.this, action);
                if (mBuilder.autoDismiss) dismiss();
            }
        });
        return button;
    }

    public final TextView getTitleView() {
        return mTitleView;
    }

    /**
     * NEUTRAL gives null in this stub, unlike material-dialogs, which returns its neutral button
     * view.
     */
    public final TextView getActionButton(DialogAction which) {
        switch (which) {
            case POSITIVE:
                return mPositiveButton;
            case NEGATIVE:
                return mNegativeButton;
            default:
                return null;
        }
    }

    public interface SingleButtonCallback {
        void onClick(MaterialDialog dialog, DialogAction which);
    }

    public static class Builder {
        protected final Context context;
        protected CharSequence title;
        protected CharSequence content;
        protected float contentLineSpacingMultiplier = 1.2f;
        protected CharSequence positiveText;
        protected CharSequence negativeText;
        /**
         * Both button colours start as a fixed colour here, whereas the library defaults them to
         * the theme's accent colour.
         */
        protected int positiveColor = 0xff009688;
        protected int negativeColor = 0xff009688;
        protected SingleButtonCallback onPositiveCallback;
        protected SingleButtonCallback onNegativeCallback;
        protected boolean autoDismiss = true;
        protected boolean cancelable = true;
        protected DialogInterface.OnDismissListener dismissListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder title(CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder content(CharSequence content) {
            this.content = content;
            return this;
        }

        public Builder contentLineSpacing(float multiplier) {
            this.contentLineSpacingMultiplier = multiplier;
            return this;
        }

        public Builder positiveText(CharSequence message) {
            this.positiveText = message;
            return this;
        }

        public Builder negativeText(CharSequence message) {
            this.negativeText = message;
            return this;
        }

        public Builder positiveColor(int color) {
            this.positiveColor = color;
            return this;
        }

        public Builder negativeColor(int color) {
            this.negativeColor = color;
            return this;
        }

        public Builder onPositive(SingleButtonCallback callback) {
            this.onPositiveCallback = callback;
            return this;
        }

        public Builder onNegative(SingleButtonCallback callback) {
            this.onNegativeCallback = callback;
            return this;
        }

        /** Whether a button tap also dismisses the dialog. */
        public Builder autoDismiss(boolean dismiss) {
            this.autoDismiss = dismiss;
            return this;
        }

        public Builder cancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder dismissListener(DialogInterface.OnDismissListener listener) {
            this.dismissListener = listener;
            return this;
        }

        public MaterialDialog build() {
            return new MaterialDialog(this);
        }
    }
}
