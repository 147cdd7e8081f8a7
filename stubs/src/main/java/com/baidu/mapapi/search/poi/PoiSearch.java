// Stand-in for Baidu Map SDK's com.baidu.mapapi.search.poi.PoiSearch (needs Baidu's servers, which can't be had): it
// searches the places given to the stand-ins (com.pelvara.stubs.StubLocation.places(): system property "stub.places")
// as Baidu's server searches its own. The keyword may hold several words joined by "$"; a place matches when its name,
// address or tag contains one of them. A nearby search keeps the places within the radius of the point (BD-09, as
// Baidu's maps give it), nearest first; a city search keeps those whose city or city code is the one asked. One page
// (pageNum, pageCapacity) goes back through the listener, on the main thread; no match answers RESULT_NOT_FOUND with
// no places, as the SDK does. A search missing its required parts answers false at once, as the SDK's does.
package com.baidu.mapapi.search.poi;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.pelvara.stubs.StubLocation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PoiSearch {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGetPoiSearchResultListener listener;
    private boolean destroyed;

    private PoiSearch() {
    }

    public static PoiSearch newInstance() {
        return new PoiSearch();
    }

    public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
        this.listener = listener;
    }

    public boolean searchNearby(PoiNearbySearchOption option) {
        if (option == null || option.location == null || option.keyword == null) {
            return false;
        }
        final LatLng center = option.location;
        List<PoiInfo> found = new ArrayList<>();
        for (PoiInfo place : matching(option.keyword)) {
            if (option.radius <= 0 || distance(center, place) <= option.radius) {
                found.add(place);
            }
        }
        Collections.sort(found, new Comparator<PoiInfo>() {
            @Override
            public int compare(PoiInfo a, PoiInfo b) {
                return Double.compare(distance(center, a), distance(center, b));
            }
        });
        return answer(found, option.pageNum, option.pageCapacity);
    }

    public boolean searchInCity(PoiCitySearchOption option) {
        if (option == null || option.city == null || option.keyword == null) {
            return false;
        }
        List<PoiInfo> found = new ArrayList<>();
        for (PoiInfo place : matching(option.keyword)) {
            if (option.city.equals(place.city) || option.city.equals(place.postCode)) {
                found.add(place);
            }
        }
        return answer(found, option.pageNum, option.pageCapacity);
    }

    /** The places given to the stand-ins, in BD-09, whose name, address or tag holds one of the keyword's words. */
    private static List<PoiInfo> matching(String keyword) {
        List<PoiInfo> out = new ArrayList<>();
        for (StubLocation.Place given : StubLocation.places()) {
            boolean match = false;
            for (String word : keyword.split("\\$")) {
                word = word.trim();
                if (!word.isEmpty() && (contains(given.name, word) || contains(given.address, word) || contains(given.tag, word))) {
                    match = true;
                    break;
                }
            }
            if (match) {
                PoiInfo place = new PoiInfo();
                place.uid = given.uid;
                place.name = given.name;
                place.address = given.address;
                place.province = given.province;
                place.city = given.city;
                place.area = given.district;
                place.postCode = given.cityCode;
                double[] gcj = StubLocation.wgs84ToGcj02(given.latitude, given.longitude);
                double[] bd = StubLocation.gcj02ToBd09(gcj[0], gcj[1]);
                place.location = new LatLng(bd[0], bd[1]);
                out.add(place);
            }
        }
        return out;
    }

    private static boolean contains(String text, String word) {
        return !TextUtils.isEmpty(text) && text.contains(word);
    }

    private static double distance(LatLng center, PoiInfo place) {
        return StubLocation.distance(center.latitude, center.longitude, place.location.latitude, place.location.longitude);
    }

    private boolean answer(List<PoiInfo> found, int pageNum, int pageCapacity) {
        if (destroyed || listener == null) {
            return false;
        }
        int capacity = pageCapacity > 0 ? pageCapacity : 10;
        int from = Math.max(pageNum, 0) * capacity;
        final PoiResult result = from < found.size()
                ? new PoiResult(new ArrayList<>(found.subList(from, Math.min(found.size(), from + capacity))),
                        pageNum, (found.size() + capacity - 1) / capacity, found.size())
                : new PoiResult(SearchResult.ERRORNO.RESULT_NOT_FOUND);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!destroyed && listener != null) {
                    listener.onGetPoiResult(result);
                }
            }
        });
        return true;
    }

    public void destroy() {
        destroyed = true;
        listener = null;
    }
}
