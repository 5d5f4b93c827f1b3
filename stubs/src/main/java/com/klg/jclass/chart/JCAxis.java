// Stand-in for JClass Chart (com.klg.jclass.chart), which is not served: only the members this program calls.
package com.klg.jclass.chart;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * An axis of the chart area. Annotation methods: 0 numbers at even steps, 1 the value labels
 * added with addValueLabel, 2 times (a value counts timeUnit milliseconds from timeBase), 3 the
 * point labels of the data source, one per point in point order. Placement 1 puts the axis on
 * the low side of the plot (left, or bottom when the view is inverted), 2 on the high side; 0
 * chooses the low side. Annotation rotation counts quarter turns like the title's.
 */
public class JCAxis {

    JCChartArea area;
    private int annotationMethod = 0;
    private int annotationRotation = 0;
    private long timeUnit = 1000L;
    private Date timeBase = null;
    private JCAxisTitle title = new JCAxisTitle("");
    private int placement = 0;
    private boolean vertical = false;
    private double origin = 0.0;
    private boolean originIsDefault = true;
    private boolean gridVisible = false;
    private JCChartStyle gridStyle = new JCChartStyle(Color.lightGray);
    private Locale locale = Locale.getDefault();
    private final List<JCValueLabel> valueLabels = new ArrayList<JCValueLabel>();
    private boolean visible = true;

    public JCAxis() {
    }

    private void changed() {
        if (area != null)
            area.repaint();
    }

    public int getAnnotationMethod() {
        return annotationMethod;
    }

    public void setAnnotationMethod(int method) {
        annotationMethod = method;
        changed();
    }

    public int getAnnotationRotation() {
        return annotationRotation;
    }

    public void setAnnotationRotation(int rotation) {
        annotationRotation = ((rotation % 4) + 4) % 4;
        changed();
    }

    public long getTimeUnit() {
        return timeUnit;
    }

    public void setTimeUnit(long unit) {
        timeUnit = (unit <= 0) ? 1L : unit;
        changed();
    }

    public Date getTimeBase() {
        return timeBase;
    }

    public void setTimeBase(Date base) {
        timeBase = base;
        changed();
    }

    private long baseMillis() {
        return (timeBase == null) ? 0L : timeBase.getTime();
    }

    /** The axis value of a date: the time units since the time base. A null date is the base. */
    public double dateToValue(Date date) {
        if (date == null)
            return 0.0;
        return (double) (date.getTime() - baseMillis()) / (double) timeUnit;
    }

    /** Milliseconds since 1970 of an axis value. */
    long valueToMillis(double value) {
        return baseMillis() + Math.round(value * timeUnit);
    }

    public JCAxisTitle getTitle() {
        return title;
    }

    public void setTitle(JCAxisTitle title) {
        this.title = title;
        changed();
    }

    public int getPlacement() {
        return placement;
    }

    public void setPlacement(int placement) {
        this.placement = placement;
        changed();
    }

    public void setVertical(boolean vertical) {
        this.vertical = vertical;
        changed();
    }

    public double getOrigin() {
        return origin;
    }

    public void setOrigin(double origin) {
        this.origin = origin;
        changed();
    }

    public boolean isOriginIsDefault() {
        return originIsDefault;
    }

    public void setOriginIsDefault(boolean isDefault) {
        originIsDefault = isDefault;
        changed();
    }

    public boolean isGridVisible() {
        return gridVisible;
    }

    public void setGridVisible(boolean visible) {
        gridVisible = visible;
        changed();
    }

    public JCChartStyle getGridStyle() {
        return gridStyle;
    }

    public Locale getLocale() {
        return locale;
    }

    public void setLocale(Locale locale) {
        this.locale = (locale == null) ? Locale.getDefault() : locale;
        changed();
    }

    public void addValueLabel(JCValueLabel label) {
        valueLabels.add(label);
        changed();
    }

    public void setValueLabels(JCValueLabel[] labels) {
        valueLabels.clear();
        valueLabels.addAll(java.util.Arrays.asList(labels));
        changed();
    }

    List<JCValueLabel> getValueLabels() {
        return valueLabels;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
        if (area != null) {
            area.revalidate();
            area.repaint();
        }
    }
}
