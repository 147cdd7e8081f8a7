/*
 * Wraps a Baidu MapView in a frame layout with locate, help and map-switch buttons, and runs one
 * of three interchangeable location providers behind ILocation. The provider is chosen from
 * ODPreferences at construction, or later in the switch dialog. It reports each fix back to this
 * view, which clears the map, drops a blue dot, recentres the camera and forwards the fix to the
 * host's listener. The drawing helpers add polylines and markers to the shared BaiduMap in mAMap.
 * The host must forward its lifecycle calls (onCreate, onResume, onPause, onSaveInstanceSate,
 * onDestory) and call startLocation to begin receiving fixes.
 */
package com.pelvara.app.oa.outdoor.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.amap.api.location.AMapLocation;
import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.networkdisk.view.dialog.CustomDialog;
import com.pelvara.app.oa.outdoor.moudle.fieldlocation.location.OAAMapLocation;
import com.pelvara.app.oa.outdoor.moudle.fieldlocation.location.OABDLocation;
import com.pelvara.app.oa.outdoor.moudle.fieldlocation.location.OATencentLocation;
import com.pelvara.app.oa.outdoor.moudle.fieldlocation.location.impl.ILocation;
import com.pelvara.app.oa.outdoor.moudle.fieldlocation.location.impl.IMapView;
import com.pelvara.app.oa.outdoor.moudle.fieldlocation.location.impl.OnMapLocationListener;
import com.pelvara.app.oa.outdoor.util.ODPreferences;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.lib.sdk.utils.CollectionUtils;
import com.pelvara.lib.sdk.utils.Utils;
import com.tencent.map.geolocation.TencentLocation;

import java.util.ArrayList;
import java.util.List;

/**
 * Registers itself as the map's load and marker-click callback and as the listener of whichever
 * location provider is active.
 */
public class ODMapView extends FrameLayout implements BaiduMap.OnMapLoadedCallback, BaiduMap.OnMarkerClickListener,
        IMapView, OnMapLocationListener {
    /**
     * Anchor fractions for the u and v arguments of drawMarker; 0.5 and 0.5 put the centre of the
     * icon on the coordinate.
     */
    public static final float DEFAULT_MARKER_U = 0.5f;
    public static final float DEFAULT_MARKER_V = 0.5f;
    /**
     * The drawing methods take their width in dp and convert it with Utils.dpToPx, so this value
     * gives 10 dp when passed to them.
     */
    public static final int DEFAULT_LINE_WIDTH = 10;

    private Context mContext;
    /**
     * Filled by ButterKnife.bind in initView, together with the three buttons below; null before
     * that.
     */
    @BindView(R.id.mapView)
    MapView mMapView;
    @BindView(R.id.locate_btn)
    ImageView mLocationBtn;
    @BindView(R.id.help_btn)
    ImageView mHelperBtn;
    @BindView(R.id.change_btn)
    ImageView mChangeMapBtn;

    /**
     * Provider icons inside the switch dialog's layout; they are inflated once in initView and
     * reused every time that dialog is shown.
     */
    private ImageView mBDMapImg, mAMapImg, mTencentMapImg;

    /**
     * The active location provider; the set*Location methods replace it, and it stays null when
     * the saved type is none of 1, 2 or 4.
     */
    private ILocation mILocation;

    // location provider type: 1 = Baidu, 2 = AMap (Gaode), 4 = Tencent
    private int mLocationType;
    /**
     * Read from the layout attribute at construction or set through setDraggable; drawMarker takes
     * its own draggable flag instead.
     */
    private boolean mDraggable;

    private CustomDialog mHelpDialog = null;
    private CustomDialog mChangeDialog = null;
    private View mChangeMapView;

    private BaiduMap mAMap;

    /**
     * The host's listener; it receives each fix and each error after this view has handled them.
     */
    private OnMapLocationListener mLocationListener;
    private OnMapCameraChangeListener mOnMapCameraChangeListener;
    private OnMapLoadListener mOnMapLoadListener;

    public ODMapView(Context context) {
        this(context, null);
    }

    public ODMapView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Reads attribute index 0 of LocationMapView into mDraggable and keeps false when that
     * attribute is absent. The TypedArray is recycled before the layout is built.
     */
    public ODMapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        TypedArray mTypeArray = mContext.obtainStyledAttributes(attrs, R.styleable.LocationMapView);
        mDraggable = mTypeArray.getBoolean(0, mDraggable);
        mTypeArray.recycle();
        initView();
    }

    /**
     * Field initializers such as mOnSingleClickListener have already run at this point, because
     * they execute right after super() and before the constructor body, so the buttons receive a
     * non-null listener.
     */
    private void initView() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.od_field_map_view, this, true);
        // Binding must come before setMapConfig and setDefaultMap, which use mMapView and the
        // buttons.
        ButterKnife.bind(this, view);
        setMapConfig();
        setDefaultMap();
        // Inflated with no parent so that it can later become the switch dialog's content.
        mChangeMapView = LayoutInflater.from(mContext).inflate(R.layout.change_mapview_dialog_layout, null);
        mBDMapImg = (ImageView) mChangeMapView.findViewById(R.id.img_baidu);
        mAMapImg = (ImageView) mChangeMapView.findViewById(R.id.img_gaode);
        mTencentMapImg = (ImageView) mChangeMapView.findViewById(R.id.img_tencent);
        mBDMapImg.setOnClickListener(mOnSingleClickListener);
        mAMapImg.setOnClickListener(mOnSingleClickListener);
        mTencentMapImg.setOnClickListener(mOnSingleClickListener);
    }

    /**
     * Configures the map only once: zoom 14, no my-location layer, no compass, and load,
     * marker-click and status-change events routed to this view. An exception at any step is
     * printed, and the steps after it are skipped.
     */
    private void setMapConfig() {
        if (mAMap == null) {
            try {
                mAMap = mMapView.getMap();
                mAMap.setMyLocationEnabled(false);
                mAMap.setMapStatus(MapStatusUpdateFactory.zoomTo(14.0f));
                mAMap.getUiSettings().setCompassEnabled(false);
                mAMap.setOnMapLoadedCallback(this);
                mAMap.setOnMarkerClickListener(this);
                mAMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {
                    @Override
                    public void onMapStatusChangeStart(MapStatus mapStatus) {

                    }

                    @Override
                    public void onMapStatusChangeStart(MapStatus mapStatus, int i) {

                    }

                    // Fires repeatedly while the map moves and passes the current centre to the
                    // camera listener.
                    @Override
                    public void onMapStatusChange(MapStatus mapStatus) {
                        if (mapStatus == null) {
                            return;
                        }
                        if (mOnMapCameraChangeListener != null) {
                            mOnMapCameraChangeListener.onCameraChange(mapStatus.target);
                        }
                    }

                    // Fires once a move settles and passes the final centre.
                    @Override
                    public void onMapStatusChangeFinish(MapStatus mapStatus) {
                        if (mapStatus == null) {
                            return;
                        }
                        if (mOnMapCameraChangeListener != null) {
                            mOnMapCameraChangeListener.onCameraChangeFinish(mapStatus.target);
                        }
                    }
                });
                mAMap.setOnMarkerDragListener(new BaiduMap.OnMarkerDragListener() {
                    @Override
                    public void onMarkerDrag(Marker marker) {

                    }

                    @Override
                    public void onMarkerDragEnd(Marker marker) {

                    }

                    @Override
                    public void onMarkerDragStart(Marker marker) {
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Picks the provider from the saved type but does not start it. For any other value no
     * provider is created, so the locate button and startLocation do nothing and getLocationType
     * returns 0.
     */
    private void setDefaultMap() {
        int type = ODPreferences.getDefaultSelectedType();
        switch (type) {
            case 1:
                setBDLocation();
                break;
            case 4:
                setTencentLocation();
                break;
            case 2:
                setAMapLocation();
                break;
            default:
                break;
        }
        mLocationBtn.setOnClickListener(mOnSingleClickListener);
        mChangeMapBtn.setOnClickListener(mOnSingleClickListener);
        mHelperBtn.setOnClickListener(mOnSingleClickListener);
    }

    /**
     * Shared handler for the three map buttons, the help dialog's close icon and the three
     * provider icons. Choosing a provider saves its type, swaps in the new provider (the old one
     * is stopped), starts it and closes the switch dialog.
     */
    OnSingleClickListener mOnSingleClickListener = new OnSingleClickListener() {
        @Override
        public void onSingleClick(View v) {
            switch (v.getId()) {
                case R.id.locate_btn:
                    // The locate button only asks the current provider to reset; with no provider
                    // the click is ignored.
                    if (mILocation != null) {
                        mILocation.reset();
                    }
                    break;
                case R.id.help_btn:
                    showHelperDialog();
                    break;
                case R.id.change_btn:
                    showChangeDialog();
                    break;
                // Only the help dialog's close icon reaches this case; the switch dialog's close
                // icon has its own listener.
                case R.id.img_cancle:
                    if (mHelpDialog != null) {
                        mHelpDialog.dismiss();
                    }
                    break;
                case R.id.img_baidu:
                    ODPreferences.setSelectedType(1);
                    setBDLocation();
                    startLocation();
                    if (mChangeDialog != null) {
                        mChangeDialog.dismiss();
                    }
                    break;
                case R.id.img_gaode:
                    ODPreferences.setSelectedType(2);
                    setAMapLocation();
                    startLocation();
                    if (mChangeDialog != null) {
                        mChangeDialog.dismiss();
                    }
                    break;
                case R.id.img_tencent:
                    ODPreferences.setSelectedType(4);
                    setTencentLocation();
                    startLocation();
                    if (mChangeDialog != null) {
                        mChangeDialog.dismiss();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Does nothing when no provider exists.
     */
    public void startLocation() {
        if (mILocation != null)
            mILocation.start();
    }

    public void stopLocation() {
        if (mILocation != null)
            mILocation.stop();
    }

    /**
     * Changes the zoom relative to the current level; for example, 1 from level 14 gives 15.
     */
    public void setCameraZoom(float zoomBy) {
        mAMap.setMapStatus(MapStatusUpdateFactory.zoomBy(zoomBy));
    }

    /**
     * Recentres the map on the point; a null point is ignored.
     */
    public void moveCamera(LatLng latLng) {
        if (latLng == null) {
            return;
        }
        mAMap.setMapStatus(MapStatusUpdateFactory.newLatLng(latLng));
    }

    /**
     * Fits the camera to the bounding box of all the points, with the same pixel padding on each
     * side; two points give the box that spans both. A null or empty list is ignored.
     */
    public void moveCamera(List<LatLng> points, int padding) {
        if (CollectionUtils.isNullOrEmptyList(points)) {
            return;
        }
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (LatLng latLng : points) {
            builder.include(latLng);
        }
        mAMap.setMapStatus(MapStatusUpdateFactory.newLatLngBounds(builder.build(), padding, padding, padding, padding));
    }

    /**
     * Draws a two-point line with its width given in dp. The points are set only when both ends
     * are non-null; otherwise the options are added with no points set.
     */
    public void drawLine(LatLng startLatLng, LatLng endLatLng, int color, int width, boolean dottedLine) {
        PolylineOptions polylineOptions = new PolylineOptions();
        if (startLatLng != null && endLatLng != null) {
            List<LatLng> points = new ArrayList<LatLng>();
            points.add(startLatLng);
            points.add(endLatLng);
            polylineOptions.points(points);
        }
        polylineOptions.color(color).width(Utils.dpToPx(width)).dottedLine(dottedLine);
        mAMap.addOverlay(polylineOptions);
    }

    /**
     * Draws one polyline through every point of lines, in list order, with its width given in dp.
     */
    public void drawLines(List<LatLng> lines, int color, int width, boolean dottedLine) {
        PolylineOptions polylineOptions = new PolylineOptions();
        if (lines != null) {
            polylineOptions.points(lines);
        }
        polylineOptions.color(color).width(Utils.dpToPx(width));
        mAMap.addOverlay(polylineOptions);
    }

    /**
     * Textures the line with arrowRes, or with the default arrow drawable when arrowRes is 0 (see
     * getBitmapDescriptor).
     */
    public void drawLineWithArrow(LatLng start, LatLng end, int color, int width, int arrowRes) {
        PolylineOptions polylineOptions = new PolylineOptions();
        if (start != null && end != null) {
            List<LatLng> points = new ArrayList<LatLng>();
            points.add(start);
            points.add(end);
            polylineOptions.points(points);
        }
        polylineOptions.color(color).width(Utils.dpToPx(width));
        polylineOptions.customTexture(getBitmapDescriptor(arrowRes));
        mAMap.addOverlay(polylineOptions);
    }

    public void drawMarker(LatLng latLng, @DrawableRes int markerRes, Object tag) {
        drawMarker(latLng, markerRes, tag, false);
    }

    /**
     * A markerRes of 0 or below falls back to the red pin, and a null latLng draws nothing. The
     * marker keeps the map's default anchor.
     */
    public void drawMarker(LatLng latLng, @DrawableRes int markerRes, Object tag, boolean draggable) {
        if (latLng == null) {
            return;
        }
        MarkerOptions markerOption = new MarkerOptions();
        markerOption.position(latLng);
        if(markerRes > 0){
            markerOption.icon(BitmapDescriptorFactory.fromResource(markerRes));
        }else{
            markerOption.icon(BitmapDescriptorFactory.fromResource(R.drawable.pin_red_mark));
        }
        markerOption.draggable(draggable);
        mAMap.addOverlay(markerOption);
    }

    /**
     * Works like the method above but sets the anchor (u, v) as fractions of the icon and a
     * z-index. zIndex is truncated to an int, so 2.7 becomes 2.
     */
    public void drawMarker(LatLng latLng, @DrawableRes int markerRes, Object tag,
                           float u, float v, float zIndex) {
        if (latLng == null) {
            return;
        }
        MarkerOptions markerOption = new MarkerOptions();
        markerOption.position(latLng);
        if(markerRes > 0){
            markerOption.icon(BitmapDescriptorFactory.fromResource(markerRes));
        }else{
            markerOption.icon(BitmapDescriptorFactory.fromResource(R.drawable.pin_red_mark));
        }
        markerOption.anchor(u,v);
        markerOption.zIndex((int) zIndex);
        mAMap.addOverlay(markerOption);
    }

    /**
     * Switches to the Baidu provider. The current provider is stopped first so that two providers
     * never report at the same time. The new one is not started here; callers follow with
     * startLocation.
     */
    private void setBDLocation() {
        mLocationType = 1;
        if (mChangeMapBtn != null) {
            mChangeMapBtn.setImageResource(R.drawable.change_img_baidu_selector);
        }
        if (mILocation != null) {
            mILocation.stop();
            mILocation = null;
        }
        mILocation = new OABDLocation();
        mILocation.setListener(this);
    }

    /**
     * Makes the same swap as setBDLocation, for type 2.
     */
    private void setAMapLocation() {
        mLocationType = 2;
        if (mChangeMapBtn != null) {
            mChangeMapBtn.setImageResource(R.drawable.change_img_gaode_selector);
        }
        if (mILocation != null) {
            mILocation.stop();
            mILocation = null;
        }
        mILocation = new OAAMapLocation();
        mILocation.setListener(this);
    }

    /**
     * Makes the same swap as setBDLocation, for type 4.
     */
    private void setTencentLocation() {
        mLocationType = 4;
        if (mChangeMapBtn != null) {
            mChangeMapBtn.setImageResource(R.drawable.change_img_tencent_selector);
        }
        if (mILocation != null) {
            mILocation.stop();
            mILocation = null;
        }
        mILocation = new OATencentLocation();
        mILocation.setListener(this);
    }

    public void setChangeMapBtnVisible(boolean b) {
        mChangeMapBtn.setVisibility(b ? VISIBLE : GONE);
    }

    public void setHelperBtnVisible(boolean b) {
        mHelperBtn.setVisibility(b ? VISIBLE : GONE);
    }

    public void setLocationBtnVisible(boolean b) {
        mLocationBtn.setVisibility(b ? VISIBLE : GONE);
    }

    /**
     * The map calls this once it has loaded; the call is passed on to the host's load listener if
     * one is set.
     */
    @Override
    public void onMapLoaded() {
        if (mOnMapLoadListener != null) mOnMapLoadListener.onMapLoad();
    }

    /**
     * The host must pass its lifecycle callbacks through these methods to the MapView.
     */
    public void onCreate(Bundle savedInstanceState) {
        if (mMapView != null) {
            mMapView.onCreate(mContext, savedInstanceState);
        }
    }

    public void onResume() {
        if (mMapView != null) {
            mMapView.onResume();
        }
    }

    public void onPause() {
        if (mMapView != null) {
            mMapView.onPause();
        }
    }

    public void onSaveInstanceSate(Bundle outState) {
        if (mMapView != null) {
            mMapView.onSaveInstanceState(outState);
        }
    }

    /**
     * Stops the provider and destroys the map, then drops the dialog references and the camera and
     * load listeners. The provider is stopped only while mMapView exists.
     */
    public void onDestory() {
        if (mMapView != null) {
            stopLocation();
            mMapView.onDestroy();
        }
        mHelpDialog = null;
        mChangeDialog = null;
        mOnMapCameraChangeListener = null;
        mOnMapLoadListener = null;
    }

    @Override
    public void onLocationStart() {

    }

    /**
     * The first non-null argument wins. Baidu and AMap coordinates are used directly, while a
     * Tencent fix is converted from the COMMON coordinate type into the Baidu map's coordinates.
     * The map is cleared first, so every overlay drawn earlier is removed; then a blue dot marks
     * the fix and the camera recentres. If all three arguments are null, the map is still cleared
     * and the host is still notified, but nothing is drawn or moved.
     */
    @Override
    public void onLocationChanged(BDLocation bdLocation, AMapLocation aMapLocation, TencentLocation tencentLocation) {
        LatLng latLng = null;
        if (bdLocation != null) {
            latLng = new LatLng(bdLocation.getLatitude(), bdLocation.getLongitude());
        } else if (aMapLocation != null) {
            latLng = new LatLng(aMapLocation.getLatitude(), aMapLocation.getLongitude());
        } else if (tencentLocation != null) {
            CoordinateConverter converter = new CoordinateConverter();
            converter.from(CoordinateConverter.CoordType.COMMON);
            converter.coord(new LatLng(tencentLocation.getLatitude(), tencentLocation.getLongitude()));
            latLng = converter.convert();
        }
        mAMap.clear();
        drawMarker(latLng, R.drawable.attend_blue_dot, null);
        moveCamera(latLng);
        if (mLocationListener != null) {
            mLocationListener.onLocationChanged(bdLocation, aMapLocation, tencentLocation);
        }
    }

    public void onLocationFinish() {

    }

    /**
     * Errors are only passed on to the host; the map is left unchanged.
     */
    @Override
    public void onErrorLocation(int errorCode, int errorType, String errorDesc) {
        if (mLocationListener != null) {
            mLocationListener.onErrorLocation(errorCode, errorType, errorDesc);
        }
    }

    /**
     * Returns false, so the click is not reported as consumed.
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        return false;
    }

    /**
     * The first call builds the dialog, shows it and then sets its content; later calls toggle it
     * between shown and hidden.
     */
    private void showHelperDialog() {
        if (mHelpDialog == null) {
            mHelpDialog = new CustomDialog(mContext);
            mHelpDialog.show();
            View view = LayoutInflater.from(mContext).inflate(R.layout.layout_dialog_location_failed_tips, null);
            mHelpDialog.setCustomView(view);
            view.findViewById(R.id.img_cancle).setOnClickListener(mOnSingleClickListener);
        } else if (mHelpDialog.isShowing()) {
            mHelpDialog.dismiss();
        } else {
            mHelpDialog.show();
        }
    }

    /**
     * Toggles the dialog in the same way as the help dialog, reusing mChangeMapView. Afterwards,
     * even when the dialog is being dismissed, the icon of the saved type gets the highlight
     * background and the other two lose theirs; an unknown type leaves the backgrounds unchanged.
     */
    private void showChangeDialog() {
        if (mChangeDialog == null) {
            mChangeDialog = new CustomDialog(mContext);
            mChangeDialog.show();
            mChangeDialog.setCustomView(mChangeMapView);
            mChangeMapView.findViewById(R.id.img_cancle).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    mChangeDialog.dismiss();
                }
            });
        } else if (mChangeDialog.isShowing()) {
            mChangeDialog.dismiss();
        } else {
            mChangeDialog.show();
        }
        int type = ODPreferences.getDefaultSelectedType();
        if (mBDMapImg != null && mAMapImg != null && mTencentMapImg != null) {
            if (type == 1) {
                mBDMapImg.setBackgroundResource(R.drawable.location_icon_bg);
                mAMapImg.setBackgroundDrawable(null);
                mTencentMapImg.setBackgroundDrawable(null);
            } else if (type == 2) {
                mAMapImg.setBackgroundResource(R.drawable.location_icon_bg);
                mBDMapImg.setBackgroundDrawable(null);
                mTencentMapImg.setBackgroundDrawable(null);
            } else if (type == 4) {
                mTencentMapImg.setBackgroundResource(R.drawable.location_icon_bg);
                mAMapImg.setBackgroundDrawable(null);
                mBDMapImg.setBackgroundDrawable(null);
            }
        }
    }

    /**
     * A value of 0 means no resource, so the default arrow drawable is used.
     */
    public BitmapDescriptor getBitmapDescriptor(@DrawableRes int res) {
        if (res != 0) {
            return BitmapDescriptorFactory.fromResource(res);
        }
        return BitmapDescriptorFactory.fromResource(R.drawable.od_ic_map_field_arrow);
    }

    public void setDraggable(boolean draggable){
        mDraggable = draggable;
    }

    /**
     * Returns 1, 2 or 4 as listed in the field comment, or 0 if no provider was ever chosen.
     */
    public int getLocationType() {
        return mLocationType;
    }

    public BaiduMap getAMap() {
        return mAMap;
    }

    public void setLocationListener(OnMapLocationListener listener) {
        mLocationListener = listener;
    }

    public void setOnMapCameraChangeListener(OnMapCameraChangeListener listener) {
        mOnMapCameraChangeListener = listener;
    }

    public void setOnMapLoadListener(OnMapLoadListener listener) {
        mOnMapLoadListener = listener;
    }

    /**
     * Fired from onMapLoaded.
     */
    public interface OnMapLoadListener {
        void onMapLoad();
    }

    /**
     * onCameraChange fires repeatedly during a move and onCameraChangeFinish fires once at its
     * end; both receive the map centre.
     */
    public interface OnMapCameraChangeListener {
        void onCameraChange(LatLng latLng);
        void onCameraChangeFinish(LatLng latLng);
    }
}
