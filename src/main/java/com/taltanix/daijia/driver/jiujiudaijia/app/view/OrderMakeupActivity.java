/*
 * Collects a makeup order from the driver: customer phone, address, name and a time field
 * prefilled with the current minute, plus a daijia or zhuanche choice that appears only for
 * drivers without a single job type. The create button is handled by an OrderMakeupPresenter built
 * with this activity, and the input fields are public so that presenter can reach them.
 * redirectToAccept opens the accept screen for a newly created order id.
 */
package com.taltanix.daijia.driver.jiujiudaijia.app.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;

import com.taltanix.daijia.driver.jiujiudaijia.R;
import com.taltanix.daijia.driver.jiujiudaijia.app.data.DriverInfo;
import com.taltanix.daijia.driver.jiujiudaijia.app.presenters.OrderMakeupPresenter;
import com.taltanix.daijia.driver.jiujiudaijia.app.utils.StringUtils;
import com.taltanix.daijia.driver.jiujiudaijia.app.utils.TimeUtil;

/**
 * 补单：司机录入客户电话、地址、姓名和预约时间；司机不止一种工作类型时选代驾或专车
 */
public class OrderMakeupActivity extends BaseActivity {

    public EditText phoneEditView;
    public EditText addressEditView;
    public EditText consumerEditView;
    public EditText dateChoicer;
    public RadioButton daijia_type;
    public RadioButton zhuanche_type;
    public boolean radioGroupIsShow;
    /**
     * 司机的工作类型：daijia、zhuanche、paotui，其他值时显示类型选择
     */
    public String type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_makeup_activity);
        phoneEditView = (EditText) findViewById(R.id.makeup_cusphone_edt);
        addressEditView = (EditText) findViewById(R.id.makeup_cusadd_edt);
        consumerEditView = (EditText) findViewById(R.id.makeup_contact_edt);
        dateChoicer = (EditText) findViewById(R.id.time);
        // Prefilled with the current minute in "yyyy-MM-dd HH:mm", so an immediate order needs no
        // typing.
        dateChoicer.setText(TimeUtil.getTime("yyyy-MM-dd HH:mm", System.currentTimeMillis()));
        daijia_type = (RadioButton) findViewById(R.id.type_daijia);
        zhuanche_type = (RadioButton) findViewById(R.id.type_zhuanche);

        DriverInfo driver = mApp.getDriverInfo();
        // A missing driver or job type becomes the empty string, so the equals checks below never
        // see null, and an empty type counts as "other".
        type = StringUtils.trimToEmpty(driver == null ? null : driver.driverJobType);
        // True for any value other than the three single job types, for example an empty or
        // combined value, and then the type radio group is shown.
        radioGroupIsShow = !type.equals("daijia") && !type.equals("zhuanche") && !type.equals("paotui");
        findViewById(R.id.radioGroup1).setVisibility(radioGroupIsShow ? View.VISIBLE : View.GONE);

        findViewById(R.id.makeup_create_btn).setOnClickListener(new OrderMakeupPresenter(this));
    }

    /**
     * 补单成功后打开接单界面
     */
    public void redirectToAccept(long orderId) {
        Intent intent = new Intent(this, OrderAcceptActivity.class);
        intent.putExtra("orderID", orderId);
        startActivity(intent);
        // Finishing removes the form from the back stack, so Back from the accept screen does not
        // return to the submitted form.
        finish();
    }
}
