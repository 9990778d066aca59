/*
 * Work-car list of drivers waiting to be picked up. The list refreshes on every resume and on the
 * refresh button, with WaitingDriverPresenter as the pull listener that loads the data and calls
 * back showList or stopRefresh. Each row shows one WorkcarItemInfo. Its state button walks the
 * item through pick up, on board and complete by calling the matching presenter method. The call
 * and address buttons pass the phone number or coordinates to the presenter, and startNav opens
 * WaitDriverMapActivity with those coordinates.
 */
package com.taltanix.daijia.driver.jiujiudaijia.app.view;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.taltanix.daijia.driver.jiujiudaijia.R;
import com.taltanix.daijia.driver.jiujiudaijia.app.data.WorkcarItemInfo;
import com.taltanix.daijia.driver.jiujiudaijia.app.model.result.WorkcarListResult;
import com.taltanix.daijia.driver.jiujiudaijia.app.presenters.IWaitingDriverView;
import com.taltanix.daijia.driver.jiujiudaijia.app.presenters.WaitingDriverPresenter;
import com.taltanix.daijia.driver.jiujiudaijia.app.utils.StringUtils;
import com.taltanix.daijia.driver.jiujiudaijia.app.utils.TimeUtil;
import com.taltanix.daijia.driver.jiujiudaijia.app.utils.ToastUtil;
import com.taltanix.daijia.driver.jiujiudaijia.app.widget.ProgressFragmentHUD;
import com.taltanix.daijia.driver.jiujiudaijia.app.widget.XListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 工作车：等待接送的司机，逐个去接、上车、完成
 */
public class WaitingDriverActivity extends BaseActivity implements IWaitingDriverView {

    /**
     * Button label indexed by item state: 0 go to pick up, 1 on board, 2 complete; states 3 and
     * above hide the button.
     */
    private static final String[] ACTIONS = {"去接", "已上车", "完成"};

    private WaitingDriverPresenter presenter;
    private XListView listView;
    /**
     * Backing list read by the adapter; a successful load replaces its whole content.
     */
    private final List<WorkcarItemInfo> drivers = new ArrayList<WorkcarItemInfo>();
    private final DriverAdapter adapter = new DriverAdapter();
    private ProgressFragmentHUD hud;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new WaitingDriverPresenter(this, this);
        // listView is assigned in initView and must already be set when this line runs.
        listView.setXListViewListener(presenter);
    }

    @Override
    public void initView() {
        setContentView(R.layout.waiting_driver_activity);
        listView = (XListView) findViewById(R.id.waiting_driver_list);
        listView.setAdapter(adapter);
        // Only pull-to-refresh is used; loading further pages is switched off.
        listView.setPullLoadEnable(false);
        findViewById(R.id.waiting_driver_refresh).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listView.refresh();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        listView.refresh();
    }

    @Override
    public void stopRefresh() {
        listView.stopRefresh();
    }

    @Override
    public void showList(WorkcarListResult data) {
        listView.stopRefresh();
        // A non-zero code keeps the rows already shown and only displays the message.
        if (data.code != 0) {
            ToastUtil.showMessage(this, data.message);
            return;
        }
        drivers.clear();
        drivers.addAll(data.data);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void showLoading(String msg) {
        // Each call creates a new HUD and overwrites the field, so hideLoading can only reach the
        // most recent one.
        hud = new ProgressFragmentHUD(msg);
        hud.show(getSupportFragmentManager(), "loading");
    }

    @Override
    public void hideLoading() {
        // The HUD is dismissed only while it is resumed; one not yet shown or already gone is left
        // alone.
        if (hud != null && hud.isResumed()) {
            hud.dismiss();
        }
    }

    @Override
    public void startNav(double latitude, double longitude) {
        Intent intent = new Intent(this, WaitDriverMapActivity.class);
        intent.putExtra("latitude", latitude);
        intent.putExtra("longitude", longitude);
        startActivity(intent);
    }

    class DriverAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return drivers.size();
        }

        @Override
        public Object getItem(int i) {
            return drivers.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The position doubles as the id, so ids follow row order and change when a reload
            // reorders the list.
            return i;
        }

        @SuppressLint("InflateParams")
        @Override
        public View getView(int i, View view, ViewGroup parent) {
            // Recycled rows are reused as they are; every text and listener is set again below, so
            // nothing from a previous item remains.
            if (view == null) {
                view = getLayoutInflater().inflate(R.layout.waiting_driver_item, null);
            }
            final WorkcarItemInfo d = drivers.get(i);
            ((TextView) view.findViewById(R.id.waiting_driver_name)).setText(StringUtils.trimToEmpty(d.name));
            ((TextView) view.findViewById(R.id.waiting_driver_number)).setText(StringUtils.trimToEmpty(d.number));
            ((TextView) view.findViewById(R.id.waiting_driver_address_detail)).setText(StringUtils.trimToEmpty(d.address));
            ((TextView) view.findViewById(R.id.waiting_driver_requesttime)).setText(TimeUtil.getTime("HH:mm", d.requestTime));
            Button state = (Button) view.findViewById(R.id.waiting_driver_state_btn);
            // For example state 1 shows the on-board label, while state 3 hides the button
            // entirely.
            state.setVisibility(d.state < ACTIONS.length ? View.VISIBLE : View.GONE);
            if (d.state < ACTIONS.length) {
                state.setText(ACTIONS[d.state]);
            }
            state.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Any state other than 0 or 1 ends in complete; since the button is hidden for
                    // 3 and above, state 2 is the case that reaches it.
                    if (d.state == 0) {
                        presenter.gotoPick(d);
                    } else if (d.state == 1) {
                        presenter.driverGetOn(d);
                    } else {
                        presenter.complete(d);
                    }
                }
            });
            view.findViewById(R.id.waiting_driver_call).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    presenter.makePhoneCall(d.phone);
                }
            });
            view.findViewById(R.id.waiting_driver_address_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    presenter.startNav(d.latitude, d.longitude);
                }
            });
            return view;
        }
    }
}
