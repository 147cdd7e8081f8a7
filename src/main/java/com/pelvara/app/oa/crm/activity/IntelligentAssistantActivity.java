/*
 * Shows a follow-up screen after a field check-in, a new field plan or a new customer, filling up
 * to three ViewStub slots with cards chosen by the route in the passed parameters. onCreate reads
 * the parameters back from App's stash and closes the screen if there are none. setupView then
 * calls the show methods; each returns early on empty data and puts its card into the stub that
 * the inflate helpers pick for the route. The nearby-customer card drives an AMap map, and the
 * shared customer and selectedMarker fields track which customer is highlighted, so the shared
 * click listener acts on that customer. Lifecycle callbacks are forwarded to the map view once it
 * exists.
 */
package com.pelvara.app.oa.crm.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.TextureMapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.associate.model.RelateModel;
import com.pelvara.app.oa.core.activity.RootActivity;
import com.pelvara.app.oa.crm.adapter.AssistantClueAdapter;
import com.pelvara.app.oa.crm.controller.TourcApiController;
import com.pelvara.app.oa.crm.listener.CrmApiCallback;
import com.pelvara.app.oa.crm.model.ClueModel;
import com.pelvara.app.oa.crm.model.CustomerModel;
import com.pelvara.app.oa.crm.model.IntelligentAssistantParams;
import com.pelvara.app.oa.crm.model.SuccessExpCustomerModel;
import com.pelvara.app.oa.crm.model.Weather;
import com.pelvara.app.oa.crm.model.WeatherModel;
import com.pelvara.app.oa.crm.utils.ArrayUtils;
import com.pelvara.app.oa.crm.utils.CrmMapUtils;
import com.pelvara.app.oa.crm.utils.CrmUtils;
import com.pelvara.app.oa.crm.utils.IntelligentAssistantUtils;
import com.pelvara.app.oa.outdoor.model.PoiData;
import com.pelvara.app.oa.outdoor.moudle.plan.ODPlanNewActivity;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.DateUtils;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.pelvara.lib.sdk.utils.Utils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * CRM智能助手
 * <p>
 * 1. 外勤签到
 * 2. 创建外勤计划
 * 3. 创建客户
 */
public class IntelligentAssistantActivity extends RootActivity {

    /**
     * Read once in onCreate. Its route decides which cards appear and which stub each one goes
     * into, and every later method assumes it is non-null.
     */
    private IntelligentAssistantParams assistantParams;

    @BindView(R.id.view_scroll_parent)
    ScrollView scrollView;
    @BindView(R.id.iv_logo)
    ImageView ivLogo;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.btn_setting)
    View btnSetting;
    /**
     * Stubs shared by the cards; which card lands in which stub depends on the route (see the
     * inflate helpers). A ViewStub can be inflated only once, and for each route every stub is
     * used by at most one card.
     */
    @BindView(R.id.view_stub1)
    ViewStub viewStub1;
    @BindView(R.id.view_stub2)
    ViewStub viewStub2;
    @BindView(R.id.view_stub3)
    ViewStub viewStub3;

    /**
     * Created on the first showClues call and reused after that; clueList is the adapter's backing
     * list and is refilled in place.
     */
    private AssistantClueAdapter clueAdapter;
    private RecyclerView clueRecyclerView;
    private List<ClueModel> clueList;
    /**
     * Marker currently drawn in the orange, highlighted style; it is replaced by a new marker each
     * time another customer is tapped.
     */
    private Marker selectedMarker;
    /**
     * Customer shown in the detail card and used by the navigation and detail clicks; it starts as
     * entry 0 of the nearby list.
     */
    private CustomerModel customer;
    /**
     * Stays null unless the nearby card was inflated; the lifecycle methods check it before
     * forwarding calls.
     */
    private TextureMapView mapView;

    /**
     * Hands the parameters over through App's stash, keyed by this class, instead of as Intent
     * extras; onCreate reads them back.
     */
    public static Intent buildIntent(Context context, IntelligentAssistantParams params) {
        Intent intent = new Intent(context, IntelligentAssistantActivity.class);
        App.stashObject(IntelligentAssistantActivity.class, params);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intelligent_assistant);
        ButterKnife.bind(this);
        // A null result finishes the screen before setupView runs, because every later method
        // reads assistantParams.
        assistantParams = (IntelligentAssistantParams) App.takeObject(IntelligentAssistantActivity.class);
        if (assistantParams == null) {
            finish();
            return;
        }
        setupView(savedInstanceState);
    }

    /**
     * Sets the logo, title and cards for the route. The order of the show calls does not decide
     * where a card appears, because each card's stub is fixed by its inflate helper. An unknown
     * route gets only the toolbar and the settings button.
     */
    private void setupView(Bundle savedInstanceState) {
        initToolbar();
        if (assistantParams.route == IntelligentAssistantParams.ATTEND_GPS) {
            ivLogo.setImageDrawable(getResources().getDrawable(R.drawable.icon_create_attendance));
            tvTitle.setText("外勤签到成功");
            // Check-in route: nearby customers go in stub1, success cases in stub2 and clues in
            // stub3.
            showNearbyCustomers(assistantParams.nearbyCustomerList, savedInstanceState);
            showSuccessExperience(assistantParams.successExpCustomerList);
            showClues(assistantParams.clueList);
        } else if (assistantParams.route == IntelligentAssistantParams.OUT_DOOR_PLAN) {
            ivLogo.setImageDrawable(getResources().getDrawable(R.drawable.icon_create_outdoor_plan));
            tvTitle.setText("外勤计划创建成功");
            // Plan route: weather goes in stub1, success cases in stub2 and nearby customers in
            // stub3.
            showWeather(assistantParams.startWeatherModel, assistantParams.endWeatherModel);
            showSuccessExperience(assistantParams.successExpCustomerList);
            showNearbyCustomers(assistantParams.nearbyCustomerList, savedInstanceState);
        } else if (assistantParams.route == IntelligentAssistantParams.ADD_CUSTOMER) {
            ivLogo.setImageDrawable(getResources().getDrawable(R.drawable.icon_create_customer));
            tvTitle.setText("添加客户成功");
            // New-customer route: only the success-case card, placed in stub1.
            showSuccessExperience(assistantParams.successExpCustomerList);
        }

        btnSetting.setOnClickListener(clickListener);
    }

    /**
     * 1. 外勤签到
     * 2. 创建外勤计划
     */
    private void showNearbyCustomers(List<CustomerModel> customerList, Bundle savedInstanceState) {
        // A null or empty list shows no card. Entry 0 is treated as the nearest customer, so the
        // list is expected to be sorted by distance.
        if (!ArrayUtils.isNotEmpty(customerList)) return;
        View view = inflateNearbyStub(R.layout.layout_assistant_nearby_customer);
        if (view == null) return;

        TextView tvNearbyCustomerHint = (TextView) view.findViewById(R.id.tv_nearby_customer_hint);
        CustomerModel nearbyCustomerModel = customerList.get(0);//距离最短的客户的model
        // The distance is treated as kilometres. Below 1 it is shown in metres, e.g. 0.25 becomes
        // 250m; otherwise it gets two decimals, e.g. 2.5 becomes 2.50km.
        double min_distance = StringUtils.toDouble(nearbyCustomerModel.getDistance());
        String distance;
        if (min_distance < 1.0) {//小于1千米
            distance = "<font color=\"#FF6450\">" + (int) (min_distance * 1000) + "</font>m";
        } else {
            DecimalFormat df = new DecimalFormat("#.00");
            distance = "<font color=\"#FF6450\">" + df.format(min_distance) + "</font>km";
        }
        // The hint is built as HTML so the distance renders in the highlight colour; the count is
        // the size of the whole list.
        String nearbyHint = "附近5公里内有" + customerList.size() + "名客户，其中最近的客户距你" + distance + "，可以顺路做个拜访哦。";
        tvNearbyCustomerHint.setText(Html.fromHtml(nearbyHint));

        mapView = (TextureMapView) view.findViewById(R.id.view_map);
        // The map view must get onCreate with the saved state before getMap is used; setting the
        // field also turns on the lifecycle forwarding below.
        mapView.onCreate(savedInstanceState);
        final AMap aMap = mapView.getMap();
        // While a finger is down or moving on the map, the parent ScrollView is told not to
        // intercept, so a drag pans the map instead of scrolling the page; lifting the finger
        // gives scrolling back to the page.
        aMap.setOnMapTouchListener(new AMap.OnMapTouchListener() {
            @Override
            public void onTouch(MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        scrollView.requestDisallowInterceptTouchEvent(true);
                        break;
                    case MotionEvent.ACTION_UP:
                        scrollView.requestDisallowInterceptTouchEvent(false);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        scrollView.requestDisallowInterceptTouchEvent(true);
                        break;
                }
            }
        });

        //默认选中的是第一个，就是最近的一个
        customer = customerList.get(0);

        // customer is set before this point so addCustomerMarkers can match it by id. Order
        // matters: setupMap installs listeners, showCurrentLocation clears the map before adding
        // its marker, the customer markers are added next, and the final camera move to the
        // current position replaces the move made for the nearest customer.
        setupMap(view, aMap, customerList);
        mapView.onResume();
        showCurrentLocation(aMap, assistantParams.poiData);
        addCustomerMarkers(view, aMap, customerList);
        moveCameraToPoi(aMap, assistantParams.poiData);
    }

    /**
     * Hides the SDK's built-in controls and location dot, makes a marker tap switch the
     * highlighted customer, and hooks up the card's own zoom buttons.
     */
    private void setupMap(final View parent, final AMap aMap, final List<CustomerModel> customerList) {
        UiSettings settings = aMap.getUiSettings();
        settings.setMyLocationButtonEnabled(false);
        settings.setScaleControlsEnabled(false);
        settings.setZoomControlsEnabled(false);
        settings.setCompassEnabled(false);
        MyLocationStyle locationStyle = new MyLocationStyle();
        locationStyle.showMyLocation(false);
        aMap.setMyLocationStyle(locationStyle);

        aMap.setOnMarkerClickListener(new AMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                // Markers with no attached customer are ignored, such as the current-location
                // marker, which never gets setObject.
                CustomerModel customer = (CustomerModel) marker.getObject();
                if (customer != null) {
                    // Tapping the customer that is already selected (same id) changes nothing.
                    if (IntelligentAssistantActivity.this.customer != null && customer.getId() == IntelligentAssistantActivity.this.customer.getId()) {
                        return false;
                    }
                    bindCustomerItem(parent, customer);

                    // One options object serves both new markers; each of its fields is set again
                    // before every addMarker call.
                    MarkerOptions options = new MarkerOptions();
                    //恢复之前点击的Marker
                    if (selectedMarker != null) {
                        // The old highlighted marker is hidden, not removed, and a blue copy is
                        // added in its place. Its number is the previous customer's list index
                        // plus one, e.g. index 2 shows 3.
                        selectedMarker.setVisible(false);
                        View markerView = View.inflate(IntelligentAssistantActivity.this, R.layout.marker_customer_map, null);
                        TextView tvCustomerMarker = (TextView) markerView.findViewById(R.id.tv_customer_order);
                        tvCustomerMarker.setText(String.valueOf(customerList.indexOf(IntelligentAssistantActivity.this.customer) + 1));
                        ImageView ivCustomerMarker = (ImageView) markerView.findViewById(R.id.iv_customer_marker);
                        ivCustomerMarker.setImageResource(R.drawable.marker_customer_blue);
                        options.icon(BitmapDescriptorFactory.fromBitmap(CrmUtils.viewToBitmap(markerView)));
                        options.anchor(0.5f, 1.0f);
                        options.position(new LatLng(IntelligentAssistantActivity.this.customer.getPoiData().latitude, IntelligentAssistantActivity.this.customer.getPoiData().longitude));
                        options.draggable(false);
                        Marker m = aMap.addMarker(options);
                        m.hideInfoWindow();
                        m.setObject(IntelligentAssistantActivity.this.customer);
                    }

                    // The tapped marker is hidden in the same way and replaced by an orange copy
                    // that carries the same customer object, so later taps on it still find the
                    // customer.
                    marker.setVisible(false);
                    View markerView = View.inflate(IntelligentAssistantActivity.this, R.layout.marker_customer_map, null);
                    TextView tvCustomerMarker = (TextView) markerView.findViewById(R.id.tv_customer_order);
                    tvCustomerMarker.setText(String.valueOf(customerList.indexOf(customer) + 1));
                    ImageView ivCustomerMarker = (ImageView) markerView.findViewById(R.id.iv_customer_marker);
                    ivCustomerMarker.setImageResource(R.drawable.marker_customer_orange);
                    options.icon(BitmapDescriptorFactory.fromBitmap(CrmUtils.viewToBitmap(markerView)));
                    options.anchor(0.5f, 1.0f);
                    options.position(new LatLng(customer.getPoiData().latitude, customer.getPoiData().longitude));
                    options.draggable(false);
                    Marker m = aMap.addMarker(options);
                    m.hideInfoWindow();
                    m.setObject(customer);

                    // Both fields are updated last, because the blue-copy step above reads the
                    // previous customer.
                    IntelligentAssistantActivity.this.customer = customer;
                    selectedMarker = m;
                }
                return false;
            }
        });

        // The zoom buttons move the camera one level in or out with no animation.
        parent.findViewById(R.id.btn_zoomin).setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                aMap.moveCamera(CameraUpdateFactory.zoomIn());
            }
        });
        parent.findViewById(R.id.btn_zoomout).setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                aMap.moveCamera(CameraUpdateFactory.zoomOut());
            }
        });
    }

    //显示当前位置的图标
    private void showCurrentLocation(AMap aMap, PoiData poi) {
        // Removes every marker already on the map, so this must run before addCustomerMarkers. The
        // location icon is centred on its point, while customer pins are anchored at their bottom
        // centre.
        aMap.clear();
        MarkerOptions options = new MarkerOptions();
        options.icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_customer_location_blue));
        options.anchor(0.5f, 0.5f);
        options.position(new LatLng(poi.latitude, poi.longitude));
        options.draggable(false);
        Marker m = aMap.addMarker(options);
        m.hideInfoWindow();
    }

    /**
     * Adds one numbered pin per customer, counting from 1 in list order. The entry whose id
     * matches the selected customer gets the orange icon, fills the detail card, moves the camera
     * and becomes selectedMarker; all other pins keep the layout's default icon.
     */
    private void addCustomerMarkers(View parent, AMap aMap, List<CustomerModel> customerList) {
        MarkerOptions options = new MarkerOptions();
        int order = 0;
        for (CustomerModel customer : customerList) {
            View markerView = View.inflate(this, R.layout.marker_customer_map, null);
            TextView tvCustomerMarker = (TextView) markerView.findViewById(R.id.tv_customer_order);
            tvCustomerMarker.setText(String.valueOf(++order));

            if (this.customer != null && this.customer.getId() == customer.getId()) {//默认选中离当前位置最近的客户
                // Points the selection at this list entry so that later indexOf lookups in the tap
                // handler find it.
                this.customer = customer;
                //将地图移动到该客户的位置
                moveCameraToPoi(aMap, customer.getPoiData());
                ImageView ivCustomerMarker = (ImageView) markerView.findViewById(R.id.iv_customer_marker);
                ivCustomerMarker.setImageResource(R.drawable.marker_customer_orange);
                bindCustomerItem(parent, customer);
            }

            // The inflated view is drawn to a bitmap because the marker icon is built from a
            // bitmap.
            options.icon(BitmapDescriptorFactory.fromBitmap(CrmUtils.viewToBitmap(markerView)));
            options.anchor(0.5f, 1.0f);
            options.position(new LatLng(customer.getPoiData().latitude, customer.getPoiData().longitude));
            options.draggable(false);
            Marker m = aMap.addMarker(options);
            if (this.customer != null && this.customer.getId() == customer.getId()) {
                selectedMarker = m;
            }
            m.hideInfoWindow();
            m.setObject(customer);
        }
    }

    //绑定点击图标后弹出的客户信息
    private void bindCustomerItem(View parent, CustomerModel customer) {
        // Fills the detail card inside parent and attaches the click listener again on every call.
        // The action button reads 导航 on the check-in route and 计划 on the plan route.
        TextView tvName = (TextView) parent.findViewById(R.id.tv_customer_name);
        TextView tvDealIndex = (TextView) parent.findViewById(R.id.tv_deal_index);
        TextView tvDistance = (TextView) parent.findViewById(R.id.tv_distance);
        TextView tvNavigation = (TextView) parent.findViewById(R.id.tv_navigation);

        if (assistantParams.route == IntelligentAssistantParams.ATTEND_GPS) {//外勤签到
            Drawable drawable = getResources().getDrawable(R.drawable.icon_assistant_navigation);
            // Bounds must be set by hand because setCompoundDrawables uses the drawable's existing
            // bounds; here they are 12dp square.
            drawable.setBounds(0, 0, Utils.dpToPx(12.0f), Utils.dpToPx(12.0f));
            tvNavigation.setCompoundDrawables(null, drawable, null, null);
            tvNavigation.setText("导航");
        } else if (assistantParams.route == IntelligentAssistantParams.OUT_DOOR_PLAN) {//创建外勤计划
            Drawable drawable = getResources().getDrawable(R.drawable.icon_assistant_add_plan);
            drawable.setBounds(0, 0, Utils.dpToPx(12.0f), Utils.dpToPx(12.0f));
            tvNavigation.setCompoundDrawables(null, drawable, null, null);
            tvNavigation.setText("计划");
        }

        parent.findViewById(R.id.layout_customer_detail).setOnClickListener(clickListener);
        parent.findViewById(R.id.layout_navigation).setOnClickListener(clickListener);

        tvName.setText(customer.getName());
        // The score is cut to an integer, e.g. 87.9 shows 87.
        tvDealIndex.setText(String.valueOf((int) customer.customerScore));
        // Always shown in metres here, e.g. 1.25 becomes 1250m, unlike the summary hint, which
        // switches to km at 1.
        tvDistance.setText("|  距你 " + (int) (StringUtils.toDouble(customer.getDistance()) * 1000) + "m");
    }

    /**
     * A null poi leaves the camera where it is; otherwise the camera centres on the point at zoom
     * level 13.
     */
    private void moveCameraToPoi(AMap aMap, PoiData poi) {
        if (poi == null) return;
        LatLng latlng = new LatLng(poi.latitude, poi.longitude);
        aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latlng, 13));
    }

    /**
     * Runs when the change-clue button is pressed. It fetches a new set of clues for the same
     * place and customer name and refills the list through showClues; a failure leaves the current
     * list as it is.
     */
    private void loadNearbyClues() {
        TourcApiController.getNearbyCustomers(this, assistantParams.poiData, assistantParams.customerName, new CrmApiCallback() {
            @Override
            public void onSuccess(Object... response) {
                //展示范例的线索
                List<ClueModel> clueList = (List<ClueModel>) response[0];
                showClues(clueList);
            }

            @Override
            public void onFailure(String error) {

            }
        });
    }

    /**
     * 1. 外勤签到
     * 2. 创建外勤计划
     * 3. 创建客户
     */
    private void showSuccessExperience(final List<SuccessExpCustomerModel> successExpList) {
        // An empty list shows no card. Tapping the card opens the success-case screen with the
        // whole list and a customer built only from the id and name in the parameters.
        if (!ArrayUtils.isNotEmpty(successExpList))
            return;

        View view = inflateSuccessStub(R.layout.layout_assistant_success_exp);
        if (view == null) return;
        view.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                CustomerModel customer = new CustomerModel();
                customer.setId(assistantParams.customerId);
                customer.setName(assistantParams.customerName);
                startActivity(SuccessExpCommentActivity.buildIntent(IntelligentAssistantActivity.this, successExpList, customer));
            }
        });
    }

    /**
     * 外勤签到
     */
    private void showClues(List<ClueModel> clueList) {
        // The first call inflates the card into stub3 (check-in route only) and builds the list,
        // the adapter and 500 ms add and remove animations. Every call then swaps the contents, so
        // later loads from the change button reuse the same views.
        if (!ArrayUtils.isNotEmpty(clueList)) return;
        if (clueRecyclerView == null) {
            View view = inflateClueStub(R.layout.layout_assistant_clue);
            if (view == null) return;
            clueRecyclerView = (RecyclerView) view.findViewById(R.id.rv_clue);
            clueRecyclerView.setLayoutManager(new LinearLayoutManager(this));
            clueRecyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
            DefaultItemAnimator itemAnimator = new DefaultItemAnimator();
            itemAnimator.setAddDuration(500);
            itemAnimator.setRemoveDuration(500);
            clueRecyclerView.setItemAnimator(itemAnimator);
            this.clueList = new ArrayList<>();
            clueAdapter = new AssistantClueAdapter(this, this.clueList);
            clueRecyclerView.setAdapter(clueAdapter);

            view.findViewById(R.id.layout_change_clue).setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View view) {
                    loadNearbyClues();
                }
            });
        }
        // Removal is reported with the old size before the insertion, e.g. 3 old and 5 new clues
        // give remove(0,3) then insert(0,5), so the animator fades the old rows out and the new
        // ones in.
        if (clueRecyclerView != null) {
            int size = this.clueList.size();
            this.clueList.clear();
            clueAdapter.notifyItemRangeRemoved(0, size);
            this.clueList.addAll(clueList);
            clueAdapter.notifyItemRangeInserted(0, clueList.size());
        }
    }

    //创建外勤计划
    private void showWeather(WeatherModel startWeatherModel, WeatherModel endWeatherModel) {
        // Both models are needed. Temperatures show as start° / end°, and differing conditions are
        // joined with 转, e.g. 晴 and 多云 become 晴转多云.
        if (startWeatherModel == null || endWeatherModel == null)
            return;
        View view = inflateWeatherStub(R.layout.layout_assistant_weather);
        if (view == null) return;
        TextView tvStartTemperature = (TextView) view.findViewById(R.id.tv_start_temperature);
        tvStartTemperature.setTypeface(Typeface.createFromAsset(getAssets(), "crm/fonts/DINCondensedC.otf"));
        TextView tvEndTemperature = (TextView) view.findViewById(R.id.tv_end_temperature);
        tvEndTemperature.setTypeface(Typeface.createFromAsset(getAssets(), "crm/fonts/DINCondensedC.otf"));
        TextView tvTime = (TextView) view.findViewById(R.id.tv_time);
        TextView tvWeather = (TextView) view.findViewById(R.id.tv_weather);
        TextView tvLocation = (TextView) view.findViewById(R.id.tv_location);
        TextView tvHint = (TextView) view.findViewById(R.id.tv_hint);
        ImageView ivWeather = (ImageView) view.findViewById(R.id.iv_weather);

        SparseArray<Weather> weatherSparseArray = IntelligentAssistantUtils.getWeatherTable();

        tvStartTemperature.setText(startWeatherModel.temp + "°");
        tvEndTemperature.setText("/ " + endWeatherModel.temp + "°");
        if (TextUtils.equals(startWeatherModel.weather, endWeatherModel.weather)) {
            tvWeather.setText(startWeatherModel.weather);
        } else {
            tvWeather.setText(startWeatherModel.weather + "转" + endWeatherModel.weather);
        }
        // The same time value is formatted once as a date and once as a time, joined with a space.
        tvTime.setText(DateUtils.formatDate(String.valueOf(assistantParams.time)) + " " + DateUtils.formatTime(String.valueOf(assistantParams.time)));
        tvLocation.setText(assistantParams.poiData.city);
        // The icon and hint come from the table keyed by the end weather's id; an id not in the
        // table leaves the layout defaults.
        Weather weather = weatherSparseArray.get(endWeatherModel.id);
        if (weather != null) {
            tvHint.setText(weather.hint);
            ivWeather.setImageDrawable(getResources().getDrawable(weather.drawableId));
        }
    }

    /**
     * Shared by the settings button and the detail card, and reads the currently selected
     * customer, so the card acts on whichever marker was tapped last. On the check-in route the
     * navigation button starts navigation to the customer's location; on the plan route it opens a
     * new field plan for the current time, linked to this customer.
     */
    private View.OnClickListener clickListener = new OnSingleClickListener() {
        @Override
        public void onSingleClick(View view) {
            switch (view.getId()) {
                case R.id.layout_navigation://客户导航
                    if (assistantParams.route == IntelligentAssistantParams.ATTEND_GPS) {
                        CrmMapUtils.navigateToPoi(IntelligentAssistantActivity.this, customer.getPoiData());
                    } else if (assistantParams.route == IntelligentAssistantParams.OUT_DOOR_PLAN) {
                        //创建外勤计划
                        List<CustomerModel> list = new ArrayList<>();
                        list.add(customer);
                        RelateModel associateModel = new RelateModel();
                        associateModel.customer = CustomerModel.convertAssociate(list);
                        ODPlanNewActivity.runActivity(IntelligentAssistantActivity.this, System.currentTimeMillis(), associateModel);
                    }
                    break;
                case R.id.layout_customer_detail://客户详情
                    CustomerDetailActivity.navToCustomerDetail(IntelligentAssistantActivity.this, customer.getId());
                    break;
                case R.id.btn_setting://设置
                    startActivity(IntelligentAssistantSettingActivity.buildIntent(IntelligentAssistantActivity.this));
                    break;
            }
        }
    };

    /**
     * Each inflate helper maps one card to a stub for the current route. It returns null when the
     * route has no slot for that card, and the caller then shows nothing.
     */
    private View inflateNearbyStub(int layoutResId) {
        View view = null;
        if (assistantParams.route == IntelligentAssistantParams.ATTEND_GPS) {
            viewStub1.setLayoutResource(layoutResId);
            view = viewStub1.inflate();
        } else if (assistantParams.route == IntelligentAssistantParams.OUT_DOOR_PLAN) {//创建外勤计划
            viewStub3.setLayoutResource(layoutResId);
            view = viewStub3.inflate();
        }
        return view;
    }

    /**
     * Success cases go into stub2 beside other cards, or into stub1 when they are the only card.
     */
    private View inflateSuccessStub(int layoutResId) {
        View view = null;
        if (assistantParams.route == IntelligentAssistantParams.ATTEND_GPS || assistantParams.route == IntelligentAssistantParams.OUT_DOOR_PLAN) {
            viewStub2.setLayoutResource(layoutResId);
            view = viewStub2.inflate();
        } else if (assistantParams.route == IntelligentAssistantParams.ADD_CUSTOMER) {
            viewStub1.setLayoutResource(layoutResId);
            view = viewStub1.inflate();
        }
        return view;
    }

    /**
     * Only the check-in route has a clue slot.
     */
    private View inflateClueStub(int layoutResId) {
        View view = null;
        if (assistantParams.route == IntelligentAssistantParams.ATTEND_GPS) {
            viewStub3.setLayoutResource(layoutResId);
            view = viewStub3.inflate();
        }
        return view;
    }

    /**
     * Only the plan route has a weather slot.
     */
    private View inflateWeatherStub(int layoutResId) {
        View view = null;
        if (assistantParams.route == IntelligentAssistantParams.OUT_DOOR_PLAN) {
            viewStub1.setLayoutResource(layoutResId);
            view = viewStub1.inflate();
        }
        return view;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The map view needs the activity's lifecycle forwarded to it; the null checks cover
        // routes without the nearby card.
        if (mapView != null) {
            mapView.onResume();
        }
    }

    @Override
    protected void onPause() {
        if (mapView != null) {
            mapView.onPause();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (mapView != null) {
            mapView.onDestroy();
        }
        super.onDestroy();
    }

    @Override
    protected boolean shouldUseElevation() {
        return false;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Adds a 完成 text item; selecting it closes the screen.
        getMenuInflater().inflate(R.menu.crm_right_text, menu);
        MenuItem rightItem = menu.findItem(R.id.tv_right);
        rightItem.setTitle("完成");

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.tv_right) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }
}
