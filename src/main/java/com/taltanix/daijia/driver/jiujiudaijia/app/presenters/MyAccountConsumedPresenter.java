/*
 * Pages through the driver's consumption records. Refresh and load-more from XListView both end in
 * a signed POST to consumedRecord that asks for ten records at the current page index. On success
 * the JSON data is decoded into a ConsumedPageResult: the first page replaces the adapter's
 * records, later pages are appended, and the last flag turns pull-to-load off. A non-zero code
 * shows the server message as a toast, and any failure rolls the page index back.
 */
package com.taltanix.daijia.driver.jiujiudaijia.app.presenters;

import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.taltanix.daijia.driver.jiujiudaijia.app.App;
import com.taltanix.daijia.driver.jiujiudaijia.app.DriverApp;
import com.taltanix.daijia.driver.jiujiudaijia.app.common.provider.GsonProvider;
import com.taltanix.daijia.driver.jiujiudaijia.app.model.result.CommonResult;
import com.taltanix.daijia.driver.jiujiudaijia.app.model.result.ConsumedPageResult;
import com.taltanix.daijia.driver.jiujiudaijia.app.utils.TokenUtils;
import com.taltanix.daijia.driver.jiujiudaijia.app.view.MyAccountActivity;
import com.taltanix.daijia.driver.jiujiudaijia.app.widget.XListView;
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

public class MyAccountConsumedPresenter implements XListView.IXListViewListener {

    private MyAccountActivity activity;
    private XListView listView;
    private TextView no_content;
    private TextView no_content2;
    private HttpAsyncExecutor asyncExecutor;

    /**
     * Zero-based page sent as page; refresh resets it to 0 and load-more moves it up by one. A
     * load-more that fails moves it back, so the same page is asked for again.
     */
    private int index = 0;//当前第几页

    /**
     * no_content is the empty view; after any successful load both branches hide no_content2.
     */
    public MyAccountConsumedPresenter(MyAccountActivity activity, XListView xListView, TextView no_content, TextView no_content2) {
        this.activity = activity;
        this.listView = xListView;
        this.no_content = no_content;
        this.no_content2 = no_content2;

        LiteHttpClient httpClient = LiteHttpClient.newApacheHttpClient(activity);
        asyncExecutor = HttpAsyncExecutor.newInstance(httpClient);

    }

    @Override
    public void onRefresh() {
        // Resetting to 0 first means the refresh asks for the first page, whatever page load-more
        // had reached.
        index = 0;
        loadDataFromNetwork();
    }

    @Override
    public void onLoadMore() {
        // Raised before the request, so the request carries the next page.
        index++;
        loadDataFromNetwork();
    }

    private void loadDataFromNetwork() {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("appKey", "YOUR_APP_KEY");
        params.put("timestamp", TokenUtils.now());
        params.put("driverId", String.valueOf(DriverApp.getInstance().getDriverId()));
        // Sent as the index itself, so the first page goes out as "0".
        params.put("page", String.valueOf(index));
        params.put("limit", "10");
        // The token covers every parameter added so far, in insertion order, and is then added
        // itself.
        String token = TokenUtils.getToken(params);
        params.put("token", token);
        Request request = new Request(App.me().getApiV1("consumedRecord"));//消费记录
        request.setMethod(HttpMethod.Post);
        request.setParamMap(params);
        asyncExecutor.execute(request, new HttpModelHandler<CommonResult>() {
            @Override
            protected void onSuccess(CommonResult data, Response res) {
                // Stopping both indicators before checking the code ends the spinner whatever the
                // result.
                listView.stopLoadMore();
                listView.stopRefresh();
                if (data.code == 0) {
                    // The raw JSON data is decoded here rather than through the handler's own
                    // type, because CommonResult keeps it unparsed.
                    ConsumedPageResult result = GsonProvider.getInstance().fromJson(data.data, ConsumedPageResult.class);
                    // Replace or append follows the server's first flag, not the local index, so a
                    // page the server marks first always replaces the records already shown.
                    if (result.first) {
                        activity.consumedadapter.setConsumeds(result.content);// 设置基础数据
                    } else {
                        activity.consumedadapter.addConsumeds(result.content);// 增加基础数据
                    }
                    // On the last page pull-to-load is switched off; any later page that is not
                    // last switches it back on.
                    if (result.last) {
                        listView.setPullLoadEnable(false);
                    } else {
                        listView.setPullLoadEnable(true);
                    }
                    activity.consumedadapter.notifyDataSetChanged();
                    // The empty view shows only when the adapter holds no records at all.
                    if (activity.consumedadapter.getCount() == 0) {
                        no_content.setVisibility(View.VISIBLE);
                        no_content2.setVisibility(View.GONE);
                        listView.setVisibility(View.GONE);
                    } else {
                        no_content2.setVisibility(View.GONE);
                        no_content.setVisibility(View.GONE);
                        listView.setVisibility(View.VISIBLE);
                    }
                } else {
                    // The index is rolled back after an error code just as after a network
                    // failure.
                    Toast.makeText(activity, data.message, Toast.LENGTH_SHORT).show();
                    // The guard keeps index at 0 when a refresh fails; for example, a failed
                    // refresh at 0 stays 0, while a failed load-more at 3 goes back to 2.
                    if (index > 0) {
                        index--;
                    }
                }
            }

            @Override
            protected void onFailure(HttpException e, Response res) {
                listView.stopLoadMore();
                listView.stopRefresh();
                if (index > 0) {
                    index--;
                }
            }
        });
    }
}
