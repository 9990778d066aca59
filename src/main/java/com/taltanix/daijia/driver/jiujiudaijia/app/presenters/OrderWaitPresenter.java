/*
 * Drives the wait-at-pickup screen of an order: it loads the order, counts waiting seconds on a
 * one-second daemon timer, and reports arrival and drive start to the server. The host screen is
 * expected to call init first, then onResume and onPause along with its own lifecycle, and
 * startDrive when the trip begins; startWait, onResume, onPause and startDrive all read orderInfo,
 * which only init sets. Waiting time survives pauses through OrderExtInfo: onPause stores the
 * count and the pause instant, and the next startWait adds the seconds that passed in between, so
 * the count keeps running while the screen is away. Server calls run on fresh threads and their
 * responses are not read.
 */
package com.taltanix.daijia.driver.jiujiudaijia.app.presenters;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;

import com.taltanix.daijia.driver.jiujiudaijia.app.App;
import com.taltanix.daijia.driver.jiujiudaijia.app.DriverApp;
import com.taltanix.daijia.driver.jiujiudaijia.app.data.OrderExtInfo;
import com.taltanix.daijia.driver.jiujiudaijia.app.data.OrderInfo;
import com.taltanix.daijia.driver.jiujiudaijia.app.utils.ToastUtil;
import com.taltanix.daijia.driver.jiujiudaijia.app.utils.TokenUtils;
import com.litesuits.http.LiteHttpClient;
import com.litesuits.http.request.Request;
import com.litesuits.http.request.param.HttpMethod;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Timer;
import java.util.TimerTask;

public class OrderWaitPresenter {

    private IOrderWaitView view;
    private Long orderId;
    private OrderInfo orderInfo;
    private Context context;
    private Timer timer;
    private TimerTask timerTask;
    private LiteHttpClient httpClient;

    /**
     * Waiting seconds accumulated so far; incremented on the timer thread and read by onPause and
     * startDrive.
     */
    private long waitTimeSeconds;

    public OrderWaitPresenter(IOrderWaitView view, Context context, Long orderId) {
        this.view = view;
        this.orderId = orderId;
        this.context = context;
        view.initView();

        httpClient = LiteHttpClient.newApacheHttpClient(context);
    }

    public void init() {
        orderInfo = OrderInfo.findByID(orderId);
        if (orderInfo == null) {
            view.showOrderNotExists();
        } else {
            view.showInfo(orderInfo);
        }
    }

    public void startWait() {

        view.showWaitView();

        // The arrival time is stamped on the first call and stored with the order, so later calls
        // and a reopened screen send the same arriveTime.
        if (orderInfo.timerTapTime == 0) {
            orderInfo.timerTapTime = System.currentTimeMillis();
            orderInfo.update();
        }

        // onPause clears both references together, so a repeat call while the timer runs only
        // refreshes the view and may repeat the arrival upload below.
        if (timer == null && timerTask == null) {
            OrderExtInfo orderExtInfo = OrderExtInfo.findOne(orderId);

            if (orderExtInfo == null) {
                orderExtInfo = new OrderExtInfo();
                orderExtInfo.orderId = orderId;
                orderExtInfo.save();
                waitTimeSeconds = 0;
            } else {
                waitTimeSeconds = orderExtInfo.waitSeconds;
                //如果waitSecondsPauseTime>arriveBookTime暂停表示有效
                if (orderExtInfo.waitSecondsPauseTime > 0 && orderExtInfo.waitSecondsPauseTime > orderInfo.arriveBookTime) {
                    // Adds the time spent paused, e.g. 120 stored seconds with a pause stamped 30
                    // s ago give 150; storing pause time 0 afterwards keeps the same interval from
                    // being added again on the next resume.
                    waitTimeSeconds += (System.currentTimeMillis() - orderExtInfo.waitSecondsPauseTime) / 1000;
                    OrderExtInfo.updateWaitSeconds(waitTimeSeconds, 0, orderId);
                } else if (orderExtInfo.waitSecondsPauseTime > 0 && orderExtInfo.waitSecondsPauseTime < orderInfo.arriveBookTime) {
                    ToastUtil.showMessage(context, "系统时间有误，请前往设置中心设置时间");
                    return;
                }
            }

            timerTask = new TimerTask() {
                @Override
                public void run() {
                    waitTimeSeconds++;
                    // showWaitTime is called on the timer's own thread, not the caller's.
                    view.showWaitTime(waitTimeSeconds);
                }
            };

            timer = new Timer("waitTimer", true);
            // Delay 0 fires the first tick at once, so the count shown starts one above the
            // restored value.
            timer.schedule(timerTask, 0, 1000);
        }

        // The arrival report is only sent while subStatus is below 3; startDrive raises it to 3.
        if (orderInfo.subStatus < 3) {
            uploadStatus();
        }
    }

    public void onResume() {
        // A booked arrival later than the device clock is treated as a wrong clock, and nothing
        // starts until it is corrected.
        if (orderInfo.arriveBookTime > System.currentTimeMillis() && orderInfo.arriveBookTime > 0) {
            ToastUtil.showMessage(context, "系统时间有误，请前往设置中心设置时间");
            return;
        }
        // Waiting resumes by itself once serverTime is not later than the device clock, or
        // whenever the driver has already tapped the timer.
        if (orderInfo.serverTime <= System.currentTimeMillis() || orderInfo.timerTapTime != 0) {
            startWait();
        }
    }

    public void onPause() {

        // The snapshot is only taken after arriveBookTime; before that the stored count and pause
        // stamp are left as they were.
        if (System.currentTimeMillis() > orderInfo.arriveBookTime) {
            OrderExtInfo.updateWaitSeconds(waitTimeSeconds, System.currentTimeMillis(), orderId);
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
    }

    public void startDrive() {
        //如果没有到达点上时间则记下当前时间为到达点上时间
        if (orderInfo.timerTapTime == 0) {
            orderInfo.timerTapTime = System.currentTimeMillis();
        }
        //增加出发时间
        if (orderInfo.outsetTime == 0) {
            Date d = new Date();
            orderInfo.outsetTime = d.getTime();
        }

        // Whole minutes, truncated: 900 and 959 waiting seconds both give 15. midWaitStartTime
        // subtracts the minutes from the tap to departure, e.g. 15 waited minutes with departure
        // 20 minutes after the tap give -5.
        orderInfo.waitedTime = (int) (waitTimeSeconds / 60);
        orderInfo.midWaitStartTime = orderInfo.waitedTime - (int) ((orderInfo.outsetTime - orderInfo.timerTapTime) / 1000 / 60);

        // subStatus is set to 3 along with the upload, so a second startDrive does not report
        // again; update persists the times either way.
        if (orderInfo.subStatus < 3) {
            orderInfo.subStatus = 3;
            uploadStartDriveStatus();
        }
        orderInfo.update();
    }

    private void uploadStatus() {

        new Thread(new Runnable() {
            @Override
            public void run() {
                // LinkedHashMap keeps insertion order, so the map given to getToken iterates in
                // the order the fields are added; the token is computed before it is itself added.
                LinkedHashMap<String, String> paramMap = new LinkedHashMap<>();
                String appkey = "YOUR_APP_KEY";
                paramMap.put("appKey", appkey);
                String timestamp = TokenUtils.now();
                String token;
                paramMap.put("timestamp", timestamp);
                paramMap.put("driverID", String.valueOf(orderInfo.driverId));
                paramMap.put("orderID", String.valueOf(orderInfo.id));
                // Sends the stamp set in startWait, so every call reports the same arrival time.
                paramMap.put("arriveTime", String.valueOf(orderInfo.timerTapTime));
                token = TokenUtils.getToken(paramMap);
                paramMap.put("token", token);
                Request request = new Request(App.me().getApiV1("arrivePlace"));
                request.setMethod(HttpMethod.Post);
                request.setParamMap(paramMap);
                httpClient.execute(request);

            }
        }).start();
    }

    private void uploadStartDriveStatus() {
        // Read on the calling thread, before the worker thread starts.
        Location lastLocation = DriverApp.getInstance().getLastKnownLocation();

        SharedPreferences preferences = context.getSharedPreferences("driverPrefrence", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = preferences.edit();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Stores the moment the worker runs, which can differ slightly from the outsetTime
                // sent below.
                editor.putLong("startDriveTime", System.currentTimeMillis());
                editor.apply();

                LinkedHashMap<String, String> paramMap = new LinkedHashMap<>();
                String appkey = "YOUR_APP_KEY";
                paramMap.put("appKey", appkey);
                String timestamp = TokenUtils.now();
                String token;
                paramMap.put("timestamp", timestamp);
                paramMap.put("driverID", String.valueOf(orderInfo.driverId));
                paramMap.put("orderID", String.valueOf(orderInfo.id));
                // The destination is sent as an empty name with -1.0 coordinates, and both
                // work-car fields as 0.
                paramMap.put("toPlace", "");
                paramMap.put("toPlaceLatitude", "-1.0");
                paramMap.put("toPlaceLongitude", "-1.0");
                paramMap.put("arriveTime", String.valueOf(orderInfo.timerTapTime));

                paramMap.put("isWannaWc", "0");
                paramMap.put("workCarTime", "0");
                paramMap.put("driverLatitude", String.valueOf(lastLocation.getLatitude()));
                paramMap.put("driverLongitude", String.valueOf(lastLocation.getLongitude()));
                paramMap.put("startDriveTime", String.valueOf(orderInfo.outsetTime));
                token = TokenUtils.getToken(paramMap);
                paramMap.put("token", token);
                Request request = new Request(App.me().getApiV1("startDrive"));
                request.setMethod(HttpMethod.Post);
                request.setParamMap(paramMap);
                httpClient.execute(request);

            }
        }).start();

    }

}
