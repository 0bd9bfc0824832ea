// Stand-in for the Baidu Map SDK (com.baidu.mapapi), which no registry serves at this API (native libraries).
// A view (inflated from layout XML) that draws no tiles, only the markers of its BaiduMap; a tap on a marker goes
// to the map's marker click listener, other taps to the view's click listener.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {
    private final BaiduMap mMap = new BaiduMap(this);
    private final Paint mLocationPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean mResumed = true;
    private boolean mDestroyed;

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
        mLocationPaint.setColor(Color.argb(0x80, 0x33, 0x99, 0xff));
    }

    public BaiduMap getMap() {
        return mMap;
    }

    public void onResume() {
        mResumed = true;
        invalidate();
    }

    public void onPause() {
        mResumed = false;
    }

    public void onDestroy() {
        mDestroyed = true;
        mMap.clear();
        mMap.setOnMarkerClickListener(null);
    }

    /** The map takes every gesture that starts on it, as a map that pans would. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mDestroyed && event.getActionMasked() == MotionEvent.ACTION_UP) {
            float slop = 24 * getResources().getDisplayMetrics().density;
            if (mMap.onTap(event.getX(), event.getY(), slop)) {
                setPressed(false);
                return true;
            }
        }
        boolean handled = super.onTouchEvent(event);
        return handled || (!mDestroyed && event.getActionMasked() == MotionEvent.ACTION_DOWN);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mDestroyed || !mResumed) {
            return;
        }
        Projection projection = mMap.getProjection();
        MyLocationData location = mMap.myLocationData();
        if (location != null) {
            Point p = projection.toScreenLocation(new com.baidu.mapapi.model.LatLng(location.latitude, location.longitude));
            // The device position shows as one fixed 8 dp circle in this stub, and the accuracy
            // and direction of the MyLocationData are ignored. The Baidu SDK instead sizes an
            // accuracy circle from the accuracy and turns its location marker to the direction.
            canvas.drawCircle(p.x, p.y, 8 * getResources().getDisplayMetrics().density, mLocationPaint);
        }
        for (Overlay overlay : mMap.overlays()) {
            if (!(overlay instanceof Marker)) {
                continue;
            }
            Marker marker = (Marker) overlay;
            if (marker.mIcon == null || marker.mIcon.mRecycled || marker.mPosition == null) {
                continue;
            }
            Drawable icon;
            try {
                icon = getResources().getDrawable(marker.mIcon.mResId, getContext().getTheme());
            } catch (Exception e) {
                continue;
            }
            if (icon == null) {
                continue;
            }
            Point p = projection.toScreenLocation(marker.mPosition);
            int w = Math.max(icon.getIntrinsicWidth(), 1);
            int h = Math.max(icon.getIntrinsicHeight(), 1);
            icon.setBounds(p.x - w / 2, p.y - h, p.x + w / 2, p.y);
            icon.draw(canvas);
        }
    }
}
