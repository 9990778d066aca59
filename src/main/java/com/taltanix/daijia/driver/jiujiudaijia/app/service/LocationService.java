/*
 * Runs as a started Android service that keeps a Baidu location client reporting about every 5 s
 * while showing an ongoing foreground notification, and watches connectivity changes. Each fix
 * passing the validity and accuracy checks becomes the app's last known location, is reverse
 * geocoded, goes through updateLocation for mileage filtering and errand check-point updates, is
 * saved to the local database and triggers an upload. Between fixes the service keeps
 * lastLocation, speed, recording, maxAccuracy and the recent-fix queue, so the filters judge each
 * fix against the earlier ones. Every start command first reloads lastLocation from the first
 * stored check point, if any. On connectivity changes it swaps the notification icon, warns or
 * broadcasts when offline and, when back online, re-checks the driver's login on a background
 * thread and starts UploadService.
 */
package com.taltanix.daijia.driver.jiujiudaijia.app.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.taltanix.daijia.driver.jiujiudaijia.R;
import com.taltanix.daijia.driver.jiujiudaijia.app.App;
import com.taltanix.daijia.driver.jiujiudaijia.app.DriverApp;
import com.taltanix.daijia.driver.jiujiudaijia.app.common.provider.GsonProvider;
import com.taltanix.daijia.driver.jiujiudaijia.app.data.DriverInfo;
import com.taltanix.daijia.driver.jiujiudaijia.app.data.LocationInfo;
import com.taltanix.daijia.driver.jiujiudaijia.app.data.PaoTuiCheckPoint;
import com.taltanix.daijia.driver.jiujiudaijia.app.data.PaoTuiOrder;
import com.taltanix.daijia.driver.jiujiudaijia.app.model.MyGetGeoCodeResultListener;
import com.taltanix.daijia.driver.jiujiudaijia.app.model.result.CommonResult;
import com.taltanix.daijia.driver.jiujiudaijia.app.utils.EMCoordinateConvert;
import com.taltanix.daijia.driver.jiujiudaijia.app.utils.TimeUtil;
import com.taltanix.daijia.driver.jiujiudaijia.app.utils.ToastUtil;
import com.taltanix.daijia.driver.jiujiudaijia.app.utils.TokenUtils;
import com.taltanix.daijia.driver.jiujiudaijia.app.utils.Utils;
import com.taltanix.daijia.driver.jiujiudaijia.app.view.MainActivity;
import com.taltanix.daijia.driver.jiujiudaijia.app.view.SplashActivity;
import com.igexin.sdk.PushManager;
import com.litesuits.android.log.Log;
import com.litesuits.http.LiteHttpClient;
import com.litesuits.http.request.Request;
import com.litesuits.http.request.param.HttpMethod;
import com.litesuits.http.response.Response;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

import org.apache.log4j.Logger;

/**
 * 定位服务，通过ACTION_START_LOCATION启动定位
 */
public class LocationService extends Service implements BDLocationListener {

    private static final Logger LOGGER = Logger
            .getLogger(LocationService.class);

    /**
     * 立刻开始定位
     */
    public static final String ACTION_START_LOCATION = "com.taltanix.daijia.driver.jiujiudaijia.app.location.ACTION_START_LOCATION";

    public static final String ACTION_UPLOAD_LOCATION = "com.taltanix.daijia.driver.jiujiudaijia.app.location.ACTION_UPLOAD_LOCATION";

    /**
     * 停止定位
     */
    public static final String ACTION_STOP_LOCATION = "com.taltanix.daijia.driver.jiujiudaijia.app.location.ACTION_STOP_LOCATION";

    /**
     * 定位成功需要发送广播
     */
    public static final String ACTION_ON_GET_LOCATION = "com.taltanix.daijia.driver.jiujiudaijia.app.location.ON_GET_LOCATION";

    /**
     * 司机信息
     */
    private DriverInfo driver;

    /**
     * Every showNotify call passes this same id to startForeground, so the ongoing notification is
     * replaced in place rather than stacked.
     */
    public static final int Notification_ID = 10066321;
    /**
     * Created lazily by startLocation and then reused; stays null until the first start command,
     * which is why the stop branch checks it.
     */
    private LocationClient mLocClient;

    /**
     * Built once on the first startLocation call and kept for later starts.
     */
    private LocationClientOption option;

    /**
     * Previous accepted point for mileage; updateLocation replaces it only when it accepts a fix.
     * When null, the next passing fix becomes the starting point and adds no distance.
     */
    private Location lastLocation;
    /**
     * Static, set by the constructor from DriverApp.getInstance(), and used by the fix callback
     * and the receiver.
     */
    private static DriverApp mApp;

    /**
     * Start of the current one-minute window used by clearNetworkQueueOneMinuteInterval.
     */
    private long startTimestamp;

    /**
     * Assigned only in newShowNotify, so it stays null until the first offline warning, and the
     * cancel in the receiver is skipped until then.
     */
    private NotificationManager mNotificationManager;

    /**
     * Created in onCreate; newShowNotify appends each offline warning and the receiver only tests
     * it for null.
     */
    List<Notification> notifications = null;

    /**
     * Accuracy limit in metres for counted points, switched between 200 and 2000 by
     * adjustMaxAccuracyIfNeed.
     */
    private int maxAccuracy = 200;
    /**
     * 默认振动
     */
    private long[] vibration = new long[]{0, 100, 200, 300};

    /**
     * Replaced for every accepted fix and bound to the fix it was created for.
     */
    MyGetGeoCodeResultListener poiListener;


    /**
     * 记录速度
     */
    private double speed = 0;

    /**
     * 计算里程
     */
    double distance;

    /**
     * 累计里程，超出一定限制时更新跑腿点
     */
    private double recording = 0;

    /**
     * 缓存 network 队列
     */
    private Queue<Location> networkLocationQueue = new LinkedList<Location>();
    /**
     * Number of recent fixes judged together when choosing maxAccuracy; after each decision the
     * oldest is dropped, so the queue holds five between calls.
     */
    private int QUEUE_CAPACITY = 6;
    /**
     * True means the next fix opens a new one-minute window rather than checking the old one.
     */
    private boolean isStart = true;

    /**
     * 反地理编码
     */
    private GeoCoder mSearch = null;

    public LocationService() {
        mApp = DriverApp.getInstance();
    }

    /**
     * Registers the connectivity receiver; onDestroy unregisters the same mReceiver, so the two
     * must stay paired.
     */
    @Override
    public void onCreate() {
        super.onCreate();

        // 监听网络状态
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(mReceiver, mFilter);

        notifications = new ArrayList<Notification>();
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("onCreate");
        }
    }

    /**
     * Returns null, so the service can only be started, never bound.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

            // Commands without an action do nothing; START_NOT_STICKY below means the system does
            // not recreate the service just to deliver a null intent.
            if (intent != null && intent.getAction() != null) {

                String gotAction = intent.getAction();

                /**
                 * 从数据库的数据恢复lastLocation
                 */
                List<PaoTuiCheckPoint> list = PaoTuiCheckPoint.findAll();
                // Runs before the action is checked, so even a stop command resets lastLocation.
                // Only the first check point is used, with fixed speed 20 and accuracy 50; the
                // speed field used for acceleration is not reset.
                if(list.size() != 0){
                    Location mLocation = new Location(LocationManager.NETWORK_PROVIDER);
                    mLocation.setLatitude(list.get(0).checkLat);
                    mLocation.setLongitude(list.get(0).checkLng);
                    mLocation.setTime(list.get(0).checkTime);
                    mLocation.setSpeed(20);
                    mLocation.setAccuracy(50);
                    lastLocation = mLocation;
                }

                // Only pauses the location client; the service and its receiver stay alive unless
                // the "exit" extra is true.
                if (ACTION_STOP_LOCATION.equals(gotAction)) {
                    if (LOGGER.isDebugEnabled()) {
                        LOGGER.debug("ACTION_STOP_LOCATION");
                    }
                    if (mLocClient != null) {
                        mLocClient.stop();
                    }
                    if (intent.getBooleanExtra("exit", false)) {
                        try {
                            stopSelf();
                        } catch (Exception e) {
                        }
                    }
                } else if (ACTION_START_LOCATION.equals(gotAction)) {

                    // The icon mirrors connectivity at start time; the receiver changes it later.
                    if (Utils.isConnected(mApp)) {
                        showNotify(this, R.drawable.lg_launcher);
                    } else {
                        showNotify(this, R.drawable.dark_launcher);
                    }
                    // Safe to repeat, since startLocation reuses the client and starts it only
                    // when it is not running.
                    startLocation();
                    if (LOGGER.isDebugEnabled()) {
                        LOGGER.debug("ACTION_START_LOCATION");
                    }
                }
            }

        return START_NOT_STICKY;
    }

    /**
     * 开启百度定位
     */
    private void startLocation() {
        // The 5000 ms scan span below sets the usual gap between fixes, which the speed and
        // acceleration examples in updateLocation assume.
        if (option == null) {
            option = new LocationClientOption();
            option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 高精度
            option.setCoorType("bd09ll");// 返回的定位结果是百度经纬度默认gcj02
            option.setScanSpan(5000);// 设置发起定位请求的间隔时间为5000ms
            option.setIsNeedAddress(true);// 返回的定位结果包含地址信息
            option.setNeedDeviceDirect(true);// 返回的定位结果包含手机机头的方向
            option.SetIgnoreCacheException(true);// 可选，是否收集Crash信息，默认收集，即参数为false
            option.setProdName("em_driver");// 可选，默认为空，适用于产品化监控定位SDK服务
            option.setOpenGps(true); // 打开GPS
        }
        if (mLocClient == null) {
            mLocClient = new LocationClient(this);
            mLocClient.setLocOption(option);
            // 注册监听函数
            mLocClient.registerLocationListener(this);
        }
        // Prevents a second start command from restarting a running client.
        if (!mLocClient.isStarted()) {
            mLocClient.start();
        }
    }

    /**
     * Builds a non-clearable notification that opens the launcher activity and promotes the
     * service to the foreground with it; called on each start command and connectivity change with
     * the matching icon.
     */
    private void showNotify(Context context, int res_id) {
        Intent intent = new Intent();
        intent.setClass(this, SplashActivity.class);
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        // Request code 0 and flags 0 mean repeated calls get the same PendingIntent for an equal
        // intent.
        PendingIntent mIntent = PendingIntent.getActivity(context, 0, intent, 0);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setSmallIcon(res_id);
        builder.setContentTitle(getResources().getString(R.string.app_name));
        builder.setContentText(getResources().getString(R.string.app_name) + "正在后台运行");
        builder.setWhen(System.currentTimeMillis());
        builder.setContentIntent(mIntent);
        builder.setOngoing(true);
        builder.setTicker(getResources().getString(R.string.app_name) + "正在后台运行");
        Notification mNotification = builder.build();
        // Assigns rather than ORs, so any flags the builder set are replaced by just these two.
        mNotification.flags = Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR;
        startForeground(Notification_ID, mNotification);
    }

    /**
     * @param bd_loc
     */
    @Override
    public void onReceiveLocation(BDLocation bd_loc) {

        if(bd_loc != null) {
            Location oLoc = EMCoordinateConvert.formatToLocation(bd_loc);

            if (LOGGER.isInfoEnabled()) {
                LOGGER.info("onReceiveLocation:" + oLoc.getLatitude() + "," + oLoc.getLongitude() + "," + oLoc.getAccuracy() + "," + bd_loc.getTime());
            }
            // Geocoding, saving and upload run for every fix that passes here, whatever
            // updateLocation returns. A point rejected for mileage is still stored and uploaded. A
            // new GeoCoder is created for each fix, and the previous one is destroyed.
            if (Utils.isValidLocation(oLoc) && isAccuracyValid(oLoc)) {
                mApp.setLastKnownLocation(oLoc);
                poiListener = new MyGetGeoCodeResultListener(oLoc, mApp, this);
                if (mSearch != null) {
                    mSearch.destroy();
                }
                mSearch = GeoCoder.newInstance();
                mSearch.setOnGetGeoCodeResultListener(poiListener);
                // The geocode uses the coordinates from bd_loc, not from the converted oLoc.
                mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(new LatLng(bd_loc.getLatitude(), bd_loc.getLongitude())));

                /**
                 * 判断是否是有效轨迹
                 */
                updateLocation(oLoc);
                /**
                 * 保存到本地的db
                 */
                saveLocation(oLoc, 0);
                /**
                 * 上传网络定位
                 */
                mApp.uploadPosition();

            }

        }

    }

    /**
     * GPS fixes pass whatever their accuracy; any other provider needs accuracy under 2000 m. A
     * network fix at 2500 m is therefore not stored, geocoded or uploaded at all.
     */
    private boolean isAccuracyValid(Location location) {
        return location != null
                && (LocationManager.GPS_PROVIDER.equals(location.getProvider()) || location.getAccuracy() < 2000);
    }

    private void broadLocationReceived(Location oLoc, String action,
                                       String address) {
        Intent i = new Intent();
        i.setAction(action);
        i.putExtra("params_location", oLoc);
        i.putExtra("action_location_address", address);
        sendBroadcast(i);
    }

    /**
     * 把数据缓存到DB上
     *
     * @param oLoc 坐标
     */
    private void saveLocation(Location oLoc, long clearinfo) {
        if (oLoc == null) {
            return;
        }

        // Recorded even when no driver is known; only the database row depends on the driver id.
        mApp.setLastUploadLocation(oLoc);

        // A driver id of 0 means no driver is logged in, so no row is written.
        if (0 != mApp.getDriverId()) {
            LocationInfo lInfo = new LocationInfo();
            lInfo.accuracy = oLoc.getAccuracy();
            lInfo.bearing = oLoc.getBearing();
            lInfo.driverID = mApp.getDriverId();
            lInfo.latitude = oLoc.getLatitude();
            lInfo.longitude = oLoc.getLongitude();
            lInfo.locationTime = oLoc.getTime();
            lInfo.provider = oLoc.getProvider();
            lInfo.speed = oLoc.getSpeed();
            lInfo.save();
        }
    }

    @Override
    public void onDestroy() {
        // 注销广播
        unregisterReceiver(mReceiver);
        if (mSearch != null) {
            mSearch.destroy();
        }
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("onDestroy");
        }
        super.onDestroy();
    }


    /**
     * 判断网络状态变化广播接收
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction().equals(
                    ConnectivityManager.CONNECTIVITY_ACTION)) {

                ConnectivityManager connectivity = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                 // Writes the service field; with no driver info the change is ignored and the
                 // icon stays as it was.
                 driver = mApp.getDriverInfo();
                if(driver == null){
                    return;
                }

                if (connectivity != null) {
                    NetworkInfo mobNetInfo = connectivity
                            .getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                    NetworkInfo wifiNetInfo = connectivity
                            .getNetworkInfo(ConnectivityManager.TYPE_WIFI);

                    // The driver counts as offline only when both wifi and mobile are down; a
                    // device without one of the radios has no info for it, which counts as down.
                    if ((wifiNetInfo == null || !wifiNetInfo.isConnected()) && (mobNetInfo == null || !mobNetInfo.isConnected())) {

                        // In the background the driver gets a vibrating warning; in the foreground
                        // a package-limited broadcast lets an activity react instead.
                        if (Utils.isRunningInBackground(context)) {
                            newShowNotify(context, "当前无网络，您已处于离线状态", getResources().getString(R.string.app_name) + "温馨提示", "当前无网络，您已处于离线状态", R.drawable.dark_launcher, vibration);
                        } else {
                            Intent sendIntent = new Intent();
                            sendIntent.setPackage(getPackageName());
                            sendIntent.setAction("com.taltanix.daijia.driver.jiujiudaijia.app.view.activity.RECONNECTED_NET");
                            context.sendBroadcast(sendIntent);
                        }

                        // Foreground notification switches to the dark icon whichever path ran
                        // above.
                        showNotify(LocationService.this, R.drawable.dark_launcher);
                    } else {//有网络

                        //当前上线状态，则强制上线
                        if(driver.status != 0){
                            if(!PushManager.getInstance().isPushTurnedOn(context)){
                                PushManager.getInstance().turnOnPush(context);
                            }

                            // Runs on a new thread because the receiver runs on the main thread,
                            // where Android forbids network I/O.
                            new Thread(new Runnable() {
                            @Override
                            public void run() {
                                /**
                                 * 检测司机当前登录状态
                                 */

                                LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
                                params.put("appKey", "YOUR_APP_KEY");
                                params.put("timestamp", TokenUtils.now());
                                params.put("id", String.valueOf(DriverApp.getInstance().getDriverId()));
                                // The token is computed from appKey, timestamp and id before it is
                                // added; the LinkedHashMap keeps that insertion order for the
                                // request.
                                String token = TokenUtils.getToken(params);
                                params.put("token", token);

                                Request req = new Request(App.me().getApiV1("onlined"));
                                req.setMethod(HttpMethod.Post);
                                req.setParamMap(params);
                                final LiteHttpClient client = LiteHttpClient.newApacheHttpClient(context);
                                Response response = client.execute(req);
                                boolean success = response.isSuccess();
                                try {
                                    if (success) {
                                        Log.e("datadata", response.toString());
                                        // Code 0 stores the refreshed driver record, code -14
                                        // tells the driver to log in again and exits the app, and
                                        // other codes do nothing. Any exception, including bad
                                        // JSON, is swallowed.
                                        CommonResult result = GsonProvider.getInstance().fromJson(response.getString(), CommonResult.class);
                                        if (result != null) {

                                            if (result.code == 0) {
                                                // This local shadows the driver field, so only the
                                                // stored record is refreshed, not the field.
                                                DriverInfo driver = GsonProvider.getInstance().fromJson(result.data, DriverInfo.class);
                                                driver.saveOrUpdate();
                                            } else if (result.code == -14) {
                                                ToastUtil.showMessage(mApp, "司机不存在，请重新登录");
                                                mApp.exit();
                                            }

                                        }
                                    }
                                } catch (Exception e) {

                                }
                            }
                        }).start();
                        }

                        // 当有网络时上传数据
                        Intent loadIntent = new Intent();
                        loadIntent.setAction("com.taltanix.daijia.driver.jiujiudaijia.app.ACTION_UPLOAD_DRIVER_STATUS");
                        loadIntent.setClass(LocationService.this, UploadService.class);
                        loadIntent.setPackage(getPackageName());
                        startService(loadIntent);

                        showNotify(LocationService.this, R.drawable.lg_launcher);

                        // Id 0 is the id newShowNotify posts under, so this removes the offline
                        // warning once the network is back.
                        if (notifications != null && mNotificationManager != null) {
                            mNotificationManager.cancel(0);
                        }
                    }
                } else {

                    // Reached when no ConnectivityManager is available, which is treated the same
                    // as having no network.
                    if (Utils.isRunningInBackground(context)) {
                        newShowNotify(context, "当前无网络，您已处于离线状态", getResources().getString(R.string.app_name) + "温馨提示", "当前无网络，您已处于离线状态", R.drawable.dark_launcher, vibration);
                    }else{
                        Intent sendIntent = new Intent();
                        sendIntent.setPackage(getPackageName());
                        sendIntent.setAction("com.taltanix.daijia.driver.jiujiudaijia.app.view.activity.RECONNECTED_NET");
                        context.sendBroadcast(sendIntent);
                    }

                    showNotify(LocationService.this, R.drawable.dark_launcher);
                }
            }
        }
    };

    /**
     * Posts an auto-cancelling warning that opens MainActivity. Id 0 makes each warning replace
     * the previous one. The pattern {0,100,200,300} means wait 0 ms, vibrate 100 ms, pause 200 ms,
     * vibrate 300 ms.
     */
    private void newShowNotify(Context context, String tickerText, String contentTitle,
                               String contentText, int resId, long[] vibration) {
        mNotificationManager = (NotificationManager) DriverApp
                .getInstance().getSystemService(NOTIFICATION_SERVICE);
        Intent notificationIntent = new Intent(context, MainActivity.class);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 0 and flags 0, as in showNotify, so an equal PendingIntent is reused.
        PendingIntent contentIntent = PendingIntent.getActivity(
                DriverApp.getInstance(), 0, notificationIntent, 0);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(
                DriverApp.getInstance());
        builder.setSmallIcon(resId);
        builder.setTicker(tickerText);
        builder.setWhen(System.currentTimeMillis());
        builder.setContentTitle(contentTitle);
        builder.setContentText(contentText);
        builder.setVibrate(vibration);
        builder.setContentIntent(contentIntent);
        Notification mNotification = builder.build();
        mNotification.flags |= Notification.FLAG_AUTO_CANCEL;
        mNotificationManager.notify(0, mNotification);
        notifications.add(mNotification);
    }

    /**
     * 缓冲定位点到本地，计算里程数
     *
     * @param loc
     */
    private int updateLocation(Location loc) {

        if (loc == null) {
            return 0;
        }

        // Double.MIN_VALUE is the smallest positive double, not the most negative, so this matches
        // only a coordinate set to exactly that value.
        if (loc.getLatitude() == Double.MIN_VALUE
                || loc.getLongitude() == Double.MIN_VALUE) {
            if (LOGGER.isInfoEnabled()) {
                LOGGER.info("未记录: (" + loc.getLatitude() + ","
                        + loc.getLongitude() + ") drivingTime:"
                        + TimeUtil.getTime("yyyy-MM-dd HH:mm:ss", loc.getTime())
                        + " distance:" + distance + "原因：" + Double.MIN_VALUE);
            }
            return 0;
        }

        // Must run before adjustMaxAccuracyIfNeed, so a cleared queue needs six new fixes before
        // the limit can change again.
        clearNetworkQueueOneMinuteInterval();
        adjustMaxAccuracyIfNeed(loc);

        // With the default limit a 500 m fix is dropped; once the last six queued fixes are all
        // network fixes the limit is 2000 and it is kept. The fix was already queued above, so
        // rejected fixes still count toward that choice.
        if (loc.getAccuracy() > maxAccuracy) {
            if (LOGGER.isInfoEnabled()) {
                LOGGER.info("未记录: (" + loc.getLatitude() + ","
                        + loc.getLongitude() + ") drivingTime:"
                        + TimeUtil.getTime("yyyy-MM-dd HH:mm:ss", loc.getTime())
                        + " distance:" + distance + "原因：精确度太小"
                        + loc.getAccuracy());
            }
            return 0;
        }

        // The first usable fix only becomes the reference point; no distance or speed is computed
        // from it.
        if (lastLocation == null) {
            lastLocation = loc;
            return 1;
        }

        // Location speed is in m/s, so a GPS fix under 1 m/s is taken as standing still.
        // lastLocation is not moved, so the next gap is measured from the older point.
        if (LocationManager.GPS_PROVIDER.equals(loc.getProvider()) && loc.getSpeed() < 1) {
            if (LOGGER.isInfoEnabled()) {
                LOGGER.info("未记录: (" + loc.getLatitude() + ","
                        + loc.getLongitude() + ") drivingTime:"
                        + TimeUtil.getTime("yyyy-MM-dd HH:mm:ss", loc.getTime())
                        + " distance:" + distance + "原因：GPS 车辆未动");
            }
            return 0;
        }

        // Rejects equal or older times, which also keeps the elapsed time below strictly positive
        // so the divisions cannot be by zero.
        if (loc.getTime() <= lastLocation.getTime()) {
            if (LOGGER.isInfoEnabled()) {
                LOGGER.info("未记录: (" + loc.getLatitude() + ","
                        + loc.getLongitude() + ") drivingTime:"
                        + TimeUtil.getTime("yyyy-MM-dd HH:mm:ss", loc.getTime())
                        + " distance:" + distance + "原因：本次定位时间小于上次定位时间");
            }
            return 0;
        }
        double dis = Utils.getDistance(loc, lastLocation);
        // Speed in km/h, taking dis as kilometres, over the elapsed time in seconds, so 0.05 over
        // a 5000 ms gap gives 0.05 / 5 * 3600 = 36.
        double currentSpeed = dis / ((loc.getTime() - lastLocation.getTime()) / 1000.0) * 3600;// km/h
        // Converts the km/h change to m/s and divides by the same seconds, giving m/s².
        // Going from 0 to 36 km/h in 5 s gives 36 * 1000 / 3600 = 10 m/s, then / 5 = 2, which
        // passes. Only a rise is tested; a slowdown gives a negative value and is kept.
        double acceleration = (currentSpeed - speed) * 1000 / 3600 / ((loc.getTime() - lastLocation.getTime()) / 1000.0);
        if (acceleration > 5.5) {// 加速度大于5.5的认为是漂移了
            if (LOGGER.isInfoEnabled()) {
                LOGGER.info("未记录: (" + loc.getLatitude() + ","
                        + loc.getLongitude() + ") drivingTime:"
                        + TimeUtil.getTime("yyyy-MM-dd HH:mm:ss", loc.getTime())
                        + " distance:" + distance + "原因：加速度大于5.5");
            }
            return 0;
        }
        // Stored before the isTooFar test, so a fix rejected there still becomes the base speed
        // for the next acceleration check.
        speed = currentSpeed;

        if (Utils.isTooFar(lastLocation, loc,
                (loc.getTime() - lastLocation.getTime()))) {
            if (LOGGER.isInfoEnabled()) {
                LOGGER.info("未记录: (" + loc.getLatitude() + ","
                        + loc.getLongitude() + ") drivingTime:"
                        + TimeUtil.getTime("yyyy-MM-dd HH:mm:ss", loc.getTime())
                        + " distance:" + distance + "原因：点乱跳跑的太远");
            }
            return 0;
        }

        // Check points are updated once the total passes 0.03 (30 m if dis is in km), or when it
        // is exactly 0, meaning no movement since the last reset. Example: steps of 0.012 give
        // 0.012, 0.024, then 0.036, which triggers the update on the third fix.
        recording += dis;
        /**
         * 超出一定限制就更新跑腿点
         */
        if (recording == 0 || recording > 0.03) {

            // Every stored check point is visited, not only the one restored into lastLocation.
            List<PaoTuiCheckPoint> list = PaoTuiCheckPoint.findAll();

            for (PaoTuiCheckPoint point : list) {
                double lat = point.checkLat;
                double lng = point.checkLng;
                double nowLat = loc.getLatitude();
                double nowLng = loc.getLongitude();

                if (point != null) {
                    /**
                     * isCheck 为 0 时累计订单里程
                     */
                    if (point.isCheck == 0) {
                        PaoTuiOrder order = PaoTuiOrder.findByID(point.id);
                        if (order != null) {
                            double dd = Utils.getDistance(new LatLng(nowLat, nowLng),
                                    new LatLng(lat, lng));
                            order.mileage += dd;
                            order.updateMileage();
                        }
                    }
                    // Receives both the current and the stored coordinates for every point,
                    // checked or not.
                    point.updateLocation(nowLat, nowLng, lat, lng);
                }
            }
            // Reset only after an update, so distance below the limit carries over to later fixes.
            recording = 0;
        }

        // Only an accepted fix moves the reference point, so the next distance and time gap are
        // measured from here.
        lastLocation = loc;
        return 1;
    }

    /**
     * Slides over the last six fixes: when the sixth arrives, all-network sets the limit to 2000
     * and any other mix sets it to 200, then the oldest is dropped so each following fix
     * re-decides. Example: five network fixes then a GPS fix gives 200; six network fixes give
     * 2000.
     */
    private void adjustMaxAccuracyIfNeed(Location location) {
        networkLocationQueue.offer(location);
        if (networkLocationQueue.size() == QUEUE_CAPACITY) {
            if (isAllNetworkLocation()) {
                maxAccuracy = 2000;
            } else {
                maxAccuracy = 200;
            }
            networkLocationQueue.poll();
        }
    }

    /**
     * Would return true for an empty queue, but it is only called when the queue holds exactly six
     * fixes.
     */
    private boolean isAllNetworkLocation() {
        for (Location location : networkLocationQueue) {
            if (!LocationManager.NETWORK_PROVIDER.equals(location.getProvider())) {
                return false;
            }
        }
        return true;
    }

    /**
     * The first call opens a window; the first call at least 60 s later clears the queue and sets
     * isStart, so the call after that opens the next window. With fixes every 5 s from time t, the
     * fix at t+60 s clears and the one at t+65 s starts again. maxAccuracy keeps its value across
     * a clear.
     */
    private void clearNetworkQueueOneMinuteInterval() {

        // 判断网络定位队列是否需要清空
        if (isStart) {
            isStart = false;
            startTimestamp = System.currentTimeMillis();
        } else {
            if (System.currentTimeMillis() - startTimestamp >= 1000 * 60) {
                isStart = true;
                networkLocationQueue.clear();
            }
        }
    }
}
