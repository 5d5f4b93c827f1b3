// Stand-in for JClass Chart (com.klg.jclass.chart), which is not served: only the members this program calls.
package com.klg.jclass.chart;

/**
 * Names one data item: the object it was found on (the chart area or the legend), the view, the
 * series and its index, the point index and the distance in pixels from the mouse.
 */
public class JCDataIndex {

    private final Object object;
    private final ChartDataView dataView;
    private final ChartDataViewSeries series;
    private final int seriesIndex;
    private final int point;
    private final int distance;

    public JCDataIndex(Object object, ChartDataView dataView, ChartDataViewSeries series,
                       int seriesIndex, int point, int distance) {
        this.object = object;
        this.dataView = dataView;
        this.series = series;
        this.seriesIndex = seriesIndex;
        this.point = point;
        this.distance = distance;
    }

    public Object getObject() {
        return object;
    }

    public ChartDataView getDataView() {
        return dataView;
    }

    public ChartDataViewSeries getSeries() {
        return series;
    }

    public int getSeriesIndex() {
        return seriesIndex;
    }

    public int getPoint() {
        return point;
    }

    public int getDistance() {
        return distance;
    }
}
