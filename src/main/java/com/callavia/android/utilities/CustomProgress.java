/*
 * Keeps one progress dialog for the whole process: showing a message first dismisses any current
 * dialog, and hideProgress closes and forgets it.
 */
package com.callavia.android.utilities;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.TextView;

import com.callavia.android.R;

/**
 * One progress dialog at a time, shown over the given screen until hideProgress.
 */
public class CustomProgress {

    private static CustomProgress instance;

    private Dialog dialog;

    public static CustomProgress getInstance() {
        if (instance == null)
            instance = new CustomProgress();
        return instance;
    }

    public void showProgress(Context context, String message, boolean cancellable) {
        // Closes any dialog still up, so at most one stays on screen.
        hideProgress();
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // If this layout lacks progress_text, the next line throws on null.
        dialog.setContentView(R.layout.prograss_bar_dialog);
        ((TextView) dialog.findViewById(R.id.progress_text)).setText(message);
        dialog.setCancelable(cancellable);
        dialog.show();
    }

    public void hideProgress() {
        // Skips a dialog already closed, such as one the user cancelled.
        if (dialog != null && dialog.isShowing())
            dialog.dismiss();
        // Cleared either way, so a second hide does nothing.
        dialog = null;
    }
}
