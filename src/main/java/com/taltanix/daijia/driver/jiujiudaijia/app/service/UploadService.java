/*
 * Pushes the driver's cached location points and current status to uploadDriverStatus, then
 * removes the sent points from the local store. Each start command runs one upload on its own
 * thread and then stops the service for that start ID. The HTTP call blocks that worker thread,
 * not the main one.
 */
package com.taltanix.daijia.driver.jiujiudaijia.app.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.litesuits.http.LiteHttpClient;
import com.litesuits.http.request.Request;
import com.litesuits.http.request.param.HttpMethod;
import com.litesuits.http.response.Response;
import com.taltanix.daijia.driver.jiujiudaijia.app.App;
import com.taltanix.daijia.driver.jiujiudaijia.app.DriverApp;
import com.taltanix.daijia.driver.jiujiudaijia.app.common.provider.GsonProvider;
import com.taltanix.daijia.driver.jiujiudaijia.app.data.DriverInfo;
import com.taltanix.daijia.driver.jiujiudaijia.app.data.LocationInfo;
import com.taltanix.daijia.driver.jiujiudaijia.app.model.ApiResult;
import com.taltanix.daijia.driver.jiujiudaijia.app.utils.TokenUtils;

import java.util.LinkedHashMap;
import java.util.List;

/**
 * ACTION_UPLOAD_DRIVER_STATUS：把本地缓存的定位点和司机状态传给服务器，成功后删掉已传的点
 */
public class UploadService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                upload();
                // stopSelf with a start ID stops the service only if no later start command has
                // arrived, so a newer upload still in progress keeps it alive.
                stopSelf(startId);
            }
        }).start();
        return START_NOT_STICKY;
    }

    private void upload() {
        DriverInfo driver = DriverApp.getInstance().getDriverInfo();
        // With no logged-in driver there is nothing to send.
        if (driver == null) {
            return;
        }
        List<LocationInfo> locations = LocationInfo.findByDriver(driver.id);
        // Insertion order matters, because TokenUtils signs the entries in this order. token is
        // added last, so it is not part of its own signature.
        LinkedHashMap<String, String> paramMap = new LinkedHashMap<String, String>();
        paramMap.put("appKey", "YOUR_APP_KEY");
        paramMap.put("timestamp", TokenUtils.now());
        paramMap.put("driverID", String.valueOf(driver.id));
        paramMap.put("status", String.valueOf(driver.status));
        // All points go as one JSON array in a single form field.
        paramMap.put("locations", GsonProvider.getInstance().toJson(locations));
        paramMap.put("token", TokenUtils.getToken(paramMap));
        Request request = new Request(App.me().getApiV1("uploadDriverStatus"));
        request.setMethod(HttpMethod.Post);
        request.setParamMap(paramMap);
        Response response = LiteHttpClient.newApacheHttpClient(this).execute(request);
        // Points are deleted only if the HTTP call succeeded, the server returned code 0 and the
        // list was non-empty; otherwise they stay for the next run.
        if (response.isSuccess() && !locations.isEmpty()
                && GsonProvider.getInstance().fromJson(response.getString(), ApiResult.class).code == 0) {
            // The cutoff passed is the locationTime of the last point in the list just sent.
            LocationInfo.deleteUpTo(driver.id, locations.get(locations.size() - 1).locationTime);
        }
    }
}
