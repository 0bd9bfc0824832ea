// Stand-in for AChartEngine (org.achartengine), which no registry serves: the drawing settings of a chart (the app only declares and creates it).
package org.achartengine.renderer;

public class XYMultipleSeriesRenderer {
    public XYMultipleSeriesRenderer() {
    }
}
