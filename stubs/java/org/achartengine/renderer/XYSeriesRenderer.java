// Stand-in for AChartEngine (org.achartengine), which no registry serves: the drawing settings of one series (the app only declares and creates it).
package org.achartengine.renderer;

public class XYSeriesRenderer {
    public XYSeriesRenderer() {
    }
}
