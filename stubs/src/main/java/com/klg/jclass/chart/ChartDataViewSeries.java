// Stand-in for JClass Chart (com.klg.jclass.chart), which is not served: only the members this program calls.
package com.klg.jclass.chart;

/**
 * One series of a view. A hidden series is not drawn; a series that is not included is also left
 * out of the axis ranges and gets no dwell labels.
 */
public class ChartDataViewSeries {

    private final ChartDataView view;
    private JCChartStyle style;
    private boolean visible = true;
    private boolean included = true;
    double[] x;
    double[] y;
    String label;

    ChartDataViewSeries(ChartDataView view, JCChartStyle style) {
        this.view = view;
        this.style = style;
    }

    public ChartDataView getDataView() {
        return view;
    }

    public JCChartStyle getStyle() {
        return style;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        if (this.visible != visible) {
            this.visible = visible;
            view.changed();
        }
    }

    public boolean isIncluded() {
        return included;
    }

    public void setIncluded(boolean included) {
        if (this.included != included) {
            this.included = included;
            view.changed(ChartDataView.LABELS);
        }
    }

    public String getLabel() {
        return label;
    }

    /** Number of points: the length of the Y values. */
    int size() {
        return (y == null) ? 0 : y.length;
    }

    /** X value of point i; a missing X value is taken as the point index. */
    double getX(int i) {
        return (x != null && i < x.length) ? x[i] : i;
    }

    double getY(int i) {
        return y[i];
    }
}
