// Stand-in for AMap map SDK's com.amap.api.maps.TextureMapView (the SDK is native, not served): a plain view holding an AMap.
// It draws the map's markers on a plain background round the camera's centre (about 2^(18-zoom) m a pixel) and
// turns a tap on a marker into a marker click.
package com.amap.api.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;

import java.util.List;

public class TextureMapView extends FrameLayout {

    private final AMap map = new AMap(this);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public TextureMapView(Context context) {
        super(context);
        setWillNotDraw(false);
    }

    public TextureMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    public TextureMapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setWillNotDraw(false);
    }

    public AMap getMap() {
        return map;
    }

    /**
     * Empty in this stub, as are onResume, onPause and onSaveInstanceState; in the AMap SDK these
     * calls create, resume, pause and save the native map.
     */
    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    /**
     * Only clears the markers here; the SDK's onDestroy releases the map itself.
     */
    public void onDestroy() {
        map.clear();
    }

    private PointF toScreen(LatLng p) {
        double perPixel = Math.pow(2, 18 - map.getCameraZoom());
        LatLng t = map.getCameraTarget();
        double dx = (p.longitude - t.longitude) * 111320.0 * Math.cos(Math.toRadians(t.latitude)) / perPixel;
        double dy = (p.latitude - t.latitude) * 111320.0 / perPixel;
        return new PointF((float) (getWidth() / 2.0 + dx), (float) (getHeight() / 2.0 - dy));
    }

    private Drawable drawable(BitmapDescriptor icon) {
        if (icon == null || icon.getResourceId() == 0) {
            return null;
        }
        try {
            return getContext().getResources().getDrawable(icon.getResourceId(), getContext().getTheme());
        } catch (RuntimeException e) {
            return null;
        }
    }

    private float[] bounds(Marker marker) {
        BitmapDescriptor icon = marker.getIcon();
        int fallback = Math.round(24 * getResources().getDisplayMetrics().density);
        int w = fallback;
        int h = fallback;
        if (icon != null && icon.getBitmap() != null) {
            w = icon.getBitmap().getWidth();
            h = icon.getBitmap().getHeight();
        } else {
            Drawable d = drawable(icon);
            if (d != null && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
                w = d.getIntrinsicWidth();
                h = d.getIntrinsicHeight();
            }
        }
        PointF p = toScreen(marker.getPosition());
        float left = p.x - w * marker.getAnchorU();
        float top = p.y - h * marker.getAnchorV();
        return new float[]{left, top, left + w, top + h};
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(0xFFF5F3F0);
        for (Marker marker : map.markers()) {
            if (!marker.isVisible() || marker.getPosition() == null) {
                continue;
            }
            float[] b = bounds(marker);
            BitmapDescriptor icon = marker.getIcon();
            if (icon != null && icon.getBitmap() != null) {
                canvas.drawBitmap(icon.getBitmap(), b[0], b[1], null);
                continue;
            }
            Drawable d = drawable(icon);
            if (d != null) {
                d.setBounds((int) b[0], (int) b[1], (int) b[2], (int) b[3]);
                d.draw(canvas);
            } else {
                paint.setColor(0xFF1E88E5);
                canvas.drawCircle((b[0] + b[2]) / 2, (b[1] + b[3]) / 2, (b[2] - b[0]) / 2, paint);
            }
        }
    }

    /**
     * Every touch goes to the map's touch handling and is consumed, and an up event clicks the top
     * marker under it; unlike the SDK, no gesture pans or zooms the map.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        map.touched(event);
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            List<Marker> markers = map.markers();
            for (int i = markers.size() - 1; i >= 0; i--) {
                Marker marker = markers.get(i);
                if (!marker.isVisible() || marker.getPosition() == null) {
                    continue;
                }
                float[] b = bounds(marker);
                if (event.getX() >= b[0] && event.getX() <= b[2] && event.getY() >= b[1] && event.getY() <= b[3]) {
                    map.markerClicked(marker);
                    break;
                }
            }
        }
        return true;
    }
}
