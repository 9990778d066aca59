/*
 * Static helpers used across the driver app: dialing, map type conversions, distance and jump
 * checks for location points, device and service state queries, bitmap cropping, vibration and
 * waking the screen. Distances are in kilometres throughout, and isTooFar builds on getDistance.
 */
package com.taltanix.daijia.driver.jiujiudaijia.app.utils;

import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.PowerManager;
import android.os.Vibrator;

import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.taltanix.daijia.driver.jiujiudaijia.app.DriverApp;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.Locale;

public class Utils {

    /**
     * 两点间的速度超过此值（公里/小时）认为定位点乱跳
     */
    private static final double MAX_SPEED_KMH = 150;

    public static class DateFormatUtils {
        /**
         * Same result as TimeUtil.getTime, with the arguments swapped.
         */
        public static String format(long millis, String pattern) {
            return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(millis));
        }
    }

    public static void call(Context context, String phone) {
        // ACTION_DIAL only opens the dialer with the number filled in; NEW_TASK lets a
        // non-Activity context start it.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static LatLng convertLocationToGeoPoint(Location location) {
        return new LatLng(location.getLatitude(), location.getLongitude());
    }

    public static MyLocationData convertLocationToLocationData(Location location) {
        // The Location's bearing becomes the map marker's direction.
        return new MyLocationData.Builder().latitude(location.getLatitude()).longitude(location.getLongitude())
                .accuracy(location.getAccuracy()).direction(location.getBearing()).build();
    }

    public static String getAppVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * 最前面界面的类名
     */
    public static String getCurrentActivityName(Context context) {
        // The context is not used; the answer comes from DriverApp.
        return DriverApp.getInstance().getCurrentActivityName();
    }

    /**
     * 两点间距离（公里）
     */
    public static double getDistance(LatLng a, LatLng b) {
        float[] d = new float[1];
        Location.distanceBetween(a.latitude, a.longitude, b.latitude, b.longitude, d);
        // distanceBetween reports metres, converted here to kilometres.
        return d[0] / 1000.0;
    }

    public static double getDistance(Location a, Location b) {
        return a.distanceTo(b) / 1000.0;
    }

    /**
     * 手机是否已root
     */
    public static boolean isRooted() {
        // Only checks for an su binary at two fixed paths.
        return new File("/system/bin/su").exists() || new File("/system/xbin/su").exists();
    }

    public static boolean isCollectionEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean isConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * 手机是否设置了锁屏密码
     */
    public static boolean isPassword(Context context) {
        KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        // True when a PIN, pattern or password secures the lock screen.
        return km != null && km.isKeyguardSecure();
    }

    public static boolean isRunningInBackground(Context context) {
        // The context is not used; the answer comes from DriverApp.
        return DriverApp.getInstance().isInBackground();
    }

    @SuppressWarnings("deprecation")
    public static boolean isServiceRunning(Context context, String className) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for every running service, and a match is by fully qualified
        // class name.
        for (ActivityManager.RunningServiceInfo info : am.getRunningServices(Integer.MAX_VALUE)) {
            if (info.service.getClassName().equals(className)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 两点间的平均速度过大则认为太远
     */
    public static boolean isTooFar(Location from, Location to, long millis) {
        if (millis <= 0) {
            return true;
        }
        // millis / 3600000.0 converts the interval to hours. Example: 3 km in 60000 ms is 3 /
        // (1/60) = 180 km/h, above MAX_SPEED_KMH, so the result is true. A zero or negative
        // interval also counts as too far.
        return getDistance(from, to) / (millis / 3600000.0) > MAX_SPEED_KMH;
    }

    public static boolean isValidLocation(Location location) {
        // Rejects null, latitude beyond ±90, longitude beyond ±180, and exactly (0, 0).
        return location != null && Math.abs(location.getLatitude()) <= 90 && Math.abs(location.getLongitude()) <= 180
                && !(location.getLatitude() == 0 && location.getLongitude() == 0);
    }

    public static void restartApplication(Context context) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // CLEAR_TASK together with NEW_TASK clears the existing task, so the launcher activity
        // starts fresh.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    /**
     * 裁成圆形
     */
    public static Bitmap toRoundBitmap(Bitmap bitmap) {
        int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
        Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The opaque circle is drawn first, and SRC_IN then keeps bitmap pixels only inside it.
        // The offsets centre the source: a 200x100 bitmap gives size 100 and is drawn at (-50, 0),
        // keeping the middle square.
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, (size - bitmap.getWidth()) / 2f, (size - bitmap.getHeight()) / 2f, paint);
        return output;
    }

    public static void vibrate(Context context, boolean repeat) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // Pattern: no delay, vibrate 300 ms, pause 200 ms, vibrate 300 ms. Repeat index 0 loops
        // from the start until cancelled; -1 plays once.
        vibrator.vibrate(new long[]{0, 300, 200, 300}, repeat ? 0 : -1);
    }

    /**
     * 点亮屏幕
     */
    @SuppressWarnings("deprecation")
    public static void wakeUpAndUnlock(Context context) {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "driver:wake");
        // The 10000 ms timeout releases the wake lock by itself, so no release call is needed.
        wl.acquire(10000);
    }
}
