/*
 * Driver work panel. refresh posts the signed home request; showHome then stores the returned
 * driver, settings and orders locally and fills the header, lists, counters and MainActivity's tab
 * badge. refresh runs on every resume and on matching broadcasts while resumed. Accept, refuse and
 * status changes post through the same params and post helpers, then refresh. The now-working item
 * resumes the first order in progress at its current step, and the other items open their
 * activities.
 */
package com.taltanix.daijia.driver.jiujiudaijia.app.view.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.litesuits.http.LiteHttpClient;
import com.litesuits.http.async.HttpAsyncExecutor;
import com.litesuits.http.exception.HttpException;
import com.litesuits.http.request.Request;
import com.litesuits.http.request.param.HttpMethod;
import com.litesuits.http.response.Response;
import com.litesuits.http.response.handler.HttpModelHandler;
import com.taltanix.daijia.driver.jiujiudaijia.R;
import com.taltanix.daijia.driver.jiujiudaijia.app.App;
import com.taltanix.daijia.driver.jiujiudaijia.app.DriverApp;
import com.taltanix.daijia.driver.jiujiudaijia.app.adapter.OrderNewListAdapter;
import com.taltanix.daijia.driver.jiujiudaijia.app.adapter.StatisticsAdapter;
import com.taltanix.daijia.driver.jiujiudaijia.app.data.DriverInfo;
import com.taltanix.daijia.driver.jiujiudaijia.app.data.OrderInfo;
import com.taltanix.daijia.driver.jiujiudaijia.app.data.PaoTuiOrder;
import com.taltanix.daijia.driver.jiujiudaijia.app.model.ApiResult;
import com.taltanix.daijia.driver.jiujiudaijia.app.model.result.HomeResult;
import com.taltanix.daijia.driver.jiujiudaijia.app.receiver.PushReceiver;
import com.taltanix.daijia.driver.jiujiudaijia.app.utils.HttpExcept;
import com.taltanix.daijia.driver.jiujiudaijia.app.utils.NumberUtils;
import com.taltanix.daijia.driver.jiujiudaijia.app.utils.StringUtils;
import com.taltanix.daijia.driver.jiujiudaijia.app.utils.ToastUtil;
import com.taltanix.daijia.driver.jiujiudaijia.app.utils.TokenUtils;
import com.taltanix.daijia.driver.jiujiudaijia.app.view.GrabOneActivity;
import com.taltanix.daijia.driver.jiujiudaijia.app.view.MainActivity;
import com.taltanix.daijia.driver.jiujiudaijia.app.view.OrderAcceptActivity;
import com.taltanix.daijia.driver.jiujiudaijia.app.view.OrderMakeupActivity;
import com.taltanix.daijia.driver.jiujiudaijia.app.view.OrderReportListActivity;
import com.taltanix.daijia.driver.jiujiudaijia.app.view.OrderTurnActivity;
import com.taltanix.daijia.driver.jiujiudaijia.app.view.OrderWaitActivity;
import com.taltanix.daijia.driver.jiujiudaijia.app.view.PaoTuiCurrentOrder;
import com.taltanix.daijia.driver.jiujiudaijia.app.view.WaitingDriverActivity;
import com.taltanix.daijia.driver.jiujiudaijia.app.utils.UIHelper;

import java.util.LinkedHashMap;
import java.util.List;

/**
 * 工作台：司机、上下线、新单、进行中的单、已完成的单与统计，以及抢单、补单、报单、跑腿、工作车的入口
 */
public class WorkFragment extends Fragment implements View.OnClickListener, OrderNewListAdapter.OrderNewListener {

    public interface MyListener {
        void refresh();
    }

    private View view;
    private OrderNewListAdapter newAdapter;
    private StatisticsAdapter statisticsAdapter;
    private HttpAsyncExecutor asyncExecutor;
    private DriverApp mApp;
    /**
     * Orders in progress from the last successful home load; null until then, which the
     * now-working click checks.
     */
    private List<OrderInfo> executeTasks;

    /**
     * Registered in onResume and unregistered in onPause, so broadcast-driven reloads happen only
     * while the fragment is resumed.
     */
    private final BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refresh();
        }
    };

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mApp = DriverApp.getInstance();
        // One executor per attach, built on the attaching activity and shared by every request
        // this fragment sends.
        asyncExecutor = HttpAsyncExecutor.newInstance(LiteHttpClient.newApacheHttpClient(activity));
    }

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.work_frame, null);
        newAdapter = new OrderNewListAdapter(getActivity());
        newAdapter.setListener(this);
        ((ListView) view.findViewById(R.id.new_work_list)).setAdapter(newAdapter);
        statisticsAdapter = new StatisticsAdapter(getActivity());
        ((ListView) view.findViewById(R.id.statistics_list)).setAdapter(statisticsAdapter);
        // All these items share onClick, which tells them apart by view id.
        for (int id : new int[]{R.id.work_state_btn, R.id.grab_work_item, R.id.makeup_work_item, R.id.un_work_item,
                R.id.now_work_item, R.id.paotui_current_mission, R.id.work_car_num}) {
            view.findViewById(id).setOnClickListener(this);
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Listens for the push receiver's home refresh action and also for this class's name used
        // as an action, so a broadcast of that name forces a reload.
        IntentFilter filter = new IntentFilter(PushReceiver.ACTION_REFRESH_HOME);
        filter.addAction(WorkFragment.class.getName());
        getActivity().registerReceiver(refreshReceiver, filter);
        refresh();
    }

    @Override
    public void onPause() {
        getActivity().unregisterReceiver(refreshReceiver);
        super.onPause();
    }

    /**
     * Common fields every request starts with; callers add their own entries and post appends the
     * token last.
     */
    private LinkedHashMap<String, String> params() {
        LinkedHashMap<String, String> paramMap = new LinkedHashMap<String, String>();
        paramMap.put("appKey", "YOUR_APP_KEY");
        paramMap.put("timestamp", TokenUtils.now());
        paramMap.put("driverID", String.valueOf(mApp.getDriverId()));
        return paramMap;
    }

    private void post(String path, LinkedHashMap<String, String> paramMap, HttpModelHandler<ApiResult> handler) {
        // The token is computed over the entries already in the map, so callers must finish adding
        // parameters before calling post.
        paramMap.put("token", TokenUtils.getToken(paramMap));
        Request request = new Request(App.me().getApiV1(path));
        request.setMethod(HttpMethod.Post);
        request.setParamMap(paramMap);
        asyncExecutor.execute(request, handler);
    }

    /**
     * 从服务器重新加载工作台
     */
    public void refresh() {
        post("home", params(), new ApiHandler() {
            @Override
            protected void onSuccess(ApiResult result, Response res) {
                // The response can arrive after the fragment is detached; isAdded keeps showHome
                // from touching views then. Failures go to ApiHandler.
                if (result.code == 0 && isAdded()) {
                    showHome(result.getData(HomeResult.class));
                }
            }
        });
    }

    private void showHome(HomeResult home) {
        // Stored before the header is filled; the header then reads driver info back from the app,
        // not from home.driver.
        if (home.driver != null) {
            home.driver.saveOrUpdate();
        }
        if (home.setting != null) {
            home.setting.save();
        }
        DriverInfo driver = mApp.getDriverInfo();
        ((TextView) view.findViewById(R.id.work_frame_name)).setText(StringUtils.trimToEmpty(driver.realname) + "(" + StringUtils.trimToEmpty(driver.username) + ")");
        ((TextView) view.findViewById(R.id.work_frame_leftgold)).setText("余额：" + NumberUtils.format(driver.virtual) + "元");
        ((Button) view.findViewById(R.id.work_state_btn)).setText(driver.status == 0 ? "上线" : "下线");
        view.findViewById(R.id.work_car_num).setVisibility(driver.workCar ? View.VISIBLE : View.GONE);

        // New orders and their company are written with saveOrUpdate, so repeated loads overwrite
        // the same stored rows.
        for (OrderInfo order : home.newTasks) {
            order.saveOrUpdate();
            if (order.company != null) {
                order.company.saveOrUpdate();
            }
        }
        // Orders in progress are only inserted when missing; an order already stored locally keeps
        // its local record.
        for (OrderInfo order : home.excuteTasks) {
            if (!OrderInfo.exists(order.id)) {
                order.save();
            }
        }
        executeTasks = home.excuteTasks;
        newAdapter.setOrderInfos(home.newTasks);
        newAdapter.notifyDataSetChanged();
        statisticsAdapter.setOrders(home.finishTasks);
        statisticsAdapter.notifyDataSetChanged();
        ((TextView) view.findViewById(R.id.work_new_order_num)).setText(String.valueOf(home.newTasks.size()));
        ((TextView) view.findViewById(R.id.work_now_order_num)).setText(String.valueOf(home.excuteTasks.size()));
        ((TextView) view.findViewById(R.id.work_un_order_num)).setText(String.valueOf(OrderInfo.queryByStatus(driver.id, 3).size()));
        ((TextView) view.findViewById(R.id.paotui_current_notify_num)).setText(String.valueOf(PaoTuiOrder.countAllTask(driver.id)));
        ((TextView) view.findViewById(R.id.statistics_total_num)).setText(String.valueOf(home.statistics.finishCount));
        ((TextView) view.findViewById(R.id.statistics_total_gold)).setText(NumberUtils.format(home.statistics.totalCash));
        ((MainActivity) getActivity()).setWorkNum(true, home.newTasks.size());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.work_state_btn: {
                LinkedHashMap<String, String> paramMap = params();
                // Toggles the status: 0 sends "1", any other value sends "0".
                paramMap.put("status", mApp.getDriverInfo().status == 0 ? "1" : "0");
                post("changeStatus", paramMap, new ApiHandler() {
                    @Override
                    protected void onSuccess(ApiResult result, Response res) {
                        if (result.code != 0) {
                            ToastUtil.showMessage(mApp, result.message);
                        }
                        // Reloads whether or not the server accepted the change.
                        refresh();
                    }
                });
                break;
            }
            case R.id.grab_work_item:
                startActivity(new Intent(getActivity(), GrabOneActivity.class));
                break;
            case R.id.makeup_work_item:
                startActivity(new Intent(getActivity(), OrderMakeupActivity.class));
                break;
            case R.id.un_work_item:
                startActivity(new Intent(getActivity(), OrderReportListActivity.class));
                break;
            case R.id.paotui_current_mission:
                startActivity(new Intent(getActivity(), PaoTuiCurrentOrder.class));
                break;
            case R.id.work_car_num:
                startActivity(new Intent(getActivity(), WaitingDriverActivity.class));
                break;
            case R.id.now_work_item:
                // Only the first order in progress is resumed, read back from local storage by id;
                // showHome inserted it if it was missing. A null or empty list makes the click do
                // nothing.
                if (executeTasks != null && !executeTasks.isEmpty()) {
                    resume(OrderInfo.findByID(executeTasks.get(0).id));
                }
                break;
            default:
                break;
        }
    }

    /**
     * 回到进行中订单当前的一步：未到达回接单界面，等候中回候客，已出发回计价
     */
    private void resume(OrderInfo order) {
        // subStatus 3 and above opens the meter, 2 opens the waiting screen, and anything lower
        // opens the accept screen; for example subStatus 1 goes to OrderAcceptActivity.
        if (order.subStatus >= 3) {
            UIHelper.redirectToMeter(getActivity(), order.id);
            return;
        }
        Intent intent = new Intent(getActivity(), order.subStatus == 2 ? OrderWaitActivity.class : OrderAcceptActivity.class);
        intent.putExtra("orderID", order.id);
        startActivity(intent);
    }

    @Override
    public void doAccept(final Long orderId) {
        LinkedHashMap<String, String> paramMap = params();
        paramMap.put("orderID", String.valueOf(orderId));
        post("acceptOrder", paramMap, new ApiHandler() {
            @Override
            protected void onSuccess(ApiResult result, Response res) {
                if (result.code == 0) {
                    // The accepted order is saved locally before OrderAcceptActivity opens, since
                    // that screen is given only the order id.
                    OrderInfo.saveJson(result.data);
                    Intent intent = new Intent(mApp, OrderAcceptActivity.class);
                    intent.putExtra("orderID", orderId);
                    startActivity(intent);
                } else {
                    ToastUtil.showMessage(mApp, result.message);
                }
                refresh();
            }
        });
    }

    @Override
    public void doRefuse(final Long orderId) {
        LinkedHashMap<String, String> paramMap = params();
        paramMap.put("orderID", String.valueOf(orderId));
        post("refuseOrder", paramMap, new ApiHandler() {
            @Override
            protected void onSuccess(ApiResult result, Response res) {
                if (result.code == 0) {
                    // On success the local copy, if any, is deleted, so it no longer appears in
                    // locally computed counts.
                    OrderInfo order = OrderInfo.findByID(orderId);
                    if (order != null) {
                        order.delete();
                    }
                } else {
                    ToastUtil.showMessage(mApp, result.message);
                }
                refresh();
            }
        });
    }

    @Override
    public void doTurn(Long orderId) {
        Intent intent = new Intent(getActivity(), OrderTurnActivity.class);
        intent.putExtra("orderID", orderId);
        startActivity(intent);
    }

    /**
     * 请求失败时统一提示
     */
    private abstract class ApiHandler extends HttpModelHandler<ApiResult> {
        @Override
        protected void onFailure(HttpException e, Response res) {
            new HttpExcept(mApp).handleException(e);
        }
    }
}
