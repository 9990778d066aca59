/*
 * Asks the checkVersion endpoint whether the installed versionCode is current. If a newer build
 * exists, it shows a dialog with the version title and notes, and accepting enqueues the APK with
 * the system DownloadManager. An instance belongs to one screen context: stopCheck sets stopped,
 * so late network callbacks do nothing, and closes any open dialog. The download ID is saved in
 * the app's shared preferences under APK_DOWNLOAD_ID, replacing any earlier one.
 */
package com.taltanix.daijia.driver.jiujiudaijia.app.update;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;

import com.litesuits.http.LiteHttpClient;
import com.litesuits.http.async.HttpAsyncExecutor;
import com.litesuits.http.exception.HttpException;
import com.litesuits.http.request.Request;
import com.litesuits.http.request.param.HttpMethod;
import com.litesuits.http.response.Response;
import com.litesuits.http.response.handler.HttpModelHandler;
import com.taltanix.daijia.driver.jiujiudaijia.app.App;
import com.taltanix.daijia.driver.jiujiudaijia.app.common.provider.GsonProvider;
import com.taltanix.daijia.driver.jiujiudaijia.app.model.result.UpdateInfoResult;
import com.taltanix.daijia.driver.jiujiudaijia.app.model.result.UpdateResult;
import com.taltanix.daijia.driver.jiujiudaijia.app.model.result.VersionResult;
import com.taltanix.daijia.driver.jiujiudaijia.app.utils.HttpExcept;
import com.taltanix.daijia.driver.jiujiudaijia.app.utils.ToastUtil;
import com.taltanix.daijia.driver.jiujiudaijia.app.utils.TokenUtils;

import java.util.LinkedHashMap;

/**
 * 版本检查：有新版本时提示，同意后用DownloadManager下载，下载ID存为APK_DOWNLOAD_ID
 */
public class UpdateManager {

    private final Context context;
    /**
     * Set by stopCheck and never reset, so a stopped instance ignores every later response.
     */
    private boolean stopped;
    /**
     * Last dialog shown by offer, kept so stopCheck can dismiss it.
     */
    private AlertDialog dialog;

    public UpdateManager(Context context) {
        this.context = context;
    }

    /**
     * @param auto 自动检查时已是最新版本不提示
     */
    public void checkUpdate(final boolean auto) {
        int versionCode;
        try {
            // If the app's own package cannot be found, the check ends silently.
            versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return;
        }
        // The order is fixed because the token signs entries in insertion order; token goes last.
        LinkedHashMap<String, String> paramMap = new LinkedHashMap<String, String>();
        paramMap.put("appKey", "YOUR_APP_KEY");
        paramMap.put("timestamp", TokenUtils.now());
        paramMap.put("buildversion", String.valueOf(versionCode));
        paramMap.put("token", TokenUtils.getToken(paramMap));
        Request request = new Request(App.me().getApiV1("checkVersion"));
        request.setMethod(HttpMethod.Post);
        request.setParamMap(paramMap);
        HttpAsyncExecutor.newInstance(LiteHttpClient.newApacheHttpClient(context)).execute(request, new HttpModelHandler<UpdateResult>() {
            @Override
            protected void onSuccess(UpdateResult result, Response res) {
                // Drops results that arrive after stopCheck, and any non-zero server code, with no
                // message in either case.
                if (stopped || result.code != 0) {
                    return;
                }
                UpdateInfoResult info = GsonProvider.getInstance().fromJson(result.data, UpdateInfoResult.class);
                // Example: newest false with appVersion set shows the dialog. newest true shows
                // the up-to-date toast on a manual check (auto false) and nothing on an automatic
                // one.
                if (!info.newest && info.appVersion != null) {
                    offer(info.appVersion);
                } else if (!auto) {
                    ToastUtil.showMessage(context, "已是最新版本");
                }
            }

            @Override
            protected void onFailure(HttpException e, Response res) {
                // Automatic checks fail silently; manual ones show a network or server message.
                if (!stopped && !auto) {
                    new HttpExcept(context).handleException(e);
                }
            }
        });
    }

    private void offer(final VersionResult version) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(version.title)
                .setMessage(version.notes)
                .setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        download(version);
                    }
                });
        // A mandatory version gets no "later" button and cannot be cancelled with back or an
        // outside tap, so updating is the only way out.
        if (!version.mandatory) {
            builder.setNegativeButton("以后再说", null);
        }
        dialog = builder.setCancelable(!version.mandatory).show();
    }

    private void download(VersionResult version) {
        DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(version.downloadurl));
        request.setTitle(version.title);
        // Saved in the app's own external Downloads folder, named from shortversion with a driver-
        // prefix and .apk suffix.
        request.setDestinationInExternalFilesDir(context, Environment.DIRECTORY_DOWNLOADS, "driver-" + version.shortversion + ".apk");
        long id = dm.enqueue(request);
        App.me().getSharedPreferences().edit().putLong("APK_DOWNLOAD_ID", id).apply();
    }

    public void stopCheck() {
        stopped = true;
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
