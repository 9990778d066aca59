package com.taltanix.daijia.driver.jiujiudaijia.app.view;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.litesuits.http.LiteHttpClient;
import com.litesuits.http.async.HttpAsyncExecutor;
import com.litesuits.http.exception.HttpException;
import com.litesuits.http.request.Request;
import com.litesuits.http.request.param.HttpMethod;
import com.litesuits.http.response.Response;
import com.litesuits.http.response.handler.HttpModelHandler;
import com.taltanix.daijia.driver.jiujiudaijia.R;
import com.taltanix.daijia.driver.jiujiudaijia.app.App;
import com.taltanix.daijia.driver.jiujiudaijia.app.adapter.AppManager;
import com.taltanix.daijia.driver.jiujiudaijia.app.data.OrderExtInfo;
import com.taltanix.daijia.driver.jiujiudaijia.app.model.ApiResult;
import com.taltanix.daijia.driver.jiujiudaijia.app.utils.HttpExcept;
import com.taltanix.daijia.driver.jiujiudaijia.app.utils.ToastUtil;
import com.taltanix.daijia.driver.jiujiudaijia.app.utils.TokenUtils;

import java.util.LinkedHashMap;

/**
 * 销单：选一个原因，服务器销单后删除本地订单
 */
public class OrderCancelActivity extends OrderBaseActivity implements View.OnClickListener {

    private static final int[] ROWS = {R.id.cancle_linearlayout_01, R.id.cancle_linearlayout_02,
            R.id.cancle_linearlayout_03, R.id.cancle_linearlayout_04, R.id.cancle_linearlayout_05};
    private static final int[] MARKS = {R.id.cancle_btn_01, R.id.cancle_btn_02, R.id.cancle_btn_03,
            R.id.cancle_btn_04, R.id.cancle_btn_05};
    private static final int[] TEXTS = {R.id.cancle_order_text_01, R.id.cancle_order_text_02,
            R.id.cancle_order_text_03, R.id.cancle_order_text_04, R.id.cancle_order_text_05};

    /**
     * 选中的原因，-1为未选
     */
    private int selected = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_cancle);
        if (orderInfo == null) {
            ToastUtil.showMessage(this, "订单不存在");
            finish();
            return;
        }
        for (int row : ROWS) {
            findViewById(row).setOnClickListener(this);
        }
        findViewById(R.id.cancle_order_btn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        for (int i = 0; i < ROWS.length; i++) {
            if (v.getId() == ROWS[i]) {
                selected = i;
            }
        }
        for (int i = 0; i < MARKS.length; i++) {
            findViewById(MARKS[i]).setBackgroundResource(i == selected ? R.drawable.report_explain_ok : R.drawable.report_explain_cancel);
        }
        if (v.getId() == R.id.cancle_order_btn) {
            if (selected < 0) {
                ToastUtil.showMessage(this, "请选择销单原因");
                return;
            }
            cancelOrder(((TextView) findViewById(TEXTS[selected])).getText().toString());
        }
    }

    private void cancelOrder(String cause) {
        LinkedHashMap<String, String> paramMap = new LinkedHashMap<String, String>();
        paramMap.put("appKey", "YOUR_APP_KEY");
        paramMap.put("timestamp", TokenUtils.now());
        paramMap.put("driverID", String.valueOf(orderInfo.driverId));
        paramMap.put("orderID", String.valueOf(orderID));
        paramMap.put("cause", cause);
        paramMap.put("token", TokenUtils.getToken(paramMap));
        Request request = new Request(App.me().getApiV1("cancelOrder"));
        request.setMethod(HttpMethod.Post);
        request.setParamMap(paramMap);
        HttpAsyncExecutor.newInstance(LiteHttpClient.newApacheHttpClient(this)).execute(request, new HttpModelHandler<ApiResult>() {
            @Override
            protected void onSuccess(ApiResult result, Response res) {
                if (result.code == 0) {
                    orderInfo.delete();
                    OrderExtInfo.delete(orderID);
                    ToastUtil.showMessage(OrderCancelActivity.this, "销单成功");
                    AppManager.getAppManager().finishActivity(OrderAcceptActivity.class);
                    AppManager.getAppManager().finishActivity(OrderStartActivity.class);
                    AppManager.getAppManager().finishActivity(OrderWaitActivity.class);
                    finish();
                } else {
                    ToastUtil.showMessage(OrderCancelActivity.this, result.message);
                }
            }

            @Override
            protected void onFailure(HttpException e, Response res) {
                new HttpExcept(OrderCancelActivity.this).handleException(e);
            }
        });
    }
}
