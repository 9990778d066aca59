/*
 * Handles DownloadManager completion broadcasts for the APK whose download id is kept under
 * APK_DOWNLOAD_ID in the app's SharedPreferences. It looks that id up and, if the download
 * succeeded, opens the package installer on the local file. The stored id is cleared on success or
 * failure, so a later broadcast for the same id is ignored.
 */
package com.taltanix.daijia.driver.jiujiudaijia.app.receiver;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;

import com.taltanix.daijia.driver.jiujiudaijia.app.App;
import com.litesuits.android.log.Log;

/**
 * 下载完成
 */
public class DownLoadBroadcastReceiver extends BroadcastReceiver {

    /**
     * Fetched again on each matching broadcast; nothing else reads it.
     */
    private DownloadManager downloadManager;

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Every other action is ignored, so the work below runs only when a download has finished.
        if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
            downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            SharedPreferences sp = App.me().getSharedPreferences();
            // When no id is stored, 0 is used as the filter.
            long downLoadId = sp.getLong("APK_DOWNLOAD_ID", 0);

            DownloadManager.Query query = new DownloadManager.Query();
            query.setFilterById(downLoadId);
            Cursor c = downloadManager.query(query);

            try {
                // With no matching row, nothing is done and the stored id is kept.
                if(c.moveToFirst()) {
                    int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
                    // Paused, pending and running states do nothing and keep the stored id, so a
                    // later completion broadcast can still match it.
                    switch(status) {
                        case DownloadManager.STATUS_PAUSED:
                            break;
                        case DownloadManager.STATUS_PENDING:
                            break;
                        case DownloadManager.STATUS_RUNNING:
                            break;
                        case DownloadManager.STATUS_SUCCESSFUL:
                            // COLUMN_LOCAL_URI holds a URI string, which Uri.parse turns back into
                            // the installer's data.
                            String path = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                            if(path != null) {
                                Intent installIntent = new Intent(Intent.ACTION_VIEW);
                                installIntent.setDataAndType(Uri.parse(path), "application/vnd.android.package-archive");
                                // The context is a receiver's, not an activity's, so the installer
                                // has to be started in a new task.
                                installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.startActivity(installIntent);
                            }
                            // Removed even when the path is null, so this download is never
                            // handled twice.
                            sp.edit().remove("APK_DOWNLOAD_ID").apply();
                            break;

                        case DownloadManager.STATUS_FAILED:
                            // A failed download is also removed from DownloadManager before its id
                            // is forgotten.
                            downloadManager.remove(downLoadId);
                            sp.edit().remove("APK_DOWNLOAD_ID").apply();
                            break;
                    }
                }
            } catch (Exception e) {
                // Any error while reading the row or starting the installer is only logged, and
                // the finally block still closes the cursor.
                Log.w(DownLoadBroadcastReceiver.class.getName(), e);
            } finally {
                if(c != null) {
                    c.close();
                }
            }
        }
    }
}
