// Stand-in for Baidu Map SDK's com.baidu.mapapi.map.MapView (the SDK is native, not served): a plain view holding a BaiduMap. It
// draws the map's circles, lines, markers and info window on a plain background around the camera's centre,
// turns a drag into a camera move and a tap into a marker click.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.baidu.mapapi.model.LatLng;

import java.util.List;

public class MapView extends FrameLayout {

    private static final int BACKGROUND = 0xFFF5F3F0;

    private final BaiduMap map = new BaiduMap(this);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private View infoWindowView;
    private float downX;
    private float downY;
    private float lastX;
    private float lastY;
    private boolean dragging;

    public MapView(Context context) {
        super(context);
        init();
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setWillNotDraw(false);
        setClickable(true);
    }

    public BaiduMap getMap() {
        return map;
    }

    /**
     * This and the next three lifecycle methods have empty bodies in this stub, whereas the SDK's
     * MapView uses them to drive its native map rendering and state.
     */
    public void onCreate(Context context, Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onDestroy() {
        map.clear();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (changed) {
            map.resized();
        }
        placeInfoWindowView();
        if (getWidth() > 0 && getHeight() > 0) {
            map.loaded();
        }
    }

    void showInfoWindow(InfoWindow infoWindow) {
        if (infoWindowView != null) {
            removeView(infoWindowView);
            infoWindowView = null;
        }
        if (infoWindow != null && infoWindow.view != null) {
            infoWindowView = infoWindow.view;
            if (infoWindowView.getParent() == null) {
                addView(infoWindowView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            }
        }
        invalidate();
    }

    private void placeInfoWindowView() {
        InfoWindow infoWindow = map.infoWindow();
        if (infoWindowView == null || infoWindow == null) {
            return;
        }
        Point p = map.toScreenLocation(infoWindow.position);
        infoWindowView.setTranslationX(p.x - infoWindowView.getWidth() / 2f - infoWindowView.getLeft());
        infoWindowView.setTranslationY(p.y - infoWindow.yOffset - infoWindowView.getHeight() - infoWindowView.getTop());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Only a flat colour goes under the overlays, with no tiles, roads or labels, unlike the
        // SDK's MapView, which renders the base map here.
        canvas.drawColor(BACKGROUND);
        // Circles and lines are drawn first and then markers, each in list order, and zIndex is
        // never read, unlike the SDK, which stacks overlays by zIndex.
        for (Overlay overlay : map.overlays()) {
            if (!overlay.visible) {
                continue;
            }
            if (overlay instanceof Circle) {
                drawCircle(canvas, (Circle) overlay);
            } else if (overlay instanceof Polyline) {
                drawPolyline(canvas, (Polyline) overlay);
            }
        }
        for (Overlay overlay : map.overlays()) {
            if (overlay.visible && overlay instanceof Marker) {
                Marker marker = (Marker) overlay;
                drawImage(canvas, marker.icon, markerPoint(marker), marker.anchorX, marker.anchorY);
            }
        }
        InfoWindow infoWindow = map.infoWindow();
        if (infoWindow != null && infoWindow.bitmapDescriptor != null) {
            Point p = map.toScreenLocation(infoWindow.position);
            p.y -= infoWindow.yOffset;
            drawImage(canvas, infoWindow.bitmapDescriptor, p, 0.5f, 1f);
        }
        placeInfoWindowView();
    }

    private Point markerPoint(Marker marker) {
        return marker.fixedScreenPosition != null ? new Point(marker.fixedScreenPosition) : map.toScreenLocation(marker.position);
    }

    private void drawCircle(Canvas canvas, Circle circle) {
        Point c = map.toScreenLocation(circle.center);
        float r = (float) (circle.radius / MapStatus.metersPerPixel(map.getMapStatus().zoom));
        paint.setPathEffect(null);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(circle.fillColor);
        canvas.drawCircle(c.x, c.y, r, paint);
        if (circle.stroke != null) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(circle.stroke.strokeWidth);
            paint.setColor(circle.stroke.color);
            canvas.drawCircle(c.x, c.y, r, paint);
        }
    }

    /**
     * The polyline's customTexture is ignored, so every line comes out in its plain colour, unlike
     * the SDK, which paints the texture along the line.
     */
    private void drawPolyline(Canvas canvas, Polyline line) {
        List<LatLng> points = line.points;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(line.width);
        paint.setColor(line.color);
        paint.setPathEffect(line.dottedLine ? new DashPathEffect(new float[]{line.width * 2f, line.width * 2f}, 0) : null);
        for (int i = 1; i < points.size(); i++) {
            Point a = map.toScreenLocation(points.get(i - 1));
            Point b = map.toScreenLocation(points.get(i));
            canvas.drawLine(a.x, a.y, b.x, b.y, paint);
        }
        paint.setPathEffect(null);
    }

    private void drawImage(Canvas canvas, BitmapDescriptor icon, Point p, float anchorX, float anchorY) {
        int[] size = imageSize(icon);
        int left = Math.round(p.x - size[0] * anchorX);
        int top = Math.round(p.y - size[1] * anchorY);
        if (icon != null && icon.bitmap != null && !icon.bitmap.isRecycled()) {
            canvas.drawBitmap(icon.bitmap, left, top, null);
            return;
        }
        Drawable drawable = drawable(icon);
        if (drawable != null) {
            drawable.setBounds(left, top, left + size[0], top + size[1]);
            drawable.draw(canvas);
        } else {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(0xFFE53935);
            canvas.drawCircle(p.x, p.y - size[1] * (anchorY - 0.5f), size[0] / 2f, paint);
        }
    }

    private Drawable drawable(BitmapDescriptor icon) {
        if (icon == null || icon.resourceId == 0) {
            return null;
        }
        try {
            return getContext().getResources().getDrawable(icon.resourceId, getContext().getTheme());
        } catch (RuntimeException e) {
            return null;
        }
    }

    private int[] imageSize(BitmapDescriptor icon) {
        if (icon != null && icon.bitmap != null && !icon.bitmap.isRecycled()) {
            return new int[]{icon.bitmap.getWidth(), icon.bitmap.getHeight()};
        }
        Drawable drawable = drawable(icon);
        int w = drawable != null ? drawable.getIntrinsicWidth() : -1;
        int h = drawable != null ? drawable.getIntrinsicHeight() : -1;
        int fallback = Math.round(24 * getResources().getDisplayMetrics().density);
        return new int[]{w > 0 ? w : fallback, h > 0 ? h : fallback};
    }

    /** Whether the view point (x, y) falls on the marker's image. */
    boolean hits(Marker marker, float x, float y) {
        Point p = markerPoint(marker);
        int[] size = imageSize(marker.icon);
        float left = p.x - size[0] * marker.anchorX;
        float top = p.y - size[1] * marker.anchorY;
        return x >= left && x <= left + size[0] && y >= top && y <= top + size[1];
    }

    Bitmap drawToBitmap() {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, getWidth()), Math.max(1, getHeight()), Bitmap.Config.ARGB_8888);
        draw(new Canvas(bitmap));
        return bitmap;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        map.touched(event);
        float slop = 8 * getResources().getDisplayMetrics().density;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = event.getX();
                downY = lastY = event.getY();
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.hypot(event.getX() - downX, event.getY() - downY) > slop) {
                    dragging = true;
                }
                if (dragging) {
                    LatLng from = map.fromScreenLocation(lastX, lastY);
                    LatLng to = map.fromScreenLocation(event.getX(), event.getY());
                    LatLng target = map.getMapStatus().target;
                    LatLng moved = new LatLng(target.latitude + from.latitude - to.latitude,
                            target.longitude + from.longitude - to.longitude);
                    map.changeStatus(BaiduMap.statusFor(moved, map.getMapStatus().zoom, getWidth(), getHeight()),
                            BaiduMap.OnMapStatusChangeListener.REASON_GESTURE);
                }
                lastX = event.getX();
                lastY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
                if (!dragging) {
                    if (!map.tapped(event.getX(), event.getY())) {
                        performClick();
                    }
                }
                dragging = false;
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
