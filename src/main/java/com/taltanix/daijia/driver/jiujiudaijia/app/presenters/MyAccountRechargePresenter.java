/*
 * Loads the driver's recharge records page by page into the activity's recharge adapter and drives
 * the XListView's refresh and load-more states. onRefresh resets the page index to 0 and
 * onLoadMore advances it. Both then call loadDataFromNetwork, which signs a POST request with
 * TokenUtils and sends it through the one HttpAsyncExecutor built in the constructor. The reply
 * decides three things: whether the page replaces or extends the adapter, whether pulling for more
 * stays enabled, and whether the list or the empty-state view shows. The index field is the only
 * state shared between the listener callbacks and the response handler.
 */
package com.taltanix.daijia.driver.jiujiudaijia.app.presenters;

import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.taltanix.daijia.driver.jiujiudaijia.app.App;
import com.taltanix.daijia.driver.jiujiudaijia.app.DriverApp;
import com.taltanix.daijia.driver.jiujiudaijia.app.common.provider.GsonProvider;
import com.taltanix.daijia.driver.jiujiudaijia.app.model.result.CommonResult;
import com.taltanix.daijia.driver.jiujiudaijia.app.model.result.RechargePageResult;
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

public class MyAccountRechargePresenter implements XListView.IXListViewListener{

	private MyAccountActivity activity;
	private HttpAsyncExecutor asyncExecutor;
	private XListView listView;
	private TextView no_content;
	private TextView no_content2;

	//页码
	private int index = 0;


	/**
	 * onSuccess reads activity.rechargeadapter directly, so the activity must hold its adapter
	 * before the first reply arrives. The HTTP client is created once here and reused for every
	 * page.
	 */
	public MyAccountRechargePresenter(MyAccountActivity activity, XListView listView, TextView no_content, TextView no_content2){

		this.activity   = activity;
		this.listView   = listView;
		this.no_content = no_content;
		this.no_content2 = no_content2;

		LiteHttpClient client = LiteHttpClient.newApacheHttpClient(activity);
		asyncExecutor = HttpAsyncExecutor.newInstance(client);

	}

	@Override
	public void onRefresh() {
		// Refresh always asks for page 0 again. Whether the adapter is then replaced depends on
		// the server's first flag, not on this reset.
		index = 0;
		loadDataFromNetwork();
	}

	@Override
	public void onLoadMore() {
		// The page number is advanced before the request is sent, and moved back if it fails.
		index++;
		loadDataFromNetwork();
	}

	private void loadDataFromNetwork(){

		// The token is computed over the five entries put here and then added as a sixth entry.
		LinkedHashMap<String, String> paramMap = new LinkedHashMap<String, String>();
		paramMap.put("appKey", "YOUR_APP_KEY");
		paramMap.put("timestamp", TokenUtils.now());
		paramMap.put("driverId", String.valueOf(DriverApp.getInstance().getDriverId()));
		paramMap.put("page", String.valueOf(index));
		// Pages hold 10 records, so index 2 asks for the third page of 10 after a refresh.
		paramMap.put("limit", "10");
		String token = TokenUtils.getToken(paramMap);
		paramMap.put("token", token);

		Request request = new Request(App.me().getApiV1("rechargeRecord"));
		request.setMethod(HttpMethod.Post);
		request.setParamMap(paramMap);

		asyncExecutor.execute(request, new HttpModelHandler<CommonResult>(){

			@Override
			protected void onSuccess(CommonResult result, Response res) {
				
				// Both spinners are stopped whatever the code is, so neither the header nor the
				// footer stays in its loading state after a reply.
				listView.stopLoadMore();
				listView.stopRefresh();

				if(result.code == 0){
					// result.data is parsed a second time, as a RechargePageResult, only when the
					// code is 0.
					RechargePageResult rechargePageResult = GsonProvider.getInstance().fromJson(result.data,RechargePageResult.class);
					// A page flagged first replaces the list and any other page is appended. After
					// a refresh, page 0 with first set resets the list, and a later load-more of
					// page 1 adds to it.
					if(rechargePageResult.first){
						activity.rechargeadapter.setRecharges(rechargePageResult.content);
					}else{
						activity.rechargeadapter.addRecharges(rechargePageResult.content);
					}
					// Pulling for more is switched off when the server marks the page as last, and
					// switched back on for any other page.
					if(rechargePageResult.last){
						listView.setPullLoadEnable(false);
					}else{
						listView.setPullLoadEnable(true);
					}
					activity.rechargeadapter.notifyDataSetChanged();
					// With no records in the adapter at all, the list is hidden and no_content
					// shows. no_content2 is hidden in both branches.
					if(activity.rechargeadapter.getCount() == 0){
						no_content.setVisibility(View.VISIBLE);
						no_content2.setVisibility(View.GONE);
						listView.setVisibility(View.GONE);
					}else{
						no_content2.setVisibility(View.GONE);
						no_content.setVisibility(View.GONE);
						listView.setVisibility(View.VISIBLE);
					}
				}else {
					// A non-zero code shows the server message; the adapter stays as it was and
					// the page number goes back to the last page loaded.
					Toast.makeText(activity,result.message , Toast.LENGTH_SHORT).show();
					if (index > 0) {
						index--;
					}
				}
			}

			@Override
			protected void onFailure(HttpException e, Response res) {
				// A transport failure leaves the adapter and the views as they were and only rolls
				// the page back, with no message to the user.
				listView.stopLoadMore();
				listView.stopRefresh();
				if (index > 0) {
					index--;
				}
			}
		});

	}
}
