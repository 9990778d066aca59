/*
 * Stand-in for the Baidu search SDK's POI search: answers from a small list of places kept here,
 * those whose name holds the keyword, nearest first, on the main looper.
 */
package com.baidu.mapapi.search.poi;

import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PoiSearch {
    private static final Object[][] PLACES = {
            {"火车站", "站前路1号", 39.9029, 116.4270},
            {"火车南站", "南站路8号", 39.8652, 116.3786},
            {"人民医院", "健康路20号", 39.9340, 116.4170},
            {"人民广场", "中心大街1号", 39.9087, 116.3975},
            {"国际机场", "机场路1号", 40.0799, 116.6031},
            {"万达广场", "建国路93号", 39.9085, 116.4776},
            {"大学城", "学院路37号", 39.9920, 116.3510},
    };

    private OnGetPoiSearchResultListener listener;

    public static PoiSearch newInstance() {
        return new PoiSearch();
    }

    public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
        this.listener = listener;
    }

    public boolean searchNearby(PoiNearbySearchOption option) {
        final LatLng from = option.location;
        List<PoiInfo> found = new ArrayList<PoiInfo>();
        for (Object[] p : PLACES) {
            if (option.keyword != null && ((String) p[0]).contains(option.keyword)) {
                PoiInfo info = new PoiInfo();
                info.name = (String) p[0];
                info.address = (String) p[1];
                info.location = new LatLng((Double) p[2], (Double) p[3]);
                found.add(info);
            }
        }
        Collections.sort(found, new Comparator<PoiInfo>() {
            @Override
            public int compare(PoiInfo a, PoiInfo b) {
                return Float.compare(metres(from, a.location), metres(from, b.location));
            }
        });
        final PoiResult result = new PoiResult(found);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onGetPoiResult(result);
                }
            }
        });
        return true;
    }

    private static float metres(LatLng a, LatLng b) {
        float[] d = new float[1];
        Location.distanceBetween(a.latitude, a.longitude, b.latitude, b.longitude, d);
        return d[0];
    }

    public void destroy() {
        listener = null;
    }
}
