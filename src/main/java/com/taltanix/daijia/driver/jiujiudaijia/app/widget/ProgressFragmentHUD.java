/*
 * Wraps the ProgressHUD dialog in a DialogFragment so the fragment manager owns it; a null message
 * hides the text line.
 */
package com.taltanix.daijia.driver.jiujiudaijia.app.widget;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * 请求过程中显示的进度框
 */
public class ProgressFragmentHUD extends DialogFragment {

    private String message;

    public ProgressFragmentHUD() {
    }

    public ProgressFragmentHUD(String message) {
        this.message = message;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The back key cannot dismiss it, and the HUD inside is also built non-cancelable with no
        // cancel listener.
        setCancelable(false);
        return ProgressHUD.create(getActivity(), message, false, null);
    }
}
