/*
 * Confirmation dialog for leaving the app. The positive button sends the stop-location action with
 * an exit flag to this app's LocationService, then finishes every activity tracked by AppManager.
 * The negative button only closes the dialog.
 */
package com.taltanix.daijia.driver.jiujiudaijia.app.widget;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.taltanix.daijia.driver.jiujiudaijia.app.adapter.AppManager;
import com.taltanix.daijia.driver.jiujiudaijia.app.service.LocationService;

/**
 * 退出确认：停止定位并关闭所有界面
 */
public class ExitDialog extends DialogFragment {

    private Context context;

    public ExitDialog() {
    }

    public ExitDialog(Context context) {
        this.context = context;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // When the empty constructor was used, as on recreation by the framework, the field is
        // null and the host activity is used instead.
        if (context == null) {
            context = getActivity();
        }
        return new AlertDialog.Builder(getActivity())
                .setTitle("温馨提示")
                .setMessage("确定退出？")
                .setPositiveButton("退出", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(LocationService.ACTION_STOP_LOCATION);
                        // Setting the package limits the service intent to this app's own package.
                        intent.setPackage(context.getPackageName());
                        intent.putExtra("exit", true);
                        context.startService(intent);
                        AppManager.getAppManager().finishAllActivity();
                    }
                })
                .setNegativeButton("取消", null)
                .create();
    }
}
