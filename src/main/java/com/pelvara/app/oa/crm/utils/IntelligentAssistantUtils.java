/*
 * Gathers recommendation data for a point of interest or a customer and opens
 * IntelligentAssistantActivity when any of it has content. A route number picks the sources to
 * load: nearby customers, clues, success-experience customers and weather. Remote recommendation
 * switches are fetched first; if the master switch is off or the fetch fails, nothing loads and an
 * Activity context is finished. Each loader sets its own static done flag and then calls
 * tryLaunchAssistant, which waits until every flag its route needs is set, starts the activity if
 * any result has content, then clears all flags and finishes an Activity context. A separate table
 * maps numeric weather codes to display entries.
 */
package com.pelvara.app.oa.crm.utils;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.crm.activity.IntelligentAssistantActivity;
import com.pelvara.app.oa.crm.controller.CustomerApiController;
import com.pelvara.app.oa.crm.controller.TourcApiController;
import com.pelvara.app.oa.crm.listener.CrmApiCallback;
import com.pelvara.app.oa.crm.model.CustomerModel;
import com.pelvara.app.oa.crm.model.IntelligentAssistantParams;
import com.pelvara.app.oa.crm.model.Weather;
import com.pelvara.app.oa.crm.model.WeatherModel;
import com.pelvara.app.oa.outdoor.model.PoiData;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.utils.App;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * All members are static, and the four flags below are the only state, so they are shared by every
 * caller rather than held per run.
 */
public class IntelligentAssistantUtils {

    /**
     * Set once the nearby-customer source has finished, whether it loaded, failed or was skipped;
     * cleared only in resetAndFinish, like the three flags that follow.
     */
    private static boolean nearbyCustomersLoaded;
    private static boolean cluesLoaded;
    private static boolean successExpLoaded;
    private static boolean weatherLoaded;

    /**
     * 获取天气表
     *
     * @return 天气列表
     */
    public static SparseArray<Weather> getWeatherTable() {
        // A new table is built on every call. Keys are sparse (0 to 32, then 49, 53 to 58, 301 and
        // 302), which SparseArray holds without gaps; get on any other code returns null, so a
        // caller must handle an unknown code. Several codes share one drawable and one message.
        SparseArray<Weather> array = new SparseArray<>();
        //晴
        array.put(0, new Weather(0, "晴", R.drawable.icon_weather_00, "天气晴朗，很适合外出拜访客户哦"));
        //多云
        array.put(1, new Weather(1, "多云", R.drawable.icon_weather_01, "天气凉爽，很适合外出拜访客户哦"));
        //阴
        array.put(2, new Weather(2, "阴", R.drawable.icon_weather_02, "天气凉爽，很适合外出拜访客户哦"));
        //阵雨
        array.put(3, new Weather(3, "阵雨", R.drawable.icon_weather_03_04, "雨水降临，外出时记得带把伞哦"));
        //雷阵雨
        array.put(4, new Weather(4, "雷阵雨", R.drawable.icon_weather_03_04, "雨水降临，外出时记得带把伞哦"));
        //雷阵雨伴有冰雹
        array.put(5, new Weather(5, "雷阵雨伴有冰雹", R.drawable.icon_weather_05, "雨水降临，外出时记得带把伞哦"));
        //雨夹雪
        array.put(6, new Weather(6, "雨夹雪", R.drawable.icon_weather_06, "雨水降临，外出时记得带把伞哦"));
        //小雨
        array.put(7, new Weather(7, "小雨", R.drawable.icon_weather_07, "雨水降临，外出时记得带把伞哦"));
        //中雨
        array.put(8, new Weather(8, "中雨", R.drawable.icon_weather_08_21_301, "雨水降临，外出时记得带把伞哦"));
        //大雨
        array.put(9, new Weather(9, "大雨", R.drawable.icon_weather_09_22, "雨水降临，外出时记得带把伞哦"));
        //暴雨
        array.put(10, new Weather(10, "暴雨", R.drawable.icon_weather_10_11_23_24, "雨水降临，外出时记得带把伞哦"));
        //大暴雨
        array.put(11, new Weather(11, "大暴雨", R.drawable.icon_weather_10_11_23_24, "雨水降临，外出时记得带把伞哦"));
        //特大暴雨
        array.put(12, new Weather(12, "特大暴雨", R.drawable.icon_weather_12_25, "雨水降临，外出时记得带把伞哦"));
        //阵雪
        array.put(13, new Weather(13, "阵雪", R.drawable.icon_weather_13, "天冷路滑，外出时记得增添衣物"));
        //小雪
        array.put(14, new Weather(14, "小雪", R.drawable.icon_weather_14, "天冷路滑，外出时记得增添衣物"));
        //中雪
        array.put(15, new Weather(15, "中雪", R.drawable.icon_weather_15_26_302, "天冷路滑，外出时记得增添衣物"));
        //大雪
        array.put(16, new Weather(16, "大雪", R.drawable.icon_weather_16_27, "天冷路滑，外出时记得增添衣物"));
        //暴雪
        array.put(17, new Weather(17, "暴雪", R.drawable.icon_weather_17_28, "天冷路滑，外出时记得增添衣物"));
        //雾
        array.put(18, new Weather(18, "雾", R.drawable.icon_weather_18_57, "空气有些差，外出路上戴个口罩吧"));
        //冻雨
        array.put(19, new Weather(19, "冻雨", R.drawable.icon_weather_19, "雨水降临，外出时记得带把伞哦"));
        //沙尘暴
        array.put(20, new Weather(20, "沙尘暴", R.drawable.icon_weather_20_31, "空气有些差，外出路上戴个口罩吧"));
        //小到中雨
        array.put(21, new Weather(21, "小到中雨", R.drawable.icon_weather_08_21_301, "雨水降临，外出时记得带把伞哦"));
        //中到大雨
        array.put(22, new Weather(22, "中到大雨", R.drawable.icon_weather_09_22, "雨水降临，外出时记得带把伞哦"));
        //大到暴雨
        array.put(23, new Weather(23, "大到暴雨", R.drawable.icon_weather_10_11_23_24, "雨水降临，外出时记得带把伞哦"));
        //暴雨到大暴雨
        array.put(24, new Weather(24, "暴雨到大暴雨", R.drawable.icon_weather_10_11_23_24, "极端天气，外出路上一定要注意安全"));
        //大暴雨到特大暴雨
        array.put(25, new Weather(25, "大暴雨到特大暴雨", R.drawable.icon_weather_12_25, "极端天气，外出路上一定要注意安全"));
        //小到中雪
        array.put(26, new Weather(26, "小到中雪", R.drawable.icon_weather_15_26_302, "天冷路滑，外出时记得增添衣物"));
        //中到大雪
        array.put(27, new Weather(27, "中到大雪", R.drawable.icon_weather_16_27, "天冷路滑，外出时记得增添衣物"));
        //大到暴雪
        array.put(28, new Weather(28, "大到暴雪", R.drawable.icon_weather_17_28, "天冷路滑，外出时记得增添衣物"));
        //浮尘
        array.put(29, new Weather(29, "浮尘", R.drawable.icon_weather_29, "空气有些差，外出路上戴个口罩吧"));
        //扬沙
        array.put(30, new Weather(30, "扬沙", R.drawable.icon_weather_30, "空气有些差，外出路上戴个口罩吧"));
        //强沙尘暴
        array.put(31, new Weather(31, "强沙尘暴", R.drawable.icon_weather_20_31, "空气有些差，外出路上戴个口罩吧"));
        //浓雾
        array.put(32, new Weather(32, "浓雾", R.drawable.icon_weather_32_49, "极端天气，外出路上一定要注意安全"));
        //强浓雾
        array.put(49, new Weather(49, "强浓雾", R.drawable.icon_weather_32_49, "极端天气，外出路上一定要注意安全"));
        //霾
        array.put(53, new Weather(53, "霾", R.drawable.icon_weather_53, "空气有些差，外出路上戴个口罩吧"));
        //中度霾
        array.put(54, new Weather(54, "中度霾", R.drawable.icon_weather_54, "空气有些差，外出路上戴个口罩吧"));
        //重度霾
        array.put(55, new Weather(55, "重度霾", R.drawable.icon_weather_55_56, "空气有些差，外出路上戴个口罩吧"));
        //严重霾
        array.put(56, new Weather(56, "严重霾", R.drawable.icon_weather_55_56, "极端天气，外出路上一定要注意安全"));
        //大雾
        array.put(57, new Weather(57, "大雾", R.drawable.icon_weather_18_57, "空气有些差，外出路上戴个口罩吧"));
        //特强浓雾
        array.put(58, new Weather(58, "特强浓雾", R.drawable.icon_weather_58, "极端天气，外出路上一定要注意安全"));
        //雨
        array.put(301, new Weather(301, "雨", R.drawable.icon_weather_08_21_301, "雨水降临，外出时记得带把伞哦"));
        //雪
        array.put(302, new Weather(302, "雪", R.drawable.icon_weather_15_26_302, "天冷路滑，外出时记得增添衣物"));
        return array;
    }

    /**
     * 加载智能推荐开关列表
     */
    public static void loadRecommendSwitches(Context context, final CrmApiCallback callback) {
        // No query parameters are sent, and the switch values are read from the whole response
        // object rather than from a data field.
        PelvaraRestClient.get(context, "crm/preference/switch/recommend/feed", null, new PelvaraRestClient.IHttpResult() {
            @Override
            public void onResult(String error, JSONObject totalJson, JSONArray dataJson, String s) {
                // Any non-empty error string counts as failure and goes straight to the callback.
                if (!TextUtils.isEmpty(error)) {
                    callback.onFailure(error);
                } else {
                    // Every top-level key becomes a switch, and optInt turns a non-numeric value
                    // into 0, which callers read as off. The map is passed as data[0], and
                    // loadAssistantData casts it back to HashMap, so the concrete type matters.
                    Map<String, Integer> map = new HashMap<>();
                    Iterator<String> it = totalJson.keys();
                    while (it.hasNext()) {
                        String key = it.next();
                        map.put(key, totalJson.optInt(key));
                    }
                    callback.onSuccess(map);
                }
            }
        });
    }

    /**
     * 更新智能推荐开关
     *
     * @param context  上下文
     * @param key      字段名
     * @param value    开关状态1开0关
     * @param callback 回调
     */
    public static void updateRecommendSwitch(Context context, String key, boolean value, final CrmApiCallback callback) {
        // The body holds a single entry: for example, key isRecommendWeather with value true sends
        // that key set to 1, and false sends 0.
        JSONObject params = new JSONObject();
        try {
            params.put(key, value ? 1 : 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        PelvaraRestClient.post(context, "crm/preference/switch/recommend", null, String.valueOf(params), new PelvaraRestClient.IHttpResult() {
            @Override
            public void onResult(String error, JSONObject totalJson, JSONArray dataJson, String s) {
                if (!TextUtils.isEmpty(error)) {
                    callback.onFailure(error);
                } else {
                    // The server reports a count in data; 0, or a missing field (optInt gives 0),
                    // means nothing changed and is turned into a failure.
                    int count = totalJson.optInt("data");
                    if (count > 0) {
                        callback.onSuccess();
                    } else {
                        callback.onFailure("设置失败");
                    }
                }
            }
        });
    }

    /**
     * 路线1：推荐附近客户、成功经验客户和线索
     */
    public static void startPoiAssistant(final Context context, PoiData poiData, long customerId, String customerName) {
        // Time is 0 because route 1 never loads weather.
        loadAssistantData(context, 1, poiData, customerId, customerName, 0);
    }

    /**
     * 路线2：推荐附近客户、天气和成功经验客户
     */
    public static void startPoiAssistantWithTime(final Context context, PoiData poiData, long customerId, String customerName, long time) {
        // Only route 2 uses time, which is passed on to the weather request.
        loadAssistantData(context, 2, poiData, customerId, customerName, time);
    }

    /**
     * 路线3：仅推荐成功经验客户
     */
    public static void startCustomerAssistant(final Context context, long customerId, String customerName) {
        // poiData is null, and route 3 only ever calls the success-experience loader, so no
        // location is needed.
        loadAssistantData(context, 3, null, customerId, customerName, 0);
    }

    /**
     * Shared entry for all routes. It reads the switches, builds the one params object that every
     * loader fills in, then starts the loaders for the route. Each loader finishes asynchronously
     * in any order, or synchronously when it is skipped, and reports to tryLaunchAssistant.
     */
    private static void loadAssistantData(final Context context, final int route, PoiData poiData, long customerId, String customerName, long time) {
        loadRecommendSwitches(context, new CrmApiCallback() {
            @Override
            public void onSuccess(Object... data) {
                HashMap<String, Integer> switches = (HashMap<String, Integer>) data[0];
                // A missing or non-1 master switch ends the run before any flag is touched, so
                // there is no state to reset.
                if (!switches.containsKey("isRecommend") || switches.get("isRecommend") != 1) {
                    if (context instanceof Activity) {
                        ((Activity) context).finish();
                    }
                    return;
                }
                // Each per-source switch is on only when it is present and exactly 1. A disabled
                // source is still called so that it can mark itself done.
                boolean isRecommendCustomerLbs = switches.containsKey("isRecommendCustomerLbs") && switches.get("isRecommendCustomerLbs") == 1;
                boolean isRecommendLeads = switches.containsKey("isRecommendLeads") && switches.get("isRecommendLeads") == 1;
                boolean isRecommendCustomerSucexp = switches.containsKey("isRecommendCustomerSucexp") && switches.get("isRecommendCustomerSucexp") == 1;
                boolean isRecommendWeather = switches.containsKey("isRecommendWeather") && switches.get("isRecommendWeather") == 1;
                IntelligentAssistantParams params = new IntelligentAssistantParams();
                params.route = route;

                params.poiData = poiData;
                params.customerId = customerId;
                params.customerName = customerName;
                params.time = time;
                // The last loader to set its flag triggers the launch. For example, if all three
                // route 1 switches are off, each loader sets its flag and calls tryLaunchAssistant
                // in turn, and only the third call finds all three flags set.
                if (params.route == 1) {
                    loadNearbyCustomers(context, isRecommendCustomerLbs, poiData, customerId, params);
                    loadSuccessExpCustomers(context, isRecommendCustomerSucexp, customerName, params);
                    loadClues(context, isRecommendLeads, poiData, customerName, params);
                } else if (params.route == 2) {
                    loadNearbyCustomers(context, isRecommendCustomerLbs, poiData, customerId, params);
                    loadAddressWeather(context, isRecommendWeather, poiData, time, params);
                    loadSuccessExpCustomers(context, isRecommendCustomerSucexp, customerName, params);
                } else if (params.route == 3) {
                    loadSuccessExpCustomers(context, isRecommendCustomerSucexp, customerName, params);
                }

            }

            @Override
            public void onFailure(String info) {
                // If the switches cannot be fetched, no loader runs and no flag is set.
                if (context instanceof Activity) {
                    ((Activity) context).finish();
                }
            }
        });
    }


    /**
     * Skipped when there is no location or the switch is off; the flag is still set so that the
     * join in tryLaunchAssistant can complete.
     */
    private static void loadNearbyCustomers(final Context context, boolean enabled, final PoiData poiData, final long customerId, final IntelligentAssistantParams params) {
        if (poiData == null || !enabled) {
            nearbyCustomersLoaded = true;
            tryLaunchAssistant(context, params);
            return;
        }
        CustomerApiController.getNearbyCustomers(context, poiData, 5.0, "", "OWNED", 0, 1000, new CustomerApiController.CustomerApiCallback() {
            @Override
            public void onSuccess(Object... data) {
                nearbyCustomersLoaded = true;
                // The result list is data[1]. The customer being visited is removed by id so that
                // it is not recommended alongside itself. The break is required, because
                // continuing a for-each after remove could throw ConcurrentModificationException.
                List<CustomerModel> mList = (List<CustomerModel>) data[1];
                for (CustomerModel model : mList) {
                    if (model.getId() == customerId) {
                        mList.remove(model);
                        break;
                    }
                }
                params.nearbyCustomerList = mList;
                tryLaunchAssistant(context, params);
            }

            @Override
            public void onError(String error) {
                // An error leaves nearbyCustomerList unset but still completes this source.
                nearbyCustomersLoaded = true;
                tryLaunchAssistant(context, params);
            }
        });
    }

    /**
     * The weather request needs province, city and district. If province is empty, they are first
     * obtained by reverse geocoding the point's coordinates.
     */
    private static void loadAddressWeather(final Context context, boolean enabled, final PoiData poiData, final long time, final IntelligentAssistantParams params) {
        if (!enabled || poiData == null) {
            weatherLoaded = true;
            tryLaunchAssistant(context, params);
            return;
        }
        if (TextUtils.isEmpty(poiData.province)) {
            //获取经纬度对应的省市区
            GeoCoder geoCoder = GeoCoder.newInstance();
            OnGetGeoCoderResultListener listener = new OnGetGeoCoderResultListener() {
                @Override
                public void onGetGeoCodeResult(GeoCodeResult result) {

                }

                // 逆地理编码查询结果回调
                @Override
                public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
                    // On a failed lookup, a toast is shown and no weather request is made. The
                    // weather source is marked done so the join still completes.
                    if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
                        App.showToast("位置解析获取失败");
                        weatherLoaded = true;
                        tryLaunchAssistant(context, params);
                        return;
                    }
                    ReverseGeoCodeResult.AddressComponent component = result.getAddressDetail();
                    // Writes into the caller's PoiData in place, so the resolved address stays on
                    // the object passed in.
                    poiData.province = component.province;
                    poiData.city = component.city;
                    poiData.district = component.district;
                    // normalizeMunicipality runs on both paths before the weather request.
                    CrmMapUtils.normalizeMunicipality(poiData);
                    loadTourWeather(context, poiData, time,  params);
                }
            };
            geoCoder.setOnGetGeoCodeResultListener(listener);
            ReverseGeoCodeOption option = new ReverseGeoCodeOption();
            option.location(new LatLng(poiData.latitude, poiData.longitude)).newVersion(1).radius(200);
            // The result arrives later in onGetReverseGeoCodeResult. This method returns before
            // weather is requested, and the weather flag stays unset until then.
            geoCoder.reverseGeoCode(option);
        } else {
            CrmMapUtils.normalizeMunicipality(poiData);
            loadTourWeather(context, poiData, time, params);
        }
    }

    /**
     * On success, data[0] and data[1] are stored as the start and end weather. Route 2 counts
     * weather as content only when both are non-null.
     */
    private static void loadTourWeather(final Context context, PoiData poiData, long mEtaTime, final IntelligentAssistantParams params) {
        TourcApiController.getWeather(context, poiData, mEtaTime, new CrmApiCallback() {
            @Override
            public void onSuccess(Object... data) {
                weatherLoaded = true;
                params.startWeatherModel = (WeatherModel) data[0];
                params.endWeatherModel = (WeatherModel) data[1];
                tryLaunchAssistant(context, params);
            }

            @Override
            public void onFailure(String info) {
                // A failure leaves both weather models unset but still completes this source.
                weatherLoaded = true;
                tryLaunchAssistant(context, params);
            }
        });
    }

    /**
     * The customer name is the query, so an empty name skips this source just as a disabled switch
     * does.
     */
    private static void loadSuccessExpCustomers(final Context context, boolean enabled, String customerName, final IntelligentAssistantParams params) {
        if (!enabled || TextUtils.isEmpty(customerName)) {
            successExpLoaded = true;
            tryLaunchAssistant(context, params);
            return;
        }
        TourcApiController.getRecommendCompanies(context, customerName, 1, new CrmApiCallback() {
            @Override
            public void onSuccess(Object... data) {
                successExpLoaded = true;
                // The raw List from data[0] is stored unchecked and is only tested for content in
                // tryLaunchAssistant.
                params.successExpCustomerList = (List) data[0];
                tryLaunchAssistant(context, params);
            }

            @Override
            public void onFailure(String info) {
                successExpLoaded = true;
                tryLaunchAssistant(context, params);
            }
        });
    }

    /**
     * Needs both a location and a customer name; missing either one skips the clue source.
     */
    private static void loadClues(final Context context, boolean enabled, final PoiData poiData, String customerName, final IntelligentAssistantParams params) {
        if (!enabled || TextUtils.isEmpty(customerName) || poiData == null) {
            cluesLoaded = true;
            tryLaunchAssistant(context, params);
            return;
        }
        TourcApiController.getNearbyCustomers(context, poiData, customerName, new CrmApiCallback() {
            @Override
            public void onSuccess(Object... data) {
                cluesLoaded = true;
                params.clueList = (List) data[0];
                tryLaunchAssistant(context, params);
            }

            @Override
            public void onFailure(String info) {
                cluesLoaded = true;
                tryLaunchAssistant(context, params);
            }
        });
    }

    /**
     * Called after every source finishes, and does nothing until all the flags for the route are
     * set. Flags for sources that a route does not use are never checked; for example, route 3
     * ignores the other three.
     */
    private static void tryLaunchAssistant(Context context, IntelligentAssistantParams params) {
        if (params.route == 1) {
            if (nearbyCustomersLoaded && successExpLoaded && cluesLoaded) {
                // Launch only if at least one list has items. Either way, the run then ends.
                if (ArrayUtils.isNotEmpty(params.nearbyCustomerList) ||
                        ArrayUtils.isNotEmpty(params.successExpCustomerList) ||
                        ArrayUtils.isNotEmpty(params.clueList)) {
                    context.startActivity(IntelligentAssistantActivity.buildIntent(context, params));
                }
                // Reset and finish happen whether or not the activity was started, so the next run
                // begins with cleared flags.
                resetAndFinish(context);
            }
        } else if (params.route == 2) {
            if (weatherLoaded && successExpLoaded && nearbyCustomersLoaded) {
                // Weather counts only when both the start and end models exist; one alone is not
                // enough.
                if ((params.startWeatherModel != null && params.endWeatherModel != null) ||
                        ArrayUtils.isNotEmpty(params.successExpCustomerList) ||
                        ArrayUtils.isNotEmpty(params.nearbyCustomerList)) {
                    context.startActivity(IntelligentAssistantActivity.buildIntent(context, params));
                }
                resetAndFinish(context);
            }
        } else if (params.route == 3) {
            if (successExpLoaded) {
                if (ArrayUtils.isNotEmpty(params.successExpCustomerList)) {
                    context.startActivity(IntelligentAssistantActivity.buildIntent(context, params));
                }
                resetAndFinish(context);
            }
        } else {
            // For any other route value no source is awaited, so the run ends at once.
            resetAndFinish(context);
        }
    }

    /**
     * Clears all four flags, including ones the route never set, then finishes the context if it
     * is an Activity; any other context is left as it is.
     */
    private static void resetAndFinish(Context context) {
        nearbyCustomersLoaded = false;
        cluesLoaded = false;
        successExpLoaded = false;
        weatherLoaded = false;
        if (context instanceof Activity) {
            ((Activity) context).finish();
        }
    }
}
