// Stand-in for the Baidu Map SDK (com.baidu.mapapi), which no registry serves at this API (it needs native libraries): the map of a MapView: its centre and zoom, the overlays it was given and the device position.
package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
    static final float MIN_ZOOM = 3f;
    static final float MAX_ZOOM = 19f;

    private final MapView mView;
    private final List<Overlay> mOverlays = new ArrayList<Overlay>();
    private OnMarkerClickListener mOnMarkerClickListener;
    private MyLocationData mMyLocationData;
    LatLng mTarget = new LatLng(39.914935, 116.403119);
    float mZoom = 12f;

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    BaiduMap(MapView view) {
        mView = view;
    }

    public void setMapStatus(MapStatusUpdate update) {
        if (update == null) {
            return;
        }
        if (update.mBounds != null) {
            mZoom = zoomFor(update.mBounds);
        } else if (!Float.isNaN(update.mZoom)) {
            mZoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, update.mZoom));
        }
        if (update.mTarget != null) {
            mTarget = update.mTarget;
        }
        invalidate();
    }

    /** No animation here: the change is applied at once. */
    public void animateMapStatus(MapStatusUpdate update) {
        setMapStatus(update);
    }

    public Overlay addOverlay(OverlayOptions options) {
        Overlay overlay = options.createOverlay();
        overlay.mMap = this;
        synchronized (mOverlays) {
            mOverlays.add(overlay);
        }
        invalidate();
        return overlay;
    }

    void removeOverlay(Overlay overlay) {
        synchronized (mOverlays) {
            mOverlays.remove(overlay);
        }
        overlay.mMap = null;
        invalidate();
    }

    public void clear() {
        synchronized (mOverlays) {
            for (Overlay overlay : mOverlays) {
                overlay.mMap = null;
            }
            mOverlays.clear();
        }
        invalidate();
    }

    /** This map shows no info windows, so there is none to hide. */
    public void hideInfoWindow() {
        invalidate();
    }

    public Projection getProjection() {
        return new Projection(this);
    }

    public void setMyLocationData(MyLocationData data) {
        mMyLocationData = data;
        invalidate();
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        mOnMarkerClickListener = listener;
    }

    /** Overlays in drawing order (lower z-index first). */
    List<Overlay> overlays() {
        List<Overlay> copy;
        synchronized (mOverlays) {
            copy = new ArrayList<Overlay>(mOverlays);
        }
        java.util.Collections.sort(copy, new java.util.Comparator<Overlay>() {
            @Override
            public int compare(Overlay a, Overlay b) {
                return a.mZIndex < b.mZIndex ? -1 : (a.mZIndex == b.mZIndex ? 0 : 1);
            }
        });
        return copy;
    }

    MyLocationData myLocationData() {
        return mMyLocationData;
    }

    /**
     * A tap at (x, y) of the view: the topmost marker within touchSlop pixels of it goes to the
     * marker click listener. Returns whether the listener consumed the tap.
     */
    boolean onTap(float x, float y, float touchSlop) {
        if (mOnMarkerClickListener == null) {
            return false;
        }
        Projection projection = getProjection();
        List<Overlay> overlays = overlays();
        for (int i = overlays.size() - 1; i >= 0; i--) {
            Overlay overlay = overlays.get(i);
            if (!(overlay instanceof Marker)) {
                continue;
            }
            Point p = projection.toScreenLocation(((Marker) overlay).getPosition());
            // A marker is hit when the tap falls within a box built from touchSlop around its
            // point: touchSlop to either side and below, and 3 * touchSlop above. The Baidu SDK
            // tests the marker's icon bounds instead.
            if (Math.abs(p.x - x) <= touchSlop && y <= p.y + touchSlop && y >= p.y - 3 * touchSlop) {
                return mOnMarkerClickListener.onMarkerClick((Marker) overlay);
            }
        }
        return false;
    }

    int viewWidth() {
        return mView != null && mView.getWidth() > 0 ? mView.getWidth() : 720;
    }

    int viewHeight() {
        return mView != null && mView.getHeight() > 0 ? mView.getHeight() : 1080;
    }

    void invalidate() {
        if (mView != null) {
            mView.postInvalidate();
        }
    }

    private float zoomFor(LatLngBounds bounds) {
        double dx = Projection.worldX(bounds.northeast.longitude) - Projection.worldX(bounds.southwest.longitude);
        double dy = Projection.worldY(bounds.southwest.latitude) - Projection.worldY(bounds.northeast.latitude);
        double zx = dx > 0 ? log2(viewWidth() * 0.8 / (256 * dx)) : MAX_ZOOM;
        double zy = dy > 0 ? log2(viewHeight() * 0.8 / (256 * dy)) : MAX_ZOOM;
        return (float) Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, Math.floor(Math.min(zx, zy))));
    }

    private static double log2(double v) {
        return Math.log(v) / Math.log(2);
    }
}
