// Stand-in for JClass Chart (com.klg.jclass.chart), which is not served: only the members this program calls.
package com.klg.jclass.chart;

/** Told which data item or legend item the pick trigger hit. */
public interface JCPickListener {

    void pick(JCPickEvent e);
}
