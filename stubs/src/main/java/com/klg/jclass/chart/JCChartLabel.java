// Stand-in for JClass Chart (com.klg.jclass.chart), which is not served: only the members this program calls.
package com.klg.jclass.chart;

import javax.swing.JComponent;

/**
 * A dwell label: the component shown as the tooltip while the mouse is over its data item. A
 * label without a component shows nothing. The anchor is kept.
 */
public class JCChartLabel {

    private final JCDataIndex dataIndex;
    private JComponent component;
    private int anchor;

    public JCChartLabel(JCDataIndex dataIndex) {
        this.dataIndex = dataIndex;
    }

    public JCDataIndex getDataIndex() {
        return dataIndex;
    }

    public JComponent getComponent() {
        return component;
    }

    public void setComponent(JComponent component) {
        this.component = component;
    }

    public void setAnchor(int anchor) {
        this.anchor = anchor;
    }
}
