/*
 * Shows one field-work day's trace on a map. The launchers put a FieldInfo and a mine-or-other
 * flag into the intent; onCreate reads them, and initViews sets the title and date and waits for
 * the map to load before requesting the trace. loadTrace fetches outdoorTrace/{id}, and its
 * callback shows the total distance, filters the stay points, then calls drawTrace and drawMarkers
 * in that order on one shared list. drawTrace reverses that list in place, so drawMarkers sees the
 * reversed order. The loaded FieldLocationAll is kept so the list menu can hand it to
 * ODFieldListActivity.
 */
package com.pelvara.app.oa.outdoor.moudle.fieldlocation.ui.field;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.activity.BaseOrientationActivity;
import com.pelvara.app.oa.outdoor.model.FieldInfo;
import com.pelvara.app.oa.outdoor.model.FieldLocationAll;
import com.pelvara.app.oa.outdoor.model.FieldStay;
import com.pelvara.app.oa.outdoor.moudle.fieldlocation.location.util.LocationUtil;
import com.pelvara.app.oa.outdoor.moudle.fieldlocation.util.ODDateUtils;
import com.pelvara.app.oa.outdoor.widget.ODMapView;
import com.pelvara.lib.sdk.convert.Convert;
import com.pelvara.lib.sdk.log.PelvaraLog;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Description : 外勤轨迹界面
 */

public class ODFieldMapActivity extends BaseOrientationActivity {

    private ODMapView mapView;
    private TextView distanceText;
    private FieldInfo fieldInfo;
    /**
     * Set only when a trace response arrives; until then it is null, and the list menu passes null
     * on.
     */
    private FieldLocationAll fieldLocationAll;
    /**
     * 0 for the user's own trace, 1 for another person's; it picks the title and which list
     * launcher the menu calls.
     */
    private int traceType;//轨迹类型
    /**
     * Intent extra key for traceType, shared by both launchers and onCreate.
     */
    private static String typeTagKey = "type_tag";//类型标识

    /**
     * 我的外勤轨迹
     */
    public static void runMineActivity(Context context, FieldInfo fieldInfo) {
        // A null context is ignored and nothing starts. The FieldInfo travels as a Serializable
        // under bundle_key, with type 0.
        if (context == null) return;
        Intent it = new Intent(context, ODFieldMapActivity.class);
        it.putExtra("bundle_key", fieldInfo);
        it.putExtra(typeTagKey, 0);
        context.startActivity(it);
    }

    /**
     * 他人的外勤轨迹
     */
    public static void runActivity(Context context, FieldInfo fieldInfo) {
        // Same as runMineActivity but with type 1, which makes the title use the creator's full
        // name.
        if (context == null) return;
        Intent it = new Intent(context, ODFieldMapActivity.class);
        it.putExtra("bundle_key", fieldInfo);
        it.putExtra(typeTagKey, 1);
        context.startActivity(it);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.od_field_map_activity);
        fieldInfo = (FieldInfo) getIntent().getSerializableExtra("bundle_key");
        // A missing type extra defaults to 0, the own-trace mode.
        traceType = getIntent().getIntExtra(typeTagKey, 0);
        initViews(savedInstanceState);
    }

    private void initViews(Bundle savedInstanceState) {
        initToolbar();
        // For another person's trace the title is set only when creator info and full name are
        // present; otherwise the default title stays.
        if (traceType == 1) {
            if (fieldInfo != null && fieldInfo.getCreatedByIdInfo() != null && !TextUtils.isEmpty(fieldInfo.getCreatedByIdInfo().fullname)) {
                setTitle(fieldInfo.getCreatedByIdInfo().fullname + "的轨迹");
            }
        } else {
            setTitle("我的轨迹");
        }
        mapView = (ODMapView) findViewById(R.id.mapview);
        // The map view receives the saved state here; its other lifecycle steps are forwarded in
        // the overrides below.
        mapView.onCreate(savedInstanceState);
        // The trace is requested only after the map reports it has loaded, so drawing and camera
        // moves run on a ready map.
        mapView.setOnMapLoadListener(new ODMapView.OnMapLoadListener() {
            @Override
            public void onMapLoad() {
                loadTrace(fieldInfo);
            }
        });
        distanceText = (TextView) findViewById(R.id.far_text);
        // The trace date is stored in the compact format and shown in FORMAT_DATE; an empty
        // conversion leaves the date view unchanged.
        if (fieldInfo != null) {
            //日期
            String dateStr = ODDateUtils.convertDateFormat(fieldInfo.getTraceDate(),
                    ODDateUtils.FORMAT_DATE_COMPACT, ODDateUtils.FORMAT_DATE);
            if (!TextUtils.isEmpty(dateStr)) {
                ((TextView) findViewById(R.id.date_text)).setText(dateStr);
            }
        }
    }

    private void loadTrace(FieldInfo fieldInfo) {
        if (fieldInfo != null) {
            // GET outdoorTrace/{id} with the configured start and end times as query parameters;
            // the loading dialog opens before the call and is dismissed first thing in the
            // callback.
            String url = "outdoorTrace/" + fieldInfo.getId();
            Map<String, String> param = new HashMap<>();
            param.put("startTime", String.valueOf(fieldInfo.getConfigStartTime()));
            param.put("endTime", String.valueOf(fieldInfo.getConfigEndTime()));
            showDialog();
            PelvaraRestClient.get(this, url, param, new PelvaraRestClient.IHttpResult() {
                @Override
                public void onResult(String url, JSONObject response, JSONArray array, String tag) {
                    dismissDialog();
                    // A null response only dismisses the dialog: nothing is drawn and
                    // fieldLocationAll keeps its previous value.
                    if (response != null) {
                        fieldLocationAll = Convert.fromJson(response.toString(), FieldLocationAll.class);
                        showTotalDistance(fieldLocationAll);
                        List<FieldStay> fieldStayList = filterStayPoints(fieldLocationAll);
                        List<FieldStay> fieldStays = new ArrayList<>();
                        // Each kept point's coordinate field is replaced with the result of
                        // parseAMapLatLng before drawing.
                        for (FieldStay fieldStay : fieldStayList) {
                            fieldStay.coordinate = fieldStay.parseAMapLatLng();
                            fieldStays.add(fieldStay);
                        }
                        // Order matters: drawTrace reverses fieldStays in place, so drawMarkers
                        // puts its start marker on the last point of the filtered server order and
                        // its end marker on the first.
                        drawTrace(fieldStays);
                        drawMarkers(fieldStays);
                    }
                }
            });
        }
    }

    /**
     * 过滤掉不必要的点：坐标为空的点，以及首尾的虚拟轨迹点
     */
    private List<FieldStay> filterStayPoints(FieldLocationAll fieldLocationAll) {
        List<FieldStay> fieldStays = new ArrayList<>();
        List<FieldStay> stayPoints = fieldLocationAll.getStayPoints();
        // Two or fewer points give an empty list, so such a trace draws nothing and the camera
        // does not move. Otherwise a copy is edited and the response's own list stays as it was.
        if (stayPoints.size() <= 2) {
            return fieldStays;
        }
        // At most one type-3 point is removed from each end; a run of type-3 points at an end
        // loses only its outermost one. With three points whose ends are both type 3, one point
        // remains.
        List<FieldStay> stayList = new ArrayList<>(stayPoints);
        //移除首尾tracePointType==3的点
        if (stayList.get(0).tracePointType == 3) {
            stayList.remove(0);
        }
        if (stayList.get(stayList.size() - 1).tracePointType == 3) {
            stayList.remove(stayList.size() - 1);
        }

        // Points with an empty coordinate string are dropped after the end trimming, so a type-3
        // point can still end up first or last.
        for (FieldStay fieldStay : stayList) {
            if (!TextUtils.isEmpty(fieldStay.coordinate)) {
                fieldStays.add(fieldStay);
            }
        }
        return fieldStays;
    }

    private void showTotalDistance(FieldLocationAll fieldLocationAll) {
        if (fieldLocationAll != null) {
            // Fills the od_field_far string resource with the total distance from the response.
            distanceText.setText(getResources().getString(R.string.od_field_far, fieldLocationAll.getTotalDistance()));
        }
    }

    private void drawTrace(List<FieldStay> fieldStays) {
        if (fieldStays == null) {
            return;
        }
        if (fieldStays.isEmpty()) {
            return;
        }
        // Reverses the caller's list in place; drawMarkers relies on this new order.
        Collections.reverse(fieldStays);
        if (fieldStays.isEmpty()) {
            return;
        }
        List<LatLng> latLngBounds = new ArrayList<>();
        // Each point adds its parsed coordinate to the camera bounds. With two or more points,
        // every point from index 1 draws a segment from the previous one: blue with an arrow when
        // the current point is a real stay trace point, dashed red otherwise. The style follows
        // the destination point, not the source.
        for (int i = 0; i < fieldStays.size(); i++) {
            FieldStay fieldStay = fieldStays.get(i);
            latLngBounds.add(LocationUtil.parseCoordinate(fieldStay.coordinate));
            if (fieldStays.size() > 1) {
                FieldStay preFieldStay = null;
                if (i > 0) {
                    preFieldStay = fieldStays.get(i - 1);
                    //绘制轨迹点到轨迹点
                    if (LocationUtil.isStayTracePoint(fieldStay)) {//真实轨迹线
                        drawSegment(LocationUtil.parseCoordinate(preFieldStay.coordinate),
                                LocationUtil.parseCoordinate(fieldStay.coordinate),
                                getResources().getColor(R.color.od_map_blue_line));
                    } else {//待确认轨迹线
                        drawSegment(LocationUtil.parseCoordinate(preFieldStay.coordinate),
                                LocationUtil.parseCoordinate(fieldStay.coordinate),
                                getResources().getColor(R.color.od_map_red_line), true);
                    }
                }
            } else {//只有一个轨迹点
                // With exactly one point no segment is drawn, and a blue point marker is placed
                // instead.
                mapView.drawMarker(LocationUtil.parseCoordinate(fieldStay.coordinate),
                        R.drawable.od_ic_map_blue_point,
                        fieldStay,
                        0.5f,
                        0.56f,
                        0f
                );
            }
        }
        // One point centres the camera on it; several fit the camera to all collected coordinates,
        // passing 300 along.
        if (latLngBounds.size() == 1) {//只有1个点
            mapView.moveCamera(latLngBounds.get(0));
        } else {//多个点，地图显示所有区域
            mapView.moveCamera(latLngBounds, 300);
        }
    }

    private void drawSegment(LatLng start, LatLng end, int color) {
        drawSegment(start, end, color, false);
    }

    private void drawSegment(LatLng start, LatLng end, int color, boolean isDash) {
        // A start coordinate that failed to parse skips the segment; both styles use width 10.
        if (start == null) return;
        if (isDash) {
            mapView.drawLine(start, end, color, 10, true);
        } else {
            mapView.drawLineWithArrow(start, end, color, 10, 0);
        }
    }

    private void drawMarkers(List<FieldStay> fieldStays) {
        if (fieldStays == null) {
            return;
        }
        // Every point gets the blue dot marker; index 0 also gets the start marker and the last
        // index the end marker. A single point gets the start marker plus its dot.
        for (int i = 0; i < fieldStays.size(); i++) {
            FieldStay fieldStay = fieldStays.get(i);
            if (fieldStay != null) {
                LatLng latLng = LocationUtil.parseCoordinate(fieldStay.coordinate);
                if (i == 0) {//起点bitmap
                    mapView.drawMarker(latLng,
                            R.drawable.od_start_point_bg_new,
                            fieldStay,
                            0.5f,
                            1.25f,
                            1f
                    );
                } else if (i == fieldStays.size() - 1) {//终点bitmap
                    mapView.drawMarker(latLng,
                            R.drawable.od_end_point_bg_new,
                            fieldStay,
                            0.5f,
                            -0.25f,
                            1f
                    );
                }
                mapView.drawMarker(latLng,
                        R.drawable.od_ic_map_blue_point,
                        fieldStay,
                        0.5f,
                        0.56f,
                        0f
                );
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Each lifecycle step is forwarded to the map view so it saves, resumes, pauses and is
        // destroyed along with the activity.
        mapView.onSaveInstanceSate(outState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();

    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestory();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.od_map_right_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The list item opens the trace list in the same mode as this screen, passing the loaded
        // FieldLocationAll. Without a FieldInfo it only logs an error, and the item counts as
        // handled either way.
        if (item.getItemId() == R.id.list) {
            if (fieldInfo != null) {
                if (traceType == 1) {//跳转到他人的轨迹列表
                    ODFieldListActivity.runActivity(this, fieldInfo, fieldLocationAll);
                } else {//跳转到我的轨迹列表
                    ODFieldListActivity.runMineActivity(this, fieldInfo, fieldLocationAll);
                }
            } else {
                PelvaraLog.error(TAG, "参数为空");
            }

            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
