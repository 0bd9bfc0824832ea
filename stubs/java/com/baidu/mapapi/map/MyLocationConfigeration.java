// Stand-in for the Baidu Map SDK (com.baidu.mapapi), which no registry serves at this API (it needs native libraries): how the device position is shown (only the mode type is used).
package com.baidu.mapapi.map;

public class MyLocationConfigeration {
    public enum LocationMode {
        NORMAL,
        FOLLOWING,
        COMPASS
    }
}
