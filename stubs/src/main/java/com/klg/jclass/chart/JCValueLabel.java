// Stand-in for JClass Chart (com.klg.jclass.chart), which is not served: only the members this program calls.
package com.klg.jclass.chart;

/** A text shown at a given value of an axis whose annotation method is value labels (1). */
public class JCValueLabel {

    private final double value;
    private final String text;

    public JCValueLabel(double value, String text) {
        this.value = value;
        this.text = text;
    }

    public double getValue() {
        return value;
    }

    public String getText() {
        return text;
    }
}
