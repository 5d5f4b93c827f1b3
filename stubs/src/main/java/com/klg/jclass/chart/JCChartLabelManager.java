// Stand-in for JClass Chart (com.klg.jclass.chart), which is not served: only the members this program calls.
package com.klg.jclass.chart;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;

/**
 * Keeps the dwell labels of a chart: one per point of every included series of each
 * auto-labelled view, made again after each data change. The chart shows the component of the
 * label under the mouse as its tooltip.
 */
public class JCChartLabelManager {

    private final JCChart chart;
    private final List<JCChartLabel> labels = new ArrayList<JCChartLabel>();
    private final Map<List<Object>, JCChartLabel> byItem = new HashMap<List<Object>, JCChartLabel>();
    private boolean stale = true;
    private JCChartLabel currentDwell;

    JCChartLabelManager(JCChart chart) {
        this.chart = chart;
    }

    void dataChanged() {
        stale = true;
        currentDwell = null;
    }

    private void rebuild() {
        labels.clear();
        byItem.clear();
        for (ChartDataView view : chart.viewList()) {
            if (!view.isAutoLabel())
                continue;
            List<ChartDataViewSeries> series = view.seriesList();
            for (int s = 0; s < series.size(); s++) {
                ChartDataViewSeries aSeries = series.get(s);
                if (!aSeries.isIncluded())
                    continue;
                for (int p = 0; p < aSeries.size(); p++) {
                    JCChartLabel label = new JCChartLabel(
                        new JCDataIndex(chart.getChartArea(), view, aSeries, s, p, 0));
                    labels.add(label);
                    byItem.put(Arrays.<Object>asList(view, Integer.valueOf(s), Integer.valueOf(p)), label);
                }
            }
        }
        stale = false;
    }

    public List getChartLabels() {
        if (stale)
            rebuild();
        return labels;
    }

    /** The label of a data item, or null. */
    JCChartLabel getLabel(ChartDataView view, int series, int point) {
        if (stale)
            rebuild();
        return byItem.get(Arrays.<Object>asList(view, Integer.valueOf(series), Integer.valueOf(point)));
    }

    void setCurrentDwellLabel(JCChartLabel label) {
        currentDwell = label;
    }

    /** The component of the label the mouse is over, or null. */
    public JComponent getCurrentDwellLabelComponent() {
        return (currentDwell == null) ? null : currentDwell.getComponent();
    }
}
