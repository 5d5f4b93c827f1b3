// Stand-in for JClass Chart (com.klg.jclass.chart), which is not served: only the members this program calls.
package com.klg.jclass.chart;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

/**
 * A view draws the series of one data source with one chart type: 0 plot (lines through the
 * points, broken at holes), 9 bar, 10 stacking bar, 11 pie (series i is slice i, its first Y value
 * the size). Inverted views swap the X and Y directions. Pick focus 1 measures pick distances
 * along the X direction only; 0 measures them straight.
 */
public class ChartDataView implements ChartDataListener {

    private static final Color[] PALETTE = new Color[] {
        new Color(70, 110, 190), new Color(220, 90, 60), new Color(90, 170, 80),
        new Color(230, 180, 40), new Color(140, 90, 170), new Color(60, 170, 180),
        new Color(200, 100, 150), new Color(120, 120, 120), new Color(160, 130, 80),
        new Color(100, 190, 140), new Color(180, 60, 60), new Color(60, 80, 120)};

    JCChart chart;
    private ChartDataModel dataSource;
    private int chartType = 0;
    private boolean visible = true;
    private boolean visibleInLegend = true;
    private boolean autoLabel = false;
    private boolean inverted = false;
    private String name;
    private int pickFocus = 0;
    private JCAxis xAxis;
    private JCAxis yAxis;
    private JCPieChartFormat pieFormat;
    private final List<ChartDataViewSeries> series = new ArrayList<ChartDataViewSeries>();
    private String[] pointLabels;
    private String dataSourceName;
    private double holeValue = Double.NaN;

    public ChartDataView() {
    }

    static final int REPAINT = 0;
    static final int LEGEND = 1;
    static final int LABELS = 2;

    /**
     * Tells the chart what changed: REPAINT only redraws, LEGEND also rebuilds the legend items,
     * LABELS also drops the dwell labels, which are made again from the new data.
     */
    void changed(int what) {
        if (chart != null)
            chart.viewChanged(what);
    }

    void changed() {
        changed(REPAINT);
    }

    public int getChartType() {
        return chartType;
    }

    public void setChartType(int type) {
        chartType = type;
        changed(LEGEND);
    }

    /** Takes the data now and again whenever the source sends a change event. */
    public void setDataSource(ChartDataModel source) {
        if (dataSource instanceof ChartDataManageable) {
            ChartDataManager m = ((ChartDataManageable) dataSource).getChartDataManager();
            if (m != null)
                m.removeChartDataListener(this);
        }
        dataSource = source;
        if (source instanceof ChartDataManageable) {
            ChartDataManager m = ((ChartDataManageable) source).getChartDataManager();
            if (m != null)
                m.addChartDataListener(this);
        }
        loadData();
    }

    /** Reloads every series from the data source. Existing series keep their style and flags. */
    public void chartDataChange(ChartDataEvent event) {
        loadData();
    }

    private void loadData() {
        int n = 0;
        String[] seriesLabels = null;
        pointLabels = null;
        dataSourceName = null;
        holeValue = Double.NaN;
        if (dataSource != null) {
            n = Math.max(0, dataSource.getNumSeries());
            if (dataSource instanceof LabelledChartDataModel) {
                LabelledChartDataModel lm = (LabelledChartDataModel) dataSource;
                pointLabels = lm.getPointLabels();
                seriesLabels = lm.getSeriesLabels();
                dataSourceName = lm.getDataSourceName();
            }
            if (dataSource instanceof HoleValueChartDataModel)
                holeValue = ((HoleValueChartDataModel) dataSource).getHoleValue();
        }
        while (series.size() > n)
            series.remove(series.size() - 1);
        while (series.size() < n) {
            Color c = PALETTE[series.size() % PALETTE.length];
            series.add(new ChartDataViewSeries(this, new JCChartStyle(c)));
        }
        for (int i = 0; i < n; i++) {
            ChartDataViewSeries s = series.get(i);
            double[] y = dataSource.getYSeries(i);
            s.y = (y == null) ? new double[0] : y;
            s.x = dataSource.getXSeries(i);
            s.label = (seriesLabels != null && i < seriesLabels.length) ? seriesLabels[i] : null;
        }
        changed(LABELS);
    }

    boolean isHole(double value) {
        return Double.isNaN(value) || value == holeValue || Double.isInfinite(value);
    }

    String[] getPointLabelArray() {
        return pointLabels;
    }

    String getDataSourceName() {
        return dataSourceName;
    }

    public List getSeries() {
        return new ArrayList<ChartDataViewSeries>(series);
    }

    List<ChartDataViewSeries> seriesList() {
        return series;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        if (this.visible != visible) {
            this.visible = visible;
            changed();
        }
    }

    public boolean isVisibleInLegend() {
        return visibleInLegend;
    }

    public void setVisibleInLegend(boolean visible) {
        if (visibleInLegend != visible) {
            visibleInLegend = visible;
            changed(LEGEND);
        }
    }

    public boolean isAutoLabel() {
        return autoLabel;
    }

    /** An auto-labelled view gets a dwell label for every point of its included series. */
    public void setAutoLabel(boolean autoLabel) {
        this.autoLabel = autoLabel;
        changed(LABELS);
    }

    public boolean isInverted() {
        return inverted;
    }

    public void setInverted(boolean inverted) {
        this.inverted = inverted;
        changed();
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
        changed(LEGEND);
    }

    public int getPickFocus() {
        return pickFocus;
    }

    public void setPickFocus(int focus) {
        pickFocus = focus;
    }

    /** The X axis given, else the first X axis of the chart area. */
    public JCAxis getXAxis() {
        if (xAxis == null && chart != null)
            return chart.getChartArea().getXAxis(0);
        return xAxis;
    }

    public void setXAxis(JCAxis axis) {
        xAxis = axis;
        changed();
    }

    /** The Y axis given, else the first Y axis of the chart area. */
    public JCAxis getYAxis() {
        if (yAxis == null && chart != null)
            return chart.getChartArea().getYAxis(0);
        return yAxis;
    }

    public void setYAxis(JCAxis axis) {
        yAxis = axis;
        changed();
    }

    /** The format object of a chart type: the pie format for 11, none for the other types. */
    public Object getChartFormat(int type) {
        if (type == 11) {
            if (pieFormat == null)
                pieFormat = new JCPieChartFormat();
            return pieFormat;
        }
        return null;
    }

    JCPieChartFormat getPieFormat() {
        return (JCPieChartFormat) getChartFormat(11);
    }
}
