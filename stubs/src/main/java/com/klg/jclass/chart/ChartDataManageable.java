// Stand-in for JClass Chart (com.klg.jclass.chart), which is not served: only the members this program calls.
package com.klg.jclass.chart;

/** A data source that can tell its views about changes. */
public interface ChartDataManageable {

    ChartDataManager getChartDataManager();
}
