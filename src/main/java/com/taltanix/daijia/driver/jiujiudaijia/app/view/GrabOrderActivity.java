/*
 * Full-screen prompt offering one order to the driver, shown even over the lock screen and turning
 * the screen on. The order fields come from the launching intent. The driver can accept, refuse or
 * press back, and a 30-second countdown closes the screen on its own. Accepting cancels the
 * countdown and posts a signed getRushOrder request; on success the saved order is passed to
 * MainActivity, and every other reply ends the screen with a message. Refuse, back and timeout all
 * stop DriverApp.player, finish, and call mApp.onBackExit() when DriverApp.screenOpen is false.
 */
package com.taltanix.daijia.driver.jiujiudaijia.app.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.taltanix.daijia.driver.jiujiudaijia.R;
import com.taltanix.daijia.driver.jiujiudaijia.app.App;
import com.taltanix.daijia.driver.jiujiudaijia.app.DriverApp;
import com.taltanix.daijia.driver.jiujiudaijia.app.data.OrderInfo;
import com.taltanix.daijia.driver.jiujiudaijia.app.model.ApiResult;
import com.taltanix.daijia.driver.jiujiudaijia.app.utils.HttpExcept;
import com.taltanix.daijia.driver.jiujiudaijia.app.utils.ToastUtil;
import com.taltanix.daijia.driver.jiujiudaijia.app.utils.TokenUtils;
import com.taltanix.daijia.driver.jiujiudaijia.app.utils.Utils;
import com.litesuits.http.LiteHttpClient;
import com.litesuits.http.async.HttpAsyncExecutor;
import com.litesuits.http.exception.HttpException;
import com.litesuits.http.request.Request;
import com.litesuits.http.request.param.HttpMethod;
import com.litesuits.http.response.Response;
import com.litesuits.http.response.handler.HttpModelHandler;

import java.util.LinkedHashMap;
import java.util.Timer;
import java.util.TimerTask;

public class GrabOrderActivity extends Activity {

	private Button acceptButton;
	private Button refusedButton;

	private TextView orderNumber;
	private TextView orderDate;
	private TextView orderAddress;
	private TextView orderDistance;
	private TextView countdown;

	private String orderAddressDetail;
	private String orderNumberDetail;
	private String orderDateDetail;
	private String orderDistanceDetail;
	/**
	 * Static handle, set in onCreate to the most recent instance.
	 */
	public static GrabOrderActivity instance = null;
	private HttpAsyncExecutor asyncExecutor;
	protected static DriverApp mApp;
	private Long orderId;
	private Timer timer;
	private TimerTask timerTask;
	/**
	 * Seconds left; decremented on the timer thread before each display.
	 */
	private int time = 30;
	/**
	 * Created on the UI thread, so countdown text posted from the timer thread is applied there.
	 */
	private Handler handler;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_grab_order);
		instance = this;
		this.getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
						| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
		overridePendingTransition(R.anim.slideinright, R.anim.slideoutleft);
		LiteHttpClient client = LiteHttpClient.newApacheHttpClient(this);
		asyncExecutor = HttpAsyncExecutor.newInstance(client);
		mApp = DriverApp.getInstance();
		acceptButton = (Button) findViewById(R.id.order_grab_popup_accept);
		refusedButton = (Button) findViewById(R.id.order_grab_popup_refused);
		orderNumber = (TextView) findViewById(R.id.order_grab_popup_number);
		orderDate = (TextView) findViewById(R.id.order_grab_popup_date);
		orderAddress = (TextView) findViewById(R.id.order_grab_popup_address);
		orderDistance = (TextView) findViewById(R.id.order_grab_popup_distance);
		countdown = (TextView) findViewById(R.id.timber_close_grab);
		orderAddressDetail = getIntent().getStringExtra("grabAddress");
		orderNumberDetail = getIntent().getStringExtra("grabOrderNumber");
		orderDateDetail = getIntent().getStringExtra("grabServerTime");
		// 0 when the extra is missing, and that 0 is then sent as orderId.
		orderId = getIntent().getLongExtra("grabOrderID", 0);
		orderDistanceDetail = getIntent().getStringExtra("distance");
		orderNumber.setText("订  单  号 ：" + orderNumberDetail);
		orderDate.setText("预约时间 ：" + orderDateDetail);
		orderAddress.setText("预约地址 ：" + orderAddressDetail);
		orderDistance.setText("距        离 ：" + orderDistanceDetail);

		acceptButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (DriverApp.player != null) {
					DriverApp.player.stop();
				}
				grabOrder(orderId);
				acceptButton.setEnabled(false);
				// The countdown is cancelled so the screen is not auto-closed while the request is
				// pending. On failure only the button is re-enabled, so the screen then stays open
				// until the driver acts.
				timer.cancel();
				timerTask.cancel();
			}

		});
		refusedButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (DriverApp.player != null) {
					DriverApp.player.stop();
				}
				ToastUtil.showMessage(GrabOrderActivity.this, "您拒绝单号"
						+ orderNumberDetail + "工单");
				// finish() only schedules closing, so disabling the button and cancelling the
				// timer below still run in this click.
				GrabOrderActivity.this.finish();
				if (!DriverApp.screenOpen) {
					mApp.onBackExit();
				}
				refusedButton.setEnabled(false);
				timer.cancel();
				timerTask.cancel();
			}
		});

		handler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					// Example: the first tick, at 0 ms, shows 29; the last, about 29 s later,
					// shows 0.
					countdown.setText("(" + msg.arg1 + " 秒后自动关闭)");
					break;
				default:
					break;
				}
				// Returning false lets Handler.handleMessage run as well; a plain Handler does
				// nothing there.
				return false;
			}
		});

		// Daemon timer, so its thread does not keep the process alive.
		timer = new Timer(true);
		timerTask = new TimerTask() {
			@Override
			public void run() {
				// With no initial delay and a 1000 ms period, the ticks show 29, 28, and so on;
				// time reaches 0 on the 30th tick, about 29 s after onCreate, and only that tick
				// closes the screen.
				time--;
				Message msg = new Message();
				msg.what = 0;
				msg.arg1 = time;
				handler.sendMessage(msg);
				if (time == 0) {
					if (DriverApp.player != null) {
						DriverApp.player.stop();
					}
					finish();
					if (!DriverApp.screenOpen) {
						mApp.onBackExit();
					}
				}
			}
		};
		timer.schedule(timerTask, 0, 1000);

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getRepeatCount() == 0)) {

			if (DriverApp.player != null) {
				DriverApp.player.stop();
			}
			finish();
			if (!DriverApp.screenOpen) {
				mApp.onBackExit();
			}
			return true;
		}
		return false;
	}

	protected void onStart() {
		super.onStart();
	}

	/**
	 * Builds the signed request. Parameters go into a LinkedHashMap, which keeps insertion order.
	 * The token is computed from appKey, timestamp, driverId and orderId before the token itself
	 * is added, and the whole map is posted asynchronously to the getRushOrder endpoint.
	 */
	private void grabOrder(Long orderId) {
		LinkedHashMap<String, String> paramMap;
		String token;

		paramMap = new LinkedHashMap<String, String>();
		paramMap.put("appKey", "YOUR_APP_KEY");
		paramMap.put("timestamp", TokenUtils.now());
		paramMap.put("driverId", String.valueOf(mApp.getDriverId()));
		paramMap.put("orderId", String.valueOf(orderId));
		token = TokenUtils.getToken(paramMap);
		paramMap.put("token", token);
		Request request = new Request(App.me().getApiV1("getRushOrder"));
		request.setMethod(HttpMethod.Post);
		request.setParamMap(paramMap);

		asyncExecutor.execute(request, new HttpModelHandler<ApiResult>() {

			protected void onFailure(HttpException e, Response resp) {
				new HttpExcept(GrabOrderActivity.this).handleException(e);
				// Re-enabling accept lets the driver retry after HttpExcept has reported the
				// error.
				acceptButton.setEnabled(true);
			}

			protected void onSuccess(ApiResult result, Response resp) {
				if (result.code == 0) {
					// Code 0 means the order was grabbed; OrderInfo.saveJson stores the returned
					// data, and its id is passed on to MainActivity.
					Long orderID = OrderInfo.saveJson(result.data);
					// When Utils.isPassword holds but DriverApp.screenUnlocked is false,
					// MainActivity is not started; the driver is told to unlock, and the screen
					// just closes.
					if (Utils.isPassword(GrabOrderActivity.this)) {
						if (DriverApp.screenUnlocked) {
							Intent localIntent = new Intent(
									GrabOrderActivity.this, MainActivity.class);
							// The extra key here is orderID, while the branch without a password
							// uses newGradorderID.
							localIntent.putExtra("orderID", orderID);
							startActivity(localIntent);
							finish();
						} else {
							ToastUtil.showMessage(GrabOrderActivity.this,
									"已抢单成功，继续操作，请先解锁");
							finish();
						}
					} else {
						ToastUtil
								.showMessage(GrabOrderActivity.this, "恭喜你，抢单成功^_^");
						Intent localIntent = new Intent(GrabOrderActivity.this,
								MainActivity.class);
						localIntent.putExtra("newGradorderID", orderID);
						startActivity(localIntent);
						finish();
					}
				} else if (result.code == -1) {
					// -1 and -2 get fixed local messages, and every other non-zero code, including
					// -10, -27, -28 and -29, shows the server's message. All of them close the
					// screen.
					ToastUtil.showMessage(GrabOrderActivity.this, "参数错误");
					finish();
				} else if (result.code == -2) {
					ToastUtil.showMessage(GrabOrderActivity.this, "请检查手机时间设置是否正确");
					finish();
				} else if (result.code == -10 || result.code == -28
						|| result.code == -27 || result.code == -29) {
					ToastUtil.showMessage(GrabOrderActivity.this,
							result.message);
					finish();
				} else {
					ToastUtil.showMessage(GrabOrderActivity.this,
							result.message);
					finish();
				}
			}

		});

	}

	protected void onDestroy() {
		super.onDestroy();
		// Covers the timeout and back-key paths, which don't cancel the timer themselves; calling
		// cancel again after accept or refuse has no further effect.
		timer.cancel();
		timerTask.cancel();
	}

}
