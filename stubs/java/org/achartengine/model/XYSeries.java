// Stand-in for AChartEngine (org.achartengine), which no registry serves: one data series of a chart (the app only declares it).
package org.achartengine.model;

public class XYSeries {
    private final String mTitle;

    public XYSeries(String title) {
        mTitle = title;
    }

    public String getTitle() {
        return mTitle;
    }
}
