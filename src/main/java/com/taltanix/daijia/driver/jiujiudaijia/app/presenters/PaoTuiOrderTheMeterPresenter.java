/*
 * Keeps a running travel-time meter for an errand order, counting seconds on a daemon timer while
 * the screen is shown and persisting whole minutes. init loads the order and must run before
 * onResume and onPause, which both use it. onResume restores seconds from PaoTuiOrderExtInfo, adds
 * any paused interval that began after outsetTime, and starts ticking; onPause cancels the timer
 * and stores the seconds with the pause instant.
 */
package com.taltanix.daijia.driver.jiujiudaijia.app.presenters;

import android.content.Context;

import com.taltanix.daijia.driver.jiujiudaijia.app.data.PaoTuiOrder;
import com.taltanix.daijia.driver.jiujiudaijia.app.data.PaoTuiOrderExtInfo;
import com.taltanix.daijia.driver.jiujiudaijia.app.utils.ToastUtil;

import java.util.Timer;
import java.util.TimerTask;

public class PaoTuiOrderTheMeterPresenter  {

    private IOrderTheMeterView view;
    private Long orderId;
    private PaoTuiOrder orderInfo;
    private Context context;

    //行驶时间
    private long travelSeconds;
    private Timer timer;
    private TimerTask timerTask;

    public PaoTuiOrderTheMeterPresenter(IOrderTheMeterView view, Long orderId, Context context) {
        this.view = view;
        this.orderId = orderId;
        this.context = context;
        view.initView();
    }

    public void init() {
        orderInfo = PaoTuiOrder.findByID(orderId);
        if (orderInfo == null) {
            view.showOrderNotExists();
        } else {
            view.showOrderInfo(orderInfo);
        }
    }

    public void onResume(){


        PaoTuiOrderExtInfo orderExtInfo = PaoTuiOrderExtInfo.findOne(orderId);
        if (orderExtInfo == null) {
            orderExtInfo = new PaoTuiOrderExtInfo();
            orderExtInfo.orderId = orderId;
            orderExtInfo.save();
            travelSeconds = 0;
        } else {
            travelSeconds = orderExtInfo.travelSeconds;
            //如果travelSecondsPauseTime>outsetTime暂停表示有效
            if (orderExtInfo.travelSecondsPauseTime > 0 && orderExtInfo.travelSecondsPauseTime > orderInfo.outsetTime) {
                // For example 300 stored seconds and a pause 45 s ago resume at 345; the stamp is
                // then cleared to 0 so the gap is counted once.
                travelSeconds += (System.currentTimeMillis() - orderExtInfo.travelSecondsPauseTime) / 1000;
                PaoTuiOrderExtInfo.updateTravelSeconds(travelSeconds, 0, orderId);
            } else if (orderExtInfo.travelSecondsPauseTime > 0 && orderExtInfo.travelSecondsPauseTime < orderInfo.outsetTime) {
                ToastUtil.showMessage(context, "系统时间有误，请前往设置中心设置时间");
            }
        }
        // Minutes are truncated, so 345 seconds are stored and shown as 5.
        PaoTuiOrder.updateTime(travelSeconds/60, orderId);
        view.showTravelTime(travelSeconds/60);


        timer = new Timer(true);
        timerTask = new TimerTask() {
            @Override
            public void run() {
                travelSeconds++;
                // Persists and redraws only on full minutes: the tick from 359 to 360 writes 6.
                if (travelSeconds%60 == 0) {
                    PaoTuiOrder.updateTime(travelSeconds/60, orderId);
                    view.showTravelTime(travelSeconds/60);
                }
            }
        };
        timer.schedule(timerTask, 0, 1000);
    }

    public void onPause(){
        if (timer != null) {
            timer.cancel();
        }

        if (timerTask != null) {
            timerTask.cancel();
        }


        // The pause stamp is only saved after departure; the minutes are written either way.
        if (System.currentTimeMillis() > orderInfo.outsetTime) {
            PaoTuiOrderExtInfo.updateTravelSeconds(travelSeconds, System.currentTimeMillis(), orderId);
        }
        PaoTuiOrder.updateTime(travelSeconds/60, orderId);

        timer = null;
        timerTask = null;


    }


}
