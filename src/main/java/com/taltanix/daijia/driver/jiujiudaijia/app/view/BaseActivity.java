/*
 * Base activity for the driver screens. Every subclass slides in with a custom animation, is
 * tracked by AppManager from onCreate until onDestroy, and shares the static DriverApp reference
 * mApp. While an activity is started, it listens for four app-internal broadcasts, each handled by
 * an inner receiver. A push-channel problem prompts an app restart, a network loss shows one
 * offline dialog at a time, a new notice opens NoticeDialogActivity, and a forced logout shows a
 * toast and exits the app. The back key drives a timed double-press exit flow.
 */
package com.taltanix.daijia.driver.jiujiudaijia.app.view;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;

import com.taltanix.daijia.driver.jiujiudaijia.R;
import com.taltanix.daijia.driver.jiujiudaijia.app.DriverApp;
import com.taltanix.daijia.driver.jiujiudaijia.app.adapter.AppManager;
import com.taltanix.daijia.driver.jiujiudaijia.app.utils.CrashHandler;
import com.taltanix.daijia.driver.jiujiudaijia.app.utils.ToastUtil;
import com.taltanix.daijia.driver.jiujiudaijia.app.utils.Utils;
import com.taltanix.daijia.driver.jiujiudaijia.app.widget.ExitDialog;

import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("CommitPrefEdits")
public class BaseActivity extends FragmentActivity {

	/**
	 * Set by a back press and cleared 500 ms later by the timer; while it is true, another back
	 * press opens the exit dialog.
	 */
	private boolean isExit = false;
	/**
	 * Set when the back-key timer fires and never cleared in this class, so any later back press
	 * that starts a new timer finishes the activity.
	 */
	private boolean quit = false;
	/**
	 * True while the offline dialog is up, so repeated network broadcasts don't stack dialogs;
	 * only its OK button resets it.
	 */
	private boolean show = false;

	/**
	 * Broadcast actions, each matched by exactly one inner receiver registered in onStart; senders
	 * must use these exact strings.
	 */
	public final static String RECONNECTED_GETUI = "com.taltanix.daijia.driver.jiujiudaijia.app.view."
			+ "activity.RECONNECTED_GETUI";

	public final static String RECONNECTED_NET = "com.taltanix.daijia.driver.jiujiudaijia.app.view."
			+ "activity.RECONNECTED_NET";
	public static final String NEW_NOTICE_READ = "com.taltanix.daijia.driver.jiujiudaijia.app.view"
			+ ".activity.NEW_NOTICE_READ";
	public static final String DRIVER_OFFLINE = "com.taltanix.daijia.driver.jiujiudaijia.app.view"
			+ ".activity.DRIVER_OFFLINE";

	protected GetuiBroadcastReceiver getuiBroadcastReceiver;
	protected NetBroadcastReceiver netBroadcastReceiver;
	protected NewNoticeReceiver newNoticeReceiver;
	protected OffLineReceiver offLineReceiver;

	/**
	 * Static, so all subclass instances share one DriverApp reference, reassigned on every
	 * onCreate.
	 */
	protected static DriverApp mApp;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.slideinright, R.anim.slideoutleft);
		// Paired with removeActivity in onDestroy.
		AppManager.getAppManager().addActivity(this);
		mApp = DriverApp.getInstance();
		// 崩溃日志收集
		new CrashHandler(mApp);
	}

	@Override
	protected void onStart() {
		super.onStart();

		// Fresh receiver objects are created on each start; the fields hold the same instances
		// that onStop must unregister.
		getuiBroadcastReceiver = new GetuiBroadcastReceiver();
		IntentFilter intentFilter = new IntentFilter(RECONNECTED_GETUI);
		registerReceiver(getuiBroadcastReceiver, intentFilter);

		netBroadcastReceiver = new NetBroadcastReceiver();
		IntentFilter orderAcceptFilter = new IntentFilter(RECONNECTED_NET);
		registerReceiver(netBroadcastReceiver, orderAcceptFilter);

		newNoticeReceiver = new NewNoticeReceiver();
		IntentFilter newNoticeFilter = new IntentFilter(NEW_NOTICE_READ);
		registerReceiver(newNoticeReceiver, newNoticeFilter);

		offLineReceiver = new OffLineReceiver();
		IntentFilter offLineFilter = new IntentFilter(DRIVER_OFFLINE);
		registerReceiver(offLineReceiver, offLineFilter);
	}

	/**
	 * Trace: the first back press sets isExit and starts a 500 ms timer, but quit is still false,
	 * so nothing closes. A second press within 500 ms finds isExit set and shows ExitDialog. After
	 * the timer fires (isExit false, quit true), the next press finishes the activity at once.
	 * Repeated key events and other keys are not consumed.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getRepeatCount() == 0)) {
			if (!isExit) {
				isExit = true;
				// Timer runs its task on its own thread, so both flags change about 500 ms later,
				// independently of the UI thread.
				Timer tExit = new Timer();
				tExit.schedule(new TimerTask() {
					@Override
					public void run() {
						isExit = false;
						quit = true;
					}
				}, 500);
				// Checked immediately, so it reflects a timer from an earlier press, not the one
				// just scheduled.
				if (quit == true) {
					finish();
				}
			} else {
				ExitDialog exitDialog = new ExitDialog(this);
				exitDialog.show(getSupportFragmentManager(), "exit");
			}
			return true;
		}
		return false;
	}

	@Override
	protected void onStop() {
		// Must mirror onStart exactly; unregistering a receiver that is not registered throws
		// IllegalArgumentException.
		unregisterReceiver(getuiBroadcastReceiver);
		unregisterReceiver(netBroadcastReceiver);
		unregisterReceiver(newNoticeReceiver);
		unregisterReceiver(offLineReceiver);
		super.onStop();
	}

	protected void onDestroy() {
		AppManager.getAppManager().removeActivity(this);
		super.onDestroy();
	}

	/**
	 * Handles RECONNECTED_GETUI by asking the driver to restart. OK calls
	 * Utils.restartApplication; Cancel only closes the dialog.
	 */
	class GetuiBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle("温馨提示");
			builder.setMessage("已检测到您手机异常，可能会不能及时收到订单，请重启软件或关闭手机安全软件！");
			builder.setPositiveButton("确定",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							Utils.restartApplication(BaseActivity.this);
							dialog.dismiss();
						}
					});
			builder.setNegativeButton("取消", null);
			builder.show();
		}
	}

	class NetBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (!show) {
				show = true;
				AlertDialog.Builder builder = new AlertDialog.Builder(
						BaseActivity.this);
				builder.setTitle("温馨提示");
				builder.setMessage("当前无网络，您已处于离线状态");
				builder.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								show = false;
							}
						}).show();
			}
		}
	}

	/**
	 * Forwards the noticeId extra (0 when absent) to NoticeDialogActivity under the key notice.
	 */
	class NewNoticeReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			Long noticeid = intent.getLongExtra("noticeId", 0);
			Intent newNoticeIntent = new Intent();
			newNoticeIntent.setClass(BaseActivity.this,
					NoticeDialogActivity.class);
			newNoticeIntent.putExtra("notice", noticeid);
			startActivity(newNoticeIntent);
		}
	}

	class OffLineReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// DRIVER_OFFLINE: the toast is shown before mApp.exit() is called.
			ToastUtil.showMessage(BaseActivity.this, "你已被强制下线");
			mApp.exit();
		}
	}
}
