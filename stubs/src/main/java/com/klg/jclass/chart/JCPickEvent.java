// Stand-in for JClass Chart (com.klg.jclass.chart), which is not served: only the members this program calls.
package com.klg.jclass.chart;

import java.util.EventObject;

/** A pick on the chart; the result is null when the mouse was over nothing. */
public class JCPickEvent extends EventObject {

    private final JCDataIndex result;

    public JCPickEvent(Object source, JCDataIndex result) {
        super(source);
        this.result = result;
    }

    public JCDataIndex getPickResult() {
        return result;
    }
}
