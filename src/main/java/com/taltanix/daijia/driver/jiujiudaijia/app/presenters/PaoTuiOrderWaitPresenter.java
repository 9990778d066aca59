/*
 * Runs the wait timer for an errand order, like the driving-order wait screen but judging pause
 * validity against outsetTime and making no server calls. init loads the order; onResume starts
 * waiting when the clock checks pass; onPause saves the count with a pause instant into
 * PaoTuiOrderExtInfo and stops the timer; startDrive turns the count into waited minutes on the
 * order. Every method besides init reads orderInfo, so init has to come first.
 */
package com.taltanix.daijia.driver.jiujiudaijia.app.presenters;

import android.content.Context;

import com.taltanix.daijia.driver.jiujiudaijia.app.data.PaoTuiOrder;
import com.taltanix.daijia.driver.jiujiudaijia.app.data.PaoTuiOrderExtInfo;
import com.taltanix.daijia.driver.jiujiudaijia.app.utils.ToastUtil;
import com.litesuits.http.LiteHttpClient;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class PaoTuiOrderWaitPresenter {

    private IOrderWaitView view;
    private Long orderId;
    private PaoTuiOrder orderInfo;
    private Context context;
    private Timer timer;
    private TimerTask timerTask;
    private LiteHttpClient httpClient;

    private long waitTimeSeconds;

    public PaoTuiOrderWaitPresenter(IOrderWaitView view, Context context, Long orderId) {
        this.view = view;
        this.orderId = orderId;
        this.context = context;
        view.initView();

        httpClient = LiteHttpClient.newApacheHttpClient(context);
    }

    public void init() {
        orderInfo = PaoTuiOrder.findByID(orderId);
        if (orderInfo == null) {
            view.showOrderNotExists();
        } else {
            view.showInfo(orderInfo);
        }
    }

    public void startWait() {
        view.showWaitView();
        // The tap stamp is set on the in-memory order only; no save happens in this method.
        if (orderInfo.timerTapTime == 0) {
            orderInfo.timerTapTime = System.currentTimeMillis();
        }

        // Returns early when a timer already exists, so a repeat call only re-shows the wait view
        // and neither restores nor restarts the count.
        if (timer != null || timerTask != null) {

            return;
        }
        PaoTuiOrderExtInfo orderExtInfo = PaoTuiOrderExtInfo.findOne(orderId);

        if (orderExtInfo == null) {
            orderExtInfo = new PaoTuiOrderExtInfo();
            orderExtInfo.orderId = orderId;
            orderExtInfo.save();
            waitTimeSeconds = 0;
        } else {
            waitTimeSeconds = orderExtInfo.waitSeconds;
            //如果waitSecondsPauseTime>outsetTime暂停表示有效
            if (orderExtInfo.waitSecondsPauseTime > 0 && orderExtInfo.waitSecondsPauseTime > orderInfo.outsetTime) {
                // For example 60 stored seconds and a pause 20 s ago continue from 80; the stored
                // stamp is then reset to 0 so the gap is added once.
                waitTimeSeconds += (System.currentTimeMillis() - orderExtInfo.waitSecondsPauseTime) / 1000;
                PaoTuiOrderExtInfo.updateWaitSeconds(waitTimeSeconds, 0, orderId);
            } else if (orderExtInfo.waitSecondsPauseTime > 0 && orderExtInfo.waitSecondsPauseTime < orderInfo.outsetTime) {
                ToastUtil.showMessage(context, "系统时间有误，请前往设置中心设置时间");
                return;
            }
        }

        timerTask = new TimerTask() {
            @Override
            public void run() {
                waitTimeSeconds++;
                view.showWaitTime(waitTimeSeconds);
            }
        };

        timer = new Timer("waitTimer", true);
        timer.schedule(timerTask, 0, 1000);
    }

    public void onResume() {
        // A departure time ahead of the device clock is treated as a wrong clock and blocks the
        // wait from starting.
        if (orderInfo.outsetTime > System.currentTimeMillis() && orderInfo.outsetTime > 0) {
            ToastUtil.showMessage(context, "系统时间有误，请前往设置中心设置时间");
            return;
        }
        // Starts once serverTime is not later than the device clock, or when the timer was already
        // tapped.
        if (orderInfo.serverTime <= System.currentTimeMillis() || orderInfo.timerTapTime != 0) {
            startWait();
        }
    }

    public void onPause() {

        if (System.currentTimeMillis() > orderInfo.outsetTime) {
            PaoTuiOrderExtInfo.updateWaitSeconds(waitTimeSeconds, System.currentTimeMillis(), orderId);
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

        // Truncated minutes: 299 seconds give 4; midWaitStartTime then subtracts the minutes from
        // tap to departure, e.g. 4 - 10 = -6.
        orderInfo.waitedTime = (int) (waitTimeSeconds / 60);
        orderInfo.midWaitStartTime = orderInfo.waitedTime - (int) ((orderInfo.outsetTime - orderInfo.timerTapTime) / 1000 / 60);

        orderInfo.updateTime();
    }

}
