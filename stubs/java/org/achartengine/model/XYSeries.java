// Stand-in for AChartEngine (org.achartengine), which no registry serves: one data series of a chart (the app only declares it).
package org.achartengine.model;

public class XYSeries {
}
