/*
 * Draws a GtAttr's rows as a chart inside a GtAttrDisplay and turns picks on chart points into
 * "click" action events. The chart type comes from the type information: stacking bar, plot, pie,
 * Gantt, or a default type for any other name. buildValue runs once and creates the GtChart, one
 * view per Y series label (a single view for pie and stacking bar), the shared axes, an optional
 * legend and one GtAttrDataSource that every view reads. reset then has the data source rebuild
 * its arrays, labels and tooltips from the current attribute, and each ChartGtAttrDataView
 * restyles its series when that data changes. enableScrolling and setFontList must be called
 * before buildValue, because buildValue reads the state they set.
 */
package COM.ralvarex.gwt.gtpanel.components;

import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtAttrList;
import COM.ralvarex.gst.GtObject;
import COM.ralvarex.gst.GtValue;
import COM.ralvarex.gst.GtValueList;
import COM.ralvarex.gwt.api.GwtDialog;
import COM.ralvarex.gwt.gtpanel.FixedAmountFormatter;
import COM.ralvarex.gwt.gtpanel.GtUtils;

import com.klg.jclass.chart.ChartDataEvent;
import com.klg.jclass.chart.ChartDataManageable;
import com.klg.jclass.chart.ChartDataManager;
import com.klg.jclass.chart.ChartDataModel;
import com.klg.jclass.chart.ChartDataSupport;
import com.klg.jclass.chart.ChartDataView;
import com.klg.jclass.chart.ChartDataViewSeries;
import com.klg.jclass.chart.EventTrigger;
import com.klg.jclass.chart.HoleValueChartDataModel;
import com.klg.jclass.chart.JCAxis;
import com.klg.jclass.chart.JCAxisTitle;
import com.klg.jclass.chart.JCChart;
import com.klg.jclass.chart.JCChartArea;
import com.klg.jclass.chart.JCChartLabel;
import com.klg.jclass.chart.JCChartLabelManager;
import com.klg.jclass.chart.JCChartLegendManager;
import com.klg.jclass.chart.JCChartStyle;
import com.klg.jclass.chart.JCDataIndex;
import com.klg.jclass.chart.JCPickEvent;
import com.klg.jclass.chart.JCPickListener;
import com.klg.jclass.chart.JCPieChartFormat;
import com.klg.jclass.chart.JCValueLabel;
import com.klg.jclass.chart.LabelledChartDataModel;
import com.klg.jclass.page.JCTextStyle;
import com.klg.jclass.util.legend.JCLegend;
import com.klg.jclass.util.legend.JCLegendItem;
import com.klg.jclass.util.legend.JCMultiColLegend;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.text.Format;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JToolTip;

public class ChartGtAttrDisplay
    extends GtAttrDisplay
    implements JCPickListener, MouseListener {

  /**
   * buildValue gives the multi-column legend LONG_LEGEND rows; setMaxRowsInLegend can change the
   * row count later.
   */
  public static int LONG_LEGEND = 25;
  public static int SHORT_LEGEND = 17;
  /**
   * Chart type code that typeStringToInt returns for "Gantt"; it is compared against chartType
   * throughout instead of a literal.
   */
  public static int GANTT = 13;

  /**
   * Shown for a row whose label column has no value, both in axis annotations and when Gantt rows
   * are grouped by label.
   */
  static String emptyLabel = "(empty)";
  static String errCorruptedData = "Corrupted chart data";
  static String errInvalidDefinition = "Invalid chart definition";
  /**
   * GANTT_LINE_WIDTH is the line width given to Gantt series. Together with the gap it gives 15 +
   * 11 = 26 per series in the height componentResized computes.
   */
  static int GANTT_LINE_WIDTH = 15;
  static int GANTT_GAP_WIDTH = 11;
  /**
   * reset clears the pie's threshold and minimum-slice settings when there are fewer rows than
   * this, and restores them otherwise.
   */
  static int MIN_PIE_SLICES = 10;
  /**
   * With more point labels than this, updateData rotates the shared X axis annotations and
   * getPointLabels allows 40 characters instead of 30.
   */
  static int MAX_HORIZONTAL_LABELS = 5;

  /**
   * Name of the extra view that only carries the merged legend; enableView skips any view with
   * this name.
   */
  private static String LEGEND_VIEW = "Legend";
  /**
   * Character limits passed to GtUtils.shortenString or wrapString for X point labels, pie legend
   * labels, Gantt Y value labels and tooltip lines.
   */
  private static int MAX_LABEL = 40;
  private static int MAX_PIE_LABEL = 70;
  private static int MAX_GANTT_LABEL = 50;
  private static int MAX_TOOLTIP_TEXT = 100;
  /**
   * Fill color createPieView gives to the pie format's "other" style.
   */
  private static Color otherColor = new Color(66, 172, 146);
  /**
   * Twelve-color palette. Views, stacks and pie slices pick index % 12, so the thirteenth item
   * (index 12) uses red again.
   */
  private static Color[] seriesColors = new Color [] {
    Color.red,
    Color.blue,
    new Color(255, 232, 26),
    new Color(128, 128, 128),
    Color.green,
    Color.magenta,
    Color.lightGray,
    new Color(162, 64, 96),
    Color.cyan,
    Color.black,
    Color.pink,
    Color.white};

  protected GtChart chart;
  /**
   * Chart type code set from typeStringToInt; 9 is also the fallback that method returns for any
   * unrecognized type name.
   */
  protected int chartType = 9;
  /**
   * A single data source feeds every view; buildValue also registers it as a component listener on
   * the chart.
   */
  protected GtAttrDataSource dataSource;
  /**
   * Legend title from the type information. updateData uses it as the data source name for non-pie
   * charts, and when it is non-null MultiViewLegendManager keeps a title item.
   */
  protected String legendTitle = null;
  protected boolean displayLegend = false;
  protected boolean displayInverted = false;
  /**
   * Read by buildValue and createGanttView, so enableScrolling has an effect only if it is called
   * before buildValue.
   */
  protected boolean scrollingEnabled = false;
  /**
   * One X axis shared by all views, configured by whichever of createAxisView or createGanttView
   * runs first.
   */
  protected JCAxis sharedX;
  /**
   * Used by the Gantt view: getGanttYLabels puts one value label per row group on it.
   * createAxisView uses SharedAxis instances instead.
   */
  protected JCAxis axisY;
  /**
   * Next free Y axis slot in the chart area; createAxisView increments it each time it creates a
   * new axis.
   */
  protected int YaxesIndex = 0;
  /**
   * Entries of shared_y_axes, each an attribute list with a data_column list and a title.
   */
  protected GtValueList sharedYAxes = null;
  /**
   * When set, getYAxisTitle ignores shared axes for a stacking bar chart.
   */
  protected GtValue printer = null;
  /**
   * The y_series_label values. Their count sets the number of axis views, and a view's position in
   * this list is its view index in ChartGtAttrDataView.
   */
  protected GtValueList dataView;
  /**
   * Maps font names found in the type information to Font or JCTextStyle objects; findFont reads
   * from it.
   */
  protected Hashtable fontList;
  protected Font headerFont;
  protected Font defaultFont;
  protected int seriesColorIndex = 0;
  /**
   * Reused by componentResized when a scrolling Gantt chart needs more height than it has.
   */
  protected Dimension chartPreferredSize = new Dimension(100, 100);
  /**
   * MAX_VALUE in y and height means the hints are unset. componentResized compares the height
   * against MAX_VALUE to decide whether the hints have to be reset.
   */
  protected Rectangle chartAreaLayoutHints =
      new Rectangle(Integer.MAX_VALUE,
                    Integer.MAX_VALUE,
                    Integer.MAX_VALUE,
                    Integer.MAX_VALUE);
  /**
   * Y axes keyed by title, so views whose data columns share a title attach to one axis.
   */
  protected Hashtable<String, SharedAxis> sharedY = null;

  /*
   * Builds the chart, its views, legend, header and footer from the
   * type information.
   */
  @Override
  public void buildValue(GtAttrList typeInfoList)
      throws IllegalStateException {

    // A new chart on each call. The data source listens to its resize events, which
    // componentResized uses to size scrolling Gantt charts.
    chart = new GtChart();
    setPreferredSize(new Dimension(300, 300));
    GtValue val = typeInfoList.getSingleValueForAttr("chart type");
    if (val != null)
      chartType = typeStringToInt(val.getStringValue());
    dataSource = new GtAttrDataSource(chartType, typeInfoList);
    chart.addComponentListener(dataSource);
    // Installs the event trigger in slot 0; together with addPickListener this routes pick events
    // to pick().
    chart.setTrigger(0, new EventTrigger(0, 4));
    chart.addPickListener(this);

    // Fonts resolve only if setFontList was called first. Otherwise both are null and the chart
    // keeps its own font.
    Font defaultFont = findFont("default font");
    if (defaultFont != null)
      chart.setFont(defaultFont);

    Font headerFont = findFont("header font");
    displayLegend = getFlag("display_legend");
    val = typeInfoList.getSingleValueForAttr("footer");

    // Stays null for pie charts and when no legend is shown. Otherwise it becomes an extra named
    // view, appended after the data views, that carries only the merged legend.
    ChartGtAttrDataView legendView = null;
    if (displayLegend && chartType != 10) { // not for stacking bar
      FontLegend legend = new FontLegend();
      legend.setNumRows(LONG_LEGEND);
      legend.addMouseListener(this);
      chart.setLegend(legend);
      val = typeInfoList.getSingleValueForAttr("legend_title");
      if (val != null)
        legendTitle = val.getStringValue();
      // A pie legend keeps one item per slice. Other chart types merge each view's legend section
      // into one list through MultiViewLegendManager.
      FontLegendManager lm = null;
      if (chartType == 11) // pie
        lm = new FontLegendManager(chart, headerFont, null);
      else {
        lm = new MultiViewLegendManager(chart, headerFont, null);
        legendView = new ChartGtAttrDataView(chartType, LEGEND_VIEW);
      }
      // One manager object both fills and draws the legend items, applying headerFont to title
      // items.
      chart.getLegend().setLegendPopulator(lm);
      chart.getLegend().setLegendRenderer(lm);
      chart.getLegend().setVisible(true);
    }

    displayInverted = getFlag("display_inverted");
    // Without y_series_label there are no views to create, so the definition is rejected.
    dataView = typeInfoList.getValueListForAttr("y_series_label");
    if (dataView == null)
      throw new IllegalStateException(errInvalidDefinition);
    sharedYAxes = typeInfoList.getValueListForAttr("shared_y_axes");
    printer = typeInfoList.getSingleValueForAttr("printer");

    // Pie and stacking bar charts get a single view. Other types get one view per Y series label:
    // three labels give views 0 to 2, and the legend view goes to index 3.
    int totalViews = ( (chartType != 11 &&
                        chartType != 10) ?
                      dataView.size() : 1);
    // Capacity only; createAxisView adds axes as new titles appear.
    sharedY = new Hashtable<String, SharedAxis>(totalViews);
    for (int i = 0; i < totalViews; i++) {
      String viewName = dataView.valueAt(i).getStringValue();
      if (chartType == 11)
        createPieView(viewName);
      else if (chartType == GANTT)
        createGanttView(viewName, headerFont);
      else
        createAxisView(i, viewName, headerFont);
    }
    // The legend view goes after the data views; MultiViewLegendManager writes the merged items
    // into the last legend section.
    if (legendView != null)
      chart.setDataView(totalViews, legendView);

    val = typeInfoList.getSingleValueForAttr("header");
    if (val != null) {
      chart.getHeader().setVisible(true);
      ( (JLabel) chart.getHeader()).setText(val.getStringValue());
    }
    chart.getHeader().setFont(headerFont);

    val = typeInfoList.getSingleValueForAttr("footer");
    // A pie's footer starts as the first Y series label; updateData later replaces it with the
    // formatted label.
    if (chartType == 11) {
      ( (JLabel) chart.getFooter()).setText(dataView.valueAt(0).
                                            getStringValue());
      chart.getFooter().setVisible(true);
    }
    else if (val != null) {
      ( (JLabel) chart.getFooter()).setText(val.getStringValue());
      chart.getFooter().setVisible(true);
    }
    chart.getFooter().setFont(headerFont);

    // Pie charts are never put in a scroll pane. GtChart creates its scroll pane once and returns
    // the same one afterwards.
    if (scrollingEnabled && chartType != 11) {
      JScrollPane scrollPane = chart.getScrollPane();
      
      this.setConstraints(scrollPane);
      
      add(scrollPane);
    }
    else{
    	
    	this.setConstraints(chart);
        add(chart);
    }
    
  }

  /**
   * Creates the view at the given index. The first view uses the chart's own type, and later views
   * use type 0, the code typeStringToInt gives "Plot". All views share one X axis. The Y axis is
   * reused when an earlier view already made one with the same title; otherwise a new SharedAxis
   * fills the next free slot, with placement 1 for index 0 and placement 2 for the others.
   * attachToView then counts this view on that axis.
   */
  public void createAxisView(int index, String viewName, Font axisTitleFont) {
    ChartGtAttrDataView view = new ChartGtAttrDataView(chartType, viewName);
    view.setDataSource(dataSource);
    view.setVisible(true);
    view.setVisibleInLegend(true);
    view.setChartType(index == 0 ? chartType : 0);
    view.setInverted(displayInverted);
    view.setAutoLabel(true);
    view.setPickFocus(1);
    // Only the first view configures the shared X axis; its title is the first x_series_label.
    if (sharedX == null) {
      sharedX = chart.getChartArea().getXAxis(0);
      sharedX.setAnnotationMethod(3);
      JCAxisTitle axisTitle = new JCAxisTitle(dataSource.
                                              getLabelForXSeries(0));
      axisTitle.setPlacement(32);
      axisTitle.setFont(axisTitleFont);
      sharedX.setTitle(axisTitle);
    }
    view.setXAxis(sharedX);
    // Either the title of a shared_y_axes entry listing this view's data column, or the view's own
    // series label.
    String title = getYAxisTitle(index, sharedYAxes);
    SharedAxis axisY = (title == null) ? null : (SharedAxis)
                       sharedY.get(title);
    // A null title is never stored in sharedY, so views without a title each get a new axis.
    if (axisY == null) {
      axisY = new SharedAxis();
      chart.getChartArea().setYAxis(YaxesIndex++, (JCAxis) axisY);
      axisY.setVertical(true);
      axisY.setAnnotationMethod(0);
      axisY.setOriginIsDefault(false);
      axisY.setOrigin(0.0);
      JCAxisTitle axisTitle = new JCAxisTitle(title);
      axisTitle.setFont(axisTitleFont);
      axisY.setTitle(axisTitle);
      if (title != null)
        sharedY.put(title, axisY);
      if (index == 0) {
        axisY.setPlacement(1);
        axisY.getTitle().setPlacement(2);
        axisY.getTitle().setRotation(3);
      }
      else {
        axisY.setPlacement(2);
        axisY.getTitle().setPlacement(1);
        axisY.getTitle().setRotation(1);
      }
    }
    axisY.attachToView(view);
    chart.setDataView(index, (ChartDataView) view);
  }

  /**
   * Sets up the only Gantt view, at index 0. The X axis gets a grid and a time unit, and its time
   * base is set later by getGanttYLabels. The Y axis from slot 0 is kept in the axisY field
   * because getGanttYLabels adds one value label per row group to it.
   */
  public void createGanttView(String viewName, Font axisTitleFont) {
    ChartGtAttrDataView view = new ChartGtAttrDataView(chartType, viewName);
    view.setDataSource(dataSource);
    view.setName(viewName);
    view.setVisible(true);
    view.setChartType(0);
    view.setAutoLabel(true);
    if (sharedX == null) {
      sharedX = chart.getChartArea().getXAxis(0);
      sharedX.setAnnotationMethod(2);
      sharedX.setTimeUnit(3600000L);
      sharedX.setLocale(Locale.getDefault());
      sharedX.setGridVisible(true);
      sharedX.getGridStyle().setLineColor(Color.gray);

      JCAxisTitle axisTitle = new JCAxisTitle(dataSource.
                                              getLabelForXSeries(0));
      axisTitle.setPlacement(32);
      axisTitle.setFont(axisTitleFont);
      sharedX.setTitle(axisTitle);
    }
    // axisY is filled once, so a second call keeps the axis configured by the first.
    if (axisY == null) {
      axisY = chart.getChartArea().getYAxis(0);
      axisY.setVertical(true);
      axisY.setAnnotationMethod(1);
      axisY.setOriginIsDefault(false);
      axisY.setOrigin(0.0);
      axisY.setPlacement(1);
      JCAxisTitle axisTitle = new JCAxisTitle(dataSource.
                                              getLabelForYSeries(0));
      axisTitle.setPlacement(18);
      axisTitle.setFont(axisTitleFont);
      axisY.setTitle(axisTitle);
    }
    // With scrolling enabled the chart is hidden right after the view is set, as the next comment
    // explains.
    chart.setDataView(0, (ChartDataView) view);
    // With scrolling enabled the Gantt chart starts hidden, and componentResized shows it again.
    if (scrollingEnabled)
      chart.setVisible(false);
  }

  /**
   * Builds the single pie view at index 0. The threshold value 2.0 and the MIN_PIE_SLICES minimum
   * set here are the values reset restores when there are at least MIN_PIE_SLICES rows. The
   * "other" style of the format is colored with otherColor.
   */
  public void createPieView(String viewName) {
    ChartGtAttrDataView view = new ChartGtAttrDataView(chartType, viewName);
    view.setDataSource(dataSource);
    view.setName(viewName);
    view.setVisible(true);
    view.setVisibleInLegend(true);
    view.setChartType(11);
    view.setAutoLabel(true);
    JCPieChartFormat chartFormat = (JCPieChartFormat) view.getChartFormat(11);
    chartFormat.setSortOrder(0);
    chartFormat.setThresholdMethod(0);
    chartFormat.setThresholdValue(2.0);
    chartFormat.setMinSlices(MIN_PIE_SLICES);
    chartFormat.setStartAngle(90.0);
    JCChartStyle otherStyle = chartFormat.getOtherStyle();
    otherStyle.setFillColor(otherColor);
    chartFormat.setOtherStyle(otherStyle);
    chart.setDataView(0, (ChartDataView) view);
  }

  /**
   * Affects only a chart built after the call, because buildValue and createGanttView read the
   * flag.
   */
  public void enableScrolling(boolean enable) {
    scrollingEnabled = enable;
  }

  /*
   * Shows or hides the named view, or all views when viewName is null.
   * The first visible Y axis is placed on the left, the others on the right.
   */
  void enableView(String viewName, boolean enable) {
    // Pie, stacking bar and Gantt charts have a single view, so view toggling does nothing for
    // them.
    if (chartType == 11 ||
        chartType == 10 ||
        chartType == GANTT)
      return;

    JCAxis visibleAxis = null;
    List views = chart.getDataView();
    for (int i = 0; i < views.size(); i++) {
      ChartGtAttrDataView view = (ChartGtAttrDataView) views.get(i);
      // The cast holds because buildValue and the create methods add only ChartGtAttrDataView
      // views to the chart.
      JCAxis axisY = view.getYAxis();
      String aName = view.getViewName();
      if (!aName.equals(LEGEND_VIEW)) {
        if (viewName == null || viewName.equals(aName)) {
          // SharedAxis.setVisible counts its calls, so the axis is touched only when the view's
          // visibility actually changes. An axis shared by two views stays visible until both
          // views are hidden.
          if (view.isVisible() != enable)
            axisY.setVisible(enable);
          view.setVisible(enable);
          view.setVisibleInLegend(enable);
        }
        // When all views are hidden at once, axis placement is left as it is. Otherwise each
        // visible view re-places its axis: the first visible one goes to placement 1, and later
        // ones go to placement 2 unless they share that first axis. For example, with views A, B
        // and C and A hidden, B's axis moves to placement 1 and C's to placement 2.
        if (viewName != null || enable)
          if (view.isVisible()) { // view will be displayed
            if (visibleAxis == null) {
              axisY.setPlacement(1);
              axisY.getTitle().setPlacement(2);
              axisY.getTitle().setRotation(3);
              visibleAxis = axisY;
            }
            else if (axisY != visibleAxis) {
              axisY.setPlacement(2);
              axisY.getTitle().setPlacement(1);
              axisY.getTitle().setRotation(1);
            }
          }
      }
    }
    // refresh the tooltips for the changed set of visible views
    if (viewName != null)
      dataSource.updateToolTips();
  }

  /**
   * A null list toggles every view. Otherwise each named view is toggled in turn, and axis
   * placement is recomputed on each call.
   */
  public void enableViews(GtValueList requestedViews, boolean enable) {
    if (requestedViews == null)
      enableView(null, enable);
    else {
      for (int i = 0; i < requestedViews.size(); i++) {
        enableView(requestedViews.valueAt(i).getStringValue(), enable);
      }
    }
  }

  /**
   * Looks up the type-information attribute named fontType and uses its string value as a key into
   * fontList. A JCTextStyle entry yields that style's font, and a Font entry is used directly. The
   * result is null when no font list was set or the attribute is missing.
   */
  Font findFont(String fontType) {
    Font font = null;
    if (fontList != null) {
      GtValue val = this.getTypeInfo().getSingleValueForAttr(fontType);
      if (val != null) {
        Object obj = fontList.get(val.getStringValue());
        font = (obj instanceof JCTextStyle) ? ( (JCTextStyle) obj).
            getFont() : (Font) obj;
      }
    }
    return font;
  }

  /**
   * Example: if shared_y_axes has an entry with data_column [sales, cost] and title Money, and
   * series 1's column is cost, the result is Money; otherwise it is series 1's own label. Shared
   * entries are not consulted for a stacking bar chart when printer is set.
   */
  protected String getYAxisTitle(int index, GtValueList sharedAxes) {
    String label = null;
    // traverse the shared axes to find out if this series should share
    if (sharedAxes != null &&
        (chartType != 10 || printer == null)) {
      // The first shared entry that lists this data column gives the title.
      for (int i = 0; i < sharedAxes.size(); i++) {
        String dataColumn = dataSource.getDataColumn(index);
        GtAttrList al = sharedAxes.valueAt(i).getAttrListValue();
        GtValueList columns = al.getValueListForAttr("data_column");
        if (columns != null && columns.contains(new GtValue(dataColumn))) {
          label = al.getSingleValueForAttr("title").getStringValue();
          break; // series should share this axis
        }
      }
    }
    return (label != null) ? label : dataSource.getLabelForYSeries(index);
  }

  public JCChart getChart() {
    return chart;
  }

  /**
   * Maps each column name to that column's position in the first row's attribute list, and that
   * position is then used for every row. For columns [b, c] and a first row with attributes [a, b,
   * c], the result is {1, 2}. The result is null when there are no rows or no columns.
   */
  static int[] getColumnIndexes(GtValueList columnList, GtAttr attr)
      throws IllegalStateException {
    int[] columnIdx = null;
    GtValueList vl = (attr == null) ? null : attr.getValueList();
    int totalColumns = (columnList == null) ? 0 : columnList.size();
    if (vl != null && totalColumns > 0) {
      columnIdx = new int[totalColumns];
      GtAttrList data = vl.valueAt(0).getAttrListValue();
      int attrCount = data.size();
      for (int col = 0; col < columnList.size(); col++) {
        String columnName = columnList.valueAt(col).getStringValue();
        int index = 0;
        for (index = 0; index < attrCount; index++) {
          if ( ( (GtAttr) data.elementAt(index)).getName().equals(
              columnName)) {
            columnIdx[col] = index;
            break;
          }
        }
        // When a name is not found, the array is returned at once; that entry and all later ones
        // keep the value 0.
        if (index == attrCount)
          return columnIdx;
      }
    }
    return columnIdx;
  }

  @Override
  public int getDefaultFillValue() {
    return 1;
  }

  JCAxis getSharedXAxis() {
    return sharedX;
  }

  /*
   * Returns the GtAttr holding the chart data.
   */
  @Override
  public GtAttr getValue(boolean selectedOnly, boolean getReadOnly) {
    return getAttr();
  }

  /*
   * Reloads the chart data and tooltips from the current attribute.
   */
  @Override
  public void reset() {
    GtAttr attr = getAttr();
    if (chartType == 11) {
      GtValueList vl = (attr == null) ? null : attr.getValueList();
      int totalSlices = (vl == null) ? 0 : vl.size();
      // With fewer than MIN_PIE_SLICES (10) rows, the threshold and minimum-slice settings made in
      // createPieView are cleared. Otherwise they are restored.
      JCPieChartFormat chartFormat =
          (JCPieChartFormat) chart.getDataView(0).getChartFormat(11);
      if (totalSlices < MIN_PIE_SLICES) {
        chartFormat.setThresholdValue(0.0);
        chartFormat.setMinSlices(0);
      }
      else {
        chartFormat.setThresholdValue(2.0);
        chartFormat.setMinSlices(MIN_PIE_SLICES);
      }
    }
    // Data must be rebuilt before the tooltips, because generateToolTip reads the arrays and
    // labels that updateData fills.
    dataSource.updateData();
    dataSource.updateToolTips();
    this.revalidate();
  }

  /**
   * Changes only a multi-column legend, such as the FontLegend that buildValue installs.
   */
  public void setMaxRowsInLegend(int maxRows) {
    if (chart.getLegend() instanceof JCMultiColLegend)
      ( (JCMultiColLegend) chart.getLegend()).setNumRows(maxRows);
  }

  public void setFontList(Hashtable fontList) {
    this.fontList = fontList;
  }

  /**
   * Maps the configured type name to the chart type code used everywhere in this class; any other
   * name gives 9.
   */
  int typeStringToInt(String strType) {
    int type = -1;
    if (strType.equals("Stacking bar"))
      type = 10;
    else if (strType.equals("Plot"))
      type = 0;
    else if (strType.equals("Pie"))
      type = 11;
    else if (strType.equals("Gantt"))
      type = GANTT;
    else
      type = 9;
    return type;
  }

  /**
   * Turns a pick into a "click" action event carrying a GtObject with one to three column/value
   * attributes. What is read depends on the chart type and on what was hit, and a pick over
   * nothing is ignored.
   */
  public void pick(JCPickEvent e) {
    JCDataIndex di = e.getPickResult();
    if (di == null) // not over anything
      return;

    GtObject data = null;
    String firstColumn = null;
    String secondColumn = null;
    String thirdColumn = null;
    GtValue firstValue = null;
    GtValue secondValue = null;
    GtValue thirdValue = null;
    Object source = di.getObject();
    int distance = di.getDistance();
    int series = di.getSeriesIndex();
    int point = di.getPoint();
    // Pie: either a slice hit exactly (distance 0) or a legend item. Each row is its own pie
    // series, so the series index is the row.
    if (chartType == 11 &&
        ( (source instanceof JCChartArea && distance == 0) ||
         (source instanceof JCLegend))) {
      firstColumn = dataSource.getControlColumn(0);
      firstValue = dataSource.getPointGtValue(firstColumn, series);
    }
    else if (chartType == 10 &&
             dataSource.getControlColumnCount() > 1 &&
             (source instanceof JCChartArea && distance < 13)) {
      // Stacking bar with both bar and stack columns, picked within 13 of a bar. The bar's value
      // comes from pointLabelData (null column), and the stack label value from stackLabelData.
      firstColumn = dataSource.getControlColumn(0);
      firstValue = dataSource.getPointGtValue(null, point);
      secondColumn = dataSource.getControlColumn(1);
      secondValue = dataSource.getStackLabelGtValue(point, series);
    }
    else if (chartType == GANTT) {
      // Each Gantt bar uses three points: begin, end and a gap. Point 4 gives (4+2)%3 = 0, so
      // elem1 = 3 and elem2 = 4. Point 3 gives 5%3 = 2, which yields the same pair.
      int elem1 = ( (point + 2) % 3 != 0) ? point : point - 1;
      int elem2 = ( (point + 2) % 3 != 0) ? point + 1 : point;
      firstColumn = dataSource.getDataColumn(0);
      firstValue = new GtValue(dataSource.getLabelForYSeries(series));
      secondColumn = dataSource.getActualControlColumn(0);
      secondValue = dataSource.getGanttGtValue(0, series, elem1);
      thirdColumn = dataSource.getActualControlColumn(1);
      thirdValue = dataSource.getGanttGtValue(0, series, elem2);
    }
    else if (source instanceof JCChartArea && distance < 13) {
      // Other types: the point index is the row in the attribute.
      firstColumn = dataSource.getControlColumn(0);
      firstValue = dataSource.getPointGtValue(firstColumn, point);
    }
    // Fires only with a first column and value, and, when a second column was set, with its value
    // too; the third value may be null.
    if (firstColumn != null &&
        firstValue != null &&
        (secondColumn == null || secondValue != null)) {
      data = new GtObject();
      data.addAttr(new GtAttr(firstColumn, firstValue));
      if (secondColumn != null)
        data.addAttr(new GtAttr(secondColumn, secondValue));
      if (thirdColumn != null)
        data.addAttr(new GtAttr(thirdColumn, thirdValue));
      processGtActionEvent(this, "click", data);
    }
  }

  /**
   * The legend registers this object as a mouse listener, but mouse events trigger nothing;
   * selection goes through pick().
   */
  @Override
  public void mouseClicked(MouseEvent e) {}

  @Override
  public void mouseEntered(MouseEvent e) {}

  @Override
  public void mouseExited(MouseEvent e) {}

  @Override
  public void mousePressed(MouseEvent e) {}

  @Override
  public void mouseReleased(MouseEvent e) {}

  /**
   * Chart that sizes each tooltip to the dwell label's component, and that can wrap itself in one
   * borderless scroll pane created on first use.
   */
  public class GtChart
      extends JCChart {

    private JScrollPane scrollPane;

    @Override
    public JToolTip createToolTip() {
      JToolTip tip = super.createToolTip();
      if (tip != null) {
        // set preferred size, and absolute location (3,3)
        JCChartLabelManager chartLabelManager =
            ChartGtAttrDisplay.this.chart.getChartLabelManager();
        JComponent dwellComp = chartLabelManager.
            getCurrentDwellLabelComponent();
        // The component is placed at (3,3) inside the tip, so the tip is 6 wider and 6 taller than
        // the component, leaving 3 on each side.
        if (dwellComp != null) {
          dwellComp.setLocation(3, 3);
          dwellComp.setOpaque(false);
          Dimension size = dwellComp.getPreferredSize();
          tip.setPreferredSize(new Dimension(size.width + 6, size.height +
              6));
        }
      }
      return tip;
    }

    public JScrollPane getScrollPane() {
      if (scrollPane == null) {
        scrollPane = new JScrollPane(this);
        scrollPane.setBorder(null);
      }
      return scrollPane;
    }
  }

  /**
   * Adapts the display's attribute to the chart data model. updateData recomputes column indexes,
   * labels and the Xvalues and Yvalues arrays for the chart type, then fires a data event so the
   * views reload. The chart reads series, labels and the hole value through the model methods, and
   * updateToolTips builds each dwell label's text from the same arrays. As a component listener on
   * the chart, it also resizes scrolling Gantt charts.
   */
  public class GtAttrDataSource
      extends ChartDataSupport
      implements ChartDataModel, ChartDataManageable,
      HoleValueChartDataModel, LabelledChartDataModel, ComponentListener {

    private int chartType = 9;
    private GtValueList controlColumns;
    private GtValueList dataColumns;
    private GtValueList origYseriesLabels;
    private int[] controlColumnIdx = null;
    private int[] dataColumnIdx = null;

    private String dataSourceName = null;
    /**
     * Both arrays are [series][point]. Most types have a single X row that all Y series share,
     * through getXSeries.
     */
    private double[][] Xvalues = null;
    private double[][] Yvalues = null;
    private Format[] XvalueFormatters = null;
    private Format[] YvalueFormatters = null;
    private String[] XseriesLabels = null;
    private String[] YseriesLabels = null;
    /**
     * X axis labels: one per bar for stacking bars, one per row for the other non-pie types.
     */
    private String[] pointLabels = null;

    private GtValueList tooltipExtraColumns;
    private String[] tooltipExtraLabels = null;
    private Format[] tooltipValueFormatters = null;

    /**
     * [bar][stack] values kept for the tooltips and picks of stacking bars.
     */
    private GtValue[][] stackLabelData = null;
    private GtValue[][] stackData = null;
    /**
     * [bar][stack][extra tooltip column].
     */
    private GtValue[][][] tooltipData = null;
    /**
     * Raw bar-column value of each bar; getPointGtValue returns it when called with a null column.
     */
    private Vector<GtValue> pointLabelData = null;
    /**
     * Length of the longest run of rows sharing a bar label; it sets the number of stack series.
     */
    private int maxStacksInBar = 0;

    private GtValueList actualControlColumns;
    private int[] actualControlColumnIdx = null;
    private String[] actualControlColumnLabels = null;
    private String[] origActualLabels = null;
    /**
     * Largest number of rows in one Gantt row group. Each row takes up to three points, so a
     * series has maxGanttSeries * 3 - 1 points.
     */
    private int maxGanttSeries = 0;

    /**
     * Reported to the chart through getHoleValue. Gantt gap points and padding use this value for
     * Y.
     */
    private double holeValue = -1.0;
    /**
     * [data][series][point]. Index 0 holds the begin and end values at their own points; index j
     * above 0 holds actual control column j + 1 at the begin point.
     */
    private GtValue[][][] ganttData = null;

    /**
     * Used only to scale the X axis when a Gantt chart has no rows.
     */
    private Date beginDate = null;
    private Date endDate = null;

    /**
     * Reads column lists, labels and formatters once. Each required list missing from the type
     * information makes it throw IllegalStateException with errInvalidDefinition.
     */
    public GtAttrDataSource(int chartType, GtAttrList typeInfoList)
        throws IllegalStateException {
      this.chartType = chartType;
      controlColumns = typeInfoList.getValueListForAttr("control_column");
      if (controlColumns == null)
        throw new IllegalStateException(errInvalidDefinition);
      dataColumns = typeInfoList.getValueListForAttr("data_column");
      if (dataColumns == null)
        throw new IllegalStateException(errInvalidDefinition);
      if (chartType == GANTT) {
        actualControlColumns = typeInfoList.getValueListForAttr(
            "actual_control_column");
        if (actualControlColumns == null)
          throw new IllegalStateException(errInvalidDefinition);
      }

      // x_series_label needs at least one entry per control column.
      int totalXseries = controlColumns.size();
      GtValueList series = typeInfoList.getValueListForAttr(
          "x_series_label");
      if (series == null)
        throw new IllegalStateException(errInvalidDefinition);
      XseriesLabels = new String[totalXseries];
      for (int i = 0; i < totalXseries; i++)
        XseriesLabels[i] = series.valueAt(i).getStringValue();

      // Gantt X formatters follow the actual control columns rather than the control columns, and
      // the Gantt tooltip indexes them the same way.
      if (chartType == GANTT) {
        totalXseries = actualControlColumns.size();
        XvalueFormatters = new Format[totalXseries];
        for (int i = 0; i < totalXseries; i++) {
          String columnName = actualControlColumns.valueAt(i).
              getStringValue();
          XvalueFormatters[i] = getColumnFormatter(typeInfoList,
              columnName);
        }
        GtValueList labels = typeInfoList.getValueListForAttr(
            "actual_control_column_label");
        if (labels == null)
          throw new IllegalStateException(errInvalidDefinition);
        origActualLabels = new String[labels.size()];
        for (int i = 0; i < labels.size(); i++)
          origActualLabels[i] = labels.valueAt(i).getStringValue();
      }
      else {
        XvalueFormatters = new Format[totalXseries];
        for (int i = 0; i < totalXseries; i++) {
          String columnName = controlColumns.valueAt(i).getStringValue();
          XvalueFormatters[i] = getColumnFormatter(typeInfoList,
              columnName);
        }
      }

      int totalYseries = dataColumns.size();
      YvalueFormatters = new Format[totalYseries];
      // Formatters of shared-axis groups are set first; the loop below then gives every
      // still-unset column its own formatter.
      if (totalYseries > 1) // shared y axis
        setSharedFormatters(typeInfoList);

      for (int i = 0; i < totalYseries; i++) {
        String columnName = dataColumns.valueAt(i).getStringValue();
        if (YvalueFormatters[i] == null)
          YvalueFormatters[i] = getColumnFormatter(typeInfoList,
              columnName);
      }

      origYseriesLabels = typeInfoList.getValueListForAttr("y_series_label");
      if (origYseriesLabels == null)
        throw new IllegalStateException(errInvalidDefinition);

      // Pie series labels come from the rows, in updateData, so none are allocated here.
      if (chartType == 0 ||
          chartType == 9 ||
          chartType == 10)
        YseriesLabels = new String[totalYseries];
      else if (chartType == GANTT) {
        YseriesLabels = new String[totalYseries];
        actualControlColumnLabels = new String[origActualLabels.length];
      }
      else if (chartType == 11)
        ;
      else
        throw new IllegalStateException(errInvalidDefinition);

      if (chartType == GANTT) {
        GtValue val = typeInfoList.getSingleValueForAttr("begin date");
        if (val != null)
          beginDate = (Date) GtUtils.getObjectForGtValue(val);
        val = typeInfoList.getSingleValueForAttr("end date");
        if (val != null)
          endDate = (Date) GtUtils.getObjectForGtValue(val);
      }
      tooltipExtraColumns = typeInfoList.getValueListForAttr(
          "tooltip_extra_column");
      if (tooltipExtraColumns != null) {
        int extraTooltips = tooltipExtraColumns.size();
        GtValueList vl = typeInfoList.getValueListForAttr(
            "tooltip_extra_column_label");
        if (vl == null)
          throw new IllegalStateException(errInvalidDefinition);
        tooltipExtraLabels = new String[extraTooltips];
        for (int i = 0; i < extraTooltips; i++)
          tooltipExtraLabels[i] = vl.valueAt(i).getStringValue();
        tooltipValueFormatters = new Format[extraTooltips];
        for (int i = 0; i < extraTooltips; i++) {
          String columnName = tooltipExtraColumns.valueAt(i).
              getStringValue();
          tooltipValueFormatters[i] = getColumnFormatter(typeInfoList,
              columnName);
        }
      }
    }

    /**
     * Converts numeric value types 1, 2, 3, 4 and 11 to double; any other type yields elem, so a
     * text column plots as 0, 1, 2 and so on. If series names a Y series whose formatter is a
     * FixedAmountFormatter, that formatter rescales the value. Passing -1, as done for X columns,
     * skips the rescaling.
     */
    private double convertGtValueToDouble(GtValue val, int elem,
                                          int series) {
      double result = 0.0;
      switch (val.getType()) {

        case 1:
          result = val.getIntValue();
          break;

        case 2:
          result = val.getLongValue().doubleValue();
          break;

        case 3:
          result = val.getFloatValue();
          break;

        case 4:
          result = val.getDoubleValue();
          break;

        case 11:
          result = val.get_nulong_t_value().doubleValue();
          break;

        default:
          result = elem;
      }
      if (series >= 0 && YvalueFormatters[series] != null &&
          (YvalueFormatters[series] instanceof FixedAmountFormatter))
        result = ( (FixedAmountFormatter) YvalueFormatters[series]).
            getFormattedNumber(result);
      return result;
    }

    /**
     * Appends the fixed-amount units in parentheses, so "Revenue" with units "K" becomes "Revenue
     * (K)". Other formatters, or null units, leave the label unchanged.
     */
    String formatLabel(String label, Format formatter) {
      if (formatter != null && (formatter instanceof FixedAmountFormatter)) {
        String units = ( (FixedAmountFormatter) formatter).getUnits();
        if (units != null)
          label += " (" + units + ")";
      }
      return label;
    }

    /**
     * Builds tooltip text for one dwell label from its data index, or returns null when that point
     * should get no tooltip. Each line reads "label: value", and long values are wrapped at
     * MAX_TOOLTIP_TEXT with a newline and tab.
     */
    private String generateToolTip(JCChartLabel dwellLabel) {
      StringBuffer tipText = new StringBuffer(300);
      JCDataIndex di = dwellLabel.getDataIndex();
      int point = di.getPoint();
      int series = di.getSeriesIndex();

      ChartDataView currentView = (ChartDataView) di.getDataView();
      String XLabel = null;
      String XValue = null;
      String YLabel = null;
      String YValue = null;
      // A Gantt chart uses the Gantt layout even though its view's own type is 0.
      int viewChartType = (chartType == GANTT) ? GANTT :
                          currentView.getChartType();

      // Pie: the series is the row. The tip shows the slice label, any extra columns, and the data
      // value under the footer's text.
      if (viewChartType == 11) {
        XLabel = getDataSourceName();
        XValue = GtUtils.wrapString(getLabelForYSeries(series), "\n\t",
                                    MAX_TOOLTIP_TEXT);
        tipText.append(XLabel).append(": ").append(XValue);
        appendExtraTooltips(tipText, series, -1);
        YLabel = ( (JLabel) chart.getFooter()).getText();
        String dataColumn = getDataColumn(0);
        GtValue val = getPointGtValue(dataColumn, series);
        YValue = (val == null) ? "0" : GtUtils.formatValue(val,
            YvalueFormatters[0]);
        tipText.append("\n").append(YLabel).append(": ").append(YValue);
      }
      else if (viewChartType == 10 &&
               getControlColumnCount() > 1) {
        // Stacking bar: shows the bar label, the stack label, extra values from tooltipData and
        // the stack's data value.
        XLabel = getLabelForXSeries(0);
        XValue = GtUtils.wrapString(pointLabels[point], "\n\t",
                                    MAX_TOOLTIP_TEXT);
        tipText.append(XLabel).append(": ").append(XValue);
        XLabel = getLabelForXSeries(1);
        XValue = GtUtils.wrapString(getStackLabel(point, series), "\n\t",
                                    MAX_TOOLTIP_TEXT);
        // An empty stack label produces no tooltip.
        if (XValue == null || XValue.length() == 0)
          return null;
        tipText.append("\n").append(XLabel).append(": ").append(XValue);
        appendExtraTooltips(tipText, point, series);
        YLabel = ChartGtAttrDisplay.this.dataSource.getLabelForYSeries(0);
        GtValue val = getStackGtValue(point, series);
        YValue = (val == null) ? "0" : GtUtils.formatValue(val,
            YvalueFormatters[0]);
        tipText.append("\n").append(YLabel).append(": ").append(YValue);
      }
      else if (viewChartType == GANTT) {
        double data = Yvalues[series][point];
        // Gap and padding points hold holeValue. The last series' single point holds
        // Yvalues.length, the series count. Neither gets a tooltip.
        if (data == holeValue || data == Yvalues.length)
          return null;

        int elem1 = ( (point + 2) % 3 != 0) ? point : point - 1;
        int elem2 = ( (point + 2) % 3 != 0) ? point + 1 : point;
        YLabel = chart.getDataView(0).getYAxis().getTitle().getText();
        YValue = GtUtils.wrapString(getLabelForYSeries(series), "\n\t",
                                    MAX_TOOLTIP_TEXT);
        tipText.append(YLabel).append(": ").append(YValue);
        GtValue val = getGanttGtValue(0, series, elem1);
        XValue = (val == null) ? "" : GtUtils.formatValue(val,
            XvalueFormatters[0]);
        tipText.append("\n").append(actualControlColumnLabels[0]).append(": ").
            append(XValue);
        val = getGanttGtValue(0, series, elem2);
        XValue = (val == null) ? "" : GtUtils.formatValue(val,
            XvalueFormatters[1]);
        tipText.append("\n").append(actualControlColumnLabels[1]).append(": ").
            append(XValue);
        // Actual control columns from index 2 on are read from ganttData[j - 1] at the begin
        // point.
        for (int j = 2; j < actualControlColumns.size(); j++) {
          val = getGanttGtValue(j - 1, series, elem1);
          XValue = (val == null) ? "" : GtUtils.formatValue(val,
              XvalueFormatters[j]);
          tipText.append("\n").append(actualControlColumnLabels[j]).
              append(": ").append(XValue);
        }
        appendExtraTooltips(tipText, point, -1);
      }
      else {
        // Other types list every visible series of every visible view at this row. Series j uses
        // data column j and its formatter.
        XLabel = getLabelForXSeries(0);
        XValue = GtUtils.wrapString(pointLabels[point], "\n\t",
                                    MAX_TOOLTIP_TEXT);
        tipText.append(XLabel).append(": ").append(XValue);
        appendExtraTooltips(tipText, point, -1);
        List views = chart.getDataView();
        for (int i = 0; i < views.size(); i++) {
          ChartDataView view = (ChartDataView) views.get(i);
          if (view.isVisible()) {
            List viewSeries = view.getSeries();
            for (int j = 0; j < viewSeries.size(); j++) {
              ChartDataViewSeries aSeries = (ChartDataViewSeries)
                                            viewSeries.get(j);
              if (aSeries.isVisible()) {
                YLabel = getLabelForYSeries(j);
                String dataColumn = getDataColumn(j);
                GtValue val = getPointGtValue(dataColumn, point);
                YValue = (val == null) ? "0" : GtUtils.formatValue(val,
                    YvalueFormatters[j]);
                tipText.append("\n").append(YLabel).append(": ").append(
                    YValue);
              }
            }
          }
        }
      }
      return (tipText.length() == 0) ? null : new String(tipText);
    }

    /**
     * With series -1, the extra columns are read straight from row point. Otherwise they come from
     * tooltipData for bar point and stack series.
     */
    private void appendExtraTooltips(StringBuffer tipText, int point,
                                     int series) {
      if (tooltipExtraColumns == null)
        return;

      for (int i = 0; i < tooltipExtraColumns.size(); i++) {
        String tootipLabel = tooltipExtraLabels[i];
        GtValue val = null;
        if (series == -1)
          val = getPointGtValue(tooltipExtraColumns.valueAt(i).
                                getStringValue(), point);
        else
          val = getStackTooltipGtValue(point, series, i);
        String tootipValue = (val == null) ? "" :
                             GtUtils.formatValue(val, tooltipValueFormatters[i]);
        tootipValue = GtUtils.wrapString(tootipValue, "\n\t",
                                         MAX_TOOLTIP_TEXT);
        tipText.append("\n").append(tootipLabel).append(": ").
            append(tootipValue);
      }
    }

    /**
     * Follows the "Table" attribute to the column's entry and then to that entry's attribute list,
     * which GtUtils turns into a formatter. Returns null if any link is missing.
     */
    private Format getColumnFormatter(GtAttrList typeInfoList,
                                      String columnName) {
      // get link (attr: name = Table) from typeInfoList
      GtAttr attr = typeInfoList.findAttr("Table");
      if (attr == null)
        return null;
      // get value from the "Table" attribute
      GtAttrList al = attr.getValueList().valueAt(0).getAttrListValue();
      attr = al.findAttr(columnName);
      if (attr == null)
        return null;
      al = attr.getValueList().valueAt(0).getAttrListValue();
      if (al == null)
        return null;
      return GtUtils.getFormatter(al);
    }

    /**
     * Returns the "type" value from the column's own attribute list in the type information, or
     * null if the column or that list is missing.
     */
    private String getColumnType(GtAttrList typeInfoList, String
                                 columnName) {
      GtAttr attr = typeInfoList.findAttr(columnName);
      if (attr == null)
        return null;

      GtAttrList al = attr.getValueList().valueAt(0).getAttrListValue();
      if (al == null)
        return null;
      GtValue typeValue = al.getSingleValueForAttr("type");
      return (typeValue != null) ? typeValue.getStringValue() : null;
    }

    /**
     * An index at or past the end of the list gives null.
     */
    String getControlColumn(int index) {
      String columnName = null;
      if (controlColumns != null && index < controlColumns.size())
        columnName = controlColumns.valueAt(index).getStringValue();
      return columnName;
    }

    /*
     * Returns the number of control columns.
     * Control columns are the sources of the X values.
     */
    int getControlColumnCount() {
      return controlColumns.size();
    }

    String getActualControlColumn(int index) {
      String columnName = null;
      if (actualControlColumns != null && index < actualControlColumns.
          size())
        columnName = actualControlColumns.valueAt(index).
            getStringValue();
      return columnName;
    }

    String getDataColumn(int index) {
      String columnName = null;
      if (dataColumns != null && index < dataColumns.size())
        columnName = dataColumns.valueAt(index).getStringValue();
      return columnName;
    }

    /**
     * Builds [series][row] doubles from the columns at columnIdx; a cell without a value list
     * becomes 0.0. Only when columnIdx is dataColumnIdx itself is the series index passed on, so
     * fixed-amount rescaling applies to Y data and not to X values.
     */
    private double[][] getDataSeries(int[] columnIdx) {
      // The returned array = [serie][row].

      double[][] data = null;
      GtAttr attr = getAttr();
      GtValueList vl = (attr == null) ? null : attr.getValueList();

      if (vl != null) {
        int totalElements = vl.size();
        int totalSeries = columnIdx.length;
        // A stacking bar with a single control column keeps only series 0.
        if (chartType == 10 &&
            controlColumns.size() == 1)
          totalSeries = 1;
        data = new double[totalSeries][totalElements]; // [serie][row]
        for (int series = 0; series < totalSeries; series++) {
          int index = columnIdx[series];
          for (int elem = 0; elem < totalElements; elem++) {
            GtAttrList al = vl.valueAt(elem).getAttrListValue();
            // iterate on list and get value elements from each attrList
            GtValueList vlist = ( (GtAttr) al.elementAt(index)).
                getValueList();
            data[series][elem] = (vlist == null) ? 0.0 :
                                 convertGtValueToDouble(vlist.valueAt(0),
                elem, (columnIdx == dataColumnIdx) ? series : -1);
          }
        }
      }
      return data;
    }

    /**
     * Within one series, a bar's begin is at point 3k, its end at 3k+1, and a gap at 3k+2 whose X
     * repeats the end and whose Y is holeValue. Example with maxGanttSeries 2, so 5 points per
     * series: rows A, A, B give A the points begin, end, gap, begin, end, while B fills 0 and 1
     * and pads 2 to 4 with its end X and holes. Y is series + 1, which matches that group's value
     * label position.
     */
    private void getGanttDataSeries() {
      // Fills the time arrays as [serie][elem]
      // and the gantt value array as [data][serie][elem].

      GtAttr attr = getAttr();
      GtValueList vl = (attr == null) ? null : attr.getValueList();

      if (vl != null) {
        int totalValues = vl.size();
        int totalSeries = YseriesLabels.length;
        int totalElements = maxGanttSeries * 3 - 1;
        int totalData = actualControlColumns.size() - 1;
        Xvalues = new double[totalSeries][totalElements];
        Yvalues = new double[totalSeries][totalElements];
        ganttData = new GtValue[totalData][totalSeries][totalElements];
        int dataColumnIndex = dataColumnIdx[0];
        String lastLabel = null;
        String nextLabel = null;
        // The first group goes to totalSeries - 2 and each new label moves one series down. This
        // matches the reversed order of getGanttYLabels and leaves the last series for a single
        // guide point.
        int series = totalSeries - 2;
        int elem = 0;
        for (int i = 0; i < totalValues; i++) {
          GtAttrList al = vl.valueAt(i).getAttrListValue();
          GtValueList vlist = ( (GtAttr) al.elementAt(dataColumnIndex)).
              getValueList();
          if (vlist == null || vlist.valueAt(0) == null)
            nextLabel = emptyLabel;
          else
            nextLabel = vlist.valueAt(0).getStringValue();
          // The first row of a group needs no gap point before it.
          if (lastLabel == null)
            lastLabel = nextLabel;
          else if (!nextLabel.equals(lastLabel)) {
            // When the label changes, the rest of the current series is padded with its last X and
            // holes before the next series starts at point 0.
            for (int j = elem; j < totalElements; j++) {
              Xvalues[series][j] = Xvalues[series][elem - 1];
              Yvalues[series][j] = holeValue;
            }
            lastLabel = nextLabel;
            series--;
            elem = 0;
          }
          else {
            // Another row of the same group: insert a gap point so the previous bar and this one
            // are not joined.
            Xvalues[series][elem] = Xvalues[series][elem - 1];
            Yvalues[series][elem++] = holeValue;
          }
          // Extra columns are stored at the begin point, before elem advances.
          for (int j = 1; j < totalData; j++) {
            vlist = ( (GtAttr) al.elementAt(actualControlColumnIdx[
                j + 1])).getValueList();
            ganttData[j][series][elem] = (vlist == null) ? null :
                                         vlist.valueAt(0);
          }
          vlist = ( (GtAttr) al.elementAt(actualControlColumnIdx[0])).
              getValueList();
          ganttData[0][series][elem] = (vlist == null) ? null :
                                       vlist.valueAt(0);
          // The begin value becomes a Date, and the shared X axis converts it to a chart value
          // relative to its time base.
          Date date = (Date) GtUtils.getObjectForGtValue(vlist.valueAt(0));
          Xvalues[series][elem] = ChartGtAttrDisplay.this.
                                   getSharedXAxis()
              .dateToValue(date);
          Yvalues[series][elem++] = series + 1;
          vlist = ( (GtAttr) al.elementAt(actualControlColumnIdx[1])).
              getValueList();
          ganttData[0][series][elem] = (vlist == null) ? null :
                                       vlist.valueAt(0);
          date = (Date) GtUtils.getObjectForGtValue(vlist.valueAt(0));
          Xvalues[series][elem] = ChartGtAttrDisplay.this.
                                   getSharedXAxis()
              .dateToValue(date);
          Yvalues[series][elem++] = series + 1;
        }
        // Pads the last filled series the same way a label change does.
        for (int j = elem; j < totalElements; j++) { // fill it up
          Xvalues[series][j] = Xvalues[series][elem - 1];
          Yvalues[series][j] = holeValue;
        }
        // The last series holds one point at Y = totalSeries, followed by holes.
        Yvalues[totalSeries - 1][0] = totalSeries;
        for (int i = 1; i < totalElements; i++) {
          Yvalues[totalSeries - 1][i] = holeValue;
        }
      }
      else { // artificial record to guide the scale on the xAxis
        // With no rows, one series spans beginDate to endDate so the X axis still has a range.
        Xvalues = new double[1][2];
        Xvalues[0][0] = ChartGtAttrDisplay.this.
                         getSharedXAxis()
            .dateToValue(beginDate);
        Xvalues[0][1] = ChartGtAttrDisplay.this.
                         getSharedXAxis()
            .dateToValue(endDate);
        Yvalues = new double[1][2];
        Yvalues[0][0] = 1;
        Yvalues[0][1] = -1;
      }
    }

    /**
     * Index 0 with a begin or end point gives that time value; other indexes give extra column
     * values stored at begin points.
     */
    GtValue getGanttGtValue(int index, int series, int elem) {
      return ganttData[index][series][elem];
    }

    /**
     * Collects the distinct formatted label-column values in first-seen order, sets
     * maxGanttSeries, and sets the X axis time base to the earliest begin date taken from the
     * first row of each label. Returns the labels reversed, followed by a null for the guide
     * series: A, B, C become [C, B, A, null], with value labels C at 1, B at 2 and A at 3.
     */
    private String[] getGanttYLabels() {
      String[] YLabels = null;
      String shortLabel = null;

      GtAttr attr = getAttr();
      int counter = 0;
      Date minGanttTime = null;
      GtValueList vl = (attr == null) ? null : attr.getValueList();
      // Value labels are cleared first so that repeated reloads do not pile them up.
      ChartGtAttrDisplay.this.axisY.setValueLabels(new JCValueLabel[0]);
      if (vl != null) {
        int totalElements = vl.size();
        Vector labels = new Vector(totalElements);
        int columnIndex = dataColumnIdx[0];
        for (int elem = 0; elem < totalElements; elem++) {
          GtAttrList al = vl.valueAt(elem).getAttrListValue();
          // iterate on list and get value elements from each attrList
          GtValueList vlist = ( (GtAttr) al.elementAt(columnIndex)).
              getValueList();
          GtValue val = null;
          String nextLabel = null;
          if (vlist == null || (val = vlist.valueAt(0)) == null)
            nextLabel = emptyLabel;
          else
            nextLabel = GtUtils.formatValue(val, YvalueFormatters[0]);
          // counter counts rows since the last new label. For rows A, A, B, A it reaches 2 for A,
          // restarts at 1 for B, then rises to 2 because A was already seen, so maxGanttSeries
          // becomes 2.
          if (!labels.contains(nextLabel)) {
            labels.addElement(nextLabel);
            if (counter > maxGanttSeries)
              maxGanttSeries = counter;
            counter = 1;
            val = ( (GtAttr) al.elementAt(actualControlColumnIdx[0]))
                .getValueList().valueAt(0);//get value of begin datetime
            Date seriesStart = (Date) GtUtils.getObjectForGtValue(val);
            if (minGanttTime == null || seriesStart.before(minGanttTime))
              minGanttTime = seriesStart;
          }
          else
            counter++; // maintain maximum number of elements in series
        }
        if (counter > maxGanttSeries)
          maxGanttSeries = counter;
        // sets time base so that start time is as small as possible
        ChartGtAttrDisplay.this.getSharedXAxis()
            .setTimeBase(minGanttTime);
        YLabels = new String[labels.size() + 1];
        // add the labels in reverse so vertical axis is ordered correctly
        for (int i = 0, j = labels.size() - 1; i < labels.size(); i++, j--) {
          YLabels[i] = (String) labels.elementAt(j);
          shortLabel = GtUtils.shortenString(YLabels[i], MAX_GANTT_LABEL);
          ( (JCAxis)
           ChartGtAttrDisplay.this.axisY).addValueLabel(new JCValueLabel(
              i + 1, shortLabel));
        }
        YLabels[labels.size()] = null;
      }
      return YLabels;
    }

    /**
     * One label per row from the first control column; a missing value shows as emptyLabel. Pie
     * charts use these as slice names.
     */
    private String[] getLabels() {
      String[] points = null;
      GtAttr attr = getAttr();
      GtValueList vl = (attr == null) ? null : attr.getValueList();
      if (vl != null) {
        int totalElements = vl.size();
        int columnIndex = controlColumnIdx[0];
        points = new String[totalElements];
        for (int elem = 0; elem < totalElements; elem++) {
          GtAttrList al = vl.valueAt(elem).getAttrListValue();
          GtValueList vlist = ( (GtAttr) al.elementAt(columnIndex)).
              getValueList();
          GtValue val = null;
          if (vlist == null || (val = vlist.valueAt(0)) == null)
            points[elem] = emptyLabel;
          else
            points[elem] = GtUtils.formatValue(val, XvalueFormatters[0]);
        }
      }
      return points;
    }

    public String getLabelForXSeries(int index) {
      return XseriesLabels[index];
    }

    String getLabelForYSeries(int index) {
      return YseriesLabels[index];
    }

    /**
     * Each row becomes its own one-point series, so n rows give n slices; the row index is passed
     * as elem and data column 0's formatter applies.
     */
    private double[][] getPieYDataSeries() {
      // The returned array = [serie][row].

      double[][] data = null;
      GtAttr attr = getAttr();
      GtValueList vl = (attr == null) ? null : attr.getValueList();
      if (vl != null) {
        int index = dataColumnIdx[0]; // pie view uses only one
        int totalSeries = vl.size();
        data = new double[totalSeries][1]; // [serie][row]
        for (int series = 0; series < totalSeries; series++) {
          GtAttrList al = vl.valueAt(series).getAttrListValue();
          // iterate on list and get value elements from each attrList
          GtValueList vlist = ( (GtAttr) al.elementAt(index)).
              getValueList();
          data[series][0] = (vlist == null) ? 0.0 :
                            convertGtValueToDouble(vlist.valueAt(0),
              series, 0);
        }
      }
      return data;
    }

    /**
     * With a null column, returns the bar's raw value from pointLabelData (stacking bars).
     * Otherwise returns the named column's value in row point, or null for a negative point or
     * when there is no data.
     */
    GtValue getPointGtValue(String columnName, int point) {
      GtValue data = null;
      if (columnName == null)
        data = (GtValue) pointLabelData.elementAt(point);
      else {
        GtAttr attr = getAttr();
        GtValueList vl = (attr == null) ? null : attr.getValueList();
        if (vl != null && point >= 0) {
          GtAttrList al = vl.valueAt(point).getAttrListValue();
          data = al.getSingleValueForAttr(columnName);
        }
      }
      return data;
    }

    /**
     * Bars are runs of consecutive rows with equal formatted labels. Rows A, A, B, A give the bars
     * [A, B, A] and maxStacksInBar 2, because the last A starts a new bar rather than joining the
     * first one.
     */
    private String[] getStackingBarLabels() {
      String[] points = null;
      maxStacksInBar = 0;
      GtAttr attr = getAttr();
      GtValueList vl = (attr == null) ? null : attr.getValueList();
      if (vl != null) {
        pointLabelData = new Vector();
        Vector vPoints = new Vector();
        String prevLabel = null;
        int columnIndex = controlColumnIdx[0];
        for (int elem = 0, stacksInBar = 0; elem < vl.size();
             elem++) {
          GtAttrList al = vl.valueAt(elem).getAttrListValue();
          GtValue val = ( (GtAttr) al.elementAt(columnIndex)).
              getValueList().valueAt(0);
          String nextLabel = GtUtils.formatValue(val, XvalueFormatters[0]);
          if (!nextLabel.equals(prevLabel)) {
            pointLabelData.addElement(val);
            vPoints.addElement(nextLabel);
            prevLabel = nextLabel;
            if (stacksInBar > maxStacksInBar)
              maxStacksInBar = stacksInBar;
            stacksInBar = 0;
          }
          stacksInBar++;
          if (stacksInBar > maxStacksInBar)
            maxStacksInBar = stacksInBar;
        }
        points = new String[vPoints.size()];
        vPoints.copyInto(points);
      }
      return points;
    }

    /**
     * X value of bar i is simply i.
     */
    private double[][] getStackingXDataSeries() {
      // for each bar in the stacking bar chart.

      double[][] data = null;
      GtAttr attr = getAttr();
      GtValueList vl = (attr == null) ? null : attr.getValueList();
      if (vl != null) {
        int totalPoints = pointLabels.length;
        // for each bar in the stacking bar chart
        data = new double[1][totalPoints]; // [serie][row]
        int i = 0;
        while (i < totalPoints) {
          data[0][i] = i++;
        }
      }
      return data;
    }

    /*
     *  Series j holds the values of stack level j for every bar.
     *  Each row is one bar of the stacking bar chart.
     */
    private double[][] getStackingYDataSeries() {
      // The returned array = [serie][row].

      double[][] data = null;
      // Cleared first so no stale stack labels remain when there is no data.
      stackLabelData = null;
      GtAttr attr = getAttr();
      GtValueList vl = (attr == null) ? null : attr.getValueList();
      if (vl != null) {
        String prevLabel = null;
        int barColumnIndex = controlColumnIdx[0];
        int stackColumnIndex = controlColumnIdx[1];
        int dataColumnIndex = dataColumnIdx[0];
        int totalBars = pointLabels.length;
        data = new double[maxStacksInBar][totalBars]; // [serie][row]

        stackData = new GtValue[totalBars][maxStacksInBar];
        stackLabelData = new GtValue[totalBars][maxStacksInBar];
        if (tooltipExtraColumns != null)
          tooltipData =
              new GtValue[totalBars][maxStacksInBar][tooltipExtraColumns.
              size()];
        // For bar i, takes up to maxStacksInBar following rows with that bar's label. With bars
        // [A, B, A] from rows A, A, B, A: bar 0 takes rows 0 and 1, bar 1 takes row 2, bar 2 takes
        // row 3. Unfilled cells stay 0.0 and null.
        for (int elem = 0, i = 0; i < totalBars; i++) {
          String barLabel = pointLabels[i];
          for (int j = 0; j < maxStacksInBar && elem < vl.size();
               elem++, j++) {
            GtAttrList al = vl.valueAt(elem).getAttrListValue();
            GtValue val = ( (GtAttr) al.elementAt(barColumnIndex)).
                getValueList().valueAt(0);
            String label = GtUtils.formatValue(val, XvalueFormatters[0]);
            // break skips the elem++ step, so the row with a different label is read again as the
            // start of the next bar.
            if (!label.equals(barLabel))
              break;
            GtValueList vlist = ( (GtAttr) al.elementAt(dataColumnIndex)).
                getValueList();
            data[j][i] = (vlist == null) ? 0.0 :
                         convertGtValueToDouble(vlist.valueAt(0), j, 0);
            stackData[i][j] = (vlist == null) ? null : vlist.valueAt(0);
            vlist = ( (GtAttr) al.elementAt(stackColumnIndex)).
                getValueList();
            stackLabelData[i][j] = (vlist == null) ? null :
                                   vlist.valueAt(0);
            if (tooltipExtraColumns != null)
              for (int k = 0; k < tooltipExtraColumns.size(); k++)
                tooltipData[i][j][k] = al.getSingleValueForAttr(
                    tooltipExtraColumns.valueAt(k).getStringValue());
          }
        }
      }
      return data;
    }

    GtValue getStackGtValue(int barIndex, int stackIndex) {
      return stackData[barIndex][stackIndex];
    }

    /**
     * Stack labels use the formatter of the second control column.
     */
    String getStackLabel(int barIndex, int stackIndex) {
      return GtUtils.formatValue(stackLabelData[barIndex][stackIndex],
                                 XvalueFormatters[1]);
    }

    GtValue getStackLabelGtValue(int barIndex, int stackIndex) {
      return stackLabelData[barIndex][stackIndex];
    }

    GtValue getStackTooltipGtValue(int barIndex, int stackIndex,
                                   int tipIndex) {
      return tooltipData[barIndex][stackIndex][tipIndex];
    }

    /**
     * Every column in a shared group takes the formatter of the group's first column when that one
     * has a formatter. For example, [sales, cost] both take sales' formatter.
     */
    protected void setSharedFormatters(GtAttrList typeInfoList) {
      GtValueList sharedAxes = typeInfoList.getValueListForAttr(
          "shared_y_axes");
      if (sharedAxes == null)
        return;

      for (int i = 0; i < sharedAxes.size(); i++) {
        GtAttrList al = sharedAxes.valueAt(i).getAttrListValue();
        GtValueList columns = al.getValueListForAttr("data_column");
        if (columns != null) {
          Format formatter = getColumnFormatter(typeInfoList,
                                                columns.valueAt(0).
                                                getStringValue());
          if (formatter != null) {
            for (int j = 0; j < columns.size(); j++) {
              GtValue column = columns.valueAt(j);
              int index = dataColumns.indexOf(column);
              YvalueFormatters[index] = formatter;
            }
          }
        }
      }
    }

    /**
     * Rebuilds everything from the current attribute. Column indexes come first because every
     * helper below reads them. Labels are rebuilt from the original lists each time, so units are
     * appended only once. The type-specific branch fills the arrays and labels, and the event then
     * makes the views reload. An IllegalStateException is caught and shown in a dialog instead of
     * being thrown.
     */
    public void updateData() {
      try {
        GtAttr attr = getAttr();
        controlColumnIdx = getColumnIndexes(controlColumns, attr);
        actualControlColumnIdx = getColumnIndexes(actualControlColumns,
            attr);
        dataColumnIdx = getColumnIndexes(dataColumns, attr);

        // prepare series labels if formatters are Fixed Amount type
        int totalYseries = dataColumns.size();
        if (chartType == GANTT && YseriesLabels == null)
          YseriesLabels = new String[totalYseries];
        for (int i = 0; i < totalYseries; i++) {
          String origLabel = origYseriesLabels.valueAt(i).getStringValue();
          String newLabel = origLabel;
          // calculateFixedPosition receives the rows and the column's index before the label with
          // units is built.
          if (YvalueFormatters[i] instanceof FixedAmountFormatter) {
            GtValueList vl = (attr == null) ? null : attr.getValueList();
            ( (FixedAmountFormatter) YvalueFormatters[i]).
                calculateFixedPosition(vl,
                                       (dataColumnIdx == null) ?
                                        0 : dataColumnIdx[i]);
            newLabel = formatLabel(origLabel, YvalueFormatters[i]);
          }

          // A pie has a single Y series, whose label goes to the footer. Other types store the
          // label and refresh the Y axis title of view i.
          if (chartType == 11) {
            JLabel footerLabel = (JLabel) chart.getFooter();
            footerLabel.setText(newLabel);
          }
          else {
            YseriesLabels[i] = newLabel;
            chart.getDataView(i).getYAxis().getTitle()
                .setText(getYAxisTitle(i, sharedYAxes));
          }
        }

        // Gantt tooltips label their time and extra columns with these, adding units where a
        // fixed-amount formatter applies.
        if (chartType == GANTT) {
          for (int i = 0; i < origActualLabels.length; i++) {
            String origLabel = origActualLabels[i];
            String newLabel = origLabel;
            if (XvalueFormatters[i] instanceof FixedAmountFormatter) {
              GtValueList vl = (attr == null) ? null : attr.getValueList();
              ( (FixedAmountFormatter) XvalueFormatters[i]).
                  calculateFixedPosition(vl,
                                         (actualControlColumnIdx == null) ?
                                          0 : actualControlColumnIdx[i]);
              newLabel = formatLabel(origLabel, XvalueFormatters[i]);
            }
            actualControlColumnLabels[i] = newLabel;
          }
        }

        // For a pie, the X value is a placeholder, and the series labels become the row labels.
        if (chartType == 11) {
          dataSourceName = XseriesLabels[0];
          Xvalues = new double[1][1];
          Xvalues[0][0] = 0; // not used in Pie chart
          Yvalues = getPieYDataSeries();
          YseriesLabels = getLabels();
        }
        else if (chartType == 10 &&
                 controlColumns.size() > 1) {
          dataSourceName = ChartGtAttrDisplay.this.legendTitle;
          pointLabels = getStackingBarLabels();
          Xvalues = getStackingXDataSeries();
          Yvalues = getStackingYDataSeries();
        }
        else if (chartType == GANTT) {
          dataSourceName = ChartGtAttrDisplay.this.legendTitle;
          YseriesLabels = getGanttYLabels();
          getGanttDataSeries(); // get Xvalues and Yvalues
        }
        else {
          dataSourceName = ChartGtAttrDisplay.this.legendTitle;
          pointLabels = getLabels();
          Xvalues = getDataSeries(controlColumnIdx);
          Yvalues = getDataSeries(dataColumnIdx);
        }
        // For example, 6 labels rotate the annotations and 5 keep them horizontal.
        if (pointLabels != null) {
          if (pointLabels.length > MAX_HORIZONTAL_LABELS) {
            ( (JCAxis)
             ChartGtAttrDisplay.this.getSharedXAxis()).
                setAnnotationRotation(3);
          }
          else {
            ( (JCAxis)
             ChartGtAttrDisplay.this.getSharedXAxis()).
                setAnnotationRotation(0);
          }
        }
        // Fires the change event that makes each ChartGtAttrDataView run chartDataChange.
        fireChartDataEvent(12, 0, 0);
      }
      catch (IllegalStateException e) {
        GwtDialog.exceptionDialog(null, e);
      }
    }

    /**
     * Gives each dwell label the text from generateToolTip. A null text removes the label's
     * component. A label without a text area gets a new JTextArea (anchored for non-pie charts),
     * and an existing text area only has its text replaced.
     */
    public void updateToolTips() {
      JCChartLabelManager clm = chart.getChartLabelManager();
      List chartLabels = clm.getChartLabels();
      if (chartLabels != null) {
        for (int i = 0; i < chartLabels.size(); i++) {
          JCChartLabel dwellLabel = (JCChartLabel) chartLabels.get(i);
          String toolTipText = generateToolTip(dwellLabel);
          JComponent dwellComp = dwellLabel.getComponent();
          if (toolTipText == null) {
            dwellComp = null;
            dwellLabel.setComponent(dwellComp);
          }
          else if (! (dwellComp instanceof JTextArea)) {
            dwellComp = new JTextArea(toolTipText);
            dwellLabel.setComponent(dwellComp);
            if (chartType != 11)
              dwellLabel.setAnchor(1);
          }
          else
            ( (JTextArea) dwellComp).setText(toolTipText);
        }
      }
    }

    /**
     * An index past the X rows falls back to row 0, so all Y series share the single X row when
     * only one exists.
     */
    public double[] getXSeries(int index) {
      double[] data = null;
      if (Xvalues != null)
        data = (index >= Xvalues.length) ?
               Xvalues[0] : Xvalues[index];
      return data;
    }

    public double[] getYSeries(int index) {
      double[] data = null;
      if (Yvalues != null && index < Yvalues.length)
        data = Yvalues[index];
      return data;
    }

    /**
     * The series count equals the number of Y rows; for Gantt charts this includes the guide
     * series.
     */
    public int getNumSeries() {
      return (Yvalues == null) ? 0 : Yvalues.length;
    }

    public ChartDataManager getChartDataManager() {
      return this;
    }

    public double getHoleValue() {
      return this.holeValue;
    }

    public String getDataSourceName() {
      return this.dataSourceName;
    }

    /**
     * Eight labels allow 40 characters each; three labels allow 30.
     */
    public String[] getPointLabels() {
      if (this.pointLabels == null)
        return null;

      int length = (this.pointLabels.length > MAX_HORIZONTAL_LABELS) ?
                   MAX_LABEL : MAX_LABEL - 10;
      String[] shortLabels = new String[this.pointLabels.length];
      for (int i = 0; i < this.pointLabels.length; i++)
        shortLabels[i] = GtUtils.shortenString(this.pointLabels[i],
                                               length);
      return shortLabels;
    }

    /**
     * Only pie series labels are shortened, to MAX_PIE_LABEL; other types return the array itself.
     */
    public String[] getSeriesLabels() {
      if (this.YseriesLabels == null || chartType != 11)
        return this.YseriesLabels;

      String[] shortLabels = new String[this.YseriesLabels.length];
      for (int i = 0; i < this.YseriesLabels.length; i++)
        shortLabels[i] = GtUtils.shortenString(this.YseriesLabels[i],
                                               MAX_PIE_LABEL);
      return shortLabels;
    }

    @Override
    public void componentHidden(ComponentEvent e) {
      ;
    }

    @Override
    public void componentMoved(ComponentEvent e) {
      ;
    }

    /* recheck validity of auto height. */
    @Override
    public void componentResized(ComponentEvent e) {
      // Only scrolling Gantt charts are handled; this makes visible the chart that createGanttView
      // hid.
      if (chartType == GANTT && scrollingEnabled) {
        chart.setVisible(true);
        int chartHeight = chart.getSize().height;
        if (chartHeight > 0 && YseriesLabels != null) {
          int series = YseriesLabels.length;
          // With 6 series (5 labels plus the guide), prefHeight = 6 * 26 + 66 = 222 and the needed
          // total is 260.
          int prefHeight = series * (GANTT_LINE_WIDTH + GANTT_GAP_WIDTH) +
                           66;
          // A chart shorter than needed gets chart-area hints of y 18 and height prefHeight, plus
          // a preferred height of prefHeight + 38, so a scroll pane around it can scroll.
          if ( (prefHeight + 38) > chartHeight) {
            chartAreaLayoutHints.y = 18;
            chartAreaLayoutHints.height = prefHeight;
            chart.setLayoutHints(chart.getChartArea(), chartAreaLayoutHints);
            chartPreferredSize.height = prefHeight + 38;
            chart.setPreferredSize(chartPreferredSize);
          }
          else if ( (prefHeight + 38) == chartHeight)
            ;
          else if (chart.getLayoutHints(chart.getChartArea()).height !=
                   Integer.MAX_VALUE) {
            // A taller chart whose hints were set before has them reset to MAX_VALUE, the unset
            // state.
            chartAreaLayoutHints.y = Integer.MAX_VALUE;
            chartAreaLayoutHints.height = Integer.MAX_VALUE;
            chart.setLayoutHints(chart.getChartArea(), chartAreaLayoutHints);
          }
        }
      }
    }

    @Override
    public void componentShown(ComponentEvent e) {
      ;
    }
  }

  /*
   * One view per data view of the ChartGtAttrDisplay.
   * Series visibility and colors depend on the chart type.
   */
  class ChartGtAttrDataView
      extends ChartDataView {

    private int chartType;
    private String viewName = null;

    public ChartGtAttrDataView(int chartType, String viewName) {
      this.chartType = chartType;
      this.viewName = viewName;
    }

    /**
     * Restyles the series after each data change. Views of type 0 and 9 show only the series whose
     * index equals their view index. Stacking bars color each stack by index, and Gantt series get
     * magenta lines with no symbols. Pie charts are skipped.
     */
    @Override
    public void chartDataChange(ChartDataEvent event) {

      super.chartDataChange(event);
      if (chartType == 11)
        return;

      // A view name missing from y_series_label is reported as corrupted data.
      int viewIndex = getViewIndex();
      if (viewIndex == -1)
        throw new IllegalStateException(errCorruptedData);

      List series = getSeries();
      for (int i = 0; i < series.size(); i++) {
        ChartDataViewSeries aSeries = (ChartDataViewSeries) series.get(i);
        if (chartType == 0 ||
            chartType == 9) {
          if (i == viewIndex) {
            aSeries.setVisible(true);
            aSeries.setIncluded(true);
            // View 13 gets color 13 % 12 = 1, blue. Plots color the line and other types the fill;
            // both color the symbol.
            int colorIndex = viewIndex % seriesColors.length;
            if (chartType == 0)
              aSeries.getStyle().setLineColor(seriesColors[colorIndex]);
            else {
              aSeries.getStyle().setFillColor(seriesColors[colorIndex]);
            }
            aSeries.getStyle().setSymbolColor(seriesColors[colorIndex]);
          }
          else {
            aSeries.setVisible(false);
            aSeries.setIncluded(false);
          }
        }
        else if (chartType == 10) {
          // Stack level i gets the same color in every bar.
          int colorIndex = i % seriesColors.length;
          aSeries.getStyle().setFillColor(seriesColors[colorIndex]);
          aSeries.getStyle().setSymbolColor(seriesColors[colorIndex]);
        }
        else if (chartType == GANTT) {
          aSeries.getStyle().setLineColor(Color.magenta);
          aSeries.getStyle().setSymbolShape(0);
          aSeries.getStyle().setLineWidth(GANTT_LINE_WIDTH);
        }
      }
    }

    /*
     * Find the view index by matching the GtValue with current view name.
     */
    private int getViewIndex() {
      // The first match wins; -1 means the name is not in y_series_label.
      int index = -1;
      String viewName = getViewName();
      for (int i = 0; i < ChartGtAttrDisplay.this.dataView.size(); i++) {
        if (viewName.equals( (ChartGtAttrDisplay.this.dataView.valueAt(i)).
                            getStringValue())) {
          index = i;
          break;
        }
      }
      return index;
    }

    /*
     * returns the name of the view used to compare to data view names for a
     * match.
     */
    private String getViewName() {
      return viewName;
    }
  }

  /*
   * Tracks how many views use a single Y axis.
   * The axis stays visible while the counter is above zero.
   */
  public class SharedAxis
      extends JCAxis {

    private int counter = 0;
    private boolean shared = false;
    /*
     * Attach a view to the axis. Increments the counter and sets the shared
     * flag if necessary.
     */
    public void attachToView(ChartGtAttrDataView view) {
      // The axis counts one per attached view; attaching does not call setVisible.
      view.setYAxis(this);
      counter++;
      if (counter > 1)
        shared = true;
    }

    public boolean isShared() {
      return this.shared;
    }

    /*
     * Show or hide the axis. When hiding, the counter is decremented.
     */
    @Override
    public void setVisible(boolean enabled) {
      if (enabled)
        counter++; // est. the association
      else {
        if (counter > 0) // ... otherwise trying to disconnect twice
          counter--;
      }
      // Example: two attached views give counter 2. Hiding one leaves 1 and the axis stays
      // visible; hiding the other gives 0 and hides it. Showing either view raises the count
      // again.
      super.setVisible(counter == 0 ? false : true);
    }
  }

  /*
   * Wrapper for fonts in legend items
   */
  class FontLegendItem
      extends JCLegendItem {
    /*
	 * The font to draw the item with.
	 */
    private Font itemFont = null;
    /*
     * Internal color.
     */
    private Color itemColor = null;

    FontLegendItem(JCLegendItem item) {
      super(item);
    }

    Font getFont() {
      return itemFont;
    }

    void setFont(Font font) {
      itemFont = font;
    }
  }

  /*
   * Legend Manager for a FontLegend.
   * Sets font properties for the legend items, including setting the height
   * and width for the item.
   */
  class FontLegendManager
      extends JCChartLegendManager {

    /*
	 * The title font to use.
	 */
    private Font titleFont = null;
    /*
     * The item font to use.
     */
    private Font itemFont = null;
    /*
     * Metrics for the title font.
     */
    private FontMetrics titleMetrics = null;
    /*
     * Metrics for the item font.
     */
    private FontMetrics itemMetrics = null;

    FontLegendManager(JCChart chart, Font titleFont, Font itemFont) {
      super(chart);
      this.titleFont = titleFont;
      this.itemFont = itemFont;
    }

    /*
	 * Initializes the font metrics for the title and item fonts.
	 */
    protected void initializeFontMetrics() {
      // Metrics are computed once and cached. A null font leaves its metrics null, and setItemFont
      // then leaves those items unchanged.
      Graphics gr = ChartGtAttrDisplay.this.getChart().getLegend().getGraphics();
      if (titleMetrics == null && titleFont != null)
        titleMetrics = gr.getFontMetrics(titleFont);
      if (itemMetrics == null && itemFont != null)
        itemMetrics = gr.getFontMetrics(itemFont);
    }

    /*
	 * Sets a item font. If the item is a title item, the title font is used.
	 * Otherwise the item font is always used.
	 * Sets item font and dimension, if the metric is non-null.
	 */
    protected void setItemFont(FontLegendItem item) {
      // An item whose metrics are null keeps its default font and size.
      FontMetrics fontMetrics = isTitleItem(item) ?
                                titleMetrics : itemMetrics;
      if (fontMetrics != null) {
        item.setFont(isTitleItem(item) ? titleFont : itemFont);
        item.textDim = new Dimension(fontMetrics.stringWidth( (String)
            item.contents),
                                     fontMetrics.getHeight());
      }
    }

    /*
	 * Converts the JCLegendItems into FontLegendItems before calculating
	 * precise dimensions.
	 */
    @Override
    public List getLegendItems(FontMetrics fm) {
      // For pie charts, once the library's legendItems exist they are returned unchanged, so slice
      // colors are assigned only on the first build.
      if (ChartGtAttrDisplay.this.chartType == 11 && legendItems != null)
        return legendItems;
      initializeFontMetrics();
      List itemList = super.getLegendItems(fm);
      int index = 0;
      if (itemList != null) {
        // Each view's item list is rewritten in place, with every item replaced by a
        // FontLegendItem wrapper.
        for (List viewItems : (List<List>) itemList) {
          for (int j = 0; j < viewItems.size(); j++) {
            JCLegendItem item = (JCLegendItem) viewItems.get(j);
            FontLegendItem fontItem = new FontLegendItem(item);
            setItemFont(fontItem);
            viewItems.set(j, (Object) fontItem);
            if (ChartGtAttrDisplay.this.chartType == 11) {
              JCDataIndex itemInfo = (JCDataIndex) fontItem.itemInfo;
              ChartDataViewSeries aSeries = itemInfo.getSeries();
              if (aSeries != null) {
                // index runs across all views, so slice k gets seriesColors[k % 12].
                int colorIndex = index++ % seriesColors.length;
                aSeries.getStyle().setFillColor(seriesColors[colorIndex]);
                aSeries.getStyle().setSymbolColor(seriesColors[
                    colorIndex]);
              }
            }
          }
        }
      }
      return itemList;
    }
  }

  /*
   * Multi-column legend that draws FontLegendItems with their own font.
   */
  class FontLegend
      extends JCMultiColLegend {

    @Override
    public void drawLegendItem(Graphics gc, Font font, JCLegendItem item) {
      // An item without its own font is drawn with the font passed in.
      if (item instanceof FontLegendItem) {
        Font itemFont = ( (FontLegendItem) item).getFont();
        font = (itemFont != null) ? itemFont : font;
      }
      super.drawLegendItem(gc, font, item);
    }
  }

  /*
   * Merges the legend items of all views into one list with one item
   * per view.
   */
  class MultiViewLegendManager
      extends FontLegendManager {

    MultiViewLegendManager(JCChart chart, Font titleFont, Font itemFont) {
      super(chart, titleFont, itemFont);
    }

    @Override
    public List getLegendItems(FontMetrics fm) {
      // Builds one merged section with an optional title item followed by one item per view. The
      // sections before the last are blanked after use, and the last section is replaced with the
      // merged list.
      List itemList = super.getLegendItems(fm);
      if (itemList != null) {
        Vector newList = new Vector();
        JCLegendItem titleItem = null;
        // remove the view duplication from each list, but reuse the rest
        for (int i = 0; i < itemList.size() - 1; i++) {
          // Sections with fewer than two items are skipped; the title item is taken from the first
          // section used, and only when a legend title is set.
          List viewItems = (List) itemList.get(i);
          if (viewItems.size() >= 2) {
            if (legendTitle != null && titleItem == null) { // for title
              titleItem = (JCLegendItem) viewItems.get(0);
              newList.add(titleItem);
            }
            // found ends up as the chart index of the view owning the section's last item. Index 0
            // of a section holds the title item, so the item for view x sits at x + 1. That is the
            // series view x alone shows, per chartDataChange.
            int found = i;
            for (JCLegendItem item : (List<JCLegendItem>) viewItems) {
              JCDataIndex di = (JCDataIndex) item.itemInfo;
              ChartDataView dv = (ChartDataView) di.getDataView();
              for (int x = 0; x < chart.getNumData(); x++) {
                if (chart.getDataView(x).equals(dv)) {
                  found = x;
                  break;
                }
              }
            }
            JCLegendItem item = (JCLegendItem) viewItems.get(found + 1);
            newList.add(item);
            itemList.set(i, (Object) new Vector()); // blank section
          }
        }
        // The last section, which the loop skips, receives the merged list.
        itemList.set(itemList.size() - 1, (Object) newList); // plot section
      }
      return itemList;
    }
  }
}
