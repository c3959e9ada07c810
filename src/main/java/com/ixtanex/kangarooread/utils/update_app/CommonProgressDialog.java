package com.ixtanex.kangarooread.utils.update_app;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixtanex.kangarooread.R;

/**
 * Download progress dialog: a message, a horizontal bar and the percent done.
 */
public class CommonProgressDialog extends Dialog {

    private ProgressBar progressBar;
    private TextView tvMessage;
    private TextView tvPercent;
    private CharSequence message = "";
    private int max = 100;
    private int progress = 0;

    public CommonProgressDialog(Activity activity) {
        super(activity);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_common_progress);
        progressBar = findViewById(R.id.progress_bar);
        tvMessage = findViewById(R.id.tv_progress_message);
        tvPercent = findViewById(R.id.tv_progress_percent);
        refresh();
    }

    public void setMessage(CharSequence message) {
        this.message = message == null ? "" : message;
        refresh();
    }

    public void setMax(int max) {
        this.max = max > 0 ? max : 100;
        refresh();
    }

    public int getMax() {
        return max;
    }

    public void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(progress, max));
        refresh();
    }

    public int getProgress() {
        return progress;
    }

    private void refresh() {
        // Views exist only once the dialog has been created (first show).
        if (progressBar == null) {
            return;
        }
        tvMessage.setText(message);
        progressBar.setMax(max);
        progressBar.setProgress(progress);
        tvPercent.setText(progress * 100 / max + "%");
    }
}
