/*
 * Runs the meter for an order in progress. A once-per-second tick updates the driving minutes, a
 * location broadcast adds distance, and each update recomputes the fee, saves it and shows
 * kilometres and money. Plain orders take distance from consecutive location fixes and store every
 * fix as a track. Errand orders, flagged by the "paotui" extra, are driven by
 * PaoTuiOrderTheMeterPresenter: they reread mileage from storage on each fix and price themselves
 * from their own records through computeFee and amount. A button press ends the trip; plain orders
 * go to a settlement screen and errand orders are reported to the server by finishErrand.
 */
package com.taltanix.daijia.driver.jiujiudaijia.app.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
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
import com.taltanix.daijia.driver.jiujiudaijia.app.data.OrderInfo;
import com.taltanix.daijia.driver.jiujiudaijia.app.data.PaoTuiCheckPoint;
import com.taltanix.daijia.driver.jiujiudaijia.app.data.PaoTuiDistancePriceInfo;
import com.taltanix.daijia.driver.jiujiudaijia.app.data.PaoTuiOrder;
import com.taltanix.daijia.driver.jiujiudaijia.app.data.PaoTuiPriceInfo;
import com.taltanix.daijia.driver.jiujiudaijia.app.data.UserLocationInfo;
import com.taltanix.daijia.driver.jiujiudaijia.app.model.ApiResult;
import com.taltanix.daijia.driver.jiujiudaijia.app.presenters.IOrderTheMeterView;
import com.taltanix.daijia.driver.jiujiudaijia.app.presenters.PaoTuiOrderTheMeterPresenter;
import com.taltanix.daijia.driver.jiujiudaijia.app.service.LocationService;
import com.taltanix.daijia.driver.jiujiudaijia.app.utils.HttpExcept;
import com.taltanix.daijia.driver.jiujiudaijia.app.utils.NumberUtils;
import com.taltanix.daijia.driver.jiujiudaijia.app.utils.TimeUtil;
import com.taltanix.daijia.driver.jiujiudaijia.app.utils.ToastUtil;
import com.taltanix.daijia.driver.jiujiudaijia.app.utils.TokenUtils;
import com.taltanix.daijia.driver.jiujiudaijia.app.utils.Utils;

import java.util.LinkedHashMap;
import java.util.List;

/**
 * 计价：行驶时间与里程，按订单的计价规则算费用，然后结算。
 * 代驾订单的里程由收到的定位点累计；跑腿订单（extra paotui）的里程由定位服务按跑腿点累计，
 * 行驶时间由PaoTuiOrderTheMeterPresenter计，费用按订单的时段计价记录算。
 */
public class OrderTheMeterActivity extends OrderBaseActivity implements IOrderTheMeterView, View.OnClickListener {

    private TextView drivingTime;
    private TextView kilo;
    private TextView money;
    /**
     * Previous fix for distance accumulation. It stays null until the first fix arrives or the
     * saved track is restored, so the first fix adds no distance.
     */
    private Location lastLocation;
    /**
     * Created in the field initializer on the main thread, so tick runs there.
     */
    private final Handler handler = new Handler();
    private PaoTuiOrderTheMeterPresenter paoTuiPresenter;
    /**
     * Set only by showOrderInfo(PaoTuiOrder). A non-null value marks errand mode in the tick, the
     * receiver, the lifecycle methods and the click handler.
     */
    private PaoTuiOrder paoTuiOrder;

    /**
     * 每秒按出发时间刷新行驶分钟
     */
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // Whole minutes since departure by integer division, e.g. 150000 ms elapsed gives 2.
            // Reposting every second keeps the shown value at most a second late.
            showTravelTime((System.currentTimeMillis() - orderInfo.outsetTime) / 60000);
            handler.postDelayed(this, 1000);
        }
    };

    /**
     * 定位点：代驾订单累计里程并记下轨迹，跑腿订单重读里程
     */
    private final BroadcastReceiver locationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Location loc = intent.getParcelableExtra("params_location");
            if (loc == null) {
                return;
            }
            // Errand mileage is accumulated elsewhere, so only the stored value is copied in. The
            // fix becomes the order's current position and time.
            if (paoTuiOrder != null) {
                PaoTuiOrder stored = PaoTuiOrder.findByID(orderID);
                paoTuiOrder.mileage = stored.mileage;
                paoTuiOrder.drivingLat = loc.getLatitude();
                paoTuiOrder.drivingLng = loc.getLongitude();
                paoTuiOrder.drivingTime = loc.getTime();
                showOrderInfo(paoTuiOrder);
                return;
            }
            // Distance is the sum of segments between consecutive fixes, e.g. fixes A, B, C add
            // d(A,B) and then d(B,C).
            if (lastLocation != null) {
                orderInfo.mileage += Utils.getDistance(lastLocation, loc);
            }
            lastLocation = loc;
            UserLocationInfo point = new UserLocationInfo();
            point.orderId = orderID;
            point.latitude = loc.getLatitude();
            point.longitude = loc.getLongitude();
            point.locationTime = loc.getTime();
            // Every fix is saved against the order, so a reopened meter can continue from the last
            // one.
            point.save();
            showOrderInfo(orderInfo);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On the errand path only the presenter's init runs here; the plain path below builds the
        // views itself.
        if (getIntent().getBooleanExtra("paotui", false)) {
            paoTuiPresenter = new PaoTuiOrderTheMeterPresenter(this, orderID, this);
            paoTuiPresenter.init();
        } else {
            initView();
            if (orderInfo == null) {
                showOrderNotExists();
            } else {
                // Restoring the last saved fix as lastLocation makes the next fix measure from
                // that point instead of starting from nothing.
                List<UserLocationInfo> track = UserLocationInfo.findByOrderID(orderID);
                if (!track.isEmpty()) {
                    lastLocation = new Location("track");
                    lastLocation.setLatitude(track.get(track.size() - 1).latitude);
                    lastLocation.setLongitude(track.get(track.size() - 1).longitude);
                }
                showOrderInfo(orderInfo);
            }
        }
        // When the order is missing, finish has already been called, so the execution flag and the
        // receiver are set up only for a loaded order.
        if (!isFinishing()) {
            mApp.setOrderExecute(true);
            registerReceiver(locationReceiver, new IntentFilter(LocationService.ACTION_ON_GET_LOCATION));
        }
    }

    @Override
    public void initView() {
        setContentView(R.layout.activity_order_the_meter);
        drivingTime = (TextView) findViewById(R.id.driving_time);
        kilo = (TextView) findViewById(R.id.arrive_kilo);
        money = (TextView) findViewById(R.id.arrive_money);
        findViewById(R.id.meter_settle_btn).setOnClickListener(this);
        findViewById(R.id.arrive_bottom_btn).setOnClickListener(this);
    }

    @Override
    public void showOrderNotExists() {
        ToastUtil.showMessage(this, "订单不存在");
        finish();
    }

    /**
     * Stores the minutes on whichever order is active, then updates the label through
     * runOnUiThread, so it can be called from the handler or from any other thread. In errand mode
     * it also recomputes and saves the fee on every call.
     */
    @Override
    public void showTravelTime(final long time) {
        if (paoTuiOrder != null) {
            paoTuiOrder.travelTime = (int) time;
        } else {
            orderInfo.travelTime = (int) time;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                drivingTime.setText(time + "分钟");
                if (paoTuiOrder != null) {
                    showOrderInfo(paoTuiOrder);
                }
            }
        });
    }

    @Override
    public void showOrderInfo(OrderInfo order) {
        // The fee is computed from the current mileage and time and persisted before display, so
        // the stored order carries the last amount shown.
        order.computeFee();
        order.update();
        kilo.setText(NumberUtils.format(order.mileage) + "公里");
        money.setText(NumberUtils.format(order.shouldCash) + "元");
    }

    @Override
    public void showOrderInfo(PaoTuiOrder order) {
        paoTuiOrder = order;
        // The bottom button opens web settlement for plain orders and is hidden in errand mode.
        findViewById(R.id.arrive_bottom_btn).setVisibility(View.GONE);
        computeFee(order);
        order.updateFee();
        order.updateLoc();
        kilo.setText(NumberUtils.format(order.mileage) + "公里");
        money.setText(NumberUtils.format(amount(order)) + "元");
    }

    /**
     * 跑腿订单的费用：出发时刻所在时段的计价记录（时段开始不晚于出发时刻的最后一条，都晚于时取最后一条，
     * 即前一天延续下来的时段）给出起步价；超过起步里程后，每段里程计价从其起算公里数算到下一段起算处；
     * 超过免费分钟的候客时间与全部行驶时间按分钟计费
     */
    static void computeFee(PaoTuiOrder order) {
        List<PaoTuiPriceInfo> prices = PaoTuiPriceInfo.queryByOrderId(order.orderId);
        // Without price records the fee fields keep whatever values they already had.
        if (prices.isEmpty()) {
            return;
        }
        // "HH:mm" strings are zero-padded, so string comparison follows time order, e.g. "09:30"
        // sorts before "22:00".
        String outset = TimeUtil.getTime("HH:mm", order.outsetTime);
        // Starts from the last record, and the loop replaces it with each record, in list order,
        // whose start is not after departure. With starts "06:00" and "22:00", a 23:10 departure
        // picks "22:00", 08:00 picks "06:00", and 03:00 matches neither and keeps "22:00".
        PaoTuiPriceInfo price = prices.get(prices.size() - 1);
        for (PaoTuiPriceInfo p : prices) {
            if (p.startTime != null && p.startTime.compareTo(outset) <= 0) {
                price = p;
            }
        }
        order.qbFee = price.qbFee;
        order.disFee = 0;
        List<PaoTuiDistancePriceInfo> steps = PaoTuiDistancePriceInfo.queryByPriceId(price.priceId);
        for (int i = 0; i < steps.size(); i++) {
            // Each step begins at its own distance but never inside the base distance already
            // covered by qbFee.
            double from = Math.max(steps.get(i).distance, price.qbDistance);
            double to = i + 1 < steps.size() ? steps.get(i + 1).distance : Double.MAX_VALUE;
            // Only mileage between from and the next step is charged. With base 3, a step at 0
            // priced 2 and a step at 5 priced 3, 8 km gives (5−3)×2 + (8−5)×3 = 13. At 2 km the
            // first term is min(2,5)−3, which is negative and becomes 0.
            order.disFee += Math.max(0, Math.min(order.mileage, to) - from) * steps.get(i).price;
        }
        // E.g. 15 minutes waited with 10 free at 1 per minute charges 5; waiting that stays within
        // the free minutes charges 0.
        order.waitFee = Math.max(0, order.waitedTime - price.freeWaitMinutes) * price.waitFeePerMinute;
        // Every travel minute is charged, with no free allowance.
        order.travalTimeCost = order.travelTime * price.travelTimeFeePerMinute;
    }

    /**
     * 应收：固定价格的订单为下单金额，否则为各项费用之和
     */
    static double amount(PaoTuiOrder order) {
        return order.errandFixPrice ? order.shouldPay : order.qbFee + order.disFee + order.waitFee + order.travalTimeCost;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The errand presenter is resumed only after an order has been shown, and the plain tick
        // only when orderInfo exists. A screen closing for a missing order starts neither.
        if (paoTuiPresenter != null && paoTuiOrder != null) {
            paoTuiPresenter.onResume();
        } else if (paoTuiPresenter == null && orderInfo != null) {
            handler.post(tick);
        }
    }

    @Override
    protected void onPause() {
        // Removing the tick stops the minute updates while the screen is hidden; onResume posts it
        // again.
        handler.removeCallbacks(tick);
        if (paoTuiPresenter != null && paoTuiOrder != null) {
            paoTuiPresenter.onPause();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Unregisters only when an order was loaded. This matches onCreate, which skips
        // registration when a missing order finishes the activity.
        if (paoTuiOrder != null || orderInfo != null) {
            unregisterReceiver(locationReceiver);
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // In errand mode any button completes the errand.
        if (paoTuiOrder != null) {
            finishErrand();
            return;
        }
        // The finish time fixes the final minute count and fee. Both are saved before the
        // settlement screen reads the order by id.
        orderInfo.finishTime = System.currentTimeMillis();
        showTravelTime((orderInfo.finishTime - orderInfo.outsetTime) / 60000);
        showOrderInfo(orderInfo);
        // The settle button opens native settlement; the other registered button opens web
        // settlement.
        Intent intent = new Intent(this, v.getId() == R.id.meter_settle_btn ? OrderSettleActivity.class : OrderSettleWebActivity.class);
        intent.putExtra("orderID", orderID);
        startActivity(intent);
        finish();
    }

    /**
     * 跑腿完成：把应收金额交给服务器，成功后结束订单并清掉它的计价记录和跑腿点
     */
    private void finishErrand() {
        // Reloads the stored order for the latest mileage and waiting time. Only the travel
        // minutes come from memory, because this screen counts them.
        final PaoTuiOrder order = PaoTuiOrder.findByID(orderID);
        order.travelTime = paoTuiOrder.travelTime;
        computeFee(order);
        // Rounded to cents, e.g. 23.456 → 2345.6 → 2346 → 23.46. The same value is sent to the
        // server and stored on success.
        final double amount = Math.round(amount(order) * 100) / 100.0;
        LinkedHashMap<String, String> paramMap = new LinkedHashMap<String, String>();
        paramMap.put("appKey", "YOUR_APP_KEY");
        paramMap.put("timestamp", TokenUtils.now());
        paramMap.put("driverId", String.valueOf(mApp.getDriverId()));
        paramMap.put("orderId", String.valueOf(orderID));
        paramMap.put("mileage", String.valueOf(order.mileage));
        paramMap.put("waitedTime", String.valueOf(order.waitedTime));
        paramMap.put("travelTime", String.valueOf(order.travelTime));
        paramMap.put("realCash", String.valueOf(amount));
        // The token is computed over the parameters already inserted, in insertion order. It must
        // go in last, and any new parameter must be added before it.
        paramMap.put("token", TokenUtils.getToken(paramMap));
        Request request = new Request(App.me().getApiV1("finishErrand"));
        request.setMethod(HttpMethod.Post);
        request.setParamMap(paramMap);
        HttpAsyncExecutor.newInstance(LiteHttpClient.newApacheHttpClient(this)).execute(request, new HttpModelHandler<ApiResult>() {
            @Override
            protected void onSuccess(ApiResult result, Response res) {
                // A non-zero code shows the server message and leaves the order running, so the
                // driver can press again.
                if (result.code != 0) {
                    ToastUtil.showMessage(OrderTheMeterActivity.this, result.message);
                    return;
                }
                // Status 4 marks the order finished locally. Its checkpoints and price records are
                // then deleted, so computeFee would find no prices for this order afterwards.
                order.status = 4;
                order.realCash = amount;
                order.finishTime = System.currentTimeMillis();
                order.update();
                PaoTuiCheckPoint.delete(orderID);
                PaoTuiOrder.deletePaoTuiPriceDistancePrice(orderID);
                // Clears the execution flag that onCreate set.
                mApp.setOrderExecute(false);
                ToastUtil.showMessage(OrderTheMeterActivity.this, "跑腿订单已完成");
                finish();
            }

            @Override
            protected void onFailure(HttpException e, Response res) {
                new HttpExcept(OrderTheMeterActivity.this).handleException(e);
            }
        });
    }
}
