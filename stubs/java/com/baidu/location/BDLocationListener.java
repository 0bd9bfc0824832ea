// Stand-in for the Baidu Location SDK (com.baidu.location), which no registry serves at this API (it needs native libraries): receives the fixes of a LocationClient.
package com.baidu.location;

public interface BDLocationListener {
    void onReceiveLocation(BDLocation location);

    void onReceivePoi(BDLocation poiLocation);
}
