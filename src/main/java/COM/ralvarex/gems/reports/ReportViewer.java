package COM.ralvarex.gems.reports;

import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtAttrList;
import COM.ralvarex.gst.GtObject;
import COM.ralvarex.gst.GtValue;
import COM.ralvarex.gst.GtValueList;
import COM.ralvarex.gwt.gtpanel.GtUtils;
import COM.ralvarex.util.I18N;

import java.text.Format;

/**
 * Builds the display metadata of the report panel from a report definition and the view
 * settings of a report node. There is one viewer for all the open reports; it keeps no state.
 *
 * <p>The panel is a tabbed panel with two tabs: "Configure", which holds the parameters the
 * server sent with the meta ("parameter list"), and "View Report", whose only attribute is
 * "report_view". That one holds the REPORT_DATA component: a TableEx or a ChartEx in the
 * interactive view, a PageLayout in the document view, which GReport also gets for printing and
 * exporting.
 */
public class ReportViewer
{

  public ReportViewer()
  {
  }

  /**
   * Answer with the display name of the sql column with the given alias, or the alias itself
   * when the column or its display name is missing.
   */
  public static String getDisplayName(GtValueList sqlColumns, String alias)
  {
    String name = alias;
    if (sqlColumns != null && alias != null) {
      GtAttrList column = ReportQuery.getAttrListByAttrValue(sqlColumns,
        "column alias", alias);
      if (column != null) {
        GtValue val = column.getSingleValueForAttr("display_name");
        if (val != null) {
          name = val.getStringValue();
        }
      }
    }
    return name;
  }

  /**
   * Answer with the display names of the given column aliases, in their order. A null list of
   * aliases gives an empty list.
   */
  public static GtValueList getDisplayNames(GtValueList sqlColumns,
                                            GtValueList aliases)
  {
    GtValueList names = new GtValueList();
    if (aliases != null) {
      for (int i = 0; i < aliases.size(); i++) {
        names.addValue(new GtValue(getDisplayName(sqlColumns,
          aliases.valueAt(i).getStringValue())));
      }
    }
    return names;
  }

  /**
   * Answer with a copy of the sql column with the given alias, completed with the attributes of
   * the view column of that alias that the sql column does not have. Without an sql column the
   * description holds only the alias (and the view column attributes).
   */
  public static GtAttrList getCompleteColumnDescription(String alias,
                                                        GtValueList sqlColumns,
                                                        GtValueList viewColumns)
  {
    GtAttrList description = null;
    GtAttrList sqlColumn = (sqlColumns == null) ? null :
      ReportQuery.getAttrListByAttrValue(sqlColumns, "column alias", alias);
    if (sqlColumn != null) {
      description = sqlColumn.makeCopy();
    } else {
      description = new GtAttrList();
      description.addAttr(new GtAttr("column alias", new GtValue(alias)));
    }

    GtAttrList viewColumn = (viewColumns == null) ? null :
      ReportQuery.getAttrListByAttrValue(viewColumns, "column alias", alias);
    if (viewColumn != null) {
      for (int i = 0; i < viewColumn.size(); i++) {
        GtAttr attr = (GtAttr) viewColumn.elementAt(i);
        if (description.getAttr(attr.getName()) == null) {
          description.addAttr(attr.makeCopy());
        }
      }
    }
    return description;
  }

  /**
   * Fill meta (the gwtmeta of the report, changed in place) with the panel description for the
   * given definition and settings. parameters is the parameter list sent with the query and
   * drillConstraints the drill down levels (both may be null); they are shown as the text
   * under the report title.
   */
  public void updateMeta(GtObject reportDefinition, GtObject settings,
                         GtAttrList parameters, GtValueList drillConstraints,
                         GtObject meta)
  {
    GtAttrList settingsAl = settings.getAttrList();

    GtValue displayVal = meta.getAttrList().getSingleValueForAttr("display_desc");
    if (displayVal == null) {
      displayVal = new GtValue(new GtAttrList());
      meta.addAttr(new GtAttr("display_desc", displayVal));
    }
    GtAttrList display = displayVal.getAttrListValue();

    GtValue attrDisplayVal = display.getSingleValueForAttr("attribute_display");
    if (attrDisplayVal == null) {
      attrDisplayVal = new GtValue(new GtAttrList());
      display.addAttr(new GtAttr("attribute_display", attrDisplayVal));
    }
    GtAttrList attrDisplay = attrDisplayVal.getAttrListValue();

    GtAttrList configureTab = getConfigureTab(attrDisplay);
    completeParameters(configureTab, reportDefinition);

    // The View Report tab
    //
    GtAttrList viewComponents = new GtAttrList();
    GtValue modeVal = settingsAl.getSingleValueForAttr("viewer mode");
    String viewerMode = (modeVal == null) ? INTERACTIVE_VIEW : modeVal.getStringValue();

    if (viewerMode.equals(GENERATING_VIEW)) {
      GtAttrList comment = new GtAttrList();
      comment.addAttr(new GtAttr("xPos", new GtValue(0)));
      comment.addAttr(new GtAttr("yPos", new GtValue(0)));
      comment.addAttr(new GtAttr("ornament", new GtValue("Comment")));
      comment.addAttr(new GtAttr("label_type", new GtValue("label_skip_extend")));
      comment.addAttr(new GtAttr("text", new GtValue(GENERATING_TEXT)));
      viewComponents.addAttr(new GtAttr("generating report", new GtValue(comment)));
    } else {
      viewComponents.addAttr(new GtAttr(ReportNavigationNode.REPORT_DATA,
        new GtValue(buildDataComponent(reportDefinition, settingsAl, viewerMode,
                                       parameters, drillConstraints))));
    }

    GtAttrList reportView = new GtAttrList();
    reportView.addAttr(new GtAttr("components", new GtValue(viewComponents)));
    GtAttrList viewTab = new GtAttrList();
    viewTab.addAttr(new GtAttr("report_view", new GtValue(reportView)));

    // The tabbed panel
    //
    GtAttr tabNames = new GtAttr("tab_names");
    tabNames.addValue(new GtValue(CONFIGURE_TAB));
    tabNames.addValue(new GtValue(VIEW_TAB));

    GtAttr tabs = new GtAttr("components");
    tabs.addValue(new GtValue(configureTab));
    tabs.addValue(new GtValue(viewTab));

    attrDisplay.addAttr(new GtAttr("panel_type", new GtValue("tabbed")));
    attrDisplay.addAttr(tabNames);
    attrDisplay.addAttr(tabs);
    GtValue select = settingsAl.getSingleValueForAttr("select");
    if (select != null) {
      attrDisplay.addAttr(new GtAttr("select", new GtValue(select.getStringValue())));
    }
  }

  // The contents of the Configure tab: the tab of that name once the meta
  // has been through the viewer, else the components the server sent
  //
  GtAttrList getConfigureTab(GtAttrList attrDisplay)
  {
    GtValueList components = attrDisplay.getValueListForAttr("components");
    if (components == null || components.size() == 0) {
      return new GtAttrList();
    }
    int index = 0;
    GtValueList names = attrDisplay.getValueListForAttr("tab_names");
    if (names != null) {
      for (int i = 0; i < names.size() && i < components.size(); i++) {
        if (names.valueAt(i).getStringValue().equals(CONFIGURE_TAB)) {
          index = i;
          break;
        }
      }
    }
    return components.valueAt(index).getAttrListValue();
  }

  // Give the parameters without a display name the one of their sql column,
  // and say so when the report has nothing to configure
  //
  void completeParameters(GtAttrList configureTab, GtObject reportDefinition)
  {
    GtAttr parAttr = configureTab.findAttr("parameter list");
    if (parAttr == null) {
      if (configureTab.size() == 0) {
        GtAttrList comment = new GtAttrList();
        comment.addAttr(new GtAttr("ornament", new GtValue("Comment")));
        comment.addAttr(new GtAttr("label_type", new GtValue("label_skip_extend")));
        comment.addAttr(new GtAttr("text", new GtValue(NO_PARAMETERS_TEXT)));
        configureTab.addAttr(new GtAttr("no parameters", new GtValue(comment)));
      }
      return;
    }
    GtValue compVal = parAttr.getValueList().valueAt(0).getAttrListValue().
      getSingleValueForAttr("components");
    if (compVal == null) {
      return;
    }
    GtValueList sqlColumns = getSqlColumns(reportDefinition);
    GtAttrList components = compVal.getAttrListValue();
    for (int i = 0; i < components.size(); i++) {
      GtAttr component = (GtAttr) components.elementAt(i);
      if (component.getName().equals(ReportNavigationNode.SEPARATOR)) {
        continue;
      }
      GtAttrList al = component.getValueList().valueAt(0).getAttrListValue();
      if (al.getAttr("display_name") == null && al.getAttr("control") != null) {
        al.addAttr(new GtAttr("display_name",
          new GtValue(getDisplayName(sqlColumns, component.getName()))));
      }
    }
  }

  // The type info of the REPORT_DATA component
  //
  GtAttrList buildDataComponent(GtObject reportDefinition, GtAttrList settings,
                                String viewerMode, GtAttrList parameters,
                                GtValueList drillConstraints)
  {
    GtAttrList view = reportDefinition.getAttrList().getSingleValueForAttr(
      "view").getAttrListValue();
    GtValueList sqlColumns = getSqlColumns(reportDefinition);

    GtValue val = settings.getSingleValueForAttr("view type");
    String viewType = (val == null) ? TABLE_VIEW : val.getStringValue();
    boolean document = viewerMode.equals(DOCUMENT_VIEW);

    String control;
    if (document) {
      control = "PageLayout";
    } else if (viewType.equals(CHART_VIEW)) {
      control = "ChartEx";
    } else {
      control = "TableEx";
    }

    GtAttrList typeInfo = new GtAttrList();
    typeInfo.addAttr(new GtAttr("xPos", new GtValue(0)));
    typeInfo.addAttr(new GtAttr("yPos", new GtValue(0)));
    typeInfo.addAttr(new GtAttr("control", new GtValue(control)));
    // The rows of the data are attribute lists
    typeInfo.addAttr(new GtAttr("type", new GtValue("list")));
    typeInfo.addAttr(new GtAttr("label_type", new GtValue("label_skip_extend")));
    if (document) {
      typeInfo.addAttr(new GtAttr("display_mode", new GtValue(viewType)));
    }

    val = view.getSingleValueForAttr("title");
    String title = (val == null) ? "" : val.getStringValue();
    typeInfo.addAttr(new GtAttr("title", new GtValue(title)));
    typeInfo.addAttr(new GtAttr("display_name", new GtValue(title)));
    typeInfo.addAttr(new GtAttr("text", new GtValue(buildText(view, sqlColumns,
      parameters, drillConstraints))));

    addFonts(typeInfo, view);

    // The settings the report builder reads
    //
    copySetting(settings, typeInfo, "orientation");
    copySetting(settings, typeInfo, "zoom");
    copySetting(settings, typeInfo, "printer");
    copySetting(settings, typeInfo, "filename");
    copySetting(settings, typeInfo, "font family override");

    if (viewType.equals(CHART_VIEW)) {
      addChartInfo(typeInfo, view, settings, sqlColumns);
    } else {
      addTableInfo(typeInfo, view, settings, sqlColumns, document);
    }
    return typeInfo;
  }

  void addTableInfo(GtAttrList typeInfo, GtAttrList view, GtAttrList settings,
                    GtValueList sqlColumns, boolean document)
  {
    GtValueList viewColumns = view.getValueListForAttr("columns");
    GtAttrList components = new GtAttrList();
    GtAttr columns = new GtAttr("columns", 6);
    GtAttr widths = new GtAttr("widths", 1);
    columns.addValueList(new GtValueList(columns));
    widths.addValueList(new GtValueList(widths));

    for (int i = 0; viewColumns != null && i < viewColumns.size(); i++) {
      GtAttrList viewColumn = viewColumns.valueAt(i).getAttrListValue();
      String alias = viewColumn.getSingleValueForAttr("column alias").getStringValue();
      components.addAttr(new GtAttr(alias, new GtValue(
        buildColumnComponent(alias, viewColumn, sqlColumns))));
      columns.addValue(new GtValue(alias));
      widths.addValue(new GtValue(getIntValue(viewColumn.getSingleValueForAttr("width"),
                                              DEFAULT_COLUMN_WIDTH)));
    }
    typeInfo.addAttr(new GtAttr("components", new GtValue(components)));
    typeInfo.addAttr(columns);
    typeInfo.addAttr(widths);

    // The rows are shown in the order of the query
    //
    typeInfo.addAttr(new GtAttr("sort_column", new GtValue("none")));

    GtValueList controlColumns = view.getValueListForAttr("control column alias");
    if (controlColumns != null) {
      GtAttr attr = new GtAttr("control_column");
      attr.addValueList(controlColumns.makeCopy(attr));
      typeInfo.addAttr(attr);
    }

    // The rollups and indents only apply to the document
    //
    if (document) {
      copySetting(settings, typeInfo, "rollups");
      copySetting(settings, typeInfo, "indents");
    }
  }

  void addChartInfo(GtAttrList typeInfo, GtAttrList view, GtAttrList settings,
                    GtValueList sqlColumns)
  {
    GtValue chartView = view.getSingleValueForAttr("chart view");
    GtAttrList chartAl = (chartView == null) ? new GtAttrList() :
      chartView.getAttrListValue();

    GtValue val = settings.getSingleValueForAttr("chart type");
    if (val == null) {
      val = chartAl.getSingleValueForAttr("chart type");
    }
    typeInfo.addAttr(new GtAttr("chart type",
      new GtValue((val == null) ? "Bar" : val.getStringValue())));

    GtValueList controlColumns = view.getValueListForAttr("control column alias");
    GtValueList dataColumns = view.getValueListForAttr("data column alias");
    if (controlColumns == null) {
      controlColumns = new GtValueList();
    }
    if (dataColumns == null) {
      dataColumns = new GtValueList();
    }

    GtAttr attr = new GtAttr("control_column");
    attr.addValueList(controlColumns.makeCopy(attr));
    typeInfo.addAttr(attr);
    attr = new GtAttr("x_series_label");
    attr.addValueList(getDisplayNames(sqlColumns, controlColumns));
    typeInfo.addAttr(attr);
    attr = new GtAttr("data_column");
    attr.addValueList(dataColumns.makeCopy(attr));
    typeInfo.addAttr(attr);
    attr = new GtAttr("y_series_label");
    attr.addValueList(getDisplayNames(sqlColumns, dataColumns));
    typeInfo.addAttr(attr);

    // The series currently selected by the user
    //
    GtValueList selected = settings.getValueListForAttr("y_series_label");
    if (selected != null && selected.size() > 0) {
      attr = new GtAttr("selected_y_series");
      attr.addValueList(selected.makeCopy(attr));
      typeInfo.addAttr(attr);
    }

    // The column descriptions, control columns first (their formatters
    // are taken by position for the data selector)
    //
    GtValueList viewColumns = view.getValueListForAttr("columns");
    GtAttrList components = new GtAttrList();
    for (int i = 0; i < controlColumns.size(); i++) {
      String alias = controlColumns.valueAt(i).getStringValue();
      components.addAttr(new GtAttr(alias, new GtValue(buildColumnComponent(alias,
        getViewColumn(viewColumns, alias), sqlColumns))));
    }
    for (int i = 0; i < dataColumns.size(); i++) {
      String alias = dataColumns.valueAt(i).getStringValue();
      components.addAttr(new GtAttr(alias, new GtValue(buildColumnComponent(alias,
        getViewColumn(viewColumns, alias), sqlColumns))));
    }
    GtAttrList table = new GtAttrList();
    table.addAttr(new GtAttr("type", new GtValue("list")));
    table.addAttr(new GtAttr("components", new GtValue(components)));
    typeInfo.addAttr(new GtAttr("Table", new GtValue(table)));

    val = chartAl.getSingleValueForAttr("legend_title");
    if (val == null) {
      val = view.getSingleValueForAttr("legend_title");
    }
    if (val != null) {
      typeInfo.addAttr(new GtAttr("legend_title", new GtValue(val.getStringValue())));
    }
    GtValueList sharedAxes = chartAl.getValueListForAttr("shared_y_axes");
    if (sharedAxes != null) {
      attr = new GtAttr("shared_y_axes");
      attr.addValueList(sharedAxes.makeCopy(attr));
      typeInfo.addAttr(attr);
    }
    typeInfo.addAttr(new GtAttr("flags", new GtValue("display_legend")));
  }

  // The description of one column of the table: its type and formats from
  // the sql column, its fonts from the view column
  //
  GtAttrList buildColumnComponent(String alias, GtAttrList viewColumn,
                                  GtValueList sqlColumns)
  {
    GtAttrList component = new GtAttrList();
    component.addAttr(new GtAttr("control", new GtValue("SingleText")));

    GtAttrList sqlColumn = (sqlColumns == null) ? null :
      ReportQuery.getAttrListByAttrValue(sqlColumns, "column alias", alias);
    if (sqlColumn != null) {
      for (int i = 0; i < COLUMN_FORMAT_ATTRS.length; i++) {
        GtAttr attr = sqlColumn.getAttr(COLUMN_FORMAT_ATTRS[i]);
        if (attr != null) {
          component.addAttr(attr.makeCopy());
        }
      }
    }
    if (component.getAttr("display_name") == null) {
      component.addAttr(new GtAttr("display_name", new GtValue(alias)));
    }
    if (viewColumn != null) {
      GtAttr attr = viewColumn.getAttr("column font");
      if (attr != null) {
        component.addAttr(attr.makeCopy());
      }
      attr = viewColumn.getAttr("column header font");
      if (attr != null) {
        component.addAttr(attr.makeCopy());
      }
    }
    return component;
  }

  // The fonts of the view, or the default ones when the definition has none
  //
  void addFonts(GtAttrList typeInfo, GtAttrList view)
  {
    if (view.getAttr("font list") != null) {
      for (int i = 0; i < FONT_ATTRS.length; i++) {
        GtAttr attr = view.getAttr(FONT_ATTRS[i]);
        if (attr != null) {
          typeInfo.addAttr(attr.makeCopy());
        }
      }
      return;
    }
    GtAttr fontList = new GtAttr("font list");
    fontList.addValue(new GtValue(buildFont("default", "10", null, "left")));
    fontList.addValue(new GtValue(buildFont("title", "14", "bold", "centered")));
    fontList.addValue(new GtValue(buildFont("header", "10", "bold", "left")));
    fontList.addValue(new GtValue(buildFont("footer", "8", null, "centered")));
    typeInfo.addAttr(fontList);
    typeInfo.addAttr(new GtAttr("default font", new GtValue("default")));
    typeInfo.addAttr(new GtAttr("title font", new GtValue("title")));
    typeInfo.addAttr(new GtAttr("header font", new GtValue("header")));
    typeInfo.addAttr(new GtAttr("default column header font", new GtValue("header")));
    typeInfo.addAttr(new GtAttr("footer font", new GtValue("footer")));
  }

  GtAttrList buildFont(String identifier, String size, String style,
                       String justification)
  {
    GtAttrList font = new GtAttrList();
    font.addAttr(new GtAttr("font identifier", new GtValue(identifier)));
    font.addAttr(new GtAttr("font name", new GtValue(DEFAULT_FONT_NAME)));
    font.addAttr(new GtAttr("font size", new GtValue(size)));
    if (style != null) {
      font.addAttr(new GtAttr("font style", new GtValue(style)));
    }
    font.addAttr(new GtAttr("justification", new GtValue(justification)));
    return font;
  }

  // The text under the title: the text of the view, then one line per
  // parameter with values and one per drill down value
  //
  String buildText(GtAttrList view, GtValueList sqlColumns, GtAttrList parameters,
                   GtValueList drillConstraints)
  {
    StringBuffer text = new StringBuffer();
    GtValue val = view.getSingleValueForAttr("text");
    if (val != null && val.getStringValue().length() > 0) {
      text.append(val.getStringValue());
    }

    GtValue parVal = (parameters == null) ? null :
      parameters.getSingleValueForAttr("parameter list");
    if (parVal != null) {
      GtAttrList pvalues = parVal.getAttrListValue();
      for (int i = 0; i < pvalues.size(); i++) {
        GtAttr attr = (GtAttr) pvalues.elementAt(i);
        GtValueList vl = attr.getValueList();
        if (vl == null || vl.size() == 0) {
          continue;
        }
        appendLine(text, getDisplayName(sqlColumns, attr.getName()) + ": " +
                   formatValues(vl, getColumn(sqlColumns, attr.getName()), ", "));
      }
    }

    for (int i = 0; drillConstraints != null && i < drillConstraints.size(); i++) {
      GtAttrList level = drillConstraints.valueAt(i).getAttrListValue();
      GtValue ddVal = level.getSingleValueForAttr("drilldown");
      if (ddVal == null) {
        continue;
      }
      GtValueList levelColumns = level.getValueListForAttr("columns");
      GtAttrList dvalues = ddVal.getAttrListValue();
      for (int j = 0; j < dvalues.size(); j++) {
        GtAttr attr = (GtAttr) dvalues.elementAt(j);
        GtValueList columns = (levelColumns != null) ? levelColumns : sqlColumns;
        appendLine(text, getDisplayName(columns, attr.getName()) + ": " +
                   formatValues(attr.getValueList(), getColumn(columns, attr.getName()), " - "));
      }
    }
    return text.toString();
  }

  void appendLine(StringBuffer text, String line)
  {
    if (text.length() > 0) {
      text.append('\n');
    }
    text.append(line);
  }

  String formatValues(GtValueList vl, GtAttrList column, String separator)
  {
    if (vl == null) {
      return "";
    }
    Format formatter = (column == null) ? null : GtUtils.getFormatter(column);
    StringBuffer str = new StringBuffer();
    for (int i = 0; i < vl.size(); i++) {
      if (i > 0) {
        str.append(separator);
      }
      GtValue value = vl.valueAt(i);
      if (value.getType() == 9) {
        // A date range: begin date and end date
        //
        GtAttrList range = value.getAttrListValue();
        str.append(formatDate(range.getSingleValueForAttr("begin date")));
        str.append(" - ");
        str.append(formatDate(range.getSingleValueForAttr("end date")));
      } else if (value.getType() == 10) {
        str.append(formatDate(value));
      } else {
        str.append(formatValue(value, formatter));
      }
    }
    return str.toString();
  }

  String formatDate(GtValue value)
  {
    if (value == null) {
      return "";
    }
    if (value.getType() == 10) {
      return formatValue(value, GtUtils.dateTimeFormatter);
    }
    return value.toString();
  }

  String formatValue(GtValue value, Format formatter)
  {
    // A value the column format cannot take is shown as it is
    try {
      return GtUtils.formatValue(value, formatter);
    } catch (RuntimeException e) {
      return value.toString();
    }
  }

  GtAttrList getColumn(GtValueList columns, String alias)
  {
    return (columns == null) ? null :
      ReportQuery.getAttrListByAttrValue(columns, "column alias", alias);
  }

  GtAttrList getViewColumn(GtValueList viewColumns, String alias)
  {
    return getColumn(viewColumns, alias);
  }

  GtValueList getSqlColumns(GtObject reportDefinition)
  {
    GtValue sql = reportDefinition.getAttrList().getSingleValueForAttr("sql");
    return (sql == null) ? null : sql.getAttrListValue().getValueListForAttr("columns");
  }

  void copySetting(GtAttrList settings, GtAttrList typeInfo, String name)
  {
    GtAttr attr = settings.getAttr(name);
    if (attr != null) {
      typeInfo.addAttr(attr.makeCopy());
    }
  }

  int getIntValue(GtValue val, int defaultValue)
  {
    if (val == null) {
      return defaultValue;
    }
    if (val.getType() == 1) {
      return val.getIntValue();
    }
    try {
      return Integer.parseInt(val.toString().trim());
    } catch (NumberFormatException e) {
      return defaultValue;
    }
  }

  /**
   * The tab titles are also the names the node compares the selected tab with.
   */
  static final String CONFIGURE_TAB = "Configure";
  static final String VIEW_TAB = "View Report";

  static final String INTERACTIVE_VIEW = "interactive view";
  static final String DOCUMENT_VIEW = "document view";
  static final String GENERATING_VIEW = "Generating Report View";
  static final String TABLE_VIEW = "table_view";
  static final String CHART_VIEW = "chart_view";

  static final int DEFAULT_COLUMN_WIDTH = 100;
  static final String DEFAULT_FONT_NAME = "Dialog";

  private static final String GENERATING_TEXT =
    I18N.JI18N("Generating the report, please wait...");
  private static final String NO_PARAMETERS_TEXT =
    I18N.JI18N("This report has no parameters to configure.");

  /**
   * The attributes of an sql column that say how its values are shown.
   */
  private static final String[] COLUMN_FORMAT_ATTRS = new String[]
  {
    "type", "display_name", "number_format", "date_format", "boolean_format",
    "domain", "display_domain"
  };

  /**
   * The font attributes of a view, as the table, chart and page layout read them.
   */
  private static final String[] FONT_ATTRS = new String[]
  {
    "font list", "default font", "title font", "header font",
    "default column header font", "footer font"
  };
}
