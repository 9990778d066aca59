/*
 * Turns the make-up order form of OrderMakeupActivity into a fillOrder request when its button is
 * clicked. onClick reads the phone, address, date and name fields and picks the order type from
 * the radio buttons or from activity.type. It then checks the inputs and the last known location,
 * shows a progress HUD and posts a signed request. On a zero code the returned order is stored
 * through OrderInfo.saveJson and the activity moves on with its id; on any other code the server
 * message is shown. Apart from the activity and the HTTP executor, the presenter keeps no state
 * between clicks.
 */
package com.taltanix.daijia.driver.jiujiudaijia.app.presenters;

import android.location.Location;
import android.view.View;

import com.taltanix.daijia.driver.jiujiudaijia.app.App;
import com.taltanix.daijia.driver.jiujiudaijia.app.DriverApp;
import com.taltanix.daijia.driver.jiujiudaijia.app.data.OrderInfo;
import com.taltanix.daijia.driver.jiujiudaijia.app.model.ApiResult;
import com.taltanix.daijia.driver.jiujiudaijia.app.utils.HttpExcept;
import com.taltanix.daijia.driver.jiujiudaijia.app.utils.StringUtils;
import com.taltanix.daijia.driver.jiujiudaijia.app.utils.TimeUtil;
import com.taltanix.daijia.driver.jiujiudaijia.app.utils.ToastUtil;
import com.taltanix.daijia.driver.jiujiudaijia.app.utils.TokenUtils;
import com.taltanix.daijia.driver.jiujiudaijia.app.view.OrderMakeupActivity;
import com.taltanix.daijia.driver.jiujiudaijia.app.widget.ProgressFragmentHUD;
import com.litesuits.android.log.Log;
import com.litesuits.http.LiteHttpClient;
import com.litesuits.http.async.HttpAsyncExecutor;
import com.litesuits.http.exception.HttpException;
import com.litesuits.http.request.Request;
import com.litesuits.http.request.param.HttpMethod;
import com.litesuits.http.response.Response;
import com.litesuits.http.response.handler.HttpModelHandler;

import java.util.LinkedHashMap;

public class OrderMakeupPresenter implements View.OnClickListener {

	private OrderMakeupActivity activity;

	private HttpAsyncExecutor asyncExecutor;

	public OrderMakeupPresenter(OrderMakeupActivity activity) {
		this.activity = activity;

		LiteHttpClient client = LiteHttpClient
				.newApacheHttpClient(activity);
		asyncExecutor = HttpAsyncExecutor.newInstance(client);
	}

	@Override
	public void onClick(View v) {

		final String phone = activity.phoneEditView.getText().toString();
		final String address = activity.addressEditView.getText().toString();

		final String timeStamp = activity.dateChoicer.getText().toString();

		// 0代驾 1专车 2跑腿
		int type = 0;
		// The radio buttons decide only when radioGroupIsShow is set; otherwise activity.type
		// decides, and an unmatched type string keeps the default 0. With radioGroupIsShow false
		// and type "zhuanche", the result is 1.
		if (activity.radioGroupIsShow && activity.daijia_type.isChecked()) {
			type = 0;
		} else if (activity.radioGroupIsShow && activity.zhuanche_type.isChecked()) {
			type = 1;
		} else if (activity.type.equals("daijia")) {
			type = 0;
		} else if (activity.type.equals("zhuanche")) {
			type = 1;
		} else if (activity.type.equals("paotui")) {
			type = 2;
		}

		// Type 2 is rejected before any other check, so no request is built for it.
		if (type == 2) {
			ToastUtil.showMessage(activity, "此处不能创建跑腿订单");
			return;
		}
		// Phone and address must not be blank. The customer name is not checked.
		if (StringUtils.isBlank(phone)) {
			ToastUtil.showMessage(activity, "请输入客户联系电话");
			return;
		}
		if (StringUtils.isBlank(address)) {
			ToastUtil.showMessage(activity, "请输入客户预约地址");
			return;
		}

		// The date text is parsed with the pattern yyyy-MM-dd HH:mm, so dateChoicer must hold text
		// in that form.
		final long serverTimeStamp = TimeUtil.parseTime("yyyy-MM-dd HH:mm", timeStamp);

		// The order's client coordinates are the driver's own last known position, not the typed
		// address. Without a position the order is refused.
		final Location location = DriverApp.getInstance().getLastKnownLocation();
		if (location == null) {
			ToastUtil.showMessage(activity, "未获取到位置信息");
			return;
		}
		String name = activity.consumerEditView.getText().toString();

		// The HUD is shown only after every check has passed, so none of the early returns above
		// leaves a dialog open.
		final ProgressFragmentHUD fragmentHUD = new ProgressFragmentHUD("请稍等...");
		fragmentHUD.show(activity.getSupportFragmentManager(),"loading");

		LinkedHashMap<String, String> paramMap = new LinkedHashMap<String, String>();
		paramMap.put("appKey", "YOUR_APP_KEY");
		paramMap.put("timestamp", TokenUtils.now());
		paramMap.put("driverID", String.valueOf(DriverApp.getInstance().getDriverId()));
		paramMap.put("fromPlace", address);
		paramMap.put("clientName", StringUtils.trimToEmpty(name));
		paramMap.put("clientPhone", phone);
		paramMap.put("fromSource", "补单");
		paramMap.put("serverTimeStamp", String.valueOf(serverTimeStamp));
		paramMap.put("clientLatitude", String.valueOf(location.getLatitude()));
		paramMap.put("clientLongitude", String.valueOf(location.getLongitude()));

		// The token is computed over the ten entries put so far. type is added after it, so type
		// is sent but is not part of what getToken received.
		String token = TokenUtils.getToken(paramMap);
		paramMap.put("token", token);

		paramMap.put("type", String.valueOf(type));
		Request request = new Request(App.me().getApiV2("fillOrder"));
		request.setMethod(HttpMethod.Post);
		request.setParamMap(paramMap);

		asyncExecutor.execute(request, new HttpModelHandler<ApiResult>() {

			@Override
			protected void onFailure(HttpException e, Response res) {
				// The HUD is dismissed only while it is resumed. A reply that arrives when it is
				// not resumed leaves it as it is.
				if(fragmentHUD != null && fragmentHUD.isResumed()){
					fragmentHUD.dismiss();
				}
				new HttpExcept(activity).handleException(e);
			}

			@Override
			protected void onSuccess(ApiResult result, Response res) {
				if(fragmentHUD != null && fragmentHUD.isResumed()){
					fragmentHUD.dismiss();
				}

				Log.d("result..","result.code--"+result.code+"-----result.data--"+ result.data);
				if (result.code == 0) {
					// saveJson stores the returned order and returns its id, which is handed to
					// redirectToAccept.
					long orderId = OrderInfo.saveJson(result.data);
					activity.redirectToAccept(orderId);
				} else {
					ToastUtil.showMessage(activity,result.message);
				}
			}
		});

	}
}
