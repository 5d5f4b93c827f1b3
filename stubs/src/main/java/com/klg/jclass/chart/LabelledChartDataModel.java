// Stand-in for JClass Chart (com.klg.jclass.chart), which is not served: only the members this program calls.
package com.klg.jclass.chart;

/** A data source that names its points, its series and itself. */
public interface LabelledChartDataModel {

    String[] getPointLabels();

    String[] getSeriesLabels();

    String getDataSourceName();
}
