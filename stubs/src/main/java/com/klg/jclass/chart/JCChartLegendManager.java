// Stand-in for JClass Chart (com.klg.jclass.chart), which is not served: only the members this program calls.
package com.klg.jclass.chart;

import com.klg.jclass.util.legend.JCLegendItem;
import com.klg.jclass.util.legend.JCLegendPopulator;
import com.klg.jclass.util.legend.JCLegendRenderer;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;

/**
 * Fills a chart's legend and draws its symbols. There is one section per data view, in view
 * order: empty for a view hidden from the legend or without series, otherwise a title item
 * (the data source name) followed by one item for each series of the view, hidden ones too.
 * Every item's itemInfo is a JCDataIndex naming the view and, except for the title, the series.
 * The items last returned stay in legendItems until the chart's data changes.
 */
public class JCChartLegendManager implements JCLegendPopulator, JCLegendRenderer {

    protected JCChart chart;
    protected List legendItems;

    public JCChartLegendManager(JCChart chart) {
        this.chart = chart;
    }

    public boolean isTitleItem(JCLegendItem item) {
        return item != null && item.itemInfo instanceof JCDataIndex &&
               ((JCDataIndex) item.itemInfo).getSeries() == null;
    }

    public List getLegendItems(FontMetrics fm) {
        List sections = new ArrayList();
        int symbol = Math.max(6, fm.getAscent() - 2);
        Object legend = chart.getLegend();
        for (ChartDataView view : chart.viewList()) {
            List items = new ArrayList();
            List<ChartDataViewSeries> series = view.seriesList();
            if (view.isVisibleInLegend() && !series.isEmpty()) {
                String name = view.getDataSourceName();
                if (name == null)
                    name = view.getName();
                JCLegendItem title = new JCLegendItem();
                title.contents = (name == null) ? "" : name;
                title.textDim = new Dimension(fm.stringWidth((String) title.contents), fm.getHeight());
                title.symbolDim = new Dimension(0, 0);
                title.itemInfo = new JCDataIndex(legend, view, null, -1, -1, 0);
                items.add(title);
                for (int s = 0; s < series.size(); s++) {
                    ChartDataViewSeries aSeries = series.get(s);
                    JCLegendItem item = new JCLegendItem();
                    String label = aSeries.getLabel();
                    item.contents = (label == null) ? "" : label;
                    item.textDim = new Dimension(fm.stringWidth((String) item.contents), fm.getHeight());
                    item.symbolDim = new Dimension(symbol, symbol);
                    item.itemInfo = new JCDataIndex(legend, view, aSeries, s, 0, 0);
                    items.add(item);
                }
            }
            sections.add(items);
        }
        legendItems = sections;
        return sections;
    }

    /** A line with its symbol for plot views, a filled box for the other chart types. */
    public void drawLegendItemSymbol(Graphics gc, Rectangle box, JCLegendItem item) {
        if (!(item.itemInfo instanceof JCDataIndex))
            return;
        JCDataIndex di = (JCDataIndex) item.itemInfo;
        ChartDataViewSeries series = di.getSeries();
        if (series == null)
            return;
        JCChartStyle style = series.getStyle();
        Graphics2D g = (Graphics2D) gc.create();
        try {
            ChartDataView view = di.getDataView();
            if (view != null && JCChartArea.isPlotType(view.getChartType())) {
                int cy = box.y + box.height / 2;
                g.setColor(style.getLineColor());
                g.setStroke(new BasicStroke(Math.max(1, Math.min(style.getLineWidth(), box.height / 2))));
                g.drawLine(box.x, cy, box.x + box.width, cy);
                if (style.getSymbolShape() != 0) {
                    int s = Math.max(4, box.height / 2);
                    g.setColor(style.getSymbolColor());
                    g.fillRect(box.x + (box.width - s) / 2, cy - s / 2, s, s);
                }
            }
            else {
                g.setColor(style.getFillColor());
                g.fillRect(box.x, box.y, box.width, box.height);
                g.setColor(Color.darkGray);
                g.drawRect(box.x, box.y, box.width - 1, box.height - 1);
            }
        }
        finally {
            g.dispose();
        }
    }
}
