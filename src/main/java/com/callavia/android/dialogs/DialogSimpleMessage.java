package com.callavia.android.dialogs;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.fragment.app.FragmentManager;

import com.callavia.android.R;
import com.callavia.android.databinding.DialogSimpleMessageBinding;

/**
 * A message with an optional title, a yes button and an optional no button. Built through
 * Builder or one of the create shortcuts; every listener may be null.
 */
public class DialogSimpleMessage extends AppCompatDialogFragment {

    private String title;
    private String message;
    private String yesMessage;
    private String noMessage;
    private Runnable yesListener;
    private Runnable noListener;
    private Runnable dismissListener;

    public static void create(String message, FragmentManager fm) {
        create(null, message, fm);
    }

    public static void create(String title, String message, FragmentManager fm) {
        create(title, message, null, fm);
    }

    /**
     * The listener runs however the dialog is closed.
     */
    public static void create(String title, String message, Runnable dismissListener, FragmentManager fm) {
        Builder builder = new Builder().setMessage(message).setDismissListener(dismissListener);
        builder.dialog.title = title;
        builder.show(fm);
    }

    public static void create(String title, String message, String yesMessage, String noMessage,
                              Runnable yesListener, Runnable noListener, FragmentManager fm) {
        Builder builder = new Builder()
                .setMessage(message)
                .setYesMessage(yesMessage)
                .setNoMessage(noMessage)
                .setYesListener(yesListener)
                .setNoListener(noListener);
        builder.dialog.title = title;
        builder.show(fm);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        DialogSimpleMessageBinding binding = DialogSimpleMessageBinding.inflate(inflater, container, false);
        if (title == null) {
            binding.tvTitle.setVisibility(View.GONE);
        } else {
            binding.tvTitle.setText(title);
        }
        binding.tvMessage.setText(message);
        binding.bYes.setText(yesMessage != null ? yesMessage : getString(R.string.ok));
        binding.bYes.setOnClickListener(v -> close(yesListener));
        // Without a label there is no second choice, so the no button is hidden.
        if (noMessage == null) {
            binding.bNo.setVisibility(View.GONE);
        } else {
            binding.bNo.setText(noMessage);
            binding.bNo.setOnClickListener(v -> close(noListener));
        }
        return binding.getRoot();
    }

    private void close(Runnable listener) {
        dismiss();
        if (listener != null) {
            listener.run();
        }
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        // This also runs when the host is torn down; once its state is saved, a listener that
        // changes screens would throw, so it is skipped then.
        if (dismissListener != null && !isStateSaved()) {
            dismissListener.run();
        }
    }

    public static class Builder {
        private final DialogSimpleMessage dialog = new DialogSimpleMessage();

        public Builder setMessage(String message) {
            dialog.message = message;
            return this;
        }

        public Builder setYesMessage(String yesMessage) {
            dialog.yesMessage = yesMessage;
            return this;
        }

        public Builder setNoMessage(String noMessage) {
            dialog.noMessage = noMessage;
            return this;
        }

        public Builder setYesListener(Runnable yesListener) {
            dialog.yesListener = yesListener;
            return this;
        }

        public Builder setNoListener(Runnable noListener) {
            dialog.noListener = noListener;
            return this;
        }

        public Builder setDismissListener(Runnable dismissListener) {
            dialog.dismissListener = dismissListener;
            return this;
        }

        /**
         * False keeps the dialog up on back and outside taps, so only its buttons close it.
         */
        public Builder setCancellable(boolean cancellable) {
            dialog.setCancelable(cancellable);
            return this;
        }

        public void show(FragmentManager fm) {
            dialog.show(fm, "dialog");
        }
    }
}
