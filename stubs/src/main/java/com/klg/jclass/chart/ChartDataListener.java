// Stand-in for JClass Chart (com.klg.jclass.chart), which is not served: only the members this program calls.
package com.klg.jclass.chart;

/** Receives the change events of a data source; every ChartDataView is one. */
public interface ChartDataListener {

    void chartDataChange(ChartDataEvent event);
}
