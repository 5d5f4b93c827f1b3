/*
 * Ties one report in the navigation tree to its server-side definition, its parameter panel and
 * its shared query engine. getInfoFromServer loads the definition, meta and parameter instance and
 * builds the parameter domains; getMetaFromViewer turns the node's view fields into meta.
 * Selecting the View Report tab calls getData, which builds the parameters and runs the query; the
 * results listener then fills the instance's REPORT_DATA attribute and resets the panel. The
 * engine, viewer, font handler and reportCache are static and shared by every node, so a font
 * change or a large document can clear other nodes' data. The nested actions change the view
 * fields and rebuild the meta, print or export.
 */
package COM.ralvarex.gems.reports;

import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtAttrList;
import COM.ralvarex.gst.GtObject;
import COM.ralvarex.gst.GtObjectList;
import COM.ralvarex.gst.GtValue;
import COM.ralvarex.gst.GtValueList;
import COM.ralvarex.gwt.api.BasicAction;
import COM.ralvarex.gwt.api.BasicGtAction;
import COM.ralvarex.gwt.api.ChangeObserver;
import COM.ralvarex.gwt.api.GroupAction;
import COM.ralvarex.gwt.api.GwtDialog;
import COM.ralvarex.gwt.api.MenuLocation;
import COM.ralvarex.gwt.api.NamedMenuLocation;
import COM.ralvarex.gwt.api.NavigationNode;
import COM.ralvarex.gwt.api.RootNavigationNode;
import COM.ralvarex.gwt.api.ServiceProvider;
import COM.ralvarex.gwt.api.ToolBarLocation;
import COM.ralvarex.gwt.components.GReport;
import COM.ralvarex.gwt.gtpanel.GtActionEvent;
import COM.ralvarex.gwt.gtpanel.GtObjectPanel;
import COM.ralvarex.gwt.gtpanel.components.GtAttrDisplay;
import COM.ralvarex.gwt.gtpanel.components.PageLayoutGtAttrDisplay;
import COM.ralvarex.gwt.gtpanel.components.TableExGtAttrDisplay;
import COM.ralvarex.gwt.gtpanel.components.TableGtAttrDisplay;
import COM.ralvarex.rpc.lg_uint64_t;
import COM.ralvarex.util.Debug;
import COM.ralvarex.util.I18N;
import COM.ralvarex.util.Rebrand;

import java.awt.event.ActionEvent;
import java.text.MessageFormat;
import java.util.Vector;

/**
 * Builds on ReportFolderNavigationNode; per-node state is the fetched meta, instance, definition
 * and view settings declared at the end of the class.
 */
public class ReportNavigationNode
  extends ReportFolderNavigationNode
{

  // Default Constructor
  //
  public ReportNavigationNode()
  {
    // Unlike the four-argument constructor, this one neither creates the shared engine, viewer and
    // font handler nor adds the node to reportCache, and leaves gtActions and nullValue null.
    super();
  }

  public ReportNavigationNode(String text, GtObject nodeData,
                              RootNavigationNode rootNode, 
                              ServiceProvider ctx)
  {
    // The superclass is initialised first so that getServiceProvider and getNodeData are usable by
    // the shared objects created below.
    super(text, nodeData, rootNode, ctx);
    
    // There is 1 FontHandler for the entire report system
    // since a font change has to be applied to all the open
    // reports at once, and the code for re-creating the
    // components from the instance is here in the node level.
    // 
    if (fontHandler == null) {
      // Created only by the first node constructed; later nodes reuse it, so the handler stays
      // registered with the ServiceProvider of that first node.
      fontHandler = new FontHandler(ctx);
    }

    // There is 1 Report Engine for all the open reports 
    // 
    if (engine == null) {
      // Also created once; every node's getData sends its ReportQuery through this same engine.
      engine = new ReportEngine(ctx);  
    }
    
    // There is 1 Report Viewer for all the open reports   
    // 
    if (viewer == null) {
      // Shared by all nodes; getMetaFromViewer and resetGeneratingReportMeta pass each node's own
      // definition, settings and meta, so the viewer keeps no per-node state in the shown code.
      viewer = new ReportViewer();  
    }
    
    // False means the next View Report selection or displayObject call runs the query.
    gotData = false;

    // Two gt actions are bound to this node and handed out by getDetailsGtActions: index 0 follows
    // tab changes on "attribute_display", index 1 follows events on the REPORT_DATA attribute.
    gtActions = new BasicGtAction[2];    
    gtActions[0] = new ReportTabSelectionGtAction(this);
    gtActions[1] = new ReportGtAction(this);

    // Returned by getValueFromIndex for cells with no value, so the rollup and indent code always
    // gets a GtValue to compare or test, never null.
    nullValue = new GtValue("");
    // Registration lets clearAllNodesData reach this node when another node's results, a font
    // change or a large document calls for clearing data.
    reportCache.addElement(this);
  }

  public boolean doSortChildren()
  {
    // Children of a report node are always sorted.
    return true;
  }

  /**
   * Answer with the title to be used in detail window title, printing cover
   * page, etc.
   */
  public String getDetailsTitle()
  {
    String[] args = new String[]
      {
        getText()
      };
    // The pattern passes through I18N.JI18N first; with the untranslated pattern a node text of
    // Sales gives "Report: Sales".
    return MessageFormat.format(I18N.JI18N("Report: {0}"), args);
  }

  /**
   * Answer with the key to be used in the user preferences for storing the
   * details panel.
   */
  public String getPreferencesKey()
  {
    // Adding the parent's node name separates two reports with the same name in different folders;
    // for parent "Usage" and node "Daily" the key ends in "/Usage/Daily". The node must have a
    // parent here.
    return super.getPreferencesKey() + "/" +  
      getParent().getNodeName() + "/" + getNodeName();
  }  

  /**
   * Answer with the icon resource ID for this node when it is in the closed 
   * state.
   */
  public String getClosedIcon()
  {   
    String icon;

    // The node data must carry a "status" attribute; only the exact value "unlicensed" picks the
    // alternate icon, any other status gets the standard one.
    String reportStatus = getNodeData().getAttrList().
      getSingleValueForAttr("status").getStringValue();

    if (reportStatus.equals("unlicensed")) {
      icon = "i_tree_reportunl_16";
    } else {
      icon = "i_tree_report_16";
    }

    return icon;
  }

  /**
   * Answer with the icon resource ID for this node when it is in the open 
   * state.
   */
  public String getOpenIcon()
  {
    // A report has no open form, so both states show the status-based icon.
    return getClosedIcon();
  }

  /**
   * Answer with a list of node action classes for the supported actions that
   * will be available from the menu bar when this node is selected.
   *
   * <p>The Save As action of the custom reports is put in front of the
   * actions of the super class.
   */
  public Class[] getNodeActionClasses()
  {
    // The superclass's action classes follow, shifted one place to the right.
    Class[] sclasses = super.getNodeActionClasses();


    Class[] classes = new Class[sclasses.length + 1];

    // The class is looked up by name once and cached in the static field; later calls reuse it.
    // Save As always sits at index 0.
    classes[0] = (customReportSaveAsActionClass != null) ?
      customReportSaveAsActionClass :
      (customReportSaveAsActionClass = loadClass("COM.ralvarex.gems.reports.CustomReportNavigationNode$ReportSaveAsAction"));
    System.arraycopy(sclasses, 0, classes, 1, sclasses.length);
    
    return classes;
  }

  /**
   * After the superclass handling, the node registers with the shared font handler so that a font
   * change resets this node's meta.
   */
  public void nodeSelected()
  {
    
    super.nodeSelected();

    // The signed on font family (if any) is stored in the
    // fontHandler
    // 
    fontHandler.setSelectedNode(this);

  }
  
  public void nodeDeselected()
  {
    super.nodeDeselected();
    // With no selected node, a later font change clears every cached node's data and resets none.
    fontHandler.setSelectedNode(null);
    // Keep a fresh instance (that has all the data) from the panel
    // so that it does not have to be fetched from the engine again
    // 
    if (getPanel() != null) {
      // Caching the panel's object lets getDetailsInstanceObject hand it back later without asking
      // the engine again.
      try {
        instance = getPanel().getObject();
      } catch (Exception e) {
        // The dialog is shown for any failure; only a GetObjectException still supplies an object,
        // which is kept even though it was not read cleanly. Other exceptions leave instance as it
        // was.
        GwtDialog.exceptionDialog(getServiceProvider(), e);
        if (e instanceof GtObjectPanel.GetObjectException) {
          instance = ((GtObjectPanel.GetObjectException)e).getObject();
        }
      }
    }
  }

  // Clear the report_data in the instance
  // 
  public void clearData(boolean fetchInstance)
    throws Exception
  {
    // Resetting gotData and the rollup and indent attributes forces the next getData to query
    // again and the next buildRollupsAndIndents to rebuild.
    gotData = false;
    rollupAttr = null; 
    indentAttr = null; 
    if (fetchInstance) {
      // With fetchInstance true the node must have a panel; the instance is re-read so parameters
      // reflect what the user edited.
      instance = getPanel().getObject();
    }
    // A new REPORT_DATA attribute of type 9 with no values is added to the instance; the results
    // listener later adds the query rows to it.
    GtAttr data = new GtAttr(REPORT_DATA, 9);

    instance.addAttr(data);     
  }

  // Clear the data in the instances stored in all the open
  // report nodes except the given one and the selected ones. 
  // 
  public static void clearAllNodesData(NavigationNode node)
  {
    // Nodes passed in and nodes currently selected keep their data; every other cached node is
    // cleared. Used after a results cache clear, for documents over the row limit, and on font
    // changes.
    for (int i = 0; i < reportCache.size(); i++) {
      ReportNavigationNode cachedNode =
        (ReportNavigationNode) reportCache.elementAt(i);
      if (cachedNode != node && (!cachedNode.isSelected())) 
      {
        cachedNode.clearNodesData();
      }
    }
  }

  // Clear the instance data and null the temp 
  // values (like rollups, data etc) for the ReportNavigationNode,
  // if it has a panel.
  // 
  public void clearNodesData()
  {
    // Nodes that have no panel are skipped.
    if (getPanel() == null) {
      return;
    }
    try {
      // clearData(false) does not read the panel; any exception is swallowed so one failing node
      // does not stop the loop in clearAllNodesData.
      clearData(false);
    } catch (Exception e) {
      // NOOP (nothing we can do about it). 
    }
  }

  public void setDefinition(GtObject reportDefinition)
  {
    // The definition is passed through Rebrand.convertObject with no attribute list before it is
    // stored and used by every later definition lookup.
    Rebrand.convertObject(reportDefinition, null);
    this.reportDefinition = reportDefinition;
    Debug.println(1, "DEFINITION " + reportDefinition);
  }

  // Sets the default view settings from the report definition 
  // 
  public void setDefaultViews()
  {
    // The definition must have a "view" attribute list carrying "view type", "viewer mode" and
    // "orientation"; each is read unconditionally.
    GtAttrList view = getReportDefinition().getAttrList().getSingleValueForAttr(
      "view").getAttrListValue();

    // Set default view type
    //
    viewType = view.getSingleValueForAttr("view type").getStringValue();
    // Set default chart settings
    //
    chartType = null;
    // Chart settings are reset first and set again only when the view has a "chart view" entry, so
    // a table-only report leaves chartType null and getSettings then omits the chart attributes.
    dataColumnNames = null;
    GtValue val = view.getSingleValueForAttr("chart view");
    if (val != null) {
      // Chart view info
      //
      chartType = val.getAttrListValue().getSingleValueForAttr("chart type").
        getStringValue();

      GtAttrList sql = getReportDefinition().getAttrList().getSingleValueForAttr(
        "sql").getAttrListValue();
      
      GtValueList sqlColumns = sql.getValueListForAttr("columns");
      // Data columns the user saved with the chart view take precedence over the view's default
      // list.
      GtValueList dataColumns = val.getAttrListValue().getValueListForAttr(
        "selected data column alias");
      
      if (dataColumns == null) {
        dataColumns = view.getValueListForAttr("data column alias");
      }
      // Column aliases are turned into display names via the sql column list, and held under
      // "y_series_label", the name ReportGtAction listens to.
      GtValueList displayNames = ReportViewer.getDisplayNames(sqlColumns,
        dataColumns);
      dataColumnNames = new GtAttr("y_series_label");
      dataColumnNames.addValueList(displayNames);
    }
    viewMode = view.getSingleValueForAttr("viewer mode").getStringValue();
    orientation = view.getSingleValueForAttr("orientation").getStringValue();
    // Every reload of the defaults also resets zoom to 100.
    zoom = DEFAULT_ZOOM;
  }

  // Get the display names of the data columns: for pie and stacking bar
  // charts in the document view they come from the report definition,
  // otherwise from the current selection
  // 
  public GtAttr getDataColumns(boolean useOriginal)
  {
    // The stored dataColumnNames is returned unless all of these hold: useOriginal is false, the
    // view type is chart_view and the chart is Pie or Stacking bar. chartType must be set when the
    // view type is chart_view, as it is dereferenced then.
    if (useOriginal || (!viewType.equals("chart_view")) ||
        (!(chartType.equals("Pie") || chartType.equals("Stacking bar"))))
    {
      return dataColumnNames;
    } else {
      // Interactive view keeps the user's current selection even for these chart types.
      if (!viewMode.equals("document view")) {
        return dataColumnNames;
      }
      // In document view a fresh attribute is built from the definition's "data column alias"
      // list, so the saved selection does not affect the printed chart. For example, Pie in
      // document view returns the definition's list; Pie in interactive view returns
      // dataColumnNames.
      GtAttrList view = getReportDefinition().getAttrList().getSingleValueForAttr(
        "view").getAttrListValue();
      GtAttrList sql = getReportDefinition().getAttrList().getSingleValueForAttr(
        "sql").getAttrListValue();
      
      GtValueList sqlColumns = sql.getValueListForAttr("columns");
      GtValueList dataColumns = view.getValueListForAttr(
        "data column alias");

      GtValueList displayNames = ReportViewer.getDisplayNames(sqlColumns,
        dataColumns);
      GtAttr names = new GtAttr("y_series_label");
      names.addValueList(displayNames);
      return names;
    }
    
  }

  // Get the column aliases of the currently selected data columns
  // of the chart from the report definition
  // 
  public GtAttr getCurrentSelectedDataColumns(boolean useOriginal)
    throws Exception
  {
    // Each display name is mapped back to its sql column's "column alias". An empty or missing
    // list, or a name that matches no sql column's display_name, aborts with an exception.
    GtAttr dcNames = getDataColumns(useOriginal);

    // If we don't have a list, then it is another case of
    // missing or corrupt chart data: we just throw up
    //
    if ((dcNames == null) || (dcNames.getValueList() == null) ||
        (dcNames.getValueList().size() == 0)) 
    {
      throw new Exception(I18N.JI18N("Chart Selection is Empty!"));
    }
    // The result holds the aliases in the same order as the display names, under the name the
    // definition uses for a saved chart selection.
    GtAttr currentSelection = new GtAttr("selected data column alias",
      6);

    GtAttrList sql = getReportDefinition().getAttrList().getSingleValueForAttr(
      "sql").getAttrListValue();
    
    GtValueList sqlColumns = sql.getValueListForAttr("columns");


    for (int i = 0; i < dcNames.getValueList().size(); i++) {
      GtValue dcValue = dcNames.getValueList().valueAt(i);
      GtAttrList columnAl = ReportQuery.getAttrListByAttrValue(sqlColumns,
        "display_name", 
        dcValue.getStringValue());
      
      if (columnAl == null) {
        String[] args = {dcNames.getValueList().valueAt(i).getStringValue()};
        throw new Exception(MessageFormat.format(I18N.JI18N("Unknown chart axis {0}"), args));
      }
      currentSelection.addValue(columnAl.getSingleValueForAttr("column alias"));
      // With useOriginal true getDataColumns returns the stored dataColumnNames, so this rewrites
      // the node's own list with the matched column's display_name.
      if (useOriginal) {
        dcValue.setStringValue(columnAl.getSingleValueForAttr("display_name").getStringValue());
      }
    }
    return currentSelection;
     
  }

  // Returns true if the report definition supports both
  // views (ie. table and chart)
  // 
  public boolean isViewEnabled()
  {
    // Returns true only when the view defines both a "table view" and a "chart view". When only
    // one is defined, viewType is forced to that one, so this call also corrects the node's view
    // type.
    GtAttrList view = getReportDefinition().getAttrList().getSingleValueForAttr(
      "view").getAttrListValue();

    boolean tableSupported = (view.getSingleValueForAttr("table view") != null) ?
                             true :
                             false;
    boolean chartSupported = (view.getSingleValueForAttr("chart view") != null) ?
                             true :
                             false;
    // The exception is thrown and caught at once just to route the message through the standard
    // dialog; execution then continues and the method returns false.
    try {
      if (!tableSupported && !chartSupported) {
        throw new IllegalStateException(errInvalidReportDefinition);
      }
    } catch (Exception e) {
      GwtDialog.exceptionDialog(getServiceProvider(), e);
    }

    if (!tableSupported) {
      viewType = "chart_view";
    }
    if (!chartSupported) {
      viewType = "table_view";
    }
    return tableSupported && chartSupported;
  }

  // Display the object in the panel only if they have a data set
  // in the tab or have done the settings. 
  // 
  public void displayObject(GtObject instance, String tableAttrName,
                            String keyAttrName)
  {
    // Tabs other than View Report always go to the superclass display.
    if(currentTab.equals("View Report") ) {
      if (!gotData) 
      {
        try {
          // With no data yet a query is started instead of displaying; the results listener later
          // resets the panel with the filled instance.
          getData();
        } catch (Exception e) {
          GwtDialog.exceptionDialog(getServiceProvider(), e);
        }
        return;
      } else {
        // In document view the viewer already received the rows through the meta, so nothing more
        // is displayed. Interactive view goes on to the superclass display.
        if (viewMode.equals("document view")) {
          // The document already has its data
          return;
       } // else interactive shows the current instance (just created in getData)
      }
    }
    super.displayObject(instance, tableAttrName, keyAttrName);
  }

  public void getData()
    throws Exception
  {
    // No client constraints are sent with this query.
    getData(null);
  }

  // Get data from the database based on parameter and cliconstraints
  // values obtained from the gwt 
  // 
  public void getData(GtValueList cliConstraints)
    throws Exception
  {
    // Repeated calls are no-ops until canceled(), hasBeenModified(true), clearData or the refresh
    // action clears the flag.
    if (gotData) {
      return;
    }

    // Clear the data from this instance
    // 
    clearData(true);
    // clearData(true) re-reads the panel instance and empties REPORT_DATA; getParameters is then
    // called without domain checks and with includeAll. getParameters keeps its earlier list
    // unless hasBeenModified cleared it, and if it throws, gotData is still false so the next
    // attempt retries.
    getParameters(false, true);

    // The engine calls back into this listener; results, canceled and clearResultsCache all work
    // on this node's fields through the enclosing instance.
    ReportQuery.SQLResultsListener listener = new ReportQuery.SQLResultsListener() {
      public void results(GtValueList results)
      {
        try {

          // The busy cursor is cleared in the finally block even if filling the instance or
          // resetting the meta fails.
          getServiceProvider().setBusyCursor(true);

          // Send the data as attrs to the instance,
          // so that the panel picks it up and displays it
          //
          GtAttr data = instance.getAttrList().getAttr(REPORT_DATA);
          // Null results leave REPORT_DATA empty, yet the meta is still reset below. Rows are
          // converted with Rebrand.convertObject for the flagged columns only when some column
          // carries the rebrand flag.
          if (results != null) {
            data.addValueList(results);
            if (rebrandingAttributes != null) {
              String[] sattrs = new String[rebrandingAttributes.size()];
              rebrandingAttributes.copyInto(sattrs);
              Rebrand.convertObject(instance, sattrs);
            }
          }

          // The rollups and indents for the document view are built here
          // from the query data; the indents are used to remove the
          // duplicates in the control columns
          //
          if (viewMode.equals("document view")) {
            // Only document view needs rollups and indents now; switching to document view,
            // printing or exporting builds them later from the same rows. resetMeta(true) then
            // passes the filled instance to the panel.
            buildRollupsAndIndents(data.getValueList());
          }
        
          // Reset the meta
          // 
          resetMeta(true);
          Debug.println(1, "RESULTS INSTANCE " + instance);
        } finally {
          getServiceProvider().setBusyCursor(false);
        }
      }
      // Clearing the flag lets the user change the criteria and ask again; the instance keeps its
      // empty REPORT_DATA.
      public void canceled()
      {
        // Mark that the user canceled the results, perhaps to change the criteria.
        //
        gotData = false;
        Debug.println(1, "REQUEST CANCLED " + getText());
      }

      // Every other cached node that is not selected loses its data and will query again when
      // shown.
      public void clearResultsCache() {
        Debug.println(1, "CLEARING ALL REPORTS " + getText());
        // Now go thru all the panels holding a report and clear
        // their data, except for this one.
        // 
        clearAllNodesData(ReportNavigationNode.this);

      }

    };
    // The flag is set before the generating-report page and the query so that a getData or
    // displayObject call in the meantime returns at the guard instead of starting a second query.
    gotData = true;

    // Show the "generating report" page before running the query
    // 
    resetGeneratingReportMeta();
    
    // Constraints are reverted on a copy so the caller's list keeps its converted values. Only
    // values of type 9 are touched, each through Rebrand.revertAttrList with the flagged column
    // names.
    if (cliConstraints != null && rebrandingAttributes != null) {
      // Revert the rebranded values in a copy of the constraints
      // before they are sent to the backend
      // 
      cliConstraints = cliConstraints.makeCopy(null);
      for (int i = 0; i < cliConstraints.size(); i++) {
        GtValue val = cliConstraints.valueAt(i);
        if (val.getType() == 9) {
          String[] sattrs = new String[rebrandingAttributes.size()];
          rebrandingAttributes.copyInto(sattrs);
          Rebrand.revertAttrList(val.getAttrListValue(), sattrs);
        }
      }
    }
    // An empty parameter list is sent as null. For example a report whose parameter panel defines
    // no "parameter list" yields an empty list here and so a null argument.
    engine.executeSQLQuery(new ReportQuery((parameters.size() == 0) ? null : parameters,
                                           cliConstraints,
                                           getReportDefinition(),
                                           listener));
  }
  
  /**
   * Rebuilt from scratch on each call; rebrandingAttributes stays null when no sql column has the
   * "rebrand" flag, otherwise it lists each flagged column name once.
   */
  public void findRebrandedAttributes() {

    // Collect the names of the sql columns flagged "rebrand"
    //
    GtAttrList sql = getReportDefinition().getAttrList().getSingleValueForAttr(
      "sql").getAttrListValue();

    GtValueList columns = sql.getValueListForAttr("columns");

    rebrandingAttributes = null;

    for (int i =0; i < columns.size(); i++) {
      GtAttrList al = columns.valueAt(i).getAttrListValue();
      GtAttr flags = al.getAttr("flags");
      if (flags != null) {
        GtValueList vl = flags.getValueList();
        for (int j=0; j < vl.size(); j++) {
          if (vl.valueAt(j).getStringValue().equals("rebrand")) {
            if (rebrandingAttributes == null) {
              rebrandingAttributes = new Vector();
            }
            rebrandingAttributes.addElement(al.getSingleValueForAttr(
              "column name").getStringValue());
            // Stops at the first matching flag so a column listing "rebrand" twice is added only
            // once.
            break;
          }
        }
      }
    }
  }

  /**
   * Rows are read by position: index is a column's place in the view's column list, so each row's
   * attributes must be in that same order. The first value of that cell is returned, or the shared
   * nullValue when the cell has no values.
   */
  public GtValue getValueFromIndex(GtAttrList values, int index)
  {
    GtValue ret = nullValue;
    GtValueList vl = ((GtAttr)values.elementAt(index)).getValueList();
    if (vl != null && vl.size() > 0) {
      ret = (GtValue) vl.valueAt(0);
    }
    return ret;
  }

  /**
   * Sums rows beginningRow to endRow inclusive for each data column, using dataIndexs for the cell
   * positions; only values of type 2 are added, other cells count as nothing. Rows 0 to 1 with
   * cost 3000 and 6000 give 9000. The result holds "column number" first, then one attribute per
   * data column alias.
   */
  public GtAttrList buildRollupAttrList(int beginRow, int endRow,int column,
                                        GtValueList rows, GtValueList columns,
                                        GtValueList dataColumns, int[] dataIndexs)
  {
    GtAttrList al = new GtAttrList();
    al.addAttr(new GtAttr("column number", new GtValue(column)));

    // Compute sums for the rollup
    //
    long [] rvals = new long [dataColumns.size()];

    // build values
    //
    for (int i=beginRow; i <= endRow; i++) {
      GtAttrList values = (GtAttrList)rows.valueAt(i).getAttrListValue();
      for (int j=0; j < dataColumns.size(); j++) {
        GtValue val = getValueFromIndex(values, dataIndexs[j]);
        if (val.getType() == 2) {
          rvals[j] += val.getLongValue().longValue();
        }
      }
    }

    // Now, insert the special functions
    //
    for (int i=0; i < dataColumns.size(); i++) {
      // Every data column alias must match one sql column, since its "field type" is read
      // unconditionally.
      GtAttrList fal = ReportQuery.getAttrListByAttrValue(
        columns, "column alias", dataColumns.valueAt(i).getStringValue());

      String fieldType = 
        fal.getSingleValueForAttr("field type").getStringValue();

      // A "percentage" function column replaces its own sum with 100 times the numerator sum
      // divided by the denominator sum (0 when that sum is 0), in long arithmetic truncated toward zero. For sums 30 and
      // 120 it stores 25. The first two function args name the numerator and denominator aliases.
      if (fieldType.equals("function")) {
        GtValue fnameVal = fal.getSingleValueForAttr("function name");
        if (fnameVal != null) {
          if (fnameVal.getStringValue().equals("percentage")) {
            GtValueList args = fal.getValueListForAttr("function args");

            // Get the column names for the numerator and denominator
            //
            String numeratorColumn = args.valueAt(0).getAttrListValue().
              getSingleValueForAttr("column alias").getStringValue();

            String denominatorColumn = args.valueAt(1).getAttrListValue().
              getSingleValueForAttr("column alias").getStringValue();             

            // Mark where they lie in the current values
            //
            int numeratorIndex = 0; int denominatorIndex = 0;
            // The numerator and denominator are located by their place among the data columns,
            // since rvals is indexed the same way.
            for (int j=0; j < dataColumns.size(); j ++) {
              String val = dataColumns.valueAt(j).getStringValue();
              if (val.equals(numeratorColumn)) {
                numeratorIndex = j; 
              } else if (val.equals(denominatorColumn)) {
                denominatorIndex = j;
              }
            }

            // Compute the value and feed it into the array again
            //
            rvals[i] = (rvals[denominatorIndex] == 0) ? 0 :
              (rvals[numeratorIndex] * 100) / (rvals[denominatorIndex]);
          }
        }
      }
    }

    for (int i=0; i < dataColumns.size(); i++) {
      // Each sum, including percentages, is stored as an lg_uint64_t value under the data column's
      // alias.
      lg_uint64_t val = new lg_uint64_t(rvals[i]);
      GtValue gtVal = new GtValue(val);
      al.addAttr(new GtAttr(dataColumns.valueAt(i).getStringValue(), gtVal));
    }     
    return al;
  }

  /**
   * Runs once per set of rows: clearData and hasBeenModified null rollupAttr and indentAttr, which
   * re-enables it. Called from the results listener in document view, and before printing,
   * exporting or switching to document view. The definition's view must define a "table view"
   * attribute list.
   */
  public void buildRollupsAndIndents(GtValueList results)
  {

    // Builds the subtotal rollups and the indents used to skip the
    // duplicates in the control columns of the document view.
    // Rollups sum the lg_uint64_t values of the data columns; the
    // "percentage" function columns are computed from their sums.
    //
    
    // get the sql columns from the definition
    //
    GtAttrList sql = getReportDefinition().getAttrList().getSingleValueForAttr(
      "sql").getAttrListValue();
    
    GtValueList columns = sql.getValueListForAttr("columns");

    // get the view info from the definition
    //
    GtAttrList view = getReportDefinition().getAttrList().getSingleValueForAttr(
      "view").getAttrListValue();

    // get the view columns
    //
    GtValueList viewColumns = view.getValueListForAttr("columns");

    // check if we have to do anything
    //
    GtAttrList tableView = view.getSingleValueForAttr("table view").getAttrListValue();
    GtValue stVal = tableView.getSingleValueForAttr("add subtotals");
    boolean doRollups = stVal != null && 
      ((GtValue)stVal).getBooleanValue();

    GtValue skVal = tableView.getSingleValueForAttr("skip duplicate");

    // Rollups follow the table view's "add subtotals" flag and indents its "skip duplicate" flag;
    // when neither is set nothing is built.
    boolean doSkip = skVal != null &&
      ((GtValue)skVal).getBooleanValue();
    
    if (!doRollups && !doSkip) {
      return;
    }

    if (results == null || (results.size() == 0)) {
      return;
    }

    // A second call for the same rows would otherwise append a second set of rollups and indents.
    if (rollupAttr != null || indentAttr != null) {
      // Ensure that we do this only once
      //
      return;
    }
    
    // get the control columns and data columns
    //
    GtValueList controlColumns = (GtValueList)view.getValueListForAttr("control column alias").makeCopy(null);

    // Remove the last control column since we don't subtotal it
    //
    controlColumns.removeElementAt(controlColumns.size() -1);

    // The copy of the control list drops its last alias, since the innermost control column gets
    // no subtotal; so two control columns country and city give only country groups.
    GtValueList dataColumns = view.getValueListForAttr("data column alias");

    //     
    // The following will act as a cache for looking up values in the 
    // the values attributes list
    //
    GtValueList currentControlValues = new GtValueList();

    // marks the number of rows for a given column
    //
    int[] count = new int [controlColumns.size()];
    
    // First gather the indexes of the control columns that need to be there
    //
    int[] controlIndexs = new int[controlColumns.size()];
    // Each control alias is resolved to its place among the view columns; that place is then used
    // as a row position in getValueFromIndex. An alias absent from the view columns keeps index 0.
    for (int i=0; i < controlColumns.size(); i++)   {
      String cname = controlColumns.valueAt(i).getStringValue();
      for (int j=0; j < viewColumns.size(); j++) {
        GtValue v = viewColumns.valueAt(j).getAttrListValue().getSingleValueForAttr("column alias");
        if (v.getStringValue().equals(cname)) {
          controlIndexs[i] = j;
          break;
        }
      }
    }

    // Do also for the dataIndexs
    //
    int[] dataIndexs = null;
    // With no "data column alias" list dataIndexs stays null.
    if (dataColumns != null) {
      dataIndexs = new int[dataColumns.size()];
      for (int i=0; i < dataColumns.size(); i++)   {
        String cname = dataColumns.valueAt(i).getStringValue();
        for (int j=0; j < viewColumns.size(); j++) {
          GtValue v = viewColumns.valueAt(j).getAttrListValue().getSingleValueForAttr("column alias");
          if (v.getStringValue().equals(cname)) {
            dataIndexs[i] = j;
            break;
          }
        }
      }
    }

    // The first phase is to build an indent list
    //
    int[] indentList = new int[results.size()+1];

    // A row's indent is the number of leading control columns equal to the previous row. With
    // controls country and region and rows (US,East), (US,East), (US,West), (CA,North) the indents
    // are 0, 2, 1, 0. The extra slot at the end stays 0 and acts as a sentinel that closes every
    // open group on the final pass.
    for (int i=0; i < results.size(); i++) {
      GtAttrList values = (GtAttrList)results.valueAt(i).getAttrListValue();
      int indent = 0;
      for (int j=0; j < controlColumns.size(); j++) {
        if (i ==0 ) {
          currentControlValues.addElement(getValueFromIndex(values,controlIndexs[j]));
          indentList[i] = 0;
        } else {
          // At the first column that differs, the cached values of it and every inner column are
          // refreshed from this row, then the scan stops; indent keeps the count of equal leading
          // columns.
          if (!currentControlValues.valueAt(j).equals(getValueFromIndex(values,
                                                                        controlIndexs[j]))) {
            // First time changed
            
            // Record the new one
            currentControlValues.setElementAt(getValueFromIndex(values, controlIndexs[j]), j);
            
            // Change all the values under the node just changed
            //
            for (int k = j+1; k < controlColumns.size(); k++) {
              currentControlValues.setElementAt(getValueFromIndex(values,controlIndexs[k]), k);
            }

            // Exit this column loop
            //
            break;
          } else {
            indent = j+1;
          }
        }
      }
      indentList[i] = indent;
    }

    // previousRows[j] holds the first row of the group open at depth j. Continuing the example, at
    // row 2 the indent drops from 2 to 1, closing rows 0 to 1 at column 2; at row 3 it drops to 0,
    // closing rows 0 to 2 at column 1; the sentinel pass adds the grand total over rows 0 to 3.
    int previousIndent = 0;
    int[] previousRows = new int[controlColumns.size()];
    for (int i=0; i < indentList.length; i++) {
      GtAttr rowRollups = null;

      if (doRollups) {
        // Each depth between the previous indent and this row's indent is closed, innermost first,
        // so inner rollups precede outer ones within a row.
        for (int j= previousIndent; j > indentList[i]; j--) {
          int indentColumn = j-1;
          if (rowRollups == null) {
            rowRollups = new GtAttr("rollup values", 9);
          }
          // The innermost depth always gets its own rollup; an outer depth gets one only when its
          // group started earlier than the inner one.
          if (j >= controlColumns.size()  
              || previousRows[indentColumn] < previousRows[j]) 
          {
            rowRollups.addValue(new GtValue(buildRollupAttrList(previousRows[indentColumn],
                                                                i-1, indentColumn+1, 
                                                                results, columns, dataColumns, dataIndexs)));
          } else {
            // The group of the outer column holds the same rows as the
            // inner one, so instead of adding another rollup the last
            // rollup is moved to the outer column. For example
            //
            //      country   city   cost 
            //
            //    1.US        1      3000
            //    2.US       2       6000
            //    3.US_TOTAL           9000
            //

            GtValueList vl = rowRollups.getValueList();
            // If no rollup was added yet for this row there is nothing to move to the outer
            // column.
            if (vl != null && vl.size() > 0) {
              // Set the column number of the last rollup
              //
              GtAttrList al = (GtAttrList)vl.valueAt(vl.size()-1).getAttrListValue();
              GtValue val = al.getSingleValueForAttr("column number");
              if (val != null) {
                (val).setIntValue(indentColumn+1);
              }
            }
          }
        }
        
        // This row starts new groups at its indent depth and every deeper one.
        for (int j=indentList[i]; j < controlColumns.size(); j++) {
          previousRows[j] = i;
        }
        // Only the sentinel pass reaches this; its rollup covers all result rows and uses column
        // number 0.
        if (i == indentList.length -1) {
          if (rowRollups == null) {
            rowRollups = new GtAttr("rollup values", 9);
          }
          rowRollups.addValue(new GtValue(buildRollupAttrList(0, results.size()-1, 0, 
                                                              results, columns, dataColumns, dataIndexs)));
        }
      }

      // The sentinel pass adds no indent, so indentAttr holds exactly one value per result row.
      if (doSkip && i < results.size()) {
        if (indentAttr == null) {
          indentAttr = new GtAttr("indents", 1);
        }
        indentAttr.addValue(new GtValue(indentList[i]));
      }

      previousIndent = indentList[i];
      if (rowRollups != null ) {
        GtAttrList currentRow = new GtAttrList();
        // Rollups are attached to the last row of the closed group, i-1; the grand total gets the
        // last result row.
        currentRow.addAttr(new GtAttr("row number", new GtValue(i-1)));
        currentRow.addAttr(rowRollups);
        if (rollupAttr == null) {
          rollupAttr = new GtAttr("rollups", 9);
        }
        rollupAttr.addValue(new GtValue(currentRow));
      }
    }
  }

  // Get the parameters of the report from the current data
  // instance typically held in the panel and construct the list to be
  // sent with the report query. Returns the values that were removed
  // when enforcing the domains, or null.
  // 
  public GtAttrList getParameters(boolean checkDomains, boolean includeAll)
    throws Exception
  {
    // Built once and cached in parameters until hasBeenModified or a thrown error sets it back to
    // null. When parameters is already built, or the meta has no "parameter list", the result is
    // null. With checkDomains false the result is always null.
    GtAttrList badValues = null;
    if (parameters != null) {
      return badValues;
    }

    parameters = new GtAttrList();
    GtAttrList pvalues = new GtAttrList();
    GtAttrList rpvalues = new GtAttrList();

    Debug.println(1, "GOT INSTANCE " + instance);

    GtAttrList instanceParameters = instance.getAttrList();
    
    // meta must already be loaded; getParameters follows display_desc, attribute_display to the
    // parameter list component.
    GtAttr parAttr = meta.getAttrList().
      getSingleValueForAttr("display_desc").
      getAttrListValue().
      getSingleValueForAttr("attribute_display").
      getAttrListValue().
      findAttr("parameter list");

    if (parAttr == null) {
      return badValues;
    }

    // Each component attribute is named after a parameter; its first value holds the definition
    // with the optional "control" and "domain" entries.
    GtAttrList repdefParameters = parAttr.getValueList().valueAt(0).getAttrListValue().
      getSingleValueForAttr("components").getAttrListValue(); 

    GtAttrList sql = getReportDefinition().getAttrList().getSingleValueForAttr(
      "sql").getAttrListValue();

    // Iterate over repdefParameters.
    // A multiselect whose values cover the whole domain is sent
    // without values.
    
    for (int i = 0; i < repdefParameters.size(); i++) {
      GtAttr attrRepdef = (GtAttr) repdefParameters.elementAt(i);
      String name = attrRepdef.getName();
      // Separator components only lay out the panel and carry no value.
      if (name.equals(SEPARATOR)) {
        continue;
      }
      GtAttr attrInstance = instanceParameters.getAttr(name);
      if (attrInstance != null) {
        GtValueList paramValues = attrInstance.getValueList();

        GtValue dval = attrRepdef.
          getValueList().valueAt(0);

        if (dval != null) {
          GtAttrList def = dval.getAttrListValue();
          GtValue controlVal = def.getSingleValueForAttr("control");            
          String control = (controlVal == null) ? 
            null : controlVal.getStringValue();
          GtValueList domain = def.getValueListForAttr("domain");

          // A domain list that exists but is empty aborts the query, and parameters is reset so
          // the next call rebuilds it.
          if (domain != null && domain.size() == 0) {
            parameters = null;
            throw new Exception(
              I18N.JI18N("There is no data, or you are not allowed to view the data in this report!"));
          }

          // Domain checks and value rules apply only to parameters without a control,
          // OrderedMultiSelectList and ComboBox; other controls pass their values unchanged.
          if (control == null || 
              control.equals("OrderedMultiSelectList") ||
              control.equals("ComboBox")) 
          {
            GtValueList badVl = null;
              
            // enforceDomain removes out-of-domain values from the instance's own list; they are
            // collected under the parameter name for the caller.
            if (checkDomains && (paramValues != null)) {
              // Enforce the domains 
              // 
              badVl = enforceDomain(domain, paramValues);
              if (badVl != null) {
                if (badValues == null) {
                  badValues = new GtAttrList();
                }
                GtAttr badAttr = new GtAttr(name);
                badAttr.addValueList(badVl);
                badValues.addAttr(badAttr);
              }
            }

            if (control == null || 
                control.equals("OrderedMultiSelectList")) {

              // A multiselect or control-less parameter must keep at least one value, including
              // after domain enforcement; the message appends the ignored values when there were
              // some.
              if ((paramValues == null) ||
                  (paramValues.size() == 0)) {
                
                parameters = null;
                String errmsg = "Parameter " + 
                  ReportViewer.getDisplayName(
                    sql.getValueListForAttr("columns"), name) +
                  " has empty value!";
                if (badVl != null) {
                  errmsg += " The following ignored: " + 
                    ((GtValueList)badVl).valueListToString();
                }
                throw new Exception(errmsg);
              }        
          
              // If the domain list and the instance have the same size anyway,
              // let us lie about it by making the instance empty 
              // (which is in effect what will happen)
              // 
              if (domain.size() == paramValues.size()) {
                // A full selection is sent as no selection; for a restricted-domain parameter the
                // full list still goes under "restricted parameter list". For domain A, B, C and
                // values A, B, C, paramValues becomes null. The domain must exist on this path.
                if (restrictedDomain != null && restrictedDomain.contains(name)) {
                  GtAttr newParameter = new GtAttr(name);
                  newParameter.addValueList(paramValues);                    
                  rpvalues.addAttr(newParameter);
                }
                paramValues = null;              
              }
            }

            // An empty ComboBox on a restricted domain sends its whole domain under the restricted
            // list.
            if (control != null && control.equals("ComboBox")) {
              if ((paramValues == null ||
                   paramValues.size() == 0) &&
                  restrictedDomain != null && 
                  restrictedDomain.contains(name)) 
              {
                GtAttr newParameter = new GtAttr(name);
                newParameter.addValueList(domain);                    
                rpvalues.addAttr(newParameter);
              }
            }
          }

          // Revert the rebranding on a copy of the values of a
          // rebranding attribute
          // 
          if (rebrandingAttributes != null && 
              rebrandingAttributes.contains(name)) {
            // Values are copied with attrInstance as the owner before reverting, so the panel
            // keeps showing converted values while the query receives reverted ones.
            if (paramValues != null && paramValues.size() > 0) {
              paramValues = paramValues.makeCopy(attrInstance);
              rebrandValueList(paramValues, false);
            }
          }
          
          // If we have a value , then it was restricted by the user
          // and it is a multiselect, we send it on over for the defaults also
          // set the value even if it is null (all domain which is same as none)
          //
          if (control != null && (includeAll || (paramValues != null))) {
            // Only parameters with a control reach the list; with includeAll the attribute is
            // added even when paramValues is null, which stands for the whole domain.
            GtAttr newParameter = new GtAttr(name);
            newParameter.addValueList(paramValues);
            pvalues.addAttr(newParameter);
          }
        }
      }
    }

    // pvalues and rpvalues are each sent wrapped in one attribute only when they have entries.
    if (pvalues.size() > 0) {
      parameters.addAttr(new GtAttr("parameter list",
                                    new GtValue(pvalues)));
    } 
    
    if (rpvalues.size() > 0) {
      parameters.addAttr(new GtAttr("restricted parameter list",
                                    new GtValue(rpvalues)));
    }

    // Add the current active columns so that row/columns settings can be honored
    // 
    if (pvalues.size() > 0 || rpvalues.size() > 0) {
      // The sql columns and the configuration go with the query only when some parameter was sent.
      parameters.addAttr(sql.getAttr("columns"));
      parameters.addAttr((getReportDefinition().getAttrList().getAttr("configuration")));
    }

    return badValues;
  }

  public void hasBeenModified(boolean modified, Object info)
  {

    // We do not reset the panel since that will hit the engine.
    // Anytime the instance is modified, clear the parameters and the data
    // so that they are built again.
    // 
    Debug.println(1, "MODIFIED " + modified + " " + info);
    // Only an actual modification invalidates the cached parameters, data, rollups and indents, so
    // the next View Report queries again with the new values.
    if (modified) {
      parameters = null;
      gotData = false;
      rollupAttr = null;
      indentAttr = null;
    }
  }

  public GtObject getReportDefinition()
  {
    return reportDefinition;
  }

  // Query the server for the various info about this report
  // retValue will be true if one of the parameters of the report has
  // been constrained by domain
  public boolean getInfoFromServer(boolean queryOnly)
    throws Exception
  {
    // With meta already loaded and queryOnly false nothing is fetched and false is returned.
    // queryOnly true always asks the server again, and then the view settings are left as they
    // are.
    boolean domainConstrained = false;
    if (meta != null && (!queryOnly)) {
      return domainConstrained;
    }
 
    // The query carries only the node's id meta attribute and its object_type, and asks for the
    // three object types in one message.
    GtObject query = new GtObject();
    query.addMetaAttr(getNodeData().getMetaAttrList().getAttr("id"));
    query.addAttr(getNodeData().getAttrList().getAttr("object_type"));

    Vector types = new Vector(3);
    types.addElement("report_definition");
    types.addElement("gwtmeta");
    types.addElement("report_parameters");
        
    GtObjectList res = 
      getServiceProvider().sendMessage("base/get_report_definition", query, types);

    if (res != null && res.size() > 0) {
      for (int i=0; i < res.size(); i++) {
        // Each returned object is dispatched by its object_type; others are ignored.
        GtObject element = (GtObject)res.objectAt(i);
            
        if (element.getAttrList().
            getSingleValueForAttr("object_type").
            getStringValue().equals("report_definition")) 
        {
          // String values that need translation in the report definition 
          // schema are 'display_name', 'text', 'legend_title', 'title'
          //
          String[] transAttrs = new String[] {"display_name", 
                                              "text", 
                                              "legend_title", 
                                              "title"};
          // Translation runs before setDefinition so the stored definition already holds the
          // translated strings.
          I18N.translateObject(element, transAttrs);
          setDefinition(element);

        } else if (element.getAttrList().
                   getSingleValueForAttr("object_type").
                   getStringValue().equals("gwtmeta")) 
        {
          meta = element;
        } else if (element.getAttrList().
                   getSingleValueForAttr("object_type").
                   getStringValue().equals("report_parameters"))
        {
          instance = element;
          Debug.println(1, "INSTANCE " + instance);
        }
      }
      
      // Must run before buildDynamicDomainsForMeta, which decides from rebrandingAttributes which
      // domain and instance values to convert.
      findRebrandedAttributes();

      // Build the domains of the parameters and check whether the
      // instance values lie outside of them
      //
      domainConstrained =
        buildDynamicDomainsForMeta(getReportDefinition(), meta, instance);

      if (!queryOnly) {
        setDefaultViews();
      }
    }
    
    return domainConstrained;
  }

  public boolean buildDynamicDomainsForMeta(GtObject reportDef, GtObject meta,
                                             GtObject instance)
  {
    // Works on meta and instance in place. Without a "joined_domain" entry only marker and
    // rebranding handling runs; with one, each joined entry replaces its component's domain.
    // Returns true only when some instance value outside a joined domain was removed.
    boolean domainConstrained = false;
    GtAttr parAttr = meta.getAttrList().
      getSingleValueForAttr("display_desc").
      getAttrListValue().
      getSingleValueForAttr("attribute_display").
      getAttrListValue().
      findAttr("parameter list");

    if (parAttr == null)
      return domainConstrained;

    GtAttrList components = parAttr.getValueList().valueAt(0).
      getAttrListValue().getSingleValueForAttr("components").getAttrListValue();


    GtValue resAttr = parAttr.getValueList().valueAt(0).
      getAttrListValue().getSingleValueForAttr("restricted_domain");

    // restricted_domain set to true starts an empty list that the joined path fills with parameter
    // names; otherwise restrictedDomain is null and getParameters sends no restricted list.
    if (resAttr != null &&
        ((GtValue)resAttr).getBooleanValue())
    {
      restrictedDomain = new Vector();
    } else {
      restrictedDomain = null;
    }

    GtValue jdVal = parAttr.getValueList().valueAt(0).
      getAttrListValue().getSingleValueForAttr("joined_domain");
    if (jdVal == null) {
      // A domain may still be marked "joined" without a joined domain;
      // then the domain is emptied and an empty attr is added to the instance
      // 
      for (int i = 0; i < components.size(); i++) {
        GtAttr cAttr = (GtAttr)components.elementAt(i);
        GtAttr dAttr = cAttr.
          getValueList().valueAt(0).getAttrListValue().getAttr("domain");
        if (dAttr != null) {
          GtValueList domain = dAttr.getValueList();

          // A domain of exactly one type 6 value "joined" is emptied and the instance gets an
          // empty type 6 attribute for that parameter.
          if (domain != null && domain.size() == 1 && 
              (dAttr).getType() == 6 &&
              domain.getFirstValue().getStringValue().
              equals("joined")) {
            domain.removeAllElements();
            GtAttr iAttr = new GtAttr(cAttr.getName(), 6);
            instance.addAttr(iAttr);
          } else if (rebrandingAttributes != null && 
                     rebrandingAttributes.contains(cAttr.getName())) {
            // The string domain values and the instance values
            // are rebranded for display
            // 

            if (domain != null && domain.size() > 0 && 
                (dAttr).getType() == 6) {
              // Domain values and any instance values of a flagged column are converted in place,
              // so the panel and its domain agree.
              rebrandValueList(domain, true);

              GtAttr iAttr = instance.getAttrList().getAttr(cAttr.getName());

              if (iAttr != null && iAttr.getValueList() != null && 
                  iAttr.getValueList().size() != 0) {
                rebrandValueList(iAttr.getValueList(), true);
              }              
            }
          }
        }
      }
      return domainConstrained;
    }

    // Modify the instance and components at the same time
    // 
    GtAttrList joinedDomains = jdVal.getAttrListValue();
    // Every joined entry must name an existing component with a "domain" list; each list is
    // rebuilt from the joined values.
    for (int i = 0; i < joinedDomains.size(); i++) {
      GtAttr jAttr = (GtAttr)joinedDomains.elementAt(i);
      
      GtAttr comp = components.getAttr(jAttr.getName());

      GtAttrList compAl = comp.getValueList().valueAt(0).getAttrListValue();

      GtValueList domain = compAl.getValueListForAttr("domain");

      GtValueList jValues = jAttr.getValueList();
      // The loop below compares each value only with the last kept one, so duplicates are dropped
      // only where they are adjacent after this sort.
      jValues.sort(2);
      

      // Squeeze the duplicates (string values are compared
      // case insensitively and only the first one is kept)
      // 
      domain.removeAllElements();
      GtValue last = null;
      // Type 6 values equal to the last kept one ignoring case are dropped, keeping the first:
      // Paris, paris, Rome gives Paris, Rome. The comparison uses the unconverted value, while a
      // flagged column adds the converted one.
      for (int j = 0; j < jValues.size(); j++) {
        GtValue val = jValues.valueAt(j);

        if (val.getType() == 6) {
          if (last == null || !val.getStringValue().
              equalsIgnoreCase(last.getStringValue())) 
          {
            last = val;
            if (rebrandingAttributes != null && 
                rebrandingAttributes.contains(comp.getName())) {
              val = new GtValue(Rebrand.convert(val.getStringValue()));
            }
            domain.addValue(val);
          }
        } else {
          if (last == null || !val.equals(last)) {
            last = val;
            domain.addValue(val);
          }
        }
      }
      // Names are collected only in this joined path.
      if (restrictedDomain != null) {
        restrictedDomain.addElement(comp.getName());
      }

      // Non-empty instance values are converted when flagged and then trimmed to the new domain;
      // an absent or empty value gets a new type 6 attribute holding the whole domain for
      // multiselect or control-less parameters, and no values for others.
      GtAttr iAttr = instance.getAttrList().getAttr(comp.getName());
      if (iAttr != null && iAttr.getValueList() != null &&
          iAttr.getValueList().size() != 0) {
        // Enforce domain
        // 
        GtValueList iavl = iAttr.getValueList();
        
        // Rebrand the instance values of a rebranding attribute
        // 
        if (rebrandingAttributes != null && 
            rebrandingAttributes.contains(iAttr.getName())) {
          if (iavl != null) {
            rebrandValueList(iavl, true);
          }
        }

        if (enforceDomain(domain, iavl) != null) {
          domainConstrained = true;
        }
      } else {
      // Set the default domain in the instance object as the values are 
      // substituted.
      // 
        GtValue controlVal = compAl.getSingleValueForAttr("control");            
        String control = (controlVal == null) ? 
          null : controlVal.getStringValue();
        iAttr = new GtAttr(comp.getName(), 6);
        // If there is no control or if it is a multiselect, the whole
        // domain is set as the value
        // 
        if ((control == null) || 
            control.equals("OrderedMultiSelectList")) 
        {
          iAttr.addValueList(domain);
        }
        instance.addAttr(iAttr);
      }

    }
    return domainConstrained;
  }

  /**
   * Removes in place each instance value with no match in domain and returns the removed values,
   * or null if none. Two type 6 values match ignoring case; others match via equals. Instance A,
   * b, Z with domain a, B leaves A, b and returns Z. An empty domain removes every value.
   */
  GtValueList enforceDomain(GtValueList domain, GtValueList instValues)
  {
    GtValueList removed = new GtValueList();

    int i = 0;
    // i advances only when a value is kept, since removal shifts the next value into position i.
    for (i = 0; i < instValues.size();) {
      GtValue val = instValues.valueAt(i);
      boolean found = false;

      int j = 0;
      for (j = 0; j < domain.size(); j++) {
        GtValue dval = domain.valueAt(j);
        if (val.getType() == 6 &&
            dval.getType() == 6) {
          if (val.getStringValue().equalsIgnoreCase(dval.getStringValue())) 
          {
            found = true;
            break;
          }
        } else if (val.equals(dval)) {
          found = true;
          break;
        }
      }

      if (!found) {
        instValues.removeElementAt(i);
        removed.addValue(val);
      } else {
        i++;
      }
    }
    return (removed.size() == 0) ? null : removed;
  }

  /**
   * Each element is replaced by a new GtValue built from the converted or reverted string, so the
   * list afterwards holds only string-built values.
   */
  private void rebrandValueList(GtValueList vl, boolean rebrand) {
    for (int i = 0; i < vl.size(); i++) {
      // Convert (rebrand) or revert each string value in place
      // 
      String str = null;
      if (rebrand) {
        str = Rebrand.convert(vl.valueAt(i).getStringValue());
      } else {
        str = Rebrand.revert(vl.valueAt(i).getStringValue());
      }
      vl.setElementAt(new GtValue(str), i);
    }
  }  
  

  // Settings have all the necessary information about the various 
  // actions that can be performed
  // 
  GtObject getSettings (boolean useOriginal)
  {
    // Collects the node's view fields for viewer.updateMeta. A null viewType is stored back as
    // table_view; chart type and data columns are included only when chartType is set; zoom is
    // always included.
    GtObject settings = new GtObject();
    if (viewType == null) {
      viewType = "table_view";
    }
    settings.addAttr(new GtAttr("view type", new GtValue(viewType)));
    if (chartType != null) {
      settings.addAttr(new GtAttr("chart type", new GtValue(chartType)));
      settings.addAttr(getDataColumns(useOriginal));
    }
    if (viewMode != null) {
      settings.addAttr(new GtAttr("viewer mode", new GtValue(viewMode)));
    }
    if (orientation != null) {
      settings.addAttr(new GtAttr("orientation", new GtValue(orientation)));
    }
    settings.addAttr(new GtAttr("zoom", new GtValue(zoom)));
    
    if (currentTab != null) {
      settings.addAttr(new GtAttr("select", new GtValue(currentTab)));
    }
    // An explicit printer wins; otherwise document view gets "preview". Print and export set
    // printer around their own getMetaFromViewer calls.
    if (printer != null) {
      settings.addAttr(new GtAttr("printer", new GtValue(printer)));
    } else if (viewMode != null && viewMode.equals("document view")) {
      settings.addAttr(new GtAttr("printer", new GtValue("preview")));
    }
    if (filename != null) {
      settings.addAttr(new GtAttr("filename", new GtValue(filename)));
    }
    // The family comes from the shared font handler, so a font change affects every node's next
    // meta.
    if (fontHandler.fontFamily != null) {
      settings.addAttr(new GtAttr("font family override", new GtValue(fontHandler.fontFamily)));
    }
    // The indents are passed to the viewer for skipping the
    // duplicates in the document view.
    // 
    if (indentAttr != null) {
      settings.addAttr(indentAttr);
    }
    // The rollups are passed for the document view too
    // 
    if (rollupAttr != null) {
      settings.addAttr(rollupAttr);
    }
    return settings;
  }

  void getMetaFromViewer (boolean useOriginal)
  {
    // The shared viewer gets the definition, the current settings, the cached parameters and this
    // node's meta object; callers run this after changing view fields and before resetting the
    // panel or building a report.
    viewer.updateMeta(getReportDefinition(),
                      getSettings(useOriginal),
                      parameters,
                      null,
                      meta);
    Debug.println(1, "META " + meta);                      
  }

  void resetMeta(boolean update)
  {
      // A document over 2000 rows clears the data of every other unselected node; for example 2001
      // rows triggers it, 2000 does not.
      if (viewMode.equals("document view")) {
        GtAttr attr = instance.getAttrList().getAttr(REPORT_DATA);
        if (attr != null) {
          GtValueList vl =  attr.getValueList();
          if (vl != null && vl.size() > MAX_ROWS_IN_DOCUMENT_BEFORE_FLUSH) {
            // Now go thru all the panels holding a report and clear
            // their data
            clearAllNodesData(this);
          }
        }
      }
      // useOriginal false keeps Pie and Stacking bar charts in document view on the definition's
      // data columns.
      getMetaFromViewer(false);
      GtObject newData = null;
      // update true comes from the results listener and passes the filled instance; update false
      // keeps the panel's own data and shows the busy cursor while the panel is reset.
      if (update) {
        // Pass the current instance along with the meta
        // 
        newData = getDetailsInstanceObject();
      } else {
        // Show the wait cursor while the panel is reset
        // 
        getServiceProvider().setBusyCursor(true);
      }
      try {
        getPanel().resetMeta(meta, newData);
      } finally {
        if (!update) {
          getServiceProvider().setBusyCursor(false);
        }
      }
      
  }
  
  /**
   * Returns the first component of the "report_view" tab in the meta; print and export take its
   * first value as the layout for GReport.
   */
  public GtAttr getMetaAttr()
  {
    GtAttr viewTab = meta.getAttrList().findAttr("report_view");
    GtAttr dataAttr = (GtAttr) viewTab.getValueList().valueAt(0).
      getAttrListValue().getSingleValueForAttr("components").
      getAttrListValue().elementAt(0);

    return dataAttr;
  }

  // Show the "generating report" view in the panel while
  // the report is being regenerated
  void resetGeneratingReportMeta()
  {
    // Settings hold only the generating-report viewer mode and the current tab, so the panel shows
    // the wait page on the tab the user is on.
    GtObject settings = new GtObject();

    settings.addAttr(new GtAttr("viewer mode", new GtValue("Generating Report View")));
    settings.addAttr(new GtAttr("select", new GtValue(currentTab)));
    
    viewer.updateMeta(getReportDefinition(),
                      settings,
                      parameters,
                      null,
                      meta);

    getPanel().resetMeta(meta, getDetailsInstanceObject());
  }

  public GtObject getDetailsMetaInfo()
    throws Exception
  {
    // Info must be loaded before the viewer builds the meta, since getMetaFromViewer reads the
    // definition, parameters and meta it sets.
    getInfoFromServer(false);
    getMetaFromViewer(false);
    return meta;
  }

  public GtObject getDetailsInstanceObject()
  {
    // The cached instance, refreshed by getInfoFromServer, clearData(true) and nodeDeselected.
    return instance;
  }
  
  public Class[] getDetailsActionClasses()
  {
    // Fourteen action classes, each looked up by name once and cached in its static field.
    Class[] classes = new Class[] {
      (reportViewTypeActionClass != null) ? 
        reportViewTypeActionClass : 
      (reportViewTypeActionClass = loadClass("COM.ralvarex.gems.reports.ReportNavigationNode$ReportViewTypeAction")),
      (reportViewerModeActionClass != null) ? 
        reportViewerModeActionClass : 
      (reportViewerModeActionClass = loadClass("COM.ralvarex.gems.reports.ReportNavigationNode$ReportViewerModeAction")),
      (reportOrientationActionClass != null) ? 
        reportOrientationActionClass : 
      (reportOrientationActionClass = loadClass("COM.ralvarex.gems.reports.ReportNavigationNode$ReportOrientationAction")),
      (reportRefreshActionClass != null) ? 
        reportRefreshActionClass : 
      (reportRefreshActionClass = loadClass("COM.ralvarex.gems.reports.ReportNavigationNode$ReportRefreshAction")),
      (reportPrintActionClass != null) ? 
        reportPrintActionClass : 
      (reportPrintActionClass = loadClass("COM.ralvarex.gems.reports.ReportNavigationNode$ReportPrintAction")),
      (reportExportPdfActionClass != null) ? 
        reportExportPdfActionClass : 
      (reportExportPdfActionClass = loadClass("COM.ralvarex.gems.reports.ReportNavigationNode$ReportExportPdfAction")),
      (reportExportHtmlActionClass != null) ? 
        reportExportHtmlActionClass : 
      (reportExportHtmlActionClass = loadClass("COM.ralvarex.gems.reports.ReportNavigationNode$ReportExportHtmlAction")),
      (reportExportCsvActionClass != null) ? 
        reportExportCsvActionClass : 
      (reportExportCsvActionClass = loadClass("COM.ralvarex.gems.reports.ReportNavigationNode$ReportExportCSVAction")),
      (reportExportPostscriptActionClass != null) ? 
        reportExportPostscriptActionClass : 
      (reportExportPostscriptActionClass = loadClass("COM.ralvarex.gems.reports.ReportNavigationNode$ReportExportPostscriptAction")),
      (reportDocumentFirstActionClass != null) ? 
        reportDocumentFirstActionClass : 
      (reportDocumentFirstActionClass = loadClass("COM.ralvarex.gems.reports.ReportNavigationNode$ReportDocumentFirstAction")),
      (reportDocumentPreviousActionClass != null) ? 
        reportDocumentPreviousActionClass : 
      (reportDocumentPreviousActionClass = loadClass("COM.ralvarex.gems.reports.ReportNavigationNode$ReportDocumentPreviousAction")),
      (reportDocumentNextActionClass != null) ? 
        reportDocumentNextActionClass : 
      (reportDocumentNextActionClass = loadClass("COM.ralvarex.gems.reports.ReportNavigationNode$ReportDocumentNextAction")),
      (reportDocumentLastActionClass != null) ? 
        reportDocumentLastActionClass : 
      (reportDocumentLastActionClass = loadClass("COM.ralvarex.gems.reports.ReportNavigationNode$ReportDocumentLastAction")),
      (reportZoomActionClass != null) ? 
        reportZoomActionClass : 
      (reportZoomActionClass = loadClass("COM.ralvarex.gems.reports.ReportNavigationNode$ReportZoomAction")),
    };
    return classes;
  }

  /**
   * The same two-element array built in the constructor is returned on every call.
   */
  public BasicGtAction[] getDetailsGtActions() {
    // The tab selection and the report data actions
    return gtActions;
  }

  public void enableRelevantDetailsActions() {

    // Enable the relevant actions
    // 
    enableDisableActionList(false, getDetailsActions());
    enableDisableActionList(true, detailsActionsToEnable());

    // The Choose Columns action is in the node actions of the root
    // node; it is enabled only for the interactive table view
    // of the View Report tab
    // 

    boolean enabled = false;
    // Choose Columns is a node action of the root; it is enabled only for the interactive table
    // view on the View Report tab.
    if (currentTab.equals("View Report") && viewMode.equals("interactive view") && 
        viewType.equals("table_view")) 
    {
      enabled = true;
    }

    BasicAction action = 
      getRootNode().getNodeActionForNode(this.getClass(), 
                                            (chooseColumnsActionClass != null) ? 
                                            chooseColumnsActionClass : 
                                            (chooseColumnsActionClass = loadClass("COM.ralvarex.gwt.gtpanel.components.TableGtAttrDisplay$ChooseColumnsAction")));
    action.setEnabled(enabled);
  }

  public BasicAction[] detailsActionsToEnable() {
    // Refresh is always enabled; the Configure tab gets nothing else.
    Vector totalActions = new Vector(14);
    totalActions.addElement(getRootNode().
                            getDetailsActionForNode(this.getClass(),
                                                    (reportRefreshActionClass != null) ? 
                                                        reportRefreshActionClass : 
                                                        (reportRefreshActionClass = loadClass("COM.ralvarex.gems.reports.ReportNavigationNode$ReportRefreshAction"))));

    // Only the refresh action is enabled in the Configure tab
    // 
        
    if (!currentTab.equals("Configure")) {

      totalActions.addElement(getRootNode().
          getDetailsActionForNode(this.getClass(), 
                                  (reportViewerModeActionClass != null) ? 
                                  reportViewerModeActionClass : 
                                  (reportViewerModeActionClass = loadClass("COM.ralvarex.gems.reports.ReportNavigationNode$ReportViewerModeAction"))));

      // isViewEnabled may also fix viewType to the only view the definition supports, which the
      // CSV check below then sees.
      if (isViewEnabled()) {
        totalActions.addElement(getRootNode().
                                getDetailsActionForNode(this.getClass(), 
                                                        (reportViewTypeActionClass != null) ? 
                                                        reportViewTypeActionClass : 
                                                        (reportViewTypeActionClass = loadClass("COM.ralvarex.gems.reports.ReportNavigationNode$ReportViewTypeAction"))));
      }
      totalActions.addElement(getRootNode().
                              getDetailsActionForNode(this.getClass(), 
                                                      (reportOrientationActionClass != null) ? 
                                                      reportOrientationActionClass : 
                                                      (reportOrientationActionClass = loadClass("COM.ralvarex.gems.reports.ReportNavigationNode$ReportOrientationAction"))));
      totalActions.addElement(getRootNode().
                              getDetailsActionForNode(this.getClass(),
                                                      (reportPrintActionClass != null) ? 
                                                      reportPrintActionClass : 
                                                      (reportPrintActionClass = loadClass("COM.ralvarex.gems.reports.ReportNavigationNode$ReportPrintAction"))));
      
      totalActions.addElement(getRootNode().
                              getDetailsActionForNode(this.getClass(), 
                                                      (reportExportPdfActionClass != null) ? 
                                                      reportExportPdfActionClass : 
                                                      (reportExportPdfActionClass = loadClass("COM.ralvarex.gems.reports.ReportNavigationNode$ReportExportPdfAction"))));
      totalActions.addElement(getRootNode().
                              getDetailsActionForNode(this.getClass(), 
                                                      (reportExportHtmlActionClass != null) ? 
                                                      reportExportHtmlActionClass : 
                                                      (reportExportHtmlActionClass = loadClass("COM.ralvarex.gems.reports.ReportNavigationNode$ReportExportHtmlAction"))));
      totalActions.addElement(getRootNode().
                              getDetailsActionForNode(this.getClass(),
                                                      (reportExportPostscriptActionClass != null) ? 
                                                      reportExportPostscriptActionClass : 
                                                      (reportExportPostscriptActionClass = loadClass("COM.ralvarex.gems.reports.ReportNavigationNode$ReportExportPostscriptAction"))));
      
      if (!viewType.equals("chart_view")) {
        // The CSV export is not offered in the chart view
        //
        
        totalActions.addElement(getRootNode().
                                getDetailsActionForNode(this.getClass(),
                                                        (reportExportCsvActionClass != null) ? 
                                                        reportExportCsvActionClass : 
                                                        (reportExportCsvActionClass = loadClass("COM.ralvarex.gems.reports.ReportNavigationNode$ReportExportCSVAction"))));
      }
                              
      
      // Paging depends on the page reported by the page layout; with 3 pages on page 0 only Next
      // and Last are added, on page 2 only First and Previous. Zoom is added for document view in
      // any case.
      if (viewMode.equals("document view")) {
        if (documentCurrentPage != 0) {
          totalActions.addElement(getRootNode().
                                  getDetailsActionForNode(this.getClass(), 
                                                          (reportDocumentFirstActionClass != null) ? 
                                                          reportDocumentFirstActionClass : 
                                                          (reportDocumentFirstActionClass = loadClass("COM.ralvarex.gems.reports.ReportNavigationNode$ReportDocumentFirstAction"))));
          totalActions.addElement(getRootNode().
                                  getDetailsActionForNode(this.getClass(), 
                                                          (reportDocumentPreviousActionClass != null) ? 
                                                          reportDocumentPreviousActionClass : 
                                                          (reportDocumentPreviousActionClass = loadClass("COM.ralvarex.gems.reports.ReportNavigationNode$ReportDocumentPreviousAction"))));
        }
        if (documentCurrentPage != documentPageCount - 1) {
          totalActions.addElement(getRootNode().
                                  getDetailsActionForNode(this.getClass(), 
                                                          (reportDocumentNextActionClass != null) ? 
                                                          reportDocumentNextActionClass : 
                                                          (reportDocumentNextActionClass = loadClass("COM.ralvarex.gems.reports.ReportNavigationNode$ReportDocumentNextAction"))));
          totalActions.addElement(getRootNode().
                                  getDetailsActionForNode(this.getClass(), 
                                                          (reportDocumentLastActionClass != null) ? 
                                                          reportDocumentLastActionClass : 
                                                          (reportDocumentLastActionClass = loadClass("COM.ralvarex.gems.reports.ReportNavigationNode$ReportDocumentLastAction"))));
        }
        totalActions.addElement(getRootNode().
                                getDetailsActionForNode(this.getClass(), 
                                                        (reportZoomActionClass != null) ? 
                                                        reportZoomActionClass : 
                                                        (reportZoomActionClass = loadClass("COM.ralvarex.gems.reports.ReportNavigationNode$ReportZoomAction"))));
      }      
    } 
    
    BasicAction[] actions = new BasicAction[totalActions.size()];
    totalActions.copyInto(actions);
    // Group selections are synced to the node's fields before the list is returned.
    refreshActionStates();
    return actions;
  }


  public void refreshActionStates()
  {
    // viewType, viewMode and orientation must be set. Any type other than chart_view shows Table,
    // any mode other than interactive view shows Document, any orientation other than landscape
    // shows Portrait.
    RootNavigationNode rootNode = getRootNode();
    if (rootNode == null) {
      return;
    }
    String viewTypeString = "Table";
    if (viewType.equals("chart_view")) {
      viewTypeString = "Chart";
    }
    GroupAction action =
      (GroupAction)rootNode.getDetailsActionForNode(this.getClass(),
                                             (reportViewTypeActionClass != null) ? 
                                                        reportViewTypeActionClass : 
                                                        (reportViewTypeActionClass = loadClass("COM.ralvarex.gems.reports.ReportNavigationNode$ReportViewTypeAction")));
    action.setSelected(viewTypeString);

    String viewModeString = "Document";
    if (viewMode.equals("interactive view")) {
      viewModeString = "Interactive";
    }
    action =
      (GroupAction)rootNode.getDetailsActionForNode(this.getClass(), 
                                                    (reportViewerModeActionClass != null) ? 
                                                        reportViewerModeActionClass : 
                                                        (reportViewerModeActionClass = loadClass("COM.ralvarex.gems.reports.ReportNavigationNode$ReportViewerModeAction")));
    action.setSelected(viewModeString);

    String orientationString = "Portrait";
    if (orientation.equals("landscape")) {
      orientationString = "Landscape";
    }
    action =
      (GroupAction)rootNode.getDetailsActionForNode(this.getClass(),
                                                    (reportOrientationActionClass != null) ? 
                                                        reportOrientationActionClass : 
                                                        (reportOrientationActionClass = loadClass("COM.ralvarex.gems.reports.ReportNavigationNode$ReportOrientationAction")));
    action.setSelected(orientationString);

    ReportZoomAction zoomAction =
      (ReportZoomAction)rootNode.getDetailsActionForNode(this.getClass(), 
                                                         (reportZoomActionClass != null) ? 
                                                              reportZoomActionClass : 
                                                              (reportZoomActionClass = loadClass("COM.ralvarex.gems.reports.ReportNavigationNode$ReportZoomAction")));    
    // zoomIntToString maps an unknown zoom, such as 0 before setDefaultViews, to the 100% label.
    zoomAction.setSelected(zoomAction.zoomIntToString(zoom));
  }

  // Leave the Choose Columns action out of the actions of the super class;
  // unlicensed reports get no actions
  //
  public BasicAction[] nodeActionsToEnable() {
    // An unlicensed report returns null instead of an array.
    BasicAction[] newActions = null;

    String reportStatus = getNodeData().getAttrList().
      getSingleValueForAttr("status").getStringValue();
    if (!reportStatus.equals("unlicensed")) {
      BasicAction[] actions = super.nodeActionsToEnable();
      // The array is one shorter than the superclass list, so it is sized for exactly one Choose
      // Columns action among the superclass actions.
      newActions = new BasicAction[actions.length-1];
      int j = 0;
      for (int i = 0; i < actions.length; i++) {
        if (!(actions[i] instanceof TableGtAttrDisplay.ChooseColumnsAction)) {
          newActions[j++] = actions[i];
        }
      }
    }
    return newActions;
  }  

  /**
   * Each paging action sends a "change_page" command inside a REPORT_DATA attribute through the
   * panel; the page layout then reports the new page back through ReportGtAction.
   */
  public static class ReportDocumentFirstAction
    extends BasicAction
  {
    public ReportDocumentFirstAction()
    {
      super("First", "i_tool_docfirst_18",
            new NamedMenuLocation("Task", 20, 10),
            new ToolBarLocation(150, 10),
            new MenuLocation(5,1));
    }

    public void performAction(ActionEvent evt)
    {
      // The selection must be a ReportNavigationNode with a panel.
      ReportNavigationNode node = (ReportNavigationNode) getSelection();

      GtAttrList al = new GtAttrList();
      // "first_page" moves the document to its first page.
      al.addAttr(new GtAttr("change_page", new GtValue("first_page")));
      GtAttr attr = new GtAttr(ReportNavigationNode.REPORT_DATA, 
                               new GtValue(al));
      node.getPanel().updateMeta(attr);
    }
  }

  public static class ReportDocumentPreviousAction
    extends BasicAction
  {
    public ReportDocumentPreviousAction()
    {
      super("Previous", "i_tool_docprev_18",
            new NamedMenuLocation("Task", 20, 20),
            new ToolBarLocation(150, 20),
            new MenuLocation(5,2));
    }

    public void performAction(ActionEvent evt)
    {
      ReportNavigationNode node = (ReportNavigationNode) getSelection();

      GtAttrList al = new GtAttrList();
      // "previous_page" moves one page back.
      al.addAttr(new GtAttr("change_page", new GtValue("previous_page")));
      GtAttr attr = new GtAttr(ReportNavigationNode.REPORT_DATA, 
                               new GtValue(al));
      node.getPanel().updateMeta(attr);
    }
  }

  public static class ReportDocumentNextAction
    extends BasicAction
  {
    public ReportDocumentNextAction()
    {
      super("Next", "i_tool_docnext_18",
            new NamedMenuLocation("Task", 20, 30),
            new ToolBarLocation(150, 30),
            new MenuLocation(5,3));
    }

    public void performAction(ActionEvent evt)
    {
      ReportNavigationNode node = (ReportNavigationNode) getSelection();

      GtAttrList al = new GtAttrList();
      // "next_page" moves one page forward.
      al.addAttr(new GtAttr("change_page", new GtValue("next_page")));
      GtAttr attr = new GtAttr(ReportNavigationNode.REPORT_DATA, 
                               new GtValue(al));
      node.getPanel().updateMeta(attr);
    }
  }

  public static class ReportDocumentLastAction
    extends BasicAction
  {
    public ReportDocumentLastAction()
    {
      super("Last", "i_tool_doclast_18",
            new NamedMenuLocation("Task", 20, 40),
            new ToolBarLocation(150, 40),
            new MenuLocation(5,4));
    }

    public void performAction(ActionEvent evt)
    {
      ReportNavigationNode node = (ReportNavigationNode) getSelection();

      GtAttrList al = new GtAttrList();
      // "last_page" moves to the final page.
      al.addAttr(new GtAttr("change_page", new GtValue("last_page")));
      GtAttr attr = new GtAttr(ReportNavigationNode.REPORT_DATA, 
                               new GtValue(al));
      node.getPanel().updateMeta(attr);
    }
  }

  /**
   * Export entries sit under File > Export; the last number in each export submenu location orders
   * them PDF 1, HTML 2, CSV 3, Postscript 4.
   */
  public static class ReportExportPostscriptAction
    extends ReportExportAction
  {
    public ReportExportPostscriptAction()
    {
      super(POSTSCRIPT_MENU_ITEM, null,
            new NamedMenuLocation("File", 30, 20,
                                  new NamedMenuLocation(EXPORT_MENU_ITEM, 1, 4)), 
            null,
            new MenuLocation(4,1, new NamedMenuLocation(EXPORT_MENU_ITEM, 1, 4)));
    }
  }

  public static class ReportExportCSVAction
    extends ReportExportAction
  {
    public ReportExportCSVAction()
    {
      super(CSV_MENU_ITEM, null,
            new NamedMenuLocation("File", 30, 20,
                                  new NamedMenuLocation(EXPORT_MENU_ITEM, 1, 3)), 
            null,
            new MenuLocation(4,1, new NamedMenuLocation(EXPORT_MENU_ITEM, 1, 3)));
    }
  }

  public static class ReportExportHtmlAction
    extends ReportExportAction
  {
    public ReportExportHtmlAction()
    {
      super(HTML_MENU_ITEM, null,
            new NamedMenuLocation("File", 30, 20,
                                  new NamedMenuLocation(EXPORT_MENU_ITEM, 1, 2)), 
            null,
            new MenuLocation(4,1, new NamedMenuLocation(EXPORT_MENU_ITEM, 1, 2)));
    }
  }
  
  public static class ReportExportPdfAction
    extends ReportExportAction
  {
    public ReportExportPdfAction()
    {
      super(PDF_MENU_ITEM, null,
            new NamedMenuLocation("File", 30, 20,
                                  new NamedMenuLocation(EXPORT_MENU_ITEM, 1, 1)), 
            null,
            new MenuLocation(4,1, new NamedMenuLocation(EXPORT_MENU_ITEM, 1, 1)));
    }
  }

  /**
   * All four export formats share this action; its name selects the output format in
   * performAction.
   */
  public static class ReportExportAction
    extends BasicAction
  {
    public ReportExportAction(String name, String iconRootName,  
                              NamedMenuLocation menuLocation, 
                              ToolBarLocation toolBarLocation,
                              MenuLocation popupMenuLocation)
    {
      super(name, iconRootName, menuLocation, toolBarLocation, popupMenuLocation);
    }
    
    public void performAction(ActionEvent evt)
    {
      // The menu name picks the printer value: PDF gives "pdf", CSV gives "csv". Any other name
      // leaves it null.
      ReportNavigationNode node = (ReportNavigationNode) getSelection();
      GtAttrList al = new GtAttrList();

      String val = null;
      if (getName().equals(PDF_MENU_ITEM)) {
        val = "pdf";
      } else if (getName().equals(HTML_MENU_ITEM)) {
        val = "html";
      } else if (getName().equals(CSV_MENU_ITEM)) {
        val = "csv";
      } else if (getName().equals(POSTSCRIPT_MENU_ITEM)) {
        val = "postscript";
      }

      // Take care of document way
      //
      GtAttr instanceAttr = node.instance.getAttrList().getAttr(REPORT_DATA);

      // Builds the rollups and indents in case the rows were fetched in interactive view; they are
      // built once per data set. The instance must already hold REPORT_DATA.
      node.buildRollupsAndIndents(instanceAttr.getValueList());

      // The view mode, printer and zoom are saved here and restored after the report so the
      // interactive view is unchanged by the export.
      String viewMode = node.viewMode;
      String printer = node.printer;
      int oldZoom = node.zoom;

      // Exports are always generated at the default zoom
      // 
      node.zoom = ReportNavigationNode.DEFAULT_ZOOM;

      node.printer = val;
      node.viewMode = "document view";

      // The meta is rebuilt with the export printer and document view so the layout taken by
      // getMetaAttr is for the export.
      node.getMetaFromViewer(false);
      GtAttr metaAttr = node.getMetaAttr();

      // The node's ServiceProvider must be a GwtDialog.ModalDialogHack, since its parent window
      // owns the report.
      GReport report = GReport.constructReport(metaAttr.getValueList().valueAt(0).getAttrListValue(),
                                               instanceAttr.getValueList(),
                                               ((GwtDialog.ModalDialogHack)node.getServiceProvider()).getParentWindow());

      // Display the Wait Cursor
      // 
      node.getServiceProvider().setBusyCursor(true);
      
      try {
        // A failure shows a dialog and the code goes on, so the cursor and the saved fields are
        // restored in either case.
        report.generateReport();
      } catch (Exception e) {
        GwtDialog.exceptionDialog(getServiceProvider(), e);
      }
      // Reset the wait cursor
      //
      node.getServiceProvider().setBusyCursor(false);
      
      // Reset the values now
      //
      node.zoom = oldZoom;
      node.printer = printer;
      node.viewMode = viewMode;
      
      // The meta is rebuilt with the restored settings; the panel itself is not reset.
      node.getMetaFromViewer(false);
    }
  }
  
  public static class ReportZoomAction
    extends GroupAction
  {
    /**
     * Labels serve both as the group's choices and as the keys mapped to zoom percentages.
     */
    private static final String[] zoomLevels =
    {
      ZOOM_75, ZOOM_100, ZOOM_125, ZOOM_150, ZOOM_175, ZOOM_200
    };
    
    public ReportZoomAction()
    {
      // The group starts on 100%, which matches DEFAULT_ZOOM.
      super(zoomLevels, null, new NamedMenuLocation("View", 50, 10, 
                                                    new NamedMenuLocation(ZOOM_MENU_ITEM, 1, 1)), 
            null,
            new MenuLocation(2,1, new NamedMenuLocation(ZOOM_MENU_ITEM, 1, 1)), ZOOM_100);
    }

    public void performAction(ActionEvent evt)
    {
      super.performAction(evt);

      ReportNavigationNode node = (ReportNavigationNode) getSelection();

      // Each label maps to its number, such as 150% to 150; a label outside the list leaves zoom
      // unchanged.
      if (getSelected().equals(ZOOM_75)) {
        node.zoom = 75;
      } else if (getSelected().equals(ZOOM_100)) {
        node.zoom = 100;
      } else if (getSelected().equals(ZOOM_125)) { 
        node.zoom = 125;
      } else if (getSelected().equals(ZOOM_150)) {
        node.zoom = 150;
      } else if (getSelected().equals(ZOOM_175)) { 
        node.zoom = 175;
      } else if (getSelected().equals(ZOOM_200)) {
        node.zoom = 200;
      }
      
      // resetMeta(false) rebuilds the meta with the new zoom and keeps the panel's data.
      node.resetMeta(false);
    }
    
    /**
     * Inverse of the label mapping; 100 and any unlisted value, such as 80, give the 100% label.
     */
    public String zoomIntToString(int zval) {
      String retval;
      
      switch (zval) {
      case 75: retval = ZOOM_75; 
        break;
      case 125: retval = ZOOM_125; 
        break;
      case 150: retval = ZOOM_150; 
        break;
      case 175: retval = ZOOM_175; 
        break;
      case 200: retval = ZOOM_200; 
        break;
      default:
        retval = ZOOM_100; 
        break;
      }
      return retval;
    }
  }
  
  public static class ReportPrintAction
    extends BasicAction
  {
    public ReportPrintAction()
    {
      super("Print", "i_tool_print_18", new NamedMenuLocation("File", 30, 10), 
            new ToolBarLocation(110, 30),
            new MenuLocation(4,0));
    }

    // Show an ellipsis after the menu item
    public boolean hasEllipsis() {
      // The Print menu item shows an ellipsis.
      return true;
    }
    
    public void performAction(ActionEvent evt)
    {
      // Same sequence as the export action with the printer value "print"; the saved view mode,
      // printer and zoom are restored afterwards.
      ReportNavigationNode node = (ReportNavigationNode) getSelection();

      GtAttr instanceAttr = node.instance.getAttrList().getAttr(REPORT_DATA);

      node.buildRollupsAndIndents(instanceAttr.getValueList());

      String viewMode = node.viewMode;
      String printer = node.printer;
      int oldZoom = node.zoom;

      // Printing uses the default zoom as the exports do
      // 
      node.zoom = DEFAULT_ZOOM;

      node.printer = "print";
      node.viewMode = "document view";
      
      node.getMetaFromViewer(false);
      GtAttr metaAttr = node.getMetaAttr();
      // The node's ServiceProvider must be a GwtDialog.ModalDialogHack to supply the parent
      // window.
      GReport report = GReport.constructReport(metaAttr.getValueList().valueAt(0).getAttrListValue(),
                                               instanceAttr.getValueList(),
                                               ((GwtDialog.ModalDialogHack)node.getServiceProvider()).getParentWindow());
      // Display the Wait Cursor
      // 
      node.getServiceProvider().setBusyCursor(true);
      
      try {
        report.generateReport();
      } catch (Exception e) {
        GwtDialog.exceptionDialog(getServiceProvider(), e);
      }

      // Reset the wait cursor
      //
      node.getServiceProvider().setBusyCursor(false);
      
      // Reset the values now
      //
      node.zoom = oldZoom;
      node.printer = printer;
      node.viewMode = viewMode;
      
      node.getMetaFromViewer(false);
    }
  }
  
  public static class ReportRefreshAction
    extends BasicAction
  {
    public ReportRefreshAction()
    {
      super("Refresh", null, new NamedMenuLocation("View", 30, 10), 
            null, new MenuLocation(0,1));
    }
    
    public void performAction(ActionEvent evt)
    {
      // Server errors are only printed, and the refresh goes on with the info already held.
      ReportNavigationNode node = (ReportNavigationNode) getSelection();
      try {
        node.getInfoFromServer(true);
      } catch (Exception e) {
        e.printStackTrace();
      }
      // Refresh depends on the current active tab
      // 
      if (node.currentTab.equals("Configure")) {
        // On Configure only the meta is rebuilt; elsewhere the data is fetched again. The cached
        // parameters are kept, so the new query reuses them unless hasBeenModified cleared them.
        node.resetMeta(false);
      } else {
        // Clear the data and then refetch it
        node.gotData = false;
        try {
          node.getData();
        } catch (Exception e) {
          GwtDialog.exceptionDialog(getServiceProvider(), e);
        }

      }
    }
  }
  
  public static class ReportOrientationAction
    extends GroupAction
  {
    private static final String[] groups =
    {
      "Portrait", "Landscape"
    };
    
    public ReportOrientationAction()
    {
      super(groups, null, new NamedMenuLocation("View", 40, 30), 
            null, new MenuLocation(1,3), "Portrait");
    }
    
    public void performAction(ActionEvent evt)
    {
      // The label is mapped to "portrait" or "landscape" for getSettings; with no selected node
      // nothing happens.
      String newOrientation = null;

      super.performAction(evt);

      ReportNavigationNode node = (ReportNavigationNode) getSelection();
      if (node != null) {
        if (getSelected().equals("Portrait")) {
          newOrientation = "portrait";
        } else if (getSelected().equals("Landscape")) {
          newOrientation = "landscape";
        }
        node.orientation = newOrientation;
        node.resetMeta(false);
      }
    }
  }
  
  public static class ReportViewerModeAction
    extends GroupAction
  {
    private static final String[] groups =
    {
      "Document", "Interactive"
    };
    private static final String[] icons = new String[]
    {
      "i_tool_docview_18", "i_tool_intview_18"
    };

    
    public ReportViewerModeAction()
    {
      super(groups, icons, new NamedMenuLocation("View", 40, 20), 
            new ToolBarLocation(140, 10),
            new MenuLocation(1,2), "Interactive");
    }

    public void performAction(ActionEvent evt)
    {
      String newMode = null;

      super.performAction(evt);

      // Switching to Document builds rollups from the rows already in REPORT_DATA, which must
      // exist on the instance.
      ReportNavigationNode node = (ReportNavigationNode) getSelection();
      if (node != null) {
        GtObject obj = node.instance;
        GtAttr data = obj.getAttrList().getAttr(REPORT_DATA);
        if (getSelected().equals("Interactive")) {
          newMode = "interactive view";
        } else if (getSelected().equals("Document")) {
          newMode = "document view";
          node.buildRollupsAndIndents((data).getValueList());
        }
        node.viewMode = newMode;
        // Actions are refreshed before the meta reset so paging and zoom match the new mode.
        node.enableRelevantDetailsActions();
        node.resetMeta(false);
      }
    }
  }

  public static class ReportViewTypeAction
    extends GroupAction
  {
    private static final String[] groups =
    {
      "Table", "Chart"
    };
    private static final String[] icons = new String[]
    {
      "i_tool_table_18", "i_tool_graph_18" 
    };

    
    public ReportViewTypeAction()
    {
      super(groups, icons, 
            new NamedMenuLocation("View", 40, 10), 
            new ToolBarLocation(130, 10),
            new MenuLocation(1,1), "Table");
    }
    
    public void performAction(ActionEvent evt)
    {
      String newView = null;

      super.performAction(evt);

      ReportNavigationNode node = (ReportNavigationNode) getSelection();
      if (node != null) {

        if (getSelected().equals("Table")) {
          newView = "table_view";
        } else if (getSelected().equals("Chart")) {
          newView = "chart_view";
        }
        
        // The view type drives CSV export availability and which data columns getSettings sends.
        node.viewType = newView;
        node.enableRelevantDetailsActions();
        node.resetMeta(false);
      }
    }
  }

  /**
   * One handler serves all nodes: it keeps the chosen font family and the node currently selected.
   */
  public static class FontHandler
    implements ChangeObserver
  {
    /**
     * Read by every node's getSettings; null means no override is sent.
     */
    public String fontFamily;
    public ReportNavigationNode selectedNode;

    public FontHandler(ServiceProvider provider)
    {
      // Registers for the "font family override" key with the provider of the first node
      // constructed.
      provider.registerObserver("font family override", null, this);
    }
    
    /**
     * Any notified key clears every unselected node's data; only the override key changes
     * fontFamily. The selected node is then reset so it redraws in the new font at once.
     */
    public void updateChanged(String key, Object arg)
    {
      if (key.equals("font family override")) {
        fontFamily = (String)arg;
      }
      clearAllNodesData(selectedNode);
      if (selectedNode != null) {
        selectedNode.resetMeta(false);
      }
    }

    public void setSelectedNode(ReportNavigationNode selectedNode)
    {
      this.selectedNode = selectedNode;
    }

    public ReportNavigationNode getSelectedNode()
    {
      return selectedNode;
    }
  }

  /**
   * Follows events on the REPORT_DATA attribute of its owner node.
   */
  public static class ReportGtAction
    extends BasicGtAction
  {
    private final ReportNavigationNode owner;

    public ReportGtAction(ReportNavigationNode owner)
    {
      // The owner is fixed at construction, so events act on the node that built this action, not
      // on the current selection.
      super(null, REPORT_DATA);
      this.owner = owner;
    }

    public void gtActionPerformed(GtActionEvent e)
    {
      ReportNavigationNode node = owner;
      String name = e.getName();

      // Events without a name are ignored.
      if (name == null) {
        return;
      } else if (name.equals("chart type")) {
        // The command is compared with == rather than equals.
        if (e.getCommand() == "selectionChanged") {
          node.chartType = e.getData().toString();
        }   
      } else if (name.equals("y_series_label")) {
        // This should only happen for the chart node
        // 
        owner.dataColumnNames =
          ((GtAttrDisplay)e.getSource()).getValue(
            true);
      } else if (e.getCommand().equals("info_signed_on")) {
        // A table display hands its table to tableSignedOn; a page layout reports its page count
        // and current page and updates paging actions. With 3 pages on page 2, First and Previous
        // are enabled, Next and Last disabled.
        if (e.getSource() instanceof TableExGtAttrDisplay) {
          node.tableSignedOn(((TableExGtAttrDisplay)e.getSource()).getTable());
        } else if (e.getSource() instanceof PageLayoutGtAttrDisplay) {
          owner.documentPageCount = ((PageLayoutGtAttrDisplay)e.getSource()).getPageCount();
          owner.documentCurrentPage = ((PageLayoutGtAttrDisplay)e.getSource()).getCurrentPage();
          
          node.getRootNode().
            getDetailsActionForNode(node.getClass(), 
                                    (reportDocumentFirstActionClass != null) ? 
                                    reportDocumentFirstActionClass : 
                                    (reportDocumentFirstActionClass = loadClass("COM.ralvarex.gems.reports.ReportNavigationNode$ReportDocumentFirstAction"))).
            setEnabled(owner.documentCurrentPage !=
                       0);
          node.getRootNode().
            getDetailsActionForNode(node.getClass(), 
                                    (reportDocumentPreviousActionClass != null) ? 
                                    reportDocumentPreviousActionClass : 
                                    (reportDocumentPreviousActionClass = loadClass("COM.ralvarex.gems.reports.ReportNavigationNode$ReportDocumentPreviousAction"))).
            setEnabled(owner.documentCurrentPage !=
                       0);
          node.getRootNode().
            getDetailsActionForNode(node.getClass(), 
                                    (reportDocumentNextActionClass != null) ? 
                                    reportDocumentNextActionClass : 
                                    (reportDocumentNextActionClass = loadClass("COM.ralvarex.gems.reports.ReportNavigationNode$ReportDocumentNextAction"))).
            setEnabled(owner.documentCurrentPage !=
                       owner.documentPageCount -1);
          node.getRootNode().
            getDetailsActionForNode(node.getClass(),
                                    (reportDocumentLastActionClass != null) ? 
                                    reportDocumentLastActionClass : 
                                    (reportDocumentLastActionClass = loadClass("COM.ralvarex.gems.reports.ReportNavigationNode$ReportDocumentLastAction"))).
            setEnabled(owner.documentCurrentPage !=
                       owner.documentPageCount -1);
        }
      }
    }
  }

  /**
   * Follows the owner's "attribute_display" events, whose name is the tab being selected.
   */
  public static class ReportTabSelectionGtAction
    extends BasicGtAction
  {
    private final ReportNavigationNode owner;

    public ReportTabSelectionGtAction(ReportNavigationNode owner)
    {
      super(null, "attribute_display");
      this.owner = owner;
    }

    // Switches the current tab; selecting the View Report tab fetches
    // the data
    // 
    public void gtActionPerformed (GtActionEvent e) 
    {
      ReportNavigationNode node = owner;
      String tab = e.getName();
      String oldTab = owner.currentTab;
      
      // Selecting the tab already current does nothing.
      if (tab.equals(oldTab)) {
        return;
      }

      node.currentTab = tab;
      
      if (tab.equals("View Report")) {
        try {
          // Leaving for View Report runs the query; any failure restores the old tab in both the
          // node and the panel and leaves the actions as they were.
          owner.getData();
        } catch (Exception ex) {
          GwtDialog.exceptionDialog(owner.getServiceProvider(), ex);

          // Cancel changing the tab and send back the old value
          //
          e.cancelEvent();
          e.respond(oldTab);
          node.currentTab = oldTab;
          return;
        }
      }
      node.enableRelevantDetailsActions();
    } 
  }

  /**
   * Class objects cached for the action lookups; each is filled through loadClass on first use and
   * shared by all nodes.
   */
  static Class customReportSaveAsActionClass;
  static Class reportViewTypeActionClass;
  static Class reportViewerModeActionClass;
  static Class reportOrientationActionClass;
  static Class reportRefreshActionClass;
  static Class reportPrintActionClass;
  static Class reportExportPdfActionClass;
  static Class reportExportHtmlActionClass;
  static Class reportExportCsvActionClass;
  static Class reportExportPostscriptActionClass;
  static Class reportDocumentFirstActionClass;
  static Class reportDocumentPreviousActionClass;
  static Class reportDocumentNextActionClass;
  static Class reportDocumentLastActionClass;
  static Class reportZoomActionClass;
  static Class chooseColumnsActionClass;

  /**
   * Translated once when the class is initialised.
   */
  private static final String errInvalidReportDefinition = 
    I18N.JI18N("Invalid report definition");

  private static final String EXPORT_MENU_ITEM = I18N.JI18N("Export");
  /**
   * Menu names double as format keys in ReportExportAction, so each must stay distinct.
   */
  private static final String PDF_MENU_ITEM = "PDF";
  private static final String HTML_MENU_ITEM = "HTML";
  private static final String CSV_MENU_ITEM = "CSV";
  private static final String POSTSCRIPT_MENU_ITEM = "Postscript";
  private static final String ZOOM_MENU_ITEM = "Zoom";

  private static final String ZOOM_75 = "75%";
  private static final String ZOOM_100 = "100%";
  private static final String ZOOM_125 = "125%";
  private static final String ZOOM_150 = "150%";
  private static final String ZOOM_175 = "175%";
  private static final String ZOOM_200 = "200%";

  /**
   * Default zoom is used by setDefaultViews, printing and exports.
   */
  private static final int DEFAULT_ZOOM = 100;
  /**
   * resetMeta clears the other nodes once a document has more rows than this.
   */
  private static final int MAX_ROWS_IN_DOCUMENT_BEFORE_FLUSH = 2000;
  
  /**
   * A missing class surfaces as a NoClassDefFoundError, which is unchecked, so the callers need no
   * handling.
   */
  static Class loadClass(String className)
  {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }

  /**
   * Name of the instance attribute that carries query rows and paging commands.
   */
  public static String REPORT_DATA = "report data";
  /**
   * Components with this name are skipped when building parameters.
   */
  public static String SEPARATOR = "separator";
  public static ReportEngine engine;
  public static ReportViewer viewer;
  /**
   * Filled by the constructor and read by clearAllNodesData.
   */
  public static Vector reportCache = new Vector();
  public static FontHandler fontHandler;

  BasicGtAction[] gtActions;

  /**
   * Gwt meta for the details panel; loaded by getInfoFromServer and rebuilt by the viewer.
   */
  GtObject meta;
  /**
   * The parameter instance; holds the query rows under REPORT_DATA once getData has run.
   */
  GtObject instance;

  /**
   * Subtotal and indent attributes from buildRollupsAndIndents, passed to the viewer through
   * getSettings.
   */
  GtAttr rollupAttr;
  GtAttr indentAttr;
  /**
   * Query parameters cached by getParameters; null means they are rebuilt.
   */
  GtAttrList parameters;
  private GtObject reportDefinition; 

  boolean gotData;

  /**
   * Names of parameters sent under the restricted parameter list, or null.
   */
  Vector restrictedDomain;
  /**
   * sql column names flagged "rebrand", or null when none.
   */
  Vector rebrandingAttributes;

  String viewType;
  String viewMode;
  String printer;
  String filename;
  String orientation;
  String chartType;

  GtAttr dataColumnNames;
  /**
   * Starts on Configure, so the first switch to View Report runs the query.
   */
  String currentTab = "Configure";
  /**
   * Zero until setDefaultViews sets 100.
   */
  int zoom; 
  GtValue nullValue;
  /**
   * Paging state reported by the page layout through ReportGtAction and read when enabling paging
   * actions.
   */
  int documentCurrentPage;
  int documentPageCount;
}
