// Stand-in for JClass Chart (com.klg.jclass.chart), which is not served: only the members this program calls.
package com.klg.jclass.chart;

import java.util.ArrayList;
import java.util.List;

/** Base for data sources: keeps the listeners and sends them change events. */
public class ChartDataSupport implements ChartDataManager {

    private final List<ChartDataListener> listeners = new ArrayList<ChartDataListener>();

    public ChartDataSupport() {
    }

    public void addChartDataListener(ChartDataListener listener) {
        if (listener != null && !listeners.contains(listener))
            listeners.add(listener);
    }

    public void removeChartDataListener(ChartDataListener listener) {
        listeners.remove(listener);
    }

    /**
     * Sends a change of the given type to every listener, in the order they were added. The views
     * reload all their data whatever the type, series and point.
     */
    public void fireChartDataEvent(int type, int series, int point) {
        ChartDataEvent event = new ChartDataEvent(this, type);
        for (ChartDataListener l : new ArrayList<ChartDataListener>(listeners))
            l.chartDataChange(event);
    }
}
