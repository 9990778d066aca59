/*
 * Lets the driver top up their balance. onCreate shows name, account and balance from the app's
 * stored driver info. A click on the recharge button validates the amount and posts a signed
 * createRecharge request. On a zero result code it hands the returned order id to Alipay's PayTask
 * on a worker thread, then posts the result string back to the UI thread to set the status text.
 */
package com.taltanix.daijia.driver.jiujiudaijia.app.view;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.litesuits.http.LiteHttpClient;
import com.litesuits.http.async.HttpAsyncExecutor;
import com.litesuits.http.exception.HttpException;
import com.litesuits.http.request.Request;
import com.litesuits.http.request.param.HttpMethod;
import com.litesuits.http.response.Response;
import com.litesuits.http.response.handler.HttpModelHandler;
import com.taltanix.daijia.driver.jiujiudaijia.R;
import com.taltanix.daijia.driver.jiujiudaijia.app.App;
import com.taltanix.daijia.driver.jiujiudaijia.app.data.DriverInfo;
import com.taltanix.daijia.driver.jiujiudaijia.app.model.ApiResult;
import com.taltanix.daijia.driver.jiujiudaijia.app.model.result.RechargeResult;
import com.taltanix.daijia.driver.jiujiudaijia.app.utils.HttpExcept;
import com.taltanix.daijia.driver.jiujiudaijia.app.utils.NumberUtils;
import com.taltanix.daijia.driver.jiujiudaijia.app.utils.StringUtils;
import com.taltanix.daijia.driver.jiujiudaijia.app.utils.ToastUtil;
import com.taltanix.daijia.driver.jiujiudaijia.app.utils.TokenUtils;

import java.util.LinkedHashMap;

/**
 * 充值：向服务器建充值单，再交给支付宝支付，显示支付结果
 */
public class RechargeActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Amount field; its raw text is posted unchanged as the money parameter.
     */
    private EditText money;
    private TextView status;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge);
        DriverInfo driver = mApp.getDriverInfo();
        ((TextView) findViewById(R.id.recharge_driver_name)).setText(StringUtils.trimToEmpty(driver.realname));
        ((TextView) findViewById(R.id.recharge_account)).setText(StringUtils.trimToEmpty(driver.username));
        ((TextView) findViewById(R.id.recharge_account_balance)).setText(NumberUtils.format(driver.virtual) + "元");
        money = (EditText) findViewById(R.id.recharge_money);
        status = (TextView) findViewById(R.id.status_txt);
        findViewById(R.id.recharge_btn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        String amount = money.getText().toString();
        // Accepts only a non-empty run of digits whose value is not zero: "50" passes, "0" and
        // "000" fail on the value, and "5.5", "-5" or empty text fail the pattern before any
        // parsing.
        if (!amount.matches("^\\d+$") || Long.parseLong(amount) == 0) {
            ToastUtil.showMessage(this, "请输入充值金额");
            return;
        }
        // Insertion order is kept, so the posted parameters follow the order they are put here.
        LinkedHashMap<String, String> paramMap = new LinkedHashMap<String, String>();
        paramMap.put("appKey", "YOUR_APP_KEY");
        paramMap.put("timestamp", TokenUtils.now());
        paramMap.put("driverId", String.valueOf(mApp.getDriverId()));
        paramMap.put("money", amount);
        // The token is added last, so getToken sees only the four entries above and never a token
        // of its own.
        paramMap.put("token", TokenUtils.getToken(paramMap));
        Request request = new Request(App.me().getApiV1("createRecharge"));
        request.setMethod(HttpMethod.Post);
        request.setParamMap(paramMap);
        HttpAsyncExecutor.newInstance(LiteHttpClient.newApacheHttpClient(this)).execute(request, new HttpModelHandler<ApiResult>() {
            @Override
            protected void onSuccess(ApiResult result, Response res) {
                // A non-zero code is a refusal from the server; its message is shown and no
                // payment starts.
                if (result.code == 0) {
                    pay(result.getData(RechargeResult.class));
                } else {
                    ToastUtil.showMessage(RechargeActivity.this, result.message);
                }
            }

            @Override
            protected void onFailure(HttpException e, Response res) {
                new HttpExcept(RechargeActivity.this).handleException(e);
            }
        });
    }

    private void pay(final RechargeResult recharge) {
        // PayTask.pay blocks until the Alipay flow returns, so it must not run on the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String result = new PayTask(RechargeActivity.this).pay(recharge.orderId, true);
                // Views may only be touched on the UI thread, hence the hop back before writing
                // the status.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Any result that does not start with this prefix, whatever its reason, is
                        // shown as not paid.
                        status.setText(result.startsWith("resultStatus={9000}") ? "充值成功" : "未支付");
                    }
                });
            }
        }).start();
    }
}
