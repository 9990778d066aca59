/*
 * Builds a full-screen translucent progress dialog from the progress_hud layout with an optional
 * line of text. create only builds the dialog, for callers such as a DialogFragment that show it
 * themselves. show builds the dialog and displays it at once.
 */
package com.taltanix.daijia.driver.jiujiudaijia.app.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.taltanix.daijia.driver.jiujiudaijia.R;

/**
 * 带文字的进度对话框
 */
public class ProgressHUD extends Dialog {

    /**
     * Private, so every instance goes through create, which sets the content view that the message
     * lookup needs.
     */
    private ProgressHUD(Context context) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
    }

    static ProgressHUD create(Context context, CharSequence message, boolean cancelable,
                              DialogInterface.OnCancelListener cancelListener) {
        ProgressHUD dialog = new ProgressHUD(context);
        dialog.setContentView(R.layout.progress_hud);
        TextView text = (TextView) dialog.findViewById(R.id.message);
        // A null or empty message hides the text view entirely, leaving only the rest of the
        // layout.
        if (message == null || message.length() == 0) {
            text.setVisibility(View.GONE);
        } else {
            text.setText(message);
        }
        dialog.setCancelable(cancelable);
        // A null listener is accepted; nothing extra then runs on cancel.
        dialog.setOnCancelListener(cancelListener);
        return dialog;
    }

    public static ProgressHUD show(Context context, CharSequence message, boolean indeterminate, boolean cancelable,
                                   DialogInterface.OnCancelListener cancelListener) {
        ProgressHUD dialog = create(context, message, cancelable, cancelListener);
        dialog.show();
        return dialog;
    }
}
