package com.taltanix.daijia.driver.jiujiudaijia.app.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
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
import com.taltanix.daijia.driver.jiujiudaijia.app.model.result.LoginResult;
import com.taltanix.daijia.driver.jiujiudaijia.app.utils.HttpExcept;
import com.taltanix.daijia.driver.jiujiudaijia.app.utils.ToastUtil;
import com.taltanix.daijia.driver.jiujiudaijia.app.utils.TokenUtils;

import java.util.LinkedHashMap;

/**
 * 登录：保存司机与公司设置后进入主界面
 */
public class LoginActivity extends Activity implements View.OnClickListener {

    private EditText account;
    private EditText password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_activity);
        account = (EditText) findViewById(R.id.login_account);
        password = (EditText) findViewById(R.id.login_password);
        findViewById(R.id.login_login).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (TextUtils.isEmpty(account.getText()) || TextUtils.isEmpty(password.getText())) {
            ToastUtil.showMessage(this, "请输入工号和密码");
            return;
        }
        v.setEnabled(false);
        LinkedHashMap<String, String> paramMap = new LinkedHashMap<String, String>();
        paramMap.put("appKey", "YOUR_APP_KEY");
        paramMap.put("timestamp", TokenUtils.now());
        paramMap.put("username", account.getText().toString().trim());
        paramMap.put("password", password.getText().toString());
        paramMap.put("token", TokenUtils.getToken(paramMap));
        Request request = new Request(App.me().getApiV1("login"));
        request.setMethod(HttpMethod.Post);
        request.setParamMap(paramMap);
        HttpAsyncExecutor.newInstance(LiteHttpClient.newApacheHttpClient(this)).execute(request, new HttpModelHandler<LoginResult>() {
            @Override
            protected void onSuccess(LoginResult result, Response res) {
                v.setEnabled(true);
                if (result.code == 0) {
                    result.data.saveOrUpdate();
                    if (result.settings != null) {
                        result.settings.save();
                    }
                    DriverApp.getInstance().setDriverId(result.data.id);
                    startActivity(new Intent(LoginActivity.this, MainActivity.class));
                    finish();
                } else {
                    ToastUtil.showMessage(LoginActivity.this, result.message);
                }
            }

            @Override
            protected void onFailure(HttpException e, Response res) {
                v.setEnabled(true);
                new HttpExcept(LoginActivity.this).handleException(e);
            }
        });
    }
}
