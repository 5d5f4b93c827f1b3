// Stand-in for JClass Chart (com.klg.jclass.chart), which is not served: only the members this program calls.
package com.klg.jclass.chart;

import java.awt.Color;

/**
 * Pie settings of a view. Threshold method 0 groups the slices below thresholdValue percent of
 * the total into one "other" slice, but never leaves fewer than minSlices slices of their own.
 * Sort order 0 keeps the data order. The start angle is in degrees, counter-clockwise from 3
 * o'clock; slices follow clockwise.
 */
public class JCPieChartFormat {

    private int sortOrder = 0;
    private int thresholdMethod = 0;
    private double thresholdValue = 0.0;
    private int minSlices = 0;
    private double startAngle = 0.0;
    private JCChartStyle otherStyle = new JCChartStyle(Color.lightGray);

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    public int getThresholdMethod() {
        return thresholdMethod;
    }

    public void setThresholdMethod(int method) {
        this.thresholdMethod = method;
    }

    public double getThresholdValue() {
        return thresholdValue;
    }

    public void setThresholdValue(double value) {
        this.thresholdValue = value;
    }

    public int getMinSlices() {
        return minSlices;
    }

    public void setMinSlices(int minSlices) {
        this.minSlices = minSlices;
    }

    public double getStartAngle() {
        return startAngle;
    }

    public void setStartAngle(double angle) {
        this.startAngle = angle;
    }

    public JCChartStyle getOtherStyle() {
        return otherStyle;
    }

    public void setOtherStyle(JCChartStyle style) {
        this.otherStyle = (style == null) ? new JCChartStyle(Color.lightGray) : style;
    }
}
