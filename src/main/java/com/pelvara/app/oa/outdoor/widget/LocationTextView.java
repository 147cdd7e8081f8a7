/*
 * Resolves the device's current address and shows it as this text view's text. startLocation
 * registers the view as the listener of a lazily created LocationChange. The outcome arrives in
 * onLocationChanged or onErrorLocation, and start, POI and finish events are forwarded to an
 * optional LocationCallBack. The OutdoorConfig is read once, at construction; when it forbids
 * root, no location is started and fixed strings are reported instead. A successful fix stops
 * location updates, and onDestory releases the LocationChange.
 */
package com.pelvara.app.oa.outdoor.widget;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.amap.api.location.AMapLocation;
import com.baidu.location.BDLocation;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.outdoor.model.OutdoorConfig;
import com.pelvara.app.oa.outdoor.model.PoiData;
import com.pelvara.app.oa.outdoor.moudle.fieldlocation.location.impl.OnMapLocationListener;
import com.pelvara.app.oa.outdoor.moudle.fieldlocation.location.util.LocationChange;
import com.pelvara.app.oa.outdoor.moudle.fieldlocation.util.ApplicationPermissionUtil;
import com.pelvara.app.oa.outdoor.util.ODPreferences;
import com.pelvara.app.oa.outdoor.util.PoiUtils;
import com.pelvara.lib.sdk.log.PelvaraLog;
import com.tencent.map.geolocation.TencentLocation;

/**
 * Description : 根据用户定位位置显示当前位置字符串
 */
public class LocationTextView extends AppCompatTextView implements OnMapLocationListener {

    private Context mContext;
    /**
     * Read only once, in the constructor, so preference changes made later do not reach an
     * existing instance.
     */
    private OutdoorConfig mOutdoorConfig;
    private LocationCallBack mLocationCallBack;
    /**
     * When true, a found address is not written to the text, but the no-location text is still
     * shown on failure.
     */
    private boolean ifNotUpdateSite = false;

    private LocationChange mLocationChange;
    public interface LocationCallBack {
        void onLocationStart();

        void onPoiReceived(PoiData odAddressInfo);

        void onLocationFinish();

    }

    public void setIfNotUpdateSite(boolean ifNotUpdateSite) {
        this.ifNotUpdateSite = ifNotUpdateSite;
    }

    public LocationTextView(Context context) {
        this(context, null);
    }

    public LocationTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LocationTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
        mOutdoorConfig = ODPreferences.getOutdoorConfig();
    }

    /**
     * 开始定位.
     */
    public void startLocation() {
        // The context must be an Activity; otherwise the cast throws and the catch reports
        // onLocationFinish. Without location permission nothing starts and no callback fires. A
        // null config counts as root allowed.
        try {


            // Created once and reused by later calls; the listener is set again on every call.
            if (mLocationChange == null) {
                mLocationChange = new LocationChange();
            }
            mLocationChange.setListener(this);
            // The root check runs before the permission check. When OutdoorConfig.isAllowRoot
            // rejects the config value, the callback receives the forbid string as both title and
            // detail, followed by onLocationFinish.
            if (mOutdoorConfig != null && !OutdoorConfig.isAllowRoot(mOutdoorConfig.allowRoot)) {
                setText(R.string.outside_root_text);
                if (mLocationCallBack != null) {
                    PoiData data = new PoiData();
                    data.addressTitle = mContext.getString(R.string.outside_root_forbid_text);
                    data.addressDetail = mContext.getString(R.string.outside_root_forbid_text);
                    mLocationCallBack.onPoiReceived(data);
                    mLocationCallBack.onLocationFinish();
                }
                return;
            }
            ApplicationPermissionUtil applicationPermissionUtil =new ApplicationPermissionUtil(((Activity)mContext));
            if(applicationPermissionUtil.hasLocationPermission()){
                mLocationChange.start();
            }


        } catch (Exception e) {
            String message = e.getMessage();
            PelvaraLog.error("LocationActivity", message + "");
            if (mLocationCallBack != null) {
                mLocationCallBack.onLocationFinish();
            }
            e.printStackTrace();
        }

    }

    public void onDestory() {
        if (mLocationChange != null)
            mLocationChange.release();
    }

    public void setLocationCallBack(LocationCallBack locationCallBack) {
        this.mLocationCallBack = locationCallBack;
    }


    /**
     * Providers are tried in a fixed order: Baidu, then AMap, then Tencent. If both bdLocation and
     * aMapLocation are non-null, the Baidu address and PoiUtils.fromBaiduLocation are used. Here
     * onLocationFinish fires before onPoiReceived, which is the reverse of the root-forbidden
     * path.
     */
    @Override
    public void onLocationChanged(BDLocation bdLocation, AMapLocation aMapLocation, TencentLocation tencentLocation) {
        String address = "";
        if (mLocationCallBack != null) {
            mLocationCallBack.onLocationFinish();
        }
        if(bdLocation!=null){
            address = bdLocation.getAddrStr();
        }else if(aMapLocation!=null){
            address = aMapLocation.getAddress();
        }else if(tencentLocation!=null){
            address = tencentLocation.getAddress();
        }
        // An empty address, including the case where all three locations are null, shows the
        // no-location text. When all three are null, onPoiReceived is not called at all.
        if (!TextUtils.isEmpty(address)) {
            if (!ifNotUpdateSite)
                setText(address);
        } else {
            setText(R.string.od_out_door_no_location);
        }

        if (mLocationCallBack != null) {
            if(bdLocation!=null){
                mLocationCallBack.onPoiReceived(PoiUtils.fromBaiduLocation(bdLocation));
            }else if(aMapLocation!=null){
                mLocationCallBack.onPoiReceived(PoiUtils.fromAMapLocation(aMapLocation));
            }else if(tencentLocation!=null){
                mLocationCallBack.onPoiReceived(PoiUtils.fromTencentLocation(tencentLocation));
            }
        }
        // Stopping after the first result makes each startLocation call deliver one fix.
        // mLocationChange is non-null here because the listener is only attached after it is
        // created.
        mLocationChange.stop();
    }

    @Override
    public void onErrorLocation(int errorType, int errorCode, String errorDesc) {
        if (mLocationCallBack != null) {
            mLocationCallBack.onLocationFinish();
        }
        setText(R.string.od_out_door_no_location);
    }

    @Override
    public void onLocationStart() {
        if (mLocationCallBack != null) {
            mLocationCallBack.onLocationStart();
        }
    }

    public void onLocationFinish() {
        if (mLocationCallBack != null) {
            mLocationCallBack.onLocationFinish();
        }
    }

}
