/*
 * Shows a change-password dialog that reads the old password, the new one and its repeat, and
 * checks them locally. If they pass, it posts a signed changePassword request. onCreateDialog must
 * run first, since it builds the dialog that text() and the click handler read from. A server code
 * of 0 closes the dialog with a success toast. Any other code shows the server's message and
 * leaves the dialog open for another try. Transport failures go to HttpExcept.
 */
package com.taltanix.daijia.driver.jiujiudaijia.app.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.litesuits.http.LiteHttpClient;
import com.litesuits.http.async.HttpAsyncExecutor;
import com.litesuits.http.exception.HttpException;
import com.litesuits.http.request.Request;
import com.litesuits.http.request.param.HttpMethod;
import com.litesuits.http.response.Response;
import com.litesuits.http.response.handler.HttpModelHandler;
import com.taltanix.daijia.driver.jiujiudaijia.R;
import com.taltanix.daijia.driver.jiujiudaijia.app.App;
import com.taltanix.daijia.driver.jiujiudaijia.app.DriverApp;
import com.taltanix.daijia.driver.jiujiudaijia.app.model.ApiResult;
import com.taltanix.daijia.driver.jiujiudaijia.app.utils.HttpExcept;
import com.taltanix.daijia.driver.jiujiudaijia.app.utils.ToastUtil;
import com.taltanix.daijia.driver.jiujiudaijia.app.utils.TokenUtils;

import java.util.LinkedHashMap;

/**
 * 修改密码：旧密码、新密码、确认新密码
 */
public class PwdDialog extends DialogFragment implements View.OnClickListener {

    /**
     * Used for toasts and the HTTP client; it falls back to the host activity when the no-argument
     * constructor was used.
     */
    private Context context;
    /**
     * Set in onCreateDialog; text() looks up the input fields inside it.
     */
    private Dialog dialog;

    public PwdDialog() {
    }

    public PwdDialog(Context context) {
        this.context = context;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (context == null) {
            context = getActivity();
        }
        dialog = new Dialog(getActivity());
        dialog.setTitle("修改密码");
        dialog.setContentView(R.layout.change_dialog_content);
        dialog.findViewById(R.id.change_btn).setOnClickListener(this);
        dialog.findViewById(R.id.change_cancel).setOnClickListener(this);
        return dialog;
    }

    private String text(int id) {
        return ((EditText) dialog.findViewById(id)).getText().toString();
    }

    @Override
    public void onClick(View v) {
        // Any click other than cancel is handled as the change button.
        if (v.getId() == R.id.change_cancel) {
            dismiss();
            return;
        }
        String oldPwd = text(R.id.old_et);
        String newPwd = text(R.id.new_et);
        // The confirmation field is not checked for emptiness on its own. It must equal the new
        // password, so an empty confirmation against a non-empty new password fails the match
        // below.
        if (TextUtils.isEmpty(oldPwd) || TextUtils.isEmpty(newPwd)) {
            ToastUtil.showMessage(context, "请输入密码");
            return;
        }
        if (!newPwd.equals(text(R.id.comfire_et))) {
            ToastUtil.showMessage(context, "两次输入的新密码不一致");
            return;
        }
        // LinkedHashMap keeps insertion order, so the parameters reach getToken and the request in
        // the order they are put.
        LinkedHashMap<String, String> paramMap = new LinkedHashMap<String, String>();
        paramMap.put("appKey", "YOUR_APP_KEY");
        paramMap.put("timestamp", TokenUtils.now());
        paramMap.put("driverId", String.valueOf(DriverApp.getInstance().getDriverId()));
        paramMap.put("oldPassword", oldPwd);
        paramMap.put("newPassword", newPwd);
        // The token is computed before it is added, so it is not part of its own input.
        paramMap.put("token", TokenUtils.getToken(paramMap));
        Request request = new Request(App.me().getApiV1("changePassword"));
        request.setMethod(HttpMethod.Post);
        request.setParamMap(paramMap);
        HttpAsyncExecutor.newInstance(LiteHttpClient.newApacheHttpClient(context)).execute(request, new HttpModelHandler<ApiResult>() {
            @Override
            protected void onSuccess(ApiResult result, Response res) {
                // Only code 0 counts as success; any other code leaves the dialog open with the
                // server's message shown.
                if (result.code == 0) {
                    ToastUtil.showMessage(context, "密码修改成功");
                    dismiss();
                } else {
                    ToastUtil.showMessage(context, result.message);
                }
            }

            @Override
            protected void onFailure(HttpException e, Response res) {
                new HttpExcept(context).handleException(e);
            }
        });
    }
}
