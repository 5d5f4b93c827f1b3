// Stand-in for JClass Chart (com.klg.jclass.chart), which is not served: only the members this program calls.
package com.klg.jclass.chart;

/** The data of a view: per series an array of X values and an array of Y values. */
public interface ChartDataModel {

    double[] getXSeries(int index);

    double[] getYSeries(int index);

    int getNumSeries();
}
