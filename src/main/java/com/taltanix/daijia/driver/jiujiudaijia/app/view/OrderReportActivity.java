/*
 * Shows the details of one finished order, loaded from local storage by the "orderID" intent
 * extra, and lets the driver report it with an optional extra cost and a description of what that
 * cost was for. The description dialog writes its choice into postExplain. The post button then
 * reads postCost and postExplain, builds the order XML with LocationXmlBuilder, signs the request
 * fields with TokenUtils, and posts them as a form to the "reportTask" API without blocking the
 * screen. When the server answers with code 0, the order is saved locally with status 6 and
 * shouldCash 0, its extra-info and location records are deleted, and the screen closes.
 */
package com.taltanix.daijia.driver.jiujiudaijia.app.view;

import android.app.AlertDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taltanix.daijia.driver.jiujiudaijia.R;
import com.taltanix.daijia.driver.jiujiudaijia.app.App;
import com.taltanix.daijia.driver.jiujiudaijia.app.common.LocationXmlBuilder;
import com.taltanix.daijia.driver.jiujiudaijia.app.data.OrderExtInfo;
import com.taltanix.daijia.driver.jiujiudaijia.app.data.OrderInfo;
import com.taltanix.daijia.driver.jiujiudaijia.app.data.UserLocationInfo;
import com.taltanix.daijia.driver.jiujiudaijia.app.model.ApiResult;
import com.taltanix.daijia.driver.jiujiudaijia.app.utils.HttpExcept;
import com.taltanix.daijia.driver.jiujiudaijia.app.utils.TimeUtil;
import com.taltanix.daijia.driver.jiujiudaijia.app.utils.ToastUtil;
import com.taltanix.daijia.driver.jiujiudaijia.app.utils.TokenUtils;
import com.taltanix.daijia.driver.jiujiudaijia.app.widget.ProgressFragmentHUD;
import com.litesuits.http.LiteHttpClient;
import com.litesuits.http.async.HttpAsyncExecutor;
import com.litesuits.http.data.NameValuePair;
import com.litesuits.http.exception.HttpException;
import com.litesuits.http.request.Request;
import com.litesuits.http.request.content.UrlEncodedFormBody;
import com.litesuits.http.request.param.HttpMethod;
import com.litesuits.http.response.Response;
import com.litesuits.http.response.handler.HttpModelHandler;
import com.umeng.analytics.MobclickAgent;

import java.util.LinkedHashMap;
import java.util.LinkedList;

public class OrderReportActivity extends BaseActivity implements View.OnClickListener {

	private LocationXmlBuilder builder; //报单的xml数据的生成
	private TextView postExplain;       //报单表格,费用说明
	private EditText postCost;          //报单表格，费用用增加的费用
	private Button post;                //确认报单
	private Long orderID;
	private OrderInfo order;
	private RelativeLayout explainButton;

	/**
	 * Only the confirm button in the description dialog reads this value. It becomes 1 only when
	 * the custom text box gains focus, and opening the dialog or a preset row sets it back to 0.
	 */
	private int explainType = 0;        //说明的类型：0非自定义，1自定义
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_report_activity);

		explainButton = (RelativeLayout) findViewById(R.id.report_order_explain_btn);
		explainButton.setOnClickListener(this);

		// A missing extra gives 0, which is looked up like any other ID. When no order is found,
		// the screen shows a toast and finishes, and only the explain button has been wired up by
		// then.
		orderID = getIntent().getLongExtra("orderID", 0l);        //获取订单ID
		order = OrderInfo.findByID(orderID);
		if(order == null) {
			ToastUtil.showMessage(this, "订单不存在");

			finish();
		}else {

			builder = new LocationXmlBuilder();
			postCost = (EditText) findViewById(R.id.post_cost_edt);    //费用的输入框
			postExplain = (TextView) findViewById(R.id.post_i_edt);    //费用说明
			post = (Button) findViewById(R.id.post);                   //上报
			post.setOnClickListener(this);

			// Math.round rounds half up to a long, so a realCash of 35.5 shows as 36元 and a
			// mileage of 12.4 shows as 12公里.
			Long payCash = Math.round(order.realCash);                     //实际费用
			Long payMileage = Math.round(order.mileage);                     //里程

			((TextView) findViewById(R.id.order_number)).setText(order.orderNumber);     //订单编号
			((TextView) findViewById(R.id.post_money)).setText(payCash + "元" );             //实际费用
			((TextView) findViewById(R.id.post_start_add)).setText(order.fromPlace);   //出发地址
			((TextView) findViewById(R.id.post_end_add)).setText(order.toPlace);       //目的地地址

			((TextView) findViewById(R.id.post_start_time)).setText(TimeUtil.getTime("yyyy-MM-dd HH:mm",
					order.serverTime));                               //开始时间

			((TextView) findViewById(R.id.post_end_time)).setText(TimeUtil.getTime("yyyy-MM-dd HH:mm",
					order.finishTime));                                                        //结束时间

			((TextView) findViewById(R.id.post_total_mileage)).setText(payMileage + "公里"); //总里程
			((TextView) findViewById(R.id.post_wait_time)).setText(order.waitedTime + "分钟");    //等待时长

			// payType must not be null here. Any value other than "cash" or "balance" is shown as 签单.
			if(order.payType.equals("cash")){
				((TextView) findViewById(R.id.post_pay_type)).setText("现金");      //支付方式

			}else if(order.payType.equals("balance")){
				((TextView) findViewById(R.id.post_pay_type)).setText("余额");
			}else {
				((TextView) findViewById(R.id.post_pay_type)).setText("签单"); //支付方式
			}

		}

	}


	/**
	 * 友盟
	 */
	@Override
	public void onResume() {
		super.onResume();
		// Both calls use the same page name string that onPause passes to onPageEnd, so the start
		// and end events pair up.
		MobclickAgent.onPageStart("OrderReportActivity");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		// The analytics calls run before super.onPause, the reverse of the order used in onResume.
		MobclickAgent.onPageEnd("OrderReportActivity");
		MobclickAgent.onPause(this);
		super.onPause();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()){

			// Opening the dialog resets the description to the first preset with type 0. Closing
			// it with confirm and no row tapped therefore keeps 打车费用.
			case R.id.report_order_explain_btn:
				postExplain.setText("打车费用");
				explainType = 0;


				LayoutInflater inflater = getLayoutInflater();
				final AlertDialog dialog = new AlertDialog.Builder(OrderReportActivity.this).create();
				dialog.setView(inflater.inflate(R.layout.report_explain_dialog, null));
				dialog.setCanceledOnTouchOutside(false);
				dialog.show();
				// The dialog's content is replaced after show() with a second inflated layout.
				// Every view below is looked up through the window, so these are the views the
				// driver actually sees.
				dialog.getWindow().setContentView(inflater.inflate(R.layout.report_explain_dialog, null));


				final Button reportbtn01 = (Button) dialog.getWindow().findViewById(R.id.report_btn_01);
				final Button reportbtn02 = (Button) dialog.getWindow().findViewById(R.id.report_btn_02);
				final Button reportbtn04 = (Button) dialog.getWindow().findViewById(R.id.report_btn_04);
				final Button reportSureBtn = (Button) dialog.getWindow().findViewById(R.id.rerport_sure_btn);

				LinearLayout reportlinearlayoutrow01 = (LinearLayout) dialog.getWindow().findViewById(R.id.report_linearlayout_row_01);
				LinearLayout reportlinearlayoutrow02 = (LinearLayout) dialog.getWindow().findViewById(R.id.report_linearlayout_row_02);
				LinearLayout reportlinearlayoutrow04 = (LinearLayout) dialog.getWindow().findViewById(R.id.report_linearlayout_row_04);

				final EditText explainTextView04 = (EditText) dialog.getWindow().findViewById(R.id.report_text_04);

			//linearlayout01
				reportlinearlayoutrow01.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// Clearing focus does not trigger the focus listener with hasfocus true,
						// so the explainType of 0 set below stays in place, and the custom text is
						// wiped.
						explainTextView04.clearFocus();
						explainTextView04.setText("");
						reportbtn01.setBackgroundResource(R.drawable.report_explain_ok);
						reportbtn02.setBackgroundResource(R.drawable.report_explain_cancel);
						reportbtn04.setBackgroundResource(R.drawable.report_explain_cancel);
						explainType = 0;
						postExplain.setText("打车费用");
					}
				});

			//linearlayout02
				reportlinearlayoutrow02.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						explainTextView04.clearFocus();
						explainTextView04.setText("");
						reportbtn01.setBackgroundResource(R.drawable.report_explain_cancel);
						reportbtn02.setBackgroundResource(R.drawable.report_explain_ok);
						reportbtn04.setBackgroundResource(R.drawable.report_explain_cancel);
						explainType = 0;
						postExplain.setText("给介绍人提成");
					}
				});

			//linearlayout04
				reportlinearlayoutrow04.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// Gaining focus fires the focus listener below, which sets explainType to
						// 1. This row itself leaves postExplain unchanged until confirm copies the
						// typed text.
						explainTextView04.requestFocus();
						reportbtn01.setBackgroundResource(R.drawable.report_explain_cancel);
						reportbtn02.setBackgroundResource(R.drawable.report_explain_cancel);
						reportbtn04.setBackgroundResource(R.drawable.report_explain_ok);

					}
				});

			// Editext 04
				explainTextView04.setOnFocusChangeListener(new View.OnFocusChangeListener(){
					@Override
					public void onFocusChange(View view, boolean hasfocus) {
						// Only gaining focus changes the state. Losing focus leaves explainType as
						// it was, which is why the preset rows reset it themselves.
						if(view == explainTextView04 && hasfocus == true){
							reportbtn01.setBackgroundResource(R.drawable.report_explain_cancel);
							reportbtn02.setBackgroundResource(R.drawable.report_explain_cancel);
							reportbtn04.setBackgroundResource(R.drawable.report_explain_ok);
							explainType = 1;
						}

					}
				});

			//取消按钮
				dialog.getWindow().findViewById(R.id.rerport_cancel_btn).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Cancel empties postExplain. After that, a typed cost is refused at post
						// until a description is chosen again.
						dialog.dismiss();
						postExplain.setText("");
					}
				});

			//确定按钮
				reportSureBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// Custom text must be non-empty before the dialog closes. Preset rows
						// already wrote postExplain when tapped, so those just dismiss.
						if(explainType == 1){
							if(!TextUtils.isEmpty(explainTextView04.getText().toString())){
								String customerExplainString = explainTextView04.getText().toString();
								postExplain.setText(customerExplainString);
								dialog.dismiss();
							}else{
								ToastUtil.showMessage(OrderReportActivity.this, "请输入报销费用用途");
							}
						}else{
							dialog.dismiss();
						}
					}
				});

				break;


			case R.id.post:
				// An empty cost sends "0" with no description. Once a cost is typed, a description
				// becomes mandatory, and the cost text must parse as a double.
				String money = "0";
				String desc = "";
				if(!TextUtils.isEmpty(postCost.getText().toString())) { //费用的输入不为空
					 money = postCost.getText().toString();
					if(TextUtils.isEmpty(postExplain.getText().toString())) {
						ToastUtil.showMessage(this, "请输入报销说明");
						return;
					}else {
						desc = postExplain.getText().toString();
					}
				}
				double cost;
				try {
					// For example, "12.5" becomes 12.5 and the default "0" becomes 0.0, while text
					// such as "abc" shows a toast and returns before the progress HUD appears.
					cost = Double.parseDouble(money);
				} catch (NumberFormatException e) {
					ToastUtil.showMessage(this, "请输入正确的报销费用");
					return;
				}
				String tag = "SHOW";
				// The HUD is shown only after validation passes. Both callbacks dismiss it, but
				// only while it is still visible.
				final ProgressFragmentHUD fragmentHUD = new ProgressFragmentHUD("请稍等...");
				fragmentHUD.show(getSupportFragmentManager(), tag);
				// With no cost typed, this receives 0.0 and an empty description.
				String xml = builder.buildXml(order, cost, desc);

				/**
				 * TOKEN算
				 */

				String timestamp = TokenUtils.now();
				// LinkedHashMap keeps the insertion order appKey, timestamp, driverID, xml for
				// getToken. The token is computed before it is put into the map, so it is derived
				// from those four entries only.
				LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
				map.put("appKey", "YOUR_APP_KEY");
				map.put("timestamp", timestamp);
				map.put("driverID", String.valueOf(order.driverId));
				map.put("xml", xml);
				String token = TokenUtils.getToken(map);

				map.put("token", token);
				// The form fields are added in a different order from the map, but their names and
				// values match the entries passed to getToken, including the same timestamp
				// string.
				LinkedList<NameValuePair> pList = new LinkedList<NameValuePair>();
				pList.add(new NameValuePair("xml", xml));
				pList.add(new NameValuePair("driverID", String.valueOf(order.driverId)));
				pList.add(new NameValuePair("token", token));
				pList.add(new NameValuePair("appKey", "YOUR_APP_KEY"));
				pList.add(new NameValuePair("timestamp", timestamp));

				/**
				 * 创建请求
				 */
				Request request = new Request(App.me().getApiV1("reportTask"));
				request.setMethod(HttpMethod.Post);
				request.setHttpBody(new UrlEncodedFormBody(pList));
				// A new executor and Apache-based client are created for each post.
				final HttpAsyncExecutor asyncExecutor = HttpAsyncExecutor.newInstance(LiteHttpClient.newApacheHttpClient(this));
				asyncExecutor.execute(request, new HttpModelHandler<ApiResult>() {
					@Override
					protected void onSuccess(ApiResult data, Response res) {
						if(fragmentHUD != null && fragmentHUD.isVisible()){
							fragmentHUD.dismiss();
						}
						// Any code other than 0 shows the server's message and keeps the screen
						// open, so the driver can post again.
						if(data.code == 0) {
							ToastUtil.showMessage(OrderReportActivity.this, "报单成功");
							// The status and cash changes are saved with update() before the
							// order's extra info and location points are deleted by its id.
							order.status = 6;
							order.shouldCash = 0;
							order.update();
							OrderExtInfo.delete(order.id);
							UserLocationInfo.deleteByOrderID(order.id);
							finish();

						} else {
							ToastUtil.showMessage(OrderReportActivity.this, data.message);
						}
					}

					@Override
					protected void onFailure(HttpException e, Response res) {
						if(fragmentHUD != null && fragmentHUD.isVisible()){
							fragmentHUD.dismiss();
						}
						// Network and HTTP errors go to HttpExcept, and the screen stays open with
						// the entered values intact.
						new HttpExcept(OrderReportActivity.this).handleException(e);
					}
				});

				break;


		}
	}
}
