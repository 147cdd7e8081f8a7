/*
 * Screen with a map and a list of check-in, check-out or plan positions. These come from an
 * OutdoorDetail record (locationType 100, the default) or from a plan (locationType 102). Extras
 * are read in onCreate, and data is only built once the map view reports it has loaded; the same
 * list then feeds both the adapter and the markers. Tapping a row moves the camera to that row's
 * point. Coordinates not already in vendor 1 are first converted with MapUtils.encryptToLatLng,
 * and each lifecycle callback is passed on to the map view.
 */
package com.pelvara.app.oa.outdoor.other.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.baidu.mapapi.model.LatLng;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.activity.BaseOrientationActivity;
import com.pelvara.app.oa.networkdisk.client.base.BaseRecyclerAdapter;
import com.pelvara.app.oa.outdoor.model.ODPlanModel;
import com.pelvara.app.oa.outdoor.model.ODShowMapModel;
import com.pelvara.app.oa.outdoor.model.OutdoorDetail;
import com.pelvara.app.oa.outdoor.moudle.fieldlocation.location.util.LocationUtil;
import com.pelvara.app.oa.outdoor.util.MapJumpIntentUtils;
import com.pelvara.app.oa.outdoor.util.MapUtils;
import com.pelvara.app.oa.outdoor.widget.ODMapView;
import com.pelvara.lib.sdk.convert.Convert;
import com.pelvara.lib.sdk.log.PelvaraLog;
import com.pelvara.lib.sdk.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 展示定位信息
 * <p/>
 */

public class ODShowLocationActivity extends BaseOrientationActivity {

    @BindView(R.id.mMapView)
    ODMapView mODMapView;
    @BindView(R.id.mRecyclerView)
    RecyclerView mRecyclerView;


    private LocationAdapter locationAdapter;

    private OutdoorDetail outdoorDetail;
    /**
     * Chooses the data source: 100 (kept when the extra is missing) builds outdoor check-in/out
     * points, and 102 builds the plan point; any other value leaves the map and list empty.
     */
    private int locationType = 100;

    //外勤计划
    private ODPlanModel planModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.od_show_location_activity);
        ButterKnife.bind(this);
        outdoorDetail = (OutdoorDetail) getIntent().getSerializableExtra("outdoorDetail");
        locationType = getIntent().getIntExtra("locationType", locationType);
        planModel = (ODPlanModel) getIntent().getSerializableExtra("planModel");
        // Extras are read before initViews, because the map-load callback set up there reads them.
        initViews(savedInstanceState);
    }

    private void initViews(Bundle bundle) {
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        locationAdapter = new LocationAdapter(this);
        mRecyclerView.setAdapter(locationAdapter);
        // A map init failure is only logged; the rest of the screen is still set up.
        try {
            mODMapView.onCreate(bundle);
        } catch (Exception e) {
            PelvaraLog.error(TAG, "地图初始化失败");
            e.printStackTrace();
        }
        // Building and drawing wait for the map to load, so markers and camera moves go to a ready
        // map; 102 without a planModel does nothing.
        mODMapView.setOnMapLoadListener(new ODMapView.OnMapLoadListener() {
            @Override
            public void onMapLoad() {
                if (locationType == 100) {
                    List<ODShowMapModel> showData = buildOutdoorLocations();
                    locationAdapter.setData(showData);
                    ODShowLocationActivity.this.drawLocations(showData);
                } else if (locationType == 102 && planModel != null) {
                    List<ODShowMapModel> showData = buildPlanLocations();
                    locationAdapter.setData(showData);
                    ODShowLocationActivity.this.drawLocations(showData);
                }
            }
        });
        // Tapping a row centres the map on that row's point; a null item is ignored.
        locationAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                ODShowMapModel model = locationAdapter.getItem(position);
                if (model != null) {
                    mODMapView.moveCamera(model.latLng);
                }
            }
        });
        findViewById(R.id.mBackLinear).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });


    }

    /**
     * Draws each model's markers, then frames the camera: one non-null point is centred on, two or
     * more use the list overload with 300, and zero leaves the camera as it is. Models with a null
     * latLng still reach drawMarkers but are left out of the framing.
     */
    private void drawLocations(List<ODShowMapModel> showData) {
        if (null == showData || showData.isEmpty()) {
            return;
        }
        List<LatLng> list = new ArrayList<>();
        for (ODShowMapModel model : showData) {
            drawMarkers(model);
            if (null != model.latLng) {
                list.add(model.latLng);
            }
        }
        PelvaraLog.debug(TAG, "经纬度:" + Convert.toJson(list));

        if (list.size() == 1) {
            mODMapView.moveCamera(list.get(0));
        } else if (list.size() > 1) {
            mODMapView.moveCamera(list, 300);
        }
    }


    private void drawMarkers(ODShowMapModel odShowMapModel) {
        if (null == odShowMapModel) {
            return;
        }
        // Types 0 and 1 share the blue-point drawable and differ in the second drawable, type 2
        // uses the red pair, 102 uses one pin through the short overload, and other types draw
        // nothing. Both drawables of a pair sit at the same coordinate with different trailing
        // arguments.
        if (odShowMapModel.type == 0 || odShowMapModel.type == 1) {
            mODMapView.drawMarker(odShowMapModel.latLng, R.drawable.od_ic_show_location_blue_point, null, 0.5f,
                    0, 0);
            if (odShowMapModel.type == 0) {
                mODMapView.drawMarker(odShowMapModel.latLng, R.drawable.od_show_attend_marker, null, 0.5f,
                        0.92f, 0);
            } else if (odShowMapModel.type == 1) {
                mODMapView.drawMarker(odShowMapModel.latLng, R.drawable.od_show_in_marker, null, 0.5f,
                        0.92f, 0);
            }
        } else if (odShowMapModel.type == 2) {
            mODMapView.drawMarker(odShowMapModel.latLng, R.drawable.od_ic_show_location_red_point, null, 0.5f,
                    0, 0);
            mODMapView.drawMarker(odShowMapModel.latLng, R.drawable.od_show_out_marker, null, 0.5f,
                    0.92f, 0);
        } else if (odShowMapModel.type == 102) {
            mODMapView.drawMarker(odShowMapModel.latLng, R.drawable.pin_red_mark, null);
        }
    }


    /**
     * 外勤计划标注
     */
    private List<ODShowMapModel> buildPlanLocations() {
        // Builds a one-item list for the plan; without a plan it returns null, which drawLocations
        // treats as nothing to draw.
        if (planModel != null) {
            List<ODShowMapModel> list = new ArrayList<>();
            ODShowMapModel odShowMapModel = new ODShowMapModel();
            odShowMapModel.mapVendor = planModel.getMapServiceVendor();
            LatLng latLng = LocationUtil.parseCoordinate(planModel.getCoordinate());
            // When the coordinate parses and the vendor is not 1, the point is converted and
            // mapVendor becomes 1, so the vendor passed to navigation later matches the stored
            // point. A coordinate that fails to parse stays null and keeps its vendor.
            if (latLng != null && odShowMapModel.mapVendor != 1) {
                latLng = MapUtils.encryptToLatLng(latLng.latitude, latLng.longitude);
                odShowMapModel.mapVendor = 1;
            }
            odShowMapModel.latLng = latLng;
            odShowMapModel.place = planModel.getPlace();
            odShowMapModel.title = "外勤计划位置";
            odShowMapModel.poi = planModel.getPoi();
            odShowMapModel.type = 102;
            list.add(odShowMapModel);
            return list;
        }
        return null;
    }

    /**
     * Returns null without a detail. A non-empty startToEnd gives a check-in point (type 1), plus
     * a check-out point (type 2) when leaveException is neither 10 nor 12 and leaveCoordinate is
     * set; for 10 or 12, the check-in point is retitled as attended (type 0). Without startToEnd
     * there is one attended point (type 0).
     */
    private List<ODShowMapModel> buildOutdoorLocations() {
        if (outdoorDetail != null) {
            List<ODShowMapModel> list = new ArrayList<>();

            if (!TextUtils.isEmpty(outdoorDetail.startToEnd)) {
                //签入
                ODShowMapModel outsign = new ODShowMapModel();
                outsign.title = getString(R.string.od_location_in);
                outsign.place = outdoorDetail.place;
                outsign.poi = outdoorDetail.poi;
                outsign.type = 1;
                int mapVendor = StringUtils.toInt(outdoorDetail.mapServiceVendor);
                outsign.mapVendor = mapVendor;
                LatLng latLng = LocationUtil.parseCoordinate(outdoorDetail.coordinate);
                if (latLng != null && mapVendor != 1) {
                    latLng = MapUtils.encryptToLatLng(latLng.latitude, latLng.longitude);

                    outsign.mapVendor = 1;
                }
                outsign.latLng = latLng;
                // Example: leaveException 0 with a leave coordinate gives [check-out, check-in],
                // with the check-out added first; leaveException 10 gives just [attended].
                if (outdoorDetail.leaveException != 10 && outdoorDetail.leaveException != 12) {
                    String leaveCoordinate = outdoorDetail.leaveCoordinate;

                    if (!TextUtils.isEmpty(leaveCoordinate)) {
                        ODShowMapModel insign = new ODShowMapModel();
                        insign.title = getString(R.string.od_location_out);
                        insign.place = outdoorDetail.leavePlace;
                        insign.poi = outdoorDetail.leavePlace;
                        insign.type = 2;
                        insign.mapVendor = mapVendor;
                        LatLng latLng1 = LocationUtil.parseCoordinate(leaveCoordinate);
                        // The leave point is converted according to the same mapVendor as the
                        // check-in point.
                        if (latLng1 != null && mapVendor != 1) {
                            latLng1 = MapUtils.encryptToLatLng(latLng1.latitude, latLng1.longitude);
                            insign.mapVendor = 1;
                        }
                        insign.latLng = latLng1;
                        // The warning title is only set when a distance string exists; the adapter
                        // shows it in the title_warn view.
                        if (!TextUtils.isEmpty(outdoorDetail.leaveExceptionDistance)) {
                            insign.titleWarn = "距离签入位置" + outdoorDetail.leaveExceptionDistance;
                        }
                        list.add(insign);
                    }
                } else {//没签出
                    outsign.title = getString(R.string.od_location_attented);
                    outsign.type = 0;
                }

                list.add(outsign);


            } else {
                ODShowMapModel odShowMapModel = new ODShowMapModel();
                odShowMapModel.title = getString(R.string.od_location_attented);
                odShowMapModel.place = outdoorDetail.place;
                odShowMapModel.poi = outdoorDetail.poi;
                odShowMapModel.type = 0;
                odShowMapModel.mapVendor = StringUtils.toInt(outdoorDetail.mapServiceVendor);
                LatLng latLng = LocationUtil.parseCoordinate(outdoorDetail.coordinate);
                if (latLng != null && odShowMapModel.mapVendor != 1) {
                    latLng = MapUtils.encryptToLatLng(latLng.latitude, latLng.longitude);
                    odShowMapModel.mapVendor = 1;
                }
                odShowMapModel.latLng = latLng;
                list.add(odShowMapModel);
            }

            return list;
        }

        return null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        mODMapView.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        mODMapView.onPause();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mODMapView.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Lets the map view save its own state, so mODMapView.onCreate(bundle) in initViews can
        // get it back.
        mODMapView.onSaveInstanceSate(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mODMapView.onDestory();
    }

    /**
     * Adapter over ODShowMapModel rows, filled through setData from onMapLoad; each row shows
     * titles, location text and a navigation icon.
     */
    public class LocationAdapter extends BaseRecyclerAdapter<ODShowMapModel, ODShowLocationActivity.LocationAdapter.ViewHolder> {

        public LocationAdapter(Context context) {
            super(context);
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.od_show_location_item, parent, false);
            ViewHolder holder = new ViewHolder(view);
            return holder;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            final ODShowMapModel model = getItem(position);
            holder.titleView.setText(model.title);
            holder.titleWarnView.setText(model.titleWarn);
            // The message line prefers poi, then place, then a fixed fallback text. The content
            // line shows place only when it is present and is otherwise GONE, so with no poi the
            // place can appear on both lines.
            if (!TextUtils.isEmpty(model.poi)) {
                holder.messageView.setText(model.poi);
            } else if (!TextUtils.isEmpty(model.place)) {
                holder.messageView.setText(model.place);
            } else {
                holder.messageView.setText("该位置无地理信息描述");
            }
            if (!TextUtils.isEmpty(model.place)) {
                holder.contentView.setText(model.place);
                holder.contentView.setVisibility(View.VISIBLE);
            } else {
                holder.contentView.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(model.titleWarn)) {
                holder.titleWarnView.setText(model.titleWarn);
            }

            holder.relLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Intentionally does nothing
                }
            });
            // Navigation only runs when the point parsed. The intent gets the vendor as a string
            // (1 after any conversion), the point and the place. A null intent is skipped, and any
            // exception, such as no app to handle it, is printed.
            holder.navigationImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != model.latLng) {
                        try {
                            Intent maps = MapJumpIntentUtils.buildMapIntentBaiduFallback(context,
                                    String.valueOf(model.mapVendor),
                                    model.latLng.latitude, model.latLng.longitude, model.place);
                            if (null != maps) {
                                startActivity(maps);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }

        /**
         * Views are looked up by id directly rather than through ButterKnife, so these ids must
         * exist in od_show_location_item.
         */
        class ViewHolder extends RecyclerView.ViewHolder {
            public RelativeLayout relLayout;
            public TextView titleWarnView;
            public TextView titleView;
            public TextView messageView;
            public TextView contentView;
            public ImageView navigationImg;

            public ViewHolder(View view) {
                super(view);
                relLayout = (RelativeLayout) view.findViewById(R.id.rel);
                titleWarnView = (TextView) view.findViewById(R.id.title_warn);
                titleView = (TextView) view.findViewById(R.id.title);
                messageView = (TextView) view.findViewById(R.id.message);
                contentView = (TextView) view.findViewById(R.id.content);
                navigationImg = (ImageView) view.findViewById(R.id.mNavigationImg);
            }
        }
    }


}
