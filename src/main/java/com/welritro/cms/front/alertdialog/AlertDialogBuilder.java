/*
 * Plain message dialog built in code: a vertical layout with title, text and a row holding a
 * hidden cancel button and an OK button. Setters return the dialog so calls can be chained. Both
 * buttons route through one handler: a button with no listener closes the dialog, while one with a
 * listener calls it and closes only when autoDismiss is set. Several alias setters write the same
 * two listener fields.
 */
package com.welritro.cms.front.alertdialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The app's message dialog: a title, a text, a confirm button and an optional cancel button, each button
 * calling its listener (or closing the dialog when it has none).
 */
public class AlertDialogBuilder extends Dialog {

    /**
     * The dialog is passed in so the listener can change it or close it.
     */
    public interface AlertDialogListener {
        void onClick(AlertDialogBuilder dialog);
    }

    private final TextView titleView, contentView;
    private final Button confirmButton, cancelButton;
    private AlertDialogListener confirmListener, cancelListener;
    /**
     * Off by default, so a listener must dismiss the dialog itself to close it.
     */
    private boolean autoDismiss = false;

    public AlertDialogBuilder(Context context, int type) {
        super(context);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        // Padding and the text size below are raw numbers, in pixels and sp.
        layout.setPadding(40, 30, 40, 30);
        titleView = new TextView(context);
        titleView.setTextSize(20);
        contentView = new TextView(context);
        contentView.setPadding(0, 20, 0, 20);
        LinearLayout buttons = new LinearLayout(context);
        cancelButton = new Button(context);
        cancelButton.setText("Cancel");
        // Hidden until showCancelButton(true).
        cancelButton.setVisibility(View.GONE);
        confirmButton = new Button(context);
        confirmButton.setText("OK");
        // Added in this order, so cancel sits left of OK.
        buttons.addView(cancelButton);
        buttons.addView(confirmButton);
        layout.addView(titleView);
        layout.addView(contentView);
        layout.addView(buttons);
        setContentView(layout);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onButton(confirmListener);
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onButton(cancelListener);
            }
        });
    }

    /**
     * The order matters: the listener runs before any dismissal, so it still sees an open dialog.
     */
    private void onButton(AlertDialogListener listener) {
        if (listener != null) {
            listener.onClick(this);
        }
        if (listener == null || autoDismiss) {
            dismiss();
        }
    }

    public AlertDialogBuilder setTitleText(String text) {
        titleView.setText(text);
        return this;
    }

    public AlertDialogBuilder setContentText(String text) {
        contentView.setText(text);
        return this;
    }

    public AlertDialogBuilder setConfirmText(String text) {
        confirmButton.setText(text);
        return this;
    }

    public AlertDialogBuilder setCancelText(String text) {
        cancelButton.setText(text);
        return this;
    }

    public AlertDialogBuilder showCancelButton(boolean show) {
        cancelButton.setVisibility(show ? View.VISIBLE : View.GONE);
        return this;
    }

    public AlertDialogBuilder setConfirmClickListener(AlertDialogListener listener) {
        confirmListener = listener;
        return this;
    }

    public AlertDialogBuilder setCancelClickListener(AlertDialogListener listener) {
        cancelListener = listener;
        return this;
    }

    @Override
    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    public void setMessage(String message) {
        setContentText(message);
    }

    public void setButtonText(String text) {
        setConfirmText(text);
    }

    public void setPositiveText(String text) {
        setConfirmText(text);
    }

    public void setAutoDismiss(boolean dismiss) {
        autoDismiss = dismiss;
    }

    /**
     * This method, setOnActionListener and setListener all replace the same confirm listener, so
     * the last call wins.
     */
    public void setPositiveListener(AlertDialogListener listener) {
        confirmListener = listener;
    }

    public void setOnActionListener(AlertDialogListener listener) {
        confirmListener = listener;
    }

    public void setListener(AlertDialogListener listener) {
        confirmListener = listener;
    }

    public void setNegativeListener(AlertDialogListener listener) {
        // Same field as setCancelClickListener.
        cancelListener = listener;
    }
}
