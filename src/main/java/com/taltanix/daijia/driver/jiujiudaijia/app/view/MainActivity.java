/*
 * Hosts the driver's main screen, a bottom menu of four tabs. Each tab click swaps a new fragment
 * into the main frame and moves the highlight. On creation it sets the music stream to full
 * volume, starts the location service if it is not running, checks for updates, starts push and
 * registers a receiver for NEW_NOTICE_NUMBER, which onDestroy unregisters. Each onResume posts a
 * notice-page request, merges the returned notices into the local store by id and sets the notify
 * badge from the local count. noticeRead then runs on its own thread.
 */
package com.taltanix.daijia.driver.jiujiudaijia.app.view;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.taltanix.daijia.driver.jiujiudaijia.R;
import com.taltanix.daijia.driver.jiujiudaijia.app.App;
import com.taltanix.daijia.driver.jiujiudaijia.app.common.provider.GsonProvider;
import com.taltanix.daijia.driver.jiujiudaijia.app.data.DriverInfo;
import com.taltanix.daijia.driver.jiujiudaijia.app.data.NoticeInfo;
import com.taltanix.daijia.driver.jiujiudaijia.app.model.result.CommonResult;
import com.taltanix.daijia.driver.jiujiudaijia.app.model.result.NoticePageResult;
import com.taltanix.daijia.driver.jiujiudaijia.app.phone.PhoneFunc;
import com.taltanix.daijia.driver.jiujiudaijia.app.service.LocationService;
import com.taltanix.daijia.driver.jiujiudaijia.app.update.UpdateManager;
import com.taltanix.daijia.driver.jiujiudaijia.app.utils.ToastUtil;
import com.taltanix.daijia.driver.jiujiudaijia.app.utils.TokenUtils;
import com.taltanix.daijia.driver.jiujiudaijia.app.utils.UIHelper;
import com.taltanix.daijia.driver.jiujiudaijia.app.utils.Utils;
import com.taltanix.daijia.driver.jiujiudaijia.app.view.fragment.MoreFragment;
import com.taltanix.daijia.driver.jiujiudaijia.app.view.fragment.NearDriver;
import com.taltanix.daijia.driver.jiujiudaijia.app.view.fragment.NotifyFragment;
import com.taltanix.daijia.driver.jiujiudaijia.app.view.fragment.WorkFragment;
import com.igexin.sdk.PushManager;
import com.litesuits.http.LiteHttpClient;
import com.litesuits.http.async.HttpAsyncExecutor;
import com.litesuits.http.exception.HttpException;
import com.litesuits.http.request.Request;
import com.litesuits.http.request.param.HttpMethod;
import com.litesuits.http.response.Response;
import com.litesuits.http.response.handler.HttpModelHandler;
import com.umeng.analytics.MobclickAgent;

import java.util.LinkedHashMap;
import java.util.List;

public class MainActivity extends BaseActivity implements View.OnClickListener, WorkFragment.MyListener {

    /**
     * Set to the newest instance in onCreate and never cleared in this class, so it is a static
     * handle to the screen that any code can read.
     */
    public static MainActivity instance = null;

    private View workLay;
    private View notifyLay;
    private View statisticsLay;
    private View moreLay;

    /**
     * Badge views for the work and notify tabs, public so other classes can change them;
     * setWorkNum and setNotifyNum are the shown way to fill them.
     */
    public TextView workWarning;
    public TextView notifyWarning;

    private UpdateManager updateManager;

    long mExitTime = 0L;

    /**
     * Page index sent as "page" in the notice request; this class leaves it at 0. currentFragment
     * records the tab onClick last showed: 0 work, 1 notify, 2 statistics, 3 more.
     */
    public int currentPage = 0;
    public int currentFragment = 0;

    /**
     * Page size sent as "limit" in the notice request.
     */
    private int limit = 10;

    /**
     * Refilled from the app's driver info each time noticeRead runs.
     */
    private DriverInfo driver;

    /**
     * On each NEW_NOTICE_NUMBER broadcast it recounts this driver's notices in the local store and
     * shows that count on the notify badge, which setNotifyNum caps at 99.
     */
    class NewNoticeNumberReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            long driverId = mApp.getDriverId();
            long countTotal = NoticeInfo.countNotice(driverId);
            setNotifyNum(true, countTotal);
        }
    }

    protected NewNoticeNumberReceiver newNoticeNumberReceiver;
    /**
     * The receiver is registered for exactly this action string, so a sender must use it unchanged
     * for the badge to refresh.
     */
    public static final String NEW_NOTICE_NUMBER = "com.taltanix.daijia.driver.jiujiudaijia.app.view.activity.NEW_NOTICE_NUMBER";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);
        instance = this;
        // Raises the music stream to its maximum each time this screen is created, whatever level
        // was set before.
        AudioManager mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        int max = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, max,
                AudioManager.FLAG_PLAY_SOUND | AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);

        workLay = findViewById(R.id.work_space_lay);
        notifyLay = findViewById(R.id.notify_lay);
        statisticsLay = findViewById(R.id.statistics_lay);
        moreLay = findViewById(R.id.more_lay);


        workWarning = (TextView) findViewById(R.id.bottom_menu_work_num);
        notifyWarning = (TextView) findViewById(R.id.bottom_menu_notify_num);

        workLay.setOnClickListener(this);
        notifyLay.setOnClickListener(this);
        statisticsLay.setOnClickListener(this);
        moreLay.setOnClickListener(this);


        // The executor must exist before loadDataFromNetwork uses it; that first happens in
        // onResume, which always follows onCreate.
        LiteHttpClient client = LiteHttpClient.newApacheHttpClient(this);
        asyncExecutor = HttpAsyncExecutor.newInstance(client);

        // Selecting the work tab through onClick creates the first WorkFragment, which refresh
        // relies on.
        onClick(workLay);

        // The service is started by an implicit action. Setting the package keeps the intent
        // inside this app, and Android 5.0 and later reject implicit service intents that have no
        // package.
        if (!Utils.isServiceRunning(this, LocationService.class.getName())) {
            Intent intent = new Intent();
            intent.setPackage(getPackageName());
            intent.setAction("com.taltanix.daijia.driver.jiujiudaijia.app.location.ACTION_START_LOCATION");
            startService(intent);
        }

        //版本检查

        updateManager = new UpdateManager(this);
        // The checker is kept in a field so that onDestroy can stop it.
        updateManager.checkUpdate(true);
        //个推
        PushManager.getInstance().initialize(this);

        PushManager.getInstance().setHeartbeatInterval(this, 60 * 1);

        // Push is turned on only when it is off; an existing on state is left as it is.
        if (!PushManager.getInstance().isPushTurnedOn(this)) {
            PushManager.getInstance().turnOnPush(this);
        }

        // Registered here and unregistered in onDestroy. The two must stay paired, because
        // unregistering a receiver that is not registered throws IllegalArgumentException.
        newNoticeNumberReceiver = new NewNoticeNumberReceiver();
        IntentFilter newNoticeNumberFilter = new IntentFilter(NEW_NOTICE_NUMBER);
        registerReceiver(newNoticeNumberReceiver, newNoticeNumberFilter);
    }

    /**
     * Broadcasts NEW_NOTICE_READ for the notice at stored index "number" only when isFirstUsed is
     * true, the driver status is 0 or 1, and that notice is less than 48 hours old (1000*60*60*48
     * = 172,800,000 ms). If the list has no entry at that index, nothing is sent.
     */
    private void noticeRead() {
        if (mApp != null) {
            driver = mApp.getDriverInfo();
            if (driver != null) {
                Long driverId = driver.id;
                SharedPreferences sharedPreferences = App.me().getSharedPreferences();
                // Without stored values, number defaults to 0, so the first notice in the list is
                // the one checked, and isFirstUsed defaults to true.
                int number = sharedPreferences.getInt("number", 0);
                boolean isFirstUsed = sharedPreferences.getBoolean("isFristUsed", true);
                final List<NoticeInfo> lists = NoticeInfo.queryAll(driverId);

                if (lists.size() > number) {
                    if (null != lists.get(number)) {
                        if (true == isFirstUsed && (driver.status == 0 || driver.status == 1) && System.currentTimeMillis() - lists.get(number).created < 1000 * 60 * 60 * 48) {
                            Intent intent = new Intent("com.taltanix.daijia.driver.jiujiudaijia.app.view.activity.NEW_NOTICE_READ");
                            intent.putExtra("noticeId", lists.get(number).id);
                            sendBroadcast(intent);
                        }
                    }
                }
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, so the GPS and WiFi warnings reappear each time the screen comes
        // back into view.
        checkService();

        // The launching intent is checked on every start. A true "meter" flag with a positive
        // "orderID" opens the meter screen for that order; an id of 0 or less is ignored.
        boolean meter = getIntent().getBooleanExtra("meter", false);
        if (meter) {
            long orderId = getIntent().getLongExtra("orderID", 0);
            if (orderId > 0) {
                UIHelper.redirectToMeter(MainActivity.this, orderId);
            }
        }
    }

    //检测GPS,WiFi
    private void checkService() {
        //监测GPS
        if (!PhoneFunc.hasGps(this)) {
            // A device without GPS hardware only gets a long toast; the checks for WiFi and for
            // whether location is enabled still run.
            ToastUtil.showMessage(this, "该设备未发现GPS定位芯片，无法准确定位", Toast.LENGTH_LONG);
        }

        //监测WiFi
        if (!PhoneFunc.checkWifi(this)) {
            ToastUtil.showMessage(this, "请打开你的WiFi，有助于精确定位", Toast.LENGTH_LONG);
        }

        // If location is off, a dialog asks for it to be turned on, and its button checks the
        // state again when pressed.
        if (!PhoneFunc.isGPSEnable(this)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("温馨提示");
            builder.setMessage("请开启GPS定位服务");
            builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Checked again on press, since GPS may have been enabled while the dialog was
                    // open; in that case the dialog is simply dismissed.
                    if (!PhoneFunc.isGPSEnable(MainActivity.this)) {
                        try {
                            // On ZTE devices a toast is shown instead of opening the location
                            // settings. Any exception while starting the settings screen, such as
                            // no activity to handle it, falls back to the same toast.
                            if ("ZTE".equalsIgnoreCase(Build.MANUFACTURER)) {
                                ToastUtil.showMessage(MainActivity.this, "请开启GPS定位服务");
                            } else {
                                startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                            }
                        } catch (Exception e) {
                            ToastUtil.showMessage(MainActivity.this, "请开启GPS定位服务");
                        }
                    } else {
                        dialog.dismiss();
                    }
                }
            });
            builder.show();
        }

    }


    /**
     * Shows a count on the work badge, capped at 99: 5 shows "5" and 150 shows "99". A count of 0
     * or less hides the badge, and so does canShow false.
     */
    public void setWorkNum(boolean canShow, long num) {

        if (canShow) {
            workWarning.setVisibility(View.VISIBLE);

            if (num > 0 && num <= 99) {
                workWarning.setText(String.valueOf(num));
            } else if (num > 99) {
                workWarning.setText("99");
            } else {
                workWarning.setText("0");
                workWarning.setVisibility(View.INVISIBLE);
            }
        } else {
            workWarning.setVisibility(View.INVISIBLE);
        }
    }


    /**
     * Same rules as setWorkNum, for the notify badge; it is called from the receiver and after
     * each successful notice load.
     */
    public void setNotifyNum(boolean canShow, long num) {
        if (canShow) {
            notifyWarning.setVisibility(View.VISIBLE);

            if (num > 0 && num <= 99) {
                notifyWarning.setText(String.valueOf(num));
            } else if (num > 99) {
                notifyWarning.setText("99");
            } else {
                notifyWarning.setText("0");
                notifyWarning.setVisibility(View.INVISIBLE);
            }
        } else {
            notifyWarning.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Page start here and page end in onPause mark each period the screen is visible for the
        // analytics library.
        MobclickAgent.onPageStart("SplashScreen");
        MobclickAgent.onResume(this);

        // A new notice request is sent on every resume, so returning to the screen refreshes the
        // notify badge.
        loadDataFromNetwork();

        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        // ORs FLAG_SHOW_WHEN_LOCKED into the window's attributes object on each resume.
        final int bits = WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED;
        winParams.flags |= bits;
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("SplashScreen");
        MobclickAgent.onPause(this);
    }

    @Override
    public void onClick(View v) {
        // Each tab click builds a new fragment and replaces whatever is in the main frame, so a
        // tab's state is not kept between switches. commitAllowingStateLoss lets the switch go
        // through even after the state was saved, at the cost of losing it if the activity is
        // restored.
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction tran = fragmentManager.beginTransaction();
        switch (v.getId()) {
            case R.id.work_space_lay:
                resetMenu();
                // Only the work tab's fragment is kept in a field, because refresh needs it.
                workFragment = new WorkFragment();
                tran.replace(R.id.main_frame, workFragment);
                tran.commitAllowingStateLoss();
                workLay.setBackgroundResource(R.drawable.bottom_select_bg);
                currentFragment = 0;
                break;
            case R.id.notify_lay:
                resetMenu();
                tran.replace(R.id.main_frame, new NotifyFragment());
                tran.commitAllowingStateLoss();
                notifyLay.setBackgroundResource(R.drawable.bottom_select_bg);
                currentFragment = 1;
                break;
            case R.id.statistics_lay:
                resetMenu();
                tran.replace(R.id.main_frame, new NearDriver());
                tran.commitAllowingStateLoss();
                statisticsLay.setBackgroundResource(R.drawable.bottom_select_bg);
                currentFragment = 2;
                break;
            case R.id.more_lay:
                resetMenu();
                tran.replace(R.id.main_frame, new MoreFragment());
                tran.commitAllowingStateLoss();
                moreLay.setBackgroundResource(R.drawable.bottom_select_bg);
                currentFragment = 3;
                break;
            // A view other than the four tabs does nothing.
            default:
                break;
        }
    }

    WorkFragment workFragment;

    /**
     * Moves the highlight only: the fragment in the main frame and currentFragment stay as they
     * are.
     */
    public void selectMenu(int menuID, int statistics) {
        switch (menuID) {
            case R.id.work_space_lay:
                resetMenu();
                workLay.setBackgroundResource(R.drawable.bottom_select_bg);
                break;
            case R.id.notify_lay:
                resetMenu();
                notifyLay.setBackgroundResource(R.drawable.bottom_select_bg);
                break;
            case R.id.statistics_lay:
                resetMenu();
                statisticsLay.setBackgroundResource(R.drawable.bottom_select_bg);
                break;
            case R.id.more_lay:
                resetMenu();
                moreLay.setBackgroundResource(R.drawable.bottom_select_bg);
                break;
            default:
                break;
        }
    }

    /**
     * Puts every tab back on the plain background before one tab is highlighted.
     */
    private void resetMenu() {
        workLay.setBackgroundResource(R.drawable.bottom_menu_bg);
        notifyLay.setBackgroundResource(R.drawable.bottom_menu_bg);
        statisticsLay.setBackgroundResource(R.drawable.bottom_menu_bg);
        moreLay.setBackgroundResource(R.drawable.bottom_menu_bg);
    }

    //请求接口
    private HttpAsyncExecutor asyncExecutor;

    /**
     * driverId is read once on the calling thread. The request is then built and handed to the
     * executor on a new thread, which reads currentPage and limit when it runs.
     */
    private void loadDataFromNetwork() {
        final long driverId = mApp.getDriverId();
        Thread queryThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Parameters go in a fixed order, and the token is derived from all of them before
                // the token itself is added.
                LinkedHashMap<String, String> paramMap = new LinkedHashMap<String, String>();
                paramMap.put("appKey", "YOUR_APP_KEY");
                paramMap.put("timestamp", TokenUtils.now());
                paramMap.put("driverID", String.valueOf(driverId));
                paramMap.put("page", String.valueOf(currentPage));
                paramMap.put("limit", String.valueOf(limit));
                String token = TokenUtils.getToken(paramMap);
                paramMap.put("token", token);

                // Posted to the queryNotice API, with the parameters as the form body.
                Request request = new Request(App.me().getApiV1("queryNotice"));
                request.setMethod(HttpMethod.Post);
                request.setParamMap(paramMap);
                asyncExecutor.execute(request, new HttpModelHandler<CommonResult>() {
                    @Override
                    protected void onSuccess(CommonResult data, Response res) {
                        // A null body or a non-zero code leaves the local notices and the badge as
                        // they are.
                        if (data != null) {
                            if (data.code == 0) {
                                NoticePageResult pageResult = GsonProvider.getInstance().fromJson(data.data, NoticePageResult.class);
                                List<NoticeInfo> pushInfos = pageResult.content;
                                if (pushInfos != null) {
                                    for (NoticeInfo noticeModel : pushInfos) {
                                        // Notices are matched by id within this driver. A new one
                                        // is saved with the driver id set; a known one is
                                        // overwritten by the server copy but keeps the local
                                        // isRead flag, so a read notice stays read.
                                        NoticeInfo local = NoticeInfo.findOne(noticeModel.id, driverId);
                                        if (local == null) {//不在数据库,保存
                                            noticeModel.driverId = driverId;
                                            noticeModel.save();
                                        } else{
                                            noticeModel.isRead = local.isRead;
                                            noticeModel.update();
                                        }
                                    }

                                    // The badge shows the local count, not the size of this page,
                                    // and is updated only when the page had content.
                                    long countTotal = NoticeInfo.countNotice(driverId);
                                    setNotifyNum(true, countTotal);
                                }

                                // noticeRead runs on its own thread after each successful
                                // response, even when the page content was null.
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        noticeRead();
                                    }
                                }).start();

                            }
                        }

                    }

                    // A failed request is ignored, and the badge keeps its last value.
                    @Override
                    protected void onFailure(HttpException e, Response res) {

                    }
                });
            }
        });
        queryThread.start();
    }

    @Override
    protected void onDestroy() {
        // The receiver is unregistered and the update check stopped before super.onDestroy runs.
        unregisterReceiver(newNoticeNumberReceiver);
        if (updateManager != null) {
            updateManager.stopCheck();
        }
        super.onDestroy();
    }

    /**
     * Forwards the WorkFragment.MyListener callback to the work fragment made by the last click on
     * the work tab.
     */
    @Override
    public void refresh() {
        workFragment.refresh();
    }
}
