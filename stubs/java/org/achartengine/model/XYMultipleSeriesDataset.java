// Stand-in for AChartEngine (org.achartengine), which no registry serves: the set of data series of a chart (the app only declares and creates it).
package org.achartengine.model;

public class XYMultipleSeriesDataset {
    public XYMultipleSeriesDataset() {
    }
}
