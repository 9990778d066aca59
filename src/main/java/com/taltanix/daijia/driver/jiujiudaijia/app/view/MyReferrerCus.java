package com.taltanix.daijia.driver.jiujiudaijia.app.view;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.litesuits.http.LiteHttpClient;
import com.litesuits.http.async.HttpAsyncExecutor;
import com.litesuits.http.exception.HttpException;
import com.litesuits.http.request.Request;
import com.litesuits.http.request.param.HttpMethod;
import com.litesuits.http.response.Response;
import com.litesuits.http.response.handler.HttpModelHandler;
import com.taltanix.daijia.driver.jiujiudaijia.R;
import com.taltanix.daijia.driver.jiujiudaijia.app.App;
import com.taltanix.daijia.driver.jiujiudaijia.app.model.ApiResult;
import com.taltanix.daijia.driver.jiujiudaijia.app.utils.HttpExcept;
import com.taltanix.daijia.driver.jiujiudaijia.app.utils.TimeUtil;
import com.taltanix.daijia.driver.jiujiudaijia.app.utils.ToastUtil;
import com.taltanix.daijia.driver.jiujiudaijia.app.utils.TokenUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 我推荐的客户
 */
public class MyReferrerCus extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_referrer);
        LinkedHashMap<String, String> paramMap = new LinkedHashMap<String, String>();
        paramMap.put("appKey", "YOUR_APP_KEY");
        paramMap.put("timestamp", TokenUtils.now());
        paramMap.put("driverId", String.valueOf(mApp.getDriverId()));
        paramMap.put("token", TokenUtils.getToken(paramMap));
        Request request = new Request(App.me().getApiV3("queryReferrer"));
        request.setMethod(HttpMethod.Post);
        request.setParamMap(paramMap);
        HttpAsyncExecutor.newInstance(LiteHttpClient.newApacheHttpClient(this)).execute(request, new HttpModelHandler<ApiResult>() {
            @Override
            protected void onSuccess(ApiResult result, Response res) {
                if (result.code != 0) {
                    ToastUtil.showMessage(MyReferrerCus.this, result.message);
                    return;
                }
                List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
                for (JsonElement e : result.data.getAsJsonArray()) {
                    JsonObject o = e.getAsJsonObject();
                    Map<String, String> row = new HashMap<String, String>();
                    row.put("name", o.get("name").getAsString());
                    row.put("phone", o.get("phone").getAsString());
                    row.put("time", TimeUtil.getTime("yyyy-MM-dd", o.get("created").getAsLong()));
                    rows.add(row);
                }
                ((ListView) findViewById(R.id.my_referrer_list)).setAdapter(new SimpleAdapter(MyReferrerCus.this, rows,
                        R.layout.item_my_referrer, new String[]{"name", "phone", "time"},
                        new int[]{R.id.referrer_name, R.id.referrer_phonenumber, R.id.referrer_time}));
                findViewById(R.id.no_content).setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
            }

            @Override
            protected void onFailure(HttpException e, Response res) {
                new HttpExcept(MyReferrerCus.this).handleException(e);
            }
        });
    }
}
