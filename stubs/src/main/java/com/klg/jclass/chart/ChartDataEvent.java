// Stand-in for JClass Chart (com.klg.jclass.chart), which is not served: only the members this program calls.
package com.klg.jclass.chart;

import java.util.EventObject;

/** Tells the views of a data source that its data changed. */
public class ChartDataEvent extends EventObject {

    private final int type;

    public ChartDataEvent(Object source, int type) {
        super(source);
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
