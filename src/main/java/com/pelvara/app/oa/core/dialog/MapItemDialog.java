/*
 * Builds a view listing the map apps installed on the device, each found by package name, as
 * radio-button rows. Picking a row checks its radio, calls the matching OnMapSelectedListener
 * method and dismisses the dialog. If none of the three is installed, a download button opens a
 * web page with ACTION_VIEW instead. The class never calls setView, so callers must call
 * createView and put the returned view into the dialog. Tapping a map row with no listener set
 * throws IllegalStateException. The radio fields are assigned in createView, so checkRadio works
 * only after it.
 */
package com.pelvara.app.oa.core.dialog;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;

import com.pelvara.app.oa.R;
import com.pelvara.lib.sdk.log.PelvaraLog;

public class MapItemDialog extends AlertDialog {

    private OnMapSelectedListener listener;

    private RadioButton baiduRadio;
    private RadioButton gaodeRadio;
    private RadioButton tencentRadio;

    public MapItemDialog(Context context) {
        super(context);
    }

    public void setOnMapSelectedListener(OnMapSelectedListener listener) {
        this.listener = listener;
    }

    public View createView() {
        View root = LayoutInflater.from(getContext()).inflate(R.layout.layout_map_item, null, false);

        View baiduItem = root.findViewById(R.id.baidu_item);
        View gaodeItem = root.findViewById(R.id.gaode_item);
        View tencentItem = root.findViewById(R.id.tencent_item);
        baiduRadio = (RadioButton) root.findViewById(R.id.bd_rbtn);
        gaodeRadio = (RadioButton) root.findViewById(R.id.gd_rbtn);
        tencentRadio = (RadioButton) root.findViewById(R.id.ten_rbtn);
        // bit flags of installed map apps: 4 = Baidu, 2 = Gaode, 1 = Tencent
        int state = 0;
        // Example: if only the second and third apps are installed, state is 2 | 1 = 3, so the
        // first item is hidden and checkDefaultRadio checks index 1.
        if (isMapInstalled("com.baidu.BaiduMap")) {
            state |= 4;
        }
        if (isMapInstalled("com.autonavi.minimap")) {
            state |= 2;
        }
        if (isMapInstalled("com.tencent.map")) {
            state |= 1;
        }

        // With bit 4 set, the download button is hidden and the radio is shown. The click handler
        // goes on the whole root view as well as the radio, so a tap on root that no other
        // clickable child takes selects this map.
        if ((state & 4) == 4) {
            root.findViewById(R.id.btn).setVisibility(View.GONE);
            root.findViewById(R.id.bd_rbtn).setVisibility(View.VISIBLE);
            View.OnClickListener clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PelvaraLog.debug("map---->", "go to Baidu map...");
                    checkRadio(0);
                    if (listener == null) {
                        throw new IllegalStateException("listener must be set");
                    }
                    listener.onBaiduMapSelected();
                    dismiss();
                }
            };
            root.setOnClickListener(clickListener);
            root.findViewById(R.id.bd_rbtn).setOnClickListener(clickListener);
        } else {
            baiduItem.setVisibility(View.GONE);
        }

        if ((state & 2) == 2) {
            // This item is made visible explicitly when bit 2 is set.
            gaodeItem.setVisibility(View.VISIBLE);
            View.OnClickListener clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    checkRadio(1);
                    PelvaraLog.debug("map---->", "go to Gaode map...");
                    if (listener == null) {
                        throw new IllegalStateException("listener must be set");
                    }
                    listener.onGaodeMapSelected();
                    dismiss();
                }
            };
            gaodeItem.setOnClickListener(clickListener);
            root.findViewById(R.id.gd_rbtn).setOnClickListener(clickListener);
        } else {
            gaodeItem.setVisibility(View.GONE);
        }

        if ((state & 1) == 1) {
            View.OnClickListener clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PelvaraLog.debug("map---->", "go to Tencent map...");
                    checkRadio(2);
                    if (listener == null) {
                        throw new IllegalStateException("listener must be set");
                    }
                    listener.onTencentMapSelected();
                    dismiss();
                }
            };
            tencentItem.setOnClickListener(clickListener);
            root.findViewById(R.id.ten_rbtn).setOnClickListener(clickListener);
        } else {
            tencentItem.setVisibility(View.GONE);
        }

        // No map app is installed: the first item is reused as a download entry, with its radio
        // hidden and the button shown. Both root and button open the download page.
        if (state == 0) {
            baiduItem.setVisibility(View.VISIBLE);
            root.findViewById(R.id.btn).setVisibility(View.VISIBLE);
            root.findViewById(R.id.bd_rbtn).setVisibility(View.GONE);
            View.OnClickListener clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PelvaraLog.debug("map---->", "download baidu map...");
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    // startActivity throws ActivityNotFoundException if no app on the device can
                    // open http links.
                    intent.setData(Uri.parse("http://map.baidu.com/maps/download/index.php?app=map&qudao=YOUR_CHANNEL_ID"));
                    getContext().startActivity(intent);
                    dismiss();
                }
            };
            root.setOnClickListener(clickListener);
            root.findViewById(R.id.btn).setOnClickListener(clickListener);
        }

        // Preselects by priority: bit 4, then bit 2, then bit 1; state 0 leaves every radio
        // unchecked.
        checkDefaultRadio(state);

        return root;
    }

    /**
     * Indexes 0, 1 and 2 match bits 4, 2 and 1. All three radios are cleared first, so an index
     * outside 0 to 2 leaves none checked.
     */
    private void checkRadio(int index) {
        baiduRadio.setChecked(false);
        gaodeRadio.setChecked(false);
        tencentRadio.setChecked(false);

        switch (index) {
            case 0:
                baiduRadio.setChecked(true);
                break;
            case 1:
                gaodeRadio.setChecked(true);
                break;
            case 2:
                tencentRadio.setChecked(true);
                break;
        }
    }

    private void checkDefaultRadio(int state) {
        if ((state & 4) == 4) {
            checkRadio(0);
            return;
        }

        if ((state & 2) == 2) {
            checkRadio(1);
            return;
        }

        if ((state & 1) == 1) {
            checkRadio(2);
        }
    }

    private boolean isMapInstalled(String packageName) {
        PackageInfo packageInfo= null;
        try {
            // getPackageInfo throws NameNotFoundException for a package that is not installed. It
            // is caught and logged, packageInfo stays null, and the method returns false.
            packageInfo = getContext().getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            PelvaraLog.warn("map", "package " + packageName + " NOT found. this is NOT an error, ignore it", e);
        }
        if(packageInfo !=null){
            PelvaraLog.debug("map", packageInfo.packageName);
            return true;
        }else {
            PelvaraLog.debug("map", packageName + " NOT found");
            return false;
        }
    }

    public interface OnMapSelectedListener {
        void onBaiduMapSelected();

        void onGaodeMapSelected();

        void onTencentMapSelected();
    }
}
