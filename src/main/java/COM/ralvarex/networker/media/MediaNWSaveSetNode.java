/*
 * Shows and runs save-set queries for one server as a navigation node. The node keeps a form
 * object of query criteria, seeded with defaults and later rebuilt from the panel. It loads a meta
 * description whose volume and pool choice lists are filled from the server. Switching to the
 * "Save Set List" tab turns the panel's fields into a query, sends it, and stores the result table
 * back in the form object for display. Three panel-event handlers keep the shared fields gotData,
 * sslistIsSelected, tabSelected and currentTab current, and those fields decide which detail
 * actions are enabled.
 */
package COM.ralvarex.networker.media;

import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtAttrList;
import COM.ralvarex.gst.GtObject;
import COM.ralvarex.gst.GtObjectList;
import COM.ralvarex.gst.GtValue;
import COM.ralvarex.gst.GtValueList;
import COM.ralvarex.gwt.api.BasicAction;
import COM.ralvarex.gwt.api.BasicGtAction;
import COM.ralvarex.gwt.api.GwtDialog;
import COM.ralvarex.gwt.api.MenuLocation;
import COM.ralvarex.gwt.api.NamedMenuLocation;
import COM.ralvarex.gwt.api.NavigationNode;
import COM.ralvarex.gwt.api.RootNavigationNode;
import COM.ralvarex.gwt.api.ServiceProvider;
import COM.ralvarex.gwt.api.ToolBarLocation;
import COM.ralvarex.gwt.components.Util;
import COM.ralvarex.gwt.gtpanel.GtActionEvent;
import COM.ralvarex.gwt.gtpanel.components.TableGtAttrDisplay;
import COM.ralvarex.networker.NWAdminProductContext;
import COM.ralvarex.networker.NetWorkerUtil;
import COM.ralvarex.networker.QueryJobHistoryAction;
import COM.ralvarex.util.Debug;
import COM.ralvarex.util.I18N;

import java.awt.event.ActionEvent;
import java.util.Calendar;

public class MediaNWSaveSetNode extends COM.ralvarex.gwt.api.NavigationNode
{

  /**
   * Form object shown on the panel. It holds the defaults set in the constructor, is replaced on
   * each query by the user's entries, and holds the "sslist" result table once a query returns
   * rows.
   */
  private GtObject instanceData = null;
  /**
   * Meta description, loaded lazily by getDetailsMetaInfo. updateMetaObject and resetMeta read it,
   * so it must be loaded before either runs.
   */
  private GtObject meta = null;
  /**
   * True only after a query has returned at least one row. It is cleared when the form is
   * redisplayed, on a modification, or on a refresh, so the next visit to the list tab queries
   * again.
   */
  boolean gotData;
  /**
   * Set by the selection handler whenever the list reports a non-null value list. It chooses
   * between the list and form displays and decides whether Clone is offered.
   */
  boolean sslistIsSelected = false;
  /**
   * Most recent tab name reported by the panel. It stays null until the first tab event, and until
   * then detailsActionsToEnable returns null.
   */
  String tabSelected = null;
  /**
   * Status bits ORed into the query's "status" value. The first five use the low bits 1 to 16,
   * while aborted and suspect sit at 65536 and 131072.
   */
  static final int SS_QUERY_BROWSABLE = 1;
  static final int SS_QUERY_RECYCLABLE = 2;
  static final int SS_QUERY_ROLLEDIN = 4;
  static final int SS_QUERY_RECOVERABLE = 8;
  static final int SS_QUERY_INCOMPLETE = 16;
  static final int SS_QUERY_ABORTED = 0x10000;
  static final int SS_QUERY_SUSPECT = 0x20000;
  /**
   * Tab the node believes is showing. It starts at the query tab, so a first event for that tab
   * changes nothing.
   */
  String currentTab = "Query Save Set";
  
  /**
   * Panel-event handlers built in the constructor: one for tab changes on "attribute_display", and
   * two for the "sslist" table (sign-on and selection).
   */
  BasicGtAction[] gtActions;

  public MediaNWSaveSetNode()
  {
  }
  
  public MediaNWSaveSetNode(String displayString, RootNavigationNode rootNode, 
			  ServiceProvider sp, String serverName)
  {
    // Records the server whose save sets are queried. It also seeds the form with defaults: four
    // status boxes checked, level "All", count greater than 0, and an end-time range.
    super(displayString, rootNode, sp);
    setHelpID(NWAdminProductContext.HID_MEDIA_TASK_SAVESET);
    this.serverName = serverName;
    gotData = false;
    instanceData = new GtObject();

    GtAttr initAttr = new GtAttr("browsable", new GtValue(true));
    instanceData.addAttr(initAttr);
    initAttr = new GtAttr("recyclable", new GtValue(true));
    instanceData.addAttr(initAttr);
    initAttr = new GtAttr("scannedin", new GtValue(true));
    instanceData.addAttr(initAttr);
    initAttr = new GtAttr("recoverable", new GtValue(true));
    instanceData.addAttr(initAttr);
    initAttr = new GtAttr("level", new GtValue("All"));
    instanceData.addAttr(initAttr);
    initAttr = new GtAttr("count_op", new GtValue(">"));
    instanceData.addAttr(initAttr);
    initAttr = new GtAttr("count", new GtValue(0));
    instanceData.addAttr(initAttr);
    // Builds a range of yesterday and today. If today's midnight is T seconds, the end is T+86399
    // (23:59:59) and the begin is T-86400. Setting HOUR_OF_DAY last fixes the hour at 23, and
    // dividing by 1000 drops the milliseconds.
    Calendar rightNow = Calendar.getInstance();
    rightNow.set(Calendar.AM_PM, Calendar.PM);
    rightNow.set(Calendar.HOUR, 11);
    rightNow.set(Calendar.HOUR_OF_DAY, 23);
    rightNow.set(Calendar.MINUTE, 59);
    rightNow.set(Calendar.SECOND, 59);
    rightNow.set(Calendar.MILLISECOND, 59);
    GtValue timeValue = new GtValue();
    timeValue.setTimeValue(rightNow.getTimeInMillis()/1000);
    GtAttr endTime = new GtAttr("end date", timeValue);
    rightNow.set(Calendar.HOUR_OF_DAY, 0);
    rightNow.set(Calendar.MINUTE, 0);
    rightNow.set(Calendar.SECOND, 0);
    rightNow.set(Calendar.MILLISECOND, 0);
    timeValue = new GtValue();
    timeValue.setTimeValue(rightNow.getTimeInMillis()/1000 - 86400);
    GtAttr startTime = new GtAttr("begin date", timeValue);
    GtAttrList al = new GtAttrList();
    al.addAttr(endTime);
    al.addAttr(startTime);
    initAttr = new GtAttr("last_end_time", new GtValue(al));
    instanceData.addAttr(initAttr);

    gtActions = new BasicGtAction[3];
    gtActions[0] = new TabSelectionGtAction(this);
    gtActions[1] = new TableSignOnGtAction(this);
    gtActions[2] = new MediaNWSaveSetSelectionGtAction(this);
  }

  /**
   * Returns null, so no detail action is the default.
   */
  public Class getDefaultDetailsActionClass() 
  {
    return null;
  }

  /**
   * Each class is loaded at most once through loadClass and cached in a static field shared by
   * every node. The same lazy pattern appears wherever these classes are looked up.
   */
  public Class[] getDetailsActionClasses() 
  {
    return new Class[] 
      {mediaNWSSCloneActionClass == null ? (mediaNWSSCloneActionClass = loadClass("COM.ralvarex.networker.media.MediaNWSaveSetNode$MediaNWSSCloneAction")) : mediaNWSSCloneActionClass,
	 queryRefreshActionClass == null ? (queryRefreshActionClass = loadClass("COM.ralvarex.networker.media.MediaNWSaveSetNode$QueryRefreshAction")) : queryRefreshActionClass,
	 mediaNWQueryManCloneJobHistoryActionClass == null ? (mediaNWQueryManCloneJobHistoryActionClass = loadClass("COM.ralvarex.networker.media.MediaNWSaveSetNode$MediaNWQueryManCloneJobHistoryAction")) : mediaNWQueryManCloneJobHistoryActionClass
	 };
  }

  public Class[] getNodeActionClasses() 
  {
    return new Class[] {chooseColumnsActionClass == null ? (chooseColumnsActionClass = loadClass("COM.ralvarex.gwt.gtpanel.components.TableGtAttrDisplay$ChooseColumnsAction")) : chooseColumnsActionClass};
  }
  
  public  BasicAction[] nodeActionsToEnable()
  {
    return null;
  }

  public  BasicGtAction[] getDetailsGtActions()
  {
   return gtActions;
  }

  /**
   * Chooses the detail actions to enable. Before any tab event it returns null. Without Keystone
   * it returns only Refresh. With Keystone it returns Clone, Refresh and clone history when the
   * list tab is showing with a selection, and otherwise Refresh and clone history.
   */
  public BasicAction[] detailsActionsToEnable()
  {
    BasicAction[] actions = null; 

    if (tabSelected != null) {
      boolean isSelected = (tabSelected.equals("Save Set List")&&sslistIsSelected);
      boolean isKeystone = NetWorkerUtil.isKeystone(getServiceProvider());


      if (!isKeystone)
      {
        actions = new BasicAction[1]; 
        actions[0] = getRootNode().getDetailsActionForNode(getClass(), queryRefreshActionClass == null ? (queryRefreshActionClass = loadClass("COM.ralvarex.networker.media.MediaNWSaveSetNode$QueryRefreshAction")) : queryRefreshActionClass);
      }
      else
      if (isSelected)
      {
        actions = new BasicAction[3]; 
        actions[0] = getRootNode().getDetailsActionForNode(getClass(), mediaNWSSCloneActionClass == null ? (mediaNWSSCloneActionClass = loadClass("COM.ralvarex.networker.media.MediaNWSaveSetNode$MediaNWSSCloneAction")) : mediaNWSSCloneActionClass);

        actions[1] = getRootNode().getDetailsActionForNode(getClass(), queryRefreshActionClass == null ? (queryRefreshActionClass = loadClass("COM.ralvarex.networker.media.MediaNWSaveSetNode$QueryRefreshAction")) : queryRefreshActionClass);

        actions[2] = getRootNode().getDetailsActionForNode(getClass(), mediaNWQueryManCloneJobHistoryActionClass == null ? (mediaNWQueryManCloneJobHistoryActionClass = loadClass("COM.ralvarex.networker.media.MediaNWSaveSetNode$MediaNWQueryManCloneJobHistoryAction")) : mediaNWQueryManCloneJobHistoryActionClass);
      }
      else
      {
        actions = new BasicAction[2]; 
        actions[0] = getRootNode().getDetailsActionForNode(getClass(), queryRefreshActionClass == null ? (queryRefreshActionClass = loadClass("COM.ralvarex.networker.media.MediaNWSaveSetNode$QueryRefreshAction")) : queryRefreshActionClass);

        actions[1] = getRootNode().getDetailsActionForNode(getClass(), mediaNWQueryManCloneJobHistoryActionClass == null ? (mediaNWQueryManCloneJobHistoryActionClass = loadClass("COM.ralvarex.networker.media.MediaNWSaveSetNode$MediaNWQueryManCloneJobHistoryAction")) : mediaNWQueryManCloneJobHistoryActionClass);
      }
    }

    return actions;
  }
  /**
   * Disables every detail action first, then enables the chosen subset. Reversing the order would
   * leave stale actions enabled.
   */
  public void enableRelevantDetailsActions()
  {
    enableDisableActionList(false, getDetailsActions());
    enableDisableActionList(true, detailsActionsToEnable());
  }
  public String getServerName()
  {
    return serverName;
  }

  /**
   * Passes the signed-on table to the shared choose-columns action so that it edits this node's
   * table.
   */
  public void tableSignedOn(TableGtAttrDisplay table)
  {
    ((TableGtAttrDisplay.ChooseColumnsAction)getRootNode().getNodeActionForNode(getClass(), chooseColumnsActionClass == null ? (chooseColumnsActionClass = loadClass("COM.ralvarex.gwt.gtpanel.components.TableGtAttrDisplay$ChooseColumnsAction")) : chooseColumnsActionClass)).setTable(table);
  }

  /**
   * Rebuilds the volume and pool choice lists from the server. Names come from get_volumes and
   * from the "NSR pool" resources. A failure shows an exception dialog and continues with whatever
   * names were collected.
   */
  private void updateMetaObject()
  {
  	GtValueList volumeList = null;
  	GtValueList poolList = null;
	try {
	  GtObject query = new GtObject();
	  volumeList = new GtValueList();
	  query.addAttr(new GtAttr("server_name", new GtValue(serverName)));
	  GtObjectList res = getServiceProvider().sendMessage("networker/get_volumes", query, "networker/get_volumes");
	  if (res != null) {
	    for (int i=0; i<res.size(); i++) {
	      GtAttrList al = res.objectAt(i).getAttrList();
	      String vol = al.getSingleValueForAttr("name").getStringValue();
	      volumeList.addValue(new GtValue(vol));
	    }
	  }

          poolList = new GtValueList();
	  res = NetWorkerUtil.getResourceNames(getServiceProvider(), serverName, "NSR pool");
	  if (res != null) {
	    for (int i=0; i<res.size(); i++) {
	      GtAttrList al = res.objectAt(i).getAttrList();
	      String pool = al.getSingleValueForAttr("name").getStringValue();
	      poolList.addValue(new GtValue(pool));
	    }
	  }
	} catch (Exception e) {
	  GwtDialog.exceptionDialog(getServiceProvider(), e);
	}

	// Walks the meta tree: attribute_display, its first value's "ssquery" attr, that attr's first
	// value, then volume_name and volume_pool. The meta must already be loaded.
	GtAttr queryTab = meta.getAttrList().findAttr("attribute_display").getValueList().valueAt(0).getAttrListValue().findAttr("ssquery");
    GtAttrList als = queryTab.getValueList().valueAt(0).getAttrListValue();
    GtAttr volumeAtt = als.findAttr("volume_name");
    GtAttr poolAtt = als.findAttr("volume_pool");
    
    // Clears the old "domain" values before adding the new list, so repeated refreshes do not pile
    // up choices.
    GtAttr domainAtt = volumeAtt.getValueList().valueAt(0).getAttrListValue().getAttr("domain");
    if (domainAtt.getValueList() != null) {
      domainAtt.getValueList().removeAllElements();
    }
    domainAtt.addValueList(volumeList);
    
    domainAtt = poolAtt.getValueList().valueAt(0).getAttrListValue().getAttr("domain");
    if (domainAtt.getValueList() != null) {
      domainAtt.getValueList().removeAllElements();
    }
    domainAtt.addValueList(poolList);
  }

  /**
   * Does nothing when update is false. Otherwise it makes the panel rebuild from the current meta
   * and the current form object.
   */
  void resetMeta(boolean update) throws Exception
  {
    if (!update) {
      return;
    }
    
    GtObject newData = null;
    newData = getDetailsInstanceObject();
    getPanel().resetMeta(meta, newData);
  }

  /**
   * Loads the meta only on the first call and fills its volume and pool choices once. Later
   * refreshes go through QueryRefreshAction.
   */
  public GtObject getDetailsMetaInfo() throws Exception
  {
    if (meta == null) {
      meta = NetWorkerUtil.getMeta(getServiceProvider(), serverName, "nw_saveset.gstchat");
	  updateMetaObject();
    }
    return meta;
  }

  public GtObject getDetailsInstanceObject()
  {
    return instanceData; 
  }
  
  /**
   * Shows the form only while no list selection is recorded. Clearing gotData makes the next visit
   * to the list tab query again. Errors are reported in a dialog instead of being thrown.
   */
  public void displayObject()
  {
    try {
      if (!sslistIsSelected) {
        getPanel().displayObject(instanceData);
	gotData = false;
      }
    } catch (Exception e) {
      GwtDialog.exceptionDialog(getServiceProvider(), e);
    }
  }

  public String getDetailsTitle()
  {
    return "Save Sets";
  }
  
  public String getClosedIcon()
  {
    return "i_tree_saveset_16";
  }
  
  public String getOpenIcon()
  {
    // I'm not sure what to do here, since we really have detail children under this
    // node.
    return getClosedIcon();
  }

  /**
   * The node must be a MediaNWSaveSetNode, or the cast throws ClassCastException.
   */
  public static String getServerName(NavigationNode node)
  {
    return ((MediaNWSaveSetNode)node).getServerName();
  }

  /**
   * A reported modification marks the results stale. An unmodified report leaves gotData as it is.
   */
  public void hasBeenModified(boolean modified, Object data)
  {
    Debug.println(3, "MODIFIED " + modified + " " + data);
    if (modified) {
      gotData = false;
    }
  }


  public static class TabSelectionGtAction extends BasicGtAction
  {
    private final MediaNWSaveSetNode owner;
    
    public TabSelectionGtAction(MediaNWSaveSetNode owner)
    {
	  super(null, "attribute_display");
	  this.owner = owner;
    }
    
    /**
     * Records every reported tab, even a repeat, before the early return. Only a change of tab
     * runs the rest.
     */
    public void gtActionPerformed(COM.ralvarex.gwt.gtpanel.GtActionEvent e)
    {
        e.getCommand();
	MediaNWSaveSetNode node = owner;
        String tab = e.getName();
	node.tabSelected = tab;
	String oldTab = owner.currentTab;
	if (tab.equals(owner.currentTab)) {
	  return;
	}
	owner.currentTab = tab;
	boolean enableColumnAction = false;

	// Queries only when the results are stale. If the query fails, the event is cancelled and the
	// panel is asked to show the old tab again.
	if (tab.equals("Save Set List")) {
          Debug.println(3, "Tab Select: Save Set List");
	  enableColumnAction = true;
	  if (!owner.gotData)
	  {
	    try {
		  owner.getData();
	    } catch (Exception exp) {
	      GwtDialog.exceptionDialog(owner.getServiceProvider(), exp);
  	      exp.printStackTrace();
	      e.cancelEvent();
	      e.respond(oldTab);
	    }
          }
	}
	else
	if (tab.equals("Query Save Set")) {
          Debug.println(3, "Tab Select: Query Save Set");
	}

	// Choose Columns is enabled only on the list tab, because only that tab shows a table.
	node.enableRelevantDetailsActions();

	node.getRootNode().getNodeActionForNode(owner.getClass(), (COM.ralvarex.networker.media.MediaNWSaveSetNode.chooseColumnsActionClass == null ? (COM.ralvarex.networker.media.MediaNWSaveSetNode.chooseColumnsActionClass = loadClass("COM.ralvarex.gwt.gtpanel.components.TableGtAttrDisplay$ChooseColumnsAction")) : COM.ralvarex.networker.media.MediaNWSaveSetNode.chooseColumnsActionClass)).setEnabled(enableColumnAction);
    }
  }

  public static class TableSignOnGtAction extends BasicGtAction
  {
    private final MediaNWSaveSetNode owner;
    
    public TableSignOnGtAction(MediaNWSaveSetNode owner)
    {
      super(null, "sslist");
	  this.owner = owner;
    }
    
    /**
     * Reacts only to "info_signed_on" events whose source is a TableGtAttrDisplay. It hands that
     * table to the choose-columns action, as tableSignedOn does.
     */
    public void gtActionPerformed(COM.ralvarex.gwt.gtpanel.GtActionEvent e)
    {
      MediaNWSaveSetNode node = owner;
      if (e.getCommand().equals("info_signed_on") && e.getSource() instanceof TableGtAttrDisplay) {

      ((TableGtAttrDisplay.ChooseColumnsAction)node.getRootNode().getNodeActionForNode(owner.getClass(), (COM.ralvarex.networker.media.MediaNWSaveSetNode.chooseColumnsActionClass == null ? (COM.ralvarex.networker.media.MediaNWSaveSetNode.chooseColumnsActionClass = loadClass("COM.ralvarex.gwt.gtpanel.components.TableGtAttrDisplay$ChooseColumnsAction")) : COM.ralvarex.networker.media.MediaNWSaveSetNode.chooseColumnsActionClass))).setTable((TableGtAttrDisplay)e.getSource());

      }
    }
  }

  public static class MediaNWSaveSetSelectionGtAction extends BasicGtAction
  {
    private final MediaNWSaveSetNode owner;
    
    public MediaNWSaveSetSelectionGtAction(MediaNWSaveSetNode owner)
    {
      super(null, "sslist");
	  this.owner = owner;
    }
    
    /**
     * Any non-null value list counts as a selection, even an empty one. The detail actions are
     * then recomputed, which adds or removes Clone.
     */
    public void gtActionPerformed(COM.ralvarex.gwt.gtpanel.GtActionEvent e)
    {
	  MediaNWSaveSetNode node = owner;
      GtValueList vl = e.getValueList();
	  if (vl != null)
	  {
		node.sslistIsSelected = true;
      } else {
		node.sslistIsSelected = false;
      }
	  node.enableRelevantDetailsActions();
    }
  }

  /**
   * Manual clone history action. In the Task menu and on the toolbar it sits just after Clone:
   * menu slot 1,2 against 1,1, and toolbar 140,20 against 140,10.
   */
  public static class MediaNWQueryManCloneJobHistoryAction extends QueryJobHistoryAction
  {
    public MediaNWQueryManCloneJobHistoryAction()
    {
      super(I18N.JI18N("Show Manual Clone History"), "i_tool_clonehist_18",
            new NamedMenuLocation("Task", (long)1, (long)2),
            new ToolBarLocation((long)140, (long)20),
            new MenuLocation((long)1, (long)2));
    }

    /**
     * Returns true, so the framework treats the action as one that carries an ellipsis.
     */
    public boolean hasEllipsis()
    {
      return true;
    }
  }

  /**
   * Clone action placed first in the Task menu and toolbar. It is enabled only under Keystone with
   * a list selection.
   */
  public static class MediaNWSSCloneAction extends SaveSetCloneAction
  {
    public MediaNWSSCloneAction()
    {
      super("Clone", "i_tool_clone_18",
            new NamedMenuLocation("Task", (long)1, (long)1),
            new ToolBarLocation((long)140, (long)10),
            new MenuLocation((long)1, (long)1));
    }
  }


  public static class QueryRefreshAction extends COM.ralvarex.gwt.api.BasicAction
  {
    public QueryRefreshAction()
    {
      super("Refresh", null,  
            new COM.ralvarex.gwt.api.NamedMenuLocation("View", (long)30, (long)10),
	    null,
	    new COM.ralvarex.gwt.api.MenuLocation((long)0, (long)0));
    }

    /**
     * On the query tab it reloads the volume and pool choices and resets the panel meta. On any
     * other tab it marks the results stale and runs the query again. Errors go to a dialog.
     */
    public void performAction(ActionEvent event)
    {
      MediaNWSaveSetNode node = (MediaNWSaveSetNode)getSelection();
      if (node.currentTab.equals("Query Save Set"))
      {
        try {
	  node.updateMetaObject();
	  node.resetMeta(true);
	} catch (Exception e) {
	  GwtDialog.exceptionDialog(getServiceProvider(), e);
	}
      }
      else
      {
      node.gotData = false;
      try {
	node.getData();
      } catch (Exception e) {
	GwtDialog.exceptionDialog(getServiceProvider(), e);
      }
     }
    }
  }//QueryRefreshAction

    // Executes a query to get all the save sets that match the
    // user criteria
    private void getData() throws Exception {
        // The builder always returns a new object, so the query is always sent. Only a non-empty
        // result is stored as "sslist" and sets gotData. The form is redisplayed either way.
        GtObject query = getQueryAndSetInstanceData();

        if (query != null) {
	    GtObjectList res = getServiceProvider().sendMessage("networker/get_savesets_by_query", query, "networker/get_savesets_by_query");
            // Display results
            if ((res != null) && (res.size() > 0)) {
	     	// Converts the result list into one object whose "table_display" values become the
	     	// "sslist" attr that the table and getSelectedSaveSets read.
	     	GtObject listObj = Util.convertGtObjectListToGtObject(res, "table_display");
	    	GtAttr resAttr = new GtAttr("sslist");
	    	resAttr.addValueList(listObj.getAttrList().getValueListForAttr("table_display"));
	    	instanceData.addAttr(resAttr);
            	gotData = true;
	     }
   	     (getPanel()).displayObject(instanceData);
        }
    }

    /**
     * Turns panel entries into a query and also rebuilds instanceData from them. The next display
     * therefore keeps what the user entered, minus any old results. Some fields are renamed for
     * the server: client_name becomes client, volume_name becomes name, and the time range becomes
     * start_time and end_time.
     */
    private GtObject getQueryAndSetInstanceData() {
        GtObject query = (GtObject) new GtObject();
	instanceData = new GtObject();
	GtAttr attr = null;
        // The panel is holding a GtObject that is populated with all
        // the data that the user has entered on the panel.  We will
        // use this to retrieve the client.

	query.addAttr(new GtAttr("server_name", new GtValue(getServerName())));

        attr = getPanel().getAttr("client_name", true);
        if (attr != null && attr.getValueList() != null &&
	    attr.getValueList().valueAt(0) != null) {
            Debug.println(1, "GTA_CLIENT_NAME: " + 
			  (attr.getValueList()).valueAt(0).getStringValue());
	    query.addAttr(new GtAttr("client", attr.getValueList().valueAt(0)));
	    instanceData.addAttr(attr);
        }

        // Volume and pool are left out when empty, so a blank choice means any volume or pool.
        attr = getPanel().getAttr("volume_name", true);
        if (attr != null && attr.getValueList() != null && (attr.getValueList()).valueAt(0) != null &&
            !"".equals(attr.getValueList().valueAt(0).getStringValue())) {
            Debug.println(1, "GTA_VOLUME_NAME: " + 
			  (attr.getValueList()).valueAt(0).getStringValue());
	    query.addAttr(new GtAttr("name", attr.getValueList().valueAt(0)));
	    instanceData.addAttr(attr);
        }

        attr = getPanel().getAttr("saveset_name", true);
        if (attr != null && attr != null && attr.getValueList() != null &&
	    attr.getValueList().valueAt(0) != null) {
	    query.addAttr(attr);
	    instanceData.addAttr(attr);
        }

        attr = getPanel().getAttr("volume_pool", true);
        if (attr != null && attr.getValueList() != null && (attr.getValueList()).valueAt(0) != null &&
            !"".equals(attr.getValueList().valueAt(0).getStringValue())) {
	    query.addAttr(new GtAttr("volume_pool", attr.getValueList().valueAt(0)));
	    instanceData.addAttr(attr);
        }
        attr = getPanel().getAttr("last_end_time", true);

        // Dates go into the query only when both begin and end are present. The attr is kept in
        // the form either way.
        if (attr != null && attr.getValueList() != null && attr.getValueList().valueAt(0) != null &&
            ((GtValue)(attr.getValueList()).valueAt(0)).getAttrListValue() != null) {
	    GtAttrList al = ((GtValue)attr.getValueList().valueAt(0)).getAttrListValue();
            GtValue startTime = al.getSingleValueForAttr("begin date");
            GtValue endTime = al.getSingleValueForAttr("end date");
            if (startTime != null && endTime != null) {
		query.addAttr(new GtAttr("start_time", startTime));
		query.addAttr(new GtAttr("end_time", endTime));
            }
	    instanceData.addAttr(attr);
        }

        attr = getPanel().getAttr("saveset_id_as_string", true);
        if (attr != null && attr != null && attr.getValueList() != null &&
            attr.getValueList().valueAt(0) != null) {
	    query.addAttr(attr);
	    instanceData.addAttr(attr);
        }

        attr = getPanel().getAttr("count_op", true);
        if (attr != null && attr.getValueList() != null && attr.getValueList().valueAt(0) != null) {
	    query.addAttr(attr);
	    instanceData.addAttr(attr);
        }

        attr = getPanel().getAttr("count", true);
        if (attr != null && attr.getValueList() != null && attr.getValueList().valueAt(0) != null) {
	    query.addAttr(attr);
	    instanceData.addAttr(attr);
        }

        // "Full" maps to 0 and "All" or an empty entry to 10. Any other entry is parsed as a
        // number, so "5" gives 5 and a non-numeric text throws NumberFormatException. A level is
        // always sent.
        attr = getPanel().getAttr("level", true);
	int level = 10; 
        if (attr != null && attr.getValueList() != null && attr.getValueList().valueAt(0) != null &&
	    !"".equals((attr.getValueList()).valueAt(0).getStringValue())) {
            String level_str = attr.getValueList().valueAt(0).getStringValue();
            if (level_str.equals("Full")) {
               level = 0;
            } else if (level_str.equals("All")) {
	       level = 10;
            } else {
              level = new Integer(level_str).intValue();
            }
            instanceData.addAttr(attr);
        }
        query.addAttr(new GtAttr("level", new GtValue(level)));

        // Only checked status boxes are kept in the instance data
        int uiStatus = 0;

        // Each checked box ORs its bit into uiStatus. For example, browsable, recyclable and
        // suspect give 1|2|131072 = 131075.
        attr = getPanel().getAttr("browsable", true);
        if (attr != null && attr.getValueList() != null &&
	    attr.getValueList().valueAt(0) != null) {
            Boolean value_browsable = attr.getValueList().valueAt(0).getBooleanValue();
            if (value_browsable == true) {
                uiStatus |= SS_QUERY_BROWSABLE;
                instanceData.addAttr(attr);
            }
        }

        attr = getPanel().getAttr("recyclable", true);
        if (attr != null && attr.getValueList() != null &&
	    attr.getValueList().valueAt(0) != null) {
            Boolean value_recyclable = (attr.getValueList()).valueAt(0).getBooleanValue();
            if (value_recyclable == true) {
                uiStatus |= SS_QUERY_RECYCLABLE;
                instanceData.addAttr(attr);
            }
        }

        attr = getPanel().getAttr("recoverable", true);
        if (attr != null && attr.getValueList() != null &&
	    attr.getValueList().valueAt(0) != null) {
            Boolean value_recoverable = (attr.getValueList()).valueAt(0).getBooleanValue();
            if (value_recoverable == true) {
                uiStatus |= SS_QUERY_RECOVERABLE;
                instanceData.addAttr(attr);
            }
        }

        attr = getPanel().getAttr("scannedin", true);
        if (attr != null && attr.getValueList() != null &&
	    attr.getValueList().valueAt(0) != null) {
            Boolean value_scannedin = (attr.getValueList()).valueAt(0).getBooleanValue();
            if (value_scannedin == true) {
                uiStatus |= SS_QUERY_ROLLEDIN;
                instanceData.addAttr(attr);
            }
        }

        attr = getPanel().getAttr("aborted", true);
        if (attr != null && attr.getValueList() != null &&
	    attr.getValueList().valueAt(0) != null) {
            Boolean value_aborted = (attr.getValueList()).valueAt(0).getBooleanValue();
            if (value_aborted == true) {
                uiStatus |= SS_QUERY_ABORTED;
                instanceData.addAttr(attr);
            }
        }

        attr = getPanel().getAttr("suspect", true);
        if (attr != null && attr.getValueList() != null &&
	    attr.getValueList().valueAt(0) != null) {
            Boolean value_suspect = (attr.getValueList()).valueAt(0).getBooleanValue();
            if (value_suspect == true) {
                uiStatus |= SS_QUERY_SUSPECT;
                instanceData.addAttr(attr);
            }
        }

        attr = getPanel().getAttr("inprogress", true);
        if (attr != null && attr.getValueList() != null &&
	    attr.getValueList().valueAt(0) != null) {
            Boolean value_inprogress = (attr.getValueList()).valueAt(0).getBooleanValue();
            if (value_inprogress == true) {
                uiStatus |= SS_QUERY_INCOMPLETE;
                instanceData.addAttr(attr);
            }
        }
        // No status is sent when no box is checked.
        if (uiStatus != 0)
        query.addAttr(new GtAttr("status", new GtValue(uiStatus)));

	return (query);
    }

  /**
   * Returns the value list of a copy of the panel's "sslist" attr, or null when the panel has no
   * such attr.
   */
  public GtValueList getSelectedSaveSets()
  {
    GtValueList vl = null;
    GtAttr attr = getPanel().getAttr("sslist", true);
    if (attr != null) {
      GtAttr newAttr = attr.makeCopy();
      vl = newAttr.getValueList();
    }

    return vl;
   }

  /**
   * Server named at construction, and sent as "server_name" in every query.
   */
  private String serverName;

  // The following insures that all action instances that might enable/disable
  // another action will have the variable by which they can retrieve each other
  // properly initialized:
  static Class mediaNWSSCloneActionClass     = null;
  static Class queryRefreshActionClass     = null;
  static Class mediaNWQueryManCloneJobHistoryActionClass    = null;
  static Class chooseColumnsActionClass = null;

  /**
   * Turns a missing class into NoClassDefFoundError, an Error, so the lazy lookups inside array
   * and expression code need no checked-exception handling.
   */
  static Class loadClass(String name)
    {
      try { return Class.forName(name); }
	catch (java.lang.ClassNotFoundException cnfe)
	  {
	    throw new java.lang.NoClassDefFoundError(cnfe.getMessage());
	  }
    }

}  // MediaNWSaveSetNode
