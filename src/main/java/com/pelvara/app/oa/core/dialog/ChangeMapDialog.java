/*
 * Shows three map-choice icons and a cancel icon in a full-width, centered dialog. The chosen map
 * is kept as the int code 1, 2 or 4 in mapType, and the matching icon is highlighted. Tapping a
 * map icon sets mapType, logs a tracking event, redraws the highlight and passes the view and code
 * to the listener; cancel only dismisses. setMapType may be called before onCreate: the icon views
 * are null until then, and bindViews applies the stored code once they exist.
 */
package com.pelvara.app.oa.core.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.pelvara.app.oa.R;
import com.pelvara.lib.statistic.PelvaraAgent;

public class ChangeMapDialog extends Dialog implements View.OnClickListener {

    private OnItemClickListener listener;
    private ImageView baiduIcon;
    private ImageView gaodeIcon;
    private ImageView tencentIcon;
    private ImageView cancelIcon;
    /**
     * Defaults to 1, the code of the img_baidu icon; the three-argument constructor replaces it.
     */
    private int mapType = 1;

    public ChangeMapDialog(Context context, OnItemClickListener listener) {
        super(context, R.style.Theme_at_her);
        this.listener = listener;
    }

    public ChangeMapDialog(Context context, OnItemClickListener listener, int type) {
        super(context, R.style.Theme_at_her);
        this.listener = listener;
        this.mapType = type;
    }

    @Override
    public void onClick(View v) {
        // Icon ids map to codes 1, 2 and 4. Cancel returns before the listener call, so the
        // listener hears only map choices.
        switch (v.getId()) {
            case R.id.img_baidu:
                mapType = 1;
                PelvaraAgent.trackEvent("");
                break;
            case R.id.img_gaode:
                mapType = 2;
                PelvaraAgent.trackEvent("");
                break;
            case R.id.img_tencent:
                mapType = 4;
                PelvaraAgent.trackEvent("");
                break;
            case R.id.img_cancle:
                ChangeMapDialog.this.dismiss();
                return;
        }
        updateSelection();
        // The listener is called without a null check, so both constructors need a non-null
        // listener.
        listener.onItemClick(v, mapType);
    }

    /**
     * 地图切换
     */
    public void setMapType(int type) {
        mapType = type;
        updateSelection();
    }

    /**
     * 更新地图选项
     */
    private void updateSelection() {
        clearSelection();
        switch (mapType) {
            case 1:
                setIconBackground(baiduIcon, R.drawable.location_icon_bg);
                break;
            case 2:
                setIconBackground(gaodeIcon, R.drawable.location_icon_bg);
                break;
            case 4:
                setIconBackground(tencentIcon, R.drawable.location_icon_bg);
                break;
        }
    }

    private void setIconBackground(ImageView icon, int resid) {
        // The null check lets setMapType run before onCreate, while the icon fields are still
        // unset.
        if (icon != null) {
            icon.setBackgroundResource(resid);
        }
    }

    private void clearSelection() {
        setIconBackground(baiduIcon, android.R.color.transparent);
        setIconBackground(gaodeIcon, android.R.color.transparent);
        setIconBackground(tencentIcon, android.R.color.transparent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.change_mapview_dialog_layout);
        Window window = this.getWindow();
        window.setWindowAnimations(R.style.Theme_animation);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.gravity = Gravity.CENTER;
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(layoutParams);
        bindViews();
        bindListeners();
    }

    private void bindViews() {
        baiduIcon = (ImageView) findViewById(R.id.img_baidu);
        gaodeIcon = (ImageView) findViewById(R.id.img_gaode);
        tencentIcon = (ImageView) findViewById(R.id.img_tencent);
        cancelIcon = (ImageView) findViewById(R.id.img_cancle);
        // Reapplies the code from the constructor or from an earlier setMapType, now that the
        // views exist.
        setMapType(mapType);
    }

    private void bindListeners() {
        // Must run after bindViews; before it, these fields are null.
        baiduIcon.setOnClickListener(this);
        gaodeIcon.setOnClickListener(this);
        tencentIcon.setOnClickListener(this);
        cancelIcon.setOnClickListener(this);
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int type);
    }
}
