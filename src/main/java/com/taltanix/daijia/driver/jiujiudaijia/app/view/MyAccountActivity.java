package com.taltanix.daijia.driver.jiujiudaijia.app.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.taltanix.daijia.driver.jiujiudaijia.R;
import com.taltanix.daijia.driver.jiujiudaijia.app.model.result.ConsumedResult;
import com.taltanix.daijia.driver.jiujiudaijia.app.model.result.RechargeResult;
import com.taltanix.daijia.driver.jiujiudaijia.app.presenters.MyAccountConsumedPresenter;
import com.taltanix.daijia.driver.jiujiudaijia.app.presenters.MyAccountPresenter;
import com.taltanix.daijia.driver.jiujiudaijia.app.presenters.MyAccountRechargePresenter;
import com.taltanix.daijia.driver.jiujiudaijia.app.utils.NumberUtils;
import com.taltanix.daijia.driver.jiujiudaijia.app.utils.TimeUtil;
import com.taltanix.daijia.driver.jiujiudaijia.app.widget.XListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的账户：余额，充值记录与消费记录两个分页列表
 */
public class MyAccountActivity extends BaseActivity {

    public RechargeAdapter rechargeadapter;
    public ConsumedAdapter consumedadapter;
    private TextView balance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_account);
        balance = (TextView) findViewById(R.id.balance);
        TextView noRecharge = (TextView) findViewById(R.id.no_content);
        TextView noConsumed = (TextView) findViewById(R.id.no_content2);

        final XListView rechargeList = (XListView) findViewById(R.id.record_left);
        rechargeadapter = new RechargeAdapter(this);
        rechargeList.setAdapter(rechargeadapter);
        rechargeList.setXListViewListener(new MyAccountRechargePresenter(this, rechargeList, noRecharge, noConsumed));

        final XListView consumedList = (XListView) findViewById(R.id.record_right);
        consumedadapter = new ConsumedAdapter(this);
        consumedList.setAdapter(consumedadapter);
        consumedList.setXListViewListener(new MyAccountConsumedPresenter(this, consumedList, noConsumed, noRecharge));

        ((RadioGroup) findViewById(R.id.record_group)).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                boolean recharge = checkedId == R.id.status1;
                rechargeList.setVisibility(recharge ? View.VISIBLE : View.GONE);
                consumedList.setVisibility(recharge ? View.GONE : View.VISIBLE);
                (recharge ? rechargeList : consumedList).refresh();
            }
        });
        consumedList.setVisibility(View.GONE);
        new MyAccountPresenter(this).refresh();
        rechargeList.refresh();
    }

    public void setBalance(double virtual) {
        balance.setText(NumberUtils.format(virtual) + "元");
    }

    /**
     * 记录列表：时间、金额、说明
     */
    abstract static class RecordAdapter<T> extends BaseAdapter {
        private final LayoutInflater inflater;
        final List<T> records = new ArrayList<T>();

        RecordAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        abstract long created(T t);

        abstract double money(T t);

        abstract String note(T t);

        @Override
        public int getCount() {
            return records.size();
        }

        @Override
        public Object getItem(int i) {
            return records.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @SuppressLint("InflateParams")
        @Override
        public View getView(int i, View view, ViewGroup parent) {
            if (view == null) {
                view = inflater.inflate(R.layout.account_item, null);
            }
            T t = records.get(i);
            ((TextView) view.findViewById(R.id.time)).setText(TimeUtil.getTime("yyyy-MM-dd HH:mm", created(t)));
            ((TextView) view.findViewById(R.id.total_money)).setText(NumberUtils.format(money(t)) + "元");
            ((TextView) view.findViewById(R.id.operation)).setText(note(t));
            return view;
        }
    }

    public static class RechargeAdapter extends RecordAdapter<RechargeResult> {
        RechargeAdapter(Context context) {
            super(context);
        }

        public void setRecharges(List<RechargeResult> list) {
            records.clear();
            records.addAll(list);
        }

        public void addRecharges(List<RechargeResult> list) {
            records.addAll(list);
        }

        long created(RechargeResult r) {
            return r.created;
        }

        double money(RechargeResult r) {
            return r.money;
        }

        String note(RechargeResult r) {
            return "充值 " + r.orderId;
        }
    }

    public static class ConsumedAdapter extends RecordAdapter<ConsumedResult> {
        ConsumedAdapter(Context context) {
            super(context);
        }

        public void setConsumeds(List<ConsumedResult> list) {
            records.clear();
            records.addAll(list);
        }

        public void addConsumeds(List<ConsumedResult> list) {
            records.addAll(list);
        }

        long created(ConsumedResult c) {
            return c.created;
        }

        double money(ConsumedResult c) {
            return c.money;
        }

        String note(ConsumedResult c) {
            return c.type;
        }
    }
}
