/*
 * Shows a finished order's fare details and lets the driver enter the amount actually collected, a
 * payment type and customer details, then reports the settlement to the server. onCreate loads the
 * order from local storage, fills the read-only fields, creates the shared HTTP executor and
 * fetches the customer's car number. refresh runs on every onStart and from the refresh button,
 * and fetches the customer's virtual balance by phone. onClick checks the entered amount and
 * customer field before calling doSettle. doSettle saves realCash locally, sends completeTask and,
 * by result code, updates or deletes the local order and closes the screen.
 */
package com.taltanix.daijia.driver.jiujiudaijia.app.view;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.taltanix.daijia.driver.jiujiudaijia.R;
import com.taltanix.daijia.driver.jiujiudaijia.app.App;
import com.taltanix.daijia.driver.jiujiudaijia.app.data.CompanyInfo;
import com.taltanix.daijia.driver.jiujiudaijia.app.data.OrderInfo;
import com.taltanix.daijia.driver.jiujiudaijia.app.data.SettingInfo;
import com.taltanix.daijia.driver.jiujiudaijia.app.model.ApiResult;
import com.taltanix.daijia.driver.jiujiudaijia.app.utils.HttpExcept;
import com.taltanix.daijia.driver.jiujiudaijia.app.utils.NumberUtils;
import com.taltanix.daijia.driver.jiujiudaijia.app.utils.StringUtils;
import com.taltanix.daijia.driver.jiujiudaijia.app.utils.TimeUtil;
import com.taltanix.daijia.driver.jiujiudaijia.app.utils.ToastUtil;
import com.taltanix.daijia.driver.jiujiudaijia.app.utils.TokenUtils;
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
 * 结算
 */
public class OrderSettleActivity extends OrderBaseActivity implements View.OnClickListener{
    private TextView em_settle_customer_name, em_settle_customer_type ;
    private Button refresh ;
    /**
     * Amount parsed in onClick from the real-sum field. Only digit strings reach it, so it is a
     * non-negative whole number; doSettle uses it for both the local realCash and the realCash
     * parameter.
     */
    private Double money;
    /**
     * Copy of method taken when doSettle starts. The same value is sent as payType and later
     * stored on the order, so changing the radio selection during the request does not alter it.
     */
    private String payTypeStr;
    /**
     * Customer text accepted by onClick. When customer details are optional and the field is
     * empty, it holds a single space, which doSettle passes through StringUtils.trimToEmpty before
     * sending.
     */
    private String member;
    private HttpAsyncExecutor asyncExecutor;

    /**
     * Payment type sent to the server: "cash", "balance" or "sign", set by the radio listener. It
     * starts as "cash", so settling without touching the radio group sends cash.
     */
    private String method = "cash";
    private RadioGroup radiogroup;
    private EditText member_detail;
    private EditText pay_money;
    private TextView virtualTextView;//虚拟金额
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_settle_activity);
        em_settle_customer_name = (TextView) findViewById(R.id.em_settle_customer_name);
        em_settle_customer_type = (TextView) findViewById(R.id.em_settle_customer_type);
        refresh = (Button) findViewById(R.id.refresh);
        refresh.setOnClickListener(this);
        radiogroup = (RadioGroup) findViewById(R.id.radiogroup);
        final RadioButton pay_type_01 = (RadioButton) findViewById(R.id.pay_type_01);
        final RadioButton pay_type_02 = (RadioButton) findViewById(R.id.pay_type_02);
        final RadioButton pay_type_03 = (RadioButton) findViewById(R.id.pay_type_03);
        radiogroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkID) {
                // Maps the checked button to a payment type. A check id matching none of the three
                // buttons leaves method unchanged.
                if (pay_type_01.getId() ==checkID)
                    method = "cash";
                else if (pay_type_02.getId() ==checkID)
                    method = "balance";
                else if (pay_type_03.getId() ==checkID)
                    method = "sign";
            }

        });
        // orderID comes from OrderBaseActivity. With no local order for that id, the screen closes
        // after a message, and none of the views below are filled or wired.
        OrderInfo order = OrderInfo.findByID(orderID);
        if (order == null) {
            ToastUtil.showMessage(this, "订单不存在");
            finish();
        } else {
            CompanyInfo company = CompanyInfo.findByID(order.companyID);
            // The settle button is wired only here, so it does nothing when the order was missing.
            findViewById(R.id.settle_btn).setOnClickListener(this);
            member_detail = (EditText) findViewById(R.id.member_detail);
            pay_money = (EditText) findViewById(R.id.real_sum);
            virtualTextView = (TextView) findViewById(R.id.em_settle_account_money);
            // Placeholder shown until refresh() receives the member's virtual balance.
            virtualTextView.setText("(0元)");//初始余额为0
            // Amounts below are rounded to whole numbers as the report shows them: shouldCash 58.9
            // shows and pre-fills 59. The pre-filled amount therefore already passes the
            // digits-only check in onClick.
            SharedPreferences sharedPreferences = App.me().getSharedPreferences();
            //设置实收金额,不要小数点.
            ((EditText) findViewById(R.id.real_sum)).setText(Math.round(order.shouldCash) + "");
            ((TextView) findViewById(R.id.em_settle_account)).setText(order.clientPhone);
            ((TextView) findViewById(R.id.em_settle__number)).setText(order.orderNumber);
            ((TextView) findViewById(R.id.em_settle_ordertype)).setText(order.orderType);
            ((TextView) findViewById(R.id.em_settle_companyname)).setText(company.abbreviation);
            ((TextView) findViewById(R.id.em_settle_start_time)).setText(TimeUtil.getTime("MM-dd HH:mm", orderInfo.serverTime));
            ((TextView) findViewById(R.id.em_settle_kilo)).setText(Math.round(order.mileage) + "公里");
            ((TextView) findViewById(R.id.em_settle_wait)).setText(order.waitedTime + "分钟");
            ((TextView) findViewById(R.id.em_settle_kilo_money)).setText("(" + Math.round(order.disFee + order.qbFee) + "元)");
            ((TextView) findViewById(R.id.em_settle_wait_money)).setText("(" + Math.round(order.waitFee) + "元)");
            ((TextView) findViewById(R.id.em_settle__memo)).setText(orderInfo.memo);
            ((TextView) findViewById(R.id.sum)).setText(Math.round(order.shouldCash) + "");
            //获取分类名称类型名称
            String type = sharedPreferences.getString("type", "");
            // An unset or empty "type" shows nothing.
            if (!TextUtils.isEmpty(type)) {
                em_settle_customer_type.setText("(" + type + ")");
            } else {
                em_settle_customer_type.setText("");
            }
            // A null client name is shown as an empty field rather than as the text null.
            if (order.clientName != null) {
                em_settle_customer_name.setText((order.clientName));
            } else {
                em_settle_customer_name.setText("");
            }
            // One executor serves refresh, loadCarNumber and doSettle, and it is created only when
            // the order exists.
            LiteHttpClient client = LiteHttpClient.newApacheHttpClient(this);
            asyncExecutor = HttpAsyncExecutor.newInstance(client);
            loadCarNumber();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Umeng page and session timing. onPause ends the same page name with onPageEnd, so the
        // two calls must stay paired and use matching names.
        MobclickAgent.onPageStart("OrderSettleActivity"); //统计页面
        MobclickAgent.onResume(this);          //统计时长
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("OrderSettleActivity");
        MobclickAgent.onPause(this);
    }

    /**
     * Fetches the customer's member info by phone and shows its virtual amount. The progress
     * dialog opened here is dismissed in both callbacks, but only if it is still resumed.
     */
    public void refresh(){
        //显示圈
        final String tag = "SHOW";
        final ProgressFragmentHUD fragmentHUD = new ProgressFragmentHUD("请稍等...");
        fragmentHUD.show(getSupportFragmentManager(), tag);
        LinkedHashMap<String, String> paramMap = new LinkedHashMap<String, String>();
        paramMap.put("appKey", "YOUR_APP_KEY");
        paramMap.put("timestamp", TokenUtils.now());
        paramMap.put("phone", orderInfo.clientPhone);

        // The token is computed from the map as it stands here. Every signed parameter must be put
        // before this call, and the token itself is added after it.
        String token = TokenUtils.getToken(paramMap);
        paramMap.put("token", token);

        Request request = new Request(App.me().getApiV1("getMemberInfo"));
        request.setMethod(HttpMethod.Post);
        request.setParamMap(paramMap);

        asyncExecutor.execute(request, new HttpModelHandler<ApiResult>() {
            @Override
            protected void onFailure(HttpException e, Response response) {
                 /*
                        获取会员用户信息失败后，dismiss dialog结束loading
                     */
                if (fragmentHUD != null && fragmentHUD.isResumed())
                    fragmentHUD.dismiss();
                // Network or HTTP errors are handed to HttpExcept; the balance field keeps its
                // previous text.
                new HttpExcept(OrderSettleActivity.this).handleException(e);
            }

            @Override
            protected void onSuccess(final ApiResult result, Response response) {
                /*
                        获取会员用户信息成功响应后，dismiss dialog结束loading
                     */
                if (fragmentHUD != null && fragmentHUD.isResumed())
                    fragmentHUD.dismiss();
                // Code 0 means success, and data is read as a JSON object with a numeric "virtual"
                // entry, formatted by NumberUtils. Any other code shows the server's message as a
                // long toast.
                if (result.code == 0) {
                    JsonElement jo = result.data;
                    JsonElement virtual = jo.getAsJsonObject().get("virtual");
                    double vir = virtual.getAsDouble();
                    virtualTextView.setText("(" + NumberUtils.format(vir) + "元)");
                } else {
                    Toast.makeText(OrderSettleActivity.this, result.message, Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Pre-fills the car-number field from the member account, once when the screen is made, so
     * what the driver types afterwards stays.
     */
    private void loadCarNumber(){
        // Any exception while building or submitting the request is printed and reported to Umeng,
        // so screen creation goes on without the car number.
        try {
            LinkedHashMap<String, String> paramMap = new LinkedHashMap<String, String>();
            paramMap.put("appKey", "YOUR_APP_KEY");
            paramMap.put("timestamp", TokenUtils.now());
            paramMap.put("phone",orderInfo.clientPhone);
            String token = TokenUtils.getToken(paramMap);
            paramMap.put("token", token);
            Request request = new Request(App.me().getApiV1("getMemberAccountInfo"));
            request.setMethod(HttpMethod.Post);
            request.setParamMap(paramMap);
            asyncExecutor.execute(request, new HttpModelHandler<ApiResult>() {
                @Override
                protected void onFailure(HttpException e, Response response) {
                    new HttpExcept(OrderSettleActivity.this).handleException(e);
                }

                @Override
                protected void onSuccess(final ApiResult result, Response response) {
                    // The field update is posted with runOnUiThread before touching the view.
                    runOnUiThread(new Runnable() {
                        @SuppressLint("CommitPrefEdits")
                        @Override
                        public void run() {
                            if (result.code == 0) {
                                //填入客户的车牌号
                                JsonElement jo = result.data;
                                JsonElement carNumber = jo.getAsJsonObject().get("carNumber");
                                // A JSON null carNumber leaves whatever is already in the customer
                                // field.
                                if (!carNumber.isJsonNull()) {
                                    ((EditText) findViewById(R.id.member_detail)).setText(carNumber.getAsString());
                                }
                            } else {
                                Toast.makeText(OrderSettleActivity.this,result.message,Toast.LENGTH_LONG).show();
                            }
                        }
                    });
                }


            });
        } catch (Exception e) {
            e.printStackTrace();
            MobclickAgent.reportError(OrderSettleActivity.this, e);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The balance fetch repeats each time the screen becomes visible again, for example after
        // returning from another app.
        refresh();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.refresh:
                refresh();
                break;
            case R.id.settle_btn:
                // The amount is taken as typed. The pre-filled value is the rounded shouldCash, so
                // an untouched field already passes the check below.
                String moneyText = pay_money.getText().toString();
                //判断是否需要获取会员信息
                if (!TextUtils.isEmpty(moneyText)) {
                    // Only plain digits pass. "59" is accepted, while "58.9", "-5" or " 59" get
                    // the same prompt as an empty field.
                    if (moneyText.matches("^\\d+$")) {
                        money = Double.parseDouble(moneyText);
                        SettingInfo settingInfo = SettingInfo.findOne();
                        // When the setting requires customer info, an empty field blocks
                        // settlement with a toast. Otherwise an empty field is stored as a single
                        // space and settlement goes ahead.
                        if (settingInfo.mustMemberInfo) {
                            String member = member_detail.getText().toString();
                            if (TextUtils.isEmpty(member)) {
                                Toast.makeText(this, "请输入客户信息", Toast.LENGTH_LONG).show();
                                return;
                            } else {
                                this.member = member;
                                doSettle();
                            }
                        } else {
                            String member = member_detail.getText().toString();
                            if (TextUtils.isEmpty(member)) {
                                this.member = " ";
                            } else {
                                this.member = member;
                            }
                            doSettle();
                        }
                    } else {
                        Toast.makeText(this, "请输入实收金额", Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(this, "请输入实收金额", Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    /**
     * Reloads the order by orderID and records the entered amount before the request, then sends
     * completeTask with the fare details, payment type and customer text. The result code decides
     * what happens to the local order.
     */
    private void doSettle() {
        //显示圈
        final String tag = "SHOW";
        final ProgressFragmentHUD fragmentHUD = new ProgressFragmentHUD("请稍等...");
        fragmentHUD.show(getSupportFragmentManager(), tag);
        payTypeStr = method;
        final OrderInfo orderInfo = OrderInfo.findByID(orderID);
        if (orderInfo == null) {
            ToastUtil.showMessage(this, "订单不存在");
            finish();
        } else {
            // realCash is written and saved before the server answers, so a failed request still
            // leaves the entered amount on the local record.
            orderInfo.realCash = money;
            orderInfo.update();
            LinkedHashMap<String, String> paramMap = new LinkedHashMap<String, String>();

            paramMap.put("appKey", "YOUR_APP_KEY");
            paramMap.put("timestamp", TokenUtils.now());
            paramMap.put("driverID", String.valueOf(orderInfo.driverId));
            paramMap.put("orderID", String.valueOf(orderInfo.id));
            // shouldCash is sent unrounded, for example 58.9, even though the screen showed and
            // pre-filled 59. realCash is the whole number entered, sent from a Double, so 59
            // becomes "59.0".
            paramMap.put("shouldCash", String.valueOf(orderInfo.shouldCash));
            paramMap.put("realCash", String.valueOf(money));
            paramMap.put("mileage", String.valueOf(orderInfo.mileage));
            paramMap.put("waitedTime", String.valueOf(orderInfo.waitedTime));
            paramMap.put("travelTime", String.valueOf(orderInfo.travelTime));
            paramMap.put("payType", payTypeStr);
            paramMap.put("waitStartTime", String.valueOf(orderInfo.timerTapTime));
            paramMap.put("travelBeginTime", String.valueOf(orderInfo.outsetTime));
            // The customer field is sent as carNumber. The single space stored for an optional
            // empty field is trimmed here.
            paramMap.put("carNumber", StringUtils.trimToEmpty(member));

            // As in refresh, the token covers exactly the entries put above, so any new parameter
            // must be added before this line.
            String token = TokenUtils.getToken(paramMap);
            paramMap.put("token", token);

            Request request = new Request(App.me().getApiV1("completeTask"));
            request.setMethod(HttpMethod.Post);
            request.setParamMap(paramMap);

            asyncExecutor.execute(request, new HttpModelHandler<ApiResult>() {
                @Override
                protected void onFailure(HttpException e, Response response) {
                    if (fragmentHUD != null && fragmentHUD.isResumed())
                        fragmentHUD.dismiss();
                    new HttpExcept(OrderSettleActivity.this).handleException(e);
                }

                @Override
                protected void onSuccess(ApiResult result, Response response) {
                    if (fragmentHUD != null && fragmentHUD.isResumed())
                        fragmentHUD.dismiss();
                    // Code 0: the order is marked status 3 with the chosen payment type and saved,
                    // the app's executing-order flag is cleared, and the screen closes.
                    if (result.code == 0) {
                        new Thread(new Runnable() {
                            @Override
                            public void run() {

                                ToastUtil.showMessage(OrderSettleActivity.this, "结算成功");

                            }
                        }).start();
                        orderInfo.status = 3;
                        orderInfo.payType = payTypeStr;
                        orderInfo.update();
                        mApp.setOrderExecute(false);
                        OrderSettleActivity.this.finish();
                    } else if (result.code == -11) {  //-11 已在服务器结算(app手动也算)
                        ToastUtil.showMessage(OrderSettleActivity.this, "结算成功");
                        OrderInfo order = result.getData(OrderInfo.class);
                        //订单结算成功 或者 被取消
                        if (order.status == 3 || order.status == 6) {
                            order.saveOrUpdate();
                        } else if (order.status == 4 || order.status == 5) {
                            order.delete();
                        } else {
                            order.delete();
                        }

                        mApp.setOrderExecute(false);
                        OrderSettleActivity.this.finish();
                    } else if (result.code == -21) {//不能签单
                        if (radiogroup.getCheckedRadioButtonId() == R.id.pay_type_03) {
                            ToastUtil.showMessage(OrderSettleActivity.this, "不能签单");
                        } else {
                            ToastUtil.showMessage(OrderSettleActivity.this, result.message);
                        }
                    } else if (result.code == -10 || result.code == -12) {//订单被取消
                        ToastUtil.showMessage(OrderSettleActivity.this, result.message);
                        orderInfo.delete();
                        mApp.setOrderExecute(false);
                        OrderSettleActivity.this.finish();
                    }
                }
            });
        }
    }
}
