// Stand-in for the Baidu Map SDK (com.baidu.mapapi), which no registry serves at this API (it needs native libraries): makes icons.
package com.baidu.mapapi.map;

public final class BitmapDescriptorFactory {
    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(resourceId);
    }
}
