// Stand-in for the Baidu Map SDK (com.baidu.mapapi), which no registry serves at this API (it needs native libraries): an icon, by drawable resource id.
package com.baidu.mapapi.map;

public final class BitmapDescriptor {
    final int mResId;
    boolean mRecycled;

    BitmapDescriptor(int resId) {
        mResId = resId;
    }

    public void recycle() {
        mRecycled = true;
    }
}
