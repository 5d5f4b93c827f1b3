// Stand-in for JClass Chart (com.klg.jclass.chart), which is not served: only the members this program calls.
package com.klg.jclass.chart;

/** A data source that marks missing points with a value of its choice. */
public interface HoleValueChartDataModel {

    double getHoleValue();
}
