/*
 * Shows an accepted order and lets the driver cancel it, open the start screen, call the customer,
 * set out, or transfer it. onCreate fills the text views from the stored order held in the
 * inherited orderInfo and orderID fields. It then starts two signed POST requests. getOrderInfo
 * saves the server copy of the order and posts message 0 to handler, which redraws the same views
 * from storage. getMemberInfo shows and stores the customer type, or drops the order and closes
 * the screen when the server returns a non-zero code.
 */
package com.taltanix.daijia.driver.jiujiudaijia.app.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.taltanix.daijia.driver.jiujiudaijia.R;
import com.taltanix.daijia.driver.jiujiudaijia.app.App;
import com.taltanix.daijia.driver.jiujiudaijia.app.DriverApp;
import com.taltanix.daijia.driver.jiujiudaijia.app.data.CompanyInfo;
import com.taltanix.daijia.driver.jiujiudaijia.app.data.DriverInfo;
import com.taltanix.daijia.driver.jiujiudaijia.app.data.OrderInfo;
import com.taltanix.daijia.driver.jiujiudaijia.app.data.SettingInfo;
import com.taltanix.daijia.driver.jiujiudaijia.app.model.ApiResult;
import com.taltanix.daijia.driver.jiujiudaijia.app.utils.HttpExcept;
import com.taltanix.daijia.driver.jiujiudaijia.app.utils.StringUtils;
import com.taltanix.daijia.driver.jiujiudaijia.app.utils.TimeUtil;
import com.taltanix.daijia.driver.jiujiudaijia.app.utils.ToastUtil;
import com.taltanix.daijia.driver.jiujiudaijia.app.utils.TokenUtils;
import com.taltanix.daijia.driver.jiujiudaijia.app.utils.Utils;
import com.taltanix.daijia.driver.jiujiudaijia.app.widget.ProgressFragmentHUD;
import com.google.gson.JsonElement;
import com.litesuits.http.LiteHttpClient;
import com.litesuits.http.async.HttpAsyncExecutor;
import com.litesuits.http.exception.HttpException;
import com.litesuits.http.request.Request;
import com.litesuits.http.request.param.HttpMethod;
import com.litesuits.http.response.Response;
import com.litesuits.http.response.handler.HttpModelHandler;
import com.umeng.analytics.MobclickAgent;

import java.util.LinkedHashMap;

/**
 * 已接单界面，拨打电话、取消、出发、转单等按钮
 * 出发按钮执行后更换界面
 */
public class OrderAcceptActivity extends OrderBaseActivity implements View.OnClickListener{
	
	
	/**
	 * These views are filled twice: once in onCreate from the stored order, and again by handler
	 * after the server copy has been saved.
	 */
	private TextView bookTimeTextView;
	private TextView bookAddrTextView;
	private TextView orderMemoTextView;
	private TextView consumerTextView;
	private TextView bookTypeTextView;
	private TextView orderNumTextView;
	private TextView companyTextView;
	
	private Button cancleButton;
    
	/** 会员信息 */
	private TextView order_accept_phone;
   	private TextView order_accept_customer;
    
   	/** 抵达 按钮 转单用的  */
	private Button order_accept_arrive;

	/**
	 * driver is read once in onCreate, and its workCar flag decides which transfer setting
	 * controls order_accept_arrive.
	 */
	private DriverApp mApp;
	private DriverInfo driver;

	/**
	 * The shared executor used by loadMemberInfo; loadNewOrder builds its own client and executor.
	 */
	private HttpAsyncExecutor asyncExecutor;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_accept_activity);
		mApp = DriverApp.getInstance();
		driver = mApp.getDriverInfo();
		LiteHttpClient client = LiteHttpClient.newApacheHttpClient(this);
		asyncExecutor = HttpAsyncExecutor.newInstance(client);
		cancleButton = (Button)findViewById(R.id.cancle_order_accept);
		cancleButton.setOnClickListener(this);
		SettingInfo settingInfo = SettingInfo.findOne();
		// The cancel button is only made visible here; otherwise it keeps the visibility set in
		// the layout.
		if (settingInfo.allowDriverCancel){
			cancleButton.setVisibility(View.VISIBLE);
		}

		orderNumTextView = (TextView)findViewById(R.id.order_accept_ordernum);
		bookTimeTextView = (TextView)findViewById(R.id.order_accept_booktime);
		consumerTextView = (TextView)findViewById(R.id.order_accept_consumer);
		bookAddrTextView = (TextView)findViewById(R.id.order_accept_addr);
		bookTypeTextView = (TextView)findViewById(R.id.order_accept_ordertype);
		companyTextView = (TextView)findViewById(R.id.order_accept_company);
		orderMemoTextView = (TextView)findViewById(R.id.order_accept_memo);
		/* 会员信息 */
		order_accept_phone = (TextView) findViewById(R.id.order_accept_phone);
		order_accept_customer = (TextView) findViewById(R.id.order_accept_customer);

            order_accept_arrive = (Button)findViewById(R.id.order_accept_arrive);
			
        

		findViewById(R.id.order_accept_start).setOnClickListener(this);
        order_accept_arrive.setOnClickListener(this);
		findViewById(R.id.order_accept_call).setOnClickListener(this);
		findViewById(R.id.order_accept_address).setOnClickListener(this);

		// Work-car drivers follow allowWorkCarZhuandan and other drivers follow
		// allowDriverZhuandan. For example, workCar true with allowWorkCarZhuandan false hides the
		// button, whatever allowDriverZhuandan is.
		if (driver.workCar) {
			if (settingInfo.allowWorkCarZhuandan){
				order_accept_arrive.setVisibility(View.VISIBLE);
			}else {
				order_accept_arrive.setVisibility(View.GONE);
			}
		} else {
			if (settingInfo.allowDriverZhuandan){
				order_accept_arrive.setVisibility(View.VISIBLE);
			}else {
				order_accept_arrive.setVisibility(View.GONE);
			}

		}

		// For a known company with abbreviation "ABC" this shows "(ABC)"; an unknown companyID
		// leaves the view empty.
		CompanyInfo companyInfo = CompanyInfo.findByID(orderInfo.companyID);
		if (companyInfo != null) {
			companyTextView.setText("(" + companyInfo.abbreviation + ")");
		} else {
			companyTextView.setText("");
		}
		orderNumTextView.setText("工单号："+StringUtils.trimToEmpty(orderInfo.orderNumber));
		bookTimeTextView.setText(TimeUtil.getTime("MM-dd HH:mm", orderInfo.serverTime));
		consumerTextView.setText("客户姓名："+StringUtils.trimToEmpty(orderInfo.clientName));
		bookAddrTextView.setText("预约地点："+StringUtils.trimToEmpty(orderInfo.fromPlace));
		// The trimmed orderType is joined with the label that StringUtils.getOrderType gives for
		// orderCarType.
		String type = StringUtils.trimToEmpty(orderInfo.orderType)+StringUtils.getOrderType(orderInfo.orderCarType);
		bookTypeTextView.setText("订单类型 ："+type);
		order_accept_phone.setText("联系电话："+ StringUtils.trimToEmpty(orderInfo.clientPhone));

		// The memo has no label. The two loads that follow run asynchronously and may later
		// overwrite these values.
		orderMemoTextView.setText(StringUtils.trimToEmpty(orderInfo.memo));
		//加载newOrder信息
		loadNewOrder(this, orderID);
		//加载会员信息
		loadMemberInfo();
	}

	@Override
	public void onResume() {
		super.onResume();
		// The order is read again each time the screen resumes, so an order removed elsewhere
		// closes it. finish does not end the method, so the analytics calls still run.
		orderInfo = OrderInfo.findByID(orderID);
		if (orderInfo == null) {
			finish();
		}
		MobclickAgent.onPageStart("OrderAcceptActivity");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		// Uses the same stored-order check as onResume, with super.onPause kept last.
		orderInfo = OrderInfo.findByID(orderID);
		if (orderInfo == null) {
			finish();
		}
		MobclickAgent.onPageEnd("OrderAcceptActivity");
		MobclickAgent.onPause(this);
		super.onPause();
	}

	/**
	 * Shows a progress dialog and posts the customer phone to getMemberInfo. The token is computed
	 * from the parameters in insertion order before it is added itself, so it is not part of its
	 * own input.
	 */
	public void loadMemberInfo() {
		final ProgressFragmentHUD fragmentHUD = new ProgressFragmentHUD("请稍等...");
		final String tag = "SHOW";
		fragmentHUD.show(getSupportFragmentManager(), tag);
		LinkedHashMap<String, String> paramMap = new LinkedHashMap<>();
		paramMap.put("appKey", "YOUR_APP_KEY");
		paramMap.put("timestamp", TokenUtils.now());
		paramMap.put("phone", orderInfo.clientPhone);
		String token = TokenUtils.getToken(paramMap);
		paramMap.put("token", token);
		Request request = new Request(App.me().getApiV1("getMemberInfo"));
		request.setMethod(HttpMethod.Post);
		request.setParamMap(paramMap);
		asyncExecutor.execute(request, new HttpModelHandler<ApiResult>() {
			@Override
			protected void onFailure(HttpException e, Response response) {
				// The dialog is dismissed only while it is resumed; the same check appears in
				// onSuccess.
				if (fragmentHUD != null && fragmentHUD.isResumed()) {
					fragmentHUD.dismiss();
				}
				HttpExcept httpExcept = new HttpExcept(OrderAcceptActivity.this);
				httpExcept.handleException(e);
			}

			@Override
			protected void onSuccess(final ApiResult result, Response response) {
				if (fragmentHUD != null && fragmentHUD.isResumed()) {
					fragmentHUD.dismiss();
				}
				// The views, the Toast and finish are all touched inside runOnUiThread.
				runOnUiThread(new Runnable() {
					@SuppressLint("CommitPrefEdits")
					@Override
					public void run() {
						// Code 0 expects data to be a JSON object that has a type member.
						if (result.code == 0) {
							JsonElement jo = result.data;
							JsonElement type = jo.getAsJsonObject().get("type");
							// A JSON null type shows and is stored as empty. "0" becomes the
							// personal label and "1" the company label. Any other value is stored
							// and shown as received.
							String typeStr = type.isJsonNull() ? "" : type.getAsString();
							if (typeStr.equals("0") || typeStr.equals("1")) {
								if (typeStr.equals("0"))
									typeStr = "个人用户";
								else if (typeStr.equals("1"))
									typeStr = "企业用户";
							}
							// The label, or the raw value, is kept under the key "type"; apply
							// writes it in the background.
							SharedPreferences.Editor editor = App.me().getSharedPreferences().edit();
							editor.putString("type", typeStr);
							editor.apply();
							if (type.isJsonNull()) {
								order_accept_customer.setText("");
							} else {
								order_accept_customer.setText(typeStr);
							}
						} else {
							Toast.makeText(OrderAcceptActivity.this, result.message, Toast.LENGTH_LONG).show();
							// Any non-zero code drops the local order, if it is still stored, and
							// leaves the screen. The server message is shown first.
							orderInfo = OrderInfo.findByID(orderID);
							if (orderInfo != null) {
								orderInfo.delete();
							}
							finish();
						}
					}
				});
			}
		});

	}

	@Override
	public void onClick(View view) {

		// Every case except the transfer button reads the order from storage again and closes the
		// screen when it is gone.
		switch (view.getId()) {
		case R.id.cancle_order_accept: { // 取消
			OrderInfo orderInfo = OrderInfo.findByID(orderID);
			if (orderInfo == null) {
				finish();
				return;
			}
			Intent cancleIntent = new Intent(this,OrderCancelActivity.class);
			cancleIntent.putExtra("orderID", orderID);
			// The "orderCancel" extra tells OrderCancelActivity that the request came from this
			// screen.
			cancleIntent.putExtra("orderCancel", "OrderAccept");
			startActivity(cancleIntent);
			break;
		}
		case R.id.order_accept_address: {
			OrderInfo orderInfo = OrderInfo.findByID(orderID);
			if (orderInfo == null) {
				finish();
				return;
			}
			// subStatus becomes 1 before the start screen opens, and this screen stays open
			// underneath it.
			orderInfo.subStatus = 1;// 改变状态
			orderInfo.update();
			Intent localIntent = new Intent(this, OrderStartActivity.class);
			localIntent.putExtra("orderID", orderID);
			startActivity(localIntent);
			break;
		}
		case R.id.order_accept_call: { // 打电话
			OrderInfo orderInfo = OrderInfo.findByID(orderID);
			if (orderInfo == null) {
				finish();
				return;
			}
			// The phone number comes from the freshly read order, not from the one loaded in
			// onCreate.
			Utils.call(this, orderInfo.clientPhone);
			break;
		}
		case R.id.order_accept_start: { // 出发
			finish();
			OrderInfo orderInfo = OrderInfo.findByID(orderID);
			if (orderInfo == null) {
				finish();
				return;
			}
			if (System.currentTimeMillis() == 0) {
				ToastUtil.showMessage(this, "系统时间正在初始化，请稍候");
				return;
			}
			// arriveBookTime records the press time in epoch milliseconds. Both status and
			// subStatus become 2 and are saved before the wait screen opens.
			orderInfo.arriveBookTime = System.currentTimeMillis();
			orderInfo.subStatus = 2;// 改变状态
			orderInfo.status = 2; // 改变状态
			orderInfo.update();
			Intent waitIntent = new Intent(this, OrderWaitActivity.class);
			waitIntent.putExtra("orderID", orderID);
			startActivity(waitIntent);
			break;
		}
        /*抵达的点击事件为转单*/
            case R.id.order_accept_arrive:
                // The transfer screen gets the order id and isPower true, without a stored-order
                // check.
                Intent turnIntent = new Intent();
                turnIntent.setClass(this, OrderTurnActivity.class);
                turnIntent.putExtra("orderID", orderID);
				turnIntent.putExtra("isPower",true);
                startActivity(turnIntent);
                break;
		default:
			break;
		}
	}

	/**
	 * Created when the activity is constructed on the main thread, so handleMessage runs there and
	 * may touch the views. Message 0 carries the order id in obj. The order is read back from
	 * local storage after loadNewOrder has saved the server copy, unless it was removed since.
	 */
	Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
				case 0:
					// The cast matches loadNewOrder, which boxes orderId as a Long in obj.
					long id = (Long) msg.obj;
					// Reading from storage instead of from the response means that an order
					// deleted in the meantime, for example by loadMemberInfo, is simply skipped.
					OrderInfo order = OrderInfo.findByID(id);
					if (order == null) {
						break;
					}
					orderNumTextView.setText("工单号："+StringUtils.trimToEmpty(order.orderNumber));
					bookTimeTextView.setText(TimeUtil.getTime("MM-dd HH:mm", order.serverTime));
					consumerTextView.setText("客户姓名："+StringUtils.trimToEmpty(order.clientName));
					bookAddrTextView.setText("预约地点："+StringUtils.trimToEmpty(order.fromPlace));
					String type = StringUtils.trimToEmpty(order.orderType) + StringUtils.getOrderType(order.orderCarType);
					bookTypeTextView.setText("订单类型 ："+type);
					order_accept_phone.setText("联系电话："+ StringUtils.trimToEmpty(order.clientPhone));
					orderMemoTextView.setText(StringUtils.trimToEmpty(order.memo));
					break;
			}
			// Returning false lets the Handler's own handleMessage run after this callback.
			return false;
		}
	});

	/*向服务器请求newOrder数据*/
	private void loadNewOrder(Context context, final Long orderId) {
		// Signs the order id the same way loadMemberInfo signs the phone: appKey, timestamp, then
		// the field, with the token appended last.
		LinkedHashMap<String, String> paramMap = new LinkedHashMap<>();
		paramMap.put("appKey", "YOUR_APP_KEY");
		paramMap.put("timestamp", TokenUtils.now());
		paramMap.put("orderId", String.valueOf(orderId));
		String token = TokenUtils.getToken(paramMap);
		paramMap.put("token", token);
		LiteHttpClient client = LiteHttpClient.newApacheHttpClient(context);
		Request request = new Request(App.me().getApiV1("getOrderInfo"));
		request.setMethod(HttpMethod.Post);
		request.setParamMap(paramMap);
		HttpAsyncExecutor asyncExecutor = HttpAsyncExecutor.newInstance(client);
		asyncExecutor.execute(request, new HttpModelHandler<ApiResult>() {
			@Override
			protected void onSuccess(ApiResult result, Response response) {
				// Only code 0 acts. The server JSON is saved first, so the handler finds the new
				// copy when it reads storage.
				if (result.code == 0) {
					JsonElement jo = result.data;
					OrderInfo.saveJson(jo);
					final Message msg = new Message();
					msg.what = 0;
					// orderId travels in obj so the handler knows which stored order to redraw.
					msg.obj = orderId;
					handler.sendMessage(msg);
				}
			}

			@Override
			protected void onFailure(HttpException e, Response response) {
			}
		});
	}
}
