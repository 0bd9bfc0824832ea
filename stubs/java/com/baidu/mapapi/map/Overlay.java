// Stand-in for the Baidu Map SDK (com.baidu.mapapi), which no registry serves at this API (it needs native libraries): something drawn on a BaiduMap.
package com.baidu.mapapi.map;

public abstract class Overlay {
    BaiduMap mMap;
    int mZIndex;

    public int getZIndex() {
        return mZIndex;
    }

    public void remove() {
        if (mMap != null) {
            mMap.removeOverlay(this);
        }
    }
}
