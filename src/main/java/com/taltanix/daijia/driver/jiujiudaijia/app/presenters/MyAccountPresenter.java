/*
 * Fetches the driver's current record from getDriver with a signed POST and shows its virtual
 * balance on the account screen. refresh is the only entry point. Its callback decodes the JSON
 * data into DriverInfo, calls update on it, then passes the virtual field to setBalance. A
 * non-zero code shows the server message as a toast, and a network failure does nothing, so the
 * balance already on screen stays as it was.
 */
package com.taltanix.daijia.driver.jiujiudaijia.app.presenters;

import android.widget.Toast;

import com.taltanix.daijia.driver.jiujiudaijia.app.App;
import com.taltanix.daijia.driver.jiujiudaijia.app.DriverApp;
import com.taltanix.daijia.driver.jiujiudaijia.app.common.provider.GsonProvider;
import com.taltanix.daijia.driver.jiujiudaijia.app.data.DriverInfo;
import com.taltanix.daijia.driver.jiujiudaijia.app.model.result.CommonResult;
import com.taltanix.daijia.driver.jiujiudaijia.app.utils.TokenUtils;
import com.taltanix.daijia.driver.jiujiudaijia.app.view.MyAccountActivity;
import com.litesuits.http.LiteHttpClient;
import com.litesuits.http.async.HttpAsyncExecutor;
import com.litesuits.http.exception.HttpException;
import com.litesuits.http.request.Request;
import com.litesuits.http.request.param.HttpMethod;
import com.litesuits.http.response.Response;
import com.litesuits.http.response.handler.HttpModelHandler;

import java.util.LinkedHashMap;

/**
 * 我的账户
 */

public class MyAccountPresenter {

    private MyAccountActivity activity;
    private HttpAsyncExecutor asyncExecutor;

    public MyAccountPresenter(MyAccountActivity activity) {
        this.activity = activity;

        // The client and executor are built once and reused on every refresh.
        LiteHttpClient httpClient = LiteHttpClient.newApacheHttpClient(activity);
        asyncExecutor = HttpAsyncExecutor.newInstance(httpClient);
    }

    public void refresh() {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("appKey", "YOUR_APP_KEY");
        params.put("timestamp", TokenUtils.now());
        params.put("driverId", String.valueOf(DriverApp.getInstance().getDriverId()));
        // The token is computed over appKey, timestamp and driverId in that order, before the
        // token itself is added.
        String token = TokenUtils.getToken(params);
        params.put("token", token);
        Request request = new Request(App.me().getApiV1("getDriver"));
        request.setMethod(HttpMethod.Post);
        request.setParamMap(params);
        asyncExecutor.execute(request, new HttpModelHandler<CommonResult>() {
            @Override
            protected void onSuccess(CommonResult data, Response res) {
                if (data.code == 0) {
                    // The data JSON is decoded here because CommonResult keeps it unparsed.
                    DriverInfo info = GsonProvider.getInstance().fromJson(data.data, DriverInfo.class);
                    // update is called before the balance is read and shown.
                    info.update();
                    activity.setBalance(info.virtual);
                } else {
                    Toast.makeText(activity, data.message, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            protected void onFailure(HttpException e, Response res) {

            }
        });
    }

}
