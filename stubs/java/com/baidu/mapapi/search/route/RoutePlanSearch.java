// Stand-in for the Baidu Map SDK (com.baidu.mapapi), which no registry serves at this API (native libraries).
// Plans a route from the two points it is given along the straight line between them (no road data); a node
// given only by city and place name cannot be placed, so that search ends in RESULT_NOT_FOUND. The listener is
// called on the main thread.
package com.baidu.mapapi.search.route;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult.ERRORNO;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class RoutePlanSearch {
    /** Metres per second. */
    private static final double WALK_SPEED = 1.2;
    private static final double DRIVE_SPEED = 8.3;
    private static final double BUS_SPEED = 5.5;
    /** Start and end closer than this are too near to plan. */
    private static final double MIN_DISTANCE = 10;
    /** Up to this distance a transit route is walked. */
    private static final double WALK_ONLY_DISTANCE = 1000;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private OnGetRoutePlanResultListener mListener;
    private volatile boolean mDestroyed;

    private RoutePlanSearch() {
    }

    public static RoutePlanSearch newInstance() {
        return new RoutePlanSearch();
    }

    public void setOnGetRoutePlanResultListener(OnGetRoutePlanResultListener listener) {
        mListener = listener;
    }

    public void destroy() {
        mDestroyed = true;
        mListener = null;
        mHandler.removeCallbacksAndMessages(null);
    }

    public boolean walkingSearch(WalkingRoutePlanOption option) {
        if (mDestroyed || option == null || option.mFrom == null || option.mTo == null) {
            return false;
        }
        LatLng from = option.mFrom.mLocation;
        LatLng to = option.mTo.mLocation;
        ERRORNO error = check(from, to);
        List<WalkingRouteLine> lines = new ArrayList<WalkingRouteLine>();
        if (error == ERRORNO.NO_ERROR) {
            double d = distance(from, to);
            List<WalkingRouteLine.WalkingStep> steps = new ArrayList<WalkingRouteLine.WalkingStep>();
            // Each walk or drive is a single step whose duration is the distance over a fixed
            // speed, e.g. 600 m walked takes round(600 / 1.2) = 500 s, whereas the library returns
            // several steps along real roads, with its own times.
            steps.add(new WalkingRouteLine.WalkingStep((int) Math.round(d), (int) Math.round(d / WALK_SPEED), from, to,
                    "向" + direction(from, to) + "步行" + formatDistance(d) + ",到达终点"));
            lines.add(new WalkingRouteLine(from, to, steps));
        }
        final WalkingRouteResult result = new WalkingRouteResult(error, lines);
        return deliver(new Runnable() {
            @Override
            public void run() {
                OnGetRoutePlanResultListener listener = mListener;
                if (listener != null) {
                    listener.onGetWalkingRouteResult(result);
                }
            }
        });
    }

    public boolean drivingSearch(DrivingRoutePlanOption option) {
        if (mDestroyed || option == null || option.mFrom == null || option.mTo == null) {
            return false;
        }
        LatLng from = option.mFrom.mLocation;
        LatLng to = option.mTo.mLocation;
        ERRORNO error = check(from, to);
        List<DrivingRouteLine> lines = new ArrayList<DrivingRouteLine>();
        if (error == ERRORNO.NO_ERROR) {
            double d = distance(from, to);
            List<DrivingRouteLine.DrivingStep> steps = new ArrayList<DrivingRouteLine.DrivingStep>();
            steps.add(new DrivingRouteLine.DrivingStep((int) Math.round(d), (int) Math.round(d / DRIVE_SPEED), from, to,
                    "向" + direction(from, to) + "行驶" + formatDistance(d) + ",到达终点"));
            lines.add(new DrivingRouteLine(from, to, steps));
        }
        final DrivingRouteResult result = new DrivingRouteResult(error, lines);
        return deliver(new Runnable() {
            @Override
            public void run() {
                OnGetRoutePlanResultListener listener = mListener;
                if (listener != null) {
                    listener.onGetDrivingRouteResult(result);
                }
            }
        });
    }

    /**
     * Short trips are walked; longer ones walk to a stop, ride the bus and walk from the last stop.
     */
    public boolean transitSearch(TransitRoutePlanOption option) {
        if (mDestroyed || option == null || option.mFrom == null || option.mTo == null) {
            return false;
        }
        LatLng from = option.mFrom.mLocation;
        LatLng to = option.mTo.mLocation;
        // The city set through city() is never read here, whereas the library's transit search
        // uses it to know which city to plan in.
        ERRORNO error = check(from, to);
        List<TransitRouteLine> lines = new ArrayList<TransitRouteLine>();
        if (error == ERRORNO.NO_ERROR) {
            double d = distance(from, to);
            List<TransitRouteLine.TransitStep> steps = new ArrayList<TransitRouteLine.TransitStep>();
            if (d <= WALK_ONLY_DISTANCE) {
                steps.add(new TransitRouteLine.TransitStep(TransitRouteLine.TransitStep.TransitRouteStepType.WAKLING,
                        (int) Math.round(d), (int) Math.round(d / WALK_SPEED), from, to,
                        "向" + direction(from, to) + "步行" + formatDistance(d) + ",到达终点"));
            } else {
                // Each walking leg is the smaller of 500 m and a tenth of the trip, and the
                // boarding and alighting points lie on the straight line rather than at real
                // stops, e.g. 3000 m gives two 300 m walks and a 2400 m bus ride taking round(2400
                // / 5.5) = 436 s.
                double walk = Math.min(500, d * 0.1);
                LatLng board = between(from, to, walk / d);
                LatLng alight = between(from, to, 1 - walk / d);
                double ride = d - 2 * walk;
                steps.add(new TransitRouteLine.TransitStep(TransitRouteLine.TransitStep.TransitRouteStepType.WAKLING,
                        (int) Math.round(walk), (int) Math.round(walk / WALK_SPEED), from, board,
                        "步行" + formatDistance(walk) + ",到达上车站"));
                steps.add(new TransitRouteLine.TransitStep(TransitRouteLine.TransitStep.TransitRouteStepType.BUSLINE,
                        (int) Math.round(ride), (int) Math.round(ride / BUS_SPEED), board, alight,
                        "乘坐公交车向" + direction(from, to) + "行驶" + formatDistance(ride) + ",到达下车站"));
                steps.add(new TransitRouteLine.TransitStep(TransitRouteLine.TransitStep.TransitRouteStepType.WAKLING,
                        (int) Math.round(walk), (int) Math.round(walk / WALK_SPEED), alight, to,
                        "步行" + formatDistance(walk) + ",到达终点"));
            }
            lines.add(new TransitRouteLine(from, to, steps));
        }
        final TransitRouteResult result = new TransitRouteResult(error, lines);
        return deliver(new Runnable() {
            @Override
            public void run() {
                OnGetRoutePlanResultListener listener = mListener;
                if (listener != null) {
                    listener.onGetTransitRouteResult(result);
                }
            }
        });
    }

    private boolean deliver(Runnable callback) {
        if (mDestroyed) {
            return false;
        }
        return mHandler.post(callback);
    }

    private static ERRORNO check(LatLng from, LatLng to) {
        if (from == null || to == null) {
            return ERRORNO.RESULT_NOT_FOUND;
        }
        if (distance(from, to) < MIN_DISTANCE) {
            return ERRORNO.ST_EN_TOO_NEAR;
        }
        return ERRORNO.NO_ERROR;
    }

    /** Great-circle distance in metres. */
    private static double distance(LatLng a, LatLng b) {
        double lat1 = Math.toRadians(a.latitude);
        double lat2 = Math.toRadians(b.latitude);
        double dLat = lat2 - lat1;
        double dLng = Math.toRadians(b.longitude - a.longitude);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * 6371000 * Math.asin(Math.min(1, Math.sqrt(h)));
    }

    private static String direction(LatLng a, LatLng b) {
        double lat1 = Math.toRadians(a.latitude);
        double lat2 = Math.toRadians(b.latitude);
        double dLng = Math.toRadians(b.longitude - a.longitude);
        double y = Math.sin(dLng) * Math.cos(lat2);
        double x = Math.cos(lat1) * Math.sin(lat2) - Math.sin(lat1) * Math.cos(lat2) * Math.cos(dLng);
        double bearing = (Math.toDegrees(Math.atan2(y, x)) + 360) % 360;
        String[] names = {"北", "东北", "东", "东南", "南", "西南", "西", "西北"};
        return names[(int) Math.round(bearing / 45) % 8];
    }

    private static LatLng between(LatLng a, LatLng b, double fraction) {
        return new LatLng(a.latitude + (b.latitude - a.latitude) * fraction,
                a.longitude + (b.longitude - a.longitude) * fraction);
    }

    private static String formatDistance(double metres) {
        if (metres < 1000) {
            return Math.round(metres) + "米";
        }
        return String.format(Locale.US, "%.1f公里", metres / 1000);
    }
}
